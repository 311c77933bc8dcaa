/*
 * Dialog-style screen that binds a phone number to the logged-in user in two GET requests:
 * getPCode to have a code sent and checkPCode to submit it. Both requests carry the user id and
 * access token from CacheData.loginData, plus a sign over the other parameters. Each reply is
 * parsed for a boolean result and answered with a toast posted to the application's handler. The
 * check request then closes the screen whatever its outcome.
 */
package cn.jaltavia.android.mainapp.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.jaltavia.android.mainapp.R;
import cn.jaltavia.android.mainapp.base.HongBoxApplication;
import cn.jaltavia.android.mainapp.base.ZKBaseActivity;
import cn.jaltavia.android.mainapp.cache.CacheData;
import cn.jaltavia.android.mainapp.utils.IntentUtil;
import cn.jaltavia.android.mainapp.utils.SHttpCallBack;
import cn.jaltavia.android.mainapp.utils.SHttpUtils;
import cn.jaltavia.android.mainapp.view.CountDownTimerUtils;

import com.brasarel.utils.ToastUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class BindPhoneDialogActivity extends ZKBaseActivity {

    @Bind(R.id.et_phone)
    EditText etPhone;
    @Bind(R.id.et_verification_code)
    EditText etVerificationCode;
    @Bind(R.id.btn_get_verification_code)
    TextView btnGetVerificationCode;
    @Bind(R.id.btn_cancel)
    Button btnCancel;
    @Bind(R.id.btn_confirm)
    Button btnConfirm;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Drives the countdown shown on the get-code button; initViews creates it once that button is
     * bound.
     */
    CountDownTimerUtils mCountDownTimerUtils;

    @Override
    protected void initVariables() {

    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        // Layout, binding and the countdown are set up here rather than in onCreate, which only
        // calls super.
        setContentView(R.layout.activity_bind_phone_dialog);
        ButterKnife.bind(this);
        // Spans 60,000 ms in steps of 1,000 ms.
        mCountDownTimerUtils = new CountDownTimerUtils(btnGetVerificationCode, 60 * 1000, 1000);
    }

    @Override
    protected void loadData() {

    }


    @Override
    public void back() {
        IntentUtil.finishActivity(this);
    }


    @Override
    public void OnResumeRefresh(boolean isRefresh) {

    }

    @OnClick({R.id.btn_get_verification_code, R.id.btn_cancel, R.id.btn_confirm})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.btn_get_verification_code:
                // Only an entry of exactly 11 characters starts the countdown and the request; any
                // other length is silently ignored.
                if (etPhone.getText().toString() == null || etPhone.getText().length() != 11) {
                } else {
                    // The countdown starts before the request, so it keeps running even if sending
                    // the code fails.
                    mCountDownTimerUtils.start();
                    getVerificationCode(etPhone.getText().toString());
                }

                break;
            case R.id.btn_cancel:
                back();
                break;
            case R.id.btn_confirm:
                // No local check here; the server judges the phone number and the code.
                bindPhone(etPhone.getText().toString());
                break;
        }
    }

    private void bindPhone(String phoneStr) {
        Map<String, String> params = new HashMap<>();
        params.put("uid", CacheData.loginData.userId);
        params.put("phoneNumber", phoneStr);
        params.put("code", etVerificationCode.getText().toString());
        params.put("accessToken", CacheData.loginData.accessToken);
        // Signed over uid, phoneNumber, code and accessToken, which are already in the map.
        params.put("sign", SHttpUtils.getSign(params));

        SHttpUtils.reqHttpGet("https://api.appserver.example/api/android/v1/user/checkPCode", params, new SHttpCallBack() {
            @Override
            public void onSuc(String result) {
                try {

                    // optBoolean yields false when result is absent, so only non-JSON text reaches
                    // the catch.
                    final boolean isSuc = new JSONObject(result).optBoolean("result");
                    HongBoxApplication.handler.post(new Runnable() {
                        @Override
                        public void run() {

                            ToastUtil.getInstance().showToast(isSuc ? R.string.tips_bind_phone_suc : R.string.tips_bind_phone_fal, 0);
                            // The dialog closes after either toast, so a wrong code means
                            // reopening it.
                            back();

                        }
                    });

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onErr(Call call, IOException e) {
                // A network error closes the dialog without any message.
                HongBoxApplication.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        back();
                    }
                });
            }

        });
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the bound view fields once the activity is destroyed.
        ButterKnife.unbind(this);
    }

    //    获取手机号的验证码
    public void getVerificationCode(String phoneStr) {
        Map<String, String> params = new HashMap<>();
        params.put("uid", CacheData.loginData.userId);
        params.put("phoneNumber", phoneStr);
        params.put("accessToken", CacheData.loginData.accessToken);
        params.put("sign", SHttpUtils.getSign(params));


        SHttpUtils.reqHttpGet("https://api.appserver.example/api/android/v1/user/getPCode", params, new SHttpCallBack() {
            @Override
            public void onSuc(String result) {
                try {
                    // Same parsing rule as bindPhone: a missing result counts as failure.
                    final boolean isSuc = new JSONObject(result).optBoolean("result");
                    HongBoxApplication.handler.post(new Runnable() {
                        @Override
                        public void run() {

                            ToastUtil.getInstance().showToast(isSuc ? R.string.tips_get_verificatino_code_suc : R.string.tips_get_verificatino_code_fal, 0);

                        }
                    });

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Errors are ignored: the dialog stays open and the countdown keeps running.
            @Override
            public void onErr(Call call, IOException e) {

            }
        });
    }


}
