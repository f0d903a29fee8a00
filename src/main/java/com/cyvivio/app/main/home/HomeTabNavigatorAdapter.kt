/*
 * Supplies the tab strip for the home fragment's bottom pager: one title view per entry in the
 * fragment's title list, plus a single line indicator under the selected tab. A title uses a theme
 * attribute color normally and the blue button color when selected. Tapping a title jumps the
 * pager straight to that tab with no animation. Titles and colors come from the fragment, so its
 * title list and activity must be ready before the navigator asks for views.
 */
package com.cyvivio.app.main.home

import android.content.Context
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator

import androidx.core.content.ContextCompat
import androidx.viewpager.widget.ViewPager

import com.cyvivio.R
import com.cyvivio.app.widget.ColorFlipPagerTitleView
import com.velvono.util.UIUtils

import net.lucode.hackware.magicindicator.buildins.UIUtil
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView

class HomeTabNavigatorAdapter constructor(val fragment: HyHomeFragment) : CommonNavigatorAdapter() {

    override fun getCount(): Int {
        // A null title list counts as zero tabs, so no title views are requested.
        return if (fragment.titleList == null) 0 else fragment.titleList!!.size
    }

    override fun getTitleView(context: Context, index: Int): IPagerTitleView {
        val simplePagerTitleView: SimplePagerTitleView =
            ColorFlipPagerTitleView(context)
        // The !! throws if the title list has become null after the count was taken.
        simplePagerTitleView.text = fragment.titleList!![index]
        simplePagerTitleView.normalColor =
            UIUtils.getColorByAttr(fragment.mActivity, R.attr.hy_home_bottom_tab_text)
        simplePagerTitleView.selectedColor =
            ContextCompat.getColor(fragment.mActivity, R.color.btn_blue)
        simplePagerTitleView.textSize = 16f
        simplePagerTitleView.setOnClickListener {
            // The pager is looked up on each tap, so the fragment must still have a view when a
            // tab is clicked, or the !! throws.
            fragment.view!!.findViewById<ViewPager>(
                R.id.vp_home_bottom
            ).setCurrentItem(index, false)
        }
        return simplePagerTitleView
    }

    override fun getIndicator(context: Context): IPagerIndicator {
        val indicator = LinePagerIndicator(context)
        // The indicator is fixed at 20 dp wide and 2 dp high with 3 dp rounded corners, whatever
        // the width of the title.
        indicator.mode = LinePagerIndicator.MODE_EXACTLY
        indicator.lineHeight = UIUtil.dip2px(context, 2.0).toFloat()
        indicator.lineWidth = UIUtil.dip2px(context, 20.0).toFloat()
        indicator.roundRadius = UIUtil.dip2px(context, 3.0).toFloat()
        indicator.startInterpolator = AccelerateInterpolator()
        indicator.endInterpolator = DecelerateInterpolator(2.0f)
        indicator.setColors(ContextCompat.getColor(fragment.mActivity,
            R.color.btn_blue))
        return indicator
    }
}
