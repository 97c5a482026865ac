/*
 * Keeps the app's ORMLite SQLite schema in step with the stored database version through three
 * callbacks. onCreate builds the tables with createAllTables. onDowngrade drops the tables with
 * dropAllTables and builds them again, discarding the rows of each dropped table. onUpgrade
 * rebuilds everything for versions up to 13; otherwise it walks a chain of version thresholds in
 * ascending order, each adding tables or columns, resetting tables, or clearing rows. Tables are
 * handled through TableUtils on the ConnectionSource, while new columns are added with raw ALTER
 * TABLE statements on the SQLiteDatabase, most of them guarded by hasColumn.
 */
package com.yixia.videoeditor.base.common;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;
import com.j256.ormlite.table.TableUtils;
import com.yixia.videoeditor.VideoApplication;
import com.yixia.videoeditor.commom.db.DatabaseMigration;
import com.yixia.videoeditor.commom.preferences.PreferenceUtils;
import com.yixia.videoeditor.commom.log.Logger2;
import com.yixia.videoeditor.po.DBDeliverCacheModel;
import com.yixia.videoeditor.po.POAds;
import com.yixia.videoeditor.po.POCaption;
import com.yixia.videoeditor.po.POCaptionType;
import com.yixia.videoeditor.po.POChannel;
import com.yixia.videoeditor.po.POChannelOper;
import com.yixia.videoeditor.po.PODownload;
import com.yixia.videoeditor.po.POForward;
import com.yixia.videoeditor.po.POLike;
import com.yixia.videoeditor.po.POMVandMusicTitle;
import com.yixia.videoeditor.po.POMessage;
import com.yixia.videoeditor.po.POMessageFriends;
import com.yixia.videoeditor.po.POMessageTalk;
import com.yixia.videoeditor.po.PONewsTop;
import com.yixia.videoeditor.po.POPrivateMessage;
import com.yixia.videoeditor.po.POSatistics;
import com.yixia.videoeditor.po.POSatisticsCache;
import com.yixia.videoeditor.po.POSearchHistory;
import com.yixia.videoeditor.po.POTopic;
import com.yixia.videoeditor.po.POUploadStatistics;
import com.yixia.videoeditor.po.POUser;
import com.yixia.videoeditor.po.POUserAt;
import com.yixia.videoeditor.po.POUserLike;
import com.yixia.videoeditor.po.PoFilling;
import com.yixia.videoeditor.po.Reward.PORewardUpload;
import com.yixia.videoeditor.po.cache.POCacheMusic;
import com.yixia.videoeditor.po.cache.POCacheMv;
import com.yixia.videoeditor.po.cache.POCacheVoice;
import com.yixia.videoeditor.po.cache.POCacheVoiceGroup;
import com.yixia.videoeditor.po.detail.CommentInfo;
import com.yixia.videoeditor.po.themedb.POThemeMv;
import com.yixia.videoeditor.po.themedb.POThemeStarchaser;
import com.yixia.videoeditor.po.themedb.POThemeVoice;
import com.yixia.videoeditor.recorder.xkx.POMusicTitle;
import com.yixia.videoeditor.recorder.xkx.PONoGroupMusicTitle;
import com.yixia.videoeditor.recorder.xkx.POSecondMusicTitle;
import com.yixia.videoeditor.recorder.xkx.POXKXTitle;
import com.yixia.videoeditor.recorder.xkx.Theater.po.POCacheTheater;
import com.yixia.videoeditor.recorder.xkx.Theater.po.POTheaterTitle;

import java.sql.SQLException;

public class VideoDbHelperCallback implements DatabaseMigration {

