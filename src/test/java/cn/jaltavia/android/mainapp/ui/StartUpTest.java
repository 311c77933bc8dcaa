package cn.jaltavia.android.mainapp.ui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.Environment;
import android.os.Process;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowProcess;

import cn.jaltavia.android.mainapp.Phone;
import cn.jaltavia.android.mainapp.R;
import cn.jaltavia.android.mainapp.cache.CacheData;
import cn.jaltavia.android.mainapp.dotask.AppMonitorDao;
import cn.jaltavia.android.mainapp.dotask.AppMonitorModel;
import cn.jaltavia.android.mainapp.dotask.MonitorAppMgr;
import stubserver.StubServer;

/**
 * Start-up: on a device that looks like an emulator the refusal dialog, no login, and its button ends the app; on a
 * phone, the award of a task the monitor finished while the app was away.
 */
@RunWith(RobolectricTestRunner.class)
public class StartUpTest {

	/** Launches from the launcher entry and waits for the emulator dialog; nobody has logged in. */
	private static void refused() {
		CacheData.hasLogin = false; // a new process (statics outlive a test)
		CacheData.loginData = null;
		Robolectric.buildActivity(TestActivity.class).setup();
		Phone.follow(MainActivityNew.class);
		Phone.waitFor("emulator dialog", () -> ShadowDialog.getLatestDialog() != null);
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(dialog().contains("检测到您正在使用模拟器"));
		Phone.pass(1500);
		assertFalse(CacheData.hasLogin);
		assertNull(CacheData.loginData);
		assertFalse(ShadowProcess.wasKilled(Process.myPid()));
		d.findViewById(R.id.dialog_btn).performClick();
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	private static String dialog() {
		return Phone.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
	}

	@Test
	public void deviceWithoutPhonePackageIsRefused() {
		StubServer.start();
		Phone.install("com.tencent.mm", "微信", false);
		Phone.battery(4100, 280);
		Phone.wifi(true);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		refused();
	}

	@Test
	public void batteryWithoutVoltageAndColdIsRefused() {
		Phone.setUp();
		Phone.battery(0, 0);
		refused();
	}

	@Test
	public void awardOfTaskFinishedWhileAwayShowsAfterStart() throws Exception {
		// the monitor counts a trial app's front time while the app itself is away
		Phone.setUp();
		AppMonitorModel m = new AppMonitorModel();
		m.adAppId = "101";
		m.packageName = "com.example.trial.farm";
		m.appName = "星际农场";
		m.awardType = 1;
		m.award = "1.5";
		m.mustPlayTime = 1;
		MonitorAppMgr.getInstance().init(Phone.app());
		MonitorAppMgr.getInstance().addOneTask(m);
		CacheData.isHomeCheck = true;
		CacheData.curTopPackage = m.packageName;
		Phone.waitFor("played", () -> m.todayHasPlay == 1);
		CacheData.isHomeCheck = false;

		Phone.start();
		Phone.waitFor("award", () -> ShadowDialog.getLatestDialog() != null && dialog().contains("星际农场"));
		assertTrue(dialog().contains("试玩") && dialog().contains("1.5"));
		assertTrue(new AppMonitorDao(Phone.app()).getFinishTask().isEmpty());
	}
}
