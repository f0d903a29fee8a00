package com.velvono.common;

/**
 * MVP中Presenter的基础接口，各Contract的Presenter由此派生
 */
public interface BasePresenter {
}
