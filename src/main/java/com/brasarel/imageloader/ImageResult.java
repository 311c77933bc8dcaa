/*
 * Carries one load outcome to ImageCallBackRunable. The int constructor stores its argument as
 * progress when the status is Status_Progress and as errorCode otherwise, so (3, 2) gives
 * errorCode 2.
 */
package com.brasarel.imageloader;

import android.graphics.Bitmap;

public class ImageResult {
	public int status;
	public int progress;
	public int errorCode;
	public Bitmap bit;

	public ImageResult(int status, int arg) {
		this.status = status;
		if (status == ImageCallBackRunable.Status_Progress) {
			progress = arg;
		} else {
			errorCode = arg;
		}
	}

	public ImageResult(int status, Bitmap bit) {
		this.status = status;
		this.bit = bit;
	}
}
