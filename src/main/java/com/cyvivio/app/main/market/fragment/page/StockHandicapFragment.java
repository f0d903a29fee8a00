/*
 * Fills the two quote-summary ("handicap") sections of a stock detail page from a Symbol quote and
 * its Finance data. The parent class supplies the decimal count, the week52High and week52Low
 * values and mMoreContentLayout, and it drives the updates. updateCommonHandicap sets six common
 * values and colours the first three. updateMoreHandicap sets three values for the extra line at a
 * given position. Numbers are formatted through QuoteUtils, using the market's volume unit and the
 * number_unit strings.
 */
package com.cyvivio.app.main.market.fragment.page;

import android.view.View;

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
 * 盘口
 */
public class StockHandicapFragment extends AbsHandicapFragment {

    @Override
    protected String[] getDefaultTitles() {
        // Read from resources on each call; these label the common section that
        // updateCommonHandicap fills.
        return mActivity.getResources().getStringArray(R.array.stock_common_handicap_titles);
    }

    @Override
    protected String[] getMoreTitles() {
        // Read from resources on each call; each extra line that updateMoreHandicap fills shows
        // three values for positions 0 to 5.
        return mActivity.getResources().getStringArray(R.array.stock_more_handicap_titles);
    }

    @Override
    protected void initData() {
        super.initData();
    }


    @Override
    protected void updateCommonHandicap(Symbol quote, Finance finance, CommonHandicap handicap) {
        // dec is the decimal count used by every price, percent and amount formatted below.
        final int dec = getDec();

        // The HK flag and the per-market volume unit decide how volumes and amounts are scaled and
        // which number_unit suffix is shown.
        boolean usingHKUnit = Stocks.isUsingHKUnit(quote.market);
        long showVolumeUnit = MarketUtils.getShowVolumeUnit(mActivity, quote.market);

        String[] numberUnits = mActivity.getResources().getStringArray(R.array.number_unit);
        //通用盘口数据更新
        String[] commonValues = new String[] {
                QuoteUtils.getPrice(quote.high, dec),
                QuoteUtils.getPrice(quote.low, dec),
                QuoteUtils.getPrice(quote.open, dec),
                QuoteUtils.getHslPercent(quote.tradeRate, dec),
                QuoteUtils.getVolume(QuoteUtils.getVolume(quote.volume, showVolumeUnit), dec, usingHKUnit, numberUnits),
                QuoteUtils.getAmount(quote.amount, dec, usingHKUnit, numberUnits)
        };
        // Values in order: high, low, open, turnover rate, volume and amount. The volume is first
        // converted with showVolumeUnit and then formatted.
        handicap.setValues(commonValues);
        // Only the first three prices are coloured, each by its change against the previous close;
        // the others are not recoloured here.
        handicap.setValueColor(0, BUtils.getColor(mActivity, QuoteUtils.getChang(quote.high, quote.lastClose), R.attr.market_stock_detail_handicap_value));
        handicap.setValueColor(1, BUtils.getColor(mActivity, QuoteUtils.getChang(quote.low, quote.lastClose), R.attr.market_stock_detail_handicap_value));
        handicap.setValueColor(2, BUtils.getColor(mActivity, QuoteUtils.getChang(quote.open, quote.lastClose), R.attr.market_stock_detail_handicap_value));
    }

