/*
 * Downloads an APK over HTTP in two byte-range segments on background threads, keeps per-segment
 * progress in a database and on disk, joins the segment files into the final APK, then installs it
 * and reports status to a server. doDownload starts DownloaderFileTask, which reads the content
 * length, splits the file into DownloadInfo segments (reusing saved rows when the size still
 * matches) and starts one DownloaderFileRun per segment. Worker threads never touch the UI; they
 * post codes to the internal _handler, which adds up progress, retries failed threads after a
 * delay, or queues MergeFileRun on the manager's executor. UI handlers receive status codes
 * through sendMsg, with arg1 as bytes downloaded and arg2 as the total size.
 */
package cn.jaltavia.android.mainapp.apkdownloader;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.text.TextUtils;

import cn.jaltavia.android.mainapp.base.HongBoxApplication;
import cn.jaltavia.android.mainapp.base.ZKBaseActivity;
import cn.jaltavia.android.mainapp.utils.SysCallUtils;
import cn.jaltavia.android.mainapp.utils.ZKPreferUtils;
import cn.jaltavia.android.mainapp.utils.ZKUtils;
import cn.jaltavia.android.mainapp.view.DialogInterface;
import cn.jaltavia.android.mainapp.view.DialogManager;

import com.brasarel.net.HttpRequest;
import com.brasarel.net.ReqErrorCode;
import com.brasarel.net.ReqService;
import com.brasarel.net.RequestCallback;
import com.brasarel.utils.BaseUtils;
import com.brasarel.utils.FCPreferUtils;
import com.brasarel.utils.LogUtil;
import com.brasarel.utils.ToastUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/*
 * @brief:后台多线程分段下载apk，合并后提示安装
 **************************************************************************/
public class DownloaderFile {
	
	public static final String Tag = "DownloaderFile";
	
	/** 下载过程中的状态值 */
	public static final char MSG_ERROR    = 0x09;	// 下载失败
	/**
	 * These codes are used in two directions: as msg.what for the UI handlers, and as msg.what for
	 * the internal _handler. MSG_INSTALL, MSG_PERCENT, MSG_INSTALL_IM and MSG_ERROR therefore mean
	 * different things depending on which handler receives them.
	 */
	public static final char MSG_DOWN     = 0x01;	// 下载
	public static final char MSG_PERCENT  = 0x02;	// 百分比
	public static final char MSG_INSTALL  = 0x03;	// 安装
	public static final char MSG_INSTALL_IM = 0x04; // 安装中
	public static final char MSG_INSTALL_IO = 0x0b; // 安装初始状态
	public static final char MSG_RUN      = 0x05;	// 运行
	public static final char MSG_PAUSE    = 0x06;	// 暂停
	public static final char MSG_WAITING  = 0x07;	// 等待
	public static final char MSG_NOTSTORATE = 0x0a;	// 储存空间不足
	public static final char MSG_UPDATE_IN = 0x0c;	// 更新安装
	public static final char MSG_INSTALL_FAILE = 0x0d; //安装失败
	
	/**
	 * These are the values held in _state. Worker read loops check only ST_PAUSE, so setting that
	 * value is what stops an active transfer.
	 */
	public static final int ST_INIT = 1;	// 初始
	public static final int ST_DOWNLOADING = 2;// 下载中
	public static final int ST_PAUSE = 3;   // 暂停
	public static final int ST_WAITING = 4; // 等待
	public static final int ST_DOWNOK = 5;  // 下载完成
	
	private int _state = 0;					// 状态
	private int _downError = 0;				// 下载失败次数，>5，则停掉后续下载
	private boolean _isUpdate = false;		// 是否更新类型的下载
	private boolean _isNWifiDown = false;	// 是否非WiFi下也允许下载
	private boolean _isPostStart = false;	// 是否提交下载开始
	private boolean _isPostError = false;	// 是否提交文件下载异常
	private boolean _isInstalling = false;	// 是否正在安装
	
	@SuppressWarnings("unused")
	private Context _context = null;	// 上下文环境
	private int taskType;			// 任务类型	
	
	/** 给外层UI处理的Handle */
	private Handler mHandler = null;
	private Handler mHandler2 = null;
	public final char MSG_DODOWNLOAD = 0x08; // 执行下载
	
	/** 内部Handle处理*/
	@SuppressLint("HandlerLeak")
	private Handler _handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 下载失败处理
			case MSG_ERROR: 
				// 下载失败次数++
				_downError++;

