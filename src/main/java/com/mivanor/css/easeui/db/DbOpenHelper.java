package com.mivanor.css.easeui.db;

import android.content.Context;
import android.content.ContextWrapper;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's chat database: the "user" table (friends; MivaNorUserDao reads its columns by
 * position) and the invite table with its unread count, both kept per chat user in "owner".
 */
public class DbOpenHelper extends SQLiteOpenHelper {
    private static final int DATABASE_VERSION = 1;
    private static DbOpenHelper instance;

    private DbOpenHelper(Context context) {
        super(context, "mivanor_chat.db", null, DATABASE_VERSION);
    }

    /**
     * May run from an Activity's field initialisers, before its base context is attached: then
     * that context is kept as is (it is only used once a database is opened).
     */
    public static synchronized DbOpenHelper getInstance(Context context) {
        if (instance == null) {
            boolean attached = !(context instanceof ContextWrapper) || ((ContextWrapper) context).getBaseContext() != null;
            instance = new DbOpenHelper(attached ? context.getApplicationContext() : context);
        }
        return instance;
    }

    /**
     * Closes the database; the next getInstance opens it again with its context.
     */
    public static synchronized void closeDB() {
        if (instance != null) {
            instance.close();
            instance = null;
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + MivaNorUserDao.TABLE_NAME + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " username TEXT UNIQUE, headurl TEXT, nickname TEXT)");
        db.execSQL("CREATE TABLE " + InviteMessgeDao.TABLE_NAME + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " owner TEXT, username TEXT, groupname TEXT, reason TEXT, time INTEGER, status INTEGER)");
        db.execSQL("CREATE TABLE " + InviteMessgeDao.UNREAD_TABLE_NAME + " (owner TEXT PRIMARY KEY, count INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
