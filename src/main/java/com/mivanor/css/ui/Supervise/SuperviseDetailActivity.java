/*
 * Shows one supervision task loaded from the server by the id in the launching intent, and picks a
 * role-specific layout for the signed-in user. onCreate reads the intent and stored prefs, binds
 * views, wires the sub-task list adapter and then calls getData, whose callback fills the screen
 * through setData. setData compares the user with the task's originator and with the departments
 * of the sub-tasks. The user then gets one of two layouts. The first is an execute panel where
 * they describe results and attach photos; execute sends these as a multipart upload. The second
 * is a list of sub-tasks handled by SendToUserAdapter, and when every sub-task has passed it
 * offers archiving through finishTask. Child screens opened for a result cause a reload of the
 * detail in onActivityResult. picList, fileIds, operate and sonBeanList are shared between
 * setData, the thumbnail helpers, execute and the adapter.
 */
package com.mivanor.css.ui.Supervise;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.artifex.mupdf.MivaNorPdfActivity;
import com.google.gson.Gson;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.mivanor.css.R;
import com.mivanor.css.bean.SuperviseDetail;
import com.mivanor.css.bean.UserInfo;
import com.mivanor.css.listener.DialogButtonOnClickListener;
import com.mivanor.css.ui.BaseActivity;
import com.mivanor.css.ui.PicFullScreenShowActivity;
import com.mivanor.css.utils.AlbumUtils;
import com.mivanor.css.utils.ConstantUtils;
import com.mivanor.css.utils.JsonUtils;
import com.mivanor.css.utils.MultipartRequest;
import com.mivanor.css.utils.SpUtils;
import com.mivanor.css.utils.StringUtil;
import com.mivanor.css.utils.TimeUtil;
import com.mivanor.css.utils.ToastUtils;
import com.mivanor.css.utils.Util;
import com.mivanor.css.utils.UtilLog;
import com.mivanor.css.view.MyListView;

import java.io.File;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity for a single supervision task; clicks on views that were given this listener arrive in
 * onClick, which first passes them to BaseActivity.
 */
public class SuperviseDetailActivity extends BaseActivity {
    private LinearLayout ll_content; // 内容布局
    private TextView tv_status; // 状态
    private TextView tv_title; // 标题
    private TextView tv_create_name_colon; // 创建人：
    private TextView tv_create_name; // 创建人
    private TextView tv_create_time_colon; // 创建时间
    private TextView tv_create_time; // 创建时间
    private TextView tv_content; // 正文内容
    private HorizontalScrollView hsv_file; // 滚动条
    private LinearLayout ll_file; // 附件
    private LinearLayout ll_execute; // 督办执行布局
    private LinearLayout ll_press; // 催办
    private TextView tv_press_status; // 催办状态
    private TextView tv_press_time; // 催办时间
    private TextView tv_press_content; // 催办内容
    private EditText edt_describe; // 描述
    private ImageView iv_take_photo_dbm; // 拍照
    private HorizontalScrollView hsv_file_dbm; // 滚动条
    private LinearLayout ll_file_dbm; // 附件布局
    private LinearLayout ll_reject_through; // 驳回通过
    private TextView tv_reject_through_status; // 驳回通过状态
    private TextView tv_reject_through_content; // 驳回通过内容
    private TextView tv_reject_through_time; // 驳回通过时间
    private TextView tv_submit; // 提交
    private LinearLayout ll_operate; // 督办下发流程
    private TextView tv_add_supervision;  // 下发督办到部门
    private MyListView mlv_send_to; // 下发至部门

    private SuperviseDetail.SuperviseDetailBean superviseDetailBean;
    private SendToUserAdapter sendToUserAdapter;
    private String supervise_id;
    private SuperviseDetail superviseDetail;
    private String userId;
    /**
     * Set by setData: "1" when the user created the task, "2" when the user relays it to lower
     * departments, and empty until data arrives. The adapter reads it to decide whether the review
     * action and the revoke long-press are offered.
     */
    private String operate = ""; // 操作状态 1：督办下发者， 2：督办下级流程
    /**
     * Replaced in fetchIntent by the departments of the stored user. setData compares each
     * department_id with the executor_perform_id of a lone sub-task to decide whether this user
     * executes the task.
     */
    private List<UserInfo.Department> userDepartments = new ArrayList<>(); // 个人部门信息
    /**
     * One entry per thumbnail in ll_file_dbm, either a server URL or a local file path. Entry i
     * belongs to the child view whose tag is i. execute uploads only the entries that do not start
     * with "http".
     */
    private List<String> picList = new ArrayList<>();  // 存放照片集合
    /**
     * supervise_mime_id values of server-side execution attachments that the user removed by
     * long-press. execute sends them so the server can drop those files.
     */
    private List<String> fileIds = new ArrayList<>();  // 存放文件集合
    private String token;

    private RelativeLayout rl_top;
    private RelativeLayout rl_back;

