/*
 * Tests group creation from GroupListActivity and the owner's and a member's views of
 * GroupDetailActivity. Each test signs in through ChatLogin.as and drives the screens. It then
 * checks both the UI and the rows of the test server's groups and group_members tables through the
 * inherited `server`. Returning to the group list is simulated by passing AddGroupActivity's
 * result to the list with receiveResult.
 */
package com.mivanor.css.chat;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mivanor.css.JobTestBase;
import com.mivanor.css.R;
import com.mivanor.css.easeui.chatui.GroupDetailActivity;
import com.mivanor.css.ui.EaseChat.AddGroupActivity;
import com.mivanor.css.ui.EaseChat.GroupListActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import apiserver.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class GroupTest extends JobTestBase {

    /**
     * The adapter is checked on each pass, so the helper gives "" while the list has no adapter
     * yet.
     */
    static String rows(ListView list) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) sb.append(texts(list.getAdapter().getView(i, null, list)));
        return sb.toString();
    }

    static GroupDetailActivity detail(String groupId) {
        return launch(GroupDetailActivity.class, new Intent(RuntimeEnvironment.getApplication(), GroupDetailActivity.class).putExtra("group_id", groupId));
    }

    /** The group list, then a new group of ticked friends that the list shows on return. */
    @Test
    public void createGroupFromGroupList() throws Exception {
        ChatLogin.as(RuntimeEnvironment.getApplication(), "13800000001");
        GroupListActivity groups = launch(GroupListActivity.class, new Intent(RuntimeEnvironment.getApplication(), GroupListActivity.class));
        ListView lv = groups.findViewById(R.id.lv_group);
        waitFor("groups", () -> rows(lv).contains("项目协调群"));
        tap(groups.findViewById(R.id.base_tv_right1));
        Intent in = nextStarted(groups);
        assertEquals(AddGroupActivity.class.getName(), in.getComponent().getClassName());

        AddGroupActivity add = launch(AddGroupActivity.class, in);
        ListView friends = add.findViewById(R.id.lv_friends);
        waitFor("friends", () -> friends.getAdapter().getCount() == 3);
        // Validation runs in order: the group name first, then at least one ticked friend.
        tap(add.findViewById(R.id.base_tv_right1));
        assertEquals("必须输入群组名称", toastText());
        ((EditText) add.findViewById(R.id.et_group_name)).setText("现场检查组");
        tap(add.findViewById(R.id.base_tv_right1));
        assertEquals("至少选择一个人", toastText());
        int at = 0;
        while (!texts(friends.getAdapter().getView(at, null, friends)).contains("刘工")) at++;
        tap(ChatListTest.row(friends, at).findViewById(R.id.ll_add_friend));
        // A fresh row from the adapter shows the tick, so the selection is held in the adapter's
        // data and not only in the tapped view.
        assertTrue(friends.getAdapter().getView(at, null, friends).findViewById(R.id.iv_add_group).isSelected());
        tap(add.findViewById(R.id.base_tv_right1));
        waitFor("the group", add::isFinishing);
        assertEquals("创建成功", toastText());
        // RESULT_OK and the result intent are what the group list needs to reload.
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
        JsonObject g = server.find("groups", "group_name", "现场检查组");
        // Counts group_members rows with the new group's id. One friend was ticked, and two rows
        // are expected.
        int members = 0;
        for (JsonElement e : server.table("group_members")) {
            if (ApiServer.str(g, "group_id").equals(ApiServer.str(e.getAsJsonObject(), "group_id"))) members++;
        }
        assertEquals(2, members);

        // Feeding the result back to the group list stands in for returning to it, and the list
        // must then reload and show the new group.
        shadowOf(groups).receiveResult(in, Activity.RESULT_OK, shadowOf(add).getResultIntent());
        waitFor("the new group listed", () -> rows(lv).contains("现场检查组"));
    }

    /** The owner sees members and his group's name, renames it, shows it in contacts and deletes it. */
    @Test
    public void ownerRenamesShowsAndDeletesGroup() throws Exception {
        ChatLogin.as(RuntimeEnvironment.getApplication(), "13800005003");
        GroupDetailActivity d = detail("5002");
        TextView name = d.findViewById(R.id.tv_change_name);
        waitFor("the group", () -> name.getText().toString().equals("周例会"));
        GridView grid = d.findViewById(R.id.gv_groupdetail);
        // Group 5002 has four grid entries; the first two are 周科员 and 吴处长.
        assertEquals(4, grid.getAdapter().getCount());
        assertEquals("周科员\n", texts(grid.getAdapter().getView(0, null, grid)));
        assertEquals("吴处长\n", texts(grid.getAdapter().getView(1, null, grid)));
        assertEquals(View.VISIBLE, d.findViewById(R.id.btn_delete_group).getVisibility());

        tap(name);
        // Tapping the name opens a popup window, and the rename is typed there.
        PopupWindow pw = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((EditText) pw.getContentView().findViewById(R.id.edt_add_custom_task)).setText("周例会（改）");
        tap(pw.getContentView().findViewById(R.id.tv_submit_add_custom));
        waitFor("the rename", () -> name.getText().toString().equals("周例会（改）"));
        // The new name must reach the server's groups row, not only the screen.
        assertEquals("周例会（改）", ApiServer.str(server.find("groups", "group_id", "5002"), "group_name"));

        tap(d.findViewById(R.id.btn_savegroup));
        waitFor("the sync", () -> "同步成功".equals(toastText()));
        // Saving sets is_show to 1 on the owner's (5003) member row.
        assertEquals(1, ChatGroups.member(server, "5002", "5003").get("is_show").getAsInt());

        tap(d.findViewById(R.id.btn_delete_group));
        waitFor("the deletion", d::isFinishing);
        assertEquals("删除成功\n", toastText());
        // Deletion removes the group row and its member rows; member 5004 is checked.
        assertNull(server.find("groups", "group_id", "5002"));
        assertNull(ChatGroups.member(server, "5002", "5004"));
    }

    @Test
    public void memberWhoIsNotOwnerCannotRenameOrDelete() throws Exception {
        ChatLogin.as(RuntimeEnvironment.getApplication(), "13800000002");
        GroupDetailActivity d = detail("5001");
        TextView name = d.findViewById(R.id.tv_change_name);
        // A member who is not the owner sees a fixed notice in place of the name, cannot tap it,
        // and has no delete button.
        waitFor("the group", () -> name.getText().toString().equals("不是群主不可修改"));
        assertFalse(name.isClickable());
        assertEquals(View.GONE, d.findViewById(R.id.btn_delete_group).getVisibility());
    }
}
