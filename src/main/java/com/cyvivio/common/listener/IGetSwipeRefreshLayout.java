/*
 * Lets an implementer hand out the SwipeRefreshLayout it holds.
 */
package com.cyvivio.common.listener;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public interface IGetSwipeRefreshLayout {
    SwipeRefreshLayout getSwipeRefreshLayout();

}
