package com.mivanor.css.ui.EaseChat;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.hyphenate.easeui.domain.EaseUser;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.mivanor.css.R;
import com.mivanor.css.bean.GetOtherUser;
import com.mivanor.css.easeui.bean.InviteMessage;
import com.mivanor.css.easeui.db.InviteMessgeDao;
import com.mivanor.css.easeui.db.MivaNorUserDao;
import com.mivanor.css.ui.BaseActivity;
import com.mivanor.css.utils.ConstantUtils;
import com.mivanor.css.utils.JsonUtils;
import com.mivanor.css.utils.SpUtils;
import com.mivanor.css.utils.ToastUtils;
import com.mivanor.css.utils.UtilLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 申请与通知
 */
public class NewMessageActivity extends BaseActivity {

    private ListView lv_new_message;
    //以下为 申请与通知对象列表的内容。
    private List<InviteMessage> inviteMessages = new ArrayList<InviteMessage>();
    private String token;

    MivaNorUserDao dao = new MivaNorUserDao(context);
    InviteMessgeDao inviteMessgeDao = new InviteMessgeDao(context);

    ContentValues values = new ContentValues();

    private InviteMessageAdapter inviteMessageAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setViewTitleAndLoad(R.layout.activity_new_message);

        setBaseTitle("申请与通知");
        // The token must be read before initData, because getPersion sends it as the Authorization
        // header.
        fetchIntent();
        // Must run before initData, which calls notifyDataSetChanged on the adapter created here.
        bindViews();
        initData();
    }

    private void initData() {


        List<InviteMessage> list = new ArrayList<>();


        // Replaces the empty list above with every stored invite message.
        list = inviteMessgeDao.getMessagesList();
        //获取自己的id
        String myUserId = SpUtils.getInstance(context).getString("user_id", null);

        MivaNorUserDao dao = new MivaNorUserDao(context);
        //遍历过滤自己的id
        for (int i = 0; i < list.size(); i++) {

            // Messages sent by this user are skipped. With no stored user_id, equals(null) is
            // false and every message is kept.
            if (!(list.get(i).getFrom().equals(myUserId))) {

                inviteMessages.add(list.get(i));
            }
        }

        //获取from的名字，本地没有时从网络获取
        for (int j = 0; j < inviteMessages.size(); j++) {

            // Names come from the local user table first. Missing senders are fetched
            // asynchronously, and getView reads the table again on each bind, so storing the user
            // in the callback is enough.
            EaseUser user = dao.getUser(inviteMessages.get(j).getFrom());
            if (user != null) {
                inviteMessages.get(j).setToUserName(user.getUsername());//设置名字

            } else {
                //请求用户信息并存入本地数据库
                getPersion(inviteMessages.get(j).getFrom());
            }

        }


        inviteMessageAdapter.notifyDataSetChanged();

        // Emptiness is judged after filtering out this user's own messages.
        if (inviteMessages.size() == 0) {
            loadNoData();
        } else {
            loadSuccess();
        }
    }

    private void bindViews() {
        //绑定
        lv_new_message = (ListView) findViewById(R.id.lv_new_message);
        //创建lv显示数据
        inviteMessageAdapter = new InviteMessageAdapter();
        lv_new_message.setAdapter(inviteMessageAdapter);


    }

    private void fetchIntent() {
        token = SpUtils.getInstance(context).getString("token", null);
    }


    /**
     * 通过
     *
     * @param inviteMessage
     */
    private void beFriend(final InviteMessage inviteMessage) {


        String url = ConstantUtils.addFriend;

        final HttpUtils httpUtils = new HttpUtils();

        RequestParams requestParams = new RequestParams();

        requestParams.addHeader("Authorization", token);

        // The sender's id goes as the form field friend_user_id.
        requestParams.addBodyParameter("friend_user_id", inviteMessage.getFrom());

        httpUtils.send(HttpRequest.HttpMethod.POST, url, requestParams, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException e, String s) {
                ToastUtils.imgmsg(context, "失败", false);
                inviteMessageAdapter.notifyDataSetChanged();

            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    JSONObject jsonObject = new JSONObject(responseInfo.result);
                    String errcode = jsonObject.getString("errcode");
                    String msg = jsonObject.getString("msg");
                    if (errcode.equals("200")) {
                        ToastUtils.imgmsg(context, "成功", true);
                        inviteMessage.setStatus(InviteMessage.InviteMesageStatus.AGREED);
                        ContentValues values = new ContentValues();
                        // The status is stored as the enum ordinal. Reordering InviteMesageStatus
                        // would change the meaning of rows already saved.
                        values.put("status", inviteMessage.getStatus().ordinal());
                        inviteMessgeDao.updateMessage(inviteMessage.getId(), values);

                        //发送广播
                        broadcastManager = LocalBroadcastManager.getInstance(context);
                        // Sent only after the server answers 200. Listeners on
                        // action_contact_changed refresh their contacts.
                        broadcastManager.sendBroadcast(new Intent("action_contact_changed"));

                    } else {
                        ToastUtils.imgmsg(context, msg, false);
                        inviteMessageAdapter.notifyDataSetChanged();
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtils.imgmsg(context, "失败", false);
                    inviteMessageAdapter.notifyDataSetChanged();
                }

            }
        });
    }


    /**
     * 请求网络
     *
     * @param user_id
     */
    private void getPersion(String user_id) {
        // The path is base URL + "/" + id. For example, id 42 gives ".../42".
        String geturl = ConstantUtils.getOtherUser + "/" + user_id;
        HttpUtils httpUtils = new HttpUtils();
        RequestParams requestParams = new RequestParams();

        requestParams.addHeader("Authorization", token);

        httpUtils.send(HttpRequest.HttpMethod.GET, geturl, requestParams, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException e, String s) {

            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                UtilLog.e("tag", responseInfo.result.toString());
                //加载成功
                loadSuccess();

                try {
                    JSONObject json = new JSONObject(responseInfo.result);
                    String errcode = json.getString("errcode");
                    String msg = json.getString("msg");
                    if (errcode.equals("200")) {

                        GetOtherUser otherUser = JsonUtils.ToGson(msg, GetOtherUser.class);
                        //存入本地DB
                        MivaNorUserDao dao = new MivaNorUserDao(context);
                        // Once saved, the next getView finds this user in dao and shows the
                        // nickname.
                        dao.addUser(otherUser.user.user_id, otherUser.user.user_pic, otherUser.user.name);

                        inviteMessageAdapter.notifyDataSetChanged();
                    } else {
                        ToastUtils.shortgmsg(context, "网络连接异常，请检查网络是否可用");
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtils.shortgmsg(context, "网络连接异常，请检查网络是否可用");
                }
            }
        });


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //修改已读标记
        int i = 0;
        for (int j = 0; j < inviteMessages.size(); j++) {
            if (inviteMessages.get(j).getStatus() == InviteMessage.InviteMesageStatus.BEINVITEED) {
                i++;
            }
        }
        // The unread count is reset to 0 on leaving, whatever the statuses in the list are.
        inviteMessgeDao.saveUnreadMessageCount(0);

    }

    static class ViewHolder {
        public TextView tv_name;
        public TextView tv_agree;
        public TextView tv_notagree;
        public TextView tv_state;
    }

    private LocalBroadcastManager broadcastManager;

    private class InviteMessageAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return inviteMessages.size();
        }

        @Override
        public Object getItem(int position) {
            return inviteMessages.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;

            //创建viewholder
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(context, R.layout.item_new_message, null);
                holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
                holder.tv_agree = (TextView) convertView.findViewById(R.id.tv_agree);
                holder.tv_notagree = (TextView) convertView.findViewById(R.id.tv_notagree);
                holder.tv_state = (TextView) convertView.findViewById(R.id.tv_state);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            //显示申请人名字
            EaseUser user = dao.getUser(inviteMessages.get(position).getFrom());

            if (user != null) {
                holder.tv_name.setText(user.getNickname() + "申请加为好友");
            } else if (inviteMessages.get(position).getGroupName() != null) {
                holder.tv_name.setText(inviteMessages.get(position).getToUserName() + "邀请加入");
            } else if (inviteMessages.get(position).getFrom() != null) {
                holder.tv_name.setText(inviteMessages.get(position).getFrom() + "申请加为好友");
            }


            //根据状态显示按钮和文字
            if (inviteMessages.get(position).getStatus().equals(InviteMessage.InviteMesageStatus.BEINVITEED)) {
                holder.tv_state.setVisibility(View.INVISIBLE);
                holder.tv_agree.setVisibility(View.VISIBLE);
                holder.tv_notagree.setVisibility(View.VISIBLE);
            } else if (inviteMessages.get(position).getStatus().equals(InviteMessage.InviteMesageStatus.BEREFUSED)) {
                holder.tv_state.setVisibility(View.VISIBLE);
                holder.tv_agree.setVisibility(View.GONE);
                holder.tv_notagree.setVisibility(View.GONE);
                holder.tv_state.setText("申请被拒绝");
            } else if (inviteMessages.get(position).getStatus().equals(InviteMessage.InviteMesageStatus.BEAGREED)) {
                holder.tv_state.setVisibility(View.VISIBLE);
                holder.tv_agree.setVisibility(View.GONE);
                holder.tv_notagree.setVisibility(View.GONE);
                holder.tv_state.setText("申请通过");
            } else if (inviteMessages.get(position).getStatus().equals(InviteMessage.InviteMesageStatus.BEAPPLYED)) {
                //接收方
                holder.tv_state.setVisibility(View.INVISIBLE);
                holder.tv_agree.setVisibility(View.VISIBLE);
                holder.tv_notagree.setVisibility(View.VISIBLE);
                holder.tv_state.setText("");
            } else if (inviteMessages.get(position).getStatus().equals(InviteMessage.InviteMesageStatus.AGREED)) {

                holder.tv_state.setVisibility(View.VISIBLE);
                holder.tv_agree.setVisibility(View.GONE);
                holder.tv_notagree.setVisibility(View.GONE);
                holder.tv_state.setText("我已经同意");
            } else if (inviteMessages.get(position).getStatus().equals(InviteMessage.InviteMesageStatus.REFUSED)) {
                holder.tv_state.setVisibility(View.VISIBLE);
                holder.tv_agree.setVisibility(View.GONE);
                holder.tv_notagree.setVisibility(View.GONE);
                holder.tv_state.setText("我已经拒绝");
            } else {
                holder.tv_state.setVisibility(View.INVISIBLE);
                holder.tv_agree.setVisibility(View.VISIBLE);
                holder.tv_notagree.setVisibility(View.VISIBLE);
                holder.tv_state.setText("");
            }

            // A final copy is needed so the anonymous listeners below can capture the holder.
            final ViewHolder finalHolder = holder;
            holder.tv_agree.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    InviteMessgeDao invitedb = new InviteMessgeDao(context);
                    InviteMessage inviteMessage = inviteMessages.get(position);

                    //界面更新
                    finalHolder.tv_agree.setVisibility(View.INVISIBLE);
                    finalHolder.tv_notagree.setVisibility(View.INVISIBLE);
                    finalHolder.tv_state.setVisibility(View.VISIBLE);
                    finalHolder.tv_state.setText("已同意");
                    // The status is stored as AGREED only after the server accepts the request.
                    beFriend(inviteMessage);

                    //未读数减1
                    int count = invitedb.getUnreadMessagesCount() - 1;
                    invitedb.saveUnreadMessageCount(count);

                    //发送广播
                    broadcastManager = LocalBroadcastManager.getInstance(context);
                    // Sent right away on click, so agreeing broadcasts twice when beFriend later
                    // succeeds.
                    broadcastManager.sendBroadcast(new Intent("action_contact_changed"));

                }
            });

            holder.tv_notagree.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    InviteMessgeDao invitedb = new InviteMessgeDao(context);

                    InviteMessage inviteMessage = inviteMessages.get(position);
                    inviteMessage.setStatus(InviteMessage.InviteMesageStatus.REFUSED);

                    ContentValues values = new ContentValues();
                    // Stored as an ordinal, the same as for agree. Refusing makes no server call.
                    values.put("status", inviteMessage.getStatus().ordinal());

                    //更新
                    invitedb.updateMessage(inviteMessages.get(position).getId(), values);

                    //界面更新
                    finalHolder.tv_agree.setVisibility(View.INVISIBLE);
                    finalHolder.tv_notagree.setVisibility(View.INVISIBLE);
                    finalHolder.tv_state.setVisibility(View.VISIBLE);
                    finalHolder.tv_state.setText("已拒绝");

                    //未读数减1
                    int count = invitedb.getUnreadMessagesCount() - 1;
                    // The same decrement as for agree. For example, 1 becomes 0.
                    invitedb.saveUnreadMessageCount(count);


                    //发送广播
                    broadcastManager = LocalBroadcastManager.getInstance(context);
                    broadcastManager.sendBroadcast(new Intent("action_contact_changed"));


                }
            });

            return convertView;

        }

    }


}
