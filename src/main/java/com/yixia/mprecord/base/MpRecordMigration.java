/*
 * Creates and upgrades the SQLite tables for drafts, theme data, music and net filters, using
 * ORMLite's TableUtils and raw ALTER TABLE statements. onUpgrade runs every step whose version
 * test matches oldVer, in ascending order, so a database several versions behind gets all later
 * steps in one pass. Each step has its own catch, so a failing step is logged and the next one
 * still runs. onDowngrade throws away the schema and its data and rebuilds it through
 * createTables.
 */
package com.yixia.mprecord.base;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;
import com.j256.ormlite.table.TableUtils;
import com.yixia.mprecord.po.MpRecordMusic;
import com.yixia.mprecord.po.MpRecordNetFilter;
import com.yixia.videoeditor.commom.db.DatabaseMigration;
import com.yixia.videoeditor.commom.preferences.PreferenceUtils;
import com.yixia.videoeditor.commom.log.Logger2;
import com.yixia.videoeditor.po.PODrafts;
import com.yixia.videoeditor.po.ThemeSenseTimePO;
import com.yixia.videoeditor.po.themedb.POThemeMusic;
import com.yixia.videoeditor.po.themedb.POThemeStarchaser;

import java.sql.SQLException;

/**
 * 迁移数据表
 */
public class MpRecordMigration implements DatabaseMigration {

