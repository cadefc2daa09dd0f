/*
 * Sends the text typed in the edit box to the feedback endpoint as a JSON body, using the stored
 * token, and reports the result with a toast. submit closes the activity right after queuing the
 * request, so the callbacks show their toasts through the application context. Tapping layout1
 * hides the soft keyboard, and tapping layout2 closes the screen.
 */
package com.mivanor.css.ui.MyPager;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.mivanor.css.R;
import com.mivanor.css.utils.ConstantUtils;
import com.mivanor.css.utils.SpUtils;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 《用户反馈界面》
 */
public class FeedBackActivity extends Activity implements View.OnClickListener {
    private Button btn;
    private EditText editText;
    private RelativeLayout layout_back;
    private RelativeLayout layout1;
    /**
     * Text taken from the edit box at the last submit.
     */
    private String content;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feedback_activity);
        //初始化控件
        editText = (EditText) findViewById(R.id.feedback_activity_edittext1);
        btn = (Button) findViewById(R.id.feedback_activity_btn1);
        layout_back = (RelativeLayout) findViewById(R.id.feedback_activity_layout2);
        layout1 = (RelativeLayout) findViewById(R.id.feedback_activity_layout1);
        initClick();
    }

    private void initClick() {
        layout_back.setOnClickListener(this);
        layout1.setOnClickListener(this);
        //提交按钮的点击事件
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                submit();
            }
        });
    }

    //提交按钮的方法
    private void submit() {

        // Read on every submit; null when no token was saved.
        String token = SpUtils.getInstance(this).getString("token", null);
        content = editText.getText().toString();

        //提交数据
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addHeader("Authorization", token);
        // Gson turns this map into a body like {"content":"text"}; an empty box sends an empty
        // string.
        Map<String, String> hasMap = new HashMap<String, String>();
        try {
            hasMap.put("content", content);

        } catch (Exception e1) {
            e1.printStackTrace();
        }

        Gson gson = new Gson();
        try {
            // Sent as a raw UTF-8 string entity; Java always supports UTF-8, so the catch branch
            // is not reached in practice.
            params.setBodyEntity(new StringEntity(gson.toJson(hasMap),"UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        httpUtils.send(HttpRequest.HttpMethod.POST, ConstantUtils.addFeedback,params, new RequestCallBack<String>(){
        @Override
            public void onFailure(HttpException arg0, String arg1) {
                Log.i("FeedBack_fail", arg1+"连接失败");
                // The application context is used because the activity has usually finished before
                // this callback runs.
                Toast.makeText(getApplicationContext(), "连接失败，请检查网络", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    JSONObject jsonObject=new JSONObject(responseInfo.result);
                    String errcode = jsonObject.getString("errcode");
                    // errcode is read as text and converted to an int before being compared with
                    // 200.
                    if(Integer.parseInt(errcode) == 200){
                        //成功
                        Toast.makeText(getApplicationContext(), "反馈成功", Toast.LENGTH_SHORT).show();

                    }else{
                        //失败
                        Toast.makeText(getApplicationContext(), "反馈失败", Toast.LENGTH_LONG).show();

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), "反馈失败", Toast.LENGTH_LONG).show();
                }

            }
        });
        // Closes the screen without waiting for the response; the result arrives later only as a
        // toast.
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.feedback_activity_layout1:
                //点击收软件盘事件
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                // Uses the tapped view's window token to dismiss the keyboard.
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                break;
            //点击返回按钮事件
            case R.id.feedback_activity_layout2:
                finish();
                break;

        }
    }

}
