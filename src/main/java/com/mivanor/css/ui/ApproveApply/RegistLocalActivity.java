/*
 * Shows two lists of areas for registration, both fetched from registerGetChildDeptOrArea. The
 * level-3 list is requested first with parent "121", and only once it loads successfully is the
 * level-4 list requested with parent "1140". Tapping a row forwards that row's ids, plus the form
 * values received in the intent, to the next selection screen: RegistPositionSonActivity for the
 * first list, RegistPositionActivity for the second. registPositions keeps the parsed responses so
 * each adapter's list stays referenced.
 */
package com.mivanor.css.ui.ApproveApply;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.mivanor.css.R;
import com.mivanor.css.adapter.BaseListAdapter;
import com.mivanor.css.bean.RegistPosition;
import com.mivanor.css.ui.BaseActivity;
import com.mivanor.css.utils.ConstantUtils;
import com.mivanor.css.utils.SpUtils;
import com.mivanor.css.utils.ToastUtils;
import com.mivanor.css.utils.UtilLog;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册时按市、乡两级列出区域，点击进入下一级选择
 */
public class RegistLocalActivity extends BaseActivity {
	private static final String TAG = "RegistPositionActivity";
	private String token;
	/**
	 * Index 0 holds the level-3 response and index 1 holds the level-4 response.
	 */
	private RegistPosition registPositions[] = new RegistPosition[2];
	private ListView lv_regist_shi;
	private ListView lv_regist_xiang;
	private RegistAdapter adapter_shi;
	private RegistAdapter adapter_xiang;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setViewTitleAndLoad(R.layout.activity_regist_local);
		setBaseTitle("注册");

