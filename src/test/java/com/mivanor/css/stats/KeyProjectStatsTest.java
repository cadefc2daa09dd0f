/*
 * Tests KeyProjectManagerFragment, hosted in a plain activity through Stats.host, and the per-unit
 * chart of KeyprojectzhuxingActivity. For the login 13800000001 the fragment hides the unit row
 * and charts every month of the range by category. For 13800015001 it shows a unit picker instead.
 * The units picked in DepartmentListActivity come back as an activity result and go in an intent
 * extra to the chart activity. Each search needs both bounds picked, and a toast names the missing
 * one.
 */
package com.mivanor.css.stats;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.mivanor.css.JobTestBase;
import com.mivanor.css.R;
import com.mivanor.css.ui.KeyProject.DepartmentListActivity;
import com.mivanor.css.ui.KeyProject.KeyProjectManagerFragment;
import com.mivanor.css.ui.KeyProject.KeyprojectzhuxingActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

import lecho.lib.hellocharts.model.Column;
import lecho.lib.hellocharts.model.ColumnChartData;
import lecho.lib.hellocharts.model.SubcolumnValue;
import lecho.lib.hellocharts.view.ColumnChartView;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Key-project counts (KeyProjectManagerFragment, which nothing in the app hosts) and the per-unit chart. */
public class KeyProjectStatsTest extends JobTestBase {

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** "label:jj/qt" per column (one value per column: the sum). */
    private static List<String> columns(ColumnChartView v) {
        List<String> out = new ArrayList<>();
        ColumnChartData d = v.getColumnChartData();
        for (int i = 0; i < d.getColumns().size(); i++) {
            StringBuilder sb = new StringBuilder(new String(d.getAxisXBottom().getValues().get(i).getLabelAsChars())).append(':');
            // Each subcolumn value is cast to int and followed by '/', so the values 1.0 and 0.0
            // under 2024-12 give "2024-12:1/0".
            for (SubcolumnValue s : d.getColumns().get(i).getValues()) sb.append((int) s.getValue()).append('/');
            // Drops the trailing '/' left by the loop.
            out.add(sb.substring(0, sb.length() - 1));
        }
        return out;
    }

    @Test
    public void countsPerMonthByCategory() throws Exception {
        Stats.login(RuntimeEnvironment.getApplication(), "13800000001");
        // The constructor argument 0 is passed as the app's callers would; its meaning is not
        // checked here.
        KeyProjectManagerFragment f = new KeyProjectManagerFragment(0);
        Stats.host(f);
        final View v = f.getView();
        // For this login the unit-picking row is hidden and the month chart is used instead.
        assertEquals(View.GONE, v.findViewById(R.id.ll_unit_parent).getVisibility());
        tap(v.findViewById(R.id.tv_seach));
        // Searching before a start month is picked only toasts and sends no request.
        assertEquals("请选开始时间", toastText());

        // tv_all selects every category before the range is picked.
        tap(v.findViewById(R.id.tv_all));
        Stats.pick(v.findViewById(R.id.tv_start_time), 2024, 12, true);
        Stats.pick(v.findViewById(R.id.tv_end_time), 2026, 1, true);
        tap(v.findViewById(R.id.tv_seach));
        waitFor("the chart", () -> v.findViewById(R.id.chartview).getVisibility() == View.VISIBLE);
        // 基建 / 其他 of the projects started from December 2024 to January 2026, two of them overdue
        assertEquals("总项目数:9", text(v, R.id.tv_sum_num));
        assertEquals("报警数:2", text(v, R.id.tv_baojing_num));
        assertEquals("基建", text(v, R.id.tv_jijian_logo));
        List<String> months = columns((ColumnChartView) v.findViewById(R.id.chartview));
        // December 2024 through January 2026, counted inclusively, is 1 + 12 + 1 = 14 monthly
        // columns.
        assertEquals(14, months.size());
        assertEquals("2024-12:1/0", months.get(0));
        assertEquals("2026-01:2/2", months.get(13));

        // Narrowing to tv_base_build drops the total from 9 to 6 while the alarm count stays at 2,
        // and the first legend changes from 基建 to 新建.
        tap(v.findViewById(R.id.tv_base_build));
        tap(v.findViewById(R.id.tv_seach));
        waitFor("基建 only", () -> "总项目数:6".equals(text(v, R.id.tv_sum_num)));
        assertEquals("新建", text(v, R.id.tv_jijian_logo));
        assertEquals("报警数:2", text(v, R.id.tv_baojing_num));
    }

