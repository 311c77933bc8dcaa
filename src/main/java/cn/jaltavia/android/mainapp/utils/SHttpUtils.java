/*
 * Sends asynchronous GET requests on one shared OkHttpClient and computes request signatures.
 * reqHttpGet adds each map entry as an encoded query parameter and enqueues the call, so cb runs
 * on OkHttp's dispatcher thread. getSign copies the map into a TreeMap so the same parameters give
 * the same string in any order; e.g. {b=2, a=1} becomes a=1&b=2 before hashing, and any exception
 * yields an empty string.
 */
package cn.jaltavia.android.mainapp.utils;

import java.security.MessageDigest;
import java.util.Map;
import java.util.TreeMap;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * GET 请求：参数拼在地址后面，结果交给 SHttpCallBack（子线程）
 */
public class SHttpUtils {

	// 不设缓存：SHttpCallBack 要读 networkResponse
	private static OkHttpClient client = new OkHttpClient();

	public static void reqHttpGet(String url, Map<String, String> params, SHttpCallBack cb) {
		// url must be an absolute http or https address, because HttpUrl.parse returns null for
		// anything else; params must be non-null.
		HttpUrl.Builder builder = HttpUrl.parse(url).newBuilder();
		for (Map.Entry<String, String> e : params.entrySet()) {
			builder.addQueryParameter(e.getKey(), e.getValue());
		}
		Request request = new Request.Builder().url(builder.build()).build();
		client.newCall(request).enqueue(cb);
	}

	/**
	 * 签名：参数按key排序，拼成 k1=v1&k2=v2 后取MD5（小写十六进制）
	 */
	public static String getSign(Map<String, String> params) {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> e : new TreeMap<String, String>(params).entrySet()) {
			if (sb.length() > 0)
				sb.append("&");
			sb.append(e.getKey()).append("=").append(e.getValue());
		}
		try {
			byte[] md5 = MessageDigest.getInstance("MD5").digest(sb.toString().getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder();
			for (byte b : md5) {
				// Masking with 0xff gives an int from 0 to 255, so every byte prints as exactly
				// two hex digits.
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}
}
