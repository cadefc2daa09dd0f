/*
 * Lets the user enter a reason for returning or rejecting an application and sends it to the
 * server. onCreate reads the status and apply id from the launching intent and the stored token,
 * then titles the screen by status. The right-hand title button checks the reason and calls
 * rejectApply, which PUTs a JSON body. On errcode "200" it hands the launching intent back with
 * RESULT_OK and closes the screen; on any other outcome the screen stays open with a toast, so the
 * user can try again.
 */
package com.mivanor.css.ui.ApproveApply;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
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
import com.mivanor.css.utils.ToastUtils;
import com.mivanor.css.utils.Util;
import com.mivanor.css.utils.UtilLog;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class ReturnApplyActivity extends BaseActivity {


    private String token;
    private EditText et_content;
    private String status;//8. 退件 9.驳回
    private String apply_id;

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setViewTitleAndLoad(R.layout.activity_return_apply);
        // fetchIntent must run before initData, which picks the title from status, and before any
        // submit, which needs token and apply_id.
        fetchIntent();
        bindViews();
        initData();
    }

    private void initData() {
        // Status arrives as a string extra; a value other than "8" or "9" leaves the base title
        // unchanged, while a submit still goes out with that status.
        if ("8".equals(status)) {
            setBaseTitle("退件原因");
        } else if ("9".equals(status)) {
            setBaseTitle("驳回原因");
        }
        setRight1Text("完成");
    }

    @Override
    public void onRight1Click() {
        super.onRight1Click();
        // isEmpty only rejects zero-length text, so a reason made only of spaces is still sent.
        if (!TextUtils.isEmpty(et_content.getText())) {
            rejectApply(status, et_content.getText().toString());
        } else {
            ToastUtils.shortgmsg(context, "原因不能为空");
        }

    }


    private void bindViews() {
        et_content = (EditText) findViewById(R.id.et_content);

    }

    private void fetchIntent() {
        status = getIntent().getStringExtra("status");
        apply_id = getIntent().getStringExtra("apply_id");
        // The token is read once here and reused as the Authorization header; it stays null if
        // nothing was stored under "token".
        token = SpUtils.getInstance(context).get("token", null);
    }


    /**
     * status 8. 退件, 9. 驳回
     */
    private void rejectApply(final String status, String describe) {
        String url = ConstantUtils.rejectApply;
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addHeader("Authorization", token);
        // The request body is this map serialised to JSON, with apply_id, status and describe all
        // as string values.
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("apply_id", apply_id);
        map.put("status", status);
        map.put("describe", describe);
        final Dialog dialog = Util.createProgressDialog(context, "正在请求");
        Util.showDialog(dialog, context);
        try {
            // If building the entity fails the error is only printed; the send below runs either
            // way.
            params.setBodyEntity(new StringEntity(JsonUtils.toJSonStr(map), "UTF-8"));
            params.setHeader("Accept", "application/json");
            params.setHeader("Content-Type", "application/json");
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        httpUtils.send(HttpRequest.HttpMethod.PUT, url, params, new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                dialog.dismiss();
                loadSuccess();
                UtilLog.e("tag", responseInfo.result.toString());
                JSONObject json;
                try {
                    // getString throws JSONException when errcode or msg is missing, which lands
                    // in the catch and shows the failure toast.
                    json = new JSONObject(responseInfo.result);
                    String str = json.getString("errcode");
                    String msg = json.getString("msg");
                    if (str.equals("200")) {
                        ToastUtils.imgmsg(context, "成功", true);
                        // The caller's own intent is returned unchanged as the result, so the
                        // caller learns only that the request succeeded.
                        Intent intent = getIntent();
                        setResult(RESULT_OK, intent);
                        finish();
                    } else {
                        // On a non-200 code the server's msg text is shown as the error.
                        ToastUtils.imgmsg(context, msg, false);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtils.imgmsg(context, "请求失败", false);
                }

            }

            @Override
            public void onFailure(HttpException e, String s) {
                // Transport failures close the dialog but leave the screen open for another
                // attempt.
                dialog.dismiss();
                ToastUtils.imgmsg(context, "请求失败", false);
            }
        });
    }
}
