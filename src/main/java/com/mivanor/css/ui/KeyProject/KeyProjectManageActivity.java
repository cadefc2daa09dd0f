/*
 * Fetches the list of project types from the server and shows each as an icon and name. Tapping a
 * row opens KeyProjectActivity for that type. onCreate loads the token, wires the back button and
 * list clicks, then calls getData. getData stores the parsed result in keyProjectType, and
 * onItemClick reads the same list that was handed to SelectAdapter. Parse errors and network
 * failures show the no-network state, and its reload action calls getData again.
 */
package com.mivanor.css.ui.KeyProject;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.mivanor.css.R;
import com.mivanor.css.adapter.BaseListAdapter;
import com.mivanor.css.bean.KeyProjectType;
import com.mivanor.css.ui.BaseActivity;
import com.mivanor.css.utils.ConstantUtils;
import com.mivanor.css.utils.JsonUtils;
import com.mivanor.css.utils.SpUtils;
import com.mivanor.css.utils.ToastUtils;
import com.mivanor.css.utils.UtilLog;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

//选择图标类型
public class KeyProjectManageActivity extends BaseActivity implements AdapterView.OnItemClickListener {


    //返回
    private ImageView iv_back;
    private ListView list_view;
    //登录后请求需要加入到header中的Token值
    private String token;
    /**
     * Set only by a successful response; onItemClick indexes its projectTypes list.
     */
    private KeyProjectType keyProjectType;
    private SelectAdapter adapter;
    private LinearLayout ll_all;
    private RelativeLayout rl_top;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers the top bar and list view with the base load-state handling used by loadStart,
        // loadSuccess, loadNoData and loadNonet.
        setViewLoad(R.layout.activity_key_project_manage, R.id.rl_top, R.id.list_view);
        fetchIntent();
        bindViews();
        setListener();
        // Runs after fetchIntent, because the request header needs the token.
        getData();
    }


    private void bindViews() {
        ll_all = (LinearLayout) findViewById(R.id.ll_all);
        rl_top = (RelativeLayout) findViewById(R.id.rl_top);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        list_view = (ListView) findViewById(R.id.list_view);
    }

    private void setListener() {
        // The activity is the click listener, and onClick passes each click to the base class
        // before handling the back button.
        iv_back.setOnClickListener(this);
        list_view.setOnItemClickListener(this);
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

    private void getData() {
        // Shows the loading state before the request; each outcome then replaces it with content,
        // no-data or no-network.
        loadStart();
        HttpUtils httpUtils = new HttpUtils();
        String url = ConstantUtils.projectTypes;
        RequestParams params = new RequestParams();
        params.addHeader("Authorization", token);
        httpUtils.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                loadSuccess();
                UtilLog.e("TAG", "responseInfo=" + responseInfo.result);
                try {
                    JSONObject jsonObject = new JSONObject(responseInfo.result);
                    // Here errcode is read as an int; the type list itself is a JSON string in msg
                    // that is parsed again into KeyProjectType.
                    if (jsonObject.getInt("errcode") == 200) {
                        String msg = jsonObject.getString("msg");
                        keyProjectType = JsonUtils.ToGson(msg, KeyProjectType.class);
                        if (keyProjectType.projectTypes != null && keyProjectType.projectTypes.size() > 0) {
                            adapter = new SelectAdapter(context, keyProjectType.projectTypes);
                            list_view.setAdapter(adapter);
                        } else {
                            loadNoData();
                        }
                    } else {
                        // A non-200 errcode shows the server's msg text as a toast and leaves the
                        // load state as loadSuccess set it.
                        ToastUtils.shortgmsg(context, jsonObject.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A malformed body is treated like a network failure, so the user can reload.
                    loadNonet();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                UtilLog.e("tag", "e=" + e.toString() + "s=" + s);
                loadNonet();
                ToastUtils.shortgmsg(context, "类型获取失败");
            }
        });
    }

    @Override
    public void onReloadClick() {
        super.onReloadClick();
        getData();
    }

    private void fetchIntent() {
        token = SpUtils.getInstance(this).get("token", null);
    }




    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(this, KeyProjectActivity.class);
        // This list has no header rows, so position indexes projectTypes directly; the id is
        // passed on as a string.
        intent.putExtra("project_type", "" + keyProjectType.projectTypes.get(position).id);
        startActivity(intent);
    }

    /**
     * Row views are built on BaseListAdapter, which supplies inflater and getItem for the list
     * passed in.
     */
    class SelectAdapter extends BaseListAdapter<KeyProjectType.ProjectType> {

        public SelectAdapter(Context context, List<KeyProjectType.ProjectType> list) {
            super(context, list);
        }

        @Override
        public View getItemView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_select_type, null);
                viewHolder = new ViewHolder();
                viewHolder.iv_icon = (ImageView) convertView.findViewById(R.id.iv_icon);
                viewHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            KeyProjectType.ProjectType projectType = (KeyProjectType.ProjectType) getItem(position);
            //图片
            Glide.with(KeyProjectManageActivity.this).load(Uri.parse(projectType.img)).error(R.drawable.other_unload).into(viewHolder.iv_icon);
            //类型名称
            viewHolder.tv_name.setText(projectType.project_type_name);
            return convertView;
        }

    }

    /**
     * Caches the icon and name views in each row's tag so recycled rows skip the view lookups.
     */
    class ViewHolder {
        ImageView iv_icon;
        TextView tv_name;
    }

}
