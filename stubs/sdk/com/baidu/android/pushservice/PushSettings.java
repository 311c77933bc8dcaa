// Stand-in for the Baidu push SDK class com.baidu.android.pushservice.PushSettings: no debug log.
package com.baidu.android.pushservice;

import android.content.Context;

public class PushSettings {

	public static void enableDebugMode(Context context, boolean debugEnabled) {
	}
}