    /**
     * Drops the tables in the listed order, passing ifExists through, so with true a missing table
     * is skipped rather than an error. PoFilling and POThemeStarchaser are not in this list, and
     * createAllTables makes exactly those two with createTableIfNotExists, so their rows survive a
     * drop-and-rebuild. A drop that throws java.sql.SQLException stops the remaining drops, and
     * the exception goes to the caller.
     */
    private void dropAllTables(ConnectionSource connectionSource, boolean ifExists) throws SQLException {
        TableUtils.dropTable(connectionSource, POChannel.class, ifExists);
        TableUtils.dropTable(connectionSource, POUserAt.class, ifExists);
        TableUtils.dropTable(connectionSource, POMessage.class, ifExists);
        TableUtils.dropTable(connectionSource, POTopic.class, ifExists);
        TableUtils.dropTable(connectionSource, POUser.class, ifExists);
        TableUtils.dropTable(connectionSource, PODownload.class, ifExists);
        TableUtils.dropTable(connectionSource, POMessageFriends.class, ifExists);

        TableUtils.dropTable(connectionSource, POChannelOper.class, ifExists);
        TableUtils.dropTable(connectionSource, POSearchHistory.class, ifExists);
        TableUtils.dropTable(connectionSource, POCaptionType.class, ifExists);
        TableUtils.dropTable(connectionSource, POCaption.class, ifExists);

        TableUtils.dropTable(connectionSource, POMVandMusicTitle.class, ifExists);
        TableUtils.dropTable(connectionSource, POXKXTitle.class, ifExists);

        TableUtils.dropTable(connectionSource, POForward.class, ifExists);
        TableUtils.dropTable(connectionSource, POUserLike.class, ifExists);
        TableUtils.dropTable(connectionSource, POThemeMv.class, ifExists);

        TableUtils.dropTable(connectionSource, PONoGroupMusicTitle.class, ifExists);
        TableUtils.dropTable(connectionSource, POSecondMusicTitle.class, ifExists);

        TableUtils.dropTable(connectionSource, POSatistics.class, ifExists);
        TableUtils.dropTable(connectionSource, POSatisticsCache.class, ifExists);
        TableUtils.dropTable(connectionSource, POThemeVoice.class, ifExists);

        TableUtils.dropTable(connectionSource, POCacheMusic.class, ifExists);
        TableUtils.dropTable(connectionSource, POCacheMv.class, ifExists);
        TableUtils.dropTable(connectionSource, POCacheVoice.class, ifExists);
        TableUtils.dropTable(connectionSource, POCacheVoiceGroup.class, ifExists);

        TableUtils.dropTable(connectionSource, POMusicTitle.class, ifExists);
        TableUtils.dropTable(connectionSource, PORewardUpload.class, ifExists);
        TableUtils.dropTable(connectionSource, POLike.class, ifExists);

        TableUtils.dropTable(connectionSource, POTheaterTitle.class, ifExists);
        TableUtils.dropTable(connectionSource, POCacheTheater.class, ifExists);
        TableUtils.dropTable(connectionSource, POUploadStatistics.class, ifExists);

        TableUtils.dropTable(connectionSource, POPrivateMessage.class, ifExists);
        TableUtils.dropTable(connectionSource, POMessageTalk.class, ifExists);
        TableUtils.dropTable(connectionSource, POAds.class, ifExists);
        TableUtils.dropTable(connectionSource, DBDeliverCacheModel.class, ifExists);
        TableUtils.dropTable(connectionSource, CommentInfo.class, ifExists);
        TableUtils.dropTable(connectionSource, PONewsTop.class, ifExists);
    }

