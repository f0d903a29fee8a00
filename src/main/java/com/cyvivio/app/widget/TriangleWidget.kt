/*
 * Draws a filled triangle across the view's padded content box, with its apex centred on the side
 * picked by a direction code. set stores a colour and direction and schedules a redraw. onDraw
 * copies the colour into the paint, rebuilds the path from the padded bounds and fills it. Paint,
 * path and rect are reused on every draw, so each is reset or overwritten before use.
 */
package com.cyvivio.app.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

class TriangleWidget : View {

    private var color = Color.WHITE
    /**
     * Only 0 to 3 give a shape; any other value leaves the reset path empty, so nothing is drawn.
     */
    private var direction = 0
    private val paint = Paint()
    private val path = Path()
    private val rect = RectF()

    /**
     * Each constructor sets up the paint the same way: an anti-aliased fill in the starting
     * colour.
     */
    constructor(context: Context) : super(context) {
        paint.isAntiAlias = true
        paint.color = color;
        paint.style = Paint.Style.FILL
    }

    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet)  {
        paint.isAntiAlias = true
        paint.color = color
        paint.style = Paint.Style.FILL
    }

    constructor(context: Context, attributeSet: AttributeSet, defStyle: Int) : super(context, attributeSet, defStyle)  {
        paint.isAntiAlias = true
        paint.color = color
        paint.style = Paint.Style.FILL
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)

        // The path is reset so the previous triangle is not filled again along with the new one.
        val path = this.path.also {
            it.reset()
        }

        // The colour is copied here because set changes only the field, not the paint.
        this.paint.let { paint ->
            paint.color = this.color
        }

        // For example, a measured size of 100x60 with padding 10 on every side gives rect
        // 10,10,90,50, so width is 80 and height is 40.
        rect.set(
            paddingLeft.toFloat(), paddingTop.toFloat(),
            measuredWidth.toFloat() - paddingRight, measuredHeight.toFloat() - paddingBottom
        )
        val width = rect.width()
        val height = rect.height()
        // direction: 0 apex at top, 1 apex at right, 2 apex at bottom, 3 apex at left
        when(direction) {
            // For that rect the apex is at (50,10) and the base corners are at (90,50) and
            // (10,50).
            0 -> {
                rect.apply {
                    path.moveTo(rect.left + width / 2, rect.top)
                    path.lineTo(rect.right, rect.bottom)
                    path.lineTo(rect.left, rect.bottom)
                    path.close()
                }
            }

            1 -> {
                rect.apply {
                    path.moveTo(rect.right, rect.top + height / 2)
                    path.lineTo(rect.left, rect.bottom)
                    path.lineTo(rect.left, rect.top)
                    path.close()
                }
            }
            2 -> {
                rect.apply {
                    path.moveTo(rect.left + width / 2, rect.bottom)
                    path.lineTo(rect.left, rect.top)
                    path.lineTo(rect.right, rect.top)
                    path.close()
                }
            }
            3 -> {
                rect.apply {
                    path.moveTo(rect.left, rect.top + height / 2)
                    path.lineTo(rect.right, rect.top)
                    path.lineTo(rect.right, rect.bottom)
                    path.close()
                }
            }
        }

        canvas?.drawPath(path, paint)
    }

    fun set(color: Int, direction: Int) {
        this.color = color
        this.direction = direction
        postInvalidate()
    }
}
