/*
 * Loads a town list from the server, lets the user tick any number of towns, and returns the
 * ticked ones to ScreenActivity. getData fills selectorLocale and builds the adapter on its
 * townsList. Item taps flip a town's isSelect flag and redraw the list. Confirm gathers the
 * flagged towns into lists and returns them under "local" with result code 1, the code
 * ScreenActivity expects for its request 0.
 */
package com.mivanor.css.ui.KeyProject;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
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
import com.mivanor.css.bean.SelectorLocale;
import com.mivanor.css.ui.BaseActivity;
import com.mivanor.css.utils.ConstantUtils;
import com.mivanor.css.utils.SpUtils;
import com.mivanor.css.utils.StringUtil;
import com.mivanor.css.utils.UtilLog;
import com.mivanor.css.view.XListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SelectPlaceActivity extends BaseActivity {
	private static final String TAG = "SelectPlaceActivity";
	private ImageView iv_back;
	private TextView tv_confirm;
	private XListView xlv_select_place;
	private SelectAdapter adapter;
	private String token;
	/**
	 * Stays null until the town request succeeds; confirm reads the selection flags from its
	 * townsList.
	 */
	private SelectorLocale selectorLocale;
	/**
	 * The towns to return; filled only when confirm is pressed.
	 */
	private List<SelectorLocale.towns> lists = new ArrayList<>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setViewLoad(R.layout.activity_select_place, R.id.rl_top, R.id.xlv_select_place);
		fetchIntent();
		bindView();
		getData();
		bindListener();
	}

	private void bindListener() {
		iv_back.setOnClickListener(this);
		tv_confirm.setOnClickListener(this);
		xlv_select_place.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Flips the tapped town's flag and invalidates the adapter so its check image is
				// redrawn.
				SelectorLocale.towns pl = (SelectorLocale.towns) parent.getItemAtPosition(position);
				if (pl.isSelect) {
					pl.isSelect = false;
				} else {
					pl.isSelect = true;
				}
				adapter.notifyDataSetInvalidated();
			}
		});
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.tv_confirm:
			Intent intent = new Intent(this, ScreenActivity.class);
			// 地点列表可能尚未加载完成
			if (selectorLocale != null && selectorLocale.townsList != null) {
				for (SelectorLocale.towns towns : selectorLocale.townsList) {
					if (towns.isSelect) {
						lists.add(towns);
					}
				}
			}
			// An empty list is still returned when nothing is ticked, and ScreenActivity then
			// hides its town chips.
			intent.putExtra("local", (Serializable) lists);
			setResult(1, intent);
			finish();
			break;
		default:
			break;
		}
	}

	private void getData() {
		HttpUtils httpUtils = new HttpUtils();
		String url = ConstantUtils.getTowns;
		RequestParams params = new RequestParams();
		params.addHeader("Authorization", token);
		// The area id and level are fixed values, so the same town list is requested every time.
		params.addQueryStringParameter("area_id", "1140");
		params.addQueryStringParameter("area_level", "3");
		httpUtils.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				UtilLog.e(TAG, "responseInfo=" + responseInfo.result);
				try {
					JSONObject jsonObject = new JSONObject(responseInfo.result);
					int errCode = jsonObject.getInt("errcode");
					if (errCode == 200) {
						String msg = jsonObject.getString("msg");
						if (!StringUtil.isNullOrEmpty(msg)) {
							Gson gson = new Gson();
							selectorLocale = gson.fromJson(msg, SelectorLocale.class);
							UtilLog.e(TAG, "selectorLocale" + selectorLocale.toString());
							adapter = new SelectAdapter(context, selectorLocale.townsList);
							xlv_select_place.setAdapter(adapter);
						}

						// The whole list arrives in one response, so pull-to-refresh and load-more
						// are turned off.
						xlv_select_place.setPullLoadEnable(false);
						xlv_select_place.setPullRefreshEnable(false);
						xlv_select_place.setPullLoadFinish();
					} else {
						// A non-200 code, unparsable JSON and a network failure all end in the
						// no-data state.
						loadNoData();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					loadNoData();
				}
			}

			@Override
			public void onFailure(HttpException e, String s) {
				loadNoData();
			}
		});

	}

	/**
	 * 初始化View
	 */
	private void bindView() {
		iv_back = (ImageView) findViewById(R.id.iv_back);
		tv_confirm = (TextView) findViewById(R.id.tv_confirm);
		xlv_select_place = (XListView) findViewById(R.id.xlv_select_place);
	}

	/**
	 * 接收intent传递的值
	 */
	private void fetchIntent() {
		token = SpUtils.getInstance(this).get("token", null);

	}

	/**
	 * Draws each town as a row with a check image that reflects its isSelect flag.
	 */
	class SelectAdapter extends BaseListAdapter<SelectorLocale.towns> {

		public SelectAdapter(Context context, List<SelectorLocale.towns> list) {
			super(context, list);
		}

		@Override
		public View getItemView(int position, View convertView, ViewGroup parent) {
			ViewHolder h;
			// A newly inflated row stores its holder in the tag, and recycled rows read it back,
			// so each row view looks up its children only once.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_select_duigou, null);
				h = new ViewHolder();
				h.iv_item = (ImageView) convertView.findViewById(R.id.iv_item);
				h.tv_item = (TextView) convertView.findViewById(R.id.tv_item);
				convertView.setTag(h);
			}
			h = (ViewHolder) convertView.getTag();
			SelectorLocale.towns pl = (SelectorLocale.towns) getItem(position);
			if (pl.isSelect) {
				h.iv_item.setImageResource(R.drawable.check_true);
			} else {
				h.iv_item.setImageResource(R.drawable.check_false);
			}
			h.tv_item.setText(pl.town_name);
			return convertView;
		}
	}

	class ViewHolder {
		ImageView iv_item;
		TextView tv_item;
	}
}
