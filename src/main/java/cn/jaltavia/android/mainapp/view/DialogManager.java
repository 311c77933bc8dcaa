/*
 * Builds and drives one custom dialog for each initDialog call. A type code picks the layout, and
 * setData attaches a shared click listener that routes events to the DialogInterface callback;
 * type 8 also gets its own check toggle, and type 7 starts a repeating progress timer. The typeXxx
 * presets then fill in the title, content, button text, colours and cancel behaviour through the
 * view setters. Each setter finds a view by id in the current dialog and does nothing while no
 * dialog exists. initDialog must run before any preset and before showDialog, and each call
 * replaces the dialog, listener and callback fields.
 */
package cn.jaltavia.android.mainapp.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.jaltavia.android.mainapp.R;
import cn.jaltavia.android.mainapp.base.ZKBaseActivity;
import cn.jaltavia.android.mainapp.cache.CacheData;

import com.brasarel.utils.BaseUtils;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 
 * @title：管理dialog的类
 */
public class DialogManager {
	/**
	 * Type codes for initDialog. setData wires two buttons for types 1, 4 and 11, one button for
	 * 2, 5, 8, 9 and 10, and the list for 6. It attaches no listener for types 3 and 7.
	 */
	public static final int DIALOG_TYPE_1 = 1;//提示信息+两个按钮
	public static final int DIALOG_TYPE_2 = 2;//提示信息+确定按钮
	public static final int DIALOG_TYPE_3 = 3;//无按钮
	public static final int DIALOG_TYPE_4 = 4;//带图片的两个按钮
	public static final int DIALOG_TYPE_5 = 5;//带图片的一个按钮
	public static final int DIALOG_TYPE_6 = 6;//listView只有标题和列表
	public static final int DIALOG_TYPE_7 = 7;//更新带图片和进度条
	public static final int DIALOG_TYPE_8 = 8;//更新带复选
	public static final int DIALOG_TYPE_9 = 9;//提示信息+一个按钮无标题
	public static final int DIALOG_TYPE_10 = 10;//任务完成
	public static final int DIALOG_TYPE_11 = 11;//没有标题,只有取消和提交按钮
	
	/**
	 * Null until the first initDialog call, then replaced on every later call; the presets and
	 * setters always act on the latest one.
	 */
	private MyDialog dialog;
	
	/**
	 * Built from the callback in initDialog and attached to the button or list views by
	 * setListener.
	 */
	private MyListener listener;
	//复选框是否选中
	private boolean checkFlag;
	
	/**
	 * Timer tick counter for type-7 dialogs, reset to 0 by getLayout; startProgress compares it
	 * against 100 to decide when to check for a stalled update.
	 */
	private int updateCountTimes;
	/**
	 * Kept so that showDialog can hand the same callback to the dialog that the listener already
	 * uses.
	 */
	private DialogInterface callback;
	private ZKBaseActivity activity;
	/**
	 * Increments in step with updateCountTimes and is sent as the message code to handler on every
	 * tick.
	 */
	private int prigressIndex;
	/**
	 * The activity is the context for every MyDialog and the source of colours and strings; it is
	 * also checked for isFinishing before showing.
	 */
	public DialogManager(ZKBaseActivity activity){
		this.activity = activity;
	}
	/**
	 * Order matters: getLayout also resets the type-7 and type-8 state, the listener must exist
	 * before setData attaches it, and setData needs the new dialog's views.
	 */
	public void initDialog(int dialogType,DialogInterface callback){
		this.callback = callback;
		int layout = getLayout(dialogType);
		listener = new MyListener(callback);
		dialog = new MyDialog(activity, R.style.dialogStyle, layout);
		// This is only the default; presets such as typeOnlineFail change it afterwards through
		// setCanceledOnTouchOutside.
		dialog.setCanceledOnTouchOutside(false);//默认点击外面不可关闭
		setData(dialogType);
	}
	
	/**
	 * Created with the no-argument Handler constructor, so it posts to the looper of the thread
	 * that constructs this DialogManager; it receives the tick numbers sent by startProgress.
	 */
	private Handler handler = new Handler(){
		
		// Only defers to the base class, so the tick messages change nothing on screen.
		public void handleMessage(Message msg) {
			
			super.handleMessage(msg);
		};
	};
	
	
	
