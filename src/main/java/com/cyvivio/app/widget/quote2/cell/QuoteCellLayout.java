/*
 * Holds the row cells after the first column and scrolls them sideways as one strip. Each child
 * view carries its QuoteCell as its tag, so handlerCell can pass the same data list to every cell.
 * startScroll starts a Scroller animation, and computeScroll plays it frame by frame.
 * computeScroll also keeps the scroll position between 0 and the strip width minus the visible
 * width. When the animation ends or hits an edge, checkScrollStop reports the scroller's final
 * position to the listener once per started scroll.
 */
package com.cyvivio.app.widget.quote2.cell;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.cyvivio.app.widget.quote2.DataCell;
import com.cyvivio.app.widget.quote2.QuoteCell;
import com.velvono.util.LogUtils;
import com.velvono.util.UIUtils;

import java.util.List;

/**
 * 保存其他列的View，负责添加和平滑滚动
 */
public class QuoteCellLayout extends LinearLayout implements QuoteCell{
    /**
     * Shared by startScroll and computeScroll; createCellView builds it, so every constructor ends
     * up with one.
     */
    private Scroller mScroller;
    /**
     * Cell size; its width times the child count sets the right scroll limit in computeScroll.
     */
    private Rect mRect;
    /**
     * Set by startScroll and cleared by the first checkScrollStop. Without it, the listener would
     * also fire on computeScroll passes where no animation was started.
     */
    private boolean isStartingScroll = false;
    private OnScrollStopListener mOnScrollStopListener;

    public interface OnScrollStopListener{
        void onScrollStop(QuoteCellLayout layout, int currX, int currY);
    }

    /**
     * rect may be null; createCellView then falls back to the 90x45 dp default.
     */
    public QuoteCellLayout(Context context, Rect rect) {
        super(context);
        mRect = rect;
        createCellView(context);
    }

    public QuoteCellLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        createCellView(context);
    }

    public QuoteCellLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        createCellView(context);
    }

    @Override
    public void createCellView(Context context) {
        // The null checks make repeat calls do nothing; QuoteRow calls this again after the
        // constructor, and the existing scroller and rect are kept.
        if (mScroller == null) {
            mScroller = new Scroller(context);
        }
        if (mRect == null) {
            mRect = getDefaultSize();
        }
    }

    @Override
    public QuoteCellLayout getCellView() {
        return this;
    }

    public Rect getRect() {
        Rect rect = mRect;
        // Never returns null: a fresh default Rect stands in for a missing mRect.
        return rect == null ? getDefaultSize() : rect;
    }

    public Rect getDefaultSize() {
        // Converts 90 by 45 dp to pixels, the same values QuoteRow.getDefaultSize uses.
        int width = UIUtils.dp2px(getContext(), 90f);
        int height = UIUtils.dp2px(getContext(), 45f);
        return new Rect(0, 0, width, height);
    }

    @Override
    public void handlerCell(List<DataCell> dataList) {
        // Children without a QuoteCell tag are skipped, and each tagged cell receives the whole
        // list rather than its own slice.
        if (getChildCount() > 0) {
            int childCount = getChildCount();
            for (int i = 0; i < childCount; i++) {
                View view = getChildAt(i);
                if (view != null && view.getTag() != null
                        && (view.getTag() instanceof QuoteCell)) {
                    ((QuoteCell)view.getTag()).handlerCell(dataList);
                }
            }
        }
    }

    /** 添加一个单元格，rect为空时自适应大小 */
    public void addQuoteCell(QuoteCell quoteCell, Rect rect) {
        if (quoteCell == null || quoteCell.getCellView() == null) {
            return;
        }
        // The tag lets handlerCell and QuoteRow.getOtherQuoteCellByIndex get the cell back from
        // its view.
        quoteCell.getCellView().setTag(quoteCell);
        // computeScroll still counts every child as mRect wide, whatever size is given here.
        LayoutParams layoutParams = new LayoutParams(
                rect == null ? LayoutParams.WRAP_CONTENT : rect.width(),
                rect == null ? LayoutParams.WRAP_CONTENT : rect.height());
        addView(quoteCell.getCellView(), layoutParams);
    }

    public void startScroll(int dx, int duration) {
        isStartingScroll = true;
        // Scrolls horizontally only (dy is 0), starting from the current offset; invalidate
        // schedules a redraw, which makes the framework call computeScroll.
        mScroller.startScroll(getScrollX(), getScrollY(), dx, 0, duration);
        invalidate();
    }

    @Override
    public void computeScroll() {
        if (mScroller.computeScrollOffset()) {
            int measureWidth = getMeasuredWidth();
            // Example: 5 children 90 px wide give 450; with a measured width of 200, the largest
            // allowed scrollX is 250.
            int maxScrollWidth = getChildCount() * mRect.width();
            // Left edge: snaps to 0 and reports a stop. There is no invalidate here, so this
            // branch does not ask for another frame.
            if (mScroller.getCurrX() <= 0) {
                LogUtils.DEBUG.i(getClass().getSimpleName(), "1.computeScroll() " + mScroller.getCurrX());
                scrollTo(0, mScroller.getCurrY());
                checkScrollStop();
            } else if (mScroller.getCurrX() + measureWidth >= maxScrollWidth) {
                LogUtils.DEBUG.i(getClass().getSimpleName(), "2.computeScroll() " + mScroller.getCurrX());
                scrollTo(maxScrollWidth - measureWidth, mScroller.getCurrY());
                checkScrollStop();
            } else {
                LogUtils.DEBUG.i(getClass().getSimpleName(), "3.computeScroll() " + mScroller.getCurrX());
                scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
                // Asks for the next frame so computeScroll runs again and the animation continues.
                invalidate();
            }
        } else {
            // Reached on ordinary redraws as well; isStartingScroll keeps those from reporting a
            // stop.
            LogUtils.DEBUG.i(getClass().getSimpleName(), "4.computeScroll() " + mScroller.getCurrX());
            checkScrollStop();
        }
    }

    private void checkScrollStop(){
        LogUtils.DEBUG.i(getClass().getSimpleName(),
                "checkScrollStop() " + isStartingScroll + ", listener=" + mOnScrollStopListener);
        if (isStartingScroll) {
            isStartingScroll = false;
            if (mOnScrollStopListener != null) {
                // Reports the scroller's final target, not the clamped scrollX. In the example
                // above, the view rests at 250 but 300 is reported if that was the final X.
                mOnScrollStopListener.onScrollStop(QuoteCellLayout.this,
                        mScroller.getFinalX(), mScroller.getFinalY());
            }
        }
    }

    public void scrollToX(int newX) {
        // Jumps at once: no animation, no clamping and no listener call.
        scrollTo(newX, getScrollY());
    }

    public void setOnScrollStopListener(OnScrollStopListener listener) {
        mOnScrollStopListener = listener;
    }
}
