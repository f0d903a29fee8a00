/*
 * A horizontally scrolling tab strip: it inflates one UnderlineTextView per ViewItem into an inner
 * horizontal LinearLayout and styles each tab from values read once from XML attributes or set by
 * setters. It then hands the tab views to an UnderlineHelper that tracks selection. Selection
 * events flow from the helper to a callback built here, which may scroll the tapped tab into view
 * and then passes the tab's ViewItem tag to a listener. init must run first because it creates the
 * inner row, and styling setters only affect tabs built by later addTabs calls. Query methods
 * return empty defaults until tabs exist.
 */
package com.cyvivio.app.widget

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import com.cyvivio.R
import com.cyvivio.app.entity.ViewItem
import com.cyvivio.app.main.market.util.UnderlineHelper
import com.velvono.common.OnItemSelectedListener
import com.velvono.util.LogUtils
import com.velvono.util.UIUtils

/**
 * 这是一个可以横向滚动的Tab容器，它承载一系列顺序显示的Tab，
 * 当宽度不够时，就像ScrollView一样可以横向拖动显示全部Tab。
 */

class ScrollTabView : HorizontalScrollView {
    /**
     * Inner horizontal row that holds the tab views and any division lines; it is created in init
     * and never replaced, so it is non-null after construction.
     */
    private var mChildLayout: LinearLayout? = null
    /**
     * A new helper is built on every addTabsBy call; it stays null until tabs are added, so the
     * selection and query methods do nothing or return defaults before then.
     */
    private var mUnderlineHelper: UnderlineHelper? = null
    /**
     * Fallback listener, read at click time when addTabsBy was given no listener of its own.
     */
    private var mClickListener: OnItemSelectedListener<ViewItem>? = null
    // 支持多选
    private var isSupportedMultiCheck = false


    // Tab Text Color
    private var tabNormalColor = -0xbbbbbc  // 灰色
    /**
     * Paired with tabNormalColor as the text color list of every tab, so the selected state picks
     * the checked color.
     */
    private var tabCheckedColor = -0x1000000 // 黑色
    private var tabUnderlineColor = -0x1000000 // 黑色
    // Tab文字大小
    private var tabNormalTextSize = -1
    /**
     * Both sizes hold -1 when unset; init converts values read from XML from pixels to sp, because
     * the TextView textSize setter reads its argument as sp.
     */
    private var tabCheckedTextSize = -1
    // 每个Tab的宽度与高度
    private var tabWidth = ViewGroup.LayoutParams.WRAP_CONTENT
    /**
     * XML defaults this to MATCH_PARENT; a view created from code keeps -1, which is the same
     * value as ViewGroup.LayoutParams.MATCH_PARENT.
     */
    private var tabHeight = -1
    // 默认的每个Tab的尺寸为最小的一个TextView的大小，或者使用设置的，
    // 也可以使用usingTabWeight标识，每个Tab的宽度与高度就均匀的分布当前位置
    private var usingTabWeight = false
    /**
     * Applied to the row's weightSum only in init, and only when weighting is on and the sum is
     * positive.
     */
    private var tabWeightSum = 0f


    // 每个子Tab的布局方向，有START，CENTER和END
    private var childGravity = START
    // 每个item之间的布局类型
    private var tabStretchMode = 0
    // Tab之间是否有分隔线
    private var tabShowDivisionLine = false
    // 固定尺寸子Tab的自定义宽高
    private var fixedHeight = 0
    /**
     * Used only in stretch mode 2, where each tab receives them through setFixedWidthHeight.
     */
    private var fixedWidth = 0

    // Tab的内边距，统一设置优先于单独设置
    private var tabPadding = -1
    /**
     * Here -1 means unset for every padding and margin value: a set unified value wins, otherwise
     * each side uses its own value, falling back to the inflated view's padding or to a zero
     * margin.
     */
    private var tabPaddingStart = -1
    private var tabPaddingEnd = -1
    private var tabPaddingTop = -1
    private var tabPaddingBottom = -1
    // Tab的外边距，统一设置优先于单独设置
    private var tabMargin = -1
    private var tabMarginStart = -1
    private var tabMarginEnd = -1
    private var tabMarginTop = -1
    private var tabMarginBottom = -1

