/*
 * Stores friend requests, invitations and an unread count in the chat database, scoping every read
 * and write except updateMessage by the chat client's current user as "owner". Each call fetches
 * the database through DbOpenHelper, so constructing the DAO touches nothing. Status values are
 * saved as enum ordinals and read back through values().
 */
package com.mivanor.css.easeui.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.hyphenate.chat.EMClient;
import com.mivanor.css.easeui.bean.InviteMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * The current chat user's friend requests and invitations, and their unread count. Logged out,
 * the list is empty and the count 0.
 */
public class InviteMessgeDao {
    public static final String TABLE_NAME = "new_friends_msgs";
    public static final String UNREAD_TABLE_NAME = "unread_msg_count";
    private Context context;

    /**
     * Keeps the context only: may run from field initialisers.
     */
    public InviteMessgeDao(Context context) {
        this.context = context;
    }

    /**
     * Fetched on every call; if no helper exists yet, getInstance creates one with this DAO's
     * context.
     */
    private SQLiteDatabase db() {
        return DbOpenHelper.getInstance(context).getWritableDatabase();
    }

    /**
     * Saves message for the current user and returns its row id (-1 when logged out).
     */
    public int saveMessage(InviteMessage message) {
        // The owner is whoever is logged in at call time, not when the DAO was created.
        String owner = EMClient.getInstance().getCurrentUser();
        if (owner == null) {
            return -1;
        }
        ContentValues values = new ContentValues();
        values.put("owner", owner);
        values.put("username", message.getFrom());
        values.put("groupname", message.getGroupName());
        values.put("reason", message.getReason());
        values.put("time", message.getTime());
        // The status must be non-null. Its ordinal is mapped back by values() in getMessagesList.
        values.put("status", message.getStatus().ordinal());
        // SQLite's insert returns the new row id, or -1 if the insert fails.
        int id = (int) db().insert(TABLE_NAME, null, values);
        message.setId(id);
        return id;
    }

    /**
     * Newest first.
     */
    public List<InviteMessage> getMessagesList() {
        List<InviteMessage> list = new ArrayList<InviteMessage>();
        String owner = EMClient.getInstance().getCurrentUser();
        if (owner == null) {
            return list;
        }
        // Row ids autoincrement, so sorting by _id descending puts the newest first.
        Cursor cursor = db().rawQuery("select _id, username, groupname, reason, time, status from " + TABLE_NAME
                + " where owner = ? order by _id desc", new String[]{owner});
        while (cursor.moveToNext()) {
            InviteMessage msg = new InviteMessage();
            msg.setId(cursor.getInt(0));
            msg.setFrom(cursor.getString(1));
            msg.setGroupName(cursor.getString(2));
            msg.setReason(cursor.getString(3));
            msg.setTime(cursor.getLong(4));
            msg.setStatus(InviteMessage.InviteMesageStatus.values()[cursor.getInt(5)]);
            list.add(msg);
        }
        cursor.close();
        return list;
    }

    public void updateMessage(int msgId, ContentValues values) {
        // Matches on row id only, not on owner.
        db().update(TABLE_NAME, values, "_id = ?", new String[]{String.valueOf(msgId)});
    }

    public int getUnreadMessagesCount() {
        String owner = EMClient.getInstance().getCurrentUser();
        if (owner == null) {
            return 0;
        }
        Cursor cursor = db().rawQuery("select count from " + UNREAD_TABLE_NAME + " where owner = ?", new String[]{owner});
        // If this owner has no row yet, the count is 0.
        int count = cursor.moveToFirst() ? cursor.getInt(0) : 0;
        cursor.close();
        return count;
    }

    /**
     * A count below 0 is saved as 0.
     */
    public void saveUnreadMessageCount(int count) {
        String owner = EMClient.getInstance().getCurrentUser();
        if (owner == null) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("owner", owner);
        values.put("count", Math.max(count, 0));
        // owner is the primary key, so replace keeps one row per owner and overwrites the previous
        // count.
        db().replace(UNREAD_TABLE_NAME, null, values);
    }
}
