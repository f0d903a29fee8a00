/*
 * Shows a vertical list of video and live-room entries taken from HyHomeViewModel. At first it
 * shows only the first three entries, and a "more" tap shows the whole list. The observer set up
 * in initData refills both lists on each emission. The adapter therefore has to exist first, which
 * is why initLayout and initNewsRecyclerView run before it. Tapping a row opens one of two web
 * activities, chosen by whether the entry carries a url. Local broadcasts tell the surrounding
 * layout when the list grows and when it is scrolled back to its top.
 */
package com.cyvivio.app.main.home

import android.app.Activity
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.cyvivio.R
import com.cyvivio.app.base.BaseFragment
import com.cyvivio.app.base.recycler.AbsRecyclerAdapterKt
import com.cyvivio.app.main.web.activity.LiveClassWebActivity
import com.cyvivio.app.main.web.activity.SpecialLiveClassWebActivity
import com.cyvivio.common.AppUtil
import com.cyvivio.common.Constant
import com.cyvivio.common.remote.entity.LiveBean
import com.cyvivio.util.AppManager
import com.velvono.util.ImageUtils
import com.velvono.util.LogUtils
import com.velvono.util.UIUtils

/**
 * 视频部分
 */
class HyInfoVideoFragment : BaseFragment() {


    /**
     * Holds at most the first three items of the latest emission and is what the adapter shows
     * until "more" is tapped.
     */
    private val default3CountList = mutableListOf<LiveBean>()
    /**
     * Replaced with the full emitted list, so the "more" click can hand every item to the adapter.
     */
    private var allCountList = mutableListOf<LiveBean>()
    /**
     * The view model is created lazily and scoped to this fragment, so the observer, the first
     * request and refresh() all share one instance.
     */
    private val homeViewModel: HyHomeViewModel by lazy {
        ViewModelProvider(this).get(HyHomeViewModel::class.java)
    }
    private var videoRecyclerView: RecyclerView? = null
    private var videoAdapter: AbsRecyclerAdapterKt<LiveBean>? = null

    override fun getLayoutResource(): Int = R.layout.fragment_hy_info_video

    override fun initLayout(view: View) {
        // This must be assigned before initData, because initNewsRecyclerView dereferences it with
        // !!.
        videoRecyclerView = view.findViewById(R.id.rv_video)
    }

    override fun initData() {
        // The adapter must exist before the observer is registered, since each emission ends by
        // calling setList on it.
        initNewsRecyclerView()
        // Each emission clears both lists first. For example, 5 items show 3 rows plus "more"; 2
        // items show 2 rows without "more"; 0 items show the empty text and an empty adapter.
        homeViewModel.videoList.observe(this, Observer {
            allCountList.clear()
            default3CountList.clear()
            if (it != null) {
                if (it.size == 0) {
                    requireView().findViewById<TextView>(R.id.tv_empty).visibility = View.VISIBLE
                } else {
                    requireView().findViewById<TextView>(R.id.tv_empty).visibility = View.GONE
                }
                //分页业务逻辑 默认显示前三条
                it.forEachIndexed { index, liveBean ->
                    if (index < 3) {
                        default3CountList.add(liveBean)
                    }
                }
                // Exactly three are collected whenever the emission has three or more items, so
                // "more" appears from three upward.
                if (default3CountList.size == 3) {
                    requireView().findViewById<TextView>(R.id.tv_more).visibility = View.VISIBLE
                } else {
                    requireView().findViewById<TextView>(R.id.tv_more).visibility = View.GONE
                }
                allCountList = it as MutableList<LiveBean>
                videoAdapter!!.setList(default3CountList)
            } else {
                // On a null emission the lists are cleared but the adapter is left unchanged.
                requireView().findViewById<TextView>(R.id.tv_empty).visibility = View.VISIBLE
            }
        })
        // Asks for 20 entries; the result arrives through the observer above.
        homeViewModel.requestHomeVideo(20)
        setListener()
    }

