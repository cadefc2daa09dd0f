/*
 * Checks the to-do screen of the key-project module against rows put into the tables of `server`:
 * addItems seeds three tasks and one request before each test, and removeItems takes the same
 * objects out afterwards so other test classes see the tables unchanged. The tests log in as
 * different users and launch CityToDoActivity with or without a permissions extra. They then read
 * tab titles and list rows through the Kp helpers, and follow a row to the screen it starts. Tab
 * titles are joined by ProjectListTest.tabs, so both classes compare tabs in the same
 * space-separated form.
 */
package com.mivanor.css.keyproject;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.mivanor.css.JobTestBase;
import com.mivanor.css.R;
import com.mivanor.css.bean.GetUserPermissions;
import com.mivanor.css.ui.KeyProject.CityToDoActivity;
import com.mivanor.css.ui.KeyProject.EngineeringStatusActivity;
import com.mivanor.css.ui.Supervise.InstructionParentDetailActivity;
import com.mivanor.css.view.XListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Pending items (督办 / 批示 / 请示 with their counts); EngineeringStatusActivity opens. */
public class PendingItemsTest extends JobTestBase {
    /**
     * Holds the seeded task objects so removeItems can pass exactly these references back to
     * remove.
     */
    private final List<JsonObject> oversees = new ArrayList<>();
    private JsonObject request;

    /** Tasks the centre's director gave out (one 督办, two 批示, in hand) and a request sent to his department. */
    @Before
    public void addItems() {
        // Epoch seconds, not milliseconds, because create_time and expect_complete_time are stored
        // as strings of seconds; the due time below is 86400 × 10 = 864000 seconds (ten days)
        // after now.
        long now = System.currentTimeMillis() / 1000;
        // Each entry is id, task_type and title. Type 1 rows belong on the page whose task_type
        // argument is 1 and type 2 rows on the type 2 page, which gives the counts 督办(1) and 批示(2)
        // that the first test waits for.
        String[][] tasks = {{"14601", "1", "金山大道征迁督办"}, {"14602", "2", "水厂扩建批示"}, {"14603", "2", "大桥汛期批示"}};
        for (String[] t : tasks) {
            JsonObject o = new JsonObject();
            o.addProperty("id", t[0]);
            o.addProperty("task_type", t[1]);
            o.addProperty("title", t[2]);
            o.addProperty("details", t[2]);
            // Status 2 is what the first test expects the row to show as 处理中.
            o.addProperty("status", "2");
            o.addProperty("oversee_type", "2");
            o.addProperty("originator_id", "14001");
            o.addProperty("originator_name", "周主任");
            o.addProperty("originator_position_name", "主任");
            o.addProperty("create_time", String.valueOf(now));
            o.addProperty("expect_complete_time", String.valueOf(now + 86400 * 10));
            server.table("oversees").add(o);
            oversees.add(o);
        }
        // One request, counted under 请示 as (1) in the centre's tabs.
        request = new JsonObject();
        request.addProperty("apply_id", "14701");
        request.addProperty("title", "管网验收请示");
        request.addProperty("des", "请安排验收");
        request.addProperty("apply_type_id", "2");
        request.addProperty("status", "0");
        request.addProperty("apply_user", "14002");
        request.addProperty("receive_unit", "14011");
        request.addProperty("insert_time", String.valueOf(now));
        // Every list field is present as an empty array, so code reading these members finds
        // arrays rather than absent members.
        for (String f : new String[]{"units", "circulations", "records", "files", "textFiles"}) request.add(f, new JsonArray());
        server.table("request_applys").add(request);
    }

    @After
    public void removeItems() {
        // Removes the objects by the references kept in oversees and request, which must still be
        // the ones added in addItems.
        for (JsonObject o : oversees) server.table("oversees").remove(o);
        server.table("request_applys").remove(request);
    }

