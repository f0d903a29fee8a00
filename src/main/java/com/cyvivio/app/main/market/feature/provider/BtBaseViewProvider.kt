/*
 * Base provider for the broker tracking screen: it inflates a stock header, a collapsible
 * today/phase summary block, a day-cycle radio group and a ViewSwitcher that holds two rank
 * fragments. onViewCreated binds the views and listeners. initData then builds the two fragments
 * through the abstract factory methods and adds them into the switcher's children. Presenter
 * callbacks carry a checkKey that is compared with a key built from brokerId, defaultStock and the
 * current params, so responses for an older selection are dropped. Matching results are written to
 * the views inside Runnables passed to post. Which sort params object is used depends on which tab
 * currently shows its underline.
 */
package com.cyvivio.app.main.market.feature.provider

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import android.widget.ViewSwitcher
import androidx.appcompat.app.AppCompatActivity
import com.cyvivio.R
import com.cyvivio.app.base.AbstractViewProvider
import com.cyvivio.app.entity.BaseStock
import com.cyvivio.app.main.market.entity.Field
import com.cyvivio.app.main.market.feature.entity.BtBroker
import com.cyvivio.app.main.market.feature.entity.BtBrokerRank
import com.cyvivio.app.main.market.feature.entity.BtQueryStock
import com.cyvivio.app.main.market.feature.entity.BtSeatRank
import com.cyvivio.app.main.market.feature.entity.BtSymbolBrokerCalc
import com.cyvivio.app.main.market.feature.entity.BtSymbolRank
import com.cyvivio.app.main.market.feature.fragment.BtBaseRankFragment
import com.cyvivio.app.main.market.feature.fragment.BtBrokerSeatDetailFragment
import com.cyvivio.app.main.market.feature.presenter.BrokerTrackingContract
import com.cyvivio.app.main.market.feature.presenter.BrokerTrackingPresenter
import com.cyvivio.app.main.market.quotation.StockType
import com.cyvivio.app.widget.UnderlineTextView
import com.cyvivio.common.BUtils
import com.cyvivio.common.ThemeUtil
import com.velvono.util.DelayInterval
import com.velvono.util.LogUtils
import com.velvono.util.QuoteUtils
import com.velvono.util.UIUtils

/**
 * 经纪商追踪 - 通用ViewProvider
 */
