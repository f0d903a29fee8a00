/*
 * Shows a refreshable list of strategy stock selections for one selection type and date, and keeps
 * the rows' prices current from quote pushes. The type comes from the "arg" bundle entry that
 * create writes. The date starts as today in initLayout and can be replaced through
 * setDateTimeString, and every path that changes it asks the view model to request the list. The
 * observer in initData hands each delivered list to the adapter, rebuilds indexList from it and
 * re-registers the push subscription built from indexList. Pushed prices are written into the same
 * row objects the adapter shows, and the lifecycle overrides pass show, hide and view teardown on
 * to PushHelper.
 */
package com.cyvivio.app.main.market.fragment

import android.os.Bundle
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import com.cyvivio.R
import com.cyvivio.app.base.BaseFragment
import com.cyvivio.app.entity.BaseStock
import com.cyvivio.app.main.market.activity.StockDetailActivity
import com.cyvivio.app.main.market.feature.adapter.SjStrategyAdapter
import com.cyvivio.app.main.market.feature.entity.SjStrategyData
import com.cyvivio.app.main.market.quotation.WebSocketContract
import com.cyvivio.app.main.market.quotation.entity.Symbol
import com.cyvivio.app.main.market.util.PushHelper
import com.cyvivio.app.main.market.util.TransferUtils
import com.cyvivio.app.main.market.viewmodel.HySelectionViewModel
import com.velvono.util.LogUtils
import com.velvono.util.QuoteUtils
import kotlinx.android.synthetic.main.fragment_hy_selection.*
import java.text.SimpleDateFormat
import java.util.Date

class HySelectionFragment : BaseFragment() {
    private var adapter: SjStrategyAdapter? = null
    var mPushHelper: PushHelper? = null
    var dateTime = ""
    /**
     * Stays 20 when there is no bundle or the bundle has no "arg" entry.
     */
    private var mSelectionTypeId = 20
    /**
     * Market and code pairs of the current rows; pushParameter reads this list to choose which
     * symbols to subscribe to.
     */
    private val indexList: MutableList<BaseStock> = ArrayList()
    var stockSelectionList: MutableList<SjStrategyData> = ArrayList()
    private val selectionViewModel by lazy {
        ViewModelProvider(this)[HySelectionViewModel::class.java]
    }

    companion object {
        fun create(type: Int): HySelectionFragment {
            val fragment = HySelectionFragment()
            val args = Bundle()
            // Stored under "arg", the same key readBundle reads back.
            args.putInt("arg", type)
            fragment.arguments = args
            return fragment
        }
    }

    override fun readBundle(bundle: Bundle?) {
        bundle?.let {
            mSelectionTypeId = it.getInt("arg", 20)
        }
    }

    override fun getLayoutResource(): Int = R.layout.fragment_hy_selection

    override fun initLayout(view: View) {
        val recyclerView = rv_hy_selection
        recyclerView.layoutManager = LinearLayoutManager(
            context,
            LinearLayoutManager.VERTICAL,
            false
        )
        adapter =
            SjStrategyAdapter(requireContext(), mutableListOf(), showType = SjStrategyAdapter.TYPE_WITHOUT_TIME)
        // A tap opens the stock detail screen for that row's market and code; if getItem gives
        // null, nothing opens.
        adapter?.setOnItemClickListener { adapterView, v, position, l ->
            val item = adapter?.getItem(position)
            if (null != item) {
                StockDetailActivity.start(
                    context,
                    BaseStock(
                        item.market,
                        item.code
                    )
                )
            }
        }
        rv_hy_selection.adapter = adapter
        srf_hy_selection.setOnRefreshListener {
            selectionViewModel.requestList(
                mSelectionTypeId, dateTime
            )
            // Stop the spinner after 5 s even if no data has arrived
            post(Runnable {
                srf_hy_selection.isRefreshing = false
            }, 5000)
        }

        dateTime = SimpleDateFormat("yyyy-MM-dd").format(Date(System.currentTimeMillis()))
        mPushHelper = PushHelper(this, "投资机会", 1)
        mPushHelper!!.onCreate()
    }

    override fun initData() {
        selectionViewModel.stockSelectionList.observe(this, Observer {
            srf_hy_selection.isRefreshing = false
            // From here on the adapter and the push callback work on this same list instance, so
            // price updates reach the shown rows.
            stockSelectionList = it as MutableList<SjStrategyData>
            adapter?.setList(stockSelectionList)
            // Cleared first so that a new date or type drops the symbols of the previous list
            // instead of adding to them.
            indexList.clear()
            if (stockSelectionList.isNotEmpty()) {
                stockSelectionList.forEach {
                    indexList.add(BaseStock(it.market, it.code))
                }
                tv_hy_no_selection.visibility = View.GONE
            } else {
                tv_hy_no_selection.visibility = View.VISIBLE
                tv_hy_no_selection.text =
                    getString(R.string.cyvivio_selection_empty_data)
            }
            // Runs for empty lists too, so the subscription then covers an empty indexList.
            mPushHelper?.clearAndRegister(pushParameter)

        })
        selectionViewModel.requestList(mSelectionTypeId, dateTime)
    }

    /**
     * Keeps the new date for later pull-to-refresh requests and asks for that date's list at once.
     */
    fun setDateTimeString(dataTime: String) {
        this.dateTime = dataTime
        selectionViewModel.requestList(mSelectionTypeId, dataTime)
    }

    /**
     * A getter, so each access builds a new parameter and callback over whatever indexList holds
     * at that moment.
     */
    private val pushParameter: WebSocketContract.PushParameter
        get() = WebSocketContract.PushParameter(
            indexList, 1, object : WebSocketContract.SimplePushAdapter() {
                override fun onQuoteListPush(list: List<Symbol>, requestCode: Int) {
                    if (list.isNotEmpty()) {
                        LogUtils.DEBUG.i("投资机会推送成功")
                        val map = TransferUtils.newCopyPush(list)
                        // The copied push is looked up with the same market and code key for each
                        // row; rows absent from the push or whose pushed price is NaN keep their
                        // previous price.
                        for (strategyData in stockSelectionList) {
                            val symbol =
                                map[QuoteUtils.getKey(strategyData.market, strategyData.code)]
                            if (symbol != null && !symbol.price.isNaN()) {
                                strategyData.price = symbol.price
                            }
                        }
                        // Prices were changed in place on the shared rows, so passing the same
                        // list again through post redraws them with the new values.
                        post(Runnable { adapter!!.setList(stockSelectionList) })
                        LogUtils.DEBUG.i("投资机会推送成功")
                    }
                }
            })

    override fun onFragmentShown(isInitDone: Boolean) {
        super.onFragmentShown(isInitDone)
        // Forwarded only once initialization is done; earlier calls just reach the base class.
        if (isInitDone) {
            mPushHelper?.onFragmentShown()
        }
    }

    override fun onFragmentHidden(isInitDone: Boolean) {
        super.onFragmentHidden(isInitDone)
        // Same rule as for showing: before initialization finishes, hiding is not passed to the
        // helper.
        if (isInitDone) {
            mPushHelper?.onFragmentHidden()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Releases the push helper whenever the view is destroyed.
        mPushHelper?.onDestroyView()
    }
}
