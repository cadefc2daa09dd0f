/*
 * Loads per-department counts of in-progress, finished and total items and shows them three ways:
 * percentage labels in three fixed rows, a pie chart and a list. The pager number picks the
 * endpoint, how the reply is parsed and the header text. initView binds the layout, reads the
 * token from shared preferences, binds the views and then starts the request; onReloadClick
 * repeats the request. On success, the reply's msg is parsed into the shared datas list. setData
 * then fills the labels, and setPieData draws the chart and attaches the list adapter. An errcode
 * other than 200, an empty msg, an empty list or unparsable JSON leads to the no-data state, and a
 * network failure leads to the no-network state.
 */
package com.mivanor.css.ui.KeyProject;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.mivanor.css.R;
import com.mivanor.css.adapter.BaseListAdapter;
import com.mivanor.css.bean.GetApplyNum;
import com.mivanor.css.bean.OverseeCount;
import com.mivanor.css.bean.UserInfo;
import com.mivanor.css.fragment.BaseFragment;
import com.mivanor.css.utils.ConstantUtils;
import com.mivanor.css.utils.JsonUtils;
import com.mivanor.css.utils.SpUtils;
import com.mivanor.css.utils.StringUtil;
import com.mivanor.css.utils.UtilLog;
import com.mivanor.css.view.chart.animation.Easing;
import com.mivanor.css.view.chart.charts.PieChart;
import com.mivanor.css.view.chart.components.Legend;
import com.mivanor.css.view.chart.data.PieData;
import com.mivanor.css.view.chart.data.PieDataSet;
import com.mivanor.css.view.chart.data.PieEntry;
import com.mivanor.css.view.chart.interfaces.datasets.IDataSet;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lint's fragment check is suppressed because the only constructor takes the pager number as an
 * argument.
 */
@SuppressLint("ValidFragment")
public class PieChartFragment extends BaseFragment {

    private PieChart pieChart;


    private TextView tv_hz;
    private LinearLayout ll_list;
    private ListView listView;
    private String token;
    /**
     * The adapter compares this with "市级" to decide whether each list row shows the department
     * name or hides that column.
     */
    private String type = "";
    // 数据类
    private GetApplyNum applyNum;
    private OverseeCount overseeCount;
    // 当前页面用到的数据
    private List<OverseeCount.count> datas = new ArrayList<>();
    View view = null;
    // position
    private List<LinearLayout> lls = new ArrayList<>();
    // 进行中 完成
    private List<TextView> tvs = new ArrayList<>();
    private View v_kongbai;

    /**
     * Values 1 and 2 are appended to the oversee URL and parsed as OverseeCount; value 3 uses the
     * apply endpoint and is parsed as GetApplyNum.
     */
    private int pager;
    public PieChartFragment(int pager) {
        this.pager = pager;
    }

    @Override
    public View initView() {
        // 绑定布局文件
        view = createViewLoad(R.layout.fragment_pie_chart, 0, R.id.rl_container);
        // fetchIntent runs before getData so the token exists for the Authorization header, and
        // bindView runs before it so the callbacks find bound views.
        fetchIntent();
        bindView();
        getData();
        return view;
    }


    private void bindView() {
        pieChart = (PieChart) view.findViewById(R.id.pc);
        listView = (ListView) view.findViewById(R.id.lv_piechart);
        tv_hz = (TextView) view.findViewById(R.id.tv_hz);
        LinearLayout ll_xinfangju = (LinearLayout) view.findViewById(R.id.ll_xinfangju);
        LinearLayout ll_shiweiban = (LinearLayout) view.findViewById(R.id.ll_shiweiban);
        LinearLayout ll_zhengfuban = (LinearLayout) view.findViewById(R.id.ll_zhengfuban);
        ll_list = (LinearLayout) view.findViewById(R.id.ll_list);
        v_kongbai = view.findViewById(R.id.v_kongbai);
        TextView tv_position1_jinxingzhong = (TextView) view.findViewById(R.id.tv_position1_jinxingzhong);
        TextView tv_position1_yiwancheng = (TextView) view.findViewById(R.id.tv_position1_yiwancheng);
        TextView tv_position2_jinxingzhong = (TextView) view.findViewById(R.id.tv_position2_jinxingzhong);
        TextView tv_position2_yiwancheng = (TextView) view.findViewById(R.id.tv_position2_yiwancheng);
        TextView tv_position3_jinxingzhong = (TextView) view.findViewById(R.id.tv_position3_jinxingzhong);
        TextView tv_position3_yiwancheng = (TextView) view.findViewById(R.id.tv_position3_yiwancheng);

        lls.add(ll_xinfangju);
        lls.add(ll_shiweiban);
        lls.add(ll_zhengfuban);
        tvs.add(tv_position1_jinxingzhong);
        tvs.add(tv_position1_yiwancheng);
        tvs.add(tv_position2_jinxingzhong);
        tvs.add(tv_position2_yiwancheng);
        tvs.add(tv_position3_jinxingzhong);
        tvs.add(tv_position3_yiwancheng);

    }


