/*
 * Lets the user pick who will handle an application, from two expandable lists: departments on the
 * left tab and people grouped by position on the right tab. onCreate reads the intent and shared
 * preferences, then fetches both lists with xUtils GET requests. Each loaded item gets an
 * except_time deadline, taken from the intent's deadline or from initTime. The adapters flip each
 * item's ischecked flag and deadline in place, and the select-all and set-time controls act on
 * whichever tab `left` says is visible. On submit, onClick gathers the checked items from both
 * lists and send posts them as JSON in a Volley multipart request; an errcode of "200" returns
 * RESULT_OK and closes the screen.
 */
package com.mivanor.css.ui.request;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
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
import com.mivanor.css.bean.GetNewOnLeader;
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
 * Uses the context field and the setViewLoad, loadSuccess, loadNoData and loadNonet helpers
 * inherited from BaseActivity. Every click listener registered in setListener goes to this class's
 * onClick override.
 */
public class RequestDepartmentActivity extends BaseActivity {
    private RelativeLayout rl_top;

    private RelativeLayout rl_back;

    private TextView tv_title;

    private LinearLayout ll_content;

    private RelativeLayout rl_weiban;
    private TextView ll_weiban;
    private View view_weiban;
    private RelativeLayout rl_deal;
    private TextView ll_deal;
    private View view_deal;
    private ExpandableListView elv_weiban;
    private ExpandableListView elv_deal;
    private TextView tv_submit;