    /**
     * 全部的点击事件
     */
    fun setListener() {
        // Registered once in initData. A tap sends a local broadcast, hides itself and swaps the
        // adapter from the three-item list to the full list.
        requireView().findViewById<TextView>(R.id.tv_more).setOnClickListener {
            AppUtil.sendLocalBroadcast(context, "HY_VIEW_PAGER_HEIGHT")
            requireView().findViewById<TextView>(R.id.tv_more).visibility = View.GONE
            videoAdapter!!.setList(allCountList)
        }
    }


    /**
     * 初始化视频的RecyclerView
     */
    private fun initNewsRecyclerView() {
        videoRecyclerView!!.isNestedScrollingEnabled = false
        videoRecyclerView!!.layoutManager =
            LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        // Starts with an empty list. The binding lambda fills each row from its LiveBean when the
        // adapter binds it.
        videoAdapter = object : AbsRecyclerAdapterKt<LiveBean>(
            context!!, R.layout.item_hy_info_video,
            ArrayList(),
            { itemView: View, item: LiveBean, position: Int ->
                val tvTitle = itemView.findViewById<TextView>(R.id.tv_ibv_title)
                val tvTime = itemView.findViewById<TextView>(R.id.tv_ibv_time)
                val tvName = itemView.findViewById<TextView>(dz.astock.huiyang.R.id.tv_ibv_name)
                val ivVideo = itemView.findViewById<ImageView>(R.id.iv_ibv_video)
                // The image is loaded only when pic is non-null. On failure the callback puts the
                // error drawable into the view and returns true.
                item.pic?.let {
                    LogUtils.DEBUG.i("视频的路径：$it")
                    ImageUtils.displayImageCenterCrop(context, it, ivVideo,
                        object : ImageUtils.Callback {
                            override fun useDefaultIcon(errorIcon: Drawable?): Boolean {
                                ivVideo.setImageDrawable(errorIcon)
                                return true
                            }
                        })
                }
                tvName.text = item.name
                tvTime.text = item.beginDate
                tvTitle.text = item.theme
            }) {}
        // An item with a url opens the special live room, after a screenshot of the current
        // activity is stored in Constant.ACTIVITY_CUT. The early return skips the normal path.
        // Otherwise a live-room URL is built from type 2, the item id and the liveRoomId.
        videoAdapter!!.setOnItemClickListener { parent, view, position, id ->
            val item = videoAdapter!!.getItem(position)!!
            item.url?.let {
                //特殊直播间
                Constant.ACTIVITY_CUT.set(UIUtils.screenShots(context as Activity))
                SpecialLiveClassWebActivity.startSelf(context!!, item.url)
                return@setOnItemClickListener
            }

            //普通直播间
            val url: String = AppManager.getLiveRoomUrl(
                2, item.id.toString(),
                item.liveRoomId.toString()
            )
            LogUtils.DEBUG.i("录播视频地址：$url")
            LiveClassWebActivity.startLiveClassWebActivity(
                context,
                url,
                item.theme, true
            )
        }
        videoRecyclerView!!.setOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                // 不能向上滑动了，说明已经置顶，通知外层ScrollView可以拦截滑动了
                if (!videoRecyclerView!!.canScrollVertically(-1) && newState == RecyclerView.SCROLL_STATE_IDLE) {
                    AppUtil.sendLocalBroadcast(context, "Allow ScrollView Intercept")
                    LogUtils.DEBUG.i("滑动到顶部了：$newState")
                }
            }
        })
        videoRecyclerView!!.adapter = videoAdapter
    }

    /**
     * 得到当前的VideoAdapter的数量
     */
    fun getAdapterCount(): Int {
        // Depends on initNewsRecyclerView having run; this returns the current count, which is 3
        // or fewer before "more" is tapped.
        return videoAdapter!!.getDataCount()
    }

    fun refresh() {
        // Requests the same 20 entries again. The observer then resets the view to the first three
        // items.
        homeViewModel.requestHomeVideo(20)
    }
}
