/*
 * Builds and drives an AB handicap analysis panel for one stock, made of a price header, a
 * volume-price chart, a list fragment, cycle-day radio buttons, four line checkboxes and a trend
 * (K line) checkbox. Taps and request() call clickRadioButton, which sets mDays and asks the
 * presenter for data. The presenter answers through the IABHandicap callbacks with fresh or cached
 * chart, list and K line data, and those callbacks drop results whose days (and, for K lines,
 * klineType) differ from the current selection. The loading view is reset by showLoadingView and
 * hidden once both isChartDataBack and isUpdateListCompleted are true, or on a chart error. mStock
 * is the shared current stock whose code, key, marketId and simpleStock feed every request.
 */
package com.cyvivio.app.main.market.feature.provider

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.cyvivio.R
import com.cyvivio.app.base.AbstractViewProvider
import com.cyvivio.app.entity.BaseStock
import com.cyvivio.app.main.market.entity.Field
import com.cyvivio.app.main.market.feature.entity.AbHandicapData
import com.cyvivio.app.main.market.feature.entity.AbVolumePriceData
import com.cyvivio.app.main.market.feature.fragment.AbHandicapVolumeFragment
import com.cyvivio.app.main.market.feature.presenter.AbHandicapContract
import com.cyvivio.app.main.market.feature.presenter.AbHandicapPresenter
import com.cyvivio.app.main.market.feature.widget.VolumePriceView
import com.cyvivio.app.main.market.quotation.Stocks
import com.cyvivio.app.main.market.quotation.entity.KlineDataSet
import com.cyvivio.app.main.market.util.TransferUtils
import com.cyvivio.app.main.search.activity.SearchActivity
import com.cyvivio.common.BUtils
import com.cyvivio.common.listener.IGettingItem
import com.velvono.util.DateTimeUtils
import com.velvono.util.DelayInterval
import com.velvono.util.LogUtils
import com.velvono.util.QuoteUtils
import com.velvono.util.UIUtils

/**
 * 描述： AB盘分析View对象创建提供者
 */
