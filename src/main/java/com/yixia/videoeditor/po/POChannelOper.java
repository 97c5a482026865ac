/*
 * Maps each operation on a video to a row of an ORMLite table, and the column names are the field
 * names. The generated id keys the row, and the other three columns hold plain values that nothing
 * here checks.
 */
package com.yixia.videoeditor.po;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * An operation on a video (channel) kept in the database. Only registered as a table (created,
 * dropped and rebuilt by the database migrations); no code reads or writes its rows yet.
 */
@DatabaseTable
public class POChannelOper {

    /**
     * ORMLite assigns this key on insert, so a new object has zero here until it is saved.
     */
    @DatabaseField(generatedId = true)
    public int id;

    /** The video the operation applies to. */
    @DatabaseField
    public String scid;

    /** Kind of operation. */
    @DatabaseField
    public int operType;

    /** When the operation was made, in milliseconds. */
    @DatabaseField
    public long createTime;
}
