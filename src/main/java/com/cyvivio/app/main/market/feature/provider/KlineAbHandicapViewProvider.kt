/*
 * Shows an AB handicap volume-price chart beside a K-line screen and keeps it in step with the
 * chosen period and stock. onViewCreated binds the views and reads the starting period and stock
 * from the arguments. request() then asks the presenter for quotation data and for the volume list
 * of mDays. The presenter answers through the IABHandicap callbacks, and their data reaches
 * VolumePriceView only when its days (and K-line type) still match mDays and klineType, so answers
 * for an earlier period are dropped. The public layout methods let the host resize, shift or mask
 * the chart.
 */
package com.cyvivio.app.main.market.feature.provider

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup

import com.cyvivio.R
import com.cyvivio.app.base.AbstractViewProvider
import com.cyvivio.app.entity.BaseStock
import com.cyvivio.app.main.market.chart.widget.index.CalculateAbHandicapMovement
import com.cyvivio.app.main.market.feature.entity.AbHandicapData
import com.cyvivio.app.main.market.feature.entity.AbVolumePriceData
import com.cyvivio.app.main.market.feature.presenter.AbHandicapContract
import com.cyvivio.app.main.market.feature.presenter.AbHandicapPresenter
import com.cyvivio.app.main.market.feature.widget.VolumePriceView
import com.cyvivio.app.main.market.quotation.entity.KlineDataSet
import com.cyvivio.common.listener.IGettingItem
import com.velvono.util.DateTimeUtils
import com.velvono.util.DelayInterval
import com.velvono.util.LogUtils
import com.velvono.util.UIUtils
import kotlin.math.max

