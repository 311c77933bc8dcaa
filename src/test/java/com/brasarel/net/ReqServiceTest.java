package com.brasarel.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.brasarel.base.BaseActivity;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.jaltavia.android.mainapp.Phone;
import cn.jaltavia.android.mainapp.utils.SHttpCallBack;
import cn.jaltavia.android.mainapp.utils.SHttpUtils;
import stubserver.StubServer;

/**
 * The request pipeline: ReqService → RequestManager/ReqThreadPool → HttpRequest against the stand-in server, and
 * the {status, msg, data} envelope handed back on the main thread.
 */
@RunWith(RobolectricTestRunner.class)
public class ReqServiceTest {

	static final String API = "http://api.server.example/api/android/v1/";

	BaseActivity aty;

	@Before
	public void setUp() {
		Phone.setUp();
		aty = Robolectric.buildActivity(BaseActivity.class).setup().get();
	}

	@Test
	public void requestReachesServerAndAnswersOnMainThread() throws Exception {
		String device = "t2-" + System.nanoTime();
		Cb ok = req(aty, API + "user/login", HttpRequest.getSendData(map("deviceId", device, "model", "测试机"), "YOUR_SIGN_KEY"));
		assertTrue(ok.tag + " " + ok.msg, ok.onMain && ok.data instanceof JSONObject);
		String uid = ((JSONObject) ok.data).getString("userId");
		// the encoded JSON was read by the server: it now holds a user for that device
		assertEquals(device, new JSONObject(StubServer.user(uid)).getString("device"));

		Cb fail = req(aty, API + "user/login", HttpRequest.getSendData(map(), "YOUR_SIGN_KEY"));
		assertEquals(2, fail.tag);
		assertEquals("无法识别设备", fail.msg);
		assertNotNull(fail.request);
		assertTrue(fail.onMain && fail.data == null);
	}

	@Test
	public void sessionCookieOfLoginIsSentLater() throws Exception {
		Cb none = req(null, API + "user/info", HttpRequest.getSendData(map(), "YOUR_SIGN_KEY"));
		assertEquals(ReqErrorCode.CODE_COOKIE_INVALID, none.tag);
		assertTrue(none.onMain && none.msg == null); // onCookieExpired, not onFail

		HttpRequest.setLoginApi(API + "user/login");
		Cb login = req(null, API + "user/login", HttpRequest.getSendData(map("deviceId", "t2s-" + System.nanoTime()), "YOUR_SIGN_KEY"));
		String uid = ((JSONObject) login.data).getString("userId");
		Cb info = req(aty, API + "user/info", HttpRequest.getSendData(map(), "YOUR_SIGN_KEY"));
		assertEquals(uid, "" + ((JSONObject) info.data).get("uid"));
	}

	@Test
	public void failuresReachOnFailAndFreeThePool() throws Exception {
		// a page that is not JSON
		assertEquals(ReqErrorCode.CODE_DATA_ANALYSIS_ERROR,
				req(aty, "http://res.taskapp.example/web/about.html", HttpRequest.getSendData(map(), "YOUR_SIGN_KEY")).tag);
		// a page the server does not have
		assertEquals(ReqErrorCode.CODE_SERVER_ERROR,
				req(aty, "http://res.taskapp.example/files/none", HttpRequest.getSendData(map(), "YOUR_SIGN_KEY")).tag);
		// the app's GET pipeline: a page that is not JSON is an error too
		IOException[] err = new IOException[1];
		SHttpUtils.reqHttpGet("http://res.taskapp.example/web/about.html", new HashMap<String, String>(), new SHttpCallBack() {
			@Override
			public void onErr(Call call, IOException e) {
				err[0] = e;
			}

			@Override
			public void onSuc(String data) {
			}
		});
		Phone.waitFor("onErr", () -> err[0] != null);
		// nobody listening
		Cb down = req(aty, "http://127.0.0.1:1/api/android/v1/home", HttpRequest.getSendData(map(), "YOUR_SIGN_KEY"));
		assertEquals(ReqErrorCode.CODE_NETWORK_TIMEOUT, down.tag);
		assertEquals("网络异常，稍后重试", down.msg);
		// empty params fail at once, and more of them than the pool has threads leave it working
		for (int i = 0; i < 6; i++) {
			assertEquals(ReqErrorCode.CODE_DATA_ERROR, req(aty, API + "home?n=" + i, "").tag);
		}
		Cb login = req(aty, API + "user/login", HttpRequest.getSendData(map("deviceId", "t2e-" + System.nanoTime()), "YOUR_SIGN_KEY"));
		assertTrue(login.data instanceof JSONObject);
		// a request handed again (as the app retries) runs again and counts its runs
		HttpRequest first = down.request;
		ReqService.getInstance().req(aty, first);
		Phone.waitFor("retry", () -> down.count == 2);
		assertSame(first, down.request);
		assertEquals(2, first.getReqCount());
	}

	static Map<String, Object> map(Object... kv) {
		Map<String, Object> m = new HashMap<String, Object>();
		for (int i = 0; i < kv.length; i += 2) {
			m.put((String) kv[i], kv[i + 1]);
		}
		return m;
	}

	/** Sends a request the way the app does and waits for its callback. */
	static Cb req(BaseActivity aty, String url, String param) {
		Cb cb = new Cb();
		ReqService.getInstance().req(aty, url, param, cb);
		Phone.waitFor(url, () -> cb.count > 0);
		return cb;
	}

	static class Cb implements RequestCallback {
		volatile int count, tag;
		Object data;
		String msg;
		HttpRequest request;
		boolean onMain;

		@Override
		public void onSuccess(Object data) {
			this.data = data;
			done();
		}

		@Override
		public void onFail(int tag, String msg, HttpRequest request) {
			this.tag = tag;
			this.msg = msg;
			this.request = request;
			done();
		}

		private void done() {
			onMain = Looper.myLooper() == Looper.getMainLooper();
			count++;
		}

		@Override
		public void onNetVerify() {
		}

		@Override
		public void onCookieExpired() {
			tag = ReqErrorCode.CODE_COOKIE_INVALID;
			done();
		}
	}
}
