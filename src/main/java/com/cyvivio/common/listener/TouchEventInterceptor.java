/*
 * Declares one hook that gets a MotionEvent and returns whether to intercept it.
 */
package com.cyvivio.common.listener;

import android.view.MotionEvent;

public interface TouchEventInterceptor {

    boolean onInterceptTouchEvent(MotionEvent ev);
}
