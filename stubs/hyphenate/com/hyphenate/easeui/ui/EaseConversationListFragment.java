// Stand-in for EaseUI's EaseConversationListFragment (the Hyphenate chat UI kit), which can't be had
// here: a title bar over the current user's conversations, both built in code. Sets no item
// listeners: subclasses set them in initView().
package com.hyphenate.easeui.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.EaseUI;
import com.hyphenate.easeui.domain.EaseUser;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds a plain title bar and list in code, where EaseUI's fragment inflates its own layout,
 * which also has a search box and a bar for connection errors; neither exists here.
 */
public class EaseConversationListFragment extends Fragment {
    protected EaseTitleBar titleBar;
    protected EaseConversationList conversationListView;
    /** The list's content, in its order (newest first). */
    protected List<EMConversation> conversationList = new ArrayList<EMConversation>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context c = inflater.getContext();
        LinearLayout root = new LinearLayout(c);
        root.setOrientation(LinearLayout.VERTICAL);
        titleBar = new EaseTitleBar(c);
        conversationListView = new EaseConversationList(c, conversationList);
        root.addView(titleBar, ViewGroup.LayoutParams.MATCH_PARENT, dp(c, 48));
        root.addView(conversationListView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView();
    }

    /** Called once the views exist; subclasses call super first. */
    protected void initView() {
    }

    @Override
    public void onResume() {
        super.onResume();
        refresh();
    }

    /** Reloads the current user's conversations. */
    public void refresh() {
        conversationList.clear();
        // Keeps the order of the chat manager's map, whereas EaseUI's fragment sorts conversations
        // by the time of their last message before showing them.
        conversationList.addAll(EMClient.getInstance().chatManager().getAllConversations().values());
        if (conversationListView != null) {
            conversationListView.refresh();
        }
    }

    static int dp(Context c, int dp) {
        return (int) (dp * c.getResources().getDisplayMetrics().density);
    }

    /** Centred title and a clickable image on the right. */
    public static class EaseTitleBar extends RelativeLayout {
        private final TextView title;
        private final ImageView rightImage;

        public EaseTitleBar(Context context) {
            super(context);
            title = new TextView(context);
            title.setTextColor(Color.WHITE);
            title.setTextSize(18);
            LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            lp.addRule(CENTER_IN_PARENT);
            addView(title, lp);
            rightImage = new ImageView(context);
            rightImage.setScaleType(ImageView.ScaleType.CENTER);
            lp = new LayoutParams(dp(context, 48), LayoutParams.MATCH_PARENT);
            lp.addRule(ALIGN_PARENT_RIGHT);
            addView(rightImage, lp);
        }

        public void setTitle(String text) {
            title.setText(text);
        }

        public void setRightImageResource(int resId) {
            rightImage.setImageResource(resId);
        }

        public void setRightLayoutClickListener(OnClickListener l) {
            rightImage.setOnClickListener(l);
        }
    }

    /** Rows: avatar, name (a group's own name), last message and unread count of each conversation. */
    public static class EaseConversationList extends ListView {
        private final List<EMConversation> list;
        private final BaseAdapter adapter;

        public EaseConversationList(Context context, List<EMConversation> conversations) {
            super(context);
            list = conversations;
            adapter = new BaseAdapter() {
                @Override
                public int getCount() {
                    return list.size();
                }

                @Override
                public EMConversation getItem(int position) {
                    return list.get(position);
                }

                @Override
                public long getItemId(int position) {
                    return position;
                }

                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    return bind(convertView != null ? (LinearLayout) convertView : row(parent.getContext()), list.get(position));
                }
            };
            setAdapter(adapter);
        }

        public EMConversation getItem(int position) {
            return list.get(position);
        }

        public void refresh() {
            adapter.notifyDataSetChanged();
        }

        private static LinearLayout row(Context c) {
            LinearLayout row = new LinearLayout(c);
            row.setGravity(Gravity.CENTER_VERTICAL);
            int p = dp(c, 10);
            row.setPadding(p, p, p, p);
            ImageView avatar = new ImageView(c);
            avatar.setScaleType(ImageView.ScaleType.CENTER_CROP);
            row.addView(avatar, dp(c, 44), dp(c, 44));
            LinearLayout texts = new LinearLayout(c);
            texts.setOrientation(LinearLayout.VERTICAL);
            texts.setPadding(p, 0, p, 0);
            TextView name = new TextView(c);
            name.setTextSize(16);
            name.setTypeface(Typeface.DEFAULT_BOLD);
            texts.addView(name);
            TextView last = new TextView(c);
            last.setSingleLine();
            last.setEllipsize(TextUtils.TruncateAt.END);
            texts.addView(last);
            row.addView(texts, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            TextView unread = new TextView(c);
            unread.setTextColor(Color.WHITE);
            unread.setBackgroundColor(Color.RED);
            unread.setPadding(p / 2, 0, p / 2, 0);
            row.addView(unread);
            return row;
        }

        private static View bind(LinearLayout row, EMConversation conversation) {
            ImageView avatar = (ImageView) row.getChildAt(0);
            LinearLayout texts = (LinearLayout) row.getChildAt(1);
            TextView unread = (TextView) row.getChildAt(2);
            String id = conversation.conversationId();
            EaseUI.EaseUserProfileProvider provider = EaseUI.getInstance().getUserProfileProvider();
            EaseUser user = provider != null ? provider.getUser(id) : null;
            EMGroup group = conversation.isGroup() ? EMClient.getInstance().groupManager().getGroup(id) : null;
            ((TextView) texts.getChildAt(0)).setText(group != null ? group.getGroupName() : user != null ? user.getNickname() : id);
            Glide.clear(avatar);
            avatar.setImageDrawable(null);
            avatar.setBackgroundColor(Color.LTGRAY);
            if (user != null && !TextUtils.isEmpty(user.getAvatar())) {
                Glide.with(row.getContext()).load(user.getAvatar()).into(avatar);
            }
            // Rows show no time for the last message, unlike EaseUI's list, which also shows when
            // it was sent.
            EMMessage last = conversation.getLastMessage();
            ((TextView) texts.getChildAt(1)).setText(last != null ? last.getText() : "");
            int count = conversation.getUnreadMsgCount();
            unread.setText(String.valueOf(count));
            unread.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
            return row;
        }
    }
}
