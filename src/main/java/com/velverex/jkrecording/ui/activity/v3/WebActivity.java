package com.velverex.jkrecording.ui.activity.v3;

import com.velverex.jkrecording.R;
import com.velverex.jkrecording.base.BaseActivity;

import wendu.webviewjavascriptbridge.WVJBWebView;

/**
 * A web page such as a contract to sign: extras "web.url" and "title".
 */
public class WebActivity extends BaseActivity {

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_web;
    }

    @Override
    protected void initViews() {
        title(getIntent().getStringExtra("title"));
        WVJBWebView webView = findViewById(R.id.wvjb_webview);
        webView.loadUrl(getIntent().getStringExtra("web.url"));
    }
}
