/*
 * Shows the departments the server returns for a unit type passed in the intent, and hands the
 * tapped department back to the caller. onCreate reads the stored token and the "unitTypeSeq"
 * extra before getData sends them in a GET request. When errcode is "200", the reply's "msg"
 * string is parsed into department entries. These replace the shared department list that
 * SectorListAdapter reads on every call. Tapping a row's ll_send_user puts that department's name
 * and id into the launching intent and finishes with RESULT_OK. assignApply posts an apply id with
 * unit data as JSON, and on success it also finishes with RESULT_OK.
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
import android.widget.ListView;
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

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class SectorListActivity extends BaseActivity {

	private static final String TAG = "SectorListActivity";

	private ListView lv_sector;

	private TextView tv_submit_apply;

	private SectorListAdapter sectorListAdapter;

	private String unitTypeSeq;

	private String token;

	private String  apply_id;

	/**
	 * Replaced as a whole by getData when the reply holds at least one department; the adapter
	 * reads this field, not a copy, so it always sees the current list.
	 */
	private List<OverseePerformDepartment.Department> department = new ArrayList<>();



	/**
	 * fetchIntent must run before getData because the request reads token and unitTypeSeq.
	 * bindViews must run before getData's callback sets the adapter on lv_sector.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setViewTitleAndLoad(R.layout.activity_sector_list);
		fetchIntent();
		bindViews();
		bindListener();
		initData();
		getData();
	}

	private void initData() {
		setBaseTitle("部门列表");

	}

	private void bindListener() {

	}

	/**
	 * Sends {"apply_id": apply_id, "units": uploadUnit} as a JSON body by POST, with the stored
	 * token as the Authorization header. errcode "200" shows a success toast and closes this
	 * screen with RESULT_OK; any other code shows the server's msg.
	 */
	private void assignApply(UploadUnit uploadUnit) {

		String url = ConstantUtils.assignApply;
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addHeader("Authorization", token);

		final Map<String, Object> map = new HashMap<String, Object>();
		map.put("apply_id", apply_id);
		map.put("units", uploadUnit);



		final Dialog dialog = Util.createProgressDialog(context, "正在请求");
		Util.showDialog(dialog, context);

		try {
			params.setBodyEntity(new StringEntity(JsonUtils.toJSonStr(map), "UTF-8"));
			params.setHeader("Accept", "application/json");
			params.setHeader("Content-Type", "application/json");
		} catch (Exception e) {
			e.printStackTrace();
		}

		httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				dialog.dismiss();
				loadSuccess();
				UtilLog.e("tag",responseInfo.result.toString());

				try {
					JSONObject json = new JSONObject(responseInfo.result);
					// getString turns a numeric errcode into text, so a reply with 200 as a number
					// still matches "200" below.
					String errcode = json.getString("errcode");
					String msg = json.getString("msg");
					if (errcode.equals("200")){
						ToastUtils.imgmsg(context,"成功",true);

						Intent intent = getIntent();
						setResult(RESULT_OK, intent);
						finish();
					}else {
						ToastUtils.imgmsg(context,msg,false);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onFailure(HttpException e, String s) {
				dialog.dismiss();

			}
		});

	}

	/**
	 * Requests the departments for unitTypeSeq with the token as the Authorization header, showing
	 * a progress dialog until either callback runs.
	 */
	private void getData() {

		String url = ConstantUtils.overseePerformDepartment;
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addHeader("Authorization", token);

		params.addQueryStringParameter("unitTypeSeq", unitTypeSeq);

		final Dialog dialog = Util.createProgressDialog(context, "正在请求");
		dialog.show();

		httpUtils.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {



			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				dialog.dismiss();
				loadSuccess();
				UtilLog.e("tag",responseInfo.result.toString());

				try {
					JSONObject json = new JSONObject(responseInfo.result);
					String errcode = json.getString("errcode");
					String msg = json.getString("msg");
					if (errcode.equals("200")){

						// msg carries a JSON text that is parsed a second time into
						// OverseePerformDepartment. A missing or empty department list shows the
						// no-data state, while a non-"200" errcode or unparsable JSON shows the
						// no-network state.
						OverseePerformDepartment departments = JsonUtils.ToGson(msg,OverseePerformDepartment.class);
						if (departments.department != null && departments.department.size() > 0){
							department.clear();
							department = departments.department;

							// A fresh adapter is attached after each successful load so the
							// ListView reads the newly assigned list.
							sectorListAdapter = new SectorListAdapter();
							lv_sector.setAdapter(sectorListAdapter);

						}else {
							loadNoData();
						}

					}else {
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

	private void bindViews() {
		lv_sector = (ListView) findViewById(R.id.lv_sector);
		tv_submit_apply = (TextView) findViewById(R.id.tv_submit_apply);
	}

	/**
	 * token is null when nothing was stored under "token"; getData still sends it as the header
	 * value.
	 */
	private void fetchIntent() {
		token = SpUtils.getInstance(context).getString("token",null);



		unitTypeSeq = getIntent().getStringExtra("unitTypeSeq");

	}

	/**
	 * Body of the "units" field in assignApply, turned into JSON by JsonUtils together with
	 * apply_id.
	 */
	public class UploadUnit implements Serializable {
		public List<UnitInfo> units;



		public class UnitInfo implements Serializable{
			public String unit_id;
			public String deadline;

		}
	}


	static class ViewHolder {
		public TextView tv_department_name;
		public LinearLayout ll_send_user;
		public TextView tv_user_type;
		public ImageView iv_user_checked;
	}


	/**
	 * Reads the outer department field directly; getItemId returns 0 for every row, so rows are
	 * told apart only by position.
	 */
	private class SectorListAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return department.size();
		}

		@Override
		public Object getItem(int i) {
			return department.get(i);
		}

		@Override
		public long getItemId(int i) {
			return 0;
		}

		@Override
		public View getView(final int i, View view, ViewGroup viewGroup) {
			ViewHolder holder;
			if (view == null) {
				holder = new ViewHolder();
				view = View.inflate(context, R.layout.item_sector_list, null);
				holder.tv_department_name = (TextView) view.findViewById(R.id.tv_department_name);
				holder.tv_user_type = (TextView) view.findViewById(R.id.tv_user_type);
				holder.ll_send_user = (LinearLayout) view.findViewById(R.id.ll_send_user);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}

			// The check icon is looked up and hidden on every bind, so recycled rows never show
			// it.
			ImageView iv_user_checked = (ImageView) view .findViewById(R.id.iv_user_checked);
			iv_user_checked.setVisibility(View.GONE);

			holder.tv_department_name.setText(department.get(i).department_name);
			holder.tv_user_type.setText(department.get(i).user_name);
			// The user name is written into the row but kept hidden.
			holder.tv_user_type.setVisibility(View.GONE);

			// The listener is rebound on each bind so a recycled row reports its current position;
			// a view reused from row 0 to show row 5 then returns department 5.
			holder.ll_send_user.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Reuses the intent that started this screen, adding the chosen department's
					// name and id as the result.
					Intent intent = getIntent();
					intent.putExtra("receive_unit_name",department.get(i).department_name);
					intent.putExtra("receive_unit_id",department.get(i).department_id);
					setResult(RESULT_OK, intent);
					finish();
				}
			});

			return view;
		}
	}
}
