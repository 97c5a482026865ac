/*
 * Maps an ORMLite table of liked scids with a database-generated key; no column is unique, so
 * nothing here stops two rows holding the same scid.
 */
package com.yixia.videoeditor.po;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A video the user liked, stored by scid; removed together with the local channel.
 */
@DatabaseTable(tableName = "POUserLike")
public class POUserLike {

    @DatabaseField(generatedId = true)
    public int id;
    @DatabaseField
    public String scid;

    public POUserLike() {
    }
}
