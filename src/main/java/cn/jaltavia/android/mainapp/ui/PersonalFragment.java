/*
 * Shows the signed-in user's profile page and sends taps on its rows to other screens. Each time
 * the fragment resumes, loadData sends a GET with the cached uid and access token, parses the
 * reply into jbuser, and posts the view updates to the application handler. onViewClicked reads
 * jbuser to choose between showing a toast, reloading and opening a page, and it reloads first
 * when no profile has arrived yet. After a WeChat bind, the host activity calls success, which
 * refreshes the profile and switches the WeChat row to its bound look.
 */
package cn.jaltavia.android.mainapp.ui;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.jaltavia.android.mainapp.R;
import cn.jaltavia.android.mainapp.base.HongBoxApplication;
import cn.jaltavia.android.mainapp.base.HongBoxBaseFragment;
import cn.jaltavia.android.mainapp.base.ZKBaseActivity;
import cn.jaltavia.android.mainapp.bean.jsonbean.JBUser;
import cn.jaltavia.android.mainapp.cache.CacheData;
import cn.jaltavia.android.mainapp.utils.ImgUtils;
import cn.jaltavia.android.mainapp.utils.IntentUtil;
import cn.jaltavia.android.mainapp.utils.JsonUtil;
import cn.jaltavia.android.mainapp.utils.SHttpCallBack;
import cn.jaltavia.android.mainapp.utils.SHttpUtils;
import cn.jaltavia.android.mainapp.utils.SLogUtil;

import com.brasarel.utils.ToastUtil;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

/**
 * Implementing BindWechatListener is what lets ZKBaseActivity call success once WeChat binding
 * completes, after onCreateView has registered this instance.
 */
public class PersonalFragment extends HongBoxBaseFragment implements ZKBaseActivity.BindWechatListener {


    @Bind(R.id.iv_person_icon)
    ImageView ivPersonIcon;
    @Bind(R.id.tv_name)
    TextView tvName;
    @Bind(R.id.tv_describe)
    TextView tvDescribe;
    @Bind(R.id.relative_person)
    RelativeLayout relativePerson;
    @Bind(R.id.linear_income)
    LinearLayout linearIncome;
    @Bind(R.id.tv_history_total)
    TextView tvHistoryTotal;
    @Bind(R.id.tv_residue)
    TextView tvResidue;
    @Bind(R.id.tv_bind_wechat)
    TextView tvBindWechat;
    @Bind(R.id.tv_message)
    TextView tvMessageNum;
    @Bind(R.id.tv_bind_mobile)
    TextView tvBindMobile;
    @Bind(R.id.linear_bind_wechat)
    LinearLayout linearBindWechat;
    @Bind(R.id.linear_bind_mobile)
    LinearLayout linearBindMobile;
    @Bind(R.id.titleText)
    TextView titleText;

    @Bind(R.id.linear_aq)
    LinearLayout linearAq;

    /**
     * This is set only in loadData's success callback. The WeChat, mobile, about-us and Q&A click
     * branches read userInfo and urlData from it; a tap on them before a load has finished asks
     * for the profile again.
     */
    private JBUser jbuser;


    public PersonalFragment() {
        // Required empty public constructor
    }

