/*
 * Shows one supervision sub-task fetched by its id, lets the user approve or reject it with a
 * description and attachments, and lists the task's history and its child tasks. onCreate reads
 * the token and id, binds views and sends a GET whose JSON reply fills overseeDetails. parseData
 * then sets the approve and reject buttons, builds history rows with their files and feeds the
 * child list, whose rows open this same screen for the child's id. The approve/reject dialog
 * rebinds the ll_upload_file and ll_attachment fields. Pictures from the gallery or camera,
 * arriving through onActivityResult, and files arriving through onNewIntent become tiles there,
 * and their paths go into picList and attachmentList. Submitting sends the description and the
 * local paths from both lists as one multipart request, then finishes with RESULT_OK on success.
 */
package com.mivanor.css.ui.Supervise;

import android.app.Activity;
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

public class InstructionTaskDetailMoreActivity extends BaseActivity {


    private RelativeLayout rl_back;
    private TextView tv_title;
    /**
     * List of child tasks; its adapter is created in bindListener and refreshed in parseData.
     */
    private SwipeListView mlv_send_to;
    private String token;
    /**
     * Task id taken from the launching intent; sent as the "id" query parameter of the detail
     * request.
     */
    private String id;
    private Button btn_pass;
    private Button btn_reject;
    private SendToUserAdapter sendToUserAdapter;
    private LinearLayout ll_record;
    private LinearLayout ll_btn;
    private LinearLayout ll_history;
    private LinearLayout ll_history_title;
    private ImageView iv_history_hide;
    /**
     * Tracks whether ll_record is expanded; flipped by taps on ll_history_title and set to true
     * whenever parseData fills history rows.
     */
    private boolean historyOpen;
    /**
     * Request codes for startActivityForResult; onActivityResult uses them to tell a gallery pick
     * from a camera shot.
     */
    private static final int TO_XIANGCE = 2;
    private static final int TO_ZHAOXIANGJI = 3;
    private static final int DESCRIBE = 1;

    private String shenhe = "";

    /**
     * Both containers belong to the dialog that showPWchange opened most recently and are rebound
     * each time it opens, so tiles always go into the dialog currently on screen.
     */
    private LinearLayout ll_upload_file;
    private LinearLayout ll_attachment;

