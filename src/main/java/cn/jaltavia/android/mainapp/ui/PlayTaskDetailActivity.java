/*
 * Shows the detail screen of a trial-play task and carries it through download, install, open and
 * award. loadData fetches the task by adAppId, and setData fills the views and binds a
 * DownloaderFile, whose state messages arrive in handleMessage and drive the status and open
 * buttons. Opening the installed app stores a monitoring record in MonitorAppMgr, and
 * dealTaskAward later reads that record to show the award dialog once. A CheckThread started from
 * loadData polls every second and writes CacheData.ckeckStep and curTopPackage, with a Home-key
 * receiver resetting that state. exit() and onDestroy both go through releaseCheck to stop the
 * thread and the receiver.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jaltavia.android.mainapp.R;
import cn.jaltavia.android.mainapp.apkdownloader.ApkDownloaderManager;
import cn.jaltavia.android.mainapp.apkdownloader.DownloaderFile;
import cn.jaltavia.android.mainapp.base.HongBoxApplication;
import cn.jaltavia.android.mainapp.base.ZKBaseActivity;
import cn.jaltavia.android.mainapp.cache.CacheData;
import cn.jaltavia.android.mainapp.dotask.AppMonitorModel;
import cn.jaltavia.android.mainapp.dotask.MonitorAppMgr;
import cn.jaltavia.android.mainapp.model.JBDownTaskDetailInfo;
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
 * 试玩任务详情
 */
public class PlayTaskDetailActivity extends ZKBaseActivity implements Handler.Callback, NotifyListener {
	/**
	 * Kept INVISIBLE from initViews until setData receives a parsed response, so an unfilled
	 * layout is not shown.
	 */
	private RelativeLayout rootContainerRL;//内容根
	private ViewTitle title;
	/**
	 * Task id from the launching Intent; sent with the detail and give-up requests and used as the
	 * key in dealTaskAward and exit.
	 */
	private String adAppId;
	/**
	 * A value of "1" makes the first downloadable state click the download button by itself;
	 * isAutoDown then sets it to "0".
	 */
	private String autoDown;
	/**
	 * Parsed detail response; stays null until setData runs, and the click listeners that read it
	 * are attached only there.
	 */
	private JBDownTaskDetailInfo data;
	private TextView playAwardTv;
	private TextView taskStepTv;
	private ImageView iconImage;
	private TextView nameTv;
	private RelativeLayout picAwardRL;
	private TextView picAwardTv;

	private Handler handler;
	private BroadcastReceiver receiver;

	/**
	 * Download tracker for this task's APK; created in setData and posts its state messages to
	 * handler.
	 */
	private DownloaderFile df;

	private TextView statusTv;
	private TextView openTv;
	private LinearLayout containerLL;
	private ViewAppinfor viewAppInfo;// 按图索骥的浮层

	/**
	 * Delay in milliseconds between launching the target app and showing the task's toast.
	 */
	public static final long OPEN_APP_DELAY = 1000;

	private ProgressBar downProBar;
	/**
	 * Last per-mille value drawn; starting at -1 makes the first MSG_PERCENT always redraw.
	 */
	private int progress = -1;

	/**
	 * Set when the award dialog is shown, so later resumes and notifications don't show it a
	 * second time.
	 */
	private boolean hasShow;// 标识是否弹框了

