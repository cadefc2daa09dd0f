/*
 * Lets the user approve an application with a required remark and optional pictures, then uploads
 * them together. Pictures come from the gallery or camera through showImageViewPicker and return
 * in onActivityResult. addExecutePicView appends each path to picList and a thumbnail to ll_file,
 * and each thumbnail's integer tag must stay equal to its picList index, which the long-press
 * delete keeps by retagging. The right-hand title button sends everything through newAgree as a
 * multipart Volley request, adding handler and department fields when the stored department level
 * is "98"; a "200" errcode returns RESULT_OK and closes the screen.
 */
package com.mivanor.css.ui.ApproveApply;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.mivanor.css.R;
import com.mivanor.css.listener.DialogButtonOnClickListener;
import com.mivanor.css.ui.BaseActivity;
import com.mivanor.css.ui.PicFullScreenShowActivity;
import com.mivanor.css.utils.AlbumUtils;
import com.mivanor.css.utils.ConstantUtils;
import com.mivanor.css.utils.JsonUtils;
import com.mivanor.css.utils.MultipartRequest;
import com.mivanor.css.utils.SpUtils;
import com.mivanor.css.utils.StringUtil;
import com.mivanor.css.utils.ToastUtils;
import com.mivanor.css.utils.Util;
import com.mivanor.css.utils.UtilLog;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 同意
 */
public class AgreeReasonActivity extends BaseActivity {

