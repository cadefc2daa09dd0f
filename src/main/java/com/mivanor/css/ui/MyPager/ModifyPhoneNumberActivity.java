/*
 * Moves the account to a new phone number, confirmed by an SMS code and the current password.
 * onCreate loads the layout, binds views and listeners, then initDatas starts SMSSDK and registers
 * a handler that forwards SDK events to the activity's Handler. The code button asks SMSSDK to
 * text the entered number. The confirm button runs isLegal, then modifyPhone sends zone, phone,
 * code and the hashed password in a PUT request. A reply with errcode 200 closes the screen; any
 * other reply shows the server's message. onDestroy removes the SMSSDK registration.
 */
package com.mivanor.css.ui.MyPager;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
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
import com.mivanor.css.utils.MD5Utils;
import com.mivanor.css.utils.SpUtils;
import com.mivanor.css.utils.StringUtil;
import com.mivanor.css.utils.ToastUtils;
import com.mivanor.css.utils.Util;
import com.mivanor.css.utils.UtilLog;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class ModifyPhoneNumberActivity extends BaseActivity implements View.OnClickListener{

    /**
     * et_yanzhengma holds the SMS code the user types after requesting it.
     */
    private EditText et_password,et_phone_number,et_yanzhengma;
    private Button bt_get_yanzhengma,bt_confirm;
    /**
     * These two strings are passed to SMSSDK.initSDK in initDatas.
     */
    String appKey = "YOUR_SMSSDK_APP_KEY";
    String appSecret = "YOUR_SMSSDK_APP_SECRET";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setViewTitleAndLoad(R.layout.modify_phone_number);
        fetchIntent();
        bindViews();
        bindListeners();
        initDatas();
    }


    /**
     * Reads nothing, so the screen always starts with empty fields.
     */
    private void fetchIntent() {

    }

    //初始化控件
    private void bindViews() {
        et_password = (EditText) findViewById(R.id.et_password);
        et_phone_number =  (EditText) findViewById(R.id.et_phone_number);
        et_yanzhengma =  (EditText) findViewById(R.id.et_yanzhengma);
        bt_get_yanzhengma =  (Button) findViewById(R.id.bt_get_yanzhengma);
        bt_confirm = (Button) findViewById(R.id.bt_confirm);
    }

    /**
     * Runs last in onCreate. SMSSDK is only started and given a listener after every view and
     * click listener already exists.
     */
    private void initDatas() {
         setBaseTitle("修改手机号");
        // 初始化短信验证码
        SMSSDK.initSDK(getApplicationContext(), appKey, appSecret);
        // afterEvent copies event, result and data into arg1, arg2 and obj of a Message and posts
        // it to handler, so all UI reactions happen in handleMessage.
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
        // The registration stays active until onDestroy removes it.
        SMSSDK.registerEventHandler(eh);
    }

    private void bindListeners() {

    /*绑定点击事件*/
    /*获取验证码的点击事件*/
        bt_get_yanzhengma.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Only emptiness is checked here. The country code goes to SMSSDK as "86" without
                // a plus, while modifyPhone sends zone "+86" to the server.
                if(!TextUtils.isEmpty(et_phone_number.getText().toString())){
                    SMSSDK.getVerificationCode("86",et_phone_number.getText().toString());
                }else {
                    ToastUtils.shortgmsg(context,"电话不能为空");
                }

            }

        });
