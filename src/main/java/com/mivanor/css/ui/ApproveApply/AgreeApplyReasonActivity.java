/*
 * Collects a required remark for an approval step and sends it to the server. onCreate reads the
 * apply id and status from the launching intent and the stored token. The right-hand title button
 * then calls agreeApply, which PUTs a JSON body of apply_id, approve_view and status with the
 * token as the Authorization header. An errcode of "200" returns RESULT_OK to the caller and
 * closes the screen; any other errcode shows the server message, and parse or network failures
 * show a failure toast.
 */
package com.mivanor.css.ui.ApproveApply;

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

/**
 * 审批流程时输入备注页面
 */
public class AgreeApplyReasonActivity extends BaseActivity{

    private EditText et_reason;
    private String apply_id;
    private String status;
    private String token;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setViewTitleAndLoad(R.layout.activity_agree_apply_reason);
        // fetchIntent runs first because it fills apply_id, status and token, which onRight1Click
        // later sends; bindViews must run before anything reads et_reason.
        fetchIntent();
        bindViews();
        initData();
    }

    @Override
    public void onRight1Click() {
        super.onRight1Click();
        // An empty remark never reaches the network; only a toast is shown.
        if (!StringUtil.isNullOrEmpty(et_reason.getText().toString())){
            agreeApply(apply_id,status,et_reason.getText().toString());
        }else{
            ToastUtils.shortgmsg(context,"备注不能为空");
        }
    }

    private void agreeApply(String apply_id,String apply_status,String reason) {
        String url= ConstantUtils.approveApply;
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addHeader("Authorization", token);
        Map<String,Object> map = new HashMap<>();
        map.put("apply_id",apply_id);
        map.put("approve_view",reason);
        map.put("status",apply_status);
        final Dialog dialog = Util.createProgressDialog(context,"正在请求");
        dialog.show();
        // If building the JSON entity throws, the exception is only printed and the send below
        // still runs, without the body and without the two content headers set after it.
        try {
            params.setBodyEntity(new StringEntity(JsonUtils.toJSonStr(map), "UTF-8"));
            params.setHeader("Accept", "application/json");
            params.setHeader("Content-Type", "application/json");
        }catch (Exception e){
            e.printStackTrace();
        }
        httpUtils.send(HttpRequest.HttpMethod.PUT,url,params,new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // Dismissed before parsing so the progress dialog closes even when the reply is
                // not valid JSON.
                dialog.dismiss();
                loadSuccess();
                UtilLog.e("tag",responseInfo.result.toString());
                try {
                    JSONObject json = new JSONObject(responseInfo.result);
                    // getString throws JSONException when errcode is absent, which lands in the
                    // catch below; msg uses optString, so a missing message yields an empty string
                    // instead. org.json coerces numbers, so a numeric 200 also reads as "200".
                    String errcode = json.getString("errcode");
                    String msg = json.optString("msg");
                    if (errcode.equals("200")){
                        ToastUtils.imgmsg(context,"成功",true);
                        // Hands back the launching intent itself, so the caller receives the same
                        // apply_id and status extras it sent.
                        Intent intent = getIntent();
                        setResult(RESULT_OK,intent);
                        finish();
                    }else{
                        ToastUtils.imgmsg(context,msg,false);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtils.imgmsg(context,"请求失败",false);
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                dialog.dismiss();
                ToastUtils.imgmsg(context,"请求失败",false);
            }
        });
    }

    private void initData() {
        setBaseTitle("填写内容");
        setRight1Text("完成");

    }

    private void bindViews() {
        et_reason = (EditText) findViewById(R.id.et_reason);
    }

    private void fetchIntent() {
        apply_id = getIntent().getStringExtra("apply_id");
        status = getIntent().getStringExtra("status");
        token = SpUtils.getInstance(context).get("token",null);
    }
}
