/*
 * Runs the home screen: initLayout binds views and builds the view helpers, then initData creates
 * a HomePagerPresenter, wires each section and finally calls refreshAll. The presenter answers
 * through the HomePagerContract callbacks (onUpdate…), and most of them hand the view change to
 * post instead of touching views directly. Pull-to-refresh and MessageEvent type 2 both go through
 * refreshAll, which asks the presenter for every section and the child HomeInfoFragment for its
 * own reload. Living-list heads are cached in LivingPresenter's shared cache, which onDestroyView
 * clears, while tool images use this fragment's own bitmapCache. EventBus registration lasts from
 * onAttach to onDetach.
 */
package com.cyvivio.app.main.home

import android.animation.ValueAnimator
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.Pair
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.cyvivio.R
import com.cyvivio.app.base.BaseFragment
import com.cyvivio.app.base.recycler.AbsRecyclerAdapterKt
import com.cyvivio.app.base.recycler.DividerItemDecoration
import com.cyvivio.app.base.recycler.SpaceItemDecoration
import com.cyvivio.app.entity.BaseStock
import com.cyvivio.app.main.index.IndexPermissionUtils
import com.cyvivio.app.main.info.activity.HKInfoContentActivity
import com.cyvivio.app.main.info.activity.InfoActivity
import com.cyvivio.app.main.info.activity.SpecialInfoContentActivity
import com.cyvivio.app.main.info.bean.InfoTabItemBean
import com.cyvivio.app.main.info.bean.InfoTitlesBean
import com.cyvivio.app.main.info.fragment.HomeInfoFragment
import com.cyvivio.app.main.market.activity.StockDetailActivity
import com.cyvivio.app.main.market.chart.utils.IndexMathTool
import com.cyvivio.app.main.market.feature.AllLivingActivity
import com.cyvivio.app.main.market.feature.CustomerServiceLivingActivity
import com.cyvivio.app.main.market.feature.EmojiHelper
import com.cyvivio.app.main.market.feature.FutureIndexWarningActivity
import com.cyvivio.app.main.market.feature.TodayLivingActivity
import com.cyvivio.app.main.market.feature.entity.DataShow
import com.cyvivio.app.main.market.feature.entity.LcType
import com.cyvivio.app.main.market.feature.entity.LcTypeLives
import com.cyvivio.app.main.market.feature.entity.Living
import com.cyvivio.app.main.market.feature.entity.LivingFlow
import com.cyvivio.app.main.market.feature.presenter.LivingPresenter
import com.cyvivio.app.main.market.feature.presenter.NewTabRecyclerViewHelper
import com.cyvivio.app.main.market.feature.presenter.SjStrategyPresenter
import com.cyvivio.app.main.market.quotation.CleanTimer
import com.cyvivio.app.main.market.quotation.SimpleStock
import com.cyvivio.app.main.market.quotation.StockType
import com.cyvivio.app.main.market.widget.NewNestedScrollView
import com.cyvivio.app.main.optional.presenter.NewOptionalPresenter
import com.cyvivio.app.main.search.activity.SearchActivity
import com.cyvivio.app.main.user.activity.LoginActivity
import com.cyvivio.app.main.user.bean.GetGiftInfo
import com.cyvivio.app.main.web.activity.BarrichClassWebActivity
import com.cyvivio.app.main.web.activity.WebActivity
import com.cyvivio.app.widget.RoundCornerImageView
import com.cyvivio.app.widget.UnderlineTextView
import com.cyvivio.app.widget.dialog.GetPermissionDialog
import com.cyvivio.common.AccountUtil
import com.cyvivio.common.AppUtil
import com.cyvivio.common.Constant
import com.cyvivio.common.SubscribeUtils
import com.cyvivio.common.SwipeRefreshAdapter
import com.cyvivio.common.ThemeUtil
import com.cyvivio.common.event.MessageEvent
import com.velvono.common.IRefresh
import com.velvono.util.BitmapLoader
import com.velvono.util.DateTimeUtils
import com.velvono.util.NumberUtils
import com.velvono.util.UIUtils

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 首页界面
 */
class HomePagerFragment : BaseFragment(), HomePagerContract {

