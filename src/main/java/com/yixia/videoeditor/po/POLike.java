/*
 * Maps a locally kept like to a table keyed by a generated integer id. Nothing here stops two rows
 * for the same video or comment.
 */
package com.yixia.videoeditor.po;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A like kept on the device (see LikeMark): a video like has scid and an empty scmtid, a comment
 * like has scmtid and empty suid and scid.
 */
@DatabaseTable(tableName = "POLike")
public class POLike {

    @DatabaseField(generatedId = true)
    public int id;
    @DatabaseField
    public String suid;
    @DatabaseField
    public String scid;
    @DatabaseField
    public String scmtid;

    public POLike() {
    }
}
