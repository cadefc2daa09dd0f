/*
 * Lets the user pick one originator from a two-level list fetched from the server, then hands that
 * choice back to the calling screen. onCreate reads the permission and optional user ids from the
 * launching intent, binds the ExpandableListView and starts getData, and onReloadClick repeats the
 * request. A successful reply replaces positionList, which the inner adapter reads directly for
 * every count and view. Tapping a selectable group or any child row puts the chosen user's id and
 * name into the result intent and finishes the activity.
 */
package com.mivanor.css.ui.Supervise;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.mivanor.css.R;
import com.mivanor.css.bean.GetNewOnLeader;
import com.mivanor.css.ui.BaseActivity;
import com.mivanor.css.utils.ConstantUtils;
import com.mivanor.css.utils.JsonUtils;
import com.mivanor.css.utils.SpUtils;
import com.mivanor.css.utils.ToastUtils;
import com.mivanor.css.utils.UtilLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 添加发起人界面
 */

public class FaqiActivity extends BaseActivity {

    private String originator;
    private String originator_name;
    private ExpandableListView elv_faqi;
    private PartyPeopleAdpter partyPeopleAdpter;
    /**
     * Shared by getData, which replaces it after each successful reply, and by PartyPeopleAdpter,
     * which reads it on every call; each entry is one group, and its p list holds that group's
     * children.
     */
    private List<GetNewOnLeader.PositionBean> positionList = new ArrayList<>();

