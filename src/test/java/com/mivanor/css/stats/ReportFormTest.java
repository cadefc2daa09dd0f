/*
 * Tests the 报表 entry in IntegratedManagementActivity's title bar, which appears or stays blank
 * depending on the tab and on the logged-in user, together with ReportFormActivity. Each report
 * type has its own title and its own HTML page, and the URL handed to the WebView carries the
 * year, the month and the user id. waitUrl polls the shadow WebView until the expected page name
 * appears in the last URL given to it. Picking a month in ReportFormActivity changes both the
 * shown month and the URL.
 */
package com.mivanor.css.stats;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.mivanor.css.JobTestBase;
import com.mivanor.css.R;
import com.mivanor.css.ui.KeyProject.IntegratedManagementActivity;
import com.mivanor.css.ui.statistics.ReportFormActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The monthly report page; only the URL the server names is handed to the WebView (nothing loads it). */
public class ReportFormTest extends JobTestBase {

    private static String right(android.app.Activity a) {
        return ((TextView) a.findViewById(R.id.base_tv_right1)).getText().toString();
    }

    private static String title(android.app.Activity a) {
        return ((TextView) a.findViewById(R.id.base_tv_title)).getText().toString();
    }

    private static String waitUrl(final ReportFormActivity r, final String page) throws Exception {
        final WebView wv = r.findViewById(R.id.wv_baobiao);
        // String.valueOf turns a URL that is still null into "null", so polling before the first
        // load fails the check without throwing.
        waitFor("the report URL", () -> String.valueOf(shadowOf(wv).getLastLoadedUrl()).contains("/" + page + ".html"));
        return shadowOf(wv).getLastLoadedUrl();
    }

    private IntegratedManagementActivity open(String loginid) throws Exception {
        Stats.login(RuntimeEnvironment.getApplication(), loginid);
        return launch(IntegratedManagementActivity.class, new Intent(RuntimeEnvironment.getApplication(), IntegratedManagementActivity.class));
    }

    @Test
    public void reportButtonOpensTheMonthsReportPage() throws Exception {
        IntegratedManagementActivity a = open("13800015001");
        tap(a.findViewById(R.id.btn_oversee));
        assertEquals("报表", right(a));
        tap(a.findViewById(R.id.base_tv_right1));
        Intent i = nextStarted(a);
        assertEquals(ReportFormActivity.class.getName(), i.getComponent().getClassName());
        // The oversight tab opens the report with type 1, and the request tab uses type 2.
        assertEquals(1, i.getIntExtra("type", 0));

        ReportFormActivity r = launch(ReportFormActivity.class, i);
        assertEquals("批示统计报表", title(r));
        // Calendar.MONTH counts from zero, hence the +1; the URL carries the month without
        // padding, as in month=2.
        Calendar now = Calendar.getInstance();
        // on the stand-in's own host (the web client's LAN address is served by nothing here)
        assertEquals("http://server.example:8060/dhyt_rj/webclient/statistics/instructions.html?year=" + now.get(Calendar.YEAR)
                + "&month=" + (now.get(Calendar.MONTH) + 1) + "&user_id=15001", waitUrl(r, "instructions"));

        Stats.pick(r.findViewById(R.id.tv_change_time), 2026, 2, true);
        // The label pads the month to two digits, unlike the query parameter.
        assertEquals("2026年02月", ((TextView) r.findViewById(R.id.tv_time)).getText().toString());
        WebView wv = r.findViewById(R.id.wv_baobiao);
        waitFor("February's report", () -> shadowOf(wv).getLastLoadedUrl().contains("year=2026&month=2&"));
        // the page the WebView would show: February's 批示 per issuing department (政府办's one in hand; 督办 and
        // January's 批示 of 市委办 left out)
        String page = call("GET", shadowOf(wv).getLastLoadedUrl(), null, null);
        assertTrue(page, page.contains("<caption>批示统计报表 2026年2月 制表人：郑书记</caption>")
                && page.contains("<tr><td>政府办</td><td>1</td><td>0</td><td>1</td></tr>") && !page.contains("<td>市委办</td>"));
    }

    @Test
    public void reportEntryFollowsTabAndLevelAndTheProjectReportToggles() throws Exception {
        IntegratedManagementActivity a = open("13800015001");
        // On the tab the activity opens with, there is no report entry.
        assertEquals("", right(a));
        tap(a.findViewById(R.id.btn_application));
        assertEquals("报表", right(a));
        tap(a.findViewById(R.id.base_tv_right1));
        assertEquals(2, nextStarted(a).getIntExtra("type", 0));
        tap(a.findViewById(R.id.btn_keyproject));
        // The key-project tab removes the entry again and instead loads the progress page in the
        // WebView of the outer pager's fourth page.
        assertEquals("", right(a));
        // the key-project tab shows this month's progress report in place
        android.support.v4.view.ViewPager vp = a.findViewById(R.id.vp_task);
        final WebView page = ((android.support.v4.app.FragmentPagerAdapter) vp.getAdapter()).getItem(3).getView().findViewById(R.id.wv_baobiao);
        waitFor("the progress report", () -> String.valueOf(shadowOf(page).getLastLoadedUrl()).contains("/statistics/projectProgress.html?year="));

        // a department of a level-2 area gets no report entry
        IntegratedManagementActivity b = open("13800000001");
        tap(b.findViewById(R.id.btn_oversee));
        assertEquals("", right(b));

        // Type 3 is launched directly; its first page is projects.html under the key-project
        // statistics title.
        ReportFormActivity r = launch(ReportFormActivity.class, new Intent(RuntimeEnvironment.getApplication(), ReportFormActivity.class).putExtra("type", 3));
        assertEquals("重点项目统计报表", title(r));
        waitUrl(r, "projects");
        tap(r.findViewById(R.id.base_tv_right1));
        // The right button switches to the progress page, and its label changes to 统计表, naming the
        // page it now leads back to.
        assertEquals("重点项目推进情况表", title(r));
        assertEquals("统计表", right(r));
        waitUrl(r, "projectProgress");
    }
}
