/*
 * Tests, through StubServer, what the app does at start when a newer version is offered, how it
 * binds and reports push, how a clicked push message comes back to the home page, and how WeChat's
 * sign-in answer binds the account. StubServer.setUpdate takes a version and a type. In these
 * tests, type 1 gives an offer with a later button and type 0 a forced one, and leave clears the
 * offer after each test. Page, dialog and intent handling comes from WebTest's static helpers.
 * server reads one field of the user's record on the server.
 */
package cn.jaltavia.android.mainapp.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static cn.jaltavia.android.mainapp.ui.WebTest.clickDialog;
import static cn.jaltavia.android.mainapp.ui.WebTest.dialogText;
import static cn.jaltavia.android.mainapp.ui.WebTest.fromPage;
import static cn.jaltavia.android.mainapp.ui.WebTest.next;
import static cn.jaltavia.android.mainapp.ui.WebTest.open;
import static cn.jaltavia.android.mainapp.Phone.toast;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import com.baidu.android.pushservice.PushManager;
import com.baidu.android.pushservice.PushMessageReceiver;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import cn.jaltavia.android.mainapp.Phone;
import cn.jaltavia.android.mainapp.R;
import cn.jaltavia.android.mainapp.cache.CacheData;
import cn.jaltavia.android.mainapp.utils.IntentUtil;
import cn.jaltavia.android.mainapp.utils.ZKPreferUtils;
import cn.jaltavia.android.mainapp.wxapi.WXEntryActivity;
import stubserver.StubServer;

/** A newer version offered at login, push binding and clicked messages, and WeChat's sign-in answer. */
@RunWith(RobolectricTestRunner.class)
public class UpdatePushTest {

	@After
	public void leave() {
		// A null version takes the offer away, so the next test's start shows no update dialog.
		StubServer.setUpdate(null, 1);
		WebTest.closeAll();
	}

	/**
	 * The concatenation turns the dialog content's CharSequence into a String for startsWith.
	 */
	private static String content(Dialog d) {
		return "" + ((TextView) d.findViewById(R.id.dialog_content)).getText();
	}

	private static String wechatRow(MainActivityNew main) {
		TextView t = main.findViewById(R.id.tv_bind_wechat);
		// The row is absent until the personal tab has been built, so this returns "" rather than
		// throwing while waitFor polls.
		return t == null ? "" : "" + t.getText();
	}

	private static String server(String what) {
		// The greedy leading .* makes the regex take the last "what":"…" pair in the JSON. For
		// {"push":"abc"}, server("push") gives abc. If the key is absent, nothing matches and the
		// whole record comes back, so comparisons fail instead of throwing.
		return StubServer.user(CacheData.loginData.userId).replaceAll(".*\"" + what + "\":\"([^\"]*)\".*", "$1");
	}

	@Test
	public void normalUpdateDownloadsAndHandsTheApkToTheInstaller() throws Exception {
		StubServer.setUpdate("9.9.9", 1);
		Phone.start();
		Phone.waitFor("update offer", () -> dialogText().startsWith("发现新版本\n"));
		assertTrue(dialogText().contains("版本:9.9.9"));
		// The offer is reported with status 1 as soon as it is shown; once the download finishes,
		// the status reads 2.
		Phone.waitFor("offer counted", () -> server("app/versionCount").equals("{type=1, status=1}"));
		clickDialog(R.id.dialog_btn_right);
		assertTrue(content(ShadowDialog.getLatestDialog()).startsWith("正在升级，请稍后..."));
		Intent[] install = new Intent[1];
		// A lambda cannot assign a local variable, so the one-element array carries out the
		// installer intent that next() finally returns.
		Phone.waitFor("installer", () -> (install[0] = next()) != null);
		assertEquals("application/vnd.android.package-archive", install[0].getType());
		// More than 256 × 1024 = 262144 bytes shows that a whole APK was written to the file
		// handed to the installer.
		assertTrue(new File(install[0].getData().getPath()).length() > 256 * 1024);
		assertEquals("{type=1, status=2}", server("app/versionCount"));
	}

	@Test
	public void laterIsRememberedButAPageStillOffersTheUpdate() throws Exception {
		StubServer.setUpdate("9.9.9", 1);
		MainActivityNew main = Phone.start();
		Phone.waitFor("update offer", () -> dialogText().startsWith("发现新版本\n"));
		clickDialog(R.id.dialog_btn_left);
		// The left button dismisses the offer, leaving no dialog showing, so dialogText returns
		// "".
		assertEquals("", dialogText());
		assertEquals("9.9.9", ZKPreferUtils.getInstance().getStrByKey("ignoreVersion", ""));

		Phone.start(); // the next start
		// Over 2.5 s the remembered ignoreVersion keeps the dialog from showing at this start.
		Phone.pass(2500);
		assertFalse(dialogText().startsWith("发现新版本"));

		Bundle b = new Bundle();
		b.putString("url", "http://res.taskapp.example/web/about.html");
		b.putString("title", "关于我们");
		IntentUtil.startActivity(main, WebActivity.class, b);
		WebActivity about = open(WebActivity.class);
		// The page's bridge object is taken from the shadow WebView, where the activity registered
		// it as appSuperExt.
		JsObject js = (JsObject) shadowOf((android.webkit.WebView) about.findViewById(R.id.webView)).getJavascriptInterface("appSuperExt");
		fromPage(js::clickOnVersionUpdate);
		// A request from the page offers the update even though this version is remembered as
		// ignored.
		assertTrue(dialogText().startsWith("发现新版本\n"));
	}

