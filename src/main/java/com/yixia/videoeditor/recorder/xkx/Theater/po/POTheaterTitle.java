package com.yixia.videoeditor.recorder.xkx.Theater.po;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A category title of the theater list.
 * Only registered as a table (created and upgraded by the database migrations); no code reads its
 * columns yet.
 */
@DatabaseTable
public class POTheaterTitle {

    @DatabaseField(generatedId = true)
    public int id;

    /** Id of the category on the server. */
    @DatabaseField
    public String titleId;

    @DatabaseField
    public String name;

    /** Position in the list. */
    @DatabaseField
    public int sort;
}
