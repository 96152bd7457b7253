package com.velverex.jkrecording.ui.activity;

import com.velverex.jkrecording.R;
import com.velverex.jkrecording.base.BaseActivity;

import wendu.webviewjavascriptbridge.WVJBWebView;

/**
 * A web page, such as the user-service and privacy agreement: extras "title" and "url".
 */
public class AgreementActivity extends BaseActivity {

    WVJBWebView mWebView;

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_web;
    }

    @Override
    protected void initViews() {
        title(getIntent().getStringExtra("title"));
        mWebView.loadUrl(getIntent().getStringExtra("url"));
    }
}
