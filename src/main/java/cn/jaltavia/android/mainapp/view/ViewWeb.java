/*
 * A WebView wrapper that reports loading progress and outcome to a ZKBaseActivity, shows a reload
 * panel after a load error, opens links to other hosts and downloads in outside apps, answers page
 * file inputs with a cropped photo-album picture, and saves long-pressed images to DCIM/Camera.
 * loadUrl must be called first, because it sets aty, which almost every callback dereferences.
 * errorFlag is set by onReceivedError and read in onPageFinished to choose between page and reload
 * panel. The hosting activity must forward its results to onActivityResult so the picker can
 * finish or a cancel can answer the page.
 */
package cn.jaltavia.android.mainapp.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Base64;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jaltavia.android.mainapp.R;
import cn.jaltavia.android.mainapp.base.ZKBaseActivity;
import cn.jaltavia.android.mainapp.ui.JsObject;
import cn.jaltavia.android.mainapp.ui.crop.ImgSelHolder;
import cn.jaltavia.android.mainapp.ui.crop.PicCallBack;
import cn.jaltavia.android.mainapp.ui.crop.PicData;
import cn.jaltavia.android.mainapp.utils.PicSelecteUtil;
import cn.jaltavia.android.mainapp.utils.ZKUtils;

import com.brasarel.imageloader.ImageCallback;
import com.brasarel.imageloader.ImageManager;
import com.brasarel.imageloader.ImageOptions;
import com.brasarel.utils.BaseUtils;
import com.brasarel.utils.LogUtil;
import com.brasarel.utils.ToastUtil;

import java.io.File;

public class ViewWeb extends RelativeLayout  {
	private ValueCallback<Uri[]> filePathCallback;
	private ValueCallback<Uri> uploadFile;
	
	/**
	 * 1 means the pending request came through a legacy openFileChooser (single Uri), 2 through
	 * onShowFileChooser (Uri array); the picker result and cancel paths use it to pick which
	 * callback to answer.
	 */
	private int type; // 上传选择文件相关参数
	public PicSelecteUtil psu;
	private PicData picData;

	private WebView web;
	private LinearLayout reloadLL;
	private TextView refresh;
	/**
	 * Set on a load error and cleared only by the refresh button, so every later onPageFinished
	 * keeps showing the reload panel until the user retries.
	 */
	private boolean errorFlag;
	
	/**
	 * Last URL reported by onReceivedError; the refresh button reloads this one, not the page
	 * first passed to loadUrl.
	 */
	private String faileUrl;
	/**
	 * Null when loadUrl got a null URL; then shouldOverrideUrlLoading keeps every link inside the
	 * WebView.
	 */
	private String loadHost; // 应用打开的站点
	/**
	 * When 1, loadUrl and progress updates leave the activity's loading indicator alone.
	 */
	private int from;
	
	private final static int FILECHOOSER_RESULTCODE = 10000;
	private final static int FILECHOOSER_RESULTCODE_ANDROID5 = 20000;
	/**
	 * Assigned only in loadUrl.
	 */
	private ZKBaseActivity aty;
	
	public ViewWeb(Context context) {
		super(context);
		init(context);
	}

	public ViewWeb(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public ViewWeb(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	
	@SuppressLint({ "SetJavaScriptEnabled", "JavascriptInterface" })
	private void init(Context con) {
		View.inflate(con, R.layout.view_web_lay, this);
		web = (WebView) findViewById(R.id.webView);
		
		refresh = (TextView) findViewById(R.id.refresh);
		reloadLL = (LinearLayout) findViewById(R.id.web_reload);
		
		refresh.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				errorFlag = false;
				reloadLL.setVisibility(View.INVISIBLE);
				// The loading animation is restarted before retrying, so onPageFinished can stop
				// it again.
				aty.startWebLoading();
				web.loadUrl(faileUrl);
			}
		});
		
		web.requestFocus();
		// 支持网页中的JS脚本代码的执行
		web.getSettings().setJavaScriptEnabled(true);
		WebSettings webSettings = web.getSettings();
		webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
		webSettings.setDomStorageEnabled(true);
        // Wide viewport together with overview mode makes pages lay out at their declared width
        // and zoom out to fit the screen.
        webSettings.setUseWideViewPort(true);  
        webSettings.setLoadWithOverviewMode(true);  

