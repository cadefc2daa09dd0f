/*
 * Shows the user's pending approval tasks as a paged, pull-to-refresh list and opens a task's
 * detail screen on tap. initView reads the token and optional permissions, binds the list, and
 * fetches page one; getData sends pageIndex and pageSize, then replaces tasks on page one or
 * appends to them on later pages. After each non-empty page it writes the server's total count
 * into the host's tab title and advances pageIndex only while fewer tasks are loaded than that
 * total. Refresh and reload reset pageIndex to 1, so the next reply rebuilds the list.
 */
package com.mivanor.css.ui.KeyProject;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.mivanor.css.R;
import com.mivanor.css.bean.ApprovalItems;
import com.mivanor.css.bean.GetUserPermissions;
import com.mivanor.css.fragment.BaseFragment;
import com.mivanor.css.ui.ApproveApply.ApproveDetailActivity;
import com.mivanor.css.utils.ConstantUtils;
import com.mivanor.css.utils.JsonUtils;
import com.mivanor.css.utils.SpUtils;
import com.mivanor.css.utils.StringUtil;
import com.mivanor.css.utils.TimeUtil;
import com.mivanor.css.utils.Util;
import com.mivanor.css.utils.UtilLog;
import com.mivanor.css.view.XListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的审批
 */
public class ApproveFragment extends BaseFragment {

	private XListView xlv_fragment;
	private View view;
	private String token;

	private TaskAdapter toDoAdapter;
	/**
	 * Next page to request, starting at 1; it advances only in onSuccess, so a failed load-more
	 * retries the same page.
	 */
	private int pageIndex = 1;
	private int pageSize = 20;

	private ApprovalItems approvalItems;
	/**
	 * Holds every page loaded so far; the adapter and the item click handler both index into it.
	 */
	private List<ApprovalItems.Task> tasks = new ArrayList<>();
	private List<GetUserPermissions.Permission> permissions = new ArrayList<>();

	@Override
	public View initView() {
		view = createViewLoad(R.layout.fragment_requiring_todo, 0,
				R.id.xlv_fragment);
		// fetchIntent must run first because getData sends the token it reads.
		fetchIntent();
		bindViews();
		bindListener();
		getData();
		return view;
	}

	@Override
	public void onReloadClick() {
		super.onReloadClick();
		// Resetting to page 1 makes the reply clear tasks and install a new adapter instead of
		// appending.
		pageIndex = 1;
		getData();
	}

	private void bindListener() {
		xlv_fragment.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				pageIndex = 1;
				getData();
			}

