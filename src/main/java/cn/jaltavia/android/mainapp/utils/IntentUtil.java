/*
 * Builds an explicit Intent from one Activity to a target class, copies the extras bundle into it
 * only when one is given, and starts it, optionally for a result.
 */
package cn.jaltavia.android.mainapp.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * 页面跳转，extras 可为 null
 */
public class IntentUtil {

	public static void startActivity(Activity from, Class<?> to, Bundle extras) {
		Intent intent = new Intent(from, to);
		if (extras != null)
			intent.putExtras(extras);
		from.startActivity(intent);
	}

	public static void startActivityForResult(Activity from, Class<?> to, int requestCode, Bundle extras) {
		Intent intent = new Intent(from, to);
		if (extras != null)
			intent.putExtras(extras);
		// requestCode comes back to the caller's onActivityResult with the result.
		from.startActivityForResult(intent, requestCode);
	}

	public static void finishActivity(Activity aty) {
		aty.finish();
	}
}
