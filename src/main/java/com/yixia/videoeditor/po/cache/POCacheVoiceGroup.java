package com.yixia.videoeditor.po.cache;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A group of cached voice effects (POCacheVoice).
 * Only registered as a table (created and upgraded by the database migrations); no code reads its
 * columns yet.
 */
@DatabaseTable
public class POCacheVoiceGroup {

    @DatabaseField(generatedId = true)
    public int id;

    /** Id of the group on the server. */
    @DatabaseField
    public String groupId;

    @DatabaseField
    public String name;

    /** Position in the list. */
    @DatabaseField
    public int sort;
}
