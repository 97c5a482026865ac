package com.yixia.videoeditor.po;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A friend offered as a private-message partner, kept in the local database for the logged-in
 * account (login). The schema code creates and drops its table; no screen of this tree reads or
 * writes rows yet.
 */
@DatabaseTable
public class POMessageFriends {

    @DatabaseField(generatedId = true)
    public int id;
    /** The logged-in account the row belongs to. */
    @DatabaseField
    public String login;
    @DatabaseField
    public String suid;
    @DatabaseField
    public String nickName;
    @DatabaseField
    public String icon;

    public POMessageFriends() {
    }
}
