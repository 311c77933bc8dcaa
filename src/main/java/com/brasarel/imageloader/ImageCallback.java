/*
 * Listener that ImageManager calls with the request's options; the options are null for loads made
 * by file path.
 */
package com.brasarel.imageloader;

import android.graphics.Bitmap;

public interface ImageCallback {
	public void OnSuccess(ImageOptions option, Bitmap bitmap);
	public void OnFailed(ImageOptions option,int errorCode);
	public void OnProgress(ImageOptions option,int progress);
}
