/*
 * Shows every optional-stock group from NewOptionalPresenter.helper as a three-column grid of
 * radio buttons and lets the user pick one, optionally leaving out one group. Because the buttons
 * sit in a GridLayout and not a RadioGroup, single selection is kept by hand: each button's
 * listener calls checked() or checkedOnly(), which walk the shared itemViewList. The group list is
 * loaded at construction, but buttons are only built when create() is called.
 * getCheckedOptionalGroup() then reads the choice back from the checked button's tag.
 */
package com.cyvivio.app.main.optional.widget

import android.content.Context
import android.text.TextUtils
import android.view.Gravity
import android.widget.CompoundButton
import android.widget.GridLayout
import android.widget.RadioButton
import com.cyvivio.R
import com.cyvivio.app.main.optional.entity.NewOptionalGroup
import com.cyvivio.app.main.optional.presenter.NewOptionalPresenter
import com.velvono.util.UIUtils

class AllGroupGridLayout(
        context: Context,
        private var checkedGroupId: Int,
        private var hideGroupId: Int
) : GridLayout(context) {

    companion object {
        const val MAX_COLS = 3
    }

    private val dataList = ArrayList<NewOptionalGroup>()
    private val itemViewList = ArrayList<RadioButton>()

    init {
        columnCount = MAX_COLS
        // 组装
        dataList.addAll(NewOptionalPresenter.helper.getAllGroup())
    }

    fun create() {
        val height = getItemHeight()
        // Uses measuredWidth, so create() must run after this view has been measured; before that
        // the width is 0 and every cell collapses.
        val width = measuredWidth / MAX_COLS
        for (groupInfo in dataList) {
            // 需要隐藏的分组
            if (hideGroupId != -1) {
                // Hidden groups get no button.
                if (groupInfo.id == hideGroupId) {
                    continue
                }
            }
            val params = GridLayout.LayoutParams()
            val rb = createRadioButton(groupInfo.name)
            params.width = width
            params.height = height
            rb.tag = groupInfo
            rb.isChecked = false
            rb.setSingleLine()
            rb.ellipsize = TextUtils.TruncateAt.MIDDLE

            // 事件
            rb.setOnCheckedChangeListener { _, isChecked ->
                if (isChecked) {
                    checked(rb)
                } else {
                    checkedOnly(rb)
                }
            }

            // A checkedGroupId of 0 means no group was passed in, so groups with isDefault == 1
            // are checked instead. If several match, the last wins, because checked() clears the
            // earlier ones.
            if (checkedGroupId != 0) {
                // 如果传入选中分组
                rb.isChecked = checkedGroupId == groupInfo.id
            } else {
                // 否则选择默认分组
                rb.isChecked = groupInfo.isDefault == 1
            }
            addView(rb, params)
            itemViewList.add(rb)
        }
    }

    private fun checked(rb: RadioButton) {
        for (itemView in itemViewList) {
            if (itemView != rb) {
                itemView.isChecked = false
            }
        }
        rb.isChecked = true
    }

    private fun checkedOnly(rb: RadioButton) {
        var check = itemViewList.any { it.isChecked }

        if (!check) {
            rb.isChecked = true
        }
    }

    /**
     * Returns the group of the first checked button, or null before create() runs or when no
     * button matched.
     */
    fun getCheckedOptionalGroup(): NewOptionalGroup? {
        for (itemView in itemViewList) {
            if (itemView.isChecked) {
                return itemView.tag as NewOptionalGroup
            }
        }
        return null
    }

    fun getMaxHeight(): Int {
        return getNewRowCount() * getItemHeight()
    }

    /**
     * Rounds up, e.g. 7 groups: 7 / 3 = 2 with remainder 1, so 3 rows.
     */
    private fun getNewRowCount(): Int {
        val size = dataList.size
        val mod = size % MAX_COLS
        return if (mod != 0) {
            size / MAX_COLS + 1
        } else {
            size / MAX_COLS
        }
    }

    private fun getItemHeight(): Int {
        return UIUtils.dp2px(context, 30f)
    }

    private fun createRadioButton(name: String?): RadioButton {
        return RadioButton(context).apply {
            text = name
            textSize = 14f
            gravity = Gravity.CENTER_VERTICAL
            setPadding(UIUtils.dp2px(context, 4f), 0, 0, 0)
            setTextColor(UIUtils.getColorStateList(context, R.color.selector_text_modify_group_stocks))
            setButtonDrawable(R.drawable.selector_cb_white_solid_blue)
        }
    }
}
