/*
 * Shows one tab's paged list of supervise records for a chosen month. The list is filtered by the
 * type passed in the fragment arguments and by optional title, content, secrecy and department
 * values set through refresh. initView reads the token, user id and arguments, sets up the list
 * and month label, then calls getData; pull-to-refresh, a month change, a revoke, a return from
 * the edit or detail screens and the reload button all call getData too. pageIndex is the shared
 * paging state: callers set it to 0 to restart, getData increments it before each request, and
 * failed requests roll it back. Tapping a row opens the edit or detail screen depending on its
 * status, and long-pressing a row the user started can revoke it.
 */
package com.mivanor.css.ui.Supervise;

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
 * Pull-to-refresh and load-more from the SuperRecyclerView both come back here as onRefresh and
 * onMoreAsked, and both end in getData.
 */
public class SuperviseChildFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, OnMoreListener {

    private static final String TAG = "SuperviseChildFragment";

    private LinearLayout ll_all;
    private TextView tv_month_time;
    private SuperRecyclerView super_recycler_view;

    /**
     * Sent as the Authorization header on every list and revoke request. It is read from SpUtils
     * in fetchIntent, and userId is compared with a record's originator_id to decide whether
     * revoking is offered.
     */
    private String token;
    private String userId;
    /**
     * Sent as the type query parameter. It comes from the fragment's arguments, so the fragment
     * must be created with a bundle that holds it.
     */
    private String type;
    /**
     * Rows shown by the adapter. Page 1 replaces them and later pages append to them, and the
     * click handlers index into this list by adapter position.
     */
    private List<SuperviseListBean.SuperviseBean> superviseBeanList=new ArrayList<>();
    /**
     * Number of the page last requested; 0 means the next getData call fetches page 1. Setting it
     * to 0 is how every path restarts from the first page.
     */
    private int pageIndex=0;
    private int pageSize=20;
    /**
     * Start of the chosen month, kept as the text of the value returned by
     * TimeUtil.date2TimeStamp. getData formats it to get the year and month parameters.
     */
    private String monthTime;
    /**
     * Last parsed page. Its totalRecorder tells onMoreAsked whether more rows remain.
     */
    private SuperviseListBean superviseListBean;
    private SuperviseAdapter superviseAdapter;
    private List<GetUserPermissions.Permission> permissions=new ArrayList<>();
    private String departmentsList;

    /**
     * Filters set by refresh. Title, content and departmentsList are sent only when non-empty,
     * while is_secrecy is always sent and starts at 0.
     */
    private String title="";
    private String content="";
    private String is_secrecy="0";

    /**
     * Root view returned by createViewLoad. refresh checks it for null to know whether initView
     * has run.
     */
    private View view;