    /**
     * Stays null until a successful response reaches parseData; the approve and reject click
     * handlers read its oversee_son_id.
     */
    private OverseeSonDetails.OverseeSonDetail  overseeDetails;
    private OverseeSonDetails  overseeSonDetails;
    /**
     * Backs SendToUserAdapter. It starts empty, so the list shows no rows until parseData swaps in
     * the server list.
     */
    private List<OverseeSonDetails.OverseeSonDetail.OverseeSonInfo> overseeSon = new ArrayList<>();
    /**
     * Paths of files added through onNewIntent. Each tile's tag is its index in this list, and the
     * tags are renumbered after every delete.
     */
    private List<String> attachmentList = new ArrayList<>();
    /**
     * Paths of pictures from the gallery or camera, indexed by tile tag in the same way as
     * attachmentList.
     */
    private List<String> picList = new ArrayList<>();
    private LinearLayout ll_all;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before bindViews can find any view ids.
        super.setViewLoad(R.layout.activity_supervision_task_detail,R.id.rl_top,R.id.ll_content);
        // Runs first because getData needs token and id. bindListener runs last, but it creates
        // sendToUserAdapter before the asynchronous response reaches parseData, which uses that
        // adapter.
        fetchIntent();
        bindViews();
        initData();
        getData();
        bindListener();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or shot adds nothing, because only RESULT_OK is handled.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case TO_XIANGCE:
                    // AlbumUtils turns the returned data into a file path; addPicView then records
                    // it and shows a tile in the current dialog.
                    String path = AlbumUtils.getAlbumPath(data,context);
                    addPicView(path);
                    break;
                case TO_ZHAOXIANGJI:
                    String photoPath = AlbumUtils.getPhoto(data,context);
                    addPicView(photoPath);
                    break;
            }
        }
    }

    private void bindListener() {
        btn_reject.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Status "15" is the reject code and "14" is the approve code; history rows label
                // these same codes as rejected and approved.
                showPWchange("15", overseeDetails.oversee_son_id);
            }
        });
        btn_pass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPWchange("14", overseeDetails.oversee_son_id);
            }
        });
        rl_back.setOnClickListener(this);
        ll_history_title.setOnClickListener(this);
        sendToUserAdapter = new SendToUserAdapter();
        mlv_send_to.setAdapter(sendToUserAdapter);
        // Tapping a child row opens a fresh copy of this activity for that child's id, so the user
        // can move down the task tree one level per screen.
        mlv_send_to.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent=new Intent(context,InstructionTaskDetailMoreActivity.class);
                intent.putExtra("id", overseeSon.get(position).id);
                startActivity(intent);
            }
        });
    }



    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.rl_back:
                finish();
                break;
            case R.id.ll_history_title:
                // Collapsing hides ll_record and shows the open icon; expanding does the reverse,
                // so the icon always offers the opposite action.
                if (historyOpen){
                    historyOpen=false;
                    ll_record.setVisibility(View.GONE);
                    iv_history_hide.setBackgroundResource(R.drawable.detail_open);
                }else {
                    historyOpen=true;
                    ll_record.setVisibility(View.VISIBLE);
                    iv_history_hide.setBackgroundResource(R.drawable.detail_close);
                }
                break;
        }
    }

    private void getData() {
        String url = ConstantUtils.overseeSonDetails;
        HttpUtils httpUtils = new HttpUtils();
        // Cache expiry of 1000 ms for both the current and default settings, so a repeated request
        // for the same URL is answered from cache only within about a second.
        httpUtils.configCurrentHttpCacheExpiry(1000);
        httpUtils.configDefaultHttpCacheExpiry(1000);
        RequestParams params = new RequestParams();
        // The token comes from shared preferences in fetchIntent; if none was saved the header
        // value is null.
        params.addHeader("Authorization", token);
        params.addQueryStringParameter("id", id);
        UtilLog.e("tag","进入");
        final Dialog dialog = Util.createProgressDialog(context, "正在请求");
        Util.showDialog(dialog, context);
        // The progress dialog is dismissed in both callbacks so it never stays on screen after the
        // request ends.
        httpUtils.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                dialog.dismiss();
                loadSuccess();
                UtilLog.e("tag", "zhazha" + responseInfo.result.toString());
                try {
                    JSONObject json = new JSONObject(responseInfo.result);
                    String errcode = json.getString("errcode");
                    String msg = json.getString("msg");
                    // Only errcode "200" fills the page. Any other code shows msg, and a JSON
                    // error shows a failure message.
                    if (errcode.equals("200")) {
                        // The msg field of a successful reply is itself JSON, which Gson maps onto
                        // OverseeSonDetails; its overseeSonDetails member holds the task.
                        overseeSonDetails = JsonUtils.ToGson(msg, OverseeSonDetails.class);//结果回来了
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
                // A transport failure only closes the progress dialog. No message is shown and the
                // page stays unfilled.
                dialog.dismiss();
            }
        });
    }

    private void parseData() {
        // Everything below reads from this one object; the button click handlers also use it
        // later.
        overseeDetails = overseeSonDetails.overseeSonDetails;
        // The server sends the flags zrwtg and zrwbh; the value "1" shows the approve and reject
        // buttons respectively, and any other value or null hides them.
        if ("1".equals(overseeDetails.zrwtg)){
            btn_pass.setVisibility(View.VISIBLE);
        }else {
            btn_pass.setVisibility(View.GONE);
        }
        if ("1".equals(overseeDetails.zrwbh)){
            btn_reject.setVisibility(View.VISIBLE);
        }else {
            btn_reject.setVisibility(View.GONE);
        }

        // Old history rows are cleared before new ones are added, so reloading the data never
        // duplicates them. With no exchange entries, the history section is left exactly as it
        // was.
        if (overseeDetails.exchange!=null&&overseeDetails.exchange.size()>0){
            ll_record.removeAllViews();
            ll_history.setVisibility(View.VISIBLE);
            historyOpen=true;
            for (int i=0;i<overseeDetails.exchange.size();i++) {
                addRecordView(overseeDetails.exchange.get(i)) ;
            }
        }
        if (overseeDetails.overseeSon != null && overseeDetails.overseeSon.size() > 0) {
           // The list reference is swapped rather than copied, and the adapter reads overseeSon on
           // each call, so notifying it is enough to show the new rows.
           overseeSon=overseeDetails.overseeSon;
            sendToUserAdapter.notifyDataSetChanged();
            // Runs after the notify so the height is computed from the new rows.
            ScrollviewAndListViewUtils.setListViewHeightBasedOnChildren(mlv_send_to);
        }
    }

    /**
     * Inflates one history row for a record and appends it to ll_record. A record with empty
     * remarks produces no row at all.
     */
    private void addRecordView(OverseeSonDetails.OverseeSonDetail.RecordBean recordBean) {
        View view=LayoutInflater.from(context).inflate(R.layout.item_instruction_history,null);
        TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
        TextView tv_describe = (TextView) view.findViewById(R.id.tv_describe);
        LinearLayout ll_file_title = (LinearLayout) view.findViewById(R.id.ll_file_title);
        LinearLayout ll_file = (LinearLayout) view.findViewById(R.id.ll_file);

        if (!TextUtils.isEmpty(recordBean.remarks)){
            tv_describe.setText(""+recordBean.remarks);

            String time="";
            if (!TextUtils.isEmpty(recordBean.record_time)){
                // A missing record_time leaves time empty, so the title reads "<user>于催办" and
                // similar with no date.
                time=TimeUtil.parseTime(recordBean.record_time,TimeUtil.BAR_YMD_HMS);
            }
            // Status picks the verb and the description prefix. For example, status "13" with user
            // A and remarks R gives the title "A于<time>执行" and the text "执行详情：R". Status "16"
            // clears the description, and an unknown status keeps the plain remarks with the
            // layout's default title.
            if("12".equals(recordBean.status)){
            tv_title.setText(recordBean.user_name+"于"+time+"催办");
                tv_describe.setText("催办详情："+recordBean.remarks);
        }else    if("13".equals(recordBean.status)){
                tv_title.setText(recordBean.user_name+"于"+time+"执行");
                tv_describe.setText("执行详情："+recordBean.remarks);
        }else if("14".equals(recordBean.status)){
                tv_title.setText(recordBean.user_name+"于"+time+"审核通过");
            tv_describe.setText("审核详情："+recordBean.remarks);

        }else if("15".equals(recordBean.status)){
                tv_title.setText(recordBean.user_name+"于"+time+"驳回");
            tv_describe.setText("驳回详情："+recordBean.remarks);
        }else if("0".equals(recordBean.status)){
            tv_title.setText(recordBean.user_name+"于"+time+"撤销");
            tv_describe.setText("撤销详情："+recordBean.remarks);

        }else if("17".equals(recordBean.status)){
                tv_title.setText(recordBean.user_name+"于"+time+"备注");
            tv_describe.setText("备注详情："+recordBean.remarks);

        }else if("16".equals(recordBean.status)){
            tv_title.setText(recordBean.user_name+"于"+time+"阅件");
                tv_describe.setText("");
        }
            // The file title and tiles appear only when the record has files; each file gets its
            // own tile under this record's ll_file.
            if (recordBean.files!=null&&recordBean.files.size()>0){
                ll_file_title.setVisibility(View.VISIBLE);
                for (int i = 0; i < recordBean.files.size(); i++) {
                    addResordFileView(ll_file, recordBean.files.get(i), recordBean.files);
                }
            }else {
                ll_file_title.setVisibility(View.GONE);
            }

            ll_record.addView(view);
        }
    }

    /**
     * Builds one tile for a history file. The icon is chosen from file_type, and a tap opens a
     * viewer that depends on that type. urllist and namelist each hold only this one file, for the
     * list-based viewers.
     */
    private void addResordFileView(LinearLayout linearLayout, final OverseeSonDetails.OverseeSonDetail.RecordBean.RecordFile recordFile, final List<OverseeSonDetails.OverseeSonDetail.RecordBean.RecordFile> files) {
        final ArrayList<String> urllist = new ArrayList<>();
        final ArrayList<String> namelist = new ArrayList<>();
        urllist.add(recordFile.file_url);
        namelist.add(recordFile.file_name);
        BitmapUtils bitmapUtils = new BitmapUtils(context);
        View view = LayoutInflater.from(context).inflate(R.layout.base_item_attachment, null);
        ImageView iv = (ImageView) view.findViewById(R.id.iv_task_content);
        TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(Util.dip2px(context, 60), Util.dip2px(context, 60));
        params.rightMargin = Util.dip2px(context, 10);
        tv_name.setText(""+recordFile.file_name);
        iv.setScaleType(ImageView.ScaleType.FIT_XY);
        // Icons are set only for URLs that start with "http"; any other URL keeps the layout's
        // default image.
        if (!StringUtil.isNullOrEmpty(recordFile.file_url)&&recordFile.file_url.startsWith("http")) {
            if (recordFile.file_type.equals("1")) {
                //图片
                bitmapUtils.configDefaultLoadingImage(R.drawable.history_jpg);
                bitmapUtils.configDefaultLoadFailedImage(R.drawable.history_jpg);
                bitmapUtils.display(iv, recordFile.file_url);
            } else if (recordFile.file_type.equals("2")) {
                //语音
                iv.setImageDrawable(getResources().getDrawable(R.drawable.history_wav));

            } else if (recordFile.file_type.equals("3")) {
                //音频
                iv.setImageDrawable(getResources().getDrawable(R.drawable.history_mp3));

            } else if (recordFile.file_type.equals("4")) {
                //word
                iv.setImageDrawable(getResources().getDrawable(R.drawable.history_doc));

            } else if (recordFile.file_type.equals("5")) {
                //pdf
                iv.setImageDrawable(getResources().getDrawable(R.drawable.history_pdf));

            } else if (recordFile.file_type.equals("6")) {
                //cad
                iv.setImageDrawable(getResources().getDrawable(R.drawable.history_cad));

            } else if (recordFile.file_type.equals("7")) {
                //html

                iv.setImageDrawable(getResources().getDrawable(R.drawable.history_html));
            } else if (recordFile.file_type.equals("8")) {
                //txt
                iv.setImageDrawable(getResources().getDrawable(R.drawable.history_html));
            } else if (recordFile.file_type.equals("9")) {
                //excel
                iv.setImageDrawable(getResources().getDrawable(R.drawable.history_xls));
            } else if (recordFile.file_type.equals("0")) {
                //其他
                iv.setImageDrawable(getResources().getDrawable(R.drawable.history_doc));
            }

        }

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Type "0" has no viewer, so tapping it does nothing.
                if ("0".equals(recordFile.file_type)) {
                } else if ("1".equals(recordFile.file_type)) {

                    Intent intent = new Intent(context, PicFullScreenShowActivity.class);
                    Bundle bundle = new Bundle();
                    List<String> list = new ArrayList<>();
                    int startIndex=0;
                    // Collects only the image files of this record and finds where the tapped one
                    // sits among them. For files typed [4, 1, 1] with the third tapped, list holds
                    // two URLs and startIndex is 1. If two images share a URL, the later one's
                    // position wins.
                    for (int i = 0; i < files.size(); i++) {
                        if ("1".equals(files.get(i).file_type)) {
                            if (recordFile.file_url.equals(files.get(i).file_url)) {
                             startIndex=list.size();
                            }

                            list.add(files.get(i).file_url);
                        }
                    }
                    bundle.putSerializable("imgPath", (Serializable) list);
                    bundle.putInt("startIndex", startIndex);
                    intent.putExtras(bundle);
                    startActivity(intent);

                } else if ("2".equals(recordFile.file_type)) {

                    // The first argument selects how openFileListActivity handles the files; the
                    // value differs by file type.
                    Util.openFileListActivity(context, 1, urllist, namelist);
                } else if ("3".equals(recordFile.file_type)) {

                    Util.openFileListActivity(context, 1, urllist, namelist);
                } else if ("4".equals(recordFile.file_type)) {

                    Util.openFileListActivity(context, 3, urllist, namelist);
                } else if ("5".equals(recordFile.file_type)) {

                    // PDFs open in the PDF viewer activity with the URL, name and mime id, plus a
                    // "modulel" flag of "1".
                    Intent intent = new Intent(context, MivaNorPdfActivity.class);
                    intent.putExtra("url_path", recordFile.file_url);
                    intent.putExtra("pdf_name", recordFile.file_name);
                    intent.putExtra("mime_id", recordFile.oversee_mime_id);
                    intent.putExtra("modulel", "1");
                    startActivity(intent);
                } else if ("6".equals(recordFile.file_type)) {

                    Util.openFileListActivity(context, 7, urllist, namelist);
                } else if ("7".equals(recordFile.file_type)) {

                    Util.openFileListActivity(context, 6, urllist, namelist);
                } else if ("8".equals(recordFile.file_type)) {

                    Util.openFileListActivity(context, 6, urllist, namelist);
                } else if ("9".equals(recordFile.file_type)) {

                    Util.openFileListActivity(context, 5, urllist, namelist);
                }
            }
        });
        linearLayout.addView(view);
    }


    private void initData() {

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
        token = SpUtils.getInstance(context).getString("token", null);
        id = getIntent().getStringExtra("id");

    }

    /**
     * Opens the approve or reject dialog for the given type and sub-task id, and wires its photo,
     * file, cancel and confirm controls. The id parameter is the sub-task id passed by the
     * buttons, not the activity's id field.
     */
    public void showPWchange(final String type, final String id) {
        // A new dialog starts with no tiles, so no earlier picks stay pending.
        picList.clear();
        attachmentList.clear();
        final AlertDialog alertDialog = new AlertDialog.Builder(context).create();
        // An AlertDialog with no text-capable view blocks the soft keyboard for its window.
        // Setting a placeholder EditText before show() keeps input enabled, so the custom layout's
        // EditText can type.
        alertDialog.setView(new EditText(context));
        alertDialog.show();
        alertDialog.setCanceledOnTouchOutside(false);
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        int width = wm.getDefaultDisplay().getWidth();//获取屏幕宽度
        WindowManager.LayoutParams params = alertDialog.getWindow().getAttributes();//获取dialog属性
        // Worked example: on a 1080 px wide screen where 60 dp maps to 180 px, the dialog is 900
        // px wide.
        params.width = width - Util.dip2px(context, 60);//dialog宽度比屏幕窄60dp
        alertDialog.getWindow().setAttributes(params);
        Window window = alertDialog.getWindow();
        // The content is replaced after show(), so every view below is looked up in the window,
        // not in the activity.
        window.setContentView(R.layout.pw_supervision_detail);
        TextView tv_title = (TextView) window.findViewById(R.id.tv_title_base_dialog_edit);
        final EditText et = (EditText) window.findViewById(R.id.et_base_dialog_edit);
        TextView tv_left_bt = (TextView) window.findViewById(R.id.tv_left_bt_base_dialog_edit);
        TextView tv_right_bt = (TextView) window.findViewById(R.id.tv_right_bt_base_dialog_edit);
        ImageView iv_take_photo = (ImageView) window.findViewById(R.id.iv_take_photo);
        ImageView iv_take_file = (ImageView) window.findViewById(R.id.iv_take_file);
        LinearLayout layout = (LinearLayout) window.findViewById(R.id.ll_pic);
        // Rebinding these fields here is what makes addPicView and addAttachment put their tiles
        // into this dialog.
        ll_upload_file = (LinearLayout) window.findViewById(R.id.ll_upload_file);
        ll_attachment = (LinearLayout) window.findViewById(R.id.ll_attachment);

        if ("14".equals(type)) {
            tv_title.setText("通过");
        } else if ("15".equals(type)) {
            tv_title.setText("驳回");
        }
        iv_take_photo.setImageResource(R.drawable.add_circle);
        iv_take_photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showImageViewPicker();

            }
        });
        iv_take_file.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showThridAttachment();
            }
        });

        tv_left_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                // Cancelling drops all picked paths so they cannot ride along with a later
                // submission.
                picList.clear();
                attachmentList.clear();
            }
        });
        tv_right_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty description keeps the dialog open with a toast; otherwise the dialog
                // closes before the upload starts, and the lists are kept because the upload reads
                // them.
                if (!StringUtil.isNullOrEmpty(et.getText().toString())) {
                    alertDialog.dismiss();
                    overseeSonStatus(type, id, et.getText().toString());
                } else {
                    ToastUtils.shortgmsg(context, "内容描述不能为空");
                }
            }
        });
    }


    /****
     * 三方dialog
     */
    private void showThridAttachment() {
        // Bottom-anchored chooser with four options and cancel; each option launches an installed
        // app by package name.
        final AlertDialog alertDialog = new AlertDialog.Builder(context).create();
        alertDialog.show();
        alertDialog.setCanceledOnTouchOutside(false);
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        int width = wm.getDefaultDisplay().getWidth();//获取屏幕宽度
        WindowManager.LayoutParams params = alertDialog.getWindow().getAttributes();//获取dialog属性
        alertDialog.getWindow().setAttributes(params);
        Window window = alertDialog.getWindow();
        window.setContentView(R.layout.pw_cad_design);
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
        // The screen is dimmed to 0.7 alpha while the chooser is shown; the dismiss listener
        // restores 1.0 however the dialog closes, including from the option handlers.
        Util.setScreenAlpha(this, 0.7f);
        tv_cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                alertDialog.dismiss();


            }
        });
        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                Util.setScreenAlpha(InstructionTaskDetailMoreActivity.this, 1.0f);
            }
        });

    }

    /**
     * 打开三方app
     *
     * @param appName
     */
    public void openThird(String appName) {

        // Saves which screen started the pick under the key third_attachment, before launching the
        // other app.
        SpUtils.getInstance(context).save("third_attachment", "taskDetailMore");
        PackageManager packageManager = context.getPackageManager();
        // getLaunchIntentForPackage returns null when the package is not installed or has no
        // launch activity, which leads to the toast instead of a launch.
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
        // Expects "path" and "type" extras. The path is added to attachmentList before the tile is
        // built, so the tile's tag, size minus one, is its index.
        String id = intent.getStringExtra("id");
        String path = intent.getStringExtra("path");
        String type = intent.getStringExtra("type");
        attachmentList.add(path);
        addAttachment(path, type);
    }

    /**
     * Builds a tile in ll_attachment for a local file. The name is the last path segment, so
     * "/sdcard/Download/plan.pdf" shows "plan.pdf". Long press deletes the tile; a tap opens Word,
     * Excel or PDF files in an outside viewer.
     */
    private void addAttachment(final String path, final String type) {
        final ArrayList<String> urllist = new ArrayList<>();
        final ArrayList<String> namelist = new ArrayList<>();
        urllist.add(path);
        namelist.add(type);
        final BitmapUtils bitmapUtils = new BitmapUtils(context);
        View view = LayoutInflater.from(context).inflate(R.layout.base_item_attachment, null);
        ImageView iv = (ImageView) view.findViewById(R.id.iv_task_content);
        TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(Util.dip2px(context, 60), Util.dip2px(context, 60));
        params.rightMargin = Util.dip2px(context, 10);
        // The tag keeps this tile's position in attachmentList; the delete handler depends on it.
        view.setTag(attachmentList.size() - 1);
        iv.setScaleType(ImageView.ScaleType.FIT_XY);
        String[] strs = path.split("/");
        tv_name.setText("" + strs[strs.length - 1]);
        // A null or empty type leaves the default icon from the layout.
        if (!StringUtil.isNullOrEmpty(type)) {
            if (type.equals("1")) {
                //图片
                bitmapUtils.configDefaultLoadingImage(R.drawable.history_jpg);
                bitmapUtils.configDefaultLoadFailedImage(R.drawable.history_jpg);
                bitmapUtils.display(iv, path);
            } else if (type.equals("2")) {
                //语音
                iv.setImageDrawable(getResources().getDrawable(R.drawable.history_wav));

            } else if (type.equals("3")) {
                //音频
                iv.setImageDrawable(getResources().getDrawable(R.drawable.history_mp3));

            } else if (type.equals("4")) {
                //word
                iv.setImageDrawable(getResources().getDrawable(R.drawable.history_doc));

            } else if (type.equals("5")) {
                //pdf
                iv.setImageDrawable(getResources().getDrawable(R.drawable.history_pdf));

            } else if (type.equals("6")) {
                //cad
                iv.setImageDrawable(getResources().getDrawable(R.drawable.history_cad));

            } else if (type.equals("7")) {
                //html
                iv.setImageDrawable(getResources().getDrawable(R.drawable.history_html));
            } else if (type.equals("8")) {
                //txt
                iv.setImageDrawable(getResources().getDrawable(R.drawable.history_html));
            } else if (type.equals("9")) {
                //excel
                iv.setImageDrawable(getResources().getDrawable(R.drawable.history_xls));
            } else if (type.equals("0")) {
                //其他
                iv.setImageDrawable(getResources().getDrawable(R.drawable.history_doc));
            }

        }

        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                Util.showDialog(context, "是否删除?",
                        "是", "否",
                        new DialogButtonOnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Casting the tag to int calls List.remove(int), which removes by
                                // position rather than by value. After removal, the remaining
                                // tiles are renumbered from 0, so tags still match list indexes.
                                // For example, deleting tile 1 of 0, 1, 2 leaves tags 0 and 1.
                                int index = (int) view.getTag();
                                ll_attachment.removeView(view);
                                attachmentList.remove(index);
                                for (int i = 0; i < ll_attachment.getChildCount(); i++) {
                                    ll_attachment.getChildAt(i).setTag(i);
                                }
                            }
                        },
                        new DialogButtonOnClickListener() {
                            @Override
                            public void onClick(View v) {

                            }
                        });
                // Returning true consumes the long press, so no ordinary click fires after it.
                return true;
            }
        });

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only types "4", "9" and "5" open a viewer, through ACTION_VIEW on a file URI
                // with the matching MIME type; taps on other types do nothing.
                if ("4".equals(type)) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    Uri uri = Uri.fromFile(new File(path));
                    intent.setDataAndType(uri, "application/msword");
                    startViewer(intent);
                    return;
                } else if ("9".equals(type)) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    Uri uri = Uri.fromFile(new File(path));
                    intent.setDataAndType(uri, "application/vnd.ms-excel");
                    startViewer(intent);
                    return;

                } else if ("5".equals(type)) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    Uri uri = Uri.fromFile(new File(path));
                    intent.setDataAndType(uri, "application/pdf");
                    startViewer(intent);
                    return;
                }


            }
        });
        ll_attachment.addView(view);

    }

    /**
     * Sends the approve or reject status, the description and every local file as one multipart
     * request to overseeSonStatus. A null content shows a toast and sends nothing.
     */
    private void overseeSonStatus(String type, String id, String content) {

        UtilLog.e("tag", content);
        HashMap<String, String> map = new HashMap<String, String>();
        // The token is read again from preferences here and captured for the header override
        // below.
        final String token = SpUtils.getInstance(context).getString("token", null);
        map.put("id", id);

        map.put("status", type);
        if (content == null) {
            ToastUtils.shortgmsg(context, "描述不能为空");
        } else {
            map.put("describe", content);
            ArrayList<File> list = new ArrayList<File>();
            List<String> listName = new ArrayList<String>();

            // Paths that start with "http" are skipped, so only local files are uploaded. Pictures
            // come before attachments, and listName keeps the same order as list.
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
            // file_name holds a JSON array of base names matching the file order. For pictures
            // ["/s/a.jpg"] and attachments ["/d/b.pdf"] it lists "a.jpg" then "b.pdf". With no
            // local files the key is left out.
            if (listName.size() > 0) {
                map.put("file_name", JsonUtils.toJSonStr(listName));
            }

            final Dialog dialog = Util.createProgressDialog(context, "正在上传...");
            Util.showDialog(dialog, context);
            // Each submission gets its own Volley queue, which is stopped in both the error and
            // success callbacks once the single request has finished.
            final RequestQueue mQueue = Volley.newRequestQueue(context);
            MultipartRequest multipartRequest = new MultipartRequest(ConstantUtils.overseeSonStatus,
                    new Response.ErrorListener() {

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            dialog.dismiss();
                            mQueue.stop();
                            // networkResponse is null when no HTTP reply arrived, such as on a
                            // timeout, so the status code is logged only when it exists.
                            if (error.networkResponse != null) {
                                UtilLog.e("tag", error.networkResponse.statusCode + "--");
                            }
                            ToastUtils.shortgmsg(context, "请检查网络连接是否异常");
                        }
                    }, new Response.Listener() {
                @Override
                public void onResponse(Object o) {
                    UtilLog.e("tag", "返回的结果" + o);
                    dialog.dismiss();
                    mQueue.stop();
                    try {
                        JSONObject json = new JSONObject(o.toString());
                        String errcode = json.getString("errcode");
                        String msg = json.getString("msg");
                        // On success the activity returns its own launch intent with RESULT_OK to
                        // the caller and closes.
                        if ("200".equals(errcode)) {
                            ToastUtils.shortgmsg(context, "上传成功");
                            Intent intent=getIntent();
                            setResult(RESULT_OK,intent);
                            finish();
                        } else {
                            ToastUtils.shortgmsg(context, msg);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        ToastUtils.shortgmsg(context, "上传失败");
                    }
                }
            }, "addFiles", list, map
            ) {

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> headers = new HashMap<String, String>();
                    headers.put("Authorization", token);
                    return headers;
                }
            };
            // A 10 s timeout with zero retries and a 1.0 backoff multiplier, so a slow upload
            // fails once instead of being sent again.
            multipartRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 0, 1.0f));
            mQueue.add(multipartRequest);
        }
    }

    private void showImageViewPicker() {
        // Offers a gallery pick or a camera shot; both results return to onActivityResult under
        // their request code.
        Util.showDialog(context, "选择图片方式", "相册", "拍照", new DialogButtonOnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_PICK, null);
                intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        "image/*");
                startActivityForResult(intent, TO_XIANGCE);
            }
        }, new DialogButtonOnClickListener() {
            @Override
            public void onClick(View v) {
                // The camera is opened only when external storage is mounted; otherwise a toast is
                // shown and nothing is launched.
                boolean sdCardExist = Environment.getExternalStorageState().equals(
                        android.os.Environment.MEDIA_MOUNTED);
                if (!sdCardExist) {
                    ToastUtils.shortgmsg(context, "SD卡不可用！");
                } else {
                    Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    startActivityForResult(camera, TO_ZHAOXIANGJI);
                }
            }
        });
    }

    /**
     * Records a picked picture path and shows its tile in ll_upload_file, using the same tag
     * scheme as addAttachment. The path is added before tagging so the tag, size minus one, is its
     * index.
     */
    private void addPicView(final String picPath) {
        picList.add(picPath);
        View view = AddViewToLinearLayout.addView(context, 1, picPath);
        view.setTag(picList.size() - 1);
        ll_upload_file.addView(view);
        view.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                // Paths that start with "http" are refused with a toast, so remote pictures cannot
                // be removed here.
                if (picPath.startsWith("http")) {
                    ToastUtils.shortgmsg(context, "不能删除云端资料");
                    return true;
                } else {
                    Util.showDialog(context, "是否删除?",
                            "是", "否",
                            new DialogButtonOnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The index is taken from the tag before the list changes;
                                    // remove(int) drops that position, and the remaining tiles are
                                    // renumbered from 0.
                                    int index = (int) view.getTag();
                                    picList.remove(index);
                                    ll_upload_file.removeView(view);
                                    for (int i = 0; i < ll_upload_file.getChildCount(); i++) {
                                        ll_upload_file.getChildAt(i).setTag(i);
                                    }
                                }
                            },
                            new DialogButtonOnClickListener() {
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
                List<String> list = new ArrayList<>();
                // Copies picList so the viewer gets a snapshot; the tapped tile's tag is its start
                // position. With three pictures and the second tapped, startIndex is 1.
                for (int i = 0; i < picList.size(); i++) {
                    list.add(picList.get(i));
                }
                bundle.putSerializable("imgPath", (Serializable) list);
                int index = (int) (v.getTag());
                bundle.putInt("startIndex", index);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
    }

    /**
     * Adapter over overseeSon. Each row is a swipe layout whose content shows dates, status,
     * counts and parties.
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
            // Every row reports id 0; the item click handler uses the position, not this id.
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // New rows wrap the content view and the menu view in a SwipeItemLayout and cache the
            // looked-up views in a ViewHolder; recycled rows reuse that holder.
            if (convertView == null) {
                holder = new ViewHolder();
                View leftView = View.inflate(context, R.layout.item_instruction_detail, null);
                View menuView = View.inflate(context, R.layout.item_applys_menu, null);
                convertView = new SwipeItemLayout(leftView, menuView, null, null);
                holder.tv_create_time = (TextView) convertView.findViewById(R.id.tv_create_time);//创建时间
                holder.tv_status = (TextView) convertView.findViewById(R.id.tv_status);//状态
                holder.tv_time_status1 = (TextView) convertView.findViewById(R.id.tv_time_status1);//预计完成/已驳回
                holder.tv_time_status2 = (TextView) convertView.findViewById(R.id.tv_time_status2);//预计完成/已驳回
                holder.tv_originator_type = (TextView) convertView.findViewById(R.id.tv_originator_type);//执行方
                holder.tv_expect_complete_time = (TextView) convertView.findViewById(R.id.tv_expect_complete_time);//预计完成时间
                holder.tv_reminders = (TextView) convertView.findViewById(R.id.tv_reminders);//被催办次数
                holder.tv_remark = (TextView) convertView.findViewById(R.id.tv_remark);//备注
                holder.ll_supervision = (LinearLayout) convertView.findViewById(R.id.ll_supervision);//主要内容
                holder.iv_time_out = (ImageView) convertView.findViewById(R.id.iv_time_out);//是否超时
                holder.tv_paifaren = (TextView) convertView.findViewById(R.id.tv_paifaren);
                holder.tv_revoke = (TextView) convertView.findViewById(R.id.tv_revoke);
                holder.tv_press_count = (TextView) convertView.findViewById(R.id.tv_press_count);
                holder.tv_remark_count = (TextView) convertView.findViewById(R.id.tv_remark_count);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Every field below is set in both branches, because a recycled row would otherwise
            // keep the previous row's values.
            if (overseeSon.get(position).create_time != null) {
                holder.tv_create_time.setText(TimeUtil.parseTime(overseeSon.get(position).create_time, TimeUtil.BAR_YMD));//创建时间
            } else {
                holder.tv_create_time.setText("");
            }
            if ("1".equals(overseeSon.get(position).is_timeout)) {
                holder.iv_time_out.setVisibility(View.VISIBLE);
            } else {
                holder.iv_time_out.setVisibility(View.GONE);
            }

            // With an empty originator_type, only the name follows the "派发方：" prefix; otherwise
            // type and name are joined with no separator.
            if (!TextUtils.isEmpty(overseeSon.get(position).originator_type)) {
                holder.tv_paifaren.setText("派发方：" + overseeSon.get(position).originator_type + overseeSon.get(position).originator_name);
            } else {
                holder.tv_paifaren.setText("派发方：" + overseeSon.get(position).originator_name);
            }

            // Counts must be numeric when non-empty, since parseInt runs on them. A badge shows
            // only above zero: "3" shows 3, and "0" or empty hides it.
            if (!TextUtils.isEmpty(overseeSon.get(position).remarksNum)&&Integer.parseInt(overseeSon.get(position).remarksNum)>0) {
                holder.tv_remark_count.setVisibility(View.VISIBLE);
                holder.tv_remark_count.setText(overseeSon.get(position).remarksNum);// 备注数量
            } else {
                holder.tv_remark_count.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(overseeSon.get(position).remindersNum)&&Integer.parseInt(overseeSon.get(position).remindersNum)>0) {
                holder.tv_press_count.setVisibility(View.VISIBLE);
                holder.tv_press_count.setText(overseeSon.get(position).remindersNum);//催办数量
            } else {
                holder.tv_press_count.setVisibility(View.GONE);
            }
            String status = overseeSon.get(position).status;
            String statusText = "";
            // Reset on every bind so a recycled row never shows the revoke label.
            holder.tv_revoke.setVisibility(View.GONE);
            // The default date line is the expected completion time. The status branches below may
            // replace it with the submit, actual completion or rejection time when that time is
            // present.
            if (!TextUtils.isEmpty(overseeSon.get(position).expect_complete_time)) {
                holder.tv_time_status1.setVisibility(View.VISIBLE);
                holder.tv_time_status2.setText("完成");
                holder.tv_expect_complete_time.setText(TimeUtil.parseTime(overseeSon.get(position).expect_complete_time, TimeUtil.BAR_YMD));//添加预计完成时间
            } else {
                holder.tv_time_status1.setVisibility(View.GONE);
                holder.tv_time_status2.setText("");
                holder.tv_expect_complete_time.setText("");//添加预计完成时间
            }
            // Status codes map to labels: "11" in progress, "12" reminded, "13" awaiting review,
            // "14" reviewed, "15" rejected. Any other code leaves the label empty.
            if ("11".equals(status)) {
                statusText = "处理中";
                holder.tv_reminders.setTextColor(getResources().getColor(R.color.font_red));
            } else if ("12".equals(status)) {
                statusText = "已催办";
                holder.tv_reminders.setVisibility(View.GONE);
            } else if ("13".equals(status)) {
                statusText = "待审核";

                if (!TextUtils.isEmpty(overseeSon.get(position).submit_time)) {
                    holder.tv_time_status1.setVisibility(View.GONE);
                    holder.tv_time_status2.setText("完成");
                    holder.tv_expect_complete_time.setText(TimeUtil.parseTime(overseeSon.get(position).submit_time, TimeUtil.BAR_YMD));
                }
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
                // Only a rejected row changes the suffix to "驳回"; with a reject_time, it shows
                // that date in place of the expected one.
                if (!TextUtils.isEmpty(overseeSon.get(position).reject_time)) {
                    holder.tv_time_status1.setVisibility(View.GONE);
                    holder.tv_time_status2.setText("驳回");
                    holder.tv_expect_complete_time.setText(TimeUtil.parseTime(overseeSon.get(position).reject_time, TimeUtil.BAR_YMD));
                }
                holder.tv_reminders.setVisibility(View.GONE);
            }
            // These two run after the status branches, so tv_remark and tv_reminders end up hidden
            // on every row whatever the branches set.
            holder.tv_remark.setVisibility(View.GONE);
            holder.tv_reminders.setVisibility(View.GONE);
            holder.tv_status.setText(statusText);
            holder.tv_status.setText(statusText);
            // executor_perform goes in front of the executor type and name only when it is
            // non-empty.
            if (!TextUtils.isEmpty(overseeSon.get(position).executor_perform)) {
                holder.tv_originator_type.setText("执行方：" + overseeSon.get(position).executor_perform + overseeSon.get(position).executor_type + overseeSon.get(position).executor_name);//添加执行方
            } else {
                holder.tv_originator_type.setText("执行方：" + overseeSon.get(position).executor_type + overseeSon.get(position).executor_name);//添加执行方
            }
            return convertView;
        }
    }

    /**
     * Holds one row's looked-up views so a recycled row skips findViewById; the adapter keeps it
     * as the convert view's tag.
     */
    public static class ViewHolder {
        public TextView tv_create_time;
        public TextView tv_status;
        public TextView tv_originator_type;
        public TextView tv_time_status1;
        public TextView tv_time_status2;
        public TextView tv_expect_complete_time;
        public TextView tv_reminders;
        public TextView tv_remark;
        public LinearLayout ll_supervision;
        public LinearLayout ll_send_user;
        public TextView tv_remark_count;
        public TextView tv_press_count;
        public TextView tv_revoke;
        public TextView tv_paifaren;
        public ImageView iv_time_out;
    }
}
