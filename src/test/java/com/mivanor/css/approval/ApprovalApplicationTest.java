/*
 * Tests the approval request form: a project user fills it in, picks approving departments and
 * attaches a photo. The two static helpers are reused by other tests in this package.
 * pickDepartments runs the picker screen and feeds its result back into the form. addPhoto feeds a
 * gallery pick back into a form. The tests cover client-side checks in the order the form makes
 * them, what the server stores, how the item list changes, a duplicate request, a request with no
 * item, and the join form's position field.
 */
package com.mivanor.css.approval;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.mivanor.css.JobTestBase;
import com.mivanor.css.R;
import com.mivanor.css.ui.ApplicationProject.ApplicationItemActivity;
import com.mivanor.css.ui.ApproveApply.ApprovalApplicationActivity;
import com.mivanor.css.ui.ApproveApply.ApprovalApplyActivity;
import com.mivanor.css.ui.KeyProject.ApprovalDepartmentsActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Submit an approval request, with the approving-department picker. */
public class ApprovalApplicationTest extends JobTestBase {

    /** The picker opened by the form's iv_add_shepi; ticks the named departments and confirms. */
    static void pickDepartments(ApprovalApplicationActivity form, String... names) throws Exception {
        // The picker is launched by hand from the intent the form fired, and the test waits until
        // its rows have loaded. It asserts which seeded departments are offered and that one is
        // left out, ticks the named rows, then confirms. The picker's result code and intent are
        // handed back to the form, because Robolectric does not route results between activities.
        tap(form.findViewById(R.id.iv_add_shepi));
        Intent req = nextStarted(form);
        assertEquals(ApprovalDepartmentsActivity.class.getName(), req.getComponent().getClassName());
        final ApprovalDepartmentsActivity picker = launch(ApprovalDepartmentsActivity.class, req);
        final ListView lv = picker.findViewById(R.id.xlv_base);
        waitFor("the departments", () -> Session.rows(lv).contains("督查室"));
        String rows = Session.rows(lv);
        assertTrue(rows, rows.contains("督查室 王主任") && rows.contains("项目科 李科长") && rows.contains("自然资源局"));
        assertFalse(rows, rows.contains("住建局"));
        for (String n : names) {
            // Only adapter positions 1 to 3 are checked. Each position is turned into a child
            // index by subtracting getFirstVisiblePosition. A name that matches no row ticks
            // nothing, and a row is ticked once for each name it starts with.
            for (int i = 1; i <= 3; i++) {
                View row = lv.getChildAt(i - lv.getFirstVisiblePosition());
                if (Session.text(row).startsWith(n)) tap(row.findViewById(R.id.ll_department));
            }
        }
        tap(picker.findViewById(R.id.base_tv_right1));
        assertTrue(picker.isFinishing());
        // Without this hand-off the form never learns which departments were picked.
        shadowOf(form).receiveResult(req, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    static void addPhoto(Activity a, String name) throws Exception {
        // Writes a five-byte file to the app's cache directory so the picked URI points at a real
        // file.
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(new byte[]{(byte) 0xff, (byte) 0xd8, 1, 2, 3});
        }
        tap(a.findViewById(R.id.iv_take_photo));
        tap(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE)); // 相册
        Intent pick = nextStarted(a);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // Answers the ACTION_PICK intent with RESULT_OK and the file's URI, as a gallery would.
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
    }

    @Test
    public void projectUserAppliesForAnItemAndItShowsInReview() throws Exception {
        Session.login("13800000003");
        // Project 9001, tab 2 (the third stage); row 1 is the item tapped to open the form.
        ApprovalApplyActivity list = ApprovalApplyTest.open(server, "9001");
        final ListView lv = ApprovalApplyTest.list(list, 2);
        waitFor("stage 3 items", () -> Session.rows(lv).contains("施工许可"));
        tapRow(lv, 1);
        Intent item = nextStarted(list);
        final ApprovalApplicationActivity form = launch(ApprovalApplicationActivity.class, item);
        final TextView time = form.findViewById(R.id.tv_estimated_time);
        waitFor("the estimated time", () -> time.getText().length() > 0);
        EditText title = form.findViewById(R.id.et_title);
        assertEquals("施工许可", title.getText().toString());
        // The title comes from the item and cannot be edited.
        assertFalse(title.isEnabled());

        // The form checks content before approvers. With both empty, the content toast shows
        // first; once content is filled, the approver toast shows.
        tap(form.findViewById(R.id.tv_send));
        assertEquals("内容不能为空", toastText());
        ((EditText) form.findViewById(R.id.et_content)).setText("施工图审查已完成，申请施工许可");
        tap(form.findViewById(R.id.tv_send));
        assertEquals("审批方不能为空", toastText());

        pickDepartments(form, "督查室", "项目科");
        LinearLayout shenpi = form.findViewById(R.id.ll_shenpi);
        // Two departments picked give two child views in the approver strip.
        assertEquals(2, shenpi.getChildCount());
        addPhoto(form, "site.jpg");
        assertEquals(1, ((LinearLayout) form.findViewById(R.id.ll_pic)).getChildCount());
        tap(form.findViewById(R.id.tv_send));
        // Sending is asynchronous; the form finishes only after the server accepts, with RESULT_OK
        // for the list screen.
        waitFor("the upload", form::isFinishing);
        assertEquals("上传成功", toastText());
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());

