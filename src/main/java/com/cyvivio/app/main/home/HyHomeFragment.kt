/*
 * Builds a scrolling home screen: a banner carousel, a live-teacher carousel, a daily-picks
 * flipper with an expandable list, record-review rows, an invest-chance list with blurred
 * placeholder rows, and a three-tab bottom ViewPager of info fragments. refreshAll asks
 * HyHomeViewModel for every section. The LiveData observers registered in initChildData then
 * rebuild the matching views. The observers use adapters created in initChildLayout, so that
 * method must have run first. bottomPosition and the child fragments' item counts decide the
 * bottom pager's height and when the outer scroll view stops intercepting touches. Lifecycle hooks
 * start and stop carousel auto-scroll and report a status number to the view model.
 */
package com.cyvivio.app.main.home

import android.content.Context
import android.graphics.BlurMaskFilter
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.ViewFlipper
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewpager.widget.ViewPager
import com.cyvivio.R
import com.cyvivio.app.base.BaseContainerActivity
import com.cyvivio.app.base.BaseFragment
import com.cyvivio.app.base.BaseFragmentActivity
import com.cyvivio.app.base.BaseIndexLoopFragment
import com.cyvivio.app.base.BaseViewPagerAdapter
import com.cyvivio.app.base.recycler.AbsRecyclerAdapterKt
import com.cyvivio.app.entity.BaseStock
import com.cyvivio.app.main.info.bean.DailyPicks
import com.cyvivio.app.main.info.bean.RecordReview
import com.cyvivio.app.main.info.bean.SelectionBean
import com.cyvivio.app.main.market.activity.StockDetailActivity
import com.cyvivio.app.main.market.quotation.entity.Symbol
import com.cyvivio.app.main.market.widget.NewNestedScrollView
import com.cyvivio.app.main.search.activity.SearchActivity
import com.cyvivio.app.main.user.bean.BannerInfo
import com.cyvivio.app.main.web.activity.LiveClassWebActivity
import com.cyvivio.app.main.web.activity.WebActivity
import com.cyvivio.app.widget.CirclePagerGuideView
import com.cyvivio.app.widget.WrapContentHeightViewPager
import com.cyvivio.app.widget.adapter.NewBitmapPagerAdapter
import com.cyvivio.app.widget.adapter.NewViewPagerAdapter
import com.cyvivio.common.AppUtil
import com.cyvivio.common.BUtils
import com.cyvivio.common.BroadcastRegister
import com.cyvivio.common.SubscribeUtils
import com.cyvivio.common.remote.entity.LiveTeacher
import com.cyvivio.util.AppManager
import com.cyvivio.util.getWeekday
import com.cyvivio.util.inDouble
import com.cyvivio.util.toRate
import com.velvono.util.BitmapLoader
import com.velvono.util.DateTimeUtils
import com.velvono.util.JsonUtil
import com.velvono.util.LogUtils
import com.velvono.util.QuoteUtils
import com.velvono.util.UIUtils
import java.text.SimpleDateFormat
import java.util.Date
import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView

/**
 * Home fragment on top of BaseIndexLoopFragment. It also acts as the single click listener for
 * every menu and "more" view registered in initChildLayout; onClick tells them apart by view id.
 */
class HyHomeFragment : BaseIndexLoopFragment(), View.OnClickListener {

    /**
     * Rebuilt by initBanner on every non-empty banner emission and null before the first one,
     * which is why the start and stop auto-scroll calls use ?.
     */
    private var bannerAdapter: NewBitmapPagerAdapter<BannerInfo>? = null
    /**
     * Created in initLivePager; the liveList observer dereferences it with !!, so initLivePager
     * must run before any live data arrives.
     */
    private var liveAdapter: NewViewPagerAdapter<LiveTeacher>? = null
    /**
     * Created in setupInvestChanceList; it holds the three placeholder rows until the first
     * chanceList emission replaces them.
     */
    private var chanceAdapter: AbsRecyclerAdapterKt<SelectionBean>? = null

    /**
     * Lazily obtained through ViewModelProvider(this), so the view model is scoped to this
     * fragment and the first access creates it.
     */
    private val homeViewModel: HyHomeViewModel by lazy {
        ViewModelProvider(this).get(HyHomeViewModel::class.java)
    }

    /**
     * Started in initChildData and stopped through onDestroy(); its callback only re-requests the
     * invest-chance list.
     */
    private var refreshThread: HomeRefreshThread? = null
    /**
     * Toggled by the iv_hy_feature_more arrow. The dailyFeatureList observer also reads it, so a
     * data refresh keeps the current expanded or collapsed state of the time label.
     */
    private var isDailyFeatureExpand: Boolean = false
    /**
     * Filled in by dealWithViewPager as search-bar height + 25dp + 86dp, and then subtracted from
     * the screen height to size the bottom pager.
     */
    var toolBarPositionY: Int = 0
    /**
     * Index of the selected bottom tab, set in onPageSelected; 0, 1 and 2 follow the order of the
     * fragments list built in initChildData. It is read by the height broadcast and by the
     * scroll-bottom handler.
     */
    var bottomPosition: Int = 0
    /**
     * Receiver for the local login broadcast; unregistered in onDestroy.
     */
    private var mRegister: BroadcastRegister? = null
    /**
     * Receiver for the local HY_VIEW_PAGER_HEIGHT broadcast; unregistered in onDestroy.
     */
    private var mViewPagerHeightRegister: BroadcastRegister? = null

    /**
     * Tab titles for the indicator. Their order and count must match the fragments list passed to
     * BaseViewPagerAdapter, since the indicator's tab index is used directly as the pager's
     * currentItem.
     */
    var titleList: MutableList<String> = mutableListOf("要闻", "视频", "7X24快讯")
    /**
     * The three tab fragments stay null until initChildData creates them. The broadcast,
     * page-change and scroll-bottom handlers dereference them with !!, and refreshAll uses ?. so
     * an early refresh skips them.
     */
    var hyInfoFocusNewsFragment: HyInfoNewsFragment? = null
    var hyInfoVideoFragment: HyInfoVideoFragment? = null
    var hyInfo24Fragment: HyInfo24Fragment? = null

