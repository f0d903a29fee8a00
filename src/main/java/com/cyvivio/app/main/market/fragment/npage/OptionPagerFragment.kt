/*
 * Supplies OptionHandicapFragment as the handicap page; info and teletext pages stay null, as in
 * SpecialPagerFragment.
 */
package com.cyvivio.app.main.market.fragment.npage

import com.cyvivio.app.entity.BaseStock
import com.cyvivio.app.main.market.fragment.page.AbsHandicapFragment
import com.cyvivio.app.main.market.fragment.page.OptionHandicapFragment

class OptionPagerFragment : SpecialPagerFragment() {

    override fun createTaxisFragment(stock: BaseStock, stockType: Int): AbsHandicapFragment {
        return OptionHandicapFragment()
    }
}
