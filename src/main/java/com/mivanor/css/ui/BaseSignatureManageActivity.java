/*
 * Shows the user's stored signature image and hands its local path back to the caller. On every
 * resume, and on reload, getData sends the saved token to the signature endpoint. It then
 * downloads the returned image URL to signaturePath and displays it in iv_auth. The right title
 * button returns that same path as the result.
 */
package com.mivanor.css.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.ImageView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.mivanor.css.R;
import com.mivanor.css.utils.ConstantUtils;
import com.mivanor.css.utils.JsonUtils;
import com.mivanor.css.utils.SpUtils;
import com.mivanor.css.utils.StringUtil;
import com.mivanor.css.utils.ToastUtils;
import com.mivanor.css.utils.UtilVar;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseSignatureManageActivity extends BaseActivity {
	private ImageView iv_auth;
	/**
	 * Read from shared preferences under "token" and sent unchanged as the Authorization header;
	 * it is null when no token is stored.
	 */
	private String token;
	/**
	 * Set once per activity instance, so every reload downloads over the same file.
	 */
	private String signaturePath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setViewTitleAndLoad(R.layout.base_sign_manage);
		setBaseTitle("签名管理");
		// These three calls must run before onResume, because getData reads token and signaturePath,
		// and signaturePath must name a file before any download starts.
		fetchIntent();
		bindViews();
		initDatas();
	}

	@Override
	public void onRight1Click() {
		super.onRight1Click();

		Intent data = new Intent();
		data.putExtra("path", signaturePath);
		// The caller gets the local PNG path in the "path" extra.
		setResult(RESULT_OK, data);
		finish();
	}

	private void initDatas() {
		// For a clock value of 12345 this gives TEMPLATE_SIGNATURE + "/12345.png".
		signaturePath = UtilVar.TEMPLATE_SIGNATURE + "/" + System.currentTimeMillis() + ".png";
	}

	@Override
	protected void onResume() {
		super.onResume();
		getData();
	};

	/**
	 * Runs in two stages: a GET for the signature info, then the image download. The page ends in
	 * loadNoData when the signature is empty and in loadNonet on any HTTP failure, non-"200"
	 * errcode or JSON error.
	 */
	private void getData() {
		HttpUtils httputils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addHeader("Authorization", token);
		loadStart();
		httputils.send(HttpRequest.HttpMethod.GET, ConstantUtils.getUserSignature, params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				loadNonet();
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				Log.i("getUserSignature", arg0.result.toString());
				try {
					JSONObject js = new JSONObject(arg0.result);
					// getString throws JSONException when a key is absent, which the catch below
					// turns into loadNonet.
					String errcode = js.getString("errcode");
					String msg = js.getString("msg");
					if (errcode.equals("200")) {
						// The "msg" field itself holds the JSON object that maps onto
						// SignatureInfo.
						SignatureInfo signatureInfo = JsonUtils.ToGson(msg,SignatureInfo.class);
						HttpUtils downloadHttp = new HttpUtils();
						if(StringUtil.isNullOrEmpty(signatureInfo.getSignature())){
							loadNoData();
						}else{
							// Remove any stale file before downloading the signature image
							File file = new File(signaturePath);
							if (file.exists()) {
								file.delete();
							}
							// Auto-rename is off, so the file keeps exactly the name in
							// signaturePath, which the display and the returned result both rely
							// on.
							downloadHttp.download(signatureInfo.getSignature(), signaturePath, true, false, new RequestCallBack<File>() {

								@Override
								public void onStart() {
								}

								@Override
								public void onLoading(long total, long current, boolean isUploading) {
								}

								@Override
								public void onFailure(HttpException error, String msg) {
									Log.i("sign", msg);
									ToastUtils.shortgmsg(context, "下载失败");
									loadNonet();
								}

								@Override
								public void onSuccess(ResponseInfo<File> responseInfo) {
									loadSuccess();
									// The confirm label appears only after the image has been
									// saved to signaturePath.
									setRight1Text("确定");
									ImageLoader.getInstance().displayImage("file://" + signaturePath, iv_auth);
								}
							});
						}
					} else {
						loadNonet();
						ToastUtils.shortgmsg(context, "请求失败");
					}
				} catch (JSONException e) {
					e.printStackTrace();
					loadNonet();
				}

			}

		});

	}

	@Override
	public void onReloadClick() {
		super.onReloadClick();
		getData();
	}
	
	

	private void bindViews() {
		iv_auth = (ImageView) findViewById(R.id.iv_auth);
	}

	private void fetchIntent() {
		token = SpUtils.getInstance(context).get("token", null);
	}
	
	/**
	 * Holds only the "signature" field, used as the image download URL.
	 */
	private class SignatureInfo {
		private String signature;

		public String getSignature() {
			return signature;
		}

		public void setSignature(String signature) {
			this.signature = signature;
		}
		
	}
}
