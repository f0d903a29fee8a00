/*
 * Shows a list of strategy stocks for one selected day and one strategy type, and keeps their
 * prices current from quote pushes. initLayout hosts a StrategyListFrament, wires the tabs and the
 * date picker, and creates the PushHelper, while initData creates the SjStrategyPresenter and
 * sends the first request with the current type and dayTime. The presenter answers through
 * onUpdateDataList, onUpdateEmptyList or onUpdateError. A data answer is sorted, stored in
 * stockSelectionList, mirrored into indexList and handed to the list fragment, and the push
 * subscription is then re-registered. Several members are used with !!, so the code relies on
 * initLayout and initData having run before any tab, date or presenter callback.
 */
package com.cyvivio.app.main.market.fragment

import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

import com.cyvivio.app.base.BaseFragment
import com.cyvivio.app.entity.BaseStock
import com.cyvivio.app.entity.ViewItem
import com.cyvivio.app.main.market.feature.entity.SjStrategyData
import com.cyvivio.app.main.market.feature.fragment.StrategyListFrament
import com.cyvivio.app.main.market.feature.presenter.ISjStrategyListener
import com.cyvivio.app.main.market.feature.presenter.SjStrategyPresenter
import com.cyvivio.app.main.market.feature.widget.CustomDatePicker
import com.cyvivio.app.main.market.quotation.WebSocketContract
import com.cyvivio.app.main.market.quotation.entity.BSTitle
import com.cyvivio.app.main.market.quotation.entity.Symbol
import com.cyvivio.app.main.market.util.PushHelper
import com.cyvivio.app.main.market.util.TransferUtils
import com.cyvivio.app.widget.ScrollTabView
import com.velvono.common.OnItemSelectedListener
import com.velvono.util.DateTimeUtils
import com.velvono.util.LogUtils
import com.velvono.util.QuoteUtils

import dz.astock.huiyang.R

import java.util.Date

class HyStockSelectionFragment : BaseFragment(), ISjStrategyListener {
    private var ai_strategy_stocks_list_layout_id: FrameLayout? = null

    private var mPresenter: SjStrategyPresenter? = null
    private var mDatePicker: CustomDatePicker? = null
    private var mDayView: TextView? = null
    private val mPattern = "yyyy-MM-dd"


    /**
     * The value getZeroTime returns plus 8 hours (8 * 3,600,000 = 28,800,000 ms); updateDate adds
     * the same offset, so dates from the picker line up with this starting value.
     */
    private var dayTime: Long = DateTimeUtils.getZeroTime(Date()) + 8 * 3600000L
    /**
     * Strategy type code sent with every request; the starting value is the one tab position 0
     * selects.
     */
    private var type = 2147483648L
    /**
     * Market/code pairs of the shown list, used as the push subscription; it is rebuilt from
     * scratch on every data update.
     */
    private val indexList = mutableListOf<BaseStock>()


    private var listFragment: StrategyListFrament? = null

    override fun getLayoutResource(): Int = com.cyvivio.R.layout.fragment_hy_stock_selection

    override fun initLayout(view: View) {
        mDayView = view.findViewById(R.id.tv_data)
        ai_strategy_stocks_list_layout_id =
            view.findViewById(com.cyvivio.R.id.ai_strategy_stocks_list_layout_id)
        // The child list fragment is added once per initLayout call; commitAllowingStateLoss keeps
        // the commit from throwing if state was already saved.
        listFragment = StrategyListFrament()
        childFragmentManager
            .beginTransaction()
            .add(com.cyvivio.R.id.ai_strategy_stocks_list_layout_id, listFragment!!)
            .commitAllowingStateLoss()
        this.view!!.findViewById<ScrollTabView>(com.cyvivio.R.id.scrollTabId).setOnItemSelectedListener(object :
            OnItemSelectedListener<ViewItem> {
            override fun onItemSelected(view: View?, item: ViewItem?, position: Int) {
                // Maps the tab position to a type code: 0 gives 2147483648, 1 gives 131072, and
                // any other position gives 32768.
                type = if (position == 0) {
                    2147483648L
                } else if (position == 1) {
                    131072L
                } else {
                    32768L
                }
                // Re-requests the list for the new type and the current day; this relies on
                // initData having created mPresenter.
                mPresenter!!.requestSjAiStrategyStockList(type, dayTime)
            }


        })
        setListener()
        initDatePicker()
        // An onUpdateDataList that runs while mPushHelper is still null skips the subscription,
        // because the helper is reached only through ?.
        mPushHelper = PushHelper(this, "投资机会", 1)
        mPushHelper!!.onCreate()
    }

    override fun initData() {
        mPresenter = SjStrategyPresenter(this)
        mPresenter!!.requestSjAiStrategyStockList(type, dayTime)

        // Replaces the text that initDatePicker wrote with dayTime formatted by mPattern.
        mDayView!!.text = DateTimeUtils.getTime(dayTime, mPattern)
    }

    fun setListener() {

        mDayView!!.setOnClickListener {
            // Opens the picker preselected on the date currently shown.
            mDatePicker!!.show(mDayView!!.text.toString())
        }
    }

    private fun getSelectDateBottom(): Int {
        val loc = IntArray(2)
        mDayView!!.getLocationOnScreen(loc)
        // The top y on screen plus the view height gives its bottom edge; for example, a top of
        // 300 and a height of 48 give 348.
        return loc[1] + mDayView!!.height
    }
    /**
     * 行情通道 - 标题刷新事件
     */
    override fun setTitleList(list: List<BSTitle>?, needUpdateList: Boolean) {
        // Ignores the titles and the flag and simply re-requests the current type and day.
        post {
            mPresenter!!.requestSjAiStrategyStockList(type, dayTime)
        }
    }

