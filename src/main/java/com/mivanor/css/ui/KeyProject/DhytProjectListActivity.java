/*
 * Lists project groups from the YtProjects endpoint, optionally filtered by name, so the user can
 * pick one to bind to the project that was passed in. getData runs on create, on Enter in the
 * search box and on cancel. Each successful response replaces projectBeenList and installs a fresh
 * ProjectAdapter. Tapping a row opens DhytProjectDetailActivity with the two incoming ids plus
 * that row's project_group_id. When the detail page reports a bind with RESULT_OK, this page
 * returns RESULT_OK with its own intent and finishes, so the result travels back to whoever opened
 * the list.
 */
package com.mivanor.css.ui.KeyProject;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.mivanor.css.R;
import com.mivanor.css.bean.DhytProjectBean;
import com.mivanor.css.ui.BaseActivity;
import com.mivanor.css.utils.ConstantUtils;
import com.mivanor.css.utils.JsonUtils;
import com.mivanor.css.utils.SpUtils;
import com.mivanor.css.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 重点工程中绑定项目列表页
 */
public class DhytProjectListActivity extends BaseActivity {

    /**
     * Request code for the detail page, matched in onActivityResult.
     */
    private static final int BIND_SUCCESS = 1;

    private EditText edit_search;
    private TextView tv_search_cancel;
    private ListView list_view;

    /**
     * Not read here except to pass on to the detail page, which uses project_son_id to choose the
     * bind type.
     */
    private String project_id, project_son_id;//项目ID，子项目ID

    private DhytProjectBean dhytProjectBean;
    /**
     * Starts empty, and each successful getData replaces it rather than adding to it. The adapter
     * and the click listener both index into whichever list is current.
     */
    private List<DhytProjectBean.ProjectBean> projectBeenList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setViewLoad(R.layout.activity_dhyt_project_list, R.id.ll_search, R.id.list_view);

        fetchIntent();
        bindView();
        setListener();

        getData();
    }

    private void bindView() {
        edit_search = (EditText) findViewById(R.id.edit_search);
        tv_search_cancel = (TextView) findViewById(R.id.tv_search_cancel);
        list_view = (ListView) findViewById(R.id.list_view);
    }

    private void fetchIntent() {
        project_id = getIntent().getStringExtra("project_id");
        project_son_id = getIntent().getStringExtra("project_son_id");
    }


    private void setListener() {
        tv_search_cancel.setOnClickListener(this);

        list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(context, DhytProjectDetailActivity.class);
                intent.putExtra("project_id", project_id);
                intent.putExtra("project_son_id", project_son_id);
                // position indexes projectBeenList directly. This matches the rows because the
                // adapter reads the same field.
                intent.putExtra("project_group_id", projectBeenList.get(position).project_group_id);
                startActivityForResult(intent, BIND_SUCCESS);
            }
        });

        // 搜索点击事件
        edit_search.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // There is no action check, so the down and up events of one Enter press each
                // start a request.
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    // 隐藏键盘
                    ((InputMethodManager) getSystemService(
                            INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
                            DhytProjectListActivity.this.getCurrentFocus()
                                    .getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);

                    // 获取数据
                    getData();
                }
                // Returning false leaves the key event unconsumed, so the EditText still handles
                // it as usual.
                return false;
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a RESULT_OK from the detail page started with BIND_SUCCESS closes this list.
        // Leaving the detail page with back sets no result, so the list stays open.
        if (requestCode == BIND_SUCCESS && resultCode == RESULT_OK) {
            setResult(RESULT_OK, getIntent());
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_search_cancel:

                // The text is cleared before getData, so the reload sends no name filter and
                // fetches the full list.
                edit_search.setText("");
                edit_search.clearFocus();
                ((InputMethodManager) getSystemService(
                        INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
                        edit_search.getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);

                getData();

                break;


        }
    }

    /**
     * 获取项目
     */
    private void getData() {
        loadStart();
        String token = SpUtils.getInstance(context).get("token",
                null);

        String url = ConstantUtils.YtProjects;
        HttpUtils httpUtils = new HttpUtils();
        RequestParams httpParam = new RequestParams();
        httpParam.addHeader("Authorization", token);
        // The name filter is sent only when the trimmed text is non-empty; for example, "  road "
        // is sent as name=road, and blank input fetches everything.
        if (!TextUtils.isEmpty(edit_search.getText().toString().trim())) {
            httpParam.addQueryStringParameter("name", edit_search.getText().toString().trim());
        }

        httpUtils.send(HttpRequest.HttpMethod.GET, url, httpParam,
                new RequestCallBack<String>() {
                    @Override
                    public void onFailure(HttpException arg0, String arg1) {
                        // A network failure shows a toast and the no-network state. Bad codes and
                        // parse errors below show the no-data state instead, without a toast.
                        ToastUtils.shortgmsg(context,
                                "网络连接异常！");
                        loadNonet();
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> arg0) {
                        Log.e("manager",
                                arg0.result.toString());
                        loadSuccess();
                        JSONObject json;
                        try {
                            json = new JSONObject(arg0.result);
                            String errcode = json.getString("errcode");
                            String msg = json.getString("msg");
                            if (errcode.equals("200")) {
                                // msg is itself a JSON string, and JsonUtils.ToGson maps it onto
                                // DhytProjectBean. Its groups list becomes the data source.
                                dhytProjectBean = JsonUtils.ToGson(msg, DhytProjectBean.class);
                                if (dhytProjectBean.groups != null && dhytProjectBean.groups.size() > 0) {
                                    projectBeenList = dhytProjectBean.groups;

                                    // A new adapter per response binds the list just assigned. An
                                    // empty or missing groups list shows the no-data state
                                    // instead.
                                    ProjectAdapter projectAdapter = new ProjectAdapter();
                                    list_view.setAdapter(projectAdapter);
                                } else {
                                    loadNoData();
                                }
                            } else {
                                loadNoData();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            loadNoData();
                        }
                    }
                });

    }

    /**
     * Reads projectBeenList from the enclosing activity on every call and keeps no copy of its
     * own.
     */
    class ProjectAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return projectBeenList.size();
        }

        @Override
        public Object getItem(int position) {
            return projectBeenList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0; the click listener works from position, not from this id.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // A view is inflated only when no recycled row is offered. Recycled rows carry their
            // ViewHolder as the tag, which saves the findViewById lookup.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = View.inflate(context, R.layout.item_person_name, null);

                viewHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // Only the group's name is shown, using the item_person_name layout.
            viewHolder.tv_name.setText(projectBeenList.get(position).name);
            return convertView;
        }

        class ViewHolder {
            TextView tv_name;
        }
    }

}
