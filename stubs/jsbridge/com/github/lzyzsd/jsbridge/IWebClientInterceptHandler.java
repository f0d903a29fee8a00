// Stand-in for the JsBridge library (com.github.lzyzsd.jsbridge), which no registry serves:
// sees each page start before BridgeWebViewClient does.
package com.github.lzyzsd.jsbridge;

import android.graphics.Bitmap;
import android.webkit.WebView;

public interface IWebClientInterceptHandler {

    /** Returns true when it has handled the url, so the client does nothing more with it. */
    boolean interceptOnPageStarted(WebView view, String url, Bitmap favicon);
}
