/*
 * Collects static helpers used across the app: click debouncing, reading a system property through
 * getprop, creating the storage folder and a launcher shortcut, timeout and download-error
 * dialogs, bitmap decoding, scaling and saving, size formatting, and per-ad status strings.
 * Several helpers keep state in ZKPreferUtils: the logout-tip rotation index, the shortcut flag,
 * the root-prompt count and time, and the "tmp_"-prefixed ad status keys. initApp writes the
 * screen size into CacheData for other code to read. The image helpers read through the
 * application's ContentResolver or the file system, and on IO errors they return null, zero sizes
 * or leave the output untouched.
 */
package cn.jaltavia.android.mainapp.utils;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Environment;
import android.os.Parcelable;
import android.text.TextUtils;

import cn.jaltavia.android.mainapp.R;
import cn.jaltavia.android.mainapp.base.HongBoxApplication;
import cn.jaltavia.android.mainapp.base.ZKBaseActivity;
import cn.jaltavia.android.mainapp.cache.CacheData;
import cn.jaltavia.android.mainapp.ui.TestActivity;
import cn.jaltavia.android.mainapp.view.DialogInterface;
import cn.jaltavia.android.mainapp.view.DialogManager;

import com.brasarel.net.HttpRequest;
import com.brasarel.net.ReqService;
import com.brasarel.utils.BaseUtils;
import com.brasarel.utils.FCPreferUtils;
import com.brasarel.utils.LogUtil;
import com.brasarel.utils.PhoneInfoUtils;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class ZKUtils {

	/**
	 * Time in milliseconds of the last click that was let through; shared by all callers, so
	 * clicks on different views debounce each other.
	 */
	private static long lastClickTime;

	/**
	 *判断是否快速点击了两次
	 * @return
	 */
	public static boolean isFastDoubleClick() {
		long time = System.currentTimeMillis();
		long timeD = time - lastClickTime;
		// For example, a last click at 10000 and now 10600 gives 600, which returns true without
		// updating lastClickTime, so a rapid series keeps measuring from the first click that was
		// let through; a zero or negative gap counts as a normal click.
		if (0 < timeD && timeD < 1000) {
			return true;
		}
		lastClickTime = time;
		return false;
	}
	
	/**
	 * 获取系统属性
	 * @param propName
	 * @return
	 */
	public static String getSystemProperty(String propName) {
		String line = "";
		BufferedReader reader = null;
		try {
			// Only the first output line is returned; the result stays "" on IOException and is
			// null if getprop prints nothing, because readLine returns null at end of stream.
			Process p = Runtime.getRuntime().exec("getprop " + propName);
			reader = new BufferedReader(new InputStreamReader(p.getInputStream()), 1024);
			line = reader.readLine();
			reader.close();
		} catch (IOException ex) {
			ex.printStackTrace();
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
				}
			}
		}
		return line;
	}

	/**
	 * 初始化app存储文件 on sd card
	 */
	public static void initAppFile() {
		if (BaseUtils.hasSdcard()) {
			// The folder is fixed at the external storage root plus "/hongbxs"; the mkdirs result
			// is not checked, and the path is stored in FCPreferUtils either way, but only when an
			// SD card is present.
			String rootPath = Environment.getExternalStorageDirectory().getPath() + "/hongbxs";
			File file = new File(rootPath);
			if (!file.exists() || !file.isDirectory()) {
				file.mkdirs();
			}
			FCPreferUtils.getInstance().setStrByKey(FCPreferUtils.FileRootPath,rootPath);

		}
	}

	/**
	 * 获取退出时的提示信息
	 * @return
	 */
	public static String getOutMsgTip() {
		String[] msg = null;
		if (CacheData.loginData != null) {
			msg = CacheData.loginData.logOutNotes;
		}
		String s = "今天还有很多赚钱任务没完成哦，就这样离开了？";
		// The tips rotate: with 3 notes and a stored index of 2, the method returns msg[2] and
		// stores 3; on the next call 3 >= 3 resets to 0, returns msg[0] and stores 1.
		if (msg != null && msg.length > 0) {
			int count = msg.length;
			int index = ZKPreferUtils.getInstance().getIntByKey("logoutTipIndex", 0);
			if (index >= count) index = 0;
			ZKPreferUtils.getInstance().setIntByKey("logoutTipIndex", index + 1);
			s = msg[index];
		}
		return s;
	}


	@SuppressLint("NewApi")
	public static void initApp(ZKBaseActivity aty) {
		//设置快捷方式
		if (!ZKPreferUtils.getInstance().getBoolByKey("shotcut",false)) {
			// The "shotcut" flag makes the broadcast go out once per install; the flag is set
			// whether or not the launcher handled it.
			createDeskShortCut();	
			ZKPreferUtils.getInstance().setBoolByKey("shotcut", true);
		}

		// Index 0 holds the width and index 1 the height; CacheData keeps them for other code to
		// read.
		int[] wh = PhoneInfoUtils.getScreenWH(aty);
		CacheData.screenWidth = wh[0];
		CacheData.screenHeight = wh[1];
	}

	/**
	 * 添加应用到桌面快捷键
	 */
	public static void createDeskShortCut() {
		Context con=HongBoxApplication.getInstance().getApplicationContext();
		// This launcher broadcast action is ignored by launchers that do not handle it.
		Intent shortcutIntent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
		// 不允许重复创建
		shortcutIntent.putExtra("duplicate", false);
		// 应用的名字
		shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, con.getString(R.string.app_name));
		// 快捷图标
		Parcelable icon = Intent.ShortcutIconResource.fromContext(con, R.drawable.ic_launcher);
		shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);
		// 点击图标后，运行的程序主界面
		Intent launchIntent = new Intent(con, TestActivity.class);
		launchIntent.setAction(Intent.ACTION_MAIN);
		launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launchIntent);
		con.sendBroadcast(shortcutIntent);
	}
	
	/**
	 * 显示网络超时提示框 aty主要是为了無界面时能显示
	 * @param api要请求数据的接口
	 * @param interruptLevel 是否加载框
	 * @param aty 上下文
	 */
	public static void showTimeoutDialog(final String api, final int interruptLevel, final ZKBaseActivity aty, final HttpRequest req) {
		final DialogManager dm = new DialogManager(aty);
		dm.initDialog(5, new DialogInterface() {

			@Override
			public void clickBtn() {
				super.clickBtn();
				dm.cancelDialog();
				// On retry, the loading indicator is started only for interruptLevel below 4, and
				// then the same HttpRequest object is sent again through ReqService.
				if (interruptLevel < 4) aty.startNetLoading(api, interruptLevel);
				ReqService.getInstance().req(aty, req);
			}

			@Override
			public void back() {
				super.back();
				dm.cancelDialog();
			}
		});
		dm.typeTimeOut();
		dm.showDialog();

	}
	
	/**
	 * 显示获取root
	 * @return
	 */
	public static boolean isShowRootGetView(){
		boolean result=false;
		//是否已经获取root
		boolean isGet=ZKPreferUtils.getInstance().getBoolByKey(ZKPreferUtils.HasGetRoot, false);
		int times=ZKPreferUtils.getInstance().getIntByKey(ZKPreferUtils.GetRootTimes, 0);
		boolean isTimes=false;
		// Prompts are allowed only while the stored count is 0, 1 or 2; a negative stored count
		// also blocks them.
		if (times>=0&&times<3) {
			//只能提示三次
			isTimes=true;
		}
		LogUtil.e("tag", "isGet=="+isGet+",isTimes=="+isTimes);
		//判断是否获取过root，提示次数是否小于三次
		if(!isGet&&isTimes){
			boolean isRoot = SysCallUtils.isRoot();
			LogUtil.e("tag", "isRoot=="+isRoot);
			//判断超过24小时后再弹出
			long now =TimeUtil.currentTimeMillis()/1000;
			// The value is seconds, saved with a leading "0" (for example "01700000000"), which
			// Long.parseLong still reads as 1700000000; a non-numeric value would throw
			// NumberFormatException.
			long lastTime=Long.parseLong(ZKPreferUtils.getInstance().getStrByKey(ZKPreferUtils.LastTipGetRootTime,"0"));
			boolean isDayAgo=false;
			// Requires more than 86400 seconds since the last prompt; the default "0" lets the
			// first check pass.
			if ((now-lastTime)>24*60*60) {
				isDayAgo=true;
			}
			// The count and the time change only when the prompt is actually shown, which needs
			// both the 24-hour gap and SysCallUtils.isRoot returning true.
			if (isDayAgo&&isRoot) {
				result=true;
				times++;
				ZKPreferUtils.getInstance().setIntByKey(ZKPreferUtils.GetRootTimes,times);
				//记录最后一次 获取ROOT(显示获取ROOT) 权限的最近时间(时间点，单位S)
				ZKPreferUtils.getInstance().setStrByKey(ZKPreferUtils.LastTipGetRootTime,"0"+now);
			}
			
		}
		return result;
	}

	/**
	 * 获取不变形的图片
	 * @param bm
	 * @param newWidth
	 * @return
	 */
	public static Bitmap getResizedBitmap(Bitmap bm, long newWidth) {
		int width = bm.getWidth();
		int height = bm.getHeight();
		// The height is scaled in proportion with integer division: 800x600 with newWidth 400
		// gives 300, so both scale factors are 0.5.
		long newHeight = (height * newWidth) / width;
		// 计算缩放比例
		Bitmap resizedBitmap = bm;
		// Only shrinks the image; a bitmap already at or below newWidth is returned as the same
		// object.
		if (width > newWidth) {
			float scaleWidth = ((float) newWidth) / width;
			float scaleHeight = ((float) newHeight) / height;
			// 取得想要缩放的matrix参数
			Matrix matrix = new Matrix();
			matrix.postScale(scaleWidth, scaleHeight);
			// 得到新的图片
			resizedBitmap = Bitmap.createBitmap(bm, 0, 0, width, height, matrix, false);
			System.out.println("in getresizebitmap" + resizedBitmap.toString());
		}
		return resizedBitmap;
	}

	/**
	 * 根据uri地址得到bitmap
	 * @param resuri
	 * @param toWidth
	 * @return
	 */
	public static Bitmap getBitmapByUri(Uri resuri, int toWidth) {
		Bitmap resizedBitmap = null;
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// The first pass reads only the bounds and returns no bitmap; the stream is consumed,
			// so it is reopened before the real decode.
			options.inJustDecodeBounds = true;
			ContentResolver resolver = HongBoxApplication.getInstance().getContentResolver();
			InputStream imageStream = resolver.openInputStream(resuri);
			resizedBitmap = BitmapFactory.decodeStream(imageStream, null, options);
			int width = options.outWidth;

			if (width > toWidth && toWidth > 0) {
				// The sample size is an integer ratio, for example 1000/300 = 3, and the decoder
				// rounds it down to a power of two, so 3 becomes 2.
				options.inSampleSize = width / toWidth;
			}

			options.inJustDecodeBounds = false;
			// RGB_565 uses half the memory of ARGB_8888 but drops alpha.
			options.inPreferredConfig = Bitmap.Config.RGB_565;
			options.inPurgeable = true;
			options.inInputShareable = true;
			imageStream.close();
			imageStream = resolver.openInputStream(resuri);

			resizedBitmap = BitmapFactory.decodeStream(imageStream, null, options);
			imageStream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return resizedBitmap;
	}

	/**
	 * 获取图片的宽高
	 * @param resuri
	 * @return
	 */
	public static int[] getImageWH(Uri resuri) {
		// Returns {0,0} on IO failure; a stream that cannot be decoded gives -1 from BitmapFactory
		// instead.
		int[] wh = new int[2];
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		ContentResolver resolver = HongBoxApplication.getInstance().getContentResolver();
		try {
			InputStream in = resolver.openInputStream(resuri);
			BitmapFactory.decodeStream(in, null, options);
			in.close();
			wh[0] = options.outWidth;
			wh[1] = options.outHeight;
		} catch (IOException e) {
			wh[0] = 0;
			wh[1] = 0;
		}
		return wh;
	}

	/**
	 * 获取图片路径的宽高
	 * @param path
	 */
	public static void getImageWH(String path, int[] wh) {
		// Fills the caller's array in place, which must have at least two slots; the array is left
		// unchanged for a null path, a missing file, a directory or any exception.
		if (path == null) return;
		File file = new File(path);
		if (file.exists() && !file.isDirectory()) {
			try {
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = true;
				FileInputStream in = new FileInputStream(path);
				BitmapFactory.decodeStream(in, null, options);
				in.close();
				wh[0] = options.outWidth;
				wh[1] = options.outHeight;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 把Bitmap转Byte
	 * @param bmp
	 * @return
	 */
	public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		// PNG is lossless, so the quality value 100 has no effect; recycling comes after compress
		// because a recycled bitmap can no longer be drawn or compressed.
		bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
		if (needRecycle) {
			bmp.recycle();
		}

		byte[] result = output.toByteArray();
		try {
			output.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}


	/**
	 * 保存图片
	 * @param filePath
	 * @param bitmap
	 * @param format Bitmap.CompressFormat.PNG
	 * @return
	 */
	public static String savePic(String filePath, Bitmap bitmap, Bitmap.CompressFormat format) {
		String result = null;
		FileOutputStream fos = null;
		try {
			// The file is opened before compressing, so a path that cannot be opened returns null;
			// the whole encoded image is held in memory before it is written, and the path is
			// returned only after a successful write.
			fos = new FileOutputStream(filePath);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			bitmap.compress(format, 100, baos);
			fos.write(baos.toByteArray());
			result = filePath;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (fos != null) {
				try {
					fos.flush();
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return result;
	}


	public static int getFileSize(File file) {
		int size = 0;
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(file);
			// For a freshly opened FileInputStream, available() gives the remaining byte count,
			// which is the file length as an int; the size stays 0 if opening fails.
			size = fis.available();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return size;
	}

	/**
	 * 将字节转换成为适当的单位
	 * @param size
	 * @return
	 */
	public static String getSize(long size) {
		int len = 1024;
		int lenMB = len * 1024;
		String result = "";
		// Worked examples: 1536 gives "1KB" (integer division), 1572864 gives "1.5MB", and sizes
		// of 1073741824 or more use GB with two decimals; String.format uses the default locale,
		// so the decimal separator may be a comma.
		if (size < len) {
			result = size + "B";
		} else if (size < lenMB) {
			result = size / len + "KB";
		} else if (size < lenMB * len) {
			float num = size / (float) lenMB;
			result = String.format("%.1f", num) + "MB";
		} else {
			float num = size / (float) ((long)lenMB * len);
			result = String.format("%.2f", num) + "GB";
		}
		return result;
	}

	/**
	 * 显示下载错误的时候的提示框
	 */
	public static void showApkDownError(ZKBaseActivity aty) {
		final DialogManager dm = new DialogManager(aty);
		dm.initDialog(2, new DialogInterface() {

			@Override
			public void clickBtn() {
				super.clickBtn();
				dm.cancelDialog();
			}
		});
		dm.typeDownError();
		dm.showDialog();
	}

	/**
	 * 删除sd卡上记录uid的文件
	 */
	public static void deleteUid() {
		// The arrays are paired by position: the i-th folder goes with the i-th file name, and the
		// loop bound of 3 must match both lengths.
		String[] dirArray = new String[] { "DCIM/Camera", "Tencent", "TencentGame_do" };
		String[] nameArray = new String[] { ".hgp_cjapp_new.cfg", "hgp_app_gdszset.cbh", "zk_tencen_dsa.tid" };
		if (FileUtils.isHasSDCard()) {
			String sdPath = Environment.getExternalStorageDirectory().getPath();
			for (int i = 0; i < 3; i++) {
				File file = new File(sdPath + File.separator + dirArray[i] + File.separator + nameArray[i]);
				if (file.exists()) {
					file.delete();
				}

			}

		}

	}
	
	/**
	 * 记录该广告app的临时状态
	 * @param adAppId
	 * @param status
	 */
	public static void saveAppStatus(String adAppId, int status) {
		// Statuses are joined as a digit string: saving 1 and then 2 gives "12", and saving 1
		// again leaves it unchanged because the duplicate check looks for a substring.
		String appStatus = ZKPreferUtils.getInstance().getStrByKey("tmp_" + adAppId, "");
		if (TextUtils.isEmpty(appStatus)) {
			appStatus = status + "";
		} else {
			if (!appStatus.contains(status + "")) {
				appStatus += status;
			}
		}
		ZKPreferUtils.getInstance().setStrByKey("tmp_" + adAppId, appStatus);
	}

	/**
	 * 是否包含appStatus点击的广告里面的数据
	 * @param adAppId
	 * @return
	 */
	public static boolean appStatasHasRecord(String adAppId) {
		String appStatus = ZKPreferUtils.getInstance().getStrByKey("tmp_" + adAppId, "");
		// Returns true once any status has been saved, until deleteAppStatus empties the string
		// again.
		if (!TextUtils.isEmpty(appStatus)) {
			return true;
		}
		return false;
	}

	/**
	 * 清空appstatus里面的数据
	 * @param adAppId
	 */
	public static void deleteAppStatus(String adAppId) {
		// Stores an empty string instead of removing the key; appStatasHasRecord treats an empty
		// string as no record.
		ZKPreferUtils.getInstance().setStrByKey("tmp_" + adAppId, "");
	}
}
