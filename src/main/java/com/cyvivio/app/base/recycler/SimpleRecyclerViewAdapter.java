/*
 * Adapter that hands view creation and binding to an IViewHolder callback, so a list needs no
 * adapter subclass of its own. Each created holder keeps the view type it was made for.
 */
package com.cyvivio.app.base.recycler;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class SimpleRecyclerViewAdapter<T> extends AbsRecyclerViewAdapter<T, SimpleViewHolder> {


    private final IViewHolder<T> mCallback;

    public SimpleRecyclerViewAdapter(Context context, List<T> data, IViewHolder<T> callback) {
        super(context, data);
        mCallback = callback;
    }

    @Override
    protected final SimpleViewHolder onCreateViewHolderImpl(ViewGroup parent, int viewType) {
        // With no callback no holder is made and null is returned.
        if (null != mCallback) {
            View view = mCallback.onCreateView(parent, viewType);
            return new SimpleViewHolder(view, viewType);
        }
        return null;
    }

    @Override
    protected final void onBindViewHolderImpl(SimpleViewHolder holder, int position) {
        // Binding is skipped when there is no callback or holder; otherwise the item at this
        // position is looked up and passed to the callback along with its position.
        if (mCallback == null || holder == null) {
            return;
        }
        T item = getItem(position);
        mCallback.onBindViewHolder(holder, item, position);
    }
}
