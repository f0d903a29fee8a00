/*
 * Sets up the sector quote pager: the handicap page is a HotHandicapFragment and the info page is
 * a HotStocksFragment. Neither depends on the stock or the stock type passed in.
 */
package com.cyvivio.app.main.market.fragment.npage

import com.cyvivio.app.base.BaseFragment
import com.cyvivio.app.entity.BaseStock
import com.cyvivio.app.main.market.fragment.page.AbsHandicapFragment
import com.cyvivio.app.main.market.fragment.page.HotHandicapFragment
import com.cyvivio.app.main.market.fragment.page.HotStocksFragment

/**
 * 板块行情的Pager
 *
 */
class BlockPagerFragment : SpecialPagerFragment() {

    /**
     * Ignores both arguments, so every sector gets the same handicap page type.
     */
    override fun createTaxisFragment(stock: BaseStock, stockType: Int): AbsHandicapFragment = HotHandicapFragment()

    override fun createInfoFragment(stock: BaseStock, stockType: Int): BaseFragment = HotStocksFragment()

}
