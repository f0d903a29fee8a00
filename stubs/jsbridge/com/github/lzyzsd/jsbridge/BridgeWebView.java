// Stand-in for the JsBridge library (com.github.lzyzsd.jsbridge), which no registry serves.
// A WebView with a two-way message bridge to its page:
// - native handlers are registered by name; the page calls one with
//   WebViewJavascriptBridge.callHandler(name, data, function (answer) {...}),
//   and the handler's CallBackFunction sends the answer back to that page callback;
// - callHandler(name, data, callback) calls the handler that the page registered with
//   WebViewJavascriptBridge.registerHandler(name, function (data, answer) {...}).
// The page reaches the view through a JavascriptInterface, the view reaches the page with
// evaluateJavascript. BridgeWebViewClient puts the page side in place when a page has loaded;
// messages sent before that wait for it.
package com.github.lzyzsd.jsbridge;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BridgeWebView extends WebView {

    private static final String PAGE_OBJECT = "WebViewJavascriptBridge";
    private static final String NATIVE_OBJECT = "_jsBridgeNative";

    /** The page side: the WebViewJavascriptBridge object, then the ready event. */
    private static final String PAGE_SCRIPT = "(function(){"
            + "if(window." + PAGE_OBJECT + ")return;"
            + "var handlers={},callbacks={},seq=0;"
            + "function str(d){return d==null?null:(typeof d==='string'?d:JSON.stringify(d));}"
            + "var bridge=window." + PAGE_OBJECT + "={"
            + "registerHandler:function(name,fn){handlers[name]=fn;},"
            + "callHandler:function(name,data,cb){var id='';"
            + "if(cb){id='page_'+(++seq);callbacks[id]=cb;}"
            + NATIVE_OBJECT + ".send(name,str(data),id);},"
            + "_answer:function(id,data){var cb=callbacks[id];if(cb){delete callbacks[id];cb(data);}},"
            + "_receive:function(name,data,id){var h=handlers[name];if(!h)return;"
            + "h(data,function(answer){if(id)" + NATIVE_OBJECT + ".answer(id,str(answer));});}"
            + "};"
            + "var e=document.createEvent('Events');e.initEvent('WebViewJavascriptBridgeReady');"
            + "e.bridge=bridge;document.dispatchEvent(e);"
            + "})();";

    public interface OnWebViewScrollChangeListener {
        void onWebViewScrollChanged(BridgeWebView webView, int l, int t, int oldl, int oldt);
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<String, BridgeHandler> handlers = new HashMap<>();
    private final Map<String, CallBackFunction> answerCallbacks = new HashMap<>();
    /** Scripts for the page that wait until its bridge is in place. */
    private final List<String> waitingScripts = new ArrayList<>();
    private boolean pageReady;
    private long callbackSeq;
    private IWebClientInterceptHandler interceptHandler;
    private OnWebViewScrollChangeListener scrollChangeListener;

    public BridgeWebView(Context context) {
        super(context);
        init();
    }

    public BridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BridgeWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        addJavascriptInterface(new NativeSide(), NATIVE_OBJECT);
        setWebViewClient(new BridgeWebViewClient(this));
    }

    public void registerHandler(String handlerName, BridgeHandler handler) {
        // A null handler removes the name here. The library's registerHandler ignores a null
        // handler and keeps any handler already registered under that name.
        if (handler == null) {
            handlers.remove(handlerName);
        } else {
            handlers.put(handlerName, handler);
        }
    }

    /** Sends data to the page's handler; callback (may be null) gets the page's answer. */
    public void callHandler(final String handlerName, final String data, final CallBackFunction callback) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mainHandler.post(() -> callHandler(handlerName, data, callback));
            return;
        }
        String id = "";
        if (callback != null) {
            id = "native_" + (++callbackSeq);
            answerCallbacks.put(id, callback);
        }
        toPage(PAGE_OBJECT + "._receive(" + quote(handlerName) + "," + quote(data) + "," + quote(id) + ")");
    }

    public void setWebClientInterceptHandler(IWebClientInterceptHandler handler) {
        interceptHandler = handler;
    }

    IWebClientInterceptHandler getWebClientInterceptHandler() {
        return interceptHandler;
    }

    public void setOnWebViewScrollChangeListener(OnWebViewScrollChangeListener listener) {
        scrollChangeListener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollChangeListener != null) {
            scrollChangeListener.onWebViewScrollChanged(this, l, t, oldl, oldt);
        }
    }

    void onBridgePageStarted() {
        pageReady = false;
    }

    /** Puts the page side in place and sends what waited for it. */
    void onBridgePageFinished() {
        evaluateJavascript(PAGE_SCRIPT, null);
        pageReady = true;
        List<String> scripts = new ArrayList<>(waitingScripts);
        waitingScripts.clear();
        for (String script : scripts) {
            evaluateJavascript(script, null);
        }
    }

    private void toPage(final String script) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mainHandler.post(() -> toPage(script));
            return;
        }
        if (pageReady) {
            evaluateJavascript(script, null);
        } else {
            waitingScripts.add(script);
        }
    }

    /** A message from the page to the named native handler. */
    private void deliver(String handlerName, String data, final String callbackId) {
        BridgeHandler handler = handlers.get(handlerName);
        if (handler == null) {
            return;
        }
        handler.handler(data, answer -> {
            if (callbackId != null && !callbackId.isEmpty()) {
                toPage(PAGE_OBJECT + "._answer(" + quote(callbackId) + "," + quote(answer) + ")");
            }
        });
    }

    private void answered(String callbackId, String data) {
        CallBackFunction callback = answerCallbacks.remove(callbackId);
        if (callback != null) {
            callback.onCallBack(data);
        }
    }

    /** A JavaScript string literal for s (or null). */
    private static String quote(String s) {
        if (s == null) {
            return "null";
        }
        return JSONObject.quote(s).replace("\u2028", "\\u2028").replace("\u2029", "\\u2029");
    }

    /** What the page calls; it runs on a binder thread, so each call moves to the main thread. */
    private class NativeSide {
        @JavascriptInterface
        public void send(final String handlerName, final String data, final String callbackId) {
            mainHandler.post(() -> deliver(handlerName, data, callbackId));
        }

        @JavascriptInterface
        public void answer(final String callbackId, final String data) {
            mainHandler.post(() -> answered(callbackId, data));
        }
    }
}
