/*
 * Sets up the futures and options quote pager. The handicap page is always a
 * FuturesHandicapFragment, and the info page depends on the market.
 */
package com.cyvivio.app.main.market.fragment.npage

import com.cyvivio.app.base.BaseFragment
import com.cyvivio.app.entity.BaseStock
import com.cyvivio.app.main.market.fragment.page.AbsHandicapFragment
import com.cyvivio.app.main.market.fragment.page.FuturesHandicapFragment
import com.cyvivio.app.main.market.fragment.page.RelativeFuturesStockFragment
import com.cyvivio.app.main.market.quotation.Stocks

/**
 * 期货/期权 行情的Pager
 *
 */
class FuturesPagerFragment : SpecialPagerFragment() {

    override fun createTaxisFragment(
        stock: BaseStock,
        stockType: Int
    ): AbsHandicapFragment = FuturesHandicapFragment()

    /**
     * Only market ids that Stocks.isHKDerivative accepts get the related-stock page; for any other
     * market this returns null.
     */
    override fun createInfoFragment(
        stock: BaseStock,
        stockType: Int
    ): BaseFragment? {
        return if (Stocks.isHKDerivative(stock.marketId)) {
            RelativeFuturesStockFragment()
        } else null
    }
}
