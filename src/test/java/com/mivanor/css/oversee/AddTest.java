/*
 * Exercises the supervision and instruction entry forms against the test server. Each test logs in
 * as a role, fills a form and goes through any picker screen: it launches the intent the form
 * started, then hands the picker's outcome back through result. It then submits and reads the
 * stored task and its sub-task rows. Two helpers read the server's tables while holding
 * server.db's monitor. Validation is walked by tapping submit repeatedly, filling one field after
 * each refusal.
 */
package com.mivanor.css.oversee;

import android.content.Intent;
import android.widget.EditText;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mivanor.css.R;
import com.mivanor.css.ui.Supervise.AddLBActivity;
import com.mivanor.css.ui.Supervise.AddNewInstructionActivity;
import com.mivanor.css.ui.Supervise.AddNewSuperviseActivity;
import com.mivanor.css.ui.Supervise.FaqiActivity;
import com.mivanor.css.ui.Supervise.LBAddInstructionActivity;
import com.mivanor.css.ui.Supervise.PerformDepartmentActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class AddTest extends OverseeTestBase {

    // the store is read as the server writes it: between requests, not halfway through one (status set, sub-tasks not yet)
    JsonObject task(String title) {
        // Linear scan of the oversees table for the first row whose title matches exactly. It
        // returns null when none does, and when titles are duplicated the first stored row wins.
        synchronized (server.db) {
            for (JsonElement e : server.table("oversees")) if (title.equals(e.getAsJsonObject().get("title").getAsString())) return e.getAsJsonObject();
            return null;
        }
    }

    /**
     * Joins, in table order and separated by single spaces, the executor of each sub-task of the
     * given task whose status is "11". It falls back to executor_perform_id when a row has no
     * executor field. For two matching rows holding 11010 and 102 the result is "11010 102"; with
     * no match it is the empty string after the trim.
     */
    String sonExecutors(String overseeId) {
        StringBuilder sb = new StringBuilder();
        synchronized (server.db) {
            for (JsonElement e : server.table("oversee_sons")) {
                JsonObject s = e.getAsJsonObject();
                if (overseeId.equals(s.get("oversee_id").getAsString()) && "11".equals(s.get("status").getAsString())) {
                    sb.append(s.has("executor") ? s.get("executor").getAsString() : s.get("executor_perform_id").getAsString()).append(' ');
                }
            }
        }
        return sb.toString().trim();
    }

    @Test
    public void assignSupervisionToPickedExecutors() throws Exception {
        Session.login(RuntimeEnvironment.getApplication(), Session.CHIEF);
        AddNewSuperviseActivity a = launch(AddNewSuperviseActivity.class, new Intent(RuntimeEnvironment.getApplication(), AddNewSuperviseActivity.class));
        ((EditText) a.findViewById(R.id.et_supervision_title)).setText("新督办派发");
        ((EditText) a.findViewById(R.id.et_supervision_content)).setText("请按期完成");
        // pickTime fills the expected completion time, which the form requires before it submits
        // (see the "请选择时间" refusal in the next test).
        pickTime(a, R.id.tv_expect_complete_time);
        tap(a.findViewById(R.id.iv_execute_depart));
        // The form, not the test, starts the picker, so the intent is taken from what the form
        // started and then launched by hand.
        Intent toPick = nextStarted(a);
        PerformDepartmentActivity pick = launch(PerformDepartmentActivity.class, toPick);
        // The picker fills its list asynchronously, so 经发局 must be shown before its row can be
        // clicked. Tapping ll_deal then loads the people, which are waited for in the same way.
        waitFor("the departments", () -> find(root(pick), "经发局") != null);
        clickRow(root(pick), "经发局", R.id.ll_child);
        tap(pick.findViewById(R.id.ll_deal));
        waitFor("the people", () -> find(root(pick), "李科长") != null);
        clickRow(root(pick), "李科长", R.id.ll_child);
        tap(pick.findViewById(R.id.tv_submit));
        // result hands the picker's outcome back to the form for the intent the form started. The
        // form must then list 经发局 before submit is tapped.
        result(a, toPick, pick);
        assertTrue(texts(root(a)).contains("经发局"));
        // Submitting uploads and closes the form, so the stored task is read only after the toast.
        tap(a.findViewById(R.id.tv_submit_assign));
        waitFor("the upload", () -> toast("上传成功"));
        assertTrue(a.isFinishing());
        JsonObject t = task("新督办派发");
        // Assigning stores the task with status "1" and one sub-task row per picked executor, both
        // the department and the person, in the order the server stored them.
        assertEquals("1", t.get("status").getAsString());
        assertEquals("11010 102", sonExecutors(t.get("id").getAsString()));
    }

    @Test
    public void saveSupervisionDraftToSendDepartmentAndFormRules() throws Exception {
        Session.login(RuntimeEnvironment.getApplication(), Session.CHIEF);
        AddNewSuperviseActivity a = launch(AddNewSuperviseActivity.class, new Intent(RuntimeEnvironment.getApplication(), AddNewSuperviseActivity.class));
        // Each submit is refused with the first unmet rule: empty title, then missing time, then
        // neither sender nor executor chosen. Each field is filled only after its message has been
        // seen.
        tap(a.findViewById(R.id.tv_submit_assign));
        assertTrue(toast("标题不能为空"));
        ((EditText) a.findViewById(R.id.et_supervision_title)).setText("督办草稿");
        tap(a.findViewById(R.id.tv_submit_assign));
        assertTrue(toast("请选择时间"));
        pickTime(a, R.id.tv_expect_complete_time);
        tap(a.findViewById(R.id.tv_submit_assign));
        assertTrue(toast("请选择派发方或者执行方"));

        tap(a.findViewById(R.id.iv_add_send));
        Intent toPick = nextStarted(a);
        AddLBActivity lb = launch(AddLBActivity.class, toPick);
        waitFor("the departments", () -> find(root(lb), "督查室") != null);
        // The department list sits inside a SuperRecyclerView, so the row is tapped on its inner
        // RecyclerView. The false argument means a plain tap, as opposed to the long press the
        // list tests make with true.
        tap(((com.malinskiy.superrecyclerview.SuperRecyclerView) lb.findViewById(R.id.super_recycler_view)).getRecyclerView(), "督查室", false);
        // Picking a send department closes this picker at once, with no submit step.
        assertTrue(lb.isFinishing());
        result(a, toPick, lb);
        // tv_save stores a draft instead of assigning: the stored status is "-1", and the chosen
        // send department is kept in department_id.
        tap(a.findViewById(R.id.tv_save));
        waitFor("the upload", () -> toast("上传成功"));
        JsonObject t = task("督办草稿");
        assertEquals("-1", t.get("status").getAsString());
        assertEquals("11", t.get("department_id").getAsString());

        // editing the draft shows it again and assigns it to the send department
        Intent edit = new Intent(RuntimeEnvironment.getApplication(), AddNewSuperviseActivity.class);
        // The draft is reopened by passing its id as supervise_id, the same extra the matters list
        // uses for supervision drafts.
        edit.putExtra("supervise_id", t.get("id").getAsString());
        AddNewSuperviseActivity e = launch(AddNewSuperviseActivity.class, edit);
        waitFor("the draft", () -> "督办草稿".equals(((EditText) e.findViewById(R.id.et_supervision_title)).getText().toString()));
        tap(e.findViewById(R.id.tv_submit_assign));
        // no details: the form asks before sending
        dialogYes();
        // Completion is polled on the stored status turning from "-1" to "1". The draft's send
        // department then becomes its only sub-task executor.
        waitFor("the upload", () -> "1".equals(task("督办草稿").get("status").getAsString()));
        assertEquals("11", sonExecutors(t.get("id").getAsString()));
    }

    @Test
    public void issueInstructionToDepartmentWithType() throws Exception {
        Session.login(RuntimeEnvironment.getApplication(), Session.CHIEF);
        AddNewInstructionActivity a = launch(AddNewInstructionActivity.class, new Intent(RuntimeEnvironment.getApplication(), AddNewInstructionActivity.class));
        // The department rows and the type buttons in ll_type load separately, so the test waits
        // for both before touching either.
        waitFor("the departments and types", () -> find(root(a), "经发局") != null && find(a.findViewById(R.id.ll_type), "复杂") != null);
        ((EditText) a.findViewById(R.id.et_supervision_title)).setText("新批示");
        ((EditText) a.findViewById(R.id.et_supervision_details)).setText("批示内容");
        // The type is chosen by its label inside ll_type. The department is picked by tapping the
        // ll_send_user view of its row.
        tap(find(a.findViewById(R.id.ll_type), "复杂"));
        clickRow(root(a), "经发局", R.id.ll_send_user);
        tap(a.findViewById(R.id.tv_submit_assign));
        waitFor("the upload", () -> toast("上传成功"));
        JsonObject t = task("新批示");
        // Instructions are stored with task_type "2", and the chosen type's label is copied into
        // type_name.
        assertEquals("2", t.get("task_type").getAsString());
        assertEquals("复杂", t.get("type_name").getAsString());
        assertEquals("11010", sonExecutors(t.get("id").getAsString()));
    }

    @Test
    public void clearedDeadlinePickedAgainIsTheOneShown() throws Exception {
        Session.login(RuntimeEnvironment.getApplication(), Session.CHIEF);
        AddNewInstructionActivity a = launch(AddNewInstructionActivity.class, new Intent(RuntimeEnvironment.getApplication(), AddNewInstructionActivity.class));
        waitFor("the departments and types", () -> find(root(a), "经发局") != null && find(a.findViewById(R.id.ll_type), "复杂") != null);
        ((EditText) a.findViewById(R.id.et_supervision_title)).setText("重选时间批示");
        ((EditText) a.findViewById(R.id.et_supervision_details)).setText("批示内容");
        // a deadline a year on is picked, then cleared; the picker opened again offers today and is confirmed as it is
        tap(a.findViewById(R.id.tv_expect_complete_time));
        // The time picker is a PopupWindow, reached as the latest one Robolectric recorded. The
        // first child under tpv_base is used as the year NumberPicker.
        android.view.View pw = org.robolectric.Shadows.shadowOf(a.getApplication()).getLatestPopupWindow().getContentView();
        android.widget.NumberPicker year = (android.widget.NumberPicker) ((android.view.ViewGroup) pw.findViewById(R.id.tpv_base)).getChildAt(0);
        // NumberPicker.setValue does not notify the value-change listener, so onValueChange is
        // then called by hand with the old and new year.
        year.setValue(year.getValue() + 1);
        ((com.mivanor.css.view.TimePickerView) pw.findViewById(R.id.tpv_base)).onValueChange(year, year.getValue() - 1, year.getValue());
        tap(pw.findViewById(R.id.tv_submit));
        tap(a.findViewById(R.id.tv_expect_complete_time));
        // tv_clear empties the chosen deadline before pickTime opens the picker again.
        tap(org.robolectric.Shadows.shadowOf(a.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_clear));
        pickTime(a, R.id.tv_expect_complete_time);
        clickRow(root(a), "经发局", R.id.ll_send_user);
        tap(a.findViewById(R.id.tv_submit_assign));
        waitFor("the upload", () -> toast("上传成功"));
        long deadline = task("重选时间批示").get("expect_complete_time").getAsLong();
        // expect_complete_time is in seconds and is compared with the current time in seconds.
        // Staying within 86400 s of now shows the re-picked value was stored, not the year-ahead
        // one, which would differ by roughly 31,536,000 s.
        assertTrue("deadline " + deadline, Math.abs(deadline - System.currentTimeMillis() / 1000) < 86400);
    }

    @Test
    public void issueInstructionForLeader() throws Exception {
        Session.login(RuntimeEnvironment.getApplication(), Session.SECRETARY);
        Intent in = new Intent(RuntimeEnvironment.getApplication(), LBAddInstructionActivity.class);
        // OVERSEE_ADD is the same permission extra the matters screen puts on this form's intent
        // when a secretary adds an instruction.
        in.putExtra("permission", "OVERSEE_ADD");
        LBAddInstructionActivity a = launch(LBAddInstructionActivity.class, in);
        // the types bring the default completion time the form needs
        waitFor("the types", () -> ((android.view.ViewGroup) a.findViewById(R.id.ll_type)).getChildCount() > 0);
        ((EditText) a.findViewById(R.id.et_supervision_title)).setText("领办批示");
        ((EditText) a.findViewById(R.id.et_supervision_details)).setText("代领导下达");
        tap(a.findViewById(R.id.tv_submit_assign));
        // The leader form checks the originator first and the handler second, so each is chosen
        // only after its message appears.
        assertTrue(toast("发起人不能为空"));

        tap(a.findViewById(R.id.iv_faqi));
        Intent toFaqi = nextStarted(a);
        FaqiActivity f = launch(FaqiActivity.class, toFaqi);
        waitFor("the leaders", () -> find(root(f), "王主任") != null);
        clickRow(root(f), "王主任", R.id.ll_item);
        // The leader picked in FaqiActivity comes back through result, like the department picker
        // below.
        result(a, toFaqi, f);
        tap(a.findViewById(R.id.tv_submit_assign));
        assertTrue(toast("处理方不能为空"));

        tap(a.findViewById(R.id.iv_chuli));
        Intent toPick = nextStarted(a);
        PerformDepartmentActivity pick = launch(PerformDepartmentActivity.class, toPick);
        waitFor("the departments", () -> find(root(pick), "经发局") != null);
        clickRow(root(pick), "经发局", R.id.ll_child);
        tap(pick.findViewById(R.id.tv_submit));
        result(a, toPick, pick);
        // iv_zhuanyue is tapped once before submit. The assertions then expect oversee_type "1"
        // together with the picked originator and a single executor sub-task.
        tap(a.findViewById(R.id.iv_zhuanyue));
        tap(a.findViewById(R.id.tv_submit_assign));
        waitFor("the upload", () -> toast("上传成功"));
        JsonObject t = task("领办批示");
        assertEquals("101", t.get("originator_id").getAsString());
        assertEquals("1", t.get("oversee_type").getAsString());
        assertEquals("11010", sonExecutors(t.get("id").getAsString()));
    }
}
