/*
 * Drives the request-item detail screen through its actions. Users log in one after another
 * against a single fake-server item made by Qingshi.apply, so each later open sees what earlier
 * actions wrote. Most actions start a form or picker screen. The test launches that screen with
 * the started intent, fills it, returns its result to the detail with Qingshi.deliver, and then
 * polls the status text. rows() reads rows through the adapter. row() and rowWith() search only
 * the children that are laid out, after an idle.
 */
package com.mivanor.css.qingshi;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.mivanor.css.JobTestBase;
import com.mivanor.css.R;
import com.mivanor.css.ui.ApproveApply.AddForInstructionsActivity;
import com.mivanor.css.ui.ApproveApply.AddRequestActivity;
import com.mivanor.css.ui.ApproveApply.AgreeReasonActivity;
import com.mivanor.css.ui.ApproveApply.AskingForRemarksActivity;
import com.mivanor.css.ui.ApproveApply.InstructionDetailActivity;
import com.mivanor.css.ui.ApproveApply.InstructionsChildTaskDetailActivity;
import com.mivanor.css.ui.ApproveApply.LeaderListActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The detail of a request item and the actions it offers, each user seeing the state the others left. */
public class InstructionDetailTest extends JobTestBase {

    /** Opens the detail as the list does (apply_id, isapply_add, isapply_send) and waits for its status. */
    private InstructionDetailActivity open(String loginid, JsonObject a, final String status) throws Exception {
        // Logs in before launching, so the detail loads as that user.
        Qingshi.login(RuntimeEnvironment.getApplication(), loginid);
        Intent in = new Intent(RuntimeEnvironment.getApplication(), InstructionDetailActivity.class);
        in.putExtra("apply_id", a.get("apply_id").getAsString());
        in.putExtra("isapply_add", false);
        in.putExtra("isapply_send", true);
        InstructionDetailActivity d = launch(InstructionDetailActivity.class, in);
        // Waits until the status appears, since the detail fills after the server answers.
        waitStatus(d, status);
        return d;
    }

    private static void waitStatus(final InstructionDetailActivity d, final String status) throws Exception {
        // Matches by containment, so the status text can carry other words around the status.
        waitFor("状态" + status, () -> ((TextView) d.findViewById(R.id.tv_status)).getText().toString().contains(status));
    }

    private static boolean shown(Activity a, int id) {
        // isShown is false when the view or any ancestor is hidden, so containers such as
        // ll_detail can be checked too.
        return a.findViewById(id).isShown();
    }

    /** The texts of the rows of a list (no header or footer views here). */
    private static String rows(ListView lv) {
        // Builds one line per adapter row, turning newlines inside a row into spaces, so a row
        // read as 项目科 then 未处理 becomes "项目科 未处理". A null adapter gives an empty string.
        StringBuilder sb = new StringBuilder();
        for (int i = 0; lv.getAdapter() != null && i < lv.getAdapter().getCount(); i++) {
            sb.append(texts(lv.getAdapter().getView(i, null, lv)).replace('\n', ' ')).append('\n');
        }
        return sb.toString();
    }

    /** The row, as laid out, whose texts start so. */
    private static View row(android.widget.AbsListView lv, String start) {
        // Idles first so the laid-out children are current. A failure message includes the whole
        // list's text.
        idle();
        for (int i = 0; i < lv.getChildCount(); i++) {
            if (texts(lv.getChildAt(i)).startsWith(start)) return lv.getChildAt(i);
        }
        throw new AssertionError("no row " + start + " in\n" + texts(lv));
    }

    private static View rowWith(android.widget.AbsListView lv, String text) {
        // Same as row() but matches anywhere in the row's text, not only at its start.
        idle();
        for (int i = 0; i < lv.getChildCount(); i++) {
            if (texts(lv.getChildAt(i)).contains(text)) return lv.getChildAt(i);
        }
        throw new AssertionError("no row with " + text + " in\n" + texts(lv));
    }

    /** Fills AskingForRemarksActivity / AgreeReasonActivity, taps 完成 and hands the result back. */
    private static void remark(Activity detail, Intent started, Activity form, String text, String done) throws Exception {
        ((EditText) form.findViewById(R.id.et_reason)).setText(text);
        // Taps 完成, waits for the form to finish, checks that the toast holds the expected word,
        // and hands the result back.
        tap(form.findViewById(R.id.base_tv_right1));
        waitFor(done, form::isFinishing);
        assertTrue(toastText(), toastText().contains(done));
        Qingshi.deliver(detail, started, form);
    }

