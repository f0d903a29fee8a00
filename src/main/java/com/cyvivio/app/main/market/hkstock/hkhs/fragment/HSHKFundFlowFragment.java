/*
 * Requests quotes, fund-flow history and the index k-line through HSHKFundFlowPresenter, which
 * answers through IFundFlowListener. Quote results travel as MSG_GGT_H or MSG_GGT_S messages to
 * handleMessage, which fills the left (HK) or right text views. Chart results are posted to the UI
 * thread, kept in three lists, and merged by calculateFundFlowData into the net-flow line. The
 * days field picks the period: onRefresh requests everything, while being shown refreshes only the
 * quotes.
 */
package com.cyvivio.app.main.market.hkstock.hkhs.fragment;

import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.cyvivio.R;
import com.cyvivio.app.base.BaseFragment;
import com.cyvivio.app.main.market.hkstock.hkhs.entity.HSHKBaseStock;
import com.cyvivio.app.main.market.hkstock.hkhs.presenter.FundFlowData;
import com.cyvivio.app.main.market.hkstock.hkhs.presenter.HSHKFundFlowPresenter;
import com.cyvivio.app.main.market.hkstock.hkhs.presenter.IFundFlowListener;
import com.cyvivio.app.main.market.hkstock.hkhs.widget.FundFlowChartView;
import com.cyvivio.app.main.market.quotation.StockType;
import com.cyvivio.common.BUtils;
import com.velvono.util.NumberUtils;
import com.velvono.util.UIUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the northbound and southbound net flow and remaining quota, plus a chart of net flow
 * against the index line. Presenter callbacks can arrive off the UI thread; what they show is
 * posted to it.
 */
