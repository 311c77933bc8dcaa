/*
 * Creates the SQLite schema for downloads on first open. One table stores per-thread progress:
 * thread id, byte range, completed size, URL and save path. The other stores app monitoring
 * records such as name, task type, award, package, times and post status. Table names are static
 * constants and column names are instance fields, and onCreate joins them into two CREATE
 * statements.
 */
package cn.jaltavia.android.mainapp.apkdownloader;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 创建数据库类，创建数据库和表
 * 
 */
public class DBHelper extends SQLiteOpenHelper {

	/** 数据库名称 */
	public static final String DB_NAME = "HongBxsApp.db";
	/** 数据库版本号 */
	public static final int VERSION_CODE = 2;// 数据库版本

	/** 主键:唯一递增 */
	public static final String ID = "_id";
	/** 表名:下载信息 */
	public static final String TB_NAME = "download_file_info";
	/** 表名:App监控表 */
	public static final String TB_AppMonitor = "app_monitor_info";


	/** 字段:下载线程id */
	public String file_downThreadId = "downThreadId";
	/** 字段:当前线程完成量 */
	public String file_completedSize = "completedSize";
	/** 字段:线程位置开始点 */
	public String file_positionStart = "positionStart";
	/** 字段:线程位置结束点 */
	public String file_positionEnd = "positionEnd";
	/** 字段:下载地址 */
	public String file_downUrl = "downUrl";
	/** 字段:文件保存地址 */
	public String file_fileSavePath = "fileSavePath";


	/** 字段:App名称 */
	public String app_monitor_appName = "monitor_appName";
	/** 字段:任务类型*/
	public String app_monitor_taskType = "monitor_taskType";
	/** 字段:app奖励金额*/
	public String app_monitor_taskAward = "monitor_taskAward";
	/** 字段:包名*/
	public String app_monitor_packageName = "monitor_packageName";
	/** 字段:完成时间*/
	public String app_monitor_finishTime = "monitor_finishTime";
	/** 字段:整个过程总时间*/
	public String app_monitor_allTime = "monitor_endTime";
	/** 字段:存入数据库当前时间*/
	public String app_monitor_recordTime = "monitor_recordTime";
	/** 字段:更新状态*/
	public String app_monitor_postStatus = "monitor_postStatus";
	/** 字段:YdApp_id*/
	public String app_monitor_adAppId = "monitor_adAppId";

	/**
	 * Name and version come from the caller; DB_NAME and VERSION_CODE are not applied here.
	 */
	public DBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		String sql = "";
		// IF NOT EXISTS makes a repeated run harmless, and "_id INTEGER PRIMARY KEY" aliases
		// SQLite's rowid, so ids are assigned on insert.
		sql = "CREATE TABLE IF NOT EXISTS " + TB_NAME + " (" + ID + " INTEGER PRIMARY KEY," + file_downThreadId + " INTEGER," + file_positionStart + " INTEGER,"
				+ file_positionEnd + " INTEGER," + file_completedSize + " INTEGER," + file_downUrl + " VARCHAR," + file_fileSavePath + " VARCHAR)";

		db.execSQL(sql);

		// The field app_monitor_allTime creates the column named "monitor_endTime", so queries
		// must use that column name.
		sql = "CREATE TABLE IF NOT EXISTS " + TB_AppMonitor + " (" + ID + " INTEGER PRIMARY KEY," + app_monitor_appName + " VARCHAR," + app_monitor_taskType + " INTEGER," + app_monitor_taskAward
				+ " VARCHAR," + app_monitor_packageName + " VARCHAR," + app_monitor_finishTime + " INTEGER," + app_monitor_allTime + " INTEGER," + app_monitor_recordTime + " INTEGER,"
				+ app_monitor_postStatus + " INTEGER," + app_monitor_adAppId + " VARCHAR)";
		db.execSQL(sql);
	}

	/**
	 * Empty, so a version change keeps the existing tables as they are, and onCreate does not run
	 * again.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

}
