/*
 * Detects screenshots that a user takes while a given app is in the foreground. scanFile first
 * finds candidate screenshot folders, either from saved preferences or by walking external storage
 * on a worker thread, and reports a result code to the activity through the shared handler.
 * startPicTask then starts a polling thread that checks the top package every half second. It
 * starts file observers on the found folders when that package is in front, and stops them when
 * any package other than the system UI is in front. Observer messages return to the same handler,
 * which checks the file extension and, after a delay, compares the image size with the screen size
 * to decide whether to report a screenshot.
 */
package cn.jaltavia.android.mainapp.pictask;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.storage.StorageManager;
import android.provider.MediaStore;
import android.text.TextUtils;

import cn.jaltavia.android.mainapp.R;
import cn.jaltavia.android.mainapp.base.HongBoxApplication;
import cn.jaltavia.android.mainapp.base.ZKBaseActivity;
import cn.jaltavia.android.mainapp.cache.CacheData;
import cn.jaltavia.android.mainapp.utils.FileUtils;
import cn.jaltavia.android.mainapp.utils.ScreenShotLogUtils;
import cn.jaltavia.android.mainapp.utils.TimeUtil;
import cn.jaltavia.android.mainapp.utils.ZKPreferUtils;
import cn.jaltavia.android.mainapp.utils.ZKUtils;
import cn.jaltavia.android.mainapp.view.MiuiToastUtil;

import com.brasarel.utils.LogUtil;
import com.brasarel.utils.ToastUtil;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Stack;

/**
 * Process-wide singleton. Its state lives in instance fields shared by the handler's thread, the
 * scan thread and the polling thread.
 */
public class MyFileUtils {

    /**
     * Package that the polling thread compares with the foreground package. It is set by
     * startPicTask.
     */
    private String taskPackageName;
    /**
     * Loop condition of PackageThread. It is volatile so that a stopPicTask call from another
     * thread is seen by the polling loop, which then exits after its current 500 ms sleep.
     */
    private volatile boolean isPicTaskDoing;
    /**
     * True while observers are running. It lets the polling loop start them once each time the
     * task app comes to the front, instead of on every tick.
     */
    private boolean isWatching;
    /**
     * Diagnostic key/value map that each getpic call rebuilds and writes to the screenshot log at
     * its end.
     */
    private HashMap<String, String> updata;
    private Context con = HongBoxApplication.getInstance().getApplicationContext();
    /**
     * Activity that receives the scanResult and screenShots callbacks. startPicTask and scanFile
     * set it, and getPrimaryStoragePath uses it, so one of those must run first.
     */
    private ZKBaseActivity aty;
    private ArrayList<String> picExtensionList = new ArrayList<String>();
    /**
     * Built in the constructor without a Looper argument, so it dispatches on the thread that
     * first called getInstance. Message what 0 carries scan results and what 1 carries a changed
     * file.
     */
    private Handler handler;
    /**
     * Rebuilt by every startWatch call, with one observer per screenshot folder path.
     */
    private ArrayList<MyFileObserver> mObserverList;
    private ArrayList<MyFileListener> mListenerList;
    /**
     * External storage root, or null when FileUtils reports no SD card. scanFile treats null as
     * result code 0.
     */
    private String sdcardPath;
    private static MyFileUtils obj;
    /**
     * Set once a scan result with code 2, 3, 4 or a non-empty 5 is handled. Later scanFile calls
     * then answer from screenShotsDirsPath without scanning again.
     */
    private boolean isScan;
    /**
     * Keeps scanFile from starting another run until the handler has processed the what 0 result.
     */
    private boolean isScaning;
    /**
     * Storage volume roots other than sdcardPath. getPrimaryStoragePath fills it, and the walk
     * pushes each entry as an extra starting point.
     */
    private ArrayList<String> rootDirsPath;
    /**
     * Absolute paths of the folders to observe. They are filled from preferences or by the walk,
     * and saveData persists them.
     */
    private ArrayList<String> screenShotsDirsPath;
    /**
     * Folder names, not paths, that count as screenshot folders. They are compared with
     * lower-cased directory names during the walk.
     */
    private ArrayList<String> screenShotsDirList;
    /**
     * Lower-case directory names that the walk neither enters nor matches.
     */
    private ArrayList<String> scanIgnoreDirList;

