/*
 * Fills the K-line cross-line panel for the candle under the cursor: date, open, high, low, close,
 * change, change percent, volume and amount. inflate(LayoutInflater) looks up the views once.
 * updateView then formats each value with the inherited dec, isHK, unit and timeZone, so
 * setMarketId should run before updates for market-specific output. Change and colours are
 * measured against the candle's own previous-close price, not the inherited lastClose.
 */
package com.cyvivio.app.main.market.chart.helper;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.cyvivio.R;
import com.cyvivio.app.main.market.chart.entity.CandleLineSet;
import com.cyvivio.app.main.market.chart.widget.chartview.CandleLine;
import com.cyvivio.app.main.market.quotation.MarketUtils;
import com.cyvivio.common.BUtils;
import com.velvono.util.DateTimeUtils;
import com.velvono.util.QuoteUtils;
import com.velvono.util.UIUtils;

public class CrossLineKlineHelper extends AbsCrossLineHelper<CandleLineSet> {
    // 布局中的控件，避免重复调用findViewById()
    private TextView mDateView;
    private TextView mOpenView;
    private TextView mHighView;
    private TextView mLowView;
    private TextView mCloseView;
    private TextView mChangePctView;
    private TextView mChangeView;
    private TextView mVolumeView;
    private TextView mAmountView;
    /**
     * Separate from the inherited field of the same name; setTimePattern writes this one, and
     * updateView reads it for the date text.
     */
    private String timePattern;

    public CrossLineKlineHelper(Context context) {
        super(context);
    }

    @Override
    public void setTimePattern(String timePattern){
        this.timePattern = timePattern;
    }

    @Override
    protected View inflate(LayoutInflater inflater) {
        // Inflated with no parent, so layout params come from whoever adds the returned view.
        View view = inflater.inflate(getLayoutResource(), null);
        mDateView = view.findViewById(R.id.chart_kline_date_id);
        mOpenView = view.findViewById(R.id.chart_kline_open_id);
        mHighView = view.findViewById(R.id.chart_kline_high_id);
        mLowView = view.findViewById(R.id.chart_kline_low_id);
        mCloseView = view.findViewById(R.id.chart_kline_close_id);
        mChangePctView = view.findViewById(R.id.chart_kline_change_pct_id);
        mChangeView = view.findViewById(R.id.chart_kline_change_id);
        mVolumeView = view.findViewById(R.id.chart_kline_volume_id);
        mAmountView = view.findViewById(R.id.chart_kline_amount_id);
        return view;
    }

    @Override
    public void updateView(CandleLineSet data) {
        // Does nothing until inflate() has run. After that the panel is made visible even when the
        // candle is null, and then nothing else changes.
        if (mRootView == null) {
            return;
        }
        mRootView.setVisibility(View.VISIBLE);
        CandleLine.CandleLineBean candle = data.mCandle;
        if (candle != null) {
            double yesterdayPrice = candle.getYesterdayPrice();
            double openPrice = candle.getOpenPrice();
            double highPrice = candle.getHeightPrice();
            double lowPrice = candle.getLowPrice();
            double closePrice = candle.getClosePrice();
            long mTimeMills = candle.getTimeMills();
            // timeZone is an hour offset turned into milliseconds; 8 adds 8*3600*1000 = 28,800,000
            // ms before the date is formatted.
            mTimeMills += timeZone * 3600 * 1000; //调整时区
            double changePercent = QuoteUtils.getChangPercent(closePrice, yesterdayPrice);
            double change = QuoteUtils.getChang(closePrice, yesterdayPrice);
            String date = DateTimeUtils.convertToDate(mTimeMills, timePattern);
            mDateView.setText(date);
            UIUtils.autoFitTextSize(mDateView);
            mOpenView.setText(QuoteUtils.getPrice(openPrice, dec));
            mHighView.setText(QuoteUtils.getPrice(highPrice, dec));
            mLowView.setText(QuoteUtils.getPrice(lowPrice, dec));
            mCloseView.setText(QuoteUtils.getPrice(closePrice, dec));
            String changePercentString = QuoteUtils.getPercentWithSign(changePercent, dec);
            mChangePctView.setText(changePercentString);
            mChangePctView.setTextColor(BUtils.getColor(mContext, changePercent, R.attr.market_stock_detail_chart_cross_line_value));
            UIUtils.autoFitTextSize(mChangePctView);
            //开高低收颜色
            mOpenView.setTextColor(BUtils.getColor(mContext, QuoteUtils.getChang(openPrice, yesterdayPrice), R.attr.market_stock_detail_chart_cross_line_value));
            mHighView.setTextColor(BUtils.getColor(mContext, QuoteUtils.getChang(highPrice, yesterdayPrice), R.attr.market_stock_detail_chart_cross_line_value));
            mLowView.setTextColor(BUtils.getColor(mContext, QuoteUtils.getChang(lowPrice, yesterdayPrice), R.attr.market_stock_detail_chart_cross_line_value));
            // Close passes zero change, so it gets the colour BUtils gives for no move, whatever
            // its actual change.
            mCloseView.setTextColor(BUtils.getColor(mContext, 0.0, R.attr.market_stock_detail_chart_cross_line_value));
            //涨跌、涨跌幅
            if (mChangeView != null) {
                mChangeView.setText(QuoteUtils.getWithSign(change, dec));
                mChangeView.setTextColor(BUtils.getColor(mContext, change, R.attr.market_stock_detail_chart_cross_line_value));
            }
            //成交量
            if (mVolumeView != null) {
                // Raw volume is divided by the market's display unit before it is formatted with
                // unit labels.
                float volume = candle.getVolume() / MarketUtils.getShowVolumeUnit(mContext, marketId);
                mVolumeView.setText(QuoteUtils.getVolume(volume, dec, isHK, unit));
            }
            //成交额
            if (mAmountView != null) {
                double amount = candle.getAmount();
                mAmountView.setText(QuoteUtils.getAmount(amount, dec, isHK, unit));
            }
        }
    }

    /**
     * Subclasses may swap the layout, but it must keep the date, open, high, low, close and
     * change-percent ids, which are used without null checks.
     */
    protected int getLayoutResource() {
        return R.layout.item_cross_line_kline;
    }
}
