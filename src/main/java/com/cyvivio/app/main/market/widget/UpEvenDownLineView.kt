/*
 * Draws a time chart with two filled broken lines over an optional axis grid: one line for each
 * record's rasieLimit and one for its fallLimit. initLine styles both lines when the view is
 * built, and onSizeChanged passes the view's size to them. setupCoordinates creates the grid and
 * gives the grid and lines the same margins. setDataList then scales the lines and the grid labels
 * to one shared maximum and requests a redraw. setupCoordinates reads width and height, so it
 * needs a laid-out view, and it must run before setDataList, because axis labels are only built
 * once the grid exists.
 */
package com.cyvivio.app.main.market.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.util.AttributeSet
import android.view.View

import com.cyvivio.R
import com.cyvivio.app.main.market.chart.adapter.BigChartOneDayScaleAdapter
import com.cyvivio.app.main.market.chart.utils.ChartUtils
import com.cyvivio.app.main.market.chart.widget.chartview.BrokenLine
import com.cyvivio.app.main.market.chart.widget.chartview.Coordinates
import com.cyvivio.app.main.market.entity.UpEvenDown
import com.velvono.util.DateTimeUtils
import com.velvono.util.LogUtils
import com.velvono.util.UIUtils

import kotlin.math.ceil
import kotlin.math.max

/**
 * 涨跌平图表。
 */
class UpEvenDownLineView : View {
    /**
     * Holds the rasieLimit series. It is created in initLine, so it is non-null once any
     * constructor has run.
     */
    private var upLine: BrokenLine? = null
    private var downLine: BrokenLine? = null
    /**
     * Stays null until setupCoordinates runs. Until then onDraw draws only the two lines.
     */
    private var coordinates: Coordinates? = null

    constructor(cn: Context) : super(cn) {
        initLine()
    }

    constructor(cn: Context, attributeSet: AttributeSet) : super(cn, attributeSet) {
        initLine()
    }

    constructor(cn: Context, attributeSet: AttributeSet, defStyle: Int) : super(
        cn,
        attributeSet,
        defStyle
    ) {
        initLine()
    }

    private fun initLine() {
        val upColor = UIUtils.getColorByAttr(context, R.attr.up_color)
        val downColor = UIUtils.getColorByAttr(context, R.attr.down_color)
        val upColorEnd = UIUtils.getColorByAttr(context, R.attr.hy_chart_up_end_color)
        val downColorEnd = UIUtils.getColorByAttr(context, R.attr.hy_chart_down_end_color)
        upLine = BrokenLine().apply {
            lineColor = upColor
            isFill = true
            isShow = true
            drawPointIndex = 0
            setLineStrokeWidth(3.5f)
            setCalculateDataExtremum(false)
            // When the end-color attribute lookup returns -1, a fixed end color is used for the
            // fill instead.
            setLineFillColor(upColor, if (upColorEnd == -1) Color.parseColor("#FFF4F4") else upColorEnd, 125)
        }
        downLine = BrokenLine().apply {
            lineColor = downColor
            isFill = true
            isShow = true
            drawPointIndex = 0
            setLineStrokeWidth(3.5f)
            setCalculateDataExtremum(false)
            setLineFillColor(downColor, if (downColorEnd == -1) Color.parseColor("#F7FFF7") else downColorEnd, 125)
        }
        // This copies the view's own vertical padding at construction. setupCoordinates later
        // replaces it with the axis margins.
        upLine!!.setPadding(0, paddingTop, 0, paddingBottom)
        downLine!!.setPadding(0, paddingTop, 0, paddingBottom)
    }

