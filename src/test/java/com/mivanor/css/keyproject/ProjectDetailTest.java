/*
 * Drives the detail screen of a key project. Each test opens a project from the 全部 tab of its
 * type's list, reaches the overview or the progress-report page, and follows a report into its
 * detail screen or the screen that creates one. openFromList, reports and survey are shared steps:
 * the last two scan the fragment manager for their page's fragment and wait for its data before
 * returning. Started activities do not run by themselves. A test takes the intent with
 * nextStarted, launches the target and hands its result back with receiveResult, which is what
 * makes the detail screen reload after a review or a new report. Where the screen cannot show a
 * change, the server tables are read directly.
 */
package com.mivanor.css.keyproject;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.mivanor.css.JobTestBase;
import com.mivanor.css.R;
import com.mivanor.css.ui.KeyProject.KeyProjectActivity;
import com.mivanor.css.ui.KeyProject.KeyProjectDetailActivity;
import com.mivanor.css.ui.KeyProject.KeyProjectProcessDetailActivity;
import com.mivanor.css.ui.KeyProject.KeyProjectProcessFragment;
import com.mivanor.css.ui.KeyProject.KeyProjectSurveyFragment;
import com.mivanor.css.ui.KeyProject.NewProjectProcessActivity;
import com.mivanor.css.utils.TimeUtil;
import com.mivanor.css.view.TimePickerView;
import com.mivanor.css.view.XListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Project overview, monthly progress reports, review a report, add a report. */
public class ProjectDetailTest extends JobTestBase {

    /** Opens the overview of a project from its row in the list of a type, tab 全部. */
    static KeyProjectDetailActivity openFromList(String projectType, String name) throws Exception {
        // Goes through the list screen so the detail intent carries exactly the extras that the
        // row sets, not ones built by the test.
        KeyProjectActivity a = ProjectListTest.openProjects(projectType);
        // Tab type "0" is the 全部 page, which list selects as the last tab when its page does not
        // exist yet.
        XListView all = ProjectListTest.list(a, "0");
        // The project-name view of the row opens the detail; shownRow scrolls the row into view
        // first so the tapped view is laid out.
        tap(Kp.shownRow(all, name).findViewById(R.id.tv_project));
        return launch(KeyProjectDetailActivity.class, nextStarted(a));
    }

    static ListView reports(KeyProjectDetailActivity d) throws Exception {
        // Switches the pager to the reports page before the loop searches the fragments the
        // manager holds for it.
        tap(d.findViewById(R.id.btn_process));
        for (Fragment f : d.getSupportFragmentManager().getFragments()) {
            if (f instanceof KeyProjectProcessFragment) {
                ListView list = f.getView().findViewById(R.id.list_view);
                // Returns only after the list has at least one data row, so callers need a project
                // that has reports; headers are not counted because Kp.count unwraps a header
                // adapter.
                waitFor("the reports", () -> Kp.count(list) > 0);
                return list;
            }
        }
        throw new AssertionError("no reports page");
    }

    static String survey(KeyProjectDetailActivity d) throws Exception {
        for (Fragment f : d.getSupportFragmentManager().getFragments()) {
            if (f instanceof KeyProjectSurveyFragment) {
                TextView type = f.getView().findViewById(R.id.tv_project_type);
                // The project-type field is filled only when the data arrives, so a non-empty text
                // is taken as the sign that the whole page can be read.
                waitFor("the overview", () -> type.getText().length() > 0);
                return Kp.text(f.getView());
            }
        }
        throw new AssertionError("no overview page");
    }

