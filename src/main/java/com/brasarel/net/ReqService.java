/*
 * Singleton entry point that sends a request either to the given activity's RequestManager, which
 * tracks it for cancellation, or, when the activity is null, straight to the shared ReqThreadPool
 * as an untracked background request.
 */
package com.brasarel.net;

import com.brasarel.base.BaseActivity;

/**
 * @Description: 请求门面类
 */
public class ReqService {
    private static ReqService instance;



    /**
     * Created lazily under the class lock.
     */
    public static synchronized ReqService getInstance() {
        if (instance == null) {
            instance = new ReqService();
        }
        return instance;
    }

    public void req(BaseActivity aty, String api, String params, RequestCallback callBack) {
        if (aty == null) {
            //后台请求
            ReqThreadPool.getInstance().addReq(null,api,params,callBack);
        } else {
            aty.getRequestManager().req(api, params, callBack);
        }
    }

    public void req(BaseActivity aty, HttpRequest req) {
        if (aty == null) {
            ReqThreadPool.getInstance().addReq(req);
        } else {
            aty.getRequestManager().req(req);
        }
    }

}
