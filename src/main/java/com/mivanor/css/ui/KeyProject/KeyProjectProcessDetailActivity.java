/*
 * Loads one monthly progress record by the id passed in the intent, fills its text fields and
 * attachment tiles, and lets a user whose stored department level is "99" mark an unreviewed
 * record as reviewed. onCreate runs in a fixed order: it sets the layout, reads the intent and
 * stored values, binds views, attaches listeners, then starts the GET request. A successful GET
 * stores the parsed bean, and setData then draws it, adding one tile per file through
 * addPicToFileView. Confirming the review sends a PUT with status "2". On success the screen
 * returns RESULT_OK and finishes, and KeyProjectProcessFragment reloads its list when it sees that
 * result.
 */
package com.mivanor.css.ui.KeyProject;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.mivanor.css.bean.ProjectProcessDetailBean;
import com.mivanor.css.listener.DialogButtonOnClickListener;
import com.mivanor.css.ui.BaseActivity;
import com.mivanor.css.ui.PicFullScreenShowActivity;
import com.mivanor.css.utils.ConstantUtils;
import com.mivanor.css.utils.JsonUtils;
import com.mivanor.css.utils.SpUtils;
import com.mivanor.css.utils.StringUtil;
import com.mivanor.css.utils.ToastUtils;
import com.mivanor.css.utils.Util;
import com.mivanor.css.utils.UtilLog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 重点项目流程度右侧流程度详情
 */
public class KeyProjectProcessDetailActivity extends BaseActivity {

    private ImageView iv_back;
    /**
     * Review button: setData shows it only for an unreviewed record when the department level
     * matches, and a tap opens the confirmation dialog.
     */
    private TextView tv_finish;//审阅
    private TextView tv_project_name_one;//主项目名称
    private TextView tv_project_name_two;//子项目名称
    private TextView tv_cycle_time;//周期
    private TextView tv_open;//是否开工
    private TextView tv_input_money;//年度投资计划
    private TextView tv_finish_money;//本月完成投资
    private TextView tv_target_task;//目标任务
    private TextView tv_complete_situation;//完成情况
    private TextView tv_existence_problem;//存在问题
    private LinearLayout ll_photo;//图片
    /**
     * Receives the image tiles (mime_type "1") built by addPicToFileView; ll_photo is the section
     * that wraps it and is shown or hidden.
     */
    private LinearLayout ll_file_photo;//图片view
    private LinearLayout ll_file;//文件
    private HorizontalScrollView hsv_file;
    /**
     * Receives every non-image tile; ll_file is the section shown or hidden around it.
     */
    private LinearLayout ll_attachment;//附件view
    private LinearLayout ll_all;
    private RelativeLayout rl_top;
    /**
     * Read from shared preferences in fetchIntent and compared with "99" in setData to decide
     * whether the review button is visible.
     */
    private String department_level;

    /**
     * Null until a GET succeeds; setData reads it without a null check, so it must only run after
     * the successful-response branch.
     */
    private ProjectProcessDetailBean projectProcessDetailBean;
    /**
     * Taken from the "project_progress_details_id" extra set by the fragment; used as the GET path
     * segment and as a PUT body parameter.
     */
    private String project_progress_details_id;
    /**
     * Sent as the Authorization header on both requests; defaults to "" when no token is stored.
     */
    private String token;

    /**
     * Looks up every widget once. onCreate calls it after setViewLoad and before setListener,
     * which dereferences iv_back and tv_finish.
     */
    private void bindViews() {
        ll_all = findViewById(R.id.ll_all);
        rl_top = findViewById(R.id.rl_top);
        iv_back = findViewById(R.id.iv_back);
        tv_finish = findViewById(R.id.tv_finish);
        tv_project_name_one = findViewById(R.id.tv_project_name_one);
        tv_project_name_two = findViewById(R.id.tv_project_name_two);
        tv_cycle_time = findViewById(R.id.tv_cycle_time);
        tv_open = findViewById(R.id.tv_open);
        tv_input_money = findViewById(R.id.tv_input_money);
        tv_finish_money = findViewById(R.id.tv_finish_money);
        tv_target_task = findViewById(R.id.tv_target_task);
        tv_complete_situation = findViewById(R.id.tv_complete_situation);
        tv_existence_problem = findViewById(R.id.tv_existence_problem);
        ll_photo = findViewById(R.id.ll_photo);
        ll_file_photo = findViewById(R.id.ll_file_photo);
        ll_file = findViewById(R.id.ll_file);
        hsv_file = findViewById(R.id.hsv_file);
        ll_attachment = findViewById(R.id.ll_attachment);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setViewLoad(R.layout.activity_key_project_process_detail, R.id.rl_top, R.id.scroll_view);
        // Must run before getData, which builds its URL from the id and its header from the token.
        fetchIntent();
        bindViews();
        setListener();
        getData();
    }

