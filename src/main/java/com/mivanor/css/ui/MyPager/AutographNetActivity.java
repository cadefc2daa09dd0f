/*
 * Lets the user draw a signature, choose its color and stroke width, then save it to a file and
 * upload it. onCreate reads the token, binds views, attaches listeners and sets defaults, in that
 * order, because the listeners need the bound views. The title-bar buttons repeat the in-layout
 * clear and submit controls. On a 200 upload response the returned signature URL is saved, and
 * LookAutographNetActivity opens as this screen finishes.
 */
package com.mivanor.css.ui.MyPager;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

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
import com.mivanor.css.view.TuYaView;

import java.io.File;
import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class AutographNetActivity extends BaseActivity {

    private ImageView iv_result;
    private ImageView iv_grey;
    private ImageView iv_red;
    private ImageView iv_blue;
    private ImageView iv_black;
    private ImageView iv_delete;
    private SeekBar sb_width;
    private ImageView iv_add;
    private TuYaView ty_content;
    private ImageView iv_submit;
    /**
     * Read in fetchIntent and sent as the Authorization header of the upload.
     */
    private String token;
    private RelativeLayout rl_delete;
    private TextView tv_redo;
    private ImageView iv_redo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setViewTitleAndLoad(R.layout.activity_autograph_net);
        setBaseTitle("签名");
        // Runs before bindViews, so the token is set before any click can trigger an upload.
        fetchIntent();
        bindViews();
        bindListener();
        initData();
    }

    private void initData() {
        // Gray is the starting pen color, the same one iv_grey selects.
        ty_content.setPaintColor(getResources().getColor(R.color.paint_gray));
        // Right button 1 clears the drawing and right button 2 saves and uploads it.
        setRight1Text("清除");
        setRight2Text("确定");
    }

    private void bindListener() {
        iv_submit.setOnClickListener(this);
        rl_delete.setOnClickListener(this);
        iv_add.setOnClickListener(this);
        iv_delete.setOnClickListener(this);
        iv_grey.setOnClickListener(this);
        iv_red.setOnClickListener(this);
        iv_blue.setOnClickListener(this);
        iv_black.setOnClickListener(this);
        sb_width.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The seek bar's progress becomes the stroke width directly, with no scaling.
                ty_content.setPaintWidth(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

    }

    @Override
    public void onRight1Click() {
        super.onRight1Click();
        // Same action as tapping rl_delete: calls ty_content.redo().
        ty_content.redo();

    }

    @Override
    public void onRight2Click() {
        super.onRight2Click();
        // saveToSDCard returns the saved file's path or null; updateUserSignature handles the null
        // case.
        String path = ty_content.saveToSDCard("myauth");
        updateUserSignature(path);

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.iv_add:
                // Width becomes progress + 1 without moving the seek bar, so progress 5 gives 6
                // and further taps keep giving 6.
                ty_content.setPaintWidth(sb_width.getProgress() + 1);
                break;
            case R.id.iv_grey:
                ty_content.setPaintColor(getResources().getColor(R.color.paint_gray));
                // iv_result's background previews the chosen pen color.
                iv_result.setBackgroundColor(getResources().getColor(R.color.paint_gray));
                break;
            case R.id.iv_red:
                ty_content.setPaintColor(getResources().getColor(R.color.paint_red));
                iv_result.setBackgroundColor(getResources().getColor(R.color.paint_red));
                break;
            case R.id.iv_blue:
                ty_content.setPaintColor(getResources().getColor(R.color.paint_blue));
                iv_result.setBackgroundColor(getResources().getColor(R.color.paint_blue));
                break;
            case R.id.iv_black:
                ty_content.setPaintColor(getResources().getColor(R.color.paint_black));
                iv_result.setBackgroundColor(getResources().getColor(R.color.paint_black));
                break;
            case R.id.iv_delete:
                // Width becomes progress - 1 without moving the seek bar, so progress 5 gives 4.
                ty_content.setPaintWidth(sb_width.getProgress() - 1);
                break;
            case R.id.iv_submit:
                // Same save-then-upload path as right button 2.
                String path = ty_content.saveToSDCard("myauth");
                updateUserSignature(path);
                break;
            case R.id.rl_delete:
                ty_content.redo();
                break;
        }

    }



    protected void updateUserSignature(String path) {
        // A null path means the drawing was not saved, so no request is sent.
        if (path == null) {
            ToastUtils.shortgmsg(context, "保存失败,请重新保存");
            return;
        }
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addHeader("Authorization", token);
        // The saved image is sent as the multipart body part "file".
        params.addBodyParameter("file", new File(path));
        // The progress dialog is shown before sending and dismissed in both callbacks.
        final Dialog dialog = Util.createProgressDialog(context, "正在上传...");
        Util.showDialog(dialog, context);
        httpUtils.send(HttpRequest.HttpMethod.POST, ConstantUtils.updateUserSignature, params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException e, String s) {
                Log.i("updateUserSignature", s.toString());
                dialog.dismiss();
                ToastUtils.imgmsg(context, "上传失败", false);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.i("updateUserSignature", responseInfo.result.toString());
                dialog.dismiss();
                try {
                    JSONObject jsonObject = new JSONObject(responseInfo.result);
                    // getString also reads a numeric errcode as text, so 200 compares equal to
                    // "200".
                    String errcode = jsonObject.getString("errcode");
                    String msg = jsonObject.getString("msg");
                    if (errcode.equals("200")) {
                        ToastUtils.imgmsg(context, "上传成功", true);
                        // msg holds JSON with the new signature URL.
                        Signature signature = JsonUtils.ToGson(msg, Signature.class);
                        // Stores the returned signature URL under the "signature" key, which
                        // MyFragment checks to open the viewer.
                        SpUtils.getInstance(context).save("signature", signature.signature);
                        // finish() runs after launching the viewer, so Back from the viewer skips
                        // this screen.
                        Intent intent = new Intent(context, LookAutographNetActivity.class);
                        startActivity(intent);
                        finish();
                    } else {
                        ToastUtils.imgmsg(context, "上传失败", false);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtils.imgmsg(context, "上传失败", false);
                }
            }
        });
    }

    private void bindViews() {
        iv_result = (ImageView) findViewById(R.id.iv_result);
        iv_grey = (ImageView) findViewById(R.id.iv_grey);
        iv_red = (ImageView) findViewById(R.id.iv_red);
        iv_blue = (ImageView) findViewById(R.id.iv_blue);
        iv_black = (ImageView) findViewById(R.id.iv_black);
        iv_delete = (ImageView) findViewById(R.id.iv_delete);
        sb_width = (SeekBar) findViewById(R.id.sb_width);
        iv_add = (ImageView) findViewById(R.id.iv_add);
        ty_content = (TuYaView) findViewById(R.id.ty_content);
        iv_submit = (ImageView) findViewById(R.id.iv_submit);
        rl_delete = (RelativeLayout) findViewById(R.id.rl_delete);
        tv_redo = (TextView) findViewById(R.id.tv_redo);
        iv_redo = (ImageView) findViewById(R.id.iv_redo);
    }

    private void fetchIntent() {
        // Null when no token was saved; the upload still sends that value as the header.
        token = SpUtils.getInstance(context).getString("token", null);
    }

    /**
     * Gson target for the upload response's msg; its URL is saved through SpUtils.
     */
    public class Signature implements Serializable {
        /**
         * URL of the uploaded signature, filled by Gson from the response's msg.
         */
        public String signature;


    }
}
