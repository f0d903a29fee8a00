/*
 * Callback that creates and binds item views for SimpleRecyclerViewAdapter.
 */
package com.cyvivio.app.base.recycler;

import android.view.View;
import android.view.ViewGroup;

public interface IViewHolder<T> {
    View onCreateView(ViewGroup parent, int viewType);

    void onBindViewHolder(SimpleViewHolder holder, T item, int position);
}