    @Test
    public void overviewShowsTheProjectWithItsPeopleAndFiles() throws Exception {
        Kp.login(Kp.CENTRE);
        KeyProjectDetailActivity d = openFromList("1", "金山大道工程");
        String shown = survey(d);
        // Each expected piece is a label with its value, or a file name under 图片 or 附件. The start
        // time is formatted with the app's own TimeUtil, so the test and the screen agree on
        // format and time zone.
        for (String s : new String[]{"金山大道工程", "项目类型：基建项目", "开始时间：" + TimeUtil.parseTime("1740787200", TimeUtil.BAR_YMD),
                "分管单位：城建指挥部", "金山大道全长3.2公里", "建设地点：象湖镇", "责任领导：周主任", "挂接人员：吴经理",
                "责任领导(备注)：每月调度一次", "图片", "效果图.jpg", "附件", "立项批复.pdf"}) {
            assertTrue(s + " in " + shown, shown.contains(s));
        }
        // A top-level project has no parent, so the parent-name label must not be shown.
        assertTrue(shown, !shown.contains("主项目名"));
        assertTrue(d.findViewById(R.id.btn_survey).isSelected());

        // A sub-project of type 99 must show its parent's name and have no 附件 section.
        KeyProjectDetailActivity son = openFromList("99", "红都水厂二期管网");
        String sonShown = survey(son);
        assertTrue(sonShown, sonShown.contains("主项目名：红都水厂扩建") && sonShown.contains("红都水厂二期管网")
                && sonShown.contains("项目类型：其他项目") && !sonShown.contains("附件"));
    }

    @Test
    public void reportsAreListedNewestFirstWithTheirState() throws Exception {
        Kp.login(Kp.MANAGER);
        KeyProjectDetailActivity d = openFromList("1", "金山大道工程");
        ListView list = reports(d);
        assertTrue(d.findViewById(R.id.btn_process).isSelected());
        // The reports page is item 1 of the pager; the overview test finds the survey button
        // selected instead.
        assertEquals(1, ((android.support.v4.view.ViewPager) d.findViewById(R.id.view_pager)).getCurrentItem());
        String rows = Kp.rows(list);
        // Both months must be present and the newer must come first in the joined row texts;
        // indexOf of the newer is checked for being at least 0, so a missing row fails rather than
        // passing as -1.
        assertTrue(rows, rows.indexOf("2026年2月 未审阅") >= 0 && rows.indexOf("2026年2月 未审阅") < rows.indexOf("2026年1月 已审阅"));
        // a person in charge reads a report but may not review it
        Kp.clickRow(list, "2026年2月");
        Intent toReport = nextStarted(d);
        // The row starts the report screen with the report's id as the project_progress_details_id
        // extra.
        assertEquals("14402", toReport.getStringExtra("project_progress_details_id"));
        KeyProjectProcessDetailActivity report = launch(KeyProjectProcessDetailActivity.class, toReport);
        TextView cycle = report.findViewById(R.id.tv_cycle_time);
        // The cycle text is filled only when the report loads, so it signals that the scroll view
        // can be read.
        waitFor("the report", () -> cycle.getText().length() > 0);
        String shown = Kp.text(report.findViewById(R.id.scroll_view));
        for (String s : new String[]{"金山大道工程", "周期：2026年2月", "是否开工：开工", "年度投资计划：50000000元",
                "本月完成投资：3500000元", "排水管铺设过半", "雨季影响工期", "现场.jpg", "月报.pdf"}) {
            assertTrue(s + " in " + shown, shown.contains(s));
        }
        // The review button stays hidden for a person in charge, who may read but not review.
        assertEquals(View.GONE, report.findViewById(R.id.tv_finish).getVisibility());

        KeyProjectDetailActivity son = openFromList("99", "红都水厂二期管网");
        assertTrue(Kp.rows(reports(son)).contains("2026年1月 已驳回"));
    }

