/*
 * Hosts a scroll container that scrolls its own content only up to contentHeight and then hands
 * the rest of a scroll or fling to an inner RecyclerView or WebView found by id. onMeasure sizes
 * that child to this view's height minus offsetHeight and records contentHeight, which
 * onNestedPreScroll and fling both read. When no child with that id exists, each override defers
 * to the parent class.
 */
package com.cyvivio.app.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView

import androidx.recyclerview.widget.RecyclerView

import com.cyvivio.R
import com.cyvivio.app.main.market.widget.NewNestedScrollView
import com.cyvivio.common.FlingUtil
import com.velvono.util.LogUtils

class MyNestedScrollView : NewNestedScrollView {
    /**
     * Scroll position at which this view stops consuming scroll; recomputed on every measure pass
     * that finds the child.
     */
    private var contentHeight = 0
    private lateinit var mContext: Context
    private var canScrollView: View? = null
    private var recyclerViewParentId = 0
    private var offsetHeight = 0

    constructor(context: Context) : super(context) {
        mContext = context
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        mContext = context
        getAttrs(attrs)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        mContext = context
        getAttrs(attrs)
    }

    /**
     * Reads two styled attributes by index: index 1 is the id of a view whose top sets
     * contentHeight, index 0 a dimension truncated to whole pixels; the one-argument constructor
     * skips this, leaving both at 0.
     */
    private fun getAttrs(attrs: AttributeSet?) {
        if (attrs != null) {
            val ta = context.obtainStyledAttributes(attrs, R.styleable.MyNestedScrollView)
            recyclerViewParentId = ta.getResourceId(1, 0)
            offsetHeight = ta.getDimension(0, 0f).toInt()
            ta.recycle()
        }
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        canScrollView = findViewById(dz.astock.huiyang.R.id.has_scroll_view_id)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        if (canScrollView == null) {
            canScrollView = findViewById(dz.astock.huiyang.R.id.has_scroll_view_id)
        }
        if (canScrollView != null) {
            val rlp = canScrollView!!.layoutParams as ViewGroup.LayoutParams
            // Set before super.onMeasure so this pass measures the child at the new height; with
            // measuredHeight 1800 and offsetHeight 200 the child gets 1600.
            rlp.height = measuredHeight - offsetHeight
            canScrollView!!.layoutParams = rlp
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)

            if (recyclerViewParentId != 0) {
                val parent = findViewById<View>(recyclerViewParentId)
                // Falls back to the child's own y when no view with the configured id is found.
                contentHeight = parent?.top ?: canScrollView!!.y.toInt()
            } else {
                contentHeight = canScrollView!!.y.toInt()
            }
            LogUtils.DEBUG.d("MyNestedScrollView", "contentHeight=$contentHeight, measuredHeight=$measuredHeight, rh=${rlp.height}, screen=${context.resources.displayMetrics.heightPixels}," +
                    "offsetHeight=$offsetHeight")
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        }
    }

    override fun onNestedPreScroll(target: View, dx: Int, dy: Int, consumed: IntArray, type: Int) {
        if (canScrollView != null) {
            // Example: contentHeight 500, scrollY 450, dy 80 gives consume 50, so this view
            // scrolls 50 and the child gets the other 30 through consumed[1]. Upward dy always
            // passes the next check and is consumed whole; once scrollY reaches contentHeight
            // nothing is consumed in either direction.
            if (scrollY < contentHeight) {
                if (scrollY + dy <= contentHeight) {
                    scrollBy(0, dy)
                    consumed[1] = dy
                } else {
                    if (scrollY + dy > contentHeight) {
                        val consume = contentHeight - scrollY
                        scrollBy(0, consume)
                        consumed[1] = consume
                    }
                }
            } else {
                // 当前scrollview已经不能滚动了，rv自己滚动
            }
        } else {
            super.onNestedPreScroll(target, dx, dy, consumed, type)
        }
    }

    override fun fling(velocityY: Int) {
        if (canScrollView != null) {
            // Turns the fling speed into a travel distance so it can be compared with the room
            // left before contentHeight.
            val distance = FlingUtil.getDistanceByVelocity(mContext, velocityY)
            if (scrollY < contentHeight) {
                if (scrollY + distance <= contentHeight) {
                    super.fling(velocityY)
                } else {
                    if (scrollY + distance > contentHeight) {
                        // Splits the fling: this view gets a velocity just large enough to cover
                        // the gap, the child one for the leftover distance, each signed like
                        // velocityY. Example: scrollY 300, contentHeight 500, distance 700 sends
                        // 200 to this view and 500 to the child.
                        val consume = contentHeight - scrollY
                        val consumeVelocity = FlingUtil.getVelocityByDistance(mContext, consume.toDouble())
                        if (velocityY > 0) {
                            super.fling(consumeVelocity)
                        } else {
                            super.fling(-consumeVelocity)
                        }
                        val nestVelocity: Double = distance - consume.toDouble()
                        val childVelocity = FlingUtil.getVelocityByDistance(mContext, nestVelocity)
                        // The WebView branch runs only when canScrollView is not a RecyclerView;
                        // any other child type gets no fling.
                        if (velocityY > 0) {
                            (canScrollView as? RecyclerView)?.fling(0, childVelocity)
                                    ?: (canScrollView as? WebView)?.flingScroll(0, childVelocity)
                        } else {
                            (canScrollView as? RecyclerView)?.fling(0, -childVelocity)
                                    ?: (canScrollView as? WebView)?.flingScroll(0, -childVelocity)
                        }
                    }
                }
            } else {
                // 当前scrollview已经不能滚动了，rv自己滚动
                super.fling(velocityY)
            }
        } else {
            super.fling(velocityY)
        }
    }
}
