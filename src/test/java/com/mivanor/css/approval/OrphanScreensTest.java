/*
 * Opens approval screens that no other screen starts, with the extras their own code reads, and
 * checks what they send. The two request tests log in, launch through intent, fill the text field,
 * tap the title bar's right button and wait for the screen to finish. They then look up the
 * request in the server's applys table and read its newest record. The last test only checks that
 * screens without endpoints open and stay open, and that recipient rows tick independently.
 */
package com.mivanor.css.approval;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.mivanor.css.JobTestBase;
import com.mivanor.css.R;
import com.mivanor.css.ui.ApproveApply.AgreeApplyReasonActivity;
import com.mivanor.css.ui.ApproveApply.ApprovalDetailsActivity;
import com.mivanor.css.ui.ApproveApply.BuildInstructionActiviy;
import com.mivanor.css.ui.ApproveApply.MyApplyActivity;
import com.mivanor.css.ui.ApproveApply.ReturnApplyActivity;
import com.mivanor.css.ui.ApproveApply.TijiaoRenActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Screens nothing starts (among them the JSON forms of rejectApply and approveApply), opened as the host would. */
public class OrphanScreensTest extends JobTestBase {

    private static Intent intent(Class<?> c) {
        return new Intent(RuntimeEnvironment.getApplication(), c);
    }

    @Test
    public void receivingDepartmentRejectsARequestWithAReason() throws Exception {
        Session.login("13800000001");
        final ReturnApplyActivity a = launch(ReturnApplyActivity.class,
                intent(ReturnApplyActivity.class).putExtra("apply_id", "9401").putExtra("status", "9"));
        assertEquals("驳回原因", Session.text(a.findViewById(R.id.base_tv_title)).trim());
        tap(a.findViewById(R.id.base_tv_right1));
        // An empty reason is refused before anything is sent.
        assertEquals("原因不能为空", toastText());
        ((EditText) a.findViewById(R.id.et_content)).setText("资金来源未说明");
        tap(a.findViewById(R.id.base_tv_right1));
        waitFor("the rejection", a::isFinishing);
        assertTrue(toastText(), toastText().contains("成功"));
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        JsonObject apply = server.find("applys", "apply_id", "9401");
        assertEquals("9", apply.get("status").getAsString());
        JsonArray records = apply.getAsJsonArray("records");
        // This action's remark is read from the last element of records.
        assertEquals("资金来源未说明", records.get(records.size() - 1).getAsJsonObject().get("remarks").getAsString());

        // once rejected it cannot be returned again
        final ReturnApplyActivity again = launch(ReturnApplyActivity.class,
                intent(ReturnApplyActivity.class).putExtra("apply_id", "9401").putExtra("status", "8"));
        // The same screen opened with status 8 titles itself for a return.
        assertEquals("退件原因", Session.text(again.findViewById(R.id.base_tv_title)).trim());
        ((EditText) again.findViewById(R.id.et_content)).setText("退回");
        tap(again.findViewById(R.id.base_tv_right1));
        // String.valueOf keeps a null toast from throwing while the check polls.
        waitFor("the refusal", () -> String.valueOf(toastText()).contains("当前状态不能进行此操作"));
        // The server's refusal leaves the screen open.
        assertFalse(again.isFinishing());
    }

    @Test
    public void leaderApprovesARequestWithARemark() throws Exception {
        Session.login("13800000001");
        final AgreeApplyReasonActivity a = launch(AgreeApplyReasonActivity.class,
                intent(AgreeApplyReasonActivity.class).putExtra("apply_id", "9402").putExtra("status", "4"));
        tap(a.findViewById(R.id.base_tv_right1));
        // An empty remark is refused before anything is sent.
        assertEquals("备注不能为空", toastText());
        ((EditText) a.findViewById(R.id.et_reason)).setText("同意调整");
        tap(a.findViewById(R.id.base_tv_right1));
        waitFor("the approval", a::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        JsonObject apply = server.find("applys", "apply_id", "9402");
        // The status extra 4 is what the stored request carries after approval.
        assertEquals("4", apply.get("status").getAsString());
        JsonArray records = apply.getAsJsonArray("records");
        assertEquals("同意调整", records.get(records.size() - 1).getAsJsonObject().get("remarks").getAsString());
    }

    /** Screens with no endpoint open and show what their code shows. */
    @Test
    public void screensWithoutEndpointsOpen() throws Exception {
        Session.login("13800000003");
        assertFalse(launch(MyApplyActivity.class, intent(MyApplyActivity.class)).isFinishing());
        ApprovalDetailsActivity details = launch(ApprovalDetailsActivity.class, intent(ApprovalDetailsActivity.class));
        assertFalse(details.isFinishing());
        // each recipient row is ticked on its own
        ListView recipients = details.findViewById(R.id.mlv_send_to);
        // Taps the first laid-out row; only item 0 may turn selected, which would catch rows that
        // share one selection flag.
        tap(recipients.getChildAt(0).findViewById(R.id.ll_send_user));
        assertTrue(((ApprovalDetailsActivity.Ceshi) recipients.getAdapter().getItem(0)).isSelected);
        assertFalse(((ApprovalDetailsActivity.Ceshi) recipients.getAdapter().getItem(1)).isSelected);
        assertFalse(launch(BuildInstructionActiviy.class, intent(BuildInstructionActiviy.class)).isFinishing());
        assertFalse(launch(TijiaoRenActivity.class, intent(TijiaoRenActivity.class)).isFinishing());
    }
}
