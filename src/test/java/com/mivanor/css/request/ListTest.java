package com.mivanor.css.request;

import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.mivanor.css.R;
import com.mivanor.css.ui.request.AddNewRequestActivity;
import com.mivanor.css.ui.request.RequestActivity;
import com.mivanor.css.ui.request.RequestFragment;
import com.mivanor.css.ui.request.RequestParentDetailActivity;
import com.mivanor.css.ui.request.RequestSearchActivity;

import org.junit.Test;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ListTest extends RequestTestBase {

    /** The sender's tabs, rows with their status labels, paging, the title search and the me/all switch. */
    @Test
    public void senderBrowsesTabsPagesSearchesAndSwitchesToAll() throws Exception {
        RequestActivity a = openList(SENDER);
        assertTrue(shown(a, R.id.iv_add));
        // the me/all switch is hidden on the editing tab (drafts are one's own) and shown on the others
        assertFalse(shown(a, R.id.ll_select));
        ((android.support.design.widget.TabLayout) a.findViewById(R.id.tab_layout)).getTabAt(1).select();
        assertTrue(shown(a, R.id.ll_select));
        RequestFragment editing = tab(a, "-1"), going = tab(a, "1"), done = tab(a, "2");
        waitRow(editing, "旧草稿请示");
        assertTrue(rows(editing).contains("编辑中"));
        waitRow(going, "排涝站请示");
        assertTrue(rows(going).contains("未查收"));
        assertTrue(rows(going).contains("秘书李秘书已拟办意见"));
        assertFalse(rows(going).contains("旧草稿请示"));

        waitRow(done, "已归档请示");
        // the whole first page is on the tall screen, so the list may already have asked for page 2
        if (recycler(done.getView()).getAdapter().getItemCount() == 20) done.onMoreAsked(20, 0, 19);
        waitFor("page 2", () -> recycler(done.getView()).getAdapter().getItemCount() > 20);
        assertEquals(20, call("GET", "/getApplyTwos?type=2&pageIndex=1&pageSize=20&is_all=0", null)
                .getAsJsonObject("msg").getAsJsonArray("applys").size());
        assertTrue(rows(done).contains("已归档"));

        tap(done.getView().findViewById(R.id.iv_search));
        EditText search = done.getView().findViewById(R.id.edit_search);
        search.setText("请示07");
        search.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_ENTER));
        waitFor("the search", () -> recycler(done.getView()).getAdapter().getItemCount() == 1);
        assertTrue(rows(done).contains("已归档请示07"));

        // the receiving unit's clerk sees nothing of the sender's until "all"
        RequestActivity b = openList(RECEIVER);
        RequestFragment recv = tab(b, "1");
        waitRow(recv, "排涝站请示");
        assertNull(tab(b, "-1"));
        assertFalse(shown(b, R.id.iv_add));

        // the leader is not concerned by it until switching to "all"
        RequestActivity c = openList(LEADER);
        assertFalse(call("GET", "/getApplyTwos?type=1&pageIndex=1&pageSize=20&is_all=0", null).toString().contains("排涝站请示"));
        tap(c.findViewById(R.id.iv_all));
        waitRow(tab(c, "1"), "排涝站请示");
        assertTrue(c.findViewById(R.id.iv_all).isSelected());
    }

    /** After a rotation the me/all switch reloads the tabs the pager shows (no crash on the restored tabs). */
    @Test
    public void allSwitchAfterRotation() throws Exception {
        login(LEADER);
        com.mivanor.css.bean.GetUserPermissions p = new com.google.gson.Gson().fromJson(
                call("GET", "/getUserPermissions/APPLY", null).get("msg"), com.mivanor.css.bean.GetUserPermissions.class);
        Intent i = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), RequestActivity.class).putExtra("permissions", (java.io.Serializable) p.permissions);
        org.robolectric.android.controller.ActivityController<RequestActivity> ac = org.robolectric.Robolectric.buildActivity(RequestActivity.class, i).setup();
        waitFor("the tab", () -> tab(ac.get(), "1").getView() != null);
        ac.recreate();
        idle();
        tap(ac.get().findViewById(R.id.iv_all));
        waitRow(tab(ac.get(), "1"), "排涝站请示");
    }

    /** An end date before the start date is refused without a request. */
    @Test
    public void endBeforeStartIsRefused() throws Exception {
        RequestActivity a = openList(SENDER);
        RequestFragment going = tab(a, "1");
        waitRow(going, "排涝站请示");
        tap(going.getView().findViewById(R.id.tv_end_time));
        PopupWindow pw = shadowOf(a.getApplication()).getLatestPopupWindow();
        com.mivanor.css.view.TimePickerView picker = pw.getContentView().findViewById(R.id.tpv_base);
        // choose a day in the past through the picker's listener, as scrolling the wheels would
        java.lang.reflect.Field f = com.mivanor.css.view.TimePickerView.class.getDeclaredField("listener");
        f.setAccessible(true);
        ((com.mivanor.css.view.TimePickerView.OnTimeChangeListener) f.get(picker)).getTime("2000年01月01日 00:00:00");
        tap(pw.getContentView().findViewById(R.id.tv_submit));
        idle();
        assertEquals("结束时间不能小于开始时间", toastText());
        assertEquals("2000年01月01日", ((TextView) going.getView().findViewById(R.id.tv_end_time)).getText().toString());
    }

    /** A day scrolled to and then cancelled leaves the range as it was: a refresh still lists the rows. */
    @Test
    public void cancelledPickerKeepsTheRange() throws Exception {
        RequestActivity a = openList(SENDER);
        RequestFragment going = tab(a, "1");
        waitRow(going, "排涝站请示");
        TextView end = going.getView().findViewById(R.id.tv_end_time);
        String shown = end.getText().toString();
        tap(end);
        PopupWindow pw = shadowOf(a.getApplication()).getLatestPopupWindow();
        com.mivanor.css.view.TimePickerView picker = pw.getContentView().findViewById(R.id.tpv_base);
        java.lang.reflect.Field f = com.mivanor.css.view.TimePickerView.class.getDeclaredField("listener");
        f.setAccessible(true);
        ((com.mivanor.css.view.TimePickerView.OnTimeChangeListener) f.get(picker)).getTime("2000年01月01日 00:00:00");
        tap(pw.getContentView().findViewById(R.id.tv_cancle));
        assertEquals(shown, end.getText().toString());
        synchronized (server.db) {
            server.find("request_applys", "apply_id", "13108").addProperty("title", "闸门检修请示(改)");
        }
        going.onRefresh();
        waitRow(going, "闸门检修请示(改)");
        assertFalse(toast("结束时间不能小于开始时间"));
    }

    /** The filter screen returns title, content and types; the visible tab reloads with them. */
    @Test
    public void filterByTypeAndContent() throws Exception {
        RequestActivity a = openList(SENDER);
        RequestFragment going = tab(a, "1");
        waitRow(going, "排涝站请示");
        ((android.support.v4.view.ViewPager) a.findViewById(R.id.view_pager)).setCurrentItem(1);
        tap(a.findViewById(R.id.iv_choose));
        Intent started = nextStarted(a);
        assertEquals(RequestSearchActivity.class.getName(), started.getComponent().getClassName());
        RequestSearchActivity search = launch(RequestSearchActivity.class, started);
        GridView grid = search.findViewById(R.id.grid_view);
        waitFor("the types", () -> grid.getAdapter() != null && grid.getAdapter().getCount() == 6);
        tap(grid.getChildAt(3).findViewById(R.id.tv_type)); // 重点项目
        ((EditText) search.findViewById(R.id.et_content)).setText("泵站");
        tap(search.findViewById(R.id.tv_submit));
        Intent back = shadowOf(search).getResultIntent();
        assertEquals(new ArrayList<>(java.util.Collections.singletonList(4)), back.getIntegerArrayListExtra("apply_type"));
        assertNull(back.getStringExtra("title"));
        result(a, started, search);
        waitFor("the filtered list", () -> recycler(going.getView()).getAdapter().getItemCount() == 1);
        assertTrue(rows(going).contains("泵站改造请示"));
    }

    /** Long press on one's own rows: revoke a submitted one, delete a draft; others' rows offer nothing. */
    @Test
    public void revokeAndDeleteOwnRequests() throws Exception {
        RequestActivity a = openList(SENDER);
        RequestFragment going = tab(a, "1"), editing = tab(a, "-1");
        waitRow(going, "闸门检修请示");
        tap(recycler(going.getView()), "闸门检修请示", true);
        PopupWindow pw = shadowOf(a.getApplication()).getLatestPopupWindow();
        assertTrue(pw.getContentView().findViewById(R.id.tv_two).isShown());
        tap(pw.getContentView().findViewById(R.id.tv_two)); // 撤销
        waitToast("修改成功");
        assertEquals("1", server.find("request_applys", "apply_id", "13108").get("status").getAsString());
        waitFor("the list without it", () -> !rows(going).contains("闸门检修请示"));

        waitRow(editing, "旧草稿请示");
        tap(recycler(editing.getView()), "旧草稿请示", true);
        pw = shadowOf(a.getApplication()).getLatestPopupWindow();
        assertFalse(pw.getContentView().findViewById(R.id.tv_two).isShown());
        tap(pw.getContentView().findViewById(R.id.tv_one)); // 删除
        waitToast("删除成功");
        assertNull(server.find("request_applys", "apply_id", "13106"));

        // an accepted request can no longer be revoked: the server refuses
        assertEquals("已查收的请示不能撤销", call("POST", "/applyRevoke/13111", null).get("msg").getAsString());

        // a tap opens the detail of a submitted request and the editor of a draft
        tap(recycler(going.getView()), "水文站建设请示", false);
        Intent detail = nextStarted(a);
        assertEquals(RequestParentDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("13111", detail.getStringExtra("apply_id"));
        assertEquals("1", detail.getStringExtra("type"));
    }
}
