/*
 * Creates or edits a supervision instruction. On start it loads the priority types and the
 * receiving departments from the server. When an "id" extra is present it also loads an existing
 * record and fills the form from it. Pictures come from the gallery or camera, attachments arrive
 * through onNewIntent, and each kind is kept in a path list that mirrors the child order of its
 * LinearLayout, so a view's tag can index that list. The GET requests run concurrently and share
 * oversee_type_id, distributionTime and department_id, while overseeAdd validates the form and
 * send posts fields and new files as one multipart Volley request.
 */
package com.mivanor.css.ui.Supervise;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.artifex.mupdf.MivaNorPdfActivity;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.mivanor.css.R;
import com.mivanor.css.bean.GetOverseeTypes;
import com.mivanor.css.bean.OverseeDetail;
import com.mivanor.css.bean.OverseePerformDepartment;
import com.mivanor.css.listener.DialogButtonOnClickListener;
import com.mivanor.css.ui.BaseActivity;
import com.mivanor.css.ui.PicFullScreenShowActivity;
import com.mivanor.css.utils.AddViewToLinearLayout;
import com.mivanor.css.utils.AlbumUtils;
import com.mivanor.css.utils.ConstantUtils;
import com.mivanor.css.utils.JsonUtils;
import com.mivanor.css.utils.MultipartRequest;
import com.mivanor.css.utils.SpUtils;
import com.mivanor.css.utils.StringUtil;
import com.mivanor.css.utils.TimeUtil;
import com.mivanor.css.utils.ToastUtils;
import com.mivanor.css.utils.Util;
import com.mivanor.css.utils.UtilLog;
import com.mivanor.css.view.MyListView;
import com.mivanor.css.view.TimePickerView;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The context field and the loadStart, loadSuccess, loadNoData and loadNonet page states are not
 * declared here; they come from BaseActivity, which also routes the clicks registered with
 * setOnClickListener(this) to onClick below.
 */
public class AddNewInstructionActivity extends BaseActivity {


    private static final String TAG = "AddNewInstructionActivity";
    /**
     * Request code passed with the gallery pick intent and matched again in onActivityResult to
     * pick the AlbumUtils method that resolves the result.
     */
    private static final int TO_XIANGCE = 2;
    /**
     * Request code passed with the camera capture intent; onActivityResult resolves its result
     * with AlbumUtils.getPhoto.
     */
    private static final int TO_ZHAOXIANGJI = 3;

    private RelativeLayout rl_back;
    private TextView tv_title, tv_submit_assign;
    private ImageView iv_take_photo, iv_add_attachment;
    private HorizontalScrollView hsv_pic;
    private LinearLayout ll_pic, ll_all, ll_attachment;
    private MyListView mlv_supervision_send_to; //所在委办
    private EditText et_supervision_title; //标题
    private EditText et_supervision_details;  //详情
    private TextView tv_expect_complete_time; //预计完成时间
    private ScrollView sv_content;
    /**
     * Set by a row click in SendToUserAdapter or by getDatas in edit mode; overseeAdd sends it
     * unchanged, so it is still null if nothing was chosen.
     */
    private String department_id;   //接收人单位
    private LinearLayout ll_type;
    private TextView tv_yiban, tv_fuza, tv_jiaji, tv_save;
    /**
     * Holds local file paths and server URLs in the same order as the children of ll_pic; entries
     * beginning with "http" are already on the server and overseeAdd does not upload them again.
     */
    private List<String> picList = new ArrayList<>();   //存放图片地址
    /**
     * Same ordering rule as picList, but for the tiles in ll_attachment, which addAttachment and
     * addPicToFileView append to together with this list.
     */
    private List<String> attachmentList = new ArrayList<>();    //存放添加的文件地址
    /**
     * Receiving departments from the server; each entry's isSelected flag is recomputed from
     * department_id on every getView, so the flags are not the source of truth.
     */
    private List<OverseePerformDepartment.Department> department = new ArrayList<>();
    private String token;
    /**
     * Sent as oversee_type_id; it stays "1" until a fixed tab, a server-built type view, parseType
     * or getDatas replaces it.
     */
    private String oversee_type_id = "1"; //简单、普通、复杂默认选中的是一般
    /**
     * Mime ids of server-side files the user deleted while editing; overseeAdd sends them as a
     * JSON array named file_ids only when the list is non-empty.
     */
    private List<Integer> file_ids = new ArrayList<>(); //编辑状态删除的附件
    private OverseeDetail overseeDetail;
    /**
     * Read from the launch intent; a non-null value switches onCreate to edit mode and is sent
     * back as oversee_id on every save or submit.
     */
    private String id;   //编辑时的批示id
    /**
     * Kept as a field so each item listener in showThridAttachment can dismiss the popup before
     * launching an app.
     */
    private PopupWindow pw;

