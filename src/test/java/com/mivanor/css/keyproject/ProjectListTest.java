/*
 * Covers the key-project list flow: the type list that opens KeyProjectActivity, that screen's
 * role tabs with their rows and row buttons, and ScreenActivity's filter, whose result replaces
 * the visible list. The static helpers are shared with the other test classes. openProjects
 * launches the list for a type, list finds or selects the page for a tab type and waits for rows,
 * and tabs joins tab titles. popup, pick and search drive the date picker and the filter screen.
 * search returns the filter's projects from its result intent with result code 2, which the list
 * screen takes in through receiveResult. The one test that adds a server row removes it in a
 * finally block.
 */
package com.mivanor.css.keyproject;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.mivanor.css.JobTestBase;
import com.mivanor.css.R;
import com.mivanor.css.bean.KeyProjectList;
import com.mivanor.css.bean.KeyProjectType;
import com.mivanor.css.ui.ApproveApply.ApplyHistoryActivity;
import com.mivanor.css.ui.ApproveApply.ApplyReminderActivity;
import com.mivanor.css.ui.ApproveApply.ApprovalApplyActivity;
import com.mivanor.css.ui.ApproveApply.ReminderHistoryActivity;
import com.mivanor.css.ui.ApproveApply.SelectApplyTypeActivity;
import com.mivanor.css.ui.KeyProject.KeyProjectActivity;
import com.mivanor.css.ui.KeyProject.KeyProjectDetailActivity;
import com.mivanor.css.ui.KeyProject.KeyProjectManageActivity;
import com.mivanor.css.ui.KeyProject.ScreenActivity;
import com.mivanor.css.ui.KeyProject.SelectPlaceActivity;
import com.mivanor.css.utils.TimeUtil;
import com.mivanor.css.view.TimePickerView;
import com.mivanor.css.view.XListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Choose a key-project type, browse key projects by role tab, filter them. */
public class ProjectListTest extends JobTestBase {

    /**
     * Only project_type is passed; the tabs shown then differ with the logged-in user, as the
     * centre and manager tests show.
     */
    static KeyProjectActivity openProjects(String projectType) {
        return launch(KeyProjectActivity.class, new Intent(RuntimeEnvironment.getApplication(), KeyProjectActivity.class)
                .putExtra("project_type", projectType));
    }

    static XListView list(Activity a, String type) throws Exception {
        TabLayout tabs = a.findViewById(R.id.tab_layout);
        // When no page carries this type, the last tab is selected. That suits type "0", 全部, which
        // is the last tab; a page for any other type must already exist.
        if (Kp.page((KeyProjectActivity) a, "type", type) == null) tabs.getTabAt(tabs.getTabCount() - 1).select();
        // Idling lets the newly selected tab's fragment be created before it is looked up.
        idle();
        XListView list = Kp.page((KeyProjectActivity) a, "type", type).findViewById(R.id.xlv_fragment);
        // Returns only once the page has data rows, so a tab without projects ends in waitFor's
        // failure instead of an empty list.
        waitFor("the projects of tab " + type, () -> Kp.count(list) > 0);
        return list;
    }

    static String tabs(TabLayout t) {
        StringBuilder sb = new StringBuilder();
        // Each title is followed by a space and the result is trimmed, so the manager's tabs read
        // "我负责的 全部".
        for (int i = 0; i < t.getTabCount(); i++) sb.append(t.getTabAt(i).getText()).append(' ');
        return sb.toString().trim();
    }

