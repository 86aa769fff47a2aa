/*
 * Starts the app's launcher screen once in Robolectric against a local server and prints what a
 * user would see. Device, set as the application through @Config, starts the server and stores its
 * address before the inherited onCreate runs, so the setting is already in place during app
 * start-up. The test finds the launcher activity through the package manager, builds it and drains
 * the main looper. It then walks the window's view tree and any dialog that is still showing.
 */
package com.ralbero.ruiqi;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixsatra.basemodule.util.PreferenceUtils;

import java.io.File;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import server.TrainingServer;

/**
 * The start command (README): the host's part only. Robolectric stands in for the device: the
 * server replacement is started on this machine and the device's SERVER_ADDRESS setting points at
 * it, then the app's Application and the manifest's launcher activity start, and the screen's
 * visible texts and controls are printed.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Launch.Device.class)
public class Launch {

    /**
     * The server is held in a static field so the test method, which runs after onCreate, can
     * print its address and close it.
     */
    public static class Device extends RuiqiApplication {
        static TrainingServer server;

        @Override
        public void onCreate() {
            // This uses the shipped data as it is, without the date shift that AppServer applies.
            try {
                server = new TrainingServer(new File("stubs/server"));
            } catch (IOException e) {
                // onCreate cannot throw the checked IOException, so it is wrapped and the
                // application fails to start.
                throw new IllegalStateException(e);
            }
            PreferenceUtils.putValue(this, "SERVER_ADDRESS", server.address());
            // This runs only after SERVER_ADDRESS has been written.
            super.onCreate();
        }
    }

    @Test
    public void start() throws Exception {
        // Setting the package limits the lookup to this app's own launcher activity.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launcher, 0);
        // The resolved class name is loaded so Robolectric can build that activity. asSubclass
        // throws if the class is not an Activity.
        Class<? extends Activity> screen = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(screen, launcher).setup().get();
        // Runs everything that start-up posted to the main looper before the screen is read.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("Server replacement at " + Device.server.address() + " (SERVER_ADDRESS)");
        System.out.println("Screen " + screen.getName() + " \"" + activity.getTitle() + "\"");
        print(activity.getWindow().getDecorView(), "  ");
        // Only the most recent dialog is printed, and only while it is showing.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("Dialog");
            print(dialog.getWindow().getDecorView(), "  ");
        }
        Device.server.close();
    }

    /**
     * Walks the tree depth first, printing text views with their text and any hint, and other
     * views only if they are clickable or have a content description. A view that is not VISIBLE
     * is skipped with its whole subtree. The indent is passed on unchanged, so the output is flat.
     */
    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            System.out.println(indent + view.getClass().getSimpleName() + " \"" + text.getText() + "\""
                    + (text.getHint() == null ? "" : " hint \"" + text.getHint() + "\""));
        } else if (view.isClickable() || view.getContentDescription() != null) {
            System.out.println(indent + view.getClass().getSimpleName()
                    + (view.getContentDescription() == null ? "" : " \"" + view.getContentDescription() + "\""));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}
