package com.cyvivio.app.main.home

import android.text.Html
import android.text.Layout
import android.view.View
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.cyvivio.R
import com.cyvivio.app.base.BaseFragment
import com.cyvivio.app.base.recycler.AbsRecyclerAdapterKt
import com.cyvivio.app.base.recycler.EndlessRecyclerOnScrollListener.LayoutManagerType
import com.cyvivio.app.main.info.bean.HyNewsContentBean
import com.cyvivio.common.AppUtil
import com.velvono.util.LogUtils

class HyInfo24Fragment : BaseFragment() {

    /**
     * The view model is scoped to this fragment, so news data and requests are not shared with
     * other screens.
     */
    private val homeViewModel:HyHomeViewModel by lazy { ViewModelProvider(this)[HyHomeViewModel::class.java] }
    private var newsRecyclerView: RecyclerView? = null
    private var newsAdapter: AbsRecyclerAdapterKt<HyNewsContentBean>? = null
    private var pageNum :Int = 1
    // True while a next page is on its way, so that the list asks for one page at a time.
    private var loading = false

    override fun getLayoutResource(): Int {
        return R.layout.fragment_hy_info24
    }

    override fun initLayout(view: View) {
        newsRecyclerView=view.findViewById(R.id.rv_info24)
    }

    override fun initData() {
        initNewsRecyclerView()

        homeViewModel.newsData.observe(this){
            loading = false
            // Each answer carries the page it was asked for. A later page that no longer follows
            // the shown ones (asked for before a refresh) is dropped, and a failed page (no list)
            // leaves pageNum, so the next load asks for it again.
            if (it.pageNum >= 2 && it.pageNum != pageNum + 1) return@observe
            it.list?.let { list->
                pageNum = it.pageNum
                if(pageNum>=2){
                    newsAdapter!!.appendList(list)
                }else{
                    newsAdapter!!.setList(it.list)
                }

            }
        }
        homeViewModel.requestGetNews(pageNum)
    }

    private fun initNewsRecyclerView(){
        // Nested scrolling is off so that the enclosing scroll container keeps control of the
        // scrolling.
        newsRecyclerView!!.isNestedScrollingEnabled = false
        newsRecyclerView!!.layoutManager=LinearLayoutManager(context,RecyclerView.VERTICAL,false)
        newsAdapter=object:AbsRecyclerAdapterKt<HyNewsContentBean>(context!!, R.layout.item_hy_info24,ArrayList(), { itemView: View, item: HyNewsContentBean, position: Int ->
            val tvTime:TextView=itemView.findViewById(R.id.tv_time)
            val tv:TextView=itemView.findViewById(R.id.tv_content)
            val tvMore:TextView=itemView.findViewById(dz.astock.huiyang.R.id.tv_more)
            val tvTitle:TextView =itemView.findViewById(R.id.tv_title)

            tvTime.text=item.time
            tv.text= Html.fromHtml(item.content)
            tv.maxLines= 2
            tvMore.text="查看详情"

            // Toggles the content between two lines and its full length
            tvMore.setOnClickListener {
                val layout: Layout = tv.layout
                // A nonzero ellipsis count on the last line means the text is still cut off, so
                // the tap expands it. Otherwise the tap collapses it back to two lines.
                var ellipsisCount: Int = layout.getEllipsisCount(tv.lineCount - 1)
                if (ellipsisCount > 0) {
                    tv.maxLines= Integer.MAX_VALUE
                    tvMore.text="收起"
                } else {
                    tv.maxLines= 2
                    tvMore.text="查看详情"
                }
            }
        }){}
        newsAdapter!!.setLoadMoreEnable(true)

        newsRecyclerView!!.addOnScrollListener(object :RecyclerView.OnScrollListener(){
            private var lastVisibleItemPosition = 0
            private var layoutManagerType: LayoutManagerType? = null
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                // Back at the top: let the enclosing ScrollView intercept touches again
                if (!newsRecyclerView!!.canScrollVertically(-1) && newState == 0) {
                    AppUtil.sendLocalBroadcast(context, "Allow ScrollView Intercept")
                    LogUtils.DEBUG.i("滑动到顶部了：$newState")
                }
                val layoutManager = recyclerView.layoutManager!!
                val visibleItemCount = layoutManager.childCount
                val totalItemCount = layoutManager.itemCount
                // Loads the next page only when the scroll has come to rest and the last visible
                // row is the last item, e.g. 20 items and last visible position 19 gives 19 >= 19.
                // The visible count check keeps an empty list from triggering a load.
                if (visibleItemCount > 0 && newState == RecyclerView.SCROLL_STATE_IDLE && lastVisibleItemPosition >= totalItemCount - 1) {
                    onLoadMoreData()
                }
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                val layoutManager = recyclerView.layoutManager
                // The manager type is resolved once, on the first scroll, and cached. Any other
                // manager throws, and a staggered grid is accepted but never updates
                // lastVisibleItemPosition.
                if (layoutManagerType == null) {
                    layoutManagerType = if (layoutManager is GridLayoutManager) {
                        LayoutManagerType.GridLayout
                    } else if (layoutManager is LinearLayoutManager) {
                        LayoutManagerType.LinearLayout
                    } else if (layoutManager is StaggeredGridLayoutManager) {
                        LayoutManagerType.StaggeredGridLayout
                    } else {
                        throw RuntimeException(
                            "Unsupported LayoutManager used. " +
                                    "Valid ones are LinearLayoutManager, GridLayoutManager and StaggeredGridLayoutManager"
                        )
                    }
                }
                when (layoutManagerType) {
                    LayoutManagerType.LinearLayout -> lastVisibleItemPosition =
                        (layoutManager as LinearLayoutManager?)!!.findLastVisibleItemPosition()
                    LayoutManagerType.GridLayout -> lastVisibleItemPosition =
                        (layoutManager as GridLayoutManager?)!!.findLastVisibleItemPosition()
                    else -> {}
                }
            }
        })
        newsRecyclerView!!.adapter=newsAdapter
    }

    fun onLoadMoreData() {
        // A load is skipped while the adapter has no data, so the first page has to arrive before
        // paging can start.
        if (newsAdapter!!.canLoadMore() && newsAdapter!!.getDataCount() > 0) {
            request()
        }
    }

    fun request(){
        // The page number moves forward when the page has arrived (see the observer), which
        // appends a page of 2 or more.
        if (loading) return
        loading = true
        homeViewModel.requestGetNews(pageNum + 1)

    }
    fun refresh(){
        // Page 1's answer replaces the list rather than append to it, and sets pageNum back to 1.
        homeViewModel.requestGetNews(1)
    }
}
