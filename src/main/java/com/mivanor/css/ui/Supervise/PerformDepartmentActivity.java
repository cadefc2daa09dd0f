/*
 * Lets the user choose who will carry out a task, from two tabs: a department tree on the left and
 * a tree of positions and people on the right. onCreate reads the intent extras and the stored
 * token, then getData and getDealData fetch both trees with HTTP GET and stamp every row with a
 * default expected-completion time. Both tabs share one search box, one select-all icon and one
 * set-time button, routed by the left flag, while the two expandable-list adapters read and change
 * the department and positionList fields directly. On submit, checked rows from both trees become
 * Perform objects. When type is "102" sendPiShi posts them, when it is "101" they go to sendDuBan,
 * and otherwise they are returned to the caller in the result intent.
 */
package com.mivanor.css.ui.Supervise;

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
import com.mivanor.css.listener.DialogButtonOnClickListener;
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
 * 类的功能描述：选择执行方
 */
public class PerformDepartmentActivity extends BaseActivity {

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
    private LinearLayout ll_all;
    private LinearLayout ll_select_all;
    private ImageView iv_checked_all;
    private TextView tv_set_time;
    /**
     * Department ids sent as the department_ids query parameter of getData. fetchIntent replaces
     * this list with the "departmentIds" extra, or with a new list when that extra is absent, and
     * always appends the user's own department id. The list is sent as ArrayList.toString(), so
     * extras "3" and "7" plus own id "12" go out as "[3, 7, 12]".
     */
    private ArrayList<String> department_ids = new ArrayList<>();
    /**
     * Left-tab tree, replaced by each successful getData. A top-level entry of type "2" is a
     * single selectable department. Any other entry is a collapsible group whose children in d
     * carry the check flags and times.
     */
    private List<NewDepartmentBean.DepartmentBean> department = new ArrayList<>();
    /**
     * Right-tab tree, replaced by each successful getDealData. A top-level entry of type "4" is a
     * single selectable person. Any other entry is a group whose children in p are the selectable
     * people.
     */
    private List<GetNewOnLeader.PositionBean> positionList = new ArrayList<>();
    /**
     * Combined selection rebuilt by each sendPiShi call from both selected lists. Its size decides
     * whether a request is sent at all.
     */
    private ArrayList<Perform> performList = new ArrayList<>();
    /**
     * Rows of the performList request field, rebuilt together with performList and serialised to
     * JSON by JsonUtils.
     */
    private ArrayList<Uploaddata> uploaddatas = new ArrayList<>();
    /**
     * User ids from the "ids" extra. getDealData sends them only when the list is non-null and
     * non-empty.
     */
    private ArrayList<String> user_ids;
    /**
     * Authorization header value, read once in fetchIntent and used by getData and by the
     * multipart request in sendPiShi.
     */
    private String token;
    /**
     * Null until the first getDealData returns positions, so every notifyDataSetChanged call on it
     * outside the adapter is guarded.
     */
    private PartyPeopleAdpter partyPeopleAdpter;
    /**
     * Null until the first getData returns departments. It is guarded the same way as the
     * right-tab adapter.
     */
    private DepartmentAdapter departmentAdpter;
    /**
     * True while the department tab is shown. The search key, the cancel button, select-all and
     * set-time all act on the tab this flag names.
     */
    private boolean left = true;
    /**
     * Select-all state of each tab, kept apart so the shared icon can be restored when switching
     * tabs. Each successful reload of a tab resets its flag to false.
     */
    private boolean leftSelectAll = false;
    private boolean rightSelectAll = false;
    /**
     * Time chosen in the set-time popup. It is cleared each time the popup opens and then applied
     * by setAllTime to checked rows of the active tab.
     */
    private String allTime;
    private String id;
    private String task_type;
    private String title;
    private EditText edit_search;
    private TextView tv_search_cancel;
    /**
     * Intent extra that picks the submit path in onClick: "101", "102" or anything else.
     */
    private String type;
    /**
     * Search text of each tab, saved and restored when switching tabs, because both tabs share
     * edit_search.
     */
    private String rightSearchContent = "";
    private String leftSearchContent = "";
    /**
     * Default deadline captured once in onCreate. Rows get it after loading when no "deadline"
     * extra was passed.
     */
    private String initTime;
    /**
     * Sent as the "type" field by sendPiShi. When the intent passes "2", initDialog asks the user
     * and replaces it with "0" or "1".
     */
    private String zhuanyue;
    /**
     * "deadline" extra. When non-empty it takes the place of initTime as the default except_time
     * of every loaded row and of rows rendered with no time.
     */
    private String expect_complete_time;
    private String myDepartmentId;
    private String unitTypeSeq;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setViewLoad(R.layout.activity_perform_department, R.id.rl_top, R.id.ll_content);

        // fetchIntent must come first: getData needs token and department_ids, and the dialog
        // check below needs zhuanyue.
        fetchIntent();
        // Views must be bound before getData and getDealData, because both read edit_search, and
        // before setListener attaches handlers to them.
        bindViews();

