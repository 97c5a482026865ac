/*
 * Maps the search history table for ORMLite. The database assigns id on insert, and no column is
 * unique, so nothing here stops two rows from holding the same keys and searchType.
 */
package com.yixia.videoeditor.po;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A search the user made, shown as history on the search page. Rows are selected by searchType
 * (e.g. "search_friendAndVideo"), newest updatetime first, and removed by keys or by searchType.
 */
@DatabaseTable
public class POSearchHistory {

    /**
     * Leave it at 0 on new entries so that ORMLite creates a fresh row and fills in the key.
     */
    @DatabaseField(generatedId = true)
    public int id;

    /** The searched text. */
    @DatabaseField
    public String keys;

    /** Which search page the entry belongs to. */
    @DatabaseField
    public String searchType;

    /** When the search was last made, in milliseconds. */
    @DatabaseField
    public long updatetime;
}
