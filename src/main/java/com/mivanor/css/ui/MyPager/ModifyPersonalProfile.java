/*
 * Lets the user edit a personal description and save it to the server. onCreate binds the text
 * field, then fetchIntent reads the stored token and pre-fills the field from the "personinfo"
 * extra. Tapping the right title button calls submit, which posts the trimmed text as a JSON body
 * with the token in the Authorization header. A reply whose errcode is 200 closes the screen and
 * hands the text back. Every other outcome shows a failure toast.
 */
package com.mivanor.css.ui.MyPager;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.EditText;
import android.widget.Toast;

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
import com.mivanor.css.utils.StringUtil;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改个人描述
 */

public class ModifyPersonalProfile extends BaseActivity {

    /**
     * fetchIntent fills token and user_id from SpUtils, and person from the launching intent;
     * submit uses only token.
     */
    private String token,user_id,person;
    private EditText edt_des;
    /**
     * Set at the start of submit. The success callback returns this field, so the caller gets the
     * text that was sent, not any later edit.
     */
    private String personal_profile;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setViewTitleAndLoad(R.layout.modify_personal_profile);

        // 先绑定控件，fetchIntent 会向 edt_des 写入文本
        bindView();
        fetchIntent();
    }

    @Override
    public void onRight1Click() {
        super.onRight1Click();
        // The right title button acts as "done". After the base handling it starts the save.
        submit();
    }

    private void submit() {
        // The text is trimmed, so "  abc " is sent as "abc". Empty text is not checked and goes
        // out as "".
        personal_profile=edt_des.getText().toString().trim();
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        // Gson turns this one-entry map into a body of the form {"personal_profile":"..."}.
        Map<String, String> hasMap = new HashMap<String, String>();
        hasMap.put("personal_profile",personal_profile);
        Gson gson=new Gson();
        try {
            // Java always supports UTF-8, so the catch below is not expected to run in practice.
            params.addHeader("Authorization", token);
            params.setBodyEntity(new StringEntity(gson.toJson(hasMap), "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // send returns at once. The outcome arrives later in exactly one of the two callbacks.
        httpUtils.send(HttpRequest.HttpMethod.POST,
                ConstantUtils.updatePersonalProfile,
                params,
                new RequestCallBack<String>() {

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        // Transport or HTTP-level failures only. A reply that arrives with a
                        // non-200 errcode is handled in onSuccess.
                        Toast.makeText(ModifyPersonalProfile.this.context,"修改失败",Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        try {
                            JSONObject obj = new JSONObject(responseInfo.result);
                            // With org.json, getString also accepts a numeric value, so both "200"
                            // and 200 pass the check below. A missing key throws JSONException and
                            // ends in the catch.
                            String errcode = obj.getString("errcode");
                            String result=responseInfo.result;
                            Log.i("tag",result);
                            if(Integer.parseInt(errcode)==200){
                                Toast.makeText(ModifyPersonalProfile.this.context,"修改成功",Toast.LENGTH_SHORT).show();
                                //用来回传值
                                Intent intent=getIntent();
                                // Only a saved text goes back to the caller; on failure the screen stays open.
                                intent.putExtra("text",personal_profile);
                                setResult(RESULT_OK,intent);
                                // Closing the screen delivers RESULT_OK and the "text" extra to
                                // whichever screen started this one for a result.
                                finish();
                            }
                            else{
                                Toast.makeText(ModifyPersonalProfile.this.context,"修改失败",Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A body that is not valid JSON is reported the same way as a failed
                            // request.
                            Toast.makeText(ModifyPersonalProfile.this.context,"修改失败",Toast.LENGTH_SHORT).show();
                        }

                    }

                });
    }

    private void fetchIntent() {
        // A null default means that, with no stored token, the Authorization header later carries
        // null.
        token = SpUtils.getInstance(context).getString("token", null);
        user_id = SpUtils.getInstance(context).getString("user_id", null);
         person = getIntent().getStringExtra("personinfo");
        // Only a non-empty incoming text replaces whatever the layout shows in the field.
        if(!StringUtil.isNullOrEmpty(person)){
            edt_des.setText(person);
        }
    }

    private void bindView() {
        edt_des= (EditText) this.findViewById(R.id.modify_personal_edittext);
        setBaseTitle("个人描述修改");
        setRight1Text("完成");
    }
}
