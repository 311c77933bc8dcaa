/*
 * Dialog built from a theme and a layout that passes the back key to a DialogInterface callback.
 */
package cn.jaltavia.android.mainapp.view;

import android.app.Dialog;
import android.content.Context;
import android.view.KeyEvent;

class MyDialog extends Dialog {

	public MyDialog(Context context, int resid, int layout) {
		super(context, resid);
		setContentView(layout);
	}

	DialogInterface callback;

	public void setCallback(DialogInterface callback) {
		this.callback = callback;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			callback.back();
		}
		// Every key-down is consumed, and callback must be set before back is pressed.
		return true;
	}
}