    /**
     * Delegates so tab texts are joined the same way in both test classes: each title followed by
     * one space, with the trailing space trimmed.
     */
    static String tabs(TabLayout t) {
        return ProjectListTest.tabs(t);
    }

    @Test
    public void pendingItemsShowInTabsWithTheirCounts() throws Exception {
        Kp.login(Kp.CENTRE);
        CityToDoActivity a = launch(CityToDoActivity.class, new Intent(RuntimeEnvironment.getApplication(), CityToDoActivity.class)
                .putExtra("permissions", (Serializable) new ArrayList<GetUserPermissions.Permission>()));
        assertEquals("待办事项", ((TextView) a.findViewById(R.id.base_tv_title)).getText().toString());
        TabLayout t = a.findViewById(R.id.tb_title_supervision);
        // The counts only appear after the requests return, so the joined titles are polled until
        // they match instead of being read once.
        waitFor("the counts", () -> "督办(1) 批示(2) 请示(1)".equals(tabs(t)));
        XListView duban = Kp.page(a, "task_type", "1").findViewById(R.id.xlv_fragment);
        // Keeps the first row's text up to its first " |" and cuts a trailing yyyy-MM-dd date,
        // because create_time is the current time and would change the text each day the test
        // runs.
        assertEquals("金山大道征迁督办 处理中 主任周主任", Kp.rows(duban).split(" \\|")[0].replaceAll(" \\d{4}-\\d\\d-\\d\\d$", ""));
        // Tapping the row must start the instruction detail screen, with the task's id passed as
        // the "id" extra.
        Kp.clickRow(duban, "金山大道征迁督办");
        Intent next = nextStarted(a);
        assertEquals(InstructionParentDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("14601", next.getStringExtra("id"));
        String pishi = Kp.rows((XListView) Kp.page(a, "task_type", "2").findViewById(R.id.xlv_fragment));
        assertTrue(pishi, pishi.contains("水厂扩建批示") && pishi.contains("大桥汛期批示"));
    }

    @Test
    public void openedWithoutPermissionsAfterAFailedLookupItStillLists() throws Exception {
        Kp.login(Kp.MANAGER);
        CityToDoActivity a = launch(CityToDoActivity.class, new Intent(RuntimeEnvironment.getApplication(), CityToDoActivity.class));
        TabLayout t = a.findViewById(R.id.tb_title_supervision);
        // Read right after launch with no permissions extra, so only the three bare titles are
        // expected, with no counts.
        assertEquals("督办 批示 请示", tabs(t));
        // every page got its arguments (the lists would throw without them)
        assertTrue(Kp.page(a, "task_type", "1") != null && Kp.page(a, "task_type", "2") != null);
    }

    @Test
    public void theSupervisionDirectorAndABureauChiefGetTheirTabs() throws Exception {
        // 王主任 (督查室) and 钱局长 (经发局), each the head of a level-2 area's department
        for (String loginid : new String[]{"13800000001", "13811000003"}) {
            Kp.login(loginid);
            CityToDoActivity a = launch(CityToDoActivity.class, new Intent(RuntimeEnvironment.getApplication(), CityToDoActivity.class)
                    .putExtra("permissions", (Serializable) new ArrayList<GetUserPermissions.Permission>()));
            // Lets pending work finish first; the regex then strips any "(n)" count so only the
            // three titles are compared for each user.
            settle();
            // The loginid is the assertion message, so a failure names the user whose tabs were
            // wrong.
            assertEquals(loginid, "督办 批示 请示", tabs(a.findViewById(R.id.tb_title_supervision)).replaceAll("\\(\\d+\\)", ""));
        }
    }

    @Test
    public void engineeringStatusOpensWithItsTitle() {
        EngineeringStatusActivity a = launch(EngineeringStatusActivity.class, new Intent(RuntimeEnvironment.getApplication(), EngineeringStatusActivity.class));
        assertEquals("工程状态", ((TextView) a.findViewById(R.id.base_tv_title)).getText().toString());
    }
}
