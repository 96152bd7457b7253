/*
 * Finds the web view with id wvjb_webview in the source view and assigns it to
 * AgreementActivity.mWebView, and unbind drops that reference.
 */
package com.velverex.jkrecording.ui.activity;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.velverex.jkrecording.R;

import wendu.webviewjavascriptbridge.WVJBWebView;

public class AgreementActivity_ViewBinding implements Unbinder {
  private AgreementActivity target;

  public AgreementActivity_ViewBinding(AgreementActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public AgreementActivity_ViewBinding(AgreementActivity target, View source) {
    this.target = target;

    // Throws if the id is absent or the view is not a WVJBWebView, so a layout without this view
    // fails when binding.
    target.mWebView = Utils.findRequiredViewAsType(source, R.id.wvjb_webview, "field 'mWebView'", WVJBWebView.class);
  }

  @Override
  public void unbind() {
    AgreementActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes any later unbind call throw.
    this.target = null;

    target.mWebView = null;
  }
}
