/*
 * Shows one sign-in task: it loads the task's details from the server by ad id and fills in the
 * app card, the step text and a horizontal strip of sign-in days. It also drives a
 * download/install/open button from DownloaderFile state messages that arrive through
 * handleMessage. Opening the installed app records an AppMonitorModel and starts CheckThread,
 * which steps the static CacheData.ckeckStep and curTopPackage shared with the rest of the app. On
 * return (onRestart, notifyMsg or message 10001) dealTaskAward looks up that record and shows the
 * award dialog once. Back offers to give up, which tells the server and then runs exit() to drop
 * the download handle, the record and the checker.
 */
package cn.jaltavia.android.mainapp.ui;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.jaltavia.android.mainapp.R;
import cn.jaltavia.android.mainapp.apkdownloader.ApkDownloaderManager;
import cn.jaltavia.android.mainapp.apkdownloader.DownloaderFile;
import cn.jaltavia.android.mainapp.base.HongBoxApplication;
import cn.jaltavia.android.mainapp.base.ZKBaseActivity;
import cn.jaltavia.android.mainapp.cache.CacheData;
import cn.jaltavia.android.mainapp.dotask.AppMonitorModel;
import cn.jaltavia.android.mainapp.dotask.MonitorAppMgr;
import cn.jaltavia.android.mainapp.model.tagSignTaskDetailInfo;
import cn.jaltavia.android.mainapp.utils.IntentUtil;
import cn.jaltavia.android.mainapp.utils.JsonUtil;
import cn.jaltavia.android.mainapp.utils.SLogUtil;
import cn.jaltavia.android.mainapp.utils.SysCallUtils;
import cn.jaltavia.android.mainapp.utils.ZKPreferUtils;
import cn.jaltavia.android.mainapp.utils.ZKUtils;
import cn.jaltavia.android.mainapp.view.DialogInterface;
import cn.jaltavia.android.mainapp.view.DialogManager;
import cn.jaltavia.android.mainapp.view.MiuiToastUtil;
import cn.jaltavia.android.mainapp.view.ViewAppinfor;
import cn.jaltavia.android.mainapp.view.ViewSignItem;
import cn.jaltavia.android.mainapp.view.ViewTitle;

import com.brasarel.imageloader.ImageCallback;
import com.brasarel.imageloader.ImageManager;
import com.brasarel.imageloader.ImageOptions;
import com.brasarel.net.HttpRequest;
import com.brasarel.net.ReqErrorCode;
import com.brasarel.net.ReqService;
import com.brasarel.notify.NotifyListener;
import com.brasarel.notify.NotifyManager;
import com.brasarel.utils.BaseUtils;
import com.brasarel.utils.LogUtil;
import com.brasarel.utils.ToastUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Handler.Callback receives the download-state messages that df posts after setHandle(handler),
 * plus the root result; NotifyListener receives notifyMsg once initViews has called
 * registerObserver.
 */
public class SignTaskInforActivity extends ZKBaseActivity implements Handler.Callback, NotifyListener {
    private TextView statusTv, openTv, nameTv, taskStepTv, playAwardTv;
    private ImageView iconImage;
    private ProgressBar downProBar;
    private LinearLayout containerLL;
    private ScrollView rootContainerRL;
    private ViewTitle title;
    /**
     * Taken from the intent; it is the id for the detail and give-up requests and the key for
     * MonitorAppMgr. If the extra is missing it stays null, and dealTaskAward then does nothing.
     */
    private String adAppId;

    private LinearLayout signListLL;
    private HorizontalScrollView hoscroll;
    private ViewAppinfor viewAppInfo;
    /**
     * Stays null until setData succeeds, which is why onResume, back, the open click and exit all
     * test it first.
     */
    private DownloaderFile df;
    /**
     * Last progress drawn, in thousandths; it starts at -1 so the first MSG_PERCENT always
     * redraws.
     */
    private int progress = -1;
    /**
     * hasRegister marks that homeKeyEventReceiver is registered, so it is unregistered at most
     * once; hasShow keeps the award dialog to a single showing.
     */
    private boolean hasRegister, hasShow;
    /**
     * topPackageName is the package just opened and is handed to CacheData.curTopPackage by
     * CheckThread; autoDown "1" makes isAutoDown click the download button; packageName is this
     * app's own package, set in loadData.
     */
    private String topPackageName, autoDown, packageName;
    private tagSignTaskDetailInfo data;
    private CheckThread checkThread;
    private Handler handler;
    /**
     * Only loads tagged with arg1 == 1 (the logo load in setData) set the icon; on failure the
     * layout's default image stays.
     */
    ImageCallback asy = new ImageCallback() {
        @Override
        public void OnSuccess(ImageOptions opt, Bitmap img) {
            if (opt.arg1 == 1) {
                iconImage.setImageBitmap(img);
            }
        }

        @Override
        public void OnProgress(ImageOptions opt, int progress) {
        }

        @Override
        public void OnFailed(ImageOptions opt, int errorCode) {
        }
    };
    private BroadcastReceiver receiver;