/*确认按钮*/
        bt_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isLegal has already shown a toast naming the first empty field, so nothing more
                // is needed when it returns false.
                if(isLegal()){
                    modifyPhone();
                }
            }
        });
    }

    /*判断账号密码是否合法*/
    private boolean isLegal(){
        // Fields are checked in the order password, phone, code, and only the first empty one is
        // reported. The texts are not trimmed here, so a field holding only spaces counts as
        // filled.
        boolean isLegal = false;

        if (StringUtil.isNullOrEmpty(et_password.getText().toString())) {
            ToastUtils.shortgmsg(context, "密码不能为空");
        } else if (StringUtil.isNullOrEmpty(et_phone_number.getText().toString())) {
            ToastUtils.shortgmsg(context, "电话不能为空");
        } else if (StringUtil.isNullOrEmpty(et_yanzhengma.getText().toString())) {
            ToastUtils.shortgmsg(context, "验证码不能为空");
        } else {
            isLegal = true;
        }

        return isLegal;
    }


    /**
     * Created in a field initializer on the main thread, so the Handler is bound to the main
     * looper. Messages posted from afterEvent are therefore handled on the UI thread.
     */
    Handler handler = new Handler(){
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            int event = msg.arg1;
            int result = msg.arg2;
            Object data = msg.obj;
            Log.e("event", "event="+event);
            // Results other than RESULT_COMPLETE are ignored. Among completed events, only
            // EVENT_GET_VERIFICATION_CODE gets the "sent" reaction; every other completed event
            // gets the second toast.
            if (result == SMSSDK.RESULT_COMPLETE) {
                //回调完成
                if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE) {
                    //获取验证码成功
                    Toast.makeText(getApplicationContext(), "验证码已经发送",
                            Toast.LENGTH_SHORT).show();
                    // handleMessage already runs on the main thread, so runOnUiThread executes
                    // this text change immediately.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            bt_get_yanzhengma.setText("已发送");
                        }
                    });
                }else{
                   ToastUtils.shortgmsg(context,"验证失败");
                }
            }
        };
    };
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops SMSSDK events from reaching the handler once the screen is gone.
        SMSSDK.unregisterAllEventHandler();
    }


    private void modifyPhone() {
        final String token;
        // Read fresh on every confirm, from the same "token" key the profile screen uses. It is
        // null when nothing is stored.
        token = SpUtils.getInstance(getApplicationContext()).get("token",null);
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        Map<String, String> hasMap = new HashMap<String, String>();
        params.addHeader("Authorization",token);
        String phone,password,phone_code,zone;
        phone = et_phone_number.getText().toString().trim();
        password = et_password.getText().toString().trim();
        phone_code = et_yanzhengma.getText().toString().trim();
        // The zone is fixed, so only mainland-format numbers are covered by this request.
        zone = "+86";
        try {
            hasMap.put("zone",zone);
            hasMap.put("phone", phone);
            hasMap.put("phone_code", phone_code);
            // Only the MD5Utils hash of the trimmed password is put into the map, never the plain
            // text. The surrounding catch is there for that encode call.
            hasMap.put("password", MD5Utils.encode(password));
        } catch (Exception e) {
            e.printStackTrace();
        }
        Gson gson=new Gson();
        try {
            params.setBodyEntity(new StringEntity(gson.toJson(hasMap),"UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // The dialog is shown before the request. Both callbacks dismiss it first, so it never
        // outlives the reply.
        final Dialog dialog = Util.createProgressDialog(context, "正在修改");
        Util.showDialog(dialog, context);

        // The PUT body holds four keys: zone, phone, phone_code and password.
        httpUtils.send(HttpRequest.HttpMethod.PUT,
                ConstantUtils.verifyNewPhone,
                params,
                new RequestCallBack<String>() {

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        dialog.dismiss();
                        ToastUtils.shortgmsg(ModifyPhoneNumberActivity.this.context,"修改失败");
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        dialog.dismiss();
                        UtilLog.e("tag", responseInfo.result.toString());
                        try {
                            JSONObject obj = new JSONObject(responseInfo.result);
                            String errcode = obj.getString("errcode");
                            // msg is read before errcode is checked. A reply missing msg therefore
                            // goes to the catch even when errcode is 200.
                            String message = obj.getString("msg");
                            if(Integer.parseInt(errcode)==200){
                                ToastUtils.shortgmsg(ModifyPhoneNumberActivity.this.context,"修改成功");
                                finish();
                            }else{
                                // A non-200 reply shows the server's own msg text instead of a
                                // fixed message.
                                ToastUtils.shortgmsg(ModifyPhoneNumberActivity.this.context,message);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            ToastUtils.shortgmsg(ModifyPhoneNumberActivity.this.context,"修改失败");
                        }

                    }

                });
    }
}
