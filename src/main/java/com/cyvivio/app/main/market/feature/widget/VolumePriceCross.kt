/*
 * Draws a crosshair over a volume-price chart, with a price label at the left edge, a volume label
 * along the bottom and an optional detail box. A touch reaches move(), which clamps the point into
 * the plot area and stores it in moveX/moveY. setVolumePriceDataClicked sets the same pair from a
 * price and a volume instead. draw() then maps moveY to the nearest entry of dataList and moveX to
 * a volume, and drawDetail stacks the rows whose flags were set through onShowingStateChanged and
 * onShowingStateChangedForKline. The candle rows read the list given to setKlineDataSet, and they
 * are skipped while that list is empty.
 */
package com.cyvivio.app.main.market.feature.widget

import android.graphics.Canvas
import android.graphics.Paint
import android.view.MotionEvent
import com.cyvivio.app.main.market.chart.widget.chartview.CandleLine
import com.cyvivio.app.main.market.feature.entity.AbVolumePriceData
import com.velvono.util.QuoteUtils
import com.velvono.util.UIUtils
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.Locale

/**
 * Description:繪製量價十字軸
 */
class VolumePriceCross constructor(private var background: Int, private val lineColor : Int, textColor: Int, var textSize : Float , val isTW : Boolean) : AbsVolumePrice<AbVolumePriceData>() {
    private val textPaint = Paint()
    private val backgroundPaint = Paint()
    /**
     * A value of -1 in either coordinate keeps draw() from painting anything.
     */
    private var moveX = -1f
    private var moveY = -1f
    /**
     * Flags 1 to 4 match getDesc types 1 to 4 (buy plus sell, buy, sell, non-matched).
     * line5Showing toggles the candle date and price block at the top of the detail box.
     */
    private var line1Showing = false
    private var line2Showing = false
    private var line3Showing = false
    private var line4Showing = false
    private var line5Showing = false
    /**
     * Refilled by setKlineDataSet rather than replaced; findCandleKlineBeanBy splits the plot
     * width into one equal slot per entry.
     */
    private var klineDataList = ArrayList<CandleLine.CandleLineBean>()
    private var isNoPriceCoordinate = false

    init {
        textPaint.color = textColor
        textPaint.isAntiAlias = true
        textPaint.style = Paint.Style.FILL
        textPaint.textSize = textSize
        textPaint.strokeWidth = 2f

        backgroundPaint.color = background
        backgroundPaint.isAntiAlias = true
        backgroundPaint.style = Paint.Style.FILL
        textPaint.strokeWidth = 1.5f
    }

    override fun draw(canvas: Canvas?) {
        if (moveX == -1f || moveY == -1f) return
        if (!isShow() || dataList.isEmpty()) return
        // For a non-empty list findVolumePriceData always returns an entry, so this exit is not
        // reached after the check above.
        val data = findVolumePriceData(moveY) ?: return
        val textHeight = UIUtils.getPaintHeight(textPaint)
        // Both labels share this box height: text height plus 16 px.
        val volumeBoxHeight = textHeight + 16
        // left
        val left = paddingStart.toFloat()
        val top = paddingTop.toFloat()
        // The volume label comes from a linear mapping of moveX, not from the selected data entry.
        val volumenStr = QuoteUtils.getVolume(findVolumeBy(moveX).toDouble(), true, null)

        // draw line
        backgroundPaint.color = lineColor
        canvas?.drawLine(left, moveY, left + realCoordinateWidth , moveY, backgroundPaint)
        canvas?.drawLine(moveX, top, moveX, top + realCoordinateHeight , backgroundPaint)

        val priceStr = QuoteUtils.getPrice(data.price, dec)
        // 估算左侧文本框的宽度
        val priceRectWidth = textPaint.measureText(priceStr) + 30
        val volumeWidth = textPaint.measureText(volumenStr)
        // 估算底部文本框的宽度
        val volumeBgLayoutWidth = textPaint.measureText("####.###") + 30

        // 底部边框需要随moveX移动 但要做好边界判断 防止文本框不能完整显示
        var rectLeft = coordinateWidth - volumeBgLayoutWidth // 設置左邊界
        var rectRight: Float
        // 先計算右邊界
        if (moveX - volumeBgLayoutWidth / 2 >= rectLeft) { // moveX超過右邊界 左邊界保持不變
            // x+w/2為右邊界
            rectRight = moveX + volumeBgLayoutWidth / 2
        } else { // moveX未超過右邊界  右邊界=moveX+w/2
            rectLeft = moveX - volumeBgLayoutWidth / 2
            rectRight = moveX + volumeBgLayoutWidth / 2
        }

        // Near the left edge the box is pinned to the edge: moveX = 20 with w = 100 gives -30, so
        // the box becomes 0 to 100.
        if ( rectLeft < 0) { // moveX在左邊 超過左邊界
            rectRight = volumeBgLayoutWidth // w為右邊界
            rectLeft = 0f // 左邊界
        }
        // draw 左邊文本框
        backgroundPaint.color = background
        canvas?.drawRoundRect(
                0f, moveY - volumeBoxHeight / 2,
                priceRectWidth, moveY + volumeBoxHeight / 2,
                2f, 2f, backgroundPaint
        )
        // draw 底部文本框
        canvas?.drawRoundRect(rectLeft, coordinateHeight - volumeBoxHeight, rectRight, coordinateHeight, 2f, 2f, backgroundPaint)

        // text
        canvas?.drawText(priceStr, 15f, moveY + textHeight / 3, textPaint)
        canvas?.drawText(volumenStr, rectLeft + (volumeBgLayoutWidth - volumeWidth) / 2, coordinateHeight - volumeBoxHeight / 3f, textPaint)
        // Calling setIsNoPriceCoordinate(true) suppresses the detail box; the crosshair and both
        // labels are still drawn.
        if (!isNoPriceCoordinate) {
            drawDetail(canvas, data)
        }
    }



