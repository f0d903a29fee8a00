/*
 * Shows a ranking table of brokers: a left column with each broker's name and a right-hand grid of
 * buy and sell counts and prices, all read from the same BtBrokerRank rows. When a new list
 * arrives, it is sorted by buy and sell counts under the current sort type. The row at
 * selectedPosition is then flagged as selected and reported through mRequestSort, and only after
 * that is the list handed to the base class. Both adapters read the isSelected flag set there to
 * paint the highlighted background, so the left and right halves of a row change colour together.
 */
package com.cyvivio.app.main.market.feature.fragment

import android.graphics.Canvas
import android.graphics.Paint
import android.view.View
import android.widget.TextView
import com.cyvivio.app.main.market.feature.entity.BtBrokerRank
import com.cyvivio.app.widget.quote.AbsNewSimpleRightAdapter
import com.cyvivio.app.widget.quote.AbsSimpleLeftAdapter
import com.cyvivio.app.widget.quote.LeftAdapter
import com.cyvivio.app.widget.quote.QuoteRowTableView
import com.cyvivio.app.widget.quote.RightAdapter
import com.velvono.util.UIUtils
import dz.astock.huiyang.R

class BtPhaseBrokerRankFragment : BtBaseRankFragment<BtBrokerRank>() {

    override fun createLeftAdapter(): LeftAdapter<BtBrokerRank> {
        return object : AbsSimpleLeftAdapter<BtBrokerRank>(context, this) {
            /**
             * Fills the left cell with the broker name only. The code and mark views from the
             * shared layout are hidden, the name gets a 10 dp left inset while its other paddings
             * are kept, and the background follows isSelected.
             */
            override fun handleConvertItemView(
                leftHold: LeftAdapter.LeftViewHold?,
                cell: BtBrokerRank?
            ): Boolean {
                val stockName = leftHold!!.itemView.findViewById<TextView>(R.id.title_id)
                leftHold.itemView.findViewById<View>(com.cyvivio.R.id.code_id)?.visibility = View.GONE
                leftHold.itemView.findViewById<View>(com.cyvivio.R.id.mark_id)?.visibility = View.GONE
                val pl = UIUtils.dp2px(getContext(), 10f)
                stockName.setPadding(pl, stockName.paddingTop, stockName.paddingRight, stockName.paddingBottom)
                stockName.text = cell!!.brokername

                // This matches the 16 returned by getTextSizeSp in the right adapter, so both
                // halves of a row use the same text size.
                stockName.textSize = 16f
                leftHold.itemView.setBackgroundColor(UIUtils.getColorByAttr(context, if (cell.isSelected) com.cyvivio.R.attr.broker_tracking_list_item_selected else com.cyvivio.R.attr.quote_list_item_bg))
                return true
            }
        }
    }

    override fun createRightAdapter(): RightAdapter<BtBrokerRank> {
        return object : AbsNewSimpleRightAdapter<BtBrokerRank>(context, this) {
            /**
             * Maps a column index to its text. Every cell starts in the title colour. Column 0 is
             * a fixed trend label in the count colour rather than row data, so the numeric columns
             * begin at 1, and indexes past 7 show "--".
             */
            override fun getData(t: BtBrokerRank?, colPosition: Int): QuoteRowTableView.ColCell? {
                val cell = QuoteRowTableView.ColCell()
                cell.color = UIUtils.getColorByAttr(context, com.cyvivio.R.attr.broker_tracking_title)
                when (colPosition) {
                    0 -> {
                        cell.data = UIUtils.getString(context, com.cyvivio.R.string.bt_list_trend)
                        cell.color = UIUtils.getColorByAttr(context, com.cyvivio.R.attr.broker_tracking_count)
                    }
                    // Total trades: a buy_count of 3 and a sell_count of 2 give "5".
                    1 -> cell.data = (t!!.buy_count + t.sell_count).toString()
                    2 -> cell.data = t!!.buy_count.toString()
                    // Price columns join the formatted price with its count in parentheses, so a
                    // buy_high_count of 4 ends the cell with "(4)".
                    3 -> cell.data = format(t!!.buy_high_price) + "(" + t.buy_high_count + ")"
                    4 -> cell.data = format(t!!.buy_weight_price) + "(" + t.buy_weight_count + ")"
                    5 -> cell.data = t!!.sell_count.toString()
                    6 -> cell.data = format(t!!.sell_high_price) + "(" + t.sell_high_count + ")"
                    7 -> cell.data = format(t!!.sell_weight_price) + "(" + t.sell_weight_count + ")"
                    else -> cell.data = "--"
                }
                return cell
            }

            /**
             * Fills the whole row canvas with the selected or normal background, using the same
             * attributes as the left adapter for that row.
             */
            override fun drawRow(view: QuoteRowTableView<BtBrokerRank>, canvas: Canvas?, y: Int, rowPosition: Int, rowWidth: Int, paint: Paint?, data: BtBrokerRank?) {
                if (data != null && data.isSelected) {
                    canvas?.drawColor(UIUtils.getColorByAttr(context, com.cyvivio.R.attr.broker_tracking_list_item_selected))
                } else {
                    canvas?.drawColor(UIUtils.getColorByAttr(context, com.cyvivio.R.attr.quote_list_item_bg))
                }
            }

            override fun getTextSizeSp(): Int {
                return 16
            }
        }
    }

    override fun onUpdateDataList(list: MutableList<BtBrokerRank>?, code: Int, msg: String?) {
        // Sorting comes first so that selectedPosition is applied to the order the table will
        // show. The comparison uses buy and sell counts under mField.sortType.
        list!!.sortWith(Comparator { o1, o2 -> compare(mField.sortType, o1.buy_count, o1.sell_count, o2.buy_count, o2.sell_count) })
        // An out-of-range position, such as a negative value or an index past the end of a shorter
        // new list, leaves every flag as it was and sends no selection callback.
        if (selectedPosition in 0 until list.size) {
            // Clearing all flags before setting one keeps exactly one row selected after the list
            // is rebuilt.
            for (item in list) {
                item.isSelected = false
            }
            list[selectedPosition].isSelected = true
            mRequestSort?.onItemSelected(list[selectedPosition], selectedPosition)
        }
        // The base class receives the list only after sorting and flagging, so what it renders
        // already carries the selection.
        super.onUpdateDataList(list, code, msg)

    }

    /**
     * Each row is 35 dp, converted to pixels for the current screen density.
     */
    override fun getItemHeight(): Int {
        return UIUtils.dp2px(getContext(), 35f)
    }

    override fun getTitleStringArrayId(): Int {
        return com.cyvivio.R.array.bt_broker_rank_titles
    }
}
