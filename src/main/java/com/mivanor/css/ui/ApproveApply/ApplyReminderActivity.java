/*
 * Lets the user send a reminder for the project passed in the "project" intent extra. It is sent
 * either as type "1" with a list of chosen departments or as type "2" without one, together with
 * required remark text and optional images. Tab clicks switch the shared type field and show or
 * hide the people area. Results from the people picker, gallery and camera fill peopleList and
 * picList through onActivityResult. submit reads both lists and the form, posts them as one
 * multipart request with the stored token as the Authorization header, and closes the screen with
 * RESULT_OK when the server answers errcode 200. picList order must stay aligned with the
 * thumbnails in ll_pic, whose tags hold each picture's index.
 */
package com.mivanor.css.ui.ApproveApply;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.mivanor.css.R;
import com.mivanor.css.bean.ApproveListBean;
import com.mivanor.css.bean.KeyProjectList;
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
import com.mivanor.css.utils.ToastUtils;
import com.mivanor.css.utils.Util;
import com.mivanor.css.utils.UtilLog;
import com.mivanor.css.view.CoustomFlowLayout;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 流程催办
 */
public class ApplyReminderActivity extends BaseActivity {

    /**
     * Request codes given to startActivityForResult and matched in onActivityResult to tell the
     * people picker, gallery and camera results apart.
     */
    private static final int SELECT_PEOPLE = 1;
    private static final int TO_XIANGCE = 2;
    private static final int TO_ZHAOXIANGJI = 3;

    private LinearLayout ll_all;
    private RelativeLayout rl_top;
    private RelativeLayout rl_back;
    private TextView tv_title;
    private TextView tv_finish;
    private LinearLayout ll_content;
    private RelativeLayout rl_reminder;
    private TextView tv_reminder;
    private View view_reminder;
    private RelativeLayout rl_project;
    private TextView tv_project;
    private View view_project;
    private LinearLayout ll_people;
    private ImageView iv_select_people;
    private CoustomFlowLayout cfl_type;
    private EditText et_content;
    private ImageView iv_take_photo;
    private HorizontalScrollView hsv_pic;
    private LinearLayout ll_pic;

