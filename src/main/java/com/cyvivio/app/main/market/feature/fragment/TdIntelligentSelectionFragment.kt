/*
 * Shows a dated list of selected stocks under three levels of tabs: a top radio group, a
 * second-level TabLayout, and third-level radio buttons built from data. Choices at each level go
 * to IntelligentSelectionViewModel through changeTab or requestSelectionStocks. Observers on its
 * selectionList, dateText and titleList then redraw the list, the empty state, the lock overlay,
 * the date label and the third-level buttons. The view model's dayTime and selectionType are
 * shared by the date picker, item clicks and the title observer. The header background is a themed
 * image scaled to screen width and split between two image views.
 */
package com.cyvivio.app.main.market.feature.fragment

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Build
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView

import androidx.annotation.RequiresApi
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.cyvivio.R
import com.cyvivio.app.base.BaseFragment
import com.cyvivio.app.entity.BaseStock
import com.cyvivio.app.main.market.activity.StockDetailActivity
import com.cyvivio.app.main.market.feature.adapter.SjStrategyAdapter
import com.cyvivio.app.main.market.feature.presenter.SjStrategyPresenter
import com.cyvivio.app.main.market.feature.viewmodel.IntelligentSelectionViewModel
import com.cyvivio.app.main.market.feature.widget.CalendarDialog
import com.cyvivio.common.Constant
import com.cyvivio.common.SubscribeUtils
import com.cyvivio.util.AppManager
import com.velvono.common.TCallback
import com.velvono.util.DateTimeUtils
import com.velvono.util.LogUtils
import com.velvono.util.UIUtils
import com.google.android.material.tabs.TabLayout

import kotlinx.android.synthetic.main.fragment_td_intelligent_selection.*

import java.util.Calendar
import java.util.Date

import kotlin.math.max

/**
 * Holds only the list adapter; paging state such as the chosen day and type lives in the view
 * model, so it is shared with anything else using the same provider scope.
 */
class TdIntelligentSelectionFragment : BaseFragment() {

    /**
     * Scoped to this fragment, so it is created on first access and reused for every listener and
     * observer below.
     */
    private val selectionViewModel by lazy {
        ViewModelProvider(this).get(IntelligentSelectionViewModel::class.java)
    }
    /**
     * Created in initLayout; the observers use safe calls, so a list delivered while this is null
     * is dropped rather than crashing.
     */
    private var adapter: SjStrategyAdapter? = null

    override fun getLayoutResource(): Int {
        return R.layout.fragment_td_intelligent_selection
    }

