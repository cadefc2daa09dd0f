/*
 * Tests the reminder screen, its department picker and the reminder history for a project, and
 * supplies recycler helpers that other tests use. rows binds each adapter item into a fresh view
 * holder, and shown polls laid-out children for a text. count tallies the server's
 * project_reminders for project 9001, optionally by type, so a test can compare totals before and
 * after sending. The picker's result is handed back to the reminder screen by hand with
 * receiveResult.
 */
package com.mivanor.css.approval;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.malinskiy.superrecyclerview.SuperRecyclerView;
import com.mivanor.css.JobTestBase;
import com.mivanor.css.R;
import com.mivanor.css.ui.ApproveApply.ApplyReminderActivity;
import com.mivanor.css.ui.ApproveApply.ReminderHistoryActivity;
import com.mivanor.css.ui.ApproveApply.SelectApplyPeopleActivity;
import com.artifex.mupdf.MivaNorPdfActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Reminders and notes to a project's approving departments (with SelectApplyPeopleActivity), their history. */
public class ReminderTest extends JobTestBase {

    /** Binds every row of a recycler list through its adapter. */
    static List<View> rows(RecyclerView.Adapter a, ViewGroup parent) {
        // Every item gets a new holder of view type 0, so lists with several view types are bound
        // as if all rows used the first layout; the views are bound but never laid out.
        List<View> out = new ArrayList<>();
        for (int i = 0; i < a.getItemCount(); i++) {
            RecyclerView.ViewHolder h = a.createViewHolder(parent, 0);
            a.bindViewHolder(h, i);
            out.add(h.itemView);
        }
        return out;
    }

    /** The laid-out row of a recycler list that shows the text (waits for it). */
    static View shown(final RecyclerView rv, final String text) throws Exception {
        // A one-element array lets the lambda hand the found row out.
        final View[] row = new View[1];
        waitFor(text, () -> {
            // The scan runs over all children, so when several show the text the last one wins.
            for (int i = 0; i < rv.getChildCount(); i++) if (Session.text(rv.getChildAt(i)).contains(text)) row[0] = rv.getChildAt(i);
            return row[0] != null;
        });
        return row[0];
    }

    /**
     * Counts project 9001's records, all of them when type is null. Example: with two records of
     * type "1" and one of type "2", count(null) is 3 and count("2") is 1.
     */
    private long count(String type) {
        long n = 0;
        for (JsonElement e : server.table("project_reminders")) {
            JsonObject o = e.getAsJsonObject();
            if ("9001".equals(o.get("project_id").getAsString()) && (type == null || type.equals(o.get("type").getAsString()))) n++;
        }
        return n;
    }

    @Test
    public void reminderGoesToTheChosenDepartmentsAndShowsInHistory() throws Exception {
        Session.login("13800000003");
        final ApplyReminderActivity a = launch(ApplyReminderActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ApplyReminderActivity.class).putExtra("project", Session.project(server, "9001")));
        tap(a.findViewById(R.id.tv_finish));
        // Sending with no department picked is refused first.
        assertEquals("审批方不能为空", toastText());

        tap(a.findViewById(R.id.iv_select_people));
        Intent pick = nextStarted(a);
        assertEquals(SelectApplyPeopleActivity.class.getName(), pick.getComponent().getClassName());
        // The picker receives the project id from the reminder screen.
        assertEquals("9001", pick.getStringExtra("project_id"));
        final SelectApplyPeopleActivity people = launch(SelectApplyPeopleActivity.class, pick);
        final ListView lv = people.findViewById(R.id.xlv_select_place);
        waitFor("the approving departments", () -> Session.rows(lv).contains("项目科"));
        assertTrue(Session.rows(lv), Session.rows(lv).startsWith("督查室 |项目科 |"));
        tap(people.findViewById(R.id.tv_confirm));
        assertEquals("请选择类型！", toastText());
        tapRow(lv, 1);
        tapRow(lv, 2);
        tap(people.findViewById(R.id.tv_confirm));
        // Passes the picker's result code and Intent into the reminder screen as if it had
        // returned.
        shadowOf(a).receiveResult(pick, shadowOf(people).getResultCode(), shadowOf(people).getResultIntent());
        ViewGroup chips = a.findViewById(R.id.cfl_type);
        // One chip per picked department; deleting the first leaves only the second.
        assertEquals(2, chips.getChildCount());
        tap(chips.getChildAt(0).findViewById(R.id.iv_delete));
        assertEquals(1, chips.getChildCount());
        assertEquals("项目科 ", Session.text(chips.getChildAt(0)));

