/*
 * Shows one teacher's text-live messages as chat bubbles. In the last-day mode a RefreshThread
 * keeps the list fresh; otherwise the list is paged and grows when the user scrolls to the end.
 * Every request goes through request(), whose mode comes from the arguments read in readBundle.
 * Every reply, whether first load, refresh or next page, lands in onUpdateDataList, which merges
 * it by id into list, sorts it by pushTime and hands the passed messages to the adapter. The
 * newest pushTime is written back into the refresh thread, so each later tick asks only from that
 * point on.
 */
package com.cyvivio.app.main.market.feature.fragment

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.cyvivio.R
import com.cyvivio.app.base.BaseFragment
import com.cyvivio.app.main.market.feature.RefreshThread
import com.cyvivio.app.main.market.feature.adapter.ChatImageDownload
import com.cyvivio.app.main.market.feature.adapter.ChatRecyclerViewAdapter
import com.cyvivio.app.main.market.feature.entity.Living
import com.cyvivio.app.main.market.feature.entity.LivingTitle
import com.cyvivio.app.main.market.feature.presenter.LivingPresenter
import com.velvono.common.IUpdatable
import com.velvono.util.NumberUtils

/**
 * 单个老师的文字直播: the text-live messages of one teacher, oldest first, as chat bubbles.
 * isRecently: the last 24 hours (selectLastDayList), refreshed every few seconds with the newest
 * pushTime so that only newer messages are merged in; otherwise the teacher's paged live list.
 * canLoadMore: with the paged list, scrolling to the end asks for the next page.
 */
class SingleLivingFragment : BaseFragment(), IUpdatable<Living> {

    private var livingTitle: LivingTitle? = null
    private var isRecently = true
    private var canLoadMore = false

    private var recyclerView: RecyclerView? = null
    private var resultView: TextView? = null
    private var loadingView: View? = null
    private var adapter: ChatRecyclerViewAdapter? = null

    private val presenter = LivingPresenter()
    private val list = ArrayList<Living>()
    private var pageNum = 1
    private var refreshThread: RefreshThread? = null

    override fun getLayoutResource(): Int = R.layout.fragment_single_living

    /**
     * The keys and defaults match getInstance, so without arguments the fragment runs in last-day
     * mode with no paging.
     */
    override fun readBundle(bundle: Bundle?) {
        super.readBundle(bundle)
        bundle?.run {
            livingTitle = getParcelable("object")
            isRecently = getBoolean("arg", true)
            canLoadMore = getBoolean("arg1", false)
        }
    }