        // initTime must be set before the first load, because both loaders copy it into every row
        // when no deadline extra exists.
        initTime = TimeUtil.createTime(TimeUtil.getCurTime(TimeUtil.BAR_YMD_HMS), TimeUtil.BAR_YMD_HMS);
        // Both tabs are fetched at start, so switching tabs later shows data without a new
        // request.
        getData();
        getDealData();
        setListener();
        // The dialog appears only for the value "2". Until the user presses one of its buttons,
        // zhuanyue keeps "2", and that is what sendPiShi would send.
        if(!TextUtils.isEmpty(zhuanyue)){
            if("2".equals(zhuanyue)){
                initDialog();
            }
        }

    }

    /**
     * Shows a yes/no question through Util.showDialog. The first listener, paired with the first
     * label given, sets zhuanyue to "0", and the second sets it to "1".
     */
    private void initDialog() {
        Util.showDialog(context, "是否为转阅知件？", "否", "是", new DialogButtonOnClickListener() {
            @Override
            public void onClick(View view) {
                zhuanyue = "0";
            }
        }, new DialogButtonOnClickListener() {
            @Override
            public void onClick(View view) {

                zhuanyue = "1";
            }
        });

    }

    /**
     * The activity itself handles clicks for seven views through the switch in onClick. Only the
     * search field gets its own key listener.
     */
    private void setListener() {
        rl_back.setOnClickListener(this);
        ll_weiban.setOnClickListener(this);
        ll_deal.setOnClickListener(this);
        tv_submit.setOnClickListener(this);
        ll_select_all.setOnClickListener(this);
        tv_set_time.setOnClickListener(this);
        tv_search_cancel.setOnClickListener(this);
        edit_search.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int i, KeyEvent keyEvent) {
                // Only the down event of an Enter press starts a fetch. Returning false passes the
                // key on to the EditText as well.
                if (i == KeyEvent.KEYCODE_ENTER && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                    // Enter reloads only the visible tab, using the current search text as its
                    // name filter.
                    if (left) {
                        getData();
                    } else {
                        getDealData();
                    }
                }
                return false;
            }
        });
    }

    /**
     * Routes clicks by view id: back, submit, clearing the search, select-all, the two tab headers
     * and the bulk time button.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.rl_back:
                finish();
                break;
            // Submit walks both trees whatever tab is shown, so rows checked on either tab are
            // submitted together.
            case R.id.tv_submit: {
                List<Perform> selectDepartmentList = new ArrayList<>();
                int i;
                for (i = 0; i < department.size(); i++) {
                    // A type "2" department counts through its own check flag. For group entries
                    // only their checked children in d are collected, never the group itself.
                    if ("2".equals(department.get(i).type)) {
                        if (department.get(i).ischecked) {
                            Perform selectDepartmentBean = new Perform();
                            selectDepartmentBean.department_id = department.get(i).department_id;
                            selectDepartmentBean.department_name = department.get(i).department_name;
                            selectDepartmentBean.expect_complete_time = department.get(i).except_time;
                            // Each Perform carries the row's id, name and current except_time, so
                            // a deadline set per row or in bulk travels with it.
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

                // People go into a separate list. For these Perform objects, department_id holds
                // the user id and department_name holds the position name, as the trailing notes
                // below say.
                List<Perform> selectPeopleList = new ArrayList<>();
                for (i = 0; i < positionList.size(); i++) {
                    // Type "4" entries are single people checked on the row itself. Other entries
                    // contribute only their checked children in p.
                    if ("4".equals(positionList.get(i).type)) {
                        if (positionList.get(i).ischecked) {
                            Perform selectDepartmentBean = new Perform();
                            selectDepartmentBean.department_id = positionList.get(i).user_id;//传入的时候是user_id
                            selectDepartmentBean.user_name = positionList.get(i).user_name;//传入的时候是user_name
                            selectDepartmentBean.department_name = positionList.get(i).position_name;//传入的时候是position_name
                            selectDepartmentBean.expect_complete_time = positionList.get(i).except_time;
                            selectPeopleList.add(selectDepartmentBean);
                        }
                    } else {
                        if (positionList.get(i).p != null && positionList.get(i).p.size() > 0) {
                            for (int j = 0; j < positionList.get(i).p.size(); j++) {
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
                // With nothing checked on either tab, a toast is shown and the screen stays open.
                if (selectDepartmentList.size() <= 0 && selectPeopleList.size() <= 0) {
                    ToastUtils.shortgmsg(this, "请选择执行方！");
                } else {
                    // "101" goes to sendDuBan and "102" to sendPiShi. Any other type returns the
                    // selection to the caller.
                    if("101".equals(type)){
                        sendDuBan(selectDepartmentList,selectPeopleList);
                    }else if ("102".equals(type)) {
                        sendPiShi(selectDepartmentList, selectPeopleList);
                    } else {
                        // Reuses the launching intent as the result. Each list is put in only when
                        // non-empty, so the caller sees no "selectDepartmentList" or
                        // "selectPeopleList" key for an empty side.
                        Intent intent = getIntent();
                        Bundle bundle = new Bundle();
                        if (selectDepartmentList.size() > 0) {
                            bundle.putSerializable("selectDepartmentList", (Serializable) selectDepartmentList);
                        }
                        if (selectPeopleList.size() > 0) {
                            bundle.putSerializable("selectPeopleList", (Serializable) selectPeopleList);
                        }

                        intent.putExtras(bundle);
                        setResult(RESULT_OK, intent);
                        finish();

                    }

                }
                break;
            }
            // Clearing the text and reloading brings the visible tab back to its unfiltered list.
            // The other tab keeps whatever it last loaded.
            case R.id.tv_search_cancel:
                edit_search.setText("");
                if (left) {
                    getData();
                } else {
                    getDealData();
                }

                break;
            // Toggles the select-all flag of the visible tab and pushes the new value down the
            // whole tree. Single rows get ischecked, and group rows get isAllchecked plus
            // ischecked on every child. For example, turning it on with one type "2" row and one
            // group of three departments checks four departments.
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
                        //遍历一级部门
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
                    // Without an adapter nothing is on screen, so the flags change but nothing
                    // redraws.
                    if (departmentAdpter != null) {
                        departmentAdpter.notifyDataSetChanged();
                    }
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
                            positionList.get(i).ischecked = rightSelectAll;
                        } else {
                            positionList.get(i).isAllchecked = rightSelectAll;
                            if (positionList.get(i).p != null && positionList.get(i).p.size() > 0) {
                                for (int j = 0; j < positionList.get(i).p.size(); j++) {
                                    positionList.get(i).p.get(j).ischecked = rightSelectAll;
                                }
                            }
                        }
                    }
                    if (partyPeopleAdpter != null) {
                        partyPeopleAdpter.notifyDataSetChanged();
                    }
                }

                break;
            // Tapping the tab that is already shown does nothing. Otherwise the visible list, the
            // red underline and the select-all icon switch to the left tab's state.
            case R.id.ll_weiban:
                if (!left) {
                    left = true;
                    elv_weiban.setVisibility(View.VISIBLE);
                    elv_deal.setVisibility(View.GONE);
                    view_weiban.setBackgroundColor(getResources().getColor(R.color.bg_red));
                    view_deal.setBackgroundColor(getResources().getColor(R.color.white));
                    if (leftSelectAll) {
                        iv_checked_all.setSelected(true);
                    } else {
                        iv_checked_all.setSelected(false);
                    }
                    // The text typed on the right tab is kept as its search so it can be restored
                    // later. An all-blank box is saved as "".
                    if (!TextUtils.isEmpty(edit_search.getText().toString().trim())) {
                        rightSearchContent = edit_search.getText().toString().trim();
                    } else {
                        rightSearchContent = "";
                    }
                    // Setting the text does not trigger a fetch, because only Enter reloads. The
                    // list still shows the result of that tab's last load.
                    edit_search.setText(leftSearchContent);


                }
                break;
            case R.id.ll_deal:
                if (left) {
                    left = false;
                    elv_weiban.setVisibility(View.GONE);
                    elv_deal.setVisibility(View.VISIBLE);
                    view_deal.setBackgroundColor(getResources().getColor(R.color.bg_red));
                    view_weiban.setBackgroundColor(getResources().getColor(R.color.white));
                    if (rightSelectAll) {
                        iv_checked_all.setSelected(true);
                    } else {
                        iv_checked_all.setSelected(false);
                    }
                    // Mirror of the left-tab switch: the typed text is saved as the left search
                    // and the right search is put back.
                    if (!TextUtils.isEmpty(edit_search.getText().toString().trim())) {
                        leftSearchContent = edit_search.getText().toString().trim();
                    } else {
                        leftSearchContent = "";
                    }
                    edit_search.setText(rightSearchContent);
                }
                break;
            // Opens a bottom popup with a time picker. Confirming applies one deadline to every
            // checked row of the visible tab.
            case R.id.tv_set_time:
                // Cleared on every open, so confirming without moving the picker falls back to the
                // current time below.
                allTime = "";
                final PopupWindow pw_timepicker = new PopupWindow(context);
                pw_timepicker.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
                pw_timepicker.setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
                View view = View.inflate(context, R.layout.pw_show_time_picker, null);
                TimePickerView tpv_base = (TimePickerView) view.findViewById(R.id.tpv_base);
                TextView tv_cancle = (TextView) view.findViewById(R.id.tv_cancle);
                TextView tv_submit = (TextView) view.findViewById(R.id.tv_submit);
                TextView tv_clear = (TextView) view.findViewById(R.id.tv_clear);
                tpv_base.setOnTimeChangeListener(new TimePickerView.OnTimeChangeListener() {
                    @Override
                    public void getTime(String s) {
                        // Every change of the picker overwrites allTime with the picker string
                        // converted through the ZI_YMD_HMS pattern.
                        allTime = TimeUtil.createTime(s, TimeUtil.ZI_YMD_HMS);
                    }
                });
                tv_submit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // No picker change since opening: the current time is used, built the same
                        // way as initTime.
                        if (TextUtils.isEmpty(allTime)) {
                            allTime = TimeUtil.createTime(TimeUtil.getCurTime(TimeUtil.BAR_YMD_HMS), TimeUtil.BAR_YMD_HMS);
                        }

                        // setAllTime runs before dismiss, so the lists are redrawn with the new
                        // times as the popup closes.
                        setAllTime();
                        pw_timepicker.dismiss();
                    }
                });
                tv_cancle.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        pw_timepicker.dismiss();
                    }
                });
                // Clear only closes the popup, exactly as cancel does. allTime is not applied.
                tv_clear.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        pw_timepicker.dismiss();
                    }
                });
                // Dims the screen while the popup is open. The dismiss listener set below restores
                // full opacity for every way of closing it.
                Util.setScreenAlpha(this, 0.7f);
                pw_timepicker.setContentView(view);
                // A background drawable, together with setOutsideTouchable, lets a touch outside
                // the popup dismiss it.
                pw_timepicker.setBackgroundDrawable(new BitmapDrawable());
                pw_timepicker.setFocusable(true);
                pw_timepicker.setOutsideTouchable(true);
                pw_timepicker.setAnimationStyle(R.style.PopupwindowBottomAnimation);
                pw_timepicker.showAtLocation(ll_all, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

                pw_timepicker.setOnDismissListener(new PopupWindow.OnDismissListener() {

                    @Override
                    public void onDismiss() {
                        Util.setScreenAlpha(PerformDepartmentActivity.this, 1f);
                    }
                });
                break;

        }

    }

    /**
     * Writes allTime into checked rows of the visible tab only. Single rows are tested on their
     * own flag and group entries only through their children, so unchecked rows keep their times.
     * For example, a group with three children of which two are checked gets two updated times,
     * and the group row itself keeps its own.
     */
    private void setAllTime() {
        if (left) {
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

            // One notify redraws all time labels after the loop, since the loop changes only data.
            if (departmentAdpter != null) {
                departmentAdpter.notifyDataSetChanged();
            }
        } else {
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
            if (partyPeopleAdpter != null) {
                partyPeopleAdpter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Sends the selection to overseeSonAdd as a multipart request. Each department becomes an
     * Uploaddata with department_id, and each person one with executor_id, both with
     * expect_complete_time.
     */
    private void sendPiShi(List<Perform> selectDepartmentList, List<Perform> selectPeopleList) {

        String url = ConstantUtils.overseeSonAdd;
        Map<String, String> map = new HashMap<>();
        // Both collections are cleared first, so a second submit after a failure does not send
        // rows twice.
        performList.clear();
        uploaddatas.clear();
        if (selectDepartmentList != null && selectDepartmentList.size() > 0) {
            for (int i = 0; i < selectDepartmentList.size(); i++) {
                Uploaddata uploaddata = new Uploaddata();
                // Ids arrive as strings and must be numeric: Integer.parseInt throws
                // NumberFormatException otherwise, and nothing in this method catches it.
                uploaddata.department_id = Integer.parseInt(selectDepartmentList.get(i).department_id);
                uploaddata.expect_complete_time = selectDepartmentList.get(i).expect_complete_time;
                uploaddatas.add(uploaddata);
            }

            performList.addAll(selectDepartmentList);
        }
        if (selectPeopleList != null && selectPeopleList.size() > 0) {
            for (int i = 0; i < selectPeopleList.size(); i++) {
                Uploaddata uploaddata = new Uploaddata();
                // For people, the Perform department_id field holds the user id, so it goes into
                // executor_id.
                uploaddata.executor_id = Integer.parseInt(selectPeopleList.get(i).department_id);
                uploaddata.expect_complete_time = selectPeopleList.get(i).expect_complete_time;
                uploaddatas.add(uploaddata);
            }
            performList.addAll(selectPeopleList);

        }

        // An empty selection never reaches the network and shows a toast instead.
        if (performList != null && performList.size() > 0) {
            // performList is sent as a JSON array string, together with the task id, task_type,
            // the zhuanyue choice under the key "type" and is_distribute fixed at "0".
            map.put("performList", JsonUtils.toJSonStr(uploaddatas));
            Log.e("TAG", "uploaddatas" + JsonUtils.toJSonStr(uploaddatas));
            map.put("id", id);
            map.put("task_type", task_type);
            map.put("type", zhuanyue);
            map.put("is_distribute", "0");
            // No files are attached. The empty list is still passed under the part name
            // "addFiles".
            final ArrayList<File> list = new ArrayList<>();
            // The progress dialog stays up until one of the two callbacks dismisses it.
            final Dialog dialog = Util.createProgressDialog(context, "正在上传...");
            Util.showDialog(dialog, context);
            // A new queue is made for each submit, and each callback stops it once the one
            // response has arrived.
            final RequestQueue mQueue = Volley.newRequestQueue(context);

            MultipartRequest request = new MultipartRequest(url, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    mQueue.stop();
                    dialog.dismiss();
                    ToastUtils.shortgmsg(context, "请检查网络连接是否异常");
                }
            }, new Response.Listener() {
                @Override
                public void onResponse(Object o) {
                    UtilLog.e("tag", "返回的结果" + o);
                    mQueue.stop();
                    dialog.dismiss();
                    // A reply that cannot be read as JSON with both errcode and msg falls into the
                    // catch, which shows a failure message and keeps the screen open.
                    try {
                        JSONObject json = new JSONObject(o.toString());
                        String errcode = json.getString("errcode");
                        String msg = json.getString("msg");
                        // Only errcode "200" counts as success. The screen then closes with
                        // RESULT_OK and the launching intent, and any other code shows the
                        // server's msg text.
                        if ("200".equals(errcode)) {
                            ToastUtils.shortgmsg(context, "上传成功");
                            Intent intent = getIntent();
                            setResult(RESULT_OK, intent);
                            finish();
                        } else {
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
                    // The token read in fetchIntent goes into the Authorization header of this
                    // request.
                    headers.put("Authorization", token);
                    return headers;
                }
            };

            // 10 second timeout with zero retries, so a slow server gives exactly one attempt
            // followed by onErrorResponse.
            request.setRetryPolicy(new DefaultRetryPolicy(
                    10000,
                    0,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            mQueue.add(request);
        } else {

            ToastUtils.shortgmsg(context, "处理方不能为空");

        }
    }

    private void sendDuBan(final List<Perform> selectDepartmentList, final List<Perform> selectPeopleList) {
    }


    /**
     * Loads the department tree with a GET carrying the token, the department_ids list and, when
     * the search box is not blank, a department_name filter. On success it stamps default times,
     * installs a new adapter and resets the left select-all state.
     */
    private void getData() {
        String url = ConstantUtils.getDepartment;
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();

        params.addHeader("Authorization", token);
        params.addQueryStringParameter("department_ids", department_ids.toString());
        // Trimmed text is used, so a box holding only spaces sends no filter.
        if (!TextUtils.isEmpty(edit_search.getText().toString().trim())) {
            params.addQueryStringParameter("department_name", edit_search.getText().toString().trim());
        }
        // The dialog is dismissed in both callbacks, so it never outlives the request.
        final Dialog dialog = Util.createProgressDialog(context, "正在请求");
        Util.showDialog(dialog, context);
        httpUtils.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                dialog.dismiss();
                // loadSuccess runs before parsing. An unparseable reply then switches the page to
                // the no-network state.
                loadSuccess();
                UtilLog.e("tag", responseInfo.result.toString());
                try {
                    JSONObject json = new JSONObject(responseInfo.result);
                    String errcode = json.getString("errcode");
                    String msg = json.getString("msg");
                    // The msg field holds the department tree as a JSON string, which Gson turns
                    // into NewDepartmentBean.
                    if (errcode.equals("200")) {
                        NewDepartmentBean newDepartmentBean = JsonUtils.ToGson(msg, NewDepartmentBean.class);
                        // An empty or missing departments list shows the no-data state and a
                        // toast. The department field then keeps its previous contents.
                        if (newDepartmentBean.departments != null && newDepartmentBean.departments.size() > 0) {
                            department = newDepartmentBean.departments;
                            // Every entry and every child gets the default time, replacing any
                            // time from the server and any time set before the reload. A non-empty
                            // deadline extra wins over initTime.
                            for (int i = 0; i < department.size(); i++) {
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
                            // A new adapter each time makes the list read the new department list
                            // from the start.
                            departmentAdpter = new DepartmentAdapter();
                            elv_weiban.setAdapter(departmentAdpter);
                            // Fresh data starts with select-all off, so the shared icon and the
                            // flag agree again.
                            iv_checked_all.setSelected(false);
                            leftSelectAll = false;
                        } else {
                            loadNoData();
                            ToastUtils.shortgmsg(PerformDepartmentActivity.this.context, "暂无数据");
                        }
                    } else {
                        // A well-formed reply with any errcode other than "200" shows the
                        // no-network state, the same as a parse failure.
                        loadNonet();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    loadNonet();
                }

            }

            // Failure dismisses the progress dialog and, as in getDealData, shows the
            // no-network state.
            @Override
            public void onFailure(HttpException e, String s) {
                dialog.dismiss();
                loadNonet();
            }
        });
    }

    /**
     * Loads the people tree in the same way as getData, but with no progress dialog. It filters by
     * user_ids when given and by user_name when the search box is not blank.
     */
    private void getDealData() {

        RequestParams params = new RequestParams();
        // This local token, read again from SpUtils with get(), is the one used for this request's
        // header.
        String token = SpUtils.getInstance(getApplicationContext()).get("token", null);
        params.addHeader("Authorization", token);
        // The ids are sent in ArrayList.toString() form, such as "[5, 9]", and only when at least
        // one is present.
        if (user_ids != null && user_ids.size() > 0) {
            params.addQueryStringParameter("user_ids", user_ids.toString());
        }
        if (!TextUtils.isEmpty(edit_search.getText().toString().trim())) {
            params.addQueryStringParameter("user_name", edit_search.getText().toString().trim());
        }

        HttpUtils httpUtils = new HttpUtils();
        httpUtils.send(HttpRequest.HttpMethod.GET, ConstantUtils.getOnLeaderOverseee, params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException e, String s) {
                UtilLog.e("tag", "网络请求失败" + e + "--;r" + s);
                loadNonet();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // loadSuccess runs first, so a failure below switches the page to the no-data or
                // no-network state afterwards.
                loadSuccess();
                UtilLog.e("tag", responseInfo.result);
                try {
                    JSONObject json = new JSONObject(responseInfo.result);
                    String errcode = json.getString("errcode");
                    String msg = json.getString("msg");
                    // On success, msg holds the positions tree as JSON for GetNewOnLeader.
                    if (errcode.equals("200")) {
                        GetNewOnLeader getNewOnLeader = JsonUtils.ToGson(msg, GetNewOnLeader.class);
                        // No positions gives a toast and the no-data state. positionList then
                        // keeps its previous contents.
                        if (getNewOnLeader.positions != null && getNewOnLeader.positions.size() > 0) {
                            positionList = getNewOnLeader.positions;
                            // As in getData, every top-level entry and every child gets the
                            // deadline extra or initTime, overwriting earlier times.
                            for (int i = 0; i < positionList.size(); i++) {
                                if (!TextUtils.isEmpty(expect_complete_time)) {
                                    positionList.get(i).except_time = expect_complete_time;
                                } else {
                                    positionList.get(i).except_time = initTime;
                                }
                                if (positionList.get(i).p != null && positionList.get(i).p.size() > 0) {
                                    for (int j = 0; j < positionList.get(i).p.size(); j++) {
                                        if (!TextUtils.isEmpty(expect_complete_time)) {
                                            positionList.get(i).p.get(j).except_time = expect_complete_time;
                                        } else {
                                            positionList.get(i).p.get(j).except_time = initTime;
                                        }
                                    }
                                }
                            }
                            // A new adapter and a reset right select-all flag, mirroring the
                            // department load.
                            partyPeopleAdpter = new PartyPeopleAdpter();
                            elv_deal.setAdapter(partyPeopleAdpter);
                            iv_checked_all.setSelected(false);
                            rightSelectAll = false;
                        } else {
                            ToastUtils.shortgmsg(PerformDepartmentActivity.this.context, "暂无数据");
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
     * Caches every view the activity uses. It has to run before setListener and before either
     * loader reads edit_search.
     */
    private void bindViews() {
        rl_top = (RelativeLayout) findViewById(R.id.rl_top);
        rl_back = (RelativeLayout) findViewById(R.id.rl_back);
        tv_title = (TextView) findViewById(R.id.tv_title);
        ll_content = (LinearLayout) findViewById(R.id.ll_content);
        rl_weiban = (RelativeLayout) findViewById(R.id.rl_weiban);
        ll_weiban = (TextView) findViewById(R.id.ll_weiban);
        view_weiban = findViewById(R.id.view_weiban);
        rl_deal = (RelativeLayout) findViewById(R.id.rl_deal);
        ll_deal = (TextView) findViewById(R.id.ll_deal);
        view_deal = findViewById(R.id.view_deal);
        elv_weiban = (ExpandableListView) findViewById(R.id.elv_weiban);
        elv_deal = (ExpandableListView) findViewById(R.id.elv_deal);
        tv_submit = (TextView) findViewById(R.id.tv_submit);
        ll_all = (LinearLayout) findViewById(R.id.ll_all);
        ll_select_all = (LinearLayout) findViewById(R.id.ll_select_all);
        iv_checked_all = (ImageView) findViewById(R.id.iv_checked_all);
        tv_set_time = (TextView) findViewById(R.id.tv_set_time);
        edit_search = (EditText) findViewById(R.id.edit_search);
        tv_search_cancel = (TextView) findViewById(R.id.tv_search_cancel);


    }

    /**
     * Reads the token and own department id from SpUtils and the task details from the intent. It
     * leaves department_ids non-null and ending with the user's own department id.
     */
    private void fetchIntent() {
        token = SpUtils.getInstance(this.context).getString("token", null);
        Intent intent = getIntent();
        title = intent.getStringExtra("title");
        id = intent.getStringExtra("id");
        task_type = intent.getStringExtra("task_type");
        type = intent.getStringExtra("type");
        zhuanyue = intent.getStringExtra("zhuanyue");
        expect_complete_time = intent.getStringExtra("deadline");
        user_ids = intent.getStringArrayListExtra("ids");
        department_ids = intent.getStringArrayListExtra("departmentIds");
        // An empty string is the default, so with no stored department an empty id is still
        // appended below.
        myDepartmentId = SpUtils.getInstance(this.context).getString("department_id", "");

        // The list from the intent is appended to in place. A missing extra gets a new list
        // holding only the own id.
        if (department_ids != null) {
            department_ids.add(myDepartmentId);
        } else {
            department_ids = new ArrayList<>();
            department_ids.add(myDepartmentId);
        }

    }

    /**
     * Adapter for the people tab. It reads positionList at call time, so getDealData replaces the
     * field before creating a new adapter. Check and time changes are written straight into the
     * bean objects, which is what submit and setAllTime read later.
     */
    private class PartyPeopleAdpter extends BaseExpandableListAdapter {
        @Override
        public int getGroupCount() {
            return positionList.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {

            // Entries with a null p list, such as single type "4" people, show no children.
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
            // Every id is 0 and hasStableIds is false, so the list does not rely on ids to keep
            // rows apart.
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
         * Binds either a single-person row or a group header into one shared layout, hiding the
         * half not in use. Recycled views are rebound in full each time, including their
         * listeners.
         */
        @Override
        public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {  //设置显示父类的数据对象空间引用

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
                holder.tv_leader_type = (TextView) convertView.findViewById(R.id.tv_leader_type);
                holder.tv_leader_time = (TextView) convertView.findViewById(R.id.tv_leader_time);
                holder.tv_type = (TextView) convertView.findViewById(R.id.tv_type);
                holder.iv_status = (ImageView) convertView.findViewById(R.id.iv_status);
                convertView.setTag(holder);
            } else {
                holder = (GroupHolder) convertView.getTag();
            }
            // A type "4" entry uses the ll_child part of the group layout, with its own check
            // toggle and time label.
            if("4".equals(positionList.get(groupPosition).type)){
                holder.tv_name.setText(positionList.get(groupPosition).user_name);
                holder.tv_type.setText(positionList.get(groupPosition).position_name);
                holder.ll_parent.setVisibility(View.GONE);
                holder.ll_child.setVisibility(View.VISIBLE);
                holder.iv_ischecked.setSelected(positionList.get(groupPosition).ischecked);
                // The toggle updates only this row's icon, with no notify, because nothing else on
                // screen depends on it.
                holder.ll_child.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        positionList.get(groupPosition).ischecked = !positionList.get(groupPosition).ischecked;
                        holder.iv_ischecked.setSelected(positionList.get(groupPosition).ischecked);

                    }
                });
                // A row with no time gets the deadline extra or the current time, stored in the
                // bean so submit sends the shown value.
                if (positionList.get(groupPosition).except_time != null) {
                    holder.tv_leader_time.setText(TimeUtil.parseTime(positionList.get(groupPosition).except_time, TimeUtil.BAR_YMD));
                } else {
                    if (!TextUtils.isEmpty(expect_complete_time)) {
                        positionList.get(groupPosition).except_time = expect_complete_time;
                    } else {
                        positionList.get(groupPosition).except_time = TimeUtil.createTime(TimeUtil.getCurTime(TimeUtil.BAR_YMD_HMS), TimeUtil.BAR_YMD_HMS);
                    }
                    holder.tv_leader_time.setText(TimeUtil.parseTime(positionList.get(groupPosition).except_time, TimeUtil.BAR_YMD));

                }
                holder.tv_leader_time.setOnClickListener(new View.OnClickListener() {
                    // newTime lives as long as this listener and is reset when the picker opens,
                    // so confirming without scrolling takes the current time.
                    private String newTime;

                    @Override
                    public void onClick(View view) {
                        // The time of an unchecked person cannot be changed. A toast is shown
                        // instead.
                        if (positionList.get(groupPosition).ischecked) {
                            showTimePicker();
                        } else {
                            ToastUtils.shortgmsg(context, "必须选中才能选择");
                        }
                    }


                    private void showTimePicker() {
                        newTime = null;
                        final PopupWindow pw_timepicker = new PopupWindow(context);
                        pw_timepicker.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
                        pw_timepicker.setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
                        View view = View.inflate(context, R.layout.pw_show_time_picker, null);
                        TimePickerView tpv_base = (TimePickerView) view.findViewById(R.id.tpv_base);
                        TextView tv_cancle = (TextView) view.findViewById(R.id.tv_cancle);
                        TextView tv_submit = (TextView) view.findViewById(R.id.tv_submit);
                        TextView tv_clear = (TextView) view.findViewById(R.id.tv_clear);
                        tpv_base.setOnTimeChangeListener(new TimePickerView.OnTimeChangeListener() {
                            @Override
                            public void getTime(String s) {
                                newTime = TimeUtil.createTime(s, TimeUtil.ZI_YMD_HMS);
                            }
                        });
                        // With a picked time, the label shows the first 11 characters of its
                        // BAR_YMD_HMS rendering. Without one, the current time is stored and shown
                        // as BAR_YMD.
                        tv_submit.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (newTime != null) {
                                    holder.tv_leader_time.setText(TimeUtil.parseTime(newTime, TimeUtil.BAR_YMD_HMS).substring(0, 11));
                                    positionList.get(groupPosition).except_time = newTime;
                                } else {
                                    positionList.get(groupPosition).except_time = TimeUtil.createTime(TimeUtil.getCurTime(TimeUtil.BAR_YMD_HMS), TimeUtil.BAR_YMD_HMS);
                                    holder.tv_leader_time.setText(TimeUtil.parseTime(positionList.get(groupPosition).except_time, TimeUtil.BAR_YMD));
                                }
                                pw_timepicker.dismiss();
                            }
                        });
                        tv_cancle.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                pw_timepicker.dismiss();
                            }
                        });
                        // Clear only dismisses, leaving the row's time as it was.
                        tv_clear.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                pw_timepicker.dismiss();
                            }
                        });
                        // Same dimmed bottom popup as the bulk time picker, but it writes to this
                        // single row only.
                        Util.setScreenAlpha(PerformDepartmentActivity.this, 0.7f);
                        pw_timepicker.setContentView(view);
                        pw_timepicker.setBackgroundDrawable(new BitmapDrawable());
                        pw_timepicker.setFocusable(true);
                        pw_timepicker.setOutsideTouchable(true);
                        pw_timepicker.setAnimationStyle(R.style.PopupwindowBottomAnimation);
                        pw_timepicker.showAtLocation(ll_all, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                        pw_timepicker.setOnDismissListener(new PopupWindow.OnDismissListener() {

                            @Override
                            public void onDismiss() {
                                Util.setScreenAlpha(PerformDepartmentActivity.this, 1f);
                            }
                        });

                    }
                });
            }else {
                // Group header: shows the position name, a check-all icon and an arrow reflecting
                // expansion.
                holder.ll_parent.setVisibility(View.VISIBLE);
                holder.ll_child.setVisibility(View.GONE);
                holder.tv_leader_name.setText(positionList.get(groupPosition).position_name);

                holder.iv_ischecked_all.setSelected(positionList.get(groupPosition).isAllchecked);
                // Check-all flips isAllchecked and copies it to every child in p. The notify
                // redraws the children, and expandGroup makes them visible.
                holder.iv_ischecked_all.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        positionList.get(groupPosition).isAllchecked = !positionList.get(groupPosition).isAllchecked;
                        holder.iv_ischecked_all.setSelected(positionList.get(groupPosition).isAllchecked);
                        for (int i = 0; i < positionList.get(groupPosition).p.size(); i++) {
                            positionList.get(groupPosition).p.get(i).ischecked = positionList.get(groupPosition).isAllchecked;
                        }
                        partyPeopleAdpter.notifyDataSetChanged();
                        elv_deal.expandGroup(groupPosition);
                    }
                });

                // The arrow is set from isExpanded on each bind, since the list rebinds the header
                // when it expands or collapses.
                if (isExpanded) {
                    holder.iv_status.setBackgroundResource(R.drawable.up);
                } else {
                    holder.iv_status.setBackgroundResource(R.drawable.down);
                }
            }

            return convertView;
        }

        /**
         * Binds one person under a group: name, position, check state and time, in the same way as
         * a single type "4" row.
         */
        @Override
        public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {  //设置显示子类的数据对象空间引用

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
            holder.tv_leader_name.setText(positionList.get(groupPosition).p.get(childPosition).user_name);
            holder.tv_type.setText(positionList.get(groupPosition).p.get(childPosition).position_name);
            holder.iv_ischecked.setSelected(positionList.get(groupPosition).p.get(childPosition).ischecked);

            // A missing time is filled lazily in the same way as for group rows, so children added
            // after a load still get a default.
            if (positionList.get(groupPosition).p.get(childPosition).except_time != null) {
                holder.tv_leader_time.setText(TimeUtil.parseTime(positionList.get(groupPosition).p.get(childPosition).except_time, TimeUtil.BAR_YMD));
            } else {
                if (!TextUtils.isEmpty(expect_complete_time)) {
                    positionList.get(groupPosition).p.get(childPosition).except_time = expect_complete_time;
                } else {
                    positionList.get(groupPosition).p.get(childPosition).except_time = TimeUtil.createTime(TimeUtil.getCurTime(TimeUtil.BAR_YMD_HMS), TimeUtil.BAR_YMD_HMS);
                }
                holder.tv_leader_time.setText(TimeUtil.parseTime(positionList.get(groupPosition).p.get(childPosition).except_time, TimeUtil.BAR_YMD));

            }

            // Whole-row taps toggle the child. Selection is handled here because isChildSelectable
            // returns false.
            holder.ll_child.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    positionList.get(groupPosition).p.get(childPosition).ischecked = !positionList.get(groupPosition).p.get(childPosition).ischecked;
                    holder.iv_ischecked.setSelected(positionList.get(groupPosition).p.get(childPosition).ischecked);

                }
            });
            holder.tv_leader_time.setOnClickListener(new View.OnClickListener() {
                private String newTime;

                @Override
                public void onClick(View view) {
                    // Only a checked child opens the picker. Its result is written to this child's
                    // except_time.
                    if (positionList.get(groupPosition).p.get(childPosition).ischecked) {
                        showTimePicker();
                    } else {

                        ToastUtils.shortgmsg(context, "必须选中才能选择");
                    }
                }


                private void showTimePicker() {
                    newTime = null;
                    final PopupWindow pw_timepicker = new PopupWindow(context);
                    pw_timepicker.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
                    pw_timepicker.setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
                    View view = View.inflate(context, R.layout.pw_show_time_picker, null);
                    TimePickerView tpv_base = (TimePickerView) view.findViewById(R.id.tpv_base);
                    TextView tv_cancle = (TextView) view.findViewById(R.id.tv_cancle);
                    TextView tv_submit = (TextView) view.findViewById(R.id.tv_submit);
                    TextView tv_clear = (TextView) view.findViewById(R.id.tv_clear);
                    tpv_base.setOnTimeChangeListener(new TimePickerView.OnTimeChangeListener() {
                        @Override
                        public void getTime(String s) {
                            newTime = TimeUtil.createTime(s, TimeUtil.ZI_YMD_HMS);
                        }
                    });
                    tv_submit.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Same confirm rule as for single rows: a picked time, or else now.
                            if (newTime != null) {
                                holder.tv_leader_time.setText(TimeUtil.parseTime(newTime, TimeUtil.BAR_YMD_HMS).substring(0, 11));
                                positionList.get(groupPosition).p.get(childPosition).except_time = newTime;
                            } else {
                                positionList.get(groupPosition).p.get(childPosition).except_time = TimeUtil.createTime(TimeUtil.getCurTime(TimeUtil.BAR_YMD_HMS), TimeUtil.BAR_YMD_HMS);
                                holder.tv_leader_time.setText(TimeUtil.parseTime(positionList.get(groupPosition).p.get(childPosition).except_time, TimeUtil.BAR_YMD));
                            }
                            pw_timepicker.dismiss();
                        }
                    });
                    tv_cancle.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            pw_timepicker.dismiss();
                        }
                    });
                    tv_clear.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            pw_timepicker.dismiss();
                        }
                    });
                    Util.setScreenAlpha(PerformDepartmentActivity.this, 0.7f);
                    pw_timepicker.setContentView(view);
                    pw_timepicker.setBackgroundDrawable(new BitmapDrawable());
                    pw_timepicker.setFocusable(true);
                    pw_timepicker.setOutsideTouchable(true);
                    pw_timepicker.setAnimationStyle(R.style.PopupwindowBottomAnimation);
                    pw_timepicker.showAtLocation(ll_all, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                    pw_timepicker.setOnDismissListener(new PopupWindow.OnDismissListener() {

                        @Override
                        public void onDismiss() {
                            Util.setScreenAlpha(PerformDepartmentActivity.this, 1f);
                        }
                    });

                }
            });

            return convertView;
        }

        //子类是否可以选择
        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            // Returning false keeps the list from treating child taps as selections. The row
            // listeners above do the toggling.
            return false;
        }
    }

    /**
     * Adapter for the department tab, built like the people adapter over the department field.
     * Type "2" entries are single rows and other entries are groups with children in d.
     */
    private class DepartmentAdapter extends BaseExpandableListAdapter {


        @Override
        public int getGroupCount() {

            return department.size();

        }

        @Override
        public int getChildrenCount(int groupPosition) {

            // A null d list means no children, which covers single type "2" departments.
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
        public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {  //设置显示父类的数据对象空间引用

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
            // Departments have no position text, so tv_type is hidden on every department row,
            // single or group.
            holder.tv_type.setVisibility(View.GONE);
            if ("2".equals(department.get(groupPosition).type)) {
                holder.tv_name.setText(department.get(groupPosition).department_name);
                // Weight 1 lets the department name take the space that tv_type leaves.
                holder.tv_name.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
                holder.ll_parent.setVisibility(View.GONE);
                holder.ll_child.setVisibility(View.VISIBLE);
                holder.iv_ischecked.setSelected(department.get(groupPosition).ischecked);
                // Toggles the single department directly on its bean. Submit and setAllTime read
                // this flag later.
                holder.ll_child.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        department.get(groupPosition).ischecked = !department.get(groupPosition).ischecked;
                        holder.iv_ischecked.setSelected(department.get(groupPosition).ischecked);

                    }
                });
                // A missing time is filled with the deadline extra or the current time before it
                // is shown.
                if (department.get(groupPosition).except_time != null) {
                    holder.tv_leader_time.setText(TimeUtil.parseTime(department.get(groupPosition).except_time, TimeUtil.BAR_YMD));
                } else {
                    if (!TextUtils.isEmpty(expect_complete_time)) {
                        department.get(groupPosition).except_time = expect_complete_time;
                    } else {
                        department.get(groupPosition).except_time = TimeUtil.createTime(TimeUtil.getCurTime(TimeUtil.BAR_YMD_HMS), TimeUtil.BAR_YMD_HMS);
                    }
                    holder.tv_leader_time.setText(TimeUtil.parseTime(department.get(groupPosition).except_time, TimeUtil.BAR_YMD));

                }
                holder.tv_leader_time.setOnClickListener(new View.OnClickListener() {
                    private String newTime;

                    @Override
                    public void onClick(View view) {
                        // Only a checked department may have its deadline changed.
                        if (department.get(groupPosition).ischecked) {
                            showTimePicker();
                        } else {
                            ToastUtils.shortgmsg(context, "必须选中才能选择");
                        }
                    }


                    private void showTimePicker() {
                        newTime = null;
                        final PopupWindow pw_timepicker = new PopupWindow(context);
                        pw_timepicker.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
                        pw_timepicker.setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
                        View view = View.inflate(context, R.layout.pw_show_time_picker, null);
                        TimePickerView tpv_base = (TimePickerView) view.findViewById(R.id.tpv_base);
                        TextView tv_cancle = (TextView) view.findViewById(R.id.tv_cancle);
                        TextView tv_submit = (TextView) view.findViewById(R.id.tv_submit);
                        TextView tv_clear = (TextView) view.findViewById(R.id.tv_clear);
                        tpv_base.setOnTimeChangeListener(new TimePickerView.OnTimeChangeListener() {
                            @Override
                            public void getTime(String s) {
                                newTime = TimeUtil.createTime(s, TimeUtil.ZI_YMD_HMS);
                            }
                        });
                        tv_submit.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // With a picked time, the label shows the first 11 characters of
                                // its BAR_YMD_HMS rendering. Otherwise the current time is stored.
                                if (newTime != null) {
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
                            public void onClick(View view) {
                                pw_timepicker.dismiss();
                            }
                        });
                        tv_clear.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                pw_timepicker.dismiss();
                            }
                        });
                        Util.setScreenAlpha(PerformDepartmentActivity.this, 0.7f);
                        pw_timepicker.setContentView(view);
                        pw_timepicker.setBackgroundDrawable(new BitmapDrawable());
                        pw_timepicker.setFocusable(true);
                        pw_timepicker.setOutsideTouchable(true);
                        pw_timepicker.setAnimationStyle(R.style.PopupwindowBottomAnimation);
                        pw_timepicker.showAtLocation(ll_all, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                        pw_timepicker.setOnDismissListener(new PopupWindow.OnDismissListener() {

                            @Override
                            public void onDismiss() {
                                Util.setScreenAlpha(PerformDepartmentActivity.this, 1f);
                            }
                        });

                    }
                });
            } else {
                // Group header for a department with children. The name goes in tv_leader_name.
                holder.ll_parent.setVisibility(View.VISIBLE);
                holder.ll_child.setVisibility(View.GONE);
                holder.tv_leader_name.setText(department.get(groupPosition).department_name);
                holder.iv_ischecked_all.setSelected(department.get(groupPosition).isAllchecked);
                // Flips isAllchecked and copies it to every child in d, then redraws and expands
                // the group so the change is visible.
                holder.iv_ischecked_all.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        department.get(groupPosition).isAllchecked = !department.get(groupPosition).isAllchecked;
                        holder.iv_ischecked_all.setSelected(department.get(groupPosition).isAllchecked);
                        for (int i = 0; i < department.get(groupPosition).d.size(); i++) {
                            department.get(groupPosition).d.get(i).ischecked = department.get(groupPosition).isAllchecked;
                        }
                        departmentAdpter.notifyDataSetChanged();
                        elv_weiban.expandGroup(groupPosition);
                    }
                });

                // The arrow follows the expansion state passed in on each bind.
                if (isExpanded) {
                    holder.iv_status.setBackgroundResource(R.drawable.up);
                } else {
                    holder.iv_status.setBackgroundResource(R.drawable.down);
                }


            }

            return convertView;
        }

        /**
         * Binds one child department: name, check icon and time. The type text is hidden, as on
         * department group rows.
         */
        @Override
        public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {  //设置显示子类的数据对象空间引用

            final ChildHolder holder;
            if (convertView == null) {

                holder = new ChildHolder();
                convertView = View.inflate(context, R.layout.item_deal_child, null);
                holder.tv_leader_name = (TextView) convertView.findViewById(R.id.tv_leader_name);
                holder.tv_leader_type = (TextView) convertView.findViewById(R.id.tv_leader_type);
                holder.tv_leader_time = (TextView) convertView.findViewById(R.id.tv_leader_time);
                holder.iv_ischecked = (ImageView) convertView.findViewById(R.id.iv_ischecked);
                holder.ll_child = (LinearLayout) convertView.findViewById(R.id.ll_child);
                holder.tv_type = (TextView) convertView.findViewById(R.id.tv_type);
                convertView.setTag(holder);
            } else {
                holder = (ChildHolder) convertView.getTag();
            }
            holder.tv_leader_name.setText(department.get(groupPosition).d.get(childPosition).department_name);
            holder.tv_leader_name.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
            holder.tv_type.setVisibility(View.GONE);
            holder.iv_ischecked.setSelected(department.get(groupPosition).d.get(childPosition).ischecked);
            // A child with no time gets the deadline extra or the current time, stored so submit
            // sends what is shown.
            if (department.get(groupPosition).d.get(childPosition).except_time != null) {
                holder.tv_leader_time.setText(TimeUtil.parseTime(department.get(groupPosition).d.get(childPosition).except_time, TimeUtil.BAR_YMD));
            } else {
                if (!TextUtils.isEmpty(expect_complete_time)) {
                    department.get(groupPosition).d.get(childPosition).except_time = expect_complete_time;
                } else {
                    department.get(groupPosition).d.get(childPosition).except_time = TimeUtil.createTime(TimeUtil.getCurTime(TimeUtil.BAR_YMD_HMS), TimeUtil.BAR_YMD_HMS);
                }
                holder.tv_leader_time.setText(TimeUtil.parseTime(department.get(groupPosition).d.get(childPosition).except_time, TimeUtil.BAR_YMD));

            }

            // Tapping the row flips the child's flag and icon, with no notify.
            holder.ll_child.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    department.get(groupPosition).d.get(childPosition).ischecked = !department.get(groupPosition).d.get(childPosition).ischecked;
                    holder.iv_ischecked.setSelected(department.get(groupPosition).d.get(childPosition).ischecked);

                }
            });
            holder.tv_leader_time.setOnClickListener(new View.OnClickListener() {
                private String newTime;

                @Override
                public void onClick(View view) {
                    // The picker opens only for a checked child department.
                    if (department.get(groupPosition).d.get(childPosition).ischecked) {
                        showTimePicker();
                    } else {

                        ToastUtils.shortgmsg(context, "必须选中才能选择");
                    }
                }


                private void showTimePicker() {
                    newTime = null;
                    final PopupWindow pw_timepicker = new PopupWindow(context);
                    pw_timepicker.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
                    pw_timepicker.setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
                    View view = View.inflate(context, R.layout.pw_show_time_picker, null);
                    TimePickerView tpv_base = (TimePickerView) view.findViewById(R.id.tpv_base);
                    TextView tv_cancle = (TextView) view.findViewById(R.id.tv_cancle);
                    TextView tv_submit = (TextView) view.findViewById(R.id.tv_submit);
                    TextView tv_clear = (TextView) view.findViewById(R.id.tv_clear);
                    tpv_base.setOnTimeChangeListener(new TimePickerView.OnTimeChangeListener() {
                        @Override
                        public void getTime(String s) {
                            newTime = TimeUtil.createTime(s, TimeUtil.ZI_YMD_HMS);
                        }
                    });
                    tv_submit.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The confirmed time, or the current time when the picker was not
                            // moved, is stored on this child.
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
                        public void onClick(View view) {
                            pw_timepicker.dismiss();
                        }
                    });
                    tv_clear.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            pw_timepicker.dismiss();
                        }
                    });
                    Util.setScreenAlpha(PerformDepartmentActivity.this, 0.7f);
                    pw_timepicker.setContentView(view);
                    pw_timepicker.setBackgroundDrawable(new BitmapDrawable());
                    pw_timepicker.setFocusable(true);
                    pw_timepicker.setOutsideTouchable(true);
                    pw_timepicker.setAnimationStyle(R.style.PopupwindowBottomAnimation);
                    pw_timepicker.showAtLocation(ll_all, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                    pw_timepicker.setOnDismissListener(new PopupWindow.OnDismissListener() {

                        @Override
                        public void onDismiss() {
                            Util.setScreenAlpha(PerformDepartmentActivity.this, 1f);
                        }
                    });

                }
            });
            return convertView;
        }

        //子类是否可以选择
        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            // Child taps are handled by each row's listener rather than by the list's selection.
            return false;
        }
    }


    /**
     * View cache for the item_deal_group layout, shared by both adapters. The fields a row does
     * not use are simply left unbound.
     */
    static class GroupHolder {
        public TextView tv_leader_name;
        public LinearLayout ll_parent;
        public LinearLayout ll_child;
        public ImageView iv_ischecked;
        public ImageView iv_ischecked_all;
        public TextView tv_name;
        public TextView tv_type;
        public TextView tv_leader_type;
        public TextView tv_leader_time;
        public ImageView iv_status;
    }

    /**
     * View cache for the item_deal_child layout, used by both adapters' child rows.
     */
    static class ChildHolder {
        public TextView tv_leader_name;
        public TextView tv_leader_type;
        public TextView tv_leader_time;
        public ImageView iv_ischecked;
        public LinearLayout ll_child;
        public TextView tv_type;
    }

    /**
     * One entry of the JSON sent by sendPiShi. Department rows set department_id and people rows
     * set executor_id, while the unset int field stays 0.
     */
    private class Uploaddata implements Serializable {
        public int department_id;
        public int executor_id;
        public String expect_complete_time;
    }


}