    private EditText et_reason;
    private ImageView iv_take_photo;
    private LinearLayout ll_file;
    /**
     * Request codes passed to startActivityForResult in showImageViewPicker.
     */
    private static final int TO_XIANGCE = 1;
    private static final int TO_ZHAOXIANGJI = 2;
    /**
     * Local paths of attached pictures, in the same order as the thumbnail views in ll_file; each
     * view's tag is its index in this list.
     */
    private List<String> picList = new ArrayList<>();
    private String apply_id;
    private String apply_status;
    private String token;
    private EditText et_keshi;
    private EditText et_jingbanren;
    private LinearLayout ll_caiwu;
    private TextView tv_tint;
    /**
     * Read from shared preferences, not from the intent; when it equals "98", initData shows
     * ll_caiwu and both submit methods require the handler and department fields.
     */
    private String department_level;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setViewTitleAndLoad(R.layout.activity_agree_reason);
        fetchIntent();
        bindViews();
        bindListener();
        initData();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks or captures are ignored, so nothing is added to picList.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case TO_XIANGCE:
                    // Each request code has its own AlbumUtils helper to turn the returned data
                    // into the path string that addExecutePicView stores and displays.
                    String path=    AlbumUtils.getAlbumPath(data,context);
                    addExecutePicView(path);
                    break;
                case TO_ZHAOXIANGJI:
                    String photoPath = AlbumUtils.getPhoto(data,context);
                    addExecutePicView(photoPath);
                    break;
                default:
                    break;
            }
        }
    }
    private void addExecutePicView(String picPath) {
        // The path is appended first so that picList.size() - 1 below is the index of this new
        // entry.
        picList.add(picPath);
        BitmapUtils bitmapUtils = new BitmapUtils(context);
        View view = LayoutInflater.from(context).inflate(R.layout.base_item_add_view, null);
        ImageView iv = (ImageView) view.findViewById(R.id.iv_task_content);
        ImageView iv_mark = (ImageView) view.findViewById(R.id.iv_is_upload_sign);
        // Thumbnails are a fixed 60x60 dp with a 10 dp gap on the right, converted to pixels for
        // the current screen density.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(Util.dip2px(context, 60),
                Util.dip2px(context, 60));
        params.rightMargin = Util.dip2px(context, 10);
        iv_mark.setVisibility(View.GONE);
        iv.setScaleType(ImageView.ScaleType.FIT_XY);
        // The tag links the view to its picList slot; with two pictures already attached, the
        // third view gets tag 2.
        view.setTag(picList.size() - 1);
        // The same drawable serves as the placeholder while loading and as the fallback if the
        // path cannot be loaded.
        bitmapUtils.configDefaultLoadingImage(R.drawable.history_jpg);
        bitmapUtils.configDefaultLoadFailedImage(R.drawable.history_jpg);
        bitmapUtils.display(iv, picPath);

        // 长按移除当前图片
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(final View v) {
                Util.showDialog(context, "是否删除?", "是", "否", new DialogButtonOnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reads the tag of the captured item view, not the dialog button v.
                        // Assigning it to an int makes the call resolve to remove(int index),
                        // deleting by position rather than searching the list for an Integer
                        // object.
                        int index = (Integer) view.getTag();
                        picList.remove(index);
                        ll_file.removeView(view);
                        // Removal shifts later picList entries down by one, so every remaining
                        // child is retagged with its position. Example: tags 0, 1, 2; deleting tag
                        // 1 leaves two views retagged 0 and 1, and the former third view now
                        // points at picList index 1, where its path moved. This holds only while
                        // ll_file contains nothing but these picture views.
                        for (int i = 0; i < ll_file.getChildCount(); i++) {
                            View chilView = ll_file.getChildAt(i);
                            chilView.setTag(i);
                        }
                    }
                }, new DialogButtonOnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
                // Returning true consumes the long press, so a normal click is not also delivered
                // when the finger lifts.
                return true;
            }
        });
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context,PicFullScreenShowActivity.class);
                Bundle bundle = new Bundle();
                // Only the tapped picture is passed, as a one-element list with start index 0, so
                // the full-screen view shows just that image.
                int index = (Integer) v.getTag();
                List<String> list = new ArrayList<String>();
                list.add(picList.get(index));
                bundle.putSerializable("imgPath",(Serializable)list);
                bundle.putInt("startIndex",0);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        ll_file.addView(view);
    }
    private void bindListener() {
        // The activity itself is the listener; onClick below routes by view id after
        // BaseActivity's own handling.
        iv_take_photo.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.iv_take_photo:
                showImageViewPicker();
                break;
        }
    }

    @Override
    public void onRight1Click() {
        super.onRight1Click();
        // Submission goes through newAgree, so attached pictures travel with the remark; an empty
        // remark stops here with a toast.
        if (!StringUtil.isNullOrEmpty(et_reason.getText().toString())){
            newAgree(apply_id,apply_status,et_reason.getText().toString());
        }else{
            ToastUtils.shortgmsg(context,"备注不能为空");
        }
    }

    /**
     * Sends the same fields as newAgree, but as a JSON PUT body and without any pictures.
     */
    private void agreeApply(String apply_id,String apply_status,String reason) {
        String url= ConstantUtils.agreeApply;
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addHeader("Authorization", token);
        Map<String,Object> map = new HashMap<>();
        map.put("apply_id",apply_id);
        map.put("apply_describe",reason);
        map.put("apply_status",apply_status);
        // The level check comes before the progress dialog is created, so a missing handler or
        // department ends with only a toast and no request.
        if("98".equals(department_level)){
            if(TextUtils.isEmpty(et_keshi.getText())||TextUtils.isEmpty(et_jingbanren.getText())){
                ToastUtils.shortgmsg(context,"经办人和科室不能为空");
                return;
            }
            map.put("handing_user",et_jingbanren.getText().toString());
            map.put("handing_department",et_keshi.getText().toString());
        }
        final Dialog dialog = Util.createProgressDialog(context,"正在请求");
        Util.showDialog(dialog,context);
        try {
            params.setBodyEntity(new StringEntity(JsonUtils.toJSonStr(map), "UTF-8"));
            params.setHeader("Accept", "application/json");
            params.setHeader("Content-Type", "application/json");
        }catch (Exception e){
            e.printStackTrace();
        }
        httpUtils.send(HttpRequest.HttpMethod.PUT,url,params,new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                dialog.dismiss();
                loadSuccess();
                UtilLog.e("tag",responseInfo.result.toString());
                try {
                    JSONObject json = new JSONObject(responseInfo.result);
                    String errcode = json.getString("errcode");
                    String msg = json.getString("msg");
                    if (errcode.equals("200")){
                        ToastUtils.imgmsg(context,"成功",true);
                        Intent intent = getIntent();
                        setResult(RESULT_OK,intent);
                        finish();
                    }else{
                        ToastUtils.imgmsg(context,msg,false);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                dialog.dismiss();
                ToastUtils.imgmsg(context,"请求失败",false);
            }
        });
    }

    private void initData() {
        setBaseTitle("填写内容");
        setRight1Text("完成");
        // Only level "98" makes the handler and department inputs visible; the submit methods
        // check them under the same condition.
        if("98".equals(department_level)){
            ll_caiwu.setVisibility(View.VISIBLE);
        }
        // The label above the remark depends on apply_status: "1" gets one heading, and any other
        // value, including null, gets the other.
        if("1".equals(apply_status)){
            tv_tint.setText("反馈意见：");
        }else{
            tv_tint.setText("补充资料：");
        }
    }

    private void bindViews() {
        et_reason = (EditText) findViewById(R.id.et_reason);
        ll_caiwu = (LinearLayout) findViewById(R.id.ll_caiwu);
        et_keshi = (EditText) findViewById(R.id.et_keshi);
        et_jingbanren = (EditText) findViewById(R.id.et_jingbanren);
        ll_file = (LinearLayout) findViewById(R.id.ll_file);
        iv_take_photo = (ImageView) findViewById(R.id.iv_take_photo);
        tv_tint = (TextView) findViewById(R.id.tv_tint);
    }

    private void fetchIntent() {
        // Both values come from the same SpUtils instance; token here feeds agreeApply, while
        // newAgree reads its own copy.
        department_level = SpUtils.getInstance(context).get("DEPARTMENT_LEVEL",null);
        apply_id = getIntent().getStringExtra("apply_id");
        apply_status = getIntent().getStringExtra("apply_status");
        token = SpUtils.getInstance(context).get("token",null);
        UtilLog.e("tag",department_level+"--");
    }

    private void showImageViewPicker() {
        Util.showDialog(context, "选择图片方式", "相册", "拍照", new DialogButtonOnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_PICK on the external images collection lets the user choose an existing
                // picture; the result comes back under TO_XIANGCE.
                Intent intent = new Intent(Intent.ACTION_PICK, null);
                intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                startActivityForResult(intent, TO_XIANGCE);
            }
        }, new DialogButtonOnClickListener() {
            @Override
            public void onClick(View v) {
                // The camera option is blocked when external storage is not mounted; the gallery
                // option has no such check.
                if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    ToastUtils.shortgmsg(context, "SD卡不可用！");
                    return;
                }
                // No output Uri is added to the capture intent, so the camera hands its result
                // back through data, which getPhoto receives.
                Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                startActivityForResult(camera, TO_ZHAOXIANGJI);
            }
        });
    }

    /**
     * 同意审批时，增加补充文件的接口，使用上传接口
      */
    private void newAgree(String apply_id, String apply_status, String reason){
        HashMap<String, String> map = new HashMap<String, String>();
        // This local token shadows the field and is the value getHeaders below sends as
        // Authorization.
        String token = SpUtils.getInstance(context).getString("token",null);
        map.put("apply_id",apply_id);
        map.put("apply_describe",reason);
        map.put("apply_status",apply_status);
        // Same validation as agreeApply: at level "98", an empty handler or department aborts
        // before any dialog or request exists.
        if("98".equals(department_level)){
            if(TextUtils.isEmpty(et_keshi.getText())||TextUtils.isEmpty(et_jingbanren.getText())){
                ToastUtils.shortgmsg(context,"经办人和科室不能为空");
                return;
            }
            map.put("handing_user",et_jingbanren.getText().toString());
            map.put("handing_department",et_keshi.getText().toString());
        }
        ArrayList<File> addfiles = new ArrayList<File>();
        // Paths starting with "http" are skipped, so only local files are uploaded; an empty
        // picList sends the text fields with an empty file list.
        for (int i = 0; i < picList.size(); i++) {
            if (!picList.get(i).startsWith("http")) {
                addfiles.add(new File(picList.get(i)));
            }
        }
        final Dialog dialog = Util.createProgressDialog(context, "正在上传...");
        Util.showDialog(dialog, context);
        // A fresh queue is made for each submit, and each listener stops it once the single
        // request has ended.
        final RequestQueue mQueue = Volley.newRequestQueue(context);
        // All files go under the one part name "file", with the map entries as the text fields
        // beside them.
        MultipartRequest request = new MultipartRequest(ConstantUtils.agreeApply, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dialog.dismiss();
                mQueue.stop();
                ToastUtils.shortgmsg(context,"请检查网络连接是否异常");
            }
        }, new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                UtilLog.e("tag", "返回的结果" + response);
                dialog.dismiss();
                mQueue.stop();
                try {
                    JSONObject json = new JSONObject(response.toString());
                    String errcode = json.getString("errcode");
                    String msg = json.getString("msg");
                    // The order is reversed from agreeApply, so a missing errcode does not throw a
                    // NullPointerException at this comparison. getString throws first, and the
                    // exception is reported after the dialog has been dismissed.
                    if ("200".equals(errcode)) {
                        ToastUtils.imgmsg(context, "成功", true);
                        Intent intent = getIntent();
                        setResult(RESULT_OK, intent);
                        finish();
                    } else {
                        // A non-200 reply shows the server msg as a short text toast rather than
                        // the image toast used on success.
                        ToastUtils.shortgmsg(context, msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtils.imgmsg(context, "请求失败", false);

                }

            }
        }, "file", addfiles, map){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Builds a new header map on each call, carrying only Authorization from the token
                // read at the start of newAgree.
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization", token);
                return headers;
            }
        };
        //设置超时时间
        request.setRetryPolicy(new DefaultRetryPolicy(10000, 0, 1.0F));
        // Adding the request to the queue starts it; the progress dialog stays up until one of the
        // two listeners dismisses it.
        mQueue.add(request);
    }
}
