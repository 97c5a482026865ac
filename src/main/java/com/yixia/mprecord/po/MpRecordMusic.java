package com.yixia.mprecord.po;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A recommended music theme of the recorder, the element type of ThemeApi#fetchMusicThemes; it
 * replaces the old POThemeMusic table. Only registered as a table (created and dropped by
 * MpRecordMigration); nothing fetches the themes or reads a column, so it holds only its key.
 */
@DatabaseTable
public class MpRecordMusic {

    @DatabaseField(generatedId = true)
    public int id;
}
