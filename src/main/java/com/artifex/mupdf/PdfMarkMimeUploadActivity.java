/*
 * Edits and uploads the attachment list for one mark. The launching intent supplies the mark id
 * and current items; the user adds images from the gallery or camera, types a remark per row and
 * deletes rows, and the right title button sends everything in one multipart request. The mimes
 * list is the shared state: the adapter renders it, each row's MyTextWatcher writes remarks into
 * it, deletes remove from it while recording server ids, and markMimeUpload reads it to build the
 * remarks JSON and the file list. A response with errcode "200" sets RESULT_OK and closes the
 * screen.
 */
package com.artifex.mupdf;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.lidroid.xutils.BitmapUtils;
import com.mivanor.css.R;
import com.mivanor.css.bean.GetMarkMimes;
import com.mivanor.css.listener.DialogButtonOnClickListener;
import com.mivanor.css.ui.BaseActivity;
import com.mivanor.css.utils.AlbumUtils;
import com.mivanor.css.utils.ConstantUtils;
import com.mivanor.css.utils.JsonUtils;
import com.mivanor.css.utils.MultipartRequest;
import com.mivanor.css.utils.SpUtils;
import com.mivanor.css.utils.ToastUtils;
import com.mivanor.css.utils.Util;
import com.mivanor.css.utils.UtilLog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class PdfMarkMimeUploadActivity extends BaseActivity
{
	private ImageView iv_upload_mark_file;
	private ListView lv_mark_file;
	/**
	 * Backs both the adapter and the upload. fetchIntent replaces this initial list with the one
	 * from the launching intent, and new picks are appended to it.
	 */
	private List<GetMarkMimes.Mime> mimes=new ArrayList<>();
	private List<String> filelist=new ArrayList<>();
	/**
	 * Server ids of already-stored items the user deleted, collected in the delete dialog and sent
	 * as JSON with the upload.
	 */
	private List<Integer> mime_mark_mime_ids=new ArrayList<>();
	private PdfFileAdapter pdfFileAdapter;
	private String mime_mark_id;
	/**
	 * Request codes for startActivityForResult, matched in onActivityResult to tell gallery picks
	 * from camera shots.
	 */
	private final static int TO_XIANGCE=2;
	private final static int TO_ZHAOXIANGJI=3;
	/**
	 * Mime is an inner class, so new entries are created through this enclosing instance.
	 */
	private GetMarkMimes getMarkMimes = new GetMarkMimes();
	@Override
	protected void onCreate(Bundle arg0)
	{
		super.onCreate(arg0);
		setViewTitleAndLoad(R.layout.activity_pdf_mark_mime_upload);
		// Runs before bindViews, so the adapter created there already reads the list taken from
		// the intent.
		fetchIntent();
		bindViews();
		bindListener();
		
		initData();
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		String photoPath,path;
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed picks are ignored.
		if(resultCode==Activity.RESULT_OK){
			switch(requestCode){
				case TO_XIANGCE:
					// Gallery results are checked for an existing file and rejected with a toast
					// otherwise; camera results below are added without that check.
					path = AlbumUtils.getAlbumPath(data, context);
					File xiangceFile = new File(path);
					if(!xiangceFile.exists()){
						ToastUtils.shortgmsg(context, getString(R.string.current_xiangce_pic_wuxiao));
						return;
					}
					filelist.add(path);
					GetMarkMimes.Mime xiangce_mime = getMarkMimes.new Mime();
					xiangce_mime.mime=path;
					// New entries carry an empty remark and no mime_mark_mime_id, which
					// markMimeUpload treats as a local file to send.
					xiangce_mime.remark="";
					mimes.add(xiangce_mime);
					pdfFileAdapter.notifyDataSetChanged();
					break;
				case TO_ZHAOXIANGJI:
					photoPath = AlbumUtils.getPhoto(data, context);
					filelist.add(photoPath);
					GetMarkMimes.Mime zhaoxiangji_mime = getMarkMimes.new Mime();
					zhaoxiangji_mime.mime=photoPath;
					zhaoxiangji_mime.remark="";
					mimes.add(zhaoxiangji_mime);
					pdfFileAdapter.notifyDataSetChanged();
					break;
			}
		}
	}


	private void initData()
	{
		setBaseTitle("");
		setRight1Text("上传");
	}
	/**
	 * The right title button, labelled in initData, starts the upload.
	 */
	@Override
	public void onRight1Click()
	{
		super.onRight1Click();
		markMimeUpload();
	}
	//提交批注文件 
	public class ReMarkInfo{
		public String mime_mark_mime_id,mime_name,remark;
	}
	/**
	 * Sends one multipart request with the mark id, deleted ids and remarks as form fields plus
	 * every local file. A progress dialog stays up until either callback runs.
	 */
	private void markMimeUpload()
	{
		HashMap<String, String> map = new HashMap();
		final String token=SpUtils.getInstance(context).getString("token", null);
		map.put("mime_mark_id", mime_mark_id);
		map.put("mime_mark_mime_ids", JsonUtils.toJSonStr(mime_mark_mime_ids));
		List<ReMarkInfo> remarks=new ArrayList<PdfMarkMimeUploadActivity.ReMarkInfo>();
		for (int i = 0; i < mimes.size(); i++)
		{
			ReMarkInfo info=new ReMarkInfo();
			if(mimes.get(i).mime_mark_mime_id!=null){
				info.mime_name=mimes.get(i).name;
				info.remark=mimes.get(i).remark;
				info.mime_mark_mime_id=mimes.get(i).mime_mark_mime_id;
			}else{
				// Local items take the file name after the last slash, so "/sdcard/DCIM/IMG_1.jpg"
				// gives "IMG_1.jpg". A path with no slash gives lastIndexOf -1, so the whole
				// string is used.
				info.mime_name=mimes.get(i).mime.substring(mimes.get(i).mime.lastIndexOf("/")+1);
				// A null remark becomes "" so every entry in the JSON carries a string.
				if(mimes.get(i).remark!=null&&!"".equals(mimes.get(i).remark)){
					info.remark=mimes.get(i).remark;	
				}else{
					info.remark="";	
				}
				
			}
			remarks.add(info);
		}
		map.put("remarks", JsonUtils.toJSonStr(remarks));
		
		ArrayList<File> addfiles=new ArrayList<>();
		for (int i = 0; i < mimes.size(); i++)
		{
			// Entries whose mime starts with "http" are taken as already on the server and are not
			// attached; everything else is read as a local path.
			if(!mimes.get(i).mime.startsWith("http")){
				addfiles.add(new File(mimes.get(i).mime));	
			}
			
		}
		
		final Dialog dialog = Util.createProgressDialog(context, "");
		Util.showDialog(dialog, context);
		// A fresh queue per upload. Both callbacks stop it once the single request has answered.
		final RequestQueue mQueue = Volley.newRequestQueue(context);
		MultipartRequest req = new MultipartRequest(ConstantUtils.markMimeUpload, new Response.ErrorListener()
		{

			@Override
			public void onErrorResponse(VolleyError arg0)
			{
				mQueue.stop();
				dialog.dismiss();
				ToastUtils.shortgmsg(context, "");
			}
		}, new Response.Listener()
		{
			@Override
			public void onResponse(Object arg0)
			{
				UtilLog.e("tag", "" + arg0);
				mQueue.stop();
				dialog.dismiss();
				try
				{
					JSONObject obj = new JSONObject(arg0.toString());
					// Missing keys or a non-JSON body throw here and are swallowed by the empty
					// catch, leaving the screen open with the dialog already dismissed.
					String status = obj.getString("errcode");
					String msg = obj.getString("msg");
					if ("200".equals(status))
					{
						ToastUtils.shortgmsg(context, "");
						Intent backintent = getIntent();
						setResult(Activity.RESULT_OK, backintent);
						finish();
					}
					else
					{
						ToastUtils.shortgmsg(context, msg);
					}

				}
				catch (Exception e)
				{
				}
			}
		}, "addFiles", addfiles, map) // 上传文件
		{

			// 设置添加请求头
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError
			{
				HashMap<String, String> headers = new HashMap<String, String>();
				headers.put("Authorization", token);
				return headers;
			}
		};
		// 10-second timeout, zero retries and backoff multiplier 1.0, so a timed-out upload is
		// reported once through the error listener and not resent.
		req.setRetryPolicy(new DefaultRetryPolicy(10000, 0, 1.0f));
		mQueue.add(req);
	}
	/*
	 * 绑定监听事件
	 */
	private void bindListener()
	{
		// Only the upload icon uses this activity as click listener; onClick below dispatches on
		// the view id.
		iv_upload_mark_file.setOnClickListener(this);
	}
	@Override
	public void onClick(View v)
	{
		super.onClick(v);
		int id=v.getId();
		switch(id){
			case R.id.iv_upload_mark_file:
				showImageViewPicker();
				break;
		}
	}
	/*
	 * 显示添加图片pop
	 */
	private void showImageViewPicker()
	{
		// The first button opens the gallery and the second the camera; results come back through
		// onActivityResult with the matching request code.
		Util.showDialog(context, "\u9009\u62e9\u56fe\u7247\u65b9\u5f0f", "相册", "拍照", new DialogButtonOnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				Intent xiangce = new Intent(Intent.ACTION_PICK, null);
				xiangce.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
				startActivityForResult(xiangce, TO_XIANGCE);
			}
		}, new DialogButtonOnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// Camera capture starts only when external storage is mounted; otherwise a toast
				// is shown and nothing is launched.
				if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) // 检查sd card
				{
					Intent photoCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					startActivityForResult(photoCamera, TO_ZHAOXIANGJI);
				}
				else
				{
					ToastUtils.shortgmsg(context, "");
				}
			}
		});
	}
	private void bindViews()
	{
		iv_upload_mark_file=(ImageView)findViewById(R.id.iv_upload_mark_file);
		lv_mark_file=(ListView)findViewById(R.id.lv_mark_file);
		pdfFileAdapter=new PdfFileAdapter();
		lv_mark_file.setAdapter(pdfFileAdapter);
	}
	private void fetchIntent()
	{
		Intent intent=getIntent();
		mime_mark_id=intent.getStringExtra("mime_mark_id");
		// The cast is unchecked; the list is whatever Serializable the caller stored under
		// "mimes".
		mimes=(List<GetMarkMimes.Mime>)intent.getSerializableExtra("mimes");
		
		
	}
	/**
	 * Holds one row's views and the watcher attached to its EditText, so a recycled row can
	 * retarget that watcher without adding another.
	 */
	static class ViewHolder
	{
		public ImageView iv_mark,iv_dis_file,iv_delete_file;
		public EditText et_content;
		public MyTextWatcher mTextWatcher;
		public void updatePosition(int position) {  
			mTextWatcher.updatePosition(position);          
        }  
	}
	private class PdfFileAdapter extends BaseAdapter
	{
		/**
		 * Position of the row whose remark field last received ACTION_UP. The initial -1 means no
		 * row claims focus until the user touches one.
		 */
		private int  mTouchItemPosition=-1;
		BitmapUtils bitmapUtils = new BitmapUtils(context);
		@Override
		public int getCount()
		{
			return mimes.size();
			
		}

		@Override
		public Object getItem(int position)
		{
			return mimes.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			// Every row reports id 0.
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent)
		{
			final ViewHolder holder;
			if(convertView==null){
				convertView=View.inflate(context, R.layout.item_mark_file, null);
				holder=new ViewHolder();
				holder.iv_dis_file=(ImageView)convertView.findViewById(R.id.iv_dis_file);
				holder.et_content=(EditText)convertView.findViewById(R.id.et_content);
				holder.iv_delete_file=(ImageView)convertView.findViewById(R.id.iv_delete_file);
				holder.iv_mark=(ImageView)convertView.findViewById(R.id.iv_mark);
				// The watcher is added only when the row view is first inflated. Recycled views
				// keep it, so watchers never pile up on one EditText.
				holder.mTextWatcher = new MyTextWatcher();
				//为了避免view的复用导致数据加载紊乱
				holder.et_content.addTextChangedListener(holder.mTextWatcher);  
				holder.mTextWatcher.updatePosition(position); 
				//保存上面操作后的
				convertView.setTag(holder);
			}else{
				//不等于空
				holder=(ViewHolder)convertView.getTag();
				// Must run before setText below. setText fires afterTextChanged, and with a stale
				// position the recycled row's text would overwrite another item's remark.
				holder.updatePosition(position);
			}
			// The row position is stored on the EditText for the touch listener and the focus
			// check further down.
			holder.et_content.setTag(position);
			bitmapUtils.configDefaultLoadFailedImage(R.drawable.picture_suoluetu);
			bitmapUtils.configDefaultLoadingImage(R.drawable.picture_suoluetu);
			bitmapUtils.getBitmapFileFromDiskCache(mimes.get(position).mime);
			bitmapUtils.display(holder.iv_dis_file, mimes.get(position).mime);
			holder.et_content.setText(mimes.get(position).remark);
			
		
			// position is captured at each bind. After a removal, notifyDataSetChanged rebinds the
			// visible rows, so later clicks use the shifted positions.
			holder.iv_delete_file.setOnClickListener(new View.OnClickListener()
			{	
				@Override
				public void onClick(View arg0)
				{
					Util.showDialog(context, "是否删除?", "否", "是", new DialogButtonOnClickListener()
					{
						
						@Override
						public void onClick(View v)
						{
							
						}
					}, new DialogButtonOnClickListener()
					{
						
						@Override
						public void onClick(View v)
						{
							// Only items already stored on the server have an id. It is parsed to
							// int and recorded so the upload reports the deletion; local picks are
							// simply dropped.
							if(mimes.get(position).mime_mark_mime_id!=null){
								//说明有参数
								mime_mark_mime_ids.add(Integer.parseInt(mimes.get(position).mime_mark_mime_id));
							}
							mimes.remove(position);
							if(pdfFileAdapter!=null)
							{
								pdfFileAdapter.notifyDataSetChanged();
							}
						}
					});
				}
			});
			// Returns false so the EditText still handles the event itself.
			holder.et_content.setOnTouchListener(new View.OnTouchListener()
			{
				
				@SuppressLint("ClickableViewAccessibility")
				@Override
				public boolean onTouch(View v, MotionEvent motionEvent)
				{
					if(motionEvent.getAction()==MotionEvent.ACTION_UP){
						mTouchItemPosition=(int)v.getTag();
					}
					if (v.getId() == R.id.et_content) {  
				         // While the remark text can scroll, the parent list is asked not to take
				         // the gesture. The request is released on ACTION_UP so list scrolling
				         // resumes.
				         if (canVerticalScroll((EditText) v)){
				        	 v.getParent().requestDisallowInterceptTouchEvent(true); 
				        	 if (motionEvent.getAction() == MotionEvent.ACTION_UP){
				        		 v.getParent().requestDisallowInterceptTouchEvent(false);
				        	 }
				         }				        	 
					}				
					return false;
				}
			});
			// Restores focus to the last touched row after a rebind, with the cursor at the end of
			// its text; every other row drops focus.
			if(mTouchItemPosition==(int)holder.et_content.getTag()){
				holder.et_content.requestFocus();
				holder.et_content.setSelection(holder.et_content.getText().length());
				UtilLog.e("tag", "mTouchItemPosition:"+mTouchItemPosition+"--position:"+position+"--holder.et_content.getTag():"+holder.et_content.getTag());
			}else{
				holder.et_content.clearFocus();
			}
			return convertView;
		}
		
	}
	/**
	 * Compares the laid-out text height with the visible height inside the compound paddings. For
	 * layout 300 and visible 200 the difference is 100, and scrollY 0 returns true since 0 < 99.
	 * For layout 100 and visible 200 it is -100, and scrollY 0 fails both tests, returning false.
	 */
	private boolean canVerticalScroll(EditText editText) {          
        int scrollY = editText.getScrollY();
        int scrollRange = editText.getLayout().getHeight();
        int scrollExtent = editText.getHeight() - editText.getCompoundPaddingTop() - editText.getCompoundPaddingBottom();
        int scrollDifference = scrollRange - scrollExtent;
        if(scrollDifference == 0) {
            return false;
        }

        return (scrollY > 0) || (scrollY < scrollDifference - 1);
    }
	
	/**
	 * Writes each edit back into mimes at the position most recently set by updatePosition, which
	 * is where markMimeUpload reads each remark.
	 */
	class MyTextWatcher implements TextWatcher
	{
		private int mPosition;

		public void updatePosition(int position)
		{
			mPosition = position;
		}
		@Override
		public void onTextChanged(CharSequence s, int start,
				int before, int count) {
			
		}
		
		
		@Override
		public void beforeTextChanged(CharSequence s, int start,
				int count, int after) {
			
		}


		@Override
		public void afterTextChanged(Editable s)
		{
			
			mimes.get(mPosition).remark=s.toString();

		}
	
	}
}
