/*
 * Keeps one HotStock list for an industry key over a JSON websocket, observing its own connection
 * events. Replies of type 1203 carry block ids, which are sent on as a details request. Replies of
 * type 1201 become HotStock entries, optionally enriched with quotes from QuotationPresenter, and
 * the shared SparseArray then goes to mCallback with UPDATE_DATA. The ReqID chosen when sending
 * decides whether a details reply replaces the list or appends to it. Close and error events
 * schedule a reconnect after three seconds unless disconnectWithoutRetry was the last call.
 */
package com.cyvivio.app.main.market.feature.presenter;

import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;

import com.cyvivio.app.entity.BaseStock;
import com.cyvivio.app.entity.HotStock;
import com.cyvivio.app.main.market.quotation.QuotationPresenter;
import com.cyvivio.app.main.market.quotation.RequestUtils;
import com.cyvivio.app.main.market.quotation.SimpleStock;
import com.cyvivio.app.main.market.quotation.entity.Symbol;
import com.cyvivio.app.main.market.util.TransferUtils;
import com.cyvivio.common.BUtils;
import com.cyvivio.common.SubscribeUtils;
import com.cyvivio.util.AppManager;
import com.velvono.common.Callback;
import com.velvono.common.KeyMark;
import com.velvono.common.UpdatableAdapter;
import com.velvono.http.JSONObjectWebSocketManager;
import com.velvono.util.JsonUtil;
import com.velvono.util.LogUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONArray;
import org.json.JSONObject;

public class IndustryWebSocketManager extends BigOrderAnalysisManager implements Observer {
    // [0,1]
    public static final int CONNECT_OPEN = 1;
    // 异常, [3]
    public static final int ERROR_DATA = 3;
    // 行业数据, [0]
    public static final int UPDATE_DATA = 0;

    /**
     * Receives CONNECT_OPEN on open, UPDATE_DATA with a data map, or ERROR_DATA with null, always
     * with the industry key as the message text.
     */
    private Callback<SparseArray<List<HotStock>>> mCallback;
    /**
     * Gets every raw event: the connection state on open, close or error, and each JSON reply with
     * its Status and ReqType.
     */
    private Callback<Object> mConnectResultCallback;
    private boolean isDisconnectWithoutRetry = false;//手动断开，防止影响重连
    /**
     * When true, each details reply also triggers a quote request before mCallback is told.
     */
    private boolean needRequestFirstStockQuote = true;
    private final int industryKey;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Holds a single entry under industryKey; the same list is filled in place and the same map is
     * handed to mCallback, so receivers see later pages change it.
     */
    private final SparseArray<List<HotStock>> map;

    /**
     * Request ids echoed back as ReqID: REQ_INDUSTRY leads to REQ_INDUSTRY_DETAIL, which clears
     * the list, while the MORE ids append instead.
     */
    private static final int REQ_INDUSTRY = 1010;
    private static final int REQ_INDUSTRY_MORE = 1011;
    private static final int REQ_INDUSTRY_DETAIL = 1020;
    private static final int REQ_INDUSTRY_DETAIL_MORE = 1021;
    private static final int REQ_INDUSTRY_BY_STOCK = 1022;

    /**
     * Registers itself as its own observer so connection states and replies arrive in update; the
     * list is seeded empty so the details branch can always fetch it.
     */
    public IndustryWebSocketManager(int industryKey) {
        super("industry");
        addObserver(this);
        this.industryKey = industryKey;
        map = new SparseArray<>();
        map.put(industryKey, new ArrayList<HotStock>());
    }

    public IndustryWebSocketManager() {
        this(20);
    }

    public void setConnectResultCallback(Callback<Object> callback){
        mConnectResultCallback = callback;
    }

    public void setCallback(Callback<SparseArray<List<HotStock>>> callback){
        mCallback = callback;
    }

    public void requestIndustryTop3() {
        // Always tagged REQ_INDUSTRY, so the resulting details replace the list with the entries
        // returned for position 0, count 3.
        String sendStr = getBlockRanking(0, 3, 1, REQ_INDUSTRY, 201);
        sendRequest(sendStr);
    }

