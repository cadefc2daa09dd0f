/*
 * Lets the user pick one or more approval departments from a server-fetched list and returns the
 * picks to the calling activity. onCreate reads area_id and unitTypeSeq from the launching intent,
 * wires the pull-to-refresh list, then requests the departments; each reply with departments
 * replaces the list and installs a fresh adapter. Tapping a row flips that department's ischecked
 * flag, a state the adapter shares with onRight1Click through the departments field. The right
 * title button gathers the checked departments and finishes with RESULT_OK.
 */
package com.mivanor.css.ui.KeyProject;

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
import com.mivanor.css.bean.GetApprovalDepartments;
import com.mivanor.css.ui.BaseActivity;
import com.mivanor.css.utils.ConstantUtils;
import com.mivanor.css.utils.JsonUtils;
import com.mivanor.css.utils.SpUtils;
import com.mivanor.css.utils.ToastUtils;
import com.mivanor.css.utils.UtilLog;
import com.mivanor.css.view.XListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ApprovalDepartmentsActivity extends BaseActivity {

	private XListView xlv_base;

	/**
	 * Query parameters for the department request; fetchIntent fills them before getData runs, so
	 * the call order in onCreate matters.
	 */
	private String area_id;
	private String unitTypeSeq;

	private DepartmentAdpter departmentAdpter;
	/**
	 * Read by the adapter, the row tap handler and onRight1Click; getData swaps in the server's
	 * list object, so a reference held elsewhere goes stale after a refresh.
	 */
	private List<GetApprovalDepartments.Department> departments = new ArrayList<GetApprovalDepartments.Department>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setViewTitleAndLoad(R.layout.base_xlistview);

		// fetchIntent must run before getData so the query carries both parameters, and bindViews
		// must run before bindListener and initData, which both use xlv_base.
		fetchIntent();
		bindViews();
		bindListener();
		initData();
		getData();
	}

	private void initData() {
		// Only pull-to-refresh is enabled, because the whole list arrives in one reply and no page
		// number is sent.
		xlv_base.setPullLoadEnable(false);
		xlv_base.setPullRefreshEnable(true);
		setRight1Text("确定");
		setBaseTitle("审批方");
	}

	@Override
	public void onRight1Click() {
		super.onRight1Click();
		List<String> ids = new ArrayList<String>();
		List<String> names = new ArrayList<String>();
		// ids and names stay parallel, so index i in both refers to the same checked department,
		// in list order; with nothing checked both lists are empty and the result is still
		// RESULT_OK.
		for (int i = 0; i < departments.size(); i++) {
			if (departments.get(i).ischecked) {
				ids.add(departments.get(i).department_id);
				names.add(departments.get(i).department_name);
			}
		}
		// Reusing the launching intent means the result also carries its original extras, such as
		// area_id, next to ids and names.
		Intent intent = getIntent();
		intent.putExtra("ids", (Serializable) ids);
		intent.putExtra("names", (Serializable) names);
		setResult(RESULT_OK, intent);
		finish();
	}

	private class DepartmentAdpter extends BaseAdapter {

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
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(context,
						R.layout.item_department_shenpi, null);
				holder.tv_department_name = (TextView) convertView
						.findViewById(R.id.tv_department_name);
				holder.tv_user_name = (TextView) convertView
						.findViewById(R.id.tv_user_name);
				holder.iv_ischecked = (ImageView) convertView
						.findViewById(R.id.iv_ischecked);
				holder.ll_department = (LinearLayout) convertView
						.findViewById(R.id.ll_department);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.tv_department_name
					.setText(departments.get(position).department_name);
			holder.tv_user_name.setText(departments.get(position).user_name);

			// Both branches set the state because a recycled row still shows the previous row's
			// selection.
			if (departments.get(position).ischecked) {
				holder.iv_ischecked.setSelected(true);
			} else {
				holder.iv_ischecked.setSelected(false);
			}

			// The listener is rebuilt on every bind so it captures the current position; the
			// toggle then redraws all rows through notifyDataSetChanged.
			holder.ll_department.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					departments.get(position).ischecked = !departments.get(
							position).ischecked;
					departmentAdpter.notifyDataSetChanged();
				}
			});
			return convertView;
		}
	}

	static class ViewHolder {
		public TextView tv_department_name;
		public TextView tv_user_name;
		public LinearLayout ll_department;
		public ImageView iv_ischecked;
	}

	private void getData() {
		// The token saved under "token" goes out as the Authorization header.
		String token = SpUtils.getInstance(context).getString("token", null);
		String url = ConstantUtils.getApprovalDepartments;
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addHeader("Authorization", token);
		params.addQueryStringParameter("area_id", "" + area_id);
		params.addQueryStringParameter("unitTypeSeq", unitTypeSeq);

		httpUtils.send(HttpRequest.HttpMethod.GET, url, params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						// A network failure shows the no-network state and ends the refresh
						// animation; the old list stays as it was.
						loadNonet();
						xlv_base.stopRefresh();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						loadSuccess();
						UtilLog.e("tag", responseInfo.result.toString());
						try {
							JSONObject json = new JSONObject(responseInfo.result);
							String errcode = json.getString("errcode");
							String msg = json.getString("msg");
							// Only errcode "200" counts as success; in that case msg holds the
							// JSON payload, which JsonUtils maps to GetApprovalDepartments.
							if (errcode.equals("200")) {
								GetApprovalDepartments getApprovalDepartments = JsonUtils
										.ToGson(msg,
												GetApprovalDepartments.class);
								// An absent or empty department list keeps the previous list and
								// adapter on screen and toasts msg instead.
								if (getApprovalDepartments.department != null
										&& getApprovalDepartments.department
												.size() > 0) {
									departments.clear();
									departments = getApprovalDepartments.department;
									departmentAdpter = new DepartmentAdpter();
									xlv_base.setAdapter(departmentAdpter);
								} else {
									ToastUtils.shortgmsg(context, msg);
								}
								xlv_base.stopRefresh();
							} else {
								ToastUtils.shortgmsg(context, msg);
							}
							xlv_base.stopRefresh();
						} catch (JSONException e) {
							e.printStackTrace();
							xlv_base.stopRefresh();
						}
					}
				});
	}

	private void bindListener() {
		xlv_base.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				getData();
			}

			@Override
			public void onLoadMore() {

			}
		});
	}

	private void bindViews() {
		xlv_base = (XListView) findViewById(R.id.xlv_base);
	}

	private void fetchIntent() {
		Intent intent = getIntent();
		area_id = intent.getStringExtra("area_id");
		unitTypeSeq = intent.getStringExtra("unitTypeSeq");
		// Null or empty extras fall back to fixed defaults, so the request always carries both
		// parameters.
		if (area_id == null || "".equals(area_id)) {
			area_id = "1140";
		}
		if (unitTypeSeq == null || "".equals(unitTypeSeq)) {
			unitTypeSeq = "6";
		}
	}
}
