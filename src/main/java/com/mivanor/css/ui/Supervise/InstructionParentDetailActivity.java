/*
 * Shows one parent supervision or instruction task, with its child tasks, attachments and history,
 * and posts status changes for the parent or a child. onCreate reads the token, task id and user
 * data, binds views, attaches the child-list adapter and then calls getData. getData's callback
 * stores the response in overseeDetails, and for type "1" parseData fills the header, shows action
 * buttons from the server's "1" flags and rebuilds the child list, attachment strip and record
 * sections. Each action opens showPWchange, which collects a description plus picked pictures
 * (picList) and returned files (attachmentList, fed through onNewIntent). It then posts a
 * multipart request through overseeStatus or overseeSonStatus and refetches on success. The
 * adapter, search filter, gallery launchers and upload builders all read the same fields, so
 * overseeSon and the two path lists are shared state.
 */
package com.mivanor.css.ui.Supervise;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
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
import com.artifex.mupdf.MivaNorPdfActivity;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.mivanor.css.R;
import com.mivanor.css.bean.GetUserPermissions;
import com.mivanor.css.bean.OverseeDetail;
import com.mivanor.css.bean.UserInfo;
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
 * One instance shows one parent task at a time; id can change through onNewIntent, after which
 * getData rebuilds every section from the new response.
 */
