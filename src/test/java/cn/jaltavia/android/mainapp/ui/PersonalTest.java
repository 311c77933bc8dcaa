/*
 * Robolectric tests for the app's mine tab: the profile rows, nickname and avatar editing, the
 * message center, the settings page and phone binding. Each test starts the app through
 * startAfresh(), which clears two static singletons and fills main and uid. Most tests then go
 * through mine(). StubServer keeps the user state that the tests change and then read back. Many
 * steps tap, then wait through Phone helpers for a toast, a started intent or a redrawn view. The
 * @After method stops the monitors and threads that a test leaves running.
 */
package cn.jaltavia.android.mainapp.ui;

import static cn.jaltavia.android.mainapp.Phone.click;
import static cn.jaltavia.android.mainapp.Phone.started;
import static cn.jaltavia.android.mainapp.Phone.text;
import static cn.jaltavia.android.mainapp.Phone.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;


import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.jaltavia.android.mainapp.Phone;
import cn.jaltavia.android.mainapp.R;
import cn.jaltavia.android.mainapp.cache.CacheData;
import cn.jaltavia.android.mainapp.dotask.MonitorAppMgr;
import cn.jaltavia.android.mainapp.utils.IntentUtil;
import cn.jaltavia.android.mainapp.utils.ZKPreferUtils;
import com.baidu.android.pushservice.PushManager;
import com.brasarel.utils.FCPreferUtils;
import com.brasarel.utils.ToastUtil;
import stubserver.StubServer;

/** Issue 11: the mine tab, editing the profile, messages, settings and binding a phone. */
@RunWith(RobolectricTestRunner.class)
public class PersonalTest {
	/**
	 * "138" plus a random value from 10000000 to 99999999 gives 11 digits. Each test instance
	 * draws its own number, so bind attempts seldom collide with a number already bound.
	 */
	final String PHONE = "138" + (10000000 + new java.util.Random().nextInt(90000000)); // unbound on the shared stand-in
	MainActivityNew main;
	String uid;

	@After
	public void settle() {
		Phone.pass(50); // the taps' pending re-enable runs before the next test
		MonitorAppMgr.getInstance().stopMonitor();
		// The download test starts CheckThread workers on the task page. Their flag is cleared
		// here so they do not run on into later tests.
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (t instanceof PlayTaskDetailActivity.CheckThread) ((PlayTaskDetailActivity.CheckThread) t).setFlag(false);
	}

	@Test
	public void mineTabShowsTheProfileAndEachRowOpensItsPage() throws Exception {
		mine();
		String screen = Phone.texts(main.findViewById(R.id.relative_person));
		assertTrue(screen, screen.contains("ID：" + uid));
		assertEquals("点击绑定", text(main, R.id.tv_bind_wechat));
		assertEquals("点击绑定", text(main, R.id.tv_bind_mobile));
		// The profile reports three unread messages before any are added.
		assertEquals("3", text(main, R.id.tv_message));
		assertEquals(View.VISIBLE, main.findViewById(R.id.linear_aq).getVisibility());
		// The downloaded avatar is 120 px wide; the test waits until it has replaced the
		// placeholder.
		Phone.waitFor("avatar", () -> width(main.findViewById(R.id.iv_person_icon)) == 120);

		assertEquals(ModifyInfomationActivity.class.getName(), clickStarts(R.id.relative_person).getComponent().getClassName());
		Intent web = clickStarts(R.id.linear_bind_wechat);
		assertEquals("绑定微信", web.getStringExtra("title"));
		assertTrue(web.getStringExtra("url").contains("wechatBind.html?uid=" + uid));
		assertEquals(BindPhoneDialogActivity.class.getName(), clickStarts(R.id.linear_bind_mobile).getComponent().getClassName());
		assertEquals(GetPayMoneyDetailActivity.class.getName(), clickStarts(R.id.linear_income).getComponent().getClassName());
		assertEquals(MessageCenterActivity.class.getName(), clickStarts(R.id.linear_message_center).getComponent().getClassName());
		// Opening the message center clears the unread count on the mine tab.
		assertEquals("", text(main, R.id.tv_message));
		assertTrue(clickStarts(R.id.linear_about_us).getStringExtra("url").endsWith("/web/about.html"));
		assertEquals("常见问题", clickStarts(R.id.linear_aq).getStringExtra("title"));
	}

