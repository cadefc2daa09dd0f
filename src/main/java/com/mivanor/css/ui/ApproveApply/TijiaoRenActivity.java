/*
 * Builds its screen from the base_xlistview layout through BaseActivity's setViewTitleAndLoad,
 * then calls fetchIntent, which reads nothing.
 */
package com.mivanor.css.ui.ApproveApply;

import android.os.Bundle;

import com.mivanor.css.R;
import com.mivanor.css.ui.BaseActivity;

public class TijiaoRenActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setViewTitleAndLoad(R.layout.base_xlistview);
		fetchIntent();

	}




	private void fetchIntent() {

	}
}
