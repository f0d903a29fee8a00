/*
 * Shows SummaryLivingFragment as the screen's only fragment under the title 文字直播; the base setup
 * runs before the title is set.
 */
package com.cyvivio.app.main.market.feature

import com.cyvivio.app.base.AbsBaseFragmentActivity
import com.cyvivio.app.base.BaseFragment
import com.cyvivio.app.main.market.feature.fragment.SummaryLivingFragment

/**
 * 文字直播: the text-live messages of all teachers, newest pages first (SummaryLivingFragment);
 * a row opens that teacher's live page.
 */
class AllLivingActivity : AbsBaseFragmentActivity() {

    override fun initContentData() {
        super.initContentData()
        setTitle("文字直播")
    }

    override fun createFragment(): BaseFragment {
        return SummaryLivingFragment()
    }
}
