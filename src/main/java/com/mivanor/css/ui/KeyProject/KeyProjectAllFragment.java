/*
 * Loads the full project list and shows it in a list with pull refresh and load-more turned off.
 * initView creates the loading view, reads the stored token, binds the list and only then sends
 * the request, so the token and list view are ready before the callback uses them. A GET to
 * ConstantUtils.getProjects carries the token as the Authorization header and type "0". A reply
 * with errcode 200 has its "msg" text parsed by Gson into ScreenResult and shown through
 * MyAdapter, whose rows open ApprovalApplyActivity for the tapped project; refresh swaps in a list
 * given from outside.
 */
package com.mivanor.css.ui.KeyProject;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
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
import com.mivanor.css.R;
import com.mivanor.css.adapter.BaseListAdapter;
import com.mivanor.css.bean.ScreenResult;
import com.mivanor.css.fragment.BaseFragment;
import com.mivanor.css.ui.ApproveApply.ApprovalApplyActivity;
import com.mivanor.css.utils.ConstantUtils;
import com.mivanor.css.utils.SpUtils;
import com.mivanor.css.utils.StringUtil;
import com.mivanor.css.utils.TimeUtil;
import com.mivanor.css.utils.ToastUtils;
import com.mivanor.css.utils.UtilLog;
import com.mivanor.css.view.XListView;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class KeyProjectAllFragment extends BaseFragment {
    private XListView xlv_fragment;
    private MyAdapter adapter;
    private String token;
    private ScreenResult screenResult;
    /**
     * Sent as the "type" query parameter; nothing here changes it.
     */
    private String type = "0";
    private List<ScreenResult.projectList> projectLists;
    private View view = null;

    @Override
    public View initView() {
        view = createViewLoad(R.layout.fragment_key_project_my, 0, R.id.xlv_fragment);
        fetchIntent();
        bindView();
        getData();
        return view;
    }

    /**
     * Replaces the adapter with a new one over the given list, discarding whatever getData bound.
     */
    public void refresh(List<ScreenResult.projectList> projectLists){
        adapter = new MyAdapter(context,projectLists);
        xlv_fragment.setAdapter(adapter);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * 初始化数据
     */
    private void getData() {
        // Puts the view into its loading state; both callbacks call loadSuccess first, and a
        // non-200 errcode then switches to the no-data state.
        loadStart();
        HttpUtils httpUtils = new HttpUtils();
        String url = ConstantUtils.getProjects;
        RequestParams params = new RequestParams();
        params.addHeader("Authorization", token);
        params.addQueryStringParameter("type", type);
        httpUtils.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                loadSuccess();
                UtilLog.e("TAG", "responseInfo=" + responseInfo.result);
                try {
                    JSONObject jsonObject = new JSONObject(responseInfo.result);
                    int errcode = jsonObject.getInt("errcode");
                    // Only errcode 200 counts as success. A 200 reply with an empty msg leaves the
                    // list as it was.
                    if (errcode == 200) {
                        String jsonBer = jsonObject.getString("msg");
                        if (!StringUtil.isNullOrEmpty(jsonBer)) {
                            Gson gson = new Gson();
                            // msg holds the payload as JSON text, decoded here into ScreenResult;
                            // its projectList feeds the adapter.
                            screenResult = gson.fromJson(jsonBer, ScreenResult.class);
                            adapter = new MyAdapter(context, screenResult.projectList);
                            UtilLog.e("TAG", "screenResult.projectLists=" + screenResult.projectList.toString());
                            xlv_fragment.setAdapter(adapter);
                            // The whole list arrives in one response, so pull refresh and
                            // load-more are switched off after binding.
                            xlv_fragment.setPullRefreshEnable(false);
                            xlv_fragment.setPullLoadFinish();
                            xlv_fragment.setPullLoadEnable(false);
                        }
                    } else {
                        loadNoData();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtils.shortgmsg(context, "服务器异常");
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // Ends the loading state before the error toast so the loader does not stay on
                // screen.
                loadSuccess();
                ToastUtils.shortgmsg(context, "服务器异常");
            }
        });

    }

    /**
     * 绑定控件
     */
    private void bindView() {

        xlv_fragment = (XListView) view.findViewById(R.id.xlv_fragment);
    }

    /**
     * {@link Activity}间传值接收
     */
    private void fetchIntent() {
        // Read from stored preferences; getData sends it unchanged as the Authorization header, so
        // this must run first.
        token = SpUtils.getInstance(context).get("token", null);


    }

    /**
     * Adapter
     */
    class MyAdapter extends BaseListAdapter<ScreenResult.projectList> {
        public MyAdapter(Context context, List<ScreenResult.projectList> lists) {
            super(context, lists);
        }

        @Override
        public View getItemView(final int position, View convertView, ViewGroup parent) {
            // A new row view is inflated only when none is recycled, and its child views are
            // cached in the view's tag for reuse.
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(context, R.layout.item_key_project, null);
                holder.tv_key_project_company_name = (TextView) convertView.findViewById(R.id.tv_key_project_company_name);
                holder.iv_key_project_pic = (ImageView) convertView.findViewById(R.id.iv_key_project_pic);
                holder.tv_key_project_name = (TextView) convertView.findViewById(R.id.tv_key_project_name);
                holder.tv_start_time = (TextView) convertView.findViewById(R.id.tv_start_time);
                holder.tv_key_project_address = (TextView) convertView.findViewById(R.id.tv_key_project_address);
                holder.ll_item = (LinearLayout) convertView.findViewById(R.id.ll_item);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final ScreenResult.projectList projectLists = (ScreenResult.projectList) getItem(position);
            // Every row shows the same built-in icon.
            holder.iv_key_project_pic.setImageResource(R.drawable.mivanor_icon);
            holder.tv_key_project_company_name.setText(projectLists.apply_company);
            holder.tv_key_project_name.setText(projectLists.project_name);
            if (!StringUtil.isNullOrEmpty(String.valueOf(projectLists.start_time))) {
                // start_time is turned into a string and formatted with TimeUtil's BAR_YMD
                // pattern.
                holder.tv_start_time.setText(TimeUtil.parseTime(String.valueOf(projectLists.start_time), TimeUtil.BAR_YMD));
            }

            holder.tv_key_project_address.setText(projectLists.build_address);
            holder.ll_item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Fields are concatenated with "" so each travels as a String extra whatever
                    // its field type; project_son_id is passed as it is.
                    Intent intent = new Intent(context, ApprovalApplyActivity.class);
                    intent.putExtra("project_type", "" + projectLists.project_type);
                    intent.putExtra("project_son_id", projectLists.project_son_id);
                    intent.putExtra("project_id", "" + projectLists.project_id);
                    intent.putExtra("department_id", "" + projectLists.department_id);
                    intent.putExtra("department_name", "" + projectLists.department_name);
                    startActivity(intent);
                }
            });
            return convertView;
        }
    }

    /**
     * class ViewHolder
     */
    class ViewHolder {
        /**
         * Caches a row's child views so recycled rows skip findViewById.
         */
        public TextView tv_key_project_company_name, tv_key_project_name, tv_start_time, tv_key_project_address;
        public ImageView iv_key_project_pic;
        public LinearLayout ll_item;
    }
}
