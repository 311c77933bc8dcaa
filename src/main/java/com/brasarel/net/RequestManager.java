/*
 * Tracks the requests one activity submits so that cancelAllReq can stop them together. A request
 * is added only when ReqThreadPool accepts it, and it is removed by HttpRequest.run through
 * moveReq when it ends.
 */
package com.brasarel.net;

import com.brasarel.base.BaseActivity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * @Description: 请求管理类
 */
public class RequestManager {
    private List<HttpRequest> reqList;

    public RequestManager(BaseActivity aty) {
        reqList = new ArrayList<HttpRequest>();
    }

    /**
     * A duplicate rejected by the pool returns null and is not tracked.
     */
    public void req(String api, String param, RequestCallback callBack) {
        HttpRequest hr = ReqThreadPool.getInstance().addReq(this, api, param, callBack);
        if (hr != null) {
            reqList.add(hr);
        }
    }

    public void req(HttpRequest hr) {
        boolean add = ReqThreadPool.getInstance().addReq(hr);
        if (add) {
            reqList.add(hr);
        }
    }

    //所有请求停止
    public void cancelAllReq() {
        // Each request is stopped in the pool before the list is cleared.
        if (reqList != null && reqList.size() > 0) {
            Iterator<HttpRequest> it = reqList.iterator();
            while (it.hasNext()) {
                ReqThreadPool.getInstance().stopReq(it.next());
            }
            reqList.clear();
        }
    }

    //移除已结束的请求
    public void moveReq(HttpRequest request) {
        if (reqList != null && reqList.contains(request)) {
            reqList.remove(request);
        }
    }

}
