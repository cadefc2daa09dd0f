/*
 * Loads the approval tasks of one project from the server and shows them as a list, with a status,
 * apply time, deadline and timeout mark on each row. getData builds a GET request from the
 * constructor's project, the stored token and user type, and the fragment arguments, then filters
 * the returned tasks by user type into the shared task list that TaskAdapter draws. Tapping a row
 * opens ApprovalApplicationActivity for a task with status "0" and ApproveDetailActivity
 * otherwise. A successful return from either screen, a resume, refresh() or onRefresh all reload
 * through getData.
 */
package com.mivanor.css.ui.ApproveApply;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.mivanor.css.R;
import com.mivanor.css.bean.KeyProjectList;
import com.mivanor.css.bean.KeyProjectTaskList;
import com.mivanor.css.fragment.BaseFragment;
import com.mivanor.css.utils.ConstantUtils;
import com.mivanor.css.utils.JsonUtils;
import com.mivanor.css.utils.SpUtils;
import com.mivanor.css.utils.StringUtil;
import com.mivanor.css.utils.TimeUtil;
import com.mivanor.css.utils.UtilLog;
import com.mivanor.css.view.SquareLayout;
import com.mivanor.css.view.XListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/***
 * 申请
 */

@SuppressLint("ValidFragment")
public class ApplyFragment extends BaseFragment implements XListView.IXListViewListener {

    /**
     * Set by the constructor; sent as the "type" query parameter and prefixed to the logged
     * response.
     */
    private int type;
    /**
     * Read from SpUtils in fetchIntent; only "1" and "2" let tasks into the list, so a missing
     * value shows no rows.
     */
    private String user_type;
    /**
     * Comes from the argument keyed "type", which is not the int field above, and is sent as the
     * "t" query parameter.
     */
    private String approve_or_my;
    private TaskAdapter taskAdapter;
    private XListView xlv_apply;
    private KeyProjectList.Projects project;


    /**
     * Filtered rows shared by the adapter and the click handler; cleared and refilled only when a
     * response has at least one task.
     */
    private List<KeyProjectTaskList.TasksBean> task = new ArrayList<>();
    /**
     * Read from the "history" argument and only passed on to ApproveDetailActivity.
     */
    private boolean history;
    /**
     * Request codes for the two screens a row can open; onActivityResult reloads on RESULT_OK for
     * either one.
     */
    private final int TO_DETAIL = 1;
    private static final int ADDAPPROVE = 2;

    /**
     * project is dereferenced in getData and on every click, so it must not be null; fetchIntent
     * also needs an arguments bundle.
     */
    public ApplyFragment(int type, KeyProjectList.Projects project) {
        this.type = type;
        this.project = project;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Other result codes and cancelled results are ignored, though onResume still reloads.
        if (resultCode == Activity.RESULT_OK && requestCode == TO_DETAIL) {
            getData();
        } else if (resultCode == Activity.RESULT_OK && requestCode == ADDAPPROVE) {
            getData();
        }
    }

    @Override
    public View initView() {
        View view = createViewLoad(R.layout.fragment_task, 0, R.id.xlv_task);
        // Fills user_type, approve_or_my and history, which getData and the click handler read.
        fetchIntent();
        xlv_apply = (XListView) view.findViewById(R.id.xlv_task);
        // Both pull gestures are off; the list only reloads through resume, activity results or
        // refresh().
        xlv_apply.setPullLoadEnable(false);
        xlv_apply.setPullRefreshEnable(false);
        taskAdapter = new TaskAdapter();
        xlv_apply.setAdapter(taskAdapter);
        bindListener();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, so returning from a child screen can fetch twice: once here and
        // once in onActivityResult.
        getData();
    }

    private void fetchIntent() {
        user_type = SpUtils.getInstance(context).getString("user_type", null);
        approve_or_my = getArguments().getString("type");
        history = getArguments().getBoolean("history");
    }

