/*
 * Lets the user pick executing departments for a task, give each one a completion time, and send
 * the choice to the server. onCreate reads the intent extras and the stored login data, binds the
 * views and calls getData, which fetches the department tree into the shared department list that
 * DepartmentAdapter shows in an ExpandableListView. Row taps, the select-all switch and the time
 * pickers all change check flags and times on the beans in that list in place, so the list is the
 * only state that submission reads. On submit, checked rows become Perform entries, and for type
 * "102" sendPiShi posts them as a multipart request and finishes with RESULT_OK on success.
 * Searching, or cancelling a search, calls getData again, which replaces both the list and the
 * adapter.
 */
package com.mivanor.css.ui.Supervise;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseExpandableListAdapter;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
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
import com.mivanor.css.utils.TimeUtil;
import com.mivanor.css.utils.ToastUtils;
import com.mivanor.css.utils.Util;
import com.mivanor.css.utils.UtilLog;
import com.mivanor.css.view.TimePickerView;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 督办或者批示选择执行部门界面
 */
public class PerformSingleDepartActivity extends BaseActivity {

    private RelativeLayout rl_top;
    private RelativeLayout rl_back;
    private TextView tv_title;
    private LinearLayout ll_content;
    private ExpandableListView elv_weiban;
    private TextView tv_submit;
    private LinearLayout ll_all;
    private LinearLayout ll_select_all;
    private ImageView iv_checked_all;
    private TextView tv_set_time;
    private EditText edit_search;
    private TextView tv_search_cancel;
    private String title;
    private String id;
    private String type;
    /**
     * Read from the "ids" extra in fetchIntent.
     */
    private ArrayList<String> user_ids;
    private String token;
    /**
     * fetchIntent replaces this list with the "departmentIds" extra, or with a new list when that
     * extra is absent, and always appends the user's own department id, so it holds at least one
     * entry; getData sends its toString() as a query parameter.
     */
    private ArrayList<String> department_ids = new ArrayList<>();
    private String myDepartmentId;
    private String task_type;
    private String son_parent_id;
    /**
     * Shared model for the adapter, the submit handler, setAllTime and select-all. Each group
     * either is itself a selectable row (type "2") or carries selectable entries in its d list.
     * getData reassigns this field, so the adapter reads it on every call rather than keeping its
     * own copy.
     */
    private List<NewDepartmentBean.DepartmentBean> department = new ArrayList<>();
    /**
     * Cleared and refilled on each sendPiShi call; only its size is checked before sending.
     */
    private ArrayList<Perform> performList = new ArrayList<>();
    /**
     * Rebuilt from the current selection on each sendPiShi call and serialized as the
     * "performList" form field.
     */
    private ArrayList<Uploaddata> uploaddatas = new ArrayList<>();
    private DepartmentAdapter departmentAdpter;
    /**
     * Sent to the server as the "type" field of the sendPiShi request, not the type field above.
     */
    private String zhuanyue;
    /**
     * Current state of the select-all toggle; each tap flips it and copies the new value to every
     * group and child.
     */
    private boolean leftSelectAll = false;
    /**
     * Time chosen in the overall time picker; reset to "" each time that picker opens, so a value
     * from an earlier opening is never applied again.
     */
    private String allTime;
    /**
     * Taken from the "deadline" extra; when non-empty it becomes the starting except_time of every
     * row in getData, overriding initTime.
     */
    private String expect_complete_time;
    /**
     * Current time built through TimeUtil once in onCreate; it is the default except_time for
     * every row when no deadline extra was passed.
     */
    private String initTime;
    private String unitTypeSeq;

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setViewLoad(R.layout.activity_perform_sigle_depart, R.id.ll_top, R.id.ll_content);

