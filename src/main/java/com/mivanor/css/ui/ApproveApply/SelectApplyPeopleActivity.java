/*
 * Lets the user pick one or more approvers for a project and returns them to the caller.
 * fetchIntent reads project_id, the optional project_son_id and the stored token. getData requests
 * the approver list and, when errcode is 200, parses the "msg" string into approveListBean and
 * shows its approvers. Tapping a row flips that approver's isSelect flag in place and redraws the
 * list. The confirm button gathers the flagged approvers and returns them as the Serializable
 * extra "peopleList" with RESULT_OK; the back button finishes without setting a result.
 */
package com.mivanor.css.ui.ApproveApply;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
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
import com.mivanor.css.bean.ApproveListBean;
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
 * 选择审批方
 */
public class SelectApplyPeopleActivity extends BaseActivity {
	private static final String TAG = "SelectPlaceActivity";
	private ImageView iv_back;
	private TextView tv_confirm;
	private TextView tv_title;
	private XListView xlv_select_place;
	private SelectAdapter adapter;
	private String project_id;
	private String project_son_id;
	private ApproveListBean approveListBean;
	private String token;
	/**
	 * Filled only when confirm is pressed; this same ArrayList instance is placed in the result
	 * bundle.
	 */
	private List<ApproveListBean.ApproveBean> lists = new ArrayList<>() ;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// fetchIntent runs first so getData has the project ids and token. bindView must precede
		// getData because its callback configures xlv_select_place.
		super.onCreate(savedInstanceState);
		setViewLoad(R.layout.activity_select_type,R.id.rl_top,R.id.xlv_select_place);
		fetchIntent();
		bindView();
		getData();
		bindListener();
		tv_title.setText("审批方");
	}

	private void bindListener() {
		iv_back.setOnClickListener(this);
		tv_confirm.setOnClickListener(this);
		xlv_select_place.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The bean is the same object held in approveListBean.approvers, so the flag
				// flipped here is what confirm later reads.
				ApproveListBean.ApproveBean approveBean = (ApproveListBean.ApproveBean) parent.getItemAtPosition(position);
				if(approveBean.isSelect){
					approveBean.isSelect = false;
				}else{
					approveBean.isSelect = true;
				}

				// Forces every visible row to rebind so the check icon matches the new flag.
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
				Intent intent = getIntent();

				// Walks approvers in server order, so lists keeps that order; with approvers A, B,
				// C and A and C flagged, the result is [A, C].
				if (approveListBean != null && approveListBean.approvers != null){
					for (ApproveListBean.ApproveBean approveBean :approveListBean.approvers){
						if (approveBean.isSelect){
							lists.add(approveBean);
						}
					}
				}
				// With nothing flagged, a toast asks for a choice and the screen stays open.
				if (lists.size() <= 0){
					ToastUtils.shortgmsg(context,"请选择类型！");
					return;
				}
				Bundle bundle = new Bundle();
				// The cast holds because lists is an ArrayList.
				bundle.putSerializable("peopleList", (Serializable) lists);
				intent.putExtras(bundle);
				setResult(RESULT_OK, intent);

				finish();
				break;
			default:
				break;
		}
	}

	/**
	 * project_son_id is sent only when it is non-empty, while project_id is always added. The
	 * token goes in the Authorization header.
	 */
	private void getData(){
		loadStart();
		HttpUtils httpUtils = new HttpUtils();
		String url = ConstantUtils.projectApprover;
		RequestParams params = new RequestParams();

		params.addHeader("Authorization", token);
		if (!TextUtils.isEmpty(project_son_id)){
			params.addQueryStringParameter("project_son_id",project_son_id);
		}
		params.addQueryStringParameter("project_id", project_id);

		httpUtils.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				loadSuccess();
				String result = responseInfo.result;

				UtilLog.e("TAG", "responseInfo=" + result);

				try {
					JSONObject jsonObject = new JSONObject(result);
					// Any errcode other than 200 shows the server's msg as a toast and leaves the
					// list empty.
					if (jsonObject.getInt("errcode") == 200) {

						String msg = jsonObject.getString("msg");
						final Gson gson = new Gson();
						approveListBean = gson.fromJson(msg, ApproveListBean.class);
						if (approveListBean.approvers != null && approveListBean.approvers.size() > 0){

							adapter = new SelectAdapter(context, approveListBean.approvers);
							xlv_select_place.setAdapter(adapter);
						}else {
							loadNoData();
						}

						// Pull-to-refresh and load-more are switched off after every 200 reply,
						// since the list is loaded only once.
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

		project_id = getIntent().getStringExtra("project_id");
		project_son_id = getIntent().getStringExtra("project_son_id");
		token = SpUtils.getInstance(this).get("token",null);

	}

	class ViewHolder {
		ImageView iv_item;
		TextView tv_item;
	}

	class SelectAdapter extends BaseListAdapter<ApproveListBean.ApproveBean> {

		public SelectAdapter(Context context, List<ApproveListBean.ApproveBean> list) {
			super(context, list);
		}

		/**
		 * The icon is set from isSelect on every bind because convertView may have last shown
		 * another approver.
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

			ApproveListBean.ApproveBean approveBean = (ApproveListBean.ApproveBean) getItem(position);
			if (approveBean.isSelect) {
				viewHolder.iv_item.setImageResource(R.drawable.check_true);
			} else {
				viewHolder.iv_item.setImageResource(R.drawable.check_false);
			}

			viewHolder.tv_item.setText(approveBean.department_name);
			return convertView;
		}
	}
}