    //单位
    private ArrayList<String> department_ids = new ArrayList<>();
    //人员
    private ArrayList<String> user_ids ;
    /**
     * Read from shared preferences in fetchIntent and sent as the Authorization header by getData
     * and send. getDealData reads its own local copy from SpUtils instead of using this field.
     */
    private String token;
    /**
     * Model behind the left tab. getData replaces it with each non-empty response, and the
     * adapters write ischecked, isAllchecked and except_time straight into its items, which the
     * submit branch of onClick then reads back.
     */
    private List<NewDepartmentBean.DepartmentBean> department = new ArrayList<>();
    /**
     * Model behind the right tab, replaced by getDealData on each non-empty response. Its items
     * carry the same checked and deadline flags as the department items, and the group's child
     * list is p rather than d.
     */
    private List<GetNewOnLeader.PositionBean> positionList = new ArrayList<>();
    /**
     * Both adapters are recreated and reattached after each successful fetch. notifyDataSetChanged
     * calls therefore go to whichever instance this field holds at that moment.
     */
    private DepartmentAdapter departmentAdpter = new DepartmentAdapter();
    private PartyPeopleAdpter partyPeopleAdpter = new PartyPeopleAdpter();
    /**
     * Rebuilt by send from both selection lists; it is used only to decide whether there is
     * anything to upload.
     */
    private ArrayList<Perform> performList = new ArrayList<>();
    /**
     * Taken from the intent's apply_id extra and sent unchanged as a form field with the upload.
     */
    private String apply_id;
    private LinearLayout ll_all;
    private LinearLayout ll_select_all;
    private ImageView iv_checked_all;
    private TextView tv_set_time;
    /**
     * Deadline chosen in the bulk time popup. It is reset to "" each time that popup opens, so the
     * popup's submit can tell whether the picker reported a time.
     */
    private String allTime;
    /**
     * Current time formatted in onCreate. It is the default deadline for every loaded item when
     * the intent carries no deadline.
     */
    private String initTime;
    private String title;
    /**
     * Payload list serialized into apply_units; send clears and refills it on each submit.
     */
    private ArrayList<Uploaddata> uploaddatas = new ArrayList<>();
    /**
     * True while the department tab is visible. It decides which list select-all, set-time, search
     * and search-cancel act on.
     */
    private boolean left=true;
    private EditText edit_search;
    private TextView tv_search_cancel;
    /**
     * Per-tab state of the shared select-all icon. Both flags are kept so that switching tabs can
     * restore the icon, and each is reset to false after a successful reload of its tab.
     */
    private boolean leftSelectAll=false;
    private boolean rightSelectAll=false;
    /**
     * Search text saved for the hidden tab. It is swapped into edit_search when the user switches
     * tabs, so each tab keeps its own query.
     */
    private String rightSearchContent="";
    private String leftSearchContent="";
    /**
     * Intent "deadline" extra. When it is non-empty it replaces initTime as the default deadline,
     * both at load time and in the adapters for items whose except_time is still null.
     */
    private String expect_complete_time;
    /**
     * The user's own department id from preferences, appended to department_ids so the department
     * query always includes it.
     */
    private String myDepartmentId;

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        // setViewLoad is given the layout, the top bar and the content container; the content
        // container is what the inherited load state helpers act on.
        setViewLoad(R.layout.activity_perform_department, R.id.rl_top, R.id.ll_content);
        // fetchIntent must run before getData so that token and department_ids are ready.
        // bindViews must also run before both fetches, because each fetch reads edit_search for
        // its filter.
        fetchIntent();
        bindViews();
        // Computed once, before the fetches. Both response handlers use it as the fallback
        // deadline, so every item loaded without an intent deadline gets the time the screen was
        // opened.
        initTime = TimeUtil.createTime(TimeUtil.getCurTime(TimeUtil.BAR_YMD_HMS), TimeUtil.BAR_YMD_HMS);
        // Both tabs are loaded at start, so switching to the people tab shows data without waiting
        // for a request.
        getData();
        getDealData();
        setListener();
        tv_title.setText("添加处理方");
    }

    private void setListener() {
        rl_back.setOnClickListener(this);
        ll_weiban.setOnClickListener(this);
        ll_deal.setOnClickListener(this);
        tv_submit.setOnClickListener(this);
        ll_select_all.setOnClickListener(this);
        tv_set_time.setOnClickListener(this);
        tv_search_cancel.setOnClickListener(this);
        // Pressing Enter (on key down only) refetches the visible tab with the current search
        // text. Returning false leaves the key event unconsumed, so the EditText still handles it.
        edit_search.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == android.view.KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                    if(left){
                        getData();
                    }else{
                        getDealData();
                    }

                }
                return false;
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.rl_back:
                finish();
                break;
            // Collects the checked entries from both tabs into Perform objects, each carrying the
            // item's own except_time, and hands both lists to send.
            case R.id.tv_submit: {
                List<Perform> selectDepartmentList = new ArrayList<>();
                int j;
                for (int i = 0; i < department.size(); i++) {
                    // A department group of type "2" is a single checkable row with its own flag.
                    // For any other group only the checked children in d are collected, and the
                    // group's own ischecked is not read.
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
                            for (j = 0; j < department.get(i).d.size(); j++) {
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

                List<Perform> selectPeopleList = new ArrayList<>();
                for (int i = 0; i < positionList.size(); i++) {

                    // For people, the user_id is carried in Perform.department_id and the position
                    // name in department_name. send parses that department_id back into
                    // Uploaddata.user_id.
                    if ("4".equals(positionList.get(i).type)) {
                        if (positionList.get(i).ischecked) {
                            Perform selectDepartmentBean = new Perform();
                            selectDepartmentBean.department_id = positionList.get(i).user_id;
                            selectDepartmentBean.user_name = positionList.get(i).user_name;
                            selectDepartmentBean.department_name = positionList.get(i).position_name;
                            selectDepartmentBean.expect_complete_time = positionList.get(i).except_time;
                            selectPeopleList.add(selectDepartmentBean);
                        }
                    } else {
                        if (positionList.get(i).p != null && positionList.get(i).p.size() > 0) {
                            for (j = 0; j < positionList.get(i).p.size(); j++) {
                                if (positionList.get(i).p.get(j).ischecked) {
                                    Perform selectDepartmentBean = new Perform();
                                    selectDepartmentBean.department_id = positionList.get(i).p.get(j).user_id;
                                    selectDepartmentBean.user_name = positionList.get(i).p.get(j).user_name;
                                    selectDepartmentBean.department_name = positionList.get(i).p.get(j).position_name;
                                    selectDepartmentBean.expect_complete_time = positionList.get(i).p.get(j).except_time;
                                    selectPeopleList.add(selectDepartmentBean);
                                }
                            }
                        }
                    }
                }
                // Either list alone is enough to submit. For example, one checked department and
                // two checked people give send lists of sizes 1 and 2, which become three
                // Uploaddata entries.
                if (selectDepartmentList.size() > 0 || selectPeopleList.size() > 0) {
                    send(selectDepartmentList,selectPeopleList);
                } else {
                    ToastUtils.shortgmsg(this, "请选择处理方！");
                }
                break;
            }
            // Clears the filter and refetches only the visible tab, unfiltered. The other tab
            // keeps its last result.
            case R.id.tv_search_cancel:
                edit_search.setText("");
                if(left){
                    getData();
                }else{
                    getDealData();
                }
                break;
            // Flips only the visible tab's select-all flag and copies it onto that tab's items.
            // Single-row groups ("2" on the left, "4" on the right) take it as ischecked; other
            // groups take it as isAllchecked and pass it to every child. notifyDataSetChanged then
            // redraws the rows from the model.
            case R.id.ll_select_all:
                if (left) {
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
                            department.get(i).isAllchecked = leftSelectAll;
                            if (department.get(i).d != null && department.get(i).d.size() > 0) {
                                for (int j = 0; j < department.get(i).d.size(); j++) {
                                    department.get(i).d.get(j).ischecked =leftSelectAll;
                                }
                            }
                        }

                    }
                    departmentAdpter.notifyDataSetChanged();

                } else {
                    if (rightSelectAll) {
                        iv_checked_all.setSelected(false);
                        rightSelectAll = false;
                    } else {
                        iv_checked_all.setSelected(true);
                        rightSelectAll = true;
                    }
                    for (int i = 0; i < positionList.size(); i++) {

                        if ("4".equals(positionList.get(i).type)) {
                            positionList.get(i).ischecked =rightSelectAll;

                        } else {
                            positionList.get(i).isAllchecked = rightSelectAll;
                            if (positionList.get(i).p != null && positionList.get(i).p.size() > 0) {
                                for (int j = 0; j < positionList.get(i).p.size(); j++) {
                                    positionList.get(i).p.get(j).ischecked = rightSelectAll;
                                }
                            }
                        }
                    }
                    partyPeopleAdpter.notifyDataSetChanged();

                }

                break;
            // Acts only when moving from the right tab to the left one. The current box text is
            // saved as the right tab's query before the left tab's saved query is loaded into the
            // box. No fetch happens, so the list still shows the result of that tab's last query.
            case R.id.ll_weiban:
                if(!left){
                    left=true;
                    elv_weiban.setVisibility(View.VISIBLE);
                    elv_deal.setVisibility(View.GONE);
                    view_weiban.setBackgroundColor(getResources().getColor(R.color.bg_red));
                    view_deal.setBackgroundColor(getResources().getColor(R.color.white));
                    if(leftSelectAll){
                        iv_checked_all.setSelected(true);
                    }else{
                        iv_checked_all.setSelected(false);
                    }
                    if(!TextUtils.isEmpty(edit_search.getText().toString().trim())){
                        rightSearchContent=edit_search.getText().toString().trim();
                    }else{
                        rightSearchContent="";
                    }
                    edit_search.setText(leftSearchContent);
                }
                break;
            // Mirror of the left-tab switch: the left tab's query is saved, the right tab's saved
            // query is restored, and the select-all icon follows rightSelectAll.
            case R.id.ll_deal:
                if(left){
                    left=false;
                    elv_weiban.setVisibility(View.GONE);
                    elv_deal.setVisibility(View.VISIBLE);
                    view_deal.setBackgroundColor(getResources().getColor(R.color.bg_red));
                    view_weiban.setBackgroundColor(getResources().getColor(R.color.white));
                    if(rightSelectAll){
                        iv_checked_all.setSelected(true);
                    }else{
                        iv_checked_all.setSelected(false);
                    }
                    if(!TextUtils.isEmpty(edit_search.getText().toString().trim())){
                        leftSearchContent=edit_search.getText().toString().trim();
                    }else{
                        leftSearchContent="";
                    }
                    edit_search.setText(rightSearchContent);
                }
                break;
                // Opens a bottom popup for choosing one deadline for all checked items on the
                // visible tab. allTime is cleared first; if the picker never reports a time,
                // submit falls back to the current time. The clear button only closes the popup,
                // exactly like cancel.
                case R.id.tv_set_time: {
                allTime="";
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
                        // The picker's string is converted with TimeUtil using ZI_YMD_HMS; the
                        // result is what setAllTime copies into the items.
                        allTime = TimeUtil.createTime(time, TimeUtil.ZI_YMD_HMS);
                    }
                });
                tv_submit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (TextUtils.isEmpty(allTime)) {
                            allTime = TimeUtil.createTime(TimeUtil.getCurTime(TimeUtil.BAR_YMD_HMS), TimeUtil.BAR_YMD_HMS);
                        }
                        setAllTime();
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
                        pw_timepicker.dismiss();
                    }
                });
                // Dims the activity window while the popup is shown; the dismiss listener below
                // restores full opacity.
                Util.setScreenAlpha(this, 0.7f);
                pw_timepicker.setContentView(view);
                //使其聚集
                pw_timepicker.setBackgroundDrawable(new BitmapDrawable());
                // Focusable plus a non-null background lets an outside touch or the back key close
                // the popup.
                pw_timepicker.setFocusable(true);
                //设置可以点击外面关闭
                pw_timepicker.setOutsideTouchable(true);
                pw_timepicker.setAnimationStyle(R.style.PopupwindowBottomAnimation);
                // Anchored to the root layout at the bottom centre and stretched to full width by
                // the size settings above.
                pw_timepicker.showAtLocation(ll_all, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                // Registered for every way of closing the popup (submit, cancel, clear, outside
                // touch), so the screen alpha is always restored.
                pw_timepicker.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        Util.setScreenAlpha(RequestDepartmentActivity.this, 1.0f);
                    }
                });
                break;
                }
        }
    }

    /**
     * Writes allTime only into checked items of the visible tab; unchecked items keep their own
     * deadlines. For example, with three departments of which one is checked, only that one
     * changes. For a group with children, only the checked children change and the group's own
     * except_time is left alone.
     */
    private void setAllTime() {
        if(left){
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
            departmentAdpter.notifyDataSetChanged();
        }else{
            for (int i = 0; i < positionList.size(); i++) {

                if ("4".equals(positionList.get(i).type)) {
                    if (positionList.get(i).ischecked) {
                        positionList.get(i).except_time = allTime;
                    }
                } else {
                    if (positionList.get(i).p != null && positionList.get(i).p.size() > 0) {
                        for (int j = 0; j < positionList.get(i).p.size(); j++) {
                            if (positionList.get(i).p.get(j).ischecked) {
                                positionList.get(i).p.get(j).except_time = allTime;
                            }
                        }
                    }
                }
            }
            partyPeopleAdpter.notifyDataSetChanged();

        }
    }

    /**
     * Turns the selections into the upload payload and posts it. Department entries set
     * department_id and leave user_id at its default of 0; people entries set user_id and leave
     * department_id at 0.
     */
    private void send(List<Perform> selectDepartmentList,List<Perform> selectPeopleList) {
        String url = ConstantUtils.applyUnitAdd;
        Map<String, String> map = new HashMap<>();
        // Both lists are cleared first, so a second submit after a failed upload does not send the
        // earlier entries twice.
        performList.clear();
        uploaddatas.clear();
        if(selectDepartmentList!=null && selectDepartmentList.size()>0){
            for (int i=0;i<selectDepartmentList.size();i++){
                Uploaddata uploaddata=new Uploaddata();
                // Ids must be numeric strings; Integer.parseInt throws NumberFormatException on
                // anything else.
                uploaddata.department_id=Integer.parseInt(selectDepartmentList.get(i).department_id);
                uploaddata.deadline=selectDepartmentList.get(i).expect_complete_time;
                uploaddatas.add(uploaddata);
            }
            performList.addAll(selectDepartmentList);
        }
        if(selectPeopleList!=null && selectPeopleList.size()>0){
            for (int i=0;i<selectPeopleList.size();i++){
                Uploaddata uploaddata=new Uploaddata();
                uploaddata.user_id=Integer.parseInt(selectPeopleList.get(i).department_id);
                uploaddata.deadline=selectPeopleList.get(i).expect_complete_time;
                uploaddatas.add(uploaddata);
            }
            performList.addAll(selectPeopleList);
        }
        if(performList!=null && performList.size()>0){
            // JsonUtils.toJSonStr serializes the whole list, departments first and then people,
            // into the single apply_units field.
            map.put("apply_units", JsonUtils.toJSonStr(uploaddatas));
            Log.e("TAG","apply_units"+JsonUtils.toJSonStr(uploaddatas));
            map.put("apply_id", apply_id);
            // No files are attached; the list passed under the "addFiles" name is empty, so only
            // the form fields in map are sent.
            ArrayList<File> list = new ArrayList<>();
            final Dialog dialog = Util.createProgressDialog(context, "正在上传...");
            Util.showDialog(dialog, context);
            // A new queue is created for each submit. Both callbacks stop it once the single
            // request has finished.
            final RequestQueue mQueue = Volley.newRequestQueue(context);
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
                        JSONObject json = new JSONObject(response.toString());
                        String str = json.getString("errcode");
                        String msg = json.getString("msg");
                        // Only errcode "200" counts as success. The launching intent is returned
                        // with RESULT_OK so the caller can refresh. Any other code shows the
                        // server's msg, and a body that is not parseable JSON shows a generic
                        // failure toast.
                        if ("200".equals(str)) {
                            ToastUtils.shortgmsg(context, "上传成功");
                            Intent intent = getIntent();
                            RequestDepartmentActivity.this.setResult(RESULT_OK, intent);
                            finish();
                        }else {
                            ToastUtils.shortgmsg(context, msg);
                        }
                    } catch (Exception e) {
                        ToastUtils.shortgmsg(context, "请求失败");
                    }
                }
            }, "addFiles", list, map) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    HashMap<String, String> headers = new HashMap<>();
                    headers.put("Authorization", token);
                    return headers;
                }
            };
            //设置超时的间隔
            request.setRetryPolicy(new DefaultRetryPolicy(10000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

            mQueue.add(request);
        }else{
            ToastUtils.shortgmsg(context,"处理方不能为空");
        }
    }

    /**
     * Fetches the department tree for the left tab. department_ids is sent as ArrayList.toString()
     * text, for example "[5, 9, 3]", and the search text is sent as department_name only when it
     * is non-empty after trimming.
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
        // A blocking progress dialog is shown for this request; getDealData shows none.
        final Dialog dialog = Util.createProgressDialog(context, "正在请求");
        Util.showDialog(dialog, context);
        httpUtils.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                dialog.dismiss();
                // Marks the screen as loaded before parsing. A bad errcode or unparseable JSON
                // then switches it to the no-network state.
                loadSuccess();
                UtilLog.e("tag", responseInfo.result.toString());
                try {
                    JSONObject json = new JSONObject(responseInfo.result);
                    String str = json.getString("errcode");
                    String msg = json.getString("msg");
                    if (str.equals("200")) {
                        // The useful payload is the msg string, which is parsed again as JSON into
                        // NewDepartmentBean.
                        NewDepartmentBean newDepartmentBean = JsonUtils.ToGson(msg, NewDepartmentBean.class);
                        if (newDepartmentBean.departments != null && newDepartmentBean.departments.size() > 0) {
                            // Every group and every child gets a fresh deadline here (the intent
                            // deadline, else initTime), which discards deadlines picked before a
                            // search.
                            department = newDepartmentBean.departments;
                            for (int i = 0; i < department.size(); i++) {
                                if(!TextUtils.isEmpty(expect_complete_time)){
                                    department.get(i).except_time=expect_complete_time;
                                }else{
                                    department.get(i).except_time=initTime;
                                }
                                if (department.get(i).d != null && department.get(i).d.size() > 0) {
                                    for (int j = 0; j < department.get(i).d.size(); j++) {
                                        if(!TextUtils.isEmpty(expect_complete_time)){
                                            department.get(i).d.get(j).except_time= expect_complete_time;
                                        }else{
                                            department.get(i).d.get(j).except_time = initTime;
                                        }
                                    }
                                }
                            }
                            // A new adapter is attached so the list is rebuilt from the new model.
                            // The select-all state is reset because none of the new items are
                            // checked yet.
                            departmentAdpter = new DepartmentAdapter();
                            elv_weiban.setAdapter(departmentAdpter);
                            iv_checked_all.setSelected(false);
                            leftSelectAll=false;
                        }else{
                            // An empty result leaves `department` holding the previous list; only
                            // the load state view and a toast change.
                            loadNoData();
                            ToastUtils.shortgmsg(context,"暂无数据");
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
            }
        });
    }

    /**
     * Fetches positions and their people for the right tab. user_ids is sent only when the intent
     * supplied a non-empty list, and the search text is sent as user_name.
     */
    private void getDealData() {
        RequestParams params = new RequestParams();
        String token = SpUtils.getInstance(getApplicationContext()).get("token", null);
        params.addHeader("Authorization", token);
        if (user_ids != null && user_ids.size() > 0) {
            params.addQueryStringParameter("user_ids", user_ids.toString());
        }
        if (!TextUtils.isEmpty(edit_search.getText().toString().trim())) {
            params.addQueryStringParameter("user_name", edit_search.getText().toString().trim());
        }
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.send(HttpRequest.HttpMethod.GET, ConstantUtils.getViceOnLeader, params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException exception, String message) {
                // Unlike getData, a transport failure here switches the screen to the no-network
                // state.
                UtilLog.e("tag", "网络请求失败" + exception + "--;r" + message);
                loadNonet();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                loadSuccess();
                UtilLog.e("tag", responseInfo.result);
                try {
                    JSONObject json = new JSONObject(responseInfo.result);
                    String str = json.getString("errcode");
                    String msg = json.getString("msg");
                    if (str.equals("200")) {
                        GetNewOnLeader getNewOnLeader = JsonUtils.ToGson(msg, GetNewOnLeader.class);
                        if (getNewOnLeader.positions != null && getNewOnLeader.positions.size() > 0) {
                            // Same defaulting as the department load: every position and every
                            // person in p gets the intent deadline if present, else initTime.
                            positionList = getNewOnLeader.positions;
                            for (int i = 0; i < positionList.size(); i++) {

                                if(!TextUtils.isEmpty(expect_complete_time)){
                                    positionList.get(i).except_time=expect_complete_time;
                                }else{
                                    positionList.get(i).except_time=initTime;
                                }
                                if (positionList.get(i).p != null && positionList.get(i).p.size() > 0) {
                                    for (int j = 0; j < positionList.get(i).p.size(); j++) {
                                        if(!TextUtils.isEmpty(expect_complete_time)){
                                            positionList.get(i).p.get(j).except_time= expect_complete_time;
                                        }else{
                                            positionList.get(i).p.get(j).except_time = initTime;
                                        }
                                    }
                                }
                            }
                            // Rebinding with a new adapter and clearing rightSelectAll mirrors the
                            // left tab after a reload.
                            partyPeopleAdpter = new PartyPeopleAdpter();
                            elv_deal.setAdapter(partyPeopleAdpter);
                            iv_checked_all.setSelected(false);
                            rightSelectAll=false;
                        }else{
                            ToastUtils.shortgmsg(context,"暂无数据");
                            loadNoData();
                        }
                    } else {
                        loadNonet();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    loadNonet();
                }

            }

        });
    }


    /**
     * Looks up every view by id. This must run before getData and getDealData, which read
     * edit_search, and before setListener.
     */
    private void bindViews() {
        rl_top = (RelativeLayout) findViewById(R.id.rl_top);
        rl_back = (RelativeLayout) findViewById(R.id.rl_back);
        tv_title = (TextView) findViewById(R.id.tv_title);
        ll_content = (LinearLayout) findViewById(R.id.ll_content);
        rl_weiban = ((RelativeLayout) findViewById(R.id.rl_weiban));
        ll_weiban = ((TextView) findViewById(R.id.ll_weiban));
        view_weiban = findViewById(R.id.view_weiban);
        rl_deal = ((RelativeLayout) findViewById(R.id.rl_deal));
        ll_deal = ((TextView) findViewById(R.id.ll_deal));
        view_deal = findViewById(R.id.view_deal);
        elv_weiban = ((ExpandableListView) findViewById(R.id.elv_weiban));
        elv_deal = ((ExpandableListView) findViewById(R.id.elv_deal));
        tv_submit = ((TextView) findViewById(R.id.tv_submit));
        ll_all = ((LinearLayout) findViewById(R.id.ll_all));
        ll_select_all = ((LinearLayout) findViewById(R.id.ll_select_all));
        iv_checked_all = ((ImageView) findViewById(R.id.iv_checked_all));
        tv_set_time = ((TextView) findViewById(R.id.tv_set_time));
        edit_search = (EditText) findViewById(R.id.edit_search);
        tv_search_cancel=(TextView)findViewById(R.id.tv_search_cancel);
    }

    /**
     * Collects the request inputs. The own department id is always appended to department_ids,
     * whether or not the intent supplied a list, so the department query never goes out empty. For
     * example, departmentIds ["5","9"] and own id "3" give ["5","9","3"]; if the preference is
     * missing, "" is appended.
     */
    private void fetchIntent() {
        token = SpUtils.getInstance(context).getString("token", null);
        Intent intent = getIntent();
        title=intent.getStringExtra("title");
        apply_id=intent.getStringExtra("apply_id");
        // May be null when the intent has no "ids" extra; getDealData checks for that before
        // adding the parameter.
        user_ids= intent.getStringArrayListExtra("ids");
        department_ids= intent.getStringArrayListExtra("departmentIds");
        expect_complete_time= intent.getStringExtra("deadline");
        myDepartmentId= SpUtils.getInstance(context).getString("department_id", "");
        if(department_ids!=null){
            department_ids.add(myDepartmentId);
        }else{
            department_ids=new ArrayList<>();
            department_ids.add(myDepartmentId);
        }

    }

    /**
     * One entry of apply_units. Either department_id or user_id is set per entry; the other stays
     * 0.
     */
    private class Uploaddata implements Serializable {
        public String deadline;
        public int department_id;
        public int user_id;
    }
    /**
     * Adapter for the left tab. It reads the activity's `department` field on every call rather
     * than holding its own copy, and writes selection and deadline changes straight into those
     * model objects.
     */
    private class DepartmentAdapter extends BaseExpandableListAdapter {
        @Override
        public int getGroupCount() {
            return department.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {

            // A group with a null d reports zero children, so single-row groups of type "2" never
            // expand.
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
         * All ids are 0 and hasStableIds returns false, so the list cannot track rows by id and
         * relies on positions.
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
         * Reuses recycled rows through GroupHolder. A type "2" group shows the checkable ll_child
         * row and hides the header; any other group shows the ll_parent header with its group
         * checkbox and arrow. Listeners are reattached on every bind because a recycled view may
         * have served another position.
         */
        @Override
        public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            final GroupHolder holder;
            if (convertView == null) {
                holder = new GroupHolder();
                convertView = View.inflate(context, R.layout.item_deal_group, null);
                holder.tv_leader_name = ((TextView) convertView.findViewById(R.id.tv_leader_name));
                holder.ll_parent = ((LinearLayout) convertView.findViewById(R.id.ll_parent));
                holder.ll_child = ((LinearLayout) convertView.findViewById(R.id.ll_child));
                holder.iv_ischecked = ((ImageView) convertView.findViewById(R.id.iv_ischecked));
                holder.iv_ischecked_all = ((ImageView) convertView.findViewById(R.id.iv_ischecked_all));
                holder.tv_name = ((TextView) convertView.findViewById(R.id.tv_name));
                holder.tv_leader_type = ((TextView) convertView.findViewById(R.id.tv_leader_type));
                holder.tv_leader_time = ((TextView) convertView.findViewById(R.id.tv_leader_time));
                holder.iv_status = ((ImageView) convertView.findViewById(R.id.iv_status));
                convertView.setTag(holder);
            } else {
                holder = (GroupHolder) convertView.getTag();
            }
            if ("2".equals(department.get(groupPosition).type)) {
                holder.tv_name.setText(department.get(groupPosition).department_name);
                LinearLayout.LayoutParams paramsText = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
                // Weight 1 lets the name take the spare width, so the deadline text stays at the
                // right edge.
                holder.tv_name.setLayoutParams(paramsText);
                holder.ll_parent.setVisibility(View.GONE);
                holder.ll_child.setVisibility(View.VISIBLE);
                holder.iv_ischecked.setSelected(department.get(groupPosition).ischecked);
                holder.ll_child.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping the row flips only this item and its icon. It does not notify
                        // the adapter and does not change leftSelectAll.
                        department.get(groupPosition).ischecked = !department.get(groupPosition).ischecked;
                        holder.iv_ischecked.setSelected(department.get(groupPosition).ischecked);
                    }
                });
                // A null deadline is filled in and stored in the model here, so the date the user
                // sees is also what submit sends.
                if(department.get(groupPosition).except_time!=null){
                    holder.tv_leader_time.setText(TimeUtil.parseTime(department.get(groupPosition).except_time, TimeUtil.BAR_YMD));
                }else{
                    if(!TextUtils.isEmpty(expect_complete_time)){
                        department.get(groupPosition).except_time=expect_complete_time;
                    }else{
                        department.get(groupPosition).except_time=TimeUtil.createTime(TimeUtil.getCurTime(TimeUtil.BAR_YMD_HMS), TimeUtil.BAR_YMD_HMS);
                    }
                    holder.tv_leader_time.setText(TimeUtil.parseTime(department.get(groupPosition).except_time, TimeUtil.BAR_YMD));
                }
                // The deadline can be edited only for a checked item; otherwise a toast asks the
                // user to check it first.
                holder.tv_leader_time.setOnClickListener(new View.OnClickListener() {
                    // newTime belongs to this listener object, which is replaced on every rebind.
                    // A time picked in an earlier popup from the same bound row stays here until
                    // the picker reports a new one.
                    private String newTime;

                    @Override
                    public void onClick(View v) {
                        if (department.get(groupPosition).ischecked) {
                            showTimePicker();
                        }else{
                            ToastUtils.shortgmsg(context,"必须选中才能选择");
                        }

                    }

                    private void showTimePicker() {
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
                                newTime = TimeUtil.createTime(time, TimeUtil.ZI_YMD_HMS);
                            }
                        });
                        tv_submit.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (newTime != null) {
                                    // The stored value is newTime itself; only the text shown is
                                    // cut to the first 11 characters of the BAR_YMD_HMS form.
                                    holder.tv_leader_time.setText(TimeUtil.parseTime(newTime, TimeUtil.BAR_YMD_HMS).substring(0, 11));
                                    department.get(groupPosition).except_time = newTime  ;
                                }else{
                                    // With no time reported by the picker, submit stores the
                                    // current time rather than leaving the old deadline.
                                    department.get(groupPosition).except_time = TimeUtil.createTime(TimeUtil.getCurTime(TimeUtil.BAR_YMD_HMS), TimeUtil.BAR_YMD_HMS) ;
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
                        tv_clear.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                pw_timepicker.dismiss();
                            }
                        });
                        Util.setScreenAlpha(RequestDepartmentActivity.this, 0.7f);
                        pw_timepicker.setContentView(view);
                        //使其聚集
                        pw_timepicker.setBackgroundDrawable(new BitmapDrawable());
                        pw_timepicker.setFocusable(true);
                        //设置可以点击外面关闭
                        pw_timepicker.setOutsideTouchable(true);
                        pw_timepicker.setAnimationStyle(R.style.PopupwindowBottomAnimation);
                        pw_timepicker.showAtLocation(ll_all, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                        pw_timepicker.setOnDismissListener(new PopupWindow.OnDismissListener() {
                            @Override
                            public void onDismiss() {
                                Util.setScreenAlpha(RequestDepartmentActivity.this, 1.0f);
                            }
                        });
                    }
                });
            } else {
                // Header row for a group with children. The arrow image follows the expansion
                // state the list passes in.
                holder.ll_parent.setVisibility(View.VISIBLE);
                holder.ll_child.setVisibility(View.GONE);
                holder.tv_leader_name.setText(department.get(groupPosition).department_name);
                holder.iv_ischecked_all.setSelected(department.get(groupPosition).isAllchecked);
                holder.iv_ischecked_all.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The group checkbox copies its new state to every child. The loop reads
                        // d.size() directly, so such a group must have a non-null d when tapped.
                        // Redrawing and then expanding the group makes the changed children
                        // visible.
                        department.get(groupPosition).isAllchecked = !department.get(groupPosition).isAllchecked;
                        holder.iv_ischecked_all.setSelected(department.get(groupPosition).isAllchecked);
                        for (int i = 0; i < department.get(groupPosition).d.size(); i++) {
                            department.get(groupPosition).d.get(i).ischecked = department.get(groupPosition).isAllchecked;
                        }
                        departmentAdpter.notifyDataSetChanged();
                        elv_weiban.expandGroup(groupPosition);
                    }
                });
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
                holder.tv_type= (TextView) convertView.findViewById(R.id.tv_type);
                holder.tv_leader_time = (TextView) convertView.findViewById(R.id.tv_leader_time);
                holder.iv_ischecked = (ImageView) convertView.findViewById(R.id.iv_ischecked);
                holder.ll_child = (LinearLayout) convertView.findViewById(R.id.ll_child);
                convertView.setTag(holder);
            } else {
                holder = (ChildHolder) convertView.getTag();
            }
            holder.tv_leader_name.setText(department.get(groupPosition).d.get(childPosition).department_name);
            LinearLayout.LayoutParams paramsText = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
            holder.tv_leader_name.setLayoutParams(paramsText);
            holder.tv_type.setVisibility(View.GONE);
            holder.iv_ischecked.setSelected(department.get(groupPosition).d.get(childPosition).ischecked);
            // Same null-deadline defaulting as the single-row group, applied per child so each
            // child carries its own except_time.
            if(department.get(groupPosition).d.get(childPosition).except_time!=null){
                holder.tv_leader_time.setText(TimeUtil.parseTime(department.get(groupPosition).d.get(childPosition).except_time, TimeUtil.BAR_YMD));
            }else{
                if(!TextUtils.isEmpty(expect_complete_time)){
                    department.get(groupPosition).d.get(childPosition).except_time=expect_complete_time;
                }else{
                    department.get(groupPosition).d.get(childPosition).except_time=TimeUtil.createTime(TimeUtil.getCurTime(TimeUtil.BAR_YMD_HMS), TimeUtil.BAR_YMD_HMS);
                }
                holder.tv_leader_time.setText(TimeUtil.parseTime(department.get(groupPosition).d.get(childPosition).except_time, TimeUtil.BAR_YMD));
            }

            // Flips only this child's flag and icon; the parent's group checkbox is not
            // recomputed.
            holder.ll_child.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    department.get(groupPosition).d.get(childPosition).ischecked = !department.get(groupPosition).d.get(childPosition).ischecked;
                    holder.iv_ischecked.setSelected(department.get(groupPosition).d.get(childPosition).ischecked);
                }
            });
            // Same picker flow as the group row, writing into this child's except_time.
            holder.tv_leader_time.setOnClickListener(new View.OnClickListener() {
                private String newTime;

                @Override
                public void onClick(View v) {

                    if (department.get(groupPosition).d.get(childPosition).ischecked) {
                        showTimePicker();
                    }else{
                        ToastUtils.shortgmsg(context,"必须选中才能选择");
                    }
                }

                private void showTimePicker() {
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
                            newTime = TimeUtil.createTime(time, TimeUtil.ZI_YMD_HMS);

                        }
                    });
                    tv_submit.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (newTime != null) {
                                // Same display trimming as in the group picker; the full newTime
                                // string is what gets stored.
                                holder.tv_leader_time.setText(TimeUtil.parseTime(newTime, TimeUtil.BAR_YMD_HMS).substring(0, 11));
                                department.get(groupPosition).d.get(childPosition).except_time = newTime;
                            }else{
                                // The fallback stores the current time and shows it in BAR_YMD
                                // form.
                                department.get(groupPosition).d.get(childPosition).except_time = TimeUtil.createTime(TimeUtil.getCurTime(TimeUtil.BAR_YMD_HMS), TimeUtil.BAR_YMD_HMS);;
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
                    tv_clear.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            pw_timepicker.dismiss();
                        }
                    });
                    Util.setScreenAlpha(RequestDepartmentActivity.this, 0.7f);
                    pw_timepicker.setContentView(view);
                    //使其聚集
                    pw_timepicker.setBackgroundDrawable(new BitmapDrawable());
                    pw_timepicker.setFocusable(true);
                    //设置可以点击外面关闭
                    pw_timepicker.setOutsideTouchable(true);
                    pw_timepicker.setAnimationStyle(R.style.PopupwindowBottomAnimation);
                    pw_timepicker.showAtLocation(ll_all, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                    pw_timepicker.setOnDismissListener(new PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            Util.setScreenAlpha(RequestDepartmentActivity.this, 1.0f);
                        }
                    });
                }
            });

            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return false;
        }
    }

    /**
     * Caches child row views so rebinding skips findViewById. tv_leader_type is looked up but
     * never written by either adapter.
     */
    static class ChildHolder {

        public TextView tv_leader_type;
        public TextView tv_leader_time;
        public TextView tv_leader_name;
        public ImageView iv_ischecked;
        public LinearLayout ll_child;
        public TextView tv_type;

    }

    /**
     * Shared by both adapters for the group layout. Only PartyPeopleAdpter looks up tv_type, so in
     * DepartmentAdapter that field stays null and is never touched.
     */
    static class GroupHolder {
        public TextView tv_leader_name;
        public ImageView iv_status;
        public LinearLayout ll_parent;
        public LinearLayout ll_child;
        public ImageView iv_ischecked;
        public TextView tv_name;
        public TextView tv_leader_type;
        public TextView tv_leader_time;
        public TextView tv_type;
        public ImageView iv_ischecked_all;
    }

    /**
     * Adapter for the right tab, built like DepartmentAdapter but over positionList. Groups of
     * type "4" are single selectable people; other groups are position headers whose children in p
     * are people.
     */
    private class PartyPeopleAdpter extends BaseExpandableListAdapter {
        @Override
        public int getGroupCount() {
            return positionList.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // A null p yields zero children, so type "4" rows have nothing to expand.
            return positionList.get(groupPosition).p != null ? positionList.get(groupPosition).p.size() : 0;
        }

        @Override
        public Object getGroup(int groupPosition) {
            return positionList.get(groupPosition);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return positionList.get(groupPosition).p != null ? positionList.get(groupPosition).p.get(childPosition) : null;
        }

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
                holder.tv_leader_name = ((TextView) convertView.findViewById(R.id.tv_leader_name));
                holder.ll_parent = ((LinearLayout) convertView.findViewById(R.id.ll_parent));
                holder.ll_child = ((LinearLayout) convertView.findViewById(R.id.ll_child));
                holder.iv_ischecked = ((ImageView) convertView.findViewById(R.id.iv_ischecked));
                holder.iv_ischecked_all = ((ImageView) convertView.findViewById(R.id.iv_ischecked_all));
                holder.tv_name = ((TextView) convertView.findViewById(R.id.tv_name));
                holder.tv_leader_type = ((TextView) convertView.findViewById(R.id.tv_leader_type));
                holder.tv_leader_time = ((TextView) convertView.findViewById(R.id.tv_leader_time));
                holder.tv_type = ((TextView) convertView.findViewById(R.id.tv_type));
                holder.iv_status = ((ImageView) convertView.findViewById(R.id.iv_status));
                convertView.setTag(holder);
            } else {
                holder = (GroupHolder) convertView.getTag();
            }
            // A single-person row shows user_name as its name and position_name in tv_type.
            if ("4".equals(positionList.get(groupPosition).type)) {
                holder.tv_name.setText(positionList.get(groupPosition).user_name);
                holder.tv_type.setText(positionList.get(groupPosition).position_name);
                holder.ll_parent.setVisibility(View.GONE);
                holder.ll_child.setVisibility(View.VISIBLE);
                holder.iv_ischecked.setSelected(positionList.get(groupPosition).ischecked);
                holder.ll_child.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Flips only this entry's flag and icon, without touching rightSelectAll.
                        positionList.get(groupPosition).ischecked = !positionList.get(groupPosition).ischecked;
                        holder.iv_ischecked.setSelected(positionList.get(groupPosition).ischecked);
                    }
                });
                // A null deadline is filled with the intent deadline or the current time and kept
                // in the model, so submit sends what is displayed.
                if(positionList.get(groupPosition).except_time!=null){
                    holder.tv_leader_time.setText(TimeUtil.parseTime(positionList.get(groupPosition).except_time, TimeUtil.BAR_YMD));
                }else{
                    if(!TextUtils.isEmpty(expect_complete_time)){
                        positionList.get(groupPosition).except_time=expect_complete_time;
                    }else{
                        positionList.get(groupPosition).except_time=TimeUtil.createTime(TimeUtil.getCurTime(TimeUtil.BAR_YMD_HMS), TimeUtil.BAR_YMD_HMS);
                    }
                    holder.tv_leader_time.setText(TimeUtil.parseTime(positionList.get(groupPosition).except_time, TimeUtil.BAR_YMD));
                }

                holder.tv_leader_time.setOnClickListener(new View.OnClickListener() {
                    // As in the department rows, this listener's newTime keeps the last picked
                    // time until the row is rebound.
                    private String newTime;

                    @Override
                    public void onClick(View v) {
                        // Editing the deadline requires the person to be checked first.
                        if (positionList.get(groupPosition).ischecked) {
                            showTimePicker();
                        }else{
                            ToastUtils.shortgmsg(context,"必须选中才能选择");
                        }
                    }

                    private void showTimePicker() {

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
                                newTime = TimeUtil.createTime(time, TimeUtil.ZI_YMD_HMS);
                            }
                        });
                        tv_submit.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (newTime != null) {
                                    // The text shows the first 11 characters of the BAR_YMD_HMS
                                    // form, while except_time keeps the full newTime.
                                    holder.tv_leader_time.setText(TimeUtil.parseTime(newTime, TimeUtil.BAR_YMD_HMS).substring(0, 11));
                                    positionList.get(groupPosition).except_time = newTime;

                                }else{
                                    // If the picker never reported a time, submit stores the
                                    // current time and shows it in BAR_YMD form.
                                    positionList.get(groupPosition).except_time = TimeUtil.createTime(TimeUtil.getCurTime(TimeUtil.BAR_YMD_HMS), TimeUtil.BAR_YMD_HMS) ;
                                    holder.tv_leader_time.setText(TimeUtil.parseTime(positionList.get(groupPosition).except_time, TimeUtil.BAR_YMD));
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
                                pw_timepicker.dismiss();
                            }
                        });
                        Util.setScreenAlpha(RequestDepartmentActivity.this, 0.7f);
                        pw_timepicker.setContentView(view);
                        //使其聚集
                        pw_timepicker.setBackgroundDrawable(new BitmapDrawable());
                        pw_timepicker.setFocusable(true);
                        //设置可以点击外面关闭
                        pw_timepicker.setOutsideTouchable(true);
                        pw_timepicker.setAnimationStyle(R.style.PopupwindowBottomAnimation);
                        pw_timepicker.showAtLocation(ll_all, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                        pw_timepicker.setOnDismissListener(new PopupWindow.OnDismissListener() {
                            @Override
                            public void onDismiss() {
                                Util.setScreenAlpha(RequestDepartmentActivity.this, 1.0f);
                            }
                        });
                    }
                });
            } else {
                // Position header: shows position_name with a group checkbox and an expand arrow.
                holder.ll_parent.setVisibility(View.VISIBLE);
                holder.ll_child.setVisibility(View.GONE);
                holder.tv_leader_name.setText(positionList.get(groupPosition).position_name);
                holder.iv_ischecked_all.setSelected(positionList.get(groupPosition).isAllchecked);
                holder.iv_ischecked_all.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Propagates the group state to every person in p, which must be non-null
                        // here, then redraws and expands the group so the change is visible.
                        positionList.get(groupPosition).isAllchecked = !positionList.get(groupPosition).isAllchecked;
                        holder.iv_ischecked_all.setSelected(positionList.get(groupPosition).isAllchecked);
                        for (int i = 0; i < positionList.get(groupPosition).p.size(); i++) {
                            positionList.get(groupPosition).p.get(i).ischecked =positionList.get(groupPosition).isAllchecked;
                        }
                        partyPeopleAdpter.notifyDataSetChanged();
                        elv_deal.expandGroup(groupPosition);
                    }
                });
                // The arrow image follows the expansion state the list reports for this group.
                if (isExpanded) {
                    holder.iv_status.setBackgroundResource(R.drawable.up);
                } else {
                    holder.iv_status.setBackgroundResource(R.drawable.down);
                }

            }

            return convertView;
        }

        /**
         * Person rows under a position header show user_name and position_name. The deadline
         * defaults the same way as in the other rows.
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
                holder.tv_type= (TextView) convertView.findViewById(R.id.tv_type);
                holder.iv_ischecked = (ImageView) convertView.findViewById(R.id.iv_ischecked);
                holder.ll_child = (LinearLayout) convertView.findViewById(R.id.ll_child);
                convertView.setTag(holder);
            } else {
                holder = (ChildHolder) convertView.getTag();
            }

            holder.tv_leader_name.setText(positionList.get(groupPosition).p.get(childPosition).user_name);
            holder.tv_type.setText(positionList.get(groupPosition).p.get(childPosition).position_name);
            holder.iv_ischecked.setSelected(positionList.get(groupPosition).p.get(childPosition).ischecked);
            // A null deadline here is filled in and written back to the model before it is
            // displayed.
            if(positionList.get(groupPosition).p.get(childPosition).except_time!=null){
                holder.tv_leader_time.setText(TimeUtil.parseTime(positionList.get(groupPosition).p.get(childPosition).except_time, TimeUtil.BAR_YMD));
            }else{
                if(!TextUtils.isEmpty(expect_complete_time)){
                    positionList.get(groupPosition).p.get(childPosition).except_time=expect_complete_time;
                }else{
                    positionList.get(groupPosition).p.get(childPosition).except_time=TimeUtil.createTime(TimeUtil.getCurTime(TimeUtil.BAR_YMD_HMS), TimeUtil.BAR_YMD_HMS);
                }
                holder.tv_leader_time.setText(TimeUtil.parseTime(positionList.get(groupPosition).p.get(childPosition).except_time, TimeUtil.BAR_YMD));

            }

            // Flips only this person's flag; the parent's isAllchecked stays as it was.
            holder.ll_child.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    positionList.get(groupPosition).p.get(childPosition).ischecked = !positionList.get(groupPosition).p.get(childPosition).ischecked;
                    holder.iv_ischecked.setSelected(positionList.get(groupPosition).p.get(childPosition).ischecked);
                }
            });
            // The picker opens only for a checked person, and its result goes into this person's
            // except_time.
            holder.tv_leader_time.setOnClickListener(new View.OnClickListener() {
                private String newTime;

                @Override
                public void onClick(View v) {
                    if (positionList.get(groupPosition).p.get(childPosition).ischecked) {
                        showTimePicker();
                    }else{
                        ToastUtils.shortgmsg(context,"必须选中才能选择");
                    }

                }

                private void showTimePicker() {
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
                            newTime = TimeUtil.createTime(time, TimeUtil.ZI_YMD_HMS);

                        }
                    });
                    tv_submit.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (newTime != null) {
                                // Shows a trimmed form of the picked time but stores the full
                                // newTime string.
                                holder.tv_leader_time.setText(TimeUtil.parseTime(newTime, TimeUtil.BAR_YMD_HMS).substring(0, 11));
                                positionList.get(groupPosition).p.get(childPosition).except_time = newTime;

                            }else{
                                // Without a picked time, submit stores the current time instead of
                                // leaving the previous deadline.
                                positionList.get(groupPosition).p.get(childPosition).except_time = TimeUtil.createTime(TimeUtil.getCurTime(TimeUtil.BAR_YMD_HMS), TimeUtil.BAR_YMD_HMS) ;
                                holder.tv_leader_time.setText(TimeUtil.parseTime(positionList.get(groupPosition).p.get(childPosition).except_time, TimeUtil.BAR_YMD));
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
                            pw_timepicker.dismiss();
                        }
                    });
                    Util.setScreenAlpha(RequestDepartmentActivity.this, 0.7f);
                    pw_timepicker.setContentView(view);
                    //使其聚集
                    pw_timepicker.setBackgroundDrawable(new BitmapDrawable());
                    pw_timepicker.setFocusable(true);
                    //设置可以点击外面关闭
                    pw_timepicker.setOutsideTouchable(true);
                    pw_timepicker.setAnimationStyle(R.style.PopupwindowBottomAnimation);
                    pw_timepicker.showAtLocation(ll_all, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                    pw_timepicker.setOnDismissListener(new PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            Util.setScreenAlpha(RequestDepartmentActivity.this, 1.0f);
                        }
                    });
                }
            });

            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return false;
        }
    }
}
