/*
 * Shows a screenshot task: loadData fetches the task detail for the adAppId and jtTaskId from the
 * launching intent. setData stores that detail and loads its jtDescUrl into a WebView. The shot
 * button then captures the window, saves it as a JPEG and hands it to ViewShotSuccess. When the
 * detail has an adUrl, a capture is taken only while the WebView's current URL contains it. The
 * WebViewClient callbacks share errorFlag and faileUrl, so onPageFinished can swap the page for
 * the error panel and the reload button can retry the failed URL.
 */
package cn.jaltavia.android.mainapp.ui;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.AnimationUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.jaltavia.android.mainapp.R;
import cn.jaltavia.android.mainapp.base.ZKBaseActivity;
import cn.jaltavia.android.mainapp.model.tagPicTaskDetaileInfo;
import cn.jaltavia.android.mainapp.utils.IntentUtil;
import cn.jaltavia.android.mainapp.utils.JsonUtil;
import cn.jaltavia.android.mainapp.utils.PicSelecteUtil;
import cn.jaltavia.android.mainapp.utils.ZKUtils;
import cn.jaltavia.android.mainapp.view.ViewPicExample;
import cn.jaltavia.android.mainapp.view.ViewShotSuccess;
import cn.jaltavia.android.mainapp.view.ViewTitle;