    /**
     * Builds the background first, then the list and all listeners; the top radio group is checked
     * only after its listener is installed, so that check fills the second-level tabs.
     */
    override fun initLayout(view: View) {
        setBannerBack()

        rv_td_selection_stocks.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        // Starts empty; rows arrive only through the selectionList observer calling setList.
        adapter = SjStrategyAdapter(requireContext(), mutableListOf())
        adapter?.also {
            // The permission code comes from the tapped row's indexType; when
            // AppManager.ignorePermission is true the check is skipped. A permitted tap opens the
            // detail screen with the row's market and code plus the current selectionType.
            it.setOnItemClickListener { _, _, position, _ ->
                val item = adapter?.getItem(position)
                item?.also {
                    val funCode = SjStrategyPresenter.getFunCodeByType(item.indexType)
                    if (AppManager.ignorePermission() ||
                        SubscribeUtils.checkPermission(context, rv_td_selection_stocks, funCode)
                    ) {
                        val baseStock = BaseStock(it.market, it.code)
                        StockDetailActivity.startMethod(context, baseStock,
                            selectionViewModel.selectionType)
                    }
                }
            }
        }

        rv_td_selection_stocks.adapter = adapter

        // 选择日期
        tv_td_selection_date.setOnClickListener {
            // Seeds the dialog from the stored millisecond dayTime; Calendar.MONTH is zero-based
            // and is passed as is, so March arrives as 2 and comes back as 2 in next.month.
            val calendar = Calendar.getInstance()
            calendar.time = Date(selectionViewModel.dayTime)
            val dateItem = CalendarDialog.DataItem(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH), calendar.get(Calendar.DAY_OF_WEEK))
            CalendarDialog(requireContext(), getSelectDateBottom(), dateItem, object : TCallback<CalendarDialog.DataItem> {
                override fun nextStep(next: CalendarDialog.DataItem, nextPosition: Int, value: String?) {
                    // getInstance then set(year, month, day) keeps the current hour, minute and
                    // second, so dayTime holds the picked day at the present time of day, not
                    // midnight.
                    val c = Calendar.getInstance()
                    c.set(next.year, next.month, next.day)
                    selectionViewModel.dayTime = c.time.time
                    // The label is written here directly, in month/day/year form such as
                    // 03/05/2024, before the new day is requested; dateText from the view model
                    // can overwrite it later.
                    requireView().findViewById<TextView>(R.id.tv_td_selection_date)
                        .text = DateTimeUtils.getTime(c.time.time, "MM/dd/yyyy")
                    selectionViewModel.requestSelectionStocks()
                }
            }).show()
        }
        // Each top-level choice rebuilds the second-level tabs from its string array and resets to
        // sub-tab 0; the indices 0, 1 and 2 match the mapping in onTabSelected.
        rg_td_selection.setOnCheckedChangeListener { _, checkedId ->
            // 设置二级tab
            when (checkedId) {
                R.id.rb_td_one_to_one -> {
                    val datas = resources.getStringArray(R.array.subOneToOne)
                    setupTabLayout(datas)
                    selectionViewModel.changeTab(0, 0)
                }
                R.id.rb_td_personal_housekeeper -> {
                    val datas = resources.getStringArray(R.array.subPersonalHouseKeeper)
                    setupTabLayout(datas)
                    selectionViewModel.changeTab(1, 0)
                }
                R.id.rb_td_star -> {
                    val datas = resources.getStringArray(R.array.subTdStar)
                    setupTabLayout(datas)
                    selectionViewModel.changeTab(2, 0)
                }
            }
            // outlineSpotShadowColor needs API 28, so older devices get no shadow change.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                setShadow(checkedId)
            }
        }
        // Nothing is checked yet, so this fires the listener above and produces changeTab(0, 0)
        // plus the first tab set.
        rg_td_selection.check(R.id.rb_td_one_to_one)

        // 锁定订阅
        tv_td_selection_lock.setOnClickListener { SubscribeUtils.showSubscribeDialog(context, view) }

    }

    /**
     * 获取选择日期选择控件 bottom
     */
    fun getSelectDateBottom(): Int {
        // Screen y of the date label's bottom edge: top y plus height, so a label at y 300 that is
        // 40 px tall gives 340, which is passed to CalendarDialog.
        val outLocation = IntArray(2)
        requireView().findViewById<TextView>(R.id.tv_td_selection_date).getLocationOnScreen(outLocation)
        return outLocation[1] + requireView().findViewById<TextView>(R.id.tv_td_selection_date).height
    }

    /**
     * 设置阴影
     */
    @RequiresApi(Build.VERSION_CODES.P)
    private fun setShadow(radioButtonId: Int) {
        // The checked button gets the tinted spot shadow and elevation 10; the other two get a
        // transparent shadow and elevation 0, so only one button ever looks raised.
        if (radioButtonId == R.id.rb_td_one_to_one) {
            requireView().findViewById<RadioButton>(R.id.rb_td_one_to_one)
                .outlineSpotShadowColor = Color.parseColor("#80A26161")
            requireView().findViewById<RadioButton>(R.id.rb_td_one_to_one).elevation = 10F

            requireView().findViewById<RadioButton>(R.id.rb_td_personal_housekeeper)
                .outlineSpotShadowColor = Color.parseColor("#00000000")
            requireView().findViewById<RadioButton>(R.id.rb_td_personal_housekeeper).elevation = 0F

            requireView().findViewById<RadioButton>(R.id.rb_td_star)
                .outlineSpotShadowColor = Color.parseColor("#00000000")
            requireView().findViewById<RadioButton>(R.id.rb_td_star).elevation = 0F
        } else if (radioButtonId == R.id.rb_td_personal_housekeeper) {
            requireView().findViewById<RadioButton>(R.id.rb_td_one_to_one)
                .outlineSpotShadowColor = Color.parseColor("#00000000")
            requireView().findViewById<RadioButton>(R.id.rb_td_one_to_one).elevation = 0F

            requireView().findViewById<RadioButton>(R.id.rb_td_personal_housekeeper)
                .outlineSpotShadowColor = Color.parseColor("#80A26161")
            requireView().findViewById<RadioButton>(R.id.rb_td_personal_housekeeper).elevation = 10F

            requireView().findViewById<RadioButton>(R.id.rb_td_star)
                .outlineSpotShadowColor = Color.parseColor("#00000000")
            requireView().findViewById<RadioButton>(R.id.rb_td_star).elevation = 0F
        } else if (radioButtonId == R.id.rb_td_star) {
            requireView().findViewById<RadioButton>(R.id.rb_td_one_to_one)
                .outlineSpotShadowColor = Color.parseColor("#00000000")
            requireView().findViewById<RadioButton>(R.id.rb_td_one_to_one).elevation = 0F

            requireView().findViewById<RadioButton>(R.id.rb_td_personal_housekeeper)
                .outlineSpotShadowColor = Color.parseColor("#00000000")
            requireView().findViewById<RadioButton>(R.id.rb_td_personal_housekeeper).elevation = 0F

            requireView().findViewById<RadioButton>(R.id.rb_td_star)
                .outlineSpotShadowColor = Color.parseColor("#80A26161")
            requireView().findViewById<RadioButton>(R.id.rb_td_star).elevation = 10F
        }
    }

    /**
     * 设置二级 tab
     */
    private fun setupTabLayout(tabs: Array<String>) {
        // The listener is removed first because removing tabs and adding the first new tab both
        // change the TabLayout selection. Leaving it attached would send an extra changeTab while
        // the caller already sends changeTab(root, 0).
        requireView().findViewById<TabLayout>(R.id.tab_td_selection_second)
            .removeOnTabSelectedListener(tabSelectedListener)
        requireView().findViewById<TabLayout>(R.id.tab_td_selection_second)
            .removeAllTabs()
        tabs.forEach {
            requireView().findViewById<TabLayout>(R.id.tab_td_selection_second)
                .addTab(requireView().findViewById<TabLayout>(R.id.tab_td_selection_second)
                    .newTab()
                    .setText(it)
                )
        }
        // Attached again only once the tabs are in place, so only later selections reach the view
        // model.
        requireView().findViewById<TabLayout>(R.id.tab_td_selection_second)
            .addOnTabSelectedListener(tabSelectedListener)
    }

    /**
     * 二级页面 tab 切换
     */
    val tabSelectedListener = object : TabLayout.OnTabSelectedListener {
        override fun onTabReselected(tab: TabLayout.Tab?) {}
        override fun onTabUnselected(tab: TabLayout.Tab?) {}
        // Maps the checked top-level button to 0, 1 or 2. For example, the star button with the
        // second sub-tab selected gives changeTab(2, 1). With no button checked the result is -1
        // and nothing is sent.
        override fun onTabSelected(tab: TabLayout.Tab?) {
            val rootTabBar = when {
                requireView().findViewById<RadioGroup>(R.id.rg_td_selection).checkedRadioButtonId == R.id.rb_td_one_to_one -> {
                    0
                }
                requireView().findViewById<RadioGroup>(R.id.rg_td_selection).checkedRadioButtonId == R.id.rb_td_personal_housekeeper -> {
                    1
                }
                requireView().findViewById<RadioGroup>(R.id.rg_td_selection).checkedRadioButtonId == R.id.rb_td_star -> {
                    2
                }
                else -> {
                    -1
                }
            }
            if (tab != null && rootTabBar != -1) {
                selectionViewModel.changeTab(rootTabBar, tab.position)
            }
        }
    }

    override fun initData() {
        // A non-empty list shows the rows and hides the empty view. The lock overlay depends only
        // on the first row's indexType permission. A null or empty list clears the adapter, shows
        // the empty view and hides the lock.
        selectionViewModel.selectionList.observe(this, Observer { list ->
            if (list != null && list.isNotEmpty()) {
                requireView().findViewById<RecyclerView>(R.id.rv_td_selection_stocks)
                    .visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.tv_td_is_no_data)
                    .visibility = View.GONE
                adapter?.setList(list)
                // Elements are nullable, so a null first row leaves the lock overlay as it was.
                val first = list[0]
                first?.also {
                    if (AppManager.ignorePermission()
                        || SubscribeUtils.checkPermission(
                            context,
                            SjStrategyPresenter.getFunCodeByType(it.indexType)
                        )
                    ) {
                        requireView().findViewById<LinearLayout>(R.id.ll_td_lock)
                            .visibility = View.GONE
                    } else {
                        requireView().findViewById<LinearLayout>(R.id.ll_td_lock)
                            .visibility = View.VISIBLE
                    }
                }
            } else {
                adapter?.setList(mutableListOf())
                requireView().findViewById<RecyclerView>(R.id.rv_td_selection_stocks)
                    .visibility = View.GONE
                requireView().findViewById<TextView>(R.id.tv_td_is_no_data)
                    .visibility = View.VISIBLE
                requireView().findViewById<LinearLayout>(R.id.ll_td_lock)
                    .visibility = View.GONE
            }
        })
        // Null values are ignored, leaving the label set by the date picker in place.
        selectionViewModel.dateText.observe(this, Observer {
            if (it != null) {
                requireView().findViewById<TextView>(R.id.tv_td_selection_date)
                    .text = it
            }
        })

        // selectionType 0 is treated as unset and takes the first title's newType; a type already
        // chosen is kept across rebuilds. The third-level group is emptied and rebuilt each time,
        // or hidden when there are no titles.
        selectionViewModel.titleList.observe(this, Observer {
            if (it != null && it.isNotEmpty()) {
                if (selectionViewModel.selectionType == 0L) {
                    selectionViewModel.selectionType = it[0].newType
                }
                requireView().findViewById<RadioGroup>(R.id.rg_td_third_group)
                    .visibility = View.VISIBLE
                requireView().findViewById<RadioGroup>(R.id.rg_td_third_group)
                    .removeAllViews()
                it.forEachIndexed { index, bsTitle ->
                    val rb = createThirdLevelRadioButton(index, bsTitle.name, bsTitle.newType)
                    // Ids run from DEFAULT_ID_START by index, so the third title gets 100002. The
                    // id is set before the button joins the group.
                    rb.id = DEFAULT_ID_START + index
                    requireView().findViewById<RadioGroup>(R.id.rg_td_third_group)
                        .addView(rb)
                }
            } else {
                requireView().findViewById<RadioGroup>(R.id.rg_td_third_group)
                    .visibility = View.GONE
                requireView().findViewById<RadioGroup>(R.id.rg_td_third_group)
                    .removeAllViews()
            }
        })

        // First request, using whatever day and type the view model already holds.
        selectionViewModel.requestSelectionStocks()
    }

    /**
     * Builds a text-only radio button with no check mark, 96 by 28 dp and a 6 dp end margin,
     * styled by selector drawables.
     */
    private fun createThirdLevelRadioButton(index: Int, name: String, newType: Long): RadioButton {
        val rb = RadioButton(context)
        rb.buttonDrawable = null
        rb.text = name
        rb.textSize = 14f
        rb.setTextColor(ContextCompat.getColorStateList(requireContext(), R.color.selector_td_rb_16dp_text))
        rb.gravity = Gravity.CENTER
        rb.setBackgroundResource(R.drawable.selector_td_radio_16dp)
        val rb16dpLp = RadioGroup.LayoutParams(UIUtils.dp2px(context, 96f), UIUtils.dp2px(context, 28f))
        rb16dpLp.marginEnd = UIUtils.dp2px(context, 6f)
        rb.layoutParams = rb16dpLp
        // Only the checked transition requests data, so unchecking the previous button sends
        // nothing.
        rb.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                LogUtils.DEBUG.e("selection_ai", "$name-type=[$newType]")
                selectionViewModel.requestSelectionStocks(newType)
            }
        }
        // This runs after the listener is set, so checking the first button here immediately
        // requests that title's stocks on every rebuild.
        if (index == 0) {
            rb.isChecked = true
        }
        return rb
    }

    /**
     * 设置背景
     */
    private fun setBannerBack() {
        // The themed image is decoded with an Options object, whose outWidth and outHeight give
        // the original size used for scaling.
        val screenRect = UIUtils.getScreenRect(context)

        val options = BitmapFactory.Options()
        val originBitmap = BitmapFactory.decodeResource(
            resources,
            UIUtils.getResourceIdByAttr(context, R.attr.td_stock_selection_bg),
            options
        )
        val originWidth = options.outWidth
        val originHeight = options.outHeight
        LogUtils.DEBUG.e("banner_back", "origin=[width=$originWidth, height=$originHeight]")

        // 按原图比例缩放为满屏宽的缩放图
        val screenHeight = (originHeight * (screenRect.width().toFloat() / originWidth)).toInt()
        // Keeps the aspect ratio at full screen width. For example, a 1080 by 900 image on a 720
        // px wide screen becomes 720 by 600.
        val screenBitmap = Bitmap.createScaledBitmap(originBitmap, screenRect.width(), screenHeight, false)
        LogUtils.DEBUG.e("banner_back", "screenBitmap=[width=${screenBitmap.width}, height=${screenBitmap.height}]")

        val statusHeight = resources.getDimension(R.dimen.status_height).toInt()
        // The lower strip is the larger of the status bar dimension and the notch height, plus 62
        // dp. With 72 px, no notch and 3x density, that is 72 + 186 = 258.
        val useStatusHeight = max(statusHeight, Constant.iNotchHeight) + UIUtils.dp2px(context, 62f)
        LogUtils.DEBUG.e("banner_back", "status_default=[$statusHeight], 刘海屏_缺口高度=[${Constant.iNotchHeight}], 下半截图片高度=[$useStatusHeight]")
        // The upper part is what remains: 600 - 258 = 342 in the example. If the strip is taller
        // than the scaled image this is not positive and createBitmap throws.
        val firstY = screenHeight - useStatusHeight
        val bitmap1 = Bitmap.createBitmap(screenBitmap, 0, 0, screenRect.width(), firstY)
        LogUtils.DEBUG.e("banner_back", "back1=[width=${bitmap1.width}, height=${bitmap1.height}]")
        requireView().findViewById<ImageView>(R.id.iv_td_banner_back1)
            .setImageBitmap(bitmap1)

        // Starts where the upper slice ends, so the two views together show the whole scaled image
        // with no overlap.
        val bitmap2 = Bitmap.createBitmap(screenBitmap, 0, firstY, screenRect.width(), useStatusHeight)
        LogUtils.DEBUG.e("banner_back", "back2=[width=${bitmap2.width}, height=${bitmap2.height}]")
        requireView().findViewById<ImageView>(R.id.iv_td_banner_back2)
            .setImageBitmap(bitmap2)

    }

    /**
     * DEFAULT_ID_START is the base for the generated third-level button ids.
     */
    companion object {
        // 从 @DEFAULT_ID_START 开始自增
        const val DEFAULT_ID_START = 100_000
    }

}
