/*
 * Deserializes JSON into an instance of the given class, using a new Gson for each call. Both
 * overloads catch parse errors, print the stack trace and return null.
 */
package cn.jaltavia.android.mainapp.utils;

import com.google.gson.Gson;

import org.json.JSONObject;

public class JsonUtil {
	/**
	 * 根据JSONObject拼装对象
	 * @param jsObj
	 *            原始数据
	 * @param cls
	 *            目标类
	 */
	public static <T> T getObjFromeJSONObject(JSONObject jsObj, Class<T> cls) {
		T obj = null;
		Gson gson = new Gson();
		try {
			// jsObj is turned back into text first, so a null jsObj throws inside the try and also
			// returns null.
			obj = gson.fromJson(jsObj.toString(), cls);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return obj;
	}
	
	public static <T> T getObjFromeJSONObject(String jsObjStr, Class<T> cls) {
		T obj = null;
		Gson gson = new Gson();
		try {
			obj = gson.fromJson(jsObjStr, cls);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return obj;
	}
}
