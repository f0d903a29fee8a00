/*
 * Shows a live-class screen: an H5 page in a bridge web view, play and like counts, and two tabs
 * that flip a ViewFlipper between a summary child fragment and an interaction-record child
 * fragment. initLayout binds the views, loads the page and builds the tab style. initData wires
 * the tab clicks, adds both children and asks LivingPresenter for the class detail. That detail
 * comes back through onUpdateDataList and is pushed to the header and to both children. A like
 * sends an up or down action and, on a non-empty reply, flips the local flag and redraws; hiding
 * the fragment blanks the page, and showing it reloads the page and fetches the detail again.
 */
package com.cyvivio.app.main.market.feature.fragment

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.TextView
import android.widget.ViewFlipper

import com.cyvivio.app.base.BaseFragment
import com.cyvivio.app.main.market.feature.entity.LivingClassDetail
import com.cyvivio.app.main.market.feature.entity.LivingTitle
import com.cyvivio.app.main.market.feature.presenter.LivingPresenter
import com.cyvivio.app.main.market.feature.presenter.NewTabViewPagerHelper
import com.cyvivio.app.main.web.bean.CommandBean
import com.cyvivio.app.main.web.contract.WebContract
import com.cyvivio.app.main.web.presenter.WebViewHelper
import com.cyvivio.app.widget.UnderlineTextView
import com.cyvivio.common.AccountUtil
import com.cyvivio.common.Constant
import com.velvono.common.IUpdatable
import com.velvono.common.UpdatableAdapter
import com.velvono.util.LogUtils
import com.velvono.util.UIUtils
import com.github.lzyzsd.jsbridge.BridgeWebView
import com.github.lzyzsd.jsbridge.CallBackFunction

import dz.astock.huiyang.R

/**
 * Serves as the web view's handler through WebViewHelper and as the receiver of class-detail
 * results; most web callbacks are left empty or return false.
 */
class VideoWebFragment : BaseFragment(), WebContract.ViewHandler, IUpdatable<LivingClassDetail> {

    private var webView: BridgeWebView? = null
    private var webViewHelper: WebViewHelper? = null
    private var playCountView: TextView? = null
    private var zanCountView: TextView? = null
    private var summaryView: UnderlineTextView? = null
    private var chatView: UnderlineTextView? = null
    private var switchView: ViewFlipper? = null
    private var summaryFragment: VideoSummaryFragment? = null
    private var livingRecordFragment: LivingRecordFragment? = null
    /**
     * Starts as a default instance so zan() and updateView always have an object, and is replaced
     * only when a non-empty list arrives.
     */
    private var livingClassDetail = LivingClassDetail()

    override fun getLayoutResource(): Int {
        return com.cyvivio.R.layout.fragment_live_video
    }

    override fun initLayout(view: View?) {
        val titleView = view!!.findViewById<TextView>(R.id.title_id)

        webView = view.findViewById(com.cyvivio.R.id.live_video_web_view_id)
        playCountView = view.findViewById(com.cyvivio.R.id.live_video_play_count_id)
        zanCountView = view.findViewById(com.cyvivio.R.id.live_video_zan_count_id)
        summaryView = view.findViewById(com.cyvivio.R.id.live_video_first_tab_id)
        chatView = view.findViewById(com.cyvivio.R.id.live_video_second_tab_id)
        switchView = view.findViewById(com.cyvivio.R.id.live_video_content_layout_id)
        view.findViewById<View>(R.id.back_icon_layout_id).visibility = View.INVISIBLE

        // The helper gets this fragment as its handler, so web callbacks such as onShowCustomView
        // come back here; url is kept so onFragmentShown can reload the page after
        // onFragmentHidden blanked it.
        webViewHelper = WebViewHelper(requireContext(), webView!!, this)
        url = AccountUtil.getH5ServerCompleteUrl(context, "/live.html")
        webViewHelper!!.loadUrl(url)

        val normalTextColor = UIUtils.getColorByAttr(context, com.cyvivio.R.attr.living_video_tab_default_text)
        val tabDefaultColor = UIUtils.getColorByAttr(context, com.cyvivio.R.attr.living_video_tab_checked_text)
        val underlineColor = UIUtils.getColorByAttr(context, com.cyvivio.R.attr.living_video_tab_checked_text)
        // Unselected text uses the default attribute, selected text and underline use the checked
        // attribute, and both sizes are 16; setTabView styles nothing while this is still null.
        tabStyle = NewTabViewPagerHelper.P(normalTextColor, tabDefaultColor, 0, 0, underlineColor, 0, 16f, 16f)

        val tabLayout = view.findViewById<View>(com.cyvivio.R.id.live_video_tab_layout_id)
        val chatLayout = view.findViewById<FrameLayout>(com.cyvivio.R.id.live_video_content_second_layout_id)
        // Let the chat area fill the remaining screen height below the tab bar
        post(Runnable {
            // Example: a 1920px screen, a tab top of 400 and 90dp at density 3 (270px) give 1920 −
            // 400 − 270 = 1250, then the notch height is added.
            val screenHeight = resources.displayMetrics.heightPixels
            val heightAbove = tabLayout.top
            val diff = UIUtils.dp2px(context, 90f)
            val restHeight = screenHeight - heightAbove - diff
            val lp = chatLayout.layoutParams
            lp.height = restHeight + Constant.iNotchHeight
            chatLayout.layoutParams = lp
            LogUtils.DEBUG.d("直播", "top=$heightAbove, restHeight=$restHeight")
        })
        titleView.text = "示例直播"
    }

