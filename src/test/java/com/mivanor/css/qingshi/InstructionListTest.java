/*
 * Tests InstructionsActivity under Robolectric against the in-process server that JobTestBase
 * provides. Each test logs in and opens the activity with a permission list in its Intent. It then
 * takes one tab's QingshiFragment by reflection, narrows it to a month range through the popup
 * picker, and reads the rows the list adapter renders. Screens the activity starts are not run
 * automatically: the test takes the recorded Intent, launches the child by hand and passes its
 * result back to the parent. Edits to server data are made while holding server.db.
 */
package com.mivanor.css.qingshi;

import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.NumberPicker;
import android.widget.PopupWindow;

import com.google.gson.JsonObject;
import com.mivanor.css.JobTestBase;
import com.mivanor.css.R;
import com.mivanor.css.ui.ApproveApply.AddForInstructionsActivity;
import com.mivanor.css.ui.ApproveApply.InstructionDetailActivity;
import com.mivanor.css.ui.ApproveApply.InstructionsActivity;
import com.mivanor.css.ui.ApproveApply.QingshiFragment;
import com.mivanor.css.ui.ApproveApply.SearchApplyActivity;
import com.mivanor.css.ui.ApproveApply.SearchApplyPeopleActivity;
import com.mivanor.css.view.MySwipeListView;
import com.mivanor.css.view.TimePickerView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.Serializable;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The request-item list (InstructionsActivity opened by explicit Intent, as nothing in the app starts it). */
public class InstructionListTest extends JobTestBase {

