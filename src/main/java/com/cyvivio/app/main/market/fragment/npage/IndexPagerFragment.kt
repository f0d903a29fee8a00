/*
 * Picks the pages for an index detail screen: the handicap page is always IndexHandicapFragment,
 * and the info page lists index stocks except for HK_HSTECH, which gets none.
 */
package com.cyvivio.app.main.market.fragment.npage

import com.cyvivio.app.base.BaseFragment
import com.cyvivio.app.entity.BaseStock
import com.cyvivio.app.main.market.fragment.page.AbsHandicapFragment
import com.cyvivio.app.main.market.fragment.page.IndexHandicapFragment
import com.cyvivio.app.main.market.fragment.page.IndexStocksFragment
import com.cyvivio.app.main.market.quotation.StockType

class IndexPagerFragment : SpecialPagerFragment() {

    override fun createTaxisFragment(stock: BaseStock, stockType: Int): AbsHandicapFragment {
        return IndexHandicapFragment()
    }

    override fun createInfoFragment(stock: BaseStock, stockType: Int): BaseFragment? {

        // Both market id and code must match, so other indexes in the same market still get the
        // stocks page.
        return if (StockType.HK_HSTECH.marketId == stock.marketId && StockType.HK_HSTECH.code == stock.code) {
            null
        } else {
            IndexStocksFragment()
        }
    }
}
