/*
 * Wraps an LruCache whose size is counted in bytes, so the limit of one eighth of maxMemory is
 * compared against the pixel data of the bitmaps held.
 */
package com.brasarel.imageloader;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * 图片内存缓存：按键存放图片，最多占用可用内存的1/8，超出时丢弃最久未用的图片
 *
 */
public class ImageMemoryCache {

	/**
	 * LruCache自身是线程安全的，UI线程和下载线程可同时使用
	 */
	private LruCache<String, Bitmap> cache;

	public ImageMemoryCache() {
		int maxSize = (int) (Runtime.getRuntime().maxMemory() / 8);
		cache = new LruCache<String, Bitmap>(maxSize) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				// Bytes per row times rows; e.g. a 100x100 ARGB_8888 bitmap counts 400 * 100 =
				// 40000.
				return value.getRowBytes() * value.getHeight();
			}
		};
	}

	public Bitmap getBitmapFromMemory(String key) {
		return cache.get(key);
	}

	public void addBitmapToMemory(String key, Bitmap bitmap) {
		cache.put(key, bitmap);
	}

	/**
	 * 只从缓存中移除，不回收图片，调用者可能仍在使用
	 */
	public void clearCache(String key) {
		cache.remove(key);
	}
}
