package com.yixia.videoeditor.po;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A category title of the MV and music lists of the recorder.
 * Only registered as a table (created and upgraded by the database migrations); no code reads its
 * columns yet.
 */
@DatabaseTable
public class POMVandMusicTitle {

    @DatabaseField(generatedId = true)
    public int id;

    /** Id of the category on the server. */
    @DatabaseField
    public String titleId;

    @DatabaseField
    public String name;

    /** Whether the category lists MVs or music. */
    @DatabaseField
    public int type;

    /** Position in the list. */
    @DatabaseField
    public int sort;
}
