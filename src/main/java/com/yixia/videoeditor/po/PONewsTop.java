/*
 * Maps one pinned feed that has been shown to a row with a generated key and two text columns.
 * Nothing here makes the category and feed pair unique, so inserting the same pair twice gives two
 * rows.
 */
package com.yixia.videoeditor.po;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A pinned ("news top", position "22") feed that has already been shown in a category. The first
 * page of that category drops a pinned feed that has a row here, so each pinned item shows once.
 * Rows are looked up by caterogyId and newTopId together.
 */
@DatabaseTable
public class PONewsTop {

    @DatabaseField(generatedId = true)
    public int id;

    /** Category id as text; the column name keeps this spelling because queries use it. */
    @DatabaseField
    public String caterogyId;

    /** The feed's newsTopId. */
    @DatabaseField
    public String newTopId;
}