import com.brasarel.net.HttpRequest;
import com.brasarel.net.ReqErrorCode;
import com.brasarel.net.ReqService;
import com.brasarel.utils.LogUtil;
import com.brasarel.utils.ToastUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class PicTaskWebShotAty extends ZKBaseActivity implements
		OnClickListener {

	// 传递过来的数据
	private String adAppId;
	private String jtTaskId;

	/**
	 * Invisible from initViews until setData shows it after the detail request succeeds.
	 */
	private RelativeLayout containerRL;

	private ViewTitle title;
	private WebView web;
	private Button shotPicBtn;
	private Button prePageBtn;
	private Button exampleBtn;
	private RelativeLayout refreshRL;
	private LinearLayout netErrorLL;
	private Button netErrorReload;

	private ViewPicExample picExample;
	private ViewShotSuccess viewShotSuccess;

	// 拿到的任务截图实例详情
	private tagPicTaskDetaileInfo data;

	// 其他数据
	private boolean errorFlag;
	/**
	 * URL of the last load that reported an error; the error panel's reload button loads it again.
	 */
	private String faileUrl;
	private int errorType = 1; // 1为网络连接类错误 2为其他加载错误
	/**
	 * True only while screenShot runs; onClick checks it alongside the fast double-click guard.
	 */
	private boolean isShoting;
	/**
	 * Cropped capture from the last screenShot, kept here because ViewShotSuccess.show receives it
	 * after that method returns.
	 */
	private Bitmap bit;
	/**
	 * Cleared before each capture attempt, so a failed save leaves it empty and no success view is
	 * shown.
	 */
	private String picPath;

	@Override
	protected void initVariables() {
		// getStringExtra yields null for a missing extra, and both values go unchanged into the
		// detail request.
		adAppId = getIntent().getStringExtra("adAppId");
		jtTaskId = getIntent().getStringExtra("jtTaskId");
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
		setContentView(R.layout.activity_taskpic_shotweb);

		containerRL = (RelativeLayout) findViewById(R.id.containerRL);
		refreshRL = (RelativeLayout) findViewById(R.id.refresh);
		containerRL.setVisibility(View.INVISIBLE);

		title = (ViewTitle) findViewById(R.id.title);
		title.initTitle(this, "截图任务详情");
		// colorBg is a static on TaskListActivity, and only a positive value replaces the title's
		// default background.
		if (TaskListActivity.colorBg > 0) {
			title.customBgColor(TaskListActivity.colorBg);
		}

		web = (WebView) findViewById(R.id.webView);
		exampleBtn = (Button) findViewById(R.id.example);
		shotPicBtn = (Button) findViewById(R.id.shotPic);
		prePageBtn = (Button) findViewById(R.id.prePage);

		exampleBtn.setOnClickListener(this);
		shotPicBtn.setOnClickListener(this);
		prePageBtn.setOnClickListener(this);
		refreshRL.setOnClickListener(this);
		exampleBtn.setOnClickListener(this);

		netErrorLL = (LinearLayout) findViewById(R.id.web_net_error);
		netErrorReload = (Button) findViewById(R.id.reLoad);
		netErrorReload.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing errorFlag before the retry lets onPageFinished show the WebView again
				// unless the new load also reports an error.
				errorFlag = false;
				netErrorLL.setVisibility(View.INVISIBLE);
				startWebLoading();
				web.loadUrl(faileUrl);
			}
		});
	}

	@SuppressLint("NewApi")
	private String screenShot() {
		String picPath = "";
		isShoting = true;

		// 获取屏幕
		View dView = getWindow().getDecorView();
		dView.setDrawingCacheEnabled(true);
		dView.buildDrawingCache();
		Bitmap bmp = dView.getDrawingCache();

		if (bmp != null) {
			// 去除状态栏
			Rect frame = new Rect();
			// frame.top of the visible display frame is used as the status bar height, e.g. a
			// 1920-row capture with top 72 keeps 1848 rows starting at row 72.
			getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
			int statusBarHeight = frame.top;
			bit = Bitmap.createBitmap(bmp, 0, statusBarHeight, bmp.getWidth(),
					bmp.getHeight() - statusBarHeight);
			dView.setDrawingCacheEnabled(false);

			if (bit != null) {
				// 判断图片大小：1280以上和超大图片才需要进行处理
				int size = 0;
				// getByteCount needs API 12; older devices get the same figure from row bytes
				// times height.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
					size = bit.getByteCount();
				} else {
					size = bit.getRowBytes() * bit.getHeight();
				}
				int picSize = 70;
				// picSize becomes 150 only when the capture is taller than 1280 rows and over 1536
				// KB, otherwise it stays 70. For example, 1080x1848 at 4 bytes per pixel is about
				// 7796 KB, so 150 is passed to saveFile.
				if (bit.getHeight() > 1280 && (size / 1024) > 1536) {
					picSize = 150;
				}
				picPath = PicSelecteUtil.saveFile("hongbxswebscreenshot.jpg",
						bit, picSize);// 保存图片
				if (TextUtils.isEmpty(picPath)) {
					ToastUtil.getInstance().showToast("截图保存失败请重试", 0);
				}
			} else {
				ToastUtil.getInstance().showToast("截图失败请重试", 0);
			}
			// Recycles the drawing cache bitmap once the crop has been saved or has failed.
			bmp.recycle();
		} else {
			ToastUtil.getInstance().showToast("截图失败请重试", 0);
		}
		isShoting = false;
		return picPath;
	}

	@Override
	protected void loadData() {
		// The same key and 1 are passed to showTimeoutDialog when the request times out.
		startNetLoading("screenshotsTask/detail", 1);
		Map<String, String> pData = new HashMap<String, String>();
		pData.put("adAppId", adAppId);
		pData.put("jtTaskId", jtTaskId);
		// HttpRequest.getSendData signs the parameters, and only a non-null parsed
		// tagPicTaskDetaileInfo reaches setData.
		ReqService.getInstance().req(
				this,
				"http://api.taskapp.example/api/android/v1/screenshotsTask/detail",
				HttpRequest.getSendData(pData,
						"YOUR_SIGN_KEY"), new AbstractRequestCallBack(){

					@Override
					public void onFail(int errorCode, String errorMessage,
							HttpRequest request) {
						super.onFail(errorCode, errorMessage, request);
						stopLoadingAnim();
						// Only timeouts get a dialog, which receives the request; other failures
						// get just the base callback's onFail.
						if(errorCode==ReqErrorCode.CODE_NETWORK_TIMEOUT){
							//显示超时处理对话框
							ZKUtils.showTimeoutDialog("screenshotsTask/detail",1 ,PicTaskWebShotAty.this, request);
						}
					}

					@Override
					public void onSuccess(final Object data) {
						stopLoadingAnim();
						tagPicTaskDetaileInfo info=JsonUtil.getObjFromeJSONObject((JSONObject)data, tagPicTaskDetaileInfo.class);
						if(info!=null){
							setData(info);
						}else{
							ToastUtil.getInstance().showToast(R.string.toast_error_data_analyze,
									0);
						}
					}
				});
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void setData(tagPicTaskDetaileInfo info) {
		if(info==null){
			back();
			return;
		}
		//保存详情接收数据
		data=info;
		//隐藏示例
		if (data.slPic == null || TextUtils.isEmpty(data.slPic.imgUrl)
				|| data.slPic.imgHeight <= 0 || data.slPic.imgWidth <= 0
				|| !data.slPic.imgUrl.startsWith("http")) {
			exampleBtn.setVisibility(View.INVISIBLE);
		}
		
		//显示内容框
		containerRL.setVisibility(View.VISIBLE);
		
		//设置web
		web.requestFocus();
		// JavaScript and DOM storage are enabled for the task page; wide viewport with overview
		// mode fits the page to the screen width.
		web.getSettings().setJavaScriptEnabled(true);
		web.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
		web.getSettings().setDomStorageEnabled(true);

		web.getSettings().setUseWideViewPort(true);
		web.getSettings().setLoadWithOverviewMode(true);
		web.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				if (web.canGoBack()) {
					prePageBtn.setVisibility(View.VISIBLE);
				} else {
					prePageBtn.setVisibility(View.INVISIBLE);
				}
				stopLoadingAnim();
				// 如果有错误，断网界面
				if (errorFlag) {
					netErrorLL.setVisibility(View.VISIBLE);
					web.setVisibility(View.INVISIBLE);
				} else {
					netErrorLL.setVisibility(View.GONE);
					web.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				// Connection, host-lookup and timeout errors count as type 1, network errors; any
				// other code is type 2.
				if (errorCode == ERROR_CONNECT || errorCode == ERROR_HOST_LOOKUP || errorCode == ERROR_TIMEOUT) {
					errorType = 1;
				} else {
					errorType = 2;
				}
				LogUtil.e("tag", "errorCode：" + errorCode + ",onReceivedError："
						+ description);
				faileUrl = failingUrl;
				errorFlag = true;
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				LogUtil.e("tag", "url===" + url);
				web.loadUrl(url);
				if (web.canGoBack()) {
					prePageBtn.setVisibility(View.VISIBLE);
				} else {
					prePageBtn.setVisibility(View.INVISIBLE);
				}
				return true;
			}
		});
		web.setWebChromeClient(new MyWebChromeClient());
		web.loadUrl(data.jtDescUrl);
	}

	/**
	 * Drives the loading indicator from page progress; at 100 the indicator is stopped after a
	 * one-second delay posted on the WebView.
	 */
	class MyWebChromeClient extends WebChromeClient {

		@Override
		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);
		}

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
			LogUtil.e("tag", "newProgress===" + newProgress);
			// Called on every progress callback, before the new progress value is applied.
			startWebLoading();
			changeWebLoadingProgress(newProgress);
			if (newProgress == 100) {
				web.postDelayed(new Runnable() {
					@Override
					public void run() {
						stopLoadingAnim();
					}
				}, 1000);
			}
		}
	}

	@Override
	public void back() {
		// Also reached from setData on a null detail and from the back key when no overlay handles
		// it.
		IntentUtil.finishActivity(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is always consumed: an open example view, then the success view, gets the
		// first chance, and the activity finishes only if neither handles it.
		boolean flag = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (picExample != null && picExample.backKeyDown()) {
			} else if (viewShotSuccess != null
					&& viewShotSuccess.backKeyDown()) {
			} else {
				back();
			}
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	@Override
	public void newUrl(String url, String shareMsg) {

	}

	@Override
	public void OnResumeRefresh(boolean resume) {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.example:
			// Built once from slPic on the first tap and reused afterwards.
			if (picExample == null) {
				picExample = new ViewPicExample(this, data.slPic);
			}
			picExample.show();
			picExample.startAnimation(AnimationUtils.loadAnimation(this,
					R.anim.activity_zoom_in));
			break;
		case R.id.refresh:
			if (web != null) {
				// errorFlag is cleared first so a successful reload shows the WebView again.
				errorFlag = false;
				web.reload();
			}
			break;
		case R.id.shotPic:
			// Blocks a rapid repeat tap and a tap that arrives while screenShot is still running.
			if (!ZKUtils.isFastDoubleClick() && !isShoting) {
				picPath = "";
				if (TextUtils.isEmpty(data.adUrl)) {
					// 不需要验证地址,直接截图
					picPath = screenShot();

					if (!TextUtils.isEmpty(picPath)) {
						if (viewShotSuccess == null) {
							viewShotSuccess = new ViewShotSuccess(this,
									data.submitTip, data.slPic);
						}
						// The success view gets the cropped bitmap held in bit and the saved path,
						// along with the ad and task ids from the detail.
						viewShotSuccess.show(
								2, bit,
								picPath, data.adId, data.jtTaskId, 0);
					}
				} else {
					String url = web.getUrl();
					// A substring match, not equality, so any page whose URL contains adUrl, query
					// strings included, may be captured.
					if (url != null && url.contains(data.adUrl)) {
						// 允许截图
						picPath = screenShot();
						if (!TextUtils.isEmpty(picPath)) {
							if (viewShotSuccess == null) {
								viewShotSuccess = new ViewShotSuccess(this,
										data.submitTip, data.slPic);
							}
							viewShotSuccess.show(
									2, bit,
									picPath, data.adId, data.jtTaskId, 0);
						}
					} else {
						// 对不起请根据要求浏览正确页面
						ToastUtil.getInstance().showToast("请按照截图要求进行截图",
								0);
					}
				}
			}
			break;
		case R.id.prePage:
			if (web.canGoBack()) {
				errorFlag = false;
				web.goBack();
				// canGoBack is checked again after goBack to set the button, and onPageFinished
				// checks once more when the earlier page loads.
				if (web.canGoBack()) {
					prePageBtn.setVisibility(View.VISIBLE);
				} else {
					prePageBtn.setVisibility(View.INVISIBLE);
				}
			}
			break;
		default:
			break;
		}

	}
}
