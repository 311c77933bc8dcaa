/*
 * Shows a web page in ViewWeb under a ViewTitle, configured from plain "url" and "title" extras or
 * from a "data" extra holding tagJsJump JSON, which can also give a title color and a top-right
 * button. initVariables reads the extras and shows a toast and finishes when they are missing or
 * unparsable; initViews and loadData use the fields it fills. The top-right button runs jump,
 * which opens a task list, the external browser, another WebActivity or the settings screen by the
 * model's type. Afterwards jump may close this page or set refreshFlag, which onResume consumes by
 * reloading the page once.
 */
package cn.jaltavia.android.mainapp.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jaltavia.android.mainapp.R;
import cn.jaltavia.android.mainapp.base.ZKBaseActivity;
import cn.jaltavia.android.mainapp.model.tagJsJump;
import cn.jaltavia.android.mainapp.utils.IntentUtil;
import cn.jaltavia.android.mainapp.utils.JsonUtil;
import cn.jaltavia.android.mainapp.view.ViewTitle;
import cn.jaltavia.android.mainapp.view.ViewWeb;

import com.brasarel.utils.ToastUtil;
import com.google.gson.Gson;

import org.json.JSONObject;

public class WebActivity extends ZKBaseActivity {

    private ViewTitle viewTitle;
    private ViewWeb viewWeb;
    private String title, url;
    /**
     * 0 means no custom title color; only the JSON form sets it.
     */
    private int bgColor;
    /**
     * Stays null for the plain url and title form, which is how initViews decides to hide the
     * top-right button.
     */
    private tagJsJump data;

    private RelativeLayout rtRL;
    private TextView rtBtn;
    //OnResumeRefresh
    private boolean refreshFlag;

    @Override
    protected void initVariables() {
        String dataStr = getIntent().getStringExtra("data");
        // Plain form: both url and title must be non-empty.
        if (TextUtils.isEmpty(dataStr)) {
            url = getIntent().getStringExtra("url");
            title = getIntent().getStringExtra("title");
            if (TextUtils.isEmpty(url) || TextUtils.isEmpty(title)) {
                dataError();
            }
        } else {
            try {
                // Invalid JSON or a null data.data both throw here and are handled like missing
                // extras.
                data = JsonUtil.getObjFromeJSONObject(new JSONObject(dataStr), tagJsJump.class);
                url = data.data.url;
                title = data.data.title;
                bgColor = data.data.titleBgColor;
            } catch (Exception e) {
                // Cleared because the exception may come after data was assigned, so initViews
                // never sees a half-read model.
                data = null;
                dataError();
            }
        }
    }

    private void dataError() {
        ToastUtil.getInstance().showToast("数据错误", Toast.LENGTH_SHORT);
        finish();
    }

    @Override
    @SuppressLint("NewApi")
    protected void initViews(Bundle savedInstanceState) {
        setContentView(R.layout.activity_webview);

        viewWeb = (ViewWeb) findViewById(R.id.viewWeb);
        viewTitle = (ViewTitle) findViewById(R.id.title);
        viewTitle.initTitle(this, title);


        if (bgColor != 0) {
            viewTitle.customBgColor(bgColor);
        }

        rtRL = (RelativeLayout) findViewById(R.id.rtRL);
        rtBtn = (TextView) findViewById(R.id.rtBtn);

        // The button is shown only when the JSON form supplied rightTopBtnText.
        if (data == null || TextUtils.isEmpty(data.data.rightTopBtnText)) {
            rtRL.setVisibility(View.GONE);
        } else {
            rtRL.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // rightTopBtn is read at click time; if it is null, jump returns without doing
                    // anything.
                    jump(WebActivity.this.data.data.rightTopBtn);

                }
            });
            rtBtn.setText(data.data.rightTopBtnText);
        }

        // API 11 到 18 之间使用软件渲染
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            viewWeb.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
    }

    private void jump(tagJsJump model) {
        if (model == null)
            return;
        // Types 1 to 6 each start a screen; any other type starts nothing but still reaches the
        // close or refresh check below.
        switch (model.type) {
            case 1://任务列表
            case 2:
            case 3:
                Bundle taskArgs = new Bundle();
                // The type maps to a zero-based index: type 3 sends disIndex "2".
                taskArgs.putString("disIndex", "" + (model.type - 1));
                if (model.data != null && model.data.titleBgColor != 0) {
                    taskArgs.putString("titleBg", model.data.titleBgColor + "");
                }
                IntentUtil.startActivity(this, TaskListActivity.class, taskArgs);
                break;
            case 4://跳转外部浏览器
                // This branch reads model.data.url with no null check, so type 4 needs data with a
                // url.
                Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(model.data.url));
                startActivity(intent);
                break;
            case 5://跳转内部浏览器
                Bundle webArgs = new Bundle();
                // The whole model is serialized under "data", so the new page takes the JSON path
                // and gets its title, color and button from it.
                webArgs.putString("data", new Gson().toJson(model));
                IntentUtil.startActivity(this, WebActivity.class, webArgs);
                break;
            case 6://跳转设置页
                Bundle extra = new Bundle();
                // Only positive colors are passed here, while cases 1 to 3 pass any non-zero
                // value.
                if (model.data != null && model.data.titleBgColor > 0) {
                    extra.putString("titleBg", model.data.titleBgColor + "");
                }
                IntentUtil.startActivity(this, SetActivity.class, extra);
                break;
        }
        if (model.data != null) {
            // isCloseSelf 1 closes this page, and refreshFlag is then not checked.
            if (model.data.isCloseSelf == 1) {
                IntentUtil.finishActivity(this);
            } else {
                if (model.data.refreshFlag == 1) {
                    // Only records the flag; the reload happens in onResume when the user comes
                    // back to this page.
                    OnResumeRefresh(true);
                }
            }
        }
    }

    @Override
    protected void loadData() {
        viewWeb.loadUrl(this, url, 2);
    }

    @Override
    public void back() {
        IntentUtil.finishActivity(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed and always closes the page through back(); default handling
        // does not run.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            back();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void newUrl(String url, String title) {
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is cleared before refreshing so that each request causes exactly one reload.
        if (refreshFlag && viewWeb != null) {
            refreshFlag = false;
            viewWeb.refresh();
        }
    }

    @Override
    public void OnResumeRefresh(boolean refreshFlag) {
        this.refreshFlag = refreshFlag;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are passed on to ViewWeb only once it has been created.
        if (viewWeb != null) {
            viewWeb.onActivityResult(requestCode, resultCode, data);
        }
    }
}
