/*
 * Shows a list of application projects fetched from the server and returns the one the user taps
 * to whoever started this screen. onCreate reads the saved token, binds the list to an adapter
 * that shares the activity's projects list, then issues the request. getData sends a GET carrying
 * the token; a success reply with errcode "200" refills the shared list and notifies the adapter,
 * which then redraws rows. Tapping the add button opens another screen for a result, and a
 * RESULT_OK reply reloads the list. Tapping a row puts that project's ids and name into the result
 * intent and closes the screen.
 */
package com.mivanor.css.ui.ApplicationProject;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.mivanor.css.R;
import com.mivanor.css.bean.KeyProjectList;
import com.mivanor.css.ui.BaseActivity;
import com.mivanor.css.utils.ConstantUtils;
import com.mivanor.css.utils.JsonUtils;
import com.mivanor.css.utils.SpUtils;
import com.mivanor.css.utils.StringUtil;
import com.mivanor.css.utils.ToastUtils;
import com.mivanor.css.utils.Util;
import com.mivanor.css.utils.UtilLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ApplyListUnpassedActivity extends BaseActivity {

    private ApplyAdapter applyAdapter;
    private ListView lv_applys;
    private RelativeLayout rl_search;
    private String token;
    private String local_user_id;
    /**
     * Shared by the activity and ApplyAdapter, so refilling this list in place and calling
     * notifyDataSetChanged is how new data reaches the rows.
     */
    private List<KeyProjectList.Projects> projects = new ArrayList<KeyProjectList.Projects>();
    /**
     * Request code for the add screen, checked in onActivityResult to know when to reload.
     */
    private static final int ADD = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setViewTitleAndLoad(R.layout.activity_apply_list_unpassed);
        // Must run before getData, because the request's Authorization header is the token read
        // here.
        fetchIntent();
        // Must run before getData and bindListener: the response callback calls
        // notifyDataSetChanged on applyAdapter and the listener is set on lv_applys, both created
        // in bindViews.
        bindViews();
        initData();
        getData();
        bindListener();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK reply for the ADD request refreshes the list; a cancelled add screen
        // leaves it unchanged.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case ADD:
                    getData();
                    break;
                default:
                    break;
            }

        }
    }

    private void initData() {
        setBaseTitle("申请项目列表");
    }

    /**
     * 网络状态不好点击
     */
    @Override
    public void onReloadClick() {
        super.onReloadClick();
        // Retries the same request after a network failure showed the reload view.
        getData();
    }

    /**
     * 点击+
     */
    @Override
    public void onRight1Click() {
        super.onRight1Click();
        Intent intent = new Intent(context, com.mivanor.css.ui.ApplicationProject.ApplicationItemActivity.class);
        // The result comes back through onActivityResult with request code ADD.
        startActivityForResult(intent, ADD);
    }

    private void bindListener() {
        lv_applys.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Reuses the intent that launched this screen as the result intent, so any extras
                // the caller sent also come back alongside these three.
                Intent intent = getIntent();
                //把返回数据存入Intent
                intent.putExtra("project_id", projects.get(position).project_id + "");
                intent.putExtra("project_name", projects.get(position).project_name + "");
                intent.putExtra("project_son_id", projects.get(position).project_son_id + "");
                //设置返回数据
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        //搜索
        rl_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    /**
     * Requests the project list with type 1 and project_type 0 as body parameters on a GET,
     * showing a progress dialog until either callback runs.
     */
    private void getData() {
        String url = ConstantUtils.getProjects;
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addHeader("Authorization", token);
        params.addBodyParameter("type", "1");
        params.addBodyParameter("project_type", "0");
        final Dialog dialog = Util.createProgressDialog(context, "正在请求");
        Util.showDialog(dialog, context);
        httpUtils.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // Both callbacks dismiss the dialog first, so it closes whatever the outcome.
                dialog.dismiss();
                loadSuccess();
                UtilLog.e("tag", responseInfo.result.toString());
                try {
                    JSONObject json = new JSONObject(responseInfo.result);
                    // getString throws JSONException if errcode or msg is missing, which lands in
                    // the catch and shows the failure toast.
                    String str = json.getString("errcode");
                    String msg = json.getString("msg");
                    if (str.equals("200")) {
                        // The msg field holds the project list as a JSON string, converted into
                        // KeyProjectList.
                        KeyProjectList keyProject = JsonUtils.ToGson(msg, KeyProjectList.class);
                        // An empty or null projectList leaves the previous items on screen; the
                        // list is only cleared when new items arrive.
                        if (keyProject.projectList != null && keyProject.projectList.size() > 0) {
                            projects.clear();
                            projects.addAll(keyProject.projectList);
                            Log.e("tag", projects.size() + "!!!");
                            applyAdapter.notifyDataSetChanged();
                        }
                    } else {
                        // Any errcode other than "200" shows the no-network view, the same as a
                        // transport failure.
                        loadNonet();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtils.shortgmsg(context, "请求失败");
                }

            }

            @Override
            public void onFailure(HttpException e, String s) {
                dialog.dismiss();
                loadNonet();
                ToastUtils.shortgmsg(context, "请求失败");
            }
        });
    }

    private void bindViews() {
        //listview的条目列表
        rl_search = (RelativeLayout) findViewById(R.id.rl_search);
        lv_applys = (ListView) findViewById(R.id.lv_applys);
        applyAdapter = new ApplyAdapter(context, projects);
        lv_applys.setAdapter(applyAdapter);

    }

    private void fetchIntent() {
        token = SpUtils.getInstance(context).getString("token", null);
        local_user_id = SpUtils.getInstance(context).getString("user_id", null);
    }


    /**
     * Draws one row per project; it holds a list reference but reads rows from the activity's
     * projects list.
     */
    class ApplyAdapter extends BaseAdapter {
        private List list;
        private Context context;

        public ApplyAdapter(Context context, List<KeyProjectList.Projects> list) {
            this.context = context;
            this.list = list;
        }

        @Override
        public int getCount() {
            // Counts the activity's projects list, the same list that getData refills.
            return projects.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself rather than a project; rows fetch their project from
            // projects by position.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHodler viewHodler = null;
            // A new row is inflated and its views cached in a ViewHodler tag only when no recycled
            // view is given; otherwise the cached holder is reused.
            if (convertView == null) {
                viewHodler = new ViewHodler();
                convertView = View.inflate(context, R.layout.item_my_apply_over, null);
                viewHodler.tv_apply_data = (TextView) convertView.findViewById(R.id.tv_apply_data);
                viewHodler.tv_local = (TextView) convertView.findViewById(R.id.tv_local);
                viewHodler.tv_project = (TextView) convertView.findViewById(R.id.tv_project);
                viewHodler.tv_status = (TextView) convertView.findViewById(R.id.tv_status);
                viewHodler.tv_company_name = (TextView) convertView.findViewById(R.id.tv_company_name);
                viewHodler.tv_type = (TextView) convertView.findViewById(R.id.tv_type);

                convertView.setTag(viewHodler);
            }
            viewHodler = (ViewHodler) convertView.getTag();

            getItem(position);
            // Visibility is reset on each bind because a recycled row may still have views hidden
            // by an earlier project.
            viewHodler.tv_local.setVisibility(View.VISIBLE);
            viewHodler.tv_project.setVisibility(View.VISIBLE);
            viewHodler.tv_type.setVisibility(View.VISIBLE);

            // With a sub-project name, tv_local shows it and tv_project shows the main project
            // name after a label; without it, tv_local is hidden and tv_project shows the bare
            // project name. Either way tv_project is hidden if project_name is empty.
            if (!StringUtil.isNullOrEmpty(ApplyListUnpassedActivity.this.projects.get(position).project_son_name)) {
                viewHodler.tv_local.setText("" + ApplyListUnpassedActivity.this.projects.get(position).project_son_name);//项目片区

                if (!StringUtil.isNullOrEmpty(ApplyListUnpassedActivity.this.projects.get(position).project_name)) {
                    viewHodler.tv_project.setText("所属主项目：" + ApplyListUnpassedActivity.this.projects.get(position).project_name);//项目名称
                } else {
                    viewHodler.tv_project.setVisibility(View.GONE);
                }
            } else {
                viewHodler.tv_local.setVisibility(View.GONE);//项目片区

                if (!StringUtil.isNullOrEmpty(ApplyListUnpassedActivity.this.projects.get(position).project_name)) {
                    viewHodler.tv_project.setText("" + ApplyListUnpassedActivity.this.projects.get(position).project_name);//项目名称
                } else {
                    viewHodler.tv_project.setVisibility(View.GONE);
                }
            }
            viewHodler.tv_company_name.setText(ApplyListUnpassedActivity.this.projects.get(position).department_name);//所属机构
            viewHodler.tv_apply_data.setVisibility(View.GONE);//日期


            // The type text is projectType plus a suffix chosen by project_nature: "1" and "2"
            // each add their own suffix, any other value adds none. For example, a projectType of
            // "A" with nature "2" shows "A-在建".
            if (!StringUtil.isNullOrEmpty(ApplyListUnpassedActivity.this.projects.get(position).projectType)) {
                if ("1".equals(ApplyListUnpassedActivity.this.projects.get(position).project_nature)) {
                    viewHodler.tv_type.setText(ApplyListUnpassedActivity.this.projects.get(position).projectType + "-新建");//所属类别
                } else if ("2".equals(ApplyListUnpassedActivity.this.projects.get(position).project_nature)) {
                    viewHodler.tv_type.setText(ApplyListUnpassedActivity.this.projects.get(position).projectType + "-在建");//所属类别
                } else {
                    viewHodler.tv_type.setText("" + ApplyListUnpassedActivity.this.projects.get(position).projectType);//所属类别
                }
            } else {
                viewHodler.tv_type.setVisibility(View.GONE);
            }


            // Date and status views are always hidden in this list.
            viewHodler.tv_status.setVisibility(View.GONE);//填报  审核

            return convertView;
        }
    }


    /**
     * Caches a row's views so getView skips findViewById on recycled rows.
     */
    class ViewHodler {

        TextView tv_apply_data;
        TextView tv_local;
        TextView tv_project;
        TextView tv_status;
        TextView tv_company;
        TextView tv_company_name;
        TextView tv_type;
    }
}
