/*
 * Robolectric tests of the home screen once start-up is done. home() starts the app through
 * Phone.start(), waits for rows in the hot list, and takes the ActiveDialogActivity start that the
 * first home load makes, keeping its intent in popup so the invite tests can build that activity
 * themselves. started() consumes the next started activity and asserts its class, so each test
 * checks starts in the order the app makes them; the outcome on the server side is read from the
 * StubServer's user record through server(). The last two tests close the home or the splash while
 * answers are still pending and pass as long as nothing fails afterwards.
 */
package cn.jaltavia.android.mainapp.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static cn.jaltavia.android.mainapp.Phone.toast;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Process;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.function.Predicate;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

import cn.jaltavia.android.mainapp.Phone;
import cn.jaltavia.android.mainapp.R;
import cn.jaltavia.android.mainapp.bean.jsonbean.JBTask.JBItemTask;
import cn.jaltavia.android.mainapp.cache.CacheData;
import stubserver.StubServer;

/** The home screen after start-up: tabs, the hot list's grab, the invite-code popup, shortcuts, exit. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
	private MainActivityNew main;
	/**
	 * Has to be taken in home(), before any other started() call, because started() consumes
	 * starts in order.
	 */
	private Intent popup; // the invite-code popup the first home load opens (new users may still bind)

	/** Starts the app, waits for the hot list and the invite popup the home opens. */
	private void home() throws Exception {
		main = Phone.start();
		Phone.waitFor("hot list", () -> list().getCount() > 0);
		// The popup comes after the hot list in the first load, so it is taken only once the list
		// has rows.
		popup = started(ActiveDialogActivity.class);
	}

	private ListView list() {
		return (ListView) main.findViewById(R.id.lv);
	}

	/**
	 * Walks the adapter's items, off-screen ones included, and returns the first match; it fails
	 * the test when none matches.
	 */
	private int find(Predicate<JBItemTask> p) {
		for (int i = 0; i < list().getCount(); i++) {
			if (p.test((JBItemTask) list().getItemAtPosition(i))) {
				return i;
			}
		}
		throw new AssertionError("no such task in the hot list");
	}

	private JBItemTask click(int pos) {
		// Passes the laid-out child at the same index, which is the position's view only while the
		// list sits at its top and may be null beyond what is laid out.
		list().performItemClick(list().getChildAt(pos), pos, pos);
		return (JBItemTask) list().getItemAtPosition(pos);
	}

	private Intent started(Class<?> cls) {
		// Waits for any start at all and then takes it; a start of a different class fails the
		// assertion rather than being skipped.
		Phone.waitFor(cls.getSimpleName(), () -> shadowOf(Phone.app()).peekNextStartedActivity() != null);
		Intent i = shadowOf(Phone.app()).getNextStartedActivity();
		assertEquals(cls.getName(), i.getComponent().getClassName());
		return i;
	}

	private static String dialog() {
		// Reads the latest dialog without checking that one exists or is still showing.
		return Phone.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
	}

	private static String server() {
		return StubServer.user(CacheData.loginData.userId);
	}

	private String shownFragments() {
		// Joins the simple names of the visible fragments, so exactly one visible fragment yields
		// its bare name, e.g. "MoneyFragment".
		StringBuilder s = new StringBuilder();
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			s.append(f.isVisible() ? f.getClass().getSimpleName() : "");
		}
		return s.toString();
	}

	@Test
	public void bottomTabsSwitchFragments() throws Exception {
		home();
		int[] tabs = { R.id.tabbar_main, R.id.tabbar_shoutu, R.id.tabbar_money, R.id.tabbar_personal };
		int[] texts = { R.id.tabbarMainText, R.id.tabbarShoutuText, R.id.tabbarMoneyText, R.id.tabbarPersonalText };
		int[] icons = { R.id.tabbarMainImage, R.id.tabbarShoutuImage, R.id.tabbarMoneyImage, R.id.tabbarPersonalImage };
		String[] frags = { "MainFragment", "ShouTuFragment", "MoneyFragment", "PersonalFragment" };
		int red = main.getResources().getColor(R.color.title_bg);
		// Tabs are visited out of order (money, personal, apprentice, home), so each switch leaves
		// a tab other than the home tab.
		for (int t : new int[] { 2, 3, 1, 0 }) {
			main.findViewById(tabs[t]).performClick();
			Phone.pass(300);
			assertEquals(frags[t], shownFragments());
			for (int i = 0; i < 4; i++) {
				// Only the chosen tab's text takes the title_bg colour, and only its icon is
				// selected.
				assertEquals(i == t, ((TextView) main.findViewById(texts[i])).getCurrentTextColor() == red);
				assertEquals(i == t, main.findViewById(icons[i]).isSelected());
			}
		}
	}

	@Test
	public void grabFromHotListOpensDetail() throws Exception {
		home();
		// An open task: state 0 means none of it is in progress, sNumber > 0 means places are
		// left, and isPassLimit "0" means its limit is not reached.
		JBItemTask item = click(find(t -> t.state == 0 && t.sNumber > 0 && "0".equals(t.isPassLimit)));
		// A grabbing notice is on screen while the request runs and is hidden again once the
		// detail opens.
		assertEquals(View.VISIBLE, main.findViewById(R.id.toastRL).getVisibility());
		Intent detail = started(PlayTaskDetailActivity.class);
		assertEquals("" + item.taskId, detail.getStringExtra("adAppId"));
		// On Wi-Fi the detail is told to start downloading at once.
		assertEquals("1", detail.getStringExtra("autoDown"));
		assertEquals("抢到任务，开始下载", toast());
		assertEquals(View.GONE, main.findViewById(R.id.toastRL).getVisibility());
		// The server now records this task as the user's one task in progress.
		assertTrue(server().contains("\"inTask\":{\"type\":1,\"id\":" + item.taskId + "}"));
	}

	@Test
	public void grabRefusalsAndTaskInProgress() throws Exception {
		home();
		click(find(t -> t.sNumber == 0));
		// A task with no places left is refused on the phone with a toast.
		assertEquals("哇塞，该任务太火爆啦，请留意明日更新", toast());
		click(find(t -> t.sNumber > 0 && "1".equals(t.isPassLimit)));
		assertEquals("淡定，该任务整点仍有分数，请稍后关注", toast());
		Phone.pass(1500);
		// Neither refusal reaches the server, and no page is opened.
		assertTrue(server().contains("\"inTask\":null"));
		assertNull(shadowOf(Phone.app()).peekNextStartedActivity());

		Predicate<JBItemTask> open = t -> t.state == 0 && t.sNumber > 0 && "0".equals(t.isPassLimit);
		Phone.wifi(false); // off Wi-Fi nothing is downloaded yet
		JBItemTask first = click(find(open));
		assertEquals("0", started(PlayTaskDetailActivity.class).getStringExtra("autoDown"));
		assertEquals("抢到任务", toast());
		// the list still shows no task in progress: the server refuses a second grab (status -2)
		JBItemTask second = click(find(open.and(t -> t.taskId != first.taskId)));
		// The server refuses, and the page shows only the toast: no detail opens and the grabbing
		// notice is gone.
		Phone.waitFor("refusal", () -> toast().equals("抢失败了，请稍后重试"));
		assertNull(shadowOf(Phone.app()).peekNextStartedActivity());
		assertEquals(View.GONE, main.findViewById(R.id.toastRL).getVisibility());

		// back on the home tab the list is reloaded: any task now leads to the one in progress
		main.findViewById(R.id.tabbar_money).performClick();
		main.findViewById(R.id.tabbar_main).performClick();
		// Leaving the home tab and coming back reloads the list, after which the first task is
		// marked in progress (state 1).
		Phone.waitFor("reload", () -> ((JBItemTask) list().getItemAtPosition(find(t -> t.taskId == first.taskId))).state == 1);
		click(find(t -> t.taskId == second.taskId));
		// With a task in progress, clicking any other task opens the detail of the one in
		// progress.
		assertEquals("" + first.taskId, started(PlayTaskDetailActivity.class).getStringExtra("adAppId"));
		click(find(t -> t.taskId == first.taskId));
		assertEquals("" + first.taskId, started(PlayTaskDetailActivity.class).getStringExtra("adAppId"));
	}

	@Test
	public void inviteCodePopupBindsInviter() throws Exception {
		home();
		// Built from the intent the home started, as the system would do.
		ActiveDialogActivity a = Robolectric.buildActivity(ActiveDialogActivity.class, popup).setup().get();
		assertTrue(Phone.texts(a.getWindow().getDecorView()).contains("填写邀请人手机号，领取5元新手红包"));
		((EditText) a.findViewById(R.id.et_invite_code)).setText("13800138000");
		a.findViewById(R.id.btn_click).performClick();
		Phone.waitFor("bound", a::isFinishing);
		assertEquals("绑定成功，获得5元新手红包", toast());
		// Binding credits 5.00 and clears the flag that allows a code to be entered.
		assertTrue(server().contains("\"balance\":\"5.00\"") && server().contains("\"isCanCode\":0"));
	}

	@Test
	public void inviteCodeRules() throws Exception {
		home();
		ActiveDialogActivity a = Robolectric.buildActivity(ActiveDialogActivity.class, popup).setup().get();
		a.findViewById(R.id.btn_click).performClick();
		// An empty code is rejected before any request is sent.
		assertEquals("邀请码不能为空", toast());
		Phone.pass(100); // the buttons take one click a frame
		((EditText) a.findViewById(R.id.et_invite_code)).setText("19900000000");
		a.findViewById(R.id.btn_click).performClick();
		Phone.waitFor("unknown code", () -> toast().equals("邀请码不存在，请核对后重试"));
		assertFalse(a.isFinishing());
		// An unknown code leaves the popup open and the user still able to bind.
		assertTrue(server().contains("\"isCanCode\":1"));
		a.findViewById(R.id.btn_jump).performClick();
		Phone.waitFor("skipped", a::isFinishing);
		// Skipping credits the smaller 2.00 gift and also closes the chance to bind.
		assertEquals("已领取2元新手红包", toast());
		assertTrue(server().contains("\"balance\":\"2.00\"") && server().contains("\"isCanCode\":0"));
	}

	@Test
	public void homeShortcuts() throws Exception {
		home();
		main.findViewById(R.id.iv_reabad).performClick();
		Intent web = started(WebActivity.class);
		// The novice banner opens the web page with its title passed as an extra.
		assertTrue(web.getStringExtra("url").endsWith("/web/novice.html"));
		assertEquals("新手任务", web.getStringExtra("title"));
		main.findViewById(R.id.iv_left).performClick();
		started(MessageCenterActivity.class);
		main.findViewById(R.id.iv_right).performClick();
		started(SetActivity.class);
		int[] lists = { R.id.iv_shiwan_task, R.id.iv_qinadao_task, R.id.iv_jietu_task };
		for (int i = 0; i < 3; i++) {
			main.findViewById(lists[i]).performClick();
			// The three list buttons open the same list activity with disIndex 0, 1 and 2 in that
			// order.
			assertEquals("" + i, started(TaskListActivity.class).getStringExtra("disIndex"));
		}
		main.findViewById(R.id.iv_shoutu_task).performClick();
		Phone.pass(300);
		// The apprentice shortcut switches tabs instead of starting an activity.
		assertEquals("ShouTuFragment", shownFragments());
		assertTrue(main.findViewById(R.id.tabbarShoutuImage).isSelected());
	}

	@Test
	public void exitDialogRotatesNoteCancelsAndEnds() throws Exception {
		home();
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		String first = dialog();
		assertTrue(first.contains("退出提示"));
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_left).performClick();
		// The left button only dismisses the dialog; the home stays open.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(main.isFinishing());
		main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		String[] notes = CacheData.loginData.logOutNotes;
		int n = 0;
		// Finds which note the first dialog showed; if none of them matches, the index runs past
		// the array and the test fails.
		while (!first.contains(notes[n])) {
			n++;
		}
		// The next opening shows the following note, wrapping round; e.g. with 3 notes, index 2 is
		// followed by index 0.
		assertTrue(dialog().contains(notes[(n + 1) % notes.length]));
		AlarmManager am = (AlarmManager) main.getSystemService(Context.ALARM_SERVICE);
		Intent added = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.notes"));
		// Before exiting, an alarm is pending and a receiver for package-added broadcasts is
		// registered.
		assertTrue(shadowOf(am).getNextScheduledAlarm() != null && shadowOf(Phone.app()).hasReceiverForIntent(added));
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_right).performClick();
		// The right button kills the process, and by then the alarm is cancelled and the receiver
		// removed.
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
		assertNull(shadowOf(am).getNextScheduledAlarm());
		assertFalse(shadowOf(Phone.app()).hasReceiverForIntent(added));
	}

	@Test
	public void tabsLeftBeforeTheirAnswersComeTakeThemQuietly() throws Exception {
		home();
		// Switches the network first, so the tab requests below take the path that follows a
		// network change.
		Phone.networkSwitch();
		int[] tabs = { R.id.tabbar_shoutu, R.id.tabbar_money, R.id.tabbar_personal, R.id.tabbar_main };
		for (int tab : tabs)
			main.findViewById(tab).performClick();
		Phone.pass(2000); // each tab has shown its page once
		// Server answers are held back 1500 ms, so they arrive after the activity has been
		// destroyed.
		Phone.slowMs = 1500;
		try {
			for (int tab : tabs)
				main.findViewById(tab).performClick(); // each asks for its data again
			InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
			InstrumentationRegistry.getInstrumentation().callActivityOnStop(main);
			InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(main);
			Phone.pass(2500); // the answers land on the closed tabs
		} finally {
			// Reset in finally, since slowMs is static and would slow every later test.
			Phone.slowMs = 0;
		}
	}

	@Test
	public void leavingFromTheSplashEndsTheStartUpQuietly() throws Exception {
		Phone.setUp();
		// Without this reset the previous test's login would carry over and the splash would be
		// skipped.
		CacheData.hasLogin = false; // a new process (statics outlive a test)
		CacheData.loginData = null;
		Robolectric.buildActivity(TestActivity.class).setup();
		// The main activity is built from the intent the start-up made, if there was one.
		ActivityController<MainActivityNew> c = Robolectric.buildActivity(MainActivityNew.class, Phone.started()).setup();
		main = c.get();
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Confirming exit on the splash finishes the activity.
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_right).performClick();
		assertTrue(main.isFinishing());
		c.pause().stop().destroy();
		Phone.pass(3500); // the start-up's timer, the login, and what a login starts
		// Unlike exiting from the home, leaving here kills no process and starts nothing once the
		// start-up's pending work has run.
		assertFalse(ShadowProcess.wasKilled(Process.myPid()));
		assertNull(Phone.started());
	}
}
