/*
 * Shows the user's groups fetched from the server and opens a group chat when one is tapped.
 * getData reads the token and sends a GET with it as Authorization; on success it replaces the
 * groups field and sets a new GroupAdapter, otherwise it switches to the no-data state, and
 * load-state calls surround the request. The right title-bar button starts AddGroupActivity for a
 * result under ADDGROUP, and a RESULT_OK reply runs getData again so the new group appears. The
 * item click listener reads the same groups field, so its positions match the rows the current
 * adapter shows.
 */
package com.mivanor.css.ui.EaseChat;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.mivanor.css.R;
import com.mivanor.css.bean.Groups;
import com.mivanor.css.easeui.chatui.ChatActivity;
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
 * 群组
 */
public class GroupListActivity extends BaseActivity {

	private ListView lv_group;
	private List<Groups.Group> groups = new ArrayList<Groups.Group>();
	/**
	 * Request code that ties the AddGroupActivity launch to its result; any other code or a
	 * cancelled result is ignored.
	 */
	private final int ADDGROUP = 1;


    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setViewTitleAndLoad(R.layout.activity_group_list);
        fetchIntent();
        bindViews();
        bindListener();
        initData();
        getData();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == ADDGROUP) {
            getData();
        }
    }

    @Override
    public void onRight1Click() {
        super.onRight1Click();
        Intent intent = new Intent(context, AddGroupActivity.class);
        startActivityForResult(intent, ADDGROUP);
    }

    private void getData() {
        // The token is read on every call, so a reload after creating a group uses the value
        // stored at that moment.
        String token = SpUtils.getInstance(context).get("token", null);

        String url = ConstantUtils.groups;
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addHeader("Authorization", token);
        // loadStart is called before sending. loadNonet follows a failure, and loadSuccess follows
        // any response, even one whose errcode is not 200.
        loadStart();
        httpUtils.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException arg0, String arg1) {
                UtilLog.e("tag", arg1.toString());
                ToastUtils.shortgmsg(context, "请求失败,请检查网络");
                loadNonet();
            }


            @Override
            public void onSuccess(ResponseInfo<String> arg0) {
                UtilLog.e("tag", arg0.result.toString());
                loadSuccess();
                JSONObject json;
                try {
                    json = new JSONObject(arg0.result);
                    String str = json.getString("errcode");
                    String msg = json.getString("msg");
                    // msg carries the groups JSON, which is parsed into Groups. An empty or null
                    // groups list, an errcode other than 200, or malformed JSON all end in
                    // loadNoData, and any adapter set earlier stays in place.
                    if (str.equals("200")) {
                        Groups groupinfo = JsonUtils.ToGson(msg, Groups.class);
                        if (groupinfo.groups != null && groupinfo.groups.size() > 0) {
                            groups = groupinfo.groups;
                            // A new adapter is created on each successful load instead of
                            // notifying the old one, so the rows always match the current groups
                            // field.
                            GroupAdapter groupAdapter = new GroupAdapter();
                            lv_group.setAdapter(groupAdapter);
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

    private void initData() {
        setBaseTitle("群组");
        setRight1ResouceId(R.drawable.add_change_task);
    }

    private void bindListener() {
		lv_group.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The chat screen gets the group's em_group_id under "userId", along with its name
				// and server group_id, and chatType is passed as 2.
				Intent intent = new Intent(context, ChatActivity.class);
				intent.putExtra("chatType", 2);
				intent.putExtra("userId", groups.get(position).em_group_id);
				intent.putExtra("group_name", groups.get(position).group_name);
				intent.putExtra("group_id", groups.get(position).group_id);
				startActivity(intent);
			}
		});
	}

    private void bindViews() {
        lv_group = (ListView) findViewById(R.id.lv_group);

    }

    private void fetchIntent() {
    }

    /**
     * Holds the row's single name view so that recycled rows skip findViewById.
     */
    static class ViewHolder {
        public TextView tv_group_name;

    }

    private class GroupAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return groups.size();
        }

        @Override
        public Object getItem(int position) {
            return groups.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A row view is inflated and tagged with its holder only when no recycled view is
            // passed in.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(context, R.layout.item_group_list, null);
                holder.tv_group_name = (TextView) convertView.findViewById(R.id.tv_group_name);
                convertView.setTag(holder);

            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.tv_group_name.setText(groups.get(position).group_name);
            return convertView;
        }
    }
}
