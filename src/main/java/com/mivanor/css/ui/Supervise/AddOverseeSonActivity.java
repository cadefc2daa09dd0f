/*
 * Loads the departments for the intent's unitTypeSeq, drops any whose id is in the "user_ids"
 * extra, and gives each the "time" extra as its default deadline. The user then toggles rows and
 * picks a deadline for each. On submit, rows that are both selected and dated are sent. Type "102"
 * POSTs them as performList under id, and type "101" PUTs them as departments under apply_id. An
 * errcode of "200" returns RESULT_OK and closes the screen. The department list is shared by the
 * loader, the adapter's click handlers and the submit handler.
 */
package com.mivanor.css.ui.Supervise;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.mivanor.css.R;
import com.mivanor.css.bean.OverseeDetail;
import com.mivanor.css.bean.OverseePerformDepartment;
import com.mivanor.css.ui.BaseActivity;
import com.mivanor.css.utils.ConstantUtils;
import com.mivanor.css.utils.JsonUtils;
import com.mivanor.css.utils.SpUtils;
import com.mivanor.css.utils.TimeUtil;
import com.mivanor.css.utils.ToastUtils;
import com.mivanor.css.utils.Util;
import com.mivanor.css.utils.UtilLog;
import com.mivanor.css.view.TimePickerView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class AddOverseeSonActivity extends BaseActivity {

	private static final String TAG = "AddOverseeSonActivity";
	private LinearLayout ll_add_overseeson;
	private TextView tv_submit;
	private ListView lv_add_overseeson;
	private String token;
	/**
	 * Filled wholesale by getData, then filtered by paseData. Row clicks change isSelected and
	 * except_time in place, and the submit handler reads those flags back.
	 */
	private List<OverseePerformDepartment.Department> department = new ArrayList<>();
	private SendToUserAdapter sendToUserAdapter;
	/**
	 * Only the type "102" request uses id, while only the type "101" request uses apply_id.
	 * apply_type_id and overseeSon are read from the intent but not consulted afterwards.
	 */
	private String id;
	private String type;
	private String apply_id;
	private String unitTypeSeq;
	/**
	 * Default deadline from the intent. It is copied into every row after loading and written back
	 * into a row whenever that row is deselected.
	 */
	private String time;
	private String apply_type_id;

	/**
	 * Shape of one type "102" entry. Perform is a non-static inner class, so each instance needs
	 * an enclosing Performs; that is why the submit handler creates entries with performs.new
	 * Perform().
	 */
	public class Performs implements Serializable {
		public String id;
		public List<Perform> performList = new ArrayList<>();

		public class Perform implements Serializable {
			public String department_id;
			public String expect_complete_time;
		}
	}

	/**
	 * These two instances act as the enclosing objects for new Perform and UnitInfo entries. The
	 * request bodies come from the maps built in overseeSonAdd and assignApply, not from these
	 * objects' lists.
	 */
	private Performs performs = new Performs();
	private UploadUnit uploadUnit = new UploadUnit();

	/**
	 * Shape of one type "101" entry: the same department id, but with the time sent under the key
	 * deadline.
	 */
	public class UploadUnit implements Serializable {
		public List<UnitInfo> departments;

		public class UnitInfo implements Serializable {
			public String department_id;
			public String deadline;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setViewTitleAndLoad(R.layout.activity_add_overseeson);
		fetchIntent();
		bindViews();
		initData();
		bindListener();
		getData();
	}

	private void bindListener() {
		tv_submit.setOnClickListener(this);
	}

	/**
	 * Only the submit view is handled here; any other click goes to BaseActivity. A type other
	 * than "101" or "102" sends nothing.
	 */
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.tv_submit:

			// A row counts only if it is selected and has a non-null time. With three rows
			// (selected and dated, selected but cleared, unselected), exactly one entry is sent.
			// With none, a toast is shown and no request is made.
			if (type.equals("102")) {
				List<Performs.Perform> performList = new ArrayList<>();
				for (int i = 0; i < department.size(); i++) {
					if (department.get(i).isSelected && department.get(i).except_time != null) {
						Performs.Perform perform = performs.new Perform();
						perform.department_id = department.get(i).department_id;
						perform.expect_complete_time = department.get(i).except_time;
						performList.add(perform);
					}
				}
				if (performList.size() > 0) {
					performs.id = id;
					overseeSonAdd(performList);
				} else {
					ToastUtils.shortgmsg(context, "数据不能为空");
				}
			} else if (type.equals("101")) {
				List<UploadUnit.UnitInfo> units = new ArrayList<>();
				for (int i = 0; i < department.size(); i++) {
					if (department.get(i).isSelected && department.get(i).except_time != null) {
						UploadUnit.UnitInfo unit = uploadUnit.new UnitInfo();
						unit.department_id = department.get(i).department_id;
						unit.deadline = department.get(i).except_time;
						units.add(unit);
					}
				}
				if (units.size() > 0) {
					assignApply(units);
				} else {
					ToastUtils.shortgmsg(context, "数据不能为空");
				}
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Sends {"apply_id": ..., "departments": [{department_id, deadline}...]} as a UTF-8 JSON body
	 * with the stored token in the Authorization header. A progress dialog stays up until either
	 * callback dismisses it.
	 */
	private void assignApply(List<UploadUnit.UnitInfo> units) {
		// PUT方式
		String url = ConstantUtils.assignApply;
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();

		params.addHeader("Authorization", token);
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("apply_id", apply_id);
		map.put("departments", units);
		UtilLog.e("tag", JsonUtils.toJSonStr(map));
		final Dialog dialog = Util.createProgressDialog(context, "正在请求");
		Util.showDialog(dialog, context);

		try {
			params.setBodyEntity(new StringEntity(JsonUtils.toJSonStr(map), "UTF-8"));
			params.setHeader("Accept", "application/json");
			params.setHeader("Content-Type", "application/json");
		} catch (Exception e1) {
			e1.printStackTrace();

		}
		httpUtils.send(HttpRequest.HttpMethod.PUT, url, params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				dialog.dismiss();
				loadSuccess();
				UtilLog.e("tag", responseInfo.result.toString());

				// 解析Json
				try {
					JSONObject json = new JSONObject(responseInfo.result);
					String str = json.getString("errcode");
					String msg = json.getString("msg");
					if (str.equals("200")) {
						// 提交成功
						ToastUtils.imgmsg(context, "成功", true);
						Intent intent = getIntent();
						setResult(RESULT_OK, intent);
						finish();

					} else {
						// 其他
						ToastUtils.imgmsg(context, msg, false);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					ToastUtils.imgmsg(context, "请求失败", false);
				}

			}

			@Override
			public void onFailure(HttpException e, String s) {
				dialog.dismiss();
				ToastUtils.imgmsg(context, "请求失败", false);

			}

		});
	}

	/**
	 * Same flow as assignApply, except that it uses POST with the body {"id": ..., "performList":
	 * [{department_id, expect_complete_time}...]}, and the dialog is shown with dialog.show()
	 * directly.
	 */
	private void overseeSonAdd(List<Performs.Perform> performList) {
		// POST请求
		String url = ConstantUtils.overseeSonAdd;
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();

		params.addHeader("Authorization", token);
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("id", id);
		map.put("performList", performList);

		final Dialog dialog = Util.createProgressDialog(context, "正在请求");
		dialog.show();

		try {
			params.setBodyEntity(new StringEntity(JsonUtils.toJSonStr(map), "UTF-8"));
			params.setHeader("Accept", "application/json");
			params.setHeader("Content-Type", "application/json");
		} catch (Exception e1) {
			e1.printStackTrace();

		}
		httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				dialog.dismiss();
				loadSuccess();
				UtilLog.e("tag", responseInfo.result.toString());
				// 解析Json
				try {
					JSONObject json = new JSONObject(responseInfo.result);
					String str = json.getString("errcode");
					String msg = json.getString("msg");
					if (str.equals("200")) {
						// 提交成功
						ToastUtils.imgmsg(context, "成功", true);
						Intent intent = getIntent();
						setResult(RESULT_OK, intent);
						finish();

					} else {
						// 其他
						ToastUtils.imgmsg(context, msg, false);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					ToastUtils.imgmsg(context, "请求失败", false);
				}

			}

			@Override
			public void onFailure(HttpException e, String s) {
				dialog.dismiss();
				ToastUtils.imgmsg(context, "请求失败", false);
			}

		});
	}

	/**
	 * GET with unitTypeSeq as a query parameter. On errcode "200", msg holds the department JSON
	 * and is parsed with Gson. An empty or absent list shows the no-data state. Any other errcode,
	 * a parse error or a network failure shows the no-network state.
	 */
	private void getData() {
		final String url = ConstantUtils.overseePerformDepartment;
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addHeader("Authorization", token);
		params.addQueryStringParameter("unitTypeSeq", unitTypeSeq);
		UtilLog.e("tag", "unitTypeSeq" + unitTypeSeq);

		final Dialog dialog = Util.createProgressDialog(context, "正在请求");
		Util.showDialog(dialog, context);

		httpUtils.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				dialog.dismiss();
				loadSuccess();
				UtilLog.e("tag", responseInfo.result.toString());
				// 解析Json
				try {
					JSONObject json = new JSONObject(responseInfo.result);
					String str = json.getString("errcode");
					String msg = json.getString("msg");
					if (str.equals("200")) {
						OverseePerformDepartment departments = JsonUtils.ToGson(msg, OverseePerformDepartment.class);
						if (departments.department != null && departments.department.size() > 0) {
							// clear() runs on the previous list object before the field is pointed
							// at the freshly parsed one.
							department.clear();
							department = departments.department;

							// Filtering must happen before the adapter is created, so that
							// excluded departments never get a row.
							paseData();
							sendToUserAdapter = new SendToUserAdapter();
							lv_add_overseeson.setAdapter(sendToUserAdapter);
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

	/**
	 * For each id in user_ids, every department with a matching department_id is removed. The j--
	 * re-checks the slot that the removal shifted into: with ids [A] and rows [A, A, B], both A
	 * rows go and B stays. A null time leaves rows undated, so they cannot be submitted until a
	 * date is picked.
	 */
	private void paseData() {
		if (user_ids != null && user_ids.size() > 0) {
			for (int i = 0; i < user_ids.size(); i++) {
				for (int j = 0; j < department.size(); j++) {
					if (user_ids.get(i).equals(department.get(j).department_id)) {
						department.remove(j);
						j--;
					}
				}
			}
		}
		for (int j = 0; j < department.size(); j++) {
			if (time != null) {
				department.get(j).except_time = time;
			}
		}
	}

	private void initData() {
		setBaseTitle("添加处理方");
	}

	private void bindViews() {
		lv_add_overseeson = ((ListView) findViewById(R.id.lv_add_overseeson));
		ll_add_overseeson = ((LinearLayout) findViewById(R.id.ll_add_overseeson));
		tv_submit = (TextView) findViewById(R.id.tv_submit);
	}

	private List<String> user_ids = new ArrayList<>();
	private List<OverseeDetail.OverseeDetails.OverseeSonInfo> overseeSon = new ArrayList<>();

	/**
	 * The token comes from shared preferences and is null if never stored. overseeSon falls back
	 * to an empty list, while user_ids may stay null; paseData checks for that case.
	 */
	private void fetchIntent() {
		token = SpUtils.getInstance(context).getString("token", null);
		Intent intent = getIntent();
		id = intent.getStringExtra("id");
		apply_id = intent.getStringExtra("apply_id");
		type = intent.getStringExtra("type");
		unitTypeSeq = intent.getStringExtra("unitTypeSeq");
		apply_type_id = intent.getStringExtra("apply_type_id");
		overseeSon = (List<OverseeDetail.OverseeDetails.OverseeSonInfo>) intent
				.getSerializableExtra("overseeSon");
		if (overseeSon == null) {
			overseeSon = new ArrayList<>();
		}
		user_ids = (List<String>) intent.getSerializableExtra("user_ids");
		time = intent.getStringExtra("time");
	}

	/**
	 * Each row maps one-to-one onto department. getItemId returns 0 for every row, so row ids
	 * carry no meaning.
	 */
	private class SendToUserAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return department.size();
		}

		@Override
		public Object getItem(int position) {

			return department.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			final int index = position;
			// 1.复用convertView
			// 2.减少findViewById
			ViewHolder holder;
			// The holder caches the name views and the clickable container. tv_except_time and
			// iv_isSelected are looked up on every bind and captured as finals for the listeners
			// below.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(context, R.layout.item_add_overseeson, null);
				holder.tv_department_name = (TextView) convertView.findViewById(R.id.tv_department_name);
				holder.tv_department_user_name = (TextView) convertView.findViewById(R.id.tv_department_user_name);
				holder.ll_add_overseeson = (LinearLayout) convertView.findViewById(R.id.ll_add_overseeson);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final TextView tv_except_time = (TextView) convertView.findViewById(R.id.tv_except_time);
			final ImageView iv_isSelected = (ImageView) convertView.findViewById(R.id.iv_isSelected);

			holder.tv_department_name.setText(department.get(index).department_name);
			holder.tv_department_user_name.setText(department.get(index).user_name);

			if (department.get(index).isSelected) {
				iv_isSelected.setSelected(true);
			} else {
				iv_isSelected.setSelected(false);
			}
			if (department.get(position).except_time != null) {
				tv_except_time
						.setText(TimeUtil.parseTime(department.get(position).except_time, TimeUtil.BAR_YMD));
			} else {
				tv_except_time.setText("设置时间");
			}

			// Toggling a row flips isSelected. Deselecting also resets the row's time to the
			// intent's default and redraws it; selecting keeps whatever time the row already has.
			holder.ll_add_overseeson.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					department.get(index).isSelected = !department.get(index).isSelected;

					if (department.get(index).isSelected) {
						iv_isSelected.setSelected(true);
					} else {
						iv_isSelected.setSelected(false);
						department.get(index).except_time = time;
						tv_except_time.setText(TimeUtil.parseTime(department.get(position).except_time, TimeUtil.BAR_YMD));
					}
				}
			});

			tv_except_time.setOnClickListener(new View.OnClickListener() {
				private String newTime;

				@Override
				public void onClick(View v) {
					// The picker opens only for selected rows, so an unselected row's time changes
					// only through deselection.
					if (department.get(index).isSelected) {
						showTimePicker();
					} else {
						ToastUtils.shortgmsg(context, "必须选中才能选择");
					}
				}

				// newTime is reset on every opening, so a value picked in an earlier popup is not
				// reused. Confirming without touching the wheel stores the current time. Clear
				// sets the time to null, which then keeps the row out of the submission.
				private void showTimePicker() {

					newTime = null;
					final PopupWindow pw_timepicker = new PopupWindow(context);
					pw_timepicker.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
					pw_timepicker.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);

					View view = View.inflate(context, R.layout.pw_show_time_picker, null);
					TimePickerView tpv_base = (TimePickerView) view.findViewById(R.id.tpv_base);
					TextView tv_cancle = (TextView) view.findViewById(R.id.tv_cancle);
					TextView tv_submit = (TextView) view.findViewById(R.id.tv_submit);
					TextView tv_clear = (TextView) view.findViewById(R.id.tv_clear);

					tpv_base.setOnTimeChangeListener(new TimePickerView.OnTimeChangeListener() {

						@Override
						public void getTime(String time) {
							// Each wheel change is converted with ZI_YMD_HMS into the stored time
							// form; only the last value before confirm is kept.
							newTime = TimeUtil.createTime(time, TimeUtil.ZI_YMD_HMS);
						}
					});
					tv_submit.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (newTime != null) {
								tv_except_time.setText(
										TimeUtil.parseTime(newTime, TimeUtil.BAR_YMD_HMS).substring(0, 11));
								department.get(index).except_time = newTime;
							} else {
								department.get(index).except_time = TimeUtil.createTime(
										TimeUtil.getCurTime(TimeUtil.BAR_YMD_HMS), TimeUtil.BAR_YMD_HMS);
								tv_except_time.setText(TimeUtil.parseTime(department.get(index).except_time, TimeUtil.BAR_YMD));
							}
							pw_timepicker.dismiss();
						}
					});
					tv_cancle.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							pw_timepicker.dismiss();
						}
					});
					tv_clear.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							tv_except_time.setText("请选择时间");
							department.get(index).except_time = null;
							pw_timepicker.dismiss();
						}
					});
					// The screen is dimmed while the popup is open, and the dismiss listener
					// restores full opacity however the popup closes.
					Util.setScreenAlpha(AddOverseeSonActivity.this, 0.7f);

					pw_timepicker.setContentView(view);
					// A background drawable is set so that outside touches and the back key can
					// dismiss the focusable popup.
					pw_timepicker.setBackgroundDrawable(new BitmapDrawable());
					pw_timepicker.setFocusable(true);
					pw_timepicker.setOutsideTouchable(true);
					pw_timepicker.setAnimationStyle(R.style.PopupwindowBottomAnimation);
					pw_timepicker.showAtLocation(ll_add_overseeson, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
					pw_timepicker.setOnDismissListener(new PopupWindow.OnDismissListener() {

						@Override
						public void onDismiss() {
							Util.setScreenAlpha(AddOverseeSonActivity.this, 1f);
						}
					});

				}
			});

			return convertView;
		}
	}

	/**
	 * Holds the views found when a row is inflated, so later binds can read them from the tag
	 * instead of calling findViewById again.
	 */
	static class ViewHolder {
		public TextView tv_department_name;
		public TextView tv_department_user_name;
		public ImageView iv_isSelected;
		public LinearLayout ll_add_overseeson;
	}

	/**
	 * Returns the start of today in the device time zone as Unix seconds. The division turns
	 * milliseconds into seconds, and the int cast then widens back to long.
	 */
	private long getStartTimeOfDay() {
		Calendar cal = Calendar.getInstance(); // 当前日期
		cal.set(Calendar.HOUR_OF_DAY, 0); // 时
		cal.set(Calendar.MINUTE, 0); // 分
		cal.set(Calendar.SECOND, 0); // 秒
		cal.set(Calendar.MILLISECOND, 0); // 毫秒
		return (int) (cal.getTimeInMillis() / 1000);
	}

}
