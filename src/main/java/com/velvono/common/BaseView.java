/*
 * A view receives its presenter through setPresenter; T is that presenter's type.
 */
package com.velvono.common;

/**
 * MVP中View的基础接口
 */
public interface BaseView<T> {

    void setPresenter(T presenter);
}
