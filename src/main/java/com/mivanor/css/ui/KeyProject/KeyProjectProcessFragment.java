/*
 * Lists the monthly progress entries of one project, or of one sub-project when a son id is given,
 * each with its review status. initData reads the fragment arguments and stored token, attaches
 * the item-click handler and starts the GET. A successful response replaces processBeanList and
 * binds a new SelectAdapter to it. Tapping a row opens KeyProjectProcessDetailActivity for result,
 * and a RESULT_OK return triggers getData again so the changed status appears.
 */
package com.mivanor.css.ui.KeyProject;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.mivanor.css.R;
import com.mivanor.css.adapter.BaseListAdapter;
import com.mivanor.css.bean.ProjectProcessBean;
import com.mivanor.css.fragment.BaseFragment;
import com.mivanor.css.utils.ConstantUtils;
import com.mivanor.css.utils.JsonUtils;
import com.mivanor.css.utils.SpUtils;
import com.mivanor.css.utils.UtilLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 重点项目流程度
 */
public class KeyProjectProcessFragment extends BaseFragment {

    /**
     * Request code that ties the detail screen's result back to onActivityResult.
     */
    private static final int DETAIL_CHANGE = 1;
    private ListView list_view;
    private String project_id;
    private String project_name;
    private String project_son_id;
    private String project_son_name;
    private String token;
    private View view;
    private ProjectProcessBean projectProcessBean;

    private SelectAdapter adapter;
    /**
     * Starts empty and is replaced on each successful load. Item clicks index into it, so it must
     * stay the same list the current adapter shows.
     */
    private List<ProjectProcessBean.ProcessBean> processBeanList = new ArrayList<>();

    @Override
    public View initView() {
        bindViews();
        return view;
    }

    private void setListener(){
        // The position maps directly into processBeanList because the adapter was built on that
        // same list.
        list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(context, KeyProjectProcessDetailActivity.class);
                intent.putExtra("project_progress_details_id", processBeanList.get(position).project_progress_details_id);
                startActivityForResult(intent, DETAIL_CHANGE);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //接收返回值，刷新页面
        if (requestCode == DETAIL_CHANGE && resultCode == Activity.RESULT_OK){
            getData();
        }
    }

    @Override
    public void initData() {
        super.initData();
        // Arguments and token must be read before getData uses them. setListener dereferences
        // list_view, so bindViews (run through initView) must already have been called.
        fetchIntent();
        setListener();
        getData();
    }

    private void fetchIntent() {
        Bundle bundle = getArguments();
        // Missing keys fall back to "", which getData treats as "no sub-project" for
        // project_son_id.
        project_id = bundle.getString("project_id", "");
        project_name = bundle.getString("project_name", "");
        project_son_id = bundle.getString("project_son_id", "");
        project_son_name = bundle.getString("project_son_name", "");

        token = SpUtils.getInstance(context).getString("token", "");
    }

    private void bindViews() {
        view = createViewLoad(R.layout.fragment_key_project_process, 0, R.id.list_view);
        list_view = view.findViewById(R.id.list_view);
    }

    /**
     * Queries progress entries by project_id, adding project_son_id only when it is non-empty, so
     * a top-level project sends a single parameter.
     */
    private void getData() {
        String click_url = ConstantUtils.projectIdProgressS;

        HttpUtils http = new HttpUtils();
        http.configDefaultHttpCacheExpiry(1000);
        http.configDefaultHttpCacheExpiry(1000);
        RequestParams params = new RequestParams();
        params.addHeader("Authorization", token);

        UtilLog.e("tag", project_id+"--"+project_son_id);
        params.addQueryStringParameter("project_id", project_id);
        if (!TextUtils.isEmpty(project_son_id)){
            params.addQueryStringParameter("project_son_id", project_son_id);
        }

        loadStart();
        http.send(HttpRequest.HttpMethod.GET, click_url, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                loadSuccess();
                UtilLog.e("tag",responseInfo.result.toString());
                try {
                    JSONObject jsobj = new JSONObject(responseInfo.result);
                    final String errCode=jsobj.getString("errcode");
                    String msg=jsobj.getString("msg");

                    if(errCode.equals("200")){
                        // As in the detail screen, msg holds JSON text that is parsed again. Only
                        // a non-null bean with at least one entry replaces the list; a null or
                        // empty result shows "no data" and leaves the previous list and adapter in
                        // place.
                        projectProcessBean = JsonUtils.ToGson(msg, ProjectProcessBean.class);
                        if (projectProcessBean != null && projectProcessBean.projectProgressS != null && projectProcessBean.projectProgressS.size() > 0){
                            processBeanList = projectProcessBean.projectProgressS;
                            adapter = new SelectAdapter(context, processBeanList);
                            list_view.setAdapter(adapter);
                        }else {
                            loadNoData();
                        }
                    }else{
                        loadNonet();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    loadNonet();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                loadNonet();
            }
        });
    }

    /**
     * Public entry point that reruns the same GET with the arguments already read.
     */
    public void refresh(){
        getData();
    }

    /**
     * Draws each row as year plus month, and the review status as text, colour and a dot icon.
     */
    class SelectAdapter extends BaseListAdapter<ProjectProcessBean.ProcessBean> {

        public SelectAdapter(Context context, List<ProjectProcessBean.ProcessBean> beanList) {
            super(context, beanList);
        }

        @Override
        public View getItemView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // New rows are inflated once and their views cached in a ViewHolder tag. Recycled rows
            // reuse the tag instead of calling findViewById again.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_process_time,
                        null);
                viewHolder = new ViewHolder();
                viewHolder.iv_icon = convertView.findViewById(R.id.iv_icon);
                viewHolder.tv_name = convertView.findViewById(R.id.tv_name);
                viewHolder.tv_status = convertView.findViewById(R.id.tv_status);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            ProjectProcessBean.ProcessBean bean = (ProjectProcessBean.ProcessBean) getItem(position);
            viewHolder.tv_name.setText(bean.year + "年"+bean.month+"月");
            // Status "1", "2" and "3" each set text, colour and icon. Any other value sets none of
            // them, so the row keeps whatever a recycled view or the layout already showed.
            if ("1".equals(bean.status)){//未审阅
                viewHolder.tv_status.setText("未审阅");
                viewHolder.tv_status.setTextColor(getResources().getColor(R.color.gray_normal));
                viewHolder.iv_icon.setBackgroundResource(R.drawable.circle_gray);
            }else if ("2".equals(bean.status)){//已审阅
                viewHolder.tv_status.setText("已审阅");
                viewHolder.tv_status.setTextColor(Color.parseColor("#4B90DA"));
                viewHolder.iv_icon.setBackgroundResource(R.drawable.circle_blue);
            }else if ("3".equals(bean.status)){//被驳回
                viewHolder.tv_status.setText("已驳回");
                viewHolder.tv_status.setTextColor(getResources().getColor(R.color.red));
                viewHolder.iv_icon.setBackgroundResource(R.drawable.circle_red);
            }
            return convertView;
        }
    }

    /**
     * Caches a row's three child views so getItemView can reuse them on recycled rows.
     */
    class ViewHolder {
        ImageView iv_icon;
        TextView tv_name;
        TextView tv_status;
    }

}