public class HSHKFundFlowFragment extends BaseFragment
        implements IFundFlowListener {
    private TextView mLeftNetFundFlow;
    private TextView mLeftFundRest;
    private TextView mRightNetFundFlow;
    private TextView mRightFundRest;
    private FundFlowChartView mChartView;
    private HSHKFundFlowPresenter mPresenter;

    private List<FundFlowData> mStockLineList;
    private List<FundFlowData> mGgtHList;
    private List<FundFlowData> mGgtSList;

    /**
     * Period used for both fund-flow and k-line requests; the radio buttons set it to 10, 30, 60
     * or 90.
     */
    private int days = 10;

    /**
     * These message codes tell handleMessage which side to fill: H (isHK true) goes to the left
     * views, S to the right.
     */
    private static final int MSG_GGT_H = 100;
    private static final int MSG_GGT_S = 101;

    @Override
    protected int getLayoutResource() {
        return R.layout.fragment_hshk_fund_flow;
    }

    @Override
    protected void initLayout(View root) {
        mLeftNetFundFlow = root.findViewById(R.id.hshk_left_fund_flow_value_id);
        mLeftFundRest = root.findViewById(R.id.hshk_left_fund_flow_left_value_id);
        mRightNetFundFlow = root.findViewById(R.id.hshk_right_fund_flow_value_id);
        mRightFundRest = root.findViewById(R.id.hshk_right_fund_flow_left_value_id);
        RadioGroup radioGroup = root.findViewById(R.id.hshk_fund_flow_cycle_layout_id);
        mChartView = root.findViewById(R.id.hshk_fund_flow_chart_id);

        //设置按钮选择事件
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if(checkedId == R.id.hshk_fund_flow_10day_id ){
                    days = 10;
                }else if(checkedId == R.id.hshk_fund_flow_30day_id){
                    days = 30;
                }else if(checkedId == R.id.hshk_fund_flow_60day_id){
                    days = 60;
                }else if(checkedId == R.id.hshk_fund_flow_90day_id){
                    days = 90;
                }
                // An unknown checked id keeps the previous days but still re-requests. Both series
                // are requested with the same days so the chart lines cover one period.
                requestFundFlowBy(days);
                requestKlineDataBy(days);
            }
        });

        //设置曲线颜色
        mChartView.setColors(UIUtils.getColorByAttr(getContext(), R.attr.hshk_net_fund_flow_line),
                UIUtils.getColorByAttr(getContext(), R.attr.hshk_stock_line));

        days = 10;
    }

    @Override
    protected void initData() {
        mStockLineList = new ArrayList<>();
        mGgtHList = new ArrayList<>();
        mGgtSList = new ArrayList<>();

        // The presenter must be set before onRefresh, because every request goes through
        // mPresenter.
        setPresenter(new HSHKFundFlowPresenter(this));
        onRefresh();
    }

    @Override
    public void onRefresh() {
        // true asks for the HK side (left views) and false for the other side (right views).
        requestSymbolQuotation(true);
        requestSymbolQuotation(false);

        requestFundFlowBy(days);
        requestKlineDataBy(days);
    }

    @Override
    public void onUpdateFundFlow(HSHKBaseStock stock, boolean isHK) {
        // The message goes to the fragment's handler, so handleMessage touches the views on that
        // handler's thread rather than the caller's.
        final Message message = Message.obtain();
        message.what = isHK ? MSG_GGT_H : MSG_GGT_S;
        message.obj = stock;
        getHandler().sendMessage(message);
    }

    @Override
    public void onUpdateStockChart(List<FundFlowData> stockLineList) {
        // Posted to the UI thread, where the chart draws, so a fund update and a stock-line update
        // cannot interleave. Each one recomputes the net-flow line from all three lists.
        getHandler().post(() -> {
            mStockLineList.clear();
            mStockLineList.addAll(stockLineList);

            mChartView.setStockLineList(mStockLineList);

            final List<FundFlowData> list = mPresenter.calculateFundFlowData(mGgtHList, mGgtSList, mStockLineList);
            // An empty result, for example before any fund data has arrived, leaves the chart's
            // previous net-flow line in place.
            if(list.size() > 0){
                mChartView.setNetFundFlowLineList(list);
            }
        });
    }

    @Override
    public void onUpdateFundChart(List<FundFlowData> fundFlowDataList, boolean isHK) {
        // Only the list named by isHK is replaced; the other side keeps its last data, and the
        // merge below uses both.
        getHandler().post(() -> {
            if(isHK) {
                mGgtHList.clear();
                mGgtHList.addAll(fundFlowDataList);
            }else {
                mGgtSList.clear();
                mGgtSList.addAll(fundFlowDataList);
            }

            final List<FundFlowData> list = mPresenter.calculateFundFlowData(mGgtHList, mGgtSList, mStockLineList);
            if(list.size() > 0){
                mChartView.setNetFundFlowLineList(list);
            }
        });
    }

    @Override
    public void setPresenter(HSHKFundFlowPresenter presenter) {
        mPresenter = presenter;
    }

    @Override
    protected void onFragmentShown(boolean isShown) {
        super.onFragmentShown(isShown);

        // When shown, only the quote values refresh; chart data stays until the period changes or
        // onRefresh runs.
        if(isShown){
            requestSymbolQuotation(true);
            requestSymbolQuotation(false);
        }
    }

    /** 向服务器请求沪股通与深股通数据 */
    private void requestSymbolQuotation(boolean isHK) {
        mPresenter.requestSymbolQuotation(isHK);
    }

    /** 向服务器请求K线图相关的数据 */
    private void requestKlineDataBy(int days) {
        // The k-line is always for StockType.HK_HSI, whichever period is chosen.
        mPresenter.requestKlineDataBy(days, StockType.HK_HSI);
    }

    /** 根据指定的日期向服务器请求数据 */
    private void requestFundFlowBy(int days) {
        mPresenter.requestFundFlowDataBy(days);
    }

    @Override
    public boolean handleMessage(Message msg) {
        if(msg.what == MSG_GGT_H){
            final HSHKBaseStock stock = (HSHKBaseStock) msg.obj;
            update(mLeftNetFundFlow, mLeftFundRest, stock);

            return true;
        }else if(msg.what == MSG_GGT_S){
            final HSHKBaseStock stock = (HSHKBaseStock) msg.obj;
            update(mRightNetFundFlow, mRightFundRest, stock);

            return true;
        }
        // Any other message code goes to the base class.
        return super.handleMessage(msg);
    }

    private void update(TextView valueView, TextView restLimitView, HSHKBaseStock stock) {
        // Both values are scaled by 1e6 before formatting; for example, 12.5 becomes 12,500,000
        // and is formatted with 2 decimals.
        final double netFundFlow = stock.netFundFlow * 1e6;
        final double restLimit = stock.restLimit * 1e6;

        // NaN shows "--". Only positive values get an explicit "+" here, so zero and negative
        // values get no added prefix.
        final String value = Double.isNaN(netFundFlow) ? "--" :
                (netFundFlow > 0 ? "+" : "")+ NumberUtils.format2ChinaHKKeepZero(netFundFlow, 2, true);
        valueView.setText(value);
        valueView.setTextColor(BUtils.getColor(getContext(), netFundFlow));

        restLimitView.setText(Double.isNaN(restLimit) ? "--" :
                NumberUtils.format2ChinaHKKeepZero(restLimit, 2, true));

        if(valueView.getParent() instanceof ViewGroup){
            final ViewGroup parent = (ViewGroup) valueView.getParent();
            if(parent != null){
                // NaN must be tested explicitly: every comparison with NaN is false, so without
                // the isNaN test NaN would fall to the green branch. Zero or NaN gives gray,
                // positive red, negative green.
                if(netFundFlow == 0 || Double.isNaN(netFundFlow)){
                    parent.setBackgroundResource(R.drawable.shape_fund_flow_ggt_gray);
                }else {
                    if(netFundFlow > 0){
                        parent.setBackgroundResource(R.drawable.shape_fund_flow_ggt_red);
                    }else {
                        parent.setBackgroundResource(R.drawable.shape_fund_flow_ggt_green);
                    }
                }
            }
        }
    }
}
