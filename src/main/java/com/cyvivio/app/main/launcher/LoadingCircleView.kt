/*
 * Draws CIRCLE_SIZE filled dots in one row, one at maxRadius times animatorValue and the rest at
 * minRadius. Each onDraw posts this view as a Runnable 200 ms ahead, and run moves the enlarged
 * slot to the next dot and invalidates, which redraws and posts again, so the cycle keeps itself
 * going. onSizeChanged holds the area at a minimum size, and onDetachedFromWindow cancels the
 * pending step.
 */
package com.cyvivio.app.main.launcher

import android.content.Context
import android.graphics.BlurMaskFilter
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

import com.velvono.util.UIUtils

/**
 * @描述 加载动画
 */
class LoadingCircleView : View, Runnable {

    companion object {
        const val CIRCLE_SIZE = 3   //item个数
    }

    constructor(context: Context) : super(context)
    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet)
    constructor(context: Context, attributeSet: AttributeSet, defStyleAttr: Int) : super(context, attributeSet, defStyleAttr)

    /**绘制数据*/
    private val paint = Paint()     //画笔
    /**
     * Index of the enlarged dot; run keeps it in 0 until CIRCLE_SIZE, stepping 0, 1, 2, 0.
     */
    private var currentIndex = 0    //第几个正在动
    private var viewWidth: Int = 0
    private var viewHeight: Int = 0
    private var minRadius: Float = 8f
    private var maxRadius: Float = 12f
    private var animatorValue = 1f
    var color: Int = Color.parseColor("#EA5514") //默认颜色

    init {
        paint.isAntiAlias = true //抗锯齿
        paint.color = color
        paint.style = Paint.Style.FILL //设置画笔模式填充
        paint.maskFilter = BlurMaskFilter(1f, BlurMaskFilter.Blur.SOLID)
        minRadius = UIUtils.dp2px(context, 4f).toFloat()
        maxRadius = UIUtils.dp2px(context, 6f).toFloat()
    }



    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // minRadius itself comes from dp2px(4), so with minRadius at 8 px and no padding the
        // minimum width is 96 + 8 = 104 px.
        val wArea = (minRadius * CIRCLE_SIZE * 4 + UIUtils.dp2px(context, 4f) + paddingStart + paddingEnd).toFloat()
        val hArea = (maxRadius * 2 + paddingTop + paddingBottom).toFloat()
        val wOk = if (w >= wArea) w else wArea.toInt()
        viewHeight = if (h >= hArea) h else hArea.toInt()
        viewWidth = wOk
        setMeasuredDimension(wOk, viewHeight)
    }


    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        val y = viewHeight / 2f
        for (i in 0 until CIRCLE_SIZE){
            // Centres sit 5 minRadius apart, starting one minRadius past paddingStart: with
            // minRadius 8 and no padding, x is 8, 48 and 88.
            val x = i * minRadius * 5 + minRadius + paddingStart
            if (i == currentIndex){
                //绘制当前动画
                canvas?.drawCircle(x, y, maxRadius * animatorValue, paint)
            }else{
                canvas?.drawCircle(x, y, minRadius, paint)
            }
        }
        startDelayInvalidate()
    }

    override fun run() {
        currentIndex++
        if (currentIndex >= CIRCLE_SIZE) currentIndex = 0
        invalidate()
    }

    /**延时后切换到下一个并重绘*/
    private fun startDelayInvalidate() {
        // Clearing the queued step first keeps at most one pending, so extra redraws cannot make
        // the dots advance faster.
        removeCallbacks(this)
        postDelayed(this, 200)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        removeCallbacks(this)
    }

}
