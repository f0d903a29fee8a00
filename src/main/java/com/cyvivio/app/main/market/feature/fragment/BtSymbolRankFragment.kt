/*
 * Shows a ranking table of stocks, with the stock name and code in the left column and buy and
 * sell counts and prices in a grid on the right, all read from BtSymbolRank rows. New lists are
 * sorted by buy and sell counts under the current sort type. The entry at selectedPosition is then
 * marked selected, reported to mRequestSort and passed to the base class. Both adapters colour a
 * row from its isSelected flag, so the two halves highlight together.
 */
package com.cyvivio.app.main.market.feature.fragment

import android.graphics.Canvas
import android.graphics.Paint
import com.cyvivio.R
import com.cyvivio.app.main.market.feature.entity.BtSymbolRank
import com.cyvivio.app.widget.quote.AbsNewSimpleRightAdapter
import com.cyvivio.app.widget.quote.AbsSimpleLeftAdapter
import com.cyvivio.app.widget.quote.LeftAdapter
import com.cyvivio.app.widget.quote.QuoteRowTableView
import com.cyvivio.app.widget.quote.RightAdapter
import com.velvono.util.UIUtils

class BtSymbolRankFragment : BtBaseRankFragment<BtSymbolRank>() {

    override fun createLeftAdapter(): LeftAdapter<BtSymbolRank> {
        return object : AbsSimpleLeftAdapter<BtSymbolRank>(context, this) {
            /**
             * Sets the selection background and a 10 dp left inset on the whole row view, keeping
             * its other paddings. It then lets helper fill in the name and code, and returns
             * helper's result.
             */
            override fun handleConvertItemView(leftHold: LeftAdapter.LeftViewHold?, t: BtSymbolRank?): Boolean {
                leftHold!!.itemView.setBackgroundColor(UIUtils.getColorByAttr(context, if (t != null && t.isSelected) R.attr.broker_tracking_list_item_selected else R.attr.quote_list_item_bg))
                val pl = UIUtils.dp2px(getContext(), 10f)
                leftHold.itemView.setPadding(pl, leftHold.itemView.paddingTop, leftHold.itemView.paddingRight, leftHold.itemView.paddingBottom)
                return helper.handleItemView(leftHold.itemView, t!!.name, t.code, null)
            }
        }
    }

    override fun createRightAdapter(): RightAdapter<BtSymbolRank> {
        return object : AbsNewSimpleRightAdapter<BtSymbolRank>(context, this) {
            /**
             * Uses the same columns as the broker table minus the trend label, so total trades sit
             * in column 0: a buy_count of 3 and a sell_count of 2 give "5". Every cell uses the
             * title colour, and indexes past 6 show "--".
             */
            override fun getData(t: BtSymbolRank?, colPosition: Int): QuoteRowTableView.ColCell? {
                val cell = QuoteRowTableView.ColCell()
                cell.color = UIUtils.getColorByAttr(context, R.attr.broker_tracking_title)
                when (colPosition) {
                    0 -> cell.data = (t!!.buy_count + t.sell_count).toString()
                    1 -> cell.data = t!!.buy_count.toString()
                    // Price cells are the formatted price followed by its count in parentheses.
                    2 -> cell.data = format(t!!.buy_high_price) + "(" + t.buy_high_count + ")"
                    3 -> cell.data = format(t!!.buy_weight_price) + "(" + t.buy_weight_count + ")"
                    4 -> cell.data = t!!.sell_count.toString()
                    5 -> cell.data = format(t!!.sell_high_price) + "(" + t.sell_high_count + ")"
                    6 -> cell.data = format(t!!.sell_weight_price) + "(" + t.sell_weight_count + ")"
                    else -> cell.data = "--"
                }
                return cell
            }

            /**
             * Paints the full row with the selected or normal background, using the same
             * attributes the left adapter uses for that row.
             */
            override fun drawRow(view: QuoteRowTableView<BtSymbolRank>, canvas: Canvas?, y: Int, rowPosition: Int, rowWidth: Int, paint: Paint?, data: BtSymbolRank?) {
                if (data != null && data.isSelected) {
                    canvas?.drawColor(UIUtils.getColorByAttr(context, R.attr.broker_tracking_list_item_selected))
                } else {
                    canvas?.drawColor(UIUtils.getColorByAttr(context, R.attr.quote_list_item_bg))
                }
            }

            override fun getTextSizeSp(): Int {
                return 16
            }
        }

    }

    override fun onUpdateDataList(list: MutableList<BtSymbolRank>?, code: Int, msg: String?) {
        // Sorting happens before the selection is applied, so selectedPosition indexes the
        // displayed order.
        list!!.sortWith(Comparator { o1, o2 -> compare(mField.sortType, o1.buy_count, o1.sell_count, o2.buy_count, o2.sell_count) })
        // A position outside the new list leaves the flags untouched and fires no callback.
        // Otherwise all flags are cleared so that exactly one row stays selected.
        if (selectedPosition in 0 until list.size) {
            for (item in list) {
                item.isSelected = false
            }
            list[selectedPosition].isSelected = true
            mRequestSort?.onItemSelected(list[selectedPosition], selectedPosition)
        }
        // The base class gets the list already sorted and flagged.
        super.onUpdateDataList(list, code, msg)
    }

    override fun getItemHeight(): Int {
        // Rows are 50 dp here, against 35 dp in the broker table, converted to pixels for the
        // screen density.
        return UIUtils.dp2px(getContext(), 50f)
    }


    override fun getTitleStringArrayId(): Int {
        return R.array.bt_stock_rank_titles
    }
}
