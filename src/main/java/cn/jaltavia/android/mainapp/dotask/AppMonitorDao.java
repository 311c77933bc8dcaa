/*
 * Stores per-app monitoring records in the app_monitor_info SQLite table through DBHelper and maps
 * them to and from AppMonitorModel. saveStartTime updates the rows for a package or inserts a new
 * one, and saveArray applies it to a list. getTaskStatus reads one row, getFinishTask reads rows
 * whose post status is 1, and addAppInfoToArray loads rows not yet reported that have a task type.
 * The query and write methods catch exceptions and print them, so failures show up as false, null
 * or empty results rather than as thrown errors.
 */
package cn.jaltavia.android.mainapp.dotask;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.jaltavia.android.mainapp.apkdownloader.DBHelper;

import com.brasarel.utils.LogUtil;

import java.util.ArrayList;

@SuppressLint("SimpleDateFormat")
public class AppMonitorDao {
    /**
     * Created once in the constructor and used by every method; close() closes it.
     */
    private DBHelper dbHelper;

    public AppMonitorDao(Context context) {
        // Passes a null cursor factory, so the default cursor is used; the schema behind DB_NAME
        // must contain app_monitor_info.
        dbHelper = new DBHelper(context, DBHelper.DB_NAME, null, DBHelper.VERSION_CODE);
    }

