/*
 * A registration screen that asks the server for the child departments and positions under one
 * department and area. It shows positions, or else the raw result entries, in the first list and
 * departments in the second, then passes the user's choice onward. onCreate reads the launching
 * intent's extras and the stored token; getData then sends an asynchronous GET whose callback
 * fills the shared lists and attaches adapters. The click listeners index into those same lists.
 * Tapping a department reopens this activity one level deeper, while tapping a position or entry
 * opens RegistActivity with all collected registration fields.
 */
package com.mivanor.css.ui.ApproveApply;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.mivanor.css.R;
import com.mivanor.css.bean.RegistPosition;
import com.mivanor.css.ui.BaseActivity;
import com.mivanor.css.utils.ConstantUtils;
import com.mivanor.css.utils.SpUtils;
import com.mivanor.css.utils.ToastUtils;
import com.mivanor.css.utils.UtilLog;
import com.mivanor.css.view.MyListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each instance shows one level of the hierarchy, and department rows start a new instance for the
 * next level.
 */
public class RegistPositionActivity extends BaseActivity {
    //地区List
    private List<RegistPosition.resultList> resultLists = new ArrayList<>();
    //岗位List
    public List<RegistPosition.resultList.position> positions = new ArrayList<>();
    //部门级别List
    public List<RegistPosition.resultList.department> departments = new ArrayList<>();
    /**
     * All three adapters are created in the request callback, never in onCreate, so the lists stay
     * without adapters until a response arrives.
     */
    private XiangAdapter xiangAdapter;
    private DepartmentAdapter departmentAdapter;
    private PositionAdapters positionAdapters;
    //手机号，验证码，密码，确认密码，区域级别，部门级别，区域父ID，部门ID，作用域，名称，单位名称,TOKEN,选择人员层次,岗位名称
    private String phone, code, password, password_again, area_level, department_level, area_parent_id, department_id, zone, name, title, token, type, position_name;
    private MyListView listView1, listView2;
    private static final String TAG = "RegistPosition_Activity";
    /**
     * The request callback makes these headers visible only once its list has something to show.
     */
    private TextView tv_position, tv_department;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // fetchIntent must run before setBaseTitle, because title is filled from the extras.
        setViewTitleAndLoad(R.layout.activity_regist_position);
        fetchIntent();
        setBaseTitle(title);
        // Views are bound before getData so the callback's listView1, listView2 and header fields
        // are set when it fills them.
        bindView();
        getData();
        bindListener();
    }

    private void bindListener() {
        //监听listView1点击事件
        listView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                UtilLog.e(TAG,"listView1");
                // An empty positions list means listView1 is showing XiangAdapter over
                // resultLists, so the tapped index belongs to resultLists. For example, with three
                // entries and no positions, tapping row 1 uses resultLists.get(1).
                if (positions.size()==0){
                    RegistPosition.resultList resultItem = resultLists.get(position);
                    Intent intent = new Intent(context, RegistActivity.class);
                    // Appending "" turns each value into a String, which RegistActivity can then
                    // read as text.
                    intent.putExtra("area_id", resultItem.getArea_id() + "");
                    intent.putExtra("area_level", resultItem.getArea_level() + "");
                    intent.putExtra("position_id", resultItem.getDepartment_position_id() + "");
                    intent.putExtra("department_id", resultItem.getDepartment_id() + "");
                    intent.putExtra("position_level", resultItem.getLevel() + "");
                    intent.putExtra("position_name", resultItem.position_name);
                    intent.putExtra("zone", zone);
                    intent.putExtra("name", name);
                    intent.putExtra("code", code);
                    intent.putExtra("phone", phone);
                    intent.putExtra("password", password);
                    intent.putExtra("password_again", password_again);
                    // Both branches send the same fixed type and the same fields; only the source
                    // item differs.
                    intent.putExtra("type", "Government");
                    startActivity(intent);
                }else {
                    // When positions is non-empty, listView1 holds PositionAdapters, so the index
                    // refers to positions.
                    RegistPosition.resultList.position positionItem = positions.get(position);
                    Intent intent = new Intent(context, RegistActivity.class);
                    intent.putExtra("area_id", positionItem.getArea_id() + "");
                    intent.putExtra("area_level", positionItem.getArea_level() + "");
                    intent.putExtra("position_id", positionItem.getDepartment_position_id() + "");
                    intent.putExtra("department_id", positionItem.getDepartment_id() + "");
                    intent.putExtra("position_level", positionItem.getLevel() + "");
                    intent.putExtra("position_name", positionItem.position_name);
                    intent.putExtra("zone", zone);
                    intent.putExtra("name", name);
                    intent.putExtra("code", code);
                    intent.putExtra("phone", phone);
                    intent.putExtra("password", password);
                    intent.putExtra("password_again", password_again);
                    intent.putExtra("type", "Government");
                    startActivity(intent);
                }

            }
        });
        //监听listView2点击事件
        listView2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                UtilLog.e(TAG,"listView2");
                // listView2 only ever gets DepartmentAdapter, so its row index always matches
                // departments.
                RegistPosition.resultList.department departmentItem = departments.get(position);
                // The activity starts another copy of itself with this department's ids, which
                // makes the next request one level further down.
                Intent intent = new Intent(context, RegistPositionActivity.class);
                intent.putExtra("department_id", departmentItem.getDepartment_id() + "");
                intent.putExtra("area_level", departmentItem.getArea_level() + "");
                // Unlike the other ids this value is put as is; fetchIntent reads it with
                // getStringExtra, which gives null unless it was stored as a String.
                intent.putExtra("department_level", departmentItem.getLevel());
                intent.putExtra("area_parent_id", departmentItem.getParent_area_id() + "");
                intent.putExtra("title", departmentItem.department_name);
                intent.putExtra("zone", zone);
                intent.putExtra("name", name);
                intent.putExtra("code", code);
                intent.putExtra("phone", phone);
                intent.putExtra("password", password);
                intent.putExtra("password_again", password_again);
                intent.putExtra("position_name", position_name);
                intent.putExtra("type", "shi");
                startActivity(intent);
            }
        });
    }

    //初始化界面组件
    private void bindView() {
        listView1 = (MyListView) findViewById(R.id.lv_1);
        listView2 = (MyListView) findViewById(R.id.lv_2);
        tv_position = (TextView) findViewById(R.id.tv_position);
        tv_department = (TextView) findViewById(R.id.tv_department);
    }

    //接收传过来的部分数据
    private void fetchIntent() {
        // The token is null if none was saved, and it is sent as the Authorization header.
        token = SpUtils.getInstance(this).getString("token", null);
        department_id = getIntent().getStringExtra("department_id");
        area_level = getIntent().getStringExtra("area_level");
        department_level = getIntent().getStringExtra("department_level");
        area_parent_id = getIntent().getStringExtra("area_parent_id");
        title = getIntent().getStringExtra("title");
        zone = getIntent().getStringExtra("zone");
        name = getIntent().getStringExtra("name");
        code = getIntent().getStringExtra("code");
        phone = getIntent().getStringExtra("phone");
        password = getIntent().getStringExtra("password");
        password_again = getIntent().getStringExtra("password_again");
        position_name = getIntent().getStringExtra("position_name");
        type = getIntent().getStringExtra("type");
    }

    /*
     * 获取子区域（岗位）内容
     * 参数：
     * department_id：部门ID
     * area_level：区域级别
     * department_level：部门级别
     * area_parent_id：区域父ID
     *
     * 返回值：
     * area_id:区域ID
     *  area_level:区域级别
     *  department_id：部门ID
     *  department_name:部门名称
     *  level:部门级别
     *  department_position_id:部门岗位ID
     *  position_name:岗位名称
     *  parent_area_id:区域父ID
     *
     * */
    private void getData() {
        // The query values are logged so each drill-down level can be traced.
        UtilLog.e(TAG,"department_id="+department_id+",area_level="+area_level+
                ",department_level="+department_level+",area_parent_id="+area_parent_id);
        // The loading state starts here, and both onSuccess and onFailure end it with loadSuccess.
        loadStart();
        HttpUtils httpUtils = new HttpUtils();
        String url = ConstantUtils.registerGetChildDeptOrArea;
        RequestParams params = new RequestParams();
        params.addHeader("Authorization", token);
        //部门ID
        params.addQueryStringParameter("department_id", department_id);
        //区域级别
        params.addQueryStringParameter("area_level", area_level);
        //部门级别
        params.addQueryStringParameter("department_level", "1");
        //区域父ID
        params.addQueryStringParameter("area_parent_id", area_parent_id);
        httpUtils.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                loadSuccess();
                UtilLog.e(TAG, responseInfo.result);
                try {
                    JSONObject json = new JSONObject(responseInfo.result);
                    // Only errcode 200 is treated as success; any other code shows the same
                    // timeout toast as a network failure.
                    int errcode = json.getInt("errcode");
                    if (errcode == 200) {
                        // msg holds a JSON text that Gson parses again into RegistPosition; an
                        // empty msg leaves both lists as they were.
                        String msg = json.getString("msg");
                        if (msg == null || msg.isEmpty()) {
                            return;
                        }
                        Gson gson = new Gson();
                        RegistPosition registPosition = gson.fromJson(msg, RegistPosition.class);
                        resultLists = registPosition.getResultLists();
                        UtilLog.e(TAG, registPosition.getResultLists().toString());
                        // Each entry is checked for positions first, so an entry with both
                        // positions and departments adds only its positions. A later matching
                        // entry replaces the list set by an earlier one. For example, entries [A
                        // with 2 positions, B with 3 departments, C with 1 position] leave
                        // positions = C's and departments = B's.
                        for (int i = 0; i < registPosition.getResultLists().size(); i++) {
                            if (registPosition.getResultLists().get(i).getPositions() != null
                                    && registPosition.getResultLists().get(i).getPositions().size() > 0) {
                                positions = registPosition.getResultLists().get(i).getPositions();
                                positionAdapters = new PositionAdapters();
                                listView1.setAdapter(positionAdapters);
                                tv_position.setVisibility(View.VISIBLE);
                            } else if (registPosition.getResultLists().get(i).getDepartments() != null
                                    && registPosition.getResultLists().get(i).getDepartments().size() > 0) {
                                departments = registPosition.getResultLists().get(i).getDepartments();
                                departmentAdapter = new DepartmentAdapter();
                                listView2.setAdapter(departmentAdapter);
                                tv_department.setVisibility(View.VISIBLE);
                            }
                        }
                        if (registPosition.getResultLists()==null){}
                        else if (registPosition.getResultLists().size() > 0&&
                                positions.size()==0&&departments.size()==0) {
                            resultLists = registPosition.getResultLists();
                            xiangAdapter = new XiangAdapter();
                            listView1.setAdapter(xiangAdapter);
                            tv_position.setVisibility(View.VISIBLE);
                        }
                    } else {
                        ToastUtils.shortgmsg(context, "网络超时");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtils.shortgmsg(context, "网络超时");
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                // loadSuccess is also called here so the loading state still ends when the request
                // fails.
                loadSuccess();
                ToastUtils.shortgmsg(context, "网络超时");
                UtilLog.e("TAG", s.toString());
            }
        });
    }

    //岗位地区适配器
    class XiangAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // The adapter reads the activity's field on every call, so it follows whichever list
            // getData last assigned.
            return resultLists.size();
        }

        @Override
        public Object getItem(int position) {
            return resultLists.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row id is 0; the click listeners use the row position and never the id.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // A new row is inflated only when there is no recycled view, and its TextView is
            // cached in the tag so later binds skip findViewById.
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.item_regist, null);
                viewHolder = new ViewHolder();
                viewHolder.tv_child = (TextView) convertView.findViewById(R.id.tv_child);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // Result entries are labelled by position_name, the same field RegistActivity receives
            // from the fallback branch.
            viewHolder.tv_child.setText(resultLists.get(position).position_name);
            return convertView;
        }
    }

    /**
     * XiangAdapter and DepartmentAdapter both use this holder; its single field is the row's text
     * view.
     */
    class ViewHolder {
        TextView tv_child;
    }

    //岗位名称适配器
    class PositionAdapters extends BaseAdapter {

        @Override
        public int getCount() {
            // The count comes from positions, which is only non-empty when some result entry
            // carried positions.
            return positions.size();
        }

        @Override
        public Object getItem(int position) {
            return positions.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHold viewHold;
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.item_regist, null);
                viewHold = new ViewHold();
                // All three adapters inflate the same row layout and fill only its tv_child text.
                viewHold.tv_child = (TextView) convertView.findViewById(R.id.tv_child);
                convertView.setTag(viewHold);
            } else {
                viewHold = (ViewHold) convertView.getTag();
            }
            // The label shown is position_name, which is also sent to RegistActivity when this row
            // is tapped.
            viewHold.tv_child.setText(positions.get(position).position_name);
            return convertView;
        }
    }

    /**
     * PositionAdapters alone uses this holder; it has the same single text field as ViewHolder.
     */
    class ViewHold {
        TextView tv_child;
    }

    //部门适配器
    class DepartmentAdapter extends BaseAdapter {


        @Override
        public int getCount() {
            // The count comes from departments, which is set only when a result entry had
            // departments and no positions.
            return departments.size();
        }

        @Override
        public Object getItem(int position) {
            return departments.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.item_regist, null);
                viewHolder = new ViewHolder();
                viewHolder.tv_child = (TextView) convertView.findViewById(R.id.tv_child);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // Department rows show department_name, which also becomes the title of the next
            // screen when the row is tapped.
            viewHolder.tv_child.setText(departments.get(position).department_name);
            return convertView;
        }
    }
}
