/*
 * Shows a stock ranking backed by HSRankViewModel. create stores the rank field and sort flag as
 * arguments, and readBundle copies them into fields. initLayout builds the header and the row
 * adapter according to the field. onResume and onRefresh ask the view model for data, and the
 * rank10List observer set in initData pushes each result into the adapter and switches between the
 * list and a no-data view. Tapping a row opens the detail screen over the whole ranked list.
 */
package com.cyvivio.app.main.market.fragment.npage

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.cyvivio.R
import com.cyvivio.app.base.BaseFragment
import com.cyvivio.app.base.recycler.AbsRecyclerAdapterKt
import com.cyvivio.app.entity.BaseStock
import com.cyvivio.app.main.market.activity.StockDetailActivity
import com.cyvivio.app.main.market.quotation.entity.Symbol
import com.cyvivio.app.main.market.viewmodel.HSRankViewModel
import com.cyvivio.common.BUtils
import com.cyvivio.util.toRate
import com.velvono.util.LogUtils
import com.velvono.util.QuoteUtils

class HSRankingTop10Fragment : BaseFragment() {

    /**
     * Starts with an empty list and is filled only through setList in the rank10List observer.
     */
    private var mRankAdapter: AbsRecyclerAdapterKt<Symbol>? = null

    // 1：涨跌幅排行，14：成交额排行
    private var mRankField: Int = 1

    /**
     * Sort flag passed unchanged as the second argument of requestRankTop10; defaults to 1 both
     * here and in readBundle.
     */
    private var mDesc: Int = 1

    private val rankViewModel: HSRankViewModel by lazy {
        ViewModelProvider(this).get(HSRankViewModel::class.java)
    }

    companion object {
        /**
         * Stores field under "currentBtnIndex" and desc under "what"; readBundle reads the same
         * keys, so renaming one side breaks the other.
         */
        fun create(field: Int, desc: Int = 1): HSRankingTop10Fragment {
            val fragment = HSRankingTop10Fragment()

            val bundle = Bundle()
            bundle.putInt("currentBtnIndex", field)
            bundle.putInt("what", desc)
            fragment.arguments = bundle

            return fragment
        }
    }

    /**
     * Header label and row content depend on mRankField, so it must already hold the bundle value
     * when this runs, otherwise the default 1 is used.
     */
    override fun initLayout(view: View?) {
        val titleLayout = requireView().findViewById<ViewGroup>(R.id.ll_srl_title)
        val tvIndexTitle = requireView().findViewById<TextView>(R.id.tv_srl_index_title)
        tvIndexTitle.visibility = View.VISIBLE

        val stockChange = titleLayout.findViewById<TextView>(R.id.stock_change_pct_id)

        // Any value other than 1 or 14 leaves the header text as the layout defines it.
        when (mRankField) {
            1 -> stockChange.setText("涨跌幅")
            14 -> stockChange.setText("总成交额")
        }

        val rank = requireView().findViewById<RecyclerView>(R.id.rv_srl_rank)
        rank.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        val list: MutableList<Symbol> = mutableListOf()
        // The binder closure reads mRankField on every bind, so each row follows the same field as
        // the header.
        mRankAdapter = object : AbsRecyclerAdapterKt<Symbol>(context!!, R.layout.item_market_hot_stk, list, {view, item, position ->
            val itemIndex = view.findViewById<TextView>(R.id.tv_mhs_index)
            val stockName = view.findViewById<TextView>(dz.astock.huiyang.R.id.stock_name_id)
            val stockCode = view.findViewById<TextView>(dz.astock.huiyang.R.id.stock_code_id)
            val stkPrice = view.findViewById<TextView>(R.id.stk_price)
            val stkChangePct = view.findViewById<TextView>(R.id.stk_change_pct)



            itemIndex.visibility = View.VISIBLE

            // position is zero-based, so the first row shows rank 1.
            itemIndex.text = (position + 1).toString()
            stockName.text = item.name
            stockCode.text = item.code
            stkPrice.text = QuoteUtils.getPrice(item.price, item.dec)
            // The change percentage colours the price in every mode, even when the last column
            // shows turnover.
            val changePct = QuoteUtils.getChangPercent(item.price, item.lastClose)
            val color = BUtils.getColor(context, changePct)

            stkPrice.setTextColor(color)

            when(mRankField) {
                1 -> {
                    stkChangePct.setTextColor(color)
                    stkChangePct.text = changePct.toRate()

                }
                // Turnover is shown without the change colour and is formatted with the unit
                // labels from R.array.number_unit.
                14 -> {
                    val units = resources.getStringArray(R.array.number_unit)
                    val amountStr = QuoteUtils.getAmount(item.amount, item.dec, false, units)
                    stkChangePct.text = amountStr
                }
            }

        }) {}

        // The row position doubles as the index into rank10List, which holds because the adapter
        // is filled with that same list.
        mRankAdapter!!.setOnItemClickListener(AdapterView.OnItemClickListener { parent, view, position, id ->
            rankViewModel.rank10List.value?.let { list ->
                val stocks = mutableListOf<BaseStock>().apply {
                    list.forEach {
                        add(BaseStock(it.market, it.code))
                    }
                }
                // Passes the full ranked list plus the tapped index, so the detail screen can move
                // between all ranked stocks; if rank10List has no value yet, the tap does nothing.
                StockDetailActivity.start(mActivity, Bundle(), stocks, position, "HSRanking")
            }
        })

        rank.adapter = mRankAdapter
    }

    override fun getLayoutResource(): Int = R.layout.item_sub_rank_list

    override fun initData() {

        // Observing with the fragment as owner means results only arrive while it is active; each
        // emission replaces the whole adapter list.
        rankViewModel.rank10List.observe(this, Observer { list ->
            mRankAdapter?.apply {
                setList(list)
            }
            // An empty result hides both the list and its title row and shows the no-data text;
            // the else branch restores all three, since the state may flip between refreshes.
            if (list.isEmpty()) {
                //处理下无效数据
                val noDataView = requireView().findViewById<TextView>(R.id.tv_srl_no_data)
                noDataView.visibility = View.VISIBLE
                val rank = requireView().findViewById<RecyclerView>(R.id.rv_srl_rank)
                rank.visibility = View.GONE
                val clTitle = requireView().findViewById<ConstraintLayout>(R.id.cl_srl_title)
                clTitle.visibility = View.GONE
            } else {
                val noDataView = requireView().findViewById<TextView>(R.id.tv_srl_no_data)
                noDataView.visibility = View.GONE
                val rank = requireView().findViewById<RecyclerView>(R.id.rv_srl_rank)
                rank.visibility = View.VISIBLE
                val clTitle = requireView().findViewById<ConstraintLayout>(R.id.cl_srl_title)
                clTitle.visibility = View.VISIBLE
            }

        })
    }

    /**
     * Results of both this request and the one in onResume arrive only through the observer set in
     * initData.
     */
    override fun onRefresh() {
        rankViewModel.requestRankTop10(mRankField, mDesc)
        LogUtils.DEBUG.e("north_net_inflow",this.javaClass.simpleName + "==onRefresh")
    }

    override fun onResume() {
        super.onResume()
        LogUtils.DEBUG.e("north_net_inflow",this.javaClass.simpleName +"==onResume")
        rankViewModel.requestRankTop10(mRankField, mDesc)
    }

    /**
     * A null bundle keeps the current field and flag.
     */
    override fun readBundle(bundle: Bundle?) {

        bundle?.let {
            mRankField = bundle.getInt("currentBtnIndex", 1)
            mDesc = bundle.getInt("what", 1)
        }
    }
}
