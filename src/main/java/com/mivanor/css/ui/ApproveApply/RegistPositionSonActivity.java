/*
 * Shows one level of the registration department tree: it loads the child departments and
 * positions under the department and area passed in the intent, and lists them in two lists.
 * onCreate reads the intent and stored token first, then binds the views and listeners, and only
 * then sends the request, because the request and its callback rely on all of these. Tapping a
 * department opens RegistPositionActivity one level deeper. Tapping a position opens
 * RegistActivity with the chosen ids. The search row opens RegistSearchActivity. Every path
 * forwards the registration form values it received unchanged.
 */
package com.mivanor.css.ui.ApproveApply;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.mivanor.css.R;
import com.mivanor.css.adapter.BaseListAdapter;
import com.mivanor.css.bean.RegistPosition;
import com.mivanor.css.ui.BaseActivity;
import com.mivanor.css.utils.ConstantUtils;
import com.mivanor.css.utils.SpUtils;
import com.mivanor.css.utils.ToastUtils;
import com.mivanor.css.utils.UtilLog;

import java.io.Serializable;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName: RegistPositionSonActivity
 * @Description:：注册页面,选择管理员(元)的位置目录中的子层
 */
public class RegistPositionSonActivity extends BaseActivity {
    private static final String TAG = "RegistPositionSonActivity";
    private ListView lv_department;
    private ListView lv_position;
    private RelativeLayout rl_search;
    private TextView tv_department;
    private TextView tv_position;
    /**
     * Stays null until a successful response sets it, so tapping search before the data loads
     * forwards a null list.
     */
    private List<RegistPosition.resultList.department> departments;
    private List<RegistPosition.resultList.position> positions;
    private DepartmentAdapter departmentAdapter;
    private PositionAdapter positionAdapter;
    /**
     * The first four are the query values for this level's request. zone through position_name are
     * registration form values that this screen only carries on to the next screen.
     */
    private String token, department_id, area_level, department_level, area_parent_id, zone, name, code, phone, password, password_again, position_name;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setViewTitleAndLoad(R.layout.activity_regist_position_son);
        setBaseTitle("注册");
        
