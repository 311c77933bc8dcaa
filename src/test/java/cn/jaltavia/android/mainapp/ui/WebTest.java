/*
 * Opens a page in WebActivity and calls its appSuperExt bridge the way a page would. openPage logs
 * in, waits for the home screen, and opens the novice page from its banner. It keeps the page, its
 * WebView and the registered JsObject in fields for each test. fromPage runs a bridge call on a
 * separate thread and then idles the main looper, so what the call posted has run before the
 * asserts. next, open, started, dialogText, clickDialog, closeAll and BACK are static, and
 * UpdatePushTest uses them too. leave destroys every open page after each test.
 */
package cn.jaltavia.android.mainapp.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static cn.jaltavia.android.mainapp.Phone.toast;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.test.platform.app.InstrumentationRegistry;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import com.brasarel.notify.NotifyManager;

import cn.jaltavia.android.mainapp.Phone;
import cn.jaltavia.android.mainapp.R;
import cn.jaltavia.android.mainapp.base.ZKBaseActivity;
import cn.jaltavia.android.mainapp.cache.CacheData;
import cn.jaltavia.android.mainapp.dotask.MonitorAppMgr;
import cn.jaltavia.android.mainapp.ui.crop.ImgCutActivity;
import cn.jaltavia.android.mainapp.wxapi.WXEntryActivity;
import stubserver.StubServer;

