/*
 * Shows rows it is handed rather than rows it fetches: setDataList and setCacheDataList copy them
 * into dataList, and request only sorts that copy by the chosen column and passes it to
 * onUpdateDataList. After each showing, and after an empty live reply,
 * iGettingItem.onUpdateListCompleted tells the provider the list is done. Tapping a row marks only
 * that row as selected and passes it to iGettingItem.
 */
package com.cyvivio.app.main.market.feature.fragment

import android.view.View
import android.widget.AdapterView
import com.cyvivio.R
import com.cyvivio.app.main.market.feature.entity.AbVolumePriceData
import com.cyvivio.app.main.market.fragment.AbsListStockQuoteFragment
import com.cyvivio.app.main.market.quotation.SymbolMark
import com.cyvivio.app.main.market.quotation.entity.Symbol
import com.cyvivio.app.widget.quote.AbsNewSimpleRightAdapter
import com.cyvivio.app.widget.quote.AbsSimpleLeftAdapter
import com.cyvivio.app.widget.quote.LeftAdapter
import com.cyvivio.app.widget.quote.QuoteRowTableView
import com.cyvivio.app.widget.quote.RightAdapter
import com.cyvivio.common.listener.IGettingItem
import com.velvono.util.DateTimeUtils
import com.velvono.util.QuoteUtils
import com.velvono.util.UIUtils

/**
 * AB盘量价列表: the volume-price rows of the chosen cycle, handed in by the provider (setDataList,
 * setCacheDataList). Sorting by a title re-orders the rows here; a tapped row is handed back through
 * IGettingItem.setItem so the chart can mark it.
 */
class AbHandicapVolumeFragment : AbsListStockQuoteFragment<AbVolumePriceData?>() {

    private var iGettingItem: IGettingItem<AbVolumePriceData?>? = null
    /**
     * The only copy of the rows; every sort starts from it, so the order shown never changes what
     * is held.
     */
    private val dataList = ArrayList<AbVolumePriceData?>()

    fun setIGettingItemData(listener: IGettingItem<AbVolumePriceData?>?) {
        iGettingItem = listener
    }

    /**
     * Live rows of the current cycle. With cached rows already shown, an empty reply keeps them.
     */
    fun setDataList(list: List<AbVolumePriceData?>?, hasCacheData: Boolean) {
        // Example: if cached rows are on screen and the live reply is empty, the rows stay in
        // place; with no cache flag, or with no rows held, the list is cleared and shown empty.
        if (list.isNullOrEmpty()) {
            if (!hasCacheData || dataList.isEmpty()) {
                dataList.clear()
                onUpdateEmptyList("")
            }
            iGettingItem?.onUpdateListCompleted()
            return
        }
        deliver(list)
    }

    fun setCacheDataList(list: List<AbVolumePriceData?>) {
        deliver(list)
    }

    private fun deliver(list: List<AbVolumePriceData?>) {
        dataList.clear()
        dataList.addAll(list)
        // request ignores begin and count here; the call just sorts and shows the new rows.
        request(0, 0)
    }

    override fun setPresenter() {}

    /**
     * There is nothing to fetch at creation; rows arrive through the setters.
     */
    override fun needCallRequestWhileCreating(): Boolean = false

    /**
     * The rows come from the provider, so a request only sorts the held rows and shows them:
     * sort type 1 by price, 5 by volume, any other by time; desc 1 puts the largest first.
     */
    override fun request(begin: Int, count: Int) {
        // With no rows held, nothing is shown and onUpdateListCompleted is not called from here.
        if (dataList.isEmpty()) return
        val selector: (AbVolumePriceData?) -> Double = when (mField.sortType) {
            // A null row sorts by NaN, which Kotlin's Double comparison places after every number,
            // so null rows come last in ascending order and first when reversed.
            1 -> { d -> d?.price ?: Double.NaN }
            5 -> { d -> d?.volume ?: Double.NaN }
            else -> { d -> (d?.time ?: 0L).toDouble() }
        }
        val sorted = dataList.sortedWith(compareBy(selector))
        // The sort is stable, so rows with equal keys keep their held order, and reversing flips
        // that order too.
        val list = ArrayList(if (mField.desc == 1) sorted.reversed() else sorted)
        onUpdateDataList(list, 0, "")
        post { iGettingItem?.onUpdateListCompleted() }
    }

    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        val item = rightAdapter.getItem(position)
        // Clears every selection first, so only one row stays highlighted.
        rightAdapter.list.forEach { it?.isSelected = false }
        item?.isSelected = true
        notifyPartialDataChanged()
        iGettingItem?.setItem(item)
    }

    override fun createPushStockList(list: MutableList<AbVolumePriceData?>?): MutableList<SymbolMark> = ArrayList()

    override fun updatePushList(list: MutableList<Symbol>?) {}

    override fun createLeftAdapter(): LeftAdapter<AbVolumePriceData?> {
        return object : AbsSimpleLeftAdapter<AbVolumePriceData?>(mActivity, this) {
            override fun handleConvertItemView(leftHold: LeftAdapter.LeftViewHold?, t: AbVolumePriceData?): Boolean {
                leftHold!!.itemView.setBackgroundColor(UIUtils.getColorByAttr(mActivity,
                        if (t?.isSelected == true) R.attr.broker_tracking_list_item_selected else R.attr.quote_list_item_bg))
                // time is held in seconds; multiplying by 1000 gives the milliseconds that
                // DateTimeUtils.getTime formats, once as a clock time and once as a date.
                val time = t?.time ?: 0L
                return helper.handleItemView(leftHold.itemView, DateTimeUtils.getTime(time * 1000, "HH:mm:ss"),
                        DateTimeUtils.getTime(time * 1000, "yyyy-MM-dd"), null)
            }
        }
    }

    override fun createRightAdapter(): RightAdapter<AbVolumePriceData?> {
        return object : AbsNewSimpleRightAdapter<AbVolumePriceData?>(mActivity, this) {
            override fun getData(t: AbVolumePriceData?, colPosition: Int): QuoteRowTableView.ColCell? {
                val cell = QuoteRowTableView.ColCell()
                cell.color = UIUtils.getColorByAttr(mActivity, R.attr.quote_list_item_title)
                // Columns 0 to 5 map to price (three decimals), volume and the four counts; any
                // other column, or a null row, shows --.
                cell.data = when {
                    t == null -> "--"
                    colPosition == 0 -> QuoteUtils.getPrice(t.price, 3)
                    colPosition == 1 -> QuoteUtils.getVolume(t.volume, true, null)
                    colPosition == 2 -> t.buyNum.toString()
                    colPosition == 3 -> t.sellNum.toString()
                    colPosition == 4 -> t.buySellNum.toString()
                    colPosition == 5 -> t.otherNum.toString()
                    else -> "--"
                }
                return cell
            }
        }
    }

    override fun getTitleStringArrayId(): Int {
        return R.array.ab_handicap_volume_titles
    }
}
