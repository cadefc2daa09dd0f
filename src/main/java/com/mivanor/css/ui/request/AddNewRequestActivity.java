/*
 * Builds and submits a request form with a title, details, an issuing number, one request type and
 * one receiving department, plus pictures, text documents and other attachments. On create it
 * loads the type list and then the department list. Only when an apply_id extra is present does it
 * then fetch that existing request and fill the form, so both lists exist before their selections
 * are marked. Local files and server files share picList, textAttachmentList and attachmentList,
 * told apart by an "http" prefix. Only the local ones are uploaded, while the server ids of
 * deleted server files collect in file_ids. Submitting validates the fields and sends one
 * multipart Volley request whose status comes from the intent, from 0, or is -1 for the save
 * button.
 */
package com.mivanor.css.ui.request;

import android.app.Dialog;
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
import android.widget.GridView;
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
import com.mivanor.css.bean.ApplyTaskBean;
import com.mivanor.css.bean.GetApplyTypes;
import com.mivanor.css.bean.OverseePerformDepartment;
import com.mivanor.css.listener.DialogButtonOnClickListener;
import com.mivanor.css.ui.BaseActivity;
import com.mivanor.css.ui.PicFullScreenShowActivity;
import com.mivanor.css.utils.AddViewToLinearLayout;
import com.mivanor.css.utils.AlbumUtils;
import com.mivanor.css.utils.ConstantUtils;
import com.mivanor.css.utils.JsonUtils;
import com.mivanor.css.utils.MultipartRequest;
import com.mivanor.css.utils.ScrollviewAndListViewUtils;
import com.mivanor.css.utils.SpUtils;
import com.mivanor.css.utils.StringUtil;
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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity that is its own click listener for the header and action views (bindListener passes
 * this), with onClick dispatching by view id; two inner adapters drive the type grid and the
 * department list from shared fields of this class.
 */
public class AddNewRequestActivity extends BaseActivity {

    /**
     * Request codes passed to startActivityForResult in showImageViewPicker and matched again in
     * onActivityResult; the two values must stay distinct or a camera result would be read as an
     * album result.
     */
    private static final int TO_XIANGCE = 1;           // 相册
    private static final int TO_ZHAOXIANGJI = 2;       // 相机

