/*
 * Shows the detail page for one stock on the 龙虎榜 list. It takes a stock and a listing date from
 * the arguments and shows the buying and selling branch departments in two lists. It also draws a
 * K-line chart and offers a button that adds the stock to, or removes it from, the default
 * optional group. initLayout builds the views and listeners. initData then attaches observers to
 * DragonTigerStockViewModel and sends the first requests, whose results fill the name, code,
 * lists, chart, date and reason. onListDate is shared by readBundle, the updateMap observer and
 * the klineList observer, which marks the chart bar whose date matches it.
 */
package com.cyvivio.app.main.market.fragment

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.cyvivio.R
import com.cyvivio.app.base.BaseFragment
import com.cyvivio.app.base.recycler.AbsRecyclerAdapterKt
import com.cyvivio.app.main.market.chart.entity.TransactionBean
import com.cyvivio.app.main.market.chart.widget.KLineChartView
import com.cyvivio.app.main.market.entity.LhbDepartment
import com.cyvivio.app.main.market.entity.LhbStock
import com.cyvivio.app.main.market.quotation.SimpleStock
import com.cyvivio.app.main.market.viewmodel.DragonTigerStockViewModel
import com.cyvivio.app.main.optional.presenter.NewOptionalPresenter
import com.cyvivio.common.BUtils
import com.cyvivio.common.BroadcastRegister
import com.cyvivio.util.toPrice
import com.velvono.util.UIUtils

/**
 * Describe: 龙虎榜详情
 */
class DragonTigerStockFragment : BaseFragment() {

    companion object {
        // 金额单位 万
        private const val AMOUNT_UNIT = 10000
    }

    /**
     * Created on first use, which is the refresh listener or initData, and scoped to this
     * fragment.
     */
    private val dtsViewModel: DragonTigerStockViewModel by lazy {
        ViewModelProvider(this).get(DragonTigerStockViewModel::class.java)
    }
    /**
     * Both adapters are built in initLayout, and the list observers reach them through safe calls.
     */
    private var buyDeptAdapter: AbsRecyclerAdapterKt<LhbDepartment>? = null
    private var sellDeptAdapter: AbsRecyclerAdapterKt<LhbDepartment>? = null

    /**
     * Comes from the "object" argument. When it is null, initData sends no request and the header
     * stays empty.
     */
    private var currentStock: LhbStock? = null

    /**
     * Starts as the "arg" argument or "". The updateMap observer can replace it, and the klineList
     * observer matches chart dates against it.
     */
    private var onListDate = ""

    /**
     * Held so that onDestroy can unregister the receiver set up in initLayout.
     */
    private var mRegister: BroadcastRegister? = null

    /**
     * A null bundle keeps the defaults. A missing "arg" key gives "" because of the default passed
     * to getString.
     */
    override fun readBundle(bundle: Bundle?) {
        bundle?.let {
            currentStock = bundle.getParcelable("object")
            onListDate = bundle.getString("arg", "")
        }
    }

    override fun getLayoutResource(): Int {
        return R.layout.fragment_hy_dragon_tiger_stock
    }

