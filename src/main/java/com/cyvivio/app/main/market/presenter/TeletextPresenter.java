/*
 * Relays market-quotation requests for one stock to short-lived presenters and passes each result
 * to the view given at construction. Every request method builds a new QuotationPresenter or
 * TickSetPresenter. Its anonymous callbacks turn data, empty and error results into calls on
 * mListener, each tagged with a fixed section code per request kind: 0 symbol quotation, 1
 * finance, 2 broker list, 3 ticks, 4 deal statistics. Only the spread table bypasses the view and
 * reports straight to the caller's updatable. Tick paging uses getEachRequestCount as its page
 * size.
 */
package com.cyvivio.app.main.market.presenter;

import android.content.Context;

import com.cyvivio.app.main.market.chart.presenter.TickSetPresenter;
import com.cyvivio.app.main.market.quotation.PointSupplement;
import com.cyvivio.app.main.market.quotation.QuotationPresenter;
import com.cyvivio.app.main.market.quotation.SimpleStock;
import com.cyvivio.app.main.market.quotation.entity.BrokerSet;
import com.cyvivio.app.main.market.quotation.entity.DealStatistics;
import com.cyvivio.app.main.market.quotation.entity.Finance;
import com.cyvivio.app.main.market.quotation.entity.MarketInfo;
import com.cyvivio.app.main.market.quotation.entity.SpreadTable;
import com.cyvivio.app.main.market.quotation.entity.Symbol;
import com.cyvivio.app.main.market.quotation.entity.Tick;
import com.cyvivio.app.main.market.quotation.entity.TickSet;
import com.cyvivio.common.SubscribeUtils;
import com.velvono.common.IUpdatable;
import com.velvono.common.UpdatableAdapter;
import com.velvono.util.DateTimeUtils;
import com.velvono.util.ThreadUtils;

import java.util.ArrayList;
import java.util.List;

public class TeletextPresenter implements QuotationContract.ITeletextPresenter {
    /**
     * View that receives every callback result; it may be null, because every callback checks it
     * before use and drops the result when it is.
     */
    final QuotationContract.ITeletextView mListener;

    public TeletextPresenter(QuotationContract.ITeletextView listener) {
        mListener = listener;
    }

    @Override
    public void requestTickData(SimpleStock stock, int startIndex) {
        // Fetches one page of ticks starting at startIndex, sized by getEachRequestCount (250);
        // data, empty and error results all reach the view under section code 3.
        new TickSetPresenter(new TickSetPresenter.ITickSetView() {
            @Override
            public void onUpdateDataList(List<TickSet> list, int index, String serverTime) {
                if (mListener != null) {
                    mListener.onUpdateTickDataList(list);
                }
            }

            @Override
            public void onUpdateEmptyList(String serverTime) {
                if (mListener != null) {
                    mListener.onUpdateEmpty(3);
                }
            }

            @Override
            public void onUpdateError(int code, String message) {
                if (mListener != null) {
                    mListener.onUpdateError(3, code, message);
                }
            }

            @Override
            public void setPresenter(TickSetPresenter presenter) {

            }
        }).requestTickData(stock, startIndex, getEachRequestCount());
    }

    @Override
    public void requestDealStatisticsData(final MarketInfo marketInfo, final SimpleStock stock) {
        // Deal statistics are forwarded as the whole list; empty and error results use section
        // code 4.
        ThreadUtils.requestSync(() -> new QuotationPresenter().requestDealStatisticsList(marketInfo, stock, new UpdatableAdapter<DealStatistics>() {
            @Override
            public void onUpdateDataList(List<DealStatistics> list, int index, String serverTime) {
                if (mListener != null) {
                    mListener.onUpdateDealStatisticsDataList(list);
                }
            }

            @Override
            public void onUpdateEmptyList(String serverTime) {
                if (mListener != null) {
                    mListener.onUpdateEmpty(4);
                }
            }

            @Override
            public void onUpdateError(int code, String message) {
                if (mListener != null) {
                    mListener.onUpdateError(4, code, message);
                }
            }
        }));
    }

    @Override
    public void requestBrokerList(final SimpleStock stock, int count) {
        // count is passed unchanged to the broker request; empty and error results use section
        // code 2.
        ThreadUtils.requestSync(() -> new QuotationPresenter().requestBrokerList(stock, count,
                new UpdatableAdapter<BrokerSet>() {
                    @Override
                    public void onUpdateDataList(List<BrokerSet> list, int index, String serverTime) {
                        if (mListener != null) {
                            // Only the first BrokerSet of the returned list reaches the view.
                            mListener.onUpdateBrokerDataList(list.get(0));
                        }
                    }

                    @Override
                    public void onUpdateEmptyList(String serverTime) {
                        if (mListener != null) {
                            mListener.onUpdateEmpty(2);
                        }
                    }

                    @Override
                    public void onUpdateError(int code, String message) {
                        if (mListener != null) {
                            mListener.onUpdateError(2, code, message);
                        }
                    }
                }));
    }

