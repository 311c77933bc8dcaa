/*
 * Screen for the super task list: initViews sets the layout, binds views with ButterKnife and sets
 * the title from R.string.super_task. loadData sends a GET for page pageNum to the superTask list
 * endpoint, using a parameter map signed from the cached login, and stores the parsed response in
 * jBSuperTaskList. The loading indicator is hidden on the main thread on both success and error.
 * The back arrow calls onBackPressed, while back() and OnResumeRefresh do nothing.
 */
package cn.jaltavia.android.mainapp.ui;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.jaltavia.android.mainapp.R;
import cn.jaltavia.android.mainapp.base.HongBoxApplication;
import cn.jaltavia.android.mainapp.base.ZKBaseActivity;
import cn.jaltavia.android.mainapp.bean.jsonbean.JBSuperTaskList;
import cn.jaltavia.android.mainapp.cache.CacheData;
import cn.jaltavia.android.mainapp.utils.JsonUtil;
import cn.jaltavia.android.mainapp.utils.SHttpCallBack;
import cn.jaltavia.android.mainapp.utils.SHttpUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

public class ZhuanShiTaskActivity extends ZKBaseActivity {
    @Bind(R.id.tv_center)
    TextView tvCenter;
    @Bind(R.id.list)
    RecyclerView list;
    private JBSuperTaskList jBSuperTaskList;

    @Override
    protected void initVariables() {

    }

    @Override
    protected void onDestroy() {
        // Unbinding before the base teardown clears tvCenter and list.
        ButterKnife.unbind(this);//解绑
        super.onDestroy();
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setContentView(R.layout.activity_zhuan_shi_task);
        // Binding must follow setContentView, because the binder looks the views up as required
        // and fails when they are absent.
        ButterKnife.bind(this);//绑定

        tvCenter.setText(R.string.super_task);
    }

    /**
     * Nothing in this class changes it, so every request asks for page 1.
     */
    private int pageNum = 1;//第几页

    @Override
    protected void loadData() {
        showLoading();
        Map<String, String> params = new HashMap<>();
        params.put("uid", CacheData.loginData.userId);//uid String 用户uid
        params.put("page", pageNum + "");//page Int 当前页码
        params.put("accessToken", CacheData.loginData.accessToken);//accessToken String 用户唯一标识
        // Computed from the three entries already in the map, so the sign goes in last.
        params.put("sign", SHttpUtils.getSign(params));//sign String 签名
        SHttpUtils.reqHttpGet("https://api.app.example/api/android/v1/superTask/lst", params, new SHttpCallBack() {
            @Override
            public void onSuc(String result) {
                // Assigned on the callback's own thread; the posted runnable only hides the
                // indicator.
                jBSuperTaskList = JsonUtil.getObjFromeJSONObject(result, JBSuperTaskList.class);
                HongBoxApplication.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        hindLoading();
                    }

                });
            }

            @Override
            public void onErr(Call call, IOException e) {
                HongBoxApplication.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        hindLoading();
                    }
                });
            }
        });
    }

    /**
     * Empty; the on-screen arrow goes through onViewClicked and onBackPressed instead.
     */
    @Override
    public void back() {

    }

    @Override
    public void OnResumeRefresh(boolean refreshFlag) {

    }

    @OnClick(R.id.iv_left)
    public void onViewClicked() {
        onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Binds again once the base onCreate has returned; each bind looks the views up afresh.
        ButterKnife.bind(this);
    }
}
