/*
 * Walks request documents through their states by switching between the roles from
 * RequestTestBase: log in, open RequestParentDetailActivity for an apply id, act, then wait for
 * the detail to reload. Actions that need text go through RequestMainTaskActivity; act opens it
 * from the detail's started intent, and finishAct completes it and hands its result back to the
 * detail by hand. act and finishAct share the static actIntent, so each finishAct must follow the
 * act that opened its screen.
 */
package com.mivanor.css.request;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.mivanor.css.R;
import com.mivanor.css.ui.request.AddLBPersonActivity;
import com.mivanor.css.ui.request.AddNewRequestActivity;
import com.mivanor.css.ui.request.RequestHistoryActivity;
import com.mivanor.css.ui.request.RequestMainTaskActivity;
import com.mivanor.css.ui.request.RequestParentDetailActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DetailTest extends RequestTestBase {

    static RequestParentDetailActivity detail(String applyId, String type, String extra, String id) throws Exception {
        // apply_id and type always go in; extra names an optional further key, added only when it
        // is not null.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), RequestParentDetailActivity.class)
                .putExtra("apply_id", applyId).putExtra("type", type);
        if (extra != null) i.putExtra(extra, id);
        RequestParentDetailActivity d = launch(RequestParentDetailActivity.class, i);
        // The title label gains its prefix only once the detail has loaded, so waiting on it keeps
        // later reads from seeing an empty screen.
        waitFor("the detail", () -> text(d, R.id.tv_approval_name).startsWith("公文标题："));
        return d;
    }

    static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Opens the action screen the detail started, writes the text and presses 完成. */
    private static Intent actIntent;

    static RequestMainTaskActivity act(android.app.Activity d, String content) {
        // The started intent is saved so that finishAct can return the result against the same
        // request.
        Intent i = actIntent = nextStarted(d);
        assertEquals(RequestMainTaskActivity.class.getName(), i.getComponent().getClassName());
        RequestMainTaskActivity m = launch(RequestMainTaskActivity.class, i);
        // A null content leaves the text empty, for tests that check the screen's own validation
        // first.
        if (content != null) ((EditText) m.findViewById(R.id.et_content)).setText(content);
        return m;
    }

    static void finishAct(android.app.Activity d, RequestMainTaskActivity m, String toast) throws Exception {
        // Clearing earlier toasts lets waitToast match only the toast this tap produces.
        org.robolectric.shadows.ShadowToast.reset();
        tap(m.findViewById(R.id.tv_finish));
        waitToast(toast);
        // The action screen must finish itself on success. Its result code and intent are then fed
        // to the detail with receiveResult, because separately launched activities receive no
        // result on their own, and idle runs the reload this triggers.
        assertTrue(m.isFinishing());
        shadowOf(d).receiveResult(actIntent, shadowOf(m).getResultCode(), shadowOf(m).getResultIntent());
        idle();
    }

    /** The receiving unit sees the new request, accepts it with a receipt number; the history lists the steps. */
    @Test
    public void receiverAcceptsWithNumberAndSeesHistory() throws Exception {
        login(RECEIVER);
        RequestParentDetailActivity d = detail("13102", "1", null, null);
        // A new request for the receiving unit starts unchecked, with accept in the ll_three group
        // and submit hidden until acceptance.
        assertEquals("未查收", text(d, R.id.tv_status));
        assertEquals("来文单位：水利站", text(d, R.id.tv_sponsor_name));
        assertTrue(shown(d, R.id.ll_three));
        assertEquals("受理", text(d, R.id.tv_approve));
        assertFalse(shown(d, R.id.tv_submit));
        tap(d.findViewById(R.id.tv_approve));
        Dialog input = ShadowDialog.getLatestDialog();
        tap(input.findViewById(R.id.tv_right_bt_base_dialog_edit));
        // The dialog refuses an empty receipt number at once, before any request.
        assertEquals("请输入收文编号！", toastText());
        ((EditText) input.findViewById(R.id.et_code)).setText("收〔2026〕12");
        tap(input.findViewById(R.id.tv_right_bt_base_dialog_edit));
        waitToast("受理成功");
        // After accepting, the reload shows the receipt number, swaps the accept group for the
        // submit button and adds an entry to the reverse list.
        waitFor("the reload", () -> "已查收".equals(text(d, R.id.tv_status)));
        assertEquals("收文编号：收〔2026〕12", text(d, R.id.tv_collect_number));
        assertFalse(shown(d, R.id.ll_three));
        assertTrue(shown(d, R.id.tv_submit));
        assertTrue(texts(d.findViewById(R.id.ll_reverse_list)).contains("孙主任于"));

        tap(d.findViewById(R.id.tv_history));
        Intent h = nextStarted(d);
        assertEquals(RequestHistoryActivity.class.getName(), h.getComponent().getClassName());
        RequestHistoryActivity history = launch(RequestHistoryActivity.class, h);
        // History rows arrive asynchronously in a RecyclerView, so the test polls its text.
        waitFor("the history", () -> texts(recycler(history.getWindow().getDecorView())).contains("查收"));

        // the sender sees the new state and can no longer revoke
        login(SENDER);
        RequestParentDetailActivity s = detail("13102", "1", null, null);
        assertEquals("已查收", text(s, R.id.tv_status));
        assertEquals("发文单位：水利站", text(s, R.id.tv_sponsor_name));
        assertFalse(shown(s, R.id.ll_three));
    }

    /** Reject (2) needs a receipt number and a reason; the sender re-sends and it is open again. */
    @Test
    public void rejectThenSenderResends() throws Exception {
        login(RECEIVER);
        RequestParentDetailActivity d = detail("13107", "1", null, null);
        tap(d.findViewById(R.id.tv_reject));
        RequestMainTaskActivity m = act(d, null);
        assertEquals("驳回意见", text(m, R.id.tv_title));
        tap(m.findViewById(R.id.tv_finish));
        // The receipt number is checked before the content, and each has its own toast.
        assertEquals("收文编号不能为空！", toastText());
        ((EditText) m.findViewById(R.id.et_code)).setText("收〔2026〕13");
        tap(m.findViewById(R.id.tv_finish));
        assertEquals("请输入内容！", toastText());
        ((EditText) m.findViewById(R.id.et_content)).setText("材料不全");
        finishAct(d, m, "驳回成功");
        waitFor("the reload", () -> "已驳回".equals(text(d, R.id.tv_status)));
        assertTrue(texts(d.findViewById(R.id.ll_reverse_list)).contains("驳回意见：材料不全"));

        login(SENDER);
        RequestParentDetailActivity s = detail("13107", "1", null, null);
        assertTrue(shown(s, R.id.tv_again_send));
        tap(s.findViewById(R.id.tv_again_send));
        Intent again = nextStarted(s);
        // The re-send opens AddNewRequestActivity with againSend, which loads the stored title and
        // changes the screen title.
        assertTrue(again.getBooleanExtra("againSend", false));
        AddNewRequestActivity add = launch(AddNewRequestActivity.class, again);
        waitFor("the stored request", () -> "渠道维修请示".equals(((EditText) add.findViewById(R.id.et_title)).getText().toString()));
        assertEquals("重新申请", text(add, R.id.tv_title));
        tap(add.findViewById(R.id.tv_submit_assign));
        waitToast("新建成功");
        // As in finishAct, the new-request screen's result is handed back by hand so that the
        // sender's detail reloads.
        shadowOf(s).receiveResult(again, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        waitFor("the reload", () -> "未查收".equals(text(s, R.id.tv_status)));
        // The server's record list gains a second entry for the re-send, whose status must be 13.
        assertEquals("13", server.find("request_applys", "apply_id", "13107").getAsJsonArray("records").get(1).getAsJsonObject().get("status").getAsString());

        // the history lists both steps; the re-send's detail shows the title and text again
        tap(s.findViewById(R.id.tv_history));
        RequestHistoryActivity history = launch(RequestHistoryActivity.class, nextStarted(s));
        android.support.v7.widget.RecyclerView rv = recycler(history.getWindow().getDecorView());
        waitFor("the history", () -> texts(rv).contains("钱站长重新申请"));
        assertTrue(texts(rv).contains("孙主任"));
        View resend = null;
        // If several rows mention the re-send, the last one found is used.
        for (int k = 0; k < rv.getChildCount(); k++) if (texts(rv.getChildAt(k)).contains("重新申请")) resend = rv.getChildAt(k);
        tap(resend.findViewById(R.id.tv_detail));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("重新申请详情", ((TextView) dialog.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("公文标题：渠道维修请示", ((TextView) dialog.findViewById(R.id.tv_title_content)).getText().toString());
    }

    /** Submit for an opinion (4) with the person picker; the person gives the opinion (5); then up to the leader (8). */
    @Test
    public void opinionThroughPersonPickerThenToLeader() throws Exception {
        login(RECEIVER);
        RequestParentDetailActivity d = detail("13103", "1", null, null);
        tap(d.findViewById(R.id.tv_submit));
        RequestMainTaskActivity m = act(d, "请李秘书拟办");
        assertEquals("提交详情", text(m, R.id.tv_title));
        tap(m.findViewById(R.id.tv_finish));
        // Finishing without a chosen person is refused at once.
        assertEquals("请选择人员", toastText());
        tap(m.findViewById(R.id.iv_add_person));
        Intent pick = nextStarted(m);
        assertEquals(AddLBPersonActivity.class.getName(), pick.getComponent().getClassName());
        // The picker is passed receive_unit 13020, and its list must show the person together with
        // their post.
        assertEquals("13020", pick.getStringExtra("receive_unit"));
        AddLBPersonActivity people = launch(AddLBPersonActivity.class, pick);
        waitFor("the people", () -> recycler(people.getWindow().getDecorView()).getAdapter() != null);
        assertTrue(texts(recycler(people.getWindow().getDecorView())).contains("李秘书      秘书"));
        tap(recycler(people.getWindow().getDecorView()), "李秘书", false);
        result(m, pick, people);
        // After result, the action screen must show the picked post and name in tv_name.
        assertEquals("秘书    李秘书", text(m, R.id.tv_name));
        finishAct(d, m, "提交成功");
        waitFor("the reload", () -> "秘书李秘书拟办意见".equals(text(d, R.id.tv_status)));

        login(CLERK);
        RequestParentDetailActivity c = detail("13103", "1", null, null);
        // The chosen person, once logged in, sees the opinion button.
        assertTrue(shown(c, R.id.tv_submit_suggestion));
        tap(c.findViewById(R.id.tv_submit_suggestion));
        RequestMainTaskActivity o = act(c, "同意上报");
        assertEquals("提出意见", text(o, R.id.tv_title));
        finishAct(c, o, "提交成功");
        waitFor("the reload", () -> "秘书李秘书已拟办意见".equals(text(c, R.id.tv_status)));

        login(RECEIVER);
        RequestParentDetailActivity r = detail("13103", "1", null, null);
        tap(r.findViewById(R.id.tv_submit));
        RequestMainTaskActivity up = act(r, "请局长审批");
        // Submitting upward needs no picker: the action screen opens with tv_name already filled.
        assertEquals("周局长的李秘书", text(up, R.id.tv_name));
        finishAct(r, up, "提交成功");
        waitFor("the reload", () -> "工作人员审批中".equals(text(r, R.id.tv_status)));
    }

    /** The staff passes to the leader; the leader passes (9); the secretary-office path acts for the leader (10). */
    @Test
    public void staffPassesToLeaderWhoApproves() throws Exception {
        login(CLERK);
        RequestParentDetailActivity d = detail("13105", "1", null, null);
        // The staff member's submit button names its target and acts directly, with no action
        // screen, so only the toast and the reload are awaited.
        assertEquals("提交给周局长", text(d, R.id.tv_submit));
        tap(d.findViewById(R.id.tv_submit));
        waitToast("提交成功");
        waitFor("the reload", () -> "市长审批中".equals(text(d, R.id.tv_status)));
        assertFalse(shown(d, R.id.tv_submit));

        login(LEADER);
        RequestParentDetailActivity l = detail("13105", "1", null, null);
        assertTrue(shown(l, R.id.ll_leader_approve));
        tap(l.findViewById(R.id.tv_leader_approve));
        RequestMainTaskActivity m = act(l, "同意");
        assertEquals("通过批注", text(m, R.id.tv_title));
        finishAct(l, m, "提交成功");
        waitFor("the reload", () -> "市长已通过".equals(text(l, R.id.tv_status)));
        // Once the leader has approved, the leader's approve group is hidden.
        assertFalse(shown(l, R.id.ll_leader_approve));
        // acting twice is refused by the server
        assertEquals("当前状态不能进行此操作", call("POST", "/applyTurn?apply_id=13105&is_after=2", "").get("msg").getAsString());

        // a unit with a secretary office and no leader of its own: the staff passes it there, then acts for the leader
        login(CLERK);
        RequestParentDetailActivity o = detail("13114", "1", null, null);
        // For this unit the submit button names the secretary office instead of a leader. After
        // passing the request there, the same login can reject it on the leader's behalf.
        assertEquals("转给防汛办秘书科", text(o, R.id.tv_submit));
        tap(o.findViewById(R.id.tv_submit));
        waitFor("the reload", () -> "审批中".equals(text(o, R.id.tv_status)));
        tap(o.findViewById(R.id.tv_leader_reject));
        RequestMainTaskActivity no = act(o, "请补充值班表");
        assertEquals("驳回原因", text(no, R.id.tv_title));
        finishAct(o, no, "提交成功");
        // The resulting status marks the rejection as made through the staff.
        waitFor("the reload", () -> "市长已驳回(工作人员转)".equals(text(o, R.id.tv_status)));
    }
}
