/*
 * Holds the data list and the value and volume bounds for a chart layer, and turns a value into a
 * vertical position inside the drawing area. It also computes cubic Bezier control points for a
 * smooth curve through a list of points. The axis and data-value setter overrides all rewrite
 * maxPrice or minPrice, so calculateXY scales by whichever bound was written last. Subclasses
 * build point and value lists and then pass them to calculateControlPoint.
 */
package com.cyvivio.app.main.market.feature.widget

import android.graphics.PointF

import com.cyvivio.app.main.market.chart.widget.chartview.BaseViewContainer

import java.util.concurrent.CopyOnWriteArrayList

open class AbsVolumePrice<T> : BaseViewContainer() {

    /**
     * With the default value, points 100 px apart get control points 35 px to either side of each
     * point.
     */
    companion object {
        /**
         * 贝塞尔曲线的平滑度，即控制点与相邻点x坐标差的系数
         */
        const val SMOOTHNESS = 0.35f
    }


    //最高价格
    protected var maxPrice = 0f

    //最低价格
    protected var minPrice = 0f

    //成交量
    protected var maxVolume = 0L
    protected var minVolume = 0L

    //代表数据
    protected var dataList = CopyOnWriteArrayList<T>()

    /**
     * A null list keeps the current items, and a non-null list replaces them; minVolume defaults
     * to 0.
     */
    fun setDataList(
            newDataList: List<T>?,
            maxPrice: Float,
            minPrice: Float,
            maxVolume: Long,
            minVolume: Long = 0
    ) {
        newDataList?.let {
            dataList.clear()
            dataList.addAll(it)
        }

        this.maxVolume = maxVolume
        this.minVolume = minVolume
        setMaxMinPrice(maxPrice, minPrice)
    }


    /**
     * Assigns the fields and then calls the four overrides, each of which writes the same values
     * again, so maxPrice and minPrice end up as given.
     */
    fun setMaxMinPrice(maxPrice: Float, minPrice: Float) {
        this.maxPrice = maxPrice
        this.minPrice = minPrice
        setYMax(maxPrice)
        setYMin(minPrice)
        setMaxDataValue(maxPrice)
        setMinDataValue(minPrice)
    }


    /**
     * 计算点的坐标
     * @param price 点Y的高度
     * @param volume 成交量
     */
    fun calculateXY(
            price: Float,
            volume: Long
    ): Array<Float> {
        val result = Array(2) { 0f }
        result[0] = 0f
        result[1] = 0f
        val viewHeight = realCoordinateHeight
        val viewWidth = realCoordinateWidth
        // The fraction is measured down from the top. With max 100, min 0 and price 25, percent is
        // 0.75, so on an area 200 px high y is 150. Values outside the bounds land outside the
        // area.
        val percent = (maxPrice - price) / (maxPrice - minPrice)
        //计算宽度
        result[0] = viewWidth * (volume.toFloat() / (maxVolume - minVolume).toFloat())
        result[1] = viewHeight * percent
        return result
    }


    /** 设置Y轴最大值  */
    override fun setYMax(yMax: Float) {
        super.setYMax(yMax)
        // Keeps the scale used by calculateXY in step with the axis bounds; the data-value setters
        // below do the same.
        maxPrice = yMax
    }

    /** 设置Y轴最小值  */
    override fun setYMin(yMin: Float) {
        super.setYMin(yMin)
        minPrice = yMin
    }

    override fun setMinDataValue(minDataValue: Float) {
        super.setMinDataValue(minDataValue)
        minPrice = minDataValue
    }

   override fun setMaxDataValue(maxDataValue: Float) {
        super.setMaxDataValue(maxDataValue)
        maxPrice = maxDataValue
    }

    /**
     * 计算贝塞儿控制点坐标
     */
    fun calculateControlPoint(
            controlPointList: MutableList<PointF>,
            pointList: List<PointF>,
            valueList: List<Float>
    ) {
        controlPointList.clear()
        // Fewer than two points gives an empty list. Otherwise the output holds the right control
        // of the first point, then the left and right controls of each middle point, then the left
        // control of the last point: 2n-2 entries for n points.
        if (pointList.size <= 1 || valueList.size <= 1) return
        for (i in pointList.indices) {
            val point = pointList[i]
            //分别处理第一个点和最后一个点
            if (i == 0) {
                val nextPoint = pointList[i + 1]
                //只用计算右边控制点(x+,y)
                val dx: Float = (nextPoint.x - point.x) * SMOOTHNESS
                val rx = point.x + dx
                // End controls share their anchor's y, so the curve leaves the first point and
                // enters the last point horizontally.
                val ry = point.y
                //右控制点
                controlPointList.add(PointF(rx, ry))

            } else if (i == pointList.size - 1) {
                //只用计算左边控制点(x-,y)
                val lastPoint = pointList[i - 1]
                //只用计算左边控制点(x-,y)
                val dx: Float = (point.x - lastPoint.x) * SMOOTHNESS
                val lx = point.x - dx
                val ly = point.y
                //左控制点
                controlPointList.add(PointF(lx, ly))
            } else {
                //计算中间点
                val lastPoint = pointList[i - 1]
                val nextPoint = pointList[i + 1]
                //计算斜率
                val slope =
                        (nextPoint.y - lastPoint.y) / (nextPoint.x - lastPoint.x)
                //b值
                val b = point.y - point.x * slope

                val lastValue = valueList[i - 1]
                val currentValue = valueList[i]
                val nextValue = valueList[i + 1]
                //计算平滑度
                val smoothness = when {
                    lastValue == 0f && currentValue == 0f -> 0f
                    currentValue == 0f && nextValue == 0f -> 0f
                    else -> SMOOTHNESS
                }
                //计算左控制点x
                val dx: Float = (point.x - lastPoint.x) * smoothness
                val lx = point.x - dx
                val ly = slope * lx + b
                //左控制点
                controlPointList.add(PointF(lx, ly))
                //计算右控制点
                val rdx: Float = (nextPoint.x - point.x) * smoothness
                val rx = point.x + rdx
                val ry = slope * rx + b
                //右控制点
                controlPointList.add(PointF(rx, ry))
            }

        }
    }

    /**
     * The base container's point-window settings are fixed here: both getters report 0, and both
     * setters ignore their argument.
     */
    override fun getDefaultShowPointNumbers() :Int{
        return 0
    }

    override fun getDrawPointIndex()= 0

    override fun setDefaultShowPointNumbers(showPointNumbers: Int) {

    }

    override fun setDrawPointIndex(drawPointIndex: Int) {

    }
}
