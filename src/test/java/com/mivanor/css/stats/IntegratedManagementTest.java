/*
 * Robolectric tests that log in, launch IntegratedManagementActivity and check that its pie and
 * column charts show what the server returns for the same requests. The helpers walk two levels of
 * ViewPager. The pager under ll_zonghe holds one fragment per tab, and each of those fragments has
 * its own pager with the pie at 0 and the columns at 1. assertPie compares the pie page's list
 * rows and drawn slices with the JSON counts, entry by entry. Each test logs in before launching,
 * because both the activity and Stats.get use the token that login stores.
 */
package com.mivanor.css.stats;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mivanor.css.JobTestBase;
import com.mivanor.css.R;
import com.mivanor.css.ui.KeyProject.IntegratedManagementActivity;
import com.mivanor.css.view.chart.charts.PieChart;
import com.mivanor.css.view.chart.data.PieEntry;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import lecho.lib.hellocharts.model.Column;
import lecho.lib.hellocharts.model.ColumnChartData;
import lecho.lib.hellocharts.model.AxisValue;
import lecho.lib.hellocharts.view.ColumnChartView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The integrated-management statistics, reached from the home dashboard (no extras). */
public class IntegratedManagementTest extends JobTestBase {

    /**
     * Login has to come first so that the requests the activity sends on launch carry this user's
     * token.
     */
    private IntegratedManagementActivity open() throws Exception {
        Stats.login(RuntimeEnvironment.getApplication(), "13800015001");
        return launch(IntegratedManagementActivity.class, new android.content.Intent(RuntimeEnvironment.getApplication(), IntegratedManagementActivity.class));
    }

    /**
     * The callers read the returned fragment's view, so the fragment has to be one the pager has
     * already attached.
     */
    private static Fragment page(View root, int i) {
        ViewPager vp = root.findViewById(R.id.vp_task);
        return ((FragmentPagerAdapter) vp.getAdapter()).getItem(i);
    }

    /** Page (pie 0 / columns 1) of the tab's ManagerFragment. */
    private static Fragment chart(IntegratedManagementActivity a, int tab, int kind) {
        // The outer lookup takes the tab's fragment from the pager under ll_zonghe, and the inner
        // lookup takes the chart page from the pager inside that fragment's view.
        return page(page(a.findViewById(R.id.ll_zonghe), tab).getView(), kind);
    }

    private void assertPie(final Fragment pie, JsonArray counts) throws Exception {
        // ll_list turns visible only once the counts have arrived; before that, the list and the
        // chart can still be empty.
        waitFor("the pie's list", () -> pie.getView().findViewById(R.id.ll_list).getVisibility() == View.VISIBLE);
        ListView lv = pie.getView().findViewById(R.id.lv_piechart);
        // Expects one list row per department entry in the JSON, in the same order.
        assertEquals(counts.size(), lv.getAdapter().getCount());
        List<Float> slices = new ArrayList<>();
        for (int i = 0; i < counts.size(); i++) {
            JsonObject c = counts.get(i).getAsJsonObject();
            View row = lv.getAdapter().getView(i, null, lv);
            // Compares everything after the first newline of the row's text with onGoing, finish
            // and allCount, each followed by a newline; for 市委办 that is "2\n1\n3\n".
            assertEquals(c.get("onGoing").getAsString() + "\n" + c.get("finish").getAsString() + "\n" + c.get("allCount").getAsString() + "\n",
                    texts(row).substring(texts(row).indexOf('\n') + 1));
            // A zero count adds no slice, so the expected slices come in department order, with
            // ongoing before finished; 市委办 adds 2.0 and then 1.0.
            if (c.get("onGoing").getAsInt() > 0) slices.add(c.get("onGoing").getAsFloat());
            if (c.get("finish").getAsInt() > 0) slices.add(c.get("finish").getAsFloat());
        }
        List<Float> drawn = new ArrayList<>();
        // Collects the values of every entry in the chart's data set, so a missing, extra or
        // reordered slice makes the lists differ.
        for (PieEntry e : ((PieChart) pie.getView().findViewById(R.id.pc)).getData().getDataSet().getEntries()) drawn.add(e.getValue());
        assertEquals(slices, drawn);
        String first = counts.get(0).getAsJsonObject().get("department_name").getAsString();
        assertTrue(((TextView) pie.getView().findViewById(R.id.tv_position1_jinxingzhong)).getText().toString().startsWith(first + " 进行中 "));
    }

    @Test
    public void piesShowEachDepartmentsCountsFromTheStore() throws Exception {
        IntegratedManagementActivity a = open();
        // This is the same request the oversight pie makes; the whole reply is parsed and its
        // msg.overSeeCount array is taken.
        JsonArray oversee = Stats.get(a, "/getOverseeNum/1").getAsJsonObject("msg").getAsJsonArray("overSeeCount");
        // counted from the seeded tasks: 市委办 issued three (one done), the draft of 发改委 is left out
        boolean seen = false;
        for (JsonElement e : oversee) {
            JsonObject c = e.getAsJsonObject();
            if ("市委办".equals(c.get("department_name").getAsString())) {
                seen = true;
                // JsonElement.toString gives the bare number, so the joined text reads "2/1/3" for
                // two ongoing, one finished and three in all.
                assertEquals("2/1/3", c.get("onGoing") + "/" + c.get("finish") + "/" + c.get("allCount"));
            }
        }
        // Requires more than three departments, so the list holds other entries besides 市委办.
        assertTrue(seen && oversee.size() > 3);
        Fragment pie = chart(a, 0, 0);
        assertPie(pie, oversee);
        assertEquals("督办方状态数量汇总", ((TextView) pie.getView().findViewById(R.id.tv_hz)).getText().toString());
        // a share of all seven counted, the fourth department's one included (truncated, as the label does)
        assertEquals("市委办 进行中 28.5%", ((TextView) pie.getView().findViewById(R.id.tv_position1_jinxingzhong)).getText().toString());

        // After switching to the request tab, that tab's fragment sits at index 2 of the outer
        // pager, and its pie is checked against /getApplyNum.
        tap(a.findViewById(R.id.btn_application));
        assertPie(chart(a, 2, 0), Stats.get(a, "/getApplyNum").getAsJsonObject("msg").getAsJsonArray("applyCount"));
    }

