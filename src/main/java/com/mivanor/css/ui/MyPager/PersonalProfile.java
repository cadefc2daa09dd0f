/*
 * Shows the user's personal profile text in the title bar and opens an editor for it. Each
 * onResume reads the token and user_id from SpUtils and sends a GET to getPersonalProfile plus
 * user_id. A non-empty profile is kept in personinfo. The "编辑" button passes personinfo to
 * ModifyPersonalProfile with request code 1. When the editor returns RESULT_OK with a non-empty
 * "text" extra, the title is updated at once, and the fetch in onResume then runs again.
 */
package com.mivanor.css.ui.MyPager;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.mivanor.css.R;
import com.mivanor.css.bean.PersonalProfileInfo;
import com.mivanor.css.ui.BaseActivity;
import com.mivanor.css.utils.ConstantUtils;
import com.mivanor.css.utils.SpUtils;
import com.mivanor.css.utils.StringUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonalProfile extends BaseActivity {
	private RelativeLayout layout_left;
	private RelativeLayout layout_right;
	private String user_id,token;
	private String personinfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setViewTitleAndLoad(R.layout.activity_personal_profile);

		bindView();
	}
	
	/**
	 * Fetching here rather than in onCreate also refreshes the text after returning from the
	 * editor.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		getData();
	}

	private void bindView(){

		setBaseTitle("个人描述");
		setRight1Text("编辑");
		
	}
	

	@Override
	public void onRight1Click() {
		super.onRight1Click();
		
		// personinfo is still null if no fetch has yet returned a non-empty profile, so the editor
		// may receive no text.
		Intent intent=new Intent(this,ModifyPersonalProfile.class);
		intent.putExtra("personinfo", personinfo);
		startActivityForResult(intent, 1);
	}
	
	private void getData() {

		token = SpUtils.getInstance(context).getString("token",
				null);
		user_id = SpUtils.getInstance(context).getString("user_id", null);
		// The user_id is both appended to the path and sent as a query parameter. For example,
		// user_id "42" requests getPersonalProfile + "42" with user_id=42.
		String url = ConstantUtils.getPersonalProfile + user_id;
		HttpUtils httpUtils = new HttpUtils();
		RequestParams requestParams = new RequestParams();
		requestParams.addHeader("Authorization", token);
		requestParams.addQueryStringParameter("user_id", user_id);
		httpUtils.send(HttpRequest.HttpMethod.GET, url, requestParams,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						Toast.makeText(context, "连接失败", Toast.LENGTH_SHORT).show();

					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						JSONObject json;
						try {
							json = new JSONObject(arg0.result);
							String errcode = json.getString("errcode");
							if (Integer.parseInt(errcode) == 200) {
								String json_answer = arg0.result;
								Log.i("person_pro_msg", json_answer);
								Gson gson = new Gson();
								PersonalProfileInfo modifyInfo = gson.fromJson(
										json_answer, PersonalProfileInfo.class);
								// An empty or null profile leaves the title and personinfo as they
								// were, so earlier text is not cleared.
								if (!StringUtil.isNullOrEmpty(modifyInfo
										.getMsg().getPersonal_profile())) {
									setBaseTitle(modifyInfo.getMsg()
											.getPersonal_profile());
									personinfo=modifyInfo.getMsg().getPersonal_profile();
								}
							} else {
								Toast.makeText(context, "数据请求不成功",
										Toast.LENGTH_LONG).show();
							}

						} catch (JSONException e) {
							e.printStackTrace();
							Toast.makeText(context, "数据请求不成功",
									Toast.LENGTH_LONG).show();
						}

					}

				});
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Request code 1 matches the editor started in onRight1Click. An empty "text" extra leaves
		// the title unchanged.
		if((requestCode==1)&&(resultCode==RESULT_OK)){
			if(!StringUtil.isNullOrEmpty(data.getStringExtra("text"))){
				setBaseTitle(data.getStringExtra("text"));
			}
		}
	}

	

}
