/*
 * Keeps the home banner's dot guide in step with the pager. Each selected page is logged, mapped
 * by the adapter to a source page number, and that number is marked as checked in the guide.
 */
package com.cyvivio.app.main.home

import androidx.viewpager.widget.ViewPager

import com.cyvivio.R
import com.cyvivio.app.widget.CirclePagerGuideView
import com.cyvivio.app.widget.adapter.NewBitmapPagerAdapter
import com.velvono.util.LogUtils

class BannerPageChangeListener(val adapter: NewBitmapPagerAdapter<*>,
                                      val fragment: HyHomeFragment) :
        ViewPager.OnPageChangeListener {

    override fun onPageScrollStateChanged(state: Int) {

    }

    override fun onPageScrolled(position: Int, positionOffset: Float,
                                positionOffsetPixels: Int) {

    }

    override fun onPageSelected(position: Int) {
        LogUtils.DEBUG.i("首页广告：position:$position，getSourcePagerNumberBy：${adapter.getSourcePagerNumberBy(position)}")

        // The !! throws if the fragment has no view at this point; a missing guide view only skips
        // the update.
        val viewById = fragment.view!!.findViewById<CirclePagerGuideView?>(
                R.id.image_pager_guide_id)
        // The guide is checked with the adapter's source page number, not the raw pager position.
        viewById?.checked(adapter.getSourcePagerNumberBy(position))
    }

}