    /**
     * isNewInstall is true so the drafts table is created along with the rest.
     */
    @Override
    public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {
        try {
            createTables(connectionSource, true);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource, int oldVer, int currentVer) {
        // Records whether the database came from version 13 or earlier; for example oldVer 10
        // stores true and oldVer 20 stores false.
        PreferenceUtils.putBoolean("record_version_4.0_before", oldVer <= 13);
        // This step runs on every upgrade from above 13, so when the "json" column already exists
        // the ALTER throws and the error is only logged.
        if (oldVer > 13) {
            try {
                db.execSQL(String.format("ALTER TABLE '%s' ADD \"%s\" TEXT",
                        DatabaseTableConfig.extractTableName(PODrafts.class), "json"));
            } catch (Exception e) {
                Log.e("VideoEditor", "SQLException.e=" + e.toString());
            }
        }

        // The steps are cumulative: an upgrade from version 20 runs this block and every later
        // block through the one for versions below 51.
        if (oldVer <= 21) {
            try {
                Log.e("VideoEditor", "<= 21");
                String tablename = DatabaseTableConfig.extractTableName(PODrafts.class);
                db.execSQL(String.format("ALTER TABLE '%s' ADD \"%s\" BOOLEAN DEFAULT FALSE", tablename, "importImage"));
                db.execSQL(String.format("ALTER TABLE '%s' ADD \"%s\" BOOLEAN DEFAULT FALSE", tablename, "importVideo"));
            } catch (Exception e) {
                Log.e("VideoEditor", "SQLException.e=" + e.toString());
            }
        }

        if (oldVer <= 22) {
            try {
                Log.e("VideoEditor", "<= 22");
                String tablename = DatabaseTableConfig.extractTableName(PODrafts.class);
                db.execSQL(String.format("ALTER TABLE '%s' ADD \"%s\" TEXT", tablename, "location"));
                db.execSQL(String.format("ALTER TABLE '%s' ADD \"%s\" TEXT", tablename, "locationText"));
            } catch (Exception e) {
                Log.e("VideoEditor", "SQLException.e=" + e.toString());
            }
        }

        if (oldVer <= 26) {
            try {
                db.execSQL(String.format("ALTER TABLE '%s' ADD \"%s\" TEXT",
                        DatabaseTableConfig.extractTableName(PODrafts.class), "themeTopic"));
            } catch (Exception e) {
                Log.e("VideoEditor", "SQLException.e=" + e.toString());
            }
        }

        if (oldVer <= 30) {
            try {
                String tablename = DatabaseTableConfig.extractTableName(PODrafts.class);
                TableUtils.createTableIfNotExists(connectionSource, POThemeMusic.class);
                db.execSQL(String.format("ALTER TABLE '%s' ADD \"%s\" TEXT", tablename, "importVideoPath"));
            } catch (Exception e) {
                Log.e("VideoEditor", "SQLException.e=" + e.toString());
            }
        }

        // Rebuilds the drafts table from the current PODrafts class and discards its rows. For
        // these versions, the columns added by the earlier ALTER steps are replaced by the new
        // table definition.
        if (oldVer < 33) {
            try {
                TableUtils.dropTable(connectionSource, PODrafts.class, true);
                TableUtils.createTableIfNotExists(connectionSource, PODrafts.class);
            } catch (Exception e) {
                Log.e("VideoEditor", "SQLException.e=" + e.toString());
            }
        }

        if (oldVer < 35) {
            try {
                String tablename = DatabaseTableConfig.extractTableName(PODrafts.class);
                // Below 33 the table was just rebuilt from the current class, so the column is
                // added only to tables kept from versions 33 and 34.
                if (oldVer >= 33) {
                    db.execSQL(String.format("ALTER TABLE '%s' ADD \"%s\" TEXT", tablename, "rewardId"));
                }
            } catch (Exception e) {
                Log.e("VideoEditor", "SQLException.e=" + e.toString());
            }
        }

        if (oldVer < 41) {
            try {
                TableUtils.createTableIfNotExists(connectionSource, POThemeStarchaser.class);
                String tablename = DatabaseTableConfig.extractTableName(PODrafts.class);
                // Each column is checked first because a table rebuilt at the version-33 step may
                // already have it. A duplicate ADD would throw and skip the rest of this block.
                if (!hasColumn(db, tablename, "mediaType")) {
                    db.execSQL(String.format("ALTER TABLE '%s' ADD \"%s\" INTEGER DEFAULT 0", tablename, "mediaType"));
                }
                if (!hasColumn(db, tablename, "videoStatus")) {
                    db.execSQL(String.format("ALTER TABLE '%s' ADD \"%s\" INTEGER DEFAULT 0", tablename, "videoStatus"));
                }
            } catch (Exception e) {
                Log.e("VideoEditor", "SQLException.e=" + e.toString());
            }
        }

        if (oldVer < 44) {
            try {
                // Failures in this step are dropped without logging.
                TableUtils.createTableIfNotExists(connectionSource, ThemeSenseTimePO.class);
            } catch (Exception e) {
            }
        }

        if (oldVer < 49) {
            try {
                String tablename = DatabaseTableConfig.extractTableName(PODrafts.class);
                if (!hasColumn(db, tablename, "desc")) {
                    db.execSQL(String.format("ALTER TABLE '%s' ADD \"%s\" TEXT", tablename, "desc"));
                }
            } catch (Exception e) {
                Log.e("VideoEditor", "cache SQLException.e=" + e.toString());
            }
        }

        if (oldVer < 51) {
            try {
                // The POThemeMusic table is removed, and the MpRecordMusic and MpRecordNetFilter
                // tables are created if they are missing.
                TableUtils.dropTable(connectionSource, POThemeMusic.class, true);
                TableUtils.createTableIfNotExists(connectionSource, MpRecordMusic.class);
                TableUtils.createTableIfNotExists(connectionSource, MpRecordNetFilter.class);
            } catch (Exception e) {
                Log.e("VideoEditor", "cache SQLException.e=" + e.toString());
            }
        }
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, ConnectionSource connectionSource, int oldVer, int currentVer) {
        // Any downgrade loses all stored drafts and theme rows. Failures are swallowed, so a
        // failure partway leaves the database partly rebuilt.
        try {
            dropTables(connectionSource, true);
            createTables(connectionSource, true);
        } catch (Exception e) {
        }
    }

    /**
     * isNewInstall decides whether the drafts table is included. PODrafts and ThemeSenseTimePO use
     * createTable, which fails when the table already exists. A java.sql.SQLException from these
     * calls is not caught here and ends the method before the music and filter tables are created,
     * while an android.database.SQLException is only logged.
     */
    private void createTables(ConnectionSource connectionSource, boolean isNewInstall)
            throws SQLException {
        try {
            if (isNewInstall) {
                TableUtils.createTable(connectionSource, PODrafts.class);
            }

            // 创建表
            TableUtils.createTable(connectionSource, ThemeSenseTimePO.class);

            TableUtils.createTableIfNotExists(connectionSource, MpRecordMusic.class);
            TableUtils.createTableIfNotExists(connectionSource, MpRecordNetFilter.class);
        } catch (android.database.SQLException e) {
            Logger2.logStackTrace(e);
        }
    }

    /**
     * Drops use ignoreErrors true, so a missing table is not an error. This also drops the
     * POThemeMusic table, which createTables never recreates.
     */
    private void dropTables(ConnectionSource connectionSource, boolean isNewInstall)
            throws android.database.SQLException, SQLException {
        TableUtils.dropTable(connectionSource, ThemeSenseTimePO.class, true);
        if (isNewInstall) {
            TableUtils.dropTable(connectionSource, PODrafts.class, true);
        }
        TableUtils.dropTable(connectionSource, POThemeMusic.class, true);

        TableUtils.dropTable(connectionSource, MpRecordMusic.class, true);
        TableUtils.dropTable(connectionSource, MpRecordNetFilter.class, true);
    }

    /**
     * Reads the table's CREATE statement stored in sqlite_master, which SQLite rewrites on ALTER
     * TABLE ADD, so columns added by earlier steps are found. It returns false if the query fails.
     */
    private boolean hasColumn(SQLiteDatabase db, String tableName, String columnName) {
        boolean hasColumn = false;
        Cursor cursor = null;
        try {
            StringBuilder builder = new StringBuilder();
            builder.append("name = '").append(tableName);
            // This is a LIKE substring test, case-insensitive for ASCII letters. For "desc", any
            // occurrence of that text anywhere in the CREATE statement counts as a match.
            builder.append("' AND sql LIKE '%").append(columnName).append("%'");
            cursor = db.query("sqlite_master", null, builder.toString(), null, null, null, null);

            hasColumn = cursor.getCount() > 0;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return hasColumn;
    }
}
