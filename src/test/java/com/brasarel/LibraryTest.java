/*
 * Drives the library's toast helper, image loader, notify bus and picture viewer through their
 * singletons under Robolectric, each test starting from Phone.setUp. Toast checks read
 * Robolectric's shadows straight after each call. Image and viewer checks poll with Phone.waitFor
 * until a background result lands. The Img callback records what the loader reports: the bitmap,
 * the last progress value, failure codes and whether success arrived on the main looper. Notify
 * checks idle the main looper before reading the listeners' lists, because delivery only shows
 * after that.
 */
package com.brasarel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.brasarel.imageloader.ImageCallback;
import com.brasarel.imageloader.ImageManager;
import com.brasarel.imageloader.ImageOptions;
import com.brasarel.notify.NotifyListener;
import com.brasarel.notify.NotifyManager;
import com.brasarel.picViewer.PicModel;
import com.brasarel.picViewer.PicViewer;
import com.brasarel.utils.ToastUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import cn.jaltavia.android.mainapp.Phone;
import cn.jaltavia.android.mainapp.R;

/** The library's toasts, image loader, notify bus and picture viewer, on the stand-in server's pictures. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LibraryTest {

	/**
	 * Base address for pictures; pic() appends a name and ".png", and the image tests append full
	 * file names.
	 */
	static final String IMG = "http://res.taskapp.example/files/img/";

	@Before
	public void setUp() {
		Phone.setUp();
	}

	@Test
	public void toastsShowTextAndPicture() {
		// The text carries an HTML font tag, and the assertion expects only the plain characters
		// in fc_toast_default_text, with SHOWTIME_SHORT giving Toast.LENGTH_SHORT.
		ToastUtil.getInstance().showToast("余额<font color='#ff0000'>不足</font>", ToastUtil.SHOWTIME_SHORT);
		Toast t = ShadowToast.getLatestToast();
		assertEquals("余额不足", text(t, R.id.fc_toast_default_text));
		assertEquals(Toast.LENGTH_SHORT, t.getDuration());

		// The form with a drawable uses another layout: the message goes in fc_msg and the
		// drawable becomes the background of a visible fc_icon.
		ToastUtil.getInstance().showToast("任务截图成功", ToastUtil.SHOWTIME_LONG, R.drawable.ic_publish_icon_ok);
		t = ShadowToast.getLatestToast();
		assertEquals("任务截图成功", text(t, R.id.fc_msg));
		ImageView icon = t.getView().findViewById(R.id.fc_icon);
		assertEquals(View.VISIBLE, icon.getVisibility());
		assertTrue(icon.getBackground() instanceof BitmapDrawable);
		assertEquals(Toast.LENGTH_LONG, t.getDuration());

		// With a string resource and icon 0, the icon view is INVISIBLE rather than GONE; by now
		// three toasts have been shown in all.
		ToastUtil.getInstance().showToast(R.string.app_name, ToastUtil.SHOWTIME_SHORT, 0);
		t = ShadowToast.getLatestToast();
		assertEquals(Phone.app().getString(R.string.app_name), text(t, R.id.fc_msg));
		assertEquals(View.INVISIBLE, t.getView().findViewById(R.id.fc_icon).getVisibility());
		assertEquals(3, ShadowToast.shownToastCount());
	}

	@Test
	public void imageLoadsFromServerThenFromMemoryThenFile() {
		ImageManager im = ImageManager.getInstance();
		ImageOptions opt = new ImageOptions(IMG + "t2_cache.png", 1, 0, 0, 0);
		Img net = load(opt);
		// loadImage returns at once with the callback still empty, and the download finishes
		// later, so waitFor polls bmp.
		assertNull("not in a cache yet", net.bmp);
		Phone.waitFor("download", () -> net.bmp != null);
		assertTrue(net.onMain);
		assertEquals(100, net.progress);
		assertEquals(96, net.bmp.getWidth());

		// A second load with the same options calls back synchronously with the very same Bitmap
		// instance, which shows it came from the memory cache.
		assertSame(net.bmp, load(opt).bmp); // from memory, at once
		im.recycleMemoryCache(opt.url);
		// With the memory entry dropped, the next load decodes the saved file synchronously,
		// giving a new object with equal pixels.
		Bitmap file = load(opt).bmp; // from the file, at once
		assertNotSame(net.bmp, file);
		assertTrue(file.sameAs(net.bmp));
		assertTrue(im.picExist(opt.url));

		// file only: no memory entry, the file is there for a later launch
		ImageOptions pre = new ImageOptions(IMG + "welcome_t2.png", 0, 0, 0, 1);
		Img p = load(pre);
		Phone.waitFor("preload", () -> p.bmp != null);
		// These options keep no memory entry, yet the file is written and decodes to the
		// 640-pixel-high picture.
		assertNull(im.getBitmapFromMemoryCache(pre.url));
		assertTrue(im.picExist(pre.url));
		assertEquals(640, im.getBitmapFromNative(pre.url).getHeight());

		// a picture the server does not have fails, and is not cached
		Img missing = load(new ImageOptions("http://res.taskapp.example/files/none.png", 0, 0, 0, 0));
		// waitFor polls the failed list for code 3, the code this missing picture reports.
		Phone.waitFor("failure", () -> missing.failed.contains(3));
		assertNull(missing.bmp);
		// A failed download leaves no file behind, so picExist stays false.
		assertTrue(!im.picExist("http://res.taskapp.example/files/none.png"));
	}

	@Test
	public void imageSavedToGivenFile() {
		File f = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "t2_qrcode.png");
		// The DCIM folder may not exist in the test environment; it must be there before the
		// loader writes the file.
		f.getParentFile().mkdirs();
		Img got = new Img();
		ImageManager.getInstance().loadImage(IMG + "qrcode_t2.png", f.getPath(), got);
		Phone.waitFor("saved", () -> got.bmp != null);
		assertEquals(200, got.bmp.getWidth());
		assertTrue(f.length() > 0);
		Img again = new Img();
		ImageManager.getInstance().loadImage(IMG + "qrcode_t2.png", f.getPath(), again);
		// There is no wait here: the second load finds the file written by the first and calls
		// back at once.
		assertTrue(again.bmp.sameAs(got.bmp)); // the file, at once
	}

	@Test
	public void notifyReachesRegisteredObserversUntilUnregistered() {
		List<String> a = new ArrayList<>(), b = new ArrayList<>();
		// la records all four arguments and lb only what and obj, so each list shows exactly what
		// each listener received.
		NotifyListener la = (what, arg1, arg2, obj) -> a.add(what + ":" + arg1 + ":" + arg2 + ":" + obj);
		NotifyListener lb = (what, arg1, arg2, obj) -> b.add(what + ":" + obj);
		NotifyManager nm = NotifyManager.getInstance();
		nm.registerObserver(la);
		nm.registerObserver(lb);
		// la is registered twice, yet a ends up holding one entry: a duplicate registration does
		// not double delivery.
		nm.registerObserver(la);
		nm.notifyObservers(6, 1, 2, "任务");
		// Nothing has arrived before the main looper runs, so notifyObservers only queues
		// delivery.
		assertTrue(a.isEmpty());
		ShadowLooper.idleMainLooper();
		assertEquals(Arrays.asList("6:1:2:任务"), a);
		assertEquals(Arrays.asList("6:任务"), b);

		nm.unRegisterObserver(la);
		nm.notifyObservers(3, 0, 0, null);
		ShadowLooper.idleMainLooper();
		assertEquals(1, a.size());
		assertEquals(Arrays.asList("6:任务", "3:null"), b);

		// a listener that leaves while the message is handed round: the others still hear it
		NotifyListener once = new NotifyListener() {
			@Override
			public void notifyMsg(int what, int arg1, int arg2, Object obj) {
				nm.unRegisterObserver(this);
			}
		};
		nm.unRegisterObserver(lb);
		nm.registerObserver(once);
		nm.registerObserver(lb);
		nm.notifyObservers(4, 0, 0, null);
		ShadowLooper.idleMainLooper();
		assertEquals(Arrays.asList("6:任务", "3:null", "4:null"), b);
	}

	@Test
	public void picViewerOpensOnPicturesWithCounter() {
		Activity aty = Robolectric.buildActivity(Activity.class).setup().get();
		List<PicModel> pics = Arrays.asList(pic("example_t2a", 360, 640), pic("poster_t2", 360, 640), pic("t2_c", 96, 96));
		// Start index 1 and a 1080x1920 box; the viewer attaches itself to the activity's content
		// view.
		PicViewer v = new PicViewer(aty, pics, 1, 1080, 1920);
		ViewGroup content = aty.findViewById(android.R.id.content);
		assertSame(content, v.getParent());
		TextView tip = v.findViewById(R.id.tip);
		// The counter is 1-based: index 1 of three pictures reads "2/3".
		assertEquals("2/3", tip.getText().toString());
		ViewPager pager = v.findViewById(R.id.viewPager);
		assertEquals(1, pager.getCurrentItem());
		// The 360x640 picture has the same 9:16 ratio as 1080x1920, so its page should fill the
		// whole box.
		Phone.waitFor("picture 2", () -> shown(pager, 1080, 1920));

		pager.setCurrentItem(2);
		assertEquals("3/3", tip.getText().toString());
		// The 96x96 square is expected at 1080x1080: full width, with the height scaled by the
		// same factor.
		Phone.waitFor("picture 3", () -> shown(pager, 1080, 1080));

		v.findViewById(R.id.root).performClick();
		// Closing is polled rather than checked at once; it ends with the viewer detached and
		// GONE.
		Phone.waitFor("closed", () -> v.getParent() == null);
		assertEquals(View.GONE, v.getVisibility());

		PicViewer one = new PicViewer(aty, Arrays.asList(pic("avatar_t2", 120, 120)), 0, 1080, 1920);
		// With a single picture, the counter is hidden.
		assertEquals(View.GONE, one.findViewById(R.id.tip).getVisibility());
	}

	static String text(Toast t, int id) {
		return ((TextView) t.getView().findViewById(id)).getText().toString();
	}

	/** Whether a page shows a loaded picture in a box of this size. */
	static boolean shown(ViewPager pager, int w, int h) {
		for (int i = 0; i < pager.getChildCount(); i++) {
			// Only the pages the pager currently holds as children are searched.
			ImageView iv = pager.getChildAt(i).findViewById(R.id.pic);
			// The bitmap width also tells which picture was decoded: 96 for the square box and 360
			// for the 9:16 one.
			if (iv.getLayoutParams().width == w && iv.getLayoutParams().height == h && iv.getDrawable() instanceof BitmapDrawable
					&& ((BitmapDrawable) iv.getDrawable()).getBitmap().getWidth() == (w == h ? 96 : 360)) {
				return true;
			}
		}
		return false;
	}

	static PicModel pic(String name, int w, int h) {
		PicModel p = new PicModel();
		p.Url = IMG + name + ".png";
		p.Width = w;
		p.Height = h;
		return p;
	}

	static Img load(ImageOptions opt) {
		Img cb = new Img();
		ImageManager.getInstance().loadImage(opt, cb);
		return cb;
	}

	static class Img implements ImageCallback {
		/**
		 * volatile because waitFor's conditions poll it while the load is still running.
		 */
		volatile Bitmap bmp;
		int progress;
		boolean onMain;
		List<Integer> failed = new ArrayList<>();

		@Override
		public void OnSuccess(ImageOptions opt, Bitmap bmp) {
			// Recorded so the test can assert that success is delivered on the main thread.
			onMain = Looper.myLooper() == Looper.getMainLooper();
			this.bmp = bmp;
		}

		@Override
		public void OnFailed(ImageOptions opt, int code) {
			failed.add(code);
		}

		@Override
		public void OnProgress(ImageOptions opt, int progress) {
			this.progress = progress;
		}
	}
}
