/*
 * Lets the user pick a project category, a start and end month and a set of units, then either
 * opens KeyprojectzhuxingActivity with those choices or fetches project counts itself and draws
 * them as a column chart with totals. Which of these controls appear is decided once in initView
 * from the departments stored in the saved user info. The category choice, the two times and the
 * parallel unit name and id lists are fields shared by the click handlers, the popup month picker,
 * the department picker result and the server callback. After each successful fetch, the x-axis
 * labels are rebuilt first, and then one of two chart builders draws the result.
 */
package com.mivanor.css.ui.KeyProject;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.mivanor.css.R;
import com.mivanor.css.bean.UserInfo;
import com.mivanor.css.fragment.BaseFragment;
import com.mivanor.css.utils.ConstantUtils;
import com.mivanor.css.utils.JsonUtils;
import com.mivanor.css.utils.SpUtils;
import com.mivanor.css.utils.StringUtil;
import com.mivanor.css.utils.TimeUtil;
import com.mivanor.css.utils.ToastUtils;
import com.mivanor.css.utils.Util;
import com.mivanor.css.utils.UtilLog;
import com.mivanor.css.view.MyGridView;
import com.mivanor.css.view.TimePickerView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import lecho.lib.hellocharts.model.Axis;
import lecho.lib.hellocharts.model.AxisValue;
import lecho.lib.hellocharts.model.Column;
import lecho.lib.hellocharts.model.ColumnChartData;
import lecho.lib.hellocharts.model.SubcolumnValue;
import lecho.lib.hellocharts.model.Viewport;
import lecho.lib.hellocharts.view.ColumnChartView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Silences the lint check that wants a Fragment to have a public no-argument constructor, which
 * this class lacks because its only constructor takes type.
 */
@SuppressLint("ValidFragment")
public class KeyProjectManagerFragment extends BaseFragment{
    private TextView tv_all;

    private TextView tv_base_build;

    private TextView tv_qita;

    private TextView tv_start_time;

    private TextView tv_end_time;

    private TextView tv_search;

    private LinearLayout ll_zonghe;

    private ImageView iv_add_unit;

    private LinearLayout ll_unit;
    private LinearLayout ll_unit_parent;

    private MyGridView mgv_unit;

    private TextView tv_seach;

    /**
     * Request code passed to startActivityForResult for the department list and matched again in
     * onActivityResult.
     */
    private int TO_SELECT_DEPARTMENT = 1;

    /**
     * Holds the unit names, parallel to unit_ids: the same index refers to the same unit, so both
     * lists are replaced together and items are removed from both at the same index.
     */
    private List<String> unit_names = new ArrayList<>();

    private UnitAdapter adapter;

    private List<String> unit_ids = new ArrayList<>();

    /**
     * Holds the picker's latest value in TimeUtil.ZI_YMD form and is copied into start_time or
     * end_time only on submit.
     */
    private String newTime;

    /**
     * Stays null until a month is submitted and goes back to null on clear; both search buttons
     * refuse to run while either time is empty.
     */
    private String start_time;

    private String end_time;

    private String token;
    /**
     * Category code sent as the type query parameter and as the type extra: tv_all sets "0",
     * tv_base_build "1" and tv_qita "2"; "0" also selects the alternate chart palette and legend.
     */
    private String kind = "1";

    private ColumnChartView chartview;
    private ColumnChartData data;
    /**
     * One label per proLists entry, rebuilt by selfAxisXLables and used as the x axis by both
     * chart builders.
     */
    private List<AxisValue> mRectAxisXValues = new ArrayList<>();

    private RelativeLayout rl_logo;

    private View v_1;

    private View v_2;

    private TextView tv_qita_logo;

    private TextView tv_jijian_logo;

    private LinearLayout ll_search;

    private LinearLayout ll_num;

    private TextView tv_sum_num;

    private TextView tv_baojing_num;
    private int type;
    public KeyProjectManagerFragment(int type) {
        this.type = type;
    }

