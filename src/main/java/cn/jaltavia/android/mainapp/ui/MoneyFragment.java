/*
 * Shows the cash screen, with one row each for phone recharge, WeChat, Alipay and withdrawal
 * records. Each time the fragment resumes, it fetches the binding flags, the order count and the
 * WeChat binding URL from the cash endpoint and stores them in fields. Clicks on the rows read
 * those fields to open GetCashActivity with a cash type, show a binding prompt, start a binding
 * flow, or open the record list. The flags start out false, so a tap before the first response
 * arrives takes the not-bound path. The fragment also registers itself as ZKBaseActivity's
 * WeChat-binding listener when its view is created.
 */
package cn.jaltavia.android.mainapp.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.jaltavia.android.mainapp.R;
import cn.jaltavia.android.mainapp.base.HongBoxApplication;
import cn.jaltavia.android.mainapp.base.HongBoxBaseFragment;
import cn.jaltavia.android.mainapp.base.ZKBaseActivity;
import cn.jaltavia.android.mainapp.bean.jsonbean.JBUserInfo;
import cn.jaltavia.android.mainapp.cache.CacheData;
import cn.jaltavia.android.mainapp.utils.IntentUtil;
import cn.jaltavia.android.mainapp.utils.JsonUtil;
import cn.jaltavia.android.mainapp.utils.SHttpCallBack;
import cn.jaltavia.android.mainapp.utils.SHttpUtils;
import cn.jaltavia.android.mainapp.utils.SLogUtil;

import com.brasarel.utils.ToastUtil;
import com.google.gson.Gson;
import com.tencent.mm.sdk.openapi.IWXAPI;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

public class MoneyFragment extends HongBoxBaseFragment implements ZKBaseActivity.BindWechatListener{

	@Bind(R.id.titleText)
	TextView				titleText;
	@Bind(R.id.tv_phone_pay)
	TextView				tvPhonePay;
	@Bind(R.id.linear_phone_pay)
	LinearLayout			linearPhonePay;
	@Bind(R.id.tv_wechat_pay)
	TextView				tvWechatPay;
	@Bind(R.id.linear_wechat_pay)
	LinearLayout			linearWechatPay;
	@Bind(R.id.tv_alipay)
	TextView				tvAlipay;
	@Bind(R.id.linear_alipay)
	LinearLayout			linearAlipay;
	@Bind(R.id.tv_tixian)
	TextView				tvTixian;
	@Bind(R.id.linear_tixian)
	LinearLayout			linearTixian;

	/**
	 * A single Intent field is reused by every row that opens GetCashActivity.
	 */
	private Intent			intent;

	//判断是否全部绑定
	private boolean			isBindWechat;
	/**
	 * These values are copied from the most recent cash response. They stay false, 0 or null until
	 * a response arrives.
	 */
	private boolean			isBindPhone;
	private boolean			isBindAll;
	private int				orderNum;
	private String			wechatUrl;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		// The container is not used as a parent here, and the result is passed to ButterKnife.bind
		// so the fields are filled from this view.
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.activity_main_money, null);
		ButterKnife.bind(this, view);
		// Registration goes through a static setter on ZKBaseActivity and is repeated each time
		// the view is created.
		ZKBaseActivity.SetBindWechatListener(this);
		return view;
	}

	@Override
	public void onStart() {
		super.onStart();
		Log.e("money", "money start");
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloading on every resume refreshes the flags after the user returns from the binding or
		// cash screens.
		loadData();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// After unbind the view fields are null, which is why the loadData callback checks getView
		// before touching tvTixian.
		ButterKnife.unbind(this);
	}

	@OnClick({ R.id.linear_tixian, R.id.linear_phone_pay, R.id.linear_wechat_pay, R.id.linear_alipay })
	public void onViewClicked(View view) {
		switch (view.getId()) {
		case R.id.linear_phone_pay:
			// If the phone is not bound, the phone-binding dialog opens. If it is bound but
			// isBindAll is false, a toast asks the user to bind both accounts first.
			if (isBindPhone) {
				if (isBindAll) {
					intent = new Intent(getActivity(), GetCashActivity.class);
					intent.putExtra("cashType", "phoneRecharge");
					startActivity(intent);
				} else {
					ToastUtil.getInstance().showToast("请先绑定微信和手机", 0);
				}
			} else {
				Intent intent = new Intent(getActivity(), BindPhoneDialogActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.linear_wechat_pay:
			if (isBindWechat) {
				if (isBindAll) {
					intent = new Intent(getActivity(), GetCashActivity.class);
					intent.putExtra("cashType", "wechat");
					startActivity(intent);
				} else {
					ToastUtil.getInstance().showToast("请先绑定微信和手机", 0);
				}
			} else {
				// Reaching the WeChat API requires the host activity to be a MainActivityNew; any
				// other host fails this cast.
				IWXAPI api= ((MainActivityNew)getActivity()).api;
				boolean isInstallWechat=api.isWXAppInstalled();
				if(!isInstallWechat){
					ToastUtil.getInstance().showToast("您还未安装微信客户端", 0);
				}else{
					// With no binding URL loaded yet, tapping the row does nothing and shows no
					// message.
					if(!TextUtils.isEmpty(wechatUrl)){
						Bundle bundle = new Bundle();
						bundle.putString("url", wechatUrl);
						bundle.putString("title", getString(R.string.bind_wechat_web));
						IntentUtil.startActivity(getActivity(),WebActivity.class, bundle);
					}
				}
			}
			break;
		case R.id.linear_alipay:
			// The Alipay row checks only isBindAll, not a per-account flag.
			if (isBindAll) {
				intent = new Intent(getActivity(), GetCashActivity.class);
				intent.putExtra("cashType", "alipay");
				startActivity(intent);
			} else {
				ToastUtil.getInstance().showToast("请先绑定微信和手机", 0);
			}
			break;
		case R.id.linear_tixian:
			startActivity(new Intent(getActivity(), GetMoneyRecordActivity.class));
			break;
		}
	}

	@Override
	protected void initView() {

	}

	@Override
	protected void loadData() {
		Map<String, String> params = new HashMap<>();
		params.put("uid", CacheData.loginData.userId);
		params.put("accessToken", CacheData.loginData.accessToken);
		SHttpUtils.reqHttpGet("https://api.app.example/api/android/v1/cash", params, new SHttpCallBack() {
			@Override
			public void onSuc(String result) {
				JBUserInfo jbUserInfo = JsonUtil.getObjFromeJSONObject(result, JBUserInfo.class);
				SLogUtil.i_test("new Gson().toJson(jbUserInfo)  : " + new Gson().toJson(jbUserInfo));
				isBindAll = jbUserInfo.isBindAll;
				isBindWechat = jbUserInfo.isBindWechat;
				isBindPhone = jbUserInfo.isBindPhone;
				orderNum = jbUserInfo.orderNum;
				// This URL is what the WeChat row opens in WebActivity when WeChat is not yet
				// bound.
				wechatUrl = jbUserInfo.urlData.wechatBind;
				HongBoxApplication.handler.post(new Runnable() {
					@Override
					public void run() {
						if (getView() != null) {// 页面已离开时不再更新
							// orderNum is turned into text before formatting; for example, 3
							// becomes "3" inside get_x_money_status.
							tvTixian.setText(getString(R.string.get_x_money_status, orderNum + ""));
						}
					}
				});
			}

			@Override
			public void onErr(Call call, IOException e) {

			}
		});

	}

	/**
	 * This callback is left empty, so the flags only change on the next resume.
	 */
	@Override
	public void success() {

	}
}
