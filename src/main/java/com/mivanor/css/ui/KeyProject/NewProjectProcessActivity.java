/*
 * Collects one progress report for a project or sub-project and uploads it, with any attached
 * images, as a multipart request. onCreate reads the project ids and names from the launching
 * intent, binds the views, sends all taps to onClick and sets the default started state. onClick
 * then routes taps to the image picker, the period popup, the started toggle or submission.
 * picList and the children of ll_pic hold the attached images in the same order, and cycleTime,
 * which only the period popup sets, must be non-null before submit can run. When the server
 * reports code 200, the activity returns RESULT_OK to its caller and finishes.
 */
package com.mivanor.css.ui.KeyProject;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.mivanor.css.R;
import com.mivanor.css.listener.DialogButtonOnClickListener;
import com.mivanor.css.ui.BaseActivity;
import com.mivanor.css.ui.PicFullScreenShowActivity;
import com.mivanor.css.utils.AddViewToLinearLayout;
import com.mivanor.css.utils.AlbumUtils;
import com.mivanor.css.utils.ConstantUtils;
import com.mivanor.css.utils.JsonUtils;
import com.mivanor.css.utils.MultipartRequest;
import com.mivanor.css.utils.SpUtils;
import com.mivanor.css.utils.TimeUtil;
import com.mivanor.css.utils.ToastUtils;
import com.mivanor.css.utils.Util;
import com.mivanor.css.utils.UtilLog;
import com.mivanor.css.view.TimePickerView;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/*
 * 类的简要描述 新增项目进度跟踪类
 */
public class NewProjectProcessActivity extends BaseActivity {
    private HorizontalScrollView hsv_pic;
    private LinearLayout ll_pic;
    /**
     * Paths of the attached images, kept in the same order as the thumbnail views in ll_pic, so a
     * view's tag is its index here. Entries starting with "http" are kept for display but are not
     * uploaded as files.
     */
    private List<String> picList = new ArrayList<String>();
    private LinearLayout ll_all;
    private RelativeLayout rl_top;
    private ImageView iv_back;
    private TextView tv_finish;
    private TextView tv_project_name_one;
    private TextView tv_project_name_two;
    private RelativeLayout rl_time;
    private ImageView iv_switch;
    private TextView tv_start;
    private TextView tv_right_one;
    private TextView tv_time;
    private EditText et_input_money;
    private TextView tv_right_two;
    private EditText et_finish_money;
    private EditText et_target_task;
    private EditText et_complete_situation;
    private EditText et_existence_problem;
    private ImageView iv_take_photo;

    private String project_id;
    private String project_name;
    private String project_son_id;
    private String project_son_name;

    private String is_starts;//0否1是
    /**
     * Value produced by TimeUtil.createTime for the chosen period. It stays null until the popup's
     * confirm button sets it, and the clear button resets it to null. While it is null, tv_finish
     * refuses to submit.
     */
    private String cycleTime;

    private void bindViews() {
        ll_all = (LinearLayout) findViewById(R.id.ll_all);
        rl_top = (RelativeLayout) findViewById(R.id.rl_top);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        tv_finish = (TextView) findViewById(R.id.tv_finish);
        tv_project_name_one = (TextView) findViewById(R.id.tv_project_name_one);
        tv_project_name_two = (TextView) findViewById(R.id.tv_project_name_two);
        rl_time = (RelativeLayout) findViewById(R.id.rl_time);
        tv_time = (TextView) findViewById(R.id.tv_time);
        iv_switch = (ImageView) findViewById(R.id.iv_switch);
        tv_start = (TextView) findViewById(R.id.tv_start);
        tv_right_one = (TextView) findViewById(R.id.tv_right_one);
        et_input_money = (EditText) findViewById(R.id.et_input_money);
        tv_right_two = (TextView) findViewById(R.id.tv_right_two);
        et_finish_money = (EditText) findViewById(R.id.et_finish_money);
        et_target_task = (EditText) findViewById(R.id.et_target_task);
        et_complete_situation = (EditText) findViewById(R.id.et_complete_situation);
        et_existence_problem = (EditText) findViewById(R.id.et_existence_problem);
        iv_take_photo = (ImageView) findViewById(R.id.iv_take_photo);
        hsv_pic = (HorizontalScrollView) findViewById(R.id.hsv_pic);
        ll_pic = (LinearLayout) findViewById(R.id.ll_pic);
    }