    /**
     * Shows loading, sends the request, and on success rebuilds task and notifies the adapter;
     * failures and non-200 codes end in loadNonet.
     */
    private void getData() {
        String token = SpUtils.getInstance(context).getString("token", null);
        String url = ConstantUtils.getKpTasks;
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();

        params.addHeader("Authorization", token);
        params.addQueryStringParameter("type", type + "");
        params.addQueryStringParameter("project_id", project.project_id);//主项目ID
        params.addQueryStringParameter("t", approve_or_my);
        // 大项目ID下面的子项目ID，不存在传0
        if (project.project_son_id != null) {
            params.addQueryStringParameter("project_son_id", project.project_son_id);
        } else {
            params.addQueryStringParameter("project_son_id", "0");
        }

        loadStart();
        httpUtils.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException e, String s) {
                loadNonet();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // Called before parsing; the later loadNoData or loadNonet calls replace this
                // state when the data turns out empty or bad.
                loadSuccess();
                UtilLog.e("tag", type + responseInfo.result.toString());
                try {

                    JSONObject json = new JSONObject(responseInfo.result);
                    // getString throws JSONException when a key is missing, which lands in the
                    // catch and shows the no-network state.
                    String errcode = json.getString("errcode");
                    String msg = json.getString("msg");
                    if (errcode.equals("200")) {
                        // msg is itself a JSON string, parsed again into KeyProjectTaskList.
                        KeyProjectTaskList keyProjectTaskList = JsonUtils.ToGson(msg, KeyProjectTaskList.class);
                        if (keyProjectTaskList.tasks == null || keyProjectTaskList.tasks.size() <= 0) {
                            loadNoData();
                        } else {
                            task.clear();
                            UtilLog.e("tag", user_type + "--");
                            // For user_type "1" only tasks whose status is not "0" are kept; for
                            // "2" all are kept. Statuses 0, 1, 3 with user_type "1" keep two
                            // tasks.
                            for (int i = 0; i < keyProjectTaskList.tasks.size(); i++) {
                                if (!"0".equals(keyProjectTaskList.tasks.get(i).status) && "1".equals(user_type)) {
                                    task.add(keyProjectTaskList.tasks.get(i));
                                } else if ("2".equals(user_type)) {
                                    task.add(keyProjectTaskList.tasks.get(i));
                                }
                            }
                            // Tasks were returned but the filter dropped every one, so the empty
                            // state is shown instead of a blank list.
                            if (task.size() == 0) {
                                loadNoData();
                            } else {
                                loadSuccess();
                            }
                            taskAdapter.notifyDataSetChanged();
                        }
                    } else {
                        loadNonet();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    loadNonet();
                }
            }
        });
    }

    private void bindListener() {
        xlv_apply.setXListViewListener(this);
        xlv_apply.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row index is taken as position - 1 into task; a task with status "0" opens
                // the application screen, any other status opens the detail screen.
                if ("0".equals(task.get(position - 1).status)) {
                    Intent intent = new Intent(activity, ApprovalApplicationActivity.class);
                    // name, project_son_id, project_id, department_id and key_project_item_id are
                    // only put when present, so the application screen gets no extra for null
                    // values.
                    if (!StringUtil.isNullOrEmpty(task.get(position - 1).name)) {
                        intent.putExtra("name", task.get(position - 1).name + "");
                    }
                    intent.putExtra("apply_company", project.apply_company + "");
                    if (project.project_son_id != null) {
                        intent.putExtra("project_son_id", project.project_son_id);

                    }
                    if (project.project_id != null) {
                        intent.putExtra("project_id", project.project_id);
                    }
                    if (project.department_id != null) {
                        intent.putExtra("department_id", project.department_id);
                    }
                    if (task.get(position - 1).key_project_item_id !=null){
                        intent.putExtra("key_project_item_id",task.get(position - 1).key_project_item_id);
                    }
                    intent.putExtra("project_type",project.project_type);
                    intent.putExtra("project_approval_official_id",task.get(position-1).project_approval_official_id);
                    // ADDAPPROVE makes a successful result reload the list.
                    startActivityForResult(intent, ADDAPPROVE);
                } else {
                    Intent intent = new Intent(activity, ApproveDetailActivity.class);
                    // The detail screen gets the whole project plus the task's ids, with the two
                    // ids turned into strings by concatenation.
                    intent.putExtra("name", task.get(position - 1).name);
                    intent.putExtra("project_approval_partyA_id", task.get(position - 1).project_approval_partyA_id+"");
                    intent.putExtra("project", project);
                    intent.putExtra("history", history);
                    intent.putExtra("key_project_item_id",task.get(position - 1).key_project_item_id);
                    intent.putExtra("key_project_task_id",task.get(position - 1).key_project_task_id + "");
                    intent.putExtra("project_approval_official_id",task.get(position -1).project_approval_official_id+"");
                    // TO_DETAIL makes a successful result reload the list.
                    startActivityForResult(intent, TO_DETAIL);
                }
            }
        });
    }

    /**
     * Public hook for callers outside the fragment; it reloads just as onRefresh does.
     */
    public void refresh() {
        getData();
    }

    @Override
    public void onRefresh() {
        getData();
    }


    /**
     * Left empty because pull-to-load is turned off in initView.
     */
    @Override
    public void onLoadMore() {

    }

    /**
     * Reads task directly, so notifyDataSetChanged must follow any change to that list.
     */
    class TaskAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return task.size();
        }

        @Override
        public Object getItem(int position) {
            return task.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // A new row inflates item_apply_inform and stores its views in a ViewHolder tag; a
            // recycled row reuses that holder.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = View.inflate(activity, R.layout.item_apply_inform, null);
                viewHolder.tv_important = (TextView) convertView.findViewById(R.id.tv_important);
                viewHolder.tv_time = (TextView) convertView.findViewById(R.id.tv_time_notice);
                viewHolder.tv_state = (TextView) convertView.findViewById(R.id.tv_state_notice);
                viewHolder.iv_important = (ImageView) convertView.findViewById(R.id.iv_important);
                viewHolder.sl_over_time_num = (SquareLayout) convertView.findViewById(R.id.sl_over_time_num);
                viewHolder.tv_time_finish = (TextView) convertView.findViewById(R.id.tv_time_finish);
                viewHolder.ll_item = (LinearLayout) convertView.findViewById(R.id.ll_item);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // Status "1" is green in review, "2" blue approved, "0" gray not started, "3" red
            // rejected; "2" and "0" share the blue dot.
            if ("1".equals(task.get(position).status)) {//审批中
                viewHolder.tv_state.setText("审批中");
                viewHolder.iv_important.setImageResource(R.drawable.dot_green);
                viewHolder.tv_state.setTextColor(getResources().getColor(R.color.font_green));
            } else if ("2".equals(task.get(position).status)) {
                viewHolder.iv_important.setImageResource(R.drawable.dot_blue);
                viewHolder.tv_state.setText("已通过");
                viewHolder.tv_state.setTextColor(getResources().getColor(R.color.font_blue));
            } else if ("0".equals(task.get(position).status)) {//未开始
                viewHolder.iv_important.setImageResource(R.drawable.dot_blue);
                viewHolder.tv_state.setTextColor(getResources().getColor(R.color.font_gray));
                viewHolder.tv_state.setText("未开始");
            } else if ("3".equals(task.get(position).status)) {//已驳回
                viewHolder.iv_important.setImageResource(R.drawable.dot_red);
                viewHolder.tv_state.setTextColor(getResources().getColor(R.color.font_red));
                viewHolder.tv_state.setText("已驳回");
            }

            // Apply time is hidden when insert_time is null or empty, otherwise formatted with
            // TimeUtil.BAR_YMD.
            if (!StringUtil.isNullOrEmpty(task.get(position).insert_time)) {
                viewHolder.tv_time.setText("申请时间：" + TimeUtil.parseTime(task.get(position).insert_time, TimeUtil.BAR_YMD));
                viewHolder.tv_time.setVisibility(View.VISIBLE);
            } else {
                viewHolder.tv_time.setVisibility(View.GONE);
            }

            viewHolder.tv_important.setText(task.get(position).name);
            // The overtime marker shows only for is_timeout "1"; "0" and any other value hide it.
            if ("0".equals(task.get(position).is_timeout)) {//未超时
                viewHolder.sl_over_time_num.setVisibility(View.GONE);
            } else if ("1".equals(task.get(position).is_timeout)) {//已超时
                viewHolder.sl_over_time_num.setVisibility(View.VISIBLE);
            } else {
                viewHolder.sl_over_time_num.setVisibility(View.GONE);
            }

            // A null or "0" estimate_time clears the deadline text, which keeps a recycled row
            // from showing the previous task's date.
            if (task.get(position).estimate_time == null || "0".equals(task.get(position).estimate_time)) {
                viewHolder.tv_time_finish.setText("");
            } else {
                viewHolder.tv_time_finish.setText("完成期限: " + TimeUtil.parseTime(task.get(position).estimate_time, TimeUtil.BAR_YMD));
            }
            return convertView;
        }
    }

    /**
     * Holds one row's views so getView skips findViewById on recycled rows.
     */
    static class ViewHolder {
        LinearLayout ll_item;
        TextView tv_important;
        SquareLayout sl_over_time_num;
        TextView tv_time;
        TextView tv_state;
        ImageView iv_important;
        TextView tv_time_finish;
    }
}
