/*
 * Draws a fixed #F6F6F6 chat bubble behind the text of an AppCompatTextView: a rounded rectangle
 * with a triangle pointing left. The geometry is the same as the LEFT case of ChatLinearLayout.
 * Colour and side can't be changed after construction, because paint is private and no setter
 * touches it.
 */
package com.cyvivio.app.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import com.velvono.util.UIUtils

class ChatTextView : AppCompatTextView {

    private val paint: Paint = Paint()

    val path: Path = Path()

    constructor(c: Context) : super(c) {
        paint.color = Color.parseColor("#F6F6F6")
        paint.style = Paint.Style.FILL
        paint.isAntiAlias = true
    }

    constructor(c: Context, attributeSet: AttributeSet) : super(c, attributeSet) {
        paint.color = Color.parseColor("#F6F6F6")
        paint.style = Paint.Style.FILL
        paint.isAntiAlias = true
    }

    constructor(c: Context, attributeSet: AttributeSet, defStyle: Int = 0) : super(c, attributeSet, defStyle) {
        paint.color = Color.parseColor("#F6F6F6")
        paint.style = Paint.Style.FILL
        paint.isAntiAlias = true
    }

    override fun onDraw(canvas: Canvas?) {
        val x = UIUtils.dp2px(context, 8f).toFloat()
        val arrow = UIUtils.dp2px(context, 10f).toFloat()

        // The path is reset and rebuilt on each draw from the current density-scaled sizes.
        path.reset()
        path.moveTo(arrow + 10, arrow)
        path.lineTo(0f, arrow / 3)
        path.lineTo(arrow * 2, arrow * 4)
        path.close()

        canvas?.drawPath(path, paint)

        // The bubble is painted before super.onDraw, so the text lands on top of it.
        canvas?.drawRoundRect(arrow, 0f, width.toFloat()
                , height.toFloat(), x, x, paint)
        super.onDraw(canvas)
    }
}