    /**
     * Views are looked up through requireView() and not through the view parameter, so the
     * fragment's view must already be attached.
     */
    override fun initLayout(view: View) {
        requireView().findViewById<RecyclerView>(R.id.rv_dts_buy_dept).run {
            layoutManager = LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false)
            // Each row shows the branch name plus buy, sell and net amounts in 万, and each amount
            // takes its text colour from BUtils.getColor.
            buyDeptAdapter =
                object : AbsRecyclerAdapterKt<LhbDepartment>(
                    requireContext(),
                    R.layout.item_hy_dragon_tiger, ArrayList(),
                    { view, info, _ ->
                        val deptNameView = view.findViewById<TextView>(R.id.tv_hdt_dept_name)
                        val buyView = view.findViewById<TextView>(R.id.tv_hdt_buy)
                        val sellView = view.findViewById<TextView>(R.id.tv_hdt_sell)
                        val netInFlowView = view.findViewById<TextView>(R.id.tv_hdt_net_fund)
                        deptNameView.text = info.branchName
                        buyView.run {
                            text = "${(info.buy / AMOUNT_UNIT).toPrice()}万"
                            setTextColor(BUtils.getColor(requireContext(), info.buy))
                        }
                        sellView.run {
                            // Sell is shown negated, so a sell of 50000 reads as -5万. Any positive
                            // sell is coloured as BUtils.getColor colours -1.0, and zero or
                            // negative sell as it colours 0.0.
                            text = "${(-info.sell / AMOUNT_UNIT).toPrice()}万"
                            setTextColor(BUtils.getColor(requireContext(), if (info.sell > 0.0) -1.0 else 0.0))
                        }
                        netInFlowView.run {
                            text = "${(info.net / AMOUNT_UNIT).toPrice()}万"
                            setTextColor(BUtils.getColor(requireContext(), info.net))
                        }
                    }
                ) {}
            adapter = buyDeptAdapter

        }
        requireView().findViewById<RecyclerView>(R.id.rv_dts_sell_dept).run {
            layoutManager = LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false)
            // Built exactly like the buy adapter; only the list passed to setList differs.
            sellDeptAdapter =
                object : AbsRecyclerAdapterKt<LhbDepartment>(
                    requireContext(),
                    R.layout.item_hy_dragon_tiger, ArrayList(),
                    { view, info, _ ->
                        val deptNameView = view.findViewById<TextView>(R.id.tv_hdt_dept_name)
                        val buyView = view.findViewById<TextView>(R.id.tv_hdt_buy)
                        val sellView = view.findViewById<TextView>(R.id.tv_hdt_sell)
                        val netInFlowView = view.findViewById<TextView>(R.id.tv_hdt_net_fund)
                        deptNameView.text = info.branchName
                        buyView.run {
                            text = "${(info.buy / AMOUNT_UNIT).toPrice()}万"
                            setTextColor(BUtils.getColor(requireContext(), info.buy))
                        }
                        sellView.run {
                            text = "${(-info.sell / AMOUNT_UNIT).toPrice()}万"
                            setTextColor(BUtils.getColor(requireContext(), if (info.sell > 0.0) -1.0 else 0.0))
                        }
                        netInFlowView.run {
                            text = "${(info.net / AMOUNT_UNIT).toPrice()}万"
                            setTextColor(BUtils.getColor(requireContext(), info.net))
                        }
                    }
                ) {}
            adapter = sellDeptAdapter
        }

        requireView().findViewById<SwipeRefreshLayout>(R.id.srl_hy_dts).apply {
            // A refresh reloads only the department list, and only when lhbId is non-zero. Stocks
            // that use the lhbId == 0 path send nothing on refresh.
            setOnRefreshListener {
                currentStock?.let {
                    if (it.lhbId != 0) {
                        dtsViewModel.requestDepartmentList(it.lhbId)
                    }
                }
                // Fallback that clears the spinner through a delayed Runnable, so the spinner also
                // stops when no request was sent or no list arrives.
                this@DragonTigerStockFragment.post(Runnable {
                    requireView().findViewById<SwipeRefreshLayout>(R.id.srl_hy_dts).isRefreshing = false
                }, 5000)
            }
        }

        // Fills the header from the argument stock. A null code is treated as "" for the optional
        // check.
        currentStock?.let { stock ->
            switchOptionalStatusIcon(isInOptional(stock.market, stock.code ?: ""))
            requireView().findViewById<TextView>(R.id.tv_dts_date).text = stock.onListDate
            requireView().findViewById<TextView>(R.id.tv_dts_reason).text =
                getOnListReason(stock.type)
        }

        // Checks membership again on every click and toggles it in the default group. The icon is
        // switched at once, without waiting for the helper's result.
        requireView().findViewById<TextView>(R.id.tv_dts_add_optional).setOnClickListener {
            // 添加/删除自选
            currentStock?.let {
                if (isInOptional(it.market, it.code ?: "")) {
                    NewOptionalPresenter.getHelper().deleteStocks(
                        NewOptionalPresenter.getHelper().findDefaultGroupId(),
                        mutableListOf(SimpleStock(it.market, it.code ?: ""))
                    )
                    switchOptionalStatusIcon(false)
                } else {
                    NewOptionalPresenter.getHelper().addStock(
                        NewOptionalPresenter.getHelper().findDefaultGroupId(),
                        it.market,
                        it.code ?: ""
                    )
                    switchOptionalStatusIcon(true)
                }
            }


        }

        // Listens for the two optional-list actions on the local broadcast and shows a toast for
        // each. Any other action is ignored.
        mRegister = BroadcastRegister.registerLocal(
            context,
            object : BroadcastRegister.Callback {
                override fun onReceive(context: Context?, intent: Intent?) {
                    val action = intent?.action
                    action?.let {
                        when (action) {
                            "action.ADD_OPTIONAL_STOCKS" ->
                                toast(R.string.optional_add_success)
                            "action.DELETE_OPTIONAL_STOCKS" ->
                                toast(R.string.optional_delete_success)
                        }
                    }

                }

            },
            "action.ADD_OPTIONAL_STOCKS",
            "action.DELETE_OPTIONAL_STOCKS"
        )

    }

    /**
     * Shows the remove icon while the stock is in the optional list and the add icon otherwise, as
     * the start drawable of the toggle text.
     */
    private fun switchOptionalStatusIcon(isInOptional: Boolean) {
        val drawable = if (isInOptional) {
            UIUtils.getDrawable(context, R.drawable.ic_baseline_remove_10)
        } else {
            UIUtils.getDrawable(context, R.drawable.ic_baseline_add_10)
        }
        requireView().findViewById<TextView>(R.id.tv_dts_add_optional)
            .setCompoundDrawablesRelativeWithIntrinsicBounds(
                drawable, null,
                null, null
            )
    }

    private fun isInOptional(market: Int, code: String): Boolean {
        return NewOptionalPresenter.getHelper().exist(market, code)
    }

    override fun initData() {
        // Observers use the fragment as lifecycle owner, not the view lifecycle, and each one
        // reads views through requireView().
        dtsViewModel.symbol.observe(this) { symbol ->
            requireView().findViewById<TextView>(R.id.tv_dts_stock_name).text = symbol.name
            requireView().findViewById<TextView>(R.id.tv_dts_stock_code).text = symbol.code
        }

        // Either list arriving clears the refresh spinner before the 5000 fallback fires.
        dtsViewModel.buyDepartmentList.observe(this) { list ->
            requireView().findViewById<SwipeRefreshLayout>(R.id.srl_hy_dts).isRefreshing = false
            buyDeptAdapter?.setList(list)
        }

        dtsViewModel.sellDepartmentList.observe(this) { list ->
            requireView().findViewById<SwipeRefreshLayout>(R.id.srl_hy_dts).isRefreshing = false
            sellDeptAdapter?.setList(list)
        }

        // Before the data reaches the chart, every bar whose date equals onListDate has its record
        // replaced by a one-item list holding TransactionBean(2). A null or empty list goes to the
        // chart unchanged.
        dtsViewModel.klineList.observe(this) { list ->
            if (!list.isNullOrEmpty()) {
                list.forEach { bean ->
                    if (bean.date == onListDate) {
                        val arrayList = ArrayList<TransactionBean>()
                        arrayList.add(TransactionBean(2))
                        bean.record = arrayList
                    }
                }
            }
            requireView().findViewById<KLineChartView>(R.id.chart_kline_dts)
                .setKLineData(list)
        }

        // A non-null on_list_date replaces onListDate and the shown date. Bars already marked by
        // the klineList observer used the date held when that list arrived. on_list_reason must be
        // an integer string, because toInt throws otherwise.
        dtsViewModel.updateMap.observe(this) {
            if (it != null) {
                val date = it["on_list_date"]
                date?.let {
                    onListDate = it
                    requireView().findViewById<TextView>(R.id.tv_dts_date).text = it
                }
                val reason = it["on_list_reason"]
                reason?.let {
                    requireView().findViewById<TextView>(R.id.tv_dts_reason).text =
                        getOnListReason(it.toInt())
                }
            }
        }

        // A non-zero lhbId asks for that entry's departments and the stock's info. An lhbId of 0
        // falls back to requestBuySellDepartment with no arguments.
        currentStock?.let {
            if (it.lhbId != 0) {
                dtsViewModel.requestDepartmentList(it.lhbId)
                dtsViewModel.requestStockInfo(SimpleStock(it.market, it.code ?: ""))
            } else {
                dtsViewModel.requestBuySellDepartment()
            }
        }
    }

    override fun getPageTitle(): String {
        return BUtils.getString(R.string.hy_stock_dragon_tiger)
    }

    /**
     * The receiver is unregistered before the base class tears the fragment down.
     */
    override fun onDestroy() {
        mRegister?.unregisterLocal()
        super.onDestroy()
    }

    /**
     * Maps the list-reason type code to the text shown under the date. Codes not listed, such as
     * 12 or 31, show "--". The order of the branches does not matter, because each one matches a
     * single constant.
     */
    private fun getOnListReason(type: Int): String {
        return when (type) {
            3 -> "日涨幅偏离值达7%的证券"
            4 -> "日跌幅偏离值达7%的证券"
            5 -> "日振幅值达15%的证券"
            6 -> "日换手率达20%的证券"
            7 -> "连续三个交易日内,涨幅偏离值累计达20%的证券"
            8 -> "连续三个交易日内,跌幅偏离值累计达20%的证券"
            9 -> "连续三个交易日内,涨幅偏离值累计达15%的ST和*ST证券"
            10 -> "连续三个交易日内,跌幅偏离值累计达15%的ST和*ST证券"
            11 -> "连续三个交易日内,日均换手率与前五个交易日的日均换手率的比值达到30倍"
            13 -> "无价格涨跌幅限制的证券"
            16 -> "当日无价格涨跌幅限制,其盘中交易价格较当日开盘价上涨30%以上的证券"
            17 -> "当日无价格涨跌幅限制,其盘中交易价格较当日开盘价下跌30%以上的证券"
            18 -> "连续2个交易日触及涨幅限制,近2日同一营业部净买入股数占当日总成交股数30%以上,且未有重大事项公告"
            19 -> "连续2个交易日触及跌幅限制,近2日同一营业部净卖出股数占当日总成交股数30%以上,且未有重大事项公告"
            20 -> "连续三个交易日内,触及涨幅限制的ST、*ST和S证券"
            21 -> "连续三个交易日内,触及跌幅限制的ST、*ST和S证券"
            22 -> "单只标的证券的当日融资买入数量达到当日该证券总交易量的50%以上的证券"
            24 -> "连续三个交易日内,收盘价达到涨幅限制的ST、*ST和S证券"
            25 -> "连续三个交易日内,收盘价达到跌幅限制的ST、*ST和S证券"
            26 -> "连续三个交易日内,涨幅偏离值累计达12%的ST、*ST证券和S证券"
            27 -> "连续三个交易日内,跌幅偏离值累计达12%的ST、*ST证券和S证券"
            28 -> "无价格涨跌幅限制的A股,异常波动停牌的证券"
            29 -> "无价格涨跌幅限制的B股,异常波动停牌的证券"
            30 -> "风险警示股票盘中换手率达到或超过30%的证券"
            33 -> "风险警示期交易"
            32 -> "退市整理的证券"
            51 -> "有价格涨跌幅限制的日收盘价格涨幅达到15%的证券"
            52 -> "有价格涨跌幅限制的日收盘价格跌幅达到15%的证券"
            53 -> "有价格涨跌幅限制的日价格振幅达到30%的证券"
            54 -> "有价格涨跌幅限制的日换手率达到30%的证券"
            else -> "--"
        }
    }

}
