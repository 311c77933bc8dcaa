/*
 * Hosts the app's four-tab bottom bar and drives startup from the welcome screen to a logged-in
 * home page. loadData waits one second on a timer thread, runs the emulator checks and posts
 * INITAPP to the handler. On the main thread, handleMessage either blocks emulators with a dialog
 * or logs in, passing the battery percent collected by mBatInfoReceiver. A successful login runs
 * init, which starts push, uploads the installed-app list, checks for updates, registers the
 * package receiver and starts the repeating alarm. It then consumes any stored push payload and
 * loads the home web view, and the welcome image is hidden after a computed delay. NotifyManager
 * messages later drive push binding, push restarts and forced re-login, all sharing the static
 * CacheData login state.
 */
package cn.jaltavia.android.mainapp.ui;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jaltavia.android.mainapp.R;
import cn.jaltavia.android.mainapp.apkdownloader.ApkDownloaderManager;
import cn.jaltavia.android.mainapp.base.HongBoxApplication;
import cn.jaltavia.android.mainapp.base.ZKBaseActivity;
import cn.jaltavia.android.mainapp.cache.CacheData;
import cn.jaltavia.android.mainapp.dotask.AlarmReceiver;
import cn.jaltavia.android.mainapp.dotask.AppInstallReceiver;
import cn.jaltavia.android.mainapp.dotask.AppMonitorDao;
import cn.jaltavia.android.mainapp.dotask.AppMonitorModel;
import cn.jaltavia.android.mainapp.dotask.MonitorAppMgr;
import cn.jaltavia.android.mainapp.model.tagPushData;
import cn.jaltavia.android.mainapp.utils.AppUpdateUtil;
import cn.jaltavia.android.mainapp.utils.IntentUtil;
import cn.jaltavia.android.mainapp.utils.JsonUtil;
import cn.jaltavia.android.mainapp.utils.LoginUtils;
import cn.jaltavia.android.mainapp.utils.SysCallUtils;
import cn.jaltavia.android.mainapp.utils.WelcomeUtil;
import cn.jaltavia.android.mainapp.utils.ZKPreferUtils;
import cn.jaltavia.android.mainapp.utils.ZKUtils;
import cn.jaltavia.android.mainapp.view.DialogInterface;
import cn.jaltavia.android.mainapp.view.DialogManager;

import com.baidu.android.pushservice.PushManager;
import com.baidu.android.pushservice.PushSettings;
import com.brasarel.imageloader.ImageManager;
import com.brasarel.imageloader.ImageOptions;
import com.brasarel.net.HttpRequest;
import com.brasarel.net.ReqErrorCode;
import com.brasarel.net.ReqService;
import com.brasarel.notify.NotifyListener;
import com.brasarel.notify.NotifyManager;
import com.brasarel.utils.BaseUtils;
import com.brasarel.utils.LogUtil;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own Handler.Callback so INITAPP messages land in handleMessage, and as a
 * NotifyListener so init can register it for notifyMsg.
 */
