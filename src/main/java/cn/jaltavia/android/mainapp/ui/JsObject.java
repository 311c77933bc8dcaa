/*
 * Bridges a web page running in a WebView to the hosting ZKBaseActivity. WebView calls the methods
 * marked @JavascriptInterface from page script on a bridge thread, not the UI thread, so each one
 * that touches views or the activity posts its work through a Handler bound to the looper of the
 * thread that built this object. Jump and dialog requests arrive as JSON strings and are parsed
 * into tagJsJump or tagJsDialog. Both paths end in jump(), which starts activities, or closes or
 * refreshes the host. Calls back into the page go the other way, as URLs passed to WebView.loadUrl
 * by btnCallback and pushJump.
 */
package cn.jaltavia.android.mainapp.ui;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import cn.jaltavia.android.mainapp.R;
import cn.jaltavia.android.mainapp.base.ZKBaseActivity;
import cn.jaltavia.android.mainapp.model.tagJsDialog;
import cn.jaltavia.android.mainapp.model.tagJsJump;
import cn.jaltavia.android.mainapp.utils.IntentUtil;
import cn.jaltavia.android.mainapp.utils.JsonUtil;
import cn.jaltavia.android.mainapp.view.DialogInterface;
import cn.jaltavia.android.mainapp.view.DialogManager;

import com.brasarel.notify.NotifyManager;
import com.brasarel.utils.LogUtil;
import com.brasarel.utils.ToastUtil;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

public class JsObject {

    /**
     * Host activity; every dialog, toast-free UI action and activity start here goes through it,
     * and the constructor registers this object with it.
     */
    private ZKBaseActivity aty ;
    private WebView webView ;
    private Handler handler ;

    /**
     * Payload and time in milliseconds of the last clickOnJump call, kept only so clickOnJump can
     * drop quick repeats of the same payload.
     */
    private String tmpJumpData ;
    private long tmpTime ;

    /**
     * Must run on a thread that has a Looper, since the no-argument Handler constructor binds to
     * the current thread's looper and throws without one; every later post runs on that thread.
     * The object is handed to the activity through setJsObject before the Handler exists.
     */
    public JsObject(ZKBaseActivity aty, WebView web) {
        super();
        this.aty = aty ;
        webView = web ;
        this.aty.setJsObject(this);
        handler = new Handler();
    }

    /**
     * 退出登錄(token)
     */
    @SuppressWarnings("unused")
    @JavascriptInterface
    public void tokenInvalid() {
        // Posting moves the logout from the bridge thread the page calls on to the Handler's
        // thread.
        handler.post(new Runnable() {
            @Override
            public void run() {
                aty.tokenInvalid();
            }
        });

    }

