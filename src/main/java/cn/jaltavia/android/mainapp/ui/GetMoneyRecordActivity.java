/*
 * Shows the user's cash log as a list that loads one page at a time from an HTTP endpoint.
 * loadData asks for page 1. Each successful response sets the shared static totalPage, then on the
 * main thread appends its rows to listData, refreshes the adapter and records the returned page
 * number. The scroll listener asks for the next page when the list reaches its end and more pages
 * remain. isLoadingFlag makes sure only one request is in flight at a time.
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
import cn.jaltavia.android.mainapp.adapter.GetCashHistoryAdapter;
import cn.jaltavia.android.mainapp.base.HongBoxApplication;
import cn.jaltavia.android.mainapp.base.ZKBaseActivity;
import cn.jaltavia.android.mainapp.bean.jsonbean.JBGetCashList;
import cn.jaltavia.android.mainapp.bean.jsonbean.JBGetCashOrder;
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

public class GetMoneyRecordActivity extends ZKBaseActivity {
    /**
     * Last page applied from a response; it starts at 1 and is later taken from the server's page
     * field, not counted locally.
     */
    private int pageNum = 1;
    /**
     * Static, so one value is shared by every instance of this screen. back() resets it, and while
     * it is 0 the scroll listener never asks for more pages.
     */
    private static int totalPage = 0;
    private List<JBGetCashOrder> listData = new ArrayList<>();
    @Bind(R.id.iv_left)
    ImageView ivLeft;
    @Bind(R.id.tv_center)
    TextView tvCenter;
    @Bind(R.id.lv)
    ListView lv;
    @Bind(R.id.tv_empty)
    TextView tvEmpty;
    private ListViewBottomLoadingUI moreUI;
    private Listener listener;
    private GetCashHistoryAdapter adapter;
    /**
     * Starts true so that scroll events fired before the first response cannot start a second
     * request.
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
        setContentView(R.layout.activity_get_money_record);
        // Must follow setContentView, because the bound views are looked up in the layout it
        // inflates.
        ButterKnife.bind(this);
        tvCenter.setText(R.string.get_money_history);
        // While the adapter has no rows, the list shows tvEmpty in its place.
        lv.setEmptyView(tvEmpty);
        moreUI = new ListViewBottomLoadingUI(lv);
        listener = new Listener();
        lv.setOnScrollListener(listener);
        adapter = new GetCashHistoryAdapter(this, listData);
        lv.setAdapter(adapter);
    }

    @Override
    protected void loadData() {
        // On the first call pageNum is 1, so this fetches the first page.
        requestData(pageNum);
    }

    @Override
    public void back() {
        // Clears the shared page count so that the next instance cannot page ahead on a stale
        // total.
        totalPage = 0;
    }

    @Override
    public void OnResumeRefresh(boolean refreshFlag) {

    }

    @OnClick(R.id.iv_left)
    public void onViewClicked() {
        onBackPressed();
    }


    private void requestData(int reqNextPage) {
        // Only a page after the current one, or any page while pageNum is still 1, gets a request.
        // Example: with pageNum 2, asking for 3 goes ahead but asking for 2 again is ignored.
        if (pageNum < reqNextPage || pageNum == 1) {
            Map<String, String> params = new HashMap<>();
            params.put("uid", CacheData.loginData.userId);
            params.put("page", reqNextPage + "");//接上分页
            params.put("accessToken", CacheData.loginData.accessToken);
            // The sign is computed from the entries already in the map (uid, page, accessToken),
            // so it has to be added after them.
            params.put("sign", SHttpUtils.getSign(params));
            SHttpUtils.reqHttpGet("https://api.app.example/api/android/v1/cash/logLst", params, new SHttpCallBack() {
                @Override
                public void onSuc(String result) {
                    JBGetCashList jbGetCashList = JsonUtil.getObjFromeJSONObject(result, JBGetCashList.class);
                    SLogUtil.i_test("new Gson().toJson(jbGetCashList)  : " + new Gson().toJson(jbGetCashList));
                    // totalPage is set on the callback thread, while the list and flag changes are
                    // posted to the main handler because adapter updates belong on the UI thread.
                    totalPage = jbGetCashList.totalPage;
                    HongBoxApplication.handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Rows are appended and never cleared, so every loaded page stays in
                            // the list.
                            listData.addAll(jbGetCashList.list);
                            hideListViewLoadingUI();
                            adapter.notifyDataSetChanged();
                            isLoadingFlag = false;
                            // The scroll listener compares this page against totalPage to decide
                            // whether another request is due.
                            pageNum = jbGetCashList.page;
                        }
                    });


                }

                @Override
                public void onErr(Call call, IOException e) {
                    HongBoxApplication.handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // On failure only the flag is cleared. pageNum is unchanged, so the
                            // next scroll to the end asks for the same page again.
                            hideListViewLoadingUI();
                            isLoadingFlag = false;
                        }
                    });
                }
            });
        }
    }

    private void hideListViewLoadingUI() {
        moreUI.hide();
    }

    private void showListViewLoadingUI() {
        moreUI.show();
    }

    private void showPic() {
        if (lv != null) {
            ListViewResControler.ShowListViewImg(lv);
        }
    }

    class Listener implements AbsListView.OnScrollListener {

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            if (!isLoadingFlag) {
                // Position of the last visible item. Example: with firstVisibleItem 5 and
                // visibleItemCount 6, index is 10, which matches an adapter count of 10, so paging
                // starts.
                int index = firstVisibleItem + visibleItemCount - 1;
                if (adapter != null && adapter.getCount() != 0 && (index) == adapter.getCount() && pageNum < totalPage) {

                    int reqNextPage = pageNum + 1;
                    if (reqNextPage > 1) {
                        showListViewLoadingUI();
                        // The flag is set before the request, so further onScroll calls during the
                        // request do nothing.
                        isLoadingFlag = true;
                        requestData(reqNextPage);
                    }

                }
            }
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // Images are shown only once scrolling has stopped.
            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                showPic();
            }
        }
    }
}