    /**
     * Keeps the last parsed response; proLists holds one count entry per chart column and
     * warnLists supplies the warning total.
     */
    private KeyprojectzhuxingActivity.ProjectBean projectBean;
    private List<KeyprojectzhuxingActivity.ProjectBean.ProjectNumberBean> proLists = new ArrayList<>();
    private List<KeyprojectzhuxingActivity.ProjectBean.ProjectWarningNumberBean> warnLists = new ArrayList<>();
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reacts only to an OK result from the department picker; other requests and cancelled
        // results leave the current selection alone.
        if (resultCode == Activity.RESULT_OK && requestCode == TO_SELECT_DEPARTMENT) {
            if (data != null) {
                // Replaces both lists with the ones returned under the keys unit_names and
                // unit_ids, and a new adapter is built so the grid shows exactly the returned
                // selection.
                unit_names = (List<String>) data.getSerializableExtra("unit_names");
                unit_ids = (List<String>) data.getSerializableExtra("unit_ids");
                adapter = new UnitAdapter(unit_names);
                mgv_unit.setAdapter(adapter);
            }
        }
    }

    @Override
    public View initView() {
        // The token is read once here and later sent as the Authorization header in getData.
        token = SpUtils.getInstance(context).getString("token", null);
        String userinfo = SpUtils.getInstance(context).getString("userinfo", null);
        // The parsed departments drive the visibility loop below.
        UserInfo userInfo = JsonUtils.ToGson(userinfo, UserInfo.class);
        List<UserInfo.Department> local_departments = userInfo.departments;
        View view = createViewLoad(R.layout.fragment_management_keyproject, 0, 0);

        tv_all = (TextView) view.findViewById(R.id.tv_all);
        tv_base_build = (TextView) view.findViewById(R.id.tv_base_build);
        tv_qita = (TextView) view.findViewById(R.id.tv_qita);
        tv_start_time = (TextView) view.findViewById(R.id.tv_start_time);
        tv_end_time = (TextView) view.findViewById(R.id.tv_end_time);
        tv_search = (TextView) view.findViewById(R.id.tv_search);
        ll_zonghe = (LinearLayout) view.findViewById(R.id.ll_zonghe);
        iv_add_unit = (ImageView) view.findViewById(R.id.iv_add_unit);
        ll_unit = (LinearLayout) view.findViewById(R.id.ll_unit);
        ll_unit_parent = (LinearLayout) view.findViewById(R.id.ll_unit_parent);
        mgv_unit = (MyGridView) view.findViewById(R.id.mgv_unit);
        tv_seach = (TextView) view.findViewById(R.id.tv_seach);
        ll_search = (LinearLayout) view.findViewById(R.id.ll_search);
        chartview = (ColumnChartView) view.findViewById(R.id.chartview);
        rl_logo = (RelativeLayout) view.findViewById(R.id.rl_logo);
        v_1 = view.findViewById(R.id.v_1);
        v_2 = view.findViewById(R.id.v_2);

        tv_qita_logo = (TextView) view.findViewById(R.id.tv_qita_logo);
        tv_jijian_logo = (TextView) view.findViewById(R.id.tv_jijian_logo);

        ll_num = (LinearLayout) view.findViewById(R.id.ll_num);
        tv_sum_num = (TextView) view.findViewById(R.id.tv_sum_num);
        tv_baojing_num = (TextView) view.findViewById(R.id.tv_baojing_num);

        // Because && binds tighter than ||, the first test matches area 3 with department 3, any
        // department 4, or department 1 with area 4. For example, area "3" with department "1"
        // skips the first test and takes the second, which hides the chart and tv_seach but shows
        // the unit row and search bar. Each department is applied in turn, so a later one can
        // overwrite an earlier one's visibility.
        for(UserInfo.Department department : local_departments){
            if("3".equals(department.area_level) && "3".equals(department.department_level) ||
                    "4".equals(department.department_level) || "1".equals(department.department_level) && "4".equals(department.area_level)){
                // 这些部门不显示单位选择和查询栏
                ll_unit_parent.setVisibility(View.GONE);
                ll_search.setVisibility(View.GONE);
                continue;
            }

            if("3".equals(department.area_level) && ("1".equals(department.department_level) || "2".equals(department.department_level) || "99".equals(department.department_level))){
                // 隐藏图表和查询按钮,显示单位选择
                chartview.setVisibility(View.GONE);
                ll_unit_parent.setVisibility(View.VISIBLE);
                tv_seach.setVisibility(View.GONE);
                ll_search.setVisibility(View.VISIBLE);
            }
        }
        // Listeners are attached only after every view above has been found.
        bindListener();
        return view;
    }

    /**
     * Clears all three category tabs first, so exactly one tab shows the red selected style after
     * any tap.
     */
    private void selectedType(TextView view) {
        clearSeclected();
        view.setSelected(true);
        view.setTextColor(getResources().getColor(R.color.font_red));
        view.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_red_bian_red_juxing));
    }
    /**
     * 清除类型TextView选中的状态
     */
    private void clearSeclected() {
        // Resets each of the three category tabs to black text on white.
        tv_all.setSelected(false);
        tv_base_build.setSelected(false);
        tv_qita.setSelected(false);

        tv_all.setTextColor(getResources().getColor(R.color.font_black));
        tv_base_build.setTextColor(getResources().getColor(R.color.font_black));
        tv_qita.setTextColor(getResources().getColor(R.color.font_black));
        tv_all.setBackgroundColor(getResources().getColor(R.color.white));
        tv_base_build.setBackgroundColor(getResources().getColor(R.color.white));
        tv_qita.setBackgroundColor(getResources().getColor(R.color.white));
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.iv_add_unit:
                Intent intent = new Intent(context, DepartmentListActivity.class);
                // The chosen units come back through onActivityResult.
                startActivityForResult(intent, TO_SELECT_DEPARTMENT);
                break;
            case R.id.tv_start_time:
                // The second argument tells the picker's submit which time to fill: 1 for start, 2
                // for end.
                showTimePicker(tv_start_time, 1);
                break;
            // Hands the search off to another screen instead of fetching here; both times must be
            // set first.
            case R.id.tv_search:
                if(StringUtil.isNullOrEmpty(start_time)){
                    ToastUtils.shortgmsg(context, "请选开始时间");
                    return;
                }
                if(StringUtil.isNullOrEmpty(end_time)){
                    ToastUtils.shortgmsg(context, "请选结束时间");
                    return;
                }

                Intent intent1 = new Intent(getActivity(),KeyprojectzhuxingActivity.class);
                // Passes the current unit ids, category and raw time strings as extras for
                // KeyprojectzhuxingActivity.
                intent1.putExtra("unit_ids", (Serializable) unit_ids);
                intent1.putExtra("startTime","" + start_time);
                intent1.putExtra("endTime","" + end_time);
                intent1.putExtra("type",kind);
                startActivity(intent1);
                break;
            case R.id.tv_all:
                kind = "0";
                selectedType(tv_all);
                break;
            case R.id.tv_end_time:
               showTimePicker(tv_end_time, 2);
                break;
            // Runs the same time checks as tv_search, but fetches and charts the counts in this
            // fragment.
            case R.id.tv_seach:
                if(StringUtil.isNullOrEmpty(start_time)){
                    ToastUtils.shortgmsg(context, "请选开始时间");
                    return;
                }
                if(StringUtil.isNullOrEmpty(end_time)){
                    ToastUtils.shortgmsg(context, "请选结束时间");
                    return;
                }
                getData();
                break;
            case R.id.tv_base_build:
                kind = "1";
                selectedType(tv_base_build);
                break;
            case R.id.tv_qita:
                kind = "2";
                selectedType(tv_qita);
                break;
            default:
                break;
        }
    }

    /**
     * Sends a GET with the token header and the kind, start and end query parameters. The reply is
     * a JSON object whose errcode must be 200 and whose msg field is itself a JSON string holding
     * the ProjectBean. On success, the chart, totals and legend are hidden first and only shown
     * again by a chart builder. An empty msg, another errcode or unparsable JSON ends in
     * loadNoData, and a network failure shows a toast.
     */
    private void getData() {
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addHeader("Authorization", token);
        String url = ConstantUtils.getProjectNum;
        params.addQueryStringParameter("type",kind);
        params.addQueryStringParameter("start", start_time);
        params.addQueryStringParameter("end",end_time);
        httpUtils.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // Called first on both the success and failure paths, before the reply is
                // inspected.
                loadSuccess();
                String result = responseInfo.result;
                UtilLog.e("tag", "responseInfo=" + result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int errcode = jsonObject.getInt("errcode");
                    if(errcode == 200) {
                        chartview.setVisibility(View.GONE);
                        ll_num.setVisibility(View.GONE);
                        rl_logo.setVisibility(View.GONE);

                        String msg = jsonObject.getString("msg");
                        if(!StringUtil.isNullOrEmpty(msg)){
                             Gson gson = new Gson();
                             // Gson decodes the nested JSON text carried in msg, not the outer
                             // object.
                             projectBean = gson.fromJson(msg, KeyprojectzhuxingActivity.ProjectBean.class);
                            // A missing or empty list clears the previous results, so the chart
                            // shows only this search.
                            if(projectBean.projectNumber != null && projectBean.projectNumber.size() > 0){
                                proLists.clear();
                            proLists = projectBean.projectNumber;
                            }else {
                                proLists.clear();
                            }
                            if(projectBean.projectWarningNumber != null && projectBean.projectWarningNumber.size() > 0){
                                warnLists.clear();
                                warnLists = projectBean.projectWarningNumber;
                            }else {
                                warnLists.clear();
                            }
                            // Must run before either chart builder, since both read
                            // mRectAxisXValues for their x axis.
                            selfAxisXLables();
                            if ("0".equals(kind)){
                                selfAllDefaultData();
                            }else {
                                selfgenerateDefaultData();

                            }
                        }else {
                            loadNoData();
                        }
                    }else {
                        loadNoData();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    loadNoData();
                }
            }
            @Override
            public void onFailure(HttpException e, String s) {
                loadSuccess();
                ToastUtils.shortgmsg(context, "服务器异常");
            }
        });
    }

    /**
     * Clears the old labels so a shorter result keeps no leftovers, then labels x position i with
     * the time of entry i; for example, three entries give labels at 0, 1 and 2.
     */
    private void selfAxisXLables() {
        mRectAxisXValues.clear();
        for (int i = 0; i < proLists.size(); i++) {
            mRectAxisXValues.add(new AxisValue(i).setLabel(proLists.get(i).time));
        }
    }
    /**
     * Each column gets two subcolumns: index 0 takes the entry's jj value and index 1 its qt
     * value.
     */
    private  int numSubcolumns =  2;

    /**
     * Builds one column per proLists entry for categories other than "0". The total adds jj and qt
     * over all entries: for entries (jj 3, qt 2) and (jj 1, qt 4), the total is 10. If the first
     * warning entry has jj 1 and qt 2, the warning count shows 3.
     */
    private void selfgenerateDefaultData() {
        List<Column> columns = new ArrayList<Column>();
        List<AxisValue> axisValues = new ArrayList<AxisValue>();

        for (int i = 0; i < proLists.size(); ++i) {
            List<SubcolumnValue> values = new ArrayList<SubcolumnValue>();
            for (int j = 0; j < numSubcolumns; ++j) {
                if(j == 0){
                    values.add( new SubcolumnValue(proLists.get(i).jj, Color.parseColor("#feef00")));
                }else if(j == 1){
                    values.add( new SubcolumnValue(proLists.get(i).qt, Color.parseColor("#008bff")));
                }
            }

            Column column = new Column(values);
            column.setHasLabels(true);
            column.setHasLabelsOnlyForSelected(false);
            columns.add(column);
        }

        // The warning total is taken only from the first warning entry; an empty warnLists counts
        // as no warnings.
        int baojing = warnLists.isEmpty() ? 0 : warnLists.get(0).jj + warnLists.get(0).qt;
        int sum = 0;
        for (int m = 0;m < proLists.size();m++){
         sum += proLists.get(m).jj;
         sum += proLists.get(m).qt;
        }
        // Legend texts and swatch colors are set to match the two subcolumn colors used above.
        tv_jijian_logo.setText("新建");
        v_1.setBackgroundColor(Color.parseColor("#feef00"));
        tv_qita_logo.setText("在建");
        v_2.setBackgroundColor(Color.parseColor("#008bff"));
        tv_baojing_num.setText("报警数:" + baojing);
        tv_sum_num.setText("总项目数:" + sum);

        data = new ColumnChartData(columns);

        // Turning off auto-generation makes the axis show only the custom time labels; each label
        // is given room for up to five characters.
        Axis axisX = new Axis().setValues(mRectAxisXValues);
        axisX.setTextSize(12);
        axisX.setAutoGenerated(false);
        axisX.setMaxLabelChars(5);
        axisX.setName("(月份)");

        Axis axisY = new Axis().setHasLines(true);
        axisY.setName("(数量)");



        data.setAxisXBottom(axisX);
        data.setAxisYLeft(axisY);

        data.setFillRatio(0.4f);

        chartview.setColumnChartData(data);
        // Copies the maximum viewport, fixes y from 0 to 110 and sets the x limit to the number of
        // entries. The current viewport is then narrowed to right 4, so about four columns show at
        // once and the rest are reached by scrolling. For example, 12 entries give a range to 12
        // with 0 to 4 visible. Zoom is turned off.
        Viewport v = new Viewport(chartview.getMaximumViewport());
        v.bottom = 0;
        v.top = 110;
        v.right = proLists.size();
        chartview.setMaximumViewport(v);
        v.right = 4;
        chartview.setCurrentViewport(v);
        chartview.setZoomEnabled(false);

        // Shows the legend, chart and totals that getData hid before parsing.
        rl_logo.setVisibility(View.VISIBLE);
        chartview.setVisibility(View.VISIBLE);
        ll_num.setVisibility(View.VISIBLE);
    }
    /**
     * Same construction as selfgenerateDefaultData, but used when kind is "0", with its own pair
     * of colors and legend texts.
     */
    private void selfAllDefaultData() {

        List<Column> columns = new ArrayList<Column>();
        List<AxisValue> axisValues = new ArrayList<AxisValue>();

        for (int i = 0; i < proLists.size(); ++i) {
            List<SubcolumnValue> values = new ArrayList<SubcolumnValue>();
            for (int j = 0; j < numSubcolumns; ++j) {
                if(j == 0){
                    values.add( new SubcolumnValue(proLists.get(i).jj, Color.parseColor("#00c1fe")));
                }else if(j == 1){
                    values.add( new SubcolumnValue(proLists.get(i).qt, Color.parseColor("#febf00")));
                }
            }

            Column column = new Column(values);
            column.setHasLabels(true);
            column.setHasLabelsOnlyForSelected(false);
            columns.add(column);
        }

        int baojing = warnLists.isEmpty() ? 0 : warnLists.get(0).jj + warnLists.get(0).qt;
        int sum = 0;
        for (int m = 0;m < proLists.size();m++){
            sum += proLists.get(m).jj;
            sum += proLists.get(m).qt;
        }
        tv_jijian_logo.setText("基建");
        v_1.setBackgroundColor(Color.parseColor("#00c1fe"));
        tv_qita_logo.setText("其他");
        v_2.setBackgroundColor(Color.parseColor("#febf00"));
        tv_baojing_num.setText("报警数:" + baojing);
        tv_sum_num.setText("总项目数:" + sum);

        data = new ColumnChartData(columns);

        Axis axisX = new Axis().setValues(mRectAxisXValues);
        axisX.setTextSize(12);
        axisX.setAutoGenerated(false);
        axisX.setMaxLabelChars(5);
        axisX.setName("(月份)");

        Axis axisY = new Axis().setHasLines(true);
        axisY.setName("(数量)");
        data.setAxisXBottom(axisX);
        data.setAxisYLeft(axisY);
        data.setFillRatio(0.4f);

        chartview.setColumnChartData(data);
        Viewport v = new Viewport(chartview.getMaximumViewport());
        v.bottom = 0;
        v.top = 110;
        v.right = proLists.size();
        chartview.setMaximumViewport(v);
        v.right = 4;
        chartview.setCurrentViewport(v);
        chartview.setZoomEnabled(false);

        rl_logo.setVisibility(View.VISIBLE);
        chartview.setVisibility(View.VISIBLE);
        ll_num.setVisibility(View.VISIBLE);
    }

    /**
     * 绑定监听
     */
    private void bindListener() {
        // The fragment itself handles all eight clickable views, so every tap is routed through
        // onClick.
        tv_all.setOnClickListener(this);
        tv_base_build.setOnClickListener(this);
        tv_qita.setOnClickListener(this);
        tv_start_time.setOnClickListener(this);
        tv_end_time.setOnClickListener(this);
        iv_add_unit.setOnClickListener(this);
        tv_search.setOnClickListener(this);
        tv_seach.setOnClickListener(this);
    }


    /**
     * 展示时间选择
     */
    private void showTimePicker(final TextView textView, final int type) {
        newTime = null;
        // A full-width popup of wrapped height that slides in at the bottom of the screen.
        final PopupWindow pw_timepicker = new PopupWindow(context);
        pw_timepicker.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        pw_timepicker.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        View view = View.inflate(context, R.layout.pw_show_time_picker_year_month, null);
        TimePickerView tpv_base = (TimePickerView) view.findViewById(R.id.tpv_base);
        TextView tv_cancle = (TextView) view.findViewById(R.id.tv_cancle);
        TextView tv_submit = (TextView) view.findViewById(R.id.tv_submit);
        TextView tv_clear = (TextView) view.findViewById(R.id.tv_clear);
        tpv_base.setOnTimeChangeListener(new TimePickerView.OnTimeChangeListener() {
            @Override
            public void getTime(String time) {
                // newTime is reset when a picker opens, so a submit without turning the wheel
                // changes nothing.
                newTime = TimeUtil.createTime(time, TimeUtil.ZI_YMD);
            }
        });
        tv_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A submit without a picked value only closes the popup. Otherwise the raw value
                // is stored and only the first seven characters of its BAR_YMD formatting are
                // displayed.
                if (newTime != null) {
                    if (type == 1) {
                        tv_start_time.setText(TimeUtil.parseTime(newTime, TimeUtil.BAR_YMD).substring(0,7));
                        start_time = newTime;

                    }else if (type == 2){
                        end_time = newTime;
                        tv_end_time.setText(TimeUtil.parseTime(newTime, TimeUtil.BAR_YMD).substring(0,7));
                    }

                }
                pw_timepicker.dismiss();
            }
        });
        tv_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pw_timepicker.dismiss();
            }
        });
        tv_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears both times, whichever field opened the picker, so both searches refuse to
                // run until new months are chosen.
                newTime = null;
                start_time = null;
                end_time = null;
                tv_start_time.setText("");
                tv_end_time.setText("");
                pw_timepicker.dismiss();
            }
        });
        // Dims the screen while the popup is open; the dismiss listener restores full alpha, so
        // every way of closing the popup, including an outside tap, undoes the dimming.
        Util.setScreenAlpha(getActivity(), 0.7f);
        pw_timepicker.setContentView(view);
        // A background drawable is set together with focusable and outside-touchable so that taps
        // outside the popup dismiss it.
        pw_timepicker.setBackgroundDrawable(new BitmapDrawable());
        pw_timepicker.setFocusable(true);
        pw_timepicker.setOutsideTouchable(true);
        pw_timepicker.setAnimationStyle(R.style.PopupwindowBottomAnimation);
        pw_timepicker.showAtLocation(ll_zonghe, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        pw_timepicker.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                Util.setScreenAlpha(getActivity(), 1f);
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    /**
     * Shows each selected unit name with a delete icon. The list it holds is the same unit_names
     * instance passed in onActivityResult, so removing from unit_names changes what the grid
     * shows.
     */
    class UnitAdapter extends BaseAdapter {

        public UnitAdapter(List<String> list) {
            this.list = list;
        }


        /**
         * This initializer runs before the constructor body, which then replaces the list with the
         * one passed in.
         */
        List<String> list = new ArrayList<>();


        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports item id 0.
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // Inflates and caches the row views once, then reuses them through the tag when the
            // grid recycles a row.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = View.inflate(context, R.layout.item_unit, null);
                viewHolder.tv_department_name = (TextView) convertView.findViewById(R.id.tv_department_name);
                viewHolder.iv_del = (ImageView) convertView.findViewById(R.id.iv_del);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            viewHolder.tv_department_name.setText(list.get(position));
            // The position is captured when the row is bound, and the delete acts on the shared
            // unit_names and unit_ids lists.
            viewHolder.iv_del.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    unit_names.remove(position);
                    unit_ids.remove(position);
                    // The adapter field holds the adapter most recently set on the grid, so this
                    // refreshes the rows currently shown.
                    adapter.notifyDataSetChanged();

                }
            });


            return convertView;
        }

    }

    class ViewHolder {
        TextView tv_department_name;
        ImageView iv_del;
    }
}
