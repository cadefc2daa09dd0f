/*
 * Lets the signed-in user link an outside account by login id and password, see which account is
 * linked, and remove the link. On create the token is read from shared preferences and getData
 * fetches the current link. The result switches the screen between the input panel and the
 * linked-account panel and stores the linked id, name and key in preferences. bind posts the login
 * id and an MD5 hash of the password, unbind sends a PUT, and each of them calls getData again
 * after a 200 errcode so the panels and cached values follow the server. Each request carries the
 * token as its Authorization header.
 */
package com.mivanor.css.ui.thirdattachment;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.mivanor.css.R;
import com.mivanor.css.bean.AuthUserBean;
import com.mivanor.css.listener.DialogButtonOnClickListener;
import com.mivanor.css.ui.BaseActivity;
import com.mivanor.css.utils.ConstantUtils;
import com.mivanor.css.utils.JsonUtils;
import com.mivanor.css.utils.MD5Utils;
import com.mivanor.css.utils.SpUtils;
import com.mivanor.css.utils.ToastUtils;
import com.mivanor.css.utils.Util;
import com.mivanor.css.utils.UtilLog;

import org.json.JSONException;
import org.json.JSONObject;

public class DHYTRelevanceActivity extends BaseActivity{

    private LinearLayout ll_all;// 最外部布局
    private RelativeLayout rl_top;//顶部
    private ImageView iv_back;
    private ImageView iv_logo;
    private ImageView iv_relevance;
    /**
     * Input panel for an unlinked user; getData shows either it or ll_remove, never both at once.
     */
    private LinearLayout ll_input;
    private EditText edit_id;
    private EditText edit_password;
    private TextView tv_validate;
    private LinearLayout ll_remove;
    private TextView tv_relevance_name;
    private TextView tv_remove;