				// 非暂停状态，自动下载重连
				if(ST_PAUSE != _state) {
					// Each MSG_ERROR raises _downError by one. Up to the fifth error, a retry is
					// scheduled 5 s later (DOWN_ERROR_RECON * 1000 = 5000 ms). The sixth error
					// makes the count 6 > 5, so retrying stops and the counter is reset. msg.arg1
					// is 0 for the size-probing task and 1 or 2 for a segment thread.
					if(_downError > DOWN_ERROR_RECON) {
						// 已经超次，链接=下载失败，不再继续
						_downError = 0;
						// 当前是否有网络，网络有的话，暂停列表，否则停掉其他的
						if(BaseUtils.checkNetWork(HongBoxApplication.getInstance().
								getApplicationContext())) {
							// With a network available, only this download is paused: pause() also
							// removes any pending retries from _handler, and the manager moves to
							// the next waiting file. Without a network, the manager stops
							// downloading altogether.
							pause(true);
							ApkDownloaderManager.getInstance().startNextWaitingDownloadFile();
						} else {
							ApkDownloaderManager.getInstance().stopDownloadFile();
						}
						
					} else {
						// 延迟再次启动线程
						LogUtil.d(Tag, "网络错误：延时   " + DOWN_ERROR_RECON + " s 重新启动下载线程+thread"+msg.arg1);
						// The retry is posted on _handler itself. pause() and doDownload() both
						// clear it through removeCallbacksAndMessages.
						_handler.postDelayed(new ErrorConnectRun(msg.arg1), DOWN_ERROR_RECON * 1000);
					}
				}
				break;
			// 子线程下载完成
			case MSG_INSTALL:
				// 合并文件
				ApkDownloaderManager.getInstance().ExecurRun.execute(new MergeFileRun());
				break;
			// 下载中
			case MSG_PERCENT: 
				// 累加下载
				_downSize += msg.arg2;
				// 排除暂停
				if(ST_PAUSE != _state) {
					// A total larger than the file size means the saved segments no longer match
					// the server file. For example, 1004 bytes counted against a 1000-byte file
					// wipes the segment data and rows, resets progress to 0 and starts a fresh
					// DownloaderFileTask.
					if(_downSize > _fileSize) {
						LogUtil.e(Tag, "下载进度错误：_downSize==" + _downSize +
								"   _fileSize==" + _fileSize);
						
						cleanDownData();
						
						ToastUtil.getInstance().showToast("下载错误，正在重新下载...", 0);
						
						// 重新计算
						_downSize = 0;
						sendMsg(MSG_PERCENT, _downSize, _fileSize);
						
						// 重新开始下载
						threadDown = null;
						// Because cleanDownData emptied infos, the new task re-probes the size and
						// re-splits the file instead of resuming.
						threadDown = new Thread(new DownloaderFileTask());
						threadDown.start();
					} else {
						sendMsg(MSG_PERCENT, _downSize, _fileSize);
					}
				}
				break;
			// 等待安装、开始安装
			case MSG_INSTALL_IM:
				// InstallApk posts this code to _handler before installing. It sets the flag here
				// and forwards the state to the UI.
				_isInstalling = true;// 设置为安装中
				sendMsg(MSG_INSTALL_IM, _downSize, _fileSize);
				break;
			// 储存空间不足
			case MSG_NOTSTORATE:
				// When space runs out, a download that already has bytes is shown as paused; one
				// with no bytes returns to the initial "download" state.
				if(_downSize > 0) {
					_state = ST_PAUSE;
					sendMsg(MSG_PAUSE, _downSize, _fileSize);
				} else {
					_state = ST_INIT;
					sendMsg(MSG_DOWN, _downSize, _fileSize);
				}
				// 继续下一个
				ApkDownloaderManager.getInstance().startNextWaitingDownloadFile();
				ToastUtil.getInstance().showToast("存储空间不足", 0);
				break;
			// 文件进行安装
			case MSG_INSTALL_IO:// 安装完成
				// This clears the installing flag, so checkNowState can report the next state and
				// InstallApk can run again.
				_isInstalling = false;
				break;
			// 安装失败
			case MSG_INSTALL_FAILE:
				// A package that fails the check in InstallApk has already been deleted by then.
				// Progress, segment rows and temporary files are cleared here, and the whole
				// download restarts from byte 0.
				_downSize = 0;
				_isInstalling = false;
				ToastUtil.getInstance().showToast("安装包已损坏，正在重新下载...", 0);
				
				cleanDownData();
				
				// 重新计算
				sendMsg(MSG_PERCENT, _downSize, _fileSize);
				
				// 重新开始下载
				threadDown = null;
				threadDown = new Thread(new DownloaderFileTask());
				threadDown.start();
				
