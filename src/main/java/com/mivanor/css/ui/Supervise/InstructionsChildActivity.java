/*
 * Lets the user pick departments, give each a deadline, and submit them as a transfer (POST) or as
 * an instruction assignment (PUT), depending on the intent's type extra. onCreate reads the intent
 * extras and the stored token, then loads the candidate departments with a GET request. The
 * response replaces the shared department list, which paseData filters against user_ids and seeds
 * with the passed time before the adapter shows it. Row clicks and the time picker write
 * isSelected and except_time straight into that same list, and the submit handler reads them back
 * from it. Only rows that are both selected and have a time are sent, and a response errcode of
 * "200" sets RESULT_OK and closes the screen.
 */
package com.mivanor.css.ui.Supervise;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.mivanor.css.R;
import com.mivanor.css.bean.OverseeDetail;
import com.mivanor.css.bean.OverseePerformDepartment;
import com.mivanor.css.ui.BaseActivity;
import com.mivanor.css.utils.ConstantUtils;
import com.mivanor.css.utils.JsonUtils;
import com.mivanor.css.utils.SpUtils;
import com.mivanor.css.utils.TimeUtil;
import com.mivanor.css.utils.ToastUtils;
import com.mivanor.css.utils.Util;
import com.mivanor.css.utils.UtilLog;
import com.mivanor.css.view.TimePickerView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 批示-添加转办页面
 */
