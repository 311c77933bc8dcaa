package cn.jaltavia.android.mainapp.ui;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.annotation.GraphicsMode;

import cn.jaltavia.android.mainapp.Phone;
import cn.jaltavia.android.mainapp.R;
import cn.jaltavia.android.mainapp.view.FancyCoverFlow;
import cn.jaltavia.android.mainapp.wxapi.WXEntryActivity;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShouTuTest {

	@Test
	public void explore() throws Exception {
		MainActivityNew main = Phone.start();
		main.findViewById(R.id.tabbar_shoutu).performClick();
		View root = main.getWindow().getDecorView();
		Phone.waitFor("invitation", () -> Phone.texts(root).contains("Lv "));
		Phone.pass(3000);
		FancyCoverFlow fcf = main.findViewById(R.id.fancyCoverFlow);
		System.out.println("fcf " + fcf.getWidth() + "x" + fcf.getHeight() + " children " + fcf.getChildCount() + " sel " + fcf.getSelectedItemPosition());
		for (int i = 0; i < fcf.getChildCount(); i++) {
			ImageView iv = (ImageView) fcf.getChildAt(i);
			System.out.println(" child " + i + " " + iv.getTag() + " " + iv.getDrawable().getIntrinsicWidth() + "x" + iv.getDrawable().getIntrinsicHeight());
		}
		System.out.println("bitmaps " + ShouTuFragment.saveImageListener.setBitmaps());
		long t = SystemClock.uptimeMillis();
		View sel = fcf.getSelectedView();
		float x = sel.getLeft() + sel.getWidth() / 2f, y = sel.getTop() + sel.getHeight() / 2f;
		fcf.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		Phone.pass(1500);
		Dialog d = ShadowDialog.getLatestDialog();
		System.out.println("dialog " + d + (d == null ? "" : Phone.texts(d.getWindow().getDecorView())));
		fcf.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
		if (d != null) {
			d.findViewById(R.id.dialog_btn_left).performClick();
			Phone.pass(500);
			System.out.println("toast " + ShadowToast.getTextOfLatestToast());
		}
		main.findViewById(R.id.linear_share2wechat).performClick();
		Phone.pass(300);
		WXEntryActivity wx = Phone.follow(WXEntryActivity.class);
		Phone.pass(1000);
		System.out.println("wx toast " + ShadowToast.getTextOfLatestToast() + " finishing " + wx.isFinishing());
		Phone.install("com.tencent.mobileqq", "QQ", false);
		main.findViewById(R.id.linear_share2qq_zone).performClick();
		Phone.pass(1000);
		System.out.println("qq toast " + ShadowToast.getTextOfLatestToast());
		main.findViewById(R.id.tv_copy).performClick();
		Phone.pass(300);
		System.out.println("copy toast " + ShadowToast.getTextOfLatestToast());
	}
}
