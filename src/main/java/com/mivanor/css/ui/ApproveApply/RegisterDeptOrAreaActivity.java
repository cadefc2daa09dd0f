/*
 * Shows one level of a registration hierarchy fetched from the server and steps down through it,
 * one screen per level. fetchIntent reads the stored token and whichever of department_id,
 * department_category_id or position_category_id the previous level sent. getData sends the
 * non-empty ones as query parameters and fills the list from the response. Tapping a row of type
 * 1, 2 or 3 opens a new instance of this screen, passing the row's c_id under the key that type
 * selects, so each level keeps its own request state. A type 4 row is a position and ends the walk
 * in RegistActivity.
 */
package com.mivanor.css.ui.ApproveApply;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.mivanor.css.R;
import com.mivanor.css.adapter.BaseListAdapter;
import com.mivanor.css.bean.RegisterDataBean;
import com.mivanor.css.ui.BaseActivity;
import com.mivanor.css.utils.ConstantUtils;
import com.mivanor.css.utils.JsonUtils;
import com.mivanor.css.utils.SpUtils;
import com.mivanor.css.utils.ToastUtils;
import com.mivanor.css.utils.UtilLog;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述：注册
 */
public class RegisterDeptOrAreaActivity extends BaseActivity {
    private RelativeLayout rl_back;
    private ListView lv_data;

