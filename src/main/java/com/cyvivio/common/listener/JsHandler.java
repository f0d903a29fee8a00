/*
 * Declares one hook that receives an action string to run natively.
 */
package com.cyvivio.common.listener;

public interface JsHandler {

    void executeNative(String action);
}
