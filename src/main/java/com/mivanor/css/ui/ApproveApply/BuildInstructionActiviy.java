/*
 * Shows a form with title and detail fields and a single photo slot. The add-photo button opens a
 * dialog offering the gallery or the camera, and onActivityResult puts the resulting bitmap into
 * imageViewPhoto. The back image calls onBackPressed.
 */
package com.mivanor.css.ui.ApproveApply;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import java.io.IOException;

import com.mivanor.css.R;
import com.mivanor.css.listener.DialogButtonOnClickListener;
import com.mivanor.css.utils.Util;

//指令建立页面
public class BuildInstructionActiviy extends Activity {
	/**
	 * Request codes 0 and 1, compared in onActivityResult to tell a gallery pick from a camera
	 * capture.
	 */
	private static final int TO_XIANGCE = 0x00;
	private static final int TO_ZHAOXIANGJI = 0x01;
	private ImageView imageViewAddPhoto;
	private ImageView imageViewUnit;
	private ImageView imageViewBack;
	private ImageView imageViewPhoto;
	private EditText editTextTitle;
	private EditText editTextDetail;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_build_instruction_activiy);
		// setView must run before setListener, because the listeners are attached to the views it
		// finds.
		setView();
		setListener();
	}

	/**
	 * 找到界面上的控件
	 */
	public void setView() {
		editTextDetail = (EditText) findViewById(R.id.editText_detail);
		editTextTitle = (EditText) findViewById(R.id.editText_title);
		imageViewPhoto = (ImageView) findViewById(R.id.imageViewPhoto);
		imageViewBack = (ImageView) findViewById(R.id.imageView_back);
		imageViewUnit = (ImageView) findViewById(R.id.imageViewUnit);
		imageViewAddPhoto = (ImageView) findViewById(R.id.imageViewAddPhoto);
	}
	
	/**
	 * 添加界面上的监听
	 */
	public void setListener() {
		// 选择图片
		imageViewAddPhoto.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Util.showDialog(BuildInstructionActiviy.this, "选择图片方式？", "相册",
						"拍照", new DialogButtonOnClickListener() {

							@Override
							public void onClick(View v) {
								// 从相册获取图片
								Intent intent = new Intent(Intent.ACTION_PICK,
										null);
								intent.setDataAndType(
										MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
										"image/*");
								// The chosen image comes back to onActivityResult under
								// TO_XIANGCE.
								startActivityForResult(intent, TO_XIANGCE);
							}
						}, new DialogButtonOnClickListener() {

							@Override
							public void onClick(View v) {
								
								// 拍照
								Intent intent = new Intent(
										MediaStore.ACTION_IMAGE_CAPTURE);

								// No SD-card check here, unlike the remarks page; the thumbnail
								// comes back under TO_ZHAOXIANGJI.
								startActivityForResult(intent, TO_ZHAOXIANGJI);
							}
						});
			}
		});
		// 返回
		imageViewBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				BuildInstructionActiviy.this.onBackPressed();
			}
		});
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// A gallery pick returns a content Uri, which is loaded through the content resolver.
		// ACTION_IMAGE_CAPTURE without an output file returns a thumbnail in the "data" extra.
		if (requestCode == TO_XIANGCE && data != null && data.getData() != null) {
			// resultCode is not checked; the null checks are what skip results that carry no
			// image. A failed load is logged, and the slot keeps its previous image.
			try {
				imageViewPhoto.setImageBitmap(MediaStore.Images.Media.getBitmap(
						getContentResolver(), data.getData()));
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else if (requestCode == TO_ZHAOXIANGJI
				&& data != null && data.getExtras() != null) {
			
			// Each new result replaces the single photo slot; there is no list of pictures on this
			// page.
			Bitmap bitmap = (Bitmap) data.getExtras().get("data");
			imageViewPhoto.setImageBitmap(bitmap);
		}
		
	}
}
