/*
 * Collects a project member's name, company, optional ID number and a role picked in a radio
 * group, then registers them together with the phone, verification code, password and zone from
 * the previous screen. On submit the fields are checked and the complete button is disabled. A
 * JSON body goes by POST to registerProjectUser with the stored token, and the callback re-enables
 * the button. If the body's errcode is 200 the server's result text is shown and LoginActivity
 * opens, and otherwise the server msg is shown.
 */
package com.mivanor.css.ui.ApproveApply;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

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
import com.mivanor.css.utils.JsonUtils;
import com.mivanor.css.utils.MD5Utils;
import com.mivanor.css.utils.SpUtils;
import com.mivanor.css.utils.ToastUtils;
import com.mivanor.css.utils.UtilLog;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName: RegistProjectPersonActivity
 * @Description:注册页面,填写项目方人员资料
 */
public class RegistProjectPersonActivity extends BaseActivity {
    private static final String TAG = "RegistProjectPersonActivity";
    private RadioButton rb_fuzheren, rb_xiangmujingli, rb_xiangmuzhongjian;
    private RadioGroup rg_position;
    private EditText et_name, et_company, et_idcard;
    private Button btn_complete;
    /**
     * Starts empty and holds the label of the checked radio button, so it is sent as "" when no
     * role is chosen.
     */
    private String position = "";
    /**
     * phone, phone_code, password and zone come from the intent, and name, company and
     * identity_code are read from the inputs on each submit.
     */
    private String name, company, identity_code, token, phone, phone_code, password, zone;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setViewTitleAndLoad(R.layout.activity_regist_project_person);
        setBaseTitle("注册");

        fetchIntent();
        bindView();
        bindListener();

    }

    private void sendData() {
        identity_code = et_idcard.getText().toString();
        company = et_company.getText().toString();
        name = et_name.getText().toString();

        // Only company and name are required, and text made only of spaces counts as empty. The ID
        // number and the role may be left blank.
        if ((company.trim().isEmpty() || name.trim().isEmpty()))
            ToastUtils.shortgmsg(context, "资料不完整,请继续填写");
        else {

            loadStart();
            // Disabling the button stops a second request while this one is in flight. The
            // parse-error, non-200, 200 and onFailure paths all set it clickable again.
            btn_complete.setClickable(false);
            HttpUtils httpUtils = new HttpUtils();
            String url = ConstantUtils.registerProjectUser;
            RequestParams params = new RequestParams();
            params.addHeader("Authorization", token);
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("phone", phone);
            map.put("phone_code", phone_code);
            map.put("zone", zone);

            // hash a copy so a retry does not hash the stored password again
            String encodedPassword = password;
            try {
                // The password is sent as an MD5Utils hash rather than as typed.
                encodedPassword = MD5Utils.encode(password);
            } catch (Exception e) {
                e.printStackTrace();
            }
            map.put("password", encodedPassword);

            map.put("name", name);
            map.put("company", company);
            map.put("position", position);
            map.put("identity_code", identity_code);

            try {
                // The map is turned into JSON at this point, so the body carries exactly the
                // entries the map holds now, encoded as UTF-8 and marked as JSON by the headers.
                params.setBodyEntity(new StringEntity(JsonUtils.toJSonStr(map), "UTF-8"));
                params.setHeader("Accept", "application/json");
                params.setHeader("Content-Type", "application/json");
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (!position.trim().isEmpty()) map.put("position", position);
            if (!identity_code.trim().isEmpty()) map.put("identity_code", identity_code);

            UtilLog.e(TAG, "phone=" + phone + ",name=" + name + ",company=" + company + ",position=" + position + ",identity_code=" + identity_code);
            httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    // The loading state ends before parsing, so a parse error below does not leave
                    // it showing.
                    loadSuccess();
                    UtilLog.e(TAG, "" + responseInfo.result.toString());
                    try {
                        JSONObject json = new JSONObject(responseInfo.result);
                        // getString throws JSONException when errcode is missing, which sends that
                        // response to the catch branch's timeout toast.
                        json.getString("errcode");
                        String msg = json.getString("msg");

                        JSONObject jsonObject = new JSONObject(responseInfo.result);
                        if (jsonObject.getInt("errcode") == 200) {
                            // On success msg is itself a JSON string, parsed into Result so that
                            // its result text can be shown.
                            Result result = JsonUtils.ToGson(msg, Result.class);
                            ToastUtils.shortgmsg(context, result.result);
                            Intent intent = new Intent(context, LoginActivity.class);
                            startActivity(intent);
                        } else {
                            // For any other errcode the server's msg is shown as-is, and the user
                            // stays on this form.
                            ToastUtils.shortgmsg(context, msg);
                        }
                        btn_complete.setClickable(true);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        btn_complete.setClickable(true);
                        ToastUtils.shortgmsg(context, "网络超时");
                    }
                }

                @Override
                public void onFailure(HttpException e, String s) {
                    loadSuccess();
                    btn_complete.setClickable(true);
                    ToastUtils.shortgmsg(context, "网络超时");
                }
            });
        }


    }

    private void bindListener() {
        btn_complete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendData();
            }
        });
        // The checked id is mapped to its button, and the button's visible label becomes the
        // position value sent to the server.
        rg_position.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                switch (i) {
                    case R.id.rb_fuzeren:
                        rb_fuzheren.setChecked(true);
                        position = rb_fuzheren.getText().toString();
                        break;
                    case R.id.rb_xiangmuzhongjian:
                        rb_xiangmuzhongjian.setChecked(true);
                        position = rb_xiangmuzhongjian.getText().toString();
                        break;
                    case R.id.rb_xiangmujingli:
                        rb_xiangmujingli.setChecked(true);
                        position = rb_xiangmujingli.getText().toString();
                        break;
                }
            }
        });
    }

    private void bindView() {
        rb_fuzheren = (RadioButton) findViewById(R.id.rb_fuzeren);
        rb_xiangmujingli = (RadioButton) findViewById(R.id.rb_xiangmujingli);
        rb_xiangmuzhongjian = (RadioButton) findViewById(R.id.rb_xiangmuzhongjian);
        rg_position = (RadioGroup) findViewById(R.id.rg_position);
        et_name = (EditText) findViewById(R.id.et_name);
        et_company = (EditText) findViewById(R.id.et_company);
        et_idcard = (EditText) findViewById(R.id.et_idcard);
        btn_complete = (Button) findViewById(R.id.btn_complete);
    }

    private void fetchIntent() {
        // null when no token has been saved, in which case the Authorization header carries null.
        token = SpUtils.getInstance(this).getString("token", null);

        phone = getIntent().getStringExtra("phone");
        // The verification code arrives under the key "code", the same key
        // RegistPositionSonActivity forwards.
        phone_code = getIntent().getStringExtra("code");
        password = getIntent().getStringExtra("password");
        zone = getIntent().getStringExtra("zone");
    }

    /**
     * Gson target for the success msg. Only its result string is read, as the toast text.
     */
    public class Result implements Serializable {
        public String result;
    }
}
