/*
 * Generic callback reporting the view whose check state changed and the selected value.
 */
package com.cyvivio.app.main.market.feature.interfaces;

import android.view.View;

public interface OnCheckChangeListener<T> {
    void onCheckChanged(View view,T selected);
}
