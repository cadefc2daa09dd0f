/*
 * Lets the user pick departments to dispatch an application to, give each a deadline, and send the
 * picks to the server. onCreate reads the saved token and the intent extras, binds the views, then
 * requests the department tree; the reply replaces the shared department list and a new
 * DepartmentAdpter draws it. Groups of type "2" are checkable rows themselves, while other groups
 * are expandable headers whose d list holds checkable children. Row clicks and the time popup
 * write ischecked and except_time straight into those beans, and onRight1Click later walks the
 * same list to build the PUT body.
 */
package com.mivanor.css.ui.ApproveApply;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.mivanor.css.R;
import com.mivanor.css.bean.NewDepartmentBean;
import com.mivanor.css.ui.BaseActivity;
import com.mivanor.css.ui.Supervise.AddOverseeSonActivity;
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Expects the launching intent to carry remove_ids and apply_id, and returns RESULT_OK with that
 * same intent once the server accepts the assignment.
 */
public class AddRequestActivity extends BaseActivity {

    private ExpandableListView elv_request_people;


    /**
     * Sent with the list request as JSON text. fetchIntent replaces this empty list with the
     * intent extra, so it is null when that extra is absent.
     */
    private List<Integer> remove_ids = new ArrayList<>();
    /**
     * Shared by the whole screen. getData swaps in the server list, the adapter's row listeners
     * toggle ischecked and set except_time, and onRight1Click reads the result.
     */
    private List<NewDepartmentBean.DepartmentBean> department = new ArrayList<>();
    private String myDepartment_id;
    /**
     * Sent as the Authorization header on both the list request and the assignment request.
     */
    private String token;
    private String time;
    /**
     * Sent as apply_id in the PUT body.
     */
    private String apply_id;
    /**
     * Root layout used as the parent for the time-picker popup in showAtLocation.
     */
    private LinearLayout ll_all;


    /**
     * Serializable wrapper for the upload. In the shown code it only serves as the enclosing
     * instance needed to create UnitInfo objects.
     */
    public class UploadUnit implements Serializable {
        public List<AddOverseeSonActivity.UploadUnit.UnitInfo> departments;

        /**
         * One entry of the departments array in the PUT body. As a non-static inner class it can
         * only be built through an UploadUnit instance.
         */
        public class UnitInfo implements Serializable {
            public String department_id;
            public String deadline;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setViewTitleAndLoad(R.layout.activity_add_request);
        // The order matters. fetchIntent supplies the token and remove_ids that getData sends, and
        // bindViews must run before the reply arrives so the list view and the popup anchor exist.
        fetchIntent();
        bindViews();
        setBaseTitle("派发部门");
        setRight1Text("完成");
        getData();
    }

    /**
     * Turns every checked row into a UnitInfo and submits the list. Nothing checks the count, so
     * with no checked rows an empty departments array is sent.
     */
    @Override
    public void onRight1Click() {
        super.onRight1Click();
        List<UploadUnit.UnitInfo> units = new ArrayList<>();
        // Needed only so that uploadUnit.new UnitInfo() has an enclosing instance.
        UploadUnit uploadUnit = new UploadUnit();
        uploadUnit.departments = new ArrayList<>();
        for (int i = 0; i < department.size(); i++) {
            // A type "2" group is a selectable row itself and counts only when it is checked and
            // has a deadline. Any other group adds its checked children instead.
            if ("2".equals(department.get(i).type)) {
                if (department.get(i).ischecked && department.get(i).except_time != null) {
                    UploadUnit.UnitInfo unit = uploadUnit.new UnitInfo();
                    unit.department_id = department.get(i).department_id;
                    unit.deadline = department.get(i).except_time;
                    units.add(unit);
                }
            } else {
                // A header with a null or empty d list adds nothing.
                if (department.get(i).d == null || department.get(i).d.size() <= 0)
                    continue;
                for (int j = 0; j < department.get(i).d.size(); j++) {
                    if (department.get(i).d.get(j).ischecked) {
                        UploadUnit.UnitInfo unit = uploadUnit.new UnitInfo();
                        unit.department_id = department.get(i).d.get(j).department_id;
                        // A child's deadline is whatever except_time holds. getChildView fills it
                        // with the current time the first time the row is drawn.
                        unit.deadline = department.get(i).d.get(j).except_time;
                        units.add(unit);
                    }
                }
            }
        }
        assignApply(units);

    }

