/*
 * Shows a stock's information pages in a web view under a strip of four tabs. readBundle reads the
 * stock and picks the first tab's page, and initChildLayout builds the tab row with that tab
 * selected. A tap stores the tab index in position, moves the highlight and loads that tab's page.
 * When a page finishes loading, onPageFinished uses the same position to choose which script to
 * inject: dark-theme styling when the black theme is on, plus per-tab cleanup. Scroll changes are
 * reported to an optional listener as reaching the top or bottom.
 */
package com.cyvivio.app.main.info.fragment

import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.widget.LinearLayout
import android.widget.TextView
import com.cyvivio.R
import com.cyvivio.app.base.AbsWebFragment
import com.cyvivio.app.entity.BaseStock
import com.cyvivio.app.main.web.activity.WebActivity
import com.cyvivio.app.widget.UnderlineTextView
import com.cyvivio.common.ThemeUtil
import com.velvono.util.LogUtils
import com.velvono.util.UIUtils
import com.github.lzyzsd.jsbridge.BridgeWebView

class AStockWebInfoFragment : AbsWebFragment() {

    /**
     * Parsed from the "object" bundle entry; its code is inserted into every tab URL.
     */
    private var stock: BaseStock? = null
    private var mListener : OnScrollChangeListener? = null
    /**
     * Holds the tab views in display order so checkTab can clear them all before marking one.
     */
    private val tabItemViews = arrayListOf<UnderlineTextView>()

    /**
     * Index of the selected tab. It is set on tap before the page loads, so onPageFinished picks
     * the injection for the page now showing. It starts at 0 to match the URL chosen in
     * readBundle.
     */
    private var position = 0
    private val titles = arrayOf("简况","公告","研报","财务")

    override fun readBundle(bundle: Bundle?) {
        super.readBundle(bundle)
        stock = bundle?.getParcelable("object")
        // Tab 0 is loaded first, matching position's initial value and the underline that
        // initChildLayout shows on index 0.
        url = getUrlBy(0)
    }

    override fun initChildData() {}

    override fun needShowProgressBarBelowTitle(): Boolean {
        return false
    }

    override fun initChildLayout() {
        webTitleLayout!!.apply {
            orientation = LinearLayout.HORIZONTAL
            setBackgroundColor(UIUtils.getColorByAttr(this@AStockWebInfoFragment.context, R.attr.stock_detail_info_a_tab_bg))
            visibility = View.VISIBLE

            // Puts a divider below the header as the root layout's second child. The header's own
            // children are not touched here.
            webRootLayout!!.addView(createDivideView(), 1)

            // Clears whatever the title layout already held, so only the tabs built below remain
            // in it.
            removeAllViews()

            titles.forEachIndexed { index, title ->
                val utv = createTabView(title).apply {
                    setUnderlineVisible(index == 0)
                    isSelected = index == 0
                    tag = title
                }
                addView(utv)
                tabItemViews.add(utv)

                // The third tab gets a fixed width of 70 dp and no weight. The other three split
                // the remaining width equally.
                if (index == 2) {
                    (utv.layoutParams as LinearLayout.LayoutParams).weight = 0f
                    (utv.layoutParams).width = UIUtils.dp2px(this@AStockWebInfoFragment.context, 70f)
                }

                utv.setOnClickListener {
                    position = index
                    checkTab(utv)
                    onTabClicked(title, index)
                }
            }
        }
    }

