package com.yixia.videoeditor.po.cache;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A downloaded voice effect kept in the cache, in a POCacheVoiceGroup.
 * Only registered as a table (created and upgraded by the database migrations); no code reads its
 * columns yet.
 */
@DatabaseTable
public class POCacheVoice {

    @DatabaseField(generatedId = true)
    public int id;

    /** Id of the voice on the server. */
    @DatabaseField
    public String voiceId;

    /** The POCacheVoiceGroup it belongs to. */
    @DatabaseField
    public String groupId;

    @DatabaseField
    public String name;

    /** Address it was downloaded from. */
    @DatabaseField
    public String url;

    /** Where the file is stored. */
    @DatabaseField
    public String localPath;

    /** Time of the last use, in milliseconds. */
    @DatabaseField
    public long updatetime;
}