    /**
     * Assigned in initLayout; initLivingRecyclerView configures it later, so initLayout must run
     * first.
     */
    private lateinit var livingRecyclerView: RecyclerView
    /**
     * Created by initLivingRecyclerView; onUpdateLiving and the item click listener dereference it
     * with !!, so it must exist before the presenter reports living data.
     */
    private var livingAdapter: AbsRecyclerAdapterKt<Living>? = null
    /**
     * Its current text is also read back by the warning click handler in addListener to decide
     * which FutureIndexWarningActivity mode to open.
     */
    private var mWarnRecentlyMsgView: TextView? = null
    private var mWarnRecentlyMsgTimeView: TextView? = null
    private var mWarnRecentlyLayout: LinearLayout? = null
    private lateinit var nestedScrollView: NewNestedScrollView
    private var mSwipeRefreshAdapter: SwipeRefreshAdapter? = null
    /**
     * Child fragment added once in initInfoFragment; refreshAll asks it to reload alongside the
     * presenter.
     */
    private var mInfoFragment: HomeInfoFragment? = null
    /**
     * Receives the same presenter in initPresenter and is fed tabs and lists by onUpdateLcTypes
     * and onUpdateLcTypeLives.
     */
    private var mHotVideoHelper: HotVideoHelper? = null

    private var bannerArrowView: ImageView? = null
    private var bannerView: ImageView? = null
    /**
     * Kept so onDestroyView can cancel the infinitely repeating arrow animation.
     */
    private var bannerArrowAnimator: ValueAnimator? = null
    private var searchInputView: View? = null
    private var needHideLayout: View? = null
    /**
     * Drives the tool tab strip and its list; built in initTools from an anonymous Creator.
     */
    private var toolTabRecyclerViewHelper: NewTabRecyclerViewHelper<InfoTitlesBean, InfoTabItemBean>? =
        null
    private var dataShowHelper: HomeDataShowHelper? = null
    private var livingFlowHelper: HomeLivingFlowHelper? = null
    /**
     * Set in initPresenter; refreshAll uses it with !!, so refreshAll must not run before
     * initPresenter.
     */
    var presenter: HomePagerPresenter? = null
    /**
     * Keyed by tool image URL and used only by the tool list binder; a key whose stored value is
     * null counts as a miss, so that URL is downloaded again on the next bind.
     */
    private val bitmapCache = mutableMapOf<String, Bitmap?>()

    override fun initLayout(view: View) {
        searchInputView = view.findViewById(R.id.search_et_input_id)
        livingRecyclerView = view.findViewById(R.id.barrich_class_recycler_view_id)
        nestedScrollView = view.findViewById(R.id.home_nested_scroll_view_id)
        mWarnRecentlyLayout = view.findViewById(R.id.home_warn_recently_layout_id)
        mWarnRecentlyMsgView = view.findViewById(R.id.home_warn_recently_msg_id)
        mWarnRecentlyMsgTimeView = view.findViewById(R.id.home_warn_recently_msg_time_id)
        mHotVideoHelper = HotVideoHelper(
            mActivity, view,
            view.findViewById(R.id.home_hot_video_recycler_view_id)
        )
        needHideLayout = view.findViewById(R.id.home_need_hide_layout_id)

        val srl = view.findViewById<SwipeRefreshLayout>(R.id.home_swipe_refresh_layout_id)
        // The refresh callback turns the spinner on explicitly and then reloads every section
        // through refreshAll.
        mSwipeRefreshAdapter = SwipeRefreshAdapter(srl, Handler(Looper.getMainLooper())) {
            srl.isRefreshing = true
            refreshAll()
        }


        bannerView = view.findViewById(R.id.home_banner_id)
        bannerArrowView = view.findViewById(R.id.home_banner_arrow_id)
        UIUtils.setViewHeightBy(bannerView, 5.0142856f)

        // Deferred with post so the arrow animation is created after initLayout returns, not
        // inside it.
        post { startBannerArrowAnimation() }

        livingFlowHelper = HomeLivingFlowHelper(requireContext(), view)

        // The layout is hidden (GONE, so it takes no space) whenever AccountUtil.isChecking
        // reports true for this context, and shown otherwise.
        needHideLayout?.let {
            it.visibility = if (AccountUtil.isChecking(it.context)) View.GONE else View.VISIBLE
        }
    }

