/*
 * Shows a paged, pull-to-refresh list of applications from the server's applys endpoint, filtered
 * by title, content, department, type lists and a month range, and lets the user open, edit or
 * revoke entries. initView reads the arguments and stored preferences, binds the views, derives
 * permission flags and the current month, then calls getData. Every refresh path resets pageIndex
 * to 1 before calling getData, and load-more increments it first. getData either replaces posts
 * with the first page and installs a new ApplyAdapter, or appends a later page to posts and
 * notifies the adapter, so posts is the one list that the adapter and the item click handler read.
 * The month picker and a successful revoke both end by reloading from page 1.
 */
package com.mivanor.css.ui.ApproveApply;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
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
import com.mivanor.css.bean.ApplyItems;
import com.mivanor.css.bean.GetUserPermissions;
import com.mivanor.css.bean.OverseeList;
import com.mivanor.css.bean.OverseePerformDepartment;
import com.mivanor.css.fragment.BaseFragment;
import com.mivanor.css.ui.KeyProject.CityToDoActivity;
import com.mivanor.css.utils.ConstantUtils;
import com.mivanor.css.utils.JsonUtils;
import com.mivanor.css.utils.SpUtils;
import com.mivanor.css.utils.TimeUtil;
import com.mivanor.css.utils.ToastUtils;
import com.mivanor.css.utils.Util;
import com.mivanor.css.utils.UtilLog;
import com.mivanor.css.view.MySwipeListView;
import com.mivanor.css.view.SwipeItemLayout;
import com.mivanor.css.view.TimePickerView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Filter state lives in fields that getData reads on every request, so each refresh overload only
 * has to overwrite those fields and reload.
 */
public class QingshiFragment extends BaseFragment {

    private MySwipeListView xlv_applys;
    private TextView tv_month_time;
    private TextView tv_department;
    private String title;
    private String content;
    private View view;
    private ApplyAdapter applyAdapter;
    private String department_id;
    private LinearLayout ll_content;
    private String type;
    private LinearLayout ll_title;
    private List<OverseeList.OverseList> overseeLists = new ArrayList<>();
    /**
     * 1-based page number sent as pageIndex. A value of 1 means the response replaces the list,
     * and anything higher means it is appended. The error paths decrement it, so a failed
     * load-more can be retried for the same page.
     */
    private int pageIndex = 1;
    private int pageSize = 20;
    /**
     * Last decoded response. onLoadMore compares its totalRecorder with posts.size() to decide
     * whether another page remains.
     */
    private ApplyItems applyItems;
    private String token;
    /**
     * Epoch timestamp string of the selected month, parsed from a yyyy年MM月 text. The picker's
     * change listener also writes it while the user scrolls.
     */
    private String monthTime;
    /**
     * Request codes go to the host activity's startActivityForResult, so the results arrive in the
     * activity and not in this fragment.
     */
    private static final int ADD_STRUCTION = 1;
    private static final int DETAIL = 2;
    /**
     * Replaced in fetchIntent by the list passed in the arguments. initDatas scans it for
     * permission names.
     */
    private List<GetUserPermissions.Permission> permissions = new ArrayList<>();
    /**
     * Both flags are forwarded to InstructionDetailActivity when an entry is opened.
     */
    private boolean isapply_send;
    private boolean isapply_add;
    /**
     * List filters are sent as JSON array strings. A null or empty list leaves the parameter out,
     * and refresh() sets all three to null.
     */
    private ArrayList<Integer> apply_departments = new ArrayList<>();
    private ArrayList<Integer> handing_departments = new ArrayList<>();
    private ArrayList<Integer> apply_type = new ArrayList<>();
    private List<Integer> departments = new ArrayList<>();
    /**
     * Rows shown by the adapter. The item click handler indexes it with the list position minus
     * one.
     */
    private List<ApplyItems.Post> posts = new ArrayList<>();
    /**
     * Sent whenever it is non-null. Only refresh(String) changes it, and the other refresh paths
     * keep the current value.
     */
    private String is_all = "0";
/**
 * Current user's id from preferences. It is compared with each post's apply_user to decide editing
 * and revoke rights.
 */
private   String local_user_id;

