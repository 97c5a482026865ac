package com.yixia.videoeditor.recorder.xkx;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A second-level music category title, under a first-level one.
 * Only registered as a table (created and upgraded by the database migrations); no code reads its
 * columns yet.
 */
@DatabaseTable
public class POSecondMusicTitle {

    @DatabaseField(generatedId = true)
    public int id;

    /** Id of the category on the server. */
    @DatabaseField
    public String titleId;

    /** Id of the first-level category it is under. */
    @DatabaseField
    public String parentId;

    @DatabaseField
    public String name;

    /** Position in the list. */
    @DatabaseField
    public int sort;
}
