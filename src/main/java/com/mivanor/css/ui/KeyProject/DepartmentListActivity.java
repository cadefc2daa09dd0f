/*
 * Lets the user pick departments from a server list and returns the chosen ids and names to the
 * caller. onCreate reads the token, binds the list and its adapter, then sends an authorized GET.
 * The response's msg field holds the department JSON, which replaces the list. Each bean's
 * isSelected flag records its check state; a row tap flips it, and 确定 collects the selected
 * entries and finishes with RESULT_OK.
 */
package com.mivanor.css.ui.KeyProject;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.mivanor.css.R;
import com.mivanor.css.ui.BaseActivity;
import com.mivanor.css.utils.ConstantUtils;
import com.mivanor.css.utils.JsonUtils;
import com.mivanor.css.utils.SpUtils;
import com.mivanor.css.utils.Util;
import com.mivanor.css.utils.UtilLog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DepartmentListActivity extends BaseActivity {

    private ListView lv_sector;
    private SectorListAdapter sectorListAdapter;
    private String token;
    /**
     * Filled from the response; each bean's isSelected is the check state shared by the row views
     * and the confirm handler.
     */
    private List<Department.DepartmentsBean> departments = new ArrayList<>();

    /**
     * Selected names and ids, appended in matching order when 确定 is tapped.
     */
    private List<String> unit_names = new ArrayList<>();
    private List<String> unit_ids = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setViewTitleAndLoad(R.layout.activity_sector_department);
        fetchIntent();
        bindViews();
        // fetchIntent runs first so the token is set for the header, and bindViews runs before
        // getData so the adapter exists when the response calls notifyDataSetChanged.
        getData();
    }

    /**
     * 得到部门列表
     */
    private void getData() {
        String url = ConstantUtils.getStatisticsDepartment;
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addHeader("Authorization", token);
        final Dialog dialog = Util.createProgressDialog(context, "正在请求");
        Util.showDialog(dialog, context);
        httpUtils.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                dialog.dismiss();
                // Runs before the errcode check, so a non-200 code, an empty list or a parse error
                // then calls loadNoData or loadNonet after it.
                loadSuccess();
                UtilLog.e("tag", responseInfo.result.toString());
                try {
                    JSONObject json = new JSONObject(responseInfo.result);
                    // getString throws JSONException when errcode or msg is missing, which the
                    // catch below handles; msg carries the payload as a second JSON string that is
                    // parsed again.
                    String errcode = json.getString("errcode");
                    String msg = json.getString("msg");
                    if (errcode.equals("200")) {
                        Department department = JsonUtils.ToGson(msg, Department.class);
                        if (department.departments != null && department.departments.size() > 0) { //如果有数据
                            // Clearing first replaces the list instead of appending to it, so a
                            // repeated load shows no duplicates.
                            departments.clear();
                            departments.addAll(department.departments);
                            sectorListAdapter.notifyDataSetChanged();
                        } else { //如果没有数据
                            // A null or empty departments array leaves the current list and its
                            // check states as they were.
                            loadNoData();
                        }

                    } else {

                        loadNonet();
                    }
                } catch (JSONException e) {
                    // A malformed body is logged and shows the no-network state. By this point the
                    // dialog is gone and loadSuccess has already run.
                    e.printStackTrace();
                    loadNonet();
                }

            }


            @Override
            public void onFailure(HttpException e, String s) {
                // A transport failure closes the dialog and shows the no-network state.
                dialog.dismiss();
                loadNonet();
            }
        });
    }

    /**
     * 部门类
     */
    class Department {

        public List<DepartmentsBean> departments;

        /**
         * isSelected is the client-side check flag; the adapter and onRight1Click read and flip it
         * directly.
         */
        public class DepartmentsBean {
            private String department_id;
            private String department_name;
            private boolean isSelected;
            private String user_name;

        }
    }

    /**
     * Serializable list of unit id and deadline pairs.
     */
    public class UploadUnit implements Serializable {

        public List<UnitInfo> units;

        public class UnitInfo implements Serializable {
            public String deadline;
            public String unit_id;
        }
    }


    private void bindViews() {
        setBaseTitle("部门列表");
        setRight1Text("确定");
        lv_sector = (ListView) findViewById(R.id.lv_sector);
        sectorListAdapter = new SectorListAdapter();
        //设置适配器
        lv_sector.setAdapter(sectorListAdapter);
    }

    /**
     * 返回选中的部门
     */
    @Override
    public void onRight1Click() {
        super.onRight1Click();
        // Walks the list in display order; with A and C checked out of A, B and C, unit_ids
        // becomes [A's id, C's id] and unit_names matches it index for index.
        for (int i = 0; i < departments.size(); i++) {
            if (departments.get(i).isSelected == true) {
                unit_ids.add(departments.get(i).department_id);
                unit_names.add(departments.get(i).department_name);
            }
        }
        // Reuses the launching intent as the result, so its original extras go back with the two
        // lists; with nothing checked, both lists are empty.
        Intent intent = getIntent();
        intent.putExtra("unit_ids", (Serializable) unit_ids);
        intent.putExtra("unit_names", (Serializable) unit_names);
        setResult(RESULT_OK, intent);
        finish();
    }

    private void fetchIntent() {
        token = SpUtils.getInstance(context).getString("token", null);
    }


    private class SectorListAdapter extends BaseAdapter {
        @Override
        public int getCount() {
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
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(context,
                        R.layout.item_sector_list, null);
                holder.tv_department_name = (TextView) convertView.findViewById(R.id.tv_department_name);
                holder.tv_user_type = (TextView) convertView.findViewById(R.id.tv_user_type);
                holder.iv_user_checked = (ImageView) convertView.findViewById(R.id.iv_user_checked);
                holder.ll_send_user = (LinearLayout) convertView.findViewById(R.id.ll_send_user);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // The department name goes into tv_user_type, and the other text view is hidden.
            holder.tv_user_type.setText(departments.get(position).department_name);
            holder.tv_department_name.setVisibility(View.GONE);
            final ImageView iv_user_checked = (ImageView) convertView.findViewById(R.id.iv_user_checked);
            // The mark is set from the bean on every bind, so a recycled row shows its own
            // department's state.
            if (departments.get(position).isSelected) {
                iv_user_checked.setSelected(true);
            } else {
                iv_user_checked.setSelected(false);
            }

            holder.ll_send_user.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Flips the bean flag and the image together, so the row stays correct without
                    // a notifyDataSetChanged; the listener is replaced on each bind, so it always
                    // acts on the department this row was last bound to.
                    departments.get(position).isSelected = !departments.get(position).isSelected;
                    if (iv_user_checked.isSelected()) {
                        iv_user_checked.setSelected(false);
                    } else {
                        iv_user_checked.setSelected(true);
                    }
                }
            });
            if (departments.get(position).isSelected) {
                iv_user_checked.setSelected(true);
            } else {
                iv_user_checked.setSelected(false);
            }

            return convertView;
        }
    }

    /**
     * Caches a row's views so a recycled row skips the findViewById lookups.
     */
    static class ViewHolder {
        public ImageView iv_user_checked;
        public LinearLayout ll_send_user;
        public TextView tv_department_name;
        public TextView tv_user_type;
    }


}