    @Test
    public void theLastDepartmentsRemainderShowsInPlainDigits() throws Exception {
        // 发改委's task back to a draft: three departments are left, the last (信访局) with nothing finished
        server.find("oversees", "id", "15107").addProperty("status", "-1");
        Fragment pie = chart(open(), 0, 0);
        waitFor("the pie's list", () -> pie.getView().findViewById(R.id.ll_list).getVisibility() == View.VISIBLE);
        // tv_position3_yiwancheng is the third department's finished share; with nothing finished
        // it reads 0.00%.
        assertEquals("信访局 已完成 0.00%", ((TextView) pie.getView().findViewById(R.id.tv_position3_yiwancheng)).getText().toString());
    }

    @Test
    public void aRequestMadeInTheAppCountsForItsDepartment() throws Exception {
        // 冯主任 of 政府办 sends a request as RequestActivity's form (AddNewRequestActivity) does
        Stats.login(RuntimeEnvironment.getApplication(), "13800015002");
        // Reads the token that login stored so that the POST is sent as this user.
        String token = com.mivanor.css.utils.SpUtils.getInstance(RuntimeEnvironment.getApplication()).getString("token", "");
        call("POST", API + "/applyTwo", token, "{\"title\":\"防汛物资请示\",\"hair_number\":\"政办1号\",\"apply_type_id\":\"1\","
                + "\"receive_unit\":\"15011\",\"status\":\"0\",\"desc\":\"请拨付\"}");
        IntegratedManagementActivity a = open();
        tap(a.findViewById(R.id.btn_application));
        JsonArray counts = Stats.get(a, "/getApplyNum").getAsJsonObject("msg").getAsJsonArray("applyCount");
        // The match is on exact JSON text, so it depends on the field order allCount, onGoing,
        // finish, department_name; a request sent with status 0 counts as ongoing.
        assertTrue(counts.toString(), counts.toString().contains("{\"allCount\":1,\"onGoing\":1,\"finish\":0,\"department_name\":\"政府办\"}"));
        assertPie(chart(a, 2, 0), counts);
    }

    /**
     * Pairs each column with the bottom-axis label at the same index and takes only the column's
     * first value, for example "2026-01=50.0".
     */
    private static List<String> columns(ColumnChartView v) {
        List<String> out = new ArrayList<>();
        ColumnChartData d = v.getColumnChartData();
        List<AxisValue> labels = d.getAxisXBottom().getValues();
        for (int i = 0; i < d.getColumns().size(); i++) {
            Column c = d.getColumns().get(i);
            out.add(new String(labels.get(i).getLabelAsChars()) + "=" + c.getValues().get(0).getValue());
        }
        return out;
    }

    @Test
    public void dateFilterChangesTheRateColumns() throws Exception {
        IntegratedManagementActivity a = open();
        View manager = page(a.findViewById(R.id.ll_zonghe), 0).getView();
        // Tapping tv_dif_count shows the date-range row ll_time, whose pickers and search button
        // the rest of the test uses.
        tap(manager.findViewById(R.id.tv_dif_count));
        assertEquals(View.VISIBLE, manager.findViewById(R.id.ll_time).getVisibility());
        // This is the column page of the same tab. It is kept final so the wait lambdas can poll
        // its data.
        final ColumnChartView bars = chart(a, 0, 1).getView().findViewById(R.id.barchart);
        Stats.pick(manager.findViewById(R.id.tv_start_time), 2026, 1, true);
        Stats.pick(manager.findViewById(R.id.tv_end_time), 2026, 3, true);
        // The end field shows the picked month as yyyy-MM.
        assertEquals("2026-03", ((TextView) manager.findViewById(R.id.tv_end_time)).getText().toString());
        tap(manager.findViewById(R.id.tv_seach));
        // The range January to March is inclusive, so three monthly columns are expected.
        waitFor("three months", () -> bars.getColumnChartData().getColumns().size() == 3);
        assertEquals("[2026-01=50.0, 2026-02=50.0, 2026-03=33.3]", columns(bars).toString());

        // a new start; the end picker opened and cancelled keeps the end picked before
        Stats.pick(manager.findViewById(R.id.tv_start_time), 2026, 2, true);
        Stats.pick(manager.findViewById(R.id.tv_end_time), 2026, 2, false);
        tap(manager.findViewById(R.id.tv_seach));
        waitFor("two months", () -> bars.getColumnChartData().getColumns().size() == 2);
        // The end stays at 2026-03 because the cancelled picker left it unchanged, so only
        // February and March remain.
        assertEquals("[2026-02=50.0, 2026-03=33.3]", columns(bars).toString());

        // clearing in the start picker clears both bounds, and both shown dates
        tap(manager.findViewById(R.id.tv_start_time));
        // The latest popup is the start picker opened by the tap above, and its tv_clear is
        // tapped.
        tap(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_clear));
        assertEquals("", ((TextView) manager.findViewById(R.id.tv_start_time)).getText().toString());
        assertEquals("", ((TextView) manager.findViewById(R.id.tv_end_time)).getText().toString());
    }
}
