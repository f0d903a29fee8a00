/*
 * Contract for objects that record whether they were copied from pushed data.
 */
package com.cyvivio.app.base;

/**
 * 数据是否由推送缓存复制而来的标记。
 */
public interface ICopyPushState {
    void clearCopyPushState();

    boolean isCopyPush();

    void setCopyPushState(boolean state);
}
