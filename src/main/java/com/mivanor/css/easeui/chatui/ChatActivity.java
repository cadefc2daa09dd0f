/*
 * Resolves the chat type and the peer, group or room id from the intent, opens that conversation,
 * and sets the title. For group chats it also finds the server's group id, from the "group_id"
 * extra or by searching the server's group list, and shows the details entry in the title bar. The
 * messages list is shared between showMessages, which rebuilds it from the conversation and marks
 * everything read, and MessageAdapter, which draws it. Sending a message and receiving one both
 * lead to showMessages. The receive listener is registered only between onResume and onPause.
 */
package com.mivanor.css.easeui.chatui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.EaseUI;
import com.hyphenate.easeui.domain.EaseUser;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.mivanor.css.R;
import com.mivanor.css.bean.Groups;
import com.mivanor.css.easeui.Constant;
import com.mivanor.css.ui.BaseActivity;
import com.mivanor.css.utils.ConstantUtils;
import com.mivanor.css.utils.JsonUtils;
import com.mivanor.css.utils.SpUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Chat screen: the conversation's messages over a text box and a send button. Extras: "chatType"
 * (1 single, 2 group, 3 chat room; 1 if absent), "userId" (the peer, group or room id), and for
 * groups "group_name" (the title) and "group_id" (int, the server's group id; with it the title bar
 * offers the group's details). A group chat opened without them (from the conversation list) takes
 * its name from the chat server and its id from the server's group list.
 */
public class ChatActivity extends BaseActivity {
    private ListView lv_messages;
    private EditText et_text;
    private String toChatId;
    /**
     * Derived from the 1-based "chatType" extra in onCreate.
     */
    private EMMessage.ChatType chatType;
    /** The server's group id, or null. */
    private String groupId;
    /** Null while logged out of chat. */
    private EMConversation conversation;
    /**
     * Refilled from scratch by showMessages and read by MessageAdapter.
     */
    private List<EMMessage> messages = new ArrayList<EMMessage>();
    private BaseAdapter adapter;

    /**
     * Registered in onResume and removed in onPause.
     */
    private EMMessageListener messageListener = new EMMessageListener() {
        @Override
        public void onMessageReceived(List<EMMessage> list) {
            for (EMMessage message : list) {
                // One matching message is enough, because showMessages reloads the whole
                // conversation. The break posts one reload per batch rather than one per message.
                if (message.conversationId().equals(toChatId)) {
                    // the chat client may call this on its own thread
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showMessages();
                        }
                    });
                    break;
                }
            }
        }

        @Override
        public void onCmdMessageReceived(List<EMMessage> list) {
        }

        @Override
        public void onMessageRead(List<EMMessage> list) {
        }

        @Override
        public void onMessageDelivered(List<EMMessage> list) {
        }

        @Override
        public void onMessageChanged(EMMessage message, Object change) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setViewTitle(R.layout.chat_activity);
        int type = getIntent().getIntExtra(Constant.EXTRA_CHAT_TYPE, Constant.CHATTYPE_SINGLE);
        // Shifts the 1-based extra to an index and sends anything outside 1–3 to index 0. For
        // example, 2 gives values()[1], GroupChat, while 0 or 7 gives values()[0], Chat.
        chatType = EMMessage.ChatType.values()[type >= 1 && type <= 3 ? type - 1 : 0];
        toChatId = getIntent().getStringExtra(Constant.EXTRA_USER_ID);
        // The conversation type is picked by the same index as the chat type, and the last
        // argument asks the client to create the conversation when it does not exist yet.
        conversation = EMClient.getInstance().chatManager().getConversation(toChatId,
                EMConversation.EMConversationType.values()[chatType.ordinal()], true);
        String groupName = getIntent().getStringExtra("group_name");
        // The chat client's local group copy; its name is used only when no "group_name" extra was
        // passed.
        EMGroup group = chatType == EMMessage.ChatType.GroupChat ? EMClient.getInstance().groupManager().getGroup(toChatId) : null;
        if (groupName == null && group != null) {
            groupName = group.getGroupName();
        }
        // Title order: the extra's group name, then the chat client's group name, then the peer's
        // nickname or id from nameOf.
        setBaseTitle(groupName != null ? groupName : nameOf(toChatId));
        // Checks hasExtra because the int default of 0 could not be told apart from a real id.
        // With the extra present, no server lookup is made.
        if (getIntent().hasExtra("group_id")) {
            showGroupDetail(getIntent().getIntExtra("group_id", 0));
        } else if (chatType == EMMessage.ChatType.GroupChat) {
            // Asynchronous: the details entry appears only once the server list returns a match.
            findGroupId();
        }

        lv_messages = (ListView) findViewById(R.id.chat_lv_messages);
        et_text = (EditText) findViewById(R.id.chat_et_text);
        findViewById(R.id.chat_btn_send).setOnClickListener(this);
        adapter = new MessageAdapter();
        lv_messages.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Adding the listener here and removing it in onPause keeps callbacks away from a paused
        // screen. The showMessages call picks up whatever arrived while the screen was away.
        EMClient.getInstance().chatManager().addMessageListener(messageListener);
        showMessages();
    }

    @Override
    protected void onPause() {
        super.onPause();
        EMClient.getInstance().chatManager().removeMessageListener(messageListener);
    }

    /**
     * Opens the group's details (GroupDetailActivity reads the server's group id as a String).
     */
    @Override
    public void onRight1Click() {
        Intent intent = new Intent(context, GroupDetailActivity.class);
        // groupId is set by showGroupDetail, the same call that puts the details text into the
        // title bar.
        intent.putExtra("group_id", groupId);
        startActivity(intent);
    }

    private void showGroupDetail(int id) {
        groupId = String.valueOf(id);
        setRight1Text(getString(R.string.chat_group_detail));
    }

    /**
     * Looks the chat's group up in the server's group list (as GroupListActivity loads it) for its id.
     */
    private void findGroupId() {
        RequestParams params = new RequestParams();
        // Sends the saved login token as the Authorization header exactly as stored.
        params.addHeader("Authorization", SpUtils.getInstance(context).getString("token", null));
        new HttpUtils().send(HttpRequest.HttpMethod.GET, ConstantUtils.groups, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> info) {
                try {
                    JSONObject json = new JSONObject(info.result);
                    // Parses the list only when errcode is "200"; any other code leaves the title
                    // bar unchanged.
                    Groups groups = "200".equals(json.getString("errcode")) ? JsonUtils.ToGson(json.getString("msg"), Groups.class) : null;
                    if (groups == null || groups.groups == null) {
                        return;
                    }
                    for (Groups.Group g : groups.groups) {
                        // Matches this chat's id against each group's chat-server id. The loop
                        // does not stop at a match, so if several groups match, the last one sets
                        // groupId.
                        if (toChatId.equals(g.em_group_id)) {
                            showGroupDetail(g.group_id);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException e, String msg) {
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.chat_btn_send) {
            send();
        }
    }

    private void send() {
        // Trimmed, so input made only of spaces sends nothing and stays in the box.
        String text = et_text.getText().toString().trim();
        if (TextUtils.isEmpty(text)) {
            return;
        }
        // Checked after the empty test, so an empty box gives no toast even when logged out.
        if (conversation == null || !EMClient.getInstance().isLoggedInBefore()) {
            Toast.makeText(context, R.string.chat_not_logged_in, Toast.LENGTH_SHORT).show();
            return;
        }
        EMMessage message = EMMessage.createTxtSendMessage(text, toChatId);
        message.setChatType(chatType);
        // The list is reloaded from the conversation right after sending, without waiting for a
        // delivery callback.
        EMClient.getInstance().chatManager().sendMessage(message);
        et_text.setText("");
        showMessages();
    }

    /**
     * Reloads the messages and marks them read.
     */
    private void showMessages() {
        // Cleared even when there is no conversation, so a logged-out screen shows an empty list.
        messages.clear();
        if (conversation != null) {
            messages.addAll(conversation.getAllMessages());
            // Runs on every reload, including each incoming message, so this conversation's
            // messages are marked read while the screen is showing.
            conversation.markAllMessagesAsRead();
        }
        adapter.notifyDataSetChanged();
        // Scrolls to the newest message, the last one in the list.
        lv_messages.setSelection(messages.size() - 1);
    }

    private String nameOf(String username) {
        EaseUI.EaseUserProfileProvider provider = EaseUI.getInstance().getUserProfileProvider();
        // With no provider, no id, or an unknown user, nameOf returns the id itself.
        EaseUser user = provider != null && username != null ? provider.getUser(username) : null;
        return user != null ? user.getNickname() : username;
    }

    /**
     * Own messages on the right; in group chats others' messages start with the sender's name.
     */
    private class MessageAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return messages.size();
        }

        @Override
        public Object getItem(int position) {
            return messages.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are built in code; a recycled row reuses its single TextView, child 0.
            LinearLayout row = (LinearLayout) convertView;
            TextView tv;
            if (row == null) {
                row = new LinearLayout(context);
                // 8 dp in pixels. At density 2 this gives 16 px, and the row's vertical padding is
                // half that, 8 px.
                int p = (int) (8 * getResources().getDisplayMetrics().density);
                row.setPadding(p, p / 2, p, p / 2);
                tv = new TextView(context);
                tv.setPadding(p, p, p, p);
                row.addView(tv);
            } else {
                tv = (TextView) row.getChildAt(0);
            }
            EMMessage message = messages.get(position);
            // A message counts as the user's own when its sender equals the logged-in chat user.
            boolean mine = message.getFrom().equals(EMClient.getInstance().getCurrentUser());
            row.setGravity(mine ? Gravity.RIGHT : Gravity.LEFT);
            tv.setBackgroundResource(mine ? R.color.chat_mine_bg : R.color.chat_other_bg);
            // Single chats and the user's own messages show only the text. Other people's messages
            // in group chats and chat rooms show as the name, a full-width colon, then the text.
            tv.setText(mine || chatType == EMMessage.ChatType.Chat ? message.getText()
                    : nameOf(message.getFrom()) + "：" + message.getText());
            return row;
        }
    }
}