        // The stored request is found by the item id 9014, with the typed details and one
        // attachment of type 1.
        JsonObject p = server.find("approval_partyA", "key_project_item_id", "9014");
        assertEquals("施工图审查已完成，申请施工许可", p.get("details").getAsString());
        assertEquals(1, p.getAsJsonArray("mimes").size());
        assertEquals(1, p.getAsJsonArray("mimes").get(0).getAsJsonObject().get("type").getAsInt());
        // the list shows the item in review
        ApprovalApplyActivity again = ApprovalApplyTest.open(server, "9001");
        final ListView lv2 = ApprovalApplyTest.list(again, 2);
        waitFor("the item in review", () -> Session.rows(lv2).contains("施工许可 申请时间"));
        assertTrue(Session.rows(lv2).contains("审批中"));

        // the same item again is refused by the server
        final ApprovalApplicationActivity twice = launch(ApprovalApplicationActivity.class, item);
        ((EditText) twice.findViewById(R.id.et_content)).setText("再次申请");
        // The estimated time is awaited before picking, which shows the form has finished loading.
        waitFor("the estimated time", () -> ((TextView) twice.findViewById(R.id.tv_estimated_time)).getText().length() > 0);
        pickDepartments(twice, "自然资源局");
        tap(twice.findViewById(R.id.tv_send));
        waitFor("the refusal", () -> "该事项已在审批中".equals(toastText()));
        // A server refusal leaves the form open.
        assertFalse(twice.isFinishing());
    }

    /** Project type 99: one 项目过程 tab and the + that opens a blank form (its title editable, not "null"). */
    @Test
    public void addingARequestWithoutAnItemNeedsATitleAndListsIt() throws Exception {
        Session.login("13800000003");
        ApprovalApplyActivity list = ApprovalApplyTest.open(server, "9002");
        // Project 9002 shows a single stage tab and the + button.
        assertEquals(1, ((android.support.design.widget.TabLayout) list.findViewById(R.id.tab_layout)).getTabCount());
        assertEquals(View.VISIBLE, list.findViewById(R.id.iv_add).getVisibility());
        tap(list.findViewById(R.id.iv_add));
        Intent add = nextStarted(list);
        final ApprovalApplicationActivity form = launch(ApprovalApplicationActivity.class, add);
        EditText title = form.findViewById(R.id.et_title);
        assertEquals("", title.getText().toString());
        assertTrue(title.isEnabled());
        ((EditText) form.findViewById(R.id.et_content)).setText("增设休息驿站");
        pickDepartments(form, "项目科");
        tap(form.findViewById(R.id.tv_send));
        // With content and an approver set, the empty editable title is the remaining check that
        // fails.
        assertEquals("标题不能为空", toastText());
        title.setText("驿站建设方案");
        tap(form.findViewById(R.id.tv_send));
        waitFor("the upload", form::isFinishing);
        // The form's result is passed back to the list so it reloads tab 0 and shows the new
        // request.
        shadowOf(list).receiveResult(add, Activity.RESULT_OK, shadowOf(form).getResultIntent());
        final ListView lv = ApprovalApplyTest.list(list, 0);
        waitFor("the new request", () -> Session.rows(lv).contains("驿站建设方案"));
        assertNotNull(server.find("approval_partyA", "title", "驿站建设方案"));
    }

    /** As a seeded project user: the form shows (and sends) his 职务 from the login, not "null". */
    @Test
    public void joinFormShowsTheSeededUsersPosition() throws Exception {
        Session.login("13800000003");
        // Opened with a bare intent; the position shown comes from the logged-in user's data.
        ApplicationItemActivity item = launch(ApplicationItemActivity.class, new Intent(RuntimeEnvironment.getApplication(), ApplicationItemActivity.class));
        assertEquals("项目经理", ((TextView) item.findViewById(R.id.tv_user_title)).getText().toString());
    }
}
