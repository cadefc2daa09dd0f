/*
 * Shows one approval request in read-only form and lets the user approve or reject it, or apply
 * again after a rejection. onCreate reads the ids, token and the user's departments, binds the
 * views, then asks the server for the detail; the success callback hands the parsed result to
 * parseData. parseData fills the fields, attachment thumbnails, status label and per-department
 * approval list, and decides whether the agree/reject controls or the reapply button appear. Agree
 * and reject both go through submit, which sends a PUT and closes the screen with RESULT_OK on
 * success. Reapply opens ApprovalApplicationActivity for a result, and a RESULT_OK reply reloads
 * the detail.
 */
package com.mivanor.css.ui.ApproveApply;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.artifex.mupdf.MivaNorPdfActivity;
import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.mivanor.css.R;
import com.mivanor.css.bean.ApprovalDetailinfo;
import com.mivanor.css.bean.KeyProjectList;
import com.mivanor.css.bean.UserInfo;
import com.mivanor.css.listener.DialogButtonOnClickListener;
import com.mivanor.css.ui.BaseActivity;
import com.mivanor.css.ui.PicFullScreenShowActivity;
import com.mivanor.css.utils.AddViewToLinearLayout;
import com.mivanor.css.utils.ConstantUtils;
import com.mivanor.css.utils.JsonUtils;
import com.mivanor.css.utils.SpUtils;
import com.mivanor.css.utils.StringUtil;
import com.mivanor.css.utils.TimeUtil;
import com.mivanor.css.utils.ToastUtils;
import com.mivanor.css.utils.Util;
import com.mivanor.css.utils.UtilLog;
import com.mivanor.css.view.MyListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class ApproveDetailActivity extends BaseActivity {
    private ImageView iv_back;
    private EditText et_title;
    private EditText et_content;
    private HorizontalScrollView hsv_pic;
    private LinearLayout ll_pic;
    private TextView tv_time;
    private TextView tv_status;
    private EditText et_reason;
    private LinearLayout ll_is_agree;
    private TextView tv_agree;
    private TextView tv_no_agree;
    private MyListView mlv_shenpi;
    private String token;
    private String name;
    private ApprovalDetailinfo detail;
    private TextView tv_file_desc;
    private TextView tv_reason_desc;
    private TextView tv_reapply;
    /**
     * When true, parseData shows neither the agree/reject controls nor the reapply button,
     * whatever the status.
     */
    private boolean history;
    private String user_type;
    /**
     * Request code for the reapply screen, matched in onActivityResult to decide whether to
     * reload.
     */
    private static final int RESTART = 1;
    /**
     * The logged-in user's departments, taken from the stored user info; parseData matches their
     * department_id against the approval entries to decide whether this user may act.
     */
    private List<UserInfo.Department> local_departments = new ArrayList<>();
    private KeyProjectList.Projects project;
    private String key_project_item_id;
    /**
     * Builds the GET URL in getData and is forwarded to the reapply screen.
     */
    private String project_approval_partyA_id;
    /**
     * Sent in the submit body to name the approval entry being answered.
     */
    private String project_approval_official_id;
    private boolean cando_pdf = false;

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setViewLoad(R.layout.activity_approve_detail, R.id.rl_top, R.id.ll_content);
        // fetchIntent must run before getData, because getData reads token and
        // project_approval_partyA_id; bindViews must also come first, because the callback's
        // parseData writes into the views.
        fetchIntent();
        bindViews();
        getData();
        bindListeners();
    }

    private void getData() {

        // The id is appended as a path segment; if the extra is missing, Java string concatenation
        // puts the text "null" into the path.
        String url = ConstantUtils.getApprovalPartyA + "/" + project_approval_partyA_id;
        HttpUtils httpUtils = new HttpUtils();
        // Sets a very short cache expiry (value 5) so a reload after a reapply gets a fresh
        // response rather than a cached one.
        httpUtils.configDefaultHttpCacheExpiry(5);
        RequestParams params = new RequestParams();
        // The token comes from preferences and is null if none was stored.
        params.addHeader("Authorization", token);
        loadStart();
        httpUtils.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException arg0, String arg1) {
                UtilLog.e("tag", arg1.toString());
                // Any transport failure shows the no-network state; no retry is made here.
                loadNonet();
            }

            @Override
            public void onSuccess(ResponseInfo<String> arg0) {
                UtilLog.e("tag", arg0.result.toString());
                // Success is shown first; each error branch below then replaces it with the
                // no-data state.
                loadSuccess();
                try {
                    JSONObject json = new JSONObject(arg0.result);

                    // The reply must carry both errcode and msg; if either is missing, getString
                    // throws JSONException, which is caught below and shows no data.
                    String str = json.getString("errcode");
                    String msg = json.getString("msg");

                    // Only the string "200" counts as success; any other code, such as "401",
                    // shows no data without showing the server message.
                    if (str.equals("200")) {
                        loadSuccess();
                        // The msg text is parsed into the detail object; a null result is treated
                        // as no data.
                        detail = JsonUtils.ToGson(msg, ApprovalDetailinfo.class);
                        if (detail != null) {
                            parseData();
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

    private void bindListeners() {
        iv_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        tv_agree.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 2 is the agreed status, matching the "2" label set in parseData.
                submit(2);
            }
        });
        tv_no_agree.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 3 is the rejected status, matching the "3" label set in parseData.
                submit(3);
            }
        });

        tv_reapply.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ApprovalApplicationActivity.class);
                intent.putExtra("project_id", project.project_id);
                // A missing sub-project id is sent as "0", so the next screen always receives some
                // value.
                if (project.project_son_id != null) {
                    intent.putExtra("project_son_id", project.project_son_id);
                } else {
                    intent.putExtra("project_son_id", "0");
                }

                intent.putExtra("name", detail.title);
                intent.putExtra("key_project_item_id", key_project_item_id);
                intent.putExtra("project_approval_partyA_id", project_approval_partyA_id);
                // The result comes back to onActivityResult under RESTART.
                startActivityForResult(intent, RESTART);

            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a completed reapply (RESULT_OK) reloads; cancelling leaves the current detail
        // shown.
        if (requestCode == RESTART && resultCode == RESULT_OK) {
            getData();
        }
    }

    private void submit(int is_agree) {

        String url = ConstantUtils.approvalPartyAPut;
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addHeader("Authorization", token);
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("project_approval_official_id", project_approval_official_id);
        // The status goes into the JSON body as a number, 2 or 3.
        map.put("status", is_agree);

        String rejectReason;
        // A reason is required for both agree and reject; input such as "   " trims to empty, so
        // no request is sent and a toast asks for the reason.
        if (!StringUtil.isNullOrEmpty(et_reason.getText().toString().trim())) {
            rejectReason = et_reason.getText().toString().trim();
            map.put("approval_remark", rejectReason);

            UtilLog.e("tag", JsonUtils.toJSonStr(map) + "--" + project_approval_official_id + "--" + project_approval_partyA_id);
            Gson gson = new Gson();
            try {
                // Gson turns the map into a UTF-8 JSON body, and the two headers mark both request
                // and expected reply as JSON.
                params.setBodyEntity(new StringEntity(gson.toJson(map), "UTF-8"));
                params.setHeader("Accept", "application/json");
                params.setHeader("Content-Type", "application/json");
            } catch (Exception e1) {
                e1.printStackTrace();
            }

            // The progress dialog is dismissed in both the failure and success callbacks.
            final Dialog progress = Util.createProgressDialog(context, "正在提交数据");
            progress.show();
            httpUtils.send(HttpRequest.HttpMethod.PUT, url, params, new RequestCallBack<String>() {

                @Override
                public void onFailure(HttpException arg0, String arg1) {
                    progress.dismiss();
                    ToastUtils.shortgmsg(context, "网络连接失败");
                }

                @Override
                public void onSuccess(ResponseInfo<String> arg0) {
                    progress.dismiss();
                    try {
                        JSONObject json = new JSONObject(arg0.result);
                        String str = json.getString("errcode");
                        String msg = json.getString("msg");
                        Log.e("tag", arg0.result.toString());
                        if (str.equals("200")) {
                            ToastUtils.shortgmsg(context, "操作成功");

                            // The launching intent is returned with RESULT_OK so the calling
                            // screen can tell the request was answered.
                            Intent in = getIntent();


                            ApproveDetailActivity.this.setResult(RESULT_OK, in);
                            finish();
                        } else {
                            // On a non-200 code, the server's msg is shown and the screen stays
                            // open so the user can try again.
                            ToastUtils.shortgmsg(context, msg);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        ToastUtils.shortgmsg(context, "操作失败");
                    }
                }
            });
        } else {
            ToastUtils.longmsg(context, "请填写原因");
        }
    }

    private void parseData() {
        et_title.setText(detail.title);
        et_title.setEnabled(false);
        et_content.setText(detail.details);
        et_content.setEnabled(false);
        // Clearing first keeps thumbnails from piling up when getData runs again after a reapply.
        ll_pic.removeAllViews();
        // The attachment label and scroller are shown only when at least one attachment exists.
        if (detail.mimes != null && detail.mimes.size() > 0) {
            for (int i = 0; i < detail.mimes.size(); i++) {
                addImageView(detail.mimes.get(i));
            }

            tv_file_desc.setVisibility(View.VISIBLE);
            hsv_pic.setVisibility(View.VISIBLE);
        } else {
            tv_file_desc.setVisibility(View.GONE);
            hsv_pic.setVisibility(View.GONE);
        }
        if (detail.insert_time != null) {
            tv_time.setText(TimeUtil.parseTime(detail.insert_time, TimeUtil.ZI_YMD));
            tv_time.setVisibility(View.VISIBLE);
        } else {
            tv_time.setVisibility(View.GONE);
        }

        // Status codes map to labels: "0" not started, "1" in review, "2" passed, "3" rejected;
        // any other value leaves the label empty.
        if ("0".equals(detail.status)) {
            tv_status.setText("未开始");
        } else if ("1".equals(detail.status)) {
            tv_status.setText("审核中 ");
        } else if ("2".equals(detail.status)) {
            tv_status.setText("已通过 ");
        } else if ("3".equals(detail.status)) {
            tv_status.setText("已驳回");
        } else {
            tv_status.setText("");
        }

        if (detail.approvalOfficial != null && detail.approvalOfficial.size() > 0) {
            // The adapter is set only when entries exist; otherwise whatever adapter the list
            // already had stays in place.
            OfficialAdapter officialAdapter = new OfficialAdapter(detail.approvalOfficial);
            mlv_shenpi.setAdapter(officialAdapter);
        }
        // Reapply starts hidden on every parse; it is made visible again only for a rejected
        // request viewed outside history by a user whose user_type is "2".
        tv_reapply.setVisibility(View.GONE);

        if (!history) {
            if ("1".equals(detail.status)) {
                //判断这个人是不是需要审核
                UtilLog.e("tag", JsonUtils.toJSonStr(detail.approvalOfficial));
                UtilLog.e("tag", JsonUtils.toJSonStr(local_departments));
                // Controls appear if any entry is still in review ("1") for a department the user
                // belongs to; for example, entries [A passed, B in review] and user departments
                // [B] match at i=1, while membership of A alone does not qualify.
                for (int i = 0; detail.approvalOfficial != null && i < detail.approvalOfficial.size(); i++) {
                    for (int j = 0; j < local_departments.size(); j++) {
                        if (detail.approvalOfficial.get(i).department_id.equals(local_departments.get(j).department_id) && "1".equals(detail.approvalOfficial.get(i).status)) {
                            UtilLog.e("tag", i + "---" + j + "--" + detail.approvalOfficial.get(i).department_id + "--" + local_departments.get(j).department_id + "--" + detail.approvalOfficial.get(i).status);
                            tv_reason_desc.setVisibility(View.VISIBLE);
                            et_reason.setVisibility(View.VISIBLE);
                            ll_is_agree.setVisibility(View.VISIBLE);
                            cando_pdf = true;
                        }
                    }
                }

            } else if ("2".equals(detail.status)) {
            } else if ("3".equals(detail.status)) {
                // 已驳回时允许再次申请
                if ("2".equals(user_type)) {
                    tv_reapply.setVisibility(View.VISIBLE);
                    cando_pdf = true;
                }
            } else {
            }
        }


    }

    private void addImageView(final ApprovalDetailinfo.MimesBean file) {


        View view;
        // Builds the thumbnail from the attachment path in mode 1 and tags it with its position
        // among the existing children.
        view = AddViewToLinearLayout.addView(context, 1, file.mime);
        view.setTag(ll_pic.getChildCount());
        ll_pic.addView(view);

        view.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                // Paths starting with "http" are server files and cannot be deleted; any other
                // path gets a confirm dialog.
                if (file.mime.startsWith("http")) {
                    ToastUtils.shortgmsg(context, "不能删除云端资料");
                } else {

                    Util.showDialog(context, "是否删除?", "是", "否", new DialogButtonOnClickListener() {

                        @Override
                        public void onClick(View v) {
                            int index = (int) view.getTag();
                            // Deletion removes only the thumbnail view; detail.mimes and the
                            // server keep the file.
                            ll_pic.removeView(view);

                            // Tags are renumbered so they stay equal to the child positions after
                            // a removal; removing child 1 of three turns tags 0,1,2 into 0,1.
                            for (int i = 0; i < ll_pic.getChildCount(); i++) {
                                ll_pic.getChildAt(i).setTag(i);
                            }
                        }
                    }, new DialogButtonOnClickListener() {

                        @Override
                        public void onClick(View v) {
                        }
                    });

                }


                // Returning true consumes the long press, so the click listener set below does not
                // also fire.
                return true;
            }
        });

                // Type 1 opens the full-screen image viewer with a one-item list starting at index
                // 0, and type 5 opens the PDF viewer; types 2 to 4 and any other value get no
                // click action.
                if (file.type == 1) {
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(context, PicFullScreenShowActivity.class);
                            Bundle bundle = new Bundle();
                            List<String> list = new ArrayList<String>();
                            list.add(file.mime);
                            bundle.putSerializable("imgPath", (Serializable) list);
                            bundle.putInt("startIndex", 0);
                            intent.putExtras(bundle);
                            startActivity(intent);
                        }
                    });
                } else if (file.type == 2) {
                } else if (file.type == 3) {
                } else if (file.type == 4) {
                } else if (file.type == 5) {
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(context, MivaNorPdfActivity.class);
                            intent.putExtra("url_path", file.mime);
                            intent.putExtra("modulel","3");
                            startActivity(intent);
                        }
                    });
                }
    }


    private void bindViews() {
        iv_back = (ImageView) findViewById(R.id.iv_back);
        et_title = (EditText) findViewById(R.id.et_title);
        et_content = (EditText) findViewById(R.id.et_content);
        hsv_pic = (HorizontalScrollView) findViewById(R.id.hsv_pic);
        ll_pic = (LinearLayout) findViewById(R.id.ll_pic);
        tv_time = (TextView) findViewById(R.id.tv_time);
        tv_status = (TextView) findViewById(R.id.tv_status);
        et_reason = (EditText) findViewById(R.id.et_reason);
        ll_is_agree = (LinearLayout) findViewById(R.id.ll_is_agree);
        tv_agree = (TextView) findViewById(R.id.tv_agree);
        tv_no_agree = (TextView) findViewById(R.id.tv_no_agree);
        mlv_shenpi = (MyListView) findViewById(R.id.mlv_shenpi);
        tv_file_desc = (TextView) findViewById(R.id.tv_file_desc);
        tv_reason_desc = (TextView) findViewById(R.id.tv_reason_desc);
        tv_reapply = (TextView) findViewById(R.id.tv_reapply);
    }

    private void fetchIntent() {
        // The token and user_type come from preferences, while the departments come from the
        // stored user-info JSON.
        token = SpUtils.getInstance(context).getString("token", null);
        Intent intent = getIntent();
        project_approval_partyA_id = intent.getStringExtra("project_approval_partyA_id");
        name = intent.getStringExtra("name");
        history = intent.getBooleanExtra("history", false);
        user_type = SpUtils.getInstance(context).getString("user_type", null);
        UserInfo userInfo = JsonUtils.ToGson(SpUtils.getInstance(context).getString("userinfo", null), UserInfo.class);
        local_departments = userInfo.departments;
        // The project is needed only by the reapply button, which reads its ids.
        project = (KeyProjectList.Projects) intent.getSerializableExtra("project");

        key_project_item_id = intent.getStringExtra("key_project_item_id");

        project_approval_official_id = intent.getStringExtra("project_approval_official_id");

    }

    /**
     * Builds one row per approval entry, showing department name, a colored status, a remark for
     * passed or rejected entries, and a prefixed time.
     */
    private class OfficialAdapter extends BaseAdapter {
        private List<ApprovalDetailinfo.ApprovalOfficial> approvalOfficial = new ArrayList<ApprovalDetailinfo.ApprovalOfficial>();

        private OfficialAdapter(List<ApprovalDetailinfo.ApprovalOfficial> approvalOfficial) {

            this.approvalOfficial = approvalOfficial;
        }

        @Override
        public int getCount() {
            return approvalOfficial.size();
        }

        @Override
        public Object getItem(int position) {
            return approvalOfficial.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row returns id 0, so row ids cannot tell entries apart.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Row views are recycled, with the ViewHolder in the tag saving repeated findViewById
            // calls.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(context, R.layout.item_approve_detail, null);
                holder.tv_department_name = (TextView) convertView.findViewById(R.id.tv_department_name);
                holder.tv_status = (TextView) convertView.findViewById(R.id.tv_status);
                holder.tv_remark = (TextView) convertView.findViewById(R.id.tv_remark);
                holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.tv_department_name.setText(approvalOfficial.get(position).department_name);
            // The time prefix depends on the status: a passed entry with a time shows "通过时间:"
            // followed by the formatted date, while an in-review entry shows only the date.
            String time = "";
            if ("1".equals(approvalOfficial.get(position).status)) {
                holder.tv_status.setText("审核中");
                holder.tv_status.setTextColor(getResources().getColor(R.color.font_yellow));
                holder.tv_remark.setVisibility(View.GONE);
                holder.tv_remark.setText("");
            } else if ("2".equals(approvalOfficial.get(position).status)) {
                holder.tv_status.setText("已通过");
                holder.tv_status.setTextColor(getResources().getColor(R.color.font_green));
                holder.tv_remark.setVisibility(View.VISIBLE);
                holder.tv_remark.setText("通过批注:" + approvalOfficial.get(position).approval_remark);
                time = "通过时间:";
            } else if ("3".equals(approvalOfficial.get(position).status)) {
                holder.tv_status.setText("已驳回");
                holder.tv_status.setTextColor(getResources().getColor(R.color.font_red));
                holder.tv_remark.setVisibility(View.VISIBLE);
                holder.tv_remark.setText("驳回原因:" + approvalOfficial.get(position).approval_remark);
                time = "驳回时间:";
            } else {
                // An unknown status empties the label and hides the remark, without clearing the
                // remark text.
                holder.tv_status.setText("");
                holder.tv_remark.setVisibility(View.GONE);
            }
            // The time row shows only when approval_time is neither null nor empty; otherwise any
            // prefix is set but stays hidden.
            if (approvalOfficial.get(position).approval_time != null && !"".equals(approvalOfficial.get(position).approval_time)) {
                time = time + TimeUtil.parseTime(approvalOfficial.get(position).approval_time, TimeUtil.BAR_YMD);
                holder.tv_time.setVisibility(View.VISIBLE);
            } else {
                holder.tv_time.setVisibility(View.GONE);
            }

            holder.tv_time.setText(time);
            return convertView;
        }
    }

    /**
     * Holds the four TextViews of one approval row so getView can reuse them on recycled views.
     */
    static class ViewHolder {
        public TextView tv_department_name;
        public TextView tv_status;
        public TextView tv_remark;
        public TextView tv_time;
    }
}
