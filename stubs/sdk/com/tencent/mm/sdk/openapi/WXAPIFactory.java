// Stand-in for the WeChat SDK (libammsdk) class com.tencent.mm.sdk.openapi.WXAPIFactory and the
// IWXAPI it returns. WeChat counts as installed when the package com.tencent.mm is on the device.
// sendReq answers the way WeChat does: it starts the app's <package>.wxapi.WXEntryActivity with
// the answer in the Intent's extras (below), where handleIntent hands it to onResp.
// A share is answered ERR_OK; a sign-in (SendAuth.Req) is answered ERR_OK with a code and the
// request's state. Another answer (cancel, deny) is an Intent with the same extras.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

public class WXAPIFactory {

	public static final String EXTRA_COMMAND = "stub_wx_command"; // 1 sign-in, 2 share
	public static final String EXTRA_ERRCODE = "stub_wx_errcode";
	public static final String EXTRA_TRANSACTION = "stub_wx_transaction";
	public static final String EXTRA_CODE = "stub_wx_code";
	public static final String EXTRA_STATE = "stub_wx_state";

	/** The last request sent to WeChat, as WeChat would receive it. */
	public static BaseReq lastReq;

	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new WXApi(context);
	}

	private static class WXApi implements IWXAPI {
		private Context context;

		WXApi(Context context) {
			this.context = context;
		}

		@Override
		public boolean registerApp(String appId) {
			return isWXAppInstalled();
		}

		@Override
		public boolean isWXAppInstalled() {
			try {
				context.getPackageManager().getPackageInfo("com.tencent.mm", 0);
				return true;
			} catch (PackageManager.NameNotFoundException e) {
				return false;
			}
		}

		@Override
		public boolean sendReq(BaseReq req) {
			if (!isWXAppInstalled())
				return false;
			lastReq = req;
			String pkg = context.getPackageName();
			Intent intent = new Intent().setClassName(pkg, pkg + ".wxapi.WXEntryActivity")
					.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
					.putExtra(EXTRA_ERRCODE, BaseResp.ErrCode.ERR_OK)
					.putExtra(EXTRA_TRANSACTION, req.transaction);
			if (req instanceof SendAuth.Req) {
				intent.putExtra(EXTRA_COMMAND, 1)
						.putExtra(EXTRA_CODE, "wx" + Long.toHexString(System.nanoTime()))
						.putExtra(EXTRA_STATE, ((SendAuth.Req) req).state);
			} else {
				intent.putExtra(EXTRA_COMMAND, 2);
			}
			context.startActivity(intent);
			return true;
		}

		@Override
		public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
			int command = intent == null ? 0 : intent.getIntExtra(EXTRA_COMMAND, 0);
			BaseResp resp;
			if (command == 1) {
				SendAuth.Resp auth = new SendAuth.Resp();
				auth.code = intent.getStringExtra(EXTRA_CODE);
				auth.state = intent.getStringExtra(EXTRA_STATE);
				resp = auth;
			} else if (command == 2) {
				resp = new SendMessageToWX.Resp();
			} else {
				return false;
			}
			resp.errCode = intent.getIntExtra(EXTRA_ERRCODE, BaseResp.ErrCode.ERR_OK);
			resp.transaction = intent.getStringExtra(EXTRA_TRANSACTION);
			handler.onResp(resp);
			return true;
		}
	}
}
