// Part of the Hyphenate chat SDK stand-in (see EMClient): the store that plays the chat server for
// every user of this process. SQLite in the app's files dir, so the app's own database wipe at
// logout leaves it alone.
package com.hyphenate.chat;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TreeMap;

class EMStore {
    final SQLiteDatabase db;

    EMStore(Context context) {
        db = SQLiteDatabase.openOrCreateDatabase(new File(context.getFilesDir(), "em_store.db"), null);
        db.execSQL("CREATE TABLE IF NOT EXISTS msg (_id INTEGER PRIMARY KEY AUTOINCREMENT, sender TEXT,"
                + " receiver TEXT, type INTEGER, body TEXT, time INTEGER, delivered INTEGER DEFAULT 0)");
        // One row per user and conversation: read_id, cleared_id and delivered_id are the last message ids
        // read / hidden / delivered (group messages; single-chat ones are marked in msg).
        db.execSQL("CREATE TABLE IF NOT EXISTS conv (owner TEXT, cid TEXT, type INTEGER, read_id INTEGER DEFAULT 0,"
                + " cleared_id INTEGER DEFAULT 0, delivered_id INTEGER DEFAULT 0, PRIMARY KEY (owner, cid))");
        db.execSQL("CREATE TABLE IF NOT EXISTS invite (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " sender TEXT, receiver TEXT, reason TEXT)");
    }

    synchronized void add(EMMessage m) {
        ContentValues v = new ContentValues();
        v.put("sender", m.from);
        v.put("receiver", m.to);
        v.put("type", m.chatType.ordinal());
        v.put("body", m.text);
        v.put("time", m.time);
        m.id = db.insert("msg", null, v);
        addConversation(m.from, m.to, m.chatType.ordinal());
        EMGroup group = EMChatServer.group(m.to);
        if (m.chatType == EMMessage.ChatType.Chat) {
            addConversation(m.to, m.from, 0);
        } else if (group != null) {
            for (String member : group.getMembers()) {
                addConversation(member, m.to, m.chatType.ordinal());
            }
        }
    }

    synchronized void addConversation(String owner, String cid, int type) {
        ContentValues v = new ContentValues();
        v.put("owner", owner);
        v.put("cid", cid);
        v.put("type", type);
        db.insertWithOnConflict("conv", null, v, SQLiteDatabase.CONFLICT_IGNORE);
    }

    /** Marks owner's conversation cid read up to now, and hidden too if cleared. */
    synchronized void mark(String owner, String cid, boolean cleared) {
        db.execSQL("UPDATE conv SET read_id = (SELECT IFNULL(MAX(_id), 0) FROM msg)"
                + (cleared ? ", cleared_id = (SELECT IFNULL(MAX(_id), 0) FROM msg)" : "")
                + " WHERE owner = ? AND cid = ?", new Object[]{owner, cid});
    }

    /** owner's conversations with visible messages, newest first. */
    synchronized List<EMConversation> conversations(String owner) {
        // Keyed by the id of the conversation's newest message, largest first.
        TreeMap<Long, EMConversation> map = new TreeMap<Long, EMConversation>(Collections.<Long>reverseOrder());
        Cursor c = db.rawQuery("SELECT cid, type FROM conv WHERE owner = ?", new String[]{owner});
        while (c.moveToNext()) {
            List<EMMessage> last = messages(owner, c.getString(0), c.getInt(1), true);
            if (!last.isEmpty()) {
                map.put(last.get(0).id, new EMConversation(this, owner, c.getString(0),
                        EMConversation.EMConversationType.values()[c.getInt(1)]));
            }
        }
        c.close();
        return new ArrayList<EMConversation>(map.values());
    }

