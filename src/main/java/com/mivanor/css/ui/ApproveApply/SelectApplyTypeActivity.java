/*
 * Lets the user pick one or more project types and returns them to the caller. fetchIntent reads
 * only the stored token, which getData sends as the Authorization header when fetching the types.
 * When errcode is 200, the "msg" string is parsed into keyProjectType and its projectTypes are
 * listed. Tapping a row flips that type's isSelect flag in place and redraws the list. The confirm
 * button gathers the flagged types and returns them as the Serializable extra "typeList" with
 * RESULT_OK; the back button finishes without a result.
 */
package com.mivanor.css.ui.ApproveApply;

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
import com.mivanor.css.bean.KeyProjectType;
import com.mivanor.css.ui.BaseActivity;
import com.mivanor.css.utils.ConstantUtils;
import com.mivanor.css.utils.SpUtils;
import com.mivanor.css.utils.ToastUtils;
import com.mivanor.css.utils.UtilLog;
import com.mivanor.css.view.XListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类型选择
 */
public class SelectApplyTypeActivity extends BaseActivity {
	private static final String TAG = "SelectApplyTypeActivity";
	private ImageView iv_back;
	private TextView tv_confirm;
	private TextView tv_title;
	private XListView xlv_select_place;
	private SelectAdapter adapter;
	private KeyProjectType keyProjectType;
	private String token;
	/**
	 * Filled only on confirm; this ArrayList instance itself goes into the result bundle.
	 */
	private List<KeyProjectType.ProjectType>  lists = new ArrayList<>();

	/**
	 * fetchIntent must run before getData so the request carries the token, and bindView before
	 * the callback touches xlv_select_place.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setViewLoad(R.layout.activity_select_type,R.id.rl_top,R.id.xlv_select_place);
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
				// The object is the one stored in keyProjectType.projectTypes, so confirm sees the
				// flipped flag.
				KeyProjectType.ProjectType projectType = (KeyProjectType.ProjectType) parent.getItemAtPosition(position);
				if(projectType.isSelect){
					projectType.isSelect = false;
				}else{
					projectType.isSelect = true;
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
				// Before the types have loaded, or when the reply had no projectTypes, confirm
				// behaves as if nothing were selected.
				if (keyProjectType == null || keyProjectType.projectTypes == null){
					ToastUtils.shortgmsg(context,"请选择类型！");
					return;
				}
				Intent intent = getIntent();

				// Keeps server order; with types X, Y, Z and only Y flagged, the result is [Y].
				for (KeyProjectType.ProjectType projectType: keyProjectType.projectTypes){
					if (projectType.isSelect){
						lists.add(projectType);
					}
				}
				if (lists.size() <= 0){
					ToastUtils.shortgmsg(context,"请选择类型！");
					return;
				}
				Bundle bundle = new Bundle();
				// The cast holds because lists is an ArrayList.
				bundle.putSerializable("typeList", (Serializable) lists);
				intent.putExtras(bundle);
				setResult(RESULT_OK, intent);

				finish();
				break;
			default:
				break;
		}
	}

	/**
	 * Sends no query parameters, only the Authorization header.
	 */
	private void getData(){
		loadStart();
		HttpUtils httpUtils = new HttpUtils();
		String url = ConstantUtils.projectTypes;
		RequestParams params = new RequestParams();

		params.addHeader("Authorization", token);

		httpUtils.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				loadSuccess();
				String result = responseInfo.result;

				UtilLog.e("TAG", "responseInfo=" + result);

				try {
					JSONObject jsonObject = new JSONObject(result);
					if (jsonObject.getInt("errcode") == 200) {

						String msg = jsonObject.getString("msg");
						final Gson gson = new Gson();
						keyProjectType = gson.fromJson(msg, KeyProjectType.class);
						// An empty or missing projectTypes list shows the no-data state; otherwise
						// a new adapter wraps that list directly.
						if (keyProjectType.projectTypes != null && keyProjectType.projectTypes.size() >0){

							adapter = new SelectAdapter(context, keyProjectType.projectTypes);
							xlv_select_place.setAdapter(adapter);
						}else {
							loadNoData();
						}

						// Pull-to-refresh and load-more are disabled after any 200 reply, since
						// the list is loaded once.
						xlv_select_place.setPullLoadEnable(false);
						xlv_select_place.setPullRefreshEnable(false);
						xlv_select_place.setPullLoadFinish();

					} else {
						ToastUtils.shortgmsg(context,jsonObject.getString("msg"));

					}
				} catch (JSONException e) {
					e.printStackTrace();
					ToastUtils.shortgmsg(context,"类型获取失败");
				}

			}

			@Override
			public void onFailure(HttpException error, String msg) {
				UtilLog.e(TAG, "e=" + error.toString() + "s=" + msg);
				loadSuccess();
				ToastUtils.shortgmsg(context,"类型获取失败");



			}
		});
	}

	private void bindView() {
		iv_back = (ImageView) findViewById(R.id.iv_back);
		tv_confirm = (TextView) findViewById(R.id.tv_confirm);
		tv_title = (TextView) findViewById(R.id.tv_title);
		xlv_select_place = (XListView) findViewById(R.id.xlv_select_place);
	}

	private void fetchIntent() {

		token = SpUtils.getInstance(this).get("token",null);

	}

	class ViewHolder {
		ImageView iv_item;
		TextView tv_item;
	}

	class SelectAdapter extends BaseListAdapter<KeyProjectType.ProjectType> {

		public SelectAdapter(Context context, List<KeyProjectType.ProjectType> list) {
			super(context, list);
		}

		/**
		 * The check icon is reset from isSelect on every bind, since a recycled view may carry
		 * another type's state.
		 */
		@Override
		public View getItemView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_select_duigou, null);
				ViewHolder viewHolder = new ViewHolder();
				viewHolder.iv_item = (ImageView) convertView.findViewById(R.id.iv_item);
				viewHolder.tv_item = (TextView) convertView.findViewById(R.id.tv_item);
				convertView.setTag(viewHolder);
			}
			ViewHolder viewHolder = (ViewHolder) convertView.getTag();

			KeyProjectType.ProjectType projectType = (KeyProjectType.ProjectType) getItem(position);
			if (projectType.isSelect) {
				viewHolder.iv_item.setImageResource(R.drawable.check_true);
			} else {
				viewHolder.iv_item.setImageResource(R.drawable.check_false);
			}
			viewHolder.tv_item.setText(projectType.project_type_name);
			return convertView;
		}
	}
}