	@Test
	public void rowsTappedBeforeTheProfileHasLoadedAskForItAgain() throws Exception {
		startAfresh();
		// Offline, the profile never loads, so each row must refuse to start anything.
		Phone.offline = true;
		try {
			click(main, R.id.tabbar_personal);
			for (int row : new int[] { R.id.linear_bind_wechat, R.id.linear_bind_mobile, R.id.linear_about_us, R.id.linear_aq })
				click(main, row);
			assertNull(started());
		} finally {
			Phone.offline = false;
		}
		// The first tap after going online fetches the profile again but starts nothing. Only the
		// second tap opens the page.
		click(main, R.id.linear_about_us);
		Phone.waitFor("profile", () -> text(main, R.id.tv_describe).contains(uid));
		assertNull(started());
		assertTrue(clickStarts(R.id.linear_about_us).getStringExtra("url").endsWith("/web/about.html"));
	}

	@Test
	public void boundWechatAndPhoneShowTheirNamesAndTheRowsOnlySaySo() throws Exception {
		mine();
		StubServer.setUser(uid, "phone", PHONE);
		StubServer.setUser(uid, "wechat", "小明");
		reload();
		// The test waits on the phone text, then checks the WeChat name, which comes from the same
		// profile answer.
		Phone.waitFor("bound", () -> PHONE.equals(text(main, R.id.tv_bind_mobile)));
		assertEquals("小明", text(main, R.id.tv_bind_wechat));
		for (int row : new int[] { R.id.linear_bind_wechat, R.id.linear_bind_mobile }) {
			click(main, row);
			assertEquals("已绑定", toast());
			assertNull(started());
		}
		// Even when WeChat is bound, a missing client package takes precedence over the
		// already-bound toast.
		shadowOf(Phone.app().getPackageManager()).deletePackage("com.tencent.mm");
		main.findViewById(R.id.linear_bind_wechat).performClick();
		assertEquals("您还未安装微信客户端", toast());
	}

	@Test
	public void newNicknameIsSavedAndShownAndATooLongOneIsRefused() throws Exception {
		mine();
		main.findViewById(R.id.relative_person).performClick();
		ModifyInfomationActivity edit = Phone.follow(ModifyInfomationActivity.class);
		EditText name = edit.findViewById(R.id.et_name);
		Phone.waitFor("nickname", () -> name.getText().length() > 0);
		// This 13-character nickname is refused, and the edit page stays open.
		name.setText("一个非常非常非常长的昵称啊");
		assertEquals("修改失败", answer(edit, R.id.btn_modify));
		assertFalse(edit.isFinishing());
		name.setText("阿福");
		assertEquals("修改成功", answer(edit, R.id.btn_modify));
		assertTrue(edit.isFinishing());
		assertTrue(StubServer.user(uid).contains("\"nickName\":\"阿福\""));
		reload();
		Phone.waitFor("new name", () -> "阿福".equals(text(main, R.id.tv_name)));
	}

