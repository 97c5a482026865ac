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
        // True when sqlite_master has a table row with that name; the name is bound, not
        // concatenated.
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

    /** A database left by the given version with the given (id-only) tables, opened by the app's helper. */
    private static SQLiteDatabase upgradeFrom(int version, String name, String... tables) {
        VideoApplication app = VideoApplication.getInstance();
        File file = app.getDatabasePath(name);
        file.getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
        for (String table : tables) old.execSQL("CREATE TABLE '" + table + "' (id INTEGER PRIMARY KEY)");
        // setVersion stores the version in the file, which the helper then finds when it opens it.
        old.setVersion(version);
        // Closed first, so the helper opens the file itself.
        old.close();
        // getWritableDatabase is what makes the helper open the file and act on its version.
        return DatabaseHelper2.create(app, name, VideoApplication.DB_VERSION,
                new VideoDbHelperCallback()).getWritableDatabase();
    }

    @Test
    public void anOldDatabaseIsUpgradedToTheCurrentTables() {
        String ads = DatabaseTableConfig.extractTableName(POAds.class);
        String newsTop = DatabaseTableConfig.extractTableName(PONewsTop.class);

        // a database left by version 49: the ads table without its url column, no news-top table
        SQLiteDatabase db = upgradeFrom(49, "upgrade.db", ads);

        assertEquals(VideoApplication.DB_VERSION, db.getVersion());
        // The ads table was created with only an id, so a url column here was added by the
        // callback.
        assertTrue(hasColumn(db, ads, "url"));
        // The news-top table was never created, so it exists only if the callback made it.
        assertTrue(hasTable(db, newsTop));
    }

    @Test
    public void aDatabaseOfALaterVersionIsOpenedAtTheCurrentOne() {
        String ads = DatabaseTableConfig.extractTableName(POAds.class);

        // a database left by a later version, whose ads table lacks the url column
        SQLiteDatabase db = upgradeFrom(VideoApplication.DB_VERSION + 1, "downgrade.db", ads);

        // A newer file still ends at DB_VERSION, with its ads table carrying the url column.
        assertEquals(VideoApplication.DB_VERSION, db.getVersion());
        assertTrue(hasColumn(db, ads, "url"));
    }

    @Test
    public void anUpgradeFromVersion26KeepsTheForwardAndLikeTables() {
        String forward = DatabaseTableConfig.extractTableName(POForward.class);
        String like = DatabaseTableConfig.extractTableName(POUserLike.class);

        // a database left by version 26, which has both tables
        SQLiteDatabase db = upgradeFrom(26, "upgrade26.db", forward, like);

        // Both tables existed at version 26 and must still be there afterwards.
        assertTrue(hasTable(db, forward));
        assertTrue(hasTable(db, like));
    }
}
