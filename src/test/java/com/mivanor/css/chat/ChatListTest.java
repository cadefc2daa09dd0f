/*
 * Tests the home screen's message tab: the conversation list, its tap and long-press actions, the
 * plus menu, the unread badge and notifications. home logs in for chat and launches MainActivity;
 * tab taps a tab and returns the first attached fragment of the wanted class; row runs pending
 * work before reading a laid-out row. Messages are sent with ChatLogin.send, either before the
 * home opens or while it is open.
 */
package com.mivanor.css.chat;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.hyphenate.chat.EMClient;
import com.mivanor.css.JobTestBase;
import com.mivanor.css.R;
import com.mivanor.css.easeui.chatui.ChatActivity;
import com.mivanor.css.easeui.chatui.GroupDetailActivity;
import com.mivanor.css.fragment.MessageFragment;
import com.mivanor.css.ui.EaseChat.SearchPersonActivity;
import com.mivanor.css.ui.MainActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ChatListTest extends JobTestBase {

    /** Logged in, the launcher opens the 4-tab home. */
    static MainActivity home(String loginid) throws Exception {
        ChatLogin.as(RuntimeEnvironment.getApplication(), loginid);
        return launch(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
    }

    /**
     * Taps the tab, then returns the first attached fragment of class c, throwing an
     * AssertionError when none is attached.
     */
    static <T extends Fragment> T tab(MainActivity main, int tabId, Class<T> c) {
        tap(main.findViewById(tabId));
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (c.isInstance(f)) return c.cast(f);
        }
        throw new AssertionError("no " + c.getSimpleName());
    }

    /** The row as the laid-out list shows it. */
    static View row(ListView list, int position) {
        // idle runs pending work so the list is laid out; subtracting the first visible position
        // turns the adapter position into a child index.
        idle();
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    @Test
    public void conversationsShowOpenOnTapAndGoOnLongPress() throws Exception {
        // Sent before the home opens, so the list holds this one conversation from the start.
        ChatLogin.send("102", "101", "明天开会", false);
        MainActivity main = home("13800000001");
        MessageFragment messages = tab(main, R.id.rl_message, MessageFragment.class);
        ListView list = ChatLogin.first(messages.getView(), ListView.class);
        assertEquals(1, list.getAdapter().getCount());
        String shown = texts(row(list, 0));
        // The row must show the sender, the text and an unread count of 1.
        assertTrue(shown, shown.contains("李科长") && shown.contains("明天开会") && shown.contains("1"));

        tapRow(list, 0);
        Intent chat = nextStarted(main);
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(1, chat.getIntExtra("chatType", 0));
        // The chat is opened for the sender's id, with a non-default chatType.
        assertEquals("102", chat.getStringExtra("userId"));

        // A long press asks whether to delete the conversation.
        row(list, 0).performLongClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("是否删除该会话", shadowOf(dialog).getMessage().toString());
        tap(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
        // Pending work runs so that both the list and the chat SDK reflect the deletion.
        idle();
        assertEquals(0, list.getAdapter().getCount());
        assertTrue(EMClient.getInstance().chatManager().getAllConversations().isEmpty());
    }

    @Test
    public void plusMenuAddFriendOpensSearch() throws Exception {
        MainActivity main = home("13800000001");
        MessageFragment messages = tab(main, R.id.rl_message, MessageFragment.class);
        PopupWindow popup = null;
        // The first ImageView in the fragment is taken as the plus button, so putting another
        // ImageView before it breaks this lookup.
        View plus = ChatLogin.first(messages.getView(), android.widget.ImageView.class);
        tap(plus);
        popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        tap(popup.getContentView().findViewById(R.id.tv_add_friend));
        assertEquals(SearchPersonActivity.class.getName(), nextStarted(main).getComponent().getClassName());
        // Picking an item closes the popup.
        assertFalse(popup.isShowing());
    }

    /** Messages arriving while the home is open, one in a group: the list (a group by its name), the tab's unread badge and notifications. */
    @Test
    public void incomingMessageUpdatesListBadgeAndNotifies() throws Exception {
        MainActivity main = home("13800000001");
        MessageFragment messages = tab(main, R.id.rl_message, MessageFragment.class);
        TextView badge = main.findViewById(R.id.tv_unreadmsg_number);
        // The badge stays hidden while there are no unread messages.
        assertEquals(View.GONE, badge.getVisibility());

        ChatLogin.send("102", "101", "收到请回复", false);
        ChatLogin.send("5001", "101", "文件已发", false);
        // The third message goes to a group, which the last flag marks.
        ChatLogin.send("102", "em5001", "下午三点碰头", true);
        chatLogin("101");
        assertEquals(View.VISIBLE, badge.getVisibility());
        // The badge counts all three unread messages across the conversations.
        assertEquals("3", badge.getText().toString());
        ListView list = ChatLogin.first(messages.getView(), ListView.class);
        assertEquals(3, list.getAdapter().getCount());
        // texts joins with newlines; the group row shows the group's name rather than its id, and
        // the group message, sent last, sits first.
        assertEquals("项目协调群\n下午三点碰头\n1\n", texts(row(list, 0)));
        assertTrue(texts(row(list, 1)).contains("陈秘书"));
        NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        // One notification is posted per incoming message.
        assertEquals(3, shadowOf(nm).getAllNotifications().size());

        // the group's row opens its chat under the group's name, with the group's details
        tapRow(list, 0);
        ChatActivity chat = launch(ChatActivity.class, nextStarted(main));
        assertEquals("项目协调群", ((TextView) chat.findViewById(R.id.base_tv_title)).getText().toString());
        TextView details = chat.findViewById(R.id.base_tv_right1);
        // The details button only shows once the group has loaded, so the test waits for it.
        waitFor("the group's details", details::isShown);
        tap(details);
        Intent detail = nextStarted(chat);
        assertEquals(GroupDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The group's id, not its name, is handed to the details screen.
        assertEquals("5001", detail.getStringExtra("group_id"));
    }
}
