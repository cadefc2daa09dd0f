/*
 * Walks supervision tasks through their detail screens, with the roles taking turns. Tasks are
 * created through Session helpers. The originator's parent detail and an executor's child detail
 * are then launched directly with list-style extras. Each step taps an action, answers its dialog
 * and waits for the shown status or the stored row to change. Later checks launch new screens to
 * see earlier results. Helpers read the status label and hand a written file to a screen as if it
 * had been picked from storage.
 */
package com.mivanor.css.oversee;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.mivanor.css.R;
import com.mivanor.css.ui.Supervise.InstructionChildDetailActivity;
import com.mivanor.css.ui.Supervise.InstructionHistoryActivity;
import com.mivanor.css.ui.Supervise.InstructionParentDetailActivity;
import com.mivanor.css.ui.Supervise.InstructionTaskDetailActivity;
import com.mivanor.css.ui.Supervise.InstructionTaskDetailMoreActivity;
import com.mivanor.css.ui.Supervise.PerformDepartmentActivity;
import com.mivanor.css.ui.Supervise.PerformSingleDepartActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.Serializable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class DetailTest extends OverseeTestBase {

    /** The parent detail as the list opens it for a type "1" row. */
    InstructionParentDetailActivity parent(String loginid, String id) throws Exception {
        Session.login(RuntimeEnvironment.getApplication(), loginid);
        Intent i = new Intent(RuntimeEnvironment.getApplication(), InstructionParentDetailActivity.class);
        i.putExtra("id", id);
        i.putExtra("type", "1");
        i.putExtra("permissions", (Serializable) Session.permissions());
        InstructionParentDetailActivity a = launch(InstructionParentDetailActivity.class, i);
        // The detail counts as loaded once the title label 标    题： is shown, and its inner spaces
        // must match the layout text exactly.
        waitFor("the detail", () -> texts(root(a)).contains("标    题："));
        return a;
    }

    /** The executor's view as the list opens it for a type "2" row. */
    InstructionChildDetailActivity child(String loginid, String sonId) throws Exception {
        Session.login(RuntimeEnvironment.getApplication(), loginid);
        Intent i = new Intent(RuntimeEnvironment.getApplication(), InstructionChildDetailActivity.class);
        // Both id and son_id carry the sub-task id, matching the pair MattersTest sees when the
        // list opens an executor's row.
        i.putExtra("id", sonId);
        i.putExtra("type", "2");
        i.putExtra("son_id", sonId);
        i.putExtra("permissions", (Serializable) Session.permissions());
        InstructionChildDetailActivity a = launch(InstructionChildDetailActivity.class, i);
        waitFor("the detail", () -> texts(root(a)).contains("标    题："));
        return a;
    }

    static String status(android.app.Activity a) {
        // own looks up the tv_status view under the activity's root. Callers compare its text as
        // shown, such as 未处理 or 审核中.
        return ((TextView) own(root(a), R.id.tv_status)).getText().toString();
    }

    /** A file as DropBoxActivity hands it to the screen (onNewIntent with path and type). */
    static void attach(android.app.Activity a, String name) throws Exception {
        // The file is written to the app cache so the handed-over path points at a real, non-empty
        // file. Its name is what the review screen later lists.
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write("附件内容".getBytes("UTF-8"));
        }
        Intent i = new Intent();
        i.putExtra("path", f.getAbsolutePath());
        i.putExtra("type", "3");
        // onNewIntent is protected on Activity, so Robolectric's ReflectionHelpers calls it
        // directly with the path and type "3".
        ReflectionHelpers.callInstanceMethod(a, "onNewIntent", ReflectionHelpers.ClassParameter.from(Intent.class, i));
    }

    @Test
    public void executorDraftsAndSubmitsOriginatorPassesReportsAndArchives() throws Exception {
        Session.login(RuntimeEnvironment.getApplication(), Session.CHIEF);
        // The task id is kept, and the executor's sub-task id is looked up on the server by the
        // same value that was passed to add.
        String id = Session.add("1", "全流程督办", "1", "11010");
        String son = Session.son(server, id, "11010");

        InstructionChildDetailActivity c = child(Session.BUREAU, son);
        assertEquals("未处理", status(c));
        assertEquals(View.VISIBLE, c.findViewById(R.id.ll_execute).getVisibility());
        // Submitting with an empty description is refused with a toast.
        tap(c.findViewById(R.id.tv_submit_send_to));
        waitFor("the refusal", () -> toast("执行描述不能为空"));
        ((EditText) c.findViewById(R.id.edt_describe)).setText("草稿：已着手");
        // tv_preserve saves a draft. A newly launched child screen then shows the saved text, so
        // the text must have come back from the server, not from the open form.
        tap(c.findViewById(R.id.tv_preserve));
        waitFor("the draft", () -> toast("上传成功"));
        InstructionChildDetailActivity again = child(Session.BUREAU, son);
        assertEquals("草稿：已着手", ((EditText) again.findViewById(R.id.edt_describe)).getText().toString());
        ((EditText) again.findViewById(R.id.edt_describe)).setText("已完成整改");
        attach(again, "整改报告.pdf");
        // Submitting with a description and the attachment moves the sub-task to 审核中 on the
        // executor's screen.
        tap(again.findViewById(R.id.tv_submit_send_to));
        waitFor("the submission", () -> "审核中".equals(status(again)));

        InstructionParentDetailActivity p = parent(Session.CHIEF, id);
        ListView sons = p.findViewById(R.id.mlv_send_to);
        // shownRow finds the list row whose texts include the department label. There the
        // originator sees the same sub-task as 待审核.
        View row = shownRow(sons, "经发局");
        assertTrue(texts(row).contains("待审核"));
        tap(row.findViewById(R.id.tv_through));
        InstructionTaskDetailActivity review = follow(p, InstructionTaskDetailActivity.class);
        waitFor("the review", () -> texts(root(review)).contains("已完成整改"));
        assertTrue(texts(root(review)).contains("整改报告.pdf"));
        tap(review.findViewById(R.id.btn_pass));
        // confirmDialog answers the action's dialog with the given text, and the review screen
        // finishes once the pass is stored.
        confirmDialog("同意");
        waitFor("the pass", () -> review.isFinishing());

        // A new parent screen is launched so its rows are loaded after the pass. The row must show
        // 已审核, and only now is tv_audit_report visible.
        InstructionParentDetailActivity p2 = parent(Session.CHIEF, id);
        assertTrue(texts(shownRow((ListView) p2.findViewById(R.id.mlv_send_to), "经发局")).contains("已审核"));
        assertEquals(View.VISIBLE, p2.findViewById(R.id.tv_audit_report).getVisibility());
        tap(p2.findViewById(R.id.tv_audit_report));
        confirmDialog("核查属实");
        // The following steps run in one order, each waiting on the status label: the audit report
        // gives 核查报告, the approval under ll_shizhang gives 完成, and the visit gives 回访.
        waitFor("the report", () -> "核查报告".equals(status(p2)));
        assertEquals(View.VISIBLE, p2.findViewById(R.id.ll_shizhang).getVisibility());
        tap(p2.findViewById(R.id.tv_approve));
        confirmDialog("同意办结");
        waitFor("the approval", () -> "完成".equals(status(p2)));
        tap(p2.findViewById(R.id.tv_visit));
        confirmDialog("回访一次");
        waitFor("the visit", () -> "回访".equals(status(p2)));

        // the visit is ended from the task as the list opens it for the originator
        com.mivanor.css.ui.Supervise.SupervisionMattersActivity m = MattersTest.open(Session.CHIEF);
        // The task is reached through the originator's in-progress list, whose click leads to the
        // parent detail. At 回访 that detail offers tv_visited_submit, which confirms the visit.
        com.mivanor.css.ui.Supervise.InstructionChildFragment doing = list(m, 0, "1");
        waitRow(doing, "全流程督办");
        tap(doing, "全流程督办", false);
        InstructionParentDetailActivity seen = follow(m, InstructionParentDetailActivity.class);
        waitFor("the detail", () -> "回访".equals(status(seen)));
        tap(seen.findViewById(R.id.tv_visited_submit));
        confirmDialog("确认回访");
        waitFor("the confirmation", () -> "回访确认".equals(status(seen)));

        InstructionParentDetailActivity p3 = parent(Session.CHIEF, id);
        // Archiving after the confirmed visit moves the status to 存档, and the history screen then
        // lists the executor 钱局长.
        tap(p3.findViewById(R.id.tv_file));
        confirmDialog("归档");
        waitFor("the archive", () -> "存档".equals(status(p3)));

        tap(p3.findViewById(R.id.tv_history));
        InstructionHistoryActivity h = follow(p3, InstructionHistoryActivity.class);
        waitFor("the history", () -> texts(root(h)).contains("钱局长"));
    }

    @Test
    public void parentRefusesEmptyDescriptionAndWrongState() throws Exception {
        Session.login(RuntimeEnvironment.getApplication(), Session.CHIEF);
        String id = Session.add("1", "状态校验督办", "1", "11010");
        InstructionParentDetailActivity p = parent(Session.CHIEF, id);
        // The stored task row is the assertion message, so a wrong status prints the whole record.
        // A new task starts at 督办登记 with the report and approval controls hidden.
        assertEquals(server.find("oversees", "id", id).toString(), "督办登记", status(p));
        assertEquals(View.GONE, p.findViewById(R.id.tv_audit_report).getVisibility());
        assertEquals(View.GONE, p.findViewById(R.id.ll_shizhang).getVisibility());
        // the report is offered only once every sub-task is done; the server refuses it before
        Session.login(RuntimeEnvironment.getApplication(), Session.CHIEF);
        // The status change is posted straight to the server without the hidden button. The reply
        // must carry the refusal for the current state.
        String answer = Session.call("POST", com.mivanor.css.utils.ConstantUtils.overseeStatus, "{\"id\":\"" + id + "\",\"status\":\"4\"}");
        assertTrue(answer, answer.contains("当前状态不能进行此操作"));
        // every action's form refuses an empty description; at this state the rows' 催办 is offered
        tap(shownRow(p.findViewById(R.id.mlv_send_to), "经发局").findViewById(R.id.tv_reminders));
        confirmDialog("");
        assertTrue(toast("内容描述不能为空"));
    }

    @Test
    public void remindRemarkAndRevokeChildRows() throws Exception {
        Session.login(RuntimeEnvironment.getApplication(), Session.CHIEF);
        String id = Session.add("1", "子任务操作督办", "1", "11010");
        InstructionParentDetailActivity p = parent(Session.CHIEF, id);
        ListView sons = p.findViewById(R.id.mlv_send_to);
        // The row names the executor as department, title and name together.
        assertTrue(texts(shownRow(sons, "经发局")).contains("执行方：经发局局长钱局长"));
        tap(shownRow(sons, "经发局").findViewById(R.id.tv_reminders));
        confirmDialog("请尽快办理");
        // A reminder turns the row's text to 已催办 and sets tv_press_count to 1. A remark raises
        // tv_remark_count in the same way.
        waitFor("the reminder", () -> texts(shownRow(sons, "经发局")).contains("已催办"));
        assertEquals("1", ((TextView) shownRow(sons, "经发局").findViewById(R.id.tv_press_count)).getText().toString());
        tap(shownRow(sons, "经发局").findViewById(R.id.tv_remark));
        confirmDialog("备注一条");
        waitFor("the remark", () -> "1".equals(((TextView) shownRow(sons, "经发局").findViewById(R.id.tv_remark_count)).getText().toString()));

        InstructionChildDetailActivity c = child(Session.BUREAU, Session.son(server, id, "11010"));
        // The executor's screen shows the reminder as well: status 已催办 and the reminder text.
        assertEquals("已催办", status(c));
        assertTrue(texts(root(c)).contains("请尽快办理"));

        InstructionParentDetailActivity p2 = parent(Session.CHIEF, id);
        ListView sons2 = p2.findViewById(R.id.mlv_send_to);
        // Revoking asks twice, first a yes/no confirmation and then a reason dialog. The stored
        // sub-task must then have status "0".
        tap(shownRow(sons2, "经发局").findViewById(R.id.tv_revoke));
        dialogYes();
        confirmDialog("派错了");
        String son = Session.son(server, id, "11010");
        // the remark before has shown the same toast, so wait on the stored row
        waitFor("the revoke", () -> "0".equals(server.find("oversee_sons", "id", son).get("status").getAsString()));
        assertTrue(toast("上传成功"));
    }

    @Test
    public void revokedOnlyRowLeavesTheList() throws Exception {
        Session.login(RuntimeEnvironment.getApplication(), Session.CHIEF);
        String id = Session.add("1", "撤销唯一处理方督办", "1", "11010");
        InstructionParentDetailActivity p = parent(Session.CHIEF, id);
        ListView sons = p.findViewById(R.id.mlv_send_to);
        tap(shownRow(sons, "经发局").findViewById(R.id.tv_revoke));
        dialogYes();
        confirmDialog("派错了");
        // With its only row revoked, the list must no longer show that row. The toast and the
        // missing row are waited on together.
        waitFor("the reload without the revoked row", () -> toast("上传成功") && shownRow(sons, "经发局") == null);
    }

    @Test
    public void addChildTasksToParent() throws Exception {
        Session.login(RuntimeEnvironment.getApplication(), Session.CHIEF);
        String id = Session.add("1", "追加处理方督办", "1", "11010");
        InstructionParentDetailActivity p = parent(Session.CHIEF, id);
        assertEquals(View.VISIBLE, p.findViewById(R.id.ll_add_task).getVisibility());
        tap(p.findViewById(R.id.iv_add_task));
        Intent toAdd = nextStarted(p);
        // The add-task picker is started with type "102", and the department already assigned is
        // absent from its list.
        assertEquals("102", toAdd.getStringExtra("type"));
        PerformDepartmentActivity add = launch(PerformDepartmentActivity.class, toAdd);
        waitFor("the departments", () -> find(root(add), "综合股") != null);
        assertTrue(find(root(add), "经发局") == null);
        clickRow(root(add), "综合股", R.id.ll_child);
        tap(add.findViewById(R.id.tv_submit));
        waitFor("the upload", () -> add.isFinishing());
        result(p, toAdd, add);
        // The new 综合股 row must appear on the parent after the picker's result is handed back.
        waitFor("the new row", () -> shownRow((ListView) p.findViewById(R.id.mlv_send_to), "综合股") != null);
    }

    @Test
    public void executorMarksTransferredTaskRead() throws Exception {
        Session.login(RuntimeEnvironment.getApplication(), Session.CHIEF);
        // The task is created by posting to overseeSonAdd directly. performList is itself a JSON
        // string inside the body, hence the escaped quotes. expectCompleteTime is one day ahead,
        // in seconds.
        Session.call("POST", com.mivanor.css.utils.ConstantUtils.overseeSonAdd, "{\"is_distribute\":\"1\",\"status\":\"1\",\"title\":\"转阅批示\",\"task_type\":\"2\",\"type\":\"1\","
                + "\"originator\":\"101\",\"expectCompleteTime\":\"" + (System.currentTimeMillis() / 1000 + 86400) + "\",\"performList\":\"[{\\\"department_id\\\":11010,\\\"executor_id\\\":0}]\"}");
        // The post's answer is not read, so the new task's id is found by its title on the server.
        String id = server.find("oversees", "title", "转阅批示").get("id").getAsString();
        InstructionChildDetailActivity c = child(Session.BUREAU, Session.son(server, id, "11010"));
        // The transferred task reaches the executor as 未阅件 with a read button. Tapping it makes
        // the status 已阅件 and hides the button.
        assertEquals("未阅件", status(c));
        assertEquals(View.VISIBLE, c.findViewById(R.id.tv_child_yuejian).getVisibility());
        tap(c.findViewById(R.id.tv_child_yuejian));
        waitFor("the read mark", () -> "已阅件".equals(status(c)));
        assertEquals(View.GONE, c.findViewById(R.id.tv_child_yuejian).getVisibility());
    }

    @Test
    public void executorHandsOnToLowerDepartmentAndReviewsItDeeper() throws Exception {
        Session.login(RuntimeEnvironment.getApplication(), Session.CHIEF);
        String id = Session.add("1", "下派督办", "1", "11010");
        String son = Session.son(server, id, "11010");
        InstructionChildDetailActivity c = child(Session.BUREAU, son);
        assertEquals(View.VISIBLE, c.findViewById(R.id.ll_add_task).getVisibility());
        // The executor passes the task on through a single-department picker. Its result adds a
        // lower row on the executor's own screen, and that row can be reminded like the
        // originator's rows.
        tap(c.findViewById(R.id.ll_add_task));
        Intent toAdd = nextStarted(c);
        PerformSingleDepartActivity add = launch(PerformSingleDepartActivity.class, toAdd);
        waitFor("the departments", () -> find(root(add), "综合股") != null);
        clickRow(root(add), "综合股", R.id.ll_child);
        tap(add.findViewById(R.id.tv_submit));
        waitFor("the upload", () -> add.isFinishing());
        result(c, toAdd, add);
        ListView lower = c.findViewById(R.id.mlv_send_to);
        waitFor("the lower row", () -> shownRow(lower, "综合股") != null);
        tap(shownRow(lower, "综合股").findViewById(R.id.tv_reminders));
        confirmDialog("下级请抓紧");
        waitFor("the reminder", () -> texts(shownRow(lower, "综合股")).contains("已催办"));

        // The lower department's sub-task belongs to the same task id. The lower user sees the
        // task's originator, 王主任, as sponsor.
        String lowerSon = Session.son(server, id, "11021");
        InstructionChildDetailActivity l = child(Session.LOWER, lowerSon);
        assertEquals("发起人：王主任", ((TextView) l.findViewById(R.id.tv_sponsor_name)).getText().toString());
        ((EditText) l.findViewById(R.id.edt_describe)).setText("下级已办");
        tap(l.findViewById(R.id.tv_submit_send_to));
        waitFor("the submission", () -> "审核中".equals(status(l)));

        // the originator drills down: sub-task review, then one level deeper, and rejects it there
        Session.login(RuntimeEnvironment.getApplication(), Session.CHIEF);
        // The sub-task review is opened with only the executor's sub-task id. Its lower rows load
        // asynchronously, and btn_pass is hidden on this screen.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), InstructionTaskDetailActivity.class);
        i.putExtra("id", son);
        InstructionTaskDetailActivity t = launch(InstructionTaskDetailActivity.class, i);
        ListView deeper = t.findViewById(R.id.mlv_send_to);
        waitFor("the lower rows", () -> deeper.getAdapter().getCount() > 0);
        assertEquals(View.GONE, t.findViewById(R.id.btn_pass).getVisibility());
        // The first lower row opens the deeper review, where the lower department's description
        // shows. Rejecting it with a reason closes that screen and leaves the lower sub-task
        // stored with status "15".
        tapRow(deeper, 0);
        InstructionTaskDetailMoreActivity more = follow(t, InstructionTaskDetailMoreActivity.class);
        waitFor("the review", () -> texts(root(more)).contains("下级已办"));
        tap(more.findViewById(R.id.btn_reject));
        confirmDialog("不合格");
        waitFor("the rejection", () -> more.isFinishing());
        assertEquals("15", server.find("oversee_sons", "id", lowerSon).get("status").getAsString());
    }
}
