/*
 * Bridges the Hong Kong option screen and QuotationPresenter. Each request method wraps its
 * arguments and hands ThreadUtils.requestSync a task that builds a fresh QuotationPresenter, and
 * results come back through an UpdatableAdapter. Quotation results are converted to a BaseStock,
 * given the average option price and pushed to the OptionView. Option lists are first split by
 * getOptionList into sorted call and put lists. The view passed to the constructor is the only
 * shared state, and every callback checks it for null, so with a null view only the caller's
 * IUpdatable, if any, is notified.
 */
package com.cyvivio.app.main.market.hkstock.hkoption.presenter;

import android.content.Context;

import com.cyvivio.app.entity.BaseStock;
import com.cyvivio.app.main.market.quotation.QuotationPresenter;
import com.cyvivio.app.main.market.quotation.SimpleStock;
import com.cyvivio.app.main.market.quotation.entity.Option;
import com.cyvivio.app.main.market.quotation.entity.OptionGroup;
import com.cyvivio.app.main.market.quotation.entity.Symbol;
import com.cyvivio.app.main.market.util.TransferUtils;
import com.velvono.common.IUpdatable;
import com.velvono.common.UpdatableAdapter;
import com.velvono.util.ThreadUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HKOptionPresenter implements OptionContract.OptionPresenter {

    final OptionContract.OptionView mListener;

    public HKOptionPresenter(OptionContract.OptionView listener) {
        mListener = listener;
    }

    @Override
    public void requestSymbolDetail(Context context, SimpleStock stock, IUpdatable<Symbol> updatable) {
        // QuotationPresenter takes a list, so the single stock is wrapped in a one-element list.
        List<SimpleStock> list = new ArrayList<>(1);
        list.add(stock);
        ThreadUtils.requestSync(() -> new QuotationPresenter().requestSymbolDetail(list, updatable));
    }

    @Override
    public void requestSymbolQuotation(Context context, SimpleStock stock, IUpdatable<Symbol> updatable) {
        List<SimpleStock> list = new ArrayList<>(1);
        list.add(stock);
        ThreadUtils.requestSync(() -> new QuotationPresenter()
                .requestSymbolQuotation(list, new UpdatableAdapter<Symbol>() {
                    @Override
                    public void onUpdateDataList(List<Symbol> list, int type, String message) {
                        // Only the view update depends on mListener; the caller's updatable still
                        // gets the raw Symbol list below.
                        if(mListener != null) {
                            List<BaseStock> baseList = TransferUtils.transferSymbol(list);
                            // Only the first element is read, so the result is expected to hold at
                            // least one Symbol, matching the one stock requested.
                            Symbol symbol = list.get(0);
                            BaseStock baseStock = baseList.get(0);
                            // The NaN check reads the price produced by TransferUtils before the
                            // next line replaces it. So priceNaN records that the plain quote had
                            // no price, even though the price shown becomes the average option
                            // price.
                            if(Double.isNaN(baseStock.price)) {
                                baseStock.setPriceNaN(true);
                            }
                            baseStock.price = symbol.getAvgOptionNewPrice(context);
                            mListener.updateView(baseStock);
                        }
                        // Forwarded after the view update, with the unmodified Symbol list, type
                        // and message.
                        if(updatable != null) {
                            updatable.onUpdateDataList(list, type, message);
                        }
                    }

                    @Override
                    public void onUpdateEmptyList(String error) {
                        // Empty and error results skip the view and only reach the caller's
                        // updatable, if one was given.
                        if (updatable != null) {
                            updatable.onUpdateEmptyList(error);
                        }
                    }

                    @Override
                    public void onUpdateError(int messageId, String error) {
                        if (updatable != null) {
                            updatable.onUpdateError(messageId, error);
                        }
                    }
                }));
    }

    @Override
    public void requestOptionSymbolList(Context context, SimpleStock stock, int yearMonth) {
        ThreadUtils.requestSync(() -> new QuotationPresenter()
                .requestOptionSymbolList(stock, yearMonth, new UpdatableAdapter<Option>() {
                    @Override
                    public void onUpdateDataList(List<Option> list, int type, String message) {
                        if (mListener != null) {
                            Map<String, List<Option>> optionMap = getOptionList(list);
                            // The requested yearMonth is passed back so the view can tell which
                            // month the lists belong to; getOptionList always fills both keys, so
                            // neither list is null.
                            mListener.onUpdateOptionList(optionMap.get("call"), optionMap.get("put"), yearMonth);
                        }
                    }

                    @Override
                    public void onUpdateEmptyList(String error) {
                        // The adapter's default handling runs first, then the view is told the
                        // list is empty.
                        super.onUpdateEmptyList(error);
                        if(mListener != null) {
                            mListener.onUpdateOptionEmpty(error);
                        }
                    }

                    @Override
                    public void onUpdateError(int messageId, String error) {
                        super.onUpdateError(messageId, error);
                        if(mListener != null) {
                            mListener.onUpdateOptionError(messageId, error);
                        }
                    }
                }));
    }

    @Override
    public void requestOptionGroup() {
        // Only the data callback is overridden; empty and error results get UpdatableAdapter's own
        // handling and never reach the view.
        ThreadUtils.requestSync(() -> new QuotationPresenter()
                .requestOptionGroup(new UpdatableAdapter<OptionGroup>() {
            @Override
            public void onUpdateDataList(List<OptionGroup> list, int type, String message) {
                if(mListener != null) {
                    mListener.onUpdateOptionGroupList(list);
                }
            }
        }));
    }

    @Override
    public void requestOptionGroupSymbolList(String stockGroup, int yearMonth) {
        ThreadUtils.requestSync(() -> new QuotationPresenter()
                .requestOptionGroupSymbolList(stockGroup, yearMonth, new UpdatableAdapter<Option>() {
                    @Override
                    public void onUpdateDataList(List<Option> list, int type, String message) {
                        if (mListener != null) {
                            // Same call/put split and yearMonth echo as requestOptionSymbolList,
                            // but the request is keyed by a stock group string instead of a
                            // SimpleStock.
                            Map<String, List<Option>> optionMap = getOptionList(list);
                            mListener.onUpdateOptionList(optionMap.get("call"), optionMap.get("put"), yearMonth);
                        }
                    }

                    @Override
                    public void onUpdateEmptyList(String error) {
                        super.onUpdateEmptyList(error);
                        if(mListener != null) {
                            mListener.onUpdateOptionEmpty(error);
                        }
                    }

                    @Override
                    public void onUpdateError(int messageId, String error) {
                        super.onUpdateError(messageId, error);
                        if(mListener != null) {
                            mListener.onUpdateOptionError(messageId, error);
                        }
                    }
                }));
    }

    /**
     * Partitions options by instrumentCode into call and put lists, dropping options with any
     * other code. Both lists are always created, so an empty input yields two empty lists under
     * the keys call and put.
     */
    final Map<String, List<Option>> getOptionList(List<Option> list) {
        Map<String, List<Option>> map = new HashMap<>(2);
        List<Option> call = new ArrayList<>();
        List<Option> put = new ArrayList<>();
        // instrumentCode 6/22 为认购，7/23 为认沽
        for(Option option : list) {
            if(option.instrumentCode == 6
                    || option.instrumentCode == 22) {
                call.add(option);
            } else if(option.instrumentCode == 7
                    || option.instrumentCode == 23) {
                put.add(option);
            }
        }
        // Sorts both lists in place by ascending strike price, with a NaN strike compared as 0;
        // for positive strikes that puts it first, e.g. strikes 50, NaN, 30 end up ordered NaN,
        // 30, 50.
        Comparator comparator = (Comparator<Option>) (o1, o2)
                -> Double.compare(Double.isNaN(o1.strikePrice) ? 0 : o1.strikePrice,
                !Double.isNaN(o2.strikePrice) ? o2.strikePrice : 0);
        Collections.sort(call, comparator);
        Collections.sort(put, comparator);

        map.put("call", call);
        map.put("put", put);
        return map;
    }
}
