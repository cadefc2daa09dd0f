/*
 * Screen for creating or editing a supervision instruction: it collects a title, details, a
 * category, a due time, an originator, a list of handling departments or people, photos and file
 * attachments, then posts them as one multipart request. onCreate reads the token and optional
 * record id, wires the views, then loads the category chips with getType and, when an id was
 * passed, the existing record with getDatas, which fills the same fields and lists the user would
 * otherwise fill by hand. Picker screens return through onActivityResult, which rebuilds
 * performList together with its parallel uploaddatas list. Photos and attachments sit in picList
 * and attachmentList, kept aligned with the ll_pic and ll_attachment children through position
 * tags. overseeSonAdd validates and assembles the form map and file list, and send uploads them
 * through a lazily created Volley queue that onDestroy stops.
 */
package com.mivanor.css.ui.Supervise;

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
import com.mivanor.css.bean.GetOverseeTypes;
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

/**
 * Activity that holds all form state in fields; the click handler inherited from BaseActivity is
 * overridden in onClick and registered on each control in bindListener.
 */
public class LBAddInstructionActivity extends BaseActivity {

    private ImageView iv_take_photo;
    private RelativeLayout rl_back;
    private TextView tv_save;
    private TextView tv_submit_assign;
    private TextView tv_expect_complete_time;
    private TextView tv_yiban;
    private TextView tv_fuza;
    private TextView tv_jiaji;
    private LinearLayout ll_zhuanyue;
    private ImageView iv_zhuanyue;
    private TextView tv_title;
    private ScrollView sv_content;
    private HorizontalScrollView hsv_pic;
    private LinearLayout ll_pic;
    private LinearLayout ll_type;
    private String department_id;
    private String token;
    /**
     * Rows shown by ChuLiAdapter; after a CHULI result departments come first, then people. Each
     * row gets a matching entry in uploaddatas at the same time, so both lists always have the
     * same length.
     */
    private ArrayList<Perform> performList = new ArrayList<>();
    /**
     * Last department selection returned by the CHULI picker, or rebuilt from the loaded record in
     * getDatas.
     */
    private ArrayList<Perform> selectDepartmentList =new ArrayList<>();
    /**
     * Last people selection; for these entries Perform.department_id carries the person's id, not
     * a department id.
     */
    private ArrayList<Perform> selectPeopleList=new ArrayList<>();
    /**
     * Serialized into the performList form field; each entry sets either department_id or
     * executor_id and leaves the other at the int default 0.
     */
    private ArrayList<Uploaddata> uploaddatas =new ArrayList<>();
    private EditText et_supervision_title;
    private EditText et_supervision_details;
    private TextView tv_faqi;
    private ImageView iv_faqi;
    private ImageView iv_chuli;
    private OverseeDetail overseeDetail;
    private ImageView iv_add_attachment;
    /**
     * State of the iv_zhuanyue switch as sent in the type form field: "1" when the switch is
     * selected, "0" otherwise.
     */
    private String type="0";
    /**
     * Paths of the pictures shown in ll_pic, in child order; entries starting with http came from
     * the server and are not uploaded again.
     */
    private List<String> picList = new ArrayList<>();
    /**
     * Paths of the files shown in ll_attachment, in child order; the same http rule decides which
     * ones are uploaded.
     */
    private List<String> attachmentList = new ArrayList<>();
    private List<GetOverseeTypes.Type> types = new ArrayList<>();
    /**
     * oversee_mime_id values of server-side pictures and files the user deleted; sent as file_ids
     * with the next save or submit.
     */
    private List<Integer> file_ids = new ArrayList<>();

    private MyListView mlv_chuli;
    private LinearLayout ll_all;
    private LinearLayout ll_attachment;
    private GetOverseeTypes getOverseeTypes;
    /**
     * Read from the launching intent and passed unchanged to FaqiActivity.
     */
    private String permission;
    private PopupWindow pw;
    /**
     * Selected category id sent as oversee_type_id; "1" until a button, a chip, parseType or
     * getDatas replaces it.
     */
    private String oversee_type_id="1";
    private String id;
    private String originator;//发起人id
    private String originator_name;
    /**
     * Request codes that onActivityResult uses to tell the four picker results apart.
     */
    private static final int TO_XIANGCE = 2;
    private static final int TO_ZHAOXIANGJI = 3;
    private static final int FAQI = 4;
    private static final int CHULI = 5;


    /**
     * Due time in the stored form produced by TimeUtil.createTime and turned back into display
     * text by TimeUtil.parseTime; null means none chosen, which makes overseeSonAdd refuse to
     * send.
     */
    private String expect_complete_time;
    /**
     * Created on the first send and reused afterwards; stopped in onDestroy so its dispatcher
     * threads do not outlive the screen.
     */
    private RequestQueue mQueue;

    @Override
    protected void onDestroy() {
        // The null check is needed because the queue exists only after send has run at least once.
        if (mQueue != null) {
            mQueue.stop();
        }
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setViewLoad(R.layout.activity_lb_add_instruction, R.id.rl_top, R.id.ll_content);
        // fetchIntent must run first: the token is the Authorization header for getType and
        // getDatas, and id decides edit mode below.
        fetchIntent();
        bindViews();
        bindListener();
        // initData highlights tv_yiban, which matches the default oversee_type_id of "1".
        initData();
        getType();

        // A record id means edit mode: the record is fetched and the title changes. Both requests
        // are asynchronous, so their callbacks can complete in either order.
        if (id!=null){
            getDatas();
            tv_title.setText("编辑批示");
        }
    }