    @Override
    public View initView() {
        // fetchIntent must run before initDatas, which reads permissions and type. bindViews must
        // come before initDatas and bindListener, which touch the views. getData runs last, so the
        // first request carries the token, type and default month range.
        view = createViewLoad(R.layout.fragment_qingshi, R.id.ll_title, R.id.xlv_applys);
        fetchIntent();
        bindViews();
        initDatas();
        bindListener();
        getData();
        return view;
    }

    @Override
    public void onReloadClick() {
        super.onReloadClick();
        // Starting again from page 1 makes getData replace posts instead of appending to them.
        pageIndex = 1;
        getData();
    }

    /**
     * Sets the text and list filters and reloads page 1. is_all, department_id and the month range
     * keep their values.
     */
    public void refresh(String title, String content, ArrayList<Integer> apply_departments, ArrayList<Integer> handing_departments, ArrayList<Integer> apply_type) {
        this.title = title;
        this.content = content;
        this.apply_departments = apply_departments;
        this.handing_departments = handing_departments;
        this.apply_type = apply_type;
        pageIndex = 1;
        getData();
    }

    /**
     * Clears every text and list filter but keeps is_all, then reloads page 1. Pull-to-refresh
     * uses this overload.
     */
    public void refresh() {
        this.title = null;
        this.content = null;
        this.apply_departments = null;
        this.handing_departments = null;
        this.apply_type = null;
        pageIndex = 1;
        getData();
    }

    /**
     * Clears the filters like refresh() and also replaces is_all, which getData sends whenever it
     * is non-null.
     */
    public void refresh(String is_all) {
        this.title = null;
        this.content = null;
        this.apply_departments = null;
        this.handing_departments = null;
        this.apply_type = null;
        this.is_all = is_all;
        pageIndex = 1;
        getData();
    }

