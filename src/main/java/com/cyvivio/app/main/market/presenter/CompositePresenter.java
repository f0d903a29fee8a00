/*
 * Requests hot industry lists over an IndustryWebSocketManager and hands them to an IHotComposite.
 * Two public entry points share one private method: the home variant builds its own manager and
 * adapts results into an IUpdatable, while the "more" variant reuses a manager supplied by the
 * caller. For each key the manager gets a callback that re-requests from position 0 when the
 * connection opens and forwards received data. A request is sent right away only if the manager is
 * already connected; otherwise connect is called once after the loop.
 */
package com.cyvivio.app.main.market.presenter;

import android.content.Context;
import android.util.SparseArray;

import com.cyvivio.app.entity.HotStock;
import com.cyvivio.app.main.market.feature.presenter.IndustryWebSocketManager;
import com.cyvivio.app.main.market.quotation.Parameter;
import com.cyvivio.common.BUtils;
import com.velvono.common.IUpdatable;
import com.velvono.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class CompositePresenter {

    private static final int HOT_HOME = 0;
    private static final int HOT_MORE = 1;

    public void requestHotSymbolList(final SparseArray<Parameter> parameterSparseArray,
                                     final IUpdatable<SparseArray<List<HotStock>>> listener) {
        // The adapter reports a list size of 0, so every connection open triggers a fresh request
        // from position 0. It uses the application context.
        requestHotSymbolList(null, parameterSparseArray, HOT_HOME, new IHotComposite() {
            @Override
            public void onUpdateHotSymbolList(int key, SparseArray<List<HotStock>> list, int mode) {
                callback(list, listener);
            }

            @Override
            public Context getViewContext() {
                return BUtils.getApp();
            }

            @Override
            public int getListSize() {
                return 0;
            }
        });
    }

    public void requestHotMoreSymbolList(IndustryWebSocketManager manager,
                                         SparseArray<Parameter> array, IHotComposite composite) {
        requestHotSymbolList(manager, array, HOT_MORE, composite);
    }

    private void requestHotSymbolList(IndustryWebSocketManager indManager, final SparseArray<Parameter> parameterSparseArray,
                                     final int mode, final IHotComposite composite) {
        if (parameterSparseArray == null) {
            return;
        }
        IndustryWebSocketManager manager;
        if (indManager == null) {
            manager = new IndustryWebSocketManager();
        }else {
            manager = indManager;
        }
        for (int key : BUtils.keys(parameterSparseArray)) {
            manager.setNeedRequestFirstStockQuote(true);
            IndustryWebSocketManager finalManager = manager;
            // gotDataType 1: connection opened; 0: data received
            manager.setCallback((list, gotDataType, msg) -> {
                if (gotDataType == 1) {
                    // A list size of 0 means nothing is shown yet, so the request is resent from
                    // position 0 with the key's count, order and sort field. With a non-empty list
                    // the reopened connection is left alone. Example: getListSize() 0 and count 20
                    // give requestIndustry(0, 20, desc, sortFieldType).
                    if (composite != null && composite.getListSize() == 0) {
                        Parameter parameter = parameterSparseArray.get(key);
                        finalManager.requestIndustry(0, parameter.count, parameter.desc, parameter.sortFieldType);
                        LogUtils.DEBUG.i("连接打开后重新发送请求：起始=0");
                    }else {
                        LogUtils.DEBUG.i("连接打开后，不做任何操作。");
                    }
                }else if (list != null) {
                    // Only gotDataType 0 with a non-null list reaches the composite. Both modes
                    // forward the key, list and mode unchanged.
                    if (gotDataType == 0) {
                        if (isHotHomeMode(mode)) {
                            composite.onUpdateHotSymbolList(key, list, mode);
                        }
                        if (isHotMoreMode(mode)) {
                            composite.onUpdateHotSymbolList(key, list, mode);
                        }
                    }
                }
            });
            // When already connected, the request uses the parameter's own begin offset. The
            // reconnect path in the callback uses 0 instead.
            if (manager.isConnected()) {
                Parameter parameter = parameterSparseArray.get(key);
                manager.requestIndustry(parameter.begin, parameter.count, parameter.desc, parameter.sortFieldType);
            }
        }
        if (!manager.isConnected()) {
            manager.connect();
        }
    }

    private void callback(final SparseArray<List<HotStock>> hotStockIndustry,
                          final IUpdatable<SparseArray<List<HotStock>>> listener) {
        if (listener != null) {
            // Wraps the SparseArray as the only element of a one-item list with dataSourceType 0,
            // which ChildMarketPresenter reads back with get(0).
            List<SparseArray<List<HotStock>>> list = new ArrayList<>(1);
            list.add(hotStockIndustry);
            listener.onUpdateDataList(list, 0, "");
        }
    }

    private boolean isHotHomeMode(int mode) {
        return mode == HOT_HOME;
    }

    private boolean isHotMoreMode(int mode) {
        return mode == HOT_MORE;
    }
    public interface IHotComposite {
        void onUpdateHotSymbolList(int key, SparseArray<List<HotStock>> list, int mode);
        Context getViewContext();
        int getListSize();
    }
}
