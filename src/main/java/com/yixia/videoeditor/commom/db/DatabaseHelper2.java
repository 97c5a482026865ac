/*
 * Opens the app's SQLite database through ORMLite and hands schema creation, upgrade and downgrade
 * to the DatabaseMigration list given to create, running them in that order. create stores the
 * name, version and migrations in static fields. getInstance builds each new helper from those
 * fields, so create has to be called before getInstance. Neither method caches a helper; every
 * call returns a new one.
 */
package com.yixia.videoeditor.commom.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.j256.ormlite.android.AndroidDatabaseConnection;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.support.DatabaseConnection;
import com.yixia.videoeditor.ProxyApplication;
import com.yixia.videoeditor.commom.log.Logger2;
import com.yixia.videoeditor.commom.utils.CollectionUtils;

import java.sql.SQLException;
import java.util.Arrays;
import java.util.List;

public class DatabaseHelper2 extends OrmLiteSqliteOpenHelper {


    /**
     * Shared by every helper and replaced on each create call; an empty varargs call leaves an
     * empty list, so the callbacks run no migration.
     */
    private static List<DatabaseMigration> migrations;
    public static String dbName = null;
    public static int dbVersion =0;
    public static synchronized DatabaseHelper2 create(Context ctx, String name, int version, DatabaseMigration... migrationVts) {

        dbName=name;
        dbVersion=version;
        migrations = Arrays.asList(migrationVts);
        return new DatabaseHelper2(ctx, dbName, dbVersion);


    }

    private DatabaseHelper2(Context ctx, String name, int version) {
        super(ctx, name, null, version);

    }
    /**
     * Uses the application context with the values saved by create; before create the version is
     * still 0, which the SQLiteOpenHelper constructor rejects as below 1.
     */
    public static synchronized DatabaseHelper2 getInstance(){
        return new DatabaseHelper2(ProxyApplication.getInstance(), dbName, dbVersion);
    }
    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        Logger2.debugTagged("VideoEditor","onCreate");
        if(CollectionUtils.isNotEmpty(migrations)) {
            for (DatabaseMigration migration : migrations) {
                // A migration that throws aborts the whole step, so the schema change is rolled
                // back rather than kept in part.
                try {
                    migration.onCreate(database, connectionSource);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        }

    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        Logger2.debugTagged("VideoEditor", "+++++++++++oldversion=" + oldVersion + " newVersion= " + newVersion + "-----------------");
        Log.e("VideoEditor", "+++++++++++oldversion=" + oldVersion + " newVersion= " + newVersion + "-----------------");
        // Each migration gets the full old and new version and must pick its own steps; a jump
        // from 1 to 3 reaches every migration once with 1 and 3.
        if (CollectionUtils.isNotEmpty(migrations)) {
            for (DatabaseMigration migration : migrations) {
                try {
                    migration.onUpgrade(database, connectionSource, oldVersion, newVersion);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        }
    }
    @Override
    public void onDowngrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        // The migrations downgrade, through a connection on this database as in onUpgrade; the
        // parent's downgrade would throw before they run.
        DatabaseConnection connection = new AndroidDatabaseConnection(sqLiteDatabase, true);
        // Registering the connection makes DAO calls that the migrations make through
        // connectionSource run on this database; a failure to register is ignored.
        try {
            connectionSource.saveSpecialConnection(connection);
        } catch (SQLException e) {
        }
        if(CollectionUtils.isNotEmpty(migrations)) {

            for (DatabaseMigration migration : migrations) {
                // Unlike create and upgrade, a failing migration here is skipped, so the later
                // ones still run and the connection is cleared afterwards.
                try {
                    migration.onDowngrade(sqLiteDatabase, connectionSource, oldVersion, newVersion);
                } catch (Exception e) {

                }
            }
        }
        connectionSource.clearSpecialConnection(connection);
    }
}
