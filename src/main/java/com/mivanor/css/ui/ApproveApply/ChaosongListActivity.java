/*
 * Shows leaders grouped by department in an expandable list and returns the ones the user ticks to
 * the calling screen. onCreate reads project_id and project_son_id from the intent, attaches the
 * adapter, then sends an authorized GET whose success callback swaps in the server's department
 * list and redraws. Tapping a child row flips that user's ischecked flag on the bean itself. Those
 * flags are the only selection state, and both the adapter and the submit handler read them. The
 * right title button gathers every checked user and finishes with RESULT_OK and a back_users
 * extra.
 */
package com.mivanor.css.ui.ApproveApply;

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
import com.mivanor.css.bean.GetApprovalCopy;
import com.mivanor.css.ui.BaseActivity;
import com.mivanor.css.utils.ConstantUtils;
import com.mivanor.css.utils.JsonUtils;
import com.mivanor.css.utils.SpUtils;
import com.mivanor.css.utils.ToastUtils;
import com.mivanor.css.utils.UtilLog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ChaosongListActivity extends BaseActivity {
    private ExpandableListView elv_leader;
    private PartyPeopleAdpter partyPeopleAdpter;
    /**
     * Holds the department groups the adapter shows. It starts empty, so the list renders nothing
     * until the request succeeds. On success the field is replaced wholesale by the server's list
     * rather than filled in place.
     */
    private List<GetApprovalCopy.Department> departments = new ArrayList<>();
    private String token;
    private String project_id;
    private String project_son_id;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setViewTitleAndLoad(R.layout.activity_chaosong_list);
        // Runs before the request so project_id and project_son_id are set when getData builds the
        // query.
        fetchIntent();
        // The adapter must be attached before getData, since the success callback calls
        // notifyDataSetChanged on it.
        bindViews();
        initData();
        getData();
    }

    @Override
    public void onRight1Click() {
        super.onRight1Click();
        // Walks every user of every department and keeps those whose ischecked flag a row tap
        // turned on. For example, two departments with checked users A and C yield [A, C] in list
        // order.
        final List<GetApprovalCopy.Department.User> backUsers = new ArrayList<>();
        for (int i = 0; i < departments.size(); i++) {
            for (int j = 0; j < departments.get(i).users.size(); j++) {
                if (departments.get(i).users.get(j).ischecked) {
                    backUsers.add(departments.get(i).users.get(j));
                }
            }
        }
        // With nothing selected the screen stays open and only a toast is shown.
        if (backUsers.size() == 0) {
            ToastUtils.shortgmsg(context, "选择人员");
        } else {
            // The launching intent is reused, so the caller gets its own extras back alongside
            // back_users.
            Intent intent = getIntent();
            // The list travels through the intent as a Serializable, so the User objects must be
            // serializable too.
            intent.putExtra("back_users", (Serializable) backUsers);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    private void initData() {
        setRight1Text("提交");
        setBaseTitle("选择领导");
    }

    private void getData() {
        // Enters the loading state. onFailure ends it with loadNonet; onSuccess ends it with
        // loadSuccess, or with loadNoData when errcode is not 200.
        loadStart();
        String url = ConstantUtils.getApprovalCopy;
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("project_id", project_id);//由上个界面得到
        params.addQueryStringParameter("project_son_id", project_son_id);//由上个界面得到
        UtilLog.e("tag", project_id+"--"+project_son_id);
        String token = SpUtils.getInstance(getApplicationContext()).get("token", null);
        params.addHeader("Authorization", token);
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException exception, String s) {
                UtilLog.e("tag", "网络请求失败" + exception + "--;r" + s);
                loadNonet();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                loadSuccess();
                UtilLog.e("tag", responseInfo.result);
                JSONObject json;
                try {
                    json = new JSONObject(responseInfo.result);
                    // A missing errcode or msg key throws into the catch below. By then the page
                    // has already left the loading state, and the list keeps its previous
                    // contents.
                    String str = json.getString("errcode");
                    String msg = json.getString("msg");
                    if (str.equals("200")) {
                        // msg carries the payload as a JSON string, which is mapped onto
                        // GetApprovalCopy.
                        GetApprovalCopy getApprovalCopy = JsonUtils.ToGson(msg, GetApprovalCopy.class);

                        if (getApprovalCopy.leaders != null && getApprovalCopy.leaders.size() > 0) {
                            // Replacing the field is enough because the adapter reads departments
                            // through the outer instance on every call.
                            ChaosongListActivity.this.departments = getApprovalCopy.leaders;
                            partyPeopleAdpter.notifyDataSetChanged();
                        } else {
                            ToastUtils.shortgmsg(ChaosongListActivity.this.context, "没有查询到公司人员");
                        }
                    } else {
                        loadNoData();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }

    private void fetchIntent() {
        token = SpUtils.getInstance(context).getString("token", null);
        project_son_id = getIntent().getStringExtra("project_son_id");
        project_id = getIntent().getStringExtra("project_id");
        // Only project_son_id gets a default; project_id is passed on as read.
        if (project_son_id == null) {
            project_son_id = "0";
        }
    }

    private void bindViews() {
        elv_leader = (ExpandableListView) findViewById(R.id.elv_base_expandable_listview);
        partyPeopleAdpter = new PartyPeopleAdpter();
        elv_leader.setAdapter(partyPeopleAdpter);
    }

    static class GroupHolder {
        public TextView tv_leader_name;
    }

    static class ChildHolder {
        public TextView tv_leader_name;
        public ImageView iv_ischecked;
        public LinearLayout ll_child;
    }

    private class PartyPeopleAdpter extends BaseExpandableListAdapter {
        @Override
        public int getGroupCount() {
            return departments.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return departments.get(groupPosition).users.size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return departments.get(groupPosition);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return departments.get(groupPosition).users.get(childPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            // These ids are not used to track rows because hasStableIds returns false.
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
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            GroupHolder holder;
            if (convertView == null) {
                holder = new GroupHolder();
                convertView = View.inflate(context, R.layout.item_leader_group, null);
                holder.tv_leader_name = (TextView) convertView.findViewById(R.id.tv_leader_name);
                convertView.setTag(holder);
            } else {
                holder = (GroupHolder) convertView.getTag();
            }
            holder.tv_leader_name.setText(departments.get(groupPosition).department_name);
            return convertView;
        }

        @Override
        public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            ChildHolder holder = null;
            if (convertView == null) {
                holder = new ChildHolder();
                convertView = View.inflate(context, R.layout.item_leader_child, null);
                holder.tv_leader_name = (TextView) convertView.findViewById(R.id.tv_leader_name);
                holder.iv_ischecked = (ImageView) convertView.findViewById(R.id.iv_ischecked);
                holder.ll_child = (LinearLayout) convertView.findViewById(R.id.ll_child);
                convertView.setTag(holder);
            } else {
                holder = (ChildHolder) convertView.getTag();
            }
            holder.tv_leader_name.setText(departments.get(groupPosition).users.get(childPosition).user_name);
            // The icon's selected state mirrors the bean's flag, so a recycled row always shows
            // the current user's choice.
            holder.iv_ischecked.setSelected(departments.get(groupPosition).users.get(childPosition).ischecked);
            // A new listener is set on each bind, so taps on a recycled convertView act on this
            // row's positions and not on the ones it was first built for.
            holder.ll_child.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (departments.get(groupPosition).users.get(childPosition).ischecked) {
                        departments.get(groupPosition).users.get(childPosition).ischecked = false;
                    } else {
                        departments.get(groupPosition).users.get(childPosition).ischecked = true;
                    }
                    // Redraws all rows so the check icon follows the flipped flag.
                    partyPeopleAdpter.notifyDataSetChanged();
                }
            });
            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            // Rows are not selectable through the list itself; the ll_child listener handles taps
            // instead.
            return false;
        }
    }
}
