/*
 * Runs the in-app update flow for one activity. checkUpdate chooses a forced or a normal dialog
 * from the calling context and the server's updateType, and each step is reported to a
 * version-count endpoint. Accepting starts an APK download whose progress, completion and failure
 * come back through one shared Handler. On completion the APK is installed; on failure the user is
 * offered a browser download and the process is killed. The data and from fields set by
 * checkUpdate are read later by the dialog callbacks, so checkUpdate must run first.
 */
package cn.jaltavia.android.mainapp.utils;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import cn.jaltavia.android.mainapp.apkdownloader.ApkDownloaderManager;
import cn.jaltavia.android.mainapp.apkdownloader.DownloaderFile;
import cn.jaltavia.android.mainapp.base.ZKBaseActivity;
import cn.jaltavia.android.mainapp.model.tagLoginInfor;
import cn.jaltavia.android.mainapp.view.DialogInterface;
import cn.jaltavia.android.mainapp.view.DialogManager;

import com.brasarel.net.HttpRequest;
import com.brasarel.net.ReqService;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

@SuppressLint("HandlerLeak")
public class AppUpdateUtil {

	private ZKBaseActivity aty;
	//dialog
	private DialogManager UpdateDlg;
	private DownloaderFile Downloader;	
	
	private tagLoginInfor.tagUpdate data;
	private int from;
	
	public AppUpdateUtil(ZKBaseActivity aty) {
		this.aty = aty;
	}

	/**
	 * Status 1 is sent when an update dialog is shown and 2 when the user chooses to update; type
	 * carries the server's updateType.
	 */
	public void sendReq(int type, int status) {
		Map<String, String> postData = new HashMap<String, String>();
		postData.put("type", ""+type);
		postData.put("status", ""+status);
		ReqService.getInstance().req(aty, "http://api.example/api/android/v1/app/versionCount",
				HttpRequest.getSendData(postData, "YOUR_PRIVATE_KEY"), null);
	}

	/**
	 * Because this is built with the no-arg constructor during object construction, it binds to
	 * the Looper of the thread that creates this object.
	 */
	private Handler _handler = new Handler() {
		public void handleMessage(Message pMsg) {
			switch (pMsg.what) {
			case DownloaderFile.MSG_UPDATE_IN:	//下载完毕
				if(UpdateDlg != null){
					UpdateDlg.cancelDialog();
				}
				String resPath = Downloader.getApkSavePath();
				SysCallUtils.installApk(aty.getApplicationContext(), resPath, false , null);
				break;
			case DownloaderFile.MSG_PERCENT://更新百分比
				// Example: arg1=512 and arg2=2048 give "25.0"; progress of 0 is skipped and leaves
				// the text as it was.
				if(pMsg.arg1 != 0){
					String percent = String.format(
							Locale.getDefault(), "%.1f", (pMsg.arg1 * 100.0f / pMsg.arg2));
					setUpdateText(percent);
				}
				break;
			// The code treats -1 as a download failure.
			case -1:	//下载失败，
				jumpBrowserDown();
				break;
			}
		}
	};
	
	
	/**
	 * 强制更新 用于开机 tag 1 普通更新，用于设置更新 tag 2普通更新，用于关于 tag 3
	 */
	public void checkUpdate(tagLoginInfor.tagUpdate data, int from) {
		this.data = data;
		this.from = from;
		// Does nothing when data is null or has no download URL.
		if (data != null && !TextUtils.isEmpty(data.appDownloadUrl)) {
			final String str;
			// With from 1 (startup), the dialog shows only when updateType is 0. With 2
			// (settings), it needs updateType 1 and a version that is not ignored. With 3 (about),
			// it always shows, whatever the updateType.
			switch (from) {
			case 1: //强制更新
				if (data.updateType == 0) {
					forceUpdate();
				}
				break;
			case 2: // 普通更新--设置
				if (data.updateType == 1) {
					str = ZKPreferUtils.getInstance().getStrByKey(ZKPreferUtils.IgnoreVersion, "");
					// The ignored version is stored by normalUpdate's left button and back action.
					if (!str.equals(data.appVerNumber)) {
						normalUpdate();
					}
				}
				break;
			case 3:// 普通更新--关于
				normalUpdate();
				break;
			}
		}
	}

	
	/**
	 * The dialog has a single button whose only action is a forced download.
	 */
	private void forceUpdate() {
		sendReq(data.updateType, 1); // 通知服务器,用户可以更新
		String content = "版本:" + data.appVerNumber + "     大小:"
				+ data.apkSize + "M\n" + data.appUpdateMsg;
		final DialogManager d = new DialogManager(aty);
		d.initDialog(2, new DialogInterface() {
			public void clickBtn() {
				d.cancelDialog();
				update(true);
			}
		});
		d.typeForceUpdate();
		d.setContent(content);
		d.showDialog();
	}

