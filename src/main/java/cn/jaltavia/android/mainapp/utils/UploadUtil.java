/*
 * Uploads one file plus text fields as a multipart POST on a new thread, with 15-second connect
 * and read timeouts, and reports back through an UploadCallback. A reply counts as success only
 * when it parses as JSON with status 1; other replies report their msg field, and any exception
 * reports a fixed message. One shared instance keeps the most recent callback.
 */
package cn.jaltavia.android.mainapp.utils;

import java.io.File;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * 上传文件（multipart），在子线程执行，回调也在子线程
 */
public class UploadUtil {

	public interface UploadCallback {
		/** 服务器返回的原始内容 */
		void onUploadSuccess(String response);

		/** 提示给用户的信息 */
		void onUploaderror(String message);
	}

	private static UploadUtil instance;
	private UploadCallback callback;

	/**
	 * Every call replaces the callback on the single shared instance, so the caller must pass its
	 * callback here right before uploadFile.
	 */
	public static UploadUtil getInstance(UploadCallback callback) {
		if (instance == null) {
			instance = new UploadUtil();
		}
		instance.callback = callback;
		return instance;
	}

	/**
	 * @param fileKey 文件的表单名
	 * @param params 其余的表单字段
	 */
	public void uploadFile(final String filePath, final String fileKey, final String requestURL,
			final Map<String, String> params) {
		// The callback is captured before the thread starts, so a later getInstance call does not
		// redirect this upload's result.
		final UploadCallback cb = callback;
		new Thread(new Runnable() {
			@Override
			public void run() {
				HttpClient httpclient = new DefaultHttpClient();
				try {
					// SO_TIMEOUT limits the wait for response data and CONNECTION_TIMEOUT limits
					// connecting, both in milliseconds.
					httpclient.getParams().setIntParameter(CoreConnectionPNames.SO_TIMEOUT, 15000);
					httpclient.getParams().setIntParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 15000);
					HttpPost httppost = new HttpPost(requestURL);
					MultipartEntity mpEntity = new MultipartEntity();
					for (Map.Entry<String, String> e : params.entrySet()) {
						mpEntity.addPart(e.getKey(), new StringBody(e.getValue()));
					}
					// The file part is added after the text fields, under the form name fileKey.
					mpEntity.addPart(fileKey, new FileBody(new File(filePath)));
					httppost.setEntity(mpEntity);
					HttpResponse response = httpclient.execute(httppost);
					String result = EntityUtils.toString(response.getEntity(), "UTF-8");
					JSONObject json = new JSONObject(result);
					// optInt returns 0 for a missing or non-numeric status, which sends the reply
					// down the error path.
					if (json.optInt("status") == 1) {
						// The raw body string is passed on unchanged, not the parsed object.
						cb.onUploadSuccess(result);
					} else {
						cb.onUploaderror(json.optString("msg", "上传失败，请稍后重试"));
					}
				} catch (Exception e) {
					e.printStackTrace();
					cb.onUploaderror("上传失败，请稍后重试");
				} finally {
					// Releases the client's connections on every path, including exceptions.
					httpclient.getConnectionManager().shutdown();
				}
			}
		}).start();
	}
}
