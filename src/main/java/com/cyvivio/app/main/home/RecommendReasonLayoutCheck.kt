/*
 * Shows the expand arrow only when the recommend reason text is cut off, judged by ellipsized
 * characters on the last line.
 */
package com.cyvivio.app.main.home

import android.text.Layout
import android.view.View
import android.widget.ImageView
import android.widget.TextView

class RecommendReasonLayoutCheck(val recommendReasonView: TextView,
                                 val more: ImageView) : Runnable {

    override fun run() {
        // The layout is null until the text view has been laid out, so this must run after layout.
        val layout: Layout = recommendReasonView.layout
        val i = layout.getEllipsisCount(recommendReasonView.lineCount - 1)
        if (i > 0) {
            more.visibility = View.VISIBLE
        } else {
            more.visibility = View.GONE
        }
    }
}
