/*
 * Shows an H5 page in a bridge-enabled WebView drawn over a translucent dark layer that is added
 * straight onto the window's decor view, instead of into the content layout. startSelf passes the
 * URL in the intent extras; initView reads it, loads it through WebViewHelper and sets up the
 * close button and background. Orientation switches between a 240dp-high web area with the status
 * bar shown and a full-screen web area, through doPortrait and doLandscape. The WebView's pause,
 * resume and destroy follow the activity lifecycle, and the page-callback hooks are left empty
 * apart from custom-view handling.
 */
package com.cyvivio.app.main.web.activity

import android.animation.LayoutTransition
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.ImageView

import com.cyvivio.R
import com.cyvivio.app.main.web.bean.CommandBean
import com.cyvivio.app.main.web.contract.WebContract
import com.cyvivio.app.main.web.presenter.WebViewHelper
import com.cyvivio.common.Constant
import com.velvono.util.LogUtils
import com.velvono.util.UIUtils
import com.github.lzyzsd.jsbridge.BridgeWebView
import com.github.lzyzsd.jsbridge.CallBackFunction

/**
 * 特殊直播 webview
 */
class SpecialLiveClassWebActivity : Activity(), WebContract.ViewHandler {

    /**承载webview*/
    private var webViewParent: FrameLayout? = null
    /**全屏 layout*/
    private var rootContentView: FrameLayout? = null
    /**
     * Created in initView around the same WebView held in liveWebView, so it is null until
     * onCreate has run.
     */
    private var webViewHelper: WebViewHelper? = null
    private var url: String? = ""

    private var closeView: ImageView? = null

    /**
     * Kept separately so the lifecycle methods can pause, resume and destroy the WebView, and
     * nulled in onDestroy.
     */
    private var liveWebView: BridgeWebView? = null

    companion object {

        /**
         * 启动activity
         * @param context：上下文
         * @param url : 需要载入的h5url
         */
        fun startSelf(context: Context, url: String) {
            val intent = Intent(context, SpecialLiveClassWebActivity::class.java)
            val bundle = Bundle()
            // The "url" key must match the one read back in initView.
            bundle.putString("url", url)
            intent.putExtras(bundle)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Called before super.onCreate so the alpha_show fade applies to this activity's entry.
        overridePendingTransition(R.anim.alpha_show, 0)
        setStatusBarVisibility(this)
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_new_empty)
        initView()
    }

