/*
 * Builds ViewPager pages from a data list and can scroll through them automatically on a timer.
 * replace can turn the list into a loop: for two or more items it adds a copy of the last item at
 * the front and a copy of the first item at the end. AutoScrollHelper watches page changes, and
 * once scrolling settles on one of those padding pages it jumps without animation to the matching
 * real page. The helper's Timer fires on a background thread and posts each page advance to the
 * main looper. The adapter only passes start, stop and interval calls on to whichever helper was
 * set.
 */
package com.cyvivio.app.widget.adapter

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.velvono.util.LogUtils
import java.util.Timer
import java.util.TimerTask

abstract class NewViewPagerAdapter<T>(open var context: Context) : PagerAdapter() {

    /**
     * The wrapper listener is registered on the ViewPager as soon as the helper is constructed,
     * and stays registered until detach removes it.
     */
    class AutoScrollHelper(var name: String,
                           val viewPager: ViewPager,
                           val onPageChangeListener: ViewPager.OnPageChangeListener? = null,
                           val autoScroll: Boolean = true) {
        private val pageChangeListener: ViewPager.OnPageChangeListener

        init {
            pageChangeListener = object : ViewPager.OnPageChangeListener {
                override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                    onPageChangeListener?.onPageScrolled(position, positionOffset, positionOffsetPixels)
                    // Any scroll movement cancels the timer, including the animated advance the
                    // timer itself starts. The timer is restarted when scrolling returns to idle,
                    // so each interval counts from the moment the previous page settled.
                    stopAutoScroll()
                }

                override fun onPageSelected(position: Int) {
                    currentPosition = position
                    onPageChangeListener?.onPageSelected(position)
                }

                override fun onPageScrollStateChanged(state: Int) {
                    onPageChangeListener?.onPageScrollStateChanged(state)
                    //滚动停止时触发
                    if (state == ViewPager.SCROLL_STATE_IDLE) {
                        // The jump off a padding page happens here, before the timer is restarted,
                        // so the next advance starts from a real page.
                        checkPosition(currentPosition)
                        if (autoScroll) {
                            startAutoScroll()
                        }
                    }
                }
            }
            viewPager.addOnPageChangeListener(pageChangeListener)
        }

        /**
         * For the looped list [C,A,B,C,A] (count 5), position 0 jumps to 3 and position 4 jumps to
         * 1, both without animation, and false is returned. Any other position returns true. With
         * a null adapter nothing moves, yet position 0 still returns false.
         */
        private fun checkPosition(currentPosition: Int): Boolean {
            val adapter = viewPager.adapter
            when (currentPosition) {
                0 -> adapter?.let { viewPager.setCurrentItem(it.count - 2, false) }
                adapter?.count?.minus(1) -> {
                    viewPager.setCurrentItem(1, false)
                }
                else -> return true
            }
            return false
        }

        private var isDebug = false
        private var currentPosition = 0

        private val handler = Handler(Looper.getMainLooper())

        /**
         * 每间隔5秒发送切回item页面
         */
        private var intervalTime = 5 * 1000L

        fun setIntervalTime(intervalTime: Long) {
            this.intervalTime = intervalTime
        }

        private var timer: Timer? = null

        fun startAutoScroll() {
            if (!autoScroll) {
                if (isDebug) {
                    LogUtils.DEBUG.e(name, "autoScroll=$autoScroll, 停止轮播")
                }
                stopAutoScroll()
                return
            }
            // A timer that is already running is left alone, so an interval changed through
            // setIntervalTime only takes effect after a stop and a restart.
            if (timer != null) {
                if (isDebug) {
                    LogUtils.DEBUG.d(name, "不启动轮播")
                }
                return
            }
            timer = Timer()
            // The first run comes one interval after start, then repeats at that rate. Posting to
            // the main-looper handler keeps every ViewPager call on the UI thread.
            timer?.scheduleAtFixedRate(object : TimerTask() {
                override fun run() {
                    handler.post(object : Runnable {
                        override fun run() {
                            try {
                                viewPager.adapter?.apply {
                                    // The pager advances only when there is more than one page and
                                    // it is not sitting on a padding page.
                                    if (count > 1 && checkPosition(currentPosition)) {
                                        viewPager.setCurrentItem(viewPager.currentItem + 1, true)
                                    }
                                }
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                            if (isDebug) {
                                LogUtils.DEBUG.d(name, "正在执行轮播")
                            }
                        }
                    })
                }
            }, intervalTime, intervalTime)
        }

        fun stopAutoScroll() {
            if (isDebug) {
                LogUtils.DEBUG.d("$name 停止轮播")
            }
            // Runnables already posted to the handler are not removed here, so one of them can
            // still run after the timer is cancelled.
            timer?.cancel()
            timer = null
        }

        /**
         * Removes the wrapper listener that init registered and stops the timer.
         */
        fun detach() {
            viewPager.removeOnPageChangeListener(pageChangeListener)
            stopAutoScroll()
        }
    }