		web.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				LogUtil.e("tag", "web onPageFinished");

				// The animation stops whichever way the load ended; errorFlag then decides which
				// of the two views is shown.
				aty.stopLoadingAnim();
				if (errorFlag) {
					aty.homeWebloadFinish(false);
					reloadLL.setVisibility(View.VISIBLE);
					web.setVisibility(View.INVISIBLE);
				} else {
					aty.homeWebloadFinish(true);
					reloadLL.setVisibility(View.GONE);
					web.setVisibility(View.VISIBLE);
				}

			}
			@Override
			public void onReceivedError(WebView view, int errorCode, String description,
					String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				LogUtil.e("tag", "errorCode：" + errorCode + ",onReceivedError：" + description);
				
				// Only the failure is recorded here; the panel switch waits for onPageFinished.
				faileUrl = failingUrl;
				
				errorFlag = true;

			}
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// 别的站点的链接交给外部浏览器，网页里的应用接口只留给打开的站点
				Uri uri = Uri.parse(url);
				// Hosts are compared exactly, so a link to a different subdomain of the loaded
				// site also leaves the app; returning true stops the WebView from loading it,
				// false lets it load in place.
				if (loadHost != null && !loadHost.equals(uri.getHost())) {
					aty.startActivity(new Intent(Intent.ACTION_VIEW, uri));
					return true;
				}
				return false;
			}
			
		});
		
		web.setWebChromeClient(new MyWebChromeClient());
		
		web.setDownloadListener(new MyWebViewDownLoadListener());  
		
		web.setOnLongClickListener(new OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				WebView.HitTestResult result = ((WebView) v).getHitTestResult();
				if (result == null) {
					return false;
				} 
				// Only plain image hits are handled; extra is the image URL or data URI that
				// savePic parses, and returning false leaves other long presses to default
				// handling.
				if (result.getType() == WebView.HitTestResult.IMAGE_TYPE) {//长按的是图片的时候  
					String extra = result.getExtra();
					LogUtil.e("tag", "pic extra===" + extra);
					showDialog(extra);
					return true;
				} else {
					return false;
				}
			}
		});
	}
	
	/**
	 * Downloads are not fetched here; the URL is handed to whatever app handles ACTION_VIEW.
	 */
	private class MyWebViewDownLoadListener implements DownloadListener {  
		  
		@Override  
		public void onDownloadStart(String url, String userAgent,  
		                    String contentDisposition, String mimetype,  
		                    long contentLength) {  
		    Uri uri = Uri.parse(url);  
		    Intent intent = new Intent(Intent.ACTION_VIEW, uri);  
		    aty.startActivity(intent);  
		}  
	}
	
	class MyWebChromeClient extends WebChromeClient {

		@Override
		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);
		}
		
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
			LogUtil.e("tag", "web progress==" + newProgress);
			if (from != 1) {
				aty.changeWebLoadingProgress(newProgress);
				
				if (newProgress == 100) {
					// A second stop of the animation one second after progress reaches 100, in
					// addition to the one in onPageFinished.
					web.postDelayed(new Runnable() {
						
						@Override
						public void run() {
							aty.stopLoadingAnim();
						}
					}, 1000);
				}
			}
		}

		@Override
		public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
			chosePicForAndroid5(filePathCallback);
			// Returning true takes over the request, so filePathCallback must later get a value,
			// which upPic's callback or onActivityResult supplies.
			return true;
		}

		/**
		 * These three overloads all end in chosePic, ignoring acceptType and capture.
		 */
		public void openFileChooser(ValueCallback<Uri> uploadFile) {
	     openFileChooser(uploadFile, "");
		}

		public void openFileChooser(ValueCallback<Uri> uploadFile, String acceptType) {
			 chosePic(uploadFile);
		}

		public void openFileChooser(ValueCallback<Uri> uploadFile, String acceptType, String capture) {
	    	openFileChooser( uploadFile, acceptType);
		}
	}
	
	public void showDialog(String data) {
		final DialogManager dm = new DialogManager(aty);
		// Only the left button saves; back and the right button just close the dialog.
		dm.initDialog(11, new DialogInterface() {
			
			@Override
			public void back() {
				super.back();
				dm.cancelDialog();
			}

			@Override
			public void clickLeftBtn() {
				super.clickLeftBtn();
				dm.cancelDialog();
				savePic(data);
			}

			@Override
			public void clickRightBtn() {
				super.clickRightBtn();
				dm.cancelDialog();
			}
		});
		dm.typeSaveWebPicTip();
		dm.showDialog();
	}
	
	private void upPic() {
		// Created lazily on first pick and then reused, so onActivityResult can reach it.
		if (psu == null) {
			psu = new PicSelecteUtil(aty);
		}
		ImgSelHolder holder = new ImgSelHolder();
		// Index 0, a maximum width of 200, a generated file name and cropping on make up the
		// selection request.
		holder.idx = 0;
		holder.maxW = 200;
		holder.fileName = PicSelecteUtil.getPhotoFileName();
		holder.isCrop = true;
		psu.setData(holder, new PicCallBack() {

			@Override
			public void back(PicData obj) {
				picData = obj;
				// Status 1 counts as success: the saved file becomes a file Uri for whichever
				// callback type names; any other status shows a toast and answers null or an empty
				// array so the pending request still gets a reply.
				if (obj.status == 1) {
					File newFile = new File(picData.fileSavePath);
					Uri result = Uri.fromFile(newFile);
					if (type == 1) {
						uploadFile.onReceiveValue(result);
					} else {
						filePathCallback.onReceiveValue(new Uri[] { result });
					}
				} else {
					choiceFail();
					if (type == 1) {
						uploadFile.onReceiveValue(null);
					} else {
						filePathCallback.onReceiveValue(new Uri[]{});
					}
				}
			}
		});
		psu.selectePicFromPhotoAlbum();
	}

	private void choiceFail() {
		ToastUtil.getInstance().showToast("\u9009\u62e9\u56fe\u7247\u5931\u8d25", Toast.LENGTH_SHORT);
	}
	
	private void chosePic(ValueCallback<Uri> uploadFile) {
		this.uploadFile = uploadFile;
		type = 1;
		upPic();
	}
	
	private void chosePicForAndroid5(ValueCallback<Uri[]> filePathCallback) {
		this.filePathCallback = filePathCallback;
		type = 2;
		upPic();
	}
	
	public void savePic(String extra) {
		if (!TextUtils.isEmpty(extra)) {
			// A string containing "http" is treated as a URL; the name is its last path segment,
			// e.g. ".../img/a.jpg" gives "a.jpg".
			if (extra.contains("http")) {//图片网址
				String fileName = extra.substring(extra.lastIndexOf("/") + 1, extra.length());
				if (!BaseUtils.hasSdcard()) {
					ToastUtil.getInstance().showToast("\u8bf7\u63d2\u5165Sdcard\uff0c\u518d\u8fdb\u884c\u4fdd\u5b58", Toast.LENGTH_LONG);
				} else {
					// isDcimCameraExist returns the directory with a trailing slash, so plain
					// concatenation forms the file path.
					final String filePath = isDcimCameraExist() + fileName;
					ImageManager.getInstance().loadImage(extra, filePath, new ImageCallback() {
						
						@Override
						public void OnSuccess(ImageOptions opt, Bitmap img) {
							// The media scanner broadcast lets the gallery list the new file.
							aty.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + filePath)));
							savePicSuccess();
						}
						
						@Override
						public void OnProgress(ImageOptions opt, int progress) {
							
						}
						
						@Override
						public void OnFailed(ImageOptions opt, int errorCode) {
							savePicFail();
						}
					});
				}
			} else {
				// Anything else is read as a data URI: text before the first comma is the header,
				// the part after it the Base64 body, e.g. "data:image/png;base64,AAAA" gives
				// header "data:image/png;base64".
				String[] array = extra.split(",");
				if (array != null && array.length >= 2) {
					String header = array[0];
					String bitmapStr = array[1];
					LogUtil.e("ViewWeb", "extra=" + extra);
					Bitmap bit = stringtoBitmap(bitmapStr);
					if (bit != null) {
						CompressFormat format;
						String fileName = "hongbxs_" + System.currentTimeMillis();
						// A header naming png saves as PNG; every other type is re-encoded as
						// JPEG.
						if (header.contains("png")) {
							format = CompressFormat.PNG;
							fileName += ".png";
						} else {
							format = CompressFormat.JPEG;
							fileName += ".jpg";
						}
						if (!BaseUtils.hasSdcard()) {
							ToastUtil.getInstance().showToast("\u8bf7\u63d2\u5165Sdcard\uff0c\u518d\u8fdb\u884c\u4fdd\u5b58", Toast.LENGTH_LONG);
						} else {
							String path = isDcimCameraExist() + fileName;
							// A non-empty return from ZKUtils.savePic is taken as success.
							if (!TextUtils.isEmpty(ZKUtils.savePic(path, bit, format))) {
								aty.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + path)));
								savePicSuccess();
							} else {
								savePicFail();
							}
						}
					} else {
						savePicFail();
					}
				} else {
					savePicFail();
				}
			}
		}
	}
	
	/**
	 * Creates DCIM/Camera under external storage when absent and returns its path either way,
	 * without checking the mkdirs result.
	 */
	public static String isDcimCameraExist(){
		File sdDir = Environment.getExternalStorageDirectory();
		File file = new File(sdDir.toString() + "/DCIM/Camera/");
		String path  = sdDir.toString() + "/DCIM/Camera/";
		if (!file.exists()) {
			file.mkdirs();
		}
		return path;
	}
	
	private void savePicFail() {
		ToastUtil.getInstance().showToast("\u4fdd\u5b58\u56fe\u7247\u5931\u8d25\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5", Toast.LENGTH_SHORT);
	}
	
	private void savePicSuccess() {
		ToastUtil.getInstance().showToast("\u4fdd\u5b58\u56fe\u7247\u6210\u529f", Toast.LENGTH_SHORT);
	}
	
	public Bitmap stringtoBitmap(String string) {
		// 将字符串转换成Bitmap类型 
		Bitmap bitmap = null;
		try {
			// Decode errors are caught and logged, leaving null; decodeByteArray also yields null
			// when the bytes are not an image, and savePic treats both as failure.
			byte[] bitmapArray = Base64.decode(string, Base64.DEFAULT);
			bitmap = BitmapFactory.decodeByteArray(bitmapArray, 0, bitmapArray.length);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bitmap;
	}
	
	public void clearData() {

	}
	
	/**
	 * aty and from are set before anything that uses them; the JavaScript bridge is added under
	 * the name appSuperExt before the first load so the page can reach JsObject.
	 */
	public void loadUrl(final ZKBaseActivity aty, String url, int from) {
		this.from = from;
		this.aty = aty;
		if (from != 1) {
			this.aty.startWebLoading();
		}
		web.addJavascriptInterface(new JsObject(aty, web), "appSuperExt");
		loadHost = url == null ? null : Uri.parse(url).getHost();
		
		LogUtil.e("tag", "loadUrl==" + url);
		web.loadUrl(url);
	}
	
	public void refresh() {
		if (web != null) {
			web.reload();
		}
	}
	
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request codes with all of bits 0xF000 set are handled, e.g. 0xF001 & 0xF000 =
		// 0xF000 passes while 0x1001 gives 0x1000 and is ignored.
		if ((requestCode & 0xF000) == 0xF000) {
			if (resultCode == Activity.RESULT_OK) {
				if (psu != null) {
					psu.onSelectePicBack(requestCode, data);
				}
			} else {
				// On cancel the pending request is answered with null or an empty array, chosen by
				// type.
				LogUtil.e("tag", "\u672a\u9009\u62e9\u56fe\u7247");
				if (type == 1) {
					uploadFile.onReceiveValue(null);
				} else {
					filePathCallback.onReceiveValue(new Uri[] {});
				}
			}
		}
	}
}
