package com.yixia.videoeditor.po.themedb;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A voice change theme of the recorder.
 * Only registered as a table (created and upgraded by the database migrations); no code reads its
 * columns yet.
 */
@DatabaseTable
public class POThemeVoice {

    @DatabaseField(generatedId = true)
    public int id;

    /** Name of the theme. */
    @DatabaseField
    public String themeName;

    /** Name shown to the user. */
    @DatabaseField
    public String title;

    /** Preview image address. */
    @DatabaseField
    public String icon;

    /** Address of the theme package. */
    @DatabaseField
    public String url;

    /** Where the downloaded package is stored. */
    @DatabaseField
    public String localPath;
}
