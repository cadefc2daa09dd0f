/*
 * Fetches the list of projects with status 4 and shows them in a SuperRecyclerView; tapping a row
 * opens ApprovalApplyActivity in history mode. onCreate reads the saved token, binds views, sets
 * up listeners and the list, and then sends the request. The response callback parses the "msg"
 * JSON into KeyProjectList, replaces projectsList and installs a new ListAdapter, or switches to
 * the no-data or no-network state. projectsList is shared between that callback and the adapter,
 * which reads it by position on every bind and count.
 */
package com.mivanor.css.ui.ApproveApply;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.malinskiy.superrecyclerview.SuperRecyclerView;
import com.mivanor.css.R;
import com.mivanor.css.bean.KeyProjectList;
import com.mivanor.css.ui.BaseActivity;
import com.mivanor.css.utils.ConstantUtils;
import com.mivanor.css.utils.SpUtils;
import com.mivanor.css.utils.StringUtil;
import com.mivanor.css.utils.TimeUtil;
import com.mivanor.css.utils.ToastUtils;
import com.mivanor.css.utils.UtilLog;
import com.mivanor.css.view.DividerItemDecoration;
import com.mivanor.css.view.SquareLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ApplyHistoryActivity extends BaseActivity {

    private SuperRecyclerView super_recycler_view;
    private ImageView iv_back,iv_search;

    /**
     * Sent unchanged as the Authorization header; it is an empty string when no "token" has been
     * saved.
     */
    private String token;
    private KeyProjectList keyProjectList;
    /**
     * Starts empty so getItemCount returns 0 before any response; a successful load replaces the
     * whole list rather than appending to it.
     */
    private List<KeyProjectList.Projects> projectsList = new ArrayList<>();
    private ListAdapter listAdapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setViewLoad(R.layout.activity_apply_history,R.id.rl_top,R.id.super_recycler_view);
        // The order matters: views must be bound before setListener uses them, and getData runs
        // last so the list already has its layout manager when the adapter is set.
        fetchIntent();
        bindViews();
        setListener();
        getData();
    }

    private void fetchIntent() {
        token = SpUtils.getInstance(this).getString("token","");
    }

    private void bindViews() {
        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_search = (ImageView) findViewById(R.id.iv_search);
        super_recycler_view = (SuperRecyclerView) findViewById(R.id.super_recycler_view);
    }

    private void setListener() {
        // iv_search also reaches onClick, but only iv_back is handled here; other ids are left to
        // BaseActivity.onClick.
        iv_back.setOnClickListener(this);
        iv_search.setOnClickListener(this);

        // A RecyclerView lays out no rows without a layout manager, so this must run before the
        // adapter is attached.
        super_recycler_view.setLayoutManager(new LinearLayoutManager(context));
        // The same red is passed four times, so the refresh spinner never cycles through other
        // colours.
        super_recycler_view.getSwipeToRefresh().setColorSchemeResources(R.color.title_red, R.color.title_red, R.color.title_red, R.color.title_red);
        super_recycler_view.addItemDecoration(new DividerItemDecoration(context, LinearLayoutManager.VERTICAL));

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
        }
    }

    /**
     * Sends one GET with the token header and the type and status filters, and then drives the
     * loading states from the result: loadStart now, then loadSuccess followed possibly by
     * loadNoData, or loadNonet on failure.
     */
    private void getData() {
        loadStart();
        HttpUtils httpUtils = new HttpUtils();
        String url= ConstantUtils.getProjects;
        RequestParams params = new RequestParams();
        params.addHeader("Authorization",token);
        String department_level= SpUtils.getInstance(context).getString("DEPARTMENT_LEVEL","");
        // A department level of "99" asks for type 0; any other value, including the empty
        // default, asks for type 1.
        if ("99".equals(department_level)){
            params.addQueryStringParameter("type","0");
        }else {
            params.addQueryStringParameter("type","1");
        }
        params.addQueryStringParameter("status","4");
        httpUtils.send(HttpRequest.HttpMethod.GET, url,params , new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // The loading state is cleared before parsing, so a body that turns out to be
                // unusable still ends in loadNoData below.
                loadSuccess();
                UtilLog.e("TAG", "responseInfo=" + responseInfo.result);

                try {
                    JSONObject jsonObject = new JSONObject(responseInfo.result);
                    // Only errcode 200 counts as success; a missing or non-integer errcode makes
                    // getInt throw, which the catch below handles.
                    if (jsonObject.getInt("errcode") == 200) {
                        String msg=jsonObject.getString("msg");
                        if (!StringUtil.isNullOrEmpty(msg)){
                            Gson gson=new Gson();
                            // "msg" carries a JSON string of its own, so it is parsed a second
                            // time with Gson into KeyProjectList.
                            keyProjectList=gson.fromJson(msg,KeyProjectList.class);
                            if (keyProjectList!=null&&keyProjectList.projectList!=null&&keyProjectList.projectList.size()>0){
                                projectsList=keyProjectList.projectList;
                                // A new adapter is built on each successful load instead of
                                // notifying an existing one.
                                listAdapter=new ListAdapter();
                                super_recycler_view.setAdapter(listAdapter);
                            }else{
                                // An empty or missing list shows the no-data state and leaves
                                // projectsList as it was.
                                loadNoData();
                            }

                        }else{
                            loadNoData();
                        }
                    }else{
                        loadNoData();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    loadNoData();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                // Any HTTP or network failure shows the no-network state and a short toast saying
                // the server had an error.
                loadNonet();
                ToastUtils.shortgmsg(context, "服务器异常");
            }
        });
    }

        /**
         * Caches the child views of item_key_project so that binding does not search the view tree
         * again.
         */
        static class LocalViewHolder extends RecyclerView.ViewHolder {
            public TextView tv_key_project_company_name,tv_time,tv_start_time,tv_key_project_name,tv_over_time_num,tv_key_project_address;
            public ImageView iv_key_project_pic;
            public LinearLayout ll_item;
            public SquareLayout sl_over_time_num;

            public LocalViewHolder(View convertView) {
                super(convertView);
                tv_key_project_company_name=(TextView)convertView.findViewById(R.id.tv_key_project_company_name);
                iv_key_project_pic=(ImageView)convertView.findViewById(R.id.iv_key_project_pic);
                tv_key_project_name=(TextView)convertView.findViewById(R.id.tv_key_project_name);
                tv_start_time=(TextView)convertView.findViewById(R.id.tv_start_time);
                tv_time=(TextView)convertView.findViewById(R.id.tv_time);
                tv_key_project_address=(TextView)convertView.findViewById(R.id.tv_key_project_address);
                ll_item=(LinearLayout)convertView.findViewById(R.id.ll_item);
                sl_over_time_num=(SquareLayout)convertView.findViewById(R.id.sl_over_time_num);
                tv_over_time_num=(TextView)convertView.findViewById(R.id.tv_over_time_num);
            }
        }

    class ListAdapter extends RecyclerView.Adapter<LocalViewHolder> {
        @Override
        public LocalViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = View.inflate(context, R.layout.item_key_project, null);
            return new LocalViewHolder(view);
        }

        @Override
        public void onBindViewHolder(LocalViewHolder holder, final int position) {

                //项目名称
                holder.iv_key_project_pic.setImageResource(R.drawable.mivanor_icon);
                holder.tv_key_project_company_name.setText(projectsList.get(position).apply_company);
                // The sub-project name is preferred when it is non-null and non-empty; otherwise
                // the parent project_name is shown.
                if (projectsList.get(position).project_son_name!=null&&!"".equals(projectsList.get(position).project_son_name)){
                    holder.tv_key_project_name.setText(projectsList.get(position).project_son_name);
                }else
                {
                    holder.tv_key_project_name.setText(projectsList.get(position).project_name);
                }
                //时间
                if(!StringUtil.isNullOrEmpty(String.valueOf(projectsList.get(position).start_time))){
                    holder.tv_time.setVisibility(View.VISIBLE);
                    holder.tv_start_time.setVisibility(View.VISIBLE);
                    holder.tv_start_time.setText(TimeUtil.parseTime(String.valueOf(projectsList.get(position).start_time),TimeUtil.BAR_YMD));
                }else
                {
                    holder.tv_time.setVisibility(View.INVISIBLE);
                    holder.tv_start_time.setVisibility(View.INVISIBLE);
                }

                //项目类型
                if ("1".equals(projectsList.get(position).project_type)){
                    holder.tv_key_project_address.setVisibility(View.VISIBLE);
                    if ("1".equals(projectsList.get(position).project_nature)){
                        holder.tv_key_project_address.setText("类型:基建-新建");
                    }else if ("2".equals(projectsList.get(position).project_nature)){
                        holder.tv_key_project_address.setText("类型:基建-在建");
                    }else
                    {
                        // With an unknown nature the label stays visible but is blanked, which
                        // also clears text left over from a recycled row.
                        holder.tv_key_project_address.setText("");
                    }
                }else if ("0".equals(projectsList.get(position).project_type)){
                    holder.tv_key_project_address.setVisibility(View.GONE);
                }else if ("99".equals(projectsList.get(position).project_type)){
                    holder.tv_key_project_address.setVisibility(View.VISIBLE);
                    if ("1".equals(projectsList.get(position).project_nature)){
                        holder.tv_key_project_address.setText("类型:其他-新建");
                    }else if ("2".equals(projectsList.get(position).project_nature)){
                        holder.tv_key_project_address.setText("类型:其他-在建");
                    }else
                    {
                        holder.tv_key_project_address.setText("");
                    }
                }else{
                    holder.tv_key_project_address.setVisibility(View.GONE);
                }




                // The listener is reset on every bind because holders are recycled. It captures
                // the position from bind time, and putExtra compiles only because Projects is
                // Serializable or Parcelable.
                holder.ll_item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        //打开审批详情（历史记录）
                        Intent intent=new Intent(context, ApprovalApplyActivity.class);
                        intent.putExtra("project", projectsList.get(position));
                        // Marks the launch as coming from the history list.
                        intent.putExtra("history",true);
                        startActivity(intent);
                    }
                });
                // The overtime badge is always hidden on this screen.
                holder.sl_over_time_num.setVisibility(View.GONE);
        }


        @Override
        public int getItemCount() {
                // The count follows whatever list the last successful response assigned.
                return projectsList.size();
        }


    }
}