    @Test
    public void unitsPickedGoToThePerUnitChart() throws Exception {
        Stats.login(RuntimeEnvironment.getApplication(), "13800015001");
        KeyProjectManagerFragment f = new KeyProjectManagerFragment(0);
        FragmentActivity host = Stats.host(f);
        final View v = f.getView();
        assertEquals(View.VISIBLE, v.findViewById(R.id.ll_unit_parent).getVisibility());
        // For this login tv_seach is hidden, and the search runs from tv_search inside the unit
        // row.
        assertEquals(View.GONE, v.findViewById(R.id.tv_seach).getVisibility());

        tap(v.findViewById(R.id.iv_add_unit));
        // The fragment starts DepartmentListActivity for a result, and the test launches that
        // activity itself from the same intent.
        ShadowActivity.IntentForResult pick = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(DepartmentListActivity.class.getName(), pick.intent.getComponent().getClassName());
        final DepartmentListActivity list = launch(DepartmentListActivity.class, pick.intent);
        final ListView lv = list.findViewById(R.id.lv_sector);
        waitFor("the units", () -> lv.getAdapter().getCount() >= 2);
        // Idling lets the rows lay out, because getChildAt only reaches rows the list has already
        // attached.
        idle();
        for (int i = 0; i < lv.getChildCount(); i++) {
            View row = lv.getChildAt(i);
            // Selects the rows whose type text matches either unit name and leaves the others
            // unselected.
            if (text(row, R.id.tv_user_type).matches("项目科|城建指挥部")) tap(row.findViewById(R.id.ll_send_user));
        }
        tap(list.findViewById(R.id.base_tv_right1));
        // Hands the list's result intent to the host as RESULT_OK, which makes the fragment fill
        // its unit grid.
        shadowOf(host).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(list).getResultIntent());
        idle();
        GridView grid = v.findViewById(R.id.mgv_unit);
        assertEquals(2, grid.getAdapter().getCount());
        View second = grid.getChildAt(1);
        assertEquals("城建指挥部", text(second, R.id.tv_department_name));
        // Deleting the second unit, 城建指挥部, leaves only 项目科 in the grid.
        tap(second.findViewById(R.id.iv_del));
        assertEquals(1, grid.getAdapter().getCount());

        Stats.pick(v.findViewById(R.id.tv_start_time), 2024, 12, true);
        tap(v.findViewById(R.id.tv_search));
        // A start month alone is not enough; the end month is required too.
        assertEquals("请选结束时间", toastText());
        Stats.pick(v.findViewById(R.id.tv_end_time), 2026, 1, true);
        tap(v.findViewById(R.id.tv_search));
        Intent chart = nextStarted(host);
        // The single id left, 21, is the one sent for 项目科.
        assertEquals("[21]", chart.getSerializableExtra("unit_ids").toString());

        KeyprojectzhuxingActivity z = launch(KeyprojectzhuxingActivity.class, chart);
        final ColumnChartView c1 = z.findViewById(R.id.chartview1);
        // One unit picked gives one column in the first chart.
        waitFor("the unit chart", () -> c1.getColumnChartData().getColumns().size() == 1);
        // 基建 of 项目科: two new (one overdue), two being built
        assertEquals("[项目科:2/2]", columns(c1).toString());
        assertEquals("[项目科:1]", columns((ColumnChartView) z.findViewById(R.id.chartview2)).toString());
        assertEquals("基建", text(z.getWindow().getDecorView(), R.id.tv_all));
        // The chart activity's header shows the category 基建 and the start month 2024-12.
        assertEquals("2024-12", text(z.getWindow().getDecorView(), R.id.tv_start_time));
    }
}
