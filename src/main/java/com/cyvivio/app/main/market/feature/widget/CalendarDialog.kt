/*
 * Shows a dialog with a seven-column day grid and six month tabs covering the current month and
 * the five before it; tapping a real day passes it to the callback and closes the dialog. onCreate
 * wires the views and adapter, then fill builds the month list with getMonths, sorts it oldest
 * first and, in a post to the shared main-thread handler, binds each tab to updateView,
 * updateMonthTabs and updateDays. Day lists come from getDays, which pads the grid with
 * placeholder items whose day is -1 so that day 1 falls under its weekday column. Weekdays follow
 * Calendar.DAY_OF_WEEK, 1 for Sunday through 7 for Saturday.
 */
package com.cyvivio.app.main.market.feature.widget

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.cyvivio.R
import com.cyvivio.app.base.recycler.AbsRecyclerAdapterKt
import com.cyvivio.app.base.recycler.DividerItemDecoration
import com.cyvivio.app.widget.TriangleWidget
import com.velvono.common.TCallback
import com.velvono.util.DateTimeUtils
import com.velvono.util.LogUtils
import com.velvono.util.UIUtils
import java.util.Calendar
import java.util.Collections
import java.util.Date

/**
 * top is the pixel top margin given to the triangle view after setup; targetDataItem is the day
 * drawn as selected and, when non-null, the source of the first grid.
 */
