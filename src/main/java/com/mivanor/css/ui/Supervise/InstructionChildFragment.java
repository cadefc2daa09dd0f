/*
 * Shows one page-at-a-time list of oversee records that match a set of filters, and lets the user
 * open, cancel or delete them. getData is the single path to the server list. It reads the shared
 * filter fields (title, content, oversee type, departments, start and end time, type, task_type,
 * is_all) and the pageIndex and loadGeneration counters, and fills overseeLists, which
 * OverseeListsAdapter renders. Every action that changes a filter or a record resets pageIndex to
 * 0 and then calls getData, so the next reply replaces the list. Load-more calls getData without a
 * reset so the reply is appended. Item taps open edit or detail screens whose results come back
 * through onActivityResult; long presses open a popup that calls overseeStatus or deleteTask.
 */
package com.mivanor.css.ui.Supervise;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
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
import com.malinskiy.superrecyclerview.OnMoreListener;
import com.malinskiy.superrecyclerview.SuperRecyclerView;
import com.mivanor.css.R;
import com.mivanor.css.bean.GetUserPermissions;
import com.mivanor.css.bean.OverseeList;
import com.mivanor.css.fragment.BaseFragment;
import com.mivanor.css.utils.ConstantUtils;
import com.mivanor.css.utils.JsonUtils;
import com.mivanor.css.utils.SpUtils;
import com.mivanor.css.utils.TimeUtil;
import com.mivanor.css.utils.ToastUtils;
import com.mivanor.css.utils.Util;
import com.mivanor.css.utils.UtilLog;
import com.mivanor.css.view.DividerItemDecoration;
import com.mivanor.css.view.RecyclerItemClickListener;
import com.mivanor.css.view.SwipeItemLayout;
import com.mivanor.css.view.TimePickerView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the list's swipe-refresh listener and load-more listener. Clicks on its own views come
 * through onClick, which it overrides from BaseFragment.
 */
public class InstructionChildFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, OnMoreListener {

    private static final String TAG = "InstructionChildFragment";
    private SuperRecyclerView super_recycler_view;
    private View view;
    private String token;
    private String local_user_id;

    private List<OverseeList.OverseList> overseeLists = new ArrayList<>();
    private int pageIndex = 0;
    private int pageSize = 20;
    /**
     * Goes up by one on every page-1 request. Each request's callback keeps the value it was sent
     * with, so a reply whose value no longer matches came from an earlier fresh load and is
     * ignored.
     */
    private int loadGeneration = 0;
    /**
     * List category sent as the "type" query parameter; getData sends "1" when the arguments did
     * not supply one.
     */
    private String type;
    private OverseeListsAdapter overseeListsAdapter;
    /**
     * Last successfully parsed response page; onMoreAsked reads its totalRecorder to decide
     * whether more pages exist.
     */
    private OverseeList overseeList;
    /**
     * Permission list passed in through the arguments. Item taps scan it for OVERSEE_REPLACE_ADD
     * and forward it to the detail screens.
     */
    private List<GetUserPermissions.Permission> permissions = new ArrayList<>();
    private TextView tv_start_time;
    private TextView tv_end_time;
    /**
     * startTime and endTime hold the date range as numeric strings from TimeUtil.date2TimeStamp,
     * because getData compares them with Integer.parseInt.
     */
    private String startTime;
    private String endTime;
    private LinearLayout ll_content;
    private LinearLayout ll_select_time;
    private PopupWindow pw;
    private String task_type;
    /**
     * Request codes for startActivityForResult; onActivityResult uses them to tell a detail
     * screen's result from an edit screen's result.
     */
    private static final int SUPERVISION_DETAIL = 1;
    private static final int ADDNEWINSTRUCTION = 2;
    private ImageView iv_search;
    private LinearLayout ll_search;
    private TextView tv_search_cancel;
    private EditText edit_search;
    private String title;
    private String content;
    private String oversee_type_id;
    private String oversee_type;
    private List<Integer> departments = new ArrayList<>();
    /**
     * Sent as the is_all query parameter; only refreshType changes it.
     */
    private String is_all = "0";

    @Override
    public View initView() {
        // fetchIntent runs first because getData needs token and type. bindViews must run before
        // initDatas and bindListener, since both dereference the bound views.
        view = createViewLoad(R.layout.fragment_instruction, R.id.tv_month_time, R.id.super_recycler_view);
        fetchIntent();
        bindViews();
        initDatas();
        bindListener();
        return view;
    }

