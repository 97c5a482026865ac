/*
 * Checks what VideoApplication's start-up leaves behind under Robolectric, where
 * TestVideoApplication is the Application in use, and that a signed-in user outlives the loss of
 * in-memory state until logout. Robolectric creates a fresh application for every test, which is
 * why the second test can expect nobody to be signed in at its start.
 */
package com.yixia.videoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.yixia.videoeditor.commom.UserManager;
import com.yixia.videoeditor.commom.db.DbHelper;
import com.yixia.videoeditor.commom.log.CrashHandler;
import com.yixia.videoeditor.po.POUser;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VideoApplicationTest {

    @Test
    public void startSetsUpTheAppParts() {
        VideoApplication app = VideoApplication.getInstance();
        assertSame(RuntimeEnvironment.getApplication(), app);
        assertTrue(Fresco.hasBeenInitialized());
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler);
        assertTrue(app.getLogDir().isDirectory());

        // the database is created with the app's tables
        SQLiteDatabase db = VideoApplication.getOrmHelper().getWritableDatabase();
        assertEquals(VideoApplication.DB_VERSION, db.getVersion());
        // sqlite_master lists the schema, and the table is looked up under the name POUser.
        Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name=?", new String[]{"POUser"});
        // moveToFirst returns false when no row matched, which means the table is missing.
        assertTrue(c.moveToFirst());
        c.close();
    }

    @Test
    public void signInIsKeptAcrossARestartUntilLogout() {
        assertFalse(VideoApplication.isLogin());

        POUser user = new POUser();
        user.suid = "u100";
        user.token = "tok-100";
        user.nickname = "Alice";
        // The user is stored in both places: the preferences bring the login back, and the
        // database row is what existsInDb checks.
        UserManager.saveUserToPrefs(VideoApplication.getInstance(), user);
        new DbHelper<POUser>().create(user);

        // a restart drops what is in memory; the user comes back from the preferences
        UserManager.getInstance().clearUser();
        assertTrue(VideoApplication.isLogin());
        assertEquals("u100", VideoApplication.getCurrentSuid());
        assertEquals("tok-100", VideoApplication.getToken());
        // The empty default is returned only when no nickname was found.
        assertEquals("Alice", VideoApplication.getNickName(""));
        assertTrue(UserManager.getInstance().existsInDb("u100"));

        VideoApplication.logout();
        assertFalse(VideoApplication.isLogin());
        // After logout the token reads as an empty string, not null.
        assertEquals("", VideoApplication.getToken());
    }
}
