/*
 * One table cell: createCellView builds it, handlerCell fills it, getCellView returns it.
 */
package com.cyvivio.app.widget.quote2;

import android.content.Context;
import android.view.View;

import java.util.List;

public interface QuoteCell {
    void createCellView(Context context);
    void handlerCell(List<DataCell> cellList);
    View getCellView();
}
