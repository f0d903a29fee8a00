/*
 * Builds the base for fragments that show a strip of market indices at the bottom of the screen.
 * It embeds a subclass's own layout, rotates a three-card index flipper on a timer, and opens into
 * a tabbed panel with a trend chart, a turnover chart, quote fields and rise/flat/fall counts. A
 * lazily created view model supplies every value through LiveData observers registered in
 * initData. Tabs, the flipper and the view model's mCurrentIndex must stay in step. Subclasses
 * react through the abstract hooks for their layout, data, index switches, quote updates and
 * closing their time views.
 */
package com.cyvivio.app.base

import android.annotation.SuppressLint
import android.content.res.ColorStateList
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.ViewFlipper
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.cyvivio.R
import com.cyvivio.app.entity.BaseStock
import com.cyvivio.app.main.market.activity.StockDetailActivity
import com.cyvivio.app.main.market.chart.utils.ChartUtils
import com.cyvivio.app.main.market.chart.widget.SubChartViewItem
import com.cyvivio.app.main.market.chart.widget.TrendChartViewItem
import com.cyvivio.app.main.market.quotation.MarketUtils
import com.cyvivio.app.main.market.quotation.StockType
import com.cyvivio.app.main.market.quotation.entity.Symbol
import com.cyvivio.app.main.market.util.TransferUtils
import com.cyvivio.common.AppUtil
import com.cyvivio.common.BUtils
import com.cyvivio.util.setCustomTab
import com.velvono.util.QuoteUtils
import com.velvono.util.UIUtils
import com.google.android.material.tabs.TabLayout

abstract class BaseIndexLoopFragment : BaseFragment() {

    /**
     * Created lazily with this fragment as its ViewModelStoreOwner, so every observer and request
     * below shares one instance.
     */
    private val homeViewModel by lazy {
        ViewModelProvider(this).get(BaseIndexLoopViewModel::class.java)
    }

    /**
     * Market of the latest quote seen by the indexQuoteDetail observer, which the trend-chart
     * observer reads. It stays 0 until the first quote arrives.
     */
    private var indexStockMarket: Int = 0

    /**
     * Only switchBottomIndexExpandOrCollapse turns this flag into view visibility, so flip it
     * before calling that method.
     */
    var isIndexChartShow = false    // 底部指数图表是否展开
    private var rootView: View? = null

    override fun getLayoutResource(): Int {
        return R.layout.fragment_base_index_loop
    }

    protected fun getRootView(): View? {
        return rootView
    }

    protected fun setRootView(rootView: View?) {
        this.rootView = rootView
    }
    /**
     * Stores the fragment view, places the subclass layout inside cl_root_container, then builds
     * the bottom index strip and wires its four click targets to one listener.
     */
    override fun initLayout(view: View) {
        this.rootView = view
        // The view is inflated with a null parent, so the root's XML layout params are dropped.
        // Full-size ConstraintLayout params are set by hand before adding it.
        val viewChild = LayoutInflater.from(context).inflate(getChildLayoutResource(), null)
        val frameLayoutParams = ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT)
        viewChild.layoutParams = frameLayoutParams

        requireView().findViewById<ConstraintLayout>(R.id.cl_root_container).addView(viewChild)
        initChildLayout(viewChild)

