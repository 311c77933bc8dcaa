// Stand-in for the Baidu push SDK class com.baidu.android.pushservice.PushMessageReceiver, the base
// of the app's own push receiver (declared in the manifest with the actions below). It turns the
// service's broadcasts into calls: ACTION_RECEIVE with method "method_bind" (sent by
// PushManager.startWork/resumeWork) into onBind, and a clicked notification (ACTION_CLICK, with the
// title, description and the message's custom content as extras) into onNotificationClicked.
package com.baidu.android.pushservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class PushMessageReceiver extends BroadcastReceiver {

	public static final String ACTION_RECEIVE = "com.baidu.android.pushservice.action.RECEIVE";
	public static final String ACTION_CLICK = "com.baidu.android.pushservice.action.notification.CLICK";
	public static final String METHOD_BIND = "method_bind";
	public static final String EXTRA_METHOD = "method";
	public static final String EXTRA_ERROR = "error_msg";
	public static final String EXTRA_APPID = "appid";
	public static final String EXTRA_USERID = "user_id";
	public static final String EXTRA_CHANNELID = "channel_id";
	public static final String EXTRA_TITLE = "notification_title";
	public static final String EXTRA_DESCRIPTION = "notification_content";
	public static final String EXTRA_CUSTOM_CONTENT = "extra_extra_custom_content";

	@Override
	public final void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (ACTION_RECEIVE.equals(action) && METHOD_BIND.equals(intent.getStringExtra(EXTRA_METHOD))) {
			onBind(context, intent.getIntExtra(EXTRA_ERROR, 0), intent.getStringExtra(EXTRA_APPID),
					intent.getStringExtra(EXTRA_USERID), intent.getStringExtra(EXTRA_CHANNELID), null);
		} else if (ACTION_CLICK.equals(action)) {
			onNotificationClicked(context, intent.getStringExtra(EXTRA_TITLE),
					intent.getStringExtra(EXTRA_DESCRIPTION), intent.getStringExtra(EXTRA_CUSTOM_CONTENT));
		}
	}

	public abstract void onBind(Context context, int errorCode, String appid, String userId,
			String channelId, String requestId);

	public abstract void onNotificationClicked(Context context, String title, String description,
			String customContentString);
}
