/*
 * Sends the app a click-feedback broadcast using the push library's action, then checks that the
 * receiver clears the posted notifications and shows a toast.
 */
package com.ralbero.ruiqi.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MessageReceiverTest {

    @Test
    public void clickedNotificationClearsTheShadeAndSaysSo() {
        Application app = RuntimeEnvironment.getApplication();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Posts one notification that the click must remove.
        manager.notify(1, new Notification());
        // setPackage keeps the broadcast within the app. The extras describe a clicked message
        // with custom JSON content.
        app.sendBroadcast(new Intent("com.tencent.android.tpush.action.FEEDBACK").setPackage(app.getPackageName())
                .putExtra("type", "clicked").putExtra("actionType", 0L).putExtra("customContent", "{\"key\":\"v\"}"));
        // The broadcast is delivered on the main looper, which must be drained before checking the
        // result.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, shadowOf(manager).size());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("广播接收到通知被点击:"));
    }
}
