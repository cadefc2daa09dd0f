/*
 * Handles sign-in: a user types a login id and password, or arrives from another app with user and
 * project extras, and the screen posts the credentials to the login endpoint. On success it stores
 * the returned profile, signs in to the Hyphenate chat client and opens MainActivity. A successful
 * server login also starts a request for the friend list, which is written to the local user table
 * together with the current user and runs alongside the chat sign-in. At start-up the screen
 * clears the JPush alias and tags and stops push; once JPush confirms, it asks the server to clear
 * this device's registration id. A tappable label lets the user switch the base server address
 * among a fixed set of environments.
 */
package com.mivanor.css.ui;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.google.gson.Gson;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.easeui.domain.EaseUser;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.mivanor.css.BaseHelper;
import com.mivanor.css.R;
import com.mivanor.css.bean.GetFriends;
import com.mivanor.css.bean.UserInfo;
import com.mivanor.css.easeui.db.MivaNorUserDao;
import com.mivanor.css.listener.DialogButtonOnClickListener;
import com.mivanor.css.ui.ApproveApply.RegistFirstActivity;
import com.mivanor.css.ui.ApproveApply.ResettingActivity;
import com.mivanor.css.utils.ConstantUtils;
import com.mivanor.css.utils.DataCleanManager;
import com.mivanor.css.utils.JsonUtils;
import com.mivanor.css.utils.MD5Utils;
import com.mivanor.css.utils.SpUtils;
import com.mivanor.css.utils.StringUtil;
import com.mivanor.css.utils.ToastUtils;
import com.mivanor.css.utils.UserUtil;
import com.mivanor.css.utils.Util;
import com.mivanor.css.utils.UtilLog;
import com.mivanor.css.view.NetPopWindow;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {
	private EditText et_username;
	private EditText et_password;
	private TextView tv_miss_pwd;
	private Button btn_login;
	private TextView tv_regist;
	private Dialog dialog;
	/**
	 * Holds the most recently created instance; the environment popup in initNetData is built with
	 * this reference.
	 */
	public static LoginActivity instance;
	private ProgressBar pb_login;
	private RelativeLayout rl_login;
	private TextView tv_net;
	// 第三方登录需要传的数据
	private String dhyt_user_id;
	/**
	 * Filled from the launching intent in getThirdData, used by thirdLogin and forwarded to
	 * MainActivity after chat login. Every third-party login that fails resets these five fields
	 * to empty strings.
	 */
	private String rj_user_id;
	private String yt_user_key;
	private String rj_project_id;
	private String yt_project_key;
	// 环境名称及对应地址
	private String[] addressName = {"外网正式", "外网测试", "内网测试", "张三","李四"};
	/**
	 * Parallel to addressName: entry i of each array describes the same environment. initNetData
	 * finds the label by matching ConstantUtils.base_url_host exactly against these strings.
	 */
	private String[] addressUrl = {"http://server.example:8060/dhyt_rj/api",
			"http://www.server.example:8080/dhyt_rj_test/api",
			"http://192.168.1.251:8080/dhyt_rj/api",
			"http://192.168.1.233:8010/dhyt_rj/api",
			"http://192.168.1.242:8082/dhyt_rj/api",
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setViewLoad(R.layout.activity_login, 0, R.id.rl_login);
		// Assigned before any popup can open, because the environment switcher passes this
		// reference as its context.
		instance = this;
		fetchIntent();
		// Views must be bound before initNetData, which writes to tv_net and attaches its click
		// handler.
		bindViews();
		bindListener();

		initNetData();
		// 清空推送id
		clearJpushData();
		// 获取第三方跳转过来的数据
		getThirdData();

	}
	
	 // 获取第三方跳转过来的数据
	private void getThirdData() {
		// An extra that the launching intent did not carry, for example on a normal launcher
		// start, comes back as null.
		dhyt_user_id = getIntent().getStringExtra("dhyt_user_id");
		 rj_user_id = getIntent().getStringExtra("rj_user_id");
		 yt_user_key = getIntent().getStringExtra("yt_user_key");
		 rj_project_id = getIntent().getStringExtra("rj_project_id");
		 yt_project_key = getIntent().getStringExtra("yt_project_key");
		UtilLog.e("LoginActivity", "LoginActivity" + rj_user_id + "----" + yt_user_key + "----" + rj_project_id+ "------"+dhyt_user_id);
	
		// Only rj_user_id decides whether the third-party login is offered. The other extras are
		// sent or forwarded as they are.
		if(!TextUtils.isEmpty(rj_user_id)){
			// The listeners follow the button labels in order. The one paired with "否" is empty
			// and leaves the login form as it is; the one paired with "是" runs thirdLogin.
			Util.showDialog(context, "是否重新登录?", "否", "是", new DialogButtonOnClickListener() {
				
				@Override
				public void onClick(View v) {
					
				}
			}, new DialogButtonOnClickListener() {
				
				@Override
				public void onClick(View v) {
					// 登录相关
					thirdLogin();
				}
			});
			
		} 
	}

	/**
	 * 清空推送id
	 */
	private void clearJpushData() {
		// An empty alias with an empty tag set asks JPush to drop both. The result arrives in
		// mAliasCallback, which continues with updatePush only on success.
		Set<String> tagSet = new LinkedHashSet<String>();
		JPushInterface.setAliasAndTags(context.getApplicationContext(), "",
				tagSet, mAliasCallback);
		// Stopping push and clearing notifications already shown leaves nothing from an earlier
		// session on screen.
		JPushInterface.stopPush(context.getApplicationContext());
		JPushInterface.clearAllNotifications(context);
	}

	// 清空服务器上的极光推送Id
	private void updatePush(final boolean isCancel) {
		// The token comes from preferences written by an earlier login; the default here is null
		// when none was saved.
		String token = SpUtils.getInstance(context).get("token", null);

		String url = ConstantUtils.updateUserJPushId;
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addHeader("Authorization", token);
		Map<String, String> hasMap = new HashMap<String, String>();

		// Read from the JPUSH_TYPE integer in the manifest meta-data. If the lookup throws, it
		// stays 0 and the exception is only printed.
		int jpush_type = 0;
		try {
			ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(),PackageManager.GET_META_DATA);
			jpush_type = appInfo.metaData.getInt("JPUSH_TYPE");

		} catch (Exception e) {
			e.printStackTrace();
		}
		UtilLog.e("tag", "哈哈" + jpush_type);

		// The PUT body is a JSON object with app_type "1" and the marker "[clear]" as
		// registration_id.
		hasMap.put("app_type", "1");
		hasMap.put("registration_id", "[clear]");

		Gson gson = new Gson();
		try {
			params.setBodyEntity(
					new StringEntity(gson.toJson(hasMap), "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		// The reply is JSON whose errcode is a numeric string, 200 meaning success. Any other code
		// only logs msg, and a failure is not retried.
		httpUtils.send(HttpRequest.HttpMethod.PUT, url, params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						UtilLog.e("tag", "updateUserJPushId_filed");

					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						try {
							JSONObject json = new JSONObject(arg0.result);
							UtilLog.e("tag", arg0.result);
							String str = json.getString("errcode");
							String msg = json.getString("msg");

							if (Integer.parseInt(str) == 200) {
								UtilLog.e("tag", "updateUserJPushId_sucess");

							} else {
								UtilLog.e("tag", "updateUserJPushId_filed" + msg);

							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	/**
	 * 极光配置的回调
	 */
	private final TagAliasCallback mAliasCallback = new TagAliasCallback() {

		// Code 0 means JPush accepted the empty alias and tags, and only then is the server-side
		// registration id cleared. 6002 is the timeout case and is logged without a retry, like
		// every other non-zero code.
		@Override
		public void gotResult(int code, String alias, Set<String> tags) {
			String logs;
			switch (code) {
			case 0:
				logs = "Set tag and alias success";
				Log.e("tag", logs);
				updatePush(true);
				break;

			case 6002:
				logs = "Failed to set alias and tags due to timeout. Try again after 60s.";
				Log.e("tag", logs);
				break;

			default:
				logs = "Failed with errorCode = " + code;
				Log.e("tag", logs);
			}
		}
	};

	// =================切换外网内网===================

	// 初始化环境配置数据
	private void initNetData() {
		// Starts at -1 and becomes the position of the first URL equal to the current base host.
		int index = -1;
		for (int i = 0; i < addressUrl.length; i++) {
			if (ConstantUtils.base_url_host
					.equals(addressUrl[i])) {
				index = i;
				break;
			}
		}
		tv_net.setText(addressName[index]);

		tv_net.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Builds one label and one listener per environment in the same order, so the
				// popup can pair row i with listener i.
				List<View.OnClickListener> listenerList = new ArrayList<View.OnClickListener>();
				List<String> nameAddressList = new ArrayList<String>();
				for (int i = 0; i < addressName.length; i++) {
					nameAddressList.add(addressName[i]);
					// A final copy of the loop index, because the anonymous listener can only
					// capture final locals.
					final int index = i;
					listenerList.add(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// Hands Util.replaceClassFieldHost a new ConstantUtils together with
							// the current and the chosen host, then shows the chosen name.
							// Requests built later read their URLs from ConstantUtils fields.
							Util.replaceClassFieldHost(
									new ConstantUtils(), ConstantUtils.base_url_host,
									addressUrl[index]);
							tv_net.setText(addressName[index]);
						}
					});

				}
				// The popup is anchored to the root layout rl_login.
				NetPopWindow basePopWindow = new NetPopWindow(instance,
						nameAddressList, null, listenerList);
				basePopWindow.showPopupWindow(rl_login);
				
			}
		});
	}

	private void fetchIntent() {

	}

	private void bindViews() {
		et_username = (EditText) findViewById(R.id.et_username);
		et_password = (EditText) findViewById(R.id.et_password);
		tv_miss_pwd = (TextView) findViewById(R.id.tv_miss_pwd);
		btn_login = (Button) findViewById(R.id.btn_login);
		tv_regist = (TextView) findViewById(R.id.tv_regist);
		pb_login = (ProgressBar) findViewById(R.id.pb_login);
		rl_login = (RelativeLayout) findViewById(R.id.rl_login);
		tv_net = (TextView) findViewById(R.id.tv_net);
	}

	private void bindListener() {
		btn_login.setOnClickListener(this);
		tv_regist.setOnClickListener(this);
		tv_miss_pwd.setOnClickListener(this);
		tv_miss_pwd.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {

		switch(v.getId()){
		case R.id.tv_regist:
			Intent intent = new Intent(context, RegistFirstActivity.class);
			// Clears every saved preference before registration, so nothing from a previous
			// session carries into the new account.
			SpUtils.getInstance(getApplicationContext()).clear();
			startActivity(intent);
			break;
		case R.id.btn_login:
			// Login runs only when both fields hold text; otherwise a toast asks for them.
			if(!StringUtil.isNullOrEmpty(et_username.getText().toString())&&!StringUtil.isNullOrEmpty(et_password.getText().toString())){
				
				//在这里登录
				Login(et_username.getText().toString(),et_password.getText().toString());	
			}
			else ToastUtils.shortgmsg(context, "用户名密码不能为空");
			break;
		case R.id.tv_miss_pwd:
			startActivity(new Intent(context, ResettingActivity.class));
			break;
		}
	}


	//登录操作
	private void Login(final String username,final String pwd) {
		// The password is sent as its MD5 encoding, not as typed. If encoding throws, the password
		// key is left out of the body.
		String url = ConstantUtils.login;
			HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		Map<String,String> hasMap = new HashMap<>();
		try {
			hasMap.put("password",MD5Utils.encode(pwd));
		} catch (Exception e) {
			e.printStackTrace();
		}
		hasMap.put("loginid", username);

		Gson gson = new Gson();
		try {
			params.setBodyEntity(new StringEntity(gson.toJson(hasMap), "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}


			// On a server error or a request failure the dialog is closed here. After a successful
			// login it stays open until loginChat's callbacks dismiss it.
			dialog = Util.createProgressDialog(context,"正在登录...");
		Util.showDialog(dialog,context);
		httpUtils.send(HttpRequest.HttpMethod.POST, url,params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				UtilLog.e("tag",responseInfo.result.toString()); 
				try {
					// On "200", msg holds the user record as JSON. It is parsed into UserInfo, and
					// the raw string is stored by UserUtil.initUserInfo.
					JSONObject json = new JSONObject(responseInfo.result);
						String str = json.getString("errcode");
						String msg = json.getString("msg");
						if (str.equals("200")) {
							UserInfo userInfo = JsonUtils.ToGson(msg,UserInfo.class);
							if(userInfo.user != null){
								UserUtil.initUserInfo(context,msg);//SharedPreferences储存用户信息
								//env login chat
								loginChat(userInfo.user.user_id,userInfo.user.password);
								
					
								// Started without waiting for the chat login, so the friend
								// request and the chat sign-in run at the same time.
								getFriends();
							}
						}else {
							dialog.dismiss();
							ToastUtils.imgmsg(context,msg,false);
						}	
				} catch (JSONException e) {
					e.printStackTrace();
					dialog.dismiss();
					ToastUtils.imgmsg(context,"登陆失败",false);
				}
			}
			@Override
			public void onFailure(HttpException e, String s) {
				dialog.dismiss();
				ToastUtils.imgmsg(context,"登陆失败" + e,false);
				UtilLog.i("tag",e+"--"+s);
			}
		});
	}

	//第三方登录
	private void thirdLogin() {
		// Same endpoint as Login, but the body carries loginType "1" with the external user key
		// and id instead of a login id and password.
		String url = ConstantUtils.login;
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		Map<String,String> hasMap = new HashMap<>();
		
		//固定参数
		hasMap.put("loginType", "1");
		hasMap.put("jt_user_key", yt_user_key);
		hasMap.put("jt_user_id", dhyt_user_id);

		Gson gson = new Gson();
		try {
			params.setBodyEntity(new StringEntity(gson.toJson(hasMap), "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}


		dialog = Util.createProgressDialog(context,"正在登录...");
		Util.showDialog(dialog,context);
		httpUtils.send(HttpRequest.HttpMethod.POST, url,params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// Unlike Login, the dialog closes as soon as any response arrives, before the chat
				// login starts.
				dialog.dismiss();
				UtilLog.e("tag",responseInfo.result.toString()); 
				try {
					JSONObject json = new JSONObject(responseInfo.result);
						String str = json.getString("errcode");
						String msg = json.getString("msg");
						if (str.equals("200")) {
							UserInfo userInfo = JsonUtils.ToGson(msg,UserInfo.class);
							if(userInfo.user != null){
								UserUtil.initUserInfo(context,msg);//SharedPreferences储存用户信息
								//env login chat
								loginChat(userInfo.user.user_id,userInfo.user.password);
								
					
								getFriends();
							}
						}else {
							ToastUtils.imgmsg(context,msg,false);
							//如果登录失败，重置这几个参数为空字符串
							dhyt_user_id		="";
							rj_user_id	="";
							yt_user_key	="";
							rj_project_id	="";
							yt_project_key	="";
						}	
				} catch (JSONException e) {
					e.printStackTrace();
					ToastUtils.imgmsg(context,"登陆失败",false);
				}
			}
			@Override
			public void onFailure(HttpException e, String s) {
				dialog.dismiss();
				ToastUtils.imgmsg(context,"登陆失败" + e,false);
				UtilLog.i("tag",e+"--"+s);
				//如果登录失败，重置这几个参数为空字符串
				dhyt_user_id		="";
				rj_user_id	="";
				yt_user_key	="";
				rj_project_id	="";
				yt_project_key	="";
				
			}
		});
	}
	
	//获取通讯录
	private void getFriends() {
		String url = ConstantUtils.getFriends;
		com.lidroid.xutils.HttpUtils httpUtils = new com.lidroid.xutils.HttpUtils();
		// xUtils can serve GET responses from its cache; the short expiry keeps a repeated request
		// from reusing an old list.
		httpUtils.configDefaultHttpCacheExpiry(5);
		RequestParams params = new RequestParams();
		params.addHeader("Authorization",SpUtils.getInstance(context).getString("token",null));
		httpUtils.send(HttpRequest.HttpMethod.GET, url,params,new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				Log.i("addresslist", arg1.toString());
				
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				UtilLog.e("tag",arg0.result);
				try {
					JSONObject jsonObject = new JSONObject(arg0.result);
					String str = jsonObject.getString("errcode");
					String msg = jsonObject.getString("msg");
					
					if(str.equals("200")){
						GetFriends getFriends=JsonUtils.ToGson(msg, GetFriends.class);
						 
						// Only a non-empty friend list is stored. With zero friends nothing is
						// written, not even the current user.
						if(getFriends!=null&&getFriends.friends.size()>0){
							List<EaseUser> list = new ArrayList<>();
							for(int i=0;i<getFriends.friends.size();i++){
								 GetFriends.Friend friend=getFriends.friends.get(i);
								 // Each friend becomes an EaseUser keyed by user_id, with name
								 // used as both nick and nickname.
								 EaseUser user=new EaseUser(friend.user_id);
								 user.setAvatar(friend.user_pic);
								 user.setNick(friend.name);
								 user.setNickname(friend.name);
								 list.add(user);
								 
							}
							// The signed-in user, read from preferences, is appended so the local
							// table can also supply this user's own name and avatar.
							String user_id = SpUtils.getInstance(getApplicationContext())
									.get("user_id", null);
							String user_name = SpUtils.getInstance(getApplicationContext())
									.get("user_name", null);
							String user_pic = SpUtils.getInstance(getApplicationContext())
									.get("user_pic", null);
							EaseUser user=new EaseUser(user_id);
							user.setAvatar(user_pic);
							user.setNick(user_name);
							user.setUsername(user_id);
							list.add(user);
							// Friends and the current user are handed to MivaNorUserDao in a
							// single add call.
							MivaNorUserDao dao = new MivaNorUserDao(context);
							dao.add(list);

						}
						
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}


	/**
	 * The chat password is the MD5 of the password field from the user record. If encoding throws,
	 * null is passed to the chat login.
	 */
	private void loginChat(final String loginid, String pwd){
		String md5Pwd = null;
		try {
			md5Pwd = MD5Utils.encode(pwd);
		} catch (Exception e) {
			e.printStackTrace();
		}
		UtilLog.e("tag",loginid);
		EMClient.getInstance().login(loginid,md5Pwd,new EMCallBack() {//回调
			@Override
			public void onSuccess() {
				UtilLog.e("tag","环信登陆成功");
				dialog.dismiss();
				// The login id becomes the current chat user name before the local groups and
				// conversations are loaded.
				BaseHelper.getInstance().setCurrentUserName(loginid);
				// ** manually load all local groups and conversation
				EMClient.getInstance().groupManager().loadAllGroups();
				EMClient.getInstance().chatManager().loadAllConversations();

				//异步获取当前用户的昵称和头像
				BaseHelper.getInstance().getUserProfileManager().asyncGetCurrentUserInfo();
				
				// The five third-party extras are forwarded after a password login too, where they
				// are null or empty strings.
				Intent mainIntent = new Intent(context,MainActivity.class);
				// 第三方登录的时候需要传递参数给MainActivity
				mainIntent.putExtra("dhyt_user_id", dhyt_user_id);
				mainIntent.putExtra("rj_user_id", rj_user_id);
				mainIntent.putExtra("yt_user_key", yt_user_key);
				mainIntent.putExtra("rj_project_id", rj_project_id);
				mainIntent.putExtra("yt_project_key", yt_project_key);
				
				startActivity(mainIntent);
				finish();

			}
			@Override
			public void onError(int i, String s) {
				UtilLog.e("tag","环信登陆失败" + s);
				// Hyphenate reports results on a worker thread, so the dialog work is posted to
				// the UI thread.
				runOnUiThread(new Runnable() { //更新UI
					@Override
					public void run() {
						dialog.dismiss();
                  // The listener paired with "是" continues to MainActivity without chat. The one
                  // paired with "否" wipes local databases and preferences, logs out of chat and
                  // sets haslogined to false, leaving the user on this screen.
                  Util.showDialog(context,"聊天登录失败，是否继续?","是","否",new DialogButtonOnClickListener() {
	      @Override
	      public void onClick(View v) {
	      Intent mainIntent = new Intent(context,MainActivity.class);
		mainIntent.putExtra("dhyt_user_id", dhyt_user_id);
		mainIntent.putExtra("rj_user_id", rj_user_id);
		mainIntent.putExtra("yt_user_key", yt_user_key);
		mainIntent.putExtra("rj_project_id", rj_project_id);
		mainIntent.putExtra("yt_project_key", yt_project_key);
	      startActivity(mainIntent);
	      finish();
	      }
      },new DialogButtonOnClickListener() {
	      @Override
	      public void onClick(View v) {
		      DataCleanManager.cleanDatabases(context);
		      DataCleanManager.cleanSharedPreference(context);
		      EMClient.getInstance().logout(true);
		      SpUtils.getInstance(context).save("haslogined",false);
	      }
      });
					}
				});
			}
			@Override
			public void onProgress(int i, String s) {
				
			}
		});

	}

}
