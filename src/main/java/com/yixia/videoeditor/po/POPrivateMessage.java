/*
 * Maps a conversation summary to a row with a generated key, so this class does not itself enforce
 * one row per account and party. Beside the latest message text and time, it copies the other
 * party's nick, icon, isV flag and talent level.
 */
package com.yixia.videoeditor.po;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * The summary row of one private conversation in the local database: who the other party is and
 * the latest message with its time. One row per logged-in account (login) and other party (suid).
 */
@DatabaseTable
public class POPrivateMessage {

    @DatabaseField(generatedId = true)
    public int id;
    /** The logged-in account the row belongs to. */
    @DatabaseField
    public String login;
    /** The other party. */
    @DatabaseField
    public String suid;
    @DatabaseField
    public String nickName;
    @DatabaseField
    public String icon;
    @DatabaseField
    public boolean isV;
    @DatabaseField
    public int talentV;
    /** Text of the latest message. */
    @DatabaseField
    public String message;
    /** Time of the latest message in milliseconds. */
    @DatabaseField
    public long sendTime;
}
