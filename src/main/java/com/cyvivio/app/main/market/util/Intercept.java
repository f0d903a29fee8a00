/*
 * Single-method contract that a host implements so its children can turn the host's touch
 * interception on or off.
 */
package com.cyvivio.app.main.market.util;

/**
 * A host that lets a child view say whether the host's scrolling containers may intercept
 * touches (false while the child, for example a chart, handles a drag itself).
 */
public interface Intercept {
    void setNeedIntercept(boolean needIntercept);
}
