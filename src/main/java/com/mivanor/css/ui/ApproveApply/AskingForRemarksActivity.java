/*
 * Lets a user write a remark on an application, attach photos from the gallery or camera, and
 * upload both in one multipart request whose endpoint depends on the "reason_type" intent extra.
 * onCreate reads the intent extras and stored values, finds the views, attaches listeners, then
 * sets the title from reason_type. onRight1Click later branches on that same reason_type to one of
 * four sender methods. Picked photos are appended to picList and shown as thumbnails in ll_file,
 * and each thumbnail's tag holds its index in picList. When the server answers with an "errcode"
 * of "200", each sender returns RESULT_OK and closes the page.
 */
package com.mivanor.css.ui.ApproveApply;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.lidroid.xutils.BitmapUtils;
import com.mivanor.css.R;
import com.mivanor.css.listener.DialogButtonOnClickListener;
import com.mivanor.css.ui.BaseActivity;
import com.mivanor.css.ui.PicFullScreenShowActivity;
import com.mivanor.css.utils.AlbumUtils;
import com.mivanor.css.utils.ConstantUtils;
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

import org.json.JSONObject;

/***
 * 管理员审核申请流程的备注页面
 * **/
public class AskingForRemarksActivity extends BaseActivity {
	private LinearLayout ll_file;
	private ImageView iv_take_photo;
	private EditText et_reason;
	private LinearLayout ll_tijiao;
	private TextView tv_tijiao;
	private ImageView iv_tijiao;
	private LinearLayout ll_pic;
	/**
	 * Sent as "apply_id" by every sender.
	 */
	private String apply_id;
	/**
	 * Expected to be "1" to "8"; it picks both the title in initData and the sender in
	 * onRight1Click. With any other value or null, no title is set and the finish button sends
	 * nothing.
	 */
	private String reason_type;
	private String status;
	private String approve_status;
	/**
	 * Replaced in fetchIntent by the caller's list, which is then handed to LeaderListActivity
	 * when picking a submitter.
	 */
	private ArrayList<String> user_ids = new ArrayList<String>();
	private String apply_unit_id;
	private String department_level;
	/**
	 * Set only from the TIJIAOREN result, together with approve_position_id; applyCirculation
	 * refuses types 4 and 5 while either one is null.
	 */
	private String tijiao_user_id;
	private String approve_position_id;
	private String token;
	/**
	 * Request codes that onActivityResult uses to tell the gallery, camera and submitter-picker
	 * results apart.
	 */
	private static final int TO_XIANGCE = 1;
	private static final int TO_ZHAOXIANGJI = 2;
	private static final int TIJIAOREN = 3;
	/**
	 * Photo paths in the order they were added; thumbnail tags index into this list, and entries
	 * starting with "http" are never uploaded.
	 */
	private List<String> picList = new ArrayList<String>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setViewTitleAndLoad(R.layout.activity_asking_for_remarks);
		// fetchIntent must run before initData, because initData reads reason_type; bindViews must
		// run before bindListener, which attaches listeners to the views it finds.
		fetchIntent();
		bindViews();
		bindListener();
		initData();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed results are ignored for all three request codes.
		if (resultCode== RESULT_OK) {
			String path;
			switch (requestCode) {
			case TO_XIANGCE:// 从相册选取图片
				path = AlbumUtils.getAlbumPath(data, context);
				addExecutePicView(path);
				break;
			case TO_ZHAOXIANGJI:// 启动拍照
				String photoPath = AlbumUtils.getPhoto(data, context);
				addExecutePicView(photoPath);
				break;
			case TIJIAOREN:
				// The ids change only when the picker returned a name, so an earlier selection
				// survives a result without one.
				if(data.getStringExtra("user_name") != null){
					tv_tijiao.setText(data.getStringExtra("user_name"));
					tijiao_user_id = data.getStringExtra("user_id");
					approve_position_id = data.getStringExtra("approve_position_id");
				}
				break;
			}
		}
	}
	private void bindListener(){
		iv_take_photo.setOnClickListener(this);
		ll_tijiao.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch(v.getId()){
		case R.id.iv_take_photo:
			showImageViewPicker();
			break;
		case R.id.ll_tijiao://选择提交人
			// Opens the leader picker with the known user_ids; the choice comes back to
			// onActivityResult under TIJIAOREN.
			Intent intent =new Intent(context,LeaderListActivity.class);
			intent.putExtra("isSingle", true);
			intent.putStringArrayListExtra("user_ids",user_ids);
			startActivityForResult(intent,TIJIAOREN);
			break;
		}
		
	}
	@Override
	public void onRight1Click() {
		super.onRight1Click();
		// An empty remark blocks every type. Types 2 and 3 both call rejectApply with the caller's
		// status, so the server can tell them apart only by that status. Types 4 to 7 share
		// applyCirculation, which branches on reason_type itself.
		if(!StringUtil.isNullOrEmpty(et_reason.getText().toString())){
			if("1".equals(reason_type)){
				applyRemarks();
			}else if("2".equals(reason_type)){
				rejectApply(status,et_reason.getText().toString());//提交退件申请
			}else if("3".equals(reason_type)){
				rejectApply(status,et_reason.getText().toString());//提交驳回
			}else if("4".equals(reason_type)){
				applyCirculation();//提交给市领导
			}else if("5".equals(reason_type)){//提出意见
				applyCirculation();
			}else if("6".equals(reason_type)){//通过批注
				applyCirculation();
			}else if("7".equals(reason_type)){//驳回批注
				applyCirculation();
			}else if("8".equals(reason_type)){//归档
				confirmApply();
			}
		}else{
			ToastUtils.shortgmsg(context, "备注不能为空");
		}
	}
	
	private void initData() {
		if("1".equals(reason_type)){
			setBaseTitle("添加备注");
		}else if("2".equals(reason_type)){
			setBaseTitle("退件");
		}else if("3".equals(reason_type)){
			setBaseTitle("驳回");
		}else if("4".equals(reason_type)){
			setBaseTitle("提交给市领导");
			// Only types 4 and 5 show the submitter row; these are the types for which
			// applyCirculation demands a submitter.
			ll_tijiao.setVisibility(View.VISIBLE);
		}else if("5".equals(reason_type)){
			setBaseTitle("提出意见");
			ll_tijiao.setVisibility(View.VISIBLE);
		}else if("6".equals(reason_type)){
			setBaseTitle("通过批注");
		}else if("7".equals(reason_type)){
			setBaseTitle("驳回批注");
		}else if("8".equals(reason_type)){
			setBaseTitle("归档详情");
		}
		// The finish button is labelled for every type, including unknown ones.
		setRight1Text("完成");
		
	}
	/****
	 * 找控件
	 * **/
	private void bindViews() {
		et_reason=(EditText) findViewById(R.id.et_reason);
		ll_file = (LinearLayout) findViewById(R.id.ll_file);//执行情况图片容器
		iv_take_photo = (ImageView) findViewById(R.id.iv_take_photo);//拍照按钮
		ll_tijiao =(LinearLayout) findViewById(R.id.ll_tijiao);
		tv_tijiao =(TextView) findViewById(R.id.tv_tijiao);
		iv_tijiao =(ImageView) findViewById(R.id.iv_tijiao);
		ll_pic =(LinearLayout) findViewById(R.id.ll_pic);
	}
	/****
	 * 取参数
	 * ***/
	private void fetchIntent() {
		department_level=SpUtils.getInstance(context).get("DEPARTMENT_LEVEL",null);
		apply_id=getIntent().getStringExtra("apply_id");
		token=SpUtils.getInstance(context).get("token",null);
		reason_type=getIntent().getStringExtra("reason_type");
		status=getIntent().getStringExtra("status");
		// Overwrites the empty list set at declaration with the list the caller sent.
		user_ids=getIntent().getStringArrayListExtra("user_ids");
		apply_unit_id=getIntent().getStringExtra("apply_unit_id");
		approve_status=getIntent().getStringExtra("approve_status");
		UtilLog.e("tag",department_level+"--");
	}
	// 拍照（或执行情况图片）添加到视图
	private void addExecutePicView(final String picPath) {
		// 添加到任务执行情况图片集合里面
		picList.add(picPath);

		// A new BitmapUtils is built for each added picture, with a placeholder shown while
		// loading and on failure.
		BitmapUtils bitmapUtils = new BitmapUtils(context);
		View view = LayoutInflater.from(context).inflate(R.layout.base_item_add_view, null);
		ImageView iv = (ImageView) view.findViewById(R.id.iv_task_content);
		ImageView iv_mark = (ImageView) view.findViewById(R.id.iv_is_upload_sign);
		// Thumbnails are 60 dp square with a 10 dp right gap, converted to pixels for this screen.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(Util.dip2px(context, 60), Util.dip2px(context, 60));
		params.rightMargin=Util.dip2px(context, 10);
		iv_mark.setVisibility(View.GONE);
		iv.setScaleType(ImageView.ScaleType.FIT_XY);
		// The tag is this picture's position in picList: the third photo added gets tag 2.
		view.setTag(picList.size() - 1);
		// 配置默认的逻辑和加载失败的图片
		bitmapUtils.configDefaultLoadingImage(R.drawable.history_jpg);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.history_jpg);

		// Loads the image from the local path into the thumbnail.
		bitmapUtils.display(iv, picPath);
		// 长按事件
		view.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {

				// 删除图片，先从集合中移除，再删除视图
				Util.showDialog(context, "是否删除?", "是", "否",
						new DialogButtonOnClickListener() {

							@Override
							public void onClick(View v) {
								// 从图片集合中移除
								int index = (Integer) view.getTag();
								// getTag returns an Integer, which is unboxed, so remove(int)
								// removes by position rather than by value.
								picList.remove(index);

								// 删除视图，并且更改标签
								ll_file.removeView(view);
								// Renumbers the remaining thumbnails so their tags again match
								// picList positions: removing tag 1 of three moves the old tag 2
								// view to child 1, and it is retagged 1. This relies on ll_file
								// holding only these thumbnails, in picList order.
								for (int i = 0; i < ll_file
										.getChildCount(); i++) {
									ll_file.getChildAt(i).setTag(i);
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

				int index = (Integer) v.getTag();

				List<String> list = new ArrayList<String>();
				// The viewer gets a one-element list holding the tapped picture, so startIndex is
				// always 0.
				list.add(picList.get(index));
				bundle.putSerializable("imgPath", (Serializable) list);
				bundle.putInt("startIndex", 0);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
		ll_file.addView(view);
	}
	// 显示选择图片的对话框
	private void showImageViewPicker() {

		// 提示选择图片的方式的对话框
		Util.showDialog(context, "选择图片方式", "相册", "拍照",
				new DialogButtonOnClickListener() {

					@Override
					public void onClick(View v) {
						// 从相册获取图片
						Intent intent = new Intent(Intent.ACTION_PICK, null);
						intent.setDataAndType(
								MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
								"image/*");
						// The picked image comes back to onActivityResult under TO_XIANGCE.
						startActivityForResult(intent, TO_XIANGCE);
					}
				}, new DialogButtonOnClickListener() {

					@Override
					public void onClick(View v) {
						// 首先判断SD卡是否可用
						if (!Environment.getExternalStorageState().equals(
								Environment.MEDIA_MOUNTED)) {
							// Without mounted external storage, the camera is not started.
							ToastUtils.shortgmsg(context, "SD卡不可用！");
							return;
						}
						// 拍照
						Intent intent = new Intent(
								MediaStore.ACTION_IMAGE_CAPTURE);

						// The capture result comes back under TO_ZHAOXIANGJI and is read by
						// AlbumUtils.getPhoto.
						startActivityForResult(intent, TO_ZHAOXIANGJI);
					}
				});
	}
	/****
	 *退件/驳回--提交理由和图片
	 * ****/
	private void rejectApply(String status,String describe) {
		// Sends the caller's status with the remark as "describe"; this path serves both type 2
		// and type 3.
		HashMap<String, String> map =new HashMap<String, String>();
		final String token=SpUtils.getInstance(context).getString("token", null);
		map.put("apply_id", apply_id);
		map.put("status", status);
		map.put("describe", describe);
		final ArrayList<File> addfiles = new ArrayList<File>();
		// Only local paths are uploaded, all under the "file" part name; paths starting with
		// "http" are skipped.
		for(int i=0;i<picList.size();i++){
			if(picList.get(i).startsWith("http")){
			}else{
				addfiles.add(new File(picList.get(i)));
			}
		}
		// The progress dialog stays up until one of the two callbacks dismisses it.
		final Dialog dialog=Util.createProgressDialog(context, "正在上传...");
		Util.showDialog(dialog, context);
		// Each send builds its own queue, and both callbacks stop it once the single request has
		// finished.
		final RequestQueue mQueue = Volley.newRequestQueue(context);
		MultipartRequest request = new MultipartRequest(ConstantUtils.rejectApply,
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						dialog.dismiss();
						mQueue.stop();
						ToastUtils.shortgmsg(context, "请检查网络连接是否异常");
					}
				}, new Response.Listener<Object>() {

					@Override
					public void onResponse(Object response) {
						UtilLog.e("tag", "返回的结果"+ response);
						// The dialog is dismissed before parsing, so a malformed response cannot
						// leave it showing. Parse errors show a message and the page stays open.
						dialog.dismiss();
						mQueue.stop();
						try {
							JSONObject json=new JSONObject(response.toString());
							// getString throws when "errcode" is missing, which lands in the
							// parse-error toast; optString gives an empty message instead of
							// throwing.
							String str=json.getString("errcode");
							String msg=json.optString("msg");
							if ("200".equals(str)) {
								ToastUtils.shortgmsg(context, "上传成功");
								// Hands the launching intent back as result data, so the caller
								// gets its own extras back along with RESULT_OK.
								Intent intent=getIntent();
								setResult(RESULT_OK, intent);
								finish();
							}else{
								ToastUtils.shortgmsg(context, msg);
							}
						} catch (Exception e) {
							ToastUtils.shortgmsg(context, "数据解析异常");
						}
					}

				}, "file", addfiles, map) {

			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String> headers = new HashMap<String, String>();
				// The Authorization header carries the token read from SpUtils when this send
				// began; it is final so this anonymous subclass can read it.
				headers.put("Authorization", token);
				return headers;
			}
		};
		// 10-second timeout with zero retries, so a slow server leads once to the error callback
		// and the upload is not sent again.
		request.setRetryPolicy(new DefaultRetryPolicy(10 * 1000, 0, 1.0f));
		mQueue.add(request);
	}
	/****
	 *归档详情--确认申请
	 * ****/
	private void confirmApply() {
		// Archives the application; only the remark and the local photos are sent with apply_id.
		HashMap<String, String> map =new HashMap<String, String>();
		final String token=SpUtils.getInstance(context).getString("token", null);
		map.put("apply_id", apply_id);
		if(!TextUtils.isEmpty(et_reason.getText().toString())){
			// The remark is trimmed before it is sent as "describe".
			map.put("describe", et_reason.getText().toString().trim());
		}
		final ArrayList<File> addfiles = new ArrayList<File>();
		for(int i=0;i<picList.size();i++){
			if(picList.get(i).startsWith("http")){
			}else{
				addfiles.add(new File(picList.get(i)));
			}
		}
		final Dialog dialog=Util.createProgressDialog(context, "正在上传...");
		Util.showDialog(dialog, context);
		final RequestQueue mQueue = Volley.newRequestQueue(context);
		MultipartRequest request = new MultipartRequest(ConstantUtils.confirmApply,
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// Unlike the other senders, this one also logs the Volley error before
						// showing the network toast.
						UtilLog.e("tag", "error"+error.toString());
						dialog.dismiss();
						mQueue.stop();
						ToastUtils.shortgmsg(context, "请检查网络连接是否异常");
					}
				}, new Response.Listener<Object>() {
					@Override
					public void onResponse(Object response) {
						UtilLog.e("tag", "返回的结果"+ response);
						dialog.dismiss();
						mQueue.stop();
						try {
							JSONObject json=new JSONObject(response.toString());
							String str=json.getString("errcode");
							String msg=json.optString("msg");
							if ("200".equals(str)) {
								ToastUtils.shortgmsg(context, "上传成功");
								Intent intent=getIntent();
								setResult(RESULT_OK, intent);
								finish();
							}else{
								ToastUtils.shortgmsg(context, msg);
							}
						} catch (Exception e) {
							ToastUtils.shortgmsg(context, "数据解析异常");
						}
					}
				}, "file", addfiles, map) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String> headers = new HashMap<String, String>();
				headers.put("Authorization", token);
				return headers;
			}
		};
		request.setRetryPolicy(new DefaultRetryPolicy(10 * 1000, 0, 1.0f));
		mQueue.add(request);
	}
	/****
	 *提交给领导或提交批注意见
	 * ****/
	private void applyCirculation() {
		HashMap<String, String> map =new HashMap<String, String>();
		final String token=SpUtils.getInstance(context).getString("token", null);
		map.put("apply_id", apply_id);
		// Types 6 and 7 are sent without a submitter; types 4 and 5 must have both ids from the
		// picker, or the send stops with a toast.
		if("6".equals(reason_type)||"7".equals(reason_type)){
		}else{
			if(tijiao_user_id == null){
				ToastUtils.shortgmsg(context, "必须选择提交人");
				return;
			}else{
				map.put("user_id", tijiao_user_id);
			}
			if(approve_position_id==null){
				ToastUtils.shortgmsg(context, "必须选择提交人");
				return;
			}else{
				map.put("approve_position_id", approve_position_id);
			}
		}
		
		// approve_status is forwarded only when the caller supplied it in the intent.
		if(approve_status != null){
			map.put("approve_status", approve_status);
		}
		if(!TextUtils.isEmpty(et_reason.getText().toString())){
			// For this endpoint the remark goes under "approve_view".
			map.put("approve_view", et_reason.getText().toString().trim());
		}
		UtilLog.e("tag",apply_id+"----"+approve_position_id+"--"+tijiao_user_id+"--"+approve_status);
		final ArrayList<File> addfiles = new ArrayList<File>();
		for(int i=0;i<picList.size();i++){
			if(picList.get(i).startsWith("http")){
			}else{
				addfiles.add(new File(picList.get(i)));
			}
		}
		final Dialog dialog=Util.createProgressDialog(context, "正在上传...");
		Util.showDialog(dialog, context);
		final RequestQueue mQueue = Volley.newRequestQueue(context);
		MultipartRequest request = new MultipartRequest(ConstantUtils.applyCirculation,
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						dialog.dismiss();
						mQueue.stop();
						ToastUtils.shortgmsg(context, "请检查网络连接是否异常");
					}
				}, new Response.Listener<Object>() {

					@Override
					public void onResponse(Object response) {
						UtilLog.e("tag", "返回的结果"+ response);
						dialog.dismiss();
						mQueue.stop();
						try {
							JSONObject json=new JSONObject(response.toString());
							String str=json.getString("errcode");
							String msg=json.optString("msg");
							// On success the page closes with RESULT_OK, the same as in the other
							// senders.
							if ("200".equals(str)) {
								ToastUtils.shortgmsg(context, "上传成功");
								Intent intent=getIntent();
								setResult(RESULT_OK, intent);
								finish();
							}else{
								ToastUtils.shortgmsg(context, msg);
							}
						} catch (Exception e) {
							ToastUtils.shortgmsg(context, "数据解析异常");
						}
					}
				}, "file", addfiles, map) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String> headers = new HashMap<String, String>();
				headers.put("Authorization", token);
				return headers;
			}
		};
		request.setRetryPolicy(new DefaultRetryPolicy(10 * 1000, 0, 1.0f));
		mQueue.add(request);
	}
	/****
	 *管理员对审核流程的备注
	 * ****/
	private void applyRemarks() {
		HashMap<String, String> map =new HashMap<String, String>();
		final String token=SpUtils.getInstance(context).getString("token", null);
		map.put("apply_id", apply_id);
		// A remark needs the caller's apply_unit_id; without it the toast asks for a sub-task and
		// nothing is sent.
		if(apply_unit_id != null){
			map.put("apply_unit_id", apply_unit_id);
		}
		else{
			ToastUtils.shortgmsg(context, "必须选择子任务");
			return;
		}
		// Unlike the other senders, this one sends the remark under "remarks", and always, since
		// onRight1Click already required some text.
		map.put("remarks", et_reason.getText().toString().trim());
		UtilLog.e("tag",apply_id+"--"+apply_unit_id+"--"+ et_reason.getText().toString().trim());
		final ArrayList<File> addfiles = new ArrayList<File>();
		for(int i=0;i<picList.size();i++){
			if(picList.get(i).startsWith("http")){
			}else{
				addfiles.add(new File(picList.get(i)));
			}
		}
		final Dialog dialog=Util.createProgressDialog(context, "正在上传...");
		Util.showDialog(dialog, context);
		final RequestQueue mQueue = Volley.newRequestQueue(context);
		// The upload is built the same way as in the other senders; only the endpoint and the form
		// fields differ.
		MultipartRequest request = new MultipartRequest(ConstantUtils.applyRemarks,
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						dialog.dismiss();
						mQueue.stop();
						ToastUtils.shortgmsg(context, "请检查网络连接是否异常");
					}
				}, new Response.Listener<Object>() {
					@Override
					public void onResponse(Object response) {
						UtilLog.e("tag", "返回的结果"+ response);
						dialog.dismiss();
						mQueue.stop();
						try {
							JSONObject json=new JSONObject(response.toString());
							String str=json.getString("errcode");
							String msg=json.optString("msg");
							if ("200".equals(str)) {
								ToastUtils.shortgmsg(context, "上传成功");
								Intent intent=getIntent();
								setResult(RESULT_OK, intent);
								finish();
							}else{
								ToastUtils.shortgmsg(context, msg);
							}
						} catch (Exception e) {
							ToastUtils.shortgmsg(context, "数据解析异常");
						}
					}
				}, "file", addfiles, map) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String> headers = new HashMap<String, String>();
				headers.put("Authorization", token);
				return headers;
			}
		};
		request.setRetryPolicy(new DefaultRetryPolicy(10 * 1000, 0, 1.0f));
		mQueue.add(request);
	}



}