    @Test
    public void receiverAcceptsDispatchesAndRevokesOneDepartment() throws Exception {
        // A fresh item per test keeps states from leaking between tests.
        JsonObject a = Qingshi.apply(server, "派发测试", "0");
        final InstructionDetailActivity d = open("13800000001", a, "未查收");
        assertEquals("派发测试", ((TextView) d.findViewById(R.id.tv_approval_name)).getText().toString());
        assertEquals("城建办", ((TextView) d.findViewById(R.id.tv_sponsor_name)).getText().toString());
        // Before acceptance the receiver sees accept, return and reject, and neither supervision
        // nor the detail block.
        assertTrue(shown(d, R.id.tv_acceptance) && shown(d, R.id.tv_return) && shown(d, R.id.tv_reject));
        assertTrue(!shown(d, R.id.tv_add_supervision) && !shown(d, R.id.ll_detail));

        tap(d.findViewById(R.id.tv_acceptance));
        waitStatus(d, "已查收");
        assertTrue(shown(d, R.id.tv_add_supervision) && !shown(d, R.id.tv_acceptance));
        // Acceptance also adds an 已查收 entry to the records list.
        assertTrue(rows((ListView) d.findViewById(R.id.mlv_records)).contains("已查收"));

        tap(d.findViewById(R.id.tv_add_supervision));
        Intent toDepartments = nextStarted(d);
        assertEquals(AddRequestActivity.class.getName(), toDepartments.getComponent().getClassName());
        // The department picker receives a remove_ids list; the scan below checks that no 城建办
        // child is offered.
        assertEquals("[11, 10011]", toDepartments.getIntegerArrayListExtra("remove_ids").toString());
        final AddRequestActivity pick = launch(AddRequestActivity.class, toDepartments);
        final ExpandableListView elv = pick.findViewById(R.id.elv_request_people);
        waitFor("the departments", () -> elv.getExpandableListAdapter() != null);
        tap(pick.findViewById(R.id.base_tv_right1));
        // Confirming with nothing selected is refused with a toast.
        waitFor("the refusal", () -> String.valueOf(toastText()).contains("请选择派发部门"));
        ExpandableListAdapter ad = elv.getExpandableListAdapter();
        int town = -1;
        // Walks every child of every group through the adapter to find the group holding 财政所.
        // Children of collapsed groups are included, which the laid-out rows would miss.
        for (int g = 0; g < ad.getGroupCount(); g++) {
            for (int c = 0; c < ad.getChildrenCount(g); c++) {
                View cv = ad.getChildView(g, c, false, null, elv);
                assertTrue(!texts(cv).contains("城建办"));
                if (texts(cv).contains("财政所")) town = g;
            }
        }
        tap(rowWith(elv, "项目科").findViewById(R.id.ll_child));
        // Tapping the group header expands the group, so 财政所's row gets laid out for rowWith.
        tapRow(elv, elv.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(town))); // opens the group
        tap(rowWith(elv, "财政所").findViewById(R.id.ll_child));
        tap(pick.findViewById(R.id.base_tv_right1));
        waitFor("the dispatch", pick::isFinishing);
        Qingshi.deliver(d, toDepartments, pick);
        waitStatus(d, "处理中");
        final ListView sent = d.findViewById(R.id.mlv_send_to);
        // Both departments show as 未处理, with 项目科 first.
        assertTrue(rows(sent), rows(sent).startsWith("项目科 未处理") && rows(sent).contains("财政所 未处理"));