    /**
     * fetchIntent must run before initData because initData reads project_name and project_son_id.
     * bindViews must run before setListener and initData, since both use the bound views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_project_process);
        fetchIntent();
        bindViews();
        setListener();
        initData();
    }

    /**
     * The form starts in the started state ("1"). With a sub-project id, both name lines are
     * filled. Without one, the first line is hidden and the main project name moves to the second
     * line.
     */
    private void initData() {
        is_starts = "1";
        iv_switch.setSelected(true);
        tv_start.setText("开工");

        if (!TextUtils.isEmpty(project_son_id)) {
            tv_project_name_one.setText("主项目：" + project_name);
            tv_project_name_two.setText("子项目：" + project_son_name);
        } else {
            tv_project_name_one.setVisibility(View.GONE);
            tv_project_name_two.setText("主项目：" + project_name);
        }
    }

    /**
     * Any extra missing from the intent stays null. A null or empty project_son_id makes the
     * report apply to the main project alone, both on screen and in submit.
     */
    private void fetchIntent() {
        Intent intent = getIntent();
        project_id = intent.getStringExtra("project_id");
        project_name = intent.getStringExtra("project_name");
        project_son_id = intent.getStringExtra("project_son_id");
        project_son_name = intent.getStringExtra("project_son_name");
    }