    @Test
    public void theCentreReviewsAReportOnce() throws Exception {
        Kp.login(Kp.CENTRE);
        KeyProjectDetailActivity d = openFromList("1", "瑞金大桥");
        ListView list = reports(d);
        Kp.clickRow(list, "2026年2月 未审阅");
        Intent toReport = nextStarted(d);
        // Two screens from one intent; the second is opened before the review and is used
        // afterwards to show the server refusing a repeat.
        KeyProjectProcessDetailActivity report = launch(KeyProjectProcessDetailActivity.class, toReport);
        KeyProjectProcessDetailActivity second = launch(KeyProjectProcessDetailActivity.class, toReport);
        TextView review = report.findViewById(R.id.tv_finish);
        // The review button becomes visible only after the report has loaded for a user who may
        // review.
        waitFor("the review button", () -> review.getVisibility() == View.VISIBLE);
        tap(review);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("是否审阅", String.valueOf(shadowOf(ask).getMessage()));
        // Confirming the dialog sends the review; on success the screen sets RESULT_OK and
        // finishes, which is what the test waits for.
        tap(ask.getButton(AlertDialog.BUTTON_POSITIVE));
        waitFor("the review", report::isFinishing);
        assertEquals("审阅成功", toastText());
        assertEquals(Activity.RESULT_OK, shadowOf(report).getResultCode());
        // Reads the server table directly: status "2" on this report is what the reloaded list
        // then shows as 已审阅.
        assertEquals("2", server.find("project_progress", "project_progress_details_id", "14404").get("status").getAsString());
        // Hands the report screen's result back to the detail screen as the framework would, which
        // triggers the reload waited for next.
        shadowOf(d).receiveResult(toReport, Activity.RESULT_OK, shadowOf(report).getResultIntent());
        waitFor("the reload", () -> Kp.rows(list).contains("2026年2月 已审阅"));

        // a screen opened before the review: the server refuses a second one
        TextView again = second.findViewById(R.id.tv_finish);
        // The second screen still loaded the unreviewed report, so it shows the review button even
        // though the server has already recorded the review.
        waitFor("the second screen", () -> again.getVisibility() == View.VISIBLE);
        tap(again);
        tap(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
        // The server's refusal arrives as a toast and leaves the screen open, unlike the success
        // path that finishes it.
        waitFor("the refusal", () -> "该进度已审阅".equals(toastText()));
        assertTrue(!second.isFinishing());
    }

    @Test
    public void addAMonthlyReportThatTheCentreCanReview() throws Exception {
        Kp.login(Kp.CENTRE);
        KeyProjectDetailActivity d = openFromList("99", "红都水厂二期管网");
        // The add button is visible for the centre on this sub-project's detail screen.
        assertEquals(View.VISIBLE, d.findViewById(R.id.iv_add).getVisibility());
        tap(d.findViewById(R.id.iv_add));
        Intent toNew = nextStarted(d);
        assertEquals(NewProjectProcessActivity.class.getName(), toNew.getComponent().getClassName());
        // For a sub-project the intent carries project_son_id; the last test builds its own intent
        // with project_id instead.
        assertEquals("14103", toNew.getStringExtra("project_son_id"));
        NewProjectProcessActivity n = launch(NewProjectProcessActivity.class, toNew);
        assertEquals("子项目：红都水厂二期管网", ((TextView) n.findViewById(R.id.tv_project_name_two)).getText().toString());

        View done = n.findViewById(R.id.tv_finish);
        // Each tap of done stops at the first missing input and shows its toast, in order: the
        // period, the annual investment, then the problems; the fields set between taps move the
        // check one step on.
        tap(done);
        assertEquals("请选择周期！", toastText());
        ProjectListTest.pick(n, R.id.tv_time, "2026年03月01日");
        // The picker takes a full date, but the field keeps only year and month because reports
        // are monthly.
        assertEquals("2026年03月", ((TextView) n.findViewById(R.id.tv_time)).getText().toString());
        tap(done);
        assertEquals("请输入年度投资金额！", toastText());
        ((TextView) n.findViewById(R.id.et_input_money)).setText("20000000");
        ((TextView) n.findViewById(R.id.et_finish_money)).setText("1500000");
        ((TextView) n.findViewById(R.id.et_target_task)).setText("完成主管铺设");
        ((TextView) n.findViewById(R.id.et_complete_situation)).setText("铺设4公里");
        tap(done);
        assertEquals("请输入存在问题！", toastText());
        ((TextView) n.findViewById(R.id.et_existence_problem)).setText("管材到货慢");
        // Picks the not-started choice, which the report later shows as 是否开工：未开工.
        tap(n.findViewById(R.id.tv_start)); // 未开工
        // a photo from the album
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "管沟.jpg");
        // Writes a small file into the cache directory so that a real file Uri can be returned as
        // the album result.
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write(new byte[]{(byte) 0xFF, (byte) 0xD8, 1, 2, 3});
        }
        tap(n.findViewById(R.id.iv_take_photo));
        // The dialog's negative button starts the album; returning the file's Uri with RESULT_OK
        // adds one child to ll_pic.
        tap(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE));
        Intent album = nextStarted(n);
        shadowOf(n).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        assertEquals(1, ((LinearLayout) n.findViewById(R.id.ll_pic)).getChildCount());
        tap(done);
        // A successful save finishes the screen, so the test waits for that rather than for the
        // toast.
        waitFor("the report", n::isFinishing);
        assertEquals("新建成功", toastText());

        // Passing the new screen's result back makes the detail screen reload its reports, where
        // the new month must appear as 未审阅.
        shadowOf(d).receiveResult(toNew, Activity.RESULT_OK, shadowOf(n).getResultIntent());
        ListView list = reports(d);
        waitFor("the new report", () -> Kp.rows(list).contains("2026年3月 未审阅"));
        Kp.clickRow(list, "2026年3月");
        KeyProjectProcessDetailActivity report = launch(KeyProjectProcessDetailActivity.class, nextStarted(d));
        TextView review = report.findViewById(R.id.tv_finish);
        waitFor("the review button", () -> review.getVisibility() == View.VISIBLE);
        String shown = Kp.text(report.findViewById(R.id.scroll_view));
        for (String s : new String[]{"主项目名：红都水厂扩建", "子项目名：红都水厂二期管网", "周期：2026年3月", "是否开工：未开工",
                "年度投资计划：20000000元", "铺设4公里", "管材到货慢", "管沟.jpg"}) {
            assertTrue(s + " in " + shown, shown.contains(s));
        }

        // the same month a second time is refused
        NewProjectProcessActivity twice = launch(NewProjectProcessActivity.class, toNew);
        ProjectListTest.pick(twice, R.id.tv_time, "2026年03月01日");
        // Every required field gets a value, so the refusal can only come from the server's check
        // for a report already filed that month.
        for (int id : new int[]{R.id.et_input_money, R.id.et_finish_money, R.id.et_target_task, R.id.et_complete_situation, R.id.et_existence_problem}) {
            ((TextView) twice.findViewById(id)).setText("1");
        }
        tap(twice.findViewById(R.id.tv_finish));
        waitFor("the refusal", () -> "该月进度已填报".equals(toastText()));
        assertTrue(!twice.isFinishing());
    }

    @Test
    public void aPeriodTurnedToButCancelledIsNotTaken() throws Exception {
        Kp.login(Kp.CENTRE);
        NewProjectProcessActivity n = launch(NewProjectProcessActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                NewProjectProcessActivity.class).putExtra("project_id", "14101").putExtra("project_name", "金山大道工程"));
        tap(n.findViewById(R.id.tv_time));
        TimePickerView picker = ProjectListTest.popup().getContentView().findViewById(R.id.tpv_base);
        // Turns the wheels as a user would, reporting the change through onValueChange, then
        // cancels; the period field must stay empty, so submitting stops at the period check.
        picker.setTime("2026年04月01日");
        picker.onValueChange(null, 0, 0);
        tap(ProjectListTest.popup().getContentView().findViewById(R.id.tv_cancle));
        for (int id : new int[]{R.id.et_input_money, R.id.et_finish_money, R.id.et_target_task, R.id.et_complete_situation, R.id.et_existence_problem}) {
            ((TextView) n.findViewById(id)).setText("1");
        }
        tap(n.findViewById(R.id.tv_finish));
        assertEquals("请选择周期！", toastText());
        assertTrue(!n.isFinishing());
    }
}
