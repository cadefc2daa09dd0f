/*
 * Shows the detail of one key-project task's application and lets the user either file the
 * application or approve or reject it. onCreate reads the token, task id, user type and the user's
 * departments from shared preferences and the intent, then fetches the task; parseData chooses
 * which controls appear from apply_status and, for a not-started task viewed by user type "2",
 * loads the candidate approving units into a single-choice list. Picking a row in that list sets
 * approve_unit while rows are redrawn, and apply() then posts the description, that unit and any
 * chosen photos as one multipart request. The agree and reject buttons open an opinion dialog
 * whose text submit() sends as a PUT, and an errcode of "200" from either request returns
 * RESULT_OK and closes the screen.
 */
package com.mivanor.css.ui.ApproveApply;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.mivanor.css.R;
import com.mivanor.css.bean.ApplyDetail;
import com.mivanor.css.bean.OverseePerformDepartment;
import com.mivanor.css.bean.UserInfo;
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
 * 申请清单详情
 * */

public class ApplyDetailActivity extends BaseActivity {

    TextView tvApplyTime;
    TextView tvApply;
    LinearLayout llParent;
    EditText edtContent;
    private LinearLayout llApply;
    ImageView ivTakePhoto;
    LinearLayout llPic;
    HorizontalScrollView hsvPic;
    MyListView xlvChoose;
    private LinearLayout llApprove;
    private TextView tvAgree;
    private TextView tvRefuse;
    Button btnSubmit;
    LinearLayout llStart;
    RelativeLayout rlApplyTime;
    TextView tvReceiveUnit;
    LinearLayout llPdfZongjianInformDetails;
    HorizontalScrollView hsvPdfZongjianInformDetails;
    LinearLayout llParentPdfZongjianInformDetails;
    TextView tvApplyTimeDes;
    ImageView imageView;
    TextView tvApprove;
    TextView tvStatus;
    TextView tvRefuseReson;
    LinearLayout llRefuse;
    LinearLayout llFujianDetails;
    LinearLayout llFujianParentDetails;

    /**
     * Paths shown as thumbnails in llPic, in the same order as the views; each thumbnail's tag is
     * its index here, and deletion re-tags the views so the two stay aligned.
     */
    private ArrayList<String> picList = new ArrayList<>();
    private BitmapUtils bitmapUtils;
    /**
     * Request codes for startActivityForResult; onActivityResult tells the album pick from the
     * camera shot by these values.
     */
    private static final int TO_XIANGCE = 0;
    private static final int TO_ZHAOXIANGJI = 1;
    private static final int ADD_UNIT = 2;
    /**
     * Parsed task response, set only when getData gets errcode "200"; parseData reads everything
     * through detail.msg.task.
     */
    private ApplyDetail detail;
    private String token;
    private String key_project_task_id;
    private String unit_id;
    private String name;
    /**
     * Department id of the selected row in the unit list, recomputed on every row redraw; it is
     * null while no row is selected, and apply() refuses to send in that case.
     */
    private String approve_unit;
    /**
     * Opinion text typed in the dialog, stored here by the confirm button and read by submit() for
     * reject_cause.
     */
    private String reason;
    private SendToUserAdapter sendToUserAdapter;
    private String user_type;
    private String status;
    /**
     * Attachment URLs grouped by file type, rebuilt by parseData and handed to the file-list
     * screen when a type's row is tapped.
     */
    private ArrayList<String> xlsUrlList = new ArrayList<>();
    private ArrayList<String> docUrlList = new ArrayList<>();
    private ArrayList<String> imgUrlList = new ArrayList<>();
    private ArrayList<String> pdfUrlList = new ArrayList<>();

