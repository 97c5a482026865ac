/*
 * Sends ad report events and third-party tracking URLs over HTTP, and keeps any that fail to send
 * in two SQLite tables so they can be sent again later. Report events go by POST to a URL taken
 * from Config, with the shared commonParams added to each request. Third-party URLs go by GET
 * after their timestamp macros are replaced. flushPending resends every stored row and runs at the
 * end of init and after each successful send. init must run with a Context before rows can be
 * stored or read. The class also watches Config and copies its id and version into request
 * headers.
 */
package com.yixia.sdk.report;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Pair;

import com.yixia.db.DatabaseHelper;
import com.yixia.http.XHttp;
import com.yixia.http.XHttpClient;
import com.yixia.http.XHttpHandler;
import com.yixia.http.XHttpParams;
import com.yixia.http.XHttpRequest;
import com.yixia.http.XHttpResponse;
import com.yixia.sdk.config.Config;
import com.yixia.util.AdvertisingId;
import com.yixia.util.Device;
import com.yixia.util.Logger;
import com.yixia.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * 报告数据暂存,当接口不可用时，暂时把数据存到DB中；以在接口恢复后重新发起请求。
 * <p/>
 * 统计第三方的地址，进行时间戳宏替换后执行统计。
 */
class ReportCache extends StatReporter implements Observer {
    /**
     * Null until init runs. Until then, the database methods that call dbHelper.open() end in
     * their catch blocks, log, and store nothing.
     */
    private DatabaseHelper dbHelper;
    private final String reportTable = "cachedata_new";
    private final String thirdTable = "cachedata_third_new";

    private final String createReportTableSql = "CREATE TABLE IF NOT EXISTS " + reportTable + " (_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, rid TEXT, iid TEXT, source TEXT, type TEXT)";
    private final String createThirdTableSql = "CREATE TABLE IF NOT EXISTS " + thirdTable + " (_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, url TEXT)";
    /**
     * %1$s is the column list and %2$s the table, so format(selectSql, "url", thirdTable) gives
     * "SELECT url FROM cachedata_third_new".
     */
    private final String selectSql = "SELECT %1$s FROM %2$s";

    private XHttpClient httpClient;
    private XHttpParams commonParams;

    /**
     * The client and common params are built here, so report and reportUrl can already send before
     * init. Only storing failures needs the database.
     */
    ReportCache() {
        httpClient = XHttp.newHttpClient();  // 网络请求
        commonParams = XHttpParams.newParams();  // 公共请求参数
        initParams();
    }

    @Override
    public void init(Context context, String userAgent) {
        // Setup runs again only while some piece is missing or the params are empty. After one
        // full init, later calls do nothing, including applying a new userAgent.
        if (dbHelper == null || httpClient == null || commonParams == null || commonParams.isEmpty()) {
            // The application context is handed on, so the helper and AdvertisingId do not hold
            // the caller's context.
            Context mContext = context.getApplicationContext();
            AdvertisingId.initialize(mContext);
            initDatabase(mContext);
            applyUserAgent(userAgent);
        }
    }