        // fetchIntent must come before getData because the request uses token and the four ids.
        // bindView must also come first, because both the listeners and the callback use the views
        // it finds.
        fetchIntent();
        bindView();
        bindListener();
        getData();

    }

    private void getData() {

        // The success branch, the error-code branch, the JSON-error branch and onFailure each call
        // loadSuccess to end the loading state started here.
        loadStart();
        HttpUtils httpUtils = new HttpUtils();
        String url = ConstantUtils.registerGetChildDeptOrArea;
        RequestParams params = new RequestParams();
        // The token is read from preferences in fetchIntent and is null when none was saved.
        params.addHeader("Authorization", token);
        params.addQueryStringParameter("department_id", department_id);
        params.addQueryStringParameter("area_level", area_level);
        params.addQueryStringParameter("department_level", department_level);
        params.addQueryStringParameter("area_parent_id", area_parent_id);
        httpUtils.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                UtilLog.e(TAG, responseInfo.result);
                try {
                    JSONObject jsonObject = new JSONObject(responseInfo.result);
                    // errcode is a field in the JSON body, not the HTTP status. Only 200 counts as
                    // success, and on success msg holds a JSON string that Gson parses into
                    // RegistPosition.
                    int errcode = jsonObject.getInt("errcode");
                    if (errcode == 200) {
                        loadSuccess();

                        String msg = jsonObject.getString("msg");
                        Gson gson = new Gson();
                        RegistPosition registPosition = gson.fromJson(msg, RegistPosition.class);
                        // first result entry holds the child departments, second one the positions
                        departments = registPosition.getResultLists().get(0).getDepartments();
                        positions = registPosition.getResultLists().get(1).getPositions();

                        // Each list is bound only when present, and only then is its label made
                        // visible. A null list leaves its ListView without an adapter and its
                        // label as the layout set it.
                        if (departments != null) {
                            departmentAdapter = new DepartmentAdapter(context, departments);
                            lv_department.setAdapter(departmentAdapter);
                            tv_department.setVisibility(View.VISIBLE);
                        }
                        if (positions != null) {
                            positionAdapter = new PositionAdapter(context, positions);
                            lv_position.setAdapter(positionAdapter);
                            tv_position.setVisibility(View.VISIBLE);
                        }

                    } else {
                        loadSuccess();
                        // A non-200 code shows the same timeout toast used for parse errors and
                        // transport failures, so the user cannot tell these cases apart.
                        ToastUtils.shortgmsg(context, "网络超时");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    loadSuccess();
                    ToastUtils.shortgmsg(context, "网络超时");
                }
            }
            @Override
            public void onFailure(HttpException e, String s) {
                loadSuccess();
                ToastUtils.shortgmsg(context, "网络超时");
            }
        });
    }


    private void bindListener() {

        rl_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, RegistSearchActivity.class);
                // The cast needs the runtime list to be Serializable. Gson builds a
                // java.util.ArrayList for a List field, and ArrayList is Serializable.
                intent.putExtra("departments", (Serializable) departments);
                intent.putExtra("zone", zone);
                intent.putExtra("name", name);
                intent.putExtra("code", code);
                intent.putExtra("phone", phone);
                intent.putExtra("password", password);
                intent.putExtra("password_again", password_again);
                intent.putExtra("position_name", position_name);
                // Uses the same "shi" type tag as the department branch below, while the position
                // branch sends "Government".
                intent.putExtra("type", "shi");
                startActivity(intent);
            }
        });
        lv_department.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // getItemAtPosition returns the adapter's item, so this cast depends on
                // lv_department holding a DepartmentAdapter.
                RegistPosition.resultList.department department = (RegistPosition.resultList.department) parent.getItemAtPosition(position);

                // The first four extras use the same keys that fetchIntent reads here, so the next
                // level can build its query from the tapped department. Each tap descends one
                // level.
                Intent intent = new Intent(context, RegistPositionActivity.class);
                // Concatenating with "" turns the getter result into a String, because the keys
                // are read back with getStringExtra, which returns null for an extra stored as a
                // number. For example, an id of 12 is stored as "12".
                intent.putExtra("department_id", "" + department.getDepartment_id());
                intent.putExtra("area_level", "" + department.getArea_level());
                intent.putExtra("department_level", department.getLevel());
                intent.putExtra("area_parent_id", "" + department.getParent_area_id());
                // The department name becomes the next screen's title.
                intent.putExtra("title", department.department_name);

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
        lv_position.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                RegistPosition.resultList.position pos = (RegistPosition.resultList.position) parent.getItemAtPosition(position);

                // Choosing a position ends the walk down the tree. The position's area, department
                // and level ids go to RegistActivity as strings, and the form values go with them.
                Intent intent = new Intent(context, RegistActivity.class);
                intent.putExtra("area_id", "" + pos.getArea_id());
                intent.putExtra("area_level", "" + pos.getArea_level());
                intent.putExtra("position_id", "" + pos.getDepartment_position_id());
                intent.putExtra("department_id", "" + pos.getDepartment_id());
                intent.putExtra("position_level", "" + pos.getLevel());
                // The chosen position's name is sent in place of the position_name this screen
                // received.
                intent.putExtra("position_name", pos.position_name);

                intent.putExtra("zone", zone);
                intent.putExtra("name", name);
                intent.putExtra("code", code);
                intent.putExtra("phone", phone);
                intent.putExtra("password", password);
                intent.putExtra("password_again", password_again);

                intent.putExtra("type", "Government");
                startActivity(intent);
            }
        });

    }

    private void bindView() {
        rl_search = (RelativeLayout) findViewById(R.id.rl_search);
        lv_department = (ListView) findViewById(R.id.lv_department);
        lv_position = (ListView) findViewById(R.id.lv_position);
        tv_department = (TextView) findViewById(R.id.tv_department);
        tv_position = (TextView) findViewById(R.id.tv_position);

    }

    private void fetchIntent() {
        // Falls back to null when no token is stored.
        token = SpUtils.getInstance(this).getString("token", null);

        department_id = getIntent().getStringExtra("department_id");
        area_level = getIntent().getStringExtra("area_level");
        department_level = getIntent().getStringExtra("department_level");
        area_parent_id = getIntent().getStringExtra("area_parent_id");
        // The log line lacks "=" after area_parent_id, so that value is printed straight after the
        // key.
        UtilLog.e(TAG, "department_id=" + department_id + ",area_level=" + area_level + ",department_level=" + department_level + ",area_parent_id" + area_parent_id);

        zone = getIntent().getStringExtra("zone");
        name = getIntent().getStringExtra("name");
        code = getIntent().getStringExtra("code");
        phone = getIntent().getStringExtra("phone");
        password = getIntent().getStringExtra("password");
        password_again = getIntent().getStringExtra("password_again");
        position_name = getIntent().getStringExtra("position_name");

    }

    /**
     * Each row shows a department_name in the shared item_regist layout. The holder is kept in the
     * view's tag so that recycled rows skip findViewById.
     */
    class DepartmentAdapter extends BaseListAdapter<RegistPosition.resultList.department> {
        ViewHolder viewHolder = null;

        public DepartmentAdapter(Context ctx, List<RegistPosition.resultList.department> mlist) {
            super(ctx, mlist);
        }

        @Override
        public View getItemView(int i, View convertView, ViewGroup viewGroup) {
            // A row is inflated only when no recycled view is passed in. Inflating with a null
            // parent means the root's layout params from the XML are not applied.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_regist, null);
                viewHolder = new ViewHolder();
                viewHolder.tv = (TextView) convertView.findViewById(R.id.tv_child);
                convertView.setTag(viewHolder);
            }
            // The holder is read back from the tag for both new and recycled views, so the
            // viewHolder field always points at the holder of the row being filled.
            viewHolder = (ViewHolder) convertView.getTag();
            RegistPosition.resultList.department department = (RegistPosition.resultList.department) getItem(i);
            viewHolder.tv.setText(department.getDepartment_name());
            return convertView;
        }

        class ViewHolder {
            TextView tv;
        }
    }

    /**
     * Works like DepartmentAdapter but shows each position's position_name in the same item
     * layout.
     */
    class PositionAdapter extends BaseListAdapter<RegistPosition.resultList.position> {
        ViewHold viewHold = null;

        public PositionAdapter(Context ctx, List<RegistPosition.resultList.position> mlist) {
            super(ctx, mlist);
        }

        @Override
        public View getItemView(int i, View convertView, ViewGroup viewGroup) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_regist, null);
                viewHold = new ViewHold();
                viewHold.tv = (TextView) convertView.findViewById(R.id.tv_child);
                convertView.setTag(viewHold);
            }
            viewHold = (ViewHold) convertView.getTag();
            RegistPosition.resultList.position pos = (RegistPosition.resultList.position) getItem(i);
            viewHold.tv.setText(pos.getPosition_name());
            return convertView;
        }

        class ViewHold {
            TextView tv;
        }
    }
}
