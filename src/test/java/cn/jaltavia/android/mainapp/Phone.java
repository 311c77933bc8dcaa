package cn.jaltavia.android.mainapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

import okhttp3.OkHttpClient;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import cn.jaltavia.android.mainapp.cache.CacheData;
import cn.jaltavia.android.mainapp.ui.ActiveDialogActivity;
import cn.jaltavia.android.mainapp.ui.MainActivityNew;
import cn.jaltavia.android.mainapp.utils.SHttpUtils;
import stubserver.StubServer;

/**
 * The device's part in tests and in the start: Robolectric set up as a phone (the phone package, a few
 * installed apps, a battery, Wi-Fi, an SD card) with the stand-in server running, and the hands that
 * launch pages and wait for the app's threads.
 */
public final class Phone {

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** A phone: the phone package, a few user apps, a charged battery, Wi-Fi and a mounted SD card. */
	public static void setUp() {
		StubServer.start();
		install("com.android.phone", "电话", true);
		install("com.tencent.mm", "微信", false);
		install("com.example.notes", "便签", false);
		battery(4100, 280);
		wifi(true);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		org.robolectric.shadows.ShadowStatFs.registerStats("/", 1 << 20, 1 << 19, 1 << 19); // 4 GB of storage, 2 GB free
	}

	/** Installs a package as the package installer would, and sends its broadcast. */
	public static void install(String pkg, String label, boolean system) {
		PackageInfo pi = new PackageInfo();
		pi.packageName = pkg;
		pi.versionName = "1.0";
		pi.applicationInfo = new ApplicationInfo();
		pi.applicationInfo.packageName = pkg;
		pi.applicationInfo.nonLocalizedLabel = label;
		pi.applicationInfo.flags = system ? ApplicationInfo.FLAG_SYSTEM : 0;
		shadowOf(app().getPackageManager()).installPackage(pi);
		app().sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + pkg)));
	}

	/** The sticky battery broadcast a phone keeps. */
	public static void battery(int voltage, int temperature) {
		app().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("voltage", voltage)
				.putExtra("temperature", temperature).putExtra("level", 80).putExtra("scale", 100));
	}

	public static void wifi(boolean wifi) {
		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Application.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				wifi ? ConnectivityManager.TYPE_WIFI : ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
	}

	/** The phone's network for the app's GET requests, off or slow by so many ms; networkSwitch() makes it count. */
	public static volatile boolean offline;
	public static volatile long slowMs;

	public static void networkSwitch() throws Exception {
		Field f = SHttpUtils.class.getDeclaredField("client");
		f.setAccessible(true);
		f.set(null, ((OkHttpClient) f.get(null)).newBuilder().addInterceptor(c -> {
			if (offline) throw new IOException("no network");
			LockSupport.parkNanos(slowMs * 1000000);
			return c.proceed(c.request());
		}).build());
	}

	/** Runs the main looper (with its clock) and lets the app's threads work until the condition holds. */
	public static void waitFor(String what, BooleanSupplier cond) {
		long end = System.currentTimeMillis() + 20000;
		while (!cond.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what);
			}
			ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets time pass on the main looper and on the app's threads. */
	public static void pass(long ms) {
		long end = System.currentTimeMillis() + ms;
		waitFor(ms + " ms", () -> System.currentTimeMillis() >= end);
	}

	/** Opens the page the app last started, as the system would, and checks that it is the expected one. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T follow(Class<T> cls) {
		Intent i = shadowOf(app()).getNextStartedActivity();
		if (i == null) {
			fail("no page started, expected " + cls.getSimpleName());
		}
		assertEquals(cls.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(cls, i).setup().get();
	}

	/** Starts the app from the manifest's launcher entry and waits until the logged-in home screen shows. */
	public static MainActivityNew start() throws Exception {
		setUp();
		Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
		Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch)
				.setup();
		MainActivityNew main = follow(MainActivityNew.class);
		waitFor("home", () -> CacheData.hasLogin && main.findViewById(R.id.welcomeBg).getVisibility() == View.GONE);
		return main;
	}

	/** Waits for the novice gift the first home load offers a new user, and lets no home load still under way offer it again. */
	public static void pastNoviceGift() throws Exception {
		waitFor("novice gift", () -> {
			Intent i = started();
			return i != null && ActiveDialogActivity.class.getName().equals(i.getComponent().getClassName());
		});
		StubServer.setUser(CacheData.loginData.userId, "isCanCode", "0");
		Field f = SHttpUtils.class.getDeclaredField("client");
		f.setAccessible(true);
		OkHttpClient client = (OkHttpClient) f.get(null);
		waitFor("home loads", () -> client.dispatcher().runningCallsCount() == 0);
		while (started() != null) {
		}
	}

	/** A tap; the bound click listeners take one tap per frame, so the next can follow. */
	public static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		pass(50);
	}

	/** The view lies whole on the screen, below the page's title bar: nothing of it is cut or covered. */
	public static void shownWhole(Activity a, int id) {
		View v = a.findViewById(id);
		Rect r = new Rect(), title = new Rect();
		a.findViewById(R.id.title).getGlobalVisibleRect(title);
		assertTrue(a.getClass().getSimpleName() + ": " + a.getResources().getResourceEntryName(id) + " is not shown whole",
				v.getGlobalVisibleRect(r) && r.height() == v.getHeight() && r.width() == v.getWidth() && r.top >= title.bottom);
	}

	/** The system destroys the task page, not the page's own way out: its check thread then ends. */
	public static void destroyedEndsChecking(ActivityController<?> c) throws Exception {
		Field f = c.get().getClass().getDeclaredField("checkThread");
		f.setAccessible(true);
		Thread t = (Thread) f.get(c.get());
		assertTrue("a check thread runs", t != null && t.isAlive());
		c.pause().stop().destroy();
		waitFor("check thread ends", () -> !t.isAlive());
	}

	public static String text(Activity a, int id) {
		View v = a.findViewById(id);
		return v == null ? "" : ((TextView) v).getText().toString();
	}

	/** The text of the app's last toast ("" if none). */
	public static String toast() {
		Toast t = ShadowToast.getLatestToast();
		return t == null ? "" : "" + ((TextView) t.getView().findViewById(R.id.fc_toast_default_text)).getText();
	}

	public static Intent started() {
		return shadowOf(app()).getNextStartedActivity();
	}

	/** The texts the screen shows, one a line. */
	public static String texts(View v) {
		StringBuilder sb = new StringBuilder();
		if (v.isShown() && v instanceof TextView && ((TextView) v).getText().length() > 0) {
			sb.append(((TextView) v).getText()).append('\n');
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				sb.append(texts(((ViewGroup) v).getChildAt(i)));
			}
		}
		return sb.toString();
	}
}
