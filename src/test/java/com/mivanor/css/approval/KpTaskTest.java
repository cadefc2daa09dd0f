/*
 * Exercises the key-project task detail screen for both the reporting user and the approving
 * department. open builds the Intent with the task id and name, launches the screen and waits for
 * the status text to fill, which marks the task as loaded; status reads that text back. Each test
 * acts on the screen, then checks the server's kp_tasks record, or reopens the task under another
 * login to see the state the other side gets.
 */
package com.mivanor.css.approval;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.mivanor.css.JobTestBase;
import com.mivanor.css.R;
import com.mivanor.css.ui.ApproveApply.ApplyDetailActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Report a key-project task, approve or reject it (ApplyDetailActivity, opened as CityToDoActivity would). */
public class KpTaskTest extends JobTestBase {

    static ApplyDetailActivity open(String task, String name) throws Exception {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), ApplyDetailActivity.class)
                .putExtra("key_project_task_id", task).putExtra("name", name);
        final ApplyDetailActivity a = launch(ApplyDetailActivity.class, i);
        // An empty status means the task has not arrived yet; every caller relies on this wait
        // before reading any field.
        waitFor("the task", () -> ((TextView) a.findViewById(R.id.tv_status)).getText().length() > 0);
        return a;
    }

    static String status(Activity a) {
        return ((TextView) a.findViewById(R.id.tv_status)).getText().toString();
    }

    @Test
    public void projectUserReportsATaskToADepartment() throws Exception {
        Session.login("13800000003");
        final ApplyDetailActivity a = open("9015", "工程款拨付");
        // trim drops the trailing space that Session.text appends.
        assertEquals("工程款拨付", Session.text(a.findViewById(R.id.base_tv_title)).trim());
        assertEquals("未开始", status(a));
        // A task that has not started still shows the submit button to its reporter.
        assertEquals(View.VISIBLE, a.findViewById(R.id.btn_submit).getVisibility());
        final ListView units = a.findViewById(R.id.xlv_choose);
        waitFor("the units", () -> Session.rows(units).contains("项目科"));
        tap(a.findViewById(R.id.btn_submit));
        // Validation runs description first and approving unit second, so an empty description
        // hides the missing unit.
        assertEquals("描述不能为空", toastText());
        ((EditText) a.findViewById(R.id.edt_content)).setText("一季度工程款拨付申报");
        tap(a.findViewById(R.id.btn_submit));
        assertEquals("审批单位不能为空", toastText());
        // Session.rows keeps only enabled rows, so this index equals the adapter position only
        // while the list has no disabled or header rows.
        String[] rows = Session.rows(units).split("\\|");
        int row = 0;
        while (!rows[row].contains("项目科")) row++;
        // select, deselect (nothing is sent), select again
        for (int k = 0; k < 3; k++) {
            // Maps the adapter position to its laid-out child; each tap on ll_send_user toggles
            // the unit, so three taps leave it selected.
            tap(units.getChildAt(row - units.getFirstVisiblePosition()).findViewById(R.id.ll_send_user));
            units.getAdapter().getView(row, null, units);
            // After the second tap the unit is deselected again, so submitting must still fail on
            // the missing unit.
            if (k == 1) {
                tap(a.findViewById(R.id.btn_submit));
                assertEquals("审批单位不能为空", toastText());
            }
        }
        ApprovalApplicationTest.addPhoto(a, "invoice.jpg");
        tap(a.findViewById(R.id.btn_submit));
        // The upload is asynchronous, and finishing is the sign that it completed.
        waitFor("the report", a::isFinishing);
        assertEquals("上传成功", toastText());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        JsonObject t = server.find("kp_tasks", "key_project_task_id", "9015");
        // The chosen unit is stored by its id as a string, and each added photo becomes one entry
        // in files.
        assertEquals("21", t.get("approve_unit").getAsString());
        assertEquals(1, t.getAsJsonArray("files").size());

        ApplyDetailActivity again = open("9015", "工程款拨付");
        // Reopened after reporting, the task is pending, so the reporter sees the approver and
        // attachments but neither submit nor the approve bar.
        assertEquals("申请中", status(again));
        assertEquals("审批方 ： 项目科", Session.text(again.findViewById(R.id.tv_approve)).trim());
        assertEquals(View.GONE, again.findViewById(R.id.btn_submit).getVisibility());
        assertEquals(View.GONE, again.findViewById(R.id.ll_approve).getVisibility());
        assertEquals(View.VISIBLE, again.findViewById(R.id.ll_fujian_parent_details).getVisibility());
    }

    /**
     * Taps an agree or refuse button, then fills and confirms the edit dialog it opens.
     */
    private static void opinion(Activity a, int button, String text) {
        tap(a.findViewById(button));
        answer(text);
    }

    private static void answer(String text) {
        // Takes the most recent dialog, so it has to run straight after the tap that opened it.
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) d.findViewById(R.id.et_base_dialog_edit)).setText(text);
        tap(d.findViewById(R.id.tv_right_bt_base_dialog_edit));
    }

    @Test
    public void approvingDepartmentRejectsATaskWithItsOpinion() throws Exception {
        Session.login("13800000002");
        final ApplyDetailActivity a = open("9016", "竣工验收");
        assertEquals("申请中", status(a));
        assertEquals("主体工程已完工，申请竣工验收", ((EditText) a.findViewById(R.id.edt_content)).getText().toString());
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_approve).getVisibility());
        ViewGroup slots = a.findViewById(R.id.ll_fujian_details);
        assertEquals(View.VISIBLE, slots.getChildAt(2).getVisibility());
        assertEquals(View.GONE, slots.getChildAt(3).getVisibility());
        // A single space is refused as an empty opinion, so the opinion is judged after trimming.
        opinion(a, R.id.tv_refuse, " ");
        assertEquals("意见不能为空", toastText());
        opinion(a, R.id.tv_refuse, "验收资料缺少监理报告");
        waitFor("the rejection", a::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());

        // Switches back to the reporter to see how the rejection reaches them.
        Session.login("13800000003");
        ApplyDetailActivity mine = open("9016", "竣工验收");
        assertEquals("驳回", status(mine));
        assertEquals("驳回原因 : 验收资料缺少监理报告", Session.text(mine.findViewById(R.id.tv_refuse_reson)).trim());
        assertEquals(View.GONE, mine.findViewById(R.id.ll_approve).getVisibility());
    }

    /** A task reported to another department: no controls, and the server refuses the approval. */
    @Test
    public void onlyTheApprovingDepartmentDecides() throws Exception {
        Session.login("13800000001");
        ApplyDetailActivity a = open("9018", "规划核实");
        assertEquals(View.GONE, a.findViewById(R.id.ll_approve).getVisibility());
        // performClick does not check visibility, so the listener runs even though the bar is
        // hidden.
        a.findViewById(R.id.tv_agree).performClick(); // hidden from this user: the server's own check
        answer("同意");
        waitFor("the refusal", () -> "您不是该任务的审批单位".equals(toastText()));
        assertFalse(a.isFinishing());
        // The refused call leaves the stored apply_status unchanged at 1.
        assertTrue(server.find("kp_tasks", "key_project_task_id", "9018").get("apply_status").getAsInt() == 1);
    }
}
