/*
 * Tests friend requests in NewMessageActivity. Requests are sent by switching the chat client to
 * each sender before the recipient signs in through ChatLogin.as, which stores them in
 * InviteMessgeDao. Agreeing or refusing on a row updates the row at once, the server's friendships
 * table and the stored status. Reopening the screen shows the stored decisions.
 */
package com.mivanor.css.chat;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.hyphenate.chat.EMClient;
import com.mivanor.css.JobTestBase;
import com.mivanor.css.R;
import com.mivanor.css.easeui.bean.InviteMessage;
import com.mivanor.css.easeui.db.InviteMessgeDao;
import com.mivanor.css.ui.EaseChat.NewMessageActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class InviteTest extends JobTestBase {

    static NewMessageActivity open() {
        return launch(NewMessageActivity.class, new Intent(RuntimeEnvironment.getApplication(), NewMessageActivity.class));
    }

    /**
     * Rows are built through ChatListTest.row over the message list.
     */
    static View row(NewMessageActivity a, int position) {
        return ChatListTest.row(a.findViewById(R.id.lv_new_message), position);
    }

    /** Requests made by two users reach the third; one is agreed (a friendship), one refused; both stay decided. */
    @Test
    public void requestsArriveAndAreAgreedOrRefused() throws Exception {
        // 5002 (刘工) asks first and 5001 (陈秘书) second, both before 5005 logs in.
        chatLogin("5002");
        EMClient.getInstance().contactManager().addContact("5005", "加个好友吧");
        chatLogin("5001");
        EMClient.getInstance().contactManager().addContact("5005", "加个好友吧");
        ChatLogin.as(RuntimeEnvironment.getApplication(), "13800005005");
        InviteMessgeDao dao = new InviteMessgeDao(RuntimeEnvironment.getApplication());
        // Both requests are stored unread before the screen opens.
        assertEquals(2, dao.getUnreadMessagesCount());

        NewMessageActivity a = open();
        // The later request (陈秘书's) is row 0 and the earlier one (刘工's) is row 1.
        waitFor("the names", () -> texts(row(a, 0)).startsWith("陈秘书申请加为好友") && texts(row(a, 1)).startsWith("刘工申请加为好友"));

        View liu = row(a, 1);
        tap(liu.findViewById(R.id.tv_agree));
        // The row's state changes right after the tap; the server's reply is then awaited through
        // the toast.
        assertEquals("已同意", texts(liu.findViewById(R.id.tv_state)).trim());
        waitFor("the friendship", () -> "成功\n".equals(toastText()));
        assertNotNull(server.find("friendships", "user_id", "5005"));
        // Agreeing creates a friendships row from 5005 to 5002.
        assertEquals("5002", apiserver.ApiServer.str(server.find("friendships", "user_id", "5005"), "friend_user_id"));

        View chen = row(a, 0);
        tap(chen.findViewById(R.id.tv_notagree));
        assertEquals("已拒绝", texts(chen.findViewById(R.id.tv_state)).trim());
        // Once both requests are decided, none count as unread.
        assertEquals(0, dao.getUnreadMessagesCount());

        List<InviteMessage> stored = dao.getMessagesList();
        // The stored list is in the same order as the rows.
        assertEquals(InviteMessage.InviteMesageStatus.REFUSED, stored.get(0).getStatus());
        assertEquals(InviteMessage.InviteMesageStatus.AGREED, stored.get(1).getStatus());
        NewMessageActivity again = open();
        // A reopened screen shows the stored decisions and hides the agree button.
        assertEquals("我已经拒绝", texts(row(again, 0).findViewById(R.id.tv_state)).trim());
        assertEquals(View.GONE, row(again, 1).findViewById(R.id.tv_agree).getVisibility());
        assertEquals("我已经同意", texts(row(again, 1).findViewById(R.id.tv_state)).trim());
    }

    /** Agreeing with someone who is already a friend: the server refuses and says so. */
    @Test
    public void agreeingWithAFriendIsRefusedAndNoRequestsShowNoData() throws Exception {
        ChatLogin.as(RuntimeEnvironment.getApplication(), "13800000002");
        // 102 has no requests yet, so the screen shows its no-data view.
        assertTrue(ContactsTest.noData(open()));

        chatLogin("101");
        // 101 and 102 are already friends, so agreeing with this request must fail on the server.
        EMClient.getInstance().contactManager().addContact("102", "加个好友吧");
        chatLogin("102");
        NewMessageActivity a = open();
        waitFor("the row", () -> texts(row(a, 0)).startsWith("王主任申请加为好友"));
        tap(row(a, 0).findViewById(R.id.tv_agree));
        waitFor("the refusal", () -> "已经是好友\n".equals(toastText()));
        // On the refusal the row keeps its agree button and the stored status stays BEINVITEED.
        assertEquals(View.VISIBLE, row(a, 0).findViewById(R.id.tv_agree).getVisibility());
        assertEquals(InviteMessage.InviteMesageStatus.BEINVITEED,
                new InviteMessgeDao(RuntimeEnvironment.getApplication()).getMessagesList().get(0).getStatus());
    }
}
