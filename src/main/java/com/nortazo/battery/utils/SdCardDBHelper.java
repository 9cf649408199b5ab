/*
 * Helper for the file named by DB_NAME at version 1. Both onCreate and onUpgrade are empty, so the
 * table must already be in the file, and raising VERSION would change no schema.
 */
package com.nortazo.battery.utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The region database systemRegion.db (table system_region), copied from assets by MyApplication.
 */
public class SdCardDBHelper extends SQLiteOpenHelper {

    public static final String DB_NAME = "systemRegion.db";
    private static final int VERSION = 1;

    public SdCardDBHelper(Context context) {
        super(context, DB_NAME, null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // 表已在拷贝来的数据库中
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
