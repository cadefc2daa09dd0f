/*
 * Loads the user's friends into a checkable list and, when the title bar's right button is
 * pressed, posts a new group with the entered name and the ids of the checked friends. onCreate
 * binds views, creates the adapter and then fetches data; this order matters because the fetch
 * callback calls notifyDataSetChanged on the adapter, and getData stores the token that addGroup
 * later sends. The adapter reads the friends field on every call, so replacing that list and
 * notifying is enough to redraw it. Each row click toggles that friend's ischecked flag, and
 * addGroup reads those flags. On success the activity returns RESULT_OK to its caller and
 * finishes.
 */
package com.mivanor.css.ui.EaseChat;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.mivanor.css.R;
import com.mivanor.css.bean.GetFriends;
import com.mivanor.css.ui.BaseActivity;
import com.mivanor.css.utils.ConstantUtils;
import com.mivanor.css.utils.JsonUtils;
import com.mivanor.css.utils.SpUtils;
import com.mivanor.css.utils.ToastUtils;
import com.mivanor.css.utils.UtilLog;
import com.mivanor.css.view.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class AddGroupActivity extends BaseActivity {

    private ListView lv_friends;
    /**
     * Starts empty, so the adapter reports zero rows until the fetch answers; getData replaces the
     * whole list instead of adding to it.
     */
    private List<GetFriends.Friend> friends = new ArrayList<GetFriends.Friend>();
    private AddGroupAdapter addGroupAdapter;
    /**
     * Set by getData from SpUtils and sent by addGroup as the Authorization header, so it only
     * holds a value after onCreate has run getData.
     */
    private String token;
    private EditText et_group_name;

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setViewTitleAndLoad(R.layout.activity_add_group);
        bindViews();
        initData();
        getData();
    }

    @Override
    public void onRight1Click() {
        super.onRight1Click();
        addGroup();
    }

    /**
     * 新建
     */
    private void addGroup() {
        String url = ConstantUtils.addGroup;
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addHeader("Authorization", token);
        Map<String, Object> map = new HashMap<>();
        // Validation runs before any request is sent: an empty name or no checked friend shows a
        // toast and returns. Only a zero-length name is rejected, so a name of spaces passes.
        if (TextUtils.isEmpty(et_group_name.getText().toString())) {
            ToastUtils.shortgmsg(context, "必须输入群组名称");
            return;
        }
        map.put("group_name", et_group_name.getText().toString());
        ArrayList<Integer> list = new ArrayList<>();
        // Collects the ids of the checked friends in list order, and each user_id must parse as an
        // int or parseInt throws. For example, friends with user_id "12" checked, "7" unchecked
        // and "30" checked give [12, 30].
        for (int i = 0; i < friends.size(); i++) {
            if (friends.get(i).ischecked) {
                list.add(Integer.parseInt(friends.get(i).user_id));
            }
        }
        if (list.size() == 0) {
            ToastUtils.shortgmsg(context, "至少选择一个人");
            return;
        }
        map.put("users", list);
        try {
            // JsonUtils.toJSonStr turns the map into a UTF-8 body. If building the entity throws,
            // the exception is only printed and the request is still sent.
            params.setBodyEntity(new StringEntity(JsonUtils.toJSonStr(map), "UTF-8"));
            params.setHeader("Accept", "application/json");
            params.setHeader("Content-Type", "application/json");
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        // onFailure only shows a toast and leaves the screen open, so the user can press the
        // button again.
        httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException arg0, String arg1) {
                UtilLog.e("tag", arg1.toString());
                ToastUtils.shortgmsg(context, "新建失败");
            }

            @Override
            public void onSuccess(ResponseInfo<String> arg0) {
                UtilLog.e("tag", arg0.result);
                JSONObject json;
                try {
                    json = new JSONObject(arg0.result);
                    // getString turns a numeric errcode into text, so both 200 and "200" match. A
                    // missing errcode or msg throws JSONException, which is reported as a failure.
                    String str = json.getString("errcode");
                    String msg = json.getString("msg");
                    if (str.equals("200")) {
                        ToastUtils.shortgmsg(context, "创建成功");
                        // Returning the starting intent with RESULT_OK is what makes
                        // GroupListActivity reload its groups.
                        Intent intent = getIntent();
                        setResult(RESULT_OK, intent);
                        finish();
                    } else {
                        ToastUtils.shortgmsg(context, msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtils.shortgmsg(context, "新建失败");
                }

            }
        });

    }

    private void initData() {
        setBaseTitle("选择好友添加");
        setRight1Text("确定");
        addGroupAdapter = new AddGroupAdapter();
        lv_friends.setAdapter(addGroupAdapter);
    }

    private void getData() {
        token = SpUtils.getInstance(context).getString("token", null);
        String url = ConstantUtils.getFriends;
        HttpUtils httpUtils = new HttpUtils();
        // Sets this client's default cache expiry to 5, which xUtils counts in milliseconds, so a
        // cached friends response is in effect not reused.
        httpUtils.configDefaultHttpCacheExpiry(5);
        RequestParams params = new RequestParams();
        params.addHeader("Authorization", token);
        httpUtils.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException arg0, String arg1) {
                // Failure is only logged, and the list stays as it was, which is empty on the
                // first load.
                Log.i("addresslist", arg1.toString());
            }

            @Override
            public void onSuccess(ResponseInfo<String> arg0) {
                UtilLog.e("tag", arg0.result);
                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(arg0.result);
                    String str = jsonObject.getString("errcode");
                    String msg = jsonObject.getString("msg");
                    if (str.equals("200")) {
                        // When errcode is 200, the msg string itself holds the friends JSON, which
                        // is parsed into GetFriends. A null result or an empty list leaves the
                        // screen showing no rows.
                        GetFriends getFriends = JsonUtils.ToGson(msg, GetFriends.class);
                        if (getFriends != null && getFriends.friends.size() > 0) {
                            friends = getFriends.friends;
                            addGroupAdapter.notifyDataSetChanged();
                        } else {
                            friends = new ArrayList<>();
                            addGroupAdapter.notifyDataSetChanged();
                        }
                    } else {
                        // Any errcode other than 200 also clears the list, while a JSON parse
                        // error leaves it unchanged.
                        friends = new ArrayList<>();
                        addGroupAdapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }

    private void bindViews() {
        lv_friends = (ListView) findViewById(R.id.lv_friends);
        et_group_name = (EditText) findViewById(R.id.et_group_name);

    }

    private class AddGroupAdapter extends BaseAdapter {
        /**
         * A single BitmapUtils, created with the activity context, loads every row's avatar from
         * user_pic.
         */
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
            // Rows are recycled: a view is inflated and its children cached in a ViewHolder tag
            // only when convertView is null; otherwise the cached holder is reused.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(context, R.layout.item_friends, null);
                holder.iv_add_group = (ImageView) convertView.findViewById(R.id.iv_add_group);
                holder.ll_add_friend = (LinearLayout) convertView.findViewById(R.id.ll_add_friend);

                holder.civ_user_pic = (CircleImageView) convertView.findViewById(R.id.civ_user_pic);
                holder.tv_user_name = (TextView) convertView.findViewById(R.id.tv_user_name);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // The loading and failure images are set before display, so a slow or broken avatar
            // url still shows the default avatar.
            bitmapUtils.configDefaultLoadingImage(R.drawable.employee_avatar);
            bitmapUtils.configDefaultLoadFailedImage(R.drawable.employee_avatar);
            bitmapUtils.display(holder.civ_user_pic, friends.get(position).user_pic);
            holder.tv_user_name.setText(friends.get(position).name);

            // The selected state shows ischecked and is set in both branches, because a recycled
            // view can carry the previous row's state.
            if (friends.get(position).ischecked) {
                holder.iv_add_group.setSelected(true);
            } else {
                holder.iv_add_group.setSelected(false);
            }
            // A new listener is bound on each getView so that it captures this row's position.
            // Toggling the flag and notifying redraws the row with its new selected state.
            holder.ll_add_friend.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    {
                        if (friends.get(position).ischecked) {
                            friends.get(position).ischecked = false;
                        } else {
                            friends.get(position).ischecked = true;
                        }
                        addGroupAdapter.notifyDataSetChanged();

                    }
                }
            });

            return convertView;
        }
    }

    /**
     * Caches a row's child views so that getView does not call findViewById again for recycled
     * rows.
     */
    static class ViewHolder {

        public CircleImageView civ_user_pic;
        public TextView tv_user_name;
        public ImageView iv_add_group;
        public LinearLayout ll_add_friend;
    }
}
