/*
 * Robolectric tests for what happens after a request reaches the receiving unit: dispatching it to
 * departments and people, their feedback and requests for material, remarks, revoking a dispatched
 * unit, and circulating it for reading. Each step logs in as the user for a role and opens a
 * detail screen, either through DetailTest's helpers or from the list. It then drives the
 * follow-up screens, hands their results back with result, and checks both what the screens show
 * and the rows stored in request_applys. Several tests write to request 13104, and units reads
 * that request's units array after the screens finish.
 */
package com.mivanor.css.request;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.mivanor.css.R;
import com.mivanor.css.ui.request.ConsultDepartmentActivity;
import com.mivanor.css.ui.request.RequestActivity;
import com.mivanor.css.ui.request.RequestChildDetailActivity;
import com.mivanor.css.ui.request.RequestDepartmentActivity;
import com.mivanor.css.ui.request.RequestFragment;
import com.mivanor.css.ui.request.RequestMainTaskActivity;
import com.mivanor.css.ui.request.RequestHistoryActivity;
import com.mivanor.css.ui.request.RequestParentDetailActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static com.mivanor.css.request.DetailTest.act;
import static com.mivanor.css.request.DetailTest.detail;
import static com.mivanor.css.request.DetailTest.finishAct;
import static com.mivanor.css.request.DetailTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class UnitTest extends RequestTestBase {

    /**
     * Looks up the current units array of request 13104 in the server table at call time, so it
     * reflects whatever the screens have posted so far.
     */
    private JsonArray units() {
        return server.find("request_applys", "apply_id", "13104").getAsJsonArray("units");
    }

    /** Taps the department or person row named so in an expandable list, first opening the group that holds it. */
    private static void check(ExpandableListView list, String name) {
        // Step one expands any collapsed group that holds the name. The children are built through
        // the adapter, because collapsed rows are not on screen.
        ExpandableListAdapter ad = list.getExpandableListAdapter();
        for (int g = 0; g < ad.getGroupCount(); g++) {
            for (int c = 0; c < ad.getChildrenCount(g); c++) {
                // The isGroupExpanded check skips groups that are already open, so a group is
                // tapped at most once even when several of its children match; a second tap on the
                // header would fold it shut again.
                if (!list.isGroupExpanded(g) && texts(ad.getChildView(g, c, false, null, list)).contains(name)) {
                    // The group index is packed and then turned into a flat list position, the
                    // position tapRow taps.
                    tapRow(list, list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(g)));
                }
            }
        }
        // Step two scans only the rows now on screen and taps ll_child of the first row that shows
        // the name and whose ll_child is visible; rows with a hidden ll_child are passed over.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (texts(row).contains(name) && row.findViewById(R.id.ll_child).isShown()) {
                tap(row.findViewById(R.id.ll_child));
                return;
            }
        }
        // Reached when no visible row matched, so the test fails with the missing name instead of
        // tapping nothing.
        throw new AssertionError("no row " + name);
    }

    /** Dispatch to a department and a person with the default deadline; the handler's list shows the task. */
    @Test
    public void dispatchToDepartmentAndPerson() throws Exception {
        login(RECEIVER);
        // The receiver opens request 13110 as type "1", the view in which the add-task area is
        // shown.
        RequestParentDetailActivity d = detail("13110", "1", null, null);
        assertTrue(shown(d, R.id.ll_add_task));
        tap(d.findViewById(R.id.iv_add_task));
        Intent i = nextStarted(d);
        assertEquals(RequestDepartmentActivity.class.getName(), i.getComponent().getClassName());
        // The extra is compared through its string form, so both the ids and their order must
        // match.
        assertEquals("[13010, 13020]", String.valueOf(i.getSerializableExtra("departmentIds")));
        RequestDepartmentActivity dep = launch(RequestDepartmentActivity.class, i);
        ExpandableListView deps = dep.findViewById(R.id.elv_weiban), people = dep.findViewById(R.id.elv_deal);
        waitFor("both lists", () -> deps.getExpandableListAdapter() != null && people.getExpandableListAdapter() != null);
        // Submitting with nothing chosen only shows a toast. ll_deal then switches to the person
        // list before the second pick.
        tap(dep.findViewById(R.id.tv_submit));
        assertEquals("请选择处理方！", toastText());
        check(deps, "财务科");
        tap(dep.findViewById(R.id.ll_deal));
        check(people, "周局长");
        tap(dep.findViewById(R.id.tv_submit));
        waitToast("上传成功");
        assertTrue(dep.isFinishing());
        // The department's entry is expected first in units and the person's second, and the
        // deadline is the default the detail passed in the intent, unchanged.
        JsonArray added13110 = server.find("request_applys", "apply_id", "13110").getAsJsonArray("units");
        JsonObject added = added13110.get(0).getAsJsonObject(), person = added13110.get(1).getAsJsonObject();
        assertEquals("13042", added.get("department_id").getAsString());
        assertEquals("13004", person.get("user_id").getAsString());
        assertEquals(i.getStringExtra("deadline"), added.get("deadline").getAsString());
        // Handing the result back makes the detail reload and list both new receivers.
        result(d, i, dep);
        waitFor("the new rows", () -> texts(d.findViewById(R.id.mlv_send_to)).contains("处理方：财务科"));
        assertTrue(texts(d.findViewById(R.id.mlv_send_to)).contains("处理方：局长周局长"));
        // the dispatch is in the history
        tap(d.findViewById(R.id.tv_history));
        // The history screen opens from the intent the detail just started and must list both
        // added receivers.
        com.mivanor.css.ui.request.RequestHistoryActivity history = launch(com.mivanor.css.ui.request.RequestHistoryActivity.class, nextStarted(d));
        waitFor("the dispatch in the history", () -> texts(recycler(history.getWindow().getDecorView())).contains("孙主任添加了财务科、周局长"));

        // The dispatched person opens their own list, and the task shows up as 未处理 in tab "1".
        RequestActivity reader = openList(READER);
        waitRow(tab(reader, "1"), "未处理");
    }

    /** Feedback (21) by the dispatched unit (level 98 needs 经办部门/经办人); a remark; the unit's trail; revoke (-1). */
    @Test
    public void unitFeedbackRemarkTrailAndRevoke() throws Exception {
        RequestActivity list = openList(HANDLER);
        RequestFragment going = tab(list, "1");
        waitRow(going, "水质监测请示");
        tap(recycler(going.getView()), "水质监测请示", false);
        Intent open = nextStarted(list);
        // Opening from a unit row passes type "2" and that unit's au_id, 13501, which is what the
        // feedback acts on.
        assertEquals("2", open.getStringExtra("type"));
        assertEquals("13501", open.getStringExtra("au_id"));
        RequestParentDetailActivity h = launch(RequestParentDetailActivity.class, open);
        waitFor("the detail", () -> "未处理".equals(text(h, R.id.tv_status)));
        assertTrue(shown(h, R.id.ll_child_task));
        tap(h.findViewById(R.id.tv_feedback));
        RequestMainTaskActivity m = act(h, "已完成监测");
        assertEquals("反馈意见", text(m, R.id.tv_title));
        assertTrue(shown(m, R.id.ll_department));
        // The feedback screen checks its two extra fields one at a time, department first and then
        // person, before it posts anything.
        tap(m.findViewById(R.id.tv_finish));
        assertEquals("请输入经办部门", toastText());
        ((EditText) m.findViewById(R.id.edit_deparment)).setText("工程科");
        tap(m.findViewById(R.id.tv_finish));
        assertEquals("请输入经办人", toastText());
        ((EditText) m.findViewById(R.id.edit_person)).setText("吴科长");
        pickPhoto(m, R.id.iv_take_photo, file("report.jpg", "jpeg"));
        finishAct(h, m, "提交成功");
        // After the post the detail reloads to 已反馈 and hides the child-task area.
        waitFor("the reload", () -> "已反馈".equals(text(h, R.id.tv_status)));
        assertFalse(shown(h, R.id.ll_child_task));

        login(RECEIVER);
        RequestParentDetailActivity d = detail("13104", "1", null, null);
        ListView rows = d.findViewById(R.id.mlv_send_to);
        // Still request 13104, now seen by the receiver; the unit row is found by its department
        // text and must show the feedback status.
        View row = shownRow(rows, "工程科");
        assertTrue(texts(row).contains("已反馈"));
        tap(row.findViewById(R.id.tv_remark));
        Dialog remark = ShadowDialog.getLatestDialog();
        // The remark dialog refuses empty text. The toast is reset before the second tap so the
        // wait sees only toasts that come after it.
        tap(remark.findViewById(R.id.tv_right_bt_base_dialog_edit));
        assertEquals("内容描述不能为空", toastText());
        ((EditText) remark.findViewById(R.id.et_base_dialog_edit)).setText("请附检测报告");
        ShadowToast.reset();
        tap(remark.findViewById(R.id.tv_right_bt_base_dialog_edit));
        waitToast("备注成功");
        waitFor("the remark count", () -> texts(shownRow(rows, "工程科")).contains("1"));

        // Tapping the first unit row opens that unit's trail, keyed by apply_unit_id, which must
        // show the feedback, the remark and the photo's file name.
        tapRow(rows, 0);
        Intent trail = nextStarted(d);
        assertEquals(RequestChildDetailActivity.class.getName(), trail.getComponent().getClassName());
        assertEquals("13501", trail.getStringExtra("apply_unit_id"));
        RequestChildDetailActivity c = launch(RequestChildDetailActivity.class, trail);
        waitFor("the trail", () -> recycler(c.getWindow().getDecorView()).getAdapter() != null);
        String t = texts(recycler(c.getWindow().getDecorView()));
        assertTrue(t, t.contains("吴科长于") && t.contains("已反馈意见") && t.contains("意见详情：已完成监测"));
        assertTrue(t, t.contains("备注信息：请附检测报告"));
        assertTrue(t, t.contains("report.jpg"));

        // Revoking asks for a confirmation and then a reason. Afterwards the row disappears and
        // units() becomes empty.
        tap(shownRow(rows, "工程科").findViewById(R.id.tv_revoke));
        dialogYes();
        RequestMainTaskActivity revoke = act(d, "派错科室");
        assertEquals("撤销原因", text(revoke, R.id.tv_title));
        finishAct(d, revoke, "提交成功");
        waitFor("the unit gone", () -> !texts(d.findViewById(R.id.mlv_send_to)).contains("工程科"));
        assertEquals(0, units().size());
    }

    /** A remark (23) written on the action screen goes to the unit's trail, as the detail's 备注 dialog does. */
    @Test
    public void remarkFromTheActionScreen() throws Exception {
        login(RECEIVER);
        // Opening the action screen directly with status "23" selects the remark mode, whose title
        // is 补充原因.
        RequestMainTaskActivity m = launch(RequestMainTaskActivity.class, new Intent(org.robolectric.RuntimeEnvironment.getApplication(),
                RequestMainTaskActivity.class).putExtra("apply_id", "13104").putExtra("apply_unit_id", "13501").putExtra("status", "23"));
        assertEquals("补充原因", text(m, R.id.tv_title));
        ((EditText) m.findViewById(R.id.et_content)).setText("请附检测报告");
        tap(m.findViewById(R.id.tv_finish));
        waitToast("提交成功");
        // Records are appended, so the newest remark is read from the end of the first unit's
        // records.
        JsonArray records = units().get(0).getAsJsonObject().getAsJsonArray("records");
        assertEquals("请附检测报告", records.get(records.size() - 1).getAsJsonObject().get("remarks").getAsString());
    }

    /** Asking for material (22) puts the request back to the sender, who re-sends it with status 6. */
    @Test
    public void unitAsksForMaterialSenderSupplies() throws Exception {
        login(HANDLER);
        // The handler opens request 13109 as type "2", with au_id 13502 pointing at that unit's
        // row.
        RequestParentDetailActivity h = detail("13109", "2", "au_id", "13502");
        tap(h.findViewById(R.id.tv_lack_information));
        RequestMainTaskActivity m = act(h, "缺少水样报告");
        assertEquals("补充资料", text(m, R.id.tv_title));
        ((EditText) m.findViewById(R.id.edit_deparment)).setText("工程科");
        ((EditText) m.findViewById(R.id.edit_person)).setText("吴科长");
        finishAct(h, m, "提交成功");
        // After the request for material is posted, the handler's detail reloads to 资料待补充, and the
        // sender sees the same status.
        waitFor("the reload", () -> "资料待补充".equals(text(h, R.id.tv_status)));

        login(SENDER);
        RequestParentDetailActivity s = detail("13109", "1", null, null);
        assertEquals("资料待补充", text(s, R.id.tv_status));
        tap(s.findViewById(R.id.tv_again_send));
        Intent again = nextStarted(s);
        // The re-send button opens the form with status "6". The form loads the stored request and
        // leaves the code field disabled.
        assertEquals("6", again.getStringExtra("status"));
        com.mivanor.css.ui.request.AddNewRequestActivity add = launch(com.mivanor.css.ui.request.AddNewRequestActivity.class, again);
        waitFor("the stored request", () -> "水库调度请示".equals(((EditText) add.findViewById(R.id.et_title)).getText().toString()));
        assertFalse(add.findViewById(R.id.et_code).isEnabled());
        tap(add.findViewById(R.id.tv_submit_assign));
        waitToast("新建成功");
        JsonObject stored = server.find("request_applys", "apply_id", "13109");
        // The re-send stores status 6 on the request and 20 on its first unit.
        assertEquals("6", stored.get("status").getAsString());
        assertEquals("20", stored.getAsJsonArray("units").get(0).getAsJsonObject().get("status").getAsString());

        // the history names the unit the material went back to
        tap(s.findViewById(R.id.tv_history));
        RequestHistoryActivity history = launch(RequestHistoryActivity.class, nextStarted(s));
        android.support.v7.widget.RecyclerView rv = recycler(history.getWindow().getDecorView());
        waitFor("the history", () -> texts(rv).contains("补充资料给"));
        // The history line must name the unit the material was supplied to.
        assertTrue(texts(rv), texts(rv).contains("钱站长补充资料给工程科"));
    }

    /** Circulate to a department; its user marks it read. */
    @Test
    public void circulateAndRead() throws Exception {
        login(RECEIVER);
        RequestParentDetailActivity d = detail("13111", "1", null, null);
        // The circulate button is shown to the receiver on request 13111 and opens
        // ConsultDepartmentActivity.
        assertTrue(shown(d, R.id.iv_add_consult));
        tap(d.findViewById(R.id.iv_add_consult));
        Intent i = nextStarted(d);
        assertEquals(ConsultDepartmentActivity.class.getName(), i.getComponent().getClassName());
        ConsultDepartmentActivity c = launch(ConsultDepartmentActivity.class, i);
        ExpandableListView deps = c.findViewById(R.id.elv_weiban);
        waitFor("the departments", () -> deps.getExpandableListAdapter() != null);
        tap(c.findViewById(R.id.tv_submit));
        // An empty submit is refused; once a department is checked the upload succeeds, and the
        // detail lists it under mlv_circulation.
        assertEquals("请选择查月方！", toastText());
        check(deps, "财务科");
        tap(c.findViewById(R.id.tv_submit));
        waitToast("上传成功");
        result(d, i, c);
        waitFor("the new circulation", () -> texts(d.findViewById(R.id.mlv_circulation)).contains("查阅方：财务科"));

        RequestActivity reader = openList(READER);
        RequestFragment going = tab(reader, "1");
        waitRow(going, "未阅件");
        tap(recycler(going.getView()), "未阅件", false);
        Intent open = nextStarted(reader);
        // A circulated request opens from the reader's list with type "3", the view that shows the
        // rl_read bar.
        assertEquals("3", open.getStringExtra("type"));
        RequestParentDetailActivity r = launch(RequestParentDetailActivity.class, open);
        waitFor("the detail", () -> "未阅件".equals(text(r, R.id.tv_status)));
        assertTrue(shown(r, R.id.rl_read));
        tap(r.findViewById(R.id.tv_read));
        waitToast("阅件成功");
        waitFor("the reload", () -> "已阅件".equals(text(r, R.id.tv_status)));
        assertFalse(shown(r, R.id.rl_read));
        // Marking it read stores status 32 on the first circulation entry and hides the read bar
        // after the reload.
        assertEquals("32", server.find("request_applys", "apply_id", "13111").getAsJsonArray("circulations").get(0).getAsJsonObject().get("status").getAsString());
    }
}
