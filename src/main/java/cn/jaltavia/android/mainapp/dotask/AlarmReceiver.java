/*
 * Receives a broadcast, initialises MonitorAppMgr with the receiving context, and logs that it
 * ran.
 */
package cn.jaltavia.android.mainapp.dotask;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.brasarel.utils.LogUtil;

public class AlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        MonitorAppMgr.getInstance().init(context);
        LogUtil.e("tag", "AlarmReceiver onReceive()");
    }
}
