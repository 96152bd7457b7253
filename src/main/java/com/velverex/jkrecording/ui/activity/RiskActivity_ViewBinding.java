/*
 * Binds the bridge web view of RiskActivity from its layout to the activity's mWebView field and
 * releases it on unbind, which may be called only once.
 */
package com.velverex.jkrecording.ui.activity;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.velverex.jkrecording.R;

import wendu.webviewjavascriptbridge.WVJBWebView;

public class RiskActivity_ViewBinding implements Unbinder {
    private RiskActivity target;

    public RiskActivity_ViewBinding(RiskActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public RiskActivity_ViewBinding(RiskActivity target, View source) {
        this.target = target;

        // Fails with an exception if the layout lacks this id or the view is not a WVJBWebView.
        target.mWebView = Utils.findRequiredViewAsType(source, R.id.wvjb_webview, "field 'mWebView'", WVJBWebView.class);
    }

    @Override
    public void unbind() {
        RiskActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mWebView = null;
    }
}
