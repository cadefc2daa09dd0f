/*
 * Tests the request detail screen from both sides. Approving departments pass or reject, each only
 * once per request. A project user reapplies after a rejection. openFromList reaches the detail
 * the way a user would, through the project's list, and waits until it has loaded. The request
 * state is checked in the detail, in the list and in the server's tables.
 */
package com.mivanor.css.approval;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.mivanor.css.JobTestBase;
import com.mivanor.css.R;
import com.mivanor.css.ui.ApproveApply.ApprovalApplicationActivity;
import com.mivanor.css.ui.ApproveApply.ApprovalApplyActivity;
import com.mivanor.css.ui.ApproveApply.ApproveDetailActivity;
import com.mivanor.css.ui.PicFullScreenShowActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** View an approval request and pass or reject it as an approving department; 重新申请 after a rejection. */
public class ApproveDetailTest extends JobTestBase {

    /** From the project's list (the given stage tab), the row with that name. */
    static ApproveDetailActivity openFromList(String project, int tab, String name) throws Exception {
        // Starts or reuses the API server on port 8060 and opens the project's list on the given
        // tab.
        ApprovalApplyActivity list = ApprovalApplyTest.open(apiserver.ApiServer.start(8060), project);
        final ListView lv = ApprovalApplyTest.list(list, tab);
        waitFor(name, () -> Session.rows(lv).contains(name));
        // Session.rows joins rows with "|". Split index i is list position i + 1, and every row
        // starting with the name is tapped.
        String[] rows = Session.rows(lv).split("\\|");
        for (int i = 0; i < rows.length; i++) {
            if (rows[i].startsWith(name)) tapRow(lv, i + 1);
        }
        Intent next = nextStarted(list);
        assertEquals(ApproveDetailActivity.class.getName(), next.getComponent().getClassName());
        final ApproveDetailActivity d = launch(ApproveDetailActivity.class, next);
        // The detail is ready once its title field shows the row's name.
        waitFor("the detail", () -> name.equals(((EditText) d.findViewById(R.id.et_title)).getText().toString()));
        return d;
    }

    static String approvals(ApproveDetailActivity d) {
        // The approving departments' rows, with each one's state and note.
        return Session.rows((ListView) d.findViewById(R.id.mlv_shenpi));
    }

    @Test
    public void departmentsPassAndRejectARequestAndItsStateChanges() throws Exception {
        Session.login("13800000001");
        final ApproveDetailActivity d = openFromList("9002", 0, "绿道照明方案");
        assertEquals("绿道夜间照明方案审批", ((EditText) d.findViewById(R.id.et_content)).getText().toString());
        // Trimmed because the status text may carry surrounding spaces.
        assertEquals("审核中", ((TextView) d.findViewById(R.id.tv_status)).getText().toString().trim());
        assertTrue(approvals(d), approvals(d).contains("督查室 审核中") && approvals(d).contains("项目科 审核中"));
        assertEquals(View.VISIBLE, d.findViewById(R.id.ll_is_agree).getVisibility());
        // the first tap on a picture opens it
        tap(((LinearLayout) d.findViewById(R.id.ll_pic)).getChildAt(0));
        assertEquals(PicFullScreenShowActivity.class.getName(), nextStarted(d).getComponent().getClassName());

        // Passing with an empty reason is refused with a toast.
        tap(d.findViewById(R.id.tv_agree));
        assertEquals("请填写原因", toastText());
        ((EditText) d.findViewById(R.id.et_reason)).setText("方案可行");
        tap(d.findViewById(R.id.tv_agree));
        waitFor("the approval", d::isFinishing);
        assertEquals("操作成功", toastText());
        assertEquals(Activity.RESULT_OK, shadowOf(d).getResultCode());
        // Official record 9205 now has status "2" on the server.
        assertEquals("2", server.find("approval_officials", "project_approval_official_id", "9205").get("status").getAsString());

        // the other department rejects: the request is rejected, shown so in the list
        Session.login("13800000002");
        final ApproveDetailActivity d2 = openFromList("9002", 0, "绿道照明方案");
        assertTrue(approvals(d2), approvals(d2).contains("督查室 已通过 通过批注:方案可行 通过时间:"));
        ((EditText) d2.findViewById(R.id.et_reason)).setText("照度不够");
        tap(d2.findViewById(R.id.tv_no_agree));
        waitFor("the rejection", d2::isFinishing);
        final ListView lv = ApprovalApplyTest.list(ApprovalApplyTest.open(server, "9002"), 0);
        waitFor("the rejected row", () -> Session.rows(lv).contains("绿道照明方案 申请时间：2026-01-01 已驳回"));
        // nothing left to approve for a government user
        final ApproveDetailActivity d3 = openFromList("9002", 0, "绿道照明方案");
        assertEquals("已驳回", ((TextView) d3.findViewById(R.id.tv_status)).getText().toString());
        assertEquals(View.GONE, d3.findViewById(R.id.ll_is_agree).getVisibility());
        assertEquals(View.GONE, d3.findViewById(R.id.tv_reapply).getVisibility());
    }

