package com.cyvivio.app.main.home

import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.ViewFlipper
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.cyvivio.R
import com.cyvivio.app.base.BaseFragment
import com.cyvivio.app.entity.BaseStock
import com.cyvivio.app.main.info.bean.InfoTabItemBean
import com.cyvivio.app.main.market.activity.StockDetailActivity
import com.cyvivio.app.main.market.feature.adapter.SjStrategyAdapter
import com.cyvivio.app.main.market.feature.entity.SjStrategyData
import com.cyvivio.app.main.market.widget.NewNestedScrollView
import com.cyvivio.app.main.search.activity.SearchActivity
import com.cyvivio.app.main.web.activity.WebActivity
import com.cyvivio.app.widget.MyNestedScrollView
import com.cyvivio.common.BroadcastRegister
import com.cyvivio.common.SubscribeUtils
import com.cyvivio.common.SwipeRefreshAdapter
import com.cyvivio.util.AppManager
import com.cyvivio.util.Status
import com.cyvivio.util.inDouble
import com.velvono.common.IRefresh
import com.velvono.util.LogUtils

class TdHomeFragment : BaseFragment(), View.OnClickListener {

    companion object {
        private const val TIME_LOOP = 3000L //3秒
    }

    /**
     * This is created on first use and scoped to this fragment, so it lasts as long as the
     * fragment does.
     */
    private val homeViewModel: HomeViewModel by lazy {
        ViewModelProvider(this).get(HomeViewModel::class.java)
    }

    private var mRegister: BroadcastRegister? = null
    /**
     * This is the next page of express news to request. It is reset to 1 on resume and on refresh,
     * and raised by scrolling to the bottom.
     */
    private var expressPage = 1
    private var expressAdapter: ExpressNewsAdapter? = null
    private var dragonTigerAdapter:SjStrategyAdapter?=null
    private var highValueAdapter:SjStrategyAdapter?=null

    override fun getLayoutResource(): Int {
        return R.layout.fragment_td_home
    }

    override fun onResume() {
        super.onResume()
        // Every return to the screen reloads from page 1. The reply for page 1 replaces the list
        // instead of adding to it.
        expressPage = 1
        homeViewModel.requestExpressNews(expressPage)
        homeViewModel.requestDragonTigerList()
        homeViewModel.requestHighValueList()
    }

    override fun onDestroy() {
        super.onDestroy()
        // This stops the self-repeating banner task so it does not run after the fragment is
        // destroyed.
        cancel(switchReportTask)
        mRegister?.unregisterLocal()
    }

    override fun initLayout(view: View?) {

        val dragLayoutManager = LinearLayoutManager(context,RecyclerView.VERTICAL,false)
        val rv_dt =  requireView().findViewById<RecyclerView>(R.id.rv_td_home_dragon_tiger_list)
        rv_dt.layoutManager = dragLayoutManager

        val highLayoutManager = LinearLayoutManager(context,RecyclerView.VERTICAL,false)
        val rv_hv =  requireView().findViewById<RecyclerView>(R.id.rv_td_home_hv_stocks)
        rv_hv.layoutManager = highLayoutManager

        // Both adapters start empty. Their rows are filled by the observers in initData.
        dragonTigerAdapter = SjStrategyAdapter(requireContext(),ArrayList(),0L,false)
        highValueAdapter = SjStrategyAdapter(requireContext(),ArrayList(),0L,false)

        rv_dt.adapter = dragonTigerAdapter
        rv_hv.adapter = highValueAdapter

        // Taps only act on an item that exists at that position. Taps that match no item are
        // ignored.
        dragonTigerAdapter?.setOnItemClickListener { _, _, position, _ ->
            val item = dragonTigerAdapter?.getItem(position)
            if (item!=null){
                StockDetailActivity.start(context, BaseStock(item.market, item.code))
            }
        }

        highValueAdapter?.setOnItemClickListener { _, _, position, _ ->
            val item = highValueAdapter?.getItem(position)
            if (item!=null){
                StockDetailActivity.start(context, BaseStock(item.market, item.code))
            }
        }

        val lm = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        val rv = requireView().findViewById<RecyclerView>(R.id.rv_td_home_express_news)
        rv.layoutManager = lm

        expressAdapter = ExpressNewsAdapter(requireContext(), ArrayList())
        rv.adapter = expressAdapter

        val nsv = requireView().findViewById<MyNestedScrollView>(R.id.nsv_td_home)
        nsv.setOnScrollBottomListener(object : NewNestedScrollView.OnScrollBottomListener {
            override fun onScrollStopped(view: View?, scrollY: Int) {

            }

            override fun onScrollBottom(
                v: View?,
                scrollX: Int,
                scrollY: Int,
                oldScrollX: Int,
                oldScrollY: Int
            ) {
                // This guard stops page requests once the server has signalled the end. Without
                // it, each bottom scroll would keep raising expressPage.
                if (expressAdapter?.hasMore == true) {
                    expressPage++
                    homeViewModel.requestExpressNews(expressPage)
                }
            }

            override fun onScrollChanged(
                scrollX: Int,
                scrollY: Int,
                oldScrollX: Int,
                oldScrollY: Int
            ) {

            }
        })

        val srl = requireView().findViewById<SwipeRefreshLayout>(R.id.srl_td_home)
        val handler = Handler(Looper.getMainLooper())
        // A pull to refresh reloads all four sections, and paging restarts at page 1.
        SwipeRefreshAdapter(srl, handler, object : IRefresh {
            override fun onRefresh(view: View?) {
                refreshAll()
            }
        })

        setListener()

        //接受登录成功广播
        mRegister = BroadcastRegister.registerLocal(context, object : BroadcastRegister.Callback {
            override fun onReceive(context: Context?, intent: Intent?) {
                when (intent?.action) {
                    "login.success" -> refreshAll()
                }
            }
        }, "login.success")

    }

