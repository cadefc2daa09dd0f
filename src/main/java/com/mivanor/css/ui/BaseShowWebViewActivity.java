/*
 * Loads the page named by the "url" extra into a WebView with JavaScript and zoom enabled, titles
 * the screen from the "title" extra, and drives a progress bar from the page's load progress.
 * onCreate reads the extras, binds the views, installs the progress listener, then configures the
 * view and starts loading.
 */
package com.mivanor.css.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.mivanor.css.R;

/**
 * 模板的预览界面
 */
public class BaseShowWebViewActivity extends BaseActivity {
    private WebView wv;
    private ProgressBar pb;
    private String url;
    private String title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setViewTitleAndLoad(R.layout.base_webview);

        fetchIntent();
        bindViews();
        // Installed before initDatas calls loadUrl, so the earliest progress callbacks already
        // reach the bar.
        bindListeners();
        initDatas();
    }

    private void bindViews() {
        pb = (ProgressBar) findViewById(R.id.pb_base_webview);
        wv = (WebView) findViewById(R.id.wv_base_webview);
    }

    private void fetchIntent() {
        Intent intent = getIntent();
        url = intent.getStringExtra("url");
        title = intent.getStringExtra("title");
    }

    private void initDatas() {
        setBaseTitle(title);
        WebSettings setting = wv.getSettings();
        setting.setJavaScriptEnabled(true);
        wv.loadUrl(url);
        setting.setBuiltInZoomControls(true);
        setting.setSupportZoom(true);
        setting.setDefaultZoom(WebSettings.ZoomDensity.CLOSE);
        setting.setUseWideViewPort(true);
    }

    private void bindListeners() {
        wv.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // At 100 the bar is removed from the layout. Below 100 it is made visible again
                // only if it is INVISIBLE, so a bar already set to GONE stays hidden while its
                // progress value keeps updating.
                if (newProgress == 100) {
                    pb.setVisibility(View.GONE);

                } else {
                    if (View.INVISIBLE == pb.getVisibility()) {
                        pb.setVisibility(View.VISIBLE);
                    }
                    pb.setProgress(newProgress);
                }
                super.onProgressChanged(view, newProgress);

            }
        });
    }
}
