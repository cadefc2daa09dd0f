/*
 * Lets the user reject a supervision item, identified by the supervise_son_id extra of the
 * launching Intent, by giving a deadline and a reason. Tapping the time label opens a bottom popup
 * with a TimePickerView; its submit button stores the time in expectCompleteTime and shows a
 * shortened form on the label. Submitting the screen requires both a deadline and a non-blank
 * reason. execute then posts the id, status "6", the deadline and the trimmed reason to
 * ConstantUtils.superviseSonStatus, with the stored token as Authorization. On errcode "200" the
 * screen returns RESULT_OK and closes; other codes show the server message.
 */
package com.mivanor.css.ui.Supervise;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.mivanor.css.R;
import com.mivanor.css.ui.BaseActivity;
import com.mivanor.css.utils.ConstantUtils;
import com.mivanor.css.utils.MultipartRequest;
import com.mivanor.css.utils.SpUtils;
import com.mivanor.css.utils.TimeUtil;
import com.mivanor.css.utils.ToastUtils;
import com.mivanor.css.utils.Util;
import com.mivanor.css.utils.UtilLog;
import com.mivanor.css.view.TimePickerView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 督办--驳回
 */
public class RejectActivity extends BaseActivity {

    private RelativeLayout rl_back;
    private TextView tv_finish;
    private EditText et_content;
    /**
     * Shows the chosen date. Tapping it opens the picker, and the picker's clear button puts back
     * the placeholder text.
     */
    private TextView tv_expect_complete_time;
    /**
     * Used only as the anchor view when the time popup is shown.
     */
    private LinearLayout ll_all;
    /**
     * Null until submit in the picker sets the picked time or the current one. The clear button
     * resets it to null. The label text is kept separately in tv_expect_complete_time.
     */
    private String expectCompleteTime;
    private String supervise_son_id;
    private String token;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reject);
        fetchIntent();
        bindView();
        setListener();
    }

    private void fetchIntent() {
        supervise_son_id = getIntent().getStringExtra("supervise_son_id");
    }

    private void bindView() {
        rl_back = findViewById(R.id.rl_back);
        tv_finish = findViewById(R.id.tv_finish);
        et_content = findViewById(R.id.et_content);
        tv_expect_complete_time = findViewById(R.id.tv_expect_complete_time);
        ll_all = findViewById(R.id.ll_all);
    }

    private void setListener() {
        rl_back.setOnClickListener(this);
        tv_finish.setOnClickListener(this);
        tv_expect_complete_time.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            case R.id.rl_back:
                finish();
                break;
            case R.id.tv_expect_complete_time:
                showTimePicker();
                break;
            case R.id.tv_finish:
                // The deadline is checked before the reason, so when both are missing only the
                // deadline prompt appears.
                if(TextUtils.isEmpty(expectCompleteTime)){
                    ToastUtils.shortgmsg(this, "请设定期限！");
                    break;
                }
                if(TextUtils.isEmpty(et_content.getText().toString().trim())){
                    ToastUtils.shortgmsg(this, "请输入驳回原因！");
                    break;
                }
                execute();
                break;
        }
    }

    private void execute() {
        HashMap<String, String> map = new HashMap<>();
        ArrayList<File> list = new ArrayList<>();
        // Read again on every submit and kept in a field because getHeaders reads it from there
        // when the queue sends the request.
        token = SpUtils.getInstance(context).getString("token", null);

        map.put("supervise_son_id", supervise_son_id);
        map.put("status", "6");
        // Holds the value built by TimeUtil.createTime, not the shortened label text; the check in
        // onClick keeps it non-empty here.
        map.put("deadline", expectCompleteTime);
        map.put("describe", et_content.getText().toString().trim());

        final Dialog dialog = Util.createProgressDialog(context, "正在提交...");
        Util.showDialog(dialog, context);

        // A new queue is made on every submit and held only in this local variable. Each listener
        // stops it after its callback, so the queue serves just the one request added below.
        final RequestQueue mQueue = Volley.newRequestQueue(context);
        MultipartRequest request = new MultipartRequest(ConstantUtils.superviseSonStatus,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        dialog.dismiss();
                        mQueue.stop();
                        ToastUtils.shortgmsg(context, "请检查网络连接是否异常");
                    }
                }, new Response.Listener() {
            @Override
            public void onResponse(Object s) {
                UtilLog.e("tag", "返回的结果" + s);
                dialog.dismiss();
                mQueue.stop();
                try {
                    JSONObject json = new JSONObject(s.toString());
                    String errcode = json.getString("errcode");
                    String msg = json.getString("msg");
                    // Only the exact string "200" counts as success; if errcode or msg is missing,
                    // the catch branch shows the parse-failure toast.
                    if ("200".equals(errcode)) {
                        ToastUtils.shortgmsg(context, "提交成功！");
                        Intent intent = getIntent();
                        setResult(RESULT_OK, intent);
                        finish();
                    } else {
                        ToastUtils.shortgmsg(context, msg);
                    }

                } catch (Exception e) {
                    ToastUtils.shortgmsg(context, "提交结果解析失败");
                }

            }
        }, "addFiles", list, map) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Authorization", token);
                return headers;
            }
        };
        // 10000 ms timeout, zero retries and a multiplier of 1.0, so a timeout reaches the error
        // listener once instead of resending the rejection.
        request.setRetryPolicy(new DefaultRetryPolicy(10000, 0, 1.0f));
        mQueue.add(request);
    }

    private void showTimePicker() {
        // A new popup and view tree are built on every tap; nothing carries over from an earlier
        // opening except the activity fields.
        final PopupWindow pw_timepicker = new PopupWindow(context);
        pw_timepicker.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        pw_timepicker.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        View view = View.inflate(context, R.layout.pw_show_time_picker, null);
        TimePickerView tpv_base = view.findViewById(R.id.tpv_base);
        TextView tv_cancle = view.findViewById(R.id.tv_cancle);
        TextView tv_submit = view.findViewById(R.id.tv_submit);
        TextView tv_clear = view.findViewById(R.id.tv_clear);
        // A one-element array lets the anonymous listeners share a writable value. It starts null
        // each time the popup opens, so submitting without moving the picker keeps the earlier
        // expectCompleteTime.
        final String[] pickedTime = new String[1];
        tpv_base.setOnTimeChangeListener(new TimePickerView.OnTimeChangeListener() {
            @Override
            public void getTime(String timeStr) {
                // Held until submit, so cancelling the popup keeps the earlier value.
                pickedTime[0] = TimeUtil.createTime(timeStr, TimeUtil.ZI_YMD_HMS);

            }
        });
        tv_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a time that the picker actually reported replaces the stored deadline.
                if (pickedTime[0] != null) {
                    expectCompleteTime = pickedTime[0];
                }
                if (expectCompleteTime != null) {
                    // The label gets the first 11 characters of the stored time after it is
                    // formatted with ZI_YMD_HMS.
                    tv_expect_complete_time.setText(TimeUtil.parseTime(expectCompleteTime, TimeUtil.ZI_YMD_HMS).substring(0, 11));
                } else {
                    //如果用户没有选择时间 给一个当前的信息
                    expectCompleteTime = TimeUtil.createTime(TimeUtil.getCurTime(TimeUtil.ZI_YMD_HMS), TimeUtil.ZI_YMD_HMS);
                    // This label comes from getCurTime() with no format argument, while the stored
                    // value uses ZI_YMD_HMS; both are cut to 11 characters.
                    tv_expect_complete_time.setText(TimeUtil.getCurTime().substring(0, 11));
                }
                pw_timepicker.dismiss();
            }
        });
        tv_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pw_timepicker.dismiss();
            }
        });
        tv_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tv_expect_complete_time.setText("请选择时间");
                // Once cleared, tv_finish refuses to submit until a new time is chosen.
                expectCompleteTime = null;
                pw_timepicker.dismiss();
            }
        });
        // The screen is dimmed to 0.7 before the popup shows. The dismiss listener below restores
        // it to 1 whether the popup closes by submit, cancel, clear, Back or an outside tap.
        Util.setScreenAlpha(this, 0.7f);
        pw_timepicker.setContentView(view);
        pw_timepicker.setBackgroundDrawable(new BitmapDrawable());
        // 设置点击窗口外边窗口消失
        pw_timepicker.setFocusable(true);
        pw_timepicker.setOutsideTouchable(true);
        //设置popwindows出场动画
        pw_timepicker.setAnimationStyle(R.style.PopupwindowBottomAnimation);
        // Shown at the bottom of the window, centered horizontally, at the full width set above.
        pw_timepicker.showAtLocation(ll_all, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        pw_timepicker.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // dismiss的时候，再让背景色恢复成原状
                Util.setScreenAlpha(RejectActivity.this, 1f);
            }
        });

    }


}
