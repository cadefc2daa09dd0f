/*
 * Relays a launch from another app into MainActivity. It reads five user and project string
 * extras, finishes any MainActivity this code holds a reference to, starts a fresh one in a
 * cleared task carrying the same extras, and then closes itself.
 */
package com.mivanor.css.ui;

import android.content.Intent;
import android.os.Bundle;

import com.mivanor.css.R;
import com.mivanor.css.utils.UtilLog;

/**
 * 接收第三方应用的跳转，把传入的参数转给MainActivity
 */
public class ThirdAppActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_third_app);
	      
		 // 用户id
       String dhyt_user_id = getIntent().getStringExtra("dhyt_user_id");
	   // Extras the caller did not supply come through as null and are forwarded as null.
	   String rj_user_id = getIntent().getStringExtra("rj_user_id");
       String yt_user_key = getIntent().getStringExtra("yt_user_key");
       String rj_project_id = getIntent().getStringExtra("rj_project_id");
       String yt_project_key = getIntent().getStringExtra("yt_project_key");
       UtilLog.e("ThirdAppActivity", "ThirdAppActivity" + rj_user_id + "----" + yt_user_key + "----" + rj_project_id+ "------"+dhyt_user_id);
       
       // Finishing the held instance together with NEW_TASK and CLEAR_TASK makes the extras reach
       // a newly created MainActivity.
       if(MainActivity.instance!=null)
    	   MainActivity.instance.finish();
       Intent intent = new Intent(ThirdAppActivity.this, MainActivity.class);
       intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
       intent.putExtra("dhyt_user_id", dhyt_user_id);
       intent.putExtra("rj_user_id", rj_user_id);
       intent.putExtra("yt_user_key", yt_user_key);
       intent.putExtra("rj_project_id", rj_project_id);
       intent.putExtra("yt_project_key", yt_project_key);
       startActivity(intent);
       finish();
		
	}
}
