/*
 * Lets a user write a remark on an application record, attach pictures from the gallery or camera
 * and files sent back by external apps, and post everything as one multipart upload. onCreate
 * reads the intent extras and saved preferences, binds the views, then uses the status string to
 * choose the title and which optional inputs are shown. The finish button later uses the same
 * status to choose the endpoint, the required fields and the extra form keys. picList and
 * attachmentList hold the chosen paths in step with the child views of ll_pic and ll_attachment,
 * and each view's tag stores its index in the matching list. Results come back through
 * onActivityResult for pictures and the person picker, and through onNewIntent for attachments
 * from external apps.
 */
package com.mivanor.css.ui.request;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.lidroid.xutils.BitmapUtils;
import com.mivanor.css.R;
import com.mivanor.css.bean.DepartmentBean;
import com.mivanor.css.listener.DialogButtonOnClickListener;
import com.mivanor.css.ui.BaseActivity;
import com.mivanor.css.ui.PicFullScreenShowActivity;
import com.mivanor.css.utils.AddViewToLinearLayout;
import com.mivanor.css.utils.AlbumUtils;
import com.mivanor.css.utils.ConstantUtils;
import com.mivanor.css.utils.JsonUtils;
import com.mivanor.css.utils.MultipartRequest;
import com.mivanor.css.utils.SpUtils;
import com.mivanor.css.utils.StringUtil;
import com.mivanor.css.utils.ToastUtils;
import com.mivanor.css.utils.Util;
import com.mivanor.css.utils.UtilLog;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * The context used throughout is inherited from BaseActivity, whose onClick is also called first
 * in onClick below.
 */
public class RequestMainTaskActivity extends BaseActivity {
	/**
	 * Request codes for startActivityForResult; onActivityResult tells results apart by these two
	 * codes and ADD_LB_PERSON.
	 */
	private static final int TO_XIANGCE = 1;
	private static final int TO_ZHAOXIANGJI = 2;
	private ImageView iv_back;
	private TextView tv_title, tv_finish,tv_code;
	private EditText et_content, edit_deparment, edit_person,et_code;
	private ImageView iv_take_photo;
	private LinearLayout ll_all;
	private LinearLayout ll_pic, ll_attachment;
	private ImageView iv_add_attachment;
	/**
	 * Local or http paths of the chosen pictures, kept index-aligned with the children of ll_pic
	 * through their tags.
	 */
	private List<String> picList = new ArrayList<String>();
	/**
	 * Paths of files returned by external apps, kept index-aligned with the ll_attachment children
	 * in the same way.
	 */
	private List<String> attachmentList = new ArrayList<String>();
	private String apply_id;
	private String apply_unit_id;
	/**
	 * Status string from the intent; it sets the title and visible inputs in onCreate and the
	 * endpoint and checks in submit, and "-1" sends the finish button to delete instead.
	 */
	private String status;
	private String receive_unit;
	private String lb_user_name;
	private String gz_user_name;
	private String token;
	private LinearLayout ll_department, ll_person;
	private PopupWindow pw;
	private RelativeLayout rl_top;
	/**
	 * Saved level string, empty when none was stored.
	 */
	private String department_level;

