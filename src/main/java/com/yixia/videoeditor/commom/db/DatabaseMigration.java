/*
 * Declares the schema steps one module supplies to DatabaseHelper2, which calls the matching
 * method on each migration for database creation, upgrade or downgrade.
 */
package com.yixia.videoeditor.commom.db;

import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.support.ConnectionSource;

public interface DatabaseMigration {

    void onCreate(SQLiteDatabase database, ConnectionSource connectionSource);

    void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource,
                   int oldVersion, int newVersion);

    void onDowngrade(SQLiteDatabase database, ConnectionSource connectionSource,
                     int oldVersion, int newVersion);
}
