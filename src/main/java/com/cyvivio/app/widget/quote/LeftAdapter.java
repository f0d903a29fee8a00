/*
 * Builds and fills the single left-column item view of a quote list row. The constructor sizes
 * items from the IConvert's first-column width and item height, or from the defaults when no
 * IConvert is given. createConvertView inflates the subclass's view, applies that size and links
 * it to a LeftViewHold. handleConvertView then asks the subclass to fill the view and falls back
 * to the IConvert when the subclass returns false.
 */
package com.cyvivio.app.widget.quote;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;

import com.cyvivio.R;

/**
 * 左边child可以自定义的adapter
 */
public abstract class LeftAdapter<K> extends ContentAdapter<K> {

    private IConvert<K> mIConvert;

    public LeftAdapter(Context context, IConvert<K> iConvert) {
        super(context);
        this.mIConvert = iConvert;

        setDefaultItemColorAttr(R.attr.quote_list_item_title);
        if (iConvert != null) {
            setItemSize(iConvert.getFirstColumnWidth(), iConvert.getItemHeight());
        } else {
            setItemSize(getDefaultItemWidth(), getDefaultItemHeight());
        }
    }

    @Override
    protected final ViewHold createViewHold() {
        return new LeftViewHold();
    }

    @Override
    protected final View createConvertView(ViewHold viewHold, K data) {
        int width = getItemWidth();
        int height = getItemHeight();
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View itemView = createConvertItemView(inflater);
        if (itemView != null) {
            // -1 is MATCH_PARENT, so a stored width or height of 0 leaves the item filling its
            // parent on that axis.
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(-1, -1);
            if (width != 0) params.width = width;
            if (height != 0) params.height = height;
            itemView.setLayoutParams(params);
            ((LeftViewHold) viewHold).itemView = itemView;
            // When the subclass returns null, the holder keeps no view, no tag is set and null is
            // returned.
            itemView.setTag(viewHold);
        }
        return itemView;
    }

    @Override
    protected final void handleConvertView(ViewHold viewHold, K data) {
        LeftViewHold holder = (LeftViewHold) viewHold;
        boolean success = handleConvertItemView(holder, data);
        if (!success) {
            // The fallback passes column 0, an empty title and false, which marks this as the left
            // column; RightAdapter passes true.
            if (mIConvert != null) mIConvert.handleConvertItemView(holder.itemView, 0, data, "", false);
        }
    }

    protected abstract View createConvertItemView(LayoutInflater inflater);

    protected abstract boolean handleConvertItemView(LeftViewHold holder, K data);

    public static class LeftViewHold extends ViewHold {
        public View itemView;
    }
}
