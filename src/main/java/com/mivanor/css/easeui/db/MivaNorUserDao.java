/*
 * Stores and reads chat contacts in the local SQLite table "user", reached through the shared
 * DbOpenHelper, with the columns username, headurl and nickname. add replaces the whole table with
 * a given list. getUser looks up one row by username, and addUser writes a single row. Each method
 * gets its own database handle from the helper when it runs.
 */
package com.mivanor.css.easeui.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.hyphenate.easeui.domain.EaseUser;
import com.mivanor.css.utils.UtilLog;

import java.util.List;

public class MivaNorUserDao {
    public static final String TABLE_NAME = "user";
    /**
     * Shared instance from DbOpenHelper.getInstance; each method below opens its handle through
     * it.
     */
    private DbOpenHelper dbHelper;

    public MivaNorUserDao(Context context) {
        dbHelper = DbOpenHelper.getInstance(context);
    }

    /**
     * 保存好友list
     *
     * @param contactList
     */
    public void add(List<EaseUser> contactList) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        if (db.isOpen()) {
            // Clearing every row first makes the table mirror contactList exactly, so contacts
            // missing from the new list are dropped, and an empty list leaves the table empty.
            db.delete(TABLE_NAME, null, null);

            for (EaseUser user : contactList) {
                ContentValues values = new ContentValues();
                values.put("username", user.getUsername());
                values.put("headurl", user.getAvatar());
                // A null nick is left out of the values, so that row's nickname takes the column
                // default.
                if (user.getNick() != null)
                    values.put("nickname", user.getNick());
                // replace inserts the row after removing any existing row that breaks a unique
                // constraint, so a clash overwrites instead of failing.
                db.replace(TABLE_NAME, null, values);
            }
        }
    }


    /**
     * 获取单个好友，不存在时返回null
     *
     * @return
     */
    public EaseUser getUser(String username) {
        // The argument only seeds the result; each matching row overwrites username, avatar and
        // nick.
        EaseUser easeuser = new EaseUser(username);
        String userid;
        String headurl;
        String nickname;
        SQLiteDatabase database = dbHelper.getReadableDatabase();
        database.query(TABLE_NAME, null, null, null, null, null, "_id desc").close();
        Cursor cursor = database.rawQuery("select * from user where username = ?", new String[]{username});
        // When no row matches, the cursor and database are closed and null is returned.
        if (cursor.getCount() == 0) {
            cursor.close();
            database.close();
            return null;
        }
        // If several rows match, the values of the last row read win.
        while (cursor.moveToNext()) {
            // Columns are read by position: index 0 is skipped and 1, 2, 3 are taken as username,
            // headurl and nickname, so the table's column order must match.
            userid = cursor.getString(1);
            headurl = cursor.getString(2);
            nickname = cursor.getString(3);
            easeuser.setAvatar(headurl);
            easeuser.setUsername(userid);
            easeuser.setNick(nickname);
        }
        cursor.close();
        database.close();
        return easeuser;
    }



    /**
     * 插入好友
     *
     * @param username
     * @param headurl
     * @param nickname
     */
    public void addUser(String username,String headurl,String nickname) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        ContentValues content = new ContentValues();
        content.put("username", username);
        content.put("headurl",headurl);
        content.put("nickname",nickname);
        // insert returns -1 on failure, and that outcome is only logged.
        long rowId = db.insert("user", null, content);
        if (rowId != -1) {
            UtilLog.e("tag", "插入成功"+username+headurl+nickname);
        } else {
            UtilLog.e("tag", "插入失败"+username+headurl+nickname);
        }
        db.replace(TABLE_NAME, null, content);
        db.close();
    }


}