    /**
     * PUTs {apply_id, departments} as JSON with the Authorization token and shows a progress
     * dialog until the server answers. Success is judged by errcode in the reply, not by the HTTP
     * status: "200" returns RESULT_OK to the caller and closes the screen, and any other code
     * shows the reply's msg as an error toast.
     */
    private void assignApply(List<UploadUnit.UnitInfo> units) {
        String url = ConstantUtils.assignApply;
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addHeader("Authorization", token);
        Map<String, Object> map = new HashMap<>();
        map.put("apply_id", apply_id);
        map.put("departments", units);
        UtilLog.e("tag", JsonUtils.toJSonStr(map));
        final Dialog dialog = Util.createProgressDialog(context, "正在请求");
        Util.showDialog(dialog, context);
        // If building the UTF-8 entity throws, the stack trace is printed and the PUT still goes
        // out, but without the JSON body or the Accept and Content-Type headers.
        try {
            StringEntity stringEntity = new StringEntity(
                    JsonUtils.toJSonStr(map), "UTF-8"
            );
            params.setBodyEntity(stringEntity);
            params.setHeader("Accept", "application/json");
            params.setHeader("Content-Type", "application/json");
        } catch (Exception e) {
            e.printStackTrace();
        }

        httpUtils.send(HttpRequest.HttpMethod.PUT, url, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // The dialog is dismissed first, so it closes on every outcome, including a reply
                // that fails to parse.
                dialog.dismiss();
                loadSuccess();
                UtilLog.e("tag", responseInfo.result.toString());
                try {
                    JSONObject jsonObject = new JSONObject(responseInfo.result);
                    String errcode = jsonObject.getString("errcode");
                    String msg = jsonObject.getString("msg");
                    if (errcode.equals("200")) {
                        ToastUtils.imgmsg(context, "成功", true);
                        // Hands back the intent that started this screen as the result data.
                        Intent intent = getIntent();
                        AddRequestActivity.this.setResult(RESULT_OK, intent);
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
                // Network or HTTP-level failures only show a toast and keep the screen open with
                // the user's selections intact.
                dialog.dismiss();
                ToastUtils.imgmsg(context, "请求失败", false);
            }
        });
    }


    /**
     * GETs the department tree, passing remove_ids as JSON text in the department_ids query
     * parameter. With errcode "200", the msg field holds the tree as JSON and is parsed with
     * ToGson. A non-empty list replaces department and gets a fresh adapter, while an empty or
     * missing list shows the no-data state. Any other errcode, or a reply that cannot be parsed,
     * shows the no-network state.
     */
    private void getData() {
        String url = ConstantUtils.getDepartment;
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addHeader("Authorization", token);
        UtilLog.e("tag", JsonUtils.toJSonStr(remove_ids));
        params.addQueryStringParameter("department_ids", JsonUtils.toJSonStr(remove_ids));
        final Dialog dialog = Util.createProgressDialog(context, "正在请求");
        Util.showDialog(dialog, context);
        httpUtils.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                dialog.dismiss();
                loadSuccess();
                UtilLog.e("tag", responseInfo.result.toString());
                try {
                    JSONObject jsonObject = new JSONObject(responseInfo.result);
                    String errcode = jsonObject.getString("errcode");
                    String msg = jsonObject.getString("msg");
                    if (errcode.equals("200")) {
                        NewDepartmentBean newDepartmentBean = JsonUtils.ToGson(msg, NewDepartmentBean.class);
                        if (newDepartmentBean.departments != null && newDepartmentBean.departments.size() > 0) {
                            // The new adapter reads this field on every call, so the list must be
                            // assigned before the adapter is set.
                            department = newDepartmentBean.departments;
                            DepartmentAdpter departmentAdpter = new DepartmentAdpter();
                            elv_request_people.setAdapter(departmentAdpter);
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
                // Closes the dialog and shows the no-network state.
                dialog.dismiss();
                loadNonet();
            }
        });
    }

    /**
     * Cached views of one group row, stored as the row's tag so a recycled convertView skips
     * findViewById. It holds both layouts because a group row shows either the checkable ll_child
     * part or the header ll_parent part.
     */
    static class GroupHolder {
        TextView tv_leader_name;
        LinearLayout ll_parent;
        LinearLayout ll_child;
        ImageView iv_ischecked;
        TextView tv_name;
        TextView tv_type;
        TextView tv_leader_type;
        TextView tv_leader_time;
        ImageView iv_status;
    }

    /**
     * Cached views of one child row, reused through the row's tag in the same way as GroupHolder.
     */
    static class ChildHolder {
        TextView tv_leader_name;
        TextView tv_type;
        TextView tv_leader_type;
        TextView tv_leader_time;
        LinearLayout ll_child;
        ImageView iv_ischecked;
    }