    @Override
    protected void initVariables() {
        if (getIntent() != null) {
            adAppId = getIntent().getStringExtra("adAppId");
            autoDown = getIntent().getStringExtra("autoDown");
        }

        handler = new Handler(this);
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // REMOVED is in the filter, but only ADDED or REPLACED reach this branch. The
                // package name in the intent data is not checked, so any install opens
                // ReturnDialogActivity one second later.
                if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)
                        || Intent.ACTION_PACKAGE_REPLACED.equals(intent.getAction())) {
                    // 监听应用安装
                    SLogUtil.i_test("SignTaskInforActivity安装应用成功");
                    containerLL.postDelayed(new Runnable() {

                        public void run() {
                            startActivity(new Intent(SignTaskInforActivity.this, ReturnDialogActivity.class));
                        }
                    }, 1000);
                }
            }
        };

        // Package broadcasts carry a package: URI, so the filter matches them only with
        // addDataScheme("package").
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        filter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        filter.addDataScheme("package");
        registerReceiver(receiver, filter);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setContentView(R.layout.activity_tasksigninfor);
        // Paired with unRegisterObserver in both exit() and onDestroy().
        NotifyManager.getInstance().registerObserver(this);
        title = (ViewTitle) findViewById(R.id.title);
        title.initTitle(this, "签到任务详情");
        title.setBackText("放弃");
        // colorBg is a static field of TaskListActivity, and only positive values replace the
        // title colour.
        if (TaskListActivity.colorBg > 0) {
            title.customBgColor(TaskListActivity.colorBg);
        }

        rootContainerRL = (ScrollView) findViewById(R.id.rootContainer);
        // Kept hidden until setData, so a failed or unparsable detail request leaves an empty
        // screen behind the dialog or toast.
        rootContainerRL.setVisibility(View.INVISIBLE);
        iconImage = (ImageView) findViewById(R.id.icon);
        nameTv = (TextView) findViewById(R.id.name);
        playAwardTv = (TextView) findViewById(R.id.rmb);
        taskStepTv = (TextView) findViewById(R.id.taskStep);
        statusTv = (TextView) findViewById(R.id.downStatus);
        openTv = (TextView) findViewById(R.id.open);
        downProBar = (ProgressBar) findViewById(R.id.downProgress);

        hoscroll = (HorizontalScrollView) findViewById(R.id.hoscroll);
        signListLL = (LinearLayout) findViewById(R.id.signList);
        containerLL = (LinearLayout) findViewById(R.id.containerLL);
        // On screens 480 px wide or less, containerLL gets 25 dp of side padding.
        if (CacheData.screenWidth <= 480) {
            int padding = BaseUtils.dip2px(getApplicationContext(), 25);
            containerLL.setPadding(padding, 0, padding, 0);
        }
    }

    @Override
    protected void onDestroy() {
        LogUtil.e("tag", "SignTaskInforActivity onDestroy()");
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
        // 没经过 exit() 关闭时（任务失效、系统回收）也停下检查线程、注销监听
        NotifyManager.getInstance().unRegisterObserver(this);
        // releaseCheck clears hasRegister and checkThread, so running it again after exit() does
        // nothing.
        releaseCheck();

        super.onDestroy();
    }

    @Override
    protected void loadData() {
        // Must be set before checkTask, because CheckThread reads packageName in isOldWay and when
        // resetting curTopPackage.
        packageName = getPackageName();
        checkTask();

        // The key "signTask/detail" pairs with the retry dialog opened on timeout. Error code -1
        // is handled as a disabled task. Other errors only stop the animation.
        startNetLoading("signTask/detail", 1);
        Map<String, String> pData = new HashMap<>();
        pData.put("adId", adAppId);
        ReqService.getInstance().req(this, "http://api.example/api/android/v1/signTask/detail",
                HttpRequest.getSendData(pData, "YOUR_SIGN_KEY"), new AbstractRequestCallBack() {

                    @Override
                    public void onFail(int errorCode, String errorMessage, HttpRequest req) {
                        super.onFail(errorCode, errorMessage, req);
                        stopLoadingAnim();
                        if (errorCode == ReqErrorCode.CODE_NETWORK_TIMEOUT) {
                            ZKUtils.showTimeoutDialog("signTask/detail", 1,
                                    SignTaskInforActivity.this, req);
                        } else if (errorCode == -1) {
                            taskDisable();
                        }
                    }

                    @Override
                    public void onSuccess(Object data) {
                        stopLoadingAnim();
                        // If parsing returns null, only a toast is shown and data stays null.
                        tagSignTaskDetailInfo info = JsonUtil.getObjFromeJSONObject((JSONObject) data,
                                tagSignTaskDetailInfo.class);
                        if (info != null) {
                            setData(info);
                        } else {
                            ToastUtil.getInstance().showToast(R.string.toast_error_data_analyze, 0);
                        }
                    }
                });
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        LogUtil.e("tag", "SignTaskInforActivity onRestart()");
        // Runs when the user comes back from the opened app. The flag is false, so a missing
        // monitor record is not created here.
        dealTaskAward(false);
    }

    /**
     * Does nothing once the dialog has shown or when there is no id. A record with todayHasPlay ==
     * 1 shows the award; a record without it shows the "still in progress" toast. With no record,
     * only flag == true toasts and creates one through addMonitorTask.
     */
    private synchronized void dealTaskAward(boolean flag) {
        if (!hasShow && !TextUtils.isEmpty(adAppId)) {
            AppMonitorModel model = MonitorAppMgr.getInstance().getTask(adAppId);
            if (model != null) {
                if (model.todayHasPlay == 1) {
                    showAwardDialog(model);
                    hasShow = true;
                } else {
                    ToastUtil.getInstance().showToast("任务正在进行中，请点击【签到应用】继续完成！", 1);
                }
            } else if (flag) {
                ToastUtil.getInstance().showToast("任务正在进行中，请点击【签到应用】继续完成！", 1);
                addMonitorTask();
            }

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (df != null) {
            // Asks df to re-check its state, so the buttons reflect an install or removal done
            // while this screen was away.
            df.checkNowState();
        }
    }

    /**
     * Needs data from setData. When an earlier record exists, its played time is carried over only
     * if it is a sign-in task (awardType 2) not yet finished today. For example, 40 s already
     * played gives a new record starting at 40. Then clearAll() runs before the fresh record is
     * added.
     */
    private void addMonitorTask() {
        int time = 0;
        AppMonitorModel spModel = MonitorAppMgr.getInstance().getTask(data.adId);
        // 若之前已经做过，数据库就存在这样一个任务,需要删除
        if (spModel != null) {
            if (spModel.awardType == 2 && spModel.todayHasPlay == 0) {
                time = spModel.alreadyPlayTime;
            }
            MonitorAppMgr.getInstance().clearAll();
        }

        AppMonitorModel m = new AppMonitorModel();
        m.adAppId = data.adId;
        m.alreadyPlayTime = time;
        m.appName = data.appName;
        m.award = data.taskAmount;
        m.awardType = 2;
        // lanucherTime marks when the app was opened. packageName takes appCertificateId, the same
        // value passed to openAppByPackageName.
        m.lanucherTime = System.currentTimeMillis();
        m.mustPlayTime = data.playTime;
        m.packageName = data.appCertificateId;
        m.todayHasPlay = 0;
        MonitorAppMgr.getInstance().addOneTask(m);
    }

    /**
     * awardType 1 or 2 picks the label, and any other value shows an empty one. The button deletes
     * this task's record and then leaves through exit().
     */
    private void showAwardDialog(AppMonitorModel item) {
        final DialogManager dm = new DialogManager(this);
        dm.initDialog(10, new DialogInterface() {
            @Override
            public void clickBtn() {
                dm.cancelDialog();
                MonitorAppMgr.getInstance().deleteTask(adAppId, data.appCertificateId);
                exit();
            }
        });
        String typeName = "";
        if (item.awardType == 1) {
            typeName = "试玩";
        } else if (item.awardType == 2) {
            typeName = "签到";
        }
        dm.typeTaskAward(typeName, item.appName, item.award);
        dm.showDialog();
    }

    /**
     * The order matters. The download entry is registered and df gets the handler before
     * checkNowState, so the first state message reaches handleMessage and sets the button tags
     * that ClickListener relies on.
     */
    private void setData(final tagSignTaskDetailInfo info) {
        this.data = info;

        rootContainerRL.setVisibility(View.VISIBLE);

        ImageManager.getInstance().loadImage(new ImageOptions(data.adLogo, 1, 0, 0, 0), asy);
        nameTv.setText(data.appName);
        playAwardTv.setText(data.taskAmount);

        if (TextUtils.isEmpty(data.taskSteps)) {
            taskStepTv.setText("数据错误");
        } else {
            // taskSteps is HTML from the server, so it is rendered with Html.fromHtml rather than
            // shown as raw markup.
            taskStepTv.setText(Html.fromHtml(data.taskSteps));
        }

        ApkDownloaderManager.getInstance().addApkInfo(data.adId, data.appName, data.appCertificateId);
        df = ApkDownloaderManager.getInstance().addDownloadFile(data.adId, data.appCertificateId, data.downloadLink,
                2);
        df.setContext(SignTaskInforActivity.this);
        df.setHandle(handler);
        df.checkNowState();// 下载状态

        ClickListener listener = new ClickListener();
        openTv.setOnClickListener(listener);
        statusTv.setOnClickListener(listener);

        // Cleared first so a second setData does not add the sign-in days twice.
        signListLL.removeAllViews();
        if (data.signList != null && data.signList.size() > 0) {
            int len = data.signList.size();
            ViewSignItem signItem;
            ViewSignItem signItemCurrent = null;
            for (int i = 0; i < len; i++) {
                signItem = new ViewSignItem(getApplicationContext());
                // Only the last item gets true, e.g. with 7 days only index 6.
                if (len == i + 1) { // 最后一个
                    signItem.setData(data.signList.get(i), true);
                } else {
                    signItem.setData(data.signList.get(i), false);
                }

                // If several days have signStatus 1, the later one wins and is the one scrolled
                // to.
                if (data.signList.get(i).signStatus == 1) {
                    signItemCurrent = signItem;
                }
                signListLL.addView(signItem);
            }

            final ViewSignItem finalSignItemCurrent = signItemCurrent;
            // The 1000 ms delay lets layout finish; before layout, getLeft() is 0 and the strip
            // would not move.
            signListLL.postDelayed(new Runnable() {

                @Override
                public void run() {
                    if (finalSignItemCurrent != null) {
                        hoscroll.smoothScrollTo(finalSignItemCurrent.getLeft(), 0);
                    }
                }
            }, 1000);
        } else {
            signListLL.setVisibility(View.GONE);
        }
    }

    /**
     * Notifies observers with the id first, then shows a dialog whose back and button both close
     * the screen.
     */
    private void taskDisable() {
        NotifyManager.getInstance().notifyObservers(6, 2, 0, adAppId);
        final DialogManager dm = new DialogManager(this);
        dm.initDialog(2, new DialogInterface() {
            @Override
            public void back() {
                dm.cancelDialog();
                IntentUtil.finishActivity(SignTaskInforActivity.this);
            }

            @Override
            public void clickBtn() {
                dm.cancelDialog();
                IntentUtil.finishActivity(SignTaskInforActivity.this);
            }
        });
        dm.typeTaskDisable();
        dm.showDialog();
    }

    /**
     * The handler is detached before pause(false), so pause messages no longer reach this
     * finishing screen. The observer goes first for the same reason.
     */
    private void exit() {
        NotifyManager.getInstance().unRegisterObserver(this);
        ApkDownloaderManager.getInstance().deleteApkInfo(adAppId);
        if (df != null) {
            df.setHandle(null);
            df.pause(false);
        }

        if (data != null) {
            MonitorAppMgr.getInstance().deleteTask(data.adId, data.appCertificateId);
        }
        releaseCheck();
        IntentUtil.finishActivity(this);
    }

    /**
     * 停下检查线程、注销 Home 键监听；exit() 和 onDestroy 都经过这里，只做一次。
     */
    private void releaseCheck() {
        if (hasRegister) {
            unregisterReceiver(homeKeyEventReceiver);
            hasRegister = false;
        }
        if (checkThread != null) {
            // setFlag(false) ends the loop at its next check, up to one sleep of 1 s later; unlike
            // checkTask, the thread is not interrupted here.
            checkThread.setFlag(false);
            checkThread = null;
        }
    }

    /**
     * Sends type "2" with the id. Success and error -1 both notify observers (with codes 7 and 9)
     * and exit. A timeout offers a retry, and other errors keep the screen open.
     */
    private void giveUpTask() {
        startNetLoading("task/giveup", 1);
        HashMap<String, String> param = new HashMap<String, String>();
        param.put("id", adAppId);
        param.put("type", "2");
        ReqService.getInstance().req(this, "http://api.example/api/android/v1/task/giveup",
                HttpRequest.getSendData(param, "YOUR_SIGN_KEY"), new AbstractRequestCallBack() {

                    @Override
                    public void onFail(int errorCode, String errorMessage, HttpRequest req) {
                        super.onFail(errorCode, errorMessage, req);
                        if (errorCode == ReqErrorCode.CODE_NETWORK_TIMEOUT) {
                            ZKUtils.showTimeoutDialog("task/giveup", 1,
                                    SignTaskInforActivity.this, req);
                        } else if (errorCode == -1) {
                            NotifyManager.getInstance().notifyObservers(9, 2, 0, adAppId);
                            exit();
                        }
                    }

                    @Override
                    public void onSuccess(Object data) {
                        stopLoadingAnimByApi("task/giveup");
                        NotifyManager.getInstance().notifyObservers(7, 2, 0, adAppId);
                        exit();
                    }
                });
    }

    @Override
    public void back() {
        final DialogManager dm = new DialogManager(this);
        dm.initDialog(1, new DialogInterface() {

            @Override
            public void clickLeftBtn() {
                super.clickLeftBtn();
                dm.cancelDialog();
                giveUpTask();
            }

            @Override
            public void clickRightBtn() {
                super.clickRightBtn();
                dm.cancelDialog();
            }
        });

        if (df != null && df.getState() == DownloaderFile.ST_DOWNLOADING) {
            dm.typeGiveUpTask(true);
        } else {
            dm.typeGiveUpTask(false);
        }
        dm.showDialog();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (viewAppInfo != null && viewAppInfo.isVisible()) {
                viewAppInfo.setMiss();
            } else {
                back();
            }
        } else {
            return super.onKeyDown(keyCode, event);
        }
        return true;
    }

    /**
     * The tag on statusTv holds the last state code set by handleMessage, and the click acts on
     * that code.
     */
    class ClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.downStatus) {
                int type = (Integer) v.getTag();
                switch (type) {
                    case DownloaderFile.MSG_DOWN:
                        ApkDownloaderManager.getInstance().startDownloadFile(data.adId, false);
                        // Only a fresh download (MSG_DOWN) may show the root prompt, a resume from
                        // MSG_PAUSE does not.
                        rootAction();
                        if (downProBar.getVisibility() == View.INVISIBLE) {
                            downProBar.setVisibility(View.VISIBLE);
                        }

                        statusTv.setClickable(false);
                        statusTv.setBackgroundResource(0);
                        break;
                    case DownloaderFile.MSG_INSTALL:
                        ApkDownloaderManager.getInstance().installApk(data.adId);
                        // Tag -1 matches no case, so taps are ignored until the next state message
                        // sets a new tag.
                        statusTv.setTag(-1);
                        break;
                    case DownloaderFile.MSG_PAUSE:
                        ApkDownloaderManager.getInstance().startDownloadFile(data.adId, false);
                        if (downProBar.getVisibility() == View.INVISIBLE) {
                            downProBar.setVisibility(View.VISIBLE);
                        }
                        statusTv.setClickable(false);
                        statusTv.setBackgroundResource(0);
                        break;
                }
            } else if (v.getId() == R.id.open) {
                if (df != null) {
                    // The state is checked again at click time, and only MSG_RUN (installed) opens
                    // the app.
                    int state = df.checkNowState();
                    if (state == DownloaderFile.MSG_RUN) {
                        // 设置服务要检测的包名
                        ApkDownloaderManager.getInstance().openApp(data.adId);
                        addMonitorTask();
                        SysCallUtils.openAppByPackageName(SignTaskInforActivity.this, data.appCertificateId);
                        topPackageName = data.appCertificateId;
                        // Step 0 tells a running CheckThread to start a new round for
                        // topPackageName.
                        CacheData.ckeckStep = 0;// 重置前台检测步骤

                        // The toast waits one second so it shows over the opened app. If the first
                        // toast call throws, the message falls back to ToastUtil.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    MiuiToastUtil.getInstance().showToast(
                                            "请深度试玩任务，" + data.playTime + "秒后将获得奖励！", 1);
                                } catch (Exception ep) {
                                    ToastUtil.getInstance().showToast("请深度试玩任务，" + data.playTime + "秒后将获得奖励！", 1);
                                }
                            }
                        }, 1000);
                    } else if (state == DownloaderFile.MSG_INSTALL) {
                        ToastUtil.getInstance().showToast("请先安装应用", 0);
                    } else {
                        ToastUtil.getInstance().showToast("请先下载并安装应用", 0);
                    }
                }

            }
        }
    }

    @Override
    public void newUrl(String url, String title) {

    }

    @Override
    public void OnResumeRefresh(boolean refreshFlag) {

    }

    /**
     * 设置打开按钮状态
     *
     * @param isenable
     */
    @SuppressWarnings("deprecation")
    private void setOpenBtnIsEnable(boolean isenable) {
        // Enabling turns the button red and starts a 1.0 to 1.1 pulse about its centre: 1000 ms
        // per pass, reversing, repeated 500 times. Disabling only swaps the background.
        if (isenable) {
            openTv.setBackgroundResource(R.drawable.selector_shape_red);
            openTv.setClickable(true);

            ScaleAnimation sAnima = new ScaleAnimation(1.0f, 1.1f, 1.0f, 1.1f, Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);
            sAnima.setInterpolator(this, android.R.anim.overshoot_interpolator);
            sAnima.setDuration(1000);
            sAnima.setRepeatCount(500);
            sAnima.setRepeatMode(Animation.REVERSE);

            openTv.clearAnimation();
            openTv.startAnimation(sAnima);
        } else {
            openTv.setBackgroundResource(R.drawable.bg_shape_but_click_gray);
        }

    }

    /**
     * 设置下载按钮状态
     *
     * @param isenable
     */
    @SuppressWarnings("deprecation")
    private void setStatusBtnIsEnable(boolean isenable) {
        if (isenable) {
            statusTv.setBackgroundResource(R.drawable.selector_shape_red);
            statusTv.setClickable(true);
        } else {
            statusTv.setBackgroundResource(R.drawable.bg_shape_but_click_gray);
            statusTv.setClickable(false);
        }
    }

    /**
     * Sizes are bytes. For example, 5242880 of 20971520 gives "下载中 5.0MB/20.0MB". With fileSize 0
     * or below only the prefix is returned.
     */
    public String getProStr(int downSize, int fileSize) {
        String proStr = "下载中";
        if (fileSize > 0) {
            proStr = proStr + " " + String.format("%.1f", (downSize / (1024 * 1024f))) + "MB/"
                    + String.format("%.1f", (fileSize / (1024 * 1024f))) + "MB";
        }
        return proStr;
    }


    /**
     * Thousandths of the file: 5242880 of 20971520 is 0.25, which gives 250.
     */
    public int getProInt(int downSize, int fileSize) {
        return (int) (downSize * 1d / fileSize * 1000);
    }

    /**
     * Listens to ACTION_CLOSE_SYSTEM_DIALOGS, whose "reason" extra tells why. Home, recent apps
     * and assist end the current check through stopCheck. Lock is ignored.
     */
    private BroadcastReceiver homeKeyEventReceiver = new BroadcastReceiver() {
        private static final String SYSTEM_DIALOG_REASON_KEY = "reason";
        private static final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";
        private static final String SYSTEM_DIALOG_REASON_RECENT_APPS = "recentapps";
        private static final String SYSTEM_DIALOG_REASON_ASSIST = "assist";
        private static final String SYSTEM_DIALOG_REASON_LOCK = "lock";

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
                if (TextUtils.equals(reason, SYSTEM_DIALOG_REASON_HOME_KEY)) {
                    stopCheck();
                } else if (TextUtils.equals(reason, SYSTEM_DIALOG_REASON_RECENT_APPS)) {
                    stopCheck();
                } else if (SYSTEM_DIALOG_REASON_LOCK.equals(reason)) {
                    ;
                } else if (SYSTEM_DIALOG_REASON_ASSIST.equals(reason)) {
                    stopCheck();
                }
            }
        }
    };

    /**
     * performClick runs ClickListener with the current tag; it is called after MSG_DOWN and after
     * a pause without error, so autoDown "1" starts or resumes the download.
     */
    private void isAutoDown() {
        if (!TextUtils.isEmpty(autoDown) && autoDown.equals("1")) {
            statusTv.performClick();
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case DownloaderFile.MSG_DOWN: //准备下载
                statusTv.setText("下载");
                statusTv.setTag(msg.what);
                setStatusBtnIsEnable(true);
                setOpenBtnIsEnable(false);
                isAutoDown();
                break;
            case DownloaderFile.MSG_PERCENT:
                // The text and bar are only redrawn when the thousandths value changes; the tag is
                // still updated every time.
                int pro = getProInt(msg.arg1, msg.arg2);
                if (progress != pro) {
                    statusTv.setText(getProStr(msg.arg1, msg.arg2));
                    progress = pro;
                    downProBar.setProgress(pro);
                }
                statusTv.setTag(msg.what);
                break;
            case DownloaderFile.MSG_INSTALL:// 下载完成状态
                downProBar.setVisibility(View.INVISIBLE);
                statusTv.setText("安装");
                statusTv.setTag(msg.what);
                setStatusBtnIsEnable(true);
                setOpenBtnIsEnable(false);
                // Once the file is complete, being installed or installed, moveWaitPause is called
                // for this ad id.
                ApkDownloaderManager.getInstance().moveWaitPause(data.adId);
                break;
            case DownloaderFile.MSG_INSTALL_IM:// 正在安装状态
                downProBar.setVisibility(View.INVISIBLE);
                statusTv.setText("安装中");
                statusTv.setClickable(false);
                statusTv.setBackgroundResource(R.drawable.selector_shape_red);
                setOpenBtnIsEnable(false);
                statusTv.setTag(3);
                ApkDownloaderManager.getInstance().moveWaitPause(data.adId);
                break;
            case DownloaderFile.MSG_RUN:
                downProBar.setVisibility(View.INVISIBLE);
                statusTv.setText("已安装");
                setStatusBtnIsEnable(false);
                setOpenBtnIsEnable(true);
                // 下一个任务
                ApkDownloaderManager.getInstance().moveWaitPause(data.adId);
                break;
            case DownloaderFile.MSG_PAUSE:
                statusTv.setText("下载");
                downProBar.setProgress(getProInt(msg.arg1, msg.arg2));
                statusTv.setTag(msg.what);
                setStatusBtnIsEnable(true);
                setOpenBtnIsEnable(false);
                try {
                    // msg.obj true shows the download-error dialog, false allows auto-download. A
                    // null or non-Boolean obj throws into the empty catch, so neither happens.
                    boolean flag = (Boolean) msg.obj;
                    if (flag) {
                        ZKUtils.showApkDownError(this);
                    } else {
                        isAutoDown();
                    }
                } catch (Exception ex) {

                }
                break;
            // Posted by the thread started in rootAction, with arg1 1 when root was granted.
            case 10000:// 获取root结果
                getRoot(msg.arg1 == 1);
                break;
            // 重新检测
            case 10001:
                // Reruns the award check without creating a record.
                dealTaskAward(false);
            default:
                break;
        }
        return false;
    }

    /**
     * Only on API 21 and above. The step is set to 2 (idle), and any running checker is stopped
     * and interrupted so its sleep ends at once before a new one starts.
     */
    public void checkTask() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {//大于21
            CacheData.ckeckStep = 2;
            if (checkThread != null) {
                checkThread.setFlag(false);
                checkThread.interrupt();
                checkThread = null;
            }
            checkThread = new CheckThread();
            checkThread.setFlag(true);
            checkThread.start();
        }
    }

    /**
     * Called from the home-key receiver, it ends a round: step 2 and the top package back to this
     * app.
     */
    public void stopCheck() {
        CacheData.ckeckStep = 2;
        CacheData.curTopPackage = packageName;
    }

    /**
     * Polls once a second. Step 0 means an app was just opened: with home-key checking it stores
     * topPackageName, moves to step 1 and marks the app as backgrounded; otherwise the thread
     * stops. Step 1 waits until the app is in front for over 2 s and then goes to step 2. Step 2
     * keeps curTopPackage on this app.
     */
    class CheckThread extends Thread {
        private volatile boolean flag;

        @Override
        public void run() {
            super.run();
            if (isOldWay())
            {
                CacheData.isHomeCheck = false;
            } else {
                CacheData.isHomeCheck = true;
                // The receiver is registered from this worker thread, at most once while
                // hasRegister is true.
                if (!hasRegister) {
                    hasRegister = true;
                    registerReceiver(homeKeyEventReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
                }
            }

            while (flag) {
                LogUtil.e("tag", "taskInfoView Global.ckeckStep=" + CacheData.ckeckStep);
                if (CacheData.ckeckStep == 0) {
                    if (CacheData.isHomeCheck) {
                        CacheData.curTopPackage = topPackageName;
                        CacheData.ckeckStep = 1;
                        HongBoxApplication.getInstance().setBackground();
                    } else {
                        flag = false;
                    }
                } else if (CacheData.ckeckStep == 1) {// 判断活动时间
                    if (HongBoxApplication.getInstance().isFront() && HongBoxApplication.getInstance().after2s()) {
                        CacheData.ckeckStep = 2;
                        CacheData.curTopPackage = packageName;
                    }
                } else {
                    CacheData.curTopPackage = packageName;
                }

                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

        public void setFlag(boolean flag) {
            this.flag = flag;
        }
    }

    /**
     * Returns true as soon as one listed process name does not contain this package. When the
     * system lists only the caller's own processes it returns false, and CheckThread switches to
     * home-key mode.
     */
    private boolean isOldWay() {
        boolean flag = false;
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> taskList = am.getRunningAppProcesses();
        if (taskList != null && taskList.size() > 0) {
            for (ActivityManager.RunningAppProcessInfo app : taskList) {
                if (!app.processName.contains(packageName)) {
                    flag = true;
                }
            }
        }
        return flag;
    }

    /**
     * True only when a process named exactly packageName has IMPORTANCE_FOREGROUND. It is false if
     * the list is empty or the process is missing.
     */
    protected boolean isAppForeground() {
        boolean flag = false;
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        // 获得当前运行的进程
        List<ActivityManager.RunningAppProcessInfo> taskList = am.getRunningAppProcesses();
        if (taskList != null && taskList.size() > 0) {
            for (ActivityManager.RunningAppProcessInfo app : taskList) {
                if (app.processName.equals(packageName)) {
                    if (app.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                        flag = true;
                        break;
                    }
                }
            }
        }
        return flag;
    }

    /**
     * The mirror of isAppForeground: true when that process is listed with any other importance.
     * Both return false if it is not listed.
     */
    private boolean isAppBackground() {
        boolean flag = false;
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        // 获得当前运行的进程
        List<ActivityManager.RunningAppProcessInfo> taskList = am.getRunningAppProcesses();
        if (taskList != null && taskList.size() > 0) {
            for (ActivityManager.RunningAppProcessInfo app : taskList) {
                if (app.processName.equals(packageName)) {
                    if (app.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                        flag = true;
                        break;
                    }
                }
            }
        }
        return flag;
    }

    /**
     * Shown only when ZKUtils.isShowRootGetView() allows. The right button asks for root on a new
     * thread, because the request blocks, and posts the result to the handler as message 10000.
     */
    private void rootAction() {
        boolean isShowRootGet = ZKUtils.isShowRootGetView();
        LogUtil.e("tag", "isShowRootGet==" + isShowRootGet);
        if (isShowRootGet) {
            final DialogManager d = new DialogManager(this);
            d.initDialog(1, new DialogInterface() {

                @Override
                public void clickLeftBtn() {
                    d.cancelDialog();
                }

                @Override
                public void clickRightBtn() {
                    new Thread() {
                        @Override
                        public void run() {
                            boolean isget = SysCallUtils.getRoot(getApplicationContext());
                            Message msg = new Message();
                            msg.what = 10000;
                            if (isget) {
                                msg.arg1 = 1;
                            } else {
                                msg.arg1 = 0;
                            }
                            handler.sendMessage(msg);
                        }

                    }.start();
                    d.cancelDialog();
                }

                @Override
                public void back() {
                    d.cancelDialog();
                }
            });
            d.typeGetRoot();
            d.showDialog();
        }
    }

    /**
     * Only a grant is saved; a refusal leaves any stored "hasGetRoot" value as it was.
     */
    public void getRoot(boolean isRoot) {
        if (isRoot) {
            ZKPreferUtils.getInstance().setBoolByKey("hasGetRoot", true);
        }
    }

    @Override
    public void notifyMsg(int what, int arg1, int arg2, Object obj) {
        if (what == 2 && arg1 == 2) {
            dealTaskAward(false);
        }
    }
}
