package com.yixia.videoeditor.po.cache;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A downloaded piece of music kept in the cache.
 * Only registered as a table (created and upgraded by the database migrations); no code reads its
 * columns yet.
 */
@DatabaseTable
public class POCacheMusic {

    @DatabaseField(generatedId = true)
    public int id;

    /** Id of the music on the server. */
    @DatabaseField
    public String musicId;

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
