/*
 * Embeds a SjStrategyFragment as a child fragment inside this fragment's content container and
 * forwards this fragment's show and hide events to it. The child exists only after initLayout has
 * run.
 */
package com.cyvivio.app.main.market.feature.fragment

import android.view.View
import com.cyvivio.R
import com.cyvivio.app.base.BaseFragment

/** 选股策略的Fragment */
class StrategyPickingStock : BaseFragment() {
    /**
     * Stays null until initLayout runs, so the forwarding calls below do nothing before that.
     */
    private var mSjStrategyFragment: SjStrategyFragment? = null

    override fun getLayoutResource(): Int = R.layout.fragment_strategy_picking_stock

    override fun initData() {
    }

    override fun initLayout(view: View) {
        // The child is added under the tag "strategy". The commit allows state loss, so it is not
        // rejected if the host's state has already been saved.
        mSjStrategyFragment = SjStrategyFragment().apply {
            this@StrategyPickingStock.childFragmentManager.beginTransaction()
                    .add(R.id.cyvivio_selection_content_id,this, "strategy")
                    .commitAllowingStateLoss()
        }
    }

    override fun onFragmentShown(isInitDone: Boolean) {
        super.onFragmentShown(isInitDone)
        mSjStrategyFragment?.onFragmentShown()
    }

    override fun onFragmentHidden(isInitDone: Boolean) {
        super.onFragmentHidden(isInitDone)
        mSjStrategyFragment?.onFragmentHidden()
    }

    override fun getTitleDefaultBackgroundResource(): Int {
        return R.drawable.bg_user_from_strategy
    }
}
