/*
 * Adapts items of type T into horizontally scrollable quote rows: createConvertView builds one row
 * per recycled view, with a first cell plus one other cell for each title after the first, and
 * handleConvertView refills those cells for each item. Each cell is filled by the subclass's
 * handleConvertQuoteCell first. For the non-first columns, a false return hands the cell to the
 * INewConvert given at construction. The title list must be set before rows are built, because the
 * column count is read from it. Cell size comes from the converter when there is one, otherwise
 * from the adapter's item size.
 */
package com.cyvivio.app.widget.quote2;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import com.cyvivio.app.widget.quote.ContentAdapter;
import com.cyvivio.app.widget.quote2.cell.QuoteFirstCell;
import com.cyvivio.app.widget.quote2.cell.QuoteOtherCell;
import com.cyvivio.app.widget.quote2.cell.QuoteRow;
import com.velvono.util.LogUtils;

import java.util.List;

public abstract class AbsQuoteAdapter<T> extends ContentAdapter<T> implements QuoteRow.QuoteRowFactory {
    /**
     * Optional converter. When it is null, there is no fallback filling and getCellSize uses the
     * adapter's own item size.
     */
    private final INewConvert<T> mIConvert;

    public AbsQuoteAdapter(Context context, INewConvert<T> iConvert) {
        super(context);
        mIConvert = iConvert;
        // The item size is copied from the converter once. A null converter or a null rect leaves
        // ContentAdapter's size untouched.
        if (iConvert != null) {
            Rect rect = iConvert.getItemSize();
            if (rect != null) {
                this.setItemSize(rect.width(), rect.height());
            }
        }
    }

    @Override
    protected final ViewHold createViewHold() {
        return new QuoteViewHolder();
    }

    @Override
    protected View createConvertView(ViewHold viewHolder, T t) {
        QuoteViewHolder holder = (QuoteViewHolder) viewHolder;
        // The adapter is passed as the row's QuoteRowFactory, so the row can use createFirstColumn
        // and getCellSize below.
        holder.row = new QuoteRow(mContext, this);

        int size = getTitleList().size();
        // Starts at 1 because title 0 belongs to the first column, so ten titles give nine other
        // cells.
        for (int i = 1; i < size; i++) {
            QuoteCell otherQuoteCell = createOtherColumnQuoteCell();
            holder.row.addOtherQuoteCell(otherQuoteCell);
        }
        return holder.row;
    }

    @Override
    protected void handleConvertView(ViewHold viewHolder, T t) {
        QuoteViewHolder holder = (QuoteViewHolder) viewHolder;
        List<String> titleList = getTitleList();
        int size = titleList.size();

        try {
            // The first column is passed index -1 and title 0 and has no converter fallback. A
            // failure is only logged, and the other columns are still filled.
            handleConvertQuoteCell(holder.row.getFirstQuoteCell(), t, -1, titleList.get(0));
        } catch (Exception e) {
            LogUtils.DEBUG.d(getClass().getSimpleName(),"（第一列）设值失败。",e);
        }
        // Other cell i pairs with title i + 1. For example, i = 0 is the second visible column,
        // uses titleList.get(1), and is logged as column 2 if it fails.
        for (int i = 0; i < size - 1; i++) {
            try {
                QuoteCell otherQuoteCell = holder.row.getOtherQuoteCellByIndex(i);
                // False means the subclass did not handle this cell, so the converter gets the
                // same arguments.
                if (!handleConvertQuoteCell(otherQuoteCell, t, i, titleList.get(i + 1))) {
                    if (mIConvert != null)
                        mIConvert.handleConvertQuoteCell(otherQuoteCell, t, i, titleList.get(i + 1));
                }
            } catch (Exception e) {
                LogUtils.DEBUG.d(getClass().getSimpleName(),"第"+(2+i)+"列 设值失败。",e);
            }
        }
    }


    protected QuoteCell createOtherColumnQuoteCell() {
        QuoteOtherCell quoteCell = new QuoteOtherCell();
        quoteCell.createCellView(mContext);
        return quoteCell;
    }

    @Override
    public QuoteCell createFirstColumn(Context context) {
        QuoteFirstCell quoteCell = new QuoteFirstCell();
        quoteCell.createCellView(context);
        return quoteCell;
    }

    @Override
    public Rect getCellSize() {
        // The converter's rect is returned unchanged, including when it is null.
        if (mIConvert != null)
            return mIConvert.getItemSize();
        else {
            return new Rect(0, 0, getItemWidth(), getItemHeight());
        }
    }

    /**
     * Return true when the cell was filled. columnIndex is -1 for the first column and 0-based
     * among the other columns; the return value is ignored for the first column.
     */
    protected abstract boolean handleConvertQuoteCell(QuoteCell quoteCell, T t, int columnIndex, String columnTitle);


    /**
     * Keeps the row so handleConvertView can reach its cells directly.
     */
    public static class QuoteViewHolder extends ViewHold {
        public QuoteRow row;
    }
}
