package com.yixia.videoeditor.po;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A downloaded SenseTime sticker material of the recorder.
 * Only registered as a table (created and upgraded by the database migrations); no code reads its
 * columns yet.
 */
@DatabaseTable
public class ThemeSenseTimePO {

    @DatabaseField(generatedId = true)
    public int id;

    /** Id of the material. */
    @DatabaseField
    public String materialId;

    @DatabaseField
    public String name;

    /** Preview image address. */
    @DatabaseField
    public String thumbnail;

    /** Where the downloaded material is stored. */
    @DatabaseField
    public String localPath;
}