    /**
     * Read from SpUtils in fetchIntent, defaulting to an empty string, and sent as the
     * Authorization header.
     */
    private String token;
    /**
     * A screen opened from a row of this class receives only one of these three ids. The others
     * stay null and are left out of the query.
     */
    private String department_id;
    private String department_category_id;
    private String position_category_id;
    /**
     * Stays null until a response with a non-empty list arrives. The list view has no rows before
     * then, so the click handler reads this only once it is set.
     */
    private List<RegisterDataBean.ResultBean> resultLists;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setViewLoad(R.layout.activity_regist_dept_or_area, R.id.rl_top, R.id.lv_data);
        fetchIntent();
        bindView();
        bindListener();
        // getData runs last, after the token and ids are read and the list listener is attached.
        getData();
    }

    private void fetchIntent() {
        token = SpUtils.getInstance(RegisterDeptOrAreaActivity.this).getString("token", "");
        department_id = getIntent().getStringExtra("department_id");
        department_category_id = getIntent().getStringExtra("department_category_id");
        position_category_id = getIntent().getStringExtra("position_category_id");
    }

    private void bindView() {
        rl_back = (RelativeLayout) findViewById(R.id.rl_back);
        lv_data = (ListView) findViewById(R.id.lv_data);
    }

    private void bindListener() {
        rl_back.setOnClickListener(this);
        lv_data.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row's type selects where to go. A type outside 1 to 4 makes the tap do
                // nothing.
                if ("1".equals(resultLists.get(position).type)) {
                    Intent intent = new Intent(context, RegisterDeptOrAreaActivity.class);
                    intent.putExtra("department_category_id", resultLists.get(position).c_id);
                    startActivity(intent);
                } else if ("2".equals(resultLists.get(position).type)) {
                    Intent intent = new Intent(context, RegisterDeptOrAreaActivity.class);
                    intent.putExtra("department_id", resultLists.get(position).c_id);
                    startActivity(intent);
                } else if ("3".equals(resultLists.get(position).type)) {
                    Intent intent = new Intent(context, RegisterDeptOrAreaActivity.class);
                    intent.putExtra("position_category_id", resultLists.get(position).c_id);
                    startActivity(intent);
                } else if ("4".equals(resultLists.get(position).type)) {
                    Intent intent = new Intent(context, RegistActivity.class);
                    intent.putExtra("position_id", resultLists.get(position).c_id);
                    intent.putExtra("position_name", resultLists.get(position).name);
                    // department_id is forwarded only when this level received one. parent_user_id
                    // is added only when the row carries one.
                    if (!TextUtils.isEmpty(department_id)) {
                        intent.putExtra("department_id", department_id);
                    }
                    if (!TextUtils.isEmpty(resultLists.get(position).parent_user_id)) {
                        intent.putExtra("parent_user_id", resultLists.get(position).parent_user_id);
                    }
                    intent.putExtra("type", "Government");
                    // back to the RegistActivity below, closing the pickers: it takes the position in onNewIntent
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);

                }
            }
        });
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.rl_back:
                finish();
                break;
        }
    }

    private void getData() {
        // Both callbacks call loadSuccess before anything else, so the loading state started here
        // ends on every outcome.
        loadStart();
        HttpUtils httpUtils = new HttpUtils();
        String url = ConstantUtils.newRegisterGetChildDeptOrArea;
        RequestParams params = new RequestParams();
        params.addHeader("Authorization", token);
        // Each id is added only when non-empty, so the server sees just the id for the current
        // level. With none set, the request carries only the header.
        if (!TextUtils.isEmpty(department_id)) {
            params.addQueryStringParameter("department_id", "" + department_id);
        }
        if (!TextUtils.isEmpty(department_category_id)) {
            params.addQueryStringParameter("department_category_id", "" + department_category_id);
        }
        if (!TextUtils.isEmpty(position_category_id)) {
            params.addQueryStringParameter("position_category_id", "" + position_category_id);
        }
        httpUtils.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                loadSuccess();
                UtilLog.e("TAG", responseInfo.result);
                try {
                    JSONObject jsonObject = new JSONObject(responseInfo.result);
                    // Success is judged by errcode in the JSON body, not by the HTTP status. Any
                    // other code shows the timeout toast. A missing errcode or a malformed body
                    // throws JSONException, which is printed and shows the same toast.
                    if (jsonObject.getInt("errcode") == 200) {

                        // msg holds a nested JSON string that JsonUtils turns into
                        // RegisterDataBean.
                        String msg = jsonObject.getString("msg");
                        if (msg != null && !msg.isEmpty()) {
                            RegisterDataBean registerDataBean = JsonUtils.ToGson(msg, RegisterDataBean.class);
                            // A null or empty list leaves the adapter unset and resultLists
                            // unchanged, so the screen stays blank and no toast is shown.
                            if (registerDataBean.resultLists != null && registerDataBean.resultLists.size() > 0) {
                                resultLists = registerDataBean.resultLists;
                                RegistAdapter registAdapter = new RegistAdapter(context, resultLists);
                                lv_data.setAdapter(registAdapter);
                            }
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
                loadSuccess();
                ToastUtils.shortgmsg(context, "网络超时");
                UtilLog.e("TAG", s.toString());
            }
        });
    }


    /**
     * Binds one row per result, showing its name and the iv_selected image for rows that lead to
     * another level.
     */
    class RegistAdapter extends BaseListAdapter<RegisterDataBean.ResultBean> {

        /**
         * Kept as a field but reassigned on every getItemView call, so it holds only the holder of
         * the row being bound.
         */
        ViewHolder viewHolder = null;

        public RegistAdapter(Context context, List<RegisterDataBean.ResultBean> datas) {
            super(context, datas);
        }

        @Override
        public View getItemView(int position, View convertView, ViewGroup parent) {

            if (null == convertView) {
                convertView = inflater.inflate(R.layout.item_regist, null);
                viewHolder = new ViewHolder();
                viewHolder.tv_child = (TextView) convertView.findViewById(R.id.tv_child);
                viewHolder.iv_selected = (ImageView) convertView.findViewById(R.id.iv_selected);
                convertView.setTag(viewHolder);
            }
            // Read back from the tag on both paths, so fresh and recycled rows are bound the same
            // way.
            viewHolder = (ViewHolder) convertView.getTag();

            RegisterDataBean.ResultBean item = (RegisterDataBean.ResultBean) getItem(position);
            viewHolder.tv_child.setText(item.name);
            // Type 4 rows open RegistActivity rather than another level, so they hide iv_selected.
            // INVISIBLE keeps the image's space in the layout. The else branch is needed because a
            // recycled row may arrive with the image hidden.
            if ("4".equals(item.type)) {
                viewHolder.iv_selected.setVisibility(View.INVISIBLE);
            } else {
                viewHolder.iv_selected.setVisibility(View.VISIBLE);
            }


            return convertView;
        }
    }

    /**
     * Holder for RegistAdapter rows, caching the two views found in item_regist.
     */
    class ViewHolder {
        TextView tv_child;
        ImageView iv_selected;
    }
}
