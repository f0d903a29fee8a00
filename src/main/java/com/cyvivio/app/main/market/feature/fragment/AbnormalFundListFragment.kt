/*
 * Loads the abnormal-fund list through AbHandicapPresenter and keeps the price and change columns
 * fresh from quote pushes. request passes the market for the current type, the paging and the sort
 * type to the presenter, which answers on this fragment as IAbnormalFund. createPushStockList
 * names the listed stocks for pushing, and updatePushList writes pushed prices into the held rows
 * before redrawing. The type comes from the arguments and can be changed later with setType.
 */
package com.cyvivio.app.main.market.feature.fragment

import android.os.Bundle
import com.cyvivio.R
import com.cyvivio.app.main.market.feature.entity.AbnormalFundData
import com.cyvivio.app.main.market.feature.presenter.AbHandicapContract
import com.cyvivio.app.main.market.feature.presenter.AbHandicapPresenter
import com.cyvivio.app.main.market.feature.provider.AbnormalFundViewProvider
import com.cyvivio.app.main.market.fragment.AbsListStockQuoteFragment
import com.cyvivio.app.main.market.quotation.SymbolMark
import com.cyvivio.app.main.market.quotation.entity.Symbol
import com.cyvivio.app.widget.quote.AbsNewSimpleRightAdapter
import com.cyvivio.app.widget.quote.AbsSimpleLeftAdapter
import com.cyvivio.app.widget.quote.LeftAdapter
import com.cyvivio.app.widget.quote.QuoteRowTableView
import com.cyvivio.app.widget.quote.RightAdapter
import com.cyvivio.common.BUtils
import com.velvono.util.QuoteUtils
import com.velvono.util.UIUtils

/**
 * 异常资金列表: the abnormal-fund rows of one filter (HSI stocks, watchlist, option underlyings or
 * a market from the drop-down), asked for over the big-order websocket (ReqType 1255, Type 1 for
 * funds). The filter comes in the arguments under "type" and changes through setType + request(0).
 */
class AbnormalFundListFragment : AbsListStockQuoteFragment<AbnormalFundData>(), AbHandicapContract.IAbnormalFund {

    private val presenter = AbHandicapPresenter()
    /**
     * Default filter when the arguments carry no type.
     */
    private var type = AbnormalFundViewProvider.HSI_STOCKS

    override fun readBundle(bundle: Bundle?) {
        super.readBundle(bundle)
        // A missing bundle or key keeps the current type.
        type = bundle?.getInt("type", type) ?: type
    }

    fun setType(type: Int) {
        // Only stores the filter; nothing reloads until request is called.
        this.type = type
    }

    override fun setPresenter() {
        presenter.setIAbnormalFund(this)
    }

    override fun request(begin: Int, count: Int) {
        // The fixed 1 selects fund rows; begin, count and mField.sortType come from the base list.
        presenter.requestAbnormalFundListInThread(mActivity, presenter.getMarketBy(type), begin, count,
                1, mField.sortType, emptyList())
    }

    override fun onUpdateStockNames() {
        // The rows are already held, so new names only need a redraw.
        post { notifyPartialDataChanged() }
    }

    override fun createPushStockList(list: MutableList<AbnormalFundData>?): MutableList<SymbolMark> {
        val marks = ArrayList<SymbolMark>()
        // One mark per row, built from its market and code.
        list?.forEach { marks.add(SymbolMark(it.market, it.code)) }
        return marks
    }

    override fun updatePushList(list: MutableList<Symbol>?) {
        if (list.isNullOrEmpty()) return
        val map = HashMap<String, Symbol>()
        // Keyed by Symbol.key so each row can find its push through getKey(); when keys repeat,
        // the last push wins.
        list.forEach { map[it.key] = it }
        for (item in rightAdapter.list) {
            // Rows with no push in this batch keep their old price and change.
            val push = map[item.getKey()] ?: continue
            item.now = push.price
            item.riselow = push.getChangePct(mActivity)
        }
        // Only now and riselow change, so a partial redraw is enough.
        post { notifyPartialDataChanged() }
    }

    override fun createLeftAdapter(): LeftAdapter<AbnormalFundData> {
        return object : AbsSimpleLeftAdapter<AbnormalFundData>(mActivity, this) {
            override fun handleConvertItemView(leftHold: LeftAdapter.LeftViewHold?, t: AbnormalFundData?): Boolean {
                return helper.handleItemView(leftHold!!.itemView, t?.name ?: "--", t?.code, null)
            }
        }
    }

    override fun createRightAdapter(): RightAdapter<AbnormalFundData> {
        return object : AbsNewSimpleRightAdapter<AbnormalFundData>(mActivity, this) {
            override fun getData(t: AbnormalFundData?, colPosition: Int): QuoteRowTableView.ColCell? {
                val cell = QuoteRowTableView.ColCell()
                cell.color = UIUtils.getColorByAttr(mActivity, R.attr.quote_list_item_title)
                if (t == null) {
                    cell.data = "--"
                    return cell
                }
                // Price and change share one colour chosen from the sign of riselow; net inflow
                // below is coloured by its own sign.
                val changeColor = BUtils.getColor(mActivity, t.riselow)
                when (colPosition) {
                    0 -> {
                        cell.data = QuoteUtils.getPrice(t.now, 3)
                        cell.color = changeColor
                    }
                    1 -> {
                        cell.data = QuoteUtils.getValueWithPercentAndPlus(t.riselow, 2)
                        cell.color = changeColor
                    }
                    2 -> {
                        cell.data = QuoteUtils.getAmount(t.moneyin, 2, true, null)
                        cell.color = BUtils.getColor(mActivity, t.moneyin)
                    }
                    // Volumes are held as integers and widened for the formatter; columns 5 and 6
                    // show buy and sell ratios as percents.
                    3 -> cell.data = QuoteUtils.getVolume(t.buyvolume.toDouble(), true, null)
                    4 -> cell.data = QuoteUtils.getVolume(t.sellvolume.toDouble(), true, null)
                    5 -> cell.data = QuoteUtils.getPercent(t.buyrate, 2)
                    6 -> cell.data = QuoteUtils.getPercent(t.sellrate, 2)
                    else -> cell.data = "--"
                }
                return cell
            }
        }
    }

    override fun getTitleStringArrayId(): Int {
        return R.array.abnormal_fund_titles
    }
}