	@Test
	public void avatarIsPickedCroppedAndUploaded() throws Exception {
		mine();
		main.findViewById(R.id.relative_person).performClick();
		ModifyInfomationActivity edit = Phone.follow(ModifyInfomationActivity.class);
		edit.findViewById(R.id.iv_icon).performClick();
		Intent pick = started();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		Uri picked = Uri.parse("content://media/external/images/media/7");
		// Returns a picked image URI. The page must then ask the crop intent to crop that URI.
		shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
		Intent crop = started();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		assertEquals(picked, crop.getData());
		File out = new File(((Uri) crop.getParcelableExtra("output")).getPath());
		// The crop output goes to the app's external Downloads folder, which is where the test
		// writes the cropped image.
		assertEquals(edit.getExternalFilesDir(android.os.Environment.DIRECTORY_DOWNLOADS), out.getParentFile());
		// A 250 px square bitmap lets the new avatar be told apart from the 120 px one by width
		// alone.
		Bitmap bmp = Bitmap.createBitmap(250, 250, Bitmap.Config.ARGB_8888);
		bmp.eraseColor(0xff3366cc);
		try (FileOutputStream fo = new FileOutputStream(out)) {
			bmp.compress(Bitmap.CompressFormat.JPEG, 90, fo);
		}
		// The crop result carries no data. The page reads the file it chose and shows a progress
		// dialog while uploading it.
		shadowOf(edit).receiveResult(crop, Activity.RESULT_OK, new Intent());
		Dialog pb = ShadowDialog.getLatestDialog();
		assertTrue(pb.isShowing());
		Phone.waitFor("uploaded", () -> !pb.isShowing());
		assertEquals("上传成功", toast());
		// The server stores the avatar path as /files/avatar/ followed by uid and a dash.
		assertTrue(StubServer.user(uid).contains("/files/avatar/" + uid + "-"));
		Phone.waitFor("new avatar", () -> width(edit.findViewById(R.id.iv_icon)) == 250);
		edit.finish();
		reload();
		Phone.waitFor("avatar on mine", () -> width(main.findViewById(R.id.iv_person_icon)) == 250);
	}

	@Test
	public void messagesComePageByPageNewestFirstAndAreReadThen() throws Exception {
		mine();
		// Nine messages on top of the three the profile starts with make the count 12.
		for (int i = 1; i <= 9; i++)
			StubServer.addMessage(uid, "消息" + i, "内容" + i);
		reload();
		Phone.waitFor("count", () -> "12".equals(text(main, R.id.tv_message)));
		ListView lv = messages().findViewById(R.id.lv);
		// Page 1 holds 11 entries, and the newest message comes first.
		Phone.waitFor("page 1", () -> lv.getAdapter().getCount() == 11 && lv.getChildCount() > 0);
		assertTrue(Phone.texts(lv.getChildAt(0)).startsWith("消息9\n"));
		assertEquals(View.VISIBLE, lv.getChildAt(0).findViewById(R.id.v_unread).getVisibility());
		lv.setSelection(lv.getCount() - 2); // the last row, and the footer under it
		// Scrolling to the footer loads the rest, which takes the count to 13.
		Phone.waitFor("page 2", () -> lv.getAdapter().getCount() == 13);
		lv.setSelection(lv.getCount() - 2);
		Phone.pass(100);
		assertTrue(Phone.texts(lv).contains("欢迎加入\n"));
		// After the last page, the footer stays hidden and asks for nothing more.
		assertEquals(View.INVISIBLE, lv.findViewById(R.id.rl).getVisibility());
		// Reading the messages resets the server's unread count to 0, so the mine tab's badge is
		// blank.
		assertTrue(StubServer.user(uid).contains("\"msgNum\":0"));
		reload();
		assertEquals("", text(main, R.id.tv_message));
	}

	@Test
	public void messagesShowTheEmptyNoteOfflineAndPagingGoesOnAfterAFailedPage() throws Exception {
		mine();
		Phone.offline = true;
		MessageCenterActivity empty = messages();
		// The failed offline request needs time before the empty note is shown.
		Phone.pass(500);
		assertTrue(empty.findViewById(R.id.tv_empty).isShown());
		assertEquals("暂无记录", text(empty, R.id.tv_empty));
		Phone.offline = false;
		for (int i = 1; i <= 9; i++)
			StubServer.addMessage(uid, "消息" + i, "内容" + i);
		MessageCenterActivity mc = messages();
		ListView lv = mc.findViewById(R.id.lv);
		Phone.waitFor("page 1", () -> lv.getAdapter().getCount() == 11);
		assertFalse(mc.findViewById(R.id.tv_empty).isShown());
		Phone.offline = true;
		lv.setSelection(lv.getCount() - 2);
		// The footer is created once it scrolls into view; the wait does not depend on the
		// request's outcome.
		Phone.waitFor("failed page", () -> lv.findViewById(R.id.rl) != null);
		Phone.pass(500);
		assertEquals(View.INVISIBLE, lv.findViewById(R.id.rl).getVisibility());
		Phone.offline = false;
		// Scrolling away and back brings the footer into view again, which retries the failed
		// page.
		lv.setSelection(0);
		Phone.pass(100);
		lv.setSelection(lv.getCount() - 2);
		Phone.waitFor("page 2", () -> lv.getAdapter().getCount() == 13);
	}

