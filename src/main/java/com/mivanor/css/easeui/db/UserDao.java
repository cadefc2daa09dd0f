package com.mivanor.css.easeui.db;

import android.content.ContentValues;
import android.content.Context;

import com.hyphenate.easeui.domain.EaseUser;

/**
 * Saves friends one by one into the "user" table that MivaNorUserDao reads.
 */
public class UserDao {
    private DbOpenHelper dbHelper;

    public UserDao(Context context) {
        dbHelper = DbOpenHelper.getInstance(context);
    }

    /**
     * Inserts or replaces the friend with this username.
     */
    public void saveContact(EaseUser user) {
        ContentValues values = new ContentValues();
        values.put("username", user.getUsername());
        values.put("headurl", user.getAvatar());
        values.put("nickname", user.getNick());
        dbHelper.getWritableDatabase().replace(MivaNorUserDao.TABLE_NAME, null, values);
    }
}