	private void normalUpdate() {
		sendReq(data.updateType, 1); // 通知服务器,用户可以更新
		String content = "版本:" + data.appVerNumber
				+ "     大小:" + data.apkSize + "M\n" + data.appUpdateMsg;
		final DialogManager d = new DialogManager(aty);
		// The left button and back dismiss the dialog. Only in the settings context with
		// updateType 1 do they store this version, so case 2 stops prompting for it.
		d.initDialog(1, new DialogInterface() {
			public void clickLeftBtn() {
				d.cancelDialog();
				if (data.updateType == 1
						&& from == 2) {// 提醒过,忽略此版本的更新
					ZKPreferUtils.getInstance().setStrByKey(
							ZKPreferUtils.IgnoreVersion, data.appVerNumber);
				}
			}
			public void clickRightBtn() {
				d.cancelDialog();
				update(false);
			}
			public void back(){
				if (data.updateType == 1 && from == 2) {// 提醒过,忽略此版本的更新
					ZKPreferUtils.getInstance().setStrByKey(ZKPreferUtils.IgnoreVersion, data.appVerNumber);
				}
				d.cancelDialog();
			}
		});
		d.typeNormalUpdate();
		d.setContent(content);
		d.showDialog();
	}

	/**
	 * 启动下载
	 */

	private void update(final boolean isForcedUpdate) {
		sendReq(data.updateType, 2); // 通知后台,用户决定更新
		// The progress dialog and the download are created only once; later calls just show the
		// same dialog again and do not restart the download. The id "99999" links addDownloadFile
		// to startDownloadFile.
		if(UpdateDlg ==null){
			ApkDownloaderManager.getInstance().init(aty);
			//绑定更新
			UpdateDlg = new DialogManager(aty);
			UpdateDlg.initDialog(7,
			new DialogInterface() {
				public void back() {
					//非强制更新，直接取消
					if(isForcedUpdate)return;
					UpdateDlg.cancelDialog();
				}
			});
			setUpdateText("0.0");
			if (isForcedUpdate) { // 强制更新
				UpdateDlg.setCancelable(false);
				UpdateDlg.setCanceledOnTouchOutside(false);
			}
			UpdateDlg.showDialog();
			String downTitle = aty.getPackageName(); 
			// 添加下载应用
			Downloader = ApkDownloaderManager.getInstance().addDownloadFile(
					"99999", downTitle, data.appDownloadUrl, 1);
			Downloader.setIsUpdate(true);
			Downloader.setContext(aty);
			// 添加状态回调类
			Downloader.setHandle(_handler);
			// The dialog gets the same handler as the downloader.
			UpdateDlg.setHandler(_handler);
			// 启动下载
			ApkDownloaderManager.getInstance().startDownloadFile("99999", true);	
		}else{
			UpdateDlg.showDialog();
		}
	}
	
	public void setUpdateText(String text){
		if(UpdateDlg != null){
			UpdateDlg.setUpdatePercentContent(text);
		}
	}

	/**
	 * This is reached only from the handler's failure case, after update() has set UpdateDlg and
	 * Downloader. It pauses and clears the partial download, and either choice then ends the
	 * process.
	 */
	private void jumpBrowserDown() {
		UpdateDlg.cancelDialog();
		Downloader.pause(false);
		Downloader.cleanDownData();
		final DialogManager d = new DialogManager(aty);
		d.initDialog(2, new DialogInterface() {
			public void clickBtn() {
				d.cancelDialog();
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(data.appDownloadUrl));
				aty.startActivity(intent);
				aty.finish();
				android.os.Process.killProcess(android.os.Process.myPid());
			}
			public void back() {
				d.cancelDialog();
				aty.finish();
				android.os.Process.killProcess(android.os.Process.myPid());
			}
		});
		d.setTitle("升级失败");
		d.setContent("监测您当前网络无法自动升级，建议您手动下载安装最新版本");
		d.setBtnString("好的");
		d.showDialog();
	}

	/**
	 * The button opens webSite but leaves the dialog showing.
	 */
	public void brokenVersion(final String webSite) {
		final DialogManager d = new DialogManager(aty);
		d.initDialog(2, new DialogInterface() {
			public void clickBtn() {
				Intent intent = new Intent(Intent.ACTION_VIEW,
						Uri.parse(webSite));
				aty.startActivity(intent);
			}
		});
		d.typeAppBroken();
		d.showDialog();
	}

	//lock Device
	public void lockDevice(){
		// The dialog's only handled action is back, which kills the process.
		final DialogManager d = new DialogManager(aty);
		d.initDialog(3,new DialogInterface() {
			public void back() {
				android.os.Process.killProcess(android.os.Process.myPid());
			}
		});
		d.typeLockDevice();
		d.showDialog();
	}
	
}
