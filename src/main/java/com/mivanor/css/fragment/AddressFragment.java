/*
 * Shows the friend list tab. initView builds the view, loads the stored token, binds views and
 * click handlers, and fetches friends once per fragment instance. getData sends a GET with the
 * token as the Authorization header and parses an errcode/msg envelope. It then swaps in a new
 * friends list, which AddressListAdapter reads directly, and notifies the adapter. Each row shows
 * avatar, name, title and a pinyin-initial header where the initial changes. Tapping a row opens a
 * detail screen for a result, and RESULT_OK reloads the list.
 */
package com.mivanor.css.fragment;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hyphenate.easeui.domain.EaseUser;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.mivanor.css.R;
import com.mivanor.css.bean.GetFriends;
import com.mivanor.css.easeui.bean.InviteMessage;
import com.mivanor.css.easeui.db.InviteMessgeDao;
import com.mivanor.css.easeui.db.UserDao;
import com.mivanor.css.ui.EaseChat.AddFriendActivity;
import com.mivanor.css.ui.EaseChat.GroupListActivity;
import com.mivanor.css.ui.EaseChat.NewMessageActivity;
import com.mivanor.css.ui.EaseChat.PersonDetailActivity;
import com.mivanor.css.utils.ConstantUtils;
import com.mivanor.css.utils.JsonUtils;
import com.mivanor.css.utils.PinYinUtils;
import com.mivanor.css.utils.SpUtils;
import com.mivanor.css.utils.UtilLog;
import com.mivanor.css.view.CircleImageView;
import com.mivanor.css.view.MyListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AddressFragment extends BaseFragment {

    private View view;
    private MyListView lv_addresslist;
    private CircleImageView civ_new_message_point;
    private TextView tv_new_message_point;
    private RelativeLayout rl_new_message;
    private ImageView iv_add_friend;
    private String token;
    private AddressListAdapter addressListAdapter;
    /**
     * Request code that onActivityResult matches to know the detail screen is returning.
     */
    private static final int PERSON_DETAIL = 1;
    /**
     * Read directly by the adapter, so every replacement must be followed by notifyDataSetChanged;
     * it starts empty, so nothing shows before the first response.
     */
    private List<GetFriends.Friend> friends = new ArrayList<>();
    private TextView tv_group_fraendslist_head;
    /**
     * Limits the automatic fetch in initView to its first call on this instance; later reloads
     * come through refresh or onActivityResult.
     */
    private boolean isFirst = true;

    @Override
    public View initView() {
        view = createViewLoad(R.layout.fragment_address, R.id.rl_title, R.id.sv_content);
        // Must run before getData, because the request header is built from token.
        fetchIntent();
        // Must run before getData so the adapter exists when the response callback notifies it.
        bindViews();
        bindListener();
        if (isFirst == true) {
            isFirst = false;
            getData();
        }
        return view;
    }

    /**
     * Counts invitations whose status is BEINVITEED and shows civ_new_message_point if any exist,
     * otherwise makes it INVISIBLE, keeping its space. For example, three invitations with two
     * BEINVITEED give count 2, so the point is visible.
     */
    public void showPoint(){
        InviteMessgeDao inviteMessgeDao = new InviteMessgeDao(activity);
        int count = 0;
        if (inviteMessgeDao.getMessagesList() != null && inviteMessgeDao.getMessagesList().size() > 0) {
            for (int i = 0; i < inviteMessgeDao.getMessagesList().size(); i++) {
                if (inviteMessgeDao.getMessagesList().get(i).getStatus() == InviteMessage.InviteMesageStatus.BEINVITEED) {
                    count++;
                }
            }
        }
        UtilLog.e("tag","count:"+count);
        //当小红点个数为0时，小红点消失
        if (count != 0) {
            civ_new_message_point.setVisibility(View.VISIBLE);
        } else {
            civ_new_message_point.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK reply to the PERSON_DETAIL request reloads the list; any other result
        // leaves it unchanged.
        if (resultCode == Activity.RESULT_OK && requestCode == PERSON_DETAIL) {
            getData();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Checked on every resume, so the unread badge reflects messages handled on other screens;
        // it is GONE at zero and visible otherwise.
        InviteMessgeDao inviteMessgeDao = new InviteMessgeDao(context);
        if (inviteMessgeDao.getUnreadMessagesCount() == 0) {
            tv_new_message_point.setVisibility(View.GONE);
        } else {
            tv_new_message_point.setVisibility(View.VISIBLE);

        }
    }

    private void bindListener() {
        iv_add_friend.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                //跳到好友添加页面
                Intent intent = new Intent(context, AddFriendActivity.class);
                startActivity(intent);
            }
        });

        rl_new_message.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                //跳转到新朋友页面
                Intent intent = new Intent(context, NewMessageActivity.class);
                startActivity(intent);
            }
        });

        tv_group_fraendslist_head.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                //跳转到我的群聊
                Intent intent = new Intent(context, GroupListActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * Fetches the friend list asynchronously; the list updates only when onSuccess runs.
     */
    public void getData() {
        String url = ConstantUtils.getFriends;
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.configDefaultHttpCacheExpiry(5);
        RequestParams params = new RequestParams();
        // Uses the token loaded in fetchIntent to authorize the request.
        params.addHeader("Authorization", token);
        httpUtils.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException arg0, String arg1) {
                Log.i("addresslist", arg1.toString());
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                UtilLog.e("tag", responseInfo.result);
                try {
                    JSONObject jsonObject = new JSONObject(responseInfo.result);
                    // The response is an envelope with errcode as a string and msg holding the
                    // payload as JSON text, which is parsed again into GetFriends. A missing key
                    // throws JSONException, which is caught below and leaves the list as it was.
                    String errcode = jsonObject.getString("errcode");
                    String msg = jsonObject.getString("msg");
                    // Any errcode other than "200", or a null or empty parse result, ends with an
                    // empty list, so the screen is cleared instead of keeping stale rows.
                    if (errcode.equals("200")) {
                        GetFriends getFriends = JsonUtils.ToGson(msg, GetFriends.class);
                        if (getFriends != null && getFriends.friends.size() > 0) {
                            // Rows keep server order, and headers appear at each change of
                            // initial, so for example names ordered A, B, A get three headers.
                            friends = getFriends.friends;
                            addressListAdapter.notifyDataSetChanged();
                        } else {
                            friends = new ArrayList<>();
                            addressListAdapter.notifyDataSetChanged();
                        }
                    } else {
                        friends = new ArrayList<>();
                        addressListAdapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Turns each friend into an EaseUser, with user_id as username, user_pic as avatar and name as
     * both nick and nickname. Each one is stored with a separate saveContact call.
     */
    private void addFriends(List<GetFriends.Friend> friends) {
        UserDao dao = new UserDao(context);
        for (int i = 0; i < friends.size(); i++) {
            GetFriends.Friend friend = friends.get(i);
            EaseUser user = new EaseUser(friend.user_id);
            user.setAvatar(friend.user_pic);
            user.setNick(friend.name);
            user.setNickname(friend.name);
            dao.saveContact(user);
            UtilLog.e("tag", "成功" + friend.name + "--" + friend.user_id);

        }
    }

    private void bindViews() {
        lv_addresslist = (MyListView) view.findViewById(R.id.lv_addresslist);
        tv_new_message_point = (TextView) view.findViewById(R.id.tv_new_message_point);
        rl_new_message = (RelativeLayout) view.findViewById(R.id.rl_new_message);
        iv_add_friend = (ImageView) view.findViewById(R.id.iv_add_friend);
        civ_new_message_point = (CircleImageView) view.findViewById(R.id.civ_new_message_point);
        tv_group_fraendslist_head = (TextView) view.findViewById(R.id.tv_group_fraendslist_head);
        // Created before any data arrives; until then it reads the initially empty friends field.
        addressListAdapter = new AddressListAdapter();
        lv_addresslist.setAdapter(addressListAdapter);
    }

    private void fetchIntent() {
        // Loads the saved login token, with null passed to SpUtils as the fallback when none is
        // stored.
        token = SpUtils.getInstance(context).get("token", null);
    }

    /**
     * Reads the outer friends field rather than a copy, and a single BitmapUtils instance loads
     * every avatar.
     */
    private class AddressListAdapter extends BaseAdapter {
        BitmapUtils bitmapUtils = new BitmapUtils(context);

        @Override
        public int getCount() {
            return friends.size();
        }

        @Override
        public Object getItem(int position) {
            return friends.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // New rows inflate their views and cache them in a ViewHolder tag. Recycled rows reuse
            // that holder, so every view is set below for each position to avoid showing stale
            // content.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(activity, R.layout.item_friends_addresslist, null);
                holder.tv_item_first_word = (TextView) convertView.findViewById(R.id.tv_item_first_word);
                holder.ll_personnel_main = (LinearLayout) convertView.findViewById(R.id.ll_personnel_main);
                holder.civ_icon_friends_addresslist = (CircleImageView) convertView.findViewById(R.id.civ_icon_friends_addresslist);
                holder.tv_name_friends_addresslist = (TextView) convertView.findViewById(R.id.tv_name_friends_addresslist);
                holder.tv_type_friends_addresslist = (TextView) convertView.findViewById(R.id.tv_type_friends_addresslist);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // The header letter is the first character of the name's pinyin from PinYinUtils.
            String fristword = PinYinUtils.getPinYin(friends.get(position).name).substring(0, 1);

            // Placeholders are set before display, so a missing or failing user_pic still shows
            // the default avatar.
            bitmapUtils.configDefaultLoadingImage(R.drawable.employee_avatar);
            bitmapUtils.configDefaultLoadFailedImage(R.drawable.employee_avatar);
            bitmapUtils.display(holder.civ_icon_friends_addresslist, friends.get(position).user_pic);
            holder.tv_name_friends_addresslist.setText(friends.get(position).name);
            // A null title falls back to the fixed label.
            if (friends.get(position).title != null) {
                holder.tv_type_friends_addresslist.setText(friends.get(position).title);
            } else {
                holder.tv_type_friends_addresslist.setText("公司ID");
            }
            holder.tv_item_first_word.setText(fristword);

            // A header shows on the first row and wherever the initial differs from the previous
            // row's. For initials A, A, B, the rows get a header, no header, and a header.
            if (position == 0) {
                holder.tv_item_first_word.setVisibility(View.VISIBLE);
            } else {
                String prevword = PinYinUtils.getPinYin(friends.get(position - 1).name).substring(0, 1);
                if (prevword.equals(fristword)) {
                    holder.tv_item_first_word.setVisibility(View.GONE);
                } else {
                    holder.tv_item_first_word.setVisibility(View.VISIBLE);
                }
            }

            // Because position is captured, the tap opens details for the friend at that index,
            // passed as the user_id extra. The result returns to onActivityResult under
            // PERSON_DETAIL.
            holder.ll_personnel_main.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, PersonDetailActivity.class);
                    intent.putExtra("user_id", friends.get(position).user_id);
                    startActivityForResult(intent, PERSON_DETAIL);
                }
            });
            return convertView;
        }
    }

    /**
     * Holds the child views of one row; it is stored as the row view's tag.
     */
    static class ViewHolder {
        public LinearLayout ll_personnel_main;
        public CircleImageView civ_icon_friends_addresslist;
        public TextView tv_name_friends_addresslist;
        public TextView tv_type_friends_addresslist;
        public TextView tv_item_first_word;
    }

    /**
     * Public way to reload the list; it simply runs getData.
     */
    public void refresh(){
        getData();
    }
}