    /**
     * Creates every table with plain createTable, except the two that dropAllTables keeps, so an
     * existing table makes the call throw. The
     * ifExists flag is not read. Only android.database.SQLException is caught, and the first
     * failure skips every table after it in this list.
     */
    private void createAllTables(ConnectionSource cs, boolean ifExists) throws SQLException {
        try {
            TableUtils.createTable(cs, POChannel.class);
            TableUtils.createTable(cs, POUserAt.class);
            TableUtils.createTable(cs, POMessage.class);
            TableUtils.createTable(cs, POTopic.class);
            TableUtils.createTable(cs, POUser.class);
            TableUtils.createTable(cs, PODownload.class);
            TableUtils.createTable(cs, POMessageFriends.class);
            TableUtils.createTable(cs, POChannelOper.class);
            TableUtils.createTable(cs, POSearchHistory.class);
            TableUtils.createTable(cs, POCaptionType.class);
            TableUtils.createTable(cs, POCaption.class);
            TableUtils.createTable(cs, POMVandMusicTitle.class);
            TableUtils.createTable(cs, POXKXTitle.class);
            TableUtils.createTable(cs, POThemeMv.class);
            TableUtils.createTable(cs, PONoGroupMusicTitle.class);
            TableUtils.createTable(cs, POSecondMusicTitle.class);
            TableUtils.createTableIfNotExists(cs, PoFilling.class);
            TableUtils.createTable(cs, POSatistics.class);
            TableUtils.createTable(cs, POSatisticsCache.class);
            TableUtils.createTable(cs, POThemeVoice.class);
            TableUtils.createTable(cs, POCacheMusic.class);
            TableUtils.createTable(cs, POCacheMv.class);
            TableUtils.createTable(cs, POCacheVoice.class);
            TableUtils.createTable(cs, POCacheVoiceGroup.class);

            TableUtils.createTable(cs, POMusicTitle.class);
            TableUtils.createTable(cs, PORewardUpload.class);
            TableUtils.createTable(cs, POLike.class);

            TableUtils.createTable(cs, POTheaterTitle.class);
            TableUtils.createTable(cs, POCacheTheater.class);
            TableUtils.createTable(cs, POUploadStatistics.class);
            TableUtils.createTableIfNotExists(cs, POThemeStarchaser.class);
            TableUtils.createTable(cs, POPrivateMessage.class);
            TableUtils.createTable(cs, POMessageTalk.class);
            TableUtils.createTable(cs, POAds.class);
            TableUtils.createTable(cs, DBDeliverCacheModel.class);
            TableUtils.createTable(cs, CommentInfo.class);
            TableUtils.createTable(cs, PONewsTop.class);
        } catch (android.database.SQLException e) {
            Logger2.logStackTrace(e);
        }
    }

