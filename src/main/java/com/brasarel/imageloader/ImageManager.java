/*
 * Loads a bitmap for a URL from a memory cache, a file cache or HTTP, and reports the result
 * through ImageCallback. The static taskList holds the URLs that are in flight. Each loadImage
 * call adds its URL, or returns with no callback if the URL is already there, and each load path
 * removes the URL when it ends. Network work runs on a pool of five threads, and results are
 * posted to a Handler made with the instance. The options overload caches the downloaded bitmap
 * according to downCacheType, while the path overload streams straight into the given file.
 */
package com.brasarel.imageloader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.text.TextUtils;

import com.brasarel.utils.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * the image loader object,load image form netWork to the memory or sd
 * ,need ignore OutOfMemory exception when used.
 *
 */
public class ImageManager {

	private final static String TAG = "ImageManager";

	private static ImageManager instance;
	/**
	 * Shared by both loadImage overloads, so a URL being loaded one way blocks a load of the same
	 * URL the other way until it finishes.
	 */
	private static List<String> taskList = Collections.synchronizedList(new ArrayList<String>());

	/**
	 * At most five downloads run at once; further submissions wait in the pool's queue.
	 */
	private ExecutorService executorService = Executors.newFixedThreadPool(5);

	private Handler handler = new Handler();

	private ImageMemoryCache imageMemoryCache = new ImageMemoryCache();
	private ImageFileCache imageFileCache = new ImageFileCache();

	private ImageManager() {
	}

	/**
	 * Created on the first call, and that call also builds the Handler, which binds every posted
	 * callback to the calling thread's Looper.
	 */
	public static ImageManager getInstance() {
		if (instance == null)
			instance = new ImageManager();
		return instance;
	}

	public void clearMemoryCache() {

	}

	public void clearFileCache() {

	}

	/**
	 * recycle the image resource ;
	 * 
	 * @param url
	 */
	public void recycleMemoryCache(String url) {
		// Evicts only the memory entry for this URL; any file copy stays on disk.
		imageMemoryCache.clearCache(url);
	}

	/**
	 * judge the url image is exist in the local file
	 * 
	 * @param url
	 */
	public boolean picExist(String url) {
		// Checks only the file cache, not memory, and treats an empty URL as absent.
		if (TextUtils.isEmpty(url))
			return false;
		return imageFileCache.imageIsExist(url);
	}

	/**
	 * load the image of opt.url from memory, local file or network
	 * 
	 * @param opt
	 *            the image options
	 * @param callBack
	 */
	public void loadImage(ImageOptions opt, ImageCallback callBack) {
		// A null options object or an empty URL fails at once with error code 1, synchronously on
		// the caller's thread.
		if (opt == null || TextUtils.isEmpty(opt.url)) {
			if (callBack != null)
				callBack.OnFailed(opt, 1);
			return;
		}

		// The check and the add happen under one lock, so two concurrent calls for the same URL
		// cannot both start a load.
		synchronized (taskList) {
			if (taskList.contains(opt.url)) {
				LogUtil.e(TAG, "pic：" + opt.url + "\t\tload task is exist");
				return;
			} else {
				taskList.add(opt.url);
			}
		}

		// A cache hit is delivered synchronously on the caller's thread, and the URL is released
		// at once because no worker is involved.
		Bitmap bitmap = getBitmapFromNative(opt.url);
		if (bitmap != null) {
			if (callBack != null) {
				callBack.OnSuccess(opt, bitmap);
			}
			taskList.remove(opt.url);
		} else {
			executorService.submit(new PicDownLoadRunable(opt, callBack));
		}
	}

	/**
	 * Runs on a pool thread. It posts only success itself, because failures are posted inside
	 * getBitmapFromNet. The URL is removed from taskList whatever the outcome.
	 */
	class PicDownLoadRunable implements Runnable {

		private ImageOptions opt;
		private ImageCallback callBack;

		public PicDownLoadRunable(ImageOptions opt, ImageCallback callBack) {
			this.opt = opt;
			this.callBack = callBack;
		}

		@Override
		public void run() {
			Bitmap bit = getBitmapFromNet(opt, callBack);
			if (bit != null) {
				LogUtil.e(TAG, "pic：" + opt.url + "  get from netWork success");
				handler.post(new ImageCallBackRunable(opt, new ImageResult(
						ImageCallBackRunable.Status_Success, bit), callBack));
			}
			taskList.remove(opt.url);
		}
	};

