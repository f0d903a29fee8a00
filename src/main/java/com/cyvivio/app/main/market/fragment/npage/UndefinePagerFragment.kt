/*
 * Pager variant that uses a new IndexHandicapFragment as the taxis page and null for the info
 * page, ignoring the stock and stockType. Other pages come from SpecialPagerFragment.
 */
package com.cyvivio.app.main.market.fragment.npage

import com.cyvivio.app.base.BaseFragment
import com.cyvivio.app.entity.BaseStock
import com.cyvivio.app.main.market.fragment.page.AbsHandicapFragment
import com.cyvivio.app.main.market.fragment.page.IndexHandicapFragment

class UndefinePagerFragment : SpecialPagerFragment() {

    override fun createTaxisFragment(stock: BaseStock, stockType: Int): AbsHandicapFragment {
        return IndexHandicapFragment()
    }

    override fun createInfoFragment(stock: BaseStock, stockType: Int): BaseFragment? {
        return null
    }
}
