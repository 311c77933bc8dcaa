/*
 * Tests the apprentices tab and the pages it opens, against the stub server: the invitation header
 * and poster saving, the share requests read back from the share SDK classes, level rewards, paged
 * apprentice lists, and pages left without their data. Before each test, fingerLifted sets
 * ButterKnife's static debounce flag back on. click and tap run the main looper after each input
 * so the listeners accept the next one. follow skips the novice pop-up before opening the expected
 * page. apprentice and get call the server's API directly, as another device would.
 */
package cn.jaltavia.android.mainapp.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.brasarel.imageloader.ImageManager;
import com.tencent.connect.share.QQShare;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import butterknife.internal.DebouncingOnClickListener;
import cn.jaltavia.android.mainapp.Phone;
import cn.jaltavia.android.mainapp.R;
import cn.jaltavia.android.mainapp.cache.CacheData;
import cn.jaltavia.android.mainapp.view.FancyCoverFlow;
import cn.jaltavia.android.mainapp.wxapi.WXEntryActivity;
import stubserver.StubServer;

/** The apprentices tab: invitation and posters, sharing, levels and rewards, apprentice lists, super tasks. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShouTuTest {
	/**
	 * The code parameter is the user id. Share links add "&to=" plus a scene tag, and the copied
	 * link does not.
	 */
	static final String INVITE = "http://res.taskapp.example/web/invite.html?code=";

	/** ButterKnife's click debounce is a static that a finished test's looper never re-enabled. */
	@Before
	public void fingerLifted() throws Exception {
		// The field is static, hence the null receiver in set.
		java.lang.reflect.Field f = DebouncingOnClickListener.class.getDeclaredField("enabled");
		f.setAccessible(true);
		f.set(null, true);
	}

	@Test
	public void tabShowsInvitationAndSavesComposedPoster() throws Exception {
		MainActivityNew main = openTab();
		String screen = Phone.texts(main.getWindow().getDecorView());
		// Texts are joined with "\n" in view order.
		assertTrue(screen, screen.contains("Lv 2\n收徒奖励 : 0.0元\n徒弟3人，徒孙2人"));
		FancyCoverFlow fcf = main.findViewById(R.id.fancyCoverFlow);
		// Posters are drawn only once all three are composed.
		Phone.waitFor("posters composed", () -> ShouTuFragment.saveImageListener.getBitmaps().size() == 3);
		long t = SystemClock.uptimeMillis();
		View sel = fcf.getSelectedView();
		float x = sel.getLeft() + sel.getWidth() / 2f, y = sel.getTop() + sel.getHeight() / 2f;
		// A single ACTION_DOWN at the centre of the selected poster, with no ACTION_UP; after the
		// wait, the save dialog must be showing.
		fcf.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		Phone.pass(1000);
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(Phone.texts(d.getWindow().getDecorView()).contains("是否保存该图片到您的手机相册？"));
		// The left button confirms the save.
		d.findViewById(R.id.dialog_btn_left).performClick();
		Phone.pass(200);
		assertEquals("保存图片成功", toast());
		String url = "http://res.taskapp.example/files/img/poster_1.png";
		File f = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/hongbxs_poster_1.png");
		Bitmap saved = BitmapFactory.decodeFile(f.getPath()), poster = ImageManager.getInstance().getBitmapFromNative(url);
		assertEquals(poster.getWidth() + "x" + poster.getHeight(), saved.getWidth() + "x" + saved.getHeight());
		// A corner pixel matches the source poster, while the one at (100,150) must differ because
		// the QR code is drawn there.
		assertEquals(poster.getPixel(20, 20), saved.getPixel(20, 20));
		assertNotEquals("QR code drawn on the poster", poster.getPixel(100, 150), saved.getPixel(100, 150));
	}

	@Test
	public void sharesCarryEachScenesLinkAndCopyPutsTheInviteLink() throws Exception {
		MainActivityNew main = openTab();
		String uid = CacheData.loginData.userId;
		click(main.findViewById(R.id.linear_share2wechat));
		SendMessageToWX.Req req = (SendMessageToWX.Req) WXAPIFactory.lastReq;
		assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
		assertEquals(INVITE + uid + "&to=wx", ((WXWebpageObject) req.message.mediaObject).webpageUrl);
		// Title and description are joined with "|" so one assertion checks both.
		assertEquals("一起来赚零花钱|试玩应用就能赚现金，快来一起吧！", req.message.title + "|" + req.message.description);
		assertNotNull(req.message.thumbData);
		// The share result page must finish at once and leave the success toast.
		assertTrue(follow(WXEntryActivity.class).isFinishing());
		assertEquals("分享成功", toast());
		Phone.waitFor("share reported", () -> StubServer.user(uid).contains("count/shareOk"));

		click(main.findViewById(R.id.linear_share2wechat_zone));
		req = (SendMessageToWX.Req) WXAPIFactory.lastReq;
		assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
		assertEquals(INVITE + uid + "&to=pyq", ((WXWebpageObject) req.message.mediaObject).webpageUrl);
		// The timeline share carries only the description line as its title.
		assertEquals("试玩应用就能赚现金，快来一起吧！", req.message.title);
		follow(WXEntryActivity.class);

		// The QQ share needs that package installed first.
		Phone.install("com.tencent.mobileqq", "QQ", false);
		click(main.findViewById(R.id.linear_share2qq));
		assertEquals(INVITE + uid + "&to=qq", Tencent.lastShare.getString(QQShare.SHARE_TO_QQ_TARGET_URL));
		assertEquals("http://res.taskapp.example/files/img/share_icon.png", Tencent.lastShare.getString(QQShare.SHARE_TO_QQ_IMAGE_URL));
		Phone.pass(100);
		assertEquals("分享成功", toast());
		click(main.findViewById(R.id.linear_share2qq_zone));
		assertEquals(INVITE + uid + "&to=qzone", Tencent.lastShare.getString(QQShare.SHARE_TO_QQ_TARGET_URL));
		// The zone share takes a list of image URLs, not a single one.
		assertEquals("[http://res.taskapp.example/files/img/share_icon.png]",
				"" + Tencent.lastShare.getStringArrayList(QQShare.SHARE_TO_QQ_IMAGE_URL));

		click(main.findViewById(R.id.tv_copy));
		ClipboardManager cm = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
		// The copied link has no "&to=" suffix.
		assertEquals(INVITE + uid, cm.getPrimaryClip().getItemAt(0).getText());
		assertEquals("复制成功，可以发给朋友们了。", toast());
	}

	@Test
	public void levelsShowTheirStatesAndARewardIsClaimedOnce() throws Exception {
		MainActivityNew main = openTab();
		String uid = CacheData.loginData.userId;
		click(main.findViewById(R.id.linear_title));
		ShouTuRewardActivity r = follow(ShouTuRewardActivity.class);
		assertEquals("收徒奖励", r.getIntent().getStringExtra("title"));
		ViewGroup lv = r.findViewById(R.id.lv);
		Phone.waitFor("levels", () -> lv.getChildCount() == 4);
		assertTrue(Phone.texts(r.getWindow().getDecorView()).startsWith("收徒奖励\nLv2\n徒弟任务提成8%\n"));
		// Lv1, Lv2 claimable; Lv3 in progress (3 of 10); Lv4 locked
		assertEquals("true,true,false,false", enabled(lv));
		View lv3 = lv.getChildAt(2);
		assertTrue(lv3.findViewById(R.id.linear_percent).isShown());
		// Progress 30 is 3 of 10 as a percentage.
		assertEquals("3/10 30", ((TextView) lv3.findViewById(R.id.tv_proccess)).getText() + " "
				+ ((ProgressBar) lv3.findViewById(R.id.progress_bar)).getProgress());
		assertFalse(lv.getChildAt(3).findViewById(R.id.linear_percent).isShown());

		r.findViewById(R.id.tv_add_level_tips).performClick();
		String note = Phone.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
		assertTrue(note, note.startsWith("任务提成说明\n徒弟每完成一个任务"));
		ShadowDialog.getLatestDialog().dismiss();

		// tap, not performClick, so the disabled button swallows it.
		tap(lv.getChildAt(3).findViewById(R.id.tv_get_money)); // locked: nothing happens
		tap(lv.getChildAt(0).findViewById(R.id.tv_get_money));
		Phone.waitFor("claimed", () -> Phone.texts(lv).startsWith("Lv1\n直接收徒1人\n徒弟任务提成5%\n已领取"));
		assertEquals("恭喜，成功领取等级奖励", toast());
		assertEquals("false,true,false,false", enabled(lv));
		// A second claim changes nothing: the balance stays at 1.00 and only level 1 is in
		// claimed.
		tap(lv.getChildAt(0).findViewById(R.id.tv_get_money));
		Phone.pass(1000);
		String user = StubServer.user(uid);
		assertTrue(user, user.contains("\"balance\":\"1.00\"") && user.contains("\"claimed\":[1]"));
	}

	@Test
	public void apprenticeListsLoadMoreUntilTheEndAlsoAfterATabSwitch() throws Exception {
		MainActivityNew main = openTab();
		// Together with the 3 seeded apprentices that makes 15, which load as a page of 10 and
		// then 5.
		for (int i = 0; i < 12; i++) // 3 + 12 direct apprentices: pages of 10 and 5
			apprentice(CacheData.loginData.userId);
		click(main.findViewById(R.id.linear_title));
		click(follow(ShouTuRewardActivity.class).findViewById(R.id.linear_current));
		TuDiTuSunActivity tt = follow(TuDiTuSunActivity.class);
		View screen = tt.getWindow().getDecorView();
		Phone.waitFor("direct apprentices", () -> Phone.texts(screen).contains("小明\n"));
		RecyclerView direct = tt.tudiFragment1.getView().findViewById(R.id.list);
		assertEquals(15, scrollToEnd(direct));

		TabLayout tabs = tt.findViewById(R.id.tablayout);
		tabs.getTabAt(1).select();
		Phone.waitFor("indirect apprentices", () -> Phone.texts(screen).contains("小红\n"));
		assertEquals(2, ((RecyclerView) tt.tudiFragment2.getView().findViewById(R.id.list)).getAdapter().getItemCount());
		tabs.getTabAt(0).select();
		// Returning to the first tab reloads from the first page, and loading more must still
		// reach 15.
		Phone.waitFor("direct apprentices again", () -> direct.getAdapter().getItemCount() == 10);
		assertEquals(15, scrollToEnd(direct));
	}

	@Test
	public void apprenticeListTurnedThenLeftBeforeItsPageComes() throws Exception {
		Phone.start();
		Phone.networkSwitch();
		ActivityController<TuDiTuSunActivity> c = Robolectric.buildActivity(TuDiTuSunActivity.class).setup();
		c.recreate(); // the phone turned: the system brings back the list it had
		Phone.waitFor("direct apprentices", () -> Phone.texts(c.get().getWindow().getDecorView()).contains("小明\n"));
		// The recreated page must reuse the fragment the system restored, not add a second one.
		assertEquals(1, c.get().getSupportFragmentManager().getFragments().size());
		// slowMs delays server replies so the tab's page arrives after the page is destroyed.
		Phone.slowMs = 1500;
		try {
			((TabLayout) c.get().findViewById(R.id.tablayout)).getTabAt(1).select();
			c.pause().stop().destroy();
			c.get().findViewById(R.id.imgProgress).clearAnimation(); // a closed page draws no more frames
			// The 2500 ms wait outlasts the 1500 ms delay. The test passes as long as that late
			// arrival throws nothing.
			Phone.pass(2500); // the page lands on the closed list
		} finally {
			Phone.slowMs = 0;
		}
	}

	@Test
	public void superTasksLoadBehindTheLoadingIndicator() throws Exception {
		Phone.start();
		ZhuanShiTaskActivity z = Robolectric.buildActivity(ZhuanShiTaskActivity.class).setup().get();
		View loading = z.findViewById(R.id.imgProgress); // added by the first showLoading
		Phone.waitFor("super tasks", () -> loading.getVisibility() != View.VISIBLE);
		// Only the title is left on screen, so no task rows are shown.
		assertEquals("专属任务\n", Phone.texts(z.getWindow().getDecorView()));
	}

	@Test
	public void withoutInvitationDataCopyAsksToRefreshAndTheTitleStillOpensLevels() throws Exception {
		MainActivityNew main = Phone.start();
		// An expired token makes the server refuse, leaving the tab without invitation data.
		CacheData.loginData.accessToken = "expired";
		main.findViewById(R.id.tabbar_shoutu).performClick();
		Phone.waitFor("refused", () -> "登录已失效，请重新登录".equals(toast()));
		main.findViewById(R.id.tv_copy).performClick();
		// Checked before pass(), because later refusals replace the latest toast.
		assertEquals("请刷新数据", toast()); // before later refusals' toasts come
		Phone.pass(100);
		click(main.findViewById(R.id.linear_title));
		follow(ShouTuRewardActivity.class);
	}

	/** Opens the page the app started last, leaving aside the novice page home offers a new user meanwhile. */
	static <T extends Activity> T follow(Class<T> cls) {
		Intent i;
		// peek leaves the queue alone. Only ActiveDialogActivity intents at its head are removed,
		// and the loop stops at the first other one.
		while ((i = shadowOf(Phone.app()).peekNextStartedActivity()) != null && i.getComponent().getClassName().equals(ActiveDialogActivity.class.getName()))
			shadowOf(Phone.app()).getNextStartedActivity();
		return Phone.follow(cls);
	}

	/** Home, then the apprentices tab until its invitation shows. */
	static MainActivityNew openTab() throws Exception {
		MainActivityNew main = Phone.start();
		main.findViewById(R.id.tabbar_shoutu).performClick();
		Phone.waitFor("invitation", () -> Phone.texts(main.getWindow().getDecorView()).contains("Lv "));
		return main;
	}

	/** From the top, scrolls to the end a few times, letting each page come; returns how many rows the list then holds. */
	static int scrollToEnd(RecyclerView rv) {
		// Precondition: the list starts on its first page of 10.
		assertEquals(10, rv.getAdapter().getItemCount());
		rv.scrollBy(0, -5000);
		// Four scrolls of 5000 px, each followed by 800 ms for a page to arrive.
		for (int i = 0; i < 4; i++) {
			rv.scrollBy(0, 5000);
			Phone.pass(800);
		}
		return rv.getAdapter().getItemCount();
	}

	static String enabled(ViewGroup lv) {
		String s = "";
		for (int i = 0; i < lv.getChildCount(); i++)
			s += (i > 0 ? "," : "") + lv.getChildAt(i).findViewById(R.id.tv_get_money).isEnabled();
		return s;
	}

	/** A click; ButterKnife's listeners take the next only after the main looper ran. */
	static void click(View v) {
		v.performClick();
		// ButterKnife ignores the next click until the main looper has run.
		Phone.pass(100);
	}

	/** A finger's tap: a disabled view takes it without a click. */
	static void tap(View v) {
		long t = SystemClock.uptimeMillis();
		// The touch lands at (1,1) inside the view, and the up follows 50 ms later.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
		Phone.pass(100);
	}

	static String toast() {
		Toast t = ShadowToast.getLatestToast();
		// Returns null when no toast was shown. Toasts without plain text are read from
		// fc_toast_default_text in their custom view.
		return t == null ? null : ShadowToast.getTextOfLatestToast() != null ? ShadowToast.getTextOfLatestToast()
				: "" + ((TextView) t.getView().findViewById(R.id.fc_toast_default_text)).getText();
	}

	/** Another phone signs up with this user's invite code. */
	static void apprentice(String master) throws Exception {
		// nanoTime makes each deviceId unique, so every call signs up a new user.
		JSONObject d = get("user/login?deviceId=t10-" + System.nanoTime()).getJSONObject("data");
		get("home/bindInvite?bindType=1&inviteCode=" + master + "&uid=" + d.getString("userId") + "&accessToken=" + d.getString("accessToken"));
	}

	static JSONObject get(String api) throws Exception {
		// Each call opens a fresh connection to the local API base, and the body is read as UTF-8
		// JSON.
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1/api/android/v1/" + api).openConnection();
		try (InputStream in = c.getInputStream()) {
			return new JSONObject(new String(in.readAllBytes(), "UTF-8"));
		}
	}
}