public class MainActivityNew extends ZKBaseActivity implements Handler.Callback,
		NotifyListener {
	/**
	 * Message code posted by the loadData timer and handled only in handleMessage.
	 */
	public static final int INITAPP = 1;
	private static final String Tag = "MainActivityNew";
	/**
	 * Built with this activity as callback, so sent messages reach handleMessage; also used to
	 * post every delayed startup task.
	 */
	private Handler handler;
	/**
	 * Registered in init, replaced on each login and unregistered in exit; null means nothing is
	 * registered.
	 */
	private AppInstallReceiver packageReceiver;
	private LoginUtils lu;
	public IWXAPI api;
	private ImageView welcomeBg;
	/**
	 * Set true by judgeEmulator or the battery receiver and never reset here; handleMessage reads
	 * it to choose between the emulator dialog and login.
	 */
	private boolean isEmulator;
	private RelativeLayout toastRL;
	/**
	 * Stays -1 until the first battery broadcast arrives, and is handed to LoginUtils.login as is.
	 */
	private int percent = -1;
	FragmentManager fManager;
	private RelativeLayout tabbar_main, tabbar_shoutu, tabbar_money,
			tabbar_personal;// 底部四个按钮的布局
	private TextView tabbarMoneyText, tabbarMainText, tabbarShouTuText,
			tabbarPersonalText;// 底部四个按钮的文字
	private ImageView tabbarMainImage, tabbarShouTuImage, tabbarMoneyImage,
			tabbarPersonalImage;// 底部四个按钮的图标
	private MainFragment mainFragment;
	private ShouTuFragment shouTuFragment;
	private MoneyFragment moneyFragment;
	private PersonalFragment personalFragment;

	/**
	 * Maps each tab layout id to the index switchContent expects: home 0, apprentice 1, balance 2,
	 * personal 3.
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tabbar_main:// 点击主页
				switchContent(0);
				break;
			case R.id.tabbar_shoutu:// 点击收徒
				switchContent(1);
				break;
			case R.id.tabbar_money:// 点击余额
				switchContent(2);
				break;
			case R.id.tabbar_personal:// 点击我的
				switchContent(3);
				break;
			}
		}
	};

	/**
	 * 跳转界面
	 * 
	 * @param item
	 */
	public void switchContent(int item) {
		// Hides every existing fragment first, then restyles the four tabs and either adds the
		// chosen fragment on first use or shows the existing one. Any other index hides everything
		// and shows nothing.
		FragmentTransaction transaction = fManager.beginTransaction();
		hideFragments(transaction);
		Resources resource = getBaseContext().getResources();
		ColorStateList bottomcolorselect = resource
				.getColorStateList(R.color.title_bg);
		ColorStateList bottomcolor = resource.getColorStateList(R.color.gray2);
		switch (item) {
		case 0:
			tabbarMainText.setTextColor(bottomcolorselect);
			tabbarShouTuText.setTextColor(bottomcolor);
			tabbarMoneyText.setTextColor(bottomcolor);
			tabbarPersonalText.setTextColor(bottomcolor);
			tabbarMainImage.setSelected(true);
			tabbarShouTuImage.setSelected(false);
			tabbarMoneyImage.setSelected(false);
			tabbarPersonalImage.setSelected(false);
			if (mainFragment == null) {
				mainFragment = new MainFragment();
				transaction.add(R.id.tabcontent, mainFragment);
			} else {
				transaction.show(mainFragment);
			}
			break;
		case 1:
			tabbarMainText.setTextColor(bottomcolor);
			tabbarShouTuText.setTextColor(bottomcolorselect);
			tabbarMoneyText.setTextColor(bottomcolor);
			tabbarPersonalText.setTextColor(bottomcolor);
			tabbarMainImage.setSelected(false);
			tabbarShouTuImage.setSelected(true);
			tabbarMoneyImage.setSelected(false);
			tabbarPersonalImage.setSelected(false);
			if (shouTuFragment == null) {
				shouTuFragment = new ShouTuFragment();
				transaction.add(R.id.tabcontent, shouTuFragment);
			} else {
				transaction.show(shouTuFragment);
			}
			break;
		case 2:
			tabbarMainText.setTextColor(bottomcolor);
			tabbarShouTuText.setTextColor(bottomcolor);
			tabbarMoneyText.setTextColor(bottomcolorselect);
			tabbarPersonalText.setTextColor(bottomcolor);
			tabbarMainImage.setSelected(false);
			tabbarShouTuImage.setSelected(false);
			tabbarMoneyImage.setSelected(true);
			tabbarPersonalImage.setSelected(false);
			if (moneyFragment == null) {
				moneyFragment = new MoneyFragment();
				transaction.add(R.id.tabcontent, moneyFragment);
			} else {
				transaction.show(moneyFragment);
			}
			break;
		case 3:
			tabbarMainText.setTextColor(bottomcolor);
			tabbarShouTuText.setTextColor(bottomcolor);
			tabbarMoneyText.setTextColor(bottomcolor);
			tabbarPersonalText.setTextColor(bottomcolorselect);
			tabbarMainImage.setSelected(false);
			tabbarShouTuImage.setSelected(false);
			tabbarMoneyImage.setSelected(false);
			tabbarPersonalImage.setSelected(true);
			if (personalFragment == null) {
				personalFragment = new PersonalFragment();
				transaction.add(R.id.tabcontent, personalFragment);
			} else {
				transaction.show(personalFragment);
			}
			break;
		default:
			break;
		}
		// commitAllowingStateLoss avoids the IllegalStateException that commit throws when a tab
		// is switched after onSaveInstanceState.
		transaction.commitAllowingStateLoss();
	}

	/**
	 * 隐藏所有的fragment，只显示当前的fragment
	 * 
	 * @param transaction
	 */
	private void hideFragments(FragmentTransaction transaction) {
		// Each check is needed because fragments are created lazily, so a tab never opened still
		// has a null field.
		if (mainFragment != null) {
			transaction.hide(mainFragment);
		}
		if (moneyFragment != null) {
			transaction.hide(moneyFragment);
		}
		if (personalFragment != null) {
			transaction.hide(personalFragment);
		}
		if (shouTuFragment != null) {
			transaction.hide(shouTuFragment);
		}
	}

	@Override
	protected void initVariables() {
		ZKUtils.initAppFile();
		// Creates and registers the WeChat API object before any view exists, so it is ready when
		// later code uses the public api field.
		api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", true);
		api.registerApp("YOUR_WX_APP_ID");
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
		setContentView(R.layout.activity_main);
		initComponent();
		// The handler must exist before loadData's timer posts INITAPP to it.
		handler = new Handler(this);
	}

	@Override
	public void onAttachFragment(Fragment fragment) {
		super.onAttachFragment(fragment);
		// After the activity is recreated, the fragment manager reattaches saved fragments;
		// capturing them here lets switchContent show them instead of adding duplicates. Only
		// empty slots are filled, so existing references win.
		if (this.mainFragment == null && fragment instanceof MainFragment) {
			this.mainFragment = (MainFragment) fragment;
		} else if (this.shouTuFragment == null
				&& fragment instanceof ShouTuFragment) {
			this.shouTuFragment = (ShouTuFragment) fragment;
		} else if (this.moneyFragment == null
				&& fragment instanceof MoneyFragment) {
			this.moneyFragment = (MoneyFragment) fragment;
		} else if (this.personalFragment == null
				&& fragment instanceof PersonalFragment) {
			this.personalFragment = (PersonalFragment) fragment;
		}
	}

	private void initComponent() {
		welcomeBg = (ImageView) findViewById(R.id.welcomeBg);
		// The welcome image covers the content until homeWebloadFinish or the app-list upload
		// hides it.
		WelcomeUtil.setWelcomePic(welcomeBg);
		fManager = getSupportFragmentManager();
		tabbar_main = (RelativeLayout) findViewById(R.id.tabbar_main);
		tabbar_main.setOnClickListener(onClickListener);
		tabbar_shoutu = (RelativeLayout) findViewById(R.id.tabbar_shoutu);
		tabbar_shoutu.setOnClickListener(onClickListener);
		tabbar_money = (RelativeLayout) findViewById(R.id.tabbar_money);
		tabbar_money.setOnClickListener(onClickListener);
		tabbar_personal = (RelativeLayout) findViewById(R.id.tabbar_personal);
		tabbar_personal.setOnClickListener(onClickListener);
		tabbarMoneyText = (TextView) findViewById(R.id.tabbarMoneyText);
		tabbarMainText = (TextView) findViewById(R.id.tabbarMainText);
		tabbarShouTuText = (TextView) findViewById(R.id.tabbarShoutuText);
		tabbarPersonalText = (TextView) findViewById(R.id.tabbarPersonalText);
		tabbarMainImage = (ImageView) findViewById(R.id.tabbarMainImage);
		tabbarShouTuImage = (ImageView) findViewById(R.id.tabbarShoutuImage);
		tabbarMoneyImage = (ImageView) findViewById(R.id.tabbarMoneyImage);
		tabbarPersonalImage = (ImageView) findViewById(R.id.tabbarPersonalImage);
		toastRL = (RelativeLayout) findViewById(R.id.toastRL);
		// Kept hidden until showGrabTip is called.
		toastRL.setVisibility(View.GONE);
		//默认选择首页
		switchContent(0);
	}

	@Override
	protected void loadData() {
		// The Timer runs on a background thread, so judgeEmulator runs off the UI thread and the
		// message hands control back to the main thread after 1000 ms.
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			public void run() {
				judgeEmulator();
				handler.sendEmptyMessage(INITAPP);
			}
		}, 1000);
		// Called again from refreshToken and reqToken, so the handler is rebuilt each time startup
		// is rerun.
		handler = new Handler(this);
		// Battery broadcasts are sticky, so registering delivers the current state at once and
		// percent and isEmulator can be set before the timer fires.
		registerReceiver(mBatInfoReceiver, new IntentFilter(
				Intent.ACTION_BATTERY_CHANGED));
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		tagPushData pushData = dealPushData();
		if (pushData != null) {
			pushJump(pushData.type, pushData.data);
		}
	}

	/**
	 * 判断当前设备是否为模拟器
	 */
	public void judgeEmulator() {
		// Either check alone marks an emulator: a model name of sdk or google_sdk, or no
		// com.android.phone package installed.
		if (Build.MODEL.equals("sdk") || Build.MODEL.equals("google_sdk")) {
			isEmulator = true;
		}
		if (!SysCallUtils.checkAppHasInstalled(getApplicationContext(),
				"com.android.phone")) {
			isEmulator = true;
		}

	}

	@Override
	public void back() {
		// Routes both the back key and base-class back handling to the confirmation dialog.
		exitDialog();
	}

	/**
	 * 退出应用
	 */
	public void exit() {
		// Tears down in order: static handler and login data, observer, running download, package
		// receiver, alarm and monitor, then flushes analytics before killing the process.
		HongBoxApplication.handler = null;
		CacheData.loginData = null;
		NotifyManager.getInstance().unRegisterObserver(this);
		if (ApkDownloaderManager.getInstance().hasDownTaskRun()) {
			ApkDownloaderManager.getInstance().stopDownloadFile();
		}
		if (packageReceiver != null) {
			unregisterReceiver(packageReceiver);
			packageReceiver = null;
		}
		stopAlarm(getApplicationContext());
		MonitorAppMgr.getInstance().stopMonitor();
		MobclickAgent.onKillProcess(getApplicationContext());
		android.os.Process.killProcess(android.os.Process.myPid());
		IntentUtil.finishActivity(MainActivityNew.this);
	}

	/**
	 * 退出dialog
	 */
	private void exitDialog() {
		// The right button fully exits only when logged in; otherwise it just finishes this
		// activity. The left button and back only dismiss the dialog.
		final DialogManager d = new DialogManager(this);
		d.initDialog(1, new DialogInterface() {
			public void clickLeftBtn() {
				d.cancelDialog();
			};

			public void clickRightBtn() {
				d.cancelDialog();
				if (CacheData.hasLogin) {
					exit();
				} else {
					IntentUtil.finishActivity(MainActivityNew.this);// 未登录情况下退出程序
				}
			}

			public void back() {
				d.cancelDialog();
			}
		});
		d.typeExit(ZKUtils.getOutMsgTip());
		d.showDialog();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consuming the back key keeps the system from finishing the activity without the dialog.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			back();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void OnResumeRefresh(boolean flag) {

	}

	@Override
	public void reLogin() {
		// Shows the welcome image again so it covers the UI while the new login with request code
		// 101 runs.
		super.reLogin();
		welcomeBg.setVisibility(View.VISIBLE);
		WelcomeUtil.setWelcomePic(welcomeBg);
		new LoginUtils(this, 1).login(101);
	}

	@Override
	public void loginSuccess() {
		super.loginSuccess();
		// If the user left during login, init is skipped so no receivers, alarms or timers start
		// for a finishing activity.
		if (isFinishing()) {// 登录前已退出，不再启动
			return;
		}
		// init runs before the push jump so the monitor, downloader and observer are ready for
		// whatever screen the push opens.
		init();
		tagPushData pushData = dealPushData();
		if (pushData != null) {
			pushJump(pushData.type, pushData.data);
		}
		mainFragment.loadWebView(null);
		// Passing true starts the welcome-image countdown right after the home page starts
		// loading.
		homeWebloadFinish(true);
	}

	@Override
	public void homeWebloadFinish(boolean flag) {
		super.homeWebloadFinish(flag);
		// Only acts while the welcome image is visible; the delay comes from WelcomeUtil, and
		// award dialogs are shown only after the image is gone.
		if (welcomeBg.getVisibility() == View.VISIBLE) {
			long time = WelcomeUtil.judgeStayTime();
			LogUtil.e("tag", "welcome delay time=="
					+ time);
			handler.postDelayed(new Runnable() {
				public void run() {
					welcomeBg.setVisibility(View.GONE);
					checkAwardRecord();
				}
			}, time);
		}
	}

	/**
	 * 检查试玩是否有奖励
	 */
	private void checkAwardRecord() {
		// Each finished trial task is removed from monitoring before its dialog is shown, so it is
		// reported once; several finished tasks open several dialogs.
		AppMonitorDao dao = new AppMonitorDao(getApplicationContext());
		ArrayList<AppMonitorModel> list = dao.getFinishTask();
		if (list != null && list.size() > 0) {
			for (AppMonitorModel model : list) {
				MonitorAppMgr.getInstance().deleteTask(model.adAppId,
						model.packageName);
				showAwardDialog(model);
			}
		}
	}

	private void showAwardDialog(final AppMonitorModel item) {
		final DialogManager dm = new DialogManager(this);
		dm.initDialog(10, new DialogInterface() {
			public void clickBtn() {
				dm.cancelDialog();
			};
		});
		// awardType 1 labels a trial reward, 2 a sign-in reward, and any other value leaves the
		// label empty.
		String type = "";
		if (item.awardType == 1) {
			type = "试玩";
		} else if (item.awardType == 2) {
			type = "签到";
		}
		dm.typeTaskAward(type, item.appName, item.award);
		dm.showDialog();
	}

	/**
	 * 初始化执行逻辑
	 */
	private void init() {
		// The monitor and downloader are initialised before observer registration, so
		// notifications never reach an uninitialised manager.
		MonitorAppMgr.getInstance().init(getApplicationContext());
		ApkDownloaderManager.getInstance().init(this);
		NotifyManager.getInstance().registerObserver(this);
		startPush();
		// After one second the installed-app map is built, and it is sent only when non-empty;
		// success hides the welcome image and refreshes the home UI with the cached login data.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				//分析用户应用列表
				Map<String, String> map = SysCallUtils
						.analyzeApp(getApplicationContext());
				if (map != null && map.size() > 0) {

					ReqService.getInstance().req(MainActivityNew.this,
							"http://api.server.example/api/android/v1/user/apps",
							HttpRequest.getSendData(map, "YOUR_SIGN_KEY"),
							new AbstractRequestCallBack() {
								@Override
								public void onFail(int errorCode,
										String errorMessage, HttpRequest req) {
									super.onFail(errorCode, errorMessage, req);
								}

								@Override
								public void onSuccess(Object data) {
									welcomeBg.setVisibility(View.GONE);
									mainFragment.onLoginChangeUI(CacheData.loginData);
								}
							});
				}
			}
		}, 1000);
		if(CacheData.loginData!=null&&CacheData.loginData.appVerInfo!=null){
			// updateType 1 defers the check by noticeTime seconds in mode 2 (for example, 30
			// becomes 30000 ms); any other type checks at once in mode 1.
			if(CacheData.loginData.appVerInfo.updateType==1){
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						AppUpdateUtil auu = new AppUpdateUtil(MainActivityNew.this);
						auu.checkUpdate(CacheData.loginData.appVerInfo, 2);
					}
				}, CacheData.loginData.appVerInfo.noticeTime * 1000L);
			} else {
				new AppUpdateUtil(this).checkUpdate(CacheData.loginData.appVerInfo, 1);
			}
		}

		// Unregistering the previous receiver keeps a second login from leaving two receivers
		// registered.
		if (packageReceiver != null) {// 再次登录时换掉上次注册的
			unregisterReceiver(packageReceiver);
		}
		packageReceiver = new AppInstallReceiver();
		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction("android.intent.action.PACKAGE_ADDED");
		mFilter.addAction("android.intent.action.PACKAGE_REMOVED");
		mFilter.addAction("android.intent.action.PACKAGE_REPLACED");
		// Package broadcasts carry a package: URI, so without this scheme the filter would match
		// none of them.
		mFilter.addDataScheme("package");
		registerReceiver(packageReceiver, mFilter);
		startAlarm(getApplicationContext());
		// The welcome-picture config is refreshed after five seconds, affecting only later
		// launches since the current image was already set.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (CacheData.loginData != null) {
					WelcomeUtil
							.updateWelcomeConfig(CacheData.loginData.welcomePicConfig);
				}
			}
		}, 5000);
		// After four seconds the share icon and picture are preloaded into the image cache, each
		// only when its URL is non-empty.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// 分享图片与icon预加载
				if (CacheData.loginData.shareConfig != null) {
					if (!TextUtils
							.isEmpty(CacheData.loginData.shareConfig.Icon)) {
						ImageManager
								.getInstance()
								.loadImage(
										new ImageOptions(
												CacheData.loginData.shareConfig.Icon,
												0, 0, 0, 1),
										null);
					}
					if (!TextUtils
							.isEmpty(CacheData.loginData.shareConfig.Pic)) {
						ImageManager
								.getInstance()
								.loadImage(
										new ImageOptions(
												CacheData.loginData.shareConfig.Pic,
												0, 0, 0, 1),
										null);
					}
				}
			}
		}, 4000);
	}

	/**
	 * 开启百度推送
	 */
	public void startPush() {
		// Push is on unless the baiduPush preference was saved as false.
		boolean isNotify = ZKPreferUtils.getInstance().getBoolByKey(
				"baiduPush", true);
		if (isNotify) {// 开启百度推送
			PushSettings.enableDebugMode(this, false);
			// If push was stopped earlier, resumeWork restarts it; otherwise startWork binds with
			// the api_key meta-data value.
			if (!PushManager.isPushEnabled(this)) {
				// 如果调用过stopWork，那么需要首先调用resumeWork
				PushManager.resumeWork(this);
			} else {
				LogUtil.e(Tag,"PushManager.startWork()");
				PushManager.startWork(getApplicationContext(),
						0, BaseUtils.getMetaValue(this,
								"api_key"));
			}
			List<String> tags = new ArrayList<String>();
			tags.add(SysCallUtils.getAppVersionName(getApplicationContext()));
			// Tagging with the version name lets pushes target app versions; tags are set on both
			// branches.
			PushManager.setTags(this, tags);
		} else {
			PushManager.stopWork(this.getApplicationContext());
		}
	}

	/**
	 * 开启定时器，监测安装情况
	 * 
	 * @param context
	 */
	public void startAlarm(Context context) {
		// Fires AlarmReceiver every 10 seconds from 10 seconds after now, using RTC, which does
		// not wake the device.
		AlarmManager alarmMgr = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		Intent alarmIntent = new Intent(context.getApplicationContext(),
				AlarmReceiver.class);
		// Request code 0 and the same explicit intent match the PendingIntent in stopAlarm, so
		// cancel finds it; FLAG_UPDATE_CURRENT reuses one alarm across logins.
		PendingIntent pendIntent = PendingIntent.getBroadcast(
				context.getApplicationContext(), 0, alarmIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		int interval = 10 * 1000;
		alarmMgr.setRepeating(AlarmManager.RTC, System.currentTimeMillis()
				+ interval, interval, pendIntent);
	}

	private void stopAlarm(Context context) {
		AlarmManager alarmMgr = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(context.getApplicationContext(),
				AlarmReceiver.class);
		PendingIntent pendIntent = PendingIntent.getBroadcast(
				context.getApplicationContext(), 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		// Cancelling works because PendingIntent equality ignores extras and compares component
		// and request code, which both methods share.
		alarmMgr.cancel(pendIntent);
	}

	/**
	 * Sends the push ids under the keys userId and chanelId as spelled; only success sets
	 * push_bind, so a failed bind is retried on the next uid notification.
	 */
	private void sendPushBind(String userid, String channelId) {
		Map<String, String> postData = new HashMap<String, String>();
		postData.put("userId", userid);
		postData.put("chanelId", channelId);
		ReqService.getInstance().req(this,
				"http://api.server.example/api/android/v1/user/updateClientPush",
				HttpRequest.getSendData(postData, "YOUR_SIGN_KEY"),
				new AbstractRequestCallBack() {
					@Override
					public void onFail(int errorCode, String errorMessage,
							HttpRequest req) {
						super.onFail(errorCode, errorMessage, req);
					}

					@Override
					public void onSuccess(Object data) {
						ZKPreferUtils.getInstance().setBoolByKey("push_bind",
								true);
					}
				});
	}

	@Override
	public boolean handleMessage(Message msg) {
		// Returning false also lets the Handler's own handleMessage run, which has no effect on a
		// plain Handler.
		switch (msg.what) {
		case INITAPP:
			ZKUtils.initApp(this);
			if (isEmulator) { // 模拟器检测
				showEmulatorDialog();
			} else {
				// The battery receiver is no longer needed once percent is handed to login, so it
				// is unregistered before logging in.
				unregisterReceiver(mBatInfoReceiver);
				lu = new LoginUtils(this, 1);
				lu.login(percent);
			}
			break;
		}

		return false;
	}

	/**
	 * Both the button and back unregister the battery receiver and kill the process, so an
	 * emulator cannot continue.
	 */
	private void showEmulatorDialog() {
		final DialogManager d = new DialogManager(this);
		d.initDialog(2, new DialogInterface() {
			@Override
			public void clickBtn() {
				super.clickBtn();
				unregisterReceiver(mBatInfoReceiver);
				android.os.Process.killProcess(android.os.Process.myPid());
			}

			@Override
			public void back() {
				unregisterReceiver(mBatInfoReceiver);
				android.os.Process.killProcess(android.os.Process.myPid());
			}
		});
		d.typeEmulator();
		d.showDialog();
	}

	private BroadcastReceiver mBatInfoReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
				// The voltage and temperature extras default to 0 when absent.
				int BatteryV = intent.getIntExtra("voltage", 0); // 电池电压
				int BatteryT = intent.getIntExtra("temperature", 0); // 电池温度
				int level = intent.getIntExtra("level", 0);
				int scale = intent.getIntExtra("scale", 100);
				// Example: level 45 on scale 50 gives (45*100)/50 = 90 percent; integer division
				// drops fractions.
				percent = (level * 100) / scale;
				LogUtil.e("tag", "BatteryV===" + BatteryV + ",BatteryT=="
						+ BatteryT);
				// Temperature is reported in tenths of a degree, so zero voltage with under 0.5 °C
				// is treated as an emulator.
				if (BatteryV == 0 && BatteryT < 5) {
					isEmulator = true;
				}
			}
		}
	};

	@Override
	public void notifyMsg(int what, int arg1, int arg2, Object obj) {
		switch (what) {
		case 1:
			LogUtil.e("main","recv baidu uid");
			if (!ZKPreferUtils.getInstance().getBoolByKey("push_bind", false)) {
				String[] data = (String[]) obj;
				sendPushBind(data[0], data[1]);
			}
			break;
		case 3:
			startPush();
			break;
		case 10:
			relogin();
			break;
		}
	}

	@SuppressLint("NewApi")
	private void relogin() {// 清除登录状态后重新登录
		CacheData.hasLogin = false;
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.removeAllCookie();
		ZKUtils.deleteUid();
		popAllActivity();
		reLogin();
	}

	/**
	 * Reads the stored push JSON and clears it before parsing, so a payload is consumed once even
	 * when parsing fails; a parsed payload is reported as received. Returns null when nothing is
	 * stored or parsing fails.
	 */
	public tagPushData dealPushData() {
		tagPushData pushData = null;
		String push = ZKPreferUtils.getInstance().getStrByKey("push_data", "");
		if (!TextUtils.isEmpty(push)) {
			LogUtil.e("tag", "getPushMsg==" + push);
			ZKPreferUtils.getInstance().setStrByKey("push_data", "");
			JSONObject obj;
			try {
				obj = new JSONObject(push);
				pushData = JsonUtil.getObjFromeJSONObject(obj,
						tagPushData.class);
				if (pushData != null) {
					Map<String, String> postData = new HashMap<String, String>();
					postData.put("id", pushData.pushId + "");
					postData.put("type", pushData.type);
					ReqService.getInstance().req(
							this,
							"http://api.server.example/api/android/v1/count/pushOk",
							HttpRequest.getSendData(postData, "YOUR_SIGN_KEY"),
							new AbstractRequestCallBack() {

								@Override
								public void onFail(int errorCode,
										String errorMessage, HttpRequest req) {
									super.onFail(errorCode, errorMessage, req);
								}

								@Override
								public void onSuccess(Object data) {
								}
							});
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return pushData;
	}

	@Override
	public void refreshToken() {
		super.refreshToken();
		welcomeBg.setVisibility(View.VISIBLE);
		loadData();
	}

	/**
	 * The loading animation is stopped on both outcomes; a timeout offers a retry dialog, and a
	 * non-empty token is stored before loadData reruns startup.
	 */
	private void reqToken() {
		startNetLoading("user/refreshToken", 1);
		ReqService.getInstance().req(this,
				"http://api.server.example/api/android/v1/user/refreshToken",
				HttpRequest.getSendData(null, "YOUR_SIGN_KEY"),
				new AbstractRequestCallBack() {
					@Override
					public void onFail(int errorCode, String errorMessage,
							HttpRequest req) {
						stopLoadingAnim();
						super.onFail(errorCode, errorMessage, req);
						if (errorCode == ReqErrorCode.CODE_NETWORK_TIMEOUT) {
							ZKUtils.showTimeoutDialog("user/refreshToken", 0,
									MainActivityNew.this, req);
						}
					}

					@Override
					public void onSuccess(Object data) {
						stopLoadingAnim();
						JSONObject obj = (JSONObject) data;
						String token = obj.optString("accessToken");
						if (!TextUtils.isEmpty(token)) {
							CacheData.loginData.accessToken = token;
							loadData();
						}
					}
				});
	}
	
	/**
	 * Shows the toast layout hidden in initComponent; missGrabTip hides it again.
	 */
	public void showGrabTip() {
		toastRL.setVisibility(View.VISIBLE);
	}

	public void missGrabTip() {
		toastRL.setVisibility(View.GONE);
	}

}
