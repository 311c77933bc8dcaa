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
import stubserver.StubServer;

/** Start-up on a device that looks like an emulator: the refusal dialog, no login, and its button ends the app. */
@RunWith(RobolectricTestRunner.class)
public class EmulatorTest {

	/** Launches from the launcher entry and waits for the emulator dialog; nobody has logged in. */
	private static void refused() {
		Robolectric.buildActivity(TestActivity.class).setup();
		Phone.follow(MainActivityNew.class);
		Phone.waitFor("emulator dialog", () -> ShadowDialog.getLatestDialog() != null);
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(Phone.texts(d.getWindow().getDecorView()).contains("检测到您正在使用模拟器"));
		Phone.pass(1500);
		assertFalse(CacheData.hasLogin);
		assertNull(CacheData.loginData);
		assertFalse(ShadowProcess.wasKilled(Process.myPid()));
		d.findViewById(R.id.dialog_btn).performClick();
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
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
}
