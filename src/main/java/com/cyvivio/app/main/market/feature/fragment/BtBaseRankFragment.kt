/*
 * A shared base for broker-tracking ranking lists that shows rows but never loads or pushes data
 * itself: the request and push hooks are empty, so rows arrive only through onUpdateDataList.
 * Header clicks and row clicks are passed to the IRequestSort listener, which must be set through
 * setRequestSortListener before either happens. Selection is kept in two places that must stay in
 * sync: selectedPosition, and the isSelected flag on each row entity. The adapters read the flag
 * when they draw.
 */
package com.cyvivio.app.main.market.feature.fragment

import android.view.View
import android.widget.AdapterView
import android.widget.ListView

import com.cyvivio.app.main.market.feature.entity.BtBrokerRank
import com.cyvivio.app.main.market.feature.entity.BtSeatRank
import com.cyvivio.app.main.market.feature.entity.BtSymbolRank
import com.cyvivio.app.main.market.feature.presenter.BrokerTrackingContract
import com.cyvivio.app.main.market.fragment.AbsListStockQuoteFragment
import com.cyvivio.app.main.market.quotation.SymbolMark
import com.cyvivio.app.main.market.quotation.entity.Symbol
import com.cyvivio.app.widget.quote.AbsNewSimpleRightAdapter
import com.cyvivio.app.widget.quote.TitleCell
import com.velvono.util.LogUtils
import com.velvono.util.QuoteUtils

abstract class BtBaseRankFragment<T> : AbsListStockQuoteFragment<T>() {

    /**
     * Stays null until setRequestSortListener is called; every use goes through ?. so sort and
     * click events are silently dropped while it is null.
     */
    protected var mRequestSort: BrokerTrackingContract.IRequestSort? = null
    /**
     * 保存单元格选中所在的位置
     * */
    protected var selectedPosition = 0

    override fun initChildData() {
        super.initChildData()
        // Ranking lists are shown in one page, so paging is turned off.
        setLoadMoreEnable(false)
    }

    override fun setPresenter() {
    }

    fun setRequestSortListener(listener: BrokerTrackingContract.IRequestSort?) {
        mRequestSort = listener
    }

    override fun needCallRequestWhileCreating(): Boolean {
        return false
    }

    override fun needFirstTitleSort(): Boolean {
        return false
    }

    override fun updatePushList(list: MutableList<Symbol>?) {

    }

    override fun createPushStockList(list: MutableList<T>?): MutableList<SymbolMark> {
        return ArrayList()
    }

    override fun request(begin: Int, count: Int) {

    }

    /**
     * 点击标题，切换明细页面的排序状态，以及触发排行请求
     * */
    override fun onSort(titleCell: TitleCell?, sortValue: String?, sortType: Int) {
        super.onSort(titleCell, sortValue, sortType)

        // A sort state whose desc is 0 is sent as true to the listener.
        val desc = mField.desc == 0
        // Sort types 1, 2 and 3 map to the total, buy and sell count fields; any other type sends
        // no request.
        when (mField.sortType) {
            1 -> mRequestSort?.request("all_count", desc)
            2 -> mRequestSort?.request("buy_count", desc)
            3 -> mRequestSort?.request("sell_count", desc)
        }
    }

    /**
     * 排序
     * */
    fun compare(sortType: Int, buyCount1: Int, sellCount1: Int, buyCount2: Int, sellCount2: Int): Int {
        // With desc 1, higher counts come first. For example, sort type 1 with rows (buy 5, sell
        // 3) and (buy 2, sell 4) gives 6 - 8 = -2, so the row with total 8 sorts ahead. Any other
        // sort type returns 0, which leaves the incoming order unchanged.
        return if (mField.desc == 1) {
            when (sortType) {
                1 -> buyCount2 + sellCount2 - (buyCount1 + sellCount1)
                2 -> buyCount2 - buyCount1
                3 -> sellCount2 - sellCount1
                else -> 0
            }
        } else {
            when (sortType) {
                1 -> buyCount1 + sellCount1 - (buyCount2 + sellCount2)
                2 -> buyCount1 - buyCount2
                3 -> sellCount1 - sellCount2
                else -> 0
            }
        }
    }

    /**
     * 选择变更
     * */
    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        // The index is stored before anything else so getSelectedItem reflects this click even if
        // the cell lookup below throws.
        selectedPosition = position

        val item = rightAdapter.getItem(position)

        try {
            val rightHold = view?.tag
            // The cell-level callback runs only when the row view's tag holds the right adapter's
            // view holder.
            if (rightHold is AbsNewSimpleRightAdapter.NewRightViewHold<*>) {
                val rowView = rightHold.mRowView
                val itemCellSelectedPosition = rowView.itemCellSelectedPosition
                mRequestSort?.onItemCellSelected(view, item, position, itemCellSelectedPosition)
                LogUtils.DEBUG.d("单元格位置：[$position, $itemCellSelectedPosition]")
            }
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {

            // This runs in finally, so the row callback and the highlight update happen even when
            // the cell lookup fails.
            mRequestSort?.onItemSelected(rightAdapter.getItem(position), position)

            // 更新选中状态
            rightAdapter.list.forEach {
                setSelectedState(it, false)
            }
            setSelectedState(item, true)
            rightAdapter.notifyDataSetChanged()

            leftAdapter.notifyDataSetChanged()
        }
    }

    /**
     * Only the three rank entity types carry the flag; rows of any other type are ignored.
     */
    private fun setSelectedState(data: T, isSelected: Boolean) {
        when (data) {
            is BtBrokerRank -> data.isSelected = isSelected
            is BtSymbolRank -> data.isSelected = isSelected
            is BtSeatRank -> data.isSelected = isSelected
        }
    }

    /**
     * 获取当前选中的单元格信息
     * */
    @Suppress("UNCHECKED_CAST")
    fun getSelectedItem(): T? {
        var item: T? = null
        // Any exception from the lookup, such as a stale index after the list shrinks, is
        // swallowed and yields null.
        try {
            // 左右两边的选中状态同步，取左边的数据即可
            val itemObject = leftAdapter.getItem(selectedPosition)
            if (itemObject != null) {
                // 此处强转不会异常
                item = itemObject as T
            }
        } catch (e: Exception) {
        }
        return item
    }

    /**
     * 设置 List 展示多少行
     */
    override fun setListViewHeight(listView: ListView?, count: Int) {
        // Two extra rows are added to the requested count, so a count of 5 sizes the list for 7.
        super.setListViewHeight(listView, count + 2)
    }

    /**
     * The float is widened to Double before formatting.
     */
    fun format(value: Float): String = QuoteUtils.getPrice(value.toDouble(), 3, true)

}
