package com.yixia.videoeditor.po;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A statistics event kept in the database until it has been reported.
 * Only registered as a table (created and upgraded by the database migrations); no code reads its
 * columns yet.
 */
@DatabaseTable
public class POSatistics {

    @DatabaseField(generatedId = true)
    public int id;

    /** Name of the event. */
    @DatabaseField
    public String eventId;

    /** Event parameters as JSON text. */
    @DatabaseField
    public String data;

    /** When the event happened, in milliseconds. */
    @DatabaseField
    public long createTime;
}
