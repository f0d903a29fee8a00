// Stand-in for the JsBridge library (com.github.lzyzsd.jsbridge), which no registry serves:
// the WebViewClient that sets up the page side of the bridge of its BridgeWebView on every page.
package com.github.lzyzsd.jsbridge;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Overrides no url loading, unlike the library's client, which catches the bridge's own url scheme
 * in shouldOverrideUrlLoading.
 */
public class BridgeWebViewClient extends WebViewClient {

    private final BridgeWebView webView;

    public BridgeWebViewClient(BridgeWebView webView) {
        this.webView = webView;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        // A new page has no bridge yet: messages to it wait until it has finished loading.
        webView.onBridgePageStarted();
        IWebClientInterceptHandler intercept = webView.getWebClientInterceptHandler();
        if (intercept != null && intercept.interceptOnPageStarted(view, url, favicon)) {
            return;
        }
        super.onPageStarted(view, url, favicon);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        webView.onBridgePageFinished();
    }
}
