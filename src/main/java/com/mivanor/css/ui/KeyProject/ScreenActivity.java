/*
 * A filter screen for searching key projects. The user fills in text fields for name, company and
 * leader, and picks one of three nature options. Start and end dates come from a bottom popup
 * picker. Towns come from SelectPlaceActivity and types from SelectApplyTypeActivity, and both are
 * shown as removable chips. The chosen towns and types live in locale and typeList:
 * onActivityResult fills them and the chip delete buttons shrink them. The search sends every
 * filter as a GET query, and a successful result list goes back to the caller with result code 2
 * before the screen closes.
 */
package com.mivanor.css.ui.KeyProject;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.mivanor.css.R;
import com.mivanor.css.bean.KeyProjectList;
import com.mivanor.css.bean.KeyProjectType;
import com.mivanor.css.bean.SelectorLocale;
import com.mivanor.css.ui.ApproveApply.SelectApplyTypeActivity;
import com.mivanor.css.ui.BaseActivity;
import com.mivanor.css.utils.ConstantUtils;
import com.mivanor.css.utils.JsonUtils;
import com.mivanor.css.utils.SpUtils;
import com.mivanor.css.utils.StringUtil;
import com.mivanor.css.utils.TimeUtil;
import com.mivanor.css.utils.ToastUtils;
import com.mivanor.css.utils.Util;
import com.mivanor.css.utils.UtilLog;
import com.mivanor.css.view.CoustomFlowLayout;
import com.mivanor.css.view.TimePickerView;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ScreenActivity extends BaseActivity {
	private static final String TAG = "ScreenActivity";
	private LinearLayout ll_all;
	private LinearLayout ll_select_type;
	private List<ImageView> iv = new ArrayList<ImageView>();
	private Button btnSearch;
	private RelativeLayout rl_select_local;
	private TextView tv_start_time;
	/**
	 * Null until the picker wheel moves; submit and dismiss both clear it, so a submit without any
	 * wheel change falls back to today's date.
	 */
	private String newTime;// 新建时最新时间
	private TextView tv_stop_time;
	private CoustomFlowLayout cfl;
	private EditText et_project_name;
	private EditText et_project_company;
	private EditText et_lead;
	/**
	 * Null until the town picker first answers; send checks for null, and addPlaceViews is only
	 * reached after this field has been assigned.
	 */
	private List<SelectorLocale.towns> locale;
	private String type;
	private String distributionTime;
	private String token;
	private ImageView iv_back;
	private String project_type;
	/**
	 * The index of the checked nature option as text, starting at "0" for the first option; it is
	 * sent with every search.
	 */
	private String project_nature = "0";
	private static final int SELECT_TYPE = 1;
	/**
	 * Replaced wholesale by the list the type picker returns and shrunk by the chip delete
	 * buttons; its ids become the project_types query value.
	 */
	private List<KeyProjectType.ProjectType> typeList = new ArrayList<KeyProjectType.ProjectType>();
	private CoustomFlowLayout cfl_type;
	private String start_time;
	private String end_time;
	private String project_name;
	private String unit_name;
	private String government_leader;
	private HorizontalScrollView hsv_attribute;
	private LinearLayout ll_attribute;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setViewLoad(R.layout.activity_screen, R.id.rl_top, R.id.ll_content);
		// This order matters: fetchIntent loads the token and type values that send uses, and
		// bindView must fill the view fields before initViews adds options to ll_attribute and
		// bindLinstener registers listeners.
		fetchIntent();
		bindView();
		initViews();
		bindLinstener();
	}

	private void initViews() {
		// Indices run 0 to 2 and are added in order, so each option's index equals its child
		// position in ll_attribute, which the option click handler relies on.
		for (int i = 0; i < 3; i++) {
			addAttributeView(i);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request 0 is the town picker, which answers with result code 1 and the "local" list;
		// leaving it through its back button sets no result, so the existing chips stay as they
		// were.
		if (requestCode == 0 && resultCode == 1) {
			locale = (List<SelectorLocale.towns>) data.getSerializableExtra("local");
			UtilLog.e(TAG, "locale=" + locale.toString());
			cfl.setVisibility(View.VISIBLE);
			// The chip row is cleared first because addPlaceViews only appends.
			cfl.removeAllViews();
			addPlaceViews();
		} else if (requestCode == SELECT_TYPE && resultCode == RESULT_OK) {
			typeList = (List<KeyProjectType.ProjectType>) data.getSerializableExtra("typeList");
			initData();
		}
	}

	/**
	 * Appends one chip per town to cfl, and callers clear cfl first; an empty list hides the row
	 * instead.
	 */
	public void addPlaceViews() {
		if (locale.size() == 0) {
			cfl.setVisibility(View.GONE);
		} else {
			for (int i = 0; i < locale.size(); i++) {
				View view = View.inflate(context, R.layout.item_liushi, null);
				TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
				ImageView iv_delete = (ImageView) view.findViewById(R.id.iv_delete);
				tv_name.setText(locale.get(i).town_name);
				// finalI fixes the chip's index at build time; a delete removes that index and
				// then rebuilds every chip, so the remaining indices are renumbered. For example,
				// with three towns, deleting index 1 leaves two chips at indices 0 and 1.
				final int finalI = i;
				iv_delete.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						locale.remove(finalI);
						cfl.removeAllViews();
						addPlaceViews();
					}
				});
				cfl.addView(view);
			}
		}
	}

	private void initData() {
		// Unlike addPlaceViews, this clears cfl_type itself and makes the row visible again
		// whenever the list is non-empty.
		cfl_type.removeAllViews();
		if (typeList.size() == 0) {
			cfl_type.setVisibility(View.GONE);
		} else {
			cfl_type.setVisibility(View.VISIBLE);
			for (int i = 0; i < typeList.size(); i++) {
				View view = View.inflate(context, R.layout.item_liushi, null);
				TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
				ImageView iv_delete = (ImageView) view.findViewById(R.id.iv_delete);
				tv_name.setText(typeList.get(i).project_type_name);
				final int finalI = i;
				iv_delete.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						typeList.remove(finalI);
						cfl_type.removeAllViews();
						initData();
					}
				});
				cfl_type.addView(view);
			}
		}
	}

	/**
	 * Adds one nature option whose label is picked by index and whose index becomes project_nature
	 * when it is tapped.
	 */
	private void addAttributeView(final int i) {
		View view = LayoutInflater.from(this).inflate(R.layout.item_type, null);
		final ImageView iv_selected = (ImageView) view.findViewById(R.id.iv_selected);
		TextView tv_type = (TextView) view.findViewById(R.id.tv_type);

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(Util.dip2px(context, 70),
				Util.dip2px(context, 30));
		params.rightMargin = Util.dip2px(context, 10);
		if (i == 0) {
			tv_type.setText("全部");
		} else if (i == 1) {
			tv_type.setText("新建");
		} else {
			tv_type.setText("在建");
		}
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Sets the check image on every option, checked only at the tapped index; this
				// relies on each option root being a LinearLayout whose first child is the
				// ImageView.
				for (int j = 0; j < ll_attribute.getChildCount(); j++) {
					if (i == j) {
						((ImageView) ((LinearLayout) ll_attribute.getChildAt(j)).getChildAt(0))
								.setImageResource(R.drawable.check_true);
					} else {
						((ImageView) ((LinearLayout) ll_attribute.getChildAt(j)).getChildAt(0))
								.setImageResource(R.drawable.check_false);
					}
				}
				project_nature = i + "";
			}
		});
		ll_attribute.addView(view, params);
		// The first option starts checked, matching project_nature's initial "0".
		if (i == 0) {
			iv_selected.setImageResource(R.drawable.check_true);
			project_nature = i + "";
		}

	}

	/**
	 * Reads the whole form into fields, builds the query and sends it; each call overwrites
	 * start_time and end_time with freshly read text before converting them.
	 */
	private void send() {
		start_time = tv_start_time.getText().toString();
		end_time = tv_stop_time.getText().toString();
		UtilLog.e("tag", "---project_type:" + project_type + "---type:" + type);
		project_name = et_project_name.getText().toString();
		// Stays empty when no town was ever chosen, and build_address is then left out.
		List<String> address = new ArrayList<String>();
		if (locale != null) {
			for (SelectorLocale.towns s : locale) {
				address.add(s.town_name);
			}
		}
		unit_name = et_project_company.getText().toString();
		government_leader = et_lead.getText().toString();
		loadStart();
		HttpUtils httpUtils = new HttpUtils();
		String url = ConstantUtils.getProjects;
		RequestParams params = new RequestParams();
		params.addHeader("Authorization", token);
		// type and project_type are always added, even when the launching intent carried no such
		// extra.
		params.addQueryStringParameter("type", type);
		params.addQueryStringParameter("project_type", project_type);
		if (typeList.size() > 0) {
			// The chosen type ids go as one JSON array string, e.g. [1,99].
			List<Integer> types = new ArrayList<Integer>();
			for (KeyProjectType.ProjectType t : typeList) types.add(t.id);
			params.addQueryStringParameter("project_types", JsonUtils.toJSonStr(types));
		}
		// Optional text filters are added only when non-empty, so a blank field adds no parameter.
		if (!StringUtil.isNullOrEmpty(project_name)) {
			params.addQueryStringParameter("project_name", project_name);
		}
		if (address != null && address.size() > 0) {
			params.addQueryStringParameter("build_address", JsonUtils.toJSonStr(address));
		}
		if (!StringUtil.isNullOrEmpty(unit_name)) {
			params.addQueryStringParameter("unit_name", unit_name.toString());
		}
		if (!StringUtil.isNullOrEmpty(government_leader)) {
			params.addQueryStringParameter("government_leader", government_leader);
		}
		params.addQueryStringParameter("project_nature", project_nature);
		// " 0:0:00" is appended before parsing, so the date is read as midnight in the device's
		// default time zone, and parsing succeeds only if TimeUtil.ZI_YMD accepts text in that
		// shape.
		SimpleDateFormat formatter = new SimpleDateFormat(TimeUtil.ZI_YMD);
		if (!StringUtil.isNullOrEmpty(start_time)) {
			Date d;
			try {
				UtilLog.e(TAG, "start_time=" + start_time);
				d = formatter.parse(start_time + " 0:0:00");
				UtilLog.e(TAG, "d=" + d);
				long l = d.getTime();
				UtilLog.e(TAG, "l=" + l);
				String str = String.valueOf(l);
				UtilLog.e(TAG, "str=" + str);
				// Dividing the millisecond count by 1000 yields seconds,
				// e.g. 1500000000000 becomes "1500000000". If parsing fails, the displayed text is
				// sent unchanged.
				start_time = String.valueOf(l / 1000);
				UtilLog.e(TAG, "start_time=" + start_time);
			} catch (ParseException e) {
				UtilLog.e(TAG, "e=" + e.toString());
				e.printStackTrace();
			}
			params.addQueryStringParameter("start_time", start_time);
		}
		// The end date gets the same midnight conversion, so it marks the start of that day; on
		// ParseException its displayed text is sent unchanged.
		if (!StringUtil.isNullOrEmpty(end_time)) {
			Date d;
			try {
				d = formatter.parse(end_time + " 0:0:00");
				long l = d.getTime();
				end_time = String.valueOf(l / 1000);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			UtilLog.e(TAG, "end_time=" + end_time);
			params.addQueryStringParameter("end_time", end_time);
		}
		httpUtils.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				loadSuccess();
				UtilLog.e(TAG, "responseInfo=" + responseInfo.result);
				try {
					JSONObject jsonObject = new JSONObject(responseInfo.result);
					int errCode = jsonObject.getInt("errcode");
					// errcode 200 means success: the project list, "type" and code "2" are handed
					// back through setResult(2) and the screen closes. If msg is empty, nothing
					// further happens and the screen stays open.
					if (errCode == 200) {
						String msg = jsonObject.getString("msg");
						if (!StringUtil.isNullOrEmpty(msg)) {
							Gson gson = new Gson();
							KeyProjectList keyProjectList = gson.fromJson(msg, KeyProjectList.class);
							Intent intent = new Intent(context,KeyProjectActivity.class);
							intent.putExtra("type", type);
							intent.putExtra("code", "2");
							intent.putExtra("projectLists", (Serializable) keyProjectList.projectList);
							setResult(2, intent);
							finish();
						}
					} else {
						// Any other code shows the server's msg as a toast.
						ToastUtils.shortgmsg(context, jsonObject.getString("msg"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// An unparsable response gets the same no-network state as a transport
					// failure.
					loadNonet();
				}
			}

			@Override
			public void onFailure(HttpException e, String s) {
				loadNonet();
			}
		});

	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// Only the two picker branches use intent; their answers arrive in onActivityResult under
		// request codes SELECT_TYPE and 0.
		Intent intent = null;
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.ll_select_type:
			intent = new Intent(context, SelectApplyTypeActivity.class);
			startActivityForResult(intent, SELECT_TYPE);
			break;
		case R.id.tv_start_time:
			showTimePicker(tv_start_time);
			break;
		case R.id.tv_stop_time:
			showTimePicker(tv_stop_time);
			break;
		case R.id.rl_select_local:
			intent = new Intent(context, SelectPlaceActivity.class);
			startActivityForResult(intent, 0);
			break;
		case R.id.btn_search:
			send();
			break;
		default:
			break;
		}

	}

	/**
	 * Registers this activity as the click listener for each control, and onClick then dispatches
	 * on the view id.
	 */
	private void bindLinstener() {
		iv_back.setOnClickListener(this);
		ll_select_type.setOnClickListener(this);
		btnSearch.setOnClickListener(this);
		rl_select_local.setOnClickListener(this);
		tv_start_time.setOnClickListener(this);
		tv_stop_time.setOnClickListener(this);
		cfl.setOnClickListener(this);
	}

	private void bindView() {
		ll_all = (LinearLayout) findViewById(R.id.ll_all);
		ll_select_type = (LinearLayout) findViewById(R.id.ll_select_type);
		cfl_type = (CoustomFlowLayout) findViewById(R.id.cfl_type);
		btnSearch = (Button) findViewById(R.id.btn_search);
		rl_select_local = (RelativeLayout) findViewById(R.id.rl_select_local);
		tv_start_time = (TextView) findViewById(R.id.tv_start_time);
		tv_stop_time = (TextView) findViewById(R.id.tv_stop_time);
		cfl = (CoustomFlowLayout) findViewById(R.id.cfl);
		et_project_name = (EditText) findViewById(R.id.et_project_name);
		et_project_company = (EditText) findViewById(R.id.et_project_company);
		et_lead = (EditText) findViewById(R.id.et_lead);
		hsv_attribute = (HorizontalScrollView) findViewById(R.id.hsv_attribute);
		ll_attribute = (LinearLayout) findViewById(R.id.ll_attribute);
		iv_back = (ImageView) findViewById(R.id.iv_back);
	}

	/**
	 * 接收intent传递的值
	 */
	private void fetchIntent() {
		// The saved token, or null when none is stored, goes in the Authorization header of the
		// search.
		token = SpUtils.getInstance(this).get("token", null);
		type = getIntent().getStringExtra("type");
		project_type = getIntent().getStringExtra("project_type");
		UtilLog.e(TAG, type);
	}

	// 展示一选择
	private void showTimePicker(final TextView textView) {
		// Opens a bottom date picker bound to the given TextView; both date fields share this
		// method.
		final PopupWindow pw_timepicker = new PopupWindow(context);
		pw_timepicker.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		pw_timepicker.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		View view = View.inflate(context, R.layout.pw_show_time_picker, null);
		final TimePickerView tpv_base = (TimePickerView) view.findViewById(R.id.tpv_base);
		TextView tv_cancle = (TextView) view.findViewById(R.id.tv_cancle);
		TextView tv_submit = (TextView) view.findViewById(R.id.tv_submit);
		final TextView tv_clear = (TextView) view.findViewById(R.id.tv_clear);
		tpv_base.setOnTimeChangeListener(new TimePickerView.OnTimeChangeListener() {

			@Override
			public void getTime(String time) {
				// Each wheel change stores the time converted by TimeUtil.createTime, and submit
				// converts it back to display text with TimeUtil.parseTime.
				newTime = TimeUtil.createTime(time, TimeUtil.ZI_YMD);
			}
		});
		tv_submit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// With no wheel change since the popup opened, submit writes today's date instead.
				if (newTime != null) {
					textView.setText(TimeUtil.parseTime(newTime, TimeUtil.ZI_YMD));
					distributionTime = newTime;
					newTime = null;
				} else {
					distributionTime = TimeUtil.createTime(TimeUtil.getCurTime(TimeUtil.ZI_YMD), TimeUtil.ZI_YMD);
					textView.setText(TimeUtil.getCurTime(TimeUtil.ZI_YMD));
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
				// Clearing empties the text, so send leaves this date parameter out.
				textView.setText("");
				distributionTime = null;
				pw_timepicker.dismiss();
			}
		});

		// Dims the window to 0.7 while the popup is open; the dismiss listener restores 1.0 and
		// drops any pending newTime, so cancel, submit, clear and an outside touch all end the
		// same way.
		Util.setScreenAlpha(this, 0.7f);
		pw_timepicker.setContentView(view);
		// The background drawable, together with focusable and outside-touchable, lets a touch
		// outside the popup close it.
		pw_timepicker.setBackgroundDrawable(new BitmapDrawable());
		pw_timepicker.setFocusable(true);
		pw_timepicker.setOutsideTouchable(true);
		pw_timepicker.setAnimationStyle(R.style.PopupwindowBottomAnimation);
		pw_timepicker.showAtLocation(ll_all, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		pw_timepicker.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				Util.setScreenAlpha(ScreenActivity.this, 1.0f);
				newTime = null;
			}
		});

	}

}
