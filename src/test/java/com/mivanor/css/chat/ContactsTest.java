/*
 * Tests the contacts side of the app: the contacts tab in MainActivity, searching by phone, and
 * PersonDetailActivity for a friend, a stranger and an unknown phone. They also cover
 * AddFriendActivity's three ways out. Each test signs in a user through ChatLogin or ChatListTest,
 * launches a screen with a user_id or phone extra, and waits for the server-loaded fields. Friend
 * requests are checked by switching the chat client to the recipient and reading InviteMessgeDao.
 * The helpers `person`, `text`, `shown` and `noData` are shared; InviteTest and PhoneContactsTest
 * reuse `noData`.
 */
package com.mivanor.css.chat;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.hyphenate.chat.EMClient;
import com.mivanor.css.JobTestBase;
import com.mivanor.css.R;
import com.mivanor.css.easeui.bean.InviteMessage;
import com.mivanor.css.easeui.chatui.ChatActivity;
import com.mivanor.css.easeui.db.InviteMessgeDao;
import com.mivanor.css.fragment.AddressFragment;
import com.mivanor.css.ui.EaseChat.AddFriendActivity;
import com.mivanor.css.ui.EaseChat.GroupListActivity;
import com.mivanor.css.ui.EaseChat.MailListActivity;
import com.mivanor.css.ui.EaseChat.NewMessageActivity;
import com.mivanor.css.ui.EaseChat.PersonDetailActivity;
import com.mivanor.css.ui.EaseChat.SearchPersonActivity;
import com.mivanor.css.ui.MainActivity;
import com.zbar.lib.CaptureActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ContactsTest extends JobTestBase {

    /**
     * `extra` is "user_id" or "phone", the two ways these tests open a person.
     */
    static PersonDetailActivity person(String extra, String value) {
        return launch(PersonDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PersonDetailActivity.class).putExtra(extra, value));
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The load overlay's no-data view shows. */
    static boolean noData(Activity a) {
        // Reads the third child (index 2) of the load overlay, so it depends on that child order
        // in the layout.
        return ((android.view.ViewGroup) a.findViewById(R.id.base_fl_load)).getChildAt(2).getVisibility() == View.VISIBLE;
    }

    /**
     * Gives View.VISIBLE, INVISIBLE or GONE for comparison with those constants.
     */
    static int shown(Activity a, int id) {
        return a.findViewById(id).getVisibility();
    }

    @Test
    public void contactsTabShowsFriendsByInitialAndTheInvitationDot() throws Exception {
        MainActivity main = ChatListTest.home("13800000001");
        AddressFragment address = ChatListTest.tab(main, R.id.rl_addresslist, AddressFragment.class);
        View v = address.getView();
        ListView list = v.findViewById(R.id.lv_addresslist);
        // User 101 has three friends, and the rows arrive only after the friends load.
        waitFor("friends", () -> list.getAdapter().getCount() == 3);
        // one letter heading each run of names with the same initial
        java.util.List<String> headings = new java.util.ArrayList<>();
        int chen = -1;
        for (int i = 0; i < 3; i++) {
            View row = list.getAdapter().getView(i, null, list);
            TextView letter = row.findViewById(R.id.tv_item_first_word);
            // A letter heading is visible only on the first row of each run of names with the same
            // initial.
            if (letter.getVisibility() == View.VISIBLE) headings.add(letter.getText().toString());
            if (texts(row).contains("陈秘书\n秘书")) chen = i;
        }
        // Sorting makes the check independent of row order. Three friends give two headings, so
        // two of them share an initial.
        java.util.Collections.sort(headings);
        assertEquals("[C, L]", headings.toString());
        // The invitation dot is hidden before any request exists.
        assertEquals(View.INVISIBLE, v.findViewById(R.id.civ_new_message_point).getVisibility());

        // a friend request arrives while the home is open
        chatLogin("103");
        // User 103 sends the request, and switching back to 101 delivers it while the home screen
        // is still open.
        EMClient.getInstance().contactManager().addContact("101", "加个好友吧");
        chatLogin("101");
        assertEquals(View.VISIBLE, v.findViewById(R.id.civ_new_message_point).getVisibility());
        // The dot on the contacts tab and the unread count on the main screen both show the single
        // request.
        assertEquals("1", ((TextView) main.findViewById(R.id.tv_unreadmsg_friend)).getText().toString());

        tap(ChatListTest.row(list, chen).findViewById(R.id.ll_personnel_main));
        Intent detail = nextStarted(main);
        assertEquals(PersonDetailActivity.class.getName(), detail.getComponent().getClassName());
        // Tapping 陈秘书's row passes that friend's user_id, 5001, to the detail screen.
        assertEquals("5001", detail.getStringExtra("user_id"));
        tap(v.findViewById(R.id.iv_add_friend));
        assertEquals(AddFriendActivity.class.getName(), nextStarted(main).getComponent().getClassName());
        tap(v.findViewById(R.id.rl_new_message));
        assertEquals(NewMessageActivity.class.getName(), nextStarted(main).getComponent().getClassName());
        tap(v.findViewById(R.id.tv_group_fraendslist_head));
        assertEquals(GroupListActivity.class.getName(), nextStarted(main).getComponent().getClassName());
    }

    @Test
    public void searchByPhoneOpensThePersonAndEmptyIsRefused() throws Exception {
        ChatLogin.as(RuntimeEnvironment.getApplication(), "13800000001");
        SearchPersonActivity search = launch(SearchPersonActivity.class, new Intent(RuntimeEnvironment.getApplication(), SearchPersonActivity.class));
        // With an empty name the search refuses by toast and does not close.
        tap(search.findViewById(R.id.tv_search));
        assertEquals("用户名不能为空", toastText());
        assertFalse(search.isFinishing());

        ((EditText) search.findViewById(R.id.et_user_name)).setText("13800000003");
        tap(search.findViewById(R.id.tv_search));
        Intent next = nextStarted(search);
        assertEquals("13800000003", next.getStringExtra("phone"));
        assertTrue(search.isFinishing());
        PersonDetailActivity p = launch(PersonDetailActivity.class, next);
        waitFor("the person", () -> text(p, R.id.tv_user_name).equals("张经理"));
        assertEquals("城投建设公司", text(p, R.id.tv_unit_name));
    }

    @Test
    public void friendDetailSendsMessageAndDeletes() throws Exception {
        ChatLogin.as(RuntimeEnvironment.getApplication(), "13800005003");
        // 5004 is a friend of this user, so the friend layout applies: delete and send shown, add
        // hidden.
        PersonDetailActivity p = person("user_id", "5004");
        waitFor("the friend", () -> text(p, R.id.tv_user_name).equals("吴处长"));
        assertEquals(View.VISIBLE, shown(p, R.id.tv_delete_friend));
        assertEquals(View.VISIBLE, shown(p, R.id.tv_send_msg));
        assertEquals(View.GONE, shown(p, R.id.tv_add_friend));
        tap(p.findViewById(R.id.tv_send_msg));
        Intent chat = nextStarted(p);
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("5004", chat.getStringExtra("userId"));
        // Opening the chat from the detail screen also closes that screen.
        assertTrue(p.isFinishing());

        PersonDetailActivity again = person("user_id", "5004");
        // This waits for both the friend layout and the loaded name so the delete tap acts on a
        // loaded friend.
        waitFor("the friend", () -> shown(again, R.id.tv_delete_friend) == View.VISIBLE && text(again, R.id.tv_user_name).length() > 0);
        tap(again.findViewById(R.id.tv_delete_friend));
        waitFor("the deletion", again::isFinishing);
        assertEquals("删除成功\n", toastText());
        // RESULT_OK tells the opener that the friend list changed.
        assertEquals(Activity.RESULT_OK, shadowOf(again).getResultCode());
        PersonDetailActivity after = person("user_id", "5004");
        // A third launch must show the stranger layout, proving the deletion reached the server.
        waitFor("a stranger now", () -> shown(after, R.id.tv_add_friend) == View.VISIBLE && shown(after, R.id.tv_delete_friend) == View.GONE);
    }

    /** A stranger found by phone: score stars, add sends a friend request that reaches the other user. */
    @Test
    public void strangerByPhoneGetsAFriendRequest() throws Exception {
        ChatLogin.as(RuntimeEnvironment.getApplication(), "13800000003");
        PersonDetailActivity p = person("phone", "13800005001");
        waitFor("the person", () -> text(p, R.id.tv_user_name).equals("陈秘书"));
        // A score of 4 lights stars 1 to 4: star 4 is selected and star 5 is not.
        assertEquals("4分", text(p, R.id.tv_appraise_score));
        assertTrue(p.findViewById(R.id.iv_work_scor_star4).isSelected());
        assertFalse(p.findViewById(R.id.iv_work_scor_star5).isSelected());
        assertEquals(View.VISIBLE, shown(p, R.id.tv_add_friend));
        assertEquals(View.GONE, shown(p, R.id.tv_send_msg));
        tap(p.findViewById(R.id.tv_add_friend));
        assertEquals("申请已发送\n", toastText());
        assertTrue(p.isFinishing());

        // The request is read as the recipient, 5001. It is stored from 103 and still undecided
        // (BEINVITEED).
        chatLogin("5001");
        List<InviteMessage> invites = new InviteMessgeDao(RuntimeEnvironment.getApplication()).getMessagesList();
        assertEquals("103", invites.get(0).getFrom());
        assertEquals(InviteMessage.InviteMesageStatus.BEINVITEED, invites.get(0).getStatus());
    }

    @Test
    public void unknownPhoneShowsNoData() throws Exception {
        ChatLogin.as(RuntimeEnvironment.getApplication(), "13800000001");
        PersonDetailActivity p = person("phone", "13911112222");
        // A phone that matches no user shows the no-data view and leaves the name empty.
        waitFor("the no-data view", () -> noData(p));
        assertEquals("", text(p, R.id.tv_user_name));
    }

    @Test
    public void addFriendHubOpensPhoneLookupScannerAndPhoneContacts() throws Exception {
        ChatLogin.as(RuntimeEnvironment.getApplication(), "13800000001");
        AddFriendActivity hub = launch(AddFriendActivity.class, new Intent(RuntimeEnvironment.getApplication(), AddFriendActivity.class));
        ((EditText) hub.findViewById(R.id.et_input_phone_number)).setText(" 13800000003 ");
        tap(hub.findViewById(R.id.btn_addfriend));
        Intent next = nextStarted(hub);
        assertEquals(PersonDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("13800000003", next.getStringExtra("phone"));
        tap(hub.findViewById(R.id.rl_qrcode));
        next = nextStarted(hub);
        assertEquals(CaptureActivity.class.getName(), next.getComponent().getClassName());
        // Under Robolectric no camera scanner exists, so the capture screen shows its fallback
        // text.
        assertTrue(texts(launch(CaptureActivity.class, next).getWindow().getDecorView()).contains("没有可用的相机扫码器"));
        tap(hub.findViewById(R.id.rl_mail));
        assertEquals(MailListActivity.class.getName(), nextStarted(hub).getComponent().getClassName());
        // The three taps started three activities and nothing else is left in the queue.
        assertNull(nextStarted(hub));
    }
}