    /**
     * A null where clause deletes every row; a null helper or database is logged instead of
     * throwing.
     */
    public void clearAll() {
        try {
            if (dbHelper != null) {
                SQLiteDatabase db = dbHelper.getReadableDatabase();
                if (db != null) {
                    db.delete("app_monitor_info", null, null);
                } else {
                    LogUtil.e("AppMonitorDao", "db is null");
                }
            } else {
                LogUtil.e("AppMonitorDao", "dbHelper is null");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * True when at least one row has this package name; a query error is swallowed and reported as
     * false, so saveStartTime would then try an insert.
     */
    public boolean IsExistApp(String packageName) {
        boolean flag = false;
        Cursor cursor = null;
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            cursor = db.query("app_monitor_info", null, dbHelper.app_monitor_packageName + "=?", new String[]{packageName}, null, null, null);
            if (cursor.getCount() > 0) {
                flag = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return flag;
    }

    /**
     * Needs both task id and package name to match and returns null when no row matches or when
     * the query throws.
     */
    public AppMonitorModel getTaskStatus(String adAppId, String packageName) {
        AppMonitorModel appInfo = null;
        Cursor cursor = null;
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            cursor = db.query("app_monitor_info", null, dbHelper.app_monitor_adAppId + "=? and " + dbHelper.app_monitor_packageName + "= ?", new String[]{adAppId, packageName}, null, null, null);
            while (cursor.moveToNext()) {
                appInfo = new AppMonitorModel();
                // Column names differ from model fields: taskType holds awardType, taskAward
                // award, finishTime alreadyPlayTime, allTime mustPlayTime, recordTime lanucherTime
                // and postStatus todayHasPlay. The same mapping is repeated in getFinishTask,
                // addAppInfoToArray and saveStartTime, so a new column must be added in all four.
                appInfo.appName = cursor.getString(cursor.getColumnIndex(dbHelper.app_monitor_appName));
                appInfo.awardType = cursor.getInt(cursor.getColumnIndex(dbHelper.app_monitor_taskType));
                appInfo.award = cursor.getString(cursor.getColumnIndex(dbHelper.app_monitor_taskAward));
                appInfo.packageName = cursor.getString(cursor.getColumnIndex(dbHelper.app_monitor_packageName));

                appInfo.alreadyPlayTime = cursor.getInt(cursor.getColumnIndex(dbHelper.app_monitor_finishTime));
                appInfo.mustPlayTime = cursor.getInt(cursor.getColumnIndex(dbHelper.app_monitor_allTime));
                // Read with getLong because the launch time is a long field, while the other
                // numeric columns map to ints.
                appInfo.lanucherTime = cursor.getLong(cursor.getColumnIndex(dbHelper.app_monitor_recordTime));
                appInfo.todayHasPlay = cursor.getInt(cursor.getColumnIndex(dbHelper.app_monitor_postStatus));
                appInfo.adAppId = cursor.getString(cursor.getColumnIndex(dbHelper.app_monitor_adAppId));

                // Stops after the first matching row, so if several rows match, only the first one
                // SQLite yields is returned.
                break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            // The finally block still runs after this return, so the cursor is closed on the error
            // path too.
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return appInfo;
    }

    /**
     * Returns a new list that is empty, never null, when no row has post status 1 or when the
     * query fails.
     */
    public ArrayList<AppMonitorModel> getFinishTask() {
        ArrayList<AppMonitorModel> arrayAppInfo = new ArrayList<AppMonitorModel>();
        Cursor cursor = null;
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            cursor = db.query("app_monitor_info", null, dbHelper.app_monitor_postStatus + "=1", null, null, null, null);
            while (cursor.moveToNext()) {
                AppMonitorModel appInfo = new AppMonitorModel();
                appInfo.appName = cursor.getString(cursor.getColumnIndex(dbHelper.app_monitor_appName));
                appInfo.awardType = cursor.getInt(cursor.getColumnIndex(dbHelper.app_monitor_taskType));
                appInfo.award = cursor.getString(cursor.getColumnIndex(dbHelper.app_monitor_taskAward));
                appInfo.packageName = cursor.getString(cursor.getColumnIndex(dbHelper.app_monitor_packageName));

                appInfo.alreadyPlayTime = cursor.getInt(cursor.getColumnIndex(dbHelper.app_monitor_finishTime));
                appInfo.mustPlayTime = cursor.getInt(cursor.getColumnIndex(dbHelper.app_monitor_allTime));
                appInfo.lanucherTime = cursor.getLong(cursor.getColumnIndex(dbHelper.app_monitor_recordTime));
                appInfo.todayHasPlay = cursor.getInt(cursor.getColumnIndex(dbHelper.app_monitor_postStatus));
                appInfo.adAppId = cursor.getString(cursor.getColumnIndex(dbHelper.app_monitor_adAppId));
                arrayAppInfo.add(appInfo);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return arrayAppInfo;
    }

    /**
     * Upserts by package name. Values are built from every model field except packageName, then
     * rows with that package are updated or a new row is inserted; e.g. saving a model for the
     * same package twice leaves one row holding the second save's values.
     */
    public void saveStartTime(AppMonitorModel model) {
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put(dbHelper.app_monitor_appName, model.appName);
            values.put(dbHelper.app_monitor_taskType, model.awardType);
            values.put(dbHelper.app_monitor_taskAward, model.award);
            values.put(dbHelper.app_monitor_finishTime, model.alreadyPlayTime);
            values.put(dbHelper.app_monitor_allTime, model.mustPlayTime);
            values.put(dbHelper.app_monitor_postStatus, model.todayHasPlay);
            values.put(dbHelper.app_monitor_recordTime, model.lanucherTime);
            values.put(dbHelper.app_monitor_adAppId, model.adAppId);


            // IsExistApp runs its own query on the same helper; packageName is put only on insert,
            // since the update already selects rows by it.
            if (IsExistApp(model.packageName)) {
                //更新数据
                db.update("app_monitor_info", values, dbHelper.app_monitor_packageName + "=?", new String[]{model.packageName});
            } else {
                //插入数据
                values.put(dbHelper.app_monitor_packageName, model.packageName);
                // The _id null-column hack only applies to an empty ContentValues, and values here
                // always holds eight columns.
                db.insert("app_monitor_info", "_id", values);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //删除单个记录
    public void deleteModle(String adAppId, String packageName) {
        // Matches on both package name and task id; the argument array lists the package first to
        // follow the placeholder order in the where clause.
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            db.delete("app_monitor_info", dbHelper.app_monitor_packageName + "=? and " + dbHelper.app_monitor_adAppId + "=? ", new String[]{packageName, adAppId});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces the contents of the caller's list in place with rows that are not yet reported and
     * have a task type of at least 1.
     */
    public void addAppInfoToArray(ArrayList<AppMonitorModel> arrayAppInfo) {
        Cursor cursor = null;

        if (arrayAppInfo == null) {
            arrayAppInfo = new ArrayList<AppMonitorModel>();
        }
        // Clearing before the query means a failed query leaves the list empty instead of holding
        // old entries.
        arrayAppInfo.clear();
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            // taskType >= 1 excludes rows with awardType 0, which AppMonitorModel marks as no task
            // joined.
            cursor = db.query("app_monitor_info", null, dbHelper.app_monitor_postStatus + "=0 and " + dbHelper.app_monitor_taskType + ">=1", null, null, null, null);//todayHasPlay =0表示还没有提交给服务器

            while (cursor.moveToNext()) {
                AppMonitorModel appInfo = new AppMonitorModel();
                appInfo.appName = cursor.getString(cursor.getColumnIndex(dbHelper.app_monitor_appName));
                appInfo.awardType = cursor.getInt(cursor.getColumnIndex(dbHelper.app_monitor_taskType));
                appInfo.award = cursor.getString(cursor.getColumnIndex(dbHelper.app_monitor_taskAward));
                appInfo.packageName = cursor.getString(cursor.getColumnIndex(dbHelper.app_monitor_packageName));

                appInfo.alreadyPlayTime = cursor.getInt(cursor.getColumnIndex(dbHelper.app_monitor_finishTime));
                appInfo.mustPlayTime = cursor.getInt(cursor.getColumnIndex(dbHelper.app_monitor_allTime));
                appInfo.lanucherTime = cursor.getLong(cursor.getColumnIndex(dbHelper.app_monitor_recordTime));
                appInfo.todayHasPlay = cursor.getInt(cursor.getColumnIndex(dbHelper.app_monitor_postStatus));
                appInfo.adAppId = cursor.getString(cursor.getColumnIndex(dbHelper.app_monitor_adAppId));

                arrayAppInfo.add(appInfo);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Saves each model whose awardType is at least 1 through saveStartTime, one upsert per item
     * with no transaction around the loop; type-0 items are skipped, as in addAppInfoToArray's
     * filter.
     */
    public void saveArray(ArrayList<AppMonitorModel> arrayAppInfo) {
        if (arrayAppInfo != null) {
            for (int i = 0; i < arrayAppInfo.size(); i++) {
                if (arrayAppInfo.get(i).awardType >= 1) {
                    saveStartTime(arrayAppInfo.get(i));
                }
            }
        }
    }

    /**
     * Closes any database the helper has opened; call it once this DAO is no longer needed.
     */
    public void close() {
        dbHelper.close();
    }

}
