/*
 * Fetches quotation lists for a market screen and hands the results to the IUpdatable<Symbol>
 * given at construction. Each HTTP request is wrapped in ThreadUtils.requestSync and passed to a
 * fresh QuotationPresenter. An anonymous callback forwards data, empty and error results to
 * mListener when it is not null. The websocket path asks a server for the sorted constituent codes
 * of an index, then calls requestSymbolListBy so the detailed symbols arrive through the same
 * listener. requestMarketUpDown differs: its results go to the callback passed in, not to
 * mListener.
 */
package com.cyvivio.app.main.market.presenter;

import com.cyvivio.app.base.APIConfig;
import com.cyvivio.app.main.market.quotation.QuotationPresenter;
import com.cyvivio.app.main.market.quotation.RequestUtils;
import com.cyvivio.app.main.market.quotation.SimpleStock;
import com.cyvivio.app.main.market.quotation.entity.Symbol;
import com.cyvivio.app.main.market.quotation.entity.UpDownNum;
import com.cyvivio.common.BUtils;
import com.cyvivio.common.ThemeUtil;
import com.velvono.common.BasePresenter;
import com.velvono.common.IUpdatable;
import com.velvono.http.SimpleJSONObjectWebSocketManager;
import com.velvono.http.websocket.IWebSocketReceiver;
import com.velvono.util.LogUtils;
import com.velvono.util.ThreadUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONObject;

public class IndexStocksPresenter implements BasePresenter {

    public static final int COUNT = 10;
    /**
     * Receives every result from the ranking, index-constituent, symbol-detail and websocket
     * requests. It may be null; each forwarding callback checks it first and drops the result in
     * that case.
     */
    final IUpdatable<Symbol> mListener;

    public IndexStocksPresenter(IUpdatable<Symbol> listener) {
        mListener = listener;
    }

    /**
     * Passes all arguments unchanged to QuotationPresenter.requestSymbolRankingList and relays
     * each of its three outcomes to mListener.
     */
    public void requestSymbolRankingList(List<SimpleStock> stockList, int marketId, int sortType, int sortOrder, int start, int count) {
        ThreadUtils.requestSync(() -> new QuotationPresenter().requestSymbolRankingList(stockList, marketId, sortType, sortOrder, start, count, new IUpdatable<Symbol>() {
            @Override
            public void onUpdateDataList(List<Symbol> dataList, int totalCount, String errorMsg) {
                if (mListener != null){
                    mListener.onUpdateDataList(dataList,totalCount,errorMsg);
                }
            }

            @Override
            public void onUpdateError(int code, String errorMsg) {
                if (mListener != null){
                    mListener.onUpdateError(code,errorMsg);
                }
            }

            @Override
            public void onUpdateEmptyList(String errorMsg) {
                if (mListener != null){
                    mListener.onUpdateEmptyList(errorMsg);
                }
            }
        }));
    }

    /**
     * 用于获取指数成分股(Top10)
     *
     * @param parameter  指定指数
     */
    public void requestIndexStocksListTop10(SimpleStock parameter, int sortType, int wsSortType, int wsSortDesc) {
       // Same as requestIndexStocksList with startIndex 0 and end 10; the other three arguments
       // pass through unchanged.
       requestIndexStocksList(parameter,0,10,sortType,wsSortType,wsSortDesc);
    }

    public void requestIndexStocksList(SimpleStock parameter, int startIndex, int end, int sortType, int wsSortType, int wsSortDesc) {
        // Besides the caller's arguments, the request carries the value
        // ThemeUtil.getLanguageForRequest returns for the application from BUtils.getApp().
        ThreadUtils.requestSync(() -> new QuotationPresenter().requestIndexStocksList(
                parameter, startIndex, end, sortType, wsSortType, wsSortDesc,
                ThemeUtil.getLanguageForRequest(BUtils.getApp()),
                new IUpdatable<Symbol>() {
                    @Override
                    public void onUpdateDataList(List<Symbol> dataList, int totalCount, String errorMsg) {
                        if (mListener != null){
                            mListener.onUpdateDataList(dataList,totalCount,errorMsg);
                        }
                    }

                    @Override
                    public void onUpdateEmptyList(String errorMsg) {
                        if (mListener != null){
                            mListener.onUpdateEmptyList(errorMsg);
                        }
                    }

                    @Override
                    public void onUpdateError(int code, String errorMsg) {
                        if (mListener != null){
                            mListener.onUpdateError(code,errorMsg);
                        }
                    }
                }));
    }

    /**
     * Results go to the given callback rather than mListener, so up/down counts can be requested
     * without touching the symbol listener.
     */
    public void requestMarketUpDownList(List<Symbol> stockList, IUpdatable<UpDownNum> callback){
        // 获取市场Id
        Set<Integer> marketIds = new TreeSet<>();
        // A TreeSet drops repeated market ids and keeps them in ascending order; markets 2, 1, 2
        // give the set {1, 2}.
        for (Symbol simpleStock : stockList) {
            marketIds.add(simpleStock.market);
        }

        // Copies the set into a primitive array in iteration order, giving ids = [1, 2] for that
        // example; an empty stockList yields an empty array that is still sent.
        int[] ids = new int[marketIds.size()];
        int i=0;
        Iterator<Integer> iterator = marketIds.iterator();
        while (iterator.hasNext()){
            ids[i] = iterator.next();
            i++;
        }
        // ids is fully filled before the lambda captures it, so the request sees the complete
        // array.
        ThreadUtils.requestSync(() -> new QuotationPresenter().requestIndexUpDown(ids,callback));
    }



