/*
 * Declares the ORMLite table for MV themes; its only column is the generated integer id, so
 * ORMLite creates a one-column table.
 */
package com.yixia.videoeditor.po.themedb;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * An MV theme of the recorder.
 * Only registered as a table (created and upgraded by the database migrations); no code reads a
 * column, so it holds only its key.
 */
@DatabaseTable
public class POThemeMv {

    @DatabaseField(generatedId = true)
    public int id;
}