    /**
     * Reads the shared department list directly on every call, so it always shows the current bean
     * values. Clicks go through listeners set on each row rather than through the list's own child
     * selection.
     */
    private class DepartmentAdpter extends BaseExpandableListAdapter {
        @Override
        public int getGroupCount() {
            return department.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // A group with no d list reports zero children, so expanding it shows nothing.
            return department.get(groupPosition).d != null ? department.get(groupPosition).d.size() : 0;
        }

        @Override
        public Object getGroup(int groupPosition) {
            return department.get(groupPosition);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return department.get(groupPosition).d != null ? department.get(groupPosition).d.get(childPosition) : null;
        }

        /**
         * Every group and child returns id 0, so hasStableIds returns false to tell the list not
         * to rely on these ids.
         */
        @Override
        public long getGroupId(int groupPosition) {
            return 0;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return 0;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            final GroupHolder holder;
            if (convertView == null) {
                holder = new GroupHolder();
                convertView = View.inflate(context, R.layout.item_deal_group, null);
                holder.tv_leader_name = (TextView) convertView.findViewById(R.id.tv_leader_name);
                holder.ll_parent = (LinearLayout) convertView.findViewById(R.id.ll_parent);
                holder.ll_child = (LinearLayout) convertView.findViewById(R.id.ll_child);
                holder.iv_ischecked = (ImageView) convertView.findViewById(R.id.iv_ischecked);
                holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
                holder.tv_type = (TextView) convertView.findViewById(R.id.tv_type);
                holder.tv_leader_type = (TextView) convertView.findViewById(R.id.tv_leader_type);
                holder.tv_leader_time = (TextView) convertView.findViewById(R.id.tv_leader_time);
                holder.iv_status = (ImageView) convertView.findViewById(R.id.iv_status);
                convertView.setTag(holder);
            } else {
                holder = (GroupHolder) convertView.getTag();
            }
            // tv_type is never used in this screen, so it is hidden on every bind.
            holder.tv_type.setVisibility(View.GONE);
            if ("2".equals(department.get(groupPosition).type)) {
                holder.tv_name.setText(department.get(groupPosition).department_name);
                holder.tv_name.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f));
                // Both visibilities are set in each branch because a recycled view may last have
                // shown the other kind of group.
                holder.ll_parent.setVisibility(View.GONE);
                holder.ll_child.setVisibility(View.VISIBLE);
                holder.iv_ischecked.setSelected(department.get(groupPosition).ischecked);
                // Listeners are set again on each bind so a recycled view acts on its current
                // groupPosition. A click flips the bean and the check image together.
                holder.ll_child.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        department.get(groupPosition).ischecked = !department.get(groupPosition).ischecked;
                        holder.iv_ischecked.setSelected(department.get(groupPosition).ischecked);
                    }
                });

                // The first time a row is drawn without a deadline, the current time is stored as
                // its deadline. This way a checked row normally has a value to send.
                if (department.get(groupPosition).except_time != null) {
                    holder.tv_leader_time.setText(TimeUtil.parseTime(department.get(groupPosition).except_time, TimeUtil.BAR_YMD));
                } else {
                    department.get(groupPosition).except_time = TimeUtil.createTime(TimeUtil.getCurTime(TimeUtil.BAR_YMD_HMS), TimeUtil.BAR_YMD_HMS);
                    holder.tv_leader_time.setText(TimeUtil.parseTime(department.get(groupPosition).except_time, TimeUtil.BAR_YMD));
                }

                holder.tv_leader_time.setOnClickListener(new View.OnClickListener() {
                    // Last time reported by the picker. It lives as long as this listener, so
                    // reopening the popup from the same bind starts from the earlier pick rather
                    // than from null.
                    private String newTime;

                    @Override
                    public void onClick(View v) {
                        // The deadline can only be edited on a checked row. An unchecked row only
                        // shows a short toast.
                        if(department.get(groupPosition).ischecked) {
                            showTimePicker();
                        }else{
                            ToastUtils.shortgmsg(context, "必须选中才能选择");
                        }
                    }

                    private void showTimePicker() {
                        final PopupWindow pw_timepicker = new PopupWindow(context);
                        pw_timepicker.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
                        pw_timepicker.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
                        View view = View.inflate(context, R.layout.pw_show_time_picker, null);
                        TimePickerView tpv_base = (TimePickerView) view.findViewById(R.id.tpv_base);
                        TextView tv_cancle = (TextView) view.findViewById(R.id.tv_cancle);
                        TextView tv_submit = (TextView) view.findViewById(R.id.tv_submit);
                        TextView tv_clear = (TextView) view.findViewById(R.id.tv_clear);
                        // Fires on every picker change. The text is converted with the ZI_YMD_HMS
                        // pattern into the form stored in except_time.
                        tpv_base.setOnTimeChangeListener(new TimePickerView.OnTimeChangeListener() {
                            @Override
                            public void getTime(String time) {
                                newTime = TimeUtil.createTime(time, TimeUtil.ZI_YMD_HMS);
                            }
                        });
                        tv_submit.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // If the picker never reported a change since this listener was
                                // created, submitting stores the current time instead.
                                if (newTime != null) {
                                    // Only the first 11 characters of the BAR_YMD_HMS text are
                                    // shown, while the full value is stored.
                                    holder.tv_leader_time.setText(TimeUtil.parseTime(newTime, TimeUtil.BAR_YMD_HMS).substring(0, 11));
                                    department.get(groupPosition).except_time = newTime;
                                } else {
                                    department.get(groupPosition).except_time = TimeUtil.createTime(TimeUtil.getCurTime(TimeUtil.BAR_YMD_HMS), TimeUtil.BAR_YMD_HMS);
                                    holder.tv_leader_time.setText(TimeUtil.parseTime(department.get(groupPosition).except_time, TimeUtil.BAR_YMD));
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
                        // Clear only closes the popup, just like cancel, and leaves the stored
                        // deadline unchanged.
                        tv_clear.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                pw_timepicker.dismiss();
                            }
                        });
                        // Dims the screen while the popup is open. The dismiss listener below
                        // restores full opacity however the popup closes.
                        Util.setScreenAlpha(AddRequestActivity.this, 0.7f);
                        pw_timepicker.setContentView(view);
                        // The background drawable, together with focus and outside touch, lets a
                        // tap outside the popup or the back key close it.
                        pw_timepicker.setBackgroundDrawable(new BitmapDrawable());
                        pw_timepicker.setFocusable(true);
                        pw_timepicker.setOutsideTouchable(true);
                        pw_timepicker.setAnimationStyle(R.style.PopupwindowBottomAnimation);
                        pw_timepicker.showAtLocation(ll_all, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                        pw_timepicker.setOnDismissListener(new PopupWindow.OnDismissListener() {
                            @Override
                            public void onDismiss() {
                                Util.setScreenAlpha(AddRequestActivity.this, 1.0f);
                            }
                        });

                    }
                });
            } else {
                // Header rows show the department name and an up or down arrow that matches the
                // expansion state. Their checkable part stays hidden, so any listener left on it
                // from an earlier bind cannot be tapped.
                holder.ll_parent.setVisibility(View.VISIBLE);
                holder.ll_child.setVisibility(View.GONE);
                holder.tv_leader_name.setText(department.get(groupPosition).department_name);
                if (isExpanded) {
                    holder.iv_status.setBackgroundResource(R.drawable.up);
                } else {
                    holder.iv_status.setBackgroundResource(R.drawable.down);
                }
            }
            return convertView;
        }

        @Override
        public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            final ChildHolder holder;
            if (convertView == null) {
                holder = new ChildHolder();
                convertView = View.inflate(context, R.layout.item_deal_child, null);
                holder.tv_leader_name = (TextView) convertView.findViewById(R.id.tv_leader_name);
                holder.tv_leader_type = (TextView) convertView.findViewById(R.id.tv_leader_type);
                holder.tv_type = (TextView) convertView.findViewById(R.id.tv_type);
                holder.tv_leader_time = (TextView) convertView.findViewById(R.id.tv_leader_time);
                holder.iv_ischecked = (ImageView) convertView.findViewById(R.id.iv_ischecked);
                holder.ll_child = (LinearLayout) convertView.findViewById(R.id.ll_child);
                convertView.setTag(holder);
            } else {
                holder = (ChildHolder) convertView.getTag();
            }
            // Relies on d being non-null. getChildrenCount returns zero for a null d, so the list
            // asks for no child view in that case.
            holder.tv_leader_name.setText(department.get(groupPosition).d.get(childPosition).department_name);
            holder.tv_leader_name.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f));
            holder.tv_type.setVisibility(View.GONE);
            holder.iv_ischecked.setSelected(department.get(groupPosition).d.get(childPosition).ischecked);
            // As with groups, a missing deadline becomes the current time on first draw, so a
            // checked child has a deadline when onRight1Click collects it.
            if (department.get(groupPosition).d.get(childPosition).except_time != null) {
                holder.tv_leader_time.setText(TimeUtil.parseTime(department.get(groupPosition).d.get(childPosition).except_time, TimeUtil.BAR_YMD));
            } else {
                department.get(groupPosition).d.get(childPosition).except_time = TimeUtil.createTime(TimeUtil.getCurTime(TimeUtil.BAR_YMD_HMS), TimeUtil.BAR_YMD_HMS);
                holder.tv_leader_time.setText(TimeUtil.parseTime(department.get(groupPosition).d.get(childPosition).except_time, TimeUtil.BAR_YMD));
            }
            // Set again on each bind so a recycled view flips the bean at its current group and
            // child position.
            holder.ll_child.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    department.get(groupPosition).d.get(childPosition).ischecked = !department.get(groupPosition).d.get(childPosition).ischecked;
                    holder.iv_ischecked.setSelected(department.get(groupPosition).d.get(childPosition).ischecked);
                }
            });
            holder.tv_leader_time.setOnClickListener(new View.OnClickListener() {
                // Kept by this listener, so reopening the popup from the same bind reuses the
                // earlier pick.
                private String newTime;

                @Override
                public void onClick(View v) {
                    // Only a checked child may have its deadline edited.
                    if(department.get(groupPosition).d.get(childPosition).ischecked) {
                        showTimePicker();
                    }else{
                        ToastUtils.shortgmsg(context,"必须选中才能选择");
                    }

                }

                private void showTimePicker() {
                    final PopupWindow pw_timepicker = new PopupWindow(context);
                    pw_timepicker.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
                    pw_timepicker.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
                    View view = View.inflate(context, R.layout.pw_show_time_picker, null);
                    TimePickerView tpv_base = (TimePickerView) view.findViewById(R.id.tpv_base);
                    TextView tv_cancle = (TextView) view.findViewById(R.id.tv_cancle);
                    TextView tv_submit = (TextView) view.findViewById(R.id.tv_submit);
                    TextView tv_clear = (TextView) view.findViewById(R.id.tv_clear);
                    tpv_base.setOnTimeChangeListener(new TimePickerView.OnTimeChangeListener() {
                        @Override
                        public void getTime(String time) {
                            newTime = TimeUtil.createTime(time, TimeUtil.ZI_YMD_HMS);
                        }
                    });
                    tv_submit.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Without any picker change, submitting stores the current time as the
                            // deadline.
                            if (newTime != null) {
                                holder.tv_leader_time.setText(TimeUtil.parseTime(newTime, TimeUtil.BAR_YMD_HMS).substring(0, 11));
                                department.get(groupPosition).d.get(childPosition).except_time = newTime;
                            } else {
                                department.get(groupPosition).d.get(childPosition).except_time = TimeUtil.createTime(TimeUtil.getCurTime(TimeUtil.BAR_YMD_HMS), TimeUtil.BAR_YMD_HMS);
                                holder.tv_leader_time.setText(TimeUtil.parseTime(department.get(groupPosition).d.get(childPosition).except_time, TimeUtil.BAR_YMD));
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
                    // Clear only dismisses the popup and does not reset except_time.
                    tv_clear.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            pw_timepicker.dismiss();
                        }
                    });
                    // The screen stays dimmed until the dismiss listener restores full opacity.
                    Util.setScreenAlpha(AddRequestActivity.this, 0.7f);
                    pw_timepicker.setContentView(view);
                    pw_timepicker.setBackgroundDrawable(new BitmapDrawable());
                    pw_timepicker.setFocusable(true);
                    pw_timepicker.setOutsideTouchable(true);
                    pw_timepicker.setAnimationStyle(R.style.PopupwindowBottomAnimation);
                    pw_timepicker.showAtLocation(ll_all, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                    pw_timepicker.setOnDismissListener(new PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            Util.setScreenAlpha(AddRequestActivity.this, 1.0f);
                        }
                    });

                }
            });
            return convertView;
        }

        /**
         * Rows handle their own taps through ll_child listeners, so the list's own child selection
         * is turned off.
         */
        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return false;
        }
    }

    /**
     * ll_all must be bound before any popup opens because it is the anchor passed to
     * showAtLocation.
     */
    private void bindViews() {
        elv_request_people = (ExpandableListView) findViewById(R.id.elv_request_people);
        ll_all = (LinearLayout) findViewById(R.id.ll_all);
    }

    /**
     * token is null when none is saved, and a missing remove_ids extra leaves remove_ids null in
     * place of its initial empty list. The department_id lookup falls back to an empty string.
     */
    private void fetchIntent() {
        token = SpUtils.getInstance(context).getString("token", null);
        Intent intent = getIntent();
        remove_ids = intent.getIntegerArrayListExtra("remove_ids");
        time = intent.getStringExtra("time");
        apply_id = intent.getStringExtra("apply_id");
        myDepartment_id = SpUtils.getInstance(context).getString("department_id", "");

    }
}
