/*
 * Shows a paged list of supervision items for one selected month, fetched over HTTP with the
 * stored token and drawn by the inner SuperviseAdapter from the shared superviseBeanList. Every
 * load goes through getData, which raises pageIndex before sending. Callers that want a fresh list
 * set pageIndex to 0 first, so the first page replaces the rows and later pages append to them.
 * Pull-to-refresh, a RESULT_OK return from the edit or detail screens, a successful revoke, and
 * the public refresh entry with new filters all restart at page one, while scrolling to the end
 * asks for the next page until the server total is reached. A long press on an eligible row posts
 * a revoke request and then reloads, and the month filter in monthTime can be replaced through a
 * bottom popup picker.
 */
package com.mivanor.css.ui.KeyProject;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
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
import com.mivanor.css.bean.SuperviseListBean;
import com.mivanor.css.fragment.BaseFragment;
import com.mivanor.css.listener.DialogButtonOnClickListener;
import com.mivanor.css.ui.Supervise.AddNewSuperviseActivity;
import com.mivanor.css.ui.Supervise.SuperviseDetailActivity;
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

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself as both the swipe refresh listener and the load more listener of the
 * SuperRecyclerView, which is how onRefresh and onMoreAsked get called.
 */
public class NewDubanToduFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, OnMoreListener {
    private LinearLayout ll_all;
    private TextView tv_month_time;
    private SuperRecyclerView super_recycler_view;
    /**
     * Request codes for startActivityForResult; onActivityResult treats each of them the same way,
     * reloading from page one when the result is RESULT_OK.
     */
    private static final int SUPERVISION_DETAIL = 1;
    private static final int EDIT_SUPERVISE = 2;
    private static final int DETAIL_DETAIL = 3;
    private static final String TAG = "SuperviseChildFragment";
    private String token, type;
    private SuperviseAdapter superviseAdapter;
    /**
     * Holds the most recently parsed response page; onMoreAsked compares the row count against its
     * totalRecorder, and it stays null until the first successful response.
     */
    private SuperviseListBean superviseListBean;
    /**
     * Accumulated rows of all loaded pages; it backs the adapter, and the click and long-press
     * handlers index into it by adapter position, so it must match what the adapter shows.
     */
    private List<SuperviseListBean.SuperviseBean> superviseBeanList = new ArrayList<SuperviseListBean.SuperviseBean>();
    /**
     * Number of the last page requested; getData increments it before building the query and the
     * failure paths decrement it, so after a failed page it points back at the last page that
     * loaded.
     */
    private int pageIndex = 0;
    private int pageSize = 20;
    private String userId;
    private String departmentsList;
    private List<GetUserPermissions.Permission> permissions = new ArrayList<>();
    /**
     * Optional filters set through refresh; an empty title, content or departmentsList is left out
     * of the query, while is_secrecy is always sent and defaults to "0".
     */
    private String title = "";
    private String content = "";
    private String is_secrecy = "0";
    /**
     * Start of the selected month as a timestamp string produced by TimeUtil.date2TimeStamp from
     * text in the "yyyy年MM月" pattern; getData turns it back into year and month query values.
     */
    private String monthTime;
    private View view;

