package com.norrelix.skhapps.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Local database with one table, the user who is logged in: written on login, emptied on logout.
 */
public class SQLiteHandler extends SQLiteOpenHelper {
    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "skh_apps";
    private static final String TABLE_USER = "user";

    public SQLiteHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE_USER + " (id INTEGER PRIMARY KEY, uid TEXT, email TEXT,"
                + " group_id INTEGER, unique_id TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_USER);
        onCreate(db);
    }

    /**
     * Stores the user's details as the login answer gives them.
     */
    public void addUser(int id, String uid, String email, int groupId, String uniqueId) {
        ContentValues values = new ContentValues();
        values.put("id", id);
        values.put("uid", uid);
        values.put("email", email);
        values.put("group_id", groupId);
        values.put("unique_id", uniqueId);
        getWritableDatabase().insertWithOnConflict(TABLE_USER, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Removes every user row, so no one stays logged in.
     */
    public void deleteUsers() {
        getWritableDatabase().delete(TABLE_USER, null, null);
    }
}
