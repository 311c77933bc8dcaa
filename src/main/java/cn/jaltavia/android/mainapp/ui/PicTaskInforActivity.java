/*
 * Shows one screenshot task fetched from the server, lets the user download and install the target
 * app, then opens it so a screenshot can be taken and submitted. loadData starts a CheckThread and
 * requests the detail. setData fills the views and binds a DownloaderFile, which reports its state
 * as messages to handleMessage; those messages set the buttons and the status tag that
 * ClickListener reads. Pressing open records a monitor task, launches the app and sets
 * CacheData.ckeckStep to 0, which the polling thread then moves to 1 and then 2. A finished shot
 * arrives in screenShots, is decoded in jtBack on the next onResume, and is shown by
 * ViewShotSuccess; back and onDestroy both release the thread through releaseCheck.
 */
package cn.jaltavia.android.mainapp.ui;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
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
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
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
import cn.jaltavia.android.mainapp.model.tagPicTaskDetaileInfo;
import cn.jaltavia.android.mainapp.pictask.MyFileUtils;
import cn.jaltavia.android.mainapp.utils.IntentUtil;
import cn.jaltavia.android.mainapp.utils.JsonUtil;
import cn.jaltavia.android.mainapp.utils.PicSelecteUtil;
import cn.jaltavia.android.mainapp.utils.SLogUtil;
import cn.jaltavia.android.mainapp.utils.ScreenShotLogUtils;
import cn.jaltavia.android.mainapp.utils.SysCallUtils;
import cn.jaltavia.android.mainapp.utils.ZKPreferUtils;
import cn.jaltavia.android.mainapp.utils.ZKUtils;
import cn.jaltavia.android.mainapp.view.DialogInterface;
import cn.jaltavia.android.mainapp.view.DialogManager;
import cn.jaltavia.android.mainapp.view.MiuiToastUtil;
import cn.jaltavia.android.mainapp.view.MyProgressBar;
import cn.jaltavia.android.mainapp.view.ViewPicExample;
import cn.jaltavia.android.mainapp.view.ViewShotSuccess;
import cn.jaltavia.android.mainapp.view.ViewTitle;