    /**
     * 重写该方法，拦截跳转
     */
    override fun childShouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
        val url = request?.url.toString()
        if (!TextUtils.isEmpty(url)) {
            if (!url.startsWith("yy://")) {
                WebActivity.startWebActivity(context, url, "")
            }
            // Returning true for every non-empty URL stops this web view from navigating, so tab
            // content is only replaced by loadUrl.
            return true
        }
        return false
    }

    /**
     * Passing null clears every tab and leaves none selected.
     */
    private fun checkTab(utv: UnderlineTextView?) {
        tabItemViews.forEach {
            it.setUnderlineVisible(false)
            it.isSelected = false
        }
        utv?.setUnderlineVisible(true)
        utv?.isSelected = true
    }

    private fun onTabClicked(title: String, position: Int) {
        val url = getUrlBy(position)
        loadUrl(url)
        LogUtils.DEBUG.d("A股资讯", "tab=$title, url=$url")
    }

    private fun getUrlBy(position: Int): String {
        // The theme marker in the user agent is refreshed before each URL is returned, so the page
        // request carries the current theme.
        setUserAgent()
        return when (position) {
            0 -> "https://f.upchina.com/mobile/${stock?.code}.html"
            1 -> "https://basic.10jqka.com.cn/mobile/${stock?.code}/pubn.html"
            2 -> "https://basic.10jqka.com.cn/astockph/research/index.html?code=${stock?.code}"
            3 -> "https://basic.10jqka.com.cn/mobile/${stock?.code}/financen.html"
            else -> ""
        }
    }

    /**
     * Keeps exactly one theme marker: 1 for the black theme, 0 otherwise. With the black theme on,
     * "X hxtheme/0" becomes "X hxtheme/1", "X" becomes "X hxtheme/1", and "X hxtheme/1" is left
     * unchanged.
     */
    private fun setUserAgent() {
        val userAgent = webView?.settings?.userAgentString?:""
        val isBlackMode = ThemeUtil.isBlackTheme(context)
        LogUtils.DEBUG.e("UserAgent", "UserAgent=$userAgent")

        if (isBlackMode) {
            if (userAgent.contains("hxtheme/0")) {
                val newUserAgent = userAgent.replace("hxtheme/0", "hxtheme/1")
                webView?.settings?.userAgentString = newUserAgent
            } else if(!userAgent.contains("hxtheme/1")){
                val newUserAgent = "$userAgent hxtheme/1"
                webView?.settings?.userAgentString = newUserAgent
            }
        } else {
            if (userAgent.contains("hxtheme/1")) {
                val newUserAgent = userAgent.replace("hxtheme/1", "hxtheme/0")
                webView?.settings?.userAgentString = newUserAgent
            } else if(!userAgent.contains("hxtheme/0")){
                val newUserAgent = "$userAgent hxtheme/0"
                webView?.settings?.userAgentString = newUserAgent
            }
        }
    }

    private fun createTabView(text: String): UnderlineTextView {
        val utv = UnderlineTextView(context).apply {
            // Zero width with weight 1 makes the tabs share the row equally. Their height is the
            // app's title height.
            layoutParams = LinearLayout.LayoutParams(0, getTitleHeight()).apply {
                weight = 1f
            }
            setStretchMode(0)
            setText(text)
            textSize = 14f
            gravity = Gravity.CENTER
            isSelected = false
            setUnderlineColor(UIUtils.getColorByAttr(context, R.attr.underline_default_checked))
            setTextColor(UIUtils.getColorStateList(context, R.color.selector_text_utv))
        }

        return utv
    }

    private fun createDivideView(): View {
        val view = TextView(context)
        view.layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                UIUtils.dp2px(context, 1f)
        )
        view.setBackgroundColor(UIUtils.getColorByAttr(context,
                R.attr.stock_detail_info_a_tab_divide))
        return view
    }

    override fun onPageFinished(view: WebView?, url: String?) {
        super.onPageFinished(view, url)
        // Dark styling is injected only for tabs 0 to 2 under the black theme. Tab 3 gets none.
        if (ThemeUtil.isBlackTheme(context)) {
            when (position) {
                0 -> {
                    // Gives body the id "night" so the #night-scoped rules below apply, then
                    // appends them as a style element in the page head.
                    var js = "var body = document.getElementsByTagName(\"body\")[0];"
                    js += "var att = document.createAttribute(\"id\");"

                    js += "att.value = \"night\";"
                    js += "body.setAttributeNode(att);"

                    var css = ""
                    css += "#night .mod{background: #020202}"
                    css += "#night .compony_stock{background: #020202}"
                    css += "#night .dividend_list .dividend_item:nth-child(n+2){background: #020202;color:#D3D9DE;}"
                    css += "#night .executive_overview{background: #020202}"
                    css += "#night .hold_table th,#night .hold_table td{background:#020202;color:#8C9197;}"
                    js += "var style = document.createElement('style'); style.innerHTML = '$css'; document.head.appendChild(style);"

                    loadUrl("javascript:$js")
                }
                1 -> {
                    val js = "var style = document.createElement('style'); style.innerHTML = '" +
                            ".black .info-cont, .black .main-cont, body.black { background-color : #020202!important }" +
                            "'; document.head.appendChild(style);"
                    loadUrl("javascript:$js")
                }
                2 -> {
                    // Swaps the body's theme class at once. The card background is set 200 ms
                    // later, so it applies only if the card exists by then.
                    var cajs = "document.body.classList.replace('androidBlack','black-new');"
                    cajs += "setTimeout(function(){"
                    cajs += " document.querySelector('.thsc-f10-card').style.backgroundColor='#020202';"
                    cajs += "}, 200)"
                    loadUrl("javascript:$cajs")
                }
            }
        }
        // These edits run for both themes, after any dark styling above.
        when (position) {
            1 -> {
                // 移除免责声明
                val js = "var disclaimer = document.getElementById('f10_disclaimer');" +
                        "if (disclaimer) disclaimer.parentNode.removeChild(disclaimer);"
                loadUrl("javascript:$js")
            }
            2 -> {
                // Hiding is delayed 500 ms. Links with that class that are added after the timeout
                // stay visible.
                val js = "setTimeout(function(){" +
                        "var listAll = document.querySelectorAll('.basic-text-jump-blue');" +
                        "listAll.forEach(function(element){element.style.display = 'none'});" +
                        "}, 500);"
                loadUrl("javascript:$js")
            }
        }
    }

    override fun onWebViewScrollChanged(webView: BridgeWebView?, l: Int, t: Int, oldl: Int, oldt: Int) {
        LogUtils.DEBUG.d("AStockWeb", "t=$t, oldt=$oldt, scrollY=${webView?.scrollY}")
        // A scrollY of 2 pixels or less also counts as the top, so tiny offsets still report
        // onScrollTop. The bottom is checked only when the top test fails.
        if (isScrollTop(webView) || webView?.scrollY!! <= 2f) {
            mListener?.onScrollTop(webView)
        } else if (isScrollBottom(webView)) {
            mListener?.onScrollBottom(webView)
        }
    }

    private fun getTitleHeight() : Int{
        return UIUtils.getDimen(context, R.dimen.title_height).toInt()
    }

    /**
     * Exposes the base class's header layout, which holds the tab row after initChildLayout.
     */
    fun getHeaderLayout() = webTitleLayout

    fun getRootLayout() = webRootLayout

    /**
     * Sets nested scrolling on the current web view. It does nothing while no web view exists.
     */
    fun isNestedScrollingEnabled(enable : Boolean) {
        webView?.isNestedScrollingEnabled = enable
    }

    fun setOnScrollChangeListener(listener : OnScrollChangeListener?){
        this.mListener = listener
    }

    /**
     * Receives edge events from onWebViewScrollChanged. At most one of the two methods is called
     * per scroll change.
     */
    interface OnScrollChangeListener{

        fun onScrollBottom(webView: BridgeWebView?)

        fun onScrollTop(webView: BridgeWebView?)

    }

}
