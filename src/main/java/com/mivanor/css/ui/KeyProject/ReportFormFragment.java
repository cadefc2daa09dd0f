/*
 * Shows a monthly project-statistics report in a WebView for a chosen year and month. initData
 * starts from the current year and month, shows them and requests the report. A bottom popup with
 * a time picker lets the user pick another date; submitting it updates the year, month and label
 * and requests again. The request sends the stored token with the year and month. On errcode
 * "200", msg is parsed into a Url object whose address is loaded in the WebView; otherwise msg is
 * shown as a toast. The loading state is driven both by the request and by the WebView's page
 * progress.
 */
package com.mivanor.css.ui.KeyProject;

import android.annotation.SuppressLint;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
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
import com.mivanor.css.fragment.BaseFragment;
import com.mivanor.css.utils.ConstantUtils;
import com.mivanor.css.utils.JsonUtils;
import com.mivanor.css.utils.SpUtils;
import com.mivanor.css.utils.TimeUtil;
import com.mivanor.css.utils.ToastUtils;
import com.mivanor.css.utils.Util;
import com.mivanor.css.utils.UtilLog;
import com.mivanor.css.view.TimePickerView;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lint's fragment check is suppressed for this fragment.
 */
@SuppressLint("ValidFragment")
public class ReportFormFragment extends BaseFragment {

    private TextView tv_time;
    private TextView tv_change_time;
    private WebView wv_baobiao;
    private LinearLayout ll_content;
    /**
     * year and month are read by getData as query values; they are set both in initData and from
     * the picker.
     */
    private String year;
    private String month;
    /**
     * Holds the picked date as produced by TimeUtil; when null, submit leaves year and month
     * unchanged.
     */
    private String newTime;
    private WebSettings setting;

    @Override
    public View initView() {
        // 绑定布局文件
        View view = createViewLoad(R.layout.fragment_report_form, 0, 0);
        tv_time = (TextView) view.findViewById(R.id.tv_time);
        tv_change_time = (TextView) view.findViewById(R.id.tv_change_time);
        wv_baobiao = (WebView) view.findViewById(R.id.wv_baobiao);
        ll_content = (LinearLayout) view.findViewById(R.id.ll_content);
        bindListener();
        // The settings object is kept so that showWebView can configure it once a URL arrives.
        setting = wv_baobiao.getSettings();
        return view;
    }

    @Override
    public void initData() {
        super.initData();
        // 初始化页面信息，获取网络数据
        year = TimeUtil.getCurTime().substring(0, 4);
        month = TimeUtil.getCurTime().substring(5, 7);
        UtilLog.e("tag", year + "--" + month);
        tv_time.setText(year + "年" + month + "月");
        getData();
    }

    private void bindListener() {
        tv_change_time.setOnClickListener(this);
        wv_baobiao.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The loading view stays until the page reports 100, so a slow page keeps it shown
                // after the request itself has succeeded.
                if (newProgress == 100) {
                    loadSuccess();
                } else {
                    loadStart();
                }
                super.onProgressChanged(view, newProgress);
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_change_time:
                // 变更时间
                showTimePicker();
                break;
        }
    }
    private void showTimePicker() {
        // Preset to the current timestamp so that submitting without touching the picker uses the
        // current date.
        newTime = "" + TimeUtil.getCurTimeStamp();
        PopupWindow pw_timepicker = new PopupWindow(context);
        pw_timepicker.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        pw_timepicker.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        View view = View.inflate(context, R.layout.pw_baobiao_time, null);
        TimePickerView tpv_base = (TimePickerView) view
                .findViewById(R.id.tpv_base);
        TextView tv_cancle = (TextView) view.findViewById(R.id.tv_cancle);
        TextView tv_submit = (TextView) view.findViewById(R.id.tv_submit);
        TextView tv_clear = (TextView) view.findViewById(R.id.tv_clear);
        tpv_base.setOnTimeChangeListener(new TimePickerView.OnTimeChangeListener() {
            @Override
            public void getTime(String time) {
                // Each change of the picker replaces newTime with the picked time converted
                // through the ZI_YMD pattern.
                newTime = TimeUtil.createTime(time, TimeUtil.ZI_YMD);
            }
        });
        // 提交
        tv_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (newTime != null) {
                    // newTime is formatted with ZI_YMD_HMS, and year and month are then sliced
                    // from the same positions that initData uses.
                    year = TimeUtil.parseTime(newTime,
                            TimeUtil.ZI_YMD_HMS).substring(0, 4);
                    month = TimeUtil.parseTime(newTime,
                            TimeUtil.ZI_YMD_HMS).substring(5, 7);
                    tv_time.setText(year + "年" + month + "月");
                    getData();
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
        // 清除
        tv_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing drops the picked date and closes the popup without requesting again.
                newTime = null;
                pw_timepicker.dismiss();
            }
        });
        // Dims the screen while the popup is open; the dismiss listener restores full alpha
        // however the popup is closed.
        Util.setScreenAlpha(getActivity(), 0.7f);
        pw_timepicker.setContentView(view);
        // A background drawable is set so that, together with setOutsideTouchable, a tap outside
        // the popup closes it.
        pw_timepicker.setBackgroundDrawable(new BitmapDrawable());
        pw_timepicker.setFocusable(true);
        pw_timepicker.setOutsideTouchable(true);
        pw_timepicker.setAnimationStyle(R.style.PopupwindowBottomAnimation);
        pw_timepicker.showAtLocation(ll_content, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        pw_timepicker.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                Util.setScreenAlpha(getActivity(), 1f);
            }
        });
    }

    private void getData() {
        String token = SpUtils.getInstance(context).get("token", null);
        String url = ConstantUtils.getProjectStatisticss;
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addHeader("Authorization", token);
        params.addQueryStringParameter("year", year);
        // The two-digit month is sent as a plain number, so "03" goes out as 3.
        params.addQueryStringParameter("month", (Integer.parseInt(month) + ""));
        loadStart();
        httpUtils.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                loadSuccess();
                UtilLog.e("tag", "responseInfo=" + responseInfo.result.toString());
                try {
                    JSONObject json = new JSONObject(responseInfo.result);
                    // Unlike the chart fragment, errcode is read and compared here as a string.
                    String errcode = json.getString("errcode");
                    String msg = json.getString("msg");
                    if (errcode.equals("200")) {
                        Url path = JsonUtils.ToGson(msg, Url.class);
                        showWebView(path.URL);
                    } else {
                        ToastUtils.shortgmsg(context, msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                loadNonet();
            }
        });
    }


    private void showWebView(String URL) {
        // 展示url
        setting.setJavaScriptEnabled(true);
        wv_baobiao.loadUrl(URL);
        setting.setBuiltInZoomControls(true);
        setting.setSupportZoom(true);
        setting.setDefaultZoom(WebSettings.ZoomDensity.CLOSE);
        // A wide viewport together with overview mode makes the page open zoomed out to fit the
        // screen width.
        setting.setUseWideViewPort(true);
        setting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        setting.setLoadWithOverviewMode(true);

    }

    /**
     * Gson target for msg; the field name URL has to match the JSON key for the address to be
     * filled.
     */
    private class Url implements Serializable {
        public String URL;
    }
}