	@Test
	public void phoneIsBoundWithTheSmsCodeAndBothTabsShowIt() throws Exception {
		mine();
		BindPhoneDialogActivity bind = bindPage();
		((EditText) bind.findViewById(R.id.et_phone)).setText(PHONE);
		assertEquals("验证码已发送", answer(bind, R.id.btn_get_verification_code));
		TextView btn = bind.findViewById(R.id.btn_get_verification_code);
		// A successful send starts a countdown on the button.
		assertTrue(btn.getText().toString().endsWith("秒后重新获取"));
		((EditText) bind.findViewById(R.id.et_verification_code)).setText(StubServer.smsCode(PHONE));
		assertEquals("手机绑定成功", answer(bind, R.id.btn_confirm));
		assertTrue(bind.isFinishing());
		assertTrue(StubServer.user(uid).contains("\"phone\":\"" + PHONE + "\""));
		reload();
		Phone.waitFor("bound", () -> PHONE.equals(text(main, R.id.tv_bind_mobile)));
		click(main, R.id.tabbar_money);
		Phone.pass(300);
		click(main, R.id.linear_phone_pay);
		// Since the phone is now bound, the balance tab's phone way refuses with a toast and no
		// longer opens the bind page.
		assertEquals("请先绑定微信和手机", toast()); // no longer the bind page: WeChat is what is missing
		assertNull(started());
	}

	@Test
	public void codeCountsDownOnlyForElevenDigitsAndAWrongCodeBindsNothing() throws Exception {
		mine();
		BindPhoneDialogActivity bind = bindPage();
		TextView btn = bind.findViewById(R.id.btn_get_verification_code);
		((EditText) bind.findViewById(R.id.et_phone)).setText("1380013800");
		int n = ShadowToast.shownToastCount();
		click(bind, R.id.btn_get_verification_code);
		Phone.pass(1000);
		assertEquals("获取验证码", btn.getText().toString());
		assertEquals(n, ShadowToast.shownToastCount()); // nothing asked of the server

		((EditText) bind.findViewById(R.id.et_phone)).setText(PHONE);
		assertEquals("验证码已发送", answer(bind, R.id.btn_get_verification_code));
		// 30 s after sending, the button is still locked and shows 29 or 30 seconds left.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		assertFalse(btn.isClickable());
		assertTrue(btn.getText().toString(), btn.getText().toString().matches("(29|30)秒后重新获取"));
		// A further 31 s makes 61 s in all, so the countdown has ended and the button works again.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
		assertEquals("重新获取验证码", btn.getText().toString());
		assertTrue(btn.isClickable());

		String code = StubServer.smsCode(PHONE);
		((EditText) bind.findViewById(R.id.et_verification_code)).setText(code.equals("111111") ? "222222" : "111111");
		assertEquals("手机绑定失败", answer(bind, R.id.btn_confirm));
		assertTrue(bind.isFinishing());
		// The failed bind leaves the phone field empty, even though the page closes.
		assertTrue(StubServer.user(uid).contains("\"phone\":\"\""));

		BindPhoneDialogActivity again = bindPage();
		click(again, R.id.btn_cancel);
		assertTrue(again.isFinishing());
	}

