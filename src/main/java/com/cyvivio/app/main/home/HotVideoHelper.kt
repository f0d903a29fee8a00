/*
 * Shows a home-page block of hot videos: a row of category tabs, an optional row of sub-category
 * chips and a two-column grid of video cards. NewTabRecyclerViewHelper manages the tab row and
 * calls back into the creator built in init, which makes the tabs, colours, adapter and grid
 * setup, and loads content when a tab is chosen. Creating a tab also builds its sub-tab views into
 * childTypeMap, keyed by tab name. Choosing a tab moves those views into subTabLayout and asks the
 * presenter for lives of the selected sub-type, or of the tab itself when none is selected.
 * Callers pass tabs to setTabList and fetched lives to setList.
 */
package com.cyvivio.app.main.home

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.cyvivio.R
import com.cyvivio.app.base.recycler.AbsRecyclerAdapterKt
import com.cyvivio.app.base.recycler.SpaceItemDecoration
import com.cyvivio.app.main.market.feature.entity.LcSubType
import com.cyvivio.app.main.market.feature.entity.LcType
import com.cyvivio.app.main.market.feature.entity.LcTypeLives
import com.cyvivio.app.main.market.feature.presenter.LivingPresenter
import com.cyvivio.app.main.market.feature.presenter.NewTabRecyclerViewHelper
import com.cyvivio.app.main.web.activity.SpecialLiveClassWebActivity
import com.cyvivio.app.widget.UnderlineTextView
import com.cyvivio.common.Constant
import com.velvono.util.BitmapLoader
import com.velvono.util.CommonUtils
import com.velvono.util.DateTimeUtils
import com.velvono.util.NumberUtils
import com.velvono.util.UIUtils

