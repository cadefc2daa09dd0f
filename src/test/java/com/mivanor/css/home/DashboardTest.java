/*
 * Checks the home page's wheel menu for several logins. For login 13800000001 it checks a to-do
 * badge, whose count must match the to-do screen's tab titles and caps at 99+. It also checks that
 * each of the five entries starts a given activity whose permission list equals what the server
 * answers for the matching group. For the project logins, entry 1 opens approval for the current
 * project and the others only toast 开发中. Fixture helpers add rows to the server's oversees and
 * request_applys tables, so seeding has to happen before openHome launches MainActivity.
 */
package com.mivanor.css.home;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.mivanor.css.R;
import com.mivanor.css.bean.GetUserPermissions;
import com.mivanor.css.bean.KeyProjectList;
import com.mivanor.css.ui.KeyProject.CityToDoActivity;
import com.mivanor.css.ui.MainActivity;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class DashboardTest extends HomeTestBase {

    /**
     * Looks for the next started Intent on main first, then on the project fragment's host
     * activity, and returns null when neither has one.
     */
    private Intent started(MainActivity main) {
        Intent i = nextStarted(main);
        return i != null ? i : nextStarted(projectFragment(main).getActivity());
    }

    /**
     * Polls started through waitFor until it yields an Intent. The one-element array lets the
     * lambda hand the found Intent out, since a lambda may only capture effectively final locals.
     * It is used where the start may come later than the tap.
     */
    private Intent waitStarted(final MainActivity main) throws Exception {
        final Intent[] i = new Intent[1];
        waitFor("a screen to start", () -> (i[0] = started(main)) != null);
        return i[0];
    }

    /**
     * Drops everything up to the last dot of the component's short class name, so
     * .ui.KeyProject.CityToDoActivity becomes CityToDoActivity. Throws NullPointerException if the
     * Intent names no component.
     */
    private static String target(Intent i) {
        return i.getComponent().getShortClassName().replaceAll(".*\\.", "");
    }

    @SuppressWarnings("unchecked")
    private static List<String> permissions(Intent i) {
        List<String> names = new ArrayList<>();
        // The permissions extra is read as a serialized List of Permission, which is why the
        // unchecked cast is suppressed. A missing extra throws NullPointerException when the loop
        // starts. Only sole_name is kept, in list order, so comparisons with answered are
        // order-sensitive.
        for (GetUserPermissions.Permission p : (List<GetUserPermissions.Permission>) i.getSerializableExtra("permissions")) {
            names.add(p.sole_name);
        }
        return names;
    }

    /** The permission names the stand-in answers for that group. */
    private List<String> answered(MainActivity main, String group) throws Exception {
        List<String> names = new ArrayList<>();
        // Asks the server directly, with the stored token, for the group's permissions (group is a
        // path suffix such as ALL, OVERSEE or APPLY) and keeps each sole_name in the order
        // returned.
        for (com.google.gson.JsonElement e : HomeLogin.get(main, "/getUserPermissions/" + group)
                .getAsJsonObject().getAsJsonArray("permissions")) {
            names.add(e.getAsJsonObject().get("sole_name").getAsString());
        }
        return names;
    }

    /** Adds n in-hand tasks of task_type (1 督办, 2 批示) that 王主任 (101) gave out. */
    private void tasksOfWang(String taskType, int n) {
        // Ids are "19" + taskType + index; taskType 1 with i 0 gives 1910. Status 2 with
        // oversee_type 2 is what the javadoc calls in hand, and create_time is the current time in
        // Unix seconds.
        for (int i = 0; i < n; i++) {
            JsonObject o = new JsonObject();
            o.addProperty("id", "19" + taskType + i);
            o.addProperty("task_type", taskType);
            o.addProperty("title", "待办任务" + taskType + i);
            o.addProperty("details", "待办任务");
            o.addProperty("status", "2");
            o.addProperty("oversee_type", "2");
            o.addProperty("originator_id", "101");
            o.addProperty("create_time", String.valueOf(System.currentTimeMillis() / 1000));
            server.table("oversees").add(o);
        }
    }

    /** A request sent to 王主任 (101), waiting for him. */
    private void requestToWang() {
        JsonObject a = new JsonObject();
        a.addProperty("apply_id", "19701");
        a.addProperty("title", "管网验收请示");
        a.addProperty("des", "请安排验收");
        a.addProperty("apply_type_id", "2");
        a.addProperty("status", "0");
        a.addProperty("apply_user", "102");
        a.addProperty("receive_user", "101");
        a.addProperty("insert_time", String.valueOf(System.currentTimeMillis() / 1000));
        // The five list-valued fields are present as empty JSON arrays rather than absent.
        for (String f : new String[]{"units", "circulations", "records", "files", "textFiles"}) a.add(f, new com.google.gson.JsonArray());
        server.table("request_applys").add(a);
    }

    /** The tab titles of the to-do screen that the wheel's 待办事项 entry opens (a tab with rows shows their count). */
    private String toDoTabs(MainActivity main) throws Exception {
        // Taps entry 1, launches the CityToDoActivity it starts and settles so the tab titles
        // carry the loaded counts. The titles are joined by single spaces and trimmed, for example
        // "督办(1) 批示(2) 请示(1)".
        tap(wheel(main).views.get(1));
        CityToDoActivity todo = launch(CityToDoActivity.class, waitStarted(main));
        settle();
        android.support.design.widget.TabLayout t = todo.findViewById(R.id.tb_title_supervision);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < t.getTabCount(); i++) sb.append(t.getTabAt(i).getText()).append(' ');
        return sb.toString().trim();
    }

    @Test
    public void governmentUserSeesToDoCountAndEachEntryOpensItsScreen() throws Exception {
        // One 督办 task, two 批示 tasks and one request, seeded before login, give the badge 1 + 2 + 1
        // = 4.
        tasksOfWang("1", 1);
        tasksOfWang("2", 2);
        requestToWang();
        MainActivity main = openHome("13800000001");
        waitFor("the to-do badge", () -> badge(main, 1).getVisibility() == View.VISIBLE);
        // The label text ends with a space, so the exact string includes it.
        assertEquals("待办事项 ", ((TextView) wheel(main).views.get(1).findViewById(R.id.id_circle_menu_item_text)).getText().toString());
        // the badge counts what the to-do tabs list
        assertEquals("4", badge(main, 1).getText().toString());
        assertEquals("督办(1) 批示(2) 请示(1)", toDoTabs(main));
        View page = projectFragment(main).getView();
        // For this login the project menu button is GONE and the left drawer's wrapped adapter
        // holds zero rows. The HeaderViewListAdapter cast relies on the list having a header.
        assertEquals(View.GONE, page.findViewById(R.id.iv_menu).getVisibility());
        // no project menu for this user type
        assertEquals(0, ((android.widget.HeaderViewListAdapter) ((android.widget.ListView) main.findViewById(R.id.xlv_left_menu))
                .getAdapter()).getWrappedAdapter().getCount());

        // Entries 0 and 2 start at once, so started is enough; entries 1, 3 and 4 carry
        // permissions and are awaited.
        tap(wheel(main).views.get(0));
        assertEquals("KeyProjectManageActivity", target(started(main)));

        tap(wheel(main).views.get(1));
        Intent todo = waitStarted(main);
        assertEquals("CityToDoActivity", target(todo));
        // The to-do screen gets the full ALL list, equal in content and order to the server's
        // answer.
        assertEquals(answered(main, "ALL"), permissions(todo));

        tap(wheel(main).views.get(2));
        assertEquals("IntegratedManagementActivity", target(started(main)));

        tap(wheel(main).views.get(3));
        Intent oversee = waitStarted(main);
        assertEquals("SupervisionMattersActivity", target(oversee));
        // The supervision screen also gets user_type_id "1" as a string extra.
        assertEquals("1", oversee.getStringExtra("user_type_id"));
        assertEquals(answered(main, "OVERSEE"), permissions(oversee));

        tap(wheel(main).views.get(4));
        Intent apply = waitStarted(main);
        assertEquals("RequestActivity", target(apply));
        // This login's APPLY list includes APPLY_ADD, unlike the list of login 13800000002 in the
        // next test.
        assertTrue(permissions(apply).contains("APPLY_ADD"));
        assertEquals(answered(main, "APPLY"), permissions(apply));

        // The page's own shortcuts: the to-do icon opens the same CityToDoActivity as entry 1,
        // while news and application items open their screens at once.
        tap(page.findViewById(R.id.iv_todo));
        assertEquals("CityToDoActivity", target(waitStarted(main)));
        tap(page.findViewById(R.id.ll_news));
        assertEquals("NewsPublicityActivity", target(started(main)));
        tap(page.findViewById(R.id.ll_application_item));
        assertEquals("ApplicationItemActivity", target(started(main)));
    }

    @Test
    public void toDoBadgeCapsAtNinetyNineAndHidesAtZero() throws Exception {
        // nothing to do: no badge, and the to-do tabs list nothing
        MainActivity none = openHome("13800000001");
        // With nothing seeded there is no badge to wait for, so the wait is on the project content
        // being shown. Settle then lets the count arrive before the badge is checked.
        waitFor("the to-do count", () -> projectFragment(none).getView().findViewById(R.id.ll_project_content).isShown());
        settle();
        assertEquals(View.GONE, badge(none, 1).getVisibility());
        // Zero counts leave the tab titles without parentheses.
        assertEquals("督办 批示 请示", toDoTabs(none));

        // 120 tasks exceed 99, so a fresh MainActivity shows 99+ instead of 120.
        tasksOfWang("1", 120);
        MainActivity main = openHome("13800000001");
        waitFor("the to-do badge", () -> badge(main, 1).getVisibility() == View.VISIBLE);
        assertEquals("99+", badge(main, 1).getText().toString());

        // a user with nothing to do: no badge, and the request entry gets only that user's permissions
        MainActivity other = openHome("13800000002");
        waitFor("the to-do count", () -> projectFragment(other).getView().findViewById(R.id.ll_project_content).isShown());
        assertEquals(View.GONE, badge(other, 1).getVisibility());
        tap(wheel(other).views.get(4));
        List<String> names = permissions(waitStarted(other));
        // This login's APPLY list has APPLY_SEND but lacks APPLY_ADD.
        assertTrue(names.contains("APPLY_SEND") && !names.contains("APPLY_ADD"));
    }

    @Test
    public void projectUserOpensApprovalOfTheChosenProjectOtherEntriesAreInDevelopment() throws Exception {
        MainActivity main = openHome("13800004091");
        TextView title = projectFragment(main).getView().findViewById(R.id.tv_title);
        // The first project's name in the title shows the project list has loaded.
        waitFor("the first project", () -> "滨江大道改造工程".equals(title.getText().toString()));
        // For this login entry 1 is labelled 审批申请 instead of 待办事项.
        assertEquals("审批申请 ", ((TextView) wheel(main).views.get(1).findViewById(R.id.id_circle_menu_item_text)).getText().toString());
        // Entries 0, 2, 3 and 4 only toast, and the assertNull below checks that none of them
        // started a screen.
        for (int pos : new int[]{0, 2, 3, 4}) {
            tap(wheel(main).views.get(pos));
            assertEquals("开发中", toastText());
        }
        assertNull(started(main));

        tap(wheel(main).views.get(1));
        // Approval opens at once, carrying the current project's id, type, department and the
        // serialized project. The values are those of the first project, 4001.
        Intent i = started(main);
        assertEquals("ApprovalApplyActivity", target(i));
        assertEquals("4001", i.getStringExtra("project_id"));
        assertEquals("1", i.getStringExtra("project_type"));
        assertEquals("21", i.getStringExtra("department_id"));
        assertEquals("项目科", i.getStringExtra("department_name"));
        assertEquals("yt-4001", ((KeyProjectList.Projects) i.getSerializableExtra("project")).yt_project_key);
    }

    @Test
    public void projectUserWithoutProjectsHasNoMenuAndNoApproval() throws Exception {
        // For a login with no projects, the menu button and the project header become INVISIBLE,
        // not GONE as for the government login. Entry 1 then only toasts.
        MainActivity main = openHome("13800004090");
        View page = projectFragment(main).getView();
        waitFor("the empty project list", () -> page.findViewById(R.id.iv_menu).getVisibility() == View.INVISIBLE);
        assertEquals(View.INVISIBLE, page.findViewById(R.id.ll_project).getVisibility());
        tap(wheel(main).views.get(1));
        assertEquals("开发中", toastText());
        assertNull(started(main));
    }
}
