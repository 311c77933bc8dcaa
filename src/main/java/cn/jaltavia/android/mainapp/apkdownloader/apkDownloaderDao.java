/*
 * Stores and reads per-thread download progress rows in the download_file_info table of a SQLite
 * database built by DBHelper, keyed by download url and thread id. Rows are written from
 * DownloadInfo objects, read back into them by url, updated per thread and url, and removed by
 * url. Every public method is synchronized on the instance because all of them share the db field,
 * which holds whichever handle was opened last.
 */
package cn.jaltavia.android.mainapp.apkdownloader;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class apkDownloaderDao {

    /**
     * Reassigned by each call and closed in the finally blocks; closeDb closes it only if it is
     * still open.
     */
    private SQLiteDatabase db = null;
    private DBHelper dbHelper = null;

    /**
     * Only builds the helper; no database is opened until a method asks for one.
     */
    public apkDownloaderDao(Context context) {
        dbHelper = new DBHelper(context, DBHelper.DB_NAME, null, DBHelper.VERSION_CODE);

    }

    /**
     * Stores the per-thread download records.
     *
     * @param infos
     */
    public synchronized void insertInfos(List<DownloadInfo> infos) {
        try {
            // A null or empty list writes nothing.
            if (infos != null) {
                int size = infos.size();
                for (int i = 0; i < size; i++) {
                    DownloadInfo info = infos.get(i);
                    // SQLiteOpenHelper hands back its cached open database, so asking on every row
                    // reuses one handle, and the finally block closes it once.
                    db = dbHelper.getWritableDatabase();
                    ContentValues values = new ContentValues();
                    // Each DownloadInfo becomes one row: thread id, start, end and completed size
                    // as longs, plus url and save path.
                    values.put(dbHelper.file_downThreadId, Long.valueOf(info.getThreadId()));
                    values.put(dbHelper.file_positionStart, Long.valueOf(info.getStartPos()));
                    values.put(dbHelper.file_positionEnd, Long.valueOf(info.getEndPos()));
                    values.put(dbHelper.file_completedSize, Long.valueOf(info.getCompeleteSize()));
                    values.put(dbHelper.file_downUrl, info.getUrl());
                    values.put(dbHelper.file_fileSavePath, info.getLocalPath());
                    // "_id" is the column insert may set to null if values were empty, which never
                    // happens here because six entries are always put.
                    db.insert("download_file_info", "_id", values);
                }
            }
        } catch (Exception e) {
            // The exception is printed and swallowed; with no transaction, rows inserted before
            // the failure stay in the table.
            e.printStackTrace();
        } finally {
            if (db != null) {
                db.close();
            }
        }
    }

    /**
     * Loads the per-thread download records of a url.
     *
     * @param urlstr
     * @return
     */
    public synchronized List<DownloadInfo> getInfos(String urlstr) {
        // An empty list, never null, is returned when no row matches or the query throws.
        List<DownloadInfo> list = new ArrayList<DownloadInfo>();
        DownloadInfo info = null;
        Cursor cursor = null;
        try {
            db = dbHelper.getReadableDatabase();
            // Selects all columns of rows whose url equals urlstr, passed as a bound argument.
            cursor = db.query("download_file_info", null,
                    dbHelper.file_downUrl + "=?", new String[]{urlstr}, null, null, null);
            while (cursor.moveToNext()) {
                // Columns are found by name, so table column order does not matter; the numeric
                // columns are read as int.
                int threadId = cursor.getInt(cursor.getColumnIndex(dbHelper.file_downThreadId));
                int startPos = cursor.getInt(cursor.getColumnIndex(dbHelper.file_positionStart));
                int endPos = cursor.getInt(cursor.getColumnIndex(dbHelper.file_positionEnd));
                int compeleteSize = cursor.getInt(cursor.getColumnIndex(dbHelper.file_completedSize));
                String url = cursor.getString(cursor.getColumnIndex(dbHelper.file_downUrl));

                String localPath = cursor.getString(cursor.getColumnIndex(dbHelper.file_fileSavePath));

                info = new DownloadInfo(threadId, startPos, endPos, compeleteSize, url, localPath);
                list.add(info);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The cursor is closed before the database it was read from.
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
        }
        return list;
    }

    /**
     * Whether any download record exists for the url.
     *
     * @param url
     * @return
     */
    public synchronized boolean isHasInfors(String url) {
        int count = 0;
        Cursor cursor = null;
        try {
            db = dbHelper.getReadableDatabase();
            cursor = db.query("download_file_info", null, dbHelper.file_downUrl + "=?",
                    new String[]{url}, null, null, null);
            // Only the row count is used; no rows or a failed query both give false.
            count = cursor.getCount();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
        }
        return count > 0;
    }

    /**
     * Updates the completed size of one download thread.
     *
     * @param threadId
     * @param compeleteSize
     * @param urlstr
     */
    public synchronized void updataInfos(long threadId, long compeleteSize, String urlstr) {
        try {
            db = dbHelper.getReadableDatabase();
            ContentValues values = new ContentValues();
            // Only the completed size changes; start and end positions keep their inserted values.
            values.put(dbHelper.file_completedSize, compeleteSize);
            // threadId is turned into a string for the bound argument, e.g. 3 becomes "3", and
            // only rows matching both thread id and url change.
            db.update("download_file_info", values, dbHelper.file_downThreadId + "= ? and "
                    + dbHelper.file_downUrl + "=?", new String[]{threadId + "", urlstr});

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes all download records of the url.
     *
     * @param url
     */
    public synchronized void delete(String url) {
        try {
            db = dbHelper.getReadableDatabase();
            // Removes every row of the url, whatever its thread id.
            db.delete("download_file_info", dbHelper.file_downUrl + "=?", new String[]{url});
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                db.close();
            }
        }
    }

    /**
     * Closes the database and its helper.
     */
    public synchronized void closeDb() {
        if (db != null && db.isOpen()) {
            db.close();
        }
        // Releases whatever database the helper itself still holds.
        dbHelper.close();
    }

}
