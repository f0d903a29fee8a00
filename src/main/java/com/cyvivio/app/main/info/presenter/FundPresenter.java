/*
 * Shows an A-share's fund flow. getData starts the snapshot and the days requests through
 * FundModel one after the other without waiting. Each lambda updates only its own part of the
 * view, so one failing leaves the other unaffected.
 */
package com.cyvivio.app.main.info.presenter;

import com.cyvivio.app.main.info.contract.FundContract;
import com.cyvivio.app.main.info.model.FundModel;

/**
 * Asks for the snapshot and the daily fund flow at once; each answer goes to the view on its own,
 * and only while the view is attached. A failed request leaves the view as it was.
 */
public class FundPresenter implements FundContract.Presenter {

    private final FundContract.View view;
    private final FundModel model;

    public FundPresenter(FundContract.View view, FundModel model) {
        this.view = view;
        this.model = model;
    }

    @Override
    public void getData(String sym) {
        model.requestSnapShot(sym, (bean, code, msg) -> {
            // A null bean, from a failed or empty answer, is dropped. Nothing is shown either when
            // view.getContext() is null.
            if (bean != null && view.getContext() != null) {
                view.onFundSnapShotBean(bean);
            }
        });
        // Sent without waiting for the snapshot, so the two answers may reach the view in either
        // order.
        model.requestDays(sym, (bean, code, msg) -> {
            if (bean != null && view.getContext() != null) {
                view.onDay(bean);
            }
        });
    }
}
