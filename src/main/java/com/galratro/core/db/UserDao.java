/*
 * Stores accounts in one SQLite table, one row per key, through a process-wide helper. save
 * inserts a row or replaces an existing one, and findPassword reads it back. Reading the current
 * account takes two lookups: "cur" gives its key, then that key gives its credential.
 */
package com.galratro.core.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Accounts that logged in on this device: each account key with its credential, and under "cur"
 * the key of the current account.
 */
public class UserDao extends SQLiteOpenHelper {
    private static UserDao sInstance;

    private final Context appContext;

    private UserDao(Context appContext) {
        super(appContext, "zk_user.db", null, 1);
        this.appContext = appContext;
    }

    public static synchronized UserDao getInstance(Context context) {
        Context app = context.getApplicationContext();
        // A new helper is built whenever the application context differs from the cached one, so
        // the cached instance holds the application context and not an Activity.
        if (sInstance == null || sInstance.appContext != app) {
            sInstance = new UserDao(app);
        }
        return sInstance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // account is the primary key, which is what lets save replace a row instead of adding a
        // duplicate.
        db.execSQL("CREATE TABLE user (account TEXT PRIMARY KEY, password TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void save(String account, String password) {
        ContentValues values = new ContentValues();
        values.put("account", account);
        values.put("password", password);
        // With CONFLICT_REPLACE, saving an existing key overwrites its credential. The "cur" row
        // lives in the same table and keeps its account key in the password column.
        getWritableDatabase().insertWithOnConflict("user", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * @return the credential stored under account, or null when there is none
     */
    public String findPassword(String account) {
        Cursor cursor = getReadableDatabase().rawQuery(
                "SELECT password FROM user WHERE account = ?", new String[]{account});
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }
}
