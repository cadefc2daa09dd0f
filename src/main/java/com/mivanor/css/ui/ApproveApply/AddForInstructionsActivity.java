/*
 * Lets the user compose a request item, or reload and edit an existing one, and sends it to the
 * server as a multipart upload. onCreate reads the token and the optional apply_id and status. If
 * an apply_id was given, it then fetches the item with getApply, whose parseData fills the form
 * and lists the stored files. Type buttons, the receiving-unit picker and the picture pickers set
 * apply_type_id, receive_unit_id, picList and fileIds, which creatApply turns into form fields and
 * files. Deleting a stored file only records its id in fileIds, and that id goes out with the next
 * save or submit.
 */
package com.mivanor.css.ui.ApproveApply;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.artifex.mupdf.MivaNorPdfActivity;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.mivanor.css.R;
import com.mivanor.css.bean.GetApply;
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
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AddForInstructionsActivity extends BaseActivity{
	private EditText et_add_for_instruction_title;
	private EditText et_add_for_instruction_content;
	private HorizontalScrollView hsv_pic;
	private LinearLayout ll_pic;
	private ImageView iv_take_photo;
	private TextView tv_receive_unit;
	private ImageView iv_add_unit;
	private TextView tv_reform;
	private TextView tv_decision;
	private TextView tv_personnel;
	private TextView tv_key_project;
	private TextView tv_capital;
	private TextView tv_other;
	private TextView tv_submit_apply;
	private LinearLayout ll_type;
	private LinearLayout ll_receive;
	/**
	 * Local paths of pictures added in this session, in the order added; creatApply uploads the
	 * entries not starting with "http", and the full-screen viewer receives a copy of this list.
	 */
	private List<String> picList=new ArrayList<String>();
	private static final int ADD_UNIT = 1; // 选择单位
	private static final int TO_XIANGCE = 2; // 前往相册
	private static final int TO_ZHAOXIANGJI = 3; // 拍照
	private String receive_unit_name;
	private String receive_unit_id;//接收单位ID
	private TextView tv_save;
	/**
	 * Non-null only when editing an existing item; it triggers the initial fetch and is sent back
	 * as the "apply_id" form field.
	 */
	private String apply_id;
	/**
	 * Type code "1" to "6", one per type button; the default "1" matches the tv_reform highlight
	 * set in initData.
	 */
	private String apply_type_id = "1";
	private GetApply getApply; // 获取请示事项的Bean类
	private String token; // token
	/**
	 * Status from the launching intent; when apply_id is set and this is "9" or "10", canChange
	 * blocks edits and parseData hides the save button.
	 */
	private String status;
	/**
	 * apply_mime_id values of stored files the user deleted; creatApply sends them under
	 * "fileIds".
	 */
	private List<Integer> fileIds = new ArrayList<Integer>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setViewTitleAndLoad(R.layout.activity_add_for_instructions);
		// fetchIntent must run first because getApply needs token and apply_id, and bindViews must
		// precede initData and bindListener, which use the views.
		fetchIntent();
		bindViews();
		initData();
		bindListener();
		if (apply_id != null)
			getApply();
	}

	private void initData() {
		clearTV(tv_reform);
		setBaseTitle("新建请示事项");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled pickers, or any result other than RESULT_OK, leave the form unchanged.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case ADD_UNIT:
				receive_unit_name = data.getStringExtra("receive_unit_name");
				receive_unit_id = data.getStringExtra("receive_unit_id");
				// A missing name keeps the old label, but receive_unit_id is still overwritten,
				// possibly with null, and then creatApply refuses to send.
				if (receive_unit_name != null)
					tv_receive_unit.setText(receive_unit_name);
				break;

			case TO_XIANGCE:
				String path = AlbumUtils.getAlbumPath(data, context);
				File xiangceFile = new File(path);
				// Album picks are checked on disk before being added; camera results below are
				// added without this check.
				if (!xiangceFile.exists())
					ToastUtils.shortgmsg(context, getString(R.string.current_xiangce_pic_wuxiao));
				else {
					addPicView(path);
				}
				break;

			case TO_ZHAOXIANGJI:
				String photoPath = AlbumUtils.getPhoto(data, context);
				addPicView(photoPath);
				break;
			default:
				break;
			}
		}
	}

	private void bindListener() {
		iv_take_photo.setOnClickListener(this);
		iv_add_unit.setOnClickListener(this);
		tv_reform.setOnClickListener(this);
		tv_decision.setOnClickListener(this);
		tv_personnel.setOnClickListener(this);
		tv_key_project.setOnClickListener(this);
		tv_capital.setOnClickListener(this);
		tv_other.setOnClickListener(this);
		tv_submit_apply.setOnClickListener(this);
		tv_save.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		// Each type button stores its code and moves the highlight to itself, unless canChange
		// refuses.
		case R.id.tv_reform:
			if (canChange()) {
				apply_type_id = "1";
				clearTV((TextView) v);
			}
			break;

		case R.id.tv_decision:
			if (canChange()) {
				apply_type_id = "2";
				clearTV((TextView) v);
			}
			break;

		case R.id.tv_personnel:
			if (canChange()) {
				apply_type_id = "3";
				clearTV((TextView) v);
			}
			break;

		case R.id.tv_key_project:
			if (canChange()) {
				apply_type_id = "4";
				clearTV((TextView) v);
			}
			break;

		case R.id.tv_capital:
			if (canChange()) {
				apply_type_id = "5";
				clearTV((TextView) v);
			}
			break;

		case R.id.tv_other:
			if (canChange()) {
				apply_type_id = "6";
				clearTV((TextView) v);
			}
			break;

		case R.id.iv_take_photo:
			showImagePicker();
			break;

		case R.id.iv_add_unit:
			if (canChange()) {
				Intent intent = new Intent(context, SectorListActivity.class);
				intent.putExtra("unitTypeSeq", "5");
				startActivityForResult(intent, ADD_UNIT);
			}
			break;
		// Save sends status -1 and submit sends 0; both run through the same validation and
		// upload.
		case R.id.tv_save:
			creatApply(-1);
			break;

		case R.id.tv_submit_apply:
			creatApply(0);
			break;
		}
	}

	/**
	 * The int parameter, not the status field read from the intent, becomes the "status" form
	 * value. Checks run in the order unit, title, content, and the first failure shows a toast and
	 * returns before any network work. For example, an empty title with a unit chosen shows the
	 * title toast and sends nothing.
	 */
	private void creatApply(int status) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("apply_type_id", apply_type_id);
		if (receive_unit_id != null) {
			map.put("receive_unit", receive_unit_id);
		} else {
			ToastUtils.shortgmsg(context, "单位不能空");
			return;
		}
		if (StringUtil.isNullOrEmpty(et_add_for_instruction_title.getText()
				.toString())) {
			ToastUtils.shortgmsg(context, "标题不能为空");
			return;
		} else {
			map.put("title", et_add_for_instruction_title.getText().toString());
		}
		if (StringUtil.isNullOrEmpty(et_add_for_instruction_content.getText()
				.toString())) {
			ToastUtils.shortgmsg(context, "内容不能为空");
			return;
		} else {
			map.put("desc", et_add_for_instruction_content.getText().toString());
		}
		if (apply_id != null) {
			map.put("apply_id", apply_id);
		}
		// fileIds is added only when non-empty, serialised by JsonUtils.toJSonStr.
		if (fileIds != null && fileIds.size() > 0) {
			map.put("fileIds", JsonUtils.toJSonStr(fileIds));
		}
		map.put("status", "" + status);
		UtilLog.e("tag", "fileIds----" + JsonUtils.toJSonStr(fileIds));
		ArrayList<File> list = new ArrayList<File>();
		// Entries beginning with "http" are not local files and are skipped, so only pictures
		// picked in this session are uploaded under the "files" part name.
		for (int i = 0; i < picList.size(); i++) {
			if (!picList.get(i).startsWith("http")) {
				File file = new File(picList.get(i));
				list.add(file);
			}
		}
		final Dialog dialog = Util.createProgressDialog(context, "正在上传...");
		Util.showDialog(dialog, context);
		// A new queue is created for each upload and stopped in both listeners once the single
		// request finishes.
		final RequestQueue mQueue = Volley.newRequestQueue(context);
		MultipartRequest request = new MultipartRequest(
				ConstantUtils.creatApply, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						mQueue.stop();
						dialog.dismiss();
						ToastUtils.shortgmsg(context, "请检查网络连接是否异常");
					}
				}, new Response.Listener() {
					@Override
					public void onResponse(Object response) {
						UtilLog.e("tag", "返回的结果" + response);
						mQueue.stop();
						dialog.dismiss();
						try {
							JSONObject json = new JSONObject(response
									.toString());
							String errcode = json.getString("errcode");
							String msg = json.getString("msg");
							// errcode is compared as text. Any other code shows the server's msg,
							// and a malformed body or missing key falls into the catch and shows
							// the generic failure toast. On success the caller receives RESULT_OK.
							if ("200".equals(errcode)) {
								ToastUtils.shortgmsg(context, "上传成功");
								Intent intent = getIntent();
								setResult(RESULT_OK, intent);
								finish();
							} else {
								ToastUtils.shortgmsg(context, msg);
							}
						} catch (Exception e) {
							ToastUtils.shortgmsg(context, "上传失败");
						}
					}
				}, "files", list, map) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				HashMap<String, String> headers = new HashMap<String, String>();
				headers.put("Authorization", token);
				return headers;
			}
		};
		// A 10-second timeout, zero retries and backoff multiplier 1 mean a timed-out upload is
		// not resent automatically and goes to onErrorResponse.
		request.setRetryPolicy(new DefaultRetryPolicy(10000, 0, 1.0f));
		mQueue.add(request);
	}

	/**
	 * Adds a thumbnail for a picture path and appends the path to picList. The path's place in
	 * picList is the index used for removal and as the full-screen start position.
	 */
	private void addPicView(final String picPath) {
		picList.add(picPath);
		// Layout code 1 is the picture layout, the same code addFileView passes for stored files
		// of type "1".
		final View view=AddViewToLinearLayout.addView(context, 1, picPath);
		view.setTag(picList.size() - 1);
		ll_pic.addView(view);
		view.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				Util.showDialog(context, "是否删除?", "是", "否", new DialogButtonOnClickListener() {
					@Override
					public void onClick(View v) {
						// 判断是否是网络图片，网络图片加入删除ids集合中
						if (picPath.startsWith("http")) {
							// Finds the stored file whose mime equals this URL and records its
							// apply_mime_id once, stopping at the first match.
							for (int i = 0; i < getApply.apply.files.size(); i++) {
								if (picPath.equals(getApply.apply.files.get(i).mime)) {
									fileIds.add(Integer.parseInt(getApply.apply.files.get(i).apply_mime_id));
									break;
								}
							}
						}
						// Removes this picture's path (server files share ll_pic but not picList, so
						// the tag is no index into picList), then renumbers every remaining child
						// of ll_pic by its position.
						int index = picList.indexOf(picPath);
						// If the same path was added twice, indexOf finds the first copy; since
						// the strings are equal, the list left behind is the same either way.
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
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, PicFullScreenShowActivity.class);
				Bundle bundle = new Bundle();
				// The viewer gets a copy, so later deletions here do not alter the list it
				// received. startIndex is the current position of this path; for example, the
				// second of three pictures opens at index 1.
				List<String> list = new ArrayList<String>();
				for (int i = 0; i < picList.size(); i++) {
					list.add(picList.get(i));
				}
				bundle.putSerializable("imgPath", (Serializable) list);
				int index = picList.indexOf(picPath);
				bundle.putInt("startIndex", index);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
	}

	private void showImagePicker() {
		// The first button opens the gallery with TO_XIANGCE and the second the camera with
		// TO_ZHAOXIANGJI; both results arrive in onActivityResult.
		Util.showDialog(context, "选择图片方式", "相册", "拍照", new DialogButtonOnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_PICK, null);
				intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
				startActivityForResult(intent, TO_XIANGCE);
			}
		}, new DialogButtonOnClickListener() {
			@Override
			public void onClick(View v) {
				// The camera starts only when external storage reports MEDIA_MOUNTED; otherwise a
				// toast is shown and nothing is launched.
				if (!Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					ToastUtils.shortgmsg(context, "SD卡不可用！");
				} else {
					Intent camera = new Intent(
							MediaStore.ACTION_IMAGE_CAPTURE);
					startActivityForResult(camera, TO_ZHAOXIANGJI);
				}
			}
		});
	}

	private void bindViews() {
		et_add_for_instruction_title = (EditText) findViewById(R.id.et_add_for_instruction_title);
		et_add_for_instruction_content = (EditText) findViewById(R.id.et_add_for_instruction_content);
		hsv_pic = (HorizontalScrollView) findViewById(R.id.hsv_pic);
		ll_pic = (LinearLayout) findViewById(R.id.ll_pic);
		iv_take_photo = (ImageView) findViewById(R.id.iv_take_photo);
		tv_receive_unit = (TextView) findViewById(R.id.tv_receive_unit);
		iv_add_unit = (ImageView) findViewById(R.id.iv_add_unit);
		tv_reform = (TextView) findViewById(R.id.tv_reform);
		tv_decision = (TextView) findViewById(R.id.tv_decision);
		tv_personnel = (TextView) findViewById(R.id.tv_personnel);
		tv_key_project = (TextView) findViewById(R.id.tv_key_project);
		tv_capital = (TextView) findViewById(R.id.tv_capital);
		tv_other = (TextView) findViewById(R.id.tv_other);
		tv_submit_apply = (TextView) findViewById(R.id.tv_submit_apply);
		ll_type = (LinearLayout) findViewById(R.id.ll_type);
		ll_receive = (LinearLayout) findViewById(R.id.ll_receive);
		tv_save = (TextView) findViewById(R.id.tv_save);
	}

	private void fetchIntent() {
		// token falls back to null when none is stored; it is read once here and reused for every
		// request.
		token = SpUtils.getInstance(context).getString("token", null);
		apply_id = getIntent().getStringExtra("apply_id");
		status = getIntent().getStringExtra("status");
	}

	/**
	 * Gives single-selection highlighting: all six type buttons reset to black text on the white
	 * shape, then only the given view turns white on red.
	 */
	private void clearTV(TextView view) {
		tv_reform.setTextColor(getResources().getColor(R.color.font_black));
		tv_decision.setTextColor(getResources().getColor(R.color.font_black));
		tv_personnel.setTextColor(getResources().getColor(R.color.font_black));
		tv_key_project
				.setTextColor(getResources().getColor(R.color.font_black));
		tv_capital.setTextColor(getResources().getColor(R.color.font_black));
		tv_other.setTextColor(getResources().getColor(R.color.font_black));

		tv_reform.setBackground(getResources().getDrawable(
				R.drawable.base_shape5_white));
		tv_decision.setBackground(getResources().getDrawable(
				R.drawable.base_shape5_white));
		tv_personnel.setBackground(getResources().getDrawable(
				R.drawable.base_shape5_white));
		tv_key_project.setBackground(getResources().getDrawable(
				R.drawable.base_shape5_white));
		tv_capital.setBackground(getResources().getDrawable(
				R.drawable.base_shape5_white));
		tv_other.setBackground(getResources().getDrawable(
				R.drawable.base_shape5_white));

		view.setTextColor(getResources().getColor(R.color.white));
		view.setBackground(getResources().getDrawable(
				R.drawable.base_shape5_red));
	}

	@Override
	public void onReloadClick() {
		// Repeats the fetch of the item after a failed load.
		super.onReloadClick();
		getApply();
	}

	/**
	 * getapply请求
	 */
	private void getApply() {
		// GET on the base path plus "/" and apply_id, with the token header. loadStart runs before
		// sending, loadNonet follows a network failure, and loadNoData follows a non-200 code or
		// unparsable JSON.
		String url = ConstantUtils.getApply + "/" + apply_id;
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addHeader("Authorization", token);
		loadStart();
		httpUtils.send(HttpRequest.HttpMethod.GET, url, params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException exception,
							String message) {
						UtilLog.e("tag", message);
						ToastUtils.shortgmsg(context, "网络请求失败，请检查网络是否连接");
						loadNonet();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						loadSuccess();
						try {
							JSONObject jsonObject = new JSONObject(
									responseInfo.result);
							String errcode = jsonObject.getString("errcode");
							String msg = jsonObject.getString("msg");
							UtilLog.e("tag", responseInfo.result);
							// On code 200, msg holds the item itself as JSON for JsonUtils.ToGson;
							// otherwise msg is the error text shown in the toast.
							if (Integer.parseInt(errcode) == 200) {
								// Kept in the field so the delete handler in addPicView can map a
								// URL back to its apply_mime_id.
								getApply = JsonUtils.ToGson(msg,
										GetApply.class);
								parseData(getApply);
							} else {
								ToastUtils.shortgmsg(context, msg);
								loadNoData();
							}
						} catch (JSONException e) {
							e.printStackTrace();
							loadNoData();
						}
					}
				});
	}

	private void parseData(GetApply getApply) {
		et_add_for_instruction_title.setText(getApply.apply.title);
		et_add_for_instruction_content.setText(getApply.apply.des);
		apply_type_id = getApply.apply.apply_type_id;
		tv_receive_unit.setText(getApply.apply.receive_unit_name);
		receive_unit_id = getApply.apply.receive_unit; // 接收单位的ID
		// Moves the highlight to the fetched type's button; a code outside "1" to "6" keeps the
		// current highlight while apply_type_id still holds the fetched value.
		if ("1".equals(apply_type_id))
			clearTV(tv_reform);
		else if ("2".equals(apply_type_id))
			clearTV(tv_decision);
		else if ("3".equals(apply_type_id))
			clearTV(tv_personnel);
		else if ("4".equals(apply_type_id))
			clearTV(tv_key_project);
		else if ("5".equals(apply_type_id))
			clearTV(tv_capital);
		else if ("6".equals(apply_type_id))
			clearTV(tv_other); // 请示类型
		// Stored files go through addFileView, not addPicView, so they join ll_pic but never
		// picList and are not uploaded again.
		if ((getApply.apply.files != null) && (getApply.apply.files.size() > 0)) {
			for (int i = 0; i < getApply.apply.files.size(); i++) {
				addFileView(getApply.apply.files.get(i));
			}
		}
		if (!TextUtils.isEmpty(getApply.apply.receive_unit)) {
			receive_unit_id = getApply.apply.receive_unit;
		}
		// For status "9" or "10" the page is retitled and the save button hidden, leaving only
		// submit; canChange also blocks type and unit changes in these states.
		if ("9".equals(status) || "10".equals(status)) {
			setBaseTitle("重新申请");
			tv_save.setVisibility(View.GONE);
		}
	}

	/**
	 * Shows one stored file in ll_pic with an icon for its type, and wires delete and open.
	 * file.type must be a decimal integer string because it is parsed to choose the view layout.
	 */
	private void addFileView(final GetApply.Apply.File file) {
		final ArrayList<String> urllist = new ArrayList<String>();
		final ArrayList<String> namelist = new ArrayList<String>();
		urllist.add(file.mime);
		namelist.add(file.name);
		final View view = AddViewToLinearLayout.addView(context,
				Integer.parseInt(file.type), file.mime);
		// Type "1" keeps the thumbnail. Every other value replaces the image of child 0, which
		// relies on the view built for that type being a RelativeLayout whose first child is an
		// ImageView.
		if (file.type.equals("1")) {
		} else if (file.type.equals("2")) {
			((ImageView) ((RelativeLayout) view).getChildAt(0)).setImageDrawable(getResources().getDrawable(R.drawable.history_mp3));
		} else if (file.type.equals("3")) {
			((ImageView) ((RelativeLayout) view).getChildAt(0)).setImageDrawable(getResources().getDrawable(R.drawable.history_wav));
		} else if (file.type.equals("4")) {
			((ImageView) ((RelativeLayout) view).getChildAt(0)).setImageDrawable(getResources().getDrawable(R.drawable.history_doc));
		} else if (file.type.equals("5")) {
			((ImageView) ((RelativeLayout) view).getChildAt(0)).setImageDrawable(getResources().getDrawable(R.drawable.history_pdf));
		} else {
			((ImageView) ((RelativeLayout) view).getChildAt(0)).setImageDrawable(getResources().getDrawable(R.drawable.history_xls));
		}
		// The tag is the child count before adding, which is this view's position; for example, it
		// is 2 when two views are already shown.
		view.setTag(ll_pic.getChildCount());
		ll_pic.addView(view);
		view.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(final View v) {
				Util.showDialog(context, "是否删除?", "是", "否", new DialogButtonOnClickListener() {
					@Override
					public void onClick(View v) {
						int index = (Integer) view.getTag();
						// Deleting removes only the view and queues apply_mime_id in fileIds;
						// nothing is sent until creatApply, and the remaining tags are renumbered
						// by position.
						ll_pic.removeView(view);
						fileIds.add(Integer.parseInt(file.apply_mime_id));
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
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens by type: "1" shows this single URL in the picture viewer and "5" opens the
				// PDF activity with the file's id. "2", "3", "4" or any other value open the file
				// list with codes 2, 1, 3 and 5 respectively.
				if (file.type.equals("1")) {
					Intent intent = new Intent(context, PicFullScreenShowActivity.class);
					Bundle bundle = new Bundle();
					List<String> list = new ArrayList<String>();
					list.add(file.mime);
					bundle.putSerializable("imgPath", (Serializable) list);
					bundle.putInt("startIndex", 0);
					intent.putExtras(bundle);
					startActivity(intent);
				} else if (file.type.equals("2")) {
					Util.openFileListActivity(context, 2, urllist, namelist);
				} else if (file.type.equals("3")) {
					Util.openFileListActivity(context, 1, urllist, namelist);
				} else if (file.type.equals("4")) {
					Util.openFileListActivity(context, 3, urllist, namelist);
				} else if (file.type.equals("5")) {
					Intent intent = new Intent(context,
							MivaNorPdfActivity.class);
					intent.putExtra("url_path", file.mime);
					intent.putExtra("pdf_name", file.name);
					intent.putExtra("mime_id", file.apply_mime_id);
					intent.putExtra("modulel", "2");
					intent.putExtra("cando_pdf", true);
					startActivity(intent);
				} else {
					Util.openFileListActivity(context, 5, urllist, namelist);
				}
			}
		});
	}

	private boolean canChange() {
		// Edits are refused only for an existing item whose status is "9" or "10"; new items and
		// other statuses stay editable. Adding pictures, saving and submitting do not consult this
		// check.
		if (apply_id != null && ("9".equals(status) || "10".equals(status))) {
			ToastUtils.shortgmsg(context, "该状态下不可修改");
			return false;
		} else
			return true;
	}
}
