/*
 * Drives the task centre through StubServer and PlayTaskTest's helpers. Each test starts the
 * server, sets fields of single tasks with setTask, and opens the centre by clicking a home button
 * through centre. It then finds rows by app name with row and checks lists, toasts, dialogs and
 * started pages. Tests that lower stock or take a task offline put the value back in a finally
 * block, so later tests load the same lists. tearDown stops what a test leaves running, because
 * statics outlive a test.
 */
package cn.jaltavia.android.mainapp.ui;

import static cn.jaltavia.android.mainapp.ui.PlayTaskTest.dialog;
import static cn.jaltavia.android.mainapp.ui.PlayTaskTest.open;
import static cn.jaltavia.android.mainapp.ui.PlayTaskTest.press;
import static cn.jaltavia.android.mainapp.ui.PlayTaskTest.row;
import static cn.jaltavia.android.mainapp.ui.PlayTaskTest.shows;
import static cn.jaltavia.android.mainapp.ui.PlayTaskTest.started;
import static cn.jaltavia.android.mainapp.ui.PlayTaskTest.text;
import static cn.jaltavia.android.mainapp.ui.PlayTaskTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import cn.jaltavia.android.mainapp.Phone;
import cn.jaltavia.android.mainapp.R;
import cn.jaltavia.android.mainapp.cache.CacheData;
import cn.jaltavia.android.mainapp.dotask.MonitorAppMgr;
import com.brasarel.notify.NotifyManager;
import stubserver.StubServer;