public class InstructionParentDetailActivity extends BaseActivity {
    private RelativeLayout rl_back;
    private TextView tv_title, tv_history;
    /**
     * Rows the child-task adapter shows. parseData points it at the server's child list or a new
     * empty list, the search key handler swaps in a filtered copy, and search cancel points it
     * back at overseeDetails.overseeSon.
     */
    private List<OverseeDetail.OverseeDetails.OverseeSonInfo> overseeSon = new ArrayList<>();
    private TextView tv_approval_name, tv_sponsor_name, tv_application_time, tv_application_notes;
    private String token;
    /**
     * id is the parent task id sent to the detail query and to PerformDepartmentActivity; type is
     * sent with it, and parseData runs only when type is "1".
     */
    private String id, type;
    private String local_user_id;
    /**
     * Read from the intent and used only by the tv_child_yuejian button, which posts status "12"
     * for it without opening the dialog.
     */
    private String son_id;//子任务id
    private TextView tv_reject, tv_approve, tv_paifa;
    private ImageView iv_history_hide;
    private LinearLayout ll_task_list;
    private LinearLayout ll_task_detail;
    private TextView tv_task_detail_hide;
    private String TAG = "InstructionParentDetailActivity";
    private String department_level, parent_department_id;
    private EditText edt_describe;
    private LinearLayout ll_zhuanyue;
    private ImageView iv_zhuanyue;
    private TextView tv_child_yuejian;
    private HorizontalScrollView hsv_file;
    private LinearLayout ll_file;
    private LinearLayout ll_shizhang;
    private LinearLayout ll_upload_file;
    private LinearLayout ll_attachment;
    /**
     * Paths of pictures picked while the action dialog is open. Entries starting with "http" stay
     * in the list but are skipped by the uploads; the rest are sent as files by overseeStatus and
     * overseeSonStatus.
     */
    private List<String> picList = new ArrayList<>();
    /**
     * Set to 2 by the dialog's photo button and back to 1 by its cancel and confirm buttons;
     * addPicView attaches a tile to ll_upload_file only while it is 2.
     */
    private int addImgType = 1;//1:默认 2:添加到弹窗的上传列表
    /**
     * Request codes for startActivityForResult. TO_XIANGCE and TO_ZHAOXIANGJI bring back a
     * picture; the other three only make onActivityResult refetch the detail.
     */
    private static final int TO_XIANGCE = 2;
    private static final int TO_ZHAOXIANGJI = 3;
    private static final int CHILDDETAIL = 4;
    private static final int REASON = 5;
    private static final int ADD_OVERSEESON = 102;
    private LinearLayout ll_record;
    private LinearLayout ll_history;
    private SwipeListView mlv_send_to;
    /**
     * Expanded flags for the task detail, child list and visit record sections; each click handler
     * flips its flag together with the matching visibility and arrow, so flag and view have to
     * stay in step.
     */
    private boolean taskDetailOpen;
    private boolean assignTaskOpen;
    private boolean historyOpen;
    private SendToUserAdapter sendToUserAdapter;
    private LinearLayout ll_assign_task;
    private LinearLayout ll_history_title;
    private ImageView iv_assign_hide;
    private ImageView iv_add_task;
    private TextView tv_status;
    private TextView tv_audit_report, tv_visit, tv_file, tv_visited_submit;
    private List<GetUserPermissions.Permission> permissions = new ArrayList<>();
    /**
     * Derived in initData from the permission list passed in the intent; isadd_overseeson is
     * forwarded to the child detail screen by a row's approve button.
     */
    private boolean isadd_overseeson = false;
    private boolean isoversee_add = false;
    private OverseeDetail overseeDetail;
    private OverseeDetail.OverseeDetails overseeDetails;
    private ImageView iv_reverse_hide;
    private LinearLayout ll_reverse_title, ll_reverse, ll_reverse_list;
    private LinearLayout ll_all;
    private List<UserInfo.Department> local_departments = new ArrayList<>();
    /**
     * Forwarded to the PDF viewer when a top-level PDF attachment is opened. parseData sets it
     * true for several status and flag combinations, and nothing in this class sets it back to
     * false, so a true value survives later refreshes.
     */
    private boolean cando_pdf = false;
    /**
     * Local file paths returned from other apps through onNewIntent; uploaded after the picList
     * files and cleared together with them.
     */
    private List<String> attachmentList = new ArrayList<>();
    private LinearLayout ll_add_task, ll_search, ll_search_button;
    private ImageView iv_search_right;
    private EditText edit_search;
    private TextView tv_search_cancel;
    /**
     * Lets tv_search_cancel restore whichever control opened the search bar; it stays "0" until
     * one of them is used.
     */
    private String searchType = "0";//1 为右侧搜索图标   2为搜索按钮
    /**
     * Sent as the "zhuanyue" extra when adding child tasks. parseData derives it from task_type,
     * oversee_type and tj, and the ll_zhuanyue toggle flips it between "0" and "1"; it stays null
     * until one of those sets it.
     */
    private String zhuanyue;//是否传阅
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The order is fixed: fetchIntent must supply token and id before getData, bindViews must
        // run before initData attaches the adapter and before bindListener registers clicks, and
        // getData runs last so its callback finds every view ready.
        setViewLoad(R.layout.activity_supervision_detail, R.id.rl_top, R.id.ll_content);
        fetchIntent();
        bindViews();
        initData();
        bindListener();
        getData();
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results are ignored. Picture results append to picList via addPicView; child
        // detail, reason and add-child results only refetch, since those screens change data on
        // the server.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case TO_XIANGCE://从相册
                    String path = AlbumUtils.getAlbumPath(data, context);
                    addPicView(path);
                    break;
                case TO_ZHAOXIANGJI://从照相机
                    String photoPath = AlbumUtils.getPhoto(data, context);
                    addPicView(photoPath);
                    break;
                case CHILDDETAIL:
                    getData();
                    break;
                case REASON:
                    getData();
                    break;
                case ADD_OVERSEESON:
                    getData();
                    break;
                default:
                    break;
            }
        }

    }
    private void addPicView(final String picPath) {
        // The path is added before the tag is set, so the tag size - 1 is the entry's index; with
        // two pictures already listed, the third tile gets tag 2.
        picList.add(picPath);
        final View view = AddViewToLinearLayout.addView(context, 1, picPath);
        view.setTag(picList.size() - 1);
        // Only the dialog's upload strip receives the tile; with addImgType 1 the path is still
        // recorded in picList but no tile is attached anywhere.
        if (addImgType == 2) {
            ll_upload_file.addView(view);
        }
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Paths starting with "http" are server copies and cannot be removed here; only
                // local picks get the delete confirmation.
                if (picPath.startsWith("http")) {
                    ToastUtils.shortgmsg(context, "不能删除云端资料");
                } else {
                    Util.showDialog(context, "是否删除?", "是", "否", new DialogButtonOnClickListener() {
                        @Override
                        public void onClick(View d) {
                            // The tag is unboxed to int, so List.remove(int) removes by position.
                            // While the dialog strip is in use, the remaining tiles are renumbered
                            // 0..n-1 so tags keep matching picList; deleting tag 1 of tags 0, 1, 2
                            // leaves tags 0 and 1.
                            int index = (int) view.getTag();
                            picList.remove(index);
                            if (addImgType == 2) {
                                ll_upload_file.removeView(view);
                                for (int i = 0; i < ll_upload_file.getChildCount(); i++) {
                                    ll_upload_file.getChildAt(i).setTag(i);
                                }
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

                // A copy of picList goes to the full-screen viewer, and the tapped tile's tag is
                // the start index.
                List<String> list = new ArrayList<>();
                for (int i = 0; i < picList.size(); i++) {
                    list.add(picList.get(i));
                }
                bundle.putSerializable("imgPath", (java.io.Serializable) list);
                int index = (int) v.getTag();
                bundle.putInt("startIndex", index);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

    }
    @Override
    public void onReloadClick() {
        super.onReloadClick();
        getData();
    }
    private void getData() {
        // Fetches the parent detail with an xUtils GET carrying the Authorization token and the id
        // and type query parameters.
        final String url = ConstantUtils.overseeDetails;
        HttpUtils httpUtils = new HttpUtils();
        // Cache expiry is one second, so a refetch right after a status change is not answered
        // from a long-lived cached GET response.
        httpUtils.configCurrentHttpCacheExpiry(1000L);
        httpUtils.configDefaultHttpCacheExpiry(1000L);
        RequestParams params = new RequestParams();
        params.addHeader("Authorization", token);
        params.addQueryStringParameter("id", id);
        params.addQueryStringParameter("type", type);
        UtilLog.e("tag", "type" + type);
        // loadStart shows the loading state; the success callback calls loadSuccess and may then
        // switch to loadNoData, and the failure callback shows loadNonet.
        loadStart();
        httpUtils.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                loadSuccess();
                UtilLog.e("tag", responseInfo.result.toString());
                try {
                    JSONObject json = new JSONObject(responseInfo.result);
                    String str = json.getString("errcode");
                    String msg = json.getString("msg");
                    // errcode and msg are read as strings. A missing key throws JSONException,
                    // which shows the no-data state.
                    if (str.equals("200")) {
                        // msg holds the detail as a JSON string, converted by JsonUtils.ToGson
                        // into OverseeDetail.
                        overseeDetail = JsonUtils.ToGson(msg, OverseeDetail.class);
                        if (overseeDetail.overseeDetails != null) {
                            overseeDetails = overseeDetail.overseeDetails;
                            // For any type other than "1" the detail is still stored in
                            // overseeDetails, which the action buttons read, but parseData does
                            // not run and the views stay unfilled.
                            if ("1".equals(type)) {
                                parseData();
                            }

                        } else {
                            // With no overseeDetails in the payload, the raw msg text is shown as
                            // a toast before the empty state.
                            ToastUtils.shortgmsg(context, msg);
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
            @Override
            public void onFailure(HttpException e, String s) {
                UtilLog.e("tag", "" + e.toString());
                loadNonet();
            }
        });
    }
    private void parseData() {
        // Views that depend on the response are cleared or hidden first, so a refresh after an
        // action does not keep tiles or buttons from the previous response; later steps turn each
        // one back on from the new flags.
        ll_file.removeAllViews();
        ll_add_task.setVisibility(View.GONE);
        tv_audit_report.setVisibility(View.GONE);
        ll_shizhang.setVisibility(View.GONE);
        ll_assign_task.setVisibility(View.VISIBLE);
        // task_type "1" picks one title and any other value the other; the same test chooses the
        // registration label for status "1".
        if ("1".equals(overseeDetails.task_type)) {
            tv_title.setText("督办详情");
        } else {
            tv_title.setText("批示详情");
        }
        if (overseeDetails.overseeSon != null && overseeDetails.overseeSon.size() > 0) {
            // A null or empty child list clears the rows, so a refresh with no children shows
            // none.
            overseeSon = overseeDetails.overseeSon;
            // notifyDataSetChanged and the height recalculation follow every change of overseeSon,
            // here and in the search and cancel paths.
            sendToUserAdapter.notifyDataSetChanged();
            ScrollviewAndListViewUtils.setListViewHeightBasedOnChildren(mlv_send_to);
        } else {
            overseeSon = new ArrayList<>();
            sendToUserAdapter.notifyDataSetChanged();
            ScrollviewAndListViewUtils.setListViewHeightBasedOnChildren(mlv_send_to);
        }

        tv_approval_name.setText("标    题：" + overseeDetails.title);
        // originator_type and originator_name are joined with no separator.
        tv_sponsor_name.setText("发起人：" + overseeDetails.originator_type + overseeDetails.originator_name);
        // Both branches set the same label; when is_perform is not "1" and executor_perform is
        // empty, tv_paifa keeps whatever text it already had.
        if ("1".equals(overseeDetails.is_perform)) {
            tv_paifa.setText("派发情况");
        } else if (!TextUtils.isEmpty(overseeDetails.executor_perform)) {
            tv_paifa.setText("派发情况");
        }
        // create_time is formatted with TimeUtil.BAR_YMD_HMS only when present; otherwise the
        // previous text stays.
        if (overseeDetails.create_time != null) {
            tv_application_time.setText("发起时间：" + TimeUtil.parseTime(overseeDetails.create_time, TimeUtil.BAR_YMD_HMS));
        }
        // zhuanyue is derived only for task_type "2": oversee_type "0" gives "0", oversee_type "1"
        // gives "1", otherwise tj "1" gives "2"; in every other case zhuanyue keeps its previous
        // value.
        if ("1".equals(overseeDetails.task_type)) {//督办
            ll_zhuanyue.setVisibility(View.GONE);
        } else if ("2".equals(overseeDetails.task_type)) {
            if ("0".equals(overseeDetails.oversee_type)) {
                ll_zhuanyue.setVisibility(View.GONE);
                zhuanyue = "0";
            } else if ("1".equals(overseeDetails.oversee_type)) {
                ll_zhuanyue.setVisibility(View.GONE);
                zhuanyue = "1";
            } else if ("1".equals(overseeDetails.tj)) {//追加子任务
                zhuanyue = "2";
            }
        }
        // Runs after every branch above, so the toggle row is hidden after each parse whatever the
        // branches chose, while zhuanyue keeps the value they derived.
        ll_zhuanyue.setVisibility(View.GONE);
        tv_application_notes.setText("内    容：" + overseeDetails.details);
        // Each status code maps to a fixed label; a null or unknown status leaves statusText
        // empty. Status "1" sets cando_pdf only when originator_id equals the signed-in user id,
        // and status "7" only when isSameDepartment matches the executing department.
        String status = overseeDetails.status;
        String statusText = "";
        if (status != null && status.equals("1")) {
            if ("1".equals(overseeDetails.task_type)) {
                statusText = "督办登记";
            } else {
                statusText = "批示登记";
            }
            if (overseeDetails.originator_id.equals(local_user_id)) {
                cando_pdf = true;
            }
        } else if (status != null && status.equals("2")) {
            statusText = "处理中";
        } else if (status != null && status.equals("9")) {
            statusText = "已阅件";
        } else if (status != null && status.equals("3")) {
            statusText = "核查报告";
        } else if (status != null && status.equals("4")) {
            statusText = "完成";
        } else if (status != null && status.equals("5")) {
            statusText = "已驳回";
        } else if (status != null && status.equals("7")) {
            statusText = "回访";
            if (isSameDepartment(overseeDetails.executor_perform_id, local_departments)) {
                cando_pdf = true;
            }
        } else if (status != null && status.equals("8")) {
            statusText = "回访确认";
        } else if (status != null && status.equals("6")) {
            statusText = "存档";
        }
        // tj "1" shows the add-task row, which has its own search icon, and hides both other
        // search controls; otherwise the standalone search button is shown only when there are
        // child tasks.
        if ("1".equals(overseeDetails.tj)) {
            //创建人添加子任务
            ll_add_task.setVisibility(View.VISIBLE);
            ll_search.setVisibility(View.GONE);
            ll_search_button.setVisibility(View.GONE);

        } else {
            ll_add_task.setVisibility(View.GONE);
            ll_search.setVisibility(View.GONE);
            if (overseeDetails.overseeSon != null && overseeDetails.overseeSon.size() > 0) {
                ll_search_button.setVisibility(View.VISIBLE);
            }
        }

        // Each server flag equal to "1" shows one action and any other value hides it: hcbg the
        // report, cd the archive, bh with sp the ll_shizhang block, hfqr the visit confirm, czls
        // the history and hf the visit. cd, bh with sp, and hf also set cando_pdf.
        if ("1".equals(overseeDetails.hcbg)) {//核查报告
            tv_audit_report.setVisibility(View.VISIBLE);
        } else {
            tv_audit_report.setVisibility(View.GONE);
        }
        if ("1".equals(overseeDetails.cd)) {//传档
            tv_file.setVisibility(View.VISIBLE);
            cando_pdf = true;
        } else {
            tv_file.setVisibility(View.GONE);
        }
        if ("1".equals(overseeDetails.bh) && "1".equals(overseeDetails.sp)) {//市长
            ll_shizhang.setVisibility(View.VISIBLE);
            cando_pdf = true;
        } else {
            ll_shizhang.setVisibility(View.GONE);
        }
        if ("1".equals(overseeDetails.hfqr)) {//回访确认
            tv_visited_submit.setVisibility(View.VISIBLE);
        } else {
            tv_visited_submit.setVisibility(View.GONE);
        }
        if ("1".equals(overseeDetails.czls)) {//操作历史记录
            tv_history.setVisibility(View.VISIBLE);
        } else {
            tv_history.setVisibility(View.GONE);
        }
        if ("1".equals(overseeDetails.hf)) {//回访
            tv_visit.setVisibility(View.VISIBLE);
            cando_pdf = true;
        } else {
            tv_visit.setVisibility(View.GONE);
        }

        tv_status.setText(statusText);
        mlv_send_to.setVisibility(View.VISIBLE);


        // ll_file was already cleared at the start, so an empty or null fileList leaves the strip
        // empty; otherwise one tile is added per entry, each given the whole list for its picture
        // gallery.
        if (overseeDetails.fileList != null && overseeDetails.fileList.size() > 0) {
            ll_file.removeAllViews();
            for (int i = 0; i < overseeDetails.fileList.size(); i++) {
                addPicToFileView(overseeDetails.fileList.get(i), overseeDetails.fileList);
            }
        }
        // The exchange section is cleared, shown and rebuilt only when the response has entries,
        // and reverseOpen is set true at the same time.
        if (overseeDetails.exchange != null && overseeDetails.exchange.size() > 0) {
            ll_reverse_list.removeAllViews();
            ll_reverse.setVisibility(View.VISIBLE);
            reverseOpen = true;
            for (int i = 0; i < overseeDetails.exchange.size(); i++) {
                addExchangeView(overseeDetails.exchange.get(i));
            }
        }
        // Visit records open their section expanded, with historyOpen true, ll_record visible and
        // the close arrow, so the next header click collapses it.
        if (overseeDetails.visit != null && overseeDetails.visit.size() > 0) {
            ll_record.removeAllViews();
            ll_history.setVisibility(View.VISIBLE);
            historyOpen = true;
            ll_record.setVisibility(View.VISIBLE);
            iv_history_hide.setBackgroundResource(R.drawable.detail_close);
            for (int i = 0; i < overseeDetails.visit.size(); i++) {
                addRecordView(overseeDetails.visit.get(i));
            }

        }
    }
    private void addRecordView(OverseeDetail.OverseeDetails.RecordBean recordBean) {
        // Builds one history row per visit record into ll_record. Records with empty remarks add
        // nothing. The title is user name, time and an action word chosen by status; status "3"
        // also names lower_user_name, and a status other than 0 or 3 to 8 leaves the layout's own
        // texts.
        View view = LayoutInflater.from(context).inflate(R.layout.item_instruction_history, null);
        TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
        TextView tv_describe = (TextView) view.findViewById(R.id.tv_describe);
        LinearLayout ll_file_title = (LinearLayout) view.findViewById(R.id.ll_file_title);
        LinearLayout ll_file = (LinearLayout) view.findViewById(R.id.ll_file);
        if (!TextUtils.isEmpty(recordBean.remarks)) {
            String time = "";
            // An empty record_time leaves time as "", so the title runs straight from the name to
            // the action word.
            if (!TextUtils.isEmpty(recordBean.record_time)) {
                time = TimeUtil.parseTime(recordBean.record_time, TimeUtil.BAR_YMD_HMS);
            }
            if ("8".equals(recordBean.status)) {
                tv_title.setText(recordBean.user_name + "于" + time + "回访结束");
                tv_describe.setText("回访结束详情：" + recordBean.remarks);
            } else if ("6".equals(recordBean.status)) {
                tv_title.setText(recordBean.user_name + "于" + time + "存档");
                tv_describe.setText("存档详情：" + recordBean.remarks);
            } else if ("7".equals(recordBean.status)) {
                tv_title.setText(recordBean.user_name + "于" + time + "开始回访");
                tv_describe.setText("开始回访详情：" + recordBean.remarks);
            } else if ("4".equals(recordBean.status)) {
                tv_title.setText(recordBean.user_name + "于" + time + "审核通过");
                tv_describe.setText("审核通过详情：" + recordBean.remarks);
            } else if ("5".equals(recordBean.status)) {
                tv_title.setText(recordBean.user_name + "于" + time + "驳回");
                tv_describe.setText("驳回详情：" + recordBean.remarks);
            } else if ("3".equals(recordBean.status)) {
                tv_title.setText(recordBean.user_name + "于" + time + "提交给" + recordBean.lower_user_name);
                tv_describe.setText("提交详情：" + recordBean.remarks);
            } else if ("0".equals(recordBean.status)) {
                tv_title.setText(recordBean.user_name + "于" + time + "撤销");
                tv_describe.setText("撤销详情：" + recordBean.remarks);
            }
            // File tiles go into the row's own ll_file, a local that hides the activity field of
            // the same name; the file title row is shown only when there are files.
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
    }
    private void addExchangeView(OverseeDetail.OverseeDetails.ExchangeBean exchangeBean) {
        // Same row layout and status wording as addRecordView, but fed from an exchange entry and
        // added to ll_reverse_list, with files handled by addExchangeFileView.
        View view = LayoutInflater.from(context).inflate(R.layout.item_instruction_history, null);
        TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
        TextView tv_describe = (TextView) view.findViewById(R.id.tv_describe);
        LinearLayout ll_file_title = (LinearLayout) view.findViewById(R.id.ll_file_title);
        LinearLayout ll_file = (LinearLayout) view.findViewById(R.id.ll_file);
        if (!TextUtils.isEmpty(exchangeBean.remarks)) {
            String time = "";
            if (!TextUtils.isEmpty(exchangeBean.record_time)) {
                time = TimeUtil.parseTime(exchangeBean.record_time, TimeUtil.BAR_YMD_HMS);
            }
            if ("8".equals(exchangeBean.status)) {
                tv_title.setText(exchangeBean.user_name + "于" + time + "回访结束");
                tv_describe.setText("回访结束详情：" + exchangeBean.remarks);
            } else if ("6".equals(exchangeBean.status)) {
                tv_title.setText(exchangeBean.user_name + "于" + time + "存档");
                tv_describe.setText("存档详情：" + exchangeBean.remarks);
            } else if ("7".equals(exchangeBean.status)) {
                tv_title.setText(exchangeBean.user_name + "于" + time + "开始回访");
                tv_describe.setText("开始回访详情：" + exchangeBean.remarks);
            } else if ("4".equals(exchangeBean.status)) {
                tv_title.setText(exchangeBean.user_name + "于" + time + "审核通过");
                tv_describe.setText("审核通过详情：" + exchangeBean.remarks);
            } else if ("5".equals(exchangeBean.status)) {
                tv_title.setText(exchangeBean.user_name + "于" + time + "驳回");
                tv_describe.setText("驳回详情：" + exchangeBean.remarks);
            } else if ("3".equals(exchangeBean.status)) {
                tv_title.setText(exchangeBean.user_name + "于" + time + "提交给" + exchangeBean.lower_user_name);
                tv_describe.setText("提交详情：" + exchangeBean.remarks);
            } else if ("0".equals(exchangeBean.status)) {
                tv_title.setText(exchangeBean.user_name + "于" + time + "撤销");
                tv_describe.setText("撤销详情：" + exchangeBean.remarks);
            }
            if (exchangeBean.files != null && exchangeBean.files.size() > 0) {
                ll_file_title.setVisibility(View.VISIBLE);
                for (int i = 0; i < exchangeBean.files.size(); i++) {
                    addExchangeFileView(ll_file, exchangeBean.files.get(i), exchangeBean.files);
                }
            } else {
                ll_file_title.setVisibility(View.GONE);
            }
            ll_reverse_list.addView(view);
        }
    }
    /**
     * 回访传档等所有的附件
     */
    private void addResordFileView(LinearLayout linearLayout, final OverseeDetail.OverseeDetails.RecordBean.RecordFile recordFile, final List<OverseeDetail.OverseeDetails.RecordBean.RecordFile> files) {
        // Adds one attachment tile for a visit record. urllist and namelist hold only this file,
        // in the list form Util.openFileListActivity takes for the non-image, non-PDF types.
        final ArrayList<String> urllist = new ArrayList<>();
        final ArrayList<String> namelist = new ArrayList<>();
        urllist.add(recordFile.file_url);
        namelist.add(recordFile.file_name);
        BitmapUtils bitmapUtils = new BitmapUtils(context);
        View view = LayoutInflater.from(context).inflate(R.layout.base_item_attachment, null);
        ImageView iv = (ImageView) view.findViewById(R.id.iv_task_content);
        TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(Util.dip2px(context, 60), Util.dip2px(context, 60));
        params.rightMargin = (Util.dip2px(context, 10));
        tv_name.setText("" + recordFile.file_name);
        iv.setScaleType(ImageView.ScaleType.FIT_XY);
        // An icon is set only for URLs starting with "http": type "1" loads the image itself with
        // the jpg icon as loading and failure placeholder, and other types get a fixed icon, "0"
        // and "4" sharing the doc icon and "7" and "8" the html icon. Any other path keeps the
        // layout's default image.
        if (!StringUtil.isNullOrEmpty(recordFile.file_url) && recordFile.file_url.startsWith("http")) {
            if (recordFile.file_type.equals("1")) {
                bitmapUtils.configDefaultLoadingImage(R.drawable.history_jpg);
                bitmapUtils.configDefaultLoadFailedImage(R.drawable.history_jpg);
                bitmapUtils.display(iv, recordFile.file_url);
            } else if (recordFile.file_type.equals("2")) {
                iv.setImageDrawable(getResources().getDrawable(R.drawable.history_wav));
            } else if (recordFile.file_type.equals("3")) {
                iv.setImageDrawable(getResources().getDrawable(R.drawable.history_mp3));
            } else if (recordFile.file_type.equals("4")) {
                iv.setImageDrawable(getResources().getDrawable(R.drawable.history_doc));
            } else if (recordFile.file_type.equals("5")) {
                iv.setImageDrawable(getResources().getDrawable(R.drawable.history_pdf));
            } else if (recordFile.file_type.equals("6")) {
                iv.setImageDrawable(getResources().getDrawable(R.drawable.history_cad));
            } else if (recordFile.file_type.equals("7")) {
                iv.setImageDrawable(getResources().getDrawable(R.drawable.history_html));
            } else if (recordFile.file_type.equals("8")) {
                iv.setImageDrawable(getResources().getDrawable(R.drawable.history_html));
            } else if (recordFile.file_type.equals("9")) {
                iv.setImageDrawable(getResources().getDrawable(R.drawable.history_xls));
            } else if (recordFile.file_type.equals("0")) {
                iv.setImageDrawable(getResources().getDrawable(R.drawable.history_doc));
            }
        }
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps dispatch on file_type: "0" does nothing, "1" opens a gallery, "5" opens the
                // PDF activity, and the remaining types each pass their own mode number to
                // Util.openFileListActivity.
                if ("0".equals(recordFile.file_type)) {//类型0不处理

                } else if ("1".equals(recordFile.file_type)) {
                    Intent intent = new Intent(context, PicFullScreenShowActivity.class);
                    Bundle bundle = new Bundle();
                    List<String> list = new ArrayList<>();
                    int startIndex = 0;
                    // The gallery holds only the record's type "1" files, in order, and starts at
                    // the tapped one. For files [pdf, img b, img c], tapping c gives list [b, c]
                    // and startIndex 1; if two images share a URL, the later one sets startIndex.
                    for (int i = 0; i < files.size(); i++) {
                        if ("1".equals(files.get(i).file_type)) {
                            if (recordFile.file_url.equals(files.get(i).file_url)) {
                                startIndex = list.size();
                            }
                            list.add(files.get(i).file_url);
                        }
                    }
                    bundle.putSerializable("imgPath", (java.io.Serializable) list);
                    bundle.putInt("startIndex", startIndex);
                    intent.putExtras(bundle);
                    startActivity(intent);

                } else if ("2".equals(recordFile.file_type)) {
                    Util.openFileListActivity(context, 1, urllist, namelist);
                } else if ("3".equals(recordFile.file_type)) {
                    Util.openFileListActivity(context, 1, urllist, namelist);
                } else if ("4".equals(recordFile.file_type)) {
                    Util.openFileListActivity(context, 3, urllist, namelist);
                } else if ("5".equals(recordFile.file_type)) {
                    // The PDF extras carry URL, display name, the attachment's mime id and module
                    // "1"; unlike the top-level strip, no cando_pdf extra is sent from record
                    // tiles.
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
    /**
     * exchange 记录的附件
     */
    private void addExchangeFileView(LinearLayout linearLayout, final OverseeDetail.OverseeDetails.ExchangeBean.RecordFile recordFile, final List<OverseeDetail.OverseeDetails.ExchangeBean.RecordFile> files) {
        // Same tile and tap handling as addResordFileView, for a file of an exchange entry; its
        // gallery is built from that entry's files only.
        final ArrayList<String> urllist = new ArrayList<>();
        final ArrayList<String> namelist = new ArrayList<>();
        urllist.add(recordFile.file_url);
        namelist.add(recordFile.file_name);
        BitmapUtils bitmapUtils = new BitmapUtils(context);
        View view = LayoutInflater.from(context).inflate(R.layout.base_item_attachment, null);
        ImageView iv = (ImageView) view.findViewById(R.id.iv_task_content);
        TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(Util.dip2px(context, 60), Util.dip2px(context, 60));
        params.rightMargin = (Util.dip2px(context, 10));
        tv_name.setText("" + recordFile.file_name);
        iv.setScaleType(ImageView.ScaleType.FIT_XY);
        if (!StringUtil.isNullOrEmpty(recordFile.file_url) && recordFile.file_url.startsWith("http")) {
            if (recordFile.file_type.equals("1")) {
                bitmapUtils.configDefaultLoadingImage(R.drawable.history_jpg);
                bitmapUtils.configDefaultLoadFailedImage(R.drawable.history_jpg);
                bitmapUtils.display(iv, recordFile.file_url);
            } else if (recordFile.file_type.equals("2")) {
                iv.setImageDrawable(getResources().getDrawable(R.drawable.history_wav));
            } else if (recordFile.file_type.equals("3")) {
                iv.setImageDrawable(getResources().getDrawable(R.drawable.history_mp3));
            } else if (recordFile.file_type.equals("4")) {
                iv.setImageDrawable(getResources().getDrawable(R.drawable.history_doc));
            } else if (recordFile.file_type.equals("5")) {
                iv.setImageDrawable(getResources().getDrawable(R.drawable.history_pdf));
            } else if (recordFile.file_type.equals("6")) {
                iv.setImageDrawable(getResources().getDrawable(R.drawable.history_cad));
            } else if (recordFile.file_type.equals("7")) {
                iv.setImageDrawable(getResources().getDrawable(R.drawable.history_html));
            } else if (recordFile.file_type.equals("8")) {
                iv.setImageDrawable(getResources().getDrawable(R.drawable.history_html));
            } else if (recordFile.file_type.equals("9")) {
                iv.setImageDrawable(getResources().getDrawable(R.drawable.history_xls));
            } else if (recordFile.file_type.equals("0")) {
                iv.setImageDrawable(getResources().getDrawable(R.drawable.history_doc));
            }
        }
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if ("0".equals(recordFile.file_type)) {//类型0不处理

                } else if ("1".equals(recordFile.file_type)) {
                    Intent intent = new Intent(context, PicFullScreenShowActivity.class);
                    Bundle bundle = new Bundle();
                    List<String> list = new ArrayList<>();
                    int startIndex = 0;
                    for (int i = 0; i < files.size(); i++) {
                        if ("1".equals(files.get(i).file_type)) {
                            if (recordFile.file_url.equals(files.get(i).file_url)) {
                                startIndex = list.size();
                            }
                            list.add(files.get(i).file_url);
                        }
                    }
                    bundle.putSerializable("imgPath", (java.io.Serializable) list);
                    bundle.putInt("startIndex", startIndex);
                    intent.putExtras(bundle);
                    startActivity(intent);

                } else if ("2".equals(recordFile.file_type)) {
                    Util.openFileListActivity(context, 1, urllist, namelist);
                } else if ("3".equals(recordFile.file_type)) {
                    Util.openFileListActivity(context, 1, urllist, namelist);
                } else if ("4".equals(recordFile.file_type)) {
                    Util.openFileListActivity(context, 3, urllist, namelist);
                } else if ("5".equals(recordFile.file_type)) {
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
    private void addPicToFileView(final OverseeDetail.OverseeDetails.OverFile overFile, final List<OverseeDetail.OverseeDetails.OverFile> fileList) {
        // Tile for one top-level attachment of the parent task, added to the activity's ll_file
        // strip. Icon choice and tap dispatch match the record tiles.
        final ArrayList<String> urllist = new ArrayList<>();
        final ArrayList<String> namelist = new ArrayList<>();
        urllist.add(overFile.file_url);
        namelist.add(overFile.file_name);
        BitmapUtils bitmapUtils = new BitmapUtils(context);
        View view = LayoutInflater.from(context).inflate(R.layout.base_item_attachment, null);
        ImageView iv = (ImageView) view.findViewById(R.id.iv_task_content);
        TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(Util.dip2px(context, 60), Util.dip2px(context, 60));
        params.rightMargin = (Util.dip2px(context, 10));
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
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if ("0".equals(overFile.file_type)) {//类型0不处理

                } else if ("1".equals(overFile.file_type)) {
                    Intent intent = new Intent(context, PicFullScreenShowActivity.class);
                    Bundle bundle = new Bundle();
                    List<String> list = new ArrayList<>();
                    int startIndex = 0;
                    // The gallery is built from the parent's fileList, keeping only type "1"
                    // entries and starting at the tapped one.
                    for (int i = 0; i < fileList.size(); i++) {
                        if ("1".equals(fileList.get(i).file_type)) {
                            if (overFile.file_url.equals(fileList.get(i).file_url)) {
                                startIndex = list.size();
                            }
                            list.add(fileList.get(i).file_url);
                        }
                    }
                    bundle.putSerializable("imgPath", (java.io.Serializable) list);
                    bundle.putInt("startIndex", startIndex);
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
                    intent.putExtra("pdf_name", overFile.file_name);
                    intent.putExtra("mime_id", overFile.oversee_mime_id);
                    intent.putExtra("modulel", "1");
                    // cando_pdf is read when the tile is tapped, not when it is built, so it
                    // reflects every parse that has run so far.
                    intent.putExtra("cando_pdf", cando_pdf);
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
        ll_file.addView(view);

    }
    private void bindListener() {
        // The fixed buttons share the activity's onClick, which switches on view id; only the
        // search field and the child list get listeners of their own.
        rl_back.setOnClickListener(this);
        tv_history.setOnClickListener(this);
        iv_add_task.setOnClickListener(this);
        tv_audit_report.setOnClickListener(this);
        tv_visit.setOnClickListener(this);
        tv_file.setOnClickListener(this);
        tv_visited_submit.setOnClickListener(this);
        ll_zhuanyue.setOnClickListener(this);
        tv_child_yuejian.setOnClickListener(this);
        tv_reject.setOnClickListener(this);
        tv_approve.setOnClickListener(this);
        tv_task_detail_hide.setOnClickListener(this);
        ll_assign_task.setOnClickListener(this);
        ll_history_title.setOnClickListener(this);
        ll_reverse_title.setOnClickListener(this);
        ll_search_button.setOnClickListener(this);
        iv_search_right.setOnClickListener(this);
        tv_search_cancel.setOnClickListener(this);
        edit_search.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // onKey fires for both key down and key up; the filter runs on key down only.
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                    // Blank input only shows a toast and leaves the list unchanged.
                    if (!TextUtils.isEmpty(edit_search.getText().toString().trim())) {
                        if (overseeDetails.overseeSon != null && overseeDetails.overseeSon.size() > 0) {
                            // Filters overseeDetails.overseeSon, the full list, not the current
                            // overseeSon, so each search starts over instead of narrowing the last
                            // result. Matching is a case-sensitive substring test on
                            // executor_perform, executor_type or executor_name: "abc" matches
                            // "xabcx" but not "ABC".
                            List<OverseeDetail.OverseeDetails.OverseeSonInfo> list = new ArrayList<>();
                            String searchString = edit_search.getText().toString().trim();
                            for (int i = 0; i < overseeDetails.overseeSon.size(); i++) {
                                if ((!TextUtils.isEmpty(overseeDetails.overseeSon.get(i).executor_perform) && overseeDetails.overseeSon.get(i).executor_perform.contains(searchString)) || (!TextUtils.isEmpty(overseeDetails.overseeSon.get(i).executor_type) && overseeDetails.overseeSon.get(i).executor_type.contains(searchString)) || (!TextUtils.isEmpty(overseeDetails.overseeSon.get(i).executor_name) && overseeDetails.overseeSon.get(i).executor_name.contains(searchString))) {
                                    list.add(overseeDetails.overseeSon.get(i));
                                }
                            }
                            overseeSon = list;
                            hideKeyBoard();
                            sendToUserAdapter.notifyDataSetChanged();
                            ScrollviewAndListViewUtils.setListViewHeightBasedOnChildren(mlv_send_to);
                        } else {
                            ToastUtils.shortgmsg(context, "暂无相关数据！");
                        }
                    } else {
                        ToastUtils.shortgmsg(context, "请输入搜索内容！");
                    }
                }
                // Returning false leaves the Enter event to the EditText's own handling as well.
                return false;
            }
        });
        mlv_send_to.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes overseeSon, the list the adapter shows, so a filtered list
                // still opens the tapped child; the CHILDDETAIL result makes onActivityResult
                // refetch.
                Intent intent = new Intent(context, InstructionTaskDetailActivity.class);
                intent.putExtra("id", overseeSon.get(position).id);
                startActivityForResult(intent, CHILDDETAIL);
            }
        });
    }
    private void hideKeyBoard() {
        // The decor view's window token closes the keyboard whichever view in the window has
        // focus.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
        }
    }
    @Override
    public void onClick(View v) {
        // super.onClick runs first for every click; the switch then handles this screen's ids.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.rl_back:
                finish();
                break;
            case R.id.tv_approve://通过
                // Approve, reject, archive, report, visit and visit confirm each open showPWchange
                // with the parent id, and its confirm button routes those codes to overseeStatus.
                showPWchange("4", overseeDetails.id);
                break;
            case R.id.tv_search_cancel:
                // Restores the control that opened the search bar, clears the query and points
                // overseeSon back at the full child list.
                if ("1".equals(searchType)) {
                    ll_add_task.setVisibility(View.VISIBLE);
                    ll_search.setVisibility(View.GONE);
                } else if ("2".equals(searchType)) {
                    ll_search_button.setVisibility(View.VISIBLE);
                    ll_search.setVisibility(View.GONE);
                }
                hideKeyBoard();
                edit_search.setText("");
                overseeSon = overseeDetails.overseeSon;
                sendToUserAdapter.notifyDataSetChanged();
                ScrollviewAndListViewUtils.setListViewHeightBasedOnChildren(mlv_send_to);
                break;
            case R.id.tv_history://操作历史记录
                Intent intentHistory = new Intent(this, InstructionHistoryActivity.class);
                intentHistory.putExtra("oversee_id", id);
                intentHistory.putExtra("task_type", overseeDetails.task_type);
                startActivity(intentHistory);
                break;
            case R.id.tv_task_detail_hide://任务详情收起
                if (taskDetailOpen) {
                    taskDetailOpen = false;
                    ll_task_detail.setVisibility(View.GONE);
                    // setBounds is required because setCompoundDrawables and
                    // setCompoundDrawablesRelative draw with the drawable's bounds. Collapsed, the
                    // open arrow sits below the text; expanded, the close arrow sits above it.
                    Drawable drawable = getResources().getDrawable(R.drawable.open);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    tv_task_detail_hide.setText("点击查看更多");
                    tv_task_detail_hide.setCompoundDrawablePadding(8);
                    tv_task_detail_hide.setCompoundDrawablesRelative(null, null, null, drawable);

                } else {
                    taskDetailOpen = true;
                    ll_task_detail.setVisibility(View.VISIBLE);
                    Drawable drawable = getResources().getDrawable(R.drawable.close);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    tv_task_detail_hide.setText("点击收起");
                    tv_task_detail_hide.setCompoundDrawablePadding(8);
                    tv_task_detail_hide.setCompoundDrawables(null, drawable, null, null);
                }
                break;
            case R.id.ll_history_title:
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
            case R.id.tv_child_yuejian://催办
                // Posts status "12" for son_id at once with an empty description and no dialog; ""
                // passes the null check in overseeSonStatus, and any pictures still in picList are
                // sent with it.
                overseeSonStatus("12", son_id, "");
                break;
            case R.id.tv_reject://驳回
                showPWchange("5", overseeDetails.id);
                break;
            case R.id.ll_zhuanyue://传阅
                // The ImageView's selected state holds the toggle; zhuanyue follows it as "1" when
                // selected and "0" when not.
                if (iv_zhuanyue.isSelected()) {
                    iv_zhuanyue.setImageDrawable(getResources().getDrawable(R.drawable.secrecy_circle_false));
                    zhuanyue = "0";
                    iv_zhuanyue.setSelected(false);
                } else {
                    iv_zhuanyue.setImageDrawable(getResources().getDrawable(R.drawable.secrecy_circle_true));
                    zhuanyue = "1";
                    iv_zhuanyue.setSelected(true);
                }
                break;
            case R.id.ll_assign_task:
                if (assignTaskOpen) {
                    assignTaskOpen = false;
                    ll_task_list.setVisibility(View.GONE);
                    iv_assign_hide.setBackgroundResource(R.drawable.detail_open);
                } else {
                    assignTaskOpen = true;
                    ll_task_list.setVisibility(View.VISIBLE);
                    iv_assign_hide.setBackgroundResource(R.drawable.detail_close);
                }
                break;
            case R.id.iv_add_task://创建人添加子任务
                // Lists who already holds this task: the originator, then for each child its
                // department id, or its executor user id when it has none. Originator u1 and
                // children with department d7 and user u9 give ids [u1, u9] and departmentIds
                // [d7]. It reads overseeSon, so an active search filter limits it to the shown
                // children.
                List<String> user_ids = new ArrayList<>();
                List<String> department_ids = new ArrayList<>();
                if (!TextUtils.isEmpty(overseeDetail.overseeDetails.originator_id)) {
                    user_ids.add(overseeDetail.overseeDetails.originator_id);
                }
                for (int i = 0; i < overseeSon.size(); i++) {
                    if (!TextUtils.isEmpty(overseeSon.get(i).executor_perform_id)) {
                        department_ids.add(overseeSon.get(i).executor_perform_id);
                    } else {
                        user_ids.add(overseeSon.get(i).executor);
                    }
                }
                Intent intent = new Intent(context, PerformDepartmentActivity.class);
                intent.putExtra("id", id);
                // The type extra is ADD_OVERSEESON as the string "102", and the same code is the
                // request code, so the result triggers a refetch.
                intent.putExtra("type", "" + ADD_OVERSEESON);
                intent.putExtra("task_type", overseeDetails.task_type + "");//1督办2.批示
                intent.putExtra("ids", (Serializable) user_ids);
                intent.putExtra("departmentIds", (Serializable) department_ids);
                intent.putExtra("zhuanyue", zhuanyue);
                intent.putExtra("deadline", overseeDetails.expect_complete_time);
                startActivityForResult(intent, ADD_OVERSEESON);
                break;
            case R.id.iv_search_right://搜索
                // Each search control opens the bar only when rows exist and records itself in
                // searchType for tv_search_cancel.
                if (overseeSon != null && overseeSon.size() > 0) {
                    searchType = "1";
                    ll_add_task.setVisibility(View.GONE);
                    ll_search.setVisibility(View.VISIBLE);
                } else {
                    ToastUtils.shortgmsg(context, "暂无数据！");
                }
                break;
            case R.id.ll_search_button:
                if (overseeSon != null && overseeSon.size() > 0) {
                    searchType = "2";
                    ll_search_button.setVisibility(View.GONE);
                    ll_search.setVisibility(View.VISIBLE);
                } else {
                    ToastUtils.shortgmsg(context, "暂无数据！");
                }
                break;
            case R.id.ll_reverse_title://退回
                // Collapses or expands the exchange list; parseData sets reverseOpen true whenever
                // it fills the section.
                if (reverseOpen) {
                    reverseOpen = false;
                    ll_reverse_list.setVisibility(View.GONE);
                    iv_reverse_hide.setBackgroundResource(R.drawable.detail_open);
                } else {
                    reverseOpen = true;
                    ll_reverse_list.setVisibility(View.VISIBLE);
                    iv_reverse_hide.setBackgroundResource(R.drawable.detail_close);
                }

                break;
            case R.id.tv_file://传档
                showPWchange("6", overseeDetails.id);
                break;
            case R.id.tv_audit_report://核查报告
                showPWchange("3", overseeDetails.id);
                break;
            case R.id.tv_visit://回访
                showPWchange("7", overseeDetails.id);
                break;
            case R.id.tv_visited_submit://回访提交
                showPWchange("8", overseeDetails.id);
                break;
            default:
                break;
        }
    }
    private void initData() {
        // The adapter is created and attached before getData, since parseData calls
        // notifyDataSetChanged on it. The task detail and child list sections start expanded, with
        // bounds set on the close arrow as in onClick.
        setBaseTitle("详情");
        sendToUserAdapter = new SendToUserAdapter();
        mlv_send_to.setAdapter(sendToUserAdapter);
        taskDetailOpen = true;
        Drawable drawable = getResources().getDrawable(R.drawable.close);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        tv_task_detail_hide.setCompoundDrawablePadding(8);
        tv_task_detail_hide.setCompoundDrawables(null, drawable, null, null);
        assignTaskOpen = true;
        ll_task_list.setVisibility(View.VISIBLE);
        iv_assign_hide.setBackgroundResource(R.drawable.detail_close);

        // permissions is null when the intent has no such extra. Each entry named OVERSEE_SON_ADD
        // or OVERSEE_ADD sets its flag, and repeated entries change nothing.
        if (permissions != null) {
            for (GetUserPermissions.Permission permission : permissions) {
                if (permission.sole_name.equals("OVERSEE_SON_ADD")) {//添加子任务权限
                    isadd_overseeson = true;
                }
                if (permission.sole_name.equals("OVERSEE_ADD")) {//添加督办或者批示
                    isoversee_add = true;
                }
            }
        }
    }
    private void bindViews() {
        // Only views of the activity layout are looked up here; ll_upload_file and ll_attachment
        // belong to the action dialog and are bound by showPWchange each time it opens.
        rl_back = (RelativeLayout) findViewById(R.id.rl_back); // 返回键
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_history = (TextView) findViewById(R.id.tv_history);
        tv_approval_name = (TextView) findViewById(R.id.tv_approval_name);
        tv_sponsor_name = (TextView) findViewById(R.id.tv_sponsor_name);
        tv_application_time = (TextView) findViewById(R.id.tv_application_time);
        tv_application_notes = (TextView) findViewById(R.id.tv_application_notes);
        hsv_file = (HorizontalScrollView) findViewById(R.id.hsv_file);
        ll_file = (LinearLayout) findViewById(R.id.ll_file);
        mlv_send_to = (SwipeListView) findViewById(R.id.mlv_send_to);
        ll_add_task = (LinearLayout) findViewById(R.id.ll_add_task);
        iv_add_task = (ImageView) findViewById(R.id.iv_add_task);//添加子任务
        tv_status = (TextView) findViewById(R.id.tv_status);
        tv_audit_report = (TextView) findViewById(R.id.tv_audit_report);//报告
        tv_visit = (TextView) findViewById(R.id.tv_visit);//回访
        tv_file = (TextView) findViewById(R.id.tv_file);//传档
        tv_visited_submit = (TextView) findViewById(R.id.tv_visited_submit);
        ll_assign_task = (LinearLayout) findViewById(R.id.ll_assign_task);
        edt_describe = (EditText) findViewById(R.id.edt_describe);//描述
        ll_zhuanyue = (LinearLayout) findViewById(R.id.ll_zhuanyue);
        iv_zhuanyue = (ImageView) findViewById(R.id.iv_zhuanyue);
        tv_child_yuejian = (TextView) findViewById(R.id.tv_child_yuejian);
        ll_shizhang = (LinearLayout) findViewById(R.id.ll_shizhang);//市长
        tv_reject = (TextView) findViewById(R.id.tv_reject);//驳回
        tv_approve = (TextView) findViewById(R.id.tv_approve);//通过
        tv_paifa = (TextView) findViewById(R.id.tv_paifa);//派发情况
        ll_record = (LinearLayout) findViewById(R.id.ll_record);
        ll_history = (LinearLayout) findViewById(R.id.ll_history);
        tv_task_detail_hide = (TextView) findViewById(R.id.tv_task_detail_hide);
        ll_task_detail = (LinearLayout) findViewById(R.id.ll_task_detail);
        iv_assign_hide = (ImageView) findViewById(R.id.iv_assign_hide);
        ll_task_list = (LinearLayout) findViewById(R.id.ll_task_list);
        ll_history_title = (LinearLayout) findViewById(R.id.ll_history_title);
        iv_history_hide = (ImageView) findViewById(R.id.iv_history_hide);
        ll_reverse = (LinearLayout) findViewById(R.id.ll_reverse);//退回
        ll_reverse_title = (LinearLayout) findViewById(R.id.ll_reverse_title);//退回
        iv_reverse_hide = (ImageView) findViewById(R.id.iv_reverse_hide);
        ll_reverse_list = (LinearLayout) findViewById(R.id.ll_reverse_list);
        ll_all = (LinearLayout) findViewById(R.id.ll_all);
        ll_search = (LinearLayout) findViewById(R.id.ll_search);
        edit_search = (EditText) findViewById(R.id.edit_search);
        tv_search_cancel = (TextView) findViewById(R.id.tv_search_cancel);
        ll_search_button = (LinearLayout) findViewById(R.id.ll_search_button);
        iv_search_right = (ImageView) findViewById(R.id.iv_search_right);

    }
    private void fetchIntent() {
        // token and user id come from SpUtils preferences, not the intent, and are null when not
        // stored.
        token = SpUtils.getInstance(context).getString("token", null);
        id = getIntent().getStringExtra("id");//父级ID
        type = getIntent().getStringExtra("type");
        //用户权限
        permissions = (List<GetUserPermissions.Permission>) getIntent().getSerializableExtra("permissions");
        local_user_id = SpUtils.getInstance(context).getString("user_id", null);
        // The stored user info JSON gives the signed-in user's departments, which isSameDepartment
        // compares with the executing department.
        UserInfo userInfo = JsonUtils.ToGson(SpUtils.getInstance(context).getString("userinfo", null), UserInfo.class);
        local_departments = userInfo.departments;//本地登录人所在的部门
        son_id = getIntent().getStringExtra("son_id");
        // parent_department_id is compared with the parent's executor_perform_id in
        // isSameDepartment and in the child rows' approve button.
        department_level = SpUtils.getInstance(context).get("DEPARTMENT_LEVEL", null);
        parent_department_id = SpUtils.getInstance(context).get("parent_department_id", null);

    }
    //添加图片
    private void showImageViewPicker() {
        // The first button opens the image picker for TO_XIANGCE; the second opens the camera for
        // TO_ZHAOXIANGJI, refused with a toast unless external storage is mounted. Both results
        // reach addPicView through onActivityResult.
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
    /**
     * 督办或批示状态
     */
    private void overseeStatus(String status, String id, String describe) {
        // Posts a status change for the parent task as a Volley multipart request with id, status
        // and describe fields plus files.
        final String url = ConstantUtils.overseeStatus;
        Map<String, String> map = new HashMap<>();
        map.put("id", id);
        map.put("status", status);
        map.put("describe", describe);
        ArrayList<File> list = new ArrayList<>();
        List<String> listName = new ArrayList<>();
        // Local paths from picList and then attachmentList are uploaded, and "http" entries are
        // skipped. Each file's name is its last path segment, "/storage/a/b.jpg" giving "b.jpg",
        // and file_name is the JSON array of those names, sent only when at least one file is
        // attached.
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
        if (listName.size() > 0) {
            map.put("file_name", JsonUtils.toJSonStr(listName));
        }
        // The progress dialog stays up until one of the two callbacks dismisses it.
        final Dialog dialog = Util.createProgressDialog(context, "正在上传...");
        Util.showDialog(dialog, context);
        // A queue is created for this single request and stopped in both callbacks.
        final RequestQueue mQueue = Volley.newRequestQueue(context);
        MultipartRequest request = new MultipartRequest(url, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dialog.dismiss();
                mQueue.stop();
                if (error.networkResponse != null) {
                    UtilLog.e("tag", error.networkResponse.statusCode + "--");
                }
                ToastUtils.shortgmsg(context, "请检查网络连接是否异常");
            }
        }, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                UtilLog.e("tag", "返回的结果" + response);
                dialog.dismiss();
                mQueue.stop();
                try {
                    JSONObject json = new JSONObject(response.toString());
                    String str = json.getString("errcode");
                    String msg = json.getString("msg");
                    // On errcode "200" the screen marks RESULT_OK for its caller, drops the
                    // uploaded picks and refetches. Another code only toasts msg; an unparsable
                    // reply toasts and refetches, leaving the picks until the next dialog clears
                    // them.
                    if ("200".equals(str)) {
                        ToastUtils.shortgmsg(context, "上传成功");
                        Intent intent = getIntent();
                        setResult(RESULT_OK, intent);
                        picList.clear();
                        attachmentList.clear();
                        getData();
                    } else {
                        ToastUtils.shortgmsg(context, msg);
                    }
                } catch (Exception e) {
                    ToastUtils.shortgmsg(context, "上传失败");
                    getData();
                }
            }
        }, "addFiles", list, map) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                // Authorization uses the token field read in fetchIntent.
                headers.put("Authorization", token);
                return headers;
            }
        };
        // A 10 second timeout, 0 retries and a backoff of 1.0 make a slow submit go to the error
        // listener instead of being sent a second time.
        request.setRetryPolicy(new DefaultRetryPolicy(10 * 1000, 0, 1.0f));
        mQueue.add(request);

    }
    /**
     * 督办子任务状态
     */
    private void overseeSonStatus(String type, String id, String content) {
        // Same multipart upload as overseeStatus, sent to the child status endpoint with type as
        // the status field; token here is a fresh local read from preferences that shadows the
        // field.
        UtilLog.e("tag", content);
        HashMap<String, String> map = new HashMap<>();
        String token = SpUtils.getInstance(context).getString("token", null);
        map.put("id", id);
        map.put("status", type);
        // A null description stops with a toast before any request; an empty string is sent as it
        // is.
        if (content == null) {
            ToastUtils.shortgmsg(context, "描述不能为空");
        } else {
            map.put("describe", content);
            ArrayList<File> list = new ArrayList<>();
            List<String> listName = new ArrayList<>();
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

            if (listName.size() > 0) {
                map.put("file_name", JsonUtils.toJSonStr(listName));
            }
            final Dialog dialog = Util.createProgressDialog(context, "正在上传...");
            Util.showDialog(dialog, context);
            final RequestQueue mQueue = Volley.newRequestQueue(context);
            MultipartRequest request = new MultipartRequest(ConstantUtils.overseeSonStatus, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    dialog.dismiss();
                    mQueue.stop();
                    if (error.networkResponse != null) {
                        UtilLog.e("tag", error.networkResponse.statusCode + "--");
                    }
                    ToastUtils.shortgmsg(context, "请检查网络连接是否异常");
                }
            }, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    UtilLog.e("tag", "返回的结果" + response);
                    dialog.dismiss();
                    mQueue.stop();
                    try {
                        JSONObject json = new JSONObject(response.toString());
                        String str = json.getString("errcode");
                        String msg = json.getString("msg");
                        if ("200".equals(str)) {
                            ToastUtils.shortgmsg(context, "上传成功");
                            Intent intent = getIntent();
                            setResult(RESULT_OK, intent);
                            picList.clear();
                            attachmentList.clear();
                            getData();
                        } else {
                            ToastUtils.shortgmsg(context, msg);
                        }
                    } catch (Exception e) {
                        ToastUtils.shortgmsg(context, "上传失败");
                        getData();
                    }
                }
            }, "addFiles", list, map) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    HashMap<String, String> headers = new HashMap<String, String>();
                    headers.put("Authorization", token);
                    return headers;
                }
            };
            request.setRetryPolicy(new DefaultRetryPolicy(10 * 1000, 0, 1.0f));
            mQueue.add(request);
        }
    }
    public void showPWchange(final String type, final String id) {
        // Shared action dialog: type is the status code to post and id the parent or child task it
        // applies to.
        final AlertDialog alertDialog = new AlertDialog.Builder(context).create();
        // Setting a plain EditText as the view before show lets the dialog window accept the soft
        // keyboard for the EditText in the custom layout set later.
        alertDialog.setView(new EditText(context));
        alertDialog.show();
        alertDialog.setCanceledOnTouchOutside(false);
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        int screenWidth = wm.getDefaultDisplay().getWidth();
        WindowManager.LayoutParams params = alertDialog.getWindow().getAttributes();
        // The dialog is as wide as the screen minus 60 dp.
        params.width = screenWidth - Util.dip2px(context, 60);
        alertDialog.getWindow().setAttributes(params);
        Window window = alertDialog.getWindow();
        // setContentView runs after show, once AlertDialog has built its own content, so this
        // layout is the one that stays.
        window.setContentView(R.layout.pw_supervision_detail);
        TextView tv_title = (TextView) window.findViewById(R.id.tv_title_base_dialog_edit);//标题
        final EditText et = (EditText) window.findViewById(R.id.et_base_dialog_edit);//描述
        TextView tv_left_bt = (TextView) window.findViewById(R.id.tv_left_bt_base_dialog_edit);//取消
        TextView tv_right_bt = (TextView) window.findViewById(R.id.tv_right_bt_base_dialog_edit);//确定
        ImageView iv_take_photo = (ImageView) window.findViewById(R.id.iv_take_photo);
        ImageView iv_take_file = (ImageView) window.findViewById(R.id.iv_take_file);
        LinearLayout layout = (LinearLayout) window.findViewById(R.id.ll_pic);
        // The activity fields are rebound to this dialog's containers so addPicView and
        // addAttachment add tiles to the dialog now on screen, and both lists are emptied so each
        // action starts with no attachments.
        ll_upload_file = (LinearLayout) window.findViewById(R.id.ll_upload_file);
        ll_attachment = (LinearLayout) window.findViewById(R.id.ll_attachment);
        picList.clear();
        attachmentList.clear();
        // The title follows type; a type outside this chain keeps the layout's title.
        if ("12".equals(type)) {
            tv_title.setText("催办");
        } else if ("4".equals(type)) {
            tv_title.setText("通过");
        } else if ("5".equals(type)) {
            tv_title.setText("驳回");
        } else if ("8".equals(type)) {
            tv_title.setText("回访确认");
        } else if ("6".equals(type)) {
            tv_title.setText("存档");
        } else if ("3".equals(type)) {
            tv_title.setText("提交");
        } else if ("7".equals(type)) {
            tv_title.setText("开始回访");
        } else if ("0".equals(type)) {
            tv_title.setText("撤销");
        } else if ("17".equals(type)) {
            tv_title.setText("备注");
        }
        //添加图片
        iv_take_photo.setImageResource(R.drawable.add_circle);
        iv_take_photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // addImgType 2 makes pictures picked from here show as tiles in this dialog.
                addImgType = 2;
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
            public void onClick(View view) {
                // Cancel discards the picks and returns addImgType to 1.
                addImgType = 1;
                alertDialog.dismiss();
                picList.clear();
                attachmentList.clear();
            }
        });
        tv_right_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty description keeps the dialog open with a toast. Codes "12", "0" and
                // "17" are child actions sent to overseeSonStatus, codes "3" to "8" parent actions
                // sent to overseeStatus; any other code closes the dialog without a request.
                // Revoking a child row calls showPWchange("0", childId) and ends in
                // overseeSonStatus("0", childId, text).
                if (!StringUtil.isNullOrEmpty(et.getText().toString())) {
                    alertDialog.dismiss();
                    addImgType = 1;
                    if ("12".equals(type)) {//催办
                        overseeSonStatus(type, id, et.getText().toString());
                    } else if ("0".equals(type)) {//撤销
                        overseeSonStatus(type, id, et.getText().toString());
                    } else if ("17".equals(type)) {//备注
                        overseeSonStatus(type, id, et.getText().toString());
                    } else if ("4".equals(type) || "5".equals(type) || "8".equals(type) || "6".equals(type) || "3".equals(type) || "7".equals(type)) {//通过 驳回
                        overseeStatus(type, id, et.getText().toString());
                    }
                } else {
                    ToastUtils.shortgmsg(context, "内容描述不能为空");
                }

            }
        });
    }
    private void showThridAttachment() {
        // Bottom dialog offering four other apps to fetch a file from; each option closes the
        // dialog and calls openThird with that app's package name.
        final AlertDialog alertDialog = new AlertDialog.Builder(context).create();
        alertDialog.show();
        alertDialog.setCanceledOnTouchOutside(false);
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        int screenWidth = wm.getDefaultDisplay().getWidth();
        WindowManager.LayoutParams params = alertDialog.getWindow().getAttributes();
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

        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        // The screen is dimmed to 0.7 alpha while the dialog is up and set back to 1 on any
        // dismissal, including the option buttons.
        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                Util.setScreenAlpha(InstructionParentDetailActivity.this, 1f);
            }
        });
        Util.setScreenAlpha(this, 0.7f);
    }
    public void openThird(String appName) {
        // The preference marker is saved before the lookup, so it is written even when the app is
        // missing; getLaunchIntentForPackage returns null for a package that is not installed,
        // which only shows a toast.
        SpUtils.getInstance(context).save("third_attachment", "parentTask");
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
        // A non-empty id switches this screen to that parent task and refetches; any other intent
        // is taken as a returned attachment whose path and type extras feed the dialog's
        // attachment strip.
        String id = intent.getStringExtra("id");
        String path = intent.getStringExtra("path");
        String type = intent.getStringExtra("type");
        if (!TextUtils.isEmpty(id)) {
            this.id = id;
            getData();
        } else {
            // The path is appended before addAttachment so the tile's tag, size - 1, is its index.
            attachmentList.add(path);
            addAttachment(path, type);
        }


    }
    private void addAttachment(final String path, final String type) {
        // Tile for a local attachment in the dialog's ll_attachment strip; its label is the path's
        // last segment and its tag the entry's index in attachmentList.
        final ArrayList<String> urllist = new ArrayList<>();
        final ArrayList<String> namelist = new ArrayList<>();
        urllist.add(path);
        namelist.add(type);
        BitmapUtils bitmapUtils = new BitmapUtils(context);
        final View view = LayoutInflater.from(context).inflate(R.layout.base_item_attachment, null);
        ImageView iv = (ImageView) view.findViewById(R.id.iv_task_content);
        TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(Util.dip2px(context, 60), Util.dip2px(context, 60));
        params.rightMargin = (Util.dip2px(context, 10));
        view.setTag(attachmentList.size() - 1);
        iv.setScaleType(ImageView.ScaleType.FIT_XY);
        String[] strs = path.split("/");
        tv_name.setText("" + strs[strs.length - 1]);
        // Icons use the same type codes as the server tiles but without the "http" test, so type
        // "1" loads the local path as an image.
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
                    public void onClick(View d) {
                        // Deletes by tag position from both the strip and attachmentList, then
                        // renumbers the remaining tiles 0..n-1 so tags keep matching list indexes;
                        // deleting tag 0 of three leaves tags 0 and 1.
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
                // Only types "4", "9" and "5" open on tap, through an ACTION_VIEW intent with a
                // file Uri and the Word, Excel or PDF MIME type handed to startViewer; other types
                // do nothing.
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
     * Expanded flag for the exchange section, flipped by the ll_reverse_title click and set true
     * by parseData.
     */
    private boolean reverseOpen;
    /**
     * 判断部门与当前的部门是否一致
     *
     * @param id              detail的执行部门
     * @param local_unit_list 当前的部门
     */
    public boolean isSameDepartment(String id, List<UserInfo.Department> local_unit_list) {
        // Returns false for a null id or a null or empty department list. Otherwise it returns
        // true at the first department whose department_id equals id; the second test compares
        // overseeDetails.executor_perform_id with parent_department_id, independent of the loop
        // element, so when it holds any non-empty list gives true. id d3 with departments [d1, d3]
        // gives true at the second element.
        boolean result = false;
        if (id == null || local_unit_list == null || local_unit_list != null && local_unit_list.size() == 0) {
            return result;
        } else {
            for (UserInfo.Department department : local_unit_list) {
                if (id.equals(department.department_id) || overseeDetails.executor_perform_id.equals(parent_department_id)) {
                    return true;
                }
            }
        }
        return result;
    }
    /**
     * Row views found once when a row is created and reached again through the row's tag when it
     * is reused.
     */
    public static class ViewHolder {
        public TextView tv_create_time;//时间
        public ImageView iv_time_out;
        public TextView tv_paifaren;
        public TextView tv_status;//状态
        public TextView tv_time_status1;//状态
        public TextView tv_time_status2;//状态
        public TextView tv_originator_type;//执行人
        public TextView tv_expect_complete_time;//时间
        public TextView tv_reminders;//催办
        public TextView tv_through;//列表通过
        public TextView tv_remark;//备注
        public TextView tv_revoke;//撤销
        public LinearLayout ll_supervision;
        public LinearLayout ll_operate;
        public LinearLayout ll_send_user;
        public TextView tv_press_count;//催办
        public TextView tv_remark_count;//备注
    }
    /**
     * Reads the overseeSon field on every call, so assigning a new list to the field and calling
     * notifyDataSetChanged is enough to change what is shown.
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
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A new row wraps the item layout and the swipe menu layout in a SwipeItemLayout, and
            // the lookups search the combined row.
            if (convertView == null) {
                holder = new ViewHolder();
                View leftView = View.inflate(context, R.layout.item_instruction_detail, null); //初始化主界面布局
                View menuView = View.inflate(context, R.layout.item_applys_menu, null); //初始化侧滑菜单布局
                convertView = new SwipeItemLayout(leftView, menuView, null, null);//关联布局，成为一项
                holder.tv_create_time = (TextView) convertView.findViewById(R.id.tv_create_time);//创建时间
                holder.tv_status = (TextView) convertView.findViewById(R.id.tv_status);//状态
                holder.tv_time_status1 = (TextView) convertView.findViewById(R.id.tv_time_status1);//状态
                holder.tv_time_status2 = (TextView) convertView.findViewById(R.id.tv_time_status2);//状态
                holder.tv_originator_type = (TextView) convertView.findViewById(R.id.tv_originator_type);//执行人
                holder.tv_expect_complete_time = (TextView) convertView.findViewById(R.id.tv_expect_complete_time);//时间
                holder.tv_reminders = (TextView) convertView.findViewById(R.id.tv_reminders);//催办
                holder.tv_through = (TextView) convertView.findViewById(R.id.tv_through);//列表通过
                holder.tv_remark = (TextView) convertView.findViewById(R.id.tv_remark);//备注
                holder.ll_supervision = (LinearLayout) convertView.findViewById(R.id.ll_supervision);
                holder.ll_operate = (LinearLayout) convertView.findViewById(R.id.ll_operate);//操作 include
                holder.iv_time_out = (ImageView) convertView.findViewById(R.id.iv_time_out);//是否超时
                holder.tv_paifaren = (TextView) convertView.findViewById(R.id.tv_paifaren);
                holder.tv_revoke = (TextView) convertView.findViewById(R.id.tv_revoke);//撤销
                holder.tv_press_count = (TextView) convertView.findViewById(R.id.tv_press_count);//催办
                holder.tv_remark_count = (TextView) convertView.findViewById(R.id.tv_remark_count);//备注
                convertView.setTag(holder);//绑定ViewHolder对象
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Every bind sets each view's text and visibility, since a recycled row still carries
            // the previous row's state.
            if (!TextUtils.isEmpty(overseeSon.get(position).create_time)) {
                holder.tv_create_time.setText(TimeUtil.parseTime(overseeSon.get(position).create_time, TimeUtil.BAR_YMD_HMS));
            } else {
                holder.tv_create_time.setText("");
            }
            if ("1".equals(overseeSon.get(position).is_timeout)) {//是否超时
                holder.iv_time_out.setVisibility(View.VISIBLE);
            } else {
                holder.iv_time_out.setVisibility(View.GONE);
            }

            // With is_perform "1" on the parent, every row shows the parent's originator;
            // otherwise each row shows its own originator type, position name and name.
            if ("1".equals(overseeDetails.is_perform)) {
                holder.tv_paifaren.setText("派发方：" + overseeDetails.originator_type + overseeDetails.originator_name);
            } else {
                holder.tv_paifaren.setText("派发方：" + overseeSon.get(position).originator_type + overseeSon.get(position).originator_position_name + overseeSon.get(position).originator_name);
            }
            String status = overseeSon.get(position).status;
            String statusText = "";
            if ("1".equals(overseeSon.get(position).zcx)) {//撤销权限
                holder.tv_revoke.setVisibility(View.VISIBLE);
            } else {
                holder.tv_revoke.setVisibility(View.GONE);
            }
            // By default the time line shows the expected completion date; statuses 13 to 16 below
            // replace it with the submit, actual completion or reject date and their own label
            // when that time is present.
            if (!TextUtils.isEmpty(overseeSon.get(position).expect_complete_time)) {
                holder.tv_time_status1.setVisibility(View.VISIBLE);
                holder.tv_time_status2.setText("完成");
                holder.tv_expect_complete_time.setText(TimeUtil.parseTime(overseeSon.get(position).expect_complete_time, TimeUtil.BAR_YMD));
            } else {
                holder.tv_time_status1.setVisibility(View.GONE);
                holder.tv_time_status2.setText("");
                holder.tv_expect_complete_time.setText("");
            }
            // All action views start hidden; cb, bz and lbtg equal to "1" turn on the remind,
            // remark and approve actions, the first two together with ll_operate.
            holder.ll_operate.setVisibility(View.GONE);
            holder.tv_reminders.setVisibility(View.GONE);
            holder.tv_remark.setVisibility(View.GONE);
            holder.tv_through.setVisibility(View.GONE);
            if ("1".equals(overseeSon.get(position).cb)) {
                holder.ll_operate.setVisibility(View.VISIBLE);
                holder.tv_reminders.setVisibility(View.VISIBLE);
                // A count badge appears only for a non-empty count above zero: remindersNum "2"
                // shows "2", "0" hides the badge.
                if (!TextUtils.isEmpty(overseeSon.get(position).remindersNum) && Integer.parseInt(overseeSon.get(position).remindersNum) > 0) {
                    holder.tv_press_count.setVisibility(View.VISIBLE);
                    holder.tv_press_count.setText(overseeSon.get(position).remindersNum);
                } else {
                    holder.tv_press_count.setVisibility(View.GONE);
                }
            } else {
                holder.tv_reminders.setVisibility(View.GONE);
                holder.tv_press_count.setVisibility(View.GONE);
            }

            if ("1".equals(overseeSon.get(position).bz)) {
                holder.ll_operate.setVisibility(View.VISIBLE);
                holder.tv_remark.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(overseeSon.get(position).remarksNum) && Integer.parseInt(overseeSon.get(position).remarksNum) > 0) {
                    holder.tv_remark_count.setVisibility(View.VISIBLE);
                    holder.tv_remark_count.setText(overseeSon.get(position).remarksNum);
                } else {
                    holder.tv_remark_count.setVisibility(View.GONE);
                }
            } else {
                holder.tv_remark.setVisibility(View.GONE);
                holder.tv_remark_count.setVisibility(View.GONE);
            }
            if ("1".equals(overseeSon.get(position).lbtg)) {
                holder.tv_through.setVisibility(View.VISIBLE);
            } else {
                holder.tv_through.setVisibility(View.GONE);
            }

            // Status "11" reads as unread when the parent's oversee_type is "1" and as in progress
            // otherwise; codes outside 11 to 16 leave the status text empty.
            if ("11".equals(status)) {
                if ("1".equals(overseeDetails.oversee_type)) {
                    statusText = "未阅件";
                } else {
                    statusText = "处理中";
                }
            } else if ("12".equals(status)) {
                statusText = "已催办";
            } else if ("13".equals(status)) {
                statusText = "待审核";
                if (!TextUtils.isEmpty(overseeSon.get(position).submit_time)) {
                    holder.tv_time_status1.setVisibility(View.GONE);
                    holder.tv_time_status2.setText("完成");
                    holder.tv_expect_complete_time.setText(TimeUtil.parseTime(overseeSon.get(position).submit_time, TimeUtil.BAR_YMD));
                }

            } else if ("14".equals(status)) {
                statusText = "已审核";
                if (!TextUtils.isEmpty(overseeSon.get(position).actual_complete_time)) {
                    holder.tv_time_status1.setVisibility(View.GONE);
                    holder.tv_time_status2.setText("完成");
                    holder.tv_expect_complete_time.setText(TimeUtil.parseTime(overseeSon.get(position).actual_complete_time, TimeUtil.BAR_YMD));
                }
            } else if ("15".equals(status)) {
                statusText = "已驳回";
                if (!TextUtils.isEmpty(overseeSon.get(position).reject_time)) {
                    holder.tv_time_status1.setVisibility(View.GONE);
                    // Status "15" with a reject_time shows the reject label and that date instead
                    // of the expected completion.
                    holder.tv_time_status2.setText("驳回");
                    holder.tv_expect_complete_time.setText(TimeUtil.parseTime(overseeSon.get(position).reject_time, TimeUtil.BAR_YMD));
                }
            } else if ("16".equals(status)) {
                statusText = "已阅件";
                if (!TextUtils.isEmpty(overseeSon.get(position).actual_complete_time)) {
                    holder.tv_time_status1.setVisibility(View.GONE);
                    holder.tv_time_status2.setText("阅件");
                    holder.tv_expect_complete_time.setText(TimeUtil.parseTime(overseeSon.get(position).actual_complete_time, TimeUtil.BAR_YMD));
                }
            }
            holder.tv_status.setText(statusText);
            // The executor line is prefixed with executor_perform when that is present.
            if (!TextUtils.isEmpty(overseeSon.get(position).executor_perform)) {
                holder.tv_originator_type.setText("执行方：" + overseeSon.get(position).executor_perform + overseeSon.get(position).executor_type + overseeSon.get(position).executor_name);
            } else {
                holder.tv_originator_type.setText("执行方：" + overseeSon.get(position).executor_type + overseeSon.get(position).executor_name);
            }
            //督办子任务 催办
            holder.tv_reminders.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showPWchange("12", overseeSon.get(position).id);

                }
            });
            //督办子任务 备注
            holder.tv_remark.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showPWchange("17", overseeSon.get(position).id);
                }
            });
            //督办子任务 通过
            holder.tv_through.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only status "13" rows open the child detail in review mode; the permission
                    // flag sent is forced true when the parent's executing department equals the
                    // user's parent department.
                    if (overseeSon.get(position).status.equals("13")) {
                        Intent intent = new Intent(context, InstructionTaskDetailActivity.class);
                        intent.putExtra("id", overseeSon.get(position).id);
                        intent.putExtra("shenhe", "shenhe");

                        if (TextUtils.equals(overseeDetails.executor_perform_id, parent_department_id)) {
                            intent.putExtra("isadd_overseeson", true);
                        } else {
                            intent.putExtra("isadd_overseeson", isadd_overseeson);
                        }
                        startActivityForResult(intent, CHILDDETAIL);
                    }

                }
            });
            holder.tv_revoke.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The first button of the confirmation does nothing; the second opens the
                    // action dialog with code "0" for this child.
                    Util.showDialog(context, "撤销之前操作?", "取消", "撤销", new DialogButtonOnClickListener() {
                        @Override
                        public void onClick(View view) {
                        }
                    }, new DialogButtonOnClickListener() {
                        @Override
                        public void onClick(View view) {
                            showPWchange("0", overseeSon.get(position).id);
                        }
                    });

                }
            });
            return convertView;
        }
    }
}
