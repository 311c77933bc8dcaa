/*
 * Static helpers around Android's PackageManager: reading the app's signing key, channel and
 * version, checking whether packages or APK files are installed or valid, listing apps, and
 * installing or launching apps. Installing runs through installApk. With root it starts
 * InstallThread, which tries a silent `pm install -r` through a `su` shell. If that fails, the
 * thread rejects invalid archives and skips already-installed packages, and otherwise falls back
 * to the system installer intent. Without root it opens the installer intent directly. Each path
 * that reaches the installer or a successful root install posts MSG_INSTALL_IO to the caller's
 * Handler.
 */
package cn.jaltavia.android.mainapp.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import cn.jaltavia.android.mainapp.apkdownloader.DownloaderFile;
import cn.jaltavia.android.mainapp.ui.RootUtils;

import com.brasarel.utils.FCPreferUtils;
import com.brasarel.utils.LogUtil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.PrintWriter;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SysCallUtils {
	/**
	 * Builds "<FileRootPath>/pictures" from the stored preference, so an empty preference gives
	 * "/pictures". It creates the directory on demand and returns the path whether or not mkdirs
	 * succeeds.
	 */
	public static String getMyPicturesPath() {
		String picPath = FCPreferUtils.getInstance().getStrByKey(
				FCPreferUtils.FileRootPath, "")
				+ "/pictures";
		File destDir = new File(picPath);
		if (!destDir.exists()) {
			destDir.mkdirs();
		}
		return picPath;
	}

	/**
	 * 获取应用的签名的公钥
	 * 
	 * @param con
	 *            上下文
	 * @return
	 */
	public static String getSignature(Context con) {
		String sign = null;
		PackageManager pm = con.getPackageManager();
		try {
			PackageInfo packageinfo = pm.getPackageInfo(con.getPackageName(),
					PackageManager.GET_SIGNATURES);
			// Only the first signature entry is read. Any exception, including a missing entry or
			// the ClassCastException from a non-RSA key in getPublicKey, leaves sign null.
			Signature signature = packageinfo.signatures[0];
			byte[] signaturedd = signature.toByteArray();
			sign = getPublicKey(signaturedd);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return sign;
	}

	/**
	 * Parses the signature bytes as an X.509 certificate and returns the RSA modulus via
	 * BigInteger.toString(16), which is lowercase hex without leading zeros.
	 */
	private static String getPublicKey(byte[] sig) {
		CertificateFactory certFactory;
		X509Certificate cert;
		String PUBLIC_KEY = null;
		try {
			certFactory = CertificateFactory.getInstance("X.509");
			cert = (X509Certificate) certFactory
					.generateCertificate(new ByteArrayInputStream(sig));
			PUBLIC_KEY = ((java.security.interfaces.RSAPublicKey) cert.getPublicKey()).getModulus().toString(16);
		} catch (CertificateException e) {
			e.printStackTrace();
		}
		return PUBLIC_KEY;
	}

	public static String getAppChannel(Context con) {
		String chanel = "";
		try {
			ApplicationInfo appInfo = con.getPackageManager()
					.getApplicationInfo(con.getPackageName(),
							PackageManager.GET_META_DATA);
			chanel = appInfo.metaData.getString("UMENG_CHANNEL");
			// Drops the first four characters of the meta-data value, so "abcd1234" becomes
			// "1234".
			chanel = chanel.substring(4);
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		return chanel;
	}

	static public String getAppVersionName(Context con) {
		String versionName = "";
		try {
			PackageInfo packageInfo = con.getPackageManager().getPackageInfo(
					con.getPackageName(), 0);
			// Stays "" when the app's own package lookup fails.
			if (packageInfo != null)
				versionName = packageInfo.versionName;
		} catch (NameNotFoundException e) {
		}
		return versionName;
	}

	public static boolean checkAppHasInstalled(Context con, String packageName) {
		PackageInfo packageInfo = null;
		try { // 获取packagemanager的实例
			// An uninstalled package makes getPackageInfo throw NameNotFoundException, which
			// leaves packageInfo null and the result false.
			packageInfo = con.getPackageManager().getPackageInfo(packageName,
					0);
		} catch (PackageManager.NameNotFoundException e) {
		}
		return packageInfo != null;
	}

	/* 校验 未安装的 APK 文件是否合法 */
	public static boolean checkUninatllApkInfo(Context con, String filePath) {
		// 获取PackageManager
		try {
			PackageManager pm = con.getPackageManager();
			// A null result means the file could not be parsed as an APK, so it returns false; any
			// exception also returns false.
			PackageInfo info = pm.getPackageArchiveInfo(filePath,
					PackageManager.GET_ACTIVITIES);
			if (info != null) {
				return true;
			} else {
				return false;
			}
		} catch (Exception ex) {
		}

		return false;
	}

	/* 从 apk 文件中校验 对应的应用是否安装过 */
	public static boolean checkAppInstalledForApk(Context con, String filePath) {
		if (con == null) {
			return false;
		} else {
			try {
				// 获取PackageManager
				PackageManager pm = con.getPackageManager();

				// Reads the package name from the archive itself, then asks whether that package
				// is installed. NameNotFoundException from the second lookup returns false.
				PackageInfo info = pm.getPackageArchiveInfo(filePath,
						PackageManager.GET_ACTIVITIES);

				if (info != null) {
					String packageName = info.applicationInfo.packageName;

					// 获取packagemanager的实例
					PackageInfo packageInfo = pm.getPackageInfo(packageName, 0);

					if (packageInfo != null) {
						return true;
					} else {
						return false;
					}
				} else {
					return false;
				}
			} catch (NameNotFoundException e) {

				return false;
			}
		}
	}

	/**
	 * Root install worker: con, apkPath and _handle are used by run(), which does blocking shell
	 * work and must run off the calling thread.
	 */
	public static class InstallThread extends Thread {
		Context con;
		String apkPath;
		boolean isGetRoot;
		Handler _handle;

		InstallThread(Context con, String apkPath, boolean isGetRoot,
				Handler handle) {
			this.con = con;
			this._handle = handle;
			this.apkPath = apkPath;
			this.isGetRoot = isGetRoot;
		}

		/**
		 * Wraps the string in single quotes and turns each embedded quote into '\'' (close,
		 * escaped quote, reopen), so the shell sees one literal word: a'b becomes 'a'\''b'.
		 */
		private static String shellQuote(String s) {
			return "'" + s.replace("'", "'\\''") + "'";
		}

		private boolean clientInstall(String apkPath) {
			PrintWriter writer = null;
			Process process = null;
			boolean success = false;
			try {
				// Commands are fed to the root shell through stdin. Closing the writer sends end
				// of input, so the shell exits and waitFor returns its exit code, which sh takes
				// from the last command, pm install.
				process = Runtime.getRuntime().exec("su");
				writer = new PrintWriter(process.getOutputStream());
				writer.println("chmod 777 " + shellQuote(apkPath));
				writer
						.println("export LD_LIBRARY_PATH=/vendor/lib:/system/lib");
				writer.println("pm install -r " + shellQuote(apkPath));
				writer.flush();
				writer.close();
				int value = process.waitFor();
				// Success means exit code 0. An exception, for example when `su` cannot be
				// started, leaves success false, and finally always destroys the process.
				return success = (value == 0);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (process != null) {
					process.destroy();
				}
				process = null;
			}
			return success;
		}

		public void run() {
			boolean ins = false;
			File newFile = new File(apkPath);
			if (newFile != null) {
				LogUtil.e("sysCall", "自动安装开始");
				ins = clientInstall(apkPath);
				LogUtil.e("sysCall", "自动安装结束：success==" + ins);
			}
			// Fallback after a failed root install. An unparseable archive is deleted, and an
			// already-installed package is left alone. Both return early without posting to the
			// handler.
			if (!ins) {
				if (!checkUninatllApkInfo(con, apkPath)) {
					File f = new File(apkPath);
					if (f.exists())
						f.delete();
					return;
				} else if (checkAppInstalledForApk(con, apkPath)) {
					return;
				}
				// FLAG_ACTIVITY_NEW_TASK is required because con may be a non-Activity context.
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setDataAndType(Uri.fromFile(new File(apkPath)),
						"application/vnd.android.package-archive");
				con.startActivity(intent);
			}
			// Reached after a successful root install or after the installer was launched.
			if (_handle != null) {
				Message msg = Message.obtain();
				msg.what = DownloaderFile.MSG_INSTALL_IO;
				_handle.sendMessage(msg);
			}
		}
	}

	public static void installApk(Context con, String apkPath,
			boolean isGetRoot, Handler handle) {
		// The root branch returns at once, and the thread posts the message later. The non-root
		// branch posts the message right after starting the installer screen, not after the
		// install completes.
		if(isGetRoot){
			InstallThread thread = new InstallThread(con, apkPath, isGetRoot,
					handle);
			thread.start(); // 安装app
		} else{
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setDataAndType(Uri.fromFile(new File(apkPath)),
					"application/vnd.android.package-archive");
			con.startActivity(intent);
			if (handle != null) {
				Message msg = Message.obtain();
				msg.what = DownloaderFile.MSG_INSTALL_IO;
				handle.sendMessage(msg);
			}
		}
	}

	// 分析手机已安装包名和名称
	public static Map<String, String> analyzeApp(Context con) {
		Map<String, String> appMap = new HashMap<String, String>();
		PackageManager pm = con.getPackageManager();
		List<PackageInfo> paklist = pm.getInstalledPackages(0);
		for (int i = 0; i < paklist.size(); i++) {
			PackageInfo pak = paklist.get(i);
			// Keeps only packages whose FLAG_SYSTEM bit is clear, mapping package name to trimmed
			// label.
			if (((pm.getLaunchIntentForPackage(pak.applicationInfo.packageName) != null) || (pak.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0)
					&& (pak.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0)
				appMap.put(pak.applicationInfo.packageName, ((String) pak.applicationInfo.loadLabel(pm)).trim());
		}
		return appMap;

	}

	/**
	 * 获取应用程序名称
	 * 
	 * @param con
	 *            上下文
	 * @param packageName
	 *            应用包名
	 * @return 应用程序名称
	 */
	public static String getAppNameByPackageName(Context con, String packageName) {
		// Returns "" when con is null or the package is not found.
		String name = "";
		if (con != null) {
			PackageManager pm = con.getPackageManager();
			try {
				ApplicationInfo appInfo = pm.getApplicationInfo(packageName,
						PackageManager.GET_META_DATA);
				name = pm.getApplicationLabel(appInfo).toString();
			} catch (NameNotFoundException e) {
				e.printStackTrace();
			}
		}
		return name;
	}

	// 使用包名打开应用(并启动主界面)
	public static void openAppByPackageName(Activity aty, String packageName) {
		try {
			PackageManager pm = aty.getPackageManager();
			// A null launch intent means nothing to start, so the call is a no-op. Exceptions from
			// starting the activity are swallowed.
			Intent in = pm.getLaunchIntentForPackage(packageName);
			if (in != null)
				aty.startActivity(in);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 检查是否已经获取到root
	 * @return
	 */
	public static boolean isRoot()
	{
		return RootUtils.isRoot();
	}
	
	/**
	 * 获取root
	 * @param applicationContext
	 * @return
	 */
	public static boolean getRoot(Context applicationContext)
	{
		return RootUtils.getRoot(applicationContext);
	}
}