    @Override
    public View initView() {
        view = createViewLoad(R.layout.fragment_new_duban_todu, R.id.tv_month_time, R.id.super_recycler_view);
        // Order matters: arguments and stored credentials are read before the views are looked up,
        // the recycler is configured before listeners are attached, and getData runs last because
        // it needs the token, monthTime and a ready recycler.
        fetchIntent();
        bindViews();
        initDatas();
        bindListener();
        getData();
        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == SUPERVISION_DETAIL) {
                pageIndex = 0;
                getData();
            }
            if (requestCode == EDIT_SUPERVISE) {
                pageIndex = 0;
                getData();
            }
            if (requestCode == DETAIL_DETAIL) {
                pageIndex = 0;
                getData();
            }
        }
    }

    private void bindListener() {
        tv_month_time.setOnClickListener(this);
        // Taps and long presses are caught with a touch listener on the recycler rather than
        // per-row click listeners, and both use the position to read the row from
        // superviseBeanList.
        super_recycler_view.addOnItemTouchListener(new RecyclerItemClickListener(context, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, final int position) {
                // Rows with status "1" open AddNewSuperviseActivity for editing, and every other
                // status opens SuperviseDetailActivity; both pass the row's supervise_id and a
                // request code, so a RESULT_OK return reloads the list.
                if ("1".equals(superviseBeanList.get(position).status)) {
                    Intent intent = new Intent(context, AddNewSuperviseActivity.class);
                    intent.putExtra("supervise_id", superviseBeanList.get(position).supervise_id);
                    startActivityForResult(intent, EDIT_SUPERVISE);
                } else {
                    Intent intent = new Intent(context, SuperviseDetailActivity.class);
                    intent.putExtra("supervise_id", superviseBeanList.get(position).supervise_id);
                    startActivityForResult(intent, DETAIL_DETAIL);
                }
            }

            @Override
            public void onLongClick(View view, final int position) {
                // The revoke dialog is offered only when all three hold: is_revoke is "1", status
                // is "2", and the logged-in userId equals the row's originator_id; otherwise a
                // long press does nothing, and the negative button's listener does nothing
                // further.
                if ("1".equals(superviseBeanList.get(position).is_revoke)
                        && "2".equals(superviseBeanList.get(position).status)
                        && userId.equals(superviseBeanList.get(position).originator_id)) {
                    Util.showDialog(context, "是否撤销?", "是", "否", new DialogButtonOnClickListener() {
                        @Override
                        public void onClick(View v) {
                            cancel(position);
                        }
                    }, new DialogButtonOnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    });
                }
            }
        }));
    }

    /**
     * Posts a revoke for the row at position as a JSON body built with Gson, sending its
     * supervise_id with revoke set to "1" and status "2", plus the token in the Authorization
     * header. The progress dialog stays up until either callback dismisses it.
     */
    private void cancel(final int position) {
        String url = ConstantUtils.superviseStatus;
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.configDefaultHttpCacheExpiry(1000);
        httpUtils.configDefaultHttpCacheExpiry(1000);
        RequestParams params = new RequestParams();
        params.addHeader("Authorization", token);
        Map<String, Object> hasMap = new HashMap<>();
        hasMap.put("supervise_id", superviseBeanList.get(position).supervise_id);
        hasMap.put("revoke", "1");
        hasMap.put("status", "2");
        Gson gson = new Gson();
        try {
            // The body is encoded as UTF-8 so non-ASCII field values keep their characters; if
            // building the entity throws, the stack trace is printed and the request is still sent
            // without a body.
            params.setBodyEntity(new StringEntity(gson.toJson(hasMap), "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        final Dialog dialog = Util.createProgressDialog(context, "正在撤销");
        Util.showDialog(dialog, context);
        httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                dialog.dismiss();
                UtilLog.e("tag", responseInfo.result.toString());
                try {
                    // The response is a JSON object whose errcode is compared as the string "200";
                    // any other code shows the server's msg, and a body that is not valid JSON or
                    // lacks errcode or msg ends up in the JSONException branch.
                    JSONObject json = new JSONObject(responseInfo.result);
                    String str = json.getString("errcode");
                    String msg = json.getString("msg");
                    if (str.equals("200")) {
                        ToastUtils.shortgmsg(context, "撤销成功！");
                        // Resetting pageIndex to 0 makes getData fetch page one, so the whole list
                        // is reloaded after the revoke.
                        pageIndex = 0;
                        getData();
                    } else {
                        ToastUtils.shortgmsg(context, "请求失败" + msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtils.shortgmsg(context, "请求失败");
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                dialog.dismiss();
                ToastUtils.shortgmsg(context, "请求失败,请检查网络");
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_month_time:
                showMonthTimePicker();
                break;
        }
    }

    private void initDatas() {
        // The first eight characters of the current time string are parsed with the "yyyy年MM月"
        // pattern, so the filter starts at the current month; the label shows the same month by
        // formatting the timestamp back with ZI_YMD and cutting it to eight characters.
        monthTime = TimeUtil.date2TimeStamp(TimeUtil.getCurTime().substring(0, 8), "yyyy年MM月") + "";
        tv_month_time.setText(TimeUtil.parseTime(monthTime, TimeUtil.ZI_YMD).substring(0, 8));
        super_recycler_view.setLayoutManager(new LinearLayoutManager(context));
        // The same color is given four times so every step of the refresh spinner uses title_red.
        super_recycler_view.getSwipeToRefresh().setColorSchemeResources(R.color.title_red, R.color.title_red,
                R.color.title_red, R.color.title_red);
        super_recycler_view.addItemDecoration(new DividerItemDecoration(context, LinearLayoutManager.VERTICAL));
        super_recycler_view.setRefreshListener(this);
        super_recycler_view.setOnMoreListener(this);
        // The month label is hidden, so in this state its click listener and the month picker
        // cannot be reached and every request uses the current month set above.
        tv_month_time.setVisibility(View.GONE);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onRefresh() {
        // Requests page one; the success branch for page one then clears superviseBeanList and
        // installs a new adapter.
        pageIndex = 0;
        getData();
    }

    @Override
    public void onMoreAsked(int overallItemsCount, int itemsBeforeMore, int maxLastVisiblePosition) {
        // Hides the load-more spinner right away and fetches more only while fewer rows are loaded
        // than totalRecorder. With totalRecorder 45 and pageSize 20, successive pages give 20, 40,
        // then 45 rows, after which the check fails and no request is sent.
        super_recycler_view.getMoreProgressView().setVisibility(View.GONE);
        if (superviseBeanList.size() < superviseListBean.totalRecorder) {
            getData();
        }
    }

    private void getData() {
        // Builds and sends a GET for one page of pageSize rows, using the filters and month held
        // in fields, and then either replaces or extends superviseBeanList depending on whether
        // the page is the first.
        String url = ConstantUtils.superviseList;
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.configDefaultHttpCacheExpiry(1000);
        httpUtils.configDefaultHttpCacheExpiry(1000);
        RequestParams params = new RequestParams();
        params.addHeader("Authorization", token);
        UtilLog.e("tag", type + "");
        // The query always carries type "3"; the type value read from the arguments only goes to
        // the log above.
        params.addQueryStringParameter("type", "3");
        params.addQueryStringParameter("is_secrecy", is_secrecy);
        if (!TextUtils.isEmpty(title))
            params.addQueryStringParameter("title", title);
        if (!TextUtils.isEmpty(content))
            params.addQueryStringParameter("content", content);
        if (!TextUtils.isEmpty(departmentsList))
            params.addQueryStringParameter("departmentsList", departmentsList);
        // Incremented before it is put in the query, so pageIndex 0 requests page 1 and pageIndex
        // 2 requests page 3; every failure branch below decrements it again.
        pageIndex++;
        params.addQueryStringParameter("pageIndex", pageIndex + "");
        params.addQueryStringParameter("pageSize", pageSize + "");
        // Year and month are cut from the BAR_YMD form by position, characters 0 to 3 for the year
        // and 5 to 6 for the month, which depends on that format starting with a four-digit year,
        // one separator and a two-digit month.
        String timeMonth = TimeUtil.parseTime(monthTime, TimeUtil.BAR_YMD).substring(0, 7);
        params.addQueryStringParameter("year", timeMonth.substring(0, 4) + "");
        params.addQueryStringParameter("month", timeMonth.substring(5, 7) + "");
        Util.createProgressDialog(context, "正在请求");
        // isFirst, inherited from BaseFragment, lets loadStart run only for the first request
        // after creation or after onReloadClick sets it again.
        if (isFirst) {
            loadStart();
            isFirst = false;
        }
        httpUtils.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                loadSuccess();
                UtilLog.e("tag", responseInfo.result.toString());
                try {
                    JSONObject json = new JSONObject(responseInfo.result);
                    String str = json.getString("errcode");
                    String msg = json.getString("msg");
                    if (str.equals("200")) {
                        // On success the msg field holds the JSON of the page itself, which is
                        // parsed into SuperviseListBean.
                        superviseListBean = JsonUtils.ToGson(msg, SuperviseListBean.class);
                        if (superviseListBean.totalRecorder > 0) {
                            loadSuccess();
                            // Page one replaces the rows and sets a new adapter, which also turns
                            // off the loading-more state; later pages append and notify the
                            // existing adapter, which therefore must already exist from an earlier
                            // page one.
                            if (pageIndex == 1) {
                                superviseBeanList.clear();
                                superviseBeanList.addAll(superviseListBean.posts);
                                superviseAdapter = new SuperviseAdapter();
                                super_recycler_view.setAdapter(superviseAdapter);
                                super_recycler_view.setLoadingMore(false);
                            } else {
                                superviseBeanList.addAll(superviseListBean.posts);
                                superviseAdapter.notifyDataSetChanged();
                            }
                            // The host is cast to CityToDoActivity so the first tab title can show
                            // the total count; the null check skips this when the fragment has no
                            // activity.
                            if (getActivity() != null) {
                                ((CityToDoActivity) getActivity()).tabTitles.set(0, "督办(" + superviseListBean.totalRecorder + ")");
                                ((CityToDoActivity) getActivity()).changerTitle();
                            }
                        } else {
                            // A zero total shows the empty state through loadNoData, and
                            // superviseBeanList and the adapter are left as they were.
                            loadNoData();
                        }
                    } else {
                        // Errors on page one switch to the base class's no-network state, while
                        // errors on later pages keep the rows and only show a toast; the decrement
                        // that follows lets the next attempt request the same page again.
                        if (pageIndex == 1) {
                            loadNonet();
                        } else {
                            ToastUtils.shortgmsg(context, "请求失败" + msg);
                        }
                        pageIndex--;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (pageIndex == 1) {
                        loadNonet();
                    } else {
                        ToastUtils.shortgmsg(context, "请求失败");
                    }
                    pageIndex--;
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                // Network failures follow the same split as server errors: the full error state
                // for page one, a toast for later pages, then pageIndex is stepped back.
                if (pageIndex == 1) {
                    loadNonet();
                } else {
                    ToastUtils.shortgmsg(context, "请求失败,请检查网络");
                }
                pageIndex--;
            }
        });
    }

    private void bindViews() {
        ll_all = (LinearLayout) view.findViewById(R.id.ll_all);
        tv_month_time = (TextView) view.findViewById(R.id.tv_month_time);
        super_recycler_view = (SuperRecyclerView) view.findViewById(R.id.super_recycler_view);
    }

    private void fetchIntent() {
        // token and userId come from SpUtils with a null default; type and permissions come from
        // the fragment arguments, so the fragment must be created with an arguments bundle.
        token = SpUtils.getInstance(context).getString("token", null);
        userId = SpUtils.getInstance(context).getString("user_id", null);
        type = getArguments().getString("type");
        permissions = (List<GetUserPermissions.Permission>) getArguments().getSerializable("permissions");
    }

    /**
     * Entry point for the host to apply new filters; it stores them and reloads from page one, and
     * the values then stay in effect for later refreshes and pages.
     */
    public void refresh(String title, String content, String is_secrecy, String departmentsList) {
        this.title = title;
        this.content = content;
        this.is_secrecy = is_secrecy;
        this.departmentsList = departmentsList;
        pageIndex = 0;
        getData();
    }

    @Override
    public void onReloadClick() {
        super.onReloadClick();
        // Clears the rows and sets isFirst so the next getData shows the loading state again
        // before fetching.
        superviseBeanList.clear();
        isFirst = true;
        getData();
    }

    private void showMonthTimePicker() {
        // Shows a bottom popup with a month picker; the screen is dimmed to 0.7 alpha while it is
        // open and restored to 1.0 by the dismiss listener.
        final PopupWindow pw_timepicker = new PopupWindow(context);
        pw_timepicker.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        pw_timepicker.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        View view = View.inflate(context, R.layout.pw_show_time_picker, null);
        TimePickerView tpv_base = (TimePickerView) view.findViewById(R.id.tpv_base);
        tpv_base.setPickerType(4);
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
        tv_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty monthTime falls back to the current month; either way the label is
                // updated, the list is requested for that month and the popup is closed.
                if (!TextUtils.isEmpty(monthTime)) {
                    tv_month_time.setText(TimeUtil.parseTime(monthTime, TimeUtil.ZI_YMD).substring(0, 8));
                } else {
                    monthTime = TimeUtil.date2TimeStamp(TimeUtil.getCurTime().substring(0, 8), "yyyy年MM月") + "";
                    tv_month_time.setText(TimeUtil.getCurTime().substring(0, 8));
                }

                getData();
                pw_timepicker.dismiss();
            }
        });
        tv_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pw_timepicker.dismiss();
            }
        });
        Util.setScreenAlpha(getActivity(), (float) 0.7);
        pw_timepicker.setContentView(view);
        // A background drawable together with focusable and outside-touchable lets a tap outside
        // the popup or the back key dismiss it, which also fires the alpha restore.
        pw_timepicker.setBackgroundDrawable(new BitmapDrawable());
        pw_timepicker.setFocusable(true);
        pw_timepicker.setOutsideTouchable(true);
        pw_timepicker.setAnimationStyle(R.style.PopupwindowBottomAnimation);
        pw_timepicker.showAtLocation(ll_all, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        pw_timepicker.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                Util.setScreenAlpha(getActivity(), (float) 1.0);
            }
        });
    }

    /**
     * Caches the row's views once per created holder so onBindViewHolder only sets values.
     */
    static class LocalViewHolder extends RecyclerView.ViewHolder {
        public TextView tv_supervision_name;
        public ImageView iv_out;
        public ImageView iv_secrecy;
        public TextView tv_supervision_type;
        public TextView tv_sponsor_name;
        public TextView tv_expect_complete_time;


        public LocalViewHolder(View itemView) {
            super(itemView);
            tv_supervision_name = (TextView) itemView.findViewById(R.id.tv_supervision_name);
            iv_out = (ImageView) itemView.findViewById(R.id.iv_out);
            iv_secrecy = (ImageView) itemView.findViewById(R.id.iv_secrecy);
            tv_supervision_type= (TextView) itemView.findViewById(R.id.tv_supervision_type);
            tv_sponsor_name = (TextView) itemView.findViewById(R.id.tv_sponsor_name);
            tv_expect_complete_time = (TextView) itemView.findViewById(R.id.tv_expect_complete_time);
        }
    }

    /**
     * Reads rows straight from the fragment's superviseBeanList, so its count and contents follow
     * that list whenever it is cleared or extended and the adapter is notified or replaced.
     */
    class SuperviseAdapter extends RecyclerView.Adapter<LocalViewHolder> {
        public SuperviseAdapter() {
        }

        @Override
        public LocalViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated without a parent, so the layout parameters of the item's root are not taken
            // from the RecyclerView.
            View view = View.inflate(context, R.layout.item_new_duban_todu, null);
            return new LocalViewHolder(view);
        }

        @Override
        public void onBindViewHolder(LocalViewHolder holder, int position) {
            SuperviseListBean.SuperviseBean superviseBean = superviseBeanList.get(position);
            holder.tv_supervision_name.setText(superviseBean.title + "");
            holder.tv_sponsor_name.setText("发起方："+superviseBean.name);
            // The deadline is formatted with BAR_YMD; an empty expect_complete_time shows only the
            // label.
            if (!TextUtils.isEmpty(superviseBean.expect_complete_time)) {
                holder.tv_expect_complete_time.setText("处理期限："+TimeUtil.parseTime(superviseBean.expect_complete_time, TimeUtil.BAR_YMD));
            } else {
                holder.tv_expect_complete_time.setText("处理期限：");
            }
            // The secrecy icon appears only when is_secrecy is "2".
            if ("2".equals(superviseBean.is_secrecy)) {
                holder.iv_secrecy.setVisibility(View.VISIBLE);
            } else {
                holder.iv_secrecy.setVisibility(View.GONE);
            }

            // Status codes "1" to "7" each map to a fixed label and color, and any other value
            // clears the label text; status "1" is also the code that makes a tap open the edit
            // screen, and "2" is the only status eligible for revoke.
            if ("1".equals(superviseBean.status)) {
                holder.tv_supervision_type.setText("已撤销");
                holder.tv_supervision_type.setTextColor(Color.parseColor("#656565"));
            } else if ("2".equals(superviseBean.status)) {
                holder.tv_supervision_type.setText("处理中");
                holder.tv_supervision_type.setTextColor(Color.parseColor("#9ddb70"));
            } else if ("3".equals(superviseBean.status)) {
                holder.tv_supervision_type.setText("已催办");
                holder.tv_supervision_type.setTextColor(Color.parseColor("#c93030"));
            } else if ("4".equals(superviseBean.status)) {
                holder.tv_supervision_type.setText("审核中");
                holder.tv_supervision_type.setTextColor(Color.parseColor("#f49500"));
            } else if ("5".equals(superviseBean.status)) {
                holder.tv_supervision_type.setText("已通过");
                holder.tv_supervision_type.setTextColor(Color.parseColor("#61ade7"));
            } else if ("6".equals(superviseBean.status)) {
                holder.tv_supervision_type.setText("已驳回");
                holder.tv_supervision_type.setTextColor(Color.parseColor("#656565"));
            } else if ("7".equals(superviseBean.status)) {
                holder.tv_supervision_type.setText("已存档");
                holder.tv_supervision_type.setTextColor(Color.parseColor("#c93030"));
            } else {
                holder.tv_supervision_type.setText("");
            }
            // The timeout icon appears only when is_timeout is "1".
            if ("1".equals(superviseBean.is_timeout)) {
                holder.iv_out.setVisibility(View.VISIBLE);
            } else {
                holder.iv_out.setVisibility(View.GONE);
            }

        }


        @Override
        public int getItemCount() {
            return superviseBeanList.size();
        }


    }

}
