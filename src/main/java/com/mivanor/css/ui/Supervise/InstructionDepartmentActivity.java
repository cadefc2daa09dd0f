/*
 * Shows a checkable list of departments for a unit type and returns the selection to the caller
 * when the right title button is pressed. fetchIntent reads the stored token and the type extra,
 * which getData sends as unitTypeSeq; onReloadClick repeats the request. Each department's
 * isSelected flag lives on the bean itself and is toggled by the adapter, and onRight1Click later
 * scans those flags to build the result. Department extras are attached only when type is 3.
 */
package com.mivanor.css.ui.Supervise;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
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
import com.mivanor.css.bean.OverseePerformDepartment;
import com.mivanor.css.ui.BaseActivity;
import com.mivanor.css.utils.ConstantUtils;
import com.mivanor.css.utils.JsonUtils;
import com.mivanor.css.utils.SpUtils;
import com.mivanor.css.utils.ToastUtils;
import com.mivanor.css.utils.Util;
import com.mivanor.css.utils.UtilLog;
import com.mivanor.css.view.XListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择部门
 */

public class InstructionDepartmentActivity extends BaseActivity {
    private XListView xlv_base;
    private String token;
    private List<OverseePerformDepartment.Department> departmentlist = new ArrayList<>();
    private SendToUserAdapter sendToUserAdapter;
    /**
     * Unit type from the launching intent, 0 when absent; it is both the query value and the
     * switch that decides whether onRight1Click attaches the selection.
     */
    private int type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setViewTitleAndLoad(R.layout.base_xlistview);
        fetchIntent();
        bindViews();
        initData();
        getData();
    }

    @Override
    public void onReloadClick() {
        super.onReloadClick();
        getData();
    }

    private void initData() {
        setRight1Text("确定");
        // The list comes from a single getData request, with pull refresh and load more both
        // turned off.
        xlv_base.setPullRefreshEnable(false);
        xlv_base.setPullLoadEnable(false);
    }

    @Override
    public void onRight1Click() {
        super.onRight1Click();
        // 收集选中的部门id和名称
        ArrayList<Integer> list = new ArrayList<>();
        ArrayList<String> names = new ArrayList<>();
        for (int i = 0; i < departmentlist.size(); i++) {
            if (departmentlist.get(i).isSelected) {
                // department_id must be a numeric string, since parseInt throws otherwise.
                list.add(Integer.parseInt(departmentlist.get(i).department_id));
                names.add(departmentlist.get(i).department_name);

            }
        }
        // With nothing checked, the screen stays open and a toast says a department is required.
        if (list == null || (list != null && list.size() == 0)) {
            ToastUtils.shortgmsg(context, "部门不能为空");
        } else {
            Intent intent = getIntent();
            // For any type other than 3, the activity still returns RESULT_OK, but the intent
            // carries only the extras it was launched with.
            if (type == 3) {
                intent.putIntegerArrayListExtra("departments", list);
                intent.putStringArrayListExtra("departmentnames", names);
            }

            setResult(RESULT_OK, intent);
            finish();
        }
    }

    private void getData() {

        String url = ConstantUtils.overseePerformDepartment;
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addHeader("Authorization", token);
        params.addQueryStringParameter("unitTypeSeq", type + "");
        // A progress dialog covers the request and is dismissed in both callbacks.
        final Dialog dialog = Util.createProgressDialog(context, "正在请求");
        Util.showDialog(dialog, context);
        httpUtils.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                dialog.dismiss();
                loadSuccess();
                UtilLog.e("tag", responseInfo.result
                        .toString());
                try {
                    JSONObject json = new JSONObject(responseInfo.result);
                    String errcode = json.getString("errcode");
                    String msg = json.getString("msg");
                    // Only the exact string "200" counts as success; any other errcode, a missing
                    // field or malformed JSON ends in loadNonet.
                    if (errcode.equals("200")) {
                        OverseePerformDepartment departments = JsonUtils.ToGson(msg, OverseePerformDepartment.class);
                        if (departments.department != null && departments.department.size() > 0) {
                            // The old list is emptied and the field then points at the parsed
                            // list; a fresh adapter is attached so the rows read the new list, and
                            // every isSelected flag starts from the parsed beans.
                            departmentlist.clear();
                            departmentlist = departments.department;
                            sendToUserAdapter = new SendToUserAdapter();
                            xlv_base.setAdapter
                                    (sendToUserAdapter);
                        } else {
                            // A reply with a null or empty department list calls loadNoData rather
                            // than loadNonet.
                            loadNoData();
                        }
                    } else {
                        loadNonet();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    loadNonet();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                // A failed request closes the progress dialog and shows the reload state.
                dialog.dismiss();
                loadNonet();
            }
        });

    }

    private void bindViews() {
        xlv_base = (XListView) findViewById(R.id.xlv_base);

    }


    /**
     * 获取intent
     */
    private void fetchIntent() {
        token = SpUtils.getInstance(context)
                .get("token", null);
        type = getIntent().getIntExtra("type", 0);

    }


    /**
     * Adapter over departmentlist; each row toggles its own department's isSelected flag.
     */
    private class SendToUserAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return departmentlist.size();
        }

        @Override
        public Object getItem(int position) {
            return departmentlist.get(position);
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
                convertView = View.inflate(context, R.layout.item_search_apply_people, null);
                holder.tv_department_name = (TextView) convertView.findViewById(R.id.tv_department_name);
                holder.tv_department_user_name = (TextView) convertView
                        .findViewById(R.id.tv_department_user_name);
                holder.ll_add_overseeson = (LinearLayout) convertView.findViewById(R.id.ll_add_overseeson);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // The check image is looked up on each call and captured by the click listener, so the
            // listener updates the same row it was bound with.
            final ImageView iv_isSelected =
                    (ImageView) convertView.findViewById(R.id.iv_isSelected);
            holder.tv_department_name.setText(departmentlist.get(position).department_name);

            holder.tv_department_user_name.setText(departmentlist.get(position).user_name);
            // The image's selected state is set from the bean's flag every time the row is drawn,
            // so a recycled row never shows another department's check.
            if (departmentlist.get(position).isSelected) {
                iv_isSelected.setSelected(true);
            } else {
                iv_isSelected.setSelected(false);
            }

            holder.ll_add_overseeson.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Toggles the flag on the bean, so the choice survives scrolling and is what
                    // onRight1Click reads; unchecking also clears except_time.
                    departmentlist.get(position).isSelected = !departmentlist.get(position).isSelected;
                    if (departmentlist.get(position).isSelected) {
                        iv_isSelected.setSelected(true);
                    } else {
                        iv_isSelected.setSelected(false);
                        departmentlist.get(position).except_time = null;
                    }

                }
            });
            return convertView;
        }


    }

    static class ViewHolder {
        public TextView tv_department_name;
        public TextView tv_department_user_name;
        public LinearLayout ll_add_overseeson;
        public ImageView iv_isSelected;
    }


}
