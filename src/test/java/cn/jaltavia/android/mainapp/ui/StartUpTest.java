package cn.jaltavia.android.mainapp.ui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.Environment;
import android.os.Process;

import java.lang.reflect.Field;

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
import cn.jaltavia.android.mainapp.utils.ZKPreferUtils;
import com.brasarel.notify.NotifyManager;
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
		// the monitor counts trial apps' front time while the app itself is away, in a process the alarm started
		// afresh: the monitor's thread is the first to reach the notify bus
		Phone.setUp();
		Field bus = NotifyManager.class.getDeclaredField("instance");
		bus.setAccessible(true);
		bus.set(null, null);
		String[][] apps = { { "101", "com.example.trial.farm", "星际农场" }, { "102", "com.example.trial.racing", "极速赛车" } };
		MonitorAppMgr.getInstance().init(Phone.app());
		CacheData.isHomeCheck = true;
		for (String[] app : apps) {
			AppMonitorModel m = new AppMonitorModel();
			m.adAppId = app[0];
			m.packageName = app[1];
			m.appName = app[2];
			m.awardType = 1;
			m.award = "1.5";
			m.mustPlayTime = 1;
			MonitorAppMgr.getInstance().addOneTask(m);
			CacheData.curTopPackage = m.packageName;
			Phone.waitFor("played " + m.appName, () -> m.todayHasPlay == 1); // the second one only if the first did no harm
		}
		CacheData.isHomeCheck = false;

		Phone.start();
		Phone.waitFor("award", () -> ShadowDialog.getLatestDialog() != null && dialog().contains("极速赛车"));
		assertTrue(dialog().contains("试玩") && dialog().contains("1.5"));
		assertTrue(new AppMonitorDao(Phone.app()).getFinishTask().isEmpty());
	}

	@Test
	public void savedWelcomeWithoutPicturesStillStarts() throws Exception {
		ZKPreferUtils.getInstance().setStrByKey("WelcomeCofig",
				"{\"welcomeCfgList\":[{\"id\":7,\"begintime\":0,\"endtime\":4102444800,\"stay\":2}]}");
		Phone.start();
	}
}
