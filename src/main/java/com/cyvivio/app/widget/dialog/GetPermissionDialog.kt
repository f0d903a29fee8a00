/*
 * Shows a permission-request dialog whose close and submit buttons both only dismiss it. onCreate
 * inflates the layout, wires both buttons, swaps in the body text when one was given, then calls
 * setSize.
 */
package com.cyvivio.app.widget.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.cyvivio.R

/**
 * @description 申请权限弹窗
 */
class GetPermissionDialog(context: Context, var content: String) : Dialog(context) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_get_permission)
        findViewById<View>(R.id.dialog_close_id).setOnClickListener {
            dismiss()
        }

        findViewById<View>(R.id.dialog_submit_id).setOnClickListener {
            dismiss()
        }
        // An empty content string keeps whatever body text the layout already defines.
        if (content.isNotEmpty()) {
            (findViewById<View>(R.id.dialog_content_id) as TextView).text = content
        }

        setSize()
    }

    private fun setSize() {
        window?.let {
            it.context.resources.displayMetrics.also { metrics ->
                val attr = it.attributes
                // Stretches the window to the full screen width in pixels. The transparent decor
                // background lets the layout's own shape show through.
                attr.width = metrics.widthPixels
                it.attributes = attr
                it.decorView.setBackgroundColor(Color.TRANSPARENT)
            }
        }
    }


}