    @Override
    public void onResume() {
        // Reloads page 1 on every resume, including a return from a screen started here. If
        // onActivityResult also reloads, the page-1 reply that arrives first but was sent first is
        // dropped by the generation check in getData.
        super.onResume();
        pageIndex = 0;
        getData();
    }

    @Override
    public void onReloadClick() {
        super.onReloadClick();
        pageIndex = 0;
        getData();
    }

    /**
     * Replaces the search filters and reloads page 1. The date range, type and is_all are kept. A
     * null departments list is allowed, because getData only sends department_ids when it is
     * non-null and non-empty.
     */
    public void refresh(String title, String content, String oversee_type_id, String oversee_type, List<Integer> departments) {
        this.title = title;
        this.content = content;
        this.oversee_type_id = oversee_type_id;
        this.oversee_type = oversee_type;
        this.departments = departments;
        refresh();
    }

    /**
     * Reloads page 1 using whatever filters are currently set.
     */
    public void refresh() {
        pageIndex = 0;
        getData();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After either started screen reports a change, the list reloads from page 1.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == SUPERVISION_DETAIL) {
                pageIndex = 0;
                getData();
            } else if (requestCode == ADDNEWINSTRUCTION) {
                pageIndex = 0;
                getData();
            }

        }
    }

    /**
     * Routes clicks on the date labels and search controls to onClick. Enter in the search box
     * starts a title search, and taps and long presses on list rows are handled here.
     */
    private void bindListener() {
        tv_start_time.setOnClickListener(this);
        tv_end_time.setOnClickListener(this);
        iv_search.setOnClickListener(this);
        tv_search_cancel.setOnClickListener(this);
        edit_search.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key-down half of Enter triggers a search, so one press sends one
                // request. A blank entry shows a toast and sends nothing.
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (TextUtils.isEmpty(edit_search.getText().toString().trim())) {
                        ToastUtils.shortgmsg(context, "搜索标题不能为空！");
                    } else {
                        title = edit_search.getText().toString().trim();
                        pageIndex = 0;
                        isFirst = true;
                        getData();
                    }
                }
                // Returning false leaves the key event unconsumed, so the EditText still handles
                // it normally.
                return false;
            }
        });
        super_recycler_view.addOnItemTouchListener(new RecyclerItemClickListener(context, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Rows with status "-1" or "0" go to an editing screen chosen by task_type; all
                // other statuses go to a detail screen chosen by type. A task_type or type outside
                // "1" and "2" opens nothing.
                if ("-1".equals(overseeLists.get(position).status) || "0".equals(overseeLists.get(position).status)) {
                    if ("1".equals(overseeLists.get(position).task_type)) {
                        Intent intent = new Intent(context, AddNewSuperviseActivity.class);
                        intent.putExtra("supervise_id", overseeLists.get(position).id);
                        startActivityForResult(intent, ADDNEWINSTRUCTION);
                    } else if ("2".equals(overseeLists.get(position).task_type)) {
                        // With task_type "2", a user holding OVERSEE_REPLACE_ADD gets
                        // LBAddInstructionActivity with the "OVERSEE_ADD" extra, and anyone else
                        // gets AddNewInstructionActivity.
                        for (GetUserPermissions.Permission permission : permissions) {
                            if (permission.sole_name.equals("OVERSEE_REPLACE_ADD")) {
                                Intent intent = new Intent(context, LBAddInstructionActivity.class);
                                intent.putExtra("id", overseeLists.get(position).id);
                                intent.putExtra("permission", "OVERSEE_ADD");
                                startActivityForResult(intent, ADDNEWINSTRUCTION);
                                // Returning here stops the fallback AddNewInstructionActivity
                                // below from also starting.
                                return;
                            }
                        }
                        Intent intent = new Intent(context, AddNewInstructionActivity.class);
                        intent.putExtra("id", overseeLists.get(position).id);
                        startActivityForResult(intent, ADDNEWINSTRUCTION);
                    }
                } else {
                    if ("1".equals(overseeLists.get(position).type)) {
                        Intent intent = new Intent(context, InstructionParentDetailActivity.class);
                        intent.putExtra("id", overseeLists.get(position).id);
                        intent.putExtra("type", overseeLists.get(position).type);
                        // The cast is needed because putExtra has no List overload; the list came
                        // from getSerializable in fetchIntent.
                        intent.putExtra("permissions", (Serializable) permissions);
                        startActivityForResult(intent, SUPERVISION_DETAIL);
                    } else if ("2".equals(overseeLists.get(position).type)) {
                        Intent intent = new Intent(context, InstructionChildDetailActivity.class);
                        intent.putExtra("id", overseeLists.get(position).id);
                        intent.putExtra("type", overseeLists.get(position).type);
                        intent.putExtra("permissions", (Serializable) permissions);
                        intent.putExtra("son_title", overseeLists.get(position).title);
                        intent.putExtra("son_id", overseeLists.get(position).id);
                        intent.putExtra("son_status", overseeLists.get(position).status);
                        intent.putExtra("son_user_name", overseeLists.get(position).user_name);
                        startActivityForResult(intent, SUPERVISION_DETAIL);
                    }
                }
            }

            @Override
            public void onLongClick(View view, int position) {
                // The user counts as the originator when either the stored user_id or the stored
                // parentuserid equals the row's originator_id.
                String user_id = SpUtils.getInstance(context).getString("user_id", "");
                String parent_user_id = SpUtils.getInstance(context).getString("parentuserid", "");
                boolean canCancel = false;
                boolean canDelete = false;
                // Cancel is offered only for status "1", and delete for "-1", "0" or "1", both
                // only to the originator. For example, status "1" shows both options, "0" shows
                // only delete, and "2" shows no popup.
                if (position >= 0) {
                    if ("1".equals(overseeLists.get(position).status)) {
                        if (user_id.equals(overseeLists.get(position).originator_id) || parent_user_id.equals(overseeLists.get(position).originator_id)) {
                            canCancel = true;
                        }
                    }
                    if ("-1".equals(overseeLists.get(position).status) || "0".equals(overseeLists.get(position).status)
                            || "1".equals(overseeLists.get(position).status)) {
                        if (user_id.equals(overseeLists.get(position).originator_id)
                                || parent_user_id.equals(overseeLists.get(position).originator_id)) {
                            canDelete = true;
                        }
                    }
                    if (canCancel || canDelete) {
                        cancelOrDelete(canCancel, canDelete, overseeLists.get(position).id);
                    }
                }
            }
        }));
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // The search row and the date row share space, so each swaps the other out. Cancelling a
        // search clears the title filter and reloads page 1 with the loading state shown.
        switch (v.getId()) {
            case R.id.iv_search:
                ll_select_time.setVisibility(View.GONE);
                ll_search.setVisibility(View.VISIBLE);
                break;
            case R.id.tv_search_cancel:
                ll_select_time.setVisibility(View.VISIBLE);
                ll_search.setVisibility(View.GONE);
                edit_search.setText("");
                title = "";
                pageIndex = 0;
                isFirst = true;
                getData();
                break;
            case R.id.tv_start_time:
                showMonthTimePicker(1);
                break;
            case R.id.tv_end_time:
                showMonthTimePicker(2);
                break;
        }
    }

    /**
     * Builds a bottom popup that uses only tv_one (delete) and tv_two (cancel) from pw_cad_design.
     * The other two text rows are always hidden.
     */
    private void cancelOrDelete(boolean canCancel, boolean canDelete, String id) {
        pw = new PopupWindow(context);
        View popupView = View.inflate(context, R.layout.pw_cad_design, null);
        pw.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        pw.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        pw.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                Util.setScreenAlpha(getActivity(), 1f);
            }
        });
        TextView tv_one = (TextView) popupView.findViewById(R.id.tv_one);
        TextView tv_two = (TextView) popupView.findViewById(R.id.tv_two);
        TextView tv_three = (TextView) popupView.findViewById(R.id.tv_three);
        TextView tv_four = (TextView) popupView.findViewById(R.id.tv_four);
        TextView tv_cancel = (TextView) popupView.findViewById(R.id.tv_cancel);
        View view_one = popupView.findViewById(R.id.view_one);
        // view_one is the divider between the two options. It is hidden whenever either option is
        // hidden, so it only shows when both are offered.
        if (canCancel) {
            tv_two.setVisibility(View.VISIBLE);
        } else {
            tv_two.setVisibility(View.GONE);
            view_one.setVisibility(View.GONE);
        }
        if (canDelete) {
            tv_one.setVisibility(View.VISIBLE);
        } else {
            tv_one.setVisibility(View.GONE);
            view_one.setVisibility(View.GONE);
        }
        tv_one.setText("删除");
        tv_two.setText("撤销");
        tv_three.setVisibility(View.GONE);
        tv_four.setVisibility(View.GONE);
        tv_one.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pw.dismiss();
                // The popup is dismissed before the request starts, so the dim is lifted before
                // the progress dialog appears.
                deleteTask(id);
            }
        });
        tv_two.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pw.dismiss();
                // Cancelling is done by posting status "0" for the record through overseeStatus.
                overseeStatus("0", id);
            }
        });
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pw.dismiss();
            }
        });
        // The screen is dimmed to 0.7 while the popup is open, and the dismiss listener restores
        // it to 1.
        Util.setScreenAlpha(getActivity(), 0.7f);
        pw.setContentView(popupView);
        // A background drawable is set so that the focusable, outside-touchable popup closes on
        // taps outside it.
        pw.setBackgroundDrawable(new BitmapDrawable());
        pw.setFocusable(true);
        pw.setOutsideTouchable(true);
        pw.setAnimationStyle(R.style.PopupwindowBottomAnimation);
        pw.showAtLocation(ll_content, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, -20, 0);
        pw.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                Util.setScreenAlpha(getActivity(), 1f);
            }
        });
    }

    private void initDatas() {
        // Default range runs from the first day of the current month to today. getCurTime's first
        // 8 characters are "yyyy年MM月", to which "01日" is appended; its first 11 characters are
        // "yyyy年MM月dd日".
        startTime = TimeUtil.date2TimeStamp(TimeUtil.getCurTime().substring(0, 8) + "01日", "yyyy年MM月dd日") + "";
        endTime = TimeUtil.date2TimeStamp(TimeUtil.getCurTime().substring(0, 11), "yyyy年MM月dd日") + "";
        // The labels show the same two dates in readable form, while startTime and endTime hold
        // their numeric stamps.
        tv_start_time.setText(TimeUtil.getCurTime().substring(0, 8) + "01日");
        tv_end_time.setText(TimeUtil.getCurTime().substring(0, 11));
        UtilLog.e("tag", startTime + "--startTime");
        super_recycler_view.setLayoutManager(new LinearLayoutManager(context));
        super_recycler_view.getSwipeToRefresh().setColorSchemeResources(R.color.title_red,
                R.color.title_red,
                R.color.title_red,
                R.color.title_red);
        super_recycler_view.addItemDecoration(new DividerItemDecoration(context, LinearLayoutManager.VERTICAL));
        // Pull-down calls onRefresh and reaching the end calls onMoreAsked; both go through
        // getData.
        super_recycler_view.setRefreshListener(this);
        super_recycler_view.setOnMoreListener(this);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    private void getData() {
        // A new HttpUtils is created for each call. The request carries the token in the
        // Authorization header and every active filter as a query parameter.
        String url = ConstantUtils.overseeList;
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.configDefaultHttpCacheExpiry(1000);
        httpUtils.configDefaultHttpCacheExpiry(1000);
        RequestParams params = new RequestParams();
        params.addHeader("Authorization", token);
        UtilLog.e("tag", type + "--startTime:" + startTime);
        params.addQueryStringParameter("task_type", task_type);
        if (type == null) {
            params.addQueryStringParameter("type", "1");
        } else {
            params.addQueryStringParameter("type", type);
        }
        // Title and details are sent only when non-empty, so a cleared search drops them from the
        // query.
        if (!TextUtils.isEmpty(title)) {
            params.addQueryStringParameter("title", title);
        }
        if (!TextUtils.isEmpty(content)) {
            params.addQueryStringParameter("details", content);
        }
        // The oversee type fields are sent whenever they are non-null, even when empty. onRefresh
        // sets them back to null to drop them.
        if (oversee_type != null) {
            params.addQueryStringParameter("oversee_type", oversee_type);
        }
        if (oversee_type_id != null) {
            params.addQueryStringParameter("oversee_type_id", oversee_type_id);
        }
        // Department ids are sent as one JSON-serialized string of the integer list.
        if (departments != null && departments.size() > 0) {
            params.addQueryStringParameter("department_ids", JsonUtils.toJSonStr(departments));
        }
        // An end before the start shows a toast and returns before pageIndex is advanced, so a
        // rejected range leaves paging unchanged. Both strings must parse as int, or parseInt
        // throws.
        if (Integer.parseInt(endTime) < Integer.parseInt(startTime)) {
            ToastUtils.shortgmsg(context, "结束时间不能小于开始时间");
            return;
        } else {
            params.addQueryStringParameter("start_time", startTime + "");
            params.addQueryStringParameter("end_time", endTime + "");
        }
        // pageIndex holds the last page requested and is advanced here just before sending.
        // Callers reset it to 0 to get page 1, and the callbacks test the page they sent to tell a
        // fresh load from a next page, skipping replies from before the latest fresh load.
        pageIndex++;
        // For example, two quick fresh loads raise loadGeneration from 4 to 5 and then 6. The
        // first reply still carries 5 and is ignored, and only the reply carrying 6 updates the
        // list.
        if (pageIndex == 1) {
            loadGeneration++;
        }
        final int requestPage = pageIndex;
        final int generation = loadGeneration;
        params.addQueryStringParameter("pageIndex", requestPage + "");
        params.addQueryStringParameter("pageSize", pageSize + "");
        params.addQueryStringParameter("is_all", is_all + "");
        // isFirst, cleared here, makes only the first request after it is set show the full
        // loading state.
        if (isFirst)

        {
            loadStart();
            isFirst = false;
        }

        httpUtils.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // Stale replies return before loadSuccess, so an old reply neither changes the
                // loading state nor touches the list.
                if (generation != loadGeneration) {
                    return;
                }
                loadSuccess();
                UtilLog.e("tag", responseInfo.result.toString());
                try {
                    JSONObject json = new JSONObject(responseInfo.result);
                    String errcode = json.getString("errcode");
                    String msg = json.getString("msg");
                    if (errcode.equals("200")) {
                        overseeList = JsonUtils.ToGson(msg, OverseeList.class);
                        // The reply wraps its payload as a JSON string under "msg". errcode "200"
                        // marks success; anything else is treated like an empty page.
                        if (overseeList.posts != null && overseeList.posts.size() > 0) {
                            // A first page replaces the list and installs a new adapter, so
                            // overseeLists then refers to the parsed posts list itself. Later
                            // pages are appended and the existing adapter is notified.
                            if (requestPage == 1) {
                                overseeLists.clear();
                                overseeLists = overseeList.posts;
                                overseeListsAdapter = new OverseeListsAdapter();
                                super_recycler_view.setAdapter(overseeListsAdapter);
                                super_recycler_view.setLoadingMore(false);
                            } else {
                                overseeLists.addAll(overseeList.posts);
                                overseeListsAdapter.notifyDataSetChanged();
                            }
                        } else {
                            if (requestPage == 1) {
                                loadNoData();
                            } else {
                                ToastUtils.shortgmsg(context, "没有更多数据了");
                            }

                        }
                    } else {
                        if (requestPage == 1) {
                            loadNoData();
                        } else {
                            ToastUtils.shortgmsg(context, "没有更多数据了");
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (requestPage == 1) {
                        loadNoData();
                    }
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                // A failed request changes the screen only when it was the current fresh load; a
                // failed later page leaves the list as it is.
                if (generation == loadGeneration && requestPage == 1) {
                    loadNoData();
                }
            }
        });
    }

    private void bindViews() {
        // All ids are looked up in the view returned by createViewLoad in initView.
        super_recycler_view = (SuperRecyclerView) view.findViewById(R.id.super_recycler_view);
        tv_start_time = (TextView) view.findViewById(R.id.tv_start_time);
        tv_end_time = (TextView) view.findViewById(R.id.tv_end_time);
        ll_content = (LinearLayout) view.findViewById(R.id.ll_content);
        ll_select_time = (LinearLayout) view.findViewById(R.id.ll_select_time);
        iv_search = (ImageView) view.findViewById(R.id.iv_search);
        ll_search = (LinearLayout) view.findViewById(R.id.ll_search);
        edit_search = (EditText) view.findViewById(R.id.edit_search);
        tv_search_cancel = (TextView) view.findViewById(R.id.tv_search_cancel);
    }

    private void fetchIntent() {
        // Reads the token and user id from SpUtils, which default to null. Reads type, task_type
        // and permissions from the arguments bundle, which must be present, because getArguments()
        // is used without a null check.
        token = SpUtils.getInstance(context).getString("token", null);
        type = getArguments().getString("type");
        task_type = getArguments().getString("task_type");
        permissions = (List<GetUserPermissions.Permission>) getArguments().getSerializable("permissions");
        local_user_id = SpUtils.getInstance(context).get("user_id", null);
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh clears every search filter but keeps the date range, type and is_all,
        // then reloads page 1.
        title = null;
        content = null;
        oversee_type_id = null;
        oversee_type = null;
        departments = new ArrayList<>();
        pageIndex = 0;
        getData();
    }

    @Override
    public void onMoreAsked(int overallItemsCount, int itemsBeforeMore, int maxLastVisiblePosition) {
        // The library's own more-progress view is hidden, since getData reports its result through
        // toasts and the list itself.
        super_recycler_view.getMoreProgressView().setVisibility(View.GONE);
        // The next page is requested only while fewer rows are loaded than the server total. For
        // example, with pageSize 20, a total of 45 and pages 1 and 2 loaded, 40 < 45, so getData
        // asks for page 3; at 45 loaded no request is made.
        if (overseeLists.size() < overseeList.totalRecorder) {
            getData();
        }
    }

    public void refreshType(String type) {
        // Sets the is_all scope, clears only the title filter and reloads page 1; other search
        // filters stay as they were.
        this.is_all = type;
        pageIndex = 0;
        title = "";
        getData();
    }

    /**
     * Caches the row's child views once per holder, so binding does not repeat findViewById.
     */
    static class LocalViewHolder extends RecyclerView.ViewHolder {
        public TextView tv_supervision_name;
        public TextView tv_expect_complete_time;
        public TextView tv_sponsor_name;
        public TextView tv_supervision_type;
        public TextView tv_revoke;
        public TextView tv_type;
        public ImageView iv_over_time;

        public LocalViewHolder(View view) {
            super(view);
            tv_supervision_name = (TextView) view.findViewById(R.id.tv_supervision_name);
            tv_expect_complete_time = (TextView) view.findViewById(R.id.tv_expect_complete_time);
            tv_sponsor_name = (TextView) view.findViewById(R.id.tv_sponsor_name);
            tv_supervision_type = (TextView) view.findViewById(R.id.tv_supervision_type);
            tv_revoke = (TextView) view.findViewById(R.id.tv_revoke);
            tv_type = (TextView) view.findViewById(R.id.tv_type);
            iv_over_time = (ImageView) view.findViewById(R.id.iv_over_time);
        }
    }

    class OverseeListsAdapter extends RecyclerView.Adapter<LocalViewHolder> {

        @Override
        public LocalViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Each row wraps the item layout and a swipe menu layout in a SwipeItemLayout. The
            // holder's lookups search the whole wrapper, so ids from item_instructions resolve.
            View contentView = View.inflate(context, R.layout.item_instructions, null);
            View menuView = View.inflate(context, R.layout.item_applys_menu, null);
            SwipeItemLayout view = new SwipeItemLayout(contentView, menuView, null, null);

            LocalViewHolder viewHolder = new LocalViewHolder(view);

            return viewHolder;
        }

        @Override
        public void onBindViewHolder(final LocalViewHolder holder, int position) {
            holder.tv_supervision_name.setText("" + overseeLists.get(position).title);
            // The sponsor label is the position name and the user name joined with no separator.
            holder.tv_sponsor_name.setText(overseeLists.get(position).position_name + overseeLists.get(position).user_name);
            if (overseeLists.get(position).expect_complete_time != null) {
                holder.tv_expect_complete_time.setText(TimeUtil.parseTime(overseeLists.get(position).expect_complete_time, TimeUtil.BAR_YMD));
            } else {
                holder.tv_expect_complete_time.setText("");
            }
            String status = overseeLists.get(position).status;
            // Status codes are read per row type. Type "1" uses -1 and 0 through 9, type "2" uses
            // 11 through 16, and the same code can map to different labels by type.
            if ("1".equals(overseeLists.get(position).type)) {
                if ("-1".equals(status)) {
                    holder.tv_supervision_type.setText("编辑中");
                } else if ("1".equals(status)) {
                    // The label for status "1" depends on the fragment's task_type, not on the
                    // row, so all rows in one list share it.
                    if ("1".equals(task_type)) {
                        holder.tv_supervision_type.setText("督办登记");
                    } else if ("2".equals(task_type)) {
                        holder.tv_supervision_type.setText("批示登记");
                    }
                } else if ("2".equals(status)) {
                    // For status "2" (type "1") or "11" (type "2"), oversee_type "1" shows the
                    // unread label; any other oversee_type shows the in-progress label.
                    if ("1".equals(overseeLists.get(position).oversee_type)) {
                        holder.tv_supervision_type.setText("未阅件");
                    } else {
                        holder.tv_supervision_type.setText("处理中");
                    }
                } else if ("3".equals(status)) {
                    holder.tv_supervision_type.setText("核查报告");
                } else if ("4".equals(status)) {
                    holder.tv_supervision_type.setText("已完成");
                } else if ("5".equals(status)) {
                    holder.tv_supervision_type.setText("驳回");
                } else if ("6".equals(status)) {
                    holder.tv_supervision_type.setText("存档");
                } else if ("7".equals(status)) {
                    holder.tv_supervision_type.setText("回访");
                } else if ("8".equals(status)) {
                    holder.tv_supervision_type.setText("回访确认");
                } else if ("9".equals(status)) {
                    holder.tv_supervision_type.setText("已阅件");
                } else if ("0".equals(status)) {
                    holder.tv_supervision_type.setText("已撤销");
                }
            } else if ("2".equals(overseeLists.get(position).type)) {
                if ("11".equals(status)) {
                    if ("1".equals(overseeLists.get(position).oversee_type)) {
                        holder.tv_supervision_type.setText("未阅件");
                    } else {
                        holder.tv_supervision_type.setText("处理中");
                    }
                } else if ("12".equals(status)) {
                    holder.tv_supervision_type.setText("已催办");
                } else if ("13".equals(status)) {
                    holder.tv_supervision_type.setText("审核中");
                } else if ("14".equals(status)) {
                    holder.tv_supervision_type.setText("已审核");
                } else if ("15".equals(status)) {
                    holder.tv_supervision_type.setText("驳回");
                } else if ("16".equals(status)) {
                    holder.tv_supervision_type.setText("已阅件");
                }
            }
            if (overseeLists.get(position).type_name != null) {
                holder.tv_type.setText(overseeLists.get(position).type_name);
            } else {
                holder.tv_type.setText("");
            }
            holder.tv_revoke.setVisibility(View.VISIBLE);
            // is_timeout "1" and "2" each show their own badge, and any other value hides the
            // badge, so recycled rows do not keep an old one.
            if ("1".equals(overseeLists.get(position).is_timeout)) {
                holder.iv_over_time.setVisibility(View.VISIBLE);
                holder.iv_over_time.setImageResource(R.drawable.over_time);
            } else if ("2".equals(overseeLists.get(position).is_timeout)) {
                holder.iv_over_time.setVisibility(View.VISIBLE);
                holder.iv_over_time.setImageResource(R.drawable.advance_time);
            } else {
                holder.iv_over_time.setVisibility(View.GONE);
            }
            // Each bind replaces the listener so that it refers to the row now bound. It cancels
            // that row's record by posting status "0".
            holder.tv_revoke.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    overseeStatus("0", overseeLists.get(position).id);
                }
            });

        }

        @Override
        public int getItemCount() {
            return overseeLists.size();
        }
    }

    private void overseeStatus(String status, String id) {
        // Posts id and status as body parameters and shows a progress dialog that both callbacks
        // close. On errcode "200" it reloads page 1; on other codes it shows the server's msg.
        String url = ConstantUtils.overseeStatus;
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addHeader("Authorization", token);
        params.addBodyParameter("id", id);
        params.addBodyParameter("status", status);
        // The dialog is final so that the anonymous callback can close it.
        final Dialog dialog = Util.createProgressDialog(context, "正在请求");
        Util.showDialog(dialog, context);
        httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                dialog.dismiss();
                loadSuccess();
                UtilLog.e("tag", responseInfo.result.toString());
                try {
                    JSONObject json = new JSONObject(responseInfo.result);
                    String errcode = json.getString("errcode");
                    String msg = json.getString("msg");
                    if (errcode.equals("200")) {
                        ToastUtils.imgmsg(context, "修改成功", true);
                        pageIndex = 0;
                        getData();
                    } else {
                        ToastUtils.imgmsg(context, msg, false);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtils.imgmsg(context, "撤销失败", false);
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                dialog.dismiss();
                UtilLog.e("tag", e.toString());
                ToastUtils.imgmsg(context, "撤销失败", false);
            }
        });
    }

    private void deleteTask(String id) {
        // The record id is appended to the delete URL as a path segment. The request sends no
        // body, only the Authorization header.
        String url = ConstantUtils.overseeDel + "/" + id;
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addHeader("Authorization", token);
        final Dialog dialog = Util.createProgressDialog(context, "正在删除");
        Util.showDialog(dialog, context);
        httpUtils.send(HttpRequest.HttpMethod.DELETE, url, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                dialog.dismiss();
                loadSuccess();
                UtilLog.e("tag", responseInfo.result.toString());
                try {
                    JSONObject json = new JSONObject(responseInfo.result);
                    String errcode = json.getString("errcode");
                    String msg = json.getString("msg");
                    // A successful delete reloads from page 1, so the removed row disappears and
                    // paging starts over.
                    if (errcode.equals("200")) {
                        ToastUtils.imgmsg(context, "删除成功", true);
                        pageIndex = 0;
                        getData();
                    } else {
                        ToastUtils.imgmsg(context, msg, false);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtils.imgmsg(context, "删除失败", false);
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                dialog.dismiss();
                UtilLog.e("tag", e.toString());
                ToastUtils.imgmsg(context, "删除失败", false);
            }
        });
    }

    private void overseeRevocation(String id) {
        // Sends the id with PUT to the revocation URL behind a progress dialog. On errcode "200"
        // it toasts and calls getData with pageIndex set to 1; parse errors are only printed.
        String url = ConstantUtils.overseeRevocation;
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addHeader("Authorization", token);
        params.addBodyParameter("id", id);
        final Dialog dialog = Util.createProgressDialog(context, "正在请求");
        Util.showDialog(dialog, context);
        httpUtils.send(HttpRequest.HttpMethod.PUT, url, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                dialog.dismiss();
                loadSuccess();
                UtilLog.e("tag", responseInfo.result.toString());
                try {
                    JSONObject json = new JSONObject(responseInfo.result);
                    String errcode = json.getString("errcode");
                    String msg = json.getString("msg");
                    if (errcode.equals("200")) {
                        ToastUtils.imgmsg(context, "修改成功", true);
                        pageIndex = 1;
                        getData();
                    } else {
                        ToastUtils.imgmsg(context, msg, false);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                dialog.dismiss();
            }
        });
    }

    private void showMonthTimePicker(final int type) {
        // type 1 edits the start date and any other value edits the end date. The chosen stamp is
        // stored only when submit is pressed.
        final PopupWindow pw_timepicker = new PopupWindow(context);
        pw_timepicker.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        pw_timepicker.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);

        View view = View.inflate(context, R.layout.pw_show_time_picker, null);
        final TimePickerView tpv_base = (TimePickerView) view.findViewById(R.id.tpv_base);
        tpv_base.setPickerType(3);
        TextView tv_cancle = (TextView) view.findViewById(R.id.tv_cancle);
        TextView tv_submit = (TextView) view.findViewById(R.id.tv_submit);
        TextView tv_clear = (TextView) view.findViewById(R.id.tv_clear);

        // A one-element array serves as a mutable holder that both anonymous listeners can share.
        // It stays null until the wheels are moved.
        final String[] pickedTime = new String[1];
        tpv_base.setOnTimeChangeListener(new TimePickerView.OnTimeChangeListener() {
            @Override
            public void getTime(String time) {
                Log.e("TAG", "timetime" + time);
                // Each wheel change holds the picked day until submit stores it in startTime or
                // endTime. time.substring(0, 11) keeps only the "yyyy年MM月dd日" part.
                pickedTime[0] = TimeUtil.date2TimeStamp(time.substring(0, 11), "yyyy年MM月dd日") + "";

                Log.e("TAG", "timetime" + time.substring(0, 11));
            }
        });
        tv_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If the wheels were never moved, the stored date stays as it was and submit only
                // redraws its label.
                if (pickedTime[0] != null) {
                    if (type == 1) {
                        startTime = pickedTime[0];
                    } else {
                        endTime = pickedTime[0];
                    }
                }
                // Labels are rebuilt from the stored stamp via parseTime in ZI_YMD format, cut to
                // its first 11 characters. An empty stamp is reset to today so getData can still
                // parse it.
                if (type == 1) {
                    if (!TextUtils.isEmpty(startTime)) {
                        tv_start_time.setText(TimeUtil.parseTime(startTime, TimeUtil.ZI_YMD).substring(0, 11));
                    } else {
                        startTime = TimeUtil.date2TimeStamp(TimeUtil.getCurTime().substring(0, 11), "yyyy年MM月dd日") + "";
                        tv_start_time.setText(TimeUtil.getCurTime().substring(0, 11));
                    }
                } else {
                    if (!TextUtils.isEmpty(endTime)) {
                        tv_end_time.setText(TimeUtil.parseTime(endTime, TimeUtil.ZI_YMD).substring(0, 11));
                    } else {
                        endTime = TimeUtil.date2TimeStamp(TimeUtil.getCurTime().substring(0, 11), "yyyy年MM月dd日") + "";
                        tv_end_time.setText(TimeUtil.getCurTime().substring(0, 11));
                    }
                }
                // Submitting always reloads page 1 with the loading state shown. getData rejects
                // the range with a toast if the end is now before the start.
                pageIndex = 0;
                isFirst = true;
                getData();
                pw_timepicker.dismiss();
            }
        });
        // Cancel only closes the popup, so any wheel movement is discarded and both dates stay as
        // they were.
        tv_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pw_timepicker.dismiss();
            }
        });
        // Dims the screen while the picker is open; the dismiss listener restores full opacity on
        // any close, including a tap outside.
        Util.setScreenAlpha(getActivity(), 0.7f);
        pw_timepicker.setContentView(view);
        pw_timepicker.setBackgroundDrawable(new BitmapDrawable());
        pw_timepicker.setFocusable(true);
        pw_timepicker.setOutsideTouchable(true);
        pw_timepicker.setAnimationStyle(R.style.PopupwindowBottomAnimation);
        pw_timepicker.showAtLocation(ll_content, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        pw_timepicker.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                Util.setScreenAlpha(getActivity(), 1f);
            }
        });
    }
}
