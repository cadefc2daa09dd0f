/*
 * Shows one supervision sub-task fetched by the "id" extra, lets the user pass or reject it with a
 * written description plus photos and attachments, and posts that decision back to the server.
 * onCreate reads the token and id, binds views, and starts an asynchronous GET; the response is
 * parsed by Gson, and parseData uses it to show the pass and reject buttons, rebuild the history
 * record list with its file thumbnails, and fill the child-task list through SendToUserAdapter.
 * Pass or reject opens a dialog that owns the upload containers. Photos come back through
 * onActivityResult into addPicView, and attachments chosen in an external app come back through
 * onNewIntent into addAttachment. Both feed the shared picList and attachmentList, whose view tags
 * index into those lists. overseeSonStatus uploads the local files as multipart and finishes with
 * RESULT_OK on success.
 */
package com.mivanor.css.ui.Supervise;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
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
import com.artifex.mupdf.MivaNorPdfActivity;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.mivanor.css.R;
import com.mivanor.css.bean.OverseeSonDetails;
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
import com.mivanor.css.utils.TimeUtil;
import com.mivanor.css.utils.ToastUtils;
import com.mivanor.css.utils.Util;
import com.mivanor.css.utils.UtilLog;
import com.mivanor.css.view.SwipeItemLayout;
import com.mivanor.css.view.SwipeListView;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 任务详情
 */
public class InstructionTaskDetailActivity extends BaseActivity {

    private static final int DESCRIBE = 1;

    /**
     * Whole parsed response envelope, replaced on each successful load; overseeDetails below is
     * its inner detail, assigned only in parseData and read by the pass/reject buttons for
     * oversee_son_id.
     */
    private OverseeSonDetails overseeSonDetails;
    private OverseeSonDetails.OverseeSonDetail overseeDetails;

    private TextView tv_title;
    private Button btn_pass;
    private Button btn_reject;
    private SwipeListView mlv_send_to;
    private RelativeLayout rl_back;

    /**
     * Task id taken from the launching intent's "id" extra and sent as the "id" query parameter of
     * the detail request.
     */
    private String id;
    /**
     * Read from shared preferences under "token" (null when absent) and sent as the Authorization
     * header of the detail request.
     */
    private String token;

    /**
     * True while ll_record is shown; parseData sets it to true whenever it renders history, so the
     * first tap on the history title then hides the list.
     */
    private boolean historyOpen;
    private LinearLayout ll_record;
    private LinearLayout ll_btn;
    private LinearLayout ll_history;
    private LinearLayout ll_history_title;
    private ImageView iv_history_hide;
    private LinearLayout ll_all;

    private String shenhe = "";


    /**
     * Backing list for SendToUserAdapter, empty until parseData replaces the reference with the
     * server's list; the adapter and the item-click handler both index this field directly.
     */
    private List<OverseeSonDetails.OverseeSonDetail.OverseeSonInfo> overseeSon = new ArrayList<>();

    private SendToUserAdapter sendToUserAdapter;

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setViewLoad(R.layout.activity_supervision_task_detail, R.id.rl_top, R.id.ll_content);