    @Override
    public void requestSymbolQuotation(Context context, final SimpleStock stock) {
        // The detail request takes a list, so the single stock is wrapped in a one-element list.
        List<SimpleStock> stockList = new ArrayList<>(1);
        stockList.add(stock);
        // needQuote is worked out from the context and the stock's market before the lambda is
        // built, so the lambda captures only the boolean and not the Context.
        final boolean needQuote = SubscribeUtils.needQuote(context, stock.marketId);
        ThreadUtils.requestSync(() -> {
            new QuotationPresenter().requestSymbolDetail(stockList,
                    needQuote, new UpdatableAdapter<Symbol>() {
                        @Override
                        public void onUpdateDataList(List<Symbol> list, int index, String serverTime) {
                            if (mListener != null) {
                                // Only the first Symbol is delivered, matching the one stock
                                // requested; empty and error use section code 0.
                                mListener.onUpdateSymbolQuotation(list.get(0));
                            }
                        }

                        @Override
                        public void onUpdateEmptyList(String serverTime) {
                            if (mListener != null) {
                                mListener.onUpdateEmpty(0);
                            }
                        }

                        @Override
                        public void onUpdateError(int code, String message) {
                            if (mListener != null) {
                                mListener.onUpdateError(0, code, message);
                            }
                        }
                    });
        });
    }

    @Override
    public void requestFinanceData(final SimpleStock stock) {
        ThreadUtils.requestSync(() -> new QuotationPresenter().requestFinanceData(stock, new UpdatableAdapter<Finance>() {
            @Override
            public void onUpdateDataList(List<Finance> list, int index, String serverTime) {
                if (mListener != null) {
                    // Finance results likewise deliver only the first element, with section code 1
                    // for empty and error.
                    mListener.onUpdateFinanceData(list.get(0));
                }
            }

            @Override
            public void onUpdateEmptyList(String serverTime) {
                if (mListener != null) {
                    mListener.onUpdateEmpty(1);
                }
            }

            @Override
            public void onUpdateError(int code, String message) {
                if (mListener != null) {
                    mListener.onUpdateError(1, code, message);
                }
            }
        }));
    }

    @Override
    public void requestSpreadTable(int startIndex, IUpdatable<SpreadTable> updatable) {
        // Unlike the other requests, results go straight to the caller's updatable and never touch
        // mListener.
        ThreadUtils.requestSync(() -> new QuotationPresenter().requestSpreadTable(startIndex, updatable));
    }

    @Override
    public void requestMoreTickData(final SimpleStock stock, List<Tick> ticks, Tick lastTick) {
        // Resumes tick loading after lastTick. date is the day string derived from lastTick's
        // server time, and secondsCount is lastTick's offset from that day's start: the timestamp
        // difference divided by 1000 and truncated to an int. For example, a difference of
        // 34,200,500 gives 34,200.
        String date = PointSupplement.getInstance().getDayByServerTime(lastTick.time);
        long todayTime = DateTimeUtils.getTime(date);
        int secondsCount = (int) ((DateTimeUtils.getTime(lastTick.time) - todayTime) / 1000);
        // Built before the count below because getSameSecondDataCount is an instance method of
        // this presenter; its callbacks mirror requestTickData and use section code 3.
        final TickSetPresenter tickSetPresenter = new TickSetPresenter(new TickSetPresenter.ITickSetView() {
            @Override
            public void onUpdateDataList(List<TickSet> list, int index, String serverTime) {
                if (mListener != null) {
                    mListener.onUpdateTickDataList(list);
                }
            }

            @Override
            public void onUpdateEmptyList(String serverTime) {
                if (mListener != null) {
                    mListener.onUpdateEmpty(3);
                }
            }

            @Override
            public void onUpdateError(int code, String message) {
                if (mListener != null) {
                    mListener.onUpdateError(3, code, message);
                }
            }

            @Override
            public void setPresenter(TickSetPresenter presenter) {

            }
        });
        int sameSecondCount = tickSetPresenter.getSameSecondDataCount(ticks, lastTick.time);
        // Widens the page size by the number that getSameSecondDataCount reports for the held
        // ticks at lastTick's time; for example, 3 such ticks make 250 + 3 = 253.
        int fetchCount = getEachRequestCount() + sameSecondCount;
        tickSetPresenter.requestMoreTickData(stock, date, secondsCount, fetchCount);
    }

    @Override
    public int getEachRequestCount() {
        return 250;
    }
}