    /**
     * Filled by getType; until that reply arrives it is empty, so index-based restyling in
     * getDatas finds nothing to restyle.
     */
    private List<GetOverseeTypes.Type> types = new ArrayList<>();
    private GetOverseeTypes getOverseeTypes;
    /**
     * Picker value waiting for confirmation in showTimePicker; it is reset on each opening so a
     * cancelled choice does not leak into the next one.
     */
    private String newTime;
    /**
     * Expected completion time in the form produced by TimeUtil.createTime or sent by the server,
     * and shown through TimeUtil.parseTime; null makes overseeAdd refuse to send.
     */
    private String distributionTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setViewLoad(R.layout.activity_add_new_instruction, R.id.rl_top, R.id.sv_content);
        // fetchIntent must run before any request, because each request puts token into its
        // Authorization header and getDatas needs id.
        fetchIntent();
        bindViews();
        initData();
        bindListener();
        // These requests are asynchronous and nothing orders their replies, which is why parseType
        // and getDatas each check what the other may already have set.
        getOverseePerformDepartment();
        getType();
        // In edit mode this title replaces the one initData has just set.
        if (id != null) {
            getDatas();
            tv_title.setText("编辑批示");
        }

    }

    /**
     * 获取复杂、普通简单
     */
    private void getType() {
        // Fetches the type list; like every request here, the reply is an envelope whose errcode
        // "200" marks success and whose msg string holds the JSON payload parsed through
        // JsonUtils.ToGson.
        String url = ConstantUtils.getOverseeTypes;
        HttpUtils httpUtils = new HttpUtils();
        // Both xUtils cache expiries are 1000 ms, so a cached reply to the same GET is reused for
        // at most about a second and reopening the screen refetches.
        httpUtils.configCurrentHttpCacheExpiry(1000);
        httpUtils.configDefaultHttpCacheExpiry(1000);
        RequestParams params = new RequestParams();
        // The token was read from preferences in fetchIntent; a null token is sent as is.
        params.addHeader("Authorization", token);
        loadStart();
        httpUtils.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                loadSuccess();
                UtilLog.e("tag", responseInfo.result.toString());

                try {
                    JSONObject json = new JSONObject(responseInfo.result);
                    String errcode = json.getString("errcode");
                    String msg = json.getString("msg");
                    if (errcode.equals("200")) {
                        getOverseeTypes = JsonUtils.ToGson(msg, GetOverseeTypes.class);
                        // The whole list is replaced by the server's; parseType then builds one
                        // view per entry.
                        types = getOverseeTypes.types;

                        parseType();
                    } else {
                        // A non-200 errcode shows the no-data page state and no type views are
                        // built.
                        loadNoData();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    loadNoData();
                }

            }

            @Override
            public void onFailure(HttpException e, String s) {
                UtilLog.e("tag", e.toString() + "aaa");
                // A network failure shows the no-network state; ll_type stays empty and
                // oversee_type_id keeps its current value.
                loadNonet();
            }
        });
    }

    /**
     * Builds one clickable TextView per type into ll_type and tags each with its oversee_type_id,
     * so child j always corresponds to types.get(j).
     */
    private void parseType() {
        for (int i = 0; i < types.size(); i++) {
            TextView tv_type = new TextView(context);
            tv_type.setText(types.get(i).type_name);
            tv_type.setTag(types.get(i).oversee_type_id);
            // Width 170 and height 52 are raw pixels, not dp, unlike the margins converted with
            // Util.dip2px below.
            tv_type.setWidth(170);
            tv_type.setHeight(52);
            tv_type.setGravity(Gravity.CENTER);
            final int finalI = i;
            tv_type.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A click restyles every child: the one whose tag equals the clicked type id
                    // turns blue with white text and supplies the new type id and time, while the
                    // rest get the outline style. Because child j was built from types.get(j),
                    // types.get(j).time is the clicked type's time.
                    for (int j = 0; j < ll_type.getChildCount(); j++) {
                        if (types.get(finalI).oversee_type_id.equals(ll_type.getChildAt(j).getTag())) {
                            ((TextView) ll_type.getChildAt(j)).setBackgroundResource(R.drawable.blue_bg);
                            ((TextView) ll_type.getChildAt(j)).setTextColor(getResources().getColor(R.color.white));
                            oversee_type_id = types.get(finalI).oversee_type_id;
                            // Choosing a type overwrites any time picked earlier, or loaded by
                            // getDatas, with that type's default time.
                            tv_expect_complete_time.setText(TimeUtil.parseTime(types.get(j).time, TimeUtil.ZI_YMD_HMS));
                            distributionTime=types.get(j).time;
                        } else {
                            ((TextView) ll_type.getChildAt(j)).setBackgroundResource(R.drawable.line_bg);
                            ((TextView) ll_type.getChildAt(j)).setTextColor(getResources().getColor(R.color.gray_normal));
                        }
                    }
                }
            });
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.MATCH_PARENT);
            // The first view starts highlighted with a 20 dp left margin and the others get 50 dp;
            // this starting highlight does not follow oversee_type_id.
            if (i == 0) {
                tv_type.setBackgroundResource(R.drawable.blue_bg);
                tv_type.setTextColor(getResources().getColor(R.color.white));

                lp.setMargins(Util.dip2px(context, 20), 2, 2, 2);
            } else {
                tv_type.setBackgroundResource(R.drawable.line_bg);
                tv_type.setTextColor(getResources().getColor(R.color.gray_normal));
                lp.setMargins(Util.dip2px(context, 50), 2, 2, 2);
            }

            tv_type.setLayoutParams(lp);
            ll_type.addView(tv_type);
        }
        // In create mode the first type becomes the default; if getDatas has already filled
        // overseeDetail, its type id is kept even though the first view is the one highlighted.
        if (overseeDetail == null) {
            oversee_type_id = types.get(0).oversee_type_id;
        }
        // The first type's time is used only when no time exists yet, so a time loaded by getDatas
        // or picked earlier survives. Example: types [A with time tA, B with time tB] and
        // distributionTime null give the value tA and show tA formatted.
        if (distributionTime == null) {
            tv_expect_complete_time.setText(TimeUtil.parseTime(types.get(0).time, TimeUtil.ZI_YMD_HMS));
            distributionTime=types.get(0).time;
        }
    }

    /**
     * 编辑状态下获取数据
     */
    private void getDatas() {
        // Loads the record for id with query type "1" and copies title, details, time, type, files
        // and receiving department into the form.
        String url = ConstantUtils.overseeDetails;
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.configCurrentHttpCacheExpiry(1000);
        httpUtils.configDefaultHttpCacheExpiry(1000);
        RequestParams params = new RequestParams();
        params.addHeader("Authorization", token);
        params.addQueryStringParameter("id", id);
        params.addQueryStringParameter("type", "1");
        loadStart();
        httpUtils.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                loadSuccess();
                UtilLog.e("tad", responseInfo.result.toString());
                try {
                    JSONObject json = new JSONObject(responseInfo.result);
                    String errcode = json.getString("errcode");
                    String msg = json.getString("msg");
                    if (errcode.equals("200")) {
                        overseeDetail = JsonUtils.ToGson(msg, OverseeDetail.class);
                        et_supervision_title.setText(overseeDetail.overseeDetails.title);
                        et_supervision_details.setText(overseeDetail.overseeDetails.details);
                        // A null expect_complete_time leaves whatever time parseType or the picker
                        // has already set.
                        if (overseeDetail.overseeDetails.expect_complete_time != null) {
                            distributionTime = overseeDetail.overseeDetails.expect_complete_time;
                            tv_expect_complete_time.setText(TimeUtil.parseTime(distributionTime, TimeUtil.ZI_YMD_HMS));
                        }
                        oversee_type_id = overseeDetail.overseeDetails.oversee_type_id;
                        // Server files with file_type "1" go to the picture row with their mime
                        // id, so deleting one can record it in file_ids; every other type goes to
                        // the attachment row.
                        if (overseeDetail.overseeDetails.fileList != null && overseeDetail.overseeDetails.fileList.size() > 0) {
                            for (int i = 0; i < overseeDetail.overseeDetails.fileList.size(); i++) {
                                if ("1".equals(overseeDetail.overseeDetails.fileList.get(i).file_type)) {
                                    addPicView(overseeDetail.overseeDetails.fileList.get(i).file_url, overseeDetail.overseeDetails.fileList.get(i).oversee_mime_id);
                                } else {
                                    addPicToFileView(overseeDetail.overseeDetails.fileList.get(i));
                                }
                            }

                        }

                        // Restyles ll_type by index, assuming child i was built from types.get(i).
                        // If getType has not answered yet, types is empty and nothing changes
                        // here; parseType later keeps this oversee_type_id but highlights the
                        // first view.
                        for (int i = 0; i < types.size(); i++) {
                            if (types.get(i).oversee_type_id.equals(oversee_type_id)) {
                                ((TextView) ll_type.getChildAt(i)).setBackgroundResource(R.drawable.blue_bg);
                                ((TextView) ll_type.getChildAt(i)).setTextColor(getResources().getColor(R.color.white));

                            } else {
                                ((TextView) ll_type.getChildAt(i)).setBackgroundResource(R.drawable.line_bg);
                                ((TextView) ll_type.getChildAt(i)).setTextColor(getResources().getColor(R.color.gray_normal));
                            }
                        }

                        // If the department adapter already exists it is refreshed so the matching
                        // row shows checked; if not, the adapter reads department_id when it is
                        // created later.
                        department_id = overseeDetail.overseeDetails.executor_perform_id;
                        if (sendToUserAdapter != null) {
                            sendToUserAdapter.notifyDataSetChanged();
                        }
                    } else {
                        loadNoData();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    loadNoData();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                UtilLog.e("tag", e.toString() + "bbbb");
                loadNonet();
            }
        });
    }

    /**
     * Created only after departments load and null until then, hence the null check in getDatas.
     */
    private SendToUserAdapter sendToUserAdapter;

    /**
     * Every listener is the activity itself, so each of these view ids needs a matching case in
     * onClick.
     */
    private void bindListener() {
        rl_back.setOnClickListener(this);
        iv_take_photo.setOnClickListener(this);
        iv_add_attachment.setOnClickListener(this);
        tv_submit_assign.setOnClickListener(this);
        tv_expect_complete_time.setOnClickListener(this);
        tv_yiban.setOnClickListener(this);
        tv_fuza.setOnClickListener(this);
        tv_jiaji.setOnClickListener(this);
        tv_save.setOnClickListener(this);
    }

    /**
     * Loads the receiving departments filtered by unitTypeSeq "2" and shows a progress dialog
     * while the request runs.
     */
    private void getOverseePerformDepartment() {
        String url = ConstantUtils.overseePerformDepartment;
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addHeader("Authorization", token);
        params.addQueryStringParameter("unitTypeSeq", "2");
        final Dialog dialog = Util.createProgressDialog(context, "正在请求");
        Util.showDialog(dialog, context);
        httpUtils.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                dialog.dismiss();
                loadSuccess();
                UtilLog.e("tag", responseInfo.result.toString());
                try {
                    JSONObject json = new JSONObject(responseInfo.result);
                    String errcode = json.getString("errcode");
                    String msg = json.getString("msg");
                    if (errcode.equals("200")) {
                        OverseePerformDepartment departments = JsonUtils.ToGson(msg, OverseePerformDepartment.class);
                        // An empty or missing list shows the no-data state and keeps the previous
                        // list and adapter.
                        if (departments.department != null && departments.department.size() > 0) {
                            department.clear();
                            department = departments.department;

                            // A new adapter is bound on each success; it reads the department
                            // field directly rather than holding its own copy.
                            sendToUserAdapter = new SendToUserAdapter();
                            mlv_supervision_send_to.setAdapter(sendToUserAdapter);
                        } else {
                            loadNoData();
                        }
                    } else {
                        // Unlike getType, a non-200 errcode here shows the no-network state
                        // instead of no-data.
                        loadNonet();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    loadNonet();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                // On failure only the dialog closes; the department list stays as it was, empty on
                // first load.
                dialog.dismiss();
            }
        });

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.iv_take_photo:
                showImageViewPicker();
                break;
            // Save passes status -1 and submit passes status 1; both go through the same
            // validation in overseeAdd.
            case R.id.tv_save:
                overseeAdd(-1);
                break;
            case R.id.rl_back:
                finish();
                break;
            // The three fixed tabs set type ids "1", "2" and "3" directly, alongside the
            // server-built views in ll_type, which they do not restyle.
            case R.id.tv_yiban:
                oversee_type_id = "1";
                selected(tv_yiban);
                break;
            case R.id.tv_fuza:
                oversee_type_id = "2";
                selected(tv_fuza);
                break;
            case R.id.tv_jiaji:
                oversee_type_id = "3";
                selected(tv_jiaji);
                break;
            case R.id.iv_add_attachment:
                showThridAttachment();
                break;
            case R.id.tv_expect_complete_time:
                showTimePicker();
                break;
            case R.id.tv_submit_assign:
                //上传图片及填写的内容
                overseeAdd(1);
                break;
        }

    }

    /**
     * 第三方的选择
     */
    private void showThridAttachment() {
        // Bottom popup offering four apps; picking one dismisses the popup and launches that app
        // by package name through openThird.
        pw = new PopupWindow(context);
        View view = View.inflate(context, R.layout.pw_cad_design, null);
        Util.getScreenWidth(context);
        pw.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        pw.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // This dismiss listener is replaced by the identical one set after showing; either way the
        // screen alpha returns to 1.0 on dismissal.
        pw.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                Util.setScreenAlpha(AddNewInstructionActivity.this, 1.0f);
            }
        });
        TextView tv_one = (TextView) view.findViewById(R.id.tv_one);
        TextView tv_two = (TextView) view.findViewById(R.id.tv_two);
        TextView tv_three = (TextView) view.findViewById(R.id.tv_three);
        TextView tv_four = (TextView) view.findViewById(R.id.tv_four);
        TextView tv_cancel = (TextView) view.findViewById(R.id.tv_cancel);
        tv_one.setText("微信");
        tv_two.setText("QQ");
        tv_three.setText("Dropbox");
        tv_four.setText("OneDrive");
        tv_one.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pw.dismiss();
                openThird("com.tencent.mm");
            }
        });

        tv_two.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pw.dismiss();
                openThird("com.tencent.mobileqq");

            }
        });

        tv_three.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pw.dismiss();
                openThird("com.dropbox.android");

            }
        });

        tv_four.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pw.dismiss();
                openThird("com.microsoft.skydrive");

            }
        });
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pw.dismiss();
            }
        });
        // Dims the activity to 70% while the popup is open; the dismiss listener undoes it.
        Util.setScreenAlpha(this, 0.7f);
        pw.setContentView(view);
        // A background drawable together with setOutsideTouchable lets a tap outside the popup
        // dismiss it.
        pw.setBackgroundDrawable(new BitmapDrawable());
        pw.setFocusable(true);
        pw.setOutsideTouchable(true);
        pw.setAnimationStyle(R.style.PopupwindowBottomAnimation);
        // Anchored to ll_all at the bottom centre, shifted 20 px left.
        pw.showAtLocation(ll_all, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, -20, 0);
        pw.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                Util.setScreenAlpha(AddNewInstructionActivity.this, 1.0f);
            }
        });
    }

    /**
     * 打开第三方app 微信，qq，dropbox,one drive
     */
    public void openThird(String appName) {
        // Stores a marker under "third_attachment" before leaving the screen; this class never
        // reads it back.
        SpUtils.getInstance(context).save("third_attachment", "sjpishi");
        PackageManager packageManager = context.getPackageManager();
        // getLaunchIntentForPackage returns null when the package is not installed or has no
        // launchable activity, which the toast reports.
        Intent intent = packageManager.getLaunchIntentForPackage(appName);
        if (intent == null) {
            ToastUtils.shortgmsg(context, "APP not found!");
        } else {
            startActivity(intent);
        }
    }

    /**
     * 新建批示
     *
     * @param status -1 为保存，1为下达
     */
    private void overseeAdd(final int status) {
        // Builds the form map; both guards below return before any upload, so a missing time or
        // title only shows a toast and keeps the form open.
        final HashMap<String, String> map = new HashMap<>();
        // Reads the token again from preferences instead of using the field; this local shadows
        // the field and is what send puts into its header.
        final String token = SpUtils.getInstance(context).getString("token", null);
        map.put("department_id", department_id);
        // The int status becomes the string "-1" or "1".
        map.put("status", status + "");
        map.put("task_type", "2");//2代表批示
        if (distributionTime == null) {
            ToastUtils.shortgmsg(context, "时间不能为空");
            return;
        }
        map.put("expectCompleteTime", distributionTime);
        if (StringUtil.isNullOrEmpty(et_supervision_title.getText().toString())) {
            ToastUtils.shortgmsg(context, "标题不能为空");
            return;
        }
        map.put("title", et_supervision_title.getText().toString());
        map.put("oversee_type_id", oversee_type_id);
        // file_ids is never reassigned, so the null test never fails; only a non-empty removal
        // list is sent.
        if (file_ids != null && file_ids.size() > 0) {
            map.put("file_ids", JsonUtils.toJSonStr(file_ids));
        }
        // In create mode id is null, so oversee_id maps to null.
        map.put("oversee_id", id);
        final ArrayList<File> list = new ArrayList<>();
        //获取图片名称
        List<String> listName = new ArrayList<>();
        // Only local paths are uploaded; entries beginning with "http" are server files already
        // attached. The name is the text after the last "/", so "/sdcard/DCIM/a.jpg" gives
        // "a.jpg". Pictures are added first, then attachments.
        for (int i = 0; i < picList.size(); i++) {
            if (!picList.get(i).startsWith("http")) {
                list.add(new File(picList.get(i)));
                String[] strs = picList.get(i).split("/");
                listName.add(strs[strs.length - 1]);
            }
        }
        for (int i = 0; i < attachmentList.size(); i++) {
            if (!attachmentList.get(i).startsWith("http")) {
                list.add(new File(attachmentList.get(i)));
                String[] strs = attachmentList.get(i).split("/");
                listName.add(strs[strs.length - 1]);
            }
        }
        // file_name is a JSON array aligned by index with list, and it is left out when there are
        // no new files.
        if (listName.size() > 0) {
            map.put("file_name", JsonUtils.toJSonStr(listName));
        }

        // Only submitting with status 1 asks for confirmation when details are empty; the cancel
        // button does nothing, so the form stays open for editing.
        if (status == 1) {
            if (StringUtil.isNullOrEmpty(et_supervision_details.getText().toString())) {
                Util.showDialog(context, "未输入详情，是否继续发送", "取消", "发送",
                        new DialogButtonOnClickListener() {
                            @Override
                            public void onClick(View v) {

                            }
                        },
                        new DialogButtonOnClickListener() {
                            @Override
                            public void onClick(View v) {
                                send(map, token, list);
                            }
                        });
            } else {
                send(map, token, list);
            }
        } else {
            send(map, token, list);
        }
    }

    /**
     * Created lazily by send and reused for later submissions; onDestroy stops it and drops the
     * reference.
     */
    private RequestQueue mRequestQueue;

    @Override
    protected void onDestroy() {
        // Stopping the queue halts its dispatcher threads before the activity goes away.
        if (mRequestQueue != null) {
            mRequestQueue.stop();
            mRequestQueue = null;
        }
        super.onDestroy();
    }

    private void send(HashMap<String, String> map, final String token, ArrayList<File> list) {
        // Details are added here, after any confirmation dialog, so they carry the text as it is
        // when the upload starts.
        map.put("details", et_supervision_details.getText().toString());
        final Dialog dialog = Util.createProgressDialog(context, "正在上传...");
        dialog.show();
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(context);
        }
        // MultipartRequest receives the field map and the files under the part name "addFiles";
        // how it encodes them is defined in that class.
        MultipartRequest request = new MultipartRequest(ConstantUtils.overseeAdd, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dialog.dismiss();
                ToastUtils.shortgmsg(context, "请检查网络连接是否异常");
            }
        }, new Response.Listener() {
            @Override
            public void onResponse(Object response) {

                UtilLog.e("tag", "返回的结果" + response);
                dialog.dismiss();
                try {
                    JSONObject json = new JSONObject(response.toString());
                    String errcode = json.getString("errcode");
                    String msg = json.getString("msg");
                    // On errcode "200" the activity returns RESULT_OK with its launch intent and
                    // closes. Other codes toast the server's msg and keep the form open. A reply
                    // that is not the JSON envelope toasts the generic failure.
                    if ("200".equals(errcode)) {
                        ToastUtils.shortgmsg(context, "上传成功");
                        Intent intent = getIntent();
                        setResult(RESULT_OK, intent);
                        finish();
                    } else {
                        ToastUtils.shortgmsg(context, msg);
                    }
                } catch (Exception e) {
                    ToastUtils.shortgmsg(context, "上传失败");
                }
            }
        }, "addFiles", list, map) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Authorization", token);
                return headers;
            }
        };
        // Ten-second timeout, zero retries and backoff 1.0: a slow upload fails once and is not
        // posted a second time.
        request.setRetryPolicy(new DefaultRetryPolicy(10 * 1000, 0, 1.0f));
        mRequestQueue.add(request);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks are ignored. Both sources turn the result into a file path through
        // AlbumUtils and add it with an empty mime id, which marks it as local.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case TO_XIANGCE:    //相册
                    String path = AlbumUtils.getAlbumPath(data, context);
                    addPicView(path, "");
                    break;
                case TO_ZHAOXIANGJI:
                    String photoPath = AlbumUtils.getPhoto(data, this.context);
                    addPicView(photoPath, "");
                    break;
            }
        }
    }

    /**
     * 添加图片到展示的容器里
     */
    private void addPicView(final String picPath, final String oversee_mime_id) {
        // Appends to picList and ll_pic together, so list index and child index stay equal; the
        // tag stores that shared index.
        picList.add(picPath);
        View view = AddViewToLinearLayout.addView(context, 1, picPath);
        view.setTag(ll_pic.getChildCount());
        view.setOnLongClickListener(new View.OnLongClickListener() {   //删除照片
            @Override
            public boolean onLongClick(View v) {
                Util.showDialog(context, "是否删除?", "是", "否", new DialogButtonOnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only server pictures, identified by an "http" path, have a mime id to
                        // report; local ones carry an empty id and are just dropped.
                        if (picPath.startsWith("http")) {
                            file_ids.add(Integer.parseInt(oversee_mime_id));
                        }
                        // Removes by the stored index, then renumbers the remaining children 0 to
                        // n-1 so their tags keep matching picList after the shift. Example:
                        // deleting tag 1 of three leaves tags 0 and 1, the old tag 2 becoming 1.
                        int index = (int) view.getTag();
                        picList.remove(index);
                        ll_pic.removeView(view);
                        for (int i = 0; i < ll_pic.getChildCount(); i++) {
                            ll_pic.getChildAt(i).setTag(i);
                        }
                    }
                }, new DialogButtonOnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
                return true;
            }
        });

        view.setOnClickListener(new View.OnClickListener() {    //查看照片
            @Override
            public void onClick(View v) {
                // Opens the full-screen viewer with a copy of picList; startIndex is the last
                // position whose path equals this one, or 0 if none match.
                Intent intent = new Intent(context, PicFullScreenShowActivity.class);
                Bundle bundle = new Bundle();
                List<String> list = new ArrayList<>();
                int startIndex = 0;
                for (int i = 0; i < picList.size(); i++) {
                    if (picPath.equals(picList.get(i))) {
                        startIndex = i;
                    }
                    list.add(picList.get(i));
                }
                bundle.putSerializable("imgPath", (Serializable) list);
                bundle.putInt("startIndex", startIndex);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        ll_pic.addView(view);
    }

    /**
     * 打开照片选择方式
     */
    private void showImageViewPicker() {
        // The first button opens the image gallery and the second the camera; results come back
        // through onActivityResult under TO_XIANGCE or TO_ZHAOXIANGJI.
        Util.showDialog(context, "选择图片方式", "相册", "拍照", new DialogButtonOnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_PICK, null);
                intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                startActivityForResult(intent, TO_XIANGCE);
            }
        }, new DialogButtonOnClickListener() {
            @Override
            public void onClick(View v) {
                // Camera capture is refused with a toast unless external storage is mounted.
                if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    ToastUtils.shortgmsg(context, "SD卡不可用！");
                } else {
                    Intent camera = new Intent("android.media.action.IMAGE_CAPTURE");
                    startActivityForResult(camera, TO_ZHAOXIANGJI);
                }
            }
        });
    }

    private void initData() {
        tv_title.setText("新建批示");
        // Preselects the first fixed tab, matching the default oversee_type_id "1".
        selected(tv_yiban);
        // Gives the title field focus so typing can start at once.
        et_supervision_title.setFocusable(true);
        et_supervision_title.setFocusableInTouchMode(true);
        et_supervision_title.requestFocus();
        et_supervision_title.requestFocusFromTouch();
    }

    private void bindViews() {
        rl_back = (RelativeLayout) findViewById(R.id.rl_back);
        ll_all = (LinearLayout) findViewById(R.id.ll_all);
        iv_take_photo = (ImageView) findViewById(R.id.iv_take_photo);
        tv_title = (TextView) findViewById(R.id.tv_title);
        hsv_pic = (HorizontalScrollView) findViewById(R.id.hsv_pic);
        ll_pic = (LinearLayout) findViewById(R.id.ll_pic);
        mlv_supervision_send_to = (MyListView) findViewById(R.id.mlv_supervision_send_to);
        et_supervision_title = (EditText) findViewById(R.id.et_supervision_title); //标题
        tv_submit_assign = (TextView) findViewById(R.id.tv_submit_assign);
        et_supervision_details = (EditText) findViewById(R.id.et_supervision_details);  //详情
        tv_expect_complete_time = (TextView) findViewById(R.id.tv_expect_complete_time);
        sv_content = (ScrollView) findViewById(R.id.sv_content);
        tv_yiban = (TextView) findViewById(R.id.tv_yiban);
        tv_fuza = (TextView) findViewById(R.id.tv_fuza);
        tv_jiaji = (TextView) findViewById(R.id.tv_jiaji);
        ll_type = (LinearLayout) findViewById(R.id.ll_type);
        tv_save = (TextView) findViewById(R.id.tv_save);
        iv_add_attachment = (ImageView) findViewById(R.id.iv_add_attachment);
        ll_attachment = (LinearLayout) findViewById(R.id.ll_attachment);
    }

    private void fetchIntent() {
        //获取保存的登录信息
        token = SpUtils.getInstance(context).getString("token", null);
        // A missing extra leaves id null, which means create mode.
        id = getIntent().getStringExtra("id");
    }


    /**
     * Caches the row views of item_approval_send between getView calls.
     */
    static class ViewHolder {
        public TextView tv_send_to_user_name;
        public TextView tv_user_type;
        public LinearLayout ll_send_user;
        public TextView tv_user_desc;
        public ImageView iv_user_checked;

    }

    //弹出popwindown选择时间
    private void showTimePicker() {

        // A fresh popup is built on every call; it is local, so only its own listeners can dismiss
        // it.
        final PopupWindow pw_timepicker = new PopupWindow(context);
        pw_timepicker.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        pw_timepicker.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        View view = View.inflate(context, R.layout.pw_show_time_picker, null);
        TimePickerView tpv_base = (TimePickerView) view.findViewById(R.id.tpv_base);
        TextView tv_cancle = (TextView) view.findViewById(R.id.tv_cancle);
        TextView tv_submit = (TextView) view.findViewById(R.id.tv_submit);
        TextView tv_clear = (TextView) view.findViewById(R.id.tv_clear);
        // newTime starts from the current value, so confirming without moving the picker keeps it.
        newTime = null;
        if (distributionTime != null) {
            newTime = distributionTime;
            tpv_base.setTime(TimeUtil.parseTime(distributionTime, TimeUtil.ZI_YMD_HMS));
        }
        tpv_base.setOnTimeChangeListener(new TimePickerView.OnTimeChangeListener() {
            @Override
            public void getTime(String str) {
                // Each change converts the picker's display string into the stored time form.
                newTime = TimeUtil.createTime(str, TimeUtil.ZI_YMD_HMS);
            }
        });
        tv_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirming with no time at all stores the current time and shows
                // TimeUtil.getCurTime() as the label.
                if (newTime != null) {
                    tv_expect_complete_time.setText(TimeUtil.parseTime(newTime, TimeUtil.ZI_YMD_HMS));
                    distributionTime = newTime;
                } else {
                    distributionTime = TimeUtil.createTime(TimeUtil.getCurTime(TimeUtil.ZI_YMD_HMS), TimeUtil.ZI_YMD_HMS);
                    tv_expect_complete_time.setText(TimeUtil.getCurTime());
                }
                pw_timepicker.dismiss();
            }
        });
        tv_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pw_timepicker.dismiss();
            }
        });
        tv_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clear empties the value; after that overseeAdd refuses to send until a new time
                // is chosen.
                tv_expect_complete_time.setText("请选择时间");
                distributionTime = null;
                pw_timepicker.dismiss();
            }
        });

        // Dims the screen while the picker is open; the dismiss listener below restores full
        // alpha.
        Util.setScreenAlpha(this, 0.7f);
        pw_timepicker.setContentView(view);
        pw_timepicker.setBackgroundDrawable(new BitmapDrawable());
        pw_timepicker.setFocusable(true);
        pw_timepicker.setOutsideTouchable(true);
        pw_timepicker.setAnimationStyle(R.style.PopupwindowBottomAnimation);
        pw_timepicker.showAtLocation(sv_content, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        pw_timepicker.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                Util.setScreenAlpha(AddNewInstructionActivity.this, 1.0f);
            }
        });

    }


    /**
     * Single-choice list over department. The selection lives in department_id, and each row's
     * isSelected flag and checked icon are derived from it on every getView.
     */
    private class SendToUserAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return department.size();
        }

        @Override
        public Object getItem(int position) {
            return department.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Returns 0 for every row; nothing here uses item ids.
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Recycled rows reuse their ViewHolder; new rows inflate item_approval_send and store
            // a holder in the tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(context, R.layout.item_approval_send, null);
                holder.tv_send_to_user_name = (TextView) convertView.findViewById(R.id.tv_send_to_user_name);
                holder.tv_user_type = (TextView) convertView.findViewById(R.id.tv_user_type);
                holder.ll_send_user = (LinearLayout) convertView.findViewById(R.id.ll_send_user);
                holder.tv_user_desc = (TextView) convertView.findViewById(R.id.tv_user_desc);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            ImageView iv_user_checked = (ImageView) convertView.findViewById(R.id.iv_user_checked);
            holder.tv_send_to_user_name.setText(department.get(position).user_name);
            holder.tv_user_type.setText(department.get(position).department_name);
            // User name and description are hidden, so each row shows only the department name.
            holder.tv_send_to_user_name.setVisibility(View.INVISIBLE);
            holder.tv_user_desc.setVisibility(View.INVISIBLE);
            // Comparing with department_id means an id loaded by getDatas shows as checked once
            // the list redraws.
            if (department.get(position).department_id.equals(department_id)) {
                department.get(position).isSelected = true;
            } else {
                department.get(position).isSelected = false;
            }
            if (department.get(position).isSelected) {
                iv_user_checked.setSelected(true);
            } else {
                iv_user_checked.setSelected(false);
            }
            holder.ll_send_user.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // A click clears every flag, selects this row, stores its id for overseeAdd
                    // and redraws, so exactly one icon is checked.
                    for (int i = 0; i < department.size(); i++) {
                        department.get(i).isSelected = false;
                    }
                    department.get(position).isSelected = true;
                    department_id = department.get(position).department_id;
                    sendToUserAdapter.notifyDataSetChanged();
                }
            });
            return convertView;
        }
    }

    //选择简单一般复杂
    private void selected(TextView text) {
        // Resets all three tabs, then marks the given one red and selected; it changes styles
        // only, and the caller sets oversee_type_id.
        tv_yiban.setTextColor(getResources().getColor(R.color.font_black));
        tv_fuza.setTextColor(getResources().getColor(R.color.font_black));
        tv_jiaji.setTextColor(getResources().getColor(R.color.font_black));
        tv_yiban.setSelected(false);
        tv_fuza.setSelected(false);
        tv_jiaji.setSelected(false);
        text.setTextColor(getResources().getColor(R.color.font_red));
        text.setSelected(true);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Receives an attachment path and type code from an incoming intent; the path goes into
        // attachmentList before its tile is added, so both stay index-aligned.
        String path = intent.getStringExtra("path");
        String type = intent.getStringExtra("type");    //类型
        attachmentList.add(path);
        addAttachment(path, type);


    }

    /**
     * Builds one tile for a local file; the label is the text after the last "/" of the path, and
     * the icon depends on the type code.
     */
    private void addAttachment(String path, final String type) {
        final ArrayList<String> urllist = new ArrayList<>();
        final ArrayList<String> namelist = new ArrayList<>();
        urllist.add(path);
        namelist.add(type);
        BitmapUtils bitmapUtils = new BitmapUtils(context);
        View view = LayoutInflater.from(context).inflate(R.layout.base_item_attachment, null);
        ImageView iv = (ImageView) view.findViewById(R.id.iv_task_content);
        TextView tv_name = (TextView) view.findViewById(R.id.tv_name);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                Util.dip2px(context, 60),
                Util.dip2px(context, 60));
        params.rightMargin = Util.dip2px(context, 10);
        // The tag is the position this view will take in ll_attachment, matching its entry in
        // attachmentList.
        view.setTag(ll_attachment.getChildCount());
        iv.setScaleType(ImageView.ScaleType.FIT_XY);
        String[] strs = path.split("/");
        tv_name.setText("" + strs[strs.length - 1]);
        if (!StringUtil.isNullOrEmpty(type)) {
            // Type "1" loads the file itself as a thumbnail through BitmapUtils, with history_jpg
            // as loading and failure image; other codes pick fixed icons, and empty or unknown
            // codes leave the image blank.
            if (type.equals("1")) {

                bitmapUtils.configDefaultLoadingImage(R.drawable.history_jpg);
                bitmapUtils.configDefaultLoadFailedImage(R.drawable.history_jpg);
                bitmapUtils.display(iv, path);
            } else if (type.equals("2")) {
                iv.setImageDrawable(getResources().getDrawable(R.drawable.history_wav));

            } else if (type.equals("3")) {
                iv.setImageDrawable(getResources().getDrawable(R.drawable.history_mp3));
            } else if (type.equals("4")) {

                iv.setImageDrawable(getResources().getDrawable(R.drawable.history_doc));
            } else if (type.equals("5")) {
                iv.setImageDrawable(getResources().getDrawable(R.drawable.history_pdf));
            } else if (type.equals("6")) {
                iv.setImageDrawable(getResources().getDrawable(R.drawable.history_cad));
            } else if (type.equals("7")) {
                iv.setImageDrawable(getResources().getDrawable(R.drawable.history_html));
            } else if (type.equals("8")) {
                iv.setImageDrawable(getResources().getDrawable(R.drawable.history_html));
            } else if (type.equals("9")) {
                iv.setImageDrawable(getResources().getDrawable(R.drawable.history_xls));
            } else if (type.equals("0")) {
                iv.setImageDrawable(getResources().getDrawable(R.drawable.history_doc));
            }
        }
        view.setOnLongClickListener(new View.OnLongClickListener() {   //删除附件
            @Override
            public boolean onLongClick(View v) {
                Util.showDialog(context, "是否删除?", "是", "否", new DialogButtonOnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Removes by tag and renumbers the siblings, as in addPicView; local files
                        // have no mime id, so nothing is added to file_ids.
                        int index = (int) view.getTag();
                        ll_attachment.removeView(view);
                        attachmentList.remove(index);
                        for (int i = 0; i < ll_attachment.getChildCount(); i++) {
                            ll_attachment.getChildAt(i).setTag(i);
                        }
                    }
                }, new DialogButtonOnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });
                return true;
            }
        });

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Only codes "4", "9" and "5" open on click, through ACTION_VIEW on a file Uri
                // with Word, Excel or PDF MIME type passed to startViewer; other codes do nothing.
                if ("4".equals(type)) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);

                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    Uri uri = Uri.fromFile(new File(path));
                    intent.setDataAndType(uri, "application/msword");
                    startViewer(intent);
                } else if ("9".equals(type)) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);

                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    Uri uri = Uri.fromFile(new File(path));
                    intent.setDataAndType(uri, "application/vnd.ms-excel");
                    startViewer(intent);
                }else if ("5".equals(type)) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);

                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    Uri uri = Uri.fromFile(new File(path));
                    intent.setDataAndType(uri, "application/pdf");
                    startViewer(intent);
                }
            }
        });

        ll_attachment.addView(view);
    }


    /**
     * Builds a tile for a server attachment loaded by getDatas and stores its URL in
     * attachmentList, so the list stays aligned with ll_attachment.
     */
    private void addPicToFileView(final OverseeDetail.OverseeDetails.OverFile overFile) {
        attachmentList.add(overFile.file_url);

        final ArrayList<String> urllist = new ArrayList<>();
        final ArrayList<String> namelist = new ArrayList<>();
        urllist.add(overFile.file_url);
        namelist.add(overFile.file_name);
        BitmapUtils bitmapUtils = new BitmapUtils(context);
        View view = LayoutInflater.from(context).inflate(R.layout.base_item_attachment, null);
        ImageView iv = (ImageView) view.findViewById(R.id.iv_task_content);
        TextView tv_name = (TextView) view.findViewById(R.id.tv_name);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                Util.dip2px(context, 60),
                Util.dip2px(context, 60));
        params.rightMargin = Util.dip2px(context, 10);
        view.setTag(ll_attachment.getChildCount());
        iv.setScaleType(ImageView.ScaleType.FIT_XY);
        // The label is the server's file_name, not a name taken from the URL.
        tv_name.setText("" + overFile.file_name);
        // Icons are set only for URLs beginning with "http"; otherwise the image stays blank.
        if (!StringUtil.isNullOrEmpty(overFile.file_url)) {

            if (overFile.file_url.startsWith("http")) {

                if (overFile.file_type.equals("1")) {

                    bitmapUtils.configDefaultLoadingImage(R.drawable.history_jpg);
                    bitmapUtils.configDefaultLoadFailedImage(R.drawable.history_jpg);
                    bitmapUtils.display(iv, overFile.file_url);
                } else if (overFile.file_type.equals("2")) {
                    iv.setImageDrawable(getResources().getDrawable(R.drawable.history_wav));

                } else if (overFile.file_type.equals("3")) {
                    iv.setImageDrawable(getResources().getDrawable(R.drawable.history_mp3));
                } else if (overFile.file_type.equals("4")) {

                    iv.setImageDrawable(getResources().getDrawable(R.drawable.history_doc));
                } else if (overFile.file_type.equals("5")) {
                    iv.setImageDrawable(getResources().getDrawable(R.drawable.history_pdf));
                } else if (overFile.file_type.equals("6")) {
                    iv.setImageDrawable(getResources().getDrawable(R.drawable.history_cad));
                } else if (overFile.file_type.equals("7")) {
                    iv.setImageDrawable(getResources().getDrawable(R.drawable.history_html));
                } else if (overFile.file_type.equals("8")) {
                    iv.setImageDrawable(getResources().getDrawable(R.drawable.history_html));
                } else if (overFile.file_type.equals("9")) {
                    iv.setImageDrawable(getResources().getDrawable(R.drawable.history_xls));
                } else if (overFile.file_type.equals("0")) {
                    iv.setImageDrawable(getResources().getDrawable(R.drawable.history_doc));
                }
            }
        }
        view.setOnLongClickListener(new View.OnLongClickListener() {   //删除附件
            @Override
            public boolean onLongClick(View v) {
                Util.showDialog(context, "是否删除?", "是", "否", new DialogButtonOnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Removes the child at its position, renumbers the rest and records the
                        // file's mime id in file_ids, so the next save sends it to the server;
                        // Integer.parseInt throws if that id is not numeric.
                        int index = (int) view.getTag();
                        ll_attachment.removeViewAt(index);
                        attachmentList.remove(index);
                        for (int i = 0; i < ll_attachment.getChildCount(); i++) {
                            ll_attachment.getChildAt(i).setTag(i);
                        }
                        file_ids.add(Integer.parseInt(overFile.oversee_mime_id));
                    }
                }, new DialogButtonOnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });
                return true;
            }
        });

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Type "0" does nothing on click. "1" shows the picture alone in full screen, and
                // "5" opens MivaNorPdfActivity with the URL and mime id. The rest go to
                // Util.openFileListActivity with one mode number per type, "2" and "3" sharing one
                // and "7" and "8" another.
                if (!"0".equals(overFile.file_type)) {


                    if ("1".equals(overFile.file_type)) {
                        Intent intent = new Intent(context, PicFullScreenShowActivity.class);
                        Bundle bundle = new Bundle();
                        List<String> list = new ArrayList<>();
                        list.add(overFile.file_url);
                        bundle.putSerializable("imgPath", (Serializable) list);
                        bundle.putInt("startIndex", 0);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    } else if ("2".equals(overFile.file_type)) {
                        Util.openFileListActivity(context, 1, urllist, namelist);
                    } else if ("3".equals(overFile.file_type)) {
                        Util.openFileListActivity(context, 1, urllist, namelist);
                    } else if ("4".equals(overFile.file_type)) {
                        Util.openFileListActivity(context, 3, urllist, namelist);
                    } else if ("5".equals(overFile.file_type)) {
                        Intent intent = new Intent(context, MivaNorPdfActivity.class);
                        intent.putExtra("url_path", overFile.file_url);
                        intent.putExtra("mime_id", overFile.oversee_mime_id);
                        intent.putExtra("modulel", "4");
                        intent.putExtra("cando_pdf", true);
                        startActivity(intent);
                    } else if ("6".equals(overFile.file_type)) {
                        Util.openFileListActivity(context, 7, urllist, namelist);
                    } else if ("7".equals(overFile.file_type)) {
                        Util.openFileListActivity(context, 6, urllist, namelist);
                    } else if ("8".equals(overFile.file_type)) {
                        Util.openFileListActivity(context, 6, urllist, namelist);
                    } else if ("9".equals(overFile.file_type)) {
                        Util.openFileListActivity(context, 5, urllist, namelist);
                    }
                }
            }
        });


        ll_attachment.addView(view);
    }


}
