/*
 * Persists download tasks in one SQLite table through DatabaseHelper, as the concrete store behind
 * DownloadStore. init stores the application context and opens the helper. Every public method
 * calls ensureDatabase first, so a helper that was never created is opened from that stored
 * context. Rows are written column by column from a DownloadTask and read back through
 * cursorToTask, which depends on the fixed column order shared by all three SELECT statements.
 * Each method catches exceptions from the helper and reports false or null instead of throwing.
 */
package com.yixia.download.store;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.yixia.db.DatabaseHelper;
import com.yixia.download.model.DownloadTask;
import com.yixia.download.model.DownloadTaskImpl;
import com.yixia.util.Logger;

import java.util.ArrayList;
import java.util.List;

class DownloadDatabaseStore extends DownloadStore {


    /**
     * Schema version handed to DatabaseConfig together with the database name.
     */
    private final int version = 1;

    /**
     * Application context kept by init and reused by ensureDatabase to open the helper; null until
     * init runs.
     */
    private Context context;
    private DatabaseHelper databaseHelper;

    private final String tableName = "download_data";

    /**
     * _id is the primary key, so insertWithOnConflict with CONFLICT_REPLACE swaps the whole row
     * for an id that already exists.
     */
    private final String createTableSql = "CREATE TABLE IF NOT EXISTS " + tableName + " (" + "_id TEXT NOT NULL PRIMARY KEY"
            + ", title TEXT" + ", url TEXT" + ", icon TEXT" + ", type INTEGER" + ", progress FLOAT"
            + ", size LONG" + ", md5 TEXT" + ", path TEXT" + ", name TEXT" + ", createTime LONG" + ", lastModified LONG" + ")";
    private final String idSelection = " _id = ? ";
    private final String urlSelection = " url = ? ";

    /**
     * All three selects list the columns in the same order, and cursorToTask reads them by
     * position 0 to 11, so adding or moving a column means changing both places.
     */
    private final String selectAllSql = "SELECT _id, title, url, icon, type, progress, size, md5, path, name, createTime, lastModified FROM " + tableName;
    private final String selectByIdSql = "SELECT _id, title, url, icon, type, progress, size, md5, path, name, createTime, lastModified FROM " + tableName + " where " + idSelection;
    private final String selectByUrlSql = "SELECT _id, title, url, icon, type, progress, size, md5, path, name, createTime, lastModified FROM " + tableName + " where " + urlSelection;

    /**
     * Builds a task from the current cursor row. Returns null when _id or url is empty so callers
     * can skip the row; the other columns are copied without checks.
     */
    private DownloadTaskImpl cursorToTask(Cursor cursor) {
        DownloadTaskImpl task = null;

        String id = cursor.getString(0);
        String url = cursor.getString(2);
        if (!TextUtils.isEmpty(id) && !TextUtils.isEmpty(url)) {
            task = new DownloadTaskImpl();
            task.setId(id);
            task.setUrl(url);
            task.setTitle(cursor.getString(1));
            task.setIcon(cursor.getString(3));
            task.setType(cursor.getInt(4));
            task.setProgress(cursor.getFloat(5));
            task.setSize(cursor.getLong(6));
            task.setMd5(cursor.getString(7));
            task.setPath(cursor.getString(8));
            task.setName(cursor.getString(9));
            task.setCreateTime(cursor.getLong(10));
            task.setLastModified(cursor.getLong(11));
        }
        return task;
    }

    /**
     * Opens lazily from the stored context; when init has never supplied a context, openDatabase
     * leaves the helper null.
     */
    private void ensureDatabase() {
        if (null == databaseHelper) {
            openDatabase(context);
        }
    }

