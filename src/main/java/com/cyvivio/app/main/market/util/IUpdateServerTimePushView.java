/*
 * Single-method listener contract that receives the time as a String.
 */
package com.cyvivio.app.main.market.util;

/**
 * Receives the server time that each push reply carries.
 */
public interface IUpdateServerTimePushView {
    void updateServerTimePush(String time);
}
