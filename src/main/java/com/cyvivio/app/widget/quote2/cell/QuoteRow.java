/*
 * One table row: a fixed first-column view, followed by a QuoteCellLayout that fills the rest of
 * the width with scrollable cells. The factory supplies the first-column cell and the cell size.
 * Without a factory, or when it returns no cell, a QuoteFirstCell is built instead. Cells added
 * through addOtherQuoteCell all take the row's cell size. Scroll calls go to the inner layout,
 * whose stop events are passed back out to the row's listener, and cells are found again through
 * view tags.
 */
package com.cyvivio.app.widget.quote2.cell;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.cyvivio.app.widget.quote2.QuoteCell;
import com.velvono.util.LogUtils;
import com.velvono.util.UIUtils;

public class QuoteRow extends LinearLayout implements QuoteCellLayout.OnScrollStopListener{
    private View mFirstCell;
    private QuoteCellLayout mOtherCell;
    private QuoteCellLayout.OnScrollStopListener mOnScrollStopListener;
    private Rect mRect;
    /**
     * Final and set before init, so addRow can read it; the XML constructors leave it null, which
     * gives the default first cell and size.
     */
    private final QuoteRowFactory mFactory;

    public interface QuoteRowFactory {
        QuoteCell createFirstColumn(Context context);

        Rect getCellSize();
    }

    public QuoteRow(Context context, QuoteRowFactory factory) {
        super(context);
        mFactory = factory;
        init(context);
    }

    public QuoteRow(Context context, AttributeSet attrs) {
        super(context, attrs);
        mFactory = null;
        init(context);
    }

    public QuoteRow(Context context, AttributeSet attrs, int style) {
        super(context, attrs, style);
        mFactory = null;
        init(context);
    }

    private void init(Context context) {
        setOrientation(HORIZONTAL);
        // Leaves the row with just two children: the first view at index 0 and the scrolling
        // layout after it.
        removeAllViews();
        addRow(context);
    }

    private void addRow(Context context) {
        QuoteCell quoteCell = null;
        Rect rect = null;
        if (mFactory != null) {
            // createCellView is not called on a factory cell. If that cell's getCellView returns
            // null, the row gets no first column.
            quoteCell = mFactory.createFirstColumn(context);
            // May be null; the layout's default size then applies, as set further down.
            rect = mFactory.getCellSize();
            if (quoteCell == null) {
                quoteCell = new QuoteFirstCell();
                quoteCell.createCellView(context);
            }
        } else {
            quoteCell = new QuoteFirstCell();
            quoteCell.createCellView(context);
            rect = getDefaultSize();
        }
        final View firstView = quoteCell.getCellView();

        QuoteCellLayout otherLayout = new QuoteCellLayout(context, rect);
        // The constructor has already set the scroller and rect, so this call changes nothing.
        otherLayout.createCellView(context);
        otherLayout.setOnScrollStopListener(this);
        // With no size from the factory, otherLayout.getRect gives its 90x45 dp default. The first
        // column and the row height then both use it.
        if (rect == null) {
            rect = otherLayout.getRect();
        }

        if (firstView != null) {
            mFirstCell = firstView;
            firstView.setTag(quoteCell);

            // The first column is exactly one cell wide and one cell high.
            android.widget.LinearLayout.LayoutParams layoutParams = new LayoutParams(rect.width(), rect.height());
            addView(firstView, 0, layoutParams);
        }
        mOtherCell = otherLayout;
        // QuoteCellLayout is itself a QuoteCell, so a tag lookup on this view resolves to the
        // layout.
        otherLayout.setTag(otherLayout);
        // MATCH_PARENT takes the width left after the first column. That measured width is the
        // visible window that computeScroll clamps against.
        android.widget.LinearLayout.LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, rect.height());
        addView(otherLayout, layoutParams);
        mRect = rect;
    }

    private Rect getDefaultSize() {
        int width = UIUtils.dp2px(getContext(), 90f);
        int height = UIUtils.dp2px(getContext(), 45f);
        return new Rect(0, 0, width, height);
    }

    /** 向其他列中添加一个单元格，大小与行的单元格大小一致 */
    public void addOtherQuoteCell(QuoteCell quoteCell) {
        if (quoteCell == null || quoteCell.getCellView() == null) {
            return;
        }
        ViewGroup otherCell = mOtherCell;
        if (otherCell != null) {
            quoteCell.getCellView().setTag(quoteCell);
            // Every added cell takes the row size, e.g. the default 90x45 dp, matching the width
            // that computeScroll counts per child.
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(mRect.width(), mRect.height());
            otherCell.addView(quoteCell.getCellView(), layoutParams);
        }
    }

    public QuoteCell getOtherQuoteCellByIndex(int index) {
        try {
            ViewGroup otherCell = mOtherCell;
            int childCount = otherCell.getChildCount();
            // An index outside 0 to childCount-1 returns null, and so does any exception, such as
            // a tag that is not a QuoteCell.
            if (index >= 0 && index < childCount) {
                View view = otherCell.getChildAt(index);
                Object tag = view.getTag();
                return (QuoteCell) tag;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public QuoteCell getFirstQuoteCell() {
        try {
            // Returns null when no first view was added, because the NullPointerException is
            // caught.
            return (QuoteCell) mFirstCell.getTag();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public void startScroll(int dx, int duration) {
        if (mOtherCell != null) {
            mOtherCell.startScroll(dx, duration);
        }
    }

    public void scrollToX(int newX) {
        if (mOtherCell != null) {
            mOtherCell.scrollToX(newX);
        }
    }

    public int getChildScrollX() {
        if (mOtherCell != null) {
            // Reads the inner layout's current offset; returns 0 when there is no inner layout.
            return mOtherCell.getScrollX();
        }
        return 0;
    }

    @Override
    public void onScrollStop(QuoteCellLayout layout, int currX, int currY) {
        if (mOnScrollStopListener != null) {
            mOnScrollStopListener.onScrollStop(layout, currX, currY);
        }
        LogUtils.DEBUG.i(getClass().getSimpleName(), "listener=" + mOnScrollStopListener);
    }

    public void setOnScrollStopListener(QuoteCellLayout.OnScrollStopListener listener) {
        mOnScrollStopListener = listener;
    }
}