    private void bindListener() {
        // The month label and both range labels open the month picker through onClick.
        tv_month_time.setOnClickListener(this);
        tv_start_time.setOnClickListener(this);
        tv_end_time.setOnClickListener(this);
        xlv_applys.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list position is shifted by one before indexing posts, so position 1 maps to
                // posts[0]. An entry with status "7" or "-1" that the current user applied for
                // reopens in AddForInstructionsActivity for editing. Every other entry opens
                // InstructionDetailActivity with both permission flags.
                if ("7".equals(posts.get(position - 1).status) || "-1".equals(posts.get(position - 1).status)) {
                    if (local_user_id.equals(posts.get(position - 1).apply_user)) {
                        Intent intent = new Intent(context, AddForInstructionsActivity.class);
                        intent.putExtra("apply_id",posts.get(position-1).apply_id);
                        getActivity().startActivityForResult(intent, ADD_STRUCTION);

                    }else {
                        Intent intent = new Intent(context, InstructionDetailActivity.class);
                        intent.putExtra("apply_id",posts.get(position-1).apply_id);
                        intent.putExtra("isapply_add", isapply_add);
                        intent.putExtra("isapply_send", isapply_send);
                        getActivity().startActivityForResult(intent, DETAIL);
                    }
                }else {
                    Intent intent = new Intent(context, InstructionDetailActivity.class);
                    intent.putExtra("apply_id", posts.get(position-1).apply_id);
                    intent.putExtra("isapply_add", isapply_add);
                    intent.putExtra("isapply_send", isapply_send);
                    getActivity().startActivityForResult(intent, DETAIL);
                }
            }
        });

        xlv_applys.setXListViewListener(new MySwipeListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                refresh();
            }

            @Override
            public void onLoadMore() {
                // Requests the next page only while the server's totalRecorder exceeds the rows
                // held. For example, totalRecorder 45 with 40 rows loaded moves pageIndex from 2
                // to 3.
                if (applyItems.totalRecorder > posts.size()) {
                    pageIndex++;
                    getData();
                }
            }
        });


    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // STARTTIME and ENDTIME choose which range bound the picker edits. 0, from the month
        // label, changes only monthTime and the month label.
        switch (v.getId()) {
            case R.id.tv_start_time:
                showMonthTimePicker(STARTTIME);
                break;
            case R.id.tv_end_time:
                showMonthTimePicker(ENDTIME);
                break;
            case R.id.tv_month_time:
                showMonthTimePicker(0);
                break;
            default:
                break;
        }
    }

    private void initDatas() {
        // Each matching sole_name sets its flag, and APPLY_ADD also shows the add icon on the
        // title bar. Both flags start false, so a missing permission leaves its flag off.
        for (int i = 0; i < permissions.size(); i++) {
            if ("APPLY_ADD".equals(permissions.get(i).sole_name)) {
                isapply_add = true;
                setRight2ResouceId(R.drawable.add_change_task);
            }
            if ("APPLY_SEND".equals(permissions.get(i).sole_name)) {
                isapply_send = true;
            }
        }
        // The first eight characters of getCurTime are read as yyyy年MM月: four year digits, 年, two
        // month digits and 月. Characters 0–4 give the year and 5–7 the month, so both range bounds
        // default to the current month.
        monthTime = TimeUtil.date2TimeStamp(TimeUtil.getCurTime().substring(0, 8), "yyyy年MM月") + "";
        tv_month_time.setText(TimeUtil.getCurTime().substring(0, 8));
        start_year = TimeUtil.getCurTime().substring(0, 4);
        end_year = TimeUtil.getCurTime().substring(0, 4);
        start_month = TimeUtil.getCurTime().substring(5, 7);
        end_month = TimeUtil.getCurTime().substring(5, 7);
        tv_start_time.setText(start_year + "年" + start_month + "月");
        tv_end_time.setText(end_year + "年" + end_month + "月");


        // Type "3" hides the title bar that holds the month controls, and getData then sends no
        // month range.
        if ("3".equals(type)) {
            ll_title.setVisibility(View.GONE);
        }

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * Builds a GET with the token as the Authorization header. Each text filter is added only when
     * it is non-empty, and each list filter only when it is non-null and non-empty.
     */
    private void getData() {
        String url = ConstantUtils.getApplys;
        HttpUtils httpUtils = new HttpUtils();
        // Both cache expiries are set to 5 on this HttpUtils instance, which is created fresh for
        // each request.
        httpUtils.configDefaultHttpCacheExpiry(5 * 1);
        httpUtils.configCurrentHttpCacheExpiry(5 * 1);
        RequestParams params = new RequestParams();
        params.addHeader("Authorization", token);
        if (!TextUtils.isEmpty(title))
            params.addQueryStringParameter("title", title);
        if (!TextUtils.isEmpty(content))
            params.addQueryStringParameter("content", content);
        if (!TextUtils.isEmpty(department_id))
            params.addQueryStringParameter("department_id", department_id);
        if (apply_type != null && apply_type.size() > 0)
            params.addQueryStringParameter("apply_type", JsonUtils.toJSonStr(apply_type));
        UtilLog.e("tag", JsonUtils.toJSonStr(apply_type));
        if (apply_departments != null && apply_departments.size() > 0)
            params.addQueryStringParameter("apply_departments", JsonUtils.toJSonStr(apply_departments));
        if (handing_departments != null && handing_departments.size() > 0)
            params.addQueryStringParameter("handing_departments", JsonUtils.toJSonStr(handing_departments));
        // Paging parameters are always sent, taken from the current pageIndex and pageSize.
        params.addQueryStringParameter("pageIndex", +pageIndex + "");
        params.addQueryStringParameter("pageSize", +pageSize + "");
        // Outside type "3" the range is sent as separate year and month strings, set by initDatas
        // or by the picker's submit.
        if (!"3".equals(type)) {
            String substring = TimeUtil.parseTime(monthTime, TimeUtil.BAR_YMD).substring(0, 7);
            params.addQueryStringParameter("start_year", start_year);
            params.addQueryStringParameter("start_month", start_month);
            params.addQueryStringParameter("end_year", end_year);
            params.addQueryStringParameter("end_month", end_month);
        }
        params.addQueryStringParameter("type", type);
        if (is_all != null) {
            params.addQueryStringParameter("is_all", is_all);
        }
        UtilLog.e("tag", department_id + "--" + title + "--" + content + "--" + type);
        // The progress dialog is dismissed in both onSuccess and onFailure, so it closes whatever
        // the outcome.
        final Dialog dialog = Util.createProgressDialog(context, "正在请求");
        Util.showDialog(dialog, context);
        httpUtils.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                dialog.dismiss();
                loadSuccess();
                UtilLog.e("tag", responseInfo.result.toString());
                try {
                    JSONObject json = new JSONObject(responseInfo.result);
                    // A successful response is an object whose errcode "200" marks success and
                    // whose msg holds a JSON string decoded into ApplyItems. A missing key throws
                    // JSONException and is handled in the catch branch.
                    String errcode = json.getString("errcode");
                    String msg = json.getString("msg");
                    if (errcode.equals("200")) {
                        applyItems = JsonUtils.ToGson(msg, ApplyItems.class);
                        if (applyItems.applys != null && applyItems.applys.size() > 0) {
                            // The first page swaps in the server's list and a new adapter. Later
                            // pages are appended to that same list object, so notifyDataSetChanged
                            // is enough for the adapter to see them.
                            if (pageIndex == 1) {
                                posts = applyItems.applys;
                                applyAdapter = new ApplyAdapter();
                                xlv_applys.setAdapter(applyAdapter);
                            } else {
                                posts.addAll(applyItems.applys);
                                applyAdapter.notifyDataSetChanged();
                            }
                            // Under type "3" the host must be a CityToDoActivity. The number of
                            // loaded rows is written into its third tab title; for example, 20
                            // rows after page one gives 请示(20).
                            if (getActivity() != null && "3".equals(type)) {
                                ((CityToDoActivity) getActivity()).tabTitles.set(2, "请示(" + posts.size() + ")");
                                ((CityToDoActivity) getActivity()).changerTitle();
                            }
                        } else if (pageIndex == 1) {
                            // An empty first page clears the list and installs a new adapter before
                            // showing the no-data state, so no stale rows stay on screen.
                            posts.clear();
                            applyAdapter = new ApplyAdapter();
                            xlv_applys.setAdapter(applyAdapter);
                            loadNoData();
                        }
                        // The indicators are stopped after every "200" response. An empty later
                        // page leaves posts and the adapter untouched.
                        xlv_applys.stopLoadMore();
                        xlv_applys.stopRefresh();
                        xlv_applys.setPullLoadFinish();
                    } else {
                        // A server error on the first page replaces the list with the no-network
                        // state. On later pages the loaded rows stay, the page number is restored
                        // and the loading indicators are stopped.
                        if (pageIndex == 1) {
                            loadNonet();
                        } else {
                            pageIndex--;
                        }
                        xlv_applys.stopLoadMore();
                        xlv_applys.stopRefresh();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A response that cannot be parsed is handled like a server error code:
                    // no-network state on page 1, page rollback otherwise.
                    if (pageIndex == 1) {
                        loadNonet();
                    } else {
                        pageIndex--;
                    }
                    xlv_applys.stopLoadMore();
                    xlv_applys.stopRefresh();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                dialog.dismiss();
                // On a network failure the first page shows the no-network state. A failed later
                // page rolls pageIndex back and shows a toast; for example, if page 3 fails,
                // pageIndex returns to 2 so the next load-more asks for page 3 again.
                if (pageIndex == 1) {
                    loadNonet();
                } else {
                    pageIndex--;
                    ToastUtils.shortgmsg(context, "请求失败");
                }
                xlv_applys.stopLoadMore();
                xlv_applys.stopRefresh();
            }

        });

    }

    private void bindViews() {
        // The range labels tv_start_time and tv_end_time are bound here as well, because initDatas
        // and bindListener need them.
        xlv_applys = (MySwipeListView) view.findViewById(R.id.xlv_applys);
        tv_month_time = (TextView) view.findViewById(R.id.tv_month_time);
        tv_department = (TextView) view.findViewById(R.id.tv_department);
        ll_content = (LinearLayout) view.findViewById(R.id.ll_content);
        ll_title = (LinearLayout) view.findViewById(R.id.ll_title);
        tv_start_time = (TextView) view.findViewById(R.id.tv_start_time);
        tv_end_time = (TextView) view.findViewById(R.id.tv_end_time);
    }

    /**
     * Reads the fragment's posts field on every call, so it always reflects the list that getData
     * last assigned or appended to.
     */
    private class ApplyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return posts.size();
        }

        @Override
        public Object getItem(int position) {
            return posts.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;

            // A new row wraps the item layout and a swipe menu layout in a SwipeItemLayout and
            // caches its child views in a ViewHolder tag. A recycled row reuses that tag.
            if (convertView == null) {
                holder = new ViewHolder();
                View leftView = View.inflate(context, R.layout.item_instruction, null);
                View menuView = View.inflate(context, R.layout.item_applys_menu, null);
                convertView = new SwipeItemLayout(leftView, menuView, null, null);
                holder.tv_application_time = (TextView) convertView.findViewById(R.id.tv_application_time);
                holder.tv_application_name = (TextView) convertView.findViewById(R.id.tv_application_name);
                holder.tv_application_type = (TextView) convertView.findViewById(R.id.tv_application_type);
                holder.tv_status = (TextView) convertView.findViewById(R.id.tv_status);
                holder.tv_revoke = (TextView) convertView.findViewById(R.id.tv_revoke);
                holder.iv_time_out = (ImageView) convertView.findViewById(R.id.iv_time_out);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            if (posts.get(position).confirm_time != null) {
                holder.tv_application_time.setText(TimeUtil.parseTime(posts.get(position).confirm_time, TimeUtil.BAR_YMD));
            }
            holder.tv_application_name.setText(posts.get(position).title);
            String status = posts.get(position).status;

            // Status codes "-1" to "10" map to fixed labels and colours. Any other value blanks
            // the label, so a recycled row shows no stale status. Codes "6" and "9" share a label
            // but use different colours.
            if (status.equals("-1")) {
                holder.tv_status.setText("编辑中");
                holder.tv_status.setTextColor(getResources().getColor(R.color.font_gray));
            } else if (status.equals("0")) {
                holder.tv_status.setText("未查收");
                holder.tv_status.setTextColor(getResources().getColor(R.color.font_gray));
            } else if (status.equals("1")) {
                holder.tv_status.setText("已查收");
                holder.tv_status.setTextColor(getResources().getColor(R.color.font_green));
            } else if (status.equals("2")) {
                holder.tv_status.setText("处理中");
                holder.tv_status.setTextColor(getResources().getColor(R.color.font_green));
            } else if (status.equals("3")) {
                holder.tv_status.setText("审批中");
                holder.tv_status.setTextColor(getResources().getColor(R.color.font_green));
            } else if (status.equals("4")) {
                holder.tv_status.setText("已通过");
                holder.tv_status.setTextColor(getResources().getColor(R.color.font_blue));
            } else if (status.equals("5")) {
                holder.tv_status.setText("已归档");
                holder.tv_status.setTextColor(getResources().getColor(R.color.font_blue));
            } else if (status.equals("6")) {
                holder.tv_status.setText("已驳回");
                holder.tv_status.setTextColor(getResources().getColor(R.color.font_gray));
            } else if (status.equals("7")) {
                holder.tv_status.setText("已撤销");
                holder.tv_status.setTextColor(getResources().getColor(R.color.font_red));
            } else if (status.equals("8")) {
                holder.tv_status.setText("已退件");
                holder.tv_status.setTextColor(getResources().getColor(R.color.font_red));
            } else if (status.equals("9")) {
                holder.tv_status.setText("已驳回");
                holder.tv_status.setTextColor(getResources().getColor(R.color.font_red));
            } else if (status.equals("10")) {
                holder.tv_status.setText("资料待补充");
                holder.tv_status.setTextColor(getResources().getColor(R.color.font_yellow));
            } else {
                holder.tv_status.setText("");
            }
            holder.tv_application_type.setText(posts.get(position).apply_type_name);

            // The displayed date is insert_time formatted with BAR_YMD. A null insert_time clears
            // the text, so a recycled row keeps no old date.
            if (posts.get(position).insert_time != null) {
                holder.tv_application_time.setText(TimeUtil.parseTime(posts.get(position).insert_time, TimeUtil.BAR_YMD));
            }else{
                holder.tv_application_time.setText("");
            }
            // The revoke button appears only on entries with status "0" that the current user
            // applied for. Every other row hides it, which resets recycled rows.
            if ("0".equals(posts.get(position).status)&&local_user_id.equals(posts.get(position).apply_user)) {
                holder.tv_revoke.setVisibility(View.VISIBLE);
            } else {
                holder.tv_revoke.setVisibility(View.GONE);
            }

            // is_timeout "1" and "2" select different badge drawables. Any other value hides the
            // badge.
            if ("1".equals(posts.get(position).is_timeout)) {
                holder.iv_time_out.setVisibility(View.VISIBLE);
                holder.iv_time_out.setImageDrawable(getResources().getDrawable(R.drawable.over_time));
            } else if ("2".equals(posts.get(position).is_timeout)) {
                holder.iv_time_out.setVisibility(View.VISIBLE);
                holder.iv_time_out.setImageDrawable(getResources().getDrawable(R.drawable.notice_over_time));
            } else {
                holder.iv_time_out.setVisibility(View.GONE);
            }

            // The listener is set again on every bind so it captures this row's position and not
            // the position the recycled view was first built for. Revoking sends status "7"
            // without an apply_unit_id.
            holder.tv_revoke.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    revokeApply(posts.get(position).apply_id, "7", null);
                }
            });
            return convertView;
        }

    }

    /**
     * Static, so holders keep no reference to the fragment. It only caches the child views of one
     * row.
     */
    static class ViewHolder {
        public TextView tv_application_time;
        public TextView tv_application_name;
        public TextView tv_application_type;
        public TextView tv_status;
        public TextView tv_revoke;
        public ImageView iv_time_out;

    }

    /**
     * Range bounds as strings: a four-digit year and a two-digit month cut from the date text.
     * getData sends them unchanged.
     */
    private String start_year, end_year, start_month, end_month;
    private TextView tv_start_time;
    private TextView tv_end_time;

    private void fetchIntent() {
        // Token and user id come from shared preferences and default to null. getData adds the
        // Authorization header with whatever value the token holds.
        token = SpUtils.getInstance(context).getString("token", null);
        // Needs non-null arguments. type, department_id and permissions are read from keys with
        // the same names.
        type = getArguments().getString("type");
        department_id = getArguments().getString("department_id");
        permissions = (List<GetUserPermissions.Permission>) getArguments().getSerializable("permissions");
        local_user_id = SpUtils.getInstance(context).get("user_id", null);
    }

    /**
     * Picker modes for the two range bounds. 0, used by the month label, matches neither, so it
     * skips the bound-specific branches.
     */
    private static final int STARTTIME = 1;
    private static final int ENDTIME = 2;

    /**
     * The int parameter type hides the String field type inside this method. The field stays
     * unchanged.
     */
    private void showMonthTimePicker(final int type) {
        final PopupWindow pw_timepicker = new PopupWindow(context);
        pw_timepicker.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        pw_timepicker.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        View view = View.inflate(context, R.layout.pw_show_time_picker, null);
        TimePickerView tpv_base = (TimePickerView) view.findViewById(R.id.tpv_base);
        tpv_base.setPickerType(4);
        // The picker is seeded from the label text plus a fixed day-and-time suffix, so setTime
        // gets a full date string. Mode 0 seeds nothing.
        if (type == STARTTIME) {
            tpv_base.setTime(tv_start_time.getText() + "00日  00:00:00");

        } else if (type == ENDTIME) {
            tpv_base.setTime(tv_end_time.getText() + "00日  00:00:00");
        }
        TextView tv_cancle = (TextView) view.findViewById(R.id.tv_cancle);
        TextView tv_submit = (TextView) view.findViewById(R.id.tv_submit);
        TextView tv_clear = (TextView) view.findViewById(R.id.tv_clear);
        tpv_base.setOnTimeChangeListener(new TimePickerView.OnTimeChangeListener() {

            @Override
            public void getTime(String time) {
                Log.e("TAG", "timetime" + time);
                monthTime = TimeUtil.date2TimeStamp(time.substring(0, 8), "yyyy年MM月") + "";
                Log.e("TAG", "timetime" + time.substring(0, 8));
            }
        });
        tv_submit.
                setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Formats monthTime back with ZI_YMD and cuts the year and month at the
                        // same character positions as initDatas. An empty monthTime falls back to
                        // the current month.
                        if (!TextUtils.isEmpty(monthTime)) {
                            tv_month_time.setText(TimeUtil.parseTime(monthTime, TimeUtil.ZI_YMD).substring(0, 8));

                            if (type == STARTTIME) {
                                start_year = TimeUtil.parseTime(monthTime, TimeUtil.ZI_YMD).substring(0, 4);
                                start_month = TimeUtil.parseTime(monthTime, TimeUtil.ZI_YMD).substring(5, 7);
                                tv_start_time.setText(start_year + "年" + start_month + "月");

                            } else if (type == ENDTIME) {
                                end_year = TimeUtil.parseTime(monthTime, TimeUtil.ZI_YMD).substring(0, 4);
                                end_month = TimeUtil.parseTime(monthTime, TimeUtil.ZI_YMD).substring(5, 7);
                                tv_end_time.setText(end_year + "年" + end_month + "月");

                            }

                        } else {
                            monthTime = TimeUtil.date2TimeStamp(TimeUtil.getCurTime().substring(0, 8), "yyyy年MM月") + "";
                            tv_month_time.setText(TimeUtil.getCurTime().substring(0, 8));
                            if (type == STARTTIME) {
                                start_year = TimeUtil.getCurTime().substring(0, 4);
                                start_month = TimeUtil.getCurTime().substring(5, 7);
                                tv_start_time.setText(start_year + "年" + start_month + "月");

                            } else if (type == ENDTIME) {
                                end_year = TimeUtil.getCurTime().substring(0, 4);
                                end_month = TimeUtil.getCurTime().substring(5, 7);
                                tv_end_time.setText(end_year + "年" + end_month + "月");

                            }
                        }
                        // Any submit reloads from page 1 so the list matches the new range.
                        pageIndex = 1;
                        getData();
                        pw_timepicker.dismiss();
                    }
                })

        ;
        tv_cancle.

                setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        pw_timepicker.dismiss();
                    }
                })

        ;


        // Dims the screen while the picker is open. The dismiss listener restores it for submit,
        // cancel and outside taps alike.
        Util.setScreenAlpha(getActivity(), 0.7f);

        pw_timepicker.setContentView(view);
        // A background drawable lets the focusable, outside-touchable window close when the user
        // taps outside it.
        pw_timepicker.setBackgroundDrawable(new BitmapDrawable());
        pw_timepicker.setFocusable(true);
        pw_timepicker.setOutsideTouchable(true);
        pw_timepicker.setAnimationStyle(R.style.PopupwindowBottomAnimation);
        pw_timepicker.showAtLocation(ll_content, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        pw_timepicker.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                Util.setScreenAlpha(getActivity(), 1.0f);
            }
        });

    }

    /**
     * Sends a PUT with apply_id, an optional apply_unit_id and the target status, leaving out null
     * ids. On "200" it reloads page 1 so the row shows its new status. Otherwise it toasts the
     * server's msg, and parse or network failures toast a generic message.
     */
    private void revokeApply(final String apply_id, final String status, final String apply_unit_id) {
        String url = ConstantUtils.revokeApply;
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addHeader("Authorization", token);
        if (apply_id != null)
            params.addQueryStringParameter("apply_id", apply_id);
        if (apply_unit_id != null)
            params.addQueryStringParameter("apply_unit_id", apply_unit_id);
        params.addQueryStringParameter("status", status);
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
                    ToastUtils.shortgmsg(context, "请求失败");
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                dialog.dismiss();
                ToastUtils.shortgmsg(context, "请求失败");
            }

        });

    }


    /**
     * Requests departments with unitTypeSeq 2 and decodes them into OverseePerformDepartment. The
     * department list is only inspected, so apart from the dialog and loadSuccess, no fragment
     * state changes.
     */
    private void getDepartment() {
        String url = ConstantUtils.overseePerformDepartment;
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addHeader("Authorization", token);

        params.addQueryStringParameter("unitTypeSeq", 2 + "");
        final Dialog dialog = Util.createProgressDialog(context, "正在请求");
        Util.showDialog(dialog, context);
        httpUtils.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {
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
                        OverseePerformDepartment overseePerformDepartment = JsonUtils.ToGson(msg, OverseePerformDepartment.class);
                        if (overseePerformDepartment.department != null) {
                            overseePerformDepartment.department.size();
                        }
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

}
