/*
 * Builds the stock detail pages for one stock from its market id. The portrait pager page and the
 * landscape order book both switch on Stocks.getStockType. The landscape chart depends only on
 * whether the page was opened from the methods page. Each call returns a new fragment, and the
 * stock passed in must not be null because its marketId is read directly.
 */
package com.cyvivio.app.main.market.util;

import androidx.fragment.app.Fragment;

import com.cyvivio.app.entity.BaseStock;
import com.cyvivio.app.main.market.chart.fragment.MethodLandscapeChartFragment;
import com.cyvivio.app.main.market.chart.fragment.StockChartLandscapeFragment;
import com.cyvivio.app.main.market.fragment.npage.AStockPagerFragment;
import com.cyvivio.app.main.market.fragment.npage.AbsPagerFragment;
import com.cyvivio.app.main.market.fragment.npage.BlockPagerFragment;
import com.cyvivio.app.main.market.fragment.npage.ForexPagerFragment;
import com.cyvivio.app.main.market.fragment.npage.FundPagerFragment;
import com.cyvivio.app.main.market.fragment.npage.FuturesPagerFragment;
import com.cyvivio.app.main.market.fragment.npage.HKStockPagerFragment;
import com.cyvivio.app.main.market.fragment.npage.IndexPagerFragment;
import com.cyvivio.app.main.market.fragment.npage.OptionPagerFragment;
import com.cyvivio.app.main.market.fragment.npage.USStockPagerFragment;
import com.cyvivio.app.main.market.fragment.npage.UndefinePagerFragment;
import com.cyvivio.app.main.market.fragment.npage.WarrantPagerFragment;
import com.cyvivio.app.main.market.fragment.page.AStockHandicapFragment;
import com.cyvivio.app.main.market.fragment.page.AbsHandicapFragment;
import com.cyvivio.app.main.market.fragment.page.ForexHandicapFragment;
import com.cyvivio.app.main.market.fragment.page.FuturesHandicapFragment;
import com.cyvivio.app.main.market.fragment.page.HKStockHandicapFragment;
import com.cyvivio.app.main.market.fragment.page.HotHandicapFragment;
import com.cyvivio.app.main.market.fragment.page.IndexHandicapFragment;
import com.cyvivio.app.main.market.fragment.page.OptionHandicapFragment;
import com.cyvivio.app.main.market.fragment.page.USHandicapFragment;
import com.cyvivio.app.main.market.fragment.page.WarrantHandicapFragment;
import com.cyvivio.app.main.market.quotation.StockType;
import com.cyvivio.app.main.market.quotation.Stocks;

/**
 * Picks the stock detail pages by the kind of stock (see {@link Stocks#getStockType(int)}).
 */
public class FragmentFactory {

    /**
     * The portrait detail page of a stock.
     */
    public AbsPagerFragment createPagerFragment(BaseStock stock) {
        // Mainland fund ids are tested before the kind switch, so they get FundPagerFragment
        // rather than the page their ST_* kind would select; getStockType gives ST_FUND only for
        // Hong Kong fund ids.
        int marketId = stock.marketId;
        if (marketId == StockType.HS_SH_FUND || marketId == StockType.HS_SZ_FUND) {
            return new FundPagerFragment();
        }
        // All three index kinds share IndexPagerFragment, ST_FUTURES and ST_HK_INDEX_FUTURES share
        // FuturesPagerFragment, and an unknown market (kind -1) gets UndefinePagerFragment.
        switch (Stocks.getStockType(marketId)) {
            case StockType.ST_BLOCK:
                return new BlockPagerFragment();
            case StockType.ST_HS_INDEX:
            case StockType.ST_HK_INDEX:
            case StockType.ST_US_INDEX:
                return new IndexPagerFragment();
            case StockType.ST_HS_STOCK:
                return new AStockPagerFragment();
            case StockType.ST_HK_STOCK:
                return new HKStockPagerFragment();
            case StockType.ST_HK_WARRANT:
                return new WarrantPagerFragment();
            case StockType.ST_OPTION:
                return new OptionPagerFragment();
            case StockType.ST_FUND:
                return new FundPagerFragment();
            case StockType.ST_FUTURES:
            case StockType.ST_HK_INDEX_FUTURES:
                return new FuturesPagerFragment();
            case StockType.ST_FOREX:
                return new ForexPagerFragment();
            case StockType.ST_US_STOCK:
                return new USStockPagerFragment();
            default:
                return new UndefinePagerFragment();
        }
    }

    /**
     * The order book beside the landscape chart, the same kind as the portrait page's.
     */
    public AbsHandicapFragment createLandscapeTaxisFragment(BaseStock stock) {
        // There is no mainland fund check here and no fund or undefined case, so indexes, funds
        // and unknown markets all reach the default IndexHandicapFragment. An ST_FUND stock
        // therefore gets IndexHandicapFragment here while its portrait page is FundPagerFragment.
        switch (Stocks.getStockType(stock.marketId)) {
            case StockType.ST_BLOCK:
                return new HotHandicapFragment();
            case StockType.ST_HS_STOCK:
                return new AStockHandicapFragment();
            case StockType.ST_HK_STOCK:
                return new HKStockHandicapFragment();
            case StockType.ST_HK_WARRANT:
                // Warrants and bull/bear certificates share WarrantHandicapFragment, whose last
                // "more" column depends on which of the two the stock is.
                return new WarrantHandicapFragment();
            case StockType.ST_OPTION:
                return new OptionHandicapFragment();
            case StockType.ST_FUTURES:
            case StockType.ST_HK_INDEX_FUTURES:
                return new FuturesHandicapFragment();
            case StockType.ST_FOREX:
                return new ForexHandicapFragment();
            case StockType.ST_US_STOCK:
                return new USHandicapFragment();
            default:
                return new IndexHandicapFragment();
        }
    }

    /**
     * The landscape chart; opened from the methods page, the one that draws the method.
     */
    public Fragment createLandscapeChartFragment(boolean isFromMethod, String pageFrom) {
        return isFromMethod ? new MethodLandscapeChartFragment() : new StockChartLandscapeFragment();
    }
}
