package cn.jaltavia.android.mainapp.dotask;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.jaltavia.android.mainapp.apkdownloader.ApkDownloaderManager;

import com.brasarel.utils.LogUtil;

/**
 * 应用安装/卸载监听，registered at runtime by MainActivityNew. An install or update reports
 * install success (and may delete the apk) through delInstallApk; every package change then
 * lets each download re-check its state.
 */
public class AppInstallReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        LogUtil.e("tag", "AppInstallReceiver " + action + " " + intent.getDataString());
        if (Intent.ACTION_PACKAGE_ADDED.equals(action) || Intent.ACTION_PACKAGE_REPLACED.equals(action)) {
            ApkDownloaderManager.delInstallApk();
        }
        ApkDownloaderManager.getInstance().checkNowState();
    }
}
