package cn.jaltavia.android.mainapp.dotask;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import cn.jaltavia.android.mainapp.cache.CacheData;

import com.brasarel.notify.NotifyManager;
import com.brasarel.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 试玩/签到任务的应用计时管理（单例）。
 * A background thread counts, in seconds, the time each unfinished task's app (awardType >= 1)
 * is in front, saves it through AppMonitorDao, and on reaching mustPlayTime marks the task done
 * (todayHasPlay=1) and notifies (2, awardType, 0, adAppId). Finished tasks stay in memory until
 * deleteTask, since the detail screens read them through getTask.
 */
public class MonitorAppMgr {
    private static MonitorAppMgr instance;

    public static synchronized MonitorAppMgr getInstance() {
        if (instance == null) {
            instance = new MonitorAppMgr();
        }
        return instance;
    }

    private Context context;
    private AppMonitorDao dao;
    private ArrayList<AppMonitorModel> taskList = new ArrayList<AppMonitorModel>();
    private MonitorThread monitorThread;

    private MonitorAppMgr() {
    }

    /**
     * Called after login and by every alarm. The list is loaded from the db only the first time,
     * so time counted in memory is kept; the thread is restarted only when it is not running.
     */
    public synchronized void init(Context context) {
        if (dao == null) {
            this.context = context.getApplicationContext();
            dao = new AppMonitorDao(this.context);
            dao.addAppInfoToArray(taskList);
        }
        if (monitorThread == null || !monitorThread.isAlive()) {
            monitorThread = new MonitorThread();
            monitorThread.start();
        }
    }

    public synchronized void stopMonitor() {
        if (monitorThread != null) {
            monitorThread.isRun = false;
            monitorThread.interrupt();
            monitorThread = null;
        }
        if (dao != null) {
            dao.saveArray(taskList);
        }
    }

    public synchronized AppMonitorModel getTask(String adAppId) {
        for (AppMonitorModel model : taskList) {
            if (TextUtils.equals(adAppId, model.adAppId)) {
                return model;
            }
        }
        return null;
    }

    public synchronized void clearAll() {
        taskList.clear();
        dao.clearAll();
    }

    public synchronized void addOneTask(AppMonitorModel model) {
        taskList.add(model);
        if (model.awardType >= 1) {
            dao.saveStartTime(model);
        }
    }

    public synchronized void deleteTask(String adAppId, String packageName) {
        for (int i = taskList.size() - 1; i >= 0; i--) {
            if (TextUtils.equals(adAppId, taskList.get(i).adAppId)) {
                taskList.remove(i);
            }
        }
        dao.deleteModle(adAppId, packageName);
    }

    /**
     * 当前前台应用的包名: CacheData.curTopPackage when the detail screens watch the home key,
     * otherwise asked from ActivityManager.
     */
    private String getTopPackage() {
        if (CacheData.isHomeCheck) {
            return CacheData.curTopPackage;
        }
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            List<ActivityManager.RunningAppProcessInfo> list = am.getRunningAppProcesses();
            return list != null && list.size() > 0 ? list.get(0).processName : "";
        }
        return am.getRunningTasks(1).get(0).topActivity.getPackageName();
    }

    /**
     * One second of front time for every unfinished task of this package; saved each second.
     */
    private synchronized void addPlaySecond(String topPackage) {
        for (AppMonitorModel model : taskList) {
            if (model.awardType >= 1 && model.todayHasPlay == 0 && TextUtils.equals(topPackage, model.packageName)) {
                model.alreadyPlayTime++;
                if (model.alreadyPlayTime >= model.mustPlayTime) {
                    // 达到试玩时间，任务完成
                    model.todayHasPlay = 1;
                    dao.saveStartTime(model);
                    LogUtil.e("MonitorAppMgr", "task finish adAppId=" + model.adAppId);
                    NotifyManager.getInstance().notifyObservers(2, model.awardType, 0, model.adAppId);
                } else {
                    dao.saveStartTime(model);
                }
            }
        }
    }

    private synchronized boolean hasPlayingTask(String topPackage) {
        for (AppMonitorModel model : taskList) {
            if (model.awardType >= 1 && model.todayHasPlay == 0 && TextUtils.equals(topPackage, model.packageName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Ticks every CacheData.PlayAppTime ms; front time of a task's app is counted in whole seconds.
     */
    private class MonitorThread extends Thread {
        volatile boolean isRun = true;

        @Override
        public void run() {
            int playMs = 0;
            while (isRun) {
                try {
                    Thread.sleep(CacheData.PlayAppTime);
                } catch (InterruptedException e) {
                    continue;
                }
                String top = getTopPackage();
                if (hasPlayingTask(top)) {
                    playMs += CacheData.PlayAppTime;
                    if (playMs >= 1000) {
                        playMs -= 1000;
                        addPlaySecond(top);
                    }
                } else {
                    playMs = 0;
                }
            }
        }
    }
}
