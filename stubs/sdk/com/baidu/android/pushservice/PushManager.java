// Stand-in for the Baidu push SDK class com.baidu.android.pushservice.PushManager.
// startWork and resumeWork bind the device the way the push service does: the device gets a
// userId and a channelId (made once, kept in the prefs file "bdpush_stub") and the app's own
// PushMessageReceiver gets them in onBind, by a broadcast of ACTION_RECEIVE to the app's package.
// stopWork, resumeWork and isPushEnabled keep the on/off flag there too. Tags are not kept.
package com.baidu.android.pushservice;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.List;
import java.util.Random;

public class PushManager {

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences("bdpush_stub", Context.MODE_PRIVATE);
	}

	public static void startWork(Context context, int loginType, String apiKey) {
		bind(context, apiKey);
	}

	public static void resumeWork(Context context) {
		bind(context, null);
	}

	public static void stopWork(Context context) {
		prefs(context).edit().putBoolean("enabled", false).commit();
	}

	public static boolean isPushEnabled(Context context) {
		return prefs(context).getBoolean("enabled", true);
	}

	public static void setTags(Context context, List<String> tags) {
	}

	private static void bind(Context context, String apiKey) {
		SharedPreferences sp = prefs(context);
		if (!sp.contains("userId")) {
			Random r = new Random();
			sp.edit().putString("userId", Long.toString(r.nextLong() & Long.MAX_VALUE))
					.putString("channelId", Long.toString(r.nextLong() & Long.MAX_VALUE))
					.commit();
		}
		sp.edit().putBoolean("enabled", true).commit();
		Intent intent = new Intent(PushMessageReceiver.ACTION_RECEIVE)
				.setPackage(context.getPackageName())
				.putExtra(PushMessageReceiver.EXTRA_METHOD, PushMessageReceiver.METHOD_BIND)
				.putExtra(PushMessageReceiver.EXTRA_ERROR, 0)
				.putExtra(PushMessageReceiver.EXTRA_APPID, apiKey)
				.putExtra(PushMessageReceiver.EXTRA_USERID, sp.getString("userId", null))
				.putExtra(PushMessageReceiver.EXTRA_CHANNELID, sp.getString("channelId", null));
		context.sendBroadcast(intent);
	}
}