    List<ApplyDetail.MsgBean.TaskBean.FilesBean> pdfFileList = new ArrayList<>();
    private List<OverseePerformDepartment.Department> department = new ArrayList<>();
    /**
     * Local files apply() uploads; photos are added here as they are picked and removed by path
     * when their thumbnail is deleted.
     */
    private List<String> upLoadFilePathList = new ArrayList<>();
    /**
     * The signed-in user's departments from the stored user info; parseData shows the approve
     * panel only if one of their ids matches the task's approve_unit.
     */
    private List<UserInfo.Department> local_departments  = new ArrayList<>();

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setViewTitleAndLoad(R.layout.activity_apply_detail);
        // fetchIntent must run first: initData needs name for the title, and getData needs token
        // and key_project_task_id to build the request.
        fetchIntent();
        bindView();
        initData();
        // bindView has to come before this call because the response callback writes into the
        // bound views through parseData.
        getData();
        bindListener();
    }


    private void bindView() {
        imageView = (ImageView) findViewById(R.id.imageView);
        tvApprove = (TextView) findViewById(R.id.tv_approve);
        tvStatus = (TextView) findViewById(R.id.tv_status);
        tvRefuseReson = (TextView) findViewById(R.id.tv_refuse_reson);
        llRefuse = (LinearLayout) findViewById(R.id.ll_refuse);
        tvApply = (TextView) findViewById(R.id.tv_apply);
        edtContent = (EditText) findViewById(R.id.edt_content);
        llPdfZongjianInformDetails = (LinearLayout) findViewById(R.id.ll_pdf_zongjian_inform_details);
        hsvPdfZongjianInformDetails = (HorizontalScrollView) findViewById(R.id.hsv_pdf_zongjian_inform_details);
        llParentPdfZongjianInformDetails = (LinearLayout) findViewById(R.id.ll_parent_pdf_zongjian_inform_details);
        llFujianDetails = (LinearLayout) findViewById(R.id.ll_fujian_details);
        llFujianParentDetails = (LinearLayout) findViewById(R.id.ll_fujian_parent_details);
        tvApplyTimeDes = (TextView) findViewById(R.id.tv_apply_time_des);
        tvApplyTime = (TextView) findViewById(R.id.tv_apply_time);
        btnSubmit = (Button) findViewById(R.id.btn_submit);
        llParent = (LinearLayout) findViewById(R.id.ll_parent);
        rlApplyTime = (RelativeLayout) findViewById(R.id.rl_apply_time);
        xlvChoose = (MyListView) findViewById(R.id.xlv_choose);
        llPic = (LinearLayout) findViewById(R.id.ll_pic);
        hsvPic = (HorizontalScrollView) findViewById(R.id.hsv_pic);
        ivTakePhoto = (ImageView) findViewById(R.id.iv_take_photo);
        tvReceiveUnit = (TextView) findViewById(R.id.tv_receive_unit);
        llStart = (LinearLayout) findViewById(R.id.ll_start);
        tvAgree = (TextView) findViewById(R.id.tv_agree);
        tvRefuse = (TextView) findViewById(R.id.tv_refuse);
        llApprove = (LinearLayout) findViewById(R.id.ll_approve);
        llApply = (LinearLayout) findViewById(R.id.ll_apply);
    }

    private void initData() {
        setBaseTitle(name);
    }


    /**
     * Loads the approving units (query unitTypeSeq=3) and, on errcode "200" with a non-empty list,
     * replaces department and installs a new adapter so the list shows the fresh rows.
     */
    private void getOverseePerformDepartment() {
        String url = ConstantUtils.overseePerformDepartment;
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addHeader("Authorization", token);
        params.addQueryStringParameter("unitTypeSeq", "3");
        httpUtils.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {

            @SuppressWarnings({"unchecked", "rawtypes"})
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                UtilLog.i("tag", responseInfo.result.toString());

                try {
                    JSONObject json = new JSONObject(responseInfo.result);
                    String errcode = json.getString("errcode");
                    String msg = json.getString("msg");
                    if (errcode.equals("200")) {
                        OverseePerformDepartment departments = JsonUtils.ToGson(msg, OverseePerformDepartment.class);
                        if (departments.department != null && departments.department.size() > 0) {
                            // The list currently held by department is emptied before the field is
                            // pointed at the parsed list.
                            department.clear();
                            department = departments.department;
                            sendToUserAdapter = new SendToUserAdapter();
                            xlvChoose.setAdapter(sendToUserAdapter);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Only a malformed JSON reply lands here; a well-formed reply with another
                    // errcode changes nothing and shows no message.
                    ToastUtils.shortgmsg(context, "获取审批单位失败");
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                ToastUtils.shortgmsg(context, "请检查网络连接是否异常");
            }
        });
    }

    /**
     * Fetches the task by appending its id to the getKpTask URL and drives the base screen's
     * loading states: loadStart when the request begins, loadNonet on network failure, and
     * loadNoData for a non-200 errcode, a missing task or unparsable JSON.
     */
    private void getData() {
        String url = ConstantUtils.getKpTask + "/" + key_project_task_id;
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.configDefaultHttpCacheExpiry(5 * 1);
        RequestParams params = new RequestParams();
        //添加header参数
        params.addHeader("Authorization", token);
        httpUtils.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {

            @Override
            public void onStart() {
                super.onStart();
                loadStart();
            }

            @Override
            public void onFailure(HttpException exception, String message) {
                Log.i("releasetask", message.toString());
                loadNonet();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.e("tag", responseInfo.result.toString());
                try {
                    JSONObject json = new JSONObject(responseInfo.result);
                    String errcode = json.getString("errcode");
                    String result = json.getString("msg");
                    if (errcode.equals("200")) {
                        loadSuccess();
                        // The whole reply, not just msg, is mapped to ApplyDetail, which is why
                        // the task is reached as detail.msg.task.
                        detail = JsonUtils.ToGson(responseInfo.result, ApplyDetail.class);
                        if (detail != null && detail.msg.task != null) {
                            parseData();
                        } else {
                            loadNoData();
                        }
                    } else {
                        loadNoData();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    loadNoData();
                }
            }
        });
    }


    /**
     * Only RESULT_OK results are handled; a cancelled pick or shot adds nothing. The album path is
     * checked for an existing file before it is queued, while the camera path is used as returned.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case TO_XIANGCE:
                    String path = AlbumUtils.getAlbumPath(data, context);
                    File xiangceFile = new File(path);
                    // 判断图片是否存在
                    if (!xiangceFile.exists()) {
                        ToastUtils.shortgmsg(context, getString(R.string.current_xiangce_pic_wuxiao));
                        return;
                    }
                    upLoadFilePathList.add(path);
                    addPicView(path);
                    break;
                case TO_ZHAOXIANGJI:
                    String photoPath = AlbumUtils.getPhoto(data, context);
                    addPicView(photoPath);
                    upLoadFilePathList.add(photoPath);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Adds a thumbnail for one path and wires it up: a tap opens the full-screen viewer at that
     * picture, and a long press offers deletion for local files only.
     */
    private void addPicView(final String picPath) {
        picList.add(picPath);
        final View view = AddViewToLinearLayout.addView(context, 1, picPath);
        // Tag equals the new item's index in picList, e.g. the third picture added gets tag 2.
        view.setTag(picList.size() - 1);
        llPic.addView(view);

        view.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                // Paths starting with "http" are remote files, which are refused deletion here.
                if (picPath.startsWith("http")) {
                    ToastUtils.shortgmsg(context, "不能删除云端资料");
                } else {
                    Util.showDialog(context, "是否删除?", "是", "否", new DialogButtonOnClickListener() {

                        @Override
                        public void onClick(View v) {
                            int index = (int) view.getTag();
                            // Removes by position, because index is an int; upLoadFilePathList
                            // below removes by value, because picPath is a String, dropping its
                            // first equal entry.
                            picList.remove(index);
                            // 删除的图片不再上传
                            upLoadFilePathList.remove(picPath);
                            llPic.removeView(view);
                            // After a removal the later views keep stale tags, so every child is
                            // re-tagged with its position. Example: thumbnails tagged 0, 1, 2;
                            // deleting tag 1 leaves two views, re-tagged 0 and 1, matching
                            // picList's two entries.
                            for (int i = 0; i < llPic.getChildCount(); i++) {
                                llPic.getChildAt(i).setTag(i);
                            }
                        }
                    }, new DialogButtonOnClickListener() {

                        @Override
                        public void onClick(View v) {
                        }
                    });
                }
                return true;
            }
        });

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, PicFullScreenShowActivity.class);
                Bundle bundle = new Bundle();
                // Copies picList into a new ArrayList so it can be put in the bundle as a
                // Serializable together with the tapped view's index as startIndex.
                List<String> list = new ArrayList<>();
                for (int i = 0; i < picList.size(); i++) {
                    list.add(picList.get(i));
                }
                bundle.putSerializable("imgPath", (Serializable) list);
                int index = (int) v.getTag();
                bundle.putInt("startIndex", index);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
    }

    /**
     * Offers two sources: the left button opens the gallery picker for images, and the right
     * button opens the camera, but only when external storage reports MEDIA_MOUNTED.
     */
    private void showImagePicker() {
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
                if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    ToastUtils.shortgmsg(context, "SD卡不可用！");
                } else {
                    Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    startActivityForResult(camera, TO_ZHAOXIANGJI);
                }
            }
        });
    }

    private void bindListener() {
        // The activity itself handles these clicks; onClick dispatches on the view id.
        tvAgree.setOnClickListener(this);
        ivTakePhoto.setOnClickListener(this);
        tvRefuse.setOnClickListener(this);
        tvApprove.setOnClickListener(this);
        btnSubmit.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.iv_take_photo:// 上传附件
                showImagePicker();
                break;
            case R.id.ll_approve:// 申请
            case R.id.btn_submit:// 上报
                apply();
                break;
            case R.id.tv_refuse:// 驳回
                // The number passed here becomes is_agree in submit(): 2 for reject, 1 for agree.
                showRejectDialog(2);
                break;
            case R.id.tv_agree://通过
                showRejectDialog(1);
                break;
        }
    }

    /**
     * 0未开始1申请2确认3驳回
     */
    private void parseData() {

        // The submit button starts hidden; only a not-started task viewed by user type "2" shows
        // it again.
        btnSubmit.setVisibility(View.GONE);
        rlApplyTime.setVisibility(View.VISIBLE);

        // While an application is pending, the approve panel appears only if the task's
        // approve_unit equals the department_id of one of the user's departments. Example: user
        // departments ["a", "b"] and approve_unit "b" shows it; ["a"] leaves it as laid out.
        if (detail.msg.task.apply_status == 1) {//提交
            //  判断 审核单位ID  和 detail.msg.task.approve_unit匹配
            for (int j = 0; j < local_departments.size() ; j++) {
                if (detail.msg.task.approve_unit.equals(local_departments.get(j).department_id)){
                    llApprove.setVisibility(View.VISIBLE);
                }
            }
        } else if (detail.msg.task.apply_status == 2) {//通过的
            rlApplyTime.setVisibility(View.VISIBLE);
            llApprove.setVisibility(View.GONE);
        } else if (detail.msg.task.apply_status == 0) {//未开始状态
            // A user type of "2" on a not-started task may apply, so the unit list is loaded for
            // choosing the approver.
            if (user_type != null && "2".equals(user_type)) {
                btnSubmit.setVisibility(View.VISIBLE);
                getOverseePerformDepartment();
            } else {
                btnSubmit.setVisibility(View.GONE);
            }
            llStart.setVisibility(View.VISIBLE);
            rlApplyTime.setVisibility(View.GONE);
            llApprove.setVisibility(View.GONE);
        } else if (detail.msg.task.apply_status == 3) {//拒绝
            rlApplyTime.setVisibility(View.VISIBLE);
            llApprove.setVisibility(View.GONE);
        }

        if (detail.msg.task.apply_status == 1) {
            tvStatus.setText("申请中");
            tvStatus.setTextColor(getResources().getColor(R.color.holo_orange_light));
        } else if (detail.msg.task.apply_status == 2) {
            tvStatus.setText("通过");
            tvStatus.setTextColor(getResources().getColor(R.color.light_red));
            llRefuse.setVisibility(View.VISIBLE);
            // For a passed task the reject_cause field holds the approver's opinion and is shown
            // under the approval label.
            tvRefuseReson.setText("通过意见 : " + detail.msg.task.reject_cause);
        } else if (detail.msg.task.apply_status == 0) {
            tvStatus.setText("未开始");
            tvStatus.setTextColor(getResources().getColor(R.color.font_gray));
        } else if (detail.msg.task.apply_status == 3) {
            tvStatus.setText("驳回");
            tvStatus.setTextColor(getResources().getColor(R.color.font_blue));
            llRefuse.setVisibility(View.VISIBLE);
            tvRefuseReson.setText("驳回原因 : " + detail.msg.task.reject_cause);

        }

        tvApprove.setText("审批方 ： " + detail.msg.task.approve_unit_name);
        // Once an application exists, its time and saved description are shown and the description
        // is made read-only; a not-started task keeps the field editable for apply().
        if (detail.msg.task.apply_status != 0) {
            tvApplyTime.setText(TimeUtil.parseTime(detail.msg.task.apply_time, TimeUtil.BAR_YMD));
            edtContent.setText(detail.msg.task.content);
            edtContent.setEnabled(false);
        }

        //过程资料
        List<ApplyDetail.MsgBean.TaskBean.FilesBean> fileList = detail.msg.task.files;

        // One flag per child row of llFujianDetails, indexed by position: 0 for xls (type 9), 1
        // for doc (type 4), 2 for images (type 1), 3 for pdf (type 5). Other type values are
        // ignored.
        boolean[] isExsitArr = new boolean[llFujianDetails.getChildCount()];
        for (int i = 0; i < isExsitArr.length; i++) {
            isExsitArr[i] = false;
        }
        // The URL lists are cleared so a repeated parse does not accumulate entries.
        imgUrlList.clear();
        xlsUrlList.clear();
        docUrlList.clear();
        pdfUrlList.clear();

        if (fileList.size() > 0) {

            for (ApplyDetail.MsgBean.TaskBean.FilesBean file : detail.msg.task.files) {
                if (file.getType() == 9) {// .xls
                    xlsUrlList.add(file.getMime());
                    isExsitArr[0] = true;
                } else if (file.getType() == 4) {// .doc
                    docUrlList.add(file.getMime());
                    isExsitArr[1] = true;
                } else if (file.getType() == 1) {// 图片
                    imgUrlList.add(file.getMime());
                    isExsitArr[2] = true;
                } else if (file.getType() == 5) {// .pdf
                    pdfFileList.add(file);
                    pdfUrlList.add(file.getMime());
                    isExsitArr[3] = true;
                }
            }
        }

        // The attachment section is hidden when no file of the four known types was found.
        // Example: one file of type 1 and one of type 5 show rows 2 and 3 and hide rows 0 and 1.
        if (xlsUrlList.size() == 0 && docUrlList.size() == 0 && pdfFileList.size() == 0 && imgUrlList.size() == 0) {
            llFujianParentDetails.setVisibility(View.GONE);
        } else {
            llFujianParentDetails.setVisibility(View.VISIBLE);
            for (int i = 0; i < llFujianDetails.getChildCount(); i++) {
                View view = llFujianDetails.getChildAt(i);
                if (isExsitArr[i]) {
                    view.setVisibility(View.VISIBLE);
                } else {
                    view.setVisibility(View.GONE);
                }

                // Each row opens the file-list screen with its own type code (5, 3, 0, 4) and the
                // matching URL list; the lists are read at click time, so they reflect the latest
                // parse.
                if (i == 0) { //  xls
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Util.openFileListActivity(context, 5, xlsUrlList, null);
                        }
                    });
                } else if (i == 1) {//  doc
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Util.openFileListActivity(context, 3, docUrlList, null);
                        }
                    });
                } else if (i == 2) { //  img
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Util.openFileListActivity(context, 0, imgUrlList, null);
                        }
                    });
                } else if (i == 3) { //  pdf
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Util.openFileListActivity(context, 4, pdfUrlList, null);
                        }
                    });
                }
            }


        }
    }



    /**
     * Opens the opinion dialog for agree (1) or reject (2); confirming with non-blank text stores
     * it in reason and calls submit with the same value.
     */
    public void showRejectDialog(final int isAgree) {
        final AlertDialog alertDialog = new AlertDialog.Builder(context).create();
        EditText editText = new EditText(context);
        alertDialog.setView(editText);
        // The dialog is shown before its window is changed: AlertDialog builds its own layout when
        // shown, so setContentView afterwards replaces that layout, including the EditText passed
        // to setView, with base_dialog_edit.
        alertDialog.show();
        alertDialog.setCanceledOnTouchOutside(false);

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        int width = wm.getDefaultDisplay().getWidth();
        WindowManager.LayoutParams params = alertDialog.getWindow().getAttributes();
        // Width is the screen width minus 60dp, leaving a margin on the sides.
        params.width = width - Util.dip2px(context, 60);
        alertDialog.getWindow().setAttributes(params);
        Window window = alertDialog.getWindow();
        window.setContentView(R.layout.base_dialog_edit);
        TextView tv_title = (TextView) window.findViewById(R.id.tv_title_base_dialog_edit);
        final EditText et = (EditText) window.findViewById(R.id.et_base_dialog_edit);
        TextView tv_left_bt = (TextView) window.findViewById(R.id.tv_left_bt_base_dialog_edit);
        TextView tv_right_bt = (TextView) window.findViewById(R.id.tv_right_bt_base_dialog_edit);

        // Only the agree case sets a title here; the reject case keeps the title from the layout.
        if (isAgree == 1) {
            tv_title.setText("通过意见");
        }

        tv_left_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        tv_right_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Input is trimmed first, so text of spaces only counts as empty and keeps the
                // dialog open.
                reason = et.getText().toString().trim();
                if (StringUtil.isNullOrEmpty(reason)) {
                    ToastUtils.shortgmsg(context, "意见不能为空");
                } else {
                    alertDialog.dismiss();
                    submit(isAgree);
                }
            }
        });
    }


    /**
     * Sends the approval decision as a JSON body by PUT to approveKpTask, with a progress dialog
     * that is dismissed on both success and failure.
     */
    private void submit(final int isAgree) {
        final Dialog dialog = Util.createProgressDialog(context, "正在提交...");
        Util.showDialog(dialog, context);
        HttpUtils http = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addHeader("Authorization", token);
        Map<String, String> map = new HashMap<>();
        map.put("key_project_task_id", key_project_task_id);
        map.put("is_agree", isAgree + "");// 是否同意
        // reject_cause is added only when an opinion exists; from the dialog path it always does,
        // because empty text never reaches submit.
        if (!StringUtil.isNullOrEmpty(reason)) {
            map.put("reject_cause", reason);// 驳回理由
        }
        Gson gson = new Gson();
        try {
            params.setBodyEntity(new StringEntity(gson.toJson(map), "UTF-8"));
        } catch (Exception e) {
        }
        http.send(HttpRequest.HttpMethod.PUT, ConstantUtils.approveKpTask, params, new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException exception, String message) {
                dialog.dismiss();
                Toast.makeText(context, "请检查网络是否连接，然后重试", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                dialog.dismiss();
                try {
                    JSONObject jsonObject = new JSONObject(responseInfo.result);
                    String errcode = jsonObject.getString("errcode");
                    String msg = jsonObject.getString("msg");
                    UtilLog.e("tag", responseInfo.result);
                    if (errcode.equals("200")) {
                        // Success hands RESULT_OK back to the caller and closes; any other errcode
                        // shows the server's msg and keeps the screen open.
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(context, "提交失败", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }


    /**
     * Reads the signed-in user's token, unit_id, user_type and stored user info from shared
     * preferences, and the task id and title from the intent. The user info JSON is parsed here so
     * parseData can match departments later.
     */
    private void fetchIntent() {
        token = SpUtils.getInstance(context).getString("token", null);
        Intent intent = getIntent();
        unit_id = SpUtils.getInstance(context).getString("unit_id", null);
        key_project_task_id = intent.getStringExtra("key_project_task_id");
        name = intent.getStringExtra("name");
        user_type = SpUtils.getInstance(context).getString("user_type", null);
        UserInfo userInfo = JsonUtils.ToGson(SpUtils.getInstance(context).getString("userinfo", null), UserInfo.class);
        local_departments = userInfo.departments;
    }


    /**
     * Validates the description, then the chosen unit; each failure shows a message and returns
     * before any dialog or request, so nothing is sent with a missing field.
     */
    private void apply() {
        HashMap<String, String> map = new HashMap<>();
        map.put("key_project_task_id", key_project_task_id);
        /*描述*/
        if (StringUtil.isNullOrEmpty(edtContent.getText().toString())) {
            ToastUtils.shortgmsg(context, "描述不能为空");
            return;
        } else {
            map.put("content", edtContent.getText().toString());
        }
        /*接受单位 ID*/
        if (StringUtil.isNullOrEmpty(approve_unit)) {
            ToastUtils.shortgmsg(context, "审批单位不能为空");
            return;
        } else {
            map.put("approve_unit", approve_unit);
        }
        /*附件*/
        final List<File> uploadFileList = new ArrayList<>();
        for (String path : upLoadFilePathList) {
            uploadFileList.add(new File(path));
        }
        final Dialog dialog = Util.createProgressDialog(context, "正在上传...");
        Util.showDialog(dialog, context);
        // A new Volley queue is created for this one request and stopped in both the error and the
        // response listener.
        final RequestQueue mQueue = Volley.newRequestQueue(context);
        MultipartRequest request = new MultipartRequest(ConstantUtils.applyKpTask,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        mQueue.stop();
                        dialog.dismiss();
                        ToastUtils.shortgmsg(context, "请检查网络连接是否异常");
                    }
                }, new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                UtilLog.e("tag", "返回的结果" + response);
                mQueue.stop();
                dialog.dismiss();
                try {
                    JSONObject json = new JSONObject(response.toString());
                    String errcode = json.getString("errcode");
                    String msg = json.getString("msg");
                    // A non-200 errcode keeps the screen open and shows the server's msg; an
                    // unparsable reply shows the generic upload failure message.
                    if ("200".equals(errcode)) {
                        ToastUtils.shortgmsg(context, "上传成功");
                        Intent intent = getIntent();
                        setResult(RESULT_OK, intent);
                        finish();
                    } else {
                        ToastUtils.shortgmsg(context, msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtils.shortgmsg(context, "上传失败");
                }
            }
        }, "addFiles", uploadFileList, map) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                headers.put("Authorization", token);
                return headers;
            }
        };
        // 10000 ms timeout, 0 retries and a backoff multiplier of 1.0, so a slow upload fails
        // after one attempt and is not sent twice.
        request.setRetryPolicy(new DefaultRetryPolicy(10000, 0, 1.0f));
        mQueue.add(request);

    }


    /**
     * 发送到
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
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(context, R.layout.item_approval_send, null);
                holder.tv_send_to_user_name = (TextView) convertView.findViewById(R.id.tv_send_to_user_name);
                holder.tv_user_type = (TextView) convertView.findViewById(R.id.tv_user_type);
                holder.ll_send_user = (LinearLayout) convertView.findViewById(R.id.ll_send_user);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();

            }
            holder.tv_send_to_user_name.setText(department.get(position).user_name);
            holder.tv_user_type.setText(department.get(position).department_name);

            // The check icon is looked up on every call rather than through the holder; its
            // selected state mirrors isSelected.
            ImageView iv_user_checked = (ImageView) convertView.findViewById(R.id.iv_user_checked);
            if (department.get(position).isSelected) {
                iv_user_checked.setSelected(true);
            } else {
                iv_user_checked.setSelected(false);
            }
            holder.ll_send_user.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the selected row clears every selection; tapping any other row
                    // selects it and clears the rest. The adapter is then refreshed, which redraws
                    // the rows and recomputes approve_unit.
                    if (department.get(position).isSelected) {
                        for (OverseePerformDepartment.Department d : department) {
                            d.isSelected = false;
                        }
                    } else {
                        for (int i = 0; i < department.size(); i++) {
                            OverseePerformDepartment.Department d = department.get(i);
                            if (i == position) {
                                d.isSelected = true;
                            } else {
                                d.isSelected = false;
                            }
                        }
                    }
                    sendToUserAdapter.notifyDataSetChanged();
                }
            });
            // approve_unit is derived from the data on each row draw, taking the last selected
            // entry. Example: rows A and B, tap B: approve_unit becomes B's id; tap B again:
            // nothing is selected and it goes back to null.
            approve_unit = null;
            for (int i = 0; i < department.size(); i++) {
                if (department.get(i).isSelected) {
                    approve_unit = department.get(i).department_id;
                }
            }
            Log.e("tag", approve_unit + "  ");
            return convertView;
        }
    }

    /**
     * Holds a row's views between getView calls; it is stored as the row's tag.
     */
    static class ViewHolder {
        public LinearLayout ll_send_user;
        public TextView tv_send_to_user_name;
        public TextView tv_user_type;
        public ImageView iv_user_checked;

    }

}
