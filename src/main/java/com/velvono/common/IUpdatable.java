/*
 * List results come with the reply's code and message; errors carry only code and message.
 */
package com.velvono.common;

import java.util.List;

/**
 * 数据请求结果的回调：有数据、无数据、出错
 */
public interface IUpdatable<T> {

    void onUpdateDataList(List<T> list, int code, String msg);

    void onUpdateEmptyList(String msg);

    void onUpdateError(int code, String msg);
}
