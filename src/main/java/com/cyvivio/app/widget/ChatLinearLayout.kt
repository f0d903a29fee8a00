/*
 * Draws a chat bubble behind a LinearLayout's children: a filled rounded rectangle plus a triangle
 * arrow on the left or right edge. The colour and side come from layout attributes, or from
 * drawLeftDirection and drawRightDirection, which store them in the shared paint and direction
 * fields and post a redraw. onDraw rebuilds the path from those fields on every pass.
 */
package com.cyvivio.app.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.widget.LinearLayout
import com.cyvivio.R
import com.velvono.util.UIUtils

class ChatLinearLayout : LinearLayout {

    /**
     * 气泡箭头朝向的方向
     */
    private var direction: Int = LEFT

    companion object {
        const val LEFT: Int = 0
        const val RIGHT: Int = 1
    }

    val paint: Paint = Paint()
    val path: Path = Path()

    constructor(c: Context) : super(c) {
        parseAttributeSet(c, null)
    }

    constructor(c: Context, attributeSet: AttributeSet) : super(c, attributeSet) {
        parseAttributeSet(c, attributeSet)
    }

    constructor(c: Context, attributeSet: AttributeSet, defStyle: Int = 0) : super(c, attributeSet, defStyle) {
        parseAttributeSet(c, attributeSet)
    }


    private fun parseAttributeSet(c: Context, attributeSet: AttributeSet?) {
        var color = Color.parseColor("#F6F6F6")
        val d: Int
        if (attributeSet != null) {
            // Styleable index 0 is read as the fill colour and index 1 as the side. Without
            // attributes the bubble is #F6F6F6 and points left.
            val tp = c.obtainStyledAttributes(attributeSet, R.styleable.ChatLinearLayout)
            color = tp.getColor(0, color)
            d = tp.getInt(1, 0)
            tp.recycle()
        } else {
            d = 0
        }
        direction = d
        paint.color = color
        paint.style = Paint.Style.FILL
        paint.isAntiAlias = true
        // 清除LinearLayout的原有无背景色
        setBackgroundColor(Color.TRANSPARENT)
    }

    override fun onDraw(canvas: Canvas?) {
        // The rectangle is inset on the arrow side by the 10dp arrow value. If that value is 20px
        // and the view is 200px wide, the left bubble body spans 20 to 200.
        val x = UIUtils.dp2px(context, 8f).toFloat()
        val arrow = UIUtils.dp2px(context, 10f).toFloat()
        val w = width.toFloat()
        val h = height.toFloat()

        when (direction) {
            LEFT -> {
                path.reset()
                // The left triangle runs from (arrow+10, arrow) to (0, arrow/3) to (2*arrow,
                // 4*arrow). With arrow = 20 that gives (30,20), (0,6.7) and (40,80), so only the
                // part left of x = 20 shows outside the rectangle.
                path.moveTo(arrow + 10, arrow)
                path.lineTo(0f, arrow / 3)
                path.lineTo(arrow * 2, arrow * 4)
                path.close()
                canvas?.drawRoundRect(arrow, 0f, w, h, x, x, paint)
            }
            RIGHT -> {
                path.reset()
                // Mirrors the left triangle across the view's width.
                path.moveTo(w - arrow - 10, arrow)
                path.lineTo(w, arrow / 3)
                path.lineTo(w - arrow * 2, arrow * 4)
                path.close()
                canvas?.drawRoundRect(0f, 0f, w - arrow, h, x, x, paint)
            }
        }
        // A direction that is neither LEFT nor RIGHT builds no new path, so this draws whatever
        // the path last held. The bubble is painted before super.onDraw, and the children are
        // drawn afterwards on top of it.
        canvas?.drawPath(path, paint)
        super.onDraw(canvas)
    }


    /**
     * Currently not implement the function of auto adjust the direction of the
     *  arrow by itself
     */
    fun drawRightDirection(color: Int) {
        drawDirection(RIGHT, color)
    }

    fun drawLeftDirection(color: Int) {
        drawDirection(LEFT, color)
    }

    /**
     * draw the direction of the arrow of the bubble, left or right
     */
    private fun drawDirection(d: Int, color: Int) {
        // postInvalidate lets both setters be called from a thread other than the UI thread.
        direction = d
        paint.color = color
        postInvalidate()
    }

}
