/*
 * Drives approval screens under Robolectric, logged in as different users, and checks what each
 * screen lists against the server's seeded data and what it passes on. Each test logs in through
 * Session, launches an activity with an Intent and waits for its asynchronous load with waitFor.
 * It then taps rows and inspects either the Intent the screen starts or the result it returns
 * through shadowOf. Rows are read with Session.rows and Session.text, and recycler rows with
 * ReminderTest.rows and ReminderTest.shown, so changing those helpers changes every assertion
 * here.
 */
package com.mivanor.css.approval;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.malinskiy.superrecyclerview.SuperRecyclerView;
import com.mivanor.css.JobTestBase;
import com.mivanor.css.R;
import com.mivanor.css.bean.GetApprovalCopy;
import com.mivanor.css.bean.KeyProjectList;
import com.mivanor.css.bean.KeyProjectType;
import com.mivanor.css.ui.ApproveApply.ApplyHistoryActivity;
import com.mivanor.css.ui.ApproveApply.ApprovalApplyActivity;
import com.mivanor.css.ui.ApproveApply.ApproveDetailActivity;
import com.mivanor.css.ui.ApproveApply.ChaosongListActivity;
import com.mivanor.css.ui.ApproveApply.SelectApplyTypeActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Approval history, project types, leaders to copy. */
public class HistoryAndPickersTest extends JobTestBase {

