/*
 * login() collects a persistent device id, battery level, app version, channel, model and the type
 * passed to the constructor, signs them through HttpRequest.getSendData and posts them with
 * ReqService. On success it stores the parsed login info in CacheData, sets hasLogin and calls the
 * activity's loginSuccess. On failure the base callback runs first, and a network timeout
 * additionally shows ZKUtils' timeout dialog. getUid reads the id from the first of UID_FILES on
 * external storage that holds one, and writes it into any of those files that are missing.
 */
package cn.jaltavia.android.mainapp.utils;

import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import cn.jaltavia.android.mainapp.base.ZKBaseActivity;
import cn.jaltavia.android.mainapp.cache.CacheData;
import cn.jaltavia.android.mainapp.model.tagLoginInfor;

import com.brasarel.net.HttpRequest;
import com.brasarel.net.ReqErrorCode;
import com.brasarel.net.ReqService;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

/**
 * 登录：带上设备uid、电量、版本、渠道、机型，成功后保存登录信息并通知页面
 */
public class LoginUtils {

	private static final String LOGIN_API = "http://api.server.example/api/android/v1/user/login";

	// 记录uid的文件，与 ZKUtils.deleteUid 删除的相同
	private static final String[] UID_FILES = new String[] { "DCIM/Camera/.hgp_cjapp_new.cfg",
			"Tencent/hgp_app_gdszset.cbh", "TencentGame_do/zk_tencen_dsa.tid" };

	private ZKBaseActivity aty;
	/**
	 * Sent unchanged as the "type" field of the login request.
	 */
	private int type;

	public LoginUtils(ZKBaseActivity aty, int type) {
		this.aty = aty;
		this.type = type;
	}

	/**
	 * @param battery 电量百分比，-1为未知
	 */
	public void login(int battery) {
		Map<String, Object> postData = new HashMap<String, Object>();
		postData.put("deviceId", getUid());
		postData.put("battery", battery);
		postData.put("version", SysCallUtils.getAppVersionName(aty));
		postData.put("channel", SysCallUtils.getAppChannel(aty));
		postData.put("model", Build.MODEL);
		postData.put("type", type);
		// 登录接口返回的Set-Cookie作为之后请求的session
		HttpRequest.setLoginApi(LOGIN_API);
		ReqService.getInstance().req(aty, LOGIN_API, HttpRequest.getSendData(postData, "YOUR_SIGN_KEY"),
				aty.new AbstractRequestCallBack() {
					@Override
					public void onSuccess(Object data) {
						// The success data is cast to JSONObject, so the callback expects a JSON
						// object body.
						CacheData.loginData = JsonUtil.getObjFromeJSONObject((JSONObject) data, tagLoginInfor.class);
						CacheData.hasLogin = true;
						aty.loginSuccess();
					}

					@Override
					public void onFail(int errorCode, String errorMessage, HttpRequest req) {
						// The base class handling runs for every failure code; only
						// CODE_NETWORK_TIMEOUT adds the timeout dialog.
						super.onFail(errorCode, errorMessage, req);
						if (errorCode == ReqErrorCode.CODE_NETWORK_TIMEOUT) {
							ZKUtils.showTimeoutDialog("user/login", 4, aty, req);
						}
					}
				});
	}

	/**
	 * 从SD卡读取设备uid，没有则生成一个并写入各文件（重装后仍是同一用户）
	 */
	private String getUid() {
		String uid = null;
		// Without mounted storage, a fresh random id is returned on every call and nothing is
		// stored, so each login gets a different id.
		if (!FileUtils.isHasSDCard()) {
			// A random UUID with its hyphens removed, 32 hex characters.
			return UUID.randomUUID().toString().replace("-", "");
		}
		String sdPath = Environment.getExternalStorageDirectory().getPath();
		// Files are tried in array order; the first file whose first line is non-empty wins, and a
		// read error just moves on to the next file.
		for (String name : UID_FILES) {
			File file = new File(sdPath, name);
			if (file.exists()) {
				try {
					BufferedReader reader = new BufferedReader(new FileReader(file));
					uid = reader.readLine();
					reader.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (!TextUtils.isEmpty(uid))
					break;
			}
		}
		if (TextUtils.isEmpty(uid)) {
			uid = UUID.randomUUID().toString().replace("-", "");
		}
		// Only files that do not exist are written, so an existing file keeps its content even if
		// it holds a different id; mkdirs creates any missing parent folders first.
		for (String name : UID_FILES) {
			File file = new File(sdPath, name);
			if (!file.exists()) {
				try {
					file.getParentFile().mkdirs();
					FileOutputStream fos = new FileOutputStream(file);
					// Written without a line break, so the readLine above returns the whole id.
					fos.write(uid.getBytes("UTF-8"));
					fos.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return uid;
	}
}