    /**
     * Called by the page after a restore finishes; the relogin dialog is built on the Handler's
     * thread because dialogs need the UI thread.
     */
    @SuppressWarnings("unused")
    @JavascriptInterface
    public void restoreSuccess() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                showRelogin();
            }
        });

    }

    /**
     * Builds a type 2 dialog styled by typeRelogin; its single button dismisses the dialog first
     * and only then calls relogin, so the dialog is gone before any observer reacts.
     */
    private void showRelogin(){
        final DialogManager dm = new DialogManager(aty) ;
        dm.initDialog(2, new DialogInterface(){

            @Override
            public void clickBtn() {
                super.clickBtn();
                dm.cancelDialog();
                relogin();
            }
        });
        dm.typeRelogin();
        dm.showDialog();
    }

    /**
     * Sends event code 10, with zero arguments and no payload, to the observers registered with
     * the NotifyManager singleton; what happens next is decided by those observers.
     */
    private void relogin(){
        NotifyManager.getInstance().notifyObservers(10, 0, 0, null);
    }

    /**
     * Uses the ClipData clipboard API from Honeycomb on, labelled "url", and the older text
     * clipboard below it. The copy runs on the calling bridge thread; only the toast is posted.
     * Any exception is swallowed, and because the toast step sits after the copy in the same try,
     * a failed copy also shows no toast.
     */
    @SuppressWarnings("unused")
    @JavascriptInterface
    @SuppressLint("NewApi")
    public void textCopy(String txt,final String tips) {
        try{
            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB){
                ClipboardManager cbm = (ClipboardManager) aty.getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("url", txt);
                cbm.setPrimaryClip(clip);
            }else{
                android.text.ClipboardManager cbm = (android.text.ClipboardManager) aty.getSystemService(Context.CLIPBOARD_SERVICE);
                if(cbm!=null)
                    cbm.setText(txt);
            }
            // A null or empty tips means the copy happens silently.
            if(!TextUtils.isEmpty(tips))
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.getInstance().showToast(tips, 0);
                    }
                });
        }catch(Exception e){
        }
    }

    /**
     * The string "1" passes length code 1; null, empty or any other value passes 0, so for example
     * "2" still gives 0.
     */
    @SuppressWarnings("unused")
    @JavascriptInterface
    public void showToast(final String msg,final String duration) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if(TextUtils.isEmpty(duration))
                    ToastUtil.getInstance().showToast(msg, 0);
                else if(duration.equals("1"))
                    ToastUtil.getInstance().showToast(msg, 1);
                else
                    ToastUtil.getInstance().showToast(msg, 0);
            }
        });
    }

    /**
     * 立即更新
     * 需要在主线程处理
     */
    @SuppressWarnings("unused")
    @JavascriptInterface
    public void clickOnVersionUpdate() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                aty.clickUpdateVersion();
            }
        });
    }

    /**
     * 点击分享
     * @param type 分享类型
     * 需要在主线程处理
     */
    @SuppressWarnings("unused")
    @JavascriptInterface
    public void clickOnShare(final String type) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                aty.clickOnShare(type);
            }
        });
    }

    /**
     * 点击跳转
     * @param data
     */
    @SuppressWarnings("unused")
    @JavascriptInterface
    public void clickOnJump(final String data) {
        // The first call, or any call while the stored payload is empty, is accepted. The same
        // payload within 1000 ms of the previous call is dropped, and tmpTime is reset even when
        // dropping, so steady repeats keep extending the window. Example with one payload at 0,
        // 600 and 1300 ms: 0 is accepted, 600 is dropped and sets the time to 600, and 1300 is
        // dropped too because 1300 − 600 = 700 < 1000.
        if(TextUtils.isEmpty(tmpJumpData)){
            tmpJumpData = data ;
            tmpTime = System.currentTimeMillis() ;
        }else{
            if(tmpJumpData.equals(data)){
                if(System.currentTimeMillis()-tmpTime<1000){
                    tmpTime = System.currentTimeMillis();
                    return ;
                }
            }
            // Reached for a different payload, or for the same one after 1000 ms or more; it
            // becomes the reference for the next call.
            tmpJumpData = data ;
            tmpTime = System.currentTimeMillis();
        }

        LogUtil.e("tag", "jump data=="+data);
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // Parsing runs on the Handler's thread, and malformed JSON only prints a stack
                    // trace with no jump. jump gets no dialog here, so its dismiss steps are
                    // skipped.
                    JSONObject obj = new JSONObject(data);
                    tagJsJump model = JsonUtil.getObjFromeJSONObject(obj, tagJsJump.class);
                    jump(null, model);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * 点击在线客服
     * @param data
     */
    @SuppressWarnings("unused")
    @JavascriptInterface
    public void onlineService(final String data) {
        LogUtil.e("tag", "onlineService data=="+data);
        handler.post(new Runnable() {
            @Override
            public void run() {
                try{
                    // data is used directly as the URI of an ACTION_VIEW intent, so the page
                    // decides what opens. Any exception from parsing or starting it, such as no
                    // app handling the URI, leads to a failure dialog and does not reach the
                    // bridge.
                    Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(data));
                    aty.startActivity(intent);
                }catch(Exception e){
                    // Type 2 dialog styled by typeOnlineFail; its button and back both only
                    // dismiss it.
                    final DialogManager dm = new DialogManager(aty) ;
                    dm.initDialog(2, new DialogInterface(){

                        @Override
                        public void clickBtn() {
                            super.clickBtn();
                            dm.cancelDialog();
                        }

                        @Override
                        public void back() {
                            super.back();
                            dm.cancelDialog();
                        }
                    });
                    dm.typeOnlineFail();
                    dm.showDialog();
                }
            }
        });
    }

    /**
     * dm is the dialog that triggered the jump, or null when called from clickOnJump, and a null
     * model does nothing. After the type-specific action, model.data is checked whatever the type:
     * isCloseSelf 1 finishes the host activity, otherwise refreshFlag 1 calls
     * OnResumeRefresh(true). isCloseSelf takes priority, so both never run together.
     */
    private void jump(DialogManager dm,tagJsJump model){
        if(model!=null) {
            switch (model.type) {
                // Type -1 closes the host activity.
                case -1:
                    if(dm!=null)
                        dm.cancelDialog();
                    IntentUtil.finishActivity(aty);
                    break;
                // Type 0 only dismisses the dialog, so it acts as a plain close button.
                case 0:
                    if(dm!=null)
                        dm.cancelDialog();
                    break ;
                // Types 1 to 3 open TaskListActivity on tab index type − 1, passed as a string, so
                // type 3 gives disIndex "2". A title background is forwarded only when
                // titleBgColor is nonzero.
                case 1:
                case 2:
                case 3:
                    Bundle data = new Bundle() ;
                    data.putString("disIndex", ""+(model.type-1));
                    if(model.data!=null && model.data.titleBgColor!=0)
                        data.putString("titleBg", ""+model.data.titleBgColor);
                    //跳转任务列表
                    IntentUtil.startActivity(aty, TaskListActivity.class,data);
                    break;
                // Type 4 opens model.data.url with ACTION_VIEW. A null data, a bad URL or a
                // missing handler is caught and ignored, so the jump then does nothing.
                case 4:
                    try{
                        Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(model.data.url));
                        aty.startActivity(intent);
                    }catch (Exception e){
                    }


                    break;
                // Type 5 serializes the whole model back to JSON with Gson and passes it to
                // WebActivity as the "data" extra, so that activity receives the full jump
                // description, not just a URL.
                case 5:
                    Bundle data1 = new Bundle() ;
                    data1.putString("data", new Gson().toJson(model));
                    IntentUtil.startActivity(aty,WebActivity.class, data1) ;
                    break;
                // Type 6 opens SetActivity and forwards titleBgColor only when it is positive,
                // while types 1 to 3 forward any nonzero value. Types with no case get no action,
                // but the model.data checks below still run.
                case 6 :
                    Bundle extra = new Bundle() ;
                    if(model.data!=null) {
                        if (model.data.titleBgColor>0)
                            extra.putString("titleBg", "" + model.data.titleBgColor);
                    }
                    IntentUtil.startActivity(aty,SetActivity.class, extra);

                    break ;
            }  if(model.data!=null){
                if(model.data.isCloseSelf==1){
                    IntentUtil.finishActivity(aty);
                }else if(model.data.refreshFlag==1){
                    aty.OnResumeRefresh(true) ;
                }


            }

        }
    }

    /**
     * Turns a tagJsDialog JSON description into a native dialog on the Handler's thread; malformed
     * JSON only prints a stack trace and shows nothing.
     */
    @SuppressWarnings("unused")
    @JavascriptInterface
    public void showDialog(final String data) {
        LogUtil.e("tag", "showDialog data=="+data);
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject obj = new JSONObject(data);
                    final tagJsDialog model = JsonUtil.getObjFromeJSONObject(obj, tagJsDialog.class);
                    if(model!=null){
                        final DialogManager dm = new DialogManager(aty) ;
                        // Type 3 is mapped to dialog type 9 and type 4 to 11 for initDialog, while
                        // 1, 2 and any other value pass through unchanged. The button and title
                        // setup below still switches on the unmapped model.type.
                        int type = 0 ;
                        if(model.type==3)
                            type = 9 ;
                        else if(model.type==4)
                            type = 11 ;
                        else
                            type = model.type ;
                        // Each button dismisses the dialog, then loads its optional JavaScript
                        // callback, then runs its btnAction through jump. The callback is
                        // therefore issued even when the action finishes the activity.
                        dm.initDialog(type, new DialogInterface() {

                            @Override
                            public void clickLeftBtn() {
                                dm.cancelDialog();
                                btnCallback(model.leftBtn.callback);
                                jump(dm,model.leftBtn.btnAction);
                            }

                            @Override
                            public void clickRightBtn() {
                                dm.cancelDialog();
                                btnCallback(model.rightBtn.callback);
                                jump(dm,model.rightBtn.btnAction);
                            }

                            @Override
                            public void clickBtn() {
                                dm.cancelDialog();
                                btnCallback(model.oneBtn.callback);
                                jump(dm,model.oneBtn.btnAction);
                            }

                            // With a backEnable other than 1, back is ignored here and the dialog
                            // is also made non-cancelable below.
                            @Override
                            public void back() {
                                if(model.backEnable==1)
                                    dm.cancelDialog();
                            }
                        });
                        if(model.backEnable==1)
                            dm.setCancelable(true);
                        else
                            dm.setCancelable(false);
                        dm.setContentFromHtml(model.content);
                        // A contentGravity of 2 centers the content, and 1 aligns it left and
                        // centers it vertically. Any other value passes 0, which is
                        // Gravity.NO_GRAVITY.
                        int gravity = 0 ;
                        if(model.contentGravity==2)
                            gravity = Gravity.CENTER ;
                        else if(model.contentGravity==1)
                            gravity = Gravity.LEFT|Gravity.CENTER_VERTICAL;
                        dm.setContentGravity(gravity);
                        // Layouts by model.type: 1 has two buttons and a title, 2 has one button
                        // and a title, 3 has one button and no title, and 4 has two buttons and no
                        // title. For each button, btnBg 1 selects gray_12 text with the matching
                        // _while_ selector; any other value selects white text with the red
                        // selector. Other types get no button or title setup.
                        switch (model.type){
                            case 1:
                                dm.setLeftBtnString(model.leftBtn.btnText);
                                if(model.leftBtn.btnBg==1){
                                    dm.setLeftBtnTxetColor(aty.getResources().getColor(R.color.gray_12));
                                    dm.setLeftBtnBgselector(R.drawable.view_dialog_btn_left_while_selector);
                                }else {
                                    dm.setLeftBtnTxetColor(aty.getResources().getColor(R.color.white));
                                    dm.setLeftBtnBgselector(R.drawable.view_dialog_btn_red_left_selector);
                                }
                                dm.setRightBtnString(model.rightBtn.btnText);
                                if(model.rightBtn.btnBg==1){
                                    dm.setRightBtnTxetColor(aty.getResources().getColor(R.color.gray_12));
                                    dm.setRightBtnBgselector(R.drawable.view_dialog_btn_while_right_selector);
                                }else {
                                    dm.setRightBtnTxetColor(aty.getResources().getColor(R.color.white));
                                    dm.setRightBtnBgselector(R.drawable.view_dialog_btn_red_right_selector);
                                }
                                dm.setTitle(model.title);
                                break ;
                            case 2 :
                                dm.setBtnString(model.oneBtn.btnText);
                                if(model.oneBtn.btnBg==1){
                                    dm.setBtnTxetColor(aty.getResources().getColor(R.color.gray_12));
                                    dm.setBtnBgselector(R.drawable.view_dialog_btn_selector);
                                }else {
                                    dm.setBtnTxetColor(aty.getResources().getColor(R.color.white));
                                    dm.setBtnBgselector(R.drawable.view_dialog_btn_red_selector);
                                }
                                dm.setTitle(model.title);
                                break ;
                            case 3 :
                                dm.setBtnString(model.oneBtn.btnText);
                                if(model.oneBtn.btnBg==1){
                                    dm.setBtnTxetColor(aty.getResources().getColor(R.color.gray_12));
                                    dm.setBtnBgselector(R.drawable.view_dialog_btn_selector);
                                }else {
                                    dm.setBtnTxetColor(aty.getResources().getColor(R.color.white));
                                    dm.setBtnBgselector(R.drawable.view_dialog_btn_red_selector);
                                }
                                break ;
                            case 4 :
                                dm.setLeftBtnString(model.leftBtn.btnText);
                                if(model.leftBtn.btnBg==1){
                                    dm.setLeftBtnTxetColor(aty.getResources().getColor(R.color.gray_12));
                                    dm.setLeftBtnBgselector(R.drawable.view_dialog_btn_left_while_selector);
                                }else {
                                    dm.setLeftBtnTxetColor(aty.getResources().getColor(R.color.white));
                                    dm.setLeftBtnBgselector(R.drawable.view_dialog_btn_red_left_selector);
                                }
                                dm.setRightBtnString(model.rightBtn.btnText);
                                if(model.rightBtn.btnBg==1){
                                    dm.setRightBtnTxetColor(aty.getResources().getColor(R.color.gray_12));
                                    dm.setRightBtnBgselector(R.drawable.view_dialog_btn_while_right_selector);
                                }else {
                                    dm.setRightBtnTxetColor(aty.getResources().getColor(R.color.white));
                                    dm.setRightBtnBgselector(R.drawable.view_dialog_btn_red_right_selector);
                                }
                                break ;
                        }
                        dm.showDialog();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * The page's string is passed to loadUrl exactly as given; null or empty means there is no
     * callback.
     */
    private void btnCallback(String functionStr){
        if(!TextUtils.isEmpty(functionStr)){
            webView.loadUrl(functionStr);
        }
    }

    /**
     * Calls hongbxsHelperTool.wPushJump in the page, with both values as single-quoted string
     * literals. escapeJs keeps quotes or line breaks inside them from ending a literal early. Like
     * btnCallback, this calls WebView.loadUrl directly, so callers must be on the WebView's
     * thread.
     */
    public void pushJump(String type,String data) {
        webView.loadUrl("javascript:hongbxsHelperTool.wPushJump('"+escapeJs(type)+"','"+escapeJs(data)+"')");
    }

    // 转义单引号字符串字面量中的特殊字符
    private static String escapeJs(String s) {
        // Backslashes are doubled first so the escapes added afterwards are not doubled again:
        // it's becomes it\'s, and a line break becomes \n. String.valueOf turns null into the text
        // "null", so a null argument reaches the page as the string 'null'.
        return String.valueOf(s).replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
    }

}
