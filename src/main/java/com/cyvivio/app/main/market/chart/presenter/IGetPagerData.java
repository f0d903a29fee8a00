/*
 * Gives access to the current Symbol quote and Finance data.
 */
package com.cyvivio.app.main.market.chart.presenter;

import com.cyvivio.app.main.market.quotation.entity.Finance;
import com.cyvivio.app.main.market.quotation.entity.Symbol;

public interface IGetPagerData {

    Symbol getSymbol();
    Finance getFinance();
}