        tap(row(sent, "财政所").findViewById(R.id.tv_revoke));
        // Waits until the list has one line and the success toast has appeared, which happens only
        // after the server confirms.
        waitFor("the revoked department", () -> rows(sent).split("\n").length == 1 && String.valueOf(toastText()).contains("修改成功"));
        assertTrue(rows(sent).startsWith("项目科"));
    }

    @Test
    public void departmentsFeedBackOrAskForMaterialAndTheApplicantReapplies() throws Exception {
        // The extra arguments give the item sub-tasks already dispatched, and the department
        // logins below act on them.
        JsonObject a = Qingshi.apply(server, "反馈测试", "2", "21", "0", "10012", "0");
        InstructionDetailActivity d = open("13800000002", a, "处理中");
        // A department login on a 处理中 item gets agree and no-agree buttons.
        assertTrue(shown(d, R.id.tv_agree) && shown(d, R.id.tv_no_agree));
        tap(d.findViewById(R.id.tv_agree));
        Intent toAgree = nextStarted(d);
        // Agreeing passes apply_status "1" to the reason form.
        assertEquals("1", toAgree.getStringExtra("apply_status"));
        AgreeReasonActivity agree = launch(AgreeReasonActivity.class, toAgree);
        assertEquals("反馈意见：", ((TextView) agree.findViewById(R.id.tv_tint)).getText().toString());
        tap(agree.findViewById(R.id.base_tv_right1));
        // An empty remark is refused before anything is sent.
        assertEquals("备注不能为空", toastText());
        remark(d, toAgree, agree, "项目科同意拓宽。", "成功");
        final ListView sent = d.findViewById(R.id.mlv_send_to);
        waitFor("项目科 fed back", () -> rows(sent).startsWith("项目科 已反馈"));
        assertTrue(!shown(d, R.id.tv_agree));
        // The department's row holds its own nested record list, which is read here.
        String fed = rows((ListView) row(sent, "项目科").findViewById(R.id.mlv_record));
        assertTrue(fed, fed.contains("李科长 于") && fed.contains("已同意") && fed.contains("项目科同意拓宽。"));

        // the sub-task's records
        tap(row(sent, "项目科").findViewById(R.id.item_main_task));
        // Tapping the sub-task opens its records screen, whose list fills asynchronously.
        Intent toRecords = nextStarted(d);
        assertEquals(InstructionsChildTaskDetailActivity.class.getName(), toRecords.getComponent().getClassName());
        InstructionsChildTaskDetailActivity records = launch(InstructionsChildTaskDetailActivity.class, toRecords);
        final ListView lv = records.findViewById(R.id.xlv_base);
        waitFor("the records", () -> texts(lv).contains("项目科同意拓宽。"));

        // 财政所 asks for more material: the item waits for it, and its applicant re-applies
        d = open("13810000002", a, "处理中");
        tap(d.findViewById(R.id.tv_no_agree));
        Intent toMore = nextStarted(d);
        AgreeReasonActivity more = launch(AgreeReasonActivity.class, toMore);
        assertEquals("补充资料：", ((TextView) more.findViewById(R.id.tv_tint)).getText().toString());
        remark(d, toMore, more, "请补充预算表。", "成功");
        waitStatus(d, "资料待补充");
        // The department that asked for material is not offered re-apply.
        assertTrue(!shown(d, R.id.tv_reapply));

        d = open("13810000001", a, "资料待补充");
        tap(d.findViewById(R.id.tv_reapply));
        Intent toReapply = nextStarted(d);
        assertEquals(AddForInstructionsActivity.class.getName(), toReapply.getComponent().getClassName());
        // The applicant's re-apply starts the add screen with status "10".
        assertEquals("10", toReapply.getStringExtra("status"));
        final AddForInstructionsActivity re = launch(AddForInstructionsActivity.class, toReapply);
        waitFor("重新申请", () -> "重新申请".equals(((TextView) re.findViewById(R.id.base_tv_title)).getText().toString()));
        // In this state, saving is hidden and changing the decision is refused.
        assertTrue(!shown(re, R.id.tv_save));
        tap(re.findViewById(R.id.tv_decision));
        assertEquals("该状态下不可修改", toastText());
        tap(re.findViewById(R.id.tv_submit_apply));
        waitFor("the re-apply", re::isFinishing);
        Qingshi.deliver(d, toReapply, re);
        // Re-applying returns the item to 未查收.
        waitStatus(d, "未查收");
    }

    @Test
    public void receiverRemarksOnASubTask() throws Exception {
        JsonObject a = Qingshi.apply(server, "备注测试", "2", "21", "0");
        InstructionDetailActivity d = open("13800000001", a, "处理中");
        ListView sent = d.findViewById(R.id.mlv_send_to);
        tap(row(sent, "项目科").findViewById(R.id.tv_remarks));
        Intent toRemark = nextStarted(d);
        // The remarks form is started with reason_type "1".
        assertEquals("1", toRemark.getStringExtra("reason_type"));
        AskingForRemarksActivity form = launch(AskingForRemarksActivity.class, toRemark);
        assertEquals("添加备注", ((TextView) form.findViewById(R.id.base_tv_title)).getText().toString());
        tap(form.findViewById(R.id.base_tv_right1));
        assertEquals("备注不能为空", toastText());
        remark(d, toRemark, form, "请本周内办结。", "上传成功");
        // 项目科 sees the remark among its sub-task's records
        d = open("13800000002", a, "处理中");
        final ListView mine = d.findViewById(R.id.mlv_send_to);
        waitFor("the sub-task", () -> rows(mine).startsWith("项目科"));
        String r = rows((ListView) row(mine, "项目科").findViewById(R.id.mlv_record));
        assertTrue(r, r.contains("王主任 于") && r.contains(" 备注") && r.contains("请本周内办结。"));
    }

    @Test
    public void passToLeaderWhoGivesAnOpinionAndThenPassesTheItem() throws Exception {
        JsonObject a = Qingshi.apply(server, "领导审批测试", "0");
        InstructionDetailActivity d = open("13800000001", a, "未查收");
        tap(d.findViewById(R.id.tv_acceptance)); // its record names no lower user
        waitStatus(d, "已查收");
        tap(d.findViewById(R.id.tv_submit_apply));
        Intent toForm = nextStarted(d);
        final AskingForRemarksActivity form = launch(AskingForRemarksActivity.class, toForm);
        assertEquals("提交给市领导", ((TextView) form.findViewById(R.id.base_tv_title)).getText().toString());
        assertTrue(shown(form, R.id.ll_tijiao));
        ((EditText) form.findViewById(R.id.et_reason)).setText("请市长审定。");
        tap(form.findViewById(R.id.base_tv_right1));
        // The form needs a chosen recipient before it sends anything.
        assertEquals("必须选择提交人", toastText());
        pickLeader(form, "孙市长");
        assertEquals("孙市长", ((TextView) form.findViewById(R.id.tv_tijiao)).getText().toString());
        remark(d, toForm, form, "请市长审定。", "上传成功");
        waitStatus(d, "审批中");
        assertTrue(rows((ListView) d.findViewById(R.id.mlv_records)).contains("王主任 于"));
        assertTrue(rows((ListView) d.findViewById(R.id.mlv_records)).contains("提交给 孙市长"));
        // Once submitted, the approve block is hidden for the submitter.
        assertTrue(!shown(d, R.id.ll_approve_apply));

        // the leader gives an opinion to a circulation user: it goes on to 王主任
        d = open("13810000003", a, "审批中");
        // The leader's login on the 审批中 item gets approve, reject and direct-approve buttons.
        assertTrue(shown(d, R.id.tv_agree_approve) && shown(d, R.id.tv_no_approve) && shown(d, R.id.tv_approve_apply));
        tap(d.findViewById(R.id.tv_make_comments));
        Intent toOpinion = nextStarted(d);
        // The opinion form is started with this user_ids list, asserted exactly as given.
        assertEquals("[null, 10003]", toOpinion.getStringArrayListExtra("user_ids").toString());
        AskingForRemarksActivity opinion = launch(AskingForRemarksActivity.class, toOpinion);
        pickLeader(opinion, "王主任");
        remark(d, toOpinion, opinion, "请督查室再核实。", "上传成功");
        final InstructionDetailActivity leader = d;
        // Passing the item on hides the leader's approve block, while the status stays 审批中.
        waitFor("passed on", () -> !shown(leader, R.id.ll_approve_apply));
        assertTrue(((TextView) d.findViewById(R.id.tv_status)).getText().toString().contains("审批中"));

        // 王主任 now holds it and passes it with an annotation
        d = open("13800000001", a, "审批中");
        tap(d.findViewById(R.id.tv_agree_approve));
        Intent toPass = nextStarted(d);
        // Approving passes approve_status "1".
        assertEquals("1", toPass.getStringExtra("approve_status"));
        AskingForRemarksActivity pass = launch(AskingForRemarksActivity.class, toPass);
        assertEquals("通过批注", ((TextView) pass.findViewById(R.id.base_tv_title)).getText().toString());
        remark(d, toPass, pass, "同意。", "上传成功");
        waitStatus(d, "已同意");
        assertTrue(rows((ListView) d.findViewById(R.id.mlv_records)).contains("王主任 于"));
    }

    /** Opens LeaderListActivity from the form's 提交人 row, picks the person and hands the result back. */
    private static void pickLeader(AskingForRemarksActivity form, String name) throws Exception {
        tap(form.findViewById(R.id.ll_tijiao));
        Intent toLeaders = nextStarted(form);
        // The leader list is single-select, so tapping one child finishes it at once.
        assertTrue(toLeaders.getBooleanExtra("isSingle", false));
        LeaderListActivity leaders = launch(LeaderListActivity.class, toLeaders);
        final ExpandableListView elv = leaders.findViewById(R.id.elv_base_expandable_listview);
        waitFor("the leaders", () -> elv.getExpandableListAdapter() != null);
        tap(row(elv, name).findViewById(R.id.ll_child));
        assertTrue(leaders.isFinishing());
        Qingshi.deliver(form, toLeaders, leaders);
    }

    @Test
    public void leaderApprovesOrRejectsWithAnnotation() throws Exception {
        JsonObject ok = Qingshi.apply(server, "直接通过测试", "3");
        JsonObject no = Qingshi.apply(server, "驳回批注测试", "3");
        // Sets approve_user on both items under the lock, so the leader login can act on them.
        synchronized (server.db) {
            ok.addProperty("approve_user", "10003");
            no.addProperty("approve_user", "10003");
        }
        InstructionDetailActivity d = open("13810000003", ok, "审批中");
        // Direct approval needs no form and sets 已同意 straight away.
        tap(d.findViewById(R.id.tv_approve_apply));
        waitStatus(d, "已同意");
        assertTrue(String.valueOf(toastText()).contains("成功"));
        assertTrue(rows((ListView) d.findViewById(R.id.mlv_records)).contains("孙市长 于"));

        d = open("13810000003", no, "审批中");
        // Rejecting opens an annotation form, and the remark then shows in the records.
        tap(d.findViewById(R.id.tv_no_approve));
        Intent toReject = nextStarted(d);
        AskingForRemarksActivity form = launch(AskingForRemarksActivity.class, toReject);
        assertEquals("驳回批注", ((TextView) form.findViewById(R.id.base_tv_title)).getText().toString());
        remark(d, toReject, form, "理由不充分。", "上传成功");
        waitStatus(d, "已驳回");
        assertTrue(rows((ListView) d.findViewById(R.id.mlv_records)).contains("理由不充分。"));
    }

    @Test
    public void receiverReturnsRejectsOrArchives() throws Exception {
        JsonObject back = Qingshi.apply(server, "退件测试", "0");
        JsonObject rejected = Qingshi.apply(server, "驳回测试", "0");
        JsonObject archived = Qingshi.apply(server, "归档测试", "1");
        InstructionDetailActivity d = open("13800000001", back, "未查收");
        tap(d.findViewById(R.id.tv_return));
        Intent toReturn = nextStarted(d);
        // Returning the item starts the form with status "8", and rejecting it starts the form
        // with status "9".
        assertEquals("8", toReturn.getStringExtra("status"));
        AskingForRemarksActivity form = launch(AskingForRemarksActivity.class, toReturn);
        assertEquals("退件", ((TextView) form.findViewById(R.id.base_tv_title)).getText().toString());
        tap(form.findViewById(R.id.base_tv_right1));
        assertEquals("备注不能为空", toastText());
        remark(d, toReturn, form, "材料不全。", "上传成功");
        waitStatus(d, "已退件");
        // Once returned, the return button is hidden.
        assertTrue(!shown(d, R.id.tv_return));

        d = open("13800000001", rejected, "未查收");
        tap(d.findViewById(R.id.tv_reject));
        Intent toReject = nextStarted(d);
        assertEquals("9", toReject.getStringExtra("status"));
        remark(d, toReject, launch(AskingForRemarksActivity.class, toReject), "不属本室办理。", "上传成功");
        waitStatus(d, "已驳回");
        d = open("13810000001", rejected, "已驳回");
        // After a rejection, the applicant is offered re-apply.
        assertTrue(shown(d, R.id.tv_reapply));

        d = open("13800000001", archived, "已查收");
        // Archiving an accepted item goes through a form titled 归档详情.
        tap(d.findViewById(R.id.tv_confirm_apply));
        Intent toArchive = nextStarted(d);
        AskingForRemarksActivity arch = launch(AskingForRemarksActivity.class, toArchive);
        assertEquals("归档详情", ((TextView) arch.findViewById(R.id.base_tv_title)).getText().toString());
        remark(d, toArchive, arch, "已办结。", "上传成功");
        waitStatus(d, "已归档");
        // The archived item's status on the server is "5".
        assertEquals("5", Qingshi.status(server, archived));
    }
}
