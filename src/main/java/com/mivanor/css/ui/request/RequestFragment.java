/*
 * Shows a paged, filterable list of applications for the signed-in user, loaded from the server
 * with the saved token and drawn through the inner adapter and view holder. Every load goes
 * through getData, which sends the current filters and the next page number. Setting pageIndex to
 * 0 first restarts at page 1, while onMoreAsked calls getData without a reset to append the next
 * page. Page 1 results replace the list, later pages are appended, and late responses are
 * discarded by comparing each request's captured page with pageIndex. Taps open the editor or a
 * detail page, and long presses offer revoke or delete from a bottom popup.
 */
package com.mivanor.css.ui.request;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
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
import com.mivanor.css.bean.ApplyListBean;
import com.mivanor.css.bean.GetUserPermissions;
import com.mivanor.css.fragment.BaseFragment;
import com.mivanor.css.ui.KeyProject.CityToDoActivity;
import com.mivanor.css.utils.ConstantUtils;
import com.mivanor.css.utils.JsonUtils;
import com.mivanor.css.utils.SpUtils;
import com.mivanor.css.utils.TimeUtil;
import com.mivanor.css.utils.ToastUtils;
import com.mivanor.css.utils.Util;
import com.mivanor.css.utils.UtilLog;
import com.mivanor.css.view.DividerItemDecoration;
import com.mivanor.css.view.RecyclerItemClickListener;
import com.mivanor.css.view.TimePickerView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 请示列表页面
 */
public class RequestFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, OnMoreListener {
    /**
     * Request codes for startActivityForResult.
     */
    private static final int ADD_REQUEST = 1;
    /**
     * Both request codes lead to the same page-1 reload in onActivityResult. They only record
     * which screen was opened.
     */
    private static final int FINISH_TASK = 2;

    /**
     * Root view returned by createViewLoad. cancelOrDelete and showMonthTimePicker declare their
     * own local view for the popup content, which hides this field inside those methods.
     */
    private View view;
    /**
     * Read once in fetchIntent and sent as the Authorization header on every list, delete and
     * revoke request.
     */
    private String token;
    private SuperRecyclerView super_recycler_view;
    /**
     * Backing list for the adapter and the click handlers. Page 1 replaces this reference with the
     * server's list, and later pages append to it, so click positions match adapter positions.
     */
    private List<ApplyListBean.ApplyBean> applyBeanList = new ArrayList<>();
    /**
     * Last parsed list response. onMoreAsked reads totalRecorder from it to decide whether more
     * pages exist.
     */
    private ApplyListBean applyListBean;
    private RequestListAdapter requestListAdapter;
    /**
     * Number of the last requested page. getData increments it before sending, so 0 means the next
     * call asks for page 1. Example: a refresh sets 0, getData sends 1, and each later load-more
     * sends 2, 3 and so on.
     */
    private int pageIndex = 0;
    private int pageSize = 20;
    /**
     * Kept as a field so the revoke, delete and cancel listeners built in cancelOrDelete can
     * dismiss the popup.
     */
    private PopupWindow pw;
    /**
     * Argument value sent as the "type" query parameter. With "3", the date bar is hidden, no
     * start_time or end_time is sent, and page 1 updates a tab title in the host activity.
     */
    private String type;
    /**
     * startTime and endTime hold timestamps as strings, produced by TimeUtil.date2TimeStamp.
     * getData compares them with Integer.parseInt, so both must parse as int.
     */
    private String startTime;
    private List<GetUserPermissions.Permission> permissions = new ArrayList<>();
    private String endTime;
    private LinearLayout ll_content;
    private TextView tv_start_time;
    private TextView tv_end_time;
    /**
     * Title search text. A null or empty value means getData sends no title parameter.
     */
    private String title;
    /**
     * Sent with every list request. It changes only through refreshType.
     */
    private String is_all = "0";
    private String content; // 附加搜索条件
    /**
     * Sent as a JSON string only when the list is non-null and non-empty. It is set only by
     * refresh(String, String, List).
     */
    private List<Integer> apply_types = new ArrayList<>(); // 请示类型的筛选
    private EditText edit_search;
    private ImageView iv_search;
    private LinearLayout ll_search;
    private LinearLayout ll_select_time;
    private TextView tv_search_cancel;

