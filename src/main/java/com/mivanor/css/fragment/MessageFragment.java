/*
 * Adapts the library conversation list for the messages tab. After the parent builds the list,
 * initView sets up the title bar, prepares an add-menu popup, wires the list handlers and queries
 * a news count, which is queried again on each resume. Tapping a conversation opens ChatActivity
 * with its id and a chat type taken from the conversation. A long press asks for confirmation,
 * then deletes the conversation and refreshes. The title bar's right button drops the popup below
 * the bar, and the popup's add-friend entry opens the person search.
 */
package com.mivanor.css.fragment;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.easeui.ui.EaseConversationListFragment;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.mivanor.css.R;
import com.mivanor.css.easeui.Constant;
import com.mivanor.css.easeui.chatui.ChatActivity;
import com.mivanor.css.listener.DialogButtonOnClickListener;
import com.mivanor.css.ui.EaseChat.SearchPersonActivity;
import com.mivanor.css.utils.ConstantUtils;
import com.mivanor.css.utils.SpUtils;
import com.mivanor.css.utils.Util;
import com.mivanor.css.utils.UtilLog;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageFragment extends EaseConversationListFragment implements View.OnClickListener {

    private PopupWindow pw;
    TextView tv_addfriend;
    TextView tv_addgroup;
    TextView tv_addmeet;
    TextView tv_mail_list;

    @Override
    protected void initView() {
        // The inherited titleBar and conversationListView are used below, so the parent's initView
        // runs first.
        super.initView();
        titleBar.setRightImageResource(R.drawable.morefriend);
        titleBar.setTitle("消息");
        titleBar.setBackgroundColor(getResources().getColor(R.color.bg_red));
        bindView();
        bindListener();
        queryNewsLines();
    }

    @Override
    public void refresh() {
        super.refresh();
        UtilLog.e("tag", "消息刷新");
        // After the parent's refresh, the list view itself is also told to reload.
        conversationListView.refresh();
    }

    private void bindView() {
        View view = View.inflate(getActivity(), R.layout.popupwindow_addfridend, null);
        tv_addfriend = (TextView) view.findViewById(R.id.tv_add_friend);
        tv_addgroup = (TextView) view.findViewById(R.id.tv_add_group);
        tv_addmeet = (TextView) view.findViewById(R.id.tv_add_meet);
        tv_addfriend.setOnClickListener(this);
        tv_addgroup.setOnClickListener(this);
        tv_addmeet.setOnClickListener(this);
        // The popup takes no focus but closes when touched outside; setting a background drawable
        // is what lets outside touches dismiss it on older platform versions.
        pw = new PopupWindow(getActivity());
        pw.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        pw.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        pw.setContentView(view);
        pw.setBackgroundDrawable(new BitmapDrawable());
        pw.setFocusable(false);
        pw.setOutsideTouchable(true);
    }

    private void bindListener() {
        titleBar.setRightLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup is shown only while Util.isActivityRun reports the activity as
                // running.
                if (Util.isActivityRun(getActivity())) {
                    pw.showAsDropDown(titleBar, titleBar.getWidth() - pw.getWidth(), 0);
                }
            }
        });

        conversationListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                EMConversation conversation = conversationListView.getItem(position);
                String username = conversation.conversationId();
                // A conversation with the signed-in account itself is refused with a toast instead
                // of opening a chat.
                if (username.equals(EMClient.getInstance().getCurrentUser()))
                    Toast.makeText(getActivity(), R.string.Cant_chat_with_yourself, Toast.LENGTH_SHORT).show();
                else {
                    // 进入聊天页面
                    Intent intent = new Intent(getActivity(), ChatActivity.class);
                    // chatType：1 单聊，2 群聊，3 聊天室
                    if (conversation.isGroup()) {
                        // A ChatRoom maps to CHATTYPE_CHATROOM and any other group type to
                        // CHATTYPE_GROUP; non-group conversations get CHATTYPE_SINGLE.
                        if (conversation.getType() == EMConversation.EMConversationType.ChatRoom) {
                            intent.putExtra("chatType", Constant.CHATTYPE_CHATROOM);
                        } else {
                            intent.putExtra("chatType", Constant.CHATTYPE_GROUP);
                        }

                    } else {
                        intent.putExtra("chatType", Constant.CHATTYPE_SINGLE);
                    }
                    intent.putExtra("userId", username);
                    intent.putExtra("userId", conversation.conversationId());
                    startActivity(intent);
                }
            }
        });

        conversationListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                // The "否" button has an empty handler, so declining leaves the conversation in
                // place.
                Util.showDialog(getContext(), "是否删除该会话", "否", "是", new DialogButtonOnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                }, new DialogButtonOnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The index captured at long-press time is looked up in conversationList
                        // when the user confirms. Passing true to deleteConversation also removes
                        // its stored messages, and refresh then redraws the list.
                        EMClient.getInstance().chatManager().deleteConversation(conversationList.get(position).conversationId(), true);
                        refresh();
                    }
                });
                // Returning true consumes the long press, so the item click handler does not also
                // fire.
                return true;
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_add_friend:
                Intent searchFriend = new Intent(getActivity(), SearchPersonActivity.class);
                startActivity(searchFriend);
                // Dismissed after launching the search so the popup is not still open on return.
                pw.dismiss();
                break;
        }
    }

    /**
     * Fetches the news count with the stored token. On errcode "200", msg is parsed as JSON and
     * its news integer is read. Network failures are ignored, and JSON errors only print a stack
     * trace.
     */
    private void queryNewsLines() {
        String token = SpUtils.getInstance(getContext()).get("token", null);
        String url = ConstantUtils.queryNewsCount;
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addHeader("Authorization", token);
        httpUtils.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onFailure(HttpException arg0, String message) {
            }

            @Override
            public void onSuccess(ResponseInfo<String> arg0) {
                try {
                    JSONObject json = new JSONObject(arg0.result);
                    String errcode = json.getString("errcode");
                    String msg = json.getString("msg");
                    Log.d("123456789", msg);
                    if (errcode.equals("200")) {
                        JSONObject data = new JSONObject(msg);
                        data.getInt("news");
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Querying on each resume as well as in initView repeats the request whenever the tab
        // comes back into view.
        queryNewsLines();
    }
}
