/*
 * Builds the profile page: initView reads the stored user record and id from shared preferences,
 * binds the views, wires click handlers and fills in the name, avatar and job text. onClick then
 * sends each row to its screen, to the logout dialog or to a QR popup. The popup encodes a link
 * made from the DES-encrypted user id with ZXing and puts a scaled logo in the centre of the code.
 * Coming back from the person-info screen with RESULT_OK refreshes the header, and logout clears
 * local data and the chat session before it opens the login screen.
 */
package com.mivanor.css.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.hyphenate.chat.EMClient;
import com.lidroid.xutils.BitmapUtils;
import com.mivanor.css.R;
import com.mivanor.css.bean.UserInfo;
import com.mivanor.css.listener.DialogButtonOnClickListener;
import com.mivanor.css.ui.ApplicationProject.ApplyListActivity;
import com.mivanor.css.ui.LoginActivity;
import com.mivanor.css.ui.MyPager.AutographNetActivity;
import com.mivanor.css.ui.MyPager.LookAutographNetActivity;
import com.mivanor.css.ui.MyPager.PersonInfo;
import com.mivanor.css.ui.MyPager.SetUpActivity;
import com.mivanor.css.easeui.db.DbOpenHelper;
import com.mivanor.css.utils.DataCleanManager;
import com.mivanor.css.utils.DesUtils;
import com.mivanor.css.utils.JsonUtils;
import com.mivanor.css.utils.SpUtils;
import com.mivanor.css.utils.Util;
import com.mivanor.css.utils.UtilLog;
import com.mivanor.css.view.CircleImageView;

import java.util.Hashtable;

/**
 * 我的页面
 */
public class MyFragment extends BaseFragment {
	
	private View view;
	private String userid;

	private UserInfo userInfo;
	/**
	 * Request code for the person-info screen; onActivityResult matches on it to refresh the
	 * header.
	 */
	private static final int PERINFO = 1;
	private RelativeLayout rlTitleMypager;
	private ImageView ivQrcode;
	private CircleImageView civ_person_icon,civPersonIcon;
	private TextView tv_person_name,tvPersonName,tv_person_job,tvPersonInfo,tv_login_out,tvLoginOut;
	private ImageView ivLeft1,ivLeft2,ivLeft3;
	private RelativeLayout rlPersonInfoMy,rlSetting,rlAutographMypager,rl_apply_my;
	private ScrollView svContentMypager;
	private PopupWindow pw;
	/**
	 * Half the side, in pixels, of the square logo area in the QR code: the logo is scaled to 2*30
	 * = 60 pixels, and the centre window covers x and y strictly between halfW-30 and halfW+30.
	 */
	private static final int IMAGE_HALFWIDTH = 30;//宽度值，影响中间图片大小

	@Override
	public View initView() {
		view = createViewLoad(R.layout.fragment_my, R.id.rl_title_mypager,
				R.id.sv_content_mypager);
		    // fetchIntent must run before initDatas because initDatas reads userInfo for the
		    // department lines, and bindViews must come before bindListener and initDatas because
		    // both use the bound views.
		    fetchIntent();
			bindViews();
			bindListener();
			initDatas();
		return view;
	}

