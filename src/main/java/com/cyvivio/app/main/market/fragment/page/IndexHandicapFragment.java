/*
 * Fills the handicap panel for index quotes. The common block shows high, low, volume and amount,
 * and its slots 2 and 3 take the up and down counts. The more block has two rows of open, turnover
 * and 52-week high, then last close, amplitude and 52-week low.
 */
package com.cyvivio.app.main.market.fragment.page;

import com.cyvivio.R;
import com.cyvivio.app.main.market.quotation.MarketUtils;
import com.cyvivio.app.main.market.quotation.Stocks;
import com.cyvivio.app.main.market.quotation.entity.Finance;
import com.cyvivio.app.main.market.quotation.entity.Symbol;
import com.cyvivio.app.main.market.quotation.entity.UpDownNum;
import com.cyvivio.app.main.market.widget.CommonHandicap;
import com.cyvivio.app.main.market.widget.HandicapLine;
import com.cyvivio.common.BUtils;
import com.velvono.util.QuoteUtils;

/**
 * 指数行情页盘口逻辑
 */

public class IndexHandicapFragment extends AbsHandicapFragment {

    @Override
    protected String[] getDefaultTitles() {
        return mActivity.getResources().getStringArray(R.array.index_common_handicap_titles);
    }

    @Override
    protected String[] getMoreTitles() {
        return mActivity.getResources().getStringArray(R.array.index_more_handicap_titles);
    }

    @Override
    protected void updateCommonHandicap(Symbol req, Finance finance, CommonHandicap line) {
        int dec = getDec();

        boolean isHk = Stocks.isUsingHKUnit(req.market);

        long unit = MarketUtils.getShowVolumeUnit(mActivity, req.market);

        String[] units = mActivity.getResources().getStringArray(R.array.number_unit);
        String price;
        String value;

        price = QuoteUtils.getPrice(req.high, dec);
        value = QuoteUtils.getPrice(req.low, dec);
        // Raw volume is divided by the market's display unit, then formatted with the number-unit
        // names and the HK flag.
        String volume = QuoteUtils.getVolume(QuoteUtils.getVolume(req.volume, unit), dec, isHk, units);
        String amount = QuoteUtils.getAmount(req.amount, dec, isHk, units);

        // Slots 2 and 3 stay null here; updateHandicapUpDownNum fills them with the up and down
        // counts.
        line.setValues(price, value, null, null, volume, amount);
        int color = BUtils.getColor(mActivity,QuoteUtils.getChang(req.high, req.lastClose), R.attr.market_stock_detail_handicap_value);
        line.setValueColor(0, color);
        color = BUtils.getColor(mActivity,QuoteUtils.getChang(req.low, req.lastClose), R.attr.market_stock_detail_handicap_value);
        line.setValueColor(1, color);
    }

    @Override
    protected void updateMoreHandicap(Symbol req, Finance finance, HandicapLine line, int position) {
        String content;
        String value;
        int dec = getDec();
        // position is the more-handicap row; rows 0 and 1 have data, and any other row gets "--".
        switch (position) {
            //指数: 今开, 换手率, 52周最高;
            case 0:
                content = QuoteUtils.getPrice(req.open, dec);

                value = QuoteUtils.getHslPercent(req.tradeRate, dec);

                String week52High;
                // Prefers the fragment's own 52-week high when it is a number and falls back to
                // the Finance value when it is NaN.
                if (!Double.isNaN(this.week52High)) {
                    week52High = QuoteUtils.getPrice(this.week52High, dec);
                } else {
                    week52High = QuoteUtils.getPrice(finance.week52High, dec);
                }
                line.setValues(content, value, week52High);
                // Only open is coloured in this row, by its change against the last close.
                int colorValue = BUtils.getColor(mActivity, QuoteUtils.getChang(req.open, req.lastClose),
                        R.attr.market_stock_detail_handicap_value);
                line.setValueColor(0, colorValue);
                break;
            //指数: 昨收，振幅，52周最低
            case 1: {
                content = QuoteUtils.getPrice(req.lastClose, dec);
                // Amplitude is built from high, low and the last close at dec decimals.
                value = QuoteUtils.getAmplitudeString(req.high, req.low, req.lastClose, dec);
                String week52Low;
                // Same rule as the 52-week high: the fragment value wins unless it is NaN.
                if (!Double.isNaN(this.week52Low)) {
                    week52Low = QuoteUtils.getPrice(this.week52Low, dec);
                } else {
                    week52Low = QuoteUtils.getPrice(finance.week52Low, dec);
                }
                line.setValues(content, value, week52Low);
            }
                break;
            default: {
                // Every column of a row past index 1 shows "--".
                content = value = "--";
                line.setValues(content, value, value);
            }
                break;
        }

    }

    @Override
    protected void updateHandicapUpDownNum(UpDownNum num, CommonHandicap commonHandicap) {
        // A null count leaves slots 2 and 3 as they were.
        if(num != null) {
            commonHandicap.setValue(2, num.up + "");
            commonHandicap.setValue(3, num.down + "");

            // Fixed signs of +1.0 and -1.0 give the up count the rising colour and the down count
            // the falling colour, whatever the numbers are.
            int color = BUtils.getColor(mActivity, 1.0);
            commonHandicap.setValueColor(2, color);
            color = BUtils.getColor(mActivity, -1.0);
            commonHandicap.setValueColor(3, color);
        }
    }
}
