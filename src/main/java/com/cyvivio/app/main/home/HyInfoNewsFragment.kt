/*
 * Shows a news list that first displays up to three items and expands to the full list on demand.
 * initData builds the RecyclerView adapter, registers an observer on the ViewModel's news
 * LiveData, fires the request and wires the "more" button, so the adapter exists before any result
 * arrives. Each emission rebuilds both the full list and the three-item preview and shows the
 * preview. Item taps open either a PDF viewer or a web page, and reaching the top of the list
 * sends a local broadcast so an outer container can take over scrolling.
 */
package com.cyvivio.app.main.home

import android.text.Html
import android.view.View
import android.widget.AdapterView
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.cyvivio.R
import com.cyvivio.app.base.BaseFragment
import com.cyvivio.app.base.recycler.AbsRecyclerAdapterKt
import com.cyvivio.app.main.info.bean.DailyPicks
import com.cyvivio.app.main.web.activity.PdfActivity
import com.cyvivio.app.main.web.activity.WebActivity
import com.cyvivio.common.AppUtil
import com.cyvivio.util.AppManager
import com.velvono.util.LogUtils

class HyInfoNewsFragment : BaseFragment() {
    private var newsRecyclerView: RecyclerView? = null
    private var newsAdapter: AbsRecyclerAdapterKt<DailyPicks>? = null
    /**
     * Holds at most the first three items of the latest result; cleared and refilled on every
     * emission.
     */
    private var default3CountList:MutableList<DailyPicks> = mutableListOf()
    /**
     * Holds every item of the latest result; it becomes the adapter's list once "more" is tapped.
     */
    private var allCountList:MutableList<DailyPicks> = mutableListOf()

    /**
     * Scoped to this fragment and created on first access, which happens in initData.
     */
    private val homeViewModel: HyHomeViewModel by lazy {
        ViewModelProvider(this)[HyHomeViewModel::class.java]
    }

    override fun initLayout(view: View) {
        newsRecyclerView = view.findViewById(R.id.rv_news)
    }

    override fun getLayoutResource(): Int {
        return R.layout.fragment_hy_info_news
    }

    override fun initData() {
        initNewsRecyclerView()

        homeViewModel.focusNewsAllContent.observe(this, object : Observer<List<DailyPicks>>{
            override fun onChanged(dailyPicks: List<DailyPicks>?) {
                // Both lists are cleared before the null check, so a null emission still empties
                // them.
                allCountList.clear()
                default3CountList.clear()
                if (dailyPicks != null) {
                    if(dailyPicks.isEmpty()){
                        requireView().findViewById<TextView>(R.id.tv_empty).visibility = View.VISIBLE
                    }else{
                        requireView().findViewById<TextView>(R.id.tv_empty).visibility = View.GONE
                    }

                    allCountList.addAll(dailyPicks)
                    // Copies only the first three items: five items give a three-item preview and
                    // a visible "more" button, while two items give a two-item preview and a
                    // hidden button.
                    var i =0
                    for (dailyPick in allCountList) {
                        if(i<3){
                            default3CountList.add(dailyPick)
                        }
                        i++
                    }
                    if(default3CountList.size == 3){
                        requireView().findViewById<TextView>(R.id.tv_more).visibility = View.VISIBLE
                    }else{
                        requireView().findViewById<TextView>(R.id.tv_more).visibility = View.GONE
                    }
                    // The adapter shows the preview list itself, so later changes to
                    // default3CountList affect what the adapter holds.
                    newsAdapter!!.setList(default3CountList)
                }else{
                    requireView().findViewById<TextView>(R.id.tv_empty).visibility = View.VISIBLE
                }

            }
        });

        // Requested after the observer is registered, so the result is delivered to it.
        homeViewModel.requestHomeFoceNews()

        setListener()
    }

    /**
     * Uses requireView, so it must run only after the view has been created.
     */
    fun setListener(){
        requireView().findViewById<TextView>(R.id.tv_more).setOnClickListener {

            //本次点击后将展示全量数据，通知ViewPager适配高度
            AppUtil.sendLocalBroadcast(context, "HY_VIEW_PAGER_HEIGHT")
            requireView().findViewById<TextView>(R.id.tv_more).setVisibility(View.GONE);
            newsAdapter!!.setList(allCountList)

        }
    }
    private fun initNewsRecyclerView() {
        // Disabled so this list does not take nested scroll events from the enclosing scroll
        // container.
        newsRecyclerView!!.isNestedScrollingEnabled = false
        newsRecyclerView!!.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        // Starts with an empty list; the binder fills source, time and title, parsing the title as
        // HTML and blanking it when null.
        newsAdapter = object : AbsRecyclerAdapterKt<DailyPicks>(requireContext(), R.layout.item_hy_info_news, ArrayList(),
                { itemView: View, data: DailyPicks, _: Int ->
                    val tvTitle = itemView.findViewById<TextView>(R.id.tv_ibv_title)
                    val tvTime = itemView.findViewById<TextView>(R.id.tv_ibv_time)
                    val tvSource = itemView.findViewById<TextView>(dz.astock.huiyang.R.id.tv_ibv_name)
                    val ivVideo = itemView.findViewById<ImageView>(R.id.iv_ibv_video)
                    tvSource.text = data.source_name
                    tvTime.text = data.publishedTime
                    if (data.title != null) {
                        tvTitle.text = Html.fromHtml(data.title)
                    } else {
                        tvTitle.text = ""
                    }
                }) {}
        newsAdapter!!.setOnItemClickListener(AdapterView.OnItemClickListener { _, _, position, _ ->
            val dailyPicks = newsAdapter!!.getItem(position)
            // A ".pdf" extension opens the PDF viewer with the host prefixed to the relative url;
            // any other extension, or null content, opens a web page built from collectionName and
            // id.
            if (dailyPicks!!.content != null) {
                if (".pdf" == dailyPicks.content!!.ext) {
                    PdfActivity.start(requireContext(), "http://news.example:8090" + dailyPicks.content!!.url, dailyPicks.title, 0)
                } else {
                    WebActivity.startWebActivity(context, AppManager.getContentUrl(dailyPicks.collectionName, dailyPicks.id.toString()),dailyPicks.title)
                }
            } else {
                WebActivity.startWebActivity(context, AppManager.getContentUrl(dailyPicks.collectionName, dailyPicks.id.toString()),dailyPicks.title)
            }
        })
        newsRecyclerView!!.setOnScrollListener(object : RecyclerView.OnScrollListener(){
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                // canScrollVertically(-1) is false only at the top, and the idle check limits the
                // broadcast to the moment scrolling stops there.
                if (!newsRecyclerView!!.canScrollVertically(-1) && newState == RecyclerView.SCROLL_STATE_IDLE) {
                    //已经滑动到最顶部
                    //控制内部的RecyclerView滑动到顶部时，外部ScrollView再滑动
                    AppUtil.sendLocalBroadcast(context, "Allow ScrollView Intercept")
                    LogUtils.DEBUG.i("滑动到顶部了：$newState")
                }
            }
        })
        newsRecyclerView!!.adapter = newsAdapter
    }

    fun getAdapterCount():Int{
        // Throws if called before initData, because newsAdapter stays null until
        // initNewsRecyclerView runs.
        return newsAdapter!!.getDataCount()
    }

    fun refresh() {
        // The new result arrives through the observer, which resets the list to the three-item
        // preview.
        homeViewModel.requestHomeFoceNews();
    }
}
