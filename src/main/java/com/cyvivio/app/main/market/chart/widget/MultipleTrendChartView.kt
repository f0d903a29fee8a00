/*
 * Draws several time-sharing curves on one chart, one BrokenLine per colour. setCurveColors must
 * run first, because setData draws only the curves whose colour key is also in curveDataMap.
 * setData gives each line its price list and takes one max/min across all helpers. It can widen or
 * round that range, then builds the left-scale labels and an adapter for the time axis.
 * onClickChart adds tap detection to the same chart view.
 */
package com.cyvivio.app.main.market.chart.widget

import android.content.Context
import android.graphics.DashPathEffect
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import com.cyvivio.R
import com.cyvivio.app.main.market.chart.adapter.BigChartOneDayScaleAdapter
import com.cyvivio.app.main.market.chart.helper.TrendHelper
import com.cyvivio.app.main.market.chart.utils.ChartUtils
import com.cyvivio.app.main.market.chart.widget.chartview.BrokenLine
import com.cyvivio.app.main.market.quotation.MarketUtils
import com.cyvivio.util.toRate
import com.velvono.util.DateTimeUtils
import com.velvono.util.LogUtils
import com.velvono.util.UIUtils
import java.math.BigDecimal
import java.math.RoundingMode
import kotlin.math.abs
import kotlin.math.ceil
import kotlin.math.floor

/**
 * 可曲线颜色的分时走势图
 */
class MultipleTrendChartView : ChartViewItem {
    constructor(cn: Context) : super(cn) {
        setNoTitleView()
    }

    constructor(cn: Context, attributeSet: AttributeSet) : super(cn, attributeSet, 0) {
        setNoTitleView()
    }

    constructor(
        cn: Context, attributeSet: AttributeSet,
        defStyle: Int
    ) : super(cn, attributeSet, defStyle) {
        setNoTitleView()
    }

    /**
     * A LinkedHashMap keeps insertion order, so the first colour given decides the coordinate data
     * and the point count. A repeated colour collapses into one line.
     */
    private val curveColorMap: MutableMap<Int, BrokenLine> = LinkedHashMap()

    /**
     * 左刻度显示的是百分比
     */
    var isLeftScaleShowPercent = false

    /**
     * 是否需要重新计算最大值是最小值，略大于最大值，略小于最小值
     */
    var isNeedCalculateMaxMin = false
    /**
     * Clears any earlier lines, so only these colours are drawn.
     */
    fun setCurveColors(curveColors: List<Int>) {
        curveColorMap.clear()
        for (intValue in curveColors) {
            val brokenLine = BrokenLine()
            brokenLine.isFill = false
            brokenLine.lineColor = intValue
            // Each line's own extremum is off because setData sets one shared max/min on every
            // line.
            brokenLine.setCalculateDataExtremum(false)
            brokenLine.setLineStrokeWidth(3.5f)
            brokenLine.isShow = true
            curveColorMap[intValue] = brokenLine
        }
    }

    /**
     * Divides the left-scale labels and sets the rounding step used when isNeedCalculateMaxMin is
     * on. getScaleVal treats 0 as 1.
     */
    var coordinateValScale = 1.0

    //是否画固定个数的点
    var isDrawNumberFix = true
    fun setCoordinateLinePath() {
        val dp = DashPathEffect(floatArrayOf(5f, 5f), 0.0f)
        val dp2 = DashPathEffect(floatArrayOf(5f, 5f), 0.0f)

        mChartViewImp.setNonAxisLineEffect(
            dp2,
            UIUtils.getColor(context, R.color.transparent),
            dp,
            -0x1
        )
    }

    /**
     * 图表提供最大最小拉伸倍数，默认为1，原始最大最小值大小
     */
    var maxMinScale = 1.0

