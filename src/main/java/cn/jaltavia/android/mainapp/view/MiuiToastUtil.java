/*
 * Lazily created singleton that shows every message through one MiuiToast bound to the application
 * context, so a new message replaces the current one and restarts its timeout. The overloads
 * differ only in taking text or a string resource, and in using the plain layout or the icon
 * layout.
 */
package cn.jaltavia.android.mainapp.view;

import android.content.Context;

import cn.jaltavia.android.mainapp.R;
import cn.jaltavia.android.mainapp.base.HongBoxApplication;

public class MiuiToastUtil {

	public static final int SHOWTIME_SHORT = 0;

	public static final int SHOWTIME_LONG = 1;

	private Context con;

	private static MiuiToastUtil manager; 
	public static MiuiToastUtil getInstance() {
		if (manager == null)
			manager = new MiuiToastUtil();
		return manager;
	}

	private MiuiToast toast;

	private MiuiToastUtil() {
		con = HongBoxApplication.getInstance().getApplicationContext();
	}

	public void showToast(String msg, int duration) {

		if (toast == null) {
			toast = new MiuiToast(con);
		}
		toast.setText(msg, R.layout.view_toast_lay, 0);
		toast.show();
		// Scheduling after show ties the countdown to the message now on screen.
		toast.scheduleTimeoutLocked(duration, msg);
	}

	public void showToast(int msgRid, int duration) {

		if (toast == null) {
			toast = new MiuiToast(con);
		}
		String msg = con.getResources().getString(msgRid);
		toast.setText(msg, R.layout.view_toast_lay, 0);
		toast.show();
		toast.scheduleTimeoutLocked(duration, msg);
	}

	public void showToast(String msg, int duration, int iconResid) {

		if (toast == null) {
			toast = new MiuiToast(con);
		}
		toast.setText(msg, R.layout.view_publish_result_llw, iconResid);
		toast.show();
		toast.scheduleTimeoutLocked(duration, msg);
	}

	public void showToast(int msgRid, int duration, int iconResid) {

		if (toast == null) {
			toast = new MiuiToast(con);
		}
		String msg = con.getResources().getString(msgRid);
		toast.setText(msg, R.layout.view_publish_result_llw, iconResid);
		toast.show();
		toast.scheduleTimeoutLocked(duration, msg);
	}

}
