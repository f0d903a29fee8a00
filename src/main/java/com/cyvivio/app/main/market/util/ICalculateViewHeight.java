/*
 * Single-method callback that receives both measurements together in one call.
 */
package com.cyvivio.app.main.market.util;

/**
 * Told the number of rows of a quote list and the height of one row, once they are known.
 */
public interface ICalculateViewHeight {
    void onCalculated(int count, int itemHeight);
}
