/*
 * ORMLite table class with only a generated integer key, so its table holds nothing but row ids.
 */
package com.yixia.videoeditor.po;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A caption (subtitle) style that can be put on a video, in a POCaptionType group.
 * Only registered as a table (created and upgraded by the database migrations); no code reads a
 * column, so it holds only its key.
 */
@DatabaseTable
public class POCaption {

    @DatabaseField(generatedId = true)
    public int id;
}
