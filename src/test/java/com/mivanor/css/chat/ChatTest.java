/*
 * Robolectric tests of ChatActivity for a single chat, a group chat reached from
 * GroupListActivity, and refused sends. Most tests first have another user's client send a message
 * with ChatLogin.send, then sign in the app user with ChatLogin.as. Each then launches
 * ChatActivity with a chatType extra (1 single, 2 group) and a userId extra. The `send` helper
 * types, taps and reads back every message row, so assertions compare the whole conversation as
 * one string. Where the peer's side matters, the chat client is switched to the peer to read the
 * stored conversation.
 */
package com.mivanor.css.chat;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.mivanor.css.JobTestBase;
import com.mivanor.css.R;
import com.mivanor.css.easeui.chatui.ChatActivity;
import com.mivanor.css.easeui.chatui.GroupDetailActivity;
import com.mivanor.css.ui.EaseChat.GroupListActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class ChatTest extends JobTestBase {

    /**
     * Returns the texts of all rows of the message list after the send, concatenated. An empty
     * list gives "", which is how the refused sends are checked.
     */
    static String send(ChatActivity chat, String text) {
        ((EditText) chat.findViewById(R.id.chat_et_text)).setText(text);
        tap(chat.findViewById(R.id.chat_btn_send));
        // Idling runs the work the send button posted, so the list reflects the send before it is
        // read.
        idle();
        ListView list = chat.findViewById(R.id.chat_lv_messages);
        StringBuilder sb = new StringBuilder();
        // Asking the adapter with a null convertView builds a fresh row for each position, so the
        // read does not depend on what the ListView has laid out.
        for (int i = 0; i < list.getAdapter().getCount(); i++) sb.append(texts(list.getAdapter().getView(i, null, list)));
        return sb.toString();
    }

    @Test
    public void singleChatShowsReceivedSendsAndReachesThePeer() throws Exception {
        // User 102's message is sent before 101 logs in, so it is already waiting when the chat
        // opens.
        ChatLogin.send("102", "101", "材料收到了吗", false);
        ChatLogin.as(RuntimeEnvironment.getApplication(), "13800000001");
        Intent in = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class)
                .putExtra("chatType", 1).putExtra("userId", "102");
        ChatActivity chat = launch(ChatActivity.class, in);
        assertEquals("李科长", ((TextView) chat.findViewById(R.id.base_tv_title)).getText().toString());
        // Opening the conversation has already marked the received message read.
        assertEquals(0, EMClient.getInstance().chatManager().getUnreadMessageCount());
        // Expected order is the received message, then the one just sent, each ending in a
        // newline.
        assertEquals("材料收到了吗\n收到了\n", send(chat, "收到了"));
        assertEquals("", ((EditText) chat.findViewById(R.id.chat_et_text)).getText().toString());

        // Switching the client to 102 checks delivery on the peer's side. Position 1 is used
        // because position 0 holds the message 102 sent itself.
        chatLogin("102");
        List<EMMessage> seen = EMClient.getInstance().chatManager().getConversation("101", EMConversation.EMConversationType.Chat, false).getAllMessages();
        assertEquals("收到了", seen.get(1).getText());
        assertEquals("101", seen.get(1).getFrom());
    }

    /** From the group list: the group's name as title, sender names on others' messages, the way to its details. */
    @Test
    public void groupChatFromGroupListSendsAndOpensDetails() throws Exception {
        // The chat is addressed to em5001, while the group list and the detail screen below use
        // the id 5001.
        ChatLogin.send("102", "em5001", "大家好", true);
        ChatLogin.as(RuntimeEnvironment.getApplication(), "13800000001");
        GroupListActivity groups = launch(GroupListActivity.class, new Intent(RuntimeEnvironment.getApplication(), GroupListActivity.class));
        ListView lv = groups.findViewById(R.id.lv_group);
        waitFor("groups", () -> lv.getAdapter() != null && lv.getAdapter().getCount() > 0);
        int at = -1;
        // `at` stays -1 if no row matches, and the last matching row wins.
        for (int i = 0; i < lv.getAdapter().getCount(); i++) if (texts(lv.getAdapter().getView(i, null, lv)).contains("项目协调群")) at = i;
        tapRow(lv, at);
        Intent in = nextStarted(groups);
        assertEquals(2, in.getIntExtra("chatType", 0));
        assertEquals("em5001", in.getStringExtra("userId"));

        ChatActivity chat = launch(ChatActivity.class, in);
        assertEquals("项目协调群", ((TextView) chat.findViewById(R.id.base_tv_title)).getText().toString());
        // Others' messages carry the sender's name and a full-width colon; the user's own message
        // has no prefix.
        assertEquals("李科长：大家好\n收到\n", send(chat, "收到"));

        tap(chat.findViewById(R.id.base_tv_right1));
        Intent detail = nextStarted(chat);
        assertEquals(GroupDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("5001", detail.getStringExtra("group_id"));
    }

    @Test
    public void emptyTextIsNotSentAndLoggedOutChatRefuses() throws Exception {
        ChatLogin.as(RuntimeEnvironment.getApplication(), "13800000001");
        Intent in = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class).putExtra("chatType", 1).putExtra("userId", "102");
        ChatActivity chat = launch(ChatActivity.class, in);
        // A text of only spaces adds no row and creates no conversation.
        assertEquals("", send(chat, "   "));
        assertTrue(EMClient.getInstance().chatManager().getAllConversations().isEmpty());

        // The activity relaunched after logout must refuse with a toast and still create no
        // conversation with 102.
        EMClient.getInstance().logout(true);
        ChatActivity loggedOut = launch(ChatActivity.class, in);
        send(loggedOut, "你好");
        assertEquals("聊天未登录，无法发送", toastText());
        assertNull(EMClient.getInstance().chatManager().getConversation("102", EMConversation.EMConversationType.Chat, false));
    }
}