	/**
	 * 
	 * 对不同对话框设置不同的按钮事件监听器
	 * @param type 监听器类型：1为单个按钮，2为左右两个按钮，3为列表
	 */
	private  void setListener(int type){
		// Each case looks the view up in the current layout, so the layout for the chosen type
		// must contain that id. Any other type value attaches nothing.
		switch (type) {
		case 1://单个按钮
			TextView unique=(TextView) dialog.findViewById(R.id.dialog_btn);
			unique.setOnClickListener(listener);
			break;
		case 2://左右两个按钮
			TextView left = (TextView) dialog.findViewById(R.id.dialog_btn_left);
			TextView right = (TextView) dialog.findViewById(R.id.dialog_btn_right);
			left.setOnClickListener(listener);
			right.setOnClickListener(listener);
			break;
		case 3://列表
			ListView listview = (ListView) dialog.findViewById(R.id.dialog_listView);
			listview.setOnItemClickListener(listener);
			break;
		}
	}
	/**
	 * 
	 * 获取不同类型布局文件的id
	 * @param dialogType  是不同类型的弹框的标识
	 * @return  不同类型弹框的布局文件
	 */
	private int getLayout(int dialogType) {
		// An unlisted type code falls back to the two-button layout, but setData has no case for
		// it, so its buttons get no listener.
		int dialogLayout = R.layout.dialog_normal_lay;
		switch (dialogType) {
			case DIALOG_TYPE_1:
				dialogLayout = R.layout.dialog_normal_lay;
				break;
			case DIALOG_TYPE_2:
				dialogLayout = R.layout.dialog_onebtnlay;
				break;
			case DIALOG_TYPE_3:
				dialogLayout = R.layout.dialog_no_bttonn;
				break;
			case DIALOG_TYPE_4:
				dialogLayout = R.layout.dialog_pic_normal_lay;
				break;
			case DIALOG_TYPE_5:
				dialogLayout = R.layout.dialog_pic_onebtn;
				break;
			case DIALOG_TYPE_6:
				dialogLayout = R.layout.dialog_list;
				break;
			case DIALOG_TYPE_7:
				dialogLayout = R.layout.dialog_pic_nobtn_lay;
				// Both counters restart at zero so that the new dialog's timer gets its full 100
				// ticks before the stall check.
				prigressIndex = 0;
				updateCountTimes = 0;
				break;
			case DIALOG_TYPE_8:
				dialogLayout = R.layout.dialog_checkbox_onebtn;
				checkFlag = false; // 新的复选框从未选中开始
				break;
			case DIALOG_TYPE_9:
				dialogLayout = R.layout.dialog_notitle_onebtn_lay;
				break;	
			case DIALOG_TYPE_10:
				dialogLayout = R.layout.dialog_onebtn_finishtask;
				break;
			case DIALOG_TYPE_11:
				dialogLayout = R.layout.dialog_normal_notitle_lay;
				break;	
		}
		return dialogLayout;
	}
	
