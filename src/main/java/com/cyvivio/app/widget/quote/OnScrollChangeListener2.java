package com.cyvivio.app.widget.quote;

/**
 * Scroll callback carrying both the new and the old origin.
 */
public interface OnScrollChangeListener2 {
    /**
     * @param scrollX         The current horizontal scroll origin.
     * @param scrollY         The current vertical scroll origin.
     * @param oldScrollX      The previous horizontal scroll origin.
     * @param oldScrollY      The previous vertical scroll origin.
     */
    void onScrollChanged(
            int scrollX,
            int scrollY,
            int oldScrollX,
            int oldScrollY);
}