    /**
     * Creates the helper at most once, and only with a non-null context, always on the application
     * context; the table itself is created in onCreate.
     */
    private void openDatabase(Context context) {
        if (null == databaseHelper && context != null) {
            databaseHelper = DatabaseHelper.create(context.getApplicationContext(),
                    DatabaseHelper.DatabaseConfig.newInstance("com_yixia_download", version, new DatabaseHelper.UpgradeListener() {

                        @Override
                        public void onCreate(SQLiteDatabase db) {
                            if (!db.isOpen()) {
                                databaseHelper.onOpen(db);
                            }
                            // IF NOT EXISTS keeps a repeated run from failing when the table is
                            // already there.
                            db.execSQL(createTableSql);
                            Logger.d(selectByIdSql);
                            Logger.d(selectByUrlSql);
                        }

                        @Override
                        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                            if (!db.isOpen()) {
                                databaseHelper.onOpen(db);
                            }
                        }

                        @Override
                        public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {

                        }
                    }));
        }
    }

    /**
     * Writes every column from the task, with createTime and lastModified both set to now. A row
     * with the same _id is replaced, so its earlier createTime is lost. Returns true when SQLite
     * reports a row id, and false for a null task or any exception.
     */
    public boolean insert(DownloadTask task) {
        boolean result = false;
        ensureDatabase();
        if (task != null) {
            try {
                SQLiteDatabase sqLiteDatabase = databaseHelper.open();

                ContentValues contentValues = new ContentValues();
                contentValues.put("_id", task.getId());
                contentValues.put("title", task.getTitle());
                contentValues.put("url", task.getUrl());
                contentValues.put("icon", task.getIcon());
                // The type is stored as its numeric value, matching cursorToTask's getInt on
                // column 4.
                contentValues.put("type", task.getType().value);
                contentValues.put("progress", task.getProgress());
                contentValues.put("size", task.getSize());
                contentValues.put("md5", task.getMd5());
                contentValues.put("path", task.getPath());
                contentValues.put("name", task.getName());
                contentValues.put("createTime", System.currentTimeMillis());
                contentValues.put("lastModified", System.currentTimeMillis());

                long insertId = sqLiteDatabase.insertWithOnConflict(tableName, null, contentValues, SQLiteDatabase.CONFLICT_REPLACE);
                if (insertId > -1) {
                    result = true;
                }
            } catch (Exception ignored) {
            }
        }

        return result;
    }

    @Override
    public boolean deleteById(String task_id) {
        boolean result = false;
        ensureDatabase();
        if (!TextUtils.isEmpty(task_id)) {
            try {
                result = databaseHelper.open().delete(tableName, idSelection, new String[]{task_id}) > 0;
            } catch (DatabaseHelper.NullDataBaseException ignored) {

            }
        }

        return result;
    }

    @Override
    public boolean updateProgress(String task_id, float progress) {
        boolean result = false;
        ensureDatabase();
        if (!TextUtils.isEmpty(task_id)) {
            try {
                SQLiteDatabase db = databaseHelper.open();
                ContentValues contentValues = new ContentValues();
                contentValues.put("progress", progress);
                contentValues.put("lastModified", System.currentTimeMillis());
                int uid = db.update(tableName, contentValues, idSelection, new String[]{task_id});
                result = uid > 0;

            } catch (DatabaseHelper.NullDataBaseException ignored) {
            }
        }

        return result;
    }

    @Override
    public boolean saveOrUpdate(String task_id, DownloadTask task) {
        boolean result = false;
        ensureDatabase();
        if (!TextUtils.isEmpty(task_id)) {
            DownloadTask local = findById(task_id);
            if (null == local) {
                result = insert(task);
            } else {
                try {
                    SQLiteDatabase db = databaseHelper.open();
                    ContentValues contentValues = new ContentValues();
                    contentValues.put("_id", task_id);
                    contentValues.put("title", task.getTitle());
                    contentValues.put("url", task.getUrl());
                    contentValues.put("icon", task.getIcon());
                    contentValues.put("type", task.getType().value);
                    contentValues.put("progress", task.getProgress());
                    contentValues.put("size", task.getSize());
                    contentValues.put("md5", task.getMd5());
                    contentValues.put("path", task.getPath());
                    contentValues.put("name", task.getName());
                    contentValues.put("lastModified", System.currentTimeMillis());
                    long uid = db.update(tableName, contentValues, idSelection, new String[]{task_id});
                    result = uid > -1;
                } catch (DatabaseHelper.NullDataBaseException e) {
                    Logger.e("updatePlayLog", e);
                }
            }
        }

        return result;
    }

    @Override
    public DownloadStore init(Context context) {
        this.context = context == null ? null : context.getApplicationContext();
        openDatabase(this.context);
        return this;
    }

    /**
     * Since _id is the primary key, at most one row matches. The loop stops at the first row that
     * converts and passes isValid; otherwise the last converted value, possibly null, is returned.
     */
    public DownloadTask findById(String task_id) {
        DownloadTaskImpl downloadData = null;
        ensureDatabase();
        if (!TextUtils.isEmpty(task_id)) {
            try {
                SQLiteDatabase db = databaseHelper.open();
                Cursor cursor = db.rawQuery(selectByIdSql, new String[]{task_id});
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        downloadData = cursorToTask(cursor);
                        if (downloadData != null && downloadData.isValid()) {
                            break;
                        }
                    }
                    cursor.close();
                }
            } catch (DatabaseHelper.NullDataBaseException e) {
                Logger.e("getReportData", e);
            }
        }
        return downloadData;
    }

    @Override
    public List<DownloadTask> getAll() {
        List<DownloadTask> result = null;
        ensureDatabase();
        try {
            SQLiteDatabase db = databaseHelper.open();
            Cursor cursor = db.rawQuery(selectAllSql, null);
            if (cursor != null) {
                result = new ArrayList<>();
                DownloadTaskImpl data;
                while (cursor.moveToNext()) {
                    data = cursorToTask(cursor);
                    if (data != null && data.isValid()) {
                        result.add(data);
                    }
                }
                cursor.close();
            }
        } catch (DatabaseHelper.NullDataBaseException e) {
            Logger.e("getReportData", e);
        }
        return result;
    }
}
