/*
 * Fills the futures quote header with a common row and four expandable rows. Price colors are
 * judged against getSettlePrice(). Volumes are first scaled by the market's display unit and then
 * formatted with that market's unit rule and the number_unit labels. updateCommonHandicap covers
 * high, low, last settle, holdings, volume and current holdings. updateMoreHandicap fills the row
 * chosen by index, and any index other than 0 to 3 shows dashes.
 */
package com.cyvivio.app.main.market.fragment.page;

import com.cyvivio.R;
import com.cyvivio.app.main.market.quotation.MarketUtils;
import com.cyvivio.app.main.market.quotation.Stocks;
import com.cyvivio.app.main.market.quotation.entity.Finance;
import com.cyvivio.app.main.market.quotation.entity.Symbol;
import com.cyvivio.app.main.market.widget.CommonHandicap;
import com.cyvivio.app.main.market.widget.HandicapLine;
import com.cyvivio.common.BUtils;
import com.velvono.util.QuoteUtils;

public class FuturesHandicapFragment extends AbsHandicapFragment {

    @Override
    protected String[] getDefaultTitles() {
        return mActivity.getResources().getStringArray(R.array.futures_common_handicap_titles);
    }

    @Override
    protected String[] getMoreTitles() {
        return mActivity.getResources().getStringArray(R.array.futures_more_handicap_titles);
    }

    @Override
    protected void updateCommonHandicap(Symbol symbol, Finance finance, CommonHandicap handicap) {
        int dec = getDec();
        boolean hkUnit = Stocks.isUsingHKUnit(symbol.market);
        String[] headUnit = mActivity.getResources().getStringArray(R.array.number_unit);

        long commonUnit = MarketUtils.getShowVolumeUnit(mActivity, symbol.market);

        // The order is high, low, lastSettle, hold, scaled volume, curHold. Hold values are
        // formatted without the commonUnit scaling.
        handicap.setValues(
                QuoteUtils.getPrice(symbol.high, dec),
                QuoteUtils.getPrice(symbol.low, dec),
                QuoteUtils.getPrice(symbol.lastSettle, dec),
                QuoteUtils.getVolume(symbol.hold, dec, hkUnit, headUnit),
                QuoteUtils.getVolume(QuoteUtils.getVolume(symbol.volume, commonUnit), dec, hkUnit, headUnit),
                QuoteUtils.getVolume(symbol.curHold, dec, hkUnit, headUnit)
        );
        // Only high and low are colored. Settle and the volume fields keep their default color.
        handicap.setValueColor(0, BUtils.getColor(mActivity, QuoteUtils.getChang(symbol.high, symbol.getSettlePrice()), R.attr.market_stock_detail_handicap_value));
        handicap.setValueColor(1, BUtils.getColor(mActivity, QuoteUtils.getChang(symbol.low, symbol.getSettlePrice()), R.attr.market_stock_detail_handicap_value));
    }

    @Override
    protected void updateMoreHandicap(Symbol symbol, Finance finance, HandicapLine layout, int index) {
        int dec = getDec();
        // ratios fall back to two decimals when prices have none
        int rateDec = dec;
        if (dec == 0) {
            // For example, dec 0 gives rateDec 2, and dec 4 keeps rateDec 4.
            rateDec = 2;
        }
        boolean hkUnit = Stocks.isUsingHKUnit(symbol.market);
        String[] headUnit = mActivity.getResources().getStringArray(R.array.number_unit);
        long commonUnit = MarketUtils.getShowVolumeUnit(mActivity, symbol.market);
        // Each row sets three columns, and only the first one, a price, is colored against the
        // settle price.
        switch (index) {
            case 0:
                // Row 0 holds open, the scaled sell volume, and the buy/sell ratio of the
                // five-level buy and sell volumes.
                layout.setValues(
                        QuoteUtils.getPrice(symbol.open, dec),
                        QuoteUtils.getVolume(QuoteUtils.getVolume(symbol.sellVolume, commonUnit), dec, hkUnit, headUnit),
                        QuoteUtils.getWbPctString(symbol.getFiveBuyVolume(), symbol.getFiveSellVolume(), rateDec));
                layout.setValueColor(0, BUtils.getColor(mActivity, QuoteUtils.getChang(symbol.open, symbol.getSettlePrice()), R.attr.market_stock_detail_handicap_value));
                break;
            case 1:
                // Row 1 holds the rise limit, the scaled buy volume, and the volume rate formatted
                // with rateDec.
                layout.setValues(
                        QuoteUtils.getPrice(symbol.riseLimit, dec),
                        QuoteUtils.getVolume(QuoteUtils.getVolume(symbol.getBuyVolume(), commonUnit), dec, hkUnit, headUnit),
                        QuoteUtils.getPrice(symbol.volumeRate, rateDec)
                );
                layout.setValueColor(0, BUtils.getColor(mActivity, QuoteUtils.getChang(symbol.riseLimit, symbol.getSettlePrice()), R.attr.market_stock_detail_handicap_value));
                break;
            case 2:
                // Row 2 holds the fall limit, the scaled total volume, and the amplitude of high
                // and low against lastClose.
                layout.setValues(
                        QuoteUtils.getPrice(symbol.fallLimit, dec),
                        QuoteUtils.getVolume(QuoteUtils.getVolume(symbol.volume, commonUnit), dec, hkUnit, headUnit),
                        QuoteUtils.getAmplitudeString(symbol.high, symbol.low, symbol.lastClose, dec)
                );
                layout.setValueColor(0, BUtils.getColor(mActivity, QuoteUtils.getChang(symbol.fallLimit, symbol.getSettlePrice()), R.attr.market_stock_detail_handicap_value));
                break;
            case 3:
                // Row 3 holds the average price, a fixed "--" in the middle column, and the settle
                // price.
                layout.setValues(QuoteUtils.getPrice(symbol.average, dec),
                        "--",
                        QuoteUtils.getPrice(symbol.settle, dec));
                layout.setValueColor(0, BUtils.getColor(mActivity, QuoteUtils.getChang(symbol.average, symbol.getSettlePrice()), R.attr.market_stock_detail_handicap_value));
                break;
            default:
                layout.setValues("--", "--", "--");
                break;
        }

    }

}
