package com.garneren.android.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A named setting of the local database, such as "siteName", the last bus destination.
 */
@DatabaseTable(tableName = "systemStatus")
public class SystemStatusEntity {
    /**
     * generatedId matches the AUTOINCREMENT id of the table that DataBaseHelper creates; rows are
     * looked up by statusName.
     */
    @DatabaseField(generatedId = true)
    private int id;
    @DatabaseField
    private String statusName;
    @DatabaseField
    private String statusValue;
}
