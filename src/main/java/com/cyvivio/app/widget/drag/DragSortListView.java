/*
 * Lets list items be reordered by long-press and drag. The long-click listener records the pressed
 * position and view. From then on onInterceptTouchEvent takes every event, so onTouchEvent can
 * move that view with the finger. On release the drop row is found from the touch point and handed
 * to DropListener, which moves the data; the list itself only resets the dragged view.
 */
package com.cyvivio.app.widget.drag;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

/**
 * 长按列表项后拖动排序：拖动中该项半透明并随手指移动，松手时把原位置与落点交给 DropListener，
 * 由其移动数据。
 */
public class DragSortListView extends ListView {

    public interface DropListener {
        void drop(int from, int to);
    }

    private DropListener mDropListener;
    /**
     * INVALID_POSITION means no drag is in progress; any other value makes the list intercept
     * every touch.
     */
    private int mDragPosition = INVALID_POSITION;
    private View mDragView;
    private float mDownY;

    public DragSortListView(Context context) {
        this(context, null);
    }

    public DragSortListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // startDrag returns false when no listener is set, so the long press is left unconsumed
        // and no drag begins.
        setOnItemLongClickListener(this::startDrag);
    }

    public void setDropListener(DropListener listener) {
        mDropListener = listener;
    }

    private boolean startDrag(AdapterView<?> parent, View view, int position, long id) {
        if (mDropListener == null) {
            return false;
        }
        mDragPosition = position;
        mDragView = view;
        view.setAlpha(0.6f);
        return true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownY = ev.getY();
        }
        // While a drag is active the list takes the events away from its children.
        return mDragPosition != INVALID_POSITION || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownY = ev.getY();
        }
        if (mDragPosition == INVALID_POSITION) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                if (mDragView != null) {
                    // Shifts the view by the distance from the down point; its layout position
                    // stays the same.
                    mDragView.setTranslationY(ev.getY() - mDownY);
                }
                return true;
            case MotionEvent.ACTION_UP:
                int from = mDragPosition;
                // The drag is ended before the drop is reported, so the dragged view is reset even
                // if the listener rebuilds the rows.
                endDrag();
                int target = pointToPosition((int) ev.getX(), (int) ev.getY());
                if (target == INVALID_POSITION) {
                    // A release outside every row counts as the first row when above the list and
                    // as the last row otherwise. Example: with 10 items, a release below the end
                    // gives 9. With 0 items this gives -1, and nothing is dropped.
                    target = ev.getY() < 0 ? 0 : getCount() - 1;
                }
                if (target != from && mDropListener != null && target >= 0) {
                    mDropListener.drop(from, target);
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                endDrag();
                return true;
            default:
                return true;
        }
    }

    private void endDrag() {
        if (mDragView != null) {
            mDragView.setAlpha(1f);
            mDragView.setTranslationY(0);
        }
        mDragView = null;
        mDragPosition = INVALID_POSITION;
        // A synthetic cancel resets ListView's own touch handling, which still holds the gesture
        // that began before the drag.
        MotionEvent cancel = MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 0, 0, 0);
        super.onTouchEvent(cancel);
        cancel.recycle();
    }
}
