/*
 * Shows a top tip bar for mShowTime ms, then slides it up and reports the end once through
 * AnimationEndCallback. showTips clears the ended flag, cancels any pending hide and, when
 * animation is on, posts a slide-in that starts from minus the bar's own height. One mHideTask
 * runnable is shared by the timer, the touch handler and onDetachedFromWindow, so removing it
 * cancels every pending auto-hide. A touch down pauses the timer. On release the bar either hides
 * at once or snaps back and restarts the full timer.
 */
package com.cyvivio.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.RelativeLayout;

/**
 * 顶部提示条：showTips 后显示 showTime 毫秒再收起（可带上下滑动画），
 * 向上拖动超过标题高度时立即收起；收起后回调 AnimationEndCallback。
 */
public class TipsRelativeLayout extends RelativeLayout {

    public interface AnimationEndCallback {
        void onAnimationEnd();
    }

    private static final long ANIMATION_DURATION = 250L;

    private AnimationEndCallback mCallback;
    private boolean mAnimationEnabled = true;
    private int mTitleHeight;
    private long mShowTime = 3000L;
    /**
     * Set only by end and cleared by showTips. It guards both hideTips and end, so the callback
     * fires at most once per show even when the timer and a drag release both try to hide.
     */
    private boolean mEnded = false;
    private float mDownY;
    private boolean mDragging;
    private final int mTouchSlop;

    /**
     * Kept as a single instance so that removeCallbacks finds and cancels the same task that
     * postDelayed queued.
     */
    private final Runnable mHideTask = this::hideTips;

    public TipsRelativeLayout(Context context) {
        this(context, null);
    }

    public TipsRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setAnimationEnabled(boolean enabled) {
        mAnimationEnabled = enabled;
    }

    public void setTitleHeight(int titleHeight) {
        mTitleHeight = titleHeight;
    }

    public void setAnimationEnd(AnimationEndCallback callback) {
        mCallback = callback;
    }

    public void setShowTime(long showTime) {
        mShowTime = showTime;
    }

    /** 显示提示条，showTime 毫秒后收起 */
    public void showTips() {
        mEnded = false;
        removeCallbacks(mHideTask);
        if (mAnimationEnabled) {
            // Posted so the bar has been laid out and getHeight returns its real height before it
            // is moved above itself.
            post(() -> {
                setTranslationY(-getHeight());
                animate().translationY(0).setDuration(ANIMATION_DURATION).start();
            });
        }
        postDelayed(mHideTask, mShowTime);
    }

    private void hideTips() {
        if (mEnded) {
            return;
        }
        // Cancels a queued timer when the bar is hidden early by a drag, so the timer cannot start
        // the hide animation a second time while the first is still running.
        removeCallbacks(mHideTask);
        if (mAnimationEnabled) {
            animate().translationY(-getHeight()).setDuration(ANIMATION_DURATION)
                    .withEndAction(this::end).start();
        } else {
            end();
        }
    }

    private void end() {
        if (mEnded) {
            return;
        }
        mEnded = true;
        if (mCallback != null) {
            mCallback.onAnimationEnd();
        }
    }

    /**
     * 处理拖动：向上拖动时提示条随手指上移，松手时超过标题高度则收起，否则复位。
     * 返回 true 表示本次触摸为拖动（不再作为点击）。
     */
    public boolean handleTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = event.getRawY();
                mDragging = false;
                removeCallbacks(mHideTask);
                return false;
            case MotionEvent.ACTION_MOVE: {
                float dy = event.getRawY() - mDownY;
                // A drag starts only after the finger has moved up by more than the touch slop,
                // and downward moves never start one. Example: with a slop of 16px, moving up 20px
                // gives dy -20, so dragging begins.
                if (!mDragging && dy < -mTouchSlop) {
                    mDragging = true;
                }
                if (mDragging) {
                    // Clamped at 0, so the bar follows the finger upward but never moves below its
                    // resting place.
                    setTranslationY(Math.min(0, dy));
                }
                return mDragging;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                boolean dragged = mDragging;
                mDragging = false;
                // Example: with a title height of 60px, a release at translation -80 hides the
                // bar, while a release at -40 snaps it back and restarts the full showTime timer.
                if (dragged && -getTranslationY() > mTitleHeight) {
                    hideTips();
                } else {
                    setTranslationY(0);
                    postDelayed(mHideTask, mShowTime);
                }
                return dragged;
            }
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A drag consumes the event; otherwise the parent class handles it as usual, for example
        // as a click.
        return handleTouchEvent(event) || super.onTouchEvent(event);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Drops the pending hide so that it cannot run on a detached view.
        removeCallbacks(mHideTask);
        super.onDetachedFromWindow();
    }
}
