/*
 * Shows a paged, pull-to-refresh list of pending "apply" records fetched by HTTP GET, and opens a
 * detail screen for a tapped row. initView reads the token and permissions first, binds the list
 * and its listeners, then requests page 1. A refresh or reload resets pageIndex to 1 so the
 * response replaces the list, while load-more reuses pageIndex, which getData moves forward only
 * after a page that leaves records still to fetch. The applys list is shared by the response
 * handler, the adapter and the click handler, and the permission flags are forwarded to the detail
 * screen.
 */
package com.mivanor.css.ui.KeyProject;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.mivanor.css.R;
import com.mivanor.css.bean.GetPendingApplys;
import com.mivanor.css.bean.GetUserPermissions;
import com.mivanor.css.fragment.BaseFragment;
import com.mivanor.css.ui.ApproveApply.InstructionDetailActivity;
import com.mivanor.css.utils.ConstantUtils;
import com.mivanor.css.utils.JsonUtils;
import com.mivanor.css.utils.SpUtils;
import com.mivanor.css.utils.TimeUtil;
import com.mivanor.css.utils.Util;
import com.mivanor.css.utils.UtilLog;
import com.mivanor.css.view.XListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RequiringTodoFragment extends BaseFragment {
    private View view;
    private XListView xlv_fragment;
    private ToDoAdapter toDoAdapter;
    /**
     * One-based page number of the next request; set back to 1 on refresh or reload, and
     * incremented only after a successful page when more records remain.
     */
    private int pageIndex = 1;
    private int pageSize = 20;
    private GetPendingApplys getPendingApplys;
    /**
     * Rows collected across all loaded pages; the adapter and the click handler both index into
     * it.
     */
    private List<GetPendingApplys.Apply> applys = new ArrayList<>();
    private String token;
    private List<GetUserPermissions.Permission> permissions = new ArrayList<>();
    /**
     * Set only in fetchIntent from permission names and forwarded unchanged to the detail
     * activity.
     */
    private boolean isapply_add,isapply_send;


    @Override
    public View initView() {
        // fetchIntent must run before getData, because the request sends the token it reads as the
        // Authorization header.
        view = createViewLoad(R.layout.fragment_requiring_todo,0,R.id.xlv_fragment);
        fetchIntent();
        bindViews();
        bindListener();
        getData();
        return view;
    }

    @Override
    public void onReloadClick() {
        super.onReloadClick();
        // Going back to page 1 makes the next response clear and replace applys instead of
        // appending to it.
        pageIndex = 1;
        getData();
    }
    private void bindListener() {
        xlv_fragment.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                pageIndex = 1;
                getData();
            }

            @Override
            public void onLoadMore() {
                // pageIndex is not touched here; it already points at the next page because the
                // previous successful page advanced it.
                getData();
            }
        });
        xlv_fragment.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(context, InstructionDetailActivity.class);
                // The clicked position is reduced by one before indexing applys, so list position
                // 1 opens applys.get(0).
                intent.putExtra("apply_id",applys.get(position-1).apply_id);
                // The cast picks the Serializable overload of putExtra so the whole permission
                // list travels with the intent.
                intent.putExtra("permissions", (Serializable) permissions);
                intent.putExtra("isapply_add",isapply_add);
                intent.putExtra("isapply_send",isapply_send);
                startActivity(intent);
            }
        });

    }

    private void getData() {
        String url = ConstantUtils.getPendingApplys;
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.configDefaultHttpCacheExpiry(1000);
        httpUtils.configDefaultHttpCacheExpiry(1000);//设置默认解析的缓存时间
        RequestParams params = new RequestParams();
        params.addHeader("Authorization",token);
        params.addQueryStringParameter("pageIndex",""+pageIndex);
        params.addQueryStringParameter("pageSize",""+pageSize);
        // A progress dialog is shown for every request and dismissed in both onSuccess and
        // onFailure.
        final Dialog dialog = Util.createProgressDialog(context, "正在请求");
        Util.showDialog(dialog, context);
        httpUtils.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                dialog.dismiss();
                loadSuccess();
                UtilLog.e("tag",responseInfo.result.toString());
                try {
                    JSONObject result = new JSONObject(responseInfo.result);
                    // The reply is an envelope: errcode tells success, and msg carries the page as
                    // a JSON string that is parsed again into GetPendingApplys.
                    String errcode = result.getString("errcode");
                    String msg = result.getString("msg");
                    if (errcode.equals("200")) {
                        getPendingApplys = JsonUtils.ToGson(msg, GetPendingApplys.class);
                        if (getPendingApplys.applys!=null&&getPendingApplys.applys.size()>0) {
                            // Page 1 replaces the rows and installs a new adapter; later pages
                            // append to the same list and only notify the existing adapter.
                            if (pageIndex==1) {
                                applys.clear();
                                applys.addAll(getPendingApplys.applys);
                                toDoAdapter = new ToDoAdapter();
                                xlv_fragment.setAdapter(toDoAdapter);
                            }else{
                                applys.addAll(getPendingApplys.applys);
                                toDoAdapter.notifyDataSetChanged();
                            }
                            // The tab title at index 2 gets the server's total count, e.g.
                            // totalRecorder 45 gives "请示(45)"; it is skipped when the fragment has
                            // no activity.
                            if (getActivity() != null) {
                                ((CityToDoActivity)getActivity()).tabTitles.set(2,"请示("+getPendingApplys.totalRecorder+")");
                                ((CityToDoActivity)getActivity()).changerTitle();
                            }
                            xlv_fragment.stopLoadMore();
                            xlv_fragment.stopRefresh();
                            xlv_fragment.setPullLoadFinish();
                            // Worked example with pageSize 20 and totalRecorder 45: after page 1
                            // applys has 20, so load-more stays on and pageIndex becomes 2; after
                            // page 2 it has 40 and pageIndex becomes 3; after page 3 it has 45, so
                            // load-more is turned off and pageIndex stays 3.
                            if (applys.size()<getPendingApplys.totalRecorder) {
                                xlv_fragment.setPullLoadEnable(true);
                                pageIndex++;
                            }else{
                                xlv_fragment.setPullLoadEnable(false);
                            }
                        }else{
                            // An empty page shows the no-data state only for page 1; for later
                            // pages the rows already shown are kept and only the refresh and
                            // load-more indicators are stopped.
                            if (pageIndex==1) {
                                loadNoData();
                            }else{
                                xlv_fragment.stopLoadMore();
                                xlv_fragment.stopRefresh();
                                xlv_fragment.setPullLoadFinish();
                            }
                        }
                    }else{
                        // A non-200 errcode is handled the same way as an empty page.
                        if (pageIndex==1) {
                            loadNoData();
                        }else{
                            xlv_fragment.stopLoadMore();
                            xlv_fragment.stopRefresh();
                            xlv_fragment.setPullLoadFinish();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Unparseable JSON falls back to the same page-1 or later-page handling as an
                    // empty result.
                    if (pageIndex==1) {
                        loadNoData();
                    }else{
                        xlv_fragment.stopLoadMore();
                        xlv_fragment.stopRefresh();
                        xlv_fragment.setPullLoadFinish();
                    }
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                dialog.dismiss();
                // Network failure uses the same split: no-data state on page 1, otherwise just
                // stop the list's indicators and keep pageIndex so the same page can be requested
                // again.
                if (pageIndex==1) {
                    loadNoData();
                }else{
                    xlv_fragment.stopLoadMore();
                    xlv_fragment.stopRefresh();
                    xlv_fragment.setPullLoadFinish();
                }
            }
        });

    }

    private void bindViews() {
        xlv_fragment = (XListView) view.findViewById(R.id.xlv_fragment);

    }

    private void fetchIntent() {
        token = SpUtils.getInstance(context).getString("token", null);
        // When no permissions list was passed, both flags stay false and the default empty list is
        // forwarded.
        if (getArguments().getSerializable("permissions")!=null) {
            permissions = (List<GetUserPermissions.Permission>) getArguments().getSerializable("permissions");
            for (int i = 0; i < permissions.size(); i++) {
                // Matching is by sole_name; APPLY_ADD also sets the right-hand add icon, and
                // repeated entries just set the same values again.
                if ("APPLY_ADD".equals(permissions.get(i).sole_name)) {
                    isapply_add = true;
                    setRight1ResouceId(R.drawable.add_change_task);
                }
                if ("APPLY_SEND".equals(permissions.get(i).sole_name)) {
                    isapply_send = true;
                }
            }
        }



    }

    /**
     * Caches the four row TextViews so a recycled row view skips its findViewById lookups.
     */
    static class ViewHolder {
        public TextView tv_name;
        public TextView tv_status;
        public TextView tv_type;
        public TextView tv_time;
    }
    private class ToDoAdapter extends BaseAdapter{
        @Override
        public int getCount() {
            return applys.size();
        }

        @Override
        public Object getItem(int position) {
            return applys.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A row layout is inflated only when no recycled view is supplied; otherwise its
            // holder is taken back from the view's tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(context, R.layout.item_requiring_todo, null);
                holder.tv_name = (TextView)convertView.findViewById(R.id.tv_name);
                holder.tv_status = (TextView)convertView.findViewById(R.id.tv_status);
                holder.tv_type = (TextView)convertView.findViewById(R.id.tv_type);
                holder.tv_time = (TextView)convertView.findViewById(R.id.tv_time);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.tv_name.setText(applys.get(position).title);
            String status = applys.get(position).status;
            // Status codes "0" to "6" map to a label and a text colour; any other value, including
            // null, gives an empty label, and the literal-first equals keeps null from throwing.
            if ("0".equals(status)) {
                holder.tv_status.setText("未查收");
                holder.tv_status.setTextColor(getResources().getColor(R.color.font_gray));
            }else if ("1".equals(status)) {
                holder.tv_status.setText("已查收");
                holder.tv_status.setTextColor(getResources().getColor(R.color.font_green));
            }else if("2".equals(status)){
                holder.tv_status.setText("处理中");
                holder.tv_status.setTextColor(getResources().getColor(R.color.font_green));
            }else if("3".equals(status)){
                holder.tv_status.setText("审批中");
                holder.tv_status.setTextColor(getResources().getColor(R.color.font_green));
            }else if("4".equals(status)){
                holder.tv_status.setText("已通过");
                holder.tv_status.setTextColor(getResources().getColor(R.color.font_blue));
            }else if("5".equals(status)){
                holder.tv_status.setText("已归档");
                holder.tv_status.setTextColor(getResources().getColor(R.color.font_blue));
            }else if("6".equals(status)){
                holder.tv_status.setText("已驳回");
                holder.tv_status.setTextColor(getResources().getColor(R.color.font_gray));
            }else{
                holder.tv_status.setText("");
            }
            holder.tv_type.setText(applys.get(position).apply_type_name);
            // insert_time is converted with TimeUtil.parseTime using the BAR_YMD pattern before
            // display.
            holder.tv_time.setText(TimeUtil.parseTime(applys.get(position).insert_time,TimeUtil.BAR_YMD));

            return convertView;
        }
    }

}