    public void requestIndustry(int pos, int count, int order, int orderField) {
        // Position 0 marks a first page: requestIndustry(0, 20, ...) replaces the list, while
        // requestIndustry(20, 20, ...) is tagged REQ_INDUSTRY_MORE and its details are appended.
        int ReqType = pos == 0 ? REQ_INDUSTRY : REQ_INDUSTRY_MORE;

        String sendStr = getBlockRanking(pos, count, order, ReqType, orderField);
        sendRequest(sendStr);
    }

    private String getBlockRanking(int pos, int count, int order, int reqType, int orderField) {
        AppManager manager = AppManager.INSTANCE;
        // Falls back to block id 76 when AppManager.isHSBlockID rejects the industry key.
        int blockId = manager.isHSBlockID(industryKey) ? industryKey : 76;
        return RequestUtils.getBlockRanking(blockId, order, pos, count, orderField, reqType);
    }

    public void requestIndustryBy(SimpleStock stock) {
        String sendStr = RequestUtils.getIndustryBy(stock, REQ_INDUSTRY_BY_STOCK);

        sendRequest(sendStr);
    }

    /**
     * Clearing the flag lets a following CLOSE or ERROR schedule a reconnect.
     */
    @Override
    public void disconnect() {
        super.disconnect();
        isDisconnectWithoutRetry = false;
    }

    @Override
    public void connect() {
        super.connect();
        isDisconnectWithoutRetry = false;
    }

    /**
     * The flag is set after the superclass call; while it is true, close and error events schedule
     * no reconnect.
     */
    @Override
    public void disconnectWithoutRetry() {
        super.disconnectWithoutRetry();
        isDisconnectWithoutRetry = true;
    }

