/*
 * Shows a searchable, expandable list of departments for an application, lets the user tick
 * departments, and posts the ticked ids with the application id to the server. onCreate reads the
 * token, apply_id and a department-id list from preferences and the intent, then getData fetches
 * the department tree by GET and attaches a new DepartmentAdapter over the shared department list.
 * The adapter rows and the select-all handler all write ischecked and isAllchecked flags on that
 * list, so the list itself holds the whole selection. Submitting walks the list, collects checked
 * entries into Perform objects and hands them to send, which posts a multipart request and, on
 * errcode "200", returns RESULT_OK and finishes.
 */
package com.mivanor.css.ui.request;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.mivanor.css.R;
import com.mivanor.css.bean.NewDepartmentBean;
import com.mivanor.css.bean.Perform;
import com.mivanor.css.ui.BaseActivity;
import com.mivanor.css.utils.ConstantUtils;
import com.mivanor.css.utils.JsonUtils;
import com.mivanor.css.utils.MultipartRequest;
import com.mivanor.css.utils.SpUtils;
import com.mivanor.css.utils.ToastUtils;
import com.mivanor.css.utils.Util;
import com.mivanor.css.utils.UtilLog;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**(申请)发布请求--最后一步确认请求方的方法
 */
public class ConsultDepartmentActivity extends BaseActivity {
    /**
     * Authorization header value for both requests; fetchIntent reads it from preferences under
     * "token", and it is null when nothing is stored.
     */
    private String token;
    /**
     * Application id from the launching intent, sent alongside the selected department ids in
     * send.
     */
    private String apply_id;
    //部门id集合
    private ArrayList<String> department_ids = new ArrayList<>();

    private RelativeLayout rl_top;
    private RelativeLayout rl_back;
    private TextView tv_title;

    private LinearLayout ll_content;
    private ExpandableListView elv_weiban;
    private TextView tv_submit;
    private LinearLayout ll_all;
    private LinearLayout ll_select_all;//全选
    private ImageView iv_checked_all;
    /**
     * Mirrors the selected state of iv_checked_all; flipped by ll_select_all clicks and reset to
     * false after each successful load.
     */
    private boolean leftSelectAll;
    private EditText edit_search;//搜索框
    private TextView tv_search_cancel;
    /**
     * The user's own department id from preferences; fetchIntent appends it to department_ids, so
     * it is part of every getData query.
     */
    private String myDepartmentId;

