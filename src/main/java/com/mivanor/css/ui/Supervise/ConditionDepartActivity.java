/*
 * Lets the user pick departments from the server's list and returns the whole list to the caller
 * with RESULT_OK under "departs". A GET without a supervise_id parameter fills the list on every
 * creation, and a successful fetch replaces whatever list came in the extra, resetting all rows to
 * unselected. Row taps toggle isSelected on the shared beans, which the submit handler then
 * inspects. Rows here show no deadline and offer no picker, though each bean's time is still set
 * to today's stamp.
 */
package com.mivanor.css.ui.Supervise;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.malinskiy.superrecyclerview.SuperRecyclerView;
import com.mivanor.css.R;
import com.mivanor.css.bean.SuperviseDepartBean;
import com.mivanor.css.ui.BaseActivity;
import com.mivanor.css.utils.ConstantUtils;
import com.mivanor.css.utils.JsonUtils;
import com.mivanor.css.utils.SpUtils;
import com.mivanor.css.utils.TimeUtil;
import com.mivanor.css.utils.ToastUtils;
import com.mivanor.css.utils.UtilLog;
import com.mivanor.css.view.DividerItemDecoration;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 督办任务完成情况的责任部门
 */

public class ConditionDepartActivity extends BaseActivity {
    private RelativeLayout rl_back;
    private SuperRecyclerView super_recycler_view;
    /**
     * After fetchIntent() this can be null when the caller sent no "departs" extra. The submit
     * loop checks for null, and the adapter is only attached after getData() stores a non-empty
     * list.
     */
    private List<SuperviseDepartBean.DepartmentBean> departmentList=new ArrayList<>();
    /**
     * Written into every bean's time on a successful fetch; this screen never displays it, but it
     * travels back with the result list.
     */
    private String currentTime;
    private TextView tv_submit_assign;

    /**
     * getData() runs regardless of the extra, so incoming selections are lost whenever the fetch
     * returns departments. If the fetch fails or is empty, the incoming list stays and is what
     * submit returns, though no adapter shows it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setViewLoad(R.layout.activity_add_supervise_depart, R.id.rl_top, R.id.ll_content);
        fetchIntent();
        bindView();
        setListener();
        getData();
    }

    private void bindView() {
        rl_back = (RelativeLayout) findViewById(R.id.rl_back);
        super_recycler_view = (SuperRecyclerView) findViewById(R.id.super_recycler_view);
        tv_submit_assign = (TextView) findViewById(R.id.tv_submit_assign);
    }

    /**
     * Unlike the add screen, a missing extra is not replaced with an empty list here.
     */
    private void fetchIntent() {
        departmentList = (List<SuperviseDepartBean.DepartmentBean>) getIntent().getSerializableExtra("departs");
    }

