/*
 * Receives push SDK callbacks for registration, unregistration, tag set and delete, shown and
 * clicked notifications, and pass-through messages. Each callback turns its result into text that
 * is logged and passed to show(). show() displays a toast only when toastEnabled is true. The same
 * flag chooses the branch in onNotifactionShowedResult, where enabled mode also sends the
 * broadcast intent and adds a local notification.
 */
package com.ralbero.ruiqi.receiver;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.tencent.android.tpush.XGLocalMessage;
import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushManager;
import com.tencent.android.tpush.XGPushRegisterResult;
import com.tencent.android.tpush.XGPushShowedResult;
import com.tencent.android.tpush.XGPushTextMessage;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自定义消息接收器
 */
public class MessageReceiver extends XGPushBaseReceiver {

	/**
	 * A single Intent instance is reused for every broadcast sent when a notification is shown.
	 */
	private Intent intent = new Intent("com.qq.xgdemo.activity.UPDATE_LISTVIEW");

	// 通知展示
	@Override
	public void onNotifactionShowedResult(Context context,
			XGPushShowedResult notifiShowedRlt) {
		if (context == null
				|| notifiShowedRlt == null) {
			return;
		}
		// When toasts are off, only the text reaches show(). The broadcast and the local
		// notification below run only when toasts are on.
		if(!toastEnabled){
			show(context, "您有1条新消息, " + "通知被展示 ， " + notifiShowedRlt.toString());
		}else{
			context.sendBroadcast(intent);

			show(context, "您有1条新消息, " + "通知被展示 ， " + notifiShowedRlt.toString());
			Log.d("LC", "+++++++++++++++++++++++++++++展示通知的回调");
			XGLocalMessage msg = new XGLocalMessage();
			// The local notification uses fixed values: message id 1, a fixed target activity name
			// and the custom pair member=666. Its title and content are copied from the shown
			// notification.
			msg.setMsgId(1);
			msg.setTitle(notifiShowedRlt.getTitle());
			msg.setContent(notifiShowedRlt.getContent());
			msg.setActivity("com.qq.xgdemo.activity.SettingActivity");
			HashMap<String,Object> custom = new HashMap<String,Object>();
			custom.put("member", "666");
			msg.setCustomContent(custom);
			XGPushManager.addLocalNotification(context, msg);
		}

	}

	// 反注册的回调
	@Override
	public void onUnregisterResult(Context context, int errorCode) {
        if (context == null) {
            return;
        }
		String text = "";
		// An errorCode of 0 means success; any other code is appended to the failure text.
		if (errorCode == 0) {
			text = "反注册成功";

		} else {
			text = "反注册失败" + errorCode;
		}
		Log.d("TPushReceiver", text);
		show(context, text);

	}

	// 设置tag的回调
	@Override
	public void onSetTagResult(Context context, int errorCode, String tagName) {
        if (context == null) {
            return;
        }
		String text = "";
		if (errorCode == 0) {
			text = "\"" + tagName + "\"设置成功";

		} else {
			text = "\"" + tagName + "\"设置失败,错误码：" + errorCode;
		}
		Log.d("TPushReceiver", text);
		show(context, text);

	}

	// 删除tag的回调
	@Override
	public void onDeleteTagResult(Context context, int errorCode, String tagName) {
        if (context == null) {
            return;
        }
		String text = "";
		if (errorCode == 0) {
			text = "\"" + tagName + "\"删除成功";

		} else {
			text = "\"" + tagName + "\"删除失败,错误码：" + errorCode;
		}
		Log.d("TPushReceiver", text);
		show(context, text);

	}

	// 通知点击回调 actionType=0为该消息被点击，actionType=2为该消息被清除
	@Override
	public void onNotifactionClickedResult(Context context,
			XGPushClickedResult message) {
		// Clears every notification posted by this app before message is checked, so the tray is
		// emptied even when message is null.
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		if (nm != null) {
			nm.cancelAll();
		}
		if (message == null) {
			return;
		}
		String text = "";
		// An actionType of 0 is a click and 2 is a dismissal; any other value leaves text empty.
		if (message.getActionType() == 0L) {
			// 通知在通知栏被点击
			text = "通知被打开 :" + message;
		} else if (message.getActionType() == 2L) {
			// 通知被清除
			text = "通知被清除 :" + message;
		}
        // Unlike show(), this toast ignores toastEnabled and always appears.
        Toast.makeText(context,"广播接收到通知被点击:" + message.toString(),Toast.LENGTH_SHORT).show();
		// 获取自定义key-value
		String customContent = message.getCustomContent();
		// The custom content is parsed as a JSON object, and only its "key" entry is read and
		// logged. Malformed JSON is caught and printed instead of being propagated.
		if (customContent != null && customContent.length() != 0) {
			try {
				JSONObject obj = new JSONObject(customContent);
				if (!obj.isNull("key")) {
					String value = obj.getString("key");
					Log.d("TPushReceiver", "get custom value:" + value);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		Log.d("TPushReceiver", text);
		show(context, text);
	}

	@Override
	public void onRegisterResult(Context context, int errorCode,
			XGPushRegisterResult message) {
        if (context == null || message == null) {
            return;
        }
		String text = "";
		if (errorCode == 0) {
			// The device token is read only on success, when errorCode is 0.
			text = message + "注册成功";
			// 在这里拿token
			String token = message.getToken();
            show(context, "token为：" + token);
            Log.d("TPushReceiver", token);
		} else {
			text = message + "注册失败" + "错误码：" + errorCode;
		}
		Log.d("TPushReceiver", text);
		show(context, text);
	}

	// 消息透传
	@Override
	public void onTextMessage(Context context, XGPushTextMessage message) {
		String text = "收到消息:" + message.toString();
		// 获取自定义key-value
		String customContent = message.getCustomContent();
		// Uses the same custom-content parsing as the click callback: only "key" is read, and
		// JSONException is caught.
		if (customContent != null && customContent.length() != 0) {
			try {
				JSONObject obj = new JSONObject(customContent);
				if (!obj.isNull("key")) {
					String value = obj.getString("key");
					Log.d("TPushReceiver", "get custom value:" + value);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		Log.d("TPush","++++++++++++++++透传消息");
		Log.d("TPushReceiver", text);
		show(context, text);
	}


	/**
	 * Starts false and is not assigned by any method in this class, so show() and the
	 * shown-notification branch both follow that value.
	 */
	private boolean toastEnabled = false;
	// 自定义的提示
	private void show(Context context, String text) {
		if(toastEnabled){
			Toast.makeText(context, text, Toast.LENGTH_LONG).show();
		}
	}
}
