/*
 * Fills the A-share handicap panel defined by AbsHandicapFragment. The default and "more" titles
 * come from string array resources. The six common cells are filled in updateCommonHandicap, and
 * each more row is filled by its row index in updateMoreHandicap. Both methods work from the same
 * inputs: decimals from getDec, a unit flag from the market, a volume divisor, and the number_unit
 * labels. Rows 0 and 1 work out missing rise and fall limits and write them back into the symbol,
 * so later refreshes reuse them.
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

public class AStockHandicapFragment extends AbsHandicapFragment {

    @Override
    protected String[] getDefaultTitles() {
        return mActivity.getResources().getStringArray(R.array.stock_common_handicap_titles);
    }

    @Override
    protected String[] getMoreTitles() {
        return mActivity.getResources().getStringArray(R.array.stock_a_more_handicap_titles);
    }

    @Override
    protected void initData() {
        super.initData();
    }

    @Override
    protected void updateCommonHandicap(Symbol symbol, Finance finance, CommonHandicap commonHandicap) {
        // These inputs are rebuilt on every refresh, so a change of symbol or market takes effect
        // on the next push.
        int dec = getDec();
        boolean hkUnit = Stocks.isUsingHKUnit(symbol.market);
        long lunit = MarketUtils.getShowVolumeUnit(mActivity, symbol.market);
        String[] units = mActivity.getResources().getStringArray(R.array.number_unit);
        // The values go in the order high, low, open, tradeRate, volume, amount, which must match
        // the order of stock_common_handicap_titles.
        commonHandicap.setValues(
                QuoteUtils.getPrice(symbol.high, dec),
                QuoteUtils.getPrice(symbol.low, dec),
                QuoteUtils.getPrice(symbol.open, dec),
                QuoteUtils.getHslPercent(symbol.tradeRate, dec),
                QuoteUtils.getVolume(QuoteUtils.getVolume(symbol.volume, lunit), dec, hkUnit, units),
                QuoteUtils.getAmount(symbol.amount, dec, hkUnit, units)
        );
        // Only cells 0 to 2 (high, low, open) are coloured. Each gets its colour from getChang of
        // that price against lastClose; the other three cells keep their default colour.
        commonHandicap.setValueColor(0,
                BUtils.getColor(mActivity, QuoteUtils.getChang(symbol.high, symbol.lastClose), R.attr.market_stock_detail_handicap_value));
        commonHandicap.setValueColor(1,
                BUtils.getColor(mActivity, QuoteUtils.getChang(symbol.low, symbol.lastClose), R.attr.market_stock_detail_handicap_value));
        commonHandicap.setValueColor(2,
                BUtils.getColor(mActivity, QuoteUtils.getChang(symbol.open, symbol.lastClose), R.attr.market_stock_detail_handicap_value));
    }

    @Override
    protected void updateMoreHandicap(Symbol symbol, Finance finance, HandicapLine line, int position) {
        // Row position i holds more-titles 3i to 3i+2, so each case fills the three cells of one
        // row in title order.
        int dec = getDec();
        boolean hkUnit = Stocks.isUsingHKUnit(symbol.market);
        long lunit = MarketUtils.getShowVolumeUnit(mActivity, symbol.market);
        String[] units = mActivity.getResources().getStringArray(R.array.number_unit);
        String[] results;
        switch (position) {
            case 0:
                double allVal = QuoteUtils.getMv(symbol.price, finance.allCapital);
                // When riseLimit is illegal, it is taken from index 0 of getHSRiseFallLimit (name,
                // lastClose, change pct) and stored back on the symbol. Case 1 does the same with
                // index 1 for fallLimit.
                if (QuoteUtils.illegal(symbol.riseLimit)) {
                    symbol.riseLimit = QuoteUtils.getHSRiseFallLimit(symbol.name, symbol.lastClose, symbol.getChangePct(getContext()))[0];
                }
                results = new String[]{
                        QuoteUtils.getPrice(symbol.lastClose, dec),
                        QuoteUtils.getPrice(symbol.riseLimit, dec),
                        QuoteUtils.getAmount(allVal, dec, hkUnit, units)
                };
                // Passing a constant 1.0 makes the limit cell's colour the same whatever the
                // quote; case 1 passes -1.0 for the fall-limit cell.
                line.setValueColor(1, BUtils.getColor(mActivity, 1.0d, R.attr.market_stock_detail_handicap_value));
                break;
            case 1:
                double circVal = QuoteUtils.getCmv(symbol.price, finance.circCapital);
                if (QuoteUtils.illegal(symbol.fallLimit)) {
                    symbol.fallLimit = QuoteUtils.getHSRiseFallLimit(symbol.name, symbol.lastClose, symbol.getChangePct(getContext()))[1];
                }
                results = new String[]{
                        QuoteUtils.getPrice(QuoteUtils.getPe(symbol.price, finance.perIncome), dec),
                        QuoteUtils.getPrice(symbol.fallLimit, dec),
                        QuoteUtils.getAmount(circVal, dec, hkUnit, units)
                };
                line.setValueColor(1, BUtils.getColor(mActivity, -1.0d, R.attr.market_stock_detail_handicap_value));
                break;
            case 2:
                // Buy volume comes through getBuyVolume but sell volume from the raw field. Both
                // are divided by lunit before being formatted with getAmount.
                double ob = QuoteUtils.getVolume(symbol.getBuyVolume(), lunit);
                double os = QuoteUtils.getVolume(symbol.sellVolume, lunit);
                results = new String[]{
                        QuoteUtils.getAmount(ob, dec, hkUnit, units),
                        QuoteUtils.getAmount(os, dec, hkUnit, units),
                        ""
                };
                break;
            // Any row index past 2 gets placeholders, which happens when the more-titles array has
            // more than nine entries.
            default:
                results = new String[]{"--", "--", "--"};
        }
        line.setValues(results);
    }
}
