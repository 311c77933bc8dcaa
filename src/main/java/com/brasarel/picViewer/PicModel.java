package com.brasarel.picViewer;

/**
 * 图片列表对象
 * 
 *
 */
public class PicModel {
	/**
	 * 图片链接地址
	 */
	public String Url;
	/**
	 * 图片宽度
	 */
	public int Width;
	/**
	 * 图片高度
	 */
	public int Height;
}
