/*
 * Receives the result of a kline request: the data set on success, or an error code and message on
 * failure.
 */
package com.cyvivio.app.main.market.chart.presenter;

import com.cyvivio.app.main.market.quotation.entity.KlineDataSet;

public interface IKlineInterceptCallback {

    void notifyRequestSuccess(KlineDataSet result);

    void notifyRequestFailed(int errorCode, String info);
}
