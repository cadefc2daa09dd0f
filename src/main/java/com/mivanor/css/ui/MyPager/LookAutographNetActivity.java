/*
 * Shows the user's uploaded signature image. Each onResume sends a GET with the stored token, so
 * returning from AutographNetActivity reloads the image. On a 200 response, msg is parsed into
 * SignatureInfo and the URL is loaded into iv_auth with BitmapUtils. iv_auth is sized to the full
 * screen width and two-thirds of that as its height.
 */
package com.mivanor.css.ui.MyPager;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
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

import org.json.JSONException;
import org.json.JSONObject;

public class LookAutographNetActivity extends BaseActivity {

    private ImageView iv_auth;
    private TextView tv_change;
    /**
     * Read once in fetchIntent and sent as the Authorization header on every fetch.
     */
    private String token;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setViewTitleAndLoad(R.layout.activity_look_autograph_net);
        setBaseTitle("我的签名");
        setRight1Text("修改");
        // Runs before bindViews; the token is in place before onResume starts the first fetch.
        fetchIntent();
        bindViews();
        bindListener();
    }

    @Override
    public void onRight1Click() {
        super.onRight1Click();
        // Opens the editor without finishing, so this screen stays underneath and refreshes in
        // onResume when the user returns.
        Intent intent=new Intent(context,AutographNetActivity.class);
        startActivity(intent);
    }

    private void bindListener() {
        tv_change.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same target as the title-bar button.
                Intent intent=new Intent(context,AutographNetActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Also runs right after onCreate, so the first display and every return trigger a fresh
        // request.
        getData();
    }

    private void getData() {
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addHeader("Authorization", token);
        // Paired with loadSuccess in both callbacks.
        loadStart();
        httpUtils.send(HttpRequest.HttpMethod.GET, ConstantUtils.getUserSignature, params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException e, String s) {
                loadSuccess();
                ToastUtils.shortgmsg(context,"请求失败");
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.i("getUserSignature",responseInfo.result.toString());
                loadSuccess();
                try {
                    JSONObject jsonObject = new JSONObject(responseInfo.result);
                    String errcode = jsonObject.getString("errcode");
                    String msg = jsonObject.getString("msg");
                    // errcode is compared as text; getString turns a numeric 200 into "200".
                    if (errcode.equals("200")) {
                        SignatureInfo signature = JsonUtils.ToGson(msg, SignatureInfo.class);
                        BitmapUtils bitmapUtils=new BitmapUtils(context);
                        bitmapUtils.display(iv_auth,signature.getSignature());
                        int screenWidth = Util.getScreenWidth(context);
                        // Integer division happens before the multiply: a width of 1080 gives 360
                        // × 2 = 720, and 1000 gives 333 × 2 = 666.
                        int viewHeight = screenWidth / 3 * 2;
                        // The cast requires iv_auth's parent in the layout to be a RelativeLayout;
                        // any other parent throws ClassCastException here.
                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) iv_auth.getLayoutParams();
                        layoutParams.width = screenWidth;
                        layoutParams.height = viewHeight;
                        iv_auth.setLayoutParams(layoutParams);
                    } else {
                        ToastUtils.shortgmsg(context,"请求失败");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtils.shortgmsg(context,"请求失败");
                }
            }
        });
    }

    private void bindViews() {
        iv_auth = (ImageView) findViewById(R.id.iv_auth);
        tv_change = (TextView) findViewById(R.id.tv_change);
    }

    private void fetchIntent() {
        token = SpUtils.getInstance(context).getString("token", null);
    }

    /**
     * Gson fills the private signature field directly; the code reads it through getSignature.
     */
    private class SignatureInfo {
        private String signature;

        public String getSignature() {
            return signature;
        }

        public void setSignature(String signature) {
            this.signature = signature;
        }
    }
}