    override fun initData() {

        homeViewModel.dragonTigerList.observe(this, Observer {
            when(it.status){
                // The loading text only replaces the list when there are no rows yet. On a
                // refresh, the rows already shown stay visible until the new data arrives.
                Status.LOADING -> {
                    if (dragonTigerAdapter!=null && dragonTigerAdapter!!.getDataCount()==0){
                        val tvDt =  requireView().findViewById<TextView>(R.id.tv_td_no_dt_data)
                        tvDt.text = getText(R.string.loading_data_in_child)
                        tvDt.visibility=View.VISIBLE
                        val rvDt =  requireView().findViewById<RecyclerView>(R.id.rv_td_home_dragon_tiger_list)
                        rvDt.visibility=View.GONE
                    }
                }
                else ->{
                    // A null or empty result clears the rows and shows the "no data today" text in
                    // place of the list.
                    if (it?.data ==null || it.data!!.isEmpty()){
                        dragonTigerAdapter?.setList(ArrayList())
                        val tvDt = requireView().findViewById<TextView>(R.id.tv_td_no_dt_data)
                        tvDt.text = getText(R.string.no_data_in_today)
                        tvDt.visibility=View.VISIBLE
                        val rvDt =  requireView().findViewById<RecyclerView>(R.id.rv_td_home_dragon_tiger_list)
                        rvDt.visibility=View.GONE
                    }else{
                        // Missing symbol fields fall back to 0, "" or 0.0, so an item with no
                        // symbol still becomes a row with empty code and name.
                        val strategyList = ArrayList<SjStrategyData>()
                        it.data?.forEach { selectionBean ->
                            val data = SjStrategyData(
                                selectionBean.symbol?.market?:0,
                                selectionBean.symbol?.code?:"",
                                selectionBean.updatedTime,
                                selectionBean.selectedPrice?.let { it1 -> it1.inDouble() }?:0.0,
                                selectionBean.symbol?.name?:"",
                                selectionBean.symbol?.price?: 0.0,
                                selectionBean.symbol?.lastClose?:  0.0,
                                536870912L,
                                0L,
                                0.0,
                                selectionBean.selectedReason ?: ""
                            )
                            strategyList.add(data)
                        }
                        dragonTigerAdapter?.setList(strategyList)
                        val tvDt = requireView().findViewById<TextView>(R.id.tv_td_no_dt_data)
                        tvDt.visibility=View.GONE
                        val rvDt =  requireView().findViewById<RecyclerView>(R.id.rv_td_home_dragon_tiger_list)
                        rvDt.visibility=View.VISIBLE
                    }
                }
            }
        })

        homeViewModel.highValueList.observe(this, Observer {
            when(it.status){
                // This works the same way as the dragon-tiger list, but it uses the high-value
                // views. The constant passed to SjStrategyData is also different.
                Status.LOADING -> {
                    if (highValueAdapter!=null && highValueAdapter!!.getDataCount()==0){
                        val tvDt =  requireView().findViewById<TextView>(R.id.tv_td_no_hv_data)
                        tvDt.text = getText(R.string.loading_data_in_child)
                        tvDt.visibility=View.VISIBLE
                        val rvDt =  requireView().findViewById<RecyclerView>(R.id.rv_td_home_hv_stocks)
                        rvDt.visibility=View.GONE
                    }
                }
                else ->{
                    // A null or empty result clears the rows and shows the "no data today" text in
                    // place of the list.
                    if (it?.data ==null || it.data!!.isEmpty()){
                        highValueAdapter?.setList(ArrayList())
                        val tvDt = requireView().findViewById<TextView>(R.id.tv_td_no_hv_data)
                        tvDt.text = getText(R.string.no_data_in_today)
                        tvDt.visibility=View.VISIBLE
                        val rvDt =  requireView().findViewById<RecyclerView>(R.id.rv_td_home_hv_stocks)
                        rvDt.visibility=View.GONE
                    }else{
                        val strategyList = ArrayList<SjStrategyData>()
                        it.data?.forEach { selectionBean ->
                            val data = SjStrategyData(
                                selectionBean.symbol?.market?:0,
                                selectionBean.symbol?.code?:"",
                                selectionBean.updatedTime,
                                selectionBean.selectedPrice?.let { it1 -> it1.inDouble() }?:0.0,
                                selectionBean.symbol?.name?:"",
                                selectionBean.symbol?.price?: 0.0,
                                selectionBean.symbol?.lastClose?:  0.0,
                                2147483648L,
                                0L,
                                0.0,
                                selectionBean.selectedReason ?: ""
                            )
                            strategyList.add(data)
                        }
                        highValueAdapter?.setList(strategyList)
                        val tvHv = requireView().findViewById<TextView>(R.id.tv_td_no_hv_data)
                        tvHv.visibility=View.GONE
                        val rvHv =  requireView().findViewById<RecyclerView>(R.id.rv_td_home_hv_stocks)
                        rvHv.visibility=View.VISIBLE
                    }
                }
            }
        })

        homeViewModel.newsExpressList.observe(this, Observer {
            when (it.status) {
                Status.SUCCESS -> {
                    val srl = requireView().findViewById<SwipeRefreshLayout>(R.id.srl_td_home)
                    // The refresh spinner is stopped only by the news result. The other lists do
                    // not affect it.
                    srl.isRefreshing = false

                    val list = it?.data
                    if (list.isNullOrEmpty()) {
                        // An empty page ends paging. When code is 1 the list is also cleared, so a
                        // refresh that returns nothing shows only the footer.
                        expressAdapter?.hasMore = false
                        expressAdapter?.updateList(emptyList(), isAppend = it?.code != 1)
                    } else {
                        // Code 1 marks the first page, so the list is replaced rather than
                        // appended. Code 99 marks the last page, so hasMore turns false and
                        // scrolling stops asking for more. For example, code 1 with 20 items gives
                        // 20 rows, and then a later page with code 99 and 5 items gives 25 rows
                        // and the "no more" footer.
                        expressAdapter?.hasMore = it.code != 99
                        expressAdapter?.updateList(list, isAppend = it.code != 1)
                    }
                }
                else -> {

                }
            }
        })

        // Each successful update rebuilds the banner views and restarts the flip loop. A failure
        // hides the banner.
        homeViewModel.reportList.observe(this, object : ReportListObserver(this) {
            override fun onUpdateSuccess(list: List<ReportBean>) {
                val viewFlipper = requireView().findViewById<ViewFlipper>(R.id.vf_td_home_banner)
                // The old entries are removed first, so a repeated update replaces the banner
                // items instead of stacking them.
                viewFlipper?.removeAllViews()
                list.forEachIndexed { _, s ->
                    val tv = TextView(requireContext())
                    val lp = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                    tv.layoutParams = lp
                    tv.ellipsize = TextUtils.TruncateAt.MARQUEE
                    tv.gravity = Gravity.CENTER_VERTICAL
                    tv.setTextColor(requireContext().resources.getColor(R.color.common_white))
                    tv.textSize = 12f

                    tv.text = (s.calendarTime + "    " + s.title)

                    viewFlipper?.addView(tv)
                }
                // An empty report list hides the banner, but the flip loop is still restarted.
                viewFlipper?.visibility = if (list.isEmpty()) View.GONE else View.VISIBLE
                // Any pending switch is cancelled before posting. Without this, each report update
                // would start one more loop, and the banner would flip faster each time.
                cancel(switchReportTask)
                post(switchReportTask, TIME_LOOP)

            }

            override fun onUpdateFail(res: String?) {
                val viewFlipper = requireView().findViewById<ViewFlipper>(R.id.vf_td_home_banner)
                viewFlipper.visibility = View.GONE
            }
        })

        //消息数量变化监听
        homeViewModel.msgBadgeNum.observe(this, Observer<Int> {

            LogUtils.DEBUG.e("home_badge","unread_msg=>>$it")

            // Counts from 1 to 99 are shown as is. 100 or more shows "99+". Zero or a negative
            // count hides the badge.
            if (1 <= it && 99 >= it) {
                requireView().findViewById<TextView>(R.id.msg_badge_id).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.msg_badge_id).text = it.toString()
            } else if (it >= 100) {
                requireView().findViewById<TextView>(R.id.msg_badge_id).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.msg_badge_id).text = "99+"
            } else {
                requireView().findViewById<TextView>(R.id.msg_badge_id).visibility = View.GONE
            }
        })

        // The report banner is requested once here. After that it is only reloaded by refreshAll,
        // not by onResume.
        homeViewModel.requestReportList()

    }

    private fun setListener(){
        requireView().findViewById<TextView>(R.id.search_et_input_id).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.home_whatsapp_iv_id).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_td_daily_report).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_td_k_secret).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_td_private_secret).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_td_fav_top_limit).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_td_home_hv_lock).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.iv_td_home_diagnostic).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_td_home_report_more).setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        // Only views registered in setListener reach here, so v has one of those ids.
        when (v!!.id) {
            R.id.search_et_input_id -> {
                SearchActivity.start(context)
            }
            R.id.home_whatsapp_iv_id -> {
                val url = AppManager.getH5Url("messageCentre")
                WebActivity.startWebActivity(
                    context,
                    url,
                    R.string.news_home_center_title
                )
                //设置未读消息数量
                homeViewModel.msgBadgeNum.value = 0
            }
            // Both the daily report entry and the "more" link open the same reports page.
            R.id.tv_td_daily_report,R.id.tv_td_home_report_more-> {
                val url = AppManager.getH5Url("dailyReports")
                val title= getString(R.string.home_menu_research_report)
                WebActivity.startWebActivity(context,url,title)
            }
            R.id.iv_td_home_diagnostic -> {
                WebActivity.startWebActivity(context,"http://www.sina.cn","")
            }
            R.id.tv_td_k_secret -> {
                val url = AppManager.getH5Url("kline")
                val title= getString(R.string.home_menu_k_secret)
                WebActivity.startWebActivity(context,url,title)
            }
            R.id.tv_td_private_secret -> {
                val url = AppManager.getH5Url("privateSecrets")
                val title= getString(R.string.home_menu_private_secret)
                WebActivity.startWebActivity(context,url,title)
            }
            R.id.tv_td_fav_top_limit -> {
                val url = AppManager.getH5Url("limitBoard")
                val title= getString(R.string.home_menu_fav_top_limit)
                WebActivity.startWebActivity(context,url,title)
            }
            // The locked high-value entry opens the subscribe dialog instead of a page.
            R.id.tv_td_home_hv_lock ->{
                SubscribeUtils.showSubscribeDialog(context,view)
            }
        }
    }

    /**
     * Unlike onResume, this also reloads the report banner. It is used for pull to refresh and
     * after login.
     */
    private fun refreshAll() {
        expressPage = 1
        homeViewModel.requestExpressNews(expressPage)
        homeViewModel.requestReportList()
        homeViewModel.requestDragonTigerList()
        homeViewModel.requestHighValueList()
    }

    private val switchReportTask = Runnable {
        switchReportBanner()
    }

    /**
     * The animations are set again before every flip, and then the next switch is scheduled.
     */
    private fun switchReportBanner() {
        val viewFlipper=requireView().findViewById<ViewFlipper>(R.id.vf_td_home_banner)
        viewFlipper.clearAnimation()
        viewFlipper.setInAnimation(context, R.anim.index_switch_in)
        viewFlipper.setOutAnimation(context, R.anim.index_switch_out)
        viewFlipper.showNext()
        // The task posts itself again, so the banner flips every TIME_LOOP ms until it is
        // cancelled in onDestroy.
        post(switchReportTask, TIME_LOOP)
    }

    /**
     * This adapter holds the express news rows plus one trailing footer row that shows the paging
     * state.
     */
    class ExpressNewsAdapter(val context: Context,
                             var list: MutableList<InfoTabItemBean>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        /**
         * This starts true so the footer says "loading more" until a page reports the end.
         */
        var hasMore: Boolean = true
        /**
         * -1 means no row is expanded.
         */
        var expandPosition: Int = -1

        companion object {
            const val TYPE_NORMAL = 1
            const val TYPE_MORE = 2
        }

        /**
         * With isAppend false the list is replaced, as for page 1 or a refresh. With true the page
         * is added to the end. The footer is redrawn either way, so a change to hasMore shows up.
         */
        fun updateList(resList: List<InfoTabItemBean>, isAppend: Boolean = false) {
            if (!isAppend) {
                list.clear()
            }
            list.addAll(resList)
            notifyDataSetChanged()
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            return when (viewType) {
                TYPE_NORMAL -> {
                    ExpressNewsHolder(LayoutInflater.from(context).inflate(R.layout.item_express_news, parent, false))
                }
                TYPE_MORE -> {
                    MoreHolder(LayoutInflater.from(context).inflate(R.layout.item_no_more_news, parent, false))
                }
                else -> {
                    MoreHolder(LayoutInflater.from(context).inflate(R.layout.item_no_more_news, parent, false))
                }
            }
        }

        override fun getItemCount(): Int {
            return list.size + 1
        }

        override fun getItemViewType(position: Int): Int {
            // Only the last position, index list.size, is the footer. Every earlier position
            // indexes into list.
            return if (position == list.size) TYPE_MORE else TYPE_NORMAL
        }

        /**
         * The footer text depends on hasMore, which updateList's notifyDataSetChanged redraws.
         */
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            when (holder) {
                is ExpressNewsHolder -> {
                    val bean = list[holder.adapterPosition]
                    holder.titleView.text = bean.content
                    // An expanded row shows up to 100 lines of content. Every other row is cut to
                    // one line.
                    holder.titleView.maxLines = if (expandPosition == holder.adapterPosition) 100 else 1

                    holder.timeView.text = bean.time
                    // The connector line above is hidden on the first row, and the one below is
                    // hidden on the last real row, so the timeline has open ends.
                    holder.lineTopView.visibility = if (position == 0) View.GONE else View.VISIBLE
                    holder.lineBottomView.visibility = if (position == list.size - 1) View.GONE else View.VISIBLE
                    holder.itemView.setOnClickListener {
                        // Tapping the expanded row collapses it, and tapping another row moves the
                        // expansion there. Only one row is expanded at a time, and -1 means none.
                        expandPosition = if (expandPosition == holder.adapterPosition) -1 else holder.adapterPosition
                        notifyDataSetChanged()
                    }

                }
                is MoreHolder -> {
                    when (hasMore) {
                        true -> {
                            holder.noMoreLine.visibility = View.GONE
                            holder.noMoreText.text = "正在加载更多..."
                        }
                        else -> {
                            holder.noMoreLine.visibility = View.VISIBLE
                            holder.noMoreText.text = "已经到底啦～"
                        }
                    }
                }
                else -> {
                }
            }
        }

        class ExpressNewsHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val timeView: TextView = itemView.findViewById(R.id.tv_express_news_time)
            val titleView: TextView = itemView.findViewById(R.id.tv_express_news_title)

            val lineTopView: View = itemView.findViewById(R.id.iv_express_line_top)
            val lineBottomView: View = itemView.findViewById(R.id.iv_express_line_bottom)
        }

        class MoreHolder(itemView: View) : RecyclerView.ViewHolder(itemView){
            val noMoreLine: View = itemView.findViewById(R.id.no_more_line)
            val noMoreText: TextView = itemView.findViewById(R.id.tv_qn_no_more)
        }
    }
}