    private void setListener(){
        iv_back.setOnClickListener(this);
        tv_finish.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_finish:
                // Only the second listener acts, so choosing "否" sends no request and changes
                // nothing.
                Util.showDialog(context, "是否审阅", "否", "是", new DialogButtonOnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                }, new DialogButtonOnClickListener() {
                    @Override
                    public void onClick(View v) {//确认审阅
                        // Status "2" is the value the list fragment displays as reviewed.
                        agree("2");
                    }
                });

                break;
        }
    }

    private void fetchIntent() {
        Intent intent = getIntent();
        project_progress_details_id = intent.getStringExtra("project_progress_details_id");//流程度 id

        token = SpUtils.getInstance(this).getString("token", "");
        department_level = SpUtils.getInstance(this).getString("DEPARTMENT_LEVEL", "");
    }

    /**
     * Sends a PUT with the token header and the record id plus status in the body. The progress
     * dialog is dismissed first in both callbacks, so it never outlives the request.
     */
    private void agree(String status) {
        String click_url = ConstantUtils.projectProgressStatusPut;

        HttpUtils http = new HttpUtils();
        http.configDefaultHttpCacheExpiry(1000);
        http.configDefaultHttpCacheExpiry(1000);
        RequestParams params = new RequestParams();
        params.addHeader("Authorization", token);

        UtilLog.e("tag", project_progress_details_id+"--"+project_progress_details_id);
        params.addBodyParameter("project_progress_details_id", project_progress_details_id);
        params.addBodyParameter("status", status);

        final Dialog dialog = Util.createProgressDialog(context, "正在审阅...");
        dialog.show();
        http.send(HttpRequest.HttpMethod.PUT, click_url, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                dialog.dismiss();
                UtilLog.e("tag",responseInfo.result.toString());
                try {
                    JSONObject jsobj = new JSONObject(responseInfo.result);
                    // getString throws JSONException when the errcode or msg key is missing, so a
                    // malformed body reaches the "审阅失败" toast instead of crashing.
                    final String errCode=jsobj.getString("errcode");
                    String msg=jsobj.getString("msg");

                    if("200".equals(errCode)){
                        //审阅成功
                        ToastUtils.shortgmsg(context, "审阅成功");
                        // Returning the original intent with RESULT_OK is what makes the
                        // fragment's onActivityResult call getData and show the new status.
                        Intent intent = getIntent();
                        KeyProjectProcessDetailActivity.this.setResult(RESULT_OK, intent);
                        finish();

                    }else{
                        // Any errcode other than "200" shows the server's msg text as the error.
                        ToastUtils.shortgmsg(context, msg);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtils.shortgmsg(context, "审阅失败");
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                dialog.dismiss();
                ToastUtils.shortgmsg(context, "请检查网络连接是否异常");
            }
        });
    }

    /**
     * The record is fetched by appending the id as a path segment to
     * ConstantUtils.projectProgress. The loading-state helpers mirror the three outcomes: success,
     * empty result and failure.
     */
    private void getData() {
        String click_url = ConstantUtils.projectProgress + "/" + project_progress_details_id;

        HttpUtils http = new HttpUtils();
        http.configDefaultHttpCacheExpiry(1000);
        http.configDefaultHttpCacheExpiry(1000);
        RequestParams params = new RequestParams();
        params.addHeader("Authorization", token);

        UtilLog.e("tag", project_progress_details_id+"--"+project_progress_details_id);

        loadStart();
        http.send(HttpRequest.HttpMethod.GET, click_url, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                loadSuccess();
                UtilLog.e("tag",responseInfo.result.toString());
                try {
                    JSONObject jsobj = new JSONObject(responseInfo.result);
                    final String errCode=jsobj.getString("errcode");
                    String msg=jsobj.getString("msg");

                    if(errCode.equals("200")){
                        // The msg field itself holds the record's JSON text, which is parsed a
                        // second time into the bean; a null result is treated as "no data" rather
                        // than an error.
                        projectProcessDetailBean = JsonUtils.ToGson(msg, ProjectProcessDetailBean.class);
                        if (projectProcessDetailBean != null){
                            setData();
                        }else {
                            loadNoData();
                        }
                    }else{
                        // A non-200 errcode, a JSON parse error and a transport failure all end in
                        // the same loadNonet state.
                        loadNonet();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    loadNonet();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                loadNonet();
            }
        });
    }

    private void setData(){
        // A non-empty project_son_id means the record belongs to a sub-project, so both names are
        // shown with prefixes. Otherwise the first line is hidden and the main project name
        // appears alone on the second line.
        if (!TextUtils.isEmpty(projectProcessDetailBean.project_son_id)){//有子项目
            tv_project_name_one.setText("主项目名："+projectProcessDetailBean.project_name);
            tv_project_name_two.setText("子项目名："+projectProcessDetailBean.project_son_name);
        }else {
            tv_project_name_one.setVisibility(View.GONE);
            tv_project_name_two.setText(projectProcessDetailBean.project_name);
        }
        tv_cycle_time.setText("周期："+projectProcessDetailBean.year+"年"+projectProcessDetailBean.month+"月");
        if ("1".equals(projectProcessDetailBean.is_starts)){
            tv_open.setText("是否开工：开工");
        }else {
            tv_open.setText("是否开工：未开工");
        }
        // Values are shown as received and followed by 元, so year_invest_plan "1000" becomes
        // "年度投资计划：1000元".
        tv_input_money.setText("年度投资计划："+projectProcessDetailBean.year_invest_plan+"元");//投资计划
        tv_finish_money.setText("本月完成投资："+projectProcessDetailBean.month_achieve_invest+"元");//已投资
        tv_target_task.setText(projectProcessDetailBean.target_task);
        tv_complete_situation.setText(projectProcessDetailBean.complete_situation);
        tv_existence_problem.setText(projectProcessDetailBean.existence_problem);

        // Both sections start hidden, and a section is revealed only when at least one file of its
        // kind exists. With files of mime_type "1" and "5", both become visible; with no files,
        // both stay hidden.
        ll_photo.setVisibility(View.GONE);
        ll_file.setVisibility(View.GONE);
        if (projectProcessDetailBean.files != null && projectProcessDetailBean.files.size() > 0){
            for (int i = 0; i < projectProcessDetailBean.files.size(); i++){
                if ("1".equals(projectProcessDetailBean.files.get(i).mime_type)){
                    ll_photo.setVisibility(View.VISIBLE);
                    // Both branches call the same method, which uses the same "1" test to pick the
                    // container, so section visibility and tile placement always agree.
                    addPicToFileView(projectProcessDetailBean.files.get(i), projectProcessDetailBean.files);
                }else {
                    ll_file.setVisibility(View.VISIBLE);
                    addPicToFileView(projectProcessDetailBean.files.get(i), projectProcessDetailBean.files);
                }
            }
        }

        // Both conditions must hold; a reviewed record, or a user with any other level, never sees
        // the button.
        if ("99".equals(department_level) && "1".equals(projectProcessDetailBean.status)){//未审阅
            tv_finish.setVisibility(View.VISIBLE);
        }else {
            tv_finish.setVisibility(View.GONE);
        }
    }

    /**
     * Builds one tile for a file. fileList is the record's full file list, needed so that an image
     * tap can open every image of the record in order.
     */
    private void addPicToFileView(final ProjectProcessDetailBean.FileBean fileBean, final List<ProjectProcessDetailBean.FileBean> fileList){
        // Single-element lists holding just this file's URL and name, which are what
        // openFileListActivity receives for non-image types.
        final ArrayList<String> urllist = new ArrayList<>();
        final ArrayList<String> namelist = new ArrayList<>();
        urllist.add(fileBean.mime);
        namelist.add(fileBean.mime_name);
        final BitmapUtils bitmapUtils = new BitmapUtils(context);
        View view = LayoutInflater.from(context).inflate(R.layout.base_item_attachment,
                null);
        final ImageView iv = view.findViewById(R.id.iv_task_content);

        TextView tv_name = view.findViewById(R.id.tv_name);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                Util.dip2px(context, 60), Util.dip2px(context, 60));
        params.rightMargin = Util.dip2px(context, 10);
        iv.setScaleType(ImageView.ScaleType.FIT_XY);
        tv_name.setText(""+fileBean.mime_name);
        // An icon is set only when mime is non-empty and starts with "http". Otherwise the tile
        // keeps the image from base_item_attachment, and so does an unlisted mime_type.
        if (!StringUtil.isNullOrEmpty(fileBean.mime) && fileBean.mime.startsWith("http")) {
            if ("1".equals(fileBean.mime_type)) {
                // For images, the placeholder is shown while loading and kept if loading fails;
                // display then loads the URL into iv.
                bitmapUtils.configDefaultLoadingImage(R.drawable.history_jpg);
                bitmapUtils.configDefaultLoadFailedImage(R.drawable.history_jpg);
                // 加载显示图片
                bitmapUtils.display(iv, fileBean.mime);
            } else if ("2".equals(fileBean.mime_type)) {//语音
                iv.setImageDrawable(getResources().getDrawable(R.drawable.history_wav));
            } else if ("3".equals(fileBean.mime_type)) {//音频
                iv.setImageDrawable(getResources().getDrawable(R.drawable.history_mp3));
            } else if ("4".equals(fileBean.mime_type)) {//word
                iv.setImageDrawable(getResources().getDrawable(R.drawable.history_doc));
            } else if ("5".equals(fileBean.mime_type)) {//pdf
                iv.setImageDrawable(getResources().getDrawable(R.drawable.history_pdf));
            } else if ("6".equals(fileBean.mime_type)) {//cad
                iv.setImageDrawable(getResources().getDrawable(R.drawable.history_cad));
            } else if ("7".equals(fileBean.mime_type)) {//txt
                iv.setImageDrawable(getResources().getDrawable(R.drawable.history_html));
            } else if ("8".equals(fileBean.mime_type)) {//html
                iv.setImageDrawable(getResources().getDrawable(R.drawable.history_html));
            } else if ("9".equals(fileBean.mime_type)) {//xlsx
                iv.setImageDrawable(getResources().getDrawable(R.drawable.history_xls));
            } else if ("0".equals(fileBean.mime_type)) {//其他
                iv.setImageDrawable(getResources().getDrawable(R.drawable.history_doc));
            }
        }
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Type "0" tiles show an icon but do nothing when tapped.
                if ("0".equals(fileBean.mime_type)) {
                    return;
                } else if ("1".equals(fileBean.mime_type)) {// 图片格式
                    Intent intent = new Intent(context,
                            PicFullScreenShowActivity.class);
                    Bundle bundle = new Bundle();
                    List<String> list = new ArrayList<>();
                    int num = 0;
                    // 收集全部图片，并定位当前图片的下标
                    for(int i = 0; i < fileList.size(); i++){
                        if ("1".equals(fileList.get(i).mime_type)){
                            if (fileBean.mime.equals(fileList.get(i).mime)){
                                num = list.size();
                            }
                            list.add(fileList.get(i).mime);
                        }
                    }
                    // Casting the List to Serializable works because the object created above is
                    // an ArrayList.
                    bundle.putSerializable("imgPath",(Serializable) list);
                    bundle.putInt("startIndex",num);
                    intent.putExtras(bundle);
                    startActivity(intent);
                } else if ("2".equals(fileBean.mime_type)) {//语音
                    // Each non-image type passes its own numeric code; voice and audio share 1,
                    // and txt and html share 6. Any mime_type not listed does nothing on tap.
                    Util.openFileListActivity(context,1, urllist, namelist);
                } else if ("3".equals(fileBean.mime_type)) {//音频
                    Util.openFileListActivity(context,1, urllist, namelist);
                } else if ("4".equals(fileBean.mime_type)) {//word
                    Util.openFileListActivity(context,3, urllist, namelist);
                } else if ("5".equals(fileBean.mime_type)) {//pdf
                    Util.openFileListActivity(context,4, urllist, namelist);
                } else if ("6".equals(fileBean.mime_type)) {//cad
                    Util.openFileListActivity(context,7, urllist, namelist);
                } else if ("7".equals(fileBean.mime_type)) {//txt
                    Util.openFileListActivity(context,6, urllist, namelist);
                } else if ("8".equals(fileBean.mime_type)) {//html
                    Util.openFileListActivity(context,6, urllist, namelist);
                } else if ("9".equals(fileBean.mime_type)) {//xlsx
                    Util.openFileListActivity(context,5, urllist, namelist);
                }
            }
        });

        // The container choice matches the section that setData made visible for this file.
        if ("1".equals(fileBean.mime_type)) {
            ll_file_photo.addView(view);
        }else {
            ll_attachment.addView(view);
        }
    }

}
