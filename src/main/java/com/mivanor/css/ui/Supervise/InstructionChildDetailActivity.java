/*
 * Loads one task record from the server and shows it: its header, status, a draft that can be
 * saved or submitted, the history log, the task's files and its subtasks. onCreate reads the
 * extras and stored preferences, binds the views and listeners, then calls getData. getData sends
 * an xUtils GET, and when errcode is "200" and type is "2", parseSonData fills the page from
 * overseeDetails. picList, attachmentList and deleteFiles collect the pending draft changes, and
 * overseeSonStatus sends them as one Volley multipart POST, then clears them and reloads.
 * addImgType decides whether newly picked files land on the page or in the dialog opened by
 * showPWchange. Results from the picker, camera and subtask screens come back through
 * onActivityResult, and most of them trigger a reload.
 */
package com.mivanor.css.ui.Supervise;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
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

public class InstructionChildDetailActivity extends BaseActivity {

    /**
     * Authorization value read from preferences in fetchIntent and sent as a header by getData. It
     * can be null if nothing was stored. overseeSonStatus reads its own copy instead of using this
     * field.
     */
    private String token;
    private LinearLayout ll_all;
    private RelativeLayout rl_back;
    private TextView tv_title;
    private TextView tv_approval_name;
    private TextView tv_sponsor_name;
    private TextView tv_application_time;
    private TextView tv_application_notes;
    private LinearLayout ll_file;
    private TextView tv_submit_send_to;
    /**
     * Task id sent as the "id" query parameter of getData. onNewIntent can replace it before a
     * reload.
     */
    private String id;
    /**
     * Whole parsed response from the last successful getData; overseeDetails holds its inner
     * record. Both stay null until the first load succeeds, and onClick and isSameDepartment read
     * overseeDetails without a null check.
     */
    private OverseeDetail overseeDetail;
    private OverseeDetail.OverseeDetails overseeDetails;
    /**
     * Rows behind SendToUserAdapter. It starts as an empty list so getCount works before any load.
     * parseSonData swaps in the response's list only when that list is non-empty, and the adapter
     * reads this field on every call, so it sees the swap after notifyDataSetChanged.
     */
    private List<OverseeDetail.OverseeDetails.OverseeSonInfo> overseeSon = new ArrayList<>();
    private TextView tv_status;
    /**
     * Sent as the "type" query parameter. parseSonData runs only when the value is "2"; for any
     * other value a successful response is parsed but the views are left as they are.
     */
    private String type;
    private EditText edt_describe;
    private LinearLayout ll_file_dbm;
    /**
     * Request codes that onActivityResult uses to route results. TO_XIANGCE goes with the
     * ACTION_PICK image intent, TO_ZHAOXIANGJI with the camera intent, CHILDDETAIL with the
     * subtask detail screen and ADD_OVERSEESON with the add-subtask screen. They must stay
     * distinct from each other.
     */
    private static final int TO_XIANGCE = 2;
    private static final int TO_ZHAOXIANGJI = 3;
    private static final int CHILDDETAIL = 4;
    private static final int REASON = 5;
    private static final int ADD_OVERSEESON = 102;
    private ImageView iv_take_photo_dbm;
    private String TAG = "InstructionParentDetailActivity";
    /**
     * Paths of the draft's pictures. An entry that starts with "http" is already on the server and
     * is skipped on upload; any other entry is a local file path that overseeSonStatus turns into
     * a File part.
     */
    private List<String> picList = new ArrayList<>();
    private SendToUserAdapter sendToUserAdapter;
    private LinearLayout ll_execute;
    private TextView tv_child_yuejian;
    private LinearLayout ll_add_task;
    private LinearLayout ll_record;
    private SwipeListView mlv_send_to;
    private PopupWindow pw;
    /**
     * Paths of the draft's non-picture attachments. The same "http" rule as picList decides which
     * entries are uploaded, and the index of each entry is kept in step with the tag on its view.
     */
    private List<String> attachmentList = new ArrayList<>();
    /**
     * Decides where new files go. With 1 they go to the page containers ll_file_dbm and
     * ll_attachment; with 2 they go to ll_upload_file and ll_dialog_attachment in the showPWchange
     * dialog. The dialog's buttons set it to 2, and each way of closing the dialog sets it back to
     * 1.
     */
    private int addImgType = 1;
    private TextView tv_preserve;
    private LinearLayout ll_upload_file;
    private LinearLayout ll_dialog_attachment;
    /**
     * Id of the saved draft, taken from overseeDetails.preservation. It is sent with save and
     * submit so the server can match the draft, and it is set to "" after a successful upload.
     */
    private String oversee_record_id;
    private List<GetUserPermissions.Permission> permissions = new ArrayList<>();
    private String local_user_id;
    private List<UserInfo.Department> local_departments = new ArrayList<>();
    private LinearLayout ll_user_execute;
    private String son_id;
    private String son_title;
    private String son_status;
    private String son_user_name;
    private LinearLayout ll_task_detail;
    /**
     * Tracks whether ll_task_detail is expanded. initData starts it at true, and the
     * tv_task_detail_hide click flips it.
     */
    private boolean taskDetailOpen;
    private TextView tv_task_detail_hide;
    private LinearLayout ll_history;
    private LinearLayout ll_history_title;
    private ImageView iv_history_hide;
    /**
     * Tracks whether the history list ll_record is shown. parseSonData sets it to true when
     * history exists, and clicks on ll_history_title flip it.
     */
    private boolean historyOpen;
    private ImageView iv_add_attachment;
    private LinearLayout ll_attachment;
    private LinearLayout ll_execute_title;
    private LinearLayout ll_execute_detail;
    private LinearLayout ll_submit_detail;
    private LinearLayout ll_submit_file;
    /**
     * Tracks whether ll_execute_detail is expanded. parseSonData sets it to true when the execute
     * section is shown.
     */
    private boolean executeOpen;
    private ImageView iv_execute_hide;
    private String department_level;
    private String parent_department_id;
    private TextView tv_paifaren;
    private TextView tv_submit_detail;
    /**
     * Passed as the "cando_pdf" extra whenever the PDF activity is opened from the task, draft or
     * submit files. parseSonData resets it to false on every load.
     */
    private boolean cando_pdf = false;
    private String zhuanyue = "0";

    /**
     * The setup order matters. bindViews must run before anything that touches a view, and
     * bindListener creates sendToUserAdapter, which parseSonData uses after getData's response
     * arrives. For that reason getData is called last.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setViewLoad(R.layout.activity_instruction_child_detail, R.id.rl_top, R.id.ll_content);
        fetchIntent();
        bindViews();
        initData();
        bindListener();
        getData();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is handled, so a cancelled pick, photo or subtask screen changes nothing
        // on the page.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // A newly added subtask triggers a reload.
                case ADD_OVERSEESON:
                    getData();
                    break;
                // REASON and CHILDDETAIL, like ADD_OVERSEESON, only reload the task from the
                // server and pass no data from the returned Intent.
                case REASON:
                    getData();
                    break;
                // Picked or captured images are local files that have no server id yet, so
                // addPicView gets an empty mime id. That empty id is never added to deleteFiles,
                // because the "http" check in the delete path fails for local paths.
                case TO_XIANGCE:
                    String path = AlbumUtils.getAlbumPath(data, context);
                    addPicView(path, "");
                    break;
                case TO_ZHAOXIANGJI:
                    String photoPath = AlbumUtils.getPhoto(data, context);
                    addPicView(photoPath, "");
                    break;
                case CHILDDETAIL:
                    getData();
                    break;
            }
        }
    }

    /**
     * Adds an image thumbnail for picPath to whichever container addImgType selects and appends
     * the path to picList. The view's tag stores the index used to remove the path again. A long
     * press asks for confirmation and deletes the picture. A tap opens the full-screen viewer on
     * every path in picList, starting at this one.
     */
    private void addPicView(String picPath, final String oversee_mime_id) {
        picList.add(picPath);
        final View view = AddViewToLinearLayout.addView(context, 1, picPath);
        if (addImgType == 1) {
            // In page mode the tag is the child count before adding. For example, with two
            // thumbnails already shown the new view gets tag 2, which equals its picList index
            // only while picList and ll_file_dbm have grown together.
            view.setTag(ll_file_dbm.getChildCount());
            ll_file_dbm.addView(view);
        } else if (addImgType == 2) {
            // In dialog mode the tag is the picList index of the path just appended. For example,
            // a third path gets tag 2, even if some earlier paths belong to page thumbnails.
            view.setTag(picList.size() - 1);
            ll_upload_file.addView(view);
        }
        view.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                Util.showDialog(context, "是否删除?", "是", "否", new DialogButtonOnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The tag is an int, so picList.remove(index) removes by position,
                                // not by value. For example, a tag of 1 removes the second path.
                                int index = (int) view.getTag();
                                picList.remove(index);
                                if (addImgType == 1) {
                                    // Only pictures already on the server start with "http" and
                                    // have a mime id. Their ids are queued in deleteFiles so the
                                    // next save tells the server to drop them; local pictures are
                                    // simply forgotten.
                                    if (picPath.startsWith("http")) {
                                        deleteFiles.add(oversee_mime_id);
                                    }
                                    ll_file_dbm.removeView(view);
                                    // After a removal every remaining page thumbnail is renumbered
                                    // 0..n-1. For example, deleting tag 1 out of 0,1,2 leaves tags
                                    // 0,1, so later deletions still point at the right picList
                                    // slots.
                                    for (int i = 0; i < ll_file_dbm.getChildCount(); i++) {
                                        ll_file_dbm.getChildAt(i).setTag(i);
                                    }
                                } else if (addImgType == 2) {
                                    ll_upload_file.removeView(view);
                                    // Dialog thumbnails are renumbered relative to picList, so
                                    // only tags above the removed index drop by one. For example,
                                    // tags 3,4,5 with 4 removed become 3,4.
                                    for (int i = 0; i < ll_upload_file.getChildCount(); i++) {
                                        int tag = (int) ll_upload_file.getChildAt(i).getTag();
                                        if (tag > index) {
                                            ll_upload_file.getChildAt(i).setTag(tag - 1);
                                        }
                                    }
                                }
                            }
                        },
                        new DialogButtonOnClickListener() {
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
                // startIndex ends at the last picList position equal to picPath. If the same path
                // was added twice, the viewer opens at the later copy.
                for (int i = 0; i < picList.size(); i++) {
                    if (picPath.equals(picList.get(i))) {
                        startIndex = i;
                    }
                    list.add(picList.get(i));
                }
                // The list is an ArrayList, which implements Serializable, so the cast is valid
                // for putSerializable.
                bundle.putSerializable("imgPath", (Serializable) list);
                bundle.putInt("startIndex", startIndex);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
    }

