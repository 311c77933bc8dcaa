package cn.jaltavia.android.mainapp.pictask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import cn.jaltavia.android.mainapp.Phone;
import cn.jaltavia.android.mainapp.R;
import cn.jaltavia.android.mainapp.cache.CacheData;
import cn.jaltavia.android.mainapp.ui.PicTaskInforActivity;
import cn.jaltavia.android.mainapp.ui.ReturnDialogActivity;
import cn.jaltavia.android.mainapp.ui.TaskListActivity;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShotDetectTest {

	@Test
	public void installOpenScreenshotAndSubmit() throws Exception {
		org.robolectric.shadows.ShadowLog.stream = System.out;
		File shots = new File(Environment.getExternalStorageDirectory(), "DCIM/Screenshots");
		shots.mkdirs();
		TaskListActivity tl = PicTaskTest.list();
		Phone.install("com.example.shot.camera", "趣味相机", false);
		ListView lv = tl.findViewById(R.id.picList);
		lv.getChildAt(0).findViewById(R.id.rl).performClick();
		ActivityController<PicTaskInforActivity> c = Robolectric.buildActivity(PicTaskInforActivity.class,
				shadowOf(Phone.app()).getNextStartedActivity()).setup();
		PicTaskInforActivity aty = c.get();
		View root = aty.getWindow().getDecorView();
		TextView status = aty.findViewById(R.id.downStatus);
		Phone.waitFor("installed", () -> "已安装".contentEquals(status.getText()));
		aty.findViewById(R.id.open).performClick();
		c.pause().stop();
		Phone.waitFor("app in front", () -> "com.example.shot.camera".equals(CacheData.curTopPackage));
		Phone.pass(1500);
		long now = System.currentTimeMillis() / 1000;
		PicTaskTest.shoot(shots, "Screenshot_20250101-101010.png", CacheData.screenWidth, CacheData.screenHeight, now, now);
		Phone.waitFor("back to the app", () -> {
			android.content.Intent i = shadowOf(Phone.app()).peekNextStartedActivity();
			return i != null && ReturnDialogActivity.class.getName().equals(i.getComponent().getClassName());
		});
		Phone.follow(ReturnDialogActivity.class);
		c.restart().resume();
		Phone.waitFor("overlay", () -> Phone.texts(root).contains("提交截图"));
		System.out.println(Phone.texts(root));
		aty.findViewById(R.id.submit).performClick();
		Phone.waitFor("closed", aty::isFinishing);
		System.out.println("USER " + stubserver.StubServer.user(cn.jaltavia.android.mainapp.cache.CacheData.loginData.userId));
		System.out.println("TOAST " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		System.out.println("ROW " + Phone.texts(lv.getChildAt(0)));
	}
}
