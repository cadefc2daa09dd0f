/*
 * Lets a user build and send an approval request for a project: a title, details, one or more
 * approving departments, optional photos and, for key-project items, an estimated completion time.
 * onCreate reads the ids and token from the intent and preferences, binds the views, and fetches
 * the server's estimated time when a key-project item id is present. Photos and departments come
 * back through onActivityResult and are held in lists that stay parallel to the views showing
 * them. approvalPartyA checks every field, then posts the form and the picture files in one
 * multipart request, and on success returns RESULT_OK to the caller.
 */
package com.mivanor.css.ui.ApproveApply;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.mivanor.css.R;
import com.mivanor.css.listener.DialogButtonOnClickListener;
import com.mivanor.css.ui.BaseActivity;
import com.mivanor.css.ui.KeyProject.ApprovalDepartmentsActivity;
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
import com.mivanor.css.view.TimePickerView;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/*审批*/
public class ApprovalApplicationActivity extends BaseActivity {

    /*相册回调reuquestcode*/
    private static final int TO_XIANGCE = 2;
    /*照相机回调requestcode*/
    private static final int TO_ZHAOXIANGJI = 3;
    /*审批回调*/
    private static final int SHENPI = 4;

    private ImageView iv_back;
    private LinearLayout ll_pic;
    private ImageView iv_take_photo;
    /**
     * Picture paths in the order they were added; each path's index equals the tag of its view in
     * ll_pic, which click and delete handlers use to find it.
     */
    private List<String> picList = new ArrayList<String>();
    private TextView tv_send;

    private String token;
    private String project_son_id;
    private String project_id;
    private HorizontalScrollView hsv_pic;
    private String department_id;
    private String key_project_item_id;
    private String name;

    private EditText et_title;
    private EditText et_content;
    /**
     * Department ids and their display names, kept as parallel lists so index i in both refers to
     * the same department; replaced wholesale by the department picker's result.
     */
    private List<String> ids = new ArrayList<String>();
    private List<String> names = new ArrayList<String>();
    private ImageView iv_add_shepi;
    private String project_approval_partyA_id;
    private LinearLayout ll_estimated_time;

    private TextView tv_estimated_time;
    /**
     * The time value actually submitted as estimate_time; set either from the server's estimate or
     * from a confirmed picker choice, and required before submitting when key_project_item_id is
     * set.
     */
    private String estimatedTime;
    /**
     * Picker value not yet confirmed; it persists between popup openings until cleared, so
     * reopening the picker keeps the last scrolled value.
     */
    private String newTime;
    /**
     * Server estimate kept as a lower bound: a picked time earlier than its estimatedTime is
     * rejected in showTimePicker.
     */
    private EstimatedTime estimatedTimeinfo;
    private LinearLayout ll_content;
    private LinearLayout ll_shenpi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setViewLoad(R.layout.activity_approval_application, R.id.rl_top, R.id.ll_content);
        // fetchIntent must run before initData and getEstimatedTime, since both read the name and
        // key_project_item_id it stores; bindViews must run before initData writes to et_title.
        fetchIntent();
        bindViews();
        bindListener();

        initData();