    /** owner's visible messages in conversation cid, oldest first, or only the newest one. */
    synchronized List<EMMessage> messages(String owner, String cid, int type, boolean lastOnly) {
        List<String> args = new ArrayList<String>();
        Cursor c = db.rawQuery("SELECT _id, sender, receiver, type, body, time FROM msg WHERE "
                + where(owner, cid, type, args) + (lastOnly ? " ORDER BY _id DESC LIMIT 1" : " ORDER BY _id"),
                args.toArray(new String[0]));
        List<EMMessage> list = new ArrayList<EMMessage>();
        while (c.moveToNext()) {
            list.add(read(c));
        }
        c.close();
        return list;
    }

    synchronized int unread(String owner, String cid, int type) {
        List<String> args = new ArrayList<String>();
        String w = where(owner, cid, type, args) + " AND sender <> ? AND _id > (SELECT read_id FROM conv WHERE owner = ? AND cid = ?)";
        Collections.addAll(args, owner, owner, cid);
        Cursor c = db.rawQuery("SELECT COUNT(*) FROM msg WHERE " + w, args.toArray(new String[0]));
        c.moveToFirst();
        int n = c.getInt(0);
        c.close();
        return n;
    }

    /**
     * Messages to user not yet delivered: single-chat ones, and others' unread ones in user's group
     * conversations; they count as delivered from now on.
     */
    synchronized List<EMMessage> takeNewMessages(String user) {
        Cursor c = db.rawQuery("SELECT _id, sender, receiver, type, body, time FROM msg"
                + " WHERE (receiver = ? AND type = 0 AND delivered = 0) OR (type <> 0 AND sender <> ? AND _id >"
                + " (SELECT MAX(delivered_id, read_id) FROM conv WHERE owner = ? AND cid = msg.receiver AND type = msg.type))"
                + " ORDER BY _id", new String[]{user, user, user});
        List<EMMessage> list = new ArrayList<EMMessage>();
        while (c.moveToNext()) {
            list.add(read(c));
        }
        c.close();
        db.execSQL("UPDATE msg SET delivered = 1 WHERE receiver = ? AND type = 0", new Object[]{user});
        db.execSQL("UPDATE conv SET delivered_id = (SELECT IFNULL(MAX(_id), 0) FROM msg) WHERE owner = ? AND type <> 0",
                new Object[]{user});
        return list;
    }

    synchronized void addInvite(String from, String to, String reason) {
        ContentValues v = new ContentValues();
        v.put("sender", from);
        v.put("receiver", to);
        v.put("reason", reason);
        db.insert("invite", null, v);
    }

    /** Friend requests to user as {from, reason}, removed from the store. */
    synchronized List<String[]> takeInvites(String user) {
        Cursor c = db.rawQuery("SELECT sender, reason FROM invite WHERE receiver = ? ORDER BY _id", new String[]{user});
        List<String[]> list = new ArrayList<String[]>();
        while (c.moveToNext()) {
            list.add(new String[]{c.getString(0), c.getString(1)});
        }
        c.close();
        db.delete("invite", "receiver = ?", new String[]{user});
        return list;
    }

    /** Condition on msg for owner's conversation cid, after its cleared mark; fills args. */
    private static String where(String owner, String cid, int type, List<String> args) {
        String w;
        if (type == 0) {
            w = "type = 0 AND ((sender = ? AND receiver = ?) OR (sender = ? AND receiver = ?))";
            Collections.addAll(args, owner, cid, cid, owner);
        } else {
            w = "type = ? AND receiver = ?";
            Collections.addAll(args, String.valueOf(type), cid);
        }
        Collections.addAll(args, owner, cid);
        return w + " AND _id > IFNULL((SELECT cleared_id FROM conv WHERE owner = ? AND cid = ?), 0)";
    }

    private static EMMessage read(Cursor c) {
        EMMessage m = new EMMessage();
        m.id = c.getLong(0);
        m.from = c.getString(1);
        m.to = c.getString(2);
        m.chatType = EMMessage.ChatType.values()[c.getInt(3)];
        m.text = c.getString(4);
        m.time = c.getLong(5);
        return m;
    }
}
