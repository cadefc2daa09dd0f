/*
 * Shows one request record in detail and lets the current user act on it. onCreate reads the ids
 * from the launching intent and the saved token, wires views and listeners, then getData fetches
 * the record; a "200" reply becomes applyTaskBean and applyDetailBean, and parseData fills the
 * header, attachment tiles, dispatch list, records and read list and shows each action from the
 * reply's "1" flags. Actions either post a Volley multipart request or open another screen for a
 * result. Each successful post, and each RESULT_OK for CHANGE_TASK or AGAIN_REQUEST, calls getData
 * again so the whole screen is rebuilt from fresh data.
 */
package com.mivanor.css.ui.request;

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
import com.mivanor.css.bean.ApplyTaskBean;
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
 * Every clickable view registers this activity as its listener, so all taps end in the onClick
 * switch below. Most handlers there read applyDetailBean, which is set only once getData has had a
 * "200" reply with a non-null apply object, so they depend on that first load having finished.
 */
public class RequestParentDetailActivity extends BaseActivity{
    /**
     * Id of the record shown. It comes from the launching intent and is replaced in onNewIntent
     * when a new intent carries one. It goes out as a query parameter, a form field or a URL
     * segment in every request made here.
     */
    private String apply_id;
    /**
     * Value of the saved "token" preference, or "" when none is stored. It is sent unchanged as
     * the Authorization header on the xUtils GET and on each of the four Volley multipart posts.
     */
    private String token;
    /**
     * Sent as the type query parameter of getData; parseData also hides the search button when it
     * equals "2".
     */
    private String type;
    /**
     * Optional id from the intent. It is added to the GET only when non-empty, and it is forwarded
     * as apply_unit_id by the lack-information and feedback actions.
     */
    private String au_id;
    /**
     * Optional id from the intent, added to the GET only when non-empty.
     */
    private String ac_id;
    /**
     * The current user's department from preferences, defaulting to "". CirculationAdapter
     * compares it with each read entry's department_id.
     */
    private String department_id;
    /**
     * The current user's id from preferences, defaulting to "" so parseData can call equals on it
     * without a null check.
     */
    private String user_id;

    /**
     * The whole parsed payload of the last successful load. Besides apply, only its time field is
     * read here, as the deadline passed to the department picker.
     */
    private ApplyTaskBean applyTaskBean;
    /**
     * The record itself, taken from applyTaskBean.apply. parseData, the click handlers and
     * SendToUserAdapter all read their flags and lists from this object.
     */
    private ApplyTaskBean.ApplyDetailBean applyDetailBean;

    //任务指派是否打开
    private boolean assignTaskOpen;
    //详细内容是否打开
    private boolean taskDetailOpen;
    //流转记录是否打开
    private boolean reverseOpen;
    //办文记录是否打开
    private boolean historyOpen;
    //查阅列表是否打开
    private boolean lookOpen;

    /**
     * Row holding the add-task button. The search bar takes its place when searchType is "1".
     */
    private LinearLayout ll_add_task;
    /**
     * Search bar. It replaces either ll_add_task or ll_search_button, and searchType records which
     * of the two cancel must bring back.
     */
    private LinearLayout ll_search;
    private EditText edit_search;
    private TextView tv_search_cancel;
    private LinearLayout ll_search_button;
    private ImageView iv_search_right;
    
    /**
     * Dispatch list, drawn by SendToUserAdapter from unitBeanList. A tap opens that unit's child
     * detail.
     */
    private SwipeListView mlv_send_to;
    /**
     * Read list, drawn by CirculationAdapter from circulationList.
     */
    private SwipeListView mlv_circulation;

    private RelativeLayout rl_top;
    private ImageView iv_add_task;
    private LinearLayout ll_all;
    private RelativeLayout rl_back;
    private TextView tv_title;
    private LinearLayout ll_content;
    private TextView tv_approval_name;
    private TextView tv_status;
    private TextView tv_sponsor_name;
    private TextView tv_application_time;
    private LinearLayout ll_task_detail;
    private TextView tv_application_notes;
    private LinearLayout ll_text_file;
    private LinearLayout ll_file;
    private TextView tv_task_detail_hide;
    private LinearLayout ll_assign_task;
    private TextView tv_paifa;
    private ImageView iv_assign_hide;
    private LinearLayout ll_task_list;
    private LinearLayout ll_reverse;
    private LinearLayout ll_reverse_title;
    private ImageView iv_reverse_hide;
    private LinearLayout ll_reverse_list;
    private LinearLayout ll_history;
    private LinearLayout ll_history_title;
    private ImageView iv_history_hide;
    private LinearLayout ll_record;
    private LinearLayout ll_three;
    private TextView tv_return;
    private TextView tv_reject;
    private TextView tv_approve;
    private TextView tv_again_send;
    private TextView tv_submit;
    private TextView tv_submit_suggestion;
    private LinearLayout ll_child_task;
    private TextView tv_lack_information;
    private TextView tv_feedback;
    private LinearLayout ll_leader_approve;
    private TextView tv_leader_reject;
    private TextView tv_leader_approve;
    private TextView tv_file;
    private TextView tv_history;
    private ImageView iv_add_consult;
    private RelativeLayout rl_read;
    private TextView tv_read;
    private LinearLayout ll_look;
    private LinearLayout ll_look_title;
    private ImageView iv_look_hide;
    private LinearLayout ll_look_list;
    private TextView tv_hair_number;
    private TextView tv_collect_number;
    private TextView tv_translation_time;


    /**
     * Both adapters are created once in initData. They read the list fields on every call, so
     * swapping a field and calling notifyDataSetChanged is enough to redraw.
     */
    private CirculationAdapter circulationAdapter;
    private SendToUserAdapter sendToUserAdapter;
    /**
     * Rows shown in mlv_send_to. After a load this is the same list object as
     * applyDetailBean.units; a search swaps in a new filtered list and cancel points it back at
     * units.
     */
    private List<ApplyTaskBean.ApplyDetailBean.UnitBean> unitBeanList = new ArrayList<>();
    /**
     * Passed to the PDF viewer when a tile from files or textFiles is opened. Nothing in this
     * class assigns it again, so it stays true.
     */
    private boolean cando_pdf=true;
    /**
     * Created lazily by getRequestQueue and shared by all Volley posts, so onDestroy can stop it
     * once.
     */
    private RequestQueue mRequestQueue;
    /**
     * "1" when the search bar was opened from iv_search_right and "2" when opened from
     * ll_search_button. It decides which control tv_search_cancel restores.
     */
    private String searchType="0";
    /**
     * Request codes for startActivityForResult. onActivityResult reloads on CHANGE_TASK and
     * AGAIN_REQUEST, and adds a picture tile on TO_XIANGCE and TO_ZHAOXIANGJI.
     */
    private static final int AGAIN_REQUEST  = 1;
    private static final int CHANGE_TASK  = 2;
    private static final int TO_XIANGCE  = 3;
    private static final int TO_ZHAOXIANGJI  = 4;
    /**
     * addPicView puts a preview into ll_upload_file only when this is 2. The photo button of the
     * remark dialog sets it to 2, and both dialog buttons set it back to 1.
     */
    private int addImgType;//1未激活添加图片，2激活添加图片
    /**
     * Paths of pictures chosen for a remark. Each preview's tag is its index here. changeChildTask
     * uploads every entry that does not start with "http", and the list is cleared on cancel or on
     * a successful upload.
     */
    private List<String> picList=new ArrayList<String>();
    /**
     * Paths of attachments that came in through onNewIntent, kept with the same tag-equals-index
     * rule as picList and uploaded together with it by changeChildTask.
     */
    private List<String> attachmentList=new ArrayList<String>();

    /**
     * Both are looked up again in the remark dialog's window each time showPWchange runs, so
     * addPicView and addAttachment always write into the dialog opened last.
     */
    private LinearLayout ll_upload_file;
    private LinearLayout ll_attachment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setViewLoad(R.layout.activity_request_parent_detail, R.id.rl_top, R.id.ll_content);

