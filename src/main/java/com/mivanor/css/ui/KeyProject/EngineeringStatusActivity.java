/*
 * Fixed screen that shows the activity_engineering_status layout under the base class's title bar,
 * titled "工程状态".
 */
package com.mivanor.css.ui.KeyProject;

import android.os.Bundle;

import com.mivanor.css.R;
import com.mivanor.css.ui.BaseActivity;

/**
 * 重点工程-工程状态
 */
public class EngineeringStatusActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setViewTitleAndLoad(R.layout.activity_engineering_status);
        setBaseTitle("工程状态");
    }
}