    @Override
    public void update(Observable observable, Object o) {
        if (o == JSONObjectWebSocketManager.WSCState.OPEN) {
            if(mCallback !=null){
                mCallback.nextStep(null, CONNECT_OPEN, ""+industryKey);
            }
            if(mConnectResultCallback !=null)
                mConnectResultCallback.nextStep(o,0,"OPEN");
        } else if (o == JSONObjectWebSocketManager.WSCState.CLOSE || o == JSONObjectWebSocketManager.WSCState.ERROR) {
            // Reconnects only when the drop did not come through disconnectWithoutRetry and the
            // socket reports not connected; the retry runs on the main looper 3000 ms later, and
            // each close or error event posts its own retry.
            if(!isDisconnectWithoutRetry && !isConnected())
            mHandler.postDelayed(this::reconnect, 3000);
            if(mConnectResultCallback !=null)
                mConnectResultCallback.nextStep(o,0,"CLOSE&ERROR");
        } else if (o instanceof JSONObject) {
            JSONObject jsonObject = (JSONObject) o;
            int ReqType = jsonObject.optInt("ReqType");
            int ReqID = jsonObject.optInt("ReqID");
            int Status = jsonObject.optInt("Status");

            // Runs before any type handling, so the raw listener also sees failed and unhandled
            // replies.
            if(mConnectResultCallback !=null)
                mConnectResultCallback.nextStep(jsonObject,Status,""+ReqType);

            // Only status 0 reaches the typed branches; a non-zero status of any type falls
            // through to the ERROR_DATA branch at the end.
            if (ReqType == 1203 && Status == 0) {
                JSONArray array = jsonObject.optJSONArray("Data");
                if (array != null) {
                    final int size = array.length();
                    if (size > 0) {
                        int[] blockIds = new int[size];
                        for (int i = 0; i < size; i++) {
                            JSONObject object = array.optJSONObject(i);
                            blockIds[i] = object.optInt("BlockID");
                        }

                        // A reply whose ReqID is REQ_INDUSTRY asks for details with
                        // REQ_INDUSTRY_DETAIL; any other ReqID uses REQ_INDUSTRY_DETAIL_MORE.
                        String sendStr = RequestUtils.getBlockDetails(blockIds, ReqID == REQ_INDUSTRY ? REQ_INDUSTRY_DETAIL : REQ_INDUSTRY_DETAIL_MORE);
                        sendRequest(sendStr);
                        //continue request detail info
                    } else {
                        // An empty Data array reports UPDATE_DATA with a new empty SparseArray,
                        // not the stored map, so the stored list keeps its old entries; a missing
                        // Data array reports nothing.
                        if(mCallback !=null)
                            mCallback.nextStep(new SparseArray<List<HotStock>>(2), UPDATE_DATA, ""+industryKey);
                    }
                }
            } else if (ReqType == 1201 && Status == 0) {
                final List<HotStock> hotStockList = map.get(industryKey);
                JSONArray array = jsonObject.optJSONArray("Data");
                if (array != null) {
                    final int size = array.length();
                    List<SimpleStock> list = new ArrayList<>(size);
                    // Only first-page details clear the list; later pages are appended to what is
                    // already there.
                    if (ReqID == REQ_INDUSTRY_DETAIL) {
                        hotStockList.clear();
                    }
                    for (int i = 0; i < size; i++) {
                        JSONObject object = array.optJSONObject(i);
                        String json = object.toString();
                        HotStock hotStock = JsonUtil.jsonToBean(json, HotStock.class);
                        // Each entry gets a one-item stock list built from its Market, Code and
                        // StrName, and the matching SimpleStock is collected for the quote
                        // request.
                        hotStock.stocks = new ArrayList<>(1);
                        BaseStock stock = new BaseStock(hotStock.Market, hotStock.Code);
                        stock.cnName = hotStock.StrName;
                        hotStock.stocks.add(stock);
                        hotStockList.add(hotStock);
                        list.add(stock.getSimpleStock());
                    }

                    if (needRequestFirstStockQuote) {
                        QuotationPresenter presenter = new QuotationPresenter();
                        // Quotes are requested only for this page's stocks, but the loop below
                        // walks the whole list and skips entries with no matching symbol.
                        presenter.requestSymbolDetail(list, true, new UpdatableAdapter<Symbol>() {
                            @Override
                            public void onUpdateDataList(List<Symbol> dataList, int status, String message) {
                                // This local map shadows the field, which is why the callback
                                // below names IndustryWebSocketManager.this.map.
                                Map<String, ? super KeyMark> map = TransferUtils.transferListToMap(dataList);
                                Iterator<HotStock> iterator = hotStockList.iterator();
                                while (iterator.hasNext()) {
                                    HotStock hot = iterator.next();
                                    BaseStock stock = hot.getBaseStock();
                                    if (stock != null) {
                                        Symbol symbol = (Symbol) map.get(stock.getKey());
                                        if (symbol != null) {
                                            // Quote fields are copied only for markets that
                                            // SubscribeUtils.needQuote accepts.
                                            if (SubscribeUtils.needQuote(BUtils.getApp(), stock.marketId)) {
                                                stock.copy(symbol);
                                            }
                                        }
                                    }
                                }

                                callback();
                            }

                            // Empty and error results still deliver the map, just without quote
                            // updates.
                            @Override
                            public void onUpdateEmptyList(String message) {
                                callback();
                            }

                            @Override
                            public void onUpdateError(int status, String message) {
                                callback();
                            }

                            private void callback() {
                                if(mCallback !=null)
                                    mCallback.nextStep(IndustryWebSocketManager.this.map, UPDATE_DATA, ""+industryKey);
                            }
                        });
                    }else{
                        // Without the quote step, the page is delivered at once.
                        if(mCallback !=null)
                                        mCallback.nextStep(IndustryWebSocketManager.this.map, UPDATE_DATA, ""+industryKey);
                    }
                }
            } else if (ReqType == 1253 && Status == 0) {
                // Replies of type 1253 are only logged.
                LogUtils.DEBUG.i(getClass().getSimpleName(), "response=" + jsonObject.toString());
            }else if (Status != 0){
                if(mCallback !=null)
                mCallback.nextStep(null, ERROR_DATA, ""+industryKey);
            }
        }
    }
    public void setNeedRequestFirstStockQuote(boolean needRequest){
        needRequestFirstStockQuote = needRequest;
    }
}
