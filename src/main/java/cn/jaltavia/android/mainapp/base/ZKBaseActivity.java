/*
 * Base for the app's screens. Every live instance sits in one static stack: onCreate appends it
 * and onDestroy removes it, so the last entry is the top screen and index 0 the oldest. Requests
 * that use AbstractRequestCallBack toast failures and offer Wi-Fi settings on a network check. On
 * session expiry the oldest screen closes the rest and fetches a new access token. Sharing reads
 * the config cached at login and sends it to QQ or WeChat. A completed QQ share reaches the
 * listener through onActivityResult and is then reported to the server.
 */
package cn.jaltavia.android.mainapp.base;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;

import cn.jaltavia.android.mainapp.R;
import cn.jaltavia.android.mainapp.cache.CacheData;
import cn.jaltavia.android.mainapp.model.tagLoginInfor;
import cn.jaltavia.android.mainapp.ui.JsObject;
import cn.jaltavia.android.mainapp.utils.AppUpdateUtil;
import cn.jaltavia.android.mainapp.utils.ZKUtils;
import cn.jaltavia.android.mainapp.view.DialogInterface;
import cn.jaltavia.android.mainapp.view.DialogManager;
import cn.jaltavia.android.mainapp.view.ViewLoading;

import com.brasarel.base.BaseActivity;
import com.brasarel.imageloader.ImageManager;
import com.brasarel.net.HttpRequest;
import com.brasarel.net.ReqService;
import com.brasarel.net.RequestCallback;
import com.brasarel.utils.ToastUtil;
import com.tencent.connect.share.QQShare;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 所有页面的基类：onCreate 依次调用 initVariables、initViews、loadData；提供加载条、页面栈、
 * 登录/分享等公共方法。返回键不转给 back()，需要的子类自己重写 onKeyDown。
 */
public abstract class ZKBaseActivity extends BaseActivity {

	/**
	 * Base of every request made here; endpoint paths are appended, as in API +
	 * "user/refreshToken".
	 */
	private static final String API = "http://api.server.example/api/android/v1/";

	// 页面栈，按创建顺序
	private static List<ZKBaseActivity> activityStack = new ArrayList<ZKBaseActivity>();

	/**
	 * Static, so any screen can register before binding starts and any instance running
	 * loginWechatSuc can call it. A new registration replaces the previous one.
	 */
	private static BindWechatListener bindWechatListener;

	private ViewLoading viewLoading;
	private JsObject jsObject;
	/**
	 * Created on the first QQ share together with qqShareListener. Until then onActivityResult
	 * skips the QQ result.
	 */
	private Tencent tencent;
	private IUiListener qqShareListener;

	public interface BindWechatListener {
		void success();
	}

	public static void SetBindWechatListener(BindWechatListener l) {
		bindWechatListener = l;
	}

	/**
	 * Returns the most recently created screen that is still alive, or null when none is.
	 */
	public static ZKBaseActivity getTopAty() {
		if (activityStack.isEmpty())
			return null;
		return activityStack.get(activityStack.size() - 1);
	}

	/**
	 * 请求回调：失败时提示用户，子类只需处理 onSuccess 和各自的失败码。
	 */
	public abstract class AbstractRequestCallBack implements RequestCallback {

		/**
		 * Shows the server's message when there is one; an empty message fails silently.
		 * Subclasses override this for their own error codes.
		 */
		@Override
		public void onFail(int errorCode, String errorMessage, HttpRequest req) {
			if (!TextUtils.isEmpty(errorMessage))
				ToastUtil.getInstance().showToast(errorMessage, 0);
		}

		// 网络需要验证（重定向）
		@Override
		public void onNetVerify() {
			final DialogManager dm = new DialogManager(ZKBaseActivity.this);
			// The button opens the system Wi-Fi settings; back only closes the dialog.
			dm.initDialog(2, new DialogInterface() {
				@Override
				public void clickBtn() {
					dm.cancelDialog();
					startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
				}

				@Override
				public void back() {
					dm.cancelDialog();
				}
			});
			dm.typeNetVerify();
			dm.showDialog();
		}

		// session 失效
		@Override
		public void onCookieExpired() {
			tokenInvalid();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Added before the hooks run, so code in initViews or loadData already sees this screen as
		// the top.
		activityStack.add(this);
		viewLoading = new ViewLoading(this);
		initVariables();
		initViews(savedInstanceState);
		loadData();
	}

	@Override
	protected void onDestroy() {
		// Removal happens only on destroy, so a screen that has been finished stays in the stack
		// until the system destroys it.
		activityStack.remove(this);
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// QQ分享的结果
		if (qqShareListener != null)
			Tencent.onActivityResultData(requestCode, resultCode, data, qqShareListener);
	}