    /**
     * Order matters: initPresenter comes first because the tool creator and refreshAll both reach
     * the presenter, and refreshAll is last so every view and helper exists before any reply
     * arrives.
     */
    override fun initData() {
        CleanTimer.getInstance().setMarketId(2002, -1)

        // Puts a BaseStock of StockType.HK_00001 into the shared Constant.METHOD_STOCK_TL holder
        // before any screen is opened from here.
        Constant.METHOD_STOCK_TL.set(BaseStock(StockType.HK_00001))

        initPresenter()
        initFeatureMenuView()
        initLivingRecyclerView()
        initDataShow()
        initTools()
        initInfoFragment()
        addListener()
        refreshAll()
    }

    private fun initPresenter() {
        // One presenter instance is shared by this fragment and the hot-video helper.
        val presenter = HomePagerPresenter(this)
        this.presenter = presenter
        mHotVideoHelper?.presenter = presenter
    }

    private fun initFeatureMenuView() {
        // The menu reports two positions; only position1 == 0 is handled, and position2 selects
        // one of five items, while any other value does nothing.
        HomeMenuHelper(requireContext()).inflate(view) { position1, position2 ->
            if (position1 == 0) {
                when (position2) {
                    0 -> {
                        //特色功能1
                        requireContext().startActivity(
                            Intent(
                                requireContext(),
                                AllLivingActivity::class.java
                            )
                        )
                    }
                    1 -> //特色功能2
                        jumpStockDetailActivity(0)
                    2 -> {
                        //特色功能3
                        val permission = IndexPermissionUtils.getIndexPermission(context, IndexMathTool.SKILL_ZXCP)
                        if (permission == 2) {
                            // 单独一个功能过期
                            LoginActivity.startActivity(context)
                        } else if (permission == 0) {
                            SubscribeUtils.showSubscribeDialog(context, view)
                        } else {
                            jumpStockDetailActivity(1)
                        }
                    }
                    3 -> {
                        //特色功能4
                        val permission = IndexPermissionUtils.getIndexPermission(context, "主战系统")
                        if (permission == 2) {
                            // 单独一个功能过期
                            LoginActivity.startActivity(context)
                        } else if (permission == 0) {
                            SubscribeUtils.showSubscribeDialog(context, view)
                        } else {
                            jumpStockDetailActivity(2)
                        }
                    }
                    4 -> {
                        //特色功能5: 在线服务
                        CustomerServiceLivingActivity.start(requireContext())
                    }
                    else -> {
                    }
                }
            }
        }
    }

    /**
     * indexType is 0, 1 or 2 from the first three menu items; it picks the strategy built by
     * SjStrategyPresenter.newType, which is given the day-K cycle and stored in
     * Constant.METHOD_FIW_TL before StockDetailActivity is started.
     */
    private fun jumpStockDetailActivity(indexType: Int) {
        val skill = SjStrategyPresenter.Companion.newType("", 629136L, indexType)
        // Uses the first optional stock when there is one, otherwise a SimpleStock with market
        // 1001 and code "000001".
        val simpleStock = NewOptionalPresenter.getHelper().findFirstStock() ?: SimpleStock(1001, "000001")
        skill.klineCycleId = R.id.chart_day_k
        Constant.METHOD_FIW_TL.set(skill)
        StockDetailActivity.startMethod(context, BaseStock(simpleStock.marketId, simpleStock.code),
            629136L)
    }