    @Test
    public void historyListsArchivedProjectsAndOpensThemReadOnly() throws Exception {
        // Logs in as a user whose history holds the archived project; a later login switches to a
        // department approver for the same list.
        Session.login("13800000003");
        final ApplyHistoryActivity h = launch(ApplyHistoryActivity.class, new Intent(RuntimeEnvironment.getApplication(), ApplyHistoryActivity.class));
        final SuperRecyclerView rv = h.findViewById(R.id.super_recycler_view);
        // The adapter is only set once the list has loaded, so a non-null adapter is the load
        // signal.
        waitFor("the archived projects", () -> rv.getAdapter() != null);
        // Binds every item through the adapter instead of reading laid-out children, so rows that
        // are off screen are checked too.
        List<View> rows = ReminderTest.rows(rv.getAdapter(), rv.getRecyclerView());
        View row = null;
        for (View v : rows) {
            // Every bound row is checked against this project name, which must not appear anywhere
            // in this user's history.
            assertTrue(Session.text(v), !Session.text(v).contains("城南学校"));
            if (Session.text(v).contains("老城管网改造")) row = v;
        }
        // Session.text joins texts with a trailing space each, so the pattern expects company,
        // name and date separated by single spaces, then one or more spaces before the type. If no
        // row matched, row is still null and Session.text throws on it before the assert runs.
        assertTrue(Session.text(row), Session.text(row).matches("城投建设公司 老城管网改造 2025-01-01 +类型:基建-在建 .*"));
        // Taps the laid-out child rather than a bound copy; shown first waits until the recycler
        // lays out a row with this name.
        tap(ReminderTest.shown(rv.getRecyclerView(), "老城管网改造").findViewById(R.id.ll_item));
        Intent next = nextStarted(h);
        assertEquals(ApprovalApplyActivity.class.getName(), next.getComponent().getClassName());
        // The history extra has to reach the apply screen, and the detail check below shows that
        // it passes on from there as well.
        assertTrue(next.getBooleanExtra("history", false));
        ApprovalApplyActivity a = launch(ApprovalApplyActivity.class, next);
        final ListView lv = ApprovalApplyTest.list(a, 0);
        // Statuses are only read once the archived items have arrived.
        waitFor("the archived items", () -> Session.rows(lv).contains("档案移交"));
        assertTrue(Session.rows(lv), Session.rows(lv).contains("已通过"));
        tapRow(lv, 1);
        Intent detail = nextStarted(a);
        assertEquals(ApproveDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertTrue(detail.getBooleanExtra("history", false));

        // for a department approver (type 1): the archived projects he approves
        Session.login("13800000002");
        ApplyHistoryActivity approver = launch(ApplyHistoryActivity.class, new Intent(RuntimeEnvironment.getApplication(), ApplyHistoryActivity.class));
        // shown waits until a laid-out row carries the project name, so the wait itself is the
        // check for the approver's list.
        ReminderTest.shown(((SuperRecyclerView) approver.findViewById(R.id.super_recycler_view)).getRecyclerView(), "老城管网改造");
    }

    @Test
    public void projectTypesArePickedAndReturned() throws Exception {
        Session.login("13800000001");
        final SelectApplyTypeActivity a = launch(SelectApplyTypeActivity.class, new Intent(RuntimeEnvironment.getApplication(), SelectApplyTypeActivity.class));
        final ListView lv = a.findViewById(R.id.xlv_select_place);
        // The last type's name appearing marks the list as fully loaded.
        waitFor("the types", () -> Session.rows(lv).contains("其他项目"));
        // Confirming with nothing ticked only shows the toast asking for a type.
        tap(a.findViewById(R.id.tv_confirm));
        assertEquals("请选择类型！", toastText());
        tapRow(lv, 1);
        // Positions 1 and 3 are ticked; the returned list keeps this order, so the first type is
        // the one at position 1 and the second has id 99.
        tapRow(lv, 3);
        tap(a.findViewById(R.id.tv_confirm));
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        @SuppressWarnings("unchecked")
        List<KeyProjectType.ProjectType> types = (List<KeyProjectType.ProjectType>) shadowOf(a).getResultIntent().getSerializableExtra("typeList");
        assertEquals(2, types.size());
        assertEquals("基建项目", types.get(0).project_type_name);
        assertEquals(99, types.get(1).id);
    }

    /** The types could not be loaded (the login has expired): confirming asks for a type and keeps the screen. */
    @Test
    public void confirmingWithoutLoadedTypesAsksForAType() throws Exception {
        // No Session.login precedes the launch, so the type request is refused with the
        // expired-login toast and the list stays empty.
        final SelectApplyTypeActivity a = launch(SelectApplyTypeActivity.class, new Intent(RuntimeEnvironment.getApplication(), SelectApplyTypeActivity.class));
        waitFor("the refusal", () -> "登录已失效，请重新登录".equals(toastText()));
        tap(a.findViewById(R.id.tv_confirm));
        assertEquals("请选择类型！", toastText());
        // With no type selectable, confirming keeps the screen open.
        assertFalse(a.isFinishing());
    }

    /** Nothing starts it; opened with project_id as its code reads it. */
    @Test
    public void leadersOfTheApprovingDepartmentsArePicked() throws Exception {
        Session.login("13800000003");
        // project_id is put as a String extra because that is how the screen reads it.
        final ChaosongListActivity a = launch(ChaosongListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ChaosongListActivity.class).putExtra("project_id", "9001"));
        final ExpandableListView elv = a.findViewById(R.id.elv_base_expandable_listview);
        // The adapter is read once; the wait below relies on this same object filling with groups
        // later.
        final ExpandableListAdapter ad = elv.getExpandableListAdapter();
        waitFor("the leaders", () -> ad.getGroupCount() > 0);
        // Confirming before any leader is ticked only shows a toast and returns nothing.
        tap(a.findViewById(R.id.base_tv_right1));
        assertEquals("选择人员", toastText());
        StringBuilder groups = new StringBuilder();
        for (int g = 0; g < ad.getGroupCount(); g++) {
            groups.append(Session.text(ad.getGroupView(g, false, null, elv)));
        }
        assertTrue(groups.toString(), groups.toString().contains("督查室") && groups.toString().contains("项目科"));
        // The trailing space comes from Session.text, which appends one after each text.
        assertEquals("王主任 ", Session.text(ad.getChildView(0, 0, true, null, elv)));
        tapRow(elv, 0); // opens 督查室
        // Once group 0 is expanded its first child sits at flat position 1; subtracting the first
        // visible position turns that into a child index. Tapping ll_child ticks that leader.
        tap(elv.getChildAt(1 - elv.getFirstVisiblePosition()).findViewById(R.id.ll_child));
        tap(a.findViewById(R.id.base_tv_right1));
        assertTrue(a.isFinishing());
        @SuppressWarnings("unchecked")
        List<GetApprovalCopy.Department.User> users = (List<GetApprovalCopy.Department.User>) shadowOf(a).getResultIntent().getSerializableExtra("back_users");
        // Only the one ticked leader comes back, and user_id is compared as a string.
        assertEquals(1, users.size());
        assertEquals("101", users.get(0).user_id);
    }
}