    // Tab的Backgoud
    private var tabDrawableResId = 0
    // 点击Tab时是否自动滚动
    private var isSupportedScrollWhileClicking = true

    /**
     * Uses the stretch mode and fixed size stored in the fields; addTabsBy overwrites
     * tabStretchMode, so this call reuses the mode of the previous addTabs variant. Throws
     * NullPointerException on a null or empty list.
     */
    fun addTabs(tabs: List<ViewItem>?, listener: OnItemSelectedListener<ViewItem>?) {
        checkTabs(tabs)
        addTabsBy(tabs!!, tabStretchMode, fixedWidth, fixedHeight, listener)
    }

    /**
     * Stretch mode 0 with no fixed size.
     */
    fun addTabsStretchText(tabs: List<ViewItem>?, listener: OnItemSelectedListener<ViewItem>?) {
        checkTabs(tabs)
        addTabsBy(tabs!!, 0, 0, 0, listener)
    }

    /**
     * Stretch mode 2, the only mode in which addTabsBy passes the given width and height on to
     * each tab.
     */
    fun addTabsStretchFixedSize(tabs: List<ViewItem>?, fixedWidth: Int, fixedHeight: Int, listener: OnItemSelectedListener<ViewItem>?) {
        checkTabs(tabs)
        addTabsBy(tabs!!, 2, fixedWidth, fixedHeight, listener)
    }

    /**
     * Stretch mode 1 with no fixed size.
     */
    fun addTabsStretchAll(tabs: List<ViewItem>?, listener: OnItemSelectedListener<ViewItem>?) {
        checkTabs(tabs)
        addTabsBy(tabs!!, 1, 0, 0, listener)
    }

    private fun checkTabs(tabs: List<ViewItem>?) {
        // Throwing here is what lets the callers apply !! to the list right afterwards.
        if (tabs == null || tabs.isEmpty()) {
            throw NullPointerException("tab array is null or empty: $tabs")
        }
    }