	/**
	 * 获取fragment返回数据
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful return refreshes the header; any other result code leaves it
		// unchanged.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case PERINFO:
				UtilLog.e("tag", "返回图片");
				// Reads name, avatar and title from preferences again, so edits made on the
				// person-info screen appear.
				initDatas();
				break;
			default:
				break;
			}
		}
	}


	private void bindListener() {
		ivQrcode.setOnClickListener(this);
		rlAutographMypager.setOnClickListener(this);
		rlPersonInfoMy.setOnClickListener(this);
		rlSetting.setOnClickListener(this);
		tv_login_out.setOnClickListener(this);
		rl_apply_my.setOnClickListener(this);
	}

	/**
	 * 更新ui图片文字信息
	 */
	private void initDatas() {
		// Header values come from the preference keys user_name, user_pic and title; the job text
		// set here is replaced below when the stored user record lists departments.
		tv_person_name.setText(SpUtils.getInstance(context).getString(
				"user_name", null));
		//如果sp中有基本信息则显示用户头像，否则显示默认头像
		BitmapUtils  bitmapUtils=new BitmapUtils(context);
		bitmapUtils.configDefaultLoadingImage(R.drawable.employee_avatar);
		bitmapUtils.configDefaultLoadingImage(R.drawable.employee_avatar);
			// BitmapUtils loads the avatar from the stored picture address into the circular view
			// and shows the configured default image while it loads.
			bitmapUtils.display(civ_person_icon, SpUtils.getInstance(
					context).getString("user_pic", null));
		tv_person_job.setText(SpUtils.getInstance(context).getString(
				"title", null));

		// Each department becomes one line "department  position", and lines are joined by
		// newlines, so two departments give "A  X\nB  Y"; with no record or an empty list, the
		// title from preferences stays.
		if (userInfo != null && userInfo.departments != null) {
			if (userInfo.departments.size() > 0) {
				StringBuilder jobs = new StringBuilder();
				for (int i = 0; i < userInfo.departments.size(); i++) {
					if (i > 0) {
						jobs.append("\n");
					}
					jobs.append(userInfo.departments.get(i).department_name + "  " + userInfo.departments.get(i).position_name);
				}
				tv_person_job.setText(jobs.toString());
			}
		}
	}

	/**
	 * 退出
	 */
	private void loginOut() {
		// The first button has an empty handler, so choosing it does no logout work; only the
		// second button runs the cleanup below.
		Util.showDialog(context, "确认退出？", "否", "是",
				new DialogButtonOnClickListener() {

					@Override
					public void onClick(View v) {
					}
				}, new DialogButtonOnClickListener() {

					@Override
					public void onClick(View v) {
						//退出网络 退出 数据清空
						DbOpenHelper.closeDB();
						// The database is closed first so its files can be removed; then
						// preferences are wiped, the chat session ends with logout(true), and
						// haslogined is written as false after the clear so the key exists with
						// that value.
						DataCleanManager.cleanDatabases(context);
						DataCleanManager.cleanSharedPreference(context);
						EMClient.getInstance().logout(true);
						SpUtils.getInstance(context).clear();
						SpUtils.getInstance(context).save("haslogined", false);
						Intent intent = new Intent(context, LoginActivity.class);
						startActivity(intent);
						// The host activity is finished only when Util.isActivityRun reports that
						// it is still running, so the login screen replaces it.
						if (Util.isActivityRun(getActivity())) {
							getActivity().finish();
						}
					}
				});
	}

	/**
	 * findviewbyid
	 */
	private void bindViews() {
		// Both name pairs (civPersonIcon/civ_person_icon, tvPersonName/tv_person_name) look up the
		// same ids and so point to the same views; initDatas writes through the underscore names.
		rl_apply_my = (RelativeLayout)view.findViewById(R.id.rl_apply_my);
		rlTitleMypager = (RelativeLayout) view
				.findViewById(R.id.rl_title_mypager);
		ivQrcode = (ImageView) view.findViewById(R.id.iv_qrcode);
		civPersonIcon = (com.mivanor.css.view.CircleImageView) view
				.findViewById(R.id.civ_person_icon);
		tvPersonName = (TextView) view.findViewById(R.id.tv_person_name);
		ivLeft1 = (ImageView) view.findViewById(R.id.iv_left1);
		tvPersonInfo = (TextView) view.findViewById(R.id.tv_person_info);
		rlPersonInfoMy = (RelativeLayout) view
				.findViewById(R.id.rl_person_info_my);
		ivLeft2 = (ImageView) view.findViewById(R.id.iv_left2);
		rlAutographMypager = (RelativeLayout) view
				.findViewById(R.id.rl_autograph_mypager);
		ivLeft3 = (ImageView) view.findViewById(R.id.iv_left3);
		rlSetting = (RelativeLayout) view.findViewById(R.id.rl_setting);
		svContentMypager = (ScrollView) view
				.findViewById(R.id.sv_content_mypager);
		tv_login_out = (TextView) view.findViewById(R.id.tv_login_out);
		tv_person_name = (TextView) view.findViewById(R.id.tv_person_name);
		civ_person_icon = (com.mivanor.css.view.CircleImageView) view
				.findViewById(R.id.civ_person_icon);
		tv_person_job = (TextView) view.findViewById(R.id.tv_person_job);
	}

