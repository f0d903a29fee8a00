/*
 * Resolves the stock type from the market id through Stocks.getStockType and forwards it to
 * two-argument hooks, so subclasses choose pages by type. Every subclass must supply the handicap
 * page. The info page defaults to null, and the teletext page is always null here.
 */
package com.cyvivio.app.main.market.fragment.npage

import com.cyvivio.app.base.BaseFragment
import com.cyvivio.app.entity.BaseStock
import com.cyvivio.app.main.market.fragment.page.AbsHandicapFragment
import com.cyvivio.app.main.market.quotation.Stocks

abstract class SpecialPagerFragment : AbsPagerFragment() {

    override fun createTaxisFragment(stock: BaseStock): AbsHandicapFragment {
        return createTaxisFragment(stock, Stocks.getStockType(stock.marketId))
    }

    protected abstract fun createTaxisFragment(stock: BaseStock, stockType: Int): AbsHandicapFragment

    override fun createInfoFragment(stock: BaseStock): BaseFragment? {
        return createInfoFragment(stock, Stocks.getStockType(stock.marketId))
    }

    /**
     * Subclasses override this to add an info page; returning null means no info page.
     */
    protected open fun createInfoFragment(stock: BaseStock, stockType: Int): BaseFragment? {
        return null
    }

    override fun createTeletextFragment(stock: BaseStock): BaseFragment? {
        return null
    }
}
