/*
 * Hosts a JS-bridge web view in the fragment_web layout, loads the url from the fragment arguments
 * and turns web events into overridable hooks for subclasses. initLayout finds the views, wraps
 * the web view in a WebViewHelper with this fragment as its handler and registers the scroll
 * listener before calling initChildLayout. initData loads the url before calling initChildData, so
 * both subclass hooks see webView and webViewHelper already set. The progress bar is driven from
 * onProgressChanged, and most other callbacks do nothing or return false until a subclass
 * overrides them.
 */
package com.cyvivio.app.base

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import com.cyvivio.R
import com.cyvivio.app.main.web.AndroidBug5497Workaround
import com.cyvivio.app.main.web.bean.CommandBean
import com.cyvivio.app.main.web.contract.WebContract
import com.cyvivio.app.main.web.presenter.WebViewHelper
import com.velvono.util.LogUtils
import com.github.lzyzsd.jsbridge.BridgeWebView
import com.github.lzyzsd.jsbridge.CallBackFunction
import kotlin.math.abs

abstract class AbsWebFragment : BaseFragment(),
    WebContract.ViewHandler,
    BridgeWebView.OnWebViewScrollChangeListener {

    var webRootLayout: LinearLayout? = null
    var webTitleLayout: LinearLayout? = null
    var tv_center_title: TextView? = null
    var webView: BridgeWebView? = null
    var progressBar: ProgressBar? = null
    var webViewHelper: WebViewHelper? = null

    var url: String = ""

    override fun readBundle(bundle: Bundle?) {
        super.readBundle(bundle)
        // A missing or null "url" argument leaves url empty, and initData then skips the load
        // entirely.
        url = bundle?.getString("url") ?: ""
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        AndroidBug5497Workaround.assistActivity(requireActivity())
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    final override fun getLayoutResource(): Int {
        return R.layout.fragment_web
    }

    final override fun initLayout(view: View?) {
        webRootLayout = view?.findViewById(R.id.web_view_root_layout_id)
        webTitleLayout = view?.findViewById(R.id.web_view_title_layout_id)
        // These ids come from another app's R class, not com.cyvivio.R, so both layouts must
        // define them.
        tv_center_title = view?.findViewById(dz.astock.huiyang.R.id.tv_center_title)
        webView = view?.findViewById(dz.astock.huiyang.R.id.has_scroll_view_id)
        progressBar = view?.findViewById(R.id.web_view_progress_bar_id)

        // The !! throws at once if the layout lacks the web view id, instead of leaving
        // webViewHelper null and every later loadUrl silently ignored.
        webViewHelper = WebViewHelper(requireContext(),
            webView!!,
            this@AbsWebFragment
        )
        // This makes onWebViewScrollChanged below receive scroll events; it is empty here, so
        // scroll handling belongs in a subclass override.
        webView!!.setOnWebViewScrollChangeListener(this)
        initChildLayout()
    }

    final override fun initData() {
        // Only a non-empty url is loaded, and the debug log line is written only when a load
        // actually starts.
        if (!TextUtils.isEmpty(url)) {
            loadUrl(url)
            LogUtils.DEBUG.d("AbsWebFragment", "我的地址>>$url")
        }

        initChildData()
    }

    /**
     * A subclass returning false keeps the progress bar hidden through every progress update.
     */
    open fun needShowProgressBarBelowTitle(): Boolean {
        return true
    }

    open fun childShouldOverrideUrlLoading(
        view: WebView?,
        request: WebResourceRequest?
    ): Boolean {
        return false
    }

    abstract fun initChildLayout()

    abstract fun initChildData()

    fun loadUrl(url: String) {
        // The safe call makes this a no-op until initLayout has created the helper, so a load
        // requested earlier is dropped without error.
        webViewHelper?.loadUrl(url)
    }

    // 内容底部与可视区域底部相差不足1像素即视为已滚动到底
    fun isScrollBottom(webView: BridgeWebView?): Boolean {
        // contentHeight is multiplied by scale to compare it in view pixels: contentHeight 1000 at
        // scale 2.0 gives 2000, and height 800 plus scrollY 1200 gives 2000, a difference of 0, so
        // true; at scrollY 1199 the difference is 1, so false. A null argument throws here,
        // whereas isScrollTop returns false.
        return abs(webView!!.contentHeight * webView.scale - (webView.height + webView.scrollY)) < 1
    }

    fun isScrollTop(webView: BridgeWebView?): Boolean {
        return webView != null && webView.scrollY == 0
    }

    override fun onHideCustomView() {

    }

    override fun onShowCustomView(view: View?, callback: WebChromeClient.CustomViewCallback?) {

    }

    override fun onLandscapeChanged(isLandscape: Boolean) {

    }

    override fun onProgressChanged(view: WebView?, newProgress: Int) {
        if (needShowProgressBarBelowTitle()) {
            // 100 means loading has finished, so the bar is hidden; any other value shows it and
            // sets its progress.
            if (newProgress == 100) {
                progressBar?.visibility = View.GONE
            } else {
                progressBar?.visibility = View.VISIBLE
                progressBar?.progress = newProgress
            }
        } else {
            progressBar?.visibility = View.GONE
        }
    }

    override fun onPageFinished(view: WebView?, url: String?) {

    }

    override fun onWebViewScrollChanged(
        webView: BridgeWebView?,
        l: Int,
        t: Int,
        oldl: Int,
        oldt: Int
    ) {

    }

    override fun onReceivedTitle(view: WebView?, title: String?) {

    }

    override fun onCallPhone(phoneUrl: String?): Boolean {
        return false
    }

    override fun receiveCommand(
        cmdType: Int,
        bean: CommandBean?,
        function: CallBackFunction?
    ): Boolean {
        return false
    }

    override fun shouldOverrideUrlLoading(
        view: WebView?,
        request: WebResourceRequest?
    ): Boolean {
        // Subclasses customise URL handling through childShouldOverrideUrlLoading rather than this
        // method; by default it returns false.
        return childShouldOverrideUrlLoading(view,
            request
        )
    }

    override fun onReceivedRightTitle(rightText: String?, bean: CommandBean?) {

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Every activity result also reaches the helper after the base handling; before initLayout
        // creates the helper this forwarding is skipped.
        webViewHelper?.onActivityResult(requestCode, resultCode, data)
    }
}
