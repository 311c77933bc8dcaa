/*
 * Robolectric tests that drive the screenshot tasks end to end, from the home screen's screenshot
 * button to the upload. list() registers Media under the "media" authority before the app starts,
 * so every picture that shoot() writes lands in an in-memory images table that the app's gallery
 * filter queries with real SQL. row/subRow find an app's row in the task list, open() follows a
 * click to the detail page, filter()/back() play the system's start-for-result round trip, and
 * overlay()/shot() read back the picked picture's size. Tests take tasks 301 to 303 offline on the
 * StubServer to provoke refusals, and online() in @After puts all three back so no test inherits
 * that state.
 */
package cn.jaltavia.android.mainapp.pictask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static cn.jaltavia.android.mainapp.Phone.toast;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import cn.jaltavia.android.mainapp.Phone;
import cn.jaltavia.android.mainapp.R;
import cn.jaltavia.android.mainapp.cache.CacheData;
import cn.jaltavia.android.mainapp.ui.PicTaskFilterActivity;
import cn.jaltavia.android.mainapp.ui.PicTaskGalleryAty;
import cn.jaltavia.android.mainapp.ui.PicTaskInforActivity;
import cn.jaltavia.android.mainapp.ui.PicTaskWebShotAty;
import cn.jaltavia.android.mainapp.ui.TaskListActivity;
import cn.jaltavia.android.mainapp.view.ViewPicExample;
import cn.jaltavia.android.mainapp.view.ViewShotSuccess;
import stubserver.StubServer;