				break;
			}
		}
	};
	
	// 下载文件异常处理Run
	public class ErrorConnectRun implements Runnable {
		/**
		 * A value of 0 targets the main DownloaderFileTask. Values 1..DOWN_THREAD_COUNT target
		 * segment threads, stored at threadSub[_threadId - 1].
		 */
		int _threadId = 0;
		public ErrorConnectRun(int threadId) {
			_threadId = threadId;
		}
		@Override
		public void run() {
			// 不是暂停状态
			if(ST_PAUSE != _state) {
				// The main task is restarted only if it is not still alive, which avoids two
				// probes running side by side.
				if(_threadId == 0) {
					LogUtil.e(Tag, "_state==" + _state );
					// 启动失败的线程
					if(threadDown != null && threadDown.isAlive()) {
						LogUtil.e(Tag, "下载错误处理：下载主线程不再重新启动");
					} else {					
						LogUtil.e(Tag, "下载错误处理：重新启动下载主线程");
						// 启动下主载线程
						threadDown = null;
						threadDown = new Thread(new DownloaderFileTask());
						threadDown.start();
					}
				} else {
					// 主线程是否运行中
					if(threadDown != null && threadDown.isAlive()) {
						LogUtil.e(Tag, "下载错误处理：下载主线程运行中,下载子线程不再重新启动");
					} else {
						for (DownloadInfo info: infos) {
							if(info.getThreadId() == _threadId) {
								// 下载子线程是否运行中
								if(threadSub[_threadId - 1] != null && threadSub[_threadId - 1].isAlive()) {
									LogUtil.e(Tag, "下载错误处理：子线程  threadID="+_threadId + "运行中 ，不再重新启动");
								} else {								
									// 启动下载子线程
									LogUtil.e(Tag, "下载错误处理：重新启动下载子线程 ：" + _threadId);
									threadSub[_threadId - 1] = null;
									// The offsets come from the in-memory entry. DownloaderFileRun
									// recomputes the completed size from the segment file length,
									// so a stale compeleteSize does no harm.
									threadSub[_threadId - 1] = new Thread(new DownloaderFileRun(
											info.getThreadId(), info.getStartPos(), info.getEndPos(),
											info.getCompeleteSize(), info.getUrl(), info.getLocalPath()));
									threadSub[_threadId - 1].start();
								}
							}
						}
					}
				}
			}
		}
	};
	
	// 创建下载文件数据 ****************************************************************************
	public DownloaderFile(String adAppId, String packageName, String urlstr, 
			Context context, int taskType) {
		// The order matters here: getApkSavePathByURL sets _apkName, which the stale-path check
		// below and deleteTmpFile depend on. The temp-path lookup also needs _context to be set
		// first.
		setState(ST_INIT);
		
		this.taskType = taskType;
		
		_context = context;
		_packageName = packageName;
		_urlStr = urlstr;		
		_localFile = getApkSavePathByURL(urlstr);
		_localTmpFile = getApkTmpSavePathByURL(urlstr);
		_adAppId = adAppId;
		
		infos = new ArrayList<DownloadInfo>();
		// This replaces the fresh list with the segment rows saved for this URL.
		infos = ApkDownloaderManager.getInstance().DBLoader.getInfos(_urlStr);
		
		// 文件名称发生变化，清空数据库原始数据
		int len = infos.size();
		String compPath1 = "";
		for(int i=0;i<len;i++) {
			DownloadInfo info = infos.get(i);
			compPath1 = info.getLocalPath();
			// If any saved segment path does not contain the current APK name (for example, the
			// URL now ends in a different file name), all rows and temporary files for this URL
			// are dropped. The loop ends after the first mismatch because cleanDownData also
			// empties infos.
			if(!compPath1.contains(_apkName)) {
				cleanDownData();
				break;
			}
		}
		
		// Exactly one slot per segment; thread id n occupies index n - 1.
		threadSub = new Thread[DOWN_THREAD_COUNT];
		
		for(DownloadInfo info: infos) {
			// The last segment's endPos equals the file length, so the largest endPos restores
			// _fileSize. The sum of saved completed sizes restores _downSize, so the UI can show
			// progress before any thread runs.
			_fileSize = info.getEndPos() > _fileSize ? info.getEndPos() : _fileSize;
			_downSize += info.getCompeleteSize();
			info.toString();
		}
		
		ApkDownloaderManager.getInstance().setApkLocalPath(packageName, _localFile);
	}
	
	public void setType(int taskType) {
		this.taskType = taskType;
	}
	
	// 检查文件名称是否合法
	private String checkName(String name) {
		// Removes every character in this list from the name, then appends ".apk" if it is
		// missing. For example, "game.apk?v=2" becomes "game.apkv=2.apk", and an empty name
		// becomes ".apk".
		String[] ch = {"\\", "/", ":", "\"", "<", ">", "?", "|", "*"};
		
		if(!TextUtils.isEmpty(name)) {
			for(int i=0;i<ch.length;i++) {
				if(name.contains(ch[i]))
					name = name.replace(ch[i], "");
			}
		}
		
		if(!name.endsWith(".apk")) {
			name += ".apk";
		}
		
		return name;
	}
		
	/**
	 * 下载本地目录
	 * @param resUrl the resource url
	 * @return the apk save path by url
	 */
	private String getApkSavePathByURL(String resUrl) {
		String path = "";
		if (TextUtils.isEmpty(resUrl)) {
			return path;
		} else {
			// The name is everything after the last "/". A URL ending in "…/dl/game.apk" yields
			// "game.apk"; a URL ending in "/" yields an empty name, which checkName turns into
			// ".apk".
			String filename = resUrl.substring(resUrl.lastIndexOf("/") + 1, resUrl.length());
			filename = checkName(filename);
			path = getTempFilePath(_context) + filename;
			// This assignment is a side effect: _apkName is later used to name segment files and
			// to match them for deletion.
			_apkName = filename; // 后续获得调用
		}
		
		return path;
	}
	
	// 下载合并辅助文件
	private String getApkTmpSavePathByURL(String resUrl) {
		String path = "", dir = "";
		if (TextUtils.isEmpty(resUrl)) {
			return path;
		} else {
			// Segment files for every download share this one cache subdirectory. They are told
			// apart by the name <dir><apkName>_<threadId>, which is why deletion filters on
			// _apkName.
			dir = getTempFilePath(_context) + "/" + CACHE_FILENAME;
			path = dir;
			File destDir = new File(dir);
			if (!destDir.exists()) {
				destDir.mkdirs();
			}
		}
		return path;
	}
	
	// 获取下载文件本地目录
	private static String gCachePath = "";
	
	// 合并辅助临时文件目录名
	private static String CACHE_FILENAME = "cache/";
	
	/**
	 * gCachePath is static, so it is computed once per process and shared by all instances. It is
	 * the preference root plus "/app/". If that directory cannot be created, it falls back to the
	 * context's cache directory, which means _context must be non-null on the first call.
	 */
	private String getTempFilePath(Context context) {
		String gCacheDir = "";
		if(gCachePath.length() <= 0) {
			gCacheDir = FCPreferUtils.getInstance().getStrByKey(FCPreferUtils.FileRootPath, "") + "/app/";
			gCachePath = gCacheDir;
			File destDir = new File(gCachePath);
			if (!destDir.exists()) {
				boolean ret = destDir.mkdirs();
				if(!ret)
					gCachePath = context.getCacheDir().getAbsolutePath();			
			}
		}
		return gCachePath;
	}
	
	// 删除下载数据，用于升级版本后重新下载
	public void cleanDownData() {
		// This removes the database rows and temporary segment files for this URL and empties
		// infos; it does not delete a finished, merged APK. The empty list is what makes a later
		// DownloaderFileTask re-split the file and a second queued merge do nothing.
		ApkDownloaderManager.getInstance().DBLoader.delete(_urlStr);
		if(infos != null) infos.clear();
		deleteTmpFile();
	}
	
	// 删除合并辅助临时文件
	private void deleteTmpFile() {
		if(_localTmpFile != null) {
			File file = new File(_localTmpFile);
			if(file.exists()) {
				File[] childFile = file.listFiles();
				for(File f: childFile) {
					String filePath = f.getPath();
					// This only deletes files whose path contains this APK's name. The index is
					// always above 0 when there is a match, because the path starts with the
					// directory.
					if(filePath.indexOf(_apkName) > 0) {
						f.delete();						
					}
				}
			}	
		}
	}
	
	public void setContext(Context context) {
		_context = context;
	}
	
	// 返回当前状态
	public char checkNowState() {
		// 判定安装
		boolean isIns = SysCallUtils.checkAppHasInstalled(HongBoxApplication.getInstance().
				getApplicationContext(), _packageName);
		// The states are checked in a fixed order: downloading, waiting, installed, installing,
		// merged file present, partial progress, and finally the manager's wait-pause record. Each
		// branch also pushes the matching code to the UI handlers. An existing merged file also
		// sets _state to ST_DOWNOK.
		boolean isHave = checkApkDowdFinish(_localFile);
		char ret = 0;
		if(isdownloading()) { // 下载中
			if(_downSize >= 0) { // 下载的进度值
				sendMsg(MSG_PERCENT, _downSize, _fileSize);
				ret = DownloaderFile.MSG_PERCENT;
			}
		} else if(getState() == ST_WAITING) { // 等待
			sendMsg(MSG_WAITING, _downSize, _fileSize);
			ret = DownloaderFile.MSG_WAITING;
		} else if(isIns) { // 运行
			sendMsg(MSG_RUN, _downSize, _fileSize);
			ret = DownloaderFile.MSG_RUN;
		} else if(_isInstalling) { // 安装中
			sendMsg(MSG_INSTALL_IM, _downSize, _fileSize);
			ret = MSG_INSTALL_IM;
		} else if(isHave) { // 安装
			_state = ST_DOWNOK;
			sendMsg(MSG_INSTALL, _downSize, _fileSize);
			ret = DownloaderFile.MSG_INSTALL;
		} else if(0 != _downSize) { // 暂停
			sendMsg(MSG_PAUSE, _downSize, _fileSize);
			ret = MSG_PAUSE;
		} else {
			// 应用冲后台删除，直接返回原来状态
			if(ApkDownloaderManager.getInstance()
					.checkIsWaitPause(_adAppId)) {
				sendMsg(MSG_PAUSE, _downSize, _fileSize);
				ret = MSG_PAUSE;
			} else {
				sendMsg(MSG_DOWN, _downSize, _fileSize);
				ret = MSG_DOWN;
			}
		}
		return ret;
	}
	
	// 是否下载中
	protected boolean isdownloading() {
		return getState() == ST_DOWNLOADING;
	}
		
	/**设置用于监听信息交互的Handler
	  * 1.MSG_DOWN处理，自己刷新届面,显示下载按钮
	  * 2.MSG_PERCENT,处理显示进度条，百分比
	  * 3.MSG_INSTALL,显示安装按钮
	  * 4.MSG_INSTALL_IM,显示安装中
	  * 5.MSG_RUN,应用已经安装了，运行按钮
	  * 6.MSG_Paus,暂停，结果显示进度值
	  * 7.MSG_Waiting,等待，应用冲后台关闭的下载数据
	  * */
	public void setHandle(Handler handler) {
		// Only one primary UI handler is kept; a new one replaces the old.
		if(mHandler != null) {
			mHandler = null;
		}
		mHandler = handler;
	}
		
	public void setHandler2(Handler h) {
		mHandler2 = h;
		// A handler attached mid-download gets the current progress at once instead of waiting for
		// the next chunk.
		if(getState() == ST_DOWNLOADING) {
			if(_downSize > 0) sendMsg(MSG_PERCENT, _downSize, _fileSize);
		}
	}
	
	/** 判断输入的资源链接路径对应的资源文件是否已经完全下载完毕并存在在本地 */
	public boolean checkApkDowdFinish(String resUrl) {
		// Only existence is checked, not size or content. Callers pass the local APK path here.
		File file = new File(resUrl);
		if (file.exists())// 如果文件已经存在则视为完全下载，不再重新下载
		{
			return true;
		}
		
		return false;
	}
	
	/** 返回apk文件的保存路径 */
	public String getApkSavePath() {
		return _localFile;
	}
	
	/** 获得此下载apk文件所关联的广告应用id */
	public String getAppId() {
		return _adAppId;
	}
	
	/** 返回文件大小 */
	public long getFileSize() {
		return _fileSize;
	}
	
	// 获得当前下载文件大小值
	public long getDownFileSize() {
		// The result is read from the segment files on disk, so it can differ from _downSize,
		// which is built from progress messages.
		long ds = 0;
		for (DownloadInfo info: infos) {
			File file = new File(info.getLocalPath());
			if(file.exists()) {
				ds += file.length();
			}
		}
		return ds;
	}
	
	/** 获得下载的状态 */
	public int getState() {
		return _state;
	}
	
	// 暂停下载 ****************************************************************************
	public synchronized void pause(boolean isNetError) {
		// The state is set before anything else so segment read loops leave at their next read.
		// isNetError only decides whether the UI message carries obj=true (via sendMsgNew, primary
		// handler only) or obj=false. Clearing _handler also drops pending retries and queued
		// progress messages.
		_state = ST_PAUSE;
		if(isNetError) {
			sendMsgNew(MSG_PAUSE, _downSize, _fileSize);
		} else {
			sendMsg(MSG_PAUSE, _downSize, _fileSize);
		}
		if(_handler != null)
			_handler.removeCallbacksAndMessages(null);
		try {
			notifyAll();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	// 等待后续自动启动 ****************************************************************************
	public synchronized void waiting(boolean isWaiting) {
		// Leaving the waiting state falls back to paused if some bytes exist, otherwise to the
		// initial state, mirroring MSG_NOTSTORATE.
		if(isWaiting) { // 等待
			_state = ST_WAITING;
			sendMsg(MSG_WAITING, _downSize, _fileSize);
		} else {
			if(_downSize > 0) { // 暂停
				_state = ST_PAUSE;
				sendMsg(MSG_PAUSE, _downSize, _fileSize);
			} else { // 下载
				_state = ST_INIT;
				sendMsg(MSG_DOWN, _downSize, _fileSize);
			}
		}
	}
	
	// 看情况启动下载或安装 ****************************************************************************
	public void download(boolean netIsJudge) {
		// A confirmation dialog appears only when the caller has not already judged the network,
		// the device is on a mobile network and the "nonWifiDown" preference is true. Cancel and
		// back send MSG_DOWN; continue allows mobile data and starts the download.
		if(_isUpdate) { // 更新类型下载直接下载
			_isNWifiDown = true;
			doDownload();
		} else {
			if(!netIsJudge && BaseUtils.isMobileNet() 
					&& ZKPreferUtils.getInstance().getBoolByKey("nonWifiDown", false)) {
                    	final DialogManager d = new DialogManager(ZKBaseActivity.getTopAty());
                    	d.initDialog(1, new DialogInterface() {
                    		@Override
                        	public void clickLeftBtn() {  // 取消
                        		d.cancelDialog();
                        		sendMsg(MSG_DOWN, _downSize, _fileSize);
                        	}
                        	@Override
                        	public void clickRightBtn() { // 继续
                        		_isNWifiDown = true;
                        		doDownload();
                        		d.cancelDialog();
                        	}
                        	@Override
                        	public void back() {  // 取消
                        		d.cancelDialog();
                        		sendMsg(MSG_DOWN, _downSize, _fileSize);
                        	}
                        });
                        d.typeNonWifiDownload();
                        d.showDialog();
			} else {
				// Every path that reaches doDownload here sets _isNWifiDown first. That flag is
				// what lets DownloaderFileRun read data while on a mobile network.
				_isNWifiDown = true;
				doDownload();
			}
		}
	}
	
	// 開始下載 ****************************************************************************
	public void doDownload() {
		// An already merged file skips the network entirely: update downloads signal
		// MSG_UPDATE_IN, other downloads go straight to installation.
		boolean isHave = checkApkDowdFinish(_localFile);
		if(isHave) {
			if(_isUpdate)
				sendMsg(MSG_UPDATE_IN, _downSize, _fileSize);
			else
				InstallApk();
		} else {
			// 是否已经在下载中
			if(!isdownloading()) {
				// These counters are reset only when a new run starts, not when a download is
				// already active. Pending messages are cleared so a retry scheduled by an earlier
				// run cannot start a second main task.
				_isPostError = false;
				_downError = 0; // 下载失败重试计数置空
				setState(ST_DOWNLOADING);
				
				sendMsg(MSG_PERCENT, _downSize, _fileSize);
				LogUtil.e(Tag, "doDownload");
				
				if(_handler != null)
					_handler.removeCallbacksAndMessages(null);
				
				// 启动下载主线程
				if(threadDown != null && threadDown.isAlive()) {
					LogUtil.e(Tag, "下载主线程运行中");
				} else {
					threadDown = null;
					threadDown = new Thread(new DownloaderFileTask());
					threadDown.start();
				}
			}
		}
	}
	
	// 安装文件 ****************************************************************************
	public void InstallApk() {
		// The flag blocks a second install while one is in progress. The MSG_INSTALL_IM sent
		// through _handler sets the flag again and tells the UI.
		if(!_isInstalling) {
			_isInstalling = true; // 设置安装中标志
			sendMsgToHandle(MSG_INSTALL_IM, 0, 0);
			
			if(_isUpdate) {
				sendMsg(MSG_UPDATE_IN, _downSize, _fileSize);
			} else {
				String resPath = getApkSavePath();
				boolean isRootGet = ZKPreferUtils.getInstance()
						.getBoolByKey("hasGetRoot", false);
				
				LogUtil.e(Tag, "isRootGet:" + isRootGet);
				LogUtil.e(Tag, "安装:" + resPath);
				
				// A package that fails the check is deleted, and MSG_INSTALL_FAILE makes _handler
				// restart the download from zero.
				if(!SysCallUtils.checkUninatllApkInfo(HongBoxApplication
						.getInstance().getApplicationContext(), resPath)) {
					File f = new File(resPath);
					if(f.exists())
						f.delete();
					sendMsgToHandle(MSG_INSTALL_FAILE, 0, 0);
				} else {
					// 开始安装提交默认提交
					postAppStatus(2);
					
					// 记录下当前应用信息，下次重启打开应用时提示上传安装时间（成功、失败）
					ZKUtils.saveAppStatus(""+_adAppId, 3);
					
					// _handler is passed to the installer so it can take install-related messages.
					SysCallUtils.installApk(HongBoxApplication.getInstance().
							getApplicationContext(), resPath, isRootGet, _handler);
				}
			}
		}
	}
	
	
	// 提交安装成功与否
	public void postAppStatus(int status) {
		// The status codes used in the shown calls are 1 (download start) and 2 (install start),
		// and a success callback for 3 or 4 removes the saved record. Status 4 is not saved
		// locally; if a record exists it is posted as "34", otherwise as "4". A taskType other
		// than 1–3 leaves the API suffix empty.
		if(!_isUpdate) {
			// 最终状态保存
			if(status != 4) {
				ZKUtils.saveAppStatus(""+_adAppId, status);
			}
				
			Map<String, String> postData = new HashMap<String, String>();
			postData.put("adAppId", ""+_adAppId);
			
			// 是否存在最终状态，没有使用，有使用，加前缀“3”
			if(status == 4 && ZKUtils.appStatasHasRecord(_adAppId)) {
				postData.put("status", "3" + status);
			} else {
				postData.put("status", "" + status);
			}
			
			String api = "";
			switch (taskType) {
				case 1: api = "limitedTask/progress"; break;
				case 2: api = "signTask/progress"; break;
				case 3: api = "jietu/ing";  break;
			}
			
			ReqService.getInstance().req(null, "http://api.service.example/api/android/v1/" + api, 
					HttpRequest.getSendData(postData, "YOUR_API_TOKEN"),
					new RequestCallback() {
				@Override
				public void onSuccess(Object data) {
					if(status == 3 || status == 4) {
						// 删除已保存状态
						ZKUtils.deleteAppStatus(_adAppId);
					}
				}
				
				@Override
				public void onNetVerify() {
				}
				
				@Override
				public void onFail(int errorCode, String errorMessage, HttpRequest req) {
					// 重新上传
					if(errorCode == ReqErrorCode.CODE_NETWORK_TIMEOUT && req.getReqCount() < 3) {
						ReqService.getInstance().req(null, req);
					}
				}
				
				@Override
				public void onCookieExpired() {
				}
			});
		}
	}
			
	/** 检查手机所装载这个应用的安装目录可用大小 单位字节*/
	public synchronized long getPathSize() {
		// Directory creation is attempted first because StatFs needs an existing path; errors
		// there are ignored. The result is the available bytes of the file system holding
		// gCachePath, for example 4096-byte blocks × 1000 free blocks = 4,096,000 bytes.
		try {
			File file = new File(gCachePath);
			if (!file.exists()) {
				file.mkdirs();
			}
			File file2 = new File(_localTmpFile);
			if (!file2.exists()) {
				file2.mkdirs();
			}
		} catch (Exception e) {
		}
		
		StatFs statFS = new StatFs(gCachePath);
		long blockSize = statFS.getBlockSize();
		long blockCount = statFS.getAvailableBlocks();
		long lSize = blockSize * blockCount;
		return lSize;
	}
	
	// 下载文件信息 ////////////////////////////////////////////////////
	
	// 下载文件大小
	private long _fileSize = 0;
	
	// 下载文件已经下载大小
	private long _downSize = 0;
	
	// 下载文件保存临时文件
	private String _localTmpFile;
	
	// 下载链接
	private String _urlStr;
	
	// 下载保存文件
	private String _localFile;
	
	// 下载包名称
	private String _packageName;
	
	// 下载应用id
	private String _adAppId = "";
	
	// 应用名称 （用于检查下载的文件是否改变了 版本）
	private String _apkName;
	
	//下载缓冲区大小
	private static final int DOWN_BUFFER_SIZE = 4098;
	
	//下载线程数
	private static final int DOWN_THREAD_COUNT = 2;
	
	//下载超时时间
	private static final int DOWN_TIMEOUT = 20 * 1000;
	
	//下载异常重连时间
	private static final int DOWN_ERROR_RECON = 5;
	
	//下载的线程
	private Thread threadDown;
	
	//下载子线程
	private Thread[] threadSub;
	
	//计算下载需要的参数
	private List<DownloadInfo> infos;
	
	//SET
	private synchronized void setState(int newState) {
		_state = newState;
	}
	
	// 设置下载更新文件类型
	public void setIsUpdate(boolean isUpdate) {
		_isUpdate = isUpdate;
	}
	
	//置compeleteSize的size
	private void setCompeleteSize(long threadId, long compeleteSize) {
		// Only the in-memory entry is updated, so the merge check sees the final count. The
		// database is updated separately by the caller.
		for(DownloadInfo info : infos) {
			if(info.getThreadId() == threadId) {
				info.setCompeleteSize(compeleteSize);
				break;
			}
		}
	}

	// 向handle里发送更新界面消息 **********************************
	private void sendMsgNew(int state, long arg1, long arg2) {
		// obj=true marks a pause caused by repeated network errors. Only the primary handler gets
		// this message.
		if(mHandler != null) {
			Message msg = Message.obtain();
			msg.what = state; msg.arg1 = (int)arg1;
			msg.arg2 = (int)arg2;
			msg.obj = true;
			mHandler.sendMessage(msg);
		}
	}
	
	/**
	 * Both UI handlers get the same code and numbers; only the primary one receives obj=false. The
	 * switch below only writes logs.
	 */
	private void sendMsg(int state, long arg1, long arg2) {
		if(mHandler != null) {
			Message msg = Message.obtain();
			msg.what = state; msg.arg1 = (int)arg1;
			msg.arg2 = (int)arg2;
			msg.obj = false;
			mHandler.sendMessage(msg);
		}
		
		if(mHandler2 != null) {
			Message msg = Message.obtain();
			msg.what = state; msg.arg1 = (int)arg1;
			msg.arg2 = (int)arg2;
			mHandler2.sendMessage(msg);
		}
		
		switch (state) {
			case MSG_PAUSE:
				LogUtil.e(Tag + "_mHandler", "暂停");
				break;
			case MSG_PERCENT:
				break;
			case MSG_WAITING:
				LogUtil.e(Tag + "_mHandler", "等待");
				break;
			case MSG_DOWN:
				LogUtil.e(Tag + "_mHandler", "下载");
				break;
			case MSG_RUN:
				LogUtil.e(Tag + "_mHandler", "运行");
				break;
			case MSG_INSTALL:
				LogUtil.e(Tag + "_mHandler", "完成:" + arg1);
				break;
			case MSG_INSTALL_IM:
				LogUtil.e(Tag + "_mHandler", "安装中");
				break;
		}
	}
	
	// 向_handler里发送下载信息 ***************************
	private void sendMsgToHandle(int what, long arg1, long arg2) {
		// This is the single channel from worker threads to _handler. Every state change that
		// workers cause goes through here.
		if(_handler != null) {
			Message msg = Message.obtain();
			msg.what = what; msg.arg1 = (int)arg1;
			msg.arg2 = (int)arg2;
			_handler.sendMessage(msg);
		}
	}
	
	// 任务获取下载数据进度 ///////////////////////////////////////////////////////////////////////	
	public class DownloaderFileTask implements Runnable {
		@Override
		public void run() {
			// The connection is opened only to read the content length and is closed in finally.
			// Any failure posts MSG_ERROR with arg1 0, which schedules a restart of this task.
			HttpURLConnection conn = null;
			long fileSize = 0;
			LogUtil.e(Tag, "DownloaderFileTask:" + _urlStr);
			try {
				conn = (HttpURLConnection) new URL(_urlStr).openConnection();
				fileSize = conn.getContentLength();
			} catch (Exception e) {
				e.printStackTrace();
				sendMsgToHandle(MSG_ERROR, 0, 0);
				return;
			} finally {
				try {
					if (conn != null) {
						conn.disconnect();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			LogUtil.e(Tag, "fileSize:" + fileSize);

			// 无效下载调整
			if (fileSize <= 0) {
				// A missing or zero length cannot be split, so it is treated like a network error
				// and retried.
				sendMsgToHandle(MSG_ERROR, 0, 0);
				return;
			}

			// 若内存数据和实际情况不对，删除原来信息，切分新的
			if (_fileSize == 0 || infos.size() == 0 || (_fileSize != fileSize)) {
				// 计算文件需要的大小
				_fileSize = fileSize;

				// 删除原来的文件信息
				cleanDownData();

				//切分文件信息
				long startPos = 0;
				// Example for 1001 bytes: div = 500. Segment 1 covers 0..499 inclusive (500
				// bytes). Segment 2 starts at 500 with endPos = 1001, and is counted as complete
				// at endPos - startPos = 501 bytes. That is why the last segment's completion
				// tests drop the +1.
				long endPos = 0;
				long div =  _fileSize / 2;
				for (int i = 0; i < DOWN_THREAD_COUNT; i++) {					
					// Segment file name: temp directory + APK name + "_" + thread id.
					// deleteTmpFile relies on this naming.
					String tmpPath = _localTmpFile + _apkName + "_" + (i + 1);
					if(i == 1) {						
						startPos = i * div;
						endPos = _fileSize;
						
						DownloadInfo info = new DownloadInfo(i + 1, startPos, endPos, 0,
								_urlStr, tmpPath);
						infos.add(info);
						break;
					} else {					
						startPos = i * div;
						endPos = (i+1) * div - 1;
						DownloadInfo info = new DownloadInfo(i + 1, startPos, endPos, 0,
								_urlStr, tmpPath);
						infos.add(info);
					}					
				}
				
				// 储存下载文件信息
				ApkDownloaderManager.getInstance().DBLoader.insertInfos(infos);
			}

			// 空间不足
			long space = ApkDownloaderManager.getInstance()
					.getStorageDirectorySize(_adAppId);
			// A zero result from the manager is treated as too little storage; the handler then
			// pauses or resets this download and moves on.
			if (space == 0) {
				sendMsgToHandle(MSG_NOTSTORATE, 0, 0);
				return;
			}

			// 开始下载提交报告
			if (!_isPostStart) {
				// The start report is sent at most once per object, and only when a network is
				// present; otherwise it is tried again on the next run.
				if (BaseUtils.checkNetWork(HongBoxApplication
						.getInstance().getApplicationContext())) {
					// 报告开始下载
					postAppStatus(1);
					_isPostStart = true;
				}
			}

			// 计算需要下载的文件信息
			_downSize = 0;
			// Progress is rebuilt from actual segment file lengths, not from the database, so
			// bytes written after the last database update are counted.
			for (DownloadInfo info : infos) {
				File file = new File(info.getLocalPath());
				if (file.exists()) {
					info.setCompeleteSize(file.length());
				} else {
					info.setCompeleteSize(0);
				}
				
				LogUtil.d(Tag, "info:" + info.toString());
				
				_downSize += info.getCompeleteSize();

				// 启动下载子线程
				int i = (int) (info.getThreadId()) - 1;
				// The slot is overwritten with a new thread for each segment, including segments
				// that are already complete; such a thread only posts MSG_INSTALL and exits.
				threadSub[i] = null;
				threadSub[i] = new Thread(new DownloaderFileRun(info.getThreadId(),
						info.getStartPos(), info.getEndPos(), info.getCompeleteSize(),
						info.getUrl(), info.getLocalPath()));
				threadSub[i].start();
			}
			LogUtil.d(Tag, "_downSize:" + _downSize + " _fileSize:" + _fileSize);
		}
	}

	// 合并 ////////////////////////////////////////////////////////////////
	public class MergeFileRun implements Runnable {
		@Override
		public void run() {
			// 两个子线程完成时都会发起合并：同一时间只合并一次，已合并（infos已清空）则不再合并
			synchronized (infos) {
				merge();
			}
		}

		private void merge() {
			// An empty list fails the check, so a second queued merge after a successful one does
			// nothing. Every segment but the last must hold endPos - startPos + 1 bytes; the last
			// must hold endPos - startPos bytes.
			boolean bDownOK = infos.size() > 0; int index = 0;
			for (DownloadInfo info: infos) {
				++index;
				if(index == infos.size()) {
					if(info.getCompeleteSize() != (info.getEndPos() - info.getStartPos())) {
						bDownOK = false;
						break;
					}
				} else {
					if(info.getCompeleteSize() != (info.getEndPos() - info.getStartPos() + 1)) {
						bDownOK = false;
						break;
					}
				}					
			}
			
			if(bDownOK) { // 下载文件合并
				_isPostError = false;
				OutputStream mergedOut = null;
				InputStream in = null;
				try {
					File desFile = new File(_localFile);
					if (desFile.exists()) {
						desFile.delete();
					}

					mergedOut = new FileOutputStream(_localFile);
					// Segment files are appended in list order into the final APK using a 1 MiB
					// buffer; any existing target file is deleted first.
					byte[] buffer = new byte[1024 * 1024];
					int readSize = 0, time = (int) (System.currentTimeMillis() / 1000);
					LogUtil.e(Tag, "start time==" + time);
					for (DownloadInfo info : infos) {
						in = new FileInputStream(info.getLocalPath());
						while ((readSize = in.read(buffer)) != -1) {
							mergedOut.write(buffer, 0, readSize);
						}
						mergedOut.flush();
						in.close();
					}
					LogUtil.e(Tag, "end time==" + time);
					mergedOut.close();
					
					//下载完成
					cleanDownData();
					// This order matters: cleanDownData empties infos before installation, the
					// state becomes ST_DOWNOK, the next queued file is started, and only then is
					// the install triggered.
					setState(ST_DOWNOK);
					ApkDownloaderManager.getInstance().startNextWaitingDownloadFile();
					
					InstallApk();
				} catch (Exception e) {
					// Only the first merge error of a run is reported to analytics; _isPostError
					// is reset when doDownload starts a new run.
					if (!_isPostError) {
						_isPostError = true;
						MobclickAgent.reportError(
								HongBoxApplication.getInstance()
										.getApplicationContext(),
								"合并文件异常1：file=" + _localFile + " Exception e="
										+ e.getMessage());
					}
					e.printStackTrace();
				} finally {
					try {
						if (mergedOut != null) mergedOut.close();
						if (in != null) in.close();
					} catch (Exception e) {
						if (!_isPostError) {
							_isPostError = true;
							MobclickAgent.reportError(HongBoxApplication.getInstance()
											.getApplicationContext(),
									"合并文件异常2：file=" + _localFile + " Exception e="
											+ e.getMessage());
						}
						e.printStackTrace();
					}
				}
			}
		}
	}
	
	// 任务逐一获取下载数据 ////////////////////////////////////////////////////////////////////////
	public class DownloaderFileRun implements Runnable	{		
		// 从哪里开始
		private long startPos;
	    // 每个下载线程下载的结束位置
		protected long endPos;
		// 当前的ID
		private long threadId = -1;
		// 累计下载大小
		private long compeleteSize;
		// 下载路径
		private String urlstr;
		// 保存文件
		private String localFile;
		
		// 下载类的方法型函数
		public DownloaderFileRun(long threadId, long startPos, long endPos, 
				long compeleteSize, String urlstr, String localFile) {
			// The compeleteSize passed in is only a starting value; run() replaces it with the
			// segment file's length.
			this.threadId = threadId;
			this.startPos = startPos;
			this.endPos = endPos;
			this.compeleteSize = compeleteSize;
			this.urlstr = urlstr;
			this.localFile = localFile;
		}
				
		// 开始运行
		@Override
		public void run() {
			HttpURLConnection conn = null; 
			BufferedRandomAccessFile bfile = null;
			InputStream in = null;
			LogUtil.d(Tag, "DownloaderFileRun:" + threadId);
			
			try {
				// 保存点
				File file = new File(localFile);
				if(file.exists()) {
					// The segment file length is the resume point. For example, 200 bytes on disk
					// for segment 1 means the next request starts at byte 200.
					compeleteSize = file.length();
				} else {
					compeleteSize = 0;
				}
				
				// 非最后一段含endPos，共endPos-startPos+1字节；最后一段的endPos为文件长度
				if(compeleteSize >= (endPos - startPos + (threadId < DOWN_THREAD_COUNT ? 1 : 0))) {
					// 合并文件
					sendMsgToHandle(MSG_INSTALL, threadId, 0);
					// An already full segment needs no network; it just reports completion so the
					// merge is attempted.
					return;
				}
				
				conn = (HttpURLConnection) new URL(urlstr).openConnection();
				conn.setConnectTimeout(DOWN_TIMEOUT);
				conn.setRequestMethod("GET");

				// The range asks only for missing bytes. For segment 1 (0..499) with 200 bytes
				// done, the header is "bytes=200-499".
				conn.setRequestProperty("RANGE", "bytes=" + (startPos + compeleteSize) + "-" + endPos);
				
				// "rwd"同步打开
				bfile = new BufferedRandomAccessFile(localFile, "rwd");
				// The segment file holds only this segment's bytes, so the write offset is the
				// completed size, not the absolute file position.
				bfile.seek(compeleteSize);
		
				// 读取远程流数据
				long time = 0; 
				in = conn.getInputStream();
				
				// Data is read only when mobile-data download is allowed or the device is not on a
				// mobile network.
				if(_isNWifiDown || !BaseUtils.isMobileNet()) {
					byte[] buffer = new byte[DOWN_BUFFER_SIZE];
					int off = 0;
					time = (int) (System.currentTimeMillis() / 1000);
					LogUtil.d(Tag, "DownloaderFileRun:" + threadId + "  start");
					// The loop ends at end of stream or once the state becomes ST_PAUSE. A paused
					// segment keeps its partial file and resumes from that length later.
					while ((off = in.read(buffer)) != -1 && getState() != ST_PAUSE) {
						bfile.write(buffer, 0, off);
						compeleteSize += off;
						sendMsgToHandle(MSG_PERCENT, threadId, off);// 仅传输下载进度
						
						//时间改变则刷新数据库一次跟新下载进度
						int temp = (int) (System.currentTimeMillis() / 1000);
						// The database is updated at most once per wall-clock second to limit
						// writes, with a final update after the loop.
						if (temp != time){
							time = temp;
							ApkDownloaderManager.getInstance().DBLoader
								.updataInfos(threadId, compeleteSize, urlstr);				
						}
					}
					bfile.flush();
					//下载写入
					ApkDownloaderManager.getInstance().DBLoader.updataInfos(threadId,
							compeleteSize, urlstr);			
					//更新compeleteSize
					setCompeleteSize(threadId, compeleteSize);
					
					// 完成下载子线程
					if(compeleteSize >= (endPos - startPos + (threadId < DOWN_THREAD_COUNT ? 1 : 0))) {
						// 合并文件
						sendMsgToHandle(MSG_INSTALL, threadId, 0);
					}
				} else {
					// 非WiFi且不允许下载：关闭连接并停止下载
					try {
						// Without permission for mobile data, the stream is closed and the manager
						// stops downloading; no retry is scheduled on this path.
						if(in != null) in.close();
						if(bfile != null) bfile.close();
						if(conn != null) conn.disconnect();
					} catch (Exception e) {
						MobclickAgent.reportError(HongBoxApplication.getInstance()
								.getApplicationContext(),
								"下载中异常4：url=" + urlstr + " Exception e=" + e.getMessage());
						e.printStackTrace();
					}
					
					ApkDownloaderManager.getInstance().stopDownloadFile();
					LogUtil.d(Tag, "stopDownloadFile:");
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Only these two exception types are reported to analytics, once per run. Every
				// exception posts MSG_ERROR with this thread id, which makes the handler schedule
				// a delayed restart of this segment.
				if(e instanceof FileNotFoundException || e instanceof MalformedURLException) {
					if(!_isPostError) {
						_isPostError = true;
						MobclickAgent.reportError(HongBoxApplication.getInstance()
								.getApplicationContext(),
								"下载中异常1：url=" + urlstr + " Exception e=" + e.getMessage());
					}
				}
				sendMsgToHandle(MSG_ERROR, threadId, 0);
			} finally {
				try {
					// Resources are closed here on every path, including after the early-close
					// branch above.
					if(in != null) in.close();
					if(bfile != null) bfile.close();
					if(conn != null) conn.disconnect();
				} catch (Exception e) {
					if(!_isPostError) {
						_isPostError = true;
						MobclickAgent.reportError(HongBoxApplication.getInstance()
								.getApplicationContext(),
								"下载中异常3：url=" + urlstr + " Exception e=" + e.getMessage());
					}
					e.printStackTrace();
				}
			}
		}
	}
}
