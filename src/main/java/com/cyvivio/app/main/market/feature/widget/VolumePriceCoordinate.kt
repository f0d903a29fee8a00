/*
 * Draws the axis frame of a volume-by-price chart. Prices are labelled down the left axis, volumes
 * along the bottom, and an optional badge shows the price at the maximum volume. Callers feed
 * state through `setCoordinateDataList`, `setMaxVolumePrice`, `setIsNoPriceCoordinate` and
 * `setPaintTextSize`, then `draw` reads it. With both lists empty, `draw` paints only the titles
 * and bare axes from the canvas origin. Otherwise it lays everything out inside the padding. The
 * point-number overrides keep no state: the getters return 0 and the setters do nothing.
 */
package com.cyvivio.app.main.market.feature.widget

import android.graphics.Canvas
import android.graphics.Paint

import com.cyvivio.app.main.market.feature.entity.AbVolumePriceData
import com.velvono.util.NumberUtils
import com.velvono.util.QuoteUtils
import com.velvono.util.UIUtils

/**
 * 成交量-价格坐标系
 */
class VolumePriceCoordinate(
    var lineColor: Int,
    var textColor: Int,
    private var priceInMaxVolumeBg: Int,
    var textSize: Float,
    val isTW: Boolean
) : AbsVolumePrice<AbVolumePriceData>() {
    /**
     * Shared by axes, ticks and labels; `draw` switches its colour and text size between steps and
     * restores the size afterwards.
     */
    private var linePaint: Paint
    /**
     * Used only for the max-volume badge: first its background fill, then its white text.
     */
    private var textPaint: Paint
    private var leftValueList: MutableList<Float> = ArrayList()
    private var bottomValueList: MutableList<Long> = ArrayList()
    private var priceInMaxVolume: Float = 0f //成交量最大处对应的价格
    private var isNoPriceCoordinate: Boolean =
        false  // 是否不绘制价格坐标
    /**
     * Vertical centre of the badge, already shifted by `paddingTop` in `setMaxVolumePrice`.
     */
    private var y: Float = 0.0f

    init {
        linePaint = Paint()
        linePaint.color = lineColor
        linePaint.isAntiAlias = true
        linePaint.style = Paint.Style.FILL
        linePaint.strokeWidth = 3f
        linePaint.color = lineColor

        textPaint = Paint()
        textPaint.isAntiAlias = true
        textPaint.style = Paint.Style.FILL
        textPaint.strokeWidth = 1.5f
        textPaint.color = priceInMaxVolumeBg
        textPaint.textSize = this.textSize
    }

    override fun draw(canvas: Canvas?) {
        super.draw(canvas)
        val left = paddingStart.toFloat()
        val top = paddingTop.toFloat()
        // `width` and `height` are the right and bottom edges in canvas coordinates. For example,
        // `paddingStart` 40 and `realCoordinateWidth` 600 give `width` 640.
        val width = realCoordinateWidth + left
        val height = realCoordinateHeight + top
        // 绘制坐标的框和文字
        linePaint.color = textColor
        linePaint.textSize = this.textSize
        val textHeight = UIUtils.getPaintHeight(linePaint)
        val volumeStr = if (isTW) "價格" else "价格"
        // X position at which the "成交量" title ends exactly at the right edge.
        val left7day = width - linePaint.measureText("成交量")
        // With no data, the axes use the unpadded `coordinateWidth` and `coordinateHeight` and
        // start at (0,0).
        if (leftValueList.isEmpty() && bottomValueList.isEmpty()) {
            if (!isNoPriceCoordinate) {
                //没有数据时只绘制标题和坐标轴
                canvas?.drawText(volumeStr, 30.0f, (10 + textHeight), linePaint)
                canvas?.drawText("成交量", left7day, coordinateHeight - 20.0f, linePaint)
            }
            linePaint.color = lineColor
            //画出y轴
            canvas?.drawLine(0f, 0f, 0f, coordinateHeight, linePaint)
            //画出x轴
            canvas?.drawLine(0f, coordinateHeight, coordinateWidth, coordinateHeight, linePaint)
        } else {
            if (!isNoPriceCoordinate) {
                canvas?.drawText(volumeStr, (paddingStart + 30.0f), (10 + textHeight), linePaint)
                canvas?.drawText("成交量", left7day, height - 10, linePaint)
            }
            linePaint.color = lineColor
            //画出y轴
            canvas?.drawLine(left, top, left, height, linePaint)
            //画出x轴
            canvas?.drawLine(left, height, width, height, linePaint)
            linePaint.color = textColor
            linePaint.textSize = this.textSize
            // n bottom labels split the axis into n-1 segments, with a minimum of 1. For example,
            // 5 labels give 4 segments of `realCoordinateWidth`/4.
            var xEquallySize = bottomValueList.size - 1
            if (bottomValueList.size <= 1) xEquallySize = 1
            // The left axis always has 10 divisions whatever the size of `leftValueList`; price
            // label i is placed at `top` + i·`xInterval`.
            val xInterval = realCoordinateHeight / 10f
            val XLineLength = realCoordinateWidth / xEquallySize
            val yEquallySize = leftValueList.size - 1
            val yTextPadding = UIUtils.getPaintHeight(linePaint) * 1f / 4
            if (!isNoPriceCoordinate) {
                //画线的刻度
                var i = 0
                // Draws 11 ticks, i from 0 to 10 inclusive, so both axis ends get one.
                while (i < (10 + 1)) {
                    val y = top + xInterval * i
                    canvas?.drawLine(left - 10.toFloat(), y, left, y, linePaint)
                    i++
                }
            }
            //画横轴刻度
            var i = 0
            while (i <= bottomValueList.size) {
                val x = left + XLineLength * i
                canvas?.drawLine(x, height, x, height + 10, linePaint)
                i++
            }
            var txtSize = textSize
            if (!isNoPriceCoordinate) {
                //画左纵坐标
                for (i in 0 until leftValueList.size) {
                    val text = QuoteUtils.getPrice(leftValueList[i].toDouble(), dec)
                    val textLength = linePaint.measureText(text)
                    var textStart = left - 10 - textLength
                    // The font shrinks only while `txtSize` is still the original size. If a price
                    // label would start at or left of x=0, the size drops by 2 until it fits. The
                    // reduced size then stays for the remaining labels. For example, `left` 40 and
                    // label width 45 give `textStart` −15, which triggers shrinking.
                    if (txtSize == textSize && textStart <= 0) {
                        while (textStart <= 0) {
                            linePaint.textSize = 2f.let { txtSize-=it; txtSize }
                            textStart = left - 10 - linePaint.measureText(text)
                        }
                    }
                    var yPadding = yTextPadding
                    // Vertical padding is recomputed from the shrunk font so the smaller label
                    // stays aligned with its tick.
                    if (txtSize != textSize) {
                        yPadding = UIUtils.getPaintHeight(linePaint) * 1f / 4
                    }
                    // The first label aligns to the top edge and the one at index `yEquallySize`
                    // to the bottom axis. With a single price, `yEquallySize` is 0, so the first
                    // branch takes it.
                    when (i) {
                        0 -> canvas?.drawText(text, textStart, (yPadding + top), linePaint)
                        yEquallySize -> {
                            canvas?.drawText(
                                text,
                                textStart,
                                (yPadding + height),
                                linePaint
                            )
                        }
                        else -> {
                            val yTextPosition = top + xInterval * i + yPadding
                            canvas?.drawText(text, textStart, yTextPosition, linePaint)
                        }
                    }
                }
                // Restores the normal size so bottom labels are not drawn with a shrunk font.
                linePaint.textSize = this.textSize
            }
            //画底部坐标
            try {
                for (i in bottomValueList.indices) {
                    val text = NumberUtils.format2ChinaHK(bottomValueList[i].toDouble(), 2, true)
                    // Baseline sits below the x axis by three quarters of the text height.
                    val baseLinePosition = height + yTextPadding * 3f
                    // The end labels are drawn so they start at `left` or end at `width`, which
                    // keeps them inside the axis; middle labels are centred on their segment
                    // boundary.
                    if (i == 0) {
                        //最左边的数字
                        canvas?.drawText(text, left, baseLinePosition, linePaint)
                    } else if (i == bottomValueList.size - 1) {
                        //最右边的数字
                        canvas?.drawText(
                            text,
                            width - linePaint.measureText(text),
                            baseLinePosition,
                            linePaint
                        )
                    } else {
                        var tempEquallySize = xEquallySize
                        if (tempEquallySize == 0) tempEquallySize = 2
                        val x = left + realCoordinateWidth / tempEquallySize * i
                        val textLength = linePaint.measureText(text) / 2
                        canvas?.drawText(text, x - textLength, baseLinePosition, linePaint)
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            //展示最大量对应的价格
            try {
                // The badge is skipped when the price is zero or negative, or when price
                // coordinates are disabled.
                if (priceInMaxVolume > 0f && !isNoPriceCoordinate) {
                    val price = QuoteUtils.getPrice(priceInMaxVolume.toDouble(), dec)
                    val priceW = textPaint.measureText(price).plus(10f)
                    val realPriceWidth = priceW
                    val realPriceHeight = UIUtils.getPaintHeight(textPaint).toFloat()
                    val realPriceY = y  //价格纵坐标
                    // The badge sits left of the y axis. If it is wider than the left padding, it
                    // starts at x=0 and its right edge becomes `priceW`.
                    val priceX = left - realPriceWidth
                    var realPriceX = priceX
                    if (realPriceX < 0) {
                        realPriceX = 0f
                    }
                    //区域背景
                    val rectLeft = realPriceX
                    // The box is the text height plus 20px, centred on `y`.
                    val rectTop = (realPriceY - realPriceHeight / 2 - 10)
                    val rectRight =
                        if (priceX < 0) priceW else left - 2  // 价格超出左边界时从0开始
                    val rectBottom = (realPriceY + realPriceHeight / 2 + 10)
                    textPaint.color = priceInMaxVolumeBg
                    canvas?.drawRoundRect(
                        rectLeft, rectTop, rectRight, rectBottom, 3f, 3f,
                        textPaint
                    )
                    //区域文字
                    textPaint.color = -0x1
                    // A baseline offset of a quarter of the text height roughly centres the text
                    // in the box.
                    canvas?.drawText(price, rectLeft + 5, realPriceY + realPriceHeight / 4, textPaint)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    override fun setDefaultShowPointNumbers(showPointNumbers: Int) {
    }

    override fun getDefaultShowPointNumbers(): Int {
        return 0
    }

    override fun setDrawPointIndex(drawPointIndex: Int) {
    }

    override fun getDrawPointIndex(): Int {
        return 0
    }
    /**
     * A null list keeps the previous values, while an empty list clears them.
     */
    fun setCoordinateDataList(
        priceList: ArrayList<Float>?,
        volumeList: ArrayList<Long>?
    ) {
        priceList?.let {
            leftValueList.clear()
            leftValueList.addAll(it)
        }
        volumeList?.let {
            bottomValueList.clear()
            bottomValueList.addAll(it)
        }
    }

    /**
     * A `priceInMaxVolumeBg` of 0 keeps the current badge colour.
     */
    fun setMaxVolumePrice(price: Float, y: Float,priceInMaxVolumeBg: Int = 0) {
        priceInMaxVolume = price
        this.y = y + paddingTop
        if (priceInMaxVolumeBg != 0) {
            this.priceInMaxVolumeBg = priceInMaxVolumeBg
        }
    }

    fun setIsNoPriceCoordinate(
        isNoPriceCoordinate: Boolean = false// 是否不绘制价格坐标
    ) {
        this.isNoPriceCoordinate = isNoPriceCoordinate
    }

    /**
     * Updates both paints immediately. `draw` still resets `linePaint` to `textSize` before
     * measuring.
     */
    fun setPaintTextSize(size: Float) {
        textSize = size
        textPaint.textSize = size
        linePaint.textSize = size
    }

}
