/*
 * Replaces the device address book with the `Contacts` provider, registered under the contacts
 * authority and serving the static `book`. MailListActivity reads names and phones from it,
 * matches them against registered users, and lists users who are not yet friends with an add
 * button. `open` must set `book` before registering the provider, then sign in as 101 and launch
 * the screen. Tapping add sends a friend request, checked by reading InviteMessgeDao as the
 * recipient.
 */
package com.mivanor.css.chat;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.mivanor.css.JobTestBase;
import com.mivanor.css.R;
import com.mivanor.css.easeui.db.InviteMessgeDao;
import com.mivanor.css.ui.EaseChat.MailListActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class PhoneContactsTest extends JobTestBase {
    /** The device's address book: {name, phones...}. */
    static String[][] book = {};

    /** Serves the contacts, and each one's phones and (no) e-mails, the way the contacts provider does. */
    public static class Contacts extends ContentProvider {
        /**
         * /contacts gives one row per entry, with _id equal to its index plus 1. Other paths give
         * a data1 cursor: /data/phones fills it with that contact's phones, and any other path
         * (e-mails) leaves it empty.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            String path = uri.getPath();
            if (path.equals("/contacts")) {
                MatrixCursor c = new MatrixCursor(new String[]{"_id", "display_name"});
                for (int i = 0; i < book.length; i++) c.addRow(new Object[]{i + 1, book[i][0]});
                return c;
            }
            MatrixCursor c = new MatrixCursor(new String[]{"data1"});
            if (path.equals("/data/phones")) {
                // args[0] is the contact's _id; for example, "2" selects book[1], giving
                // "010-12345678" and "+86 138-0000-0003".
                String[] entry = book[Integer.parseInt(args[0]) - 1];
                for (int i = 1; i < entry.length; i++) c.addRow(new Object[]{entry[i]});
            }
            return c;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * A new provider is registered on each call, so the second `open` in one test serves the new
     * book.
     */
    static MailListActivity open(String[][] contacts) throws Exception {
        book = contacts;
        Robolectric.buildContentProvider(Contacts.class).create("com.android.contacts");
        ChatLogin.as(RuntimeEnvironment.getApplication(), "13800000001");
        return launch(MailListActivity.class, new Intent(RuntimeEnvironment.getApplication(), MailListActivity.class));
    }

    /** Registered users among the contacts who aren't friends yet, each with an add button that sends a friend request. */
    @Test
    public void matchesRegisteredNonFriendsAndAddsOne() throws Exception {
        // Only 张经理 is expected. 陈秘书 is already 101's friend, 没号码 has no phone, and 外人's number
        // matches no user. 张经理 is matched through one of his two formatted numbers.
        MailListActivity mail = open(new String[][]{
                {"陈秘书", "13800005001"},
                {"张经理", "010-12345678", "+86 138-0000-0003"},
                {"没号码"},
                {"外人", "13911112222"}});
        ListView list = mail.findViewById(R.id.xlv_base);
        waitFor("the matches", () -> list.getAdapter() != null);
        ListAdapter a = list.getAdapter();
        StringBuilder rows = new StringBuilder();
        android.view.View row = null;
        for (int i = 0; i < a.getCount(); i++) {
            android.view.View v = ChatListTest.row(list, i);
            // Only rows with an add button count; `row` keeps the last such row for the tap.
            if (v.findViewById(R.id.btn_add_friend) != null) {
                rows.append(texts(v));
                row = v;
            }
        }
        assertEquals("张经理\n添加好友\n", rows.toString());
        tap(row.findViewById(R.id.btn_add_friend));
        assertEquals("申请已发送\n", toastText());
        assertTrue(mail.isFinishing());

        // The request reaches 103, stored as coming from 101.
        chatLogin("103");
        assertEquals("101", new InviteMessgeDao(RuntimeEnvironment.getApplication()).getMessagesList().get(0).getFrom());
    }

    @Test
    public void noContactsOrNoMatchesShowNoData() throws Exception {
        MailListActivity empty = open(new String[][]{});
        // An empty book gives a toast and the no-data view.
        assertEquals("没有联系人", toastText());
        assertTrue(ContactsTest.noData(empty));

        // A book holding only a friend and an unregistered number yields no matches, and so the
        // no-data view.
        MailListActivity friendsOnly = open(new String[][]{{"李科长", "13800000002"}, {"外人", "13911112222"}});
        waitFor("no matches", () -> ContactsTest.noData(friendsOnly));
    }
}
