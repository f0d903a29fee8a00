/*
 * Lists the stocks that one strategy pool picked on one day. The pool comes from the presenter's
 * title list (setTitleList) or from the pools dialog, and the day comes from the base class's
 * calendar text. request() sends a query only once both are set. Replies arrive through
 * ISjStrategyListener tagged with their type, and any reply not for the selected pool's newType is
 * dropped, so a late answer for a pool the user has left never overwrites the list. The
 * presenter's connection is ended in onDestroy.
 */
package com.cyvivio.app.main.market.feature.fragment

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.cyvivio.R
import com.cyvivio.app.entity.BaseStock
import com.cyvivio.app.main.market.activity.StockDetailActivity
import com.cyvivio.app.main.market.feature.adapter.SjStrategyAdapter
import com.cyvivio.app.main.market.feature.entity.SjStrategyData
import com.cyvivio.app.main.market.feature.presenter.ISjStrategyListener
import com.cyvivio.app.main.market.feature.presenter.SjStrategyPresenter
import com.cyvivio.app.main.market.feature.widget.SjStrategyPoolsDialog
import com.cyvivio.app.main.market.fragment.StockSelectionFragment
import com.cyvivio.app.main.market.quotation.entity.BSTitle
import com.cyvivio.common.SubscribeUtils
import com.cyvivio.util.AppManager
import com.velvono.common.TCallback
import com.velvono.util.DateTimeUtils

/**
 * 选股策略 (default brand): pick a strategy pool (SjStrategyPoolsDialog) and a day (the calendar of
 * StockSelectionFragment); the pool's hits of that day come over the strategy websocket
 * (ReqType 1207) with their quotes. Rows the user has no right to are blurred by the adapter and
 * open nothing.
 */
class SjStrategyFragment : StockSelectionFragment(), ISjStrategyListener {

    private var presenter: SjStrategyPresenter? = null
    private var adapter: SjStrategyAdapter? = null
    private var typeView: TextView? = null
    private var recyclerView: RecyclerView? = null
    private var emptyView: TextView? = null

    /**
     * The pool whose results are shown. It stays null until the first title list arrives or the
     * user picks a pool, and request() does nothing while it is null.
     */
    private var selectedTitle: BSTitle? = null

    /** the chosen day, at 08:00 as StockSelectionFragment keeps it */
    private var dayTime = 0L

    override fun getContentLayoutResource(): Int = R.layout.fragment_sj_strategy

    override fun initContentView(contentView: View?) {
        contentView ?: return
        typeView = contentView.findViewById(R.id.sj_strategy_type_id)
        recyclerView = contentView.findViewById(R.id.sj_strategy_recycler_view_id)
        emptyView = contentView.findViewById(R.id.sj_strategy_empty_id)

        adapter = SjStrategyAdapter(mActivity, mutableListOf())
        adapter!!.setOnItemClickListener { _, view, position, _ ->
            val item = adapter?.getItem(position) ?: return@setOnItemClickListener
            val funCode = SjStrategyPresenter.getFunCodeByType(item.indexType)
            // Without permission the stock detail is not opened; the clicked view is handed to the
            // check.
            if (AppManager.ignorePermission() || SubscribeUtils.checkPermission(mActivity, view, funCode)) {
                StockDetailActivity.startMethod(mActivity, BaseStock(item.market, item.code), item.indexType)
            }
        }
        recyclerView!!.layoutManager = LinearLayoutManager(mActivity)
        recyclerView!!.adapter = adapter

        typeView!!.setOnClickListener { showPoolsDialog() }
    }

    override fun initLayout(view: View?) {
        super.initLayout(view)
        // The day is shown by StockSelectionFragment as MM/dd/yyyy; each change asks again.
        view?.findViewById<TextView>(R.id.cyvivio_selection_days_id)?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                // Adding 8 hours in ms turns the parsed day into the 08:00 form the base class
                // keeps; the text is read with DATE_PATTERN.
                dayTime = DateTimeUtils.getDate(s.toString(), DATE_PATTERN) + 8 * 60 * 60 * 1000
                request()
            }
        })
    }

    override fun initData() {
        // The presenter must exist before super.initData runs, because request() and
        // showPoolsDialog do nothing while it is null.
        presenter = SjStrategyPresenter(this)
        super.initData()
    }

    private fun showPoolsDialog() {
        // Null entries are dropped, and with no pools the dialog is not shown.
        val items = presenter?.getTypeItems()?.filterNotNull()?.toTypedArray() ?: return
        if (items.isEmpty()) return
        val location = IntArray(2)
        typeView!!.getLocationOnScreen(location)
        // The dialog is placed at the lower edge of typeView on screen, and the current pool name
        // is passed along.
        SjStrategyPoolsDialog(mActivity, location[1] + typeView!!.height, items, selectedTitle?.name,
                object : TCallback<String> {
                    override fun nextStep(name: String, position: Int, msg: String?) {
                        // The picked name is looked up among the shown items, with -1 standing for
                        // a name that was not found. When no title comes back, the selection stays
                        // as it was.
                        val index = presenter?.findItem(items, name) ?: -1
                        val title = presenter?.getBSTitle(index) ?: return
                        select(title)
                        request()
                    }
                }).show()
    }

    private fun select(title: BSTitle) {
        selectedTitle = title
        typeView?.text = title.name
    }

    private fun request() {
        // Both a pool and a day are needed, so the first request goes out only once the later of
        // the two is set.
        val title = selectedTitle ?: return
        if (dayTime == 0L) return
        presenter?.requestSjAiStrategyStockList(title.newType, dayTime)
    }

    override fun setTitleList(list: List<BSTitle>?, needUpdateList: Boolean) {
        if (list.isNullOrEmpty()) return
        post {
            val current = selectedTitle
            // A new title list keeps the current pool if it still holds the same newType;
            // otherwise the first title is chosen.
            select(list.find { current != null && it.newType == current.newType } ?: list[0])
            // needUpdateList decides whether the new choice is queried right away.
            if (needUpdateList) request()
        }
    }

    override fun onUpdateDataList(list: List<SjStrategyData>, hasQuote: Boolean, type: Long, time: Long, code: Int, msg: String?) {
        // Replies for another pool, for example one the user left while its request was still
        // running, are dropped before they touch the views.
        if (type != selectedTitle?.newType) return
        post {
            if (list.isEmpty()) {
                showEmpty()
            } else {
                adapter?.setList(list)
                recyclerView?.visibility = View.VISIBLE
                emptyView?.visibility = View.GONE
            }
        }
    }

    override fun onUpdateEmptyList(type: Long, time: Long, msg: String?) {
        if (type == selectedTitle?.newType) post { showEmpty() }
    }

    override fun onUpdateError(type: Long, time: Long, code: Int, msg: String?) {
        // An error is shown the same way as an empty result.
        onUpdateEmptyList(type, time, msg)
    }

    private fun showEmpty() {
        // The adapter is cleared as well, so it holds no rows of an earlier pool or day.
        adapter?.setList(mutableListOf())
        recyclerView?.visibility = View.GONE
        emptyView?.visibility = View.VISIBLE
    }

    override fun onDestroy() {
        super.onDestroy()
        // Ends the presenter's connection together with the fragment.
        presenter?.disconnect()
    }

    companion object {
        /**
         * Must match the calendar text that StockSelectionFragment shows, or dayTime is read
         * wrongly.
         */
        const val DATE_PATTERN = "MM/dd/yyyy"
    }
}
