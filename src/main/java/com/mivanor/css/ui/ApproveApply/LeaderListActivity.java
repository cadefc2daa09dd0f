/*
 * Lets the user pick a leader for an approval. The activity reads the token, apply_id, selection
 * mode and already-chosen user_ids from its launching intent, then fetches leader positions with a
 * GET request. It shows them in an expandable list whose groups are positions and whose children
 * are the people under each. Tapping a type "4" group, or any child in single mode, writes
 * user_id, user_name and approve_position_id into the launching intent and finishes with
 * RESULT_OK; in multi mode a child tap only moves the single check mark. The positions field is
 * shared by the loader, the group-click listener and the adapter, which reads it afresh on each
 * call.
 */
package com.mivanor.css.ui.ApproveApply;

import android.app.Dialog;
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
import com.mivanor.css.bean.GetOnLeader;
import com.mivanor.css.ui.BaseActivity;
import com.mivanor.css.utils.ConstantUtils;
import com.mivanor.css.utils.JsonUtils;
import com.mivanor.css.utils.SpUtils;
import com.mivanor.css.utils.ToastUtils;
import com.mivanor.css.utils.Util;
import com.mivanor.css.utils.UtilLog;
import com.mivanor.css.view.MyExpandableListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择领导
 *
 */
public class LeaderListActivity extends BaseActivity {

    private MyExpandableListView elv_leader;
    private PartyPeopleAdpter partyPeopleAdpter;
    /**
     * Replaced wholesale by getData on a successful non-empty load; the adapter and the
     * group-click listener index into whichever list is current, and after that load every entry's
     * p list is non-null.
     */
    private List<GetOnLeader.Position> positions = new ArrayList<>();  //不同部门的领导

    private String apply_id;
    private String token;
    /**
     * The initializer is always overwritten by fetchIntent, which yields false (multi-select) when
     * the launching intent has no isSingle extra.
     */
    private boolean isSingle = true; //默认是单选
    /**
     * Sent as a JSON array in the leader request; fetchIntent replaces this list with the intent's
     * extra, which is null when that extra is absent.
     */
    private List<String> user_ids = new ArrayList<>();//已经选中的人的id

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setViewTitleAndLoad(R.layout.activity_leaderlist);
        // fetchIntent must run before initData and getData, since initData branches on isSingle
        // and getData sends user_ids; bindViews must run before bindListener and getData, which
        // both use elv_leader.
        fetchIntent();
        bindViews();
        bindListener();

