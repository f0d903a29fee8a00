/*
 * Loads the AH or ADR pair list, wraps each entry in an AHADRStock, then asks for both legs'
 * quotes and for one exchange rate in parallel. The quote reply matches symbols to legs and hands
 * the view a copy of the rows; the rate reply sets every row's rate and hands a copy over only
 * once that list has been matched. Empty and error replies are passed straight to the view.
 */
package com.cyvivio.app.main.market.hkstock.adrah.presenter;

import com.cyvivio.app.main.market.hkstock.adrah.entity.AHADRStock;
import com.cyvivio.app.main.market.quotation.QuotationPresenter;
import com.cyvivio.app.main.market.quotation.SimpleStock;
import com.cyvivio.app.main.market.quotation.StockType;
import com.cyvivio.app.main.market.quotation.entity.AHADRData;
import com.cyvivio.app.main.market.quotation.entity.Symbol;
import com.velvono.common.UpdatableAdapter;
import com.velvono.util.ThreadUtils;

import java.util.ArrayList;
import java.util.List;

public class AHADRPresenter implements Contract.BaseAHADRPresenter {
    private final QuotationPresenter mQuotePresenter;
    final Contract.BaseAHADRView mListener;
    /** AH或者美股通的列表 **/
    volatile List<AHADRStock> mStocks;
    /** The list whose legs the quote reply has matched; the rate reply hands over only that one. */
    private List<AHADRStock> mMatchedStocks;
    /**
     * Set by whichever list request was sent last; onUpdateDataList reads it to pick the HKD or
     * CNYHKD rate.
     */
    private boolean isAdr = false;
    public AHADRPresenter(Contract.BaseAHADRView listener) {
        this.mListener = listener;
        mQuotePresenter = new QuotationPresenter();
    }

    @Override
    public void requestAHSymbolList() {
        isAdr = false;
        // The presenter itself is the callback, so the list reply arrives in onUpdateDataList
        // below.
        ThreadUtils.requestSync(() -> mQuotePresenter.requestAHSymbolList(this));
    }

    @Override
    public void requestCNYHKDExchangeRate() {
        requestExchangeRate(StockType.HK_CNYHKD);
    }

    @Override
    public void requestADRSymbolList() {
        isAdr = true;
        ThreadUtils.requestSync(() -> mQuotePresenter.requestADRSymbolList(this));
    }

    @Override
    public void requestHKDExchangeRate() {
        requestExchangeRate(StockType.US_USDHKD);
    }

    private void requestExchangeRate(SimpleStock stock) {
        List<SimpleStock> stocks = new ArrayList<>(1);
        stocks.add(stock);
        ThreadUtils.requestSync(() -> mQuotePresenter.requestSymbolQuotation(stocks, new UpdatableAdapter<Symbol>() {
            @Override
            public void onUpdateDataList(List<Symbol> stocks, int i, String s) {
                // Only the first returned symbol is read, and its previous close becomes every
                // row's exchange rate.
                Symbol symbol = stocks.get(0);
                // Locking the presenter makes setting the rate and checking the match one step
                // relative to the quote reply's block.
                synchronized (AHADRPresenter.this) {
                    for (AHADRStock as : mStocks)
                        as.exchangeRate = symbol.lastClose;
                    // Before the quote reply the legs are still empty: that reply then hands the
                    // rows over with this rate set.
                    if (mListener != null && mMatchedStocks == mStocks)
                        mListener.onUpdateDataList(new ArrayList<>(mStocks), 0, "");
                }
            }
        }));
    }

    /**
     * AH股或美股通列表回调
     * @param list 列表数据
     * @param code 网络返回码
     * @param msg 提示语
     */
    @Override
    public void onUpdateDataList(List<AHADRData> list, int code, String msg) {
        // A new list is built for each reply, so a list already handed to the view is never changed.
        List<AHADRStock> newStocks = new ArrayList<>(list.size());

        // Two quote symbols per pair, one for each leg.
        List<SimpleStock> stocks = new ArrayList<>(list.size() * 2);
        for (AHADRData data : list) {
            AHADRStock ahadrStock = new AHADRStock();
            ahadrStock.mAHStock = data;

            // market1/code1 becomes the first leg and market2/code2 the second, which sets the
            // direction of the premium.
            stocks.add(new SimpleStock(data.market1, data.code1));
            stocks.add(new SimpleStock(data.market2, data.code2));

            newStocks.add(ahadrStock);
        }
        // Until the quote reply matches this list, mMatchedStocks still points to the previous
        // one, so a rate reply that comes earlier does not notify the view.
        mStocks = newStocks;

        // The rate request and the quote request run in parallel and either may answer first;
        // the view hears from the rate reply only once the quote reply has matched the legs.
        if (isAdr)
            requestHKDExchangeRate();
        else
            requestCNYHKDExchangeRate();
        mQuotePresenter.requestSymbolQuotation(stocks, new UpdatableAdapter<Symbol>() {
            @Override
            public void onUpdateDataList(List<Symbol> list, int code, String msg) {
                try {
                    // Each symbol is tried against the first leg and then the second, and the loop
                    // stops once both are set. Rows whose symbols never arrive keep a null leg.
                    for (AHADRStock ahStock : mStocks) {
                        for (Symbol symbol : list) {
                            if (ahStock.mAHStock.market1 == symbol.market && ahStock.mAHStock.code1.equals(symbol.code)) {
                                ahStock.mFirstStock = symbol;
                                if (ahStock.mSecondStock != null) break;
                            } else if (ahStock.mAHStock.market2 == symbol.market &&
                                    ahStock.mAHStock.code2.equals(symbol.code)) {
                                ahStock.mSecondStock = symbol;
                                if (ahStock.mFirstStock != null) break;
                            }
                        }
                    }

                    synchronized (AHADRPresenter.this) {
                        // Marks this list as matched, so later rate replies push refreshed copies.
                        mMatchedStocks = mStocks;
                        if (mListener != null)
                            mListener.onUpdateDataList(new ArrayList<>(mStocks), code, msg);
                    }
                } catch (Exception e) {
                    // Any failure while matching, such as a null code, is reported under code
                    // -2018 with the exception message.
                    if (mListener != null)
                        mListener.onUpdateError(-2018, "error parse:" + e.getMessage());
                }
            }

            @Override
            public void onUpdateEmptyList(String msg) {
                // Forwarded through the presenter's own methods, which skip a null listener.
                AHADRPresenter.this.onUpdateEmptyList(msg);
            }

            @Override
            public void onUpdateError(int code, String msg) {
                AHADRPresenter.this.onUpdateError(code, msg);
            }
        });
    }

    @Override
    public void onUpdateEmptyList(String msg) {
        if (mListener != null)
            mListener.onUpdateEmptyList(msg);
    }

    @Override
    public void onUpdateError(int code, String msg) {
        if (mListener != null)
            mListener.onUpdateError(code, msg);
    }
}