public class InstructionsChildActivity extends BaseActivity {
    private static final String TAG = "AddOverseeSonActivity";
    /**
     * Single source of state for the screen: getData replaces this list, the adapter's click
     * handlers set isSelected and except_time on its elements, and onClick builds the request from
     * those same elements.
     */
    private List<OverseePerformDepartment.Department> department = new ArrayList<>();
    private String apply_type_id;
    private String id;
    private String apply_id;
    /**
     * Sent as the "type" field of the transfer request; initData sets it to "0" when the intent
     * carries no such extra.
     */
    private String zhuanyue;
    private LinearLayout ll_add_overseeson;
    private ListView lv_add_overseeson;
    private SendToUserAdapter sendToUserAdapter;
    private TextView tv_submit;
    /**
     * Outer instances exist because Perform and UnitInfo are inner, non-static classes and need an
     * enclosing object to be created; performs.id is set before a transfer, but the request map is
     * built from id and the list, not from this object.
     */
    private Performs performs = new Performs();
    private UploadUnit uploadUnit = new UploadUnit();
    private String token;
    private String department_id;
    private List<OverseeDetail.OverseeDetails.OverseeSonInfo> overseeSon = new ArrayList<>();
    private String local_user_id;
    private String unitTypeSeq;//请求参数
    private String type;//区分转办或批示。102（转办）；101（批示）
    /**
     * Department ids to hide from the list; paseData removes matching rows. It is null when the
     * intent has no such extra, and paseData checks for that.
     */
    private List<String> user_ids = new ArrayList<>();
    /**
     * Default deadline that paseData copies into every row when it is not null.
     */
    private String time;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order of steps matters: fetchIntent must run before initData, which defaults
        // zhuanyue, and before getData, which needs token and unitTypeSeq; bindViews must run
        // before getData's callback attaches the adapter to the list view.
        super.onCreate(savedInstanceState);
        //加载布局，此处‘setViewTitleAndLoad’见父类BaseActivity
        setViewTitleAndLoad(R.layout.activity_add_overseeson);
        //获取意图/获取SP（拿到token）
        fetchIntent();
        //关联视图（findViewById...）
        bindViews();
        //初始化数据（setTitle）
        initData();
        //事件绑定（setOnClickListener）
        bindListener();
        //获取网络数据（拿到部门信息）
        getData();
    }

    private void bindListener() {
        tv_submit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only rows that are selected and also have a deadline go into the payload, so a selected
        // row with no time is skipped. If no row qualifies, a toast is shown and nothing is sent.
        // A type other than "102" or "101" does nothing.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_submit:
                if (type.equals("102")) {
                    //请求转办请求后接口
                    List<Performs.Perform> performList = new ArrayList<>();
                    for (int i = 0; i < department.size(); i++) {
                        if (department.get(i).isSelected && department.get(i).except_time != null) {
                            // The performs.new syntax is required because Perform is an inner
                            // class of Performs; uploadUnit.new below works the same way for
                            // UnitInfo.
                            Performs.Perform perform = performs.new Perform();
                            perform.department_id = department.get(i).department_id;
                            perform.expect_complete_time = department.get(i).except_time;
                            performList.add(perform);
                        }
                    }
                    if (performList.size() > 0) {
                        performs.id = id;
                        overseeSonAdd(performList);
                    } else {
                        ToastUtils.shortgmsg(context, "数据不能为空");
                    }
                } else if (type.equals("101")) {
                    //请求批示请求后接口
                    List<UploadUnit.UnitInfo> units = new ArrayList<>();
                    for (int i = 0; i < department.size(); i++) {
                        if (department.get(i).isSelected && department.get(i).except_time != null) {
                            UploadUnit.UnitInfo unit = uploadUnit.new UnitInfo();
                            unit.department_id = department.get(i).department_id;
                            unit.deadline = department.get(i).except_time;
                            units.add(unit);
                        }
                    }
                    if (units.size() > 0) {
                        assignApply(units);
                    } else {
                        ToastUtils.shortgmsg(context, "数据不能为空");
                    }
                }
                break;
        }
    }

    /**
     * Sends a JSON PUT body made of apply_id and the departments list, with the token in the
     * Authorization header. The response must be JSON with string fields errcode and msg. On "200"
     * it returns the caller's own intent with RESULT_OK and finishes. Any other code shows msg;
     * unparsable JSON or a transport failure shows a generic failure toast. The progress dialog is
     * dismissed on every path.
     */
    private void assignApply(List<UploadUnit.UnitInfo> units) {
        String url = ConstantUtils.assignApply;
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addHeader("Authorization", token);
        final Map<String, Object> map = new HashMap<>();
        map.put("apply_id", apply_id);
        map.put("departments", units);
        UtilLog.e("tag", JsonUtils.toJSonStr(map));
        final Dialog dialog = Util.createProgressDialog(context, "正在请求");
        Util.showDialog(dialog, context);
        try {
            // If building the entity throws, the exception is only printed and the request is
            // still sent with the headers set so far.
            params.setBodyEntity(new StringEntity(JsonUtils.toJSonStr(map), "UTF-8"));
            params.setHeader("Accept", "application/json");
            params.setHeader("Content-Type", "application/json");
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        httpUtils.send(HttpRequest.HttpMethod.PUT, url, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                dialog.dismiss();
                loadSuccess();
                UtilLog.e("tag", responseInfo.result.toString());
                try {
                    JSONObject respose = new JSONObject(responseInfo.result);
                    String errcode = respose.getString("errcode");
                    String msg = respose.getString("msg");
                    // errcode is read and compared as a string, so a numeric 200 in the JSON still
                    // matches through getString.
                    if (errcode.equals("200")) {
                        ToastUtils.imgmsg(context, "成功", true);
                        Intent intent = getIntent();
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                    } else {
                        ToastUtils.imgmsg(context, msg, false);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtils.imgmsg(context, "请求失败", false);
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                dialog.dismiss();
                ToastUtils.imgmsg(context, "请求失败", false);
            }
        });
    }

    //请求转办接口
    private void overseeSonAdd(List<Performs.Perform> performList) {
        String url = ConstantUtils.overseeSonAdd;
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addHeader("Authorization", token);
        final Map<String, Object> map = new HashMap<>();
        map.put("id", id);
        map.put("performList", performList);
        map.put("type", zhuanyue);
        final Dialog dialog = Util.createProgressDialog(context, "正在请求");
        dialog.show();
        try {
            params.setBodyEntity(new StringEntity(JsonUtils.toJSonStr(map), "UTF-8"));
            params.setHeader("Accept", "application/json");
            params.setHeader("Content-Type", "application/json");
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                dialog.dismiss();
                loadSuccess();
                UtilLog.e("tag", responseInfo.result.toString());
                try {
                    JSONObject respose = new JSONObject(responseInfo.result);
                    String errcode = respose.getString("errcode");
                    String msg = respose.getString("msg");
                    if (errcode.equals("200")) {
                        ToastUtils.imgmsg(context, "成功", true);
                        Intent intent = getIntent();
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                    } else {
                        ToastUtils.imgmsg(context, msg, false);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtils.imgmsg(context, "请求失败", false);
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                dialog.dismiss();
                ToastUtils.imgmsg(context, "请求失败", false);
            }
        });
    }

    //获取部门信息
    private void getData() {
        // Loads candidate departments for unitTypeSeq. On errcode "200" the msg field is itself
        // parsed as JSON into OverseePerformDepartment. A non-empty list replaces department, is
        // filtered and seeded by paseData, and gets a fresh adapter. An empty or missing list
        // shows the no-data state. Any other code, bad JSON or a transport failure shows the
        // no-network state.
        String url = ConstantUtils.overseePerformDepartment;
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addHeader("Authorization", token);
        //请求参数
        params.addQueryStringParameter("unitTypeSeq", unitTypeSeq);
        UtilLog.e("tag", "unitTypeSeq" + unitTypeSeq);
        final Dialog dialog = Util.createProgressDialog(context, "正在请求");
        Util.showDialog(dialog, context);
        httpUtils.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                dialog.dismiss();
                loadSuccess();
                UtilLog.e("tag", responseInfo.result.toString());
                try {
                    JSONObject respose = new JSONObject(responseInfo.result);
                    String errcode = respose.getString("errcode");
                    String msg = respose.getString("msg");
                    if (errcode.equals("200")) {
                        OverseePerformDepartment departments = JsonUtils.ToGson(msg, OverseePerformDepartment.class);
                        if (departments.department != null && departments.department.size() > 0) {
                            // The old list is emptied and then the field is pointed at the parsed
                            // list, so the adapter created below reads the new object.
                            department.clear();
                            department = departments.department;
                            paseData();
                            sendToUserAdapter = new SendToUserAdapter();
                            lv_add_overseeson.setAdapter(sendToUserAdapter);
                        } else {
                            loadNoData();
                        }

                    } else {
                        loadNonet();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    loadNonet();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                dialog.dismiss();
                loadNonet();
            }
        });
    }

    /**
     * Drops every row whose department_id appears in user_ids, then sets except_time on each
     * remaining row to time when time is not null. With user_ids ["7"] and rows "3","7","9" and
     * time set, the result is "3","9", both carrying that time.
     */
    private void paseData() {
        if (user_ids != null && user_ids.size() > 0) {
            for (int i = 0; i < user_ids.size(); i++) {
                for (int j = 0; j < department.size(); j++) {
                    if (user_ids.get(i).equals(department.get(j).department_id)) {
                        department.remove(j);
                        // Stepping back keeps the element that slid into slot j from being
                        // skipped. After removing "7" at j=1, j becomes 0 and then 1 again, so "9"
                        // is still checked.
                        j--;
                    }
                }
            }
        }
        for (int j = 0; j < department.size(); j++) {
            if(time!=null){
                department.get(j).except_time = time;
            }

        }
    }

    private void initData() {
        setBaseTitle("添加督办方");
        // zhuanyue is read in fetchIntent, so this default only takes effect because initData runs
        // after it.
        if (zhuanyue == null) {
            zhuanyue = "0";
        }
    }

    //从意图中取值（ForResult和get值）
    private void fetchIntent() {
        // The token comes from shared preferences and may be null; it is sent as-is in the
        // Authorization header of all three requests.
        token = SpUtils.getInstance(context).getString("token", null);
        Intent intent = getIntent();

        id = intent.getStringExtra("id");
        apply_id = intent.getStringExtra("apply_id");
        type = intent.getStringExtra("type");
        unitTypeSeq = intent.getStringExtra("unitTypeSeq");
        apply_type_id = intent.getStringExtra("apply_type_id");
        // These casts are unchecked; the caller must put a serializable List into these extras, or
        // the assignment fails with a ClassCastException.
        overseeSon = (List<OverseeDetail.OverseeDetails.OverseeSonInfo>) intent.getSerializableExtra("overseeSon");
        if (overseeSon == null) {
            overseeSon = new ArrayList<>();
        }
        user_ids = (List<String>) intent.getSerializableExtra("user_ids");
        time = intent.getStringExtra("time");

        zhuanyue = intent.getStringExtra("zhuanyue");

        local_user_id = SpUtils.getInstance(context).get("user_id", null);
    }

    //绑定视图
    private void bindViews() {
        lv_add_overseeson = (ListView) findViewById(R.id.lv_add_overseeson);
        ll_add_overseeson = (LinearLayout) findViewById(R.id.ll_add_overseeson);
        tv_submit = (TextView) findViewById(R.id.tv_submit);
    }

    /**
     * Per-department entries of a transfer request: a department id and its expected completion
     * time, taken from the row's except_time.
     */
    public class Performs implements Serializable {
        public String id;
        public List<Perform> performList = new ArrayList<>();

        public class Perform implements Serializable {
            public String department_id;
            public String expect_complete_time;
        }
    }

    /**
     * Per-department entries of an instruction assignment: a department id and its deadline, taken
     * from the row's except_time.
     */
    public class UploadUnit implements Serializable {
        public List<UnitInfo> departments;

        public class UnitInfo implements Serializable {
            public String department_id;
            public String deadline;
        }
    }

    /**
     * 收件对象适配器
     */
    private class SendToUserAdapter extends BaseAdapter {

        /**
         * Reads rows straight from the activity's department field. Because getData replaces that
         * list with a new object, it attaches a new adapter rather than notifying an old one.
         */
        @Override
        public int getCount() {
            return department.size();
        }

        @Override
        public Object getItem(int i) {
            return department.get(i);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // The holder caches only the two name views and the clickable row. The time text and
            // selection icon are looked up on every call, and both click listeners are replaced on
            // each bind so they capture the current position.
            AddOverseeSonActivity.ViewHolder holder;
            final int index = position;
            if (convertView == null) {
                holder = new AddOverseeSonActivity.ViewHolder();
                convertView = View.inflate(context, R.layout.item_add_overseeson, null);
                holder.tv_department_name = (TextView) convertView.findViewById(R.id.tv_department_name);
                holder.tv_department_user_name = (TextView) convertView.findViewById(R.id.tv_department_user_name);

                holder.ll_add_overseeson = (LinearLayout) convertView.findViewById(R.id.ll_add_overseeson);
                convertView.setTag(holder);
            } else {
                holder = (AddOverseeSonActivity.ViewHolder) convertView.getTag();
            }

            final TextView tv_except_time = (TextView) convertView.findViewById(R.id.tv_except_time);
            final ImageView iv_isSelected = (ImageView) convertView.findViewById(R.id.iv_isSelected);
            holder.tv_department_name.setText(department.get(index).department_name);
            holder.tv_department_user_name.setText(department.get(index).user_name);

            // The icon's selected state mirrors isSelected, so a recycled view never keeps the
            // look of a previous row.
            if (department.get(index).isSelected) {
                iv_isSelected.setSelected(true);
            } else {
                iv_isSelected.setSelected(false);
            }

            // Shows the stored deadline as a date, or a prompt when the row has none.
            if (department.get(position).except_time != null) {
                tv_except_time.setText(TimeUtil.parseTime(department.get(position).except_time, TimeUtil.BAR_YMD));
            } else {
                tv_except_time.setText("设置时间");
            }

            holder.ll_add_overseeson.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Deselecting also clears the deadline. For example, tapping a selected row
                    // that has a time leaves it unselected with except_time null, so onClick
                    // leaves it out even if it is selected again without picking a new time.
                    department.get(index).isSelected = !department.get(index).isSelected;
                    if (department.get(index).isSelected) {
                        iv_isSelected.setSelected(true);
                    } else {
                        iv_isSelected.setSelected(false);
                        department.get(index).except_time = null;
                        tv_except_time.setText("设定时间");
                    }
                }
            });

            tv_except_time.setOnClickListener(new View.OnClickListener() {
                // Stays null until the wheel reports a change. Each opening of the picker starts it
                // over, so confirming without scrolling takes the current time.
                private String newTime;

                @Override
                public void onClick(View v) {
                    // The picker opens only for selected rows, so a deadline can only be set on a
                    // row that will be submitted.
                    if (department.get(index).isSelected) {
                        showTimePicker();
                    } else {
                        ToastUtils.shortgmsg(context, "必须选中才能选择");
                    }

                }

                /**
                 * 显示批示时间选择器
                 */
                private void showTimePicker() {
                    // Builds a new bottom popup on every open, with confirm, cancel and clear
                    // actions. The screen is dimmed to 0.7 alpha while it shows and restored to 1
                    // by the dismiss listener, which runs for confirm, cancel, clear and outside
                    // touches alike.
                    final PopupWindow pw_timepicker = new PopupWindow(context);
                    pw_timepicker.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
                    pw_timepicker.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
                    View view = View.inflate(context, R.layout.pw_show_time_picker, null);

                    TimePickerView tpv_base = (TimePickerView) view.findViewById(R.id.tpv_base);
                    TextView tv_cancle = (TextView) view.findViewById(R.id.tv_cancle);
                    TextView tv_submit = (TextView) view.findViewById(R.id.tv_submit);
                    TextView tv_clear = (TextView) view.findViewById(R.id.tv_clear);
                    newTime = null;

                    tpv_base.setOnTimeChangeListener(new TimePickerView.OnTimeChangeListener() {
                        @Override
                        public void getTime(String time) {
                            // The wheel value is converted with the ZI_YMD_HMS pattern, the same
                            // one used for the default time on confirm, so picked and default
                            // deadlines are stored in one format.
                            String formattedTime = TimeUtil.createTime(time, TimeUtil.ZI_YMD_HMS);
                            newTime = formattedTime;
                        }
                    });
                    //确定
                    tv_submit.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (newTime != null) {
                                tv_except_time.setText(TimeUtil.parseTime(newTime, TimeUtil.BAR_YMD_HMS).substring(0, 11)); //截取年月日
                                department.get(index).except_time = newTime;
                            } else {//不选时间，就默认是当前的时间
                                department.get(index).except_time = TimeUtil.createTime(TimeUtil.getCurTime(), TimeUtil.ZI_YMD_HMS);
                                // The default is stored first and then displayed through the same
                                // parse and 11-character cut as a picked time.
                                tv_except_time.setText(TimeUtil.parseTime(department.get(index).except_time, TimeUtil.BAR_YMD_HMS).substring(0, 11));
                            }
                            pw_timepicker.dismiss();
                        }
                    });
                    //取消
                    tv_cancle.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            pw_timepicker.dismiss();
                        }
                    });
                    //清除
                    tv_clear.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Clearing keeps the row selected but removes its deadline, so onClick
                            // skips the row until a time is set again.
                            tv_except_time.setText("请选择时间");
                            department.get(index).except_time = null;
                            pw_timepicker.dismiss();
                        }
                    });

                    Util.setScreenAlpha(InstructionsChildActivity.this, 0.7f);
                    pw_timepicker.setContentView(view);
                    // A background drawable is set together with focusable and outside-touchable,
                    // so that a touch outside the popup dismisses it.
                    pw_timepicker.setBackgroundDrawable(new BitmapDrawable());
                    pw_timepicker.setFocusable(true);
                    pw_timepicker.setOutsideTouchable(true);
                    pw_timepicker.setAnimationStyle(R.style.PopupwindowBottomAnimation);
                    // Anchored to the activity's root layout at the bottom, with the bottom slide
                    // animation set just above.
                    pw_timepicker.showAtLocation(ll_add_overseeson, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                    pw_timepicker.setOnDismissListener(new PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            Util.setScreenAlpha(InstructionsChildActivity.this, 1);
                        }
                    });

                }
            });
            return convertView;
        }
    }

    static class ViewHolder {
        public TextView tv_department_name;
        public TextView tv_department_user_name;
        public ImageView iv_isSelected;
        public LinearLayout ll_add_overseeson;
    }

    //当天零点的秒数
    private long getStartTimeOfDay() {
        // Zeroes the time fields of the current local date and divides milliseconds since the
        // epoch by 1000. The result is the start of today in the device's time zone, in seconds;
        // for example, 1,700,000,000,000 ms becomes 1,700,000,000.
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return (int) (cal.getTimeInMillis() / 1000);
    }
}
