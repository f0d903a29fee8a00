/*
 * Shows a list of picked stocks that is refetched from HyHomeViewModel whenever the user changes
 * the period tab, the day-cycle radio button or the calendar date, and kept current by quote
 * pushes. initData wires everything in order: it observes the view model's list, installs the
 * listeners, builds the date picker and sends the first request. Each result replaces
 * tinancialWisdomInvestmentList, rebuilds indexList and re-registers the push subscription. Each
 * push mutates the symbols of the current list in place and redraws the adapter. The filter state
 * lives in period, isCalendarChecked, cycleText, cycleDays and dayTime, and request reads all of
 * them.
 */
package com.cyvivio.app.main.market.fragment

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.AdapterView
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RadioGroup
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.cyvivio.R
import com.cyvivio.app.base.BaseFragment
import com.cyvivio.app.base.recycler.AbsRecyclerAdapterKt
import com.cyvivio.app.entity.BaseStock
import com.cyvivio.app.entity.ViewItem
import com.cyvivio.app.main.home.HyHomeViewModel
import com.cyvivio.app.main.info.bean.FinancialWisdomInvestment
import com.cyvivio.app.main.market.activity.StockDetailActivity
import com.cyvivio.app.main.market.feature.widget.CustomDatePicker
import com.cyvivio.app.main.market.quotation.WebSocketContract
import com.cyvivio.app.main.market.quotation.entity.Symbol
import com.cyvivio.app.main.market.util.PushHelper
import com.cyvivio.app.main.market.util.TransferUtils
import com.cyvivio.app.widget.ScrollTabView
import com.cyvivio.common.BUtils
import com.velvono.common.OnItemSelectedListener
import com.velvono.util.DateTimeUtils
import com.velvono.util.LogUtils
import com.velvono.util.QuoteUtils
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class FinancialWisdomThrowFragment : BaseFragment() {
    companion object{
        /**
         * These three strings are the period values sent with every request; setLisenter maps tab
         * positions onto them.
         */
        private var SHORT = "short"
        private var MEDIUM = "medium"
        private var LONG = "long"
    }

    private var mDayView: TextView? = null
    private var mDayImg: ImageView? = null
    private val homeViewModel by lazy {
        ViewModelProvider(this).get(
            HyHomeViewModel::class.java
        )
    }
    /**
     * Midnight as returned by getZeroTime plus 8 * 3600 * 1000 = 28,800,000 ms (eight hours);
     * updateDate adds the same offset to a picked day, and request formats this value as the query
     * date when a calendar day is chosen.
     */
    private var dayTime = DateTimeUtils.getZeroTime(Date()) + 8 * 3600 * 1000
    private val mPattern = "yyyy/MM/dd"
    private val mPatternRequest = "yyyy-MM-dd"
    private var cycleDays = 1
    private var cycleText = ""
    /**
     * The period starts as SHORT, which is the value setLisenter also uses for tab position 0.
     */
    private var period = SHORT
    private var mDatePicker: CustomDatePicker? = null
    var tinancialWisdomInvestmentList: List<FinancialWisdomInvestment>? = null
    var tinancialWisdomInvestmentAdapter: AbsRecyclerAdapterKt<FinancialWisdomInvestment>? = null
    private var isCalendarChecked = false
    private var ai_strategy_calendar_parent_id: FrameLayout? = null
    override fun getLayoutResource(): Int {
        return R.layout.fragment_financial_wisdom_throw
    }

    override fun getPageTitle(): String {
        return "财智投"
    }

    /**
     * Finds the calendar views and builds the list adapter, then creates and starts the push
     * helper. initData later reads these views with !!, so it must run after this method.
     */
    override fun initLayout(view: View) {
        mDayView = view.findViewById(dz.astock.huiyang.R.id.ai_strategy_calendar_text_id)
        mDayImg = view.findViewById(dz.astock.huiyang.R.id.ai_strategy_calendar_id)
        ai_strategy_calendar_parent_id =
            view.findViewById(R.id.ai_strategy_calendar_parent_id)
        requireView().apply {
            val listView1 = findViewById<RecyclerView>(R.id.has_scroll_view_id)
            listView1.layoutManager = LinearLayoutManager(requireContext())
            // Each row shows the symbol's name and code, the percent change from lastClose to
            // price with its sign and two decimals, the latest price, and the pick price and pick
            // date. The text colour comes from BUtils.getColor using the change and a theme
            // attribute.
            tinancialWisdomInvestmentAdapter = object : AbsRecyclerAdapterKt<FinancialWisdomInvestment>(
                requireContext(), R.layout.item_financial_strategy_item, mutableListOf(), { v, t, _ ->
                    val nameTV = v.findViewById<TextView>(R.id.ai_strategy_stock_name_id)
                    val codeTV = v.findViewById<TextView>(R.id.ai_strategy_stock_code_id)
                    val price = v.findViewById<TextView>(R.id.tv_range)
                    val newPrice = v.findViewById<TextView>(R.id.ai_strategy_new_price_title_id)
                    val pickPrice = v.findViewById<TextView>(R.id.ai_strategy_price_title_id)
                    val date = v.findViewById<TextView>(R.id.tv_date)
                    nameTV.text = t.symbol!!.name
                    codeTV.text = t.symbol!!.code
                    val range = QuoteUtils.getChangPercent(t.symbol!!.price, t.symbol!!.lastClose)
                    val color = BUtils.getColor(
                        this@FinancialWisdomThrowFragment.context,
                        range,
                        R.attr.strategy_ai_list_other_text
                    )
                    price.text = " ${QuoteUtils.getPercentWithSign(range, 2)}"
                    price.setTextColor(color)
                    newPrice.text = QuoteUtils.getPrice(t.symbol!!.price, 2)
                    pickPrice.text = t.pickPrice
                    date.text = t.pickDate
                }) {}
            // A tap opens the detail screen with every listed stock in list order. The tapped
            // position p2 is passed so the detail screen can page through the rest.
            tinancialWisdomInvestmentAdapter!!.onItemClickListener = object : AdapterView.OnItemClickListener {
                override fun onItemClick(p0: AdapterView<*>?, p1: View?, p2: Int, p3: Long) {
                    var list = mutableListOf<BaseStock>()
                    tinancialWisdomInvestmentList!!.forEach {
                        list.add(BaseStock(it.symbol!!.market, it.symbol!!.code))
                    }
                    StockDetailActivity.start(mActivity, Bundle(), list, p2, "")
                }
            }
            listView1.adapter = tinancialWisdomInvestmentAdapter
        }
        // The helper is given the page title and the number 1, and its lifecycle is then driven
        // from onFragmentShown, onFragmentHidden and onDestroyView.
        mPushHelper = PushHelper(this, "财智投", 1)
        mPushHelper?.onCreate()
    }

    var mPushHelper: PushHelper? = null
    override fun initData() {
        // The list, indexList and the adapter are all replaced together, so rows, push
        // subscriptions and item clicks refer to the same result set.
        homeViewModel.financialWisdomInvestmentsList.observe(this, Observer {
            it?.let {
                tinancialWisdomInvestmentList = it
                indexList.clear()
                if (tinancialWisdomInvestmentList!!.isNotEmpty()) {
                    tinancialWisdomInvestmentList!!.forEach{
                        // indexList is cleared on every emission and refilled with the stocks of
                        // the current result before it is passed to getPushParameter.
                        indexList.add(BaseStock(it.symbol!!.market, it.symbol!!.code))
                    }
                    tinancialWisdomInvestmentAdapter!!.setList(tinancialWisdomInvestmentList!!)
                } else {
                    tinancialWisdomInvestmentAdapter!!.setList(tinancialWisdomInvestmentList!!)
                }
                // Registration is redone after every result, so pushes follow the rows currently
                // shown.
                mPushHelper?.clearAndRegister(getPushParameter())
            }

        })
        // cycleText is captured from the initial day text before initDatePicker overwrites
        // mDayView. Until a radio button is chosen, the query date is therefore derived from that
        // initial text.
        mDayView!!.text = (DateTimeUtils.getTime(dayTime, mPattern))
        cycleText = mDayView!!.text.toString()
        setLisenter()
        initCycleDay()
        initDatePicker()
        request()
    }

    /**
     * Every branch except the else sets cycleDays, clears the calendar and requests again. After
     * clearCalendar empties cycleText, getCheckedCycleDate computes the date from cycleDays.
     */
    private fun initCycleDay() {
        requireView().findViewById<RadioGroup>(R.id.cycle_day_group_id)
            .setOnCheckedChangeListener(object : RadioGroup.OnCheckedChangeListener {
                override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {
                    // When this flag is set, it is reset so the chosen cycle is queried instead
                    // of the picked calendar day.
                    if (isCalendarChecked) {
                        isCalendarChecked = false
                    }
                    when (checkedId) {
                        R.id.cycle_day3_id -> {//3天
                            cycleDays = 3
                            clearCalendar()
                            request()
                        }
                        R.id.cycle_day30_id -> {//30天
                            cycleDays = 30
                            clearCalendar()
                            request()
                        }
                        R.id.cycle_day10_id -> {//10天
                            cycleDays = 10
                            clearCalendar()
                            request()
                        }
                        R.id.cycle_day1_id -> {//1天
                            cycleDays = 1
                            clearCalendar()
                            request()
                        }
                        R.id.cycle_day5_id -> {//5天
                            cycleDays = 5
                            clearCalendar()
                            request()
                        }
                        else -> {
                            // An unknown id only sets cycleDays to 0 and sends no request.
                            cycleDays = 0
                        }
                    }
                }

            })
    }
    /**
     * The request is posted rather than made directly. With a picked calendar day, it sends the
     * formatted dayTime and an empty cycle date. Otherwise it sends an empty day and the cycle
     * date.
     */
    fun request() {
        post {
            if (isCalendarChecked) {
                homeViewModel.requestFinancialWisdomInvestmentsList(period, DateTimeUtils.getTime(dayTime,mPatternRequest), "")
            } else {
                homeViewModel.requestFinancialWisdomInvestmentsList(period, "", getCheckedCycleDate())
            }
        }
    }

    /**
     * 获取要查询日期
     */
    private fun getCheckedCycleDate(): String {
        // A non-empty cycleText in yyyy/MM/dd is rewritten as yyyy-MM-dd. If parsing gives null or
        // throws, the text is returned unchanged.
        if (!TextUtils.isEmpty(cycleText)) {
            try {
                val sdf1 = SimpleDateFormat(
                    mPattern,
                    Locale.getDefault()
                )
                val sdf2 = SimpleDateFormat(
                    "yyyy-MM-dd", Locale.getDefault()
                )
                val date = sdf1.parse(cycleText)
                return if (date == null) {
                    cycleText
                } else {
                    sdf2.format(date)
                }
            } catch (e: Exception) {
                e.printStackTrace()
                return cycleText
            }
        } else {
            // With no cycleText, the date is now minus cycleDays whole days. For cycleDays = 5
            // this subtracts 5 * 24 * 3600 * 1000L = 432,000,000 ms. The L suffix makes the final
            // product a Long.
            return DateTimeUtils.convertToDate(
                DateTimeUtils.getCurrentTime() - cycleDays * 24 * 3600 * 1000L, "yyyy-MM-dd"
            )
        }
    }

    /**
     * Emptying cycleText is what switches getCheckedCycleDate to the cycleDays branch. The date
     * text is hidden and the calendar icon shown again.
     */
    private fun clearCalendar() {
        cycleText = ""
        requireView().apply {
            val tv = findViewById<TextView>(R.id.ai_strategy_calendar_text_id)
            tv.visibility = View.INVISIBLE
            val img = findViewById<ImageView>(R.id.ai_strategy_calendar_id)
            img.visibility = View.VISIBLE
            LogUtils.DEBUG.d("AiStrategyActivity", "cleanCalendar() $cycleDays")
        }
    }

    /**
     * indexList holds the stocks that are subscribed for pushes; the observer in initData rebuilds
     * it and getPushParameter hands it to the push subscription.
     */
    private val indexList = mutableListOf<BaseStock>()
    fun setLisenter() {
        requireView().apply {
            val scrollTabView = findViewById<ScrollTabView>(R.id.scrollTabId)
            scrollTabView.setOnItemSelectedListener(object : OnItemSelectedListener<ViewItem> {
                override fun onItemSelected(view: View?, item: ViewItem?, position: Int) {
                    // Position 2 maps to LONG and position 1 to MEDIUM; every other position,
                    // including 0, maps to SHORT.
                    period = when (position) {
                        2 -> LONG
                        1 -> MEDIUM
                        else -> SHORT
                    }
                    request()
                }
            })
            // The picker opens at the current dayTime formatted as yyyy-MM-dd. mDatePicker must
            // already exist, which initData ensures by calling initDatePicker before request.
            ai_strategy_calendar_parent_id!!.setOnClickListener {
                val date = DateTimeUtils.getTime(
                    dayTime,
                    mPatternRequest
                )
                LogUtils.DEBUG.i("选择的日期：$date")
                mDatePicker!!.show(date)
            }
        }
    }
    /**
     * Returns the on-screen y coordinate of the date text's bottom edge. For example, a top at 300
     * px and a height of 40 px gives 340.
     */
    private fun getSelectDateBottom(): Int {
        val location = IntArray(2)
        mDayView!!.getLocationOnScreen(location)
        return location[1] + mDayView!!.height
    }
    /**
     * Switches the query to a single calendar day. It sets the flag, shows the date text instead
     * of the icon, and stores the day with the same eight-hour offset used at start-up before
     * requesting.
     */
    private fun updateDate(it: String) {
        isCalendarChecked = true
        cycleText = it
        mDayView!!.text = it
        requireView().apply {
            val tv = findViewById<TextView>(R.id.ai_strategy_calendar_text_id)
            tv.visibility = View.VISIBLE
            val img = findViewById<ImageView>(R.id.ai_strategy_calendar_id)
            img.visibility = View.GONE
        }
        dayTime =
            DateTimeUtils.getDate(it, mPattern) + 8 * 3600 * 1000
        request()
    }

    /**
     * The picker allows dates from a fixed start day up to the current moment. A selection both
     * sets the text and calls updateDate, so it triggers a new request.
     */
    private fun initDatePicker() {
        val beginTimestamp = DateTimeUtils.str2Long("2008-05-01", false)
        val endTimestamp = System.currentTimeMillis()
        mDayView!!.text =
            (DateTimeUtils.long2Str(endTimestamp, false))
        mDatePicker = CustomDatePicker(mActivity, object : CustomDatePicker.Callback {
            override fun onTimeSelected(timestamp: Long) {
                val text = DateTimeUtils.long2Str(timestamp, false)
                mDayView!!.text = (text)
                updateDate(text)
            }
        }, beginTimestamp, endTimestamp)

        mDatePicker!!.setCancelable(true)
        // 显示时和滚动时是否显示时间。
        mDatePicker!!.setCanShowPreciseTime(false)
        mDatePicker!!.setScrollLoop(false)
        mDatePicker!!.setCanShowAnim(false)
    }

    override fun onFragmentShown(isInitDone: Boolean) {
        super.onFragmentShown(isInitDone)
        // Push visibility changes are forwarded only after initialisation, so the helper is not
        // paused or resumed before initLayout has created it.
        if (isInitDone){
            mPushHelper?.onFragmentShown()
        }
    }

    override fun onFragmentHidden(isInitDone: Boolean) {
        super.onFragmentHidden(isInitDone)
        if (isInitDone){
            mPushHelper?.onFragmentHidden()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Releases the push helper whenever the view is destroyed.
        mPushHelper?.onDestroyView()
    }

    /**
     * The subscription uses indexList with request code 1. Its handler looks up each listed symbol
     * by key in a map built from the pushed symbols. For each match, it copies price, buy and sell
     * price only when they are not NaN, and time only when it is not empty, so partial pushes keep
     * earlier values.
     */
    private fun getPushParameter(): WebSocketContract.PushParameter {
        return WebSocketContract.PushParameter(indexList, 1,object :WebSocketContract.SimplePushAdapter(){
            override fun onQuoteListPush(list: List<Symbol>, requestCode: Int) {
                if (list.isNotEmpty()) {
                    val map = TransferUtils.newCopyPush(list)
                    LogUtils.DEBUG.i("财智投推送tinancialWisdomInvestmentList：${tinancialWisdomInvestmentList!!.size}，list：${list.size}")
                    for (bean in tinancialWisdomInvestmentList!!) {
                        val symbol = map[bean.symbol!!.key]
                        if (symbol != null) {
                            if (!symbol.price.isNaN()) {
                                bean.symbol!!.price= symbol.price
                            }
                            if (!symbol.time.isNullOrEmpty()) {
                                bean.symbol!!.time= symbol.time
                            }
                            if(!symbol.buyPrice0.isNaN()){
                                bean.symbol!!.buyPrice0= symbol.buyPrice0
                            }
                            if(!symbol.sellPrice0.isNaN()){
                                bean.symbol!!.sellPrice0= symbol.sellPrice0
                            }
                        }
                    }
                    // The beans are changed in place on the push callback. Only the adapter
                    // refresh is posted, and it reuses the same list object.
                    post {
                        tinancialWisdomInvestmentAdapter!!.setList(tinancialWisdomInvestmentList!!)
                    }
                    LogUtils.DEBUG.i("财智投推送成功")
                }
            }
        })
    }
}
