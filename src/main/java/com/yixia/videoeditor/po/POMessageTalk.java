/*
 * Maps one private chat line to an ORMLite row with a generated key. The account, the other party
 * and the server message id identify a line, while the other columns hold its text, time,
 * direction, delivery state and the sender's avatar and badge.
 */
package com.yixia.videoeditor.po;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * One line of a private chat as kept in the local database. Rows are scoped to the logged-in
 * account (loginUserSuid) and the other party (suid), and told apart by the server's message id
 * (smid); local warning rows carry an smid ending in "_error_info".
 */
@DatabaseTable
public class POMessageTalk {

    @DatabaseField(generatedId = true)
    public int id;
    /** The logged-in account the row belongs to. */
    @DatabaseField
    public String loginUserSuid;
    /** The other party of the chat. */
    @DatabaseField
    public String suid;
    /** Server message id. */
    @DatabaseField
    public String smid;
    @DatabaseField
    public String message;
    /** Time in milliseconds. */
    @DatabaseField
    public long messageTime;
    /** 1 sent, 2 received, 3 local warning. */
    @DatabaseField
    public int messageTpye;
    /** 0 delivered, 1 failed. */
    @DatabaseField
    public int messageFlag;
    /** Avatar of the sender. */
    @DatabaseField
    public String icon;
    /** Talent badge level of the sender. */
    @DatabaseField
    public int talentV;

    /**
     * ORMLite builds the rows it reads through this constructor. Every field starts empty or zero,
     * so messageFlag starts at 0, delivered.
     */
    public POMessageTalk() {
    }
}
