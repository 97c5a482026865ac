/*
 * Maps an ORMLite table whose only column is a database-generated integer key; it holds no data or
 * behaviour beyond that.
 */
package com.yixia.videoeditor.po;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Statistics data whose report failed, kept to be sent again.
 * Only registered as a table (created and upgraded by the database migrations); no code reads a
 * column, so it holds only its key.
 */
@DatabaseTable
public class POSatisticsCache {

    /**
     * Generated on insert, so leave it at 0 on new objects and let ORMLite fill it.
     */
    @DatabaseField(generatedId = true)
    public int id;
}
