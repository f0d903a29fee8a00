/*
 * Builds a row of tab text views inside a horizontal scroll view and keeps it in step with a
 * ViewPager whose fragments come from a Creator. updateTitle runs on the main-thread handler and
 * fills titleList, fragmentList and titleViewList together, so index i in each list refers to the
 * same tab. It then hands the lists to the pager adapter. Selection goes through checkOtherTab,
 * from either a tab click or the pager's onPageSelected callback. That method restyles every tab
 * from the P values and tells each BaseFragment whether it is shown or hidden.
 */
package com.cyvivio.app.main.market.feature.presenter

import android.content.Context
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.View
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.viewpager.widget.ViewPager

import com.cyvivio.app.base.BaseFragment
import com.cyvivio.app.main.market.feature.entity.LivingTitle
import com.cyvivio.app.widget.UnderlineTextView
import com.cyvivio.app.widget.adapter.AbsFragmentAdapter
import com.cyvivio.common.BUtils
import com.velvono.util.UIUtils

class NewTabViewPagerHelper(
    var context: Context,
    var supportFragmentManager: FragmentManager,
    public var horScrollView: HorizontalScrollView,
    private var tabLayout: LinearLayout,
    private var viewPager: ViewPager,
    var creator: Creator) {
    // 当前选中的tab下标
    private var viewPageIndex: Int = 0
    // tab管理的fragment列表
    internal val fragmentList = mutableListOf<Fragment>()
    // 标题列表
    internal val titleList = mutableListOf<LivingTitle>()
    // 标题view列表
    internal val titleViewList = mutableListOf<TextView>()
    // tab样式参数（颜色、字号）
    private var p: P
    /**
     * Integer.MAX_VALUE means no gradient has been set. setColors stores these values.
     */
    private var startColor: Int = Integer.MAX_VALUE
    private var endColor: Int = Integer.MAX_VALUE

    private var pagerAdapter: AbsFragmentAdapter<LivingTitle>? = null

    init {
        // The adapter shares fragmentList and titleList, so it reads the same lists that
        // updateTitle fills.
        pagerAdapter = object : AbsFragmentAdapter<LivingTitle>(supportFragmentManager, fragmentList, titleList) {
            override fun getPagerTitle(data: LivingTitle): CharSequence {
                return data.name
            }
        }
        viewPager.adapter = pagerAdapter

        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {

            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            override fun onPageSelected(position: Int) {
                viewPageIndex = position
                val textView = titleViewList[position]
                checkOtherTab(textView)
                // 滚动标题栏，使选中的tab完整显示在屏幕内
                val halfScreen = (BUtils.getWidth() - (horScrollView.left + (textView.left - horScrollView.scrollX))).toInt()
                val offsetX = textView.measuredWidth - halfScreen.toInt()
                horScrollView.scrollBy(offsetX + UIUtils.dp2px(context, 15f), 0)
            }
        })
        // p is assigned last, but the listener only reads it later, when a page is selected.
        p = creator.createParams()
    }

    /**
     *  选中指定的tab，其余tab置为未选中
     */
    internal fun checkOtherTab(checkedTv: TextView) {
        // A tab click and onPageSelected both end up here. When the index differs from the current
        // page, setCurrentItem fires onPageSelected, which calls this method once more with the
        // same view and then stops.
        for ((index, view) in titleViewList.withIndex()) {
            if (view == checkedTv) {
                view.setTextColor(p.selectedColor)
                view.textSize = p.selectedTextSize
                if (view is UnderlineTextView) {
                    view.setUnderlineVisible(true)
                }
                viewPager.setCurrentItem(index, false)
                // fragmentList can be shorter than titleViewList, so each fragment call is guarded
                // by a size check.
                if (index >= 0 && fragmentList.size > index && fragmentList.get(index) is BaseFragment) {
                    (fragmentList[index] as BaseFragment).onFragmentShown()
                }
            } else {
                view.setTextColor(p.defaultColor)
                view.textSize = p.defaultTextSize
                if (view is UnderlineTextView) {
                    view.setUnderlineVisible(false)
                }

                if (index >= 0 && fragmentList.size > index && fragmentList.get(index) is BaseFragment) {
                    (fragmentList[index] as BaseFragment).onFragmentHidden()
                }
            }
        }
    }

    /**
     * 更新标题
     */
    fun updateTitle(titles: List<LivingTitle>, teacherId: Int) {
        // Posting to the main-looper handler lets callers use any thread. The views and lists
        // change only on the UI thread, after the current message.
        h.post(object : Runnable {
            override fun run() {
                titleList.clear()
                titleList.addAll(titles)
                fragmentList.clear()
                var showTeacherID = 0
                // Each pass appends a view and a fragment at the same index as its title.
                for ((index, livingTitle) in titles.withIndex()) {
                    val tv = createTabView(index, livingTitle, p)
                    tv.setUnderlineVisible(titles.get(index).id == teacherId)
                    // The tab whose id matches teacherId starts selected. If no id matches,
                    // showTeacherID stays 0 and the first tab is selected.
                    if (titles.get(index).id == teacherId) {
                        showTeacherID = index
                    }
                    tv.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            checkOtherTab(tv as TextView)
                        }
                    })
                    // A gradient is applied only when both P colors differ from the MAX_VALUE
                    // marker.
                    if (p.utvStartColor != Integer.MAX_VALUE && p.utvEndColor != Integer.MAX_VALUE) {
                        tv.setShader(p.utvStartColor, p.utvEndColor)
                    }
                    tabLayout.addView(tv as View)
                    titleViewList.add(tv)
                    fragmentList.add(creator.createFragment(livingTitle))
                }
                pagerAdapter!!.fragments = fragmentList
                pagerAdapter!!.titles = titleList
                pagerAdapter!!.notifyDataSetChanged()
                // The limit equals the page count, so every fragment page is kept alive once
                // created.
                viewPager.setOffscreenPageLimit(fragmentList.size)
                checkOtherTab(titleViewList[showTeacherID] as TextView)
            }
        })
    }

    /**
     * 创建TabView
     */
    internal fun createTabView(index: Int, livingTitle: LivingTitle, p: P): UnderlineTextView {
        // A non-null view from the Creator is returned as is. Only a null result falls through to
        // the default view below.
        var tabView: UnderlineTextView? = creator.createTabView(index, livingTitle, p)
        tabView?.let { nonNullTabView ->
            return nonNullTabView
        }
        tabView = UnderlineTextView(context)
        // A width of 0 with weight 1 splits the row's width equally among the default tabs.
        val lp = LinearLayout.LayoutParams(0, UIUtils.dp2px(context, 50f), 1f)
        lp.marginEnd = UIUtils.dp2px(context, 15f)
        tabView.setLayoutParams(lp)
        tabView.setGravity(Gravity.CENTER)
        tabView.setTextSize(p.defaultTextSize)
        tabView.setText(livingTitle.name)
        tabView.setStretchMode(2)
        tabView.setFixedSize(UIUtils.dp2px(context, 10f), UIUtils.dp2px(context, 2f))
        tabView.setTextColor(p.defaultColor)
        return tabView
    }

    /**
     * Holds the tab styling. Unselected tabs use defaultColor and defaultTextSize, the selected
     * tab uses selectedColor and selectedTextSize, and the utv colors default to the no-gradient
     * marker.
     */
    data class P(
        var defaultColor: Int = Color.parseColor("#666666"),
        var selectedColor: Int = Color.BLACK,
        var utvStartColor: Int = Integer.MAX_VALUE,
        var utvEndColor: Int = Integer.MAX_VALUE,
        var utvDefaultColor: Int = Color.parseColor("#FF5A00"),
        var divideColor: Int = Color.parseColor("#F6F6F6"),
        var defaultTextSize: Float = 14f,
        var selectedTextSize: Float = 18f
    )

    /**
     * createParams is called once in init. The other two methods are called once per title in each
     * updateTitle run.
     */
    interface Creator {
        fun createParams(): P
        fun createTabView(index: Int, data: LivingTitle, p: P): UnderlineTextView?
        fun createFragment(data: LivingTitle): BaseFragment
    }


    /**
     * The colors are stored even when there are no tabs yet. In that case the method returns
     * before touching any view.
     */
    fun setColors(startColor: Int, endColor: Int) {
        this.startColor = startColor
        this.endColor = endColor
        titleViewList.let {
            if (it.isEmpty()) {
                return
            }
            if (startColor != Integer.MAX_VALUE && endColor != Integer.MAX_VALUE) {
                for (index in titleViewList) {
                    // The cast holds because createTabView only produces UnderlineTextView
                    // instances.
                    val underlineTextview = index as UnderlineTextView
                    underlineTextview.setShader(startColor, endColor)
                }
            }
        }

    }

    companion object {
        /**
         * A single main-looper handler shared by all instances, exposed through h.
         */
        private val H: Handler = Handler(Looper.getMainLooper())

        val h: Handler
            get() = H
    }
}