    /**
     * 繪製資訊詳情
     */
    private fun drawDetail(canvas: Canvas?, data: AbVolumePriceData) {
        // The box width is sized from the longest label template, so every row fits whatever the
        // value.
        val w =
            textPaint.measureText("買入加賣出：####.###") // 判斷長度的這裡取最長字串
        val padding = 15f * 2
        val detailWidth = w + padding // 資訊框寬度
        val textHeight = UIUtils.getPaintHeight(textPaint)
        val itemHeight = 10f + textHeight
        // k線資訊與量價資訊之間的間距
        val kLineSpace = itemHeight / 3f
        val detailHeight = needAddTextHeight( line5Showing && klineDataList.isNotEmpty(),itemHeight * 2 + kLineSpace) +
                itemHeight + needAddTextHeight(line1Showing, itemHeight) + needAddTextHeight(line2Showing, itemHeight) +
                needAddTextHeight(line3Showing, itemHeight) + needAddTextHeight(line4Showing, itemHeight) + itemHeight / 2f// 資訊框高度
        val detailXY = getDetailXY(detailWidth, detailHeight)
        val detailX = detailXY[0] // 資訊框x座標位置
        var detailY = detailXY[1] // 資訊框y座標位置
        // 繪製量能資訊框背景
        canvas?.drawRoundRect(detailX, detailY, detailX + detailWidth, detailY + detailHeight, 6f, 6f, backgroundPaint)
        // text paint
        val leftX = detailX + padding
        // 資訊框左上角y座標=detailY  每行文字依次下移itemHeight

        if (line5Showing) {
            // Returns null when klineDataList is empty; in that case detailY is not advanced,
            // which matches the height that reserved no candle block.
            findCandleKlineBeanBy(moveX)?.let {
                val format = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA)
                // 将GMT时间转换为北京时间
                val dateStr = format.format(Date(it.timeMills + 28800000))
                val priceStr = if (isTW) "價格：${QuoteUtils.getPrice(it.closePrice.toDouble(), dec)}" else "价格：${QuoteUtils.getPrice(it.closePrice.toDouble(), dec)}"
                canvas?.drawText(dateStr, leftX, detailY + itemHeight, textPaint)
                canvas?.drawText(priceStr, leftX, detailY + itemHeight * 2, textPaint)
                // Shifts the volume rows below the candle block.
                detailY += itemHeight * 2 + kLineSpace
            }
        }

        // 手指觸摸位置展示的 canvas 繪製價格點對應的張數資訊
        var textY = detailY + itemHeight
        // The price row is always drawn first, whatever the flags.
        canvas?.drawText(QuoteUtils.getPrice(data.price, dec), leftX, textY, textPaint)

