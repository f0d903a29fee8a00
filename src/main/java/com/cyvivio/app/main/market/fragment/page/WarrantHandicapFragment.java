/*
 * Fills the "more" rows of the warrant and bull/bear order book. The parent reads the row titles
 * from getMoreTitles and calls updateMoreHandicap once per row position with the current symbol.
 * Each row takes three values from the symbol's SymbolWarrant.
 */
package com.cyvivio.app.main.market.fragment.page;

import com.cyvivio.R;
import com.cyvivio.app.main.market.quotation.entity.Finance;
import com.cyvivio.app.main.market.quotation.entity.Symbol;
import com.cyvivio.app.main.market.quotation.entity.SymbolWarrant;
import com.cyvivio.app.main.market.widget.CommonHandicap;
import com.cyvivio.app.main.market.widget.HandicapLine;
import com.velvono.util.QuoteUtils;

/**
 * 窝轮、牛熊证盘口: the common section as an option's, and, under "more", the warrant's terms
 * in lines of three: 行使价 到期日 换股比率 / 溢价 杠杆比率 有效杠杆 / 引伸波幅 街货比 回收价(牛熊证) or
 * 对冲值(窝轮).
 */
public class WarrantHandicapFragment extends OptionHandicapFragment {

    @Override
    protected String[] getMoreTitles() {
        return mActivity.getResources().getStringArray(R.array.warrant_more_handicap_titles);
    }

    @Override
    protected void updateMoreHandicap(Symbol symbol, Finance finance, HandicapLine line, int position) {
        SymbolWarrant warrant = symbol.getSymbolWarrant();
        // Prices (strike, recovery price, delta) use the stock's decimals, while ratios always use
        // two. Positions other than 0 to 2 leave the line unchanged.
        int dec = getDec();
        switch (position) {
            case 0:
                line.setValues(QuoteUtils.getPrice(warrant.strikePrice, dec),
                        warrant.getFormatExpireDate(),
                        QuoteUtils.getPrice(warrant.splitOffRatio, 2));
                break;
            case 1:
                line.setValues(percent(warrant.premium),
                        QuoteUtils.getPrice(warrant.leverageRatio, 2),
                        QuoteUtils.getPrice(warrant.effectiveLever, 2));
                break;
            case 2:
                line.setValues(percent(warrant.stretchBand),
                        percent(warrant.streetRatio),
                        warrant.isBullBear() ? QuoteUtils.getPrice(warrant.recyclingPrice, dec)
                                : QuoteUtils.getPrice(warrant.delta, dec));
                break;
            default:
                break;
        }
    }

    private static String percent(double value) {
        // NaN becomes "--". Other values are not scaled, so a premium of 0.05 shows as 0.05 with
        // two decimals and a percent sign, not as 5%.
        return Double.isNaN(value) ? "--" : QuoteUtils.getPrice(value, 2) + "%";
    }
}
