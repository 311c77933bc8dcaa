package cn.jaltavia.android.mainapp.ui;

import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import cn.jaltavia.android.mainapp.Phone;
import cn.jaltavia.android.mainapp.cache.CacheData;

/**
 * The start: the launcher entry opens the home screen after login against the stand-in server. It also serves the
 * README's start command: it prints what the screen shows and writes target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

	@Test
	public void launcherReachesLoggedInHome() throws Exception {
		MainActivityNew main = Phone.start();
		View home = main.getWindow().getDecorView();
		Phone.waitFor("home data", () -> Phone.texts(home).contains("账户余额") && !Phone.texts(home).contains("暂无数据"));
		String texts = Phone.texts(home);
		System.out.println("---- screen ----\n" + texts + "----------------");
		assertTrue(CacheData.loginData.userId != null);

		Bitmap shot = Bitmap.createBitmap(home.getWidth(), home.getHeight(), Bitmap.Config.ARGB_8888);
		home.draw(new Canvas(shot));
		File png = new File("target/start.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screen written to " + png.getAbsolutePath());
	}
}
