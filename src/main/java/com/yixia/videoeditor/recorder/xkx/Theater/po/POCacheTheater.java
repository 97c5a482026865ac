package com.yixia.videoeditor.recorder.xkx.Theater.po;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A downloaded theater kept in the cache, under a POTheaterTitle category.
 * Only registered as a table (created and upgraded by the database migrations); no code reads its
 * columns yet.
 */
@DatabaseTable
public class POCacheTheater {

    @DatabaseField(generatedId = true)
    public int id;

    /** Id of the theater on the server. */
    @DatabaseField
    public String theaterId;

    /** The POTheaterTitle category it is in. */
    @DatabaseField
    public String titleId;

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