	@Override
	protected void initVariables() {
		if (getIntent() != null) {
			adAppId = getIntent().getStringExtra("adAppId");
			autoDown = getIntent().getStringExtra("autoDown");
		}

		// The Handler calls this activity's handleMessage, which receives DownloaderFile states,
		// the root result and the award recheck.
		handler = new Handler(this);

		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Any added or replaced package, not only this task's app, opens
				// ReturnDialogActivity one second later. Removal broadcasts also match the filter
				// but take no branch.
				if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED) || Intent.ACTION_PACKAGE_REPLACED.equals(intent.getAction())) {
					// 安装了一个新的应用
					SLogUtil.i_test("PlayTaskDetailActivity安装应用成功");
					containerLL.postDelayed(new Runnable() {
						@Override
						public void run() {
							startActivity(new Intent(PlayTaskDetailActivity.this, ReturnDialogActivity.class));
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
		setContentView(R.layout.activity_downinfor);

		// Makes notifyMsg receive broadcasts; the observer is removed in exit and again in
		// onDestroy.
		NotifyManager.getInstance().registerObserver(this);

		title = (ViewTitle) findViewById(R.id.title);
		title.initTitle(this, "试玩任务详情");
		title.setBackText("放弃");
		// colorBg is a static read from TaskListActivity; only a positive value replaces the
		// default title colour.
		if (TaskListActivity.colorBg > 0) {
			title.customBgColor(TaskListActivity.colorBg);
		}

		rootContainerRL = (RelativeLayout) findViewById(R.id.rootContainer);
		rootContainerRL.setVisibility(View.INVISIBLE);

		picAwardRL = (RelativeLayout) findViewById(R.id.paRL);
		picAwardTv = (TextView) findViewById(R.id.picAward);
		iconImage = (ImageView) findViewById(R.id.icon);
		nameTv = (TextView) findViewById(R.id.name);
		playAwardTv = (TextView) findViewById(R.id.rmb);
		taskStepTv = (TextView) findViewById(R.id.taskStep);

		statusTv = (TextView) findViewById(R.id.downStatus);
		openTv = (TextView) findViewById(R.id.open);
		downProBar = (ProgressBar) findViewById(R.id.downProgress);

		containerLL = (LinearLayout) findViewById(R.id.containerLL);

		// Screens 480 px wide or narrower get 25dp side padding and 10dp bottom padding on the
		// button container.
		if (CacheData.screenWidth <= 480) {
			int w = BaseUtils.dip2px(getApplicationContext(), 25);
			int b = BaseUtils.dip2px(getApplicationContext(), 10);
			containerLL.setPadding(w, 0, w, b);
		}
	}

	@Override
	protected void loadData() {
		// CheckThread and isOldWay compare process names against this field, so it must be set
		// before checkTask starts the thread.
		packageName = getPackageName();

		checkTask();

		// The same key names the request for the timeout dialog's retry.
		startNetLoading("limitedTask/detail", 1);
		String url = "https://api.taskapp.example/api/android/v1/limitedTask/detail";

		Map<String, String> pData = new HashMap<String, String>();
		pData.put("adAppId", adAppId);
		pData.put("uid", CacheData.loginData.userId);
		ReqService.getInstance().req(PlayTaskDetailActivity.this, url, HttpRequest.getSendData(pData, "YOUR_API_KEY"), new AbstractRequestCallBack() {
			@Override
			public void onFail(int errorCode, String errorMessage, HttpRequest req) {
				super.onFail(errorCode, errorMessage, req);

				stopLoadingAnim();
				// A timeout offers a retry dialog, and error code -1 leads to taskDisable. Any
				// other failure only stops the spinner and leaves the screen invisible.
				if (errorCode == ReqErrorCode.CODE_NETWORK_TIMEOUT) {
					ZKUtils.showTimeoutDialog("limitedTask/detail", 1, PlayTaskDetailActivity.this, req);
				} else if (errorCode == -1) {
					taskDisable();
				}
			}

			@Override
			public void onSuccess(Object data) {
				stopLoadingAnim();
				// If the response does not parse into JBDownTaskDetailInfo, the screen stays
				// invisible and only a toast appears.
				JBDownTaskDetailInfo info = JsonUtil.getObjFromeJSONObject((JSONObject) data, JBDownTaskDetailInfo.class);
				if (info != null) {
					setData(info);
				} else {
					ToastUtil.getInstance().showToast(R.string.toast_error_data_analyze, Toast.LENGTH_SHORT);
				}
			}
		});
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		LogUtil.e("tag", "PlayTaskDetailActivity onRestart()");
		// Returning from the launched app comes through here; passing false means this path only
		// toasts or shows the dialog and never creates a monitor task.
		dealTaskAward(false);
	}

	/**
	 * Synchronized and guarded by hasShow so that repeated triggers show at most one award dialog.
	 * A record with todayHasPlay 1 shows the dialog, and any other value toasts. With no record,
	 * only a true flag toasts and creates one.
	 */
	synchronized private void dealTaskAward(boolean flag) {
		if (hasShow || TextUtils.isEmpty(adAppId)) {
			return;
		}
		AppMonitorModel task = MonitorAppMgr.getInstance().getTask(adAppId);
		if (task != null) {
			if (task.todayHasPlay == 1) {
				showAwardDialog(task);
				hasShow = true;
			} else {
				LogUtil.e("tag", "show toast");
				ToastUtil.getInstance().showToast(getString(R.string.click_play_app2finish_task), 1);
			}
		} else {
			if (flag) {
				ToastUtil.getInstance().showToast(getString(R.string.click_play_app2finish_task), 1);
				addMonitorTask();
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		LogUtil.e("tag", "PlayTaskDetailActivity onResume()");
		// 刷新状态
		if (df != null) {
			// Re-queries the download state so the buttons reflect an install or file deletion
			// that happened while the screen was paused.
			df.checkNowState();
		}
	}

	@Override
	protected void onDestroy() {
		LogUtil.e("tag", "PlayTaskDetailActivity onDestroy()");
		if (receiver != null) {
			unregisterReceiver(receiver);
		}
		// 没经过 exit() 关闭时（返回键、系统回收）也停下检查线程、注销监听
		NotifyManager.getInstance().unRegisterObserver(this);
		releaseCheck();
		super.onDestroy();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		LogUtil.e("tag", "PlayTaskDetailActivity onNewIntent()");
	}

	@Override
	protected void onStop() {
		super.onStop();
		LogUtil.e("tag", "PlayTaskDetailActivity onStop()");
	}

	private void showAwardDialog(AppMonitorModel item) {
		// Dialog type 10. Its button drops the monitor record and leaves through exit.
		final DialogManager dm = new DialogManager(this);
		dm.initDialog(10, new DialogInterface() {
			@Override
			public void clickBtn() {
				dm.cancelDialog();
				MonitorAppMgr.getInstance().deleteTask(adAppId, data.appCertificateId);
				exit();
			}
		});
		// awardType 1 selects the trial-play label, 2 the sign-in label, and any other value
		// leaves the label empty.
		String type = "";
		if (item.awardType == 1) {
			type = "试玩";
		} else if (item.awardType == 2) {
			type = "签到";
		}
		dm.typeTaskAward(type, item.appName, item.award);

		dm.showDialog();
	}

	private void setData(JBDownTaskDetailInfo info) {
		this.data = info;

		rootContainerRL.setVisibility(View.VISIBLE);

		// Without extraRewardNote the whole extra-reward row is hidden instead of left blank.
		if (!TextUtils.isEmpty(data.extraRewardNote)) {
			picAwardTv.setText(Html.fromHtml(data.extraRewardNote));
		} else {
			picAwardRL.setVisibility(View.GONE);
		}

		// arg1 = 1 marks the icon request; asy applies only results carrying that marker.
		ImageManager.getInstance().loadImage(new ImageOptions(data.adLogo, 1, 0, 0, 0), asy);

		nameTv.setText(data.appName);
		playAwardTv.setText(data.taskAmount);
		taskStepTv.setText(Html.fromHtml(data.taskSteps));

		ApkDownloaderManager.getInstance().addApkInfo(data.adId, data.appName, data.appCertificateId);

		// The handler is attached before checkNowState, so the first state message reaches
		// handleMessage and writes the status tag that ClickListener reads.
		df = ApkDownloaderManager.getInstance().addDownloadFile(data.adId, data.appCertificateId, data.downloadLink, 1);
		df.setContext(this);
		df.setHandle(handler);
		df.checkNowState();

		// Listeners are attached only here, so the buttons do nothing until the detail has loaded.
		ClickListener listener = new ClickListener();
		openTv.setOnClickListener(listener);
		statusTv.setOnClickListener(listener);
	}

	class ClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.downStatus) {
				// The tag is the last state written by handleMessage, so the click acts on the
				// state currently shown.
				int tag = (Integer) v.getTag();
				switch (tag) {
				case DownloaderFile.MSG_DOWN:// 下载
					ApkDownloaderManager.getInstance().startDownloadFile(data.adId, false);

					// Starting a download may also pop the root-permission dialog, depending on
					// ZKUtils.isShowRootGetView.
					rootAction();

					if (downProBar.getVisibility() == View.INVISIBLE) {
						downProBar.setVisibility(View.VISIBLE);
					}
					// The button stays disabled until a later state message re-enables it through
					// setStatusBtnIsEnable.
					statusTv.setClickable(false);
					statusTv.setBackgroundResource(0);

					break;
				case DownloaderFile.MSG_INSTALL:// 安装
					ApkDownloaderManager.getInstance().installApk(data.adId);

					// 重置标签
					statusTv.setTag(-1);
					break;
				case DownloaderFile.MSG_PAUSE:// 文件消失
					// Same restart as the download case, but without the root prompt.
					ApkDownloaderManager.getInstance().startDownloadFile(data.adId, false);

					if (downProBar.getVisibility() == View.INVISIBLE) {
						downProBar.setVisibility(View.VISIBLE);
					}
					statusTv.setClickable(false);
					statusTv.setBackgroundResource(0);

					break;
				}
			} else if (v.getId() == R.id.open) {
				if (df == null) {
					return;
				}

				// The state is queried fresh instead of trusting the button, so the open action
				// matches the real install status.
				int status = df.checkNowState();

				if (status == DownloaderFile.MSG_INSTALL) {// 已经下载完成了，但是没有安装
					ToastUtil.getInstance().showToast("请先安装应用", Toast.LENGTH_SHORT);
				} else if (status == DownloaderFile.MSG_RUN) {
					ApkDownloaderManager.getInstance().openApp(data.adId);

					// 将当前的推广任务存入停留时间监控数据库
					addMonitorTask();

					SysCallUtils.openAppByPackageName(PlayTaskDetailActivity.this, data.appCertificateId);

					// These two writes hand over to CheckThread, which on its next tick copies
					// topPackageName into curTopPackage and moves to step 1.
					topPackageName = data.appCertificateId;
					CacheData.ckeckStep = 0;

					// The toast is delayed by OPEN_APP_DELAY so it appears over the launched app;
					// if MiuiToastUtil throws, ToastUtil shows it instead.
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							try {
								MiuiToastUtil.getInstance().showToast(data.toastContent, Toast.LENGTH_LONG);
							} catch (Exception e) {
								ToastUtil.getInstance().showToast(data.toastContent, Toast.LENGTH_LONG);
							}
						}
					}, OPEN_APP_DELAY);
				} else {
					ToastUtil.getInstance().showToast("请先下载并安装应用", Toast.LENGTH_SHORT);
				}
			}
		}
	}

	/**
	 * Image callback; only OnSuccess acts, and only for the icon request.
	 */
	ImageCallback asy = new ImageCallback() {
		@Override
		public void OnProgress(ImageOptions opt, int progress) {

		}

		@Override
		public void OnSuccess(ImageOptions opt, Bitmap img) {
			if (opt.arg1 == 1) {
				iconImage.setImageBitmap(img);
			}
		}

		@Override
		public void OnFailed(ImageOptions opt, int errorCode) {

		}
	};

	/**
	 * An earlier play time is carried over only from a record for the same ad with awardType 1
	 * that is not yet played today. For example, a stored 120 carries over as 120; otherwise time
	 * stays 0. Any existing record triggers clearAll before the new task is added.
	 */
	private void addMonitorTask() {
		int time = 0;

		AppMonitorModel obj = MonitorAppMgr.getInstance().getTask(data.adId);
		if (obj != null) {
			if (obj.adAppId.equals(data.adId) && obj.awardType == 1 && obj.todayHasPlay == 0) {
				time = obj.alreadyPlayTime;
			}

			// 添加之前，先清空数据，避免数据异常
			MonitorAppMgr.getInstance().clearAll();
		}

		AppMonitorModel task = new AppMonitorModel();
		task.adAppId = data.adId;
		task.alreadyPlayTime = time;
		task.appName = data.appName;
		task.award = data.taskAmount;
		task.awardType = 1;
		// Launch moment in milliseconds; mustPlayTime comes from the server's playTime.
		task.lanucherTime = System.currentTimeMillis();
		task.mustPlayTime = data.playTime;
		task.packageName = data.appCertificateId;
		task.todayHasPlay = 0;
		MonitorAppMgr.getInstance().addOneTask(task);
	}

	private void taskDisable() {
		// Tells observers with code 6 before the dialog shows. Both the button and back in the
		// dialog finish the activity.
		NotifyManager.getInstance().notifyObservers(6, 1, 0, adAppId);

		final DialogManager dm = new DialogManager(PlayTaskDetailActivity.this);
		dm.initDialog(2, new DialogInterface() {
			@Override
			public void clickBtn() {
				dm.cancelDialog();
				IntentUtil.finishActivity(PlayTaskDetailActivity.this);
			}

			@Override
			public void back() {
				dm.cancelDialog();
				IntentUtil.finishActivity(PlayTaskDetailActivity.this);
			}
		});
		dm.typeTaskDisable();
		dm.showDialog();
	}

	/**
	 * Order matters: the handler is detached before pause, so no state message reaches a finishing
	 * activity. The monitor record and the checker are removed before finish.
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

		IntentUtil.finishActivity(PlayTaskDetailActivity.this);
	}

	/**
	 * 停下检查线程、注销 Home 键监听；exit() 和 onDestroy 都经过这里，只做一次。
	 */
	private void releaseCheck() {
		// hasRegister is set by CheckThread. Clearing it here makes the second call (exit followed
		// by onDestroy) skip unregistering.
		if (hasRegister) {
			unregisterReceiver(homeKeyEventReceiver);
			hasRegister = false;
		}
		if (checkThread != null) {
			// Clearing the flag ends the polling loop after its current sleep. Unlike checkTask,
			// this does not interrupt the thread.
			checkThread.setFlag(false);
			checkThread = null;
		}
	}

	private void giveUpTask() {
		// Sends type "1". Success notifies code 7 and exits, and error -1 notifies code 9 and
		// exits. A timeout offers a retry, and other failures leave the screen open.
		startNetLoading("task/giveup", 1);

		String url = "https://api.taskapp.example/api/android/v1/task/giveup";
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("id", adAppId);
		param.put("type", "1");
		ReqService.getInstance().req(PlayTaskDetailActivity.this, url, HttpRequest.getSendData(param, "YOUR_API_KEY"), new AbstractRequestCallBack() {
			@Override
			public void onFail(int errorCode, String errorMessage, HttpRequest req) {
				super.onFail(errorCode, errorMessage, req);

				stopLoadingAnimByApi("task/giveup");
				if (errorCode == ReqErrorCode.CODE_NETWORK_TIMEOUT) {
					ZKUtils.showTimeoutDialog("task/giveup", 1, PlayTaskDetailActivity.this, req);
				} else if (errorCode == -1) {
					NotifyManager.getInstance().notifyObservers(9, 1, 0, adAppId);
					exit();
				}
			}

			@Override
			public void onSuccess(Object data) {
				stopLoadingAnimByApi("task/giveup");
				NotifyManager.getInstance().notifyObservers(7, 1, 0, adAppId);
				exit();
			}
		});
	}

	@Override
	public void back() {
		// Before the detail has loaded there is no task to give up, so the key falls back to
		// normal back handling.
		if (df == null) {
			onBackPressed();
			return;
		}

		final DialogManager dm = new DialogManager(this);
		// Dialog type 1: the left button gives up the task on the server, the right one just
		// closes the dialog.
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

		// A running download selects the give-up dialog variant for an active download.
		if (df.getState() == DownloaderFile.ST_DOWNLOADING) {
			dm.typeGiveUpTask(true);
		} else {
			dm.typeGiveUpTask(false);
		}

		dm.showDialog();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first dismisses a visible viewAppInfo overlay and otherwise opens the give-up
		// dialog; either way the event is consumed.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (viewAppInfo != null && viewAppInfo.isVisible()) {
				viewAppInfo.setMiss();
				return true;
			}

			back();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public void newUrl(String url, String title) {
	}

	@Override
	public void OnResumeRefresh(boolean refreshFlag) {
	}

	// 是否设置打开按钮可用
	private void setOpenBtnIsEnable(boolean flag) {
		// Enabling sets a red background and a pulse from 1.0 to 1.1 scale about the centre: 1000
		// ms per pass, 500 repeats, reversing. Disabling only greys the background and leaves
		// clickability as it was, so a click still re-checks the state.
		if (flag) {
			openTv.setBackgroundResource(R.drawable.selector_shape_red);
			openTv.setClickable(true);
			// 动画
			ScaleAnimation sAnima = new ScaleAnimation(1, 1.1f, 1, 1.1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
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
	 * Example: 5242880 of 10485760 bytes gives "下载中 5.0MB/10.0MB". A fileSize of 0 or less gives
	 * only "下载中".
	 */
	public String getProStr(int downSize, int fileSize) {
		String proStr = "下载中";
		if (fileSize > 0) {
			proStr += " " + String.format("%.1f", downSize / (1024f * 1024f)) + "MB" + "/" + String.format("%.1f", fileSize / (1024f * 1024f)) + "MB";
		}
		return proStr;
	}

	/**
	 * 获取要赋值给ProgressBar的值，按千分比换算
	 */
	public int getProInt(int downSize, int fileSize) {
		// Example: 512 of 1024 bytes gives 0.5 × 1000 = 500.
		return (int) (downSize * 1.0 / fileSize * 1000);
	}

	private void isAutoDown() {
		// autoDown is reset before performClick, so state messages raised by that click cannot
		// trigger a second click.
		if (!TextUtils.isEmpty(autoDown) && autoDown.equals("1")) {
			autoDown = "0";// 只自动点击一次
			statusTv.performClick();
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		// 根据当前大小和总大小显示进度以及当前状态，并把状态写入tag供点击时使用
		switch (msg.what) {
		case DownloaderFile.MSG_DOWN:// 等待下载
			statusTv.setText("下载");
			statusTv.setTag(msg.what);
			setStatusBtnIsEnable(true);
			setOpenBtnIsEnable(false);
			isAutoDown();
			break;
		case DownloaderFile.MSG_PERCENT:// 下载中
			int pro = getProInt(msg.arg1, msg.arg2);
			// Text and bar are redrawn only when the per-mille value changes, which limits UI work
			// from frequent byte callbacks.
			if (progress != pro) {
				statusTv.setText(getProStr(msg.arg1, msg.arg2));
				progress = pro;
				downProBar.setProgress(pro);
			}
			statusTv.setTag(msg.what);
			break;
		case DownloaderFile.MSG_INSTALL:// 已经下载完成
			downProBar.setVisibility(View.INVISIBLE);
			statusTv.setText("安装");
			statusTv.setTag(msg.what);
			setStatusBtnIsEnable(true);
			setOpenBtnIsEnable(false);

			ApkDownloaderManager.getInstance().moveWaitPause(data.adId);
			break;
		case DownloaderFile.MSG_INSTALL_IM:// 正在安装
			downProBar.setVisibility(View.INVISIBLE);
			statusTv.setText("安装中");
			statusTv.setClickable(false);
			statusTv.setBackgroundResource(R.drawable.selector_shape_red);
			statusTv.setTag(3);
			setOpenBtnIsEnable(false);

			ApkDownloaderManager.getInstance().moveWaitPause(data.adId);
			break;
		case DownloaderFile.MSG_RUN:// 安装成功
			downProBar.setVisibility(View.INVISIBLE);
			statusTv.setText("已安装");
			setStatusBtnIsEnable(false);
			setOpenBtnIsEnable(true);

			ApkDownloaderManager.getInstance().moveWaitPause(data.adId);
			break;
		case DownloaderFile.MSG_PAUSE:// 文件不存在,可以重新下载
			statusTv.setText("下载");
			downProBar.setProgress(getProInt(msg.arg1, msg.arg2));
			statusTv.setTag(msg.what);
			setStatusBtnIsEnable(true);
			setOpenBtnIsEnable(false);
			try {
				// msg.obj is read as a boolean. True shows the download-error dialog and skips
				// auto-download. A null or non-Boolean obj throws, the catch swallows it, and the
				// state stays drawn without auto-download.
				boolean flag = (boolean) msg.obj;
				if (flag) {
					ZKUtils.showApkDownError(this);
					return false;
				} else {
					isAutoDown();
				}
			} catch (Exception e) {
			}
			break;
		case 10000:
			// Posted by the root worker thread in rootAction, with arg1 1 when root was obtained.
			getRoot(msg.arg1 == 1);
			break;

		case 10001:
			// Reruns the award check without creating a monitor task.
			dealTaskAward(false);
			break;
		}
		return false;
	}

	/** 检查手机权限 */
	private CheckThread checkThread;// 开启检查线程
	private String packageName;
	/**
	 * Package of the app launched by the open button; CheckThread publishes it as curTopPackage at
	 * step 0.
	 */
	private String topPackageName;
	/**
	 * True while homeKeyEventReceiver is registered; set by CheckThread and cleared by
	 * releaseCheck.
	 */
	private boolean hasRegister;

	public void checkTask() {
		// 大于等于5.0，使用检查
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
		// Returns to the idle step with this app as the top package; called by the Home-key
		// receiver.
		CacheData.ckeckStep = 2;
		CacheData.curTopPackage = packageName;
	}

	/**
	 * Polling state machine over CacheData.ckeckStep, one pass per second. At step 0 with Home
	 * checking on, it publishes the target package, marks the app as background and moves to 1;
	 * with Home checking off, it ends the loop. Step 1 waits until the app is in front and after2s
	 * holds, then goes to 2. Step 2 keeps curTopPackage at this app.
	 */
	class CheckThread extends Thread {
		private volatile boolean flag;

		@Override
		public void run() {
			super.run();
			// When isOldWay is true, Home checking stays off, so a later step 0 ends the thread
			// instead of tracking the launched app.
			if (isOldWay()) {
				CacheData.isHomeCheck = false;
			} else {
				CacheData.isHomeCheck = true;

				if (!hasRegister) {
					hasRegister = true;

					// Registered from the worker thread; onReceive still runs on the main thread
					// by default.
					registerReceiver(homeKeyEventReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
				}
			}

			while (flag) {
				if (CacheData.ckeckStep == 0) {// 马上要监听到topActivity
					if (CacheData.isHomeCheck) {
						CacheData.curTopPackage = topPackageName;
						CacheData.ckeckStep = 1;

						HongBoxApplication.getInstance().setBackground();
					} else {
						flag = false;
					}
				} else if (CacheData.ckeckStep == 1) {
					if (HongBoxApplication.getInstance().isFront() && HongBoxApplication.getInstance().after2s()) {
						CacheData.ckeckStep = 2;
						CacheData.curTopPackage = packageName;
					}
				} else {// CacheData.ckeckStep==2
					CacheData.curTopPackage = packageName;
				}

				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					// An interrupt from checkTask only cuts the sleep short; the loop ends through
					// the flag, which checkTask clears first.
					e.printStackTrace();
				}
			}
		}

		public void setFlag(boolean flag) {
			this.flag = flag;
		}
	}

	/** 能否读取到其他应用的进程，能则不需要监听Home键 */
	private boolean isOldWay() {
		// True if any listed process name lacks packageName. A null or empty list, or a list
		// holding only this app's processes, gives false, which selects Home-key checking.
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

	protected boolean isAppForeground() {
		boolean flag = false;
		ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);

		List<ActivityManager.RunningAppProcessInfo> taskList = am.getRunningAppProcesses();
		if (taskList != null && taskList.size() > 0) {
			for (ActivityManager.RunningAppProcessInfo app : taskList) {
				// 应用程序位于前台
				if (app.processName.equals(packageName) && app.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
					flag = true;
					break;
				}
			}
		}

		return flag;
	}

	private boolean isAppBackground() {
		boolean flag = false;
		ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);

		List<ActivityManager.RunningAppProcessInfo> taskList = am.getRunningAppProcesses();
		if (taskList != null && taskList.size() > 0) {
			for (ActivityManager.RunningAppProcessInfo app : taskList) {
				// 应用程序不在前台
				if (app.processName.equals(packageName) && app.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
					flag = true;
					break;
				}
			}
		}

		return flag;
	}

	// 监听home键
	private BroadcastReceiver homeKeyEventReceiver = new BroadcastReceiver() {
		private static final String SYSTEM_DIALOG_REASON_KEY = "reason";
		private static final String SYSTEM_DIALOG_REASON_RECENT_APPS = "recentapps";
		private static final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";
		private static final String SYSTEM_DIALOG_REASON_LOCK = "lock";
		private static final String SYSTEM_DIALOG_REASON_ASSIST = "assist";

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
				String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
				if (TextUtils.equals(reason, SYSTEM_DIALOG_REASON_HOME_KEY)) {// 短按Home键
					stopCheck();
				} else if (TextUtils.equals(reason, SYSTEM_DIALOG_REASON_RECENT_APPS)) {// 长按Home键或者activity切换键
					stopCheck();
				} else if (SYSTEM_DIALOG_REASON_LOCK.equals(reason)) {// 锁屏

				} else if (SYSTEM_DIALOG_REASON_ASSIST.equals(reason)) {
					stopCheck();
				}
			}
		}
	};

	/** 获取当前手机的root权限 */
	private void rootAction() {
		// The root attempt runs on a new thread, and its result comes back to handler as message
		// 10000.
		boolean isShowRootGet = ZKUtils.isShowRootGetView();
		LogUtil.e("tag", "isShowRootGet==" + isShowRootGet);
		if (!isShowRootGet) {// 不显示ROOT权限处理
			return;
		}

		final DialogManager dialog = new DialogManager(this);
		dialog.initDialog(1, new DialogInterface() {
			@Override
			public void clickLeftBtn() {
				dialog.cancelDialog();
			}

			@Override
			public void clickRightBtn() {
				new Thread() {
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

				dialog.cancelDialog();
			}

			@Override
			public void back() {
				dialog.cancelDialog();
			}
		});
		dialog.typeGetRoot();
		dialog.showDialog();
	}

	public void getRoot(boolean isRoot) {
		// Only success is stored as hasGetRoot; a failure leaves the preference unchanged.
		if (isRoot) {
			ZKPreferUtils.getInstance().setBoolByKey("hasGetRoot", true);
		}
	}

	@Override
	public void notifyMsg(int what, int arg1, int arg2, Object obj) {
		// Code 2 with arg1 1 reruns the award check; other codes are ignored.
		if (what == 2 && arg1 == 1) {
			dealTaskAward(false);
		}
	}
}
