package com.yixia.videoeditor.recorder.xkx;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A music category title that belongs to no group.
 * Only registered as a table (created and upgraded by the database migrations); no code reads a
 * column, so it holds only its key.
 */
@DatabaseTable
public class PONoGroupMusicTitle {

    /**
     * The database assigns this key on insert; a new object's id stays 0 until then.
     */
    @DatabaseField(generatedId = true)
    public int id;
}