        initBottomIndexViews()
        requireView().findViewById<View>(R.id.vf_hy_home_index).setOnClickListener(clickListener)
        requireView().findViewById<View>(R.id.iv_hy_home_index_arrow).setOnClickListener(clickListener)
        requireView().findViewById<View>(R.id.bg_hy_home_mask).setOnClickListener(clickListener)
        requireView().findViewById<View>(R.id.iv_hy_home_index_page).setOnClickListener(clickListener)
    }

    abstract fun getChildLayoutResource():Int

    abstract fun initChildLayout(viewChild: View?)

    abstract fun initChildData()
    /**
     * Fills the flipper with three index cards and the tab bar from the hyHomeIndexTab array. Each
     * tab selection requests data for one of the three StockType indices.
     */
    private fun initBottomIndexViews() {
        val indexGroup = requireView().findViewById<androidx.constraintlayout.widget.Group>(R.id.group_hy_home_index_expand)
        val referencedIdS = indexGroup.referencedIds

        // Three cards to match the three tab positions mapped to StockTypes below.
        // updateIndexQuote picks a card by the view model's current index, so these counts must
        // agree.
        val indexSize = 3
        for (i in 0 until indexSize) {
            val view = LayoutInflater.from(context).inflate(R.layout.item_hy_home_bottom_index, null)
            requireView().findViewById<ViewFlipper>(R.id.vf_hy_home_index).addView(view)
        }
        val tabTitles = resources.getStringArray(R.array.hyHomeIndexTab)
        for (title in tabTitles) {
            requireView().findViewById<TabLayout>(R.id.tab_hy_home).addTab(requireView().findViewById<TabLayout>(R.id.tab_hy_home).newTab().setText(title))
        }
        requireView().findViewById<TabLayout>(R.id.tab_hy_home).addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                // Positions 0, 1 and 2 map to HS_SHSZI, HS_SZGEM and HS_SZSZI. Any other position
                // gives null and makes no request, though the tab is still styled.
                val stock = when (tab.position) {
                    0 -> StockType.HS_SHSZI
                    1 -> StockType.HS_SZGEM
                    2 -> StockType.HS_SZSZI
                    else -> null
                }
                stock?.let { homeViewModel.requestIndexAndUpEvenDown(it) }
                requireContext().setCustomTab(tab, UIUtils.dp2px(context, 36f), textColor = UIUtils.getColorByAttr(context, R.attr.hy_tab_selected_text))
            }

            // Dropping the custom view lets an unselected tab fall back to its plain text, leaving
            // only the selected tab styled.
            override fun onTabUnselected(tab: TabLayout.Tab?) {
                tab?.customView = null
            }

            override fun onTabReselected(tab: TabLayout.Tab?) {

            }
        })
        // Adding the first tab auto-selects it before the listener exists, so onTabSelected never
        // ran for it. Its style is applied by hand here, and no data request is made for it.
        requireView().findViewById<TabLayout>(R.id.tab_hy_home).getTabAt(0)?.customView = null
        requireContext().setCustomTab(requireView().findViewById<TabLayout>(R.id.tab_hy_home).getTabAt(0), UIUtils.dp2px(context, 36f), textColor = UIUtils.getColorByAttr(context, R.attr.hy_tab_selected_text))
    }

    /**
     * Subclass data starts first, then the observers are registered, then the first quote request
     * goes out and the rotation timer starts.
     */
    override fun initData() {
        initChildData()
        homeViewModel.indexQuoteDetail.observe(this, Observer { symbol ->
            indexStockMarket = symbol.market
            updateIndexQuote(symbol)
            updateIndexQuteChild(symbol)
        })
        //大图
        homeViewModel.trendUpdateHelper.observe(this) { helper ->
            helper.updateView(requireView().findViewById<TrendChartViewItem>(R.id.chart_hy_home_index), 3, 2)

            val chartTrend = requireView().findViewById<TrendChartViewItem>(R.id.chart_hy_home_index)
            chartTrend.showChartView()
            chartTrend.setPriceData(helper, 5, 3, indexStockMarket)
            chartTrend.postInvalidate()

            // The turnover sub-chart takes the helper's time-sharing turnover list. Its Y maximum
            // is the helper's maxTurnover, and its crosshair shows neither latitude line nor
            // point.
            val turnovers = helper.parseTimeSharingTurnover()
            val chartTurnover = requireView().findViewById<SubChartViewItem>(R.id.sub_chart_hy_home_index)
            chartTurnover.showChartView()
            /*独有的设置数据*/
            chartTurnover.setTrendTurnoverData(turnovers)
            chartTurnover.change(0)
            val chartTurnoverImp = chartTurnover.chartViewImp
            chartTurnoverImp.setCoordinateDataList(turnovers)
            chartTurnover.setNoTitleView()
            chartTurnover.hideTitleViews()
            chartTurnoverImp.setYMax(helper.maxTurnover.toFloat())
            val marketInfo = MarketUtils.get(indexStockMarket)
            // Falls back to 240 points when MarketUtils has no info for the stored market. For
            // example, a market of 0 before any quote arrives could take this path.
            chartTurnover.setDefaultShowPointNumbers(marketInfo?.lineCount ?: 240)
            chartTurnoverImp.crossLine.setShowLatitude(false)
            chartTurnoverImp.crossLine.setShowPoint(false)
            chartTurnoverImp.crossLine.setLineColor(ChartUtils.getColorByAttr(chartTurnover.context, R.attr.market_stock_detail_chart_cross_line))
            val coordinatesColor = ChartUtils.getColorByAttr(chartTurnover.context, R.attr.market_stock_detail_chart_coordinate)
            chartTurnoverImp.coordinates.setLongitudeLineColor(coordinatesColor)
            chartTurnoverImp.coordinates.setLatitudeLineColor(coordinatesColor)
            chartTurnoverImp.coordinates.setLatitudeNums(2)
            chartTurnoverImp.coordinates.setLongitudeNums(5)

            chartTurnover.postInvalidate()
        }
        homeViewModel.expandIndexQuoteDetail.observe(this) {
            // Drops data for any index other than the selected tab's. A response for HS_SHSZI
            // arriving while tab 1 is selected is ignored, so a late reply cannot overwrite the
            // panel.
            val code = when (requireView().findViewById<TabLayout>(R.id.tab_hy_home).selectedTabPosition) {
                0 -> StockType.HS_SHSZI.code
                1 -> StockType.HS_SZGEM.code
                2 -> StockType.HS_SZSZI.code
                else -> ""
            }
            if (it.code != code)
                return@observe
            val dec = it.dec
            val change = it.getChange(context)//计算涨跌值
            val price = QuoteUtils.getPrice(it.price, dec)
            val pct = QuoteUtils.getPercentWithSign(it.getChangePct(context), dec)
            val color = BUtils.getColor(context, change, R.attr.market_hot_cct_name)
            val name = TransferUtils.transferName(context, it.name, it.twName, it.enName)
            requireView().findViewById<TextView>(R.id.tv_hhi_name).text = name
            requireView().findViewById<TextView>(R.id.tv_hhi_price).text = price
            requireView().findViewById<TextView>(R.id.tv_hhi_change).text = QuoteUtils.getWithSign(change, dec)
            requireView().findViewById<TextView>(R.id.tv_hhi_pct).text = pct

            requireView().findViewById<TextView>(R.id.tv_hhi_price).setTextColor(color)
            requireView().findViewById<TextView>(R.id.tv_hhi_change).setTextColor(color)
            requireView().findViewById<TextView>(R.id.tv_hhi_pct).setTextColor(color)
            val unit = MarketUtils.getShowVolumeUnit(context, it.market)
            val unitNumber = resources.getStringArray(R.array.number_unit)
            // Volume is first converted to the market's display unit, then formatted with the
            // number_unit suffixes. Amount is formatted directly.
            val volume = QuoteUtils.getVolume(QuoteUtils.getVolume(it.volume, unit), dec, false, unitNumber)
            val amount = QuoteUtils.getAmount(it.amount, dec, false, unitNumber)
            requireView().findViewById<TextView>(R.id.tv_hhi_vol).text = volume
            requireView().findViewById<TextView>(R.id.tv_hhi_amount).text = amount
        }
        homeViewModel.upEvenDown.observe(this) {
            // Same selected-tab filter as the expanded quote, so the counts always belong to the
            // index shown in the panel.
            val code = when (requireView().findViewById<TabLayout>(R.id.tab_hy_home).selectedTabPosition) {
                0 -> StockType.HS_SHSZI.code
                1 -> StockType.HS_SZGEM.code
                2 -> StockType.HS_SZSZI.code
                else -> ""
            }
            if (it.code != code)
                return@observe
            // Rise, flat and fall counts are shown as plain integers followed by the "家" suffix.
            val up = it.raise.toString() + "家"
            val even = it.noChange.toString() + "家"
            val down = it.fall.toString() + "家"
            requireView().findViewById<TextView>(R.id.tv_hhi_up).text = up
            requireView().findViewById<TextView>(R.id.tv_hhi_even).text = even
            requireView().findViewById<TextView>(R.id.tv_hhi_down).text = down
        }
        refreshAll()
        post(switchIndexStockTask, INDEX_TIME_LOOP)
    }

    /**
     * The arrow and the flipper toggle the panel, while the mask only collapses it. closeTimeChild
     * runs before the visibility change in both cases.
     */
    private val clickListener = View.OnClickListener { v ->
        when (v.id) {
            R.id.iv_hy_home_index_arrow,//底部指数展开收起按钮被点击
            R.id.vf_hy_home_index -> {
                isIndexChartShow = !isIndexChartShow
                closeTimeChild()
                switchBottomIndexExpandOrCollapse()
            }
            R.id.bg_hy_home_mask -> {//遮罩被点击，收起底部指数
                isIndexChartShow = false
                closeTimeChild()
                switchBottomIndexExpandOrCollapse()
            }
            R.id.iv_hy_home_index_page -> {
                val stock = when (requireView().findViewById<TabLayout>(R.id.tab_hy_home).selectedTabPosition) {
                    0 -> StockType.HS_SHSZI
                    1 -> StockType.HS_SZGEM
                    2 -> StockType.HS_SZSZI
                    else -> null
                }
                // Opens the detail page for the selected tab's index. No tab selected gives null,
                // so nothing opens.
                stock?.let { StockDetailActivity.start(context, BaseStock(it)) }
            }
        }
    }

    private fun refreshAll() {
        homeViewModel.requestCurrentIndexQuote()
    }

    /**
     * Advances the view model's index and the flipper's displayed card together, so
     * updateIndexQuote keeps reading the visible card. It then posts itself again, which makes
     * rotation repeat every INDEX_TIME_LOOP until cancel is called.
     */
    private fun switchStockIndex() {
        homeViewModel.switchIndexStock()
        val viewFrom = requireView().findViewById<ViewFlipper>(R.id.vf_hy_home_index)
        viewFrom.clearAnimation()
        viewFrom.setInAnimation(viewFrom.context, R.anim.index_switch_in)
        viewFrom.setOutAnimation(viewFrom.context, R.anim.index_switch_out)
        // showNext wraps from the last card back to the first, so the three cards cycle without
        // end.
        viewFrom.showNext()
        switchIndexChild()
        post(switchIndexStockTask, INDEX_TIME_LOOP)
    }

    private val switchIndexStockTask = Runnable { switchStockIndex() }

    fun switchBottomIndexExpandOrCollapse() {
        // The expanded group and mask are shown together while the flipper is hidden, and the
        // reverse on collapse.
        requireView().findViewById<Group>(R.id.group_hy_home_index_expand).visibility = if (isIndexChartShow) View.VISIBLE else View.GONE
        requireView().findViewById<View>(R.id.bg_hy_home_mask).visibility = if (isIndexChartShow) View.VISIBLE else View.GONE
        requireView().findViewById<View>(R.id.vf_hy_home_index).visibility = if (!isIndexChartShow) View.VISIBLE else View.GONE

		if (isIndexChartShow) {
			// Rotation stops while the panel is open, so the flipper index cannot move under the
			// selected tab.
			cancel(switchIndexStockTask)
			// Selecting the tab for the current flipper index opens the panel on the same index.
			// Selecting an already selected tab only reaches onTabReselected, which does nothing,
			// so it makes no request.
			requireView().findViewById<TabLayout>(R.id.tab_hy_home).getTabAt(homeViewModel.mCurrentIndex)?.select()
			// Covers the first opening, when no selection change has triggered a request yet, by
			// loading HS_SHSZI.
			if (homeViewModel.isExpandIndexQuoteNeedInit()) {
				val defaultSelect = StockType.HS_SHSZI
				homeViewModel.requestIndexAndUpEvenDown(defaultSelect)
			}
			AppUtil.startAnimationByRotating(requireView().findViewById<ImageView>(R.id.iv_hy_home_index_arrow), 0, 180, 500)
		} else {
			// Collapsing moves to the next card at once and restarts the timed loop, which was
			// cancelled when the panel opened.
			switchStockIndex()
			AppUtil.startAnimationByRotating(requireView().findViewById<ImageView>(R.id.iv_hy_home_index_arrow), 180, 360, 500)
		}
    }

    abstract fun switchIndexChild()
    abstract fun updateIndexQuteChild(symbol: Symbol)
    @SuppressLint("SetTextI18n")
    private fun updateIndexQuote(symbol: Symbol) {
        // Returns early if no cards exist yet, such as when a quote arrives before
        // initBottomIndexViews has run.
        if (requireView().findViewById<ViewFlipper>(R.id.vf_hy_home_index).childCount == 0)
            return
        val curRoot = requireView().findViewById<ViewFlipper>(R.id.vf_hy_home_index).getChildAt(homeViewModelCurrentIndex())

        val name = curRoot.findViewById<TextView>(R.id.tv_hy_home_index_name)
        val price = curRoot.findViewById<TextView>(R.id.tv_hy_home_index_price)
        val change = curRoot.findViewById<TextView>(R.id.tv_hy_home_index_change)
        val pct = curRoot.findViewById<TextView>(R.id.tv_hy_home_index_pct)
        val pctFill = curRoot.findViewById<View>(R.id.fl_hy_home_pct_fill)

        val dec = symbol.dec
        val changeValue = symbol.getChange(pct.context)
        val priceText = QuoteUtils.getPrice(symbol.price, dec)
        val pctText = QuoteUtils.getPercentWithSign(symbol.getChangePct(pct.context), dec)
        val color = BUtils.getColor(pct.context, changeValue, R.attr.market_hot_cct_name)
        // A positive change gets a red stroke, a negative one green, and zero the neutral name
        // colour. A change of -1.2 therefore gives a green frame and green fill.
        val frameColor = when {
            changeValue > 0 -> UIUtils.getColorByAttr(pct.context, R.attr.hy_home_bottom_pct_red_stoke)
            changeValue < 0 -> UIUtils.getColorByAttr(pct.context, R.attr.hy_home_bottom_pct_green_stoke)
            else -> UIUtils.getColorByAttr(pct.context, R.attr.market_hot_cct_name)
        }
        val fillColor = when {
            changeValue > 0 -> UIUtils.getColorByAttr(pct.context, R.attr.hy_home_bottom_pct_red_fill)
            changeValue < 0 -> UIUtils.getColorByAttr(pct.context, R.attr.hy_home_bottom_pct_green_fill)
            else -> UIUtils.getColor(pct.context, R.color.transparent)
        }
        val nameText = TransferUtils.transferName(name.context, symbol.name, symbol.twName, symbol.enName)
        name.text = nameText
        price.text = priceText
        change.text = QuoteUtils.getWithSign(changeValue, dec)
        pct.text = pctText
        price.setTextColor(color)
        change.setTextColor(color)
		pct.setTextColor(color)
        // One frame drawable serves all three signs and is recoloured through its tint with
        // frameColor.
        pct.setBackgroundResource(R.drawable.bg_rect_frame_2dp)
		pct.backgroundTintList = ColorStateList.valueOf(frameColor)
        pctFill.setBackgroundColor(fillColor)

    }

    /****************************** 生命周期 start ******************************/

    override fun onResume() {
        super.onResume()
        // Reports the lifecycle state to the view model: 0 on resume, 1 on stop, 2 on destroy.
        homeViewModel.setFragmentStatus(0)
    }

    override fun onStop() {
        super.onStop()
        homeViewModel.setFragmentStatus(1)
    }

    override fun onDestroy() {
        super.onDestroy()
        homeViewModel.setFragmentStatus(2)
    }

    /****************************** 生命周期 end ******************************/

    fun homeViewModelCurrentIndex() = homeViewModel.mCurrentIndex

    fun getIsIndexChartShow(): Boolean {
        return isIndexChartShow
    }

    /**
     * Only stores the flag. Views change only after switchBottomIndexExpandOrCollapse is called.
     */
    fun setIsIndexChartShow(isIndexChartShow: Boolean) {
        this.isIndexChartShow = isIndexChartShow
    }

    abstract fun closeTimeChild()
    companion object {
        /**底部指数轮询间隔*/
        private const val INDEX_TIME_LOOP: Long = 5000
    }
}
