/*
 * Adapts OkHttp's Callback to a JSON envelope from the server: the body is logged and parsed, a
 * status of 1 sends the data string to onSuc, and any other status shows the msg string as a toast
 * via onOtherSuc. Transport failures and unparseable or incomplete JSON both end in onErr, with
 * JSON errors wrapped in IOException so subclasses handle a single type.
 */
package cn.jaltavia.android.mainapp.utils;

import cn.jaltavia.android.mainapp.base.HongBoxApplication;

import com.brasarel.utils.ToastUtil;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public abstract  class SHttpCallBack implements  Callback {

  abstract  public void onErr( Call call,IOException e);
  abstract  public void onSuc(String data);

    @Override
    public void onFailure( Call call,IOException e) {
        e.printStackTrace();
        SLogUtil.e_http(""+e.getMessage());
        onErr(call,e);
    }
    // 子线程执行
    @Override
    public void onResponse( Call call,Response response) {
      try{
          String bodyStr =  response.body().string();
          String networkInfo = response.networkResponse().toString();
          SLogUtil.d_http("request--->"+networkInfo+"\n|\n|\nrespone--->"+ bodyStr);
          JSONObject jsonObject = new JSONObject(bodyStr);
          int status = jsonObject.getInt("status");
          if (status == 1) {
               // onSuc runs on OkHttp's calling thread, not through the handler.
               onSuc(jsonObject.getString("data"));
          } else {

             onOtherSuc(jsonObject.getString("msg"));

          }
      }catch (IOException e){
          e.printStackTrace();
          onErr(call,e);
      }catch (JSONException e){
          e.printStackTrace();
          onErr(call,new IOException(e));
      }
    }
    // 在主线程里执行
    public void onOtherSuc( final String msg ) {
        HongBoxApplication.handler.post(new Runnable() {
            @Override
            public void run() {
                ToastUtil.getInstance().showToast(msg,0);
            }
        });
    }

}
