package com.mivanor.css.ui.KeyProject;

import android.app.Activity;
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
import com.mivanor.css.bean.GetUserPermissions;
import com.mivanor.css.bean.OverseeList;
import com.mivanor.css.fragment.BaseFragment;
import com.mivanor.css.ui.Supervise.AddNewInstructionActivity;
import com.mivanor.css.ui.Supervise.InstructionChildDetailActivity;
import com.mivanor.css.ui.Supervise.InstructionParentDetailActivity;
import com.mivanor.css.utils.ConstantUtils;
import com.mivanor.css.utils.JsonUtils;
import com.mivanor.css.utils.SpUtils;
import com.mivanor.css.utils.TimeUtil;
import com.mivanor.css.utils.Util;
import com.mivanor.css.utils.UtilLog;
import com.mivanor.css.view.XListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/***
 * 重点工作未办
 */
public class KeyProjectFragment extends BaseFragment{

	private View view;
	private XListView xlv_fragment;
	private ToDoAdapter toDoAdapter;
	/**
	 * Next page to request, 1-based; it is incremented only after a non-empty page leaves more
	 * records on the server.
	 */
	private int pageIndex = 1;
	private int pageSize = 20;
	private OverseeList overseeList;
	private List<OverseeList.OverseList> posts = new ArrayList<OverseeList.OverseList>();
	private String token;
	/**
	 * Sent as the task_type query value, and it also picks the status label for status "1" and the
	 * host tab whose count is updated.
	 */
	private String task_type;
	/**
	 * Request code shared by every detail and edit screen, so any of them returning RESULT_OK
	 * reloads the list.
	 */
	private static final int SUPERVISION_DETAIL = 1;
	/**
	 * Stays empty unless the fragment arguments carry a "permissions" list; it is forwarded to the
	 * detail screens.
	 */
	private List<GetUserPermissions.Permission> permissions = new ArrayList<GetUserPermissions.Permission>();
	@Override
	public View initView() {
		view = createViewLoad(R.layout.fragment_requiring_todo, 0, R.id.xlv_fragment);
		// Must run before getData, because the request needs token and task_type; bindViews must
		// run before bindListener, which attaches to xlv_fragment.
		fetchIntent();
		bindViews();
		bindListener();
		getData();
		return view;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Another screen may have changed item states, so the list restarts from page 1 rather
		// than appending.
		if(resultCode == Activity.RESULT_OK && requestCode ==SUPERVISION_DETAIL){
			pageIndex = 1;
			getData();
		}
	}
	
	@Override
	public void onReloadClick() {
		super.onReloadClick();
		pageIndex = 1;
		getData();
	}

	private void bindListener() {
		// 下拉刷新，上拉加载监听器
		xlv_fragment.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				// Resetting to page 1 makes getData clear posts and rebuild the adapter instead of
				// appending.
				pageIndex = 1;
				getData();
			}

