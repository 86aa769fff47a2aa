/*
 * Checks TakePhotoUtils and CropIntents under Robolectric. It covers three things: turning picked
 * images into content URIs, choosing between an installed system cropper and the bundled crop
 * library, and showing the progress dialog. The TakeHost wraps a fresh activity, so every activity
 * it starts can be read back from that activity's shadow. The same source and target URIs serve
 * every crop call.
 */
package com.jph.takephoto.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.darsh.multipleimageselect.models.Image;
import com.jph.takephoto.R;
import com.jph.takephoto.model.CropOptions;
import com.jph.takephoto.model.TakeHost;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class TakePhotoUtilsTest {

    private Activity activity;
    private TakeHost host;
    private final Uri in = Uri.parse("content://photos/1");
    private final Uri out = Uri.parse("content://photos/2");

    @Before
    public void setUp() {
        activity = Robolectric.setupActivity(Activity.class);
        host = new TakeHost(activity, null);
    }

    /**
     * Takes the next activity started for a result. Each call consumes one, so calls must follow
     * the order in which the activities were started.
     */
    private Intent started() {
        ShadowActivity.IntentForResult result = shadowOf(activity).getNextStartedActivityForResult();
        return result.intent;
    }

    @Test
    public void picturesBecomeContentUrisOfTheAppsProvider() {
        Image image = new Image();
        // The file sits in an IMAGE folder under the app's files directory. The expected URI maps
        // that directory to the files path of the provider authority.
        image.path = new File(activity.getFilesDir(), "IMAGE/a.jpg").getPath();
        ArrayList<Uri> uris = TakePhotoUtils.toContentUris(activity, new ArrayList<>(Collections.singletonList(image)));
        assertEquals("content://com.ralbero.ruiqi.FileProvider/files/IMAGE/a.jpg", uris.get(0).toString());
    }

    @Test
    public void cropGoesToTheSystemCropperWhenOneIsInstalled() {
        // Registering a ResolveInfo for this crop intent makes the package manager report a
        // matching cropper. Its options (1, 1) differ from the (3, 2) passed below, and the
        // assertions expect 3 in the started intent.
        Intent crop = CropIntents.createIntent(in, out, new CropOptions(1, 1, 0, 0));
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.example.gallery";
        info.activityInfo.name = "Crop";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(crop, info);
        TakePhotoUtils.startCropActivity(host, in, out, new CropOptions(3, 2, 0, 0));
        ShadowActivity.IntentForResult result = shadowOf(activity).getNextStartedActivityForResult();
        // On the system-cropper path the request code is 1001, and the ratio goes in the key
        // aspectX rather than the library's aspect_x.
        assertEquals(1001, result.requestCode);
        assertEquals("com.android.camera.action.CROP", result.intent.getAction());
        assertEquals(3, result.intent.getIntExtra("aspectX", 0));
    }

    @Test
    public void cropLibraryTakesAspectThenMaxSizeThenSquare() {
        // No resolver is registered in this test, so the library is used. When a ratio is given,
        // max_x is left out.
        TakePhotoUtils.startCropActivity(host, in, out, new CropOptions(3, 2, 800, 600));
        Intent aspect = started();
        assertEquals(3, aspect.getIntExtra("aspect_x", 0));
        assertEquals(0, aspect.getIntExtra("max_x", 0));
        // With the second value 0, no ratio is sent and 800 goes out as max_x instead.
        TakePhotoUtils.cropWithLibrary(host, in, out, new CropOptions(3, 0, 800, 600));
        Intent maxSize = started();
        assertEquals(800, maxSize.getIntExtra("max_x", 0));
        assertEquals(0, maxSize.getIntExtra("aspect_x", 0));
        // When every value is 0, neither a ratio nor a size is given, so the library is asked for
        // a 1:1 square.
        TakePhotoUtils.cropWithLibrary(host, in, out, new CropOptions(0, 0, 0, 0));
        Intent square = started();
        assertEquals(1, square.getIntExtra("aspect_x", 0));
        assertEquals(1, square.getIntExtra("aspect_y", 0));
    }

    @Test
    public void progressDialogTitleFallsBackToTipTips() {
        // With no title given, the dialog falls back to the tip_tips string.
        TakePhotoUtils.showProgressDialog(activity);
        ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.tip_tips), shadowOf(dialog).getTitle().toString());
        // This overload returns the dialog, so its title can be read straight from the return
        // value.
        ProgressDialog titled = TakePhotoUtils.showProgressDialog(activity, "上传中", "ignored");
        assertEquals("上传中", shadowOf(titled).getTitle().toString());
        // Once the activity is finishing, the helper shows nothing and returns null.
        activity.finish();
        assertNull(TakePhotoUtils.showProgressDialog(activity));
    }
}
