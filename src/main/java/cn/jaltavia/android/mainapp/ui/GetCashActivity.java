/*
 * Shows a cash-out screen for one payout kind, chosen by the "cashType" intent extra:
 * "phoneRecharge", "wechat" or "alipay". The base activity's hooks read the extra, relabel the
 * input rows for that kind, and load the amount list from the server. The reply is kept in
 * jbGetCashDetail and drawn into four amount checkboxes with their discount labels. Checking a box
 * stores its goodsId and shows the final price, and the click handler keeps one box checked.
 * getCash sends the chosen goodsId, the kind and the typed account details, signed together with
 * the login token, and shows a toast with the outcome.
 */
package cn.jaltavia.android.mainapp.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.jaltavia.android.mainapp.R;
import cn.jaltavia.android.mainapp.base.HongBoxApplication;
import cn.jaltavia.android.mainapp.base.ZKBaseActivity;
import cn.jaltavia.android.mainapp.bean.jsonbean.JBGetCashDetail;
import cn.jaltavia.android.mainapp.cache.CacheData;
import cn.jaltavia.android.mainapp.utils.JsonUtil;
import cn.jaltavia.android.mainapp.utils.SHttpCallBack;
import cn.jaltavia.android.mainapp.utils.SHttpUtils;
import cn.jaltavia.android.mainapp.utils.SLogUtil;
import cn.jaltavia.android.mainapp.utils.SpannableTextUtils;

