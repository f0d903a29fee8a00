/*
 * Draws one volume-by-price curve with a gradient-filled area under it. The volume series is
 * chosen by type: 1 is buy, 2 is sell, 3 is non-matched, and 0 or any other value is buy plus
 * sell. Each entry of dataList becomes a vertex through the inherited calculateXY(price, volume).
 * draw() starts the path at the plot's top-left corner, joins the vertices and closes the fill
 * down the left edge. Until setCoordinateWidth runs, the fill has no gradient shader and uses
 * bgColor alone.
 */
package com.cyvivio.app.main.market.feature.widget

import android.graphics.Canvas
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Shader
import com.cyvivio.app.main.market.feature.entity.AbVolumePriceData

/**
 * Description:繪製量價曲線
 */
class VolumePriceLine(
    // 0 买入+卖出，1，买入，2卖出，3 非对盘
    val type: Int = 0,
    lineColor: Int,
    private var bgColor: Int,
    var startColor: Int
) : AbsVolumePrice<AbVolumePriceData>() {
    /**
     * These two values are only stored and returned here.
     */
    private var drawPointIndex = 0
    private var showPointNumbers = 30
    private var linePaint = Paint()
    private var backgroundPaint = Paint()
    private var linePath = Path()
    private var backgroundPath = Path()
    init {
        linePaint.isAntiAlias = true
        linePaint.style = Paint.Style.STROKE
        linePaint.strokeWidth = 5f
        linePaint.color = lineColor

        backgroundPaint.color = bgColor
        backgroundPaint.style = Paint.Style.FILL

        backgroundPath = Path()
        linePath = Path()
    }

    override fun getDrawPointIndex(): Int {
        return drawPointIndex
    }

    override fun setDrawPointIndex(drawPointIndex: Int) {
        this.drawPointIndex = drawPointIndex
    }
    override fun setDefaultShowPointNumbers(showPointNumbers: Int) {
        this.showPointNumbers = showPointNumbers
    }

    override fun getDefaultShowPointNumbers(): Int {
        return showPointNumbers
    }

    /**
     * The gradient runs horizontally, from startColor at x = 0 to bgColor at coordinateWidth, and
     * is mirrored beyond that. It is rebuilt every time the width is set.
     */
    override fun setCoordinateWidth(coordinateWidth: Float) {
        super.setCoordinateWidth(coordinateWidth)
        val linearGradient =
            LinearGradient(
                0f,
                0f,
                coordinateWidth,
                0f,
                startColor,
                bgColor,
                Shader.TileMode.MIRROR
            )
        backgroundPaint.shader = linearGradient
    }

    override fun draw(canvas: Canvas?) {
        // The base draw runs first, even when this curve is hidden or has no data.
        super.draw(canvas)
        if (!isShow() || dataList.isEmpty()) return

        val top = paddingTop.toFloat()
        val left = paddingStart + 3f

        linePath.reset()
        backgroundPath.reset()
        linePath.moveTo(left, top)
        backgroundPath.moveTo(left, top)
        for (cur in dataList.indices) {
            val xy = calculateXY(cur)
            var realX = xy[0] + left
            var realY = xy[1] + top
            // A point outside the vertical range is not just clamped in y; it is moved to the left
            // edge at that bound.
            if (realY > coordinateHeight - paddingBottom) {
                realX = left
                realY = coordinateHeight - paddingBottom
            } else if (realY < paddingTop) {
                realX = left
                realY = paddingTop.toFloat()
            }

            if (realX < paddingStart) {
                realX = paddingStart.toFloat()
            }
            linePath.lineTo(realX, realY)
            backgroundPath.lineTo(realX, realY)

        }
        // Returning through the bottom-left corner closes the fill between the curve and the left
        // edge of the plot.
        backgroundPath.lineTo(left, top + realCoordinateHeight)
        backgroundPath.close()
        canvas?.drawPath(backgroundPath, backgroundPaint)
        canvas?.drawPath(linePath, linePaint)
    }

    /**
     * Any exception gives the padding coordinates, which draw() then offsets again by left and
     * top.
     */
    private fun calculateXY(position: Int): Array<Float> {
        return try {
            val data = dataList[position]
            val volume = getVolume(position)
            calculateXY(data.price.toFloat(), volume)
        } catch (e: Exception) {
            arrayOf(paddingStart.toFloat(), paddingTop.toFloat())
        }
    }

    private fun getVolume(position: Int): Long {
        val data = dataList[position]
        return when (type) {
            1 -> {
                data.buyNum
            }
            2 -> {
                data.sellNum
            }
            3 -> {
                data.otherNum
            }
            else -> {
                data.buySellNum
            }
        }
    }

    /**
     * Returns the price bounds in the order [max, min].
     */
    fun getMaxMinPrice(): Array<Float> = arrayOf(maxPrice, minPrice)
}