    private fun addTabsBy(tabs: List<ViewItem>, stretchMode: Int, fixedWidth: Int, fixedHeight: Int, listener: OnItemSelectedListener<ViewItem>?) {
        // Clearing the row makes each call replace the previous tabs instead of appending to them.
        if (mChildLayout != null) {
            mChildLayout!!.removeAllViews()
        }
        tabStretchMode = stretchMode
        val textViews = ArrayList<UnderlineTextView>()
        var i = 0
        while (i < tabs.size) {
            val tab = tabs[i]
            // The view is not attached here; the text view found inside it is added to the row
            // further down, after its layout params are replaced.
            val v = LayoutInflater.from(context).inflate(R.layout.dz_item_underline_tv, mChildLayout, false)
            val textView = v.findViewById<UnderlineTextView>(R.id.item_underline_text_view_id)
            textView.setStretchMode(stretchMode)
            // 固定尺寸模式
            if (stretchMode == 2) {
                textView.setFixedWidthHeight(fixedWidth, fixedHeight)
            }
            val lp = LinearLayout.LayoutParams(tabWidth, tabHeight)
            // Width 0 with weight 1 splits the row evenly, so a 900px row with three tabs gives
            // each tab 300px before margins.
            if (usingTabWeight) {
                lp.weight = 1f
                lp.width = 0
            }
            // For example, tabMargin 8 sets all four sides to 8; with it unset and only
            // tabMarginStart 8, the left margin is 8 and the others stay 0.
            if (tabMargin != -1) {
                lp.leftMargin = tabMargin
                lp.topMargin = tabMargin
                lp.rightMargin = tabMargin
                lp.bottomMargin = tabMargin
            } else {
                if (tabMarginStart != -1) {
                    lp.leftMargin = tabMarginStart
                }
                if (tabMarginTop != -1) {
                    lp.topMargin = tabMarginTop
                }
                if (tabMarginEnd != -1) {
                    lp.rightMargin = tabMarginEnd
                }
                if (tabMarginBottom != -1) {
                    lp.bottomMargin = tabMarginBottom
                }
            }
            // Set Padding
            if (tabPadding != -1) {
                textView.setPadding(tabPadding, tabPadding, tabPadding, tabPadding)
            } else {
                // Unset sides keep the padding that the inflated layout already gave the view.
                var paddingStart = if (tabPaddingStart != -1) tabPaddingStart else textView.paddingStart
                var paddingTop = if (tabPaddingTop != -1) tabPaddingTop else textView.paddingTop
                var paddingEnd = if (tabPaddingEnd != -1) tabPaddingEnd else textView.paddingEnd
                var paddingBottom = if (tabPaddingBottom != -1) tabPaddingBottom else textView.paddingBottom
                textView.setPadding(paddingStart, paddingTop, paddingEnd, paddingBottom)
            }
            if (tabNormalTextSize != -1) {
                textView.textSize = tabNormalTextSize.toFloat()
            }
            textView.layoutParams = lp
            // The ViewItem stored as the tag is what the selection callbacks, clickItem and the
            // selected-item queries read back.
            textView.text = tab.name
            textView.tag = tab
            textView.setUnderlineColor(tabUnderlineColor)
            // The underline and the selected state both start from the item's own isSelected flag,
            // before the helper takes over.
            textView.setUnderlineVisible(tab.isSelected)
            // 未选中时，颜色灰色
            textView.isSelected = tab.isSelected
            textView.setTextColor(tabNormalColor)
            textView.setTextColorList(tabNormalColor, tabCheckedColor)
            // 设置ItemTab的背景
            try {
                // The lookup is wrapped so that a resource which cannot be loaded only logs, and
                // the tab is left without a background.
                if (tabDrawableResId != 0) {
                    textView.setUnderlineBackground(ContextCompat.getDrawable(context, tabDrawableResId))
                }
            } catch (e: Exception) {
                LogUtils.DEBUG.e("ScrollTabView", "解析drawable资源异常" + e.message)
            }

            textViews.add(textView)
            mChildLayout?.addView(textView)
            if (tabShowDivisionLine) {
                // 当不是Tab的最后一项，就添加分隔线
                if (i != tabs.size - 1) {
                    val divisionLineLp = LinearLayout.LayoutParams(UIUtils.dp2px(context, 1f), UIUtils.dp2px(context, 12f))
                    val v1 = View(context)
                    v1.layoutParams = divisionLineLp
                    v1.setBackgroundColor(UIUtils.getColorByAttr(context, R.attr.hy_choose_tab_division_line))
                    mChildLayout?.addView(v1)
                }
            }
            i++
        }
        // 添加选择事件，默认选中第一个
        mUnderlineHelper = UnderlineHelper(textViews, true, isSupportedMultiCheck)
        mUnderlineHelper!!.setTextSizeDp(tabNormalTextSize, tabCheckedTextSize)
        // In single-check mode the first tab is made current after the per-item flags above were
        // applied; in multi-check mode those flags stand.
        if (!isSupportedMultiCheck) {
            mUnderlineHelper!!.currentItem = 0
        }
        mUnderlineHelper!!.setOnItemSelectedListener(object : OnItemSelectedListener<Int?> {
            override fun onItemSelected(view: View, integer: Int?, position: Int) {
                if (isSupportedScrollWhileClicking) {
                    scrollToTarget(position)
                }
                // This local shadows the field: the listener passed to this call wins, and the
                // field is read at click time only when none was passed, so a listener set later
                // still takes effect.
                var mClickListener: OnItemSelectedListener<ViewItem>? = listener
                if (mClickListener == null) {
                    mClickListener = this@ScrollTabView.mClickListener
                }
                if (mClickListener != null) {
                    // The tag is normally the ViewItem set above; null is forwarded if something
                    // else replaced it.
                    val tab = if (textViews[position].tag is ViewItem)
                        textViews[position].tag as ViewItem
                    else null
                    mClickListener.onItemSelected(view, tab, position)
                }
            }
        })
    }

