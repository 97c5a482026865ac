package com.yixia.videoeditor.po.cache;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A group of cached voice effects (POCacheVoice).
 * Only registered as a table (created and upgraded by the database migrations); no code reads a
 * column, so it holds only its key.
 */
@DatabaseTable
public class POCacheVoiceGroup {

    /**
     * ORMLite generates it on insert, so an unsaved object holds 0.
     */
    @DatabaseField(generatedId = true)
    public int id;
}