class CalendarDialog(
    context: Context,
    var top: Int,
    var targetDataItem: DataItem?,
    var callback: TCallback<DataItem>?
) : Dialog(context) {

    private var adapterKt: AbsRecyclerAdapterKt<DataItem>? = null

    private var currentMonthView: TextView? = null
    private var divideView2: View? = null
    private var topView: TriangleWidget? = null

    private var recyclerView: RecyclerView? = null

    /**
     * Holds the six month tabs in layout order; fill maps the sorted months onto them by index.
     */
    internal var monthViews = ArrayList<TextView>()

    /**
     * Captured once at construction; the month tabs are computed from it, not from the target
     * item.
     */
    private val currentDay = getCurrentDay()

    /**
     * month is zero-based as in Calendar and week is a DAY_OF_WEEK value; grid placeholders use -1
     * for month, day and week.
     */
    data class DataItem(var year: Int, var month: Int, var day: Int, var week: Int)

   override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_sj_calendar)

        val divideWeight = UIUtils.dp2px(context, 1f)
        val divideColor = UIUtils.getColorByAttr(context, R.attr.strategy_ai_dialog_item_divide)
        val item = DividerItemDecoration(divideColor, 0, 0, 0, divideWeight)

        topView = findViewById(R.id.top_tab_id)
        monthViews.add(findViewById(R.id.month_item1_id))
        monthViews.add(findViewById(R.id.month_item2_id))
        monthViews.add(findViewById(R.id.month_item3_id))
        monthViews.add(findViewById(R.id.month_item4_id))
        monthViews.add(findViewById(R.id.month_item5_id))
        monthViews.add(findViewById(R.id.month_item6_id))

        // The last tab starts selected because, after sorting, it holds the current month.
        monthViews[5].isSelected = true

        //本月
        currentMonthView = findViewById(R.id.current_month_id)
        //月分割线距离
        divideView2 = findViewById(R.id.divide2_id)

        recyclerView = findViewById(dz.astock.huiyang.R.id.recycle_view_id)
        // Seven spans, one per weekday column starting from Sunday.
        recyclerView!!.layoutManager = GridLayoutManager(context, 7)
        recyclerView!!.addItemDecoration(item)

        topView!!.set(UIUtils.getColorByAttr(context, R.attr.strategy_ai_dialog_bg), 0)

        // Initial grid only; fill's posted block later replaces it with the newest month's days.
        val targetItem = targetDataItem ?: currentDay
        adapterKt = object :
            AbsRecyclerAdapterKt<DataItem>(context, R.layout.dialog_sj_calendar_day, getDays(targetItem).toMutableList(),
                { holder, data, _ ->
                    val tv: TextView = holder.findViewById(R.id.item_tv_id)
                    tv.text = if (data.day == -1) "" else data.day.toString()

                    tv.tag = data
                    LogUtils.DEBUG.i(
                        "自定义日历",
                        "${data.year}-${data.month + 1}-${data.day} 星期${data.week - 1}"
                    )
                    // Matching ignores week, so a target item with any week value still highlights
                    // its day.
                    if (isSameDay(targetDataItem, data)) {
                        tv.isSelected = true
                        tv.setTextColor(Color.WHITE)
                    } else {
                        // 1 and 7 are Sunday and Saturday in Calendar numbering.
                        val colorAttr = if (data.week == 1 || data.week == 7) {
                            R.attr.strategy_ai_dialog_cal_text_weekend
                        } else {
                            R.attr.strategy_ai_dialog_cal_text
                        }
                        val textColor = UIUtils.getColorByAttr(context, colorAttr)
                        tv.isSelected = false
                        tv.setTextColor(textColor)
                    }
                }) {}

        adapterKt?.setOnItemClickListener { adapterView, view, i, l ->
            val item = adapterKt!!.getItem(i)
            if (item != null) {
                // Placeholder cells with day -1 ignore taps and keep the dialog open.
                if (item.day != -1) {
                    callback?.nextStep(item, 0, "")
                    dismiss()
                }
            }
        }

        recyclerView!!.adapter = adapterKt

        //最上层
        val contentRootLayout = findViewById<View>(R.id.content_root_layout_id)
        val rootLayout = findViewById<View>(R.id.sj_calendar_root_layout_id)
        // Taps on either background layer close the dialog.
        contentRootLayout.setOnClickListener { dismiss() }
        rootLayout.setOnClickListener { dismiss() }

        setCancelable(true)

        // fill and the block below both post to H, which runs them in posting order after onCreate
        // returns, so the gravity and margin change follows the tab setup.
        fill()
        setSize()

        // Moves the window to the top-start corner and pushes the triangle view down by top
        // pixels.
        H.post {
            window?.setGravity(Gravity.TOP or Gravity.START)
            topView!!.layoutParams = (topView!!.layoutParams as ConstraintLayout.LayoutParams).apply {
                topMargin = this@CalendarDialog.top
            }
        }
    }

    /**
     * Stretches the dialog to the full screen width and drops the decor background and padding so
     * only the layout's own views show.
     */
    private fun setSize() {
        val window = window ?: return
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM)
        val dm = context.resources.displayMetrics
        val p = window.attributes
        p.width = dm.widthPixels
        window.attributes = p
        window.decorView.setBackgroundColor(Color.TRANSPARENT)
        window.decorView.setPadding(0, 0, 0, 0)
    }

    private fun fill() {
        val months = getMonths()
        // Oldest month first, so the current month ends up in the last tab
        Collections.sort(months) { dataItem1, dataItem2 ->
            if (dataItem1.year != dataItem2.year) java.lang.Integer.compare(dataItem1.year, dataItem2.year)
            else java.lang.Integer.compare(dataItem1.month, dataItem2.month)
        }

        H.post {
            for (i in this.monthViews.indices) {
                val view = this.monthViews[i]
                // getMonths yields six items for any month 0 to 11, matching the six tabs; extra
                // tabs would be cleared and made unclickable here.
                if (i >= months.size) {
                    view.tag = null
                    view.text = ""
                    view.isSelected = false
                    view.setOnClickListener(null)
                } else {
                    view.text = (months[i].month + 1).toString() + "月"
                    view.tag = months[i]
                    view.setOnClickListener {
                        updateView(months[i])
                        updateMonthTabs(view)
                        updateDays(getDays(months[i]))
                    }
                }
            }

            // Shows the newest month, last after sorting, as the default selection.
            val item = months[months.size - 1]
            updateView(item)
            updateMonthTabs(this.monthViews[this.monthViews.size - 1])
            updateDays(getDays(item))
        }
    }

    /**
     * Places the month label and divider over the weekday column given by week; with the 1st on a
     * Wednesday (week 4) and a 1080-pixel-wide screen, itemWidth is 154 and marginStart is 462.
     */
    internal fun updateView(dataItem: DataItem) {
        currentMonthView?.text = "${dataItem.month + 1}月"

        val widthPixels = context.resources.displayMetrics.widthPixels
        val itemWidth = widthPixels / 7
        val marginStart = (dataItem.week - 1) * itemWidth

        updateMarginStart(currentMonthView!!, marginStart, itemWidth)

        updateMarginStart(divideView2!!, marginStart, itemWidth)
    }

    private fun updateMarginStart(view: View, marginStart: Int, itemWidth: Int) {
        val params = view.layoutParams as ConstraintLayout.LayoutParams
        // Only the label takes the column width; the divider keeps its own width and just shifts.
        if (view is TextView) {
            params.width = itemWidth
        }
        params.marginStart = marginStart
        view.layoutParams = params
    }

    internal fun updateDays(list: List<DataItem>) {
        adapterKt!!.setList(list)
    }

    internal fun updateMonthTabs(tv: TextView) {
        for (i in monthViews.indices) {
            // Selects only the tab passed in, compared by reference.
            this.monthViews[i].isSelected = this.monthViews[i] == tv
        }
    }

    private fun getCurrentDay(): DataItem {
        val calendar = Calendar.getInstance()
        calendar.time = Date()

        val year = calendar.get(Calendar.YEAR)
        val month = calendar.get(Calendar.MONTH)
        val day = calendar.get(Calendar.DAY_OF_MONTH)

        return DataItem(
            year,
            month,
            day, getWeek(year, month, day)
        )
    }

    private fun isSameDay(source: DataItem?, data: DataItem?): Boolean {
        return if (source == null || data == null) {
            false
        } else source.year == data.year && source.month == data.month && source.day == data.day

    }

    /**
     * Returns month cm and the five before it, newest first, each as the 1st of its month. For cm
     * 5 or more all six fall in cy; for cm 2 (March) it yields March, February, January of cy,
     * then len is 3, adding December, November, October of the year before.
     */
    private fun getMonths(cy: Int, cm: Int): MutableList<DataItem> {
        val list = ArrayList<DataItem>()
        if (cm >= 5) {
            for (i in 0..5) {
                val month = cm - i
                list.add(
                    DataItem(
                        cy,
                        month,
                        1,
                        getWeek(cy, month, 1)
                    )
                )
            }
        }

        // Runs only when the first branch added nothing.
        if (list.isEmpty() && cm in 0..4) {
            val year = cy - 1
            val len = 5 - cm
            for (i in 0..cm) {
                list.add(DataItem(cy, cm - i, 1, getWeek(cy, cm - i, 1)))
            }
            for (i in 0 until len) {
                list.add(DataItem(year, 11 - i, 1, getWeek(year, 11 - i, 1)))
            }
        }

        return list
    }

    private fun getWeek(year: Int, month: Int, day: Int): Int {
        val c = Calendar.getInstance()
        // Sets year, month and day on a calendar that keeps the current time of day; DAY_OF_WEEK
        // then reads 1 for Sunday through 7 for Saturday.
        c[year, month] = day
        return c[Calendar.DAY_OF_WEEK]
    }

    private fun getMonths(): MutableList<DataItem> {
        return getMonths(currentDay.year, currentDay.month)
    }

    /**
     * Adds week minus one placeholders before day 1, so a first-of-month item on a Wednesday (week
     * 4) gets three blanks for Sunday to Tuesday; a mid-month item pads by its own weekday
     * instead.
     */
    internal fun getDays(dataItem: DataItem): List<DataItem> {
        val list = ArrayList<DataItem>()
        val max = getDaysOfMonth(dataItem.year, dataItem.month)

        val week = dataItem.week

        for (i in 1 until week) {
            list.add(DataItem(dataItem.year, -1, -1, -1))
        }
        for (i in 1..max) {
            list.add(DataItem(dataItem.year, dataItem.month, i, getWeek(dataItem.year, dataItem.month, i)))
        }

        return list
    }

    /**
     * 获取当月的 天数
     */
    private fun getDaysOfMonth(year: Int, month: Int): Int {
        return DateTimeUtils.getDaysOfMonth(year, month)
    }

    companion object {

        /**
         * Main-looper handler shared by all instances; posts run on the UI thread after the
         * current message finishes.
         */
        private var H = Handler(Looper.getMainLooper())
    }


}