		// fetchIntent runs before getData because the request needs the stored token for its
		// Authorization header.
		fetchIntent();
		bindView();
		getData(3, "121");// 关键参数
		bindListener();
	}

	/**
	 * level becomes area_level and parent_id becomes area_parent_id. department_id is always "0"
	 * and department_level is always "1".
	 */
	private void getData(final int level, String parent_id) {
		loadStart();
		HttpUtils httpUtils = new HttpUtils();
		String url = ConstantUtils.registerGetChildDeptOrArea;
		RequestParams params = new RequestParams();
		params.addHeader("Authorization", token);
		params.addQueryStringParameter("department_id", "0");
		params.addQueryStringParameter("area_level", "" + level);
		params.addQueryStringParameter("department_level", "1");
		params.addQueryStringParameter("area_parent_id", parent_id);
		httpUtils.send(HttpRequest.HttpMethod.GET, url, params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						loadSuccess();
						UtilLog.e(TAG, responseInfo.result);
						try {
							JSONObject json = new JSONObject(
									responseInfo.result);
							int code = json.getInt("errcode");
							if (code == 200) {
								String result = json.getString("msg");
								// An empty or missing msg leaves both lists as they were and shows
								// no toast.
								if (result != null && !result.isEmpty()) {
									Gson gson = new Gson();
									// The level-4 request is made only from inside a successful
									// level-3 response. If the first request fails, the second
									// list is never loaded. Levels other than 3 and 4 are parsed
									// into nothing.
									if (level == 3) {
										registPositions[0] = gson.fromJson(
												result, RegistPosition.class);
										adapter_shi = new RegistAdapter(
												context,
												registPositions[0]
														.getResultLists());
										lv_regist_shi.setAdapter(adapter_shi);
										getData(4, "1140");
									}
									if (level == 4) {
										registPositions[1] = gson.fromJson(
												result, RegistPosition.class);
										adapter_xiang = new RegistAdapter(
												context,
												registPositions[1]
														.getResultLists());
										lv_regist_xiang
												.setAdapter(adapter_xiang);
									}
								}
							} else {
								// A non-200 errcode shows the same "网络超时" toast as a network
								// failure.
								ToastUtils.shortgmsg(context, "网络超时");
							}

						} catch (JSONException e) {
							e.printStackTrace();
							ToastUtils.shortgmsg(context, "网络超时");
						}
					}

					@Override
					public void onFailure(HttpException error, String s) {
						loadSuccess();
						ToastUtils.shortgmsg(context, "网络超时");
						UtilLog.e("TAG", s.toString());
					}
				});
	}

	private void bindListener() {
		lv_regist_xiang
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Numeric ids are turned into strings with "" + before being put as
						// extras. department_level is fixed at "1", the row's department_name
						// becomes the title, and type is set to "xiang".
						RegistPosition.resultList registPosition = (RegistPosition.resultList) parent
								.getItemAtPosition(position);
						Intent intent = new Intent(context,
								RegistPositionActivity.class);
						intent.putExtra("department_id", ""
								+ registPosition.getDepartment_id());
						intent.putExtra("area_level", ""
								+ registPosition.getArea_level());
						intent.putExtra("department_level", "1");
						intent.putExtra("area_parent_id", ""
								+ registPosition.getParent_area_id());
						intent.putExtra("title",
								registPosition.department_name);
						intent.putExtra("zone", zone);
						intent.putExtra("name", name);
						intent.putExtra("code", code);
						intent.putExtra("phone", phone);
						intent.putExtra("password", password);
						intent.putExtra("password_again", password_again);
						intent.putExtra("position_name", position_name);
						intent.putExtra("type", "xiang");
						startActivity(intent);
					}
				});

		lv_regist_shi
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						RegistPosition.resultList registPosition = (RegistPosition.resultList) parent
								.getItemAtPosition(position);
						// Unlike the other list, taps here go to RegistPositionSonActivity and
						// send no title or type extra.
						Intent intent = new Intent(context,
								RegistPositionSonActivity.class);
						intent.putExtra("department_id", ""
								+ registPosition.getDepartment_id());
						intent.putExtra("area_level", ""
								+ registPosition.getArea_level());
						intent.putExtra("department_level", "1");
						intent.putExtra("area_parent_id", ""
								+ registPosition.getParent_area_id());
						intent.putExtra("zone", zone);
						intent.putExtra("name", name);
						intent.putExtra("code", code);
						intent.putExtra("phone", phone);
						intent.putExtra("password", password);
						intent.putExtra("password_again", password_again);
						intent.putExtra("position_name", position_name);
						startActivity(intent);
					}
				});
	}

	private void bindView() {
		lv_regist_shi = (ListView) findViewById(R.id.lv_regist_shi);
		lv_regist_xiang = (ListView) findViewById(R.id.lv_regist_xiang);
	}

	private String zone;
	private String name;
	private String code;
	private String phone;
	private String password;
	private String password_again;
	private String position_name;

	/**
	 * These values are copied from the intent only to be passed on unchanged to the next screen.
	 * Any extra that is absent stays null.
	 */
	private void fetchIntent() {
		token = SpUtils.getInstance(context).getString("token", null);
		zone = getIntent().getStringExtra("zone");
		name = getIntent().getStringExtra("name");
		code = getIntent().getStringExtra("code");
		phone = getIntent().getStringExtra("phone");
		password = getIntent().getStringExtra("password");
		password_again = getIntent().getStringExtra("password_again");
		position_name = getIntent().getStringExtra("position_name");
	}

	class RegistAdapter extends BaseListAdapter<RegistPosition.resultList> {
		public RegistAdapter(Context context, List<RegistPosition.resultList> list) {
			super(context, list);
		}

		/**
		 * A single holder field is shared by all calls and is replaced from the view's tag on
		 * every call.
		 */
		ViewHolder viewHolder = null;

		@Override
		public View getItemView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_regist, null);
				viewHolder = new ViewHolder();
				viewHolder.tv_child = (TextView) convertView
						.findViewById(R.id.tv_child);
				convertView.setTag(viewHolder);
			}
			// Reading the tag covers both cases: a newly inflated view and a recycled convertView.
			viewHolder = (ViewHolder) convertView.getTag();
			RegistPosition.resultList registPosition = (RegistPosition.resultList) getItem(position);
			viewHolder.tv_child.setText(registPosition.department_name);
			return convertView;
		}
	}

	class ViewHolder {
		TextView tv_child;
	}
}
