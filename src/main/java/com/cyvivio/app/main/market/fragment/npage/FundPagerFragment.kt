/*
 * Sets up the fund quote pager with IndexHandicapFragment as its handicap page. It adds a teletext
 * page only for stocks whose market id Stocks.isHKMarket accepts.
 */
package com.cyvivio.app.main.market.fragment.npage

import com.cyvivio.app.base.BaseFragment
import com.cyvivio.app.entity.BaseStock
import com.cyvivio.app.main.market.fragment.page.AbsHandicapFragment
import com.cyvivio.app.main.market.fragment.page.IndexHandicapFragment
import com.cyvivio.app.main.market.fragment.page.TeletextFragment
import com.cyvivio.app.main.market.quotation.Stocks

class FundPagerFragment : SpecialPagerFragment() {

    override fun createTaxisFragment(
        stock: BaseStock,
        stockType: Int
    ): AbsHandicapFragment = IndexHandicapFragment()

    /**
     * Returns a TeletextFragment for Hong Kong market ids and null for any other market.
     */
    override fun createTeletextFragment(stock: BaseStock): BaseFragment? {
        return if (Stocks.isHKMarket(context, stock.marketId)) {
            TeletextFragment()
        } else null
    }
}
