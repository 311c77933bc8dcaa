/*
 * Dialog-style screen that asks for an invite code and binds it through the bindInvite GET
 * request. The amount shown comes from the "money" intent extra. One button submits the typed code
 * and the other skips; both send the same request and differ only in bindType and in whether an
 * empty code is allowed. A successful, parseable reply shows the server's tips text and closes the
 * screen.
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
import cn.jaltavia.android.mainapp.utils.SHttpCallBack;
import cn.jaltavia.android.mainapp.utils.SHttpUtils;
import cn.jaltavia.android.mainapp.utils.SpannableTextUtils;

import com.brasarel.utils.ToastUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class ActiveDialogActivity extends ZKBaseActivity {


    @Bind(R.id.tv_title)
    TextView tvTitle;
    @Bind(R.id.et_invite_code)
    EditText etInviteCode;
    @Bind(R.id.btn_click)
    Button btnClick;
    @Bind(R.id.btn_jump)
    Button btnJump;


    /**
     * bindType sent to the server: 1 for btn_click and 2 for btn_jump. onViewClicked sets it
     * before each request.
     */
    private int type = 0;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_active);
        ButterKnife.bind(this);

        // With money "5", the amount text is "5元", which goes into the title and the first
        // button's label.
        String jinbi = getIntent().getStringExtra("money") + "元";
        tvTitle.setText(getString(R.string.tips_input_invite_phone, jinbi));
        btnClick.setText(getString(R.string.click_get_x_money, jinbi));
        // The jump label always shows the fixed amount 2, whatever the extra holds.
        btnJump.setText(getString(R.string.jump_get_x_money, "2"));

        SpannableTextUtils.setTextRelativeSize(tvTitle, jinbi, 2);
    }

    /**
     * Left empty, since all setup for this screen happens in onCreate.
     */
    @Override
    protected void initVariables() {

    }

    @Override
    protected void initViews(Bundle savedInstanceState) {

    }

    @Override
    protected void loadData() {

    }


    @Override
    public void back() {
        onBackPressed();

    }

    @Override
    public void OnResumeRefresh(boolean isRefresh) {

    }

    @OnClick({R.id.btn_click, R.id.btn_jump})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.btn_click:
                type = 1;
                finishInvitePerson(true);
                break;
            case R.id.btn_jump:
                type = 2;
                finishInvitePerson(false);
                break;
        }
    }

    private void finishInvitePerson(final boolean update) {
        // Only the submit path requires a code; skipping sends the field's text, blank or not.
        if (etInviteCode.getText().toString().trim().equals("") && update) {
            ToastUtil.getInstance().showToast("邀请码不能为空", 0);

        } else {
            Map<String, String> params = new HashMap<>();
            params.put("uid", CacheData.loginData.userId);
            params.put("bindType", "" + type);
            params.put("inviteCode",  etInviteCode.getText().toString());
            params.put("accessToken", CacheData.loginData.accessToken);
            // The sign is computed over the four entries above before it is added itself, so any
            // new parameter must be put before this line to be covered.
            params.put("sign", SHttpUtils.getSign(params));

            SHttpUtils.reqHttpGet("https://api.appserver.example/api/android/v1/home/bindInvite", params, new SHttpCallBack() {
                @Override
                public void onSuc(String result) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        final String tips = jsonObject.getString("tips");


                        // The toast and finish are posted to the application's handler instead of
                        // running inside the HTTP callback.
                        HongBoxApplication.handler.post(new Runnable() {
                            @Override
                            public void run() {


                                ToastUtil.getInstance().showToast(tips, 0);
                                finish();

                            }
                        });

                    } catch (JSONException e) {
                        // A reply without tips is only logged, and the dialog stays open.
                        e.printStackTrace();
                    }
                }

                // Network errors give no feedback, and the dialog stays open.
                @Override
                public void onErr(Call call, IOException e) {

                }
            });


        }
    }

}
