/*
 * Displays a monthly statistics report in a WebView, picking the report from the "type" intent
 * extra and, for type 3, from a projectType toggle between two project reports. onCreate reads the
 * type, binds views, sets the starting year, month and title, then calls getData, which sends year
 * and month to the chosen endpoint and loads the report URL from the reply. A bottom popup time
 * picker changes year and month and refetches, the right title button flips projectType and
 * refetches, and the reload action refetches too. WebView progress drives the base class's loading
 * state.
 */
package com.mivanor.css.ui.statistics;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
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
import com.mivanor.css.ui.BaseActivity;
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

public class ReportFormActivity extends BaseActivity {

    private TextView tv_time;

    private TextView tv_change_time;

    private WebView wv_baobiao;
    private LinearLayout ll_content;

    /**
     * Report kind: 1 and 2 each map to one endpoint, 3 uses projectType to choose between two.
     */
    private int type;

    WebSettings setting;

    /**
     * Four-character year cut from a formatted time string.
     */
    private String year;

    /**
     * Two-character month that keeps its leading zero for display; getData parses it to drop the
     * zero.
     */
    private String month;

    private String newTime;

    /**
     * 1 or 2 for type 3; starts at 1 and onRight1Click flips it.
     */
    private int projectType=1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setViewTitleAndLoad(R.layout.activity_report_form);
        fetchIntent();
        bindViews();

        // Taken after bindViews, since the WebView must be found first.
        setting = wv_baobiao.getSettings();

