/*
 * Shows a fixed list of nine sample news items in an XListView with pull-to-refresh and load-more
 * both switched off. setdata fills the task list before the adapter is attached, and the adapter
 * reads each item's name and time from that list through a view holder. A local broadcast with the
 * action android.intent.action.CART_BROADCAST stores its own extra and calls onRefresh, which has
 * an empty body. The receiver is registered in initView and unregistered in onDestroy.
 */
package com.mivanor.css.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivanor.css.R;
import com.mivanor.css.bean.KeyProjectTaskList;
import com.mivanor.css.utils.StringUtil;
import com.mivanor.css.view.XListView;

import java.util.ArrayList;
import java.util.List;

/**
 * The constructor takes arguments, so the lint check that asks fragments for a default constructor
 * is suppressed.
 */
@SuppressLint("ValidFragment")
public class NewsFragment extends BaseFragment implements XListView.IXListViewListener{
	private XListView xlv_apply;
	private TaskAdapter taskAdapter;
	private LocalBroadcastManager broadcastManager;
	private BroadcastReceiver mItemViewListClickReceiver;
	private KeyProjectTaskList keyProjectTaskList = new KeyProjectTaskList();
	private  List<KeyProjectTaskList.TasksBean> task = new ArrayList<>();
	private String own="0";
	private String project_id;
	private int type;
	public NewsFragment(int type,String project_id){
		this.type = type;
		this.project_id = project_id;
	}

	@Override
	public View initView() {
		View view = createViewLoad(R.layout.fragment_task, 0, R.id.xlv_task);
		xlv_apply = (XListView)view.findViewById(R.id.xlv_task);
		xlv_apply.setPullLoadEnable(false);
		xlv_apply.setPullRefreshEnable(false);
		registerBoardcast();
		setdata();
		taskAdapter = new TaskAdapter();
		xlv_apply.setAdapter(taskAdapter);
		bindListener();
		return view;
	}

	private void setdata() {
		KeyProjectTaskList.TasksBean tasksBean;
		// Builds items for i = 1 to 9: when i%3 is 1 or 2 a name is set, and when i%3 is 0 (i = 3,
		// 6, 9) no name is set; each apply_time string puts i into the pattern twice.
		for (int i = 1; i < 10; i++) {
			tasksBean = keyProjectTaskList.new TasksBean();
			tasksBean.setApply_time("2017年" + i + "月" +i + "2日");
			if(i%3 == 1){
				tasksBean.setName("红都新闻红都新闻红都新闻" + i + "1");
			}else if(i%3 == 2){
				tasksBean.setName("公示公示公示公示" + i + "2");
			}
			task.add(tasksBean);
		}
	}

	private void registerBoardcast() {
		broadcastManager = LocalBroadcastManager.getInstance(getActivity());
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("android.intent.action.CART_BROADCAST");
		mItemViewListClickReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// If the broadcast has no own extra, getStringExtra returns null and own becomes
				// null.
				own=intent.getStringExtra("own");
				onRefresh();
			}
		};
		broadcastManager.registerReceiver(mItemViewListClickReceiver, intentFilter);
	}
	/**
	 * xlistview事件监听
	 */
	private void bindListener() {
		xlv_apply.setXListViewListener(this);

	}

	class TaskAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return task.size();
		}

		@Override
		public Object getItem(int position) {
			return task.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// Each row is inflated once and then reused, and the holder caches the two text views
			// found in the row layout.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = View.inflate(activity, R.layout.item_apply_inform, null);
				viewHolder.tv_important = (TextView) convertView.findViewById(R.id.tv_important);
				viewHolder.tv_time = (TextView) convertView.findViewById(R.id.tv_time_notice);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// The time is written only when apply_time is non-empty, while the name is written for
			// every row.
			if (!StringUtil.isNullOrEmpty(task.get(position).apply_time))
				viewHolder.tv_time.setText(task.get(position).apply_time);
			viewHolder.tv_important.setText(task.get(position).name);
				return convertView;
		}


	}
	@Override
	public void onReloadClick() {
		super.onReloadClick();
	}
	@Override
	public void onRefresh() {
	}

	@Override
	public void onLoadMore() {
	}
	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The null check covers an onDestroy call when initView never registered the receiver.
		if (mItemViewListClickReceiver != null) {
			broadcastManager.unregisterReceiver(mItemViewListClickReceiver);
		}
	}
	
	/**
	 * 提高listview效率
	 */
	static class ViewHolder {
		ImageView iv_important;
		TextView tv_important;
		TextView tv_state,tv_time;
	}
}
