/*
 * Keeps one state at a time and drives up to three status text views plus a content view from it.
 * Every setXxxState call goes through setState. That method hides every status text, shows the one
 * for the new state with its current text resource, decides how the content view is shown, and
 * finally calls afterSettingState for subclasses. The text setters only store a resource id, and
 * they re-run setState when that state is current so the shown text updates at once. A tap on the
 * error text first switches to loading and then calls the retry listener.
 */
package com.cyvivio.app.main.market.util;

import android.view.View;
import android.view.ViewParent;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.cyvivio.R;

/**
 * Switches a content view and its status texts between loading, success, empty and error. Only
 * the error text retries when tapped. When the content view is a switcher (ViewAnimator) that
 * holds the status text, the switcher shows the text or the content instead.
 */
public class LoadingHelper {

    /**
     * SUCCESS shows no status text at all; only the content view or the switcher changes for it.
     */
    public enum State {
        LOADING, SUCCESS, EMPTY, ERROR
    }

    public interface OnRetryListener {
        void onRetry();
    }

    private final View mContentView;
    private final TextView mLoadingView;
    private final TextView mEmptyView;
    private final TextView mErrorView;
    private int mLoadingTextId = R.string.loading_msg;
    private int mEmptyTextId = R.string.no_data;
    private int mErrorTextId = R.string.loading_error_click_try_again;
    private OnRetryListener mOnRetryListener;
    /**
     * Null until the first setState call, so a tap on the error view does nothing before any state
     * has been set.
     */
    private State mState;

    /**
     * One text view shows the loading, empty and error messages.
     */
    public LoadingHelper(View contentView, TextView loadingView) {
        this(contentView, loadingView, loadingView, loadingView);
    }

    public LoadingHelper(View contentView, TextView loadingView, TextView emptyView, TextView errorView) {
        mContentView = contentView;
        mLoadingView = loadingView;
        mEmptyView = emptyView;
        mErrorView = errorView;
        // All three views may be one shared view; the handler checks the state, so a tap on a
        // shared view only retries while the error text is up.
        if (errorView != null) {
            errorView.setOnClickListener(v -> {
                if (mState == State.ERROR && mOnRetryListener != null) {
                    // Loading is set before onRetry runs, so a listener that fails at once and
                    // calls setErrorState ends in the error state, not loading.
                    setLoadingState();
                    mOnRetryListener.onRetry();
                }
            });
        }
    }

    public void setOnRetryListener(OnRetryListener listener) {
        mOnRetryListener = listener;
    }

    public void setLoadingViewText(int resId) {
        mLoadingTextId = resId;
        if (mState == State.LOADING) setState(State.LOADING);
    }

    public void setEmptyViewText(int resId) {
        mEmptyTextId = resId;
        if (mState == State.EMPTY) setState(State.EMPTY);
    }

    public void setErrorViewText(int resId) {
        mErrorTextId = resId;
        if (mState == State.ERROR) setState(State.ERROR);
    }

    public void setLoadingState() {
        setState(State.LOADING);
    }

    public void setSuccessState() {
        setState(State.SUCCESS);
    }

    public void setEmptyState() {
        setState(State.EMPTY);
    }

    public void setErrorState() {
        setState(State.ERROR);
    }

    private void setState(State state) {
        mState = state;
        // Hiding all three first matters when they are one shared view, because the show below
        // then makes it visible again with the right text.
        hide(mLoadingView);
        hide(mEmptyView);
        hide(mErrorView);
        switch (state) {
            case LOADING:
                show(mLoadingView, mLoadingTextId);
                break;
            case EMPTY:
                show(mEmptyView, mEmptyTextId);
                break;
            case ERROR:
                show(mErrorView, mErrorTextId);
                break;
            default:
                break;
        }
        // Taken only when the loading text is a direct child of a ViewAnimator content view;
        // otherwise the next branch may toggle the content view's visibility.
        if (mContentView instanceof ViewAnimator && mLoadingView != null
                && mLoadingView.getParent() == mContentView) {
            // A switcher holding the status text: show the text or the other child.
            ViewAnimator animator = (ViewAnimator) mContentView;
            int textIndex = animator.indexOfChild(mLoadingView);
            if (state == State.SUCCESS) {
                // The text was hidden above; it is made visible again because the switcher itself
                // decides which of its children is displayed.
                mLoadingView.setVisibility(View.VISIBLE);
                // Picks the other child: with the text at index 0 and a second child, index 1 is
                // shown; with the text at index 1, child 0 is shown.
                animator.setDisplayedChild(textIndex == 0 && animator.getChildCount() > 1 ? 1 : 0);
            } else {
                animator.setDisplayedChild(textIndex);
            }
        } else if (mContentView != null && !contains(mContentView, mLoadingView)) {
            // A content view that holds the status text stays shown; the text shows over it.
            mContentView.setVisibility(state == State.SUCCESS ? View.VISIBLE : View.GONE);
        }
        // Runs on every change, including the re-runs that the text setters trigger.
        afterSettingState(state);
    }

    /**
     * Called after each state change, for a page that lays its views out otherwise.
     */
    protected void afterSettingState(State state) {
    }

    /**
     * Walks upward from the child's parent and is true only for a strict ancestor. A null child
     * gives false, so with no loading view a non-null content view just has its visibility
     * toggled.
     */
    private static boolean contains(View parent, View child) {
        ViewParent p = child == null ? null : child.getParent();
        while (p != null) {
            if (p == parent) return true;
            p = p.getParent();
        }
        return false;
    }

    private static void hide(TextView view) {
        if (view != null) view.setVisibility(View.GONE);
    }

    private static void show(TextView view, int textId) {
        if (view != null) {
            // A zero id leaves the view's current text as it is and only makes the view visible.
            if (textId != 0) view.setText(textId);
            view.setVisibility(View.VISIBLE);
        }
    }
}
