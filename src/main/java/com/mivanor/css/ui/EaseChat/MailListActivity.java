package com.mivanor.css.ui.EaseChat;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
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
import com.mivanor.css.bean.PhoneBookInfoUsers;
import com.mivanor.css.ui.BaseActivity;
import com.mivanor.css.utils.ConstantUtils;
import com.mivanor.css.utils.SpUtils;
import com.mivanor.css.utils.ToastUtils;
import com.mivanor.css.utils.UtilLog;
import com.mivanor.css.view.CircleImageView;
import com.mivanor.css.view.XListView;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 手机通讯录匹配
 *
 */
public class MailListActivity extends BaseActivity {

    private ListView lv_friend;

    private Uri contactsUri = ContactsContract.Contacts.CONTENT_URI;// 联系人列表
    private Uri phoneUri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;// 联系人的电话信息
    private Uri emailUri = ContactsContract.CommonDataKinds.Email.CONTENT_URI;// 联系人的邮件信息

    private ContentResolver contentResolver;
    private List<Map<String, Object>> list;
    /**
     * Holds one entry per contact, in cursor order. A contact with no phone row still adds an
     * entry.
     */
    private List<String> phone_list = new ArrayList<String>();

    private List<PhoneBookInfoUsers.PhoneBookUser> users = new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setViewTitleAndLoad(R.layout.base_xlistview);

        bindViews();