    /**
     * Request codes for the screens opened from this list. onActivityResult reloads from page 1
     * for any of them, but only when the result is RESULT_OK.
     */
    private static final int SUPERVISION_DETAIL = 1;
    private static final int EDIT_SUPERVISE = 2;
    private static final int DETAIL_DETAIL = 3;
    @Override
    public View initView() {
        // The call order matters. fetchIntent supplies token and type, and bindViews must find the
        // views before initDatas and bindListener use them. getData needs all of these.
        view=createViewLoad(R.layout.fragment_supervision,R.id.tv_month_time,R.id.super_recycler_view);
        fetchIntent();
        bindViews();
        initDatas();
        bindListener();
        getData();
        return view;
    }
    //监听返回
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
            if (requestCode==DETAIL_DETAIL){
                pageIndex = 0;
                getData();
            }
        }
    }

    private void bindListener() {
        tv_month_time.setOnClickListener(this);
        // Clicks are resolved against superviseBeanList by position, so the list and what the
        // adapter shows must stay in step.
        super_recycler_view.addOnItemTouchListener(new RecyclerItemClickListener(context, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Status -1 (draft) and 1 (revoked) records reopen in the editor. Every other
                // status opens the detail screen.
                if ("-1".equals(superviseBeanList.get(position).status)||"1".equals(superviseBeanList.get(position).status)){
                    Intent intent = new Intent(context, AddNewSuperviseActivity.class);
                    intent.putExtra("supervise_id", superviseBeanList.get(position).supervise_id);
                    startActivityForResult(intent, EDIT_SUPERVISE);
                }else {
                    Intent intent=new Intent(context, SuperviseDetailActivity.class);
                    intent.putExtra("supervise_id",superviseBeanList.get(position).supervise_id);
                    startActivityForResult(intent, DETAIL_DETAIL);
                }
            }

            @Override
            public void onLongClick(View view, final int position) {
                // Revoke is offered only when the server marks the record revocable, its status is
                // 2 (in progress) and the current user is its originator. In every other case a
                // long press does nothing.
                if ("1".equals(superviseBeanList.get(position).is_revoke)){//可撤销
                    if ("2".equals(superviseBeanList.get(position).status)){
                        if (userId.equals(superviseBeanList.get(position).originator_id)) {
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
                }
            }
        }));
    }

    //撤销HTTP
    private void cancel(int position) {
        // Sends a POST whose JSON body holds supervise_id with revoke "1" and status "2",
        // authorised by the stored token.
        String url = ConstantUtils.superviseStatus;
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.configDefaultHttpCacheExpiry(1000);
        httpUtils.configDefaultHttpCacheExpiry(1000);
        RequestParams params = new RequestParams();
        params.addHeader("Authorization", token);
        Map<String,Object> hasMap=new HashMap<>();
        hasMap.put("supervise_id",superviseBeanList.get(position).supervise_id);
        hasMap.put("revoke","1");
        hasMap.put("status","2");
        Gson gson=new Gson();
        try {
            // StringEntity declares UnsupportedEncodingException for the charset name. Java
            // platforms must support UTF-8, so this catch is not expected to run.
            params.setBodyEntity(new StringEntity(gson.toJson(hasMap),"UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // The progress dialog stays up until one of the two callbacks dismisses it.
        final Dialog dialog = Util.createProgressDialog(context, "正在撤销");
        Util.showDialog(dialog, context);

        httpUtils.send(HttpRequest.HttpMethod.POST ,url,params,new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                dialog.dismiss();
                UtilLog.e("tag",responseInfo.result.toString());
                try {
                    JSONObject json=new JSONObject(responseInfo.result);
                    String errcode = json.getString("errcode");
                    String msg = json.getString("msg");
                    // Success is signalled by errcode 200 inside the JSON body, not by the HTTP
                    // status. The list is then reloaded from page 1 so the row shows its new
                    // status.
                    if (errcode.equals("200")){
                        ToastUtils.shortgmsg(context,"撤销成功！");
                        pageIndex=0;
                        getData();
                    }else {
                        ToastUtils.shortgmsg(context,"请求失败"+msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtils.shortgmsg(context,"请求失败");
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                dialog.dismiss();
                ToastUtils.shortgmsg(context,"请求失败,请检查网络");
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
        // The first 8 characters of the current time are parsed with the pattern yyyy年MM月, which
        // is 4 + 1 + 2 + 1 = 8 characters long. monthTime therefore becomes the start of the
        // current month, and the label shows the same 8-character year-and-month prefix of the
        // ZI_YMD text.
        monthTime= TimeUtil.date2TimeStamp(TimeUtil.getCurTime().substring(0,8), "yyyy年MM月")+"";
        tv_month_time.setText(TimeUtil.parseTime(monthTime, TimeUtil.ZI_YMD).substring(0, 8));
        //RecyclerView
        super_recycler_view.setLayoutManager(new LinearLayoutManager(context));
        super_recycler_view.getSwipeToRefresh().setColorSchemeResources(R.color.title_red, R.color.title_red, R.color.title_red, R.color.title_red);
        super_recycler_view.addItemDecoration(new DividerItemDecoration(context, LinearLayoutManager.VERTICAL));
        // Both listeners are this fragment: pull-to-refresh goes to onRefresh and reaching the end
        // of the list goes to onMoreAsked.
        super_recycler_view.setRefreshListener(this);
        super_recycler_view.setOnMoreListener(this);

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onRefresh() {
        // Resetting to 0 makes getData fetch page 1, which replaces the rows and installs a fresh
        // adapter.
        pageIndex=0;
        getData();
    }

    @Override
    public void onMoreAsked(int overallItemsCount, int itemsBeforeMore, int maxLastVisiblePosition) {
        super_recycler_view.getMoreProgressView().setVisibility(View.GONE);
        // More rows are requested only while fewer are loaded than the total from the last
        // response. For example, with pageSize 20 and totalRecorder 45, pages 2 and 3 load, and
        // once 45 rows are held nothing more is asked.
        if (superviseBeanList.size()<superviseListBean.totalRecorder){
            getData();
        }
    }

    //HTTP
    private void getData() {
        String url = ConstantUtils.superviseList;
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.configDefaultHttpCacheExpiry(1000);
        httpUtils.configDefaultHttpCacheExpiry(1000);
        RequestParams params = new RequestParams();
        params.addHeader("Authorization", token);
        UtilLog.e("tag",""+type);
        params.addQueryStringParameter("type",type);
        params.addQueryStringParameter("is_secrecy",is_secrecy);
        if (!TextUtils.isEmpty(title)){
            params.addQueryStringParameter("title",title);
        }
        if (!TextUtils.isEmpty(content)){
            params.addQueryStringParameter("content",content);
        }
        if (!TextUtils.isEmpty(departmentsList)){
            params.addQueryStringParameter("departmentsList",departmentsList);
        }
        // pageIndex is advanced before the request, and requestIndex remembers that value. A reply
        // whose number no longer matches was overtaken by a newer request and is ignored. For
        // example, while page 2 loads, a pull-to-refresh sets pageIndex to 0 and then 1, so the
        // late page-2 reply (2 ≠ 1) is dropped in both callbacks.
        pageIndex++;
        params.addQueryStringParameter("pageIndex",""+pageIndex);
        final int requestIndex = pageIndex;
        params.addQueryStringParameter("pageSize",""+pageSize);
        // Year and month are cut from the formatted monthTime as characters 0–4 and 5–7. This
        // assumes the BAR_YMD text starts with a four-digit year, one separator and a two-digit
        // month.
        String timeMonth = TimeUtil.parseTime(monthTime, TimeUtil.BAR_YMD).substring(0, 7);
        params.addQueryStringParameter("year",""+timeMonth.substring(0,4));
        params.addQueryStringParameter("month",""+timeMonth.substring(5,7));

        Util.createProgressDialog(context, "正在请求");
        // isFirst, inherited from BaseFragment, makes loadStart show the loading state only on the
        // first load or after onReloadClick raises it again.
        if (isFirst){
            loadStart();
            isFirst=false;
        }

        httpUtils.send(HttpRequest.HttpMethod.GET ,url,params,new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                if (requestIndex != pageIndex) return;
                loadSuccess();
                UtilLog.e("tag",responseInfo.result.toString());
                try {
                    JSONObject json=new JSONObject(responseInfo.result);
                    String errcode = json.getString("errcode");
                    String msg = json.getString("msg");
                    if (errcode.equals("200")){
                        // When errcode is 200, msg carries the page payload as JSON text;
                        // otherwise it carries the error text shown in the toast.
                        superviseListBean = JsonUtils.ToGson(msg, SuperviseListBean.class);
                        // A total of 0 shows the empty state, and a positive total shows rows.
                        if (superviseListBean.totalRecorder>0){
                            loadSuccess();
                            // Page 1 replaces the rows, installs a new adapter and clears the
                            // load-more flag. Later pages append and notify the existing adapter,
                            // which must therefore have been created by an earlier page-1 load.
                            if (pageIndex==1){
                                superviseBeanList.clear();
                                superviseBeanList.addAll(superviseListBean.posts);
                                superviseAdapter = new SuperviseAdapter();
                                super_recycler_view.setAdapter(superviseAdapter);
                                super_recycler_view.setLoadingMore(false);
                            }else {
                                superviseBeanList.addAll(superviseListBean.posts);
                                superviseAdapter.notifyDataSetChanged();
                            }
                        }else {
                            loadNoData();
                        }
                    }else {
                        // On page 1 there is nothing on screen to keep, so the full error state is
                        // shown. On later pages the loaded rows stay and only a toast appears.
                        // Decrementing pageIndex lets the next attempt ask for the same page
                        // again: a failed page 3 leaves pageIndex at 2, so the next load-more asks
                        // for page 3.
                        if (pageIndex==1){
                            loadNonet();
                        }else {
                            ToastUtils.shortgmsg(context,"请求失败"+msg);
                        }
                        pageIndex--;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (pageIndex==1){
                        loadNonet();
                    }else {
                        ToastUtils.shortgmsg(context,"请求失败");
                    }
                    pageIndex--;
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                // This is the same rollback as a non-200 errcode, applied only when this reply
                // still belongs to the latest request.
                if (requestIndex != pageIndex) return;
                if (pageIndex==1){
                    loadNonet();
                }else {
                    ToastUtils.shortgmsg(context,"请求失败,请检查网络");
                }
                pageIndex--;
            }
        });
    }

    //findId
    private void bindViews() {
        ll_all = (LinearLayout) view.findViewById(R.id.ll_all);
        tv_month_time = (TextView) view.findViewById(R.id.tv_month_time);
        super_recycler_view = (SuperRecyclerView) view.findViewById(R.id.super_recycler_view);
    }

    private void fetchIntent() {
        // null is the default when nothing is stored under these keys.
        token= SpUtils.getInstance(context).getString("token",null);
        userId=SpUtils.getInstance(context).getString("user_id",null);
        // The fragment must have been created with an arguments bundle holding type and
        // permissions.
        type=getArguments().getString("type");
        permissions= (List<GetUserPermissions.Permission>) getArguments().getSerializable("permissions");
    }

    /**
     * The new filter values are always stored. The reload runs only once initView has created the
     * view; before that, the getData call in initView picks the values up.
     */
    public void refresh(String title,String content,String is_secrecy,String departmentsList){
        this.title=title;
        this.content=content;
        this.is_secrecy=is_secrecy;
        this.departmentsList=departmentsList;
        pageIndex=0;
        if (view != null)
        getData();
    }

    @Override
    public void onReloadClick() {
        super.onReloadClick();
        // Clearing the rows and raising isFirst makes the next load behave like the first one,
        // with the loading state shown again.
        superviseBeanList.clear();
        isFirst=true;
        getData();
    }

    private void showMonthTimePicker() {
        final PopupWindow pw_timepicker = new PopupWindow(context);
        pw_timepicker.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        pw_timepicker.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        View view = View.inflate(context, R.layout.pw_show_time_picker, null);
        TimePickerView tpv_base = (TimePickerView) view.findViewById(R.id.tpv_base);
        tpv_base.setPickerType(4);
        TextView tv_cancle = (TextView) view.findViewById(R.id.tv_cancle);
        TextView tv_submit = (TextView) view.findViewById(R.id.tv_submit);
        TextView tv_clear = (TextView) view.findViewById(R.id.tv_clear);
        // The wheel's month is held aside and copied to monthTime only when submit is pressed.
        // Cancel closes the popup without reloading or changing the label.
        final String[] pickedMonth = {monthTime};
        tpv_base.setOnTimeChangeListener(new TimePickerView.OnTimeChangeListener() {
            @Override
            public void getTime(String time) {
                Log.e("TAG", "timetime" + time);
                // Only the first 8 characters, the year and month in yyyy年MM月 form, are converted,
                // so the held value is the start of the picked month.
                pickedMonth[0] = (TimeUtil.date2TimeStamp(time.substring(0, 8), "yyyy年MM月")+"");
                Log.e("TAG", "timetime" + time.substring(0, 8));
            }
        });
        tv_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                monthTime = pickedMonth[0];
                // An empty picked value falls back to the current month, computed the same way as
                // in initDatas.
                if (!TextUtils.isEmpty(monthTime)){
                    tv_month_time.setText(TimeUtil.parseTime(monthTime,TimeUtil.ZI_YMD).substring(0,8));
                }else {
                    monthTime=TimeUtil.date2TimeStamp(TimeUtil.getCurTime().substring(0,8), "yyyy年MM月")+"";
                    tv_month_time.setText(TimeUtil.getCurTime().substring(0, 8));
                }
                // A month change always restarts paging from page 1, since rows from another month
                // must not be appended.
                pageIndex=0;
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
        //设置屏幕透明度
        Util.setScreenAlpha(getActivity(), 0.7f);
        pw_timepicker.setContentView(view);
        // A background drawable is set so that, together with setOutsideTouchable, a touch outside
        // the popup dismisses it.
        pw_timepicker.setBackgroundDrawable(new BitmapDrawable());
        pw_timepicker.setFocusable(true);
        pw_timepicker.setOutsideTouchable(true);
        pw_timepicker.setAnimationStyle(R.style.PopupwindowBottomAnimation);
        pw_timepicker.showAtLocation(ll_all, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        pw_timepicker.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                Util.setScreenAlpha(getActivity(), 1.0f);
            }
        });
    }

    /**
     * Binds rows straight from the fragment's superviseBeanList. Any change to that list must be
     * followed by notifyDataSetChanged or a new adapter, as getData does.
     */
    class SuperviseAdapter extends RecyclerView.Adapter<LocalViewHolder> {

        @Override
        public LocalViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = View.inflate(context, R.layout.item_supervision, null);
            return new LocalViewHolder(view);
        }

        @Override
        public void onBindViewHolder(LocalViewHolder holder, int position) {
            SuperviseListBean.SuperviseBean superviseBean = superviseBeanList.get(position);
            // Concatenating with an empty string shows a null title as the text "null" rather than
            // failing.
            holder.tv_supervision_name.setText(""+superviseBean.title);
            holder.tv_sponsor_name.setText("发起方："+superviseBean.name);
            if(!TextUtils.isEmpty(superviseBean.expect_complete_time)){
                holder.tv_expect_complete_time.setText("处理期限："+TimeUtil.parseTime(superviseBean.expect_complete_time,TimeUtil.BAR_YMD));
            }else {
                holder.tv_expect_complete_time.setText("处理期限：");
            }
            // The secrecy icon shows only for is_secrecy 2, and the overdue icon below shows only
            // for is_timeout 1. Both branches set visibility explicitly because holders are reused
            // between rows.
            if ("2".equals(superviseBean.is_secrecy)){
                holder.iv_secrecy.setVisibility(View.VISIBLE);
            }else {
                holder.iv_secrecy.setVisibility(View.GONE);
            }
            // Maps each status code to a label and colour. Codes outside -1 and 1–7 get an empty
            // label.
            if ("-1".equals(superviseBean.status)) {//草稿
                holder.tv_supervision_type.setText("编辑中");
                holder.tv_supervision_type.setTextColor(Color.parseColor("#656565"));
            }else if ("1".equals(superviseBean.status)) {//撤销
                holder.tv_supervision_type.setText("已撤销");
                holder.tv_supervision_type.setTextColor(Color.parseColor("#656565"));
            }else if ("2".equals(superviseBean.status)) {//未完成
                holder.tv_supervision_type.setText("处理中");
                holder.tv_supervision_type.setTextColor(Color.parseColor("#9ddb70"));
            } else if ("3".equals(superviseBean.status)) {
                holder.tv_supervision_type.setText("已督办");
                holder.tv_supervision_type.setTextColor(Color.parseColor("#c93030"));
            }else if("4".equals(superviseBean.status)){//待审核
                holder.tv_supervision_type.setText("审核中");
                holder.tv_supervision_type.setTextColor(Color.parseColor("#f49500"));
            } else if("5".equals(superviseBean.status)){//已通过
                holder.tv_supervision_type.setText("已通过");
                holder.tv_supervision_type.setTextColor(Color.parseColor("#61ade7"));
            }else if ("6".equals(superviseBean.status)) {//驳回
                holder.tv_supervision_type.setText("已驳回");
                holder.tv_supervision_type.setTextColor(Color.parseColor("#656565"));
            } else if ("7".equals(superviseBean.status)) {//已存档
                holder.tv_supervision_type.setText("已存档");
                holder.tv_supervision_type.setTextColor(Color.parseColor("#c93030"));
            }else {
                holder.tv_supervision_type.setText("");
            }
            if ("1".equals(superviseBean.is_timeout)){
                holder.iv_out.setVisibility(View.VISIBLE);
            }else {
                holder.iv_out.setVisibility(View.GONE);
            }
        }

        @Override
        public int getItemCount() {
            return superviseBeanList.size();
        }
    }

    /**
     * Holds the row's views, found once when the holder is created, so onBindViewHolder can set
     * them without looking them up again.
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
            tv_supervision_name= (TextView) itemView.findViewById(R.id.tv_supervision_name);
            iv_out= (ImageView) itemView.findViewById(R.id.iv_out);
            iv_secrecy= (ImageView) itemView.findViewById(R.id.iv_secrecy);
            tv_supervision_type= (TextView) itemView.findViewById(R.id.tv_supervision_type);
            tv_sponsor_name= (TextView) itemView.findViewById(R.id.tv_sponsor_name);
            tv_expect_complete_time= (TextView) itemView.findViewById(R.id.tv_expect_complete_time);
        }
    }
}
