/*
 * Shows a chosen day in a header view and opens a calendar dialog just below it, while subclasses
 * supply the content shown underneath. initLayout finds the views, inflates the subclass layout
 * and attaches the click listener, and initData then shows today. Each day picked in the dialog
 * goes through updateDate, which sets both the shown text and dayTime, so the dialog always
 * reopens on the last day shown.
 */
package com.cyvivio.app.main.market.fragment

import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.cyvivio.R
import com.cyvivio.app.base.BaseFragment
import com.cyvivio.app.main.market.feature.widget.CalendarDialog
import com.velvono.common.TCallback
import com.velvono.util.DateTimeUtils
import com.velvono.util.LogUtils
import java.util.Calendar
import java.util.Date

abstract class StockSelectionFragment : BaseFragment() {

  private var mDayView: TextView? = null
  protected var mContentLayout: LinearLayout? = null

  override fun initLayout(view: View?) {
    val cyvivio_cycle_layout_id: View = view!!.findViewById(R.id.bor_cycle_layout_id)
    mDayView = cyvivio_cycle_layout_id.findViewById(R.id.cyvivio_selection_days_id)
    mContentLayout = view.findViewById(R.id.app_base_content_layout_id)
    try {
      val inflater = LayoutInflater.from(mActivity)
      val layout = getContentLayoutResource()
      // With a non-null mContentLayout as root, inflate attaches the layout to it and returns that
      // root, so subclasses receive the container rather than the inflated child.
      initContentView(inflater.inflate(layout, mContentLayout))
    } catch (e: Exception) {
      e.printStackTrace()
      // Subclasses must accept null, which they get whenever looking up or inflating their layout
      // throws.
      initContentView(null)
    }

    setLisenter()
  }

  override fun initData() {
    val calendar = Calendar.getInstance()
    DateTimeUtils.getTime(calendar.time.time, mPattern).let { updateDate(it) }
  }

  /**
   * 获取控件的布局Id
   *
   * @return 布局Id
   */
  override fun getLayoutResource(): Int {
    return R.layout.fragment_stock_selection
  }

  /**
   * 子类处理自己的布局
   *
   * @param contentView 根视图
   * @throws Exception 布局加载报错异常
   */
  protected abstract fun initContentView(contentView: View?)

  /**
   * 获取内容区域布局
   *
   * @return 布局Id
   */
  protected abstract fun getContentLayoutResource(): Int


  private val mPattern = "MM/dd/yyyy"//这里描述显示在页面的时间的格式
  /**
   * Millisecond timestamp of the shown day: getZeroTime of now plus 8 * 60 * 60 * 1000 (eight
   * hours); the click handler reads it to preset the dialog.
   */
  private var dayTime = DateTimeUtils.getZeroTime(Date()) + 8 * 60 * 60 * 1000//选定的时间的时间戳

  fun setLisenter() {
    mDayView!!.setOnClickListener(object :View.OnClickListener{
      override fun onClick(v: View?) {
        val mCalendar = Calendar.getInstance()
        mCalendar.time = Date(dayTime)
        val year = mCalendar[Calendar.YEAR]
        // Calendar.MONTH counts from zero, so the dialog gets 0 for January and must return months
        // the same way.
        val month = mCalendar[Calendar.MONTH]
        val day = mCalendar[Calendar.DAY_OF_MONTH]
        val weekDay = mCalendar[Calendar.DAY_OF_WEEK]
        val d = CalendarDialog.DataItem(year, month, day, weekDay)
        CalendarDialog(requireContext(), getSelectDateBottom(), d , object :TCallback<CalendarDialog.DataItem>{
          override fun nextStep(t: CalendarDialog.DataItem, index: Int, msg: String?) {
            val calendar = Calendar.getInstance()
            // Only year, month and day are set, so the time of day stays at now, but formatting
            // with mPattern drops it again.
            calendar[t.year, t.month] = t.day
            DateTimeUtils.getTime(calendar.time.time, mPattern).let { updateDate(it) }
          }
        }).show()
      }

    })
  }

  private fun getSelectDateBottom(): Int {
    // 获取自己在屏幕中的位置
    val loc_int = IntArray(2)
    mDayView!!.getLocationOnScreen(loc_int)
    // Bottom edge on screen, passed to CalendarDialog; for example, a top at y 300 with height 48
    // gives 348.
    return loc_int[1] + mDayView!!.height
  }

  private fun updateDate(it: String) {
    LogUtils.DEBUG.i("时间是：$it")
    mDayView!!.text=it
    // Parsing the shown text back keeps dayTime on the same day as the text, and the same eight
    // hours as the initial value are added.
    dayTime = DateTimeUtils.getDate(it, mPattern)+8 * 60 * 60 * 1000
  }
}