/** A page in WebActivity and what it asks of the app through its JS bridge appSuperExt (pages write JSON with ' quotes). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WebTest {

	/**
	 * One key-down event for the back key serves every onKeyDown call here and in UpdatePushTest.
	 */
	static final KeyEvent BACK = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
	/**
	 * These four fields are null until openPage has run.
	 */
	private MainActivityNew main;
	private WebActivity page;
	private WebView web;
	private JsObject js;

	/** The home after login (and its invite popup), then its novice-task page, as the user opens it. */
	private void openPage() throws Exception {
		main = Phone.start();
		View home = main.getWindow().getDecorView();
		// Each poll calls getNextStartedActivity, which removes an intent from the queue. The wait
		// therefore also consumes the invite popup's start, so it does not show up in next().
		Phone.waitFor("home data and popup", () -> Phone.texts(home).contains("账户余额")
				&& shadowOf(Phone.app()).getNextStartedActivity() != null);
		// iv_reabad starts a WebActivity, and open asserts that class before building it.
		main.findViewById(R.id.iv_reabad).performClick();
		page = open(WebActivity.class);
		web = page.findViewById(R.id.webView);
		js = (JsObject) shadowOf(web).getJavascriptInterface("appSuperExt");
	}

	@After
	public void leave() {
		closeAll();
	}

	/** The user leaves: the pages close, as the system would destroy them. */
	static void closeAll() {
		NotifyManager.getInstance().clearObserver();
		MonitorAppMgr.getInstance().stopMonitor();
		// The loop ends only when destroying the top page removes it from ZKBaseActivity's stack,
		// until getTopAty returns null.
		for (ZKBaseActivity a; (a = ZKBaseActivity.getTopAty()) != null;) {
			InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(a);
		}
	}

	/** A call from the page: it arrives on the WebView's JavaBridge thread. */
	static void fromPage(Runnable call) throws Exception {
		// The thread is named JavaBridge, the name of the WebView's bridge thread, so calls run
		// off the main thread just as a page's would.
		Thread t = new Thread(call, "JavaBridge");
		t.start();
		// join comes before idling the main looper, so work the call posts to the main thread is
		// already queued when idle runs it.
		t.join();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The next page the app started, past the home's invite popup (another issue's job). */
	static Intent next() {
		Intent i;
		// Only intents for ActiveDialogActivity are skipped. An intent without a component, such
		// as an ACTION_VIEW, comes back as it is, and null means no page was started.
		do {
			i = shadowOf(Phone.app()).getNextStartedActivity();
		} while (i != null && i.getComponent() != null && i.getComponent().getClassName().equals(ActiveDialogActivity.class.getName()));
		return i;
	}

	static String started() {
		// This assumes a started page with a component and throws a NullPointerException if there
		// is none.
		return next().getComponent().getClassName();
	}

	static <T extends Activity> T open(Class<T> cls) {
		Intent i = next();
		assertEquals(cls.getName(), i.getComponent().getClassName());
		// Building from the intent gives the activity its extras, and setup runs it through
		// create, start and resume.
		return Robolectric.buildActivity(cls, i).setup().get();
	}

	static String dialogText() {
		Dialog d = ShadowDialog.getLatestDialog();
		// A dismissed or missing dialog gives "", so waitFor can poll this and asserts can compare
		// against it.
		return d != null && d.isShowing() ? Phone.texts(d.getWindow().getDecorView()) : "";
	}

	static void clickDialog(int id) {
		ShadowDialog.getLatestDialog().findViewById(id).performClick();
		// Idling runs whatever the button's click handler posted to the main thread.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void pageLoadsWithBridgeOffersReloadAndCloses() throws Exception {
		openPage();
		String url = shadowOf(web).getLastLoadedUrl();
		assertEquals("http://res.taskapp.example/web/novice.html", url);
		assertTrue(Phone.texts(page.findViewById(R.id.title)).contains("新手任务"));
		View bar = page.findViewById(R.id.imgProgress);
		assertEquals(View.VISIBLE, bar.getVisibility());

		// A load error followed by the finished callback must show the reload view and hide the
		// progress bar.
		shadowOf(web).getWebViewClient().onReceivedError(web, -2, "net::ERR_NAME_NOT_RESOLVED", url);
		shadowOf(web).getWebViewClient().onPageFinished(web, url);
		assertEquals(View.VISIBLE, page.findViewById(R.id.web_reload).getVisibility());
		assertNotEquals(View.VISIBLE, bar.getVisibility());
		// refresh starts a new load, so the progress bar shows again.
		page.findViewById(R.id.refresh).performClick();
		assertEquals(View.VISIBLE, bar.getVisibility());
		shadowOf(web).getWebViewClient().onPageFinished(web, url);
		// A load that finishes without an error hides the reload view and shows the WebView.
		assertEquals(View.GONE, page.findViewById(R.id.web_reload).getVisibility());
		assertEquals(View.VISIBLE, web.getVisibility());

		// a link within the site stays in the page; one to another site goes to the browser, away from the bridge
		assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://res.taskapp.example/web/shop.html"));
		// true means the WebView does not load the link itself, and the app starts a browser
		// intent for it instead.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://elsewhere.example/page.html"));
		Intent out = next();
		assertEquals(Intent.ACTION_VIEW + " http://elsewhere.example/page.html", out.getAction() + " " + out.getData());

		// Back on the page finishes the activity.
		page.onKeyDown(KeyEvent.KEYCODE_BACK, BACK);
		assertTrue(page.isFinishing());
	}

	@Test
	public void jumpsOpenTheirPages() throws Exception {
		openPage();
		// Type 2 opens the task centre. The extras carry disIndex "1" and the colour number
		// unchanged, as a string.
		fromPage(() -> js.clickOnJump("{type:2,data:{titleBgColor:255000000}}"));
		Intent i = next();
		assertEquals(TaskListActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("1", i.getStringExtra("disIndex"));
		assertEquals("255000000", i.getStringExtra("titleBg"));

		// Type 4 opens the url outside the app through ACTION_VIEW.
		fromPage(() -> js.clickOnJump("{type:4,data:{url:'http://res.taskapp.example/web/shop.html'}}"));
		i = next();
		assertEquals(Intent.ACTION_VIEW, i.getAction());
		assertEquals("http://res.taskapp.example/web/shop.html", i.getDataString());

		fromPage(() -> js.clickOnJump("{type:6}"));
		assertEquals(SetActivity.class.getName(), started());
		fromPage(() -> js.clickOnJump("{type:6}")); // the same call again at once: a double tap
		// The repeated call started no page.
		assertNull(next());

		// Type 5 opens a nested page with its own url, title, colour, and a right-hand button that
		// runs the jump it carries, here type 6.
		fromPage(() -> js.clickOnJump("{type:5,data:{url:'http://res.taskapp.example/web/shop.html',title:'优选商城',"
				+ "titleBgColor:30144255,rightTopBtnText:'设置',rightTopBtn:{type:6}}}"));
		WebActivity nested = open(WebActivity.class);
		assertEquals("http://res.taskapp.example/web/shop.html", shadowOf((WebView) nested.findViewById(R.id.webView)).getLastLoadedUrl());
		assertTrue(Phone.texts(nested.getWindow().getDecorView()).contains("优选商城\n设置"));
		nested.findViewById(R.id.rtRL).performClick();
		assertEquals(SetActivity.class.getName(), started());
		// Jumping from the nested page leaves the first page open.
		assertFalse(page.isFinishing());

		fromPage(() -> js.clickOnJump("{type:5}")); // a nested page without its data
		WebActivity bad = open(WebActivity.class);
		// Without data the nested page finishes itself at once and shows an error toast.
		assertTrue(bad.isFinishing());
		assertEquals("数据错误", toast());
	}

	/** The user comes back to the page from another one. */
	private void comeBack() {
		// A pause followed by a resume stands for the user leaving the page and coming back to it.
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(page);
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(page);
	}

	@Test
	public void jumpFlagsCloseOrRefreshThePage() throws Exception {
		openPage();
		// refreshFlag 1 asks for a reload on the next return to the page. The count is read after
		// the call, so only the reload on resume is counted.
		fromPage(() -> js.clickOnJump("{type:0,data:{refreshFlag:1}}"));
		int before = shadowOf(web).getReloadInvocations();
		comeBack();
		assertEquals(before + 1, shadowOf(web).getReloadInvocations());
		comeBack(); // once only
		assertEquals(before + 1, shadowOf(web).getReloadInvocations());
		assertFalse(page.isFinishing());

		// isCloseSelf 1 finishes the page after starting the jump's target, here the task centre
		// for type 1.
		fromPage(() -> js.clickOnJump("{type:1,data:{isCloseSelf:1}}"));
		assertEquals(TaskListActivity.class.getName(), started());
		assertTrue(page.isFinishing());
	}

	@Test
	public void pageDialogRunsButtonJumpAndCallback() throws Exception {
		openPage();
		fromPage(() -> js.showDialog("{type:1,title:'领取奖励',content:'确定<b>领取</b>吗？',backEnable:0,leftBtn:{btnText:'再想想',"
				+ "btnAction:{type:0}},rightBtn:{btnText:'去设置',callback:'javascript:onDialog(1)',btnAction:{type:6}}}"));
		// The dialog shows the title, the content with its HTML tags dropped, and both button
		// labels, each on its own line.
		assertEquals("领取奖励\n确定领取吗？\n再想想\n去设置\n", dialogText());
		Dialog d = ShadowDialog.getLatestDialog();
		d.onKeyDown(KeyEvent.KEYCODE_BACK, BACK);
		// backEnable 0 keeps the back key from closing the dialog.
		assertTrue(d.isShowing());
		clickDialog(R.id.dialog_btn_right);
		assertFalse(d.isShowing());
		// The right button closes the dialog, loads its callback into the WebView as a javascript:
		// url, and then runs its jump.
		assertEquals("javascript:onDialog(1)", shadowOf(web).getLastLoadedUrl());
		assertEquals(SetActivity.class.getName(), started());

		fromPage(() -> js.showDialog("{type:3,content:'任务已完成',backEnable:1,oneBtn:{btnText:'关闭页面',btnAction:{type:-1}}}"));
		assertEquals("任务已完成\n关闭页面\n", dialogText());
		// The single button's action type -1 closes the page.
		clickDialog(R.id.dialog_btn);
		assertTrue(page.isFinishing());
	}

	@Test
	public void copyToastAndOnlineServiceFromPage() throws Exception {
		openPage();
		fromPage(() -> js.textCopy("HB123456", "邀请码已复制"));
		ClipboardManager cb = (ClipboardManager) Phone.app().getSystemService(Context.CLIPBOARD_SERVICE);
		// textCopy puts the text on the system clipboard and shows the message passed with it.
		assertEquals("HB123456", "" + cb.getPrimaryClip().getItemAt(0).getText());
		assertEquals("邀请码已复制", toast());
		fromPage(() -> js.showToast("提交成功", "1"));
		assertEquals("提交成功", toast());
		// A second argument of "1" gives a long toast.
		assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());

		shadowOf(Phone.app()).checkActivities(true); // no QQ on this phone to take the chat link
		fromPage(() -> js.onlineService("mqqwpa://im/chat?chat_type=wpa&uin=800000000"));
		// When no app takes the chat link, the page gets a failure dialog asking for QQ.
		assertTrue(dialogText().startsWith("联系失败\n请先安装最新版本QQ再打开"));
	}

	@Test
	public void pageSharesThroughWechatAndQq() throws Exception {
		openPage();
		String uid = CacheData.loginData.userId;
		fromPage(() -> js.clickOnShare("3"));
		// Share type 3 goes through WeChat. Building its entry page delivers the answer, which the
		// app reports to the server.
		open(WXEntryActivity.class);
		Phone.waitFor("share reported", () -> StubServer.user(uid).contains("count/shareOk"));
		assertEquals("分享成功", toast());

		fromPage(() -> js.clickOnShare("1"));
		// Share type 1 fails with an error toast while com.tencent.mobileqq is not installed.
		assertTrue(toast().startsWith("分享错误"));
		Phone.install("com.tencent.mobileqq", "QQ", false);
		// The reset makes toast() report only what share type 2 shows after QQ is installed.
		ShadowToast.reset();
		fromPage(() -> js.clickOnShare("2"));
		assertEquals("分享成功", toast());
	}

	@Test
	public void tokenInvalidRefreshesAndLogsInAgain() throws Exception {
		openPage();
		Object login = CacheData.loginData;
		String token = CacheData.loginData.accessToken;
		// tokenInvalid closes the page and shows the splash again on the home page, which then
		// logs in anew with a new token.
		fromPage(() -> js.tokenInvalid());
		assertTrue(page.isFinishing());
		assertEquals(View.VISIBLE, main.findViewById(R.id.welcomeBg).getVisibility());
		Phone.waitFor("login again", () -> CacheData.loginData != login);
		assertNotEquals(token, CacheData.loginData.accessToken);
	}

	@Test
	public void expiredLoginOnAReportLogsInAfresh() throws Exception {
		openPage();
		Object login = CacheData.loginData;
		String uid = CacheData.loginData.userId;
		CacheData.loginData.accessToken = "renewed-since"; // the server has given the user another token
		fromPage(() -> js.clickOnShare("3"));
		open(WXEntryActivity.class);
		// The report goes out with a token the server no longer accepts, and the app falls back to
		// the splash and a fresh login.
		Phone.waitFor("splash", () -> main.findViewById(R.id.welcomeBg).getVisibility() == View.VISIBLE);
		assertTrue(page.isFinishing());
		assertFalse(StubServer.user(uid).contains("count/shareOk"));
		Phone.waitFor("login again", () -> CacheData.loginData != login && CacheData.hasLogin);
		// The fresh login keeps the same user, so reporting the share again is credited to that
		// user.
		assertEquals(uid, CacheData.loginData.userId);
		main.shareResultToServer();
		Phone.waitFor("share reported", () -> StubServer.user(uid).contains("count/shareOk"));
	}

	@Test
	public void restoredAccountLogsInAfresh() throws Exception {
		openPage();
		String uid = CacheData.loginData.userId;
		// A cookie for the page's site lets the test check that it is cleared.
		CookieManager.getInstance().setCookie("http://res.taskapp.example", "kf=1");
		fromPage(() -> js.restoreSuccess());
		assertTrue(dialogText().startsWith("找回帐号成功"));
		// Confirming the restored account clears cookies, closes the page, and logs in again.
		clickDialog(R.id.dialog_btn);
		assertNull(CookieManager.getInstance().getCookie("http://res.taskapp.example"));
		assertTrue(page.isFinishing());
		Phone.waitFor("login as a new device", () -> CacheData.hasLogin
				&& main.findViewById(R.id.welcomeBg).getVisibility() == View.GONE);
		assertNotEquals(uid, CacheData.loginData.userId); // the stored uid is gone: a new device to the server
	}

	/** A long press on a page image, as the WebView hands it on. */
	private void longPress(String src) {
		// The hit-test result makes the WebView present the long press as one on an image with
		// this src, the way it hands such a press on to the app.
		shadowOf(web).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, src));
		// The listener must report that it consumed the press.
		assertTrue(shadowOf(web).getOnLongClickListener().onLongClick(web));
	}

	@Test
	public void longPressSavesPagePictures() throws Exception {
		openPage();
		File camera = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
		longPress("http://res.taskapp.example/files/img/poster_9.png");
		// The left button of this dialog is 是, so clicking it saves the picture.
		assertEquals("是否保存该图片到您的手机相册？\n是\n否\n", dialogText());
		clickDialog(R.id.dialog_btn_left);
		Phone.waitFor("picture saved", () -> "保存图片成功".equals(toast()));
		Bitmap saved = BitmapFactory.decodeFile(new File(camera, "poster_9.png").getPath());
		// The file is named after the last part of the url, and its width of 360 comes from the
		// image the server sends.
		assertEquals(360, saved.getWidth());

		Bitmap dot = Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888);
		dot.eraseColor(Color.RED);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		dot.compress(Bitmap.CompressFormat.PNG, 100, png);
		ShadowToast.reset();
		// An 8×6 red PNG, encoded in base64, is saved from a data: url with no server call, so the
		// toast can be checked at once.
		longPress("data:image/png;base64," + Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP));
		clickDialog(R.id.dialog_btn_left);
		assertEquals("保存图片成功", toast());
		// A picture from a data: url has no file name, so it is saved under a generated hongbxs_
		// name, and exactly one such file must exist.
		File[] made = camera.listFiles((dir, name) -> name.startsWith("hongbxs_") && name.endsWith(".png"));
		assertEquals(1, made.length);
		// Pixel (3,3) lies inside the 8×6 image and must still be red after saving.
		assertEquals(Color.RED, BitmapFactory.decodeFile(made[0].getPath()).getPixel(3, 3));

		longPress("http://res.taskapp.example/files/img/gone.jpg"); // the server has no such picture
		clickDialog(R.id.dialog_btn_left);
		Phone.waitFor("failure told", () -> "保存图片失败，请稍后重试".equals(toast()));
		// A failed download leaves no file behind.
		assertFalse(new File(camera, "gone.jpg").exists());
	}

	@Test
	public void fileInputPicksCropsAndHandsBackAPicture() throws Exception {
		openPage();
		Uri[][] got = new Uri[1][];
		ValueCallback<Uri[]> back = uris -> got[0] = uris;
		// Returning true means the app takes over the file choice and answers the callback later.
		assertTrue(shadowOf(web).getWebChromeClient().onShowFileChooser(web, back, null));
		ShadowActivity.IntentForResult pick = shadowOf(page).getNextStartedActivityForResult(); // the album
		File photo = new File(Environment.getExternalStorageDirectory(), "DCIM/photo.png");
		photo.getParentFile().mkdirs();
		Bitmap big = Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888);
		big.eraseColor(Color.BLUE);
		try (FileOutputStream out = new FileOutputStream(photo)) {
			big.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// The album result hands the page the 600×400 blue picture written above.
		shadowOf(page).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		// The chosen picture goes on to ImgCutActivity, started for a result.
		ShadowActivity.IntentForResult crop = shadowOf(page).getNextStartedActivityForResult();
		assertEquals(ImgCutActivity.class.getName(), crop.intent.getComponent().getClassName());
		ImgCutActivity cut = Robolectric.buildActivity(ImgCutActivity.class, crop.intent).setup().get();
		// Idling lets the crop page finish loading the picture before confirming.
		shadowOf(Looper.getMainLooper()).idle();
		cut.findViewById(R.id.cutEnsure).performClick();
		// The crop page's result is passed back to the web page, which answers the file chooser
		// callback with one file.
		shadowOf(page).receiveResult(crop.intent, shadowOf(cut).getResultCode(), shadowOf(cut).getResultIntent());
		assertEquals(1, got[0].length);
		Bitmap sent = BitmapFactory.decodeFile(got[0][0].getPath());
		assertEquals(sent.getWidth(), sent.getHeight()); // the 120:120 crop frame
		assertTrue(sent.getWidth() <= 200);
		// A pixel near the corner must still be mostly blue, so the cropped file comes from the
		// chosen picture.
		assertTrue(Color.blue(sent.getPixel(5, 5)) > 200 && Color.red(sent.getPixel(5, 5)) < 50);
	}
}