    /**
     * Rebuilds the chart from scratch on each call. With isDrawNumberFix the x axis has a fixed
     * point count and fixed labels; otherwise labels come from the parsed timestamps.
     */
    fun setData(
        curveDataMap: Map<Int, TrendHelper>,
        longitudeNum: Int = 5,
        latitudeNum: Int = 7,
        market: Int = 0,
        paddingBottom: Int = 0,
        leftScaleWidth: Int = 0,
    ) {
        mChartViewImp.removeAllChildren()
        mChartViewImp.setMargin(leftScaleWidth, 0, 0, paddingBottom)
        // max starts at 0, and a missing helper adds 0.0 to both bounds. So max never drops below
        // 0, and a missing helper pulls min down to at most 0.
        var max = 0.0
        var min: Double = Double.MAX_VALUE
        val timeList: MutableList<String> = ArrayList()
        //分时时间戳集合
        var timeMills: List<Long>?
        //纵坐标数据集合
        var vals: List<String>?
        val it: Iterator<Int> = curveColorMap.keys.iterator()
        var index = 0
        var len = 0
        while (it.hasNext()) {
            val index1 = it.next()
            val brokenLine = curveColorMap[index1]
            val dataHelper = curveDataMap[index1]
            vals = dataHelper?.parseTimeSharingPrice()
            // The point count comes from the first curve and is 0 if it has no prices.
            if (index == 0) len = vals?.size ?: 0
            if (vals != null) {
                //添加折线图，第一条折线的数据同时作为坐标的数据集合
                brokenLine?.dataList = vals
                brokenLine?.drawPointIndex = 0
                mChartViewImp.addChild(brokenLine)
                if (index == 0) {
                    mChartViewImp.setCoordinateDataList(vals)
                }
            }
            max = max.coerceAtLeast(dataHelper?.maxPrice ?: 0.0)
            min = min.coerceAtMost(dataHelper?.minPrice ?: 0.0)
            //x轴为时间戳
            if (!isDrawNumberFix && timeList.isEmpty()) {
                val zoneMills = MarketUtils.getTimeZone(context, market).toLong() * 3600 * 1000
                timeMills = dataHelper?.parseTimeSharingTimeMills()
                if (timeMills != null) {
                    for (mill in timeMills) {
                        val data = DateTimeUtils.getTime(mill + zoneMills)
                        timeList.add(DateTimeUtils.formatDate(data, "yyyy-M-d H:m:s", "HH:mm"))
                    }
                }
            }
            index++

            if (maxMinScale > 1 && !it.hasNext()) {
                val centerValue = (max + min) / 2
                val scaleData = (max - min) / 2 * maxMinScale
                max = centerValue + scaleData  //最大值扩大尺度
                min = centerValue - scaleData //最小值扩大尺度
                LogUtils.DEBUG.e("north_flow_in", "重新计算的最大最小值=[max=${max}, min=${min}]");
            }
        }

        //计算最大值与最小值
        var maxResult = max
        var minResult = min
        // This is the step between latitude lines. Rounding example with max 137, min 12,
        // latitudeNum 7 and coordinateValScale 1: the step 17.86 becomes 20, min becomes 10, and
        // max becomes 10 + 7 × 20 = 150.
        var mResultValue = (maxResult - minResult) / latitudeNum
        //设置成略大于最大值，略小于最小值
        if (isNeedCalculateMaxMin) {
            mResultValue = ceil(mResultValue / (10 * coordinateValScale)) * (10 * coordinateValScale)
            minResult = floor(minResult / (10 * coordinateValScale)) * (10 * coordinateValScale)
            maxResult = minResult + latitudeNum * mResultValue
        }
        val info = MarketUtils.get(market)
        if (isDrawNumberFix) {
            // The fixed mode uses the market's line count, or 240 if there is no market info.
            len = info?.lineCount ?: 240
        }
        for (intValue in curveColorMap.keys) {
            curveColorMap[intValue]?.marginRightScale = 0
            curveColorMap[intValue]?.setAllMaxMinValue(maxResult.toFloat(), minResult.toFloat(), len)
        }

        val lefList: MutableList<String> = ArrayList()
        // The labels go from the bottom up. latitudeNum labels start at minResult, so the top
        // label is minResult + (latitudeNum − 1) × step, not maxResult.
        for (i in 0 until latitudeNum) {
            val cVal = minResult + i * mResultValue
            LogUtils.DEBUG.e("north_flow_in", "cVal=$cVal");
            val s = if (cVal == Double.POSITIVE_INFINITY || cVal == Double.NEGATIVE_INFINITY
                || cVal == Double.MAX_VALUE || cVal == Double.MIN_VALUE || cVal == Double.NaN) {
                ""
            } else {
                getScaleVal(cVal)
            }
            lefList.add(s)
        }
        LogUtils.DEBUG.e("north_flow_in", "leftScaleList=$lefList");
        val scaleAdapter: BigChartOneDayScaleAdapter = object : BigChartOneDayScaleAdapter(marketId, 0, 2) {
            override fun getOtherIndexTime(index: Int): String {
                var time = ""
                // 走势图横坐标的时间
                when (index) {
                    // In timestamp mode, label k is timeList[k × (size / (longitudeNum − 1))]. For
                    // example, 241 times and longitudeNum 5 give 60, so k = 2 reads timeList[120].
                    // An index out of range gives "". Indexes other than 1–3 also give "".
                    1 -> {
                        if (!isDrawNumberFix) {
                            val len = timeList.size
                            val itv = if (longitudeNum > 1) len / (longitudeNum - 1) else 0
                            val idx = index * itv
                            if (idx < len) {
                                time = timeList[idx]
                            }
                            return time
                        }
                        time = "10:30"
                    }
                    2 -> {
                        if (!isDrawNumberFix) {
                            val len = timeList.size
                            val itv = if (longitudeNum > 1) len / (longitudeNum - 1) else 0
                            val idx = index * itv
                            if (idx < len) {
                                time = timeList[idx]
                            }
                            return time
                        }
                        time = "11:30"
                    }
                    3 -> {
                        if (!isDrawNumberFix) {
                            val len = timeList.size
                            val itv = if (longitudeNum > 1) len / (longitudeNum - 1) else 0
                            val idx = index * itv
                            if (idx < len) {
                                time = timeList[idx]
                            }
                            return time
                        }
                        time = "14:00"
                    }
                }
                return time
            }

            // The start label always comes from the base adapter. In timestamp mode the end label
            // is the last timestamp.
            override fun getTime(isStart: Boolean): String {
                return if (isStart || isDrawNumberFix) {
                    super.getTime(isStart)
                } else {
                    // Empty if no timestamps were parsed, since timeList is empty.
                    timeList.lastOrNull() ?: ""
                }
            }

            override fun getYLeftScaleString(dataList: List<Any?>?, drawPointIndex: Int, showPointNums: Int, index: Int, totalNum: Int): String {
                // lefList runs from the bottom up, so index 0 here reads its last and largest
                // label.
                return lefList.asReversed()[index]
            }
        }
        scaleAdapter.setLeft(lefList)

        mChartViewImp.needChangeYLeftScaleColor(false)
        mChartViewImp.setCoordinateLongitudeNum(longitudeNum)
        mChartViewImp.setCoordinateLatitudeNum(latitudeNum)
        mChartViewImp.setCoordinateScaleAdapter(scaleAdapter)
        mChartViewImp.setCoordinateLineColor(
            ChartUtils.getColorByAttr(
                mChartViewImp.context,
                R.attr.market_stock_detail_chart_coordinate
            )
        )
    }

