/*
 * Shows a list of departments for a supervise item, each with a selection mark and a deadline, and
 * either submits the chosen ones to the server or hands them back to the caller. The list comes
 * from the serialized "departs" extra when that is non-empty; otherwise it is fetched by a GET
 * keyed on supervise_id. Row taps and the per-row date picker change the shared department beans
 * directly, so the submit handler and add() read the user's choices from the same objects the
 * adapter binds. On submit, a non-empty supervise_id leads to a POST of the selected rows; without
 * one, the whole list goes back in the result intent.
 */
package com.mivanor.css.ui.Supervise;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.malinskiy.superrecyclerview.SuperRecyclerView;
import com.mivanor.css.R;
import com.mivanor.css.bean.SuperviseDepartBean;
import com.mivanor.css.ui.BaseActivity;
import com.mivanor.css.utils.ConstantUtils;
import com.mivanor.css.utils.JsonUtils;
import com.mivanor.css.utils.SpUtils;
import com.mivanor.css.utils.TimeUtil;
import com.mivanor.css.utils.ToastUtils;
import com.mivanor.css.utils.Util;
import com.mivanor.css.utils.UtilLog;
import com.mivanor.css.view.DividerItemDecoration;
import com.mivanor.css.view.TimePickerView;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 添加督办责任部门
 */

public class AddSuperviseDepartActivity extends BaseActivity {
    private RelativeLayout rl_back;
    private SuperRecyclerView super_recycler_view;
    /**
     * Shared by the adapter, the submit handler and add(); it is replaced wholesale by
     * fetchIntent() and again by a successful getData(). Selection and deadline live on each bean,
     * not in the adapter.
     */
    private List<SuperviseDepartBean.DepartmentBean> departmentList = new ArrayList<>();
    /**
     * Set in getData() to today's date as a stamp string and copied into every row as its default
     * deadline.
     */
    private String currentTime;
    /**
     * Chooses the submit mode: when non-empty, the selection is posted to the server; when null or
     * empty, it is returned to the caller.
     */
    private String supervise_id;
    private TextView tv_submit_assign;

    /**
     * fetchIntent() must run before the emptiness check, and bindView() before setListener(),
     * which attaches to the found views. A passed-in list is shown as it is, keeping its
     * selections and times; only an empty one triggers a fetch.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setViewLoad(R.layout.activity_add_supervise_depart, R.id.rl_top, R.id.ll_content);
        fetchIntent();
        bindView();
        setListener();
        if (departmentList != null && departmentList.size() > 0) {
            SuperviseDepartAdapter superviseDepartAdapter = new SuperviseDepartAdapter();
            super_recycler_view.setAdapter(superviseDepartAdapter);
        } else {
            getData();
        }
    }

    private void bindView() {
        rl_back = (RelativeLayout) findViewById(R.id.rl_back);
        super_recycler_view = (SuperRecyclerView) findViewById(R.id.super_recycler_view);
        tv_submit_assign = (TextView) findViewById(R.id.tv_submit_assign);
    }

    private void fetchIntent() {
        // This replaces the field's initial empty list; when the caller sent no "departs" extra an
        // empty list is used.
        departmentList = (List<SuperviseDepartBean.DepartmentBean>) getIntent().getSerializableExtra("departs");
        if (departmentList == null) {
            departmentList = new ArrayList<>();
        }
        supervise_id = getIntent().getStringExtra("supervise_id");
    }

    /**
     * Besides configuring the list, this registers the activity as click listener for back and
     * submit; onClick() dispatches on the view id.
     */
    private void setListener() {
        super_recycler_view.setLayoutManager(new LinearLayoutManager(context));
        super_recycler_view.getSwipeToRefresh().setColorSchemeResources(R.color.title_red, R.color.title_red,
                R.color.title_red, R.color.title_red);
        super_recycler_view.addItemDecoration(new DividerItemDecoration(context, LinearLayoutManager.VERTICAL));

        rl_back.setOnClickListener(this);
        tv_submit_assign.setOnClickListener(this);
    }