    /**
     * Login comes first so the activity finds the stored login when it is created. The cast
     * selects the Serializable overload of putExtra, which the ArrayList of Permission beans
     * satisfies.
     */
    private InstructionsActivity open(String loginid, String... permissions) throws Exception {
        Qingshi.login(RuntimeEnvironment.getApplication(), loginid);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), InstructionsActivity.class);
        intent.putExtra("permissions", (Serializable) Qingshi.permissions(permissions));
        return launch(InstructionsActivity.class, intent);
    }

    private static QingshiFragment tab(InstructionsActivity a, int i) throws Exception {
        // Reads the activity's private fragments list, in tab order, so index 2 is the third tab;
        // a fragment of another type fails with ClassCastException.
        return (QingshiFragment) Qingshi.<List<?>>field(a, "fragments").get(i);
    }

    /** The rows the tab's list shows (its adapter without the list's header and footer). */
    private static String rows(QingshiFragment f) throws Exception {
        MySwipeListView lv = f.getView().findViewById(R.id.xlv_applys);
        ListAdapter ad = lv.getAdapter();
        StringBuilder sb = new StringBuilder();
        // Starts after the header views and stops before the footer views, so only data rows are
        // read; a null adapter gives an empty string. Each row is inflated fresh with a null
        // convertView, so rows that are scrolled off screen are still read.
        for (int i = lv.getHeaderViewsCount(); ad != null && i < ad.getCount() - lv.getFooterViewsCount(); i++) {
            // Newlines inside a row become spaces so that each row takes exactly one line, which
            // count depends on.
            sb.append(texts(ad.getView(i, null, lv)).replace('\n', ' ')).append('\n');
        }
        return sb.toString();
    }

    private static int count(QingshiFragment f) throws Exception {
        String r = rows(f);
        // The empty case is checked first because "".split("\n") yields one empty element; for
        // "a\nb\n" the trailing empty string is dropped and the count is 2.
        return r.isEmpty() ? 0 : r.split("\n").length;
    }

    /** Picks year/month in the month popup of tv_start_time or tv_end_time and submits it. */
    private static void pickMonth(QingshiFragment f, int viewId, int year, int month) {
        tap(f.getView().findViewById(viewId));
        // The tap opens the month popup, and Robolectric's record of the latest popup window is
        // how the test reaches it.
        PopupWindow pw = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        TimePickerView tpv = pw.getContentView().findViewById(R.id.tpv_base);
        // Treats the picker view's first two children as the year and month pickers.
        NumberPicker y = (NumberPicker) tpv.getChildAt(0), m = (NumberPicker) tpv.getChildAt(1);
        y.setValue(year);
        m.setValue(month);
        // NumberPicker.setValue does not notify value-change listeners, so the month change is
        // passed to the TimePickerView by calling onValueChange directly; the old value given is
        // 1.
        tpv.onValueChange(m, 1, month);
        tap(pw.getContentView().findViewById(R.id.tv_submit));
    }

    @Test
    public void browseTabsMonthRangeMineOrAllAndPaging() throws Exception {
        final InstructionsActivity a = open("13810000001", "APPLY_ADD", "APPLY_SEND", "APPLY_ALL");
        // With all three permissions three tabs appear, while a login with none gets two
        // fragments, as the filter test checks.
        assertEquals(3, ((android.support.design.widget.TabLayout) a.findViewById(R.id.tb_title_qingshi)).getTabCount());
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_qingshi).getVisibility());
        final QingshiFragment done = tab(a, 2);
        pickMonth(done, R.id.tv_start_time, 2025, 3);
        pickMonth(done, R.id.tv_end_time, 2025, 3);
        // Start and end are both March 2025, so only that month's items are shown; this login's
        // own items there fill exactly 20 rows.
        waitFor("my 20 items of March 2025", () -> count(done) == 20);
        assertTrue(rows(done), rows(done).startsWith("历史请示20 已归档 决策 2025-03-"));
        // all items: 21, paged by 20
        tap(a.findViewById(R.id.iv_all));
        // Both conditions are required: 20 loaded posts and a row for item 21 show that the
        // all-items query has replaced the own-items list and returned its first page of 20.
        waitFor("page 1 of all", () -> Qingshi.size(done, "posts") == 20 && rows(done).contains("历史请示21"));
        MySwipeListView lv = done.getView().findViewById(R.id.xlv_applys);
        // The footer is the adapter's last position, and shownRow scrolls to it so it is laid out
        // and its child can take the tap.
        View footer = shownRow(lv, lv.getAdapter().getCount() - 1);
        tap(((android.view.ViewGroup) footer).getChildAt(0)); // 查看更多
        waitFor("page 2", () -> count(done) == 21);
        // a month with nothing in it
        pickMonth(done, R.id.tv_start_time, 2025, 4);
        waitFor("an empty list", () -> count(done) == 0);
    }

    /** An item removed on the server between two pages: the empty page 2 keeps the 20 rows already shown. */
    @Test
    public void emptyLaterPageKeepsTheLoadedRows() throws Exception {
        final InstructionsActivity a = open("13810000001", "APPLY_ADD", "APPLY_SEND", "APPLY_ALL");
        final QingshiFragment done = tab(a, 2);
        pickMonth(done, R.id.tv_start_time, 2025, 3);
        pickMonth(done, R.id.tv_end_time, 2025, 3);
        tap(a.findViewById(R.id.iv_all));
        waitFor("page 1 of all", () -> Qingshi.size(done, "posts") == 20 && rows(done).contains("历史请示21"));
        // The test thread edits the table under the same lock that Qingshi's helpers take on
        // server.db.
        synchronized (server.db) {
            // Removing one of the 21 items after page 1 leaves 20 on the server, so page 2, which
            // starts at offset 20, comes back empty.
            server.table("applys").remove(server.find("applys", "title", "历史请示01"));
        }
        MySwipeListView lv = done.getView().findViewById(R.id.xlv_applys);
        tap(((android.view.ViewGroup) shownRow(lv, lv.getAdapter().getCount() - 1)).getChildAt(0)); // 查看更多
        // The wait is on applyItems.totalRecorder because the row count is 20 both before and
        // after the empty page arrives.
        waitFor("the empty page 2", () -> Qingshi.<Integer>field(Qingshi.field(done, "applyItems"), "totalRecorder") == 20);
        assertEquals(20, count(done));
    }

    @Test
    public void filterByTypeAndApplyingDepartment() throws Exception {
        // A login with no permissions has two fragments, and the pager is switched to the second
        // one before its fragment is used.
        final InstructionsActivity a = open("13800000001");
        assertEquals(2, Qingshi.size(a, "fragments"));
        ((android.support.v4.view.ViewPager) a.findViewById(R.id.mvp_content_qingshi)).setCurrentItem(1);
        final QingshiFragment done = tab(a, 1);
        pickMonth(done, R.id.tv_start_time, 2025, 3);
        pickMonth(done, R.id.tv_end_time, 2025, 3);
        waitFor("the 20 items of the first page", () -> count(done) == 20);

        tap(a.findViewById(R.id.base_tv_right1));
        // The search screen is launched by hand from the Intent the activity recorded, and its
        // result is handed back at the end.
        Intent toSearch = nextStarted(a);
        assertEquals(SearchApplyActivity.class.getName(), toSearch.getComponent().getClassName());
        final SearchApplyActivity search = launch(SearchApplyActivity.class, toSearch);
        final android.view.ViewGroup types = search.findViewById(R.id.cfl_type);
        waitFor("the six types", () -> types.getChildCount() == 6);
        // Taps each of the six type chips whose text starts with 人事.
        for (int i = 0; i < 6; i++) if (texts(types.getChildAt(i)).startsWith("人事")) tap(types.getChildAt(i));

        tap(search.findViewById(R.id.iv_apply));
        Intent toPeople = nextStarted(search);
        assertEquals(3, toPeople.getIntExtra("type", 0));
        final SearchApplyPeopleActivity people = launch(SearchApplyPeopleActivity.class, toPeople);
        final android.widget.ListView lv = people.findViewById(R.id.xlv_base);
        waitFor("the applying departments", () -> lv.getAdapter() != null && lv.getAdapter().getCount() > 2);
        tap(people.findViewById(R.id.base_tv_right1));
        // Confirming with no department selected must show the toast.
        assertEquals("部门不能为空", toastText());
        tap(shownRow(lv, position(lv, "项目科")).findViewById(R.id.ll_add_overseeson));
        tap(people.findViewById(R.id.base_tv_right1));
        // These activities were launched separately, so the people screen's result is copied back
        // to the search screen by hand.
        Qingshi.deliver(search, toPeople, people);
        assertTrue(texts(search.findViewById(R.id.cfl_apply_departments)).contains("项目科"));

        tap(search.findViewById(R.id.tv_submit));
        // The search result goes back to the list activity, which reloads with type and department
        // applied until one row remains.
        Qingshi.deliver(a, toSearch, search);
        waitFor("the one 人事 item of 项目科", () -> count(done) == 1);
        assertTrue(rows(done).startsWith("历史请示21"));
    }

    @Test
    public void revokeOwnUnreceivedItemAndRefusalOnceReceived() throws Exception {
        // Both items have status "0" and are inserted before the activity opens, so its first load
        // already includes them.
        JsonObject mine = Qingshi.apply(server, "撤销测试", "0");
        JsonObject later = Qingshi.apply(server, "已被查收", "0");
        final InstructionsActivity a = open("13810000001", "APPLY_ADD");
        final QingshiFragment going = tab(a, 1);
        waitFor("the unreceived items", () -> rows(going).contains("撤销测试 未查收") && rows(going).contains("已被查收 未查收"));
        revoke(going, "撤销测试");
        waitFor("修改成功", () -> String.valueOf(toastText()).contains("修改成功") && !rows(going).contains("撤销测试"));
        // On the server the revoked item's status becomes "7".
        assertEquals("7", Qingshi.status(server, mine));
        // received meanwhile: the server refuses
        synchronized (server.db) {
            // apply returns the same object it stored in the table, so this edit changes the
            // server's row in place.
            later.addProperty("status", "1");
        }
        revoke(going, "已被查收");
        waitFor("the refusal", () -> String.valueOf(toastText()).contains("只能撤销自己未查收的请示"));
        // the revoked item waits in 编辑中 for its owner, who reopens it to edit
        final QingshiFragment editing = tab(a, 0);
        // refresh makes the first tab fetch again now that the revoke has happened.
        editing.refresh();
        waitFor("the revoked item", () -> rows(editing).contains("撤销测试 已撤销"));
        MySwipeListView lv = editing.getView().findViewById(R.id.xlv_applys);
        int row = position(lv, "撤销测试");
        // The row is laid out by scrolling before tapRow clicks it.
        shownRow(lv, row);
        tapRow(lv, row);
        Intent edit = nextStarted(a);
        assertEquals(AddForInstructionsActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(mine.get("apply_id").getAsString(), edit.getStringExtra("apply_id"));
    }

    private static void revoke(QingshiFragment f, String title) throws Exception {
        MySwipeListView lv = f.getView().findViewById(R.id.xlv_applys);
        View row = shownRow(lv, position(lv, title));
        // The revoke control must be visible for the test to tap it.
        assertEquals(View.VISIBLE, row.findViewById(R.id.tv_revoke).getVisibility());
        tap(row.findViewById(R.id.tv_revoke));
    }

    /** The list position of the first row whose texts start so. */
    private static int position(android.widget.ListView lv, String start) {
        // Positions count header views as well, so the result can be passed to setSelection and
        // shownRow; AssertionError is thrown if no row matches.
        for (int i = 0; lv.getAdapter() != null && i < lv.getAdapter().getCount(); i++) {
            if (texts(lv.getAdapter().getView(i, null, lv)).startsWith(start)) return i;
        }
        throw new AssertionError("no row " + start);
    }

    /** Scrolls the list to a row, as a user would, and returns the row as laid out. */
    private static View shownRow(android.widget.ListView lv, int position) {
        // idle lets the layout pass after setSelection run, and the child index is the position
        // minus the first visible position.
        lv.setSelection(position);
        idle();
        return lv.getChildAt(position - lv.getFirstVisiblePosition());
    }

    @Test
    public void rowsOfOthersOpenTheDetailAndItsResultReloadsTheTabs() throws Exception {
        Qingshi.apply(server, "给督查室的请示", "0");
        final InstructionsActivity a = open("13800000001", "APPLY_SEND");
        final QingshiFragment going = tab(a, 0);
        waitFor("the item", () -> rows(going).contains("给督查室的请示"));
        MySwipeListView lv = going.getView().findViewById(R.id.xlv_applys);
        // Skips adapter positions 0 and count-1, which here are the header and the footer, and
        // checks that no data row shows revoke to this user.
        for (int i = 1; i < lv.getAdapter().getCount() - 1; i++) {
            View row = lv.getAdapter().getView(i, null, lv);
            assertFalse(row.findViewById(R.id.tv_revoke).getVisibility() == View.VISIBLE);
        }
        int row = position(lv, "给督查室的请示");
        shownRow(lv, row);
        tapRow(lv, row);
        Intent detail = nextStarted(a);
        assertEquals(InstructionDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The flag is set because this login has APPLY_SEND.
        assertTrue(detail.getBooleanExtra("isapply_send", false));
        Qingshi.apply(server, "新到的请示", "0");
        // The new item is added before the result arrives, and the detail Intent is reused as the
        // result data, so a reload triggered by RESULT_OK must show it.
        shadowOf(a).receiveResult(detail, android.app.Activity.RESULT_OK, detail);
        waitFor("the reloaded tab", () -> rows(going).contains("新到的请示"));
    }
}
