/*
 * Application subclass that, on creation, keeps a static reference to itself and a Handler, tracks
 * whether an activity is in front through activity lifecycle callbacks, turns logging on and
 * registers a crash manager. isFront is set on each resume, with the time saved, and cleared on
 * each stop or by setBackground; after2s reads both.
 */
package cn.jaltavia.android.mainapp.base;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;

import com.brasarel.base.FCApplication;
import com.brasarel.utils.LogUtil;
import com.pgyersdk.crash.PgyCrashManager;
import com.tencent.mm.sdk.openapi.IWXAPI;

public class HongBoxApplication extends FCApplication {

	/**
	 * Set in onCreate, so getInstance returns null before the application is created.
	 */
	private static HongBoxApplication instance;

	public static Handler handler;

	public static IWXAPI wxApi;

	private boolean isFront;// 当前app是否位于前台，true时在前台，false时是在后台

	private long resumeTime;// 当前activity视图回复到前台时间

	@SuppressLint("NewApi")
	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		// Application onCreate runs on the main thread, so this handler posts to the main looper.
		handler = new Handler();
		// Callbacks are registered only from API 14 on; below that isFront stays false and after2s
		// always returns false.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			this.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {

				@Override
				public void onActivityStopped(Activity activity) {
					isFront = false;
					LogUtil.e("HongBoxApplication", "onActivityStopped");
				}

				@Override
				public void onActivityStarted(Activity activity) {

				}

				@Override
				public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

				}

				@Override
				public void onActivityResumed(Activity activity) {
					isFront = true;
					resumeTime = System.currentTimeMillis();
					LogUtil.e("HongBoxApplication", activity.getLocalClassName() + " onActivityResumed");
				}

				@Override
				public void onActivityPaused(Activity activity) {

				}

				@Override
				public void onActivityDestroyed(Activity activity) {

				}

				@Override
				public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

				}
			});
		}
		LogUtil.LogON = true;
		PgyCrashManager.register(this);
	}

	public static HongBoxApplication getInstance() {
		return instance;
	}

	public boolean isFront() {
		return isFront;
	}

	public void setBackground() {
		isFront = false;
	}

	public boolean after2s() {
		// True only while in front and more than 1500 ms after the last resume, e.g. resumed at
		// 10000 and checked at 11600 gives true, at 11400 false.
		return isFront && (System.currentTimeMillis() - resumeTime > 1500);
	}
}