    @Override
    protected void updateMoreHandicap(Symbol quote, Finance finance, HandicapLine line, int position) {
        final int dec = getDec();

        boolean usingHKUnit = Stocks.isUsingHKUnit(quote.market);
        long showVolumeUnit = MarketUtils.getShowVolumeUnit(mActivity, quote.market);

        String[] numberUnit = mActivity.getResources().getStringArray(R.array.number_unit);
        //静态盘口数据
        String[] moreValues;
        // Each position yields three strings; positions outside 0 to 5 show "--" placeholders.
        switch (position) {
            case 0:
                // Circulating market value, derived from the last price and the circulating
                // capital.
                double cmv = QuoteUtils.getCmv(quote.price, finance.circCapital);
                moreValues = new String[]{
                        QuoteUtils.getPrice(quote.lastClose, dec),
                        QuoteUtils.getAmount(finance.circCapital, dec, usingHKUnit, numberUnit),
                        QuoteUtils.getAmount(cmv, dec, usingHKUnit, numberUnit)
                };
                break;
            case 1:
                // Total market value, derived from the last price and the total capital; this line
                // also shows the amplitude from high, low and previous close.
                double mv = QuoteUtils.getMv(quote.price, finance.allCapital);
                moreValues = new String[]{
                        QuoteUtils.getAmplitudeString(quote.high, quote.low, quote.lastClose, dec),
                        QuoteUtils.getAmount(finance.allCapital, dec, usingHKUnit, numberUnit),
                        QuoteUtils.getAmount(mv, dec, usingHKUnit, numberUnit)
                };
                break;
            case 2:
                // Order ratio from the five-level buy and sell volumes, then the yearly yield,
                // then P/E from the price and earnings per share.
                moreValues = new String[]{
                        QuoteUtils.getWbPctString(quote.getFiveBuyVolume(), quote.getFiveSellVolume(), dec),
                        QuoteUtils.getPrice(finance.yearYield, dec),
                        QuoteUtils.getPrice(QuoteUtils.getPe(quote.price, finance.perIncome), dec)
                };
                break;
            case 3:
                // Volume ratio, dividend per share, and P/B from the price and net assets per
                // share.
                moreValues = new String[]{
                        QuoteUtils.getPrice(quote.volumeRate, dec),
                        QuoteUtils.getPrice(finance.dividendps, dec),
                        QuoteUtils.getPbString(quote.price, finance.perPureAsset, dec)
                };
                break;
            case 4:
                // Buy and sell volumes are scaled to the display unit and then formatted as
                // amounts; the third value is the lot size as a plain number.
                double f1 = QuoteUtils.getVolume(quote.getBuyVolume(), showVolumeUnit);
                double f2 = QuoteUtils.getVolume(quote.sellVolume, showVolumeUnit);
                moreValues = new String[]{
                        QuoteUtils.getAmount(f1, dec, usingHKUnit, numberUnit),
                        QuoteUtils.getAmount(f2, dec, usingHKUnit, numberUnit),
                        String.valueOf(quote.lotSize)
                };
                break;
            case 5:
                String high52, low52;
                // When the inherited week-52 value is NaN, the Finance figure is shown instead;
                // for example, a NaN week52High falls back to finance.week52High.
                high52 = Double.isNaN(week52High.doubleValue()) ? QuoteUtils.getPrice(finance.week52High, dec)
                        : QuoteUtils.getPrice(week52High.doubleValue(), dec);

                low52 = Double.isNaN(week52Low.doubleValue()) ? QuoteUtils.getPrice(finance.week52Low, dec)
                        : QuoteUtils.getPrice(week52Low.doubleValue(), dec);

                moreValues = new String[]{
                        high52,
                        low52,
                        getIndustryName()
                };
                break;
            default:
                moreValues = new String[]{"--", "--", "--"};
                break;
        }

        line.setValues(moreValues);
    }

    /**
     * 获取对应位置的对应盘口
     *
     * @param position 盘口位置
     */
    protected HandicapLine getMoreHandicapLineBy(int position) {
        // Positions that are out of range, including negative ones, return null instead of
        // throwing.
        int childCount = mMoreContentLayout.getChildCount();
        if (position >= 0 && position < childCount) {
            View child = mMoreContentLayout.getChildAt(position);

            // The row view's tag must hold a HandicapLine; any other tag type throws
            // ClassCastException at this cast.
            return (HandicapLine) child.getTag();
        }

        return null;
    }

    /**
     * 获取行业名称
     */
    protected String getIndustryName() {
        return "--";
    }
}