			@Override
			public void onLoadMore() {
				// Load-more reuses pageIndex as the last successful reply left it, which already
				// points to the next page.
				getData();
			}
		});

		xlv_fragment.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(context, ApproveDetailActivity.class);
				// List positions run one ahead of tasks, so tapped row 1 reads tasks index 0; the
				// detail screen receives that task's ids and title.
				intent.putExtra("project_approval_partyA_id",
						tasks.get(position - 1).project_approval_partyA_id);
				intent.putExtra("name", tasks.get(position - 1).title);

				intent.putExtra("project_approval_official_id",
						tasks.get(position - 1).project_approval_official_id);
				intent.putExtra("key_project_item_id",
						tasks.get(position - 1).key_project_item_id);
				startActivity(intent);
			}
		});
	}

	private void getData() {

		String url = ConstantUtils.approvalItems;
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.configDefaultHttpCacheExpiry(1000);
		httpUtils.configDefaultHttpCacheExpiry(1000);
		RequestParams params = new RequestParams();
		params.addHeader("Authorization", token);
		params.addQueryStringParameter("pageIndex", "" + pageIndex);
		params.addQueryStringParameter("pageSize", "" + pageSize);

		// Both callbacks dismiss the dialog before handling the reply.
		final Dialog dialog = Util.createProgressDialog(context, "正在请求");
		Util.showDialog(dialog, context);

		httpUtils.send(HttpRequest.HttpMethod.GET, url, params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						dialog.dismiss();
						loadSuccess();
						UtilLog.e("tag", responseInfo.result.toString());
						try {
							JSONObject json = new JSONObject(responseInfo.result);
							String errcode = json.getString("errcode");
							String msg = json.getString("msg");
							// errcode "200" marks success, and then msg holds the JSON payload
							// that JsonUtils maps to ApprovalItems.
							if (errcode.equals("200")) {
								approvalItems = JsonUtils.ToGson(msg,
										ApprovalItems.class);
								if (approvalItems.tasks != null
										&& approvalItems.tasks.size() > 0) {
									// Page one replaces the rows so a refresh drops stale tasks;
									// later pages append and only notify the existing adapter.
									if (pageIndex == 1) {
										tasks.clear();
										tasks.addAll(approvalItems.tasks);
										toDoAdapter = new TaskAdapter();
										xlv_fragment.setAdapter(toDoAdapter);
									} else {
										tasks.addAll(approvalItems.tasks);
										toDoAdapter.notifyDataSetChanged();
									}

									// This requires the host to be CityToDoActivity, or the cast
									// throws. With one tab the count goes in title 0, otherwise in
									// title 3. A detached fragment has no host and skips this.
									if (getActivity() != null && ((CityToDoActivity) getActivity()).tabTitles
											.size() == 1) {
										((CityToDoActivity) getActivity()).tabTitles
												.set(0,
														"审批申请("
																+ approvalItems.totalRecorder
																+ ")");
										((CityToDoActivity) getActivity())
												.changerTitle();
									} else if (getActivity() != null) {
										((CityToDoActivity) getActivity()).tabTitles
												.set(3,
														"审批申请("
																+ approvalItems.totalRecorder
																+ ")");
										((CityToDoActivity) getActivity())
												.changerTitle();
									}

									// All loading indicators are ended before deciding whether
									// more pages remain.
									xlv_fragment.stopLoadMore();
									xlv_fragment.stopRefresh();
									xlv_fragment.setPullLoadFinish();
									// Example with pageSize 20 and totalRecorder 45: page 1 leaves
									// 20 tasks, load-more stays on and pageIndex becomes 2; page 2
									// leaves 40 and pageIndex becomes 3; page 3 leaves 45, which
									// is not below 45, so load-more is turned off.
									if (tasks.size() < approvalItems.totalRecorder) {
										xlv_fragment.setPullLoadEnable(true);
										pageIndex = pageIndex + 1;
									} else {
										xlv_fragment.setPullLoadEnable(false);
									}
								} else {
									// An empty page shows the no-data state only on page one; on
									// later pages it just ends the indicators and keeps the rows
									// already loaded.
									if (pageIndex == 1) {
										loadNoData();
									} else {
										xlv_fragment.stopLoadMore();
										xlv_fragment.stopRefresh();
										xlv_fragment.setPullLoadFinish();
									}
								}
							} else {
								// A non-200 errcode is handled like an empty page, with the same
								// split on pageIndex.
								if (pageIndex == 1) {
									loadNoData();
								} else {
									xlv_fragment.stopLoadMore();
									xlv_fragment.stopRefresh();
									xlv_fragment.setPullLoadFinish();
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
							if (pageIndex == 1) {
								loadNoData();
							} else {
								xlv_fragment.stopLoadMore();
								xlv_fragment.stopRefresh();
								xlv_fragment.setPullLoadFinish();
							}
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// A failed request takes the same path as an empty reply and leaves
						// pageIndex unchanged.
						dialog.dismiss();
						if (pageIndex == 1) {
							loadNoData();
						} else {
							xlv_fragment.stopLoadMore();
							xlv_fragment.stopRefresh();
							xlv_fragment.setPullLoadFinish();
						}
					}
				});
	}

	static class ViewHolder {
		TextView tv_important;
		ImageView iv_important;
		TextView tv_state;
		TextView tv_time;
		TextView tv_address;
	}

	class TaskAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return tasks.size();
		}

		@Override
		public Object getItem(int position) {
			return tasks.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position serves as the item id, one value for each row.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = View.inflate(activity,
						R.layout.item_fragment_approve, null);
				viewHolder.tv_important = (TextView) convertView
						.findViewById(R.id.tv_important);
				viewHolder.tv_time = (TextView) convertView
						.findViewById(R.id.tv_time_notice);
				viewHolder.tv_state = (TextView) convertView
						.findViewById(R.id.tv_state_notice);
				viewHolder.iv_important = (ImageView) convertView
						.findViewById(R.id.iv_important);
				viewHolder.tv_address = (TextView) convertView
						.findViewById(R.id.tv_address);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// Rows without insert_time show a blank time instead of parsing an empty value.
			if (!StringUtil.isNullOrEmpty(tasks.get(position).insert_time)) {
				viewHolder.tv_time.setText("申请时间："
						+ TimeUtil.parseTime(tasks.get(position).insert_time,
								TimeUtil.BAR_YMD));
			} else {
				viewHolder.tv_time.setText("");
			}
			// Every row gets the same state text and blue dot; only the title, time and department
			// vary.
			viewHolder.tv_state.setText("审批中");
			viewHolder.tv_important.setText(tasks.get(position).title);
			viewHolder.tv_address
					.setText(tasks.get(position).approval_department);

			viewHolder.iv_important.setImageResource(R.drawable.dot_blue);
			return convertView;
		}
	}

	private void bindViews() {
		xlv_fragment = (XListView) view.findViewById(R.id.xlv_fragment);
	}

	private void fetchIntent() {
		token = SpUtils.getInstance(context).getString("token", null);
		// getArguments() must return a bundle here; when the permissions entry is absent, the
		// empty list from the field initializer stays.
		if (getArguments().getSerializable("permissions") != null) {
			permissions = (List<GetUserPermissions.Permission>) getArguments().getSerializable(
					"permissions");
		}
	}
}