    /**
     * Read once in fetchIntent and used by bind and unbind; getData reads the preference again on
     * every call.
     */
    private String token;
    /**
     * Last relevance parsed by getData; it stays null until a response with errcode 200 arrives.
     */
    private AuthUserBean authUserBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setViewLoad(R.layout.activity_dhytrelevance,R.id.rl_top,R.id.rl_content);
        // The token has to be loaded before getData below sends the first request.
        fetchIntent();
        bindView();
        setListener();
        // The loading state stays until getData's callback calls loadSuccess or loadNonet.
        loadStart();
        getData();
    }

    private void fetchIntent() {
        token = SpUtils.getInstance(this).getString("token", "");
    }

    private void bindView() {
        ll_all = (LinearLayout) findViewById(R.id.ll_all);
        rl_top = (RelativeLayout) findViewById(R.id.rl_top);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_logo = (ImageView) findViewById(R.id.iv_logo);
        iv_relevance = (ImageView) findViewById(R.id.iv_relevance);
        ll_input = (LinearLayout) findViewById(R.id.ll_input);
        edit_id = (EditText) findViewById(R.id.edit_id);
        edit_password = (EditText) findViewById(R.id.edit_password);
        tv_validate = (TextView) findViewById(R.id.tv_validate);
        ll_remove = (LinearLayout) findViewById(R.id.ll_remove);
        tv_relevance_name = (TextView) findViewById(R.id.tv_relevance_name);
        tv_remove = (TextView) findViewById(R.id.tv_remove);
    }

    private void setListener() {
        iv_back.setOnClickListener(this);
        tv_remove.setOnClickListener(this);
        tv_validate.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_validate:
                // Both fields are trimmed, so whitespace-only input counts as empty, and the
                // trimmed text is what bind sends.
                if (TextUtils.isEmpty(edit_id.getText().toString().trim())){
                    ToastUtils.shortgmsg(context,"请输入账号！");
                    return;
                }
                if (TextUtils.isEmpty(edit_password.getText().toString().trim())){
                    ToastUtils.shortgmsg(context,"请输入密码！");
                    return;
                }
                bind();
                break;
            case R.id.tv_remove:
                // The first listener ("no") does nothing; unbind runs only from the second ("yes")
                // button.
                Util.showDialog(context, "是否解除绑定?", "否", "是", new DialogButtonOnClickListener() {
                    @Override
                    public void onClick(View v) {}
                }, new DialogButtonOnClickListener() {
                    @Override
                    public void onClick(View v) {
                        unbind();
                    }
                });
                break;
        }
    }

    private void bind() {
        String url = ConstantUtils.rjAndDhRelevance;
        HttpUtils http = new HttpUtils();
        RequestParams params = new RequestParams();
        // If no token was stored this is an empty string, and the header is still sent.
        params.addHeader("Authorization", token);
        params.addBodyParameter("loginid", edit_id.getText().toString().trim());
        try {
            // Only the MD5Utils hash of the trimmed password goes into the body, never the plain
            // text.
            params.addBodyParameter("password", MD5Utils.encode(edit_password.getText().toString().trim()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The progress dialog is dismissed in both onFailure and onSuccess, so it can't stay open
        // after the request ends.
        final Dialog dialog = Util.createProgressDialog(context, "正在绑定");
        dialog.show();
        http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException arg0, String arg1) {
                ToastUtils.shortgmsg(context, "请检查网络连接是否异常");
                dialog.dismiss();
            }
            @Override
            public void onSuccess(ResponseInfo<String> response) {
                Log.e("rjAndDhRelevance",response.result.toString());
                dialog.dismiss();
                try {
                    JSONObject json = new JSONObject(response.result);
                    // errcode is compared as a string. A missing errcode or msg key throws
                    // JSONException, which shows the same toast as a failed connection.
                    String errcode = json.getString("errcode");
                    String msg = json.getString("msg");
                    // On success getData reloads the link, which hides the input panel and shows
                    // the linked account name.
                    if ("200".equals(errcode)) {
                        ToastUtils.imgmsg(context,"绑定成功",true);
                        getData();
                    } else {
                        // The server's msg text is shown as the failure toast.
                        ToastUtils.imgmsg(context, "" + msg,false);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtils.shortgmsg(context, "请检查网络连接是否异常");
                }

            }
        });
    }

    private void unbind() {
        String url = ConstantUtils.cancelRelevance;
        HttpUtils http = new HttpUtils();
        RequestParams params = new RequestParams();
        // Only the Authorization header is sent; the request has no body parameters.
        params.addHeader("Authorization", token);

        final Dialog dialog = Util.createProgressDialog(context, "正在解除");
        dialog.show();
        http.send(HttpRequest.HttpMethod.PUT, url, params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException arg0, String arg1) {
                ToastUtils.shortgmsg(context, "请检查网络连接是否异常");
                dialog.dismiss();
            }
            @Override
            public void onSuccess(ResponseInfo<String> response) {
                Log.i("manager", response.result.toString());
                dialog.dismiss();
                try {
                    JSONObject json = new JSONObject(response.result);
                    String errcode = json.getString("errcode");
                    String msg = json.getString("msg");
                    if ("200".equals(errcode)) {
                        ToastUtils.imgmsg(context,"解除成功",true);
                        // The three cached keys are cleared at once, before getData confirms;
                        // getData's empty-id branch would clear them as well.
                        SpUtils.getInstance(context).save("dhyt_user_id", "");
                        SpUtils.getInstance(context).save("dhyt_user_name", "");
                        SpUtils.getInstance(context).save("dhyt_user_key", "");
                        getData();
                    } else {
                        ToastUtils.imgmsg(context, "" + msg,false);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtils.shortgmsg(context, "请检查网络连接是否异常");
                }

            }
        });
    }

    private void getData() {
        String url = ConstantUtils.getUserRelevance;
        HttpUtils http = new HttpUtils();
        RequestParams params = new RequestParams();
        // This local token hides the field, so a reload uses whatever token is stored at that
        // moment.
        String token = SpUtils.getInstance(this).getString("token", "");
        params.addHeader("Authorization", token);
        http.send(HttpRequest.HttpMethod.GET, url, params, new
                RequestCallBack<String>() {
                    @Override
                    public void onFailure(HttpException arg0, String arg1) {
                        ToastUtils.shortgmsg(context, "请检查网络连接是否异常");
                        UtilLog.e("TAG", "" + arg1.toString());
                        // Shows the failed state; onReloadClick below runs getData again from
                        // there.
                        loadNonet();
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String>
                                                  response) {
                        UtilLog.e("getYtUserAuth", response.result.toString());
                        // loadSuccess runs before parsing, so a non-200 errcode or bad JSON then
                        // switches back to loadNonet.
                        loadSuccess();
                        try {
                            JSONObject json = new
                                    JSONObject(response.result);
                            String errcode = json.getString("errcode");
                            String msg = json.getString("msg");
                            if (errcode.equals("200")) {
                                // Here msg holds the user object as JSON text, parsed into
                                // AuthUserBean and not shown to the user.
                                authUserBean = JsonUtils.ToGson(msg,AuthUserBean.class);
                                // An empty jt_user_id means no account is linked: the cached keys
                                // are blanked and the input panel is shown.
                                if (TextUtils.isEmpty(authUserBean.jt_user_id)){
                                    SpUtils.getInstance(context).save("dhyt_user_id", "");
                                    SpUtils.getInstance(context).save("dhyt_user_name", "");
                                    SpUtils.getInstance(context).save("dhyt_user_key", "");
                                    ll_input.setVisibility(View.VISIBLE);
                                    ll_remove.setVisibility(View.GONE);
                                }else {
                                    // A linked account overwrites the three keys, so the
                                    // preferences match the last server response.
                                    SpUtils.getInstance(context).save("dhyt_user_id", authUserBean.jt_user_id);
                                    SpUtils.getInstance(context).save("dhyt_user_name", authUserBean.jt_user_name);
                                    SpUtils.getInstance(context).save("dhyt_user_key", authUserBean.jt_user_key);
                                    ll_input.setVisibility(View.GONE);
                                    ll_remove.setVisibility(View.VISIBLE);
                                    tv_relevance_name.setText("已经关联账号："+authUserBean.jt_user_name);
                                }
                            } else {
                                loadNonet();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            loadNonet();
                        }
                    }
                });
    }

    @Override
    public void onReloadClick() {
        super.onReloadClick();
        getData();
    }
}
