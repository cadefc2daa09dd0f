/*
 * Shows the user's submitted project applications in a list and lets them start a new one.
 * onCreate reads the token and user_id from SpUtils, attaches ApplyAdapter to the shared
 * applyList, and calls getData to fetch the list with a GET request. The reply's msg field is
 * itself JSON text that Gson maps to ApplyUnpassed, and its entries replace the contents of
 * applyList before the adapter is notified. The right toolbar button opens ApplicationItemActivity
 * with request code ADD. A RESULT_OK return from that screen, or the base class's reload action,
 * fetches the list again.
 */
package com.mivanor.css.ui.ApplicationProject;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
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
import com.mivanor.css.utils.StringUtil;
import com.mivanor.css.utils.TimeUtil;
import com.mivanor.css.utils.ToastUtils;
import com.mivanor.css.utils.Util;
import com.mivanor.css.utils.UtilLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的申请页面
 */
public class ApplyListActivity extends BaseActivity {
	private static final String TAG = "InstructionsActivity";
	private String token;
	private ListView lv_applys;
	private ApplyAdapter applyAdapter;
	private String local_user_id;
	/**
	 * The adapter is given this same list object, and getData changes it only in place (clear,
	 * then addAll). Assigning a new list here would leave the adapter showing the old one.
	 */
	private List<ApplyUnpassed.ApplyListBean> applyList = new ArrayList<ApplyUnpassed.ApplyListBean>();

