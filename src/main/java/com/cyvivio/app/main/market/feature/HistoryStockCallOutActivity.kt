/*
 * Shows the history of stocks called out of one strategy, as a refreshable list with no paging.
 * The strategy id and name come from the extras that start() writes under the keys "arg" and
 * "title". initContentData builds the title, creates the presenter and makes the first request,
 * and onRefresh repeats that request. The presenter reports results back to this activity, which
 * also serves as the request context. The inline adapter binds each HistoryStock to one row.
 */
package com.cyvivio.app.main.market.feature

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.cyvivio.R
import com.cyvivio.app.base.recycler.AbsRecyclerViewActivity
import com.cyvivio.app.base.recycler.AbsRecyclerViewAdapter
import com.cyvivio.app.base.recycler.SimpleViewHolder
import com.cyvivio.app.base.recycler.SpaceItemDecoration
import com.cyvivio.app.main.market.feature.entity.HistoryStock
import com.cyvivio.app.main.market.feature.presenter.FinancePickingStockPresenter
import com.velvono.common.IUpdatable
import com.velvono.util.DateTimeUtils

class HistoryStockCallOutActivity: AbsRecyclerViewActivity<HistoryStock>() {

    /**
     * Falls back to 0 when the extra is absent, and that 0 is still passed to the presenter.
     */
    private var strategyId: Int = 0
    private var strategyName: String = ""
    private var financePresenter: FinancePickingStockPresenter? = null

    override fun readBundle(bundle: Bundle?) {
        super.readBundle(bundle)
        // The keys "arg" and "title" must match the ones start() writes, or the id and name
        // silently fall back to 0 and "".
        strategyId = bundle?.getInt("arg") ?: 0
        strategyName = bundle?.getString("title") ?: ""
    }

    override fun onRefresh() {
        request()
    }

    override fun initContentData() {
        var title = getString(R.string.finance_history_stock_title)
        // With a strategy name such as "Alpha", the title becomes "Alpha-" followed by the
        // localized title. With an empty name, only the localized title is shown.
        if (!TextUtils.isEmpty(strategyName)) {
            title = strategyName + "-" + title
        }
        setTitle(title)

        // The presenter must exist before request() runs. Until this line it is null, and
        // request() does nothing.
        financePresenter = FinancePickingStockPresenter(null)
        request()
    }

    /**
     * Shared by the first load and pull-to-refresh. The activity is passed both as the context and
     * as the listener that receives the list.
     */
    private fun request() {
        if (financePresenter != null) {
            financePresenter!!.requestHistoryStockCallOutList(this, strategyId, this)
        }
    }

    override fun createRecyclerViewAdapter(): AbsRecyclerViewAdapter<HistoryStock, out RecyclerView.ViewHolder> {
        return object : AbsRecyclerViewAdapter<HistoryStock, SimpleViewHolder>(this, null) {
            override fun onCreateViewHolderImpl(parent: ViewGroup, viewType: Int): SimpleViewHolder {
                val itemView = LayoutInflater.from(context)
                    .inflate(R.layout.item_history_stock_call_out, parent, false)
                // Every row uses the same layout, so the view type is fixed at 0.
                return SimpleViewHolder(itemView, 0)
            }

            override fun onBindViewHolderImpl(holder: SimpleViewHolder, position: Int) {
                val nameView = holder.getView(R.id.history_stock_name_id) as TextView
                val codeView = holder.getView(R.id.history_stock_code_id) as TextView
                val timeView = holder.getView(R.id.history_stock_time_id) as TextView
                val reasonView = holder.getView(R.id.history_stock_reason_id) as TextView

                val item = getItem(position)
                // A null name or code is shown as "--" so that the row never shows an empty field.
                nameView.text = item.stockName ?: "--"
                codeView.text = item.code ?: "--"
                var createTime = item.createTime ?: ""
                // Converts a full timestamp in "yyyy-MM-dd HH:mm:ss" format to its date part. A
                // null or empty time skips the conversion and leaves the field blank.
                if (!TextUtils.isEmpty(createTime)) {
                    createTime = DateTimeUtils.formatDate(createTime, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd")
                }
                timeView.text = createTime
                // The reason row is shown only when removeCause has text, prefixed with a
                // localized label and a full-width colon. Otherwise it is set to GONE, which also
                // resets a recycled row that showed a reason before.
                if (!TextUtils.isEmpty(item.removeCause)) {
                    val reason = this@HistoryStockCallOutActivity.getString(R.string.finance_history_stock_call_out_reason)
                    reasonView.visibility = View.VISIBLE
                    reasonView.text = reason + "：" + item.removeCause
                } else {
                    reasonView.visibility = View.GONE
                }
            }

            /**
             * Paging is off, so the list is only what one request returns, and requestMoreData is
             * left empty.
             */
            override fun canLoadMore(): Boolean {
                return false
            }
        }
    }

    override fun createItemDecoration(): RecyclerView.ItemDecoration {
        // All four spacing arguments are zero.
        return SpaceItemDecoration(0, 0, 0, 0)
    }

    override fun requestMoreData(t: HistoryStock) {
    }

    companion object {
        /**
         * A null strategyName is stored as is, and readBundle turns it into "".
         */
        fun start(context: Context, strategyName: String?, strategyId: Int) {
            val intent = Intent(context, HistoryStockCallOutActivity::class.java)
            val bundle = Bundle()
            bundle.putString("title", strategyName)
            bundle.putInt("arg", strategyId)
            intent.putExtras(bundle)
            context.startActivity(intent)
        }
    }
}