	/** 读取intent参数、初始化变量 */
	protected abstract void initVariables();

	/** 加载布局、初始化控件 */
	protected abstract void initViews(Bundle savedInstanceState);

	/** 首次加载数据 */
	protected abstract void loadData();

	/** 离开当前页面（标题栏返回等） */
	public abstract void back();

	/** 下次 onResume 时是否刷新 */
	public abstract void OnResumeRefresh(boolean refreshFlag);

	/**
	 * Empty hooks that subclasses override as needed.
	 */
	public void newUrl(String url, String title) {
	}

	public void homeWebloadFinish(boolean flag) {
	}

	public void scanResult(int status, int fileDirCount) {
	}

	public void screenShots(int type, String fileDirPath, String filePath, int rotate) {
	}

	public void reLogin() {
	}

	public void loginSuccess() {
	}

	// {{ 加载条
	public void startWebLoading() {
		viewLoading.startWebLoading();
	}

	public void changeWebLoadingProgress(int progress) {
		viewLoading.changeLoadProgress(progress);
	}

	public void startNetLoading(String api, int interruptLevel) {
		viewLoading.startNetLoading(api, interruptLevel);
	}

	public void stopLoadingAnim() {
		viewLoading.stopLoadingAnim();
	}

	public void stopLoadingAnimByApi(String api) {
		viewLoading.stopLoadingAnim(api);
	}

	// 只显示加载条，不拦截点击
	public void showLoading() {
		// Started with an empty api and level 0. hindLoading ends it through the no-argument
		// stopLoadingAnim.
		viewLoading.startNetLoading("", 0);
	}

	public void hindLoading() {
		viewLoading.stopLoadingAnim();
	}
	// }}

	/**
	 * 关闭除自己以外的所有页面
	 */
	public void popAllActivity() {
		// Iterates over a copy, so the loop never walks the live list while destroyed screens
		// remove themselves from it.
		for (ZKBaseActivity aty : new ArrayList<ZKBaseActivity>(activityStack)) {
			if (aty != this)
				aty.finish();
		}
	}

	/**
	 * token失效：关闭其他页面，由首页刷新token并重新登录
	 */
	public void tokenInvalid() {
		// The oldest live screen does the work, whichever screen saw the expiry: it closes every
		// other screen and then requests the token.
		ZKBaseActivity main = activityStack.get(0);
		main.popAllActivity();
		main.refreshToken();
	}

	public void refreshToken() {
		// Sends no body fields. On success a non-empty accessToken replaces the cached one; an
		// empty or missing value leaves the old token in place.
		ReqService.getInstance().req(this, API + "user/refreshToken",
				HttpRequest.getSendData(null, "YOUR_SIGN_KEY"),
				new AbstractRequestCallBack() {
					@Override
					public void onSuccess(Object data) {
						String token = ((JSONObject) data).optString("accessToken");
						if (!TextUtils.isEmpty(token))
							CacheData.loginData.accessToken = token;
					}
				});
	}

	public void clickUpdateVersion() {
		// Checks against the version info cached at login.
		new AppUpdateUtil(this).checkUpdate(CacheData.loginData.appVerInfo, 3);
	}

	public void setJsObject(JsObject jsObject) {
		this.jsObject = jsObject;
	}

	public void pushJump(String type, String data) {
		// Push jumps are dropped when no JsObject has been set on this screen.
		if (jsObject != null)
			jsObject.pushJump(type, data);
	}

	/**
	 * 网页点击分享，用登录返回的分享配置
	 * @param type 1:QQ好友 2:QQ空间 3:微信好友 4:微信朋友圈
	 */
	public void clickOnShare(String type) {
		tagLoginInfor.ShareConfig sc = CacheData.loginData.shareConfig;
		// A missing config, or an IDShare of 0, makes the click do nothing. For example, type "2"
		// goes to shareQQ with zone true, type "3" goes to share2Wechat with session true, and
		// other types are ignored.
		if (sc == null || sc.IDShare == 0)
			return;
		if ("1".equals(type) || "2".equals(type)) {
			shareQQ(sc, "2".equals(type));
		} else if ("3".equals(type) || "4".equals(type)) {
			share2Wechat(sc, "3".equals(type));
		}
	}

