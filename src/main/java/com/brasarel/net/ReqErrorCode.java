/*
 * CODE_REQ_SUCCESS, CODE_REQ_FAIL and CODE_COOKIE_INVALID are compared with the status field of
 * the server's JSON reply; the other codes label failures found on the client.
 */
package com.brasarel.net;

/**
 * @Description: 错误码
 */
public class ReqErrorCode {
    public static final int CODE_REQ_SUCCESS = 1;
    public static final int CODE_NETWORK_TIMEOUT = 51;// 网络异常
    public static final int CODE_NETWORK_VERIFY = 52;   //网络验证（重定向）
    public static final int CODE_DATA_ANALYSIS_ERROR = 53;// 数据解析失败，联网jsonObject失败
    public static final int CODE_DATA_ERROR = 54;
    public static final int CODE_REQ_FAIL = 2;
    public static final int CODE_COOKIE_INVALID = -999;
    public static final int CODE_PARAM_ERROR = -991;
    public static final int CODE_SERVER_ERROR = -992;
}