    /**
     * container is ignored and the layout is inflated with no parent, so the root's layout
     * parameters from the XML are not applied. Views must be bound before anything touches the
     * fields, which is why ButterKnife.bind comes right after inflation.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.activity_main_personal, null);
        ButterKnife.bind(this, view);
        ZKBaseActivity.SetBindWechatListener(this);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.e("personal", "personal start");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume refreshes names, balances and bind states after the user comes
        // back from the edit, bind-phone, income or message screens opened below.
        loadData();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // After this the bound view fields are null, so any later callback must check getView()
        // before touching them, as loadData's posted runnable does.
        ButterKnife.unbind(this);
    }

    @OnClick({R.id.relative_person, R.id.linear_bind_wechat, R.id.linear_bind_mobile, R.id.linear_income,
            R.id.linear_message_center, R.id.linear_about_us, R.id.linear_aq})
    public void onViewClicked(View view) {
        String url = null, title = null;
        Bundle b;
        // 资料还未加载：用到资料的几行先重新请求资料
        if (jbuser == null && view.getId() != R.id.relative_person && view.getId() != R.id.linear_income
                && view.getId() != R.id.linear_message_center) {
            // The tap itself is not replayed; once the request succeeds and sets jbuser, the user
            // has to tap again to go on.
            loadData();
            return;
        }

        switch (view.getId()) {
            case R.id.relative_person:
                Intent i = new Intent(getActivity(), ModifyInfomationActivity.class);
                startActivity(i);
                break;
            case R.id.linear_bind_wechat:
                // The cast requires the fragment to be hosted by MainActivityNew; any other host
                // throws ClassCastException on this tap.
                MainActivityNew mainActivity = (MainActivityNew) getActivity();

                if (!mainActivity.api.isWXAppInstalled()) {
                    ToastUtil.getInstance().showToast("您还未安装微信客户端", 0);
                    return;
                }
                // When the account is already bound, no page opens; the reload brings the
                // displayed nickname up to date.
                if (jbuser.userInfo.isBindWechat) {
                    loadData();
                    ToastUtil.getInstance().showToast("已绑定", 0);
                    return;
                }
                // The bind page opens only when the server sent a URL; an empty or null wechatBind
                // makes the tap do nothing. The URL and title go in the bundle under the keys url
                // and title.
                if (!TextUtils.isEmpty(jbuser.urlData.wechatBind)) {
                    b = new Bundle();
                    url = jbuser.urlData.wechatBind;
                    b.putString("url", url);
                    title = getString(R.string.bind_wechat_web);
                    b.putString("title", title);
                    IntentUtil.startActivity(getActivity(), WebActivity.class, b);
                }
                break;
            case R.id.linear_bind_mobile:
                // As with WeChat, an account that is already bound just refreshes and shows a
                // toast; otherwise the bind-phone dialog activity is opened.
                if (jbuser.userInfo.isBindPhone) {
                    loadData();
                    ToastUtil.getInstance().showToast("已绑定", 0);
                    return;
                }
                Intent b1 = new Intent(getActivity(), BindPhoneDialogActivity.class);
                startActivity(b1);
                break;
            case R.id.linear_income:
                Intent b2 = new Intent(getActivity(), GetPayMoneyDetailActivity.class);
                startActivity(b2);
                break;
            case R.id.linear_message_center:
                Intent b3 = new Intent(getActivity(), MessageCenterActivity.class);
                startActivity(b3);
                // Clears the unread badge at once. The next loadData refills it only when msgNum
                // is above 0, so a count of 0 leaves it blank.
                tvMessageNum.setText("");
                break;
            case R.id.linear_about_us:
                // Opens about-us in WebActivity with the same url and title bundle, and only if
                // the server sent that link.
                if (!TextUtils.isEmpty(jbuser.urlData.aboutUs)) {
                    b = new Bundle();
                    url = jbuser.urlData.aboutUs;
                    b.putString("url", url);
                    title = getString(R.string.about_us);
                    b.putString("title", title);
                    IntentUtil.startActivity(getActivity(), WebActivity.class, b);
                }
                break;
            case R.id.linear_aq:
                // The row is already hidden by loadData when docQa is empty, so this check only
                // matters before the first load has updated its visibility.
                if (!TextUtils.isEmpty(jbuser.urlData.docQa)) {
                    b = new Bundle();
                    url = jbuser.urlData.docQa;
                    b.putString("url", url);
                    title = getString(R.string.usually_question);
                    b.putString("title", title);
                    IntentUtil.startActivity(getActivity(), WebActivity.class, b);
                }
                break;
        }
    }


    /**
     * Left empty because the views are bound in onCreateView and the title is set in
     * onViewCreated.
     */
    @Override
    protected void initView() {
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // titleText is already bound here, since onCreateView runs ButterKnife.bind before
        // returning the view.
        titleText.setText(R.string.mine);
    }


