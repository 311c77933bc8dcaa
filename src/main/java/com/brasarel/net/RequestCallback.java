package com.brasarel.net;

/**
 * @Description: 请求回调
 */
public interface RequestCallback {

    /**
     * success
     * @param data
     */
    void onSuccess(Object data);

    void onFail(int errorCode, String errorMessage, HttpRequest request);

    /**
     * 网络验证，重定向
     */
    void onNetVerify();

    /**
     * session 失效
     */
    void onCookieExpired();
}