    private ImageView iv_take_text, iv_take_photo, iv_add_attachment;
    private TextView tv_save, tv_submit_assign, tv_title;
    private EditText et_title, et_content, et_code;
    private LinearLayout ll_attachment, ll_all, ll_text, ll_pic;
    private RelativeLayout rl_top, rl_back;
    private MyListView mlv_supervision_send_to;
    private HorizontalScrollView hsv_pic;
    private ScrollView sv_content;
    private SendToUserAdapter sendToUserAdapter;
    private ApplyTypeAdapter applyTypeAdapter;
    private GridView grid_view;
    private PopupWindow pw;
    /**
     * Parsed response of getData; only its apply part is used, copied into applyDetailBean before
     * parseData reads it.
     */
    private ApplyTaskBean applyTaskBean;
    private ApplyTaskBean.ApplyDetailBean applyDetailBean;
    /**
     * Authorization header value, read once from SpUtils in fetchIntent and sent with every GET in
     * this class.
     */
    private String token;
    private String apply_id;    //请示id 新建时为空
    /**
     * Raw status extra of the request being edited. parseData compares it with "6" to lock the
     * issuing number, and the submit button parses it as an int, so it must be a numeric string
     * when present.
     */
    private String status;
    private String apply_type_id; // 编辑时为原请示的apply_type_id 新建时为选择的
    private String department_id; // 编辑时为原请示的receive_unit 新建时为选择的
    /**
     * Receiving departments shown by SendToUserAdapter. getPerformDepartment replaces the list as
     * a whole, and each element's isSelected flag is rewritten from department_id whenever its row
     * is bound.
     */
    private List<OverseePerformDepartment.Department> department = new ArrayList<>();
    /**
     * True for a resubmission: getPerformDepartment then hides the save button and changes the
     * page title, and both adapters turn their selections read-only.
     */
    private boolean againSend;
    /**
     * Decides which list the next file delivered through onNewIntent joins: "1" for text
     * documents, "2" for attachments. onClick sets it before the app chooser opens, and
     * onNewIntent resets it to "0" once a result is handled.
     */
    private String thirdType;
    /**
     * Paths of the pictures in ll_pic, in the same order as its child views. Entries are local
     * paths from the album or camera, or server URLs loaded by parseData.
     */
    private List<String> picList = new ArrayList<>();
    /**
     * Server ids of existing files the user deleted on this screen; request sends them as the JSON
     * array fileIds. Ids are only ever added, never removed.
     */
    private List<Integer> file_ids = new ArrayList<>();
    /**
     * Request types shown in grid_view; getApplyTypes replaces the list, and the element flagged
     * isSelected is the one whose id sits in apply_type_id.
     */
    private List<GetApplyTypes.Apply> applyTypeList = new ArrayList<>();
    private List<String> textAttachmentList = new ArrayList<>(); // 文字文档
    private List<String> attachmentList = new ArrayList<>(); //附件
    /**
     * Volley queue created lazily by the first send and reused by later ones; onDestroy stops it
     * when it exists.
     */
    private RequestQueue mQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setViewLoad(R.layout.activity_add_new_request, R.id.rl_top, R.id.sv_content);
        // fetchIntent must run before getApplyTypes, because the token and apply_id it reads are
        // used by every request and by the success callbacks that decide between new and edit
        // mode.
        fetchIntent();
        bindView();
        bindListener();
        // Starts the load chain getApplyTypes, then getPerformDepartment, then getData in edit
        // mode; the form is filled only at the end of that chain.
        getApplyTypes();
    }

    /**
     * Missing extras leave apply_id and status null, which the rest of the class treats as a new
     * request, and againSend false.
     */
    private void fetchIntent() {
        token = SpUtils.getInstance(context).getString("token", null);
        apply_id = getIntent().getStringExtra("apply_id");
        status = getIntent().getStringExtra("status");
        againSend = getIntent().getBooleanExtra("againSend", false);
    }

    private void bindView() {
        ll_all = (LinearLayout) findViewById(R.id.ll_all);
        rl_top = (RelativeLayout) findViewById(R.id.rl_top);
        rl_back = (RelativeLayout) findViewById(R.id.rl_back);
        tv_title = (TextView) findViewById(R.id.tv_title);
        sv_content = (ScrollView) findViewById(R.id.sv_content);
        et_title = (EditText) findViewById(R.id.et_title);
        et_content = (EditText) findViewById(R.id.et_content);
        grid_view = (GridView) findViewById(R.id.grid_view);
        iv_take_text = (ImageView) findViewById(R.id.iv_take_text);
        ll_text = (LinearLayout) findViewById(R.id.ll_text);
        iv_take_photo = (ImageView) findViewById(R.id.iv_take_photo);
        hsv_pic = (HorizontalScrollView) findViewById(R.id.hsv_pic);
        ll_pic = (LinearLayout) findViewById(R.id.ll_pic);
        iv_add_attachment = (ImageView) findViewById(R.id.iv_add_attachment);
        ll_attachment = (LinearLayout) findViewById(R.id.ll_attachment);
        mlv_supervision_send_to = (MyListView) findViewById(R.id.mlv_supervision_send_to);
        tv_save = (TextView) findViewById(R.id.tv_save);
        tv_submit_assign = (TextView) findViewById(R.id.tv_submit_assign);
        et_code = (EditText) findViewById(R.id.et_code);
    }

    private void bindListener() {
        // The back area and the four action views all route to this activity's onClick.
        rl_back.setOnClickListener(this);
        iv_take_photo.setOnClickListener(this);
        iv_take_text.setOnClickListener(this);
        iv_add_attachment.setOnClickListener(this);
        tv_submit_assign.setOnClickListener(this);
        tv_save.setOnClickListener(this);
    }

    @Override
    public void onReloadClick() {
        super.onReloadClick();
        getApplyTypes();
    }

    @Override
    protected void onDestroy() {
        // mQueue stays null when send was never called, hence the check.
        if (mQueue != null) {
            mQueue.stop();
        }
        super.onDestroy();
    }

    /**
     * Fetches the request named by apply_id, with type=1, and fills the form through parseData. It
     * is only called from getPerformDepartment after both lists have loaded, which parseData
     * relies on to mark selections and to find sendToUserAdapter non-null.
     */
    private void getData() {
        String url = ConstantUtils.getApplyTwo;
        HttpUtils httpUtils = new HttpUtils();
        // Sets both the current and the default cache expiry of this HttpUtils instance to 1000
        // ms, so a GET for the same request within one second may be served from cache.
        httpUtils.configCurrentHttpCacheExpiry(1000);
        httpUtils.configDefaultHttpCacheExpiry(1000);
        RequestParams params = new RequestParams();
        params.addHeader("Authorization", token);
        params.addQueryStringParameter("apply_id", apply_id);
        params.addQueryStringParameter("type", "1");
        UtilLog.e("tag", "apply_id" + apply_id);
        httpUtils.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // In edit mode this is the only loadSuccess call; the two list callbacks skip
                // theirs while apply_id is set, so the page keeps its loading state until this
                // response arrives.
                loadSuccess();
                UtilLog.e("tag", responseInfo.result.toString());
                try {
                    JSONObject json = new JSONObject(responseInfo.result);
                    String str = json.getString("errcode");
                    String msg = json.getString("msg");
                    // errcode and msg must both be present, or getString throws a JSONException
                    // and the page shows its reload state.
                    if (str.equals("200")) {
                        applyTaskBean = JsonUtils.ToGson(msg,
                                ApplyTaskBean.class);
                        // errcode 200 without an apply object counts as no data; msg is then shown
                        // as a toast and loadNoData is called.
                        if (applyTaskBean.apply != null) {
                            applyDetailBean = applyTaskBean.apply;
                            parseData();
                        } else {
                            ToastUtils.shortgmsg(context, msg);
                            loadNoData();
                        }
                    } else {
                        // Any other errcode is also treated as no data rather than as a network
                        // failure.
                        loadNoData();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    loadNonet();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                UtilLog.e("tag", "" + e.toString());
                loadNonet();
            }
        });
    }

    /**
     * Copies applyDetailBean into the form. Selections are marked by matching ids in the already
     * loaded lists, which also sets department_id and apply_type_id for request to validate; if no
     * id matches, that field stays null and submit asks for a choice. Files are split by kind:
     * mime_type "1" goes to the picture strip with its server id, anything else to the attachment
     * row, while textFiles go to the text row.
     */
    private void parseData() {
        et_title.setText(applyDetailBean.title);
        if (!TextUtils.isEmpty(applyDetailBean.des)) {
            et_content.setText(applyDetailBean.des);
        }
        // Status "6" makes the issuing number read-only; its text is still filled in below and
        // sent on submit.
        if ("6".equals(status)) {
            et_code.setFocusable(false);
            et_code.setEnabled(false);
        }
        if (!TextUtils.isEmpty(applyDetailBean.hair_number)) {
            et_code.setText(applyDetailBean.hair_number);
        }
        // Each matching department is flagged, but SendToUserAdapter.getView recomputes the flags
        // from department_id on every bind, so department_id is what decides the shown selection.
        for (int i = 0; i < department.size(); i++) {
            if (department.get(i).department_id.equals(applyDetailBean.receive_unit)) {
                department.get(i).isSelected = true;
                department_id = department.get(i).department_id;
            }
        }
        // The adapter exists here because getPerformDepartment creates it before calling getData.
        sendToUserAdapter.notifyDataSetChanged();

        for (int i = 0; i < applyTypeList.size(); i++) {
            if (applyTypeList.get(i).apply_type_id.equals(applyDetailBean.apply_type_id)) {
                applyTypeList.get(i).isSelected = true;
                apply_type_id = applyTypeList.get(i).apply_type_id;
            }
        }
        applyTypeAdapter.notifyDataSetChanged();

        // Each text file is added in server order, so textAttachmentList positions follow ll_text
        // children.
        if (applyDetailBean.textFiles != null && applyDetailBean.textFiles.size() > 0) {
            for (int i = 0; i < applyDetailBean.textFiles.size(); i++) {
                //添加文字文件
                addTextToFileView(applyDetailBean.textFiles.get(i), applyDetailBean.textFiles);
            }
        }
        if (applyDetailBean.files != null && applyDetailBean.files.size() > 0) {
            for (int i = 0; i < applyDetailBean.files.size(); i++) {
                //添加图片或附件
                if ("1".equals(applyDetailBean.files.get(i).mime_type)) {
                    addPicView(applyDetailBean.files.get(i).mime, applyDetailBean.files.get(i).apply_mime_id);
                } else {
                    addPicToFileView(applyDetailBean.files.get(i));
                }
            }
        }
    }

    /**
     * First step of the load chain: loadStart, fetch the types, build the grid adapter, then call
     * getPerformDepartment. A non-200 errcode, a JSON error or an HTTP failure calls loadNonet and
     * stops the chain there.
     */
    private void getApplyTypes() {
        String url = ConstantUtils.getApplyTypes;
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addHeader("Authorization", token);
        loadStart();
        httpUtils.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // For a new request each list step calls loadSuccess as soon as its own data
                // arrives; for an edit this is left to getData.
                if (TextUtils.isEmpty(apply_id)) {
                    loadSuccess();
                }
                UtilLog.e("tag", responseInfo.result.toString());
                try {
                    JSONObject json = new JSONObject(responseInfo.result);
                    String str = json.getString("errcode");
                    String msg = json.getString("msg");
                    if (str.equals("200")) {
                        GetApplyTypes getApplyTypes = JsonUtils.ToGson(msg, GetApplyTypes.class);
                        // The parsed list replaces the field, so the adapter built next reads the
                        // fresh list through applyTypeList.
                        applyTypeList = getApplyTypes.applys;
                        applyTypeAdapter = new ApplyTypeAdapter();
                        grid_view.setAdapter(applyTypeAdapter);
                        // The height is computed from the grid's children, so this call must
                        // follow setAdapter.
                        ScrollviewAndListViewUtils.setGridViewHeightBasedOnChildren(grid_view);
                        getPerformDepartment();
                    } else {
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

    /**
     * Second step of the load chain: loads the receiving departments and attaches
     * SendToUserAdapter. In edit mode it also sets the page title and the save button's
     * visibility, then calls getData. A null or empty department list skips all of this, getData
     * included.
     */
    private void getPerformDepartment() {
        String url = ConstantUtils.getDepartmentDoTwo;
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addHeader("Authorization", token);
        httpUtils.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                if (TextUtils.isEmpty(apply_id)) {
                    loadSuccess();
                }
                UtilLog.e("tag", responseInfo.result.toString());
                try {
                    JSONObject json = new JSONObject(responseInfo.result);
                    String str = json.getString("errcode");
                    String msg = json.getString("msg");
                    if (str.equals("200")) {
                        OverseePerformDepartment departments = JsonUtils.ToGson(msg, OverseePerformDepartment.class);
                        if (departments.departments != null && departments.departments.size() > 0) {
                            // The old list object is emptied and the field is then pointed at the
                            // parsed list, which SendToUserAdapter reads on each call.
                            department.clear();
                            department = departments.departments;
                            sendToUserAdapter = new SendToUserAdapter();
                            mlv_supervision_send_to.setAdapter(sendToUserAdapter);
                            if (!TextUtils.isEmpty(apply_id)) {
                                // Resubmission hides the save button, which sends status -1,
                                // leaving only submit; a normal edit shows it.
                                if (againSend) {
                                    tv_save.setVisibility(View.GONE);
                                    tv_title.setText("重新申请");
                                } else {
                                    tv_save.setVisibility(View.VISIBLE);
                                    tv_title.setText("编辑请示");
                                }
                                getData();
                            }
                        }
                    } else {
                        loadNonet();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    loadNonet();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                UtilLog.e("tag", s.toString());
                loadNonet();
            }
        });
    }

    /**
     * Dispatches clicks on the header and action views. thirdType is set before the chooser opens
     * so onNewIntent knows where the returned file belongs, and the string passed to
     * showThirdAttachment is later saved by openThird under third_attachment.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.rl_back:
                finish();
                break;

            case R.id.iv_take_photo:
                showImageViewPicker();
                break;
            case R.id.iv_take_text:
                thirdType = "1";
                showThirdAttachment("newRequestText");
                break;
            case R.id.iv_add_attachment:
                thirdType = "2";
                showThirdAttachment("newRequestAttachment");
                break;
            case R.id.tv_submit_assign:
                // An edited request is submitted with its own status number and a new one with 0;
                // for example a status extra of "3" sends status 3.
                if (!TextUtils.isEmpty(status)) {
                    request(Integer.parseInt(status));
                } else {
                    request(0);
                }
                break;
            case R.id.tv_save:
                // -1 marks a save; request then allows an empty receiving department.
                request(-1);
                break;
        }
    }

    /**
     * Validates the form in a fixed order and builds the fields for send: title, then hair_number,
     * then apply_type_id, then receive_unit, stopping at the first missing value with a toast and
     * sending nothing. The status parameter shadows the field of the same name, as the local token
     * does. Only the receive_unit check depends on status, being skipped for -1.
     */
    private void request(int status) {
        HashMap<String, Object> map = new HashMap<>();
        String token = SpUtils.getInstance(context).getString("token", null);
        map.put("status", status + "");
        if (TextUtils.isEmpty(et_title.getText().toString())) {
            ToastUtils.shortgmsg(context, "标题不能为空！");
        } else {
            map.put("title", et_title.getText().toString());
            // fileIds carries the ids of deleted server files as a JSON array, for example [12,
            // 15]; it is left out when nothing was deleted.
            if (file_ids != null && file_ids.size() > 0) {
                map.put("fileIds", JsonUtils.toJSonStr(file_ids));
            }
            if (TextUtils.isEmpty(et_code.getText().toString())) {
                ToastUtils.shortgmsg(context, "发文编号不能为空！");
            } else {
                map.put("hair_number", et_code.getText().toString());
                if (TextUtils.isEmpty(apply_type_id)) {
                    ToastUtils.shortgmsg(context, "请选择请示类型！");
                } else {
                    map.put("apply_type_id", apply_type_id);
                    if (!TextUtils.isEmpty(department_id)) {
                        map.put("receive_unit", department_id);
                    } else {
                        if (status != -1) {
                            ToastUtils.shortgmsg(context, "请选择接收单位！");
                            return;
                        }
                    }
                    // apply_id is only sent when editing, so its presence tells a new request from
                    // an update.
                    if (!TextUtils.isEmpty(apply_id)) {
                        map.put("apply_id", apply_id);
                    }

                    // Pictures and general attachments share one upload list and one name list.
                    // Only local entries, those not starting with "http", are uploaded, since
                    // server URLs are already stored there. Each name is the last path segment,
                    // for example /sdcard/DCIM/a.jpg gives a.jpg, and listName stays index-aligned
                    // with listAttachment.
                    ArrayList<File> listAttachment = new ArrayList<>();
                    List<String> listName = new ArrayList<>();
                    for (int i = 0; i < picList.size(); i++) {
                        if (!picList.get(i).startsWith("http")) {
                            listAttachment.add(new File(picList.get(i)));
                            String[] strs = picList.get(i).split("/");
                            listName.add(strs[strs.length - 1]);
                        }
                    }
                    for (int i = 0; i < attachmentList.size(); i++) {
                        if (!attachmentList.get(i).startsWith("http")) {
                            listAttachment.add(new File(attachmentList.get(i)));
                            String[] strs = attachmentList.get(i).split("/");
                            listName.add(strs[strs.length - 1]);
                        }
                    }
                    // fileName is only added when at least one local picture or attachment is
                    // uploaded.
                    if (listName.size() > 0) {
                        map.put("fileName", JsonUtils.toJSonStr(listName));
                    }

                    // Text documents get their own file and name lists, sent under the parts
                    // textFiles and textFileName; server URLs are skipped the same way.
                    ArrayList<File> listText = new ArrayList<>();
                    List<String> textName = new ArrayList<>();
                    for (int i = 0; i < textAttachmentList.size(); i++) {
                        if (!textAttachmentList.get(i).startsWith("http")) {
                            listText.add(new File(textAttachmentList.get(i)));
                            String[] strs = textAttachmentList.get(i).split("/");
                            textName.add(strs[strs.length - 1]);
                        }

                    }
                    if (textName.size() > 0) {
                        map.put("textFileName", JsonUtils.toJSonStr(textName));
                    }

                    // Only status 0 with empty details asks for confirmation; the first dialog
                    // button does nothing and the second sends. Every other status sends at once.
                    if (status == 0) {
                        if (StringUtil.isNullOrEmpty(et_content.getText().toString())) {
                            Util.showDialog(context, "未输入详情，是否继续发送", "取消", "发送", new DialogButtonOnClickListener() {
                                @Override
                                public void onClick(View v) {

                                }
                            }, new DialogButtonOnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    send(map, token, listAttachment, listText);
                                }
                            });
                        } else {
                            send(map, token, listAttachment, listText);
                        }
                    } else {
                        send(map, token, listAttachment, listText);
                    }
                }
            }
        }
    }

    /**
     * Uploads everything as one multipart request. nameList and fileList are parallel, part
     * textFiles carrying listText and part files carrying listAttachment, so their order must
     * match. desc is added here, so it is always sent, even when empty.
     */
    private void send(HashMap<String, Object> map, final String token, ArrayList<File> listAttachment, ArrayList<File> listText) {
        List<String> nameList = new ArrayList<>();
        nameList.add("textFiles");
        nameList.add("files");
        List<List<File>> fileList = new ArrayList<>();
        fileList.add(listText);
        fileList.add(listAttachment);
        map.put("desc", et_content.getText().toString());
        // The progress dialog is dismissed in both the error and the response listener, so every
        // outcome closes it.
        final Dialog dialog = Util.createProgressDialog(context, "正在上传...");
        dialog.show();
        // One Volley queue is created on the first send and reused after that.
        if (mQueue == null) {
            mQueue = Volley.newRequestQueue(context);
        }
        MultipartRequest request = new MultipartRequest(ConstantUtils.applyTwo,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        dialog.dismiss();
                        UtilLog.e("tag", "" + error.toString());
                        ToastUtils.shortgmsg(context, "请检查网络连接是否异常");
                    }
                }, new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                UtilLog.e("tag", "返回的结果" + response);
                dialog.dismiss();
                try {
                    JSONObject json = new JSONObject(response.toString());
                    String str = json.getString("errcode");
                    String msg = json.getString("msg");
                    // On errcode 200 the caller gets RESULT_OK with the original intent and this
                    // screen closes. Any other errcode shows the server's msg, and a body that
                    // fails to parse shows a generic failure toast.
                    if ("200".equals(str)) {
                        ToastUtils.shortgmsg(context, "新建成功");
                        Intent intent = getIntent();
                        setResult(RESULT_OK, intent);
                        finish();
                    } else {
                        ToastUtils.shortgmsg(context, msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtils.shortgmsg(context, "提交失败");
                }
            }
        }, nameList, fileList, map) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Volley takes its headers from this override, so the token captured when request
                // ran goes out as Authorization.
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization", token);
                return headers;
            }
        };
        // 10000 ms timeout with 0 retries, so the upload is tried exactly once and the backoff
        // multiplier of 1.0 never applies.
        request.setRetryPolicy(new DefaultRetryPolicy(10000, 0, 1.0f));
        mQueue.add(request);
    }

    /**
     * Shows a bottom popup listing four external apps plus cancel; each choice dismisses the popup
     * and launches its app through openThird with key. The screen is dimmed to 0.7 alpha while the
     * popup is open and set back to 1.0 on dismiss.
     */
    private void showThirdAttachment(final String key) {
        pw = new PopupWindow(context);
        View view = View.inflate(context, R.layout.pw_cad_design, null);
        pw.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
        pw.setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
        pw.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                Util.setScreenAlpha(AddNewRequestActivity.this, 1.0f);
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
                openThird("com.tencent.mm", key);
            }
        });
        tv_two.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pw.dismiss();
                openThird("com.tencent.mobileqq", key);
            }
        });
        tv_three.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pw.dismiss();
                openThird("com.dropbox.android", key);
            }
        });
        tv_four.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pw.dismiss();
                openThird("com.microsoft.skydrive", key);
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
        // A background drawable together with focusable and outside-touchable lets a back press or
        // an outside tap close the popup, which then runs the dismiss listener that restores the
        // alpha.
        pw.setBackgroundDrawable(new BitmapDrawable());
        pw.setFocusable(true);
        pw.setOutsideTouchable(true);
        pw.setAnimationStyle(R.style.PopupwindowBottomAnimation);
        pw.showAtLocation(ll_all, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, -20, 0);
        // This listener replaces the one set above with the same alpha restore.
        pw.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                Util.setScreenAlpha(AddNewRequestActivity.this, 1.0f);
            }
        });
    }

    /**
     * Saves key under third_attachment before leaving, then starts the named package's launch
     * activity. getLaunchIntentForPackage returns null when the package is not installed or has no
     * launch activity, and a toast is shown instead.
     */
    public void openThird(String appName, String key) {
        SpUtils.getInstance(context).save("third_attachment", key);
        PackageManager packageManager = context.getPackageManager();
        Intent intent = packageManager.getLaunchIntentForPackage(appName);
        if (intent == null) {
            ToastUtils.shortgmsg(context, "APP not found!");
        } else {
            startActivity(intent);
        }
    }

    /**
     * Receives a chosen file as path and type extras when this activity gets a new intent. The
     * file joins the text list for thirdType "1" or the attachment list for "2", and is ignored
     * otherwise.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        String path = intent.getStringExtra("path");
        String type = intent.getStringExtra("type");
        if ("1".equals(thirdType)) {
            // The list entry and the row are added together, keeping each row's tag equal to its
            // list index.
            textAttachmentList.add(path);
            addTextAttachment(path, type);
        } else if ("2".equals(thirdType)) {
            attachmentList.add(path);
            addAttachment(path, type);
        }
        // Reset after either branch, so a later unrelated intent adds nothing.
        thirdType = "0";
    }

    /**
     * Adds a row item for a local text document. The view's tag is its position in ll_text, which
     * equals its index in textAttachmentList; with two items already present, the new one gets tag
     * 2.
     */
    private void addTextAttachment(final String path, final String type) {
        final ArrayList<String> urllist = new ArrayList<>();
        final ArrayList<String> namelist = new ArrayList<>();
        urllist.add(path);
        namelist.add(type);
        BitmapUtils bitmapUtils = new BitmapUtils(context);
        View view = LayoutInflater.from(context).inflate(R.layout.base_item_attachment, null);
        ImageView iv = (ImageView) view.findViewById(R.id.iv_task_content);
        TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(Util.dip2px(context, 60),
                Util.dip2px(context, 60));
        params.rightMargin = Util.dip2px(context, 10);
        view.setTag(ll_text.getChildCount());
        iv.setScaleType(ImageView.ScaleType.FIT_XY);
        //根据文件类型显示图标
        String[] strs = path.split("/");
        tv_name.setText("" + strs[strs.length - 1]);
        // The type code picks the icon: "1" loads the file itself as a thumbnail, other codes map
        // to fixed drawables, with "7" and "8" sharing one and "0" and "4" sharing another. An
        // empty or unknown type keeps the layout's default image.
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
                        // Deletion removes the row and the list entry at the tag, then renumbers
                        // the remaining tags from 0 so later deletions still hit the right index.
                        // For example, deleting tag 1 of three items turns the former tag 2 into
                        // 1. remove gets an int here, so it removes by position, not by value.
                        int index = (int) view.getTag();
                        ll_text.removeView(view);
                        textAttachmentList.remove(index);
                        for (int i = 0; i < ll_text.getChildCount(); i++) {
                            ll_text.getChildAt(i).setTag(i);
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
                // Only types "4", "9" and "5" react to a tap, each handing a file URI and a
                // matching MIME type to an ACTION_VIEW activity; other types ignore taps.
                if ("4".equals(type)) {
                    Intent intent = new Intent("android.intent.action.VIEW");
                    intent.addCategory("android.intent.category.DEFAULT");
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    Uri uri = Uri.fromFile(new File(path));
                    intent.setDataAndType(uri, "application/msword");
                    startActivity(intent);
                } else if ("9".equals(type)) {
                    Intent intent = new Intent("android.intent.action.VIEW");
                    intent.addCategory("android.intent.category.DEFAULT");
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    Uri uri = Uri.fromFile(new File(path));
                    intent.setDataAndType(uri, "application/vnd.ms-excel");
                    startActivity(intent);
                } else if ("5".equals(type)) {
                    Intent intent = new Intent("android.intent.action.VIEW");
                    intent.addCategory("android.intent.category.DEFAULT");
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    Uri uri = Uri.fromFile(new File(path));
                    intent.setDataAndType(uri, "application/pdf");
                    startActivity(intent);
                }
            }
        });
        ll_text.addView(view);
    }

    /**
     * Adds a row item for a text document already on the server, called from parseData. Its URL
     * goes into textAttachmentList so positions stay aligned with ll_text, and because it starts
     * with "http" request does not upload it again. textFiles is the full server list, used to
     * build the image gallery on tap.
     */
    private void addTextToFileView(final ApplyTaskBean.ApplyDetailBean.TextFileBean textFileBean, final List<ApplyTaskBean.ApplyDetailBean.TextFileBean> textFiles) {
        textAttachmentList.add(textFileBean.mime);
        final ArrayList<String> urllist = new ArrayList<>();
        final ArrayList<String> namelist = new ArrayList<>();
        urllist.add(textFileBean.mime);
        namelist.add(textFileBean.name);
        BitmapUtils bitmapUtils = new BitmapUtils(context);
        View view = LayoutInflater.from(context).inflate(R.layout.base_item_attachment, null);
        ImageView iv = (ImageView) view.findViewById(R.id.iv_task_content);
        TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(Util.dip2px(context, 60),
                Util.dip2px(context, 60));
        params.rightMargin = Util.dip2px(context, 10);
        view.setTag(ll_text.getChildCount());
        iv.setScaleType(ImageView.ScaleType.FIT_XY);
        //根据文件类型显示图标
        tv_name.setText("" + textFileBean.name);
        if (!StringUtil.isNullOrEmpty(textFileBean.mime)) {
            // Icons are only set for server URLs. The codes match those of addTextAttachment but
            // are read from mime_type, on which equals is called, so mime_type must not be null
            // here.
            if (textFileBean.mime.startsWith("http")) { // 服务器地址显示
                if (textFileBean.mime_type.equals("1")) {
                    bitmapUtils.configDefaultLoadingImage(R.drawable.history_jpg);
                    bitmapUtils.configDefaultLoadFailedImage(R.drawable.history_jpg);
                    bitmapUtils.display(iv, textFileBean.mime);
                } else if (textFileBean.mime_type.equals("2")) {
                    iv.setImageDrawable(getResources().getDrawable(R.drawable.history_wav));
                } else if (textFileBean.mime_type.equals("3")) {
                    iv.setImageDrawable(getResources().getDrawable(R.drawable.history_mp3));
                } else if (textFileBean.mime_type.equals("4")) {
                    iv.setImageDrawable(getResources().getDrawable(R.drawable.history_doc));
                } else if (textFileBean.mime_type.equals("5")) {
                    iv.setImageDrawable(getResources().getDrawable(R.drawable.history_pdf));
                } else if (textFileBean.mime_type.equals("6")) {
                    iv.setImageDrawable(getResources().getDrawable(R.drawable.history_cad));
                } else if (textFileBean.mime_type.equals("7")) {
                    iv.setImageDrawable(getResources().getDrawable(R.drawable.history_html));
                } else if (textFileBean.mime_type.equals("8")) {
                    iv.setImageDrawable(getResources().getDrawable(R.drawable.history_html));
                } else if (textFileBean.mime_type.equals("9")) {
                    iv.setImageDrawable(getResources().getDrawable(R.drawable.history_xls));
                } else if (textFileBean.mime_type.equals("0")) {
                    iv.setImageDrawable(getResources().getDrawable(R.drawable.history_doc));
                }
            }
        }
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                Util.showDialog(context, "是否删除?", "是", "否", new DialogButtonOnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Deletion also records the server id in file_ids for the next submit;
                        // apply_mime_id must be a decimal integer string or parseInt throws.
                        int index = (int) view.getTag();
                        ll_text.removeViewAt(index);
                        textAttachmentList.remove(index);
                        for (int i = 0; i < ll_text.getChildCount(); i++) {
                            ll_text.getChildAt(i).setTag(i);
                        }
                        file_ids.add(Integer.parseInt(textFileBean.apply_mime_id));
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
                // A type "1" item opens a gallery of only the image-type text files, with
                // startIndex being this file's position in that filtered list; for types [4, 1, 1]
                // with the third tapped, the gallery gets two URLs and startIndex 1. Other types
                // pass the single URL and name to a viewer chosen per type, with "5" going to the
                // PDF activity; "0" does nothing.
                if (!"0".equals(textFileBean.mime_type)) {
                    if ("1".equals(textFileBean.mime_type)) {
                        Intent intent = new Intent(context, PicFullScreenShowActivity.class);
                        Bundle bundle = new Bundle();
                        List<String> list = new ArrayList<>();
                        int startIndex = 0;
                        for (int i = 0; i < textFiles.size(); i++) {
                            if ("1".equals(textFiles.get(i).mime_type)) {
                                if (textFileBean.mime.equals(textFiles.get(i).mime)) {
                                    startIndex = list.size();
                                }
                                list.add(textFiles.get(i).mime);
                            }
                        }
                        bundle.putSerializable("imgPath", (Serializable) list);
                        bundle.putInt("startIndex", startIndex);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    } else if ("2".equals(textFileBean.mime_type)) {
                        Util.openFileListActivity(context, 1, urllist, namelist);
                    } else if ("3".equals(textFileBean.mime_type)) {
                        Util.openFileListActivity(context, 1, urllist, namelist);
                    } else if ("4".equals(textFileBean.mime_type)) {
                        Util.openFileListActivity(context, 3, urllist, namelist);
                    } else if ("5".equals(textFileBean.mime_type)) {
                        Intent intent = new Intent(context, MivaNorPdfActivity.class);
                        intent.putExtra("url_path", textFileBean.mime);
                        intent.putExtra("mime_id", textFileBean.apply_mime_id);
                        intent.putExtra("modulel", "2");
                        intent.putExtra("cando_pdf", true);
                        startActivity(intent);
                    } else if ("6".equals(textFileBean.mime_type)) {
                        Util.openFileListActivity(context,
                                7, urllist, namelist);
                    } else if ("7".equals(textFileBean.mime_type)) {
                        Util.openFileListActivity(context, 6, urllist, namelist);
                    } else if ("8".equals(textFileBean.mime_type)) {
                        Util.openFileListActivity(context, 6, urllist, namelist);
                    } else if ("9".equals(textFileBean.mime_type)) {
                        Util.openFileListActivity(context, 5, urllist, namelist);
                    }
                }
            }
        });
        ll_text.addView(view);
    }

    /**
     * Works like addTextAttachment but for general attachments, so tags index attachmentList and
     * the children of ll_attachment.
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
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(Util.dip2px(context, 60),
                Util.dip2px(context, 60));
        params.rightMargin = Util.dip2px(context, 10);
        view.setTag(ll_attachment.getChildCount());
        iv.setScaleType(ImageView.ScaleType.FIT_XY);
        //根据文件类型显示图标
        String[] strs = path.split("/");
        tv_name.setText("" + strs[strs.length - 1]);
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
                        // Removal and renumbering keep the tags of ll_attachment equal to
                        // attachmentList positions.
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
                // Same tap handling as for local text documents: only "4", "9" and "5" open an
                // ACTION_VIEW activity.
                if ("4".equals(type)) {
                    Intent intent = new Intent("android.intent.action.VIEW");
                    intent.addCategory("android.intent.category.DEFAULT");
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    Uri uri = Uri.fromFile(new File(path));
                    intent.setDataAndType(uri, "application/msword");
                    startActivity(intent);
                } else if ("9".equals(type)) {
                    Intent intent = new Intent("android.intent.action.VIEW");
                    intent.addCategory("android.intent.category.DEFAULT");
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    Uri uri = Uri.fromFile(new File(path));
                    intent.setDataAndType(uri, "application/vnd.ms-excel");
                    startActivity(intent);
                } else if ("5".equals(type)) {
                    Intent intent = new Intent("android.intent.action.VIEW");
                    intent.addCategory("android.intent.category.DEFAULT");
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    Uri uri = Uri.fromFile(new File(path));
                    intent.setDataAndType(uri, "application/pdf");
                    startActivity(intent);
                }
            }
        });
        ll_attachment.addView(view);
    }

    /**
     * Adds a server attachment to the attachment row; parseData sends mime_type "1" files to
     * addPicView instead. Its URL enters attachmentList to keep indexes aligned and is skipped by
     * the upload because it starts with "http".
     */
    private void addPicToFileView(final ApplyTaskBean.ApplyDetailBean.FileBean fileBean) {
        attachmentList.add(fileBean.mime);
        final ArrayList<String> urllist = new ArrayList<>();
        final ArrayList<String> namelist = new ArrayList<>();
        urllist.add(fileBean.mime);
        namelist.add(fileBean.name);
        BitmapUtils bitmapUtils = new BitmapUtils(context);
        View view = LayoutInflater.from(context).inflate(R.layout.base_item_attachment, null);
        ImageView iv = (ImageView) view.findViewById(R.id.iv_task_content);
        TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(Util.dip2px(context, 60),
                Util.dip2px(context, 60));
        params.rightMargin = Util.dip2px(context, 10);
        view.setTag(ll_attachment.getChildCount());
        iv.setScaleType(ImageView.ScaleType.FIT_XY);
        //根据文件类型显示图标
        tv_name.setText("" + fileBean.name);
        if (!StringUtil.isNullOrEmpty(fileBean.mime)) {
            if (fileBean.mime.startsWith("http")) { // 服务器地址显示
                if (fileBean.mime_type.equals("1")) {
                    bitmapUtils.configDefaultLoadingImage(R.drawable.history_jpg);
                    bitmapUtils.configDefaultLoadFailedImage(R.drawable.history_jpg);
                    bitmapUtils.display(iv, fileBean.mime);
                } else if (fileBean.mime_type.equals("2")) {
                    iv.setImageDrawable(getResources().getDrawable(R.drawable.history_wav));
                } else if (fileBean.mime_type.equals("3")) {
                    iv.setImageDrawable(getResources().getDrawable(R.drawable.history_mp3));
                } else if (fileBean.mime_type.equals("4")) {
                    iv.setImageDrawable(getResources().getDrawable(R.drawable.history_doc));
                } else if (fileBean.mime_type.equals("5")) {
                    iv.setImageDrawable(getResources().getDrawable(R.drawable.history_pdf));
                } else if (fileBean.mime_type.equals("6")) {
                    iv.setImageDrawable(getResources().getDrawable(R.drawable.history_cad));
                } else if (fileBean.mime_type.equals("7")) {
                    iv.setImageDrawable(getResources().getDrawable(R.drawable.history_html));
                } else if (fileBean.mime_type.equals("8")) {
                    iv.setImageDrawable(getResources().getDrawable(R.drawable.history_html));
                } else if (fileBean.mime_type.equals("9")) {
                    iv.setImageDrawable(getResources().getDrawable(R.drawable.history_xls));
                } else if (fileBean.mime_type.equals("0")) {
                    iv.setImageDrawable(getResources().getDrawable(R.drawable.history_doc));
                }
            }
        }
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                Util.showDialog(context, "是否删除?", "是", "否", new DialogButtonOnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Removes by position and records apply_mime_id in file_ids, so the server
                        // copy is reported on the next submit.
                        int index = (int) view.getTag();
                        ll_attachment.removeViewAt(index);
                        attachmentList.remove(index);
                        for (int i = 0; i < ll_attachment.getChildCount(); i++) {
                            ll_attachment.getChildAt(i).setTag(i);
                        }
                        file_ids.add(Integer.parseInt(fileBean.apply_mime_id));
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
                if (!"0".equals(fileBean.mime_type)) {
                    // An image here opens a one-item gallery starting at index 0.
                    if ("1".equals(fileBean.mime_type)) {
                        Intent intent = new Intent(context, PicFullScreenShowActivity.class);
                        Bundle bundle = new Bundle();
                        List<String> list = new ArrayList<>();
                        list.add(fileBean.mime);
                        bundle.putSerializable("imgPath", (Serializable) list);
                        bundle.putInt("startIndex", 0);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    } else if ("2".equals(fileBean.mime_type)) {
                        Util.openFileListActivity(context, 1, urllist, namelist);
                    } else if ("3".equals(fileBean.mime_type)) {
                        Util.openFileListActivity(context, 1, urllist, namelist);
                    } else if ("4".equals(fileBean.mime_type)) {
                        Util.openFileListActivity(context, 3, urllist, namelist);
                    } else if ("5".equals(fileBean.mime_type)) {
                        Intent intent = new Intent(context, MivaNorPdfActivity.class);
                        intent.putExtra("url_path", fileBean.mime);
                        intent.putExtra("mime_id", fileBean.apply_mime_id);
                        intent.putExtra("modulel", "2");
                        intent.putExtra("cando_pdf", true);
                        startActivity(intent);
                    } else if ("6".equals(fileBean.mime_type)) {
                        Util.openFileListActivity(context,
                                7, urllist, namelist);
                    } else if ("7".equals(fileBean.mime_type)) {
                        Util.openFileListActivity(context, 6, urllist, namelist);
                    } else if ("8".equals(fileBean.mime_type)) {
                        Util.openFileListActivity(context, 6, urllist, namelist);
                    } else if ("9".equals(fileBean.mime_type)) {
                        Util.openFileListActivity(context, 5, urllist, namelist);
                    }
                }
            }
        });
        ll_attachment.addView(view);
    }

    /**
     * Both request codes add the returned picture with an empty server id, marking it as local;
     * cancelled results and other codes are ignored. The path comes from AlbumUtils and is stored
     * as given, later uploaded as a File by request.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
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
            }
        }
    }

    /**
     * Adds a thumbnail to ll_pic and its path to picList, with the tag holding their shared index.
     * apply_mime_id only matters for server URLs; local pictures pass an empty string.
     */
    private void addPicView(final String picPath, final String apply_mime_id) {
        picList.add(picPath);
        View view = AddViewToLinearLayout.addView(context, 1, picPath);
        view.setTag(ll_pic.getChildCount());
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                Util.showDialog(context, "是否删除?", "是", "否", new DialogButtonOnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only server pictures record an id; a local picture's empty id would make
                        // parseInt throw, and the "http" check keeps the two apart.
                        if (picPath.startsWith("http")) {
                            file_ids.add(Integer.parseInt(apply_mime_id));
                        }
                        int index = (int) view.getTag();
                        // remove gets an int, so picList loses the entry at that position, keeping
                        // it in step with the removed view.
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
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, PicFullScreenShowActivity.class);
                Bundle bundle = new Bundle();
                List<String> list = new ArrayList<>();
                int startIndex = 0;
                // The gallery receives every picture in picList, and startIndex ends at the last
                // entry equal to this path; for [a, b, c] a tap on b gives startIndex 1.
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
     * 图片选择
     */
    private void showImageViewPicker() {
        // The first button picks from the image gallery and the second starts the camera; each
        // uses its own request code so onActivityResult knows how to read the result.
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
                // The camera is only started when external storage is mounted; otherwise a toast
                // is shown.
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    startActivityForResult(camera, TO_ZHAOXIANGJI);
                } else {
                    ToastUtils.shortgmsg(context, "SD卡不可用！");
                }
            }
        });
    }

    /**
     * Row views cached in each row's tag by SendToUserAdapter, so recycled rows skip the lookups.
     */
    static class ViewHolder {
        public LinearLayout ll_send_user;
        public TextView tv_send_to_user_name, tv_user_desc, tv_user_type;
        public ImageView iv_user_checked;
    }

    /**
     * Lists departments with single selection. department_id is the one source of truth, and each
     * bind rewrites isSelected from it.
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
            final ViewHolder holder;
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
            //当前选中用户
            final ImageView iv_user_checked = (ImageView) convertView.findViewById(R.id.iv_user_checked);
            // Only the department name is seen; the user name and description stay INVISIBLE,
            // which keeps their layout space.
            holder.tv_send_to_user_name.setText(department.get(position).user_name);
            holder.tv_user_type.setText(department.get(position).department_name);
            holder.tv_send_to_user_name.setVisibility(View.INVISIBLE);
            holder.tv_user_desc.setVisibility(View.INVISIBLE);
            // The comparison starts from the department side, so a null department_id selects no
            // row.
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
            // Normal mode: a tap clears every flag, selects this row, stores its id and redraws.
            // Resubmission: taps only show a toast, leaving the loaded choice fixed.
            if (!againSend) {
                holder.ll_send_user.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        for (int i = 0; i < department.size(); i++) {
                            department.get(i).isSelected = false;
                        }
                        department.get(position).isSelected = true;
                        department_id = department.get(position).department_id;
                        sendToUserAdapter.notifyDataSetChanged();
                    }
                });
            } else {
                holder.ll_send_user.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ToastUtils.shortgmsg(context, "不可更改！");
                    }
                });
            }
            return convertView;
        }
    }

    /**
     * Cached type cell text view, stored in the cell's tag by ApplyTypeAdapter.
     */
    static class TypeViewHolder {
        public TextView tv_type;
    }

    /**
     * Shows request types as grid cells. Unlike SendToUserAdapter, the highlight comes straight
     * from each element's isSelected flag, set by parseData or by a tap.
     */
    private class ApplyTypeAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return applyTypeList.size();
        }

        @Override
        public Object getItem(int position) {
            return applyTypeList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final TypeViewHolder holder;
            if (convertView == null) {
                holder = new TypeViewHolder();
                convertView = View.inflate(context, R.layout.item_apply_type, null);
                holder.tv_type = (TextView) convertView.findViewById(R.id.tv_type);
                convertView.setTag(holder);
            } else {
                holder = (TypeViewHolder) convertView.getTag();
            }
            GetApplyTypes.Apply apply = applyTypeList.get(position);
            holder.tv_type.setText(apply.apply_type_name);
            // Selected cells get the blue background with white text, and all others are reset on
            // each bind, which recycled cells need.
            if (apply.isSelected) {
                holder.tv_type.setBackgroundResource(R.drawable.blue_bg);
                holder.tv_type.setTextColor(getResources().getColor(R.color.white));
            } else {
                holder.tv_type.setBackgroundResource(R.drawable.base_shape5_white);
                holder.tv_type.setTextColor(getResources().getColor(R.color.font_black));
            }

            // Tap handling mirrors SendToUserAdapter: a single selection stored in apply_type_id,
            // or a read-only toast on resubmission.
            if (!againSend) {
                holder.tv_type.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        for (int i = 0; i < applyTypeList.size(); i++) {
                            applyTypeList.get(i).isSelected = false;
                        }
                        applyTypeList.get(position).isSelected = true;
                        apply_type_id = applyTypeList.get(position).apply_type_id;
                        applyTypeAdapter.notifyDataSetChanged();
                    }
                });
            } else {
                holder.tv_type.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ToastUtils.shortgmsg(context, "不可更改！");
                    }
                });
            }
            return convertView;
        }
    }


}
