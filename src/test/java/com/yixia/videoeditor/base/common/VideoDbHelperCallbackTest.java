package com.yixia.videoeditor.base.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import com.j256.ormlite.table.DatabaseTableConfig;
import com.yixia.videoeditor.VideoApplication;
import com.yixia.videoeditor.commom.db.DatabaseHelper2;
import com.yixia.videoeditor.po.POAds;
import com.yixia.videoeditor.po.POForward;
import com.yixia.videoeditor.po.PONewsTop;
import com.yixia.videoeditor.po.POUserLike;
import java.io.File;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VideoDbHelperCallbackTest {

    private static boolean hasTable(SQLiteDatabase db, String table) {
        Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name=?", new String[]{table});
        boolean found = c.moveToFirst();
        c.close();
        return found;
    }

    private static boolean hasColumn(SQLiteDatabase db, String table, String column) {
        Cursor c = db.rawQuery("PRAGMA table_info('" + table + "')", null);
        boolean found = false;
        while (c.moveToNext()) found |= column.equals(c.getString(c.getColumnIndex("name")));
        c.close();
        return found;
    }

    @Test
    public void anOldDatabaseIsUpgradedToTheCurrentTables() {
        VideoApplication app = VideoApplication.getInstance();
        String ads = DatabaseTableConfig.extractTableName(POAds.class);
        String newsTop = DatabaseTableConfig.extractTableName(PONewsTop.class);

        // a database left by version 49: the ads table without its url column, no news-top table
        File file = app.getDatabasePath("upgrade.db");
        file.getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
        old.execSQL("CREATE TABLE '" + ads + "' (id INTEGER PRIMARY KEY)");
        old.setVersion(49);
        old.close();

        SQLiteDatabase db = DatabaseHelper2.create(app, "upgrade.db", VideoApplication.DB_VERSION,
                new VideoDbHelperCallback()).getWritableDatabase();

        assertEquals(VideoApplication.DB_VERSION, db.getVersion());
        assertTrue(hasColumn(db, ads, "url"));
        assertTrue(hasTable(db, newsTop));
    }

    @Test
    public void anUpgradeFromVersion26KeepsTheForwardAndLikeTables() {
        VideoApplication app = VideoApplication.getInstance();
        String forward = DatabaseTableConfig.extractTableName(POForward.class);
        String like = DatabaseTableConfig.extractTableName(POUserLike.class);

        // a database left by version 26, which has both tables
        File file = app.getDatabasePath("upgrade26.db");
        file.getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
        old.execSQL("CREATE TABLE '" + forward + "' (id INTEGER PRIMARY KEY)");
        old.execSQL("CREATE TABLE '" + like + "' (id INTEGER PRIMARY KEY)");
        old.setVersion(26);
        old.close();

        SQLiteDatabase db = DatabaseHelper2.create(app, "upgrade26.db", VideoApplication.DB_VERSION,
                new VideoDbHelperCallback()).getWritableDatabase();

        assertTrue(hasTable(db, forward));
        assertTrue(hasTable(db, like));
    }
}
