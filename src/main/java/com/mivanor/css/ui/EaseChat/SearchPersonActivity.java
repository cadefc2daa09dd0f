/*
 * Search screen that takes text from one input field and opens PersonDetailActivity with it as the
 * "phone" extra, so the detail page looks the user up by phone number. A blank entry only shows a
 * toast and the screen stays open.
 */
package com.mivanor.css.ui.EaseChat;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.mivanor.css.R;
import com.mivanor.css.ui.BaseActivity;
import com.mivanor.css.utils.StringUtil;
import com.mivanor.css.utils.ToastUtils;

public class SearchPersonActivity extends BaseActivity{
    private EditText et_user_name;
    private TextView tv_search;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setViewTitleAndLoad(R.layout.activity_search_person);
        fetchIntent();
        bindViews();
        bindListener();
        initData();
    }

    private void initData() {
        setBaseTitle("搜索好友");
    }

    private void bindListener() {
        tv_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //跳转
                if(!StringUtil.isNullOrEmpty(et_user_name.getText().toString())){
                    // Passing "phone" and not "user_id" makes PersonDetailActivity run its phone
                    // lookup.
                    Intent intent = new Intent(context, PersonDetailActivity.class);
                    intent.putExtra("phone",et_user_name.getText().toString());
                    startActivity(intent);
                    // The search page closes, so going back from the detail page skips it.
                    finish();
                }else{
                    // Nothing is launched while the field is null or empty.
                    ToastUtils.shortgmsg(context,"用户名不能为空");
                }
            }
        });
    }

    private void bindViews() {
        et_user_name = (EditText) findViewById(R.id.et_user_name);
        tv_search = (TextView) findViewById(R.id.tv_search);
    }

    private void fetchIntent() {

    }
}
