/*
 * Covers the MainActivity shell around the project page: the four bottom tabs and the pager, the
 * left project drawer with its selection and paging, and the push alias and tags kept in shared
 * preferences. It also covers the update dialog driven by a system property, the chat server
 * ending a session and the news screen. Tests that seed server tables or set properties undo them
 * in finally blocks. row builds a fresh row view from the adapter for reading text, while shownRow
 * returns the laid-out child for taps that must reach the on-screen view.
 */
package com.mivanor.css.home;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.hyphenate.chat.EMChatServer;
import com.hyphenate.chat.EMClient;
import com.mivanor.css.R;
import com.mivanor.css.adapter.BaseFragmentPagerAdapter;
import com.mivanor.css.fragment.AddressFragment;
import com.mivanor.css.fragment.MessageFragment;
import com.mivanor.css.fragment.MyFragment;
import com.mivanor.css.fragment.ProjectFragment;
import com.mivanor.css.ui.KeyProject.NewsPublicityActivity;
import com.mivanor.css.ui.LoginActivity;
import com.mivanor.css.ui.MainActivity;
import com.mivanor.css.view.XListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ShellTest extends HomeTestBase {

    @Test
    public void bottomTabsSwitchThePager() throws Exception {
        MainActivity main = openHome("13800000001");
        BaseFragmentPagerAdapter adapter = (BaseFragmentPagerAdapter) pager(main).getAdapter();
        // Parallel arrays pair each tab with its icon, pager slot and fragment class. The project
        // tab comes last, so each earlier tap moves the pager away from slot 0.
        int[] tabs = {R.id.rl_message, R.id.rl_addresslist, R.id.rl_my, R.id.rl_project};
        int[] icons = {R.id.iv_message, R.id.iv_addresslist, R.id.iv_my, R.id.iv_project};
        int[] slots = {1, 2, 3, 0};
        Class<?>[] pages = {MessageFragment.class, AddressFragment.class, MyFragment.class, ProjectFragment.class};
        for (int i = 0; i < tabs.length; i++) {
            tap(main.findViewById(tabs[i]));
            idle();
            assertEquals(slots[i], pager(main).getCurrentItem());
            Fragment shown = adapter.getFragment(slots[i]);
            assertTrue(pages[i].isInstance(shown));
            assertTrue(shown.isAdded() && shown.getView() != null);
            assertTrue(main.findViewById(icons[i]).isSelected());
            // The next tab's icon, wrapping with % 4, must be unselected; at i 3 that is the
            // message icon.
            assertTrue(!main.findViewById(icons[(i + 1) % 4]).isSelected());
        }
    }

    /**
     * Position i + 1 skips the list header. The view is built with no convertView, so it shows
     * adapter data but is not the view on screen.
     */
    private static View row(XListView list, int i) {
        return list.getAdapter().getView(i + 1, null, list);
    }

    /** Row i as the laid-out list shows it (after its header). */
    private static View shownRow(XListView list, int i) {
        idle();
        // Converts adapter position i + 1 to a child index by subtracting the first visible
        // position. getChildAt returns null when that row is not laid out, and idle runs pending
        // layout first.
        return list.getChildAt(i + 1 - list.getFirstVisiblePosition());
    }

    private static String rowText(XListView list, int i, int id) {
        return ((TextView) row(list, i).findViewById(id)).getText().toString();
    }

    @Test
    public void projectUserChoosesTheCurrentProjectInTheLeftMenu() throws Exception {
        MainActivity main = openHome("13800004091");
        TextView title = projectFragment(main).getView().findViewById(R.id.tv_title);
        waitFor("the first project", () -> "滨江大道改造工程".equals(title.getText().toString()));
        XListView list = main.findViewById(R.id.xlv_left_menu);
        // This login has three projects. The first row is selected and shows 2 overdue items,
        // while the second hides its overdue counter.
        assertEquals(3, ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount());
        assertEquals("类型:基建-新建", rowText(list, 0, R.id.tv_project_type));
        assertEquals("2", rowText(list, 0, R.id.tv_over_time_num));
        assertTrue(row(list, 0).findViewById(R.id.iv_selected).isSelected());
        assertEquals("新城综合体二期", rowText(list, 1, R.id.tv_project_name));
        assertEquals("新城综合体", rowText(list, 1, R.id.tv_main_project_name));
        assertEquals("类型:其他-在建", rowText(list, 1, R.id.tv_project_type));
        assertEquals(View.GONE, row(list, 1).findViewById(R.id.sl_over_time_num).getVisibility());

        // the menu button opens the drawer, a tap on a row makes it the current project
        tap(projectFragment(main).getView().findViewById(R.id.iv_menu));
        // Runs the main looper 400 ms ahead so the drawer finishes opening. The open drawer is
        // then seen as the content view's second child having moved right.
        ShadowLooper.idleMainLooper(400, java.util.concurrent.TimeUnit.MILLISECONDS);
        ViewGroup sliding = (ViewGroup) ((ViewGroup) main.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(sliding.getChildAt(1).getTranslationX() > 0);
        // The laid-out row is tapped, since a freshly built one from row would not be the view the
        // list handles.
        tap(shownRow(list, 1).findViewById(R.id.ll_main_left_menu));
        assertEquals("新城综合体二期", title.getText().toString());
        assertTrue(row(list, 1).findViewById(R.id.iv_selected).isSelected());
        assertTrue(!row(list, 0).findViewById(R.id.iv_selected).isSelected());
        // Once the second row is chosen, entry 1 starts approval for project 4002.
        tap(wheel(main).views.get(1));
        assertEquals("4002", nextStarted(main).getStringExtra("project_id"));
    }

    @Test
    public void leftMenuLoadsTwentyProjectsAPageAndMoreOnRequest() throws Exception {
        // 22 extra projects assigned to user 4091 plus its three make 25: the first page holds 20
        // and the request for more brings the other 5.
        List<JsonObject> added = new ArrayList<>();
        for (int i = 0; i < 22; i++) {
            JsonObject p = new JsonObject();
            p.addProperty("project_id", "" + (4500 + i));
            p.addProperty("project_name", "项目" + i);
            p.addProperty("project_type", "0");
            JsonArray users = new JsonArray();
            users.add("4091");
            p.add("user_ids", users);
            server.table("projects").add(p);
            added.add(p);
        }
        try {
            MainActivity main = openHome("13800004091");
            XListView list = main.findViewById(R.id.xlv_left_menu);
            HeaderViewListAdapter a = (HeaderViewListAdapter) list.getAdapter();
            waitFor("the first page", () -> a.getWrappedAdapter().getCount() == 20);
            // the drawer open, scrolled to its end
            tap(projectFragment(main).getView().findViewById(R.id.iv_menu));
            ShadowLooper.idleMainLooper(400, java.util.concurrent.TimeUnit.MILLISECONDS);
            // Scrolls to the last adapter position so the footer is laid out. shownRow(count - 2)
            // maps to position count - 1, the footer, whose first child is the load-more text.
            list.setSelection(a.getCount() - 1);
            TextView more = (TextView) ((ViewGroup) shownRow(list, a.getCount() - 2)).getChildAt(0);
            assertEquals(View.VISIBLE, more.getVisibility());
            tap(more);
            waitFor("the second page", () -> a.getWrappedAdapter().getCount() == 25);
            // Row 24, the last of 25, is 项目21, the last one seeded, and the load-more text is GONE
            // afterwards.
            assertEquals("项目21", rowText(list, 24, R.id.tv_project_name));
            assertEquals(View.GONE, more.getVisibility());
        } finally {
            // Removes the seeded projects even on failure so other tests see this login's usual
            // list.
            for (JsonObject p : added) server.table("projects").remove(p);
        }
    }

    @Test
    public void pushAliasIsSetAfterStartAndClearedAtLogin() throws Exception {
        openHome("13800000001");
        JsonObject user = server.find("users", "user_id", "101");
        // The wait is on the server row for user 101, whose registration_id becomes the login id
        // once registration completes.
        waitFor("the push id", () -> "13800000001".equals(user.has("registration_id") ? user.get("registration_id").getAsString() : null));
        SharedPreferences push = RuntimeEnvironment.getApplication().getSharedPreferences("jpush_stand_in", Context.MODE_PRIVATE);
        assertEquals("13800000001", push.getString("alias", null));
        assertEquals(new HashSet<>(Arrays.asList("gov", "leader")), push.getStringSet("tags", null));
        // The defaults passed to getBoolean are the opposite of the expected values, so a missing
        // key fails the check (here true, below false).
        assertTrue(!push.getBoolean("stopped", true));

        // the login screen (here as after the kicked dialog, the token still stored) clears them
        launch(LoginActivity.class, new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
        // Launching LoginActivity with the token still stored empties registration_id on the
        // server, clears alias and tags, and sets stopped.
        waitFor("the cleared push id", () -> "".equals(user.get("registration_id").getAsString()));
        assertEquals("", push.getString("alias", null));
        assertTrue(push.getStringSet("tags", null).isEmpty());
        assertTrue(push.getBoolean("stopped", false));
    }

    @Test
    public void updateDialogShowsOnlyWithANewerVersion() throws Exception {
        // Version 2.0 is reported as the latest, so the dialog appears. The property is cleared in
        // finally so later tests see no update.
        System.setProperty("pgyer.latestVersion", "2.0");
        try {
            openHome("13800000001");
            AlertDialog d = dialogWith("有新版本是否更新?");
            assertNotNull(d);
            // The confirm button is the negative button, so the tap goes to BUTTON_NEGATIVE.
            assertEquals("确定", d.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
            tap(d.getButton(AlertDialog.BUTTON_NEGATIVE));
            assertTrue(!d.isShowing());
        } finally {
            System.clearProperty("pgyer.latestVersion");
        }
        // Clears the recorded dialogs so the second launch, without the property, is checked on
        // its own.
        org.robolectric.shadows.ShadowDialog.reset();
        openHome("13800000001");
        assertNull(dialogWith("有新版本是否更新?"));
    }

    /**
     * The chat server ends the login (the same user on another phone, the account removed or forbidden): the home
     * says so; logging in again, only the kicked user gets into chat.
     */
    @Test
    public void kickedRemovedOrForbiddenAccountIsSentToLogin() throws Exception {
        // Parallel arrays: extra i in the restarted MainActivity Intent goes with message string i
        // in its dialog.
        String[] extras = {"conflict", "account_removed", "user_forbidden"};
        int[] texts = {R.string.connect_conflict, R.string.em_user_remove, R.string.user_forbidden};
        for (int i = 0; i < extras.length; i++) {
            // Case i uses user 10(i+1) and login 1380000000(i+1), so i 0 gives user 101 and login
            // 13800000001.
            String user = "10" + (i + 1), loginid = "1380000000" + (i + 1);
            openHome(loginid);
            chatLogin(user);
            if (i == 0) EMChatServer.loginFromAnotherDevice(user);
            else if (i == 1) EMChatServer.removeUser(user);
            else EMChatServer.forbidUser(user);
            // Idle lets the chat callback run. It starts MainActivity again with the matching
            // boolean extra, which the shadow application records.
            idle();
            Intent in = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(MainActivity.class.getName(), in.getComponent().getClassName());
            assertTrue(in.getBooleanExtra(extras[i], false));
            MainActivity main = launch(MainActivity.class, in);
            AlertDialog d = dialogWith(main.getString(texts[i]));
            assertNotNull(extras[i], d);
            tap(d.getButton(AlertDialog.BUTTON_POSITIVE));
            idle();
            Intent next = nextStarted(main);
            assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
            // Confirming opens login in a cleared task, finishes main and leaves the chat client
            // with no current user.
            assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, next.getFlags());
            assertTrue(main.isFinishing());
            assertNull(EMClient.getInstance().getCurrentUser());

            LoginActivity login = launch(LoginActivity.class, next);
            ((EditText) login.findViewById(R.id.et_username)).setText(loginid);
            ((EditText) login.findViewById(R.id.et_password)).setText("123456");
            tap(login.findViewById(R.id.btn_login));
            // Logging in again: only the conflict case reaches the home as chat user again. For a
            // removed or forbidden account the chat login fails and a dialog asks whether to
            // continue.
            if (i == 0) {
                waitFor("the home", () -> nextStarted(login) != null);
                assertEquals(user, EMClient.getInstance().getCurrentUser());
            } else {
                waitFor("the chat login's failure", () -> dialogWith("聊天登录失败，是否继续?") != null);
                assertNull(EMClient.getInstance().getCurrentUser());
            }
        }
    }

    @Test
    public void newsPublicityShowsItsTwoTabs() throws Exception {
        MainActivity main = openHome("13800000001");
        tap(projectFragment(main).getView().findViewById(R.id.ll_news));
        Intent next = nextStarted(main);
        assertEquals(NewsPublicityActivity.class.getName(), next.getComponent().getClassName());
        NewsPublicityActivity news = launch(NewsPublicityActivity.class, next);
        android.support.v4.view.ViewPager vp = news.findViewById(R.id.vp_task);
        // The news screen has two pages, the decor view's text holds one item from each, and the
        // first list holds 9 rows.
        assertEquals(2, vp.getAdapter().getCount());
        String shown = texts(news.getWindow().getDecorView());
        assertTrue(shown, shown.contains("红都新闻红都新闻红都新闻11") && shown.contains("公示公示公示公示22"));
        XListView rows = news.findViewById(R.id.xlv_task);
        assertEquals(9, ((HeaderViewListAdapter) rows.getAdapter()).getWrappedAdapter().getCount());
        Button second = news.findViewById(R.id.btn_to_be_executed);
        tap(second);
        // Tapping the second button moves the pager to page 1 and moves the selection to that
        // button.
        assertEquals(1, vp.getCurrentItem());
        assertTrue(second.isSelected() && !news.findViewById(R.id.btn_assigned).isSelected());
    }
}