    private void setListener() {
        super_recycler_view.setLayoutManager(new LinearLayoutManager(context));
        super_recycler_view.getSwipeToRefresh().setColorSchemeResources(R.color.title_red, R.color.title_red,
                R.color.title_red, R.color.title_red);
        super_recycler_view.addItemDecoration(new DividerItemDecoration(context, LinearLayoutManager.VERTICAL));

        rl_back.setOnClickListener(this);
        tv_submit_assign.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.rl_back:
                finish();
                break;
            case R.id.tv_submit_assign:
                // The null test sits in the loop condition, so a null list goes straight to the
                // toast.
                for (int i = 0; departmentList != null && i < departmentList.size(); i++) {
                    if (departmentList.get(i).isSelected) {
                        Intent intent = getIntent();
                        Bundle bundle = new Bundle();

                        // The whole list is returned, unselected rows included; the caller tells
                        // choices apart by isSelected.
                        bundle.putSerializable("departs", (Serializable) departmentList);
                        intent.putExtras(bundle);
                        setResult(RESULT_OK, intent);
                        finish();
                        return;
                    }
                }
                ToastUtils.shortgmsg(this,"请选择接收方！");
                break;
        }
    }

    /**
     * Same response handling as the add screen: errcode "200" with a non-empty department list
     * attaches a new adapter, an empty list shows the no-data state, and any other code or bad
     * JSON shows the no-net state with a toast.
     */
    private void getData() {
        String url = ConstantUtils.supervisePerformDepartment;

        HttpUtils httpUtils = new HttpUtils();

        String token = SpUtils.getInstance(this).getString("token", "");
        httpUtils.configDefaultHttpCacheExpiry(1000);
        httpUtils.configDefaultHttpCacheExpiry(1000);
        com.lidroid.xutils.http.RequestParams params
                = new com.lidroid.xutils.http.RequestParams();
        params.addHeader("Authorization", token);
        loadStart();
        httpUtils.send(com.lidroid.xutils.http.client.HttpRequest.HttpMethod.GET, url,
                params, new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        loadSuccess();
                        UtilLog.e("tag", responseInfo.result.toString());
                        try {
                            JSONObject json = new JSONObject(responseInfo.result);
                            String errcode = json.getString("errcode");
                            String msg = json.getString("msg");
                            if (errcode.equals("200")) {
                                SuperviseDepartBean superviseDepartBean = JsonUtils.ToGson(msg, SuperviseDepartBean.class);
                                if (superviseDepartBean.department!=null&&superviseDepartBean.department.size()>0){
                                    departmentList = superviseDepartBean.department;
                                    // The first 11 characters of the current time string,
                                    // converted with ZI_YMD, give the stamp that every row
                                    // receives as its time.
                                    currentTime = TimeUtil.date2TimeStamp(TimeUtil.getCurTime().substring(0, 11), TimeUtil.ZI_YMD) + "";
                                    for (int i=0;i<departmentList.size();i++){
                                        departmentList.get(i).time=currentTime;
                                        departmentList.get(i).isSelected=false;
                                    }
                                    SuperviseDepartAdapter superviseDepartAdapter=new SuperviseDepartAdapter();
                                    super_recycler_view.setAdapter(superviseDepartAdapter);
                                }else {
                                    loadNoData();
                                }
                            } else {
                                loadNonet();
                                ToastUtils.shortgmsg(context, "请求失败" + msg);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            loadNonet();
                            ToastUtils.shortgmsg(context, "请求失败");
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        loadNonet();
                        ToastUtils.shortgmsg(context,"请求失败,请检查网络");
                    }

                });


    }

    /**
     * Binds straight from departmentList, which getData() has just replaced, so positions match
     * the fetched order.
     */
    class SuperviseDepartAdapter extends RecyclerView.Adapter<LocalViewHolder> {

        @Override
        public LocalViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = View.inflate(context, R.layout.item_condition_depart, null);
            LocalViewHolder viewHolder = new LocalViewHolder(view);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(final LocalViewHolder holder, int position) {
            final SuperviseDepartBean.DepartmentBean departmentBean = departmentList.get(position);
            holder.tv_department_name.setText("" + departmentBean.department_name);
            holder.tv_department_user_name.setText("" + departmentBean.user_name);
            if (departmentBean.isSelected){
                holder.iv_selected.setSelected(true);
            }else {
                holder.iv_selected.setSelected(false);
            }
            // The selection lives on the bean, so it survives recycling and is what the submit
            // handler reads.
            holder.rl_depart.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (departmentBean.isSelected) {
                        holder.iv_selected.setSelected(false);
                        departmentBean.isSelected = false;
                    } else {
                        holder.iv_selected.setSelected(true);
                        departmentBean.isSelected = true;
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return departmentList.size();
        }
    }

    /**
     * Row holder for item_condition_depart; unlike the add screen's holder it has no deadline
     * view.
     */
    static class LocalViewHolder extends RecyclerView.ViewHolder {
        public ImageView iv_selected;
        public TextView tv_department_name;
        public TextView tv_department_user_name;
        public RelativeLayout rl_depart;

        public LocalViewHolder(View itemView) {
            super(itemView);
            iv_selected = (ImageView) itemView.findViewById(R.id.iv_selected);
            tv_department_name = (TextView) itemView.findViewById(R.id.tv_department_name);
            tv_department_user_name = (TextView) itemView.findViewById(R.id.tv_department_user_name);
            rl_depart = (RelativeLayout) itemView.findViewById(R.id.rl_depart);
        }
    }
}
