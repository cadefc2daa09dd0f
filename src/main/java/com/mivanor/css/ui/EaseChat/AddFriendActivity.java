/*
 * Lets the user start adding a friend in three ways: typing a phone number and opening
 * PersonDetailActivity with it under the "phone" extra, opening the CaptureActivity scanner, or
 * opening MailListActivity. onCreate loads the layout, looks up the views and only then registers
 * this activity and an editor listener on them, because bindListener would fail on views that
 * bindViews has not yet found.
 */
package com.mivanor.css.ui.EaseChat;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivanor.css.R;
import com.mivanor.css.ui.BaseActivity;
import com.mivanor.css.utils.StringUtil;
import com.zbar.lib.CaptureActivity;

/**
 * 添加好友
 */
public class AddFriendActivity extends BaseActivity {
	private Button btn_addfriend;
	private EditText et_input_phone_number;
	private RelativeLayout rl_qrcode;
	private RelativeLayout rl_mail;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setViewTitleAndLoad(R.layout.activity_add_friend);
		fetchIntent();
		bindViews();
		bindListener();
	}

	@Override
	public void onClick(View v) {
		// The base handler runs first, then the clicked view id picks the target screen; the add
		// button sends the trimmed text without checking that it is non-empty.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btn_addfriend:
			Intent intent = new Intent(context, PersonDetailActivity.class);
			intent.putExtra("phone", et_input_phone_number.getText().toString()
					.trim());
			startActivity(intent);
			break;
		case R.id.rl_qrcode:
			Intent qrcode = new Intent(context, CaptureActivity.class);
			startActivity(qrcode);
			break;
		case R.id.rl_mail:
			Intent intentMail = new Intent(context, MailListActivity.class);
			startActivity(intentMail);
			break;
		}
	}

	private void bindListener() {
		btn_addfriend.setOnClickListener(this);
		rl_qrcode.setOnClickListener(this);
		rl_mail.setOnClickListener(this);
		// actionId and event are ignored, so any editor action opens the detail screen once
		// StringUtil.isNullOrEmpty reports the untrimmed text as non-empty, and the number is
		// still trimmed before it is sent; returning false leaves the action to the view's default
		// handling.
		et_input_phone_number.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				if (!StringUtil.isNullOrEmpty(et_input_phone_number.getText()
						.toString())) {
					Intent intent = new Intent(context,
							PersonDetailActivity.class);
					intent.putExtra("phone", et_input_phone_number.getText()
							.toString().trim());
					startActivity(intent);
				}
				return false;
			}
		});
	}

	private void bindViews() {
		btn_addfriend = (Button) findViewById(R.id.btn_addfriend);
		et_input_phone_number = (EditText) findViewById(R.id.et_input_phone_number);
		rl_qrcode = (RelativeLayout) findViewById(R.id.rl_qrcode);
		rl_mail = (RelativeLayout) findViewById(R.id.rl_mail);
	}

	private void fetchIntent() {
	}
}