			@Override
			public void onLoadMore() {
				// Uses the current pageIndex, which the previous successful page already advanced.
				getData();
			}
		});
		
		// 未办ListView监听事件
		xlv_fragment.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position includes one leading list row ahead of the posts, so the item index
				// is position - 1. Status "-1" is checked first, so such an item opens the edit
				// screen whatever its type.
				if("-1".equals(posts.get(position - 1).status)){
					Intent intent = new Intent(context, AddNewInstructionActivity.class);
					intent.putExtra("id", posts.get(position - 1).id);
					startActivityForResult(intent, SUPERVISION_DETAIL);
				}else if("1".equals(posts.get(position - 1).type)){
					Intent intent = new Intent(context, InstructionParentDetailActivity.class);
					intent.putExtra("id", posts.get(position - 1).id);
					intent.putExtra("type", posts.get(position - 1).type);
					intent.putExtra("permissions", (Serializable) permissions);
					startActivityForResult(intent, SUPERVISION_DETAIL);
				}else if("2".equals(posts.get(position - 1).type)){
					Intent intent = new Intent(context, InstructionChildDetailActivity.class);
					intent.putExtra("id", posts.get(position - 1).id);
					intent.putExtra("type", posts.get(position - 1).type);
					intent.putExtra("permissions", (Serializable) permissions);
					intent.putExtra("son_title", posts.get(position - 1).title);
					intent.putExtra("son_id", posts.get(position - 1).id);
					intent.putExtra("son_status", posts.get(position - 1).status);
					intent.putExtra("son_user_name", posts.get(position - 1).user_name);
					startActivityForResult(intent, SUPERVISION_DETAIL);
				}
			}
		});
	}
	
	/**
	 * 未办
	 */
	private void getData() {
		String url = ConstantUtils.overseeList;
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.configDefaultHttpCacheExpiry(1000);
		httpUtils.configDefaultHttpCacheExpiry(1000);
		RequestParams params = new RequestParams();
		params.addHeader("Authorization", token);
		// The type query value is fixed at "3" for this list; only task_type and the paging values
		// vary between calls.
		params.addQueryStringParameter("type", "3");
		params.addQueryStringParameter("pageIndex", pageIndex + "");
		params.addQueryStringParameter("pageSize", pageSize + "");
		params.addQueryStringParameter("task_type", task_type + "");
		// A blocking progress dialog is shown for every request and dismissed in both onSuccess
		// and onFailure.
		final Dialog dialog = Util.createProgressDialog(context, "正在请求");
		Util.showDialog(dialog, context);
		httpUtils.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				dialog.dismiss();
				loadSuccess();
				UtilLog.e("tag", responseInfo.result.toString());
				try {
					JSONObject json = new JSONObject(responseInfo.result);
					// The payload is a JSON string in msg that is parsed again into OverseeList;
					// errcode is compared as text.
					String str = json.getString("errcode");
					String msg = json.getString("msg");
					if(str.equals("200")){
						overseeList = JsonUtils.ToGson(msg, OverseeList.class);
						if(overseeList.posts != null &&overseeList.posts.size() > 0){
							// Page 1 creates a new adapter, so a refresh fully replaces the old
							// rows; later pages reuse the adapter created for page 1.
							if (pageIndex == 1) {
								posts.clear();
								posts.addAll(overseeList.posts);
								toDoAdapter = new ToDoAdapter();
								xlv_fragment.setAdapter(toDoAdapter);
							} else {
								posts.addAll(overseeList.posts);
								toDoAdapter.notifyDataSetChanged();
							}
							// The host activity is cast to CityToDoActivity, and totalRecorder
							// becomes the count in tab 0 for task_type "1" or tab 1 for "2".
							if(getActivity() != null && "1".equals(task_type)){
								((CityToDoActivity) getActivity()).tabTitles.set(0, "督办(" +overseeList.totalRecorder+")");
								((CityToDoActivity) getActivity()).changerTitle();
							}else if(getActivity() != null && "2".equals(task_type)){
								((CityToDoActivity) getActivity()).tabTitles.set(1, "批示(" + overseeList.totalRecorder+")");
								((CityToDoActivity) getActivity()).changerTitle();
							}
							xlv_fragment.stopLoadMore();
							xlv_fragment.stopRefresh();
							xlv_fragment.setPullLoadFinish();
							// With totalRecorder 45 and pageSize 20, page 1 leaves 20 < 45 and
							// pageIndex becomes 2, page 2 leaves 40 < 45 and it becomes 3, and
							// page 3 reaches 45, so load-more is switched off.
							if(posts.size() < overseeList.totalRecorder) {
								xlv_fragment.setPullLoadEnable(true);
								pageIndex++;
							}else {
								xlv_fragment.setPullLoadEnable(false);
							}
						}else{
							if(pageIndex == 1){
								loadNoData();
							}else{
								xlv_fragment.stopLoadMore();
								xlv_fragment.stopRefresh();
								xlv_fragment.setPullLoadFinish();
							}
						}
					}else{
						// A non-200 errcode is handled like an empty page: no-data on page 1,
						// otherwise just stop loading.
						if(pageIndex == 1){
							loadNoData();
						}else{
							xlv_fragment.stopLoadMore();
							xlv_fragment.stopRefresh();
							xlv_fragment.setPullLoadFinish();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					if(pageIndex == 1){
						loadNoData();
					}else{
						xlv_fragment.stopLoadMore();
						xlv_fragment.stopRefresh();
						xlv_fragment.setPullLoadFinish();
					}
				}
			}
			@Override
			public void onFailure(HttpException e, String s) {
				dialog.dismiss();
				// pageIndex is not changed on failure, so the next load-more asks for the same
				// page again.
				if(pageIndex == 1){
					loadNoData();
				}else{
					xlv_fragment.stopLoadMore();
					xlv_fragment.stopRefresh();
					xlv_fragment.setPullLoadFinish();
				}
			}
		});
	}
	
	// 未办adapter
	private class ToDoAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// Reads posts directly, so a list change is shown only after notifyDataSetChanged or a
			// new adapter.
			return posts.size();
		}
		@Override
		public Object getItem(int position) {
			return posts.get(position);
		}
		@Override
		public long getItemId(int position) {
			return 0;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(context, R.layout.item_key_project_fragment, null);
				holder.tv_name= (TextView) convertView.findViewById(R.id.tv_name);
				holder.tv_status = (TextView) convertView.findViewById(R.id.tv_status);
				holder.tv_create_user = (TextView) convertView.findViewById(R.id.tv_create_user);
				holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
				holder.iv_over_time = (ImageView) convertView.findViewById(R.id.iv_over_time);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.tv_name.setText(posts.get(position).title);
			String status =  posts.get(position).status;
			// Type "1" items use status codes -1 to 9 and 0; every other type uses codes 11 to 15.
			if("1".equals(posts.get(position).type)){
				if("-1".equals(status)){
					holder.tv_status.setText("编辑中");
				}else if("1".equals(status)){
					// Status "1" gets a different label for each task_type; any other task_type
					// leaves the text unchanged.
					if ("1".equals(task_type)) {
						holder.tv_status.setText("督办登记");
					} else if ("2".equals(task_type)) {
						holder.tv_status.setText("批示登记");
					}
				}else if("2".equals(status)){
					// Status "2" depends on oversee_type: "1" gets the unread label and any other
					// value gets the in-progress label.
					if("1".equals(posts.get(position).oversee_type)){
						holder.tv_status.setText("未阅件");
					}else{
						holder.tv_status.setText("处理中");
					}
				}else if("3".equals(status)){
					holder.tv_status.setText("核查报告");
				}else if("4".equals(status)){
					holder.tv_status.setText("已完成");
				}else if("5".equals(status)){
					holder.tv_status.setText("驳回");
				}else if("6".equals(status)){
					holder.tv_status.setText("存档");
				}else if("7".equals(status)){
					holder.tv_status.setText("回访");
				}else if("8".equals(status)){
					holder.tv_status.setText("回访确认");
				}else if("9".equals(status)){
					holder.tv_status.setText("已阅件");
				}else if("0".equals(status)){
					holder.tv_status.setText("已撤销");
				}
			}else{
				if("11".equals(status)){
					holder.tv_status.setText("处理中");
				}else if("12".equals(status)){
					holder.tv_status.setText("已催办");
				}else if("13".equals(status)){
					holder.tv_status.setText("审核中");
				}else if("14".equals(status)){
					holder.tv_status.setText("已审核");
				}else if("15".equals(status)){
					holder.tv_status.setText("驳回");
				}
			}
			
			// The else branch hides the icon, so a recycled row does not keep the previous item's
			// timeout icon.
			if("1".equals(posts.get(position).is_timeout)){
				holder.iv_over_time.setVisibility(View.VISIBLE);
				holder.iv_over_time.setImageResource(R.drawable.over_time);
			}else if("2".equals(posts.get(position).is_timeout)){
				holder.iv_over_time.setVisibility(View.VISIBLE);
				holder.iv_over_time.setImageResource(R.drawable.advance_time);
			}else{
				holder.iv_over_time.setVisibility(View.GONE);
			}
			// Position name and user name are joined with no separator.
			holder.tv_create_user.setText(posts.get(position).position_name + posts.get(position).user_name);
			// Shows expect_complete_time in the BAR_YMD format from TimeUtil.
			holder.tv_time.setText(TimeUtil.parseTime(posts.get(position).expect_complete_time, TimeUtil.BAR_YMD));
			return convertView;
		}
	}

	/**
	 * Caches the row's child views in the row tag so getView looks each one up only once.
	 */
	static class ViewHolder {
		public TextView tv_name;
		public TextView tv_status;
		public TextView tv_create_user;
		public TextView tv_time;
		public ImageView iv_over_time;
	}

	private void bindViews() {
		xlv_fragment = (XListView) view.findViewById(R.id.xlv_fragment);
	}

	private void fetchIntent() {
		// The saved token becomes the Authorization header of every list request.
		token = SpUtils.getInstance(context).getString("token", null);
		// getArguments is dereferenced directly, so the fragment must be created with an arguments
		// bundle; a missing task_type becomes "".
		task_type = getArguments().getString("task_type", "");
		if(getArguments().getSerializable("permissions") != null){
			permissions = (List<GetUserPermissions.Permission>) getArguments().getSerializable("permissions");
		}
		
	}
}
