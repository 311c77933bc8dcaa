/*
 * Request settings for the options form of ImageManager.loadImage. The url is also the cache key
 * and the deduplication key, and downCacheType picks where a downloaded bitmap is kept.
 */
package com.brasarel.imageloader;

public class ImageOptions {
	public String url;   
	public int imageWidth;
	public int downCacheType;
	public int arg1;
	public int arg2;
	
	public ImageOptions(String url, int arg1, int arg2 , int imageWidth, int downCacheType) {
		this.url = url;
		this.arg1 = arg1;
		this.arg2 = arg2;
		this.imageWidth = imageWidth;
		this.downCacheType = downCacheType;
	}
}
