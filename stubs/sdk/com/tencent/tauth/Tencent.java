// Stand-in for the QQ open SDK class com.tencent.tauth.Tencent (share to QQ and Qzone).
// QQ counts as installed when the package com.tencent.mobileqq is on the device. A share is
// answered on the main thread the way QQ does when the user sends it: onComplete with a JSON
// object {"ret":0}; without QQ, onError.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

public class Tencent {

	/** What the last share handed QQ (the share's Bundle), as QQ would receive it. */
	public static Bundle lastShare;

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent();
	}

	public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
		lastShare = params;
		share(activity, listener);
	}

	public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
		lastShare = params;
		share(activity, listener);
	}

	/**
	 * The stand-in answers directly, so no result travels through onActivityResult.
	 */
	public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
		return false;
	}

	private void share(Activity activity, final IUiListener listener) {
		boolean installed;
		try {
			activity.getPackageManager().getPackageInfo("com.tencent.mobileqq", 0);
			installed = true;
		} catch (PackageManager.NameNotFoundException e) {
			installed = false;
		}
		final boolean ok = installed;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (ok) {
					JSONObject resp = new JSONObject();
					try {
						resp.put("ret", 0);
					} catch (Exception e) {
					}
					listener.onComplete(resp);
				} else {
					listener.onError(new UiError(-6, "QQ is not installed", ""));
				}
			}
		});
	}
}