	private void share2Wechat(tagLoginInfor.ShareConfig sc, boolean session) {
		try {
			IWXAPI wxapi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", true);
			// 图标在登录后已预加载
			Bitmap bmp = ImageManager.getInstance().getBitmapFromNative(sc.Icon);
			// Uses the launcher icon when the cached icon is not found.
			if (bmp == null) {
				bmp = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
			}
			WXWebpageObject webObject = new WXWebpageObject();
			// session true sends UrlWeixinHY to a chat; false posts UrlWeixinPYQ to the timeline.
			// The scene set below follows the same flag.
			webObject.webpageUrl = session ? sc.UrlWeixinHY : sc.UrlWeixinPYQ;
			WXMediaMessage msg = new WXMediaMessage(webObject);
			msg.title = sc.Title;
			msg.description = sc.Content;
			msg.thumbData = ZKUtils.bmpToByteArray(Bitmap.createScaledBitmap(bmp, 150, 150, true), true);
			SendMessageToWX.Req req = new SendMessageToWX.Req();
			// The millisecond timestamp gives each request its own transaction id.
			req.transaction = "webPage" + System.currentTimeMillis();
			req.message = msg;
			req.scene = session ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
			wxapi.sendReq(req);
		} catch (Exception e) {
			ToastUtil.getInstance().showToast("分享异常", 0);
		}
	}

	private void shareQQ(tagLoginInfor.ShareConfig sc, boolean zone) {
		try {
			Bundle params = new Bundle();
			params.putString(QQShare.SHARE_TO_QQ_TITLE, sc.Title);
			params.putString(QQShare.SHARE_TO_QQ_SUMMARY, sc.Content);
			params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_DEFAULT);
			// Built once per activity and then reused; onActivityResult hands QQ results to this
			// same listener.
			if (tencent == null) {
				tencent = Tencent.createInstance("YOUR_QQ_APP_ID", getApplicationContext());
				qqShareListener = new IUiListener() {
					@Override
					public void onComplete(Object o) {
						ToastUtil.getInstance().showToast("分享成功", 0);
						// Only a completed share is reported. Errors and cancels only show a
						// toast.
						shareResultToServer();
					}

					@Override
					public void onError(UiError uiError) {
						ToastUtil.getInstance().showToast("分享错误" + uiError.errorMessage, 0);
					}

					@Override
					public void onCancel() {
						ToastUtil.getInstance().showToast("分享取消", 0);
					}
				};
			}
			// Qzone takes UrlQQZone and a list of image urls holding just Pic. A friend share
			// takes UrlQQHy and the single Icon url.
			if (zone) {
				params.putString(QQShare.SHARE_TO_QQ_TARGET_URL, sc.UrlQQZone);
				ArrayList<String> imgUrlList = new ArrayList<String>();
				imgUrlList.add(sc.Pic);
				params.putStringArrayList(QQShare.SHARE_TO_QQ_IMAGE_URL, imgUrlList);
				tencent.shareToQzone(this, params, qqShareListener);
			} else {
				params.putString(QQShare.SHARE_TO_QQ_TARGET_URL, sc.UrlQQHy);
				params.putString(QQShare.SHARE_TO_QQ_IMAGE_URL, sc.Icon);
				tencent.shareToQQ(this, params, qqShareListener);
			}
		} catch (Exception e) {
			ToastUtil.getInstance().showToast("分享异常", 0);
		}
	}

	/**
	 * 分享成功，通知服务器
	 */
	public void shareResultToServer() {
		Map<String, String> postData = new HashMap<String, String>();
		// Both values come from the cached login data. The reply is ignored, and failures only
		// toast through the base callback.
		postData.put("uid", CacheData.loginData.userId);
		postData.put("accessToken", CacheData.loginData.accessToken);
		ReqService.getInstance().req(this, API + "count/shareOk",
				HttpRequest.getSendData(postData, "YOUR_SIGN_KEY"),
				new AbstractRequestCallBack() {
					@Override
					public void onSuccess(Object data) {
					}
				});
	}

	/**
	 * 微信授权成功，把code交给服务器绑定微信
	 */
	public void loginWechatSuc(String code) {
		Map<String, String> postData = new HashMap<String, String>();
		postData.put("uid", CacheData.loginData.userId);
		postData.put("accessToken", CacheData.loginData.accessToken);
		// code comes from WeChat authorization. The registered listener, if any, is told only when
		// the server succeeds.
		postData.put("code", code);
		ReqService.getInstance().req(this, API + "user/bindWechat",
				HttpRequest.getSendData(postData, "YOUR_SIGN_KEY"),
				new AbstractRequestCallBack() {
					@Override
					public void onSuccess(Object data) {
						if (bindWechatListener != null)
							bindWechatListener.success();
					}
				});
	}
}
