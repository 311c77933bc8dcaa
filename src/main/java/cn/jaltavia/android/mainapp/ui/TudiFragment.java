/*
 * Shows a paged list of apprentice log entries, either direct (log type 1) or indirect (log type
 * 2), fetched from the invitation log endpoint. loadData builds a signed parameter map from the
 * cached login and the current page, sends a GET, and on success appends the returned list to
 * datas on the main thread through the application handler, then hides the loading indicator and
 * redraws the adapter. pageNum is shared state: the scroll listener's onLoadMore overwrites it, a
 * response with a non-null list increments it, and onFragmentVisible resets it to 1 and clears
 * datas. The host must implement OnListFragmentInteractionListener, or onAttach throws, and must
 * be a ZKBaseActivity, or the casts in the loading helpers fail.
 */
package cn.jaltavia.android.mainapp.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import cn.jaltavia.android.mainapp.R;
import cn.jaltavia.android.mainapp.base.HongBoxApplication;
import cn.jaltavia.android.mainapp.base.HongBoxBaseFragment;
import cn.jaltavia.android.mainapp.base.ZKBaseActivity;
import cn.jaltavia.android.mainapp.bean.jsonbean.JBTuDiTuSun;
import cn.jaltavia.android.mainapp.cache.CacheData;
import cn.jaltavia.android.mainapp.interfaces.LoadMoreOnScrollListener;
import cn.jaltavia.android.mainapp.utils.JsonUtil;
import cn.jaltavia.android.mainapp.utils.SHttpCallBack;
import cn.jaltavia.android.mainapp.utils.SHttpUtils;
import cn.jaltavia.android.mainapp.utils.SLogUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

/**
 * A fragment representing a list of Items.
 * <p/>
 * Activities containing this fragment MUST implement the {@link OnListFragmentInteractionListener}
 * interface.
 */
public class TudiFragment extends HongBoxBaseFragment {

    /**
     * Key under which newInstance stores the log type in the arguments Bundle and onCreate reads
     * it back.
     */
    static final String ARG_LOG_TYPE = "column-count";
    /**
     * Chooses the branch in loadData: 1 requests direct apprentices, 2 indirect ones, and any
     * other value sends no request at all.
     */
    private int mLogType = 1;
    /**
     * Set in onAttach, cleared in onDetach, and handed to the adapter when the view is created.
     */
    private OnListFragmentInteractionListener mListener;
    /**
     * Page sent in the next request; it starts at 1 and returns to 1 in onFragmentVisible.
     */
    private int pageNum = 1;//第几页
    /**
     * Rows the adapter is built with; loadData appends to it and onFragmentVisible clears it, each
     * time followed by notifyDataSetChangedPlus.
     */
    private List<JBTuDiTuSun.JBTuDi> datas = new ArrayList<>();
    private MyTudiRecyclerViewAdapter adapter;
    private RecyclerView recyclerView;
    private JBTuDiTuSun tuDiTuSun;

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public TudiFragment() {
    }

