/*
 * Builds a screen around a vertical RecyclerView, with a SwipeRefreshLayout only when
 * needSwipeRefreshLayout allows it. Subclasses supply the first load, the paged loads and row
 * clicks. onViewCreated looks up the views, wraps the row lambda in an AbsRecyclerAdapterKt, and
 * shows the progress bar. Only one of the progress bar, result text or list is shown at a time.
 * Scrolling near the end calls onLoadMoreData, which asks requestMoreData for the next page, keyed
 * by the last item.
 */
package com.cyvivio.app.base.recycler

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.cyvivio.R
import com.cyvivio.app.base.AbstractViewProvider
import com.cyvivio.common.SwipeRefreshAdapter
import com.velvono.common.IRefresh

abstract class AbsRecyclerViewProvider<T : Any> (context: Context, open var layoutId: Int,
                                                  open var handle: (View, T, Int) -> Unit) : AbstractViewProvider(context, null) {
    override fun onCreateView(inflater: LayoutInflater): View {
        // Both layouts must contain the recycler, result text and progress bar ids that
        // onViewCreated looks up. Only the refresh layout needs swipe_refresh_layout_id.
        return LayoutInflater.from(context).inflate(when {
            needSwipeRefreshLayout() -> R.layout.activity_recycler_view
            else -> R.layout.item_recycler_view
        }, parentView)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // A pull-to-refresh gesture calls request(), the same entry point as the first load.
        // Without a refresh layout this stays null, so finishRefreshing does nothing.
        swipeRefreshAdapter = when {
            needSwipeRefreshLayout() -> SwipeRefreshAdapter(view.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout_id),
                    Handler(Looper.getMainLooper()), IRefresh { request() })
            else -> null
        }
        recyclerView = view.findViewById(R.id.recycle_view_id)
        resultView = view.findViewById(R.id.tv_result_id)
        progressBar = view.findViewById(R.id.progress_bar_id)
        // The adapter starts with an empty list, so rows only appear once a subclass adds data.
        recyclerAdapter = AbsRecyclerAdapterKt(context, layoutId, mutableListOf(), handle)
        recyclerView!!.apply {
            layoutManager = LinearLayoutManager(this@AbsRecyclerViewProvider.context, LinearLayoutManager.VERTICAL, false)
            adapter = recyclerAdapter
            addOnScrollListener(object : EndlessRecyclerOnScrollListener() {
                override fun onLoadMore(currentPage: View?) {
                    onLoadMoreData()
                }
            })
        }
        recyclerAdapter!!.setOnItemClickListener { _, v, position, _ -> onItemClickImpl(v, position) }
        // The progress bar stays visible until showRecyclerView or showResultText is called.
        showProgressBar()
    }

    //是否需要swipe_refresh_layout
    protected open fun needSwipeRefreshLayout() = true

    protected var recyclerView: RecyclerView? = null
    protected var resultView: TextView? = null
    protected var progressBar: ProgressBar? = null
    protected var recyclerAdapter: AbsRecyclerAdapterKt<T>? = null
    protected var swipeRefreshAdapter: SwipeRefreshAdapter? = null
    /**
     * Guards onLoadMoreData against starting a second page request while it is true.
     */
    protected var isMore = false

    protected open fun onLoadMoreData() {
            // For example, with 15 loaded items and no request pending, the footer switches to
            // loading and requestMoreData gets getItem(14) and 15. With 0 items nothing is
            // requested.
            if (recyclerAdapter?.canLoadMore() == true && !isMore) {
                with(recyclerAdapter?.getDataCount()) {
                    if ((this ?: 0) > 0) {
                        isMore = true
                        recyclerAdapter?.setLoadingMore()
                        requestMoreData(recyclerAdapter?.getItem((this ?: 0) - 1), this ?: 0)
                    }
                }
        }
    }

    fun setResultText(message: String) {
        resultView?.text = message
    }

    /**
     * Shows only the message, and also stops any pull-to-refresh spinner.
     */
    fun showResultText() {
        resultView?.visibility = View.VISIBLE
        progressBar?.visibility = View.GONE
        recyclerView?.visibility = View.GONE
        finishRefreshing()
    }


    fun showProgressBar() {
        progressBar?.visibility = View.VISIBLE
        resultView?.visibility = View.GONE
        recyclerView?.visibility = View.GONE
    }

    /**
     * Shows only the list, and also stops any pull-to-refresh spinner.
     */
    fun showRecyclerView() {
        recyclerView?.visibility = View.VISIBLE
        resultView?.visibility = View.GONE
        progressBar?.visibility = View.GONE
        finishRefreshing()
    }

    fun showLoadingMoreView() {
        recyclerAdapter?.setLoadingMore()
    }

    fun finishRefreshing() {
        swipeRefreshAdapter?.finishRefreshing()
    }

    fun showLoadingMoreNothingView() {
        recyclerAdapter?.setLoadingNothing()
    }

    abstract override fun request()
    abstract fun onItemClickImpl(v: View, position: Int)
    /**
     * data is the last loaded item, or null, and length is the count of loaded items.
     */
    abstract fun requestMoreData(data: T?, length: Int)

    /**
     * Returns 0 before onViewCreated has created the adapter.
     */
    fun getCount() = recyclerAdapter?.getDataCount() ?: 0
}
