/*
 * Resets a forgotten password after phone verification. initSMSSDK starts SMSSDK, registers an
 * event handler that passes each SDK callback as a Message to the activity's handler, and creates
 * a 60-second countdown. Tapping the code button requests a code for the entered number with zone
 * "86" and starts the countdown, which keeps the button unclickable until it finishes. submit
 * checks that both passwords match and the fields are filled, then POSTs phone, zone, code and the
 * MD5 of the new password. On errcode 200 it opens LoginActivity with the phone and saves
 * autologin as "NO". onDestroy stops the timer and unregisters the SMSSDK handlers.
 */
package com.mivanor.css.ui.ApproveApply;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.mivanor.css.R;
import com.mivanor.css.ui.BaseActivity;
import com.mivanor.css.ui.LoginActivity;
import com.mivanor.css.utils.ConstantUtils;
import com.mivanor.css.utils.MD5Utils;
import com.mivanor.css.utils.SpUtils;
import com.mivanor.css.utils.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ResettingActivity extends BaseActivity {

    private RelativeLayout activity_resetting;
    private LinearLayout ll;
    private EditText et_zone;
    private EditText et_phone;
    private EditText et_code;
    private Button btn_code;
    private EditText et_password;
    private EditText et_password_again;
    private Button btn_resetting_password;

    String appKey="YOUR_SMSSDK_APP_KEY"; //替换为您的开发者Appkey
    String appSecret="YOUR_SMSSDK_APP_SECRET"; //替换为您的开发者AppSecret
    /**
     * Reacts only when a request for a verification code has completed. Every other event or
     * result is just logged.
     */
    Handler handler=new Handler()
    {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Reads back the fields that afterEvent packed: arg1 holds the event, arg2 the result
            // and obj the payload.
            int event=msg.arg1;
            int result=msg.arg2;
            Object obj=msg.obj;
            Log.e("event", "event=" + event);
            if(result==SMSSDK.RESULT_COMPLETE && event==SMSSDK.EVENT_GET_VERIFICATION_CODE){
                Toast.makeText(getApplicationContext(),"验证码已经发送",Toast.LENGTH_SHORT).show();
                runOnUiThread(new Runnable(){
                    @Override
                    public void run() {
                        btn_code.setText("已发送");
                    }
                });
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setViewTitleAndLoad(R.layout.activity_resetting);
        setBaseTitle("重置密码");
        // Must run before bindListener and onDestroy, because it creates time, which the code
        // button's click handler and onDestroy both use.
        initSMSSDK();
        bindView();
        bindListener();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops onTick and onFinish from touching the button after the activity is
        // gone.
        time.cancel();
        SMSSDK.unregisterAllEventHandler();
    }

    private void initSMSSDK() {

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

        SMSSDK.registerEventHandler(eh); //注册短信回调
        // Runs 60000 ms with a 1000 ms interval, so the button shows roughly one countdown step
        // per second for a minute.
        time = new TimeCount(60000, 1000);
    }

    private void bindListener() {
        btn_code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    // Only an empty field is rejected. The number is otherwise sent as typed, and
                    // the zone is always "86", whatever et_zone holds.
                    if (!TextUtils.isEmpty(et_phone.getText().toString())) {
                        SMSSDK.getVerificationCode("86", et_phone.getText().toString());
                        time.start();
                    } else {
                        ToastUtils.shortgmsg(context, "电话不能为空");
                    }
                }
        });
        btn_resetting_password.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });

    }

    private TimeCount time;
    class TimeCount extends CountDownTimer{

        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // When the countdown ends, the button becomes clickable again and its blue background
            // returns, so the user can request another code.
            btn_code.setText("重新验证");
            btn_code.setClickable(true);
            btn_code.setBackgroundResource(R.color.bg_blue);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            btn_code.setClickable(false);
            // The remaining milliseconds are divided as integers, so 45500 ms left shows "45".
            btn_code.setText(millisUntilFinished/1000+"秒");
            btn_code.setBackgroundResource(R.color.bg_gray_dark);
        }
    }



    private void submit() {

        final String phone = et_phone.getText().toString().trim();
        String check=et_code.getText().toString().trim();
        String newPwd=et_password.getText().toString().trim();
        String newPwd2=et_password_again.getText().toString().trim();

        // The match is checked first, so a mismatch is reported even when other fields are empty.
        // Two empty passwords match and are then caught by the completeness check.
        if (newPwd.equals(newPwd2)) {
            if(phone.isEmpty()||check.isEmpty()||newPwd.isEmpty()){
                ToastUtils.shortgmsg(context,"资料不完整");
            }else{
                // 先显示progress
                final ProgressDialog dialog = ProgressDialog.show(this, "提示", "正在提交信息中");
                HttpUtils httpUtils=new HttpUtils();
                RequestParams params=new RequestParams();
                params.addBodyParameter("phone", phone);
                params.addBodyParameter("zone", "86");
                params.addBodyParameter("phone_code", check);
                try {
                    // Only the MD5 of the new password is sent, never the plain text.
                    params.addBodyParameter("password", MD5Utils.encode(newPwd));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                httpUtils.send(HttpRequest.HttpMethod.POST, ConstantUtils.forgotPassword, params,new RequestCallBack<String>() {
                    @Override
                    public void onFailure(HttpException arg0, String arg1) {
                        dialog.dismiss();
                        ToastUtils.shortgmsg(context,arg1.toString().trim()+"---"+arg0);
                        Log.e("TAG", arg0.toString() + "-----" + arg1.toString());
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> arg0) {
                        dialog.dismiss();
                        try {
                            Log.e("tag", "忘记密码" + arg0.result);
                            JSONObject json = new JSONObject(arg0.result);
                            String str=json.getString("errcode");
                            String msg=json.getString("msg");
                            // errcode is read as a string and then parsed, so "200" becomes 200
                            // and means the reset succeeded.
                            if (Integer.parseInt(str)==200) {
                                ToastUtils.longmsg(context,msg);
                                Intent intent=new Intent(context,LoginActivity.class);
                                intent.putExtra("phone",phone);
                                startActivity(intent);

                                // autologin is saved as "NO" after LoginActivity is started, so
                                // the user has to sign in again with the new password.
                                SpUtils.getInstance(context).save("autologin", "NO");

                            } else {
                                ToastUtils.longmsg(context, msg);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A body that is not valid JSON is reported to the user with the same
                            // toast as a network timeout.
                            ToastUtils.shortgmsg(context, "网络超时");
                        }

                    }
                });
            }
        }else{
            ToastUtils.shortgmsg(context,"两次密码不一致");
        }

    }

    private void bindView() {
        activity_resetting = (RelativeLayout) findViewById(R.id.activity_resetting);
        ll = (LinearLayout) findViewById(R.id.ll);
        et_zone = (EditText) findViewById(R.id.et_zone);
        et_phone = (EditText) findViewById(R.id.et_phone);
        et_code = (EditText) findViewById(R.id.et_code);
        btn_code = (Button) findViewById(R.id.btn_code);
        et_password = (EditText) findViewById(R.id.et_password);
        et_password_again = (EditText) findViewById(R.id.et_password_again);
        btn_resetting_password = (Button) findViewById(R.id.btn_resetting_password);
    }
}