    /**
     * Sent as the "type" form field. Type "1" (the reminder tab) also requires and sends the
     * department list; type "2" (the project tab) sends none. Only onClick and initData change it.
     */
    private String type = "1";
    /**
     * Read from the "project" extra. Its project_id is sent on every submit and given to the
     * people picker, so both steps depend on that extra being present.
     */
    private KeyProjectList.Projects project;
    /**
     * Read from shared preferences with an empty-string default, and sent unchanged as the
     * Authorization header.
     */
    private String token;
    /**
     * Local paths of attached images in thumbnail order; each thumbnail's tag is its index in this
     * list.
     */
    private List<String> picList = new ArrayList<>();
    /**
     * Replaced whole by each people-picker result and shrunk by the chip delete buttons; submit
     * turns it into the departments JSON.
     */
    private List<ApproveListBean.ApproveBean> peopleList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The steps must run in this order: views must be bound before setListener and initData
        // touch them.
        setContentView(R.layout.activity_apply_reminder);
        fetchIntent();
        bindViews();
        setListener();
        initData();
    }

    /**
     * Puts the screen in the type "1" state, as a reminder-tab click does. It leaves cfl_type
     * visibility to the layout until people are chosen.
     */
    private void initData() {
        type = "1";
        ll_people.setVisibility(View.VISIBLE);
        tv_reminder.setTextColor(getResources().getColor(R.color.bg_red));
        tv_project.setTextColor(getResources().getColor(R.color.font_black));
        view_reminder.setBackgroundColor(getResources().getColor(R.color.bg_red));
        view_project.setBackgroundColor(getResources().getColor(R.color.white));
    }

    private void fetchIntent() {
        token = SpUtils.getInstance(this).getString("token", "");
        project = (KeyProjectList.Projects) getIntent().getSerializableExtra("project");
    }

    private void bindViews() {
        ll_all = (LinearLayout) findViewById(R.id.ll_all);
        rl_top = (RelativeLayout) findViewById(R.id.rl_top);
        rl_back = (RelativeLayout) findViewById(R.id.rl_back);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_finish = (TextView) findViewById(R.id.tv_finish);
        ll_content = (LinearLayout) findViewById(R.id.ll_content);
        rl_reminder = (RelativeLayout) findViewById(R.id.rl_reminder);
        tv_reminder = (TextView) findViewById(R.id.tv_reminder);
        view_reminder = findViewById(R.id.view_reminder);
        rl_project = (RelativeLayout) findViewById(R.id.rl_project);
        tv_project = (TextView) findViewById(R.id.tv_project);
        view_project = findViewById(R.id.view_project);
        ll_people = (LinearLayout) findViewById(R.id.ll_people);
        iv_select_people = (ImageView) findViewById(R.id.iv_select_people);
        cfl_type = (CoustomFlowLayout) findViewById(R.id.cfl_type);
        et_content = (EditText) findViewById(R.id.et_content);
        iv_take_photo = (ImageView) findViewById(R.id.iv_take_photo);
        hsv_pic = (HorizontalScrollView) findViewById(R.id.hsv_pic);
        ll_pic = (LinearLayout) findViewById(R.id.ll_pic);
    }

    /**
     * onClick below dispatches these by view id. cfl_type has no case there, so its clicks only
     * reach the base class.
     */
    private void setListener() {
        rl_back.setOnClickListener(this);
        iv_select_people.setOnClickListener(this);
        rl_reminder.setOnClickListener(this);
        rl_project.setOnClickListener(this);
        iv_take_photo.setOnClickListener(this);
        tv_finish.setOnClickListener(this);
        cfl_type.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.iv_take_photo:
                showImagePicker();
                break;
            case R.id.rl_back:
                finish();
                break;
            case R.id.tv_finish:
                submit();
                break;
            case R.id.rl_reminder:
                // Acts only when switching tabs, so clicking the active tab again changes nothing.
                // Chips chosen earlier stay in peopleList while hidden, but submit ignores them
                // under type "2".
                if (!"1".equals(type)) {
                    type = "1";
                    ll_people.setVisibility(View.VISIBLE);
                    cfl_type.setVisibility(View.VISIBLE);
                    tv_reminder.setTextColor(getResources().getColor(R.color.bg_red));
                    tv_project.setTextColor(getResources().getColor(R.color.font_black));
                    view_reminder.setBackgroundColor(getResources().getColor(R.color.bg_red));
                    view_project.setBackgroundColor(getResources().getColor(R.color.white));
                }
                break;
            case R.id.rl_project:
                if (!"2".equals(type)) {
                    type = "2";
                    ll_people.setVisibility(View.GONE);
                    cfl_type.setVisibility(View.GONE);
                    tv_project.setTextColor(getResources().getColor(R.color.bg_red));
                    tv_reminder.setTextColor(getResources().getColor(R.color.font_black));
                    view_project.setBackgroundColor(getResources().getColor(R.color.bg_red));
                    view_reminder.setBackgroundColor(getResources().getColor(R.color.white));
                }
                break;
            case R.id.iv_select_people:
                // The picker gets the project id and, when present, the sub-project id; its result
                // comes back under SELECT_PEOPLE.
                Intent intent = new Intent(context, SelectApplyPeopleActivity.class);
                intent.putExtra("project_id", project.project_id);
                if (!TextUtils.isEmpty(project.project_son_id)) {
                    intent.putExtra("project_son_id", project.project_son_id);
                }
                startActivityForResult(intent, SELECT_PEOPLE);
                break;
            default:
                break;
        }
    }

    /**
     * Validates the form, builds the form map and file list, then posts once. Checks run in order:
     * approvers (type "1" only), then remarks. A failed check shows a toast and returns before any
     * dialog or request is created.
     */
    private void submit() {
        HashMap<String, String> map = new HashMap<>();
        ArrayList<Uploaddata> uploaddatas = new ArrayList<>();
        if ("1".equals(type)) {
            if (peopleList == null || peopleList.size() <= 0) {
                ToastUtils.shortgmsg(context, "审批方不能为空");
                return;
            }
            for (int i = 0; i < peopleList.size(); i++) {
                Uploaddata uploaddata = new Uploaddata();
                // department_id must be a decimal integer string, otherwise parseInt throws out of
                // submit.
                uploaddata.department_id = Integer.parseInt(peopleList.get(i).department_id);
                uploaddata.department_name = peopleList.get(i).department_name;
                uploaddatas.add(uploaddata);
            }
            map.put("departments", JsonUtils.toJSonStr(uploaddatas));
        }
        map.put("type", type);
        map.put("project_id", project.project_id);
        if (!TextUtils.isEmpty(project.project_son_id)) {
            map.put("project_son_id", project.project_son_id);
        }
        // Remarks are required for both types.
        if (StringUtil.isNullOrEmpty(et_content.getText().toString())) {
            ToastUtils.shortgmsg(context, "内容不能为空");
            return;
        } else {
            map.put("remarks", et_content.getText().toString());
        }
        // Each path becomes a File for the "files" part and its last path segment becomes a name,
        // so "/sdcard/DCIM/a.jpg" gives "a.jpg". fileName is sent only when at least one image is
        // attached.
        List<String> listName = new ArrayList<>();
        ArrayList<File> list = new ArrayList<>();
        for (int i = 0; i < picList.size(); i++) {
            File file = new File(picList.get(i));
            list.add(file);
            String[] strs = picList.get(i).split("/");
            listName.add(strs[strs.length - 1]);
        }
        if (listName.size() > 0) {
            map.put("fileName", JsonUtils.toJSonStr(listName));
        }
        UtilLog.e("tag", JsonUtils.toJSonStr(picList));
        final Dialog dialog = Util.createProgressDialog(context, "正在上传...");
        Util.showDialog(dialog, context);

        // A new queue is created for each submit. Both listeners stop it and dismiss the progress
        // dialog before handling the outcome.
        final RequestQueue mQueue = Volley.newRequestQueue(context);
        MultipartRequest request = new MultipartRequest(ConstantUtils.projectReminders,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        mQueue.stop();
                        dialog.dismiss();
                        ToastUtils.shortgmsg(context, "请检查网络连接是否异常");
                    }
                }
                , new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                UtilLog.e("tag", "返回的结果" + response);
                mQueue.stop();
                dialog.dismiss();
                try {
                    // The response must be JSON with "errcode" and "msg". getString also returns a
                    // numeric errcode as text, so 200 and "200" both match. Parse errors and
                    // missing keys are caught and shown as a failure toast after the dialog has
                    // closed.
                    JSONObject json = new JSONObject(response.toString());
                    String str = json.getString("errcode");
                    String msg = json.getString("msg");
                    // On success the activity returns the intent it was started with under
                    // RESULT_OK and finishes. Any other errcode shows the server's msg and keeps
                    // the form open.
                    if ("200".equals(str)) {
                        ToastUtils.shortgmsg(context, "催办成功");
                        Intent intent = getIntent();
                        setResult(RESULT_OK, intent);
                        finish();
                    } else {
                        ToastUtils.shortgmsg(context, msg);
                    }
                } catch (Exception e) {
                    ToastUtils.shortgmsg(context, "催办失败");
                }
            }
        }, "files", list, map) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization", token);
                return headers;
            }
        };

        // Volley's policy here is a 10 s timeout, zero retries and a backoff multiplier of 1.0.
        // That means one attempt, so a timeout goes straight to the error listener.
        request.setRetryPolicy(new DefaultRetryPolicy(10 * 1000, 0, 1.0f));
        //将request加入队列
        mQueue.add(request);
    }

    /**
     * 显示选择相册还是拍照的对话框
     */
    private void showImagePicker() {
        // The first button opens the gallery (result TO_XIANGCE). The second opens the camera
        // (result TO_ZHAOXIANGJI), but only when external storage is mounted.
        Util.showDialog(context, "选择图片方式", "相册", "拍照", new DialogButtonOnClickListener() {
            @Override
            public void onClick(View v) {
                Intent photoPickerIntent = new Intent(Intent.ACTION_PICK, null);
                photoPickerIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                startActivityForResult(photoPickerIntent, TO_XIANGCE);
            }
        }, new DialogButtonOnClickListener() {
            @Override
            public void onClick(View v) {
                if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    ToastUtils.shortgmsg(context, "SD卡不可用！");
                    return;
                }
                // The capture intent names no output file; the photo path is resolved later from
                // the returned data by AlbumUtils.getPhoto.
                Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                startActivityForResult(cameraIntent, TO_ZHAOXIANGJI);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results are ignored, so both lists keep their previous contents.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case SELECT_PEOPLE:
                    // Replaces the previous selection rather than merging with it.
                    peopleList = (List<ApproveListBean.ApproveBean>) data.getSerializableExtra("peopleList");
                    cfl_type.setVisibility(View.VISIBLE);
                    addPeopleViews();
                    break;
                case TO_XIANGCE:
                    String path = AlbumUtils.getAlbumPath(data, context);
                    File xiangceFile = new File(path);
                    // A gallery path that does not exist as a file is rejected with a toast.
                    // Camera paths are added without this check.
                    if (!xiangceFile.exists()) {
                        ToastUtils.shortgmsg(context, getString(R.string.current_xiangce_pic_wuxiao));
                        return;
                    }
                    addPicView(path);
                    break;
                case TO_ZHAOXIANGJI:
                    String photoPath = AlbumUtils.getPhoto(data, context);
                    addPicView(photoPath);
                    break;
            }
        }
    }

    /**
     * Rebuilds every chip from peopleList and hides the flow layout when the list is empty. Each
     * delete button captures its position at build time. Removing that entry and rebuilding gives
     * the remaining chips fresh positions, so deleting index 1 of three makes the former index 2
     * become index 1.
     */
    private void addPeopleViews() {
        cfl_type.removeAllViews();
        if (peopleList.size() == 0) {
            cfl_type.setVisibility(View.GONE);
        } else {
            cfl_type.setVisibility(View.VISIBLE);
            for (int i = 0; i < peopleList.size(); i++) {
                View view = LinearLayout.inflate(context, R.layout.item_liushi, null);
                TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
                ImageView iv_delete = (ImageView) view.findViewById(R.id.iv_delete);
                tv_name.setText(peopleList.get(i).department_name);
                final int finalI = i;
                iv_delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        peopleList.remove(finalI);
                        cfl_type.removeAllViews();
                        addPeopleViews();
                    }
                });
                cfl_type.addView(view);
            }
        }
    }

    /**
     * Appends the path and its thumbnail together so the picList index and the child position
     * agree. The tag is the new index, for example 2 when the list now holds three paths.
     */
    private void addPicView(final String picPath) {
        picList.add(picPath);
        final View view = AddViewToLinearLayout.addView(context, 1, picPath);
        view.setTag(picList.size() - 1);
        ll_pic.addView(view);
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Paths starting with "http" cannot be deleted. Returning true consumes the long
                // click in both branches.
                if (picPath.startsWith("http")) {
                    ToastUtils.shortgmsg(context, "不能删除云端资料");
                    return true;
                }
                Util.showDialog(context, "是否删除?", "是", "否", new DialogButtonOnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reads the tag when the deletion is confirmed, not when the view was
                        // created, because earlier deletions may have shifted it.
                        int index = (int) view.getTag();
                        picList.remove(index);
                        ll_pic.removeView(view);
                        // Retags the remaining children by position so each tag again equals its
                        // picture's index in picList. This holds as long as ll_pic contains only
                        // these thumbnails.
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
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, PicFullScreenShowActivity.class);
                Bundle bundle = new Bundle();
                // Passes a copy of all paths plus the tapped thumbnail's index, so the full-screen
                // viewer opens on that picture.
                List<String> list = new ArrayList<String>();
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
     * One entry of the departments JSON, holding the id and name copied from a selected
     * ApproveBean.
     */
    class Uploaddata implements Serializable {
        public int department_id;
        public String department_name;
    }

}
