package com.cyvivio.app.main.optional.widget

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.GridLayout
import android.widget.PopupWindow
import android.widget.TextView
import com.cyvivio.R
import com.cyvivio.app.main.optional.entity.NewOptionalGroup
import com.velvono.util.UIUtils

class AllGroupPopupWindow {

    private var popupWindow: PopupWindow? = null

    /**
     * Inflates a fresh popup on each call and stores it in popupWindow, replacing any earlier one.
     * It drops down under parent with one TextView per group, four per row, and the item whose id
     * equals groupId is highlighted. Tapping an item dismisses the popup and then passes the
     * clicked view to listener. Tapping the background or the grid itself just dismisses it.
     */
    fun show(context: Context, parent: View, groupId: Int, list: List<NewOptionalGroup>, listener: View.OnClickListener?) {
        val view = LayoutInflater.from(context).inflate(R.layout.popup_all_optional_group, null)
        // 创建PopupWindow
        popupWindow = PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
            // 设置可以获得焦点
            isFocusable = true
            // 设置不能触摸外部，不能消失
            isOutsideTouchable = false
            // 设置透明背景
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }

        // 显示位置
        popupWindow!!.showAsDropDown(parent, 0, 0)

        val gridLayout = view.findViewById<GridLayout>(R.id.popup_grid_layout_id)
        view.findViewById<View>(R.id.popup_bg_id).setOnClickListener {
            popupWindow!!.dismiss()
        }
        gridLayout.setOnClickListener {
            popupWindow!!.dismiss()
        }
        // With an empty list the grid keeps whatever the layout inflated.
        if (list.isNotEmpty()) {
            gridLayout.removeAllViews()
            val itemHeight = UIUtils.dp2px(context, 30f)
            // The 38dp taken off the screen width equals the row's margins (10 + 6 + 6 + 6 + 10).
            // For example, 1080px at density 3 gives (1080 - 114) / 4 = 241.5, truncated to 241px
            // per cell.
            val itemWidth = ((context.resources.displayMetrics.widthPixels - UIUtils.dp2px(context, 38f)) / 4f)
            val bottomMargin = UIUtils.dp2px(context, 10f)
            list.forEachIndexed { index, optionalGroup ->
                val textView = createTextView(context, optionalGroup).apply {
                    // The tag holds the list position, so the listener can map the clicked view
                    // back to its group.
                    tag = index
                }
                textView.setOnClickListener {
                    popupWindow!!.dismiss()
                    listener?.onClick(it)
                }
                // isSelected drives the item's background and text-colour selectors.
                textView.isSelected = optionalGroup.id == groupId
                val params = GridLayout.LayoutParams().apply {
                    height = itemHeight
                    width = itemWidth.toInt()
                    this.bottomMargin = bottomMargin
                    // Column 0 gets the 10dp outer left margin, column 3 the 10dp outer right
                    // margin, and columns 0 to 2 get a 6dp gap on their right.
                    when(index % 4) {
                        0 -> {
                            leftMargin = bottomMargin
                            rightMargin = UIUtils.dp2px(context, 6f)
                        }
                        3 -> {
                            rightMargin = bottomMargin
                        }
                        else -> {
                            rightMargin = UIUtils.dp2px(context, 6f)
                        }
                    }
                }
                gridLayout.addView(textView, params)
            }
        }

    }

    private fun createTextView(context: Context, optionalGroup: NewOptionalGroup): TextView {
        val padding = UIUtils.dp2px(context, 2f)
        return TextView(context).apply {
            text = optionalGroup.name
            textSize = 14f
            setPadding(padding, 0, padding, 0)
            setSingleLine()
            isSelected = false
            gravity = Gravity.CENTER
            ellipsize = TextUtils.TruncateAt.MIDDLE
            setBackgroundResource(R.drawable.selector_all_group_item)
            setTextColor(UIUtils.getColorStateList(context, R.color.selector_text_all_group_item))
        }
    }

}
