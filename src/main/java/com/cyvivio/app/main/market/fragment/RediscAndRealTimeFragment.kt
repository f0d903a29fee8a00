/*
 * Shows either the real-time news page (实时资讯) or the 智慧复盘 page, chosen by the type passed to
 * create. Either way the page is a single web child fragment in fl_layout. readBundle stores the
 * type, and getPageTitle and initChildLayout then branch on it. The title and the
 * AppManager.getH5Url key ("realTime" or "redisc") must therefore agree with the same type.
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
 * 实时资讯 / 智慧复盘
 */
class RediscAndRealTimeFragment : BaseIndexLoopFragment(){

    companion object {
        /**
         * These are the values for the "arg" argument; create does not check its input against
         * them.
         */
        val REAL_TIME = 1
        val REDISC = 2

        fun create(type: Int): RediscAndRealTimeFragment {
            val fragment = RediscAndRealTimeFragment()
            val bundle = Bundle()
            bundle.putInt("arg", type)
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * The default is REAL_TIME, which stays in effect if readBundle receives a null bundle.
     */
    var type = 1

    @CallSuper
    override fun readBundle(bundle: Bundle?) {
        super.readBundle(bundle)
        if (bundle != null) {
            // A missing "arg" key falls back to REAL_TIME.
            type = bundle.getInt("arg", REAL_TIME)
        }
    }

    override fun getChildLayoutResource(): Int {
        return R.layout.fragment_redisc_and_real_time
    }

    override fun getPageTitle(): String? {
        // Any type other than REAL_TIME takes the 智慧复盘 title, e.g. type 3 gives "智慧复盘", matching
        // the "redisc" branch in initChildLayout.
        return if (type == REAL_TIME) "实时资讯" else "智慧复盘"
    }

    override fun initChildLayout(view: View?) {
        // The restored-child check runs before the type check, so a child restored into fl_layout
        // is kept whatever the current type is.
        val restoredChild = childFragmentManager.findFragmentById(R.id.fl_layout) as? SelectionWebFragment
        if (restoredChild != null) {
            restoredChild.onFragmentShown()
            return
        }
        // The two branches differ only in the H5 key. Only REAL_TIME loads "realTime", and every
        // other value loads "redisc".
        if (type == REAL_TIME) {
            val childFragment = SelectionWebFragment.create(AppManager.getH5Url("realTime"))
            childFragmentManager.beginTransaction().add(R.id.fl_layout, childFragment).commitAllowingStateLoss()
            childFragment.onFragmentShown()
        } else {
            val childFragment = SelectionWebFragment.create(AppManager.getH5Url("redisc"))
            childFragmentManager.beginTransaction().add(R.id.fl_layout, childFragment).commitAllowingStateLoss()
            childFragment.onFragmentShown()
        }
    }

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
