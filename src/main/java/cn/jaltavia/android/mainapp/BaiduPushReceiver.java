/*
 * Reports a successful push bind to observers and turns a clicked notification into a launch of
 * the home screen, which later reads the saved content.
 */
package cn.jaltavia.android.mainapp;

import android.content.Context;
import android.content.Intent;

import cn.jaltavia.android.mainapp.ui.MainActivityNew;
import cn.jaltavia.android.mainapp.utils.ZKPreferUtils;

import com.baidu.android.pushservice.PushMessageReceiver;
import com.brasarel.notify.NotifyManager;
import com.brasarel.utils.LogUtil;

/**
 * 百度推送接收器：绑定成功后把userId、channelId交给首页上报；
 * 点击通知时保存推送内容并打开首页，由首页处理跳转
 */
public class BaiduPushReceiver extends PushMessageReceiver {

	@Override
	public void onBind(Context context, int errorCode, String appid, String userId,
			String channelId, String requestId) {
		LogUtil.e("BaiduPushReceiver", "onBind errorCode=" + errorCode + " userId=" + userId + " channelId=" + channelId);
		if (errorCode == 0) {
			// Observers get code 1 with a String array holding userId first and channelId second.
			// Any nonzero errorCode is only logged, so no bind is reported.
			NotifyManager.getInstance().notifyObservers(1, 0, 0, new String[] { userId, channelId });
		}
	}

	@Override
	public void onNotificationClicked(Context context, String title, String description,
			String customContentString) {
		// 内容为 {"pushId":..,"type":"..","data":".."}，首页 dealPushData 读取后清空
		ZKPreferUtils.getInstance().setStrByKey(ZKPreferUtils.PUSHDATA, customContentString);
		Intent intent = new Intent(context, MainActivityNew.class);
		// A receiver's Context is not an Activity, so starting one from it needs
		// FLAG_ACTIVITY_NEW_TASK.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
