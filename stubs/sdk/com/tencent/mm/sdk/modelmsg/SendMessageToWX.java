// Stand-in for the WeChat SDK (libammsdk) class com.tencent.mm.sdk.modelmsg.SendMessageToWX:
// a share to a chat (WXSceneSession) or to Moments (WXSceneTimeline), and WeChat's answer.
package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public final class SendMessageToWX {

	public static class Req extends BaseReq {
		public static final int WXSceneSession = 0;
		public static final int WXSceneTimeline = 1;

		public WXMediaMessage message;
		public int scene;
	}

	public static class Resp extends BaseResp {
	}
}
