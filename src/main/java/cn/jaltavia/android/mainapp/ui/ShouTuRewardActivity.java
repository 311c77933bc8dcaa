/*
 * Shows the user's apprentice reward level and a list of levels whose rewards can be claimed.
 * loadData requests the level list using the user id, sign and access token from CacheData. It
 * parses the reply into JBInvitationLevelLst and posts refreshUI through the application handler.
 * refreshUI fills in the level text, the privilege text, the tips dialog and a new
 * ShouTuLevelAdapter. Clicking a list item sends a claim for that row's level, and on success
 * calls loadData again so the screen is rebuilt from fresh data. The current-level row opens
 * TuDiTuSunActivity.
 */
package cn.jaltavia.android.mainapp.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.jaltavia.android.mainapp.R;
import cn.jaltavia.android.mainapp.adapter.ShouTuLevelAdapter;
import cn.jaltavia.android.mainapp.base.HongBoxApplication;
import cn.jaltavia.android.mainapp.base.ZKBaseActivity;
import cn.jaltavia.android.mainapp.bean.jsonbean.JBInvitationLevelLst;
import cn.jaltavia.android.mainapp.cache.CacheData;
import cn.jaltavia.android.mainapp.utils.JsonUtil;
import cn.jaltavia.android.mainapp.utils.SHttpCallBack;
import cn.jaltavia.android.mainapp.utils.SHttpUtils;
import cn.jaltavia.android.mainapp.utils.SLogUtil;
import cn.jaltavia.android.mainapp.view.DialogManager;
import cn.jaltavia.android.mainapp.view.ListViewInScrollView;

import com.brasarel.utils.ToastUtil;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

public class ShouTuRewardActivity extends ZKBaseActivity {
    /**
     * These fields are package-private so the ViewBinder in the same package can assign them.
     */
    @Bind(R.id.iv_left)
    ImageView ivLeft;
    @Bind(R.id.tv_center)
    TextView tvCenter;
    @Bind(R.id.tv_level)
    TextView tvLevel;
    @Bind(R.id.tv_level_desc)
    TextView tvLevelDesc;
    @Bind(R.id.tv_add_level_tips)
    TextView tvAddLevelTips;
    @Bind(R.id.lv)
    ListViewInScrollView lv;
    @Bind(R.id.linear_current)
    LinearLayout linearCurrent;
    /**
     * Replaced by every successful load. refreshUI uses its parameter of the same name, which
     * hides this field.
     */
    private JBInvitationLevelLst jbInvitationLevel;
    private ShouTuLevelAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initVariables() {
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setContentView(R.layout.activity_shou_tu_reward);
        // Binding has to come after setContentView, because the binder looks up views in the
        // layout that was just set.
        ButterKnife.bind(this);
        tvCenter.setText(R.string.get_apprentice_reward);
        ivLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // setFlags replaces all paint flags with the underline flag, so anti-aliasing is turned
        // back on in the next line. Swapping the two lines would lose it.
        tvAddLevelTips.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
        tvAddLevelTips.getPaint().setAntiAlias(true);//抗锯齿
    }

    @Override
    protected void loadData() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("uid", CacheData.loginData.userId);
        // sign is computed while the map holds only uid, because accessToken is added after it.
        // The claim request puts accessToken in before computing sign.
        params.put("sign", SHttpUtils.getSign(params));
        params.put("accessToken", CacheData.loginData.accessToken);
        SHttpUtils.reqHttpGet("https://api.rewards.example/api/android/v1/invitation/levelLst", params, new SHttpCallBack() {
            @Override
            public void onSuc(String result) {
                jbInvitationLevel = JsonUtil.getObjFromeJSONObject(result, JBInvitationLevelLst.class);
                SLogUtil.i_test("new Gson().toJson(jbInvitationLevel)  : " + new Gson().toJson(jbInvitationLevel));
                // refreshUI is posted to the application handler rather than run on the callback's
                // thread.
                HongBoxApplication.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        refreshUI(jbInvitationLevel);
                    }
                });
            }

            @Override
            public void onErr(Call call, IOException e) {

            }
        });
    }

    private void refreshUI(final JBInvitationLevelLst jbInvitationLevel) {
        // For example, currentLv 3 shows as Lv3.
        tvLevel.setText("Lv" + jbInvitationLevel.currentLv);
        tvLevelDesc.setText(jbInvitationLevel.privilege);
        tvAddLevelTips.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogManager d = new DialogManager(ShouTuRewardActivity.this);
                // The dialog shows noteDesc from the response this listener captured, so it
                // reflects the latest refresh.
                Dialog dialog = d.createSysDialog(ShouTuRewardActivity.this, "任务提成说明", jbInvitationLevel.noteDesc, ShouTuRewardActivity.this.getString(R.string.confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        });
        // Each refresh makes a new adapter and item listener and replaces the previous ones on lv.
        adapter = new ShouTuLevelAdapter(this, jbInvitationLevel.list);
        adapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //点击item (领取奖励
                Map<String, String> params = new HashMap<String, String>();
                params.put("uid", CacheData.loginData.userId);
                // The level is read from jbInvitationLevel.list at the clicked position, the same
                // list the adapter was built from.
                params.put("level", "" + jbInvitationLevel.list.get(position).lv);
                params.put("accessToken", CacheData.loginData.accessToken);
                // Here sign is computed after uid, level and accessToken are all in the map.
                params.put("sign", SHttpUtils.getSign(params));

                SHttpUtils.reqHttpGet("https://api.rewards.example/api/android/v1/invitation/reward", params, new SHttpCallBack() {
                    @Override
                    public void onSuc(String result) {
                        HongBoxApplication.handler.post(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtil.getInstance().showToast("恭喜，成功领取等级奖励", Toast.LENGTH_SHORT);
                                // Reloading fetches the levels again, so the current level and the
                                // list are redrawn from the server's reply.
                                loadData();
                            }
                        });

                    }

                    @Override
                    public void onErr(Call call, IOException e) {
                        // On failure only the toast is shown, and the list stays as it was.
                        HongBoxApplication.handler.post(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtil.getInstance().showToast("网络异常，稍后重试", Toast.LENGTH_SHORT);
                            }
                        });
                    }
                });

            }
        });
        lv.setAdapter(adapter);
    }

    @Override
    public void back() {

    }

    @Override
    public void OnResumeRefresh(boolean isNeedRefresh) {


    }


    /**
     * Called through the ViewBinder's debounced listener on linear_current.
     */
    @OnClick(R.id.linear_current)
    public void onViewClicked() {
        //点击进入 徒弟列表
        startActivity(new Intent(this, TuDiTuSunActivity.class));
    }
}
