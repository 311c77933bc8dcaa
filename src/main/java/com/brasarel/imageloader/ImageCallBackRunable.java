/*
 * Runnable that ImageManager posts to its Handler, so that image callbacks run on that handler's
 * thread. run picks OnSuccess, OnProgress or OnFailed from the result's status and passes the
 * bitmap, the progress or the error code. A null callback, or a status other than the three
 * constants, does nothing.
 */
package com.brasarel.imageloader;

public class ImageCallBackRunable implements Runnable {

	public static final int Status_Success = 1;
	public static final int Status_Progress = 2;
	public static final int Status_Faile = 3;

	private ImageOptions opt;
	private ImageResult result;
	private ImageCallback callback;

	public ImageCallBackRunable(ImageOptions opt, ImageResult result,
			ImageCallback callback) {
		this.opt = opt;
		this.result = result;
		this.callback = callback;
	}

	@Override
	public void run() {
		if (callback != null) {
			switch (result.status) {
			case Status_Success:
				callback.OnSuccess(opt, result.bit);
				break;
			case Status_Progress:
				callback.OnProgress(opt, result.progress);
				break;
			case Status_Faile:
				callback.OnFailed(opt, result.errorCode);
				break;
			}
		}
	}
}
