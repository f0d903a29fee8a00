/*
 * Fills the option quote panel from a Symbol. Titles come from the warrant handicap string array.
 * Prices use the fragment's decimal count, volume is scaled by the market's display unit before
 * formatting, and high, low and open are colored by their change against the last close.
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

public class OptionHandicapFragment extends AbsHandicapFragment {
    @Override
    protected String[] getDefaultTitles() {
        return mActivity.getResources().getStringArray(R.array.warrant_common_handicap_titles);
    }

    @Override
    protected String[] getMoreTitles() {
        return null;
    }

    @Override
    protected void updateCommonHandicap(Symbol symbol, Finance finance, CommonHandicap commonHandicap) {
        int dec = getDec();

        // The HK unit flag and the number_unit suffixes shape both the volume and amount text;
        // volume goes through getVolume twice, first with the display unit and then for
        // formatting.
        boolean hkUnit = Stocks.isUsingHKUnit(symbol.market);
        long unit = MarketUtils.getShowVolumeUnit(mActivity, symbol.market);
        String[] numberUnits = mActivity.getResources().getStringArray(R.array.number_unit);
        commonHandicap.setValues(
                QuoteUtils.getPrice(symbol.high, dec), QuoteUtils.getPrice(symbol.low, dec),
                QuoteUtils.getPrice(symbol.open, dec), QuoteUtils.getPrice(symbol.lastClose, dec),
                QuoteUtils.getVolume(QuoteUtils.getVolume(symbol.volume, unit), dec, hkUnit, numberUnits),
                QuoteUtils.getAmount(symbol.amount, dec, hkUnit, numberUnits));
        // Only the first three values (high, low, open) get a color, each chosen from its change
        // against lastClose; the indexes follow the order given to setValues.
        commonHandicap.setValueColor(0, BUtils.getColor(mActivity, QuoteUtils.getChang(symbol.high, symbol.lastClose), R.attr.market_stock_detail_handicap_value));
        commonHandicap.setValueColor(1, BUtils.getColor(mActivity, QuoteUtils.getChang(symbol.low, symbol.lastClose), R.attr.market_stock_detail_handicap_value));
        commonHandicap.setValueColor(2, BUtils.getColor(mActivity, QuoteUtils.getChang(symbol.open, symbol.lastClose), R.attr.market_stock_detail_handicap_value));
    }

    @Override
    protected void updateMoreHandicap(Symbol symbol, Finance finance, HandicapLine handicapLine, int tag) {

    }
}
