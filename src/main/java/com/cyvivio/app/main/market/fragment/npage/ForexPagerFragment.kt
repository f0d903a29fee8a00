/*
 * Sets up the forex quote pager by supplying a ForexHandicapFragment as its handicap page,
 * whatever stock or type is passed in.
 */
package com.cyvivio.app.main.market.fragment.npage

import com.cyvivio.app.entity.BaseStock
import com.cyvivio.app.main.market.fragment.page.AbsHandicapFragment
import com.cyvivio.app.main.market.fragment.page.ForexHandicapFragment

/**
 * 外汇行情的Pager
 *
 */
class ForexPagerFragment : SpecialPagerFragment() {

    override fun createTaxisFragment(stock: BaseStock, stockType: Int): AbsHandicapFragment = ForexHandicapFragment()

}
