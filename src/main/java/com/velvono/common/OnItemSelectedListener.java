/*
 * Called when an item is chosen, with its view, its value and its position.
 */
package com.velvono.common;

import android.view.View;

public interface OnItemSelectedListener<T> {

    void onItemSelected(View view, T item, int position);
}
