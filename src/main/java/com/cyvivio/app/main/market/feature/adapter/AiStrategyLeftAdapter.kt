/*
 * Adapter for the left, fixed column of an AI strategy stock list: it inflates
 * item_ai_strategy_list_left and fills each row with stock name, code, a strategy-type badge and
 * an optional selection checkbox. The badge style comes from indexType through the private set
 * helper, which applies a string, a drawable background and a theme-attribute text colour.
 * needShowCheckBox is read at bind time, so a change only shows on rows bound afterwards. Each
 * cell's isSelected flag mirrors its checkbox, and every user toggle is passed on to the optional
 * listener.
 */
package com.cyvivio.app.main.market.feature.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import com.cyvivio.R
import com.cyvivio.app.main.market.feature.entity.AiStrategyListStock
import com.cyvivio.app.main.market.feature.interfaces.OnCheckChangeListener
import com.cyvivio.app.widget.quote.IConvert
import com.cyvivio.app.widget.quote.LeftAdapter
import com.velvono.util.UIUtils

class AiStrategyLeftAdapter(context: Context,
                            convert: IConvert<AiStrategyListStock>,
                            val listener: OnCheckChangeListener<AiStrategyListStock>?,
                            var needShowCheckBox: Boolean = false):
    LeftAdapter<AiStrategyListStock>(context, convert) {

    override fun createConvertItemView(inflater: LayoutInflater?): View {
        return inflater!!.inflate(R.layout.item_ai_strategy_list_left, null, false)
    }

    override fun handleConvertItemView(
            leftHold: LeftViewHold?,
            cell: AiStrategyListStock?): Boolean {
        val ai_strategy_stock_name_id = leftHold!!.itemView.findViewById<TextView>(R.id.ai_strategy_stock_name_id)
        val ai_strategy_stock_code_id = leftHold!!.itemView.findViewById<TextView>(R.id.ai_strategy_stock_code_id)
        val ai_strategy_type_id = leftHold!!.itemView.findViewById<TextView>(R.id.ai_strategy_type_id)
        val ai_strategy_add_optional_id = leftHold!!.itemView.findViewById<CheckBox>(R.id.ai_strategy_add_optional_id)

        ai_strategy_stock_name_id.text = cell!!.stockName
        ai_strategy_stock_code_id.text = cell!!.stockCode
        // indexType 1 and 4 share the second badge, 2 and 3 get the third and fourth, and any
        // other value, for example 0 or 7, falls back to the first badge.
        when (cell!!.indexType) {
            1, 4 -> set(
                ai_strategy_type_id,
                R.string.strategy_ai_mark2,
                R.attr.strategy_ai_mark2_text,
                R.drawable.shape_ai_strategy_mark2
            )
            2 -> set(
                ai_strategy_type_id,
                R.string.strategy_ai_mark3,
                R.attr.strategy_ai_mark3_text,
                R.drawable.shape_ai_strategy_mark3
            )
            3 -> set(
                ai_strategy_type_id,
                R.string.strategy_ai_mark4,
                R.attr.strategy_ai_mark4_text,
                R.drawable.shape_ai_strategy_mark4
            )
            else -> set(
                ai_strategy_type_id,
                R.string.strategy_ai_mark1,
                R.attr.strategy_ai_mark1_text,
                R.drawable.shape_ai_strategy_mark1
            )
        }

        // Clearing the listener first matters for recycled views: setting isChecked below would
        // otherwise fire the listener left from an earlier bind and write into that earlier cell.
        ai_strategy_add_optional_id.setOnCheckedChangeListener(null)
        if (needShowCheckBox) {
            ai_strategy_add_optional_id!!.visibility = View.VISIBLE
            ai_strategy_add_optional_id.isChecked = cell!!.isSelected
        } else {
            // Hiding the checkbox also resets the cell's selection, so leaving checkbox mode drops
            // the selection of every row that gets rebound.
            cell!!.isSelected = false
            ai_strategy_add_optional_id.isChecked = false
            ai_strategy_add_optional_id!!.visibility = View.GONE
        }
        ai_strategy_add_optional_id.setOnCheckedChangeListener { buttonView, isChecked ->
            cell!!.isSelected = isChecked
            if (listener != null) {
                listener!!.onCheckChanged(ai_strategy_add_optional_id, cell)
            }
        }
        return true
    }

    private fun set(tv: TextView,
                    strId: Int,
                    textColorAttrId: Int,
                    drawableId: Int) {
        tv.setText(strId)
        tv.setBackgroundResource(drawableId)
        tv.setTextColor(UIUtils.getColorByAttr(mContext, textColorAttrId))
    }
}