	/**
	 * 设置不同类型的弹框的事件监听
	 * @param dialogType 在不同数字情况下不同的弹框类型按照内部的静态常量名指定
	 * ,即DIALOG——TYPE_1,DIALOG--TYPE_2....
	 */
	private void setData(int dialogType) {

		// Type 3 has no case here, so a dialog with no buttons has no listeners at all.
		switch (dialogType) {
		case DIALOG_TYPE_1://提示信息+两个按钮
			setListener(2);
			break;
		case DIALOG_TYPE_2://提示信息+确定按钮
			setListener(1);
			break;
		
		case DIALOG_TYPE_4://带图片的两个按钮
			setListener(2);
			break;
		case DIALOG_TYPE_5://带图片的一个按钮
			setListener(1);
			break;
		case DIALOG_TYPE_6://listView只有标题和列表
			setListener(3);
			break;
		case DIALOG_TYPE_7://更新带进度
			startProgress();
			break;
		case DIALOG_TYPE_8://更新带复选
			// cb is captured by the anonymous listener below, so it must not be reassigned.
			TextView cb = (TextView) dialog.findViewById(R.id.checkbox);
			// checkFlag starts false for each type-8 dialog. dialog_c_two is drawn while the flag
			// is true.
			cb.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The drawable swap keeps the left icon in step with checkFlag, which
					// getCheckBoxIsChecked reports to the caller.
					if(checkFlag){
						checkFlag=false;
						cb.setCompoundDrawablesWithIntrinsicBounds(R.drawable.dialog_c_one, 0, 0, 0);
					}else{
						checkFlag=true;
						cb.setCompoundDrawablesWithIntrinsicBounds(R.drawable.dialog_c_two, 0, 0, 0);
					}
					
					
				}
			});
			// The checkbox dialog also has a single confirm button, and that button goes through
			// the shared listener.
			setListener(1);
			break;		
		case DIALOG_TYPE_9://提示信息+确定无标题
			setListener(1);
			break;	
		case DIALOG_TYPE_10://一个按钮任务完成
			setListener(1);
			break;
		case DIALOG_TYPE_11://取消+提交无标题
			setListener(2);
			break;		
		}
	}
	
	/**
	 * 
	 * @title：任务完成打开的弹框
	 * 
	 */
	public void typeTaskAward(String taskType,String taskName,String taskMoney) {
		// Needs a layout with dialog_title and dialog_rmb views; the content is formatted from the
		// finish_task string with taskType and then taskName as its arguments, and it is parsed as
		// HTML.
		setCancelable(false);
		if (dialog != null) {
			TextView tv = (TextView) dialog.findViewById(R.id.dialog_title);
			tv.setTextColor(activity.getResources().getColor(R.color.red));
			TextView rmb = (TextView) dialog.findViewById(R.id.dialog_rmb);
			rmb.setText(taskMoney);
		}
		setContentFromHtml(String.format(activity.getResources().getString(R.string.finish_task),taskType,taskName));
	}
	
	/**
	 * isDowning only selects which give-up message is shown; the buttons and non-cancelable
	 * behaviour are the same in both cases.
	 */
	public void typeGiveUpTask(boolean isDowning) {
		setCancelable(false);
		setCanceledOnTouchOutside(false);
		setTitle(R.string.dialog_title_warm);
		if(isDowning){
		   setContent(R.string.dialog_content_giveup_taskpro);
		}else{
			setContent(R.string.dialog_content_giveup_tasknotpro);
		}
		
		setLeftBtnString(R.string.dialog_btn_giveup);
		setRightBtnString(R.string.cancel);
		setRightBtnTxetColor(this.activity.getResources().getColor(R.color.red));
	}

	/**
	 * Unlike typeGiveUpTask, this preset leaves the cancel flags at the values they already have.
	 */
	public void typeTaskDoing() {
		setTitle(R.string.dialog_title_warm);
		setContent(R.string.dialog_content_taskdoing);
		setLeftBtnString(R.string.dialog_btn_giveup);
		setRightBtnString(R.string.dialog_btn_gofinish);
		setRightBtnBgselector(R.drawable.view_dialog_btn_red_right_selector);
		setRightBtnTxetColor(this.activity.getResources().getColor(R.color.white));
	}
	
	public void typeEmulator() {
		setTitle(R.string.dialog_title_warm);
		setContent(R.string.dialog_content_is_simulator);
		setBtnBgselector(R.drawable.view_dialog_btn_red_selector);
		setBtnTxetColor(Color.WHITE);
		setContentGravity(Gravity.CENTER);
	}
	
	
	public void typeNoSDcard(){
		setTitle(R.string.dialog_title_warm);
		setContent(R.string.dialog_content_nosd);
		setContentGravity(Gravity.CENTER);
	}
	
	/**
	 * The exit text comes from the caller; the left button cancels and the right button exits, and
	 * both have grey text.
	 */
	public void typeExit(String content){
		setTitle(R.string.dialog_title_exit);
		setContent(content);
		setLeftBtnString(R.string.dialog_btn_cancel);
		setRightBtnString(R.string.dialog_btn_exit);
		setRightBtnBgselector(R.drawable.view_dialog_btn_while_right_selector);
		setLeftBtnTxetColor(this.activity.getResources().getColor(R.color.gray_12));
		setRightBtnTxetColor(this.activity.getResources().getColor(R.color.gray_12));
	}
	/**
	 * 当前连接的是非WiFi的网络资源弹框提示
	 */
	public void typeNonWifiDownload() {
		setTitle(R.string.dialog_title_notWiFi);
		setContent(R.string.dialog_content_wifi);
		setLeftBtnString(R.string.dialog_btn_cancel);
		setRightBtnString(R.string.dialog_btn_continueload);
		setRightBtnBgselector(R.drawable.view_dialog_btn_while_right_selector);
		setLeftBtnTxetColor(this.activity.getResources().getColor(R.color.gray_12));
		setRightBtnTxetColor(this.activity.getResources().getColor(R.color.gray_12));
	}
	
	/**
	 * Calls findViewById on dialog directly, so initDialog must already have run, with a layout
	 * that has dialog_divider; setMaxHeight lets long release notes scroll.
	 */
	public void typeForceUpdate() {
		ImageView divider=(ImageView) dialog.findViewById(R.id.dialog_divider);
		divider.setVisibility(View.GONE);
		setCancelable(false);
		setCanceledOnTouchOutside(false);
		setTitle(R.string.dialog_title_forceupdate);
		setBtnString(R.string.dialog_btn_update);
		setBtnTxetColor(this.activity.getResources().getColor(R.color.white));
		setBtnBgselector(R.drawable.view_dialog_btn_red_selector);
		setContentGravity(Gravity.CENTER);
		setMaxHeight();
	}
	
	public void typeNormalUpdate() {
		setTitle(R.string.dialog_title_normalupdate);
		setLeftBtnString(R.string.dialog_btn_cancel);
		setLeftBtnTxetColor(this.activity.getResources().getColor(R.color.gray_12));
		setRightBtnString(R.string.dialog_btn_update);
		setRightBtnBgselector(R.drawable.view_dialog_btn_red_right_selector);
		setRightBtnTxetColor(this.activity.getResources().getColor(R.color.white));
		setContentGravity(Gravity.CENTER);
		setMaxHeight();
	}
	/**
	 * Uses literal strings rather than resources, as typeDownError, typeRelogin and typeOnlineFail
	 * also do.
	 */
	public void typeTaskDisable() {
		setCancelable(false);
		setCanceledOnTouchOutside(false);
		setTitle("任务提示");
		setContent("您来晚了，该任务已下线，请参与其他任务吧！");
		setBtnString("好的，我知道了！");
	}
	
	public void typeAppBroken() {
		setCancelable(false);
		setCanceledOnTouchOutside(false);
		setTitle(R.string.dialog_title_warm);
		setContent(R.string.dialog_content_version_broken);
		setBtnString(R.string.dialog_btn_down);
	}
	
	public void typeLockDevice() {
		setTitle(R.string.dialog_title_accountLock);
		setContent(R.string.dialog_content_lock);
		setContentGravity(Gravity.CENTER);
	}
	public void typeNetVerify() {
		setTitle(R.string.dialog_title_netverify);
		setContent(R.string.dialog_content_wifi_verify);
		setBtnString(R.string.dialog_btn_toverify);
	}
	/**
	 * Sets no title, so the title view keeps whatever its layout provides.
	 */
	public void typeTimeOut() {
		setContent(R.string.dialog_content_nettimeout);
		setBtnString(R.string.dialog_btn_clickrefresh);
		setContentGravity(Gravity.CENTER_HORIZONTAL);
	}
	
	public void typeGetRoot() {
		setTitle(R.string.dialog_title_rootget);
		setContent(R.string.dialog_content_getroot);
		setLeftBtnString(R.string.dialog_btn_cancel);
		setRightBtnBgselector(R.drawable.view_dialog_btn_red_right_selector);
		setRightBtnString(R.string.dialog_btn_permit);
		setLeftBtnTxetColor(this.activity.getResources().getColor(R.color.gray_12));
		setRightBtnTxetColor(this.activity.getResources().getColor(R.color.white));
	}
	
	public void typeInstallApp() {
		setTitle(R.string.dialog_title_install);
		setContent(R.string.dialog_content_app_not_install);
		setLeftBtnString(R.string.dialog_btn_cancel);
		setRightBtnString(R.string.dialog_btn_install);
		setRightBtnBgselector(R.drawable.view_dialog_btn_red_right_selector);
	}
	
	public void typePauseDownApp() {
		setTitle(R.string.dialog_title_download);
		setContent(R.string.dialog_content_app_not_install);
		setLeftBtnString(R.string.dialog_btn_pause);
		setRightBtnString(R.string.dialog_btn_continueload);
		setRightBtnBgselector(R.drawable.view_dialog_btn_red_right_selector);
	}
	
	public void typeSignAppTip(){
		setTitle(R.string.dialog_title_sign);
		setBtnString(R.string.dialog_btn_signnow);
	}
	
	public void typeNotFindDirTip(){
		setTitle(R.string.dialog_title_screenshot);
		setContent(R.string.dialog_content_not_find_dir);
		setBtnString(R.string.dialog_btn_i_know);
	}
	
	/**
	 * Sets no title either; only the right button's background changes, and no text colours are
	 * set.
	 */
	public void typeScreenshotGiveup(){
		setLeftBtnString(R.string.dialog_btn_cancel);
		setRightBtnString(R.string.dialog_btn_giveup);
		setContent(R.string.dialog_content_giveup_comment);
		setRightBtnBgselector(R.drawable.selector_bg_whitetogray);
	}
	
	public void typeGarreryScreenshotTip() {
		setTitle(R.string.dialog_title_garreryscreenshot);
		setContent(R.string.dialog_content_garreryscreenshot);
		setContentGravity(Gravity.LEFT);
		setBtnString(R.string.dialog_btn_ok_i_know);
	}
	
	/**
	 * Here the affirmative answer sits on the left button with the red background, which is the
	 * reverse of typeExit, where the right button confirms.
	 */
	public void typeSaveWebPicTip(){			
		setContent("是否保存该图片到您的手机相册？");
		setLeftBtnString("是");
		setRightBtnString("否");
		setRightBtnBgselector(R.drawable.view_dialog_btn_while_right_selector);
		setLeftBtnBgselector(R.drawable.view_dialog_btn_red_left_selector);
		setLeftBtnTxetColor(this.activity.getResources().getColor(R.color.white));
		setRightBtnTxetColor(this.activity.getResources().getColor(R.color.gray_12));
		
	}
	
	

	/**
	 * Like typeSaveWebPicTip, the red, white-text style goes on the left button, which keeps push
	 * enabled.
	 */
	public void typeClosePush() {
		setTitle(R.string.dialog_title_closePush);
		setContent(R.string.dialog_content_closePush);
		setLeftBtnString(R.string.dialog_btn_cancelclose);
		setRightBtnString(R.string.dialog_btn_close);
		setRightBtnBgselector(R.drawable.view_dialog_btn_while_right_selector);
		setRightBtnTxetColor(this.activity.getResources().getColor(R.color.gray_12));
		setLeftBtnBgselector(R.drawable.view_dialog_btn_red_left_selector);
		setLeftBtnTxetColor(this.activity.getResources().getColor(R.color.white));
		setContentGravity(Gravity.LEFT);
	}
	
	public void typeDownError() {
		setTitle("任务下载失败");
		setContent("请检查您的网络，如网络没有问题，请通过“在线客服”反馈该问题！");
		setBtnBgselector(R.drawable.view_dialog_btn_selector);
		setBtnString("好的");
		setCancelable(false);
		setCanceledOnTouchOutside(false);
	}
	
	public void typeRelogin() {
		setTitle("找回帐号成功");
		setContent("软件需要重新登录您找回的红包先森号");
		setBtnBgselector(R.drawable.view_dialog_btn_selector);
		setBtnString("好的");
		setCancelable(false);
		setCanceledOnTouchOutside(false);
	}
	
	public void typeOnlineFail() {
		setTitle("联系失败");
		setContent("请先安装最新版本QQ再打开");
		setBtnBgselector(R.drawable.view_dialog_btn_selector);
		setBtnString("好的");
		// This is the only failure preset that leaves the dialog cancelable, both by back and by
		// touching outside.
		setCancelable(true);
		setCanceledOnTouchOutside(true);
	}
	
	/**
	 * Both setPic overloads need a layout with a dialog_pic view.
	 */
	public void setPic(Bitmap bm){
		if(dialog != null){
			ImageView image = (ImageView) dialog.findViewById(R.id.dialog_pic);
			image.setImageBitmap(bm);
		}
	}
	
	public void setPic(int resid){
		if(dialog != null){
			ImageView image = (ImageView) dialog.findViewById(R.id.dialog_pic);
			image.setImageResource(resid);
		}
	}
	
	public void setContentGravity(int textGravity){
		if(dialog != null){
			TextView tv = (TextView) dialog.findViewById(R.id.dialog_content);
			tv.setGravity(textGravity);
		}
		
	}
	/**
	 * 
	 * 
	 * @title：启动升级进度计时器，超过100次后进度仍为0时通知升级失败
	 */
	private void startProgress() {
		// The Timer fires every 100 ms starting at once, on its own thread. Tick 101 is the first
		// one with updateCountTimes above 100, at about 10 s, and it checks whether the percentage
		// tag is still "0.0".
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				updateCountTimes++;
				prigressIndex++;
				// The message code is the tick count, so the first message carries 1.
				handler.sendEmptyMessage(prigressIndex);
				if(updateCountTimes > 100){
					TextView tv = (TextView) dialog.findViewById(R.id.dialog_content);
					// setUpdatePercentContent must have set a tag by tick 101, or getTag() is null
					// here. The check runs once: cancel() stops this task whatever the tag.
					cancel();
					// The comparison is against the exact text "0.0", so a tag of "0" or "0.00"
					// does not count as stalled.
					if(tv.getTag().toString().equals("0.0")){
						// The -1 failure message goes out only if setHandler was called first.
						if(updateHandler != null){
							updateHandler.sendEmptyMessage(-1);
						}
					}
				}
				
			}
		}, 0, 100);
	}
	
	
	public void setCanceledOnTouchOutside(boolean flag){
		
		if(dialog != null)
			dialog.setCanceledOnTouchOutside(flag);
		}
	
	public void setCancelable(boolean flag){
		if(dialog !=null)
			dialog.setCancelable(flag);
	}

	/**
	 * 打开所要显示的dailog对话框
	 * 
	 * 在调用dialog打开之前必须调用 initDialog()方法
	 */
	public void showDialog() {
		// Skipped while the activity is finishing, since a window cannot be attached to an
		// activity that is going away; the call then has no effect.
		if (dialog != null && !activity.isFinishing()){
			dialog.setCallback(callback);
			dialog.show();
		}
	}
	public boolean isShowing() {
		return dialog != null && dialog.isShowing();
	}
	/**
	 * 销毁dialog对话框
	 */
	public void cancelDialog() {
		// cancel, not dismiss, so any cancel listener on the dialog runs; the dialog field stays
		// set afterwards.
		if (dialog != null)
			dialog.cancel();
	}
	
	//设置背景选择器
	public void setLeftBtnBgselector(int resId){
		// Each button setter looks up a fixed id, so calling it on a layout without that button
		// fails at tv.
		if(dialog != null){
			TextView tv = (TextView) dialog.findViewById(R.id.dialog_btn_left);
			tv.setBackgroundResource(resId);
		}
	}
	
	public void setRightBtnBgselector(int resId){
		if(dialog != null){
			TextView tv = (TextView) dialog.findViewById(R.id.dialog_btn_right);
			tv.setBackgroundResource(resId);
		}
	}
	
	public void setBtnBgselector(int resId){
		if(dialog != null){
			TextView tv = (TextView) dialog.findViewById(R.id.dialog_btn);
			tv.setBackgroundResource(resId);
		}
	}
	
	//设置按钮文字颜色
	
	public void setLeftBtnTxetColor(int color){
		if(dialog != null){
			TextView tv = (TextView) dialog.findViewById(R.id.dialog_btn_left);
			tv.setTextColor(color);
		}
	}
	
	public void setRightBtnTxetColor(int color){
		if(dialog != null){
			TextView tv = (TextView) dialog.findViewById(R.id.dialog_btn_right);
			tv.setTextColor(color);
		}
	}
	
	public void setBtnTxetColor(int color){
		if(dialog != null){
			TextView tv = (TextView) dialog.findViewById(R.id.dialog_btn);
			tv.setTextColor(color);
		}
	}
	
	
	/**
	 * 设置Dialog的标题内容
	 * @param title
	 */
	public void setTitle(String title) {
		if (dialog != null){
			TextView tv = (TextView) dialog.findViewById(R.id.dialog_title);
			tv.setText(title);
		}
	}
	
	public void setTitle(int resid) {
		if (dialog != null) {
			TextView tv = (TextView) dialog.findViewById(R.id.dialog_title);
			tv.setText(resid);
		}
	}
	
	public void setMaxHeight() {
		if (dialog != null) {
			TextView tv = (TextView) dialog.findViewById(R.id.dialog_content);
			// A screenHeight of 0 or less skips the cap, but scrolling is still enabled. For
			// example, with screenHeight 1920 and dip2px returning 400, the cap is 1520 px.
			if (CacheData.screenHeight > 0) {
				tv.setMaxHeight(CacheData.screenHeight-BaseUtils.dip2px(activity, 200.0F));
			}
			tv.setMovementMethod(new ScrollingMovementMethod());
		}
	}

	/**
	 * The tag keeps the raw txt for the timer's stall check. For example, "45.5" is shown as the
	 * prefix, then 45.5, then a percent sign, and is stored as "45.5".
	 */
	public void setUpdatePercentContent(String txt) {
		String content = "正在升级，请稍后..."+txt+"%";
		if (dialog != null) {
			TextView tv = (TextView) dialog.findViewById(R.id.dialog_content);
			tv.setTag(txt);
			tv.setText(content);
		}
	}

	/**
	 * 重设Dialog的提示内容
	 * @param content
	 */
	public void setContent(String content) {
		if (dialog != null){
			TextView tv = (TextView) dialog.findViewById(R.id.dialog_content);
			tv.setText(content);
		}
		
	}
	/**
	 * 
	 * @title：setContentFromHtml
	 * @描述：(转义html标签格式)
	 */
	public void setContentFromHtml(String htmlContent) {
		// Html.fromHtml turns the markup into styled text, so tags in htmlContent are rendered and
		// not shown literally.
		if (dialog != null){
			TextView tv = (TextView) dialog.findViewById(R.id.dialog_content);
			tv.setText(Html.fromHtml(htmlContent));
		}
		
	}

	public void setContent(int resid) {
		if (dialog != null){
			TextView tv = (TextView) dialog.findViewById(R.id.dialog_content);
			tv.setText(resid);
		}
	}

	/**
	 * 重设左边按钮的内容
	 * @param txt
	 */
	public void setLeftBtnString(String txt) {

		if (dialog != null) {
			TextView tv = (TextView) dialog.findViewById(R.id.dialog_btn_left);
			tv.setText(txt);
		}
	}
	
	/**
	 * The int overloads take string resource ids, while the String overloads take literal text.
	 */
	public void setLeftBtnString(int txt) {

		if (dialog != null) {
			TextView tv = (TextView) dialog.findViewById(R.id.dialog_btn_left);
			tv.setText(txt);
		}
	}
	
	/**
	 * 重设右边按钮的内容
	 * @param txt
	 */
	public void setRightBtnString(String txt) {

		if (dialog != null) {
			TextView tv = (TextView) dialog
					.findViewById(R.id.dialog_btn_right);
			tv.setText(txt);
		}
	}
	
	/**
	 * 重设右边按钮的内容
	 * @param txt
	 */
	public void setRightBtnString(int txt) {

		if (dialog != null) {
			TextView tv = (TextView) dialog
					.findViewById(R.id.dialog_btn_right);
			tv.setText(txt);
		}
	}
	
	public void setBtnString(String txt) {

		if (dialog != null) {
			TextView tv = (TextView) dialog
					.findViewById(R.id.dialog_btn);
			tv.setText(txt);
		}
	}

	public void setBtnString(int txt) {

		if (dialog != null) {
			TextView tv = (TextView) dialog
					.findViewById(R.id.dialog_btn);
			tv.setText(txt);
		}
	}
	
	/**
	 * Only affects the single button, dialog_btn; the two-button layouts are left unchanged.
	 */
	public void setBtnclickable(boolean clickable) {
		if (dialog != null) {
			TextView btn=(TextView) dialog.findViewById(R.id.dialog_btn);
			btn.setClickable(clickable);
		}		
	}

	/**
	 * Null until setHandler is called; it only ever receives the -1 stall message from the type-7
	 * timer.
	 */
	private Handler updateHandler;
	public void setHandler(Handler h){
		updateHandler = h;
	}
	
	/**
	 * Reports the latest type-8 toggle; getLayout resets it to false only when a new type-8 dialog
	 * is built.
	 */
	public boolean getCheckBoxIsChecked(){
		return checkFlag;
	}
	
	/**
	 * 创建只有确定按钮的系统对话框
	 * 
	 * @return Dialog
	 */
	public Dialog createSysDialog(Context context, String title,String desc, String confirmStr,	android.content.DialogInterface.OnClickListener confirmClickLis) {
		// Independent of the managed dialog field. The dialog is returned unshown and takes the
		// context it is given, not the activity.
		return new AlertDialog.Builder(context)
				.setTitle(title).setMessage(desc)
				.setPositiveButton(confirmStr, confirmClickLis).create();
	}
}
