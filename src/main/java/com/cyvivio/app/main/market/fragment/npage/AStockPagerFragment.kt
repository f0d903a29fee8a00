/*
 * Details page for an A-share stock that plugs a handicap fragment and a web info fragment into
 * SpecialPagerFragment and links the outer scroll with the web page. createInfoFragment keeps the
 * info fragment so that later hooks can check whether it is an AStockWebInfoFragment. Only in that
 * case does the shadow header toggle nested scrolling in the web page, and only then does the
 * page's top-scroll callback pull the outer scroll view back. Scroll events from the parent arrive
 * in onScrollChangedForChild and drive the ShadowHeaderLayoutHandler built in initLayout.
 */
package com.cyvivio.app.main.market.fragment.npage

import android.graphics.Color
import android.view.View
import android.widget.LinearLayout
import com.cyvivio.app.base.BaseFragment
import com.cyvivio.app.entity.BaseStock
import com.cyvivio.app.main.info.fragment.AStockWebInfoFragment
import com.cyvivio.app.main.market.fragment.page.AStockHandicapFragment
import com.cyvivio.app.main.market.fragment.page.AbsHandicapFragment
import com.cyvivio.app.main.market.widget.ShadowHeaderLayoutHandler
import com.cyvivio.util.AppManager
import com.velvono.util.LogUtils
import com.velvono.util.UIUtils
import com.github.lzyzsd.jsbridge.BridgeWebView

/**
 * 沪深 a股 详情页
 *
 */
class AStockPagerFragment : SpecialPagerFragment() {


    /**
     * Ignores stock and stockType, so every stock gets a new AStockHandicapFragment.
     */
    override fun createTaxisFragment(stock: BaseStock, stockType: Int): AbsHandicapFragment {
        return AStockHandicapFragment()
    }

    private var webInfoFragment: BaseFragment? = null

    override fun createInfoFragment(stock: BaseStock, stockType: Int): BaseFragment {
        // Kept in a field because initData and handleShadowHeaderLayout check its type, and they
        // skip the web-specific steps when it is null or of another type.
        webInfoFragment = AppManager.getHSStockInfoPage()
        return webInfoFragment!!
    }

    private var mShadowHeaderHandler: ShadowHeaderLayoutHandler? = null

    override fun initLayout(view: View) {
        // super runs first because mPagerShadowLayout is dereferenced right after it and must
        // already be set.
        super.initLayout(view)
        mPagerShadowLayout!!.orientation = LinearLayout.VERTICAL
        mPagerShadowLayout!!.setBackgroundColor(Color.WHITE)
        mShadowHeaderHandler = ShadowHeaderLayoutHandler(mPagerShadowLayout)
        mShadowHeaderHandler!!.setOnStateChangeListener(object : ShadowHeaderLayoutHandler.OnStateChangeListener{
            // Nested scrolling in the web page follows the handler's enabled state.
            override fun onStateChanged(enabled: Boolean) {
                if (webInfoFragment is AStockWebInfoFragment) {
                    (webInfoFragment as AStockWebInfoFragment).isNestedScrollingEnabled(enabled)
                }
            }
        })
    }

    override fun initData() {
        super.initData()
        if (webInfoFragment is AStockWebInfoFragment) {
            (webInfoFragment as AStockWebInfoFragment).setOnScrollChangeListener(object : AStockWebInfoFragment.OnScrollChangeListener {
                override fun onScrollTop(webView: BridgeWebView?) {
                    // When the web page reaches its top, the outer scroll view moves back to 1dp
                    // above the info area if it is at or past that point. For example, a top of
                    // 800 px with 1dp = 3 px gives t = 797, so scrollY 900 scrolls to 797 while
                    // scrollY 500 stays.
                    val oldt = mInfoLayout!!.top
                    val t = oldt - UIUtils.dp2px(context, 1F)
                    if(scrollView!!.scrollY>=t){
                    scrollView!!.smoothScrollTo(0,t)
                    }
                    LogUtils.DEBUG.d("A股详情", "资讯滚动到顶部 t=$t, oldt=$oldt")
                }

                override fun onScrollBottom(webView: BridgeWebView?) {

                }
            })
        }
    }

    override fun onScrollChangedForChild(l: Int, t: Int, oldl: Int, oldt: Int) {
        handleShadowHeaderLayout(t, oldt)
    }

    override fun onScrollBottomForChild(view: View, l: Int, t: Int, oldl: Int, oldt: Int) {

    }

    private fun handleShadowHeaderLayout(t: Int, oldt: Int) {
        LogUtils.DEBUG.d("A股详情", "handleShadowHeaderLayout($t, $oldt)")
        if (webInfoFragment is AStockWebInfoFragment) {
            // The source header is reset on each scroll event from the info layout's current top,
            // so the handler follows layout changes.
            mShadowHeaderHandler!!.setSourceHeaderLayout((webInfoFragment as AStockWebInfoFragment).getRootLayout(), -1, mInfoLayout!!.top)
        }
        mShadowHeaderHandler!!.handleShadowHeaderLayout(t, oldt)
    }
}