abstract class BtBaseViewProvider(context: Context, parentView: ViewGroup?)
    : AbstractViewProvider(context, parentView),
        BrokerTrackingContract,
        BrokerTrackingContract.IRequestSort{

    /**
     * Goes into the symbol-calc and seat-rank check keys; it stays 0 unless a subclass assigns it.
     */
    protected var brokerId: Int = 0

    /**
     * Shown or hidden with VISIBLE/GONE by openCloseTabView; its visibility is the only record of
     * whether the block is open.
     */
    private var todayPhaseLayout: View? = null                                  //今日和阶段层部分布局

    protected var mStockNameView: TextView? = null                              //股票名称
    protected var mStockCodeView: TextView? = null                              //股票代码

    private var mSearchView: ImageView? = null                                  //搜索按钮

    protected var mTodayBrokerNumView: TextView? = null                         //经纪商个数：今日
    protected var mPhaseBrokerNumView: TextView? = null                         //经纪商个数：阶段

    private var openCloseTabView: TextView? = null                              //打开&收缩布局的tab

    //今日
    protected var todayTrackingView: TextView? = null                           //今日委托跟踪标题
    protected var todayTrackingSideView: TextView? = null                       //今日跟踪旁边的标题
    protected var todayTrackingSide2View: TextView? = null                      //今日跟踪旁边的标题2
    protected var todayTrackingValueView: TextView? = null                      //今日跟踪旁边的值

    protected var todayBlock1Value1: TextView? = null                           //今日-方块1的买最大委托价格
    protected var todayBlock1Value2: TextView? = null                           //今日-方块1的卖最大委托价格

    protected var todayBlock2Value1: TextView? = null                           //今日-方块2的买占比
    protected var todayBlock2Value2: TextView? = null                           //今日-方块2的卖占比

    protected var todayBlock3Value1: TextView? = null                           //今日-方块3的买委托数
    protected var todayBlock3Value2: TextView? = null                           //今日-方块3的卖委托数

    //阶段
    protected var phaseEntrustView: TextView? = null                            //阶段委托跟踪标题
    protected var phaseEntrustSideView: TextView? = null                        //阶段跟踪旁边的标题
    protected var phaseEntrustSide2View: TextView? = null                       //阶段跟踪旁边的标题2
    protected var phaseEntrustValueView: TextView? = null                       //阶段跟踪旁边的值

    protected var phaseBlock1Value1: TextView? = null                           //阶段-方块1的买最大委托价格
    protected var phaseBlock1Value2: TextView? = null                           //阶段-方块1的卖最大委托价格

    protected var phaseBlock2Value1: TextView? = null                           //阶段-方块2的买占比
    protected var phaseBlock2Value2: TextView? = null                           //阶段-方块2的卖占比

    protected var phaseBlock3Value1: TextView? = null                           //阶段-方块3的买委托数
    protected var phaseBlock3Value2: TextView? = null                           //阶段-方块3的卖委托数

    /**
     * Child 0 holds the rank fragment and child 1 the seat detail fragment. displayedChild also
     * decides which fragment onCycleButtonClicked puts into loading state.
     */
    protected var brokerSwitcher: ViewSwitcher? = null                          //左右两个fragment的容器view
    /**
     * Whether this tab's underline is visible is the selected-tab state that getRankParams,
     * request and isLeftRank read.
     */
    protected var brokerPhaseRankingView: UnderlineTextView? = null             //阶段经纪商追踪的tab
    protected var brokerSeatDetailView: UnderlineTextView? = null               //经纪商席位明细的tab

    //list fragment
    protected var mBaseRankFragment: BtBaseRankFragment<*>? = null
    protected var mSeatDetailFragment: BtBaseRankFragment<*>? = null

    private var loadingView: View? = null                                       //最外层的loading view

    /**
     * Throttles cycle-button taps: a click dispatches only when beyond() returns true.
     */
    private val clickInterval = DelayInterval(300)                              //300毫秒点击间隔
    protected var presenter: BrokerTrackingPresenter? = null

    //默认选中的股票
    protected val defaultStock: BaseStock = StockType.HK_BS_00001

    /**
     * isTW and language hold these defaults only until onViewCreated overwrites them from
     * ThemeUtil.
     */
    protected var isTW = true
    protected var language = "zh-Hant"

    //经纪商名称
    protected var brokerName = ""

    //统计的最近天数
    protected var dayCount = 5

    companion object {
        const val TAG = "BtBase"                  //总log
        const val TAG1 = "BtCheckStock"           //股票相关log
        const val TAG2 = "BtCheckBroker"          //经纪商相关log
    }

    /**
     * 经纪商排名的请求参数1
     */
    private val globalRankParams1 = BrokerTrackingContract.RankParams("all_count", false, 0, 50, 5, "zh-Hant")

    /**
     * 经纪商排名的请求参数2
     */
    private val globalRankParams2 = BrokerTrackingContract.RankParams("all_count", false, 0, 50, dayCount, language)

    /**
     * Inflated with a null root, so the layout root's LayoutParams are not resolved against a
     * parent here.
     */
    override fun onCreateView(inflater: LayoutInflater): View {
        return inflater.inflate(R.layout.item_broker_tracking_base, null)
    }

    /**
     * Both globalRankParams objects were built at construction time, before the context language
     * was read, so the language is copied into them here. The presenter is also created here, with
     * this provider as its contract.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        isTW = ThemeUtil.isTW(context)
        language = ThemeUtil.getLanguageForParams(context)
        globalRankParams1.language = language
        globalRankParams2.language = language
        presenter = BrokerTrackingPresenter(this)

        mSearchView = view.findViewById(R.id.search_id)
        mStockNameView = view.findViewById(dz.astock.huiyang.R.id.stock_name_id)
        mStockCodeView = view.findViewById(dz.astock.huiyang.R.id.stock_code_id)

        mTodayBrokerNumView = view.findViewById(R.id.today_broker_num_id)
        mPhaseBrokerNumView = view.findViewById(R.id.phase_broker_num_id)
        openCloseTabView = view.findViewById(R.id.bt_open_close_id)

        todayPhaseLayout = view.findViewById(R.id.bt_today_phase_layout_id)

        //初始化今日相关
        todayTrackingView = view.findViewById(R.id.bt_today_tracking_title_id)
        todayTrackingSideView = view.findViewById(R.id.bt_today_tracking_title_side_id)
        todayTrackingSide2View = view.findViewById(R.id.bt_today_total_num_title_id)
        todayTrackingValueView = view.findViewById(R.id.bt_today_total_num_id)
        todayBlock1Value1 = view.findViewById(R.id.bt_today_block1_value1_id)
        todayBlock1Value2 = view.findViewById(R.id.bt_today_block1_value2_id)
        todayBlock2Value1 = view.findViewById(R.id.bt_today_block2_value1_id)
        todayBlock2Value2 = view.findViewById(R.id.bt_today_block2_value2_id)
        todayBlock3Value1 = view.findViewById(R.id.bt_today_block3_value1_id)
        todayBlock3Value2 = view.findViewById(R.id.bt_today_block3_value2_id)

        //初始化阶段相关
        phaseEntrustView = view.findViewById(R.id.bt_phase_entrust_title_id)
        phaseEntrustSideView = view.findViewById(R.id.bt_phase_entrust_title_side_id)
        phaseEntrustSide2View = view.findViewById(R.id.bt_phase_entrust_total_num_title_id)
        phaseEntrustValueView = view.findViewById(R.id.bt_phase_entrust_total_num_id)
        phaseBlock1Value1 = view.findViewById(R.id.bt_phase_entrust_block1_value1_id)
        phaseBlock1Value2 = view.findViewById(R.id.bt_phase_entrust_block1_value2_id)
        phaseBlock2Value1 = view.findViewById(R.id.bt_phase_entrust_block2_value1_id)
        phaseBlock2Value2 = view.findViewById(R.id.bt_phase_entrust_block2_value2_id)
        phaseBlock3Value1 = view.findViewById(R.id.bt_phase_entrust_block3_value1_id)
        phaseBlock3Value2 = view.findViewById(R.id.bt_phase_entrust_block3_value2_id)

        //两个表格
        brokerSwitcher = view.findViewById(R.id.bt_view_switcher_id)
        brokerPhaseRankingView = view.findViewById(R.id.bt_phase_ranking_tab_id)
        brokerSeatDetailView = view.findViewById(R.id.bt_broker_seat_detail_tab_id)
        loadingView = view.findViewById(dz.astock.huiyang.R.id.loading_layout_id)

        //初始化文字的shader
        val defaultStart = UIUtils.getColorByAttr(context, R.attr.underline_default_start)
        val defaultEnd = UIUtils.getColorByAttr(context, R.attr.underline_default_end)
        val textCheckedColor = UIUtils.getColorByAttr(context, R.attr.broker_tracking_tab_normal)
        val textNoCheckedColor = UIUtils.getColorByAttr(context, R.attr.broker_tracking_tab_checked)
        // The ranking tab starts underlined, which matches the switcher's initial child 0. Both
        // tabs share the same shader and colors; only the underline visibility tells them apart.
        brokerPhaseRankingView!!.setUnderlineVisible(true)
        brokerPhaseRankingView!!.setShader(defaultStart, defaultEnd)
        brokerPhaseRankingView!!.setTextColorList(textCheckedColor, textNoCheckedColor)

        brokerSeatDetailView!!.setUnderlineVisible(false)
        brokerSeatDetailView!!.setShader(defaultStart, defaultEnd)
        brokerSeatDetailView!!.setTextColorList(textCheckedColor, textNoCheckedColor)

        //初始化radio group
        val radioGroup = view.findViewById<View>(R.id.bt_cycle_day_group_id)
        // The layout must declare bt_cycle_day_group_id as a RadioGroup, or this cast throws.
        initRadioGroup(view, radioGroup as RadioGroup)

        //初始化其余listener
        initListener()
    }

    /**
     * A new selection fires the checked-change listener, which always dispatches. Tapping the
     * button that is already checked fires no checked change, so the click listener covers that
     * case and dispatches only when clickInterval.beyond() returns true. Either way
     * clickRadioButtonImpl reloads for the chosen period.
     */
    private fun initRadioGroup(view: View, radioGroup: RadioGroup) {
        radioGroup.setOnCheckedChangeListener { group, checkId ->
            clickInterval.beyond()
            clickRadioButtonImpl(checkId)
        }
        val listener = object: View.OnClickListener {
            override fun onClick(v: View?) {
                if (clickInterval.beyond()) CheckId(v!!.id)
            }
            private fun CheckId(checkId: Int) {
                clickRadioButtonImpl(checkId)
            }
        }
        view.findViewById<RadioButton>(R.id.cycle_today_id).setOnClickListener(listener)
        view.findViewById<RadioButton>(R.id.cycle_day5_id).setOnClickListener(listener)
        view.findViewById<RadioButton>(R.id.cycle_day10_id).setOnClickListener(listener)
        view.findViewById<RadioButton>(R.id.cycle_day20_id).setOnClickListener(listener)
        view.findViewById<RadioButton>(R.id.cycle_day30_id).setOnClickListener(listener)
    }

    /**
     * Wires the collapse toggle, the two table tabs and the search entry points. It must run after
     * every view is bound, because each listener dereferences its view with !!.
     */
    private fun initListener() {
        //是否收缩上层布局
        openCloseTabView!!.setOnClickListener {
            // Collapsing sets the block to GONE so the tables below take its space. The arrow
            // drawable moves from the top slot to the bottom slot.
            if (todayPhaseLayout!!.visibility == View.VISIBLE) {//展开情况下，点击收缩
                todayPhaseLayout!!.visibility = View.GONE
                openCloseTabView!!.setText(R.string.bt_open)
                openCloseTabView!!.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.mipmap.icon_arrow_close)
                // The flag is true on this collapse path, and that is the only case in which
                // onOpenCloseTabClicked refreshes the visible fragment's left adapter.
                onOpenCloseTabClicked(true)
            } else {//收缩情况下，点击展开
                todayPhaseLayout!!.visibility = View.VISIBLE
                openCloseTabView!!.setText(R.string.bt_close)
                openCloseTabView!!.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.icon_arrow_open, 0, 0)
                onOpenCloseTabClicked(false)
            }
        }

        //两个表格的tab切换
        brokerPhaseRankingView!!.setOnClickListener {
            // Underline and displayedChild are changed together. getRankParams chooses its params
            // object from the underline, so the two must not drift apart.
            brokerPhaseRankingView!!.setUnderlineVisible(true)
            brokerSeatDetailView!!.setUnderlineVisible(false)
            brokerSwitcher!!.displayedChild = 0
            onBrokerRankingClicked()
        }
        brokerSeatDetailView!!.setOnClickListener {
            brokerPhaseRankingView!!.setUnderlineVisible(false)
            brokerSeatDetailView!!.setUnderlineVisible(true)
            brokerSwitcher!!.displayedChild = 1
            onBrokerSeatDetailClicked()
        }

        //搜索点击
        val searchListener = object : View.OnClickListener {
            override fun onClick(v: View?) {
                onSearchButtonClicked(v!!)
            }
        }
        // The search icon, the stock name and the stock code all share one listener, so each of
        // them opens the same search hook.
        mSearchView!!.setOnClickListener(searchListener)
        mStockNameView!!.setOnClickListener(searchListener)
        mStockCodeView!!.setOnClickListener(searchListener)
    }

    /**
     * Resets both summary blocks to "--", then creates the two fragments from the subclass
     * factories. They are attached only when the context is an AppCompatActivity; otherwise the
     * fragments exist but are never added.
     */
    override fun initData() {
        //clean status
        cleanBlockValue(true)

        //创建两个fragment
        mBaseRankFragment = createBaseRankFragment()
        mSeatDetailFragment = createSeatDetailFragment()

        //创建对应的id
        val baseRankFragmentLayoutId = createBaseRankLayoutId()
        val seatFragmentLayoutId = createSeatDetailLayoutId()

        if (context is AppCompatActivity) {
            mBaseRankFragment!!.arguments = createBundle()
            mSeatDetailFragment!!.arguments = createBundle()

            mBaseRankFragment!!.setRequestSortListener(this)
            mSeatDetailFragment!!.setRequestSortListener(this)

            // The switcher needs at least two children. Their ids are replaced with the subclass
            // ids so that the fragment transaction can find these containers. The ids must be
            // unique in the activity's view hierarchy.
            brokerSwitcher!!.getChildAt(0).id = baseRankFragmentLayoutId
            brokerSwitcher!!.getChildAt(1).id = seatFragmentLayoutId
            (context as AppCompatActivity).supportFragmentManager.beginTransaction()
                    .add(baseRankFragmentLayoutId, mBaseRankFragment!!)
                    .add(seatFragmentLayoutId, mSeatDetailFragment!!)
                    .commitAllowingStateLoss()
        }
    }

    /**
     * Does nothing unless the flag is true. It then refreshes the left adapter of whichever
     * fragment isLeftRank points to, and needs that fragment and its leftAdapter to exist.
     */
    private fun onOpenCloseTabClicked(opening: Boolean) {
        if (opening) {
            if (isLeftRank()) mBaseRankFragment?.leftAdapter!!.notifyDataSetChanged()
            else mSeatDetailFragment?.leftAdapter!!.notifyDataSetChanged()
        }
    }

    /**
     * Maps each button to a day count: today gives 1, the others give 5, 10, 20 or 30. Any other
     * id is ignored.
     */
    private fun clickRadioButtonImpl(checkId: Int) {
        when (checkId) {
            R.id.cycle_today_id -> onCycleButtonClicked(1)
            R.id.cycle_day5_id -> onCycleButtonClicked(5)
            R.id.cycle_day10_id -> onCycleButtonClicked(10)
            R.id.cycle_day20_id -> onCycleButtonClicked(20)
            R.id.cycle_day30_id -> onCycleButtonClicked(30)
        }
    }

    /**
     * The count is stored before request() so that the request and every check key built
     * afterwards see the new period. Only the phase block is cleared, because the today key always
     * uses 1 day. Loading is shown on the fragment that is currently displayed.
     */
    protected open fun onCycleButtonClicked(dayCount: Int) {
        this.dayCount = dayCount
        request()

        cleanBlockValue(false)
        showLoadingView()
        if (brokerSwitcher!!.displayedChild == 0) mBaseRankFragment?.setLoadingState()
        else mSeatDetailFragment?.setLoadingState()
    }

    /**
     * No-op hook; subclasses decide what a tap on the search icon, name or code does.
     */
    protected open fun onSearchButtonClicked(v: View) {}

    /**
     * By default only marks the fragment as loading; subclasses may override this to also issue a
     * request.
     */
    protected open fun onBrokerRankingClicked() {
        mBaseRankFragment?.setLoadingState()
    }

    protected open fun onBrokerSeatDetailClicked() {
        mSeatDetailFragment?.setLoadingState()
    }

    /**
     * 清除数值
     */
    protected fun cleanBlockValue(cleanToday: Boolean) {
        // The today values are cleared only when cleanToday is true; the phase values are always
        // cleared. The total-value colors go back to the neutral title color because the result
        // callbacks recolor them from their values.
        val titleColor = UIUtils.getColorByAttr(context, R.attr.broker_tracking_title)

        //clean today
        if (cleanToday) {
            todayTrackingValueView?.text = "--"
            todayBlock1Value1?.text = "--"
            todayBlock1Value2?.text = "--"
            todayBlock2Value1?.text = "--"
            todayBlock2Value2?.text = "--"
            todayBlock3Value1?.text = "--"
            todayBlock3Value2?.text = "--"
            todayTrackingValueView?.setTextColor(titleColor)
        }

        //clean phase
        phaseEntrustValueView?.text = "--"
        phaseBlock1Value1?.text = "--"
        phaseBlock1Value2?.text = "--"
        phaseBlock2Value1?.text = "--"
        phaseBlock2Value2?.text = "--"
        phaseBlock3Value1?.text = "--"
        phaseBlock3Value2?.text = "--"
        phaseEntrustValueView?.setTextColor(titleColor)
    }

    /**
     * 获取经纪商排名所对应的基本参数
     */
    override fun getRankParams(): BrokerTrackingContract.RankParams {
        // dayCount is written into both objects before one is chosen. The ranking tab's underline
        // selects params1; otherwise params2 is returned.
        globalRankParams1.dayCount = dayCount
        globalRankParams2.dayCount = dayCount
        return if (brokerPhaseRankingView!!.isUnderlineVisible()) globalRankParams1
        else globalRankParams2
    }

    /**
     * 委托追踪（单支股票）
     */
    override fun onSymbolBrokerCalcReceived(list: List<BtSymbolBrokerCalc>?, checkKey: String?, code: Int, message: String?, needKline: Boolean) {
        // Only the first list element is used. The today key uses count 1 and the phase key uses
        // dayCount. For example, with brokerId 7, market M and code C they are "7|M|C|1" and
        // "7|M|C|5". A key that matches neither just hides the loading view.
        LogUtils.DEBUG.d(TAG, "今日/阶段委托追踪，checkKey=$checkKey，needKline=$needKline")

        if (list == null) throw NullPointerException()
        // On an empty list or a non-zero code, the loading view is hidden and the blocks keep
        // their "--" or previous values.
        if (list.isEmpty() || code != 0) {
            hideLoadingView()
            return
        }

        val data = list[0]
        val today = getSymbolBrokerCalcCheckKey(1)
        val phase = getSymbolBrokerCalcCheckKey(dayCount)
        if (checkKey == today) {//今日
            hideLoadingView()
            post(object : Runnable {
                override fun run() {
                    val list = calculateData(data)
                    // With needKline, the total slot shows changePct with 2 decimals and a "%"
                    // suffix, colored through BUtils.getColor with 0.0 used when the value is
                    // null. Otherwise it shows the total order count from calculateData, colored
                    // from that parsed number.
                    if (needKline) {//需要显示K线数据
                        val priceChange = data.changePct
                        todayTrackingValueView?.setTextColor(BUtils.getColor(context, (priceChange?.toDouble()
                                ?: 0.0), R.attr.broker_tracking_title))
                        if (priceChange == null) todayTrackingValueView?.text = "--"
                        else todayTrackingValueView?.text = QuoteUtils.getPrice(priceChange.toDouble(), 2) + "%"

                    } else {
                        todayTrackingValueView?.text = list[0]
                        todayTrackingValueView?.setTextColor(BUtils.getColor(context, list[0].toDouble(), R.attr.broker_tracking_title))
                    }
                    todayBlock1Value1?.text = list[1]
                    todayBlock1Value2?.text = list[2]
                    todayBlock2Value1?.text = list[3]
                    todayBlock2Value2?.text = list[4]
                    todayBlock3Value1?.text = list[5]
                    todayBlock3Value2?.text = list[6]
                }
            })

            // When dayCount is 1, the today and phase keys are equal, so one response fills both
            // blocks.
            if (checkKey == phase) doUpdatePhaseSymbolBrokerCalc(data, needKline)
        } else if (checkKey == phase) {//阶段
            hideLoadingView()
            doUpdatePhaseSymbolBrokerCalc(data, needKline)
        } else {
            hideLoadingView()
        }
    }

    /**
     * 阶段委托追踪（单支股票）
     */
    private fun doUpdatePhaseSymbolBrokerCalc(data: BtSymbolBrokerCalc, needKline: Boolean) {
        // Same layout of values as the today branch, written to the phase views. Slots 1–6 of
        // calculateData go to the three blocks in buy/sell pairs.
        post(object : Runnable {
            override fun run() {
                val list = calculateData(data)
                if (needKline) {
                    val priceChange = data.changePct
                    phaseEntrustValueView?.setTextColor(BUtils.getColor(context, (priceChange?.toDouble()
                            ?: 0.0), R.attr.broker_tracking_title))
                    if (priceChange == null) phaseEntrustValueView?.text = "--"
                    else phaseEntrustValueView?.text = QuoteUtils.getPrice(priceChange.toDouble(), 2) + "%"

                } else {
                    phaseEntrustValueView?.text = list[0]
                    phaseEntrustValueView?.setTextColor(BUtils.getColor(context, list[0].toDouble(), R.attr.broker_tracking_title))
                }
                phaseBlock1Value1?.text = list[1]
                phaseBlock1Value2?.text = list[2]
                phaseBlock2Value1?.text = list[3]
                phaseBlock2Value2?.text = list[4]
                phaseBlock3Value1?.text = list[5]
                phaseBlock3Value2?.text = list[6]
            }
        })
    }

    /**
     * 经纪商个数返回
     */
    override fun onBrokerCountReceived(count: Int, checkKey: String?, code: Int, message: String?) {}

    /**
     * 委托追踪（单支股票的经纪商数量）
     */
    override fun onSymbolCountReceived(count: Int, checkKey: String?, code: Int, message: String?) {}

    /**
     * 经纪商席位明细
     */
    override fun onSeatRankReceived(list: List<BtSeatRank>?, checkKey: String?, code: Int, message: String?) {
        // A null list or a key that no longer matches the current broker, stock and params2 is
        // ignored, so late responses cannot overwrite a newer selection.
        LogUtils.DEBUG.d(TAG, "经纪席位明细，checkKey=$checkKey，currCheckKey=${getSeatRankCheckKey()}, size=${list?.size}")
        if (list == null) return
        if (checkKey == getSeatRankCheckKey()) {
            if (list.isNotEmpty() && code == 0) {
                // The seat fragment must be a BtBrokerSeatDetailFragment here, or this cast
                // throws.
                val fragment = mSeatDetailFragment as BtBrokerSeatDetailFragment
                // Every row is stamped with the current brokerName before the list is handed on.
                for (seatRank in list) {
                    seatRank.brokerName = brokerName
                }
                doUpdateList(fragment, list, code, message)
            } else if (code == 2018) {
                post(object : Runnable {
                    override fun run() {
                        mSeatDetailFragment?.setEmptyState()
                    }
                })
            } else {
                post(object : Runnable {
                    override fun run() {
                        mSeatDetailFragment?.setErrorState()
                    }
                })
            }
        }
    }

    /**
     * 委托追踪（单支股票的经纪商排名）
     */
    override fun onSymbolRankReceived(list: List<BtSymbolRank>?, checkKey: String?, hasSymbolName: Boolean, code: Int, message: String?) {}

    /**
     * 经纪商排名
     */
    override fun onBrokerRankReceived(list: List<BtBrokerRank>?, checkKey: String?, code: Int, message: String?) {}

    /**
     * 经纪商列表返回
     */
    override fun onBrokerReceived(list: List<BtBroker>?, code: Int, message: String?) {}

    /**
     * 股票列表返回
     */
    override fun onQueryStockReceived(list: List<BtQueryStock>?, input: String?, code: Int, message: String?) {}

    /**
     * 排序请求
     */
    override fun request(sortKey: String?, ascend: Boolean) {
        // The sort key and direction go into the params object of the tab that is currently
        // selected. Before the views are bound, a null ranking view counts as the ranking tab.
        // requestSort then lets the subclass send the request.
        if (brokerPhaseRankingView == null || brokerPhaseRankingView!!.isUnderlineVisible()) {
            globalRankParams1.orderKey = sortKey
            globalRankParams1.ascend = ascend
        } else {
            globalRankParams2.orderKey = sortKey
            globalRankParams2.ascend = ascend
        }
        requestSort()
    }

    /**
     * 判断是否是在左下方排行（阶段经纪商追踪）
     */
    fun isLeftRank(): Boolean {
        // Same selection rule as request: a missing view or a visible underline means the left
        // rank table.
        return brokerPhaseRankingView == null || brokerPhaseRankingView!!.isUnderlineVisible()
    }

    /**
     * 获取经纪商排行数据唯一key
     */
    fun getBrokerRankCheckKey(): String {
        // Embeds the string form of globalRankParams1, so changing its fields can change the key.
        return "${defaultStock.marketId}|${defaultStock.code}|$globalRankParams1"
    }

    /**
     * 委托追踪（单支股票）
     */
    private fun getSymbolBrokerCalcCheckKey(dayCount: Int): String {
        // Example: brokerId 3, market M, code C and dayCount 10 give "3|M|C|10".
        return "$brokerId|${defaultStock.marketId}|${defaultStock.code}|$dayCount"
    }

    /**
     * 经纪商席位明细
     */
    private fun getSeatRankCheckKey(): String {
        // Embeds the string form of globalRankParams2, so a response built for different params no
        // longer matches the current key.
        return "$brokerId|${defaultStock.marketId}|${defaultStock.code}|$globalRankParams2"
    }

    /**
     * 委托追踪（单支股票的经纪商排名）
     */
    fun getSymbolRankCheckKey() = "$brokerId|${getRankParams()}"

    /**
     * Has three outcomes, each run through post and skipped when viewLayer is null. Code 0 with a
     * non-empty list updates the data; code 2018 with an empty list shows the empty state;
     * everything else goes to onUpdateError. For example, code 0 with an empty list fails the
     * first test and then the 2018 test, so it ends as an error. A null list throws only for code
     * 0 or 2018.
     */
    fun <T> doUpdateList(viewLayer: BtBaseRankFragment<T>?, list: List<T>?, code: Int, message: String?) {
        if (code == 0) {
            if (list == null) throw NullPointerException()
            if (!list.isEmpty()) {
                this.post(object : Runnable {
                    override fun run() {
                        if (viewLayer != null) {
                            viewLayer.onUpdateDataList(list, code, message)
                        }
                    }
                })
                return
            }
        }
        if (code == 2018) {
            if (list == null) throw NullPointerException()
            if (list.isEmpty()) {
                this.post(object : Runnable {
                    override fun run() {
                        if (viewLayer != null) {
                            viewLayer.onUpdateEmptyList(message)
                        }
                    }
                })
                return
            }
        }
        this.post(object : Runnable {
            override fun run() {
                if (viewLayer != null) {
                    viewLayer.onUpdateError(code, message)
                }
            }
        })
    }

    /**
     * A new Bundle is built for each fragment, holding Field(1, 1) under "object" and false under
     * "arg". These keys must match what the fragments read.
     */
    private fun createBundle(): Bundle {
        val bundle: Bundle = Bundle()
        val field = Field(1, 1)
        bundle.putParcelable("object", field)
        bundle.putBoolean("arg", false)
        return bundle
    }

    /**
     * 创建排名表格容器的id
     */
    protected abstract fun createBaseRankLayoutId(): Int

    /**
     * 创建经纪商席位明细表格容器的id
     */
    protected abstract fun createSeatDetailLayoutId(): Int

    /**
     * 创建排名表格
     */
    protected abstract fun createBaseRankFragment(): BtBaseRankFragment<*>

    /**
     * 创建经纪商席位明细表格
     */
    protected abstract fun createSeatDetailFragment(): BtBaseRankFragment<*>

    /**
     * Called after the sort fields are stored by request(sortKey, ascend). Subclasses issue the
     * actual sort request with getRankParams.
     */
    abstract fun requestSort()

    /**
     * Cell selections are ignored unless a subclass overrides this.
     */
    override fun <T> onItemCellSelected(view: View?, data: T, position: Int, colPosition: Int) {}

    /**
     * Returns seven strings in slot order: total, buy high, sell high, buy share, sell share, buy
     * count, sell count. For example, buy 30 of 120 and sell 20 of 0 give total "50", buy share
     * 30/120*100 formatted "25.00%", and sell share "--" because the denominator is zero. Prices
     * are formatted with 3 decimals.
     */
    protected fun calculateData(data: BtSymbolBrokerCalc): ArrayList<String> {
        val list: ArrayList<String> = ArrayList()

        list.add((data.buy_count + data.sell_count).toString())         //买委托数 + 卖委托数
        list.add(QuoteUtils.getPrice(data.buy_high.toDouble(), 3))               //买最大委托价格
        list.add(QuoteUtils.getPrice(data.sell_high.toDouble(), 3))              //卖最大委托价格
        list.add(if (data.all_buy_count != 0) {                       //买占比
            QuoteUtils.getPrice(data.buy_count.toDouble() / data.all_buy_count * 100, 2) + "%"
        } else {
            "--"
        })

        list.add(if (data.all_sell_count != 0) {                      //卖占比
            QuoteUtils.getPrice(data.sell_count.toDouble() / data.all_sell_count * 100, 2) + "%"
        } else {
            "--"
        })

        list.add(data.buy_count.toString())
        list.add(data.sell_count.toString())

        return list
    }

    /**
     * 更新经纪商个数
     */
    protected fun doUpdateCount(count: Int, currCheckKey: String?, symbolCountCheckKeyToday: String?, symbolCountCheckKeyPhase: String?, todayText: String, phaseText: String) {
        // Every "-" is removed from the label, and the count is appended inside a font tag
        // carrying the color. As with the calc keys, the today and phase keys can be equal, and in
        // that case both counts are set in one post.
        val color = UIUtils.getColorByAttr(context, R.attr.broker_tracking_count)
        if (currCheckKey == symbolCountCheckKeyToday) {
            this.post(object : Runnable {
                override fun run() {
                    val prefix = todayText.replace("-", "")
                    mTodayBrokerNumView!!.text = UIUtils.fromHtml(prefix + "<font color='$color'>" + count + "</font>")

                    if (currCheckKey == symbolCountCheckKeyPhase) {
                        val prefix = phaseText.replace("-", "")
                        mPhaseBrokerNumView!!.text = UIUtils.fromHtml(prefix + "<font color='$color'>" + count + "</font>")
                    }
                }
            })
        } else if (currCheckKey == symbolCountCheckKeyPhase) {
            this.post(object : Runnable {
                override fun run() {
                    val prefix = phaseText.replace("-", "")
                    mPhaseBrokerNumView!!.text = UIUtils.fromHtml(prefix + "<font color='$color'>" + count + "</font>")
                }
            })
        }
    }

    /**
     * Goes through post, like hideLoadingView, so presenter callbacks can call it directly.
     */
    fun showLoadingView() {
        this.post(object : Runnable {
            override fun run() {
                loadingView?.visibility = View.VISIBLE
            }
        })
    }

    /**
     * Uses INVISIBLE rather than GONE, so the overlay keeps its layout space.
     */
    fun hideLoadingView() {
        this.post(object : Runnable {
            override fun run() {
                loadingView?.visibility = View.INVISIBLE
            }
        })
    }

    /**
     * 显示左边Fragment的Loading状态，Fragment未初始化完成时延迟重试
     */
    fun showFragmentLoadingState() {
        // When the left fragment exists and reports init done, it is put into loading state only
        // if it has no rows yet. Otherwise the method reschedules itself every 500 ms until both
        // conditions hold.
        if (mBaseRankFragment != null) {
            if (mBaseRankFragment == null) throw NullPointerException()
            if (mBaseRankFragment!!.isInitDone()) {
                //现在左边Fragment没有数据，让它显示loading状态
                if (mBaseRankFragment != null && mBaseRankFragment!!.count == 0) {
                    mBaseRankFragment?.setLoadingState()
                }
                return
            }
        }
        post(500, object: Runnable {
            override fun run() {
                showFragmentLoadingState()
            }
        })
    }
}
