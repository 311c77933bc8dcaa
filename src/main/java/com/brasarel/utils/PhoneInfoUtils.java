/*
 * Returns the default display's width and height in pixels, as getMetrics reports them for the
 * activity's window manager, width first.
 */
package com.brasarel.utils;

import android.app.Activity;
import android.util.DisplayMetrics;

/**
 * 手机信息工具类
 *
 */
public class PhoneInfoUtils {

	/**
	 * 屏幕宽高，单位：像素
	 *
	 * @return {宽, 高}
	 */
	public static int[] getScreenWH(Activity aty) {
		DisplayMetrics dm = new DisplayMetrics();
		aty.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return new int[] { dm.widthPixels, dm.heightPixels };
	}
}
