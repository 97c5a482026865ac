/*
 * Maps one local comment row for ORMLite: a generated key plus five columns that name the comment,
 * its video, its author, its text and its time.
 */
package com.yixia.videoeditor.po.detail;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A comment on a video as kept in the local comment table, which the schema code creates (from
 * database version 48) and drops. No screen of this tree reads or writes rows yet; the columns are
 * the ones that identify a comment and its text.
 */
@DatabaseTable
public class CommentInfo {

    /**
     * A local key separate from scmtid, and nothing makes scmtid unique, so saving the same
     * comment twice gives two rows.
     */
    @DatabaseField(generatedId = true)
    public int id;
    /** Comment id. */
    @DatabaseField
    public String scmtid;
    /** Video the comment belongs to. */
    @DatabaseField
    public String scid;
    /** Author of the comment. */
    @DatabaseField
    public String suid;
    @DatabaseField
    public String content;
    /** Time in milliseconds. */
    @DatabaseField
    public long createTime;

    /**
     * Needed by ORMLite, which creates each row through a no-argument constructor before it sets
     * the columns.
     */
    public CommentInfo() {
    }
}