    private String permission;
    /**
     * Optional user ids from the launching intent; when null or empty, no user_ids parameter is
     * sent at all.
     */
    private ArrayList<String> ids;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setViewTitleAndLoad(R.layout.activity_faqi);
        fetchIntent();
        bindViews();
        initData();
        getData();
    }

    private void initData() {
        setBaseTitle("添加发起人");

    }

    public void onReloadClick() {
        super.onReloadClick();
        getData();
    }

    /**
     * Sends one asynchronous GET carrying the stored token and the permission extra, so the list
     * fills only once a callback runs; the callback either builds a new adapter or calls
     * loadNoData or loadNonet.
     */
    private void getData() {
        loadStart();
        RequestParams params = new RequestParams();
        // Reads the token saved under "token", with null as the default when none is stored.
        String token = SpUtils.getInstance(getApplicationContext()).get("token", null);
        params.addHeader("Authorization", token);
        params.addQueryStringParameter("permissionsn", permission);
        if (ids != null && ids.size() > 0) {
            // ArrayList.toString gives bracketed, comma-separated text, so ids "3" and "7" are
            // sent as "[3, 7]".
            params.addQueryStringParameter("user_ids", ids.toString());
        }
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.send(HttpRequest.HttpMethod.GET, ConstantUtils.getOnLeaderOverseee,
                params, new RequestCallBack<String>() {

                    @Override
                    public void onFailure(HttpException arg0, String arg1) {
                        UtilLog.e("tag", "网络请求失败" + arg0 + "--;r" + arg1);
                        loadNonet();
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> arg0) {
                        loadSuccess();
                        UtilLog.e("tag", arg0.result);
                        try {
                            JSONObject json = new JSONObject(arg0.result);
                            // getString throws when errcode or msg is absent, which lands in the
                            // catch below and calls loadNonet; only the exact string "200" counts
                            // as success.
                            String errcode = json.getString("errcode");
                            String msg = json.getString("msg");
                            if (errcode.equals("200")) {
                                // msg is itself a JSON string, and it is parsed into the bean
                                // here.
                                GetNewOnLeader getNewOnLeader = JsonUtils.ToGson(msg, GetNewOnLeader.class);
                                // A null or empty positions list is not treated as a failure: a
                                // toast says no staff were found and loadNoData is called.
                                if (getNewOnLeader.positions != null && getNewOnLeader.positions.size() > 0) {
                                    positionList = getNewOnLeader.positions;
                                    // A new adapter is made for each successful load, because
                                    // positionList now points at a different list object than
                                    // before.
                                    partyPeopleAdpter = new PartyPeopleAdpter();
                                    elv_faqi.setAdapter(partyPeopleAdpter);
                                } else {
                                    ToastUtils.shortgmsg(context, "没有查询到公司人员");
                                    loadNoData();
                                }
                            } else {
                                loadNonet();
                            }


                        } catch (Exception e) {
                            e.printStackTrace();
                            loadNonet();
                        }


                    }

                });
    }

    /**
     * 绑定控件
     */

    private void bindViews() {
        elv_faqi = (ExpandableListView) findViewById(R.id.elv_faqi);
    }

    /**
     * 获取intent
     */
    private void fetchIntent() {
        permission = getIntent().getStringExtra("permission");
        ids = getIntent().getStringArrayListExtra("ids");

    }

    /**
     * Adapter over positionList; every group and child id is 0 and ids are not stable, so rows
     * cannot be told apart by id.
     */
    private class PartyPeopleAdpter extends BaseExpandableListAdapter {
        @Override
        public int getGroupCount() {
            return positionList.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // A group whose p list is null counts as having no children, so it shows no child
            // rows.
            return (positionList.get(groupPosition).p != null ? positionList
                    .get(groupPosition).p.size() : 0);
        }

        @Override
        public Object getGroup(int groupPosition) {
            return positionList.get(groupPosition);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            // Returns null for a group whose p list is null, matching the zero count above.
            return (positionList.get(groupPosition).p != null ? positionList
                    .get(groupPosition).p.get(childPosition) : null);
        }

        @Override
        public long getGroupId(int groupPosition) {
            return 0;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return 0;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getGroupView(final int groupPosition, boolean isExpanded,
                                 View convertView, ViewGroup parent) {
            GroupHolder holder;
            if (convertView == null) {
                holder = new GroupHolder();
                convertView = View.inflate(context, R.layout.item_send_group, null);
                holder.tv_leader_name = (TextView) convertView
                        .findViewById(R.id.tv_leader_name);
                holder.ll_item = (LinearLayout) convertView
                        .findViewById(R.id.ll_item);
                holder.iv_status = (ImageView) convertView
                        .findViewById(R.id.iv_status);

                convertView.setTag(holder);
            } else {
                holder = (GroupHolder) convertView.getTag();
            }

            // Groups whose type is "4" stand for one person: they show user_name, hide the arrow
            // and pick that user on click. Every other group is a heading that shows position_name
            // with an up or down arrow that follows isExpanded.
            if ("4".equals(positionList.get(groupPosition).type)) {
                holder.tv_leader_name.setText(positionList.get(groupPosition).user_name);
                holder.iv_status.setVisibility(View.GONE);
                holder.ll_item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The launching intent is reused as the result, so its permission and ids
                        // extras travel back along with the originator id and name.
                        Intent intent = getIntent();
                        intent.putExtra("originator", positionList.get(groupPosition).user_id);
                        intent.putExtra("originator_name", positionList.get(groupPosition).user_name);
                        setResult(RESULT_OK, intent);
                        finish();

                    }
                });

            } else {
                holder.tv_leader_name.setText(positionList.get(groupPosition).position_name);
                // A recycled row may still hold a pick listener from a type "4" group, so it is
                // cleared; setOnClickListener makes a view clickable, which is why
                // setClickable(false) has to come after it.
                holder.ll_item.setOnClickListener(null);
                holder.ll_item.setClickable(false);
                holder.iv_status.setVisibility(View.VISIBLE);
                if (isExpanded) {
                    holder.iv_status.setBackgroundResource(R.drawable.up);
                } else {
                    holder.iv_status.setBackgroundResource(R.drawable.down);
                }
            }
            return convertView;

        }

        @Override
        public View getChildView(final int groupPosition, final int childPosition,
                                 boolean isLastChild, View convertView, ViewGroup parent) {
            ChildHolder holder;
            if (convertView == null) {
                holder = new ChildHolder();
                convertView = View.inflate(context, R.layout.item_send_child, null);
                holder.tv_leader_name = (TextView) convertView
                        .findViewById(R.id.tv_leader_name);
                holder.iv_ischecked = (ImageView) convertView.findViewById(R.id.iv_ischecked);
                holder.ll_child = (LinearLayout) convertView.findViewById(R.id.ll_child);
                convertView.setTag(holder);
            } else {
                holder = (ChildHolder) convertView.getTag();

            }
            // Only reached when p is non-null, since getChildrenCount returns 0 otherwise.
            holder.tv_leader_name.setText(positionList.get(groupPosition).p.get(childPosition).user_name);
            holder.iv_ischecked.setVisibility(View.GONE);
            // The listener is rebound on every call, so a recycled row always picks the child at
            // its current positions; isChildSelectable returns false, so this listener is the only
            // way a child is chosen.
            holder.ll_child.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = getIntent();
                    intent.putExtra("originator", positionList.get(groupPosition).p.get(childPosition).user_id);
                    intent.putExtra("originator_name", positionList.get(groupPosition).p.get(childPosition).user_name);
                    setResult(RESULT_OK, intent);
                    finish();
                }

            });
            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return false;
        }
    }

    /**
     * Caches the child row's views in the row's tag; in this screen iv_ischecked is always hidden.
     */
    static class ChildHolder {
        public ImageView iv_ischecked;
        public LinearLayout ll_child;
        public TextView tv_leader_name;
    }


    static class GroupHolder {
        public TextView tv_leader_name;
        public LinearLayout ll_item;
        public ImageView iv_status;

    }
}
