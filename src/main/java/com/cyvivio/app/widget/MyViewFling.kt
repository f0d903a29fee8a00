/*
 * Shows banners as a flipper of full-width images that advances every 5000 ms on its own and moves
 * one page on a horizontal fling. replace copies the list and posts a rebuild that removes all
 * children, adds one ImageView per banner and restarts auto-flipping. Touches reach the gesture
 * listener through dispatchTouchEvent.
 */
package com.cyvivio.app.widget

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ViewFlipper

import com.cyvivio.R
import com.cyvivio.app.main.user.bean.BannerInfo
import com.cyvivio.app.main.web.activity.LiveClassWebActivity
import com.cyvivio.app.main.web.activity.WebActivity
import com.cyvivio.common.ThemeUtil
import com.velvono.util.BitmapLoader
import com.velvono.util.UIUtils

class MyViewFling : ViewFlipper {
    /**
     * Horizontal distance in pixels a fling must cover to change the page.
     */
    private val MIN_MOVE = 200
    private val mList: MutableList<BannerInfo> = ArrayList()
    private lateinit var mDetector: GestureDetector

    constructor(context: Context?) : super(context) {
        initView(context)
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        initView(context)
    }

    private fun initView(context: Context?) {
        mDetector = GestureDetector(context, MyGestureListener())
        // Every touch goes to the detector in dispatchTouchEvent; the flipper keeps the gesture so later events still arrive.
        setOnTouchListener { v, event ->
            true
        }
        stopFlipping()
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        val action = ev.action
        // A fling ends the gesture as a cancel, so the banner under the finger is not clicked.
        if (mDetector.onTouchEvent(ev) && ev.actionMasked == MotionEvent.ACTION_UP) {
            ev.action = MotionEvent.ACTION_CANCEL
        }
        val handled = super.dispatchTouchEvent(ev)
        ev.action = action
        return handled
    }

    /**
     * The rebuild is posted, so it runs later on the UI thread and reads mList as it is then; two
     * quick calls both rebuild from the second list.
     */
    fun replace(list: List<BannerInfo>) {
        mList.clear()
        mList.addAll(list)
        post(Runnable {
            // Stopping first leaves isFlipping false, so the check below always calls
            // startFlipping.
            stopFlipping()
            initChildView()
            isAutoStart = true
            flipInterval = 5000
            setInAnimation(context, R.anim.fling_left_in)
            setOutAnimation(context, R.anim.fling_left_out)
            if (isAutoStart && !isFlipping) {
                startFlipping()
            }
        })
    }

    private fun initChildView() {
        removeAllViews()
        mList.forEach {
            downloadImageAndCreateView(it)
        }
    }

    private fun downloadImageAndCreateView(bi: BannerInfo) {
        val iv = ImageView(context)
        iv.layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT)
        iv.scaleType = ImageView.ScaleType.FIT_XY
        iv.tag = bi
        iv.setOnClickListener {
            // A banner with an empty link ignores clicks; a link ending in classes.html opens
            // LiveClassWebActivity, any other link WebActivity.
            if (!TextUtils.isEmpty(bi.link)) {
                if (bi.link.endsWith("classes.html")) {
                    LiveClassWebActivity.startWebActivity(context, bi.link, bi.descr)
                } else {
                    WebActivity.startWebActivity(context, bi.link, bi.descr)
                }
            }
        }
        addView(iv)
        // The view is added before its image loads; the current theme picks imgBlack or imgWhite.
        BitmapLoader.downloadImage(if (ThemeUtil.isBlackTheme(context)) bi.imgBlack else bi.imgWhite, iv, -1)
        UIUtils.setViewHeightBy(iv, 4.2613635f)
    }

    private inner class MyGestureListener : GestureDetector.SimpleOnGestureListener() {
        override fun onFling(e1: MotionEvent, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
            // Example: e1.x 600 and e2.x 350 differ by 250, over 200, so the next page shows; a
            // left-to-right fling of the same size shows the previous one.
            if (e1.x - e2.x > MIN_MOVE) {
                setInAnimation(context, R.anim.fling_right_in)
                setOutAnimation(context, R.anim.fling_right_out)
                showNext()
            } else if (e2.x - e1.x > MIN_MOVE) {
                setInAnimation(context, R.anim.fling_left_in)
                setOutAnimation(context, R.anim.fling_left_out)
                showPrevious()
            }
            // Returning true for every fling, even one under MIN_MOVE, makes dispatchTouchEvent
            // turn the release into a cancel, so no banner click fires.
            return true
        }
    }
}
