/*
 * Declares a one-step callback that receives an int status and a message.
 */
package com.cyvivio.common.listener;

public interface Callback {

    void nextStep(int status, String msg);
}