/** The task centre: tabs, paging, refetch; grabbing a trial task and its refusals; the doing-task dialog; sign tasks. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // text measured as drawn
public class TaskListTest {

	@After
	public void tearDown() {
		// The monitor and the notify bus are singletons, so a test that leaves them running or
		// observed would reach into the next test.
		MonitorAppMgr.getInstance().stopMonitor();
		NotifyManager.getInstance().clearObserver();
		// No test keeps a reference to the sign detail page's CheckThread. Every live thread is
		// therefore scanned, and setFlag(false) is called on each CheckThread found.
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (t instanceof SignTaskInforActivity.CheckThread) ((SignTaskInforActivity.CheckThread) t).setFlag(false);
		// tabsLoadPagesAndRefetchAfterFreshTime lowers ViewFreshTime to 1; without this reset,
		// every later test would start with that value.
		CacheData.ViewFreshTime = 100;
	}

	/**
	 * The button picks which tab the centre opens on: iv_shiwan_task leads to downlist,
	 * iv_qinadao_task to extralist. open asserts that the next started page is a TaskListActivity
	 * and builds it from that intent.
	 */
	static TaskListActivity centre(MainActivityNew main, int button) {
		main.findViewById(button).performClick();
		return open(TaskListActivity.class);
	}

	static String texts(TaskListActivity l, int list) {
		return Phone.texts(l.findViewById(list));
	}

	@Test
	public void tabsLoadPagesAndRefetchAfterFreshTime() throws Exception {
		StubServer.start();
		// With stock 20, the row for task 101 reads 剩20份, which is what the assertion below looks
		// for.
		StubServer.setTask(101, "stock", "20");
		TaskListActivity l = centre(Phone.start(), R.id.iv_shiwan_task);
		row(l, R.id.downlist, "趣味相机"); // page 2, asked for as the list's foot came into view
		String rows = texts(l, R.id.downlist);
		assertTrue(rows, rows.contains("剩20份") && rows.contains("已抢光") && rows.contains("整点再来"));
		l.findViewById(R.id.page_title_item_2).performClick();
		row(l, R.id.extralist, "记账本");
		assertTrue(texts(l, R.id.extralist).contains("今日可签到"));
		l.findViewById(R.id.page_title_item_3).performClick();
		Phone.waitFor("pic tab", () -> texts(l, R.id.picList).contains("优选商城"));
		try {
			// The server count changes before switching back, so only a real refetch can show
			// 剩19份.
			StubServer.setTask(101, "stock", "19");
			l.findViewById(R.id.page_title_item_1).performClick();
			Phone.pass(500);
			assertTrue(texts(l, R.id.downlist).contains("剩20份")); // loaded less than ViewFreshTime ago
			// Once ViewFreshTime is 1 and 2.1 s have passed, the earlier load counts as stale.
			// Leaving the tab and coming back then asks the server again.
			CacheData.ViewFreshTime = 1;
			Phone.pass(2100);
			l.findViewById(R.id.page_title_item_2).performClick();
			l.findViewById(R.id.page_title_item_1).performClick();
			Phone.waitFor("refetched", () -> texts(l, R.id.downlist).contains("剩19份"));
		} finally {
			StubServer.setTask(101, "stock", "20");
		}
	}

	@Test
	public void grabRefusalsShowOnTheList() throws Exception {
		StubServer.start();
		StubServer.setTask(102, "stock", "5");
		TaskListActivity l = centre(Phone.start(), R.id.iv_shiwan_task);
		row(l, R.id.downlist, "消消乐园").performClick();
		// Each row's state, as loaded, decides the refusal toast without any request to the
		// server.
		assertEquals("哇塞，该任务太火爆啦，请留意明日更新", toast());
		row(l, R.id.downlist, "口袋书城").performClick();
		assertEquals("淡定，该任务整点仍有分数，请稍后关注", toast());
		assertEquals(View.GONE, l.findViewById(R.id.toastRL).getVisibility()); // neither was asked for
		try {
			// The list still holds the old stock and online values, so these grabs reach the
			// server and come back refused.
			StubServer.setTask(102, "stock", "0");
			StubServer.setTask(105, "online", "0");
			row(l, R.id.downlist, "极速赛车").performClick();
			Phone.waitFor("-4", () -> toast().equals("没有剩余"));
			// After the out-of-stock refusal, the row for task 102 is redrawn with the sold-out
			// label.
			assertTrue(Phone.texts(row(l, R.id.downlist, "极速赛车")).contains("已抢光"));
			row(l, R.id.downlist, "趣味相机").performClick();
			Phone.waitFor("-3", () -> toast().equals("应用已下架，请试玩其他应用"));
			// The refusal for the offline task removes its row entirely.
			assertFalse(texts(l, R.id.downlist).contains("趣味相机"));
		} finally {
			StubServer.setTask(102, "stock", "5");
			StubServer.setTask(105, "online", "1");
		}
	}

	@Test
	public void doingTaskDialogGivesUpAndGrabsTheNewOne() throws Exception {
		StubServer.start();
		StubServer.setTask(101, "stock", "20");
		StubServer.setTask(102, "stock", "5");
		MainActivityNew main = Phone.start();
		// The uid is taken now because StubServer.user needs it at the end to read the server's
		// record of this user.
		String uid = CacheData.loginData.userId;
		Phone.wifi(false);
		TaskListActivity l = centre(main, R.id.iv_shiwan_task);
		row(l, R.id.downlist, "极速赛车").performClick();
		// Grabbing task 102 opens its detail page. From then on, 102 is the user's task in
		// progress on the server.
		started("detail 102", i -> "102".equals(i.getStringExtra("adAppId")));
		row(l, R.id.downlist, "星际农场").performClick(); // the list does not know yet: the server refuses, the list reloads
		Phone.waitFor("-2", () -> toast().equals("抢失败了，请稍后重试"));
		// The reload after the refusal marks task 102's row as in progress.
		Phone.waitFor("doing row", () -> Phone.texts(row(l, R.id.downlist, "极速赛车")).contains("进行中"));
		row(l, R.id.downlist, "星际农场").performClick();
		// Now that the list knows of the task in progress, a tap on another trial task asks first
		// instead of grabbing.
		assertTrue(dialog(), dialog().contains("去完成"));
		press(R.id.dialog_btn_left); // give up the one in progress, then the grab goes on
		Intent i = started("detail 101", x -> x.getComponent().getClassName().endsWith("PlayTaskDetailActivity"));
		assertEquals("101", i.getStringExtra("adAppId"));
		// The server now records task 101, type 1, as the one in progress.
		assertTrue(StubServer.user(uid).contains("\"inTask\":{\"type\":1,\"id\":101}"));
	}

	@Test
	public void signTaskGoFinishPlaysAndOpensTomorrow() throws Exception {
		StubServer.start();
		// playTime 3 on task 203 is the setting under which one open completes the day's sign-in
		// in this flow.
		StubServer.setTask(203, "playTime", "3");
		MainActivityNew main = Phone.start();
		String uid = CacheData.loginData.userId;
		TaskListActivity l1 = centre(main, R.id.iv_qinadao_task);
		row(l1, R.id.extralist, "记账本").performClick();
		// Opening the sign row starts the detail page for task 203, and the grab makes it the task
		// in progress.
		started("sign detail", i -> "203".equals(i.getStringExtra("adAppId")));
		l1.back(); // back home without doing it; later the trial tab shows it as the task in progress
		TaskListActivity l2 = centre(main, R.id.iv_shiwan_task);
		row(l2, R.id.downlist, "星际农场").performClick();
		press(R.id.dialog_btn_right); // go and finish it
		// The controller is kept so that destroyedEndsChecking can destroy this page at the end
		// and check that its checking stops.
		ActivityController<SignTaskInforActivity> sc = Robolectric.buildActivity(SignTaskInforActivity.class,
				started("sign detail page", x -> x.getComponent() != null && x.getComponent().getClassName().endsWith("SignTaskInforActivity"))).setup();
		SignTaskInforActivity s = sc.get();
		Phone.waitFor("sign detail", () -> shows(s, "下载"));
		assertTrue(Phone.texts(s.findViewById(R.id.signList)).contains("第2天签到"));
		try {
			// Slowing the server to 48 keeps the download going long enough for the in-progress
			// label to be seen and measured.
			StubServer.throttle(48);
			s.findViewById(R.id.downStatus).performClick();
			Phone.waitFor("downloading", () -> text(s, R.id.downStatus).startsWith("下载中 "));
			// shownWhole relies on the class's native graphics mode, so the label's width is
			// measured as it is drawn.
			Phone.shownWhole(s, R.id.downStatus);
		} finally {
			StubServer.throttle(0);
		}
		PlayTaskTest.installer();
		// Installing the package is what turns the download button into the installed label.
		Phone.install("com.example.sign.ledger", "记账本", false);
		Phone.waitFor("installed", () -> "已安装".equals(text(s, R.id.downStatus)));
		s.findViewById(R.id.open).performClick();
		Phone.waitFor("award", () -> dialog().contains("恭喜您完成签到任务：记账本"));
		String user = StubServer.user(uid);
		// The server credited the award to the balance and advanced the sign progress for task 203
		// to 4.
		assertTrue(user, user.contains("\"balance\":\"0.50\"") && user.contains("\"signTask/progress203\":\"4\""));
		l2.findViewById(R.id.page_title_item_2).performClick();
		// After today's sign-in, 记账本 moves under the heading for tomorrow, while 星际农场 stays first
		// under today's heading.
		Phone.waitFor("tomorrow", () -> texts(l2, R.id.extralist).contains("将在明日开启，请勿卸载\n记账本"));
		assertTrue(texts(l2, R.id.extralist).startsWith("今日可签到\n星际农场"));
		row(l2, R.id.extralist, "记账本").performClick();
		assertEquals("淡定，将在明日开启，请勿卸载", toast());
		Phone.destroyedEndsChecking(sc);
	}
}