    /**
     * 通过代码和市场Id，获取symbol集合
     *
     * @param requestList 代码和市场Id集合
     */
    public void requestSymbolListBy(List<SimpleStock> requestList, boolean isRealtime) {
        // Turns market-and-code pairs into full Symbol objects, and isRealtime is passed through
        // to requestSymbolDetail. The websocket reply handler also calls this with true, so its
        // symbols reach mListener through these callbacks.
        ThreadUtils.requestSync(() -> new QuotationPresenter().requestSymbolDetail(requestList, isRealtime,
                new IUpdatable<Symbol>() {
                    @Override
                    public void onUpdateDataList(List<Symbol> dataList, int totalCount, String errorMsg) {
                        if (mListener != null){
                            mListener.onUpdateDataList(dataList, totalCount,errorMsg);
                        }
                    }

                    @Override
                    public void onUpdateError(int code, String errorMsg) {
                        if (mListener != null){
                            mListener.onUpdateError(code,errorMsg);
                        }
                    }

                    @Override
                    public void onUpdateEmptyList(String errorMsg) {
                        if (mListener != null){
                            mListener.onUpdateEmptyList(errorMsg);
                        }
                    }
                }));
    }

    public void requestWebSocketIndexStocksTop10(final int aMarketId, final String aIndexCode, int aSortColumn, int wsSortType) {
       // Shortcut for requestWebSocketIndexStocks with aStart 0 and aEnd 10.
       requestWebSocketIndexStocks(aMarketId,aIndexCode,aSortColumn,wsSortType,0,10);
    }

    /**
     * Opens a one-shot socket: the sort request is sent on open and the connection is dropped
     * after the first reply. Symbol details are then fetched over HTTP from the returned codes.
     * A connection that fails or closes before the reply reaches the listener as an error.
     */
    public void requestWebSocketIndexStocks(final int aMarketId, final String aIndexCode, int aSortColumn, int wsSortType,int aStart, int aEnd) {
        // Each call creates its own manager and receiver, so the mAnswered flag is never shared
        // between calls.
        final SimpleJSONObjectWebSocketManager manager = new SimpleJSONObjectWebSocketManager("成分股插件",
                APIConfig.getBigOrderServerWebSocketPath());
        manager.setIWebSocketReceiver(new IWebSocketReceiver() {
            /** Whether the reply has come; a close before it is the request's failure. */
            private boolean mAnswered;

            @Override
            public void onOpen() {
                // The request body is built only once the connection reports open, from the
                // arguments this method captured.
                String msg = RequestUtils.getIndexStocksRequest(
                        aMarketId, aIndexCode, aSortColumn, wsSortType,
                        aStart, aEnd).toString();
                LogUtils.DEBUG.d("成分股插件", "插件连接成功>>" + msg);
                manager.sendRequest(msg);
            }

            @Override
            public void onClose() {
                LogUtils.DEBUG.d("成分股插件", "插件已断开连接");
                // A close after a reply is expected, because the reply handler disconnects on its
                // own. Only an unanswered close is reported, with code -999 and the log text as
                // the message.
                if (!mAnswered && mListener != null) mListener.onUpdateError(-999, "插件已断开连接");
            }

            @Override
            public void onDataReceiver(JSONObject aObject) {
                LogUtils.DEBUG.d("成分股插件", Thread.currentThread().getName() + "/插件回包>>" + aObject);
                // Set before parsing so that the disconnect below, and any close it leads to, is
                // not reported as an error.
                mAnswered = true;
                // optInt returns 0 when Status is absent, so a reply without that field is treated
                // as success.
                int status = aObject.optInt("Status");// 状态(0=成功)
                String msg = aObject.optString("Msg");// 描述
                if (status == 0) {
                    JSONObject data = aObject.optJSONObject("Data");
                    if (data != null) {
                        JSONArray listJSON = data.optJSONArray("SortLists");
                        // A missing SortLists array counts as zero entries and leads to the empty
                        // path. Entries that are not JSON objects are skipped, so three entries
                        // with one non-object give two SimpleStocks.
                        int length = listJSON != null ? listJSON.length() : 0;
                        List<SimpleStock> requestList = new ArrayList<>(length);
                        for (int i = 0; i < length; i++) {
                            JSONObject itemJSON = listJSON.optJSONObject(i);
                            if (itemJSON != null) {
                                int market = itemJSON.optInt("Market");
                                String code = itemJSON.optString("Code");
                                requestList.add(new SimpleStock(market, code));
                            }
                        }
                        if (!requestList.isEmpty()) {
                            // The reply carries only market and code, so a second request fetches
                            // realtime detail; that outcome reaches mListener later.
                            requestSymbolListBy(requestList, true);
                        } else empty(msg);
                    } else empty(msg);
                } else if (mListener != null){
                    // A non-zero Status is passed on as the error code, together with the server's
                    // Msg.
                    mListener.onUpdateError(status, msg);
                }

                //主动断开连接.不重连
                manager.disconnectWithoutRetry();
            }
        });
        // Called last, after the receiver that sends the request and handles the reply has been
        // attached.
        manager.addObserver();
    }

    /**
     * Shared by both empty outcomes of a successful reply, missing Data and no usable entries, and
     * passes the server's Msg along.
     */
    private void empty(String msg) {
        if (mListener != null) mListener.onUpdateEmptyList(msg);
    }

}
