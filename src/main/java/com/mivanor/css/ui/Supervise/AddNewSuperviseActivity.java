/*
 * Lets a user create a supervision task, or edit one when a "supervise_id" extra arrives, and
 * posts it as one multipart request. The form holds a title, details, a deadline, local or server
 * images and attachments, and either one sending department or a list of executing departments and
 * people, which are exclusive. In edit mode getData fetches the record and setData fills the form
 * and the shared lists, which onActivityResult and the long-press handlers then change. submit
 * validates the form, collects new local files and removed server file ids, and send posts them
 * with the token kept in preferences.
 */
package com.mivanor.css.ui.Supervise;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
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
import com.artifex.mupdf.MivaNorPdfActivity;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.mivanor.css.R;
import com.mivanor.css.bean.OverseeDetail;
import com.mivanor.css.bean.Perform;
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

public class AddNewSuperviseActivity extends BaseActivity {

    /**
     * Horizontal strip of image thumbnails; its child order is kept equal to the order of picList
     * so a view's tag can index that list.
     */
    private LinearLayout ll_pic;
    private ImageView iv_take_photo;
    private RelativeLayout rl_back;
    /**
     * ll_attachment holds one thumbnail per entry of attachmentList, in the same order, with each
     * child's tag being its position.
     */
    private LinearLayout ll_all,ll_attachment;
    /**
     * Paths or URLs of every image shown; entries starting with "http" came from the server and
     * are not uploaded again, the rest are local files sent by submit.
     */
    private List<String> picList=new ArrayList<>();
    /**
     * Local paths and server URLs of non-image attachments; as with picList, only entries not
     * starting with "http" are uploaded.
     */
    private List<String> attachmentList=new ArrayList<>();

    private PopupWindow pw;

    /**
     * Request codes for startActivityForResult; onActivityResult switches on them to pick the
     * handler for each returned result.
     */
    private final static int ADD_DEPART=1;
    private final static int TO_XIANGCE=2;
    private final static int TO_ZHAOXIANGJI=3;
    private final static int ADD_SEND_LB=4;

    private ImageView iv_add_attachment;

    private TextView tv_submit_assign,tv_title;
    private EditText et_supervision_content,et_supervision_title;
    private TextView tv_expect_complete_time;
    /**
     * Deadline in the server's format, produced by TimeUtil.createTime with ZI_YMD_HMS; null or
     * empty means no deadline, and submit refuses to send in that case.
     */
    private String expectCompleteTime;
    private ImageView iv_execute_depart,iv_execute,iv_send,iv_add_send;
    private MyListView mlv_chuli;
    private ChuLiAdapter chuLiAdapter;

    private TextView tv_send,tv_save;
    /**
     * department_id is the sending department chosen through AddLBActivity; it stays empty
     * whenever executors are chosen, so at most one of department_id and uploaddatas is filled.
     */
    private String department_name,department_id;

    /**
     * Rows shown by ChuLiAdapter, one per chosen executing department or person; rebuilt together
     * with uploaddatas so both lists keep the same length and order.
     */
    private ArrayList<Perform> performList=new ArrayList<>();
    private ArrayList<Perform> selectDepartmentList=new ArrayList<>();
    private ArrayList<Perform> selectPeopleList=new ArrayList<>();
    /**
     * Request form of performList: each entry sets either department_id or executor_id, and the
     * whole list is serialized as the "performList" field.
     */
    private ArrayList<Uploaddata> uploaddatas=new ArrayList<>();

    private final static String TAG="AddNewSuperviseActivity";

