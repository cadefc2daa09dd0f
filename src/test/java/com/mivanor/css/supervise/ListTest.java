/*
 * Drives the supervise list pages as the originator and as a receiving department. It covers the
 * tabs each user gets, filtering by month, opening and revoking rows, and the search filter. open
 * logs in, starts the matters screen and waits for its pages, then adds its own
 * SuperviseParentFragment, given the SUPERVISE permissions, to that screen's content. Child pages
 * are found by their "type" argument ("-1", "1" or "2") rather than by tab position, because which
 * tab holds which page differs between users. Rows are read by binding every adapter position
 * afresh, so rows off screen count too.
 */
package com.mivanor.css.supervise;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.PopupWindow;

import com.mivanor.css.R;
import com.mivanor.css.ui.Supervise.AddNewSuperviseActivity;
import com.mivanor.css.ui.Supervise.ConditionDepartActivity;
import com.mivanor.css.ui.Supervise.SuperviseChildFragment;
import com.mivanor.css.ui.Supervise.SuperviseConditionActivity;
import com.mivanor.css.ui.Supervise.SuperviseDetailActivity;
import com.mivanor.css.ui.Supervise.SuperviseParentFragment;
import com.mivanor.css.ui.Supervise.SupervisionMattersActivity;
import com.mivanor.css.view.MyViewPager;
import com.mivanor.css.view.TimePickerView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.Serializable;
import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ListTest extends SuperviseTestBase {

    /**
     * The supervise tabs in the matters screen, with the SUPERVISE permissions that screen loads (the code names its
     * first page superviseParentFragment).
     */
    static SuperviseParentFragment open(String loginid) throws Exception {
        // Login must come first: permissions and api send the token it stores.
        login(loginid);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SupervisionMattersActivity.class);
        // The matters screen gets the OVERSEE permissions; the fragment built below gets its own
        // SUPERVISE list.
        intent.putExtra("permissions", (Serializable) permissions("OVERSEE"));
        SupervisionMattersActivity a = launch(SupervisionMattersActivity.class, intent);
        // Waiting for the pager's adapter means the screen has finished starting before the
        // fragment is added to it.
        waitFor("the pages", () -> ((MyViewPager) a.findViewById(R.id.mvp_content_supervision)).getAdapter() != null);
        SuperviseParentFragment f = new SuperviseParentFragment();
        Bundle args = new Bundle();
        args.putSerializable("permissions", (Serializable) permissions("SUPERVISE"));
        f.setArguments(args);
        // host commits the fragment into the screen's content at once and idles, so its view and
        // child pages exist on return.
        host(a, f);
        return f;
    }

    /**
     * Returns the child page whose "type" argument equals type, or null when no page has it.
     */
    static SuperviseChildFragment page(SuperviseParentFragment p, String type) {
        for (Fragment f : p.getChildFragmentManager().getFragments()) {
            if (type.equals(f.getArguments().getString("type"))) return (SuperviseChildFragment) f;
        }
        return null;
    }

    /**
     * Selects by tab position, which differs between users (see tabsFollowThePermission), then
     * idles so the selection takes effect.
     */
    static void select(SuperviseParentFragment p, int tab) {
        ((TabLayout) p.getView().findViewById(R.id.tab_layout)).getTabAt(tab).select();
        idle();
    }

    @Test
    public void tabsFollowThePermission() throws Exception {
        TabLayout tabs = open(ORIGINATOR).getView().findViewById(R.id.tab_layout);
        // The originator gets three tabs with the drafts tab first, and HOUSING gets two. The
        // archive page is therefore tab 2 for the originator and tab 1 for HOUSING, as the later
        // selects use.
        assertEquals(3, tabs.getTabCount());
        assertEquals("编辑中", tabs.getTabAt(0).getText());
        assertEquals("进行中", tabs.getTabAt(1).getText());
        assertEquals("已完成", tabs.getTabAt(2).getText());
        tabs = open(HOUSING).getView().findViewById(R.id.tab_layout);
        assertEquals(2, tabs.getTabCount());
        assertEquals("进行中", tabs.getTabAt(0).getText());
    }

    @Test
    public void receivedItemsByMonth() throws Exception {
        SuperviseParentFragment p = open(HOUSING);
        // Page "1" is the in-progress list; it loads without any action, so the test waits for a
        // known row.
        SuperviseChildFragment going = page(p, "1");
        waitFor("rows", () -> rows(going).contains("老旧小区改造进度"));
        String rows = rows(going);
        // Received rows name the sending department and show each item's state.
        assertTrue(rows, rows.contains("发起方：督查科") && rows.contains("处理中") && rows.contains("审核中"));
        // The current month's in-progress list leaves out last month's item, a draft and an
        // archived item.
        assertFalse(rows, rows.contains("上月的督办") || rows.contains("夜市摊点规范") || rows.contains("背街小巷照明"));
        // row binds a fresh copy, so the icon's visibility comes from the adapter's data for that
        // item.
        View overdue = row(going, "老旧小区改造进度").findViewById(R.id.iv_out);
        assertEquals(View.VISIBLE, overdue.getVisibility());
        assertEquals(View.VISIBLE, row(going, "农贸市场消防检查").findViewById(R.id.iv_secrecy).getVisibility());

        // the month picker: the month of 40 days ago shows that month's item only
        Calendar then = Calendar.getInstance();
        // Forty days back always falls in an earlier calendar month, since no month has more than
        // 31 days; from the 15th of March, for example, it lands on 4 February.
        then.add(Calendar.DAY_OF_MONTH, -40);
        PopupWindow pw = turnMonthTo(going, then);
        // Confirming the picker reloads the page for the chosen month.
        tap(pw.getContentView().findViewById(R.id.tv_submit));
        waitFor("last month", () -> rows(going).contains("上月的督办"));
        assertFalse(rows(going).contains("老旧小区改造进度"));
        // The month label starts with the chosen year followed by 年.
        assertTrue(((android.widget.TextView) going.getView().findViewById(R.id.tv_month_time)).getText().toString()
                .startsWith(then.get(Calendar.YEAR) + "年"));

        // For HOUSING, tab 1 holds the archive page, whose type is "2".
        select(p, 1);
        SuperviseChildFragment done = page(p, "2");
        waitFor("archived", () -> rows(done).contains("背街小巷照明"));
        assertTrue(rows(done).contains("已存档"));
    }

    /** Opens the list's month picker and turns its wheels to the month of then; returns the picker's popup. */
    private static PopupWindow turnMonthTo(SuperviseChildFragment going, Calendar then) {
        // Tapping the month label opens the picker; the latest popup is taken to be the picker.
        tap(going.getView().findViewById(R.id.tv_month_time));
        PopupWindow pw = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        TimePickerView tpv = pw.getContentView().findViewById(R.id.tpv_base);
        // The picker's first two children are the year and month wheels.
        NumberPicker year = (NumberPicker) tpv.getChildAt(0), month = (NumberPicker) tpv.getChildAt(1);
        year.setValue(then.get(Calendar.YEAR));
        tpv.onValueChange(year, 0, year.getValue());
        // The month wheel counts from 1 and Calendar.MONTH counts from 0, so January (0) is set as
        // 1.
        month.setValue(then.get(Calendar.MONTH) + 1);
        // setValue does not fire the value listener, so onValueChange is called by hand for each
        // wheel, year first. The popup is returned unconfirmed, so the caller chooses confirm or
        // cancel.
        tpv.onValueChange(month, 0, month.getValue());
        return pw;
    }

    @Test
    public void aCancelledMonthIsNotQueried() throws Exception {
        SuperviseChildFragment going = page(open(HOUSING), "1");
        waitFor("rows", () -> rows(going).contains("老旧小区改造进度"));
        // The label before the wheels turn is what the cancelled pick must leave in place.
        String label = ((android.widget.TextView) going.getView().findViewById(R.id.tv_month_time)).getText().toString();
        Calendar then = Calendar.getInstance();
        then.add(Calendar.DAY_OF_MONTH, -40);
        PopupWindow pw = turnMonthTo(going, then);
        tap(pw.getContentView().findViewById(R.id.tv_cancle));
        // a pull to refresh still lists the month the label shows
        going.onRefresh();
        settle();
        assertEquals(label, ((android.widget.TextView) going.getView().findViewById(R.id.tv_month_time)).getText().toString());
        assertTrue(rows(going).contains("老旧小区改造进度"));
        assertFalse(rows(going).contains("上月的督办"));
    }

    @Test
    public void revokeAnItemNoDepartmentHasSubmitted() throws Exception {
        SuperviseParentFragment p = open(ORIGINATOR);
        SuperviseChildFragment going = page(p, "1");
        waitFor("rows", () -> rows(going).contains("城区道路积水整治"));
        // an item a department has submitted offers no revoke
        tap(recycler(going), "学校周边交通秩序", true);
        // No dialog has come up in this test, so the long press on an item a department has
        // submitted leaves getLatestDialog null.
        assertNull(org.robolectric.shadows.ShadowDialog.getLatestDialog());
        // A long press on an item with no submission asks to confirm the revoke.
        tap(recycler(going), "城区道路积水整治", true);
        dialogYes();
        waitFor("the revoke", () -> "撤销成功！".equals(toastText()));
        waitFor("reload", () -> !rows(going).contains("城区道路积水整治"));
        // The revoked item 12001 is stored with status "1" and leaves the in-progress list. After
        // a refresh of the drafts page ("-1") it shows there with 已撤销.
        assertEquals("1", item("12001").get("status").getAsString());
        SuperviseChildFragment drafts = page(p, "-1");
        drafts.onRefresh();
        waitFor("revoked among drafts", () -> rows(drafts).contains("城区道路积水整治"));
        assertTrue(rows(drafts).contains("已撤销"));
    }

    @Test
    public void openByStatus() throws Exception {
        SuperviseParentFragment p = open(ORIGINATOR);
        SuperviseChildFragment going = page(p, "1"), drafts = page(p, "-1");
        waitFor("rows", () -> rows(going).contains("学校周边交通秩序") && rows(drafts).contains("夜市摊点规范"));
        // A plain tap on an in-progress row starts the detail screen. A draft's row starts the
        // edit screen instead, and both carry the item's supervise_id.
        tap(recycler(going), "学校周边交通秩序", false);
        Intent detail = nextStarted(going.getActivity());
        assertEquals(SuperviseDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("12003", detail.getStringExtra("supervise_id"));
        tap(recycler(drafts), "夜市摊点规范", false);
        Intent edit = nextStarted(drafts.getActivity());
        assertEquals(AddNewSuperviseActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals("12005", edit.getStringExtra("supervise_id"));
    }

    @Test
    public void filterByTitleSecrecyAndDepartment() throws Exception {
        // The list is opened first so its pages exist when the filter is applied near the end.
        SuperviseParentFragment p = open(ORIGINATOR);
        Intent in = new Intent(RuntimeEnvironment.getApplication(), SuperviseConditionActivity.class);
        // chooseType "1" offers the department picker; the launch with "2" at the end hides it.
        in.putExtra("chooseType", "1");
        SuperviseConditionActivity c = launch(SuperviseConditionActivity.class, in);
        assertTrue(shown(c, R.id.iv_add_depart));
        type(c, R.id.et_title, "检查");
        type(c, R.id.et_content, "按期");
        // One click on the secrecy option gives is_secrecy "2" in the result.
        click(c, R.id.tv_secrecy);
        click(c, R.id.iv_add_depart);
        Intent pick = nextStarted(c);
        ConditionDepartActivity d = launch(ConditionDepartActivity.class, pick);
        android.support.v7.widget.RecyclerView rv = ((com.malinskiy.superrecyclerview.SuperRecyclerView) d.findViewById(R.id.super_recycler_view)).getRecyclerView();
        waitFor("departments", () -> all(rv).contains("住建科"));
        click(d, R.id.tv_submit_assign);
        // Submitting the picker with nothing chosen is refused with a toast.
        assertEquals("请选择接收方！", toastText());
        tap(child(rv, "住建科").findViewById(R.id.rl_depart));
        click(d, R.id.tv_submit_assign);
        assertTrue(d.isFinishing());
        // The picker's result is handed back, so the condition screen shows the chosen department
        // in its grid.
        result(c, pick, d);
        assertTrue(texts(c.findViewById(R.id.grid_view)).contains("住建科"));
        click(c, R.id.tv_confirm);
        Intent r = shadowOf(c).getResultIntent();
        assertEquals("检查", r.getStringExtra("title"));
        assertEquals("按期", r.getStringExtra("content"));
        assertEquals("2", r.getStringExtra("is_secrecy"));
        // Departments come back as a bracketed id list, and 住建科 is 12020.
        assertEquals("[12020]", r.getStringExtra("departmentsList"));

        // the filter goes to every page, the ones not shown yet too
        p.refresh(r.getStringExtra("title"), r.getStringExtra("content"), r.getStringExtra("is_secrecy"), r.getStringExtra("departmentsList"));
        SuperviseChildFragment going = page(p, "1");
        // The pattern allows no "|" before the last one, and all ends each row with "|", so the
        // page must hold exactly one row, the 农贸市场消防检查 one. "x|农贸市场消防检查|" fails the match.
        waitFor("filtered", () -> rows(going).matches("[^|]*农贸市场消防检查[^|]*\\|"));
        // For the originator the archive page is tab 2; it had not been shown before, yet it comes
        // up filtered.
        select(p, 2);
        SuperviseChildFragment done = page(p, "2");
        // noData reads the page's view, so the wait also checks that the view exists. Nothing
        // archived matches the filter, so the overlay is up.
        waitFor("filtered archive", () -> done.getView() != null && noData(done));

        in.putExtra("chooseType", "2");
        assertFalse(shown(launch(SuperviseConditionActivity.class, in), R.id.iv_add_depart));
    }
}
