/*
 * Shows a stock's fund-flow page by adding a row of cycle buttons (1, 3, 5 and 10 days) above the
 * inherited big-order layout, and fetches fund history over its own socket connection. initData
 * builds the cycle row and then creates and connects a BigOrderAnalysisManager. Each OPEN event
 * and each cycle change sends a request of type 1224 for mSimpleStock with the current mCycle.
 * Replies of that type are parsed into a DayBean, and its first entry goes to onFundSnapShotBean.
 * The connection is closed in onDestroyView.
 */
package com.cyvivio.app.main.market.fragment.page;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.cyvivio.R;
import com.cyvivio.app.main.info.bean.DayBean;
import com.cyvivio.app.main.info.bean.FundSnapShotBean;
import com.cyvivio.app.main.market.feature.entity.BigOrderStatistics;
import com.cyvivio.app.main.market.feature.fragment.BigOrderFundsFragment;
import com.cyvivio.app.main.market.feature.presenter.BigOrderAnalysisManager;
import com.cyvivio.app.main.market.feature.presenter.ResponseUtils;
import com.cyvivio.app.main.market.quotation.RequestUtils;
import com.cyvivio.app.main.market.quotation.SimpleStock;
import com.velvono.http.JSONObjectWebSocketManager;
import com.velvono.util.LogUtils;
import com.velvono.util.UIUtils;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 股票资金
 */
public class StockHKUSFundFragment extends BigOrderFundsFragment {
    private static final String TAG = "StockHKUSFundFragment";

    private BigOrderAnalysisManager mAnalysisManager;

    @Override
    protected void initData() {
        super.initData();

        // Inflated with no parent, so the row takes its size only from the 44dp params it is given
        // when it is added to mMyRootView below.
        View itemRoot = LayoutInflater.from(getContext()).inflate(R.layout.activity_big_order_cycle_item, null);
        RadioGroup radioGroup = itemRoot.findViewById(R.id.big_order_root_title_layout_id);

        //改变最初添加进来的布局宽高
        changeAllRadioButtonWidthHeight(itemRoot);

        // An id other than the four cycle buttons leaves mCycle unchanged, but the name is still
        // refreshed and the request is still sent again.
        radioGroup.setOnCheckedChangeListener((group, checkedId) -> {
            if (checkedId == R.id.big_order_cycle_1day_id) {
                mCycle = 1;
            } else if (checkedId == R.id.big_order_cycle_3day_id) {
                mCycle = 3;
            } else if (checkedId == R.id.big_order_cycle_5day_id) {
                mCycle = 5;
            } else if (checkedId == R.id.big_order_cycle_10day_id) {
                mCycle = 10;
            }

            replaceCycleName();

            // Reloads with the new cycle; the reply arrives through the observer set up in
            // initAnalysisManager.
            requestFundHistoryTick(mSimpleStock);
        });

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                UIUtils.dp2px(getContext(), 44));
        params.topMargin = UIUtils.dp2px(getContext(), 10);
        // Index 0 places the cycle row above the content that the parent class already put in
        // mMyRootView.
        mMyRootView.addView(itemRoot, 0, params);

        initAnalysisManager();
        // Starts the big-order display from an empty BigOrderStatistics before any socket reply
        // exists.
        update(new BigOrderStatistics());
    }

    /**
     * 改变 RadioButton 的宽高, 以及修改某个 RadioButton 的 text 内容
     */
    private void changeAllRadioButtonWidthHeight(View view) {
        // Runs later on the UI thread, after initData returns; besides resizing, the first button
        // is relabelled with the today string.
        post(() -> {
            RadioButton radioButton1 = view.findViewById(R.id.big_order_cycle_1day_id);
            RadioButton radioButton2 = view.findViewById(R.id.big_order_cycle_3day_id);
            RadioButton radioButton3 = view.findViewById(R.id.big_order_cycle_5day_id);
            RadioButton radioButton4 = view.findViewById(R.id.big_order_cycle_10day_id);

            radioButton1.setText(R.string.info_fund_today);

            changeRadioButtonWidthHeight(radioButton1);
            changeRadioButtonWidthHeight(radioButton2);
            changeRadioButtonWidthHeight(radioButton3);
            changeRadioButtonWidthHeight(radioButton4);
        });
    }

    private void changeRadioButtonWidthHeight(RadioButton radioButton) {
        // A button whose layout params are null keeps its inflated size; otherwise it becomes 70dp
        // by 26dp.
        LinearLayout.LayoutParams params1 = (RadioGroup.LayoutParams) radioButton.getLayoutParams();
        if (params1 != null) {
            params1.width = UIUtils.dp2px(getContext(), 70);
            params1.height = UIUtils.dp2px(getContext(), 26);
            radioButton.setLayoutParams(params1);
        }
    }

    private void initAnalysisManager() {
        mAnalysisManager = new BigOrderAnalysisManager(TAG);
        // The observer receives both socket state values and parsed JSON replies, so it branches
        // on the argument's type.
        mAnalysisManager.addObserver((observable, arg) -> {
            if (arg == JSONObjectWebSocketManager.WSCState.OPEN) {
                LogUtils.DEBUG.i(TAG, ">>Open()");

                // The request is sent whenever an OPEN state is reported, including the first
                // connect.
                requestFundHistoryTick(mSimpleStock);
            } else if (arg == JSONObjectWebSocketManager.WSCState.CLOSE) {
                LogUtils.DEBUG.i(TAG, ">>close()");
            } else if (arg instanceof JSONObject) {
                JSONObject json = (JSONObject) arg;
                int type = json.optInt("ReqType");
                // Only replies of type 1224 are handled, which matches the type sent in
                // requestFundHistoryTick; other reply types are ignored.
                if (type == 1224) {
                    LogUtils.DEBUG.d(TAG, "资金流向：" + json.toString());

                    final DayBean dayBean = ResponseUtils.handleDayBeanBy(ResponseUtils.handleStockListFundHistoryTicks(json));
                    //更新资金数据
                    post(() -> {
                        // Runs 500 ms after the reply through post; a null or empty result list
                        // leaves the current figures in place, and otherwise only the first entry
                        // is used.
                        if (dayBean.getResult() != null && dayBean.getResult().size() > 0) {
                            onFundSnapShotBean((FundSnapShotBean) dayBean.getResult().get(0));
                        }
                    }, 500);
                }
            }
        });

        mAnalysisManager.connect();
    }

    /**
     * 请求历史资金流向
     */
    private void requestFundHistoryTick(SimpleStock simpleStock) {
        // Does nothing until initAnalysisManager has created the manager.
        if (mAnalysisManager != null) {
            // The request builder takes a list, so the single stock is wrapped in a list of size
            // one.
            ArrayList<SimpleStock> stocks = new ArrayList<>(1);
            stocks.add(simpleStock);

            String requestJson = RequestUtils.getStockListFundsTick(stocks, 1224, mCycle);
            mAnalysisManager.sendRequest(requestJson);
        }
    }

    private void disconnect() {
        // Disconnects only when the manager exists and reports a live connection.
        if (mAnalysisManager != null && mAnalysisManager.isConnected()) {
            mAnalysisManager.disconnect();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Ties the connection's lifetime to the view built in initData.
        disconnect();
    }
}