import com.brasarel.utils.ToastUtil;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class GetCashActivity extends ZKBaseActivity {

    @Bind(R.id.tv_center)
    TextView tvCenter;
    @Bind(R.id.tv_tips)
    TextView tvTips;
    @Bind(R.id.tv_et_title1)
    TextView tvEtTitle1;
    @Bind(R.id.et_1)
    EditText et1;
    @Bind(R.id.tv_et_title2)
    TextView tvEtTitle2;
    @Bind(R.id.et_2)
    EditText et2;
    @Bind(R.id.tv_end_price)
    TextView tvEndPrice;
    @Bind(R.id.btn_get_cash)
    Button btnGetCash;
    @Bind(R.id.tv_money1)
    CheckBox tvMoney1;
    @Bind(R.id.tv_money2)
    CheckBox tvMoney2;
    @Bind(R.id.tv_money3)
    CheckBox tvMoney3;
    @Bind(R.id.tv_money4)
    CheckBox tvMoney4;
    @Bind(R.id.tv_discount1)
    TextView tvDiscount1;
    @Bind(R.id.tv_discount2)
    TextView tvDiscount2;
    @Bind(R.id.tv_discount3)
    TextView tvDiscount3;
    @Bind(R.id.tv_discount4)
    TextView tvDiscount4;
    @Bind(R.id.linear_input_2)
    LinearLayout linearInput2;

    /**
     * Payout kind, compared against "phoneRecharge", "wechat" and "alipay"; any other value leaves
     * the layout's default labels and sends no account fields.
     */
    private String cashType = "";

    /**
     * Server reply stored by loadData; it is null until that request succeeds. Both the render
     * step and changeListener read its list by index 0 to 3.
     */
    private JBGetCashDetail jbGetCashDetail;

    /**
     * Filled from the inputs only in getCash, just before they are put into the request.
     */
    private String trueName, account, phoneNumber, wechatNumber;
    /**
     * goodsId of the last checked amount, written by changeListener; it stays 0 if no box was ever
     * checked and is then sent as "0".
     */
    private int goodsId;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    /**
     * 给初始化成员常量使用
     */
    @Override
    protected void initVariables() {

        // getStringExtra returns null when the extra is absent, which loadData later replaces with
        // an empty string.
        cashType = getIntent().getStringExtra("cashType");
    }

    /**
     * 给固定的控件赋值或者设置属性
     *
     * @param savedInstanceState
     */
    @Override
    protected void initViews(Bundle savedInstanceState) {

        setContentView(R.layout.activity_get_cash);
        ButterKnife.bind(this);

        // Each kind reuses the same two input rows. Phone recharge and wechat hide the second row
        // and ask for one value, while alipay keeps both rows for the account and the real name.
        if (cashType.equals("phoneRecharge")) {// 话费充值

            tvCenter.setText(R.string.phone_money);
            linearInput2.setVisibility(View.GONE);
            tvEtTitle1.setText(R.string.mobile_number);
            et1.setHint(R.string.mobile_number);


        } else if (cashType.equals("wechat")) {// 微信

            tvCenter.setText(R.string.wechat_money);
            linearInput2.setVisibility(View.GONE);
            tvEtTitle1.setText(R.string.name);
            et1.setHint(R.string.true_name_of_bind_card);

        } else if (cashType.equals("alipay")) {// 支付宝

            tvCenter.setText(R.string.alipay_money);
            tvEtTitle1.setText(R.string.ali_acc);
            et1.setHint(R.string.email_or_mobile);
            tvEtTitle2.setText(R.string.true_name);
            et2.setHint(R.string.true_name_of_bind_ali_acc);

        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Clears the bound view fields after the base teardown, pairing with ButterKnife.bind in
        // initViews.
        ButterKnife.unbind(this);
    }

    /**
     * 获取提现方式及面额列表
     */
    @Override
    protected void loadData() {

        // Replaces a missing extra so the signed parameters and getCash's equals checks get an
        // empty string instead of null.
        if (cashType == null) {
            cashType = "";
        }

        // Call order matters here: getSign receives the map before "sign" is put. Every parameter
        // meant to be signed must be put before the "sign" entry.
        Map<String, String> params = new HashMap<>();
        params.put("uid", CacheData.loginData.userId);
        params.put("cashType", cashType);
        params.put("accessToken", CacheData.loginData.accessToken);
        params.put("sign", SHttpUtils.getSign(params));

        SHttpUtils.reqHttpGet("https://api.cashapp.example/api/android/v1/cash/ways", params, new SHttpCallBack() {

            @Override
            public void onSuc(String result) {
                // Parsing happens in the callback itself; only the view updates are posted to the
                // handler below.
                jbGetCashDetail = JsonUtil.getObjFromeJSONObject(result, JBGetCashDetail.class);

                // 测试用！---------------------------------------------
                SLogUtil.i_test("new Gson().toJson(jbGetCashDetail)  : " + new Gson().toJson(jbGetCashDetail));
                // --------------------------------------------------


                HongBoxApplication.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // 页面已关闭，丢弃结果
                        if (isFinishing()) {
                            return;
                        }

                        // Prefixing "" turns a null desc into the text "null" rather than
                        // throwing.
                        tvTips.setText("" + jbGetCashDetail.desc);

                        // Expects at least four price entries, one per checkbox, with index i
                        // feeding tvMoney(i+1); with fewer entries, get throws
                        // IndexOutOfBoundsException.
                        JBGetCashDetail.JBPrice jbPrice = jbGetCashDetail.list.get(0);
                        tvMoney1.setText(jbPrice.goodPrice + jbPrice.unit);
                        // The goodPrice text alone is passed with factor 2.0, so the unit part is
                        // handled separately from the number.
                        SpannableTextUtils.setTextRelativeSize(tvMoney1, "" + jbPrice.goodPrice, 2.0F);
                        // A zero discount leaves the label as the layout set it; only a non-zero
                        // value makes it visible and fills it.
                        if (jbPrice.discount != 0) {
                            tvDiscount1.setVisibility(View.VISIBLE);
                            tvDiscount1.setText(getString(R.string.do_discount) + jbPrice.discount + jbPrice.unit);
                        }

                        jbPrice = jbGetCashDetail.list.get(1);
                        tvMoney2.setText(jbPrice.goodPrice + jbPrice.unit);
                        SpannableTextUtils.setTextRelativeSize(tvMoney2, "" + jbPrice.goodPrice, 2.0F);
                        if (jbPrice.discount != 0) {
                            tvDiscount2.setVisibility(View.VISIBLE);
                            tvDiscount2.setText(getString(R.string.do_discount) + jbPrice.discount + jbPrice.unit);
                        }

                        jbPrice = jbGetCashDetail.list.get(2);
                        tvMoney3.setText(jbPrice.goodPrice + jbPrice.unit);
                        SpannableTextUtils.setTextRelativeSize(tvMoney3, "" + jbPrice.goodPrice, 2.0F);
                        if (jbPrice.discount != 0) {
                            tvDiscount3.setVisibility(View.VISIBLE);
                            tvDiscount3.setText(getString(R.string.do_discount) + jbPrice.discount + jbPrice.unit);
                        }

                        jbPrice = jbGetCashDetail.list.get(3);
                        tvMoney4.setText(jbPrice.goodPrice + jbPrice.unit);
                        SpannableTextUtils.setTextRelativeSize(tvMoney4, "" + jbPrice.goodPrice, 2.0F);
                        if (jbPrice.discount != 0) {
                            tvDiscount4.setVisibility(View.VISIBLE);
                            tvDiscount4.setText(getString(R.string.do_discount) + jbPrice.discount + jbPrice.unit);
                        }

                        // tvMoney1's listener is attached before it is checked, so this default
                        // selection runs changeListener and fills goodsId and the final price. The
                        // other listeners are attached afterwards because those boxes stay
                        // unchecked here.
                        tvMoney1.setOnCheckedChangeListener(changeListener);
                        tvMoney1.setChecked(true);
                        tvMoney2.setOnCheckedChangeListener(changeListener);
                        tvMoney3.setOnCheckedChangeListener(changeListener);
                        tvMoney4.setOnCheckedChangeListener(changeListener);
                    }
                });

            }

            @Override
            public void onErr(Call call, IOException e) {

            }
        });
    }

    /**
     * 处理返回的东西
     */
    @Override
    public void back() {

    }

    @Override
    public void OnResumeRefresh(boolean refreshFlag) {

    }

    @OnClick({R.id.tv_money1, R.id.tv_money2, R.id.tv_money3, R.id.tv_money4, R.id.btn_get_cash, R.id.iv_left})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_left:
                onBackPressed();
                break;
            // A CheckBox toggles itself before the click reaches this handler. The code unchecks
            // the other three and then checks this one, so a tap on an already checked box, which
            // has just unchecked it, is re-checked. Example: tapping tv_money2 while tv_money1 is
            // checked first checks tv_money2, and changeListener sets goodsId from list index 1.
            // Unchecking tv_money1 then fires the listener with false, which it ignores.
            case R.id.tv_money1:
                tvMoney2.setChecked(false);
                tvMoney3.setChecked(false);
                tvMoney4.setChecked(false);
                tvMoney1.setChecked(true);
                break;
            case R.id.tv_money2:
                tvMoney1.setChecked(false);
                tvMoney3.setChecked(false);
                tvMoney4.setChecked(false);
                tvMoney2.setChecked(true);
                break;
            case R.id.tv_money3:
                tvMoney2.setChecked(false);
                tvMoney1.setChecked(false);
                tvMoney4.setChecked(false);
                tvMoney3.setChecked(true);
                break;
            case R.id.tv_money4:
                tvMoney2.setChecked(false);
                tvMoney3.setChecked(false);
                tvMoney1.setChecked(false);
                tvMoney4.setChecked(true);
                break;
            case R.id.btn_get_cash:
                getCash();
                break;
        }
    }

    /**
     * Only the newly checked box is handled. An uncheck (isChecked false) changes nothing, so goodsId
     * always belongs to the last box checked.
     */
    private CompoundButton.OnCheckedChangeListener changeListener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {

            if (isChecked) {
                JBGetCashDetail.JBPrice jbPrice = null;
                switch (compoundButton.getId()) {

                    case R.id.tv_money1:
                        jbPrice = jbGetCashDetail.list.get(0);
                        goodsId = jbPrice.goodsId;
                        // Example: goodPrice 50 with buyPrice 48 takes the else branch and shows
                        // the discount label followed by 48. With buyPrice 50 or more, it shows
                        // the original-price label, the price and the no-discount note.
                        if (jbPrice.buyPrice >= jbPrice.goodPrice) {
                            tvEndPrice.setText(getString(R.string.original_price) + jbPrice.buyPrice + "(" + getString(R.string.no_discount) + ")");
                        } else {
                            tvEndPrice.setText(getString(R.string.discount) + jbPrice.buyPrice);
                        }
                        break;
                    // Cases two to four repeat case one with list index 1, 2 and 3.
                    case R.id.tv_money2:
                        jbPrice = jbGetCashDetail.list.get(1);
                        goodsId = jbPrice.goodsId;
                        if (jbPrice.buyPrice >= jbPrice.goodPrice) {
                            tvEndPrice.setText(getString(R.string.original_price) + jbPrice.buyPrice + "(" + getString(R.string.no_discount) + ")");
                        } else {
                            tvEndPrice.setText(getString(R.string.discount) + jbPrice.buyPrice);
                        }
                        break;
                    case R.id.tv_money3:
                        jbPrice = jbGetCashDetail.list.get(2);
                        goodsId = jbPrice.goodsId;
                        if (jbPrice.buyPrice >= jbPrice.goodPrice) {
                            tvEndPrice.setText(getString(R.string.original_price) + jbPrice.buyPrice + "(" + getString(R.string.no_discount) + ")");
                        } else {
                            tvEndPrice.setText(getString(R.string.discount) + jbPrice.buyPrice);
                        }
                        break;
                    case R.id.tv_money4:
                        jbPrice = jbGetCashDetail.list.get(3);
                        goodsId = jbPrice.goodsId;
                        if (jbPrice.buyPrice >= jbPrice.goodPrice) {
                            tvEndPrice.setText(getString(R.string.original_price) + jbPrice.buyPrice + "(" + getString(R.string.no_discount) + ")");
                        } else {
                            tvEndPrice.setText(getString(R.string.discount) + jbPrice.buyPrice);
                        }
                        break;
                }
            }
        }
    };

    /**
     * The parameters are built in order so that every field, including the account details for the
     * current cashType, is in the map before getSign runs over it.
     */
    private void getCash() {
        Map<String, String> params = new HashMap<>();
        params.put("uid", CacheData.loginData.userId);
        params.put("goodsId", "" + goodsId);
        params.put("cashType", cashType);

        // Where the typed text goes depends on cashType. et1 holds the phone number or the wechat
        // number; for alipay, et1 is the account and et2 the real name.
        if (cashType.equals("phoneRecharge")) {// 话费充值

            phoneNumber = et1.getText().toString();
            params.put("phoneNumber", phoneNumber);

        } else if (cashType.equals("wechat")) {// 微信

            wechatNumber = et1.getText().toString();
            params.put("wechatNumber", wechatNumber);

        } else if (cashType.equals("alipay")) {// 支付宝

            account = et1.getText().toString();
            trueName = et2.getText().toString();
            params.put("account", account);
            params.put("trueName", trueName);

        }

        params.put("accessToken", CacheData.loginData.accessToken);
        // The sign covers every entry put so far, so any new parameter must be put above this
        // line.
        params.put("sign", SHttpUtils.getSign(params));

        // Both outcomes show a toast posted through HongBoxApplication.handler. On success, only
        // the boolean "result" field of the body decides which message appears.
        SHttpUtils.reqHttpGet("https://api.cashapp.example/api/android/v1/cash/application", params, new SHttpCallBack() {

            @Override
            public void onSuc(String result) {
                try {

                    // A missing "result" counts as a failure. If the body is not JSON, the catch
                    // below runs and no toast is shown.
                    boolean isSuc = new JSONObject(result).optBoolean("result");

                    HongBoxApplication.handler.post(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.getInstance().showToast(isSuc ? R.string.tips_get_cash_suc : R.string.tips_get_cash_fal, 0);
                        }
                    });


                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onErr(Call call, IOException e) {
                // Any IOException gives the same fixed network-error toast, and the exception
                // itself is not logged.
                HongBoxApplication.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.getInstance().showToast("网络异常，稍后重试", 0);
                    }
                });
            }
        });
    }

}
