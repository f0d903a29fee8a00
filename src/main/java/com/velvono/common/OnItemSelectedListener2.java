/*
 * Reports a selection with the full item list, the selected view, the selected item and its
 * position.
 */
package com.velvono.common;

import android.view.View;

import java.util.List;

public interface OnItemSelectedListener2<T> {

  void onItemSelected(List<T> items, View currentSelectedView, T currentSelectedItem, int position);
}