    /**
     * Request codes for startActivityForResult: 1 and 2 bring back a picked or captured photo, and
     * 3 to 5 return from child screens and cause a reload.
     */
    private static final int TO_XIANGCE = 1;
    private static final int TO_ZHAOXIANGJI = 2;
    private static final int PRESS_TASK = 3;
    private static final int THROUGH_REJECT = 4;
    private static final int ADD_DEPART = 5;
    /**
     * Backing list for SendToUserAdapter. setData replaces the reference with the server's list
     * and then calls notifyDataSetChanged.
     */
    private List<SuperviseDetail.SuperviseDetailBean.SuperviseSonBean> sonBeanList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The order below matters: views must be bound and the adapter created before getData,
        // because the response callback writes into those views and calls notifyDataSetChanged on
        // the adapter.
        setViewLoad(R.layout.activity_supervise_detail, R.id.rl_top, R.id.ll_content);
        fetchIntent();
        bindView();
        setListener();
        getData();
    }

    private void fetchIntent() {
        // The same id is sent as the query for the detail, in the archive body, and to
        // AddSuperviseDepartActivity.
        supervise_id = getIntent().getStringExtra("supervise_id");
        token = SpUtils.getInstance(this).getString("token", "");
        userId = SpUtils.getInstance(this).getString("user_id", "");
        // The user profile is kept as JSON under "userinfo" and parsed here; only its department
        // list is kept.
        UserInfo userInfo = JsonUtils.ToGson(SpUtils.getInstance(context).getString("userinfo", null), UserInfo.class);
        userDepartments = userInfo.departments;
    }

    private void bindView() {
        rl_top = (RelativeLayout) findViewById(R.id.rl_top);
        rl_back = (RelativeLayout) findViewById(R.id.rl_back);
        ll_content = (LinearLayout) findViewById(R.id.ll_content);
        tv_status = (TextView) findViewById(R.id.tv_status);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_create_name_colon = (TextView) findViewById(R.id.tv_create_name_colon);
        tv_create_name = (TextView) findViewById(R.id.tv_create_name);
        tv_create_time_colon = (TextView) findViewById(R.id.tv_create_time_colon);
        tv_create_time = (TextView) findViewById(R.id.tv_create_time);
        tv_content = (TextView) findViewById(R.id.tv_content);
        hsv_file = (HorizontalScrollView) findViewById(R.id.hsv_file);
        ll_file = (LinearLayout) findViewById(R.id.ll_file);
        ll_execute = (LinearLayout) findViewById(R.id.ll_execute);
        ll_press = (LinearLayout) findViewById(R.id.ll_press);
        tv_press_status = (TextView) findViewById(R.id.tv_press_status);
        tv_press_time = (TextView) findViewById(R.id.tv_press_time);
        tv_press_content = (TextView) findViewById(R.id.tv_press_content);
        edt_describe = (EditText) findViewById(R.id.edt_describe);
        iv_take_photo_dbm = (ImageView) findViewById(R.id.iv_take_photo_dbm);
        hsv_file_dbm = (HorizontalScrollView) findViewById(R.id.hsv_file_dbm);
        ll_file_dbm = (LinearLayout) findViewById(R.id.ll_file_dbm);
        ll_reject_through = (LinearLayout) findViewById(R.id.ll_reject_through);
        tv_reject_through_status = (TextView) findViewById(R.id.tv_reject_through_status);
        tv_reject_through_content = (TextView) findViewById(R.id.tv_reject_through_content);
        tv_reject_through_time = (TextView) findViewById(R.id.tv_reject_through_time);
        tv_submit = (TextView) findViewById(R.id.tv_submit);

        ll_operate = (LinearLayout) findViewById(R.id.ll_operate);

        tv_add_supervision = (TextView) findViewById(R.id.tv_add_supervision);
        mlv_send_to = (MyListView) findViewById(R.id.mlv_send_to);
    }

    private void setListener() {
        // Only the back button is wired here. The photo button and the add-department button get
        // this listener later in setData, and only in the states that allow those actions.
        rl_back.setOnClickListener(this);
        sendToUserAdapter = new SendToUserAdapter();
        mlv_send_to.setAdapter(sendToUserAdapter);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.rl_back:  // 返回
                finish();
                break;
            case R.id.iv_take_photo_dbm: // 图片选择
                showImageViewPicker();
                break;
            case R.id.tv_add_supervision: // 再添加督办任务

                // Opened with ADD_DEPART so that a RESULT_OK from it reloads the detail and shows
                // the newly added department rows.
                Intent intent = new Intent(this,AddSuperviseDepartActivity.class);
                intent.putExtra("supervise_id",supervise_id);
                startActivityForResult(intent,ADD_DEPART);

                break;

        }
    }

    /**
     * 获取督办详情数据
     */
    private void getData() {
        // Sends a GET with the token as Authorization header and supervise_id as the query
        // parameter. The reply carries errcode and msg; on "200" the msg text is parsed into
        // SuperviseDetail and rendered, otherwise msg is shown in a toast.
        String url = ConstantUtils.superviseDetails;
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.configDefaultHttpCacheExpiry(1000);
        httpUtils.configDefaultHttpCacheExpiry(1000);
        RequestParams params = new RequestParams();
        params.addHeader("Authorization", token);
        params.addQueryStringParameter("supervise_id", supervise_id);
        // Puts the screen in its loading state; onSuccess ends it with loadSuccess and onFailure
        // ends it with loadNonet.
        loadStart();
        httpUtils.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // The loading view is closed before parsing; a JSONException then switches to the
                // no-network view.
                loadSuccess();
                UtilLog.e("tag", responseInfo.result.toString());
                try {
                    JSONObject json = new JSONObject(responseInfo.result);
                    String errcode = json.getString("errcode");
                    String msg = json.getString("msg");
                    // errcode is compared as a string, so a reply whose code is anything other
                    // than the exact text "200" counts as a failure.
                    if (errcode.equals("200")) {
                        superviseDetail = JsonUtils.ToGson(msg, SuperviseDetail.class);
                        setData();
                    } else {
                        ToastUtils.shortgmsg(context, "请求失败" + msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    loadNonet();
                    ToastUtils.shortgmsg(context, "请求失败");
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                loadNonet();
                ToastUtils.shortgmsg(context, "请求失败,请检查网络");
            }
        });
    }

    /**
     * 设置督办详情数据
     */
    private void setData() { // 根据用户身份和status进行判断
        // Renders the loaded detail in three steps: header fields and the original attachments,
        // then one of three role layouts. The layouts are originator, single executing department,
        // and relay, the last of which shows the sub-task list. A status outside "1" to "7" leaves
        // tv_status with whatever text it had before.
        superviseDetailBean = superviseDetail.superviseDetails;
        // Hidden first so that a reload after archiving does not keep it visible. Only the
        // originator branch shows it again, and only while the status is not "7".
        tv_add_supervision.setVisibility(View.GONE); // 下发督办按钮
        //设置状态
        if ("1".equals(superviseDetailBean.status)) {
            tv_status.setText("状态：已撤销");
        } else if ("2".equals(superviseDetailBean.status)) {
            tv_status.setText("状态：处理中");
        } else if ("3".equals(superviseDetailBean.status)) {
            tv_status.setText("状态：已催办");
        } else if ("4".equals(superviseDetailBean.status)) {
            tv_status.setText("状态：审核中");
        } else if ("5".equals(superviseDetailBean.status)) {
            tv_status.setText("状态：已通过");
        } else if ("6".equals(superviseDetailBean.status)) {
            tv_status.setText("状态：已驳回");
        } else if ("7".equals(superviseDetailBean.status)) {
            tv_status.setText("状态：已存档");
        }
        tv_title.setText(superviseDetailBean.title);
        tv_create_name.setText(superviseDetailBean.originator_name);
        // Keeps the first 10 characters of the BAR_YMD text, so the formatted value must be at
        // least that long for substring not to throw.
        tv_create_time.setText(TimeUtil.parseTime(superviseDetailBean.create_time, TimeUtil.BAR_YMD).substring(0, 10));
        tv_content.setText(superviseDetailBean.details);

        // The container is cleared before refilling, so a reload triggered from onActivityResult
        // does not duplicate the thumbnails.
        if (superviseDetailBean.fileList != null && superviseDetailBean.fileList.size() > 0) {
            ll_file.removeAllViews();
            for (int i = 0; i < superviseDetailBean.fileList.size(); i++) {
                addPicToFileView(superviseDetailBean.fileList.get(i));
            }
        }
        // 设置下发
        if (userId.equals(superviseDetailBean.originator_id)) { // 督办下发者
            ll_execute.setVisibility(View.GONE);
            ll_operate.setVisibility(View.VISIBLE);
            operate = "1";
            tv_submit.setVisibility(View.GONE);
            // An archived task ("7") cannot be handed to more departments, so the add button stays
            // hidden.
            if(!"7".equals(superviseDetailBean.status)){
                tv_add_supervision.setVisibility(View.VISIBLE);
                tv_add_supervision.setOnClickListener(this);
            }


            // With no sub-tasks the adapter keeps its previous list.
            if (superviseDetailBean.superviseSon != null && superviseDetailBean.superviseSon.size() > 0) {
                sonBeanList = superviseDetailBean.superviseSon;
                sendToUserAdapter.notifyDataSetChanged();
            }
            // The archive button appears only when the task status is "5" and every sub-task is
            // also "5". The loop returns at the first other status, which also ends setData.
            // Example: sub-task statuses "5", "5", "6" return at the third item, so no button is
            // shown.
            if ("5".equals(superviseDetailBean.status)) {
                for (int i = 0; i < superviseDetailBean.superviseSon.size(); i++) {
                    if (!"5".equals(superviseDetailBean.superviseSon.get(i).status)) {
                        return;
                    }
                }
                tv_submit.setText("归档");
                tv_submit.setVisibility(View.VISIBLE);
                tv_submit.setBackgroundColor(Color.parseColor("#49B2C9"));
                tv_submit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finishTask();
                    }
                });
            }
        } else { // 督办执行者
            // An executor is recognised only when there is exactly one sub-task and its
            // executor_perform_id matches one of the user's departments. Zero or several sub-tasks
            // always go to the relay layout in the last else branch.
            if (superviseDetailBean.superviseSon != null && superviseDetailBean.superviseSon.size() == 1) { // 督办执行流程
                boolean flag = false;
                // Linear search; flag stays false when userDepartments is empty.
                for (int i = 0; i < userDepartments.size(); i++) {
                    if (superviseDetailBean.superviseSon.get(0).executor_perform_id.equals(userDepartments.get(i).department_id)) {
                        flag = true;
                        break;
                    }
                }
                if (flag) {
                    // All optional sections are hidden first, and each status branch below reveals
                    // only what it needs.
                    ll_execute.setVisibility(View.VISIBLE);
                    ll_operate.setVisibility(View.GONE);
                    final SuperviseDetail.SuperviseDetailBean.SuperviseSonBean superviseSonBean = superviseDetailBean.superviseSon.get(0);
                    ll_press.setVisibility(View.GONE);
                    ll_reject_through.setVisibility(View.GONE);
                    iv_take_photo_dbm.setVisibility(View.GONE);
                    tv_submit.setVisibility(View.GONE);

                    // Status "3" (urged): shows the urge note and its time, and enables the
                    // description and photo picker. "完成" then submits the result as status "4".
                    if ("3".equals(superviseSonBean.status)) { //状态是被催办
                        tv_status.setText("状态：已催办");
                        ll_press.setVisibility(View.VISIBLE);
                        tv_press_content.setText(superviseSonBean.cuiBan_describe);
                        if (!TextUtils.isEmpty(superviseSonBean.cuiBan_time)) {
                            // Formats with ZI_YMD and keeps the first 11 characters; the urge time
                            // is shown only when the server sent one.
                            tv_press_time.setText(TimeUtil.parseTime(superviseSonBean.cuiBan_time, TimeUtil.ZI_YMD).substring(0, 11));
                        }
                        edt_describe.setEnabled(true);
                        iv_take_photo_dbm.setVisibility(View.VISIBLE);
                        iv_take_photo_dbm.setOnClickListener(this);
                        tv_submit.setVisibility(View.VISIBLE);
                        tv_submit.setText("完成");
                        tv_submit.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                execute("4", superviseSonBean.supervise_son_id);
                            }
                        });
                    } else if ("2".equals(superviseSonBean.status)) { //  状态处理中
                        // Status "2" offers the same actions as "3" but without the urge panel.
                        tv_status.setText("状态：处理中");
                        edt_describe.setEnabled(true);
                        iv_take_photo_dbm.setVisibility(View.VISIBLE);
                        iv_take_photo_dbm.setOnClickListener(this);
                        tv_submit.setVisibility(View.VISIBLE);
                        tv_submit.setText("完成");
                        tv_submit.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                execute("4", superviseSonBean.supervise_son_id);
                            }
                        });
                    } else if ("4".equals(superviseSonBean.status)) { // 审核中
                        // Status "4" (under review) is read-only. The submitted description is
                        // shown, and the urge note appears if one was ever sent.
                        tv_status.setText("状态：审核中");
                        if (!TextUtils.isEmpty(superviseSonBean.cuiBan_describe)) {
                            ll_press.setVisibility(View.VISIBLE);
                            tv_press_content.setText(superviseSonBean.cuiBan_describe);
                            if (!TextUtils.isEmpty(superviseSonBean.cuiBan_time)) {
                                tv_press_time.setText(TimeUtil.parseTime(superviseSonBean.cuiBan_time, TimeUtil.ZI_YMD).substring(0, 11));
                            }
                        }
                        edt_describe.setEnabled(false);
                        edt_describe.setText(superviseSonBean.describe);
                        if (superviseSonBean.fileList != null && superviseSonBean.fileList.size() > 0) {
                            ll_file_dbm.removeAllViews();
                            for (int i = 0; i < superviseSonBean.fileList.size(); i++) {
                                // Thumbnails are added with type "0", so they get no delete
                                // long-press; each one is still appended to picList.
                                addExecutePicView(superviseSonBean.fileList.get(i).file_url,"0"
                              , superviseSonBean.fileList.get(i).file_type,superviseSonBean.fileList.get(i).supervise_mime_id);

                            }
                        }

                    } else if ("5".equals(superviseSonBean.status) || "7".equals(superviseSonBean.status)) { // 通过

                        // Statuses "5" and "7" share a read-only layout that also shows the
                        // approval note from feedback_describe and the time from submit_time.
                        if ("5".equals(superviseSonBean.status)) {
                            tv_status.setText("状态：已通过");
                        } else if ("7".equals(superviseSonBean.status)) {
                            tv_status.setText("状态：已存档");
                        }

                        if (!TextUtils.isEmpty(superviseSonBean.cuiBan_describe)) {
                            ll_press.setVisibility(View.VISIBLE);
                            tv_press_content.setText(superviseSonBean.cuiBan_describe);
                            if (!TextUtils.isEmpty(superviseSonBean.cuiBan_time)) {
                                tv_press_time.setText(TimeUtil.parseTime(superviseSonBean.cuiBan_time, TimeUtil.ZI_YMD).substring(0, 11));
                            }
                        }
                        edt_describe.setEnabled(false);
                        edt_describe.setText(superviseSonBean.describe);
                        if (superviseSonBean.fileList != null && superviseSonBean.fileList.size() > 0) {
                            ll_file_dbm.removeAllViews();
                            for (int i = 0; i < superviseSonBean.fileList.size(); i++) {
                                addExecutePicView(superviseSonBean.fileList.get(i).file_url,"0"
                                        , superviseSonBean.fileList.get(i).file_type,superviseSonBean.fileList.get(i).supervise_mime_id);

                            }
                        }
                        // Reuses the reject/pass panel, whose heading text switches it to the
                        // approval meaning.
                        ll_reject_through.setVisibility(View.VISIBLE);
                        tv_reject_through_status.setText("通过批注");
                        tv_reject_through_content.setText(superviseSonBean.feedback_describe);
                        if (!TextUtils.isEmpty(superviseSonBean.submit_time)) {
                            tv_reject_through_time.setText("通过时间：" + TimeUtil.parseTime(superviseSonBean.submit_time, TimeUtil.ZI_YMD).substring(0, 11));
                        }

                    } else if ("6".equals(superviseSonBean.status)) { // 驳回
                        // Status "6" (rejected) makes the form editable again and shows the
                        // earlier description. The "重新执行" button resubmits through the same
                        // execute("4") path.
                        tv_status.setText("状态：已驳回");
                        if (!TextUtils.isEmpty(superviseSonBean.cuiBan_describe)) {
                            ll_press.setVisibility(View.VISIBLE);
                            tv_press_content.setText(superviseSonBean.cuiBan_describe);
                            if (!TextUtils.isEmpty(superviseSonBean.cuiBan_time)) {
                                tv_press_time.setText("" + TimeUtil.parseTime(superviseSonBean.cuiBan_time, TimeUtil.ZI_YMD).substring(0, 11));
                            }
                        }
                        edt_describe.setEnabled(true);
                        iv_take_photo_dbm.setVisibility(View.VISIBLE);
                        iv_take_photo_dbm.setOnClickListener(this);
                        tv_submit.setVisibility(View.VISIBLE);
                        tv_submit.setText("重新执行");
                        edt_describe.setText(superviseSonBean.describe);
                        tv_submit.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                execute("4", superviseSonBean.supervise_son_id);
                            }
                        });
                        if (superviseSonBean.fileList != null && superviseSonBean.fileList.size() > 0) {
                            ll_file_dbm.removeAllViews();
                            for (int i = 0; i < superviseSonBean.fileList.size(); i++) {
                                // Added with type "1", so the user can long-press to remove old
                                // files. Removed server files are recorded in fileIds, and new
                                // photos are added alongside them.
                                addExecutePicView(superviseSonBean.fileList.get(i).file_url,"1"
                                        , superviseSonBean.fileList.get(i).file_type,superviseSonBean.fileList.get(i).supervise_mime_id);

                            }
                        }

                        // The panel heading is switched to reject reason; the text comes from
                        // reject_describe and the time from reject_time.
                        ll_reject_through.setVisibility(View.VISIBLE);
                        tv_reject_through_status.setText("驳回原因");
                        tv_reject_through_content.setText(superviseSonBean.reject_describe);
                        if (!TextUtils.isEmpty(superviseSonBean.reject_time)) {
                            tv_reject_through_time.setText("驳回时间：" + TimeUtil.parseTime(superviseSonBean.reject_time, TimeUtil.ZI_YMD).substring(0, 11));
                        }
                    }
                } else {
                    // A single sub-task that belongs to another department: the user relays the
                    // task, so the same list layout as the last branch is used with operate "2".
                    ll_execute.setVisibility(View.GONE);
                    ll_operate.setVisibility(View.VISIBLE);
                    operate = "2";
                    tv_submit.setVisibility(View.GONE);

                    if (superviseDetailBean.superviseSon != null && superviseDetailBean.superviseSon.size() > 0) {
                        sonBeanList = superviseDetailBean.superviseSon;
                        sendToUserAdapter.notifyDataSetChanged();
                    }
                    // Same archive rule as in the originator branch: top status "5" and every
                    // sub-task "5".
                    if ("5".equals(superviseDetailBean.status)) {
                        for (int i = 0; i < superviseDetailBean.superviseSon.size(); i++) {
                            if (!"5".equals(superviseDetailBean.superviseSon.get(i).status)) {
                                return;
                            }
                        }
                        tv_submit.setText("归档");
                        tv_submit.setVisibility(View.VISIBLE);
                        tv_submit.setBackgroundColor(Color.parseColor("#49B2C9"));
                        tv_submit.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                finishTask();
                            }
                        });
                    }
                }
            } else { // 督办下级流程
                // Zero, several or missing sub-tasks: the user relays the task and sees the list
                // of lower-level sub-tasks.
                ll_execute.setVisibility(View.GONE);
                ll_operate.setVisibility(View.VISIBLE);
                operate = "2";
                tv_submit.setVisibility(View.GONE);

                if (superviseDetailBean.superviseSon != null && superviseDetailBean.superviseSon.size() > 0) {
                    sonBeanList = superviseDetailBean.superviseSon;
                    sendToUserAdapter.notifyDataSetChanged();
                }
                if ("5".equals(superviseDetailBean.status)) {
                    for (int i = 0; i < superviseDetailBean.superviseSon.size(); i++) {
                        if (!"5".equals(superviseDetailBean.superviseSon.get(i).status)) {
                            return;
                        }
                    }
                    tv_submit.setText("归档");
                    tv_submit.setVisibility(View.VISIBLE);
                    tv_submit.setBackgroundColor(Color.parseColor("#49B2C9"));
                    tv_submit.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            finishTask();
                        }
                    });
                }
            }
        }
    }

    /**
     * 归档任务
     */
    private void finishTask() {
        // Archives the whole task by POSTing a JSON body with supervise_id and status "7". On
        // errcode "200" it returns RESULT_OK to the caller and closes the screen; any other reply
        // leaves the screen open with a toast.
        String url = ConstantUtils.superviseStatus;
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.configDefaultHttpCacheExpiry(1000);
        httpUtils.configDefaultHttpCacheExpiry(1000);
        RequestParams params = new RequestParams();
        params.addHeader("Authorization", token);
        Map<String, Object> hasMap = new HashMap<>();
        hasMap.put("supervise_id", supervise_id);
        hasMap.put("status", "7");
        Gson gson = new Gson();
        try {
            // The map is serialized by Gson, e.g. {"supervise_id":"<id>","status":"7"} with key
            // order following the HashMap.
            params.setBodyEntity(new StringEntity(gson.toJson(hasMap), "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // The progress dialog is dismissed in both callbacks before any other handling.
        final Dialog dialog = Util.createProgressDialog(context, "正在归档");
        Util.showDialog(dialog, context);
        httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                dialog.dismiss();
                UtilLog.e("tag", responseInfo.result.toString());
                try {
                    JSONObject json = new JSONObject(responseInfo.result);
                    String errcode = json.getString("errcode");
                    String msg = json.getString("msg");
                    if (errcode.equals("200")) {
                        ToastUtils.shortgmsg(context, "归档成功！");
                        setResult(RESULT_OK, getIntent());
                        finish();
                    } else {
                        ToastUtils.shortgmsg(context, "归档失败" + msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtils.shortgmsg(context, "归档失败");
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                dialog.dismiss();
                ToastUtils.shortgmsg(context, "请求失败,请检查网络");
            }
        });
    }

    /**
     * 执行任务
     */
    private void execute(final String type, String supervise_son_id) {
        // Posts a sub-task status change as a multipart request. Type "4" submits the execution
        // result with the description, removed file ids and new local photos under the part name
        // "addFiles". Any other type, which the adapter passes as "", revokes the sub-task by
        // adding revoke "1".
        HashMap<String, String> map = new HashMap<String, String>();
        final ArrayList<File> list = new ArrayList<File>();
        // The token is re-read here with a null default and is later sent by getHeaders.
        token = SpUtils.getInstance(context).getString("token", null);
        map.put("supervise_son_id", supervise_son_id);
        map.put("status", type); // 完成状态是4，撤销时另传revoke
        if ("4".equals(type)) {
            // An empty or whitespace-only description stops the submit before any dialog or
            // request.
            if (TextUtils.isEmpty(edt_describe.getText().toString().trim())) {
                ToastUtils.shortgmsg(context, "描述不能为空");
                return;
            }
            map.put("describe", edt_describe.getText().toString().trim());
            if (fileIds != null && fileIds.size() > 0) {
                // ArrayList.toString sends the ids as one bracketed text, e.g. ids a and b become
                // "[a, b]"; the key is omitted when nothing was removed.
                map.put("fileIds", fileIds.toString());
            }
            // Only local paths become upload files, because "http" entries already exist on the
            // server. Example: picList holding one server URL and two local paths produces two
            // File parts.
            for (int i = 0; i < picList.size(); i++) {
                if (!picList.get(i).startsWith("http")) {
                    list.add(new File(picList.get(i)));
                }
            }
        } else { // 督办撤销
            map.put("revoke", "1");
        }
        // The dialog is dismissed in both listeners.
        final Dialog dialog = Util.createProgressDialog(context, "加载中...");
        Util.showDialog(dialog, context);
        // A new queue is created for each call and stopped in both listeners once this one request
        // completes.
        final RequestQueue mQueue = Volley.newRequestQueue(context);
        MultipartRequest request = new MultipartRequest(ConstantUtils.superviseSonStatus, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mQueue.stop();
                dialog.dismiss();
                ToastUtils.shortgmsg(context, "请检查网络连接是否异常");
            }
        }, new Response.Listener() {

            @Override
            public void onResponse(Object response) {
                UtilLog.e("tag", "返回的结果" + response);
                mQueue.stop();
                dialog.dismiss();
                try {
                    JSONObject json = new JSONObject(response.toString());
                    String errcode = json.getString("errcode");
                    String msg = json.getString("msg");
                    // A successful submit closes the screen with RESULT_OK, while a successful
                    // revoke stays here and reloads so the revoked row updates.
                    if ("200".equals(errcode)) {
                        ToastUtils.shortgmsg(context, "成功");
                        if ("4".equals(type)) {
                            Intent intent = getIntent();
                            setResult(RESULT_OK, intent);
                            finish();
                        } else {
                            getData();
                        }
                    } else {
                        ToastUtils.shortgmsg(context, msg);
                    }
                } catch (Exception e) {
                    ToastUtils.shortgmsg(context, "请求失败");
                }
            }
        }, "addFiles", list, map) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization", token);
                return headers;
            }
        };
        // 10000 ms timeout with zero retries, so a slow upload is never sent a second time by
        // Volley.
        request.setRetryPolicy(new DefaultRetryPolicy(10000, 0, 1f));
        mQueue.add(request);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is handled, so a cancelled picker or child screen changes nothing.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case TO_ZHAOXIANGJI:
                    // The camera result is resolved to a file path and added as a deletable image
                    // thumbnail ("1", "1") with no mime id, so deleting it only drops it locally.
                    String photoPath = AlbumUtils.getPhoto(data, context);
                    addExecutePicView(photoPath, "1", "1", "");
                    break;

                case TO_XIANGCE:
                    String path = AlbumUtils.getAlbumPath(data, context);
                    addExecutePicView(path, "1", "1", "");
                    break;
                // Urging, reviewing and adding departments all change server state, so each one
                // reloads the whole detail.
                case PRESS_TASK:
                    getData();
                    break;
                case THROUGH_REJECT:
                    getData();
                    break;
                case ADD_DEPART:
                    getData();
                    break;

            }
        }
    }

    /**
     * 添加图片到布局中
     */
    private void addPicToFileView(final SuperviseDetail.SuperviseDetailBean.FileBean overFile) {
        // Single-element lists for Util.openFileListActivity, holding this file's URL and its mime
        // name.
        final ArrayList<String> urllist = new ArrayList<>();
        final ArrayList<String> namelist = new ArrayList<>();
        urllist.add(overFile.file_url);
        namelist.add(overFile.mime);

        BitmapUtils bitmapUtils = new BitmapUtils(context);
        View view = LayoutInflater.from(context).inflate(R.layout.base_item_add_view, null);
        ImageView iv = (ImageView) view.findViewById(R.id.iv_task_content);
        ImageView iv_mark = (ImageView) view.findViewById(R.id.iv_is_upload_sign);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(Util.dip2px(context, 60), Util.dip2px(context, 60));
        params.rightMargin = Util.dip2px(context, 10);
        iv_mark.setVisibility(View.GONE);
        iv.setScaleType(ImageView.ScaleType.FIT_XY);

        // An icon is set only for http URLs: type "1" loads the image itself, other known types
        // get a fixed icon, and unknown types keep the layout's default.
        if (!StringUtil.isNullOrEmpty(overFile.file_url)) {
            if (overFile.file_url.startsWith("http")) {
                iv_mark.setVisibility(View.GONE);
                if (overFile.file_type.equals("1")) {
                    // The loading and failure placeholders are set before display so that a slow
                    // or failed download still shows an image icon.
                    bitmapUtils.configDefaultLoadingImage(R.drawable.history_jpg);
                    bitmapUtils.configDefaultLoadFailedImage(R.drawable.history_jpg);
                    bitmapUtils.display(iv, overFile.file_url);

                } else if (overFile.file_type.equals("2")) {
                    iv.setImageDrawable(getResources().getDrawable(R.drawable.history_wav));

                } else if (overFile.file_type.equals("3")) {
                    iv.setImageDrawable(getResources().getDrawable(R.drawable.history_mp3));

                } else if (overFile.file_type.equals("4")) {
                    iv.setImageDrawable(getResources().getDrawable(R.drawable.history_doc));

                } else if (overFile.file_type.equals("5")) {
                    iv.setImageDrawable(getResources().getDrawable(R.drawable.history_pdf));

                } else if (overFile.file_type.equals("6")) {
                    iv.setImageDrawable(getResources().getDrawable(R.drawable.history_cad));

                } else if (overFile.file_type.equals("7")) {
                    iv.setImageDrawable(getResources().getDrawable(R.drawable.history_html));

                } else if (overFile.file_type.equals("8")) {
                    iv.setImageDrawable(getResources().getDrawable(R.drawable.history_html));

                } else if (overFile.file_type.equals("9")) {
                    iv.setImageDrawable(getResources().getDrawable(R.drawable.history_xls));
                } else if (overFile.file_type.equals("0")) {
                    iv.setImageDrawable(getResources().getDrawable(R.drawable.history_doc));
                }
            }
        } else {
            iv_mark.setVisibility(View.GONE);
        }
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Type "0" does nothing on tap. Types "2" to "9", except "5", open the file list
                // screen with a mode number per type; "2" and "3" share a mode, and so do "7" and
                // "8".
                if (!"0".equals(overFile.file_type)) {
                    if ("1".equals(overFile.file_type)) { // 图片
                        // Images open full screen as a one-item list starting at index 0.
                        Intent intent = new Intent(context
                                , PicFullScreenShowActivity.class);
                        // 传值   获取
                        Bundle bundle = new Bundle();

                        List<String> list = new ArrayList<String>();
                        list.add(overFile.file_url);
                        bundle.putSerializable("imgPath", (Serializable)list);
                        bundle.putInt("startIndex", 0);
                        intent.putExtras(bundle);
                        startActivity(intent);

                    } else if ("2".equals(overFile.file_type)) {
                        Util.openFileListActivity(context, 1,urllist,namelist);
                    } else if ("3".equals(overFile.file_type)) {
                        Util.openFileListActivity(context, 1,urllist,namelist);
                    } else if ("4".equals(overFile.file_type)) {
                        Util.openFileListActivity(context, 3,urllist,namelist);
                    } else if ("5".equals(overFile.file_type)) {
                        // PDFs open in the PDF viewer with URL, display name, mime id and module
                        // "4".
                        Intent intent = new Intent(context, MivaNorPdfActivity.class);
                        intent.putExtra("url_path",overFile.file_url);
                        intent.putExtra("pdf_name",overFile.mime);
                        intent.putExtra("mime_id",overFile.supervise_mime_id);
                        intent.putExtra("modulel","4");
                        intent.putExtra("cando_pdf",true);
                        startActivity(intent);

                    } else if ("6".equals(overFile.file_type)) {
                        Util.openFileListActivity(context, 7,urllist,namelist);
                    } else if ("7".equals(overFile.file_type)) {
                        Util.openFileListActivity(context, 6,urllist,namelist);
                    } else if ("8".equals(overFile.file_type)) {
                        Util.openFileListActivity(context, 6,urllist,namelist);
                    } else if ("9".equals(overFile.file_type)) {
                        Util.openFileListActivity(context, 5,urllist,namelist);
                    }
                }
            }
        });
        ll_file.addView(view);
    }

    /**
     * 执行流程添加照片布局
     */
    private void addExecutePicView(final String picPath,String type,final String file_type,final String supervise_mime_id) {
        // The path is appended first, so picList.size()-1 below is this thumbnail's index and
        // becomes its tag.
        picList.add(picPath);
        BitmapUtils bitmapUtils = new BitmapUtils(context);
        final View view = LayoutInflater.from(context).inflate(R.layout.base_item_add_view, null);
        ImageView iv = (ImageView) view.findViewById(R.id.iv_task_content);
        ImageView iv_mark = (ImageView) view.findViewById(R.id.iv_is_upload_sign);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(Util.dip2px(context, 60), Util.dip2px(context, 60));
        params.rightMargin = Util.dip2px(context, 10);
        iv_mark.setVisibility(View.GONE);
        iv.setScaleType(ImageView.ScaleType.FIT_XY);

        view.setTag(picList.size()-1);
        if (!StringUtil.isNullOrEmpty(picPath)) {
            // Same icon rules as addPicToFileView, except that local paths are also displayed and
            // every known type gets an icon whatever its source.
            if (file_type.equals("1")) {
                bitmapUtils.configDefaultLoadingImage(R.drawable.history_jpg);
                bitmapUtils.configDefaultLoadFailedImage(R.drawable.history_jpg);
                bitmapUtils.display(iv, picPath);

            } else if (file_type.equals("2")) {
                iv.setImageDrawable(getResources().getDrawable(R.drawable.history_wav));

            } else if (file_type.equals("3")) {
                iv.setImageDrawable(getResources().getDrawable(R.drawable.history_mp3));

            } else if (file_type.equals("4")) {
                iv.setImageDrawable(getResources().getDrawable(R.drawable.history_doc));

            } else if (file_type.equals("5")) {
                iv.setImageDrawable(getResources().getDrawable(R.drawable.history_pdf));

            } else if (file_type.equals("6")) {
                iv.setImageDrawable(getResources().getDrawable(R.drawable.history_cad));

            } else if (file_type.equals("7")) {
                iv.setImageDrawable(getResources().getDrawable(R.drawable.history_html));

            } else if (file_type.equals("8")) {
                iv.setImageDrawable(getResources().getDrawable(R.drawable.history_html));

            } else if (file_type.equals("9")) {
                iv.setImageDrawable(getResources().getDrawable(R.drawable.history_xls));
            } else if (file_type.equals("0")) {
                iv.setImageDrawable(getResources().getDrawable(R.drawable.history_doc));
            }
        } else {
            iv_mark.setVisibility(View.GONE);
        }
        ll_file_dbm.addView(view);

        // Type "1" makes the thumbnail removable by long-press; type "0", used for read-only
        // states, does not.
        if("1".equals(type)){
            view.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    Util.showDialog(context, "是否删除?", "是", "否", new DialogButtonOnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The tag is read when the delete is confirmed rather than when the
                            // view was created, because earlier deletions renumber the tags.
                            int index = (Integer) view.getTag();
                            // A removed server file is remembered in fileIds for the next submit;
                            // a removed local photo is just dropped.
                            if(picPath.startsWith("http")){
                                fileIds.add(supervise_mime_id);
                            }
                            picList.remove(index);
                            ll_file_dbm.removeView(view);
                            // Renumbers the remaining thumbnails so that tags match picList
                            // positions again. Example: tags 0, 1, 2; deleting 1 leaves two
                            // entries, and the remaining views are retagged 0 and 1.
                            for(int i=0;i<ll_file_dbm.getChildCount();i++){
                                ll_file_dbm.getChildAt(i).setTag(i);
                            }
                        }
                    }, new DialogButtonOnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    });
                    return true;
                }
            });
        }



        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // An image tap shows only this thumbnail's picture, looked up in picList through
                // the view's current tag.
                if ("1".equals(file_type)) {
                    Intent intent = new Intent(context, PicFullScreenShowActivity.class);
                    // 传值	获取
                    Bundle bundle = new Bundle();
                    int index = (Integer) v.getTag();
                    List<String> list = new ArrayList<String>();
                    list.add(picList.get(index));
                    bundle.putSerializable("imgPath", (Serializable) list);
                    bundle.putInt("startIndex", 0);
                    intent.putExtras(bundle);
                    startActivity(intent);

                }else if("5".equals(file_type)){
                    // PDFs open in the PDF viewer with module "1".
                    Intent intent = new Intent(context, MivaNorPdfActivity.class);
                    intent.putExtra("url_path",picPath);
                    intent.putExtra("mime_id",supervise_mime_id);
                    intent.putExtra("modulel","1");
                    intent.putExtra("cando_pdf",fileList());
                    startActivity(intent);
                } else {
                    // Other types are handed to any app that can view the path; when none exists,
                    // the tap does nothing.
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    Uri path = Uri.parse(picPath);
                    intent.setData(path);
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

    }


    /**
     * 图片选择
     */
    private void showImageViewPicker() {
        Util.showDialog(context, "选择图片方式", "相册", "拍照", new DialogButtonOnClickListener() {
            @Override
            public void onClick(View v) {
                //相册
                Intent intent = new Intent(Intent.ACTION_PICK, null);
                intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                startActivityForResult(intent, TO_XIANGCE);
            }
        }, new DialogButtonOnClickListener() {
            @Override
            public void onClick(View v) {
                // The camera is launched only when external storage is mounted; otherwise a toast
                // is shown and nothing starts.
                if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
                    ToastUtils.shortgmsg(context, "SD卡不可用！");
                    return;
                }else {
                    Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    startActivityForResult(camera, TO_ZHAOXIANGJI);
                }
            }
        });
    }

    /**
     * Adapter for sonBeanList, with one row per sub-task. Each row shows times, status and an
     * action link, and supports tap-to-detail and, for the originator, long-press revoke. It reads
     * operate, so its behaviour depends on setData having run first.
     */
    private class SendToUserAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return sonBeanList.size();
        }

        @Override
        public Object getItem(int position) {
            return sonBeanList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Rows are recycled through the ViewHolder kept in the view tag, so every field below
            // is set on each bind to avoid showing a previous row's values.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(context, R.layout.item_supervise_child_task, null);
                holder.tv_create_time = (TextView) convertView.findViewById(R.id.tv_create_time);
                holder.tv_status = (TextView) convertView.findViewById(R.id.tv_status);
                holder.tv_originator_type = (TextView) convertView.findViewById(R.id.tv_originator_type);
                holder.tv_originator_name = (TextView) convertView.findViewById(R.id.tv_originator_name);
                holder.tv_expect_complete_time = (TextView) convertView.findViewById(R.id.tv_expect_complete_time);
                holder.tv_reminders = (TextView) convertView.findViewById(R.id.tv_reminders);
                holder.tv_one = (TextView) convertView.findViewById(R.id.tv_one);
                holder.tv_two = (TextView) convertView.findViewById(R.id.tv_two);
                holder.ll_supervision = (LinearLayout) convertView.findViewById(R.id.ll_supervision);
                holder.iv_out= (ImageView) convertView.findViewById(R.id.iv_out);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final SuperviseDetail.SuperviseDetailBean.SuperviseSonBean superviseSonBean = sonBeanList.get(position);
            if (!TextUtils.isEmpty(superviseSonBean.create_time)) {
                holder.tv_create_time.setText(TimeUtil.parseTime(superviseSonBean.create_time, TimeUtil.ZI_YMD));
            } else {
                holder.tv_create_time.setText("");
            }
            // The timeout icon shows only when is_timeout is "1".
            if ("1".equals(superviseSonBean.is_timeout)) {
                holder.iv_out.setVisibility(View.VISIBLE);
            } else {
                holder.iv_out.setVisibility(View.GONE);
            }
            // 有提交时间显示提交时间，否则显示预计完成时间
            if (!TextUtils.isEmpty(superviseSonBean.submit_time)) {
                holder.tv_expect_complete_time.setText(TimeUtil.parseTime(superviseSonBean.submit_time, TimeUtil.ZI_YMD));
                holder.tv_one.setVisibility(View.GONE);
            } else if (!TextUtils.isEmpty(superviseSonBean.expect_complete_time)) {
                holder.tv_one.setVisibility(View.VISIBLE);
                holder.tv_expect_complete_time.setText(TimeUtil.parseTime(superviseSonBean.expect_complete_time, TimeUtil.ZI_YMD));
            } else {
                holder.tv_one.setVisibility(View.GONE);
                holder.tv_expect_complete_time.setText("");
            }
            // 设置状态和提醒
            String statusText = "";
            String workStatus = "";
            if ("2".equals(superviseSonBean.status)) {
                statusText = "处理中";
                workStatus = "催办";
                holder.tv_reminders.setTextColor(getResources().getColor(R.color.font_red));
                holder.tv_reminders.setVisibility(View.VISIBLE);
                holder.tv_status.setTextColor(Color.parseColor("#9ddb70"));
            } else if ("3".equals(superviseSonBean.status)) {
                statusText = "已催办";
                workStatus = "";
                holder.tv_reminders.setVisibility(View.GONE);
                holder.tv_status.setTextColor(Color.parseColor("#c93030"));
            } else if ("4".equals(superviseSonBean.status)) {
                statusText = "审核中";
                holder.tv_status.setTextColor(Color.parseColor("#f49500"));
                if ("1".equals(operate)) {
                    workStatus = "审核";
                    holder.tv_reminders.setVisibility(View.VISIBLE);
                } else {
                    workStatus = "";
                    holder.tv_reminders.setVisibility(View.GONE);
                }
                holder.tv_reminders.setTextColor(getResources().getColor(R.color.font_red));
            } else if ("5".equals(superviseSonBean.status)) {
                statusText = "已通过";
                workStatus = "";
                holder.tv_reminders.setVisibility(View.GONE);
                holder.tv_status.setTextColor(Color.parseColor("#61ade7"));
            } else if ("6".equals(superviseSonBean.status)) {
                statusText = "已驳回";
                workStatus = "";
                holder.tv_reminders.setVisibility(View.GONE);
                holder.tv_status.setTextColor(Color.parseColor("#656565"));
                // For a rejected row with an expected time, that time replaces any submit time
                // written above, and its label is shown.
                if (!TextUtils.isEmpty(superviseSonBean.expect_complete_time)) {
                    holder.tv_one.setVisibility(View.VISIBLE);
                    holder.tv_expect_complete_time.setText(TimeUtil.parseTime(superviseSonBean.expect_complete_time, TimeUtil.ZI_YMD));
                }
            } else if ("7".equals(superviseSonBean.status)) {
                statusText = "已存档";
                workStatus = "";
                holder.tv_reminders.setVisibility(View.GONE);
                holder.tv_status.setTextColor(Color.parseColor("#c93030"));
            }

            holder.tv_status.setText(statusText);
            holder.tv_reminders.setText(workStatus);

            // 设置名称
            holder.tv_originator_type.setText(superviseSonBean.executor_perform);
            holder.tv_originator_name.setText("");
            // The action is chosen from the status at bind time. Urge goes to PressTaskActivity;
            // review goes to ThroughRejectActivity, only for the originator. Both are opened for a
            // result so that a success reloads the detail.
            holder.tv_reminders.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 状态 催办和 审核
                    if ("2".equals(superviseSonBean.status)) {// 催办
                        Intent intent = new Intent(context, PressTaskActivity.class);
                        intent.putExtra("supervise_son_id", superviseSonBean.supervise_son_id);
                        startActivityForResult(intent, PRESS_TASK);
                    } else if ("4".equals(superviseSonBean.status) && "1".equals(operate)) { //状态审核 通过和驳回
                        Intent intent = new Intent(context, ThroughRejectActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("superviseSonBean", superviseSonBean);
                        intent.putExtras(bundle);
                        startActivityForResult(intent, THROUGH_REJECT);
                    }
                }
            });

            // 进入督办下级督办详情
            holder.ll_supervision.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The sub-task detail opens for every status except "2"; for "2" a toast
                    // reports that no result exists yet.
                    if (!"2".equals(superviseSonBean.status)) {
                        Intent intent = new Intent(context, SuperviseTaskDetailActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("superviseSonBean", superviseSonBean);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    } else {
                        ToastUtils.shortgmsg(context,"暂无执行结果！");
                    }
                }
            });
            // Revoke by long-press is offered only when the row has is_revoke "1" and the user is
            // the originator. Otherwise the listener is cleared, because a recycled row could
            // still carry one.
            if ("1".equals(superviseSonBean.is_revoke) && "1".equals(operate)) {
                holder.ll_supervision.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        Util.showDialog(context, "是否撤销?", "是", "否", new DialogButtonOnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The empty type makes execute take its revoke branch; on success
                                // the detail reloads.
                                execute("", superviseSonBean.supervise_son_id);
                            }
                        }
                                , new DialogButtonOnClickListener() {
                                    @Override
                                    public void onClick(View v) {

                                    }
                                });
                        return true;
                    }
                });
            } else {
                holder.ll_supervision.setOnLongClickListener(null);
            }
            return convertView;
        }
    }

    /**
     * Holds the row views found once per inflated row; it is stored as the convertView tag and
     * reused on rebind.
     */
    public static class ViewHolder {
        public TextView tv_create_time;
        public TextView tv_status;
        public TextView tv_originator_type;
        public TextView tv_originator_name;
        public TextView tv_expect_complete_time;
        public TextView tv_reminders;
        public TextView tv_one;
        public TextView tv_two;
        public LinearLayout ll_supervision;
        public LinearLayout ll_send_user;
        public ImageView iv_out;
    }
}
