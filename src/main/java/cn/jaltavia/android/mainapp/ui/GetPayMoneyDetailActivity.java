/*
 * Shows the user's fund log as a paged list that a radio group filters by log type. When the
 * checked button changes, its label is mapped to a logType string, currentPage goes back to 1 and
 * page 1 is fetched. Each response sets the static totalPage. On the main thread it then clears
 * the rows if the type differs from the static oldPostFlag, appends the non-null entries and
 * stores the returned page. A scroll listener fetches currentPage + 1 when the list reaches its
 * end, and isLoadingFlag keeps requests one at a time.
 */
package cn.jaltavia.android.mainapp.ui;

import android.os.Bundle;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.jaltavia.android.mainapp.R;
import cn.jaltavia.android.mainapp.adapter.IncomePageAdapter;
import cn.jaltavia.android.mainapp.base.HongBoxApplication;
import cn.jaltavia.android.mainapp.base.ZKBaseActivity;
import cn.jaltavia.android.mainapp.bean.jsonbean.JBIncomePayDetail;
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

public class GetPayMoneyDetailActivity extends ZKBaseActivity {

    /**
     * Static, so every instance shares it, and back() here does not reset it.
     */
    private static int totalPage = 0;
    private List<JBIncomePayDetail.JBIncomePayDetailData> listData = new ArrayList<>();
    @Bind(R.id.iv_left)
    ImageView ivLeft;
    @Bind(R.id.tv_center)
    TextView tvCenter;
    @Bind(R.id.lv)
    ListView lv;
    @Bind(R.id.tv_empty)
    TextView tvEmpty;
    @Bind(R.id.rg)
    RadioGroup rg;
    private ListViewBottomLoadingUI moreUI;
    private Listener listener;
    private IncomePageAdapter adapter;
    //当前页
    private int currentPage = 1;
    /**
     * The logType sent with each request; it stays "all" until the radio listener replaces it.
     */
    private String postFlag = "all";
    /**
     * Starts true so the scroll listener cannot start paging before the first response arrives.
     */
    private boolean isLoadingFlag = true;
    JBIncomePayDetail jbIncomePayDetail;
    /**
     * Static record of the logType whose rows are on screen. A response for a different type
     * clears the rows first, and the value outlives the instance.
     */
    private static String oldPostFlag = "all";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initVariables() {

    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setContentView(R.layout.activity_get_pay_money_detail);
        ButterKnife.bind(this);
        tvCenter.setText(R.string.get_pay_detail);
        tvEmpty.setText(R.string.no_data);
        lv.setEmptyView(tvEmpty);
        moreUI = new ListViewBottomLoadingUI(lv);
        listener = new Listener();
        lv.setOnScrollListener(listener);
        adapter = new IncomePageAdapter(this, listData);
        lv.setAdapter(adapter);
        ((RadioButton) (rg.getChildAt(0))).setChecked(true);

        // The listener is attached after the first button is checked, so that initial check does
        // not fire it or send a duplicate request.
        rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                RadioButton rb = (RadioButton) group.findViewById(group.getCheckedRadioButtonId());
                String label = rb.getText().toString();
                // If the label matches none of the strings below, an empty logType is sent.
                postFlag = "";
                if (label.equals(getString(R.string.all_details))) {
                    postFlag = "all";
                } else if (label.equals(getString(R.string.task))) {
                    postFlag = "task";
                } else if (label.equals(getString(R.string.get_apprentice_detail))) {
                    postFlag = "invite";
                } else if (label.equals(getString(R.string.active))) {
                    postFlag = "act";
                } else if (label.equals(getString(R.string.other))) {
                    postFlag = "other";
                } else if (label.equals(getString(R.string.pay_details))) {
                    postFlag = "cash";
                }
                // Page 1 of the new type is requested. Old rows stay until its response arrives
                // and the type comparison clears them.
                currentPage = 1;
                loadData();
            }
        });

    }

    @Override
    protected void loadData() {
        // Serves both the first load and every filter change, always using the current postFlag
        // and currentPage.
        getDetailData(postFlag, currentPage);

    }

    /**
     * 获取网络数据
     */
    private void getDetailData(final String flag, int pageNum) {
        Map<String, String> params = new HashMap<>();
        params.put("uid", CacheData.loginData.userId);
        params.put("logType", flag);
        params.put("page", pageNum + "");
        params.put("accessToken", CacheData.loginData.accessToken);
        SHttpUtils.reqHttpGet("https://api.app.example/api/android/v1/user/fundLogs", params, new SHttpCallBack() {
            @Override
            public void onSuc(String result) {
                // Parsed on the callback thread and kept in a field, because the posted Runnable
                // reads it later on the main thread.
                jbIncomePayDetail = JsonUtil.getObjFromeJSONObject(result, JBIncomePayDetail.class);
                SLogUtil.i_test("new Gson().toJson(jbIncomePayDetail)  : " + new Gson().toJson(jbIncomePayDetail));

                totalPage = jbIncomePayDetail.totalPage;
                HongBoxApplication.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        hideListViewLoadingUI();
                        // If the response has no list, the rows stay and the next scroll asks again.
                        isLoadingFlag = false;
                        if (jbIncomePayDetail.list != null) {
                            // Example: rows for "all" are shown and the user picks the task
                            // button. flag "task" differs from oldPostFlag "all", so the rows are
                            // cleared before page 1 is added. The next page of "task" matches and
                            // is appended.
                            if (!flag.equals(oldPostFlag)) {
                                //重新清空之前的页面缓存数据
                                GetPayMoneyDetailActivity.this.listData.clear();
                            }
                            oldPostFlag = flag;
                            int count = jbIncomePayDetail.list.size();
                            for (int i = 0; i < count; i++) {
                                JBIncomePayDetail.JBIncomePayDetailData data = jbIncomePayDetail.list.get(i);
                                // Null entries are skipped, so the row count can be lower than the
                                // list size.
                                if (data != null) {
                                    listData.add(data);
                                }
                            }
                            // The returned page becomes currentPage, which the scroll listener
                            // compares against totalPage.
                            currentPage = jbIncomePayDetail.page;
                            adapter.notifyDataSetChanged();
                        }

                    }
                });


            }

            @Override
            public void onErr(Call call, IOException e) {
                HongBoxApplication.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        hideListViewLoadingUI();
                        // Only the flag is cleared. currentPage is unchanged, so the next scroll
                        // to the end asks for the same page again.
                        isLoadingFlag = false;
                    }
                });
            }
        });
    }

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
    protected void onDestroy() {
        super.onDestroy();
        // Releases the bound views once the activity is destroyed, which leaves the view fields
        // null.
        ButterKnife.unbind(this);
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
                // Position of the last visible item. Example: with firstVisibleItem 3 and
                // visibleItemCount 8, index is 10, which equals an adapter count of 10 and
                // triggers the next page.
                int index = firstVisibleItem + visibleItemCount - 1;
                if (adapter != null && adapter.getCount() != 0 && (index) == adapter.getCount() && currentPage < totalPage) {
                    int reqNextPage = currentPage + 1;
                    if (reqNextPage > 1) {
                        showListViewLoadingUI();
                        // The flag is set before the request, so scroll events during the request
                        // cannot start another.
                        isLoadingFlag = true;
                        // Fetches the next page of the type currently selected.
                        getDetailData(postFlag, reqNextPage);
                    }
                }
            }
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // Images load only when scrolling comes to rest.
            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                showPic();
            }
        }
    }
}