    /**
     * Fetches the category list. The response is a JSON object whose errcode must be "200"; its
     * msg string holds the payload that Gson maps to GetOverseeTypes.
     */
    private void getType(){
        String url= ConstantUtils.getOverseeTypes;
        HttpUtils httpUtils = new HttpUtils();
        // Cached GET responses are kept for at most 1000 ms, so a quick repeat may be served from
        // the xUtils cache.
        httpUtils.configCurrentHttpCacheExpiry(1000);
        httpUtils.configDefaultHttpCacheExpiry(1000);
        RequestParams params = new RequestParams();
        params.addHeader("Authorization",token);
        // loadStart, loadSuccess, loadNoData and loadNonet are inherited from BaseActivity and
        // switch the loading state of the content area registered in setViewLoad.
        loadStart();
        httpUtils.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                loadSuccess();
                UtilLog.e("tag",responseInfo.result.toString());
                try {
                    JSONObject json=new JSONObject(responseInfo.result);
                    String errcode=json.getString("errcode");
                    String msg=json.getString("msg");
                    // Any other errcode, or a body without both keys or not valid JSON, shows the
                    // no-data state instead of chips.
                    if (errcode.equals("200")){
                        getOverseeTypes = JsonUtils.ToGson(msg,GetOverseeTypes.class);
                        types = getOverseeTypes.types;
                        parseType();
                    }else {
                        loadNoData();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    loadNoData();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                // A network failure shows the no-network state; no chips are built, so types stays
                // empty.
                loadNonet();
            }
        });
    }

    /**
     * Builds one chip per category in ll_type in list order, so child j corresponds to
     * types.get(j); the click handlers and getDatas depend on that alignment.
     */
    private void parseType(){
        for (int i=0;i<types.size();i++){
            final TextView tv_type=new TextView(context);
            tv_type.setText(types.get(i).type_name);
            // The tag holds the category id so the click handler can find the chip to highlight by
            // comparing tags.
            tv_type.setTag(types.get(i).oversee_type_id);
            // Width and height are given in pixels, unlike the margins below, which are converted
            // from dp.
            tv_type.setWidth(170);
            tv_type.setHeight(52);
            tv_type.setGravity(Gravity.CENTER);
            // Copy of i because the anonymous listener can capture only effectively final locals.
            final int finalI = i;
            tv_type.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Walks every chip. The one whose tag equals the clicked category id is
                    // highlighted and supplies oversee_type_id and the due time; every other chip
                    // is reset. Example: with three categories and the second clicked, j = 1
                    // matches, so both values come from types.get(1), and chips 0 and 2 go back to
                    // line_bg.
                    for (int j=0;j<ll_type.getChildCount();j++){
                        if (types.get(finalI).oversee_type_id.equals(ll_type.getChildAt(j).getTag())){
                            ((TextView)ll_type.getChildAt(j)).setBackgroundResource(R.drawable.blue_bg);
                            ((TextView)ll_type.getChildAt(j)).setTextColor(getResources().getColor(R.color.white));
                            oversee_type_id=types.get(finalI).oversee_type_id;
                            // Choosing a category overwrites any due time picked earlier with that
                            // category's default time.
                            tv_expect_complete_time.setText(TimeUtil.parseTime(types.get(j).time,TimeUtil.ZI_YMD_HMS));
                            expect_complete_time=types.get(j).time;
                        }else {
                            ((TextView)ll_type.getChildAt(j)).setBackgroundResource(R.drawable.line_bg);
                            ((TextView)ll_type.getChildAt(j)).setTextColor(getResources().getColor(R.color.gray_normal));
                        }
                    }
                }
            });

            // The first chip gets a 20 dp left margin and the others 50 dp; all have 2 px on the
            // other three sides.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
            // The first chip starts highlighted, which matches the defaults set after the loop.
            if (i==0){
                tv_type.setBackgroundResource(R.drawable.blue_bg);
                tv_type.setTextColor(getResources().getColor(R.color.white));
                lp.setMargins(Util.dip2px(context, 20), 2, 2, 2);
            }else {
                tv_type.setBackgroundResource(R.drawable.line_bg);
                tv_type.setTextColor(getResources().getColor(R.color.gray_normal));
                lp.setMargins(Util.dip2px(context, 50), 2, 2, 2);
            }
            tv_type.setLayoutParams(lp);
            ll_type.addView(tv_type);
        }
        // Defaults match the highlighted first chip: its id and its default completion time,
        // unless a loaded record has already set them.
        if (overseeDetail==null){
            oversee_type_id=types.get(0).oversee_type_id;
        }
        if (expect_complete_time==null){
            tv_expect_complete_time.setText(TimeUtil.parseTime(types.get(0).time,TimeUtil.ZI_YMD_HMS));
            expect_complete_time=types.get(0).time;
        }
    }

    private void initData() {
        selected(tv_yiban);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case TO_XIANGCE:
                    // Album and camera results are both turned into a local file path by
                    // AlbumUtils. They are added with an empty mime id because they are not on the
                    // server yet.
                    String path = AlbumUtils.getAlbumPath(data, context);
                    addPicView(path,"");
                    break;
                case TO_ZHAOXIANGJI:
                    String photoPath = AlbumUtils.getPhoto(data, context);
                    addPicView(photoPath,"");
                    break;
                case FAQI:
                    // FAQI returns a single originator, as an id and a display name.
                    originator=data.getStringExtra("originator");
                    originator_name=data.getStringExtra("originator_name");
                    tv_faqi.setText(originator_name);
                    break;
                case CHULI:
                    // CHULI returns the whole selection, so the previous rows and upload entries
                    // are cleared and rebuilt, not merged.
                    selectDepartmentList= (ArrayList<Perform>) data.getSerializableExtra("selectDepartmentList");
                    selectPeopleList= (ArrayList<Perform>) data.getSerializableExtra("selectPeopleList");
                    performList.clear();
                    uploaddatas.clear();
                    if (selectDepartmentList!=null&&selectDepartmentList.size()>0){
                        for (int i=0;i<selectDepartmentList.size();i++){
                            Uploaddata uploaddata=new Uploaddata();
                            // Ids arrive as strings and are parsed to int for the request; a
                            // non-numeric id throws NumberFormatException here.
                            uploaddata.department_id=Integer.parseInt(selectDepartmentList.get(i).department_id);
                            uploaddata.expect_complete_time=selectDepartmentList.get(i).expect_complete_time;
                            uploaddatas.add(uploaddata);
                        }
                        performList.addAll(selectDepartmentList);
                    }
                    if (selectPeopleList!=null&&selectPeopleList.size()>0){
                        for (int i=0;i<selectPeopleList.size();i++){
                            Uploaddata uploaddata=new Uploaddata();
                            // For people, the picker's Perform.department_id field holds the
                            // person's id, which becomes executor_id.
                            uploaddata.executor_id=Integer.parseInt(selectPeopleList.get(i).department_id);
                            uploaddata.expect_complete_time=selectPeopleList.get(i).expect_complete_time;
                            uploaddatas.add(uploaddata);
                        }
                        performList.addAll(selectPeopleList);
                    }
                    // A new adapter is set instead of notifying the old one, so the list redraws
                    // from the rebuilt performList.
                    ChuLiAdapter chuLiAdapter=new ChuLiAdapter();
                    mlv_chuli.setAdapter(chuLiAdapter);
                    break;
            }
        }
    }

    /**
     * Loads the record being edited, sending the id and type "1" as query parameters, and copies
     * it into the form fields and lists.
     */
    private void getDatas(){
        String url= ConstantUtils.overseeDetails;
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.configCurrentHttpCacheExpiry(1000);
        httpUtils.configDefaultHttpCacheExpiry(1000);
        RequestParams params = new RequestParams();
        params.addHeader("Authorization",token);
        params.addQueryStringParameter("id",id);
        params.addQueryStringParameter("type","1");
        loadStart();
        httpUtils.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                loadSuccess();
                UtilLog.e("tad",responseInfo.result.toString());
                try {
                    JSONObject json=new JSONObject(responseInfo.result);
                    String errcode=json.getString("errcode");
                    String msg=json.getString("msg");
                    if (errcode.equals("200")){
                        overseeDetail=JsonUtils.ToGson(msg,OverseeDetail.class);
                        et_supervision_title.setText(overseeDetail.overseeDetails.title);
                        et_supervision_details.setText(overseeDetail.overseeDetails.details);
                        // The record's due time replaces the default only when present; otherwise
                        // the value set by parseType stays.
                        if (overseeDetail.overseeDetails.expect_complete_time!=null){
                            expect_complete_time=overseeDetail.overseeDetails.expect_complete_time;
                            tv_expect_complete_time.setText(TimeUtil.parseTime(expect_complete_time,TimeUtil.ZI_YMD_HMS));
                        }

                        oversee_type_id=overseeDetail.overseeDetails.oversee_type_id;
                        // Entries with file_type "1" go to the picture strip with their
                        // oversee_mime_id, so that a later deletion can be reported; every other
                        // type goes to the attachment strip.
                        if (overseeDetail.overseeDetails.fileList!=null&&overseeDetail.overseeDetails.fileList.size()>0){
                            for (int i=0;i<overseeDetail.overseeDetails.fileList.size();i++){
                                if ("1".equals(overseeDetail.overseeDetails.fileList.get(i).file_type)){
                                    addPicView(overseeDetail.overseeDetails.fileList.get(i).file_url,overseeDetail.overseeDetails.fileList.get(i).oversee_mime_id);
                                }else {
                                    addPicToFileView(overseeDetail.overseeDetails.fileList.get(i));
                                }
                            }
                        }

                        // oversee_type "1" turns the switch on and sets type to "1"; any other
                        // value turns it off and sets "0".
                        if ("1".equals(overseeDetail.overseeDetails.oversee_type)){
                            iv_zhuanyue.setSelected(true);
                            iv_zhuanyue.setImageDrawable(getResources().getDrawable(R.drawable.switch_open));
                            type="1";
                        }else {
                            iv_zhuanyue.setSelected(false);
                            iv_zhuanyue.setImageDrawable(getResources().getDrawable(R.drawable.switch_close));
                            type="0";
                        }
                        // Re-highlights the chips for the record's category, relying on child i of
                        // ll_type matching types.get(i). types stays empty until getType succeeds,
                        // and in that case the loop body never runs.
                        for (int i=0;i<types.size();i++){
                            if (types.get(i).oversee_type_id.equals(oversee_type_id)){
                                ((TextView)ll_type.getChildAt(i)).setBackgroundResource(R.drawable.blue_bg);
                                ((TextView)ll_type.getChildAt(i)).setTextColor(getResources().getColor(R.color.white));
                            }else {
                                ((TextView)ll_type.getChildAt(i)).setBackgroundResource(R.drawable.line_bg);
                                ((TextView)ll_type.getChildAt(i)).setTextColor(getResources().getColor(R.color.gray_normal));
                            }
                        }

                        originator_name=overseeDetail.overseeDetails.originator_name;
                        originator=overseeDetail.overseeDetails.originator_id;
                        tv_faqi.setText(originator_name);

                        // Each child task becomes one display row and one upload entry. A
                        // non-empty executor_perform_id marks a department; otherwise executor is
                        // a person id. Example: a child with executor_perform_id "12" gives a
                        // department row and an entry with department_id 12 and executor_id 0.
                        if (overseeDetail.overseeDetails.overseeSon!=null&&overseeDetail.overseeDetails.overseeSon.size()>0){
                            for (int i=0;i<overseeDetail.overseeDetails.overseeSon.size();i++){
                                Perform perform=new Perform();
                                Uploaddata uploaddata = new Uploaddata();
                                perform.expect_complete_time=overseeDetail.overseeDetails.overseeSon.get(i).expect_complete_time;
                                uploaddata.expect_complete_time=overseeDetail.overseeDetails.overseeSon.get(i).expect_complete_time;
                                perform.user_name=overseeDetail.overseeDetails.overseeSon.get(i).executor_name;
                                perform.department_name=overseeDetail.overseeDetails.overseeSon.get(i).executor_perform;
                                if (!TextUtils.isEmpty(overseeDetail.overseeDetails.overseeSon.get(i).executor_perform_id)){
                                    perform.department_id=overseeDetail.overseeDetails.overseeSon.get(i).executor_perform_id;
                                    uploaddata.department_id= Integer.parseInt(overseeDetail.overseeDetails.overseeSon.get(i).executor_perform_id);
                                    // Departments are also kept in selectDepartmentList and people
                                    // in selectPeopleList; the people list supplies the ids extra
                                    // that onClick sends to FaqiActivity.
                                    selectDepartmentList.add(perform);
                                }else {
                                    perform.department_id=overseeDetail.overseeDetails.overseeSon.get(i).executor;
                                    uploaddata.executor_id=Integer.parseInt(overseeDetail.overseeDetails.overseeSon.get(i).executor);
                                    selectPeopleList.add(perform);
                                }
                                uploaddatas.add(uploaddata);
                                performList.add(perform);
                            }

                            // The adapter is set only when the record has child tasks; otherwise
                            // the list keeps whatever it showed before.
                            ChuLiAdapter chuLiAdapter=new ChuLiAdapter();
                            mlv_chuli.setAdapter(chuLiAdapter);
                        }
                    }else {
                        loadNoData();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    loadNoData();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                // Failures are logged with a marker suffix before the no-network state is shown.
                UtilLog.e("tag", e.toString() + "bbbb");
                loadNonet();
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.iv_take_photo:
                showImageViewPicker();
                break;
            case R.id.tv_save:
                overseeSonAdd(-1);
                break;
            case R.id.rl_back:
                finish();
                break;
            case R.id.tv_yiban:
                // These three fixed buttons set the category id directly and change only their own
                // highlight through selected; they do not update the chips built by parseType or
                // the due time.
                oversee_type_id="1";
                selected(tv_yiban);
                break;
            case R.id.tv_fuza:
                oversee_type_id="2";
                selected(tv_fuza);
                break;
            case R.id.tv_jiaji:
                oversee_type_id="3";
                selected(tv_jiaji);
                break;
            case R.id.iv_add_attachment:
                showThridAttachment();
                break;
            case R.id.tv_expect_complete_time:
                showTimePicker();
                break;
            case R.id.tv_submit_assign:
                overseeSonAdd(1);
                break;
            case R.id.iv_zhuanyue:
                // The toggle flips the selection state, the icon and type together, so the three
                // stay consistent.
                if (iv_zhuanyue.isSelected()){
                    iv_zhuanyue.setSelected(false);
                    iv_zhuanyue.setImageDrawable(getResources().getDrawable(R.drawable.switch_close));
                    type="0";
                }else {
                    iv_zhuanyue.setSelected(true);
                    iv_zhuanyue.setImageDrawable(getResources().getDrawable(R.drawable.switch_open));
                    type="1";
                }
                break;
            case R.id.iv_faqi:
                Intent intent = new Intent(context,FaqiActivity.class);
                intent.putExtra("permission",permission);
                // The ids of the people already chosen as handlers are passed as the ids extra.
                if (selectPeopleList!=null&&selectPeopleList.size()>0){
                    ArrayList<String> ids =new ArrayList<String>();
                    for (int i=0;i<selectPeopleList.size();i++){
                        ids.add(selectPeopleList.get(i).department_id);
                    }
                    intent.putStringArrayListExtra("ids",ids);
                }
                startActivityForResult(intent,FAQI);
                break;
            case R.id.iv_chuli:
                Intent chuli = new Intent(context,PerformDepartmentActivity.class);
                // The originator id, when set, goes to the handler picker as ids, together with
                // the current due time as deadline, which may be null.
                if (!TextUtils.isEmpty(originator)){
                    ArrayList<String> ids =new ArrayList<String>();
                    ids.add(originator);
                    chuli.putStringArrayListExtra("ids",ids);
                }
                chuli.putExtra("deadline",expect_complete_time);
                startActivityForResult(chuli,CHULI);
                break;
        }
    }
    /***
     * 第三方弹出框
     */
    private void showThridAttachment() {
        pw = new PopupWindow(context);
        View view = View.inflate(context, R.layout.pw_cad_design, null);
        Util.getScreenWidth(context);
        pw.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
        pw.setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
        pw.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                Util.setScreenAlpha(LBAddInstructionActivity.this,1.0f);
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
                // Each shortcut closes the popup first, then tries to launch the named package.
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
        // A background drawable is set so that the focusable popup can be dismissed by touches
        // outside it and by the back key.
        pw.setBackgroundDrawable(new BitmapDrawable());
        pw.setFocusable(true);
        pw.setOutsideTouchable(true);
        pw.setAnimationStyle(R.style.PopupwindowBottomAnimation);
        // Anchored to ll_all at the bottom, shifted 20 px to the left.
        pw.showAtLocation(ll_all, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, -20, 0);
        pw.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                Util.setScreenAlpha(LBAddInstructionActivity.this, 1.0f);
            }
        });
    }

    /***
     * 打开指定第三方应用
     */
    public void openThird(String appName) {
        // Saves a value under third_attachment in SpUtils before launching. If the package has no
        // launch intent, for example when it is not installed, a toast is shown instead.
        SpUtils.getInstance(context).save("third_attachment","lbpishi");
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
        String path = intent.getStringExtra("path");
        String type = intent.getStringExtra("type");
        attachmentList.add(path);
        this.addAttachment(path, type);
    }
    /***
     * 添加附件View
     */
    private void addAttachment(final String path,final String type) {
        // Adds a view for a local attachment. The label is the last path segment; type "1" loads
        // the file itself as a thumbnail through BitmapUtils, other known codes pick a fixed icon,
        // and an empty or unknown type keeps the layout's own image.
        ArrayList<String> urllist=new ArrayList<>();
        ArrayList<String> namelist=new ArrayList<>();
        urllist.add(path);
        namelist.add(type);

        BitmapUtils bitmapUtils =new BitmapUtils(context);
        View view = LayoutInflater.from(context).inflate(R.layout.base_item_attachment, null);
        ImageView iv=(ImageView) view.findViewById(R.id.iv_task_content);
        TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
        LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(Util.dip2px(context, 60), Util.dip2px(context, 60));
        params.rightMargin=Util.dip2px(context, 10);
        // The tag is the view's position in ll_attachment, which is also its index in
        // attachmentList.
        view.setTag(ll_attachment.getChildCount());

        iv.setScaleType(ImageView.ScaleType.FIT_XY);
        // Example: a path ending in /docs/report.pdf is labelled report.pdf.
        String strs[]=path.split("/");
        tv_name.setText(""+strs[strs.length-1]);
        if (!StringUtil.isNullOrEmpty(type)) {
            if (type.equals("1")){
                bitmapUtils.configDefaultLoadingImage(R.drawable.history_jpg);
                bitmapUtils.configDefaultLoadFailedImage(R.drawable.history_jpg);
                bitmapUtils.display(iv, path);
            }else if (type.equals("2")){
                iv.setImageDrawable(getResources().getDrawable(R.drawable.history_wav));
            }else if (type.equals("3")){
                iv.setImageDrawable(getResources().getDrawable(R.drawable.history_mp3));
            }else if (type.equals("4")){
                iv.setImageDrawable(getResources().getDrawable(R.drawable.history_doc));
            }else if (type.equals("5")){
                iv.setImageDrawable(getResources().getDrawable(R.drawable.history_pdf));
            }else if (type.equals("6")){

                iv.setImageDrawable(getResources().getDrawable(R.drawable.history_cad));
            }else if (type.equals("7")){
                iv.setImageDrawable(getResources().getDrawable(R.drawable.history_html));
            }else if (type.equals("8")){
                iv.setImageDrawable(getResources().getDrawable(R.drawable.history_html));

            }else if (type.equals("9")){
                iv.setImageDrawable(getResources().getDrawable(R.drawable.history_xls));
            }else if (type.equals("0")){
                iv.setImageDrawable(getResources().getDrawable(R.drawable.history_doc));
            }
        }

        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                Util.showDialog(context, "是否删除?", "是", "否", new DialogButtonOnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // After removal the remaining views are retagged 0 to n-1 so that the tags
                        // keep matching attachmentList indexes. Example: with views tagged 0, 1
                        // and 2, deleting tag 1 removes attachmentList[1] and retags the last view
                        // to 1.
                        int index = (int)view.getTag();
                        ll_attachment.removeView(view);
                        attachmentList.remove(index);
                        for (int i=0;i<ll_attachment.getChildCount();i++){
                            ll_attachment.getChildAt(i).setTag(i);
                        }
                    }
                },new DialogButtonOnClickListener() {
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
                // Only type codes "4", "9" and "5" open a viewer, each by file URI with a fixed
                // MIME type; a tap on any other type does nothing.
                if ("4".equals(type)){
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    Uri uri = Uri.fromFile(new File(path));
                    intent.setDataAndType(uri, "application/msword");
                    startViewer(intent);
                }else if("9".equals(type)){
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    Uri uri = Uri.fromFile(new File(path));
                    intent.setDataAndType(uri, "application/vnd.ms-excel");
                    startViewer(intent);
                }else if ("5".equals(type)){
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


    /***
     * 添加附件View
     */
    private void addPicToFileView(final OverseeDetail.OverseeDetails.OverFile overFile) {
        // Adds a view for an attachment already stored on the server. Unlike addAttachment, it
        // appends the url to attachmentList itself, and it sets an icon only when the url starts
        // with http.
        attachmentList.add(overFile.file_url);
        ArrayList<String> urllist=new ArrayList<>();
        ArrayList<String> namelist=new ArrayList<>();
        // urllist and namelist hold the single url and file name that the tap handler passes to
        // Util.openFileListActivity.
        urllist.add(overFile.file_url);
        namelist.add(overFile.file_name);
        BitmapUtils bitmapUtils =new BitmapUtils(context);
        View view = LayoutInflater.from(context).inflate(R.layout.base_item_attachment, null);
        ImageView iv=(ImageView) view.findViewById(R.id.iv_task_content);
        TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
        LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(Util.dip2px(context, 60), Util.dip2px(context, 60));
        params.rightMargin=Util.dip2px(context, 10);
        view.setTag(ll_attachment.getChildCount());
        iv.setScaleType(ImageView.ScaleType.FIT_XY);
        tv_name.setText(""+overFile.file_name);
        if (!StringUtil.isNullOrEmpty(overFile.file_url)&&overFile.file_url.startsWith("http")) {
            if (overFile.file_type.equals("1")){
                bitmapUtils.configDefaultLoadingImage(R.drawable.history_jpg);
                bitmapUtils.configDefaultLoadFailedImage(R.drawable.history_jpg);
                bitmapUtils.display(iv, overFile.file_url);
            }else if (overFile.file_type.equals("2")){
                iv.setImageDrawable(getResources().getDrawable(R.drawable.history_wav));
            }else if (overFile.file_type.equals("3")){
                iv.setImageDrawable(getResources().getDrawable(R.drawable.history_mp3));
            }else if (overFile.file_type.equals("4")){
                iv.setImageDrawable(getResources().getDrawable(R.drawable.history_doc));
            }else if (overFile.file_type.equals("5")){
                iv.setImageDrawable(getResources().getDrawable(R.drawable.history_pdf));
            }else if (overFile.file_type.equals("6")){

                iv.setImageDrawable(getResources().getDrawable(R.drawable.history_cad));
            }else if (overFile.file_type.equals("7")){
                iv.setImageDrawable(getResources().getDrawable(R.drawable.history_html));
            }else if (overFile.file_type.equals("8")){
                iv.setImageDrawable(getResources().getDrawable(R.drawable.history_html));

            }else if (overFile.file_type.equals("9")){
                iv.setImageDrawable(getResources().getDrawable(R.drawable.history_xls));
            }else if (overFile.file_type.equals("0")){
                iv.setImageDrawable(getResources().getDrawable(R.drawable.history_doc));
            }
        }

        // 附件长按删除
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                Util.showDialog(context, "是否删除?", "是", "否", new DialogButtonOnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Removes the view by position, retags the rest, and records the server
                        // mime id in file_ids so that the next save reports the deletion; a
                        // non-numeric mime id throws at the parse.
                        int index = (int)view.getTag();
                        ll_attachment.removeViewAt(index);
                        attachmentList.remove(index);
                        for (int i=0;i<ll_attachment.getChildCount();i++){
                            ll_attachment.getChildAt(i).setTag(i);
                        }
                        file_ids.add(Integer.parseInt(overFile.oversee_mime_id));
                    }
                },new DialogButtonOnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });
                return true;
            }
        });
        // 附件点击查看
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tap opens a viewer chosen by file_type. Pictures go full-screen as a
                // one-item list, PDFs open MivaNorPdfActivity with the url and mime id, the other
                // types go to Util.openFileListActivity with a mode number per type, and "0" does
                // nothing.
                if ("0".equals(overFile.file_type)){
                }else if ("1".equals(overFile.file_type)){
                    Intent intent = new Intent(context,PicFullScreenShowActivity.class);
                    Bundle bundle = new Bundle();
                    List<String> list = new ArrayList<>();
                    list.add(overFile.file_url);
                    bundle.putSerializable("imgPath", (Serializable) list);
                    bundle.putInt("startIndex", 0);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }else if ("2".equals(overFile.file_type)){
                   Util.openFileListActivity(context,1,urllist,namelist);
                }else if ("3".equals(overFile.file_type)){
                    Util.openFileListActivity(context,1,urllist,namelist);
                }else if ("4".equals(overFile.file_type)){
                    Util.openFileListActivity(context,3,urllist,namelist);
                }else if ("5".equals(overFile.file_type)){
                    Intent intent=new Intent(context, MivaNorPdfActivity.class);
                    intent.putExtra("url_path",overFile.file_url);
                    intent.putExtra("mime_id",overFile.oversee_mime_id);
                    intent.putExtra("modulel",("4"));
                    intent.putExtra("cando_pdf",true);
                    startActivity(intent);
                }else if ("6".equals(overFile.file_type)){
                    Util.openFileListActivity(context,7,urllist,namelist);
                }else if ("7".equals(overFile.file_type)){
                    Util.openFileListActivity(context,6,urllist,namelist);
                }else if ("8".equals(overFile.file_type)){
                    Util.openFileListActivity(context,6,urllist,namelist);
                }else if ("9".equals(overFile.file_type)){
                    Util.openFileListActivity(context,5,urllist,namelist);
                }
            }
        });
        ll_attachment.addView(view);
    }


    /***
     * 子任务添加
     */
    private void overseeSonAdd(int status) {
        String url= ConstantUtils.overseeSonAdd;
        Map<String, String> map = new HashMap<>();
        if (!TextUtils.isEmpty(et_supervision_title.getText())){
            map.put("title",et_supervision_title.getText().toString());
            if (expect_complete_time!=null){
                map.put("expectCompleteTime",expect_complete_time);
                if (originator!=null){
                    map.put("originator",originator);
                }else {
                    if (status==1){
                        ToastUtils.shortgmsg(context,"发起人不能为空");
                        return;
                    }
                }
                if (performList!=null&&performList.size()>0){
                    // performList only drives the check; the value sent is uploaddatas, which is
                    // always filled in step with it.
                    map.put("performList", JsonUtils.toJSonStr(uploaddatas));
                }else {
                    if (status==1){
                        ToastUtils.shortgmsg(context,"处理方不能为空");
                        return;
                    }
                }
                if (!TextUtils.isEmpty(id)){
                    map.put("id", id);
                }
                map.put("type", type);
                map.put("oversee_type_id", oversee_type_id);
                map.put("task_type", "2");
                map.put("status", status + "");
                map.put("is_distribute", "1");
                // file_ids is left out when nothing on the server was deleted.
                if (file_ids.size() > 0) {
                    map.put("file_ids", JsonUtils.toJSonStr(file_ids));
                }
                //添加文件
                ArrayList<File> list = new ArrayList<>();
                List<String> listName = new ArrayList<>();
                // Only local paths are uploaded; entries beginning with http are already on the
                // server. listName is filled in the same order as list, giving each uploaded file
                // its last path segment as its name. Example: a picList with one server url and
                // /sdcard/a.jpg adds only a.jpg.
                for (int i = 0; i < picList.size(); i++) {
                    if (!picList.get(i).startsWith("http")){
                        list.add(new File(picList.get(i)));
                        String strs[] = picList.get(i).split("/");
                        listName.add(strs[strs.length - 1]);
                    }
                }
                // Attachments follow the pictures in both list and listName.
                for (int i=0;i<attachmentList.size();i++){
                    if (!attachmentList.get(i).startsWith("http")){
                        list.add(new File(attachmentList.get(i)));
                        String strs[] = attachmentList.get(i).split("/");
                        listName.add(strs[strs.length - 1]);
                    }
                }
                if (listName.size()>0){
                    map.put("file_name",JsonUtils.toJSonStr(listName));
                }

                // Only a submit with empty details asks for confirmation; the first dialog button
                // cancels and the second sends anyway.
                if (status==1){
                    if (TextUtils.isEmpty(et_supervision_details.getText())){
                        Util.showDialog(context, "未输入详情，是否继续发送", "取消", "发送", new DialogButtonOnClickListener() {
                            @Override
                            public void onClick(View v) {

                            }
                        }, new DialogButtonOnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // url, map and list can be captured by the listener because they
                                // are effectively final locals.
                                send(url,map, list);
                            }
                        });
                    }else {
                        send(url,map, list);
                    }
                }else {
                    send(url,map, list);
                }
            }else {
                ToastUtils.shortgmsg(context,"预计时间不能为空");
            }
        }else {
            ToastUtils.shortgmsg(context,"标题不能为空");
        }

    }

    /**
     * Adds details, shows a progress dialog, and posts the map as form fields plus the files under
     * the part name addFiles, with the token as the Authorization header. On errcode "200" the
     * activity returns RESULT_OK with its starting intent and finishes; any other errcode shows
     * the server's msg, and a body that cannot be parsed shows an upload-failure toast.
     */
    private void send(String url,Map<String, String> map,ArrayList<File> list){
        map.put("details", et_supervision_details.getText().toString());
        final Dialog dialog = Util.createProgressDialog(context, "正在上传...");
        Util.showDialog(dialog, context);
        // Created on first use; later sends reuse the same queue.
        if (mQueue == null) {
            mQueue = Volley.newRequestQueue(context);
        }
        MultipartRequest request = new MultipartRequest(url,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Network and timeout errors dismiss the dialog and show a connectivity
                        // toast; the form keeps its contents, so the user can send again.
                        dialog.dismiss();
                        ToastUtils.shortgmsg(context, "请检查网络连接是否异常");
                    }
                }, new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                UtilLog.e("tag", "返回的结果" + response);
                dialog.dismiss();
                try {
                    JSONObject json = new JSONObject(response.toString());
                    String errcode = json.getString("errcode");
                    String msg = json.getString("msg");
                    if ("200".equals(errcode)) {
                        ToastUtils.shortgmsg(context, "上传成功");
                        Intent intent = getIntent();
                        setResult(RESULT_OK,intent);
                        finish();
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
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization", token);
                return headers;
            }
        };
        // 10 秒超时，不重试
        request.setRetryPolicy(new DefaultRetryPolicy(10000, 0, 1.0f));
        mQueue.add(request);
    }

    private void bindListener() {
        // Every control routes to this activity's onClick; this must run after bindViews, because
        // before it the view fields are still null.
        iv_take_photo.setOnClickListener(this);
        rl_back.setOnClickListener(this);
        tv_save.setOnClickListener(this);
        tv_submit_assign.setOnClickListener(this);
        tv_expect_complete_time.setOnClickListener(this);
        tv_yiban.setOnClickListener(this);
        tv_fuza.setOnClickListener(this);
        tv_jiaji.setOnClickListener(this);
        iv_zhuanyue.setOnClickListener(this);
        iv_faqi.setOnClickListener(this);
        iv_chuli.setOnClickListener(this);
        iv_add_attachment.setOnClickListener(this);
    }

    private void bindViews() {
        // Finds every view used elsewhere; it must run before bindListener and before any network
        // callback that writes to these views.
        rl_back = (RelativeLayout) findViewById(R.id.rl_back);
        ll_all = (LinearLayout) findViewById(R.id.ll_all);
        tv_title = (TextView) findViewById(R.id.tv_title);
        sv_content = (ScrollView) findViewById(R.id.sv_content);
        tv_yiban = (TextView) findViewById(R.id.tv_yiban);
        tv_fuza = (TextView) findViewById(R.id.tv_fuza);
        tv_jiaji = (TextView) findViewById(R.id.tv_jiaji);
        ll_zhuanyue = (LinearLayout) findViewById(R.id.ll_zhuanyue);
        iv_zhuanyue = (ImageView) findViewById(R.id.iv_zhuanyue);
        et_supervision_title = (EditText)findViewById(R.id.et_supervision_title);
        et_supervision_details = (EditText)findViewById(R.id.et_supervision_details);
        iv_take_photo = (ImageView)findViewById(R.id.iv_take_photo);
        hsv_pic = (HorizontalScrollView)findViewById(R.id.hsv_pic);
        ll_pic = (LinearLayout)findViewById(R.id.ll_pic);
        tv_expect_complete_time = (TextView)findViewById(R.id.tv_expect_complete_time);
        mlv_chuli = (MyListView)findViewById(R.id.mlv_chuli);
        tv_submit_assign = (TextView)findViewById(R.id.tv_submit_assign);
        tv_faqi = (TextView)findViewById(R.id.tv_faqi);
        iv_faqi = (ImageView)findViewById(R.id.iv_faqi);
        iv_chuli = (ImageView)findViewById(R.id.iv_chuli);
        iv_add_attachment = (ImageView)findViewById(R.id.iv_add_attachment);
        ll_attachment = (LinearLayout)findViewById(R.id.ll_attachment);
        ll_type = (LinearLayout)findViewById(R.id.ll_type);
        tv_save = (TextView)findViewById(R.id.tv_save);
    }

    private void fetchIntent() {
        // The token and department id come from SpUtils; permission and id come from the launching
        // intent, where a missing id means a new record.
        department_id = SpUtils.getInstance(context).getString("department_id", null);
        token = SpUtils.getInstance(context).get("token", null);
        permission = getIntent().getStringExtra("permission");
        id = getIntent().getStringExtra("id");
    }

    private void showImageViewPicker() {
        // The first dialog button opens the gallery and the second the camera; the camera is
        // refused when external storage is not mounted.
        Util.showDialog(context, "选择图片方式", "相册", "拍照", new DialogButtonOnClickListener() {
            @Override
            public void onClick(View v) {
                // 激活系统图库，选择一张图片
                Intent intent = new Intent(Intent.ACTION_PICK, null);
                // 开启一个带有返回值的Activity，请求码为TO_XIANGCE
                intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                startActivityForResult(intent, TO_XIANGCE);
            }
        }, new DialogButtonOnClickListener() {
            @Override
            public void onClick(View v) {
                if (!Environment.getExternalStorageState().equals(
                        Environment.MEDIA_MOUNTED)) {
                    ToastUtils.shortgmsg(context, "SD卡不可用！");
                    return;
                }
                // No output URI is given to the camera, so onActivityResult hands the returned
                // data intent to AlbumUtils.getPhoto.
                Intent camera = new Intent(
                        MediaStore.ACTION_IMAGE_CAPTURE);
                startActivityForResult(camera, TO_ZHAOXIANGJI);
            }
        });

    }

    /**
     * Pending choice inside the time popup; it is copied into expect_complete_time only when the
     * user confirms.
     */
    private String newTime;
    /**
     * 选择时间
     */
    private void showTimePicker() {
        // Popup with confirm, cancel and clear. newTime is reset on each opening, seeded with the
        // current due time, then updated as the picker changes. Confirming with no value falls
        // back to the current time; clearing sets the due time to null, so overseeSonAdd refuses
        // to send until another time is picked; cancelling keeps the old value.
        final PopupWindow pw_timepicker = new PopupWindow(context);
        pw_timepicker.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
        pw_timepicker.setWidth(LinearLayout.LayoutParams.MATCH_PARENT);

        View view = View.inflate(context, R.layout.pw_show_time_picker, null);
        TimePickerView tpv_base = (TimePickerView) view.findViewById(R.id.tpv_base);
        TextView tv_cancle = (TextView) view.findViewById(R.id.tv_cancle);
        TextView tv_submit = (TextView) view.findViewById(R.id.tv_submit);
        TextView tv_clear = (TextView) view.findViewById(R.id.tv_clear);
        newTime=null;
        if (expect_complete_time!=null){
            newTime=expect_complete_time;
            tpv_base.setTime(TimeUtil.parseTime(expect_complete_time,TimeUtil.ZI_YMD_HMS));
        }
        tpv_base.setOnTimeChangeListener(new TimePickerView.OnTimeChangeListener() {
            @Override
            public void getTime(String time) {
                // The picker's text is converted into the stored form used by
                // expect_complete_time.
                newTime = TimeUtil.createTime(time, TimeUtil.ZI_YMD_HMS);
            }
        });
        tv_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (newTime != null) {
                    tv_expect_complete_time.setText(TimeUtil.parseTime(newTime,TimeUtil.ZI_YMD_HMS));
                    expect_complete_time=newTime;
                } else {
                    // With nothing chosen, the current time is converted into the stored form, and
                    // the label shows the current time.
                    expect_complete_time=TimeUtil.createTime(TimeUtil.getCurTime(TimeUtil.ZI_YMD_HMS),TimeUtil.ZI_YMD_HMS);
                    tv_expect_complete_time.setText(TimeUtil.getCurTime() );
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
                tv_expect_complete_time.setText("请选择时间");
                expect_complete_time=null;
                pw_timepicker.dismiss();
            }
        });
        Util.setScreenAlpha(this, 0.7f);
        pw_timepicker.setContentView(view);
        pw_timepicker.setBackgroundDrawable(new BitmapDrawable());
        pw_timepicker.setFocusable(true);
        pw_timepicker.setOutsideTouchable(true);
        pw_timepicker.setAnimationStyle(R.style.PopupwindowBottomAnimation);
        // Anchored to sv_content at the bottom; the screen is dimmed while it shows and restored
        // by the dismiss listener.
        pw_timepicker.showAtLocation(sv_content, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        pw_timepicker.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                Util.setScreenAlpha(LBAddInstructionActivity.this, 1.0f);
            }
        });
    }

    /**
     * Resets the three fixed buttons to black and unselected, then marks the given one red and
     * selected, so exactly one of them is highlighted after each call.
     */
    private void selected(TextView text) {
        tv_yiban.setTextColor(getResources().getColor(R.color.font_black));
        tv_fuza.setTextColor(getResources().getColor(R.color.font_black));
        tv_jiaji.setTextColor(getResources().getColor(R.color.font_black));
        tv_yiban.setSelected(false);
        tv_fuza.setSelected(false);
        tv_jiaji.setSelected(false);
        text.setTextColor(getResources().getColor(R.color.font_red));
        text.setSelected(true);

    }

    /***
     * 添加图片View
     */
    private void addPicView(String picPath,String oversee_mime_id) {
        // Appends a picture to picList and ll_pic, tagged with its position. A long press deletes
        // it, reporting server pictures through file_ids; a tap opens a full-screen viewer over
        // all pictures, starting at this one.
        picList.add(picPath);
        View view = AddViewToLinearLayout.addView(context, 1, picPath);
        view.setTag(ll_pic.getChildCount());
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                Util.showDialog(context, "是否删除?", "是", "否", new DialogButtonOnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int index = (int)view.getTag();
                        // Local pictures carry an empty mime id and are not reported, because they
                        // were never uploaded.
                        if (picPath.startsWith("http")){
                            file_ids.add(Integer.parseInt(oversee_mime_id));
                        }
                        // The list entry and the view are both removed before retagging, so the
                        // tags stay equal to picList indexes.
                        picList.remove(index);
                        ll_pic.removeView(view);
                        for (int i=0;i<ll_pic.getChildCount();i++){
                            ll_pic.getChildAt(i).setTag(i);
                        }
                    }
                },new DialogButtonOnClickListener() {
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
                Intent intent = new Intent(context,PicFullScreenShowActivity.class);
                Bundle bundle = new Bundle();
                List<String> list = new ArrayList<>();
                int startIndex=0;
                // The start index is the last match, so when the same path was added twice the
                // viewer starts at the later copy. Example: for picList [x, y, x], tapping either
                // x starts at 2.
                for(int i=0;i<picList.size();i++){
                    if (picPath.equals(picList.get(i))){
                        startIndex=i;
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
     * Caches the two text views of an item_chuli row so that recycled rows skip findViewById.
     */
    static class ViewHolder {
        public TextView tv_user_name;
        public TextView tv_department_name;
        }

    /**
     * Reads performList directly on each call, so a rebuilt list shows once a new adapter is set;
     * a null name is shown as empty text.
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
            // Returns 0 for every row; the list does not use stable ids.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(LBAddInstructionActivity.this.context, R.layout.item_chuli, null);
                holder.tv_department_name = (TextView) convertView.findViewById(R.id.tv_department_name);
                holder.tv_user_name = (TextView) convertView.findViewById(R.id.tv_user_name);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            if (performList.get(position).department_name != null) {
                holder.tv_department_name.setText(performList.get(position).department_name);
            } else {
                holder.tv_department_name.setText("");
            }

            if (performList.get(position).user_name != null) {
                holder.tv_user_name.setText(performList.get(position).user_name);
            } else {
                holder.tv_user_name.setText("");
            }
            return convertView;
        }
    }
    /**
     * One handler entry as serialized by JsonUtils.toJSonStr. The code that fills it sets the due
     * time and exactly one of department_id or executor_id, leaving the other at 0.
     */
    private class Uploaddata implements Serializable {
        public String expect_complete_time;
        public int department_id;
        public int executor_id;
    }
}
