/*
 * Fills the handicap for hot-type list quotes using only the common block: high, low, open, last
 * close, volume and amount. The more block has no titles and no update logic.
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

/**
 * HotType列表行情页盘口逻辑
 */
public class HotHandicapFragment extends AbsHandicapFragment {

    @Override
    protected String[] getDefaultTitles() {
        return mActivity.getResources().getStringArray(R.array.hot_common_handicap_titles);
    }

    @Override
    protected String[] getMoreTitles () {
        // Null means no more-handicap titles, and updateMoreHandicap below is left empty.
        return null;
    }

    @Override
    protected void updateCommonHandicap(Symbol req, Finance finance, CommonHandicap line) {
        int dec = getDec();

        int market = req.market;

        boolean isHk = Stocks.isUsingHKUnit(market);

        // Raw volume is first scaled by this market unit, then formatted with the number-unit
        // names and the HK flag.
        long unit = MarketUtils.getShowVolumeUnit(mActivity, market);

        String[] units = mActivity.getResources().getStringArray(R.array.number_unit);
        String price;
        String value;

        price = QuoteUtils.getPrice(req.high, dec);
        value = QuoteUtils.getPrice(req.low, dec);
        String volume = QuoteUtils.getVolume(QuoteUtils.getVolume(req.volume, unit), dec, isHk, units);
        String amount = QuoteUtils.getAmount(req.amount, dec, isHk, units);

        // Six values in title order; only high (0) and low (1) are coloured, each by its change
        // against the last close.
        line.setValues(price, value, QuoteUtils.getPrice(req.open, dec), QuoteUtils.getPrice(req.lastClose, dec), volume, amount);
        int color = BUtils.getColor(mActivity, QuoteUtils.getChang(req.high, req.lastClose), R.attr.market_stock_detail_handicap_value);
        line.setValueColor(0, color);
        color = BUtils.getColor(mActivity, QuoteUtils.getChang(req.low, req.lastClose),R.attr.market_stock_detail_handicap_value);
        line.setValueColor(1, color);
    }

    @Override
    protected void updateMoreHandicap(Symbol req, Finance finance, HandicapLine line, int position) {
    }
}