	/**
	 * Same deduplication as the options overload, but the result lives at filePath, and callbacks
	 * receive null options.
	 */
	public void loadImage(String url, String filePath, ImageCallback callBack) {
		if (TextUtils.isEmpty(url)) {
			if (callBack != null)
				callBack.OnFailed(null, 1);
			return;
		}

		synchronized (taskList) {
			if (taskList.contains(url)) {
				LogUtil.e(TAG, "pic：" + url + "\t\tload task is exist");
				return;
			} else {
				taskList.add(url);
			}
		}

		File file = new File(filePath);
		if (file.exists()) {
			Bitmap bmp = BitmapFactory.decodeFile(filePath);
			if (bmp != null) {
				LogUtil.e(TAG, "pic：" + url + "\t has exist");
				if (callBack != null) {
					callBack.OnSuccess(null, bmp);
					taskList.remove(url);
					return;
				}
			} else {
				// A file that will not decode is deleted so that the download below writes a fresh
				// copy to the same path.
				file.delete();
			}
		}
		executorService.submit(new LoadPicThread(url, filePath, callBack));
	}

	/**
	 * Streams the response into the file in 2 KB chunks, then decodes it on the handler thread. A
	 * file that still does not decode is deleted and reported with error code 3, the value of
	 * Status_Faile.
	 */
	class LoadPicThread implements Runnable {

		private String urlStr;
		private String filePath;
		private ImageCallback callBack;

		public LoadPicThread(String url, String filePath, ImageCallback callBack) {
			this.urlStr = url;
			this.filePath = filePath;
			this.callBack = callBack;
		}

		/**
		 * Kept as a field so that both the catch block and the posted runnable can delete the
		 * file.
		 */
		private File file;

		@Override
		public void run() {
			try {
				file = new File(filePath);
				URL url = new URL(urlStr);
				HttpURLConnection connection = (HttpURLConnection) url
						.openConnection();
				InputStream istream = connection.getInputStream();
				file.createNewFile();
				OutputStream output = new FileOutputStream(file);

				byte buffer[] = new byte[2048];
				int tmpLen = 0;
				// read returns -1 at end of stream, so the last pass writes nothing and ends the
				// loop.
				while (tmpLen != -1) {
					tmpLen = istream.read(buffer);
					if (tmpLen != -1)
						output.write(buffer, 0, tmpLen);
				}
				connection.disconnect();
				output.flush();

				output.close();
				istream.close();

				// Decoding is deferred to the handler thread, after the streams are closed, so the
				// file is complete when it is read.
				handler.post(new Runnable() {
					@Override
					public void run() {
						Bitmap bmp = BitmapFactory.decodeFile(filePath);
						if (callBack != null) {
							if (bmp != null) {
								callBack.OnSuccess(null, bmp);
							} else {
								if (file != null)
									file.delete();
								callBack.OnFailed(null,
										ImageCallBackRunable.Status_Faile);
							}
						}
					}
				});
			} catch (Exception e) {
				// On any exception the partial file is deleted and the failure is posted with error code 2.
				if (file != null)
					file.delete();
				e.printStackTrace();
				handler.post(new ImageCallBackRunable(null, new ImageResult(
						ImageCallBackRunable.Status_Faile, ImageCallBackRunable.Status_Progress), callBack));
			}
			// Reached after success and after failure alike, so the URL can be loaded again.
			taskList.remove(urlStr);
		}
	}

	/**
	 * get the bitmap from the native memory or local file
	 * 
	 * @param url
	 */
	public Bitmap getBitmapFromNative(String url) {
		// Memory is checked first and then the file cache. A file hit is copied into memory, so
		// the next lookup does not touch the disk.
		Bitmap bitmap = null;
		if (TextUtils.isEmpty(url))
			return bitmap;

		bitmap = imageMemoryCache.getBitmapFromMemory(url);
		if (bitmap == null) {
			bitmap = imageFileCache.getImageFromFile(url);
			if (bitmap != null) {
				imageMemoryCache.addBitmapToMemory(url, bitmap);
			}
		}
		return bitmap;
	}

	/**
	 * Lets callers put a bitmap into the same cache that loadImage reads, under any key.
	 */
	public void addBitmapTOMemory(String url, Bitmap bit) {
		if (imageMemoryCache != null) {
			imageMemoryCache.addBitmapToMemory(url, bit);
		}
	}

	public Bitmap getBitmapFromMemoryCache(String key) {
		if (TextUtils.isEmpty(key))
			return null;
		return imageMemoryCache.getBitmapFromMemory(key);
	}

