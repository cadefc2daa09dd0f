/*
 * Collects a pass description for one supervision sub-item and submits it as a status change. The
 * sub-item id comes from the intent. The finish button checks the text and calls execute, which
 * sends a multipart request carrying the stored token. On errcode "200" the screen returns
 * RESULT_OK to its caller; otherwise it shows the server's msg.
 */
package com.mivanor.css.ui.Supervise;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.mivanor.css.R;
import com.mivanor.css.ui.BaseActivity;
import com.mivanor.css.utils.ConstantUtils;
import com.mivanor.css.utils.MultipartRequest;
import com.mivanor.css.utils.SpUtils;
import com.mivanor.css.utils.ToastUtils;
import com.mivanor.css.utils.Util;
import com.mivanor.css.utils.UtilLog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ThroughActivity extends BaseActivity {

    private RelativeLayout rl_back;

    private TextView tv_finish;

    private EditText et_content;

    /**
     * Sent as supervise_son_id. It is not checked here, so the caller has to supply it in the
     * intent.
     */
    private String supervise_son_id;

    /**
     * Read in execute and kept in a field so that the request's getHeaders override can send it.
     */
    private String token;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_through);
        fetchIntent();
        bindView();
        setListener();
    }

    private void fetchIntent() {
        supervise_son_id=getIntent().getStringExtra("supervise_son_id");
    }

    private void bindView() {
        rl_back = (RelativeLayout) findViewById(R.id.rl_back);
        tv_finish= (TextView) findViewById(R.id.tv_finish);
        et_content= (EditText) findViewById(R.id.et_content);
    }

    private void setListener() {
        rl_back.setOnClickListener(this);
        tv_finish.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            case R.id.rl_back:
                finish();
                break;
            case R.id.tv_finish:
                // Blank or whitespace-only text is refused with a toast and nothing is sent;
                // execute submits the same trimmed text.
                if (TextUtils.isEmpty(et_content.getText().toString().trim())){
                    ToastUtils.shortgmsg(this,"请输入通过描述！");
                }else {
                    execute();
                }
                break;
        }
    }


    private void execute(){
        HashMap<String, String> map = new HashMap<String, String>();
        // No files are attached: the list stays empty and is passed under the name addFiles.
        ArrayList<File> list = new ArrayList<>();
        token = SpUtils.getInstance(context).getString("token", null);
        map.put("supervise_son_id", supervise_son_id);
        // Status "5" is sent for every submission from this screen.
        map.put("status", "5");
        map.put("describe", et_content.getText().toString().trim());
        final Dialog dialog = Util.createProgressDialog(context, "正在提交...");
        Util.showDialog(dialog,context);
        // Each submission creates its own queue, and both callbacks stop it once the single
        // request has finished.
        final RequestQueue mQueue = Volley.newRequestQueue(context);
        MultipartRequest request = new MultipartRequest(ConstantUtils.superviseSonStatus,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        dialog.dismiss();
                        mQueue.stop();
                        ToastUtils.shortgmsg(context, "请检查网络连接是否异常");
                    }
                }, new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                UtilLog.e("tag", "返回的结果" + response);
                dialog.dismiss();
                mQueue.stop();
                try {
                    // Any parse failure is reported with a short message after the dialog is gone.
                    JSONObject json = new JSONObject(response.toString());
                    String code = json.getString("errcode");
                    String msg = json.getString("msg");
                    // Only errcode "200" counts as success. The intent is returned with RESULT_OK
                    // so the caller can close and refresh; any other code shows the server's msg.
                    if ("200".equals(code)) {
                        ToastUtils.shortgmsg(context, "提交成功！");
                        Intent intent=getIntent();
                        setResult(RESULT_OK,intent);
                        finish();
                    } else {
                        ToastUtils.shortgmsg(context, msg);
                    }

                } catch (Exception e) {
                    ToastUtils.shortgmsg(context, "提交失败，请重试");
                }
            }
        }, "addFiles", list, map) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization", token);
                return headers;
            }
        };
        // A 10000 ms timeout with zero retries means a slow server ends in onErrorResponse after
        // one attempt, and the same status is never posted twice.
        request.setRetryPolicy(new DefaultRetryPolicy(10000, 0, 1.0f));
        mQueue.add(request);
    }
}