    /**
     * Stores the fallback listener. If tabs already exist, it also replaces the helper's callback
     * with one that scrolls on every selection and forwards only to this listener. Called before
     * addTabs, it only sets the field, which addTabsBy's callback then uses when it got no
     * listener.
     */
    fun setOnItemSelectedListener(listener: OnItemSelectedListener<ViewItem>?) {
        mClickListener = listener
        if (mUnderlineHelper != null) {
            mUnderlineHelper!!.setOnItemSelectedListener(object : OnItemSelectedListener<Int?> {
                override fun onItemSelected(view: View, integer: Int?, position: Int) {
                    scrollToTarget(position)
                    if (listener != null) {
                        val tag = mUnderlineHelper?.get(position)?.tag
                        listener.onItemSelected(view, if (tag is ViewItem) tag else null, position)
                    }
                }
            })
        }
    }

    /**
     * Calls the stored listener directly with the tab's item; it changes neither the selection nor
     * the scroll position. It does nothing when there are no tabs, the position has no view, or
     * the tag is not a ViewItem.
     */
    fun clickItem(position: Int) {
        val textView = mUnderlineHelper?.get(position)
        val item = textView?.tag as? ViewItem
        if (textView != null && item != null) {
            mClickListener?.onItemSelected(textView, item, position)
        }
    }

    fun setCurrentItem(position: Int) {
        mUnderlineHelper?.currentItem = position
    }

    /**
     * Takes effect only for tabs built by a later addTabs call.
     */
    fun setTabWidthHeight(tabWidth: Int, tabHeight: Int) {
        this.tabWidth = tabWidth
        this.tabHeight = tabHeight
    }

    fun setTabWeightSum(weightSum: Float) {
        tabWeightSum = weightSum
    }

    /**
     * The weight sum reaches the row only through init, so this call affects per-tab weighting of
     * later addTabs calls.
     */
    fun setUsingTabWeight(usingTabWeight: Boolean, weightSum: Float) {
        this.usingTabWeight = usingTabWeight
        tabWeightSum = weightSum
    }

    /**
     * Counts tabs through the helper, so it is 0 before any tabs are added.
     */
    val tabCount: Int
        get() = mUnderlineHelper?.size() ?: 0

    /**
     * 这里采取的是屏幕滚动. 滚动的时候是整个view尺寸的移动. 1. 如果view只显示左侧的场景，view的尺寸从0~screenWidth-scrollviewWidth , 2.
     * 如果view只显示右侧，view的尺寸从childView.Left~childView.Left+childView.Width
     */
    fun scrollToTarget(position: Int, margin: Int) {
        // scrollWidth is the visible width. With scrollWidth 1000, the target child at left 1200
        // and 200px wide gives 1200 - (1000 - 200) = 400, and scrolling to 400 puts that child's
        // right edge at the visible right edge.
        val scrollWidth = context.resources.displayMetrics.widthPixels - margin
        if (mChildLayout != null && mChildLayout!!.childCount > 0) {
            // 1. 到底了？不是最后一项时，以下一项为目标
            var target = position
            // Aiming at the child after the selected one keeps the next tab fully in view; the
            // last child aims at itself.
            if (target != mChildLayout!!.childCount - 1) {
                target++
            }
            val childView = mChildLayout!!.getChildAt(target)
            val curWidth = childView!!.left - (scrollWidth - childView.measuredWidth)
            // A zero or negative offset means the target already fits from the start, so the strip
            // scrolls back to 0.
            scrollTo(if (curWidth <= 0) 0 else curWidth, 0)
        }
    }

