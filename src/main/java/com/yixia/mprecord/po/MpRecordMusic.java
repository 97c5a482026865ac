package com.yixia.mprecord.po;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A recommended music theme of the recorder, fetched as a Gson-parsed list through
 * ThemeApi#fetchMusicThemes; it replaces the old POThemeMusic table. Only registered as a table
 * (created and dropped by MpRecordMigration); no code reads its columns yet. The field names are
 * the server's theme keys.
 */
@DatabaseTable
public class MpRecordMusic {

    @DatabaseField(generatedId = true)
    public int id;

    /** Name shown to the user. */
    @DatabaseField
    public String name;

    /** Preview image address. */
    @DatabaseField
    public String banner;

    /** Address of the theme package. */
    @DatabaseField
    public String downurl;

    /** Where the downloaded package is stored. */
    @DatabaseField
    public String localPath;

    public MpRecordMusic() {
    }
}
