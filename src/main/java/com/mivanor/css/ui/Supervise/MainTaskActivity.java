/*
 * Collects a required description for a status change and posts it as a JSON body to the
 * overseeStatus endpoint. The "id", "status" and "title" come from the launching intent, and the
 * stored token is sent as Authorization. The screen reuses the describe layout with a "完成" (done)
 * action button. On errcode "200" it returns RESULT_OK with the original intent and finishes.
 * Otherwise it shows the server's message.
 */
package com.mivanor.css.ui.Supervise;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.mivanor.css.R;
import com.mivanor.css.ui.BaseActivity;
import com.mivanor.css.utils.ConstantUtils;
import com.mivanor.css.utils.JsonUtils;
import com.mivanor.css.utils.SpUtils;
import com.mivanor.css.utils.StringUtil;
import com.mivanor.css.utils.ToastUtils;
import com.mivanor.css.utils.Util;
import com.mivanor.css.utils.UtilLog;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class MainTaskActivity extends BaseActivity {
    private static final String TAG = "MainTaskActivity";
    private EditText et_content;
    private String status;
    private String id;
    private String token;
    private String title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reuses the same layout as the describe screen and only reads its et_content field.
        setViewTitleAndLoad(R.layout.activity_look_through_describe);
        fetchIntent();
        // The title comes straight from the intent, so fetchIntent must run first.
        initData();
        bindView();
    }

    private void bindView() {
        et_content=(EditText)findViewById(R.id.et_content);
    }

    private void initData() {
        setRight1Text("完成");
        setBaseTitle(title);
    }

    private void fetchIntent() {
        token = SpUtils.getInstance(context).getString("token", null);
        id = getIntent().getStringExtra("id");
        status = getIntent().getStringExtra("status");
        title=getIntent().getStringExtra("title");
    }

    @Override
    public void onRight1Click() {
       String describe=et_content.getText().toString();
        // An empty description is rejected with a toast and no request is sent.
        if(!StringUtil.isNullOrEmpty(describe)){
            overseeStatus(status,describe);
        }else{
            ToastUtils.shortgmsg(context, "内容描述不能为空");
        }

    }

    /**
     * Unlike the query-parameter version on the describe screen, this sends id, status and
     * describe as a JSON object body with JSON Accept and Content-Type headers.
     */
    private void overseeStatus(final String status, String describe){
        String url = ConstantUtils.overseeStatus;
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addHeader("Authorization", token);
        Map<String, Object> map = new HashMap<>();
        map.put("id",id);
        map.put("status", status);
        map.put("describe", describe);
        final Dialog dialog = Util.createProgressDialog(context, "正在请求");
        Util.showDialog(dialog, context);
        try {
            // If building the entity throws, the exception is only printed and the request is
            // still sent.
            params.setBodyEntity(new StringEntity(JsonUtils.toJSonStr(map), "UTF-8"));
            params.setHeader("Accept", "application/json");
            params.setHeader("Content-Type", "application/json");
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                dialog.dismiss();
                loadSuccess();
                UtilLog.e("tag", responseInfo.result.toString());
                try {
                    JSONObject json = new JSONObject(responseInfo.result);
                    // errcode is read as a string, so a numeric 200 from the server is converted
                    // to "200" before the comparison.
                    String str = json.getString("errcode");
                    String msg = json.getString("msg");
                    if (str.equals("200")) {
                        ToastUtils.imgmsg(context, "成功", true);
                        Intent intent=getIntent();
                        setResult(RESULT_OK,intent);
                        finish();
                    }else {
                        ToastUtils.imgmsg(context, msg, false);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtils.imgmsg(context, "请求失败", false);
                }
            }

            // The progress dialog is closed on both paths so it never stays on screen after the
            // request ends.
            @Override
            public void onFailure(HttpException e, String s) {
                dialog.dismiss();
                ToastUtils.imgmsg(context, "请求失败", false);
            }
        });
    }


}
