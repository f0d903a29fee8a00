/*
 * Draws a grid chart of per-day buy and sell counts with a price curve over it, and shows a
 * crosshair with a popup while the user touches it. Callers pass counts to setDataList and prices
 * to setPriceDataList. Each computes a vertical scale, keeps a copy of its list for labels and the
 * popup, and hands the list and scale to one of the three line objects. onSizeChanged forwards the
 * view size to those lines, and onDraw paints the grid and labels, then the buy, sell and price
 * lines, then the crosshair. Touch events only record the pointer and toggle isCrossShown;
 * drawCrossLine turns that position into one column index shared by all three lines.
 */
package com.cyvivio.app.main.market.feature.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

import com.cyvivio.R
import com.cyvivio.app.main.market.feature.entity.BtBuySellCount
import com.velvono.util.NumberUtils
import com.velvono.util.QuoteUtils
import com.velvono.util.UIUtils

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.math.max

/**
 * 经纪商买卖笔数追踪图
 */
class BtEntrustBuySellView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    /**
     * Stroke paint for the grid lines; all three paints share initPaint's 1.2dp stroke and 14sp
     * text size.
     */
    private val linePaint = Paint().apply {
        initPaint(this, UIUtils.getColorByAttr(context, R.attr.broker_tracking_line_xy_line))
    }

    /**
     * Axis label paint, switched to FILL after initPaint so text is filled rather than outlined.
     */
    private val textPaint = Paint().apply {
        initPaint(this, UIUtils.getColorByAttr(context, R.attr.broker_tracking_line_xy_text))
        style = Paint.Style.FILL

    }

    /**
     * One paint is reused for the crosshair line, popup box, legend dots and popup text, and
     * drawCrossLine resets its style and color before each of these.
     */
    private val crossLinePaint = Paint().apply {
        initPaint(this, UIUtils.getColorByAttr(context, R.attr.broker_tracking_line_cross_bg))
    }

    /**
     * Number of grid columns across the plot; setDayCount sets it, and it is not tied to how many
     * entries dataList holds.
     */
    private var dayCount = 5
    /**
     * Full view size, 0 until the first onSizeChanged; drawing subtracts padding from these to get
     * the plot edges.
     */
    private var realWidth = 0
    private var realHeight = 0

    /**
     * 显示纵轴最大值
     */
    private var maxCount = 0

    /**
     * 纵轴最大值
     */
    private var maxPrice = 0f

    /**
     * 纵轴最小值
     */
    private var minPrice = 0f

    /**
     * Counts and prices are matched by index: entry i of each list belongs to grid column i.
     */
    private val dataList = ArrayList<BtBuySellCount>()
    private val priceDataList = ArrayList<Float>()

    private var buyLine: BtEntrustBuySellLine? = null
    private var sellLine: BtEntrustBuySellLine? = null
    private var priceLine: BtPriceCurveLine? = null

    /**
     * 是否加载中
     */
    private var isLoading = false

    init {

        buyLine = BtEntrustBuySellLine(
            UIUtils.getColorByAttr(context, R.attr.broker_tracking_line_buy),
            true
        )
        sellLine = BtEntrustBuySellLine(
            UIUtils.getColorByAttr(context, R.attr.broker_tracking_line_sell),
            false
        )
        priceLine = BtPriceCurveLine(UIUtils.getColorByAttr(context, R.attr.broker_tracking_line_price))
        // The lines get the padding values read at construction and combine them with the full
        // view size from onSizeChanged.
        buyLine!!.setPadding(paddingStart, paddingTop, paddingEnd, paddingBottom)
        sellLine!!.setPadding(paddingStart, paddingTop, paddingEnd, paddingBottom)
        priceLine!!.setPadding(paddingStart, paddingTop, paddingEnd, paddingBottom)
        buyLine!!.setShow(true)
        sellLine!!.setShow(true)
        priceLine!!.setShow(true)
    }

    private fun initPaint(paint: Paint, color: Int) {
        paint.apply {
            style = Paint.Style.STROKE
            isAntiAlias = true
            strokeWidth = UIUtils.dp2px(context, 1.2f).toFloat()
            textSize = UIUtils.sp2px(context, 14f).toFloat()
            this.color = color
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        realWidth = w
        realHeight = h
        buyLine!!.setCoordinateWidth(w.toFloat())
        buyLine!!.setCoordinateHeight(h.toFloat())

        sellLine!!.setCoordinateWidth(w.toFloat())
        sellLine!!.setCoordinateHeight(h.toFloat())

        priceLine!!.setCoordinateWidth(w.toFloat())
        priceLine!!.setCoordinateHeight(h.toFloat())
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // The grid is painted first so the three curves and the crosshair lie on top of it.
        drawCoordinate(canvas)
        // 画买单线
        buyLine!!.draw(canvas)
        // 画卖单线
        sellLine!!.draw(canvas)
        // 画价格线
        priceLine!!.draw(canvas)
        /** 按下时的指针线 */
        drawCrossLine(canvas)
    }

    // 点击的位置
    private var moveX = 0f
    private var moveY = 0f

    // 当前是否点击
    private var isCrossShown = false
    /**
     * Returns true so the view keeps getting MOVE and UP after DOWN; a null event changes no state
     * and only redraws.
     */
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        if (isLoading){
            super.onTouchEvent(event)
        }
        val action = event?.action
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
            // Only the first pointer is tracked, and the raw position is clamped later in
            // formatMoveXY.
            moveX = event?.getX(0) ?: 0f
            moveY = event?.getY(0) ?: 0f
            isCrossShown = true
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            isCrossShown = false
            // -1 clears the highlighted column in each line until the next touch sets it again.
            priceLine!!.setSelectedPosition(-1)
            buyLine!!.setSelectedPosition(-1)
            sellLine!!.setSelectedPosition(-1)
        }

        invalidate()
        return true
    }


    /**
     * Only redraws; data and scales are kept, so columns beyond dataList.size are drawn without
     * dates.
     */
    fun setDayCount(dayCount: Int) {
        this.dayCount = dayCount
        invalidate()
    }

    fun setDataList(list: List<BtBuySellCount>) {
        // The scale top starts as the largest buy or sell count over all days; an empty list gives
        // 0.
        maxCount = list.fold(0) { acc, buySellCount ->
            max(acc, max(buySellCount.buy_count, buySellCount.sell_count))
        }
        // Adds 10% headroom, rounded: a peak of 20 gives 20*1.1+0.5 = 22.5, so 22. The floor of 12
        // keeps each of the six grid bands at least 2 counts tall, so a peak of 5 still shows
        // 0..12.
        maxCount = (maxCount * 1.1f + 0.5f).toInt()
        if (maxCount <=12){
            maxCount = 12
        }
        dataList.clear()
        dataList.addAll(list)
        // Both count lines share the same 0..maxCount scale, so buy and sell heights compare
        // directly.
        buyLine!!.setDataList(list, maxCount.toFloat(), 0f, 0, 0)
        sellLine!!.setDataList(list, maxCount.toFloat(), 0f, 0, 0)
        postInvalidate()
    }

    fun setPriceDataList(list: List<Float>) {
        // The price top is the largest price plus 5%, e.g. prices 8 and 10 give 10.5; because the
        // fold starts at 0, an empty or all-negative list gives 0, which hides the price labels in
        // drawCoordinate.
        maxPrice = list.fold(0f) { max, price: Float ->
            max(max, price)
        } * 1.05f
        minPrice = list.fold(Float.MAX_VALUE) { min, price: Float ->
            NumberUtils.min(min, price)
        }

        // The price axis bottom is always 0, so with the example above the price scale spans
        // 0..10.5.
        minPrice = 0f
        priceDataList.clear()
        priceDataList.addAll(list)
        priceLine!!.setDataList(list, maxPrice, minPrice, 0, 0)
        postInvalidate()
    }

    /**
     * The locals width and height are the right and bottom plot edges in view coordinates, not
     * sizes.
     */
    private fun drawCoordinate(canvas: Canvas?) {
        val paddingTop: Float = paddingTop.toFloat()
        val paddingStart: Float = paddingStart.toFloat()
        val width = realWidth - paddingEnd * 1.0f
        val height = realHeight - paddingBottom * 1.0f

        // A single day is laid out as two columns so the x spacing never divides by xCount - 1 =
        // 0.
        val dayCountTmp = if (dayCount == 1) 2 else dayCount  // 1 按 2 处理

        //内部纵轴平分为6段
        val yCount = 6.0f
        val yAvg = (height - paddingTop) * 1.0f / yCount //每一段的 y 值
        val textHeight: Float = UIUtils.getPaintHeight(textPaint)
        val maxCount = this.maxCount * 1.0f / yCount //每一段的 笔数 值
        val xAxisSpace = UIUtils.dp2px(context, 2f)  // 刻度文字与轴线的间距
        // 绘制日期（x轴 ）
        when (dayCount) {
            5, 1, 10 -> {
                /** 5、1、10 的情况均分，每个点都绘制日期 */
                val xCount = dayCountTmp

                // Columns include both edges: with dayCount 5 and a 400px plot, xAvg is 100 and
                // lines fall at 0, 100, 200, 300 and 400 from paddingStart.
                val xAvg =
                    (width - paddingStart) * 1.0f / (xCount - 1) //每段的x值

                for (index in 0 until xCount) {
                    val x = paddingStart + index * xAvg
                    canvas?.drawLine(x, paddingTop, x, height, linePaint)
                    drawBottomDate(canvas, index, x, height)
                }
            }
            else -> {
                // 其余情况只在首个和偶数位置绘制日期
                val xCount = dayCountTmp
                // With dayCount 20, lines appear at columns 0, 2 … 18 plus the right edge for
                // column 19; the last-column branch is tested before the even test, so that column
                // never gets a date.
                val xAvg = (width - paddingStart) * 1.0f / (xCount - 1) //每段的x值
                for (index in 0 until xCount) {
                    if (index == 0) {
                        canvas?.drawLine(paddingStart, paddingTop, paddingStart, height, linePaint)
                        drawBottomDate(canvas, 0, paddingStart, height)
                    } else if (index == xCount - 1) {
                        canvas?.drawLine(width, paddingTop, width, height, linePaint)
                    } else if (index % 2 == 0){
                        val x = paddingStart + index * xAvg
                        canvas?.drawLine(x, paddingTop, x, height, linePaint)
                        drawBottomDate(canvas, index, x, height)
                    }
                }
            }
        }
        /**
         * 绘制纵轴
         */
        for (index in 0..yCount.toInt()) {
            // Seven horizontal lines (index 0..6) split the plot into six bands, with index 0 at
            // the top.
            val y = paddingTop + index * yAvg
            val textY = y + textHeight / 2
            canvas?.drawLine(paddingStart, y, width, y, linePaint)

            /** 刻度值*/
            val maxCountText  = if (index == 0) this.maxCount.toString() else if (index == yCount.toInt()) "0" else ((this.maxCount - maxCount * index).toInt()).toString()
            // Labels step down by maxCount/6, held in the local maxCount: with 22, index 1 shows
            // (22 - 3.67).toInt() = 18 and index 3 shows 11. Width comes from the top label so
            // every count label starts at the same x.
            val countTextWidth = textPaint.measureText(this.maxCount.toString()) + xAxisSpace
            // If label plus gap does not fit in the left padding, it starts at the axis inside the
            // plot; otherwise it ends left of the axis, with the gap counted twice.
            val maxCountTextX = if (countTextWidth >= paddingStart) paddingStart else paddingStart - countTextWidth - xAxisSpace
            canvas?.drawText(maxCountText, maxCountTextX, textY, textPaint)

            /**价格*/
            if (maxPrice > 0){
                // Same six-band stepping as the counts: on a 0..10.5 scale, index 2 is 10.5 -
                // 2*1.75 = 7.0.
                val priceText = when (index) {
                    0 -> QuoteUtils.getPrice(maxPrice.toDouble(), 3)
                    yCount.toInt() -> QuoteUtils.getPrice(minPrice.toDouble(), 3)
                    else -> QuoteUtils.getPrice((maxPrice - index * ( (maxPrice - minPrice) /  yCount)).toDouble(), 3)
                }
                val priceTextWidth = textPaint.measureText(priceText) + xAxisSpace
                // A label wider than the right padding is pushed flush against the view's right
                // edge; a narrower one starts one gap right of the plot.
                val priceTextX = if (priceTextWidth >= paddingRight) realWidth - priceTextWidth else (realWidth - paddingRight + xAxisSpace).toFloat()
                canvas?.drawText(priceText, priceTextX, textY, textPaint)
            }
        }

    }

    /**
     * 绘制底部 日期
     *
     * @param canvas
     * @param index  第几个点
     * @param x      坐标
     * @param y      坐标
     */
    private fun drawBottomDate(canvas: Canvas?, index: Int, x: Float, y: Float) {

        val size = dataList.size
        // 绘制日期
        val height: Float = UIUtils.getPaintHeight(textPaint)
        // Columns without data get no date; the text is centred on x and drawn one text height
        // below the bottom axis.
        if (index < size) {
            val dateText = dataList[index].trade_day.toDate()
            val textX = x - textPaint.measureText(dateText) / 2
            canvas?.drawText(dateText, textX, y + height, textPaint)
        }
    }


    /**
     * 按下时，绘制交叉线、弹出框等
     *
     * @param canvas
     */
    private fun drawCrossLine(canvas: Canvas?) {
        // Nothing is shown without count data, even while the finger is down.
        if (isCrossShown && dataList.size > 0) {
            // Clamping first keeps the column index and popup anchor inside the plot.
            formatMoveXY()
            val showPrice = priceDataList.isNotEmpty()
            val padding = UIUtils.dp2px(context, 10f)
            val dayCountTmp = if (dayCount == 1) 2 else dayCount
            val textHeight: Float = UIUtils.getPaintHeight(crossLinePaint)
            // Integer division: the plot width is split into dayCountTmp - 1 whole-pixel segments,
            // matching drawCoordinate's columns up to rounding.
            val commonWidth = (realWidth - paddingStart - paddingEnd) / (dayCountTmp - 1) //每段的x值
            // toInt truncates, so the touch snaps to the column at or left of the finger: with
            // commonWidth 100, a touch 250px right of paddingStart picks column 2.
            val max = minOf((moveX - paddingStart) / commonWidth, (dataList.size - 1).toFloat()) //第几个
            // The index can reach dayCountTmp - 1, but is capped at the last entry of dataList,
            // because dataList is not checked against dayCount.
            val data = dataList[max.toInt()]
            // Falls back to "--" when the price list has no entry for this column.
            var priceText = getPrice(max.toInt())
            val buyText = UIUtils.getString(context, R.string.bt_line_buy) + "："+data.buy_count.toString()
            val sellText = UIUtils.getString(context, R.string.bt_line_sell) + "："+data.sell_count.toString()
            val priceNameText = UIUtils.getString(context, R.string.bt_line_price)+"："+ priceText
            // Box width is the widest row plus three paddings, leaving room for the legend dot on
            // the left.
            val textWidth = max(
                crossLinePaint.measureText(buyText),
                crossLinePaint.measureText(sellText),
                crossLinePaint.measureText(priceNameText)
            ) + padding * 3
            // With price data the box holds four text rows and five paddings; otherwise three rows
            // and four paddings.
            val textHeightAll = if (showPrice) textHeight * 4 + padding * 5 else textHeight * 3 +  padding * 4
            var pointY = moveY
            val finalPointX: Float
            // View.width is the full view width, so the box flips sides around the view's centre,
            // not the plot's.
            if (moveX > width / 2) { // 点击的点x值超过宽度的一半，则显示在点击点左侧，否则右侧
                finalPointX = moveX - textWidth - padding * 3
                // A box that would pass the plot bottom is lifted so its bottom sits on it; since
                // formatMoveXY already clamped moveY, the top branch only matches when moveY
                // equals paddingTop.
                if (this.moveY + textHeightAll > realHeight - paddingBottom) {
                    pointY = realHeight - paddingBottom - textHeightAll
                } else if (this.moveY <= paddingTop) {
                    pointY = paddingTop.toFloat()
                }
            } else {
                finalPointX = moveX + padding * 3
                if (this.moveY + textHeightAll > realHeight - paddingBottom) {
                    pointY = realHeight - paddingBottom - textHeightAll
                } else if (this.moveY <= paddingTop) {
                    pointY = paddingTop.toFloat()
                }
            }
            val finalPointY = pointY

            val index = max.toInt()
            // This local moveX hides the field, so the vertical line is drawn at the snapped
            // column, not at the raw touch.
            val moveX = paddingStart + index * commonWidth
            crossLinePaint.style = Paint.Style.STROKE
            crossLinePaint.color =
                UIUtils.getColorByAttr(context, R.attr.broker_tracking_line_cross_line)
            canvas?.drawLine(
                moveX.toFloat(),
                paddingTop.toFloat(),
                moveX.toFloat(),
                (realHeight - paddingBottom).toFloat(),
                crossLinePaint
            )
            // The curves were drawn earlier in this onDraw pass, so this selection reaches them on
            // their next draw, which each touch move triggers through invalidate.
            priceLine!!.setSelectedPosition(max.toInt())
            buyLine!!.setSelectedPosition(max.toInt())
            sellLine!!.setSelectedPosition(max.toInt())
            // 绘制弹出框
            crossLinePaint.style = Paint.Style.FILL
            crossLinePaint.color =
                UIUtils.getColorByAttr(context, R.attr.broker_tracking_line_cross_bg)
            // FILL was set just before, so the box, dots and text are all filled; only the color
            // changes between them.
            val radius = UIUtils.dp2px(context, 4f).toFloat()
            canvas?.drawRoundRect(
                finalPointX,
                finalPointY,
                finalPointX + textWidth,
                finalPointY + textHeightAll,
                radius,
                radius,
                crossLinePaint
            )
            // 弹出框内各行文案的纵坐标
            val dateY = finalPointY + padding + textHeight
            // Row k's baseline sits k paddings plus k text heights below the box top, matching the
            // height computed above.
            val buyY = finalPointY + padding * 2 + textHeight * 2
            val sellY = finalPointY + padding * 3 + textHeight * 3
            val priceY = finalPointY + padding * 4 + textHeight * 4
            val circleRadius = UIUtils.dp2px(context, 5f).toFloat()
            // 绘制小圈 买笔数
            crossLinePaint.let {
                it.color = buyLine!!.lineColor
                // Each dot is centred one diameter in from the box's left edge and raised a third
                // of the text height to sit beside its row's text.
                canvas?.drawCircle(
                    finalPointX + 2 * circleRadius,
                    buyY - textHeight / 3f,
                    circleRadius,
                    it
                )
            }
            // 绘制小圈 卖笔数
            crossLinePaint.let {
                it.color = sellLine!!.lineColor
                canvas?.drawCircle(
                    finalPointX + 2 * circleRadius,
                    sellY - textHeight / 3f,
                    circleRadius,
                    it
                )
            }
            // 绘制小圈 价格
            crossLinePaint.let {
                it.color = priceLine!!.lineColor
                canvas?.drawCircle(
                    finalPointX + 2 * circleRadius,
                    priceY - textHeight / 3f,
                    circleRadius,
                    it
                )
            }
            //绘制文案
            crossLinePaint.color =
                UIUtils.getColorByAttr(context, R.attr.broker_tracking_line_cross_text)
            // The date row shows trade_day as given, unlike the month-day form under the axis.
            canvas?.drawText(
                data.trade_day,
                finalPointX + 2 * circleRadius,
                dateY,
                crossLinePaint
            )
            // Value rows start two diameters in, to the right of their dots.
            canvas?.drawText(
                buyText,
                finalPointX + 4 * circleRadius,
                buyY,
                crossLinePaint
            )
            canvas?.drawText(
                sellText,
                finalPointX + 4 * circleRadius,
                sellY,
                crossLinePaint
            )
            canvas?.drawText(
                priceNameText,
                finalPointX + 4 * circleRadius,
                priceY,
                crossLinePaint
            )
        }
    }


    // 获取指定位置的价格文案
    private fun getPrice(position: Int): String {
        // Gives "--" for negative positions and positions past the end of the price list.
        return if (priceDataList.size > position && position >= 0) {
            QuoteUtils.getPrice(priceDataList[position].toDouble(), 3)
        } else {
            "--"
        }
    }

    private fun max(a: Float, b: Float, c: Float): Float {
        return max(max(a, b), c)
    }

    /**
     * 校正moveX,moveY
     */
    private fun formatMoveXY() {
        // Keeps the touch point within the plot rectangle on both axes.
        if (moveX <= paddingStart) {
            moveX = paddingStart.toFloat()
        }
        if (moveX >= (realWidth - paddingEnd)) {
            moveX = realWidth.toFloat() - paddingEnd
        }

        if (moveY <= paddingTop) {
            moveY = paddingTop.toFloat()
        }
        if (moveY >= (realHeight - paddingBottom)) {
            moveY = realHeight.toFloat() - paddingBottom
        }
    }


    /**
     * yyyy-MM-dd 转 MMdd
     */
    private fun String.toDate() :String{
        val formatParam = "yyyy-MM-dd"
        var time = this
        // Parses text in yyyy-MM-dd form and reformats it as month and day digits; if parsing
        // fails, the original string is returned unchanged.
        try {
            val sdf = SimpleDateFormat(formatParam, Locale.CHINA)
            val sdf2 = SimpleDateFormat("MMdd", Locale.CHINA)
            val date: Date = sdf.parse(this)!!
            time = sdf2.format(date)
        } catch (ignore: Exception) {
        }
        return time
    }

    /**
     * 是否在加载中
     */
    fun setLoading(isLoading : Boolean){
        // Stored for onTouchEvent, which then also passes events to View's own handling before its
        // crosshair logic.
        this.isLoading = isLoading
    }
}
