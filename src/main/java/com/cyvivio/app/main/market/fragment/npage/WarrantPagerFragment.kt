/*
 * Pager variant in which every stock gets a new WarrantHandicapFragment as its taxis page and a
 * new TeletextFragment as its teletext page, ignoring the stock and stockType. Other pages come
 * from SpecialPagerFragment.
 */
package com.cyvivio.app.main.market.fragment.npage

import com.cyvivio.app.base.BaseFragment
import com.cyvivio.app.entity.BaseStock
import com.cyvivio.app.main.market.fragment.page.AbsHandicapFragment
import com.cyvivio.app.main.market.fragment.page.TeletextFragment
import com.cyvivio.app.main.market.fragment.page.WarrantHandicapFragment

class WarrantPagerFragment : SpecialPagerFragment() {

    override fun createTaxisFragment(stock: BaseStock, stockType: Int): AbsHandicapFragment {
        return WarrantHandicapFragment()
    }

    override fun createTeletextFragment(stock: BaseStock): BaseFragment? {
        return TeletextFragment()
    }
}