    /**
     * Model read by DepartmentAdapter: each entry is a group whose d list holds child departments.
     * Check flags live on these objects, so replacing the list also discards the current
     * selection.
     */
    private List<NewDepartmentBean.DepartmentBean> department = new ArrayList<>();
    private String title;
    private String unitTypeSeq;
    private String allTime;
    private ArrayList<Perform> performList = new ArrayList<>();
    private ArrayList<Uploaddata> uploaddatas = new ArrayList<>();
    /**
     * Replaced by a new instance each time getData loads a non-empty list; the select-all and
     * group handlers call notifyDataSetChanged on whichever instance is current.
     */
    private DepartmentAdapter departmentAdpter = new DepartmentAdapter();
    private String rightSearchContent = "";
    private String leftSearchContent = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setViewLoad(R.layout.activity_consult_department, R.id.rl_top, R.id.ll_content);
        fetchIntent();
        bindViews();
        getData();
        setListener();
    }



    /**
     * Called on BaseActivity's reload action; repeats the department fetch using the current
     * search text.
     */
    @Override
    public void onReloadClick() {
        super.onReloadClick();
        getData();
    }

    /**
     * The four clickable views route to this activity's onClick, while the search field triggers
     * getData from its own key listener.
     */
    private void setListener() {
        rl_back.setOnClickListener(this);
        tv_submit.setOnClickListener(this);
        ll_select_all.setOnClickListener(this);
        tv_search_cancel.setOnClickListener(this);
        //edittext里面的listener
        edit_search.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Runs on the Enter key-down only. Returning false lets the EditText still
                // handle the key.
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                    getData();
                }
                return false;
            }
        });
    }

    /**
     * Dispatches by view id: back finishes, submit gathers the checked departments, cancel clears
     * the search and refetches, and select-all flips every flag.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.rl_back:
                finish();
                break;
            case R.id.tv_submit:
                //收集选中的部门提交
                List<Perform> selectDepartmentList = new ArrayList<>();
                // Groups of type "2" are selectable rows in their own right, while other groups
                // contribute only their checked children. Example: a checked type-"2" group A plus
                // a group B whose child b1 is checked and b2 is not yields the list [A, b1].
                for (int i = 0; i < department.size(); i++) {
                    if ("2".equals(department.get(i).type)) {
                        if(department.get(i).ischecked){
                            Perform selectDepartmentBean = new Perform();
                            selectDepartmentBean.department_id = department.get(i).department_id;
                            selectDepartmentBean.department_name = department.get(i).department_name;
                            selectDepartmentBean.expect_complete_time = department.get(i).except_time;
                            selectDepartmentList.add(selectDepartmentBean);
                        }
                    } else {
                        // A non-"2" group with a null or empty child list contributes nothing.
                        if (department.get(i).d == null || !(department.get(i).d.size() > 0)) {
                            continue;
                        }
                        for (int j = 0; j < department.get(i).d.size(); j++) {
                            if(department.get(i).d.get(j).ischecked){
                                Perform selectDepartmentBean = new Perform();
                                selectDepartmentBean.department_id = department.get(i).d.get(j).department_id;
                                selectDepartmentBean.department_name = department.get(i).d.get(j).department_name;
                                selectDepartmentBean.expect_complete_time = department.get(i).d.get(j).except_time;
                                selectDepartmentList.add(selectDepartmentBean);
                            }
                        }
                    }
                }
                // Only a non-empty selection reaches send; an empty one shows a prompt and sends
                // nothing.
                if (selectDepartmentList.size() > 0) {
                    send(selectDepartmentList);
                } else {
                    ToastUtils.shortgmsg(ConsultDepartmentActivity.this, "请选择查月方！");
                }
                break;
            case R.id.tv_search_cancel://清理搜索框的数据
                edit_search.setText("");
                getData();//这样写能实现取消就会自动搜索一遍的效果
                break;
            case R.id.ll_select_all:
                // Toggles the master flag first, then pushes the new value into every group and
                // child so the rows and the top icon agree.
                if (leftSelectAll) {
                    iv_checked_all.setSelected(false);
                    leftSelectAll = false;
                } else {
                    iv_checked_all.setSelected(true);
                    leftSelectAll = true;
                }
                for (int i = 0; i < department.size(); i++) {
                    if ("2".equals(department.get(i).type)) {
                        department.get(i).ischecked = leftSelectAll;
                    } else {
                        // For other groups, isAllchecked drives the group's own check icon, and
                        // each child is set to match it.
                        department.get(i).isAllchecked = leftSelectAll;
                        if (department.get(i).d == null || !(department.get(i).d.size() > 0)) {
                            continue;
                        }
                        for (int j = 0; j < department.get(i).d.size(); j++) {
                            department.get(i).d.get(j).ischecked = leftSelectAll;
                        }
                    }
                }
                // Row views read the flags when they are bound, so this redraw is what makes the
                // change visible.
                departmentAdpter.notifyDataSetChanged();
                break;
            default:
                break;
        }
    }

    //提交选中的部门
    private void send(List<Perform> selectDepartmentList) {
        // Of each Perform, only department_id is sent; the names and expected times are not used
        // here.
        String url = ConstantUtils.applyCirculationAdd;
        Map<String, String> map = new HashMap<>();//字符串参数;
        final List<String> departmentList = new ArrayList<>();
        if (selectDepartmentList != null && selectDepartmentList.size() > 0) {
            for (int i = 0; i < selectDepartmentList.size(); i++) {
                departmentList.add(selectDepartmentList.get(i).department_id);
            }
        }
        if (departmentList != null && departmentList.size() > 0) {
            // ArrayList.toString produces a bracketed list separated by comma and space, so ids 12
            // and 15 are sent as "[12, 15]".
            map.put("department_ids", departmentList.toString());
            Log.e("TAG", "apply_units" + JsonUtils.toJSonStr(uploaddatas));
            map.put("apply_id", apply_id);

            //文件数组,没有文件,但是要上传文件集合
            final ArrayList<File> list = new ArrayList<>();

            // The progress dialog is dismissed in both the error callback and the response
            // callback.
            final Dialog dialog = Util.createProgressDialog(context, "正在上传...");
            Util.showDialog(dialog, context);
            // A new queue is created for each submission and stopped in both callbacks once its
            // single request completes.
            final RequestQueue mQueue = Volley.newRequestQueue(context);
            // MultipartRequest receives the url, both listeners, the file field name "addFiles",
            // the empty file list and the string fields.
            MultipartRequest request = new MultipartRequest(url, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    dialog.dismiss();
                    mQueue.stop();
                    UtilLog.e("tag", "" + error.toString());
                    ToastUtils.shortgmsg(context, "请检查网络连接是否异常");
                }
            }, new Response.Listener() {
                @Override
                public void onResponse(Object response) {
                    UtilLog.e("tag", "返回的结果" + response);
                    dialog.dismiss();
                    mQueue.stop();
                    try {
                        // The body is parsed as JSON with string fields errcode and msg. A missing
                        // field or a non-JSON body throws, and the catch reports the upload as
                        // failed.
                        JSONObject json = new JSONObject(response.toString());
                        String errcode = json.getString("errcode");
                        String msg = json.getString("msg");
                        // Any errcode other than "200" shows the server's msg, and the screen
                        // stays open.
                        if ("200".equals(errcode)) {
                            ToastUtils.shortgmsg(context, "上传成功");
                            //返回结果并结束当前界面
                            Intent intent = getIntent();
                            // The launching intent is handed back as is with RESULT_OK, so the
                            // caller learns only that the submission succeeded.
                            setResult(Activity.RESULT_OK, intent);
                            finish();
                        } else {
                            ToastUtils.shortgmsg(context, msg);
                        }
                    } catch (Exception e) {
                        UtilLog.e("tag", "" + e.toString());
                        ToastUtils.shortgmsg(context, "上传失败");
                    }
                }
            }, "addFiles", list, map) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    HashMap<String, String> headers = new HashMap<String, String>();
                    // The stored token is used as the raw Authorization value, with no prefix
                    // added.
                    headers.put("Authorization", token);
                    return headers;
                }
            };
            // The arguments are a 10000 ms timeout, 0 retries and a backoff multiplier of 1, so a
            // slow server leads to a single error callback.
            request.setRetryPolicy(new DefaultRetryPolicy(10000, 0, 1f));//超时不允许重试
            //把请求加入队列
            mQueue.add(request);
        } else {
            ToastUtils.shortgmsg(context, "查阅方不能为空");
        }
    }

    //获取数据
    private void getData() {
        // Fetches the department tree for department_ids, optionally filtered by the search text.
        // It runs on create, on reload, on Enter in the search box and after the search is
        // cleared.
        String url = ConstantUtils.getDepartment;
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        //头文件带token令牌
        params.addHeader("Authorization", token);
        // Sent in ArrayList.toString form; for example, extras ["3","7"] plus own id "5" are sent
        // as "[3, 7, 5]".
        params.addQueryStringParameter("department_ids", department_ids.toString());
        // Whitespace-only search text counts as no search, so no department_name parameter is
        // added.
        if(!TextUtils.isEmpty(edit_search.getText().toString().trim())){
            params.addQueryStringParameter("department_name",edit_search.getText().toString().trim());
        }
        final Dialog dialog = Util.createProgressDialog(context, "正在请求");
        Util.showDialog(dialog, context);
        httpUtils.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                dialog.dismiss();
                // loadSuccess is called as soon as any HTTP response arrives; the branches below
                // may then call loadNoData or loadNonet.
                loadSuccess();
                UtilLog.e("tag",responseInfo.result.toString());
                try {
                    JSONObject json = new JSONObject(responseInfo.result);
                    String errcode = json.getString("errcode");
                    String msg = json.getString("msg");
                    if (errcode.equals("200")) {//请求成功
                        // The msg field holds the JSON payload that is mapped onto
                        // NewDepartmentBean. A missing errcode or msg throws JSONException, which
                        // the catch turns into loadNonet.
                        NewDepartmentBean newDepartmentBean = JsonUtils.ToGson(msg, NewDepartmentBean.class);
                        if (newDepartmentBean.departments!= null && newDepartmentBean.departments.size() > 0) {
                            // The parsed list replaces the model and a new adapter is attached, so
                            // earlier ticks are not carried over; the master toggle is cleared to
                            // match.
                            department = newDepartmentBean.departments;
                            departmentAdpter = new DepartmentAdapter();
                            elv_weiban.setAdapter(departmentAdpter);
                            //每次加载只有全部未选择
                            iv_checked_all.setSelected(false);
                            leftSelectAll = false;
                        }else {
                            // An empty or missing departments list shows the no-data state and a
                            // toast.
                            loadNoData();
                            ToastUtils.shortgmsg(context, "暂无数据");
                        }
                    } else {
                        // A non-"200" errcode, a JSON error and a transport failure all end in
                        // loadNonet.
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
     * Exposes department as groups and each group's d list as children; every row click handler
     * writes its flag straight into these model objects.
     */
    private class DepartmentAdapter extends BaseExpandableListAdapter {

        @Override
        public int getGroupCount() {
            return department.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // A null d counts as zero children, which lets getChildView read d without a null
            // check.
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
         * Ids are constantly 0 and hasStableIds is false, so the list view works from positions
         * rather than ids.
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

        /**
         * Rows are recycled through the GroupHolder tag, so every visibility, text, icon and
         * listener is set on each bind rather than only when the row is inflated.
         */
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
                holder.iv_ischecked_all = (ImageView) convertView.findViewById(R.id.iv_ischecked_all);
                holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
                holder.tv_type = (TextView) convertView.findViewById(R.id.tv_type);
                holder.tv_leader_type = (TextView) convertView.findViewById(R.id.tv_leader_type);
                holder.tv_leader_time = (TextView) convertView.findViewById(R.id.tv_leader_time);
                holder.iv_status = (ImageView) convertView.findViewById(R.id.iv_status);
                convertView.setTag(holder);
            } else {
                holder = (GroupHolder) convertView.getTag();
            }
            // These three views stay hidden on this screen for both row types.
            holder.tv_leader_type.setVisibility(View.GONE);
            holder.tv_type.setVisibility(View.GONE);
            holder.tv_leader_time.setVisibility(View.GONE);
            // Type "2" rows show the ll_child layout with a single check icon; other types show
            // ll_parent with a select-all icon and an expand arrow.
            if ("2".equals(department.get(groupPosition).type)) {
                holder.tv_name.setText(department.get(groupPosition).department_name);
                // Weight 1 lets the name take up the remaining width of the row.
                holder.tv_name.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
                holder.ll_parent.setVisibility(View.GONE);
                holder.ll_child.setVisibility(View.VISIBLE);
                holder.iv_ischecked.setSelected(department.get(groupPosition).ischecked);
                // The listener captures groupPosition and is replaced on every bind, so a recycled
                // view toggles the row it currently shows. It updates the icon directly, without a
                // full redraw.
                holder.ll_child.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        department.get(groupPosition).ischecked = !department.get(groupPosition).ischecked;
                        holder.iv_ischecked.setSelected(department.get(groupPosition).ischecked);
                    }
                });
            } else {
                holder.ll_parent.setVisibility(View.VISIBLE);
                holder.ll_child.setVisibility(View.GONE);
                holder.tv_leader_name.setText(department.get(groupPosition).department_name);
                holder.iv_ischecked_all.setSelected(department.get(groupPosition).isAllchecked);
                // Toggling a parent copies its new isAllchecked value into every child, redraws
                // the list, and expands the group so the changed children are visible.
                holder.iv_ischecked_all.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        department.get(groupPosition).isAllchecked = !department.get(groupPosition).isAllchecked;
                        holder.iv_ischecked_all.setSelected(department.get(groupPosition).isAllchecked);
                        if (department.get(groupPosition).d != null) {
                            for(int i=0;i<department.get(groupPosition).d.size();i++){
                                department.get(groupPosition).d.get(i).ischecked = department.get(groupPosition).isAllchecked;
                            }
                        }
                        departmentAdpter.notifyDataSetChanged();
                        elv_weiban.expandGroup(groupPosition);
                    }
                });
                // The arrow follows isExpanded as passed in by the list view, not any model flag.
                if (isExpanded) {
                    holder.iv_status.setBackgroundResource(R.drawable.up);
                } else {
                    holder.iv_status.setBackgroundResource(R.drawable.down);
                }
            }
            return convertView;
        }

        /**
         * Reads d without a null check, which holds because getChildrenCount returns 0 when d is
         * null, so no child rows are requested.
         */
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
            holder.tv_leader_type.setVisibility(View.GONE);
            holder.tv_leader_time.setVisibility(View.GONE);
            holder.tv_leader_name.setText(department.get(groupPosition).d.get(childPosition).department_name);
            holder.tv_leader_name.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            holder.tv_type.setVisibility(View.GONE);
            holder.iv_ischecked.setSelected(department.get(groupPosition).d.get(childPosition).ischecked);
            // Tapping the row toggles only this child's flag and its icon.
            holder.ll_child.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    department.get(groupPosition).d.get(childPosition).ischecked = !department.get(groupPosition).d.get(childPosition).ischecked;
                    holder.iv_ischecked.setSelected(department.get(groupPosition).d.get(childPosition).ischecked);
                }
            });
            return convertView;
        }

        /**
         * Returning false leaves child taps to the ll_child listener set in getChildView.
         */
        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return false;
        }
    }

    /**
     * Caches the views of one item_deal_group row and is stored as the row's tag for reuse.
     */
    static class GroupHolder {
        public ImageView iv_ischecked;
        public ImageView iv_ischecked_all;
        public LinearLayout ll_parent;
        public LinearLayout ll_child;
        public TextView tv_leader_name;
        public TextView tv_name;
        public TextView tv_type;
        public TextView tv_leader_type;
        public TextView tv_leader_time;
        public ImageView iv_status;
    }

    /**
     * Caches the views of one item_deal_child row, in the same way as GroupHolder.
     */
    static class ChildHolder {
        public LinearLayout ll_child;
        public TextView tv_leader_name;
        public TextView tv_type;
        public TextView tv_leader_type;
        public TextView tv_leader_time;
        public ImageView iv_ischecked;
    }

    /**
     * Must run before setListener and getData, which both use these views.
     */
    private void bindViews() {
        rl_top = (RelativeLayout) findViewById(R.id.rl_top);
        rl_back = (RelativeLayout) findViewById(R.id.rl_back);
        tv_title = (TextView)findViewById(R.id.tv_title);
        ll_content = (LinearLayout) findViewById(R.id.ll_content);
        elv_weiban = (ExpandableListView) findViewById(R.id.elv_weiban);
        tv_submit = (TextView) findViewById(R.id.tv_submit);
        ll_all = (LinearLayout) findViewById(R.id.ll_all);
        ll_select_all = (LinearLayout) findViewById(R.id.ll_select_all);
        iv_checked_all = (ImageView) findViewById(R.id.iv_checked_all);
        edit_search = (EditText) findViewById(R.id.edit_search);
        tv_search_cancel = (TextView) findViewById(R.id.tv_search_cancel);
    }

    //获取上个界面传来的数据
    private void fetchIntent() {
        // The intent's departmentIds list is extended with the user's own department id; when that
        // extra is absent, a new list holding only that id is used. Example: extras ["3","7"] and
        // a stored id "5" give ["3","7","5"].
        token = SpUtils.getInstance(context).getString("token", null);
        Intent intent = getIntent();
        apply_id = intent.getStringExtra("apply_id");
        department_ids = intent.getStringArrayListExtra("departmentIds");
        myDepartmentId = SpUtils.getInstance(context).getString("department_id", "");
        if(department_ids != null){
            department_ids.add(myDepartmentId);
        }else {
            department_ids = new ArrayList<>();
            department_ids.add(myDepartmentId);
        }
    }
    /**
     * Serializable holder of one integer department id; the uploaddatas list typed with it is
     * written to the log in send.
     */
    private class Uploaddata implements Serializable {
        public int department_id;
    }
}
