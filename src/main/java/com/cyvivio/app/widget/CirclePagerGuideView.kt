/*
 * Draws a row of mCount indicator dots and marks the one at mCheckedPosition, either by colour
 * alone or as a wider rounded bar. Count, selection, radius and colours come from layout
 * attributes in initView. They can be changed later through the fill overloads, checked and
 * setPageType, each of which posts a redraw. onSizeChanged and fill raise the measured size to at
 * least the minimum the dots need, and onDraw centres the row within that measured size.
 */
package com.cyvivio.app.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import com.cyvivio.R
import com.velvono.util.UIUtils

/**
 * 图片滚动页的指示图标
 */
class CirclePagerGuideView : View {


    /**
     * 默认色
     */
    private var mDefaultColor = Color.parseColor("#999999")
    /**
     * 选择色
     */
    private var mCheckedColor = Color.parseColor("#D8D8D8")
    /**
     * 半径
     */
    private var mRadius = 5f
    /**
     * 圆点数
     */
    private var mCount = 1
    /**
     * 当前选择的位置
     */
    private var mCheckedPosition: Int = 0

    /**
     * 画笔对象
     */
    private val paint: Paint = Paint()

    /**
     * 显示样式
     */
    private var pageType: Int = 1

    constructor(context: Context) : super(context) {
        initView(context, null)
    }

    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet) {
        initView(context, attributeSet)
    }

    constructor(context: Context, attributeSet: AttributeSet, defStyleAttr: Int) : super(context, attributeSet, defStyleAttr) {
        initView(context, attributeSet)
    }

    /**
     * Attribute indices are 0 checked position, 1 checked colour, 2 count, 3 default colour and 4
     * radius, with a 3dp fallback. Without attributes the radius is 2dp, so the 5f field default
     * never survives construction.
     */
    private fun initView(context: Context, attributeSet: AttributeSet?) {
        val defaultColor = mDefaultColor
        val checkedColor = mCheckedColor

        if (attributeSet != null) {
            context.obtainStyledAttributes(attributeSet,
                R.styleable.CirclePagerGuideView).apply {

                mDefaultColor = getColor(3, defaultColor)

                mCheckedColor = getColor(1, checkedColor)

                // 默认从方形1开始
                mCheckedPosition = getInt(0, 0)
                mCount = getInt(2, 1)

                mRadius = getDimensionPixelSize(4,
                    UIUtils.dp2px(context, 3f)).toFloat()

            }.recycle()
        }else {
            mDefaultColor = defaultColor
            mCheckedColor = checkedColor
            mRadius = UIUtils.dp2px(context, 2f).toFloat()
            mCheckedPosition = 0
            mCount = 1
        }

        paint.isAntiAlias = true
        paint.color = mDefaultColor
        paint.style = Paint.Style.FILL
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)

        // Forces the measured size up to the dot minimum. onDraw centres against these measured
        // values.
        checkWidthHeight(w, h)
    }

    /**
     * 设置颜色
     */
    fun setColors(defaultColor: Int?, checkedColor: Int?) {
        // A null argument leaves that colour unchanged. No redraw is posted, so new colours show
        // only on the next draw.
        if (defaultColor != null) {
            mDefaultColor = defaultColor
        }
        if (checkedColor != null) {
            mCheckedColor = checkedColor
        }
    }

    /**
     * 检查布局最小的宽度和高度,
     */
    private fun checkWidthHeight(w: Int, h: Int) {
        val minWidth = getMinWidth()
        val minHeight = getMinHeight()

        val setDim = { width: Int, height: Int ->
            setMeasuredDimension(if (width < minWidth) minWidth else width,
                if (height < minHeight) minHeight else height)
        }
        setDim(w, h)
    }

    override fun onDraw(canvas: Canvas?) {
        // With a count of one or less, no indicator is drawn at all.
        if (mCount <= 1) {
            super.onDraw(canvas)
            return
        }

        val minWidth = getMinWidth()
        val minHeight = getMinHeight()

        val w = measuredWidth
        val h = measuredHeight

        // This is half the spare space on each axis. When the view is smaller than the minimum it
        // goes negative, and drawing starts at the padding instead.
        val x = (w - minWidth) / 2
        val y = (h - minHeight) / 2

        val startX = if (x < 0) paddingStart else x
        val startY = if (y < 0) paddingTop else y

        var offsetX = 0f
        if (pageType == RECT_CYCLE) {
            // 选中项画成圆角矩形, 其后的圆点整体右移
            for (i in 0 until mCount) {
                // Dots sit 4r apart, and every dot after the checked index shifts right by 3r to
                // make room for the bar. With r = 5, three dots, position 1 checked and startX 0,
                // the first dot is centred at 5, the bar spans 20 to 45, and the last dot is
                // centred at 5+40+15 = 60 and ends at 65, matching getMinWidth.
                val circleRadiusX = startX + mRadius + 4 * mRadius * i + offsetX
                if (i == mCheckedPosition) {
                    val circleRadiusXRect = circleRadiusX - mRadius
                    offsetX = 3 * mRadius
                    paint.color = mCheckedColor
                    canvas?.drawRoundRect(circleRadiusXRect, startY.toFloat(), circleRadiusXRect + 5 * mRadius, startY + 2 * mRadius, mRadius, mRadius, paint)
                } else {
                    val circleRadiusY = startY + mRadius
                    paint.color = mDefaultColor
                    canvas?.drawCircle(circleRadiusX, circleRadiusY, mRadius, paint)
                }
            }
        }else {
            for (i in 0 until mCount) {
                paint.color = if (i == mCheckedPosition) {
                    mCheckedColor
                } else {
                    mDefaultColor
                }
                // Centres are 3r apart, which leaves a gap of one radius between neighbouring
                // dots.
                val circleRadiusX = startX + (mRadius + 2 * mRadius * i) + i * (mRadius)
                val circleRadiusY = startY + mRadius
                canvas?.drawCircle(circleRadiusX, circleRadiusY, mRadius, paint)
            }
        }
    }


    fun fill(count: Int, checkedPosition: Int, radius: Float = 0f, defaultColor: Int? = null, checkedColor: Int? = null) {
        // A radius of zero or less keeps the current radius.
        if (radius > 0f) mRadius = radius

        defaultColor?.let {
            mDefaultColor = it
        }

        checkedColor?.let {
            mCheckedColor = it
        }

        fill(count, checkedPosition)
    }


    /**
     * The position is checked against the new count, or the current count when the new one is
     * zero or less.
     */
    fun fill(count: Int, checkedPosition: Int) {
        val max = if (count > 0) count else mCount

        if (checkedPosition in 0 until max) {
            mCheckedPosition = checkedPosition
        }

        fill(count)
    }

    fun fill(count: Int) {
        // A count of zero or less keeps the current count, but the size check and the redraw still
        // run.
        if (count > 0) {
            mCount = count
        }

        // Updates only the measured size that onDraw centres against for the new count; it
        // requests no new layout.
        checkWidthHeight(width, height)

        postInvalidate()
    }

    fun checked(checkedPosition: Int) {
        val max = mCount

        // An out-of-range position is ignored, and the previous selection stays.
        if (checkedPosition in 0 until max) {
            mCheckedPosition = checkedPosition
        }

        postInvalidate()
    }

    /**
     * 计算当前的最小的布局的宽度
     */
    private fun getMinWidth(): Int {
        // Two radii for the first dot plus 3r per extra dot, plus horizontal padding. With r = 5
        // and 3 dots: 10 + 30 = 40px before padding. The rounded-bar style spaces dots 4r apart
        // and adds 3r for the checked bar.
        if (pageType == RECT_CYCLE) {
            return (2 * mRadius + 4 * (mCount - 1) * mRadius + 3 * mRadius + paddingStart + paddingEnd).toInt()
        }
        return (2 * mRadius + 3*(mCount - 1) * mRadius + paddingStart + paddingEnd).toInt()
    }

    /**
     * 计算当前的最小的布局的高度
     */
    private fun getMinHeight(): Int {
        return (2*mRadius + paddingTop + paddingBottom).toInt()
    }

    fun setPageType(type: Int) {
        // Any unknown type falls back to dots only. pageType starts as RECT_CYCLE.
        pageType = if (type == RECT_CYCLE || type == CYCLE_ONLY) type else CYCLE_ONLY
        postInvalidate()
    }

    companion object {
        /**
         * 圆点样式
         */
        const val CYCLE_ONLY = 0

        /**
         * 圆角矩形 + 圆点
         */
        const val RECT_CYCLE = 1
    }
}
