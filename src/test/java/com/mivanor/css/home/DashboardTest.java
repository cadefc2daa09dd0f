package com.mivanor.css.home;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.mivanor.css.R;
import com.mivanor.css.bean.GetUserPermissions;
import com.mivanor.css.bean.KeyProjectList;
import com.mivanor.css.ui.MainActivity;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class DashboardTest extends HomeTestBase {

    private Intent started(MainActivity main) {
        Intent i = nextStarted(main);
        return i != null ? i : nextStarted(projectFragment(main).getActivity());
    }

    private Intent waitStarted(final MainActivity main) throws Exception {
        final Intent[] i = new Intent[1];
        waitFor("a screen to start", () -> (i[0] = started(main)) != null);
        return i[0];
    }

    private static String target(Intent i) {
        return i.getComponent().getShortClassName().replaceAll(".*\\.", "");
    }

    @SuppressWarnings("unchecked")
    private static List<String> permissions(Intent i) {
        List<String> names = new ArrayList<>();
        for (GetUserPermissions.Permission p : (List<GetUserPermissions.Permission>) i.getSerializableExtra("permissions")) {
            names.add(p.sole_name);
        }
        return names;
    }

    /** The permission names the stand-in answers for that group. */
    private List<String> answered(MainActivity main, String group) throws Exception {
        List<String> names = new ArrayList<>();
        for (com.google.gson.JsonElement e : HomeLogin.get(main, "/getUserPermissions/" + group)
                .getAsJsonObject().getAsJsonArray("permissions")) {
            names.add(e.getAsJsonObject().get("sole_name").getAsString());
        }
        return names;
    }

    @Test
    public void governmentUserSeesToDoCountAndEachEntryOpensItsScreen() throws Exception {
        MainActivity main = openHome("13800000001");
        waitFor("the to-do badge", () -> badge(main, 1).getVisibility() == View.VISIBLE);
        assertEquals("待办事项 ", ((TextView) wheel(main).views.get(1).findViewById(R.id.id_circle_menu_item_text)).getText().toString());
        int total = HomeLogin.get(main, "/backlogCount").getAsJsonObject().getAsJsonObject("backlog").get("total").getAsInt();
        assertTrue(total > 0 && total < 100);
        assertEquals("" + total, badge(main, 1).getText().toString());
        View page = projectFragment(main).getView();
        assertEquals(View.GONE, page.findViewById(R.id.iv_menu).getVisibility());
        // no project menu for this user type
        assertEquals(0, ((android.widget.HeaderViewListAdapter) ((android.widget.ListView) main.findViewById(R.id.xlv_left_menu))
                .getAdapter()).getWrappedAdapter().getCount());

        tap(wheel(main).views.get(0));
        assertEquals("KeyProjectManageActivity", target(started(main)));

        tap(wheel(main).views.get(1));
        Intent todo = waitStarted(main);
        assertEquals("CityToDoActivity", target(todo));
        assertEquals(answered(main, "ALL"), permissions(todo));

        tap(wheel(main).views.get(2));
        assertEquals("IntegratedManagementActivity", target(started(main)));

        tap(wheel(main).views.get(3));
        Intent oversee = waitStarted(main);
        assertEquals("SupervisionMattersActivity", target(oversee));
        assertEquals("1", oversee.getStringExtra("user_type_id"));
        assertEquals(answered(main, "OVERSEE"), permissions(oversee));

        tap(wheel(main).views.get(4));
        Intent apply = waitStarted(main);
        assertEquals("RequestActivity", target(apply));
        assertTrue(permissions(apply).contains("APPLY_ADD"));
        assertEquals(answered(main, "APPLY"), permissions(apply));

        tap(page.findViewById(R.id.iv_todo));
        assertEquals("CityToDoActivity", target(waitStarted(main)));
        tap(page.findViewById(R.id.ll_news));
        assertEquals("NewsPublicityActivity", target(started(main)));
        tap(page.findViewById(R.id.ll_application_item));
        assertEquals("ApplicationItemActivity", target(started(main)));
    }

    @Test
    public void toDoBadgeCapsAtNinetyNineAndHidesAtZero() throws Exception {
        List<JsonObject> added = new ArrayList<>();
        for (int i = 0; i < 120; i++) {
            JsonObject row = new JsonObject();
            row.addProperty("user_id", "101");
            row.addProperty("kind", "oversee");
            server.table("backlogs").add(row);
            added.add(row);
        }
        try {
            MainActivity main = openHome("13800000001");
            waitFor("the to-do badge", () -> badge(main, 1).getVisibility() == View.VISIBLE);
            assertEquals("99+", badge(main, 1).getText().toString());
        } finally {
            for (JsonObject row : added) server.table("backlogs").remove(row);
        }

        // a user with nothing to do: no badge, and the request entry gets only that user's permissions
        MainActivity other = openHome("13800000002");
        waitFor("the to-do count", () -> projectFragment(other).getView().findViewById(R.id.ll_project_content).isShown());
        assertEquals(View.GONE, badge(other, 1).getVisibility());
        tap(wheel(other).views.get(4));
        List<String> names = permissions(waitStarted(other));
        assertTrue(names.contains("APPLY_SEND") && !names.contains("APPLY_ADD"));
    }

    @Test
    public void projectUserOpensApprovalOfTheChosenProjectOtherEntriesAreInDevelopment() throws Exception {
        MainActivity main = openHome("13800004091");
        TextView title = projectFragment(main).getView().findViewById(R.id.tv_title);
        waitFor("the first project", () -> "滨江大道改造工程".equals(title.getText().toString()));
        assertEquals("审批申请 ", ((TextView) wheel(main).views.get(1).findViewById(R.id.id_circle_menu_item_text)).getText().toString());
        for (int pos : new int[]{0, 2, 3, 4}) {
            tap(wheel(main).views.get(pos));
            assertEquals("开发中", toastText());
        }
        assertNull(started(main));

        tap(wheel(main).views.get(1));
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
        MainActivity main = openHome("13800004090");
        View page = projectFragment(main).getView();
        waitFor("the empty project list", () -> page.findViewById(R.id.iv_menu).getVisibility() == View.INVISIBLE);
        assertEquals(View.INVISIBLE, page.findViewById(R.id.ll_project).getVisibility());
        tap(wheel(main).views.get(1));
        assertEquals("开发中", toastText());
        assertNull(started(main));
    }
}