	@Test
	public void settingsAreSavedOnLeavingPushAsksBeforeStoppingAndTheCacheIsCleared() throws Exception {
		mine();
		String root = FCPreferUtils.getInstance().getStrByKey(FCPreferUtils.FileRootPath, "");
		File apk = new File(root, "app/old.apk"), part = new File(root, "app/cache/old.apk_1");
		part.getParentFile().mkdirs();
		// The 3072 + 2048 bytes give 5120 bytes, which the settings page shows as 5KB.
		Files.write(apk.toPath(), new byte[3072]);
		Files.write(part.toPath(), new byte[2048]);
		SetActivity set = settings();
		assertEquals("5KB", text(set, R.id.cache));
		assertEquals("[true, true, true]", switches(set));
		// Download reminder and APK deletion are turned off; push stays on. The switch order is
		// download, push, APK.
		click(set, R.id.set_down_rl);
		click(set, R.id.set_apk_rl);
		assertEquals("[false, true, false]", switches(set));

		click(set, R.id.set_msg_rl);
		assertTrue(dialog(), dialog().contains("关闭消息推送"));
		// Choosing the left button keeps push on, and nothing changes.
		press(R.id.dialog_btn_left); // kept on
		assertEquals("[false, true, false]", switches(set));
		assertTrue(PushManager.isPushEnabled(Phone.app()));
		click(set, R.id.set_msg_rl);
		press(R.id.dialog_btn_right);
		Phone.pass(100);
		// Choosing the right button turns the push switch off, and push itself stops after the 100
		// ms wait.
		assertEquals("[false, false, false]", switches(set));
		assertFalse(PushManager.isPushEnabled(Phone.app())); // the main screen stopped push
		// Turning push back on shows no dialog and enables push again straight away.
		click(set, R.id.set_msg_rl); // on again at once
		Phone.pass(100);
		assertEquals("", dialog());
		assertTrue(PushManager.isPushEnabled(Phone.app()));

		// The clear row deletes both files and shows 0B.
		click(set, R.id.set_statement_rl);
		assertEquals("0B", text(set, R.id.cache));
		assertFalse(apk.exists() || part.exists());
		set.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(set.isFinishing());
		// The switches are saved when the back key leaves the page, so a fresh settings page shows
		// the same values.
		assertEquals("[false, true, false]", switches(settings()));
	}

	@Test
	public void offWifiTheDownloaderAsksAndTheInstalledApkIsDeletedUntilTheSwitchesAreTurnedOff() throws Exception {
		mine();
		// Off WiFi, a task whose download starts by itself must first ask before using mobile
		// data.
		Phone.wifi(false);
		PlayTaskDetailActivity d = task("101");
		Phone.waitFor("asks", () -> dialog().contains("当前不是WiFi网络，继续下载将消耗手机流量"));
		press(R.id.dialog_btn_right);
		File apk = installer();
		// Installing the package makes the app delete its downloaded APK and announce it in a
		// toast.
		Phone.install("com.example.trial.farm", "星际农场", false);
		Phone.waitFor("deleted", () -> !apk.exists());
		assertTrue(toast().startsWith("已删除《星际农场》APK安装包"));
		d.finish();

		SetActivity set = settings();
		// Off WiFi, the download row shows only its title.
		assertEquals("非WiFi网络下载提醒\n", Phone.texts(set.findViewById(R.id.set_down_rl)));
		click(set, R.id.set_down_rl);
		click(set, R.id.set_apk_rl);
		set.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// With both switches off, the next task downloads without asking, and its APK is kept
		// after install.
		task("102");
		File apk2 = installer(); // straight on, not asked
		assertEquals("", dialog());
		Phone.install("com.example.trial.racing", "极速赛车", false);
		Phone.pass(500);
		assertTrue(apk2.exists());
	}

	/** The app started afresh, past the novice gift, on the mine tab. */
	void mine() throws Exception {
		startAfresh();
		main.findViewById(R.id.tabbar_personal).performClick();
		Phone.waitFor("mine", () -> text(main, R.id.tv_describe).contains(uid));
	}

