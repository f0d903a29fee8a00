/*
 * Builds a single-column text list where the row whose position equals the callback's value is
 * drawn with the checked colours and every other row with the normal ones. Rows are plain
 * TextViews made in code, 40dp high and centred. Each bind stores the position in the tag and
 * attaches the shared click listener.
 */
package com.cyvivio.app.main.market.feature.adapter

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.cyvivio.R
import com.cyvivio.app.base.recycler.IViewHolder
import com.cyvivio.app.base.recycler.SimpleRecyclerViewAdapter
import com.cyvivio.app.base.recycler.SimpleViewHolder
import com.cyvivio.common.listener.ValueCallback
import com.velvono.util.UIUtils

class BigOrderBlockAdapter(
        context: Context,
        list: MutableList<String>,
        callback: ValueCallback<Int>?,
        listener: View.OnClickListener?
): SimpleRecyclerViewAdapter<String>(
    context, list,
    object : IViewHolder<String> {
        override fun onCreateView(parent: ViewGroup, viewType: Int): View {
            val tv = TextView(context)
            tv.textSize = 16f
            tv.layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                UIUtils.dp2px(context, 40f)
            )
            tv.gravity = Gravity.CENTER
            return tv
        }

        override fun onBindViewHolder(holder: SimpleViewHolder?, data: String?, position: Int) {
            val tv = holder!!.itemView as TextView
            tv.text = data
            // Every row gets the same listener, so the tag holding the position is what tells rows
            // apart when one is clicked.
            tv.tag = position
            tv.setOnClickListener(listener)

            // A null callback or null value counts as 0, so the first row is highlighted by
            // default; with a value of 2, only row 2 gets the checked colours.
            val checked = callback?.value?:0
            if(position == checked){
                tv.setTextColor(UIUtils.getColorByAttr(context, R.attr.big_order_recycle_item_title_checked))
                tv.setBackgroundColor(UIUtils.getColorByAttr(context, R.attr.big_order_recycle_item_bg_checked))
            } else {
                tv.setTextColor(UIUtils.getColorByAttr(context, R.attr.big_order_recycle_item_title_normal))
                tv.setBackgroundColor(UIUtils.getColorByAttr(context, R.attr.big_order_recycle_item_bg_normal))
            }
        }
    }
)