    /**
     * The activity itself is passed as the listener, so every one of these taps arrives in onClick
     * below.
     */
    private void setListener() {
        iv_back.setOnClickListener(this);
        tv_time.setOnClickListener(this);
        tv_start.setOnClickListener(this);
        iv_switch.setOnClickListener(this);
        iv_take_photo.setOnClickListener(this);
        tv_finish.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.iv_take_photo:
                showImageViewPicker();
                break;
            case R.id.iv_back:
                finish();
                break;
            // The fields are checked in a fixed order, and only the first missing one gets a
            // toast, so each tap reports at most one problem. Input that is only whitespace counts
            // as empty because each field is trimmed first.
            case R.id.tv_finish:
                if (TextUtils.isEmpty(cycleTime)) {
                    ToastUtils.shortgmsg(context, "请选择周期！");
                } else if (TextUtils.isEmpty(et_input_money.getText().toString().trim())) {
                    ToastUtils.shortgmsg(context, "请输入年度投资金额！");
                } else if (TextUtils.isEmpty(et_finish_money.getText().toString().trim())) {
                    ToastUtils.shortgmsg(context, "请输入本月完成投资金额！");
                } else if (TextUtils.isEmpty(et_target_task.getText().toString().trim())) {
                    ToastUtils.shortgmsg(context, "请输入目标任务！");
                } else if (TextUtils.isEmpty(et_complete_situation.getText().toString().trim())) {
                    ToastUtils.shortgmsg(context, "请输入落实情况！");
                } else if (TextUtils.isEmpty(et_existence_problem.getText().toString().trim())) {
                    ToastUtils.shortgmsg(context, "请输入存在问题！");
                } else {
                    submit();
                }
                break;
            case R.id.tv_time:
                showTimePicker();
                break;
            // The icon and its label share one case, so tapping either flips is_starts between "1"
            // and "0" and keeps the icon selection and label text in step with it.
            case R.id.iv_switch:
            case R.id.tv_start:
                if ("1".equals(is_starts)) {
                    is_starts = "0";
                    iv_switch.setSelected(false);
                    tv_start.setText("未开工");
                } else {
                    is_starts = "1";
                    iv_switch.setSelected(true);
                    tv_start.setText("开工");
                }
                break;
            default:
                break;
        }
    }

    /**
     * Builds the text fields and the file list from the current inputs, then sends one multipart
     * POST to ConstantUtils.projectProgressAdd on a request queue created for this call alone.
     */
    private void submit() {
        HashMap<String, String> map = new HashMap<>();
        // The stored token (null if none was saved) is captured here and later sent as the
        // Authorization header in getHeaders.
        final String token = SpUtils.getInstance(context).getString("token", null);

        map.put("project_id", project_id);
        // project_son_id is sent only when present, so a report without it goes in under the main
        // project alone.
        if (!TextUtils.isEmpty(project_son_id)) {
            map.put("project_son_id", project_son_id);
        }
        // The year is taken from characters 0 to 3 of the displayed period and the month from
        // characters 5 and 6. This relies on the popup's display text having a four-digit year,
        // one separator character and a two-digit month, which holds once cycleTime has been set.
        map.put("year", tv_time.getText().toString().substring(0,4));
        map.put("month", tv_time.getText().toString().substring(5,7));
        map.put("is_starts", is_starts);
        map.put("year_invest_plan", et_input_money.getText().toString().trim());
        map.put("month_achieve_invest", et_finish_money.getText().toString().trim());
        map.put("target_task", et_target_task.getText().toString().trim());
        map.put("complete_situation", et_complete_situation.getText().toString().trim());
        map.put("existence_problem", et_existence_problem.getText().toString().trim());

        ArrayList<File> list = new ArrayList<>();
        List<String> listName = new ArrayList<>();
        // Only local paths are uploaded. Each one adds a File and its last path segment at
        // matching positions, so "/x/y/img.jpg" yields the name "img.jpg". The names go out as a
        // JSON array under file_name, which is left out entirely when there are no local images.
        for (int i = 0; i < picList.size(); i++) {
            if(!picList.get(i).startsWith("http")){
                list.add(new File(picList.get(i)));
                String[] strs = picList.get(i).split("/");
                listName.add(strs[strs.length-1]);
            }
        }
        if (listName.size() > 0) {
            map.put("file_name", JsonUtils.toJSonStr(listName));
        }

        // The progress dialog stays up until one of the two callbacks runs. Both callbacks dismiss
        // it and stop the queue made for this request.
        final Dialog dialog = Util.createProgressDialog(context, "正在新建...");
        dialog.show();
        final RequestQueue mQueue = Volley.newRequestQueue(context);
        MultipartRequest request = new MultipartRequest(ConstantUtils.projectProgressAdd,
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
                    JSONObject json = new JSONObject(
                            response.toString());
                    // Both "errcode" and "msg" must be present. A missing key or a body that is
                    // not JSON lands in the catch block and shows the generic failure toast.
                    String errcode = json.getString("errcode");
                    String msg = json.getString("msg");
                    if ("200".equals(errcode)) {
                        ToastUtils.shortgmsg(context, "新建成功");
                        // On success the caller receives RESULT_OK together with the intent this
                        // activity was started with, and the form closes.
                        Intent intent = getIntent();
                        setResult(RESULT_OK, intent);
                        finish();
                    } else {
                        ToastUtils.shortgmsg(context, msg);
                    }
                } catch (Exception e) {
                    ToastUtils.shortgmsg(context, "新建失败");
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

        // A timeout of 10000 ms with 0 retries and a backoff multiplier of 1.0 means a single
        // attempt. A response slower than ten seconds therefore goes to the error listener.
        request.setRetryPolicy(new DefaultRetryPolicy(10000, 0, 1.0f));
        mQueue.add(request);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results are handled. The request code says whether the image came from
        // the gallery (TO_XIANGCE) or the camera (TO_ZHAOXIANGJI). Both are resolved to a path by
        // AlbumUtils and attached through addPicView.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case TO_XIANGCE:
                    String path = AlbumUtils.getAlbumPath(data, context);
                    addPicView(path, "");
                    break;
                case TO_ZHAOXIANGJI:
                    String photoPath = AlbumUtils.getPhoto(data, context);
                    addPicView(photoPath, "");
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Appends the path to picList and a matching thumbnail to ll_pic. A long press offers to
     * delete the image, and a tap opens all images full screen, starting at this one.
     */
    private void addPicView(final String picPath, String oversee_mime_id) {
        picList.add(picPath);
        final View view = AddViewToLinearLayout.addView(context, 1, picPath);
        // The tag is set to the child count before the view is added, so it equals the view's
        // index in ll_pic and in picList.
        view.setTag(ll_pic.getChildCount());
        view.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View arg0) {
                Util.showDialog(context, "是否删除?", "是", "否", new DialogButtonOnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Deleting by the tag keeps picList aligned with ll_pic, and the
                                // loop renumbers the remaining views. For example, with tags 0, 1
                                // and 2, deleting 1 leaves two views tagged 0 and 1. Without the
                                // renumbering, the last view would still try to remove index 2
                                // from a two-element list.
                                int index = (Integer) view.getTag();
                                picList.remove(index);
                                ll_pic.removeView(view);
                                for (int i = 0; i < ll_pic.getChildCount(); i++) {
                                    ll_pic.getChildAt(i).setTag(i);
                                }
                            }
                        }
                        , new DialogButtonOnClickListener() {
                            @Override
                            public void onClick(View v) {
                            }
                        });
                // Returning true consumes the long press, so the click listener does not also open
                // the full-screen view for the same gesture.
                return true;
            }
        });
        //点击全屏显示
        view.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(context, PicFullScreenShowActivity.class);
                Bundle bundle = new Bundle();
                List<String> list = new ArrayList<>();
                // Passes a copy of every path plus the index of this view's path. If the same path
                // was attached more than once, the last match becomes the start index.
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
     * Request codes that onActivityResult uses to tell gallery picks from camera shots.
     */
    private static final int TO_XIANGCE = 2;
    private static final int TO_ZHAOXIANGJI = 3;

    /**
     * 照片选择
     */
    private void showImageViewPicker() {
        // The first button opens the gallery. The second opens the camera, but only when external
        // storage is mounted; otherwise it shows a toast and starts nothing.
        Util.showDialog(context, "选择图片方式", "相册", "拍照",
                new DialogButtonOnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent albumIntent = new Intent(Intent.ACTION_PICK, null);
                        albumIntent.setDataAndType(
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                "image/*");
                        startActivityForResult(albumIntent, TO_XIANGCE);
                    }
                }, new DialogButtonOnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!Environment.getExternalStorageState().equals(
                                Environment.MEDIA_MOUNTED)) {
                            ToastUtils.shortgmsg(context, "SD卡不可用！");
                        } else {
                            Intent cameraIntent = new Intent(
                                    MediaStore.ACTION_IMAGE_CAPTURE);
                            startActivityForResult(cameraIntent, TO_ZHAOXIANGJI);
                        }
                    }
                });
    }

    /**
     * Builds a new bottom popup on each call and dims the screen to 0.7 alpha while it is shown.
     * Confirm applies the picked period, cancel leaves it unchanged, and clear removes it.
     */
    @SuppressWarnings("deprecation")
    private void showTimePicker() {
        final PopupWindow pw_timepicker = new PopupWindow(context);
        pw_timepicker.setHeight(LayoutParams.WRAP_CONTENT);
        pw_timepicker.setWidth(LayoutParams.MATCH_PARENT);
        //加载布局
        View view = View.inflate(context, R.layout.pw_show_time_picker, null);

        // 控件初始化
        TimePickerView tpv_base = (TimePickerView) view
                .findViewById(R.id.tpv_base);
        TextView tv_cancle = (TextView) view.findViewById(R.id.tv_cancle);
        TextView tv_submit = (TextView) view.findViewById(R.id.tv_submit);
        TextView tv_clear = (TextView) view.findViewById(R.id.tv_clear);

        // ----将获得的时间转换成自己想要的格式
        tpv_base.setPickerType(4);
        // A one-element array lets the anonymous listeners share a value they can update, because
        // captured local variables must be final.
        final String[] pickedTime = new String[1];
        // 用来获取时间总戳
        tpv_base.setOnTimeChangeListener(new TimePickerView.OnTimeChangeListener() {
            @Override
            public void getTime(String time) {
                // The picked time updates on every picker change, and becomes cycleTime only
                // when the user confirms. Cancel closes the popup without applying it.
                pickedTime[0] = TimeUtil.createTime(time, TimeUtil.ZI_YMD_HMS);
            }
        });

        //设置监听事件
        tv_submit.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                // A pick made in this popup replaces any earlier cycleTime. If nothing was picked
                // now or before, the period defaults to the current day. Either way, the label
                // shows the first 8 characters of the formatted time.
                if (null != pickedTime[0]) {
                    cycleTime = pickedTime[0];
                }
                if (null != cycleTime) {
                    tv_time.setText(
                            TimeUtil.parseTime(cycleTime, TimeUtil.ZI_YMD).substring(0, 8));
                } else {
                    cycleTime = TimeUtil
                            .createTime(TimeUtil.getCurTime(TimeUtil.ZI_YMD), TimeUtil.ZI_YMD);
                    tv_time.setText(TimeUtil.getCurTime().substring(0, 8));
                }
                pw_timepicker.dismiss();
            }
        });
        tv_cancle.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                pw_timepicker.dismiss();
            }
        });
        tv_clear.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                // Resetting cycleTime to null makes tv_finish validation fail until a new period
                // is confirmed.
                tv_time.setText("请选择周期");
                cycleTime = null;
                pw_timepicker.dismiss();
            }
        });
        // The dismiss listener set below restores full alpha for every way the popup can close,
        // including an outside touch.
        Util.setScreenAlpha(this, 0.7f);
        pw_timepicker.setContentView(view);
        // A background drawable is what lets a focusable PopupWindow close on outside touches and
        // the back key on older Android versions.
        pw_timepicker.setBackgroundDrawable(new BitmapDrawable());
        pw_timepicker.setFocusable(true);
        pw_timepicker.setOutsideTouchable(true);
        pw_timepicker.setAnimationStyle(R.style.PopupwindowBottomAnimation);
        pw_timepicker.showAtLocation(ll_all, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        pw_timepicker.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                Util.setScreenAlpha(NewProjectProcessActivity.this, 1f);
            }
        });
    }
}