        // Must run before getData, which parses month and would fail while it is still null.
        initData();
        bindListener();
        getData();


    }

    @Override
    public void onReloadClick() {
        super.onReloadClick();
        getData();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_change_time:
                showTimePicker();
                break;

        }
    }

    private void showTimePicker() {
        // Reset on each open so confirming without moving the picker keeps the present month.
        newTime=TimeUtil.getCurTimeStamp()+"";
        final PopupWindow pw_timepicker = new PopupWindow(context);
        pw_timepicker.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        pw_timepicker.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        View view = View.inflate(context, R.layout.pw_baobiao_time, null);

        TimePickerView tpv_base = ((TimePickerView) view.findViewById(R.id.tpv_base));

        TextView tv_cancle = (TextView) view.findViewById(R.id.tv_cancle);
        TextView tv_submit = (TextView) view.findViewById(R.id.tv_submit);
        TextView tv_clear = (TextView) view.findViewById(R.id.tv_clear);
        tpv_base.setOnTimeChangeListener(new TimePickerView.OnTimeChangeListener() {
            @Override
            public void getTime(String s) {
                newTime= TimeUtil.createTime(s,TimeUtil.ZI_YMD);
            }
        });
        tv_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (newTime!=null){
                    // Year is characters 0 to 4 and month characters 5 to 7, so the format must
                    // start with a four-digit year, one separator and a two-digit month.
                    year=TimeUtil.parseTime(newTime,TimeUtil.ZI_YMD_HMS).substring(0,4);
                    month=TimeUtil.parseTime(newTime,TimeUtil.ZI_YMD_HMS).substring(5,7);
                    tv_time.setText(year+"年"+month+"月");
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
        tv_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only nulls newTime and closes; the next open resets it, so the shown month stays
                // as it was.
                newTime=null;
                pw_timepicker.dismiss();
            }
        });
        // Dims the screen while the popup shows; the dismiss listener restores full opacity
        // however the popup closes.
        Util.setScreenAlpha(this, 0.7f);

        pw_timepicker.setContentView(view);
        pw_timepicker.setBackgroundDrawable(new BitmapDrawable());
        pw_timepicker.setFocusable(true);
        pw_timepicker.setOutsideTouchable(true);
        pw_timepicker.setAnimationStyle(R.style.PopupwindowBottomAnimation);
        pw_timepicker.showAtLocation(ll_content, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        pw_timepicker.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                Util.setScreenAlpha(ReportFormActivity.this, 1.0f);
            }
        });
    }

    private void bindListener() {
        tv_change_time.setOnClickListener(this);
        wv_baobiao.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Progress 100 marks the page as loaded; any lower value shows the loading state
                // again.
                if (newProgress==100){
                    loadSuccess();
                }else {
                    loadStart();
                }
                super.onProgressChanged(view, newProgress);
            }
        });
    }

    private void initData() {
        year=TimeUtil.getCurTime().substring(0,4);
        month=TimeUtil.getCurTime().substring(5,7);
        UtilLog.e("tag",year+"--"+month);
        tv_time.setText(year+"年"+month+"月");

        if (type==1){
            setBaseTitle("批示统计报表");
        }else if (type==2) {
            setBaseTitle("请示统计报表");
        } else if (type==3) {
            // The right button text names the other report, which onRight1Click switches to.
            if (projectType==1){
                setBaseTitle("重点项目统计报表");
                setRight1Text("推进情况表");
            }else {
                setBaseTitle("重点项目推进情况表");
                setRight1Text("统计表");
            }

        }


    }

    @Override
    public void onRight1Click() {
        super.onRight1Click();
        // Toggles projectType between 1 and 2, updates title and button text to match, and
        // refetches the other project report.
        if (projectType==1){
            setBaseTitle("重点项目推进情况表");
            setRight1Text("统计表");
            projectType=2;
            getData();
        }else {
            setBaseTitle("重点项目统计报表");
            setRight1Text("推进情况表");
            projectType=1;
            getData();
        }

    }

    /**
     * Picks the endpoint from type and projectType, then sends the token with year and month;
     * errcode "200" loads the URL parsed from msg, other codes toast msg, and a parse error or
     * failed request calls loadNonet.
     */
    private void getData() {
        String  url=null;
        String token = SpUtils.getInstance(context).get("token", null);
        if (type==1){
            url = ConstantUtils.statisticsOversees;

        }else if (type==2) {
            url=ConstantUtils.statisticsApplys;

        }else if (type==3) {
            if (projectType==1){
                url=ConstantUtils.statisticsProjects;
            }else {
                url=ConstantUtils.getProjectStatisticss;
            }

        }
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addHeader("Authorization", token);
        params.addQueryStringParameter("year",year);
        // Parsing drops the leading zero, so "03" is sent as "3".
        params.addQueryStringParameter("month",Integer.parseInt(month)+"");
        loadStart();
        httpUtils.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                loadSuccess();
                UtilLog.e("tag","responseInfo="+responseInfo.result.toString());

                try {
                    JSONObject json = new JSONObject(responseInfo.result);
                    String errcode = json.getString("errcode");
                    String msg = json.getString("msg");
                    if (errcode.equals("200")) {
                        // msg holds a nested JSON string whose URL field is the report page
                        // address.
                        Url path =JsonUtils.ToGson(msg, Url.class);

                        showWebView(path.URL);
                    }else {
                        ToastUtils.shortgmsg(context,msg);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    loadNonet();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                loadNonet();
            }
        });

    }

    /**
     * Gson target for msg; the field name URL matches the JSON key.
     */
    private class Url implements Serializable {
        public String URL;
    }

    private void showWebView(String path) {

        // JavaScript is switched on before loadUrl so it applies to this load.
        setting.setJavaScriptEnabled(true);// 设置与Js交互的权限
        wv_baobiao.loadUrl(path);   // URL类型传入的是String
        setting.setBuiltInZoomControls(true);       //显示放大缩小 controlers
        setting.setSupportZoom(true);                        //可以缩放
        setting.setDefaultZoom(WebSettings.ZoomDensity.CLOSE);//默认缩放模式
        setting.setUseWideViewPort(true);       // 设置此属性，可任意比例缩放
        setting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        setting.setLoadWithOverviewMode(true);


    }

    private void bindViews() {
        tv_time = (TextView) findViewById(R.id.tv_time);

        tv_change_time = (TextView) findViewById(R.id.tv_change_time);

        wv_baobiao = (WebView) findViewById(R.id.wv_baobiao);
        ll_content = (LinearLayout) findViewById(R.id.ll_content);
    }

    private void fetchIntent() {
        // Read once; it decides the title in initData and the endpoint in getData.
        type=getIntent().getIntExtra("type",0);


    }
}