    private fun initLivingRecyclerView() {
        // Nested scrolling is turned off and the list starts with an empty ArrayList that
        // onUpdateLiving later replaces wholesale.
        livingRecyclerView.isNestedScrollingEnabled = false
        livingRecyclerView.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        livingAdapter = object : AbsRecyclerAdapterKt<Living>(requireContext(), R.layout.item_home_living, ArrayList(),
            {  view: View, living: Living, i: Int ->
                val livingTitleView = view.findViewById<TextView>(R.id.living_title_id)!!
                val livingTimeView = view.findViewById<TextView>(R.id.living_time_id)!!
                val livingContentView = view.findViewById<TextView>(R.id.living_content_id)!!
                val livingHeadView = view.findViewById<RoundCornerImageView>(R.id.living_head_id)!!
                val livingHeadMarkView = view.findViewById<ProgressBar>(R.id.living_head_mark_id)!!

                livingTitleView.text = living.teacherName
                livingTimeView.text = LivingPresenter.formatTime(living.pushTime.toLong())
                livingContentView.text = EmojiHelper.transform(requireContext(), living.message ?: "")
                // The progress mark is shown only on work days; INVISIBLE rather than GONE keeps
                // its space so the head layout does not shift.
                livingHeadMarkView.visibility = if (DateTimeUtils.isWorkDay()) View.VISIBLE else View.INVISIBLE
                // A header URL is looked up in LivingPresenter's cache first; on a miss it is
                // downloaded, stored back into that cache and applied through post. An empty
                // header leaves the image view unchanged.
                if (!TextUtils.isEmpty(living.header)) {
                    val bitmap = LivingPresenter.get(living.header)
                    if (bitmap != null) {
                        livingHeadView.setImageBitmap(bitmap)
                    } else {
                        BitmapLoader.downloadImage(living.header,
                            object : BitmapLoader.HttpImageResponseAdapter() {
                                override fun onSuccess(url: String?, bitmap: Bitmap?) {
                                    if (bitmap != null) {
                                        LivingPresenter.put(url!!, bitmap)
                                        post {
                                            livingHeadView.setImageBitmap(bitmap)
                                        }
                                    }
                                }
                            })
                    }
                }
                // A head tap acts only when living.bigCoffee is true; otherwise it does nothing,
                // while a tap on the rest of the row opens TodayLivingActivity through the item
                // click listener.
                livingHeadView.setOnClickListener {
                    // 点击头像直接跳转到大咖主页
                    if (living.bigCoffee) {
                        AppUtil.jumpGreatMasterActivity(context, living)
                    }
                }
            }) {}
        // The position i is looked up in the adapter's current list, so the row opens whatever
        // item the latest setList placed there.
        livingAdapter!!.setOnItemClickListener { _: AdapterView<*>?, _: View?, i: Int, _: Long ->
            TodayLivingActivity.start(requireContext(), livingAdapter!!.getItem(i)!!)
        }
        val color = UIUtils.getColorByAttr(context, R.attr.home_living_divide)
        livingRecyclerView.addItemDecoration(DividerItemDecoration(color, UIUtils.dp2px(context, 1f)))
        livingRecyclerView.adapter = livingAdapter
    }

    private fun initDataShow() {
        dataShowHelper = HomeDataShowHelper(requireContext(), requireView().findViewById(R.id.home_data_show_root_layout_id))
    }