class HotVideoHelper(
    val context: Context,
    val rootView: View,
    val recyclerView: androidx.recyclerview.widget.RecyclerView,
    var presenter: HomePagerPresenter? = null
) {

    private val adapter: AbsRecyclerAdapterKt<LcTypeLives>
    /**
     * Decoded bitmaps keyed by image URL, filled by download callbacks. A null bitmap is stored as
     * null, so a later bind misses the cache and downloads again.
     */
    private val bitmapCache: MutableMap<String, Bitmap?> = mutableMapOf()
    /**
     * Sub-tab views per top-tab name. A view's selected flag is the only record of which sub-type
     * is active, and getSubTypeId reads it. Tabs with the same name share one entry.
     */
    private val childTypeMap: HashMap<String?, MutableList<TextView>> = HashMap()
    /**
     * The sub-tab scroll row, hidden when the current tab has no sub-tabs; subTabLayout inside it
     * holds that tab's chip views.
     */
    private var subHorTabLayout: HorizontalScrollView? = null
    private var subTabLayout: LinearLayout? = null
    private val tabRVHelper: NewTabRecyclerViewHelper<LcType, LcTypeLives>

    init {
        // 初始化 adapter
        adapter = AbsRecyclerAdapterKt(
            context = context,
            layoutId = R.layout.item_hot_video2,
            items = mutableListOf()
        ) { item: View, data: LcTypeLives, _ ->
            val viewTitle = item.findViewById<TextView>(R.id.hot_video_title_id)
            val viewTimes = item.findViewById<TextView>(R.id.hot_video_hot_time_id)
            val viewHotNumber = item.findViewById<TextView>(R.id.hot_video_hot_number_id)
            val viewImage = item.findViewById<ImageView>(R.id.hot_video_image_id)

            // 显示文字
            viewTitle.text = data.title
            viewTimes.text =
                DateTimeUtils.formatDate(data.startTime, "yyyy-MM-dd HH:mm:ss", "yyyy.MM.dd - HH:mm")
            // Two cards per row: screen width minus 44dp, halved. For example, a 1080px screen at
            // density 3 gives (1080 - 132) / 2 = 474.
            val width: Int =
                (context.resources.displayMetrics.widthPixels - UIUtils.dp2px(context, 44f)) / 2
            // Keeps a 668:400 aspect ratio; for width 474 this gives 474 * 400 / 668 = 283.8,
            // truncated to 283.
            val height: Int = (400f * width / 668f).toInt()
            viewImage.layoutParams = ConstraintLayout.LayoutParams(width, height)

            // From 10000 views up, the count is divided by 10000 (12345 becomes 1.2345), formatted
            // by NumberUtils with 2 digits and suffixed with W. Smaller counts show as they are.
            val hotNumberStr: String = if (data.showCount >= 10_000) {
                "${NumberUtils.format(data.showCount / 10000.0, 2, true)}W"
            } else {
                data.showCount.toString()
            }
            viewHotNumber.text = "浏览 $hotNumberStr"

            // Rows are recycled, so the tag records which URL this view should show now; callbacks
            // compare against it before touching the image.
            viewImage.tag = data.img
            if (data.img.isNotEmpty()) {
                val bitmap = bitmapCache[data.img]
                if (bitmap != null) {
                    viewImage.setImageBitmap(bitmap)
                } else {
                    // The placeholder shows during the download. Each cache miss starts its own
                    // download, even if one for the same URL is already running.
                    viewImage.setImageResource(R.mipmap.video1)
                    BitmapLoader.downloadImage(
                        data.img,
                        object : BitmapLoader.HttpImageResponseAdapter() {
                            override fun onSuccess(url: String?, bitmap: Bitmap?) {
                                // The download reports back through a callback, so the view is
                                // updated with post. The image is set only if the row still shows
                                // the item it was requested for.
                                viewImage.post {
                                    if (viewImage.tag == data.img) {
                                        if (null != bitmap) {
                                            viewImage.setImageBitmap(bitmap)
                                        } else {
                                            viewImage.setImageResource(R.mipmap.video1)
                                        }
                                    }
                                    // The cache is written even when the row has moved on, so the
                                    // next bind of this URL is a hit. The !! throws if the
                                    // callback gives a null url.
                                    bitmapCache[url!!] = bitmap
                                }
                            }

                            override fun onError(description: String?, e: Throwable?) {
                                viewImage.post {
                                    if (viewImage.tag == data.img) {
                                        viewImage.setImageResource(R.mipmap.video1)
                                    }
                                }
                            }
                        }
                    )
                }

            } else {
                viewImage.setImageResource(R.mipmap.video1)
            }
        }

        // With a liveUrl, a screenshot of the current Activity goes into Constant.ACTIVITY_CUT
        // before the web page opens, then a click-count request is sent. The cast requires context
        // to be an Activity.
        adapter.setOnItemClickListener { _, _, position, _ ->
            val live: LcTypeLives? = adapter.getItem(position)
            if (live != null) {
                if (live.liveUrl.isNotEmpty()) {
                    Constant.ACTIVITY_CUT.set(UIUtils.screenShots(context as Activity))
                    SpecialLiveClassWebActivity.startSelf(context, live.liveUrl)
                    LivingPresenter().requestAddingClickVideoCount(live.id)
                } else {
                    CommonUtils.toast(context, "ERR：liveUrl不存在")
                }
            }
        }


        val creator = object : NewTabRecyclerViewHelper.Creator<LcType, LcTypeLives> {

            // Building a tab also builds its sub-tabs, so childTypeMap holds them before
            // requestTabContentList reads them for that tab.
            override fun createTabView(index: Int, data: LcType): UnderlineTextView {
                val tab = UnderlineTextView(context).apply {
                    val lp = LinearLayout.LayoutParams(WRAP_CONTENT, MATCH_PARENT).apply {
                        marginEnd = UIUtils.dp2px(context, 15f)
                    }
                    layoutParams = lp
                    gravity = Gravity.CENTER
                    text = data.name
                    setStretchMode(2)
                    setFixedSize(UIUtils.dp2px(context, 5f), UIUtils.dp2px(context, 3f))
                }
                createChildTypeView(data.name, data.childTypeList)
                return tab
            }

            // Colours come from theme attributes, so they follow whichever theme the context
            // carries.
            override fun createParams(): NewTabRecyclerViewHelper.P {
                val mLineColor = UIUtils.getColorByAttr(context, R.attr.underline_default_checked)
                val mTxtColor = UIUtils.getColorByAttr(context, R.attr.home_hot_video_title_default)
                val mTxtColorSelected = UIUtils.getColorByAttr(context, R.attr.home_hot_video_title_checked)
                val mSplitLineColor = UIUtils.getColorByAttr(context, R.attr.home_hot_video_divide)
                return NewTabRecyclerViewHelper.P(
                    defaultColor = mTxtColor,
                    selectedColor = mTxtColorSelected,
                    utvDefaultColor = mLineColor,
                    divideColor = mSplitLineColor
                )
            }

            // Every tab gets the same adapter built above, so switching tabs only replaces its
            // items.
            override fun createAdapter(): AbsRecyclerAdapterKt<LcTypeLives> = adapter

            override fun initRecyclerView(recyclerView: androidx.recyclerview.widget.RecyclerView) {
                val space = UIUtils.dp2px(context, 5f)
                // 设置禁止滑动 必须
                recyclerView.isNestedScrollingEnabled = false
                // Two columns, to match the half-width card size computed in the bind block.
                recyclerView.layoutManager = androidx.recyclerview.widget.GridLayoutManager(context, 2)
                // Expects a decoration at index 0; RecyclerView throws if there is none. Removing
                // it before adding keeps this spacing from stacking with an earlier one.
                recyclerView.removeItemDecorationAt(0)
                // Equal side and top gaps, with a double gap at the bottom of each card.
                recyclerView.addItemDecoration(
                    SpaceItemDecoration(
                        space,
                        space,
                        space,
                        space * 2
                    )
                )
            }

            // Swaps in the chosen tab's sub-tabs, then loads content. Only one set of chips is
            // ever attached to subTabLayout.
            override fun requestTabContentList(index: Int, tabData: LcType) {
                if (null != tabData) {
                    // 移除子标签
                    subTabLayout?.removeAllViews()
                    // 重新获取子标签
                    val views = childTypeMap[tabData.name]
                    if (views.isNullOrEmpty()) {
                        // 无子标签
                        subHorTabLayout?.visibility = View.GONE
                    } else {
                        // 有子标签
                        subHorTabLayout?.visibility = View.VISIBLE
                        views.forEach {
                            subTabLayout?.addView(it)
                        }
                    }
                    // For example, a tab with sub-tabs has its first chip preselected by
                    // createChildTypeView, so that sub-type's id is requested. A tab without
                    // sub-tabs yields -1, so the tab's own id is used. A real sub-type id of -1
                    // would be treated as none.
                    val subTypeId = getSubTypeId(tabData.name)
                    if (subTypeId != -1) {
                        presenter?.requestGettingTypeLives(subTypeId)
                    } else {
                        presenter?.requestGettingTypeLives(tabData.id)
                    }
                }
            }
        }

        // These ids must exist in rootView's layout; findViewById returns null otherwise, and the
        // non-null declarations here would fail.
        val horScrollView: HorizontalScrollView =
            rootView.findViewById(R.id.home_hot_video_hor_scroll_view_id)
        val horLayout: LinearLayout =
            rootView.findViewById(R.id.home_hot_video_hor_tab_layout_id)
        subHorTabLayout = rootView.findViewById(R.id.home_hot_video_sub_hor_scroll_view_id)
        subTabLayout = rootView.findViewById(R.id.home_hot_video_sub_hor_tab_layout_id)
        // The sub-tab fields are assigned before the helper is built, so creator callbacks find
        // them set even if they run during construction.
        tabRVHelper = NewTabRecyclerViewHelper(
            context = context,
            horScrollView = horScrollView,
            tabLayout = horLayout,
            recyclerView = recyclerView,
            creator = creator
        )
    }

    /**
     * Hands fetched lives to the tab helper, which fills the shared adapter.
     */
    fun setList(list: List<LcTypeLives>) {
        tabRVHelper.updateContent(list)
    }

    /**
     * Hands the tab list to the tab helper, which builds each tab through createTabView.
     */
    fun setTabList(list: List<LcType>) {
        tabRVHelper.updateTitle(list)
    }


    /**
     * Reuses any existing list for this name, clears it and refills it. An empty sub-type list
     * stores an empty list, and the sub-tab row is then hidden. Only the first chip starts
     * selected.
     */
    private fun createChildTypeView(typeName: String, list: MutableList<LcSubType>) {
        val margin = UIUtils.dp2px(context, 10f)
        val views: MutableList<TextView> = childTypeMap[typeName] ?: mutableListOf()
        views.clear()
        list.forEachIndexed { index, lcSubType ->
            val content = LayoutInflater.from(context)
                .inflate(R.layout.item_tab_tv, subTabLayout, false)
            val txtView = content.findViewById<TextView>(R.id.item_tab_id)
            txtView.isSelected = index == 0
            txtView.text = lcSubType.name
            // The tag carries the sub-type so that getSubTypeId can read its id from the selected
            // view.
            txtView.tag = lcSubType
            val lp = LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT).apply {
                rightMargin = margin
            }
            txtView.layoutParams = lp
            txtView.setOnClickListener {
                clickSubTab(typeName, txtView, lcSubType)
            }
            views.add(txtView)
        }
        childTypeMap[typeName] = views
    }


    /**
     * Selects the clicked chip and deselects the others of the same tab, then requests once for
     * it. If tv is not in that tab's list, nothing is requested.
     */
    private fun clickSubTab(typeName: String, tv: TextView, subType: LcSubType) {
        val views = childTypeMap[typeName]
        views?.forEach {
            if (tv != it) {
                it.isSelected = false
            } else {
                it.isSelected = true
                onClickSubTab(subType)
            }
        }
    }

    /**
     * Returns the id of the first selected chip whose tag is an LcSubType, or -1 when the tab has
     * no chips or none is selected.
     */
    private fun getSubTypeId(typeName: String): Int {
        val views = childTypeMap[typeName]
        views?.forEach {
            if (it.isSelected) {
                val tag = it.tag
                if (tag is LcSubType) {
                    return tag.id
                }
            }
        }
        return -1
    }

    /**
     * Loads lives for the clicked sub-type; nothing happens while presenter is null.
     */
    private fun onClickSubTab(subType: LcSubType) {
        presenter?.requestGettingTypeLives(subType.id)
    }
}
