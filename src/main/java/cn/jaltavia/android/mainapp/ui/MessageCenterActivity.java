/*
 * Shows the logged-in user's messages as a paged list. initViews wires the ListView, its empty
 * view, a bottom loading indicator, the scroll listener and an adapter that shares listData, and
 * loadData requests the first page. Each successful response appends its items, records the page
 * and page count, and clears isLoadingFlag. The scroll listener needs that flag cleared before
 * asking for the next page, so scrolling starts a new request only after the previous one has
 * answered.
 */
package cn.jaltavia.android.mainapp.ui;

import android.os.Bundle;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.jaltavia.android.mainapp.R;
import cn.jaltavia.android.mainapp.adapter.MessageCenterAdapter;
import cn.jaltavia.android.mainapp.base.HongBoxApplication;
import cn.jaltavia.android.mainapp.base.ZKBaseActivity;
import cn.jaltavia.android.mainapp.bean.jsonbean.JBMessageList;
import cn.jaltavia.android.mainapp.cache.CacheData;
import cn.jaltavia.android.mainapp.utils.JsonUtil;
import cn.jaltavia.android.mainapp.utils.SHttpCallBack;
import cn.jaltavia.android.mainapp.utils.SHttpUtils;
import cn.jaltavia.android.mainapp.utils.SLogUtil;
import cn.jaltavia.android.mainapp.view.ListViewBottomLoadingUI;
import cn.jaltavia.android.mainapp.view.ListViewResControler;

import com.google.gson.Gson;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

public class MessageCenterActivity extends ZKBaseActivity {


    @Bind(R.id.iv_left)
    ImageView ivLeft;
    @Bind(R.id.tv_center)
    TextView tvCenter;
    @Bind(R.id.lv)
    ListView lv;
    @Bind(R.id.tv_empty)
    TextView tvEmpty;
    /**
     * The last page the server reported as loaded; it starts at 1 so loadData fetches the first
     * page.
     */
    private int pageNum = 1;

    /**
     * Page count from the latest response. Because it is static, every instance of this activity
     * shares it, and it keeps its value after one is closed.
     */
    private static int totalPage = 0;
    private List<JBMessageList.JBMessageItemData> listData = new ArrayList<>();
    MessageCenterAdapter adapter;
    private Listener listener;
    private ListViewBottomLoadingUI moreUI;
    /**
     * Starts true so no scroll-triggered request can happen before the first response; success and
     * error both clear it.
     */
    private boolean isLoadingFlag = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initVariables() {

    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setContentView(R.layout.activity_message_center);
        ButterKnife.bind(this);
        tvCenter.setText(R.string.message_center);
        tvEmpty.setText("暂无记录");
        lv.setEmptyView(tvEmpty);
        moreUI = new ListViewBottomLoadingUI(lv);
        listener = new Listener();
        lv.setOnScrollListener(listener);
        adapter = new MessageCenterAdapter(this, listData);
        lv.setAdapter(adapter);

    }

    @Override
    protected void loadData() {
        requestData(pageNum);
    }

    @Override
    public void back() {

    }

    @Override
    public void OnResumeRefresh(boolean refreshFlag) {

    }

    class Listener implements AbsListView.OnScrollListener {
        /**
         * 滚动到底部时加载下一页
         */
        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount) {
            if (!isLoadingFlag) {
                int index = firstVisibleItem + visibleItemCount - 1;// 获取最后一项项的index
                if (adapter != null && adapter.getCount() != 0) {
                    // index can equal adapter.getCount() only when the list shows one row more
                    // than the adapter holds, meaning the row below the last item is on screen.
                    // Example: with 20 items on page 1 of 3 and last visible position 20, page 2
                    // is requested.
                    if (index == adapter.getCount() && pageNum < totalPage) {
                        int reqPage = pageNum + 1;
                        if (reqPage > 1) {// 不用在请求第一页
                            showListViewLoadingUI();
                            isLoadingFlag = true;
                            requestData(reqPage);
                        }
                    }
                }
            }
        }

        /**
         * 滚动停止时显示列表图片
         */
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            switch (scrollState) {
                case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                    showPic();
                    break;
            }

        }

    }

    @OnClick(R.id.iv_left)
    public void onViewClicked() {
        onBackPressed();
    }

    /**
     * Reads uid and accessToken from CacheData.loginData, so login data must be set before any
     * request. The callbacks run on whatever thread SHttpUtils uses, which is why list and adapter
     * changes are posted to HongBoxApplication.handler.
     */
    private void requestData(int page) {

        Map<String, String> params = new HashMap<>();
        params.put("uid", CacheData.loginData.userId);
        params.put("page", "" + page);
        params.put("accessToken", CacheData.loginData.accessToken);

        SHttpUtils.reqHttpGet("https://api.app.example/api/android/v1/user/msgs", params, new SHttpCallBack() {
            @Override
            public void onSuc(String result) {
                final JBMessageList jbMessageList = JsonUtil.getObjFromeJSONObject(result, JBMessageList.class);
                SLogUtil.i_test("new Gson().toJson(jbMessageList)  : " + new Gson().toJson(jbMessageList));
                totalPage = jbMessageList.totalPage;
                HongBoxApplication.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listData.addAll(jbMessageList.list);
                        hideListViewLoadingUI();
                        adapter.notifyDataSetChanged();
                    }
                });
                // The paging fields are updated in the callback itself while the item append is
                // posted. pageNum comes from the response's page field, not the requested page, so
                // the next scroll asks for that value plus one.
                isLoadingFlag = false;
                pageNum = jbMessageList.page;
            }

            @Override
            public void onErr(Call call, IOException e) {
                // On failure pageNum stays the same, so the next scroll to the bottom asks for the
                // same page again; clearing the flag is what allows that retry.
                HongBoxApplication.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        hideListViewLoadingUI();
                        isLoadingFlag = false;
                    }
                });
            }
        });
    }

    /**
     * 隐藏列表底部加载提示
     */
    private void hideListViewLoadingUI() {
        moreUI.hide();
    }

    /**
     * 显示列表底部加载提示
     */
    private void showListViewLoadingUI() {
        moreUI.show();
    }

    private void showPic() {
        if (lv != null) {
            ListViewResControler.ShowListViewImg(lv);
        }
    }
}