/** Screenshot tasks: the list, the gallery pick and its filter, the in-app page shot, the example, the upload. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PicTaskTest {

	/**
	 * Links the web-shot page follows are built by prefixing this to a page name, and web.getUrl()
	 * is compared against the same prefix.
	 */
	static final String WEB = "http://res.taskapp.example/web/";
	/**
	 * A key-down event handed straight to onKeyDown, bypassing dispatch, by back() and the example
	 * test.
	 */
	static final KeyEvent BACK = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);

	/** The phone's media store, where its gallery records pictures. */
	public static class Media extends ContentProvider {
		/**
		 * Opened in onCreate with create(null), an in-memory database, so the table lives only as
		 * long as this provider instance.
		 */
		SQLiteDatabase db;

		/**
		 * The columns use the MediaStore names that shoot() fills, so the app's projection and
		 * selection run unchanged; title is never written here.
		 */
		@Override
		public boolean onCreate() {
			db = SQLiteDatabase.create(null);
			db.execSQL("create table images (_id integer primary key, _data text, title text, _display_name text, date_added integer, date_modified integer)");
			return true;
		}

		/**
		 * The uri is ignored, so any images uri reads this one table, and the app's selection and
		 * sort order are applied as SQL.
		 */
		@Override
		public Cursor query(Uri uri, String[] cols, String sel, String[] args, String order) {
			return db.query("images", cols, sel, args, null, null, order);
		}

		/**
		 * The new row id from SQLite is appended to the caller's uri, mirroring what the real
		 * media store returns.
		 */
		@Override
		public Uri insert(Uri uri, ContentValues v) {
			return ContentUris.withAppendedId(uri, db.insert("images", null, v));
		}

		/**
		 * Type lookup, delete and update do nothing; the tests only add pictures, and old.delete()
		 * in the detect test removes just the file.
		 */
		@Override public String getType(Uri uri) { return null; }
		@Override public int delete(Uri uri, String s, String[] a) { return 0; }
		@Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
	}

	/** The phone's screenshot app: the picture written into the folder, then recorded in the media store. */
	static File shoot(File dir, String name, int w, int h, long addedSec, long modifiedSec) throws Exception {
		// Creates the folder first, so a screenshot folder exists only once some test writes into
		// it.
		dir.mkdirs();
		File f = new File(dir, name);
		// The bitmap's size is what the filter compares with the screen; a landscape shot is made
		// by passing the height as w.
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		b.eraseColor(Color.rgb(30, 120, 200));
		try (FileOutputStream out = new FileOutputStream(f)) {
			// Only a .jpg name gives JPEG and every other name gives PNG, so pic.webp holds PNG
			// bytes and differs from a kept shot only in its name.
			b.compress(name.endsWith(".jpg") ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.PNG, 90, out);
		}
		// Times are stored in seconds from now(); e.g. now - 4000 lies more than an hour (3600 s)
		// back, and added now - 60 with modified now means a 60 s gap.
		ContentValues v = new ContentValues();
		v.put(MediaStore.Images.Media.DATA, f.getPath());
		v.put(MediaStore.Images.Media.DISPLAY_NAME, name);
		v.put(MediaStore.Images.Media.DATE_ADDED, addedSec);
		v.put(MediaStore.Images.Media.DATE_MODIFIED, modifiedSec);
		// This goes through the resolver to Media, which is registered under the same "media"
		// authority as EXTERNAL_CONTENT_URI.
		Phone.app().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v);
		return f;
	}

	/**
	 * Paths are resolved under the emulated external storage, where the tests place the screenshot
	 * and camera folders.
	 */
	static File dir(String path) {
		return new File(Environment.getExternalStorageDirectory(), path);
	}

	/**
	 * Seconds, the unit of date_added and date_modified.
	 */
	static long now() {
		return System.currentTimeMillis() / 1000;
	}

	/** The screenshot tab of the task centre, opened from home, with both pages of apps. */
	static ListView list() throws Exception {
		// Must come before Phone.start(), so that the app's media queries reach this provider from
		// the first one.
		Robolectric.buildContentProvider(Media.class).create("media");
		View home = Phone.start().getWindow().getDecorView();
		Phone.pastNoviceGift(); // the home loads the start sends are done: no late page stands before the next one
		// The home's screenshot button; HomeTest shows that it opens TaskListActivity with
		// disIndex "2".
		home.findViewById(R.id.iv_jietu_task).performClick();
		ListView lv = Phone.follow(TaskListActivity.class).findViewById(R.id.picList);
		Phone.waitFor("rows", () -> lv.getAdapter().getCount() == 4); // 3 apps and the loading footer
		return lv;
	}

	/**
	 * Searches only the children currently laid out, retrying until one contains the name; the
	 * one-element array lets the lambda hand back its find, and if several rows match, the last
	 * one wins.
	 */
	static View row(ListView lv, String name) {
		View[] found = new View[1];
		Phone.waitFor("row " + name, () -> {
			for (int i = 0; i < lv.getChildCount(); i++)
				if (Phone.texts(lv.getChildAt(i)).contains(name)) found[0] = lv.getChildAt(i);
			return found[0] != null;
		});
		return found[0];
	}

	/**
	 * The row's own rl opens the app's first task (the type-1 page for the camera app), while the
	 * first entry in the row's LL container holds a further task of that app, which opens the
	 * gallery page.
	 */
	static View subRow(ListView lv, String name) {
		return ((ViewGroup) row(lv, name).findViewById(R.id.LL)).getChildAt(0).findViewById(R.id.rl);
	}

	/**
	 * Gives "" when no dialog exists or the latest one is hidden, so waits built on contains()
	 * simply keep polling.
	 */
	static String dialog() {
		Dialog d = ShadowDialog.getLatestDialog();
		return d != null && d.isShowing() ? Phone.texts(d.getWindow().getDecorView()) : "";
	}

	/**
	 * Clicks, takes the started activity, then waits until the detail text contains the required
	 * word and the given view is fully shown.
	 */
	static <T extends Activity> T open(View click, Class<T> cls) {
		click.performClick();
		T a = Phone.follow(cls);
		// The WebView loads nothing under Robolectric, so the successful-load callbacks are fired
		// by hand to let the page go on as if the load had finished.
		if (a instanceof PicTaskWebShotAty) shadowOf((WebView) a.findViewById(R.id.webView)).performSuccessfulPageLoadClientCallbacks();
		Phone.waitFor("detail", () -> Phone.texts(a.getWindow().getDecorView()).contains("截图"));
		Phone.shownWhole(a, a instanceof PicTaskWebShotAty ? R.id.shotPic : R.id.name);
		return a;
	}

	/** The view of this class on the page, or null. */
	static <V extends View> V find(View v, Class<V> cls) {
		// Depth-first and preorder, starting with v itself; the first match wins, and a non-group
		// view ends the loop at once.
		if (cls.isInstance(v)) return cls.cast(v);
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			V f = find(((ViewGroup) v).getChildAt(i), cls);
			if (f != null) return f;
		}
		return null;
	}

	/** The submit overlay, once it shows. */
	static ViewShotSuccess overlay(Activity a) {
		// Waits until the overlay is both present and VISIBLE before looking it up, so find()
		// cannot return null here.
		Phone.waitFor("overlay", () -> shown(a, ViewShotSuccess.class));
		return find(a.getWindow().getDecorView(), ViewShotSuccess.class);
	}

	static boolean shown(Activity a, Class<? extends View> cls) {
		// An absent view, or one that is INVISIBLE or GONE, counts as not shown.
		View v = find(a.getWindow().getDecorView(), cls);
		return v != null && v.getVisibility() == View.VISIBLE;
	}

	/** The size of the picture the overlay shows. */
	static String shot(Activity a) {
		// Expects a BitmapDrawable on shotPic; the result reads like "1080x1920" for width by
		// height.
		Bitmap b = ((BitmapDrawable) overlay(a).<ImageView>findViewById(R.id.shotPic).getDrawable()).getBitmap();
		return b.getWidth() + "x" + b.getHeight();
	}

	/** Picks from the filter page the gallery opens; the result goes back as the system hands it. */
	static PicTaskFilterActivity filter(PicTaskGalleryAty g) {
		// The gallery starts the filter for a result; that start is also recorded on the
		// application, where it is drained so later peeks at started activities do not see it.
		g.findViewById(R.id.choosePic).performClick();
		ShadowActivity.IntentForResult req = shadowOf(g).getNextStartedActivityForResult();
		shadowOf(Phone.app()).getNextStartedActivity();
		// Built from the request's own intent, so the filter sees whatever extras the gallery
		// passed it.
		PicTaskFilterActivity f = Robolectric.buildActivity(PicTaskFilterActivity.class, req.intent).setup().get();
		Phone.shownWhole(f, R.id.grid);
		return f;
	}

	static void back(PicTaskGalleryAty g, PicTaskFilterActivity f, int cell) {
		GridView grid = f.findViewById(R.id.grid);
		// A negative cell means cancelling with back; otherwise the grid item at that position is
		// clicked, with the position also used as the id.
		if (cell < 0) f.onKeyDown(KeyEvent.KEYCODE_BACK, BACK);
		else grid.performItemClick(null, cell, cell);
		assertTrue(f.isFinishing());
		// The filter must already have finished; its result code and intent are then delivered to
		// the gallery, and the intent naming the filter class lets Robolectric match the pending
		// request.
		shadowOf(g).receiveResult(new Intent(g, PicTaskFilterActivity.class), shadowOf(f).getResultCode(), shadowOf(f).getResultIntent());
	}

	/** The web view has loaded the page it was last asked for (or follows a link of it). */
	static void load(WebView web, String link) {
		ShadowWebView sw = shadowOf(web);
		// Waits until the page has asked the web view for some url.
		Phone.waitFor("page", () -> sw.getLastLoadedUrl() != null);
		// The client must claim the link, and the shadow's last loaded url becomes the link only
		// if that handling loads it again in place.
		if (link != null) assertTrue(sw.getWebViewClient().shouldOverrideUrlLoading(web, WEB + link));
		// Records the loaded url in the shadow's history, so stepping back a page has an entry to
		// return to.
		sw.pushEntryToHistory(sw.getLastLoadedUrl());
		Phone.pass(200);
	}

	@After
	public void online() {
		// Task ids 301, 302 and 303 belong to the camera's type-1 task, the shop and the reader,
		// the three that tests take offline.
		for (int id = 301; id <= 303; id++)
			StubServer.setTask(id, "online", "1");
	}

	@Test
	public void listShowsAppsWithTheirMarksOverTwoPages() throws Exception {
		ListView lv = list();
		String camera = Phone.texts(row(lv, "趣味相机")), shop = Phone.texts(row(lv, "优选商城"));
		// The camera app shows two tasks in one row, the 0.60 type-1 one and the 0.40 gallery one,
		// with neither the high-price mark nor the repeatable mark.
		assertTrue(camera, camera.contains("0.60\n元\n趣味相机\n一次性\n注册后截图个人中心\n") && camera.contains("0.40\n元\n趣味相机\n截图相册中的会员页"));
		assertFalse(camera.contains("高价") || camera.contains("可重复"));
		assertTrue(shop, shop.contains("高价\n可重复\n截图商城活动页"));
		assertTrue(Phone.texts(row(lv, "阅读赚")).contains("截图书架页")); // the second page, loaded at the list's end

		// a task taken down since the list loaded: its page says so, and the list drops the app
		StubServer.setTask(303, "online", "0");
		row(lv, "阅读赚").findViewById(R.id.rl).performClick();
		PicTaskGalleryAty g = Phone.follow(PicTaskGalleryAty.class);
		Phone.waitFor("taken down", () -> dialog().contains("该任务已下线"));
		// Closing the dialog finishes the gallery, and the list it returns to no longer holds the
		// app.
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn).performClick();
		assertTrue(g.isFinishing());
		assertFalse(Phone.texts(lv).contains("阅读赚"));
	}

	@Test
	public void galleryPicksARecentScreenshotIntoTheOverlay() throws Exception {
		ListView lv = list();
		PicTaskGalleryAty g = open(row(lv, "阅读赚").findViewById(R.id.rl), PicTaskGalleryAty.class);
		assertTrue(Phone.texts(g.getWindow().getDecorView()).contains("阅读赚：截图书架页\n"));

		// no screenshot in the last hour: the tip, ticked not to show again, and the empty note
		PicTaskFilterActivity f = filter(g);
		// The first filter visit shows a tip; ticking its box before closing it keeps it from
		// showing again.
		Phone.waitFor("tip", () -> dialog().contains("知道了"));
		Dialog tip = ShadowDialog.getLatestDialog();
		tip.findViewById(R.id.checkbox).performClick();
		tip.findViewById(R.id.dialog_btn).performClick();
		Phone.waitFor("empty note", () -> f.findViewById(R.id.noPic).getVisibility() == View.VISIBLE);
		// Cancelled with back, so the gallery shows no overlay.
		back(g, f, -1);
		assertFalse(shown(g, ViewShotSuccess.class));

		// Screen-sized, with added and modified the same second, so it passes every filter check.
		shoot(dir("Pictures/Screenshots"), "Screenshot_1.png", CacheData.screenWidth, CacheData.screenHeight, now(), now());
		PicTaskFilterActivity f2 = filter(g);
		GridView grid = f2.findViewById(R.id.grid);
		Phone.waitFor("grid", () -> grid.getAdapter().getCount() == 1);
		// The latest dialog is still the first tip, which shows that the ticked box stopped a new
		// one from opening.
		assertEquals(tip, ShadowDialog.getLatestDialog());
		back(g, f2, 0);
		assertEquals(CacheData.screenWidth + "x" + CacheData.screenHeight, shot(g));
	}

	@Test
	public void filterKeepsOnlyNewScreenSizedShotsAndTurnsLandscapeOnes() throws Exception {
		ListView lv = list();
		PicTaskGalleryAty g = open(subRow(lv, "趣味相机"), PicTaskGalleryAty.class);
		int w = CacheData.screenWidth, h = CacheData.screenHeight;
		long now = now();
		File shots = dir("DCIM/Screenshots");
		shoot(shots, "old.png", w, h, now - 4000, now - 4000); // added over an hour ago
		shoot(dir("DCIM/Camera"), "photo.png", w, h, now, now); // not in a screenshot folder
		shoot(shots, "small.png", w / 2, h / 2, now, now); // not the screen's size
		shoot(shots, "edited.png", w, h, now - 60, now); // changed well after it was added
		shoot(shots, "pic.webp", w, h, now, now); // neither jpg nor png
		// Kept: added now - 3 and modified now - 1 is a 2 s gap, small next to edited.png's 60 s.
		shoot(shots, "upright.jpg", w, h, now - 3, now - 1);
		shoot(shots, "landscape.png", h, w, now, now);
		// the landscape shot (newest first) is turned upright, also when picked a second time
		for (int i = 0; i < 2; i++) {
			PicTaskFilterActivity f = filter(g);
			// The tip is closed only on the first pass, since it is not ticked away and only needs
			// closing once.
			if (i == 0) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn).performClick();
			Phone.waitFor("grid", () -> ((GridView) f.findViewById(R.id.grid)).getAdapter().getCount() > 0);
			assertEquals(2, ((GridView) f.findViewById(R.id.grid)).getAdapter().getCount());
			back(g, f, 0);
			// The landscape shot arrives as w by h, i.e. turned upright.
			assertEquals(w + "x" + h, shot(g));
			overlay(g).findViewById(R.id.dialog_btn).performClick();
			// The overlay is closed and awaited gone, so the next pass's overlay() waits for a
			// fresh showing.
			Phone.waitFor("closed", () -> !shown(g, ViewShotSuccess.class));
		}
	}

	@Test
	public void webShotOnlyOnTheRequiredPage() throws Exception {
		ListView lv = list();
		PicTaskWebShotAty a = open(row(lv, "优选商城").findViewById(R.id.rl), PicTaskWebShotAty.class);
		WebView web = a.findViewById(R.id.webView);
		// On the shop's first page a tap on the shot button gives only the requirement toast and
		// no overlay.
		load(web, null);
		assertEquals(WEB + "shop.html", web.getUrl());
		View shotBtn = a.findViewById(R.id.shotPic), prePage = a.findViewById(R.id.prePage);
		shotBtn.performClick();
		assertEquals("请按照截图要求进行截图", toast());
		assertFalse(shown(a, ViewShotSuccess.class));

		// a link of the page opens in place, and there the shot is taken
		load(web, "shop-act.html");
		assertEquals(WEB + "shop-act.html", web.getUrl());
		// The back-a-page button appears once a link has been followed.
		assertEquals(View.VISIBLE, prePage.getVisibility());
		Phone.pass(1000); // a second tap within a second is ignored
		shotBtn.performClick();
		String[] wh = shot(a).split("x"); // the window without the status bar
		assertEquals(CacheData.screenWidth, Integer.parseInt(wh[0]));
		// Only the width equals the screen's; the height is just asserted above half of it, since
		// the status bar is left out.
		assertTrue(Integer.parseInt(wh[1]) > CacheData.screenHeight / 2);
		overlay(a).findViewById(R.id.dialog_btn).performClick();

		// refresh reloads the page; back a page returns to where no shot is allowed
		a.findViewById(R.id.refresh).performClick();
		// Refresh reloads the current page once rather than loading a new url.
		assertEquals(1, shadowOf(web).getReloadInvocations());
		prePage.performClick();
		assertEquals(WEB + "shop.html", web.getUrl());
		// Back on the first page the back-a-page button is hidden again, and the shot is refused
		// as before.
		assertEquals(View.INVISIBLE, prePage.getVisibility());
		Phone.pass(1000);
		shotBtn.performClick();
		assertEquals("请按照截图要求进行截图", toast());
	}

	@Test
	public void exampleFitsTheScreenAndClosesOnTouchOrBack() throws Exception {
		ListView lv = list();
		PicTaskGalleryAty g = open(subRow(lv, "趣味相机"), PicTaskGalleryAty.class);
		g.findViewById(R.id.example).performClick();
		ViewPicExample ex = find(g.getWindow().getDecorView(), ViewPicExample.class);
		ImageView image = ex.findViewById(R.id.image);
		// The example loads asynchronously: it is ready once its loading view is GONE and the
		// image has a drawable.
		Phone.waitFor("example", () -> ex.findViewById(R.id.loading).getVisibility() == View.GONE && image.getDrawable() != null);
		// the 360x640 sample keeps its shape at the screen's height
		assertEquals(CacheData.screenHeight, image.getLayoutParams().height);
		// The width is multiplied before dividing to keep integer precision; e.g. a 1280 px tall
		// screen gives 360 * 1280 / 640 = 720.
		assertEquals(360 * CacheData.screenHeight / 640, image.getLayoutParams().width);
		// One touch-down on the example's rl is enough to hide it.
		ex.findViewById(R.id.rl).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		Phone.waitFor("closed by touch", () -> ex.getVisibility() == View.GONE);
		g.findViewById(R.id.example).performClick();
		assertEquals(View.VISIBLE, ex.getVisibility());
		g.onKeyDown(KeyEvent.KEYCODE_BACK, BACK);
		Phone.waitFor("closed by back", () -> ex.getVisibility() == View.GONE);
		// Back closes the example and leaves the gallery page open.
		assertFalse(g.isFinishing());
	}

	@Test
	public void submitUploadsAndGreysTheRowOrUnlocksForAnotherTry() throws Exception {
		ListView lv = list();
		String uid = CacheData.loginData.userId;
		PicTaskWebShotAty a = open(row(lv, "优选商城").findViewById(R.id.rl), PicTaskWebShotAty.class);
		WebView web = a.findViewById(R.id.webView);
		load(web, null);
		load(web, "shop-act.html");
		a.findViewById(R.id.shotPic).performClick();
		ViewShotSuccess ov = overlay(a);
		TextView submit = ov.findViewById(R.id.submit);

		// With the shop task offline the upload fails, which exercises the retry path.
		StubServer.setTask(302, "online", "0");
		submit.performClick();
		assertEquals("提交截图中，请稍后", submit.getText().toString());
		// While the upload runs, the submit button shows a waiting text and takes no clicks.
		assertFalse(submit.isClickable());
		Phone.waitFor("failure", () -> "提交失败，重新提交".contentEquals(submit.getText()));
		// After a failure both the submit and close buttons take clicks again, and the page stays
		// open for another try.
		assertTrue(submit.isClickable() && ov.findViewById(R.id.dialog_btn).isClickable());
		assertFalse(a.isFinishing());

		StubServer.setTask(302, "online", "1");
		submit.performClick();
		Phone.waitFor("uploaded", a::isFinishing);
		assertEquals("提交成功，请等待审核！", toast());
		// The server's user record now holds this entry for the uploaded shot.
		assertTrue(StubServer.user(uid).contains("\"3021\":1"));
		String shop = Phone.texts(row(lv, "优选商城"));
		// The shop row is greyed as finished and no longer shows its 1.00 price.
		assertTrue(shop, shop.contains("已完成") && !shop.contains("1.00"));

		// the type-1 task is taken down: the list drops its app, and the rows that move up keep their pressed look
		StubServer.setTask(301, "online", "0");
		row(lv, "趣味相机").findViewById(R.id.rl).performClick();
		Phone.follow(PicTaskInforActivity.class);
		Phone.waitFor("taken down", () -> dialog().contains("该任务已下线"));
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn).performClick();
		assertFalse(Phone.texts(lv).contains("趣味相机"));
		// The rows that move up in place of the dropped one still carry a background.
		assertNotNull(row(lv, "阅读赚").findViewById(R.id.rl).getBackground());
	}
}
