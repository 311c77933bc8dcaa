package cn.jaltavia.android.mainapp.pictask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import cn.jaltavia.android.mainapp.Phone;
import cn.jaltavia.android.mainapp.R;
import cn.jaltavia.android.mainapp.cache.CacheData;
import cn.jaltavia.android.mainapp.ui.PicTaskInforActivity;
import cn.jaltavia.android.mainapp.ui.ReturnDialogActivity;
import cn.jaltavia.android.mainapp.utils.ZKPreferUtils;

/** Type 1: install and open the task's app, the screenshot caught in the screenshot folder while it is in front. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShotDetectTest {
	static final String PKG = "com.example.shot.camera";

	@Before
	public void newPhone() throws Exception {
		// the app's process-wide holders (the watcher, the settings) start afresh, as on a new phone
		for (Field f : new Field[] { MyFileUtils.class.getDeclaredField("obj"), ZKPreferUtils.class.getDeclaredField("instance") }) {
			f.setAccessible(true);
			f.set(null, null);
		}
	}

	/** The type-1 task's page; the controller plays the system as apps come and go. */
	static ActivityController<PicTaskInforActivity> open(ListView lv) {
		PicTaskTest.row(lv, "趣味相机").findViewById(R.id.rl).performClick();
		ActivityController<PicTaskInforActivity> c = Robolectric.buildActivity(PicTaskInforActivity.class,
				shadowOf(Phone.app()).getNextStartedActivity()).setup();
		Phone.waitFor("detail", () -> c.get().findViewById(R.id.rootContainer).getVisibility() == View.VISIBLE);
		Phone.shownWhole(c.get(), R.id.name);
		return c;
	}

	/** The user opens the task's app, which covers this one. */
	static void openApp(ActivityController<PicTaskInforActivity> c) {
		c.get().findViewById(R.id.open).performClick();
		c.pause().stop();
		Phone.waitFor("app in front", () -> PKG.equals(CacheData.curTopPackage));
		Phone.pass(1500);
	}

	static boolean called() {
		Intent i = shadowOf(Phone.app()).peekNextStartedActivity();
		return i != null && ReturnDialogActivity.class.getName().equals(i.getComponent().getClassName());
	}

	/** The app calls itself back to the front; what the overlay then shows. */
	static String comeBack(ActivityController<PicTaskInforActivity> c) {
		Phone.waitFor("called back", ShotDetectTest::called);
		Phone.follow(ReturnDialogActivity.class);
		c.restart().resume();
		return PicTaskTest.shot(c.get());
	}

	@Test
	public void typeOneInstallsOpensAndCatchesTheScreenshot() throws Exception {
		File shots = PicTaskTest.dir("DCIM/Screenshots");
		shots.mkdirs();
		ListView lv = PicTaskTest.list();
		ActivityController<PicTaskInforActivity> c = open(lv);
		PicTaskInforActivity a = c.get();
		assertTrue(Phone.texts(a.getWindow().getDecorView()).contains("趣味相机：注册后截图个人中心\n奖励 +\n0.60\n元"));
		TextView status = a.findViewById(R.id.downStatus);
		a.findViewById(R.id.open).performClick();
		assertEquals("请先下载并安装应用", Phone.toast());
		Phone.waitFor("download", () -> "下载".contentEquals(status.getText()));
		status.performClick();
		Phone.waitFor("installer", () -> {
			Intent i = shadowOf(Phone.app()).peekNextStartedActivity();
			return i != null && Intent.ACTION_VIEW.equals(i.getAction());
		});
		shadowOf(Phone.app()).getNextStartedActivity();
		Phone.install(PKG, "趣味相机", false);
		Phone.waitFor("installed", () -> "已安装".contentEquals(status.getText()));
		Phone.waitFor("back after install", ShotDetectTest::called);
		Phone.follow(ReturnDialogActivity.class);

		openApp(c);
		long now = PicTaskTest.now();
		PicTaskTest.shoot(shots, "Screenshot_20250101-101010.png", CacheData.screenWidth, CacheData.screenHeight, now, now);
		assertEquals(CacheData.screenWidth / 2 + "x" + CacheData.screenHeight / 2, comeBack(c));
		assertTrue(Phone.texts(a.getWindow().getDecorView()).contains("请提交完整清晰的截图"));
		String log = new String(Files.readAllBytes(PicTaskTest.dir("hongbxslog/log_" + PKG + ".cfg").toPath()), "UTF-8");
		assertTrue(log, log.contains("start screenshot") && log.contains("screenshot result"));
	}

	@Test
	public void onlyANewScreenSizedPictureInTheFolderCounts() throws Exception {
		ListView lv = PicTaskTest.list();
		Phone.install(PKG, "趣味相机", false);
		ActivityController<PicTaskInforActivity> c = open(lv);
		// no screenshot folder on the phone yet
		Phone.waitFor("no folder", () -> PicTaskTest.dialog().contains("未找到截图目录"));
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn).performClick();
		c.get().onKeyDown(KeyEvent.KEYCODE_BACK, PicTaskTest.BACK);
		assertTrue(c.get().isFinishing());

		// later, with a first screenshot on the phone, the task finds the folder
		int w = CacheData.screenWidth, h = CacheData.screenHeight;
		long now = PicTaskTest.now();
		File shots = PicTaskTest.dir("Pictures/Screenshots");
		File old = PicTaskTest.shoot(shots, "Screenshot_old.png", w, h, now - 600, now - 600);
		c = open(lv);
		openApp(c);
		PicTaskTest.shoot(PicTaskTest.dir("DCIM/Camera"), "IMG_1.png", w, h, now, now); // not a screenshot folder
		Files.write(new File(shots, "notes.txt").toPath(), "x".getBytes()); // not a picture
		Phone.pass(1500);
		PicTaskTest.shoot(shots, "crop.png", w / 2, h / 2, now, now); // not the screen's size
		Phone.pass(1500);
		PicTaskTest.shoot(shots, "Screenshot_edited.png", w, h, now - 60, now); // changed well after it was added
		Phone.pass(2500);
		assertFalse(called());

		// the user deletes the old shot, then a landscape shot is caught while still being written
		old.delete();
		new File(shots, "Screenshot_land.png").createNewFile();
		Phone.waitFor("caught", ShotDetectTest::called);
		PicTaskTest.shoot(shots, "Screenshot_land.png", h, w, now, now);
		assertEquals(w / 2 + "x" + h / 2, comeBack(c)); // turned upright
		Phone.destroyedEndsChecking(c);
	}
}
