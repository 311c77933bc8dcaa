/*
 * True only when the external storage state is MEDIA_MOUNTED, which means it is readable and
 * writable.
 */
package cn.jaltavia.android.mainapp.utils;

import android.os.Environment;

public class FileUtils {

	/**
	 * 是否有SD卡
	 */
	public static boolean isHasSDCard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
}
