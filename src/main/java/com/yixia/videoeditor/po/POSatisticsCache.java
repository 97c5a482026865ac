package com.yixia.videoeditor.po;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Statistics data whose report failed, kept to be sent again.
 * Only registered as a table (created and upgraded by the database migrations); no code reads its
 * columns yet.
 */
@DatabaseTable
public class POSatisticsCache {

    @DatabaseField(generatedId = true)
    public int id;

    /** The report as JSON text. */
    @DatabaseField
    public String data;

    /** When it was cached, in milliseconds. */
    @DatabaseField
    public long createTime;
}