	/**
	 * Request code for ApplicationItemActivity; onActivityResult reloads only when it comes back
	 * with RESULT_OK.
	 */
	private static final int ADD = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setViewTitleAndLoad(R.layout.activity_my_apply_list);
		// fetchIntent runs before getData so the token and user id are already set. bindViews also
		// runs before getData, so the adapter exists by the time onSuccess calls
		// notifyDataSetChanged.
		fetchIntent();
		bindViews();
		initData();
		getData();
		bindListener();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				case ADD:
					getData();
					break;
			}
		}
	}

	private void initData() {
		setBaseTitle("我的申请");
		// The icon set here belongs to the button whose click arrives in onRight1Click.
		setRight1ResouceId(R.drawable.add_change_task);
	}

	@Override
	public void onReloadClick() {
		super.onReloadClick();
		getData();
	}

	@Override
	public void onRight1Click() {
		super.onRight1Click();
		Intent intent = new Intent(context, ApplicationItemActivity.class);
		startActivityForResult(intent, ADD);


	}

	private void bindListener() {
	}

	private void getData() {
		String url = ConstantUtils.applyList;
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addHeader("Authorization", token);
		// A null stored user_id is sent as the string "null" because of the + "" concatenation.
		params.addBodyParameter("user_id", local_user_id + "");
		final Dialog dialog = Util.createProgressDialog(context, "正在请求");
		Util.showDialog(dialog, context);
		httpUtils.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				dialog.dismiss();
				// loadSuccess is called before the body is parsed, so a non-200 errcode or
				// unparsable JSON still counts as loaded here. Only onFailure switches to
				// loadNonet.
				loadSuccess();
				UtilLog.e("tag", responseInfo.result.toString());
				try {
					JSONObject json = new JSONObject(responseInfo.result);
					String errcode = json.getString("errcode");
					String msg = json.getString("msg");
					if (errcode.equals("200")) {
						// msg holds a JSON string, so it is parsed a second time, this time into
						// ApplyUnpassed.
						ApplyUnpassed applyOver = JsonUtils.ToGson(msg, ApplyUnpassed.class);
						// A missing or empty applyList leaves the earlier rows on screen, since
						// clear only runs when entries arrive. A non-200 errcode likewise changes
						// nothing and shows no message.
						if (applyOver.applyList != null && applyOver.applyList.size() > 0) {
							applyList.clear();
							applyList.addAll(applyOver.applyList);
							Log.e("tag", applyList.size() + "!!!");
							applyAdapter.notifyDataSetChanged();
						}
					}

				} catch (JSONException e) {
					// Malformed outer JSON, or a missing errcode or msg key, ends up here and
					// shows a toast.
					e.printStackTrace();
					ToastUtils.shortgmsg(context, "请求失败");
				}
			}

			@Override
			public void onFailure(HttpException e, String content) {
				dialog.dismiss();
				loadNonet();
				ToastUtils.shortgmsg(context, "请求失败");
			}
		});
	}

	private void bindViews() {
		lv_applys = (ListView) findViewById(R.id.lv_applys);
		applyAdapter = new ApplyAdapter(context, applyList);
		lv_applys.setAdapter(applyAdapter);
	}

	private void fetchIntent() {
		token = SpUtils.getInstance(context).getString("token", null);
		local_user_id = SpUtils.getInstance(context).getString("user_id", null);
	}

	/**
	 * Gson target for the msg payload; the field names must match the server's JSON keys. status
	 * is read in getView as "0", "1" or "2".
	 */
	class ApplyUnpassed {
		private List<ApplyListBean> applyList;

		public class ApplyListBean {
			public String apply_time;
			public String apply_user_id;
			public String project_info;
			public String project_id;
			public String start_time;
			public String build_address;
			public String department_id;
			public String department_name;
			public String isHanding;
			public String project_son_id;
			public String project_son_name;
			public String status;
			public String project_name;
		}
	}

	/**
	 * getCount and getView read the outer applyList directly; it is the same object given to the
	 * constructor.
	 */
	class ApplyAdapter extends BaseAdapter {
		private Context context;
		private List list;

		public ApplyAdapter(Context context, List<ApplyUnpassed.ApplyListBean> list) {
			this.context = context;
			this.list = list;
		}

		@Override
		public int getCount() {
			return applyList.size();
		}

		@Override
		public Object getItem(int i) {
			return i;
		}

		@Override
		public long getItemId(int i) {
			return 0;
		}

		/**
		 * Rows are recycled: a new row is inflated once and gets a ViewHodler as its tag, and
		 * later calls reuse that holder. Every visible field is therefore reset below.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup viewGroup) {
			ViewHodler viewHodler = null;
			if (convertView == null) {
				viewHodler = new ViewHodler();
				convertView = View.inflate(context, R.layout.item_my_apply_over, null);
				viewHodler.tv_apply_data = (TextView) convertView.findViewById(R.id.tv_apply_data);
				viewHodler.tv_local = (TextView) convertView.findViewById(R.id.tv_local);
				viewHodler.tv_project = (TextView) convertView.findViewById(R.id.tv_project);
				viewHodler.tv_status = (TextView) convertView.findViewById(R.id.tv_status);
				viewHodler.tv_company_name = (TextView) convertView.findViewById(R.id.tv_company_name);
				viewHodler.tv_type = (TextView) convertView.findViewById(R.id.tv_type);
				convertView.setTag(viewHodler);
			}
			viewHodler = (ViewHodler) convertView.getTag();
			getItem(position);
			// recycled rows may have had these hidden
			viewHodler.tv_local.setVisibility(View.VISIBLE);
			viewHodler.tv_project.setVisibility(View.VISIBLE);
			// With a sub-project name "Sub" and a project name "Main", tv_local shows "Sub" and
			// tv_project shows the main-project prefix plus "Main". Without a sub-project name,
			// tv_local is hidden and tv_project shows "Main" on its own. An empty project name
			// hides tv_project in both cases.
			if (!StringUtil.isNullOrEmpty(applyList.get(position).project_son_name)){
				viewHodler.tv_local.setText("" + applyList.get(position).project_son_name);
				if (!StringUtil.isNullOrEmpty(applyList.get(position).project_name)){
					viewHodler.tv_project.setText("所属主项目：" + applyList.get(position).project_name);
				}else{
					viewHodler.tv_project.setVisibility(View.GONE);
				}
			}else{
				viewHodler.tv_local.setVisibility(View.GONE);
				if (!StringUtil.isNullOrEmpty(applyList.get(position).project_name)){
					viewHodler.tv_project.setText("" + applyList.get(position).project_name);
				}else {
					viewHodler.tv_project.setVisibility(View.GONE);
				}
			}
			viewHodler.tv_apply_data.setText("申请时间：" + TimeUtil.parseTime(applyList.get(position).apply_time, TimeUtil.BAR_YMD));
			viewHodler.tv_company_name.setText(applyList.get(position).department_name);
			// tv_type is always hidden in this list.
			viewHodler.tv_type.setVisibility(View.GONE);
			String status = applyList.get(position).status;
			// A status other than "0", "1" or "2" clears the label, so a recycled row does not keep
			// the label of the row it last showed.
			if ("0".equals(status)) {
				viewHodler.tv_status.setText("待审批");
			} else if ("1".equals(status)) {
				viewHodler.tv_status.setText("通过");
			} else if ("2".equals(status)) {
				viewHodler.tv_status.setText("驳回");
			} else {
				viewHodler.tv_status.setText("");
			}
			return convertView;
		}
	}

	/**
	 * Holds the six TextViews found once per inflated row, so getView does not call findViewById
	 * again on reuse.
	 */
	class ViewHodler {
		TextView tv_apply_data;
		TextView tv_local;
		TextView tv_type;
		TextView tv_project;
		TextView tv_company_name;
		TextView tv_status;
	}
}
