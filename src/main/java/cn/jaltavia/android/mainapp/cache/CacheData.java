/*
 * Process-wide static state that other code reads and writes directly: refresh timings, screen
 * size, login data and flags, the foreground package name, screenshot paths and check settings.
 * Nothing here initialises the non-constant fields apart from their defaults.
 */
package cn.jaltavia.android.mainapp.cache;

import cn.jaltavia.android.mainapp.model.tagLoginInfor;

import java.util.List;

public class CacheData {

	public static long ViewFreshTime=100;//ms
	public static final int PlayAppTime=100;//app记时的刷新率
	public static int screenWidth;
	public static int screenHeight;
	
	public static tagLoginInfor  loginData;
	/**
	 * 当前最上层的程序
	 */
	public static String curTopPackage;
	public static boolean hasLogin=false;
	
	/**
	 * 存放SD卡下DCIM文件夹下的，有Screenshots关键字的所有文件的路径。
	 * 请勿将里面的内容直接用于显示图片用。
	 */
	public static List<String> screenshotsDir;
	
	public static boolean isHomeCheck = false;
	
	public static int ckeckStep = 2;
}
