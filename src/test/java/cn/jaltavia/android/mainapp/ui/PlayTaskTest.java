/*
 * Runs the trial-task detail page end to end against the stub server. Tests seed task fields on
 * the server, open each page from the intent the app itself started, and then check download
 * progress, the installer intent, the downloaded bytes, award dialogs and the user record the
 * server keeps. Helpers take intents off the shadow application's started-activity queue and read
 * text from dialogs, toasts and views. tearDown stops the play monitor, clears notify observers
 * and clears the flag of each detail CheckThread still alive, so none of that work carries into
 * the next test.
 */
package cn.jaltavia.android.mainapp.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.function.Predicate;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import cn.jaltavia.android.mainapp.Phone;
import cn.jaltavia.android.mainapp.R;
import cn.jaltavia.android.mainapp.apkdownloader.ApkDownloaderManager;
import cn.jaltavia.android.mainapp.cache.CacheData;
import cn.jaltavia.android.mainapp.dotask.MonitorAppMgr;
import cn.jaltavia.android.mainapp.utils.IntentUtil;
import com.brasarel.notify.NotifyManager;
import stubserver.StubServer;

/** Trial task detail: download in Range parts, resume, merge, install, open and play, award; give up; taken down; watchdog. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // text measured as drawn
public class PlayTaskTest {

	@After
	public void tearDown() {
		MonitorAppMgr.getInstance().stopMonitor();
		NotifyManager.getInstance().clearObserver();
		// Thread.getAllStackTraces lists every live thread, so CheckThreads started by any detail
		// page in the test are found even though the test keeps no reference to them.
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (t instanceof PlayTaskDetailActivity.CheckThread) ((PlayTaskDetailActivity.CheckThread) t).setFlag(false);
	}

	/** The next page started that matches, skipping the pages of other jobs (home pop-ups, the return page). */
	static Intent started(String what, Predicate<Intent> p) {
		// A one-element array lets the lambda hand the matched intent back out, since a lambda
		// cannot assign a local variable.
		Intent[] i = new Intent[1];
		Phone.waitFor(what, () -> {
			while ((i[0] = shadowOf(Phone.app()).getNextStartedActivity()) != null && !p.test(i[0]));
			return i[0] != null;
		});
		return i[0];
	}

	static <T extends Activity> T open(Class<T> cls) {
		// Matches on the fully qualified class name. Intents with no component, such as the
		// installer's ACTION_VIEW, fail the test and are consumed.
		Intent i = started(cls.getSimpleName(), x -> x.getComponent() != null && cls.getName().equals(x.getComponent().getClassName()));
		// Builds the page from the very intent the app started, so its extras reach onCreate.
		// setup() drives it through create, start and resume.
		return Robolectric.buildActivity(cls, i).setup().get();
	}

	/** The detail page of a trial task, opened as the list and the home screen open it. */
	static PlayTaskDetailActivity detail(Activity from, String adAppId, String autoDown) {
		Bundle b = new Bundle();
		b.putString("adAppId", adAppId);
		b.putString("autoDown", autoDown);
		// Under Robolectric this only queues the intent; open builds the page from it. autoDown is
		// "0" or "1" in these tests.
		IntentUtil.startActivity(from, PlayTaskDetailActivity.class, b);
		return open(PlayTaskDetailActivity.class);
	}

	/** The list row that shows this name, once the list shows it. */
	static View row(Activity a, int list, String name) {
		ListView lv = a.findViewById(list);
		View[] found = new View[1];
		Phone.waitFor("row " + name, () -> {
			// Only children the ListView has laid out are scanned. If several rows match, the last
			// one wins, and the click target is its R.id.rl child.
			for (int i = 0; i < lv.getChildCount(); i++)
				if (Phone.texts(lv.getChildAt(i)).contains(name)) found[0] = lv.getChildAt(i).findViewById(R.id.rl);
			return found[0] != null;
		});
		return found[0];
	}

	static String dialog() {
		Dialog d = ShadowDialog.getLatestDialog();
		// Gives "" when no dialog exists or the latest one is closed, so callers' contains checks
		// turn false instead of throwing.
		return d != null && d.isShowing() ? Phone.texts(d.getWindow().getDecorView()) : "";
	}

	static void press(int button) {
		// Acts on the latest dialog only, and throws if none was ever shown.
		ShadowDialog.getLatestDialog().findViewById(button).performClick();
	}

	static String toast() {
		// Follows the first-child chain down through the toast's custom view to its first
		// TextView.
		View v = ShadowToast.getLatestToast() == null ? null : ShadowToast.getLatestToast().getView();
		while (v instanceof android.view.ViewGroup) v = ((android.view.ViewGroup) v).getChildAt(0);
		return v instanceof TextView ? ((TextView) v).getText().toString() : "";
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The detail shows its task and this download state (the layout's own "下载" comes before the data). */
	static boolean shows(Activity a, String status) {
		// A non-null tag on downStatus separates data-filled text from the layout's default "下载".
		return a.findViewById(R.id.rootContainer).getVisibility() == View.VISIBLE && status.equals(text(a, R.id.downStatus))
				&& a.findViewById(R.id.downStatus).getTag() != null;
	}

	static byte[] apk(String pkg) throws Exception {
		// Fetches the same APK the stub server serves, named pkg + "_1.0.apk", so the download can
		// be compared byte for byte.
		try (InputStream in = new URL("http://res.taskapp.example/files/apk/" + pkg + "_1.0.apk").openStream()) {
			return in.readAllBytes();
		}
	}

	static Intent installer() {
		// The installer is recognised only by ACTION_VIEW, and its data path points to the merged
		// APK.
		return started("installer", i -> Intent.ACTION_VIEW.equals(i.getAction()));
	}

	@Test
	public void trialTaskDownloadsInstallsPlaysAndPays() throws Exception {
		MainActivityNew main = Phone.start();
		String uid = CacheData.loginData.userId;
		// With playTime "3", the detail must offer "打开应用试玩3秒".
		StubServer.setTask(102, "stock", "5");
		StubServer.setTask(102, "playTime", "3");
		main.findViewById(R.id.iv_shiwan_task).performClick();
		TaskListActivity list = open(TaskListActivity.class);
		row(list, R.id.downlist, "极速赛车").performClick();
		assertEquals(View.VISIBLE, list.findViewById(R.id.toastRL).getVisibility()); // the grab tip
		PlayTaskDetailActivity d = open(PlayTaskDetailActivity.class);
		// Counted before the download, so any corrupt-package toast during the merge raises the
		// count.
		int toasts = ShadowToast.shownToastCount();
		// on Wi-Fi the download starts by itself, in two Range parts merged into the APK the installer gets
		File apk = new File(installer().getData().getPath());
		assertEquals(toasts, ShadowToast.shownToastCount()); // merged once: no "安装包已损坏，正在重新下载..."
		assertTrue(Phone.texts(d.getWindow().getDecorView()).contains("打开应用试玩3秒"));
		assertArrayEquals(apk("com.example.trial.racing"), Files.readAllBytes(apk.toPath()));
		Phone.install("com.example.trial.racing", "极速赛车", false);
		Phone.waitFor("installed", () -> "已安装".equals(text(d, R.id.downStatus)));
		assertFalse(apk.exists()); // deleted after the install, as the setting says by default
		d.findViewById(R.id.open).performClick(); // the app opens in front: the monitor counts its 3 s
		Phone.waitFor("award", () -> dialog().contains("恭喜您完成试玩任务：极速赛车"));
		// The awarded task must also leave the list page that is still open behind.
		assertFalse(Phone.texts(list.findViewById(R.id.downlist)).contains("极速赛车"));
		String user = StubServer.user(uid);
		// The message is the whole user record, so a failure shows what the server holds.
		assertTrue(user, user.contains("\"balance\":\"2.00\"") && user.contains("\"limitedTask/progress102\":\"4\""));
		press(R.id.dialog_btn);
		assertTrue(d.isFinishing());
	}

	@Test
	public void downloadResumesFromPartFilesAfterRestart() throws Exception {
		MainActivityNew main = Phone.start();
		byte[] bytes = apk("com.example.trial.farm");
		PlayTaskDetailActivity d = detail(main, "101", "0");
		Phone.waitFor("download button", () -> shows(d, "下载"));
		ProgressBar bar = d.findViewById(R.id.downProgress);
		try {
			// throttle slows the stub server so the download can be caught part way through.
			StubServer.throttle(48);
			d.findViewById(R.id.downStatus).performClick();
			Phone.waitFor("a third", () -> bar.getProgress() > 300);
			ApkDownloaderManager.getInstance().stopDownloadFile(); // the app is left half way (as its exit does)
			Phone.pass(500);
		} finally {
			// Reset in finally so a failed assertion does not slow later tests.
			StubServer.throttle(0);
		}
		// killed one byte before the first part was complete
		File saved = new File(ApkDownloaderManager.getInstance().downMap.get("101").getApkSavePath());
		// The first Range part lives in cache/ next to the APK, named <apk>_1.
		File part = new File(saved.getParent(), "cache/" + saved.getName() + "_1");
		// Writes bytes.length / 2 - 1 bytes; for a 10-byte APK that is 4, one short of the first
		// half.
		Files.write(part.toPath(), Arrays.copyOf(bytes, bytes.length / 2 - 1));

		MainActivityNew again = Phone.start(); // started again: the downloader is made anew from its db
		PlayTaskDetailActivity d2 = detail(again, "101", "0");
		ProgressBar bar2 = d2.findViewById(R.id.downProgress);
		// After the restart the progress comes back from the downloader's db while the status
		// waits on "下载".
		Phone.waitFor("paused", () -> shows(d2, "下载") && bar2.getProgress() > 300);
		int paused = bar2.getProgress();
		try {
			StubServer.throttle(48);
			d2.findViewById(R.id.downStatus).performClick();
			Phone.pass(1000);
			// goes on from the part files, with its progress
			assertTrue(text(d2, R.id.downStatus), bar2.getProgress() >= paused && text(d2, R.id.downStatus).matches("下载中 0\\.\\dMB/0\\.3MB"));
			assertEquals(1, ((TextView) d2.findViewById(R.id.downStatus)).getLineCount());
			Phone.shownWhole(d2, R.id.downStatus);
		} finally {
			StubServer.throttle(0);
		}
		File apk = new File(installer().getData().getPath());
		// Once merged, the APK equals the served bytes and the part files are removed.
		assertArrayEquals(bytes, Files.readAllBytes(apk.toPath()));
		assertFalse(part.exists());
	}

	@Test
	public void storageFullAutoDownloadTriesOnce() throws Exception {
		MainActivityNew main = Phone.start();
		// Registers "/" with 1000 blocks and none free or available.
		ShadowStatFs.registerStats("/", 1000, 0, 0);
		PlayTaskDetailActivity d = detail(main, "105", "1");
		Phone.waitFor("storage full", () -> toast().equals("存储空间不足"));
		int shown = ShadowToast.shownToastCount();
		// Two quiet seconds with no second toast show the automatic download is not retried.
		Phone.pass(2000);
		assertEquals(shown, ShadowToast.shownToastCount());
		assertEquals("下载", text(d, R.id.downStatus));
	}

	@Test
	public void giveUpEndsTheTaskAndATakenDownTaskLeavesTheList() throws Exception {
		MainActivityNew main = Phone.start();
		String uid = CacheData.loginData.userId;
		StubServer.setTask(102, "stock", "5");
		// Without Wi-Fi nothing downloads by itself, so the detail waits on "下载".
		Phone.wifi(false);
		main.findViewById(R.id.iv_shiwan_task).performClick();
		TaskListActivity list = open(TaskListActivity.class);
		row(list, R.id.downlist, "极速赛车").performClick();
		PlayTaskDetailActivity d = open(PlayTaskDetailActivity.class);
		// Grabbing records inTask on the server before the detail has loaded.
		assertTrue(StubServer.user(uid).contains("\"inTask\":{\"type\":1,\"id\":102}"));
		Phone.waitFor("detail", () -> shows(d, "下载"));
		d.back();
		assertTrue(dialog(), dialog().contains("放弃"));
		// The left button is the one that gives up.
		press(R.id.dialog_btn_left);
		Phone.waitFor("given up", () -> d.isFinishing());
		assertTrue(StubServer.user(uid).contains("\"inTask\":null"));

		row(list, R.id.downlist, "极速赛车").performClick(); // grabbed again, then taken down before the detail loads
		Intent i = started("detail", x -> x.getComponent().getClassName().endsWith("PlayTaskDetailActivity"));
		try {
			// Taken offline before the page is built, so its first load already finds the task
			// offline.
			StubServer.setTask(102, "online", "0");
			ActivityController<PlayTaskDetailActivity> c = Robolectric.buildActivity(PlayTaskDetailActivity.class, i).setup();
			Phone.waitFor("taken down", () -> dialog().contains("该任务已下线"));
			Phone.waitFor("row gone", () -> !Phone.texts(list.findViewById(R.id.downlist)).contains("极速赛车"));
			press(R.id.dialog_btn);
			Phone.destroyedEndsChecking(c);
		} finally {
			// Put back online even when an assertion fails.
			StubServer.setTask(102, "online", "1");
		}
	}

	@Test
	public void monitorCountsFrontTimeOnlyAndTheWatchdogKeepsIt() throws Exception {
		MainActivityNew main = Phone.start();
		StubServer.setTask(101, "playTime", "6");
		// Installed before the detail opens, so it starts on "已安装".
		Phone.install("com.example.trial.farm", "星际农场", false);
		PlayTaskDetailActivity d = detail(main, "101", "0");
		Phone.waitFor("installed", () -> "已安装".equals(text(d, R.id.downStatus)));
		d.findViewById(R.id.open).performClick();
		Phone.waitFor("2 s played", () -> MonitorAppMgr.getInstance().getTask("101").alreadyPlayTime >= 2);
		// Home key: the task app is no longer in front, the time stops
		Phone.app().sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
		Phone.pass(1500);
		int kept = MonitorAppMgr.getInstance().getTask("101").alreadyPlayTime;
		Phone.pass(1500);
		assertEquals(kept, MonitorAppMgr.getInstance().getTask("101").alreadyPlayTime);
		// opened again the count goes on; then the monitor's thread dies and the alarm brings it back
		d.findViewById(R.id.open).performClick();
		// With the monitor's thread stopped, no time is counted even though the app was opened
		// again.
		MonitorAppMgr.getInstance().stopMonitor();
		Phone.pass(1500);
		assertEquals(kept, MonitorAppMgr.getInstance().getTask("101").alreadyPlayTime);
		AlarmManager am = (AlarmManager) Phone.app().getSystemService(Context.ALARM_SERVICE);
		// Fires the next scheduled alarm's PendingIntent, as the system would.
		shadowOf(am).getNextScheduledAlarm().operation.send();
		Phone.pass(200);
		assertTrue(MonitorAppMgr.getInstance().getTask("101").alreadyPlayTime >= kept);
		Phone.waitFor("award", () -> dialog().contains("恭喜您完成试玩任务：星际农场"));
		// The count ends exactly at the task's playTime of 6.
		assertEquals(6, MonitorAppMgr.getInstance().getTask("101").alreadyPlayTime);
	}
}
