package com.velverex.jkrecording.ui.activity;

import com.velverex.jkrecording.App;
import com.velverex.jkrecording.Constant;
import com.velverex.jkrecording.R;
import com.velverex.jkrecording.base.BaseActivity;

import wendu.webviewjavascriptbridge.WVJBWebView;

/**
 * The risk questionnaire, a web page of the app backend opened with the user's token.
 */
public class RiskActivity extends BaseActivity {

    WVJBWebView mWebView;

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_web;
    }

    @Override
    protected void initViews() {
        title("风险测评");
        mWebView.loadUrl(Constant.base_url + "/h5/risk?token=" + App.getSp().getString("token", ""));
    }
}
