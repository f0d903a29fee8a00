/*
 * Drives a mask shown when a permission is missing: a parent layout holding either a progress bar
 * or a message. Any of the three views may be null, and calls on a null view do nothing.
 * checkPermission asks SubscribeUtils about a code and hides or shows the mask from the answer.
 */
package com.cyvivio.app.widget

import android.content.Context
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView

import com.cyvivio.R
import com.cyvivio.app.main.market.chart.utils.ChartUtils
import com.cyvivio.common.SubscribeUtils
import com.velvono.util.UIUtils

/**
 * 权限不足提示蒙层助手
 */
class PermissionMaskHelper(
        var context: Context,
        var parentLayout: View?,
        var childProgressBar: ProgressBar?,
        var childTextView: TextView?) {

    /**
     * Runs once, so a parentLayout assigned later does not get the themed background.
     */
    init {
        parentLayout?.setBackgroundColor(UIUtils.getColorByAttr(context, R.attr.permission_bg))
    }

    fun hideParentLayout() {
        parentLayout?.visibility = View.GONE
    }

    fun showParentLayout() {
        parentLayout?.visibility = View.VISIBLE
    }

    fun showProgressBar() {
        parentLayout?.visibility = View.VISIBLE
        childProgressBar?.visibility = View.VISIBLE
        childTextView?.visibility = View.GONE
    }

    fun showTextView() {
        parentLayout?.visibility = View.VISIBLE
        childTextView?.visibility = View.VISIBLE
        childProgressBar?.visibility = View.GONE
    }

    /**
     * value1 普通文字， value2 可点击的那部分
     */
    fun setTextView(value1: String, value2: String) {
        // The two parts are joined by a full-width comma inside the first span; only the second is
        // underlined.
        val text = "<font color='${ChartUtils.toStringColor(
                ChartUtils.getColorByAttr(context, R.attr.permission_normal_text))}'>$value1，</font><font color='${ChartUtils.toStringColor(
                ChartUtils.getColorByAttr(context, R.attr.permission_special_text))}'><u>$value2</u></font>"
        childTextView?.text = UIUtils.fromHtml(text)
    }

    /**
     * The listener covers the whole TextView, not only the underlined part.
     */
    fun setOnTextClickListener(listener: View.OnClickListener?) {
        childTextView?.setOnClickListener(listener)
    }

    fun checkPermission(funCode: String): Boolean {
        val permission = SubscribeUtils.getFunPermission(context, funCode)
        // Only a value of 1 counts as granted; any other value shows the message and returns
        // false.
        return if (permission == 1) {
            hideParentLayout()
            true
        } else {
            showTextView()
            false
        }
    }
}
