/*
 * Fills the forex quote header with six common values and has no expandable section. getMoreTitles
 * returns null and updateMoreHandicap does nothing. Prices are formatted with getDec() decimals.
 */
package com.cyvivio.app.main.market.fragment.page;

import com.cyvivio.R;
import com.cyvivio.app.main.market.quotation.entity.Finance;
import com.cyvivio.app.main.market.quotation.entity.Symbol;
import com.cyvivio.app.main.market.widget.CommonHandicap;
import com.cyvivio.app.main.market.widget.HandicapLine;
import com.cyvivio.common.BUtils;
import com.velvono.util.QuoteUtils;

public class ForexHandicapFragment extends AbsHandicapFragment {

    @Override
    protected String[] getDefaultTitles() {
        return mActivity.getResources().getStringArray(R.array.forex_common_handicap_titles);
    }

    @Override
    protected String[] getMoreTitles() {
        return null;
    }

    @Override
    protected void updateCommonHandicap(Symbol symbol, Finance finance, CommonHandicap handicap) {
        int dec = getDec();
        // The order is high, low, buyPrice0, sellPrice0, open, and the amplitude of high and low
        // against lastClose. The amplitude is formatted with the same price decimals.
        handicap.setValues(
                QuoteUtils.getPrice(symbol.high, dec),
                QuoteUtils.getPrice(symbol.low, dec),
                QuoteUtils.getPrice(symbol.buyPrice0, dec),
                QuoteUtils.getPrice(symbol.sellPrice0, dec),
                QuoteUtils.getPrice(symbol.open, dec),
                QuoteUtils.getPrice(QuoteUtils.getAmplitude(symbol.high, symbol.low, symbol.lastClose), dec)
        );
        // Colors rise and fall against the last close. The indexes follow the setValues positions.
        handicap.setValueColor(0, BUtils.getColor(mActivity, QuoteUtils.getChang(symbol.high, symbol.lastClose), R.attr.market_stock_detail_handicap_value));
        handicap.setValueColor(1, BUtils.getColor(mActivity, QuoteUtils.getChang(symbol.low, symbol.lastClose), R.attr.market_stock_detail_handicap_value));
        handicap.setValueColor(4, BUtils.getColor(mActivity, QuoteUtils.getChang(symbol.open, symbol.lastClose), R.attr.market_stock_detail_handicap_value));
        handicap.setValueColor(2, BUtils.getColor(mActivity, QuoteUtils.getChang(symbol.buyPrice0, symbol.lastClose), R.attr.market_stock_detail_handicap_value));
        // Amplitude at index 5 gets no color.
        handicap.setValueColor(3, BUtils.getColor(mActivity, QuoteUtils.getChang(symbol.sellPrice0, symbol.lastClose), R.attr.market_stock_detail_handicap_value));
    }

    @Override
    protected void updateMoreHandicap(Symbol symbol, Finance finance, HandicapLine layout, int index) {

    }
}
