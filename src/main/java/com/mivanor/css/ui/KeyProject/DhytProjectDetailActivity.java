/*
 * Shows one key-project group, loaded by its project_group_id, and lets the user bind it to the
 * project that the caller passed in. onCreate reads the three intent ids, wires the views, hides
 * the bind button and calls getData. A successful GET stores projectGroup, reveals the bind button
 * and fills the views through setData. Tapping the bind button asks for confirmation, and then
 * bindProject sends a PUT. On errcode "200" the page returns RESULT_OK with its own intent and
 * finishes, and DhytProjectListActivity passes that result on to its caller. Network, parse and
 * non-200 failures show a toast and switch to the base class's no-network state, and onReloadClick
 * repeats getData from there.
 */
package com.mivanor.css.ui.KeyProject;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.mivanor.css.R;
import com.mivanor.css.bean.ProjectGroupMsg;
import com.mivanor.css.listener.DialogButtonOnClickListener;
import com.mivanor.css.ui.BaseActivity;
import com.mivanor.css.utils.ConstantUtils;
import com.mivanor.css.utils.JsonUtils;
import com.mivanor.css.utils.SpUtils;
import com.mivanor.css.utils.StringUtil;
import com.mivanor.css.utils.TimeUtil;
import com.mivanor.css.utils.ToastUtils;
import com.mivanor.css.utils.Util;
import com.mivanor.css.utils.UtilLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 重点工程中绑定项目详情页
 */
public class DhytProjectDetailActivity extends BaseActivity {

    private ImageView iv_back, iv_icon;
    private TextView tv_relevance, tv_name, tv_group_company, tv_city_company,
            tv_project_company, tv_price, tv_area, tv_cycle, tv_region,tv_time,tv_content;

    /**
     * Ids from the launching intent. project_id and project_son_id name the project being bound
     * to, and project_group_id names the group shown and bound. Whether project_son_id is empty
     * decides the "type" that bindProject sends.
     */
    private String project_id, project_group_id, project_son_id;

    /**
     * Null until getData succeeds. setData and bindProject both read it, so neither may run before
     * a successful load.
     */
    private ProjectGroupMsg.ProjectGroup projectGroup;//项目对象

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setViewLoad(R.layout.activity_dhyt_project_detail, R.id.rl_top,R.id.scroll_view);

        fetchIntent();
        bindView();
        setListener();

        // The bind button stays hidden until getData has stored projectGroup, so bindProject
        // cannot be reached while projectGroup is still null.
        tv_relevance.setVisibility(View.GONE);

