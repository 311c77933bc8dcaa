/*
 * Runs one form-encoded POST on a pool thread and reports the outcome through a RequestCallback,
 * with every callback posted to the supplied Handler. run() opens the connection, adds the shared
 * static session cookie unless the api is the login API, and passes a 200 body to dealData, which
 * routes on the JSON "status" field. When run() ends, the request first tells ReqThreadPool it
 * finished and then removes itself from its RequestManager. The session is shared by all
 * instances; the login response replaces it and also stores it in FCPreferUtils.
 */
package com.brasarel.net;

import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.brasarel.utils.FCPreferUtils;
import com.brasarel.utils.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description: 请求任务
 */
public class HttpRequest implements Runnable {
    /**
     * Null for background requests, so run() calls moveReq only when a manager was given.
     */
    private RequestManager manager;
    private Handler handler;
    private RequestCallback callBack;
    /**
     * Kept in a field so stop(), called from another thread, can disconnect the request while it
     * is in flight.
     */
    private HttpURLConnection con;
    private String api;
    private String param;//提交参数
    /**
     * Incremented at the start of each run(), before any early return.
     */
    private int reqCount;
    /**
     * Shared by all requests; holds only the name=value part of the login Set-Cookie and is
     * reloaded from FCPreferUtils when empty.
     */
    private static String session;
    /**
     * Until setLoginApi is called this is null and run() compares against "null", so every request
     * is sent as a non-login request with the cookie.
     */
    private static String loginApi;

    public static String getSession() {
        return session;
    }

    public HttpRequest(Handler handler, RequestManager manager, String api, String param, RequestCallback callBack) {
        this.handler = handler;
        this.api = api;
        this.param = param;
        this.callBack = callBack;
        this.manager = manager;
    }

    public static void setLoginApi(String loginApi) {
        HttpRequest.loginApi = loginApi;
    }