        // fetchIntent must run before getData because getData needs the token and department_ids,
        // and bindViews must run before it because getData reads edit_search.
        fetchIntent();
        bindViews();
        // Captured once, so every refresh within this screen assigns the same default time rather
        // than the time of that refresh.
        initTime = TimeUtil.createTime(TimeUtil.getCurTime(TimeUtil.BAR_YMD_HMS), TimeUtil.BAR_YMD_HMS);
        getData();
        setListener();
    }

    private void setListener() {
        rl_back.setOnClickListener(this);
        tv_submit.setOnClickListener(this);
        ll_select_all.setOnClickListener(this);
        tv_set_time.setOnClickListener(this);
        tv_search_cancel.setOnClickListener(this);

        // Pressing Enter in the search box hides the keyboard and reloads with the search text as
        // a filter.
        edit_search.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the ACTION_DOWN half of the Enter press reloads, so a single press does not
                // send two requests.
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                    // 先隐藏键盘
                    ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);

                    getData();
                }
                // Returning false leaves the key event unconsumed, so the EditText still gets its
                // normal handling.
                return false;
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.rl_back://返回
                finish();
                break;
            case R.id.tv_submit://提交
                // Gathers the checked rows. A type "2" group counts itself when its ischecked is
                // set; any other group contributes only its checked children, and its own flags
                // are ignored. Example: group A (type "2", checked) and group B with children b1
                // (checked) and b2 (unchecked) give [A, b1], each carrying that row's current
                // except_time.
                List<Perform> selectDepartmentList = new ArrayList<>();
                for (int i = 0; i < department.size(); i++) {
                    if ("2".equals(department.get(i).type)) {
                        if (department.get(i).ischecked) {
                            Perform selectDepartmentBean = new Perform();
                            selectDepartmentBean.department_id = department.get(i).department_id;
                            selectDepartmentBean.department_name = department.get(i).department_name;
                            selectDepartmentBean.expect_complete_time = department.get(i).except_time;
                            selectDepartmentList.add(selectDepartmentBean);
                        }
                    } else {
                        if (department.get(i).d != null && department.get(i).d.size() > 0) {
                            for (int j = 0; j < department.get(i).d.size(); j++) {
                                if (department.get(i).d.get(j).ischecked) {
                                    Perform selectDepartmentBean = new Perform();
                                    selectDepartmentBean.department_id = department.get(i).d.get(j).department_id;
                                    selectDepartmentBean.department_name = department.get(i).d.get(j).department_name;
                                    selectDepartmentBean.expect_complete_time = department.get(i).d.get(j).except_time;
                                    selectDepartmentList.add(selectDepartmentBean);
                                }
                            }
                        }
                    }

                }
                // An empty selection only shows a toast. A type other than "101" or "102" sends
                // nothing.
                if (selectDepartmentList.size() > 0) {
                    if ("101".equals(type)) {//督办
                        sendDuBan(selectDepartmentList);
                    } else if ("102".equals(type)) {//批示
                        sendPiShi(selectDepartmentList);
                    }
                } else {
                    ToastUtils.shortgmsg(this, "请选择执行方！");
                }
                break;
            case R.id.tv_search_cancel://搜索框取消
                // Clearing the text before getData means the reload sends no department_name
                // filter.
                edit_search.setText("");
                edit_search.clearFocus();
                ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(edit_search.getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
                getData();
                break;
            case R.id.ll_select_all: //全选或者全不选

                // Flips the shared flag and the header icon together so they stay in step.
                if (leftSelectAll) {
                    iv_checked_all.setSelected(false);
                    leftSelectAll = false;

                } else {
                    iv_checked_all.setSelected(true);
                    leftSelectAll = true;

                }

                // Type "2" groups take the flag on ischecked. Other groups take it on isAllchecked
                // and on every child's ischecked, so their per-group all-check icons match after
                // the redraw.
                for (int i = 0; i < department.size(); i++) {
                    if ("2".equals(department.get(i).type)) {
                        department.get(i).ischecked = leftSelectAll;

                    } else {
                        department.get(i).isAllchecked = leftSelectAll;
                        if (department.get(i).d != null && department.get(i).d.size() > 0) {
                            for (int j = 0; j < department.get(i).d.size(); j++) {
                                department.get(i).d.get(j).ischecked = leftSelectAll;

                            }
                        }

                    }

                }

                // The adapter is null until the first successful load, so the toggle can run
                // before any list exists.
                if (departmentAdpter != null) {
                    departmentAdpter.notifyDataSetChanged();
                }

                break;

            case R.id.tv_set_time:
                // Cleared before the popup opens, so confirming without scrolling falls back to
                // the current time in the confirm handler below.
                allTime = "";
                //设置整体时间
                final PopupWindow pw_timepicker = new PopupWindow(context);
                //popupWindow的高
                pw_timepicker.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
                pw_timepicker.setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
                View view = View.inflate(context, R.layout.pw_show_time_picker, null);
                TimePickerView tpv_base = (TimePickerView) view.findViewById(R.id.tpv_base);
                TextView tv_cancle = (TextView) view.findViewById(R.id.tv_cancle);
                TextView tv_submit = (TextView) view.findViewById(R.id.tv_submit);
                TextView tv_clear = (TextView) view.findViewById(R.id.tv_clear);


                /**
                 * 监听滚动
                 */
                tpv_base.setOnTimeChangeListener(new TimePickerView.OnTimeChangeListener() {
                    @Override
                    public void getTime(String time) {
                        // Fires on every scroll change; only the last value before confirm is
                        // applied.
                        allTime = TimeUtil.createTime(time, TimeUtil.ZI_YMD_HMS);
                    }
                });

                //确定
                tv_submit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if (TextUtils.isEmpty(allTime)) {//如果未设置时间，默认设置为当前时间，否则设置为所选时间
                            allTime = TimeUtil.createTime(TimeUtil.getCurTime(TimeUtil.BAR_YMD_HMS), TimeUtil.BAR_YMD_HMS);
                        }
                        setAllTime();//设置时间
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

                //清空
                tv_clear.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        pw_timepicker.dismiss();
                    }
                });


                //设置popwindow的显示效果
                Util.setScreenAlpha(this, 0.7f);

                pw_timepicker.setContentView(view);
                // PopupWindow needs a background drawable for outside touches and the back key to
                // dismiss it on older platform versions, which the setOutsideTouchable call relies
                // on.
                pw_timepicker.setBackgroundDrawable(new BitmapDrawable());
                //popupWindow设置为焦点
                pw_timepicker.setFocusable(true);
                //popupWindow设置为外部事件点击后消失
                pw_timepicker.setOutsideTouchable(true);
                //popupwindow设置动画
                pw_timepicker.setAnimationStyle(R.style.PopupwindowBottomAnimation);
                //设置显示的位置
                pw_timepicker.showAtLocation(ll_all, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                //popupWindow设置消失事件处理
                pw_timepicker.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        Util.setScreenAlpha(PerformSingleDepartActivity.this, 1f);
                    }
                });


                break;
            default:
                break;
        }
    }

    /**
     * Copies allTime to every checked row: type "2" groups and checked children of other groups.
     * Unchecked rows keep their earlier time, so a deadline set before a row was checked is not
     * overwritten later. Then redraws so the time labels show the new value.
     */
    private void setAllTime() {
        for (int i = 0; i < department.size(); i++) {
            if ("2".equals(department.get(i).type)) {
                if (department.get(i).ischecked) {
                    department.get(i).except_time = allTime;
                }
            } else {
                if (department.get(i).d != null && department.get(i).d.size() > 0) {
                    for (int j = 0; j < department.get(i).d.size(); j++) {
                        if (department.get(i).d.get(j).ischecked) {
                            department.get(i).d.get(j).except_time = allTime;

                        }
                    }
                }

            }

        }
        if (departmentAdpter != null) {
            departmentAdpter.notifyDataSetChanged();
        }
    }

    /**
     * Posts the selection for the "102" path. It rebuilds uploaddatas and performList from the
     * given list, adds the intent fields, and sends a multipart request with an empty file list
     * through a new Volley queue. On an errcode of "200" it returns RESULT_OK to the caller and
     * closes; otherwise it shows the server message.
     */
    private void sendPiShi(List<Perform> selectDepartmentList) {


        String url = ConstantUtils.overseeSonAdd;
        Map<String, String> map = new HashMap<>();


        performList.clear();
        uploaddatas.clear();
        if (selectDepartmentList != null && selectDepartmentList.size() > 0) {

            for (int i = 0; i < selectDepartmentList.size(); i++) {
                Uploaddata uploaddata = new Uploaddata();
                // department_id must be a numeric string here because it is parsed with
                // Integer.parseInt; expect_complete_time is passed through unchanged from the row.
                uploaddata.department_id = Integer.parseInt(selectDepartmentList.get(i).department_id);
                uploaddata.expect_complete_time = selectDepartmentList.get(i).expect_complete_time;

                uploaddatas.add(uploaddata);

            }


            performList.addAll(selectDepartmentList);

        }


        // Returns before any dialog or request is created, so an empty selection leaves no spinner
        // behind.
        if (performList != null && performList.size() > 0) {
            map.put("performList", JsonUtils.toJSonStr(uploaddatas));
        } else {
            ToastUtils.shortgmsg(context, "处理方不能为空");
            return;
        }

        map.put("id", id);
        // String concatenation turns a missing task_type extra into the text "null" rather than a
        // null value.
        map.put("task_type", task_type + "");
        map.put("son_parent_id", son_parent_id);
        map.put("type", zhuanyue);

        map.put("is_distribute", "0");


        ArrayList<File> list = new ArrayList<>();

        final Dialog dialog = Util.createProgressDialog(context, "正在上传...");
        Util.showDialog(dialog, context);

        // A fresh queue per submission; both callbacks stop it once they run, so it does not stay
        // alive after the single request.
        final RequestQueue mQueue = Volley.newRequestQueue(context);
        MultipartRequest request = new MultipartRequest(url, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dialog.dismiss();
                mQueue.stop();
                ToastUtils.shortgmsg(context, "请检查网络连接是否异常");

            }
        }, new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                UtilLog.e("tag","返回的结果"+response);
                dialog.dismiss();
                mQueue.stop();
                try {
                    // A body that is not JSON, or one missing "errcode" or "msg", throws into the
                    // catch and shows the generic data-error toast.
                    JSONObject json = new JSONObject(response.toString());
                    String errcode = json.getString("errcode");
                    String msg = json.getString("msg");
                    if ("200".equals(errcode)) {
                        ToastUtils.shortgmsg(context, "上传成功");
                        // Hands the launching intent back unchanged with RESULT_OK so the caller
                        // knows the submission succeeded.
                        Intent intent = getIntent();
                        setResult(RESULT_OK, intent);
                        finish();
                    } else {
                        ToastUtils.shortgmsg(context, msg);
                    }
                } catch (Exception e) {
                    ToastUtils.shortgmsg(context, "服务器返回数据异常");
                }

            }
        }, "addFiles", list, map) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // The login token from fetchIntent goes in the Authorization header, as in
                // getData.
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization", token);
                return headers;
            }
        };
        // 10000 ms timeout with 0 retries, so a slow server fails once after ten seconds and the
        // request is not sent twice.
        request.setRetryPolicy(new DefaultRetryPolicy(10000, 0, 1.0f));
        mQueue.add(request);
    }

    private void sendDuBan(List<Perform> selectDepartmentList) {
    }

    /**
     * Loads the department tree with a GET request authorized by the token. The department_ids
     * list is sent as its toString(), so extras ["5", "7"] plus own id "12" give "[5, 7, 12]". The
     * search text is added only when it is non-empty after trimming. On success it replaces
     * department, seeds every row's except_time, and installs a new adapter.
     */
    private void getData() {
        String url = ConstantUtils.getDepartment;
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addHeader("Authorization", token);
        params.addQueryStringParameter("department_ids", department_ids.toString());

        if (!TextUtils.isEmpty(edit_search.getText().toString().trim())) {

            params.addQueryStringParameter("department_name", edit_search.getText().toString().trim());
        }
        final Dialog dialog = Util.createProgressDialog(context, "正在请求");
        Util.showDialog(dialog, context);
        httpUtils.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                dialog.dismiss();
                // The content view is shown before parsing; a malformed body then switches to the
                // no-network view.
                loadSuccess();
                UtilLog.e("tag",responseInfo.result.toString());

                try {
                    JSONObject jsonObject = new JSONObject(responseInfo.result);
                    String errcode = jsonObject.getString("errcode");
                    String msg = jsonObject.getString("msg");
                    // The "msg" field holds the department payload itself as a JSON string, which
                    // Gson maps into NewDepartmentBean.
                    if (errcode.equals("200")) {
                        NewDepartmentBean newDepartmentBean = JsonUtils.ToGson(msg, NewDepartmentBean.class);
                        if (newDepartmentBean.departments != null && newDepartmentBean.departments.size() > 0) {
                            // Replacing the list and then building a new adapter drops all earlier
                            // check marks and chosen times on each reload.
                            department = newDepartmentBean.departments;

                            for (int i = 0; i < department.size(); i++) {

                                department.get(i).except_time = initTime;

                                // Groups and their children both start from the deadline extra
                                // when it is present, otherwise from initTime, so every row has a
                                // non-null time before it is first drawn.
                                if (!TextUtils.isEmpty(expect_complete_time)) {
                                    department.get(i).except_time = expect_complete_time;
                                } else {

                                    department.get(i).except_time = initTime;
                                }

                                if (department.get(i).d != null && department.get(i).d.size() > 0) {
                                    for (int j = 0; j < department.get(i).d.size(); j++) {
                                        if (!TextUtils.isEmpty(expect_complete_time)) {
                                            department.get(i).d.get(j).except_time = expect_complete_time;
                                        } else {

                                            department.get(i).d.get(j).except_time = initTime;
                                        }
                                    }
                                }


                            }

                            departmentAdpter = new DepartmentAdapter();
                            elv_weiban.setAdapter(departmentAdpter);

                        } else {
                            // An empty or missing departments list shows the no-data state instead
                            // of clearing the list.
                            loadNoData();
                        }
                    } else {
                        // Any errcode other than "200" is treated like a network failure.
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

    private void bindViews() {
        rl_top = (RelativeLayout) findViewById(R.id.rl_top);
        rl_back = (RelativeLayout) findViewById(R.id.rl_back);
        tv_title = (TextView) findViewById(R.id.tv_title);
        ll_content = (LinearLayout) findViewById(R.id.ll_content);
        elv_weiban = (ExpandableListView) findViewById(R.id.elv_weiban);
        tv_submit = (TextView) findViewById(R.id.tv_submit);
        ll_all = (LinearLayout) findViewById(R.id.ll_all);
        ll_select_all = (LinearLayout) findViewById(R.id.ll_select_all);
        iv_checked_all = (ImageView) findViewById(R.id.iv_checked_all);
        tv_set_time = (TextView) findViewById(R.id.tv_set_time);
        edit_search = (EditText) findViewById(R.id.edit_search);
        tv_search_cancel = (TextView) findViewById(R.id.tv_search_cancel);
    }

    private void fetchIntent() {
        // Token and own department id come from stored preferences rather than the intent; the
        // token may be null if none is stored.
        token = SpUtils.getInstance(context).getString("token", null);
        Intent intent = getIntent();
        title = intent.getStringExtra("title");
        id = intent.getStringExtra("id");
        son_parent_id = intent.getStringExtra("son_parent_id");
        type = intent.getStringExtra("type");
        task_type = intent.getStringExtra("task_type");
        zhuanyue = intent.getStringExtra("zhuanyue");
        expect_complete_time = intent.getStringExtra("deadline");
        user_ids = intent.getStringArrayListExtra("ids");

        // getStringArrayListExtra gives null when the extra is absent, which the branch below
        // covers.
        department_ids = intent.getStringArrayListExtra("departmentIds");

        //从登陆信息中获取部门ID
        myDepartmentId = SpUtils.getInstance(context).getString("department_id", "");

        if (department_ids != null) {
            // The user's own department is always appended. With the "" default it is added as an
            // empty entry.
            department_ids.add(myDepartmentId);
        } else {
            department_ids = new ArrayList<>();
            department_ids.add(myDepartmentId);
        }


    }

    /**
     * Body of one performList entry, serialized by JsonUtils.toJSonStr. department_id is an int,
     * so the string ids from Perform are converted in sendPiShi. Only department_id and
     * expect_complete_time are assigned in this class.
     */
    private class Uploaddata implements Serializable {
        public int department_id;

        public int executor_id;

        public String expect_complete_time;
    }

    /**
     * Caches the views of item_deal_group in the row's tag so recycled rows skip findViewById. It
     * holds both layouts of a group row: ll_parent for expandable headers and ll_child for single
     * selectable rows.
     */
    static class GroupHolder {
        public LinearLayout ll_parent;
        public LinearLayout ll_child;
        public TextView tv_leader_name;
        public TextView tv_name;
        public TextView tv_leader_type;
        public TextView tv_leader_time;
        public TextView tv_type;
        public ImageView iv_ischecked;
        public ImageView iv_ischecked_all;
        public ImageView iv_status;
    }

    /**
     * View cache for item_deal_child rows, stored in the row's tag in the same way as GroupHolder.
     */
    static class ChildHolder {
        public LinearLayout ll_child;
        public TextView tv_leader_name;
        public TextView tv_leader_type;
        public TextView tv_leader_time;
        public TextView tv_type;
        public ImageView iv_ischecked;

    }

    /**
     * Reads the outer department field on every call, so it always reflects the list that getData
     * last assigned. The row listeners write check flags and times straight into the beans, which
     * the submit handler then reads.
     */
    private class DepartmentAdapter extends BaseExpandableListAdapter {

        @Override
        public int getGroupCount() {
            return department.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // A group with a null d list reports no children, so type "2" groups without one
            // cannot expand.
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

        @Override
        public long getGroupId(int groupPosition) {
            // All ids are 0 and hasStableIds returns false, so the list tracks rows by position
            // only.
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
                holder.iv_ischecked_all = (ImageView) convertView.findViewById(R.id.iv_ischecked_all);
                holder.iv_status = (ImageView) convertView.findViewById(R.id.iv_status);
                convertView.setTag(holder);
            } else {
                holder = (GroupHolder) convertView.getTag();
            }

                // The type label is hidden for every group row, whichever branch follows.
                holder.tv_type.setVisibility(View.GONE);

            // Type "2" groups are drawn as one selectable row with a check mark and a time; all
            // other groups are drawn as an expandable header with an all-check icon and an up/down
            // indicator.
            if ("2".equals(department.get(groupPosition).type)) {

                holder.tv_name.setText(department.get(groupPosition).department_name);
                // Weight 1 lets the name take the remaining width and push the check mark and time
                // to the row's end.
                holder.tv_name.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
                holder.ll_parent.setVisibility(View.GONE);
                holder.ll_child.setVisibility(View.VISIBLE);
                holder.iv_ischecked.setSelected(department.get(groupPosition).ischecked);

                // Listeners are set again on each bind, capturing the current groupPosition and
                // holder, so a recycled view acts on the group it now shows.
                holder.ll_child.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Updates the bean and the icon directly, with no notifyDataSetChanged, so
                        // the list is not redrawn on every tap.
                        department.get(groupPosition).ischecked = !department.get(groupPosition).ischecked;
                        holder.iv_ischecked.setSelected(department.get(groupPosition).ischecked);

                    }
                });
                // A null time is replaced by the current time and stored back, so the submitted
                // value matches what the row shows.
                if (department.get(groupPosition).except_time != null) {
                    holder.tv_leader_time.setText(TimeUtil.parseTime(department.get(groupPosition).except_time, TimeUtil.BAR_YMD));
                } else {
                    department.get(groupPosition).except_time = TimeUtil.createTime(TimeUtil.getCurTime(TimeUtil.BAR_YMD_HMS), TimeUtil.BAR_YMD_HMS);
                    holder.tv_leader_time.setText(TimeUtil.parseTime(department.get(groupPosition).except_time, TimeUtil.BAR_YMD));

                }
                holder.tv_leader_time.setOnClickListener(new View.OnClickListener() {
                    // newTime belongs to this listener instance and is reset when the picker
                    // opens, so confirming without scrolling takes the current time.
                    private String newTime;

                    @Override
                    public void onClick(View v) {

                        // The time can be changed only for a checked row; an unchecked row shows a
                        // toast instead.
                        if (department.get(groupPosition).ischecked) {
                            showTimePicker();
                        } else {
                            ToastUtils.shortgmsg(context, "必须选中才能选择");
                        }
                    }

                    private void showTimePicker() {
                        newTime = null;
                        final PopupWindow pw_timepicker = new PopupWindow(context);
                        //popupWindow的高
                        pw_timepicker.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
                        pw_timepicker.setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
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

                        //确定
                        tv_submit.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                if (newTime != null) {
                                    // The scrolled value is formatted with BAR_YMD_HMS and cut to
                                    // its first 11 characters for the label, while the full value
                                    // is stored in the bean.
                                    holder.tv_leader_time.setText(TimeUtil.parseTime(newTime, TimeUtil.BAR_YMD_HMS).substring(0, 11));
                                    department.get(groupPosition).except_time = newTime;

                                } else {
                                    // Confirming without scrolling stores the current time,
                                    // matching the fallback used by the overall picker.
                                    department.get(groupPosition).except_time = TimeUtil.createTime(TimeUtil.getCurTime(TimeUtil.BAR_YMD_HMS), TimeUtil.BAR_YMD_HMS);
                                    holder.tv_leader_time.setText(TimeUtil.parseTime(department.get(groupPosition).except_time, TimeUtil.BAR_YMD));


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

                        //清空
                        tv_clear.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                // Like cancel, this only dismisses the popup; the row keeps its
                                // current time.
                                pw_timepicker.dismiss();
                            }
                        });


                        //设置popwindow的显示效果
                        Util.setScreenAlpha(PerformSingleDepartActivity.this, 0.7f);

                        pw_timepicker.setContentView(view);
                        pw_timepicker.setBackgroundDrawable(new BitmapDrawable());
                        //popupWindow设置为焦点
                        pw_timepicker.setFocusable(true);
                        //popupWindow设置为外部事件点击后消失
                        pw_timepicker.setOutsideTouchable(true);
                        //popupwindow设置动画
                        pw_timepicker.setAnimationStyle(R.style.PopupwindowBottomAnimation);
                        //设置显示的位置
                        pw_timepicker.showAtLocation(ll_all, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                        //popupWindow设置消失事件处理
                        pw_timepicker.setOnDismissListener(new PopupWindow.OnDismissListener() {
                            @Override
                            public void onDismiss() {
                                Util.setScreenAlpha(PerformSingleDepartActivity.this, 1f);

                            }
                        });

                    }
                });

            } else {
                // Header rows show ll_parent and hide the single-row layout; a recycled view may
                // have last shown the other layout, so both visibilities are set on every bind.
                holder.ll_parent.setVisibility(View.VISIBLE);
                holder.ll_child.setVisibility(View.GONE);

                holder.tv_leader_name.setText(department.get(groupPosition).department_name);
                holder.iv_ischecked_all.setSelected(department.get(groupPosition).isAllchecked);
                // Toggles the group's all-check, copies the result to every child, redraws, and
                // expands the group so the changed children are visible.
                holder.iv_ischecked_all.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        department.get(groupPosition).isAllchecked = !department.get(groupPosition).isAllchecked;
                        holder.iv_ischecked_all.setSelected(department.get(groupPosition).isAllchecked);

                        for (int i = 0; i < department.get(groupPosition).d.size(); i++) {
                            department.get(groupPosition).d.get(i).ischecked = department.get(groupPosition).isAllchecked;
                        }
                        departmentAdpter.notifyDataSetChanged();
                        elv_weiban.expandGroup(groupPosition);
                    }
                });


                // The indicator follows the expanded state the list passes in, so it is correct
                // after each redraw.
                if (isExpanded) {
                    holder.iv_status.setBackgroundResource(R.drawable.up);
                } else {
                    holder.iv_status.setBackgroundResource(R.drawable.down);
                }

            }


            return convertView;
        }

        /**
         * Draws one child row. A tap on ll_child toggles that child's ischecked, and tapping the
         * time opens a picker that writes the chosen time back to the same child bean, just like
         * the type "2" group row.
         */
        @Override
        public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

            final ChildHolder holder;
            if (convertView == null) {
                holder = new ChildHolder();
                convertView = View.inflate(context, R.layout.item_deal_child, null);
                holder.tv_leader_name = (TextView) convertView.findViewById(R.id.tv_leader_name);
                holder.tv_leader_type = (TextView) convertView.findViewById(R.id.tv_leader_type);
                holder.tv_leader_time = (TextView) convertView.findViewById(R.id.tv_leader_time);
                holder.tv_type = (TextView) convertView.findViewById(R.id.tv_type);
                holder.iv_ischecked = (ImageView) convertView.findViewById(R.id.iv_ischecked);
                holder.ll_child = (LinearLayout) convertView.findViewById(R.id.ll_child);
                convertView.setTag(holder);
            } else {
                holder = (ChildHolder) convertView.getTag();
            }

            holder.tv_type.setVisibility(View.GONE);
            // Child rows hide their type label and give the name weight 1, as type "2" group rows
            // do.
            holder.tv_leader_name.setText(department.get(groupPosition).d.get(childPosition).department_name);
            holder.tv_leader_name.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
            holder.iv_ischecked.setSelected(department.get(groupPosition).d.get(childPosition).ischecked);

            if (department.get(groupPosition).d.get(childPosition).except_time != null) {
                holder.tv_leader_time.setText(TimeUtil.parseTime(department.get(groupPosition).d.get(childPosition).except_time, TimeUtil.BAR_YMD));
            } else {

                // A missing child time is set to the current time and stored, so submission sends
                // the time that was displayed.
                department.get(groupPosition).d.get(childPosition).except_time = TimeUtil.createTime(TimeUtil.getCurTime(TimeUtil.BAR_YMD_HMS), TimeUtil.BAR_YMD_HMS);
                holder.tv_leader_time.setText(TimeUtil.parseTime(department.get(groupPosition).d.get(childPosition).except_time, TimeUtil.BAR_YMD));
            }

            // Set again on each bind so a recycled row toggles the child it currently shows.
            holder.ll_child.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    department.get(groupPosition).d.get(childPosition).ischecked = !department.get(groupPosition).d.get(childPosition).ischecked;
                    holder.iv_ischecked.setSelected(department.get(groupPosition).d.get(childPosition).ischecked);

                }
            });

            holder.tv_leader_time.setOnClickListener(new View.OnClickListener() {
                private String newTime;

                @Override
                public void onClick(View v) {
                    // Same rule as group rows: only a checked child can have its time changed.
                    if (department.get(groupPosition).d.get(childPosition).ischecked) {
                        showTimePicker();
                    } else {
                        ToastUtils.shortgmsg(context, "必须选中才能选择");
                    }
                }

                private void showTimePicker() {
                    // Cleared on every opening, so a time scrolled in an earlier, cancelled picker
                    // is never applied.
                    newTime = null;
                    final PopupWindow pw_timepicker = new PopupWindow(context);
                    //popupWindow的高
                    pw_timepicker.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
                    pw_timepicker.setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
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

                    //确定
                    tv_submit.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            if (newTime != null) {
                                // The label keeps the first 11 characters of the BAR_YMD_HMS text;
                                // the bean keeps the full value.
                                holder.tv_leader_time.setText(TimeUtil.parseTime(newTime, TimeUtil.BAR_YMD_HMS).substring(0, 11));

                                department.get(groupPosition).d.get(childPosition).except_time = newTime;

                            } else {
                                // Without a scroll, the current time is stored and the label is
                                // rebuilt from it with BAR_YMD.
                                department.get(groupPosition).d.get(childPosition).except_time = TimeUtil.createTime(TimeUtil.getCurTime(TimeUtil.BAR_YMD_HMS), TimeUtil.BAR_YMD_HMS);
                                holder.tv_leader_time.setText(TimeUtil.parseTime(department.get(groupPosition).d.get(childPosition).except_time, TimeUtil.BAR_YMD));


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

                    //清空
                    tv_clear.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            pw_timepicker.dismiss();
                        }
                    });


                    //设置popwindow的显示效果
                    Util.setScreenAlpha(PerformSingleDepartActivity.this, 0.7f);

                    pw_timepicker.setContentView(view);
                    pw_timepicker.setBackgroundDrawable(new BitmapDrawable());
                    //popupWindow设置为焦点
                    pw_timepicker.setFocusable(true);
                    //popupWindow设置为外部事件点击后消失
                    pw_timepicker.setOutsideTouchable(true);
                    //popupwindow设置动画
                    pw_timepicker.setAnimationStyle(R.style.PopupwindowBottomAnimation);
                    //设置显示的位置
                    pw_timepicker.showAtLocation(ll_all, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                    //popupWindow设置消失事件处理
                    pw_timepicker.setOnDismissListener(new PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            Util.setScreenAlpha(PerformSingleDepartActivity.this, 1f);

                        }
                    });

                }
            });
            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            // Returning false keeps ExpandableListView from handling child clicks itself; the
            // ll_child listener set in getChildView does the toggling instead.
            return false;
        }
    }

}