    /**
     * The log type goes into the arguments rather than a field so that it survives re-creation by
     * the fragment manager through the empty constructor.
     */
    @SuppressWarnings("unused")
    public static TudiFragment newInstance(int logType) {
        TudiFragment fragment = new TudiFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_LOG_TYPE, logType);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments mLogType stays 1, so the direct-apprentice list is loaded.
        if (getArguments() != null) {
            // Example: newInstance(2) gives mLogType 2, so loadData sends logType "2"; a Bundle
            // without the key yields 0, which matches neither case.
            mLogType = getArguments().getInt(ARG_LOG_TYPE);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        View view = inflater.inflate(R.layout.fragment_tudi_list, container, false);

        Context context = view.getContext();

        LinearLayout linear_empty = (LinearLayout) view.findViewById(R.id.linear_empty);

        recyclerView = (RecyclerView) view.findViewById(R.id.list);
        RecyclerView.LayoutManager linearManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(linearManager);
        // Set the adapter
        adapter = new MyTudiRecyclerViewAdapter(recyclerView, datas, mListener);
        // loadData and onFragmentVisible change datas and then call notifyDataSetChangedPlus on
        // this adapter to redraw.
        recyclerView.setAdapter(adapter);

        recyclerView.addItemDecoration(new DividerItemDecoration(context, DividerItemDecoration.VERTICAL));

        adapter.setEmptyView(linear_empty);//设置无数据显示

        // The page number passed to onLoadMore replaces pageNum before loadData, so that request
        // uses the listener's count, not the one advanced by earlier responses.
        recyclerView.addOnScrollListener(new LoadMoreOnScrollListener(linearManager) {
            @Override
            public void onLoadMore(int page) {
                SLogUtil.i_test("onLoadMore " + page);
                pageNum = page;
                loadData();
            }
        });
        return view;
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity is the context here; failing at attach time keeps a missing listener
        // from surfacing later in the list.
        if (context instanceof OnListFragmentInteractionListener) {
            mListener = (OnListFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnListFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the reference so the fragment holds nothing of the detached activity.
        mListener = null;
    }


    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnListFragmentInteractionListener {
        void onListFragmentInteraction(JBTuDiTuSun.JBTuDi item);
    }

    @Override
    protected void initView() {
        // The first request uses pageNum as it stands, 1 unless a response or scroll has changed
        // it.
        loadData();
    }

    @Override
    protected void loadData() {
        // Both cases run the same flow and differ only in the logType value sent.
        switch (mLogType) {
            case 1://直接徒弟
                // Every callback path below hides this indicator again, on success and on error.
                showLoading();
                Map<String, String> params = new HashMap<>();
                // CacheData.loginData is dereferenced directly, so it must be filled before the
                // fragment loads.
                params.put("uid", CacheData.loginData.userId);//uid String 用户uid
                params.put("logType", "1");//logType Int 日志类型：1直接徒弟日志2间接徒弟日志
                params.put("page", "" + pageNum);//page Int 当前页码
                params.put("accessToken", CacheData.loginData.accessToken);//accessToken String 用户唯一标识
                // The sign is computed from the map as it is at this point, so it has to be added
                // last; a parameter put after this line would not be covered by it.
                params.put("sign", SHttpUtils.getSign(params));//sign String 签名
                SHttpUtils.reqHttpGet("https://api.app.example/api/android/v1/invitation/logLst", params, new SHttpCallBack() {
                    @Override
                    public void onSuc(String result) {
                        final JBTuDiTuSun jbTuDiTuSun = JsonUtil.getObjFromeJSONObject(result, JBTuDiTuSun.class);
                        if (jbTuDiTuSun.list != null) {
                            // Example: page 1 returns a list, so pageNum becomes 2; if list is
                            // null pageNum stays 1 and the next load asks for the same page. The
                            // increment happens in the callback, before the post.
                            pageNum = pageNum + 1;
                        }
                        // datas changes on the main thread, together with the loading indicator
                        // and the redraw.
                        HongBoxApplication.handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (jbTuDiTuSun.list != null) {
                                    datas.addAll(jbTuDiTuSun.list);
                                }
                                hindLoading();
                                adapter.notifyDataSetChangedPlus();
                            }
                        });
                    }

                    @Override
                    public void onErr(Call call, IOException e) {
                        HongBoxApplication.handler.post(new Runnable() {
                            @Override
                            public void run() {
                                hindLoading();
                                adapter.notifyDataSetChangedPlus();
                            }
                        });
                    }
                });
                break;
            case 2://间接徒弟
                showLoading();
                params = new HashMap<>();
                params.put("uid", CacheData.loginData.userId);//uid String 用户uid
                // Same request, success and error handling as the direct case, with logType "2".
                params.put("logType", "2");//logType Int 日志类型：1直接徒弟日志2间接徒弟日志
                params.put("page", "" + pageNum);//page Int 当前页码
                params.put("accessToken", CacheData.loginData.accessToken);//accessToken String 用户唯一标识
                params.put("sign", SHttpUtils.getSign(params));//sign String 签名
                SHttpUtils.reqHttpGet("https://api.app.example/api/android/v1/invitation/logLst", params, new SHttpCallBack() {
                    @Override
                    public void onSuc(String result) {
                        final JBTuDiTuSun jbTuDiTuSun = JsonUtil.getObjFromeJSONObject(result, JBTuDiTuSun.class);
                        if (jbTuDiTuSun.list != null) {
                            // Advanced only for a non-null list, just as in the direct case.
                            pageNum = pageNum + 1;
                        }
                        HongBoxApplication.handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (jbTuDiTuSun.list != null) {
                                    datas.addAll(jbTuDiTuSun.list);
                                }
                                hindLoading();
                                adapter.notifyDataSetChangedPlus();
                            }
                        });
                    }

                    @Override
                    public void onErr(Call call, IOException e) {
                        HongBoxApplication.handler.post(new Runnable() {
                            @Override
                            public void run() {
                                hindLoading();
                                adapter.notifyDataSetChangedPlus();
                            }
                        });
                    }
                });
                break;
        }
    }

    @Override
    public void onFragmentVisible(boolean refreshFlag) {
        // Resetting before the base class handles visibility means any load that follows starts
        // again at page 1 with no old rows left.
        pageNum = 1;//回到第一页
        datas.clear();//清空数据
        // Redraws at once so the old rows disappear before new data arrives.
        adapter.notifyDataSetChangedPlus();
        super.onFragmentVisible(refreshFlag);
    }

    /**
     * Delegates to the indicator of the host ZKBaseActivity.
     */
    public void showLoading() {
        ((ZKBaseActivity) getActivity()).showLoading();
    }

    public void hindLoading() {
        if (getActivity() != null)// the page may be gone when a late answer comes
            ((ZKBaseActivity) getActivity()).hindLoading();
    }
}