    override fun onUpdateDataList(
        list: MutableList<SjStrategyData>,
        hasQuote: Boolean,
        type: Long,
        time: Long,
        code: Int,
        msg: String?
    ) {
        post {
            // Stamps every item with the callback's type; this parameter shadows the field of the
            // same name.
            list.forEach { bean -> bean.indexType = type }
            // Sorts with the newest hit time first, so the list fragment receives it in that
            // order.
            val realList = list.sortedByDescending { it.hitTimeLong }
            stockSelectionList = realList as MutableList<SjStrategyData>
            view!!.findViewById<TextView>(com.cyvivio.R.id.tv_empty).visibility = View.GONE
            ai_strategy_stocks_list_layout_id!!.visibility = View.VISIBLE
            // indexList is rebuilt before clearAndRegister, so the subscription built from it
            // matches the list just shown, duplicates included.
            indexList.clear()
            stockSelectionList.forEach { bean ->
                indexList.add(BaseStock(bean.market, bean.code))

            }

            listFragment!!.switchData(stockSelectionList)
            mPushHelper?.clearAndRegister(getPushParameter())
        }
    }

    override fun onUpdateEmptyList(type: Long, time: Long, msg: String?) {
        post {
            // Shows the empty text and hides the list; stockSelectionList and the push
            // subscription are left as they were.
            view!!.findViewById<TextView>(com.cyvivio.R.id.tv_empty).visibility = View.VISIBLE
            ai_strategy_stocks_list_layout_id!!.visibility = View.GONE
        }
    }

    override fun onUpdateError(type: Long, time: Long, code: Int, msg: String?) {
        // An error is shown the same way as an empty result, and its code is not used.
        onUpdateEmptyList(type, time, msg)
    }

    private fun updateDate(data: String) {
        post {
            // Parses the picked date with mPattern and adds the same 8-hour offset as the field's
            // starting value, then re-requests the list.
            dayTime = DateTimeUtils.getDate(data, mPattern) + 8 * 3600000L
            mDayView!!.text = DateTimeUtils.getTime(dayTime, mPattern)
            mPresenter!!.requestSjAiStrategyStockList(type, dayTime)
        }
    }

    private fun initDatePicker() {
        // The picker range runs from a fixed start date up to now, so a future day can't be
        // chosen.
        val beginTime = DateTimeUtils.str2Long("2008-05-01", false)
        val currentTime = System.currentTimeMillis()
        mDayView!!.text = DateTimeUtils.long2Str(currentTime, false)
        mDatePicker = CustomDatePicker(
            mActivity,
            object : CustomDatePicker.Callback {
                override fun onTimeSelected(timestamp: Long) {
                    val stringTime = DateTimeUtils.long2Str(timestamp, false)
                    mDayView!!.text =  stringTime
                    // The text set here is written again by updateDate from the parsed dayTime.
                    updateDate(stringTime)
                }
            }, beginTime, currentTime
        )
        mDatePicker!!.setCancelable(true)
        // 不显示时和分
        mDatePicker!!.setCanShowPreciseTime(false)
        // 不允许循环滚动
        mDatePicker!!.setScrollLoop(false)
        // 不允许滚动动画
        mDatePicker!!.setCanShowAnim(false)

    }

    var mPushHelper: PushHelper? = null
    private fun getPushParameter(): WebSocketContract.PushParameter {
        val pushParameter =
            WebSocketContract.PushParameter(
                indexList, 1,
                object : WebSocketContract.SimplePushAdapter() {
                    override fun onQuoteListPush(list: List<Symbol>, requestCode: Int) {
                        if (list.isNotEmpty()) {
                            LogUtils.DEBUG.i("示例智选推送成功")
                            // The copied symbols are looked up by QuoteUtils.getKey(market, code);
                            // an item with no match, or whose pushed price is NaN, keeps its old
                            // price.
                            val map = TransferUtils.newCopyPush(list)
                            stockSelectionList.forEach { bean ->
                                val symbol = map[QuoteUtils.getKey(bean.market, bean.code)]
                                if (symbol != null) {
                                    if (!symbol.price.isNaN()) {
                                        bean.price = symbol.price
                                    }
                                    bean.riseRate
                                }
                            }

                            // The items are changed in place inside the callback, and only the
                            // list refresh is posted.
                            post {
                                listFragment!!.switchData(stockSelectionList)
                            }
                            LogUtils.DEBUG.i("示例智选推送成功")
                        }
                    }
                }
            )
        return pushParameter
    }

    override fun onFragmentShown(isInitDone: Boolean) {
        super.onFragmentShown(isInitDone)
        // Visibility is passed on to the push helper only after initialisation is done.
        if (isInitDone) {
            mPushHelper?.onFragmentShown()
        }
    }

    override fun onFragmentHidden(isInitDone: Boolean) {
        super.onFragmentHidden(isInitDone)
        if (isInitDone) {
            mPushHelper?.onFragmentHidden()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The push helper is released whenever the view is destroyed.
        mPushHelper?.onDestroyView()
    }

    /**
     * Replaced on each data update, while push callbacks change its items in place.
     */
    var stockSelectionList: MutableList<SjStrategyData> = ArrayList()


}
