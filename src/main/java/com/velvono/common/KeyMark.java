/*
 * Items are told apart by the string getKey returns, so equal keys count as duplicates.
 */
package com.velvono.common;

/**
 * 数据项的唯一标识，用于列表与Map之间的转换与去重
 */
public interface KeyMark {

    String getKey();
}
