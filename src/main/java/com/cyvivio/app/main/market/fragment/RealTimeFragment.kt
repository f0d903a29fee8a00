/*
 * Shows the real-time news page (实时资讯) by hosting a single web child fragment in the fl_layout
 * container. The child loads the URL that AppManager.getH5Url returns for the key "realTime".
 * initChildLayout does all the work: it reuses a child the fragment manager already holds, or adds
 * a new one, and then tells that child it is shown.
 */
package com.cyvivio.app.main.market.fragment

import android.os.Bundle
import android.view.View
import androidx.annotation.CallSuper
import com.cyvivio.R
import com.cyvivio.app.base.AbsWebFragment
import com.cyvivio.app.base.BaseIndexLoopFragment
import com.cyvivio.app.main.market.quotation.entity.Symbol
import com.cyvivio.util.AppManager

/**
 * 实时资讯
 */
class RealTimeFragment : BaseIndexLoopFragment(){

    companion object {
        fun create(): RealTimeFragment {
            val fragment = RealTimeFragment()
            fragment.arguments = Bundle()
            return fragment
        }
    }

    @CallSuper
    override fun readBundle(bundle: Bundle?) {
        super.readBundle(bundle)
    }

    override fun getChildLayoutResource(): Int {
        return R.layout.fragment_redisc_and_real_time
    }

    override fun getPageTitle(): String? {
        return "实时资讯"
    }

    override fun initChildLayout(view: View?) {
        // A child already in fl_layout, as after the fragment manager restores state, is reused so
        // that a second web page is not stacked on top of it.
        val restoredChild = childFragmentManager.findFragmentById(R.id.fl_layout) as? SelectionWebFragment
        if (restoredChild != null) {
            restoredChild.onFragmentShown()
            return
        }
        // The new child is created only when nothing was restored, so the URL is looked up once
        // per fresh container.
        val childFragment = SelectionWebFragment.create(AppManager.getH5Url("realTime"))
        childFragmentManager.beginTransaction().add(R.id.fl_layout, childFragment).commitAllowingStateLoss()
        childFragment.onFragmentShown()
    }

    /**
     * The index-quote hooks that the base class requires are empty here, so index quotes and their
     * timers do nothing on this page.
     */
    override fun updateIndexQuteChild(symbol: Symbol) {

    }

    override fun switchIndexChild() {

    }

    override fun initChildData() {

    }

    override fun closeTimeChild() {

    }

    class SelectionWebFragment : AbsWebFragment() {
        companion object {
            /**
             * The URL reaches the child only through its arguments Bundle, under the key "url".
             */
            fun create(url: String): SelectionWebFragment {
                val fragment = SelectionWebFragment()
                val bundle = Bundle()
                bundle.putString("url", url)
                fragment.arguments = bundle
                return fragment
            }
        }

        override fun initChildLayout() {

        }

        override fun initChildData() {

        }

    }
}