        // Order matters: fetchIntent must run before getData so the request carries the id and
        // token, and getData's callback uses sendToUserAdapter, which bindListener creates; the
        // callback arrives after onCreate returns, so the adapter already exists.
        fetchIntent();
        bindViews();
        initData();
        getData();
        bindListener();
    }

    /**
     * Only RESULT_OK is handled, so cancelled picks are ignored. The request codes are the ones
     * showImageViewPicker passes.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // The album result is turned into a file path and appended to the photo strip of
                // the pass/reject dialog that is currently open, via addPicView.
                case TO_XIANGCE:
                    // 相册
                    String path = AlbumUtils.getAlbumPath(data, context);
                    addPicView(path);
                    break;
                // Camera result takes the same path as the album result, ending in addPicView.
                case TO_ZHAOXIANGJI:
                    //相机
                    String photoPath = AlbumUtils.getPhoto(data, context);
                    addPicView(photoPath);
                    break;
            }
        }
    }


    private void bindListener() {
        btn_reject.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // "15" is the reject status: it selects the dialog title here and becomes the
                // "status" form field sent by overseeSonStatus, together with this sub-task's
                // oversee_son_id.
                showPWchange("15", overseeDetails.oversee_son_id);
            }
        });

        btn_pass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // "14" is the pass status, handled the same way as reject except for the dialog
                // title.
                showPWchange("14", overseeDetails.oversee_son_id);
            }
        });

        // Back and history-title clicks route to this activity's onClick below; the buttons and
        // list use their own anonymous listeners.
        rl_back.setOnClickListener(this);
        ll_history_title.setOnClickListener(this);

        sendToUserAdapter = new SendToUserAdapter();
        mlv_send_to.setAdapter(sendToUserAdapter);
        // position indexes overseeSon directly, which matches the adapter because getCount and
        // getItem read the same list.
        mlv_send_to.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(context, InstructionTaskDetailMoreActivity.class);
                intent.putExtra("id", overseeSon.get(position).id);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Lets BaseActivity handle any clicks it knows before the ids handled here.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.rl_back:
                finish();
                break;
            case R.id.ll_history_title:
                // Toggles the history records: when open, a tap hides ll_record and swaps in the
                // open icon; when closed, it shows the records and the close icon.
                if (historyOpen) {
                    historyOpen = false;
                    ll_record.setVisibility(View.GONE);
                    iv_history_hide.setBackgroundResource(R.drawable.detail_open);
                } else {
                    historyOpen = true;
                    ll_record.setVisibility(View.VISIBLE);
                    iv_history_hide.setBackgroundResource(R.drawable.detail_close);
                }
                break;
        }
    }

    private void getData() {
        String url = ConstantUtils.overseeSonDetails;
        HttpUtils httpUtils = new HttpUtils();
        // Both cache expiries are one second, so an identical request repeated within that window
        // may be answered from the xUtils cache instead of the network.
        httpUtils.configCurrentHttpCacheExpiry(1000 * 1); //设置响应缓存时间
        httpUtils.configDefaultHttpCacheExpiry(1000 * 1); //设置默认缓存时间
        RequestParams params = new RequestParams();
        params.addHeader("Authorization", token);
        params.addQueryStringParameter("id", id);
        UtilLog.e("tag", "进入");
        // The progress dialog is shown before sending and dismissed in both the success and
        // failure callbacks.
        final Dialog dialog = Util.createProgressDialog(context, "正在请求");
        Util.showDialog(dialog, context);
        httpUtils.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                dialog.dismiss();
                loadSuccess();
                UtilLog.e("tag", "zhazha" + responseInfo.result.toString());
                //数据解析
                try {
                    // The server wraps every answer as {errcode, msg}; on "200" msg holds the
                    // detail JSON as a string that Gson parses, otherwise msg is the text shown to
                    // the user. A missing key makes getString throw JSONException, which ends in
                    // the generic failure toast.
                    JSONObject json = new JSONObject(responseInfo.result);
                    String str = json.getString("errcode");
                    String msg = json.getString("msg");
                    if (str.equals("200")) {
                        overseeSonDetails = JsonUtils.ToGson(msg, OverseeSonDetails.class);
                        // A 200 answer without an overseeSonDetails object falls back to toasting
                        // msg rather than rendering anything.
                        if (overseeSonDetails.overseeSonDetails != null) {
                            parseData();
                        } else {
                            ToastUtils.shortgmsg(context, msg);
                        }
                    } else {
                        ToastUtils.shortgmsg(context, msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtils.shortgmsg(context, "请求失败");
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                // On network failure only the progress dialog is dismissed.
                dialog.dismiss();
            }
        });
    }

    private void parseData() {
        overseeDetails = overseeSonDetails.overseeSonDetails;
        // zrwtg and zrwbh each show their button only when equal to "1"; any other value,
        // including null, hides it, and the constant-first equals avoids a null dereference.
        if ("1".equals(overseeDetails.zrwtg)) {
            btn_pass.setVisibility(View.VISIBLE);
        } else {
            btn_pass.setVisibility(View.GONE);
        }
        if ("1".equals(overseeDetails.zrwbh)) {
            btn_reject.setVisibility(View.VISIBLE);
        } else {
            btn_reject.setVisibility(View.GONE);
        }
        // History is rebuilt only for a non-empty exchange list, and removeAllViews first keeps a
        // second load from duplicating rows; with no records, ll_history and ll_record keep their
        // current visibility.
        if (overseeDetails.exchange != null && overseeDetails.exchange.size() > 0) {
            ll_record.removeAllViews();
            ll_history.setVisibility(View.VISIBLE);
            historyOpen = true;
            for (int i = 0; i < overseeDetails.exchange.size(); i++) {
                // Records with empty remarks are dropped inside addRecordView, so ll_record can
                // end up with fewer rows than exchange has entries.
                addRecordView(overseeDetails.exchange.get(i));
            }
        }
        if (overseeDetails.overseeSon != null && overseeDetails.overseeSon.size() > 0) {
            // The field is replaced by the server's list rather than filled, and the adapter picks
            // it up because it reads the field on every call.
            overseeSon = overseeDetails.overseeSon;
            sendToUserAdapter.notifyDataSetChanged();
            // Runs after notifyDataSetChanged so that the measurement it performs sees the new
            // rows.
            ScrollviewAndListViewUtils.setListViewHeightBasedOnChildren(mlv_send_to);
        }
    }

    /**
     * Inflates one history row for a record and appends it to ll_record. Each known status picks a
     * verb for the title "name于time<verb>" and a labelled describe line; an unknown status keeps
     * the raw remarks and the layout's default title.
     */
    private void addRecordView(OverseeSonDetails.OverseeSonDetail.RecordBean recordBean) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_instruction_history, null);
        TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
        TextView tv_describe = (TextView) view.findViewById(R.id.tv_describe);
        LinearLayout ll_file_title = (LinearLayout) view.findViewById(R.id.ll_file_title);
        LinearLayout ll_file = (LinearLayout) view.findViewById(R.id.ll_file);
        // A record with empty remarks is skipped entirely, before anything is added, even for
        // status "16", which would blank the description anyway.
        if (!TextUtils.isEmpty(recordBean.remarks)) {
            tv_describe.setText("" + recordBean.remarks);
        } else {
            return;
        }
        // With no record_time the title still forms, with an empty time, e.g. a status "12" record
        // reads "name于催办".
        String time = "";
        if (!TextUtils.isEmpty(recordBean.record_time)) {
            time = TimeUtil.parseTime(recordBean.record_time, TimeUtil.BAR_YMD_HMS);
        }
        if ("12".equals(recordBean.status)) {
            //催办
            tv_title.setText(recordBean.user_name + "于" + time + "催办");
            tv_describe.setText("催办详情：" + recordBean.remarks);
        } else if ("13".equals(recordBean.status)) {
            //执行
            tv_title.setText(recordBean.user_name + "于" + time + "执行");
            tv_describe.setText("执行详情：" + recordBean.remarks);
        } else if ("14".equals(recordBean.status)) {
            //审核通过
            tv_title.setText(recordBean.user_name + "于" + time + "审核通过");
            tv_describe.setText("审核详情：" + recordBean.remarks);
        } else if ("15".equals(recordBean.status)) {
            //驳回
            tv_title.setText(recordBean.user_name + "于" + time + "驳回");
            tv_describe.setText("驳回详情：" + recordBean.remarks);
        } else if ("0".equals(recordBean.status)) {
            //撤销
            tv_title.setText(recordBean.user_name + "于" + time + "撤销");
            tv_describe.setText("撤销详情：" + recordBean.remarks);
        } else if ("17".equals(recordBean.status)) {
            //备注
            tv_title.setText(recordBean.user_name + "于" + time + "备注");
            tv_describe.setText("备注详情：" + recordBean.remarks);
        }else if ("16".equals(recordBean.status)) {
            //阅件
            tv_title.setText(recordBean.user_name + "于" + time + "阅件");
            tv_describe.setText("");
        }
        // Each file is passed the full file list of its record so an image tap can open a gallery
        // of all images in that record.
        if (recordBean.files != null && recordBean.files.size() > 0) {
            ll_file_title.setVisibility(View.VISIBLE);
            for (int i = 0; i < recordBean.files.size(); i++) {
                addResordFileView(ll_file, recordBean.files.get(i), recordBean.files);
            }
        } else {
            ll_file_title.setVisibility(View.GONE);
        }
        ll_record.addView(view);
    }

    /**
     * Adds one thumbnail-and-name tile for a history file to the given container and wires a tap
     * that opens it according to file_type. urllist and namelist hold just this file, as the
     * single-entry lists that Util.openFileListActivity takes.
     */
    private void addResordFileView(LinearLayout linearLayout, final OverseeSonDetails.OverseeSonDetail.RecordBean.RecordFile recordFile, final List<OverseeSonDetails.OverseeSonDetail.RecordBean.RecordFile> files) {
        ArrayList<String> urllist = new ArrayList<>();
        ArrayList<String> namelist = new ArrayList<>();
        urllist.add(recordFile.file_url);
        namelist.add(recordFile.file_name);
        BitmapUtils bitmapUtils = new BitmapUtils(context);
        View view = LayoutInflater.from(context).inflate(R.layout.base_item_attachment, null);
        ImageView iv = (ImageView) view.findViewById(R.id.iv_task_content);
        TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(Util.dip2px(context, 60), Util.dip2px(context, 60));
        params.rightMargin = Util.dip2px(context, 10);
        tv_name.setText("" + recordFile.file_name);
        iv.setScaleType(ImageView.ScaleType.FIT_XY);
        // Icons are chosen only for URLs starting with "http"; any other file_url keeps the
        // layout's default image, though the tap handler below still dispatches on file_type.
        if (!StringUtil.isNullOrEmpty(recordFile.file_url) && recordFile.file_url.startsWith("http")) {
            //来自网络
            if (recordFile.file_type.equals("1")) {
                //图片
                bitmapUtils.configDefaultLoadingImage(R.drawable.history_jpg);
                bitmapUtils.configDefaultLoadFailedImage(R.drawable.history_jpg);
                // Images are loaded from the URL by xUtils BitmapUtils, with history_jpg shown
                // while loading and on failure; the other types just get a static icon.
                bitmapUtils.display(iv, recordFile.file_url);
            } else if (recordFile.file_type.equals("2")) {
                //音频
                iv.setImageDrawable(getResources().getDrawable(R.drawable.history_wav));
            } else if (recordFile.file_type.equals("3")) {
                //视频
                iv.setImageDrawable(getResources().getDrawable(R.drawable.history_mp3));
            } else if (recordFile.file_type.equals("4")) {
                //word
                iv.setImageDrawable(getResources().getDrawable(R.drawable.history_doc));
            } else if (recordFile.file_type.equals("5")) {
                //PDF
                iv.setImageDrawable(getResources().getDrawable(R.drawable.history_pdf));
            } else if (recordFile.file_type.equals("6")) {
                //CAD
                iv.setImageDrawable(getResources().getDrawable(R.drawable.history_cad));
            } else if (recordFile.file_type.equals("7")) {
                //HTML +
                iv.setImageDrawable(getResources().getDrawable(R.drawable.history_html));
            } else if (recordFile.file_type.equals("8")) {
                //HTML +
                iv.setImageDrawable(getResources().getDrawable(R.drawable.history_html));
            } else if (recordFile.file_type.equals("9")) {
                //EXCEl
                iv.setImageDrawable(getResources().getDrawable(R.drawable.history_xls));
            } else if (recordFile.file_type.equals("0")) {
                //doc doc
                iv.setImageDrawable(getResources().getDrawable(R.drawable.history_doc));
            }
        }
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Type "0" has no tap action; images open the full-screen viewer, PDFs open
                // MivaNorPdfActivity, and the remaining types go to Util.openFileListActivity with
                // a per-type integer code.
                if ("0".equals(recordFile.file_type)) {
                    //doc doc
                } else if ("1".equals(recordFile.file_type)) {
                    //图片
                    Intent intent = new Intent(context, PicFullScreenShowActivity.class);
                    Bundle bundle = new Bundle();
                    List<String> list = new ArrayList<>();
                    int startIndex = 0;
                    // Builds the gallery from only the image files of this record and finds where
                    // the tapped one lands. Example: files [pdf, img B, img C], tapping C: B is
                    // added at index 0, then C matches while the list size is 1, so startIndex is
                    // 1. If two images share a URL, the later one wins.
                    for (int i = 0; i < files.size(); i++) {
                        if ("1".equals(files.get(i).file_type)) {
                            if (recordFile.file_url.equals(files.get(i).file_url)) {
                                startIndex = list.size();
                            }
                            list.add(files.get(i).file_url);
                        }
                    }
                    // The list is sent under "imgPath" as a Serializable, and "startIndex" selects
                    // the first image shown.
                    bundle.putSerializable("imgPath", (Serializable) list);
                    bundle.putInt("startIndex", startIndex);
                    intent.putExtras(bundle);
                    startActivity(intent);
                } else if ("2".equals(recordFile.file_type)) {
                    //音频
                    Util.openFileListActivity(context, 1, urllist, namelist);
                } else if ("3".equals(recordFile.file_type)) {
                    //视频
                    Util.openFileListActivity(context, 1, urllist, namelist);
                } else if ("4".equals(recordFile.file_type)) {
                    //word
                    Util.openFileListActivity(context, 3, urllist, namelist);
                } else if ("5".equals(recordFile.file_type)) {
                    //PDF
                    Intent intent = new Intent(context, MivaNorPdfActivity.class);
                    // PDF viewer extras: the remote URL, the display name, the file's
                    // oversee_mime_id, and a fixed "modulel" value of "1".
                    intent.putExtra("url_path", recordFile.file_url);
                    intent.putExtra("pdf_name", recordFile.file_name);
                    intent.putExtra("mime_id", recordFile.oversee_mime_id);
                    intent.putExtra("modulel", "1");
                    startActivity(intent);
                } else if ("6".equals(recordFile.file_type)) {
                    //CAD
                    Util.openFileListActivity(context, 7, urllist, namelist);
                } else if ("7".equals(recordFile.file_type)) {
                    //HTML +
                    Util.openFileListActivity(context, 6, urllist, namelist);
                } else if ("8".equals(recordFile.file_type)) {
                    //HTML +
                    Util.openFileListActivity(context, 6, urllist, namelist);
                } else if ("9".equals(recordFile.file_type)) {
                    //EXCEl
                    Util.openFileListActivity(context, 5, urllist, namelist);
                }
            }
        });
        linearLayout.addView(view);
    }

    private void initData() {
        // Fixed screen title; all other content comes from the server response.
        tv_title.setText("任务详情");
    }

    private void bindViews() {
        rl_back = (RelativeLayout) findViewById(R.id.rl_back);
        tv_title = (TextView) findViewById(R.id.tv_title);
        btn_pass = (Button) findViewById(R.id.btn_pass);
        btn_reject = (Button) findViewById(R.id.btn_reject);
        mlv_send_to = (SwipeListView) findViewById(R.id.mlv_send_to);

        ll_record = (LinearLayout) findViewById(R.id.ll_record);
        ll_btn = (LinearLayout) findViewById(R.id.ll_btn);
        ll_history = (LinearLayout) findViewById(R.id.ll_history);
        ll_history_title = (LinearLayout) findViewById(R.id.ll_history_title);
        iv_history_hide = (ImageView) findViewById(R.id.iv_history_hide);
        ll_all = (LinearLayout) findViewById(R.id.ll_all);
    }

    private void fetchIntent() {
        // Token defaults to null when never saved; it is read again in overseeSonStatus for the
        // upload.
        token = SpUtils.getInstance(context).getString("token", null);
        id = getIntent().getStringExtra("id");
    }

    /**
     * Builds the pass/reject dialog: a description field, a photo strip filled by the album/camera
     * picker, and an attachment strip filled from external apps. Confirm requires text and then
     * calls overseeSonStatus with the given status and sub-task id.
     */
    public void showPWchange(final String type, final String id) {
        final AlertDialog alertDialog = new AlertDialog.Builder(context).create();
        // Giving the AlertDialog an EditText before show keeps its window able to raise the soft
        // keyboard for the EditText in the layout installed afterwards with setContentView.
        alertDialog.setView(new EditText(context));
        // The window exists only after show, so the width and content view are set afterwards; the
        // width is the screen width minus 60dp.
        alertDialog.show();
        alertDialog.setCanceledOnTouchOutside(false);
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        int screenWidth = wm.getDefaultDisplay().getWidth();
        WindowManager.LayoutParams params = alertDialog.getWindow().getAttributes();
        params.width = screenWidth - Util.dip2px(context, 60);
        alertDialog.getWindow().setAttributes(params);
        Window window = alertDialog.getWindow();
        window.setContentView(R.layout.pw_supervision_detail);
        TextView tv_title = (TextView) window.findViewById(R.id.tv_title_base_dialog_edit);
        final EditText et = (EditText) window.findViewById(R.id.et_base_dialog_edit);
        TextView tv_left_bt = (TextView) window.findViewById(R.id.tv_left_bt_base_dialog_edit);
        TextView tv_right_bt = (TextView) window.findViewById(R.id.tv_right_bt_base_dialog_edit);
        ImageView iv_take_photo = (ImageView) window.findViewById(R.id.iv_take_photo);
        ImageView iv_take_file = (ImageView) window.findViewById(R.id.iv_take_file);
        LinearLayout layout = (LinearLayout) window.findViewById(R.id.ll_pic);
        // These fields are reassigned to the newest dialog's containers; addPicView and
        // addAttachment write into whatever they point to, so results must arrive while this
        // dialog is the current one.
        ll_upload_file = (LinearLayout) window.findViewById(R.id.ll_upload_file);
        ll_attachment = (LinearLayout) window.findViewById(R.id.ll_attachment);
        // Each dialog starts with empty lists, so nothing picked for an earlier dialog is uploaded
        // with this one.
        picList.clear();
        attachmentList.clear();
        if ("14".equals(type)) {
            tv_title.setText("通过");
        } else if ("15".equals(type)) {
            tv_title.setText("驳回");
        }
        iv_take_photo.setImageResource(R.drawable.add_circle);
        iv_take_photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //选择图片
                showImageViewPicker();
            }
        });
        iv_take_file.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //附件
                showThridAttachment();
            }
        });
        tv_left_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Cancel dismisses and also clears both lists, so nothing picked survives into a
                // later dialog.
                alertDialog.dismiss();
                picList.clear();
                attachmentList.clear();
            }
        });

        tv_right_bt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // An empty description keeps the dialog open with a toast; otherwise the dialog
                // closes first and the upload starts with the typed text.
                if (!StringUtil.isNullOrEmpty(et.getText().toString())) {
                    alertDialog.dismiss();
                    // id here is the oversee_son_id passed into this method, not the activity's id
                    // field.
                    overseeSonStatus(type, id, et.getText().toString());
                } else {
                    ToastUtils.shortgmsg(context, "内容描述不能为空");
                }
            }
        });
    }

    /**
     * Bottom dialog offering four external apps as attachment sources, each started by a
     * hard-coded package name through openThird. The screen is dimmed to 0.7 while it shows.
     */
    private void showThridAttachment() {
        final AlertDialog alertDialog = new AlertDialog.Builder(context).create();
        alertDialog.show();
        alertDialog.setCanceledOnTouchOutside(false);
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getWidth();
        WindowManager.LayoutParams params = alertDialog.getWindow().getAttributes();
        alertDialog.getWindow().setAttributes(params);
        Window window = alertDialog.getWindow();
        window.setContentView(R.layout.pw_cad_design);
        // Anchors the sheet to the bottom edge, centred horizontally, after the content view is
        // installed.
        window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        TextView tv_one = (TextView) window.findViewById(R.id.tv_one);
        TextView tv_two = (TextView) window.findViewById(R.id.tv_two);
        TextView tv_three = (TextView) window.findViewById(R.id.tv_three);
        TextView tv_four = (TextView) window.findViewById(R.id.tv_four);
        TextView tv_cancel = (TextView) window.findViewById(R.id.tv_cancel);
        tv_one.setText("微信");
        tv_two.setText("QQ");
        tv_three.setText("Dropbox");
        tv_four.setText("OneDrive");
        tv_one.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                // Every option dismisses the sheet before launching, which also triggers the
                // dismiss listener that restores screen alpha.
                openThird("com.tencent.mm");
            }
        });
        tv_two.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                openThird("com.tencent.mobileqq");
            }
        });
        tv_three.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                openThird("com.dropbox.android");
            }
        });
        tv_four.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                openThird("com.microsoft.skydrive");
            }
        });
        Util.setScreenAlpha(this, 0.7f);
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        // Restores full screen alpha on every dismissal path, whether from an app option, cancel,
        // or the back key.
        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                Util.setScreenAlpha(InstructionTaskDetailActivity.this, 1);
            }
        });
    }

    /**
     * Saves "taskDetail" under "third_attachment", then launches the package's launcher activity.
     * getLaunchIntentForPackage returns null when the package is not installed or has no launcher
     * entry, which shows a toast.
     */
    public void openThird(String appName) {
        // The marker is written before the install check, so it is stored even when no app is
        // launched.
        SpUtils.getInstance(context).save("third_attachment", "taskDetail");
        PackageManager packageManager = context.getPackageManager();
        Intent intent = packageManager.getLaunchIntentForPackage(appName);
        if (intent == null) {
            ToastUtils.shortgmsg(context, "APP not found!");
        } else {
            startActivity(intent);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        intent.getStringExtra("id");
        // A returning attachment carries its local path and a type code, using the same codes as
        // history files.
        String path = intent.getStringExtra("path");
        String type = intent.getStringExtra("type");
        // The path must be appended before addAttachment runs, because addAttachment tags the view
        // with attachmentList.size() - 1 as its index.
        attachmentList.add(path);
        addAttachment(path, type);
    }

    /**
     * Adds a tile for a locally picked attachment to the current dialog's ll_attachment. The tag
     * holds the entry's index in attachmentList, long press deletes it, and a tap opens Word,
     * Excel or PDF files in an external viewer.
     */
    private void addAttachment(String path, final String type) {
        ArrayList<String> urllist = new ArrayList<>();
        ArrayList<String> namelist = new ArrayList<>();
        urllist.add(path);
        namelist.add(type);
        BitmapUtils bitmapUtils = new BitmapUtils(context);
        View view = LayoutInflater.from(context).inflate(R.layout.base_item_attachment, null);
        ImageView iv = (ImageView) view.findViewById(R.id.iv_task_content);
        TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(Util.dip2px(context, 60), Util.dip2px(context, 60));
        params.rightMargin = Util.dip2px(context, 10);
        view.setTag(attachmentList.size() - 1);
        iv.setScaleType(ImageView.ScaleType.FIT_XY);
        // The label is the last path segment, e.g. "/sdcard/docs/report.pdf" shows "report.pdf".
        String[] strs = path.split("/");
        tv_name.setText("" + strs[strs.length - 1]);
        if (!StringUtil.isNullOrEmpty(type)) {
            if (type.equals("1")) {
                //图片
                bitmapUtils.configDefaultLoadingImage(R.drawable.history_jpg);
                bitmapUtils.configDefaultLoadFailedImage(R.drawable.history_jpg);
                // For images the local path is handed to BitmapUtils; the other known types get a
                // static icon, and a null or empty type leaves the layout's default.
                bitmapUtils.display(iv, path);
            } else if (type.equals("2")) {
                //音频
                iv.setImageDrawable(getResources().getDrawable(R.drawable.history_wav));
            } else if (type.equals("3")) {
                //视频
                iv.setImageDrawable(getResources().getDrawable(R.drawable.history_mp3));
            } else if (type.equals("4")) {
                //word
                iv.setImageDrawable(getResources().getDrawable(R.drawable.history_doc));
            } else if (type.equals("5")) {
                //PDF
                iv.setImageDrawable(getResources().getDrawable(R.drawable.history_pdf));
            } else if (type.equals("6")) {
                //CAD
                iv.setImageDrawable(getResources().getDrawable(R.drawable.history_cad));
            } else if (type.equals("7")) {
                //HTML +
                iv.setImageDrawable(getResources().getDrawable(R.drawable.history_html));
            } else if (type.equals("8")) {
                //HTML +
                iv.setImageDrawable(getResources().getDrawable(R.drawable.history_html));
            } else if (type.equals("9")) {
                //EXCEl
                iv.setImageDrawable(getResources().getDrawable(R.drawable.history_xls));
            } else if (type.equals("0")) {
                //doc doc
                iv.setImageDrawable(getResources().getDrawable(R.drawable.history_doc));
            }
        }
        view.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                Util.showDialog(context, "是否删除?", "是", "否", new DialogButtonOnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The tag is unboxed to a primitive int, so remove(int) deletes by
                        // position rather than looking up an equal object.
                        int index = (int) view.getTag();
                        ll_attachment.removeView(view);
                        attachmentList.remove(index);
                        // After a removal all remaining tiles are re-tagged 0..n-1 so tags keep
                        // matching list positions. Example: tiles tagged 0,1,2; deleting 1 removes
                        // list entry 1 and re-tags the rest to 0,1.
                        for (int i = 0; i < ll_attachment.getChildCount(); i++) {
                            View child = ll_attachment.getChildAt(i);
                            child.setTag(i);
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
                // Only types "4", "9" and "5" react to a tap, each as ACTION_VIEW on a file Uri
                // with its MIME type; other types do nothing.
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
                } else if ("5".equals(type)) {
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
     * Posts the pass/reject decision as a multipart form with fields id, status, describe, an
     * optional file_name JSON array, and the files under "addFiles". Only entries that do not
     * start with "http" are uploaded.
     */
    private void overseeSonStatus(String type, String id, String content) {
        UtilLog.e("tag", content);
        HashMap<String, String> map = new HashMap<String, String>();
        String token = SpUtils.getInstance(context).getString("token", null);
        map.put("id", id);
        map.put("status", type);
        //判断输入的内容是否是空
        if (content == null) {
            ToastUtils.shortgmsg(context, "描述不能为空");
        } else {
            map.put("describe", content);
            ArrayList<File> list = new ArrayList<File>();
            List<String> listName = new ArrayList<>();
            // Photos come first, then attachments, and names are taken from the last path segment
            // in the same order as the files. Example: photos ["/sd/a.jpg", a path starting with
            // http], attachments ["/sd/c.pdf"] give files a.jpg, c.pdf and file_name
            // ["a.jpg","c.pdf"].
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
            // file_name is sent only when at least one local file is uploaded.
            if (listName.size() > 0) {
                map.put("file_name", JsonUtils.toJSonStr(listName));
            }
            final Dialog dialog = Util.createProgressDialog(context, "正在上传...");
            Util.showDialog(dialog, context);
            // A fresh Volley queue is made per upload and stopped in both callbacks, so it does
            // not outlive this request.
            final RequestQueue mQueue = Volley.newRequestQueue(context);
            MultipartRequest request = new MultipartRequest(ConstantUtils.overseeSonStatus, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    dialog.dismiss();
                    mQueue.stop();
                    // 无网络或超时时没有响应
                    if (error.networkResponse != null) {
                        UtilLog.e("tag", error.networkResponse.statusCode + "--");
                    }
                    // Every error, with or without an HTTP status, shows the same network-check
                    // toast; the status code only goes to the log.
                    ToastUtils.shortgmsg(context, "请检查网络连接是否异常");
                }
            }, new Response.Listener() {
                @Override
                public void onResponse(Object response) {
                    UtilLog.e("tag", "返回的结果" + response);
                    dialog.dismiss();
                    mQueue.stop();
                    try {
                        JSONObject json = new JSONObject(response.toString());
                        String str = json.getString("errcode");
                        String msg = json.getString("msg");
                        // On errcode "200" the activity returns RESULT_OK with its own launching
                        // intent and finishes; any other code shows the server's msg.
                        if ("200".equals(str)) {
                            ToastUtils.shortgmsg(context, "上传成功");
                            Intent intent = getIntent();
                            setResult(RESULT_OK, intent);
                            finish();
                        } else {
                            ToastUtils.shortgmsg(context, msg);
                        }
                    } catch (Exception e) {
                        // Any exception while reading the response, including malformed JSON,
                        // shows the upload-failed toast and leaves the activity open.
                        ToastUtils.shortgmsg(context, "上传失败");
                    }
                }
            }, "addFiles", list, map) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> headers = new HashMap<String, String>();
                    headers.put("Authorization", token);
                    return headers;
                }
            };
            // A 10-second timeout with zero retries, so a slow server fails once instead of
            // posting the decision twice.
            request.setRetryPolicy(new DefaultRetryPolicy(
                    10000, 0,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            mQueue.add(request);
        }
    }

    /**
     * Two-button chooser: the first button picks an image from the media store, the second opens
     * the camera. Both use the request codes that onActivityResult matches.
     */
    private void showImageViewPicker() {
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
                // The camera is started only when external storage is mounted; otherwise a toast
                // appears and no activity starts.
                if (!Environment.getExternalStorageState().equals(
                        Environment.MEDIA_MOUNTED)) {
                    ToastUtils.shortgmsg(context, "SD卡不可用！");
                } else {
                    // 拍照
                    Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    startActivityForResult(camera, TO_ZHAOXIANGJI);
                }
            }
        });
    }

    /**
     * Request codes for album and camera picks; they must differ so onActivityResult can tell the
     * results apart.
     */
    private static final int TO_XIANGCE = 2;
    private static final int TO_ZHAOXIANGJI = 3;
    /**
     * Local paths picked in the current dialog. Tile tags index these lists, and overseeSonStatus
     * uploads their non-http entries.
     */
    private List<String> attachmentList = new ArrayList<>();
    private List<String> picList = new ArrayList<>();
    /**
     * Photo and attachment containers of the most recently opened pass/reject dialog.
     */
    private LinearLayout ll_upload_file;
    private LinearLayout ll_attachment;

    /**
     * Appends a photo to picList and its tile to the current dialog. The tag is the new list
     * index; a long press deletes local photos and re-tags the remaining tiles, and a tap opens
     * all dialog photos full-screen at this one.
     */
    private void addPicView(final String picPath) {
        picList.add(picPath);
        View view = AddViewToLinearLayout.addView(context, 1, picPath);
        view.setTag(picList.size() - 1);
        ll_upload_file.addView(view);
        view.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                // Paths starting with "http" cannot be deleted from the strip; only local ones get
                // the confirm dialog.
                if (picPath.startsWith("http")) {
                    ToastUtils.shortgmsg(context, "不能删除云端资料");
                } else {
                    Util.showDialog(context, "是否删除?", "是", "否", new DialogButtonOnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // As in addAttachment, the int tag selects removal by position, and
                            // re-tagging afterwards keeps tags equal to list indices.
                            int index = (int) view.getTag();
                            picList.remove(index);
                            ll_upload_file.removeView(view);
                            for (int i = 0; i < ll_upload_file.getChildCount(); i++) {
                                View child = ll_upload_file.getChildAt(i);
                                child.setTag(i);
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
                //传递点击图片在所有图片中的位置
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
     * Renders the child tasks as swipeable rows; every method reads the overseeSon field at call
     * time, so replacing that list in parseData takes effect on the next notify.
     */
    private class SendToUserAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return overseeSon.size();
        }

        @Override
        public Object getItem(int position) {
            return overseeSon.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                View leftView = View.inflate(context, R.layout.item_instruction_detail, null);
                View menuView = View.inflate(context, R.layout.item_applys_menu, null);
                // Each new row wraps the content view and a menu view in a SwipeItemLayout; the
                // holder is found inside that wrapper and stored as its tag for reuse.
                convertView = new SwipeItemLayout(leftView, menuView, null, null);
                holder.tv_create_time = (TextView) convertView.findViewById(R.id.tv_create_time);
                holder.tv_status = (TextView) convertView.findViewById(R.id.tv_status);
                holder.tv_time_status1 = (TextView) convertView.findViewById(R.id.tv_time_status1);
                holder.tv_time_status2 = (TextView) convertView.findViewById(R.id.tv_time_status2);
                holder.tv_originator_type = (TextView) convertView.findViewById(R.id.tv_originator_type);
                holder.tv_expect_complete_time = (TextView) convertView.findViewById(R.id.tv_expect_complete_time);
                holder.tv_reminders = (TextView) convertView.findViewById(R.id.tv_reminders);
                holder.tv_remark = (TextView) convertView.findViewById(R.id.tv_remark);
                holder.ll_supervision = (LinearLayout) convertView.findViewById(R.id.ll_supervision);
                holder.iv_time_out = (ImageView) convertView.findViewById(R.id.iv_time_out);
                holder.tv_paifaren = (TextView) convertView.findViewById(R.id.tv_paifaren);
                holder.tv_revoke = (TextView) convertView.findViewById(R.id.tv_revoke);
                holder.tv_press_count = (TextView) convertView.findViewById(R.id.tv_press_count);
                holder.tv_remark_count = (TextView) convertView.findViewById(R.id.tv_remark_count);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // A recycled row must have every field reset, so each branch below also sets the empty
            // or GONE state.
            if (overseeSon.get(position).create_time != null) {
                holder.tv_create_time.setText(TimeUtil.parseTime(overseeSon.get(position).create_time, TimeUtil.BAR_YMD));
            } else {
                holder.tv_create_time.setText("");
            }
            if ("1".equals(overseeSon.get(position).is_timeout)) {
                holder.iv_time_out.setVisibility(View.VISIBLE);
            } else {
                holder.iv_time_out.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(overseeSon.get(position).originator_type)) {
                holder.tv_paifaren.setText("派发方：" + overseeSon.get(position).originator_type + overseeSon.get(position).originator_name);
            } else {
                holder.tv_paifaren.setText("派发方：" + overseeSon.get(position).originator_name);
            }
            // Remark and reminder badges show only for non-empty counts greater than zero; "0" or
            // "" hides them.
            if (!TextUtils.isEmpty(overseeSon.get(position).remarksNum) && Integer.parseInt(overseeSon.get(position).remarksNum) > 0) {
                holder.tv_remark_count.setVisibility(View.VISIBLE);
                holder.tv_remark_count.setText(overseeSon.get(position).remarksNum);
            } else {
                holder.tv_remark_count.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(overseeSon.get(position).remindersNum) && Integer.parseInt(overseeSon.get(position).remindersNum) > 0) {
                holder.tv_press_count.setVisibility(View.VISIBLE);
                holder.tv_press_count.setText(overseeSon.get(position).remindersNum);
            } else {
                holder.tv_press_count.setVisibility(View.GONE);
            }
            String status = overseeSon.get(position).status;
            String statusText = "";
            holder.tv_revoke.setVisibility(View.GONE);
            // Defaults the time line to the expected completion date; statuses 13, 14 and 15 below
            // replace it with the submit, actual-completion or reject time when that time is
            // present.
            if (!TextUtils.isEmpty(overseeSon.get(position).expect_complete_time)) {
                holder.tv_time_status1.setVisibility(View.VISIBLE);
                holder.tv_time_status2.setText("完成");
                holder.tv_expect_complete_time.setText(TimeUtil.parseTime(overseeSon.get(position).expect_complete_time, TimeUtil.BAR_YMD));
            } else {
                holder.tv_time_status1.setVisibility(View.GONE);
                holder.tv_time_status2.setText("");
                holder.tv_expect_complete_time.setText("");
            }
            if ("11".equals(status)) {
                statusText = "处理中";
                holder.tv_reminders.setTextColor(getResources().getColor(R.color.font_red));
            } else if ("12".equals(status)) {
                statusText = "已催办";
                holder.tv_reminders.setVisibility(View.GONE);
            } else if ("13".equals(status)) {
                if (!TextUtils.isEmpty(overseeSon.get(position).submit_time)) {
                    holder.tv_time_status1.setVisibility(View.GONE);
                    holder.tv_time_status2.setText("完成");
                    holder.tv_expect_complete_time.setText(TimeUtil.parseTime(overseeSon.get(position).submit_time, TimeUtil.BAR_YMD));
                }
                statusText = "待审核";
                holder.tv_reminders.setTextColor(getResources().getColor(R.color.font_red));
            } else if ("14".equals(status)) {
                if (!TextUtils.isEmpty(overseeSon.get(position).actual_complete_time)) {
                    holder.tv_time_status1.setVisibility(View.GONE);
                    holder.tv_time_status2.setText("完成");
                    holder.tv_expect_complete_time.setText(TimeUtil.parseTime(overseeSon.get(position).actual_complete_time, TimeUtil.BAR_YMD));
                }
                statusText = "已审核";
                holder.tv_reminders.setVisibility(View.GONE);
            } else if ("15".equals(status)) {
                statusText = "已驳回";
                // Example: status "15" with a reject_time shows "已驳回", hides tv_time_status1, and
                // shows "驳回" with the formatted reject date.
                if (!TextUtils.isEmpty(overseeSon.get(position).reject_time)) {
                    holder.tv_time_status1.setVisibility(View.GONE);
                    holder.tv_time_status2.setText("驳回");
                    holder.tv_expect_complete_time.setText(TimeUtil.parseTime(overseeSon.get(position).reject_time, TimeUtil.BAR_YMD));
                }
                holder.tv_reminders.setVisibility(View.GONE);
            }

            // Remark and reminder labels end up hidden for every row, whatever the status branch
            // above set.
            holder.tv_remark.setVisibility(View.GONE);
            holder.tv_reminders.setVisibility(View.GONE);
            holder.tv_status.setText(statusText);
            holder.tv_status.setText(statusText);
            // The executor line prefixes executor_perform only when it is non-empty, then appends
            // type and name without separators.
            if (!TextUtils.isEmpty(overseeSon.get(position).executor_perform)) {
                holder.tv_originator_type.setText("执行方：" + overseeSon.get(position).executor_perform + overseeSon.get(position).executor_type + overseeSon.get(position).executor_name);
            } else {
                holder.tv_originator_type.setText("执行方：" + overseeSon.get(position).executor_type + overseeSon.get(position).executor_name);
            }
            return convertView;
        }
    }

    /**
     * Per-row cache of the child views, filled once when a row is inflated and reused through the
     * row's tag.
     */
    public static class ViewHolder {
        public TextView tv_create_time;
        public TextView tv_expect_complete_time;
        public TextView tv_status;
        public TextView tv_time_status1;
        public TextView tv_time_status2;
        public TextView tv_originator_type;
        public TextView tv_reminders;
        public TextView tv_remark;
        public LinearLayout ll_supervision;
        public LinearLayout ll_send_user;
        public ImageView iv_time_out;
        public TextView tv_paifaren;
        public TextView tv_revoke;
        public TextView tv_press_count;
        public TextView tv_remark_count;
    }


}
