package com.garneren.android.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;

/**
 * The local database: the bus sites and the app's named settings.
 */
public class DataBaseHelper extends OrmLiteSqliteOpenHelper {

    public DataBaseHelper(Context context) {
        // Database version 1. onUpgrade does nothing, so raising this number leaves existing
        // tables unchanged.
        super(context, "garneren.db", null, 1);
    }

    /**
     * The search screen reads a site row by column position, so the table is created with its
     * columns in that order; systemStatus starts with the empty row "siteName".
     */
    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        // site.id has no AUTOINCREMENT and is taken from the inserted row; only systemStatus
        // generates its ids.
        database.execSQL("CREATE TABLE site (id INTEGER PRIMARY KEY, siteId VARCHAR, name VARCHAR, areaId VARCHAR,"
                + " areaName VARCHAR, stationName VARCHAR, letter VARCHAR, stationId VARCHAR)");
        database.execSQL("CREATE TABLE systemStatus (id INTEGER PRIMARY KEY AUTOINCREMENT, statusName VARCHAR, statusValue VARCHAR)");
        database.execSQL("INSERT INTO systemStatus (statusName, statusValue) VALUES (?, ?)", new Object[]{"siteName", ""});
    }

    /**
     * Does nothing: an existing database keeps its tables as they are for any new version.
     */
    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
    }
}
