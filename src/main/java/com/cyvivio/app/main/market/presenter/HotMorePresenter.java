/*
 * Keeps one IndustryWebSocketManager alive across hot-list requests: the constructor creates and
 * connects it, each requestHotSymbolList passes it to CompositePresenter's "more" path, and
 * disconnect closes it without retrying. Requests made before the connection opens are sent from
 * CompositePresenter's open callback only when the composite's list is empty.
 */
package com.cyvivio.app.main.market.presenter;

import android.util.SparseArray;

import com.cyvivio.app.main.market.feature.presenter.IndustryWebSocketManager;
import com.cyvivio.app.main.market.quotation.Parameter;
import com.velvono.common.BasePresenter;

public class HotMorePresenter implements BasePresenter {

    private IndustryWebSocketManager mManager;

    public HotMorePresenter() {
        mManager = new IndustryWebSocketManager();
        mManager.connect();
    }
    
    public HotMorePresenter(int type) {
        mManager = new IndustryWebSocketManager(type);
        mManager.connect();
    }

    public void requestHotSymbolList(final SparseArray<Parameter> parameterSparseArray,
                                     CompositePresenter.IHotComposite composite) {
        CompositePresenter presenter = new CompositePresenter();
        presenter.requestHotMoreSymbolList(mManager, parameterSparseArray, composite);
    }
    
    public void disconnect() {
        mManager.disconnectWithoutRetry();
    }
}
