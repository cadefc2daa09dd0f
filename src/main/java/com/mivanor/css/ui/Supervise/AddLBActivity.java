/*
 * Screen that loads a department list from the server, shows it in a SuperRecyclerView and returns
 * the tapped department to its caller. onCreate sets up the base layout, binds the views, then
 * attaches the divider, refresh colors and item-tap listener. It then starts an authorized GET.
 * The response's msg is parsed into OverseePerformDepartment, and its department list becomes
 * departmentList, which the adapter and the tap handler both read by position. Choosing a row puts
 * department_name and department_id on the launching intent and finishes with RESULT_OK.
 */
package com.mivanor.css.ui.Supervise;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.malinskiy.superrecyclerview.SuperRecyclerView;
import com.mivanor.css.R;
import com.mivanor.css.bean.OverseePerformDepartment;
import com.mivanor.css.ui.BaseActivity;
import com.mivanor.css.utils.ConstantUtils;
import com.mivanor.css.utils.JsonUtils;
import com.mivanor.css.utils.SpUtils;
import com.mivanor.css.utils.ToastUtils;
import com.mivanor.css.utils.UtilLog;
import com.mivanor.css.view.DividerItemDecoration;
import com.mivanor.css.view.RecyclerItemClickListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AddLBActivity extends BaseActivity {

    private RelativeLayout rl_back;
    /**
     * Starts empty and is replaced only by a non-empty server list. The adapter is attached at
     * that same moment, so taps can only reach positions that exist.
     */
    private List<OverseePerformDepartment.Department> departmentList = new ArrayList<>();
    private SuperRecyclerView super_recycler_view;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setViewLoad receives the layout, the top bar id and the list id; the loadStart,
        // loadSuccess, loadNoData and loadNonet calls below come from the same base class.
        setViewLoad(R.layout.activity_add_lb, R.id.rl_top, R.id.super_recycler_view);
        fetchIntent();
        bindView();
        setListener();
        getData();
    }

    private void fetchIntent() {
    }

    private void bindView() {
        rl_back = (RelativeLayout) findViewById(R.id.rl_back);
        super_recycler_view = (SuperRecyclerView) findViewById(R.id.super_recycler_view);
    }

    private void setListener() {
        super_recycler_view.setLayoutManager(new LinearLayoutManager(context));
        super_recycler_view.getSwipeToRefresh().setColorSchemeResources(R.color.title_red, R.color.title_red, R.color.title_red, R.color.title_red);
        super_recycler_view.addItemDecoration(new DividerItemDecoration(context, LinearLayoutManager.VERTICAL));

        rl_back.setOnClickListener(this);
        super_recycler_view.addOnItemTouchListener(new RecyclerItemClickListener(context, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The extras go onto the intent that started this screen, and that same intent is
                // returned. A caller using startActivityForResult therefore reads department_name
                // and department_id from the result data.
                getIntent().putExtra("department_name", departmentList.get(position).department_name);
                getIntent().putExtra("department_id", departmentList.get(position).department_id);
                setResult(RESULT_OK,getIntent());
                finish();
            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));
    }

    @Override
    public void onClick(View v) {
        // BaseActivity handles the click first; only rl_back is handled here, by closing without
        // setting a result.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.rl_back:
                finish();
                break;
            default:
                break;
        }
    }

    private void getData() {
        String url = ConstantUtils.overseePerformDepartment;
        HttpUtils httpUtils = new HttpUtils();
        String token = SpUtils.getInstance(this).getString("token", "");
        // Sets the default cache expiry of this HttpUtils instance to 1000 ms.
        httpUtils.configDefaultHttpCacheExpiry(1000L); // 独立配置默认缓存
        httpUtils.configDefaultHttpCacheExpiry(1000L);// 独立配置默认缓存
        RequestParams params = new RequestParams();
        params.addHeader("Authorization", token);
        // unitTypeSeq=5 is sent in the query string, e.g. overseePerformDepartment?unitTypeSeq=5.
        params.addQueryStringParameter("unitTypeSeq", "5");
        loadStart();
        httpUtils.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                loadSuccess();

                UtilLog.e("tag", responseInfo.result.toString());
                try {
                    JSONObject json = new JSONObject(responseInfo.result);
                    String errcode = json.getString("errcode");
                    String msg = json.getString("msg");
                    // errcode is compared as a string, so only "200" passes; any other code calls
                    // loadNonet and shows the returned msg in a toast.
                    if (errcode.equals("200")) {
                        OverseePerformDepartment departments = JsonUtils.ToGson(msg, OverseePerformDepartment.class);
                        // An empty or absent department list calls loadNoData and leaves
                        // departmentList and the adapter unchanged.
                        if (departments.department != null && departments.department.size() > 0) {
                            departmentList = departments.department;
                            DepartAdapter departAdapter = new DepartAdapter();
                            super_recycler_view.setAdapter(departAdapter);
                        } else {
                            loadNoData();
                        }

                    } else {
                        loadNonet();
                        ToastUtils.shortgmsg(context, "请求失败" + msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    loadNonet();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                loadNonet();
                ToastUtils.shortgmsg(context, "请求失败,请检查网络");
            }
        });
    }

    /**
     * Holds the name TextView so that binding does not search the row's views each time.
     */
    static class LocalViewHolder extends RecyclerView.ViewHolder {
        public TextView tv_department_name;

        public LocalViewHolder(View itemView) {
            super(itemView);
            tv_department_name = (TextView) itemView.findViewById(R.id.tv_department_name);
        }
    }

    class DepartAdapter extends RecyclerView.Adapter<LocalViewHolder> {

        @Override
        public LocalViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View view = View.inflate(context, R.layout.item_supervision_depart, null);
            LocalViewHolder viewHolder = new LocalViewHolder(view);

            return viewHolder;
        }

        @Override
        public void onBindViewHolder(LocalViewHolder holder, int position) {

            OverseePerformDepartment.Department department = departmentList.get(position);
            // Concatenating with an empty string turns a null name into the text "null".
            holder.tv_department_name.setText("" + department.department_name);
        }

        @Override
        public int getItemCount() {
            // The row count follows departmentList, which is not replaced again after the adapter
            // is attached.
            return departmentList.size();
        }
    }

}