    private void initDatabase(Context context) {
        if (dbHelper == null) {
            // Opens database "com_yixia_ad" at schema version 4. onCreate and onUpgrade below both
            // create the two cache tables.
            dbHelper = DatabaseHelper.create(
                    context,
                    DatabaseHelper.DatabaseConfig.newInstance("com_yixia_ad", 4, new DatabaseHelper.UpgradeListener() {
                        @Override
                        public void onCreate(SQLiteDatabase database) {
                            if (!database.isOpen()) dbHelper.onOpen(database);
                            database.execSQL(createReportTableSql);
                            database.execSQL(createThirdTableSql);
                        }

                        @Override
                        public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
                            // Each create statement uses IF NOT EXISTS, so running it on a
                            // database that already has the table is harmless. An old version
                            // outside 1–3 matches no case, and nothing is run for it.
                            switch (oldVersion) {
                                case 1: // 版本1升级，不进行break，顺序后续每个版本升级逻辑
                                case 2:
                                case 3:
                                    // 3个旧版本执行相同的建表语句
                                    database.execSQL(createReportTableSql);
                                    database.execSQL(createThirdTableSql);
                                    break;
                            }
                        }

                        @Override
                        public void onDowngrade(SQLiteDatabase database, int oldVersion, int newVersion) {
                        }
                    })
            );
        }
    }

    //============================ COMMON START ============================//

    private void applyUserAgent(String userAgent) {
        // Registers this object with Config for header updates, refills the params if they are
        // empty, then resends rows stored in earlier sessions.
        httpClient = httpClient == null ? XHttp.newHttpClient() : httpClient;
        httpClient.setUserAgent(userAgent);
        Config.getInstance().register(this);
        initParams();
        flushPending();
    }

    /**
     * One row of reportTable. type keeps the stored code string, which reportCached turns back
     * into a ReportType with fromCode.
     */
    private static class ReportRecord {
        int rowId;
        String reportId;
        String ideaId;
        String source;
        String type;
    }

    /**
     * Synchronized with saveThirdUrl and reportCached on this instance. The type is stored as its
     * code string. Without a helper, the event is dropped without a log entry.
     */
    private synchronized void insertReport(String reportId, String ideaId, String source, ReportType type) {
        if (dbHelper != null) {
            try {
                SQLiteDatabase db = dbHelper.open();
                ContentValues cv = new ContentValues();
                cv.put("rid", reportId);
                cv.put("iid", ideaId);
                cv.put("source", source);
                cv.put("type", type.code);

                db.insert(reportTable, null, cv);
            } catch (Exception e) {
                Logger.e("Report.insert2Database", e);
            }
        }
    }

    /**
     * A null dbHelper throws inside the try and is only logged, so the URL is then not kept.
     */
    private synchronized void saveThirdUrl(String url) {
        try {
            SQLiteDatabase db = dbHelper.open();
            ContentValues cv = new ContentValues();
            cv.put("url", url);
            db.insert(thirdTable, null, cv);
        } catch (Exception e) {
            Logger.e("saveThirdUrl2Db", e);
        }
    }

    /**
     * Stored report rows are resent before stored third-party URLs.
     */
    private void flushPending() {
        reportCached();
        reportThirdUrls();
    }

    /**
     * Every occurrence of each macro is replaced. For example, at 1500000000250 ms the MS macro
     * becomes "1500000000250" and the SS macro becomes "1500000000". The clock is read once per
     * macro. A null or empty URL is returned unchanged.
     */
    private String replaceTimestamps(String url) {
        return TextUtils.isEmpty(url) ? url :
                url.replace("__TIMESTAMP__MS__", String.valueOf(System.currentTimeMillis()))
                        .replace("__TIMESTAMP__SS__", String.valueOf((int) (System.currentTimeMillis() / 1000)));
    }

    /**
     * Fills the params only while they are empty, so repeated calls keep the first values: "os" is
     * "3" and "asi" is a JSON object of device brand and model.
     */
    private void initParams() {
        commonParams = commonParams == null ? XHttpParams.newParams() : commonParams;
        if (commonParams.isEmpty()) {
            commonParams.put("os", "3");
            HashMap<String, Object> dev = new HashMap<>();
            dev.put("br", Device.OS.getDeviceBrand());
            dev.put("md", Device.OS.getModel());
            commonParams.put("asi", Util.map2Json(dev));
        }
    }

    //============================ COMMON END ============================//


    //============================ REPORT START ============================//

    private List<ReportRecord> queryReports() {
        // The list is never null. An empty table or a failed query gives an empty list, which
        // callers loop over directly.
        List<ReportRecord> result = new ArrayList<>();
        try {
            SQLiteDatabase db = dbHelper.open();
            // The getInt and getString indexes 0–4 follow the column order in this string, so both
            // must change together.
            Cursor c = db.rawQuery(String.format(selectSql, "_id, rid, iid, source, type", reportTable), null);
            if (c != null) {
                while (c.moveToNext()) {
                    ReportRecord record = new ReportRecord();
                    record.rowId = c.getInt(0);
                    record.reportId = c.getString(1);
                    record.ideaId = c.getString(2);
                    record.source = c.getString(3);
                    record.type = c.getString(4);

                    result.add(record);
                }
                c.close();
            }
        } catch (Exception e) {
            Logger.e("queryAll", e);
        }
        return result;
    }


    private boolean deleteReport(int id) {
        int res = 0;
        try {
            // True only when at least one row matched. A failed delete is logged and counts as
            // false.
            res = dbHelper.open().delete(reportTable, "_id = ?", new String[]{String.valueOf(id)});
        } catch (Exception e) {
            Logger.e("delById", e);
        }
        return res > 0;
    }

    @Override
    public void report(final String reportId, final String ideaId, final String source, final ReportType type) {
        String url = Config.getInstance().getString(Config.ReqPre.ReqDOMAIN, Config.ReqPre.ReqReport);
        XHttpParams sParams = XHttpParams.newParams();
        sParams.put("report_id", reportId);
        sParams.put("idea_id", ideaId);
        sParams.put("act_type", type.code);
        sParams.put("from", source);
        // The event's own fields come first and the shared device params are appended after them.
        sParams.mergeToEnd(commonParams);
        try {
            // On success, stored rows are flushed. On failure or error, the same four values are
            // stored as a new row for a later flush. Retries only reach the empty onRetry.
            httpClient.post(url, sParams, 3, new XHttpHandler() {
                @Override
                public void onSuccess(XHttpRequest request, XHttpResponse response) {
                    flushPending();
                }

                @Override
                public void onRetry(XHttpRequest request, String error) {
                }

                @Override
                public void onFailed(XHttpRequest request, XHttpResponse response) {
                    Logger.e(TAG, response.getMsg());
                    insertReport(reportId, ideaId, source, type);
                }

                @Override
                public void onError(XHttpRequest request, String error) {
                    Logger.e(TAG, error);
                    insertReport(reportId, ideaId, source, type);
                }
            });
        } catch (Exception ex) {
            // A send that throws before the request starts is stored the same way as a failed one.
            Logger.e(tag, "report.XHttpException", ex);
            insertReport(reportId, ideaId, source, type);
        }
    }

    // 执行所有被缓存的上报
    public synchronized void reportCached() {
        // Each row is deleted before it is resent. A resend that fails again is inserted as a new
        // row with a new _id, so a row is never kept twice. Because any successful resend calls
        // flushPending again, rows inserted in the meantime are picked up by that later pass.
        List<ReportRecord> reports = queryReports();
        if (!Util.isEmpty(reports)) {
            for (ReportRecord record : reports) {
                deleteReport(record.rowId);
                report(record.reportId, record.ideaId, record.source, ReportType.fromCode(record.type));
            }
        }
    }

    //============================ REPORT END ============================//

    //============================ THIRD PART START ============================//

    private boolean deleteThirdUrl(String url) {
        int res = 0;
        try {
            // Deletes by URL value, so every stored copy of the same URL goes at once. Each copy
            // stays in the list read by reportThirdUrls, so each is still sent.
            res = dbHelper.open().delete(thirdTable, "url = ?", new String[]{url});
        } catch (Exception e) {
            Logger.e("delThirdUrlFromDb", e);
        }
        return res > 0;
    }


    // 恢复第三方链接缓存，重新上报
    private void reportThirdUrls() {
        // queryThirdUrls never returns null, so there is no check before the loop.
        List<String> records = queryThirdUrls();
        for (final String url : records) {
            deleteThirdUrl(url);
            reportUrl(url);
        }
    }

    private ArrayList<String> queryThirdUrls() {
        // An empty table or a failed query gives an empty list.
        ArrayList<String> result = new ArrayList<>();
        try {
            SQLiteDatabase db = dbHelper.open();
            Cursor c = db.rawQuery(String.format(selectSql, "url", thirdTable), null);
            if (c != null) {
                while (c.moveToNext()) {
                    result.add(c.getString(0));
                }
                c.close();
            }
        } catch (Exception e) {
            Logger.e("queryAll", e);
        }
        return result;
    }

    @Override
    public void reportUrl(final String url) {
        // A null or empty URL is neither sent nor stored.
        if (!TextUtils.isEmpty(url)) {
            try {
                // Macros are replaced at send time, while saveThirdUrl keeps the raw URL. Each
                // retry therefore carries a new timestamp.
                httpClient.get(replaceTimestamps(url), new XHttpHandler() {

                    @Override
                    public void onSuccess(XHttpRequest request, XHttpResponse response) {
                        // The row was already deleted in reportThirdUrls; a failed send of the
                        // same URL saved in the meantime stays, and flushPending sends it.
                        flushPending();
                    }

                    @Override
                    public void onRetry(XHttpRequest request, String error) {
                    }

                    @Override
                    public void onFailed(XHttpRequest request, XHttpResponse response) {
                        Logger.e(TAG, "reportThird.onFailed." + response.getMsg() + "." +
                                request.getUrlString());
                        saveThirdUrl(url);
                    }

                    @Override
                    public void onError(XHttpRequest request, String error) {
                        Logger.e(TAG, "reportThird.onFailed." + error + "." +
                                request.getUrlString());
                        saveThirdUrl(url);
                    }
                });
            } catch (Exception e) {
                Logger.e(tag, "reportThird.XHttpException", e);
                saveThirdUrl(url);
            }
        }
    }

    @Override
    public void update(Observable observable, Object o) {
        // Only a Boolean true from Config triggers the update. The headers are put on the shared
        // client, so requests made after that carry them.
        if (o != null && o instanceof Boolean && (Boolean) o) {
            Pair<String, String> idver = Config.getInstance().getIdVersion();
            if (idver != null && httpClient != null) {
                httpClient.putHeader("yxt_id", idver.first);
                httpClient.putHeader("yxt_ver", idver.second);
            }
        }
    }

    //============================ THIRD PART END ============================//
}