    @Override
    public void onReloadClick() {
        super.onReloadClick();
        getData();
    }

    // 联网获取数据
    private void getData() {
        // Shows the loading state, which each callback then replaces with success, no data or no
        // network.
        loadStart();
        //传token
        HttpUtils httpUtils = new HttpUtils();
        String url = "";
        if (pager == 1) {
            url = ConstantUtils.getOverseeNum + "/" + pager;
        } else if (pager == 2) {
            url = ConstantUtils.getOverseeNum + "/" + pager;
        } else if (pager == 3) {
            url = ConstantUtils.getApplyNum;
        }
        UtilLog.e("TAG", "pager=" + pager);
        RequestParams params = new RequestParams();
        params.addHeader("Authorization", token);
        // The callbacks run after this method returns, so the reply is handled through the shared
        // datas list and the view fields, not a return value.
        httpUtils.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // loadSuccess comes before parsing, so a later loadNoData in this callback
                // overrides it.
                loadSuccess();
                UtilLog.e("TAG", "pager" + pager + "responseInfo=" + responseInfo.result.toString());
                try {
                    JSONObject jsonObject = new JSONObject(responseInfo.result);
                    if (jsonObject.getInt("errcode") == 200) {
                        String msg = jsonObject.getString("msg");
                        // Cleared before refilling so that a reload replaces the previous results
                        // instead of appending to them.
                        datas.clear();
                        if (!StringUtil.isNullOrEmpty(msg)) {
                            if (pager == 1) {
                                overseeCount = JsonUtils.ToGson(msg, OverseeCount.class);
                                datas.addAll(overseeCount.overSeeCount);
                            } else if (pager == 2) {
                                overseeCount = JsonUtils.ToGson(msg, OverseeCount.class);
                                datas.addAll(overseeCount.overSeeCount);
                            } else if (pager == 3) {
                                // 请示方
                                applyNum = JsonUtils.ToGson(msg, GetApplyNum.class);
                                for (int i = 0; i < applyNum.applyCount.size(); i++) {
                                    // count is an inner class, so it needs an OverseeCount
                                    // instance. Because datas was just cleared, the element added
                                    // here is at index i, which the next lines fill.
                                    datas.add(new OverseeCount().new count());
                                    // 把申请方转成督办方数据,方便统一处理
                                    datas.get(i).allCount = applyNum.applyCount.get(i).allCount;
                                    datas.get(i).finish = applyNum.applyCount.get(i).finish;
                                    datas.get(i).onGoing = applyNum.applyCount.get(i).onGoing;
                                    datas.get(i).department_name = applyNum.applyCount.get(i).department_name;
                                }
                            }
                            if (datas == null || datas.size() <= 0) {
                                loadNoData();
                            } else {
                                setData();
                                setPieData();
                                UtilLog.e("TAG", "overseeCount=" + datas.toString());
                            }
                        }
                        else {
                            loadNoData();
                        }

                    } else {
                        loadNoData();
                    }
                } catch (JSONException e) {
                    // A malformed body is printed and then shown as the no-data state.
                    e.printStackTrace();
                    loadNoData();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                loadNonet();
            }
        });
    }

    // 计算百分比,总数为0时返回0
    private float getPercent(float part, float total) {
        // With part 6 and total 40 this returns 15.0.
        if (total != 0) {
            return 100 * part / total;
        } else {
            return 0;
        }
    }

    // 给中间的那几个Position设置名字 赋值
    public void setData() {
        // Collects every share produced so far, in order, so that the last department's finished
        // share can be taken as the remainder of 100.
        List<Float> items = new ArrayList<>();
        // 计算总数
        int totalCount = 0;
        float value = 0;
        // Departments after the first zero total are neither counted nor made visible. Their rows
        // keep whatever visibility they had. Every department counts; only three rows exist.
        if (datas.size() > 0) {
            for (int i = 0; i < datas.size(); i++) {
                // 遇到总数为0的部门就停止,后面的部门都不显示
                if (datas.get(i).allCount > 0) {
                    if (i < lls.size()) lls.get(i).setVisibility(View.VISIBLE);
                    totalCount = totalCount + datas.get(i).allCount;
                } else {
                    break;
                }
            }
            for (int i = 0; i < datas.size(); i++) {
                // 遇到总数为0的部门就停止; only three rows exist
                if (datas.get(i).allCount > 0 && i < lls.size()) {
                    // Shares are taken of the grand total, totalCount, not of the department's own
                    // total. With totals 10 and 30 and 4 in progress in the first department, 4 of
                    // 40 gives 10.0%.
                    value = getPercent(datas.get(i).onGoing, totalCount);
                    items.add(value);
                    String s = String.valueOf(value);
                    // String.valueOf of a float such as 33.333332 is longer than five characters
                    // and is cut to "33.3"; "12.5" or "100.0" stays as is.
                    if (s.length() > 5) {
                        s = s.substring(0, 4);
                    }
                    tvs.get(i * 2).setText(datas.get(i).department_name + " 进行中 " + s + "%");
                    // 不是最后一项就按正常算
                    if (i != datas.size() - 1) {
                        value = getPercent(datas.get(i).finish, totalCount);
                        items.add(value);
                        s = String.valueOf(value);
                        if (s.length() > 5) {
                            s = s.substring(0, 4);
                        }
                    }
                    // 是最后一项就减去已经知道的其他所有项,不可能存在负数, 其实就是剩余值
                    else {
                        // With totals 10 and 30, the first department has 4 in progress and 6
                        // finished, and the second has 10 in progress. Items are then 10.0, 15.0
                        // and 25.0, so the remainder is 50.0. Each step clamps to 0, so the result
                        // is never negative. This branch runs only when the last department falls
                        // within the three rows.
                        value = 100;
                        for (float item : items) {
                            value = value - item;
                            if (value <= 0) {
                                value = 0;
                            }
                        }
                        // plain digits: a float remainder such as 7.6293945E-6 would be cut to "7.62"
                        s = new java.math.BigDecimal(String.valueOf(value)).toPlainString();
                        if (s.length() > 5) {
                            s = s.substring(0, 4);
                        }
                    }
                    tvs.get(i * 2 + 1).setText(datas.get(i).department_name + " 已完成 " + s + "%");
                } else {
                    break;
                }
            }
        }

        // 设置头部文字
        if (pager == 1) {
            tv_hz.setText("督办方状态数量汇总");
        } else if (pager == 2) {
            tv_hz.setText("批示方状态数量汇总");
        } else if (pager == 3) {
            tv_hz.setText("请示方状态数量汇总");
        }


    }

    private void setPieData() {
        // A single department with a zero total leaves nothing to draw, so the chart is hidden.
        if (datas.size() == 1 && datas.get(0).allCount == 0) {
            pieChart.setVisibility(View.GONE);
        } else {
            pieChart.setVisibility(View.VISIBLE);
        }

        // Slice sizes are shown as shares of the sum of all entries.
        pieChart.setUsePercentValues(true);
        pieChart.getDescription().setEnabled(false);
        pieChart.setDragDecelerationFrictionCoef(0.95f);
        pieChart.setExtraOffsets(10, 10, 10, 10);
        pieChart.setDrawHoleEnabled(false);
        pieChart.setRotationEnabled(true);
        pieChart.setHighlightPerTapEnabled(true);
        // Animates the chart in along the Y axis over 1400 ms.
        pieChart.animateY(1400, Easing.EasingOption.EaseInOutQuad);
        // Two colors per department, in-progress then finished; past three departments they repeat.
        ArrayList<Integer> colors = new ArrayList<>();
        colors.add(0xff00c1fe);
        colors.add(0xff008bff);
        colors.add(0xfffeef00);
        colors.add(0xfffebf00);
        colors.add(0xffff2500);
        colors.add(0xffff6702);
        ArrayList<Integer> useColor = new ArrayList<>();
        ArrayList<PieEntry> entries = new ArrayList<>();
        //进行中
        for (int i = 0; i < datas.size(); i++) {
            if (datas.get(i).onGoing > 0) {
                entries.add(new PieEntry(datas.get(i).onGoing, ""));
                useColor.add(colors.get(i * 2 % colors.size()));
            }
            //已完成
            if (datas.get(i).finish > 0) {
                entries.add(new PieEntry(datas.get(i).finish, ""));
                useColor.add(colors.get((i * 2 + 1) % colors.size()));
            }
        }

        PieDataSet dataSet = new PieDataSet(entries, "");
        dataSet.setSelectionShift(5f);

        // Colors are matched to entries by position, which the loop above keeps aligned.
        dataSet.setColors(useColor);


        PieData data = new PieData(dataSet);

        pieChart.setData(data);

        // undo all highlights
        pieChart.highlightValues(null);
        //底下的图例
        Legend legend = pieChart.getLegend();
        legend.setEnabled(false);
        // 去掉饼图上的数值显示
        for (IDataSet<?> set : pieChart.getData()
                .getDataSets()) {
            // Removes the numbers drawn on the slices, leaving the colors alone.
            set.setDrawValues(false);
        }

        pieChart.invalidate();

        ll_list.setVisibility(View.VISIBLE);
        // The list receives every department in datas, including any beyond the three label rows.
        MyAdapter adapter = new MyAdapter(context, datas);
        listView.setAdapter(adapter);
    }

    /**
     * Builds one list row per department, with its raw in-progress, finished and total counts.
     */
    class MyAdapter extends BaseListAdapter<OverseeCount.count> {

        MyAdapter(Context context, List<OverseeCount.count> datas) {
            super(context, datas);
        }

        /**
         * Shared across calls and reassigned from the row's tag each time, so it always refers to
         * the row being filled.
         */
        ViewHolder viewHolder = null;

        @Override
        public View getItemView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated only when there is no recycled view, and its holder is stored
            // as the tag for reuse.
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.item_pie_chart_list, null);
                viewHolder = new ViewHolder();
                viewHolder.tv_position = (TextView) convertView.findViewById(R.id.tv_position);
                viewHolder.tv_jinxingzhong = (TextView) convertView.findViewById(R.id.tv_jinxingzhong);
                viewHolder.tv_yiwancheng = (TextView) convertView.findViewById(R.id.tv_yiwancheng);
                viewHolder.tv_zongji = (TextView) convertView.findViewById(R.id.tv_zongji);
                viewHolder.ll_position = (LinearLayout) convertView.findViewById(R.id.ll_position);
                convertView.setTag(viewHolder);
            }
            viewHolder = (ViewHolder) convertView.getTag();
            // 区直不显示部门,市级显示部门
            if (type.equals("市级")) {
                viewHolder.tv_position.setText(datas.get(position).department_name);
            } else {
                // A recycled row keeps the visibility set here, since nothing in this method sets
                // it back to visible.
                viewHolder.ll_position.setVisibility(View.GONE);
            }

            // Concatenating with "" turns the int into text; TextView.setText(int) would treat the
            // number as a resource id.
            viewHolder.tv_jinxingzhong.setText("" + datas.get(position).onGoing);
            viewHolder.tv_yiwancheng.setText("" + datas.get(position).finish);
            viewHolder.tv_zongji.setText("" + datas.get(position).allCount);
            return convertView;
        }

        class ViewHolder {
            TextView tv_position;
            TextView tv_yiwancheng;
            TextView tv_jinxingzhong;
            TextView tv_zongji;
            LinearLayout ll_position;
        }

    }

    /**
     * Reads the stored token for the request header and parses the stored user info JSON into
     * UserInfo.
     */
    private void fetchIntent() {
        token = SpUtils.getInstance(context).get("token", null);
        UserInfo userInfo = JsonUtils.ToGson(SpUtils.getInstance(context).getString("userinfo", null), UserInfo.class);

        List<UserInfo.Department> departments = userInfo.departments;

    }
}
