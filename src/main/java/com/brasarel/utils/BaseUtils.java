/*
 * Static helpers that read device state from the platform: storage mount state, the active
 * network, display density and application meta-data. The three network checks share getActiveNet,
 * and each treats a missing or unconnected active network as no network.
 */
package com.brasarel.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;

import com.brasarel.base.FCApplication;

/**
 * 基础工具类：存储卡、网络、尺寸、meta-data
 *
 */
public class BaseUtils {

	/**
	 * 无网络
	 */
	private static final int NET_NONE = 0;
	/**
	 * wifi网络
	 */
	private static final int NET_WIFI = 1;
	/**
	 * 移动网络及其他
	 */
	private static final int NET_MOBILE = 2;

	/**
	 * 是否有可用的存储卡
	 */
	public static boolean hasSdcard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * 当前网络类型：0无网络，1 wifi，2 其他
	 */
	public static int getCurrentNetTypeNew(Context con) {
		NetworkInfo info = getActiveNet(con);
		if (info == null || !info.isConnected())
			return NET_NONE;
		// Any connected type other than Wi-Fi, such as mobile or Ethernet, counts as NET_MOBILE.
		return info.getType() == ConnectivityManager.TYPE_WIFI ? NET_WIFI : NET_MOBILE;
	}

	/**
	 * 当前是否为移动网络
	 */
	public static boolean isMobileNet() {
		// Uses the application context, so no caller context is needed; unlike
		// getCurrentNetTypeNew, only TYPE_MOBILE counts here.
		NetworkInfo info = getActiveNet(FCApplication.getInstance().getApplicationContext());
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
	}

	/**
	 * 是否有网络连接
	 */
	public static boolean checkNetWork(Context con) {
		NetworkInfo info = getActiveNet(con);
		return info != null && info.isConnected();
	}

	private static NetworkInfo getActiveNet(Context con) {
		ConnectivityManager cm = (ConnectivityManager) con.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo returns null when there is no default network, which the callers
		// check.
		return cm.getActiveNetworkInfo();
	}

	public static int dip2px(Context con, float dpValue) {
		float scale = con.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds to the nearest pixel for non-negative values; e.g. 3
		// dp at density 1.5 gives 4.5 + 0.5 = 5.
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * 读取application的meta-data，没有时返回null
	 */
	public static String getMetaValue(Context con, String metaKey) {
		try {
			ApplicationInfo ai = con.getPackageManager().getApplicationInfo(
					con.getPackageName(), PackageManager.GET_META_DATA);
			Bundle metaData = ai.metaData;
			// getString also returns null when the value was stored as another type, as happens
			// with numeric meta-data values.
			if (metaData != null)
				return metaData.getString(metaKey);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return null;
	}
}
