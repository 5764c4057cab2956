/*
 * Creates the weighttracker.db schema the first time the file is opened. It makes tables for
 * weight entries, goals, the reminder, the registration and ads, then seeds the ad table.
 * SQLiteOpenHelper runs onCreate only for a new file, so a schema change reaches existing installs
 * only through a higher DATABASE_VERSION and onUpgrade.
 */
package com.talbetix.weight.tracker.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's one database. Months are stored 1-based.
 */
public class MedAppDbHandler extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "weighttracker.db";
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade on existing databases, and that method
     * does nothing now, so their tables would stay as first created.
     */
    private static final int DATABASE_VERSION = 1;

    // The languages the app offers. adz_tab is only ever updated, so it holds one page 1 row for
    // each of them from the start.
    private static final String[] LANGUAGE_CODES = {"en", "de", "es", "fr", "hi", "in", "it", "ja", "pt", "ru", "zh"};

    public MedAppDbHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Each entry keeps height in both cm and ft and weight in both kg and lbs, so reading
        // either unit needs no conversion. No table has a key or unique constraint, so the schema
        // allows several rows for one date.
        db.execSQL("CREATE TABLE data_tab (year INTEGER, month INTEGER, day INTEGER, cm INTEGER, ft INTEGER, kg REAL, lbs REAL)");

        db.execSQL("CREATE TABLE goal_tab (year INTEGER, month INTEGER, day INTEGER, target_year INTEGER, target_month INTEGER, target_day INTEGER, "
                + "kg REAL, lbs REAL, target_kg REAL, target_lbs REAL)");

        db.execSQL("CREATE TABLE reminder_tab (sun INTEGER, mon INTEGER, tue INTEGER, wed INTEGER, thu INTEGER, fri INTEGER, sat INTEGER, "
                + "alarm_time INTEGER, description TEXT)");

        db.execSQL("CREATE TABLE registration_tab (firstname TEXT, lastname TEXT, gender TEXT, country TEXT, "
                + "birth_year INTEGER, birth_month INTEGER, birth_day INTEGER, w_unit INTEGER, h_unit INTEGER, email TEXT, hash TEXT)");

        db.execSQL("CREATE TABLE adz_tab (page INTEGER, lng_code TEXT, navurl TEXT, imageurl TEXT, imagedata BLOB)");

        // Each language gets a page 1 row with empty URL strings and a null image.
        for (String code : LANGUAGE_CODES) {
            ContentValues v = new ContentValues();
            v.put("page", 1);
            v.put("lng_code", code);
            v.put("navurl", "");
            v.put("imageurl", "");
            v.putNull("imagedata");
            db.insert("adz_tab", null, v);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // There is only version 1.
    }
}
