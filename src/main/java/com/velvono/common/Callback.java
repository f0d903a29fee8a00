/*
 * Generic callback that passes typed data, an int code and a message in one call.
 */
package com.velvono.common;

public interface Callback<T> {
    void nextStep(T data, int code, String msg);
}
