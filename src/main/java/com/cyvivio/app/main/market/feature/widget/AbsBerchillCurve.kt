/*
 * Draws a smoothed line chart with one point per data item, a dot at each point, and the value
 * printed beside each nonzero point. Each draw maps the items to screen points through
 * calculatePoint, which uses the inherited value-to-height mapping. It then gets Bezier control
 * points from the base class, chains cubic segments into one path, and paints the dots, the labels
 * and finally the path. Subclasses supply only getValue(data); the point and value lists are
 * cleared and rebuilt on every draw.
 */
package com.cyvivio.app.main.market.feature.widget

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PointF

import com.cyvivio.app.base.AppContext
import com.velvono.util.UIUtils

abstract class AbsBerchillCurve<T>(
        lineColor: Int,
        isUp: Boolean
) : AbsVolumePrice<T>() {

    var lineColor = lineColor
    /**
     * Read on every draw: true places value labels above the points, false below them.
     */
    var isUp = isUp

    //文字价格画笔
    private val textPaint = Paint()

    //线画笔
    private val linePaint = Paint()

    //路径
    private val linePath = Path()

    //点集合
    private val mPointList = mutableListOf<PointF>()

    //坐标的值
    private val mValueList = mutableListOf<Float>()

    //所有控制点集合
    private val mControlPointList = mutableListOf<PointF>()

    /**
     * Index of the dot drawn at double radius; -1 matches no index.
     */
    private var mSelectedPosition = -1

    init {
        val context = AppContext.getInstance().context

        textPaint.apply {
            color = lineColor
            style = Paint.Style.FILL
            isAntiAlias = true
            textSize = UIUtils.sp2px(context, 14f).toFloat()
            strokeWidth = UIUtils.dp2px(context, 2f).toFloat()
        }

        linePaint.apply {
            color = lineColor
            style = Paint.Style.STROKE
            isAntiAlias = true
            strokeWidth = UIUtils.dp2px(AppContext.getInstance().context, 2.5f).toFloat()
        }
    }

    override fun draw(canvas: Canvas?) {
        super.draw(canvas)
        val pointNum = dataList.size
        if (!isShow || pointNum <= 0) {
            return
        }

        // Points are spread evenly across the width: a width of 300 with 4 items gives a step of
        // 100 and x offsets of 0, 100, 200 and 300.
        var blockWidth = realCoordinateWidth
        if (pointNum != 1) {
            blockWidth /= (pointNum - 1).toFloat()
        }

        linePath.reset()
        mPointList.clear()
        mValueList.clear()

        try {
            dataList.forEachIndexed { index, data ->
                //坐标点
                val pointF = calculatePoint(data, index, blockWidth)
                //count编号
                val countLong = getValue(index)
                mPointList.add(pointF)
                mValueList.add(countLong)
            }

            //计算贝塞儿控制点
            calculateControlPoint(mControlPointList, mPointList, mValueList)
            val startPointF = mPointList.first()
            linePath.moveTo(startPointF.x, startPointF.y)
            // Segment k runs from point k to point k+1 using control points 2k and 2k+1, which are
            // the right control of point k and the left control of point k+1. With 3 points, the
            // four controls pair as (0,1) and (2,3).
            for (i in 0 until mPointList.size * 2 step 2) {
                linePath.cubicTo(
                        mControlPointList[i].x,
                        mControlPointList[i].y,
                        mControlPointList[i + 1].x,
                        mControlPointList[i + 1].y,
                        mPointList[i / 2 + 1].x,
                        mPointList[i / 2 + 1].y
                )
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // Dots and labels are drawn before the path, so the line is painted over them.
        pointList@ for (i in 0 until pointNum) {
            val data = dataList[i]
            val pointF = mPointList[i]
            //当前点的数值
            val countLong = getValue(data)
            //是否需要高亮当前点
            val needLight = mSelectedPosition != -1 && mSelectedPosition == i
            //点半径
            val pointRadius :Float= (if (needLight) 2 else 1) * linePaint.strokeWidth
            //绘制点
            val oldStyle = linePaint.style
            // The paint switches to fill only for the dot and is restored so that the path is
            // still stroked.
            linePaint.style = Paint.Style.FILL
            canvas?.drawCircle(pointF.x, pointF.y, pointRadius, linePaint)
            linePaint.style = oldStyle //恢复原有的图形样式


            // A zero value gets a dot but no label.
            if (countLong == 0f) {
                continue@pointList
            }
            // Float.toString is used, so a count of 12 prints as "12.0".
            val priceString = countLong.toString()
            val textWidth = textPaint.measureText(priceString)
            val textHeight = UIUtils.getPaintHeight(textPaint)
            //单位间隔
            val txtBaseLineMarginHeight = if (isUp) -15f else 0f
            val pricePit = if (isUp) {
                txtBaseLineMarginHeight - pointRadius
            } else {
                textHeight + pointRadius
            }

            val priceBasePointF = PointF(pointF.x - textWidth / 2, pointF.y + pricePit)
            //绘制价格
            canvas?.drawText(priceString, priceBasePointF.x, priceBasePointF.y, textPaint)
        }
        //绘制贝塞儿线
        canvas?.drawPath(linePath, linePaint)
    }


    abstract fun getValue(data: T): Float


    private fun calculatePoint(data: T, index: Int, blockWidth: Float): PointF {
        val floatValue = getValue(data)
        val pointX = index * blockWidth + paddingStart
        // Volume 0 is passed and only the height result is used.
        val pointY = calculateXY(floatValue, 0L)[1] + paddingTop
        return PointF(pointX, pointY)
    }

    private fun getValue(position: Int): Float {
        return getValue(dataList[position])
    }

    /**
     * Takes effect on the next draw; -1 clears the highlight.
     */
    fun setSelectedPosition(selectedPosition: Int) {
        mSelectedPosition = selectedPosition
    }
}