    /** Two screens on one request: the second pass for the same department is refused. */
    @Test
    public void aDepartmentApprovesOnlyOnce() throws Exception {
        Session.login("13800000001");
        // Both screens load before either acts, so the second still offers the pass button after
        // the first has used it. The server refuses that second pass and the screen stays open.
        ApproveDetailActivity first = openFromList("9001", 0, "用地预审");
        ApproveDetailActivity second = openFromList("9001", 0, "用地预审");
        ((EditText) first.findViewById(R.id.et_reason)).setText("同意");
        tap(first.findViewById(R.id.tv_agree));
        waitFor("the approval", first::isFinishing);
        ((EditText) second.findViewById(R.id.et_reason)).setText("同意");
        tap(second.findViewById(R.id.tv_agree));
        waitFor("the refusal", () -> "该申请已审批".equals(toastText()));
        assertFalse(second.isFinishing());
        // a project user sees no approval controls on a request in review
        Session.login("13800000003");
        ApproveDetailActivity mine = openFromList("9001", 0, "用地预审");
        assertEquals(View.GONE, mine.findViewById(R.id.ll_is_agree).getVisibility());
        assertEquals(View.GONE, mine.findViewById(R.id.et_reason).getVisibility());
    }

    @Test
    public void projectUserAppliesAgainAfterARejection() throws Exception {
        Session.login("13800000003");
        // Tab 1 holds the request one department has rejected.
        ApproveDetailActivity d = openFromList("9001", 1, "招标备案");
        assertTrue(approvals(d), approvals(d).contains("项目科 已驳回 驳回原因:招标文件不全"));
        assertEquals(View.VISIBLE, d.findViewById(R.id.tv_reapply).getVisibility());
        tap(d.findViewById(R.id.tv_reapply));
        Intent again = nextStarted(d);
        assertEquals(ApprovalApplicationActivity.class.getName(), again.getComponent().getClassName());
        final ApprovalApplicationActivity form = launch(ApprovalApplicationActivity.class, again);
        assertEquals("招标备案", ((EditText) form.findViewById(R.id.et_title)).getText().toString());
        waitFor("the estimated time", () -> ((TextView) form.findViewById(R.id.tv_estimated_time)).getText().length() > 0);
        ((EditText) form.findViewById(R.id.et_content)).setText("已补齐招标文件");
        ApprovalApplicationTest.pickDepartments(form, "项目科");
        tap(form.findViewById(R.id.tv_send));
        waitFor("the upload", form::isFinishing);
        // Returning the form's result makes the detail reload and show the request in review with
        // the new content.
        shadowOf(d).receiveResult(again, Activity.RESULT_OK, shadowOf(form).getResultIntent());
        waitFor("the detail in review", () -> approvals(d).contains("项目科 审核中"));
        assertEquals("已补齐招标文件", ((EditText) d.findViewById(R.id.et_content)).getText().toString());
        // The server record 9102 is back to status "1".
        assertEquals("1", server.find("approval_partyA", "project_approval_partyA_id", "9102").get("status").getAsString());
    }

    /** The detail reloads after a successful reapply: each attachment still shows once. */
    @Test
    public void reloadAfterReapplyShowsEachAttachmentOnce() throws Exception {
        JsonObject pic = new JsonObject();
        pic.addProperty("type", 1);
        pic.addProperty("mime", "http://server.example:8060/dhyt_rj/files/none-zhaoming.jpg");
        pic.addProperty("name", "zhaoming.jpg");
        // Adds one picture entry to request 9102's attachments on the server before the detail
        // loads.
        server.find("approval_partyA", "project_approval_partyA_id", "9102").getAsJsonArray("mimes").add(pic);
        Session.login("13800000003");
        ApproveDetailActivity d = openFromList("9001", 1, "招标备案");
        LinearLayout pics = d.findViewById(R.id.ll_pic);
        assertEquals(1, pics.getChildCount());
        tap(d.findViewById(R.id.tv_reapply));
        // Any RESULT_OK from the reapply form triggers the reload, even with an empty intent.
        shadowOf(d).receiveResult(nextStarted(d), Activity.RESULT_OK, new Intent());
        settle();
        // After the reload settles the strip still holds one view, so reloading does not add the
        // attachment a second time.
        assertEquals(1, pics.getChildCount());
    }
}
