/*
 * Supplies the US pages for the stock pager. Every stock gets a new USHandicapFragment as its
 * taxis page, and the info and teletext pages are always null, whatever the stock.
 */
package com.cyvivio.app.main.market.fragment.npage

import com.cyvivio.app.base.BaseFragment
import com.cyvivio.app.entity.BaseStock
import com.cyvivio.app.main.market.fragment.page.AbsHandicapFragment
import com.cyvivio.app.main.market.fragment.page.USHandicapFragment

class USStockPagerFragment : AbsPagerFragment() {

    override fun createTaxisFragment(stock: BaseStock): AbsHandicapFragment {
        return USHandicapFragment()
    }

    override fun createInfoFragment(stock: BaseStock): BaseFragment? {
        return null
    }

    override fun createTeletextFragment(stock: BaseStock): BaseFragment? {
        return null
    }
}
