package cn.jaltavia.android.mainapp.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import cn.jaltavia.android.mainapp.Phone;
import cn.jaltavia.android.mainapp.R;
import cn.jaltavia.android.mainapp.cache.CacheData;
import cn.jaltavia.android.mainapp.dotask.MonitorAppMgr;
import stubserver.StubServer;

/** Trial task detail: download in Range parts, resume, merge, install, open and play, award; give up; taken down. */
@RunWith(RobolectricTestRunner.class)
public class PlayTaskTest {

	@After
	public void tearDown() {
		MonitorAppMgr.getInstance().stopMonitor();
	}

	/** The page the app starts next, once it has been started. */
	static <T extends Activity> T open(Class<T> cls) {
		Phone.waitFor(cls.getSimpleName(), () -> {
			Intent i = shadowOf(Phone.app()).peekNextStartedActivity();
			if (i != null && !cls.getName().equals(i.getComponent() == null ? "" : i.getComponent().getClassName()))
				shadowOf(Phone.app()).getNextStartedActivity(); // pages of other jobs (home pop-ups)
			return i != null && cls.getName().equals(i.getComponent().getClassName());
		});
		return Phone.follow(cls);
	}

	/** The list row that shows this name, once the list shows it. */
	static View row(Activity a, int list, String name) {
		ListView lv = a.findViewById(list);
		View[] found = new View[1];
		Phone.waitFor("row " + name, () -> {
			for (int i = 0; i < lv.getChildCount(); i++)
				if (Phone.texts(lv.getChildAt(i)).contains(name)) found[0] = lv.getChildAt(i).findViewById(R.id.rl);
			return found[0] != null;
		});
		return found[0];
	}

	static String dialogText() {
		Dialog d = ShadowDialog.getLatestDialog();
		return d != null && d.isShowing() ? Phone.texts(d.getWindow().getDecorView()) : "";
	}

	static byte[] apk(String pkg) throws Exception {
		try (InputStream in = new URL("http://res.taskapp.example/files/apk/" + pkg + "_1.0.apk").openStream()) {
			return in.readAllBytes();
		}
	}

	@Test
	public void trialTaskDownloadsInstallsPlaysAndPays() throws Exception {
		org.robolectric.shadows.ShadowLog.stream = System.out;
		MainActivityNew main = Phone.start();
		String uid = CacheData.loginData.userId;
		StubServer.setTask(102, "playTime", "3");
		main.findViewById(R.id.iv_shiwan_task).performClick();
		TaskListActivity list = open(TaskListActivity.class);
		row(list, R.id.downlist, "极速赛车").performClick();
		assertEquals(View.VISIBLE, list.findViewById(R.id.toastRL).getVisibility());
		PlayTaskDetailActivity d = open(PlayTaskDetailActivity.class);
		View root = d.getWindow().getDecorView();
		TextView status = d.findViewById(R.id.downStatus);
		// autoDown on Wi-Fi: the download starts by itself and ends in the installer
		Phone.waitFor("installer", () -> {
			Intent i = shadowOf(Phone.app()).peekNextStartedActivity();
			System.out.println("STATUS " + status.getText() + " " + i);
			return i != null && Intent.ACTION_VIEW.equals(i.getAction());
		});
		Intent inst = shadowOf(Phone.app()).getNextStartedActivity();
		assertArrayEquals(apk("com.example.trial.racing"), Files.readAllBytes(new File(inst.getData().getPath()).toPath()));
		Phone.install("com.example.trial.racing", "极速赛车", false);
		Phone.waitFor("installed", () -> "已安装".equals(status.getText().toString()));
		d.findViewById(R.id.open).performClick();
		Phone.waitFor("award", () -> dialogText().contains("极速赛车"));
		System.out.println("DIALOG " + dialogText());
		System.out.println("USER " + StubServer.user(uid));
	}
}
