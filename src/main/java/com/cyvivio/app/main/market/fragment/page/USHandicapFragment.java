/*
 * US handicap panel: takes its default and extra row titles from the US string arrays and
 * overrides only row 4, the buy and sell order volumes. Every other row is filled by
 * StockHandicapFragment.
 */
package com.cyvivio.app.main.market.fragment.page;

import com.cyvivio.R;
import com.cyvivio.app.main.market.quotation.MarketUtils;
import com.cyvivio.app.main.market.quotation.Stocks;
import com.cyvivio.app.main.market.quotation.entity.Finance;
import com.cyvivio.app.main.market.quotation.entity.Symbol;
import com.cyvivio.app.main.market.widget.HandicapLine;
import com.velvono.util.QuoteUtils;

public class USHandicapFragment extends StockHandicapFragment {
    @Override
    protected String[] getDefaultTitles() {
        return mActivity.getResources().getStringArray(R.array.us_common_handicap_titles);
    }

    @Override
    protected String[] getMoreTitles() {
        return mActivity.getResources().getStringArray(R.array.us_more_handicap_titles);
    }

    @Override
    protected void updateMoreHandicap(Symbol symbol, Finance finance, HandicapLine handicapLine, int childIndex) {
        // Row 4 is the only row formatted here.
        if (childIndex == 4) {
            //委买委卖
            int dec = getDec();

            // Each raw volume is first divided into the market's display unit, then formatted with
            // getDec() decimals and a suffix from number_unit. The third column is left blank.
            boolean using = Stocks.isUsingHKUnit(symbol.market);
            long unit = MarketUtils.getShowVolumeUnit(mActivity, symbol.market);
            String[] factorSymbols = mActivity.getResources().getStringArray(R.array.number_unit);
            double volume = QuoteUtils.getVolume(symbol.getBuyVolume(), unit);
            String buyVolume = QuoteUtils.getAmount(volume, dec, using, factorSymbols);
            double volume2 = QuoteUtils.getVolume(symbol.sellVolume, unit);
            String sellVolume = QuoteUtils.getAmount(volume2, dec, using, factorSymbols);
            handicapLine.setValues(buyVolume, sellVolume, "");
        } else {
            super.updateMoreHandicap(symbol, finance, handicapLine, childIndex);
        }
    }
}