    /**
     * 添加view
     */
    private fun initView() {
        // The content layout stays a transparent empty frame; the real UI is attached to the decor
        // view in addToWindowDecorView.
        val rootLayout = findViewById<FrameLayout>(R.id.new_empty_root_layout_id)
        // Inflated with attachToRoot false, so the view gets no parent here and can be added to
        // the decor view later.
        val view = LayoutInflater.from(this)
                .inflate(R.layout.activity_special_live, rootLayout, false)
        rootLayout.setBackgroundColor(Color.TRANSPARENT)
        rootContentView = view.findViewById(R.id.special_live_root_layout_id)

        closeView = view.findViewById(R.id.special_live_web_close_id)
        // Restoring portrait first clears the full-screen flag that landscape mode set before the
        // activity closes.
        closeView!!.setOnClickListener {
            doPortrait()
            finish()
        }

        webViewParent = view.findViewById(R.id.special_live_web_view_parent_id)
        val webView = view.findViewById<BridgeWebView>(R.id.special_live_web_view_id)
        webViewHelper = WebViewHelper(this, webView, this)
        liveWebView = webView
        val mIntent = intent
        val bundle = mIntent.extras
        if (bundle != null) {
            url = bundle.getString("url")//获取传递的url
            // A missing or empty URL loads nothing and leaves the WebView blank.
            if (!url.isNullOrEmpty()) {
                webViewHelper!!.loadUrl(url!!)
            }
        }

        // The stored bitmap is used once as the background and then cleared, so a later launch
        // does not reuse it.
        val bitmap = Constant.ACTIVITY_CUT.get()
        if (bitmap != null) {
            rootContentView?.background = BitmapDrawable(resources, bitmap)
        }
        Constant.ACTIVITY_CUT.set(null)
        addToWindowDecorView(view)

        // onConfigurationChanged only covers later rotations, so an activity started in landscape
        // must apply the landscape layout here.
        if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // 当前是横屏
            LogUtils.DEBUG.e("SpecialLiveClassWebActivity", "onCreate() 当前是横屏！")
            // Called from onCreate on the UI thread, where runOnUiThread runs the block at once.
            runOnUiThread {
                doLandscape()
            }

        }
    }

    /**
     * 插入 DecorView 的方法
     * @param adView ：需要插入的view
     */
    private fun addToWindowDecorView(adView: View) {
        //创建动画
        val layoutTransition = LayoutTransition()
        //添加添加动画，完成时触发
        layoutTransition!!.setAnimator(LayoutTransition.APPEARING, WebActivity.getAppearingAnimation())
        //设置添加元素动画时长
        layoutTransition!!.setDuration(LayoutTransition.APPEARING, 500)
        //添加消失动画，完成时触发
        layoutTransition!!.setAnimator(LayoutTransition.DISAPPEARING, WebActivity.getDisappearingAnimation())
        //设置消失元素动画时长
        layoutTransition!!.setDuration(LayoutTransition.DISAPPEARING, 500)
        //添加子元素延迟 （大于0动画效果较多）0无动画效果，即在视图结构树建立时无动画
        layoutTransition!!.setStartDelay(LayoutTransition.APPEARING, 0L)
        //消失元素动画延时

        layoutTransition!!.setStartDelay(LayoutTransition.DISAPPEARING, 0L)

        // Setting the transition on the decor view makes the next addView play the appearing
        // animation over 500 ms with no start delay.
        val windowDecorView = window.decorView as FrameLayout
        //设置decorView动画效果
        windowDecorView!!.setLayoutTransition(layoutTransition)

        val decorLayoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
        val adLayoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
        val parentLayout = FrameLayout(this)
        // The ARGB value has alpha 0x99 (153 of 255, about 60%), giving a dim black layer behind
        // the page.
        parentLayout.setBackgroundColor(Color.parseColor("#99000000"))   //设置半透明图层
        parentLayout.addView(adView, decorLayoutParams)
        windowDecorView!!.addView(parentLayout, adLayoutParams)
    }



    /**
     * Left empty; rotation is handled in onConfigurationChanged.
     */
    override fun onLandscapeChanged(isLandscape: Boolean) {

    }

    private fun setStatusBarVisibility(activity: Activity) {
        activity.window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        activity.window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        // Uses the same translucent black as the overlay, so the status bar blends with it in
        // portrait.
        activity.window.statusBarColor = Color.parseColor("#99000000")
    }

    private fun setStatusBarFullscreenVisibility(activity: Activity) {
        // doPortrait undoes this through setStatusBarVisibility, which clears FLAG_FULLSCREEN.
        activity.window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        // Every orientation other than landscape is treated as portrait.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            //横屏
            doLandscape()
        } else {
            //竖屏
            doPortrait()
        }
    }

    /**
     * 横屏处理
     */
    private fun doLandscape() {
        setWebViewSize(ViewGroup.LayoutParams.MATCH_PARENT)
        // The close button keeps the same 30dp top and right margins in both orientations.
        setCloseViewMargin(UIUtils.dp2px(this, 30f), UIUtils.dp2px(this, 30f))
        setStatusBarFullscreenVisibility(this)
    }

    /**
     * 竖屏处理
     */
    private fun doPortrait() {
        // In portrait the web area is a 240dp strip; in landscape it fills the parent.
        setWebViewSize(UIUtils.dp2px(this, 240f))
        setCloseViewMargin(UIUtils.dp2px(this, 30f), UIUtils.dp2px(this, 30f))
        setStatusBarVisibility(this)
    }
    /**
     * 设置close图标的边距
     * @param top 设置close图标的上面距离
     * @param right 设置close图标的右面距离
     */
    private fun setCloseViewMargin(top: Int, right: Int) {
        if (closeView != null) {
            if (closeView!!.layoutParams != null) {
                // The cast assumes the close button sits in a FrameLayout, so these margins are
                // FrameLayout margins.
                val lp = closeView!!.layoutParams as FrameLayout.LayoutParams
                lp.topMargin = top
                lp.rightMargin = right
                closeView!!.layoutParams = lp
            }
        }
    }
    /**
     * 设置webview的大小，竖屏使用 240dp 横屏全屏
     * @param height 高度
     */
    private fun setWebViewSize(height: Int) {
        if (webViewParent != null) {
            if (webViewParent!!.layoutParams != null) {
                // Writing the params back through the setter is what requests a new layout;
                // changing the fields alone would not resize the view.
                val lp = webViewParent!!.layoutParams
                lp.height = height
                lp.width = ViewGroup.LayoutParams.MATCH_PARENT
                webViewParent!!.layoutParams = lp
            }

        }
    }

    override fun onResume() {
        super.onResume()
        liveWebView?.onResume()
    }

    override fun onPause() {
        // The WebView is paused before the activity so page media and timers stop first.
        liveWebView?.onPause()
        super.onPause()
    }

    override fun onDestroy() {
        val webView = liveWebView
        if (webView != null) {
            (webView.parent as? ViewGroup)?.removeView(webView)
            webView.destroy()
        }
        liveWebView = null
        super.onDestroy()
    }

    override fun finish() {
        // Calling overridePendingTransition after finish applies the alpha_hide fade to the
        // closing activity.
        super.finish()
        overridePendingTransition(0, R.anim.alpha_hide)
    }

    /**
     * No phone, title, command, URL-override or progress handling is done here; the Boolean hooks
     * all return false and the others are empty.
     */
    override fun onCallPhone(phoneUrl: String?): Boolean {
        return false
    }

    override fun onReceivedRightTitle(rightText: String?, bean: CommandBean?) {

    }

    override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
        return false
    }

    override fun receiveCommand(cmdType: Int, bean: CommandBean?, function: CallBackFunction?): Boolean {
        return false

    }

    override fun onReceivedTitle(view: WebView?, title: String?) {

    }

    override fun onPageFinished(view: WebView?, url: String?) {

    }

    override fun onProgressChanged(view: WebView?, newProgress: Int) {

    }

    override fun onShowCustomView(view: View?, callback: WebChromeClient.CustomViewCallback?) {
        // Copied into a local so the null check and the call use the same reference; without a
        // helper, custom views such as full-screen video are not shown.
        val helper = webViewHelper
        if (helper != null) {
            helper.defaultShowCustomView(this, view, callback)
        }
    }

    override fun onHideCustomView() {
        val helper = webViewHelper
        if (helper != null) {
            // Passes false to the helper's default hide handling; no other behavior is added here.
            helper.defaultHideCustomView(this, false)
        }
    }

}
