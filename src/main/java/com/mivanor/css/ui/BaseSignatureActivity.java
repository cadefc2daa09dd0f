/*
 * Lets the user draw a signature on a TuYaView, change the pen width with a seek bar, clear the
 * drawing, or pick a stored signature from BaseSignatureManageActivity. Both right-hand buttons
 * save the drawing under a name built from the "template_id" extra. The first saves in the
 * background and only reports the outcome. The second saves and returns the file path to the
 * caller as RESULT_OK in the "path" extra. A signature chosen in the manager is passed back to the
 * caller the same way.
 */
package com.mivanor.css.ui;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.mivanor.css.R;
import com.mivanor.css.utils.StringUtil;
import com.mivanor.css.utils.ToastUtils;
import com.mivanor.css.utils.Util;
import com.mivanor.css.view.TuYaView;

/**
 * 签名画面
 */
public class BaseSignatureActivity extends BaseActivity {
    private TuYaView tuYaView;
    private TextView tv_clear;
    private TextView tv_use_allread_exsit;
    private SeekBar sb;

    /**
     * Pen width in dp, converted to pixels with Util.dip2px before it reaches the view; the
     * starting 8 matches the seek bar's initial progress.
     */
    private int paintWidth = 8;
    private String template_id;

    /**
     * Description:跳转标识
     */
    private final int TO_MANAGE = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setViewTitleAndLoad(R.layout.base_signature);
        fetchIntent();
        bindViews();
        bindListens();
        initDatas();
    }

    private void bindListens() {
        sb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The bar runs from 0 to 40, so widths run from 0 to 40 dp, and 0 is passed
                // through unchanged.
                paintWidth = progress;
                tuYaView.setPaintWidth(Util.dip2px(context, paintWidth));
            }
        });

        tv_clear.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Wired to the clear button; the menu key in onKeyDown calls the same method.
                tuYaView.redo();
            }
        });
        tv_use_allread_exsit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, BaseSignatureManageActivity.class);
                startActivityForResult(intent, TO_MANAGE);
            }
        });
    }

    private void fetchIntent() {
        // May be null; string concatenation then makes the save name "signatureImgnull".
        template_id = getIntent().getStringExtra("template_id");
    }

    /**
     * Description: 绑定控件
     */
    private void bindViews() {
        tuYaView = (TuYaView) findViewById(R.id.tuyaview_base_signature);
        tv_use_allread_exsit = (TextView) findViewById(R.id.tv_use_allread_exsit_base_signature);
        tv_clear = (TextView) findViewById(R.id.tv_clear_base_signature);
        sb = (SeekBar) findViewById(R.id.sb_base_signature);
    }

    /**
     * Description:初始化数据
     */
    private void initDatas() {
        setBaseTitle("签名");
        setRight2Text("使用");
        // The max is set before the progress so that 8 falls inside the range. bindListens has
        // already run, so setProgress can fire the listener, and the direct setPaintWidth call
        // below applies the width even if no change event fires.
        sb.setMax(40);
        sb.setProgress(8);
        tuYaView.setPaintWidth(Util.dip2px(context, paintWidth));
    }

    /**
     * Description: 保存
     */
    @Override
    public void onRight1Click() {
        super.onRight1Click();
        // A blank canvas is rejected before any dialog or save starts.
        if (tuYaView.getEmpty()) {
            ToastUtils.shortgmsg(context, "当前没有签名内容");
        } else {

            final Dialog dialog = Util.createProgressDialog(context, "正在保存...");
            Util.showDialog(dialog, context);
            // Saving runs off the UI thread behind a progress dialog; a null or empty path from
            // saveToSDCard counts as a failure.
            new AsyncTask<Void, Void, String>() {

                @Override
                protected String doInBackground(Void... params) {
                    // The name is "signatureImg" followed by template_id, so repeated saves for
                    // one template use the same name.
                    String path = tuYaView.saveToSDCard("signatureImg" + template_id);

                    return path;
                }

                @Override
                protected void onPostExecute(String result) {
                    super.onPostExecute(result);
                    dialog.dismiss();
                    if (!StringUtil.isNullOrEmpty(result)) {
                        ToastUtils.shortgmsg(context, "保存成功");
                    } else {
                        ToastUtils.shortgmsg(context, "保存失败,请重新保存");
                    }
                }
            }.execute();

        }
    }

    /**
     * Description: 使用
     */
    @Override
    public void onRight2Click() {
        super.onRight2Click();
        if (tuYaView.getEmpty()) {
            ToastUtils.shortgmsg(context, "当前没有签名内容");
        } else {
            // Unlike onRight1Click, this saves on the UI thread and returns a saved path straight
            // away as RESULT_OK.
            String path = tuYaView.saveToSDCard("signatureImg" + template_id);
            // A failed save keeps the activity open so the user can try again.
            if (StringUtil.isNullOrEmpty(path)) {
                ToastUtils.shortgmsg(context, "保存失败,请重新保存");
                return;
            }
            Intent intent = new Intent();
            intent.putExtra("path", path);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes without calling setResult, so the caller receives the default canceled
        // result; menu clears the drawing; all other keys go to the superclass.
        boolean isHandle = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            isHandle = true;
        } else if (keyCode == KeyEvent.KEYCODE_MENU) {
            tuYaView.redo();
            isHandle = true;
        } else {
            isHandle = super.onKeyDown(keyCode, event);
        }
        return isHandle;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a confirmed choice from the manager is relayed: its path is forwarded unchanged as
        // this activity's own result, and the signature screen closes.
        if (requestCode == TO_MANAGE && resultCode == RESULT_OK) {
            String path = data.getStringExtra("path");
            Intent intent = new Intent();
            intent.putExtra("path", path);
            setResult(RESULT_OK, intent);
            finish();
        }
    }
}