	/** The app started afresh, past the novice gift, with the phone's network switch. */
	void startAfresh() throws Exception {
		// a freshly started process: no toast made yet, the preferences of this phone
		for (Field f : new Field[] { ToastUtil.class.getDeclaredField("manager"), ZKPreferUtils.class.getDeclaredField("instance") }) {
			// The static fields outlive each test in the JVM, while Robolectric makes a new
			// application for each test. Nulling them makes the next use build them afresh.
			f.setAccessible(true);
			f.set(null, null);
		}
		main = Phone.start();
		uid = CacheData.loginData.userId;
		// The novice gift is dealt with before the network switch, the same order start() uses in
		// MoneyTest.
		Phone.pastNoviceGift();
		Phone.networkSwitch();
	}

	/** A trial task's page, opened as the home screen opens it: its download starts by itself. */
	PlayTaskDetailActivity task(String adAppId) {
		Bundle b = new Bundle();
		b.putString("adAppId", adAppId);
		// "autoDown" set to "1" is what makes the page start its download without a tap.
		b.putString("autoDown", "1");
		IntentUtil.startActivity(main, PlayTaskDetailActivity.class, b);
		return Phone.follow(PlayTaskDetailActivity.class);
	}

	/** The downloaded APK, once the installer is started with it. */
	static File installer() {
		// A one-element array lets the lambda keep the intent it found for the return below.
		Intent[] i = new Intent[1];
		// Waits until a started intent has ACTION_VIEW, which is how the installer is started,
		// then takes the file from its data URI.
		Phone.waitFor("installer", () -> (i[0] = started()) != null && Intent.ACTION_VIEW.equals(i[0].getAction()));
		return new File(i[0].getData().getPath());
	}

	static String dialog() {
		Dialog d = ShadowDialog.getLatestDialog();
		// Returns "" when there is no dialog or it is closed, so a test can assert that none is
		// showing.
		return d != null && d.isShowing() ? Phone.texts(d.getWindow().getDecorView()) : "";
	}

	static void press(int button) {
		ShadowDialog.getLatestDialog().findViewById(button).performClick();
		// The 30 ms wait lets the button's posted effects run before the caller checks them.
		Phone.pass(30);
	}

	SetActivity settings() {
		click(main, R.id.tabbar_main);
		// The settings page opens from the main tab's right icon, so the main tab is selected
		// first.
		click(main, R.id.iv_right);
		SetActivity set = Phone.follow(SetActivity.class);
		// shownWhole() is called on the first row before the page is returned.
		Phone.shownWhole(set, R.id.set_down_rl);
		return set;
	}

	static String switches(SetActivity set) {
		boolean[] on = new boolean[3];
		int[] ids = { R.id.set_down_img, R.id.set_msg_img, R.id.set_apk_img };
		for (int i = 0; i < 3; i++)
			on[i] = shadowOf(((ImageView) set.findViewById(ids[i])).getDrawable()).getCreatedFromResId() == R.drawable.ic_setting_on;
		return java.util.Arrays.toString(on);
	}

	BindPhoneDialogActivity bindPage() {
		click(main, R.id.linear_bind_mobile);
		return Phone.follow(BindPhoneDialogActivity.class);
	}

	/** Taps the button and gives the toast the server's answer brings. */
	static String answer(Activity a, int id) {
		// As in MoneyTest.submit(), the toast count is taken before the tap so only a new toast
		// ends the wait.
		int n = ShadowToast.shownToastCount();
		click(a, id);
		Phone.waitFor("answer", () -> ShadowToast.shownToastCount() > n);
		return toast();
	}

	MessageCenterActivity messages() {
		click(main, R.id.linear_message_center);
		return Phone.follow(MessageCenterActivity.class);
	}

	/** The mine tab shown afresh, by way of the balance tab. */
	void reload() {
		// The mine tab only refetches when it is shown again, so the balance tab is shown first.
		main.findViewById(R.id.tabbar_money).performClick();
		Phone.pass(50);
		main.findViewById(R.id.tabbar_personal).performClick();
		Phone.pass(300);
	}

	Intent clickStarts(int id) {
		click(main, id);
		return started();
	}

	static int width(ImageView iv) {
		// Returns 0 for any drawable that is not a bitmap, such as a placeholder, so wait
		// conditions on a real width fail until the image is loaded.
		return iv.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) iv.getDrawable()).getBitmap().getWidth() : 0;
	}

}
