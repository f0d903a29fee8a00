/*
 * Lets the owner of a background thread stop it with one call.
 */
package com.velvono.common;

public interface IQuit {

    //安全的关闭线程
    void quitSafely();
}