	@Test
	public void forcedUpdateCannotBeDismissed() throws Exception {
		StubServer.setUpdate("9.9.9", 0);
		Phone.start();
		Phone.waitFor("forced update", () -> dialogText().startsWith("发现新版本，需更新后使用\n"));
		Dialog d = ShadowDialog.getLatestDialog();
		// The back key is sent to the dialog itself, and the forced offer stays up.
		d.onKeyDown(KeyEvent.KEYCODE_BACK, WebTest.BACK);
		assertTrue(d.isShowing());
		assertFalse(dialogText().contains("取消"));
		clickDialog(R.id.dialog_btn);
		Dialog progress = ShadowDialog.getLatestDialog(); // the download may already be through
		assertTrue(content(progress).startsWith("正在升级，请稍后..."));
		// The download progress dialog of a forced update cannot be cancelled.
		assertFalse(shadowOf(progress).isCancelable());
	}

	@Test
	public void pushBindsOnceAndFollowsTheSettingsSwitch() throws Exception {
		MainActivityNew main = Phone.start();
		// bdpush_stub is the preferences file where the push library keeps the channel it handed
		// out. Binding is complete once the server has stored that same channel.
		SharedPreferences bd = Phone.app().getSharedPreferences("bdpush_stub", 0);
		Phone.waitFor("push bound", () -> bd.getString("channelId", "-").equals(server("push")));
		assertTrue(ZKPreferUtils.getInstance().getBoolByKey("push_bind", false));

		main.findViewById(R.id.iv_right).performClick();
		SetActivity set = open(SetActivity.class);
		set.findViewById(R.id.set_msg_rl).performClick();
		// Switching push off asks first, and the right button confirms.
		clickDialog(R.id.dialog_btn_right);
		assertFalse(PushManager.isPushEnabled(Phone.app()));

		String channel = bd.getString("channelId", null);
		// Clearing the preferences makes the push library issue a new channel on the next bind.
		bd.edit().clear().commit(); // the push service hands out a new channel on the next bind
		set.findViewById(R.id.set_msg_rl).performClick();
		// Switching push on takes effect without a confirm dialog.
		Phone.waitFor("push on", () -> PushManager.isPushEnabled(Phone.app()) && bd.contains("channelId"));
		Phone.pass(1000);
		// A second after the rebind, the server still holds the first channel, so the new one was
		// not sent again.
		assertEquals(channel, server("push"));
	}

	@Test
	public void clickedPushIsCountedOnTheNextIntent() throws Exception {
		MainActivityNew main = Phone.start();
		// The broadcast carries the push message's custom content just as the push library
		// delivers a clicked notification.
		Phone.app().sendBroadcast(new Intent(PushMessageReceiver.ACTION_CLICK).setPackage(Phone.app().getPackageName())
				.putExtra(PushMessageReceiver.EXTRA_CUSTOM_CONTENT, "{\"pushId\":7,\"type\":\"task\",\"data\":\"101\"}"));
		// Idling the main looper delivers the broadcast, and its receiver starts the home page.
		shadowOf(Looper.getMainLooper()).idle();
		Intent open = next();
		assertEquals(MainActivityNew.class.getName(), open.getComponent().getClassName());
		// Handing the intent to the running home page as a new intent is what makes it count the
		// click.
		InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(main, open);
		// The saved push data is cleared once the click has been handled.
		assertEquals("", ZKPreferUtils.getInstance().getStrByKey("push_data", ""));
		Phone.waitFor("push counted", () -> server("count/pushOk").equals("{id=7, type=task}"));
	}

	@Test
	public void wechatSignInBindsTheAccount() throws Exception {
		MainActivityNew main = Phone.start();
		main.findViewById(R.id.tabbar_personal).performClick();
		Phone.waitFor("personal page", () -> "点击绑定".equals(wechatRow(main)));

		SendAuth.Req req = new SendAuth.Req(); // WeChat answers a sign-in request (the app sends none itself)
		req.scope = "snsapi_userinfo";
		req.state = "LOGIN_WECHAT";
		// The SDK answers the request with an intent for WXEntryActivity, and next() returns it.
		WXAPIFactory.createWXAPI(main, "YOUR_WX_APP_ID", true).sendReq(req);
		Intent answer = next();
		assertEquals(WXEntryActivity.class.getName(), answer.getComponent().getClassName());
		// Building the activity from the answer runs its handling of the sign-in result.
		Robolectric.buildActivity(WXEntryActivity.class, answer).setup();
		assertEquals("微信登录成功", toast());
		Phone.waitFor("bound", () -> server("wechat").startsWith("微信用户wx"));
		// Once bound, the personal page shows the WeChat name the server stored.
		Phone.waitFor("page shows it", () -> server("wechat").equals(wechatRow(main)));

		// The same answer carrying ERR_USER_CANCEL ends with a cancelled toast.
		Robolectric.buildActivity(WXEntryActivity.class, answer.putExtra(WXAPIFactory.EXTRA_ERRCODE, BaseResp.ErrCode.ERR_USER_CANCEL)).setup();
		assertEquals("已取消", toast());
	}
}
