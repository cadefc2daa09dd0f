/*
 * Draws a column chart of per-item rates fetched from the server for a time range. initView reads
 * the token and registers a local broadcast receiver, and onDestroy unregisters it. When a
 * broadcast carries both startTime and endTime, getData sends a GET to an endpoint chosen by type.
 * A 200 response with a non-empty list replaces contrastLists. getAxisXLables then rebuilds the x
 * labels, and after that generateDefaultData rebuilds the columns and viewport, in that order
 * because the axis reads the labels.
 */
package com.mivanor.css.ui.KeyProject;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;

import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.mivanor.css.R;
import com.mivanor.css.fragment.BaseFragment;
import com.mivanor.css.utils.ConstantUtils;
import com.mivanor.css.utils.SpUtils;
import com.mivanor.css.utils.StringUtil;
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

/**
 * 柱形图
 */

@SuppressLint("ValidFragment")
public class ZhuxingFragment extends BaseFragment {


    /**
     * Picks the request: 1 and 2 both call getOverseeContrast and also send task_type with the
     * same number, while 3 calls getApplyContrast with no task_type.
     */
    private int type;
    private ColumnChartView  barChart;
    private ColumnChartData  data;
    /**
     * Rows from the latest usable response; row i becomes column i and x-axis value i, so the two
     * lists must be rebuilt together.
     */
    private List<ZhuxingBean.ContrastListBean> contrastLists = new ArrayList<>();
    /**
     * Filled by getAxisXLables and read by generateDefaultData, so it must be rebuilt before the
     * chart data is.
     */
    private List<AxisValue> mRectAxisXValues=new ArrayList<AxisValue>();
    private String token;
    private BroadcastReceiver mItemViewListClickReceiver;
    private LocalBroadcastManager broadcastManager;
    /**
     * Set only by the broadcast receiver and sent unchanged as the startTime and endTime query
     * parameters.
     */
    private String startTime;
    private String endTime;


    public ZhuxingFragment(int type) {
        this.type=type;
    }

    @Override
    public View initView() {
            View view = createViewLoad(R.layout.fragment_zhuxing,0,R.id.barchart);
            // Read once per view creation and sent as the Authorization header; it is null when
            // nothing was saved under "token".
            token = SpUtils.getInstance(context).getString("token", null);
            barChart = (ColumnChartView)view.findViewById(R.id.barchart);
            //注册广播
            registerBoardcast();
        return view;
    }

        /**
         * X 轴的显示
         */
        private void getAxisXLables() {
            // Cleared first so labels from an earlier response do not pile up; label i sits at x =
            // i, matching column i.
            mRectAxisXValues.clear();
            for (int i = 0; i < contrastLists.size(); i++) {
                mRectAxisXValues.add(new AxisValue(i).setLabel(contrastLists.get(i).cName));
            }
        }



    /**
     * 图表的每个点的显示
     */
    private void generateDefaultData() {
        List<Column> columns = new ArrayList<>();
        List<AxisValue> mAxisXValues = new ArrayList<AxisValue>();
        for (int i = 0; i < contrastLists.size(); i++) {
            List<SubcolumnValue> values = new ArrayList<>();
            // Each column holds one red subcolumn whose height is rate read as a float, so a rate
            // of "87.5" draws a bar 87.5 high.
            values.add(new SubcolumnValue(Float.parseFloat(contrastLists.get(i).rate), Color.parseColor("#ff0000")));
            Column column = new Column(values);
            column.setHasLabels(true);
            column.setHasLabelsOnlyForSelected(false);
            columns.add(column);
        }
        // A new ColumnChartData is built on every refresh, replacing the previous data object.
        data = new ColumnChartData(columns);
        //X轴样式及数据
        Axis axisX = new Axis().setValues(mRectAxisXValues);
        axisX.setTextSize(12);//设置字体大小
        axisX.setName("(月份)");
        axisX.setMaxLabelChars(5);//设置最多显示默认5字
        //y轴样式及数据
        Axis axisY = new Axis().setHasLines(true);
        axisY.setName("(数量)");
        data.setAxisXBottom(axisX);
        data.setAxisYLeft(axisY);
        //设置行为属性，列柱状图
        data.setFillRatio(0.4f);
        barChart.setColumnChartData(data);

        // The y range is fixed at 0 to 110 whatever the rates are; the maximum width is the item
        // count (7 items give 0 to 7), and the current window is set to right = 4 so a few columns
        // show at once and the rest are reached by scrolling, since zoom is off.
        Viewport v = new Viewport(barChart.getMaximumViewport());
        v.bottom = 0;
        v.top = 110;
        v.right=contrastLists.size();
        barChart.setMaximumViewport(v);
        v.right = 4;
        barChart.setCurrentViewport(v);
        //禁止图表缩放，默认是开启true
        barChart.setZoomEnabled(false);
        // Shows the chart again after the success handler hid it during the rebuild.
        barChart.setVisibility(View.VISIBLE);



}