	/**
	 * 从SharedPreferences读取用户信息
	 */
	private void fetchIntent() {
		    // The stored JSON string is turned into a UserInfo by JsonUtils, and userid later
		    // becomes the payload of the QR link.
		    String userstr = SpUtils.getInstance(context).getString("userinfo", null);
			userInfo = JsonUtils.ToGson(userstr, UserInfo.class);
			userid = SpUtils.getInstance(context).get("user_id", null);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return super.onCreateView(inflater, container,savedInstanceState);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

	}

	/**
	 * 清空背景
	 */
	private void clearRLBG() {
		// Sets the three row backgrounds back to white before the page moves on to the person-info
		// or settings screen.
		rlPersonInfoMy.setBackgroundColor(getResources().getColor(R.color.white));
		rlAutographMypager.setBackgroundColor(getResources().getColor(R.color.white));
		rlSetting.setBackgroundColor(getResources().getColor(R.color.white));
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {

		case R.id.iv_qrcode:
			showPopupWindow();
			break;
		case R.id.rl_apply_my:
			//申请
			startActivity(new Intent(activity, ApplyListActivity.class));
			break;
		case R.id.rl_person_info_my:
			clearRLBG();
			Intent intent = new Intent(activity, PersonInfo.class);
			startActivityForResult(intent, PERINFO);
			break;
		case R.id.rl_autograph_mypager:
			// A stored signature decides the target: a non-null value opens the viewer and null
			// opens the screen to set one, so an empty string counts as present.
			String userSign = SpUtils.getInstance(context).getString("signature", null);
			//已有电子签名则查看，否则去设置
			if(userSign != null){
				Intent autographIntent = new Intent(getActivity(),LookAutographNetActivity.class);
				startActivity(autographIntent);
			}else{
				Intent setAutograph = new Intent(getActivity(), AutographNetActivity.class);
				startActivity(setAutograph);
			}
			break;
		case R.id.rl_setting:
			clearRLBG();
			startActivity(new Intent(activity, SetUpActivity.class));
			break;
		case R.id.tv_login_out:
			loginOut();
			break;
		}
	}


