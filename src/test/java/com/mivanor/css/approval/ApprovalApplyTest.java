/*
 * Tests the screen that lists a project's approval items by stage tab. open builds the same intent
 * extras the dashboard sends, taking the project record from the server through Session.project.
 * list switches the ViewPager and returns that tab fragment's list view. Other tests in this
 * package reuse both. The tests check tab titles, row states, where a tapped row leads for each
 * state, and what a government user sees compared with a project user.
 */
package com.mivanor.css.approval;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.ListView;

import com.mivanor.css.JobTestBase;
import com.mivanor.css.R;
import com.mivanor.css.bean.KeyProjectList;
import com.mivanor.css.ui.ApproveApply.ApprovalApplicationActivity;
import com.mivanor.css.ui.ApproveApply.ApprovalApplyActivity;
import com.mivanor.css.ui.ApproveApply.ApproveDetailActivity;
import com.mivanor.css.ui.ApproveApply.ReminderHistoryActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A project's approval items by stage, opened as the home dashboard's ProjectFragment opens it. */
public class ApprovalApplyTest extends JobTestBase {

    /** ProjectFragment's 审批申请 entry: project_id, project_type, department_id/name and the project. */
    static ApprovalApplyActivity open(apiserver.ApiServer s, String projectId) {
        // The whole project object is put on the intent along with its separate id, type and
        // department fields.
        KeyProjectList.Projects p = Session.project(s, projectId);
        Intent i = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), ApprovalApplyActivity.class);
        i.putExtra("project_id", p.project_id);
        i.putExtra("project_type", p.project_type);
        i.putExtra("department_id", p.department_id);
        i.putExtra("department_name", p.department_name);
        i.putExtra("project", p);
        return launch(ApprovalApplyActivity.class, i);
    }

    static ListView list(ApprovalApplyActivity a, int tab) {
        ((android.support.v4.view.ViewPager) a.findViewById(R.id.vp_task)).setCurrentItem(tab);
        idle();
        // Assumes the fragment manager's list is in tab order, so index tab is that tab's
        // fragment.
        android.support.v4.app.Fragment f = a.getSupportFragmentManager().getFragments().get(tab);
        return f.getView().findViewById(R.id.xlv_task);
    }

    @Test
    public void projectUserSeesItemsPerStageWithTheirStateAndOpensThem() throws Exception {
        Session.login("13800000003");
        final ApprovalApplyActivity a = open(server, "9001");
        TabLayout tabs = a.findViewById(R.id.tab_layout);
        // Project 9001 has three stage tabs for this user.
        assertEquals(3, tabs.getTabCount());
        assertEquals("前期工作", tabs.getTabAt(0).getText());
        assertEquals("项目过程", tabs.getTabAt(2).getText());
        final ListView lv = list(a, 0);
        waitFor("stage 1 items", () -> Session.rows(lv).contains("用地预审"));
        String rows = Session.rows(lv);
        assertTrue(rows, rows.contains("立项审批 ") && rows.contains("未开始"));
        assertTrue(rows, rows.contains("用地预审 申请时间：2026-01-01 审批中"));
        assertTrue(rows, rows.contains("完成期限: 2026-01-02"));
        assertEquals(View.GONE, a.findViewById(R.id.iv_add).getVisibility());

        // not started → the application form, with the item's title and id
        tapRow(lv, 1);
        Intent next = nextStarted(a);
        assertEquals(ApprovalApplicationActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("立项审批", next.getStringExtra("name"));
        assertEquals("9011", next.getStringExtra("key_project_item_id"));
        // in review → the request's detail
        tapRow(lv, 2);
        next = nextStarted(a);
        assertEquals(ApproveDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("9101", next.getStringExtra("project_approval_partyA_id"));

        final ListView lv2 = list(a, 1);
        waitFor("stage 2 items", () -> Session.rows(lv2).contains("招标备案"));
        // The history icon opens the reminder history screen.
        tap(a.findViewById(R.id.iv_history));
        assertEquals(ReminderHistoryActivity.class.getName(), nextStarted(a).getComponent().getClassName());
    }

    /** A government user sees only the items applied for (status not 0), and no +. */
    @Test
    public void governmentUserSeesOnlyItemsAppliedFor() throws Exception {
        Session.login("13800000001");
        ApprovalApplyActivity a = open(server, "9001");
        final ListView lv = list(a, 0);
        waitFor("stage 1 items", () -> Session.rows(lv).contains("用地预审"));
        // The not-started item is hidden for this user even after the list has loaded.
        assertTrue(Session.rows(lv), !Session.rows(lv).contains("立项审批"));
        ApprovalApplyActivity other = open(server, "9002");
        // The + button stays hidden for a government user on project 9002, which shows it to the
        // project user.
        assertEquals(View.GONE, other.findViewById(R.id.iv_add).getVisibility());
    }
}
