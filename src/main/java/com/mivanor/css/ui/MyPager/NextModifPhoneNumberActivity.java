/*
 * A second screen for confirming a new phone number, with its own SMSSDK setup. onCreate sets the
 * layout directly, finds the views, starts SMSSDK with the same event-to-Handler forwarding, and
 * sends clicks on btn1, layout1 and layout2 to onClick. btn1 requests a code for the number in
 * editText1. layout1 closes the screen. layout2 sends phone, zone and code as a JSON PUT to
 * verifyNewPhone. Compared with ModifyPhoneNumberActivity, this request carries no password, shows
 * no progress dialog, and leaves the screen open after success.
 */
package com.mivanor.css.ui.MyPager;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.mivanor.css.R;
import com.mivanor.css.ui.BaseActivity;
import com.mivanor.css.utils.ConstantUtils;
import com.mivanor.css.utils.SpUtils;
import com.mivanor.css.utils.ToastUtils;
import com.mivanor.css.utils.UtilLog;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class NextModifPhoneNumberActivity extends BaseActivity {
    /**
     * textView1's displayed text is sent as the zone value, exactly as shown.
     */
    private TextView textView1;
    private EditText editText1;
    private EditText editText2;
    private Button btn1;
    private RelativeLayout layout1;
    private RelativeLayout layout2;
    String appKey = "YOUR_SMSSDK_APP_KEY";
    String appSecret = "YOUR_SMSSDK_APP_SECRET";
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses setContentView instead of BaseActivity's setViewTitleAndLoad, so no base title is
        // set here.
        setContentView(R.layout.activity_next_modif_phone_number);
        layout1=(RelativeLayout) findViewById(R.id.next_modify_phone_bumber_layout1);
        layout2=(RelativeLayout) findViewById(R.id.next_modify_phone_bumber_layout2);
        editText2=(EditText) findViewById(R.id.next_modify_phone_bumber_editText2);
        editText1=(EditText) findViewById(R.id.next_modify_phone_bumber_editText1);
        btn1=(Button) findViewById(R.id.next_modify_phone_bumber_btn1);
        textView1=(TextView) findViewById(R.id.next_modify_phone_bumber_textView1);

        // Same start-up as ModifyPhoneNumberActivity: afterEvent repackages each SDK event into a
        // Message for handler.
        SMSSDK.initSDK(getApplicationContext(), appKey, appSecret);
        EventHandler eh = new EventHandler() {
            @Override
            public void afterEvent(int event, int result, Object data) {
                Message msg = new Message();
                msg.arg1 = event;
                msg.arg2 = result;
                msg.obj = data;
                handler.sendMessage(msg);
            }
        };
        SMSSDK.registerEventHandler(eh);
        initOnClick();
    }

    /**
     * One listener serves all three views, and onClick tells them apart by view id.
     */
    private void initOnClick() {
        btn1.setOnClickListener(this);
        layout2.setOnClickListener(this);
        layout1.setOnClickListener(this);
    }

    /**
     * Only a completed code-send event causes a reaction. Failures and all other events are
     * dropped without feedback.
     */
    Handler handler = new Handler(){
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            int event = msg.arg1;
            int result = msg.arg2;
            Object data = msg.obj;
            Log.e("event", "event="+event);
            if (result == SMSSDK.RESULT_COMPLETE) {
                //回调完成
                if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE) {
                    //获取验证码成功
                    Toast.makeText(getApplicationContext(), "验证码已经发送",
                            Toast.LENGTH_SHORT).show();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            btn1.setText("已发送");
                        }
                    });
                }
            }
        };
    };
    @Override
    protected void onDestroy() {
        super.onDestroy();
        SMSSDK.unregisterAllEventHandler();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.next_modify_phone_bumber_layout1:
                finish();
                break;
            case R.id.next_modify_phone_bumber_layout2:
                final String token;
                // The token is read on each tap and is null when none is stored.
                token = SpUtils.getInstance(getApplicationContext()).get("token",null);
                String phone,zone,phone_code;
                // The values are neither trimmed nor checked, so empty fields are sent as empty
                // strings.
                phone = editText1.getText().toString();
                zone = textView1.getText().toString();
                phone_code = editText2.getText().toString();

                HttpUtils httpUtils = new HttpUtils();
                RequestParams params = new RequestParams();
                params.addHeader("Authorization",token);
                Map<String, String> hasMap = new HashMap<String, String>();
                try {
                    hasMap.put("phone",phone);
                    hasMap.put("zone",zone);
                    hasMap.put("phone_code", phone_code);

                } catch (Exception e) {
                    e.printStackTrace();
                }
                Gson gson=new Gson();
                try {
                    params.setBodyEntity(new StringEntity(gson.toJson(hasMap),"UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                //上传信息
                httpUtils.send(HttpRequest.HttpMethod.PUT,
                        ConstantUtils.verifyNewPhone,
                        params,
                        new RequestCallBack<String>() {

                            @Override
                            public void onFailure(HttpException error, String msg) {
                                Toast.makeText(getApplicationContext(),"修改不成功",Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onSuccess(ResponseInfo<String> responseInfo) {
                                UtilLog.e("tag", responseInfo.result.toString());
                                try {
                                    JSONObject obj = new JSONObject(responseInfo.result);
                                    // msg is parsed before errcode, so a reply without msg is
                                    // treated as a failure even when errcode is 200.
                                    String message = obj.getString("msg");
                                    String errcode = obj.getString("errcode");
                                    if(Integer.parseInt(errcode)==200){
                                        // Success only shows a toast. Unlike the other phone
                                        // screen, this one does not call finish.
                                        Toast.makeText(getApplicationContext(),"修改成功",Toast.LENGTH_SHORT).show();
                                    }else{
                                        // A non-200 reply shows the server's msg text.
                                        ToastUtils.shortgmsg(context, message);
                                    }

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    Toast.makeText(getApplicationContext(),"修改不成功",Toast.LENGTH_SHORT).show();
                                }

                            }

                        });
                break;
            case R.id.next_modify_phone_bumber_btn1:
                if(!TextUtils.isEmpty(editText1.getText().toString())){
                    // Passes "86" without a plus, whatever zone text textView1 shows.
                    SMSSDK.getVerificationCode("86",editText1.getText().toString());
                }else {
                    ToastUtils.shortgmsg(context,"电话不能为空");
                }
                break;

        }
    }
}