    /**
     * Shows one non-image file from the saved draft in ll_attachment and records its URL in
     * attachmentList. The icon is chosen by file_type. A tap opens a viewer that depends on the
     * type, and a long press removes the file and queues its id in deleteFiles for the next save.
     */
    private void addPreservePicView(OverseeDetail.OverseeDetails.PreservationBean.PreservationFile overFile) {
        // The URL starts with "http", so overseeSonStatus will not re-upload it. It is still added
        // so that attachmentList indexes match the ll_attachment child positions used by deletion.
        attachmentList.add(overFile.file_url);
        final ArrayList<String> urllist = new ArrayList<>();
        final ArrayList<String> namelist = new ArrayList<>();
        urllist.add(overFile.file_url);
        namelist.add(overFile.file_name);
        BitmapUtils bitmapUtils = new BitmapUtils(context);
        final View view = LayoutInflater.from(context).inflate(R.layout.base_item_attachment, null);
        final ImageView iv = (ImageView) view.findViewById(R.id.iv_task_content);
        final TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(Util.dip2px(context, 60),
                Util.dip2px(context, 60));
        params.rightMargin = (Util.dip2px(context, 10));
        tv_name.setText("" + overFile.file_name);
        iv.setScaleType(ImageView.ScaleType.FIT_XY);

        // Icons are set only for non-empty URLs that start with "http"; any other view keeps the
        // layout's default image. Type "1" loads the picture through BitmapUtils with history_jpg
        // as the placeholder and the failure image, and types "2" to "10" get fixed drawables.
        if (!StringUtil.isNullOrEmpty(overFile.file_url) && overFile.file_url.startsWith("http")) {
            if ("1".equals(overFile.file_type)) {
                bitmapUtils.configDefaultLoadingImage(R.drawable.history_jpg);
                bitmapUtils.configDefaultLoadFailedImage(R.drawable.history_jpg);
                bitmapUtils.display(iv, overFile.file_url);
            } else if ("2".equals(overFile.file_type)) {
                iv.setImageDrawable(getResources().getDrawable(R.drawable.history_wav));
            } else if ("3".equals(overFile.file_type)) {
                iv.setImageDrawable(getResources().getDrawable(R.drawable.history_mp3));
            } else if ("4".equals(overFile.file_type)) {
                iv.setImageDrawable(getResources().getDrawable(R.drawable.history_doc));
            } else if ("5".equals(overFile.file_type)) {
                iv.setImageDrawable(getResources().getDrawable(R.drawable.history_pdf));
            } else if ("6".equals(overFile.file_type)) {
                iv.setImageDrawable(getResources().getDrawable(R.drawable.history_cad));
            } else if ("7".equals(overFile.file_type)) {
                iv.setImageDrawable(getResources().getDrawable(R.drawable.history_html));
            } else if ("8".equals(overFile.file_type)) {
                iv.setImageDrawable(getResources().getDrawable(R.drawable.history_html));
            } else if ("9".equals(overFile.file_type)) {
                iv.setImageDrawable(getResources().getDrawable(R.drawable.history_xls));
            } else if ("10".equals(overFile.file_type)) {
                iv.setImageDrawable(getResources().getDrawable(R.drawable.history_doc));
            }
        }
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Type "0" does nothing on tap. Type "1" shows this one picture full screen. Type
                // "5" opens the PDF activity with the URL, name, mime id, a "modulel" extra of "1"
                // and cando_pdf. The other listed types call Util.openFileListActivity with a mode
                // number. Type "10" has an icon above but no branch here, so a tap on it does
                // nothing.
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
                    Intent intent = new Intent(context, MivaNorPdfActivity.class);
                    intent.putExtra("url_path", overFile.file_url);
                    intent.putExtra("pdf_name", overFile.file_name);
                    intent.putExtra("mime_id", overFile.oversee_mime_id);
                    intent.putExtra("modulel", "1");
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
        // The tag is the child position at add time. Deletion relies on it matching both the view
        // position and the attachmentList index.
        view.setTag(ll_attachment.getChildCount());
        ll_attachment.addView(view);
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                Util.showDialog(context, "是否删除?", "是", "否", new DialogButtonOnClickListener() {
                            @Override
                            public void onClick(View v) {
                                int index = (int) view.getTag();
                                // removeViewAt and attachmentList.remove both use the same index,
                                // which assumes the container and the list were filled in the same
                                // order. Every remaining child is then renumbered 0..n-1.
                                ll_attachment.removeViewAt(index);
                                attachmentList.remove(index);

                                for (int i = 0; i < ll_attachment.getChildCount(); i++) {
                                    ll_attachment.getChildAt(i).setTag(i);
                                }
                                // Integer.parseInt normalises the id string before it is queued,
                                // so "07" becomes "7". A non-numeric oversee_mime_id would throw
                                // NumberFormatException here.
                                deleteFiles.add("" + Integer.parseInt(overFile.oversee_mime_id));
                            }
                        },
                        new DialogButtonOnClickListener() {
                            @Override
                            public void onClick(View v) {

                            }
                        });
                return true;
            }
        });
    }

    /**
     * Shows one file of the task's submitted result in ll_submit_file. These views are read-only
     * and have no long-press delete. The files list lets a picture tap browse every picture of the
     * same submission.
     */
    private void addSubmitFileView(OverseeDetail.OverseeDetails.SubmitBean.SubmitFile overFile,
                                   final List<OverseeDetail.OverseeDetails.SubmitBean.SubmitFile> files) {
        final ArrayList<String> urllist = new ArrayList<>();
        final ArrayList<String> namelist = new ArrayList<>();
        urllist.add(overFile.file_url);
        namelist.add(overFile.file_name);
        BitmapUtils bitmapUtils = new BitmapUtils(context);
        final View view = LayoutInflater.from(context).inflate(R.layout.base_item_attachment, null);
        final ImageView iv = (ImageView) view.findViewById(R.id.iv_task_content);
        final TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(Util.dip2px(context, 60),
                Util.dip2px(context, 60));
        params.rightMargin = (Util.dip2px(context, 10));
        tv_name.setText("" + overFile.file_name);
        iv.setScaleType(ImageView.ScaleType.FIT_XY);

        if (!StringUtil.isNullOrEmpty(overFile.file_url) && overFile.file_url.startsWith("http")) {
            if ("1".equals(overFile.file_type)) {
                bitmapUtils.configDefaultLoadingImage(R.drawable.history_jpg);
                bitmapUtils.configDefaultLoadFailedImage(R.drawable.history_jpg);
                bitmapUtils.display(iv, overFile.file_url);
            } else if ("2".equals(overFile.file_type)) {
                iv.setImageDrawable(getResources().getDrawable(R.drawable.history_wav));
            } else if ("3".equals(overFile.file_type)) {
                iv.setImageDrawable(getResources().getDrawable(R.drawable.history_mp3));
            } else if ("4".equals(overFile.file_type)) {
                iv.setImageDrawable(getResources().getDrawable(R.drawable.history_doc));
            } else if ("5".equals(overFile.file_type)) {
                iv.setImageDrawable(getResources().getDrawable(R.drawable.history_pdf));
            } else if ("6".equals(overFile.file_type)) {
                iv.setImageDrawable(getResources().getDrawable(R.drawable.history_cad));
            } else if ("7".equals(overFile.file_type)) {
                iv.setImageDrawable(getResources().getDrawable(R.drawable.history_html));
            } else if ("8".equals(overFile.file_type)) {
                iv.setImageDrawable(getResources().getDrawable(R.drawable.history_html));
            } else if ("9".equals(overFile.file_type)) {
                iv.setImageDrawable(getResources().getDrawable(R.drawable.history_xls));
            } else if ("10".equals(overFile.file_type)) {
                iv.setImageDrawable(getResources().getDrawable(R.drawable.history_doc));
            }
        }
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same dispatch by file_type as the draft attachments, except that type "1" opens
                // a gallery of all type "1" files in this submission instead of a single picture.
                if ("0".equals(overFile.file_type)) {

                } else if ("1".equals(overFile.file_type)) {
                    Intent intent = new Intent(context, PicFullScreenShowActivity.class);
                    Bundle bundle = new Bundle();
                    List<String> list = new ArrayList<>();
                    int startIndex = 0;
                    // Only type "1" entries enter the gallery, and startIndex is the gallery
                    // position of the clicked URL. For example, with types [1,4,1] and a click on
                    // the third file, list holds two URLs and startIndex is 1.
                    for (int i = 0; i < files.size(); i++) {
                        if ("1".equals(files.get(i).file_type)) {
                            if (overFile.file_url.equals(files.get(i).file_url)) {
                                startIndex = list.size();
                            }
                            list.add(files.get(i).file_url);
                        }
                    }
                    bundle.putSerializable("imgPath", (Serializable) list);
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
        ll_submit_file.addView(view);
    }

    /**
     * Reload hook inherited from BaseActivity; after the base handling it fetches the task again.
     */
    @Override
    public void onReloadClick() {
        super.onReloadClick();
        getData();
    }

    /**
     * Reloads the task. The path lists are cleared first because parseSonData adds the draft files
     * back into them, and without the clear they would be added twice. The page's file containers
     * are cleared with them so views and paths stay in step.
     */
    private void getData() {
        picList.clear();
        attachmentList.clear();
        ll_file_dbm.removeAllViews();
        ll_attachment.removeAllViews();

        String url = ConstantUtils.overseeDetails;
        HttpUtils httpUtils = new HttpUtils();
        // Both cache expiries are 1000 ms, so a GET repeated within about a second can be answered
        // from the xUtils cache. Later reloads go to the server.
        httpUtils.configCurrentHttpCacheExpiry(1000L);
        httpUtils.configDefaultHttpCacheExpiry(1000L);
        RequestParams params = new RequestParams();
        params.addHeader("Authorization", token);
        params.addQueryStringParameter("id", id);
        // type must match what parseSonData expects; only "2" fills the page.
        params.addQueryStringParameter("type", type);
        UtilLog.e("tag", "type" + type);
        // Each outcome below ends this load state with loadSuccess, loadNoData or loadNonet.
        loadStart();
        httpUtils.send(HttpRequest.HttpMethod.GET, url, params,
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        loadSuccess();
                        UtilLog.e("tag", responseInfo.result.toString());
                        try {
                            JSONObject json = new JSONObject(responseInfo.result);
                            // getString throws JSONException when a key is missing. The catch
                            // below turns that into the no-data state.
                            String errcode = json.getString("errcode");
                            String msg = json.getString("msg");
                            if (errcode.equals("200")) {
                                // On success msg carries the task as a JSON string, which Gson
                                // maps to OverseeDetail; on other paths msg is treated as text to
                                // show.
                                overseeDetail = JsonUtils.ToGson(msg, OverseeDetail.class);
                                if (overseeDetail.overseeDetails != null) {
                                    overseeDetails = overseeDetail.overseeDetails;
                                    // overseeDetails is stored for every type, but only type "2"
                                    // builds the views from it.
                                    if ("2".equals(type)) {
                                        parseSonData();
                                    }
                                } else {
                                    // A "200" response without overseeDetails shows msg as a toast
                                    // and falls back to the no-data state.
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

    /**
     * Copies overseeDetails into the page in the numbered sections below: header and status, the
     * execute draft or the submitted result, the history, the task files and the subtask list. It
     * runs only after getData has cleared picList, attachmentList, ll_file_dbm and ll_attachment,
     * so the draft files it adds are not doubled.
     */
    private void parseSonData() {
        // task_type "1" gets one title and any other value gets the second, including null.
        if ("1".equals(overseeDetails.task_type)) {
            tv_title.setText("督办详情");
        } else {
            tv_title.setText("批示详情");
        }
        cando_pdf = false;
        tv_approval_name.setText("标    题：" + overseeDetails.title);
        // String concatenation turns a null user_type or user_name into the text "null".
        tv_sponsor_name.setText("发起人：" + overseeDetails.user_type + overseeDetails.user_name);
        tv_application_notes.setText("内    容：" + overseeDetails.details);
        // The time is formatted only when present; otherwise the view keeps whatever text it had
        // before.
        if (overseeDetails.create_time != null) {
            tv_application_time.setText("发起时间："
                    + TimeUtil.parseTime(overseeDetails.create_time, TimeUtil.BAR_YMD_HMS));
        }
        String status = overseeDetails.status;
        String statusText = "";
        // yyj "1" shows the read button and hides ll_execute. The zrwtj branch below runs later,
        // so a task with both flags ends with ll_execute visible again.
        if ("1".equals(overseeDetails.yyj)) {//阅件
            tv_child_yuejian.setVisibility(View.VISIBLE);
            ll_execute.setVisibility(View.GONE);
        } else {
            tv_child_yuejian.setVisibility(View.GONE);
        }
        //增加子任务按钮
        if ("1".equals(overseeDetails.zrwpf)) {
            ll_add_task.setVisibility(View.VISIBLE);
        } else {
            ll_add_task.setVisibility(View.GONE);
        }
        // is_perform "1" takes the dispatcher label from the user fields; otherwise it is built
        // from the three originator fields.
        if ("1".equals(overseeDetails.is_perform)) {
            tv_paifaren.setText("派发人：" + overseeDetails.user_type + overseeDetails.user_name);
        } else {
            tv_paifaren.setText("派发人：" + overseeDetails.originator_type +
                    overseeDetails.originator_position_name + overseeDetails.originator_name);
        }
        //1、处理单位个人执行部分
        if ("1".equals(overseeDetails.zrwtj)) {//执行
            ll_user_execute.setVisibility(View.VISIBLE);
            // executeOpen is set to true to match ll_execute_detail, which is assumed expanded
            // when the section appears.
            executeOpen = true;
            ll_execute.setVisibility(View.VISIBLE);
            ll_submit_detail.setVisibility(View.GONE);
            // preservation is the saved draft. Its record id, text and files are restored so the
            // user continues editing it instead of starting over.
            if (overseeDetails.preservation != null) {
                oversee_record_id = overseeDetails.preservation.oversee_record_id;
                edt_describe.setText(overseeDetails.preservation.remarks);
                if (overseeDetails.preservation.files != null && overseeDetails.preservation.files.size() > 0) {
                    // Only the views are cleared here; picList and attachmentList were already
                    // emptied by getData.
                    ll_file_dbm.removeAllViews();
                    for (int i = 0; i < overseeDetails.preservation.files.size(); i++) {
                        // Type "1" files go through addPicView with their mime id, so deleting
                        // them queues the id. Every other type goes through addPreservePicView
                        // into ll_attachment. addPicView uses the current addImgType, which is
                        // normally 1 on this page.
                        if ("1".equals(overseeDetails.preservation.files.get(i).file_type)) {
                            addPicView(overseeDetails.preservation.files.get(i).file_url,
                                    overseeDetails.preservation.files.get(i).oversee_mime_id);
                        } else {
                            addPreservePicView(overseeDetails.preservation.files.get(i));
                        }
                    }
                }
            }
        } else {
            ll_user_execute.setVisibility(View.GONE);
            ll_execute.setVisibility(View.GONE);
            // When the user cannot execute, the submitted result is shown only if oversee_type is
            // not "1" and submit has non-empty remarks. In every other case the section is hidden.
            if ("1".equals(overseeDetails.oversee_type)) {//阅件
                ll_submit_detail.setVisibility(View.GONE);
            } else if (overseeDetails.submit != null
                    && !TextUtils.isEmpty(overseeDetails.submit.remarks)) {
                ll_submit_detail.setVisibility(View.VISIBLE);
                tv_submit_detail.setText("内容：" + overseeDetails.submit.remarks);
                if (overseeDetails.submit.files != null && overseeDetails.submit.files.size() > 0) {
                    // ll_submit_file is cleared only when the new submission has files; getData
                    // does not clear it.
                    ll_submit_file.removeAllViews();
                    for (int i = 0; i < overseeDetails.submit.files.size(); i++) {
                        addSubmitFileView(overseeDetails.submit.files.get(i), overseeDetails.submit.files);
                    }
                }
            } else {
                ll_submit_detail.setVisibility(View.GONE);
            }
        }
        // Each known status code maps to a fixed label, and status "11" uses a different label
        // when oversee_type is "1". Any other code, including null, leaves the status text empty.
        if ("11".equals(status)) {//处理中
            if ("1".equals(overseeDetails.oversee_type)) {//阅件
                statusText = "未阅件";
            } else {
                statusText = "未处理";
            }
        } else if ("12".equals(status)) {//已催办
            statusText = "已催办";
        } else if ("13".equals(status)) {//已上报
            statusText = "审核中";
        } else if ("14".equals(status)) {
            statusText = "已审核";
        } else if ("15".equals(status)) {
            statusText = "被驳回";
        } else if ("16".equals(status)) {
            statusText = "已阅件";
        }
        tv_status.setText(statusText);
        //2、处理单位办理历史
        if (overseeDetails.exchange != null && overseeDetails.exchange.size() > 0) {
            ll_record.removeAllViews();
            ll_history.setVisibility(View.VISIBLE);
            historyOpen = true;
            for (int i = 0; i < overseeDetails.exchange.size(); i++) {
                addRecordView(overseeDetails.exchange.get(i));
            }
        }
        //3、处理单位任务详情
        if (overseeDetails.fileList != null && overseeDetails.fileList.size() > 0) {
            ll_file.removeAllViews();
            for (int i = 0; i < overseeDetails.fileList.size(); i++) {
                addPicToFileView(overseeDetails.fileList.get(i), overseeDetails.fileList);
            }
        }
        // 4、下级处理单位部分
        if (overseeDetails.overseeSon != null && overseeDetails.overseeSon.size() > 0) {
            overseeSon = overseeDetails.overseeSon;
            sendToUserAdapter.notifyDataSetChanged();// 更新adapter
            ScrollviewAndListViewUtils.setListViewHeightBasedOnChildren(mlv_send_to);
        }
    }

    /**
     * Builds one history row and appends it to ll_record. A record with empty remarks is skipped
     * entirely, files included. The title combines the user name, the formatted time and an action
     * word chosen by status, and any attached files are listed in the row's own ll_file.
     */
    private void addRecordView(OverseeDetail.OverseeDetails.ExchangeBean recordBean) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_instruction_history, null);
        TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
        TextView tv_describe = (TextView) view.findViewById(R.id.tv_describe);
        LinearLayout ll_file_title = (LinearLayout) view.findViewById(R.id.ll_file_title);
        LinearLayout ll_file = (LinearLayout) view.findViewById(R.id.ll_file);
        if (!TextUtils.isEmpty(recordBean.remarks)) {
            // The raw remarks are set first and the status branches overwrite them with a prefixed
            // version. For a status not listed, the row keeps the raw remarks and the layout's
            // default title.
            tv_describe.setText("" + recordBean.remarks);
            String time = "";
            if (!TextUtils.isEmpty(recordBean.record_time)) {
                time = TimeUtil.parseTime(recordBean.record_time, TimeUtil.BAR_YMD_HMS);
            }
            if ("12".equals(recordBean.status)) {//催办
                tv_title.setText(recordBean.user_name + "于" + time + "催办");
                tv_describe.setText("催办详情：" + recordBean.remarks);
            } else if ("13".equals(recordBean.status)) {//已上报待审批
                tv_title.setText(recordBean.user_name + "于" + time + "执行");
                tv_describe.setText("执行详情：" + recordBean.remarks);
            } else if ("14".equals(recordBean.status)) {//已批准完成
                tv_title.setText(recordBean.user_name + "于" + time + "审核通过");
                tv_describe.setText("审核详情：" + recordBean.remarks);
            } else if ("15".equals(recordBean.status)) {//已驳回
                tv_title.setText(recordBean.user_name + "于" + time + "驳回");
                tv_describe.setText("驳回详情：" + recordBean.remarks);
            } else if ("0".equals(recordBean.status)) {
                tv_title.setText(recordBean.user_name + "于" + time + "撤销");
                tv_describe.setText("撤销详情：" + recordBean.remarks);
            } else if ("17".equals(recordBean.status)) {//备注
                tv_title.setText(recordBean.user_name + "于" + time + "备注");
                tv_describe.setText("备注详情：" + recordBean.remarks);
            } else if ("16".equals(recordBean.status)) {//阅件
                // Status "16" clears the description, so such a row shows only its title.
                tv_title.setText(recordBean.user_name + "于" + time + "阅件");
                tv_describe.setText("");
            }

            // The file heading is shown only when the record has files. The files are added to
            // this row's container, not to the activity's ll_file.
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

    /**
     * Adds one history file to the given row container. It works like addPicToFileView, with two
     * differences: type "0" gets the doc icon, and the PDF intent also carries a "path" extra but
     * no cando_pdf.
     */
    private void addResordFileView(LinearLayout linearLayout, final OverseeDetail.OverseeDetails.ExchangeBean.RecordFile recordFile, final List<OverseeDetail.OverseeDetails.ExchangeBean.RecordFile> files) {
        final ArrayList<String> urllist = new ArrayList<>();
        final ArrayList<String> namelist = new ArrayList<>();
        urllist.add(recordFile.file_url);
        namelist.add(recordFile.file_name);
        BitmapUtils bitmapUtils = new BitmapUtils(context);
        final View view = LayoutInflater.from(context).inflate(R.layout.base_item_attachment, null);
        final ImageView iv = (ImageView) view.findViewById(R.id.iv_task_content);
        final TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(Util.dip2px(context, 60),
                Util.dip2px(context, 60));
        params.rightMargin = (Util.dip2px(context, 10));
        tv_name.setText(recordFile.file_name);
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
            public void onClick(View v) {
                if ("0".equals(recordFile.file_type)) {

                } else if ("1".equals(recordFile.file_type)) {
                    Intent intent = new Intent(context, PicFullScreenShowActivity.class);
                    Bundle bundle = new Bundle();
                    List<String> list = new ArrayList<>();
                    int startIndex = 0;
                    // The gallery holds only the type "1" files of this same record, and
                    // startIndex is the clicked URL's position among them.
                    for (int i = 0; i < files.size(); i++) {
                        if ("1".equals(files.get(i).file_type)) {
                            if (recordFile.file_url.equals(files.get(i).file_url)) {
                                startIndex = list.size();
                            }
                            list.add(files.get(i).file_url);
                        }
                    }
                    bundle.putSerializable("imgPath", (Serializable) list);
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
                    intent.putExtra("path", recordFile.file_url);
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
     * Adds one of the task's own files to ll_file. Its icon and tap action follow file_type, and a
     * picture tap opens a gallery of every type "1" file in fileList.
     */
    private void addPicToFileView(OverseeDetail.OverseeDetails.OverFile overFile,
                                  final List<OverseeDetail.OverseeDetails.OverFile> fileList) {
        final ArrayList<String> urllist = new ArrayList<>();
        final ArrayList<String> namelist = new ArrayList<>();
        urllist.add(overFile.file_url);
        namelist.add(overFile.file_name);

        BitmapUtils bitmapUtils = new BitmapUtils(context);
        final View view = LayoutInflater.from(context).inflate(R.layout.base_item_attachment, null);
        final ImageView iv = (ImageView) view.findViewById(R.id.iv_task_content);
        final TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(Util.dip2px(context, 60),
                Util.dip2px(context, 60));
        params.rightMargin = (Util.dip2px(context, 10));
        tv_name.setText("" + overFile.file_name);
        iv.setScaleType(ImageView.ScaleType.FIT_XY);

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
            public void onClick(View v) {
                if ("0".equals(overFile.file_type)) {

                } else if ("1".equals(overFile.file_type)) {
                    Intent intent = new Intent(context, PicFullScreenShowActivity.class);
                    Bundle bundle = new Bundle();
                    List<String> list = new ArrayList<>();
                    int startIndex = 0;
                    // Example: fileList types [4,1,1] with the third clicked gives a two-URL
                    // gallery and startIndex 1.
                    for (int i = 0; i < fileList.size(); i++) {
                        if ("1".equals(fileList.get(i).file_type)) {
                            if (overFile.file_url.equals(fileList.get(i).file_url)) {
                                startIndex = list.size();
                            }
                            list.add(fileList.get(i).file_url);
                        }
                    }
                    bundle.putSerializable("imgPath", (Serializable) list);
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


    /**
     * The activity handles clicks for each listed view through onClick. The adapter is created
     * here, so this must run before getData's response reaches parseSonData. Tapping a subtask row
     * opens its detail by id, and a RESULT_OK back reloads the task through CHILDDETAIL.
     */
    private void bindListener() {
        rl_back.setOnClickListener(this);
        tv_submit_send_to.setOnClickListener(this);
        tv_preserve.setOnClickListener(this);
        iv_take_photo_dbm.setOnClickListener(this);
        tv_child_yuejian.setOnClickListener(this);
        ll_add_task.setOnClickListener(this);
        tv_task_detail_hide.setOnClickListener(this);
        ll_history_title.setOnClickListener(this);
        iv_add_attachment.setOnClickListener(this);
        ll_execute_title.setOnClickListener(this);
        sendToUserAdapter = new SendToUserAdapter();
        mlv_send_to.setAdapter(sendToUserAdapter);
        mlv_send_to.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(context, InstructionTaskDetailActivity.class);
                intent.putExtra("id", overseeSon.get(position).id);
                startActivityForResult(intent, CHILDDETAIL);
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
            case R.id.iv_add_attachment:
                showThridAttachment();
                break;
            case R.id.tv_submit_send_to:
                // Submits the draft as status "13" to the preservation endpoint (newType true),
                // together with the edited text, local files, record id and queued deletions.
                overseeSonStatus("13", son_id, edt_describe.getText().toString(), true);
                break;
            // When collapsed, the icon goes below the text through setCompoundDrawablesRelative;
            // when expanded it goes above through setCompoundDrawables. Both setters draw the
            // drawable with its existing bounds, so setBounds must come first or nothing appears.
            case R.id.tv_task_detail_hide:
                if (taskDetailOpen) {
                    taskDetailOpen = false;
                    ll_task_detail.setVisibility(View.GONE);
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
            case R.id.ll_execute_title:
                if (executeOpen) {
                    executeOpen = false;
                    ll_execute_detail.setVisibility(View.GONE);
                    iv_execute_hide.setBackgroundResource(R.drawable.detail_open);
                } else {
                    executeOpen = true;
                    ll_execute_detail.setVisibility(View.VISIBLE);
                    iv_execute_hide.setBackgroundResource(R.drawable.detail_close);
                }
                break;
            // Collects executor_perform_id from every current subtask that has one and passes the
            // list to the add-subtask screen as "departmentIds". That screen also gets the task
            // ids, task_type, deadline and the type extra "102", and its RESULT_OK triggers a
            // reload.
            case R.id.ll_add_task:
                List<String> department_ids = new ArrayList<>();
                for (int i = 0; i < overseeSon.size(); i++) {
                    if (!TextUtils.isEmpty(overseeSon.get(i).executor_perform_id)) {
                        department_ids.add(overseeSon.get(i).executor_perform_id);
                    }
                }
                for (int i = 0; i < overseeSon.size(); i++) {
                    if (!TextUtils.isEmpty(overseeSon.get(i).executor_perform_id)) {
                        department_ids.add(overseeSon.get(i).executor_perform_id);
                    }
                }
                Intent intent = new Intent(context, PerformSingleDepartActivity.class);
                intent.putExtra("id", overseeDetails.oversee_id);
                intent.putExtra("son_parent_id", overseeDetails.id);
                intent.putExtra("task_type", "" + overseeDetails.task_type);//1督办 2批示
                intent.putExtra("deadline", "" + overseeDetails.expect_complete_time);
                intent.putExtra("type", "" + ADD_OVERSEESON);
                intent.putExtra("departmentIds", (Serializable) department_ids);
                startActivityForResult(intent, ADD_OVERSEESON);
                break;
            case R.id.iv_take_photo_dbm:
                showImageViewPicker();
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
            case R.id.tv_preserve:
                // Sends status "18" through the same preservation endpoint as submit, with the
                // description, files, record id and deletions.
                overseeSonStatus("18", son_id, edt_describe.getText().toString(), true);
                break;
            case R.id.tv_child_yuejian:
                // Sends status "16" with an empty description to the plain status endpoint.
                // Because newType is false, no record id or deletions are sent, but any local
                // files already in picList or attachmentList are still uploaded.
                overseeSonStatus("16", son_id, "", false);
                break;
        }
    }

    /**
     * Opens a bottom popup that offers four external apps by package name, plus cancel. Each app
     * choice closes the popup and calls openThird. The screen is dimmed to 0.7 while the popup
     * shows and restored to 1 on dismiss; the second setOnDismissListener replaces the first, and
     * both do the same thing.
     */
    private void showThridAttachment() {
        pw = new PopupWindow(context);
        View view = View.inflate(context, R.layout.pw_cad_design, null);
        int width = Util.getScreenWidth(context);
        pw.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        pw.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        pw.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                Util.setScreenAlpha(InstructionChildDetailActivity.this, 1f);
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
        Util.setScreenAlpha(this, 0.7f);
        pw.setContentView(view);
        // A background drawable is set so that outside touches and the back key can close the
        // popup on older Android versions, which ignore setOutsideTouchable without one.
        pw.setBackgroundDrawable(new BitmapDrawable());
        pw.setFocusable(true);
        pw.setOutsideTouchable(true);
        pw.setAnimationStyle(R.style.PopupwindowBottomAnimation);
        // The popup is anchored to the root layout ll_all at the bottom centre, shifted 20 px to
        // the left.
        pw.showAtLocation(ll_all, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, -20, 0);
        pw.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                Util.setScreenAlpha(InstructionChildDetailActivity.this, 1f);
            }
        });
    }

    /**
     * Same four-app chooser as showThridAttachment, but built in an AlertDialog, which the
     * showPWchange dialog uses. The content is replaced after show(), so the AlertDialog's own
     * layout does not overwrite the custom view. Dismissing in any way restores the screen alpha
     * to 1.
     */
    private void showDialogThridAttachment() {
        final AlertDialog alertDialog = new AlertDialog.Builder(context).create();
        alertDialog.show();
        alertDialog.setCanceledOnTouchOutside(false);
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        int width = wm.getDefaultDisplay().getWidth();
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
                Util.setScreenAlpha(InstructionChildDetailActivity.this, 1f);
            }
        });
    }

    /**
     * Stores the "third_attachment" marker in preferences before launching the app by package
     * name. If the package has no launch intent, for example because it is not installed, a toast
     * appears and nothing is launched.
     */
    public void openThird(String appName) {
        SpUtils.getInstance(context).save("third_attachment", "finishTask");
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
        // A non-empty "id" extra means another task should be shown: id and son_id are replaced
        // and the page reloads. Any other new intent is treated as a returned attachment, and its
        // "path" and "type" extras are appended.
        String id = intent.getStringExtra("id");
        String son_id = intent.getStringExtra("son_id");
        String path = intent.getStringExtra("path");
        String type = intent.getStringExtra("type");
        if (!TextUtils.isEmpty(id)) {
            this.id = id;
            this.son_id = son_id;
            getData();
        } else {
            // The path is appended before addAttachment is called, because addAttachment tags the
            // view with attachmentList.size() - 1.
            attachmentList.add(path);
            addAttachment(path, type);
        }
    }

    /**
     * Shows a local attachment in ll_attachment or ll_dialog_attachment, depending on addImgType.
     * The label is the last path segment, so "/files/report.pdf" shows as "report.pdf". A long
     * press removes it, and a tap opens types "4", "9" and "5" with ACTION_VIEW and a matching
     * MIME type.
     */
    private void addAttachment(String path, final String type) {
        final ArrayList<String> urllist = new ArrayList<>();
        final ArrayList<String> namelist = new ArrayList<>();
        urllist.add(path);
        namelist.add(type);
        BitmapUtils bitmapUtils = new BitmapUtils(context);
        final View view = LayoutInflater.from(context).inflate(R.layout.base_item_attachment, null);
        ImageView iv = (ImageView) view.findViewById(R.id.iv_task_content);
        final TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(Util.dip2px(context, 60),
                Util.dip2px(context, 60));
        params.rightMargin = (Util.dip2px(context, 10));
        // The tag equals the attachmentList index of the path the caller has just appended.
        // Deletion removes that index.
        view.setTag(attachmentList.size() - 1);
        iv.setScaleType(ImageView.ScaleType.FIT_XY);
        String[] strs = path.split("/");
        tv_name.setText("" + strs[strs.length - 1]);

        // Type "1" is loaded as a picture from the path, and the other listed types get fixed
        // icons. An empty type leaves the layout's default image.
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
                                int index = (int) view.getTag();
                                // In page mode every ll_attachment child is renumbered 0..n-1. In
                                // dialog mode only tags above the removed index drop by one,
                                // keeping them aligned with attachmentList positions. Local
                                // attachments have no server id, so nothing is added to
                                // deleteFiles.
                                if (addImgType == 1) {
                                    ll_attachment.removeView(view);
                                    attachmentList.remove(index);
                                    for (int i = 0; i < ll_attachment.getChildCount(); i++) {
                                        ll_attachment.getChildAt(i).setTag(i);
                                    }
                                } else if (addImgType == 2) {
                                    ll_dialog_attachment.removeView(view);
                                    attachmentList.remove(index);
                                    for (int i = 0; i < ll_dialog_attachment.getChildCount(); i++) {
                                        int tag = (int) ll_dialog_attachment.getChildAt(i).getTag();
                                        if (tag > index) {
                                            ll_dialog_attachment.getChildAt(i).setTag(tag - 1);
                                        }
                                    }
                                }
                            }
                        },
                        new DialogButtonOnClickListener() {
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
        // The container is chosen when the view is added, so a later change of addImgType does not
        // move it.
        if (addImgType == 1) {
            ll_attachment.addView(view);
        } else if (addImgType == 2) {
            ll_dialog_attachment.addView(view);
        }
    }

    /**
     * The task detail starts expanded, so the flag is set to true and the collapse icon is placed
     * above the text. Bounds are set because setCompoundDrawables draws with the drawable's
     * current bounds.
     */
    private void initData() {
        taskDetailOpen = true;
        Drawable drawable = getResources().getDrawable(R.drawable.close);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        tv_task_detail_hide.setCompoundDrawablePadding(8);
        tv_task_detail_hide.setCompoundDrawables(null, drawable, null, null);
    }

    /**
     * Looks up every view used by the page. It must run before initData, bindListener and getData,
     * which all dereference these fields.
     */
    private void bindViews() {
        ll_all = (LinearLayout) findViewById(R.id.ll_all);
        rl_back = (RelativeLayout) findViewById(R.id.rl_back);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_approval_name = (TextView) findViewById(R.id.tv_approval_name);
        tv_sponsor_name = (TextView) findViewById(R.id.tv_sponsor_name);
        tv_application_time = (TextView) findViewById(R.id.tv_application_time);
        tv_application_notes = (TextView) findViewById(R.id.tv_application_notes);
        ll_file = (LinearLayout) findViewById(R.id.ll_file);
        tv_submit_send_to = (TextView) findViewById(R.id.tv_submit_send_to);
        tv_status = (TextView) findViewById(R.id.tv_status);
        edt_describe = (EditText) findViewById(R.id.edt_describe);
        ll_file_dbm = (LinearLayout) findViewById(R.id.ll_file_dbm);
        iv_take_photo_dbm = (ImageView) findViewById(R.id.iv_take_photo_dbm);
        ll_execute = (LinearLayout) findViewById(R.id.ll_execute);
        tv_child_yuejian = (TextView) findViewById(R.id.tv_child_yuejian);
        ll_add_task = (LinearLayout) findViewById(R.id.ll_add_task);
        ll_record = (LinearLayout) findViewById(R.id.ll_record);
        mlv_send_to = (SwipeListView) findViewById(R.id.mlv_send_to);
        tv_preserve = (TextView) findViewById(R.id.tv_preserve);
        ll_user_execute = (LinearLayout) findViewById(R.id.ll_user_execute);
        ll_task_detail = (LinearLayout) findViewById(R.id.ll_task_detail);
        tv_task_detail_hide = (TextView) findViewById(R.id.tv_task_detail_hide);
        ll_history = (LinearLayout) findViewById(R.id.ll_history);
        ll_history_title = (LinearLayout) findViewById(R.id.ll_history_title);
        iv_history_hide = (ImageView) findViewById(R.id.iv_history_hide);
        iv_add_attachment = (ImageView) findViewById(R.id.iv_add_attachment);
        ll_attachment = (LinearLayout) findViewById(R.id.ll_attachment);
        ll_execute_title = (LinearLayout) findViewById(R.id.ll_execute_title);
        ll_execute_detail = (LinearLayout) findViewById(R.id.ll_execute_detail);
        ll_submit_detail = (LinearLayout) findViewById(R.id.ll_submit_detail);
        ll_submit_file = (LinearLayout) findViewById(R.id.ll_submit_file);
        iv_execute_hide = (ImageView) findViewById(R.id.iv_execute_hide);
        tv_paifaren = (TextView) findViewById(R.id.tv_paifaren);
        tv_submit_detail = (TextView) findViewById(R.id.tv_submit_detail);
    }

    /**
     * Reads the task id, type and son fields from the extras, and the token, user id, department
     * data and parsed user info from preferences. son_id is the id that the draft, submit and read
     * actions send. The permissions extra is cast to a list without checking.
     */
    private void fetchIntent() {
        token = SpUtils.getInstance(context).getString("token", null);
        id = getIntent().getStringExtra("id");
        type = getIntent().getStringExtra("type");
        permissions = (List<GetUserPermissions.Permission>) getIntent().getSerializableExtra("permissions");
        local_user_id = SpUtils.getInstance(context).getString("user_id", null);
        UserInfo userInfo = JsonUtils.ToGson(SpUtils.getInstance(context).getString("userinfo", null),
                UserInfo.class);
        // local_departments comes from the stored user info parsed with Gson, so it depends on a
        // "userinfo" entry having been saved.
        local_departments = userInfo.departments;
        son_title = getIntent().getStringExtra("son_title");
        son_id = getIntent().getStringExtra("son_id");
        son_status = getIntent().getStringExtra("son_status");
        son_user_name = getIntent().getStringExtra("son_user_name");
        department_level = SpUtils.getInstance(context).get("DEPARTMENT_LEVEL", null);
        parent_department_id = SpUtils.getInstance(context).get("parent_department_id", null);
    }

    /**
     * Lets the user pick a gallery image (left button) or take a photo (right button). The camera
     * is offered only when external storage is mounted; otherwise a toast appears. Both results
     * return through onActivityResult, where addPicView places them according to addImgType.
     */
    private void showImageViewPicker() {
        Util.showDialog(context, "选择图片方式", "相册", "拍照",
                new DialogButtonOnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(Intent.ACTION_PICK, null);
                        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                        startActivityForResult(intent, TO_XIANGCE);
                    }
                },
                new DialogButtonOnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                            ToastUtils.shortgmsg(context, "SD卡不可用！");
                        } else {
                            // No output URI is attached to the camera intent, so the result comes
                            // back only through the returned Intent, which AlbumUtils.getPhoto
                            // reads.
                            Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            startActivityForResult(camera, TO_ZHAOXIANGJI);
                        }
                    }
                });
    }

    /**
     * Mime ids of server files the user removed from the draft. They are sent as "file_ids" using
     * List.toString, so ["12","30"] is sent as "[12, 30]". The list is cleared only after a
     * successful upload, so a failed upload keeps them for the next try.
     */
    private List<String> deleteFiles = new ArrayList<>();

    /**
     * Static, so one queue outlives and is shared by every instance of this activity. It is built
     * from the application context so that it does not hold a particular activity.
     */
    private static RequestQueue sRequestQueue;

    private RequestQueue getRequestQueue() {
        if (sRequestQueue == null) {
            sRequestQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        return sRequestQueue;
    }

    /**
     * Sends a status change for the record id as a multipart POST. The status goes in "status",
     * the text in "describe", and local files from picList and then attachmentList go under
     * "addFiles". newType true picks the preservation endpoint and adds the draft record id and
     * the deleted file ids; false picks the status endpoint. On errcode "200" the pending state is
     * cleared, RESULT_OK is set and the task reloads.
     */
    private void overseeSonStatus(String type, String id, String content, final boolean newType) {
        UtilLog.e("tag", content);
        final HashMap<String, String> map = new HashMap<>();
        // This local token shadows the field, and it is the one the anonymous request's getHeaders
        // captures.
        String token = SpUtils.getInstance(context).getString("token", null);
        map.put("id", id);
        map.put("status", type);
        // Only null is rejected here; the callers pass getText().toString() or "", so an empty
        // description still goes through this path.
        if (content == null) {
            ToastUtils.shortgmsg(context, "描述不能为空");
            return;
        } else {
            map.put("describe", content);
            final ArrayList<File> list = new ArrayList<>();
            final List<String> listName = new ArrayList<>();
            // Only local files are uploaded, and each name is the last path segment. For example,
            // an "http"-prefixed entry followed by "/x/b.jpg" yields one File and the name list
            // ["b.jpg"].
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
            // file_name is sent only when at least one local file exists. Its names follow the
            // same order as the File parts.
            if (listName.size() > 0) {
                map.put("file_name", JsonUtils.toJSonStr(listName));
            }
            String url;
            if (newType) {
                url = ConstantUtils.overseeSonPreservation;
                // The record id is added only when a draft was restored, so the first save of a
                // new draft goes without it.
                if (!TextUtils.isEmpty(oversee_record_id)) {
                    map.put("oversee_record_id", "" + oversee_record_id);
                }
                if (deleteFiles != null && deleteFiles.size() > 0) {
                    map.put("file_ids", deleteFiles.toString());
                }
            } else {
                url = ConstantUtils.overseeSonStatus;
            }
            Log.e("deleteFiles", "" + deleteFiles.toString());
            // The progress dialog stays up until the error listener or the response listener
            // dismisses it.
            final Dialog dialog = Util.createProgressDialog(context, "正在上传...");
            Util.showDialog(dialog, context);
            // One RequestQueue is created on first use and shared by later requests.
            RequestQueue mQueue = getRequestQueue();
            MultipartRequest request = new MultipartRequest(url, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    dialog.dismiss();
                    // no networkResponse when the connection itself failed
                    UtilLog.e("tag", (error.networkResponse != null ? error.networkResponse.statusCode : "") + "--");
                    ToastUtils.shortgmsg(context, "请检查网络连接是否异常");
                }
            }, new Response.Listener() {
                @Override
                public void onResponse(Object response) {
                    UtilLog.e("tag", "返回的结果" + response);
                    dialog.dismiss();
                    // The response body is parsed as JSON with "errcode" and "msg". Any exception
                    // in this block, including a missing key, shows the failure toast instead.
                    try {
                        JSONObject json = new JSONObject(response.toString());
                        String errcode = json.getString("errcode");
                        String msg = json.getString("msg");
                        if ("200".equals(errcode)) {
                            ToastUtils.shortgmsg(context, "上传成功");
                            // RESULT_OK is returned with the activity's own intent so the screen
                            // that opened this one can react to the change when it regains focus.
                            Intent intent = getIntent();
                            setResult(RESULT_OK, intent);
                            // All pending draft state is dropped before getData runs, so the
                            // reload rebuilds the page only from the server's saved copy.
                            deleteFiles.clear();
                            oversee_record_id = "";
                            ll_file_dbm.removeAllViews();
                            ll_attachment.removeAllViews();
                            picList.clear();
                            attachmentList.clear();
                            getData();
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
                    Map<String, String> headers = new HashMap<>();
                    headers.put("Authorization", token);
                    return headers;
                }
            };
            // Ten-second timeout with zero retries, so on timeout Volley reports an error instead
            // of posting the same upload again.
            request.setRetryPolicy(new DefaultRetryPolicy(10 * 1000, 0, 1f));
            mQueue.add(request);

        }
    }

    /**
     * Opens an edit dialog for an action on the given subtask id, titled by type ("12", "13", "0"
     * or "17"). Its photo and file buttons switch addImgType to 2, so picks land in this dialog's
     * containers but still go into the shared picList and attachmentList. The confirm button
     * requires non-empty text and sends through the plain status endpoint.
     */
    public void showPWchange(final String type, final String id) {
        final AlertDialog alertDialog = new AlertDialog.Builder(context).create();
        // An EditText is given to the dialog before show(). AlertDialog blocks input-method focus
        // when it has no editable view, so this lets the keyboard open for the field in the
        // replaced layout.
        EditText ediView = new EditText(context);
        alertDialog.setView(ediView);
        alertDialog.show();
        alertDialog.setCanceledOnTouchOutside(false);
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        int width = wm.getDefaultDisplay().getWidth();
        WindowManager.LayoutParams params = alertDialog.getWindow().getAttributes();
        // The dialog is as wide as the screen minus 60 dp, leaving a 30 dp margin on each side.
        params.width = width - Util.dip2px(context, 60);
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
        // These fields are rebound to the newest dialog's containers each time it opens.
        // Dialog-mode adds and deletes act on whichever dialog opened last.
        ll_upload_file = (LinearLayout) window.findViewById(R.id.ll_upload_file);
        ll_dialog_attachment = (LinearLayout) window.findViewById(R.id.ll_attachment);
        if ("12".equals(type)) {
            tv_title.setText("催办");
        } else if ("13".equals(type)) {
            tv_title.setText("提交");
        } else if ("0".equals(type)) {
            tv_title.setText("撤销");
        } else if ("17".equals(type)) {
            tv_title.setText("备注");
        }
        iv_take_photo.setImageResource(R.drawable.add_circle);
        iv_take_photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addImgType = 2;
                showImageViewPicker();
            }
        });
        iv_take_file.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addImgType = 2;
                showDialogThridAttachment();
            }
        });
        tv_left_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both closing buttons reset addImgType to 1 so later picks on the main page land
                // in ll_file_dbm and ll_attachment again. The dismiss listener below does the same
                // when the dialog is closed with the back button.
                addImgType = 1;
                alertDialog.dismiss();
            }
        });
        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                addImgType = 1;
            }
        });
        tv_right_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With non-empty text the dialog closes and the action is sent with newType false,
                // so no draft record id or file deletions go with it.
                if (!StringUtil.isNullOrEmpty(et.getText().toString())) {
                    alertDialog.dismiss();
                    addImgType = 1;
                    overseeSonStatus(type, id, et.getText().toString(), false);
                } else {
                    ToastUtils.shortgmsg(context, "内容描述不能为空");
                }
            }
        });
    }

    /**
     * Returns false when either argument is null or the list is empty. Otherwise it returns true
     * as soon as one entry's department_id equals department, or when
     * overseeDetails.executor_perform_id equals parent_department_id. The second test does not
     * depend on the loop entry, so it settles the result on the first pass. overseeDetails must
     * already be loaded.
     */
    public boolean isSameDepartment(String department, List<UserInfo.Department> departments) {
        boolean result = false;
        if (department == null || departments == null) return result;
        if (departments != null && departments.size() == 0) return result;
        for (UserInfo.Department depart :
                departments) {
            if (department.equals(depart.department_id) || overseeDetails.executor_perform_id.equals(parent_department_id)) {
                return true;
            }
        }
        return result;
    }

    /**
     * Adapter over overseeSon for mlv_send_to. Each row is a SwipeItemLayout that wraps a content
     * view and a menu view, and is reused through ViewHolder. Every bind resets and then
     * re-applies visibility and listeners, because recycled rows keep their earlier state.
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
            // Every row reports id 0, so the list cannot tell rows apart by id.
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            InstructionChildDetailActivity.ViewHolder holder;
            if (convertView == null) {
                holder = new InstructionChildDetailActivity.ViewHolder();
                View leftView = View.inflate(context, R.layout.item_instruction_detail, null);
                View menuView = View.inflate(context, R.layout.item_applys_menu, null);
                // The ViewHolder is stored on the outer SwipeItemLayout, and the lookups search
                // through both wrapped views by id.
                convertView = new SwipeItemLayout(leftView, menuView, null, null);
                holder.tv_create_time = (TextView) convertView.findViewById(R.id.tv_create_time);
                holder.tv_status = (TextView) convertView.findViewById(R.id.tv_status);
                holder.tv_time_status1 = (TextView) convertView.findViewById(R.id.tv_time_status1);
                holder.tv_time_status2 = (TextView) convertView.findViewById(R.id.tv_time_status2);
                holder.tv_originator_type = (TextView) convertView.findViewById(R.id.tv_originator_type);
                holder.tv_expect_complete_time = (TextView) convertView.findViewById(R.id.tv_expect_complete_time);
                holder.tv_press_count = (TextView) convertView.findViewById(R.id.tv_press_count);
                holder.tv_remark_count = (TextView) convertView.findViewById(R.id.tv_remark_count);
                holder.tv_reminders = (TextView) convertView.findViewById(R.id.tv_reminders);
                holder.tv_through = (TextView) convertView.findViewById(R.id.tv_through);
                holder.tv_remark = (TextView) convertView.findViewById(R.id.tv_remark);
                holder.ll_supervision = (LinearLayout) convertView.findViewById(R.id.ll_supervision);
                holder.ll_operate = (LinearLayout) convertView.findViewById(R.id.ll_operate);
                holder.iv_time_out = (ImageView) convertView.findViewById(R.id.iv_time_out);
                holder.tv_paifaren = (TextView) convertView.findViewById(R.id.tv_paifaren);
                holder.tv_revoke = (TextView) convertView.findViewById(R.id.tv_revoke);
                convertView.setTag(holder);
            } else {
                holder = (InstructionChildDetailActivity.ViewHolder) convertView.getTag();
            }

            // Created date is shown as a date only, or cleared when missing so a recycled row does
            // not keep the old value.
            if (!TextUtils.isEmpty(overseeSon.get(position).create_time)) {
                holder.tv_create_time.setText(TimeUtil.parseTime(overseeSon.get(position).create_time,
                        TimeUtil.BAR_YMD));
            } else {
                holder.tv_create_time.setText("");
            }
            if ("1".equals(overseeSon.get(position).is_timeout)) {
                holder.iv_time_out.setVisibility(View.VISIBLE);
            } else {
                holder.iv_time_out.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(overseeSon.get(position).originator_type)) {
                holder.tv_paifaren.setText("派发方：" + overseeSon.get(position).originator_type +
                        overseeSon.get(position).originator_position_name + overseeSon.get(position).originator_name);
            } else {
                holder.tv_paifaren.setText("派发方：" + overseeSon.get(position).originator_name);
            }
            String status = overseeSon.get(position).status;
            String statusText = "";
            //期限时间
            if (!TextUtils.isEmpty(overseeSon.get(position).expect_complete_time)) {
                holder.tv_time_status1.setVisibility(View.VISIBLE);
                holder.tv_time_status2.setText("完成");
                holder.tv_expect_complete_time.setText(TimeUtil.parseTime(overseeSon.get(position).expect_complete_time, TimeUtil.BAR_YMD));
            } else {
                holder.tv_time_status1.setVisibility(View.GONE);
                holder.tv_time_status2.setText("");
                holder.tv_expect_complete_time.setText("");
            }
            if ("1".equals(overseeSon.get(position).zrwcx)) {
                holder.tv_revoke.setVisibility(View.VISIBLE);
            } else {
                holder.tv_revoke.setVisibility(View.GONE);
            }

            // The operation bar and its buttons start hidden on every bind. The zrwcb and bz flags
            // then turn on the parts the row allows.
            holder.ll_operate.setVisibility(View.GONE);
            holder.tv_reminders.setVisibility(View.GONE);
            holder.tv_remark.setVisibility(View.GONE);
            holder.tv_through.setVisibility(View.GONE);
            holder.tv_remark.setText("备 注");
            //催办权限
            if ("1".equals(overseeSon.get(position).zrwcb)) {
                holder.ll_operate.setVisibility(View.VISIBLE);
                holder.tv_reminders.setVisibility(View.VISIBLE);
                //催办数
                if (!TextUtils.isEmpty(overseeSon.get(position).remindersNum)
                        && Integer.parseInt(overseeSon.get(position).remindersNum) > 0) {
                    holder.tv_press_count.setVisibility(View.VISIBLE);
                    holder.tv_press_count.setText(overseeSon.get(position).remindersNum);
                } else {
                    holder.tv_press_count.setVisibility(View.GONE);
                }

            } else {
                holder.tv_reminders.setVisibility(View.GONE);
                holder.tv_press_count.setVisibility(View.GONE);
            }

            //备注权限
            if ("1".equals(overseeSon.get(position).bz)) {
                holder.ll_operate.setVisibility(View.VISIBLE);
                holder.tv_remark.setVisibility(View.VISIBLE);
                //备注数
                if (!TextUtils.isEmpty(overseeSon.get(position).remarksNum)
                        && Integer.parseInt(overseeSon.get(position).remarksNum) > 0) {
                    holder.tv_remark_count.setVisibility(View.VISIBLE);
                    holder.tv_remark_count.setText(overseeSon.get(position).remarksNum);
                } else {
                    holder.tv_remark_count.setVisibility(View.GONE);
                }

            } else {
                holder.tv_remark.setVisibility(View.GONE);
                holder.tv_remark_count.setVisibility(View.GONE);
            }

            if ("11".equals(status)) {
                statusText = "处理中";
            } else if ("12".equals(status)) {
                statusText = "已催办";
            } else if ("13".equals(status)) {
                statusText = "待审核";
                // The approve button appears only while the status is "13" and zrwtg is "1"; for
                // other statuses it stays hidden from the reset above.
                if ("1".equals(overseeSon.get(position).zrwtg)) {
                    holder.tv_through.setVisibility(View.VISIBLE);
                } else {
                    holder.tv_through.setVisibility(View.GONE);
                }
                if (!TextUtils.isEmpty(overseeSon.get(position).submit_time)) {
                    holder.tv_time_status1.setVisibility(View.GONE);
                    holder.tv_time_status2.setText("完成");
                    holder.tv_expect_complete_time.setText(TimeUtil.parseTime(overseeSon.get(position).submit_time,
                            TimeUtil.BAR_YMD));
                }
            } else if ("14".equals(status)) {
                statusText = "已审核";
                if (!TextUtils.isEmpty(overseeSon.get(position).actual_complete_time)) {
                    holder.tv_time_status1.setVisibility(View.GONE);
                    holder.tv_time_status2.setText("完成");
                    holder.tv_expect_complete_time.setText(TimeUtil.parseTime(overseeSon.get(position).actual_complete_time,
                            TimeUtil.BAR_YMD));
                }
            } else if ("15".equals(status)) {
                statusText = "已驳回";
                if (!TextUtils.isEmpty(overseeSon.get(position).reject_time)) {
                    holder.tv_time_status1.setVisibility(View.GONE);
                    holder.tv_time_status2.setText("驳回");
                    holder.tv_expect_complete_time.setText(TimeUtil.parseTime(overseeSon.get(position).reject_time,
                            TimeUtil.BAR_YMD));
                }
            }
            holder.tv_status.setText(statusText);

            if (!TextUtils.isEmpty(overseeSon.get(position).executor_perform)) {
                holder.tv_originator_type.setText("执行方：" + overseeSon.get(position).executor_perform +
                        overseeSon.get(position).executor_type + overseeSon.get(position).executor_name);
            } else {
                holder.tv_originator_type.setText("执行方：" + overseeSon.get(position).executor_type + overseeSon.get(position).executor_name);
            }

            // Listeners are attached again on every bind, so they capture the row's current
            // position instead of the one from when the view was created.
            holder.tv_remark.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showPWchange("17", overseeSon.get(position).id);
                }
            });

            holder.tv_reminders.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showPWchange("12", overseeSon.get(position).id);
                }
            });

            holder.tv_through.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Status and flag are checked again at click time, so only a row still in
                    // status "13" with zrwtg "1" opens the detail for approval.
                    if ("13".equals(overseeSon.get(position).status)
                            && "1".equals(overseeSon.get(position).zrwtg)) {
                        Intent intent = new Intent(context, InstructionTaskDetailActivity.class);
                        intent.putExtra("id", overseeSon.get(position).id);
                        startActivityForResult(intent, CHILDDETAIL);
                    }

                }
            });

            holder.tv_revoke.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The left button only closes the confirmation; the right one opens the edit
                    // dialog with type "0" for this subtask.
                    Util.showDialog(context, "撤销之前操作?", "取消", "撤销", new DialogButtonOnClickListener() {
                                @Override
                                public void onClick(View v) {

                                }
                            }, new DialogButtonOnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    showPWchange("0", overseeSon.get(position).id);
                                }
                            }
                    );

                }
            });
            return convertView;
        }
    }

    /**
     * Holds the row views found once per inflated row, so that getView does not repeat
     * findViewById on reuse.
     */
    public static class ViewHolder {
        public TextView tv_create_time;
        public TextView tv_reminders;
        public TextView tv_remark;
        public TextView tv_through;
        public TextView tv_status;
        public TextView tv_time_status1;
        public TextView tv_time_status2;
        public TextView tv_originator_type;
        public TextView tv_expect_complete_time;
        public LinearLayout ll_supervision;
        public LinearLayout ll_send_user;
        public ImageView iv_time_out;
        public LinearLayout ll_operate;
        public TextView tv_paifaren;
        public TextView tv_revoke;
        public TextView tv_press_count;
        public TextView tv_remark_count;
    }

}
