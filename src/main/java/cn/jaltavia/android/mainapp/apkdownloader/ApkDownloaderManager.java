/*
 * Tracks APK download tasks by app id, lets at most DOWN_COUNT of them download at once, and
 * queues the rest in waitApkList. init must run first, because it creates the task map, the lists
 * and the thread pool, and it reloads the wait-pause ids from preferences. addDownloadFile
 * registers a DownloaderFile and startDownloadFile either starts it or queues it.
 * startNextWaitingDownloadFile takes the next queued id when a slot frees up, and stopDownloadFile
 * pauses everything and empties the queue. A static list of DownloadApkInfo records lets
 * delInstallApk find installed packages, post status 3 and optionally delete the APK file.
 */
package cn.jaltavia.android.mainapp.apkdownloader;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.text.TextUtils;

import cn.jaltavia.android.mainapp.base.HongBoxApplication;
import cn.jaltavia.android.mainapp.utils.SysCallUtils;
import cn.jaltavia.android.mainapp.utils.ZKPreferUtils;

import com.brasarel.base.BaseActivity;
import com.brasarel.utils.LogUtil;
import com.brasarel.utils.ToastUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * apk下载管理类
 *
 */
public class ApkDownloaderManager {

    public static String Tag = "ApkDownloaderManager";
    public static ApkDownloaderManager instance;

    /**
     * Creates the shared instance lazily on the first call; its collections stay null until init
     * is called.
     */
    public static ApkDownloaderManager getInstance() {
        if (instance == null) {
            instance = new ApkDownloaderManager();
        }
        return instance;
    }

    // 获取单例模式
    private ApkDownloaderManager() {

    }

    /**
     * Passed to each DownloaderFile created in addDownloadFile; replaced by init and
     * changeBasActivity.
     */
    private Activity context = null;
    public ExecutorService ExecurRun = null;

    /**
     * Every slot check counts tasks whose isdownloading() is true and compares the count with this
     * value, so with 1 a second start goes to the wait queue.
     */
    private static final int DOWN_COUNT = 1;// 定义最大下载个数
    private static final int DOWN_THREAD_POOL = 5;// 定义线程池大小
    /**
     * 1048576 bytes (1 MiB) held back by getStorageDirectorySize.
     */
    private static final int DOWN_OVERSIZE = 1048576;// 定义预留空间

    /**
     * Keyed by adAppId; this class only adds entries and never removes them.
     */
    public HashMap<String, DownloaderFile> downMap = null;// 下载列表
    /**
     * Ids waiting for a free slot, in arrival order; startDownloadFile adds an id only if it is
     * not already queued.
     */
    private ArrayList<String> waitApkList = null;// 等待下载队列
    /**
     * Static so delInstallApk can read it; init replaces it with an empty list.
     */
    private static List<DownloadApkInfo> apkInforList = null;
    /**
     * Persisted as a comma-separated preference string; newest first because addWaitPause inserts
     * at index 0.
     */
    public ArrayList<String> waitPauseApk;

    /**
     * 数据库操作接口
     */
    public apkDownloaderDao DBLoader;

    /**
     * 初始化
     */
    @SuppressLint("UseSparseArrays")
    public void init(Activity aty) {
        context = aty;
        DBLoader = new apkDownloaderDao(context);
        downMap = new HashMap<String, DownloaderFile>();
        ExecurRun = Executors.newFixedThreadPool(DOWN_THREAD_POOL);
        waitApkList = new ArrayList<String>();
        apkInforList = new ArrayList<DownloadApkInfo>();
        waitPauseApk = new ArrayList<String>();
        // The stored string ends with a comma, e.g. "12,7,", which String.split turns into
        // ["12","7"] because trailing empty strings are dropped.
        String  waitPauseStr = ZKPreferUtils.getInstance().getStrByKey(ZKPreferUtils.WaitPauseStr,"");
        if(!TextUtils.isEmpty(waitPauseStr)){
            String[] waitArr = waitPauseStr.split(",");
            int length = waitArr.length;
            for(int i=0;i<length;i++){
                waitPauseApk.add(waitArr[i]);
            }
        }
    }

    /**
     * 修改BasActivity中的activity
     */
    public void changeBasActivity(BaseActivity aty) {
        // Only DownloaderFile objects created after this call receive the new activity, because
        // addDownloadFile passes the current context to the constructor.
        context = aty;
    }

