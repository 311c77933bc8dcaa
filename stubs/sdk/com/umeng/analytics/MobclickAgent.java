// Stand-in for the Umeng analytics SDK class com.umeng.analytics.MobclickAgent: reports nothing.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

	public static void onKillProcess(Context context) {
	}

	public static void reportError(Context context, String error) {
	}
}