    private String supervise_id;
    private OverseeDetail superviseDetail;
    /**
     * token is read again from preferences in submit, so the Authorization header used by send
     * reflects the latest stored value; userId is passed to the executor picker.
     */
    private String token,userId;
    /**
     * Created lazily by send and stopped in onDestroy, so screens that never submit do not start a
     * Volley queue.
     */
    private RequestQueue mQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters: fetchIntent must run before bindListener and getData, since getData
        // needs token and supervise_id, and bindViews must run before any view is touched.
        super.onCreate(savedInstanceState);
        setViewLoad(R.layout.activity_add_new_supervise, R.id.rl_top, R.id.ll_content);
        fetchIntent();
        bindViews();
        initData();
        bindListener();
        // A non-empty supervise_id switches the screen into edit mode and loads the stored record;
        // otherwise the form starts empty.
        if(!TextUtils.isEmpty(supervise_id)){
            tv_title.setText("编辑督办");
            getData();
        }else {
            tv_title.setText("新建督办");
        }

    }

    private void bindListener() {
        rl_back.setOnClickListener(this);
        iv_take_photo.setOnClickListener(this);
        iv_add_attachment.setOnClickListener(this);
        tv_submit_assign.setOnClickListener(this);
        tv_expect_complete_time.setOnClickListener(this);
        iv_execute_depart.setOnClickListener(this);
        tv_save.setOnClickListener(this);
        iv_add_send.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.iv_take_photo:
                showImageViewPicker();
                break;
            case R.id.tv_save:
                // Status -1 saves without the rule that an executor or sender be chosen; status 1
                // assigns and requires one of them.
                submit(-1);
                break;
            case R.id.rl_back:
                finish();
                break;
            case R.id.iv_add_attachment:
                showThridAttachment();
                break;
            case R.id.tv_expect_complete_time:
                showTimePicker();
                break;
            case R.id.tv_submit_assign:
                submit(1);
                break;
            case R.id.iv_add_send:
                Intent intent=new Intent(this,AddLBActivity.class);
                startActivityForResult(intent,ADD_SEND_LB);
                break;
            case R.id.iv_execute_depart:
                // The current user's id is sent in a list under "ids", and the chosen deadline, if
                // any, under "deadline", so the picker can use both for its choices.
                intent=new Intent(context,PerformDepartmentActivity.class);
                List<String> user_ids=new ArrayList<>();
                user_ids.add(userId);
                intent.putExtra("ids", (Serializable) user_ids);
                if(!TextUtils.isEmpty(expectCompleteTime)){
                    intent.putExtra("deadline",expectCompleteTime);
                }
                startActivityForResult(intent,ADD_DEPART);
                break;
        }
    }

    /**
     * Shows a bottom popup with four external app choices and a cancel row; the screen is dimmed
     * to 0.7 while it is open and restored to full opacity by the dismiss listener.
     */
    private void showThridAttachment() {
        pw = new PopupWindow(context);
        View view = View.inflate(context, R.layout.pw_cad_design, null);
        Util.getScreenWidth(context);
        pw.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        pw.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        pw.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                Util.setScreenAlpha(AddNewSuperviseActivity.this, 1f);
            }
        });

        TextView tv_one=(TextView)view.findViewById(R.id.tv_one);
        TextView tv_two=(TextView)view.findViewById(R.id.tv_two);
        TextView tv_three=(TextView)view.findViewById(R.id.tv_three);
        TextView tv_four=(TextView) view.findViewById(R.id.tv_four);
        TextView tv_cancel=(TextView)view.findViewById(R.id.tv_cancel);

        tv_one.setText("微信");
        tv_two.setText("QQ");
        tv_three.setText("Dropbox");
        tv_four.setText("OneDrive");

        // Each choice first dismisses the popup, which brings back full opacity, and then tries to
        // launch an app by its package name.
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

        Util.setScreenAlpha(this, 0.7f);
        pw.setContentView(view);
        pw.setBackgroundDrawable(new BitmapDrawable());
        pw.setFocusable(true);
        pw.setOutsideTouchable(true);
        pw.setAnimationStyle(R.style.PopupwindowBottomAnimation);
        // Anchored at the bottom of the root layout with a horizontal offset of -20 pixels.
        pw.showAtLocation(ll_all, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, -20, 0);
        pw.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                Util.setScreenAlpha(AddNewSuperviseActivity.this, 1f);
            }
        });
    }

    /**
     * Stores a "third_attachment" marker in preferences and launches the given package; if no
     * launch intent exists for it, a toast is shown and nothing starts. Files later come back
     * through onNewIntent.
     */
    public void openThird(String appName){
        SpUtils.getInstance(context).save("third_attachment","duban");
        PackageManager packageManager = context .getPackageManager();
        Intent i = packageManager.getLaunchIntentForPackage(appName);
        if(i == null){
            ToastUtils.shortgmsg(context,"APP not found!");
        }else{
            startActivity(i);
        }
    }

    /**
     * Validates the form, builds the text fields and the list of files to upload, then calls send,
     * asking for confirmation first when assigning with empty details. Each failed check only
     * shows a toast and stops, leaving the form as it is.
     */
    private void submit(int status) {
        HashMap<String, String> map = new HashMap<>();
        token = SpUtils.getInstance(context).getString("token", null);
        // oversee_id is null in create mode; the server tells create from edit by this field, and
        // status is sent as text, for example "-1" or "1".
        map.put("oversee_id", supervise_id);
        map.put("status", "" + status);
        if(StringUtil.isNullOrEmpty(et_supervision_title.getText().toString())){
            ToastUtils.shortgmsg(context,"标题不能为空");
        }else if (TextUtils.isEmpty(expectCompleteTime)){
            ToastUtils.shortgmsg(context,"请选择时间");
        }else {
            map.put("title", et_supervision_title.getText().toString());
            map.put("expectCompleteTime", expectCompleteTime);
            map.put("task_type", "1");
            // Assigning needs a sending department or at least one executor; saving (status -1)
            // skips this check.
            if(status==1&&TextUtils.isEmpty(department_id)&&uploaddatas.size()<=0){
                ToastUtils.shortgmsg(context,"请选择派发方或者执行方");
            }else {
                if (!TextUtils.isEmpty(department_id)) {
                    map.put("department_id", "" + department_id);
                }
                if (uploaddatas != null && uploaddatas.size() > 0) {
                    // Serialized from Uploaddata, so each row carries both int ids, with the one
                    // not chosen left at Java's default of 0.
                    map.put("performList", JsonUtils.toJSonStr(uploaddatas));
                }

                if (fileIds != null && fileIds.size() > 0) {
                    // Ids of server files the user removed, sent in List.toString form, for
                    // example "[12, 15]".
                    map.put("file_ids", fileIds.toString());
                }

                // Images are added before attachments, so the order of file_name matches the order
                // of files in list.
                ArrayList<File> list = new ArrayList<>();

                List<String> listName = new ArrayList<>();
                for (int i = 0; i < picList.size(); i++) {
                    // Server URLs are skipped: those files already exist remotely and only need to
                    // be kept or marked in fileIds.
                    if (!picList.get(i).startsWith("http")) {
                        list.add(new File(picList.get(i)));

                        // The file name is the last path segment, for example
                        // "/storage/DCIM/a.jpg" gives "a.jpg".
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

                if (listName.size() > 0) {
                    map.put("file_name", JsonUtils.toJSonStr(listName));

                }

                if(status==1) {
                    //分派时未填写内容，需要弹框确认是否继续发送
                    if (StringUtil.isNullOrEmpty(et_supervision_content.getText().toString())) {
                        Util.showDialog(context, "未输入详情，是否继续发送", "取消", "发送", new DialogButtonOnClickListener() {
                            @Override
                            public void onClick(View v) {

                            }
                        }, new DialogButtonOnClickListener() {
                            @Override
                            public void onClick(View v) {
                                send(map, list);
                            }
                        });
                    } else {
                        send(map, list);
                    }
                }else {
                    send(map, list);
                }

            }
        }

    }

    /**
     * Adds the details text, shows a progress dialog and queues one multipart POST to
     * ConstantUtils.overseeAdd with files under the part name "addFiles". The dialog is dismissed
     * in both callbacks; the screen finishes with RESULT_OK only when errcode is "200".
     */
    private void send(HashMap<String, String> map, ArrayList<File> list) {
        map.put("details", et_supervision_content.getText().toString());
        final Dialog dialog = Util.createProgressDialog(context, "正在上传...");
        Util.showDialog(dialog, context);

        // One Volley queue is built on the first send and reused for later sends.
        if (mQueue == null) {
            mQueue = Volley.newRequestQueue(context);
        }
        MultipartRequest mr = new MultipartRequest(ConstantUtils.overseeAdd, new Response.ErrorListener() {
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
                    // The body is read as JSON; a missing "errcode" or "msg" key or a non-JSON
                    // body ends up in the catch block as a generic failure toast.
                    JSONObject json = new JSONObject(response.toString());
                    String str = json.getString("errcode");
                    String msg = json.getString("msg");
                    if ("200".equals(str)) {
                        ToastUtils.shortgmsg(context, "上传成功");
                        // The launching intent is returned as the result so the caller can refresh
                        // after a successful upload.
                        Intent intent = getIntent();
                        setResult(RESULT_OK, intent);
                        finish();
                    } else {
                        ToastUtils.shortgmsg(context, msg);
                    }
                } catch (Exception e) {
                    ToastUtils.shortgmsg(context, "请求失败");
                }
            }
        }, "addFiles", list, map) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                // token may be null if nothing was stored under "token"; it is sent as stored,
                // with no scheme prefix.
                headers.put("Authorization", token);
                return headers;
            }
        };
        // 10-second timeout, 0 retries and backoff multiplier 1.0, so a slow upload fails once
        // instead of being posted twice.
        mr.setRetryPolicy(new DefaultRetryPolicy(
                10 * 1000,
                0,
                1.0f));
        mQueue.add(mr);
    }

    /**
     * Loads the stored record with a GET to ConstantUtils.overseeDetails, passing id and type 1 as
     * query parameters and the token as Authorization header. loadStart, loadSuccess and loadNonet
     * from BaseActivity drive the loading state, and loadNonet enables onReloadClick to retry.
     */
    private void getData() {
        String url = ConstantUtils.overseeDetails;
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.configDefaultHttpCacheExpiry(1000);
        httpUtils.configDefaultHttpCacheExpiry(1000);
        RequestParams params = new RequestParams();
        params.addHeader("Authorization", token);
        params.addQueryStringParameter("id", supervise_id);
        params.addQueryStringParameter("type", "1");

        loadStart();
        httpUtils.send(HttpRequest.HttpMethod.GET, url, params,
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        loadSuccess();

                        UtilLog.e("tag", responseInfo.result.toString());
                        try {
                            JSONObject json = new JSONObject(responseInfo.result);
                            String str = json.getString("errcode");
                            String msg = json.getString("msg");
                            // On success the "msg" field holds the record itself as JSON, which is
                            // mapped to OverseeDetail before setData fills the form.
                            if (str.equals("200")) {
                                superviseDetail = JsonUtils.ToGson(msg,OverseeDetail.class);
                                setData();
                            } else {
                                ToastUtils.shortgmsg(context,
                                        "请求失败" + msg);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            loadNonet();
                            ToastUtils.shortgmsg(context, "请求失败");
                        }
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        loadNonet();
                        ToastUtils.shortgmsg(context,
                                "请求失败,请检查网络");
                    }
                });

    }

    /**
     * Copies the loaded record into the form and into the shared lists. Files with file_type "1"
     * go into the image strip with their oversee_mime_id, so removing one records that id; others
     * go into the attachment strip. If child tasks exist the executor mode is set up, otherwise
     * the sending department mode.
     */
    private void setData() {
        et_supervision_title.setText(superviseDetail.overseeDetails.title);
        et_supervision_content.setText(superviseDetail.overseeDetails.details);

        expectCompleteTime=superviseDetail.overseeDetails.expect_complete_time;
        // substring(0, 11) keeps the first eleven characters of the formatted date; a shorter
        // string from parseTime would throw StringIndexOutOfBoundsException.
        tv_expect_complete_time.setText(TimeUtil.parseTime(expectCompleteTime,TimeUtil.ZI_YMD_HMS).substring(0,11));
        if (superviseDetail.overseeDetails.fileList != null && superviseDetail.overseeDetails.fileList.size() > 0) {
            for (int i = 0; i < superviseDetail.overseeDetails.fileList.size(); i++) {
                if ("1".equals(superviseDetail.overseeDetails.fileList.get(i).file_type)) {
                    addPicView(superviseDetail.overseeDetails.fileList.get(i).file_url,superviseDetail.overseeDetails.fileList.get(i).oversee_mime_id);
                } else {
                    addPicToFileView(superviseDetail.overseeDetails.fileList.get(i));
                }
            }
        }

        if(superviseDetail.overseeDetails.overseeSon!=null&&superviseDetail.overseeDetails.overseeSon.size()>0){
            for(int i=0;i<superviseDetail.overseeDetails.overseeSon.size();i++){
                Perform perform=new Perform();

                Uploaddata uploaddata=new Uploaddata();


                perform.expect_complete_time=superviseDetail.overseeDetails.overseeSon.get(i).expect_complete_time;
                uploaddata.expect_complete_time=superviseDetail.overseeDetails.overseeSon.get(i).expect_complete_time;


                perform.user_name=superviseDetail.overseeDetails.overseeSon.get(i).executor_name;
                perform.department_name=superviseDetail.overseeDetails.overseeSon.get(i).executor_perform;

                // A child task names either a department (executor_perform_id set) or a person
                // (executor); the same id is kept as text for display and parsed to int for
                // upload, so a non-numeric id throws NumberFormatException.
                if(!TextUtils.isEmpty(superviseDetail.overseeDetails.overseeSon.get(i).executor_perform_id)){
                    perform.department_id=superviseDetail.overseeDetails.overseeSon.get(i).executor_perform_id;
                    uploaddata.department_id=Integer.parseInt(superviseDetail.overseeDetails.overseeSon.get(i).executor_perform_id);
                }else {
                    perform.department_id=superviseDetail.overseeDetails.overseeSon.get(i).executor;
                    uploaddata.executor_id=Integer.parseInt(superviseDetail.overseeDetails.overseeSon.get(i).executor);
                }


                uploaddatas.add(uploaddata);
                performList.add(perform);
            }

            // A new adapter is set rather than notifying the old one, because chuLiAdapter may
            // still be null on first load.
            chuLiAdapter=new ChuLiAdapter();
            mlv_chuli.setAdapter(chuLiAdapter);

            iv_send.setSelected(false);
            iv_execute.setSelected(true);

            // Executor mode clears the sending department so submit will not send both.
            department_name="";
            department_id="";
            tv_send.setText(department_name);
        }else{
            department_name=superviseDetail.overseeDetails.executor_perform;
            department_id=superviseDetail.overseeDetails.executor_perform_id;
            tv_send.setText(department_name);

            iv_send.setSelected(true);
            iv_execute.setSelected(false);

            // Sending department mode leaves performList empty, and the fresh adapter shows no
            // rows.
            performList.clear();
            chuLiAdapter=new ChuLiAdapter();
            mlv_chuli.setAdapter(chuLiAdapter);
        }


    }

    @Override
    public void onReloadClick() {
        super.onReloadClick();
        getData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stopping the queue on destroy keeps pending uploads from calling back into a finished
        // screen.
        if (mQueue != null) {
            mQueue.stop();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored for every request code, so earlier choices stay
        // unchanged.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case TO_XIANGCE:
                    // The album result and the camera result are both turned into a local path and
                    // shown with an empty mime id, since neither file exists on the server yet.
                    String path = AlbumUtils.getAlbumPath(data, context);
                    addPicView(path,"");
                    break;
                case TO_ZHAOXIANGJI:
                    String photoPath = AlbumUtils.getPhoto(data, context);
                    addPicView(photoPath,"");
                    break;
                case ADD_DEPART:
                    selectDepartmentList=(ArrayList<Perform>)data.getSerializableExtra("selectDepartmentList");
                    selectPeopleList=(ArrayList<Perform>)data.getSerializableExtra("selectPeopleList");
                    // The picker's result replaces the former executors rather than adding to
                    // them; both lists are cleared so they stay in step.
                    performList.clear();
                    uploaddatas.clear();
                    if(selectDepartmentList!=null&&selectDepartmentList.size()>0){
                        for(int i=0;i<selectDepartmentList.size();i++){
                            Uploaddata uploaddata=new Uploaddata();
                            // Department ids arrive as strings in Perform and are parsed to int; a
                            // non-numeric id throws NumberFormatException.
                            uploaddata.department_id=Integer.parseInt(selectDepartmentList.get(i).department_id);
                            uploaddata.expect_complete_time=selectDepartmentList.get(i).expect_complete_time;
                            uploaddatas.add(uploaddata);
                        }
                        performList.addAll(selectDepartmentList);
                    }

                    if(selectPeopleList!=null&&selectPeopleList.size()>0){
                        for(int i=0;i<selectPeopleList.size();i++){
                            Uploaddata uploaddata=new Uploaddata();
                            // For people the picker also puts the person's id in
                            // Perform.department_id, which is why it is read from that field into
                            // executor_id.
                            uploaddata.executor_id=Integer.parseInt(selectPeopleList.get(i).department_id);
                            uploaddata.expect_complete_time=selectPeopleList.get(i).expect_complete_time;
                            uploaddatas.add(uploaddata);
                        }
                        performList.addAll(selectPeopleList);
                    }
                    chuLiAdapter=new ChuLiAdapter();
                    mlv_chuli.setAdapter(chuLiAdapter);


                    iv_send.setSelected(false);
                    iv_execute.setSelected(true);

                    // Choosing executors clears the sending department, keeping the two modes
                    // exclusive for submit.
                    department_name="";
                    department_id="";
                    tv_send.setText(department_name);
                    break;
                case ADD_SEND_LB:
                    // Choosing a sending department drops every executor row, the reverse of the
                    // ADD_DEPART case.
                    department_name=data.getStringExtra("department_name");
                    department_id=data.getStringExtra("department_id");
                    tv_send.setText(department_name);

                    iv_send.setSelected(true);
                    iv_execute.setSelected(false);

                    performList.clear();
                    uploaddatas.clear();
                    ChuLiAdapter chuAdapter = new ChuLiAdapter();
                    mlv_chuli.setAdapter(chuAdapter);
                    break;
            }
        }
    }

    /**
     * Appends a thumbnail for one image path or URL to the image strip and to picList. Its tag
     * starts as its index, long-press removes it after confirmation and re-tags the rest, and a
     * tap opens the full-screen viewer on the whole list.
     */
    private void addPicView(final String picPath,final String oversee_mime_id) {
        picList.add(picPath);

        View view = AddViewToLinearLayout.addView(context, 1, picPath);
        // The tag is the child count before adding, which equals the new entry's index in picList
        // as long as both grow together.
        view.setTag(ll_pic.getChildCount());
        ll_pic.addView(view);
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                Util.showDialog(context, "是否删除?", "是", "否", new DialogButtonOnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int index = (int) view.getTag();
                        // Removing a server image records its oversee_mime_id in fileIds so the
                        // next submit can tell the server; local images are just dropped.
                        if(picPath.startsWith("http")){
                            fileIds.add(oversee_mime_id);
                        }
                        picList.remove(index);
                        ll_pic.removeView(view);
                        // Tags are renumbered after removal; for example deleting index 1 of three
                        // images makes the old index 2 become 1, so later deletions still hit the
                        // right picList entry.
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
                // The viewer starts at the last entry equal to picPath; if the same path was added
                // twice, the later one wins.
                int startIndex = 0;
                List<String> list = new ArrayList<String>();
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
    }

    private void showImageViewPicker() {
        // Two-button dialog: the first opens the gallery (TO_XIANGCE) and the second the camera
        // (TO_ZHAOXIANGJI); both results come back through onActivityResult.
        Util.showDialog(context, "选择图片方式", "相册", "拍照", new DialogButtonOnClickListener() {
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
                String SDState = Environment.getExternalStorageState();
                // The camera is only started when external storage reports MEDIA_MOUNTED;
                // otherwise a toast is shown.
                if (!SDState.equals(Environment.MEDIA_MOUNTED)) {
                    ToastUtils.shortgmsg(context, "SD卡不可用！");
                } else {
                    Intent camera = new Intent(
                            MediaStore.ACTION_IMAGE_CAPTURE);
                    startActivityForResult(camera, TO_ZHAOXIANGJI);
                }
            }
        });
    }

    private void initData() {
        // Makes the title field focusable and focused on open, so typing starts there.
        et_supervision_title.setFocusable(true);
        et_supervision_title.setFocusableInTouchMode(true);
        et_supervision_title.requestFocus();
        et_supervision_title.requestFocusFromTouch();

    }

    private void bindViews() {
        iv_take_photo = (ImageView) findViewById(R.id.iv_take_photo);
        rl_back = (RelativeLayout) findViewById(R.id.rl_back);
        ll_all = (LinearLayout) findViewById(R.id.ll_all);
        ll_pic = (LinearLayout) findViewById(R.id.ll_pic);

        et_supervision_title = (EditText) findViewById(R.id.et_supervision_title);
        tv_submit_assign = (TextView) findViewById(R.id.tv_submit_assign);
        et_supervision_content = (EditText) findViewById(R.id.et_supervision_content);
        tv_expect_complete_time = (TextView) findViewById(R.id.tv_expect_complete_time);
        iv_execute_depart = (ImageView) findViewById(R.id.iv_execute_depart);
        mlv_chuli=(MyListView)findViewById(R.id.mlv_chuli);
        tv_title=(TextView)findViewById(R.id.tv_title);
        tv_save=(TextView)findViewById(R.id.tv_save);
        iv_execute=(ImageView)findViewById(R.id.iv_execute);
        iv_send=(ImageView)findViewById(R.id.iv_send);
        iv_add_send=(ImageView)findViewById(R.id.iv_add_send);
        tv_send=(TextView) findViewById(R.id.tv_send);
        iv_add_attachment=(ImageView) findViewById(R.id.iv_add_attachment);
        ll_attachment=(LinearLayout) findViewById(R.id.ll_attachment);
    }

    /**
     * Reads the token and user id from preferences and the optional record id from the intent; a
     * missing "supervise_id" extra leaves it null, which means create mode.
     */
    private void fetchIntent() {
        token = SpUtils.getInstance(context).getString("token", null);
        userId=SpUtils.getInstance(context).getString("user_id", null);
        supervise_id=getIntent().getStringExtra("supervise_id");
    }

    /**
     * Shows a bottom time picker popup. Picker changes go into a one-element array, a local array
     * being a mutable holder that the listeners can write, and are copied to expectCompleteTime
     * only on confirm.
     */
    private void showTimePicker() {
        final PopupWindow pw_timepicker = new PopupWindow(context);
        pw_timepicker.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        pw_timepicker.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        View view = View.inflate(context, R.layout.pw_show_time_picker, null);
        TimePickerView tpv_base = (TimePickerView) view.findViewById(R.id.tpv_base);
        TextView tv_cancle = (TextView) view.findViewById(R.id.tv_cancle);
        TextView tv_submit = (TextView) view.findViewById(R.id.tv_submit);
        TextView tv_clear = (TextView) view.findViewById(R.id.tv_clear);
        final String[] pickedTime = new String[1];
        tpv_base.setOnTimeChangeListener(new TimePickerView.OnTimeChangeListener() {
            @Override
            public void getTime(String time) {
                pickedTime[0] = TimeUtil.createTime(time, TimeUtil.ZI_YMD_HMS);
            }

        });
        tv_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirm keeps the previous deadline when the wheel was not moved; if there is
                // none either, the current time becomes the deadline.
                if (pickedTime[0] != null) {
                    expectCompleteTime = pickedTime[0];
                }
                if (expectCompleteTime != null) {
                    tv_expect_complete_time.setText(TimeUtil.parseTime(expectCompleteTime, TimeUtil.ZI_YMD_HMS).substring(0, 11));
                } else {
                    expectCompleteTime = TimeUtil.createTime(TimeUtil.getCurTime(TimeUtil.ZI_YMD_HMS), TimeUtil.ZI_YMD_HMS);
                    tv_expect_complete_time.setText(TimeUtil.getCurTime().substring(0, 11));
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
                // Clear resets the deadline to null, so submit will again ask for a time.
                tv_expect_complete_time.setText("请选择时间");
                expectCompleteTime = null;
                pw_timepicker.dismiss();
            }
        });

        Util.setScreenAlpha(this, 0.7f);
        pw_timepicker.setContentView(view);
        pw_timepicker.setBackgroundDrawable(new BitmapDrawable());
        pw_timepicker.setFocusable(true);
        pw_timepicker.setOutsideTouchable(true);
        pw_timepicker.setAnimationStyle(R.style.PopupwindowBottomAnimation);
        pw_timepicker.showAtLocation(ll_all, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        pw_timepicker.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                Util.setScreenAlpha(AddNewSuperviseActivity.this, 1f);
            }
        });
    }

    /**
     * Receives files returned to this activity under the "path" and "type" extras; the path is
     * added to attachmentList before addAttachment, which relies on that for its tag.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        String path=intent.getStringExtra("path");
        String type=intent.getStringExtra("type");
        attachmentList.add(path);
        addAttachment(path,type);
    }

    /**
     * Builds one attachment thumbnail for a local file: the icon depends on the type code, the
     * label is the last path segment, and long-press removes it after confirmation. Taps open
     * types "4", "9" and "5" in an outside viewer with the matching MIME type; other types do
     * nothing on tap.
     */
    private void addAttachment(final String path, final String type) {
        final ArrayList<String> urllist = new ArrayList<>();
        final ArrayList<String> namelist = new ArrayList<>();
        urllist.add(path);
        namelist.add(type);
        BitmapUtils bitmapUtils = new BitmapUtils(context);
        View view = LayoutInflater.from(context).inflate(R.layout.base_item_attachment, null);
        ImageView iv = (ImageView) view.findViewById(R.id.iv_task_content);
        TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(Util.dip2px(context, 60), Util.dip2px(context, 60));
        params.rightMargin = Util.dip2px(context, 10);
        // attachmentList already holds the new path, so size minus one is its index and also this
        // view's position in ll_attachment.
        view.setTag(attachmentList.size()-1);
        iv.setScaleType(ImageView.ScaleType.FIT_XY);

        String[] strs = path.split("/");
        tv_name.setText("" + strs[strs.length - 1]);

        // Only type "1" loads the file itself as the thumbnail, with history_jpg shown while
        // loading and on failure; the other codes use fixed icons, and an unknown or empty type
        // leaves the image blank.
        if (!StringUtil.isNullOrEmpty(type)) {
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


        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                Util.showDialog(context, "是否删除?", "是", "否", new DialogButtonOnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Removes the view and its list entry, then renumbers all tags so each
                        // still equals its position after the shift.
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
            public void onClick(View v) {
                if ("4".equals(type)) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    Uri uri = Uri.fromFile(new File(path));
                    intent.setDataAndType(uri, "application/msword");
                    // A missing viewer app raises ActivityNotFoundException, which is caught and
                    // only logged, so the tap then has no visible effect.
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                } else if ("9".equals(type)) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    Uri uri = Uri.fromFile(new File(path));
                    intent.setDataAndType(uri, "application/vnd.ms-excel");
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                } else if ("5".equals(type)) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    Uri uri = Uri.fromFile(new File(path));
                    intent.setDataAndType(uri, "application/pdf");
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            }
        });


        ll_attachment.addView(view);
    }

    /**
     * Server-side ids (oversee_mime_id) of images and attachments removed while editing; submit
     * sends them as "file_ids".
     */
    private List<String> fileIds=new ArrayList<>();

    /**
     * Builds an attachment thumbnail for a server file from the loaded record. Icons are set only
     * for URLs starting with "http". Long-press removes it and records its id in fileIds, and a
     * tap opens a viewer chosen by file_type.
     */
    private void addPicToFileView(final OverseeDetail.OverseeDetails.OverFile overFile) {
        // The URL goes into attachmentList so the ordering with ll_attachment holds, but submit
        // skips it as an "http" entry.
        attachmentList.add(overFile.file_url);

        final ArrayList<String> urllist = new ArrayList<>();
        final ArrayList<String> namelist = new ArrayList<>();
        urllist.add(overFile.file_url);
        namelist.add(overFile.file_name);
        BitmapUtils bitmapUtils = new BitmapUtils(context);
        View view = LayoutInflater.from(context).inflate(R.layout.base_item_attachment, null);
        ImageView iv = (ImageView) view.findViewById(R.id.iv_task_content);
        TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(Util.dip2px(context, 60), Util.dip2px(context, 60));
        params.rightMargin = Util.dip2px(context, 10);
        // Same index rule as addAttachment: the child count before addView equals the new entry's
        // index in attachmentList.
        view.setTag(ll_attachment.getChildCount());
        iv.setScaleType(ImageView.ScaleType.FIT_XY);

        tv_name.setText("" + overFile.file_name);

        if (!StringUtil.isNullOrEmpty(overFile.file_url) && overFile.file_url.startsWith("http")) {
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


        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                Util.showDialog(context, "是否删除?", "是", "否", new DialogButtonOnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int index = (int) view.getTag();
                        // Removal is by position here; the tag and list index match because every
                        // add and remove keeps the two in step.
                        ll_attachment.removeViewAt(index);
                        attachmentList.remove(index);
                        for (int i = 0; i < ll_attachment.getChildCount(); i++) {
                            ll_attachment.getChildAt(i).setTag(i);
                        }

                        // The id is parsed to int and back to text, which drops leading zeros (for
                        // example "007" becomes "7") and throws NumberFormatException for
                        // non-numeric ids.
                        fileIds.add("" + Integer.parseInt(overFile.oversee_mime_id));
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

                // Type "0" has no action on tap; the other codes either open the image viewer,
                // open the PDF screen, or call Util.openFileListActivity with a mode number per
                // type.
                if ("0".equals(overFile.file_type)) {

                } else if ("1".equals(overFile.file_type)) {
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
                    // PDFs open in MivaNorPdfActivity with the URL, the mime id, module "4" and
                    // cando_pdf set to true.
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
        });

        ll_attachment.addView(view);

    }

    /**
     * Holds the two text views of one executor row so getView looks them up only when a row is
     * first inflated.
     */
    static class ViewHolder
    {
        public TextView tv_department_name,tv_user_name;
    }


    /**
     * Shows performList as rows of department name and user name; it reads the outer list
     * directly, so callers set a new adapter after changing that list.
     */
    private class ChuLiAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return performList.size();
        }

        @Override
        public Object getItem(int position) {
            return performList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0; item ids are not used to tell rows apart.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(context, R.layout.item_chuli, null);
                holder.tv_department_name = (TextView) convertView.findViewById(R.id.tv_department_name);
                holder.tv_user_name=(TextView)convertView.findViewById(R.id.tv_user_name);
                convertView.setTag(holder);
            }else {
                holder= (ViewHolder) convertView.getTag();
            }

            // Null names are shown as empty text so a reused row does not keep the previous row's
            // value.
            if(performList.get(position).department_name!=null){
                holder.tv_department_name.setText(performList.get(position).department_name);
            }else {
                holder.tv_department_name.setText("");
            }

            if(performList.get(position).user_name!=null){
                holder.tv_user_name.setText(performList.get(position).user_name);
            }else {
                holder.tv_user_name.setText("");
            }
            return convertView;
        }
    }

    /**
     * Upload form of one executor row. Only one of the two ids is set per row and the other stays
     * 0; expect_complete_time is copied from the chosen row as given.
     */
    private class Uploaddata implements Serializable{
        public int department_id;
        public int executor_id;
        public String expect_complete_time;
    }
}