    /**
     * 增加下载文件（第一步）
     */
    public synchronized DownloaderFile addDownloadFile(String adAppId, String packageName, String urlstr, int taskType) {
        // Reuses the existing task for a repeated id and only updates its task type.
        DownloaderFile dl = downMap.get(adAppId);
        if (dl == null) {
            dl = new DownloaderFile(adAppId, packageName, urlstr, context, taskType);
            downMap.put(adAppId, dl);
        } else {
            dl.setType(taskType);
        }
        // Records the save path on the first DownloadApkInfo with this package name; it does
        // nothing if addApkInfo has not added one.
        setApkLocalPath(packageName, dl.getApkSavePath());
        return dl;
    }

    /**
     * 检测当前是否有下载任务正在执行
     */
    public synchronized boolean hasDownTaskRun() {
        boolean result = false;

        // Returns false when init has not run yet.
        if (downMap == null) {
            return result;
        }

        Iterator<Map.Entry<String, DownloaderFile>> iter = downMap.entrySet().iterator();
        int downSize = 0;
        while (iter.hasNext()) {
            Map.Entry<String, DownloaderFile> entry = iter.next();
            DownloaderFile value = entry.getValue();
            if (value.isdownloading()) {
                downSize++;
            }
        }

        if (downSize >= DOWN_COUNT) {
            result = true;
        }

        return result;
    }

    /**
     * 返回 是否为等待暂停
     * @param appid
     * @return
     */
    public boolean checkIsWaitPause(String appid){
        return waitPauseApk.contains(appid);
    }

    /**
     *获取等待暂停的list
     * @return
     */
    public ArrayList<String> getWaitPauseList(){
        // Returns the live list, so callers' changes affect the persisted state on the next write.
        return waitPauseApk;
    }
    /**
     * 移除等待暂停
     */
    public synchronized void moveWaitPause(String adAppId) {
        // Removes the first matching id and then rewrites the preference from the remaining ids
        // with a trailing comma, e.g. ["7","3"] becomes "7,3,"; an absent id changes nothing.
        if(waitPauseApk.contains(adAppId)){
            int size = waitPauseApk.size();
            for(int i=0;i<size;i++){
                if(waitPauseApk.get(i).equals(adAppId)){
                    waitPauseApk.remove(i);
                    break;
                }
            }
            String waitApk = "";
            size = waitPauseApk.size();
            for(int i=0;i < size; i++){
                waitApk=waitApk+waitPauseApk.get(i)+",";
            }
            ZKPreferUtils.getInstance().setStrByKey(ZKPreferUtils.WaitPauseStr,waitApk);
        }
    }

    /**
     * 加入等待暂停
     */
    public synchronized void addWaitPause(String adAppId) {
        if(!waitPauseApk.contains(adAppId)){
            // The contains check keeps ids unique in the list and in the stored string.
            waitPauseApk.add(0,adAppId);
            String waitApk = "";
            int size = waitPauseApk.size();
            for(int i=0;i < size; i++){
                waitApk=waitApk+waitPauseApk.get(i)+",";
            }
            ZKPreferUtils.getInstance().setStrByKey(ZKPreferUtils.WaitPauseStr,waitApk);
        }

    }

    /**
     * 从等待下载队列中移除
     */
    public synchronized void pauseDownloadFile(String adAppId) {
        // Removes the id from the wait queue only; the DownloaderFile's own state is not touched
        // here.
        int size = waitApkList.size();
        for (int i = 0; i < size; i++) {
            if (waitApkList.get(i).equals(adAppId)) {
                waitApkList.remove(i);
                break;
            }
        }
    }

    /**
     * 开始下载文件
     */
    public synchronized void startDownloadFile(String adAppId, boolean netIsJudge) {
        DownloaderFile dl = downMap.get(adAppId);
        // Unknown ids and tasks that are already downloading are ignored.
        if (dl != null && !dl.isdownloading()) {
            Iterator<Map.Entry<String, DownloaderFile>> iter = downMap.entrySet().iterator();
            int downSize = 0;
            while (iter.hasNext()) {
                Map.Entry<String, DownloaderFile> entry = iter.next();
                DownloaderFile value = entry.getValue();
                if (value.isdownloading()) {
                    downSize++;
                }
            }

            // All slots are busy, so the task is queued once, marked as waiting, and recorded as
            // wait-pause.
            if (downSize >= DOWN_COUNT) {
                for (int i = 0; i < waitApkList.size(); i++) {
                    if (waitApkList.get(i).equals(adAppId)) {
                        return;
                    }
                }
                waitApkList.add(adAppId);// 加入等待下载队列
                dl.waiting(true);
                addWaitPause(adAppId);
                return;
            }
            // A slot is free: the id is recorded as wait-pause and the download starts at once,
            // with netIsJudge passed through.
            addWaitPause(adAppId);
            if (dl != null) {
                dl.download(netIsJudge);
            }
        }
    }