    /**
     * Submit needs at least one selected row in both modes; each loop returns as soon as it finds
     * one, so the toast is only reached when nothing is selected.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.rl_back:
                finish();
                break;
            case R.id.tv_submit_assign:
                // Server mode: add() rebuilds the payload itself from every selected row, so the
                // loop only tests that a selection exists.
                if (!TextUtils.isEmpty(supervise_id)) {
                    for (int i = 0; i < departmentList.size(); i++) {
                        if (departmentList.get(i).isSelected) {
                            add();
                            return;
                        }
                    }
                    ToastUtils.shortgmsg(this,"请选择接收方！");

                }else {
                    // Caller mode: the full list, selected and unselected rows alike, is put back
                    // into the launching intent under "departs". The caller has to read isSelected
                    // on each bean to know what was chosen.
                    for (int i = 0; i < departmentList.size(); i++) {
                        if (departmentList.get(i).isSelected) {
                            Intent intent = getIntent();
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("departs", (Serializable) departmentList);
                            intent.putExtras(bundle);
                            setResult(RESULT_OK, intent);
                            finish();
                            return;
                        }
                    }
                    ToastUtils.shortgmsg(this,"请选择接收方！");
                }

                break;
        }
    }

    /**
     * Posts the selected rows for supervise_id and finishes with RESULT_OK when the server answers
     * errcode "200". The request uses the stored token, or an empty string when none is stored, as
     * the Authorization header.
     */
    private void add() {
        String url = ConstantUtils.superviseAddDepartment;
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.configDefaultHttpCacheExpiry(1000);
        httpUtils.configDefaultHttpCacheExpiry(1000);
        com.lidroid.xutils.http.RequestParams params
                = new com.lidroid.xutils.http.RequestParams();
        String token = SpUtils.getInstance(this).getString("token", "");
        params.addHeader("Authorization", token);
        Log.e("TAG", "aaaaaaa");
        Map<String, Object> hasMap = new HashMap<String, Object>();
        // One map per selected row, with keys department_id and deadline; unselected rows are left
        // out.
        List<Map<String, String>> performList = new ArrayList<>();

        for (int i = 0; i < departmentList.size(); i++) {
            if (departmentList.get(i).isSelected) {
                Map<String, String> mapOne = new HashMap<>();
                mapOne.put("department_id", departmentList.get(i).department_id);
                // deadline is the bean's time string: the day-start stamp from getData(), the
                // picker's createTime value, or the current time when the picker was confirmed
                // without a change.
                mapOne.put("deadline", departmentList.get(i).time);
                performList.add(mapOne);
            }
        }
        Gson gson = new Gson();
        // performList is serialized on its own and stored as a String, so the outer toJson escapes
        // it. The body therefore carries performList as a JSON string value, e.g.
        // {"performList":"[{\"department_id\":\"3\",\"deadline\":\"...\"}]","supervise_id":"..."},
        // not as a nested array.
        String performListJson = gson.toJson(performList);
        hasMap.put("performList", performListJson);
        hasMap.put("supervise_id", supervise_id);

        try {
            params.setBodyEntity(new StringEntity(gson.toJson(hasMap), "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // The progress dialog is dismissed in both callbacks, so it also closes when the network
        // fails.
        final Dialog dialog = Util.createProgressDialog(context, "正在添加");
        Util.showDialog(dialog, context);
        httpUtils.send(com.lidroid.xutils.http.client.HttpRequest.HttpMethod.POST, url,
                params, new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        dialog.dismiss();
                        UtilLog.e("tag", responseInfo.result.toString());
                        try {
                            JSONObject json = new JSONObject(responseInfo.result);
                            String errcode = json.getString("errcode");
                            String msg = json.getString("msg");
                            // errcode is compared as the string "200". A missing errcode or msg
                            // key throws JSONException, which is logged and reported as a failure.
                            if (errcode.equals("200")) {
                                ToastUtils.shortgmsg(context, "添加成功！");
                                // The result carries the launching intent unchanged; on a non-200
                                // code the screen stays open so the user can retry.
                                AddSuperviseDepartActivity.this.setResult(RESULT_OK, AddSuperviseDepartActivity.this.getIntent());
                                finish();
                            } else {
                                ToastUtils.shortgmsg(context, "添加失败" + msg);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            ToastUtils.shortgmsg(context, "添加失败");
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        dialog.dismiss();
                        ToastUtils.shortgmsg(context, "请求失败,请检查网络");
                    }

                });
    }

    /**
     * Fetches the departments for supervise_id and attaches a fresh adapter.
     * loadStart/loadSuccess/loadNoData/loadNonet switch the page state. loadSuccess runs before
     * parsing, so a bad code, bad JSON or an empty list then moves the page on to the no-net or
     * no-data state.
     */
    private void getData() {
        String url = ConstantUtils.supervisePerformDepartment;

        HttpUtils httpUtils = new HttpUtils();

        String token = SpUtils.getInstance(this).getString("token", "");
        httpUtils.configDefaultHttpCacheExpiry(1000);
        httpUtils.configDefaultHttpCacheExpiry(1000);
        com.lidroid.xutils.http.RequestParams params
                = new com.lidroid.xutils.http.RequestParams();
        params.addHeader("Authorization", token);
        params.addQueryStringParameter("supervise_id", supervise_id);
        Log.e("TAG", "supervise_id" + supervise_id);
        loadStart();
        httpUtils.send(com.lidroid.xutils.http.client.HttpRequest.HttpMethod.GET, url,
                params, new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        loadSuccess();
                        UtilLog.e("tag", responseInfo.result.toString());
                        try {
                            JSONObject json = new JSONObject(responseInfo.result);
                            String errcode = json.getString("errcode");
                            String msg = json.getString("msg");
                            if (errcode.equals("200")) {
                                // The text of the msg field is parsed again with JsonUtils into
                                // the bean that holds the department list.
                                SuperviseDepartBean superviseDepartBean = JsonUtils.ToGson(msg, SuperviseDepartBean.class);
                                // A missing or empty department list shows the no-data state and
                                // leaves departmentList as it was.
                                if (superviseDepartBean.department != null && superviseDepartBean.department.size() > 0) {
                                    departmentList = superviseDepartBean.department;
                                    // The first 11 characters of the current time string are
                                    // converted with ZI_YMD into a stamp and then a string. Every
                                    // fetched row starts unselected, with that same value as its
                                    // deadline.
                                    currentTime = TimeUtil.date2TimeStamp(TimeUtil.getCurTime().substring(0, 11), TimeUtil.ZI_YMD) + "";
                                    for (int i = 0; i < departmentList.size(); i++) {
                                        departmentList.get(i).time = currentTime;
                                        departmentList.get(i).isSelected = false;
                                    }
                                    SuperviseDepartAdapter superviseDepartAdapter = new SuperviseDepartAdapter();
                                    super_recycler_view.setAdapter(superviseDepartAdapter);
                                } else {
                                    loadNoData();
                                }
                            } else {
                                loadNonet();
                                ToastUtils.shortgmsg(context, "请求失败" + msg);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            loadNonet();
                            ToastUtils.shortgmsg(context, "请求失败");
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        loadNonet();
                        ToastUtils.shortgmsg(context, "请求失败,请检查网络");
                    }

                });


    }

    /**
     * Reads departmentList at bind time; a new adapter is created each time the list is replaced,
     * so the adapter never holds its own copy.
     */
    class SuperviseDepartAdapter extends RecyclerView.Adapter<LocalViewHolder> {

        @Override
        public LocalViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = View.inflate(context, R.layout.item_supervision_depart, null);
            LocalViewHolder viewHolder = new LocalViewHolder(view);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(final LocalViewHolder holder, int position) {
            final SuperviseDepartBean.DepartmentBean departmentBean = departmentList.get(position);
            holder.tv_department_name.setText("" + departmentBean.department_name);
            holder.tv_department_user_name.setText("" + departmentBean.user_name);
            // The stored time is formatted back with ZI_YMD and cut to 11 characters. A null time
            // or a shorter result would throw here.
            holder.tv_except_time.setText(TimeUtil.parseTime(departmentBean.time, TimeUtil.ZI_YMD).substring(0, 11));
            if (departmentBean.isSelected) {
                holder.iv_selected.setSelected(true);
            } else {
                holder.iv_selected.setSelected(false);
            }
            // The user name is filled in but always hidden in this screen.
            holder.tv_department_user_name.setVisibility(View.GONE);

            // The toggle writes isSelected onto the bean, so the choice survives view recycling
            // and is what onClick() and add() later read.
            holder.rl_depart.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (departmentBean.isSelected) {
                        holder.iv_selected.setSelected(false);
                        departmentBean.isSelected = false;
                    } else {
                        holder.iv_selected.setSelected(true);
                        departmentBean.isSelected = true;
                    }
                }
            });
            holder.tv_except_time.setOnClickListener(new View.OnClickListener() {
                // This field is held per bound listener, reset when the picker opens, and stays
                // null until the picker reports a change.
                private String newTime;

                @Override
                public void onClick(View v) {
                    showTimePicker();
                }

                // A new popup is built on every open. Opening dims the screen to 0.7 alpha, and
                // the dismiss listener restores it to 1, whichever way the popup closes.
                private void showTimePicker() {
                    newTime = null;
                    final PopupWindow pw_timepicker = new PopupWindow(context);
                    pw_timepicker.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
                    pw_timepicker.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
                    View view = View.inflate(context, R.layout.pw_show_time_picker, null);
                    TimePickerView tpv_base = (TimePickerView) view.findViewById(R.id.tpv_base);
                    TextView tv_cancle = (TextView) view.findViewById(R.id.tv_cancle);
                    TextView tv_submit = (TextView) view.findViewById(R.id.tv_submit);
                    TextView tv_clear = (TextView) view.findViewById(R.id.tv_clear);
                    tpv_base.setOnTimeChangeListener(new TimePickerView.OnTimeChangeListener() {
                
                        @Override
                        public void getTime(String time) {
                            
                            // Each change from the picker overwrites newTime, so confirming keeps
                            // only the last value picked.
                            newTime = TimeUtil.createTime(time, TimeUtil.ZI_YMD_HMS);
                        }
                    });

                    tv_submit.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Confirming without touching the picker sets the deadline to the
                            // current full date and time, not back to the day-start value
                            // getData() assigned.
                            if (newTime != null) {
                                holder.tv_except_time.setText(TimeUtil.parseTime(newTime, TimeUtil.ZI_YMD_HMS).substring(0, 11));
                                departmentBean.time = newTime;
                            } else {
                                departmentBean.time = TimeUtil.createTime(TimeUtil.getCurTime(TimeUtil.ZI_YMD_HMS), TimeUtil.ZI_YMD_HMS);
                                holder.tv_except_time.setText(TimeUtil.getCurTime().substring(0, 11));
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

                        }
                    });
                    Util.setScreenAlpha(AddSuperviseDepartActivity.this, 0.7f);
                    pw_timepicker.setContentView(view);

                    // The background drawable together with setOutsideTouchable lets a touch
                    // outside the popup dismiss it, which also runs the alpha restore.
                    pw_timepicker.setBackgroundDrawable(new BitmapDrawable());
                    pw_timepicker.setFocusable(true);
                    pw_timepicker.setOutsideTouchable(true);
                    pw_timepicker.setAnimationStyle(R.style.PopupwindowBottomAnimation);
                    pw_timepicker.showAtLocation(holder.rl_depart, Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM, 0, 0);
                    pw_timepicker.setOnDismissListener(new PopupWindow.OnDismissListener() {
                
                        @Override
                        public void onDismiss() {
                            Util.setScreenAlpha(AddSuperviseDepartActivity.this, 1f);
                        }
                    });


                }

            });

        }

        @Override
        public int getItemCount() {
            return departmentList.size();
        }
    }

    /**
     * Looks up each row's views once per inflated item, so onBindViewHolder only sets values and
     * listeners.
     */
    static class LocalViewHolder extends RecyclerView.ViewHolder {
        public TextView tv_except_time;
        public ImageView iv_selected;
        public TextView tv_department_name;
        public TextView tv_department_user_name;
        public RelativeLayout rl_depart;

        public LocalViewHolder(View itemView) {
            super(itemView);
            tv_except_time = (TextView) itemView.findViewById(R.id.tv_except_time);
            iv_selected = (ImageView) itemView.findViewById(R.id.iv_selected);
            tv_department_name = (TextView) itemView.findViewById(R.id.tv_department_name);
            tv_department_user_name = (TextView) itemView.findViewById(R.id.tv_department_user_name);
            rl_depart = (RelativeLayout) itemView.findViewById(R.id.rl_depart);
        }
    }
}
