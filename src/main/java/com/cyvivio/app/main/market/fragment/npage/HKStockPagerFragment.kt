/*
 * Sets up the Hong Kong stock pager on AbsPagerFragment, whose factory methods take only the
 * stock. It supplies an HKStockHandicapFragment and a TeletextFragment, and returns null for the
 * info page.
 */
package com.cyvivio.app.main.market.fragment.npage

import com.cyvivio.app.base.BaseFragment
import com.cyvivio.app.entity.BaseStock
import com.cyvivio.app.main.market.fragment.page.AbsHandicapFragment
import com.cyvivio.app.main.market.fragment.page.HKStockHandicapFragment
import com.cyvivio.app.main.market.fragment.page.TeletextFragment

class HKStockPagerFragment : AbsPagerFragment() {

    override fun createTaxisFragment(stock: BaseStock): AbsHandicapFragment = HKStockHandicapFragment()

    override fun createInfoFragment(stock: BaseStock): BaseFragment? = null
    override fun createTeletextFragment(stock: BaseStock): BaseFragment? = TeletextFragment()

}