    /**
     * 获取下载状态
     */
    public synchronized int getAppStatus(int adAppId) {
        // Converts the int id to the String key, e.g. 15 becomes "15"; unknown ids return 0.
        int status = 0;
        DownloaderFile dl = downMap.get(String.valueOf(adAppId));
        if (dl != null) {
            status = dl.getState();
        }

        return status;
    }

    /**
     * 安装Apk
     * @param adAppId
     */
    public synchronized void installApk(String adAppId){
        DownloaderFile dl = downMap.get(adAppId);
        if (dl != null) {
            dl.InstallApk();
        }
    }

    /**
     * 停止时触发 暂停下载
     */
    public synchronized void stopDownloadFile() {

        // Pauses active downloads. A waiting task is paused if it is in the wait-pause list and
        // otherwise gets waiting(false); clearing the queue afterwards means nothing queued starts
        // later on its own.
        Iterator<Map.Entry<String, DownloaderFile>> iter = downMap.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<String, DownloaderFile> entry = iter.next();
            DownloaderFile value = entry.getValue();
            if (value.isdownloading()) {
                value.pause(true);
            }
            // 下载等待的改变状态为暂停
            if (value.getState() == DownloaderFile.ST_WAITING) {
                if(checkIsWaitPause(value.getAppId())){
                    value.pause(true);
                }else {
                    value.waiting(false);
                }

            }
        }

