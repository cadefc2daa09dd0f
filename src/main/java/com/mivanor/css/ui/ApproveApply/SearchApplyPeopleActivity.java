/*
 * Shows a selectable list of departments fetched from the server and returns the chosen ones to
 * SearchApplyActivity. The "type" extra (3 for applying, 4 for handling departments, as sent by
 * the caller) is passed to the server as unitTypeSeq and also picks the result keys. Selection
 * lives in each Department's isSelected flag, toggled by row taps in the adapter. onRight1Click
 * gathers the selected ids and names into parallel lists before returning RESULT_OK, and a reload
 * from the base screen fetches the list again.
 */
package com.mivanor.css.ui.ApproveApply;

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

public class SearchApplyPeopleActivity extends BaseActivity {
    private String token;
    private XListView xlv_base;
    private int type;
    /**
     * Replaced by each successful fetch; the adapter and onRight1Click both read this field, so
     * they always see the current list.
     */
    private List<OverseePerformDepartment.Department> departmentlist = new ArrayList<>();
    private SendToUserAdapter sendToUserAdapter;

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setViewTitleAndLoad(R.layout.base_xlistview);
        // fetchIntent runs first because getData sends both token and type.
        fetchIntent();
        bindViews();
        initData();
        getData();
    }

    @Override
    public void onReloadClick() {
        super.onReloadClick();
        // A successful reload swaps in freshly parsed department objects.
        getData();
    }

    private void initData() {
        setRight1Text("确定");
        // Pull-to-refresh and load-more are both off; the whole list comes from one request.
        xlv_base.setPullRefreshEnable(false);
        xlv_base.setPullLoadEnable(false);
    }

    @Override
    public void onRight1Click() {
        super.onRight1Click();
        ArrayList<Integer> list = new ArrayList<>();
        ArrayList<String> names = new ArrayList<>();
        // Ids and names are collected in list order, so index i of list and names refers to the
        // same department, as SearchApplyActivity expects.
        for (int i = 0; i < departmentlist.size(); i++) {
            if (departmentlist.get(i).isSelected) {
                // department_id is a string and must parse as an integer.
                list.add(Integer.parseInt(departmentlist.get(i).department_id));
                names.add(departmentlist.get(i).department_name);
            }
        }
        if (list != null && list.size() == 0) {
            // An empty selection keeps the screen open with a toast instead of returning.
            ToastUtils.shortgmsg(context, "部门不能为空");
        } else {
            Intent intent = getIntent();
            // With any type other than 3 or 4 (0 when the extra is missing), RESULT_OK is returned
            // with no department extras.
            if (type == 3) {
                intent.putIntegerArrayListExtra("apply_departments", list);
                intent.putStringArrayListExtra("apply_names", names);
            } else if (type == 4) {
                intent.putIntegerArrayListExtra("handing_departments", list);
                intent.putStringArrayListExtra("handing_names", names);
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
        // type is sent as a decimal string, e.g. 3 becomes unitTypeSeq=3.
        params.addQueryStringParameter("unitTypeSeq", type + "");
        final Dialog dialog = Util.createProgressDialog(context, "正在请求");
        Util.showDialog(dialog, context);
        httpUtils.send(HttpRequest.HttpMethod.GET, url, params,
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        dialog.dismiss();
                        loadSuccess();
                        UtilLog.e("tag", responseInfo.result.toString());
                        JSONObject json;
                        try {
                            json = new JSONObject(responseInfo.result);
                            String str = json.getString("errcode");
                            String msg = json.getString("msg");
                            if (str.equals("200")) {
                                OverseePerformDepartment departments = JsonUtils.ToGson(msg, OverseePerformDepartment.class);
                                // A non-empty list replaces the current one and gets a new
                                // adapter; an empty list shows the no-data state, while a non-200
                                // code or a parse error shows the no-network state.
                                if (departments.department != null && departments.department.size() > 0) {
                                    // clear empties the previous list object before the field is
                                    // pointed at the new one.
                                    departmentlist.clear();
                                    departmentlist = departments.department;
                                    sendToUserAdapter = new SendToUserAdapter();
                                    xlv_base.setAdapter(sendToUserAdapter);
                                } else {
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
                        dialog.dismiss();
                        loadNonet();
                    }
                });

    }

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
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(context,
                        R.layout.item_search_apply_people, null);
                holder.tv_department_name = (TextView) convertView.findViewById(R.id.tv_department_name);
                holder.tv_department_user_name = (TextView) convertView.findViewById(R.id.tv_department_user_name);
                holder.ll_add_overseeson = (LinearLayout) convertView.findViewById(R.id.ll_add_overseeson);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // The tick icon is looked up on every bind and captured as final, so the click
            // listener below updates this row's own icon.
            final ImageView iv_isSelected = (ImageView) convertView.findViewById(R.id.iv_isSelected);
            holder.tv_department_name.setText(departmentlist.get(position).department_name);
            holder.tv_department_user_name.setText(departmentlist.get(position).user_name);
            if (departmentlist.get(position).isSelected) {
                iv_isSelected.setSelected(true);
            } else {
                iv_isSelected.setSelected(false);
            }

            // The listener is set again on every bind, so a recycled row toggles the department at
            // its current position, not the one it first showed.
            holder.ll_add_overseeson.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    departmentlist.get(position).isSelected = !departmentlist.get(position).isSelected;
                    if (departmentlist.get(position).isSelected) {
                        iv_isSelected.setSelected(true);
                    } else {
                        iv_isSelected.setSelected(false);
                        // Deselecting also clears the department's except_time.
                        departmentlist.get(position).except_time = null;
                    }
                }
            });


            return convertView;

        }

    }

    static class ViewHolder {
        public ImageView iv_isSelected;
        public TextView tv_department_user_name;
        public TextView tv_department_name;
        public LinearLayout ll_add_overseeson;
    }

    private void bindViews() {
        xlv_base = (XListView) findViewById(R.id.xlv_base);
    }


    private void fetchIntent() {
        token = SpUtils.getInstance(context).get("token", null);
        // type defaults to 0 when the extra is absent.
        type = getIntent().getIntExtra("type", 0);
    }


}
