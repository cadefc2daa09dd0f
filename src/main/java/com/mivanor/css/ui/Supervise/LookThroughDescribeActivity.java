/*
 * Collects a required text description for a status change of one item and posts it to the
 * overseeSonStatus endpoint. The "id" and "status" come from the launching intent. On success the
 * activity returns RESULT_OK with the id and finishes. For status "11" the screen also offers a
 * deadline that is sent as expectCompleteTime. The deadline is pre-filled from the current weekday
 * and can be changed or cleared in a bottom popup time picker. distributionTime is the value
 * shared between the pre-fill, the picker and the request.
 */
package com.mivanor.css.ui.Supervise;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.mivanor.css.R;
import com.mivanor.css.ui.BaseActivity;
import com.mivanor.css.utils.ConstantUtils;
import com.mivanor.css.utils.SpUtils;
import com.mivanor.css.utils.StringUtil;
import com.mivanor.css.utils.TimeUtil;
import com.mivanor.css.utils.ToastUtils;
import com.mivanor.css.utils.Util;
import com.mivanor.css.utils.UtilLog;
import com.mivanor.css.view.TimePickerView;

import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class LookThroughDescribeActivity extends BaseActivity {
    private static final String TAG = "LookThroughDescribeActivity";
    private EditText et_content;
    private String status;
    private String id;
    private String token;
    private TextView tv_reject_time;
    private LinearLayout ll_content;
    /**
     * The picker's working value, committed to distributionTime only when the user taps submit.
     */
    private String newTime;
    /**
     * Seconds since the epoch as a string, or null. The request includes expectCompleteTime only
     * when this is not null.
     */
    private String distributionTime;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setViewTitleAndLoad(R.layout.activity_look_through_describe);
        // fetchIntent must run before initData, which branches on status. bindView must run before
        // initData, which changes tv_reject_time.
        fetchIntent();
        bindView();
        initData();
        bindListener();
    }

    private void bindListener() {
        tv_reject_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              showTimePicker();
            }
        });
    }

    private void bindView() {
        et_content = (EditText) findViewById(R.id.et_content);
        tv_reject_time = (TextView) findViewById(R.id.tv_reject_time);
        ll_content = (LinearLayout) findViewById(R.id.ll_content);
    }

    private void initData() {
        setRight1Text("完成");
        // The launching intent must carry a "status" extra. Status "5" shows the title 通过意见
        // (approval opinion) and no deadline. Status "11" shows 驳回原因 (rejection reason) and
        // pre-fills a deadline. Other values keep the layout defaults and send no deadline.
        if (status.equals("5")) {
            setBaseTitle("通过意见");
            tv_reject_time.setVisibility(View.GONE);
        } else if (status.equals("11")) {
            setBaseTitle("驳回原因");
            tv_reject_time.setVisibility(View.VISIBLE);
            Calendar cal = Calendar.getInstance();
            cal.setTime(new Date());
            // DAY_OF_WEEK runs from Sunday = 1, so after subtracting one, Thursday is 4 and Friday
            // is 5.
            int week = cal.get(Calendar.DAY_OF_WEEK) - 1;
            if(week==4||week==5){
                // 345599 is four days less one second, so the deadline is 23:59:59 three days
                // after today. On a Friday it falls at the end of Monday.
                distributionTime=(getStartTimeOfDay()+345599)+"";
            }else{
                // 172799 is two days less one second, which gives 23:59:59 tomorrow.
                distributionTime=(getStartTimeOfDay()+172799)+"";
            }

        }

    }

    private void fetchIntent() {
        token = SpUtils.getInstance(context).getString("token", null);
        id = getIntent().getStringExtra("id");
        status = getIntent().getStringExtra("status");
    }

    @Override
    public void onRight1Click() {
        String describe = et_content.getText().toString();
        // An empty description is rejected with a toast and nothing is sent.
        if (!StringUtil.isNullOrEmpty(describe)) {
            overseeSonStatus(status, id, describe);
        } else {
            ToastUtils.shortgmsg(context, "内容描述不能为空");
        }

    }

    /**
     * Sends the id, status and description as query parameters on a POST, with the stored token as
     * the Authorization header. loadStart is paired with loadSuccess on both the success and
     * failure paths.
     */
    private void overseeSonStatus(String status, final String id, String describe) {
        loadStart();
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addHeader("Authorization", token);
        params.addQueryStringParameter("id", id);
        params.addQueryStringParameter("status", status);
        params.addQueryStringParameter("describe", describe);
        if (distributionTime != null) {

            params.addQueryStringParameter("expectCompleteTime", distributionTime);

        }
        UtilLog.e("tag",distributionTime+"--distributionTime");
        String url = ConstantUtils.overseeSonStatus;
        httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                loadSuccess();
                UtilLog.e(TAG, responseInfo.result);
                try {
                    JSONObject jsonObject = new JSONObject(responseInfo.result);
                    // Only errcode 200 counts as success. It shows the server's msg, puts the id
                    // back into the original intent for the caller and closes the screen. Any
                    // other code shows a generic network-error toast.
                    if (jsonObject.getInt("errcode") == 200) {
                        ToastUtils.shortgmsg(context, jsonObject.getString("msg"));
                        Intent intent = getIntent();
                        intent.putExtra("id", id);
                        setResult(RESULT_OK, intent);
                        finish();
                    } else {
                        ToastUtils.shortgmsg(context, "网络异常");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtils.shortgmsg(context, "请求失败");
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                loadSuccess();
                UtilLog.e(TAG, "HttpException=" + e + "s=" + s);
                ToastUtils.shortgmsg(context, "网络异常");
            }
        });
    }

    private void showTimePicker() {
        final PopupWindow pw_timepicker = new PopupWindow(context);
        pw_timepicker.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        pw_timepicker.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        View view = View.inflate(context, R.layout.pw_show_time_picker, null);
        final TimePickerView tpv_base = (TimePickerView) view.findViewById(R.id.tpv_base);
        TextView tv_cancle = (TextView) view.findViewById(R.id.tv_cancle);
        TextView tv_submit = (TextView) view.findViewById(R.id.tv_submit);
        TextView tv_clear = (TextView) view.findViewById(R.id.tv_clear);
        // Starting from null means submit without any change falls back to the current time,
        // unless a deadline already exists.
        newTime = null;
        if (distributionTime != null) {
            newTime=distributionTime;
            tpv_base.setTime(TimeUtil.parseTime(distributionTime, TimeUtil.ZI_YMD_HMS));
        }
        tpv_base.setOnTimeChangeListener(new TimePickerView.OnTimeChangeListener() {
            @Override
            public void getTime(String time) {
                newTime = TimeUtil.createTime(time, TimeUtil.ZI_YMD_HMS);
            }
        });
        tv_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //返回时间
                if (newTime != null) {
                        tv_reject_time.setText(TimeUtil.parseTime(newTime, TimeUtil.ZI_YMD_HMS));
                        distributionTime = newTime;
                } else {
                    distributionTime = TimeUtil.createTime(TimeUtil.getCurTime(TimeUtil.ZI_YMD_HMS), TimeUtil.ZI_YMD_HMS);
                    tv_reject_time.setText(TimeUtil.getCurTime());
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
                // Clearing sets distributionTime to null, so the request will omit
                // expectCompleteTime.
                tv_reject_time.setText("请选择时间");
                distributionTime = null;
                pw_timepicker.dismiss();
            }
        });
        // The screen is dimmed while the popup is open, and the dismiss listener restores full
        // alpha whichever button or outside tap closes it.
        Util.setScreenAlpha(this, 0.7f);
        pw_timepicker.setContentView(view);
        // Setting a background drawable together with focusable and outside-touchable lets a tap
        // outside the popup dismiss it.
        pw_timepicker.setBackgroundDrawable(new BitmapDrawable());
        pw_timepicker.setFocusable(true);
        pw_timepicker.setOutsideTouchable(true);
        pw_timepicker.setAnimationStyle(R.style.PopupwindowBottomAnimation);
        pw_timepicker.showAtLocation(ll_content, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        pw_timepicker.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                Util.setScreenAlpha(LookThroughDescribeActivity.this, 1.0f);
            }
        });

    }

    /**
     * Returns the seconds since the epoch of today's local midnight by zeroing the time fields of
     * the current calendar.
     */
    private long getStartTimeOfDay() {
        Calendar cal = Calendar.getInstance();// 当前日期
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return (int) (cal.getTimeInMillis() / 1000); // 此方法计算时间秒为单位   
    }
}
