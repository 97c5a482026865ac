package com.yixia.videoeditor.po.cache;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A downloaded piece of music kept in the cache.
 * Only registered as a table (created and upgraded by the database migrations); no code reads a
 * column, so it holds only its key.
 */
@DatabaseTable
public class POCacheMusic {

    /**
     * ORMLite generates it on insert, so an unsaved object holds 0.
     */
    @DatabaseField(generatedId = true)
    public int id;
}
