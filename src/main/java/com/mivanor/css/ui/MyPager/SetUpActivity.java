/*
 * Settings screen that shows and changes the device ringer mode through two icons, and shows the
 * app version and the cache size. Its rows lead to password change, phone change, feedback, a
 * linked-account screen and logout. onCreate binds the views, fills the version label and
 * registers the activity-level clicks. It then syncs the icons with AudioManager and attaches
 * per-row anonymous listeners; a row that gets both kinds keeps the later anonymous one. Password
 * change runs from a popup that dims the window while open and then sends an MD5-hashed JSON body
 * by PUT with the stored token.
 */
package com.mivanor.css.ui.MyPager;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.hyphenate.chat.EMClient;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.mivanor.css.R;
import com.mivanor.css.easeui.db.DbOpenHelper;
import com.mivanor.css.ui.LoginActivity;
import com.mivanor.css.ui.thirdattachment.DHYTRelevanceActivity;
import com.mivanor.css.utils.ClearDataBase;
import com.mivanor.css.utils.ConstantUtils;
import com.mivanor.css.utils.DataCleanManager;
import com.mivanor.css.utils.MD5Utils;
import com.mivanor.css.utils.SpUtils;
import com.mivanor.css.utils.ToastUtils;
import com.mivanor.css.utils.UtilLog;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class SetUpActivity extends Activity implements OnClickListener {

	private RelativeLayout layout1;// 修改密码
	private RelativeLayout layout2;// 修改电话
	private RelativeLayout layout3;
	private RelativeLayout layout4;
	private RelativeLayout clear_data_app;
	private RelativeLayout layout6;// 检查更新
	private RelativeLayout layout7;// 意见反馈
	private RelativeLayout layout8;// 退出当前用户

	private RelativeLayout rl_third_id;
	private TextView tv_check_version;// 检查版本
	private TextView tv_current_version;// 当前版本
	/**
	 * Shared by initData and both icon listeners; every ringer change on this screen goes through
	 * it.
	 */
	private AudioManager mAudioManager;
	private Vibrator vibrator;
	private ImageView img1;
	private ImageView img2;
	private TextView data_values;

	/**
	 * Points at this activity, so anonymous listeners can use it as the Context for toasts,
	 * intents and SpUtils without writing SetUpActivity.this.
	 */
	private Context context = this;

	/**
	 * These three values equal AudioManager's RINGER_MODE_SILENT, RINGER_MODE_VIBRATE and
	 * RINGER_MODE_NORMAL, so they can be passed to setRingerMode and compared with getRingerMode
	 * directly.
	 */
	public static final int RINGER_MODE_SILENT = 0;
	public static final int RINGER_MODE_VIBRATE = 1;
	public static final int RINGER_MODE_NORMAL = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_up_activity);
		mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		// initView must run first, because getCurrentVersion, initClick and initData all
		// dereference the fields it fills.
		initView();
		getCurrentVersion();
		initClick();
		initData();
		// ClearDataBase returns the cache size already formatted as text; if it throws, the label
		// keeps its layout text.
		try {
			data_values.setText(ClearDataBase
					.getTotalCacheSize(getApplicationContext()));
		} catch (Exception e) {
			e.printStackTrace();
		}
		/*
		 * 进行图标的点击事件的操作
		 */
		img1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// A selected img1 means normal mode: tapping it goes silent and leaves both icons
				// unselected, which matches how initData shows silent. Switching to silent can
				// throw SecurityException when the app lacks Do Not Disturb access, and in that
				// case img1 stays selected.
				if (img1.isSelected()) {
					try {
						mAudioManager.setRingerMode(RINGER_MODE_SILENT);
						img1.setSelected(false);
					} catch (SecurityException e) {
						e.printStackTrace();
					}
				} else {
					// From silent or vibrate, tapping img1 restores normal mode and clears the
					// vibrate icon, so only one icon shows as selected.
					mAudioManager.setRingerMode(RINGER_MODE_NORMAL);
					img1.setSelected(true);
					img2.setSelected(false);
				}
			}
		});
		img2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// img2 only switches between vibrate and normal; it never enters silent mode.
				if (img2.isSelected()) {
					img1.setSelected(true);
					img2.setSelected(false);
					mAudioManager.setRingerMode(RINGER_MODE_NORMAL);
				} else {
					img2.setSelected(true);
					img1.setSelected(false);
					mAudioManager.setRingerMode(RINGER_MODE_VIBRATE);
				}
			}
		});
		// 退出当前用户
		layout8.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 退出网络 退出 数据清空，与“我的”页的退出登录相同
				DbOpenHelper.closeDB();
				DataCleanManager.cleanDatabases(context);
				DataCleanManager.cleanSharedPreference(context);
				EMClient.getInstance().logout(true);
				SpUtils.getInstance(context).clear();
				SpUtils.getInstance(context).save("haslogined", false);
				Intent intent = new Intent(context, LoginActivity.class);
				// NEW_TASK together with CLEAR_TASK removes every existing activity, so Back from
				// the login screen cannot return into the signed-out session.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(intent);
				finish();
				mAudioManager.setRingerMode(RINGER_MODE_NORMAL);
			}
		});
		// 进入意见反馈界面
		layout7.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SetUpActivity.this,
						FeedBackActivity.class);
				startActivity(intent);
			}
		});
		// 修改密码
		layout1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showPopuWindow(SetUpActivity.this);
			}
		});
		// 修改电话号码
		layout2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SetUpActivity.this,
						ModifyPhoneNumberActivity.class);
				startActivity(intent);
			}
		});

		// This listener is registered after initClick, so it replaces the activity-level one for
		// this row. It clears the cache and then reads the size again, so the label shows what
		// remains.
		clear_data_app.setOnClickListener(new OnClickListener() {
			@SuppressLint("SdCardPath")
			public void onClick(View v) {
				ClearDataBase.clearAllCache(context);
				try {
					data_values.setText(ClearDataBase
							.getTotalCacheSize(getApplicationContext()));
					Log.i("Data_values", ClearDataBase
							.getTotalCacheSize(getApplicationContext()));
				} catch (Exception e) {
					e.printStackTrace();
				}
				Toast.makeText(context, "清除缓存完成", Toast.LENGTH_SHORT).show();
			}
		});

	}

	/**
	 * Copies the current ringer mode onto the icons: normal selects img1, vibrate selects img2 and
	 * silent selects neither. Any other value leaves both icons as they were.
	 */
	private void initData() {
		int ringermode = mAudioManager.getRingerMode();
		if (ringermode == RINGER_MODE_NORMAL) {
			img1.setSelected(true);
			img2.setSelected(false);
		} else if (ringermode == RINGER_MODE_SILENT) {
			img1.setSelected(false);
			img2.setSelected(false);
		} else if (ringermode == RINGER_MODE_VIBRATE) {
			img2.setSelected(true);
			img1.setSelected(false);
		}
	}

	/**
	 * Shows this package's versionName; if the lookup throws NameNotFoundException, the label
	 * keeps its layout text.
	 */
	private void getCurrentVersion() {
		PackageManager manager = this.getPackageManager();
		try {
			PackageInfo packageInfo = manager.getPackageInfo(
					this.getPackageName(), 0);
			String version = packageInfo.versionName;
			tv_current_version.setText(version);
		} catch (PackageManager.NameNotFoundException e) {
		}
	}

	/**
	 * Routes these views to onClick below, where only rl_third_id does anything; clear_data_app is
	 * replaced later in onCreate.
	 */
	private void initClick() {
		tv_check_version.setOnClickListener(this);
		tv_current_version.setOnClickListener(this);
		layout6.setOnClickListener(this);
		clear_data_app.setOnClickListener(this);
		rl_third_id.setOnClickListener(this);
	}

	private void initView() {
		tv_check_version = (TextView) findViewById(R.id.tv_check_version);// 检查版本
		tv_current_version = (TextView) findViewById(R.id.tv_current_version);// 当前版本
		layout1 = (RelativeLayout) findViewById(R.id.set_up_activity_layout1);// 修改密码
		layout2 = (RelativeLayout) findViewById(R.id.set_up_activity_layout2);// 修改电话号码
		layout3 = (RelativeLayout) findViewById(R.id.set_up_activity_layout3);
		layout4 = (RelativeLayout) findViewById(R.id.set_up_activity_layout4);
		layout6 = (RelativeLayout) findViewById(R.id.set_up_activity_layout6);// 版本检查
		layout7 = (RelativeLayout) findViewById(R.id.set_up_activity_layout7);// 意见反馈
		layout8 = (RelativeLayout) findViewById(R.id.set_up_activity_layout8);// 退出当前用户
		rl_third_id = (RelativeLayout) findViewById(R.id.rl_third_id);
		clear_data_app = (RelativeLayout) findViewById(R.id.set_up_clear_data);
		data_values = (TextView) findViewById(R.id.set_up_vlues);
		img1 = (ImageView) findViewById(R.id.set_up_activity_imageView1);
		img2 = (ImageView) findViewById(R.id.set_up_activity_imageView2);
	}

	/*
	 * 实现动画弹出密码框的操作
	 */
	public void showPopuWindow(Context context) {
		// 一个自定义的布局，作为显示的内容
		View contentView = View.inflate(context, R.layout.password_dialog, null);
		final EditText et_old_password = (EditText) contentView
				.findViewById(R.id.password_dialog_editText1);
		final EditText et_new_password = (EditText) contentView
				.findViewById(R.id.password_dialog_editText2);
		TextView textView1 = (TextView) contentView
				.findViewById(R.id.password_dialog_textView1);
		TextView textView2 = (TextView) contentView
				.findViewById(R.id.password_dialog_textView2);
		// 创建一个PopuWindow
		// 参数1:contentView 指定PopuWindow的内容
		// 参数2:width 指定PopuWindow的宽度
		// 参数3:height 指定PopuWindow的高度
		int width = getResources().getDisplayMetrics().widthPixels;
		// The popup spans the full screen width, and its height wraps the password_dialog content.
		int height = LayoutParams.WRAP_CONTENT;

		final PopupWindow popWindow = new PopupWindow(contentView, width,
				height);
		// 设置一个动画
		popWindow.setAnimationStyle(R.style.anim_menu_bottombar);
		// 设置此参数获得焦点，否则无法点击
		popWindow.setFocusable(true);
		// 设置点击空白处其他地方消失
		popWindow.setOutsideTouchable(true);

		/*
		 * 参数1:parent 相对于哪个View指定位置
		 * 参数2:gravity 相对于View的位置，例如Gravity.BOTTOM、Gravity.CENTER、Gravity.TOP等
		 * 参数3:x PopuWindow的x坐标
		 * 参数4:y PopuWindow的y坐标
		 */
		// 此View对象，作为参数指定PopuWindow相对谁来显示
		popWindow.showAtLocation((View) findViewById(android.R.id.content),
				Gravity.CENTER, 0, 0);

		// Lowering the activity window alpha to 0.7 dims the screen behind the popup. The dismiss
		// listener restores it to 1.0 whether the popup closes through cancel, submit or an
		// outside touch.
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = 0.7f;
		getWindow().setAttributes(lp);

		// 设置PopuWindow关闭监听，当PopuWindow关闭，恢复亮度
		popWindow.setOnDismissListener(new OnDismissListener() {
			// 当PopuWindow关闭回调的方法
			public void onDismiss() {
				// 恢复亮度
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				lp.alpha = 1.0f;
				getWindow().setAttributes(lp);
			}
		});

		textView1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popWindow.dismiss();
			}
		});
		textView2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both fields must be non-empty. The popup closes before the request starts, and
				// the raw strings are handed to updatePassword, which hashes them.
				if (!TextUtils.isEmpty(et_old_password.getText())
						&& !TextUtils.isEmpty(et_new_password.getText())) {
					popWindow.dismiss();
					updatePassword(et_old_password.getText().toString(), et_new_password
							.getText().toString());
				} else {
					ToastUtils.shortgmsg(context, "密码不能为空");
				}
			}
		});
	}

	// 修改密码的网络请求
	private void updatePassword(String oldPassword, String newPassword) {
		// Token saved at login; it is sent unchanged as the Authorization header, and null is
		// passed through if none is stored.
		String token = SpUtils.getInstance(getApplicationContext()).get(
				"token", null);
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addHeader("Authorization", token);
		// The body is a JSON object with the keys oldPassword and newPassword, each holding the
		// MD5Utils digest instead of the typed text, e.g.
		// {"oldPassword":"<digest>","newPassword":"<digest>"}.
		Map<String, String> hasMap = new HashMap<String, String>();
		try {
			hasMap.put("oldPassword", MD5Utils.encode(oldPassword));
			hasMap.put("newPassword", MD5Utils.encode(newPassword));
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		Gson gson = new Gson();
		try {
			params.setBodyEntity(new StringEntity(gson.toJson(hasMap), "UTF-8"));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		// The PUT runs asynchronously; its callbacks only show toasts, so the screen stays usable
		// while the request is pending.
		httpUtils.send(HttpRequest.HttpMethod.PUT, ConstantUtils.updatePassword, params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						ToastUtils.shortgmsg(context, "连接不成功");
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						try {
							JSONObject jsonObject = new JSONObject(arg0.result);
							// Success requires errcode to parse to 200. A body without an errcode
							// key ends in the JSONException branch and is reported as a failure.
							String result = jsonObject.getString("errcode");
							UtilLog.e("tag", arg0.result.toString());
							if (Integer.parseInt(result) == 200) {
								ToastUtils.shortgmsg(context, "修改成功");
							} else {
								ToastUtils.shortgmsg(context, "修改失败");
							}
						} catch (JSONException e) {
							e.printStackTrace();
							ToastUtils.shortgmsg(context, "修改失败");
						}
					}
				});
	}

	/**
	 * Shared handler for the views registered in initClick: rl_third_id opens
	 * DHYTRelevanceActivity, and every other id is ignored.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_third_id:
			Intent intent = new Intent(this, DHYTRelevanceActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

}
