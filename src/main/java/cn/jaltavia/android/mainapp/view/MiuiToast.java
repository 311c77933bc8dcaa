/*
 * Shows toast-like messages as an overlay window added directly to the WindowManager, with a
 * timeout driven by its own Handler. setText inflates the next view, show swaps it in for the
 * current one, and scheduleTimeoutLocked posts a delayed message that handleMessage turns into
 * hide. One ToastObj is reused as the message token, so a new schedule replaces the old one.
 */
package cn.jaltavia.android.mainapp.view;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Handler.Callback;
import android.os.Message;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jaltavia.android.mainapp.R;

public class MiuiToast implements Callback {

	protected Context con;

	public MiuiToast(Context context) {
		con = context;
		handler = new Handler(this);
		mWdm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		setParams();
	}

	private void setParams() {
		mParams = new LayoutParams();
		mParams.height = LayoutParams.MATCH_PARENT;
		mParams.width = LayoutParams.MATCH_PARENT;
		mParams.format = PixelFormat.TRANSLUCENT;
		mParams.windowAnimations = R.style.anim_view;
		mParams.type = LayoutParams.TYPE_TOAST;
		// The window takes no focus or touches, so input passes to what lies beneath it, and it
		// keeps the screen on while shown.
		mParams.flags = LayoutParams.FLAG_NOT_FOCUSABLE | LayoutParams.FLAG_NOT_TOUCHABLE | LayoutParams.FLAG_KEEP_SCREEN_ON;
		mParams.gravity = Gravity.CENTER_HORIZONTAL;
	}

	public void setText(String s, int layout_id, int iconResid) {
		// Every call inflates a fresh view, so show always sees a view different from the one on
		// screen. For layouts other than the two handled, the view is shown without text.
		mNexView = (RelativeLayout) LayoutInflater.from(con).inflate(layout_id, null, false);
		if (mNexView != null) {
			switch (layout_id) {
			case R.layout.view_toast_lay:
				TextView tvTmp = (TextView) mNexView.findViewById(R.id.toast_default_text);
				tvTmp.setText(Html.fromHtml(s));
				break;
			case R.layout.view_publish_result_llw:
				tvTmp = (TextView) mNexView.findViewById(R.id.msg);
				tvTmp.setText(Html.fromHtml(s));
				final ImageView icon = (ImageView) mNexView.findViewById(R.id.icon);
				if (iconResid != 0) {
					icon.setVisibility(View.VISIBLE);
					icon.setBackgroundResource(iconResid);
				} else {
					// A zero icon id hides the icon but keeps its space.
					icon.setVisibility(View.INVISIBLE);
				}

				break;

			}
		}
	}

	public void show() {

		if (mView != mNexView) {

			hide();
			mView = mNexView;
			// Detaches the view first if it is still attached, since addView needs a view without
			// a parent.
			if (mView.getParent() != null) {
				mView.clearAnimation();
				mWdm.removeView(mView);
			}
			mWdm.addView(mView, mParams);
		}
	}

	public void hide() {
		if (mView != null) {
			if (mView.getParent() != null) {
				mView.clearAnimation();
				mWdm.removeView(mView);
			}
			mView = null;
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case MESSAGE_TIMEOUT:
			hide();
			break;
		}
		// Returning false lets the Handler's own handleMessage run as well.
		return false;

	}

	public void scheduleTimeoutLocked(int duration, String msg) {
		if (timeout != null) {
			timeout.duration = duration;
			timeout.msg = msg;
		} else {
			timeout = new ToastObj(duration, msg);
		}

		// timeout is reused, so this cancels the previous one and restarts the countdown for the
		// new message.
		handler.removeCallbacksAndMessages(timeout);
		Message m = Message.obtain(handler, MESSAGE_TIMEOUT, timeout);
		// SHOWTIME_LONG gives 3500 ms; any other duration value gives 2000 ms.
		long delay = (timeout.duration == MiuiToastUtil.SHOWTIME_LONG) ? LONG_DELAY : SHORT_DELAY;
		handler.sendMessageDelayed(m, delay);
	}

	private Handler handler;

	private WindowManager mWdm;
	private WindowManager.LayoutParams mParams;
	public ToastObj timeout;
	private final int MESSAGE_TIMEOUT = 0;
	private static final int SHORT_DELAY = 2000; // 2 seconds
	private static final int LONG_DELAY = 3500; // 3.5 seconds

	private View mView;
	private View mNexView;

	public class ToastObj {
		public String msg;
		public int duration;

		public ToastObj(int duration, String msg) {
			this.duration = duration;
			this.msg = msg;
		}
	}
}