    /**
     * Private, so instances come only from getInstance. It fills the lists and builds the handler
     * that joins scan events and observer events.
     */
    private MyFileUtils() {
        picExtensionList.add("jpeg");
        picExtensionList.add("jpg");
        picExtensionList.add("png");

        screenShotsDirList = new ArrayList<String>();

        scanIgnoreDirList = new ArrayList<String>();

        scanIgnoreDirList.add("tencent");
        scanIgnoreDirList.add("54gdydappdownload");
        scanIgnoreDirList.add("tencent");
        scanIgnoreDirList.add("tencentmapsdk");
        scanIgnoreDirList.add("qqbrowser");
        scanIgnoreDirList.add("qqmusic");
        scanIgnoreDirList.add("qqsecure");
        scanIgnoreDirList.add("qqlive");
        scanIgnoreDirList.add("com.tengcent.qqlive");

        scanIgnoreDirList.add("360");
        scanIgnoreDirList.add("360download");
        scanIgnoreDirList.add("360log");
        scanIgnoreDirList.add("360contacts");

        scanIgnoreDirList.add("taobao");
        scanIgnoreDirList.add("taoupdate");

        scanIgnoreDirList.add("alipay");
        scanIgnoreDirList.add("aliunion_apk");
        scanIgnoreDirList.add("center.com.eg.android.alipaygphone");
        scanIgnoreDirList.add("com.eg.android.alipaygphone");

        scanIgnoreDirList.add("baidumap");
        scanIgnoreDirList.add("baidumapsdk");
        scanIgnoreDirList.add("baidu");

        scanIgnoreDirList.add("wifimasterKey");

        scanIgnoreDirList.add("kugou");
        scanIgnoreDirList.add("kgmusic");

        scanIgnoreDirList.add("sogou");

        scanIgnoreDirList.add("ucdownloads");

        scanIgnoreDirList.add("youku");

        scanIgnoreDirList.add("zapya");

        scanIgnoreDirList.add("qiyivideo");
        scanIgnoreDirList.add("qiyiyideo_local");
        scanIgnoreDirList.add("iqiyi");

        scanIgnoreDirList.add("com.mt.mtxx.mtxx");
        scanIgnoreDirList.add("sina");

        scanIgnoreDirList.add("tieba");

        scanIgnoreDirList.add("ttpod");
        scanIgnoreDirList.add("ttpod_log");

        scanIgnoreDirList.add("baofeng");

        scanIgnoreDirList.add("android");

        // Without external storage sdcardPath stays null, which makes scanFile report code 0
        // instead of walking the storage.
        if (FileUtils.isHasSDCard()) {
            sdcardPath = Environment.getExternalStorageDirectory().getPath();
        }

        screenShotsDirsPath = new ArrayList<String>();

        // For message what 0, arg1 is the result code and arg2 a count; both are passed to
        // scanResult.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                case 0:
                    // The flag is cleared first so the activity can start another scan from inside
                    // scanResult.
                    isScaning = false;
                    // Both lists are saved before the result is reported, so a later process start
                    // can reuse them.
                    saveData();
                    // Code 5 marks a fresh walk. An empty result is reported as code 1 and leaves
                    // isScan false, so the next scanFile walks the storage again.
                    if (msg.arg1 == 5) {
                        int size = screenShotsDirsPath.size();
                        if (size == 0) {
                            aty.scanResult(1, 0);
                            return;
                        }

                        isScan = true;
                        aty.scanResult(5, msg.arg2);
                        return;
                    }
                    // Codes 2, 3 and 4 all carry usable folder paths, so later calls skip
                    // scanning. Codes 0 and 1 leave isScan as it was.
                    if (msg.arg1 == 2 || msg.arg1 == 3 || msg.arg1 == 4) {
                        isScan = true;
                    }
                    aty.scanResult(msg.arg1, msg.arg2);
                    break;
                case 1:
                    // The message text is expected in the form directory@%fileName; checkFile and
                    // getpic split it on that separator.
                    checkFile(msg.obj.toString());
                    break;

                default:
                    break;
                }
            }
        };
    }

    /**
     * Each list is stored as one string with @% after every entry; for example, names a and b
     * become a@%b@%. String.split drops the trailing empty piece, so reading the string back gives
     * a and b again.
     */
    private void saveData() {
        int len = screenShotsDirList.size();
        String dirs = "";
        for (int i = 0; i < len; i++) {
            dirs += screenShotsDirList.get(i) + "@%";
        }
        // An empty list writes nothing, so the value stored earlier stays in place.
        if (!dirs.equals("")) {
            LogUtil.e("tag", "LocalDirs==" + dirs);
            ZKPreferUtils.getInstance().setStrByKey("localDirs", dirs);
        }

        int size = screenShotsDirsPath.size();
        String paths = "";
        for (int i = 0; i < size; i++) {
            paths += screenShotsDirsPath.get(i) + "@%";
        }
        // Found paths are also written to the screenshot log. An empty result logs a not-found
        // line and keeps the paths stored earlier.
        if (!paths.equals("")) {
            LogUtil.e("tag", "ShotsDirsPath==" + paths);
            ScreenShotLogUtils.getInstance().saveLog("scan result:" + paths, true);
            ZKPreferUtils.getInstance().setStrByKey("shotsDirsPath", paths);
        } else {
            ScreenShotLogUtils.getInstance().saveLog("scan result:not find dirs", true);
        }
    }

    /**
     * 单例模式
     * 
     * @return
     */
    public static MyFileUtils getInstance() {
        // Creates the single instance on the first call. That first call also decides which thread
        // the handler dispatches on.
        if (obj == null) {
            obj = new MyFileUtils();
        }
        return obj;
    }

    /**
     * 开始图片任务
     */
    public void startPicTask(String packageName, ZKBaseActivity aty) {
        // The callback activity and target package are stored before the thread starts, because
        // the thread and the handler read them.
        this.aty = aty;
        taskPackageName = packageName;
        isPicTaskDoing = true;
        LogUtil.e("tag", "startPicTask  1");
        // Polling runs on its own thread, so foreground checks and 500 ms sleeps never block the
        // caller.
        new PackageThread(taskPackageName).start();
    }

    /**
     * 停止图片任务
     */
    public void stopPicTask() {
        // Clearing the volatile flag ends the PackageThread loop after its current sleep.
        // isWatching is reset so that a later startPicTask can start the observers again.
        isPicTaskDoing = false;
        isWatching = false;
        stopWatch();

        // stopWatch has already stopped the observers in the list, so clearing it only drops the
        // references.
        if (mObserverList != null) {
            mObserverList.clear();
        }
    }

    /**
     * 检查文件后缀名是不是图片
     * 
     * @param path
     */
    private void checkFile(String path) {
        ScreenShotLogUtils.getInstance().saveLog("screenshot result checkFile-->" + path, true);

        // Index 1 is the file name. A message without @% throws ArrayIndexOutOfBoundsException
        // here.
        String[] strs = path.split("@%");
        String fileName = strs[1];
        // Takes the text after the last dot and lower-cases it: shot.PNG gives png and passes. For
        // a name without a dot, lastIndexOf returns -1, so the whole name is compared with the
        // extension list.
        String end = fileName.substring(fileName.lastIndexOf(".") + 1, fileName.length()).toLowerCase();
        if (picExtensionList.contains(end)) {
            // 延迟
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    getpic(path);
                }
            }, 500);
        }
    }

    /**
     * 是否是截图
     * 
     * @param infor
     */
    public void getpic(String infor) {
        // The name is matched only against DISPLAY_NAME, so files with that name in other folders
        // can also appear in the cursor.
        String name = infor.split("@%")[1];
        String dirPath = infor.split("@%")[0];
        String selection = MediaStore.Images.Media.DISPLAY_NAME + "= ? ";
        String[] selectionArg = { name };
        String[] columns = { MediaStore.Images.Media.DATA, MediaStore.Images.Media._ID,
                MediaStore.Images.Media.TITLE, MediaStore.Images.Media.DISPLAY_NAME,
                MediaStore.Images.Media.DATE_ADDED, MediaStore.Images.Media.DATE_MODIFIED };

        // Rows come newest-modified first. Each row is tested on its own, and each row that passes
        // triggers a callback.
        Cursor cursor = con.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns,
                selection, selectionArg, MediaStore.Images.Media.DATE_MODIFIED + " desc");
        int version = Build.VERSION.SDK_INT;

        // updata is reused across calls; clearing it keeps one event's log entry free of the
        // previous event's keys.
        if (updata != null) {
            updata.clear();
        } else {
            updata = new HashMap<String, String>();
        }
        updata.put("apiVersion", "" + version);
        updata.put("screenWH", CacheData.screenWidth + "*" + CacheData.screenHeight);
        updata.put("file_name", "" + name);
        updata.put("file_path", "" + dirPath);

        int totalNum = 0;
        if (cursor != null) {
            totalNum = cursor.getCount();
            updata.put("cursor_picNum", "" + totalNum);

            LogUtil.e("tag", "totalNum1==" + totalNum);

            // Column indexes are looked up once before the loop; getColumnIndexOrThrow throws if a
            // requested column is missing.
            if (cursor.moveToFirst()) {
                int nameIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DISPLAY_NAME);
                int index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                int add = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_ADDED);
                int modi = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_MODIFIED);
                do {
                    String fName = cursor.getString(nameIndex);
                    String path = cursor.getString(index);
                    boolean isshot = false;
                    int rotate = 0;

                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // A bounds-only decode reads the width and height without allocating pixels.
                    // On a decode error, outWidth and outHeight are -1.
                    options.inJustDecodeBounds = true; // 不生成Bitmap对象
                    BitmapFactory.decodeFile(path, options);
                    int width = options.outWidth;
                    int height = options.outHeight;
                    String picInfor = path + "@" + width + "*" + height;
                    updata.put("picInfor", picInfor);
                    /**
                     * 这里判断图片宽和高和屏幕的宽和高是否相等 如果相等大致判定为是截图
                     */
                    if (width == -1) {
                        isshot = true;
                        rotate = -1;
                    } else {
                        if (height == CacheData.screenWidth && width == CacheData.screenHeight) {
                            isshot = true;
                            rotate = 90;
                        }
                        if (height == CacheData.screenHeight && width == CacheData.screenWidth) {
                            isshot = true;
                            rotate = 0;
                        }
                    }

                    if (isshot) {
                        printTime(1, fName, cursor.getLong(add));
                        printTime(2, fName, cursor.getLong(modi));

                        // DATE_ADDED and DATE_MODIFIED are in seconds, so cz is the gap in
                        // seconds. Added at 1000 and modified at 1003 gives cz 3, which is within
                        // the 5 second limit.
                        long cz = Math.abs(cursor.getLong(add) - cursor.getLong(modi));
                        LogUtil.e("tag", "sc time==" + cz);
                        picInfor += "@" + cz;

                        updata.put("picInfor", picInfor);
                        if (cz <= 5) {
                            updata.put("shotResult", "success");
                            // Falls back to the plain toast utility if the custom toast throws.
                            try {
                                MiuiToastUtil.getInstance().showToast("任务截图成功，请返回红包先森上传截图", 1,
                                        R.drawable.ic_publish_icon_ok);
                            } catch (Exception e) {
                                ToastUtil.getInstance().showToast("任务截图成功，请返回红包先森上传截图", 1,
                                        R.drawable.ic_publish_icon_ok);
                            }

                            // Type 1 tells the activity that the path came from a MediaStore row.
                            aty.screenShots(1, dirPath, path, rotate);
                        }
                    }
                } while (cursor.moveToNext());
            }
            cursor.close();

        } else {
            updata.put("cursor_picNum", "cursor is null");
        }

        // When MediaStore has no row, either because the count is 0 or the cursor is null, the
        // file at dir/name is measured directly and tested with the same size rule. This branch
        // makes no time-gap check.
        if (totalNum == 0) {
            String filePath = dirPath + "/" + name;
            int[] wh = new int[] { 0, 0 };
            // getImageWH receives a two-slot array that starts as 0,0; afterwards wh[0] is read as
            // the width and wh[1] as the height.
            ZKUtils.getImageWH(filePath, wh);

            int width = wh[0];
            int height = wh[1];
            int rotate = 0;
            boolean isshot = false;
            String picInfor = dirPath + "/" + name + "@" + width + "*" + height;
            updata.put("picInfor1", picInfor);
            /**
             * 这里判断图片宽和高和屏幕的宽和高是否相等 如果相等大致判定为是截图
             */
            if (width == -1) {
                isshot = true;
                rotate = -1;
            } else {
                if (height == CacheData.screenWidth && width == CacheData.screenHeight) {
                    isshot = true;
                    rotate = 90;
                }
                if (height == CacheData.screenHeight && width == CacheData.screenWidth) {
                    isshot = true;
                    rotate = 0;
                }
            }

            if (isshot) {
                updata.put("shotResult", "success");

                ToastUtil.getInstance().showToast("任务截图成功，请返回红包先森上传截图", 1, R.drawable.ic_publish_icon_ok);

                // Type 2 marks a result found without a MediaStore row.
                aty.screenShots(2, dirPath, filePath, rotate);
            }
        }
        // Every call logs the collected map, whether or not a screenshot was found.
        ScreenShotLogUtils.getInstance().saveLog("screenshot result-->" + updata.toString(), true);
    }

    /**
     * Type 1 logs the value as the add time; any other type logs it as the modified time.
     */
    private void printTime(int type, String fName, long time) {
        if (type == 1) {
            LogUtil.e("tag", "fName==" + fName + " addtime=" + TimeUtil.getFormatTime(time, "yyyy-MM-dd HH:mm:ss"));
        } else {
            LogUtil.e("tag", "fName==" + fName + " modifiedTime="
                    + TimeUtil.getFormatTime(time, "yyyy-MM-dd HH:mm:ss"));
        }
    }

    /**
     * 监听屏幕截图文件夹目录
     */
    private void startWatch() {
        // A fresh list is built on each call from the current screenShotsDirsPath, so the watched
        // folders follow the latest scan.
        mObserverList = new ArrayList<MyFileObserver>();

        if (screenShotsDirsPath != null && screenShotsDirsPath.size() > 0) {
            for (String path : screenShotsDirsPath) {
                // Each observer receives the shared handler, whose what 1 case passes the
                // message's obj to checkFile.
                MyFileObserver listener = new MyFileObserver(path, handler);
                mObserverList.add(listener);
            }
        }

        if (mObserverList != null && mObserverList.size() > 0) {
            ScreenShotLogUtils.getInstance().saveLog("startWatch()", true);

            for (MyFileObserver listen : mObserverList) {
                listen.startWatching();
            }
        } else {
            // With no paths to watch, nothing is started and only a log line records it.
            ScreenShotLogUtils.getInstance().saveLog("mObserverList==null or size==0", true);
            LogUtil.e("tag", "mObserverList==null or size==0");
        }
    }

    private void stopWatch() {
        // Stops the observers from the latest startWatch. The list itself is kept until
        // stopPicTask clears it.
        if (mObserverList != null && mObserverList.size() > 0) {
            ScreenShotLogUtils.getInstance().saveLog("stopWatch()", true);

            LogUtil.e("tag", "stopWatch()");

            for (MyFileObserver listener : mObserverList) {
                listener.stopWatching();
            }
        }
    }

    /**
     * 获取手机存储卷根目录路径
     */
    public String[] getPrimaryStoragePath() {
        // getVolumePaths is looked up by reflection. Any failure, or SDK 11 or lower, returns null
        // and leaves rootDirsPath unchanged.
        if (Build.VERSION.SDK_INT > 11) {

            try {
                // Uses aty, so scanFile sets it before calling this method.
                StorageManager sm = (StorageManager) aty.getSystemService(Context.STORAGE_SERVICE);
                Method getVolumePathsMethod;
                getVolumePathsMethod = sm.getClass().getMethod("getVolumePaths");
                String[] ss = (String[]) getVolumePathsMethod.invoke(sm);
                if (ss != null) {
                    int len = ss.length;
                    rootDirsPath = new ArrayList<String>();
                    for (int i = 0; i < len; i++) {
                        String path = ss[i];
                        // The primary root is left out because the walk always pushes sdcardPath
                        // itself. With volumes sdcardPath and a second card, rootDirsPath holds
                        // only the second card.
                        if (!path.equals(sdcardPath)) {
                            rootDirsPath.add(path);
                        }
                    }
                }
                // Returns every volume path, including the primary one.
                return ss;
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        return null;
    }

    /**
     * 扫描手机内符合条件的文件
     */
    public void scanFile(ZKBaseActivity aty) {
        ScreenShotLogUtils.getInstance().saveLog("start scan screenshots dirs", true);
        // A second call while a scan is pending only logs. The flag clears when the handler
        // processes the what 0 result.
        if (!isScaning) {
            isScaning = true;
            this.aty = aty;
            Message msg = new Message();
            msg.what = 0;
            // Result codes: 1 or 2 reuse an earlier result (empty or not), 0 means no external
            // storage, 3 a saved upload path, 4 saved scan paths, and 5 a fresh walk.
            if (isScan) {
                if (screenShotsDirsPath.size() == 0) {
                    msg.arg1 = 1;
                } else {
                    msg.arg1 = 2;
                }
                msg.arg2 = 0;
                handler.sendMessage(msg);
            } else if (sdcardPath == null) {
                msg.arg1 = 0;
                msg.arg2 = 0;
                handler.sendMessage(msg);
            } else {
                // Fills rootDirsPath so that the walk also covers the other volumes.
                getPrimaryStoragePath(); // 获取sd卡根目录
                // Old paths are dropped before any source refills the list.
                screenShotsDirsPath.clear();

                /**
                 * 先寻找本地存储上传过的截屏目录路径
                 */
                String path = ZKPreferUtils.getInstance().getStrByKey("successPath", "");
                // A stored successful upload path takes priority over the other sources and
                // becomes the only folder watched.
                if (!TextUtils.isEmpty(path)) {
                    LogUtil.e("tag", "本地已经上传过截图 路径为：" + path);
                    screenShotsDirsPath.add(path);
                    msg.arg1 = 3;
                    msg.arg2 = 0;
                    handler.sendMessage(msg);
                } else {
                    LogUtil.e("tag", "本地不存在已上传的截屏目录路径");
                    String dir = ZKPreferUtils.getInstance().getStrByKey("localDirs", "");
                    // Cleared so that names from an earlier call are not duplicated.
                    screenShotsDirList.clear();

                    if (!TextUtils.isEmpty(dir)) {
                        LogUtil.e("tag", "本地存在截屏目录数据");
                        boolean needScan = false;

                        String[] dirArray = dir.split("@%");

                        int len = dirArray.length;

                        for (int i = 0; i < len; i++) {
                            screenShotsDirList.add(dirArray[i]);
                        }

                        // Names in CacheData.screenshotsDir that the saved list lacks are added
                        // and force a new walk. For example, saved a@%b@% with a cache of a, b and
                        // c adds c and rescans.
                        if (CacheData.screenshotsDir != null && CacheData.screenshotsDir.size() > 0) {
                            for (String item : CacheData.screenshotsDir) {
                                if (!screenShotsDirList.contains(item)) {
                                    needScan = true;
                                    screenShotsDirList.add(item);
                                }
                            }
                        }
                        // When the saved names already cover the cache, the saved paths are reused
                        // with code 4. If no paths were saved, the code falls through to the walk.
                        if (!needScan) {
                            LogUtil.e("tag", "本地保存的目录和服务器一致，读取上一次扫描结果的截屏路径");
                            /**
                             * 读取上一次扫描结果的截屏路径
                             */
                            String str = ZKPreferUtils.getInstance().getStrByKey("shotsDirsPath", "");
                            if (!TextUtils.isEmpty(str)) {
                                LogUtil.e("tag", "读取本地截屏路径 str=" + str);
                                String[] pathArray = str.split("@%");
                                int size = pathArray.length;
                                for (int i = 0; i < size; i++) {
                                    screenShotsDirsPath.add(pathArray[i]);
                                }

                                LogUtil.e("tag", "读取本地截屏路径 str1=" + screenShotsDirsPath.toString());
                                msg.arg1 = 4;
                                msg.arg2 = 0;
                                handler.sendMessage(msg);
                                return;
                            } else {
                                LogUtil.e("tag", "本地不存在截屏路径");
                            }
                        } else {
                            LogUtil.e("tag", "本地保存的目录和服务器不一致，重新扫描截屏路径");
                        }
                    } else {
                        LogUtil.e("tag", "本地不存在截屏目录数据");
                        // On the first run the folder names come only from
                        // CacheData.screenshotsDir. If that is empty too, the walk matches nothing
                        // and the handler reports code 1.
                        if (CacheData.screenshotsDir != null && CacheData.screenshotsDir.size() > 0) {
                            screenShotsDirList.addAll(CacheData.screenshotsDir);
                        }
                    }

                    LogUtil.e("tag", "扫描sdcard中存在的截屏路径");

                    // The walk runs on a plain thread and posts its result through the handler, so
                    // scanResult runs on the handler's thread.
                    new Thread() {
                        public void run() {
                            super.run();
                            // An explicit stack gives a depth-first walk without recursion. It
                            // starts from the primary root and any other volumes.
                            Stack<String> stack = new Stack<String>();
                            stack.push(sdcardPath);

                            if (rootDirsPath != null && rootDirsPath.size() > 0) {
                                for (String str : rootDirsPath) {
                                    stack.push(str);
                                }
                            }

                            long time1 = System.currentTimeMillis();

                            int count = 0;
                            while (!stack.isEmpty()) {
                                count++;
                                String parent = stack.pop();
                                File path = new File(parent);
                                File[] files = path.listFiles();
                                // listFiles returns null for unreadable folders; these are skipped
                                // but still counted.
                                if (files == null) {
                                    continue;
                                }

                                for (File f : files) {
                                    String name = f.getName().toLowerCase();
                                    // Hidden folders and ignored names are neither entered nor
                                    // matched. Matched folders are still entered, so nested
                                    // matches are also found.
                                    if (f.isDirectory() && !name.startsWith(".")
                                            && !scanIgnoreDirList.contains(name)) {
                                        stack.push(f.getPath());

                                        // Names are compared exactly with the lower-cased folder
                                        // name, so only lower-case entries in screenShotsDirList
                                        // can match.
                                        String fileName = f.getName().toLowerCase();
                                        for (String dir : screenShotsDirList) {
                                            if (dir.equals(fileName)) {
                                                screenShotsDirsPath.add(f.getAbsolutePath());
                                                break;
                                            }
                                        }
                                    }
                                }
                            }

                            long time2 = System.currentTimeMillis();

                            LogUtil.e("tag", "count  :" + count);
                            LogUtil.e("tag", "tmpfilesPath is :" + screenShotsDirsPath.toString());

                            Message msg = new Message();
                            msg.what = 0;
                            msg.arg1 = 5;
                            // arg2 is the number of folders popped from the stack, and obj holds
                            // the elapsed milliseconds.
                            msg.arg2 = count;
                            msg.obj = time2 - time1;
                            handler.sendMessage(msg);
                        }
                    }.start();
                }
            }
        }
    }

    /**
     * 这个是处理Android.5.0以上版本的
     * 
     * @return
     */
    private String getTopnew() {
        // Returns the process name of the first entry from getRunningAppProcesses. The polling
        // thread uses it as the foreground package on Lollipop and later.
        String processName = "";
        if (con != null) {
            ActivityManager am = (ActivityManager) con.getSystemService(Context.ACTIVITY_SERVICE);
            processName = am.getRunningAppProcesses().get(0).processName;
        }
        return processName;
    }

    /**
     * 处理Android.4.x/5.0以下版本的
     * 
     * @return
     */
    private String getTopActivity() {
        String packageName = "";
        if (con != null) {
            ActivityManager am = (ActivityManager) con.getSystemService(Context.ACTIVITY_SERVICE);
            // Package of the top activity of the most recent task; the polling thread uses it
            // before Lollipop.
            ComponentName cn = am.getRunningTasks(1).get(0).topActivity;
            packageName = cn.getPackageName();
        }
        return packageName;
    }

    /**
     * Polls the foreground package every 500 ms while isPicTaskDoing is true, and turns the
     * observers on or off.
     */
    private class PackageThread extends Thread {

        private String packageName;

        public PackageThread(String packageName) {
            LogUtil.e("tag", "startPicTask  2");
            this.packageName = packageName;
        }

        public void run() {
            super.run();
            LogUtil.e("tag", "startPicTask  3");
            while (isPicTaskDoing) {
                String curPackage = "";
                // When CacheData.isHomeCheck is set, the package comes from
                // CacheData.curTopPackage instead of from ActivityManager.
                if (CacheData.isHomeCheck) {
                    curPackage = CacheData.curTopPackage;
                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                        curPackage = getTopnew();
                    else
                        curPackage = getTopActivity();
                }

                ScreenShotLogUtils.getInstance().saveLog("packageName ->" + packageName + " curPackage ->" + curPackage,
                        true);
                // Entering the task app starts the observers once, because isWatching blocks
                // repeated startWatch calls on later ticks.
                if (packageName.equals(curPackage)) {
                    if (!isWatching) {
                        isWatching = true;
                        startWatch(); // 监听截屏
                    }
                } else {
                    // 系统界面（如下拉截屏）在前台时保持监听
                    if (!curPackage.equals("com.android.systemui")) {
                        // Any other foreground package except the system UI stops the observers
                        // and resets isWatching, so the next return to the task app starts them
                        // again.
                        isWatching = false;
                        stopWatch(); // 停止监听
                    }
                }
                try {
                    // The 500 ms sleep sets the poll rate and the delay before a stopPicTask call
                    // takes effect.
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

            }
        }
    }
}
