package cn.jaltavia.android.mainapp.ui;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.annotation.GraphicsMode;

import cn.jaltavia.android.mainapp.Phone;
import cn.jaltavia.android.mainapp.R;
import cn.jaltavia.android.mainapp.cache.CacheData;
import cn.jaltavia.android.mainapp.view.FancyCoverFlow;
import cn.jaltavia.android.mainapp.wxapi.WXEntryActivity;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShouTuTest {

	static String toast() {
		Toast t = ShadowToast.getLatestToast();
		return t == null ? null : ShadowToast.getTextOfLatestToast() != null ? ShadowToast.getTextOfLatestToast() : all(t.getView());
	}

	static String all(View v) {
		if (v instanceof android.widget.TextView) return ((android.widget.TextView) v).getText() + " ";
		String s = "";
		for (int i = 0; v instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) v).getChildCount(); i++)
			s += all(((android.view.ViewGroup) v).getChildAt(i));
		return s;
	}

	static void apprentice(String master) throws Exception {
		org.json.JSONObject d = get("user/login?deviceId=d" + System.nanoTime()).getJSONObject("data");
		get("home/bindInvite?bindType=1&inviteCode=" + master + "&uid=" + d.getString("userId") + "&accessToken=" + d.getString("accessToken"));
	}

	static org.json.JSONObject get(String api) throws Exception {
		java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL("http://127.0.0.1/api/android/v1/" + api).openConnection();
		try (java.io.InputStream in = c.getInputStream()) {
			return new org.json.JSONObject(new String(in.readAllBytes(), "UTF-8"));
		}
	}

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
			System.out.println("toast " + toast());
		}
		main.findViewById(R.id.linear_share2wechat).performClick();
		Phone.pass(300);
		WXEntryActivity wx = Phone.follow(WXEntryActivity.class);
		Phone.pass(1000);
		System.out.println("wx toast " + toast() + " finishing " + wx.isFinishing());
		System.out.println("user " + StubServer.user(CacheData.loginData.userId));
		Phone.install("com.tencent.mobileqq", "QQ", false);
		main.findViewById(R.id.linear_share2qq_zone).performClick();
		Phone.pass(1000);
		System.out.println("qq toast " + toast());
		main.findViewById(R.id.tv_copy).performClick();
		Phone.pass(300);
		System.out.println("copy toast " + toast());

		main.findViewById(R.id.linear_title).performClick();
		ShouTuRewardActivity r = Phone.follow(ShouTuRewardActivity.class);
		View rr = r.getWindow().getDecorView();
		Phone.waitFor("levels", () -> Phone.texts(rr).contains("领取"));
		r.findViewById(R.id.tv_add_level_tips).performClick();
		Phone.pass(200);
		System.out.println("note " + Phone.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()));
		View lv = r.findViewById(R.id.lv);
		android.widget.ListView l = (android.widget.ListView) lv;
		l.getChildAt(0).findViewById(R.id.tv_get_money).performClick();
		Phone.waitFor("claimed", () -> Phone.texts(rr).contains("已领取"));
		System.out.println("claim toast " + toast() + "\n" + Phone.texts(rr));
		System.out.println("user " + StubServer.user(CacheData.loginData.userId));

		for (int k = 0; k < 12; k++) apprentice(CacheData.loginData.userId);
		r.findViewById(R.id.linear_current).performClick();
		TuDiTuSunActivity tt = Phone.follow(TuDiTuSunActivity.class);
		View tr = tt.getWindow().getDecorView();
		Phone.waitFor("tudi", () -> Phone.texts(tr).contains("小明"));
		RecyclerView rv = tt.findViewById(R.id.list);
		System.out.println("tudi count " + rv.getAdapter().getItemCount() + "\n" + Phone.texts(tr));
		for (int k = 0; k < 4; k++) { rv.scrollBy(0, 5000); Phone.pass(1500); System.out.println("after scroll " + rv.getAdapter().getItemCount()); }
		TabLayout tl = tt.findViewById(R.id.tablayout);
		tl.getTabAt(1).select();
		Phone.waitFor("tusun", () -> Phone.texts(tr).contains("小红"));
		System.out.println("tusun\n" + Phone.texts(tr));
		tl.getTabAt(0).select();
		Phone.pass(2000);
		RecyclerView rv1 = (RecyclerView) tt.tudiFragment1.getView().findViewById(R.id.list);
		System.out.println("tudi again " + rv1.getAdapter().getItemCount());
		for (int k = 0; k < 4; k++) { rv1.scrollBy(0, 5000); Phone.pass(1500); System.out.println("after scroll " + rv1.getAdapter().getItemCount()); }

		ZhuanShiTaskActivity z = Robolectric.buildActivity(ZhuanShiTaskActivity.class).setup().get();
		View zp = z.findViewById(R.id.imgProgress);
		System.out.println("z loading " + zp.getVisibility());
		Phone.waitFor("z", () -> zp.getVisibility() != View.VISIBLE);
		System.out.println("z\n" + Phone.texts(z.getWindow().getDecorView()));
	}
}
