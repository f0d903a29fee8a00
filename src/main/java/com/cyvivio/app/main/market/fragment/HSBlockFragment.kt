/*
 * Shows the Shanghai and Shenzhen market block rankings in three 3-column grids: industry, concept
 * and area blocks. Each grid is fed by its own LiveData list from HsBlockViewModel. Each cell
 * shows a block's name and average rise, plus the first stock of that block when one exists.
 * initLayout must run before initData, because the observers push lists into adapters created in
 * initLayout. Data reloads on a self-reposting timer every REFRESH_TIME_INTERVAL while the
 * fragment is shown during trade time, and also on pull-to-refresh. onDestroy cancels the timer.
 */
package com.cyvivio.app.main.market.fragment

import android.annotation.SuppressLint
import android.view.View
import android.widget.AdapterView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.cyvivio.R
import com.cyvivio.app.base.BaseFragment
import com.cyvivio.app.base.recycler.AbsRecyclerAdapterKt
import com.cyvivio.app.entity.HotStock
import com.cyvivio.app.main.market.activity.MoreHotListActivity
import com.cyvivio.app.main.market.activity.StockDetailActivity
import com.cyvivio.app.main.market.viewmodel.HsBlockViewModel
import com.cyvivio.app.widget.SectionLayout
import com.cyvivio.common.BUtils
import com.cyvivio.util.toPrice
import com.cyvivio.util.toRate
import com.velvono.util.UIUtils

/** 沪深市场-板块榜单Fragment */
class HSBlockFragment : BaseFragment(), View.OnClickListener {

    /**
     * Created lazily on first use and scoped to this fragment; the first access comes from
     * initData or the pull-to-refresh listener.
     */
    private val blockViewModel by lazy { ViewModelProvider(this).get(HsBlockViewModel::class.java) }
    /**
     * The three adapters stay null until initLayout builds them; observers and click handlers
     * reach them through ?., so an update that arrives earlier is silently skipped.
     */
    private var conceptAdapter: AbsRecyclerAdapterKt<HotStock>? = null
    private var industryAdapter: AbsRecyclerAdapterKt<HotStock>? = null
    private var areaAdapter: AbsRecyclerAdapterKt<HotStock>? = null

    override fun getLayoutResource(): Int = R.layout.fragment_hs_block

    override fun getPageTitle(): String = BUtils.getString(R.string.gdd_home_menu_hot_plate)

