/*
 * Lets the user send a press request for the supervision item whose supervise_son_id arrives in
 * the launching Intent. onCreate reads that id, binds the back button, the submit text and the
 * description field, and routes their clicks to onClick. Submitting a non-blank description calls
 * execute, which posts the id, status "3" and the trimmed text to
 * ConstantUtils.superviseSonStatus, sending the stored token as the Authorization header. On
 * errcode "200" the screen returns RESULT_OK and closes; any other code shows the server's msg and
 * leaves the screen open.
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

/**
 * 督办--催办
 */
public class PressTaskActivity extends BaseActivity {

    private RelativeLayout rl_back;
    private TextView tv_finish;
    private EditText et_content;
    private String supervise_son_id;
    private String token;
    /**
     * Null until the first submit; onDestroy stops it and sets it back to null.
     */
    private RequestQueue mQueue;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_press_task);
        fetchIntent();
        bindView();
        setListener();
    }

    private void fetchIntent() {
        supervise_son_id = getIntent().getStringExtra("supervise_son_id");
    }

    private void bindView() {
        rl_back = findViewById(R.id.rl_back);
        tv_finish = findViewById(R.id.tv_finish);
        et_content = findViewById(R.id.et_content);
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
                // Text made only of spaces counts as empty, because it is trimmed before the
                // check; execute sends the same trimmed text.
                if(TextUtils.isEmpty(et_content.getText().toString().trim())){
                    ToastUtils.shortgmsg(this, "请输入催办描述！");
                    break;
                }
                execute();
                break;
        }
    }

    private void execute() {
        HashMap<String, String> map = new HashMap<>();
        ArrayList<File> list = new ArrayList<>();
        // Read again on every submit and kept in a field because getHeaders, which the queue calls
        // later, reads it from there.
        token = SpUtils.getInstance(context).getString("token", null);

        map.put("supervise_son_id", supervise_son_id);
        map.put("status", "3");
        map.put("describe", et_content.getText().toString().trim());

        // Both listeners dismiss this dialog, so it stays up until the request either fails or
        // returns a response.
        final Dialog dialog = Util.createProgressDialog(context, "正在催办...");
        Util.showDialog(dialog, context);

        // The queue is built on the first submit and reused by later ones.
        if (mQueue == null) {
            mQueue = Volley.newRequestQueue(context);
        }
        MultipartRequest request = new MultipartRequest(ConstantUtils.superviseSonStatus,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        dialog.dismiss();
                        ToastUtils.shortgmsg(context, "请检查网络连接是否异常");
                    }
                }, new Response.Listener() {
            @Override
            public void onResponse(Object s) {
                UtilLog.e("tag", "返回的结果" + s);
                dialog.dismiss();
                try {
                    JSONObject json = new JSONObject(s.toString());
                    String errcode = json.getString("errcode");
                    String msg = json.getString("msg");
                    // Only the exact string "200" counts as success; if errcode or msg is missing,
                    // getString throws and the catch branch reports a parse failure instead.
                    if ("200".equals(errcode)) {
                        ToastUtils.shortgmsg(context, "催办成功！");
                        Intent intent = getIntent();
                        // The caller gets RESULT_OK together with the same Intent that opened this
                        // screen.
                        setResult(RESULT_OK, intent);
                        finish();
                    } else {
                        ToastUtils.shortgmsg(context, msg);
                    }

                } catch (Exception e) {
                    UtilLog.e("tag", "返回结果解析失败" + e);
                    ToastUtils.shortgmsg(context, "催办结果解析失败，请稍后查看是否成功");
                }

            }
        }, "addFiles", list, map) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Authorization", token);
                return headers;
            }
        };
        // Volley policy of a 10000 ms timeout, zero retries and a backoff multiplier of 1.0, so a
        // slow server leads to one error callback after about ten seconds instead of a repeated
        // submit.
        request.setRetryPolicy(new DefaultRetryPolicy(10000, 0, 1.0f));
        mQueue.add(request);
    }

    @Override
    protected void onDestroy() {
        // Still null here when the user never submitted.
        if (mQueue != null) {
            mQueue.stop();
            mQueue = null;
        }
        super.onDestroy();
    }


}
