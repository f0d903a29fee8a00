/*
 * View holder that remembers the view type it was created for and caches child views by id, so
 * repeated binds avoid searching the item view again.
 */
package com.cyvivio.app.base.recycler;

import android.util.SparseArray;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class SimpleViewHolder extends RecyclerView.ViewHolder {
    private final SparseArray<View> views;
    private final int viewType;

    public SimpleViewHolder(View view, int viewType) {
        super(view);
        this.views = new SparseArray<>();
        this.viewType = viewType;
    }

    public final <T extends View> T getView(int viewId) {
        // The first lookup of an id searches the item view and caches the result; a miss caches
        // null, so the search runs again on the next call.
        View cache = views.get(viewId);
        if (null == cache) {
            cache = itemView.findViewById(viewId);
            views.put(viewId, cache);
        }
        // The cast is unchecked: the caller's expected type must match the real view, or the
        // assignment throws ClassCastException.
        return (T) cache;
    }

    public final int getViewType() {
        return viewType;
    }
}
