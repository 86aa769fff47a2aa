/*
 * Robolectric tests of the base utilities. They cover the ErrorHelper toast for each error type
 * and ToastUtils formatting. They also check typed values in PreferenceUtils, DateUtils day counts
 * and its parse fallback, the FileUtil root rule and image folder, and VolleyManager's default and
 * explicit request tags.
 */
package com.ixsatra.basemodule.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.graphics.Bitmap;

import com.android.volley.AuthFailureError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.JsonSyntaxException;
import com.ixsatra.basemodule.LocalServer;
import com.ixsatra.basemodule.R;
import com.ixsatra.basemodule.manager.VolleyManager;

import java.io.File;
import java.util.Calendar;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Shows the error through ErrorHelper and returns the text of the toast it produced.
     */
    private String messageFor(Exception error) {
        ErrorHelper.showError(context, error);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void errorHelperPicksAMessagePerErrorType() {
        // Connection, auth, parse, server and timeout errors each map to their own string. A JSON
        // syntax error gets fixed text, and a plain VolleyError falls back to the unknown-error
        // message.
        assertEquals(context.getString(R.string.volley_network_error), messageFor(new NoConnectionError()));
        assertEquals(context.getString(R.string.volley_authentication_failure_error), messageFor(new AuthFailureError()));
        assertEquals(context.getString(R.string.volley_server_response_error), messageFor(new ParseError()));
        assertEquals(context.getString(R.string.volley_server_error), messageFor(new ServerError()));
        assertEquals(context.getString(R.string.volley_connection_timeout_error), messageFor(new TimeoutError()));
        assertEquals("解析出错", messageFor(new JsonSyntaxException("bad")));
        assertEquals(context.getString(R.string.volley_unknown_error), messageFor(new VolleyError()));
    }

    @Test
    public void toastShowsTheFormattedResource() {
        // With no format arguments, the toast text equals the resource string unchanged.
        ToastUtils.showFormatted(context, R.string.tip_tips);
        assertEquals(context.getString(R.string.tip_tips), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void preferencesKeepEachTypeAndTheDefaultPicksTheGetter() {
        // One key per type; reading back with a default of the same type returns the stored value.
        PreferenceUtils.putValue(context, "s", "text");
        PreferenceUtils.putValue(context, "i", 7);
        PreferenceUtils.putValue(context, "b", true);
        PreferenceUtils.putValue(context, "f", 1.5f);
        PreferenceUtils.putValue(context, "l", 9L);
        PreferenceUtils.putValue(context, "d", 2.5d);
        assertEquals("text", PreferenceUtils.getValue(context, "s", ""));
        assertEquals(7, PreferenceUtils.getValue(context, "i", 0));
        assertEquals(true, PreferenceUtils.getValue(context, "b", false));
        assertEquals(1.5f, PreferenceUtils.getValue(context, "f", 0f));
        assertEquals(9L, PreferenceUtils.getValue(context, "l", 0L));
        // A stored double reads back as its text, 2.5, when the default is a string.
        assertEquals("2.5", PreferenceUtils.getValue(context, "d", ""));
        // A key never stored returns the given default.
        assertEquals("none", PreferenceUtils.getValue(context, "missing", "none"));
        // With a double default, the getter returns null even though the key holds a value.
        assertNull(PreferenceUtils.getValue(context, "d", 0d));
    }

    @Test
    public void dateUtilsCountWholeDaysAndFallBackToNow() {
        // From 1 March 00:00 to 3 March 12:00 is two and a half days; the count gives whole days,
        // 2. It is negative when the earlier date is passed first.
        Calendar start = DateUtils.parseDate("yyyy-MM-dd HH:mm", "2024-03-01 00:00");
        Calendar end = DateUtils.parseDate("yyyy-MM-dd HH:mm", "2024-03-03 12:00");
        assertEquals(-2, DateUtils.daysBetween(start, end));
        assertEquals(2, DateUtils.daysBetween(end, start));
        long before = System.currentTimeMillis();
        // Unparseable text falls back to the current time, so the result is no earlier than
        // before.
        assertTrue(DateUtils.parseDate("yyyy-MM-dd", "not a date").getTimeInMillis() >= before);
        // The current date is formatted as yyyy-MM-dd.
        assertTrue(DateUtils.getCurrentDate().matches("\\d{4}-\\d{2}-\\d{2}"));
    }

    @Test
    public void fileUtilNeedsItsRootThenSavesBitmapsUnderImage() throws Exception {
        // With an empty root, asking for the image folder must throw a RuntimeException.
        FileUtil.initPath("");
        try {
            FileUtil.getImageDirUri();
            fail();
        } catch (RuntimeException expected) {
        }
        File root = folder.newFolder();
        FileUtil.initPath(root.getPath());
        // File names resolve under IMAGE in the root, and the lookup creates that folder.
        assertEquals(new File(root, "IMAGE/a.jpg").getPath(), FileUtil.getFileUri("a.jpg").getPath());
        assertTrue(new File(root, "IMAGE").isDirectory());
        // Saving a 4 by 4 bitmap must write exactly one non-empty .jpg there.
        FileUtil.saveBitmap(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
        File[] saved = new File(root, "IMAGE").listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().endsWith(".jpg") && saved[0].length() > 0);
    }

    @Test
    public void volleyManagerTagsAndCancelsByTag() throws Exception {
        // Every path answers null, so both requests stay open for three seconds and can still be
        // cancelled.
        try (LocalServer server = new LocalServer(path -> null)) {
            VolleyManager.getInstance().init(context);
            StringRequest untagged = new StringRequest(server.url("/slow"), null, null);
            StringRequest tagged = new StringRequest(server.url("/slow"), null, null);
            // A request added without a tag gets the tag VolleyManager.
            VolleyManager.getInstance().addRequest(untagged);
            VolleyManager.getInstance().addRequest(tagged, "MainFragment");
            assertEquals("VolleyManager", untagged.getTag());
            // Cancelling by tag must reach only the request carrying that tag.
            VolleyManager.getInstance().cancelAll("MainFragment");
            assertTrue(tagged.isCanceled());
            assertFalse(untagged.isCanceled());
        }
    }
}