    /**
     * Creates the chance list and live pager adapters, attaches the click and refresh listeners,
     * and registers the two local broadcast receivers.
     */
    override fun initChildLayout(view: View?) {
        setupInvestChanceList()
        initLivePager()
        // A pull-to-refresh re-requests every section. Only the bannerList observer clears the
        // spinner, so it stops once the banner response is emitted.
        requireView().findViewById<SwipeRefreshLayout>(R.id.srl_hy_home).setOnRefreshListener { refreshAll() }
        requireView().findViewById<TextView>(R.id.search_et_input_id).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.home_hy_msg).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.home_hy_customer_service).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_hy_menu_ai).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_hy_menu_chance).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_hy_menu_review).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_hy_menu_invest).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_hy_menu_profession_view).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_hy_menu_pattern_choose).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_hy_menu_ai_choose).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_hy_menu_observe).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_hy_menu_stock_list).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_hy_menu_news).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_hy_home_extra_more).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.iv_hy_feature_more).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_hy_home_review_more).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_hy_home_chance_more_into).setOnClickListener(this)
        // After a "login.success" broadcast, every section and tab is reloaded through refreshAll.
        mRegister = BroadcastRegister.registerLocal(requireContext(), { _, intent ->
            when (intent.action) {
                "login.success" -> refreshAll()
            }
        }, "login.success")
        // A child tab sends HY_VIEW_PAGER_HEIGHT when its content changes. The bottom pager is
        // then resized with the same more-than-three rule that onPageSelected uses.
        mViewPagerHeightRegister = BroadcastRegister.registerLocal(requireContext(), { _, intent ->
            when (intent.action) {
                "HY_VIEW_PAGER_HEIGHT" -> {
                    // Tab 0 is judged by the focus-news fragment. Any other value of
                    // bottomPosition is judged by the video fragment's count. With 4 items the
                    // pager gets the full-screen height; with 3 it gets the fixed 300dp.
                    if(bottomPosition == 0){
                        if(hyInfoFocusNewsFragment!!.getAdapterCount() > 3){
                            dealWithViewPager()
                        }else{
                            setBottomViewPagerHeight()
                        }
                    }else{
                        if(hyInfoVideoFragment!!.getAdapterCount() > 3){
                            dealWithViewPager()
                        }else{
                            setBottomViewPagerHeight()
                        }
                    }
                }
            }
        }, "HY_VIEW_PAGER_HEIGHT")
    }

    /**
     * Registers every observer, builds the bottom tabs, seeds placeholder chance rows and starts
     * the first refresh. An exception inside the try skips the remaining setup steps after the
     * failing one, but the placeholders and refreshAll below still run.
     */
    override fun initChildData() {
        try {
            // The callback's time argument is only logged; each tick issues
            // requestInvestChanceList so the chance list stays current without a pull-to-refresh.
            refreshThread = HomeRefreshThread(false) { _, time ->
                LogUtils.DEBUG.i("定时：$time")
                homeViewModel.requestInvestChanceList()
            }.also { it.start() }
            // Any banner emission, even an empty one, ends the pull-to-refresh spinner before the
            // list is checked.
            homeViewModel.bannerList.observe(this, Observer {
                requireView().findViewById<SwipeRefreshLayout>(R.id.srl_hy_home).isRefreshing = false
                if (!it.isNullOrEmpty()) {
                    // count is the raw banner list size. The adapter's getCount below may differ
                    // from it, so the two are checked separately.
                    val count = it.size
                    // A fresh adapter is built and attached to the pager on each non-empty
                    // emission instead of reusing the old one.
                    initBanner()
                    bannerAdapter?.apply {
                        replace(it)
                        LogUtils.DEBUG.i("更新广告：${JsonUtil.bean2JsonArray(it)}")
                        // A single page starts at item 0 and anything larger starts at item 1.
                        // getSourcePagerNumberBy maps later pager positions back to data indices
                        // for the guide dots.
                        if (getCount() >= 1) {
                            requireView().findViewById<WrapContentHeightViewPager>(R.id.home_hy_banner_pager).apply {
                                currentItem = if (getCount() == 1) {
                                    0
                                } else 1
                            }
                        }
                        // With 3 banners, the guide gets 3 dots with dot 0 checked and the pager
                        // sits at item 1. With 1 banner, the guide is hidden, the pager stays at
                        // item 0 and auto-scroll is not started.
                        if (count > 1) {
                            requireView().findViewById<CirclePagerGuideView>(R.id.image_pager_guide_id).apply {
                                visibility = View.VISIBLE
                                fill(count, 0)
                                checked(0)
                            }
                            requireView().findViewById<WrapContentHeightViewPager>(R.id.home_hy_banner_pager).apply {
                                currentItem = 1
                            }
                            // Auto-scroll is queued with post so it begins after the pager has
                            // taken its new current item.
                            post { this@apply.startAutoScroll() }
                        } else {
                            requireView().findViewById<CirclePagerGuideView>(R.id.image_pager_guide_id).apply {
                                visibility = View.GONE
                            }
                            requireView().findViewById<WrapContentHeightViewPager>(R.id.home_hy_banner_pager).apply {
                                currentItem = 0
                            }
                        }
                        notifyDataSetChanged()
                    }
                } else {
                    // With an empty list only the dot guide is hidden; the pager keeps whatever
                    // adapter and pages it already had.
                    requireView().findViewById<CirclePagerGuideView>(R.id.image_pager_guide_id).visibility = View.GONE
                }
            })
            // Badge rule: 1..99 shows the number, 100 or more shows "99+", and 0 or a negative
            // value hides the badge. For example, 150 displays "99+". A null value leaves the
            // badge unchanged.
            homeViewModel.serviceBadgeNum.observe(this, Observer {
                if (it != null) {
                    if (1 <= it && 99 >= it) {
                        requireView().findViewById<TextView>(R.id.home_service_msg_badge_id).apply {
                            visibility = View.VISIBLE
                            text = "$it"
                        }
                    } else if (it >= 100) {
                        requireView().findViewById<TextView>(R.id.home_service_msg_badge_id).apply {
                            visibility = View.VISIBLE
                            text = "99+"
                        }
                    } else {
                        requireView().findViewById<TextView>(R.id.home_service_msg_badge_id).visibility = View.GONE
                    }
                }
            })
            // The message-centre badge follows the same rule. onClick sets it to 0, which falls
            // into the hidden branch.
            homeViewModel.msgBadgeNum.observe(this, Observer {
                if (it != null) {
                    if (1 <= it && 99 >= it) {
                        requireView().findViewById<TextView>(R.id.msg_badge_id).apply {
                            visibility = View.VISIBLE
                            text = "$it"
                        }
                    } else if (it >= 100) {
                        requireView().findViewById<TextView>(R.id.msg_badge_id).apply {
                            visibility = View.VISIBLE
                            text = "99+"
                        }
                    } else {
                        requireView().findViewById<TextView>(R.id.msg_badge_id).visibility = View.GONE
                    }
                }
            })
            // The collapsed flipper is rebuilt on every emission, even an empty one; the expanded
            // list and the rotation restart only happen for non-empty data.
            homeViewModel.dailyFeatureList.observe(this, Observer {
                updateDailyFeature(it)
                if (it.isNotEmpty()) {
                    // The label shows when the data arrived on this device: the current time is
                    // formatted to a full timestamp and then reformatted by DateTimeUtils to
                    // "MM-dd HH:mm".
                    val formatter = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                    val time = getString(R.string.home_feature_update_at) +
                            DateTimeUtils.formatDate(
                                formatter.format(Date(System.currentTimeMillis())),
                                "yyyy-MM-dd HH:mm:ss",
                                "MM-dd HH:mm"
                            )
                    requireView().findViewById<TextView>(R.id.tv_hy_feature_time).apply {
                        // The time label is shown only in the expanded state, matching what the
                        // arrow toggle in onClick does.
                        visibility = if (isDailyFeatureExpand) {
                            View.VISIBLE
                        } else {
                            View.GONE
                        }
                        text = time
                    }
                    // The expanded list gets every pick, while updateDailyFeature put at most
                    // three into the flipper.
                    setDailyFeatureExpandViews(it)
                    // switchDailyFeature reposts itself, so the pending task is cancelled first;
                    // otherwise each emission would start another flipping chain running alongside
                    // the old one.
                    cancel(switchDailyFeatureTask)
                    switchDailyFeature()
                } else {
                    // With no picks, the label always shows the no-data text whatever the expand
                    // state. The expanded container is not cleared here, so it keeps the items of
                    // the last non-empty emission.
                    requireView().findViewById<TextView>(R.id.tv_hy_feature_time).apply {
                        visibility = View.VISIBLE
                        text = getString(R.string.no_data_in_today)
                    }
                }
            })
            // The review rows are rebuilt and the empty-state label is shown only when the list
            // has no entries.
            homeViewModel.reviewList.observe(this, Observer {
                setRecordReviews(it)
                requireView().findViewById<TextView>(R.id.tv_hy_no_review).let { it1 ->
                    it1.visibility = if (it.isEmpty()) View.VISIBLE else View.GONE
                }
            })
            // The header date comes from the first item only. selectedDate is reformatted to month
            // and day, and a weekday from updatedTime is appended when updatedTime and its
            // getWeekday result are both non-null.
            homeViewModel.chanceList.observe(this, Observer {
                if (it.isNotEmpty()) {
                    requireView().findViewById<TextView>(R.id.tv_hy_no_chance).visibility = View.GONE
                    val selectionBean = it[0]
                    val date = selectionBean.updatedTime
                    var textData = ""
                    if (date == null) {
                        textData = ""
                    } else {
                        date.getWeekday()?.let { data ->
                            textData = data
                        }
                    }
                    val updateTime = DateTimeUtils.formatDate(selectionBean.selectedDate, "yyyy-MM-dd", "MM月dd日 ") + textData
                    requireView().findViewById<TextView>(R.id.tv_hy_home_chance_more).text = updateTime
                } else {
                    // With an empty list the header text keeps its previous value; only the
                    // no-chance label changes.
                    requireView().findViewById<TextView>(R.id.tv_hy_no_chance).visibility = View.VISIBLE
                }
                // setList runs for both branches, so an empty emission also removes the three
                // placeholder rows.
                chanceAdapter?.setList(it)
            })
            // The adapter is given every emission, including null or empty ones; the views are
            // then shown or hidden to match.
            homeViewModel.liveList.observe(this, Observer { list ->
                liveAdapter?.replace(list)
                if (!list.isNullOrEmpty()) {
                    requireView().findViewById<ViewPager>(R.id.vp_hy_live_banner).let {
                        // offscreenPageLimit equals the list size, so every live page is kept
                        // built once created.
                        it.offscreenPageLimit = list.size
                        it.currentItem = 0
                        requireView().findViewById<CirclePagerGuideView>(R.id.cpg_hy_home_live).apply {
                            visibility = View.VISIBLE
                            fill(list.size, 0)
                            checked(0)
                        }
                        it.visibility = View.VISIBLE
                        // The adapter is captured as a non-null local before post, so the queued
                        // lambda does not re-read the nullable field.
                        val adapter = liveAdapter!!
                        post { adapter.startAutoScroll() }
                        // The pager is moved to item 1 after auto-scroll has been queued, as the
                        // banner pager is, with the guide's dot 0 checked.
                        it.currentItem = 1
                    }
                } else {
                    requireView().findViewById<ViewPager>(R.id.vp_hy_live_banner).visibility = View.GONE
                    requireView().findViewById<CirclePagerGuideView>(R.id.cpg_hy_home_live).visibility = View.GONE
                }
            })
            // Reaching the bottom of the outer scroll view turns off its touch interception so the
            // selected tab can take over scrolling. Tab 2 always does this; tabs 1 and 0 do it
            // only when their fragment holds more than 3 items.
            requireView().findViewById<NewNestedScrollView>(R.id.nsv_hy_home).setOnScrollBottomListener(object : NewNestedScrollView.OnScrollBottomListener {
                override fun onScrollStopped(v: View?, scrollY: Int) {
                }

                override fun onScrollBottom(v: View?, scrollX: Int, scrollY: Int, oldScrollX: Int, oldScrollY: Int) {
                    LogUtils.DEBUG.i("滑到底部了")
                    if(bottomPosition == 2){
                        requireView().findViewById<NewNestedScrollView>(R.id.nsv_hy_home).touchInterceptHelper.setNeedIntercept(false)
                    }else if(bottomPosition == 1){
                        if(hyInfoVideoFragment!!.getAdapterCount() > 3){
                            requireView().findViewById<NewNestedScrollView>(R.id.nsv_hy_home).touchInterceptHelper.setNeedIntercept(false)
                        }
                    }else{
                        if(hyInfoFocusNewsFragment!!.getAdapterCount() > 3){
                            requireView().findViewById<NewNestedScrollView>(R.id.nsv_hy_home).touchInterceptHelper.setNeedIntercept(false)
                        }
                    }
                }

                override fun onScrollChanged(scrollX: Int, scrollY: Int, oldScrollX: Int, oldScrollY: Int) {

                }
            })
            // The bottom pager starts at the fixed 300dp height before any tab has content.
            setBottomViewPagerHeight()
            // The tab fragments are created here, and the order of the list below defines tab
            // indices 0, 1 and 2 used throughout the class.
            hyInfoVideoFragment = HyInfoVideoFragment()
            hyInfo24Fragment = HyInfo24Fragment()
            hyInfoFocusNewsFragment = HyInfoNewsFragment()
            val fragments = mutableListOf<BaseFragment>(
                hyInfoFocusNewsFragment!!,
                hyInfoVideoFragment!!,
                hyInfo24Fragment!!,
            )

            // childFragmentManager makes the tab fragments children of this fragment.
            val mViewPagerAdapter = BaseViewPagerAdapter(childFragmentManager, fragments)

            mViewPagerAdapter.titleList = titleList

            requireView().findViewById<ViewPager>(R.id.vp_home_bottom).apply {
                // All three tab pages are kept alive, so switching tabs does not destroy their
                // views.
                offscreenPageLimit = fragments.size
                adapter = mViewPagerAdapter
                addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                    override fun onPageScrollStateChanged(state: Int) {

                    }

                    override fun onPageScrolled(
                        position: Int,
                        positionOffset: Float,
                        positionOffsetPixels: Int
                    ) {
                    }

                    // Tab 2 always gets the full-screen height. Tabs 0 and 1 get it only when
                    // their fragment holds more than 3 items, and otherwise drop back to 300dp.
                    override fun onPageSelected(position: Int) {
                        bottomPosition = position
                        if(position == 0 || position == 1){
                            if(position == 0){
                                if(hyInfoFocusNewsFragment!!.getAdapterCount() > 3){
                                    dealWithViewPager()
                                }else{
                                    setBottomViewPagerHeight()
                                }
                            }else{
                                if(hyInfoVideoFragment!!.getAdapterCount() > 3){
                                    dealWithViewPager()
                                }else{
                                    setBottomViewPagerHeight()
                                }
                            }
                        }else{
                            dealWithViewPager()
                        }
                    }
                })
            }
            // The indicator is bound after the pager adapter is set, because ViewPagerHelper ties
            // it to this pager.
            initMagicIndicator()
        } catch (e: Exception) {
            LogUtils.DEBUG.e("VersionViewModel", e.message)
        }

        // Three default-constructed rows fill the list until chanceList emits. The binder blurs
        // rows whose id is 0 and shows sample content in them, and tapping such a row only shows a
        // toast.
        chanceAdapter?.setList(arrayListOf(
            SelectionBean(),              //存占位的数据
            SelectionBean(),
            SelectionBean()
        ))
        // The first load goes through the same path as pull-to-refresh; the observers registered
        // above apply the results.
        refreshAll()
    }

    /**
     * The work is posted to the search bar so its height has been measured. Example at 3x density:
     * a 150px search bar plus 75px (25dp) plus 258px (86dp) gives toolBarPositionY 483. With
     * BUtils.getHeight() at 2400 and an indicator of 120px, the pager height becomes 2400 − 483 −
     * 120 = 1797.
     */
    private fun dealWithViewPager() {
        requireView().findViewById<ConstraintLayout>(R.id.cl_hy_home_search).post {
            toolBarPositionY = requireView().findViewById<ConstraintLayout>(R.id.cl_hy_home_search)
                .height + UIUtils.dp2px(mActivity, 25f) + UIUtils.dp2px(mActivity, 86f)
            val layoutParams =
                requireView().findViewById<ViewPager>(R.id.vp_home_bottom).layoutParams
            layoutParams.height = BUtils.getHeight() - toolBarPositionY - requireView().findViewById<MagicIndicator>(R.id.magic_indicator).height

            requireView().findViewById<ViewPager>(R.id.vp_home_bottom).layoutParams =
                layoutParams
        }
    }

    /**
     * Fixed height for tabs with few items: 300dp, which is 900px at 3x density.
     */
    private fun setBottomViewPagerHeight() {
        val layoutParams =
            requireView().findViewById<ViewPager>(R.id.vp_home_bottom).layoutParams
        layoutParams.height = UIUtils.dp2px(mActivity, 300f)
        requireView().findViewById<ViewPager>(R.id.vp_home_bottom).layoutParams = layoutParams
    }

    /**
     * Hook required by BaseIndexLoopFragment; empty here.
     */
    override fun closeTimeChild() {}

    /**
     * Index quote updates from the base loop are ignored by this screen.
     */
    override fun updateIndexQuteChild(symbol: Symbol) {}

    /**
     * Index switching from the base loop is also not handled here.
     */
    override fun switchIndexChild() {}

    override fun getChildLayoutResource(): Int = R.layout.fragment_hy_home

    /**
     * Gated entries ask SubscribeUtils.getFunPermission for a key. A result of 0 shows the
     * subscribe dialog and returns without navigating; any other value continues. Search,
     * messages, customer service, profession view, AI choose and the three "more" links are not
     * gated.
     */
    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.home_hy_msg -> {
                val url = AppManager.getH5Url("messageCentre")
                WebActivity.startWebActivity(requireContext(), url, R.string.news_home_center_title)
                // The value is set directly, while the service badge below uses postValue; either
                // way a 0 reaches the observer and hides the badge.
                homeViewModel.msgBadgeNum.value = 0
            }
            R.id.home_hy_customer_service -> {
                val url = AppManager.getH5Url("customerServiceMessage")
                WebActivity.startWebActivity(requireContext(), url, "")
                homeViewModel.serviceBadgeNum.postValue(0)
            }
            R.id.search_et_input_id -> {
                SearchActivity.start(requireContext())
            }
            R.id.tv_hy_menu_ai -> {
                if (SubscribeUtils.getFunPermission(requireContext(), "AIzg") == 0) {
                    SubscribeUtils.showSubscribeDialog(requireContext(), requireView())
                    return
                }
                val url = AppManager.getH5Url("stockInspec")
                WebActivity.startWebActivity(requireContext(), url, getString(R.string.home_menu_ai))
            }
            R.id.tv_hy_menu_chance -> {
                if (SubscribeUtils.getFunPermission(requireContext(), "zx_InvestmentOpportunities") == 0) {
                    SubscribeUtils.showSubscribeDialog(requireContext(), requireView())
                    return
                }
                // The same key and code are used by tv_hy_home_chance_more_into, so both entries
                // open the same screen under the same permission check.
                BaseFragmentActivity.start(requireContext(), 71111)
            }
            R.id.tv_hy_menu_review -> {
                if (SubscribeUtils.getFunPermission(requireContext(), "zx_IntelligentReviews") == 0) {
                    SubscribeUtils.showSubscribeDialog(requireContext(), requireView())
                    return
                }
                BaseContainerActivity.start(mActivity, "redisc_fragment", Bundle())
            }
            R.id.tv_hy_menu_invest -> {
                if (SubscribeUtils.getFunPermission(requireContext(), "zx_Thematics") == 0) {
                    SubscribeUtils.showSubscribeDialog(requireContext(), requireView())
                    return
                }
                val url = AppManager.getH5Url("office")
                WebActivity.startWebActivity(requireContext(), url, getString(R.string.home_menu_subject_invest))
            }
            R.id.tv_hy_menu_profession_view -> {
                BaseFragmentActivity.start(requireContext(), 71333)
            }
            R.id.tv_hy_menu_pattern_choose -> {
                if (SubscribeUtils.getFunPermission(requireContext(), "zx_Financial-wisdom-investments") == 0) {
                    SubscribeUtils.showSubscribeDialog(requireContext(), requireView())
                    return
                }
                BaseFragmentActivity.start(requireContext(), 72333)
            }
            R.id.tv_hy_menu_ai_choose -> {
                BaseFragmentActivity.start(requireContext(), 71777)
            }
            R.id.tv_hy_menu_observe -> {
                if (SubscribeUtils.getFunPermission(requireContext(), "ztgc") == 0) {
                    SubscribeUtils.showSubscribeDialog(requireContext(), requireView())
                    return
                }
                BaseFragmentActivity.start(requireContext(), 70555)
            }
            R.id.tv_hy_menu_stock_list -> {
                if (SubscribeUtils.getFunPermission(requireContext(), "lhbd") == 0) {
                    SubscribeUtils.showSubscribeDialog(requireContext(), requireView())
                    return
                }
                val url = AppManager.getH5Url("mailbox")
                WebActivity.startWebActivity(requireContext(), url, getString(R.string.home_menu_dragon_tiger))
            }
            R.id.tv_hy_menu_news -> {
                if (SubscribeUtils.getFunPermission(requireContext(), "sszx") == 0) {
                    SubscribeUtils.showSubscribeDialog(requireContext(), requireView())
                    return
                }
                BaseContainerActivity.start(mActivity, "real_time_fragment", Bundle())
            }
            R.id.tv_hy_home_extra_more -> {
                val url = AppManager.getH5Url("dailyPicks")
                WebActivity.startWebActivity(requireContext(), url, "每日精选")
            }
            // The arrow switches between the collapsed flipper and the full expanded list.
            R.id.iv_hy_feature_more -> {
                val featureLayout = requireView().findViewById<LinearLayout>(R.id.ll_hy_home_feature_container)
                // Nothing happens until setDailyFeatureExpandViews has added at least one item.
                if (featureLayout.childCount == 0) return
                isDailyFeatureExpand = !isDailyFeatureExpand
                requireView().findViewById<LinearLayout>(R.id.ll_hy_home_feature_extra).let {
                    it.visibility = if (isDailyFeatureExpand) {
                        View.VISIBLE
                    } else {
                        View.GONE
                    }
                }
                // The expanded state shows the list and update time, hides the flipper and rotates
                // the arrow from 0 to 180 over 500; collapsing reverses each step.
                if (isDailyFeatureExpand) {
                    requireView().findViewById<TextView>(R.id.tv_hy_feature_time).visibility = View.VISIBLE
                    requireView().findViewById<ViewFlipper>(R.id.vf_hy_home_feature).visibility = View.GONE
                    AppUtil.startAnimationByRotating(requireView().findViewById(R.id.iv_hy_feature_more), 0, 180, 500)
                } else {
                    requireView().findViewById<TextView>(R.id.tv_hy_feature_time).visibility = View.GONE
                    requireView().findViewById<ViewFlipper>(R.id.vf_hy_home_feature).visibility = View.VISIBLE
                    AppUtil.startAnimationByRotating(requireView().findViewById(R.id.iv_hy_feature_more), 180, 0, 500)
                }
            }
            R.id.tv_hy_home_review_more -> {
                val url = AppManager.getH5Url("recordDetails")
                WebActivity.startWebActivity(requireContext(), url, getString(R.string.home_record_review))
            }
            R.id.tv_hy_home_chance_more_into -> {
                if (SubscribeUtils.getFunPermission(requireContext(), "zx_InvestmentOpportunities") == 0) {
                    SubscribeUtils.showSubscribeDialog(requireContext(), requireView())
                    return
                }
                BaseFragmentActivity.start(requireContext(), 71111)
            }
        }
    }

    /**
     * Banner pages are sized from the screen. At 3x density on a 1080px-wide screen, the width is
     * 1080 − 72 = 1008px, the height is 300px and the padding is 12px.
     */
    private fun initBanner() {
        val padding = UIUtils.dp2px(requireContext(), 4f)
        val screenSize = UIUtils.getScreenRect(requireContext())
        val defaultWidth = screenSize.width() - UIUtils.dp2px(requireContext(), 24f)
        val defaultHeight = UIUtils.dp2px(requireContext(), 100f)
        LogUtils.DEBUG.d("NewBitmapPagerAdapter", "default=[$defaultWidth, $defaultHeight]")
        // The item lambda binds each page: a tap opens the banner's link with descr as the title,
        // and its result, imgWhite, is what the adapter receives for that banner's image.
        bannerAdapter = NewBitmapPagerAdapter<BannerInfo>(
            requireContext(),
            padding,
            defaultWidth,
            defaultHeight,
        ) { bannerInfo: BannerInfo, iv: ImageView ->
            iv.setOnClickListener { WebActivity.startWebActivity(requireContext(), bannerInfo.link, bannerInfo.descr) }
            bannerInfo.imgWhite
        }
        bannerAdapter?.apply {
            // The default image is drawable data_show, passed to setDefaultImageSource.
            setDefaultImageSource(R.mipmap.data_show)
            // The helper tags this pager "banner" and forwards page changes to the listener below,
            // which keeps the dot guide in step with the visible page.
            setAutoScrollHelper(NewViewPagerAdapter.AutoScrollHelper(
                "banner",
                requireView().findViewById<WrapContentHeightViewPager>(R.id.home_hy_banner_pager),
                object : ViewPager.OnPageChangeListener {
                    override fun onPageScrolled(
                        position: Int,
                        positionOffset: Float,
                        positionOffsetPixels: Int
                    ) {
                    }

                    override fun onPageSelected(position: Int) {
                        // getSourcePagerNumberBy converts the pager position into a data index
                        // before the dot is checked.
                        requireView().findViewById<CirclePagerGuideView>(R.id.image_pager_guide_id)?.checked(getSourcePagerNumberBy(position))
                    }

                    override fun onPageScrollStateChanged(state: Int) {

                    }
                }))
        }
        requireView().findViewById<WrapContentHeightViewPager>(R.id.home_hy_banner_pager).adapter =
            bannerAdapter
        // Dot colours come from theme attributes. The guide is made visible here, and the observer
        // hides it again when there is at most one banner.
        val colorChecked = UIUtils.getColorByAttr(requireContext(), R.attr.home_banner_pager_guide_checked)
        val color = UIUtils.getColorByAttr(requireContext(), R.attr.home_banner_pager_guide_default)
        requireView().findViewById<CirclePagerGuideView>(R.id.image_pager_guide_id).apply {
            setColors(color, colorChecked)
            visibility = View.VISIBLE
        }
    }

    /**
     * Live pages are built on demand from the adapter's mDataList by createLivePager. The helper
     * below drives auto-scroll and maps positions for this pager's own dot guide.
     */
    private fun initLivePager() {
        liveAdapter = object : NewViewPagerAdapter<LiveTeacher>(requireContext()) {
            override fun createItemView(position: Int): View {
                return createLivePager(mDataList[position])
            }
        }
        requireView().findViewById<ViewPager>(R.id.vp_hy_live_banner).apply {
            liveAdapter!!.setAutoScrollHelper(NewViewPagerAdapter.AutoScrollHelper(
                "banner",
                this,
                object : ViewPager.OnPageChangeListener {
                    override fun onPageScrolled(
                        position: Int,
                        positionOffset: Float,
                        positionOffsetPixels: Int
                    ) {
                    }

                    override fun onPageSelected(position: Int) {
                        requireView().findViewById<CirclePagerGuideView>(R.id.cpg_hy_home_live)?.checked(liveAdapter!!.getSourcePagerNumberBy(position))
                    }

                    override fun onPageScrollStateChanged(state: Int) {

                    }
                }
            ))
            // The adapter is attached after its auto-scroll helper has been set up on this pager.
            adapter = liveAdapter
        }
        // The live guide uses its own theme colours, separate from the banner guide's.
        val colorChecked = UIUtils.getColorByAttr(requireContext(), R.attr.hy_home_live_pager_check)
        val color = UIUtils.getColorByAttr(requireContext(), R.attr.hy_home_live_pager_normal)
        requireView().findViewById<CirclePagerGuideView>(R.id.cpg_hy_home_live).apply {
            setColors(color, colorChecked)
            visibility = View.VISIBLE
        }
    }

    /**
     * The expanded list is cleared and refilled so repeated emissions do not pile up items.
     */
    private fun setDailyFeatureExpandViews(list: List<DailyPicks>) {
        requireView().findViewById<LinearLayout>(R.id.ll_hy_home_feature_container).removeAllViews()
        list.forEachIndexed { index, dailyPicks ->
            val item = LayoutInflater.from(requireContext()).inflate(R.layout.item_hk_broker, null)
            val view = item.findViewById<TextView>(R.id.tv_content)
            val padding = UIUtils.dp2px(requireContext(), 6f)
            // Only the first three picks get a ranking icon from the index attributes. Later ones
            // get resId 0, so they have no drawable and no drawable padding; with 5 picks, rows
            // 0–2 carry icons and rows 3–4 are plain text.
            val resId = when (index) {
                0 -> {
                    R.attr.hy_home_news_index_1
                }
                1 -> {
                    R.attr.hy_home_news_index_2
                }
                2 -> {
                    R.attr.hy_home_news_index_3
                }
                else -> {
                    0
                }
            }
            view.apply {
                setTextColor(UIUtils.getColorByAttr(context, R.attr.hy_home_daily_feature_list_text))
                if (resId != 0) {
                    setCompoundDrawablesWithIntrinsicBounds(UIUtils.getDrawableByAttr(view.context, resId), null, null, null)
                    // 设置 drawableLeft 和文本之间的padding
                    compoundDrawablePadding = UIUtils.dp2px(view.context, 9f)
                }
                // Each row gets 6dp of vertical padding and no horizontal padding, is limited to
                // one line and is ellipsized at the end.
                setPadding(0, padding, 0, padding)
                text = dailyPicks.title
                maxLines = 1
                ellipsize = TextUtils.TruncateAt.END
                setOnClickListener {
                    WebActivity.startWebActivity(requireContext(), dailyPicks.url, dailyPicks.title)
                }
            }
            requireView().findViewById<LinearLayout>(R.id.ll_hy_home_feature_container).addView(item)
        }
    }

    /**
     * The invest-chance list is a vertical RecyclerView with load-more disabled. Its binder draws
     * either a blurred placeholder row or a real quote row.
     */
    private fun setupInvestChanceList() {
        val rvChance = requireView().findViewById<RecyclerView>(R.id.rv_hy_home_chance)
        rvChance.layoutManager = LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false)
        chanceAdapter = object : AbsRecyclerAdapterKt<SelectionBean>(requireContext(), R.layout.item_hy_invest_chance, arrayListOf(), { view, item, _ ->
            val industry = view.findViewById<TextView>(R.id.tv_hy_ic_industry)
            val name = view.findViewById<TextView>(R.id.tv_hy_ic_name)
            val code = view.findViewById<TextView>(R.id.tv_hy_ic_code)
            val price = view.findViewById<TextView>(R.id.tv_hy_ic_price)
            val change = view.findViewById<TextView>(R.id.tv_hy_ic_change_pct)

            SubscribeUtils.getFunPermission(mActivity, "zx_InvestmentOpportunities")
            // 占位数据模糊显示
            if (item.id == 0) {
                industry.apply {
                    setLayerType(View.LAYER_TYPE_SOFTWARE, null)
                }
                name.apply {
                    setLayerType(View.LAYER_TYPE_SOFTWARE, null)
                }
                code.apply {
                    setLayerType(View.LAYER_TYPE_SOFTWARE, null)
                }
                price.apply {
                    setLayerType(View.LAYER_TYPE_SOFTWARE, null)
                }
                change.apply {
                    setLayerType(View.LAYER_TYPE_SOFTWARE, null)
                }
                val radius = UIUtils.dp2px(requireContext(), 5f).toFloat()
                industry.paint.maskFilter = BlurMaskFilter(radius, BlurMaskFilter.Blur.NORMAL)
                name.paint.maskFilter = BlurMaskFilter(radius, BlurMaskFilter.Blur.NORMAL)
                code.paint.maskFilter = BlurMaskFilter(radius, BlurMaskFilter.Blur.NORMAL)
                price.paint.maskFilter = BlurMaskFilter(radius, BlurMaskFilter.Blur.NORMAL)
                change.paint.maskFilter = BlurMaskFilter(radius, BlurMaskFilter.Blur.NORMAL)
                // The placeholder item receives a sample symbol and industry, so the blurred row
                // has text and the price and change lines below have numbers to format.
                item.symbol = Symbol().apply {
                    this.lastClose = 30.0
                    this.price = 20.0
                    this.name = "平安银行"
                    this.code = "100005"
                }
                item.industry = "默认蒙版"
            } else {
                industry.paint.maskFilter = null
                name.paint.maskFilter = null
                code.paint.maskFilter = null
                price.paint.maskFilter = null
                change.paint.maskFilter = null
            }
            // Name and code are set only when a symbol exists; otherwise a recycled row keeps its
            // previous text.
            item.symbol?.let {
                name.setText(it.name)
                code.setText(it.code)
            }
            industry.setText(item.industry)
            // A missing symbol makes both values 0.0. The change stays 0.0 whenever lastClose is
            // 0, so no division by zero happens; otherwise it is getChang's result divided by
            // lastClose.
            val lastClose = item.symbol?.lastClose ?: 0.0
            val currentPrice = item.symbol?.price ?: 0.0
            price.setText(QuoteUtils.getPrice(currentPrice, 2))
            var changePct = 0.0
            if (lastClose != 0.0) {
                val s = QuoteUtils.getChang(currentPrice, lastClose)
                changePct = s / lastClose
            }
            change.setText(changePct.toRate())
            // Price and change share one colour that BUtils.getColor picks from changePct.
            val color = BUtils.getColor(requireContext(), changePct)
            change.setTextColor(color)
            price.setTextColor(color)
        }) {
            // The divider is hidden on the last row only; with 3 rows, rows 0 and 1 show it and
            // row 2 does not.
            override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
                super.onBindViewHolder(holder, position)
                if (holder is ItemHolder<*>) {
                    holder.itemView.findViewById<View>(R.id.hy_chance_divider)?.let {
                        it.visibility = if (position < itemCount - 1) View.VISIBLE else View.GONE
                    }
                }
            }
        }.apply {
            setLoadMoreEnable(false)
            // A tap on a placeholder row (id 0) shows a toast and stops. Other rows open
            // StockDetailActivity for the symbol's market and code, and nothing happens when the
            // symbol is null.
            setOnItemClickListener { _, _, position, _ ->
                val chance = chanceAdapter?.getItem(position) as SelectionBean?
                if (chance!!.id == 0) {
                    toast("无权限")
                    return@setOnItemClickListener
                }
                chance.symbol?.let {
                    StockDetailActivity.start(requireContext(), BaseStock(it.market, it.code))
                }
            }
        }
        rvChance.adapter = chanceAdapter
    }

    /**
     * The flipper is rebuilt with at most the first three picks. Each pick becomes a one-line,
     * ellipsized 14sp TextView with 10dp side padding, and a tap opens its url titled with the
     * pick's title; with 5 picks only 3 views are added.
     */
    private fun updateDailyFeature(list: List<DailyPicks>) {
        requireView().findViewById<ViewFlipper>(R.id.vf_hy_home_feature).removeAllViews()
        val padding = UIUtils.dp2px(requireContext(), 10f)
        list.forEachIndexed { index, dailyPicks ->
            if (index < 3) {
                val view = TextView(requireContext()).apply {
                    text = dailyPicks.title
                    textSize = 14f
                    setTextColor(UIUtils.getColorByAttr(context, R.attr.hy_home_daily_feature_text))
                    maxLines = 1
                    ellipsize = TextUtils.TruncateAt.END
                    setPadding(padding, 0, padding, 0)
                    setOnClickListener {
                        WebActivity.startWebActivity(requireContext(), dailyPicks.url, dailyPicks.title)
                    }
                }
                requireView().findViewById<ViewFlipper>(R.id.vf_hy_home_feature)
                    .addView(view)
            }
        }
    }

    /**
     * 复盘开始日期：当前时间往前推5天
     */
    private fun getCheckedCycleDate(): String {
        // The result is the start date for requestRecordReviewList, as a "yyyy-MM-dd" string.
        var startTimeMills = DateTimeUtils.getCurrentTime()
        // 24 * 3600 * 1000 is 86,400,000 and fits in Int. Multiplying by 5L promotes the product
        // to Long, giving 432,000,000 ms subtracted from the current time.
        startTimeMills -= 24 * 3600 * 1000 * 5L
        val startDate: String = DateTimeUtils.convertToDate(startTimeMills, "yyyy-MM-dd")
        return startDate
    }

    /**
     * Each call clears any running animation, sets the in and out animations, shows the next title
     * and reposts itself after 3000, so the flipper keeps rotating until the task is cancelled.
     */
    private fun switchDailyFeature() {
        requireView().findViewById<ViewFlipper>(R.id.vf_hy_home_feature).apply {
            clearAnimation()
            setInAnimation(context, R.anim.index_switch_in)
            setOutAnimation(context, R.anim.index_switch_out)
            showNext()
        }
        post(switchDailyFeatureTask, 3000)
    }

    /**
     * The same Runnable instance is passed to both post and cancel, so a cancel finds the pending
     * task.
     */
    private val switchDailyFeatureTask = Runnable { switchDailyFeature() }

    /**
     * The view model requests are fired in sequence, then each tab refreshes. Tabs not yet created
     * are skipped by ?.. An exception is logged and the requests after it in the list are not
     * made.
     */
    private fun refreshAll() {
        try {
            homeViewModel.getNewMsgNumber()
            homeViewModel.requestBannerList()
            homeViewModel.requestDailyFeature()
            homeViewModel.requestRecordReviewList(getCheckedCycleDate())
            homeViewModel.requestInvestChanceList()
            homeViewModel.requestLiveList()
            homeViewModel.requestUnReadNum()
            hyInfo24Fragment?.refresh()
            hyInfoVideoFragment?.refresh()
            hyInfoFocusNewsFragment?.refresh()
        } catch (e: Exception) {
            LogUtils.DEBUG.e("VersionViewModel", e.message)
        }
    }

    /**
     * 复盘列表
     */
    private fun setRecordReviews(list: List<RecordReview>) {
        // The review rows are cleared and inflated again on every emission.
        requireView().findViewById<LinearLayout>(R.id.ll_hy_home_review).removeAllViews()
        list.forEachIndexed { index, item ->
            val view = LayoutInflater.from(requireContext()).inflate(R.layout.item_hy_record_review, null)
            val name = view.findViewById<TextView>(R.id.tv_hy_rr_name)
            val code = view.findViewById<TextView>(R.id.tv_hy_rr_code)
            val changePct = view.findViewById<TextView>(R.id.tv_hy_rr_change_pct)
            val recommendTime = view.findViewById<TextView>(R.id.tv_hy_rr_recommend_time)
            val recommendDesc = view.findViewById<TextView>(R.id.tv_hy_rr_recommend_reason)
            val divider = view.findViewById<View>(R.id.hy_rr_divider)
            val arrowMore = view.findViewById<ImageView>(R.id.iv_hy_rr_more)
            val layoutRecommend = view.findViewById<View>(R.id.ll_hy_rr_layout)

            item.symbol?.let {
                name.text = it.name
                code.text = it.code
            }
            // Index 0 gets the medal icon and index 1 the second icon. Every later index, not only
            // 2, gets the third icon, drawn at the name's right edge.
            val rankRes = when (index) {
                0 -> UIUtils.getResourceIdByAttr(mActivity, R.attr.hy_home_ranking_medal)
                1 -> UIUtils.getResourceIdByAttr(mActivity, R.attr.hy_home_ranking_two)
                else -> UIUtils.getResourceIdByAttr(mActivity, R.attr.hy_home_ranking_three)
            }
            name.setCompoundDrawablesWithIntrinsicBounds(0, 0, rankRes, 0)

            // highestGain may arrive with or without "%". It is stripped for the numeric value
            // that picks the colour, and the label appends "%" and collapses a doubled one: "5.2"
            // becomes "5.2%", and "5.2%" becomes "5.2%%" and then "5.2%".
            val colorId = BUtils.getColor(requireContext(), item.highestGain.replace("%","").inDouble())
            changePct.text = "${item.highestGain}%".replace("%%", "%")
            changePct.setTextColor(colorId)

            // Without a recommend date only the "推荐" suffix is shown; otherwise the date is
            // reformatted to month and day in front of it.
            recommendTime.text = (if(item.recommendDate == null) "" else DateTimeUtils.formatDate(
                item.recommendDate,
                "yyyy-MM-dd",
                "MM月dd日"
            )
                ) + "推荐"
            recommendDesc.text = item.intro
            // Only the row at index 2 hides its divider; any other index shows one.
            divider.visibility = if (index == 2) View.GONE else View.VISIBLE
            // The whole row opens the stock detail for its symbol; a null symbol makes the tap do
            // nothing.
            view.setOnClickListener {
                item.symbol?.let {
                    StockDetailActivity.start(requireContext(), BaseStock(it.market, it.code))
                }
            }
            try {
                // 推荐理由被省略时才显示展开箭头
                recommendDesc.post {
                    val layout = recommendDesc.layout
                    val lineCount = recommendDesc.lineCount
                    val ellipsized = layout != null && lineCount > 0 && layout.getEllipsisCount(lineCount - 1) > 0
                    arrowMore.visibility = if (ellipsized) View.VISIBLE else View.GONE
                }
            } catch (e: Exception) {
                LogUtils.DEBUG.e(e.message)
            }
            // A tap toggles the reason between one line and unlimited lines and turns the arrow
            // between 0 and 180 degrees. Any starting maxLines other than Int.MAX_VALUE expands on
            // the first tap.
            layoutRecommend.setOnClickListener {
                if (recommendDesc.maxLines == Int.MAX_VALUE) {
                    recommendDesc.maxLines = 1
                    arrowMore.rotation = 0f
                } else {
                    recommendDesc.maxLines = Int.MAX_VALUE
                    arrowMore.rotation = 180f
                }
            }
            requireView().findViewById<LinearLayout>(R.id.ll_hy_home_review).addView(view)
        }
    }

    /**
     * Builds one live page that spans the full screen width. Theme, introduction, status, time and
     * title are filled from the LiveTeacher, and a tap routes by status.
     */
    private fun createLivePager(info: LiveTeacher): View {
        val view = LayoutInflater.from(requireContext()).inflate(R.layout.item_hy_home_live_notice, null)
        val screenSize = UIUtils.getScreenRect(requireContext())
        val width = screenSize.width()
        val lp = ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT)
        view.layoutParams = lp
        val status = view.findViewById<LinearLayout>(R.id.ll_hy_ln_status)
        val tvStatus = view.findViewById<TextView>(R.id.tv_hy_ln_status)
        val teacherIcon = view.findViewById<ImageView>(R.id.iv_hy_ln_img)
        val teacherTitle = view.findViewById<TextView>(R.id.tv_hy_ln_teacher_title)
        val teacherName = view.findViewById<TextView>(R.id.tv_hy_ln_teacher)
        val lnTime = view.findViewById<TextView>(R.id.tv_hy_live_time)
        val lnTitle = view.findViewById<TextView>(R.id.tv_hy_live_title)
        val lnTitleContent = view.findViewById<TextView>(R.id.tv_hy_live_content)
        val divider = view.findViewById<View>(R.id.hy_live_notice_divider)
        // An empty or null theme clears the title and hides the divider beneath it.
        if("" == info.theme || null == info.theme){
            lnTitle.text = ""
            divider.visibility = View.GONE
        }else{
            lnTitle.text = info.theme
            divider.visibility = View.VISIBLE
        }
        // An empty or null introduction shows the fallback text; otherwise the introduction is
        // prefixed with a label.
        if("" == info.introduction || null == info.introduction){
            lnTitleContent.text = "暂无"
        }else{
            lnTitleContent.text = "老师简介：" + info.introduction
        }
        teacherTitle.text = info.personalTag
        teacherName.text = info.name
        // Status 1 shows the in-progress badge with a live icon and hides the time. Status 2 shows
        // the announcement badge without an icon, plus beginDate. Any other status hides both, and
        // the title is replaced by info.title only when titleType is 1 or 2.
        when(info.status){
            1 -> {
                status.visibility = View.VISIBLE
                status.setBackgroundResource(R.drawable.bg_live_special_notice_yellow)
                tvStatus.text = getString(R.string.home_live_in_progress)
                tvStatus.setCompoundDrawablesWithIntrinsicBounds(UIUtils.getDrawableByAttr(requireContext(), R.attr.hy_big_view_live), null, null, null)
                // 设置 drawableLeft 和文本之间的padding
                tvStatus.compoundDrawablePadding = UIUtils.dp2px(requireContext(), 2f)
                lnTime.visibility = View.GONE
            }
            2 -> {
                status.visibility = View.VISIBLE
                status.setBackgroundResource(R.drawable.bg_live_special_notice_purple)
                tvStatus.text = getString(R.string.home_live_announce_advance)
                tvStatus.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
                // 设置 drawableLeft 和文本之间的padding
                tvStatus.compoundDrawablePadding = UIUtils.dp2px(requireContext(), 0f)
                lnTime.visibility = View.VISIBLE
                lnTime.text = info.beginDate
            }
            else -> {
                status.visibility = View.GONE
                lnTime.visibility = View.GONE
                if(info.titleType == 2){
                    lnTitle.text = info.title
                }else if(info.titleType == 1){
                    lnTitle.text = info.title
                }
            }
        }
        // A null header is passed as an empty string. The bitmap is applied through runOnUiThread,
        // so the callback thread does not matter, and it is skipped when mActivity is null.
        BitmapLoader.downloadImage(info.header ?: "", object : BitmapLoader.HttpImageResponseAdapter() {
            override fun onSuccess(imageUrl: String?, bitmap: android.graphics.Bitmap?) {
                mActivity?.runOnUiThread { teacherIcon.setImageBitmap(bitmap) }
            }
        })

        // Statuses 1 and 2 open the live room built from liveId and liveRoomId, titled with the
        // theme. Any other status opens the BaseFragmentActivity screen 71333 with the teacher's
        // id and ucId as "arg" and "arg_two".
        view.setOnClickListener {
            when(info.status){
                1, 2 ->{
                    LiveClassWebActivity.startLiveClassWebActivity(
                        requireContext(),
                        AppManager.getLiveRoomUrl(
                            1,
                            info.liveId.toString(),
                            info.liveRoomId.toString()
                        ),
                        info.theme,
                        true
                    )
                }

                else ->{
                    val argument = Bundle().apply {
                        this.putInt("arg", info.id)
                        this.putInt("arg_two", info.ucId)
                    }
                    BaseFragmentActivity.start(requireContext(), 71333, argument)
                }
            }
        }
        return view
    }

    /**
     * The tab indicator spreads titles evenly (adjust mode) and uses a line that wraps each
     * title's width. Tapping a title sets the bottom pager's item, and ViewPagerHelper.bind makes
     * pager scrolls move the indicator.
     */
    private fun initMagicIndicator() {
        val commonNavigator = CommonNavigator(mActivity).apply {
            setScrollPivotX(0.65f)
            isAdjustMode = true
            adapter = object : CommonNavigatorAdapter() {
                // The tab count comes from titleList, so the titles and the fragments list must
                // stay the same length.
                override fun getCount(): Int = titleList.size

                override fun getTitleView(context: Context, index: Int): IPagerTitleView {
                    return SimplePagerTitleView(context).apply {
                        text = titleList[index]
                        normalColor = Color.GRAY
                        selectedColor = Color.BLACK
                        setOnClickListener {
                            requireView().findViewById<ViewPager>(R.id.vp_home_bottom).currentItem = index
                        }
                    }
                }

                override fun getIndicator(context: Context): IPagerIndicator {
                    return LinePagerIndicator(context).apply {
                        mode = LinePagerIndicator.MODE_WRAP_CONTENT
                    }
                }
            }
        }
        requireView().findViewById<MagicIndicator>(R.id.magic_indicator).navigator = commonNavigator
        ViewPagerHelper.bind(requireView().findViewById<MagicIndicator>(R.id.magic_indicator), requireView().findViewById<ViewPager>(R.id.vp_home_bottom))
    }

    /**
     * Both carousels stop together; an adapter not yet created is skipped.
     */
    private fun stopAutoScroll() {
        bannerAdapter?.stopAutoScroll()
        liveAdapter?.stopAutoScroll()
    }

    /**
     * Both carousels restart together; a banner adapter that is still null, before any banners
     * arrive, is skipped.
     */
    private fun startAutoScroll() {
        bannerAdapter?.startAutoScroll()
        liveAdapter?.startAutoScroll()
    }

    /**
     * Auto-scroll resumes when the fragment is shown.
     */
    override fun onFragmentShown(isInitDone: Boolean) {
        super.onFragmentShown(isInitDone)
        startAutoScroll()
    }

    /**
     * Auto-scroll pauses while the fragment is hidden.
     */
    override fun onFragmentHidden(isInitDone: Boolean) {
        super.onFragmentHidden(isInitDone)
        stopAutoScroll()
    }

    /**
     * The view model is told status 0 on resume and carousel scrolling restarts.
     */
    override fun onResume() {
        super.onResume()
        homeViewModel.setFragmentStatus(0)
        startAutoScroll()
    }

    /**
     * Scrolling stops whenever the fragment pauses, matching the restart in onResume.
     */
    override fun onPause() {
        super.onPause()
        stopAutoScroll()
    }

    /**
     * The view model is told status 1 on stop.
     */
    override fun onStop() {
        super.onStop()
        homeViewModel.setFragmentStatus(1)
    }

    /**
     * Reports status 2, cancels the pending daily-pick switch, ends the refresh thread,
     * unregisters both local receivers after super.onDestroy and stops both carousels.
     */
    override fun onDestroy() {
        homeViewModel.setFragmentStatus(2)
        cancel(switchDailyFeatureTask)
        // The refresh thread ends with the page, so it stops requesting and holding it.
        refreshThread?.onDestroy()
        super.onDestroy()
        mRegister?.unregisterLocal()
        mViewPagerHeightRegister?.unregisterLocal()
        stopAutoScroll()
    }

    companion object {
        private const val TIME_LOOP = 3_000L
    }


}