        initData();
        getData();
    }

    private void initData() {
        setBaseTitle("选择领导");
        // Only multi-select mode shows the right-hand submit text, because in single mode a tap
        // returns at once.
        if (!isSingle) {//多选
            setRight1Text("提交");
        }
    }

    @Override
    public void onReloadClick() {
        super.onReloadClick();
        // Re-issues the leader request after a failed load, which getData reports through
        // loadNonet.
        getData();
    }

    @Override
    public void onRight1Click() {
        super.onRight1Click();
    }

    /*
* 发起申请人提交
*
*/
    private void submitApply(String user_id) {
        // Sends a PUT whose JSON body is {apply_id, user_id} with the token read in fetchIntent,
        // and shows a progress dialog that each callback dismisses.
        String url = ConstantUtils.submitApply;
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addHeader("Authorization", token);
        Map<String, Object> map = new HashMap<>();
        map.put("apply_id", this.apply_id);
        map.put("user_id", user_id);
        final Dialog dialog = Util.createProgressDialog(context, "正在请求");
        Util.showDialog(dialog, context);
        try {
            StringEntity bodyEntity = new StringEntity(JsonUtils.toJSonStr(map),
                    "UTF-8");
            params.setBodyEntity(bodyEntity);
            params.setHeader("Accept", "application/json");
            params.setHeader("Content-Type", "application/json");
        } catch (Exception e) {
            e.printStackTrace();
        }
        httpUtils.send(HttpRequest.HttpMethod.PUT, url, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                dialog.dismiss();
                loadSuccess();
                UtilLog.e("tag", responseInfo.result.toString());
                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(responseInfo.result);
                    String errcode = jsonObject.getString("errcode");
                    String msg = jsonObject.getString("msg");
                    // getString turns a numeric errcode into text too, so both 200 and "200" in
                    // the response match here.
                    if (errcode.equals("200")){
                        ToastUtils.imgmsg(context, "成功", true);

                        // Returning the launching intent also carries back every extra it arrived
                        // with.
                        Intent intent = getIntent();
                        setResult(RESULT_OK, intent);
                        finish();
                    }else {
                        ToastUtils.imgmsg(context, msg, false);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(HttpException e, String s) {
                dialog.dismiss();
                ToastUtils.imgmsg(context, "请求失败", false);
            }
        });
    }

    /*
*获取数据
*
*/
    private void getData() {
        // Each callback path below ends in loadSuccess or loadNonet, clearing this loading state.
        loadStart();
        RequestParams params = new RequestParams();
        // The token is read from preferences again here instead of using the field set in
        // fetchIntent.
        String token = SpUtils.getInstance(getApplicationContext()).get("token", null);
        params.addHeader("Authorization", token);

        //领导id的JSON数组
        params.addBodyParameter("user_ids", JsonUtils.toJSonStr(user_ids));
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.send(HttpRequest.HttpMethod.GET, ConstantUtils.getOnLeader, params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException e, String s) {
                UtilLog.e("tag", "网络请求失败" + e + "--" + s);
                loadNonet();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                loadSuccess();
                UtilLog.e("tag", responseInfo.result);
                try {
                    JSONObject jsonObject = new JSONObject(responseInfo.result);
                    String error = jsonObject.getString("errcode");
                    String msg = jsonObject.getString("msg");
                    if (error.equals("200")){
                        // The payload arrives as the text of msg, which is parsed as GetOnLeader.
                        GetOnLeader getOnLeader = JsonUtils.ToGson(msg, GetOnLeader.class);
                        if (getOnLeader.positions !=null && getOnLeader.positions.size() >0){
                            positions = getOnLeader.positions;
                            for (int i = 0; i < positions.size(); i ++){ //当group按钮没有直接人员时传空数组
                                // getChildrenCount and the multi-select clearing loop call
                                // p.size() with no null check, so this normalization keeps them
                                // from throwing.
                                if (positions.get(i).p == null){
                                    positions.get(i).p =new ArrayList<>() ;
                                }
                            }
                            // A fresh adapter is set on every successful load so the list rebinds
                            // to the new positions.
                            partyPeopleAdpter = new PartyPeopleAdpter();
                            elv_leader.setAdapter(partyPeopleAdpter);
                            //默认展开职位
                            for (int i = 0; i < positions.size(); i ++){
                                // Only type "3" groups are expanded; getGroupView draws them as
                                // bold headings without a leader name.
                                if ("3".equals(positions.get(i).type)){
                                    elv_leader.expandGroup(i);
                                }
                            }


                        }else {
                            // An empty or missing positions list keeps the previous list and
                            // adapter and only shows a toast.
                            ToastUtils.shortgmsg(context,"没有查询到公司人员");
                        }
                    }else {
                        // Any errcode other than "200" is shown the same way as a network failure.
                        loadNonet();
                    }

                } catch (Exception e) {
                    // Any exception while parsing or binding falls back to that same failure
                    // state.
                    e.printStackTrace();
                    loadNonet();
                }
            }
        });

    }


    private void bindListener() {

        elv_leader.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView expandableListView, View view, int groupPosition, long l) {
                // A type "4" group is itself a selectable leader: tapping it returns that group's
                // user_id, user_name and department_position_id (as approve_position_id) in either
                // mode.
                if ("4".equals(positions.get(groupPosition).type)) {
                    Intent intent = getIntent();
                    intent.putExtra("user_id", positions.get(groupPosition).user_id);
                    intent.putExtra("user_name", positions.get(groupPosition).user_name);
                    intent.putExtra("approve_position_id", positions.get(groupPosition).department_position_id);
                    setResult(RESULT_OK, intent);
                    finish();
                }
                // Returning false lets the list run its default expand or collapse handling.
                return false;
            }
        });
    }

    private void bindViews() {
        elv_leader = (MyExpandableListView) findViewById(R.id.elv_base_expandable_listview);

    }


    /**
     * Groups map one-to-one to positions and children to each position's p list; ids are plain
     * indexes, so hasStableIds reports false.
     */
    private class PartyPeopleAdpter extends BaseExpandableListAdapter {

        @Override
        public int getGroupCount() {
            return positions.size();
        }

        @Override
        public int getChildrenCount(int i) {
            return positions.get(i).p.size();
        }

        @Override
        public Object getGroup(int i) {
            return positions.get(i);
        }

        @Override
        public Object getChild(int i, int i1) {
            return positions.get(i).p.get(i1);
        }

        @Override
        public long getGroupId(int i) {
            return i;
        }

        @Override
        public long getChildId(int i, int i1) {
            return i1;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getGroupView(int i, boolean b, View view, ViewGroup viewGroup) {
            GroupHolder holder = null;
            if (view == null) {
                holder = new GroupHolder();
                view = View.inflate(context, R.layout.item_leader_group, null);
                holder.tv_leader_name = (TextView) view.findViewById(R.id.tv_leader_name);
                holder.tv_position_name = (TextView) view.findViewById(R.id.tv_position_name);

                view.setTag(holder);
            } else {
                holder = (GroupHolder) view.getTag();
            }

            // Both branches set visibility and boldness because rows are recycled: a row last used
            // for a type "3" group would otherwise keep its hidden name and bold text.
            if ("3".equals(positions.get(i).type)) {//不可选择，直接赋值
                holder.tv_leader_name.setVisibility(View.GONE);
                holder.tv_position_name.getPaint().setFakeBoldText(true); //加粗
            } else {
                holder.tv_leader_name.setVisibility(View.VISIBLE);
                holder.tv_position_name.getPaint().setFakeBoldText(false); //不加粗
            }

            holder.tv_leader_name.setText(positions.get(i).user_name);
            holder.tv_position_name.setText(positions.get(i).position_name);
            return view;
        }

        @Override
        public View getChildView(final int groupPosition, final int childPosition, boolean b, View view, ViewGroup viewGroup) {
            ChildHolder holder = null;
            if (view == null) {
                holder = new ChildHolder();
                view = View.inflate(context, R.layout.item_leader_child, null);
                holder.tv_leader_name = (TextView) view.findViewById(R.id.tv_leader_name);
                holder.iv_ischecked = (ImageView) view.findViewById(R.id.iv_ischecked);
                holder.ll_child = (LinearLayout) view.findViewById(R.id.ll_child);
                view.setTag(holder);
            } else {
                holder = (ChildHolder) view.getTag();
            }
            // Joins user_name and position_name with four spaces, e.g. user "Li" with position
            // "Manager" shows as "Li    Manager".
            holder.tv_leader_name.setText(positions.get(groupPosition).p.get(childPosition).user_name + "    " +
                    positions.get(groupPosition).p.get(childPosition).position_name);

            // The check icon shows only in multi-select mode; its selected state mirrors the
            // child's ischecked flag.
            if (isSingle){
                holder.iv_ischecked.setVisibility(View.GONE);
            }else {
                holder.iv_ischecked.setVisibility(View.VISIBLE);
            }

            holder.iv_ischecked.setSelected(positions.get(groupPosition).p.get(childPosition).ischecked);
            holder.ll_child.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if (isSingle) {
                        //单选职位点击之后直接返回
                        Intent intent = getIntent();
                        // Returns the same three extras as a type "4" group tap, taken from the
                        // child instead.
                        intent.putExtra("user_id", positions.get(groupPosition).p.get(childPosition).user_id);
                        intent.putExtra("user_name", positions.get(groupPosition).p.get(childPosition).user_name);
                        intent.putExtra("approve_position_id", positions.get(groupPosition).p.get(childPosition).department_position_id);
                        setResult(RESULT_OK, intent);
                        finish();
                    } else {
                        //取消其他选中，只选中当前项
                        for (int i = 0; i < positions.size(); i++) {
                            // The clear spans every group, so at most one child in the whole list
                            // is checked at a time.
                            for (int j = 0; j < positions.get(i).p.size(); j++) {
                                positions.get(i).p.get(j).ischecked = false;
                            }
                        }
                        positions.get(groupPosition).p.get(childPosition).ischecked = true;
                        // Redraws all rows so the previous check mark disappears.
                        partyPeopleAdpter.notifyDataSetChanged();
                    }
                }
            });

            return view;
        }

        @Override
        public boolean isChildSelectable(int i, int i1) {
            return true;
        }
    }

    /**
     * Holds a group row's views in the row's tag so recycled rows skip findViewById.
     */
    static class GroupHolder {
        public TextView tv_leader_name;
        public TextView tv_position_name;

    }

    static class ChildHolder {
        public TextView tv_leader_name;
        public ImageView iv_ischecked;
        public LinearLayout ll_child;
    }

    /*
    * 获取意图
    *
    * */
    private void fetchIntent() {
        // The token comes from shared preferences; the remaining values come from the launching
        // intent.
        token = SpUtils.getInstance(context).getString("token", null);
        apply_id = getIntent().getStringExtra("apply_id");
        isSingle = getIntent().getBooleanExtra("isSingle", false);
        user_ids = getIntent().getStringArrayListExtra("user_ids");
        UtilLog.e("tag", JsonUtils.toJSonStr(user_ids));

    }

}
