/*
 * Shows one text field filled from the launching intent's "content" extra, with the field enabled
 * only when the "isEditable" extra is true. onCreate reads the extras, binds the field, then
 * applies the values to it. When the field is editable, the right-hand title button becomes a done
 * action. That action returns the text to the caller as RESULT_OK under the "content" extra, but
 * only if the text is non-empty.
 */
package com.mivanor.css.ui;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import com.mivanor.css.R;
import com.mivanor.css.utils.StringUtil;
import com.mivanor.css.utils.ToastUtils;

public class BaseEditActivity extends BaseActivity {

    /**
     * Description:控件定义
     */
    private EditText et;
    /**
     * Description:此页面的数据
     */
    private boolean isEditable = false;
    private String content;
    private String title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setViewTitleAndLoad(R.layout.base_edittext);
        fetchIntent();
        bindViews();
        // Must run after fetchIntent and bindViews, because it reads the extras and writes to the
        // bound field.
        initDatas();
    }

    private void fetchIntent() {
        Intent intent = getIntent();
        // The extra defaults to false, so a caller that omits it gets a read-only field and no
        // done label.
        isEditable = intent.getBooleanExtra("isEditable", false);
        content = intent.getStringExtra("content");
        title = intent.getStringExtra("title");
    }

    private void initDatas() {
        et.setEnabled(isEditable);
        et.setText(content);
        setBaseTitle(title);
        if (isEditable) {
            setRight1Text("完成");
        }
    }

    private void bindViews() {
        et = (EditText) findViewById(R.id.et_base_edittext);
    }

    /**
     * Description:右上角完成事件的处理
     */
    @Override
    public void onRight1Click() {
        super.onRight1Click();
        // Empty text, including a field the user cleared, keeps the activity open with a toast
        // instead of returning a result.
        if (StringUtil.isNullOrEmpty(et.getText().toString())) {
            ToastUtils.shortgmsg(context, "编辑的内容不能为空");
        } else {

            Intent intent = new Intent();
            intent.putExtra("content", et.getText().toString());
            setResult(RESULT_OK, intent);
            finish();
        }
    }
}