        tap(a.findViewById(R.id.tv_finish));
        // With a department in place, the empty content is the next thing refused.
        assertEquals("内容不能为空", toastText());
        ((EditText) a.findViewById(R.id.et_content)).setText("请本周内完成施工许可审批");
        ApprovalApplicationTest.addPhoto(a, "progress.jpg");
        // Taken before sending, so the check afterwards proves exactly one record was added.
        long before = count(null);
        tap(a.findViewById(R.id.tv_finish));
        waitFor("the reminder", a::isFinishing);
        assertEquals("催办成功", toastText());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals(before + 1, count(null));

        ReminderHistoryActivity h = launch(ReminderHistoryActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ReminderHistoryActivity.class).putExtra("project", Session.project(server, "9001")));
        final SuperRecyclerView rv = h.findViewById(R.id.super_recycler_view);
        // The history lists every record of the project, so its count must reach before + 1.
        waitFor("the history", () -> rv.getAdapter().getItemCount() == before + 1);
        assertEquals("共" + (before + 1) + "条催办记录", Session.text(h.findViewById(R.id.tv_count)).trim());
        // The new reminder is bound first, so the history lists the newest first.
        View newest = rows(rv.getAdapter(), rv.getRecyclerView()).get(0);
        String text = Session.text(newest);
        assertTrue(text, text.contains("被催办方：项目科 请本周内完成施工许可审批 progress.jpg"));
    }

    @Test
    public void aNoteNeedsNoDepartments() throws Exception {
        Session.login("13800000003");
        final ApplyReminderActivity a = launch(ApplyReminderActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ApplyReminderActivity.class).putExtra("project", Session.project(server, "9001")));
        // Tapping rl_project switches to a note, which hides the department row, so no department
        // is needed.
        tap(a.findViewById(R.id.rl_project));
        assertEquals(View.GONE, a.findViewById(R.id.ll_people).getVisibility());
        ((EditText) a.findViewById(R.id.et_content)).setText("基坑已回填");
        // Notes are counted by type "2" before and after sending.
        long notes = count("2");
        tap(a.findViewById(R.id.tv_finish));
        waitFor("the note", a::isFinishing);
        assertEquals(notes + 1, count("2"));
    }

    @Test
    public void historyListsAProjectsRemindersAndOpensTheirFiles() throws Exception {
        Session.login("13800000003");
        ReminderHistoryActivity h = launch(ReminderHistoryActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ReminderHistoryActivity.class).putExtra("project", Session.project(server, "9001")));
        final SuperRecyclerView rv = h.findViewById(R.id.super_recycler_view);
        waitFor("the history", () -> rv.getAdapter().getItemCount() > 0);
        assertEquals("共" + count(null) + "条催办记录", Session.text(h.findViewById(R.id.tv_count)).trim());
        List<View> rows = rows(rv.getAdapter(), rv.getRecyclerView());
        // The seeded reminder is the oldest, so it is bound last.
        View seeded = rows.get(rows.size() - 1);
        // The pattern fixes only the format of the time; the trailing space comes from
        // Session.text.
        assertTrue(Session.text(seeded), Session.text(seeded).matches("执行时间：2026-01-0\\d \\d\\d:\\d\\d 被催办方：项目科 请尽快完成用地预审 plan.pdf "));
        // Taps the first file entry of the laid-out row.
        tap(((ViewGroup) shown(rv.getRecyclerView(), "请尽快完成用地预审").findViewById(R.id.ll_file)).getChildAt(0));
        Intent pdf = nextStarted(h);
        assertEquals(MivaNorPdfActivity.class.getName(), pdf.getComponent().getClassName());
        assertEquals("93010", pdf.getStringExtra("mime_id"));
        // Fetching url_path must return a body starting with the PDF header.
        assertTrue(call("GET", pdf.getStringExtra("url_path"), null, null).startsWith("%PDF-"));
        // another project has none
        final ReminderHistoryActivity none = launch(ReminderHistoryActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ReminderHistoryActivity.class).putExtra("project", Session.project(server, "9003")));
        final SuperRecyclerView rv2 = none.findViewById(R.id.super_recycler_view);
        // Child 2 of the load frame becoming visible is the sign of an empty load.
        waitFor("no data", () -> ((ViewGroup) none.findViewById(R.id.base_fl_load)).getChildAt(2).getVisibility() == View.VISIBLE);
        assertEquals(0, rv2.getAdapter().getItemCount());
    }
}
