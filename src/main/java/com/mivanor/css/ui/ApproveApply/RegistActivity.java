/*
 * Collects the registration form on one screen and takes one of two paths, chosen by the "type"
 * extra. For "Project", the SMS SDK checks the phone code, and on success the handler opens
 * RegistProjectPersonActivity with zone, phone, password and code. For any other type, sendData
 * posts the whole form as JSON to the register endpoint and opens LoginActivity when errcode is
 * 200. SMS SDK results reach the UI through an EventHandler that forwards them to the Handler
 * field. The countdown timer and the clickable state of btn_next are shared by onClick, the
 * handler and the HTTP callbacks, which keeps repeated sends from going out.
 */
package com.mivanor.css.ui.ApproveApply;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.mivanor.css.R;
import com.mivanor.css.ui.BaseActivity;
import com.mivanor.css.ui.LoginActivity;
import com.mivanor.css.utils.ConstantUtils;
import com.mivanor.css.utils.JsonUtils;
import com.mivanor.css.utils.MD5Utils;
import com.mivanor.css.utils.SpUtils;
import com.mivanor.css.utils.ToastUtils;
import com.mivanor.css.utils.Util;
import com.mivanor.css.utils.UtilLog;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册用户 item点击进入
 */
public class RegistActivity extends BaseActivity {
	private static final String TAG = "RegistActivity";
	private EditText et_zone;
	private EditText et_name;
	private EditText et_phone;
	private EditText et_code;
	private EditText et_password;
	private EditText et_password_again;
	private TextView tv_position;

	private View v_view1;
	private View v_view2;

	private String zone;
	private String name;
	private String phone;
	private String code;
	private String password;
	private String password_again;
	private String position_name;
	private Button btn_code;
	private Button btn_next;
	/**
	 * Sixty-second countdown, created in initSMSSDK. It starts when a code is requested and is
	 * cancelled on a failed verification and in onDestroy.
	 */
	private TimeCount time;
	private Dialog pdialog;

	private String token;

	private String position_id;
	private String department_id;
	private String parent_user_id;

	private static final String Project = "Project";
	private static final String Government = "Government";
	/**
	 * fetchIntent overwrites this with the "type" extra. Only the value "Project" takes the SMS
	 * path; every other value goes to sendData.
	 */
	private String type = "";

