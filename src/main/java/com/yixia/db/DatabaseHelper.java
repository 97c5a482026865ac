/*
 * Wraps SQLiteOpenHelper so that each database is described by a DatabaseConfig and built through
 * create, which rejects a null context or config. The first open() makes the framework open or
 * create the file and run onCreate, onUpgrade or onDowngrade as the stored version demands. Each
 * hook forwards to the config's listener and does nothing when there is none. open() turns both a
 * thrown RuntimeException and a null result into the checked NullDataBaseException, so callers
 * handle one failure path.
 */
package com.yixia.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Plain SQLite open helper whose schema steps are supplied by the caller: the database name, its
 * version and an {@link UpgradeListener} come in a {@link DatabaseConfig}. The file is opened lazily,
 * on the first {@link #open()}.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    /** Schema steps run by the helper when the database file is made or its version changes. */
    public interface UpgradeListener {
        void onCreate(SQLiteDatabase db);

        void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);

        void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion);
    }

    /** Name, version and schema steps of one database. */
    public static class DatabaseConfig {
        private final String name;
        private final int version;
        private final UpgradeListener listener;

        private DatabaseConfig(String name, int version, UpgradeListener listener) {
            this.name = name;
            this.version = version;
            this.listener = listener;
        }

        public static DatabaseConfig newInstance(String name, int version, UpgradeListener listener) {
            return new DatabaseConfig(name, version, listener);
        }
    }

    /** Thrown by {@link #open()} when the database cannot be opened. */
    public static class NullDataBaseException extends Exception {
        public NullDataBaseException(String message, Throwable cause) {
            super(message, cause);
        }
    }

    private final DatabaseConfig config;

    private DatabaseHelper(Context context, DatabaseConfig config) {
        // No cursor factory is passed. The framework rejects a version below 1 with
        // IllegalArgumentException, so a config version of 0 fails here, inside create.
        super(context, config.name, null, config.version);
        this.config = config;
    }

    public static DatabaseHelper create(Context context, DatabaseConfig config) {
        if (context == null || config == null) {
            throw new IllegalArgumentException("context and config are required");
        }
        return new DatabaseHelper(context, config);
    }

    /**
     * The writable database, created or migrated first when needed.
     *
     * @throws NullDataBaseException when it cannot be opened
     */
    public SQLiteDatabase open() throws NullDataBaseException {
        SQLiteDatabase db;
        try {
            // Runs the create, upgrade or downgrade hook on the first call. SQLiteException and
            // other failures there arrive as RuntimeException and are wrapped with the database
            // name.
            db = getWritableDatabase();
        } catch (RuntimeException e) {
            throw new NullDataBaseException("cannot open database " + config.name, e);
        }
        if (db == null) {
            throw new NullDataBaseException("cannot open database " + config.name, null);
        }
        return db;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        if (config.listener != null) {
            config.listener.onCreate(db);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (config.listener != null) {
            config.listener.onUpgrade(db, oldVersion, newVersion);
        }
    }

    /**
     * Overriding this replaces the framework's default, which throws when the version drops; with
     * no listener a downgrade passes without any schema step.
     */
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (config.listener != null) {
            config.listener.onDowngrade(db, oldVersion, newVersion);
        }
    }
}