    /**
     * Holds the list exactly as the pager sees it, including the two padding items when looping.
     */
    protected var mDataList: MutableList<T> = mutableListOf()

    /**
     * 将缓存的View放入map
     */
    private var mViewCacheMap: MutableMap<Int, View> = mutableMapOf()

    fun replace(list: List<T>?) {
        replace(list, true)
    }

    private fun replace(list: List<T>?, isRecycle: Boolean) {
        list?.let {
            this.mDataList.clear()
            this.mDataList.addAll(it)
            if (isRecycle) {
                it.size.let {
                    if (it > 1) {
                        // For [A,B,C] the list becomes [C,A,B,C,A]. A single item gets no padding.
                        this.mDataList.add(0, list[it - 1])
                        this.mDataList.add(list[0])
                    }
                }
            }
            // This runs for any non-null list, including an empty one. A null list leaves the data
            // untouched.
            notifyDataSetChanged()
        }
    }

    override fun getCount(): Int = mDataList.size

    fun getItem(position: Int): T = mDataList[position]

    /**
     * Returning POSITION_NONE makes ViewPager destroy and re-create every page on
     * notifyDataSetChanged, so new data always replaces the old pages.
     */
    override fun getItemPosition(`object`: Any): Int = POSITION_NONE

    override fun isViewFromObject(view: View, `object`: Any): Boolean = view === `object`

    override fun instantiateItem(container: ViewGroup, position: Int): Any {

        var view: View
        if (needViewCache()) {
            // The cache is keyed by adapter position. A hit reuses that view and refreshes it
            // through doUpdateItemView instead of calling createItemView again.
            val cacheView = mViewCacheMap[position]
            if (cacheView != null) {
                //有缓存view
                if (cacheView.parent != null && cacheView.parent is ViewGroup) {
                    (cacheView.parent as ViewGroup?)!!.removeView(cacheView)
                }
                view = cacheView
                doUpdateItemView(cacheView, position)
            } else {
                view = createItemView(position)
                mViewCacheMap[position] = view
            }
        } else {
            view = createItemView(position)
        }
        container.addView(view)
        return view
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        // This only detaches the view from the container. A cached view stays in the map so it can
        // be reused.
        container.removeView(`object` as View?)
    }

    protected abstract fun createItemView(position: Int): View

    /**
     * 当使用缓存时，每次do的方式
     */
    protected open fun doUpdateItemView(view: View, position: Int) {}

    /**
     * 是否需要缓存view
     */
    protected open fun needViewCache(): Boolean {
        return false
    }

    //自动轮播
    private var mAutoScrollHelper: AutoScrollHelper? = null

    //不使用循环滚动效果
    fun normalReplace(list: List<T>?) {
        replace(list, false)
        // A non-looping list has no padding pages, so the helper is detached and dropped to keep
        // checkPosition from jumping.
        mAutoScrollHelper?.detach()
        mAutoScrollHelper = null
    }

    fun setAutoScrollHelper(autoScrollHelper: AutoScrollHelper?) {
        this.mAutoScrollHelper = autoScrollHelper
    }

    fun getAutoScrollHelper(): AutoScrollHelper? {
        return mAutoScrollHelper
    }

    fun startAutoScroll() {
        mAutoScrollHelper?.startAutoScroll()
    }

    fun stopAutoScroll() {
        mAutoScrollHelper?.stopAutoScroll()
    }

    fun setIntervalTime(intervalTime: Long) {
        mAutoScrollHelper?.setIntervalTime(intervalTime)
    }

    /**
     * 首尾各补了一页，把当前位置换算回源数据中的位置
     */
    fun getSourcePagerNumberBy(position: Int): Int {
        // With count 5 from [A,B,C], positions map as 4→0, 0→2, 1→0, 2→1 and 3→2. When count is 1
        // or less, the position is returned unchanged.
        val count = count
        var pg = position
        if (count > 1) {
            when (pg) {
                count - 1 -> pg = 0
                0 -> pg = count - 3
                1 -> pg = 0
                else -> pg -= 1
            }
        }
        return pg
    }

    fun getCacheViewList(): List<View> {
        if (needViewCache()) {
            // Returns a fresh list of the cached views in the map's insertion order. When caching
            // is off, the result is empty.
            val list = mutableListOf<View>()
            for (entry in mViewCacheMap) {
                list.add(entry.value)
            }
            return list
        } else {
            return listOf()
        }
    }

}