    @Override
    public View initView() {
        // The root view must exist before bindViews looks up children. bindViews must run before
        // initDatas, which writes the date labels and configures the recycler view. No data is
        // requested here; onResume loads page 1.
        view = createViewLoad(R.layout.fragment_request, R.id.tv_month_time, R.id.super_recycler_view);
        fetchIntent();
        bindViews();
        initDatas();
        bindListener();
        return view;
    }

    private void fetchIntent() {
        // The fragment must be created with arguments holding "type" and a serializable
        // "permissions" list. getArguments() returns null when none were set, and this line would
        // then throw.
        token = SpUtils.getInstance(context).getString("token", null);
        type = getArguments().getString("type");
        permissions = (List<GetUserPermissions.Permission>) getArguments().getSerializable("permissions");
    }

    private void bindViews() {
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

    @Override
    public void onResume() {
        super.onResume();
        // Reloads page 1 on every resume, including the first display. Returning from any screen
        // therefore refreshes the list.
        pageIndex = 0;
        getData();
    }

    private void bindListener() {
        tv_start_time.setOnClickListener(this);
        tv_end_time.setOnClickListener(this);
        iv_search.setOnClickListener(this);
        tv_search_cancel.setOnClickListener(this);
        // Pressing Enter in the search box runs a title search. Blank text only shows a toast and
        // keeps the previous title. Returning false leaves the key event to the EditText's own
        // handling.
        edit_search.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (TextUtils.isEmpty(edit_search.getText().toString().trim())) {
                        ToastUtils.shortgmsg(context, "搜索标题不能为空！");
                    } else {
                        title = edit_search.getText().toString().trim();
                        // Resetting pageIndex to 0 and setting isFirst makes getData request page
                        // 1 and call loadStart.
                        pageIndex = 0;
                        isFirst = true;
                        getData();
                    }
                }
                return false;
            }
        });
        super_recycler_view.addOnItemTouchListener(new RecyclerItemClickListener(context, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // 跳转到详情
                ApplyListBean.ApplyBean applyBean = applyBeanList.get(position);
                // Type "1" rows in status "-1" or "1" (editing and revoked in the adapter labels)
                // reopen the editor under ADD_REQUEST. Types "1", "2" and "3" otherwise open the
                // detail page under FINISH_TASK. Rows of any other type do nothing on click.
                if ("1".equals(applyBean.type) && ("-1".equals(applyBean.status) || "1".equals(applyBean.status))) {
                    Intent intent = new Intent(context, AddNewRequestActivity.class);
                    intent.putExtra("apply_id", applyBean.apply_id);
                    startActivityForResult(intent, ADD_REQUEST);
                } else if ("1".equals(applyBean.type)) {/* 请示 */
                    Intent intent = new Intent(context, RequestParentDetailActivity.class);
                    intent.putExtra("apply_id", applyBean.apply_id);
                    intent.putExtra("type", applyBean.type);
                    startActivityForResult(intent, FINISH_TASK);
                } else if ("2".equals(applyBean.type)) {/* 行文 */
                    Intent intent = new Intent(context, RequestParentDetailActivity.class);
                    intent.putExtra("apply_id", applyBean.apply_id);
                    // Beyond apply_id and type, rows of type "2" also pass au_id to the shared
                    // detail activity.
                    intent.putExtra("au_id", applyBean.au_id);
                    intent.putExtra("type", applyBean.type);
                    startActivityForResult(intent, FINISH_TASK);
                } else if ("3".equals(applyBean.type)) {/* 邀请 */
                    Intent intent = new Intent(context, RequestParentDetailActivity.class);
                    intent.putExtra("apply_id", applyBean.apply_id);
                    // Rows of type "3" pass ac_id instead of au_id.
                    intent.putExtra("ac_id", applyBean.ac_id);
                    intent.putExtra("type", applyBean.type);
                    startActivityForResult(intent, FINISH_TASK);
                }
            }

            @Override
            public void onLongClick(View view, int position) {
                // Options are offered only to the row's applicant, found by matching the stored
                // user_id against apply_user. Negative positions are ignored.
                String user_id = SpUtils.getInstance(context).getString("user_id", "");
                if (position >= 0) {
                    boolean cancel = false, delete = false;
                    // Revoke is allowed only for type "1" rows in status "0", labelled 未查收 by the
                    // adapter. Delete is allowed for statuses "-1", "0" and "1". Example: the
                    // user's own row in status "0" gets both options, "-1" gets delete only, and
                    // "3" gets neither, so no popup appears.
                    if ("1".equals(applyBeanList.get(position).type) && "0".equals(applyBeanList.get(position).status)
                            && user_id.equals(applyBeanList.get(position).apply_user)) {
                        cancel = true;
                    }
                    if ("1".equals(applyBeanList.get(position).type) &&
                            ("-1".equals(applyBeanList.get(position).status) || "0".equals(applyBeanList.get(position).status)
                                    || "1".equals(applyBeanList.get(position).status)) && user_id.equals(applyBeanList.get(position).apply_user)) {
                        delete = true;
                    }
                    if (cancel || delete) {   //撤销或者删除
                        cancelOrDelete(cancel, delete, applyBeanList.get(position).apply_id);
                    }
                }
            }

        }));
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.iv_search://搜索
                ll_select_time.setVisibility(View.GONE);
                ll_search.setVisibility(View.VISIBLE);
                break;
            case R.id.tv_search_cancel://取消搜索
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
            default:
                break;
        }
    }

    /**
     * @Description: 请示的撤销或者删除
     */
    private void cancelOrDelete(boolean cancel, boolean delete, final String apply_id) {
        // Builds a new bottom popup on each long press, with delete in tv_one and revoke in
        // tv_two; tv_three and tv_four are hidden. The screen is dimmed to 0.7 while the popup
        // shows and restored to 1.0 on dismiss.
        pw = new PopupWindow(context);
        View view = View.inflate(context, R.layout.pw_cad_design, null);
        pw.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        pw.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        pw.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                Util.setScreenAlpha(getActivity(), 1.0f);
            }
        });
        TextView tv_one = (TextView) view.findViewById(R.id.tv_one);
        TextView tv_two = (TextView) view.findViewById(R.id.tv_two);
        TextView tv_three = (TextView) view.findViewById(R.id.tv_three);
        TextView tv_four = (TextView) view.findViewById(R.id.tv_four);
        TextView tv_cancel = (TextView) view.findViewById(R.id.tv_cancel);
        View view_one = view.findViewById(R.id.view_one);
        // view_one, the divider between the two options, is hidden when either option is missing.
        // It therefore shows only when both revoke and delete are offered.
        if (cancel) {
            tv_two.setVisibility(View.VISIBLE);
        } else {
            tv_two.setVisibility(View.GONE);
            view_one.setVisibility(View.GONE);
        }
        if (delete) {
            tv_one.setVisibility(View.VISIBLE);
        } else {
            tv_one.setVisibility(View.GONE);
            view_one.setVisibility(View.GONE);
        }

        tv_one.setText("删除");
        tv_two.setText("撤销");
        tv_three.setVisibility(View.GONE);
        tv_four.setVisibility(View.GONE);
        tv_one.setOnClickListener(new View.OnClickListener() {// 删除
            @Override
            public void onClick(View v) {
                // Each option dismisses the popup before starting its request, which then shows
                // its own progress dialog.
                pw.dismiss();
                deleteTask(apply_id);
            }
        });
        tv_two.setOnClickListener(new View.OnClickListener() {// 撤销
            @Override
            public void onClick(View v) {
                pw.dismiss();
                overseeStatus(apply_id);
            }
        });
        tv_cancel.setOnClickListener(new View.OnClickListener() {// 取消
            @Override
            public void onClick(View v) {
                pw.dismiss();
            }
        });
        Util.setScreenAlpha(getActivity(), 0.7f);
        pw.setContentView(view);
        pw.setBackgroundDrawable(new BitmapDrawable());
        pw.setFocusable(true);
        pw.setOutsideTouchable(true);// 点击空白处时，隐藏掉pop窗口
        pw.setAnimationStyle(R.style.PopupwindowBottomAnimation);// 动画效果
        // Anchored to ll_content at the bottom centre, shifted 20 px left.
        pw.showAtLocation(ll_content, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, -20, 0);
        pw.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                Util.setScreenAlpha(getActivity(), 1.0f);
            }
        });
    }

    /**
     * 初始化方法
     */
    private void initDatas() {
        // The default range runs from the first day of the current month to today. The code relies
        // on getCurTime beginning in the "yyyy年MM月dd日" pattern. Its first 8 characters give year
        // and month, and "01日" is appended to form the month's first day. Its first 11 characters
        // give today's full date. The same strings become the labels.
        startTime = TimeUtil.date2TimeStamp(TimeUtil.getCurTime().substring(0, 8) + "01" + "日", "yyyy年MM月dd日") + "";
        endTime = TimeUtil.date2TimeStamp(TimeUtil.getCurTime().substring(0, 11), "yyyy年MM月dd日") + "";
        tv_start_time.setText(TimeUtil.getCurTime().substring(0, 8) + "01" + "日");
        tv_end_time.setText(TimeUtil.getCurTime().substring(0, 11));
        UtilLog.e("tag", startTime + "--startTime");
        super_recycler_view.setLayoutManager(new LinearLayoutManager(context));
        super_recycler_view.getSwipeToRefresh().setColorSchemeResources(R.color.title_red, R.color.title_red, R.color.title_red, R.color.title_red);
        super_recycler_view.addItemDecoration(new DividerItemDecoration(context, LinearLayoutManager.VERTICAL));
        // The fragment receives both pull-to-refresh (onRefresh) and load-more (onMoreAsked)
        // callbacks.
        super_recycler_view.setRefreshListener(this);
        super_recycler_view.setOnMoreListener(this);
        // Type "3" lists have no date filter: the bar is hidden here, and getData skips the range
        // for them.
        if ("3".equals(type)) {
            ll_select_time.setVisibility(View.GONE);
        }
    }

    /**
     * @Description: 刷新数据
     */
    private void getData() {
        // Builds a GET request with the Authorization header and the filters. title, content and
        // apply_types are added only when present, while type, pageIndex, pageSize and is_all are
        // always sent.
        String url = ConstantUtils.getApplyTwos;
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.configDefaultHttpCacheExpiry(1000);
        httpUtils.configDefaultHttpCacheExpiry(1000);
        RequestParams params = new RequestParams();
        params.addHeader("Authorization", token);
        UtilLog.e("tag", type + "--startTime:" + startTime);
        params.addQueryStringParameter("type", type);
        if (!TextUtils.isEmpty(title)) {
            params.addQueryStringParameter("title", title);
        }
        if (!TextUtils.isEmpty(content)) {
            params.addQueryStringParameter("content", content);
        }
        if (apply_types != null && apply_types.size() > 0) {
            params.addQueryStringParameter("apply_types", JsonUtils.toJSonStr(apply_types));
        }
        // For any type other than "3", the range is checked before anything else. An end earlier
        // than the start shows a toast and returns before pageIndex is incremented, so paging is
        // left unchanged.
        if (!"3".equals(type)) {
            if (Integer.parseInt(endTime) < Integer.parseInt(startTime)) {
                ToastUtils.shortgmsg(context, "结束时间不能小于开始时间");
                return;
            }
            params.addQueryStringParameter("start_time", startTime + "");
            params.addQueryStringParameter("end_time", endTime + "");
        }
        // The page number is advanced before sending and captured in requestPage. This lets the
        // callbacks tell whether a reset or another page request happened while this one was in
        // flight.
        pageIndex++;
        final int requestPage = pageIndex;
        params.addQueryStringParameter("pageIndex", pageIndex + "");
        params.addQueryStringParameter("pageSize", pageSize + "");
        params.addQueryStringParameter("is_all", is_all + "");
        // isFirst is inherited. loadStart runs only when an action set the flag, and the flag is
        // then cleared, so load-more and plain refreshes skip it.
        if (isFirst) {
            loadStart();
            isFirst = false;
        }
        httpUtils.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // A later page that arrives after the list was reset to page 1 is dropped.
                if (requestPage > pageIndex) {
                    return;
                }
                // The response is expected as JSON with "errcode" and "msg". When errcode is
                // "200", msg holds the list payload for ApplyListBean. A missing key throws
                // JSONException, which is handled like an empty result.
                loadSuccess();
                UtilLog.e("tag", responseInfo.result.toString());
                try {
                    JSONObject json = new JSONObject(responseInfo.result);
                    String str = json.getString("errcode");
                    String msg = json.getString("msg");
                    if (str.equals("200")) {
                        applyListBean = JsonUtils.ToGson(msg, ApplyListBean.class);
                        if (applyListBean.applys != null && applyListBean.applys.size() > 0) {
                            // Page 1 installs the server's list and a new adapter and stops the
                            // load-more state. Later pages append and notify the existing adapter.
                            // The adapter reads applyBeanList on each bind, so it follows the
                            // replaced reference.
                            if (pageIndex == 1) {
                                // With type "3", the host must be a CityToDoActivity. Its third
                                // tab title gets the total, so a totalRecorder of 7 gives "请示(7)".
                                // This happens only when page 1 is non-empty.
                                if (getActivity() != null && "3".equals(type)) {
                                    ((CityToDoActivity) getActivity()).tabTitles.set(2, "请示" + "(" + applyListBean.totalRecorder + ")");
                                    ((CityToDoActivity) getActivity()).changerTitle();
                                }
                                applyBeanList.clear();
                                applyBeanList = applyListBean.applys;
                                requestListAdapter = new RequestListAdapter();
                                super_recycler_view.setAdapter(requestListAdapter);
                                super_recycler_view.setLoadingMore(false);
                            } else {
                                applyBeanList.addAll(applyListBean.applys);
                                requestListAdapter.notifyDataSetChanged();
                            }
                        } else {
                            // An empty list, a non-200 errcode or unparseable JSON each show the
                            // no-data state on page 1. On later pages they only show a "no more
                            // data" toast.
                            if (pageIndex == 1) {
                                loadNoData();
                            } else {
                                ToastUtils.shortgmsg(context, "没有更多数据了");
                            }
                        }
                    } else {
                        if (pageIndex == 1) {
                            loadNoData();
                        } else {
                            ToastUtils.shortgmsg(context, "没有更多数据了");
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (pageIndex == 1) {
                        loadNoData();
                    } else {
                        ToastUtils.shortgmsg(context, "没有更多数据了");
                    }
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                // A failure for a superseded request is ignored. Otherwise pageIndex is rolled
                // back so the same page is asked for again. Example: page 3 fails, pageIndex
                // returns to 2, and the next onMoreAsked requests page 3. Only a page-1 failure
                // shows the no-data state.
                if (requestPage != pageIndex) {
                    return;
                }
                pageIndex--;
                if (requestPage == 1) {
                    loadNoData();
                }
            }
        });
    }

    @Override
    public void onReloadClick() {
        // The reload action of the inherited error state restarts the list at page 1 with the
        // current filters.
        super.onReloadClick();
        pageIndex = 0;
        getData();
    }

    /**
     * @Description: 筛选条件刷新数据
     */

    public void refresh(String title, String content, List<Integer> apply_types) {
        // Replaces all three extra filters, then reloads page 1. Null or empty values drop the
        // matching query parameters.
        this.title = title;
        this.content = content;
        this.apply_types = apply_types;
        refresh();
    }

    public void refresh() {
        pageIndex = 0;
        getData();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A RESULT_OK from either the editor or the detail page reloads page 1. Other result codes
        // leave the list as it is.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == FINISH_TASK) {
                pageIndex = 0;
                getData();
            } else if (requestCode == ADD_REQUEST) {
                pageIndex = 0;
                getData();
            }
        }
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh drops the title filter but keeps content, apply_types, the date range
        // and is_all.
        title = null;
        pageIndex = 0;
        getData();
    }

    @Override
    public void onMoreAsked(int overallItemsCount, int itemsBeforeMore,
                            int maxLastVisiblePosition) {

        // Hides the more-progress view at once. The next page is requested only while fewer rows
        // are loaded than totalRecorder. Example: with pageSize 20 and 45 records, 40 loaded rows
        // trigger page 3, and 45 stop further requests. This relies on an earlier successful load
        // having set applyListBean.
        super_recycler_view.getMoreProgressView().setVisibility(View.GONE);
        UtilLog.e("onMoreAsked", applyBeanList.size() + "");
        UtilLog.e("onMoreAsked", applyListBean.totalRecorder + "");
        if (applyBeanList.size() < applyListBean.totalRecorder) {
            getData();
        }
    }

    /**
     * @Description: 按是否全部刷新数据列表
     */
    public void refreshType(String is_all) {
        // Switches the is_all filter, clears the title (empty means it is not sent), and reloads
        // from page 1.
        this.is_all = is_all;
        pageIndex = 0;
        title = "";
        getData();
    }

    /**
     * @Description: 删除
     */
    private void deleteTask(String apply_id) {
        // Sends a DELETE to applyDel followed by "/" and the id, with the token. errcode "200"
        // shows a toast and reloads page 1. Another errcode shows the server's msg. A parse error
        // or network failure shows 删除失败. The progress dialog is dismissed in both callbacks.
        String url = ConstantUtils.applyDel + "/" + apply_id;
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
                    String str = json.getString("errcode");
                    String msg = json.getString("msg");
                    if (str.equals("200")) {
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

    /**
     * @Description: 撤销
     */
    private void overseeStatus(String apply_id) {
        // Works like deleteTask but sends a POST to applyRevoke followed by "/" and the id. On
        // errcode "200" it shows 修改成功 and reloads page 1. Failures show 撤销失败.
        String url = ConstantUtils.applyRevoke + "/" + apply_id;
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addHeader("Authorization", token);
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
                    String str = json.getString("errcode");
                    String msg = json.getString("msg");
                    if (str.equals("200")) {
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

    class RequestListAdapter extends RecyclerView.Adapter<LocalViewHolder> {
        @Override
        public LocalViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated with a null parent, so the row is not attached here; the RecyclerView adds
            // it.
            View view = View.inflate(context, R.layout.item_apply_list, null);
            LocalViewHolder viewHolder = new LocalViewHolder(view);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(LocalViewHolder holder, int position) {
            // Reads the fragment's current applyBeanList at bind time, which is the list installed
            // by the latest page-1 response.
            final ApplyListBean.ApplyBean applyBean = applyBeanList.get(position);
            holder.tv_name.setText(applyBean.title + "");
            holder.tv_type.setText(applyBean.apply_type_name);
            // Holders are reused, so every branch sets visibility explicitly. "1" shows the
            // over_time image, "2" shows advance_time, and anything else hides the image.
            if ("1".equals(applyBean.is_timeout)) {
                holder.iv_over_time.setVisibility(View.VISIBLE);
                holder.iv_over_time.setImageResource(R.drawable.over_time);
            } else if ("2".equals(applyBean.is_timeout)) {
                holder.iv_over_time.setVisibility(View.VISIBLE);
                holder.iv_over_time.setImageResource(R.drawable.advance_time);
            } else {
                holder.iv_over_time.setVisibility(View.GONE);
            }
            // insert_time is formatted with BAR_YMD. An empty value clears any text left from a
            // reused holder.
            if (!TextUtils.isEmpty(applyBean.insert_time)) {
                holder.tv_time.setText("来文时间：" + TimeUtil.parseTime(applyBean.insert_time, TimeUtil.BAR_YMD));
            } else {
                holder.tv_time.setText("");
            }
            // Status codes depend on the row type: type "1" uses "-1" to "12", type "2" uses "20"
            // to "22", and type "3" uses "31" and "32". A code outside these sets leaves the
            // status text unchanged.
            String status = applyBean.status;

            /* 请示 */
            if ("1".equals(applyBean.type)) {
                if ("-1".equals(status)) {  //编辑中
                    holder.tv_status.setText("编辑中");
                } else if ("0".equals(status)) {//未查收
                    holder.tv_status.setText("未查收");
                } else if ("1".equals(status)) {   //已撤销
                    holder.tv_status.setText("已撤销");
                } else if ("2".equals(status)) { // 已驳回
                    holder.tv_status.setText("已驳回");
                } else if ("3".equals(status)) {// 已查收
                    holder.tv_status.setText("已查收");
                } else if ("4".equals(status)) {// 拟办意见
                    // Statuses "4" and "5" prefix the label with the receiver's position name and
                    // user name.
                    holder.tv_status.setText(applyBean.receive_position_name + applyBean.receive_user_name + "拟办意见");
                } else if ("5".equals(status)) {//已拟办意见
                    holder.tv_status.setText(applyBean.receive_position_name + applyBean.receive_user_name + "已拟办意见");
                } else if ("6".equals(status)) {  // 处理中
                    holder.tv_status.setText("处理中");
                } else if ("7".equals(status)) { //资料待补充
                    holder.tv_status.setText("资料待补充");
                } else if ("8".equals(status)) {
                    // For status "8", is_after "1" means staff approval. is_after "2" names the
                    // approver by task_type: "1" gives 市委书记 and anything else gives 市长. Other
                    // is_after values give the generic 审批中.
                    if ("1".equals(applyBean.is_after)) {// 工作人员审批
                        holder.tv_status.setText("工作人员审批中");
                    } else if ("2".equals(applyBean.is_after)) { // 市委书记、市长审批
                        if ("1".equals(applyBean.task_type)) { // 市委书记
                            holder.tv_status.setText("市委书记审批中");
                        } else { // 市长
                            holder.tv_status.setText("市长审批中");
                        }
                    } else {
                        holder.tv_status.setText("审批中");
                    }
                } else if ("9".equals(status)) { // 通过
                    // Statuses "9" (passed) and "10" (rejected) pick the approver by task_type,
                    // "1" for 市委书记 and "2" for 市长. is_after "3" marks a direct decision and "4"
                    // one passed on by staff.
                    if ("1".equals(applyBean.task_type)) {
                        if ("3".equals(applyBean.is_after)) { // 市委书记通过
                            holder.tv_status.setText("市委书记已通过");
                        } else if ("4".equals(applyBean.is_after)) { // 市委书记通过（工作人员转）
                            holder.tv_status.setText("市委书记已通过(工作人员转)");
                        }
                    } else if ("2".equals(applyBean.task_type)) {
                        if ("3".equals(applyBean.is_after)) { // 市长通过
                            holder.tv_status.setText("市长已通过");
                        } else if ("4".equals(applyBean.is_after)) { // 市长通过（工作人员转）
                            holder.tv_status.setText("市长已通过(工作人员转)");
                        }
                    }
                } else if ("10".equals(status)) { // 驳回
                    if ("1".equals(applyBean.task_type)) {
                        if ("3".equals(applyBean.is_after)) { // 市委书记驳回
                            holder.tv_status.setText("市委书记已驳回");
                        } else if ("4".equals(applyBean.is_after)) { // 市委书记驳回（工作人员转）
                            holder.tv_status.setText("市委书记已驳回(工作人员转)");
                        }
                    } else if ("2".equals(applyBean.task_type)) {
                        if ("3".equals(applyBean.is_after)) { // 市长驳回
                            holder.tv_status.setText("市长已驳回");
                        } else if ("4".equals(applyBean.is_after)) { // 市长驳回（工作人员转）
                            holder.tv_status.setText("市长已驳回(工作人员转)");
                        }
                    }
                } else if ("11".equals(status)) {  // 已归档
                    holder.tv_status.setText("已归档");
                } else if ("12".equals(status)) { //已退件
                    holder.tv_status.setText("已退件");
                }
            } else if ("2".equals(applyBean.type)) { /* 行文 */
                if ("20".equals(status)) {  //未处理
                    holder.tv_status.setText("未处理");
                } else if ("21".equals(status)) { //已反馈
                    holder.tv_status.setText("已反馈");
                } else if ("22".equals(status)) { //资料待补充
                    holder.tv_status.setText("资料待补充");
                }
            } else if ("3".equals(applyBean.type)) { /* 邀请 */
                if ("31".equals(status)) {  //未阅件
                    holder.tv_status.setText("未阅件");
                } else if ("32".equals(status)) {
                    holder.tv_status.setText("已阅件");
                }
            }
        }

        @Override
        public int getItemCount() {
            // The row count follows applyBeanList, so page appends and notifyDataSetChanged stay
            // consistent.
            return applyBeanList.size();
        }
    }

    static class LocalViewHolder extends RecyclerView.ViewHolder {
        public TextView tv_name;
        public TextView tv_status;
        public TextView tv_type;
        public TextView tv_time;
        public ImageView iv_over_time;

        public LocalViewHolder(View view) {
            super(view);
            this.tv_name = (TextView) view.findViewById(R.id.tv_name);
            this.tv_status = (TextView) view.findViewById(R.id.tv_status);
            this.tv_type = (TextView) view.findViewById(R.id.tv_type);
            tv_time = (TextView) view.findViewById(R.id.tv_time);
            iv_over_time = (ImageView) view.findViewById(R.id.iv_over_time);
        }
    }

    /**
     * 显示月份时间选择器
     */
    private void showMonthTimePicker(final int type) {
        // The type parameter selects 1 for the start date or anything else for the end date, and
        // hides the type field inside this method. Each picker change is stored as a timestamp
        // string built from the first 11 characters of the reported time, and the submit button
        // applies it.
        final PopupWindow pw_timepicker = new PopupWindow(context);
        pw_timepicker.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        pw_timepicker.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        View view = View.inflate(context, R.layout.pw_show_time_picker, null);
        TimePickerView tpv_base = (TimePickerView) view.findViewById(R.id.tpv_base);
        tpv_base.setPickerType(3);
        TextView tv_cancle = (TextView) view.findViewById(R.id.tv_cancle);
        TextView tv_submit = (TextView) view.findViewById(R.id.tv_submit);
        TextView tv_clear = (TextView) view.findViewById(R.id.tv_clear);
        // The one-element array lets the change listener hand a value to the submit listener. It
        // stays null if the picker never reports a change, and then the stored time is kept.
        final String[] picked = new String[1];
        tpv_base.setOnTimeChangeListener(new TimePickerView.OnTimeChangeListener() {
            @Override
            public void getTime(String time) {
                if (type == 1) {// 开始时间
                    picked[0] = TimeUtil.date2TimeStamp(time.substring(0, 11), "yyyy年MM月dd日") + "";
                } else {
                    picked[0] = TimeUtil.date2TimeStamp(time.substring(0, 11), "yyyy年MM月dd日") + "";
                }
            }
        });
        tv_submit.setOnClickListener(new View.OnClickListener() {// 提交
            @Override
            public void onClick(View v) {
                if (type == 1) {// 开始时间
                    if (picked[0] != null) startTime = picked[0];
                    if (!TextUtils.isEmpty(startTime)) {
                        // The label is produced by turning the timestamp back into text with
                        // ZI_YMD and keeping 11 characters. If no time is stored, it falls back to
                        // today.
                        tv_start_time.setText(TimeUtil.parseTime(startTime, TimeUtil.ZI_YMD).substring(0, 11));
                    } else {
                        startTime = TimeUtil.date2TimeStamp(TimeUtil.getCurTime().substring(0, 11), "yyyy年MM月dd日") + "";
                        tv_start_time.setText(TimeUtil.getCurTime().substring(0, 11));
                    }
                } else {
                    if (picked[0] != null) endTime = picked[0];
                    if (!TextUtils.isEmpty(endTime)) {
                        tv_end_time.setText(TimeUtil.parseTime(endTime, TimeUtil.ZI_YMD).substring(0, 11));
                    } else {
                        endTime = TimeUtil.date2TimeStamp(TimeUtil.getCurTime().substring(0, 11), "yyyy年MM月dd日") + "";
                        tv_end_time.setText(TimeUtil.getCurTime().substring(0, 11));
                    }
                }
                // Every submit reloads page 1 with the loading indicator, even when the date did
                // not change.
                pageIndex = 0;
                isFirst = true;
                getData(); //点击确定请求数据
                pw_timepicker.dismiss();
            }
        });
        tv_cancle.setOnClickListener(new View.OnClickListener() {// 取消
            @Override
            public void onClick(View v) {
                pw_timepicker.dismiss();
            }
        });
        // Dims the screen while the picker shows. The dismiss listener restores full brightness
        // after cancel, submit or an outside tap.
        Util.setScreenAlpha(getActivity(), 0.7f);
        pw_timepicker.setContentView(view);
        pw_timepicker.setBackgroundDrawable(new BitmapDrawable());
        pw_timepicker.setFocusable(true);
        pw_timepicker.setOutsideTouchable(true);// 点击空白处时，隐藏掉pop窗口
        pw_timepicker.setAnimationStyle(R.style.PopupwindowBottomAnimation);// 动画效果
        pw_timepicker.showAtLocation(ll_content, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        pw_timepicker.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                Util.setScreenAlpha(getActivity(), 1.0f);
            }
        });
    }

}
