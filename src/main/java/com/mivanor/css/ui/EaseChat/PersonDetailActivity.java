/*
 * Shows another user's profile and lets the current user chat with them or add or remove them as a
 * friend. onCreate reads a user id or a phone number from the launching intent and the saved
 * token. It then fetches the profile by id or by phone over HTTP, sending the token as the
 * Authorization header. When the reply's errcode is "200", its "msg" field is mapped to
 * GetOtherUser and parseData fills the views and picks which friend buttons show. The button
 * handlers rely on getOtherUser and on the ids captured at start, so views must be bound before
 * any response arrives.
 */
package com.mivanor.css.ui.EaseChat;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hyphenate.chat.EMClient;
import com.hyphenate.exceptions.HyphenateException;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.mivanor.css.R;
import com.mivanor.css.bean.GetOtherUser;
import com.mivanor.css.easeui.chatui.ChatActivity;
import com.mivanor.css.ui.BaseActivity;
import com.mivanor.css.utils.ConstantUtils;
import com.mivanor.css.utils.JsonUtils;
import com.mivanor.css.utils.SpUtils;
import com.mivanor.css.utils.ToastUtils;
import com.mivanor.css.utils.UtilLog;
import com.mivanor.css.view.CircleImageView;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonDetailActivity extends BaseActivity{
    private TextView tv_qrcode;
    private CircleImageView civ_user_pic;//用户头像
    private TextView tv_user_name;//用户姓名
    private TextView tv_user_type;//用户职务
    private TextView tv_unit_name;//单位名称
    private ImageView iv_work_scor_star1;
    private ImageView iv_work_scor_star2;
    private ImageView iv_work_scor_star3;
    private ImageView iv_work_scor_star4;
    private ImageView iv_work_scor_star5;
    private TextView tv_appraise_score; //平均总分
    private LinearLayout ll_peoson_info;
    private LinearLayout ll_history_score_desc;
    private LinearLayout ll_history_project;
    /**
     * Read from shared preferences in fetchIntent and sent as the Authorization header on every
     * request here; it may be null if nothing was saved.
     */
    private String token;//token
    /**
     * Set only when the launcher passed a "user_id" extra; when non-null it takes priority over
     * phone for loading, chatting and deleting.
     */
    private String user_id;//用户id
    private TextView tv_send_msg;
    private TextView tv_add_friend;
    /**
     * Filled by whichever lookup succeeds; stays null until a response with errcode "200" is
     * parsed.
     */
    private GetOtherUser getOtherUser;
    private TextView tv_delete_friend;
    /**
     * Set when the launcher passed a "phone" extra, as SearchPersonActivity does.
     */
    private String phone;//用户电话号码
    private LocalBroadcastManager broadcastManager;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setViewTitleAndLoad(R.layout.activity_person_detail);
        // The extras must be read before the branch below chooses a lookup, and views must be
        // bound before any response can reach parseData.
        fetchIntent();
        bindViews();
        bindListener();
        initData();
        // With neither extra present no request is made and the page keeps its initial layout.
        if(user_id!=null){
            getData();
        }else if(phone!=null){
            findUserByPhone();
        }
    }

    /**
     * 根据电话号码查询用户信息
     */
    private void findUserByPhone() {
        //根据电话号码
        String url = ConstantUtils.findUserByPhone+"/"+phone;
        // The lookup URL is the base path with the phone number appended after a slash.
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addHeader("Authorization", token);
        loadStart();
        httpUtils.send(HttpRequest.HttpMethod.GET, url,params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                loadSuccess();
                UtilLog.e("tag",responseInfo.result.toString());
                try {
                    JSONObject json=new JSONObject(responseInfo.result);
                    String errcode = json.getString("errcode");
                    String msg = json.getString("msg");
                    // errcode arrives as a string, so it is compared with the text "200"; the
                    // profile itself is a JSON string nested in "msg".
                    if(errcode.equals("200")){
                        getOtherUser = JsonUtils.ToGson(msg, GetOtherUser.class);
                        parseData();
                    }else{
                        // A non-200 reply, such as an unknown number, shows the no-data view
                        // rather than the no-network view.
                        loadNoData();
                    }
                } catch (JSONException e) {
                    // loadSuccess has already run, so a malformed body shows the no-data view,
                    // as a failed lookup does.
                    e.printStackTrace();
                    loadNoData();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                // A transport failure on the phone lookup also shows the no-data view, with no
                // toast, unlike getData.
                loadNoData();
            }
        });
    }

    private void getData() {
        loadStart();
        //请求网络，获取数据
        String url=ConstantUtils.getOtherUser+"/"+user_id;
        // The profile URL is the base path with user_id appended after a slash.
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addHeader("Authorization", token);
        httpUtils.send(HttpRequest.HttpMethod.GET, url,params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException e, String s) {
                // A failed request shows the no-network view and a toast asking the user to check
                // the network.
                loadNonet();//显示无网络界面
                UtilLog.e("tag",e.toString());
                ToastUtils.shortgmsg(context,"网络连接异常，请检查网络是否可用");
            }
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                UtilLog.e("tag",responseInfo.result.toString());
                // loadSuccess runs before parsing, so each error branch below must replace it with
                // the no-network view.
                loadSuccess();
                try {
                    JSONObject json=new JSONObject(responseInfo.result);
                    String errcode = json.getString("errcode");
                    String msg = json.getString("msg");
                    if(errcode.equals("200")){
                        getOtherUser = JsonUtils.ToGson(msg, GetOtherUser.class);
                        parseData();
                    }else{
                        // A non-200 reply is handled exactly like a network failure on this path.
                        loadNonet();//显示无网络界面
                        ToastUtils.shortgmsg(context,"网络连接异常，请检查网络是否可用");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    loadNonet();//显示无网络界面
                    ToastUtils.shortgmsg(context,"网络连接异常，请检查网络是否可用");
                }
            }
        });
    }

    /**
     * 解析网络请求的数据
     */
    private void parseData() {
        // The avatar is loaded only when the URL is non-empty; the placeholder drawable shows
        // while loading and if loading fails.
        if(getOtherUser.user.user_pic!=null&&!(getOtherUser.user.user_pic==null||getOtherUser.user.user_pic.equals(""))){
            //用户头像加载
            BitmapUtils bitmapUtils = new BitmapUtils(context);
            bitmapUtils.configDefaultLoadFailedImage(R.drawable.employee_avatar);//加载失败的显示的图片
            bitmapUtils.configDefaultLoadingImage(R.drawable.employee_avatar);//默认
            bitmapUtils.display(civ_user_pic, getOtherUser.user.user_pic);
        }
        //用户姓名
        tv_user_name.setText(getOtherUser.user.name);
        //用户职务
        tv_user_type.setText(getOtherUser.user.title);
        //用户所在单位名称
        tv_unit_name.setText(getOtherUser.user.unit_name);
        // The integer score is shown with the "分" suffix, for example 4 becomes "4分".
        tv_appraise_score.setText(getOtherUser.user.appraise_score+"分");
        //工作评分
        int score = getOtherUser.user.appraise_score;
        // appraise_score is an int, so the bands select stars by whole value: 1 lights one star, 3
        // falls in 2.5–3.5 and lights three, 5 lights all five; 0, negatives and values above 5
        // light none.
        if(score!=0){
            if(score>0.0 && score<1.5){
                iv_work_scor_star1.setSelected(true);
            } else if(score>=1.5 && score<2.5){
                iv_work_scor_star1.setSelected(true);
                iv_work_scor_star2.setSelected(true);
            }else if(score>=2.5 && score<3.5){
                iv_work_scor_star1.setSelected(true);
                iv_work_scor_star2.setSelected(true);
                iv_work_scor_star3.setSelected(true);
            }else if(score>=3.5 && score<4.5){
                iv_work_scor_star1.setSelected(true);
                iv_work_scor_star2.setSelected(true);
                iv_work_scor_star3.setSelected(true);
                iv_work_scor_star4.setSelected(true);
            }else if(score>=4.5 && score<=5){
                iv_work_scor_star1.setSelected(true);
                iv_work_scor_star2.setSelected(true);
                iv_work_scor_star3.setSelected(true);
                iv_work_scor_star4.setSelected(true);
                iv_work_scor_star5.setSelected(true);
            }
        }
        // Only is_friend == 1 counts as a friend; friends get delete and message buttons, everyone
        // else gets only the add button.
        if (getOtherUser.user.is_friend == 1) {
            tv_delete_friend.setVisibility(View.VISIBLE);
            //显示删除好友按钮
            tv_add_friend.setVisibility(View.GONE);
            tv_send_msg.setVisibility(View.VISIBLE);
        } else {
            tv_delete_friend.setVisibility(View.GONE);
            //显示添加好友按钮
            tv_add_friend.setVisibility(View.VISIBLE);
            tv_send_msg.setVisibility(View.GONE);
        }
    }

    private void initData() {
        setBaseTitle("个人详情");
    }

    private void bindListener() {
        tv_qrcode.setOnClickListener(this);
        ll_peoson_info.setOnClickListener(this);
        ll_history_score_desc.setOnClickListener(this);
        ll_history_project.setOnClickListener(this);
        tv_add_friend.setOnClickListener(this);
        tv_delete_friend.setOnClickListener(this);
        tv_send_msg.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_qrcode:
                showQrcode();
                break;
            case R.id.tv_send_msg:
                // On the id path the intent's user_id is used; on the phone path the id comes from
                // the loaded profile.
                Intent intent = new Intent(context, ChatActivity.class);
                if (user_id != null) {
                    intent.putExtra("userId", user_id);
                } else {
                    intent.putExtra("userId", getOtherUser.user.user_id);
                }
                startActivity(intent);
                // This page closes after opening the chat, so going back from the chat skips it.
                finish();
                break;
            case R.id.tv_add_friend:
                //添加好友
                addFriend();
                break;
            case R.id.tv_delete_friend:
                //删除好友
                deleteFriend();
                break;
        }
    }

    /**
     * 删除好友
     */
    private void deleteFriend() {
        //根据后台接口进行删除好友
            String friendId = user_id != null ? user_id : getOtherUser.user.user_id;
            // The same id choice as in onClick: the intent's user_id if present, otherwise the
            // looked-up user's id, appended to the delete URL.
            String url=ConstantUtils.deletefriend+"/"+friendId;
            HttpUtils httpUtils = new HttpUtils();
            RequestParams params = new RequestParams();
            params.addHeader("Authorization",token);
            httpUtils.send(HttpRequest.HttpMethod.DELETE,url , params,new RequestCallBack<String>() {
                @Override
                public void onFailure(HttpException e, String s) {
                    // A transport failure only shows a toast; the page stays open and the friend
                    // state is unchanged.
                    ToastUtils.imgmsg(context,"删除失败",false);
                }
                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    try {
                        JSONObject json=new JSONObject(responseInfo.result);
                        String errcode = json.getString("errcode");
                        String msg = json.getString("msg");
                        if(errcode.equals("200")){
                            ToastUtils.imgmsg(context,"删除成功",true);
                            // Local broadcast so other screens in this app listening for
                            // "action_contact_changed" can refresh their contact lists.
                            broadcastManager = LocalBroadcastManager.getInstance(context);
                            broadcastManager.sendBroadcast(new Intent("action_contact_changed"));
                            Intent intent = getIntent();
                            // RESULT_OK with the original intent tells the launching screen that
                            // the contact was removed before this page closes.
                            setResult(RESULT_OK,intent);
                            finish();
                        }else{
                            // On a non-200 reply the server's own msg text is shown as the error.
                            ToastUtils.imgmsg(context,msg,false);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        ToastUtils.imgmsg(context,"删除失败",false);
                    }
                }
            });
    }

    /**
     * 添加好友
     */
    private void addFriend() {
        try {
            // Sends the friend request through the chat SDK with a fixed greeting, always using
            // the id from the loaded profile.
            EMClient.getInstance().contactManager().addContact(getOtherUser.user.user_id, "加个好友吧");
            ToastUtils.imgmsg(context,"申请已发送",true);
            // The page closes right after the request is sent; approval happens outside this
            // screen.
            finish();
        } catch (HyphenateException e) {
            e.printStackTrace();
            UtilLog.e("tag",e.getMessage());
            // The SDK error message is shown to the user as it stands.
            ToastUtils.shortgmsg(context,""+e.getMessage());
        }
    }

    private void showQrcode() {
    }

    private void bindViews() {
        // Each cast must match the view type declared in activity_person_detail, or the cast fails
        // when the page is created.
        tv_qrcode = (TextView) findViewById(R.id.tv_qrcode);
        civ_user_pic = (CircleImageView) findViewById(R.id.civ_user_pic);
        tv_user_name = (TextView) findViewById(R.id.tv_user_name);
        tv_user_type = (TextView) findViewById(R.id.tv_user_type);
        tv_unit_name = (TextView) findViewById(R.id.tv_unit_name);
        iv_work_scor_star1 = (ImageView) findViewById(R.id.iv_work_scor_star1);
        iv_work_scor_star2 = (ImageView) findViewById(R.id.iv_work_scor_star2);
        iv_work_scor_star3 = (ImageView) findViewById(R.id.iv_work_scor_star3);
        iv_work_scor_star4 = (ImageView) findViewById(R.id.iv_work_scor_star4);
        iv_work_scor_star5 = (ImageView) findViewById(R.id.iv_work_scor_star5);
        tv_appraise_score = (TextView) findViewById(R.id.tv_appraise_score);
        ll_peoson_info = (LinearLayout) findViewById(R.id.ll_peoson_info);
        ll_history_score_desc = (LinearLayout) findViewById(R.id.ll_history_score_desc);
        ll_history_project = (LinearLayout) findViewById(R.id.ll_history_project);
        tv_send_msg = (TextView) findViewById(R.id.tv_send_msg);
        tv_add_friend = (TextView) findViewById(R.id.tv_add_friend);
        tv_delete_friend = (TextView) findViewById(R.id.tv_delete_friend);
    }

    private void fetchIntent() {
        // Either extra may be absent; onCreate uses user_id first, then phone.
        user_id = getIntent().getStringExtra("user_id");
        phone = getIntent().getStringExtra("phone");
        token = SpUtils.getInstance(context).getString("token", null);
    }
}
