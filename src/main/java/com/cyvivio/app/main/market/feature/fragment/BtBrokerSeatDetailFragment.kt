/*
 * Shows the seat-level detail table of the broker tracking ranking, with one BtSeatRank per row.
 * The left adapter shows the seat id, and the right adapter fills eight columns of names, counts
 * and price(count) pairs. Both sides paint their background from the row's isSelected flag, which
 * the base class sets on click, so the highlight lines up across the two halves. Incoming lists
 * are sorted in place by the current sort type before being handed to the base class.
 */
package com.cyvivio.app.main.market.feature.fragment

import android.graphics.Canvas
import android.graphics.Paint
import android.view.View
import android.widget.TextView

import com.cyvivio.app.main.market.feature.entity.BtSeatRank
import com.cyvivio.app.widget.quote.AbsNewSimpleRightAdapter
import com.cyvivio.app.widget.quote.AbsSimpleLeftAdapter
import com.cyvivio.app.widget.quote.LeftAdapter
import com.cyvivio.app.widget.quote.QuoteRowTableView
import com.cyvivio.app.widget.quote.RightAdapter
import com.velvono.util.UIUtils

import dz.astock.huiyang.R

import java.util.Comparator

class BtBrokerSeatDetailFragment : BtBaseRankFragment<BtSeatRank>() {

    override fun createLeftAdapter(): LeftAdapter<BtSeatRank> {
        return object : AbsSimpleLeftAdapter<BtSeatRank>(context, this@BtBrokerSeatDetailFragment) {
            /**
             * leftVH, the title view and data must be non-null, since the !! operators throw
             * otherwise.
             */
            override fun handleConvertItemView(leftVH: LeftAdapter.LeftViewHold?, data: BtSeatRank?): Boolean {
                val titleView = leftVH?.itemView?.findViewById<TextView>(R.id.title_id)
                leftVH!!.itemView.setBackgroundColor(UIUtils.getColorByAttr(context,
                        if (data?.isSelected == true) com.cyvivio.R.attr.broker_tracking_list_item_selected else com.cyvivio.R.attr.quote_list_item_bg))
                // The code and mark views are hidden so the row shows only the seat id.
                leftVH.itemView?.findViewById<View>(com.cyvivio.R.id.code_id)?.visibility = View.GONE
                leftVH.itemView?.findViewById<View>(com.cyvivio.R.id.mark_id)?.visibility = View.GONE
                titleView!!.setPadding(UIUtils.dp2px(context, 10f), titleView.paddingTop, titleView.paddingRight, titleView.paddingBottom)
                titleView.text = data!!.seatid.toString()
                titleView.textSize = 16f
                return true
            }
        }
    }

    override fun createRightAdapter(): RightAdapter<BtSeatRank> {
        return object : AbsNewSimpleRightAdapter<BtSeatRank>(context, this@BtBrokerSeatDetailFragment) {
            override fun getTextSizeSp(): Int {
                return 16
            }

            override fun getData(data: BtSeatRank?, itemPosition: Int): QuoteRowTableView.ColCell {
                val colCell = QuoteRowTableView.ColCell()
                colCell.color = UIUtils.getColorByAttr(context, com.cyvivio.R.attr.broker_tracking_title)
                // Column index picks the field. For example, buy_count 12 and sell_count 8 show
                // "20" in column 1. Columns 3, 4, 6 and 7 show a formatted price followed by its
                // count in parentheses. Indexes beyond 7 show "--".
                when (itemPosition) {
                    0 -> colCell.data = data!!.brokerName ?: "--"
                    1 -> colCell.data = "${data!!.buy_count + data.sell_count}"
                    2 -> colCell.data = "${data!!.buy_count}"
                    3 -> colCell.data = "${format(data!!.buy_high_price)}(${data.buy_high_count})"
                    4 -> colCell.data = "${format(data!!.buy_weight_price)}(${data.buy_weight_count})"
                    5 -> colCell.data = "${data!!.sell_count}"
                    6 -> colCell.data = "${format(data!!.sell_high_price)}(${data.sell_high_count})"
                    7 -> colCell.data = "${format(data!!.sell_weight_price)}(${data.sell_weight_count})"
                    else -> colCell.data = "--"
                }
                return colCell
            }

            override fun drawRow(view: QuoteRowTableView<BtSeatRank>?, canvas: Canvas?, y: Int, rowPosition: Int, hintHeight: Int, paint: Paint?, data: BtSeatRank?) {
                // The whole row canvas is filled with the same selected or normal color that the
                // left adapter uses, so both halves match.
                if (data?.isSelected == true) {
                    canvas?.drawColor(UIUtils.getColorByAttr(context, com.cyvivio.R.attr.broker_tracking_list_item_selected))
                } else {
                    canvas?.drawColor(UIUtils.getColorByAttr(context, com.cyvivio.R.attr.quote_list_item_bg))
                }
            }
        }
    }

    override fun onUpdateDataList(list: MutableList<BtSeatRank>?,
                                  code: Int, desc: String?) {
        // The list must be non-null. It is reordered in place by compare using the current sort
        // type, so the base class receives it already sorted.
        list!!.sortWith(Comparator { o1, o2 -> compare(mField.sortType, o1.buy_count, o1.sell_count, o2.buy_count, o2.sell_count) })
        super.onUpdateDataList(list, code, desc)
    }

    override fun getItemHeight(): Int {
        return UIUtils.dp2px(context, 35f)
    }

    override fun getTitleStringArrayId(): Int {
        return com.cyvivio.R.array.bt_seat_rank_titles
    }

}
