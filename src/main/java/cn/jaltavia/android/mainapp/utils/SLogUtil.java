/*
 * Thin wrappers over android.util.Log: the _test methods and show log under tag App_test at their
 * levels, with show at info, and the _http methods log under App_http.
 */
package cn.jaltavia.android.mainapp.utils;

import android.util.Log;

public class SLogUtil {

	public static void v_test(String s) {
		Log.v("App_test", s);
	}

	public static void d_test(String s) {
		Log.d("App_test", s);
	}

	public static void i_test(String s) {
		Log.i("App_test", s);
	}

	public static void e_test(String s) {
		Log.e("App_test", s);
	}

	public static void show(String s) {
		Log.i("App_test", s);
	}

    public static void e_http(String errorUrl) {
        Log.e("App_http", errorUrl);
    }
    public static void d_http(String msg)  {
        Log.d("App_http", msg);
    }
}
