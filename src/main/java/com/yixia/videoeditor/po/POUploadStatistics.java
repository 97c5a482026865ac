package com.yixia.videoeditor.po;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Statistics of one video upload, kept until they have been reported.
 * Only registered as a table (created and upgraded by the database migrations); no code reads its
 * columns yet.
 */
@DatabaseTable
public class POUploadStatistics {

    @DatabaseField(generatedId = true)
    public int id;

    /** Path of the uploaded video. */
    @DatabaseField
    public String videoPath;

    /** Id of the video on the server. */
    @DatabaseField
    public String scid;

    /** The statistics as JSON text. */
    @DatabaseField
    public String data;

    /** When the upload started, in milliseconds. */
    @DatabaseField
    public long createTime;
}
