/*
 * Fills the intraday trend cross-line panel for the point under the cursor: time, price, change,
 * change percent, volume, average price and amount. Unlike the K-line panel, it measures change
 * against the inherited lastClose, so setLastClose should run before updates. The point's time is
 * rebuilt from its trade day, the market's hour offset and a minute offset.
 */
package com.cyvivio.app.main.market.chart.helper;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.cyvivio.R;
import com.cyvivio.app.main.market.chart.utils.ChartUtils;
import com.cyvivio.app.main.market.quotation.MarketUtils;
import com.cyvivio.app.main.market.quotation.entity.TrendData;
import com.cyvivio.common.BUtils;
import com.velvono.util.DateTimeUtils;
import com.velvono.util.NumberUtils;
import com.velvono.util.QuoteUtils;

import java.util.Date;

public class CrossLineTrendHelper extends AbsCrossLineHelper<TrendData> {
    // 布局中的控件，避免重复调用findViewById()
    private TextView mPriceView;
    private TextView mChangePctView;
    private TextView mTimeView;
    private TextView mChangeView;
    private TextView mDealView;
    private TextView mPriceAvgView;
    private TextView mAmountView;

    public CrossLineTrendHelper(Context context) {
        super(context);
    }

    @Override
    protected View inflate(LayoutInflater inflater) {
        View view = inflater.inflate(getLayoutResource(), null);
        mTimeView = view.findViewById(R.id.chart_trend_time_id);
        mPriceView = view.findViewById(R.id.chart_trend_price_id);
        mChangeView = view.findViewById(R.id.chart_trend_change_id);
        mChangePctView = view.findViewById(R.id.chart_trend_change_pct_id);
        mDealView = view.findViewById(R.id.chart_trend_deal_id);
        mPriceAvgView = view.findViewById(R.id.chart_trend_price_avg_id);
        mAmountView = view.findViewById(R.id.chart_trend_amount_id);
        return view;
    }

    @Override
    public void updateView(TrendData trendData) {
        // Skips when the panel is not yet inflated or no point is given.
        if (mRootView == null || trendData == null) {
            return;
        }

        double trendPrice = NumberUtils.toDouble(trendData.getNowPrice());
        double priceAvg = NumberUtils.toDouble(trendData.getAveragePrice());
        long volume = NumberUtils.toLong(trendData.getTurnover());
        double change = ChartUtils.getChang(trendPrice, lastClose);
        double changePct = ChartUtils.getChangPercent(trendPrice, lastClose);
        long tradeDate =DateTimeUtils.getDate(trendData.getTradeDay());
        // Time is the trade-day value plus the hour offset plus getTimeMills() minutes; an offset
        // of 8 and 570 minutes give 8 h + 9 h 30 m = 17 h 30 m after that day value.
        long startTime = tradeDate + timeZone*3600*1000;
        long time =startTime + 60 * 1000 * trendData.getTimeMills();
        String timeStr = DateTimeUtils.formatMD_HM_WEEK.format(new Date(time));
        String[] unit = mContext.getResources().getStringArray(R.array.number_unit);
        // One colour, taken from the price's change, is shared by price, change and change
        // percent.
        int color = BUtils.getColor(mContext, change, R.attr.market_stock_detail_chart_cross_line_value);

        mTimeView.setText(timeStr);
        mPriceView.setText(QuoteUtils.getPrice(trendPrice, dec));
        mPriceView.setTextColor(color);
        mChangeView.setText(QuoteUtils.getPrice(change, dec));
        mChangeView.setTextColor(color);
        mChangePctView.setText(QuoteUtils.getPercentWithSign(changePct, dec));
        mChangePctView.setTextColor(color);
        // Raw volume is scaled by the market's display unit and then formatted with unit labels.
        double deal = QuoteUtils.getVolume(volume, MarketUtils.getShowVolumeUnit(mContext ,marketId));
        mDealView.setText(QuoteUtils.getVolume(deal, dec, isHK, unit));
        mPriceAvgView.setText(QuoteUtils.getPrice(priceAvg, dec));
        mPriceAvgView.setTextColor(BUtils.getColor(mContext, QuoteUtils.getChang(priceAvg, lastClose), R.attr.market_stock_detail_chart_cross_line_value));
        // The amount view is optional in the layout.
        if (mAmountView != null) {
            double amount = NumberUtils.toDouble(trendData.getAmount());
            mAmountView.setText(QuoteUtils.getAmount(amount, dec, isHK, unit));
        }
    }

    protected int getLayoutResource() {
        return R.layout.item_cross_line_trend;
    }
}
