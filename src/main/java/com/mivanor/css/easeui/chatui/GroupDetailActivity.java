/*
 * Shows one chat group's details, fetched from the server, and lets the user rename the group,
 * delete it and switch whether it is shown as a contact. onCreate reads the group id, user id and
 * token, then wires the views and clicks. onResume reloads the group through getData, whose
 * parseData fills the member grid, the owner-only controls and the show switch. Each action sends
 * its own xUtils HTTP request with the token in the Authorization header and treats errcode "200"
 * in the JSON reply as success. The show switch changes in the UI before its request is sent and
 * is restored when the request fails.
 */
package com.mivanor.css.easeui.chatui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.mivanor.css.R;
import com.mivanor.css.bean.GroupDetailInfo;
import com.mivanor.css.ui.BaseActivity;
import com.mivanor.css.utils.ConstantUtils;
import com.mivanor.css.utils.JsonUtils;
import com.mivanor.css.utils.SpUtils;
import com.mivanor.css.utils.ToastUtils;
import com.mivanor.css.utils.Util;
import com.mivanor.css.utils.UtilLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupDetailActivity extends BaseActivity {
	private GridView gv_groupdetail;
	private List<GroupDetailInfo.UserInfo> users = new ArrayList<GroupDetailInfo.UserInfo>();
	private GroupDetailAdapter groupdetailadapter;
	private String group_id;
	private TextView tv_change_name;
	private GroupDetailInfo groupdetailinfo;
	private Button btn_savegroup;
	/**
	 * Mirrors the group's is_show flag: parseData sets it from the server, each switch tap flips
	 * it, and restoreShowState reverts it.
	 */
	private boolean isSave;
	private String userid;
	private Button btn_delete_group;
	private LinearLayout ll_group_detail;
	/**
	 * Read once in fetchIntent and used by getData and updateGroupName; deleteGroup and
	 * isShowContact read the token again from SpUtils.
	 */
	private String token;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setViewTitleAndLoad(R.layout.activity_group_detail);
		setBaseTitle("群组详情");
		// fetchIntent must run first, because every request and parseData read group_id, userid
		// and token.
		fetchIntent();
		bindViews();
		bindListener();
		// Sets a second listener on the delete button, replacing the one set in bindListener, so a
		// delete tap calls deleteGroup directly instead of going through onClick.
		initClick();
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Reloading here refreshes the page on first display and each time the user returns to
		// this activity.
		getData();
	}
	private void bindListener() {
		tv_change_name.setOnClickListener(this);
		btn_savegroup.setOnClickListener(this);
		btn_delete_group.setOnClickListener(this);
		gv_groupdetail.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			
			}
		});
	}


	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.tv_change_name:
			changeName();
			break;
		case R.id.btn_savegroup:
			// The field is flipped and the icon is changed before the server answers;
			// isShowContact reverts both if the update is not accepted.
			isSave = !isSave;
			if (isSave) {
				btn_savegroup.setBackgroundResource(R.drawable.open1);
				isShowContact(isSave);
			}else {
				btn_savegroup.setBackgroundResource(R.drawable.close1);
				isShowContact(isSave);
			}
			break;
		case R.id.btn_delete_group:
			deleteGroup();
			break;
		default:
			break;
		}
	}
	private  void deleteGroup(){
		// The group id is a path segment, e.g. ConstantUtils.deleteGroup + "/42" for group 42.
		String url = ConstantUtils.deleteGroup+"/"+group_id;
		UtilLog.e("tag", url);
		String token = SpUtils.getInstance(getApplicationContext()).get("token", null);
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addHeader("Authorization", token);
		final Dialog dialog = Util.createProgressDialog(context, "正在删除...");
		dialog.show();
		httpUtils.send(HttpRequest.HttpMethod.DELETE, url, params , new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				UtilLog.e("tag", arg1.toString());
				dialog.dismiss();
				ToastUtils.imgmsg(context, "删除失败,请检查网络", false);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				dialog.dismiss();
				JSONObject json;
				try {
					json = new JSONObject(responseInfo.result);
					// getString throws when errcode or msg is missing, so such a reply reaches the
					// catch block and shows the failure toast.
					String str = json.getString("errcode");
					String msg = json.getString("msg");
					// On success the activity closes; otherwise the toast shows the server's msg.
					if (str.equals("200")) {
						ToastUtils.imgmsg(context, "删除成功", true);
						finish();
					}else {
						ToastUtils.imgmsg(context, msg , false);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					ToastUtils.imgmsg(context, "删除失败,请检查网络", false);
				}
			}
		});
	}
	private void changeName() {
		final PopupWindow pw_rename = new PopupWindow(context);
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		int screenWidth = wm.getDefaultDisplay().getWidth();
		pw_rename.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// The popup is 80% of the screen width, e.g. a 1080 px screen gives 864 px.
		pw_rename.setWidth((int) (screenWidth*0.8));
		View view = View.inflate(context, R.layout.pw_custom_task, null);
		final EditText edt_add_custom_task = (EditText) view.findViewById(R.id.edt_add_custom_task);
		final TextView tv_cancle_add_custom = (TextView) view.findViewById(R.id.tv_cancle_add_custom);
		final TextView tv_submit_add_custom = (TextView) view.findViewById(R.id.tv_submit_add_custom);
		TextView tv_title_pw = (TextView) view.findViewById(R.id.tv_title_pw);
		tv_title_pw.setText("重新输入名称");
		// Dims the activity behind the popup; the dismiss listener restores full opacity however
		// the popup closes.
		Util.setScreenAlpha(this, 0.7f);
		pw_rename.setContentView(view);
		// The background drawable, together with focusable and outside-touchable, lets a tap
		// outside the popup or the back key close it.
		pw_rename.setBackgroundDrawable(new BitmapDrawable());
		pw_rename.setFocusable(true);
		pw_rename.setOutsideTouchable(true);
		pw_rename.showAtLocation(ll_group_detail, Gravity.CENTER, 0, 0);
		pw_rename.setOnDismissListener(new PopupWindow.OnDismissListener() {
			
			@Override
			public void onDismiss() {
				Util.setScreenAlpha(GroupDetailActivity.this, 1f);
			}
		});
		tv_cancle_add_custom.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				pw_rename.dismiss();
				Util.setScreenAlpha(GroupDetailActivity.this, 1f);
			}
		});
		tv_submit_add_custom.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				pw_rename.dismiss();
				// The trimmed text is sent as it is, even when empty; dismissing first also
				// restores the screen alpha through the dismiss listener.
				updateGroupName(edt_add_custom_task.getText().toString().trim());
			}
		});
	}
	
	/**
	 * 修改群组名
	 */
	private void updateGroupName(final String name){
		String url = ConstantUtils.updateGroupName;
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addHeader("Authorization", token);
		// Name and id go in the form body of the PUT, not in the URL.
		params.addBodyParameter("group_name", name);
		params.addBodyParameter("group_id", group_id);
		final Dialog dialog = Util.createProgressDialog(context, "正在修改...");
		dialog.show();
		httpUtils.send(HttpRequest.HttpMethod.PUT, url, params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				UtilLog.e("tag", responseInfo.result.toString());
				dialog.dismiss();
				JSONObject json;
				try {
					json = new JSONObject(responseInfo.result);
					String str = json.getString("errcode");
					String msg = json.getString("msg");
					if (str.equals("200")) {
						ToastUtils.imgmsg(context, "修改成功", true);
						// The label changes only after the server confirms, so a failed rename
						// leaves the old name on screen.
						tv_change_name.setText(name);
					}else {
						ToastUtils.imgmsg(context, "修改失败", false);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					ToastUtils.imgmsg(context, "修改失败", false);
				}
			}

			@Override
			public void onFailure(HttpException e, String s) {
				 dialog.dismiss();
				 ToastUtils.imgmsg(context, "更改失败", false);
			}
		});
	}
	
	private void getData() {
		// The path is the group id followed by a fixed 1, e.g. ConstantUtils.getGroup + "/42/1".
		String url = ConstantUtils.getGroup+"/"+group_id+"/1";
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addHeader("Authorization", token);
		loadStart();
		httpUtils.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				UtilLog.e("tag", arg1.toString());
				loadNonet();
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				UtilLog.e("tag", arg0.result.toString());
				// loadSuccess is called before the body is checked; a JSON error afterwards
				// switches to loadNonet.
				loadSuccess();
				JSONObject json;
				try {
					json = new JSONObject(arg0.result);
					String str = json.getString("errcode");
					String msg = json.getString("msg");
					// A non-200 errcode does nothing more, so whatever data was already shown
					// stays on screen.
					if (str.equals("200")) {
						// The whole body is mapped again with JsonUtils.ToGson, and parseData runs
						// only when the result has a group.
						groupdetailinfo = JsonUtils.ToGson(arg0.result, GroupDetailInfo.class);
						if (groupdetailinfo.group  != null) {
							parseData();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					loadNonet();
				}
			}
		});
	}

	private void parseData() {
		// A missing or empty member list keeps the current users and adapter; a non-empty list
		// replaces both.
		if (groupdetailinfo.group.users != null && groupdetailinfo.group.users.size() > 0) {
			users = groupdetailinfo.group.users;
			groupdetailadapter = new GroupDetailAdapter();
			gv_groupdetail.setAdapter(groupdetailadapter);
		}
		// Ownership is decided by comparing the stored user id with the group's user_id as text,
		// e.g. "7" against 7.
		if (!userid.equals(String.valueOf(groupdetailinfo.group.user_id))) {
			tv_change_name.setText("不是群主不可修改");
			// Calling setClickable(false) after bindListener's setOnClickListener stops the label
			// from opening the rename popup for non-owners.
			tv_change_name.setClickable(false);
		}else{
			tv_change_name.setText(groupdetailinfo.group.group_name);
			// Only this owner branch makes the delete button visible.
			btn_delete_group.setVisibility(View.VISIBLE);
		}
		int isShow = groupdetailinfo.group.is_show;
		// Only the value 1 turns the switch on; any other value turns it off.
		if (isShow == 1) {
			btn_savegroup.setBackgroundResource(R.drawable.open1);
			isSave = true;
		}else{
			btn_savegroup.setBackgroundResource(R.drawable.close1);
			isSave = false;
		}
	}

	private class GroupDetailAdapter extends BaseAdapter{
		BitmapUtils bitmaputils = new BitmapUtils(context);
		@Override
		public int getCount() {
			// Two tiles follow the members: with 3 users, positions 0 to 2 are members, 3 is the
			// addgroupfriend tile and 4 is the deletegroupfriend tile, so the count is 5.
			return users.size()+2;
		}

		@Override
		public Object getItem(int position) {
			// Valid only for member positions; the two trailing tiles have no backing item.
			return users.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Reuses the recycled row and its ViewHolder, so findViewById runs only for newly
			// inflated views.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(context, R.layout.item_group_detail, null);
				holder.tv_name  = (TextView) convertView.findViewById(R.id.tv_name_group_detail);
				holder.iv_headpic = (ImageView) convertView.findViewById(R.id.iv_headpic_group_detail);
				convertView.setTag(holder);
			}else {
				holder = (ViewHolder) convertView.getTag();
			}
			if (position == users.size()) {
				holder.tv_name.setText("");
				// Each branch sets both the image and the background, since a recycled view may
				// still hold another branch's state.
				holder.iv_headpic.setImageDrawable(null);
				holder.iv_headpic.setBackgroundResource(R.drawable.addgroupfriend);
			}else if (position == users.size()+1) {
				holder.tv_name.setText("");
				holder.iv_headpic.setImageDrawable(null);
				holder.iv_headpic.setBackgroundResource(R.drawable.deletegroupfriend);
			}else {
				holder.tv_name.setText(users.get(position).name);
				// Clears any background left by a recycled add or delete tile before the avatar
				// loads.
				holder.iv_headpic.setBackgroundResource(0);
				// BitmapUtils loads the avatar URL and falls back to employee_avatar if loading
				// fails.
				bitmaputils.configDefaultLoadFailedImage(R.drawable.employee_avatar);
				bitmaputils.display(holder.iv_headpic, users.get(position).user_pic);
			}
			return convertView;
		}
		
	}
	static  class ViewHolder {
		private ImageView iv_headpic;
		private TextView tv_name;
	}
	private void bindViews() {
		gv_groupdetail = (GridView) findViewById(R.id.gv_groupdetail);
		tv_change_name = (TextView) findViewById(R.id.tv_change_name);
		btn_savegroup = (Button) findViewById(R.id.btn_savegroup);
		btn_delete_group = (Button) findViewById(R.id.btn_delete_group);
		ll_group_detail = (LinearLayout) findViewById(R.id.ll_group_detail);
	}
	private void fetchIntent() {
		group_id = getIntent().getStringExtra("group_id");
		// user_id and token default to null; userid feeds the owner check in parseData.
		userid = SpUtils.getInstance(getApplicationContext()).get("user_id", null);
		token = SpUtils.getInstance(getApplicationContext()).get("token",null);
	}
	private void initClick() {
		btn_delete_group.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				deleteGroup();
			}
		});
	}
	
	/**
	 * Puts the switch field and its icon back to the given state after a failed sync.
	 */
	private void restoreShowState(boolean show) {
		isSave = show;
		btn_savegroup.setBackgroundResource(show ? R.drawable.open1 : R.drawable.close1);
	}

	/**
	 * 设为通讯录
	 */
	protected void isShowContact(boolean isSave) {
		String url = ConstantUtils.isShowContacturl;
		String token = SpUtils.getInstance(getApplicationContext()).get("token", null);
		// The parameter hides the field; onClick has already flipped the field, so previous is the
		// state before the tap.
		final boolean previous = !isSave;
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addHeader("Authorization", token);
		params.addBodyParameter("group_id", group_id);
		// is_show is sent as "1" or "0" in the form body.
		if (isSave) {
			params.addBodyParameter("is_show", 1+"");
		}else {
			params.addBodyParameter("is_show", 0+"");
		}
		httpUtils.send(HttpRequest.HttpMethod.PUT, url, params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				UtilLog.e("tag", arg1.toString());
				restoreShowState(previous);
				ToastUtils.shortgmsg(context, "同步失败");
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				// No progress dialog is shown here, and loadSuccess is called for any response
				// before the response is checked.
				loadSuccess();
				JSONObject json;
				try {
					json = new JSONObject(arg0.result);
					String str = json.getString("errcode");
					String msg = json.getString("msg");
					if (str.equals("200")) {
						ToastUtils.shortgmsg(context, "同步成功");
					}else{
						// A rejected update reverts the switch and shows the server's msg.
						restoreShowState(previous);
						ToastUtils.shortgmsg(context, msg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					restoreShowState(previous);
					ToastUtils.shortgmsg(context, "同步失败");
				}
			}
		});
	}
}