        getData();
    }

    private void fetchIntent() {

        project_id = getIntent().getStringExtra("project_id");
        project_son_id = getIntent().getStringExtra("project_son_id");
        project_group_id = getIntent().getStringExtra("project_group_id");

    }

    private void bindView() {
        iv_back = (ImageView) findViewById(R.id.iv_back);
        tv_relevance = (TextView) findViewById(R.id.tv_relevance);

        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_price = (TextView) findViewById(R.id.tv_price);
        tv_time = (TextView) findViewById(R.id.tv_time);
        tv_group_company = (TextView) findViewById(R.id.tv_group_company);
        tv_city_company = (TextView) findViewById(R.id.tv_city_company);
        tv_project_company = (TextView) findViewById(R.id.tv_project_company);
        tv_area = (TextView) findViewById(R.id.tv_area);
        tv_cycle = (TextView) findViewById(R.id.tv_cycle);
        tv_region = (TextView) findViewById(R.id.tv_region);
        tv_content = (TextView) findViewById(R.id.tv_content);

        iv_icon = (ImageView) findViewById(R.id.iv_icon);

    }

    private void setListener() {
        iv_back.setOnClickListener(this);
        tv_relevance.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;

            case R.id.tv_relevance:

                // The "否" listener does nothing, so only the "是" button leads to bindProject.
                Util.showDialog(context, "是否绑定该项目?", "否", "是", new DialogButtonOnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                }, new DialogButtonOnClickListener() {
                    @Override
                    public void onClick(View v) {
                        bindProject();
                    }
                });

                break;


        }
    }


    /**
     * 绑定项目
     */
    private void bindProject() {
        // Uses the same loading, success and no-network states as getData. A failed bind therefore
        // shows the no-network view, and its reload runs getData instead of retrying the bind.
        loadStart();

        // The value stored in SpUtils under "token" goes as is into the Authorization header; when
        // nothing is stored, the default null is handed to addHeader.
        String token = SpUtils.getInstance(getApplicationContext()).get("token", null);
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addHeader("Authorization", token);
        params.addBodyParameter("project_group_id", project_group_id);
        // yt_project_key comes from the loaded group and is concatenated with an empty string, so
        // whatever its type it is sent as text.
        params.addBodyParameter("yt_project_key", projectGroup.yt_project_key+"");

        // A main project (no son id) is sent as project_id with type "1"; a sub-project as its
        // project_son_id with type "2".
        if (TextUtils.isEmpty(project_son_id)) {
            params.addBodyParameter("project_id", project_id);
            params.addBodyParameter("type", "1");
        } else {
            params.addBodyParameter("project_id", project_son_id);
            params.addBodyParameter("type", "2");
        }

        UtilLog.e("Project_unit", project_group_id);

        String url = ConstantUtils.YtProjectRelevance;
        // PUT to the relevance endpoint. The loading state set by loadStart stays until xUtils
        // calls onFailure or onSuccess.
        httpUtils.send(HttpRequest.HttpMethod.PUT, url, params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException arg0, String arg1) {
                Toast.makeText(context, "网络请求失败,请稍后重试", Toast.LENGTH_LONG).show();
                loadNonet();
            }

            @Override
            public void onSuccess(ResponseInfo<String> arg0) {
                loadSuccess();
                UtilLog.e("tag", "" + arg0.result.toString());
                JSONObject json;
                try {
                    json = new JSONObject(arg0.result);
                    // getString throws JSONException when errcode or msg is absent, and that case
                    // falls into the catch below with the same failure toast.
                    String errcode = json.getString("errcode");
                    String msg = json.getString("msg");

                    // Only the string "200" counts as success; getString also turns a numeric 200
                    // into "200". Any other code gets the generic failure handling.
                    if (errcode.equals("200")) {

                        ToastUtils.shortgmsg(context, "绑定成功！");
                        // Returning the launching intent with RESULT_OK lets
                        // DhytProjectListActivity's onActivityResult see the bind and close itself
                        // too.
                        setResult(RESULT_OK, getIntent());
                        finish();
                    } else {
                        Toast.makeText(context, "网络请求失败,请稍后重试", Toast.LENGTH_LONG).show();
                        loadNonet();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(context, "网络请求失败,请稍后重试", Toast.LENGTH_LONG).show();
                    loadNonet();
                }
            }
        });

    }

    @Override
    public void onReloadClick() {
        super.onReloadClick();
        getData();
    }

    /**
     * 获取项目详情
     */
    private void getData() {
        // Also called from onReloadClick, so every retry builds the request again from
        // project_group_id.
        loadStart();

        String token = SpUtils.getInstance(getApplicationContext()).get("token", null);
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addHeader("Authorization", token);
        UtilLog.e("Project_unit", project_group_id);

        // The group id is appended as a path segment; for example, group id 15 requests
        // ConstantUtils.YtProject + "/15".
        String url = ConstantUtils.YtProject + "/" + project_group_id;
        httpUtils.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException arg0, String arg1) {
                Toast.makeText(context, "网络请求失败,请稍后重试", Toast.LENGTH_LONG).show();
                loadNonet();
            }

            @Override
            public void onSuccess(ResponseInfo<String> arg0) {
                loadSuccess();
                UtilLog.e("tag", "" + arg0.result.toString());
                JSONObject json;
                try {
                    json = new JSONObject(arg0.result);
                    String errcode = json.getString("errcode");
                    String msg = json.getString("msg");

                    if (errcode.equals("200")) {
                        // msg holds the payload as a JSON string, and JsonUtils.ToGson maps it
                        // onto ProjectGroupMsg. A null result or a missing projectGroup goes to
                        // the no-network state without a toast.
                        ProjectGroupMsg projectGroupMsg = JsonUtils.ToGson(msg, ProjectGroupMsg.class);
                        if (projectGroupMsg != null && projectGroupMsg.projectGroup != null) {
                            projectGroup = projectGroupMsg.projectGroup;
                            // The bind button is shown only here, after projectGroup has been
                            // assigned, so the bind path always has a group to read.
                            tv_relevance.setVisibility(View.VISIBLE);
                            setData();
                        } else {
                            loadNonet();
                        }
                    } else {
                        Toast.makeText(context, "网络请求失败,请稍后重试", Toast.LENGTH_LONG).show();
                        loadNonet();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(context, "网络请求失败,请稍后重试", Toast.LENGTH_LONG).show();
                    loadNonet();
                }
            }
        });
    }

    /**
     * 设置数据
     */
    private void setData() {

        // Fields are copied straight into the views. Budget and period appear as sent, and area
        // gets a unit suffix; for example, area 120 displays as "120m²".
        tv_name.setText(projectGroup.name);
        tv_group_company.setText(projectGroup.groupUnitName);
        tv_city_company.setText(projectGroup.cityUnitName);
        tv_project_company.setText(projectGroup.projectUnitName);
        tv_price.setText(projectGroup.budget);
        tv_area.setText(projectGroup.area + "m²");
        tv_cycle.setText(projectGroup.period);
        // The region line joins the province, city, district and street fields with no separator;
        // for example, "A", "B", "C" and "D" become "ABCD".
        tv_region.setText(projectGroup.pro_name+projectGroup.city_name+projectGroup.district_name+projectGroup.street);
        tv_content.setText(projectGroup.basicinfo);
        String start_time;
        // An empty or null start time shows the placeholder "暂无" and is not parsed; otherwise
        // TimeUtil.parseTimeYmd formats it. The end time below follows the same rule.
        if (!TextUtils.isEmpty(projectGroup.start_time)) {
            start_time = TimeUtil.parseTimeYmd(projectGroup.start_time+"");
        } else {
            start_time = "暂无";
        }
        String end_time;
        if (!TextUtils.isEmpty(projectGroup.end_time)) {
            end_time = TimeUtil.parseTimeYmd(projectGroup.end_time+"");
        } else {
            end_time = "暂无";
        }
        // Both ends share one line, built as "施工时间：" + start + "至" + end, and either side may be
        // the placeholder.
        tv_time.setText("施工时间："+start_time+"至"+end_time);


        // The header drawable shows while the image loads and after a failed load. Images are
        // cached in memory and on disk, and RGB_565 uses 2 bytes per pixel where ARGB_8888 uses 4.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.project_details_top)
                .showImageOnFail(R.drawable.project_details_top)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565).build();

        // When img1 is empty no load starts, so iv_icon keeps the image the layout gives it.
        if (!StringUtil.isNullOrEmpty(projectGroup.img1)) {
            ImageLoader.getInstance().displayImage(projectGroup.img1, iv_icon, options);
        }
    }


}
