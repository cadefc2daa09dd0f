/*
 * Lets the signed-in user send an application to join a project. fetchIntent reads the user name,
 * token and a stored user-info JSON from SpUtils, and initData copies them into read-only fields.
 * Tapping the project field opens ApplyListUnpassedActivity for a result, and the project name and
 * ids it returns are kept in fields. applyProject later posts those fields as a JSON body, with
 * the token as the Authorization header. A reply whose errcode is "200" sets RESULT_OK and
 * finishes, which makes ApplyListActivity reload its list.
 */
package com.mivanor.css.ui.ApplicationProject;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.mivanor.css.R;
import com.mivanor.css.bean.UserInfo;
import com.mivanor.css.ui.BaseActivity;
import com.mivanor.css.utils.ConstantUtils;
import com.mivanor.css.utils.JsonUtils;
import com.mivanor.css.utils.SpUtils;
import com.mivanor.css.utils.ToastUtils;
import com.mivanor.css.utils.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class ApplicationItemActivity extends BaseActivity {
	private TextView tv_user_name;
	private TextView tv_unit_name;
	private TextView tv_user_title;
	private TextView tv_project_name;
	private TextView tv_submit;
	private String user_name;
	private String unit_name;
	private String user_title;
	private String token;
	private List<String> list=new ArrayList<String>();
	/**
	 * Request code passed to startActivityForResult in onClick and matched again in
	 * onActivityResult.
	 */
	private final int CHOOSE_PROJECT=1;

	/** project_id 代表主项目  project_son_id代表子项目  */
	private String project_name, project_id,project_son_id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setViewTitleAndLoad(R.layout.activity_application_item);
		// fetchIntent has to run before initData, which copies the fields it fills into the views;
		// bindViews has to run before bindListener and initData, which use the TextView fields.
		fetchIntent();
		bindViews();
		bindListener();
		initData();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Intent data is read only on RESULT_OK, so a cancelled pick keeps the earlier project
		// choice and ids.
		if (resultCode==RESULT_OK){
			switch (requestCode){
				case CHOOSE_PROJECT:
					project_name=data.getStringExtra("project_name");
					project_id=data.getStringExtra("project_id");
					project_son_id=data.getStringExtra("project_son_id");
					tv_project_name.setText(project_name);
					break;
			}
		}
	}

	private void initData() {
		setBaseTitle("我的申请");
		tv_user_name.setText(user_name);
		tv_unit_name.setText(unit_name);
		tv_user_title.setText(user_title);
	}

	private void bindListener() {
		tv_project_name.setOnClickListener(this);
		tv_submit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()){
			case R.id.tv_submit:
				applyProject();
				break;
			case R.id.tv_project_name:
				//主项目名称，点击跳转选择项目
				Intent intent=new Intent(this,ApplyListUnpassedActivity.class);
				startActivityForResult(intent,CHOOSE_PROJECT);
				break;
		}
	}

	/**
	 * The body is built from whatever the fields hold at tap time. Before any project is picked,
	 * project_id and project_son_id are null, and the + "" concatenation sends them as the string
	 * "null" rather than leaving the key out.
	 */
	private void applyProject() {
		String url = ConstantUtils.applyProject;
		RequestParams params = new RequestParams();
		params.addHeader("Authorization", token);
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("apply_user_name", user_name + "");
		map.put("apply_company", unit_name + "");
		map.put("apply_user_position", user_title + "");
		map.put("project_id", project_id+ "");
		map.put("project_son_id", project_son_id+ "");

		// Both headers are set inside the try block. If serialising the map or building the entity
		// throws, the exception is only printed, and the request is still sent without that body
		// or those headers.
		try {
			params.setBodyEntity(new StringEntity(JsonUtils
					.toJSonStr(map), "UTF-8"));
			params.setHeader("Accept", "application/json");
			params.setHeader("Content-Type", "application/json");
		} catch (Exception e) {
			e.printStackTrace();
		}
		HttpUtils httpUtils = new HttpUtils();
		// The dialog is shown before sending; the success and failure callbacks both dismiss it.
		final Dialog dialog = Util.createProgressDialog(context, "正在请求");
		Util.showDialog(dialog, context);
		httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				dialog.dismiss();
				Log.e("tag", responseInfo.result.toString());
				try {
					JSONObject json = new JSONObject(responseInfo.result);
					// getString throws JSONException when errcode or msg is missing; the catch
					// below treats that like a network error.
					String errcode = json.getString("errcode");
					String msg = json.getString("msg");
					if (errcode.equals("200")) {
						ToastUtils.shortgmsg(context, "申请已发送");
						// RESULT_OK is what ApplyListActivity waits for under its ADD request code
						// before calling getData again.
						setResult(RESULT_OK);
						finish();
					} else {
						// Any other errcode shows the server's msg and keeps this screen open, so
						// the user can change the project and submit again.
						ToastUtils.shortgmsg(context, msg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					ToastUtils.shortgmsg(context, "网络连接异常");
				}
			}

			@Override
			public void onFailure(HttpException e, String content) {
				ToastUtils.shortgmsg(context, "网络连接异常");
				Log.e("tag", content.toString());
				dialog.dismiss();
			}
		});
	}

	private void bindViews() {
		tv_user_name = (TextView) findViewById(R.id.tv_user_name);
		tv_unit_name = (TextView) findViewById(R.id.tv_unit_name);
		tv_user_title = (TextView) findViewById(R.id.tv_user_title);
		tv_project_name = (TextView) findViewById(R.id.tv_project_name);
		tv_submit = (TextView) findViewById(R.id.tv_submit);
	}

	private void fetchIntent() {
		user_name = SpUtils.getInstance(context).getString("user_name", null);
		token = SpUtils.getInstance(context).get("token", null);
		UserInfo userInfo = JsonUtils.ToGson(SpUtils.getInstance(context)
				.getString("userinfo", null), UserInfo.class);
		// The + "" turns a null unit_name or position_name into the text "null" instead of an
		// empty field.
		unit_name = userInfo.user.unit_name + "";
		user_title = userInfo.user.position_name + "";
	}
}