	/**
	 * 创建二维码图片PopupWindow
	 *
	 */
	private void showPopupWindow() {
		// A new popup is built only when none exists or the last one is hidden, so taps while it
		// is showing do nothing.
		if (null == pw || !pw.isShowing()) {
			View contentView = LayoutInflater.from(activity).inflate(
					R.layout.qr_popupwindow, null);
			String str = createUserQRLink(userid);
			Bitmap bitmap = null;
			// On a WriterException the bitmap stays null and the popup opens with no image.
			try {
				bitmap = createCode(str,R.drawable.mivanor_icon,BarcodeFormat.QR_CODE);
			} catch (WriterException e) {
				e.printStackTrace();
			}
			ImageView imageview = (ImageView) contentView.findViewById(R.id.imageview);
			imageview.setImageBitmap(bitmap);
			pw = new PopupWindow(activity);
			// The size is fixed at 400x400, matching the QR size asked for in createCode;
			// setWindowLayoutMode then asks for wrap-content sizing.
			pw.setWidth(400);
			pw.setHeight(400);
			pw.setContentView(contentView);
			pw.setWindowLayoutMode(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			// A background drawable together with the focusable and outside-touchable settings
			// lets a touch outside the popup dismiss it.
			pw.setBackgroundDrawable(new BitmapDrawable());
			pw.setFocusable(true);
			pw.setOutsideTouchable(true);
			pw.showAtLocation(MyFragment.this.getView(), Gravity.CENTER, 0, 0);
			// Dims the activity window to 0.2 alpha while the popup shows, and the dismiss
			// listener sets it back to 1.
			backgroundAlpha(0.2f);
			pw.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
					lp.alpha = 1f;
					activity.getWindow().setAttributes(lp);
				}
			});
		}
	}

	/**
	 * 背景变暗
	 *
	 * @param bgAlpha
	 *            0.2f,1f效果不同
	 */
	public void backgroundAlpha(float bgAlpha) {
		// Writes the alpha into the activity window's attributes, so the whole window takes this
		// transparency.
		WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
		lp.alpha = bgAlpha;
		activity.getWindow().setAttributes(lp);
	}

	/**
	 * A two-dimensional code corresponds to the link address
	 */
	private String createUserQRLink(String userid) {
		String QRaddress = "http://www.qrlink.example/show/";
		//加密
		String cipherID = DesUtils.encryptDES(userid, "changeme");
		StringBuffer finalQRaddress = new StringBuffer();
		finalQRaddress.append(QRaddress);
		finalQRaddress.append(cipherID);
		return finalQRaddress.toString();
	}


	/**
	 * 画二维码
	 */
	public Bitmap createCode(String content, int logo,
							 BarcodeFormat format) throws WriterException {

		Matrix m = new Matrix();
		// Falls back to the application context when the context field is null, which needs the
		// fragment to be attached.
		if (null == context) {
			context = getActivity().getApplicationContext();
		}
		Drawable drawable = context.getResources().getDrawable(logo);
		BitmapDrawable bd = (BitmapDrawable) drawable;
		Bitmap mBitmap = bd.getBitmap();
		// The scale factors map the logo to 60x60 pixels; for example, a 120x90 logo gets sx 0.5
		// and sy about 0.667.
		float sx = (float) 2 * IMAGE_HALFWIDTH / mBitmap.getWidth();
		float sy = (float) 2 * IMAGE_HALFWIDTH / mBitmap.getHeight();
		m.setScale(sx, sy);
		mBitmap = Bitmap.createBitmap(mBitmap, 0, 0, mBitmap.getWidth(), mBitmap.getHeight(), m, false);
		MultiFormatWriter writer = new MultiFormatWriter();
		Hashtable<EncodeHintType,String> hst = new Hashtable<>();
		/**
		 * 设置字符集编码类型
		 */
		hst.put(EncodeHintType.CHARACTER_SET, "UTF-8");

		// ZXing encodes at a requested 400x400, and the matrix size is read back rather than
		// assumed.
		BitMatrix matrix = writer
				.encode(content, format, 400, 400, hst);

		int width = matrix.getWidth();
		int height = matrix.getHeight();
		// 二维码的中心位置
		int halfW = width / 2;
		int halfH = height / 2;
		int[] pixels = new int[width * height];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				// Pixels strictly inside the centre window come from the logo, offset so the
				// window lines up with the logo bitmap: with a 400-wide matrix, halfW is 200, x
				// runs from 171 to 229, and the logo column is x-170, which is 1 to 59.
				if (x > halfW - IMAGE_HALFWIDTH && x < halfW + IMAGE_HALFWIDTH
						&& y > halfH - IMAGE_HALFWIDTH
						&& y < halfH + IMAGE_HALFWIDTH) {
					//该位置用于存放图标的像素值
					pixels[y * width + x] = mBitmap.getPixel(x - halfW
							+ IMAGE_HALFWIDTH, y - halfH + IMAGE_HALFWIDTH);
				} else {
					//设置二维码的像素值
					if (matrix.get(x, y)) {
						// Set modules become opaque black and unset ones opaque white, as packed
						// ARGB ints.
						pixels[y * width + x] = 0xff000000;
					} else {
						pixels[y * width + x] = 0xffffffff;
					}
				}
			}
		}
		// ARGB_8888 matches the packed int colours in pixels, and setPixels copies them row by row
		// with a stride of width.
		Bitmap bitmap = Bitmap.createBitmap(width, height,
				Bitmap.Config.ARGB_8888);
		//通过像素数组生成Bitmap
		bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
		return bitmap;
	}
}