    /**
     * Builds a request body by serializing the map to JSON (an empty object when the map is null),
     * passing the text through EncryptUtilECB.encode with key, and prefixing "param=". For
     * example, {a=1} becomes {"a":1}, then "param=" plus its encoded form. Any exception yields
     * "".
     */
    public static String getSendData(Map<?, ?> map, String key) {
        String sendData = "";
        try {
            if (map == null) {
                map = new HashMap<String, Object>();
            }
            JSONObject json = new JSONObject(map);
            String result = json.toString();
            LogUtil.e("HttpRequest","sendData==" + result);
            result = EncryptUtilECB.encode(key, result);
            sendData = "param=" + result;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sendData;
    }

    public int getReqCount() {
        return reqCount;
    }

    @Override
    public void run() {
        reqCount++;
        String sendData = "" + param;
        // The empty-body branch still frees the pool slot and the manager entry, exactly as the
        // normal end of run() does.
        if (TextUtils.isEmpty(sendData)) {
            handleFail(ReqErrorCode.CODE_DATA_ERROR, "数据请求失败，请稍后重试", this);
            ReqThreadPool.getInstance().taskRunFinish(this);
            if (manager != null) {
                manager.moveReq(this);
            }
            return;
        }

        DataOutputStream out = null;
        InputStream input = null;
        ByteArrayOutputStream outS = null;
        byte[] data;
        try {
            URL url = new URL(api);
            con = (HttpURLConnection) url.openConnection();
            // Exceeding either timeout throws and is reported through the catch as
            // CODE_NETWORK_TIMEOUT.
            con.setConnectTimeout(5000);
            con.setReadTimeout(10000);
            con.setUseCaches(false);
            con.setRequestMethod("POST");
            con.setDoInput(true);
            con.setDoOutput(true);
            // Redirects are not followed, so a 302 reaches the status check and becomes
            // onNetVerify.
            con.setInstanceFollowRedirects(false);
            data = sendData.getBytes();
            con.setRequestProperty("Charset", "UTF-8");
            con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            // The length is the byte count of sendData in the platform default encoding, the same
            // bytes written below.
            con.setRequestProperty("Content-Length", data.length + "");
            // 登录接口使用Set-Cookie，其他接口带上Cookie
            if (!api.equals("" + loginApi)) {
                if (TextUtils.isEmpty(session)) {
                    session = FCPreferUtils.getInstance().getStrByKey(FCPreferUtils.Cache_session, "");
                }
                con.setRequestProperty("Cookie", session);
            }

            out = new DataOutputStream(con.getOutputStream());

            out.write(data);
            // getResponseCode completes the request and blocks until the status line arrives.
            int resultCode = con.getResponseCode();
            LogUtil.e("HttpRequest", api + "\t http resultCode==" + resultCode);
            if (HttpURLConnection.HTTP_OK == resultCode) {
                input = con.getInputStream();
                outS = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                int len = 0;
                // The whole body is buffered 1024 bytes at a time and decoded as UTF-8 only at the
                // end, so multi-byte characters split across reads stay intact.
                while ((len = input.read(buffer)) != -1) {
                    outS.write(buffer, 0, len);
                }
                byte[] resultByte = outS.toByteArray();
                String result = new String(resultByte, "UTF-8");
                dealData(result);
            } else {
                // A 302 triggers onNetVerify; any other non-200 code is reported as
                // CODE_SERVER_ERROR.
                if (resultCode == HttpURLConnection.HTTP_MOVED_TEMP) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callBack != null) {
                                callBack.onNetVerify();
                            }
                        }
                    });
                } else {
                    handleFail(ReqErrorCode.CODE_SERVER_ERROR, "服务器异常，稍后重试", this);
                }
            }
            // 登录接口返回Set-Cookie，保存session供后续请求使用
            if (api.equals("" + loginApi)) {
                // Read whatever the status code was, so a login reply that failed can still set
                // the session.
                String c = con.getHeaderField("Set-Cookie");
                LogUtil.e("tag", "Set-Cookie received");
                if (!TextUtils.isEmpty(c)) {
                    // Keeps the text before the first ';', e.g. "SID=abc; Path=/" becomes
                    // "SID=abc".
                    session = c.split(";")[0];//取得第一部分
                    FCPreferUtils.getInstance().setStrByKey(FCPreferUtils.Cache_session, session);
                }
            }
        } catch (Exception e) {
            // Any exception, including a malformed api URL, is reported as a network error.
            handleFail(ReqErrorCode.CODE_NETWORK_TIMEOUT, "网络异常，稍后重试", this);
            e.printStackTrace();
        } finally {
            // Streams are closed and the connection is dropped on both success and failure.
            if (out != null) {
                try {
                    out.flush();
                    out.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (outS != null) {
                try {
                    outS.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (con != null) {
                con.disconnect();
            }
        }

        // Frees this request's slot and starts the next queued one before the manager entry is
        // removed.
        ReqThreadPool.getInstance().taskRunFinish(this);

        if (manager != null) {
            manager.moveReq(this);
        }
    }


    /**
     * Routes on the reply's status: {"status":1,"data":X} calls onSuccess(X);
     * {"status":2,"msg":"m"} calls onFail(2,"m"); -999 calls onCookieExpired; any other status
     * present calls onFail with that code and msg or a default; no status gives CODE_DATA_ERROR.
     * Unparsable text gives CODE_DATA_ANALYSIS_ERROR.
     */
    public void dealData(String result) {
        LogUtil.e("HttpRequest","http api==" + api);
        Log.e("HttpRequest","http result==" + result);
        try {
            JSONObject json = new JSONObject(result);
            // -1 marks an absent status, which is then told apart from a real -1 by json.has
            // below.
            int status = json.optInt("status", -1);
            if (status == ReqErrorCode.CODE_REQ_SUCCESS) {
                handleSuccess(json.opt("data"));
            } else if (status == ReqErrorCode.CODE_REQ_FAIL) {
                // getString throws when "msg" is absent, so that case ends in the catch as an
                // analysis error.
                String msg = json.getString("msg");
                if (msg != null) {
                    handleFail(status, msg, this);
                } else {
                    handleFail(ReqErrorCode.CODE_REQ_FAIL, "请求失败，稍后重试", this);
                }
            } else if (status == ReqErrorCode.CODE_COOKIE_INVALID) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callBack != null) {
                            callBack.onCookieExpired();
                        }
                    }
                });
            } else if (json.has("status")) {
                handleFail(status, json.optString("msg", "数据错误，稍后重试"), this);
            } else {
                handleFail(ReqErrorCode.CODE_DATA_ERROR, "数据错误，稍后重试", this);
            }
        } catch (JSONException e) {
            handleFail(ReqErrorCode.CODE_DATA_ANALYSIS_ERROR, "数据解析失败，稍后重试", this);
            e.printStackTrace();
        }
    }

    /**
     * data is whatever opt returned for "data", or null when the key is absent.
     */
    private void handleSuccess(final Object data) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (callBack != null) {
                    callBack.onSuccess(data);
                }
            }
        });
    }

    /**
     * The request itself goes to onFail, so the receiver gets the object that failed.
     */
    private void handleFail(final int errorCode, final String errorMessage, final HttpRequest request) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (callBack != null) {
                    callBack.onFail(errorCode, errorMessage, request);
                }
            }
        });
    }

    @Override
    public String toString() {
        // Used by ReqThreadPool as the duplicate key, so two requests with the same api and param
        // count as the same request.
        String str = api;
        if (!TextUtils.isEmpty(param)) {
            str += param;
        }
        return str;
    }

    public HttpURLConnection getConnection() {
        return con;
    }

    /**
     * Does nothing until run() has opened a connection.
     */
    public void stop() {
        if (con != null) {
            con.disconnect();
        }
    }

}
