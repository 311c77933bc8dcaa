package cn.jaltavia.android.mainapp.pictask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import cn.jaltavia.android.mainapp.Phone;
import cn.jaltavia.android.mainapp.R;
import cn.jaltavia.android.mainapp.cache.CacheData;
import cn.jaltavia.android.mainapp.ui.MainActivityNew;
import cn.jaltavia.android.mainapp.ui.PicTaskInforActivity;
import cn.jaltavia.android.mainapp.ui.TaskListActivity;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PicTaskTest {

	/** The phone's media store, as the gallery keeps it. */
	public static class Media extends ContentProvider {
		SQLiteDatabase db;

		@Override
		public boolean onCreate() {
			db = SQLiteDatabase.create(null);
			db.execSQL("create table images (_id integer primary key, _data text, title text, _display_name text, date_added integer, date_modified integer)");
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] cols, String sel, String[] args, String order) {
			return db.query("images", cols, sel, args, null, null, order);
		}

		@Override
		public Uri insert(Uri uri, ContentValues v) {
			return ContentUris.withAppendedId(uri, db.insert("images", null, v));
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public int delete(Uri uri, String s, String[] a) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues v, String s, String[] a) {
			return 0;
		}
	}

	/** The phone's screenshot app: a screen-sized PNG in the folder, then into the media store. */
	static File shoot(File dir, String name, int w, int h, long addedSec, long modifiedSec) throws Exception {
		dir.mkdirs();
		File f = new File(dir, name);
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		b.eraseColor(Color.rgb(30, 120, 200));
		try (FileOutputStream out = new FileOutputStream(f)) {
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		ContentValues v = new ContentValues();
		v.put(MediaStore.Images.Media.DATA, f.getPath());
		v.put(MediaStore.Images.Media.TITLE, name.substring(0, name.lastIndexOf('.')));
		v.put(MediaStore.Images.Media.DISPLAY_NAME, name);
		v.put(MediaStore.Images.Media.DATE_ADDED, addedSec);
		v.put(MediaStore.Images.Media.DATE_MODIFIED, modifiedSec);
		Phone.app().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v);
		return f;
	}

	static TaskListActivity list() throws Exception {
		Robolectric.buildContentProvider(Media.class).create("media");
		org.robolectric.shadows.ShadowStatFs.registerStats("/", 1 << 20, 1 << 19, 1 << 19);
		MainActivityNew main = Phone.start();
		main.findViewById(R.id.iv_jietu_task).performClick();
		TaskListActivity tl = Phone.follow(TaskListActivity.class);
		ListView lv = tl.findViewById(R.id.picList);
		Phone.waitFor("rows", () -> lv.getAdapter().getCount() > 1);
		return tl;
	}

	@Test
	public void installOpenAndScreenshot() throws Exception {
		File shots = new File(Environment.getExternalStorageDirectory(), "DCIM/Screenshots");
		shots.mkdirs();
		TaskListActivity tl = list();
		ListView lv = tl.findViewById(R.id.picList);
		lv.getChildAt(0).findViewById(R.id.rl).performClick();
		PicTaskInforActivity aty = Phone.follow(PicTaskInforActivity.class);
		View root = aty.getWindow().getDecorView();
		Phone.waitFor("detail", () -> aty.findViewById(R.id.rootContainer).getVisibility() == View.VISIBLE);
		TextView status = aty.findViewById(R.id.downStatus);
		Phone.waitFor("download button", () -> "下载".contentEquals(status.getText()));
		System.out.println(Phone.texts(root));
		org.robolectric.shadows.ShadowLog.stream = System.out;
		System.out.println("tag " + status.getTag());
		status.performClick();
		for (int i = 0; i < 10; i++) { Phone.pass(1000); System.out.println("st " + status.getText()); }
		Phone.waitFor("downloaded", () -> "安装".contentEquals(status.getText()));
		status.performClick();
		System.out.println("installer " + shadowOf(Phone.app()).getNextStartedActivity());
		Phone.install("com.example.shot.camera", "趣味相机", false);
		Phone.waitFor("installed", () -> "已安装".contentEquals(status.getText()));
		System.out.println("back " + shadowOf(Phone.app()).getNextStartedActivity());
		aty.findViewById(R.id.open).performClick();
		System.out.println("open " + shadowOf(Phone.app()).getNextStartedActivity());
		Phone.pass(1500);
		System.out.println("front " + CacheData.isHomeCheck + " " + CacheData.curTopPackage + " " + CacheData.ckeckStep);
	}
}