	private String appKey = "YOUR_SMSSDK_APP_KEY";
	private String appSecret = "YOUR_SMSSDK_APP_SECRET";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// fetchIntent must run before initData, because initData reads type and position_name.
		// bindView must also come before initData and bindListener, because both use the views it
		// looks up.
		setViewTitleAndLoad(R.layout.activity_regist);
		setBaseTitle("注册");
		fetchIntent();
		initSMSSDK();
		bindView();
		initData();
		bindListener();
	}

	private void initSMSSDK() {
		// The 1000 ms interval makes onTick fire about once a second while the 60000 ms runs down.
		time = new TimeCount(60000, 1000);
		// 初始化短信SDK
		SMSSDK.initSDK(getApplicationContext(), appKey, appSecret);
		EventHandler eh = new EventHandler() {
			@Override
			public void afterEvent(int event, int result, Object data) {
				// The SDK callback only packs event, result and data into a Message. handleMessage
				// then runs on the looper of the thread that created the activity, where the views
				// can be changed.
				Message msg = new Message();
				msg.arg1 = event;
				msg.arg2 = result;
				msg.obj = data;
				handler.sendMessage(msg);
			}
		};
		// 注册事件处理器
		SMSSDK.registerEventHandler(eh);
	}

	private void initData() {
		// Project users skip the name and position rows, so those views and their dividers are
		// hidden and the button reads "下一步". Other types keep every field and the button reads
		// "提交".
		if (type.equals(Project)) {
			btn_next.setText("下一步");
			// 隐藏
			et_name.setVisibility(View.GONE);
			tv_position.setVisibility(View.GONE);
			v_view2.setVisibility(View.GONE);
			v_view1.setVisibility(View.GONE);
		} else {
			btn_next.setText("提交");
		}
		tv_position.setText(position_name);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replacing the stored intent makes fetchIntent read the extras of the new launch instead
		// of the first one.
		setIntent(intent);
		fetchIntent();
		initData();
	}

	private void fetchIntent() {
		// Null when no token is stored. sendData sends it as the Authorization header.
		token = SpUtils.getInstance(context).getString("token", null);
		type = getIntent().getStringExtra("type");

		position_id = getIntent().getStringExtra("position_id");
		department_id = getIntent().getStringExtra("department_id");
		position_name = getIntent().getStringExtra("position_name");
		parent_user_id = getIntent().getStringExtra("parent_user_id");
		UtilLog.e(TAG, "position_id=" + position_id + ",position_name="
				+ position_name);
	}

	private void bindListener() {
		tv_position.setOnClickListener(this);
		btn_next.setOnClickListener(this);
		btn_code.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// Every click reads all the inputs again, trimmed, into the fields, so sendData and the
		// handler always use the values at the time of the last click. position_name is taken from
		// tv_position's text and replaces the intent extra.
		zone = et_zone.getText().toString().trim();
		name = et_name.getText().toString().trim();
		code = et_code.getText().toString().trim();
		phone = et_phone.getText().toString().trim();
		password = et_password.getText().toString().trim();
		password_again = et_password_again.getText().toString().trim();
		position_name = tv_position.getText().toString().trim();

		switch (v.getId()) {
		case R.id.tv_position:// 选择部门或区域
			Intent intent = new Intent(context,
					RegisterDeptOrAreaActivity.class);
			startActivity(intent);
			break;
		case R.id.btn_code:// 获取验证码
			if (!TextUtils.isEmpty(et_phone.getText().toString())) {
				// The code request uses the untrimmed phone text and a fixed "+86" country code,
				// not the zone field.
				SMSSDK.getVerificationCode("+86", et_phone.getText().toString());// 发送短信，传入国家号和电话
				// The countdown starts before the SDK confirms the send. A failed result in the
				// handler cancels it and resets the button.
				time.start();
				btn_code.setClickable(false);
				btn_code.setBackgroundResource(R.color.bg_gray_dark);
			} else {
				ToastUtils.shortgmsg(context, "电话不能为空");
			}
			break;

		case R.id.btn_next:// 下一步
			// On the Project path only zone, phone, password and code must be non-empty, and both
			// passwords must match. btn_next stays disabled until the handler reports a result.
			if (type.equals(Project)) {
				if (!zone.trim().isEmpty() && !phone.trim().isEmpty()
						&& !password.trim().isEmpty()
						&& !code.trim().isEmpty()) {
					if (!password.equals(password_again)) {
						ToastUtils.centermsg(context, "两次密码输入不一致");
					} else {
						btn_next.setClickable(false);
						SMSSDK.submitVerificationCode("+86", phone, code);// 提交验证码
					}
				} else {
					ToastUtils.shortgmsg(context, "资料不完整,请继续填写");
				}
			} else {
				sendData();
			}
			break;

		default:
			break;
		}
	}

	private void sendData() {
		// The submit path needs all seven fields non-empty and matching passwords before anything
		// is sent.
		if (!zone.trim().isEmpty() && !name.trim().isEmpty()
				&& !code.trim().isEmpty() && !phone.trim().isEmpty()
				&& !password.trim().isEmpty()
				&& !password_again.trim().isEmpty()
				&& !position_name.trim().isEmpty()) {
			if (!password.equals(password_again)) {
				ToastUtils.centermsg(context, "两次密码输入不一致");
			} else {
				btn_next.setClickable(false);
				loadStart();
				HttpUtils httpUtils = new HttpUtils();
				String url = ConstantUtils.registerUser;
				RequestParams params = new RequestParams();
				params.addHeader("Authorization", token);
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("phone", phone);
				map.put("name", name);
				map.put("phone_code", code);
				try {
					// The field is replaced by its MD5 encoding. If encode throws, the field keeps
					// the entered text. The next click reads the field again from the EditText, so
					// a resubmission does not hash an already hashed value.
					password = MD5Utils.encode(password);
				} catch (Exception e) {
					e.printStackTrace();
				}
				map.put("password", password);
				map.put("position_id", position_id);
				map.put("department_id", department_id);
				map.put("zone", zone);

				// The nested object repeats position_id and department_id. parent_user_id is added
				// only when it is non-empty; RegistFirstActivity never sets it, so it is null on
				// that route.
				Map<String, String> departmentAndPosition = new HashMap<String, String>();
				departmentAndPosition.put("position_id", position_id);// 岗位ID
				departmentAndPosition.put("department_id", department_id);// 部门ID
				if (!TextUtils.isEmpty(parent_user_id)) {
					departmentAndPosition.put("parent_user_id", parent_user_id);// 父节点
				}
				map.put("departmentAndPosition", departmentAndPosition);
				try {
					// The map is serialized with JsonUtils.toJSonStr into a UTF-8 body. If this
					// throws, the trace is printed and the request still goes out without the body
					// and the JSON headers.
					StringEntity entity = new StringEntity(JsonUtils
							.toJSonStr(map), "UTF-8");
					params.setBodyEntity(entity);
					params.setHeader("Accept", "application/json");
					params.setHeader("Content-Type", "application/json");
				} catch (Exception e1) {
					e1.printStackTrace();
				}

				UtilLog.e(TAG, "phone=" + phone + ",name=" + name + ",code="
						+ code + ",position_id="
						+ position_id + ",department_id=" + department_id);
				httpUtils.send(HttpRequest.HttpMethod.POST, url, params,
						new RequestCallBack<String>() {
							@Override
							public void onSuccess(
									ResponseInfo<String> responseInfo) {
								loadSuccess();
								UtilLog.e(TAG, responseInfo.result.toString()
										+ "----------");
								try {
									JSONObject json = new JSONObject(
											responseInfo.result);
									json.getString("errcode");
									String msg = json.getString("msg");
									JSONObject json2 = new JSONObject(
											responseInfo.result);
									// On errcode 200, msg is parsed into
									// RegistProjectPersonActivity.Result, its result text is shown
									// and LoginActivity opens. Any other code shows msg as the
									// error.
									int code = json2.getInt("errcode");
									if (code == 200) {
										RegistProjectPersonActivity.Result result = JsonUtils.ToGson(msg,
												RegistProjectPersonActivity.Result.class);
										ToastUtils.shortgmsg(context,
												result.result);
										startActivity(new Intent(context,
												LoginActivity.class));
									} else {
										ToastUtils.shortgmsg(context, msg);
									}

								} catch (JSONException e) {
									e.printStackTrace();
									ToastUtils.shortgmsg(context, "注册失败");
								}
								// btn_next is enabled again after every response, whether it was
								// parsed or not.
								btn_next.setClickable(true);
							}

							@Override
							public void onFailure(HttpException error, String s) {
								UtilLog.e(TAG, "s=" + s);
								// Both callbacks call loadSuccess to close the load state that
								// loadStart opened before the request.
								loadSuccess();
								btn_next.setClickable(true);
								ToastUtils.shortgmsg(context, "网络超时");
							}
						});
			}
		} else {
			ToastUtils.shortgmsg(context, "资料不完整,请继续填写");
		}

	}

	/**
	 * 验证码倒计时
	 */
	private class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			// Resets the code button so a new code can be requested. The handler also calls this
			// directly after a failure.
			btn_code.setText("重新验证");
			btn_code.setClickable(true);
			btn_code.setBackgroundResource(R.color.bg_red);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			btn_code.setClickable(false);
			// Integer division drops the remainder: 30500 ms left becomes 30, shown as "30秒".
			btn_code.setText(millisUntilFinished / 1000 + "秒");
			btn_code.setBackgroundResource(R.color.bg_gray_dark);
		}
	}

	private void bindView() {
		et_zone = (EditText) findViewById(R.id.et_zone);
		btn_next = (Button) findViewById(R.id.btn_next);
		v_view1 = findViewById(R.id.v_view1);
		v_view2 = findViewById(R.id.v_view2);

		tv_position = (TextView) findViewById(R.id.tv_position);
		et_name = (EditText) findViewById(R.id.et_name);
		et_phone = (EditText) findViewById(R.id.et_phone);
		et_code = (EditText) findViewById(R.id.et_code);
		et_password = (EditText) findViewById(R.id.et_password);
		et_password_again = (EditText) findViewById(R.id.et_password_again);
		btn_code = (Button) findViewById(R.id.btn_code);
		// Only the handler uses this dialog: it dismisses it when it is showing.
		pdialog = Util.createProgressDialog(context, "正在验证");
	}

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int event = msg.arg1;
			int result = msg.arg2;
			Object data = msg.obj;
			if (pdialog != null && pdialog.isShowing()) {
				pdialog.dismiss();
			}
			// With a complete result, a get-code event only shows a notice, and a submit event
			// opens the second registration page. Any other event counts as a failure and enables
			// btn_next again.
			if (result == SMSSDK.RESULT_COMPLETE) {
				if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE) {// 短信发送成功
					ToastUtils.longmsg(context, "验证码已经发送,请耐心等待");
				} else if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {// 短信验证成功 进入注册的第二个页面
					Intent intent = new Intent(context,
							RegistProjectPersonActivity.class);
					// 携带必要信息
					intent.putExtra("zone", zone);
					intent.putExtra("phone", phone);
					intent.putExtra("password", password);
					intent.putExtra("code", code);
					startActivity(intent);
					btn_next.setClickable(true);
				} else {
					UtilLog.e(TAG, "aaa");
					ToastUtils.shortgmsg(context, "验证失败");
					btn_next.setClickable(true);
				}
			} else {
				UtilLog.e(TAG, "bbb");
				ToastUtils.shortgmsg(context, "验证失败");
				// On any result that is not complete, the timer is stopped and onFinish is called
				// by hand, so the code button resets at once instead of waiting out the countdown.
				time.cancel();
				time.onFinish();
				btn_next.setClickable(true);
			}
		}
	};

	protected void onDestroy() {
		super.onDestroy();
		if (time != null) {
			time.cancel();
		}
		// Removes the EventHandler registered in initSMSSDK, so SDK events no longer reach this
		// destroyed activity's handler.
		SMSSDK.unregisterAllEventHandler();
	}
}