    override fun initData() {
        // Selects the summary tab first, so the flipper opens on child 0.
        clickTab(0)
        summaryView!!.setOnClickListener { clickTab(0) }
        chatView!!.setOnClickListener { clickTab(1) }
        zanCountView!!.setOnClickListener { zan() }

        summaryFragment = VideoSummaryFragment.getInstance()
        livingRecordFragment = LivingRecordFragment.getInstance(LivingTitle(0, "互动"))
        // The summary child is tagged "summary" and the record child is untagged;
        // commitAllowingStateLoss does not throw if state was already saved, but the transaction
        // can then be lost.
        childFragmentManager
                .beginTransaction()
                .add(com.cyvivio.R.id.live_video_content_first_layout_id, summaryFragment!!, "summary")
                .add(com.cyvivio.R.id.live_video_content_second_layout_id, livingRecordFragment!!)
                .commitAllowingStateLoss()
        livingPresenter.requestLivingClassDetail(requireContext(), this)
    }

    private var tabStyle: NewTabViewPagerHelper.P? = null

    /**
     * Index 0 styles the summary tab and any other index styles the chat tab; each switch to the
     * chat tab calls checkLiving again on the record fragment.
     */
    private fun clickTab(index: Int) {
        if (index == 0) {
            setTabView(summaryView!!, chatView!!)
        } else {
            setTabView(chatView!!, summaryView!!)
            livingRecordFragment?.checkLiving()
        }
        // ViewFlipper maps an index past its last child to 0 and a negative index to its last
        // child.
        switchView!!.displayedChild = index
    }

    private fun setTabView(selectedView: UnderlineTextView, defaultView: UnderlineTextView) {
        val style = tabStyle
        if (style == null) {
            return
        }
        selectedView.isSelected = true
        selectedView.setUnderlineVisible(true)
        selectedView.setUnderlineColor(style.utvDefaultColor)
        selectedView.setTextColor(style.selectedColor)
        selectedView.setTextSize(style.selectedTextSize)

        defaultView.isSelected = false
        defaultView.setUnderlineVisible(false)
        defaultView.setTextColor(style.defaultColor)
        defaultView.setTextSize(style.defaultTextSize)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Results go to the record fragment before the base handling, because that fragment is a
        // child of this one.
        livingRecordFragment?.onActivityResult(requestCode, resultCode, data)
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onReceivedTitle(view: WebView?, title: String?) {}

    override fun onReceivedRightTitle(rightText: String?, bean: CommandBean?) {}

    override fun onPageFinished(view: WebView?, url: String?) {}

    override fun onProgressChanged(view: WebView?, newProgress: Int) {}

    override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
        return false
    }

    override fun receiveCommand(cmdType: Int, bean: CommandBean?, function: CallBackFunction?): Boolean {
        return false
    }

