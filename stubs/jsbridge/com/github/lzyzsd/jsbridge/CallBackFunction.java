// Stand-in for the JsBridge library (com.github.lzyzsd.jsbridge), which no registry serves:
// the answer a bridge handler sends back to the other side.
package com.github.lzyzsd.jsbridge;

public interface CallBackFunction {

    void onCallBack(String data);
}