	/*** 选择项目人员 */
	private LinearLayout ll_add_person;
	private TextView tv_name;
	private ImageView iv_add_person;
	private static final int ADD_LB_PERSON = 3;
	/**
	 * Person returned by AddLBPersonActivity; stays null until a pick succeeds, and submit for
	 * status "4" refuses to send without its user_id.
	 */
	private DepartmentBean.DepartUserBean departUserBean;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// fetchIntent must run before the status checks below, and bindViews before any view is
		// touched, or the fields would still be null.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_request_main_task);
		fetchIntent();
		bindViews();
		bindListener();
		// All three optional sections start hidden so each status branch only reveals what it
		// uses; a null or unmatched status leaves them hidden and keeps the layout's default
		// title.
		ll_department.setVisibility(View.GONE);
		ll_person.setVisibility(View.GONE);
		ll_add_person.setVisibility(View.GONE);
		// For "2" and "12" the receipt-number field is shown because submit refuses to send these
		// statuses without it.
		if ("2".equals(status)) {
			tv_title.setText("驳回意见");
			et_code.setVisibility(View.VISIBLE);
			tv_code.setVisibility(View.VISIBLE);
		} else if ("-1".equals(status)) {
			tv_title.setText("撤销原因");
		} else if ("12".equals(status)) {
			tv_title.setText("退件原因");
			et_code.setVisibility(View.VISIBLE);
			tv_code.setVisibility(View.VISIBLE);
		} else if ("4".equals(status)) {
			// Status "4" shows the person row with its add button; the chosen person is sent as
			// receive_user in submit.
			ll_add_person.setVisibility(View.VISIBLE);
			tv_title.setText("提交详情");
		} else if ("5".equals(status)) {

			tv_title.setText("提出意见");

		} else if ("22".equals(status)) {
			tv_title.setText("补充资料");
			// The department and person inputs appear only for level "98". For statuses "21", "22"
			// and "23", submit then requires both.
			if ("98".equals(department_level)) {
				ll_department.setVisibility(View.VISIBLE);
				ll_person.setVisibility(View.VISIBLE);
			}
		} else if ("21".equals(status)) {
			tv_title.setText("反馈意见");
			if ("98".equals(department_level)) {
				ll_department.setVisibility(View.VISIBLE);
				ll_person.setVisibility(View.VISIBLE);
			}
		} else if ("22".equals(status)) {
			tv_title.setText("补充资料");
			if ("98".equals(department_level)) {
				ll_department.setVisibility(View.VISIBLE);
				ll_person.setVisibility(View.VISIBLE);
			}
		} else if ("23".equals(status)) {
			if ("98".equals(department_level)) {
				ll_department.setVisibility(View.VISIBLE);
				ll_person.setVisibility(View.VISIBLE);
			}
			tv_title.setText("补充原因");
		} else if ("9".equals(status)) {

			tv_title.setText("通过批注");
		} else if ("10".equals(status)) {

			tv_title.setText("驳回原因");
		} else if ("11".equals(status)) {
			
			tv_title.setText("归档信息");
		} else if ("8".equals(status)) {
			// Status "8" shows the person row read-only: the add button is hidden and the text
			// joins the two intent names, so "A" and "B" give "A的B".
			ll_add_person.setVisibility(View.VISIBLE);
			iv_add_person.setVisibility(View.GONE);
			tv_name.setText(lb_user_name + "的" + gz_user_name);
			tv_title.setText("提交详情");
		}
	}
	/**
	 * Extras missing from the launching intent come back null; the token and level fall back to
	 * empty strings from preferences.
	 */
	private void fetchIntent(){
		this.apply_id = getIntent().getStringExtra("apply_id");
		this.apply_unit_id = getIntent().getStringExtra("apply_unit_id");
		this.status = getIntent().getStringExtra("status");
		this.receive_unit = getIntent().getStringExtra("receive_unit");
		this.lb_user_name = getIntent().getStringExtra("lb_user_name");
		this.gz_user_name = getIntent().getStringExtra("gz_user_name");
		this.token = SpUtils.getInstance(this).getString("token","");
		this.department_level = SpUtils.getInstance(this).getString(
				"DEPARTMENT_LEVEL", "");
	}
	private void bindViews(){
		this.ll_all = (LinearLayout) findViewById(R.id.ll_all);
		this.rl_top = (RelativeLayout) findViewById(R.id.rl_top);
		this.iv_back = (ImageView) findViewById(R.id.iv_back);
		this.tv_title = (TextView) findViewById(R.id.tv_title);
		this.tv_finish = (TextView) findViewById(R.id.tv_finish);
		this.et_content = (EditText) findViewById(R.id.et_content);
		this.iv_take_photo = (ImageView) findViewById(R.id.iv_take_photo);
		this.ll_pic = (LinearLayout) findViewById(R.id.ll_pic);
		this.iv_add_attachment = (ImageView) findViewById(R.id.iv_add_attachment);
		this.ll_attachment = (LinearLayout) findViewById(R.id.ll_attachment);
		this.ll_add_person = (LinearLayout) findViewById(R.id.ll_add_person);
		this.tv_name = (TextView) findViewById(R.id.tv_name);
		this.iv_add_person = (ImageView) findViewById(R.id.iv_add_person);
		this.ll_department = (LinearLayout) findViewById(R.id.ll_department);
		this.edit_deparment = (EditText) findViewById(R.id.edit_deparment);
		this.ll_person = (LinearLayout) findViewById(R.id.ll_person);
		this.edit_person = (EditText) findViewById(R.id.edit_person);
		this.tv_code = (TextView) findViewById(R.id.tv_code);
		this.et_code = (EditText) findViewById(R.id.et_code);
	}
	private void bindListener(){
		this.iv_back.setOnClickListener(this);
		this.iv_take_photo.setOnClickListener(this);
		this.iv_add_attachment.setOnClickListener(this);
		this.tv_finish.setOnClickListener(this);
		this.iv_add_person.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.iv_take_photo:// 选取图片
			showImageViewPicker();
			break;
		case R.id.iv_back:// 返回
			this.finish();
			break;
		case R.id.iv_add_attachment:
			showThirdAttachment("requestMainTask");
			break;
		case R.id.tv_finish:// 完成

			// Status "-1" posts to the delete endpoint; every other status goes through submit,
			// which picks its endpoint by status.
			if ("-1".equals(status)) {
				delete();
			} else {
				submit();
			}
			break;
		case R.id.iv_add_person:
			// receive_unit is passed on to the picker, and its result comes back under
			// ADD_LB_PERSON.
			Intent intent = new Intent(this, AddLBPersonActivity.class);
			intent.putExtra("receive_unit", receive_unit);
			startActivityForResult(intent, ADD_LB_PERSON);
			break;
		default:
			break;
		}
	}

	// 添加三方附件
	private void showThirdAttachment(final String key) {
		// Builds a bottom popup with four external-app choices; key is handed to openThird, which
		// saves it before launching the chosen app.
		pw = new PopupWindow(context);
		View view = View.inflate(context, R.layout.pw_cad_design, null);
		pw.setHeight(LayoutParams.WRAP_CONTENT);
		pw.setWidth(LayoutParams.MATCH_PARENT);
		pw.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				Util.setScreenAlpha(RequestMainTaskActivity.this, 1.0f);
			}
		});
		TextView tv_one = (TextView) view.findViewById(R.id.tv_one);
		TextView tv_two = (TextView) view.findViewById(R.id.tv_two);
		TextView tv_three = (TextView) view.findViewById(R.id.tv_three);
		TextView tv_four = (TextView) view.findViewById(R.id.tv_four);
		TextView tv_cancel = (TextView) view.findViewById(R.id.tv_cancel);
		tv_one.setText("微信");
		tv_two.setText("QQ");
		tv_three.setText("Dropbox");
		tv_four.setText("OneDrive");
		tv_one.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pw.dismiss();
				openThird("com.tencent.mm", key);
			}
		});
		tv_two.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pw.dismiss();
				openThird("com.tencent.mobileqq", key);
			}
		});
		tv_three.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pw.dismiss();
				openThird("com.dropbox.android", key);
			}
		});
		tv_four.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pw.dismiss();
				openThird("com.microsoft.skydrive", key);
			}
		});
		tv_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pw.dismiss();
			}
		});
		// The screen is dimmed to 0.7 alpha while the popup shows. The dismiss listener restores
		// 1.0, so every way of closing undoes the dimming, including the option buttons, which
		// call dismiss first.
		Util.setScreenAlpha(this, 0.7f);
		pw.setContentView(view);
		// A background drawable together with focusable and outside-touchable lets a tap outside
		// the popup dismiss it.
		pw.setBackgroundDrawable(new BitmapDrawable());
		pw.setFocusable(true);
		pw.setOutsideTouchable(true);
		pw.setAnimationStyle(R.style.PopupwindowBottomAnimation);
		pw.showAtLocation(ll_all, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, -20, 0);
		pw.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				Util.setScreenAlpha(RequestMainTaskActivity.this, 1.0f);
			}
		});
	}

	/**
	 * key is saved under "third_attachment" before the lookup, so it is stored even when the app
	 * is missing. getLaunchIntentForPackage returns null when the package is not installed or has
	 * no launchable activity; that case shows a toast and starts nothing.
	 */
	public void openThird(String appName, String key) {
		SpUtils.getInstance(context).save("third_attachment", key);
		PackageManager packageManager = context.getPackageManager();
		Intent intent = packageManager.getLaunchIntentForPackage(appName);
		if (intent == null) {
			ToastUtils.shortgmsg(context, "APP not found!");
		} else {
			startActivity(intent);
		}
	}

	// 三方附件回调
	@Override
	protected void onNewIntent(Intent intent) {
		// Takes a file back through a new intent with "path" and "type" extras. A missing path, or
		// one that resolves inside this app's data directory, is dropped. Otherwise the path is
		// appended to attachmentList before addAttachment runs, so the new view's tag equals its
		// list index.
		super.onNewIntent(intent);
		String path = intent.getStringExtra("path");
		String type = intent.getStringExtra("type");
		if (path == null || !isOutsideAppData(path)) {
			return;
		}
		attachmentList.add(path);
		addAttachment(path, type);
	}

	/**
	 * Compares canonical paths so ".." segments and symbolic links are resolved first. With data
	 * dir /data/data/app, "/data/data/app/../app/files/x" resolves to "/data/data/app/files/x" and
	 * is rejected, while "/data/data/appx/y" passes because the prefix check appends the
	 * separator. An IOException while resolving counts as inside, so that path is refused.
	 */
	private boolean isOutsideAppData(String path) {
		try {
			String dataDir = new File(getApplicationInfo().dataDir).getCanonicalPath();
			String target = new File(path).getCanonicalPath();
			return !target.equals(dataDir)
					&& !target.startsWith(dataDir + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Starts with apply_id and status, then picks the endpoint and adds or checks extra fields by
	 * status; a failed check shows a toast and returns before any request is built.
	 */
	private void submit() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("apply_id", apply_id);
		map.put("status", status);
		String url = "";
		if ("4".equals(status))
		{
			url = ConstantUtils.applyOpinion;
			// Without a picked person nothing is sent.
			if(departUserBean== null || TextUtils.isEmpty(departUserBean.user_id)){
				ToastUtils.shortgmsg(this,"请选择人员");
				return;
			}
			map.put("receive_user", departUserBean.user_id);
		} else if ("5".equals(status))
		{
			url = ConstantUtils.applyOpinion;
		} else if ("2".equals(status) || "12".equals(status)) {// 驳回/退件
			if (TextUtils.isEmpty(et_code.getText().toString())) {
				ToastUtils.shortgmsg(context, "收文编号不能为空！");
				return;
			}
			map.put("collect_number", et_code.getText().toString());
			url = ConstantUtils.applyCheck;
		} else if ("21".equals(status) || "22".equals(status) || "23".equals(status)) {
			url = ConstantUtils.applyUnitOperation;
			map.put("apply_unit_id", apply_unit_id);
			if ("98".equals(department_level)) {
				if (TextUtils.isEmpty(edit_deparment.getText().toString()
						.trim())) {
					ToastUtils.shortgmsg(context, "请输入经办部门");
					return;
				} else {
					map.put("handing_department", edit_deparment.getText()
							.toString().trim());
				}
				if (TextUtils.isEmpty(edit_person.getText().toString().trim())) {
					ToastUtils.shortgmsg(context, "请输入经办人");
					return;
				} else {
					map.put("handing_user", edit_person.getText().toString()
							.trim());
				}
			}
		} else if ("8".equals(status) || "11".equals(status)) {
			url = ConstantUtils.applySubmit;
		} else if (("9".equals(status)) || ("10".equals(status))) {
			url = ConstantUtils.applyExamine;
		}

		// The remark is required for every status: empty or whitespace-only text sends nothing and
		// asks for content.
		if (!TextUtils.isEmpty(et_content.getText().toString().trim())) {
			map.put("remake", et_content.getText().toString().trim());
			ArrayList<File> listAttachment = new ArrayList<File>();
			List<String> listName = new ArrayList<String>();
			// Only local files are uploaded, and entries starting with "http" are skipped. Each
			// upload name is the last "/" segment, so "/sdcard/DCIM/a.jpg" becomes "a.jpg".
			// Pictures come before attachments, and fileName lists the names in the same order as
			// the files.
			for (int i = 0; i < picList.size(); i++) {
				if (!picList.get(i).startsWith("http")) {
					listAttachment.add(new File(picList.get(i)));
					String[] strs = picList.get(i).split("/");
					listName.add(strs[strs.length - 1]);
				}
			}

			for (int i = 0; i < attachmentList.size(); i++) {
				if (!attachmentList.get(i).startsWith("http")) {
					listAttachment.add(new File(attachmentList.get(i)));
					String[] strs = attachmentList.get(i).split("/");
					listName.add(strs[strs.length - 1]);
				}
			}
			// fileName is left out when there are no local files.
			if (listName.size() > 0) {
				map.put("fileName", JsonUtils.toJSonStr(listName));
			}
			final Dialog dialog = Util.createProgressDialog(context, "正在上传...");
			dialog.show();
			// Each request gets a new queue, and both callbacks stop it after dismissing the
			// progress dialog.
			final RequestQueue mQueue = Volley.newRequestQueue(context);
			MultipartRequest mr = new MultipartRequest(url,
					new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							dialog.dismiss();
							mQueue.stop();
							UtilLog.e("tag", "" + error.toString());
							ToastUtils.shortgmsg(context, "请检查网络连接是否异常");
						}
					}, new Response.Listener() {
						@Override
						public void onResponse(Object response) {
							UtilLog.e("tag", "返回的结果" + response);
							dialog.dismiss();
							mQueue.stop();
							// The reply must be JSON with both errcode and msg. A missing key
							// throws and lands in the catch, which shows the failure toast even
							// when errcode is "200".
							try {
								JSONObject json = new JSONObject(response
										.toString());
								String str = json.getString("errcode");
								String msg = json.getString("msg");
								// On errcode "200" the status picks the toast, then the launching
								// intent is returned with RESULT_OK and the screen closes; any
								// other code shows the server's msg.
								if ("200".equals(str)) {
									if ("2".equals(status)) {
										ToastUtils
										.shortgmsg(context, "驳回成功");
									}else if ("12".equals(status)) {
										ToastUtils
										.shortgmsg(context, "退件成功");
									} else if (("4").equals(status)||("5").equals(status)) {
										ToastUtils
												.shortgmsg(context, "提交成功");
									} else {
										ToastUtils
												.shortgmsg(context, "提交成功");
									}
									Intent intent = getIntent();
									setResult(RESULT_OK, intent);
									finish();
								} else {
									ToastUtils.shortgmsg(context, msg);
								}
							} catch (Exception e) {
								UtilLog.e("tag", "" + e.toString());
								ToastUtils.shortgmsg(context, "提交失败");
							}
						}
					}, "files", listAttachment, map) {
				@Override
				public Map<String, String> getHeaders() throws AuthFailureError {
					HashMap<String, String> headers = new HashMap<String, String>();
					headers.put("Authorization", token);
					return headers;
				}
			};
			// 10-second timeout, no retries and backoff multiplier 1, so a single timeout goes
			// straight to the error listener.
			mr.setRetryPolicy(new DefaultRetryPolicy(10 * 1000, 0, 1));// 超时
			mQueue.add(mr);
		} else {
			ToastUtils.shortgmsg(this, "请输入内容！");
		}
	}

	/** 删除任务 */
	private void delete() {
		// Same upload flow as submit, but always to applyUnitDel with apply_id and apply_unit_id
		// and without status; the remark is still required.
		HashMap<String, String> map = new HashMap<String, String>();
		String url = ConstantUtils.applyUnitDel;
		map.put("apply_id", apply_id);
		map.put("apply_unit_id", apply_unit_id);
		if (!TextUtils.isEmpty(et_content.getText().toString().trim())) {
			map.put("remake", et_content.getText().toString().trim());
			ArrayList<File> listAttachment = new ArrayList<File>();
			List<String> listName = new ArrayList<String>();
			for (int i = 0; i < picList.size(); i++) {
				if (!picList.get(i).startsWith("http")) {
					listAttachment.add(new File(picList.get(i)));
					String[] strs = picList.get(i).split("/");
					listName.add(strs[strs.length - 1]);
				}
			}

			for (int i = 0; i < attachmentList.size(); i++) {
				if (!attachmentList.get(i).startsWith("http")) {
					listAttachment.add(new File(attachmentList.get(i)));
					String[] strs = attachmentList.get(i).split("/");
					listName.add(strs[strs.length - 1]);
				}
			}
			if (listName.size() > 0) {
				map.put("fileName", JsonUtils.toJSonStr(listName));
			}
			final Dialog dialog = Util.createProgressDialog(context, "正在上传...");
			dialog.show();
			final RequestQueue mQueue = Volley.newRequestQueue(context);
			MultipartRequest mr = new MultipartRequest(url,
					new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							dialog.dismiss();
							mQueue.stop();
							UtilLog.e("tag", "" + error.toString());
							ToastUtils.shortgmsg(context, "请检查网络连接是否异常");
						}
					}, new Response.Listener() {
						@Override
						public void onResponse(Object response) {
							UtilLog.e("tag", "返回的结果" + response);
							dialog.dismiss();
							mQueue.stop();
							try {
								JSONObject json = new JSONObject(response
										.toString());
								String str = json.getString("errcode");
								String msg = json.getString("msg");
								if ("200".equals(str)) {
									// One success toast for every case; as in submit, the
									// launching intent is returned with RESULT_OK and the screen
									// closes.
									ToastUtils.shortgmsg(context, "提交成功");
									Intent intent = getIntent();
									setResult(RESULT_OK, intent);
									finish();
								} else {
									ToastUtils.shortgmsg(context, msg);
								}
							} catch (Exception e) {
								UtilLog.e("tag", "" + e.toString());
								ToastUtils.shortgmsg(context, "提交失败");
							}
						}
					}, "files", listAttachment, map) {
				@Override
				public Map<String, String> getHeaders() throws AuthFailureError {
					HashMap<String, String> headers = new HashMap<String, String>();
					headers.put("Authorization", token);
					return headers;
				}
			};
			mr.setRetryPolicy(new DefaultRetryPolicy(10 * 1000, 0, 1));// 超时
			mQueue.add(mr);
		} else {
			ToastUtils.shortgmsg(this, "请输入内容！");
		}
	}

	// 选择图片方式
	private void showImageViewPicker() {
		// The first button picks from the gallery and the second captures with the camera; the
		// camera is only launched when external storage reports mounted.
		Util.showDialog(context, "选择图片方式", "相册", "拍照",
				new DialogButtonOnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(Intent.ACTION_PICK, null);
						intent.setDataAndType(
								MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
								"image/*");
						startActivityForResult(intent, TO_XIANGCE);
					}
				}, new DialogButtonOnClickListener() {
					@Override
					public void onClick(View v) {
						if (!Environment.getExternalStorageState().equals(
								Environment.MEDIA_MOUNTED)) {
							ToastUtils.shortgmsg(context, "SD卡不可用！");
						} else {
							Intent intent = new Intent(
									MediaStore.ACTION_IMAGE_CAPTURE);
							startActivityForResult(intent, TO_ZHAOXIANGJI);
						}
					}
				});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed results are ignored, so no view or list entry is added.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case TO_XIANGCE:
				// The path resolved by AlbumUtils becomes a new picture view; apply_mime_id is
				// passed empty.
				String path = AlbumUtils.getAlbumPath(data, context);
				addPicView(path, "");
				break;
			case TO_ZHAOXIANGJI:
				String photoPath = AlbumUtils.getPhoto(data, context);
				addPicView(photoPath, "");
				break;
			case ADD_LB_PERSON:
				// Stored for submit; the name row shows the position and the user name separated
				// by four spaces.
				departUserBean = (DepartmentBean.DepartUserBean) data.getSerializableExtra("user");
				tv_name.setText(departUserBean.position_name + "    "
						+ departUserBean.user_name);
				break;
			}
		}
	}

	/**
	 * Appends picPath to picList and a matching view to ll_pic. The view's tag is the child count
	 * before adding, which equals the new path's index in picList as long as both grow together.
	 */
	private void addPicView(final String picPath, String apply_mime_id) {
		picList.add(picPath);
		final View view = AddViewToLinearLayout.addView(context, 1, picPath);
		view.setTag(ll_pic.getChildCount());
		view.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				Util.showDialog(context, "是否删除?", "是", "否",
						new DialogButtonOnClickListener() {
							@Override
							public void onClick(View v) {
								// Removes by the tag index, then renumbers every remaining child
								// so the tags match list positions again. With tags 0, 1 and 2,
								// deleting tag 1 removes picList[1], and the last view's tag drops
								// from 2 to 1.
								int index = (Integer) view.getTag();
								picList.remove(index);
								ll_pic.removeView(view);
								for (int i = 0; i < ll_pic.getChildCount(); i++) {
									ll_pic.getChildAt(i).setTag(i);
								}
							}
						}, new DialogButtonOnClickListener() {
							@Override
							public void onClick(View v) {

							}
						});
				return true;
			}
		});
		// 点击图片全屏预览
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The viewer gets a one-item list holding only this picture, so the start index is
				// always 0.
				Intent intent = new Intent(context,
						PicFullScreenShowActivity.class);
				Bundle bundle = new Bundle();
				List<String> list = new ArrayList<String>();
				list.add(picPath);
				bundle.putSerializable("imgPath", (Serializable) list);
				int index = (Integer) v.getTag();
				bundle.putInt("startIndex", 0);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
		// The view is added after its tag was read from the child count.
		ll_pic.addView(view);
	}

	/** 加载附件 */
	private void addAttachment(final String path, final String type) {
		// Builds an attachment tile whose label is the last "/" segment of path. type picks the
		// icon: "1" loads the file itself as a thumbnail with a placeholder, and an empty or
		// unmatched type keeps the layout's default image.
		ArrayList<String> urllist = new ArrayList<String>();
		ArrayList<String> namelist = new ArrayList<String>();
		urllist.add(path);
		namelist.add(type);
		BitmapUtils bitmapUtils = new BitmapUtils(context);
		final View view = LayoutInflater.from(context).inflate(
				R.layout.base_item_attachment, null);
		ImageView iv = (ImageView) view.findViewById(R.id.iv_task_content);
		TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				Util.dip2px(context, 60), Util.dip2px(context, 60));
		params.rightMargin = Util.dip2px(context, 10);
		// The tag equals the tile's index in attachmentList because onNewIntent appends the path
		// just before this call.
		view.setTag(ll_attachment.getChildCount());
		iv.setScaleType(ImageView.ScaleType.FIT_XY);
		String[] strs = path.split("/");
		tv_name.setText("" + strs[strs.length - 1]);
		if (!StringUtil.isNullOrEmpty(type)) {
			if (type.equals("1")) // 图片
			{
				bitmapUtils.configDefaultLoadingImage(R.drawable.history_jpg);
				bitmapUtils.configDefaultLoadFailedImage(R.drawable.history_jpg);
				bitmapUtils.display(iv, path);
			} else if (type.equals("2")) // 语音
			{
				iv.setImageDrawable(getResources().getDrawable(
						R.drawable.history_wav));
			} else if (type.equals("3")) // 音频
			{
				iv.setImageDrawable(getResources().getDrawable(
						R.drawable.history_mp3));
			} else if (type.equals("4")) // 文档
			{
				iv.setImageDrawable(getResources().getDrawable(
						R.drawable.history_doc));
			} else if (type.equals("5")) // pdf
			{
				iv.setImageDrawable(getResources().getDrawable(
						R.drawable.history_pdf));
			} else if (type.equals("6")) // cad图纸
			{
				iv.setImageDrawable(getResources().getDrawable(
						R.drawable.history_cad));
			} else if (type.equals("7")) // html
			{
				iv.setImageDrawable(getResources().getDrawable(
						R.drawable.history_html));
			} else if (type.equals("8"))
			{
				iv.setImageDrawable(getResources().getDrawable(
						R.drawable.history_html));
			} else if (type.equals("9")) // 电子表格
			{
				iv.setImageDrawable(getResources().getDrawable(
						R.drawable.history_xls));
			} else if (type.equals("0")) // 其他的默认文档格式
			{
				iv.setImageDrawable(getResources().getDrawable(
						R.drawable.history_doc));
			}
		}
		// 长按
		view.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				Util.showDialog(context, "是否删除?", "是", "否",
						new DialogButtonOnClickListener() {
							@Override
							public void onClick(View v) {
								// The same renumbering as for pictures keeps the tags aligned with
								// attachmentList after a removal.
								int index = (Integer) view.getTag();
								ll_attachment.removeView(view);
								attachmentList.remove(index);
								for (int i = 0; i < ll_attachment
										.getChildCount(); i++) {
									ll_attachment.getChildAt(i).setTag(i);
								}
							}
						}, new DialogButtonOnClickListener() {
							@Override
							public void onClick(View v) {

							}
						});
				return true;
			}
		});
		// 点击
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only types "4", "9" and "5" open an external viewer, each with its matching
				// document, spreadsheet or PDF MIME type; tapping any other type does nothing.
				if ("4".equals(type)) {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.addCategory("android.intent.category.DEFAULT");
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					Uri uri = Uri.fromFile(new File(path));
					intent.setDataAndType(uri, "application/msword");
					startActivity(intent);
				} else if ("9".equals(type)) {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.addCategory("android.intent.category.DEFAULT");
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					Uri uri = Uri.fromFile(new File(path));
					intent.setDataAndType(uri, "application/vnd.ms-excel");
					startActivity(intent);
				} else if ("5".equals(type)) {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.addCategory("android.intent.category.DEFAULT");
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					Uri uri = Uri.fromFile(new File(path));
					intent.setDataAndType(uri, "application/pdf");
					startActivity(intent);
				}
			}
		});
		ll_attachment.addView(view);
	}
}