        // 清空Arraylist
        waitApkList.clear();
    }

    /**
     * 下载一个下载列表中等待的文件
     */
    public synchronized void startNextWaitingDownloadFile() {
        Iterator<Map.Entry<String, DownloaderFile>> iter = downMap.entrySet().iterator();
        int downSize = 0;
        while (iter.hasNext()) {
            Map.Entry<String, DownloaderFile> entry = iter.next();
            DownloaderFile value = entry.getValue();
            if (value.isdownloading()) {
                downSize++;
            }
        }

        // Takes ids from the head of the queue and removes each one (i-- keeps the index at 0). It
        // starts the first id that still exists and is not downloading, passing netIsJudge as
        // false, and drops stale ids on the way.
        if (downSize < DOWN_COUNT && waitApkList.size() > 0) {
            for (int i = 0; i < waitApkList.size(); i++) {
                String adAppId = waitApkList.get(i);
                waitApkList.remove(i--);
                DownloaderFile dl = downMap.get(adAppId);
                if (dl != null && !dl.isdownloading()) {
                    dl.download(false);
                    return;
                }
            }
        }
    }

    /**
     * 检测下载状态(当标记为暂停时,再一次检测是否真的已经暂停)
     */
    public void checkNowState() {
        // Not synchronized, unlike the other map walks; it asks every task to check its state
        // again.
        Iterator<Map.Entry<String, DownloaderFile>> iter = downMap.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<String, DownloaderFile> entry = iter.next();
            DownloaderFile value = entry.getValue();
            value.checkNowState();
        }
    }

    /**
     * 获取下载剩余空间
     */
    public synchronized long getStorageDirectorySize(String adAppId) {
        // The total space comes from the first entry whose getPathSize is non-zero, so an empty
        // map yields 0.
        long lStorageSize = 0;
        long ldownSize = 0;// 保存其它下载包的大小
        long lOverStorageSize = 0;// 保存当前下载包的大小
        Iterator<Map.Entry<String, DownloaderFile>> iter = downMap.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<String, DownloaderFile> entry = iter.next();
            DownloaderFile value = entry.getValue();

            if (lStorageSize == 0) {
                lStorageSize = value.getPathSize();
            }
            // Worked example: 500 MB path space, target file 100 MB with 20 MB done gives 180 MB,
            // another active file of 50 MB with 10 MB done gives 90 MB, so 500-90-180-1 = 229 MB.
            // Results at or below zero return 0.
            if (TextUtils.equals(adAppId, value.getAppId())) {
                // 保存当前剩余要下载的文件大小,按文件大小的2倍计算
                lOverStorageSize = value.getFileSize() * 2 - value.getDownFileSize();
            } else if (value.isdownloading()) {
                // 保存其它下载文件的剩余大小
                ldownSize = value.getFileSize() * 2 - value.getDownFileSize() + ldownSize;
            }
        }

        long lNeedStorageSize = 0;
        if ((lStorageSize - ldownSize - lOverStorageSize - DOWN_OVERSIZE) > 0) {
            // 剩余空间为正数则返回剩余空间
            lNeedStorageSize = lStorageSize - ldownSize - lOverStorageSize - DOWN_OVERSIZE;
        } else {
            // 为负数时，则返回为零
            lNeedStorageSize = 0;
        }
        return lNeedStorageSize;
    }

    /**
     * 下载成功后存储数据
     */
    public void addApkInfo(String apkId, String apkName, String apkPage) {

        // Does nothing before init. Duplicates by apkId are ignored, and apkLocalPath stays null
        // until setApkLocalPath matches the package name.
        if (null != apkInforList) {
            Iterator<DownloadApkInfo> iterator = apkInforList.iterator();
            while (iterator.hasNext()) {
                DownloadApkInfo next = iterator.next();
                if (apkId.equals(next.apkId)) {
                    return;
                }
            }
            DownloadApkInfo apkInfo = new DownloadApkInfo();
            apkInfo.apkId = apkId;
            apkInfo.apkName = apkName;
            apkInfo.apkPage = apkPage;

            apkInforList.add(apkInfo);
        }
    }

    /**
     * 删除存储的下载信息
     */
    public void deleteApkInfo(String id) {
        // The break is needed: removing inside a for-each and then going on would throw
        // ConcurrentModificationException.
        for (final DownloadApkInfo apkInfo : apkInforList) {
            if (apkInfo.apkId.equals(id)) {
                apkInforList.remove(apkInfo);
                break;
            }
        }
    }

    /**
     * 设置apk本地保存路径
     */
    public void setApkLocalPath(String apkPage, String apkLocalPath) {
        for (final DownloadApkInfo apkInfo : apkInforList) {
            // Matches by package name and updates only the first match; a null apkPage matches
            // nothing.
            if (apkPage != null && apkPage.equals(apkInfo.apkPage)) {
                apkInfo.apkLocalPath = apkLocalPath;
                break;
            }
        }
    }

    /**
     * For each recorded package found installed, posts status 3 to its task. If the "deleteApk"
     * preference is true and the saved file exists, it deletes the file and shows a toast with the
     * space freed.
     */
    public static void delInstallApk() {
        LogUtil.e("tag", "apkInforList==" + apkInforList.size());
        for (final DownloadApkInfo apkInfo : apkInforList) {
            boolean isIns = SysCallUtils.checkAppHasInstalled(HongBoxApplication.getInstance().getApplicationContext(), apkInfo.apkPage);
            if (isIns) {
                ApkDownloaderManager.getInstance().installSuccess(apkInfo.apkId);
                LogUtil.e("tag", "apkLocalPath==" + apkInfo.apkLocalPath);
                if (apkInfo.apkLocalPath != null) {
                    boolean isAutoDelete = ZKPreferUtils.getInstance().getBoolByKey("deleteApk",false);
                    if(isAutoDelete){
                        File f = new File(apkInfo.apkLocalPath);
                        if (f.exists()) {
                            boolean flag = ZKPreferUtils.getInstance().getBoolByKey("" + apkInfo.apkId, false);
                            if (flag) {
                                ZKPreferUtils.getInstance().getBoolByKey("" + apkInfo.apkId, true);
                            }
                            // Measured before the delete, e.g. 5452595 bytes / 1024 / 1024 gives
                            // "5.2".
                            String deleteSize = String.format(Locale.getDefault(), "%.1f", (float) getFileSize(f) / 1024 / 1024); //保留1位小数
                            f.delete();
                            String message = "已删除《" + apkInfo.apkName + "》APK安装包，节省 " + deleteSize + " M空间";
                            ToastUtil.getInstance().showToast(message, 0);
                        }
                    }
                }
            }
        }
    }

    /**
     * Uses available() on a new stream as the file size and returns 0 when the file cannot be
     * opened; the finally block always closes an opened stream.
     */
    public static int getFileSize(File f) {
        int size = 0;
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(f);
            size = fis.available();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
        }
        return size;
    }

    /**
     * 安装成功
     */
    private void installSuccess(String adAppId) {
        // Posts status code 3 to the task; called from delInstallApk once the package is found
        // installed.
        DownloaderFile dl = downMap.get(adAppId);
        if (dl != null) {
            dl.postAppStatus(3);
        }
    }

    public void openApp(String adAppId) {
        // Posts status code 4 to the task; unknown ids are ignored.
        DownloaderFile dl = downMap.get(adAppId);
        if (dl != null) {
            dl.postAppStatus(4);
        }
    }
}