class KlineAbHandicapViewProvider(context : Context, parentView: ViewGroup?,
                                  val presenter: AbHandicapPresenter?,
                                  val updateDays: ((Int) -> Unit),
                                  val showAbHandicap: ((Boolean) -> Unit)):
    AbstractViewProvider(context, parentView), AbHandicapContract.IABHandicap, IGettingItem<AbVolumePriceData?> {
    private val clickInterval = DelayInterval(300)
    private val mStock = BaseStock()//记录K线当前所处的股票
    private var volumePriceParentView: FrameLayout? = null
    private var volumePriceView: VolumePriceView? = null
    private var calculateAbHandicapMovement : CalculateAbHandicapMovement? = null
    private var checkBox1: CheckBox? = null
    private var checkBox2: CheckBox? = null
    private var checkBox3: CheckBox? = null
    private var checkBox4: CheckBox? = null
    private var trendCheckBox: CheckBox? = null
    private var loadingView: View? = null
    private var maskView: View? = null
    private var closeView : ImageView? = null
    private var radioGroup: RadioGroup? = null
    /**
     * Only 1, 3, 5, 10, 20 and 30 are given a klineType and trend label, both here in
     * onViewCreated and in clickRadioButtonImpl.
     */
    private var mDays = 10//接口周期请求参数
    private var hasCacheData: Boolean = false
    private var maxHeight: Int = 0
    private var defaultCheckedId: Int = R.id.cycle_day10_id
    /**
     * K-line type paired with mDays: 1, 3 and 5 days use 1; 10 days uses 2; 20 and 30 days use 3.
     * Incoming K-line data must match it to be drawn.
     */
    private var klineType = 1
    /**
     * Read-only view of the period currently requested, which may change on any radio click.
     */
    val days : Int
        get() = mDays

    override fun onCreateView(inflater: LayoutInflater): View? {
        // With a non-null parentView the layout is attached and inflate returns the parent, so the
        // provider's root is looked up by id inside it.
        val view = inflater.inflate(R.layout.item_kline_ab_handicap_analysis, parentView)
        return view.findViewById(R.id.kline_abh_root_layout_id)
    }

    override fun onViewCreated(view: View, arguments: Bundle?) {
        volumePriceParentView = view.findViewById(R.id.feature_ab_chart_layout_id)
        volumePriceView = view.findViewById(R.id.feature_ab_chart_id)
        checkBox1 = view.findViewById(R.id.feature_ab_mark1_id)
        checkBox2 = view.findViewById(R.id.feature_ab_mark2_id)
        checkBox3 = view.findViewById(R.id.feature_ab_mark3_id)
        checkBox4 = view.findViewById(R.id.feature_ab_mark4_id)
        trendCheckBox = view.findViewById(R.id.feature_ab_trend_id)
        loadingView = view.findViewById(R.id.progress_bar_layout_id)
        maskView = view.findViewById(R.id.mask_view_id)
        radioGroup = view.findViewById(dz.astock.huiyang.R.id.cycle_day_group_id)
        closeView = view.findViewById(R.id.kline_ab_handicap_close_id)

        // Toggles the whole provider view and reports the new visible state to the host through
        // showAbHandicap.
        closeView!!.setOnClickListener {
            if (view.visibility == View.GONE) {
                view.visibility = View.VISIBLE
                showAbHandicap.invoke(true)
            } else {
                view.visibility = View.GONE
                showAbHandicap.invoke(false)
            }
        }

        // Period and radio id from arguments fall back to 10 days and its button when arguments is
        // null.
        mDays = arguments?.getInt("arg") ?: 10
        defaultCheckedId = arguments?.getInt("arg1") ?: R.id.cycle_day10_id
        // Checked before initRadioGroup installs its listener, so this selection triggers no
        // request by itself.
        radioGroup!!.check(defaultCheckedId)
        // The initial cycle still needs its trend label and kline type.
        when (mDays) {
            1, 3, 5 -> { trendCheckBox?.setText(R.string.feature_ab_1m_trend); klineType = 1 }
            10 -> { trendCheckBox?.setText(R.string.feature_ab_5m_trend); klineType = 2 }
            20, 30 -> { trendCheckBox?.setText(R.string.feature_ab_60m_trend); klineType = 3 }
        }
        initRadioGroup(view, radioGroup!!)
        initCheckBoxes()
        showLoadingView()
        // Posted so the parent has been measured before its height is read as maxHeight.
        volumePriceParentView!!.post {
            maxHeight = volumePriceParentView!!.measuredHeight
            volumePriceView!!.setNoPriceCoordinate()
        }
        // Only stores the stock in mStock; the data request comes later from onViewShown or
        // onOpen.
        refreshViewImpl(arguments?.getParcelable("object") as BaseStock?)
    }

    private fun initRadioGroup(view: View, radioGroup: RadioGroup) {
        // Clicking an unchecked button fires this change first, so it is handled here and beyond()
        // is called. Clicking the already checked button changes nothing, so only the click
        // listener below runs and re-requests the same period.
        radioGroup.setOnCheckedChangeListener(object : RadioGroup.OnCheckedChangeListener{
            override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {
                clickInterval.beyond()//重置点击间隔，避免随后的点击回调重复处理
                clickRadioButtonImpl(checkedId)
            }
        })
        // Handles the id only when beyond() returns true.
        val listener = View.OnClickListener { v ->
            if (clickInterval.beyond()) {
                clickRadioButtonImpl(v.id)
            }
        }
        view.findViewById<RadioButton>(R.id.cycle_day1_id).setOnClickListener(listener)
        view.findViewById<RadioButton>(R.id.cycle_day3_id).setOnClickListener(listener)
        view.findViewById<RadioButton>(R.id.cycle_day5_id).setOnClickListener(listener)
        view.findViewById<RadioButton>(R.id.cycle_day10_id).setOnClickListener(listener)
        view.findViewById<RadioButton>(R.id.cycle_day20_id).setOnClickListener(listener)
        view.findViewById<RadioButton>(R.id.cycle_day30_id).setOnClickListener(listener)
    }

    /**
     * Sets the trend label and klineType before clickRadioButton, so the K-line request and the
     * match checks use the new type. An id not listed leaves everything unchanged.
     */
    private fun clickRadioButtonImpl(checkedId: Int) {
        when(checkedId) {
            R.id.cycle_day1_id -> {//1日
                trendCheckBox?.setText(R.string.feature_ab_1m_trend)
                klineType = 1//1日时K线类型请求1分钟
                clickRadioButton(1)
            }
            R.id.cycle_day3_id -> {//3日
                trendCheckBox?.setText(R.string.feature_ab_1m_trend)
                klineType = 1//3日时K线类型请求1分钟
                clickRadioButton(3)
            }
            R.id.cycle_day5_id -> {//5日
                trendCheckBox?.setText(R.string.feature_ab_1m_trend)
                klineType = 1//5日时K线类型请求1分钟
                clickRadioButton(5)
            }
            R.id.cycle_day10_id -> {//10日
                trendCheckBox?.setText(R.string.feature_ab_5m_trend)
                klineType = 2//10日时K线类型请求5分钟
                clickRadioButton(10)
            }
            R.id.cycle_day20_id -> {//20日
                trendCheckBox?.setText(R.string.feature_ab_60m_trend)
                klineType = 3//20日时K线类型请求60分钟
                clickRadioButton(20)
            }
            R.id.cycle_day30_id -> {//30日
                trendCheckBox?.setText(R.string.feature_ab_60m_trend)
                klineType = 3//30日时K线类型请求60分钟
                clickRadioButton(30)
            }
        }
    }

    private fun initCheckBoxes() {
        val listener = object : CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                // Keeps at least one of the four series shown. Example: only checkBox2 is checked
                // and the user unchecks it, so it is re-checked. That re-check calls this listener
                // again with isChecked true, which redraws the chart once more.
                if (!isChecked && !checkBox1!!.isChecked && !checkBox2!!.isChecked
                    && !checkBox3!!.isChecked && !checkBox4!!.isChecked
                ) {
                    buttonView?.isChecked = true//避免全不选
                }
                updateVolumePriceViewState()//更新数据展示状态
            }

        }

        checkBox1!!.setOnCheckedChangeListener(listener)
        checkBox2!!.setOnCheckedChangeListener(listener)
        checkBox3!!.setOnCheckedChangeListener(listener)
        checkBox4!!.setOnCheckedChangeListener(listener)
        // Turns the K-line overlay on or off. When on, it loads K-line data for the current period
        // at once rather than waiting for the next chart update.
        trendCheckBox!!.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener{
            override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                volumePriceView?.showKlineBroken(isChecked)
                if (isChecked) {
                    //请求K线相应周期数据用于绘制底下的连线
                    val times = presenter?.getBeginEndTime(mStock.code, mDays)
                        ?: throw NullPointerException()
                    val startTime = times[0]
                    val endTime = times[1]
                    // Both times non-empty leads to a network request whose answer comes back in
                    // onKlineDataReceived. Otherwise the cached set is handed straight to
                    // onKlineDataCacheReceived, which still checks type and period.
                    if ("" != (startTime) && "" != (endTime)) {
                        //起止时间有效，按时间请求K线
                        presenter!!.requestKlineBy(
                            mStock.simpleStock, klineType, mDays,
                            startTime, endTime
                        )
                    } else {
                        //起止时间无效，直接取缓存
                        this@KlineAbHandicapViewProvider.onKlineDataCacheReceived(
                            presenter!!.getKlineCacheData(mStock.key, klineType, mDays),
                            klineType, mDays
                        )
                    }
                    LogUtils.DEBUG.d(
                        "AB盘",
                        "时间起点" + startTime + ", 时间结点" + endTime
                    )
                } else {
                    volumePriceView?.cleanKlineDataSet()
                }
            }

        })
    }

    private fun updateVolumePriceViewState() {
        // Skipped until isInitDone, because the checkboxes are dereferenced with !!.
        if(isInitDone) {
            // Each checkbox drives one series line, matching indexes 0 to 3 of the max-volume
            // array.
            volumePriceView?.showBuySellNumLine(checkBox1!!.isChecked)//成交量
            volumePriceView?.showBuyNumLine(checkBox2!!.isChecked)//买量
            volumePriceView?.showSellNumLine(checkBox3!!.isChecked)//卖量
            volumePriceView?.showOtherNumLine(checkBox4!!.isChecked)//换手
            volumePriceView?.updateOrCleanClickedVolumePriceData(false) //清空滑动移动的数据
            volumePriceView?.postInvalidate()
        }
    }

    override fun initData() {
        // Registers this provider as the presenter's callback target; without it no data arrives.
        presenter?.setIABHandicap(this)
    }

    override fun onViewShown() {
        request()
    }

    override fun request() {
        // Re-requests the current period without touching the radio selection.
        presenter?.requestQuotationInThread(context, mStock)
        clickRadioButton(mDays)
    }

    private fun clickRadioButton(days: Int) {
        //请求AB盘分析数据
        mDays = days
        showLoadingView()
        //判断是否能使用缓存
        hasCacheData = presenter?.hasCacheData(mDays, mStock.code) ?: false
        volumePriceView?.updateOrCleanClickedVolumePriceData(true) //清空滑动移动的数据
        presenter?.requestVolumeListByDaysInThread(mStock.marketId, mStock.code, mDays)
        // Tells the host the period now in use.
        updateDays.invoke(days)
    }

    override fun refreshView(obj: Any?) {
        if (obj is BaseStock) refreshViewImpl(obj)
    }

    override fun onOpen() {
        request()
    }

    override fun onBaseStockReceived(stock: BaseStock?) {
        // Posted through handler rather than run in the thread that delivered the callback.
        if (isInitDone) handler.post { refreshViewImpl(stock) }
    }

    override fun onChartDataReceived(data: AbHandicapData?) {
        LogUtils.DEBUG.d("AB盘","接收到AB盘分析数据${data}, days=${data?.days}, 实际days=$mDays")
        // Loading is hidden even when the data is then dropped for a period mismatch.
        hideLoadingView()
        updateVolumePriceViewAndListFragment(data, false)
    }

    private fun updateVolumePriceViewAndListFragment(
        data: AbHandicapData?,
        inCache: Boolean
    ) {
        updateVolumePriceViewState()
        // Data for another period is ignored and the chart is only invalidated. inCache true skips
        // the K-line request, because onChartDataCacheReceived loads the cached K-line itself.
        if (data != null && data.days == mDays) {
            val maxVolume = if (data.volumeList != null) {
                val tempResult = calculateMaxMinVolumePrice(data.volumeList!!)
                val maxVolumeArray = tempResult.maxVolumeArray
                val priceArray = tempResult.priceArray
                // Scale for the chart is the largest of the four series maxima. Example: maxima
                // [120, 80, 40, 5] give 120. Without a volume list the scale is 0.
                val maxVolume = max(max(maxVolumeArray!![0], maxVolumeArray!![1]),
                    max(maxVolumeArray!![2], maxVolumeArray!![3]))
                LogUtils.DEBUG.d("AB盘", "AB盘，数量：${maxVolumeArray!![0]}, ${maxVolumeArray!![1]}, ${maxVolumeArray!![2]}, " +
                        "${maxVolumeArray!![3]}, 价格：${priceArray!![0]}, ${priceArray!![1]}, ${priceArray!![2]}, ${priceArray!![3]}")
                volumePriceView?.setMaxVolumePriceList(maxVolumeArray, priceArray)
                if (maxVolume == 0L) 0L else maxVolume
            } else { 0L }
            volumePriceView?.setDataList(data.volumeList, maxVolume)
            // With the trend box checked, fresh data also fetches K-line data for the same period,
            // using the same time rule as the trend listener.
            if (trendCheckBox?.isChecked == true && !inCache) {
                //请求K线相应周期数据用于绘制底下的连线
                val times = presenter?.getBeginEndTime(mStock.code, mDays)
                    ?: throw NullPointerException()
                val startTime = times[0]
                val endTime = times[1]
                if ("" != (startTime) && "" != (endTime)) {
                    //起止时间有效，按时间请求K线
                    presenter!!.requestKlineBy(
                        mStock.simpleStock, klineType, mDays,
                        startTime, endTime
                    )
                } else {
                    //起止时间无效，直接取缓存
                    onKlineDataCacheReceived(
                        presenter!!.getKlineCacheData(mStock.key, klineType, mDays),
                        klineType, mDays
                    )
                }
                LogUtils.DEBUG.d(
                    "AB盘",
                    "K线请求时间begin=" + startTime + ", end=" + endTime + "，周期days=" + data.days
                )
            }
        } else {
            volumePriceView?.postInvalidate()
        }
    }

    /**
     * Indexes 0 to 3 hold buySellNum, buyNum, sellNum and otherNum, each next to the price where
     * that maximum occurs.
     */
    class TempResult {
        var maxVolumeArray: Array<Long>? = null
        var priceArray: Array<Float>? = null
    }

    /**
     * Uses a single pass with a strict greater-than test, so ties keep the first row's price.
     * Example: rows (price 10, buyNum 5), (11, 7), (12, 7) give maxNum2 = 7 and price2 = 11. A
     * series with no value above 0, or an empty list, keeps 0 and price 0.
     */
    private fun calculateMaxMinVolumePrice(list: List<AbVolumePriceData>): TempResult {
        var price1 = 0f
        var price2 = 0f
        var price3 = 0f
        var price4 = 0f
        var maxNum1: Long = 0L
        var maxNum2: Long = 0L
        var maxNum3: Long = 0L
        var maxNum4: Long = 0L
        for (data in list) {
            if (isMax(maxNum1, data.buySellNum)) {
                maxNum1 = data.buySellNum
                price1 = data.price.toFloat()
            }
            if (isMax(maxNum2, data.buyNum)) {
                maxNum2 = data.buyNum
                price2 = data.price.toFloat()
            }
            if (isMax(maxNum3, data.sellNum)) {
                maxNum3 = data.sellNum
                price3 = data.price.toFloat()
            }
            if (isMax(maxNum4, data.otherNum)) {
                maxNum4 = data.otherNum
                price4 = data.price.toFloat()
            }
        }
        val result = TempResult()
        result.maxVolumeArray = arrayOf(maxNum1, maxNum2, maxNum3, maxNum4)
        result.priceArray = arrayOf(price1, price2, price3, price4)
        return result
    }

    private fun isMax(max: Long, value: Long): Boolean = value > max

    /**
     * Only logs; the chart is fed by onChartDataReceived.
     */
    override fun onVolumeListReceived(list: MutableList<AbVolumePriceData>?, days: Int) {
        LogUtils.DEBUG.d("AB盘","接收到AB盘量价列表数据，数量：${list?.size}, days=$days, 实际days=$mDays")
    }

    override fun onKlineDataReceived(set: KlineDataSet?, klineType: Int, days: Int) {
        LogUtils.DEBUG.d("AB盘","AB盘使用K线[$klineType]的请求回包数据，周期=" + days + ", 当前展示周期=" + mDays)
        // Draws only a reply whose type and period match the current ones, so a slower reply for
        // an earlier period cannot overwrite the chart.
        if (klineType == this@KlineAbHandicapViewProvider.klineType && days == mDays) {
            volumePriceView?.setKlineDataSet(set)
        }
    }

    override fun onChartDataCacheReceived(data: AbHandicapData?, days: Int) {
        LogUtils.DEBUG.d("AB盘","AB盘使用周期" + days + "日的缓存数据")
        updateVolumePriceViewAndListFragment(data, true)
        // After the cached chart is drawn, the cached K-line for the same period is loaded when
        // the trend box is checked and the period still matches.
        if (isInitDone && days == mDays) {
            if (trendCheckBox!!.isChecked) {
                onKlineDataCacheReceived(
                    presenter?.getKlineCacheData(mStock.key, klineType, days), klineType, days
                )
            }
        }
    }

    override fun onKlineDataCacheReceived(set: KlineDataSet?, klineType: Int, days: Int) {
        LogUtils.DEBUG.d("AB盘","AB盘使用K线[" + set?.klineType
            + "]的缓存数据，周期=" + days + ", 当前展示周期=" + mDays)
        if (klineType == this@KlineAbHandicapViewProvider.klineType && days == mDays) {
            // A null set is passed as an empty KlineDataSet. volumePriceView must be bound here
            // because of !!.
            volumePriceView!!.setKlineDataSet(set ?: KlineDataSet())
        }
    }

    override fun onChartDataErrorReceived(code: Int, msg: String?) {
        // A chart error clears loading and shows the message, which is empty when null. A K-line
        // error below leaves loading untouched.
        hideLoadingView()
        toast(msg ?: "")
    }

    override fun onKlineDataErrorReceived(code: Int, msg: String?) {
        toast(msg ?: "")
    }

    override fun setItem(item: AbVolumePriceData?) {
        LogUtils.DEBUG.d("AB盘", "被点击的数据价格${item?.price}, " +
                "时间${DateTimeUtils.getTime(item?.time!!*1000, "yyyy-MM-dd HH:mm:ss")}")
        volumePriceView?.setVolumePriceDataClicked(item)
    }

    override fun onUpdateListCompleted() {}

    /**
     * mStock stays the same object and is updated through copy; a null stock copies a fresh
     * BaseStock instead.
     */
    private fun refreshViewImpl(stock: BaseStock?) {
        if (stock != null) {
            mStock.copy(stock)//复制记录
        } else {
            mStock.copy(BaseStock())//复制一个空的
        }
    }

    private fun showLoadingView() {
        // The overlay and the chart's own loading flag are set together inside post.
        post {
            loadingView?.visibility = View.VISIBLE
            volumePriceView?.setLoadingShown(true)
        }
    }

    private fun hideLoadingView() {
        post {
            loadingView?.visibility = View.GONE
            volumePriceView?.setLoadingShown(false)
        }
    }

    fun showMaskView(isABShowing: Boolean){
        post {
            // Covers the chart and disables its touch. The provider view is also made visible when
            // the AB panel is showing, a movement is set and allows moving, and the chart's left
            // margin equals 0dp.
            maskView?.visibility = View.VISIBLE
            volumePriceView?.isEnabled = false
            if (isABShowing &&
                calculateAbHandicapMovement != null &&
                calculateAbHandicapMovement!!.canAbHandicapMove() &&
                leftMargin == UIUtils.dp2px(context, 0F)
            )view?.visibility = View.VISIBLE
        }
    }

    fun hideMaskView(isABShowing: Boolean) {
        post {
            // Removes the cover and re-enables the chart, under the same visibility condition as
            // showMaskView.
            maskView?.visibility = View.INVISIBLE
            volumePriceView?.isEnabled = true
            if (isABShowing &&
                calculateAbHandicapMovement != null &&
                calculateAbHandicapMovement!!.canAbHandicapMove() &&
                leftMargin == UIUtils.dp2px(context, 0F)
            )view?.visibility = View.VISIBLE
        }
    }

    fun updateMaxVolumePriceViewParentHeight(height: Int = 0) {
        // A height of 0 or less is ignored. Otherwise maxHeight and all four stacked views take
        // the new height.
        if (height > 0) {
            maxHeight = height
            UIUtils.setViewHeight(volumePriceParentView, height)
            UIUtils.setViewHeight(volumePriceView, height)
            UIUtils.setViewHeight(loadingView, height)
            UIUtils.setViewHeight(maskView, height)
        }
    }

    fun updateVolumePriceViewHeight(height: Int = -2, topMargin: Int = -1) {
        // The close button keeps its height (-1) but gets the same top margin.
        updateVolumePriceViewHeight(volumePriceView, height, topMargin)
        updateVolumePriceViewHeight(closeView, -1, topMargin)
    }

    /**
     * A negative height keeps the current one. The view's parent must give
     * FrameLayout.LayoutParams, or the cast throws.
     */
    private fun updateVolumePriceViewHeight(view: View?, height: Int = -2, topMargin: Int = -1) {
        if (view?.layoutParams != null) {
            val lp = view.layoutParams as FrameLayout.LayoutParams
            lp.height = if (height < 0) lp.height else height
            lp.topMargin = topMargin
            view.layoutParams = lp
        }
    }

    fun updateVolumePriceViewLeftMargin(leftMargin: Int, append: Boolean) {
        if (volumePriceView != null) {
            setViewLeftMargin(volumePriceView!!, leftMargin, append)
            setViewLeftMargin(loadingView!!, leftMargin, append)
            setViewLeftMargin(maskView!!, leftMargin, append)
            // The close button sits 180dp right of the chart's margin. loadingView, maskView and
            // closeView must be bound once volumePriceView is.
            setViewLeftMargin(closeView!!, leftMargin + UIUtils.dp2px(context, 180F), append)
        }
    }

    private fun setViewLeftMargin(view: View, leftMargin: Int, append: Boolean) {
        if (view.layoutParams != null) {
            val lp = view.layoutParams as FrameLayout.LayoutParams
            // With append the value is added to the current margin, and any result at or below 0
            // becomes 0. Example: current 50 plus -80 gives -30, which becomes 0.
            lp.leftMargin = if (append) leftMargin + lp.leftMargin else leftMargin
            if (lp.leftMargin <= 0) {
                lp.leftMargin = 0
            }
            view.layoutParams = lp
        }
    }

    private fun getViewLeftMargin(view: View?): Int {
        if (view?.layoutParams != null) {
            val lp = view.layoutParams as FrameLayout.LayoutParams
            return lp.leftMargin
        }
        // Without layout params the result is MIN_PADDING_END_DP converted to pixels.
        return UIUtils.dp2px(context, MIN_PADDING_END_DP)
    }

    fun setKlineMaxMinPrice(maxPrice: Float, minPrice: Float) {
        volumePriceView?.setOutsideMaxMinPrice(maxPrice, minPrice)
    }

    fun setCalculateAbHandicapMovement(movement: CalculateAbHandicapMovement?) {
        calculateAbHandicapMovement = movement
    }

    fun check(checkedId: Int) {
        radioGroup?.check(checkedId)
    }

    fun setEnableCycleButton(enable: Boolean) {
        if (radioGroup != null) {
            // Every child of the group is cast to RadioButton.
            for (i in 0 until radioGroup!!.childCount) {
                val view = radioGroup!!.getChildAt(i)
                (view as RadioButton).isEnabled = enable
            }
        }
    }

    /**
     * The chart's current left margin, used by the mask methods to test whether the chart sits at
     * 0dp.
     */
    private val leftMargin: Int get() {
        return getViewLeftMargin(volumePriceView)
    }

    companion object {
        const val MIN_PADDING_END_DP = 0F
    }
}
