// Stand-in for the XG push service's receiver (a server's service, not rebuilt here): a
// BroadcastReceiver that hands each push intent it gets to the matching callback. The intent's
// action is ACTION_FEEDBACK or ACTION_PUSH_MESSAGE, its extra "type" names the callback.
package com.tencent.android.tpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Routes each broadcast to one callback by its "type" extra; String.valueOf turns a missing type
 * into "null", which matches no case, so such an intent calls nothing.
 */
public abstract class XGPushBaseReceiver extends BroadcastReceiver {

    public static final String ACTION_FEEDBACK = "com.tencent.android.tpush.action.FEEDBACK";
    public static final String ACTION_PUSH_MESSAGE = "com.tencent.android.tpush.action.PUSH_MESSAGE";

    @Override
    public void onReceive(Context context, Intent intent) {
        String type = String.valueOf(intent.getStringExtra("type"));
        int errorCode = intent.getIntExtra("errorCode", 0);
        String title = intent.getStringExtra("title");
        String content = intent.getStringExtra("content");
        String custom = intent.getStringExtra("customContent");
        switch (type) {
            case "register":
                onRegisterResult(context, errorCode, new XGPushRegisterResult(intent.getStringExtra("token")));
                break;
            case "unregister":
                onUnregisterResult(context, errorCode);
                break;
            case "setTag":
                onSetTagResult(context, errorCode, intent.getStringExtra("tagName"));
                break;
            case "deleteTag":
                onDeleteTagResult(context, errorCode, intent.getStringExtra("tagName"));
                break;
            case "showed":
                onNotifactionShowedResult(context, new XGPushShowedResult(title, content));
                break;
            case "clicked":
                onNotifactionClickedResult(context,
                        new XGPushClickedResult(intent.getLongExtra("actionType", 0L), custom));
                break;
            case "message":
                onTextMessage(context, new XGPushTextMessage(title, content, custom));
                break;
            default:
                break;
        }
    }

    public abstract void onRegisterResult(Context context, int errorCode, XGPushRegisterResult message);

    public abstract void onUnregisterResult(Context context, int errorCode);

    public abstract void onSetTagResult(Context context, int errorCode, String tagName);

    public abstract void onDeleteTagResult(Context context, int errorCode, String tagName);

    public abstract void onTextMessage(Context context, XGPushTextMessage message);

    public abstract void onNotifactionClickedResult(Context context, XGPushClickedResult message);

    public abstract void onNotifactionShowedResult(Context context, XGPushShowedResult notifiShowedRlt);
}
