/*
 * Builds the home screen from four sections: a looping banner pager, a live-session pager, a
 * rotating daily-picks flipper and a real-time information list. Each section is filled by a
 * LiveData observer of GddHomeViewModel. initLayout wires the views and adapters. initData
 * registers the observers and then calls refreshAll, which swipe-to-refresh also calls; every
 * observer clears the refresh spinner, so the first response to arrive stops it. The daily-picks
 * rotation re-posts itself every TIME_LOOP ms and is cancelled before each restart. Menu taps are
 * routed through onClick.
 */
package com.cyvivio.app.main.home

import android.graphics.Bitmap
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.ViewFlipper

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewpager.widget.ViewPager

import com.cyvivio.R
import com.cyvivio.app.base.BaseContainerActivity
import com.cyvivio.app.base.BaseFragment
import com.cyvivio.app.base.BaseFragmentActivity
import com.cyvivio.app.base.recycler.AbsRecyclerAdapterKt
import com.cyvivio.app.base.recycler.DividerItemDecoration
import com.cyvivio.app.main.home.activity.GddMoreFunctionActivity
import com.cyvivio.app.main.info.bean.DailyPicks
import com.cyvivio.app.main.user.bean.BannerInfo
import com.cyvivio.app.main.web.activity.WebActivity
import com.cyvivio.app.widget.CirclePagerGuideView
import com.cyvivio.app.widget.WrapContentHeightViewPager
import com.cyvivio.app.widget.adapter.NewBitmapPagerAdapter
import com.cyvivio.app.widget.adapter.NewViewPagerAdapter
import com.cyvivio.common.remote.entity.LiveTeacher
import com.velvono.util.BitmapLoader
import com.velvono.util.DateTimeUtils
import com.velvono.util.JsonUtil
import com.velvono.util.LogUtils
import com.velvono.util.UIUtils

/**
 * 首页
 */
class GddHomeFragment : BaseFragment(), View.OnClickListener{

    /**
     * Stays null until the first non-empty banner list arrives; initBanner builds a fresh adapter
     * on every such emission.
     */
    private var bannerAdapter: NewBitmapPagerAdapter<BannerInfo>? = null
    private var liveAdapter : NewViewPagerAdapter<LiveTeacher>? = null
    /**
     * Created in initSelectInformation; the selectInformation observer dereferences it with !!, so
     * initLayout must run before that data arrives.
     */
    private var realTimeInfoAdapter : AbsRecyclerAdapterKt<DailyPicks>? = null
    private var refreshThread: HomeRefreshThread? = null

    /**
     * Lazily created with this fragment as the ViewModelStoreOwner, so every access returns the
     * same ViewModel instance.
     */
    private val homeViewModel: GddHomeViewModel by lazy { ViewModelProvider(this).get(GddHomeViewModel::class.java) }

    /**
     * Assigned in initLayout and later used with !!, so initSelectInformation must not run before
     * that assignment.
     */
    private var rv_real_time_info : RecyclerView? = null



    companion object{
        /**
         * 5000 ms is both the banner auto-scroll interval and the delay between daily-picks flips.
         */
        private const val TIME_LOOP: Long = 5000
    }

    override fun getLayoutResource(): Int = R.layout.fragment_gdd_home

