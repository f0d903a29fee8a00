/*
 * Builds and runs a date picker dialog, with optional time, made of five NumberPickers held within
 * a fixed range. The chosen moment lives in selected: show() seeds it from text, and each wheel
 * change writes into it. After each change, clamp() trims it to whole minutes and keeps it within
 * [begin, end], and updatePickers() narrows every wheel so only reachable values can be picked.
 * The dialog is built once and reused, and the setters take effect on the next show().
 */
package com.cyvivio.app.main.market.feature.widget

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.NumberPicker
import android.widget.TextView
import com.velvono.util.UIUtils
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * A bottom dialog with wheels for year, month and day (and hour and minute when precise time is
 * on), limited to [beginTimestamp, endTimestamp] in ms. "确定" hands the picked moment to the
 * callback in ms; "取消" closes without a call.
 */
class CustomDatePicker(
    private val context: Context,
    private val callback: Callback?,
    private val beginTimestamp: Long,
    private val endTimestamp: Long
) {

    interface Callback {
        fun onTimeSelected(timestamp: Long)
    }

    private var cancelable = true
    private var canShowPreciseTime = false
    private var scrollLoop = true
    private var canShowAnim = true

    private val begin = Calendar.getInstance().apply { timeInMillis = beginTimestamp }
    /**
     * A range whose end lies before its begin collapses to the begin: begin 5000 and end 3000 both
     * become 5000.
     */
    private val end = Calendar.getInstance().apply { timeInMillis = maxOf(beginTimestamp, endTimestamp) }
    /**
     * Overwritten on every show(); wheel changes edit it in place, and 确定 reports it.
     */
    private val selected = Calendar.getInstance()

    private var dialog: Dialog? = null
    /**
     * Indexed like the fields in createDialog: 0 year, 1 month, 2 day, 3 hour, 4 minute.
     */
    private val pickers = arrayOfNulls<NumberPicker>(5)

    fun setCancelable(cancelable: Boolean) {
        this.cancelable = cancelable
    }

    fun setCanShowPreciseTime(canShowPreciseTime: Boolean) {
        this.canShowPreciseTime = canShowPreciseTime
    }

    fun setScrollLoop(scrollLoop: Boolean) {
        this.scrollLoop = scrollLoop
    }

    fun setCanShowAnim(canShowAnim: Boolean) {
        this.canShowAnim = canShowAnim
    }

    /**
     * Opens the wheels on the given date ("yyyy-M-d", optionally followed by " H:m"); a text that
     * cannot be read opens on the end of the range. The date is kept inside the range.
     */
    fun show(dateStr: String?) {
        // Missing or unreadable text opens the wheels on the end of the range.
        selected.timeInMillis = parse(dateStr) ?: end.timeInMillis
        clamp()
        // The dialog is built on the first show and then reused. The options below are applied on
        // every show, so a setter called between shows still takes effect.
        val d = dialog ?: createDialog().also { dialog = it }
        d.setCancelable(cancelable)
        d.setCanceledOnTouchOutside(cancelable)
        // 0 means no window animation.
        d.window?.setWindowAnimations(if (canShowAnim) android.R.style.Animation_InputMethod else 0)
        pickers[3]?.visibility = if (canShowPreciseTime) android.view.View.VISIBLE else android.view.View.GONE
        // The minute wheel always follows the hour wheel's visibility.
        pickers[4]?.visibility = pickers[3]?.visibility ?: android.view.View.GONE
        pickers.forEach { it?.wrapSelectorWheel = scrollLoop }
        updatePickers()
        d.show()
    }

    private fun parse(text: String?): Long? {
        if (text.isNullOrBlank()) return null
        // The longer pattern is tried first. DateFormat.parse(String) accepts text with unread
        // trailing characters, so the date-only pattern would also accept a date with a time and
        // silently drop the time.
        for (pattern in arrayOf("yyyy-M-d H:m", "yyyy-M-d")) {
            try {
                val format = SimpleDateFormat(pattern, Locale.CHINA)
                // Strict parsing rejects out-of-range fields such as month 13 instead of rolling
                // them into the next year.
                format.isLenient = false
                return format.parse(text.trim())?.time
            } catch (e: Exception) {
            }
        }
        return null
    }

    private fun clamp() {
        // Without the time wheels, the moment is moved to midnight. Seconds and milliseconds are
        // always zeroed, because no wheel shows them.
        if (!canShowPreciseTime) {
            selected.set(Calendar.HOUR_OF_DAY, 0)
            selected.set(Calendar.MINUTE, 0)
        }
        selected.set(Calendar.SECOND, 0)
        selected.set(Calendar.MILLISECOND, 0)
        // The bounds are applied last, so the result stays inside the range even after the time
        // has been zeroed.
        if (selected.before(begin)) selected.timeInMillis = begin.timeInMillis
        if (selected.after(end)) selected.timeInMillis = end.timeInMillis
    }

    private fun createDialog(): Dialog {
        val d = Dialog(context)
        val root = LinearLayout(context)
        root.orientation = LinearLayout.VERTICAL
        root.setBackgroundColor(Color.WHITE)

        val bar = LinearLayout(context)
        bar.orientation = LinearLayout.HORIZONTAL
        val padding = UIUtils.dp2px(context, 12f)
        val cancel = TextView(context).apply {
            text = "取消"
            setTextColor(Color.parseColor("#666666"))
            setPadding(padding, padding, padding, padding)
            // Cancel closes the dialog without calling back.
            setOnClickListener { d.dismiss() }
        }
        val ok = TextView(context).apply {
            text = "确定"
            setTextColor(Color.parseColor("#E93030"))
            setPadding(padding, padding, padding, padding)
            setOnClickListener {
                // The dialog closes before the callback receives the selected time in ms.
                d.dismiss()
                callback?.onTimeSelected(selected.timeInMillis)
            }
        }
        bar.addView(cancel)
        // A weight-1 spacer pushes 确定 to the right edge.
        bar.addView(android.view.View(context), LinearLayout.LayoutParams(0, 1, 1f))
        bar.addView(ok)
        root.addView(bar)

        val wheels = LinearLayout(context)
        wheels.orientation = LinearLayout.HORIZONTAL
        wheels.gravity = Gravity.CENTER
        val fields = intArrayOf(Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH, Calendar.HOUR_OF_DAY, Calendar.MINUTE)
        for (i in fields.indices) {
            val picker = NumberPicker(context)
            // Keeps the text inside each wheel from taking focus, so values change only by
            // scrolling.
            picker.descendantFocusability = NumberPicker.FOCUS_BLOCK_DESCENDANTS
            val field = fields[i]
            picker.setOnValueChangedListener { _, _, newVal ->
                if (field == Calendar.MONTH) {
                    val day = selected.get(Calendar.DAY_OF_MONTH)
                    // The day is set to 1 before the month changes so that it cannot roll over.
                    // Otherwise, moving from day 31 into a 30-day month would land on the 1st of
                    // the following month. The old day is then capped at the new month's last day.
                    selected.set(Calendar.DAY_OF_MONTH, 1)
                    // The month wheel shows 1 to 12, while Calendar months count from 0.
                    selected.set(Calendar.MONTH, newVal - 1)
                    selected.set(Calendar.DAY_OF_MONTH, minOf(day, selected.getActualMaximum(Calendar.DAY_OF_MONTH)))
                } else if (field == Calendar.YEAR) {
                    val day = selected.get(Calendar.DAY_OF_MONTH)
                    // The same guard applies to years: day 29 of month 2 moved into a year without
                    // that day becomes day 28.
                    selected.set(Calendar.DAY_OF_MONTH, 1)
                    selected.set(Calendar.YEAR, newVal)
                    selected.set(Calendar.DAY_OF_MONTH, minOf(day, selected.getActualMaximum(Calendar.DAY_OF_MONTH)))
                } else {
                    selected.set(field, newVal)
                }
                // Each change is bounded again and every wheel is re-ranged, since a new year, for
                // example, can shrink the month range.
                clamp()
                updatePickers()
            }
            pickers[i] = picker
            wheels.addView(picker, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
        }
        root.addView(wheels)
        d.setContentView(root)
        d.window?.let {
            // The dialog sits at the bottom of the screen at full width.
            it.setGravity(Gravity.BOTTOM)
            it.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
        return d
    }

    /** Sets each wheel's range from the range of dates and the values above it. */
    private fun updatePickers() {
        val year = selected.get(Calendar.YEAR)
        val month = selected.get(Calendar.MONTH) + 1
        val day = selected.get(Calendar.DAY_OF_MONTH)
        val hour = selected.get(Calendar.HOUR_OF_DAY)
        // Each at-flag depends on the flags above it. The month range is narrowed only in the
        // begin or end year, the day range only in that year's begin or end month, and so on down
        // to the minute.
        val atBeginYear = year == begin.get(Calendar.YEAR)
        val atEndYear = year == end.get(Calendar.YEAR)
        val atBeginMonth = atBeginYear && month == begin.get(Calendar.MONTH) + 1
        val atEndMonth = atEndYear && month == end.get(Calendar.MONTH) + 1
        val atBeginDay = atBeginMonth && day == begin.get(Calendar.DAY_OF_MONTH)
        val atEndDay = atEndMonth && day == end.get(Calendar.DAY_OF_MONTH)
        val atBeginHour = atBeginDay && hour == begin.get(Calendar.HOUR_OF_DAY)
        val atEndHour = atEndDay && hour == end.get(Calendar.HOUR_OF_DAY)
        setRange(0, begin.get(Calendar.YEAR), end.get(Calendar.YEAR), year)
        setRange(1, if (atBeginYear) begin.get(Calendar.MONTH) + 1 else 1,
                if (atEndYear) end.get(Calendar.MONTH) + 1 else 12, month)
        // If begin is day 10 of month 3, a selection in that year and month gets a day wheel
        // starting at 10; in month 4 of the same year it starts at 1 again.
        setRange(2, if (atBeginMonth) begin.get(Calendar.DAY_OF_MONTH) else 1,
                if (atEndMonth) end.get(Calendar.DAY_OF_MONTH) else selected.getActualMaximum(Calendar.DAY_OF_MONTH), day)
        setRange(3, if (atBeginDay) begin.get(Calendar.HOUR_OF_DAY) else 0,
                if (atEndDay) end.get(Calendar.HOUR_OF_DAY) else 23, hour)
        setRange(4, if (atBeginHour) begin.get(Calendar.MINUTE) else 0,
                if (atEndHour) end.get(Calendar.MINUTE) else 59, selected.get(Calendar.MINUTE))
    }

    private fun setRange(index: Int, min: Int, max: Int, value: Int) {
        val picker = pickers[index] ?: return
        // Displayed values are cleared first, because NumberPicker checks them against the new
        // range.
        picker.displayedValues = null
        picker.minValue = min
        // A max below min is raised to min, so the range is never inverted.
        picker.maxValue = maxOf(min, max)
        // The shown value is forced into the new range.
        picker.value = value.coerceIn(picker.minValue, picker.maxValue)
        // Set again after the range change so the wheel keeps the chosen looping.
        picker.wrapSelectorWheel = scrollLoop
    }
}
