/*
 * Shows the signed-in user's profile and lets the user replace the avatar. The token comes from
 * SpUtils and must be set before getData, which sends a GET to getMe, parses the body into
 * GetMeInfo and hands it to initPage through the info field. Tapping the avatar row opens an
 * album-or-camera dialog. onActivityResult then POSTs the chosen file as multipart "head" to
 * updateHead. A successful upload sets RESULT_OK for the caller and calls getData again to redraw
 * the page.
 */
package com.mivanor.css.ui.MyPager;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.mivanor.css.R;
import com.mivanor.css.bean.GetMeInfo;
import com.mivanor.css.bean.UserInfo;
import com.mivanor.css.listener.DialogButtonOnClickListener;
import com.mivanor.css.ui.BaseActivity;
import com.mivanor.css.utils.AlbumUtils;
import com.mivanor.css.utils.ConstantUtils;
import com.mivanor.css.utils.JsonUtils;
import com.mivanor.css.utils.SpUtils;
import com.mivanor.css.utils.ToastUtils;
import com.mivanor.css.utils.Util;
import com.mivanor.css.view.CircleImageView;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonInfo extends BaseActivity implements View.OnClickListener {

	public static final String IMAGE_UNSPECIFIED = "image/*";
	public static final int PHOTO_RESULT = 2;
	public static final int PHOTO_ZOOM = 0;
	public static final int TAKE_PHOTO = 1;

	private RelativeLayout rl_user_pic;
	private Intent intent;
	private String token;
	private GetMeInfo info;
	private Uri selectedImage;
	private CircleImageView civ_user_pic;
	private TextView tv_shenfen, tv_phone, tv_user_name, tv_department_name,
			tv_department_position;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setViewTitleAndLoad(R.layout.my_personal_information);

		// fetchIntent and initDatas both load the token. getData below relies on it already being
		// in the token field, because it sends the field as the Authorization header.
		fetchIntent();
		// Views must be bound before bindListener, which attaches the click handler to
		// rl_user_pic.
		bindViews();
		bindListener();
		initDatas();

		getData();
	}

	private void bindViews() {
		rl_user_pic = (RelativeLayout) findViewById(R.id.rl_user_pic);
		civ_user_pic = (CircleImageView) findViewById(R.id.civ_user_pic);
		tv_user_name = (TextView) findViewById(R.id.tv_user_name);
		tv_shenfen = (TextView) findViewById(R.id.tv_shenfen);
		tv_phone = (TextView) findViewById(R.id.tv_phone);
		tv_department_name = (TextView) findViewById(R.id.tv_department_name);
		tv_department_position = (TextView) findViewById(R.id.tv_department_position);
	}

	private void fetchIntent() {
		SpUtils spUtils = SpUtils.getInstance(context); // 初始化
		token = spUtils.getString("token", null);
	}

	private void initDatas() {
		SpUtils spUtils = SpUtils.getInstance(context); // 初始化
		token = spUtils.getString("token", null);
		setBaseTitle("个人信息");
	}

	private void bindListener() {

		rl_user_pic.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				ShowImagePicker();

			}
		});
	}

	/**
	 * Builds request codes by offset: album picks use index + 200 and camera shots use index +
	 * 100. For example, index 3 gives 203 or 103.
	 */
	private void showUpdateImg(final int index) {
		Util.showDialog(context, "选择图片方式？", "相册",
				"拍照", new DialogButtonOnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(Intent.ACTION_PICK);
						intent.setType("image/*");
						startActivityForResult(intent, index + TO_XIANCE_START_INDEX);
					}
				}, new DialogButtonOnClickListener() {
					@Override
					public void onClick(View v) {
						if (Environment.getExternalStorageState().equals(
								Environment.MEDIA_MOUNTED)) {
							Intent getImageByCamera = new Intent(
									"android.media.action.IMAGE_CAPTURE");
							startActivityForResult(getImageByCamera,
									index + TO_ZHAOXIANG_STATE_INDEX);
						} else {
							Toast.makeText(getApplicationContext(), "请确认已经插入SD卡",
									Toast.LENGTH_LONG).show();
						}
					}
				});
	}

	/***
	 * 头像上传相册和拍照【start】
	 */
	private static final int TO_XIANGCE = 11; // 相册
	/**
	 * The request codes 11 and 13 are the ones onActivityResult matches for album and camera
	 * results.
	 */
	private static final int TO_ZHAOXIANGJI = 13; // 照相机
	private final int TO_XIANCE_START_INDEX = 200;
	private final int TO_ZHAOXIANG_STATE_INDEX = 100;
	private String imageDir;

	// 选择图片方式对话框
	private void ShowImagePicker() {
		// The first button opens the gallery picker and the second opens the camera. Each result
		// comes back through onActivityResult with its own request code.
		Util.showDialog(context, "选择图片方式？", "相册",
				"拍照", new DialogButtonOnClickListener() {

					@Override
					public void onClick(View v) {

						// 打开本地相册
						Intent intent = new Intent(Intent.ACTION_PICK);
						intent.setType("image/*");
						startActivityForResult(intent, TO_XIANGCE);

					}
				}, new DialogButtonOnClickListener() {

					@Override
					public void onClick(View v) {

						// 打开照相机拍照
						if (Environment.getExternalStorageState().equals(
								Environment.MEDIA_MOUNTED)) {
							// Reached only when external storage reports MEDIA_MOUNTED. Otherwise
							// a long toast asks the user to insert an SD card.
							Intent getImageByCamera = new Intent(
									"android.media.action.IMAGE_CAPTURE");
							startActivityForResult(getImageByCamera,
									TO_ZHAOXIANGJI);
						} else {
							Toast.makeText(getApplicationContext(), "请确认已经插入SD卡",
									Toast.LENGTH_LONG).show();
						}

					}
				});

	}

	// 关于图片的操作在其onActivityResult()中通过requestCode，resultCode和data（用来存放相关数据）来确定的。

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Cancelled or failed picks return without touching the avatar or uploading.
		if (resultCode == RESULT_OK) {
			String picturePath;
			if (requestCode == TO_XIANGCE) {
				// 获取相册路径
				picturePath = AlbumUtils.getAlbumPath(data, context);
				BitmapFactory.Options options = new BitmapFactory.Options();
				// inSampleSize 2 decodes at half width and half height, so a 4000x3000 photo
				// becomes 2000x1500 for the preview.
				options.inSampleSize = 2;
				if (picturePath != null) {
					// The upload runs asynchronously, so the preview set on the next line appears
					// before the server answers, whether or not the upload succeeds.
					updataUserPic(picturePath);
				}
				civ_user_pic.setImageBitmap(BitmapFactory.decodeFile(picturePath, options));
			} else if (requestCode == TO_ZHAOXIANGJI) {
				// 获取相机图片路径
				picturePath = AlbumUtils.getPhoto(data, context);
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inSampleSize = 2;
				// Any exception raised while building or sending this request is printed and
				// swallowed, so the preview below still runs.
				try {
					String token = SpUtils
							.getInstance(getApplicationContext()).getString(
									"token", null);
					HttpUtils httpUtils = new HttpUtils();
					RequestParams requestParams = new RequestParams();
					requestParams.addHeader("Authorization", token);
					requestParams.addBodyParameter("head", new File(
							picturePath));
					httpUtils.send(HttpRequest.HttpMethod.POST, ConstantUtils.updateHead,
							requestParams, new RequestCallBack<String>() {

								@Override
								public void onFailure(HttpException arg0,
										String arg1) {
									Toast.makeText(getApplicationContext(), "上传失败",
											Toast.LENGTH_SHORT).show();
								}

								@Override
								public void onSuccess(
										ResponseInfo<String> arg0) {

									JSONObject json;
									try {
										json = new JSONObject(arg0.result);
										String errcode = json
												.getString("errcode");
										json.getString("msg");
										// Only errcode "200" shows a toast here. A body that is
										// not JSON, or lacks errcode or msg, shows "上传失败".
										if (errcode.equals("200")) {
											Toast.makeText(
													getApplicationContext(),
													"上传成功",
													Toast.LENGTH_SHORT).show();
											// Hands the launching intent back with RESULT_OK so
											// the parent activity can tell that the avatar
											// changed.
											setResult(RESULT_OK, getIntent());
											getData();
										}

									} catch (JSONException e) {
										e.printStackTrace();
										Toast.makeText(getApplicationContext(), "上传失败",
												Toast.LENGTH_SHORT).show();
									}

								}
							});
				} catch (Exception e) {
					e.printStackTrace();
				}

				civ_user_pic.setImageBitmap(BitmapFactory.decodeFile(picturePath, options));
			}
		}
	}

	/**
	 * Reloads the token from SpUtils into the field, then posts the file with the token as the
	 * Authorization header. An errcode of "200" shows a success toast, sets RESULT_OK and
	 * refetches the page. Any other errcode shows the server's msg. A network failure, or a body
	 * that is not JSON or lacks errcode or msg, shows "上传失败".
	 */
	private void updataUserPic(String sourcePath) {
		SpUtils spUtils = SpUtils.getInstance(context); // 初始化
		token = spUtils.getString("token", null);
		HttpUtils httpUtils = new HttpUtils();
		RequestParams requestParams = new RequestParams();
		requestParams.addHeader("Authorization", token);
		requestParams.addBodyParameter("head", new File(sourcePath));
		httpUtils.send(HttpRequest.HttpMethod.POST, ConstantUtils.updateHead, requestParams,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						ToastUtils.imgmsg(context, "上传失败", false);
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {

						JSONObject json;
						try {
							json = new JSONObject(arg0.result);
							String errcode = json.getString("errcode");
							String msg = json.getString("msg");
							if (errcode.equals("200")) {
								ToastUtils.imgmsg(context, "上传成功", true);
								// setResult()可以向父Activity返回参数
								Intent result_Intent = PersonInfo.this.getIntent();
								setResult(RESULT_OK, result_Intent);
								getData();
							} else {
								ToastUtils.imgmsg(context, msg, false);
							}

						} catch (JSONException e) {
							e.printStackTrace();
							ToastUtils.imgmsg(context, "上传失败", false);
						}

					}
				});
	}

	/**
	 * loadStart shows the loading state. A network failure or a non-200 errcode switches to the
	 * no-network view, whose reload button calls onReloadClick and so this method again.
	 */
	private void getData() {
		loadStart();
		HttpUtils httpUtils = new HttpUtils();
		RequestParams requestParams = new RequestParams();
		requestParams.addHeader("Authorization", token);
		httpUtils.send(HttpRequest.HttpMethod.GET, ConstantUtils.getMe, requestParams,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						Toast.makeText(context, "网络访问失败，请检查网络连接",
								Toast.LENGTH_LONG).show();
						loadNonet();
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {

						// loadSuccess is called before the body is checked. A non-200 errcode or a
						// JSON error then replaces it with loadNonet.
						loadSuccess();
						try {
							JSONObject json = new JSONObject(arg0.result);
							String errcode = json.getString("errcode");
							if (Integer.parseInt(errcode) == 200) {

								String result = arg0.result;
								Log.i("tag", result);
								Gson gson = new Gson();
								// The whole body, not just msg, is mapped onto GetMeInfo. initPage
								// then reads the user through getMsg().getUser().
								info = gson.fromJson(result, GetMeInfo.class);
								initPage();

							} else {
								Toast.makeText(context, "网络访问失败，请检查网络连接",
										Toast.LENGTH_LONG).show();
								loadNonet();
							}
						} catch (JSONException e) {
							e.printStackTrace();
							loadNonet();
						}

					}
				});
	}

	/**
	 * Retrying from the no-network view repeats the same getMe request with the current token.
	 */
	@Override
	public void onReloadClick() {
		super.onReloadClick();
		getData();
	}

	/**
	 * Only the avatar comes from the getMe response. It is loaded from the user_pic URL, with
	 * employee_avatar1 as both placeholder and failure image, and that URL is cached under
	 * "user_pic". Name, phone, identity and departments come from the "userinfo" JSON kept in
	 * SpUtils.
	 */
	private void initPage() {
		BitmapUtils bitmapUtils = new BitmapUtils(context);
		bitmapUtils.configDefaultLoadingImage(R.drawable.employee_avatar1);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.employee_avatar1);
		bitmapUtils.display(civ_user_pic, info.getMsg().getUser().getUser_pic());
		SpUtils spUtils = SpUtils.getInstance(context); // 初始化
		String userstr = spUtils.getString("userinfo", null);
		if (info.getMsg().getUser().getUser_pic() != null) {
			spUtils.save("user_pic", info.getMsg().getUser().getUser_pic());
		}
		// When the cached "userinfo" string cannot be turned into a UserInfo, the method returns
		// and the text fields keep their layout values.
		UserInfo userInfo = JsonUtils.ToGson(userstr, UserInfo.class);
		if (userInfo == null) {
			return;
		}
		// The "" + concatenation shows a null field as the text "null" rather than failing.
		tv_phone.setText("" + userInfo.user.loginid);
		tv_shenfen.setText("" + userInfo.user.identity_code);
		tv_user_name.setText("" + userInfo.user.name);
		if (userInfo != null & (userInfo.departments != null)) {
			if (userInfo.departments.size() > 0) {
				StringBuilder names = new StringBuilder();
				StringBuilder positions = new StringBuilder();
				// Names and positions are built in parallel with the same newline breaks, so line
				// i of each view belongs to department i. Two departments "Sales" and "IT" give
				// "Sales\nIT".
				for (int i = 0; i < userInfo.departments.size(); i++) {
					if (i > 0) {
						names.append("\n");
						positions.append("\n");
					}
					names.append("" + userInfo.departments.get(i).department_name);
					positions.append("" + userInfo.departments.get(i).position_name);

				}
				tv_department_name.setText(names.toString());
				tv_department_position.setText(positions.toString());

			}
		}

	}
	

}
