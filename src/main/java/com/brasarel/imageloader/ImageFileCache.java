/*
 * getFile maps each URL to one fixed file name, used alike by the existence check, decoding and
 * saving, so a saved image is found again by the same URL. The cache folder is chosen once in the
 * constructor.
 */
package com.brasarel.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.brasarel.base.FCApplication;
import com.brasarel.utils.BaseUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.security.MessageDigest;

/**
 * 图片文件缓存：有存储卡时放在外部缓存目录，否则放在应用内部缓存目录，
 * 文件名为url的MD5，下次启动仍可读取
 *
 */
public class ImageFileCache {

	private File dir;

	public ImageFileCache() {
		Context con = FCApplication.getInstance().getApplicationContext();
		// getExternalCacheDir can return null even with storage mounted, which the fallback to
		// getCacheDir covers.
		File root = BaseUtils.hasSdcard() ? con.getExternalCacheDir() : null;
		if (root == null)
			root = con.getCacheDir();
		dir = new File(root, "images");
		dir.mkdirs();
	}

	private File getFile(String url) {
		try {
			byte[] md5 = MessageDigest.getInstance("MD5").digest(url.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : md5)
				sb.append(String.format("%02x", b));
			return new File(dir, sb.toString());
		} catch (Exception e) {
			// The fallback name is the decimal String.hashCode, used only if MD5 or UTF-8 is
			// unavailable.
			return new File(dir, String.valueOf(url.hashCode()));
		}
	}

	public boolean imageIsExist(String url) {
		return getFile(url).exists();
	}

	public Bitmap getImageFromFile(String url) {
		File file = getFile(url);
		if (!file.exists())
			return null;
		// decodeFile returns null when the file cannot be decoded as an image.
		return BitmapFactory.decodeFile(file.getPath());
	}

	/**
	 * 先写临时文件再改名，读取方不会读到写了一半的文件
	 */
	public void saveBitmapToFile(Bitmap bitmap, String url) {
		File tmp = null;
		try {
			dir.mkdirs();
			tmp = File.createTempFile("img", ".tmp", dir);
			FileOutputStream out = new FileOutputStream(tmp);
			// PNG is lossless, so the quality argument of 100 has no effect here.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.flush();
			out.close();
			// If the rename fails, the temporary file is deleted and nothing is cached for this
			// URL.
			if (!tmp.renameTo(getFile(url)))
				tmp.delete();
		} catch (Exception e) {
			if (tmp != null)
				tmp.delete();
			e.printStackTrace();
		}
	}
}
