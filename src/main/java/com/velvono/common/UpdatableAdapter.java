/*
 * Abstract with empty bodies, so an anonymous subclass can override just onUpdateError and leave
 * data results alone.
 */
package com.velvono.common;

import java.util.List;

/**
 * IUpdatable的空实现，按需覆写
 */
public abstract class UpdatableAdapter<T> implements IUpdatable<T> {

    @Override
    public void onUpdateDataList(List<T> list, int code, String msg) {
    }

    @Override
    public void onUpdateEmptyList(String msg) {
    }

    @Override
    public void onUpdateError(int code, String msg) {
    }
}