    @SuppressLint("SetTextI18n")
    override fun initLayout(view: View) {
        // A span count of 3 lays cells out in rows of three; for example, 7 blocks give rows of 3,
        // 3 and 1.
        requireView().findViewById<RecyclerView>(R.id.rv_hs_industry).layoutManager = GridLayoutManager(context, 3)
        // The binder runs for every cell. It hides the right-hand change panel, then fills the
        // block row from BlockName and AvgRise, with the text colour taken from AvgRise through
        // BUtils.getColor.
        industryAdapter = object : AbsRecyclerAdapterKt<HotStock>(requireContext(), R.layout.item_market_hot, ArrayList(), { v, item, pos ->
            val tvCctName = v.findViewById<TextView>(R.id.cct_name)
            val tvCctChangePct = v.findViewById<TextView>(R.id.cct_change_pct)
            val tvStkName = v.findViewById<TextView>(R.id.stk_name)
            val tvStkChange = v.findViewById<TextView>(R.id.stk_change)
            val tvStkChangePct = v.findViewById<TextView>(R.id.stk_change_pct)
            val llRightInfo = v.findViewById<LinearLayout>(R.id.ll_mh_stk_change)
            llRightInfo.visibility = View.GONE

            tvCctName.text = item.BlockName
            tvCctChangePct.text = item.AvgRise.toRate()
            tvCctChangePct.setTextColor(BUtils.getColor(context, item.AvgRise))

            tvStkName.text = item.StrName
            item.stocks?.takeIf { it.isNotEmpty() }?.apply {
                // Only the first stock of the block is shown; when stocks is null or empty, the name row
                // falls back to StrName set above.
                val stock=get(0)
                tvStkName.text = stock.name
                tvStkChange.text = stock.change.toPrice(2)
                tvStkChangePct.text = stock.changePct.toRate()
                // One colour, derived from stock.change, is applied to both the price change and
                // the percentage, so the two always agree.
                val color = BUtils.getColor(context, stock.change)
                tvStkChange.setTextColor(color)
                tvStkChangePct.setTextColor(color)

                // Only the industry binder sets a click listener on the cell view itself, and only
                // for blocks that have at least one stock; concept and area cells rely on the
                // adapter's item click alone.
                v.setOnClickListener { StockDetailActivity.start(context, stock) }
            }
        }) {}
        requireView().findViewById<RecyclerView>(R.id.rv_hs_industry).adapter = industryAdapter
        // Maps the clicked position back to its HotStock and opens the detail screen with
        // baseStockForBlock; nothing happens if the adapter or the item is null.
        industryAdapter?.setOnItemClickListener(AdapterView.OnItemClickListener { parent, view, position, id ->
            val stock = industryAdapter?.let { it.getItem(position) }
            stock?.let { StockDetailActivity.start(context,it.baseStockForBlock) }
        })

        requireView().findViewById<RecyclerView>(R.id.rv_hs_concept).layoutManager = GridLayoutManager(context, 3)
        // Same cell binding as the industry grid, minus the view-level click listener on the first
        // stock.
        conceptAdapter = object : AbsRecyclerAdapterKt<HotStock>(requireContext(), R.layout.item_market_hot, ArrayList(), { v, item, pos ->
            val tvCctName = v.findViewById<TextView>(R.id.cct_name)
            val tvCctChangePct = v.findViewById<TextView>(R.id.cct_change_pct)
            val tvStkName = v.findViewById<TextView>(R.id.stk_name)
            val tvStkChange = v.findViewById<TextView>(R.id.stk_change)
            val tvStkChangePct = v.findViewById<TextView>(R.id.stk_change_pct)
            val llRightInfo = v.findViewById<LinearLayout>(R.id.ll_mh_stk_change)
            llRightInfo.visibility = View.GONE

            tvCctName.text = item.BlockName
            tvCctChangePct.text = item.AvgRise.toRate()
            tvCctChangePct.setTextColor(BUtils.getColor(context, item.AvgRise))

            tvStkName.text = item.StrName
            item.stocks?.takeIf { it.isNotEmpty() }?.apply {
                val stock=get(0)
                tvStkName.text = stock.name
                tvStkChange.text = stock.change.toPrice(2)
                tvStkChangePct.text = stock.changePct.toRate()
                val color = BUtils.getColor(context, stock.change)
                tvStkChange.setTextColor(color)
                tvStkChangePct.setTextColor(color)
            }
        }) {}
        requireView().findViewById<RecyclerView>(R.id.rv_hs_concept).adapter = conceptAdapter
        conceptAdapter?.setOnItemClickListener(AdapterView.OnItemClickListener { parent, view, position, id ->
            val stock = conceptAdapter?.let { it.getItem(position) }
            stock?.let { StockDetailActivity.start(context,it.baseStockForBlock) }
        })

        requireView().findViewById<RecyclerView>(R.id.rv_hs_area).layoutManager = GridLayoutManager(context, 3)
        // Same binding again for area blocks, also without the view-level click listener.
        areaAdapter = object : AbsRecyclerAdapterKt<HotStock>(requireContext(), R.layout.item_market_hot, ArrayList(), { v, item, pos ->
            val tvCctName = v.findViewById<TextView>(R.id.cct_name)
            val tvCctChangePct = v.findViewById<TextView>(R.id.cct_change_pct)
            val tvStkName = v.findViewById<TextView>(R.id.stk_name)
            val tvStkChange = v.findViewById<TextView>(R.id.stk_change)
            val tvStkChangePct = v.findViewById<TextView>(R.id.stk_change_pct)
            val llRightInfo = v.findViewById<LinearLayout>(R.id.ll_mh_stk_change)
            llRightInfo.visibility = View.GONE

            tvCctName.text = item.BlockName
            tvCctChangePct.text = item.AvgRise.toRate()
            tvCctChangePct.setTextColor(BUtils.getColor(context, item.AvgRise))

            tvStkName.text = item.StrName
            item.stocks?.takeIf { it.isNotEmpty() }?.apply {
                val stock=get(0)
                tvStkName.text = stock.name
                tvStkChange.text = stock.change.toPrice(2)
                tvStkChangePct.text = stock.changePct.toRate()
                val color = BUtils.getColor(context, stock.change)
                tvStkChange.setTextColor(color)
                tvStkChangePct.setTextColor(color)
            }
        }) {}
        requireView().findViewById<RecyclerView>(R.id.rv_hs_area).adapter = areaAdapter
        areaAdapter?.setOnItemClickListener(AdapterView.OnItemClickListener { parent, view, position, id ->
            val stock = areaAdapter?.let { it.getItem(position) }
            stock?.let { StockDetailActivity.start(context,it.baseStockForBlock) }
        })

        //下拉刷新
        requireView().findViewById<SwipeRefreshLayout>(R.id.srl_hs_block).setOnRefreshListener(object :
            SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                // The request is delayed by 1000 ms. The spinner is forced off after
                // REFRESH_TIME_INTERVAL (5000 ms) in case no industry update arrives; whichever
                // happens first hides it.
                post({ blockViewModel.requestAll() }, 1000)
                post({ requireView().findViewById<SwipeRefreshLayout>(R.id.srl_hs_block).isRefreshing = false }, REFRESH_TIME_INTERVAL)
            }
        })

        //点击事件
        requireView().findViewById<TextView>(R.id.tv_hs_industry_more).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_hs_concept_more).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_hs_area_more).setOnClickListener(this)
    }


    override fun initData() {
        // Only the industry observer clears the refresh spinner, so a pull-to-refresh counts as
        // finished as soon as the industry list lands, even if the concept or area lists are still
        // pending.
        blockViewModel.industryList.observe(this, object : Observer<List<HotStock>> {
            override fun onChanged(stockList: List<HotStock>) {
                requireView().findViewById<SwipeRefreshLayout>(R.id.srl_hs_block).isRefreshing = false
                industryAdapter?.setList(stockList)
            }
        })
        blockViewModel.conceptList.observe(this, object : Observer<List<HotStock>> {
            override fun onChanged(stockList: List<HotStock>) {
                conceptAdapter?.setList(stockList)
            }
        })
        blockViewModel.areaList.observe(this, object : Observer<List<HotStock>> {
            override fun onChanged(stockList: List<HotStock>) {
                areaAdapter?.setList(stockList)
            }
        })
        // Starts the periodic loop; each run of startRefresh schedules the next one.
        startRefresh()
    }
    /**
     * 开始刷新数据
     */
    private fun startRefresh() {
        // isFragmentShown comes from BaseFragment. When the page is hidden or the market is
        // outside trade time, no request is made, but the loop still reschedules, so requests
        // resume on a later tick once both conditions hold.
        if (isFragmentShown ) {
            if(blockViewModel.isTradeTime())
                blockViewModel.requestAll()
        }
        // Each call posts refreshTask exactly once. Because of this, one call to startRefresh
        // keeps a single chain alive, while every extra call would start a parallel chain.
        post(refreshTask, REFRESH_TIME_INTERVAL)
    }
    /**
     * @return 指定板块的分组信息（标题为“全部”，副标题为“更多”）
     */
    private fun getSection(blockId:Int=0): SectionLayout.Section {
        // blockId defaults to 0; every caller here passes an explicit block ID.
        val section = SectionLayout.Section(blockId)
        section.title = getString(R.string.all)
        section.subTitle = UIUtils.getString(context, R.string.more)
        return section
    }
    override fun onClick(v: View?) {
        // 各“更多”入口对应的板块ID与榜单类型
        when (v!!.id) {
            dz.astock.huiyang.R.id.tv_hs_industry_more -> {
                // Each "more" entry passes its section's HS block ID, the "type" under which
                // MoreHotStockQuoteFragment requests the blocks and reads the reply.
                val section =getSection(33000)
                // The same ID is passed both inside the section and as a separate argument.
                MoreHotListActivity.start(context,section,33000)
            }
            dz.astock.huiyang.R.id.tv_hs_concept_more -> {
                // Concept blocks use ID 32000.
                val section =getSection(32000)
                MoreHotListActivity.start(context,section,32000)
            }
            dz.astock.huiyang.R.id.tv_hs_area_more -> {
                // Area blocks use ID 31000.
                val section =getSection(31000)
                MoreHotListActivity.start(context,section,31000)
            }
        }
    }

    /**
     * Kept as a single field so that the same Runnable instance given to post can later be removed
     * by cancel. Property initializers run at construction, so it is already set when initData
     * first calls startRefresh.
     */
    private val refreshTask = Runnable { startRefresh() }
    override fun onDestroy() {
        // Stops the timer chain before teardown; without this, the posted Runnable would keep
        // reposting itself after the fragment is destroyed.
        cancel(refreshTask)
        super.onDestroy()
    }
    companion object {
        //定时刷新时间间隔
        const val REFRESH_TIME_INTERVAL = 5000L
    }
}
