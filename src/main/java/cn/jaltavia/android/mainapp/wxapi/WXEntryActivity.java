/*
 * Handles WeChat SDK callbacks for this app. initVariables creates the API object and passes the
 * launching intent to it, and onNewIntent passes any later intent, with this activity as the event
 * handler. onResp maps the response code to a string resource, shows it as a toast and finishes. A
 * successful auth response whose state is LOGIN_WECHAT goes to loginWechatSuc with its code, and
 * any other success goes to shareResultToServer. Incoming requests just close the activity.
 */
package cn.jaltavia.android.mainapp.wxapi;

import android.content.Intent;
import android.os.Bundle;

import cn.jaltavia.android.mainapp.R;
import cn.jaltavia.android.mainapp.base.ZKBaseActivity;
import cn.jaltavia.android.mainapp.utils.SLogUtil;

import com.brasarel.utils.ToastUtil;
import com.google.gson.Gson;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXEntryActivity extends ZKBaseActivity implements
		IWXAPIEventHandler {

	private IWXAPI api;

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replaces the stored intent so that later getIntent calls see this one rather than the
		// original launch intent.
		setIntent(intent);
		// Relies on api having been created in initVariables before any new intent arrives.
		api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
		finish();
	}

	// 微信返回后通过此方法处理回调结果
	@Override
	public void onResp(BaseResp resp) {
		SLogUtil.i_test(new Gson().toJson(resp));

		int result = 0;
		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_OK:
			// share responses are not SendAuth.Resp
			SendAuth.Resp authResp = resp instanceof SendAuth.Resp ? (SendAuth.Resp) resp : null;
			// Putting the constant check after the null checks means a share response, or an auth
			// response without a state, falls to the share branch.
			if(null != authResp && null != authResp.state && authResp.state.equals("LOGIN_WECHAT")){
				result = R.string.login_wechat_suc;
				loginWechatSuc(authResp.code);
			}else{
				result = R.string.errcode_success;
				shareResultToServer();
			}
			break;
		case BaseResp.ErrCode.ERR_USER_CANCEL:
			result = R.string.errcode_cancel;
			break;
		case BaseResp.ErrCode.ERR_AUTH_DENIED:
			result = R.string.errcode_deny;
			break;
		default:
			result = R.string.errcode_unknown; 

			break;
		}

		String re = getResources().getString(result);

		// The response code picks the message, and the toast is shown just before the activity
		// closes.
		ToastUtil.getInstance().showToast(re, 0);
		finish();
	}

	@Override
	protected void initVariables() {
		api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", true);
		api.handleIntent(getIntent(), this);
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {

	}

	@Override
	protected void loadData() {
	}

	@Override
	public void back() {
		
	}

	@Override
	public void newUrl(String url, String title) {

	}

	@Override
	public void OnResumeRefresh(boolean refreshFlag) {
		
	}
}