        // Must run after bindViews, because the matchPhonebook callback sets the adapter on
        // lv_friend.
        initData();


    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
    }


    private void initData() {
        setBaseTitle("匹配联系人");

        // This has to be assigned before getContactsData, which queries through it.
        contentResolver = getContentResolver();//获取Android应用与系统内置应用之间的内容交互地址
        // Also fills phone_list, which matchPhonebook reads, so this call must come before
        // matchPhonebook.
        list = getContactsData();//获取联系人的所有数据
        if (list != null && list.size() > 0) {
            matchPhonebook();
        } else {
            ToastUtils.shortgmsg(context, "没有联系人");
            loadNoData();
        }


    }


    private void bindViews() {
        lv_friend = (XListView) findViewById(R.id.xlv_base);

    }

    /**
     * 匹配手机通讯录
     */

    public void matchPhonebook() {

        String token = SpUtils.getInstance(getApplicationContext()).get("token", null);
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();

        params.addHeader("Authorization", token);

        // Joins the numbers with commas. For example, ["100", "200", "300"] becomes "100,200,300".
        // A contact with no number adds an empty slot, as in "100,,300".
        String phone = "";
        for (int i = 0; i < phone_list.size(); i++) {
            if (i == 0) {
                phone = phone + phone_list.get(i).toString();
            } else {
                phone = phone + "," + phone_list.get(i).toString();
            }

        }

        // The body is a single JSON object {"phones": "<joined list>"}, sent as a UTF-8 string
        // entity.
        HashMap<String, String> map = new HashMap<>();
        map.put("phones", phone);
        Gson gson = new Gson();
        try {
            params.setBodyEntity(new StringEntity(gson.toJson(map), "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        httpUtils.send(HttpRequest.HttpMethod.POST, ConstantUtils.matchPhonebook, params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException e, String s) {
                // Any transport failure shows the no-network state. There is no retry.
                loadNonet();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                UtilLog.e("tag", responseInfo.result.toString());
                try {
                    JSONObject json = new JSONObject(responseInfo.result);
                    // getString throws JSONException when a field is absent. That is caught below,
                    // and the no-data state is shown.
                    String errcode = json.getString("errcode");
                    String msg = json.getString("msg");
                    if (errcode.equals("200")) {

                        Gson gson = new Gson();
                        // The msg field is itself a JSON string, and it is parsed a second time
                        // into PhoneBookInfoUsers.
                        PhoneBookInfoUsers infoUsers = gson.fromJson(msg, PhoneBookInfoUsers.class);

                        if (infoUsers.users != null && infoUsers.users.size() > 0) {
                            // users now refers to the server's list, so the removal below changes
                            // that list itself.
                            users = infoUsers.users;
                            // 去掉已经是好友的用户
                            for (int i = 0; i < users.size(); i++) {
                                if (users.get(i).is_friend == 1) {
                                    users.remove(i);
                                    i--;
                                }
                            }
                            // Filtering can empty the list, which then shows the no-data state.
                            if (users != null && users.size() > 0) {
                                MailListActivity.MailListAdapter mailListAdapter = new MailListActivity.MailListAdapter(context, users);
                                lv_friend.setAdapter(mailListAdapter);
                            } else {
                                loadNoData();
                            }

                        } else {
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
        });
    }


    /**
     * Shows the matched users. It keeps the list it is given by reference.
     */
    public class MailListAdapter extends BaseAdapter {
        private List<PhoneBookInfoUsers.PhoneBookUser> list = new ArrayList<>();


        public MailListAdapter(Context context, List<PhoneBookInfoUsers.PhoneBookUser> list) {
            this.mInflate = LayoutInflater.from(context);
            this.context = context;
            this.list = list;
            bitmapUtils = new BitmapUtils(context);
        }

        private Context context;
        private BitmapUtils bitmapUtils;
        private LayoutInflater mInflate;

        @Override
        public int getCount() {
            // A null list counts as zero rows.
            if (list != null) {
                return list.size();
            }
            return 0;
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            MailListActivity.ViewHolder holder = null;
            // Rows are recycled through the ViewHolder stored in the view tag.
            if (convertView == null) {
                holder = new MailListActivity.ViewHolder();
                convertView = mInflate.inflate(R.layout.add_friend_item, null);
                holder.civ_user_pic = (CircleImageView) convertView.findViewById(R.id.civ_user_pic);
                holder.tv_user_name = (TextView) convertView.findViewById(R.id.tv_user_name);
                holder.btn_add_friend = (Button) convertView.findViewById(R.id.btn_add_friend);

                convertView.setTag(holder);
            } else {
                holder = (MailListActivity.ViewHolder) convertView.getTag();
            }
            holder.tv_user_name.setText(list.get(position).name);

            // The default images are set before each display call, so they apply to that load.
            bitmapUtils.configDefaultLoadFailedImage(R.drawable.employee_avatar);
            bitmapUtils.configDefaultLoadingImage(R.drawable.employee_avatar);

            bitmapUtils.display(holder.civ_user_pic, list.get(position).user_pic);

            // The listener is replaced on every bind, so a recycled row acts on its current
            // position.
            holder.btn_add_friend.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // String concatenation turns user_id into the String that addFriend takes.
                    addFriend(list.get(position).user_id + "");
                }
            });

            return convertView;
        }
    }

    static class ViewHolder {
        public CircleImageView civ_user_pic;
        public TextView tv_user_name;
        public Button btn_add_friend;

    }


    /**
     * 获取联系人的所有数据
     */
    public List<Map<String, Object>> getContactsData() {
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        // A null projection returns every column of each contact.
        Cursor cursor = contentResolver.query(contactsUri, null, null, null, null);//查询获取联系人的数据
        while (cursor.moveToNext()) {
            Map<String, Object> map = new HashMap<String, Object>();
            //获取联系人的ID
            int contactsId = cursor.getInt(cursor.getColumnIndex(ContactsContract.Contacts._ID));
            //获取联系人的姓名
            String contactsName = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
            map.put("_id", contactsId);
            map.put("display_name", contactsName);

            //根据联系人的ID获取联系人的电话
            Cursor phoneCursor = contentResolver.query(phoneUri,
                    null,
                    "contact_id=?",
                    new String[]{contactsId + ""},
                    null);
            Log.i("contact", "-----phoneCursor----" + phoneCursor.getCount());
            String phone = "";
            // Only the last phone row is kept. A contact with two numbers contributes just the
            // second one the cursor returns.
            while (phoneCursor.moveToNext()) {
                phone = phoneCursor.getString(phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DATA1));
            }
            phoneCursor.close();
            map.put("phone", phone);
            phone_list.add(phone);
            //根据联系人的ID获取联系人的邮件
            Cursor emailCursor = contentResolver.query(emailUri,
                    null,
                    "contact_id=?",
                    new String[]{contactsId + ""},
                    null);
            String email = "";
            // As with phones, only the last email row is kept.
            while (emailCursor.moveToNext()) {
                email = emailCursor.getString(emailCursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA1));
            }
            emailCursor.close();
            map.put("email", email);
            list.add(map);
        }
        cursor.close();
        return list;
    }

    private void addFriend(String userid) {
        try {
            // If addContact throws, no toast is shown and the screen stays open. Only success
            // closes it.
            EMClient.getInstance().contactManager().addContact(userid, "加个好友吧");
            ToastUtils.imgmsg(context, "申请已发送", true);
            finish();

        } catch (HyphenateException e) {
            e.printStackTrace();

        }
    }

}
