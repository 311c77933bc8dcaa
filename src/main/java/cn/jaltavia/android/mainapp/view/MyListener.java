/*
 * One listener serves both a dialog's buttons and its list: button clicks are routed by view id to
 * DialogInterface methods, and item clicks pass the row position.
 */
package cn.jaltavia.android.mainapp.view;

import android.view.View;
import android.widget.AdapterView;

import cn.jaltavia.android.mainapp.R;

/**
 * 对话框按钮和列表的点击监听, 按 id 转给 DialogInterface
 */
class MyListener implements View.OnClickListener, AdapterView.OnItemClickListener {

	private DialogInterface callback;

	public MyListener(DialogInterface callback) {
		this.callback = callback;
	}

	@Override
	public void onClick(View v) {
		// Views with any other id are ignored.
		switch (v.getId()) {
			case R.id.dialog_btn:
				callback.clickBtn();
				break;
			case R.id.dialog_btn_left:
				callback.clickLeftBtn();
				break;
			case R.id.dialog_btn_right:
				callback.clickRightBtn();
				break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position is the index reported by the AdapterView for the clicked row.
		callback.clickItem(position);
	}
}