    override fun onShowCustomView(view: View?, callback: WebChromeClient.CustomViewCallback?) {
        // Casts context to Activity, which holds because a fragment's context is its host
        // activity.
        webViewHelper?.defaultShowCustomView(context as Activity, view, callback)
    }

    override fun onHideCustomView() {
        webViewHelper?.defaultHideCustomView(context as Activity)
    }

    override fun onFragmentHidden(isInitDone: Boolean) {
        super.onFragmentHidden(isInitDone)
        // Loading a blank page unloads the live page while the fragment is hidden.
        webViewHelper?.loadUrl("about:blank")
    }

    override fun onFragmentShown(isInitDone: Boolean) {
        super.onFragmentShown(isInitDone)
        // url stays empty until initLayout has run, so a shown callback before layout does
        // nothing.
        if (url.isNotEmpty()) {
            webViewHelper?.loadUrl(url)
            livingPresenter.requestLivingClassDetail(requireContext(), this)
        }
    }

    override fun onCallPhone(phoneUrl: String?): Boolean {
        return false
    }

    override fun onLandscapeChanged(isLandscape: Boolean) {}

    private var url: String = ""

    override fun onUpdateDataList(list: List<LivingClassDetail>?, code: Int, msg: String?) {
        // A null list changes nothing, while an empty list keeps the previous detail but still
        // refreshes the views and both children.
        if (list == null) {
            return
        }
        if (list.isNotEmpty()) {
            livingClassDetail = list[0]
        }
        updateView(livingClassDetail)

        summaryFragment?.livingClassDetail = livingClassDetail
        // Integer.parseInt throws NumberFormatException if teacherId is not a decimal integer.
        livingRecordFragment?.updateLivingTitle(LivingTitle(Integer.parseInt(livingClassDetail.teacherId), livingClassDetail.name), livingClassDetail.beginDate, livingClassDetail.endDate)
    }

    override fun onUpdateEmptyList(msg: String?) {
    }

    override fun onUpdateError(code: Int, msg: String?) {
    }

    private fun updateView(livingClassDetail: LivingClassDetail?) {
        livingClassDetail ?: return
        // The like flag picks both the text colour and the icon, so they always match.
        post(Runnable {
            playCountView!!.text = "${livingClassDetail.showCount}次浏览"
            zanCountView!!.text = "${livingClassDetail.upCount}"
            zanCountView!!.setTextColor(if (livingClassDetail.upFlag) {
                UIUtils.getColorByAttr(context, com.cyvivio.R.attr.living_video_zan_checked)
            } else {
                UIUtils.getColorByAttr(context, com.cyvivio.R.attr.living_video_zan_normal)
            })
            zanCountView!!.setCompoundDrawablesWithIntrinsicBounds(if (livingClassDetail.upFlag) {
                com.cyvivio.R.mipmap.zan_pressed
            } else{
                com.cyvivio.R.mipmap.zan_normal
            }, 0, 0, 0)
        })
        LogUtils.DEBUG.d("直播", "owner=${livingClassDetail.ownerid}, key=${livingClassDetail.key}")
    }

    private val livingPresenter = LivingPresenter()

    private fun zan() {
        // The flag is read before the request, so the callback sets the opposite of the state at
        // tap time. For example, with upFlag true the action is "down", and a reply of [41] sets
        // upCount to 41 and upFlag to false.
        val upFlag = livingClassDetail.upFlag
        val action = if (upFlag) {
            "down"
        } else {
            "up"
        }
        livingPresenter.requestLivingClassZan(requireContext(), livingClassDetail.id, action, object : UpdatableAdapter<Int>() {
            override fun onUpdateDataList(list: List<Int>?, code: Int, msg: String?) {
                // An empty or null reply leaves the count and flag untouched.
                if (list != null && list.isNotEmpty()) {
                    val count = list[0]
                    livingClassDetail.upCount = count
                    livingClassDetail.upFlag = !upFlag
                    updateView(livingClassDetail)
                }
            }
        })
    }

    companion object {

        /**
         * Puts the given url in the arguments under the key "url".
         */
        fun getInstance(url: String): VideoWebFragment {
            val bundle = Bundle()
            bundle.putString("url", url)
            val fragment = VideoWebFragment()
            fragment.arguments = bundle
            return fragment
        }
    }
}
