/*
 * Shows the users of one department in a list and hands the tapped user back to the calling
 * screen. On creation it reads the department id from the launch intent and the saved token, sets
 * up the list, then sends an authorized GET. A successful reply replaces the shared user list,
 * which both the adapter and the row-click handler read by position. A tap stores that user as the
 * serializable "user" extra on the launching intent, sets RESULT_OK and finishes.
 */
package com.mivanor.css.ui.request;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.malinskiy.superrecyclerview.SuperRecyclerView;
import com.mivanor.css.R;
import com.mivanor.css.bean.DepartmentBean;
import com.mivanor.css.ui.BaseActivity;
import com.mivanor.css.utils.ConstantUtils;
import com.mivanor.css.utils.JsonUtils;
import com.mivanor.css.utils.SpUtils;
import com.mivanor.css.utils.UtilLog;
import com.mivanor.css.view.DividerItemDecoration;
import com.mivanor.css.view.RecyclerItemClickListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the users of a department and returns the picked one to the caller.
 */
public class AddLBPersonActivity extends BaseActivity {


    private SuperRecyclerView super_recycler_view;
    private ImageView iv_back;
    private String receive_unit;
    private String token;
    /**
     * Starts empty and is replaced as a whole, not filled in place, when a non-empty list arrives.
     */
    private List<DepartmentBean.DepartUserBean> departmentUserList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setViewLoad(R.layout.activity_add_lbperson, R.id.rl_top, R.id.super_recycler_view);
        // fetchIntent must come before getData, because the URL and header use receive_unit and
        // token; bindView must come before setListener, because the listener code uses the bound
        // views.
        fetchIntent();
        bindView();
        setListener();
        getData();
    }

    private void bindView() {
        iv_back = (ImageView) findViewById(R.id.iv_back);
        super_recycler_view = (SuperRecyclerView) findViewById(R.id.super_recycler_view);
    }

    private void fetchIntent() {
        receive_unit = getIntent().getStringExtra("receive_unit");
        token = SpUtils.getInstance(this).getString("token", "");
    }

    private void setListener() {
        super_recycler_view.setLayoutManager(new LinearLayoutManager(context));
        super_recycler_view.getSwipeToRefresh().setColorSchemeResources(R.color.title_red, R.color.title_red, R.color.title_red, R.color.title_red);
        super_recycler_view.addItemDecoration(new DividerItemDecoration(context, LinearLayoutManager.VERTICAL));
        iv_back.setOnClickListener(this);
        super_recycler_view.addOnItemTouchListener(new RecyclerItemClickListener(context, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Bundle bundle = new Bundle();
                // The position indexes the same list the adapter draws, so tapping row n returns
                // user n. The result reuses the activity's own launch intent, so the caller gets
                // back its original extras plus "user".
                bundle.putSerializable("user", departmentUserList.get(position));
                getIntent().putExtras(bundle);
                setResult(RESULT_OK, getIntent());
                finish();
            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));
    }

    private void getData() {
        // With receive_unit "12" the path ends in "/12". A missing extra is concatenated as the
        // text "null".
        String url = ConstantUtils.getDepartmentUser + "/" + receive_unit;
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addHeader("Authorization", token);
        // The loading state is shown before sending; each callback path below replaces it with the
        // list, the no-data view or the no-network view.
        loadStart();
        httpUtils.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                loadSuccess();
                UtilLog.e("tag", responseInfo.result.toString());
                try {
                    JSONObject json = new JSONObject(responseInfo.result);
                    // getString throws JSONException when a key is missing, so a reply without
                    // errcode or msg also ends in the catch branch.
                    String errocode = json.getString("errcode");
                    String msg = json.getString("msg");
                    if (errocode.equals("200")) {
                        // msg holds a second JSON document, which is parsed again into the bean.
                        DepartmentBean mDB = JsonUtils.ToGson(msg, DepartmentBean.class);
                        // A null or empty user list shows the no-data view, and no adapter is
                        // attached.
                        if (mDB.departmentUser != null && mDB.departmentUser.size()>0){
                            departmentUserList = mDB.departmentUser;
                            PersonAdapter mAdapter = new PersonAdapter();
                            super_recycler_view.setAdapter(mAdapter);
                        }else {
                            loadNoData();
                        }
                    } else {
                        // Any errcode other than "200" shows the same view as a transport failure.
                        loadNonet();
                    }
                } catch (JSONException e) {
                    // A body that is not valid JSON is logged and shows the no-network state.
                    e.printStackTrace();
                    loadNonet();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                // The failure message string is logged before the no-network view is shown.
                UtilLog.e("tag", s.toString());
                loadNonet();
            }
        });
    }

    class PersonAdapter extends RecyclerView.Adapter<LocalViewHolder> {

        @Override
        public LocalViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // With a null parent, the layout params set on the item layout's root are not applied.
            View view = View.inflate(context, R.layout.item_person_name, null);
            LocalViewHolder viewHolder = new LocalViewHolder(view);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(LocalViewHolder holder, int position) {
            DepartmentBean.DepartUserBean departUserBean = departmentUserList.get(position);
            // Name and position name are joined by six spaces.
            holder.tv_name.setText(departUserBean.user_name + "      " + departUserBean.position_name);
        }

        @Override
        public int getItemCount() {
            // Reads the activity's shared list, so the count matches the list that was in place
            // when this adapter was attached.
            return departmentUserList.size();
        }
    }

    static class LocalViewHolder extends RecyclerView.ViewHolder {
        public TextView tv_name;

        public LocalViewHolder(View itemView) {
            super(itemView);
            // The TextView is looked up once per holder and reused on every rebind.
            tv_name = (TextView) itemView.findViewById(R.id.tv_name);
        }
    }
}
