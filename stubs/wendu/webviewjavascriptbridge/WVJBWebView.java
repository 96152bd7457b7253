// Stand-in for WVJBWebView of WebViewJavascriptBridge (JitPack only, not served): only what the
// app uses, a platform WebView.
package wendu.webviewjavascriptbridge;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * A WebView with JavaScript and DOM storage on (the bridge's pages are scripted), whose links open
 * in the view itself rather than in a browser.
 */
public class WVJBWebView extends WebView {

    public WVJBWebView(Context context) {
        this(context, null);
    }

    public WVJBWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getSettings().setJavaScriptEnabled(true);
        getSettings().setDomStorageEnabled(true);
        setWebViewClient(new WebViewClient());
    }
}