    /**
     * 获取数据接口
     */
    private void getData() {
        // Starts the loading state, which both callbacks end with loadSuccess.
        loadStart();
        String url = "";
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addHeader("Authorization", token);
        if (type == 1) {
                 url = ConstantUtils.getOverseeContrast;
                params.addQueryStringParameter("task_type",""+type);
        } else if (type == 2) {
                url = ConstantUtils.getOverseeContrast;
            params.addQueryStringParameter("task_type",""+type);
        } else if (type == 3) {
                 url = ConstantUtils.getApplyContrast;
        }
        // Both values are non-null here, because the receiver calls getData only when both extras
        // are present.
        params.addQueryStringParameter("startTime", startTime);
        params.addQueryStringParameter("endTime",endTime);
        httpUtils.send(HttpRequest.HttpMethod.GET,url, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // 对于成功的结果进行解析
                loadSuccess();
                UtilLog.e("tag","responseInfo="+responseInfo.result);
                try {
                    JSONObject jsonObject=new JSONObject(responseInfo.result);
                    int errcode = jsonObject.getInt("errcode");
                    // Any errcode other than 200 shows the no-data state instead of the chart.
                    if (errcode == 200) {
                        //成功
                        String msg = jsonObject.getString("msg");
                        // msg is itself a JSON string, decoded by Gson into ZhuxingBean.
                        if (!StringUtil.isNullOrEmpty(msg)) {
                            Gson gson = new Gson();
                            ZhuxingBean zhuxingBean = gson.fromJson(msg, ZhuxingBean.class);
                            // Only a non-empty list replaces the data; a null or empty list leaves
                            // the previous chart and list as they were.
                            if (zhuxingBean.contrastList!=null&&zhuxingBean.contrastList.size()>0){
                                //初始化值
                                contrastLists.clear();
                                contrastLists.addAll(zhuxingBean.contrastList);
                                barChart.setVisibility(View.GONE);
                                // X轴设置显示的数据
                                getAxisXLables();
                                //图表数据
                                generateDefaultData();
                            }
                        }else{
                            //返回数据为空
                            loadNoData();
                        }
                    } else {
                        //数据请求失败,为空显示
                        loadNoData();
                    }
                }catch (JSONException e){
                    // A malformed response body is reported with a server-error toast.
                    e.printStackTrace();
                    ToastUtils.shortgmsg(context,"服务器异常");
                }
            }
            @Override
            public void onFailure(HttpException e, String s) {
                // Ends the loading state on network failure too, before showing the toast.
                loadSuccess();
                ToastUtils.shortgmsg(context,"服务器异常");
            }
        });
    }


    private void registerBoardcast() {
        // Local broadcasts stay inside this app's process.
        broadcastManager = LocalBroadcastManager.getInstance(getActivity());
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.intent.action.CART_BROADCAST");
        mItemViewListClickReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Both extras are stored even when one is missing, but a fetch starts only when
                // both are present.
                startTime = intent.getStringExtra("startTime");
                endTime = intent.getStringExtra("endTime");
                Log.e("tag",startTime+"收到广播"+endTime);
                if (startTime!=null&&endTime!=null){
                    //请求加载数据
                    getData();
                }
            }
        };
        // Registered once per initView call; the matching unregister is in onDestroy.
        broadcastManager.registerReceiver(mItemViewListClickReceiver, intentFilter);
    }

        @Override
    public void onDestroy() {
        super.onDestroy();
        // Skips unregistering when initView never ran and no receiver was created.
        if (mItemViewListClickReceiver != null) {
            broadcastManager.unregisterReceiver(mItemViewListClickReceiver);
        }
    }

    /**
     * Gson target for msg; contrastList supplies the chart rows.
     */
    class ZhuxingBean {
        public List<ContrastListBean> contrastList;

        /**
         * Only cName (the x label) and rate (the bar height) are read by this fragment.
         */
        public class ContrastListBean {
            public String cName;
            public String rate;
            public int oTime;
            public int yTime;
            public String xAxisValue;

            public ContrastListBean(String cName, String rate) {
                this.cName = cName;
                this.rate = rate;
            }
        }
    }

}