	/**
	 * Decodes a local file at full size in RGB_565, which uses 2 bytes per pixel, and caches the
	 * bitmap under the path itself.
	 */
	public Bitmap getSDBitmap(String sourcePath) {
		Bitmap bmpDefaultPic = null;
		try {
			BitmapFactory.Options opt = new BitmapFactory.Options();
			opt.inPreferredConfig = Bitmap.Config.RGB_565;
			opt.inPurgeable = true;
			opt.inInputShareable = true;
			bmpDefaultPic = BitmapFactory.decodeFile(sourcePath, opt);
			if (bmpDefaultPic != null) {
				imageMemoryCache.addBitmapToMemory(sourcePath, bmpDefaultPic);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return bmpDefaultPic;
	}

	/**
	 * A first pass reads only the bounds. The sample size is the integer width / toWidth, so a
	 * 1000 px image with toWidth 300 asks for 3, which the decoder rounds down to 2. A toWidth of
	 * zero or one at least as wide leaves full size. The cache key appends the width, for example
	 * "/a.jpg300", so that sizes do not collide.
	 */
	public Bitmap getSDBitmap(String sourcePath, int toWidth) {
		Bitmap bitmap = null;
		try {
			BitmapFactory.Options opt = new BitmapFactory.Options();
			opt.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(sourcePath, opt);
			int width = opt.outWidth;
			if (width > toWidth) {
				if (toWidth > 0)
					opt.inSampleSize = width / toWidth;
			}
			opt.inJustDecodeBounds = false;
			opt.inPreferredConfig = Bitmap.Config.RGB_565;
			opt.inPurgeable = true;
			opt.inInputShareable = true;
			bitmap = BitmapFactory.decodeFile(sourcePath, opt);
			if (bitmap != null) {
				imageMemoryCache.addBitmapToMemory(sourcePath + toWidth, bitmap);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	/**
	 * download the bitmap of opt.url and cache it by opt.downCacheType, note
	 * that can not use when run in UI thread,the method always make Exception
	 * OOM when load large bit;
	 * 
	 * @param opt
	 *            the image options
	 * @param callback
	 */
	private Bitmap getBitmapFromNet(ImageOptions opt, ImageCallback callback) {

		Bitmap bmp = null;
		byte[] tmpPicByte = getImageBytes(opt, callback);
		if (tmpPicByte != null) {
			bmp = BitmapFactory.decodeByteArray(tmpPicByte, 0,
					tmpPicByte.length);
		} else {
			// Error code 2 is the value of Status_Progress, used here as a failure code when no
			// bytes arrived.
			handler.post(new ImageCallBackRunable(opt, new ImageResult(
					ImageCallBackRunable.Status_Faile, ImageCallBackRunable.Status_Progress),
					callback));
		}
		if (bmp != null) {
			// Type 0 stores in file and memory, type 1 only in file and type 2 only in memory; any
			// other value leaves the bitmap uncached.
			switch (opt.downCacheType) {
			case 0:
				imageFileCache.saveBitmapToFile(bmp, opt.url);
				imageMemoryCache.addBitmapToMemory(opt.url, bmp);
				// falls through
			case 1:
				imageFileCache.saveBitmapToFile(bmp, opt.url);
				break;
			case 2:
				imageMemoryCache.addBitmapToMemory(opt.url, bmp);
				break;
			}
		}else{
			// Posted with error code 3 whenever no bitmap was produced.
			handler.post(new ImageCallBackRunable(opt, new ImageResult(
					ImageCallBackRunable.Status_Faile, ImageCallBackRunable.Status_Faile),
					callback));
		}
		return bmp;
	}

	/**
	 * request the image bytes of opt.url, posting progress to the callback;
	 * notice that can not use when run in UI thread,the method always make
	 * Exception OOM when load large bit;
	 * 
	 * @param opt
	 *            the image options
	 * @param callBack
	 * @return the bytes, null if a request error occur
	 */
	private byte[] getImageBytes(ImageOptions opt, ImageCallback callBack) {

		// Buffers the whole body in memory, with a 5 s connect timeout and a 15 s read timeout.
		// Any exception leaves pic null, which is the caller's failure signal.
		byte[] pic = null;
		HttpURLConnection connection = null;
		InputStream istream = null;
		ByteArrayOutputStream output = null;
		try {
			URL url = new URL(opt.url);
			connection = (HttpURLConnection) url.openConnection();
			connection.setConnectTimeout(5000);
			connection.setReadTimeout(15000);
			istream = connection.getInputStream();
			output = new ByteArrayOutputStream();

			byte buffer[] = new byte[2048];
			int tmpLen = 0;
			// read file length
			int len = connection.getContentLength();
			// current load length
			int currentLen = 0;
			// pre progress
			int pro = -1;
			// Progress is posted only when the integer percent changes. For example, 3000 of 12000
			// bytes gives 25, and later chunks that still give 25 post nothing.
			while (tmpLen != -1) {
				tmpLen = istream.read(buffer);
				if (tmpLen != -1) {
					output.write(buffer, 0, tmpLen);
					output.flush();
					currentLen += tmpLen;
					// transfer progress
					int tmpPro = currentLen * 100 / len;
					if (pro != tmpPro) {
						pro = tmpPro;
						// Values outside 0 to 100 are dropped, as when more bytes arrive than
						// Content-Length reported.
						if (pro >= 0 && pro <= 100) {
							// post progress callback in UI Thread;
							handler.post(new ImageCallBackRunable(opt,
									new ImageResult(
											ImageCallBackRunable.Status_Progress,
											pro), callBack));
						}
					}
				}
			}
			pic = output.toByteArray();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Closes whatever was opened, even after an exception; a failure while closing is only
			// printed.
			try {
				if (connection != null)
					connection.disconnect();
				if (output != null)
					output.close();
				if (istream != null)
					istream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return pic;
	}
}
