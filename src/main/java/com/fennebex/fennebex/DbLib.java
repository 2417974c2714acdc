/*
 * Defines the schema for two tables, which the platform's open helper creates on first access and
 * rebuilds when the version number rises. onCreate issues both CREATE statements, and onUpgrade
 * drops both tables before calling onCreate, so an upgrade discards every stored row.
 * addContentRow writes into the content table inside a transaction, and initiateContentdata builds
 * an in-memory map of five seed rows.
 */
package com.fennebex.fennebex;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.HashMap;

/**
 * Opens the local "fennebex" SQLite database at version 1, holding the media and content tables.
 */
public class DbLib extends SQLiteOpenHelper {
    // All Static variables
    // Database Version
    private static final int DATABASE_VERSION = 1;

    // Database Name
    private static final String DATABASE_NAME = "fennebex";

    // Table names
    private static final String TABLE_CONTENT = "content";
    private static final String TABLE_MEDIA = "media";

    /**
     * The null cursor factory selects the default cursor. The database file is opened or created
     * lazily, on the first getReadableDatabase or getWritableDatabase call.
     */
    public DbLib(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    // Creating Tables
    @Override
    public void onCreate(SQLiteDatabase db) {

        // "id INTEGER PRIMARY KEY" makes id an alias of SQLite's rowid, so an insert without an id
        // gets the next free value. IF NOT EXISTS makes the statement harmless when the table is
        // already present.
        String CREATE_MEDIA_TABLE = "CREATE TABLE IF NOT EXISTS "+TABLE_MEDIA+"(" + "id INTEGER PRIMARY KEY," + "name TEXT," + "datablock TEXT," + "type int" + ")";
        db.execSQL(CREATE_MEDIA_TABLE);

        //Create content table
        String CREATE_CONTENT_TABLE = "CREATE TABLE IF NOT EXISTS "+TABLE_CONTENT+"(" + "id INTEGER PRIMARY KEY," + "title TEXT," + "type int," + "content TEXT," + "ver int" + ")";
        db.execSQL(CREATE_CONTENT_TABLE);
        Log.d("SQL", "Tables Created");
    }

    // Upgrading database
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        // The tables are dropped first because the IF NOT EXISTS statements in onCreate would
        // otherwise leave an old table in place with its old columns.
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + TABLE_MEDIA);
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + TABLE_CONTENT);

        // Create tables again
        onCreate(sqLiteDatabase);
    }


    private void addContentRow() {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues data = new ContentValues();
        db.beginTransaction();
        initiateContentdata();

        data.put("1", "id");
        data.put("Photography", "title");
        data.put("Photography", "type");
        data.put("Photography", "content");
        data.put("Photography", "ver");
        if (db == null) {
            db = this.getWritableDatabase();
        }

        db.insert("content", null, data);
        db.close();
        db.endTransaction();
    }

    private HashMap initiateContentdata() {
        HashMap<String, HashMap<String, String>> myArray = new HashMap<String, HashMap<String, String>>();

        /* get block of data from 5 rows */
        if (!myArray.containsKey("1")) {
            // The map is new and empty, so this check always passes and all five inner maps exist
            // before the puts below, which would otherwise throw on a missing key.
            myArray.put("1", new HashMap());
            myArray.put("2", new HashMap());
            myArray.put("3", new HashMap());
            myArray.put("4", new HashMap());
            myArray.put("5", new HashMap());

        }
        //id
        myArray.get("1").put("id", "1");
        myArray.get("2").put("id", "2");
        myArray.get("3").put("id", "3");
        myArray.get("4").put("id", "4");
        myArray.get("5").put("id", "5");

        //title
        myArray.get("1").put("title", "1");
        myArray.get("2").put("title", "1");
        myArray.get("3").put("title", "1");
        myArray.get("4").put("title", "1");
        myArray.get("5").put("title", "6");

        //type
        myArray.get("1").put("type", "1");
        myArray.get("2").put("type", "1");
        myArray.get("3").put("type", "1");
        myArray.get("4").put("type", "1");
        myArray.get("5").put("type", "6");

        //content
        myArray.get("1").put("content", "1");
        myArray.get("2").put("content", "1");
        myArray.get("3").put("content", "1");
        myArray.get("4").put("content", "1");
        myArray.get("5").put("content", "6");

        //ver
        myArray.get("1").put("ver", "1");
        myArray.get("2").put("ver", "1");
        myArray.get("3").put("ver", "1");
        myArray.get("4").put("ver", "1");
        myArray.get("5").put("ver", "6");

        return myArray;
    }

}
