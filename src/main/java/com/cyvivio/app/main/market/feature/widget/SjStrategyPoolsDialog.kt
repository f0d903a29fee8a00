/*
 * Shows a popup that lists the non-empty entries of `array` in a three-column grid, highlights the
 * entry equal to `selectedData`, reports the tapped entry to `callback` and then closes.
 * `onCreate` builds the list and adapter, attaches the click handling, and sizes the window to
 * full screen width at the top-left. After that it posts a task that moves the triangle view down
 * by `top` pixels. Tapping the dialog's root layout also closes it.
 */
package com.cyvivio.app.main.market.feature.widget

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.os.Looper
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.AdapterView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.cyvivio.R
import com.cyvivio.app.base.recycler.AbsRecyclerAdapterKt
import com.cyvivio.app.base.recycler.DividerItemDecoration
import com.cyvivio.app.widget.TriangleWidget
import com.cyvivio.app.widget.UnderlineTextView
import com.velvono.common.TCallback
import com.velvono.util.UIUtils

/**
 * `top` is a pixel top margin for the triangle view. `array` may hold empty entries, which are
 * dropped. Selection is decided by string equality with `selectedData`, and `callback` gets the
 * tapped string.
 */
class SjStrategyPoolsDialog(context: Context, var top:Int, var array: Array<String>, var selectedData: String?, var callback: TCallback<String>?) :
    Dialog(context) {
    private var recyclerView: RecyclerView?=null
    private var topView: TriangleWidget?=null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_sj_strategy_list);
        // 1dp converted to pixels, passed as the last two size arguments of the divider
        // decoration.
        val itemSize = UIUtils.dp2px(getContext(), 1f)
        //分割线
        val attachMaintainItemDecoration =
            DividerItemDecoration(
                UIUtils.getColorByAttr(
                    getContext(),
                    R.attr.strategy_ai_dialog_item_divide
                ), 0, 0, itemSize, itemSize
            )


        topView = findViewById(R.id.top_tab_id)
        recyclerView = findViewById(dz.astock.huiyang.R.id.recycle_view_id) as RecyclerView

        recyclerView!!.layoutManager = GridLayoutManager(getContext(), 3)
        recyclerView!!.addItemDecoration(attachMaintainItemDecoration)
        topView!!.set(
            UIUtils.getColorByAttr(
                getContext(),
                R.attr.strategy_ai_dialog_item_default_bg
            ), 0)

        // 过滤空白项
        val list: MutableList<String> = arrayListOf()
        // Click positions index into this filtered list, not into `array`. For example, `array`
        // ["A","","B"] gives list ["A","B"], and tapping the second cell reports "B" at position
        // 1.
        array.forEach {
            if (!it.isNullOrEmpty()) {
                list.add(it)
            }
        }
        val adapter = object :
            AbsRecyclerAdapterKt<String>(getContext(), R.layout.dialog_sj_strategy_list_item, list,
                {
                    view, data, position ->
                    val item = view.findViewById<View>(R.id.item_utv_layout_id)
                    val item1 = view.findViewById<UnderlineTextView>(R.id.item_utv_id)
                    // When `selectedData` is null or matches no entry, every cell uses the default
                    // background, text colour and no underline.
                    val color = UIUtils.getColorByAttr(getContext(),if (data==selectedData) R.attr.strategy_ai_dialog_item_checked_bg else R.attr.strategy_ai_dialog_item_default_bg)
                    val color2 = UIUtils.getColorByAttr(getContext(),if (data==selectedData) R.attr.strategy_ai_dialog_text_checked else R.attr.strategy_ai_dialog_text)
                    item.setBackgroundColor(color)
                    item1.text = data
                    item1.setTextColor(color2)
                    item1.isUnderlineVisible = data==selectedData
                })
        {
        }
        recyclerView!!.adapter = adapter
        adapter.setOnItemClickListener(object : AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // The callback runs before the dialog is dismissed, with an empty string as its
                // third argument.
                callback?.nextStep(list[position],position,"")
                dismiss()
            }
        })
        val layout = findViewById<View>(R.id.sj_dialog_layout_id)
        // Taps on the root layout that no grid item consumes close the dialog, so this area acts
        // as the outside-tap region.
        layout.setOnClickListener {
            dismiss()
        }
        setCancelable(true)
        // Runs after `setContentView`, so the window attributes apply to the inflated content.
        setSize()

        // Posted to the main looper so the margin change runs in a later message, after `onCreate`
        // has returned. The cast requires the triangle's parent to be a `ConstraintLayout`.
        android.os.Handler(Looper.getMainLooper()).post(object : Runnable {
            override fun run() {
                var params = topView!!.layoutParams as ConstraintLayout.LayoutParams
                params.topMargin = top
                topView!!.layoutParams = params
            }
        })
    }

    private fun setSize() {
        // If the dialog has no window, no sizing is applied.
        window?.let {
            it.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM)
            val manager = context.resources.displayMetrics
            val attributes = it.attributes

            // Only the width is forced to the screen's pixel width; the height keeps its existing
            // value.
            attributes.width = manager.widthPixels
            it.setGravity(Gravity.TOP or Gravity.START)
            it.attributes = attributes
            it.decorView.setBackgroundColor(Color.TRANSPARENT)
            it.decorView.setPadding(0, 0, 0, 0)
        }
    }
}