    /**
     * root must be non-null, while the other lookups use requireView(), which throws unless the
     * fragment's view already exists. rv_real_time_info is assigned before initSelectInformation,
     * which depends on it.
     */
    override fun initLayout(root: View?) {
        rv_real_time_info = root!!.findViewById(R.id.rv_real_time_info)

        // A pull gesture re-requests all four sections; the spinner is cleared inside the
        // observers, not here.
        requireView().findViewById<SwipeRefreshLayout>(R.id.srl_gdd_home).setOnRefreshListener{refreshAll()}
        initLivePager()
        initSelectInformation()
        //行情环境
        requireView().findViewById<TextView>(R.id.tv_gdd_menu_market_environment)
                .setOnClickListener(this)
        //板块人气
        requireView().findViewById<TextView>(R.id.tv_gdd_menu_hot_plate).setOnClickListener(this)
        //牛股领涨
        requireView().findViewById<TextView>(R.id.tv_gdd_menu_lead_rise).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_gdd_menu_north_south_funds).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_gdd_menu_characteristic_diagnosis).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_gdd_menu_winner_view).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_gdd_menu_star_stock_bar).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_gdd_menu_master_investment).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_gdd_menu_master_strategy).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_gdd_menu_more_function).setOnClickListener(this)
    }

    /**
     * 点击事件
     */
    override fun onClick(v: View) {
        // Only three ids have a branch; taps on the other registered menu items match nothing and
        // do nothing.
        when(v.getId()){
            //板块人气
            R.id.tv_gdd_menu_hot_plate ->{
                val args = Bundle()
                // Opens the container screen with the fragment key "hs_block_fragment" and an
                // empty argument bundle.
                BaseContainerActivity.start(mActivity, "hs_block_fragment", args)
            }
            R.id.tv_gdd_menu_north_south_funds ->{
                BaseFragmentActivity.start(requireContext(), 70777)
            }
            //其它功能更多
            R.id.tv_gdd_menu_more_function ->{
                 startActivity(Intent(mActivity, GddMoreFunctionActivity::class.java))
            }
        }
    }

    /**
     * Each observer uses this fragment as lifecycle owner, so updates arrive only while it is
     * active. refreshAll runs after registration so the first results have observers to land in.
     */
    override fun initData() {
        homeViewModel.run {
            bannerList.observe(this@GddHomeFragment){ data ->
                requireView().findViewById<SwipeRefreshLayout>(R.id.srl_gdd_home).isRefreshing = false

                // A null or empty list only hides the indicator; any adapter set earlier stays on
                // the pager.
                if (data != null && data.isNotEmpty()) {
                    val count = data.size

                    // Replaces the pager's adapter and auto-scroll helper with new ones before the
                    // data is filled in.
                    initBanner()

                    bannerAdapter?.run {
                        replace(data)
                        LogUtils.DEBUG.i("更新广告：" + JsonUtil.bean2JsonArray(data))

                        // Inside run, this.count is the adapter's count, while the plain count
                        // above is the list size. The two can differ because the pager adds wrap
                        // positions at both ends.
                        if (this.count >= 1) {
                            requireView().findViewById<WrapContentHeightViewPager>(R.id.home_gdd_banner_pager).currentItem =
                                    if (this.count == 1) 0 else 1
                        }


                        // With, say, 3 banners the guide shows 3 dots with the first checked, the
                        // pager moves to position 1, and auto-scroll starts. With 1 banner the
                        // guide is hidden and position 0 is shown.
                        if (count > 1) {
                            //设置滚动时间
                            requireView().findViewById<CirclePagerGuideView>(R.id.image_pager_guide_id).visibility = View.VISIBLE

                            requireView().findViewById<CirclePagerGuideView>(R.id.image_pager_guide_id).fill(count, 0)
                            requireView().findViewById<CirclePagerGuideView>(R.id.image_pager_guide_id).checked(0)

                            //两边加入用来无限轮播的两个position，这里需要设置成中间，只能设置成1，否则往左滑动不无限
                            requireView().findViewById<WrapContentHeightViewPager>(R.id.home_gdd_banner_pager).currentItem = 1
                            // The interval setup and auto-scroll start are deferred through post
                            // rather than run inline.
                            post {
                                setIntervalTime(TIME_LOOP)
                                startAutoScroll()
                            }
                        } else {
                            requireView().findViewById<CirclePagerGuideView>(R.id.image_pager_guide_id).visibility = View.GONE
                            requireView().findViewById<WrapContentHeightViewPager>(R.id.home_gdd_banner_pager).currentItem = 0
                        }

                        // Runs after the current item and indicator are set, so the pager redraws
                        // with the new list at the chosen position.
                        notifyDataSetChanged()
                    }
                } else {
                    requireView().findViewById<CirclePagerGuideView>(R.id.image_pager_guide_id).visibility = View.GONE
                }
            }
            liveList.observe(this@GddHomeFragment){ data ->
                requireView().findViewById<SwipeRefreshLayout>(R.id.srl_gdd_home).isRefreshing = false
                // The adapter receives the data even when it is null or empty, before visibility
                // is decided.
                liveAdapter?.normalReplace(data)

                if (data != null && !data.isNullOrEmpty()){//数据不为空，显示直播
                    requireView().findViewById<ViewPager>(R.id.vp_gdd_live_banner).run {
                        // Setting the limit to the item count keeps every page alive next to the
                        // current one instead of destroying and rebuilding pages while swiping.
                        offscreenPageLimit = data.size
                        currentItem = 0
                        visibility = View.VISIBLE
                        // ViewPager clamps the index to count - 1, so one session stays on page 0,
                        // while two or more show the second page.
                        requireView().findViewById<ViewPager>(R.id.vp_gdd_live_banner).currentItem = 1
                    }
                }else{//data空，隐藏直播
                    requireView().findViewById<ViewPager>(R.id.vp_gdd_live_banner).run{
                        visibility = View.GONE
                    }
                }
            }
            hotInformationList.observe(this@GddHomeFragment){ data ->
                requireView().findViewById<SwipeRefreshLayout>(R.id.srl_gdd_home).isRefreshing = false
                // The flipper's children are rebuilt from the new list before the empty check
                // below.
                updateHotFeature(data)

                if (data.isNotEmpty()){//数据不为空，显示每日精选
                    requireView().findViewById<TextView>(R.id.tv_gdd_feature_time).run {
                        // The header time is taken from the first pick only.
                        text = data[0].publishedTime }
                    // Cancelling the pending task first keeps repeated refreshes from stacking
                    // several flip loops. switchDailyFeature then flips at once and schedules the
                    // next flip.
                    cancel(switchDailyFeatureTask)
                    switchDailyFeature()
                }else{//data空，提示今日无数据
                    requireView().findViewById<TextView>(R.id.tv_gdd_feature_time).run{
                        visibility = View.VISIBLE
                        text = getString(R.string.no_data_in_today)
                    }
                }
            }
            selectInformationList.observe(this@GddHomeFragment){ data ->
                requireView().findViewById<SwipeRefreshLayout>(R.id.srl_gdd_home).isRefreshing = false
                if (data.isNotEmpty()){
                    // An empty result leaves the previously shown rows in place.
                    realTimeInfoAdapter!!.setList(data)
                }
            }
        }
        refreshAll()
    }

    /**
     * 数据刷新
     */
    private fun refreshAll(){
        // Exceptions thrown synchronously by a request are logged under the tag
        // "VersionViewModel". A throw skips the requests after it in this block.
        try {
            //广告badge位数据更新了
            homeViewModel.requestBannerList()
            //直播数据更新
            homeViewModel.requestGddHomeVideoList()
            //每日精选(热点资讯)数据更新了
            homeViewModel.requestHotInformation()
            //实时数据更新
            homeViewModel.requestSelectInformation()
        } catch (e: Exception) {
            LogUtils.DEBUG.e("VersionViewModel", e.message)
        }
    }

    /**
     * Pages are built on demand by createLivePager from the adapter's mDataList at the requested
     * position.
     */
    private fun initLivePager(){
         liveAdapter  = object : NewViewPagerAdapter<LiveTeacher>(requireContext()){
             override fun createItemView(position: Int): View {
                 return createLivePager(mDataList[position])
             }
         }
        liveAdapter?.let {  requireView().findViewById<ViewPager>(R.id.vp_gdd_live_banner).adapter = it }
    }

    private fun initBanner() {
        // For a 1080 px wide screen at density 3, the margin is 12 px, the width is 1080 - 72 =
        // 1008 px and the maximum height is 444 px.
        val horizontalMargin = UIUtils.dp2px(requireContext(), 4f)
        val width = UIUtils.getScreenRect(requireContext()).width() - UIUtils.dp2px(requireContext(), 24f) //宽度
        val maxHeight = UIUtils.dp2px(requireContext(), 148f)
        LogUtils.DEBUG.d("NewBitmapPagerAdapter", "default=[$width, $maxHeight]")

        // The binder makes each image open its link in WebActivity when the link is non-empty, and
        // returns imgWhite as the image to load.
        bannerAdapter = NewBitmapPagerAdapter<BannerInfo>(requireContext(), horizontalMargin, width, maxHeight) { bannerInfo, iv ->
            iv.setOnClickListener {
                if(!TextUtils.isEmpty(bannerInfo.link)) {
                    WebActivity.startWebActivity(context, bannerInfo.link, "")
                }
            }
            bannerInfo.imgWhite//显示的图片
        }.apply {
            setDefaultImageSource(R.mipmap.data_show)

            // The helper drives the banner pager. onPageSelected maps the pager position, which
            // may be a wrap position, to the source index through getSourcePagerNumberBy so that
            // the matching dot is checked.
            setAutoScrollHelper(NewViewPagerAdapter.AutoScrollHelper("banner",
                    requireView().findViewById<WrapContentHeightViewPager>(R.id.home_gdd_banner_pager), object : ViewPager.OnPageChangeListener {

                override fun onPageScrolled(i: Int, v: Float, i1: Int) {
                }

                override fun onPageSelected(position: Int) {
                    LogUtils.DEBUG.i("首页广告：position:$position，getSourcePagerNumberBy：${getSourcePagerNumberBy(position)}")
                    //设置小圆点选中
                    requireView().findViewById<CirclePagerGuideView>(R.id.image_pager_guide_id)?.run {
                        checked(getSourcePagerNumberBy(position))
                    }
                }

                override fun onPageScrollStateChanged(i: Int) {
                }

            }))
        }


        requireView().findViewById<WrapContentHeightViewPager>(R.id.home_gdd_banner_pager).adapter = bannerAdapter
        //设置指示器颜色
        requireView().findViewById<CirclePagerGuideView>(R.id.image_pager_guide_id).let {
            val checkedColor: Int = UIUtils.getColorByAttr(requireContext(), R.attr.home_banner_pager_guide_checked)
            val defaultColor: Int = UIUtils.getColorByAttr(requireContext(), R.attr.home_banner_pager_guide_default)
            // The default color is passed first and the checked color second. The guide is made
            // visible here; the banner observer may hide it again right after.
            it.setColors(defaultColor, checkedColor)
            it.visibility = View.VISIBLE
        }


    }

    /**
     * The item is inflated without a parent, so its layout params are set explicitly to the full
     * screen width and wrap-content height.
     */
    private fun createLivePager( info : LiveTeacher) : View{
        val view = LayoutInflater.from(requireContext()).inflate(R.layout.item_gdd_home_live_notice, null)
        //每个viewpager宽度
        val width = UIUtils.getScreenRect(requireContext()).width()
        view.layoutParams = ViewGroup.LayoutParams(width , ViewGroup.LayoutParams.WRAP_CONTENT)

        val tvLiveState = view.findViewById<TextView>(R.id.tv_live_state)//直播状态
        val clLiveState = view.findViewById<ConstraintLayout>(R.id.cl_live_state)//直播状态底色
        val ivImg = view.findViewById<ImageView>(R.id.iv_gdd_ln_img)//直播图片
        val tvTheme =  view.findViewById<TextView>(R.id.tv_theme)//直播主题
        val tvTeacher = view.findViewById<TextView>(R.id.tv_teacher_name)//直播老师姓名
        val tvTime = view.findViewById<TextView>(R.id.tv_time)//直播时间

        tvTheme.text = info.theme
        tvTeacher.text = info.name

        // Only the time of day is kept. A beginDate whose time is 09:30 and an endDate at 11:00
        // produce "09:30-11:00".
        val startTime : String =  DateTimeUtils.formatDate(info.beginDate,
                "yyyy-MM-dd HH:mm", "HH:mm")
        val endTime : String =  DateTimeUtils.formatDate(info.endDate,
                "yyyy-MM-dd HH:mm", "HH:mm")
        tvTime.text = "$startTime-$endTime"


        // Status 1 shows "正在直播" and hides the state background. Status 2 and every other value
        // show "直播预告" with the background visible.
        when(info.status){
            1 -> {
                tvLiveState.text = "正在直播"
                clLiveState.visibility = View.GONE
            }
            2 -> {
                tvLiveState.text = "直播预告"
                clLiveState.visibility = View.VISIBLE
            }
            else -> {
                tvLiveState.text = "直播预告"
                clLiveState.visibility = View.VISIBLE
            }
        }

        val imgPath : String? = info.header
        // A null header becomes an empty string for the loader. The success callback hops to the
        // UI thread through the activity; if the fragment is detached, activity is null and the
        // image is skipped.
        BitmapLoader.downloadImage(imgPath ?: "", object : BitmapLoader.HttpImageResponseAdapter() {
            override fun onSuccess(url: String, bitmap: Bitmap?) {
                if (bitmap != null) {
                    //下载线程，需要切换至UI线程
                    activity?.runOnUiThread {
                        ivImg.setImageBitmap(bitmap)
                    }
                }
            }

            // Download errors are ignored, so the image view keeps whatever the layout gives it.
            override fun onError(description: String, e: Throwable) {}
        })


        //直播点击事件
        view.setOnClickListener {
            when(info.status){
                1 -> {
                }
                2 -> {
                }

            }
        }
        return view
    }

    //每日精选轮播
    private val switchDailyFeatureTask: Runnable = Runnable { switchDailyFeature()}

    /**
     * Each call shows the next child and re-posts switchDailyFeatureTask after TIME_LOOP, forming
     * a loop that only cancel(switchDailyFeatureTask) stops.
     */
    private fun switchDailyFeature() {
        val viewFlipper =  requireView().findViewById<ViewFlipper>(R.id.vf_gdd_home_feature)
        // Clearing the running animation before assigning the in and out animations keeps the flip
        // from starting mid-animation.
        viewFlipper.clearAnimation()
        viewFlipper.setInAnimation(viewFlipper.context, R.anim.index_switch_in)
        viewFlipper.setOutAnimation(viewFlipper.context, R.anim.index_switch_out)
        viewFlipper.showNext()

        post(switchDailyFeatureTask, TIME_LOOP)
    }

    /**
     * Only the first two picks become flipper children; the loop returns when it reaches index 2.
     * With five picks the flipper alternates between two entries.
     */
    private fun updateHotFeature(data : List<DailyPicks>) {
        val viewFlipper =  requireView().findViewById<ViewFlipper>(R.id.vf_gdd_home_feature)
        viewFlipper.removeAllViews()

        val padding = UIUtils.dp2px(requireContext(), 10f)
        for ((index , info) in data.withIndex()) {
            if (index < 2){
                val ll = LinearLayout(requireContext())
                val layoutParams = ViewGroup.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT,  ViewGroup.LayoutParams.WRAP_CONTENT)
                ll.orientation = LinearLayout.VERTICAL

                val tvTitle =  TextView(requireContext())
                tvTitle.text = info.title//标题
                tvTitle.setTextSize(14f)
                tvTitle.setTextColor( UIUtils.getColorByAttr(tvTitle.context, R.attr.hy_home_daily_feature_text))
                tvTitle.setMaxLines(1)
                tvTitle.setEllipsize(TextUtils.TruncateAt.END)
                val tvTime =  TextView(requireContext())
                tvTime.text = info.publishedTime//infoTime
                tvTime.setTextSize(12f)
                tvTime.setTextColor( UIUtils.getColorByAttr(tvTime.context, R.attr.hy_home_daily_feature_text))
                tvTime.setMaxLines(1)
                //点击事件
                tvTitle.setOnClickListener { }

                ll.addView(tvTitle)
                ll.addView(tvTime)

                // The view is looked up again rather than reusing the viewFlipper local, but it
                // resolves to the same ViewFlipper.
                requireView().findViewById<ViewFlipper>(R.id.vf_gdd_home_feature).addView(ll)
            }else{
                return
            }
        }
    }

    /**
     * Disabling nested scrolling stops the list from dispatching nested scroll events to its
     * parent, so it moves with the surrounding page.
     */
    private fun initSelectInformation() {
        rv_real_time_info!!.isNestedScrollingEnabled = false
        rv_real_time_info!!.layoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false)
        // The adapter starts with an empty list. The binder fills each row's title and publish
        // time, and setList in the observer supplies the real data.
        realTimeInfoAdapter = object : AbsRecyclerAdapterKt<DailyPicks>(requireContext()
                , R.layout.item_gdd_home_select_infomation, ArrayList<DailyPicks>()
                , { view, info, _ ->
            val tvTitle = view.findViewById<TextView>(R.id.tv_title)//标题
            val tvTime = view.findViewById<TextView>(R.id.tv_time)//时间
            tvTitle.text = info.title
            tvTime.text = info.publishedTime
        }
                ){}
        //分割线
        val dividerColor: Int = UIUtils.getColorByAttr(requireContext(), R.attr.home_living_divide)
        // Each row is separated by a 1 dp divider whose color comes from the home_living_divide
        // theme attribute.
        val itemDecoration = DividerItemDecoration(dividerColor, UIUtils.dp2px(requireContext(), 1f))
        rv_real_time_info!!.addItemDecoration(itemDecoration)
        rv_real_time_info!!.adapter = realTimeInfoAdapter
    }







}
