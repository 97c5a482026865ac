package com.yixia.videoeditor.po;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A caption (subtitle) style that can be put on a video, in a POCaptionType group.
 * Only registered as a table (created and upgraded by the database migrations); no code reads its
 * columns yet.
 */
@DatabaseTable
public class POCaption {

    @DatabaseField(generatedId = true)
    public int id;

    /** Id of the caption on the server. */
    @DatabaseField
    public String captionId;

    /** The POCaptionType group it belongs to. */
    @DatabaseField
    public String typeId;

    @DatabaseField
    public String name;

    /** Preview image address. */
    @DatabaseField
    public String icon;

    /** Address of the resource. */
    @DatabaseField
    public String url;

    /** Where the downloaded resource is stored. */
    @DatabaseField
    public String localPath;
}