class AbHandicapViewProvider(context: Context, parent: ViewGroup?, val presenter: AbHandicapPresenter?)
        : AbstractViewProvider(context, parent), AbHandicapContract.IABHandicap, IGettingItem<AbVolumePriceData?> {
    /**
     * Tag for every debug log line written by this provider.
     */
    companion object {
        private const val TAG = "AB盘"
    }

    /**
     * 防止重复点击，设置300ms的间隔时间
     */
    private val clickInterval = DelayInterval(300L)

    /**
     * Bound in onViewCreated; being lateinit, touching them earlier throws.
     */
    private lateinit var stockNameView: TextView
    private lateinit var stockCodeView: TextView
    private lateinit var priceTitleView: TextView
    /**
     * Nullable views, assigned in onViewCreated; the checkboxes are later read with !!, which
     * relies on that having run.
     */
    private var volumePriceView: VolumePriceView? = null
    private var checkBox1: CheckBox? = null
    private var checkBox2: CheckBox? = null
    private var checkBox3: CheckBox? = null
    private var checkBox4: CheckBox? = null
    private var trendCheckBox: CheckBox? = null
    private var loadingView: View? = null

    /**
     * One instance kept for the provider's lifetime; refreshViewImpl overwrites its contents
     * through copy, using a blank BaseStock when no stock is given.
     */
    private val mStock = BaseStock()

    /**
     * 是否有缓存数据?
     */
    private var hasCacheData = false

    /**
     * 图表数据是否已经回调
     */
    private var isChartDataBack = false

    /**
     * 列表是否已经渲染完成
     */
    private var isUpdateListCompleted = false

    /**
     * Created in onViewCreated only when the context is a FragmentActivity; it receives list and
     * cache data and reports tapped rows back through setItem.
     */
    private var fragment: AbHandicapVolumeFragment? = null

    /**
     * 循环周期
     */
    private var mDays = 5
    /**
     * 缓存K线数据的周期
     */
    private var klineType = 1

    /**
     * With a non-null parentView the layout is attached to it, and inflate then returns parentView
     * itself rather than the layout's own root.
     */
    override fun onCreateView(inflater: LayoutInflater): View {
        return inflater.inflate(R.layout.item_ab_handicap_analysis, parentView)
    }

    /**
     * Binds views, wires radio and checkbox listeners, shows loading, attaches the list fragment,
     * hooks the search entry points and fills the header from any saved stock.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        stockNameView = view.findViewById(dz.astock.huiyang.R.id.stock_name_id)
        stockCodeView = view.findViewById(dz.astock.huiyang.R.id.stock_code_id)
        priceTitleView = view.findViewById(R.id.feature_ab_title_id)
        volumePriceView = view.findViewById(R.id.feature_ab_chart_id)
        checkBox1 = view.findViewById(R.id.feature_ab_mark1_id)
        checkBox2 = view.findViewById(R.id.feature_ab_mark2_id)
        checkBox3 = view.findViewById(R.id.feature_ab_mark3_id)
        checkBox4 = view.findViewById(R.id.feature_ab_mark4_id)
        trendCheckBox = view.findViewById(R.id.feature_ab_trend_id)
        loadingView = view.findViewById(R.id.progress_bar_layout_id)
        initRadioGroup(view, view.findViewById(dz.astock.huiyang.R.id.cycle_day_group_id))
        initCheckBoxes()
        //显示加载视图
        showLoadingView()
        if (context is FragmentActivity) {
            fragment = AbHandicapVolumeFragment()
            val arg = Bundle()
            arg.putParcelable("object", Field(4, 1))
            arg.putBoolean("arg", false)
            fragment!!.arguments = arg
            // Registers this provider as the fragment's item listener, so a tapped row reaches
            // setItem and is highlighted on the chart.
            fragment!!.setIGettingItemData(this)

            (context as FragmentActivity).supportFragmentManager.beginTransaction()
                    .add(R.id.feature_ab_list_layout_id, fragment!!)
                    .commitAllowingStateLoss()
        }
        // Stock name, code and search icon share this listener, which opens the search screen with
        // request code 1001, but only when the context is an Activity.
        val clickListener = View.OnClickListener {
            if (context is Activity) {
                SearchActivity.startFromABHandicap(context as Activity, 1001)
            }
        }
        val ivSearch = view.findViewById<ImageView>(R.id.search_id)
        stockNameView.setOnClickListener(clickListener)
        stockCodeView.setOnClickListener(clickListener)
        ivSearch!!.setOnClickListener(clickListener)
        // Restores the stock saved under "object"; if it is absent, the header shows "--" and
        // mStock is reset to a blank stock.
        refreshViewImpl(savedInstanceState?.getParcelable<BaseStock>("object"))
    }

    /**
     * When a new button is selected, the checked-change listener runs before the click listener
     * and restarts the 300ms interval, so the click listener's beyond() check skips that same tap.
     * Re-tapping the already checked button raises no checked change, so only the debounced click
     * listener reloads it.
     */
    private fun initRadioGroup(view: View, radioGroup: RadioGroup) {
        radioGroup.setOnCheckedChangeListener { _, checkedId ->
            clickInterval.beyond() //刷新防重时间
            clickRadioButtonImpl(checkedId)
        }
        val clickListener = View.OnClickListener {
            if (clickInterval.beyond()) {
                clickRadioButtonImpl(it.id)
            }
        }
        view.findViewById<RadioButton>(R.id.cycle_day1_id).setOnClickListener(clickListener)
        view.findViewById<RadioButton>(R.id.cycle_day3_id).setOnClickListener(clickListener)
        view.findViewById<RadioButton>(R.id.cycle_day5_id).setOnClickListener(clickListener)
        view.findViewById<RadioButton>(R.id.cycle_day10_id).setOnClickListener(clickListener)
        view.findViewById<RadioButton>(R.id.cycle_day20_id).setOnClickListener(clickListener)
        view.findViewById<RadioButton>(R.id.cycle_day30_id).setOnClickListener(clickListener)
    }

    /**
     * Maps a button id to a cycle and K line type. 1, 3 and 5 days use type 1 with the 1m label,
     * 10 days uses type 2 with the 5m label, and 20 or 30 days use type 3 with the 60m label.
     * Unknown ids do nothing. klineType is set before clickRadioButton so that later K line
     * callbacks compare against the new type.
     */
    private fun clickRadioButtonImpl(checkId: Int) {
        when (checkId) {
            R.id.cycle_day1_id -> {
                trendCheckBox?.setText(R.string.feature_ab_1m_trend)
                klineType = 1
                clickRadioButton(1)
            }
            R.id.cycle_day3_id -> {
                trendCheckBox?.setText(R.string.feature_ab_1m_trend)
                klineType = 1
                clickRadioButton(3)
            }
            R.id.cycle_day5_id -> {
                trendCheckBox?.setText(R.string.feature_ab_1m_trend)
                klineType = 1
                clickRadioButton(5)
            }
            R.id.cycle_day10_id -> {
                trendCheckBox?.setText(R.string.feature_ab_5m_trend)
                klineType = 2
                clickRadioButton(10)
            }
            R.id.cycle_day20_id -> {
                trendCheckBox?.setText(R.string.feature_ab_60m_trend)
                klineType = 3
                clickRadioButton(20)
            }
            R.id.cycle_day30_id -> {
                trendCheckBox?.setText(R.string.feature_ab_60m_trend)
                klineType = 3
                clickRadioButton(30)
            }
            else -> {
            }
        }
    }

    private fun initCheckBoxes() {
        // Keeps at least one of the four line checkboxes checked. For example, if only checkBox2
        // is on and the user unchecks it, all four read false, so it is set back to true. That
        // change fires this listener again, so the chart state is refreshed twice.
        val checkBox = CompoundButton.OnCheckedChangeListener { button, isChecked ->
            //取消选中时，如果都无选中，则保持当前项选中
            if (!isChecked && !(checkBox1!!.isChecked || checkBox2!!.isChecked
                            || checkBox3!!.isChecked || checkBox4!!.isChecked)) {
                button?.isChecked = true
            }
            updateVolumePriceViewState()
        }
        checkBox1!!.setOnCheckedChangeListener(checkBox)
        checkBox2!!.setOnCheckedChangeListener(checkBox)
        checkBox3!!.setOnCheckedChangeListener(checkBox)
        checkBox4!!.setOnCheckedChangeListener(checkBox)
        // Toggles the K line overlay. When it is turned on and the presenter returns an empty
        // begin or end time, the cached K line is applied right away through
        // onKlineDataCacheReceived; otherwise a request for that time range is sent. Turning it
        // off clears the overlay.
        trendCheckBox!!.setOnCheckedChangeListener { _, isChecked ->
            volumePriceView?.showKlineBroken(isChecked)
            if (isChecked) {
                // With no presenter this throws NullPointerException, so enabling the trend
                // requires a presenter.
                val cacheList = presenter?.getBeginEndTime(mStock.code, mDays)
                        ?: throw NullPointerException()
                if ("" == cacheList[0] || "" == cacheList[1]) {
                    val kline = presenter?.getKlineCacheData(mStock.key, klineType, mDays)
                    onKlineDataCacheReceived(kline, klineType, mDays)
                } else {
                    presenter?.requestKlineBy(mStock.simpleStock, klineType, mDays, cacheList[0], cacheList[1])
                }
                LogUtils.DEBUG.d(TAG, "时间起点${cacheList[0]}, 时间结点${cacheList[1]}")
            } else {
                volumePriceView?.cleanKlineDataSet()
            }
        }
    }

    /**
     * Does nothing until init is done. It pushes the four checkbox states into the chart and uses
     * postInvalidate, so the redraw request may come from any thread.
     */
    private fun updateVolumePriceViewState() {
        if (isInitDone) {
            volumePriceView?.showBuySellNumLine(checkBox1!!.isChecked)
            volumePriceView?.showBuyNumLine(checkBox2!!.isChecked)
            volumePriceView?.showSellNumLine(checkBox3!!.isChecked)
            volumePriceView?.showOtherNumLine(checkBox4!!.isChecked)
            volumePriceView?.updateOrCleanClickedVolumePriceData(false)
            volumePriceView?.postInvalidate()
        }
    }

    /**
     * Registers this provider as the presenter's callback target; callbacks only arrive after this
     * has run.
     */
    override fun initData() {
        presenter?.setIABHandicap(this)
    }

    override fun onViewShown() {
        request()
    }

    /**
     * Reloads the quotation on a worker thread and re-runs the current cycle, so the chart and
     * list are requested again for mDays.
     */
    override fun request() {
        presenter?.requestQuotationInThread(context, mStock)
        clickRadioButton(mDays)
    }

    /**
     * Sets mDays before anything is requested, so responses still in flight for the previous cycle
     * fail the days == mDays checks in the callbacks. hasCacheData is recorded here and later
     * passed to the fragment with the list data.
     */
    private fun clickRadioButton(day: Int) {
        mDays = day
        //显示加载框
        showLoadingView()
        hasCacheData = presenter?.hasCacheData(mDays, mStock.code) ?: false

        // The fragment is put into loading state here only when no cache exists; the posted
        // showLoadingView also calls setLoadingState when it runs.
        if (fragment != null && fragment!!.isInitDone()) {
            //重置listFragment数据
            if (!hasCacheData) {
                fragment?.setLoadingState()
            }
        }
        // Passing true here, while updateVolumePriceViewState passes false, is how a cycle switch
        // treats the chart's clicked-row data differently from a checkbox change.
        volumePriceView?.updateOrCleanClickedVolumePriceData(true)
        //通过周期，请求对应周期的行情列表
        presenter?.requestVolumeListByDaysInThread(mStock.marketId, mStock.code, mDays)
    }

    /**
     * Only a BaseStock refreshes the header; any other object is ignored.
     */
    override fun refreshView(obj: Any?) {
        if (obj is BaseStock) {
            refreshViewImpl(obj)
        }
    }

    /**
     * Posted to the handler because the quotation is requested on a worker thread; before init is
     * done the stock is dropped.
     */
    override fun onBaseStockReceived(stock: BaseStock?) {
        if (isInitDone) {
            handler.post { refreshViewImpl(stock) }
        }
    }

    /**
     * isChartDataBack is set even if data.days no longer matches mDays; the loading view is hidden
     * here only when the list has already finished, and otherwise onUpdateListCompleted hides it.
     */
    override fun onChartDataReceived(data: AbHandicapData?) {
        LogUtils.DEBUG.d(TAG, "接收到AB盘分析数据$data, days=${data?.days}, 实际days=$mDays")
        isChartDataBack = true
        if (isUpdateListCompleted) {
            hideLoadingView()
        }
        updateVolumePriceViewAndListFragment(data, false)
    }

    /**
     * Applies chart data only when it belongs to the current cycle; fromCache stops cached data
     * from starting a K line request, since onChartDataCacheReceived loads the cached K line
     * itself.
     */
    private fun updateVolumePriceViewAndListFragment(data: AbHandicapData?, fromCache: Boolean) {
        updateVolumePriceViewState()
        //只处理当前周期的数据
        if (data != null && data.days == mDays) {
            //获取坐标数据
            var maxNum: Long = 0
            // Finds each series' maximum for the axes and keeps the largest as maxNum. For
            // example, volumes [120, 80, 60, 10] give maxNum 120, and a null volume list leaves
            // maxNum at 0.
            if (data.volumeList != null) {
                val calculateArr = calculateMaxMinVolumePrice(data.volumeList ?: throw NullPointerException())
                val volumeArr = calculateArr.maxVolumeArray ?: throw NullPointerException()
                val priceArr = calculateArr.priceArray ?: throw NullPointerException()
                maxNum = Math.max(Math.max(volumeArr[0], volumeArr[1]), Math.max(volumeArr[2], volumeArr[3]))
                LogUtils.DEBUG.d(TAG, "AB盘，数量：${volumeArr[0]}, ${volumeArr[1]}, ${volumeArr[2]}, ${volumeArr[3]}, "
                        + "价格：${priceArr[0]}, ${priceArr[1]}, ${priceArr[2]}, ${priceArr[3]}")
                volumePriceView?.setMaxVolumePriceList(volumeArr, priceArr)
            }
            //设置量价数据
            volumePriceView?.setDataList(data.volumeList, if (maxNum == 0L) 0 else maxNum)
            //请求K线
            if (trendCheckBox != null && trendCheckBox!!.isChecked && !fromCache) {
                // Same begin/end rule as the trend checkbox: an empty begin or end time falls back
                // to cached K line data, otherwise a ranged request is sent.
                val cacheList = presenter?.getBeginEndTime(mStock.code, mDays)
                        ?: throw NullPointerException()
                if ("" == cacheList[0] || "" == cacheList[1]) {
                    val kline = presenter?.getKlineCacheData(mStock.key, klineType, mDays)
                    onKlineDataCacheReceived(kline, klineType, mDays)
                } else {
                    presenter?.requestKlineBy(mStock.simpleStock, klineType, mDays, cacheList[0], cacheList[1])
                }
                LogUtils.DEBUG.d(TAG, "K线请求时间begin=${cacheList[0]}, end=${cacheList[1]}，周期days=${data.days}")
            }
        } else {
            // Data for another cycle, or null data, only triggers a redraw of what is already
            // shown.
            volumePriceView?.postInvalidate()
        }
    }

    /**
     * Scans the list once and tracks, for total, buy, sell and other volume, the largest value and
     * the price where it occurs. The comparison is strictly greater, so ties keep the first price.
     * Values not above zero, or an empty list, give 0 with price 0f. For example, buySellNum 5 at
     * 10.2 and then 5 at 10.3 gives max 5 at 10.2. A null element throws through !!.
     */
    private fun calculateMaxMinVolumePrice(list: List<AbVolumePriceData?>): TempResult {
        var maxVolume = 0L//买卖全部的最大值
        var buyVolume = 0L //买的最大值
        var sellVolume = 0L
        var otherVolume = 0L //其他
        var tempVolume: Long
        var maxVolumePrice = 0f
        var buyVolumePrice = 0f
        var sellVolumePrice = 0f
        var otherVolumePrice = 0f
        for (priceData in list) {
            //买卖总和
            tempVolume = priceData!!.buySellNum
            if (isMax(maxVolume, tempVolume)) {
                maxVolume = tempVolume
                maxVolumePrice = priceData.price.toFloat()
            }
            //买的
            tempVolume = priceData.buyNum
            if (isMax(buyVolume, tempVolume)) {
                buyVolume = tempVolume
                buyVolumePrice = priceData.price.toFloat()
            }
            //卖的
            tempVolume = priceData.sellNum
            if (isMax(sellVolume, tempVolume)) {
                sellVolume = tempVolume
                sellVolumePrice = priceData.price.toFloat()
            }
            //其他的
            tempVolume = priceData.otherNum
            if (isMax(otherVolume, tempVolume)) {
                otherVolume = tempVolume
                otherVolumePrice = priceData.price.toFloat()
            }
        }
        val volumeArr = arrayOf(maxVolume, buyVolume, sellVolume, otherVolume)
        val priceArr = arrayOf(maxVolumePrice, buyVolumePrice, sellVolumePrice, otherVolumePrice)
        val tempResult = TempResult()
        tempResult.maxVolumeArray = volumeArr
        tempResult.priceArray = priceArr

        return tempResult
    }

    /**
     * Opening the panel reloads the same way as onViewShown.
     */
    override fun onOpen() {
        request()
    }

    /**
     * Applied only after init and for the current cycle; hasCacheData is the value recorded by the
     * latest clickRadioButton.
     */
    override fun onVolumeListReceived(list: List<AbVolumePriceData?>?, days: Int) {
        LogUtils.DEBUG.d(TAG, "接收到AB盘量价列表数据，数量：${list?.size}, days=$days, 实际days=$mDays")
        if (isInitDone && days == mDays) {
            fragment!!.setDataList(list, hasCacheData)
        }
    }

    /**
     * A response counts only if both its K line type and its cycle match the current selection;
     * otherwise it belongs to an older choice and is dropped.
     */
    override fun onKlineDataReceived(set: KlineDataSet?, klineType: Int, days: Int) {
        LogUtils.DEBUG.d(TAG, "AB盘使用K线[$klineType]的请求回包数据，周期=$days, 当前展示周期=$mDays")
        if (klineType == this.klineType && days == mDays) {
            //K线数据回调
            volumePriceView?.setKlineDataSet(set)
        }
    }

    /**
     * Draws the cached chart without starting a K line request. For the current cycle it then
     * gives the fragment a fresh ArrayList copy of a non-empty cached list, and loads the cached K
     * line when the trend box is checked.
     */
    override fun onChartDataCacheReceived(data: AbHandicapData?, days: Int) {
        LogUtils.DEBUG.d(TAG, "AB盘使用周期${days}日的缓存数据")
        updateVolumePriceViewAndListFragment(data, true)
        if (isInitDone && days == mDays) {
            //设置列表数据
            //如果缓存数据不为空，则使用
            if (data?.volumeList?.isNotEmpty() == true) {
                val list = data.volumeList
                val listFragmentDataList = ArrayList<AbVolumePriceData?>()
                listFragmentDataList.addAll(list!!)
                fragment!!.setCacheDataList(listFragmentDataList)
            }
            if (trendCheckBox!!.isChecked) {
                val set = presenter?.getKlineCacheData(mStock.key, klineType, days)
                onKlineDataCacheReceived(set, klineType, days)
            }
        }
    }

    override fun onKlineDataCacheReceived(set: KlineDataSet?, klineType: Int, days: Int) {
        LogUtils.DEBUG.d(TAG, "AB盘使用K线[${set?.klineType}]的缓存数据，周期=$days, 当前展示周期=$mDays")
        if (klineType == this.klineType && days == mDays) {
            // A null set is replaced by an empty KlineDataSet, so stale K lines from a previous
            // cycle are cleared rather than kept.
            volumePriceView!!.setKlineDataSet(set ?: KlineDataSet())
        }
    }

    /**
     * Hides loading even if the list has not finished, and shows an empty toast text when msg is
     * null.
     */
    override fun onChartDataErrorReceived(code: Int, msg: String?) {
        hideLoadingView()
        toast(msg ?: "")
    }

    override fun onKlineDataErrorReceived(code: Int, msg: String?) {
        // A K line failure only shows a toast; the chart, list and loading state stay as they are.
        toast(msg ?: "")
    }

    /**
     * The item's time is in seconds and multiplied by 1000 for formatting; a null item throws
     * inside the log line, before any highlight is made.
     */
    override fun setItem(item: AbVolumePriceData?) {
        LogUtils.DEBUG.d(TAG, "被点击的数据价格${item?.price}, " +
                "时间${DateTimeUtils.getTime((item?.time ?: throw NullPointerException()) * 1000, "yyyy-MM-dd HH:mm:ss")}")
        volumePriceView?.setVolumePriceDataClicked(item)
    }

    /**
     * Counterpart of onChartDataReceived: whichever of the two arrives second hides the loading
     * view.
     */
    override fun onUpdateListCompleted() {
        isUpdateListCompleted = true
        if (isChartDataBack) {
            hideLoadingView()
        }
        LogUtils.DEBUG.i(TAG, "列表更新完成！")
    }

    /**
     * Formats current, bid1 and ask1 prices with the market's decimals. The current price is
     * colored by the sign of change, and bid1 and ask1 by their difference from lastClose; the
     * colors are wrapped in font tags and rendered with fromHtml. Without a stock, plain "--"
     * values are shown.
     */
    private fun refreshViewImpl(stock: BaseStock?) {
        val title: String
        val formatString = UIUtils.getString(context, R.string.feature_ab_title)
        if (stock != null) {
            val decimals = Stocks.getDecByMarket(stock.marketId)
            val priceChange = stock.change
            val currPriceStr = QuoteUtils.getPrice(stock.price, decimals)
            val bid1Str = QuoteUtils.getPrice(stock.buyPrice0, decimals)
            val ask1Str = QuoteUtils.getPrice(stock.sellPrice0, decimals)
            val currPriceColor = UIUtils.toStringColor(BUtils.getColor(context, priceChange))
            val bid1PriceColor = UIUtils.toStringColor(BUtils.getColor(context, stock.buyPrice0 - stock.lastClose))
            val ask1PriceColor = UIUtils.toStringColor(BUtils.getColor(context, stock.sellPrice0 - stock.lastClose))
            stockNameView.text = TransferUtils.transferName(context, stock)
            stockCodeView.text = stock.code
            title = String.format(formatString, "<font color='$currPriceColor'>$currPriceStr</font>  ",
                    "<font color='$bid1PriceColor'>$bid1Str</font>  ", "<font color='$ask1PriceColor'>$ask1Str</font>")
            priceTitleView.text = UIUtils.fromHtml(title)
            mStock.copy(stock)
        } else {
            stockNameView.text = "--"
            stockCodeView.text = "--"
            title = String.format(formatString, "--", "--", "--")
            priceTitleView.text = title
            mStock.copy(BaseStock())
        }
    }

    /**
     * 是否大于最大值?
     */
    private fun isMax(max: Long, other: Long): Boolean {
        // Strictly greater, so an equal value never replaces the earlier maximum or its price.
        return other > max
    }

    /**
     * Runs on the UI thread later via post; both completion flags are cleared there so a new load
     * waits for both chart and list again.
     */
    private fun showLoadingView() {
        post {
            isChartDataBack = false
            isUpdateListCompleted = false
            loadingView?.visibility = View.VISIBLE
            volumePriceView?.setLoadingShown(true)
            fragment?.setLoadingState()
        }
    }

    /**
     * Only hides the indicators; the completion flags are left as they are until the next
     * showLoadingView.
     */
    private fun hideLoadingView() {
        post {
            loadingView?.visibility = View.GONE
            volumePriceView?.setLoadingShown(false)

        }
    }

    /**
     * 最大量价计算结果
     */
    class TempResult {
        /**
         * 买卖总量、买量、卖量、其他量各自的最大值
         */
        var maxVolumeArray: Array<Long>? = null
        /**
         * 各最大值对应的价格
         */
        var priceArray: Array<Float>? = null
    }
}
