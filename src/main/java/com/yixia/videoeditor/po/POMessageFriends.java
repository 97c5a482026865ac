/*
 * Gives ORMLite a table for friend candidates whose only column is a generated integer key.
 */
package com.yixia.videoeditor.po;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A friend offered as a private-message partner. The schema code creates and drops its table; no
 * code reads or writes a row, so it holds only its key.
 */
@DatabaseTable
public class POMessageFriends {

    @DatabaseField(generatedId = true)
    public int id;
}
