// Stand-in for the XG push service (a server's service, not rebuilt here). registerPush answers its
// callback with this install's token, made once and kept, and tells the app's push receiver;
// addLocalNotification posts the message as a real notification.
package com.tencent.android.tpush;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

public class XGPushManager {

    private static final String CHANNEL = "xg_local";

    /**
     * The token is made on the device and onSuccess, with flag 0, is the only answer; the XG SDK
     * gets its token from the push service and reports a failed registration through onFail.
     */
    public static void registerPush(final Context context, final XGIOperateCallback callback) {
        SharedPreferences prefs = context.getSharedPreferences("xg_push", Context.MODE_PRIVATE);
        String token = prefs.getString("token", null);
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("token", token).apply();
        }
        final String registered = token;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(registered, 0);
                context.sendBroadcast(new Intent(XGPushBaseReceiver.ACTION_FEEDBACK)
                        .setPackage(context.getPackageName())
                        .putExtra("type", "register")
                        .putExtra("token", registered));
            }
        });
    }

    /**
     * The notification is posted at once; the XG SDK shows a local message at the date and time
     * set on it.
     */
    public static void addLocalNotification(Context context, XGLocalMessage msg) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL, "XG", NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL);
        } else {
            builder = new Notification.Builder(context);
        }
        Intent open = new Intent().setClassName(context, msg.activity);
        builder.setContentTitle(msg.title)
                .setContentText(msg.content)
                .setSmallIcon(context.getApplicationInfo().icon)
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(context, (int) msg.msgId, open,
                        PendingIntent.FLAG_IMMUTABLE));
        manager.notify((int) msg.msgId, builder.build());
    }
}