    /**
     * Only the lines are resized here. The grid takes its size once, when setupCoordinates creates
     * it, so a later size change does not resize the grid.
     */
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        upLine?.apply {
            setCoordinateWidth(w.toFloat())
            setCoordinateHeight(h.toFloat())
        }
        downLine?.apply {
            setCoordinateWidth(w.toFloat())
            setCoordinateHeight(h.toFloat())
        }
        LogUtils.DEBUG.d("UpEvenDown", "w=$w, h=$h")
    }

    override fun onDraw(canvas: Canvas) {
        // The grid is painted before the lines, so the lines appear on top of it.
        super.onDraw(canvas)
        coordinates?.apply {
            draw(canvas)
            if (isShow) {
                drawText(canvas)
            }
        }
        upLine?.draw(canvas)
        downLine?.draw(canvas)
    }

    /**
     * Both the grid and the lines get a 22 dp left and bottom margin, so the lines plot inside the
     * same area the grid frames.
     */
    fun setupCoordinates() {
        val paddingBottom = UIUtils.dp2px(context, 22f)
        val paddingLeft = UIUtils.dp2px(context, 22f)


        coordinates = Coordinates(context).apply {
            setCoordinateHeight(height.toFloat())
            setCoordinateWidth(width.toFloat())
            setPadding(paddingLeft, 0, 0, paddingBottom)
        }
        upLine?.setPadding(paddingLeft, 0, 0, paddingBottom)
        downLine?.setPadding(paddingLeft, 0, 0, paddingBottom)

    }

    /**
     * @param dataList  -> UpEvenDown
     * @param lineCount -> 表示对应的坐标轴的长度
     */
    fun setDataList(dataList: List<UpEvenDown>?, lineCount: Int) {
        // Null or empty input returns early, and the lines keep their previous data.
        if (dataList.isNullOrEmpty()) {
            return
        }
        val ups = ArrayList<String>(dataList.size)
        val downs = ArrayList<String>(dataList.size)
        // 最大值
        var newMax = Int.MIN_VALUE
        dataList.forEach { data ->
            newMax = max(newMax, data.rasieLimit + data.fallLimit)
            ups.add(data.rasieLimit.toString())
            downs.add(data.fallLimit.toString())
        }
        val newMax2 = if (newMax == Int.MIN_VALUE) 0f else ceil(newMax.toFloat() / 20) * 20
        coordinates?.also {
            val timeList2 = ArrayList<String>()
            dataList.forEach {
                // Record times are in seconds, so they are multiplied to milliseconds and
                // formatted as HH:mm, giving one label per record.
                val time = DateTimeUtils.getTime(it.time * 1000L, "HH:mm")
                timeList2.add(time)
            }
            updateCoordinates(newMax, timeList2)
        }
        // Both lines share the range 0 to newMax2. lineCount is passed as the axis length,
        // separately from the number of records.
        upLine?.setAllMaxMinValue(newMax2, 0f, lineCount)
        downLine?.setAllMaxMinValue(newMax2, 0f, lineCount)
        upLine?.dataList = ups
        downLine?.dataList = downs
        // postInvalidate requests the redraw, and unlike invalidate it may be called from any
        // thread.
        postInvalidate()
        LogUtils.DEBUG.d(
            "UpEvenDown", "newMax=$newMax2, size=$lineCount, ups=$ups,\n" +
                " downs=$downs"
        )
    }

    private fun updateCoordinates(maxValue: Int, timeList: List<String>) {
        val yLeftList = ArrayList<String>()
        // This rounds the maximum up to a multiple of twenty and splits it into four integer
        // steps, as setDataList scales the lines. For example, 42 becomes 60 with step 15, giving
        // labels 0, 15, 30, 45 and 60. With 0 every label is 0.
        val maxPrice = ceil(maxValue.toFloat() / 20).toInt() * 20
        val minPrice = 0
        val avg = (maxPrice - minPrice) / 4
        for (i in 0 until 5) {
            val value = minPrice + avg * i
            yLeftList.add(value.toString())
        }

        val longitudeNum = 5
        val scaleAdapter = object : BigChartOneDayScaleAdapter(1, 0, 2) {

            override fun getOtherIndexTime(scaleIndex: Int): String {
                val len = timeList.size
                // The three middle time labels sit at multiples of size/4. For 9 times, lon is 2,
                // so labels come from indexes 2, 4 and 6. With fewer than 4 times, lon is 0 and
                // all three show timeList[0].
                val lon = if (longitudeNum > 1) len / (longitudeNum - 1) else 0
                var otherIndexTime = ""
                if (scaleIndex == 1 || scaleIndex == 2 || scaleIndex == 3) {
                    if (scaleIndex * lon < len) {
                        otherIndexTime = timeList[scaleIndex * lon]
                    }
                }
                return otherIndexTime
            }

            override fun getTime(first: Boolean): String {
                // The first bottom label comes from the base adapter. The last one is the time of
                // the final record, which always exists because setDataList returns early on empty
                // input.
                return if (first) {
                    super.getTime(first)
                } else timeList.last()
            }

            /**
             * 左侧坐标轴显示值设置
             */
            override fun getYLeftScaleString(
                dataList: List<*>?, drawPointIndex: Int, showPointNums: Int,
                scaleIndex: Int, totalYScaleNum: Int
            ): String {
                // The labels are built from 0 upward, so reversing them puts the maximum at scale
                // index 0.
                return yLeftList.asReversed()[scaleIndex]
            }
        }
        scaleAdapter.left = yLeftList
        coordinates?.apply {
            coordinateScaleAdapter = scaleAdapter
            longitudeNums = 5
            latitudeNums = 5
            val lineColor =
                ChartUtils.getColorByAttr(context, R.attr.market_stock_detail_chart_coordinate)
            val bottomTextColor =
                ChartUtils.getColorByAttr(context, R.attr.hy_chart_time_text)
            setLongitudeLineColor(lineColor)
            setLatitudeLineColor(lineColor)
            setBottomTextColor(bottomTextColor)
            isShow = true
            isAxisOnly = true
        }
    }


}
