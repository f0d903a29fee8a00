// Stand-in for the JsBridge library (com.github.lzyzsd.jsbridge), which no registry serves:
// a native handler that the page calls by name.
package com.github.lzyzsd.jsbridge;

public interface BridgeHandler {

    /** Handles the page's data; function answers the page. */
    void handler(String data, CallBackFunction function);
}