    /**
     * Infinite or NaN input gives "". The percent mode uses toRate. Otherwise the value is divided
     * by coordinateValScale and rounded HALF_UP to dec places; for example, 12345.678 with scale
     * 1000 and dec 2 gives "12.35".
     */
    private fun getScaleVal(input: Double): String {
        return if (input.isInfinite() || input.isNaN()) {
            ""
        } else if (isLeftScaleShowPercent) {
            input.toRate()
        } else {
            val mt = BigDecimal(input / if (coordinateValScale == 0.0) 1.0 else coordinateValScale)
            mt.setScale(dec, RoundingMode.HALF_UP).toString()
        }
    }

    private var isChartClickDown = false
    private var downX: Float = 0f
    private var downY: Float = 0f
    /**
     * A tap is a down then an up within 10 px on both axes. This sets the touch listener of
     * mChartViewImp, replacing any earlier one.
     */
    fun onClickChart(click: () -> Unit) {
        mChartViewImp.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(view: View, event: MotionEvent): Boolean {
                when (event.action) {
                    MotionEvent.ACTION_DOWN -> {
                        isChartClickDown = true
                        downX = event.rawX
                        downY = event.rawY
                    }

                    MotionEvent.ACTION_UP -> {
                        // 如果按下时X坐标Y坐标与抬起时的相差不大的话，就认为是点击事件
                        if (isChartClickDown && abs(downX - event.rawX) < 10 && abs(
                                downY - event.rawY
                            ) < 10
                        ) {
                            click()
                            isChartClickDown = false
                        }
                        // Every up is consumed, whether or not it counted as a tap. Other events
                        // return false.
                        return true
                    }

                    else -> {
                        // Moving 10 px or more on either axis cancels the pending tap, even if the
                        // finger returns.
                        if (abs(downX - event.rawX) >= 10 || abs(downY - event.rawY) >= 10) {
                            isChartClickDown = false
                        }
                    }
                }
                return false
            }
        })
    }

}