        // Only key-project items carry an estimated time, so the request is skipped otherwise and
        // the submit step does not ask for one.
        if (key_project_item_id != null) {
            getEstimatedTime();
        }
    }

    private void initData() {
        // A title passed in by the caller is shown and locked, so the submitted title cannot
        // differ from it.
        if (!StringUtil.isNullOrEmpty(name)) {
            et_title.setText(name);
            et_title.setEnabled(false);
        }
    }

    /**
     * 相机相册回调方法
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled pickers return another result code and are ignored, leaving pictures and
        // departments unchanged.
        if (resultCode == RESULT_OK) {
            //判断是否点击确认
            switch (requestCode) {
                case TO_ZHAOXIANGJI:// 照相
                    // 获取系统得到的图片路径
                    String photoPath = AlbumUtils.getPhoto(data, context);
                    addPicView(photoPath);
                    break;
                case TO_XIANGCE:
                    // 获取图片路径
                    String path = AlbumUtils.getAlbumPath(data, context);
                    // Only the album path is checked on disk; a path that no longer resolves to a
                    // file is refused with a toast instead of being queued for upload.
                    File xiangceFile = new File(path);
                    /**
                     * 如果file文件不存在，则不添加
                     */
                    if (!xiangceFile.exists()) {
                        ToastUtils.shortgmsg(context,
                                getString(R.string.current_xiangce_pic_wuxiao));
                        break;
                    }
                    addPicView(path);
                    break;
                case SHENPI:
                    UtilLog.e("tag", JsonUtils.toJSonStr(data.getSerializableExtra("ids")) + "--" + JsonUtils.toJSonStr(data.getSerializableExtra("names")));

                    // Both lists are replaced, not merged, so picking again discards earlier
                    // choices; if the result lacks the extras they become null, which setShenPi
                    // and approvalPartyA both tolerate.
                    ids = data.getStringArrayListExtra("ids");
                    names = data.getStringArrayListExtra("names");
                    setShenPi();


                    break;

                default:
                    break;
            }
        }
    }


    /**
     * Rebuilds the whole department row from ids and names, reading names.get(i) for each id, so
     * names must be at least as long as ids.
     */
    private void setShenPi() {
        ll_shenpi.removeAllViews();
        if (ids != null && ids.size() > 0) {
            for (int i = 0; i < ids.size(); i++) {
                View view = View.inflate(context, R.layout.item_shenpi, null);
                TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
                ImageView iv_delete = (ImageView) view.findViewById(R.id.iv_delete);
                tv_name.setText(names.get(i));
                // Each delete button captures its index. After removing, the row is rebuilt so the
                // captured indexes match again: with ids [a, b, c], deleting b at position 1
                // leaves [a, c] and redraws them at positions 0 and 1.
                final int position = i;
                iv_delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ids.remove(position);
                        names.remove(position);
                        setShenPi();
                    }
                });

                ll_shenpi.addView(view);
            }
        }
    }

    /**
     * 绑定监听
     */
    private void bindListener() {
        iv_take_photo.setOnClickListener(this);
        iv_back.setOnClickListener(this);
        tv_send.setOnClickListener(this);
        iv_add_shepi.setOnClickListener(this);
        ll_estimated_time.setOnClickListener(this);
    }

    /**
     * 监听方法
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.iv_take_photo:// 拍照
                showImagePicker();
                break;
            case R.id.iv_back:// 返回
                finish();
                break;
            case R.id.tv_send:// 确认提交
                approvalPartyA();
                break;
            case R.id.ll_estimated_time:
                showTimePicker();
                break;
            case R.id.iv_add_shepi:
                Intent shenpi = new Intent(context, ApprovalDepartmentsActivity.class);
                startActivityForResult(shenpi, SHENPI);
                break;
            default:
                break;
        }

    }

    /**
     * 提交审批
     */
    private void approvalPartyA() {

        // Fields are checked in a fixed order: title, details, departments, then the estimated
        // time. The first missing one shows a toast and stops before any dialog or network work
        // starts.
        HashMap<String, String> map = new HashMap<>();
        map.put("project_id", project_id);
        map.put("project_son_id", project_son_id);
        if (key_project_item_id != null)
            map.put("key_project_item_id", key_project_item_id);
        if (StringUtil.isNullOrEmpty(et_title.getText().toString())) {
            ToastUtils.shortgmsg(context, "标题不能为空");
            return;
        } else {
            map.put("title", et_title.getText().toString());
        }
        if (StringUtil.isNullOrEmpty(et_content.getText().toString())) {
            ToastUtils.shortgmsg(context, "内容不能为空");
            return;
        }
        map.put("details", et_content.getText().toString());
        // Both a null list (an empty picker result) and an empty list (every department deleted)
        // count as no approver.
        if (ids == null) {
            ToastUtils.shortgmsg(context, "审批方不能为空");
            return;
        }
        if (ids != null && ids.size() == 0) {
            ToastUtils.shortgmsg(context, "审批方不能为空");
            return;
        }
        // The departments are sent as one JSON array string of ids rather than as repeated form
        // fields.
        map.put("departments", JsonUtils.toJSonStr(ids));
        if (project_approval_partyA_id != null)
            map.put("project_approval_partyA_id", project_approval_partyA_id);
        if (key_project_item_id != null) {
            // estimatedTime is non-null either because the server estimate loaded or because the
            // user confirmed a time in the picker.
            if (estimatedTime == null) {
                ToastUtils.shortgmsg(context, "选择时间");
                return;
            }
            map.put("estimate_time", estimatedTime);
        }
        // Paths become File objects here and are sent under the "addFiles" part name together with
        // the form map.
        ArrayList<File> list = new ArrayList<File>();
        for (int i = 0; i < picList.size(); i++) {
            File file = new File(picList.get(i));
            list.add(file);
        }
        UtilLog.e("tag", JsonUtils.toJSonStr(picList));
        final Dialog dialog = Util.createProgressDialog(context, "正在上传...");
        Util.showDialog(dialog, context);
        // A new request queue is created for each submit and stopped once the request completes.
        final RequestQueue mQueue = Volley.newRequestQueue(context);
        final MultipartRequest request = new MultipartRequest(
                ConstantUtils.approvalPartyA, new Response.ErrorListener() {
            public void onErrorResponse(VolleyError error) {
                mQueue.stop();
                dialog.dismiss();
                ToastUtils.shortgmsg(context, "请检查网络连接是否异常");
            }
        }, new Response.Listener() {
            public void onResponse(Object arg0) {
                UtilLog.e("tag", "返回的结果" + arg0);
                // The dialog is dismissed before parsing, so a malformed reply still clears it.
                // Parse errors then show a failure toast.
                mQueue.stop();
                dialog.dismiss();
                try {
                    JSONObject json = new JSONObject(arg0.toString());
                    String str = json.getString("errcode");
                    String msg = json.getString("msg");
                    // Only errcode "200" counts as success; getIntent() is passed back so the
                    // caller receives its own extras with RESULT_OK, and any other code shows the
                    // server's msg instead.
                    if ("200".equals(str)) {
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
        }, "addFiles", list, map) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                // token was read from preferences in fetchIntent; a null value is placed in the
                // header unchanged.
                headers.put("Authorization", token);
                return headers;
            }
        };
        // 设置超时时间，不重试
        request.setRetryPolicy(new DefaultRetryPolicy(10000, 0, 1.0f));
        // 将上传文件的请求添加到请求队列里面
        mQueue.add(request);

    }


    /**
     * 获取预计时间
     */
    private void getEstimatedTime() {
        // Reads the token again into a local that shadows the field, with the same preference key
        // and default.
        String token = SpUtils.getInstance(context).getString("token", null);
        String url = ConstantUtils.getEstimatedTime;
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addHeader("Authorization", token);
        // The id goes in the query string of a GET; the empty-string prefix turns it into a
        // String.
        params.addQueryStringParameter("key_project_item_id", "" + key_project_item_id);
        httpUtils.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException arg0, String arg1) {
                ToastUtils.shortgmsg(context, "获取时间失败");
            }

            @Override
            public void onSuccess(ResponseInfo<String> arg0) {
                // loadSuccess is called only on this success path, before parsing, so an error
                // reply still counts as a load.
                loadSuccess();
                UtilLog.e("tag", arg0.result.toString());
                try {
                    JSONObject json = new JSONObject(arg0.result);
                    String str = json.getString("errcode");
                    String msg = json.getString("msg");
                    if (str.equals("200")) {
                        // The msg field holds a nested JSON object here, not a message; it is
                        // parsed into EstimatedTime. When errcode is 200 but the estimate is
                        // empty, msg is shown as text.
                        estimatedTimeinfo = JsonUtils.ToGson(msg, EstimatedTime.class);
                        if (estimatedTimeinfo.estimatedTime != null && !"".equals(estimatedTimeinfo.estimatedTime)) {
                            tv_estimated_time.setText(TimeUtil.parseTime(estimatedTimeinfo.estimatedTime, TimeUtil.BAR_YMD));
                            // Seeding estimatedTime from the server lets the user submit without
                            // opening the picker.
                            estimatedTime = estimatedTimeinfo.estimatedTime;
                        } else {
                            ToastUtils.shortgmsg(context, msg);
                        }

                    } else {
                        ToastUtils.shortgmsg(context, msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtils.shortgmsg(context, "获取时间失败");
                }

            }
        });
    }


    private void bindViews() {
        iv_back = (ImageView) findViewById(R.id.iv_back);
        hsv_pic = (HorizontalScrollView) findViewById(R.id.hsv_pic);
        ll_pic = (LinearLayout) findViewById(R.id.ll_pic);
        iv_take_photo = (ImageView) findViewById(R.id.iv_take_photo);
        tv_send = (TextView) findViewById(R.id.tv_send);
        et_title = (EditText) findViewById(R.id.et_title);
        et_content = (EditText) findViewById(R.id.et_content);
        iv_add_shepi = (ImageView) findViewById(R.id.iv_add_shepi);
        ll_estimated_time = (LinearLayout) findViewById(R.id.ll_estimated_time);
        tv_estimated_time = (TextView) findViewById(R.id.tv_estimated_time);
        ll_content = (LinearLayout) findViewById(R.id.ll_content);
        ll_shenpi = (LinearLayout) findViewById(R.id.ll_shenpi);
    }

    private void fetchIntent() {
        token = SpUtils.getInstance(context).getString("token", null);
        project_son_id = getIntent().getStringExtra("project_son_id");
        project_id = getIntent().getStringExtra("project_id");
        department_id = getIntent().getStringExtra("department_id");
        // An absent sub-project id is sent as "0" rather than omitted, so the form always contains
        // project_son_id.
        if (project_son_id == null) {
            project_son_id = "0";
        }
        // null when the caller passes no title (a new request), which leaves the title editable.
        name = getIntent().getStringExtra("name");
        key_project_item_id = getIntent().getStringExtra("key_project_item_id");
        project_approval_partyA_id = getIntent().getStringExtra("project_approval_partyA_id");

    }

    /**
     * 添加图片显示view
     *
     * @param picPath
     */
    private void addPicView(final String picPath) {
        // The path is appended before the view is created, so picList.size() - 1 is this picture's
        // index and becomes the view tag.
        picList.add(picPath);
        // 将得到的地址addview到liearlayout里面,从而显示出来
        final View v = AddViewToLinearLayout.addView(context, 1, picPath);
        // 保存对应的位置
        v.setTag(picList.size() - 1);
        ll_pic.addView(v);
        // 图片长按监听
        v.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(final View arg0) {
                // Paths starting with "http" are remote files and cannot be deleted here; only
                // local paths get the confirm dialog.
                if (picPath.startsWith("http")) {
                    ToastUtils.shortgmsg(context, "不能删除云端资料");
                } else {
                    Util.showDialog(context, "是否删除?", "是",
                            "否", new DialogButtonOnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The tag is read when the user confirms, not when the long
                                    // press starts, so it reflects any renumbering done since.
                                    int index = (int) arg0.getTag();
                                    picList.remove(index);
                                    ll_pic.removeView(arg0);

                                    // 重新保存剩余图片的位置
                                    for (int i = 0; i < ll_pic.getChildCount(); i++) {
                                        ll_pic.getChildAt(i).setTag(i);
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

        v.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(context, PicFullScreenShowActivity.class);
                Bundle bundle = new Bundle();
                // A new list copied from picList is put into the bundle, and startIndex is the
                // tapped view's tag, so the viewer opens on that picture.
                List<String> list = new ArrayList<String>();
                for (int i = 0; i < picList.size(); i++) {
                    list.add(picList.get(i));
                }
                bundle.putSerializable("imgPath", (Serializable) list);
                int index = (int) arg0.getTag();
                bundle.putInt("startIndex", index);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

    }

    /**
     * 选择图片的弹框
     */
    private void showImagePicker() {
        // The first button opens the album with requestCode TO_XIANGCE; the second opens the
        // camera with TO_ZHAOXIANGJI. onActivityResult uses these codes to pick the path lookup.
        Util.showDialog(context, "选择图片方式", "相册",
                "拍照", new DialogButtonOnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(Intent.ACTION_PICK, null);
                        intent.setDataAndType(
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                "image/*");
                        startActivityForResult(intent, TO_XIANGCE);
                    }
                }, new DialogButtonOnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The camera is only launched when external storage reports MEDIA_MOUNTED;
                        // otherwise a toast explains and nothing starts.
                        if (!Environment.getExternalStorageState().equals(
                                Environment.MEDIA_MOUNTED)) {
                            ToastUtils.shortgmsg(context, "SD卡不可用！");
                            return;
                        }
                        // 跳转到系统的拍照界面
                        Intent intent = new Intent(
                                MediaStore.ACTION_IMAGE_CAPTURE);
                        startActivityForResult(intent, TO_ZHAOXIANGJI);
                    }
                });
    }

    private void showTimePicker() {


        final PopupWindow pw_timepicker = new PopupWindow(context);
        //设置属性
        pw_timepicker.setHeight(LayoutParams.WRAP_CONTENT);
        pw_timepicker.setWidth(LayoutParams.MATCH_PARENT);
        View view = View
                .inflate(context, R.layout.pw_show_time_picker, null);
        TimePickerView tpv_base = (TimePickerView) view
                .findViewById(R.id.tpv_base);
        TextView tv_cancle = (TextView) view.findViewById(R.id.tv_cancle);
        TextView tv_submit = (TextView) view.findViewById(R.id.tv_submit);
        TextView tv_clear = (TextView) view.findViewById(R.id.tv_clear);

        // Each scroll of the picker overwrites newTime with the converted value; nothing reaches
        // estimatedTime until submit accepts it.
        tpv_base.setOnTimeChangeListener(new TimePickerView.OnTimeChangeListener() {
            @Override
            public void getTime(String time) {
                newTime = TimeUtil.createTime(time,
                        TimeUtil.ZI_YMD);
            }
        });
        tv_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (newTime != null) {
                    // newTime is parsed as an int and compared with the current timestamp divided
                    // by 1000, so both sides are in the same unit; a value that is not numeric
                    // would throw here.
                    if (Integer.parseInt(newTime) < TimeUtil.getCurTimeStamp() / 1000) {
                        ToastUtils.shortgmsg(context, "不能选择当前时间之前");
                    } else {
                        UtilLog.e("tag", estimatedTime + "---" + newTime);
                        // A second lower bound applies when the server supplied an estimate: with
                        // an estimate of 500 and a pick of 400 the pick is rejected and the popup
                        // stays open; a pick of 600 is accepted.
                        if (estimatedTimeinfo != null && !StringUtil.isNullOrEmpty(estimatedTimeinfo.estimatedTime) && Integer.parseInt(newTime) < Integer.parseInt(estimatedTimeinfo.estimatedTime)) {
                            ToastUtils.shortgmsg(context, "不能选择预计时间之前");
                            return;
                        }
                        tv_estimated_time.setText(TimeUtil.parseTime(newTime, TimeUtil.ZI_YMD));
                        estimatedTime = newTime;
                        pw_timepicker.dismiss();
                    }
                } else {
                    // With no scroll since the popup opened (or after a clear), newTime is null
                    // and submit refuses with the same message as a past time.
                    ToastUtils.shortgmsg(context, "不能选择当前时间之前");
                }


            }
        });
        tv_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pw_timepicker.dismiss();
            }
        });
        tv_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing only forgets the pending pick; estimatedTime and the shown label keep
                // any value accepted earlier.
                newTime = null;
                pw_timepicker.dismiss();
            }
        });

        // The window is dimmed before showing, and the dismiss listener restores full opacity
        // however the popup closes: submit, cancel, clear or an outside tap.
        Util.setScreenAlpha(this, 0.7f);
        pw_timepicker.setContentView(view);
        pw_timepicker.setBackgroundDrawable(new BitmapDrawable());
        //设置能获取到焦点
        pw_timepicker.setFocusable(true);
        //设置点击外面隐藏popwindow
        pw_timepicker.setOutsideTouchable(true);
        pw_timepicker.setAnimationStyle(R.style.PopupwindowBottomAnimation);
        // The popup is anchored to ll_content at the bottom, matching the bottom-slide animation
        // style set just above.
        pw_timepicker.showAtLocation(ll_content, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        pw_timepicker.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                //              popwindow消失的时候，恢复成原来的透明度
                Util.setScreenAlpha(ApprovalApplicationActivity.this, 1);
            }
        });

    }

    /**
     * Target for JsonUtils.ToGson in getEstimatedTime; estimatedTime holds a numeric timestamp
     * string that showTimePicker parses with Integer.parseInt and compares against picked times.
     */
    public class EstimatedTime implements Serializable {
        /**
         * 预计完成时间
         */
        public String estimatedTime;
    }


}
