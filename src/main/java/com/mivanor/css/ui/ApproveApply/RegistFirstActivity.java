/*
 * Lets the user pick the kind of registration from two rows. Each row opens RegistActivity with
 * the same blank extras and a "zone" of "+86 "; the two differ only in the "type" extra, Project
 * or Government, which RegistActivity uses to choose between SMS code checking and direct
 * submission.
 */
package com.mivanor.css.ui.ApproveApply;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.mivanor.css.R;
import com.mivanor.css.ui.BaseActivity;

/**
 * 注册分 政府单位用户和项目用户
 */
public class RegistFirstActivity extends BaseActivity {
	/**
	 * These strings must match the ones RegistActivity compares. That activity tests only for
	 * "Project", so Government, like any other value, leads to its submit path.
	 */
	private static final String Project = "Project";
	private static final String Government = "Government";

	private RelativeLayout rl_government_regist;
	private RelativeLayout rl_project_regist;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setViewTitleAndLoad(R.layout.activity_regist_first);
		setBaseTitle("注册");
		bindView();

		bindListener();
	}

	private void bindListener() {
		rl_project_regist.setOnClickListener(this);
		rl_government_regist.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.rl_project_regist:// 项目用户
			Intent intent = new Intent(context, RegistActivity.class);
			// RegistActivity's fetchIntent reads only type, position_id, department_id,
			// position_name and parent_user_id. The other extras here, such as zone and
			// area_level, are not read there, and parent_user_id is not set, so it arrives as
			// null.
			intent.putExtra("area_id", "");
			intent.putExtra("area_level", "");
			intent.putExtra("position_id", "");
			intent.putExtra("department_id", "");
			intent.putExtra("position_level", "");
			intent.putExtra("position_name", "");
			intent.putExtra("zone", "+86 ");
			intent.putExtra("name", "");
			intent.putExtra("code", "");
			intent.putExtra("phone", "");
			intent.putExtra("password", "");
			intent.putExtra("password_again", "");
			intent.putExtra("type", Project);
			startActivity(intent);
			break;
		case R.id.rl_government_regist:// 政府单位
			Intent governmentIntent = new Intent(context, RegistActivity.class);
			governmentIntent.putExtra("area_id", "");
			governmentIntent.putExtra("area_level", "");
			governmentIntent.putExtra("position_id", "");
			governmentIntent.putExtra("department_id", "");
			governmentIntent.putExtra("position_level", "");
			governmentIntent.putExtra("position_name", "");
			governmentIntent.putExtra("zone", "+86 ");
			governmentIntent.putExtra("name", "");
			governmentIntent.putExtra("code", "");
			governmentIntent.putExtra("phone", "");
			governmentIntent.putExtra("password", "");
			governmentIntent.putExtra("password_again", "");
			governmentIntent.putExtra("type", Government);
			startActivity(governmentIntent);
			break;

		default:
			break;
		}
	}

	private void bindView() {
		rl_government_regist = (RelativeLayout) findViewById(R.id.rl_government_regist);
		rl_project_regist = (RelativeLayout) findViewById(R.id.rl_project_regist);
	}
}
