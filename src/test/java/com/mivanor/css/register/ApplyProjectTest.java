/*
 * Tests the project application screens while logged in as 13880000002: the list shows the user's
 * applications with status, unit and date. Project application covers opening the form from the
 * list, refusing a submit without a project and choosing a project from the picker. After the
 * submit the list reloads with the new pending row. A second identical submit is refused by the
 * server. Each child screen is launched from the Intent its parent recorded, and its result is
 * passed back by hand through receiveResult.
 */
package com.mivanor.css.register;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.mivanor.css.R;
import com.mivanor.css.ui.ApplicationProject.ApplicationItemActivity;
import com.mivanor.css.ui.ApplicationProject.ApplyListActivity;
import com.mivanor.css.ui.ApplicationProject.ApplyListUnpassedActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ApplyProjectTest extends RegisterTestBase {

    /**
     * Waits until at least one row has loaded, so every caller starts from a filled list.
     */
    private ListView openList() throws Exception {
        loginAs(RuntimeEnvironment.getApplication(), "13880000002");
        ApplyListActivity list = launch(ApplyListActivity.class, null);
        ListView lv = list.findViewById(R.id.lv_applys);
        waitFor("my applications", () -> rowCount(lv) > 0);
        return lv;
    }

    @Test
    public void listShowsMyApplicationsWithStatus() throws Exception {
        ListView lv = openList();
        String row = texts(row(lv, "老城管网改造"));
        assertTrue(row, row.contains("通过") && row.contains("项目科") && row.contains("申请时间：2025-01-02"));
    }

    @Test
    public void anApplicationWithoutStatusShowsWithoutALabel() throws Exception {
        // The status is removed from seed row 8051 before the list opens, so the first load
        // already sees the row without it.
        server.find("project_applies", "apply_id", "8051").remove("status");
        ListView lv = openList();
        String row = texts(row(lv, "老城管网改造"));
        assertTrue(row, row.contains("项目科") && !row.contains("通过"));
    }

    @Test
    public void applyingToAProjectShowsInTheList() throws Exception {
        ListView lv = openList();
        // The list activity is recovered from the ListView's context rather than kept from
        // openList.
        Activity list = (Activity) lv.getContext();
        tap(list.findViewById(R.id.base_tv_right1));
        ShadowActivity.IntentForResult add = shadowOf(list).getNextStartedActivityForResult();
        ApplicationItemActivity item = launch(ApplicationItemActivity.class, add.intent);
        String form = texts(item.getWindow().getDecorView());
        assertTrue(form, form.contains("陈经理") && form.contains("宏达建设公司") && form.contains("项目经理"));

        tap(item.findViewById(R.id.tv_submit));
        // Submitting with no project chosen must show the toast, and the form stays open.
        waitFor("no project", () -> String.valueOf(toastText()).contains("请选择要申请的项目"));

        tap(item.findViewById(R.id.tv_project_name));
        ShadowActivity.IntentForResult choose = shadowOf(item).getNextStartedActivityForResult();
        ApplyListUnpassedActivity picker = launch(ApplyListUnpassedActivity.class, choose.intent);
        ListView projects = picker.findViewById(R.id.lv_applys);
        waitFor("projects", () -> rowCount(projects) > 0);
        clickRow(projects, "宏达产业园一期");
        // Choosing a row sets the picker's result and finishes it, and that result is then fed to
        // the form by hand.
        assertTrue(picker.isFinishing());
        shadowOf(item).receiveResult(choose.intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        assertEquals("宏达产业园一期", ((TextView) item.findViewById(R.id.tv_project_name)).getText().toString());

        tap(item.findViewById(R.id.tv_submit));
        waitFor("sent", () -> item.isFinishing());
        assertEquals("申请已发送", toastText());
        assertEquals(Activity.RESULT_OK, shadowOf(item).getResultCode());
        // The list gets RESULT_OK with no data and must reload from the server to show the new
        // row.
        shadowOf(list).receiveResult(add.intent, Activity.RESULT_OK, null);
        waitFor("the new row", () -> row(lv, "宏达产业园一期") != null);
        String row = texts(row(lv, "宏达产业园一期"));
        assertTrue(row, row.contains("待审批") && row.contains("市住建局"));

        // A second form is opened from the same Intent and given the same picker result, so it
        // submits the same project again and the server refuses.
        ApplicationItemActivity again = launch(ApplicationItemActivity.class, add.intent);
        shadowOf(again).receiveResult(choose.intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        tap(again.findViewById(R.id.tv_submit));
        waitFor("duplicate refused", () -> String.valueOf(toastText()).contains("已申请过该项目"));
        assertNotNull(server.find("project_applies", "project_id", "8061"));
    }
}
