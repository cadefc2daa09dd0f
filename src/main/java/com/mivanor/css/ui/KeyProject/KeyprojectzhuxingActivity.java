/*
 * Fetches per-department project counts for a time range, type and department list handed over by
 * the launching Intent, and draws them as column charts. onCreate reads the Intent and the stored
 * token, fills the header texts, then getData sends a GET request. Its callback parses the JSON
 * "msg" into ProjectBean, replaces proLists and warnLists, and calls initData for chartview1. When
 * warnLists is non-empty it also calls initWarnData, which draws summed warning counts on
 * chartview2. Each chart builder reads the x-axis label list, so that list is rebuilt first, and
 * chart 2 starts from chartview1's maximum viewport.
 */
package com.mivanor.css.ui.KeyProject;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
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
import com.mivanor.css.ui.BaseActivity;
import com.mivanor.css.utils.ConstantUtils;
import com.mivanor.css.utils.SpUtils;
import com.mivanor.css.utils.StringUtil;
import com.mivanor.css.utils.TimeUtil;
import com.mivanor.css.utils.ToastUtils;
import com.mivanor.css.utils.UtilLog;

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

public class KeyprojectzhuxingActivity extends BaseActivity {
    private String token;
    private TextView tv_all;
    private TextView tv_start_time;
    private TextView tv_end_time;
    private ColumnChartView chartview1;
    private ColumnChartView chartview2;
    private ColumnChartData data1;
    private ColumnChartData data2;
    private LinearLayout ll_baojing;
    private View v_1;
    private View v_2;
    private TextView tv_qita_logo;
    private TextView tv_jijian_logo;
    private RelativeLayout rl_logo;
    private String startTime;
    private String endTime;
    private String type;
    private ProjectBean projectBean;
    /**
     * Starts empty; getData replaces it with the parsed list only when the response carries a
     * non-empty projectNumber, so otherwise the earlier content stays.
     */
    private List<ProjectBean.ProjectNumberBean> proLists=new ArrayList<ProjectBean.ProjectNumberBean>();
    private List<ProjectBean.ProjectWarningNumberBean> warnLists=new ArrayList<ProjectBean.ProjectWarningNumberBean>();;
    /**
     * The empty list made in the initializer below is overwritten in fetchIntent by the Intent's
     * "unit_ids" extra.
     */
    private List<String> unit_ids;
    /**
     * Label i names the department of column i, so these lists must be rebuilt from the same data
     * list before the matching chart builder runs.
     */
    private List<AxisValue> mRectproAxisXValues = new ArrayList<>();
    private List<AxisValue> mRectwarnAxisXValues = new ArrayList<>();
    {
        unit_ids=new ArrayList();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setViewTitleAndLoad(R.layout.activity_zhuxing);
        setBaseTitle("重点项目");
        // fetchIntent must run first because bindView and getData both read the fields it fills.
        fetchIntent();
        bindView();
        getData();
    }
    private void fetchIntent() {
        // Read from stored preferences, with null when absent, and sent unchanged as the
        // Authorization header.
        token= SpUtils.getInstance(context).getString("token",null);
        Intent intent = getIntent();
       unit_ids= (List) intent.getSerializableExtra("unit_ids");
        startTime = intent.getStringExtra("startTime");
        endTime = intent.getStringExtra("endTime");
        type = intent.getStringExtra("type");
    }
    public void bindView(){
        tv_all=findViewById(R.id.tv_all);
        tv_start_time=findViewById(R.id.tv_start_time);
        tv_end_time=findViewById(R.id.tv_end_time);
        chartview1=findViewById(R.id.chartview1);
        chartview2=findViewById(R.id.chartview2);
        ll_baojing=findViewById(R.id.ll_baojing);
        rl_logo=findViewById(R.id.rl_logo);
        v_1=findViewById(R.id.v_1);
        v_2=findViewById(R.id.v_2);
        tv_qita_logo=findViewById(R.id.tv_qita_logo);
        tv_jijian_logo=findViewById(R.id.tv_jijian_logo);
        Log.e("tag",startTime+"!!"+endTime+type+unit_ids);

        if(!StringUtil.isNullOrEmpty(startTime)){
            // Only the first seven characters of the formatted date are shown, so the header shows
            // a coarser period than the full date.
            tv_start_time.setText(""+ TimeUtil.parseTime(startTime,TimeUtil.BAR_YMD).substring(0,7));
        }
        if(!StringUtil.isNullOrEmpty(endTime)){
            tv_end_time.setText(""+TimeUtil.parseTime(endTime,TimeUtil.BAR_YMD).substring(0,7));
        }
        // Types "0", "1" and "2" get a header label; any other value shows blank text, and
        // initData then builds no chart.
        if("0".equals(type)){
            tv_all.setText("全部");
        }else if("1".equals(type)){
            tv_all.setText("基建");
        }else if("2".equals(type)){
            tv_all.setText("其他");
        }else {
            tv_all.setText("");
        }
    }
    /**
     * Type "0" draws jj and qt with the legend 基建/其他, while types "1" and "2" use
     * othergenerateDefaultData with other colors and legend text.
     */
    public void initData(){
        if("0".equals(type)){
            getprojectAxisXLables();//获取x轴的标注
            allgenerateDefaultData();//准备显示数据
        }else if("1".equals(type)||"2".equals(type)){
            getprojectAxisXLables();//获取x轴的标注
            othergenerateDefaultData();
        }
    }
    public void initWarnData(){
        getWarnAxisXLables();
        warngenerateDefaultData();
    }
    private void getWarnAxisXLables() {
        mRectwarnAxisXValues.clear();
        for (int i = 0; i < warnLists.size(); i++) {
            mRectwarnAxisXValues.add(new AxisValue(i).setLabel(warnLists.get(i).department_name));
        }
    }
    private void getprojectAxisXLables() {
        mRectproAxisXValues.clear();
        for (int i = 0; i < proLists.size(); i++) {
            mRectproAxisXValues.add(new AxisValue(i).setLabel(proLists.get(i).department_name));
        }
    }
    /**
     * Each department becomes one column with two subcolumns, jj in blue and qt in orange, and
     * value labels are always shown.
     */
    private void allgenerateDefaultData(){
        int numSubcolumns = 2;
        List<Column> columns = new ArrayList<>();
        List<SubcolumnValue> values;
        for (int i = 0; i < proLists.size(); ++i) {
            values = new ArrayList<>();
            for (int j = 0; j < numSubcolumns; ++j) {
                if(j==0){
                    values.add(new SubcolumnValue(proLists.get(i).jj, Color.parseColor("#00c1fe")));//蓝色
                }else if(j==1){
                    values.add(new SubcolumnValue(proLists.get(i).qt, Color.parseColor("#ff6702")));//橙色
                }
            }
            Column column = new Column(values);
            column.setHasLabels(true);
            column.setHasLabelsOnlyForSelected(false);
            columns.add(column);
        }
        tv_jijian_logo.setText("基建");
        v_1.setBackgroundColor(Color.parseColor("#00c1fe"));
        tv_qita_logo.setText("其他");
        v_2.setBackgroundColor(Color.parseColor("#ff6702"));

        // The y range is fixed at 0 to 110. The maximum x extent equals the department count,
        // while the visible window is cut to right = 4. For example, with 10 departments the first
        // four are visible and the rest are reached by scrolling, since zoom is off.
        data1 = new ColumnChartData(columns);
        Axis axisX = new Axis().setValues(mRectproAxisXValues);
        axisX.setTextSize(12);
        axisX.setAutoGenerated(false);
        axisX.setName("(部门)");
        axisX.setMaxLabelChars(5);
        Axis axisY = new Axis().setHasLines(true);
        axisY.setName("(数量)");
        data1.setAxisXBottom(axisX);
        data1.setAxisYLeft(axisY);
        data1.setFillRatio(0.4f);
        chartview1.setColumnChartData(data1);
        Viewport v = new Viewport(chartview1.getMaximumViewport());
        v.bottom = 0f;//最小值
        v.top = 100f+10;  //最大值
        v.right = proLists.size();//显示的柱子个数
        chartview1.setMaximumViewport(v);
        // The same Viewport object is reused: it is stored as the maximum with right = department
        // count, then set to right = 4 and passed as the current viewport.
        v.right =4;  //默认显示的柱子个数
        chartview1.setCurrentViewport(v);
        chartview1.setZoomEnabled(false);
        rl_logo.setVisibility(View.VISIBLE);
        chartview1.setVisibility(View.VISIBLE);
    }
    /**
     * Each department gets a single red subcolumn holding jj + qt. For example, jj = 3 and qt = 2
     * draw a bar of 5.
     */
    private void warngenerateDefaultData(){
        Log.e("tag","warngenerateDefaultData!!!");
        List<Column> columns = new ArrayList<>();
        List<SubcolumnValue> values;
        for (int i = 0; i < warnLists.size(); ++i) {
            values = new ArrayList<>();
            int jj=warnLists.get(i).jj;
            int qt=warnLists.get(i).qt;
            values.add(new SubcolumnValue(jj+qt, Color.parseColor("#ff0000")));//红色
            Column column = new Column(values);
            column.setHasLabels(true);
            column.setHasLabelsOnlyForSelected(false);
            columns.add(column);
        }
        data2 = new ColumnChartData(columns);
        Axis axisX = new Axis().setValues(mRectwarnAxisXValues);
        axisX.setAutoGenerated(false);
        axisX.setName("(部门)");
        axisX.setMaxLabelChars(5);
        axisX.setTextSize(12);
        Axis axisY = new Axis().setHasLines(true);
        axisY.setName("(数量)");
        data2.setAxisXBottom(axisX);
        data2.setAxisYLeft(axisY);
        data2.setFillRatio(0.4f);
        chartview2.setColumnChartData(data2);
        // 以chartview1的最大视口为基础
        Viewport maximumViewport = chartview1.getMaximumViewport();
        Viewport v = new Viewport(maximumViewport);
        v.bottom = 0f;//最小值
        v.top = 100f+10;  //最大值
        v.right = warnLists.size();//显示的柱子个数
        chartview2.setMaximumViewport(v);
        v.right =4;  //默认显示的柱子个数
        chartview2.setCurrentViewport(v);
        // Unlike chartview1, this chart allows zooming.
        chartview2.setZoomEnabled(true);
        ll_baojing.setVisibility(View.VISIBLE);
        chartview2.setVisibility(View.VISIBLE);
    }
    /**
     * Same layout as allgenerateDefaultData, but the jj/qt colors and the legend texts (新建 for jj,
     * 在建 for qt) differ.
     */
    private void othergenerateDefaultData(){
        int numSubcolumns = 2;
        List<Column> columns = new ArrayList<>();
        List<SubcolumnValue> values;
        for (int i = 0; i < proLists.size(); ++i) {
            values = new ArrayList<>();
            for (int j = 0; j < numSubcolumns; ++j) {
                if(j==0){
                    values.add(new SubcolumnValue(proLists.get(i).jj, Color.parseColor("#008bff")));//蓝色
                }else if(j==1){
                    values.add(new SubcolumnValue(proLists.get(i).qt, Color.parseColor("#feef00")));//黄色
                }
            }
            Column column = new Column(values);
            column.setHasLabels(true);
            column.setHasLabelsOnlyForSelected(false);
            columns.add(column);
        }
        tv_jijian_logo.setText("新建");
        v_1.setBackgroundColor(Color.parseColor("#008bff"));
        tv_qita_logo.setText("在建");
        v_2.setBackgroundColor(Color.parseColor("#feef00"));

        data1 = new ColumnChartData(columns);
        Axis axisX = new Axis().setValues(mRectproAxisXValues);
        axisX.setName("(部门)");
        axisX.setMaxLabelChars(5);
        axisX.setTextSize(12);
        Axis axisY = new Axis().setHasLines(true);
        axisY.setName("(数量)");
        data1.setAxisXBottom(axisX);
        data1.setAxisYLeft(axisY);
        data1.setFillRatio(0.4f);
        chartview1.setColumnChartData(data1);
        Viewport v = new Viewport(chartview1.getMaximumViewport());
        v.bottom = 0f;//最小值
        v.top = 100f+10;  //最大值
        v.right = proLists.size();//显示的柱子个数
        chartview1.setMaximumViewport(v);
        v.right =4;  //默认显示的柱子个数
        chartview1.setCurrentViewport(v);
        chartview1.setZoomEnabled(false);
        rl_logo.setVisibility(View.VISIBLE);
        chartview1.setVisibility(View.VISIBLE);
    }
    /**
     * loadStart shows the loading state, and every path in the callback ends it. The departments
     * parameter is the List's toString form; with an ArrayList of ids 12 and 15 it is sent as
     * "[12, 15]".
     */
    private void getData(){
        loadStart();
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addHeader("Authorization", token);
        String url = ConstantUtils.getProjectNum;
        params.addQueryStringParameter("type", type);
        params.addQueryStringParameter("start", startTime);
        params.addQueryStringParameter("end", endTime);
        params.addQueryStringParameter("departments", unit_ids.toString());  //组织id集合
        httpUtils.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                loadSuccess();
                UtilLog.e("tag", "responseInfo=" + responseInfo.result);
                try {
                    JSONObject jsonObject = new JSONObject(responseInfo.result);
                    // Only errcode 200 is treated as success, and "msg" is itself a JSON string
                    // that Gson maps onto ProjectBean. Any other code, an empty msg or malformed
                    // JSON ends in loadNoData.
                    if (jsonObject.getInt("errcode") == 200) {
                        String msg = jsonObject.getString("msg");
                        if (!StringUtil.isNullOrEmpty(msg)) {
                            Gson gson=new Gson();
                            projectBean=gson.fromJson(msg,ProjectBean.class);
                            // clear() empties the old list object before the field is pointed at
                            // the parsed one, so an empty or missing array keeps the previous
                            // data.
                            if(projectBean.projectNumber != null && projectBean.projectNumber.size()>0){
                                proLists.clear();
                                proLists=projectBean.projectNumber;
                            }
                            if(projectBean.projectWarningNumber != null && projectBean.projectWarningNumber.size()>0){
                                warnLists.clear();
                                warnLists=projectBean.projectWarningNumber;
                            }else {
                                ll_baojing.setVisibility(View.GONE);
                            }
                            //初始化数据
                            initData();
                            if(!warnLists.isEmpty()){
                                initWarnData();
                            }
                        }else{
                            loadNoData();
                        }
                    }else{
                        loadNoData();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    loadNoData();
                }
            }
            @Override
            public void onFailure(HttpException e, String s) {
                // The failure path also ends the loading state before showing the server-error
                // toast.
                loadSuccess();
                ToastUtils.shortgmsg(context,"服务器异常");
            }
        });
    }
    /**
     * Gson fills these fields by name, so they must match the JSON keys. jj and qt are the two
     * per-department counts that the charts draw.
     */
    class ProjectBean{
        public List<ProjectNumberBean> projectNumber;
        public List<ProjectWarningNumberBean> projectWarningNumber;
        class ProjectNumberBean{
            public int jj;
            public int qt;
            public String time;
            public String department_name;
        }
        class ProjectWarningNumberBean{
            public int jj;
            public int qt;
            public String department_name;
        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