    private fun scrollToTarget(position: Int) {
        // Passing display width minus measuredWidth as the margin makes scrollWidth in the
        // overload equal to this view's own measured width.
        scrollToTarget(position, context.resources.displayMetrics.widthPixels - measuredWidth)
    }

    fun getTextViewBy(position: Int): UnderlineTextView? {
        return mUnderlineHelper?.get(position)
    }

    fun setCurrentItemDefault(position: Int) {
        mUnderlineHelper?.currentItemDefault = position
    }

    /**
     * 设置是否支持多选，默认是单选.
     */
    fun setSupportedMultiCheck(multiCheck: Boolean) {
        isSupportedMultiCheck = multiCheck
        // Updates the live helper as well, and the field passes the setting to every helper that
        // addTabsBy builds later.
        mUnderlineHelper?.setSupportedMultiCheck(multiCheck)
    }

    fun setSupportedScrollWhileClicking(canClickScroll: Boolean) {
        // Read only by the callback that addTabsBy installs.
        isSupportedScrollWhileClicking = canClickScroll
    }



    /**
     * 类型安全的Tab事项返回.
     */
    fun getSelectedItems(): List<ViewItem> {
        // Returns an empty list before any tabs exist.
        return mUnderlineHelper?.getSelectedItems(ViewItem::class.java) ?: emptyList()
    }

    fun getSelectedItem(): ViewItem? {
        return mUnderlineHelper?.getSelectedItem(ViewItem::class.java)
    }

    /**
     * -1 before any tabs exist.
     */
    val selectedPosition: Int
        get() = mUnderlineHelper?.selectedPosition ?: -1