    /**
     * 是否有此列
     */
    private boolean hasColumn(SQLiteDatabase db, String tableName, String columnName) {
        Cursor cursor = null;
        StringBuilder sql = new StringBuilder();
        // Builds the where clause for sqlite_master. For table "T" and column "url" it reads: name
        // = 'T' AND sql LIKE '%url%'. The test is a substring match on the stored CREATE statement
        // text, not a lookup in a column list, so the column name also matches when it appears
        // inside a longer name or anywhere else in that statement.
        sql.append("name ").append("=").append(" '").append(tableName).append("' AND sql LIKE ").append("'%")
                .append(columnName).append("%'");
        try {
            // sqlite_master holds one row per schema object, and its sql column holds the CREATE
            // text. A count above zero means the named table exists and its text contains the
            // column name. A missing table gives zero rows, so the method returns false.
            cursor = db.query("sqlite_master", null, sql.toString(), null, null, null, null);
            return cursor.getCount() > 0;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        // Also reached when the query throws. Callers then run their ALTER TABLE, and an ALTER on
        // a column that already exists fails inside the caller's own try.
        return false;
    }

    /**
     * 升级的时候会调用此方法
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, ConnectionSource cs, int oldVersion, int newVersion) {
        // Logs the version pair both through Logger2 and straight to Logcat under the same tag.
        Logger2.debugTagged(TAG, "+++++++++++oldversion=" + oldVersion + " newVersion= " + newVersion + "-----------------");
        Log.e(TAG, "+++++++++++oldversion=" + oldVersion + " newVersion= " + newVersion + "-----------------");
        // 删除所有表格，重新生成
        if(oldVersion < 20){
            if (oldVersion <= 13) {
                try {
                    dropAllTables(cs, true);
                    createAllTables(cs, true);
                    // Returns only when both the drop and the rebuild complete without a
                    // java.sql.SQLException. If one escapes, it is logged and execution falls
                    // through into every threshold block below, working on whatever tables are
                    // left.
                    return;
                } catch (Exception e) {
                    Log.e(TAG, "SQLException.e=" + e.toString());
                }
            }
        }

        // Each threshold block runs for every old version at or below its bound, in ascending
        // order, and has its own try. A failure in one block is logged or ignored, and the later
        // blocks still run. Example: oldVersion 30 skips every block up to 29, runs the 30 block,
        // then runs every block from 32 through 52; oldVersion 52 runs none of them.
        if(oldVersion <= 20){
            try {
                // Dropping and recreating PODownload and POChannelOper empties them, so any rows
                // stored under the old layout are lost.
                TableUtils.dropTable(cs, PODownload.class, true);
                TableUtils.createTable(cs, PODownload.class);

                TableUtils.dropTable(cs, POChannelOper.class, true);
                TableUtils.createTable(cs, POChannelOper.class);

            } catch (Exception e) {
                Log.e(TAG, "SQLException.e=" + e.toString());
            }
        }

        if(oldVersion <= 21){
            try {
                Log.e(TAG, "<= 21");
                // The table name comes from the ORMLite annotations on POChannel, so the raw SQL
                // targets the same table that TableUtils uses.
                final String tableName = DatabaseTableConfig.extractTableName(POChannel.class);
                final String columnName = "lastTime";
                String type = "LONG";
                // The DEFAULT value is joined to the format string before formatting. The
                // statement becomes ALTER TABLE '<table>' ADD "lastTime" LONG DEFAULT 0. Unlike
                // later blocks, there is no hasColumn check, so an existing column makes this
                // throw.
                sqLiteDatabase.execSQL(String.format("ALTER TABLE '%s' ADD \"%s\" %s DEFAULT " + 0, tableName, columnName, type));
                // The three statements run in sequence in one try. If either execSQL throws, the
                // steps after it are skipped, including clearing POChannel.
                sqLiteDatabase.execSQL("DROP TABLE POFeed");
                TableUtils.clearTable(cs, POChannel.class);
            } catch (Exception e) {
                Log.e(TAG, "SQLException.e=" + e.toString());
            }
        }

        if (oldVersion <= 22) {
            // 增加一张点赞表
            try {
                Log.e(TAG, "<= 22");
                // Plain createTable throws when the table already exists; the error is only
                // logged.
                TableUtils.createTable(cs, POUserLike.class);
            } catch (Exception e) {
                Log.e(TAG, "SQLException.e=" + e.toString());
            }
        }

        if (oldVersion <= 25) {
            try {
                // Any failure to create POForward is dropped without logging, so the column steps
                // below still run.
                TableUtils.createTable(cs, POForward.class);
            } catch (Exception e) {
            }

            try {
                final String tableNameUser = DatabaseTableConfig.extractTableName(POUser.class);
                String columnName = "forwardId";
                String type = "TEXT";
                // Each ALTER has its own try, so a forwardId column that already exists on POUser
                // does not stop the same column from being added to POChannel. The outer catch
                // only sees failures outside these two inner tries.
                try {
                    sqLiteDatabase.execSQL(String.format("ALTER TABLE '%s' ADD \"%s\" %s", tableNameUser, columnName, type));
                } catch (Exception e) {
                }

                final String tableNameChannel = DatabaseTableConfig.extractTableName(POChannel.class);
                try {
                    sqLiteDatabase.execSQL(String.format("ALTER TABLE '%s' ADD \"%s\" %s", tableNameChannel, columnName, type));
                } catch (Exception e) {
                }
            } catch (Exception e) {
                Log.e(TAG, "SQLException.e=" + e.toString());
            }
        }

        if (oldVersion <= 26) {
            try {
                // Dropping and then creating if absent always leaves both caption tables empty
                // with the current layout. POSearchHistory is reset the same way below.
                TableUtils.dropTable(cs, POCaption.class, true);
                TableUtils.dropTable(cs, POCaptionType.class, true);
                TableUtils.createTableIfNotExists(cs, POCaption.class);
                TableUtils.createTableIfNotExists(cs, POCaptionType.class);

                TableUtils.dropTable(cs, POSearchHistory.class, true);
                TableUtils.createTable(cs, POSearchHistory.class);
            } catch (Exception e) {
                Log.e(TAG, "SQLException.e=" + e.toString());
            }
        }

        if (oldVersion <= 27) {
            try {
                Log.e(TAG, "oldVersion <= 27");
                // createTableIfNotExists lets this run again without error when the table is
                // already there, for example after the full rebuild path fell through.
                TableUtils.createTableIfNotExists(cs, POMVandMusicTitle.class);
            } catch (Exception e) {
                Log.e(TAG, "SQLException.e=" + e.toString());
            }
        }

        if (oldVersion <= 28) {
            try {
                Log.e(TAG, "oldVersion <= 28");
                TableUtils.createTableIfNotExists(cs, POXKXTitle.class);
            } catch (Exception e) {
                Log.e(TAG, "SQLException.e=" + e.toString());
            }
        }

        if (oldVersion <= 29) {
            try {
                Log.e(TAG, "oldVersion <= 29");
                // Stores false for key "isInitMv" in the "musicandmv" preferences before touching
                // the tables. The numbered Logcat lines after it mark how far the block got before
                // a failure.
                PreferenceUtils.putBoolean(VideoApplication.getContext(), "musicandmv", "isInitMv", false);
                Log.e(TAG, "1");
                Log.e(TAG, "2");
                // Both tables are ensured before clearing because clearTable needs an existing
                // table. The end state is two present but empty tables.
                TableUtils.createTableIfNotExists(cs, POMVandMusicTitle.class);
                Log.e(TAG, "3");
                TableUtils.createTableIfNotExists(cs, POXKXTitle.class);
                Log.e(TAG, "4");
                TableUtils.clearTable(cs, POMVandMusicTitle.class);
                Log.e(TAG, "5");
                TableUtils.clearTable(cs, POXKXTitle.class);
                Log.e(TAG, "6");
            } catch (Exception e) {
                Log.e(TAG, "SQLException.e=" + e.toString());
            }
        }

        if (oldVersion <= 30) {
            try {
                TableUtils.createTableIfNotExists(cs, POThemeMv.class);

                // POForward and POUserLike are dropped here even though the 22 and 25 thresholds
                // created them. They are recreated empty right after the drop.
                TableUtils.dropTable(cs, POForward.class, true);
                TableUtils.dropTable(cs, POUserLike.class, true);
                TableUtils.createTable(cs, POForward.class);
                TableUtils.createTable(cs, POUserLike.class);

                // Rows are removed from POChannel and POUser, but their tables and the columns
                // added above stay in place.
                TableUtils.clearTable(cs, POChannel.class);
                TableUtils.clearTable(cs, POUser.class);

            } catch (Exception e) {
                Log.e(TAG, "SQLException.e=" + e.toString());
            }
        }

        // From here the tests use strict less-than, so this block runs for version 31 and below,
        // not for 32.
        if (oldVersion < 32) {
            try {
                // Plain createTable: if POSatistics already exists, the throw also skips creating
                // POSatisticsCache.
                TableUtils.createTable(cs, POSatistics.class);
                TableUtils.createTable(cs, POSatisticsCache.class);
            } catch (Exception e) {
                Log.e(TAG, "SQLException.e=" + e.toString());
            }
        }

        if (oldVersion < 33) {
            try {
                TableUtils.createTableIfNotExists(cs, PoFilling.class);
                TableUtils.createTableIfNotExists(cs, POSecondMusicTitle.class);
                TableUtils.createTableIfNotExists(cs, PONoGroupMusicTitle.class);

                // Writes the same preference flag as the 29 block. Versions 29 and below therefore
                // set it twice, and every version below 33 ends with it false.
                PreferenceUtils.putBoolean(VideoApplication.getContext(), "musicandmv", "isInitMv", false);
                TableUtils.createTableIfNotExists(cs, POThemeVoice.class);
            } catch (Exception e) {
                Log.e(TAG, "SQLException.e=" + e.toString());
            }
        }

        if (oldVersion < 34) {
            try {
                // All five calls are create-if-absent, so for a pre-existing table the block keeps
                // going instead of stopping at it.
                TableUtils.createTableIfNotExists(cs, POCacheMusic.class);
                TableUtils.createTableIfNotExists(cs, POCacheMv.class);
                TableUtils.createTableIfNotExists(cs, POCacheVoice.class);
                TableUtils.createTableIfNotExists(cs, POCacheVoiceGroup.class);
                TableUtils.createTableIfNotExists(cs, POMusicTitle.class);
            } catch (Exception e) {
                Log.e(TAG, "SQLException.e=" + e.toString());
            }
        }

        if (oldVersion < 35) {
            try {
                TableUtils.createTableIfNotExists(cs, PORewardUpload.class);
            } catch (Exception e) {
                Log.e(TAG, "SQLException.e=" + e.toString());
            }
        }

        if (oldVersion < 36) {
            try {
                final String tableName = DatabaseTableConfig.extractTableName(PORewardUpload.class);
                // The hasColumn guard lets the block run again without trying to add a column
                // twice. Each column is checked and added on its own.
                if (!hasColumn(sqLiteDatabase, tableName, "suid")) {
                    sqLiteDatabase.execSQL(String.format("ALTER TABLE '%s' ADD \"%s\" %s", tableName, "suid", "TEXT"));
                }

                if (!hasColumn(sqLiteDatabase, tableName, "topics")) {
                    sqLiteDatabase.execSQL(String.format("ALTER TABLE '%s' ADD \"%s\" %s", tableName, "topics", "TEXT"));
                }
            } catch (Exception e) {
                Log.e(TAG, "SQLException.e=" + e.toString());
            }
        }

        if (oldVersion < 37) {
            try {
                TableUtils.createTableIfNotExists(cs, POLike.class);
            } catch (Exception e) {
                Log.e(TAG, "SQLException.e=" + e.toString());
            }
        }

        if (oldVersion < 38) {
            try {
                // The four checks run in order in one try. A failed ALTER skips only the columns
                // after it.
                final String tableName = DatabaseTableConfig.extractTableName(POChannel.class);

                if (!hasColumn(sqLiteDatabase, tableName, "download_url")) {
                    sqLiteDatabase.execSQL(String.format("ALTER TABLE '%s' ADD \"%s\" %s", tableName, "download_url", "TEXT"));
                }

                if (!hasColumn(sqLiteDatabase, tableName, "downloadCompleteTime")) {
                    // Numeric columns get DEFAULT 0, so rows that already exist read 0 rather than
                    // null; the TEXT columns have no default.
                    sqLiteDatabase.execSQL(String.format("ALTER TABLE '%s' ADD \"%s\" %s DEFAULT " + 0, tableName, "downloadCompleteTime", "LONG"));
                }

                if (!hasColumn(sqLiteDatabase, tableName, "download_status")) {
                    sqLiteDatabase.execSQL(String.format("ALTER TABLE '%s' ADD \"%s\" %s DEFAULT " + 0, tableName, "download_status", "INTEGER"));
                }

                if (!hasColumn(sqLiteDatabase, tableName, "video_localpath")) {
                    sqLiteDatabase.execSQL(String.format("ALTER TABLE '%s' ADD \"%s\" %s", tableName, "video_localpath", "TEXT"));
                }
            } catch (Exception e) {
                Log.e(TAG, "SQLException.e=" + e.toString());
            }
        }

        if (oldVersion < 39) {
            try {
                // These use plain createTable, so the first table that already exists throws and
                // the tables after it in this block are not made.
                TableUtils.createTable(cs, POTheaterTitle.class);
                TableUtils.createTable(cs, POCacheTheater.class);
                TableUtils.createTable(cs, POUploadStatistics.class);
            } catch (Exception e) {
                Log.e(TAG, "SQLException.e=" + e.toString());
            }
        }

        if (oldVersion < 40) {
            try {
                final String tableName = DatabaseTableConfig.extractTableName(POChannel.class);

                if (!hasColumn(sqLiteDatabase, tableName, "push_info")) {
                    sqLiteDatabase.execSQL(String.format("ALTER TABLE '%s' ADD \"%s\" %s", tableName, "push_info", "TEXT"));
                }
            } catch (Exception e) {
                Log.e(TAG, "SQLException.e=" + e.toString());
            }
        }

        if (oldVersion < 41) {
            try {
                // Create-if-absent, matching createAllTables, which also creates this table only
                // when it is missing.
                TableUtils.createTableIfNotExists(cs, POThemeStarchaser.class);

            } catch (Exception e) {
                Log.e(TAG, "SQLException.e=" + e.toString());
            }
        }

        if (oldVersion < 42) {
            try {
                // The POAds table and both columns share one try whose catch discards the
                // exception without logging. A failure ends the block quietly.
                TableUtils.createTableIfNotExists(cs, POAds.class);


                final String tableName = DatabaseTableConfig.extractTableName(POLike.class);
                if (!hasColumn(sqLiteDatabase, tableName, "scmtid")) {
                    sqLiteDatabase.execSQL(String.format("ALTER TABLE '%s' ADD \"%s\" %s", tableName, "scmtid", "TEXT"));
                }

                final String tableName1 = DatabaseTableConfig.extractTableName(POUser.class);
                if (!hasColumn(sqLiteDatabase, tableName1, "message_receive_flag")) {
                    sqLiteDatabase.execSQL(String.format("ALTER TABLE '%s' ADD \"%s\" %s", tableName1, "message_receive_flag", "TEXT"));
                }
            } catch (Exception e) {
            }
        }

        if (oldVersion < 43) {
            try {
                // Failures here are also discarded without a log line.
                TableUtils.createTableIfNotExists(cs, POPrivateMessage.class);
                TableUtils.createTableIfNotExists(cs, POMessageTalk.class);
            } catch (Exception e) {
            }
        }

        // No block has bound 44, so versions 43 and 44 both start their upgrade at this block.
        if (oldVersion < 45) {
            try {
                final String tableName = DatabaseTableConfig.extractTableName(POChannel.class);
                // The three cache columns are INTEGER with DEFAULT 0, so existing POChannel rows
                // read 0 for each.
                if (!hasColumn(sqLiteDatabase, tableName, "cachevideotype")) {
                    sqLiteDatabase.execSQL(String.format("ALTER TABLE '%s' ADD \"%s\" %s DEFAULT " + 0, tableName, "cachevideotype", "INTEGER"));
                }
                if (!hasColumn(sqLiteDatabase, tableName, "cachevideoprogress")) {
                    sqLiteDatabase.execSQL(String.format("ALTER TABLE '%s' ADD \"%s\" %s DEFAULT " + 0, tableName, "cachevideoprogress", "INTEGER"));
                }
                if (!hasColumn(sqLiteDatabase, tableName, "isvideoover")) {
                    sqLiteDatabase.execSQL(String.format("ALTER TABLE '%s' ADD \"%s\" %s DEFAULT " + 0, tableName, "isvideoover", "INTEGER"));
                }
            } catch (Exception e) {
                Log.e(TAG, "cache SQLException.e=" + e.toString());
            }
        }

        if (oldVersion < 46) {
            try {
                final String tableName = DatabaseTableConfig.extractTableName(POChannel.class);
                // One guarded INTEGER column on POChannel, defaulting to 0 for existing rows.
                if (!hasColumn(sqLiteDatabase, tableName, "talentV")) {
                    sqLiteDatabase.execSQL(String.format("ALTER TABLE '%s' ADD \"%s\" %s DEFAULT " + 0, tableName, "talentV", "INTEGER"));
                }

            } catch (Exception e) {
                Log.e(TAG, "cache SQLException.e=" + e.toString());
            }
        }

        if (oldVersion < 47) {
            try {
                // The new table comes first, so a failure in its creation also skips the four
                // POChannel columns below.
                TableUtils.createTableIfNotExists(cs, DBDeliverCacheModel.class);

                final String tableName = DatabaseTableConfig.extractTableName(POChannel.class);
                if (!hasColumn(sqLiteDatabase, tableName, "source")) {
                    sqLiteDatabase.execSQL(String.format("ALTER TABLE '%s' ADD \"%s\" %s", tableName, "source", "TEXT"));
                }
                if (!hasColumn(sqLiteDatabase, tableName, "channelId")) {
                    sqLiteDatabase.execSQL(String.format("ALTER TABLE '%s' ADD \"%s\" %s", tableName, "channelId", "TEXT"));
                }
                if (!hasColumn(sqLiteDatabase, tableName, "contentId")) {
                    sqLiteDatabase.execSQL(String.format("ALTER TABLE '%s' ADD \"%s\" %s", tableName, "contentId", "TEXT"));
                }
                if (!hasColumn(sqLiteDatabase, tableName, "impressionId")) {
                    sqLiteDatabase.execSQL(String.format("ALTER TABLE '%s' ADD \"%s\" %s", tableName, "impressionId", "TEXT"));
                }
            } catch (Exception e) {
                Log.e(TAG, "cache SQLException.e=" + e.toString());
            }
        }

        if (oldVersion < 48) {
            try {
                // Create-if-absent, so running this block again leaves any existing CommentInfo
                // rows untouched.
                TableUtils.createTableIfNotExists(cs, CommentInfo.class);
            } catch (Exception e) {
                Log.e(TAG, "cache SQLException.e=" + e.toString());
            }
        }

        if (oldVersion < 50) {
            try {
                // No blocks have bound 49 or 51, so versions 48 and 49 both reach this step and
                // versions 50 and 51 go straight to the last block.
                TableUtils.createTableIfNotExists(cs, PONewsTop.class);
            } catch (Exception e) {
                Log.e(TAG, "SQLException.e=" + e.toString());
            }
        }

        if (oldVersion < 52) {
            try {
                // hasColumn is a text match on the POAds CREATE statement, so "url" counts as
                // present if that text already contains it anywhere.
                final String tableName = DatabaseTableConfig.extractTableName(POAds.class);
                if (!hasColumn(sqLiteDatabase, tableName, "url")) {
                    sqLiteDatabase.execSQL(String.format("ALTER TABLE '%s' ADD \"%s\" %s", tableName, "url", "TEXT"));
                }
            } catch (Exception e) {
                Log.e(TAG, "SQLException.e=" + e.toString());
            }
        }
    }

    /**
     * 降级时删除所有表格，重新生成
     */
    @Override
    public void onDowngrade(SQLiteDatabase sqLiteDatabase, ConnectionSource cs, int oldVersion, int newVersion) {
        // Drops with ifExists true and rebuilds. Any exception is discarded, leaving the schema in
        // whatever state the failing step reached. PoFilling and POThemeStarchaser are not dropped
        // and keep their rows.
        try {
            dropAllTables(cs, true);
            createAllTables(cs, true);
        } catch (Exception e) {
        }
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase, ConnectionSource cs) {
        Logger2.debugTagged(TAG, "onCreate");
        try {
            // Passes true, but createAllTables does not read the flag. A java.sql.SQLException
            // from a table creation is only printed, and the tables after it in the list are not
            // created.
            createAllTables(cs, true);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shared Logcat and Logger2 tag used by every log call in this class.
     */
    private static final String TAG = "VideoEditor";
}