    @Test
    public void chooseATypeToOpenItsProjects() throws Exception {
        Kp.login(Kp.CENTRE);
        KeyProjectManageActivity a = launch(KeyProjectManageActivity.class, new Intent(RuntimeEnvironment.getApplication(), KeyProjectManageActivity.class));
        ListView types = a.findViewById(R.id.list_view);
        // The data-row count must equal the size of the project_types table, so every type is
        // listed; Kp.count leaves headers out.
        waitFor("the types", () -> Kp.count(types) == server.table("project_types").size());
        assertTrue(Kp.rows(types), Kp.rows(types).contains("基建项目") && Kp.rows(types).contains("其他项目"));
        // Tapping a type starts the project list with the type's id as project_type, 99 for 其他项目.
        Kp.clickRow(types, "其他项目");
        Intent next = nextStarted(a);
        assertEquals(KeyProjectActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("99", next.getStringExtra("project_type"));
    }

    @Test
    public void typesAreRefusedWithoutALogin() throws Exception {
        launch(KeyProjectManageActivity.class, new Intent(RuntimeEnvironment.getApplication(), KeyProjectManageActivity.class));
        waitFor("the refusal", () -> "登录已失效，请重新登录".equals(toastText()));
    }

    @Test
    public void theCentreBrowsesByTabAndRowsOpenTheirScreens() throws Exception {
        Kp.login(Kp.CENTRE);
        KeyProjectActivity a = openProjects("1");
        assertEquals("我审批的 我负责的 全部", tabs((TabLayout) a.findViewById(R.id.tab_layout)));
        // Type "2" is the 我审批的 page, the first tab for the centre.
        XListView approve = list(a, "2");
        String rows = Kp.rows(approve);
        // Only projects of type 1 appear, so the type-99 sub-project's parent is absent here.
        assertTrue(rows, rows.contains("金山大道工程") && rows.contains("瑞金大桥") && !rows.contains("红都水厂"));
        View row = Kp.shownRow(approve, "金山大道工程");
        String shown = Kp.text(row);
        assertTrue(shown, shown.contains("金山建设集团") && shown.contains("类型:基建-新建")
                && shown.contains(TimeUtil.parseTime("1740787200", TimeUtil.BAR_YMD)));
        assertEquals("3", ((TextView) row.findViewById(R.id.tv_over_time_num)).getText().toString());
        assertEquals(View.VISIBLE, row.findViewById(R.id.sl_over_time_num).getVisibility());

        // Each view of the row starts a different screen: ll_item the approval with the project
        // serialized and the tab type, tv_project the detail with id and name, and tv_reminders
        // the reminder screen.
        tap(row.findViewById(R.id.ll_item));
        Intent apply = nextStarted(a);
        assertEquals(ApprovalApplyActivity.class.getName(), apply.getComponent().getClassName());
        assertEquals("14101", ((KeyProjectList.Projects) apply.getSerializableExtra("project")).project_id);
        assertEquals("2", apply.getStringExtra("type"));
        tap(row.findViewById(R.id.tv_project));
        Intent detail = nextStarted(a);
        assertEquals(KeyProjectDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("14101", detail.getStringExtra("project_id"));
        assertEquals("金山大道工程", detail.getStringExtra("project_name"));
        // the management centre may press (催办) every project
        tap(row.findViewById(R.id.tv_reminders));
        assertEquals(ApplyReminderActivity.class.getName(), nextStarted(a).getComponent().getClassName());
        // The history button belongs to the activity, not to a row.
        tap(a.findViewById(R.id.tv_history));
        assertEquals(ApplyHistoryActivity.class.getName(), nextStarted(a).getComponent().getClassName());

        // Selects the 全部 tab, type "0", which list does by choosing the last tab.
        String all = Kp.rows(list(a, "0"));
        assertTrue(all, all.contains("金山大道工程") && all.contains("瑞金大桥"));
    }

    @Test
    public void aPressedProjectShowsHowOftenAndOpensTheHistory() throws Exception {
        // A reminder row for project 14104, the id the 瑞金大桥 row is checked to carry below.
        JsonObject pressed = new JsonObject();
        pressed.addProperty("project_remarks_id", "14801");
        pressed.addProperty("project_id", "14104");
        pressed.addProperty("type", "1");
        pressed.addProperty("remarks", "请加快桩基施工");
        server.table("project_reminders").add(pressed);
        // try/finally so the added reminder leaves the table even when an assertion fails, keeping
        // counts right for later tests.
        try {
            Kp.login(Kp.CENTRE);
            XListView approve = list(openProjects("1"), "2");
            View row = Kp.shownRow(approve, "瑞金大桥");
            assertEquals(View.VISIBLE, row.findViewById(R.id.ll_reminder_history).getVisibility());
            // The count shows the one reminder row added above.
            assertEquals("1", ((TextView) row.findViewById(R.id.tv_count)).getText().toString());
            // Kp.row builds a fresh view, so the other project's history block can be checked
            // without scrolling to it.
            assertEquals(View.GONE, Kp.row(approve, "金山大道工程").findViewById(R.id.ll_reminder_history).getVisibility());
            tap(row.findViewById(R.id.ll_reminder_history));
            // The list's context is the activity, so nextStarted can read the started intent from
            // it.
            Intent history = nextStarted((Activity) approve.getContext());
            assertEquals(ReminderHistoryActivity.class.getName(), history.getComponent().getClassName());
            assertEquals("14104", ((KeyProjectList.Projects) history.getSerializableExtra("project")).project_id);
        } finally {
            server.table("project_reminders").remove(pressed);
        }
    }

    @Test
    public void aPersonInChargeStartsOnHisOwnProjectsAndFiltersThem() throws Exception {
        Kp.login(Kp.MANAGER);
        KeyProjectActivity a = openProjects("1");
        // A person in charge gets only two tabs, without the approval tab.
        assertEquals("我负责的 全部", tabs((TabLayout) a.findViewById(R.id.tab_layout)));
        XListView mine = list(a, "1");
        assertEquals("金山大道工程", ((TextView) Kp.row(mine, "金山大道工程").findViewById(R.id.tv_key_project_name)).getText().toString());
        assertEquals(1, Kp.count(mine));
        // The reminder button is hidden for a person in charge.
        assertEquals(View.GONE, Kp.row(mine, "金山大道工程").findViewById(R.id.tv_reminders).getVisibility());
        // the filter asks for the first tab's list
        tap(a.findViewById(R.id.iv_search));
        Intent filter = nextStarted(a);
        assertEquals(ScreenActivity.class.getName(), filter.getComponent().getClassName());
        // The filter intent carries the first tab's type, 1 for this user, together with the
        // project type.
        assertEquals("1", filter.getStringExtra("type"));
        assertEquals("1", filter.getStringExtra("project_type"));
    }

    @Test
    public void filterByPlaceAndNatureReplacesTheVisibleList() throws Exception {
        Kp.login(Kp.CENTRE);
        KeyProjectActivity a = openProjects("1");
        XListView approve = list(a, "2");
        tap(a.findViewById(R.id.iv_search));
        Intent toScreen = nextStarted(a);
        ScreenActivity sc = launch(ScreenActivity.class, toScreen);

        tap(sc.findViewById(R.id.rl_select_local));
        Intent toPlace = nextStarted(sc);
        SelectPlaceActivity place = launch(SelectPlaceActivity.class, toPlace);
        XListView towns = place.findViewById(R.id.xlv_select_place);
        // Three towns are offered; two are picked and confirmed, and the place screen returns
        // result code 1.
        waitFor("the towns", () -> Kp.count(towns) == 3);
        Kp.clickRow(towns, "象湖镇");
        Kp.clickRow(towns, "九堡镇");
        tap(place.findViewById(R.id.tv_confirm));
        assertEquals(1, shadowOf(place).getResultCode());
        // The place result is handed to the filter screen, which shows one chip per chosen town.
        shadowOf(sc).receiveResult(toPlace, 1, shadowOf(place).getResultIntent());
        // Kp.text ends each text with a space; replace turns any doubled space into one before the
        // comparison.
        assertEquals("象湖镇 九堡镇 ", Kp.text(sc.findViewById(R.id.cfl)).replace("  ", " "));

        // The choice is taken by child position, so changing the order of ll_attribute's children
        // changes what this line taps.
        tap(((ViewGroup) sc.findViewById(R.id.ll_attribute)).getChildAt(2)); // 在建
        List<KeyProjectList.Projects> found = search(sc);
        assertEquals(1, found.size());
        assertEquals("瑞金大桥", found.get(0).project_name);
        // Result code 2 with the found projects replaces the rows of the visible page, leaving the
        // single match.
        shadowOf(a).receiveResult(toScreen, 2, shadowOf(sc).getResultIntent());
        assertEquals(1, Kp.count(approve));
        assertTrue(Kp.rows(approve).contains("瑞金大桥"));
    }

    @Test
    public void typeChipsNameAndEndDateFilterAndAClearedDateIsLeftOut() throws Exception {
        Kp.login(Kp.CENTRE);
        ScreenActivity sc = launch(ScreenActivity.class, new Intent(RuntimeEnvironment.getApplication(), ScreenActivity.class)
                .putExtra("type", "2").putExtra("project_type", "1"));
        tap(sc.findViewById(R.id.ll_select_type));
        Intent toTypes = nextStarted(sc);
        assertEquals(SelectApplyTypeActivity.class.getName(), toTypes.getComponent().getClassName());
        // what the type picker returns for 其他项目
        KeyProjectType picked = new Gson().fromJson("{\"projectTypes\":[{\"id\":99,\"project_type_name\":\"其他项目\"}]}", KeyProjectType.class);
        shadowOf(sc).receiveResult(toTypes, Activity.RESULT_OK, new Intent().putExtra("typeList", (Serializable) picked.projectTypes));
        assertTrue(Kp.text(sc.findViewById(R.id.cfl_type)).contains("其他项目"));
        ((TextView) sc.findViewById(R.id.et_project_name)).setText("管网");

        pick(sc, R.id.tv_start_time, "2026年01月01日");
        TextView start = sc.findViewById(R.id.tv_start_time);
        assertEquals("2026年01月01日", start.getText().toString());
        tap(start);
        // The clear button empties the start date; the search below must then leave it out, so
        // only type, name and end date filter.
        tap(popup().getContentView().findViewById(R.id.tv_clear));
        assertEquals("", start.getText().toString());
        pick(sc, R.id.tv_stop_time, "2026年06月30日");

        List<KeyProjectList.Projects> found = search(sc);
        assertEquals(1, found.size());
        // The sub-project is the only match for type 99, the name part and the end date.
        assertEquals("红都水厂二期管网", found.get(0).project_son_name);

        // the same type and name with an end date before the project began: nothing
        ScreenActivity early = launch(ScreenActivity.class, new Intent(RuntimeEnvironment.getApplication(), ScreenActivity.class)
                .putExtra("type", "2").putExtra("project_type", "99"));
        ((TextView) early.findViewById(R.id.et_project_name)).setText("管网");
        pick(early, R.id.tv_stop_time, "2025年12月30日");
        assertEquals(0, search(early).size());
    }

    @Test
    public void aCancelledStartDateIsNotTakenForTheEndDate() throws Exception {
        ScreenActivity sc = launch(ScreenActivity.class, new Intent(RuntimeEnvironment.getApplication(), ScreenActivity.class)
                .putExtra("type", "2").putExtra("project_type", "1"));
        tap(sc.findViewById(R.id.tv_start_time));
        TimePickerView picker = popup().getContentView().findViewById(R.id.tpv_base);
        picker.setTime("2025年01月01日");
        picker.onValueChange(null, 0, 0);
        // The start date was turned to but cancelled, so it must not be kept for either field.
        tap(popup().getContentView().findViewById(R.id.tv_cancle));
        // the end picker confirmed as it opens: today
        tap(sc.findViewById(R.id.tv_stop_time));
        // Submitting the end picker without turning it takes today's date, formatted as ZI_YMD
        // like the field, not the cancelled start date.
        tap(popup().getContentView().findViewById(R.id.tv_submit));
        assertEquals("", ((TextView) sc.findViewById(R.id.tv_start_time)).getText().toString());
        assertEquals(TimeUtil.getCurTime(TimeUtil.ZI_YMD), ((TextView) sc.findViewById(R.id.tv_stop_time)).getText().toString());
    }

    static PopupWindow popup() {
        // Each date field opens a popup window, so the latest one is the picker just opened.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** Opens the date picker of the field, turns it to the date and confirms. */
    static void pick(Activity a, int field, String date) {
        tap(a.findViewById(field));
        TimePickerView picker = popup().getContentView().findViewById(R.id.tpv_base);
        // setTime moves the wheels and onValueChange is called as a user's turn would call it, so
        // the change is reported before submit is tapped.
        picker.setTime(date);
        picker.onValueChange(null, 0, 0);
        tap(popup().getContentView().findViewById(R.id.tv_submit));
    }

    /**
     * The projects come back as a Serializable extra, so the cast to a list cannot be checked.
     */
    @SuppressWarnings("unchecked")
    static List<KeyProjectList.Projects> search(ScreenActivity sc) throws Exception {
        tap(sc.findViewById(R.id.btn_search));
        // The filter finishes itself when the search returns; only then are the result code and
        // intent set.
        waitFor("the search", sc::isFinishing);
        assertEquals(2, shadowOf(sc).getResultCode());
        assertFalse(shadowOf(sc).getResultIntent() == null);
        List<KeyProjectList.Projects> found = (List<KeyProjectList.Projects>) shadowOf(sc).getResultIntent().getSerializableExtra("projectLists");
        // A missing projectLists extra is read as an empty list, so callers can always call size.
        return found == null ? new ArrayList<KeyProjectList.Projects>() : found;
    }
}
