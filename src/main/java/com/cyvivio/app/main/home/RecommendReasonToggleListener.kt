/*
 * Toggles the recommend reason text between one line and its full height on tap, rotating the
 * arrow to match.
 */
package com.cyvivio.app.main.home

import android.text.Layout
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.cyvivio.common.AppUtil

class RecommendReasonToggleListener(val recommendReasonView: TextView,
                                    val more: ImageView) : View.OnClickListener {

    override fun onClick(v: View?) {
        val layout: Layout = recommendReasonView.layout
        // Ellipsized characters on the last line mean the text is collapsed: it is expanded and
        // the arrow turns from 0 to 90. Otherwise the text goes back to one line and the arrow
        // turns from 90 to 0.
        val i = layout.getEllipsisCount(recommendReasonView.lineCount - 1)
        if (i > 0) {
            recommendReasonView.maxLines = Int.MAX_VALUE
            AppUtil.startAnimationByRotating(more, 0, 90, 500)
        } else {
            recommendReasonView.maxLines = 1
            AppUtil.startAnimationByRotating(more, 90, 0, 500)
        }
    }
}
