/*
 * Adds no members and is used as a named form of Callback<T>.
 */
package com.velvono.common;

public interface TCallback<T> extends Callback<T> {

}
