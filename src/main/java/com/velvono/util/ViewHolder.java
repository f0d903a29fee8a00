/*
 * Caches the child views of one item view by id, so findViewById runs only on the first lookup of
 * each id.
 */
package com.velvono.util;

import android.util.SparseArray;
import android.view.View;

/**
 * 列表项的控件缓存，作为item view的tag复用，避免重复findViewById
 */
public class ViewHolder {

    private final View itemView;

    private final SparseArray<View> views = new SparseArray<>();

    public ViewHolder(View itemView) {
        this.itemView = itemView;
    }

    public View getView(int viewId) {
        View view = views.get(viewId);
        // A null result is stored but reads as a miss, so an id absent from the item is searched
        // again on every call.
        if (view == null) {
            view = itemView.findViewById(viewId);
            views.put(viewId, view);
        }
        return view;
    }
}
