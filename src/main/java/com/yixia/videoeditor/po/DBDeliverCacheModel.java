/*
 * ORMLite table row for one queued event: a generated id, the event name, its JSON body and the 0
 * or 1 type that decides how it is resent.
 */
package com.yixia.videoeditor.po;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * An analytics event waiting to be sent (AnalyticsUtils.saveDeliverCache). The callers look rows
 * up by the "data" and "type" columns: type 1 rows are single requests that DeliverCacheTask
 * resends one by one, type 0 rows are events that DeliverStatistics sends in batches.
 */
@DatabaseTable
public class DBDeliverCacheModel {

    /**
     * Assigned by the database on insert, so rows built with the constructors leave it at 0 until
     * then.
     */
    @DatabaseField(generatedId = true)
    public int id;

    /** Name of the event, e.g. "start", "play" or "login". */
    @DatabaseField
    public String key;

    /** The event body as sent to the server (JSON text). */
    @DatabaseField
    public String data;

    /** 0 for batched events, 1 for single requests. */
    @DatabaseField
    public int type;

    /** For ORMLite. */
    public DBDeliverCacheModel() {
    }

    public DBDeliverCacheModel(String key, String data, int type) {
        this.key = key;
        this.data = data;
        this.type = type;
    }

    public String getKey() {
        return key;
    }

    public String getData() {
        return data;
    }
}