import com.brasarel.imageloader.ImageCallback;
import com.brasarel.imageloader.ImageManager;
import com.brasarel.imageloader.ImageOptions;
import com.brasarel.net.HttpRequest;
import com.brasarel.net.ReqErrorCode;
import com.brasarel.net.ReqService;
import com.brasarel.notify.NotifyManager;
import com.brasarel.utils.BaseUtils;
import com.brasarel.utils.LogUtil;
import com.brasarel.utils.ToastUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class PicTaskInforActivity extends ZKBaseActivity implements Handler.Callback {

    private ViewTitle title; // 标题
    private ScrollView rootContainerRL;
    private LinearLayout containerLL;

    private ImageView iconImage;// 图片
    private TextView nameTv;
    private TextView taskStepTv;
    private TextView picAwardTv;
    private TextView helpTv;
    private TextView statusTv;
    private ProgressBar downProBar;
    private TextView openTv;
    private MyProgressBar progressBar; // 加载条

    /**
     * Last progress shown, in per-mille. It starts at -1 so the first MSG_PERCENT always redraws,
     * since any real value is 0 or more.
     */
    private int progress = -1;
    private tagPicTaskDetaileInfo data;
    private DownloaderFile df;
    private String adAppId;
    private String jtTaskId;
    private TextView exampleTv;
    private ViewPicExample picExample;
    private ViewShotSuccess viewShotSuccess;
    private String packageName;
    /**
     * Number of failed decode attempts in jtBack. It is reset to 0 both after a success and after
     * giving up.
     */
    private int getTimes = 0;
    /**
     * Path of the compressed copy written by savePic and passed to ViewShotSuccess.
     */
    private String picSavePath;
    /**
     * Directory reported by the last screenShots call; back stores it under "successPath" when it
     * is not empty.
     */
    private String dirPath;

    /**
     * Latest "plugged" extra from the battery broadcast, 0 when the extra is absent. pluggedPic is
     * a copy of it taken at the moment of the screenshot.
     */
    private int plugged;
    private int pluggedPic;
    /**
     * Registered in initViews for the sticky ACTION_BATTERY_CHANGED broadcast, so plugged is
     * filled at once and then kept current.
     */
    private BroadcastReceiver mBatInfoReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
                plugged = intent.getIntExtra("plugged", 0);
            }

        }
    };

    /**
     * Carries the path and rotation of a pending screenshot from screenShots to onResume and
     * jtBack.
     */
    private ShotsPic shotsPic;

    @Override
    protected void initVariables() {
        // The task ids read here are sent with the detail request and are used again by back and
        // taskDisable.
        if (getIntent() != null) {
            adAppId = getIntent().getStringExtra("adAppId");
            jtTaskId = getIntent().getStringExtra("jtTaskId");
        }
        // The handler runs handleMessage on the main thread. It must exist before setData gives it
        // to the DownloaderFile.
        handler = new Handler(this);

        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Added or replaced packages open ReturnDialogActivity after one second. REMOVED
                // is in the filter but matches no branch, so it does nothing.
                if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED) || Intent.ACTION_PACKAGE_REPLACED.equals(intent.getAction())) {
                    SLogUtil.i_test("PicTaskInforActivity安装应用成功");
                    containerLL.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            startActivity(new Intent(PicTaskInforActivity.this, ReturnDialogActivity.class));
                        }
                    }, 1000);
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        filter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        // Package broadcasts carry a package: data URI, so without this scheme the filter would
        // match none of them.
        filter.addDataScheme("package");
        registerReceiver(receiver, filter);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        // The content stays INVISIBLE until setData has data to show.
        setContentView(R.layout.activity_pic_openapk);
        progressBar = new MyProgressBar(this);
        title = (ViewTitle) findViewById(R.id.title);
        title.initTitle(this, "截图任务详情");
        title.setBackText("返回");
        // colorBg is used only when it is positive; otherwise the title keeps its default
        // background.
        if (TaskListActivity.colorBg > 0) {
            title.customBgColor(TaskListActivity.colorBg);
        }
        rootContainerRL = (ScrollView) findViewById(R.id.rootContainer);
        rootContainerRL.setVisibility(View.INVISIBLE);
        iconImage = (ImageView) findViewById(R.id.icon);
        nameTv = (TextView) findViewById(R.id.name);
        picAwardTv = (TextView) findViewById(R.id.rmb);
        helpTv = (TextView) findViewById(R.id.help);
        taskStepTv = (TextView) findViewById(R.id.taskStep);
        statusTv = (TextView) findViewById(R.id.downStatus);
        openTv = (TextView) findViewById(R.id.open);
        downProBar = (ProgressBar) findViewById(R.id.downProgress);
        exampleTv = (TextView) findViewById(R.id.example);
        shotsPic = new ShotsPic();
        IntentFilter intentfilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        registerReceiver(mBatInfoReceiver, intentfilter);
        containerLL = (LinearLayout) findViewById(R.id.containerLL);
        // On screens 480 px wide or narrower the container gets 25 dp side padding and 10 dp
        // bottom padding.
        if (CacheData.screenWidth <= 480) {
            int w = BaseUtils.dip2px(getApplicationContext(), 25);
            int b = BaseUtils.dip2px(getApplicationContext(), 10);
            containerLL.setPadding(w, 0, w, b);
        }
    }

    @Override
    protected void onDestroy() {
        LogUtil.e("tag", "PicTaskInforActivity onDestroy()");
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
        // 没经过 back() 关闭时（任务失效、系统回收）也停下检查线程
        releaseCheck();
        super.onDestroy();
        // The battery receiver is always assigned at field initialisation, so this check passes.
        // It is unregistered after super.onDestroy.
        if (mBatInfoReceiver != null)
            unregisterReceiver(mBatInfoReceiver);
    }

    @Override
    protected void loadData() {
        // packageName must be set before the CheckThread runs, since isOldWay and the step loop
        // compare against it.
        packageName = getPackageName();
        checkTask();
        startNetLoading("screenshotsTask/detail", 1);
        Map<String, String> pData = new HashMap<String, String>();
        pData.put("adAppId", adAppId);
        pData.put("jtTaskId", jtTaskId);
        String url = "http://api.taskapp.example/api/android/v1/screenshotsTask/detail";
        // A timeout shows a retry dialog keyed by the same tag. Error code -1 means the task can
        // no longer be done and closes the page via taskDisable. Other errors get only the base
        // handling.
        ReqService.getInstance().req(this, url, HttpRequest.getSendData(pData, "YOUR_REQUEST_KEY"), new AbstractRequestCallBack() {
            @Override
            public void onFail(int errorCode, String errorMessage, HttpRequest req) {
                super.onFail(errorCode, errorMessage, req);
                stopLoadingAnim();
                if (errorCode == ReqErrorCode.CODE_NETWORK_TIMEOUT) {
                    ZKUtils.showTimeoutDialog("screenshotsTask/detail", 1, PicTaskInforActivity.this, req);
                } else if (errorCode == -1) {
                    taskDisable();
                }
            }

            @Override
            public void onSuccess(Object data) {
                stopLoadingAnim();
                // A null result from parsing means the JSON did not map onto the model, so a toast
                // is shown and the page stays hidden.
                tagPicTaskDetaileInfo info = JsonUtil.getObjFromeJSONObject((JSONObject) data, tagPicTaskDetaileInfo.class);
                if (info != null) {
                    setData(info);
                } else {
                    ToastUtil.getInstance().showToast(R.string.toast_error_data_analyze, 0);
                }
            }
        });
    }

    /**
     * Keeps a single monitor entry. Play time already logged is carried over only when the old
     * entry has awardType 3 and todayHasPlay 0. Every existing entry is then cleared, and a new
     * one with awardType 0 and mustPlayTime 0 is added, timed from now.
     */
    private void addMonitorTask() {
        // 开始监控打开的应用.....
        int time = 0;
        AppMonitorModel obj = MonitorAppMgr.getInstance().getTask(data.adId);
        if (obj != null) {
            if (obj.awardType == 3 && obj.todayHasPlay == 0) {
                time = obj.alreadyPlayTime;
            }
            MonitorAppMgr.getInstance().clearAll();
        }
        AppMonitorModel task = new AppMonitorModel();
        task.adAppId = data.adId;
        // 已经在线了多少时间的时间
        task.alreadyPlayTime = time;
        task.appName = data.appName;
        task.award = data.jtAmount;
        task.awardType = 0;
        task.lanucherTime = System.currentTimeMillis();
        task.mustPlayTime = 0;
        // The monitored package is the task's appCertificateId, the same value used to launch the
        // app.
        task.packageName = data.appCertificateId;
        task.todayHasPlay = 0;
        MonitorAppMgr.getInstance().addOneTask(task);
    }

    private void setData(tagPicTaskDetaileInfo info) {
        data = info;
        // The screenshot directory must be set before scanFile, which reports back through
        // scanResult.
        CacheData.screenshotsDir = data.jtDir;
        MyFileUtils.getInstance().scanFile(this);
        rootContainerRL.setVisibility(View.VISIBLE);
        ApkDownloaderManager.getInstance().addApkInfo(data.adId, data.appName, data.appCertificateId);
        // arg1 = 1 marks this load as the icon; asy only applies results carrying that mark.
        ImageManager.getInstance().loadImage(new ImageOptions(data.adLogo, 1, 0, 0, 0), asy);
        nameTv.setText(data.title);
        picAwardTv.setText(data.jtAmount);
        taskStepTv.setText(Html.fromHtml(data.taskSteps));
        // 下载
        df = ApkDownloaderManager.getInstance().addDownloadFile(data.adId, data.appCertificateId, data.downloadLink, 3);
        df.setContext(this);
        df.setHandle(handler);
        df.checkNowState();
        ClickListener listener = new ClickListener();
        openTv.setOnClickListener(listener);
        statusTv.setOnClickListener(listener);
        helpTv.setOnClickListener(listener);
        exampleTv.setOnClickListener(listener);

        // check 是否隐藏示例 按钮
        if (data.slPic == null || TextUtils.isEmpty(data.slPic.imgUrl) || data.slPic.imgHeight <= 0
                || data.slPic.imgWidth <= 0 || !data.slPic.imgUrl.startsWith("http")) {
            exampleTv.setVisibility(View.GONE);
        }
    }

    private void taskDisable() {
        NotifyManager.getInstance().notifyObservers(6, 3, 0,
                adAppId);
        // Both dialog buttons just close the dialog and finish the page.
        final DialogManager dm = new DialogManager(this);
        dm.initDialog(2, new DialogInterface() {
            @Override
            public void back() {
                dm.cancelDialog();
                IntentUtil.finishActivity(PicTaskInforActivity.this);
            }

            @Override
            public void clickBtn() {
                dm.cancelDialog();
                IntentUtil.finishActivity(PicTaskInforActivity.this);
            }
        });
        dm.typeTaskDisable();
        dm.showDialog();
    }

    /**
     * 停下检查线程、注销 Home 键监听；back() 和 onDestroy 都经过这里，只做一次。
     */
    private void releaseCheck() {
        // The flag makes unregistering run only once. Unregistering a receiver that is not
        // registered would throw IllegalArgumentException.
        if (hasRegister) {
            unregisterReceiver(homeKeyEventReceiver);
            hasRegister = false;
        }
        if (checkThread != null) {
            // Clearing the flag lets the loop end after its current one-second sleep. Nulling the
            // field turns a second call into a no-op.
            checkThread.setFlag(false);
            checkThread = null;
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();

    }

    @Override
    public void back() {
        // Cleanup order: drop the cached apk info and the monitor task. Then detach the handler
        // before pausing, so no download message reaches a closing page.
        ApkDownloaderManager.getInstance().deleteApkInfo(adAppId);
        if (data != null)
            MonitorAppMgr.getInstance().deleteTask(data.adId, data.appCertificateId);
        if (df != null) {
            df.setHandle(null);
            df.pause(false);
        }
        releaseCheck();
        // Only a directory that really came from a screenshot is saved.
        if (!TextUtils.isEmpty(dirPath))
            ZKPreferUtils.getInstance().setStrByKey("successPath", dirPath);
        IntentUtil.finishActivity(this);
    }

    class ClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // The tag holds the last state set by handleMessage. MSG_DOWN and MSG_PAUSE both start
            // or resume the download and turn the button off until the next message turns it back
            // on. MSG_INSTALL starts the install and sets the tag to -1, so later taps match no
            // case.
            if (v.getId() == R.id.downStatus) {
                int tag = (Integer) v.getTag();
                switch (tag) {
                    case DownloaderFile.MSG_DOWN:
                        ApkDownloaderManager.getInstance().startDownloadFile(data.adId, false);
                        if (downProBar.getVisibility() == View.INVISIBLE) {
                            downProBar.setVisibility(View.VISIBLE);
                        }
                        statusTv.setClickable(false);
                        statusTv.setBackgroundResource(0);
                        break;
                    case DownloaderFile.MSG_INSTALL:
                        ApkDownloaderManager.getInstance().installApk(data.adId);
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
                    // The open button asks the downloader for a fresh state instead of reading the
                    // status tag, because setOpenBtnIsEnable(false) greys the button but leaves it
                    // clickable.
                    int state = df.checkNowState();
                    if (state == DownloaderFile.MSG_INSTALL) {
                        // 已下载未安装
                        ToastUtil.getInstance().showToast("请先安装应用", 1);
                    } else if (state == DownloaderFile.MSG_RUN) {
                        // 已安装
                        addMonitorTask();
                        SysCallUtils.openAppByPackageName(PicTaskInforActivity.this, data.appCertificateId);
                        // Step 0 is what the polling CheckThread waits for, and topPackageName is
                        // the package it then records as expected on top.
                        CacheData.ckeckStep = 0;
                        topPackageName = data.appCertificateId;
                        // The one-second delay lets the launched app come forward before logging
                        // starts, the tip is shown and the picture watcher starts.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                String logName = "log_" + data.appCertificateId + ".cfg";
                                ScreenShotLogUtils.getInstance().startSaveLog(logName, "enter " + data.appName + " 上传截图界面");
                                ScreenShotLogUtils.getInstance().saveLog("open " + data.appName + "(" + data.appCertificateId + ") start screenshot",true);
                                // If the first toast helper throws, the same tip is shown with the
                                // plain toast.
                                try {
                                    MiuiToastUtil.getInstance().showToast(getString(R.string.tips_screen_host), 1);
                                } catch (Exception e) {
                                    ToastUtil.getInstance().showToast(getString(R.string.tips_screen_host), 1);
                                }
                                MyFileUtils.getInstance().startPicTask(data.appCertificateId, PicTaskInforActivity.this);
                            }
                        }, 1000);
                    } else {
                        // 其它
                        ToastUtil.getInstance().showToast("请先下载并安装应用", 0);
                    }
                }
            } else if (v.getId() == R.id.help) {
                Bundle extras = new Bundle();
                extras.putString("url", data.docUrl);
                extras.putString("title", "如何完成截图任务");
                IntentUtil.startActivity(PicTaskInforActivity.this, WebActivity.class, extras);
            } else if (v.getId() == R.id.example) {
                if (picExample == null) {
                    // The example view is built once and reused on every tap.
                    picExample = new ViewPicExample(PicTaskInforActivity.this, data.slPic);
                }
                picExample.show();
                picExample.startAnimation(AnimationUtils.loadAnimation(PicTaskInforActivity.this, R.anim.activity_zoom_in));
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The back key is offered first to the example overlay and then to the success view.
            // back() runs only if neither consumed it, and true is returned either way, so the
            // default finish never runs.
            if (picExample == null || !picExample.backKeyDown()) {
                if (viewShotSuccess == null || !viewShotSuccess.backKeyDown()) {
                    back();
                }
            }
        } else {
            return super.onKeyDown(keyCode, event);
        }
        return true;
    }

    @Override
    public void newUrl(String url, String title) {
    }

    @Override
    public void OnResumeRefresh(boolean refreshFlag) {
    }

    private CheckThread checkThread;
    private boolean hasRegister;
    private String topPackageName;
    private Handler handler;
    private BroadcastReceiver receiver;

    private void setOpenBtnIsEnable(boolean flag) {
        if (flag) {
            openTv.setBackgroundResource(R.drawable.selector_shape_red);
            openTv.setClickable(true);
            // The enabled button pulses between scale 1 and 1.1 around its centre. Each leg takes
            // one second, with overshoot, reversing, for 500 repeats.
            ScaleAnimation sAnima = new ScaleAnimation(1f, 1.1f, 1f, 1.1f, Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);
            sAnima.setInterpolator(this, android.R.anim.overshoot_interpolator);
            sAnima.setDuration(1000);
            sAnima.setRepeatCount(500);
            sAnima.setRepeatMode(ScaleAnimation.REVERSE);
            openTv.clearAnimation();
            openTv.startAnimation(sAnima);
        } else {
            // Only the background turns grey; clickability is not changed here.
            openTv.setBackgroundResource(R.drawable.bg_shape_but_click_gray);
        }
    }

    private void setStatusBtnIsEnable(boolean flag) {
        if (flag) {
            statusTv.setBackgroundResource(R.drawable.selector_shape_red);
            statusTv.setClickable(true);
        } else {
            statusTv.setBackgroundResource(R.drawable.bg_shape_but_click_gray);
            statusTv.setClickable(false);
        }
    }

    /**
     * With downSize 5242880 and fileSize 10485760 this gives "下载中 5.0MB/10.0MB". When fileSize is
     * 0 or less, only "下载中" is returned.
     */
    public String getProStr(int downSize, int fileSize) {
        String proStr = "下载中";
        if (fileSize > 0) {
            proStr = proStr + " " + String.format("%.1f", downSize / (1024 * 1024F)) + "MB/"
                    + String.format("%.1f", fileSize / (1024 * 1024F)) + "MB";
        }
        return proStr;
    }

    public int getProInt(int downSize, int fileSize) {
        // Progress scaled to 0–1000. For example, 5242880 of 10485760 bytes gives 0.5 × 1000 =
        // 500.
        return (int) (downSize * 1.0 / fileSize * 1000.0);
    }

    @Override
    public boolean handleMessage(Message msg) {

        // Each DownloaderFile state sets the status text, its tag, the progress bar and which
        // button is active.
        switch (msg.what) {
            case DownloaderFile.MSG_DOWN:
                statusTv.setText("下载");
                statusTv.setTag(msg.what);
                setStatusBtnIsEnable(true);
                setOpenBtnIsEnable(false);
                break;
            case DownloaderFile.MSG_PERCENT:
                int pro = getProInt(msg.arg1, msg.arg2);
                // Text and bar are redrawn only when the per-mille value changes, not on every
                // progress message.
                if (progress != pro) {
                    statusTv.setText(getProStr(msg.arg1, msg.arg2));
                    progress = pro;
                    downProBar.setProgress(pro);
                }
                statusTv.setTag(msg.what);
                break;
            case DownloaderFile.MSG_INSTALL:
                downProBar.setVisibility(View.INVISIBLE);
                statusTv.setText("安装");
                statusTv.setTag(msg.what);
                setStatusBtnIsEnable(true);
                setOpenBtnIsEnable(false);
                // Leaving the download states clears any pending pause for this task; the install
                // and run branches below do the same.
                ApkDownloaderManager.getInstance().moveWaitPause(data.adId);
                break;
            case DownloaderFile.MSG_INSTALL_IM:
                downProBar.setVisibility(View.INVISIBLE);
                statusTv.setText("安装中");
                statusTv.setClickable(false);
                statusTv.setBackgroundResource(R.drawable.selector_shape_red);
                setOpenBtnIsEnable(false);
                // A fixed tag of 3 is set here instead of msg.what.
                statusTv.setTag(3);
                // 取消掉等待暂停的任务
                ApkDownloaderManager.getInstance().moveWaitPause(data.adId);
                break;
            case DownloaderFile.MSG_RUN:
                downProBar.setVisibility(View.INVISIBLE);
                statusTv.setText("已安装");
                setStatusBtnIsEnable(false);
                setOpenBtnIsEnable(true);
                // 取消掉等待暂停的任务
                ApkDownloaderManager.getInstance().moveWaitPause(data.adId);
                break;
            case DownloaderFile.MSG_PAUSE:
                statusTv.setText("下载");
                downProBar.setProgress(getProInt(msg.arg1, msg.arg2));
                statusTv.setTag(msg.what);
                setStatusBtnIsEnable(true);
                setOpenBtnIsEnable(false);
                try {
                    // When obj is true, a download error dialog is shown. A missing or non-Boolean
                    // obj throws in the cast, and the exception is ignored.
                    boolean flag = (Boolean) msg.obj;
                    if (flag)
                        ZKUtils.showApkDownError(this);
                } catch (Exception e) {
                }
                break;
        }
        return false;
    }

    public void checkTask() {
        // Polling only runs on API 21 and up. Step 2 is the idle state; any old thread is stopped,
        // and interrupt wakes it from sleep before a new one starts.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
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

    public void stopCheck() {
        // Puts the step machine back to idle and marks this app as the expected top package.
        CacheData.ckeckStep = 2;
        CacheData.curTopPackage = packageName;
    }

    private BroadcastReceiver homeKeyEventReceiver = new BroadcastReceiver() {
        final String SYSTEM_DIALOG_REASON_KEY = "reason";
        final String SYSTEM_DIALOG_REASON_RECENT_APPS = "recentapps";
        final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";
        final String SYSTEM_DIALOG_REASON_LOCK = "lock";
        final String SYSTEM_DIALOG_REASON_ASSIST = "assist";

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The Home, recent-apps and assist reasons end the check. Lock, and any other reason,
            // is ignored.
            if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
                if (TextUtils.equals(reason, SYSTEM_DIALOG_REASON_HOME_KEY)) {
                    // 短按Home键
                    stopCheck();
                } else if (TextUtils.equals(reason, SYSTEM_DIALOG_REASON_RECENT_APPS)) {
                    // 长按Home键 或者 activity切换键
                    stopCheck();
                } else if (TextUtils.equals(reason, SYSTEM_DIALOG_REASON_LOCK)) {
                    // 锁屏
                } else if (TextUtils.equals(reason, SYSTEM_DIALOG_REASON_ASSIST)) {
                    // samsung 长按Home键
                    stopCheck();
                }
            }
        }
    };

    /**
     * Returns true as soon as any listed process name does not contain this app's package. It is
     * false when the list is empty, or holds only this app's own processes.
     */
    private boolean isOldWay() {
        ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        List<RunningAppProcessInfo> taskList = am.getRunningAppProcesses();
        if (taskList != null && taskList.size() > 0) {
            for (RunningAppProcessInfo app : taskList) {
                if (!app.processName.contains(packageName)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * True only when a process named exactly like this package has IMPORTANCE_FOREGROUND.
     */
    protected boolean isAppForeground() {
        ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        List<RunningAppProcessInfo> taskList = am.getRunningAppProcesses();
        if (taskList != null && taskList.size() > 0) {
            for (RunningAppProcessInfo app : taskList) {
                if (app.processName.equals(packageName) && app.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * The mirror of isAppForeground: true when this app's process is listed with any other
     * importance.
     */
    private boolean isAppBackground() {
        ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        List<RunningAppProcessInfo> taskList = am.getRunningAppProcesses();
        if (taskList != null && taskList.size() > 0) {
            for (RunningAppProcessInfo app : taskList) {
                if (app.processName.equals(packageName) && app.importance != RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    return true;
                }
            }
        }
        return false;
    }

    class CheckThread extends Thread {
        /**
         * volatile because setFlag is called from the main thread while run reads the flag on this
         * thread.
         */
        private volatile boolean flag;

        @Override
        public void run() {
            super.run();
            // The result decides whether Home-key tracking is used. Only in that case is the
            // receiver registered, and only once, guarded by hasRegister.
            if (isOldWay()) {
                CacheData.isHomeCheck = false;
            } else {
                CacheData.isHomeCheck = true;
                if (!hasRegister) {
                    hasRegister = true;
                    PicTaskInforActivity.this.registerReceiver(homeKeyEventReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
                }
            }
            // 开始检测
            while (flag) {
                LogUtil.e("tag", "taskInfoView Global.ckeckStep=" + CacheData.ckeckStep);
                // Step 0, set by the open button, records the target package, moves to step 1 and
                // marks the application as backgrounded. Without Home tracking the loop stops at
                // once.
                if (CacheData.ckeckStep == 0) {
                    if (CacheData.isHomeCheck) {
                        CacheData.curTopPackage = topPackageName;
                        CacheData.ckeckStep = 1;
                        HongBoxApplication.getInstance().setBackground();
                    } else {
                        flag = false;
                    }
                } else if (CacheData.ckeckStep == 1) {
                    // Step 1 waits for the application to be in front and after2s to report true,
                    // then returns to step 2 with this app on top.
                    if (HongBoxApplication.getInstance().isFront() && HongBoxApplication.getInstance().after2s()) {
                        CacheData.ckeckStep = 2;
                        CacheData.curTopPackage = packageName;
                    }
                } else {
                    CacheData.curTopPackage = packageName;
                }
                try {
                    // Polls once a second. An interrupt only cuts the sleep short; the loop still
                    // runs until the flag is false.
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

    @Override
    public void scanResult(int status, int fileDirCount) {
        // Status 0 means no SD card and 1 means the screenshot directory was not found. Any other
        // status is ignored.
        switch (status) {
            case 0:
                // 没有sd卡
                ToastUtil.getInstance().showToast("请插入Sdcard再进行截图任务", 0);
                break;
            case 1:
                showDialog();
                break;
        }
    }

    public void showDialog() {
        final DialogManager dm = new DialogManager(this);
        dm.initDialog(2, new DialogInterface() {
            @Override
            public void back() {
                super.back();
                dm.cancelDialog();
            }

            @Override
            public void clickBtn() {
                super.clickBtn();
                dm.cancelDialog();
            }
        });
        dm.typeNotFindDirTip();
        dm.showDialog();
    }


    @Override
    public void screenShots(final int type, String fileDirPath, String filePath, final int rotate) {
        // Only stores the shot. Decoding waits for onResume, which runs once ReturnDialogActivity,
        // started one second later, brings this page back.
        dirPath = fileDirPath;
        shotsPic.filePath = filePath;
        shotsPic.rotate = rotate;
        shotsPic.isChange = true;
        // The charging state is copied at capture time, so later battery changes do not affect
        // what is submitted.
        pluggedPic = plugged;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                startActivity(new Intent(PicTaskInforActivity.this, ReturnDialogActivity.class));
            }
        }, 1000);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (df != null) {
            // Re-reads the download state, because the user may have installed the app while away.
            df.checkNowState();
        }
        ScreenShotLogUtils.getInstance().saveLog("UpLoadPicActivity4 onResume", true);
        MyFileUtils.getInstance().stopPicTask();
        // A non-empty path means a shot is waiting to be decoded. jtBack clears it, so the same
        // shot is not handled twice.
        if (!TextUtils.isEmpty(shotsPic.filePath)) {
            progressBar.startLoadingAnim();
            jtBack();
        }
    }

    private void jtBack() {
        // Each attempt runs 400 ms after the last. A decode fails at getTimes 0 and 1 and retries;
        // a third failure at getTimes 2 gives up. So there are at most three attempts, about 1.2 s
        // in all.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                LogUtil.e("PicTaskInforActivity", "shotsPic.filePath==" + shotsPic.filePath + ",shotsPic.rotate==" + shotsPic.rotate);
                // The shot is decoded at half the screen width to limit memory.
                Bitmap tempBit = getPicFromSD(shotsPic.filePath, CacheData.screenWidth / 2, shotsPic.rotate);
                if (tempBit != null) {
                    shotsPic.pic = tempBit;
                    picSavePath = savePic();
                    // An empty path from savePic is treated as a failed save.
                    if (TextUtils.isEmpty(picSavePath)) {
                        ToastUtil.getInstance().showToast("保存截图失败，请重新截图", 0);
                    } else {
                        if (viewShotSuccess == null) {
                            // The success view is built once and reused for later shots.
                            viewShotSuccess = new ViewShotSuccess(PicTaskInforActivity.this, data.submitTip, data.slPic);
                        }
                        viewShotSuccess.show(1, tempBit, picSavePath, data.adId, data.jtTaskId, pluggedPic);
                    }
                    shotsPic.filePath = null;
                    getTimes = 0;
                    progressBar.StopLoadingAnim();
                } else {
                    if (getTimes >= 2) {
                        shotsPic.filePath = null;
                        getTimes = 0;
                        ToastUtil.getInstance().showToast("获取截图失败，请重新截图", 0);
                        progressBar.StopLoadingAnim();
                        return;
                    }
                    ScreenShotLogUtils.getInstance().saveLog("back activity decodeFile faile", true);
                    getTimes += 1;
                    jtBack();
                }
            }
        }, 400);
    }

    ImageCallback asy = new ImageCallback() {
        @Override
        public void OnSuccess(ImageOptions opt, Bitmap img) {
            // Only results tagged arg1 = 1 in setData are applied to the icon.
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

    class ShotsPic {
        public String filePath;
        public int rotate;
        public boolean isChange;
        public Bitmap pic;
    }

    /**
     * A width of 0 decodes full size, a positive width decodes scaled, and a negative width
     * returns null. With rotate -1 the rotation is worked out from the file's size.
     */
    private Bitmap getPicFromSD(String path, int width, int rotate) {
        Bitmap _bitmap = null;
        if (width == 0) {
            _bitmap = ImageManager.getInstance().getSDBitmap(path);
        } else if (width > 0) {
            _bitmap = ImageManager.getInstance().getSDBitmap(path, width);
        }
        if (_bitmap != null) {
            boolean flag = false;
            if (rotate == -1) {
                int[] wh = new int[]{0, 0};
                ZKUtils.getImageWH(path, wh);
                int picW = wh[0];
                int height = wh[1];
                // On a 720×1280 screen, a 1280×720 image has swapped sides, so it is rotated 90. A
                // 720×1280 image gets 0.
                if (height == CacheData.screenWidth && picW == CacheData.screenHeight) {
                    rotate = 90;
                    flag = true;
                }
                if (height == CacheData.screenHeight && picW == CacheData.screenWidth) {
                    rotate = 0;
                    flag = true;
                }
            } else {
                flag = true;
            }
            if (flag) {
                if (rotate > 0) {
                    _bitmap = PicSelecteUtil.rotaingImageView(rotate, _bitmap);
                }
            } else {
                ImageManager.getInstance().recycleMemoryCache(path);
            }
        }
        return _bitmap;
    }

    public String savePic() {
        String fileName = PicSelecteUtil.getPhotoFileName();
        // Raw pixel bytes. For example, a 1080×1920 ARGB_8888 shot has 4320 × 1920 = 8294400
        // bytes, about 8100 KB.
        int len = shotsPic.pic.getRowBytes() * shotsPic.pic.getHeight();
        int kb = 70;
        // 70 is passed to saveFile, or 150 when the screen is taller than 1280 px and the raw size
        // exceeds 1536 KB.
        if (CacheData.screenHeight > 1280) {
            if (len / 1024 > 1536) {
                kb = 150;
            }
        }
        return PicSelecteUtil.saveFile(fileName, shotsPic.pic, kb);
    }

}