        if (line1Showing) {
            textY += itemHeight
            canvas?.drawText(getDesc(1, data.buySellNum), leftX, textY, textPaint)
        }
        if (line2Showing) {
            textY += itemHeight
            canvas?.drawText(getDesc(2, data.buyNum), leftX, textY, textPaint)
        }
        if (line3Showing) {
            textY += itemHeight
            canvas?.drawText(getDesc(3, data.sellNum), leftX, textY, textPaint)
        }
        if (line4Showing) {
            // Row 4 is the last row, so it is offset by itemHeight without updating textY.
            canvas?.drawText(getDesc(4, data.otherNum), leftX, textY + itemHeight, textPaint)
        }

    }

    private fun needAddTextHeight(isShow: Boolean, textHeight: Float) = if (isShow) textHeight else 0f

    /**
     * 獲取量能資訊框位置
     * @param width 量能資訊框寬
     * @param height 量能資訊框高
     */
    private fun getDetailXY(width: Float, height: Float): Array<Float> {
        // 十字線在左半邊時 資訊框顯示在右側
        val labelX = arrayOf(0f, 0f)
        // A crosshair in the left half puts the box 30 px to its right; otherwise the box goes 30
        // px to its left. With paddingStart 0 and a plot width of 400, moveX = 100 gives x = 130,
        // and moveX = 300 with a box width of 200 gives x = 70.
        if (moveX < paddingStart + realCoordinateWidth / 2) {
            labelX[0] = moveX + 30
            labelX[1] = getDetailY(height)
        } else { // 左邊
            labelX[0] = moveX - 30 - width
            labelX[1] = getDetailY(height)
        }

        return labelX
    }


    /**
     * 獲取量能資訊框位置y座標
     */
    private fun getDetailY(height: Float): Float {
        // Example with coordinateHeight 600 and a box height of 140: moveY = 100 gives 130, and
        // any result is capped at 460. In the lower half, moveY = 500 gives 500 - 30 - 140 = 330,
        // and the result is floored at 0.
        return if (moveY < paddingTop + realCoordinateHeight / 2) { // 在中心點上邊 十字線交點往下移動30px
            val tmpY = moveY + 30
            // 超出下邊界 以下邊界為準
            if (tmpY <= coordinateHeight - height) tmpY else coordinateHeight - height
        } else { // 中心點下邊 十字線交點往上移動30px 且不小於0
            val tmpY = moveY - 30 - height
            // 超出上邊界 以上邊界為準
            if (tmpY <= 0) 0f else tmpY
        }
    }

    /**
     * Types 1 to 4 add the localized label, chosen by isTW; any other type returns the bare
     * formatted volume.
     */
    private fun getDesc(datType: Int, vol: Long): String {
        val volStr = QuoteUtils.getVolume(vol.toDouble(), true, null)
        return when (datType) {
            1 -> {
                if (isTW) "買入加賣出：$volStr" else "买入加卖出：$volStr"
            }
            2 -> {
                if (isTW) "買入：$volStr" else "买入：$volStr"
            }
            3 -> {
                if (isTW) "賣出：$volStr" else "卖出：$volStr"
            }
            4 -> {
                if (isTW) "非對盤：$volStr" else "非对盘：$volStr"
            }
            else -> {
                volStr
            }
        }
    }

    /**
     * A null event turns into -1, which checkX and checkY then clamp to the plot's top-left edge.
     */
    override fun move(event: MotionEvent?) {
        moveX = checkX(event?.x ?: -1f)
        moveY = checkY(event?.y ?: -1f)
    }

    /**
     * 尋找movey位置的量價資料
     */
    private fun findVolumePriceData(y : Float) : AbVolumePriceData? {
        // Inverts the linear price axis, with maxPrice at the top and minPrice at the bottom.
        // Example: max 110, min 100, height 200 and dY 50 give a price of 107.5.
        val dY = y - paddingTop
        val price = maxPrice - (dY * (maxPrice - minPrice))/realCoordinateHeight
        val size = dataList.size - 1
        // Finds the nearest price only when dataList runs from highest to lowest. Trace with
        // prices [110, 105, 100] and target 107.5: index 0 is the first match, d1 = 2.5 and d2 =
        // -2.5, and the tie returns 110. If every price is below the target, the loop returns
        // index 0.
        for (index in size downTo 0) {
            val volumePriceData = dataList[index]
            if (volumePriceData.price >= price) {
                // 如果有達到最後list前一個
                return if (index != size){
                    val d1 = volumePriceData.price - price
                    val d2 = dataList[index + 1].price - price
                    /**
                     * 尋找最接近movey的價格
                     */
                    if (Math.abs(d1) <= Math.abs(d2)) {
                        volumePriceData
                    } else {
                        dataList[index + 1]
                    }
                }else{
                    volumePriceData
                }

            } else {
                // 全部都小於該值
                if (index == 0){
                    return volumePriceData
                }
            }
        }
        return null
    }

    /**
     * 尋找movex位置的量資料
     */
    private fun findVolumeBy(x : Float) : Float {
        // Scales x's fraction of the plot width by maxVolume - minVolume. Example: x at 25% of the
        // width with a span of 800 gives 200.
        return ((x - paddingStart)/realCoordinateWidth) * (maxVolume - minVolume)
    }

    /**
     * Keeps x within the plot area, from paddingStart to paddingStart + realCoordinateWidth.
     */
    private fun checkX(x : Float) : Float {
        return when {
            x >= paddingStart + realCoordinateWidth -> {
                paddingStart + realCoordinateWidth
            }
            x < paddingStart -> {
                paddingStart.toFloat()
            }
            else -> {
                x
            }
        }
    }

    private fun checkY(y : Float) : Float {
        return when {
            y >= paddingTop + realCoordinateHeight -> {
                paddingTop + realCoordinateHeight
            }
            y < paddingTop -> {
                paddingTop.toFloat()
            }
            else -> {
                y
            }
        }
    }

    /**
     * Example: width 300 with three candles gives dw = 100, so with paddingStart 0, x = 150
     * matches slot 1 because 2 * 100 - 1 = 199 ≥ 150.
     */
    private fun findCandleKlineBeanBy(x : Float) : CandleLine.CandleLineBean? {
        val dataSize = klineDataList.size
        val dw = realCoordinateWidth/dataSize
        var data : CandleLine.CandleLineBean? = null
        for (cur in klineDataList.indices) {
            if ((cur + 1) * dw + paddingStart - 1 >= x) {
                data = klineDataList[cur]
                break
            }
        }
        // If no slot matched, x at or past the last slot's start gives the last candle and x at or
        // before the left edge gives the first.
        if (data == null && dataSize > 0) {
            data = if (x >= paddingStart + (klineDataList.size - 1)*dw){
                klineDataList[klineDataList.size - 1]
            }else if (x <= paddingStart){
                klineDataList[0]
            }else{
                data
            }
        }
        return data
    }

    /**
     * Only stores the flags; they take effect on the next draw().
     */
    fun onShowingStateChanged(line1Showing: Boolean, line2Showing: Boolean, line3Showing: Boolean, line4Showing: Boolean) {
        this.line1Showing = line1Showing
        this.line2Showing = line2Showing
        this.line3Showing = line3Showing
        this.line4Showing = line4Showing
    }

    /**
     * k線狀態控制
     */
    fun onShowingStateChangedForKline(line5Showing: Boolean) {
        this.line5Showing = line5Showing
    }

    fun setKlineDataSet(klineList : List<CandleLine.CandleLineBean> ){
        this.klineDataList.clear()
        this.klineDataList.addAll(klineList)
    }

    /**
     * 设置量价图手指点击的点在价格上的数据展示
     * @param data 要显示的量价数据
     * @param vol 量价量能图X轴的数据
     */
    fun setVolumePriceDataClicked(data: AbVolumePriceData?, vol : Long){
        // Ignored for null data or an empty list. The inherited calculateXY returns coordinates
        // relative to the plot, so the padding is added here to get canvas positions.
        if (data == null || dataList.isEmpty()) return
        val calculateXY = calculateXY(data.price.toFloat(), vol)
        this.moveX = calculateXY[0] + paddingStart
        this.moveY = calculateXY[1] + paddingTop
        setShow(true)
    }

    /**
     * Keeps the textSize property and the paint in step.
     */
    fun setPaintTextSize(textSize: Float) {
        this.textSize = textSize
        textPaint.textSize = textSize
    }

    /**
     * 设置右侧是否是无坐标系
     */
    fun setIsNoPriceCoordinate(isNoPriceCoordinate: Boolean = false) {
        this.isNoPriceCoordinate = isNoPriceCoordinate
    }

    /**
     * The crosshair uses no visible-point window, so these overrides return 0 or do nothing.
     */
    override fun getDefaultShowPointNumbers(): Int {
        return 0
    }

    override fun getDrawPointIndex(): Int {
        return 0
    }

    override fun setDefaultShowPointNumbers(showPointNumbers: Int) {
    }

    override fun setDrawPointIndex(drawPointIndex: Int) {
    }

    companion object {
        const val TAG = "VolumePriceCross"
    }
}
