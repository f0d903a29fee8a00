/*
 * Resizes an activity's content view as the window's visible frame changes, so the layout shrinks
 * while a soft keyboard covers the screen and grows back when it closes. assistActivity builds an
 * instance, which registers a global layout listener on the first child of android.R.id.content.
 * On each layout pass, possiblyResizeChildOfContent compares the visible frame height with the
 * last stored value and rewrites that child's FrameLayout height. The companion's mTabHeight is
 * shared by all instances and is added both to the stored height and to the height set while the
 * keyboard is up.
 */
package com.cyvivio.app.main.web

import android.app.Activity
import android.content.Context
import android.graphics.Rect
import android.util.DisplayMetrics
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout

import com.cyvivio.R
import com.cyvivio.common.Constant

/**
 * Android 5497适配
 * 使用方法：AndroidBug5497Workaround.assistActivity(this);
 */
class AndroidBug5497Workaround private constructor(private val activity: Activity) {
    private val mChildOfContent: View
    /**
     * Holds the last visible height plus mTabHeight; it starts at 0, so the first layout pass
     * takes the resize path.
     */
    private var usableHeightPrevious = 0
    private val frameLayoutParams:FrameLayout.LayoutParams

    companion object {
        @JvmStatic
        fun assistActivity(activity: Activity) {
            // The instance is not stored here; the layout listener registered in init keeps a
            // reference to it.
            AndroidBug5497Workaround(activity)
        }
        var mTabHeight = 250

        fun getPhoneH(context: Context): Int {
            val wm = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
            val dm = DisplayMetrics()
            val display = wm.defaultDisplay
            display.getRealMetrics(dm)
            // Real display height in pixels minus the status bar height, used to test whether the
            // gap below the visible frame is the navigation bar.
            return dm.heightPixels - getStatusBarHeight(context)
        }

        private fun getStatusBarHeight(context: Context): Int {
            //获取status_bar_height资源的ID
            var result = 0
            val resourceId = context.resources.getIdentifier("status_bar_height", "dimen", "android")
            if (resourceId > 0) {
                //根据资源ID获取响应的尺寸值
                result = context.resources.getDimensionPixelSize(resourceId)
            }
            return result
        }
        /**
         * 获取底部虚拟栏高度
         */
        fun getBottomBarHeight(context: Context): Int {

            val res = context.resources
            var result = 0
            // Returns the navigation_bar_height dimension whenever the config_showNavigationBar
            // resource id exists, and 0 when it does not.
            val resourceId = res.getIdentifier("config_showNavigationBar", "bool", "android")
            if (resourceId != 0) {
                val id = res.getIdentifier("navigation_bar_height", "dimen", "android")
                result = res.getDimensionPixelSize(id)
            }
            return result

        }
    }

    init {
        val content = activity.findViewById<View>(android.R.id.content) as FrameLayout
        mChildOfContent = content.getChildAt(0)

        mTabHeight = activity.resources.getDimension(R.dimen.status_height).toInt()
        // mTabHeight becomes the larger of the status_height dimension and Constant.iNotchHeight;
        // as a companion field, each new instance overwrites it for every instance.
        mTabHeight = mTabHeight.coerceAtLeast(Constant.iNotchHeight)
        mChildOfContent.viewTreeObserver.addOnGlobalLayoutListener { possiblyResizeChildOfContent() }
        frameLayoutParams = mChildOfContent.layoutParams as FrameLayout.LayoutParams
      }

    private fun possiblyResizeChildOfContent() {
        val usableHeightNow = computeUsableHeight()
        // usableHeightPrevious holds the old height plus mTabHeight, so this is true only when the
        // visible height has changed.
        if (usableHeightNow != usableHeightPrevious - mTabHeight) {
            val usableHeightSansKeyboard = mChildOfContent.rootView.height
            val heightDifference = usableHeightSansKeyboard - usableHeightNow
            // A loss of more than a quarter of the root height counts as a keyboard; e.g. root
            // 2000 and visible 1200 give a difference of 800 > 500, so the height becomes 1200 +
            // mTabHeight.
            if (heightDifference > usableHeightSansKeyboard / 4) {
                // keyboard probably just became visible
                frameLayoutParams.height = usableHeightSansKeyboard - heightDifference + mTabHeight
            } else {
                // keyboard probably just became hidden
                val navigationBottomBar = getBottomBarHeight(activity)
                val phoneH = getPhoneH(activity)
                // When the gap to the screen height equals the navigation bar height, that bar's
                // height is taken off the root height.
                if (phoneH - usableHeightNow == navigationBottomBar) {
                    frameLayoutParams.height = usableHeightSansKeyboard - navigationBottomBar
                } else {
                    frameLayoutParams.height = usableHeightSansKeyboard
                }
            }
            mChildOfContent.requestLayout()
            usableHeightPrevious = usableHeightNow + mTabHeight
        }
    }

    private fun computeUsableHeight(): Int {
        val r = Rect()
        mChildOfContent.getWindowVisibleDisplayFrame(r)
        return r.bottom - r.top
    }
}