    private fun initTools() {
        // The creator supplies tab views, colours, the list adapter and decoration to
        // NewTabRecyclerViewHelper; its requestTabContentList sends the tab id to the presenter,
        // and the reply comes back through onUpdateToolsList, which calls updateContent.
        val creator = object : NewTabRecyclerViewHelper.Creator<InfoTitlesBean, InfoTabItemBean> {
            override fun createTabView(index: Int, data: InfoTitlesBean): UnderlineTextView {
                val tab = UnderlineTextView(context)
                val layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT)
                // Each tab gets a 15dp end margin and a fixed underline size of 5dp by 3dp,
                // converted with dp2px.
                layoutParams.marginEnd = UIUtils.dp2px(context, 15f)
                tab.layoutParams = layoutParams
                tab.gravity = Gravity.CENTER
                tab.text = data.name
                tab.setStretchMode(2)
                tab.setFixedSize(UIUtils.dp2px(context, 5f), UIUtils.dp2px(context, 3f))
                return tab
            }

            override fun createParams(): NewTabRecyclerViewHelper.P {
                val underlineChecked = UIUtils.getColorByAttr(context, R.attr.underline_default_checked)
                val textDefault = UIUtils.getColorByAttr(context, R.attr.home_tool_title_default)
                val textChecked = UIUtils.getColorByAttr(context, R.attr.home_tool_title_checked)
                val divideColor = UIUtils.getColorByAttr(context, R.attr.home_tool_divide)
                // Arguments passed in order: default and checked text colours, two zeros, the
                // checked underline colour and the divider colour, all read from theme attributes.
                return NewTabRecyclerViewHelper.P(
                    textDefault, textChecked, 0, 0,
                    underlineChecked, divideColor
                )
            }

            override fun createAdapter(): AbsRecyclerAdapterKt<InfoTabItemBean> {
                val adapter = object : AbsRecyclerAdapterKt<InfoTabItemBean>(requireContext(), R.layout.item_home_tools, ArrayList(), { view: View, data: InfoTabItemBean, position: Int ->
                    val titleView = view.findViewById<TextView>(R.id.tool_title_id)!!
                    val dataView = view.findViewById<TextView>(R.id.tool_time_id)!!
                    val headView = view.findViewById<ImageView>(R.id.tool_head_id)

                    titleView.text = data.title
                    // Reformats the time string from "yyyy-MM-dd HH:mm:ss" to "yyyy.MM.dd -
                    // HH:mm:ss".
                    dataView.text = DateTimeUtils.formatDate(
                        data.time,
                        "yyyy-MM-dd HH:mm:ss", "yyyy.MM.dd - HH:mm:ss"
                    )
                    // The tag records which URL this recycled row currently wants, so a late
                    // download only sets the bitmap when the tag still matches. For example, if a
                    // row rebinds from URL A to URL B while A is loading, A's result is cached but
                    // not shown.
                    headView.setTag(R.id.tool_head_id, data.img)
                    // A null img skips all loading, so the row keeps whatever image it last
                    // showed.
                    if (data.img != null) {
                        val bitmap = bitmapCache[data.img]
                        if (bitmap != null) {
                            headView.setImageBitmap(bitmap)
                        } else {
                            BitmapLoader.downloadImage(data.img, object : BitmapLoader.HttpImageResponseAdapter() {
                                override fun onSuccess(url: String?, bitmap: Bitmap?) {
                                    headView.post {
                                        if (bitmap != null && url == headView.getTag(R.id.tool_head_id)) headView.setImageBitmap(bitmap)
                                        // The cache is written inside headView.post, on the main
                                        // thread; the URL is stored even when the bitmap is null.
                                        bitmapCache[url!!] = bitmap
                                    }
                                }

                                // A failed download shows R.mipmap.tool1 without checking the tag.
                                override fun onError(description: String?, e: Throwable?) {
                                    headView.post {
                                        // 加载失败时直接显示默认图片
                                        headView.setImageResource(R.mipmap.tool1)
                                    }
                                }
                            })
                        }
                    }
                }) {
                }

                // 工具点击
                adapter.setOnItemClickListener { parent, view, position, id ->
                    val toolData = adapter.getItem(position)!!
                    // Items with a non-empty strId open HKInfoContentActivity with
                    // SpecialInfoContentActivity as the target class; all other items use the
                    // default start.
                    if (!TextUtils.isEmpty(toolData.strId)) {
                        HKInfoContentActivity.startActivity(context, toolData, SpecialInfoContentActivity::class.java)
                    } else HKInfoContentActivity.startActivity(context, toolData)
                }
                return adapter
            }

            override fun initRecyclerView(recyclerView: RecyclerView) {
                // Only the last SpaceItemDecoration argument is non-zero, 10dp converted with
                // dp2px.
                recyclerView.addItemDecoration(SpaceItemDecoration(0, 0, 0, UIUtils.dp2px(context, 10f)))
            }

            override fun requestTabContentList(index: Int, tabData: InfoTitlesBean) {
                tabData?.let {
                    // The tab id is converted with NumberUtils.toInt before it is sent as the tool
                    // list request.
                    presenter?.requestToolDataList(NumberUtils.toInt(it.id))
                }
            }
        }
        this.toolTabRecyclerViewHelper = NewTabRecyclerViewHelper(
            requireContext(), requireView().findViewById(R.id.tool_hor_scroll_view_id),
            requireView().findViewById(R.id.tool_hor_tab_layout_id),
            requireView().findViewById(R.id.tool_recycler_view_id),
            creator
        )
    }

    /**
     * Builds the child fragment with the "what" argument set to false and "what1" set to true,
     * then adds it under the tag "info"; commitAllowingStateLoss does not throw if state has
     * already been saved. Each call adds a new instance, and only initData calls it.
     */
    private fun initInfoFragment() {
        mInfoFragment = HomeInfoFragment()
        val bundle = Bundle()
        bundle.putBoolean("what", false)
        bundle.putBoolean("what1", true)
        mInfoFragment!!.arguments = bundle
        childFragmentManager.beginTransaction().add(R.id.home_info_layout_id, mInfoFragment!!, "info").commitAllowingStateLoss()
    }

    private fun addListener() {
        // setNeedInterceptPush(true) is called on every scroll change and false once scrolling
        // stops; reaching the bottom does nothing.
        nestedScrollView.setOnScrollBottomListener(object : NewNestedScrollView.OnScrollBottomListener {
            override fun onScrollStopped(view: View?, scrollY: Int) {
                setNeedInterceptPush(false)
            }

            override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
                setNeedInterceptPush(true)
            }

            override fun onScrollBottom(view: View?, l: Int, t: Int, oldl: Int, oldt: Int) {

            }
        })

        searchInputView!!.setOnClickListener {
            SearchActivity.start(context)
        }

        // Without "yx-zbyj" permission (result 0) the subscribe dialog opens. Otherwise mark is 1
        // when the warning text is empty or the placeholder and 0 for a real message, and mark xor
        // 1 is passed: placeholder gives 1 xor 1 = 0, a real message gives 0 xor 1 = 1.
        val jumpSyzb = View.OnClickListener {
            if (SubscribeUtils.getFunPermission(context, "yx-zbyj") == 0) {
                SubscribeUtils.showSubscribeDialog(context, view)
            } else {
                val msg = mWarnRecentlyMsgView!!.text.toString()
                var mark = 1
                // Must match the placeholder string set in onUpdateRecentlyMessage exactly, or a
                // screen with no warnings would be treated as having one.
                if (!TextUtils.isEmpty(msg) && !TextUtils.equals("当前没有预警信息，立即去设置", msg)) {
                    mark = 0
                }
                FutureIndexWarningActivity.start(context, mark xor 1)
            }
        }

        // Always opens mode 0, the same mode jumpSyzb picks when no warning text is shown.
        val jumpQuery = View.OnClickListener {
            FutureIndexWarningActivity.start(context, 0)
        }

        view?.findViewById<View>(R.id.fiw_iv_id)?.setOnClickListener(jumpSyzb)
        view?.findViewById<View>(R.id.fiw_top_setting_id)?.setOnClickListener(jumpQuery)
        mWarnRecentlyMsgView!!.setOnClickListener(jumpSyzb)
        mWarnRecentlyMsgTimeView!!.setOnClickListener(jumpSyzb)
        // Background drawable follows the theme: the black variant when ThemeUtil.isBlackTheme is
        // true.
        mWarnRecentlyLayout?.let {
            it.setBackgroundResource(
                if (ThemeUtil.isBlackTheme(context)) R.drawable.layer_shape_conner_r6_p10_tb_black else R.drawable.layer_shape_conner_r6_p10_tb
            )
        }
        // The "more" links are looked up by id, and each listener is attached only if its view
        // exists in this layout.
        val livingTitleMore = view?.findViewById<TextView>(R.id.barrich_class_title_more_id)
        val infoTitleMore = view?.findViewById<TextView>(R.id.home_info_title_more_id)
        val infoCheckMore = view?.findViewById<TextView>(R.id.home_info_check_more_id)
        val videoMore = view?.findViewById<TextView>(R.id.home_hot_video_more_id)
        val toolMore = view?.findViewById<TextView>(R.id.tool_more_id)
        livingTitleMore?.setOnClickListener {
            requireContext().startActivity(
                Intent(
                    requireContext(),
                    AllLivingActivity::class.java
                )
            )
        }
        videoMore?.setOnClickListener {
            val barrichClassUrl = AccountUtil.getH5ServerCompleteUrl(context, "/classes.html")
            BarrichClassWebActivity.startBarrichClassWebActivity(requireContext(), barrichClassUrl)
        }
        infoTitleMore?.setOnClickListener {
            // The info title link and the check-more link both open InfoActivity with 10, while
            // the tool link uses 11.
            InfoActivity.start(context, 10)
        }
        infoCheckMore?.setOnClickListener {
            InfoActivity.start(context, 10)
        }
        toolMore?.setOnClickListener {
            InfoActivity.start(context, 11)
        }
        bannerView?.setOnClickListener {
            // Banner tap: permission 0 for "yx-gppk" shows the subscribe dialog on mMyRootView;
            // any other value opens the statistics H5 page in WebActivity with an empty title.
            if (SubscribeUtils.getFunPermission(mActivity, "yx-gppk") == 0) {
                SubscribeUtils.showSubscribeDialog(mActivity, mMyRootView)
            } else {
                val statisticsUrl = AccountUtil.getH5AdServerUrl(context, "/quantitative-statistics.html")
                WebActivity.startWebActivity(context, statisticsUrl, "")
            }
        }
        livingFlowHelper?.setOnTouchListener()
        livingFlowHelper?.setOnClickingListener()
    }

    /**
     * Called from initData, the swipe-refresh callback and MessageEvent type 2; presenter!! throws
     * if initPresenter has not run yet.
     */
    private fun refreshAll() {
        presenter!!.requestAll()
        mInfoFragment?.request()
    }

    override fun onUpdateLcTypes(list: List<LcType>, code: Int, message: String?) {
        post {
            mHotVideoHelper?.setTabList(list)
        }
    }

    override fun onUpdateLcTypeLives(list: List<LcTypeLives>, type: Int, code: Int, message: String?) {
        post {
            mHotVideoHelper?.setList(list)
        }
    }

    override fun onUpdateLiving(list: List<Living>, code: Int, message: String?) {
        // setList replaces the whole living list with the presenter's result.
        post { livingAdapter!!.setList(list) }
    }

    override fun onUpdateRecentlyMessage(pair: Pair<String, String>) {
        post {
            // pair.first is the warning time, reformatted from "yyyy-MM-dd HH:mm:ss" to
            // "yyyy.MM.dd - HH:mm".
            mWarnRecentlyMsgTimeView?.text = DateTimeUtils.formatDate(
                pair.first,
                "yyyy-MM-dd HH:mm:ss", "yyyy.MM.dd - HH:mm"
            )
            // A second value that is empty or the literal text "null" becomes the placeholder
            // prompt, which the click handler in addListener compares against.
            val message =
                if ("null" == pair.second || "" == pair.second) {
                    "当前没有预警信息，立即去设置"
                } else {
                    pair.second
            }
            mWarnRecentlyMsgView?.text = message
        }
    }

    override fun onUpdateDataShowList(
        list: List<DataShow>,
        time: String,
        resultCode: Int,
        resultMsg: String?
    ) {
        post {
            dataShowHelper?.updateView(
                list,
                time,
                resultCode,
                resultMsg
            )
        }
    }

    override fun onUpdateToolTabList(list: List<InfoTitlesBean>, code: Int, message: String?) {
        // Titles are shown only for a non-empty list with code 0; any other result clears the tab
        // strip by passing an empty list.
        if (list.isNotEmpty() && code == 0) {
            post { toolTabRecyclerViewHelper?.updateTitle(list) }
        } else {
            toolTabRecyclerViewHelper?.updateTitle(emptyList())
        }
    }

    override fun onUpdateToolsList(list: List<InfoTabItemBean>, indexType: Int, code: Int, message: String?) {
        post {
            toolTabRecyclerViewHelper?.updateContent(list)
        }
    }

    override fun onUpdateCourseList(list: List<LivingFlow>, code: Int, message: String?) {
        // Only the first LivingFlow is used, and only when the list is non-empty and code is 0.
        if (list.isNotEmpty() && code == 0) {
            val livingFlow = list[0]
            post {
                // The teacher id must be non-zero and both begin and end dates non-empty;
                // otherwise the living-flow view is left as it was.
                if (livingFlow.teacherId != 0 && !TextUtils.isEmpty(livingFlow.beginDate)
                    && !TextUtils.isEmpty(livingFlow.endDate)
                ) {
                    // A Living is built from the flow with bigCoffee fixed to false and handed to
                    // the helper together with this fragment's handler, then the time window is
                    // applied with updateTimeAndRefresh.
                    livingFlowHelper?.onUpdateLivingFlowData(
                        Living(
                            livingFlow.teacherId,
                            livingFlow.name,
                            header = livingFlow.header,
                            bigCoffee = false
                        ),
                        handler
                    )
                    livingFlowHelper?.updateTimeAndRefresh(livingFlow.beginDate, livingFlow.endDate)
                }
            }
        }
    }

    override fun onGettingGift(giftInfo: GetGiftInfo?, code: Int, message: String?) {
        // A null gift ends here; an empty or null product list shows nothing either.
        if (giftInfo == null) return
        post {
            val productList = giftInfo.giftProductList
            if (productList?.isEmpty() == false) {
                // mark means the first product's ttl is 0, and mark1 means its productName is
                // non-empty.
                val mark: Boolean = productList[0].ttl == 0
                val mark1: Boolean = productList[0].productName.isNotEmpty()
                // Case order: a ttl above 0 with a name on first login shows the longest text, the
                // same without first login shows only the product grant, and any other first login
                // shows the plain trial text. For example, ttl 30 with name "X" and no first login
                // gives "获得X选股池30日使用权限".
                if (!mark && mark1 && giftInfo.isFirstLogin) {
                    GetPermissionDialog(requireContext(), "获得15日使用版，" + (productList[0].productName + "选股池") + (productList[0].ttl.toString() + "日使用权限")).show()
                } else if (!mark && mark1) {
                    GetPermissionDialog(requireContext(), "获得" + (productList[0].productName + "选股池") + (productList[0].ttl.toString() + "日使用权限")).show()
                } else if (giftInfo.isFirstLogin) {
                    GetPermissionDialog(requireContext(), "获得15日试用版").show()
                }
            }
        }
    }

    override fun onFragmentShown(isInitDone: Boolean) {
        super.onFragmentShown(isInitDone)
        startAutoScroll()
    }

    override fun onFragmentHidden(isInitDone: Boolean) {
        super.onFragmentHidden(isInitDone)
        stopAutoScroll()
    }

    /**
     * Delivered on the main thread: type 2 reloads every section, type 10 rebinds the living rows,
     * and any other type is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: MessageEvent) {
        when (event.type) {
            2 ->
                refreshAll()
            10 ->
                livingAdapter?.notifyDataSetChanged()
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Registered here and unregistered in onDetach, so events can still arrive after
        // onDestroyView while the fragment stays attached.
        EventBus.getDefault().register(this)
    }

    override fun onResume() {
        super.onResume()
        startAutoScroll()
    }

    override fun onPause() {
        super.onPause()
        stopAutoScroll()
    }

    override fun onDetach() {
        super.onDetach()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Clears the shared LivingPresenter image cache, stops the living-flow helper and cancels the
     * infinite arrow animator, then drops the reference so a later view starts with a fresh one.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        stopAutoScroll()
        LivingPresenter.clear()
        livingFlowHelper?.cancel()
        bannerArrowAnimator?.cancel()
        bannerArrowAnimator = null

    }

    override fun getLayoutResource(): Int {
        return R.layout.fragment_home_pager
    }

    /**
     * Animates an offset from 0 to 15dp and back again (REVERSE, INFINITE, 1s per pass, 1s start
     * delay). rightMargin = 20dp − offset, so the arrow swings between 20dp and 5dp from the right
     * edge; for example, offset 15dp gives a 5dp margin.
     */
    private fun startBannerArrowAnimation() {
        val arrowWidth = UIUtils.dp2px(context, 15f)
        val arrowMargin = UIUtils.dp2px(context, 20f)
        val animator = ValueAnimator.ofInt(0, arrowWidth)
        animator.duration = 1000
        animator.repeatMode = ValueAnimator.REVERSE
        animator.repeatCount = ValueAnimator.INFINITE
        animator.addUpdateListener { animation ->
            val offset = animation.animatedValue as Int
            val params = bannerArrowView!!.layoutParams as FrameLayout.LayoutParams
            params.rightMargin = arrowMargin - offset
            // Reassigning layoutParams makes the new margin take effect on each frame.
            bannerArrowView!!.layoutParams = params
        }
        animator.startDelay = 1000
        animator.start()
        bannerArrowAnimator = animator
    }

    /**
     * Public entry that refreshes only the recent warning; the reply arrives in
     * onUpdateRecentlyMessage.
     */
    fun refreshIndexWarningInfo() {
        presenter?.requestRecentlyMessage()
    }

    private fun startAutoScroll() {
    }

    private fun stopAutoScroll() {
    }
}
