/*
 * Callbacks for fallback cell filling, cell size and title-to-sort-type lookup.
 */
package com.cyvivio.app.widget.quote2;

import android.graphics.Rect;

public interface INewConvert<G> {
    void handleConvertQuoteCell(QuoteCell cell, G obj, int columnIndex, String columnTitle);

    Rect getItemSize();

    int getIndexByTitle(String title);
}