    private fun init(context: Context, tabAttrs: AttributeSet?) {
        // Fill viewport stretches the row to at least this view's width, so gravity and weights
        // take effect when the tabs are narrower than the view.
        this.isFillViewport = true
        setScrollBarSize(0)
        // 这个ChildLayout就是放Tab条目的
        mChildLayout = LinearLayout(context)
        mChildLayout!!.orientation = LinearLayout.HORIZONTAL
        val childLayoutParams = FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
        mChildLayout!!.layoutParams = childLayoutParams
        // 从xml属性中读取的初始Tab条目
        val items = ArrayList<ViewItem>()
        if (tabAttrs != null) {
            // Every attribute is optional; missing ones keep the -1, 0 or false defaults that the
            // addTabsBy checks depend on.
            val a = context.obtainStyledAttributes(tabAttrs, R.styleable.ScrollTabView)
            tabUnderlineColor = a.getColor(R.styleable.ScrollTabView_tab_underline_color, -0x1000000)
            tabCheckedColor = a.getColor(R.styleable.ScrollTabView_tab_checked_text_color, -0x1000000) // 黑色
            tabNormalColor = a.getColor(R.styleable.ScrollTabView_tab_normal_text_color, -0xbbbbbc) // 灰色
            tabUnderlineColor = a.getColor(R.styleable.ScrollTabView_tab_underline_color, -0x1000000) // 黑色
            tabStretchMode = a.getInt(R.styleable.ScrollTabView_tab_stretch_mode, 0)
            fixedHeight = a.getDimensionPixelSize(R.styleable.ScrollTabView_tab_fixed_height, 0)
            fixedWidth = a.getDimensionPixelSize(R.styleable.ScrollTabView_tab_fixed_width, 0)
            tabWidth = a.getDimensionPixelSize(R.styleable.ScrollTabView_tab_width, LayoutParams.WRAP_CONTENT)
            tabHeight = a.getDimensionPixelSize(R.styleable.ScrollTabView_tab_height, LayoutParams.MATCH_PARENT)
            tabNormalTextSize = a.getDimensionPixelSize(R.styleable.ScrollTabView_tab_normal_text_size, -1)
            tabCheckedTextSize = a.getDimensionPixelSize(R.styleable.ScrollTabView_tab_checked_text_size, -1)
            childGravity = a.getInt(R.styleable.ScrollTabView_tab_child_gravity, START)
            usingTabWeight = a.getBoolean(R.styleable.ScrollTabView_tab_using_weight, false)

            tabShowDivisionLine = a.getBoolean(R.styleable.ScrollTabView_tab_division_line, false)
            tabWeightSum = a.getFloat(R.styleable.ScrollTabView_tab_weight_sum, 0f)

            tabPadding = a.getDimensionPixelSize(R.styleable.ScrollTabView_tab_padding, -1)
            tabPaddingStart = a.getDimensionPixelSize(R.styleable.ScrollTabView_tab_padding_start, -1)
            tabPaddingEnd = a.getDimensionPixelSize(R.styleable.ScrollTabView_tab_padding_end, -1)
            tabPaddingTop = a.getDimensionPixelSize(R.styleable.ScrollTabView_tab_padding_top, -1)
            tabPaddingBottom = a.getDimensionPixelSize(R.styleable.ScrollTabView_tab_padding_bottom, -1)

            tabMargin = a.getDimensionPixelSize(R.styleable.ScrollTabView_tab_margin, -1)
            tabMarginStart = a.getDimensionPixelSize(R.styleable.ScrollTabView_tab_margin_start, -1)
            tabMarginEnd = a.getDimensionPixelSize(R.styleable.ScrollTabView_tab_margin_end, -1)
            tabMarginTop = a.getDimensionPixelSize(R.styleable.ScrollTabView_tab_margin_top, -1)
            tabMarginBottom = a.getDimensionPixelSize(R.styleable.ScrollTabView_tab_margin_bottom, -1)

            tabDrawableResId = a.getResourceId(R.styleable.ScrollTabView_tab_drawable, 0)
            isSupportedMultiCheck = a.getBoolean(R.styleable.ScrollTabView_tab_multi_check, false)

            // XML sizes are pixels; converting them to sp matches the unit that the TextView
            // textSize setter expects.
            if (tabNormalTextSize != -1) {
                tabNormalTextSize = UIUtils.px2sp(context, tabNormalTextSize.toFloat())
            }
            if (tabCheckedTextSize != -1) {
                tabCheckedTextSize = UIUtils.px2sp(context, tabCheckedTextSize.toFloat())
            }
            // Each tab_array entry becomes a ViewItem built from its text, its index as a string
            // and false; these tabs are added only after the row is attached.
            val ss = a.getTextArray(R.styleable.ScrollTabView_tab_array)
            if (ss != null && ss.isNotEmpty()) {
                for (i in ss.indices) {
                    items.add(ViewItem.createItem(ss[i].toString(), i.toString(), false))
                }
            }
            a.recycle()
        }
        // 设置字子Tab的显示位置
        mChildLayout!!.gravity = when (childGravity) {
            0 -> CENTER
            2 -> END
            else -> START
        }

        if (usingTabWeight && tabWeightSum > 0) {
            mChildLayout?.weightSum = tabWeightSum
        }
        // The row must be attached before addTabs, which adds its views to it.
        this.addView(mChildLayout)
        if (items.isNotEmpty()) {
            addTabs(items, null)
        }
    }

    /**
     * Every constructor ends in init, so the row exists whichever path creates the view.
     */
    constructor(context: Context) : super(context) {
        init(context, null)
    }

    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet) {
        init(context, attributeSet)
    }

    constructor(context: Context, attributeSet: AttributeSet, defStyleAttr: Int) : super(context, attributeSet, defStyleAttr) {
        init(context, attributeSet)
    }

    /**
     * Horizontal placements are combined with vertical centering; CENTER already centers in both
     * directions.
     */
    companion object {
        // 子Tab的对齐模式
        const val START = Gravity.START or Gravity.CENTER_VERTICAL
        const val CENTER = Gravity.CENTER
        const val END = Gravity.END or Gravity.CENTER_VERTICAL
    }
}
