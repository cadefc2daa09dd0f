/*
 * Drives the supervise detail screen under Robolectric in each role, then checks what the screen
 * shows and what the server stores. Each test logs in and opens the detail for a seeded item id.
 * It then clicks through the child screens the detail starts: the started Intent is launched as
 * that child, and result hands the child's result back to the screen that started it. The
 * two-argument son reads a row from the screen's send-to list. The one-argument son and item, from
 * the base, read the server's stored records, and statuses and texts are asserted there.
 */
package com.mivanor.css.supervise;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.malinskiy.superrecyclerview.SuperRecyclerView;
import com.mivanor.css.R;
import com.mivanor.css.ui.Supervise.AddSuperviseDepartActivity;
import com.mivanor.css.ui.Supervise.PressTaskActivity;
import com.mivanor.css.ui.Supervise.RejectActivity;
import com.mivanor.css.ui.Supervise.SuperviseDetailActivity;
import com.mivanor.css.ui.Supervise.SuperviseTaskDetailActivity;
import com.mivanor.css.ui.Supervise.ThroughActivity;
import com.mivanor.css.ui.Supervise.ThroughRejectActivity;
import com.mivanor.css.utils.TimeUtil;
import com.mivanor.css.view.TimePickerView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DetailTest extends SuperviseTestBase {

    /** The detail as a list row opens it. */
    static SuperviseDetailActivity open(String loginid, String id) throws Exception {
        // Logging in comes first so the screen loads as this user.
        login(loginid);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SuperviseDetailActivity.class);
        intent.putExtra("supervise_id", id);
        SuperviseDetailActivity a = launch(SuperviseDetailActivity.class, intent);
        // The title gets text once the detail has loaded, so callers can read rows as soon as open
        // returns.
        waitFor("the detail", () -> ((TextView) a.findViewById(R.id.tv_title)).getText().length() > 0);
        return a;
    }

    /**
     * Finds the row in the send-to list whose texts include the department name. The tests compare
     * it with null to wait for a row to appear or to leave.
     */
    static View son(SuperviseDetailActivity a, String text) {
        return shownRow((ListView) a.findViewById(R.id.mlv_send_to), text);
    }

    /**
     * Call this only once the row is shown; with no matching row, findViewById is called on null
     * and throws NullPointerException.
     */
    static String status(SuperviseDetailActivity a, String text) {
        return ((TextView) son(a, text).findViewById(R.id.tv_status)).getText().toString();
    }

    @Test
    public void originatorSeesTheDepartmentsAndAddsOne() throws Exception {
        SuperviseDetailActivity a = open(ORIGINATOR, "12011");
        // The originator sees the item's status and the request text it sent.
        assertTrue(screen(a).contains("状态：处理中") && screen(a).contains("停车场收费整治：请按期办结并反馈。"));
        // The originator gets the department list and not the executor's input panel;
        // executorSubmitsTheResult checks the reverse for a receiving department.
        assertTrue(shown(a, R.id.mlv_send_to) && !shown(a, R.id.ll_execute));
        // For a department still handling the item the row's action reads 催办; once a department
        // has submitted, it reads 审核 instead (originatorPassesOneAndRejectsAnother).
        assertEquals("催办", ((TextView) son(a, "住建科").findViewById(R.id.tv_reminders)).getText());

        click(a, R.id.tv_add_supervision);
        // The Intent the add button started is kept, so the add screen's result can be paired with
        // it in result.
        Intent started = nextStarted(a);
        AddSuperviseDepartActivity add = launch(AddSuperviseDepartActivity.class, started);
        RecyclerView rv = ((SuperRecyclerView) add.findViewById(R.id.super_recycler_view)).getRecyclerView();
        waitFor("departments", () -> all(rv).contains("交通科"));
        // 住建科 already has a row on this item, and it is not offered again.
        assertFalse(all(rv).contains("住建科"));
        click(add, R.id.tv_submit_assign);
        assertEquals("请选择接收方！", toastText());
        // A department is chosen by tapping its rl_depart area, reached through child so the row
        // is laid out and scrolled into view.
        tap(child(rv, "交通科").findViewById(R.id.rl_depart));
        click(add, R.id.tv_submit_assign);
        waitFor("added", add::isFinishing);
        assertEquals("添加成功！", toastText());
        // The new row appears only after the add screen's result is handed back to the detail.
        result(a, started, add);
        waitFor("the new row", () -> son(a, "交通科") != null);
        assertEquals("处理中", status(a, "交通科"));
    }

    @Test
    public void executorSubmitsTheResult() throws Exception {
        SuperviseDetailActivity a = open(HOUSING, "12002");
        // The receiving department gets the input panel instead of the department list.
        assertTrue(shown(a, R.id.ll_execute) && !shown(a, R.id.mlv_send_to));
        assertEquals("完成", ((TextView) a.findViewById(R.id.tv_submit)).getText());
        click(a, R.id.tv_submit);
        // An empty description is refused with a toast.
        assertEquals("描述不能为空", toastText());
        type(a, R.id.edt_describe, "已完成外墙修缮");
        click(a, R.id.tv_submit);
        waitFor("submitted", a::isFinishing);
        assertEquals("成功", toastText());
        assertEquals(android.app.Activity.RESULT_OK, shadowOf(a).getResultCode());
        // One submit moves both the department's sub-record 12102 and the item 12002 to status
        // "4", and the typed description is stored on the sub-record.
        assertEquals("4", son("12102").get("status").getAsString());
        assertEquals("已完成外墙修缮", son("12102").get("describe").getAsString());
        assertEquals("4", item("12002").get("status").getAsString());
    }

    @Test
    public void executorResubmitsARejectedResultWithoutADeletedFile() throws Exception {
        SuperviseDetailActivity a = open(HOUSING, "12007");
        // A rejected result shows the originator's reason, and the button switches to the resubmit
        // label.
        assertTrue(screen(a).contains("驳回原因") && screen(a).contains("请补充整改照片"));
        assertEquals("重新执行", ((TextView) a.findViewById(R.id.tv_submit)).getText());
        android.view.ViewGroup files = a.findViewById(R.id.ll_file_dbm);
        // The rejected result carries one attached file, shown as one child view.
        assertEquals(1, files.getChildCount());
        // A long press on a file asks for confirmation; after dialogYes the file's view is removed
        // at once.
        files.getChildAt(0).performLongClick();
        dialogYes();
        assertEquals(0, files.getChildCount());
        type(a, R.id.edt_describe, "已补充整改");
        click(a, R.id.tv_submit);
        waitFor("resubmitted", a::isFinishing);
        assertEquals("4", son("12108").get("status").getAsString());
        // The deleted file is left out of the resubmission, so the stored fileList is empty.
        assertEquals(0, son("12108").getAsJsonArray("fileList").size());
    }

    @Test
    public void originatorUrgesADepartment() throws Exception {
        SuperviseDetailActivity a = open(ORIGINATOR, "12002");
        // The row's action starts the urge screen for that department's sub-record, whose id goes
        // in supervise_son_id.
        tap(son(a, "交通科").findViewById(R.id.tv_reminders));
        Intent started = nextStarted(a);
        assertEquals("12103", started.getStringExtra("supervise_son_id"));
        PressTaskActivity p = launch(PressTaskActivity.class, started);
        click(p, R.id.tv_finish);
        assertEquals("请输入催办描述！", toastText());
        type(p, R.id.et_content, "请本周内完成");
        click(p, R.id.tv_finish);
        waitFor("urged", p::isFinishing);
        assertEquals("催办成功！", toastText());
        result(a, started, p);
        // Once the result is back, the detail reloads and the row reads 已催办; the urge text is
        // stored in cuiBan_describe.
        waitFor("the row", () -> "已催办".equals(status(a, "交通科")));
        assertEquals("请本周内完成", son("12103").get("cuiBan_describe").getAsString());
    }

    @Test
    public void originatorPassesOneAndRejectsAnother() throws Exception {
        SuperviseDetailActivity a = open(ORIGINATOR, "12003");
        // 住建科 has submitted on this item, so its action reads 审核 and opens the review screen,
        // which shows the department's result beside the originator's request.
        assertEquals("审核", ((TextView) son(a, "住建科").findViewById(R.id.tv_reminders)).getText());
        tap(son(a, "住建科").findViewById(R.id.tv_reminders));
        Intent review = nextStarted(a);
        ThroughRejectActivity tr = launch(ThroughRejectActivity.class, review);
        assertTrue(screen(tr).contains("已完成排查并设置护栏") && screen(tr).contains("请尽快落实"));
        click(tr, R.id.tv_through);
        Intent pass = nextStarted(tr);
        ThroughActivity t = launch(ThroughActivity.class, pass);
        click(t, R.id.tv_finish);
        assertEquals("请输入通过描述！", toastText());
        type(t, R.id.et_content, "同意，继续保持");
        click(t, R.id.tv_finish);
        waitFor("passed", t::isFinishing);
        assertEquals("提交成功！", toastText());
        // Results go back innermost first: the pass screen's result goes to the review screen,
        // which then finishes itself, and only after that does the review screen's result go to
        // the detail.
        result(tr, pass, t);
        assertTrue(tr.isFinishing());
        result(a, review, tr);
        waitFor("the row", () -> "已通过".equals(status(a, "住建科")));

        tap(son(a, "交通科").findViewById(R.id.tv_reminders));
        review = nextStarted(a);
        tr = launch(ThroughRejectActivity.class, review);
        click(tr, R.id.tv_reject);
        RejectActivity r = launch(RejectActivity.class, nextStarted(tr));
        // The reject screen checks the deadline before the reason: a first click gives the
        // deadline toast, and the missing reason shows only after a time is picked.
        click(r, R.id.tv_finish);
        assertEquals("请设定期限！", toastText());
        click(r, R.id.tv_expect_complete_time);
        // pickTime confirms the wheels as they open, at today.
        pickTime(r);
        click(r, R.id.tv_finish);
        assertEquals("请输入驳回原因！", toastText());
        type(r, R.id.et_content, "请补充现场照片");
        click(r, R.id.tv_finish);
        waitFor("rejected", r::isFinishing);
        // This rejection's result is not handed back; the sub-record and the item are read from
        // the server, and both are now "6", with the reason in reject_describe.
        assertEquals("6", son("12105").get("status").getAsString());
        assertEquals("请补充现场照片", son("12105").get("reject_describe").getAsString());
        assertEquals("6", item("12003").get("status").getAsString());
    }

    @Test
    public void aCancelledDeadlineIsNotSent() throws Exception {
        login(ORIGINATOR);
        Intent in = new Intent(RuntimeEnvironment.getApplication(), RejectActivity.class);
        // The reject screen is launched directly on sub-record 12105, without the detail or review
        // screens.
        in.putExtra("supervise_son_id", "12105");
        RejectActivity r = launch(RejectActivity.class, in);
        click(r, R.id.tv_expect_complete_time);
        pickTime(r);
        // The label shown after the first confirm is what the stored deadline must still match at
        // the end.
        String label = ((TextView) r.findViewById(R.id.tv_expect_complete_time)).getText().toString();
        // the wheel moved a year on, then cancelled: the label and the deadline stay
        click(r, R.id.tv_expect_complete_time);
        android.widget.PopupWindow pw = shadowOf(r.getApplication()).getLatestPopupWindow();
        TimePickerView tpv = pw.getContentView().findViewById(R.id.tpv_base);
        // The year wheel is the picker's first child.
        android.widget.NumberPicker year = (android.widget.NumberPicker) tpv.getChildAt(0);
        year.setValue(year.getValue() + 1);
        // NumberPicker.setValue does not notify the value listener, so the change is passed to the
        // picker by hand, as a scroll would pass it.
        tpv.onValueChange(year, 0, year.getValue());
        tap(pw.getContentView().findViewById(R.id.tv_cancle));
        type(r, R.id.et_content, "请补充现场照片");
        click(r, R.id.tv_finish);
        waitFor("rejected", r::isFinishing);
        // The stored deadline is formatted with TimeUtil.parseTime and its first 11 characters are
        // compared with the label; if the moved year had been kept, the year would differ.
        assertEquals(label, TimeUtil.parseTime(son("12105").get("expect_complete_time").getAsString(), TimeUtil.ZI_YMD_HMS).substring(0, 11));
    }

    @Test
    public void originatorRevokesADepartment() throws Exception {
        SuperviseDetailActivity a = open(ORIGINATOR, "12009");
        // A long press on the row's ll_supervision area asks to revoke that department.
        son(a, "住建科").findViewById(R.id.ll_supervision).performLongClick();
        dialogYes();
        waitFor("the revoke", () -> "成功".equals(toastText()));
        // After the revoke the detail reloads without the 住建科 row, and sub-record 12110 is stored
        // with status "1".
        waitFor("reload", () -> son(a, "住建科") == null);
        assertEquals("1", son("12110").get("status").getAsString());
    }

    @Test
    public void archiveOnlyWhenAllPassed() throws Exception {
        SuperviseDetailActivity busy = open(ORIGINATOR, "12008");
        // Item 12008 shows its originator no submit button at all.
        assertFalse(shown(busy, R.id.tv_submit));
        SuperviseDetailActivity a = open(ORIGINATOR, "12004");
        // Item 12004 offers archiving on the same button a department uses to submit.
        assertEquals("归档", ((TextView) a.findViewById(R.id.tv_submit)).getText());
        click(a, R.id.tv_submit);
        waitFor("archived", a::isFinishing);
        assertEquals("归档成功！", toastText());
        assertEquals("7", item("12004").get("status").getAsString());
    }

    @Test
    public void readOnlyDepartmentResult() throws Exception {
        SuperviseDetailActivity a = open(ORIGINATOR, "12006");
        // Tapping a department row opens its result read-only; follow checks the started screen's
        // class before launching it.
        tap(son(a, "住建科").findViewById(R.id.ll_supervision));
        SuperviseTaskDetailActivity d = follow(a, SuperviseTaskDetailActivity.class);
        assertTrue(screen(d).contains("通过批注") && screen(d).contains("同意") && screen(d).contains("已完成"));
        // On item 12011, where 住建科 still reads 催办, the same tap shows only a toast.
        SuperviseDetailActivity open = open(ORIGINATOR, "12011");
        tap(son(open, "住建科").findViewById(R.id.ll_supervision));
        assertEquals("暂无执行结果！", toastText());
    }
}