        // The order is required: bindViews fills the view fields that initData and setListener
        // dereference, and getData goes last because parseData uses the adapters created in
        // initData.
        fetchIntent();
        bindViews();
        initData();
        setListener();
        getData();
    }

    /**
     * Rows of the read list. parseData replaces it with applyDetailBean.circulations only when
     * that list is non-empty.
     */
    private List<ApplyTaskBean.ApplyDetailBean.Circulation> circulationList=new ArrayList<>();

    /**
     * A missing extra leaves its field null; preference reads fall back to "".
     */
    private void fetchIntent() {
        apply_id = getIntent().getStringExtra("apply_id");
        au_id = getIntent().getStringExtra("au_id");
        ac_id = getIntent().getStringExtra("ac_id");
        type = getIntent().getStringExtra("type");
        token = SpUtils.getInstance(this).getString("token", "");
        department_id = SpUtils.getInstance(context).getString("department_id", "");
        user_id = SpUtils.getInstance(context).getString("user_id", "");
    }

    /**
     * Must run before initData and setListener, because both dereference the fields assigned here.
     */
    private void bindViews() {
        ll_all = (LinearLayout) findViewById(R.id.ll_all);
        rl_top = (RelativeLayout) findViewById(R.id.rl_top);
        rl_back = (RelativeLayout) findViewById(R.id.rl_back);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_history = (TextView) findViewById(R.id.tv_history);
        ll_content = (LinearLayout) findViewById(R.id.ll_content);
        tv_approval_name = (TextView) findViewById(R.id.tv_approval_name);
        tv_status = (TextView) findViewById(R.id.tv_status);
        tv_sponsor_name = (TextView) findViewById(R.id.tv_sponsor_name);
        tv_application_time = (TextView) findViewById(R.id.tv_application_time);
        ll_task_detail = (LinearLayout) findViewById(R.id.ll_task_detail);
        tv_application_notes = (TextView) findViewById(R.id.tv_application_notes);
        ll_text_file = (LinearLayout) findViewById(R.id.ll_text_file);
        ll_file = (LinearLayout) findViewById(R.id.ll_file);
        tv_task_detail_hide = (TextView) findViewById(R.id.tv_task_detail_hide);
        ll_assign_task = (LinearLayout) findViewById(R.id.ll_assign_task);
        tv_paifa = (TextView) findViewById(R.id.tv_paifa);
        iv_assign_hide = (ImageView) findViewById(R.id.iv_assign_hide);
        ll_task_list = (LinearLayout) findViewById(R.id.ll_task_list);
        ll_add_task = (LinearLayout) findViewById(R.id.ll_add_task);
        iv_add_task = (ImageView) findViewById(R.id.iv_add_task);
        iv_search_right = (ImageView) findViewById(R.id.iv_search_right);
        ll_search = (LinearLayout) findViewById(R.id.ll_search);
        edit_search = (EditText) findViewById(R.id.edit_search);
        tv_search_cancel = (TextView) findViewById(R.id.tv_search_cancel);
        ll_search_button = (LinearLayout) findViewById(R.id.ll_search_button);
        mlv_send_to = (SwipeListView) findViewById(R.id.mlv_send_to);

        ll_reverse = (LinearLayout) findViewById(R.id.ll_reverse);
        ll_reverse_title = (LinearLayout) findViewById(R.id.ll_reverse_title);
        iv_reverse_hide = (ImageView) findViewById(R.id.iv_reverse_hide);
        ll_reverse_list = (LinearLayout) findViewById(R.id.ll_reverse_list);
        ll_history = (LinearLayout) findViewById(R.id.ll_history);
        ll_history_title = (LinearLayout) findViewById(R.id.ll_history_title);
        iv_history_hide = (ImageView) findViewById(R.id.iv_history_hide);
        ll_record = (LinearLayout) findViewById(R.id.ll_record);
        ll_three = (LinearLayout) findViewById(R.id.ll_three);
        tv_return = (TextView) findViewById(R.id.tv_return);
        tv_reject = (TextView) findViewById(R.id.tv_reject);
        tv_approve = (TextView) findViewById(R.id.tv_approve);
        tv_again_send = (TextView) findViewById(R.id.tv_again_send);
        tv_submit = (TextView) findViewById(R.id.tv_submit);
        tv_submit_suggestion = (TextView) findViewById(R.id.tv_submit_suggestion);
        ll_child_task = (LinearLayout) findViewById(R.id.ll_child_task);
        tv_lack_information = (TextView) findViewById(R.id.tv_lack_information);
        tv_feedback = (TextView) findViewById(R.id.tv_feedback);
        ll_leader_approve = (LinearLayout) findViewById(R.id.ll_leader_approve);
        tv_leader_reject = (TextView) findViewById(R.id.tv_leader_reject);
        tv_leader_approve = (TextView) findViewById(R.id.tv_leader_approve);
        tv_file = (TextView) findViewById(R.id.tv_file);
        iv_add_consult = (ImageView) findViewById(R.id.iv_add_consult);
        mlv_circulation = (SwipeListView) findViewById(R.id.mlv_circulation);
        rl_read = (RelativeLayout) findViewById(R.id.rl_read);
        tv_translation_time = (TextView) findViewById(R.id.tv_translation_time);
        tv_read = (TextView) findViewById(R.id.tv_read);
        ll_look = (LinearLayout) findViewById(R.id.ll_look);
        ll_look_title = (LinearLayout) findViewById(R.id.ll_look_title);
        iv_look_hide = (ImageView) findViewById(R.id.iv_look_hide);
        ll_look_list = (LinearLayout) findViewById(R.id.ll_look_list);
        tv_hair_number = (TextView) findViewById(R.id.tv_hair_number);
        tv_collect_number = (TextView) findViewById(R.id.tv_collect_number);
    }

    /**
     * Sets the first state of the screen before any data arrives. The detail block starts
     * collapsed and the dispatch section starts open.
     */
    private void initData() {
        unitBeanList = new ArrayList<>();
        sendToUserAdapter = new SendToUserAdapter();
        mlv_send_to.setAdapter(sendToUserAdapter);

        circulationAdapter = new CirculationAdapter();
        mlv_circulation.setAdapter(circulationAdapter);

        taskDetailOpen = false;
        ll_task_detail.setVisibility(View.GONE);

        // setCompoundDrawablesRelative draws the drawable at the bounds it already has, so the
        // bounds are set from its minimum size first. Without setBounds the arrow under the text
        // would have empty bounds.
        Drawable drawable = getResources().getDrawable(R.drawable.open);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        tv_task_detail_hide.setText("点击查看更多");
        tv_task_detail_hide.setCompoundDrawablePadding(8);
        tv_task_detail_hide.setCompoundDrawablesRelative(null,null,null, drawable);


        // The dispatch section starts open, which matches the detail_close icon. The
        // ll_assign_task tap flips the flag, the visibility and the icon together.
        assignTaskOpen = true;
        ll_task_list.setVisibility(View.VISIBLE);
        iv_assign_hide.setBackgroundResource(R.drawable.detail_close);
    }

    /**
     * Every view listed here sends its tap to onClick. The search field and the dispatch list get
     * their own listeners below.
     */
    private void setListener() {
        rl_back.setOnClickListener(this);
        tv_task_detail_hide.setOnClickListener(this);
        tv_history.setOnClickListener(this);
        ll_assign_task.setOnClickListener(this);
        ll_reverse_title.setOnClickListener(this);
        ll_history_title.setOnClickListener(this);
        tv_reject.setOnClickListener(this);
        tv_return.setOnClickListener(this);
        tv_approve.setOnClickListener(this);
        tv_again_send.setOnClickListener(this);
        tv_submit.setOnClickListener(this);
        tv_submit_suggestion.setOnClickListener(this);
        iv_add_task.setOnClickListener(this);
        ll_search_button.setOnClickListener(this);
        iv_search_right.setOnClickListener(this);
        tv_search_cancel.setOnClickListener(this);
        tv_lack_information.setOnClickListener(this);
        tv_feedback.setOnClickListener(this);
        tv_leader_approve.setOnClickListener(this);
        tv_leader_reject.setOnClickListener(this);
        tv_file.setOnClickListener(this);
        iv_add_consult.setOnClickListener(this);
        tv_read.setOnClickListener(this);
        ll_look_title.setOnClickListener(this);

        // Filters the dispatch list when Enter is pressed in the search field. The filtered list
        // is built from applyDetailBean.units, not from the list on screen, so each search starts
        // again from every unit.
        edit_search.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if(keyCode==KeyEvent.KEYCODE_ENTER){
                    if(!TextUtils.isEmpty(edit_search.getText().toString().trim())){
                        // A search needs at least one unit; with no units it only shows a toast.
                        if(applyDetailBean.units!=null&&applyDetailBean.units.size()>0){
                            List<ApplyTaskBean.ApplyDetailBean.UnitBean> list=new ArrayList<ApplyTaskBean.ApplyDetailBean.UnitBean>();
                            String searchString=edit_search.getText().toString().trim();
                            for(int i=0;i<applyDetailBean.units.size();i++){
                                // A unit matches when its department_name, position_name or
                                // user_name is non-empty and appears inside the query, not the
                                // other way round. Example: the query "财政局张三" matches a unit whose
                                // department_name is "财政局" or whose user_name is "张三", but the
                                // query "财" does not match "财政局".
                                if(!TextUtils.isEmpty(applyDetailBean.units.get(i).department_name)
                                        &&searchString.contains(applyDetailBean.units.get(i).department_name)
                                        ||(!TextUtils.isEmpty(applyDetailBean.units.get(i).position_name)
                                        &&searchString.contains(applyDetailBean.units.get(i).position_name))
                                        ||(!TextUtils.isEmpty(applyDetailBean.units.get(i).user_name)
                                        &&searchString.contains(applyDetailBean.units.get(i).user_name))) {
                                    list.add(applyDetailBean.units.get(i));
                                }
                            }
                            // Only the field is swapped. units stays whole, so cancel can restore
                            // every row.
                            unitBeanList=list;
                            hideKeyBoard();
                            sendToUserAdapter.notifyDataSetChanged();
                            ScrollviewAndListViewUtils.setListViewHeightBasedOnChildren(mlv_send_to);
                        }else{
                            ToastUtils.shortgmsg(context,"暂无相关数据！");
                        }
                    }else{
                        ToastUtils.shortgmsg(context,"请输入搜索内容！");
                    }
                }
                // Returning false leaves the key event unconsumed, so the EditText still handles
                // it as it normally would.
                return false;
            }
        });

        // The position indexes unitBeanList. That is the list the adapter draws, so it also
        // matches rows after a search has filtered them.
        mlv_send_to.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ApplyTaskBean.ApplyDetailBean.UnitBean unitBean=unitBeanList.get(position);
                Intent intent=new Intent(context,RequestChildDetailActivity.class);
                intent.putExtra("apply_id",apply_id);
                intent.putExtra("apply_unit_id",unitBean.apply_unit_id);
                startActivity(intent);
            }
        });
    }


    /**
     * super.onClick runs first so BaseActivity can handle its own views, then the switch handles
     * the views of this screen. Every case except rl_back, tv_history, and the toggles or search
     * controls that only change visibility, leads to a server change or opens a screen for a
     * result.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.rl_back:
                finish();
                break;
            // The flags are checked in a fixed order and the first "1" wins, the same order
            // parseData uses to show tv_submit. Example: with nbyj "1" and zgld "1", the main-task
            // screen opens with status "4" and exchange is not called.
            case R.id.tv_submit:
                if("1".equals(applyDetailBean.nbyj)){
                    Intent intent = new Intent(RequestParentDetailActivity.this, RequestMainTaskActivity.class);
                    intent.putExtra("apply_id", apply_id);
                    intent.putExtra("receive_unit", applyDetailBean.receive_unit);
                    intent.putExtra("status", "4");
                    startActivityForResult(intent, CHANGE_TASK);
                }else if("1".equals(applyDetailBean.tjld)){
                    Intent intent = new Intent(RequestParentDetailActivity.this, RequestMainTaskActivity.class);
                    intent.putExtra("apply_id", apply_id);
                    intent.putExtra("lb_user_name", applyDetailBean.lb_user_name);
                    intent.putExtra("gz_user_name", applyDetailBean.gz_user_name);
                    intent.putExtra("status", "8");
                    startActivityForResult(intent, CHANGE_TASK);
                }else if("1".equals(applyDetailBean.zgld)){
                    // zgld and zgmsk skip the extra screen and post at once through exchange, with
                    // is_after "2" or "4".
                    exchange("2");
                }else if("1".equals(applyDetailBean.zgmsk)){
                    exchange("4");
                }
                break;
            // tjld is checked before cs. When both are "1" the tap opens the main-task screen with
            // status "8" and the collect-number dialog does not appear.
            case R.id.tv_approve:
                if("1".equals(applyDetailBean.tjld)){
                    Intent intent = new Intent(RequestParentDetailActivity.this, RequestMainTaskActivity.class);
                    intent.putExtra("apply_id", apply_id);
                    intent.putExtra("lb_user_name", applyDetailBean.lb_user_name);
                    intent.putExtra("gz_user_name", applyDetailBean.gz_user_name);
                    intent.putExtra("status", "8");
                    startActivityForResult(intent, CHANGE_TASK);
                }else if("1".equals(applyDetailBean.cs)){
                    showInputNumber();
                }
                break;
            // Brings back whichever control the search bar replaced, then clears the query and
            // points unitBeanList back at the full units list.
            case R.id.tv_search_cancel:
                if("1".equals(searchType)){
                    ll_add_task.setVisibility(View.VISIBLE);
                    ll_search.setVisibility(View.GONE);
                }else if("2".equals(searchType)){
                    ll_search_button.setVisibility(View.VISIBLE);
                    ll_search.setVisibility(View.GONE);
                }
                hideKeyBoard();
                edit_search.setText("");
                unitBeanList=applyDetailBean.units;
                sendToUserAdapter.notifyDataSetChanged();
                ScrollviewAndListViewUtils.setListViewHeightBasedOnChildren(mlv_send_to);
                break;
            case R.id.tv_history:
                Intent intent = new Intent(RequestParentDetailActivity.this, RequestHistoryActivity.class);
                intent.putExtra("apply_id", apply_id);
                startActivity(intent);
                break;
            // Toggles the detail block. Open state: the close icon goes above the text through
            // setCompoundDrawables, which uses the bounds just set. Collapsed state: the open icon
            // goes below the text through the relative setter, as in initData.
            case R.id.tv_task_detail_hide:
                if (taskDetailOpen) {
                    taskDetailOpen = false;
                    ll_task_detail.setVisibility(View.GONE);
                    Drawable drawable = getResources().getDrawable(R.drawable.open);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    tv_task_detail_hide.setText("点击查看更多");
                    tv_task_detail_hide.setCompoundDrawablePadding(8);
                    tv_task_detail_hide.setCompoundDrawablesRelative(null,null,null, drawable);
                } else {
                    taskDetailOpen = true;
                    ll_task_detail.setVisibility(View.VISIBLE);
                    Drawable drawable = getResources().getDrawable(R.drawable.close);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    tv_task_detail_hide.setText("点击收起");
                    tv_task_detail_hide.setCompoundDrawablePadding(8);
                    tv_task_detail_hide.setCompoundDrawables(null,drawable,null, null);
                }
                break;
            // ll_record, ll_reverse_list and ll_look_list each toggle with the same pattern: flag,
            // visibility and arrow icon change together. parseData sets the flag to true when it
            // fills the section, so the first tap collapses it.
            case R.id.ll_history_title:
                if(historyOpen){
                    historyOpen=false;
                    ll_record.setVisibility(View.GONE);
                    iv_history_hide.setBackgroundResource(R.drawable.detail_open);
                }else{
                    historyOpen=true;
                    ll_record.setVisibility(View.VISIBLE);
                    iv_history_hide.setBackgroundResource(R.drawable.detail_close);
                }
                break;
            // tv_return, tv_reject, tv_submit_suggestion, tv_file and the two leader buttons
            // differ only in the status extra they give the main-task screen. Each waits for
            // CHANGE_TASK so a confirmed action reloads this record.
            case R.id.tv_return:
                Intent returnIntent = new Intent(RequestParentDetailActivity.this, RequestMainTaskActivity.class);
                returnIntent.putExtra("apply_id", apply_id);
                returnIntent.putExtra("status", "12");
                startActivityForResult(returnIntent, CHANGE_TASK);
                break;
            case R.id.tv_reject:
                Intent rejectIntent = new Intent(RequestParentDetailActivity.this, RequestMainTaskActivity.class);
                rejectIntent.putExtra("apply_id", apply_id);
                rejectIntent.putExtra("status", "2");
                startActivityForResult(rejectIntent, CHANGE_TASK);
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
            // Gathers what the department picker is given. department_ids holds apply_unit,
            // receive_unit and every unit's department_id. ids holds the user_id of each unit with
            // an empty department_id.
            case R.id.iv_add_task:
                List<String> user_ids=new ArrayList<>();
                List<String> department_ids=new ArrayList<>();
                //选中单位
                if(!TextUtils.isEmpty(applyDetailBean.apply_unit)){
                    department_ids.add(applyDetailBean.apply_unit);
                }
                if(!TextUtils.isEmpty(applyDetailBean.receive_unit)){
                    department_ids.add(applyDetailBean.receive_unit);
                }
                //选中单位或个人
                for(int i=0;i<applyDetailBean.units.size();i++){
                    if(!TextUtils.isEmpty(applyDetailBean.units.get(i).department_id)){
                        department_ids.add(applyDetailBean.units.get(i).department_id);
                    }else{
                        user_ids.add(applyDetailBean.units.get(i).user_id);
                    }
                }
                Intent addTaskIntent=new Intent(context, RequestDepartmentActivity.class);
                addTaskIntent.putExtra("apply_id",apply_id);
                // The deadline extra is added only when the payload's time is non-empty.
                if(!TextUtils.isEmpty(applyTaskBean.time)){
                    addTaskIntent.putExtra("deadline",applyTaskBean.time);
                }
                // The casts work because both lists are ArrayLists, which are Serializable, so
                // they can travel as intent extras.
                addTaskIntent.putExtra("ids", (Serializable) user_ids);
                addTaskIntent.putExtra("departmentIds", (Serializable) department_ids);
                startActivityForResult(addTaskIntent,CHANGE_TASK);
                break;
            // Both search entries open the bar only when there are units to filter. Otherwise they
            // show a toast and searchType keeps its old value.
            case R.id.iv_search_right:
                if(applyDetailBean.units!=null&&applyDetailBean.units.size()>0){
                    searchType="1";
                    ll_add_task.setVisibility(View.GONE);
                    ll_search.setVisibility(View.VISIBLE);
                }else{
                    ToastUtils.shortgmsg(context,"暂无数据！");
                }
                break;
            case R.id.ll_search_button:
                if(applyDetailBean.units!=null&&applyDetailBean.units.size()>0){
                    searchType="2";
                    ll_search_button.setVisibility(View.GONE);
                    ll_search.setVisibility(View.VISIBLE);
                }else{
                    ToastUtils.shortgmsg(context,"暂无数据！");
                }

                break;
            case R.id.ll_reverse_title:
                if(reverseOpen){
                    reverseOpen=false;
                    ll_reverse_list.setVisibility(View.GONE);
                    iv_reverse_hide.setBackgroundResource(R.drawable.detail_open);
                }else{
                    reverseOpen=true;
                    ll_reverse_list.setVisibility(View.VISIBLE);
                    iv_reverse_hide.setBackgroundResource(R.drawable.detail_close);
                }
                break;
            case R.id.ll_look_title:
                if(lookOpen){
                    lookOpen=false;
                    ll_look_list.setVisibility(View.GONE);
                    iv_look_hide.setBackgroundResource(R.drawable.detail_open);
                }else{
                    lookOpen=true;
                    ll_look_list.setVisibility(View.VISIBLE);
                    iv_look_hide.setBackgroundResource(R.drawable.detail_close);
                }
                break;
            // Gathers receive_unit and the non-empty department ids of every read entry for the
            // consult picker. circulations is read without a null check, so this path requires the
            // reply to have included that list.
            case R.id.iv_add_consult:
                List<String> departmentIds=new ArrayList<>();
                if(!TextUtils.isEmpty(applyDetailBean.receive_unit)){
                    departmentIds.add(applyDetailBean.receive_unit);
                }
                for(int i=0;i<applyDetailBean.circulations.size();i++){
                    if(!TextUtils.isEmpty(applyDetailBean.circulations.get(i).department_id)){
                        departmentIds.add(applyDetailBean.circulations.get(i).department_id);
                    }
                }
                Intent xieBanIntent=new Intent(context,ConsultDepartmentActivity.class);
                xieBanIntent.putExtra("apply_id",apply_id);
                xieBanIntent.putExtra("departmentIds", (Serializable) departmentIds);
                startActivityForResult(xieBanIntent,CHANGE_TASK);
                break;
            // Opens the request editor on this record. The status "6" extra is added only when
            // bczl is "1". The result comes back under AGAIN_REQUEST, which also reloads.
            case R.id.tv_again_send:
                Intent againRequestintent = new Intent(context, AddNewRequestActivity.class);
                againRequestintent.putExtra("apply_id",apply_id);
                againRequestintent.putExtra("againSend",true);
                if("1".equals(applyDetailBean.bczl)){
                    againRequestintent.putExtra("status","6");
                }
                startActivityForResult(againRequestintent,AGAIN_REQUEST);
                break;
            case R.id.tv_submit_suggestion:
                Intent suggestionintent = new Intent(RequestParentDetailActivity.this, RequestMainTaskActivity.class);
                suggestionintent.putExtra("apply_id", apply_id);
                suggestionintent.putExtra("status", "5");
                startActivityForResult(suggestionintent, CHANGE_TASK);
                break;
            case R.id.tv_file:
                Intent fileIntent = new Intent(RequestParentDetailActivity.this, RequestMainTaskActivity.class);
                fileIntent.putExtra("apply_id", apply_id);
                fileIntent.putExtra("status", "11");
                startActivityForResult(fileIntent, CHANGE_TASK);
                break;
            // The lack-information and feedback actions also send au_id as apply_unit_id, so they
            // act on the unit this screen was opened for.
            case R.id.tv_lack_information:
                Intent lackIntent = new Intent(RequestParentDetailActivity.this, RequestMainTaskActivity.class);
                lackIntent.putExtra("apply_id", apply_id);
                lackIntent.putExtra("apply_unit_id", au_id);
                lackIntent.putExtra("status", "22");
                startActivityForResult(lackIntent, CHANGE_TASK);
                break;
            case R.id.tv_feedback:
                Intent feedbackIntent = new Intent(RequestParentDetailActivity.this, RequestMainTaskActivity.class);
                feedbackIntent.putExtra("apply_id", apply_id);
                feedbackIntent.putExtra("apply_unit_id", au_id);
                feedbackIntent.putExtra("status", "21");
                startActivityForResult(feedbackIntent, CHANGE_TASK);
                break;
            case R.id.tv_leader_reject:
                Intent leaderRejectIntent = new Intent(RequestParentDetailActivity.this, RequestMainTaskActivity.class);
                leaderRejectIntent.putExtra("apply_id", apply_id);
                leaderRejectIntent.putExtra("status", "10");
                startActivityForResult(leaderRejectIntent, CHANGE_TASK);
                break;
            case R.id.tv_leader_approve:
                Intent leaderApproveIntent = new Intent(RequestParentDetailActivity.this, RequestMainTaskActivity.class);
                leaderApproveIntent.putExtra("apply_id", apply_id);
                leaderApproveIntent.putExtra("status", "9");
                startActivityForResult(leaderApproveIntent, CHANGE_TASK);
                break;
            // Posts the read mark only when the first read entry has an apply_circulation_id.
            // Otherwise the tap does nothing, because read() builds its URL from that id.
            case R.id.tv_read:
                if(applyDetailBean.circulations != null&&applyDetailBean.circulations.size()>0&&!TextUtils.isEmpty(applyDetailBean.circulations.get(0).apply_circulation_id)){
                    read();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Asks for a collect number, then approves with status "3". The placeholder EditText given to
     * setView makes AlertDialog treat the window as able to take text input, so the soft keyboard
     * can open for et_code even though the real content is set later with setContentView.
     */
    public void showInputNumber(){
        final AlertDialog alertDialog = new AlertDialog.Builder(context).create();
        alertDialog.setView(new EditText(context));
        // The window's content can be replaced only after show, so setContentView and the
        // findViewById calls must stay below this line.
        alertDialog.show();
        alertDialog.setCanceledOnTouchOutside(false);
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        int screenWidth = wm.getDefaultDisplay().getWidth();
        WindowManager.LayoutParams params = alertDialog.getWindow().getAttributes();
        // Width is the screen width minus the pixel value Util.dip2px returns for 70. Example: on
        // a 1080-pixel screen where that value is 210, the dialog is 870 pixels wide.
        params.width = screenWidth - Util.dip2px(context, 70);
        alertDialog.getWindow().setAttributes(params);
        Window window = alertDialog.getWindow();
        window.setContentView(R.layout.pw_input_number);

        TextView tv_dialog_title=(TextView)window.findViewById(R.id.tv_title_base_dialog_edit);

        final EditText et = (EditText) window.findViewById(R.id.et_code);
        TextView tv_left_bt = (TextView) window.findViewById(R.id.tv_left_bt_base_dialog_edit);
        TextView tv_right_bt = (TextView) window.findViewById(R.id.tv_right_bt_base_dialog_edit);
        tv_left_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(android.view.View arg0) {
                alertDialog.dismiss();
            }
        });
        tv_right_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes before the request starts. approve gets the trimmed text as
                // collect_number.
                if (!StringUtil.isNullOrEmpty(et.getText().toString())) {
                    alertDialog.dismiss();
                    approve("3", et.getText().toString().trim());
                } else {
                    ToastUtils.shortgmsg(context, "请输入收文编号！");
                }
            }
        });
    }

    /**
     * Posts apply_id, collect_number and status to applyCheck as a multipart form. The file list
     * is always empty here. On errcode "200" it shows a toast and reloads; any other code shows
     * the server's msg.
     */
    private void approve(String status, String collect_number) {
        HashMap<String,String> map=new HashMap<>();
        map.put("apply_id",apply_id);
        map.put("collect_number",collect_number);
        map.put("status",status);


        String url = ConstantUtils.applyCheck;

        ArrayList<File> listAttachment = new ArrayList<>();
        // The progress dialog is dismissed in both the error and the response listener, so it
        // closes however the request ends.
        final Dialog dialog = Util.createProgressDialog(context, "正在上传...");
        dialog.show();

        RequestQueue mQueue = getRequestQueue();
        MultipartRequest request = new MultipartRequest(url,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        dialog.dismiss();
                        UtilLog.e("tag", "" + error.toString());
                        ToastUtils.shortgmsg(context,"请检查网络连接是否异常");
                    }
                },
                new Response.Listener() {
                    @Override
                    public void onResponse(Object response) {
                        UtilLog.e("tag", "返回的结果" + response );
                        dialog.dismiss();
                        try {
                            // The reply must carry both "errcode" and "msg". getString throws if
                            // either is missing; the progress dialog is already gone by then and
                            // a failure toast is shown.
                            JSONObject json = new JSONObject(response.toString());
                            String str = json.getString("errcode");
                            String msg = json.getString("msg");
                            if("200".equals(str)){
                                ToastUtils.shortgmsg(context,"受理成功");
                                getData();
                            }else{
                                ToastUtils.shortgmsg(context,msg);
                            }
                        } catch (Exception e) {
                            ToastUtils.shortgmsg(context,"请求失败");
                        }
                    }
                }, "files", listAttachment, map) {
            // The header map is built again on each call and holds only Authorization. Any headers
            // MultipartRequest would add by itself are replaced.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Authorization", token);
                return headers;
            }
        };

        // DefaultRetryPolicy(10000, 0, 1.0f) means a 10-second timeout and zero retries, so the
        // post goes out at most once and a timeout goes straight to the error listener.
        request.setRetryPolicy(new DefaultRetryPolicy(10000, 0, 1.0f));
        mQueue.add(request);
    }

    /**
     * Marks the record as read. The ids travel in the URL, not the form. Example: apply_id "15"
     * and apply_circulation_id "3" give applyRead + "/15/3". The form map stays empty.
     */
    private void read() {
        HashMap<String,String> map=new HashMap<>();
        String url = ConstantUtils.applyRead+"/"+apply_id+"/"+applyDetailBean.circulations.get(0).apply_circulation_id;

        ArrayList<File> listAttachment = new ArrayList<>();
        final Dialog dialog = Util.createProgressDialog(context, "正在提交...");
        dialog.show();
        RequestQueue mQueue = getRequestQueue();
        MultipartRequest request = new MultipartRequest(url,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        dialog.dismiss();
                        UtilLog.e("tag", "" + error.toString());
                        ToastUtils.shortgmsg(context,"请检查网络连接是否异常");
                    }
                },
                new Response.Listener() {
                    @Override
                    public void onResponse(Object response) {
                        UtilLog.e("tag", "返回的结果" + response );
                        dialog.dismiss();
                        try {
                            JSONObject json = new JSONObject(response.toString());
                            String str = json.getString("errcode");
                            String msg = json.getString("msg");
                            if("200".equals(str)){
                                ToastUtils.shortgmsg(context,"阅件成功");
                                getData();
                            }else{
                                ToastUtils.shortgmsg(context,msg);
                            }
                        } catch (Exception e) {
                            ToastUtils.shortgmsg(context,"请求失败");
                        }
                    }
                }, "files", listAttachment, map) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Authorization", token);
                return headers;
            }
        };

        request.setRetryPolicy(new DefaultRetryPolicy(10000, 0, 1.0f));
        mQueue.add(request);
    }

    /**
     * Posts apply_id and is_after to applyTurn. onClick calls it with "2" for zgld and "4" for
     * zgmsk.
     */
    private void exchange(String is_after) {
        HashMap<String,String> map=new HashMap<>();
        map.put("apply_id",apply_id);
        map.put("is_after",is_after);
        String url = ConstantUtils.applyTurn;
        ArrayList<File> listAttachment = new ArrayList<>();
        final Dialog dialog = Util.createProgressDialog(context, "正在上传...");
        dialog.show();

        RequestQueue mQueue = getRequestQueue();
        MultipartRequest request = new MultipartRequest(url,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        dialog.dismiss();
                        UtilLog.e("tag", "" + error.toString());
                        ToastUtils.shortgmsg(context,"请检查网络连接是否异常");
                    }
                },
                new Response.Listener() {
                    @Override
                    public void onResponse(Object response) {
                        UtilLog.e("tag", "返回的结果" + response );
                        dialog.dismiss();
                        try {
                            JSONObject json = new JSONObject(response.toString());
                            String str = json.getString("errcode");
                            String msg = json.getString("msg");
                            if("200".equals(str)){
                                ToastUtils.shortgmsg(context,"提交成功");
                                getData();
                            }else{
                                ToastUtils.shortgmsg(context,msg);
                            }
                        } catch (Exception e) {
                            ToastUtils.shortgmsg(context,"请求失败");
                        }
                    }
                }, "files", listAttachment, map) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Authorization", token);
                return headers;
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(10000, 0, 1.0f));
        mQueue.add(request);
    }

    /**
     * Loads the record and rebuilds the screen through parseData. It runs on create, after each
     * successful post, after each accepted result, and after onNewIntent switches records.
     */
    private void getData() {
        String url = ConstantUtils.getApplyTwo;
        HttpUtils httpUtils = new HttpUtils();
        // The xUtils GET cache expiry is set to 1000 ms, so a cached reply can be reused only
        // within one second of the same request.
        httpUtils.configCurrentHttpCacheExpiry(1000);
        httpUtils.configDefaultHttpCacheExpiry(1000);
        RequestParams params = new RequestParams();
        params.addHeader("Authorization", token);
        params.addQueryStringParameter("apply_id", apply_id);
        params.addQueryStringParameter("type",type);
        // au_id and ac_id are sent only when non-empty, so an opening without them yields just
        // apply_id and type.
        if (!TextUtils.isEmpty(au_id)) {
            params.addQueryStringParameter("au_id", au_id);
        }
        if(!TextUtils.isEmpty(ac_id)){
            params.addQueryStringParameter("ac_id", ac_id);
        }
        UtilLog.e("tag","apply_id"+ apply_id+"au_id"+au_id+"ac_id"+ac_id);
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
                    // On errcode "200" the msg field is itself a JSON string carrying the payload,
                    // so it is parsed a second time by JsonUtils.ToGson. For any other code msg is
                    // not shown and the no-data state is used.
                    if (str.equals("200")) {
                        applyTaskBean=JsonUtils.ToGson(msg,ApplyTaskBean.class);
                        // A "200" reply without an apply object shows msg as a toast and falls
                        // back to the no-data state.
                        if(applyTaskBean.apply!=null){
                            applyDetailBean=applyTaskBean.apply;
                            // unitBeanList now points to the same list object as
                            // applyDetailBean.units (an empty list when there is none), not a
                            // copy. The search builds a new list, so
                            // the original is never filtered in place.
                            if(applyDetailBean.units==null){
                                applyDetailBean.units=new ArrayList<>();
                            }
                            unitBeanList=applyDetailBean.units;
                            parseData();
                        }else{
                            ToastUtils.shortgmsg(context,msg);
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
                UtilLog.e("tag",""+e.toString());
                loadNonet();
            }
        });
    }

    /**
     * Blocks later in this method override visibility set by earlier ones, so their order matters.
     * Example: with non-empty units and tjspf "1", the units block shows ll_search_button and the
     * tjspf block hides it again; the tjld/bh/tj block likewise overrides ll_three and tv_submit,
     * and wyj overrides ll_look.
     */
    private void parseData() {
        tv_approval_name.setText("公文标题："+applyDetailBean.title);

       if(!TextUtils.isEmpty(applyDetailBean.des)){
           tv_application_notes.setText("收文正文："+applyDetailBean.des);
       }

       // insert_time is formatted with TimeUtil's year-month-day hour-minute pattern. When it is
       // empty the label keeps its previous text.
       if(!TextUtils.isEmpty(applyDetailBean.insert_time)){
          tv_application_time.setText("来文时间："+TimeUtil.parseTime(applyDetailBean.insert_time,TimeUtil.BAR_YMD_HM));
       }

       // When the current user created the record, the labels read as sender and document number.
       // Otherwise they read as incoming unit and incoming number. user_id is "" rather than null
       // when unset, so equals is safe to call.
       if(user_id.equals(applyDetailBean.apply_user)){
           tv_sponsor_name.setText("发文单位："+applyDetailBean.apply_department_name);
           tv_hair_number.setText("公文编号："+applyDetailBean.hair_number);
       }else{
           tv_sponsor_name.setText("来文单位："+applyDetailBean.apply_department_name);
           tv_hair_number.setText("来文编号："+applyDetailBean.hair_number);
       }

       // The collect number row appears only after a number exists, for example after approve has
       // posted one and the reload returns it.
       if(!TextUtils.isEmpty(applyDetailBean.collect_number)){
           tv_collect_number.setVisibility(View.VISIBLE);
           tv_collect_number.setText("收文编号："+applyDetailBean.collect_number);
       }else{
           tv_collect_number.setVisibility(View.GONE);
       }

        tv_paifa.setText(applyDetailBean.receive_department_name+"派发情况");
        // Each list is cleared before its tiles are added, because parseData runs again after
        // every refresh. The full list goes to each tile so an image tile can page through all
        // images of its group.
        if(applyDetailBean.textFiles!=null&&applyDetailBean.textFiles.size()>0){
            ll_text_file.removeAllViews();
            for (int i=0;i<applyDetailBean.textFiles.size();i++) {
                addTextToFileView(applyDetailBean.textFiles.get(i),applyDetailBean.textFiles);
            }
        }

        if(applyDetailBean.files!=null&&applyDetailBean.files.size()>0){
            ll_file.removeAllViews();
            for (int i=0;i<applyDetailBean.files.size();i++) {
                addPicToFileView(applyDetailBean.files.get(i),applyDetailBean.files);
            }
        }

        // A non-empty units list opens the dispatch section and the search button and binds the
        // list. An empty one hides both.
        if(applyDetailBean.units!=null&&applyDetailBean.units.size()>0){
            ll_task_list.setVisibility(View.VISIBLE);
            ll_search_button.setVisibility(View.VISIBLE);
            unitBeanList=applyDetailBean.units;
            sendToUserAdapter.notifyDataSetChanged();
            ScrollviewAndListViewUtils.setListViewHeightBasedOnChildren(mlv_send_to);
        }else{
            ll_search_button.setVisibility(View.GONE);
            ll_task_list.setVisibility(View.GONE);
        }

        // Records are rebuilt from scratch. reverseOpen is set to true so the next tap on the
        // title collapses the list.
        if(applyDetailBean.lzRecords!=null&&applyDetailBean.lzRecords.size()>0){
            ll_reverse.setVisibility(View.VISIBLE);
            ll_reverse_list.removeAllViews();
            reverseOpen=true;
            for(int i=0;i<applyDetailBean.lzRecords.size();i++){
                addReverseView(applyDetailBean.lzRecords.get(i));
            }
        }else{
            ll_reverse.setVisibility(View.GONE);
        }

        if(applyDetailBean.gdRecords!=null&&applyDetailBean.gdRecords.size()>0){
            ll_history.setVisibility(View.VISIBLE);
            ll_record.removeAllViews();
            historyOpen=true;
            for(int i=0;i<applyDetailBean.gdRecords.size();i++){
                addRecordView(applyDetailBean.gdRecords.get(i));
            }
        }else{
            ll_history.setVisibility(View.GONE);
        }

        // circulationList is replaced only when circulations is non-empty. Otherwise only the list
        // view is hidden.
        if(applyDetailBean.circulations!=null&&applyDetailBean.circulations.size()>0){
            mlv_circulation.setVisibility(View.VISIBLE);
            circulationList=applyDetailBean.circulations;
            circulationAdapter.notifyDataSetChanged();
            ScrollviewAndListViewUtils.setListViewHeightBasedOnChildren(mlv_circulation);
        }else{
            mlv_circulation.setVisibility(View.GONE);
        }

        // The three-button row appears only when tj, bh and cs are all "1". The approve button is
        // then labelled "受理", and tapping it opens the collect-number dialog unless tjld is also
        // "1".
        if("1".equals(applyDetailBean.tj)&&"1".equals(applyDetailBean.bh)&&"1".equals(applyDetailBean.cs)){
            tv_approve.setBackgroundColor(getResources().getColor(R.color.bg_blue_light));
            tv_reject.setBackgroundColor(getResources().getColor(R.color.bg_green_change));
            tv_approve.setText("受理");
            ll_three.setVisibility(View.VISIBLE);
        }else{
            ll_three.setVisibility(View.GONE);
        }

         if("1".equals(applyDetailBean.cxfq)||"1".equals(applyDetailBean.bczl)){
             tv_again_send.setVisibility(View.VISIBLE);
         }else{
             tv_again_send.setVisibility(View.GONE);
         }

        // Same priority as the tv_submit case in onClick. Only the zgld and zgmsk branches set a
        // text, built from lb_user_name or receive_department_name. The nbyj and tjld branches
        // keep the text the button already had.
        if("1".equals(applyDetailBean.nbyj)){
            tv_submit.setVisibility(View.VISIBLE);
        }else if("1".equals(applyDetailBean.tjld)){
            tv_submit.setVisibility(View.VISIBLE);
        }else if("1".equals(applyDetailBean.zgld)){
            tv_submit.setText("提交给"+applyDetailBean.lb_user_name);
            tv_submit.setVisibility(View.VISIBLE);
        }else if("1".equals(applyDetailBean.zgmsk)){
            tv_submit.setText("转给"+applyDetailBean.receive_department_name+"秘书科");
            tv_submit.setVisibility(View.VISIBLE);
        }else{
            tv_submit.setVisibility(View.GONE);
        }

        //是否显示任务派发选项
        if("1".equals(applyDetailBean.tjspf)){
            ll_task_list.setVisibility(View.VISIBLE);
            ll_add_task.setVisibility(View.VISIBLE);
            ll_search_button.setVisibility(View.GONE);
        }else{
            ll_add_task.setVisibility(View.GONE);
        }

        // type "2" hides the search button whatever the earlier blocks decided.
        if("2".equals(type)){
            ll_search_button.setVisibility(View.GONE);
        }

        if("1".equals(applyDetailBean.ynbyj)){
             tv_submit_suggestion.setVisibility(View.VISIBLE);
        }else{
             tv_submit_suggestion.setVisibility(View.GONE);
        }
        //子任务显示设置
        if("1".equals(applyDetailBean.zrwtg)&&"1".equals(applyDetailBean.zrwbh)){
            ll_child_task.setVisibility(View.VISIBLE);
        }else{
            ll_child_task.setVisibility(View.GONE);
        }
        //领导驳回批准显示设置
        if("1".equals(applyDetailBean.ldtg)&&"1".equals(applyDetailBean.ldbh)){
            ll_leader_approve.setVisibility(View.VISIBLE);
        }else{
            ll_leader_approve.setVisibility(View.GONE);
        }

        // When tjld, bh and tj are all "1", this block reuses the three-button row with the
        // approve button labelled "提交", and hides tv_submit even if the chain above showed it.
        // onClick sends the approve tap to the status "8" flow because tjld is checked first
        // there.
        if("1".equals(applyDetailBean.tjld)&&"1".equals(applyDetailBean.bh)&&"1".equals(applyDetailBean.tj)){
            tv_reject.setBackgroundColor(getResources().getColor(R.color.bg_green_change));
            tv_approve.setBackgroundColor(getResources().getColor(R.color.bg_red));
            tv_approve.setText("提交");
            ll_three.setVisibility(View.VISIBLE);
            tv_submit.setVisibility(View.GONE);

        }

        if("1".equals(applyDetailBean.gd)){
            tv_file.setVisibility(View.VISIBLE);
        }else{
            tv_file.setVisibility(View.GONE);
        }

        if("1".equals(applyDetailBean.gdlz)){
            iv_add_consult.setVisibility(View.VISIBLE);
        }else{
            iv_add_consult.setVisibility(View.GONE);
        }

        if("1".equals(applyDetailBean.czls)){
            tv_history.setVisibility(View.VISIBLE);
        }else{
            tv_history.setVisibility(View.GONE);
        }

        // The read section appears when the user may add read entries (gdlz) or when at least one
        // entry exists, and it starts open.
        if("1".equals(applyDetailBean.gdlz)||(applyDetailBean.circulations!=null&&applyDetailBean.circulations.size()>0)){
            ll_look.setVisibility(View.VISIBLE);
            lookOpen=true;
        }else{
            ll_look.setVisibility(View.GONE);
        }

        // wyj "1" swaps the read section for the single read button and hides ll_look even if the
        // block above showed it. The circulation time comes from the first entry, the same entry
        // read() will mark.
        if("1".equals(applyDetailBean.wyj)){
            rl_read.setVisibility(View.VISIBLE);
            ll_look.setVisibility(View.GONE);
            tv_read.setText("阅件");
            if(applyDetailBean.circulations!=null&&applyDetailBean.circulations.size()>0&&!TextUtils.isEmpty(applyDetailBean.circulations.get(0).insert_time)){
                tv_translation_time.setText("流转时间："+TimeUtil.parseTime(applyDetailBean.circulations.get(0).insert_time,TimeUtil.BAR_YMD_HMS));
            }
            tv_read.setTextColor(getResources().getColor(R.color.white));
            tv_read.setBackgroundResource(R.drawable.blue_bg);

        }else{
            rl_read.setVisibility(View.GONE);
        }
        // setStatus runs last and reads only applyDetailBean, so it depends on nothing set above.
        setStatus();
    }

    /**
     * Turns the status code into the label under the title. A code not listed leaves the label's
     * previous text in place. The reply's own codes follow the list in the comment below.
     */
    private void setStatus() {
        //-1编辑中，0未查收，1已撤销，2已驳回，3已查收，4拟办意见，5已拟办意见,6处理中,7资料待补充
        //8正在审批,9已通过,10已驳回,11已归档,12已退件
        String status=applyDetailBean.status;
        if("-1".equals(status)){
            tv_status.setText("编辑中");
        }else if("0".equals(status)){
            tv_status.setText("未查收");
        }else if("1".equals(status)){
            tv_status.setText("已撤销");
        }else if("2".equals(status)){
            tv_status.setText("已驳回");
        }else if("3".equals(status)){
            tv_status.setText("已查收");
        }else if("4".equals(status)){
            tv_status.setText(applyDetailBean.receive_position_name+applyDetailBean.receive_name+"拟办意见");
        }else if("5".equals(status)){
            tv_status.setText(applyDetailBean.receive_position_name+applyDetailBean.receive_name+"已拟办意见");
        }else if("6".equals(status)){
            tv_status.setText("处理中");
        }else if("7".equals(status)){
            tv_status.setText("资料待补充");
        }else if("8".equals(status)){
            // For status "8", is_after "1" and "2" pick a stage, and task_type picks the approver
            // only when is_after is "2". Any other is_after falls back to the generic label.
            if("1".equals(applyDetailBean.is_after)){
                tv_status.setText("工作人员审批中");
            }else if("2".equals(applyDetailBean.is_after)){
                if("1".equals(applyDetailBean.task_type)){
                    tv_status.setText("市委书记审批中");
                }else{
                    tv_status.setText("市长审批中");
                }
            }else{
                tv_status.setText("审批中");
            }
        }else if("9".equals(status)){
            // Statuses "9" and "10" set text only for task_type "1" or "2" combined with is_after
            // "3" or "4". Example: "9", "1", "4" gives "市委书记已通过(工作人员转)". Any other combination
            // keeps the old label.
            if("1".equals(applyDetailBean.task_type)){
                if("3".equals(applyDetailBean.is_after)){
                    tv_status.setText("市委书记已通过");
                }else if("4".equals(applyDetailBean.is_after)){
                    tv_status.setText("市委书记已通过(工作人员转)");
                }
            }else if("2".equals(applyDetailBean.task_type)){
                if("3".equals(applyDetailBean.is_after)){
                    tv_status.setText("市长已通过");
                }else if("4".equals(applyDetailBean.is_after)){
                    tv_status.setText("市长已通过(工作人员转)");
                }
            }
        }else if("10".equals(status)){
            if("1".equals(applyDetailBean.task_type)){
                if("3".equals(applyDetailBean.is_after)){
                    tv_status.setText("市委书记已驳回");
                }else if("4".equals(applyDetailBean.is_after)){
                    tv_status.setText("市委书记已驳回(工作人员转)");
                }
            }else if("2".equals(applyDetailBean.task_type)){
                if("3".equals(applyDetailBean.is_after)){
                    tv_status.setText("市长已驳回");
                }else if("4".equals(applyDetailBean.is_after)){
                    tv_status.setText("市长已驳回(工作人员转)");
                }
            }
        }else if("11".equals(status)){
            tv_status.setText("已归档");
        }else if("12".equals(status)){
            tv_status.setText("已退件");
        }else if("20".equals(status)){
            tv_status.setText("未处理");
        }else if("21".equals(status)){
            tv_status.setText("已反馈");
        }else if("22".equals(status)){
            tv_status.setText("资料待补充");
        }else if("31".equals(status)){
            tv_status.setText("未阅件");
        }else if("32".equals(status)){
            tv_status.setText("已阅件");
        }
    }

    /**
     * Holds one dispatch row's views so getView looks them up once per row it creates, not on each
     * rebind. The row is found again through the holder stored as the view's tag.
     */
    public static class ViewHolder {
        public LinearLayout ll_supervision;
        public LinearLayout ll_operate;
        public TextView tv_create_time;
        public TextView tv_status;
        public ImageView iv_time_out;
        public TextView tv_originator_type;
        public TextView tv_time_status1;
        public TextView tv_time_status2;
        public TextView tv_expect_complete_time;
        public TextView tv_remark;
        public TextView tv_paifaren;
        public LinearLayout ll_send_user;
        public TextView tv_revoke;
        public TextView tv_remark_count;
    }

    /**
     * Reads the unitBeanList field on each call, not a list of its own, so reassigning the field
     * and calling notifyDataSetChanged switches the rows shown.
     */
    private class SendToUserAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return unitBeanList.size();
        }

        @Override
        public Object getItem(int position) {
            return unitBeanList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every id is 0. The item click listener uses the position instead.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            RequestParentDetailActivity.ViewHolder holder;
            if (convertView == null) {
                holder = new RequestParentDetailActivity.ViewHolder();
                // A row is the item layout paired with a swipe menu layout inside SwipeItemLayout.
                // Recycled rows reuse the pair and only rebind the data.
                View leftView = View.inflate(context, R.layout.item_request_detail, null);
                View menuView = View.inflate(context, R.layout.item_applys_menu, null);
                convertView = new SwipeItemLayout(leftView, menuView, null, null);
                holder.tv_create_time = (TextView) convertView.findViewById(R.id.tv_create_time);
                holder.tv_status = (TextView) convertView.findViewById(R.id.tv_status);
                holder.tv_time_status1 = (TextView) convertView.findViewById(R.id.tv_time_status1);
                holder.tv_time_status2 = (TextView) convertView.findViewById(R.id.tv_time_status2);
                holder.tv_originator_type = (TextView) convertView.findViewById(R.id.tv_originator_type);
                holder.tv_expect_complete_time = (TextView) convertView.findViewById(R.id.tv_expect_complete_time);
                holder.tv_remark = (TextView) convertView.findViewById(R.id.tv_remark);
                holder.ll_supervision = (LinearLayout) convertView.findViewById(R.id.ll_supervision);
                holder.ll_operate = (LinearLayout) convertView.findViewById(R.id.ll_operate);
                holder.iv_time_out = (ImageView) convertView.findViewById(R.id.iv_time_out);
                holder.tv_paifaren = (TextView) convertView.findViewById(R.id.tv_paifaren);
                holder.tv_revoke = (TextView) convertView.findViewById(R.id.tv_revoke);
                holder.tv_remark_count = (TextView) convertView.findViewById(R.id.tv_remark_count);
                convertView.setTag(holder);
            } else {
                holder = (RequestParentDetailActivity.ViewHolder) convertView.getTag();
            }
            // final so the remark and revoke listeners below act on this row's unit.
            final ApplyTaskBean.ApplyDetailBean.UnitBean taskBean = unitBeanList.get(position);

            if (!TextUtils.isEmpty(taskBean.assign_time)) {
                holder.tv_create_time.setText(TimeUtil.parseTime(taskBean.assign_time, TimeUtil.BAR_YMD_HMS));
            } else {
                holder.tv_create_time.setText("");
            }

            // The timeout icon appears only when is_timeout is "1".
            if ("1".equals(taskBean.is_timeout)) {
                holder.iv_time_out.setVisibility(View.VISIBLE);
            } else {
                holder.iv_time_out.setVisibility(View.GONE);
            }
            holder.tv_paifaren.setText("派发方：" + taskBean.assign_department_name + taskBean.assign_position_name + taskBean.assign_name);

            // The revoke button follows the record-wide zrwcx flag, so it is the same for every
            // row.
            if("1".equals(applyDetailBean.zrwcx)){
                holder.tv_revoke.setVisibility(View.VISIBLE);
            }else{
                holder.tv_revoke.setVisibility(View.GONE);
            }

            // These views are hidden first because rows are recycled. The bz block below shows
            // them again only for units that have it. A status outside 20, 21 and 22 leaves
            // tv_status and the time views as the recycled row last set them.
            holder.ll_operate.setVisibility(View.GONE);
            holder.tv_remark.setVisibility(View.GONE);
            holder.tv_remark_count.setVisibility(View.GONE);
            if ("20".equals(taskBean.status)) {
                holder.tv_status.setText("未处理");
                // A pending unit shows its expected completion date only when it has a deadline,
                // formatted with the year-month-day pattern.
                if (!TextUtils.isEmpty(taskBean.deadline)) {
                    holder.tv_time_status1.setVisibility(View.VISIBLE);
                    holder.tv_time_status2.setVisibility(View.VISIBLE);
                    holder.tv_expect_complete_time.setVisibility(View.VISIBLE);
                    holder.tv_expect_complete_time.setText(TimeUtil.parseTime(taskBean.deadline, TimeUtil.BAR_YMD));
                } else {
                    holder.tv_time_status1.setVisibility(View.GONE);
                    holder.tv_time_status2.setVisibility(View.GONE);
                    holder.tv_expect_complete_time.setVisibility(View.GONE);
                }
            } else if ("21".equals(taskBean.status)) {
                holder.tv_status.setText("已反馈");
                holder.tv_time_status1.setVisibility(View.GONE);
                holder.tv_time_status2.setVisibility(View.GONE);
                holder.tv_expect_complete_time.setVisibility(View.GONE);
            } else if ("22".equals(taskBean.status)) {
                holder.tv_status.setText("资料待补充");
                holder.tv_time_status1.setVisibility(View.GONE);
                holder.tv_time_status2.setVisibility(View.GONE);
                holder.tv_expect_complete_time.setVisibility(View.GONE);
            }
            if ("1".equals(taskBean.bz)) {
                holder.ll_operate.setVisibility(View.VISIBLE);
                holder.tv_remark.setVisibility(View.VISIBLE);
                // bzNumber must be a decimal integer string. The badge appears only for a value
                // above zero: "3" shows 3, while "0" or "" hides it.
                if(!TextUtils.isEmpty(taskBean.bzNumber)&&Integer.parseInt(taskBean.bzNumber)>0){
                    holder.tv_remark_count.setVisibility(View.VISIBLE);
                    holder.tv_remark_count.setText(taskBean.bzNumber);
                }else{
                    holder.tv_remark_count.setVisibility(View.GONE);
                }
            } else {
                holder.ll_operate.setVisibility(View.GONE);
                holder.tv_remark.setVisibility(View.GONE);
                holder.tv_remark_count.setVisibility(View.GONE);
            }

            // The handler label includes the department only when department_name is non-empty.
            // Otherwise it joins the position and user name.
            if (!TextUtils.isEmpty(taskBean.department_name)) {
                holder.tv_originator_type.setText("处理方：" + taskBean.department_name + taskBean.position_name + taskBean.user_name);
            } else {
                holder.tv_originator_type.setText("处理方：" + taskBean.position_name + taskBean.user_name);
            }

            // Listeners are set again on each bind so a recycled row acts on its new unit. A
            // remark opens showPWchange with status "23" for this unit.
            holder.tv_remark.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showPWchange("23",taskBean.apply_unit_id);
                }
            });

            holder.tv_revoke.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The left button only closes the confirmation. The right one opens the
                    // main-task screen with status "-1" for this unit and waits for CHANGE_TASK.
                    Util.showDialog(context, "撤销之前操作?", "取消", "撤销", new DialogButtonOnClickListener() {
                        @Override
                        public void onClick(View view) {

                        }
                    }, new DialogButtonOnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(context, RequestMainTaskActivity.class);
                            intent.putExtra("apply_id", apply_id);
                            intent.putExtra("apply_unit_id", taskBean.apply_unit_id);
                            intent.putExtra("status", "-1");
                            startActivityForResult(intent, CHANGE_TASK);
                        }
                    });
                }
            });

            return convertView;
        }
    }

    /**
     * Holds one read row's views, stored as the row's tag.
     */
    public static class CirculationViewHolder {

        public TextView tv_time;
        public TextView tv_status;
        public TextView tv_name;
        public TextView tv_look_time;
    }

    /**
     * Draws circulationList for mlv_circulation, reading the field on each call.
     */
    private class CirculationAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return circulationList.size();
        }

        @Override
        public Object getItem(int position) {
            return circulationList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            RequestParentDetailActivity.CirculationViewHolder holder;
            if (convertView == null) {
                holder = new RequestParentDetailActivity.CirculationViewHolder();
                convertView = View.inflate(context, R.layout.item_circulation, null);
                holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
                holder.tv_status = (TextView) convertView.findViewById(R.id.tv_status);
                holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
                holder.tv_look_time = (TextView) convertView.findViewById(R.id.tv_look_time);
                convertView.setTag(holder);
            } else {
                holder = (RequestParentDetailActivity.CirculationViewHolder) convertView.getTag();
            }
            ApplyTaskBean.ApplyDetailBean.Circulation circulation = circulationList.get(position);

            if(!TextUtils.isEmpty(circulation.insert_time)){
                holder.tv_time.setText(TimeUtil.parseTime(circulation.insert_time,TimeUtil.BAR_YMD_HMS));
            }

            holder.tv_name.setText("查阅方："+circulation.department_name);

            // "31" shows the unread label in red with the handler name visible. "32" shows the
            // read label and read time. Any other status leaves the recycled row's status views
            // unchanged.
            if("31".equals(circulation.status)){
                holder.tv_status.setText("未阅件");
                holder.tv_status.setTextColor(getResources().getColor(R.color.bg_red));
                holder.tv_look_time.setVisibility(View.GONE);
                holder.tv_name.setVisibility(View.VISIBLE);
            }else if("32".equals(circulation.status)){
                holder.tv_status.setText("已阅件");
                holder.tv_status.setTextColor(getResources().getColor(R.color.bg_blue_light));
                holder.tv_look_time.setVisibility(View.VISIBLE);
                if(!TextUtils.isEmpty(circulation.read_time)){
                    holder.tv_look_time.setText("阅件时间："+TimeUtil.parseTime(circulation.read_time,TimeUtil.BAR_YMD_HMS));
                }else{
                    holder.tv_look_time.setText("阅件时间：");
                }

                // In a read entry, the handler name is hidden when the entry's department is the
                // user's own department. department_id is "" rather than null when unset, so
                // equals is safe.
                if(department_id.equals(circulation.department_id)){
                    holder.tv_name.setVisibility(View.GONE);
                }else{
                    holder.tv_name.setVisibility(View.VISIBLE);
                }
            }

            return convertView;
        }
    }


    /**
     * Adds one file tile for a record in the records list. The icon comes from mime_type, but only
     * for URLs starting with "http"; any other mime keeps the layout's default image. A tap opens
     * a viewer chosen by the same code.
     */
    private void addExchangeFileView(LinearLayout linearLayout, final String mime, final String name,
                                     final String mime_type, final String apply_mime_id, final List<ApplyTaskBean.ApplyDetailBean.RecordBean.RecordFileBean> files) {
        final ArrayList<String> urllist = new ArrayList<>();
        final ArrayList<String> namelist = new ArrayList<>();
        urllist.add(mime);
        namelist.add(name);
        BitmapUtils bitmapUtils = new BitmapUtils(context);
        View view = LayoutInflater.from(context).inflate(R.layout.base_item_attachment, null);
        ImageView iv = (ImageView) view.findViewById(R.id.iv_task_content);
        TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(Util.dip2px(context, 60), Util.dip2px(context, 60));
        params.rightMargin = Util.dip2px(context, 10);
        tv_name.setText("" + name);
        iv.setScaleType(ImageView.ScaleType.FIT_XY);
        if (!StringUtil.isNullOrEmpty(mime)) {
            if(mime.startsWith("http")){
                if ("1".equals(mime_type)) {
                    bitmapUtils.configDefaultLoadingImage(R.drawable.history_jpg);
                    bitmapUtils.configDefaultLoadFailedImage(R.drawable.history_jpg);
                    bitmapUtils.display(iv, mime);
                } else if ("2".equals(mime_type)) {
                    iv.setImageDrawable(getResources().getDrawable(R.drawable.history_wav));
                } else if ("3".equals(mime_type)) {
                    iv.setImageDrawable(getResources().getDrawable(R.drawable.history_mp3));
                } else if ("4".equals(mime_type)) {
                    iv.setImageDrawable(getResources().getDrawable(R.drawable.history_doc));
                } else if ("5".equals(mime_type)) {
                    iv.setImageDrawable(getResources().getDrawable(R.drawable.history_pdf));
                } else if ("6".equals(mime_type)) {
                    iv.setImageDrawable(getResources().getDrawable(R.drawable.history_cad));
                } else if ("7".equals(mime_type)) {
                    iv.setImageDrawable(getResources().getDrawable(R.drawable.history_html));
                } else if ("8".equals(mime_type)) {
                    iv.setImageDrawable(getResources().getDrawable(R.drawable.history_html));
                } else if ("9".equals(mime_type)) {
                    iv.setImageDrawable(getResources().getDrawable(R.drawable.history_xls));
                } else if ("0".equals(mime_type)) {
                    iv.setImageDrawable(getResources().getDrawable(R.drawable.history_doc));
                }
            }
        }
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Type "0" gets the doc icon but does nothing on tap. A type outside 0 to 9 also
                // does nothing.
                if (!"0".equals(mime_type)) {
                    if ("1".equals(mime_type)) {
                        Intent intent = new Intent(context, PicFullScreenShowActivity.class);
                        Bundle bundle = new Bundle();
                        List<String> list = new ArrayList<>();
                        int startIndex = 0;
                        // Collects only the image files of this record, so startIndex counts
                        // images, not all files. Example: types [1, 5, 1, 1] with the third file
                        // tapped give a list of three images and startIndex 1. If the same URL
                        // appears twice, the later copy sets startIndex.
                        for (int i = 0; i < files.size(); i++) {
                            if ("1".equals(files.get(i).mime_type)) {
                                if (mime.equals(files.get(i).mime)) {
                                    startIndex = list.size();
                                }
                                list.add(files.get(i).mime);
                            }
                        }
                        bundle.putSerializable("imgPath", (Serializable) list);
                        bundle.putInt("startIndex", startIndex);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    } else if ("2".equals(mime_type)) {
                        // Types 2 and 3 share mode 1, types 7 and 8 share mode 6, and 4, 6 and 9
                        // use modes 3, 7 and 5 of Util.openFileListActivity. The lists given hold
                        // only the tapped file.
                        Util.openFileListActivity(context,1,urllist,namelist);
                    } else if ("3".equals(mime_type)) {
                        Util.openFileListActivity(context,1,urllist,namelist);
                    } else if ("4".equals(mime_type)) {
                        Util.openFileListActivity(context,3,urllist,namelist);
                    } else if ("5".equals(mime_type)) {
                        // Record files open in MivaNorPdfActivity without cando_pdf, unlike the
                        // files and textFiles of the record itself.
                        Intent intent = new Intent(context, MivaNorPdfActivity.class);
                        intent.putExtra("url_path", mime);
                        intent.putExtra("pdf_name", name);
                        intent.putExtra("mime_id", apply_mime_id);
                        intent.putExtra("modulel","2");
                        startActivity(intent);
                    } else if ("6".equals(mime_type)) {
                        Util.openFileListActivity(context,7,urllist,namelist);
                    } else if ("7".equals(mime_type)) {
                        Util.openFileListActivity(context,6,urllist,namelist);
                    } else if ("8".equals(mime_type)) {
                        Util.openFileListActivity(context,6,urllist,namelist);
                    }else if ("9".equals(mime_type)) {
                        Util.openFileListActivity(context,5,urllist,namelist);
                    }
                }
            }
        });
        linearLayout.addView(view);
    }

    /**
     * Works like addExchangeFileView, but takes the file type of the filing records. The icon
     * choice, image paging and viewer routing are the same.
     */
    private void addExchangeFileViewTwo(LinearLayout linearLayout, final String mime, final String name,
                                        final String mime_type, final String apply_mime_id, final List<ApplyTaskBean.ApplyDetailBean.GDRecordBean.RecordFileBean> files) {
        final ArrayList<String> urllist = new ArrayList<>();
        final ArrayList<String> namelist = new ArrayList<>();
        urllist.add(mime);
        namelist.add(name);
        BitmapUtils bitmapUtils = new BitmapUtils(context);
        View view = LayoutInflater.from(context).inflate(R.layout.base_item_attachment, null);
        ImageView iv = (ImageView) view.findViewById(R.id.iv_task_content);
        TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(Util.dip2px(context, 60), Util.dip2px(context, 60));
        params.rightMargin = Util.dip2px(context, 10);
        tv_name.setText("" + name);
        iv.setScaleType(ImageView.ScaleType.FIT_XY);
        if (!StringUtil.isNullOrEmpty(mime)) {
            if(mime.startsWith("http")){
                if ("1".equals(mime_type)) {
                    bitmapUtils.configDefaultLoadingImage(R.drawable.history_jpg);
                    bitmapUtils.configDefaultLoadFailedImage(R.drawable.history_jpg);
                    bitmapUtils.display(iv, mime);
                } else if ("2".equals(mime_type)) {
                    iv.setImageDrawable(getResources().getDrawable(R.drawable.history_wav));
                } else if ("3".equals(mime_type)) {
                    iv.setImageDrawable(getResources().getDrawable(R.drawable.history_mp3));
                } else if ("4".equals(mime_type)) {
                    iv.setImageDrawable(getResources().getDrawable(R.drawable.history_doc));
                } else if ("5".equals(mime_type)) {
                    iv.setImageDrawable(getResources().getDrawable(R.drawable.history_pdf));
                } else if ("6".equals(mime_type)) {
                    iv.setImageDrawable(getResources().getDrawable(R.drawable.history_cad));
                } else if ("7".equals(mime_type)) {
                    iv.setImageDrawable(getResources().getDrawable(R.drawable.history_html));
                } else if ("8".equals(mime_type)) {
                    iv.setImageDrawable(getResources().getDrawable(R.drawable.history_html));
                } else if ("9".equals(mime_type)) {
                    iv.setImageDrawable(getResources().getDrawable(R.drawable.history_xls));
                } else if ("0".equals(mime_type)) {
                    iv.setImageDrawable(getResources().getDrawable(R.drawable.history_doc));
                }
            }
        }
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!"0".equals(mime_type)) {
                    if ("1".equals(mime_type)) {
                        Intent intent = new Intent(context, PicFullScreenShowActivity.class);
                        Bundle bundle = new Bundle();
                        List<String> list = new ArrayList<>();
                        int startIndex = 0;
                        for (int i = 0; i < files.size(); i++) {
                            if ("1".equals(files.get(i).mime_type)) {
                                if (mime.equals(files.get(i).mime)) {
                                    startIndex = list.size();
                                }
                                list.add(files.get(i).mime);
                            }
                        }
                        bundle.putSerializable("imgPath", (Serializable) list);
                        bundle.putInt("startIndex", startIndex);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    } else if ("2".equals(mime_type)) {
                        Util.openFileListActivity(context,1,urllist,namelist);
                    } else if ("3".equals(mime_type)) {
                        Util.openFileListActivity(context,1,urllist,namelist);
                    } else if ("4".equals(mime_type)) {
                        Util.openFileListActivity(context,3,urllist,namelist);
                    } else if ("5".equals(mime_type)) {
                        Intent intent = new Intent(context, MivaNorPdfActivity.class);
                        intent.putExtra("url_path", mime);
                        intent.putExtra("pdf_name", name);
                        intent.putExtra("mime_id", apply_mime_id);
                        intent.putExtra("modulel","2");
                        startActivity(intent);
                    } else if ("6".equals(mime_type)) {
                        Util.openFileListActivity(context,7,urllist,namelist);
                    } else if ("7".equals(mime_type)) {
                        Util.openFileListActivity(context,6,urllist,namelist);
                    } else if ("8".equals(mime_type)) {
                        Util.openFileListActivity(context,6,urllist,namelist);
                    }else if ("9".equals(mime_type)) {
                        Util.openFileListActivity(context,5,urllist,namelist);
                    }
                }
            }
        });
        linearLayout.addView(view);
    }

    /**
     * Adds one record row to ll_reverse_list. The title joins user_name, the formatted record_time
     * and a verb chosen by status. Example: user "X" with status "12" reads "X于<time>退件", with
     * remarks as the reason. A missing record_time leaves an empty time, and an unlisted status
     * keeps the layout's text.
     */
    private void addReverseView(ApplyTaskBean.ApplyDetailBean.RecordBean recordBean){
        View view = LayoutInflater.from(context).inflate(R.layout.item_request_reverse, null);
        TextView tv_title=(TextView)view.findViewById(R.id.tv_title);
        TextView tv_describe=(TextView)view.findViewById(R.id.tv_describe);
        LinearLayout ll_file_title=(LinearLayout)view.findViewById(R.id.ll_file_title);
        LinearLayout ll_file=(LinearLayout)view.findViewById(R.id.ll_file);

        String time="";
        if(!TextUtils.isEmpty(recordBean.record_time)){
            time = TimeUtil.parseTime(recordBean.record_time,TimeUtil.BAR_YMD_HMS);
        }
        //-1编辑中，0未查收，1已撤销，2已驳回，3已查收，4拟办意见，5已拟办意见,6处理中,7资料待补充
        //8正在审批,9已通过,10已驳回,11已归档,12已退件
        if("2".equals(recordBean.status)){
            tv_title.setText(recordBean.user_name+"于"+time+"驳回");
            tv_describe.setText("驳回意见："+recordBean.remarks);
        }else if("3".equals(recordBean.status)){
            tv_title.setText(recordBean.user_name+"于"+time+"查收");
            // Statuses 3, 13, 14 and 15 carry no remarks row, so the description view is hidden
            // for them.
            tv_describe.setVisibility(View.GONE);
        }else if("12".equals(recordBean.status)){
            tv_title.setText(recordBean.user_name+"于"+time+"退件");
            tv_describe.setText("退件原因："+recordBean.remarks);
        }else if("4".equals(recordBean.status)){
            tv_title.setText(recordBean.user_name+"于"+time+"提交给"+recordBean.lower_user_name);
            tv_describe.setText("提交详情："+recordBean.remarks);
        }else if("5".equals(recordBean.status)){
            tv_title.setText(recordBean.user_name+"于"+time+"提出意见");
            tv_describe.setText("意见详情："+recordBean.remarks);
        }else if("8".equals(recordBean.status)){
            tv_title.setText(recordBean.user_name+"于"+time+"提交给"+recordBean.lower_user_name);
            tv_describe.setText("提交详情："+recordBean.remarks);
        }else if("22".equals(recordBean.status)){
            tv_title.setText(recordBean.user_name+"于"+time+"要求补充资料");
            tv_describe.setText("补充原因："+recordBean.remarks);
        }else if("21".equals(recordBean.status)){
            tv_title.setText(recordBean.user_name+"于"+time+"已反馈意见");
            tv_describe.setText("意见详情："+recordBean.remarks);
        }else if("9".equals(recordBean.status)){
            tv_title.setText(recordBean.user_name+"于"+time+"通过");
            tv_describe.setText("通过意见："+recordBean.remarks);
        }else if("10".equals(recordBean.status)){
            tv_title.setText(recordBean.user_name+"于"+time+"驳回");
            tv_describe.setText("驳回意见："+recordBean.remarks);
        }else if("11".equals(recordBean.status)){
            tv_title.setText(recordBean.user_name+"于"+time+"归档");
            tv_describe.setText("归档信息："+recordBean.remarks);
        }else if("23".equals(recordBean.status)){
            tv_title.setText(recordBean.user_name+"于"+time+"备注");
            tv_describe.setText("备注信息："+recordBean.remarks);
        }else if("13".equals(recordBean.status)){
            tv_title.setText(recordBean.user_name+"于"+time+"重新申请");
            tv_describe.setVisibility(View.GONE);
        }else if("14".equals(recordBean.status)){
            tv_title.setText(recordBean.user_name+"于"+time+"提交给"+recordBean.lower_user_name);
            tv_describe.setVisibility(View.GONE);
        }else if("15".equals(recordBean.status)){
            tv_title.setText(recordBean.user_name+"于"+time+"转给"+recordBean.lower_user_name);
            tv_describe.setVisibility(View.GONE);
        }

        if(recordBean.files!=null&&recordBean.files.size()>0){
            ll_file_title.setVisibility(View.VISIBLE);
            ll_file.removeAllViews();
            for (int i=0;i<recordBean.files.size();i++) {
                // Each tile gets the record's whole file list, so tapping an image pages through
                // that record's images only.
                addExchangeFileView(ll_file,recordBean.files.get(i).mime,recordBean.files.get(i).name,
                        recordBean.files.get(i).mime_type,recordBean.files.get(i).apply_mime_id,recordBean.files);
            }
        }else{
            ll_file_title.setVisibility(View.GONE);
        }
        ll_reverse_list.addView(view);
    }

    /**
     * Adds one filing record row to ll_record. Only status "11" sets the title and description;
     * other statuses keep the layout's text while their files are still listed.
     */
    private void addRecordView(ApplyTaskBean.ApplyDetailBean.GDRecordBean gdRecordBean){
        View view = LayoutInflater.from(context).inflate(R.layout.item_instruction_history, null);
        TextView tv_title=(TextView)view.findViewById(R.id.tv_title);
        TextView tv_describe=(TextView)view.findViewById(R.id.tv_describe);
        LinearLayout ll_file_title=(LinearLayout)view.findViewById(R.id.ll_file_title);
        LinearLayout ll_file=(LinearLayout)view.findViewById(R.id.ll_file);

        String time="";
        if(!TextUtils.isEmpty(gdRecordBean.record_time)){
            time = TimeUtil.parseTime(gdRecordBean.record_time,TimeUtil.BAR_YMD_HMS);
        }

        if("11".equals(gdRecordBean.status)){
            tv_title.setText(gdRecordBean.user_name+"于"+time+"归档");
            tv_describe.setText("归档信息："+gdRecordBean.remarks);
        }

        if(gdRecordBean.files!=null&&gdRecordBean.files.size()>0){
            ll_file_title.setVisibility(View.VISIBLE);
            ll_file.removeAllViews();
            for (int i=0;i<gdRecordBean.files.size();i++) {
                addExchangeFileViewTwo(ll_file,gdRecordBean.files.get(i).mime,gdRecordBean.files.get(i).name,
                        gdRecordBean.files.get(i).mime_type,gdRecordBean.files.get(i).apply_mime_id,gdRecordBean.files);
            }
        }else{
            ll_file_title.setVisibility(View.GONE);
        }
        ll_record.addView(view);
    }

    /**
     * Only RESULT_OK is handled, so a cancelled picker, camera or action screen changes nothing.
     * Both action codes simply reload the record from the server.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if(resultCode==RESULT_OK){
            switch (requestCode) {
                case CHANGE_TASK:
                    getData();
                    break;
                case AGAIN_REQUEST:
                    getData();
                    break;
                case TO_XIANGCE:
                    String path= AlbumUtils.getAlbumPath(data,context);
                    addPicView(path);
                    break;
                case TO_ZHAOXIANGJI:
                    String photoPath=AlbumUtils.getPhoto(data,context);
                    addPicView(photoPath);
                    break;
            }
        }
    }

    /**
     * Adds a picked picture for the remark dialog. The path is always appended to picList, but the
     * preview goes into ll_upload_file only when addImgType is 2. The tag holds the index in
     * picList, and the long-press and tap handlers rely on it.
     */
    private void addPicView(final String picPath) {
        picList.add(picPath);
        final View view=AddViewToLinearLayout.addView(context,1,picPath);
        view.setTag(picList.size()-1);
        if(addImgType==2){
            ll_upload_file.addView(view);
        }
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Paths starting with "http" cannot be removed. Local picks ask for confirmation
                // first.
                if(picPath.startsWith("http")){
                    ToastUtils.shortgmsg(context,"不能删除云端资料");
                }else{
                    Util.showDialog(context, "是否删除?", "是", "否", new DialogButtonOnClickListener() {
                        @Override
                        public void onClick(View view1) {
                            // Removing by tag index and then renumbering the children 0 to n-1
                            // keeps tags equal to picList indices. This holds only while every
                            // picList entry has its preview in ll_upload_file, in the same order.
                            int index = (int) view.getTag();
                            picList.remove(index);
                            if(addImgType==2){
                                ll_upload_file.removeView(view);
                                for (int i=0;i<ll_upload_file.getChildCount();i++) {
                                    ll_upload_file.getChildAt(i).setTag(i);
                                }
                            }
                        }
                    }, new DialogButtonOnClickListener() {
                        @Override
                        public void onClick(View view1) {

                        }
                    });
                }
                return true;
            }
        });
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The viewer gets a fresh copy of picList, opened at the tapped preview's index.
                Intent intent = new Intent(context, PicFullScreenShowActivity.class);
                Bundle bundle = new Bundle();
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
     * Adds one tile for a file of the record body into ll_file. It follows addExchangeFileView,
     * except that a PDF also sends cando_pdf to the viewer.
     */
    private void addPicToFileView(final ApplyTaskBean.ApplyDetailBean.FileBean fileBean, final List<ApplyTaskBean.ApplyDetailBean.FileBean> files) {
        final ArrayList<String> urllist = new ArrayList<>();
        final ArrayList<String> namelist = new ArrayList<>();
        urllist.add(fileBean.mime);
        namelist.add(fileBean.name);
        BitmapUtils bitmapUtils = new BitmapUtils(context);
        View view = LayoutInflater.from(context).inflate(R.layout.base_item_attachment, null);
        ImageView iv = (ImageView) view.findViewById(R.id.iv_task_content);
        TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(Util.dip2px(context, 60), Util.dip2px(context, 60));
        params.rightMargin = Util.dip2px(context, 10);
        iv.setScaleType(ImageView.ScaleType.FIT_XY);
        tv_name.setText("" + fileBean.name);
        if (!StringUtil.isNullOrEmpty(fileBean.mime)) {
            if(fileBean.mime.startsWith("http")){
                if ("1".equals(fileBean.mime_type)) {
                    bitmapUtils.configDefaultLoadingImage(R.drawable.history_jpg);
                    bitmapUtils.configDefaultLoadFailedImage(R.drawable.history_jpg);
                    bitmapUtils.display(iv, fileBean.mime);
                } else if ("2".equals(fileBean.mime_type)) {
                    iv.setImageDrawable(getResources().getDrawable(R.drawable.history_wav));
                } else if ("3".equals(fileBean.mime_type)) {
                    iv.setImageDrawable(getResources().getDrawable(R.drawable.history_mp3));
                } else if ("4".equals(fileBean.mime_type)) {
                    iv.setImageDrawable(getResources().getDrawable(R.drawable.history_doc));
                } else if ("5".equals(fileBean.mime_type)) {
                    iv.setImageDrawable(getResources().getDrawable(R.drawable.history_pdf));
                } else if ("6".equals(fileBean.mime_type)) {
                    iv.setImageDrawable(getResources().getDrawable(R.drawable.history_cad));
                } else if ("7".equals(fileBean.mime_type)) {
                    iv.setImageDrawable(getResources().getDrawable(R.drawable.history_html));
                } else if ("8".equals(fileBean.mime_type)) {
                    iv.setImageDrawable(getResources().getDrawable(R.drawable.history_html));
                } else if ("9".equals(fileBean.mime_type)) {
                    iv.setImageDrawable(getResources().getDrawable(R.drawable.history_xls));
                } else if ("0".equals(fileBean.mime_type)) {
                    iv.setImageDrawable(getResources().getDrawable(R.drawable.history_doc));
                }
            }
        }
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Image paging runs over the files list given by parseData. startIndex is the
                // position of the tapped URL among image files only.
                if (!"0".equals(fileBean.mime_type)) {
                    if ("1".equals(fileBean.mime_type)) {
                        Intent intent = new Intent(context, PicFullScreenShowActivity.class);
                        Bundle bundle = new Bundle();
                        List<String> list = new ArrayList<>();
                        int startIndex = 0;
                        for (int i = 0; i < files.size(); i++) {
                            if ("1".equals(files.get(i).mime_type)) {
                                if (fileBean.mime.equals(files.get(i).mime)) {
                                    startIndex = list.size();
                                }
                                list.add(files.get(i).mime);
                            }
                        }
                        bundle.putSerializable("imgPath", (Serializable) list);
                        bundle.putInt("startIndex", startIndex);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    } else if ("2".equals(fileBean.mime_type)) {
                        Util.openFileListActivity(context,1,urllist,namelist);
                    } else if ("3".equals(fileBean.mime_type)) {
                        Util.openFileListActivity(context,1,urllist,namelist);
                    } else if ("4".equals(fileBean.mime_type)) {
                        Util.openFileListActivity(context,3,urllist,namelist);
                    } else if ("5".equals(fileBean.mime_type)) {
                        Intent intent = new Intent(context, MivaNorPdfActivity.class);
                        intent.putExtra("url_path", fileBean.mime);
                        intent.putExtra("pdf_name", fileBean.name);
                        intent.putExtra("mime_id", fileBean.apply_mime_id);
                        intent.putExtra("modulel","2");
                        intent.putExtra("cando_pdf", cando_pdf);
                        startActivity(intent);
                    } else if ("6".equals(fileBean.mime_type)) {
                        Util.openFileListActivity(context,7,urllist,namelist);
                    } else if ("7".equals(fileBean.mime_type)) {
                        Util.openFileListActivity(context,6,urllist,namelist);
                    } else if ("8".equals(fileBean.mime_type)) {
                        Util.openFileListActivity(context,6,urllist,namelist);
                    }else if ("9".equals(fileBean.mime_type)) {
                        Util.openFileListActivity(context,5,urllist,namelist);
                    }
                }
            }
        });
        ll_file.addView(view);
    }

    /**
     * Adds one tile for a text file of the record into ll_text_file, with the same icon and viewer
     * rules as addPicToFileView, including cando_pdf for PDFs.
     */
    private void addTextToFileView(final ApplyTaskBean.ApplyDetailBean.TextFileBean textFileBean, final List<ApplyTaskBean.ApplyDetailBean.TextFileBean> textFiles) {
        final ArrayList<String> urllist = new ArrayList<>();
        final ArrayList<String> namelist = new ArrayList<>();
        urllist.add(textFileBean.mime);
        namelist.add(textFileBean.name);
        BitmapUtils bitmapUtils = new BitmapUtils(context);
        View view = LayoutInflater.from(context).inflate(R.layout.base_item_attachment, null);
        ImageView iv = (ImageView) view.findViewById(R.id.iv_task_content);
        TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(Util.dip2px(context, 60), Util.dip2px(context, 60));
        params.rightMargin = Util.dip2px(context, 10);
        iv.setScaleType(ImageView.ScaleType.FIT_XY);
        tv_name.setText("" + textFileBean.name);
        if (!StringUtil.isNullOrEmpty(textFileBean.mime)) {
            if(textFileBean.mime.startsWith("http")){
                if ("1".equals(textFileBean.mime_type)) {
                    bitmapUtils.configDefaultLoadingImage(R.drawable.history_jpg);
                    bitmapUtils.configDefaultLoadFailedImage(R.drawable.history_jpg);
                    bitmapUtils.display(iv, textFileBean.mime);
                } else if ("2".equals(textFileBean.mime_type)) {
                    iv.setImageDrawable(getResources().getDrawable(R.drawable.history_wav));
                } else if ("3".equals(textFileBean.mime_type)) {
                    iv.setImageDrawable(getResources().getDrawable(R.drawable.history_mp3));
                } else if ("4".equals(textFileBean.mime_type)) {
                    iv.setImageDrawable(getResources().getDrawable(R.drawable.history_doc));
                } else if ("5".equals(textFileBean.mime_type)) {
                    iv.setImageDrawable(getResources().getDrawable(R.drawable.history_pdf));
                } else if ("6".equals(textFileBean.mime_type)) {
                    iv.setImageDrawable(getResources().getDrawable(R.drawable.history_cad));
                } else if ("7".equals(textFileBean.mime_type)) {
                    iv.setImageDrawable(getResources().getDrawable(R.drawable.history_html));
                } else if ("8".equals(textFileBean.mime_type)) {
                    iv.setImageDrawable(getResources().getDrawable(R.drawable.history_html));
                } else if ("9".equals(textFileBean.mime_type)) {
                    iv.setImageDrawable(getResources().getDrawable(R.drawable.history_xls));
                } else if ("0".equals(textFileBean.mime_type)) {
                    iv.setImageDrawable(getResources().getDrawable(R.drawable.history_doc));
                }
            }
        }
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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
                        Util.openFileListActivity(context,1,urllist,namelist);
                    } else if ("3".equals(textFileBean.mime_type)) {
                        Util.openFileListActivity(context,1,urllist,namelist);
                    } else if ("4".equals(textFileBean.mime_type)) {
                        Util.openFileListActivity(context,3,urllist,namelist);
                    } else if ("5".equals(textFileBean.mime_type)) {
                        Intent intent = new Intent(context, MivaNorPdfActivity.class);
                        intent.putExtra("url_path", textFileBean.mime);
                        intent.putExtra("pdf_name", textFileBean.name);
                        intent.putExtra("mime_id", textFileBean.apply_mime_id);
                        intent.putExtra("modulel","2");
                        intent.putExtra("cando_pdf", cando_pdf);
                        startActivity(intent);
                    } else if ("6".equals(textFileBean.mime_type)) {
                        Util.openFileListActivity(context,7,urllist,namelist);
                    } else if ("7".equals(textFileBean.mime_type)) {
                        Util.openFileListActivity(context,6,urllist,namelist);
                    } else if ("8".equals(textFileBean.mime_type)) {
                        Util.openFileListActivity(context,6,urllist,namelist);
                    }else if ("9".equals(textFileBean.mime_type)) {
                        Util.openFileListActivity(context,5,urllist,namelist);
                    }
                }
            }
        });
        ll_text_file.addView(view);
    }

    /**
     * Opens the remark dialog for one dispatched unit. It points ll_upload_file and ll_attachment
     * at this dialog's containers so picked pictures and incoming attachments show there. Confirm
     * posts only when status is "23", the only value SendToUserAdapter passes. Cancel drops any
     * pictures and attachments gathered so far.
     */
    public void showPWchange(final String status,final String apply_unit_id) {
        final AlertDialog alertDialog = new AlertDialog.Builder(context).create();
        // The placeholder EditText lets the soft keyboard open for et_base_dialog_edit, as in
        // showInputNumber.
        alertDialog.setView(new EditText(context));
        alertDialog.show();
        alertDialog.setCanceledOnTouchOutside(false);
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        int screenWidth = wm.getDefaultDisplay().getWidth();
        WindowManager.LayoutParams params = alertDialog.getWindow().getAttributes();
        params.width = screenWidth - Util.dip2px(context, 60);
        alertDialog.getWindow().setAttributes(params);
        Window window = alertDialog.getWindow();
        window.setContentView(R.layout.pw_supervision_detail);

        TextView tv_title=(TextView)window.findViewById(R.id.tv_title_base_dialog_edit);
        final EditText et = (EditText) window.findViewById(R.id.et_base_dialog_edit);
        TextView tv_left_bt = (TextView) window.findViewById(R.id.tv_left_bt_base_dialog_edit);
        TextView tv_right_bt = (TextView) window.findViewById(R.id.tv_right_bt_base_dialog_edit);
        ImageView iv_take_photo=(ImageView)window.findViewById(R.id.iv_take_photo);
        ImageView iv_take_file=(ImageView)window.findViewById(R.id.iv_take_file);

        LinearLayout layout=(LinearLayout)window.findViewById(R.id.ll_pic);
        ll_upload_file=(LinearLayout)window.findViewById(R.id.ll_upload_file);

        ll_attachment=(LinearLayout)window.findViewById(R.id.ll_attachment);

        if("23".equals(status)){
            tv_title.setText("备注");
        }

        iv_take_photo.setImageResource(R.drawable.add_circle);
        iv_take_photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting 2 before the picker opens makes addPicView place the returned picture in
                // this dialog.
                addImgType = 2;
                showImageViewPicker();
            }
        });

        iv_take_file.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showThirdAttachment("requestDetail");
            }
        });

        tv_left_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(android.view.View arg0) {
                addImgType=1;
                alertDialog.dismiss();
                picList.clear();
                attachmentList.clear();
            }
        });

        tv_right_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes and addImgType goes back to 1 before the post. picList and
                // attachmentList are cleared only after a successful post.
                if (!StringUtil.isNullOrEmpty(et.getText().toString())) {
                    alertDialog.dismiss();
                    addImgType=1;
                    if("23".equals(status)){
                       changeChildTask(status,apply_unit_id,et.getText().toString());
                    }
                } else {
                    ToastUtils.shortgmsg(context, "内容描述不能为空");
                }
            }
        });
    }

    /**
     * Posts a remark for one unit to applyUnitOperation as a multipart form. Entries of picList
     * and attachmentList whose path does not start with "http" are added as files under "files",
     * and their file names go, in the same order, into a JSON array in the fileName field. The
     * remark text is sent under the key "remake".
     */
    private void changeChildTask(final String status,String apply_unit_id,String remake) {
        HashMap<String,String> map=new HashMap<>();
        map.put("apply_id",apply_id);
        map.put("apply_unit_id",apply_unit_id);
        map.put("remake",remake);
        map.put("status",status);

        String url = ConstantUtils.applyUnitOperation;
        ArrayList<File> listAttachment = new ArrayList<>();
        List<String> listName=new ArrayList<>();

        for(int i = 0; i < picList.size(); i++){
            if (!picList.get(i).startsWith("http")) {
                listAttachment.add(new File(picList.get(i)));
                // The name is the text after the last "/". Example:
                // "/storage/emulated/0/DCIM/a.jpg" gives "a.jpg".
                String[] strs=picList.get(i).split("/");
                listName.add(strs[strs.length-1]);
            }
        }
        for(int i = 0; i < attachmentList.size(); i++){
            if (!attachmentList.get(i).startsWith("http")) {
                listAttachment.add(new File(attachmentList.get(i)));
                String[] strs=attachmentList.get(i).split("/");
                listName.add(strs[strs.length-1]);
            }
        }
        // fileName is sent only when at least one local file is attached.
        if(listName.size()>0){
            map.put("fileName", JsonUtils.toJSonStr(listName));
        }
        final Dialog dialog = Util.createProgressDialog(context, "正在上传...");
        dialog.show();

        RequestQueue mQueue = getRequestQueue();
        MultipartRequest request = new MultipartRequest(url,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        dialog.dismiss();
                        UtilLog.e("tag", "" + error.toString());
                        ToastUtils.shortgmsg(context,"请检查网络连接是否异常");
                    }
                },
                new Response.Listener() {
                    @Override
                    public void onResponse(Object response) {
                        UtilLog.e("tag", "返回的结果" + response );
                        dialog.dismiss();
                        try {
                            JSONObject json = new JSONObject(response.toString());
                            String str = json.getString("errcode");
                            String msg = json.getString("msg");
                            if("200".equals(str)){
                                if ("23".equals(status)) {
                                   ToastUtils.shortgmsg(context, "备注成功");
                                }
                                // Lists are cleared only on success, so a failed post leaves the
                                // gathered paths in place.
                                picList.clear();
                                attachmentList.clear();
                                getData();
                            }else{
                                ToastUtils.shortgmsg(context,msg);
                            }
                        } catch (Exception e) {
                            ToastUtils.shortgmsg(context,"请求失败");
                        }
                    }
                }, "files", listAttachment, map) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Authorization", token);
                return headers;
            }
        };

        request.setRetryPolicy(new DefaultRetryPolicy(10000, 0, 1.0f));
        mQueue.add(request);
    }

    /**
     * Left button picks from the gallery under TO_XIANGCE. Right button opens the camera under
     * TO_ZHAOXIANGJI, but only when external storage is mounted.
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
                if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    ToastUtils.shortgmsg(context, "SD卡不可用！");
                } else {
                    // No output URI is given, so the camera's result reaches onActivityResult only
                    // through the returned intent passed to AlbumUtils.getPhoto.
                    Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    startActivityForResult(camera, TO_ZHAOXIANGJI);
                }
            }
        });
    }

    /**
     * Shows a chooser at the bottom of the screen with four apps, each launched by package name.
     * The screen is dimmed to alpha 0.7 while it is open. Every button dismisses the dialog first,
     * and the dismiss listener restores full alpha however the chooser closes.
     */
    private void showThirdAttachment(final String key) {
        final AlertDialog alertDialog = new AlertDialog.Builder(context).create();
        alertDialog.show();
        alertDialog.setCanceledOnTouchOutside(false);
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getWidth();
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
            public void onClick(android.view.View v) {
                alertDialog.dismiss();
                openThird("com.tencent.mm", key);
            }
        });
        tv_two.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                alertDialog.dismiss();
                openThird("com.tencent.mobileqq", key);
            }
        });
        tv_three.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                alertDialog.dismiss();
                openThird("com.dropbox.android", key);
            }
        });
        tv_four.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                alertDialog.dismiss();
                openThird("com.microsoft.skydrive", key);
            }
        });
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                alertDialog.dismiss();
            }
        });
        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                Util.setScreenAlpha(RequestParentDetailActivity.this, 1);
            }
        });
        Util.setScreenAlpha(this, 0.7f);
    }

    /**
     * Saves key under "third_attachment" before launching the app. getLaunchIntentForPackage
     * returns null when the package is not installed or has no launch activity, and then only a
     * toast is shown.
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
     * A new intent with apply_id switches this screen to that record and reloads it. Any other new
     * intent is treated as an incoming attachment and its path and type are added to the remark
     * dialog. The local type hides the field, so a switched record keeps the previous type query
     * parameter.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        String apply_id=intent.getStringExtra("apply_id");
        String path=intent.getStringExtra("path");
        String type=intent.getStringExtra("type");
        if(!TextUtils.isEmpty(apply_id)){
            this.apply_id=apply_id;
            getData();
        }else{
            // The path is added to attachmentList before addAttachment runs, so the tag
            // attachmentList.size()-1 is this entry's index.
            attachmentList.add(path);
            addAttachment(path,type);
        }
    }
    /**
     * Adds one incoming attachment tile to ll_attachment, tagged with its index in attachmentList.
     * A long press removes it after confirmation, and a tap opens doc, xls or pdf files with an
     * outside viewer.
     */
    private void addAttachment(final String path,final String type) {
        final ArrayList<String> urllist = new ArrayList<>();
        final ArrayList<String> namelist = new ArrayList<>();
        urllist.add(path);
        namelist.add(type);
        BitmapUtils bitmapUtils= new BitmapUtils(context);
        final View view = LayoutInflater.from(context).inflate(R.layout.base_item_attachment, null);
        ImageView iv = (ImageView) view.findViewById(R.id.iv_task_content);
        TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(Util.dip2px(context, 60), Util.dip2px(context, 60));
        params.rightMargin = Util.dip2px(context, 10);
        view.setTag(attachmentList.size()-1);
        iv.setScaleType(ImageView.ScaleType.FIT_XY);
        // The shown name is the text after the last "/" of the path. Example:
        // "/sdcard/Download/plan.pdf" shows "plan.pdf".
        String[] strs=path.split("/");
        tv_name.setText(""+strs[strs.length-1]);
        // type uses the same codes as the server's mime_type. Code "1" loads the local path as an
        // image, and the others pick a fixed icon.
        if(!StringUtil.isNullOrEmpty(type)){
            if(type.equals("1")){
                bitmapUtils.configDefaultLoadingImage(R.drawable.history_jpg);
                bitmapUtils.configDefaultLoadFailedImage(R.drawable.history_jpg);
                bitmapUtils.display(iv,path);
            }else if(type.equals("2")){
                iv.setImageDrawable(getResources().getDrawable(R.drawable.history_wav));
            }else if(type.equals("3")){
                iv.setImageDrawable(getResources().getDrawable(R.drawable.history_mp3));
            }else if(type.equals("4")){
                iv.setImageDrawable(getResources().getDrawable(R.drawable.history_doc));
            }else if(type.equals("5")){
                iv.setImageDrawable(getResources().getDrawable(R.drawable.history_pdf));
            }else if(type.equals("6")){
                iv.setImageDrawable(getResources().getDrawable(R.drawable.history_cad));
            }else if(type.equals("7")){
                iv.setImageDrawable(getResources().getDrawable(R.drawable.history_html));
            }else if(type.equals("8")){
                iv.setImageDrawable(getResources().getDrawable(R.drawable.history_html));
            }else if(type.equals("9")){
                iv.setImageDrawable(getResources().getDrawable(R.drawable.history_xls));
            }else if(type.equals("0")){
                iv.setImageDrawable(getResources().getDrawable(R.drawable.history_doc));
            }
        }
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                Util.showDialog(context, "是否删除?", "是", "否", new DialogButtonOnClickListener() {
                    @Override
                    public void onClick(View view1) {
                        // The tile is removed from its container and the entry from
                        // attachmentList, then the remaining tiles are renumbered 0 to n-1 so
                        // their tags match the list indices again.
                        int index = (int) view.getTag();
                        ll_attachment.removeView(view);
                        attachmentList.remove(index);
                        for (int i = 0; i < ll_attachment.getChildCount(); i++) {
                            ll_attachment.getChildAt(i).setTag(i);
                        }
                    }
                }, new DialogButtonOnClickListener() {
                    @Override
                    public void onClick(View view1) {

                    }
                });
                return true;
            }
        });
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only types 4, 9 and 5 open, as a file URI with the Word, Excel or PDF MIME type.
                // A tap on any other type does nothing.
                if("4".equals(type)){
                    Intent intent = new Intent("android.intent.action.VIEW");
                    intent.addCategory("android.intent.category.DEFAULT");
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    Uri uri = Uri.fromFile(new File(path));
                    intent.setDataAndType(uri, "application/msword");
                    startActivity(intent);
                }else if("9".equals(type)){
                    Intent intent = new Intent("android.intent.action.VIEW");
                    intent.addCategory("android.intent.category.DEFAULT");
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    Uri uri = Uri.fromFile(new File(path));
                    intent.setDataAndType(uri, "application/vnd.ms-excel");
                    startActivity(intent);
                }else if("5".equals(type)){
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
     * One queue per activity, created on first use, so onDestroy can stop every post made here.
     */
    private RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(context);
        }
        return mRequestQueue;
    }

    /**
     * Stopping the queue halts its dispatchers, so responses still pending when the activity
     * closes are not delivered to listeners that touch its views.
     */
    @Override
    protected void onDestroy() {
        if (mRequestQueue != null) {
            mRequestQueue.stop();
        }
        super.onDestroy();
    }

    /**
     * Hides the soft keyboard using the decor view's window token, so it works whichever view has
     * focus.
     */
    private void hideKeyBoard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
        }
    }
}