    override fun initLayout(view: View) {
        recyclerView = view.findViewById(R.id.single_living_recycler_view_id)
        resultView = view.findViewById(R.id.single_living_result_id)
        loadingView = view.findViewById(R.id.single_living_loading_id)
        adapter = ChatRecyclerViewAdapter(mActivity, ChatImageDownload(mActivity, Handler(Looper.getMainLooper())))
        recyclerView!!.layoutManager = LinearLayoutManager(mActivity)
        recyclerView!!.adapter = adapter
        // Paging applies only to the paged list; the last-day mode grows by refresh instead.
        if (!isRecently && canLoadMore) {
            recyclerView!!.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrollStateChanged(rv: RecyclerView, newState: Int) {
                    // a full last page means there may be more
                    if (newState == RecyclerView.SCROLL_STATE_IDLE && !rv.canScrollVertically(1)
                            && list.size > 0 && list.size % PAGE_SIZE == 0) {
                        // list holds everything merged so far, so its size gives the next page. 40
                        // messages give pageNum 3, while 35 mean the last page was short and no
                        // request is made.
                        pageNum = list.size / PAGE_SIZE + 1
                        request(0L)
                    }
                }
            })
        }
        // Tapping the empty or error text retries in the current mode, and in paged mode with the
        // current pageNum.
        resultView!!.setOnClickListener { request(0L) }
    }

    override fun initData() {
        // The first load passes pushTime 0; later last-day requests come from the refresh thread
        // with the pushTime it holds.
        request(0L)
        if (isRecently) {
            // The callback only forwards the thread's pushTime; onUpdateDataList raises that
            // pushTime as newer messages arrive.
            refreshThread = RefreshThread("${livingTitle?.name}-文字直播", livingTitle?.id ?: 0, 0) { _, pushTime ->
                request(pushTime)
            }
            refreshThread?.start()
        }
    }

    private fun request(pushTime: Long) {
        // A missing title gives teacher id 0.
        val teacherId = livingTitle?.id ?: 0
        if (isRecently) {
            presenter.requestRecentlyTeacherChatList(mActivity, teacherId, pushTime, this)
        } else {
            presenter.requestLivingList(mActivity, teacherId, pageNum, PAGE_SIZE, this)
        }
    }

    override fun onUpdateDataList(data: List<Living>?, code: Int, msg: String?) {
        // A null or empty reply leaves both the list and the shown state as they are.
        if (data.isNullOrEmpty()) return
        post {
            // merge by id: a known message is updated in place, a new one is added
            for (item in data) {
                // Messages with a null id never match, so each of them is appended.
                val old = list.find { it.id != null && it.id == item.id }
                if (old != null) old.copy(item) else list.add(item)
            }
            list.sortBy { NumberUtils.toLong(it.pushTime) }
            // After the ascending sort, the last element holds the newest pushTime.
            val newest = NumberUtils.toLong(list[list.size - 1].pushTime)
            // The thread's pushTime is only ever raised. With the thread at 1200, a reply whose
            // newest message is at 900 leaves it at 1200.
            if (newest > (refreshThread?.pushTime ?: 0L)) {
                refreshThread?.pushTime = newest
            }
            // list also keeps messages that have not passed yet, so a later reply can update them
            // in place and make them visible; only the passed ones reach the adapter.
            adapter?.setList(list.filter { it.isPassed() })
            showState(true, "")
            // Jumps to the newest bubble after every merge.
            recyclerView?.scrollToPosition((adapter?.itemCount ?: 1) - 1)
        }
    }

    override fun onUpdateEmptyList(msg: String?) {
        // Once anything has been loaded, empty and error replies leave it on screen instead of
        // replacing it with a message.
        post { if (list.isEmpty()) showState(false, getString(R.string.no_data)) }
    }

    override fun onUpdateError(code: Int, msg: String?) {
        post { if (list.isEmpty()) showState(false, getString(R.string.loading_fail_in_child)) }
    }

    private fun showState(hasData: Boolean, text: String) {
        // The loading view is hidden in both outcomes.
        loadingView?.visibility = View.GONE
        recyclerView?.visibility = if (hasData) View.VISIBLE else View.GONE
        resultView?.visibility = if (hasData) View.GONE else View.VISIBLE
        resultView?.text = text
    }

    override fun onStart() {
        super.onStart()
        // The refresh thread is told when the fragment comes into view and when it leaves, and it
        // is ended with the fragment. In paged mode there is no thread, and these calls are
        // skipped.
        refreshThread?.onFragmentShown()
    }

    override fun onStop() {
        super.onStop()
        refreshThread?.onFragmentHidden()
    }

    override fun onDestroy() {
        super.onDestroy()
        refreshThread?.onDestroy()
    }

    companion object {
        /**
         * Also the paging unit: only a list that is a whole number of pages makes the scroll
         * listener ask for more.
         */
        const val PAGE_SIZE = 20

        /**
         * The two flags go under the same keys that readBundle reads; canLoadMore matters only
         * when isRecently is false.
         */
        fun getInstance(livingTitle: LivingTitle, isRecently: Boolean, canLoadMore: Boolean): SingleLivingFragment {
            val fragment = SingleLivingFragment()
            fragment.arguments = Bundle().apply {
                putParcelable("object", livingTitle)
                putBoolean("arg", isRecently)
                putBoolean("arg1", canLoadMore)
            }
            return fragment
        }
    }
}
