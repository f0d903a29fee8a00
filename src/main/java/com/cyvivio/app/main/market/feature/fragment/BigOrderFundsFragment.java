/*
 * Shows big-order fund statistics for one stock and cycle by reusing the funds screen of its
 * parent. readBundle takes the stock and cycle from the arguments, and initData hides the third
 * chart. update turns a BigOrderStatistics into a FundSnapShotBean, retitles both tables with the
 * cycle name and passes an empty DayBean to onDay, while handleDayBean delivers a real DayBean
 * later. Both entry points check the parent's isInitDone flag and defer their work until the views
 * exist.
 */
package com.cyvivio.app.main.market.feature.fragment;

import android.content.Context;
import android.os.Bundle;

import com.cyvivio.R;
import com.cyvivio.app.main.info.bean.DayBean;
import com.cyvivio.app.main.info.bean.FundSnapShotBean;
import com.cyvivio.app.main.info.fragment.FundsFragment;
import com.cyvivio.app.main.market.feature.FeatureUtils;
import com.cyvivio.app.main.market.feature.entity.BigOrderStatistics;
import com.cyvivio.app.main.market.quotation.SimpleStock;
import com.velvono.util.UIUtils;

/**
 *资金流向
 */
public class BigOrderFundsFragment extends FundsFragment {
    protected SimpleStock mSimpleStock;
    protected int mCycle = 1;
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    protected void readBundle(Bundle extras) {
        if (extras != null) {
            mSimpleStock = extras.getParcelable("object");
            mCycle = extras.getInt("what", 1);
        }
        // Falls back to a placeholder stock, so code that runs after readBundle always has a
        // non-null mSimpleStock to read.
        if (mSimpleStock == null) mSimpleStock = new SimpleStock(-1, "0");

    }

    @Override
    protected void initData() {
        hideChart3();
    }

    public void update(final BigOrderStatistics stat) {
        // Before init is done, update reposts itself every 500 ms until isInitDone turns true, so
        // an early call is retried rather than dropped.
        if (isInitDone) {
            replaceCycleName();
            onFundSnapShotBean(createBy(stat));
            onDay(new DayBean());
            return;
        }
        post(() -> update(stat), 500);
    }

    private FundSnapShotBean createBy(BigOrderStatistics stat) {
        FundSnapShotBean snapShotBean = new FundSnapShotBean();
        if (stat != null) {
            // A null stat still yields a blank snapshot, so onFundSnapShotBean always gets a bean.
            snapShotBean.copy(stat);
        }
        return snapShotBean;
    }

    protected void replaceCycleName() {
        // A cycle below 1 keeps the inherited titles; otherwise each title is the cycle name
        // followed by the string resource.
        if (mCycle >= 1) {
            String cycleName = FeatureUtils.getCycleName(mCycle);
            String zjfbName = UIUtils.getString(getContext(), R.string.info_fund_zjfb);
            String jzjName = UIUtils.getString(getContext(), R.string.info_fund_jzj);
            mFirstTableTitle.setText(cycleName + zjfbName);
            mSecondTableTitle.setText(cycleName + jzjName);
        }
    }


    public void handleDayBean(DayBean bean){
        long delayMillis;
        // Before init, the bean waits a single fixed 500 ms (200*2+100) and is not retried; after
        // init it is posted with no delay.
        delayMillis = isInitDone ? 0:200*2+100;
        post(() -> {
            onDay(bean);
        }, delayMillis);
    }
}