    @Override
    protected void loadData() {
        Map<String, String> param = new HashMap<>();
        // CacheData.loginData is dereferenced directly, so this needs a logged-in session; a null
        // loginData throws NullPointerException before the request is sent.
        param.put("uid", CacheData.loginData.userId);
        param.put("accessToken", CacheData.loginData.accessToken);
        SHttpUtils.reqHttpGet("https://api.app-backend.example/api/android/v1/user", param, new SHttpCallBack() {
            @Override
            public void onSuc(String json) {
                // jbuser is assigned before the post, so click handlers see the new profile even
                // if the view is gone by the time the runnable runs.
                jbuser = JsonUtil.getObjFromeJSONObject(json, JBUser.class);
                SLogUtil.i_test("new Gson().toJson(JBUser)  : " + new Gson().toJson(jbuser));
                // All view changes go through HongBoxApplication.handler instead of being made
                // here in the callback.
                HongBoxApplication.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (getView() == null) {// the page was left before the answer came
                            return;
                        }
                        // Concatenating with an empty string turns each value into text, so a null
                        // nickName shows as the word null and a totalMoney of 12.5 shows as
                        // "12.5".
                        tvName.setText(jbuser.userInfo.nickName + "");
                        ImgUtils.loadImg(jbuser.userInfo.avatar, ivPersonIcon, R.mipmap.ic_person_default4);
                        // Prefixes the uid with the localized ID label, so a uid of 1024 shows as
                        // that label followed by 1024.
                        tvDescribe.setText(getString(R.string.id) + jbuser.userInfo.uid);
                        tvHistoryTotal.setText(jbuser.userInfo.totalMoney + "");
                        tvResidue.setText(jbuser.userInfo.balance + "");
                        // The icon above the text switches between the bound and unbound images,
                        // and the text shows either the WeChat nickname or the click-to-bind
                        // prompt.
                        if (jbuser.userInfo.isBindWechat) {
                            Drawable drawable = getResources().getDrawable(R.mipmap.ic_user_wechat_2);
                            /// 这一步必须要做,否则不会显示.
                            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                            tvBindWechat.setCompoundDrawables(null, drawable, null, null);
                            tvBindWechat.setText(jbuser.userInfo.wechatNickName);
                        } else {
                            Drawable drawable = getResources().getDrawable(R.mipmap.ic_user_wechat_1);
                            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                            tvBindWechat.setCompoundDrawables(null, drawable, null, null);
                            tvBindWechat.setText(R.string.click_bind);
                        }
                        if (jbuser.userInfo.isBindPhone) {
                            Drawable drawable = getResources().getDrawable(R.mipmap.ic_user_phone_2);
                            /// 这一步必须要做,否则不会显示.
                            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                            tvBindMobile.setCompoundDrawables(null, drawable, null, null);
                            tvBindMobile.setText(jbuser.userInfo.phoneNumber);
                        } else {
                            Drawable drawable = getResources().getDrawable(R.mipmap.ic_user_phone_1);
                            /// 这一步必须要做,否则不会显示.
                            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                            tvBindMobile.setCompoundDrawables(null, drawable, null, null);
                            tvBindMobile.setText(R.string.click_bind);
                        }
                        // Only positive counts are written. A count of 0 leaves whatever text is
                        // already there, for example the blank that opening the message center
                        // leaves.
                        if (jbuser.userInfo.msgNum > 0) {
                            tvMessageNum.setText(jbuser.userInfo.msgNum + "");
                        }
                        // Hides the Q&A row when the server sends no docQa link, which matches the
                        // empty-URL check in the click branch.
                        linearAq.setVisibility(TextUtils.isEmpty(jbuser.urlData.docQa) ? View.GONE : View.VISIBLE);
                    }
                });
            }

            @Override
            public void onErr(Call call, IOException ex) {
            }
        });
    }

    @Override
    public void success() {
        HongBoxApplication.handler.post(new Runnable() {
            @Override
            public void run() {
                loadData();
                Drawable drawable = getResources().getDrawable(R.mipmap.ic_user_wechat_2);
                /// 这一步必须要做,否则不会显示.
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                tvBindWechat.setCompoundDrawables(null, drawable, null, null);
                tvBindWechat.setText(jbuser.userInfo.wechatNickName);
            }
        });
    }
}
