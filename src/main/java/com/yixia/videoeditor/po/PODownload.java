package com.yixia.videoeditor.po;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A video downloaded to the device.
 * Only registered as a table (created and upgraded by the database migrations); no code reads its
 * columns yet.
 */
@DatabaseTable
public class PODownload {

    @DatabaseField(generatedId = true)
    public int id;

    /** Id of the video. */
    @DatabaseField
    public String scid;

    /** Address it is downloaded from. */
    @DatabaseField
    public String url;

    /** Where the file is stored. */
    @DatabaseField
    public String localPath;

    /** Download state. */
    @DatabaseField
    public int status;

    /** When the download was added, in milliseconds. */
    @DatabaseField
    public long createTime;
}
