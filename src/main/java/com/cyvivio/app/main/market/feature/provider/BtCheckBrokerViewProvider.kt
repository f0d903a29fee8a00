/*
 * Drives a broker-tracking screen in which the user picks a broker and sees the stocks that broker
 * trades. The first request() loads the broker list, and onBrokerReceived makes the first broker
 * current. From there, requestBy fires the count and rank requests, and the presenter answers
 * through the on...Received callbacks. Picking a stock in the rank list asks for per-stock
 * calculations, while picking a broker in BrokerSearchActivity comes back through onActivityResult
 * and reloads everything. UI changes in the callbacks go through post.
 */
package com.cyvivio.app.main.market.feature.provider

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView

import com.cyvivio.R
import com.cyvivio.app.entity.BaseStock
import com.cyvivio.app.main.market.feature.BrokerSearchActivity
import com.cyvivio.app.main.market.feature.entity.BtBroker
import com.cyvivio.app.main.market.feature.entity.BtSymbolRank
import com.cyvivio.app.main.market.feature.fragment.BtBaseRankFragment
import com.cyvivio.app.main.market.feature.fragment.BtBrokerSeatDetailFragment
import com.cyvivio.app.main.market.feature.fragment.BtSymbolRankFragment
import com.velvono.util.LogUtils
import com.velvono.util.UIUtils

class BtCheckBrokerViewProvider(context: Context) : BtBaseViewProvider(context, null) {

    /**
     * Index into brokerList of the current broker; it becomes -1 when a broker picked in search is
     * not in the list.
     */
    private var currentPosition: Int = 0
    private val brokerList: MutableList<BtBroker> = mutableListOf()

    override fun initData() {
        super.initData()
        // Clears the selected stock so the seat-detail requests start without a stock.
        defaultStock.copy(BaseStock())
        mTodayBrokerNumView!!.setText(R.string.broker_tracking_today_broker_num_title2)
        mPhaseBrokerNumView!!.setText(R.string.broker_tracking_phase_broker_num_title2)
        phaseEntrustView!!.setText(R.string.bt_phase_entrust_title2)
        todayTrackingSide2View!!.setText(R.string.bt_phase_entrust_total_num_title)
        phaseEntrustSide2View!!.setText(R.string.bt_phase_entrust_total_num_title2)
        brokerPhaseRankingView!!.setText(R.string.bt_phase_ranking_tab2)
    }

    /**
     * Opens broker search seeded with the current broker; the choice returns through
     * onActivityResult.
     */
    override fun onSearchButtonClicked(view: View) {
        if (context is Activity) {
            val intent = Intent(context, BrokerSearchActivity::class.java)
            val bundle = Bundle()
            bundle.putInt("arg", brokerId)
            bundle.putString("arg1", brokerName)
            intent.putExtras(bundle)
            (context as Activity).startActivityForResult(intent, 1003)
        }
    }

    override fun onBrokerRankingClicked() {
        super.onBrokerRankingClicked()
        presenter?.requestGettingSymbolRank(context, brokerId)
    }

    override fun onBrokerSeatDetailClicked() {
        super.onBrokerSeatDetailClicked()
        presenter?.requestGettingSeatRank(brokerId, defaultStock.marketId, defaultStock.code)
    }

    /**
     * Re-requests whichever ranking is showing: the stock rank on the left tab, or the seat rank
     * for the selected stock.
     */
    override fun requestSort() {
        if (isLeftRank()) {
            presenter?.requestGettingSymbolRank(context, brokerId)
        } else {
            presenter?.requestGettingSeatRank(brokerId, defaultStock.marketId, defaultStock.code)
        }
    }

    /**
     * The first call loads brokers, and onBrokerReceived then calls requestBy. Later calls re-sync
     * brokerId from the list. If currentPosition is -1, brokerId stays as it was, which keeps a
     * broker picked in search that is not in the list.
     */
    override fun request() {
        if (brokerList.isEmpty()) {
            presenter?.requestGettingBroker(language)
        } else {
            if (currentPosition in 0 until brokerList.size) {
                brokerId = brokerList[currentPosition].brokerId.toInt()
            }
            requestBy(brokerId)
        }
    }

    /**
     * Requests the one-day count, the dayCount-day count and the stock ranking, then shows the
     * loader until the replies arrive.
     */
    private fun requestBy(brokerId: Int) {
        presenter?.requestGettingSymbolCount(brokerId, 1)
        presenter?.requestGettingSymbolCount(brokerId, dayCount)
        presenter?.requestGettingSymbolRank(context, brokerId)
        showLoadingView()
    }

    override fun createBaseRankFragment(): BtBaseRankFragment<*> {
        return BtSymbolRankFragment()
    }

    override fun createBaseRankLayoutId(): Int {
        return R.id.bt_phase_stock_rank_layout_id
    }

    override fun createSeatDetailFragment(): BtBaseRankFragment<*> {
        return BtBrokerSeatDetailFragment()
    }

    override fun createSeatDetailLayoutId(): Int {
        return R.id.bt_check_broker_seat_detail_layout_id
    }

    /**
     * Only a BtSymbolRank row is acted on. The row becomes defaultStock, and calculations are
     * requested for both the dayCount-day period and the single day.
     */
    override fun <T> onItemSelected(data: T, position: Int) {
        if (data is BtSymbolRank) {
            defaultStock.marketId = data.market
            defaultStock.code = data.code
            defaultStock.name = data.name
            defaultStock.twName = data.name
            defaultStock.enName = data.name
            presenter?.requestGettingSymbolBrokerCalc(brokerId,
                    defaultStock.marketId, defaultStock.code, dayCount, true)
            presenter?.requestGettingSymbolBrokerCalc(brokerId,
                    defaultStock.marketId, defaultStock.code, 1, true)
            // View changes are posted, since this may run off the UI thread.
            post {
                cleanBlockValue(true)
                showLoadingView()
                // A null name shows as "(--)".
                todayTrackingSideView?.text = "(${defaultStock.name ?: "--"})"
                phaseEntrustSideView?.text = "(${defaultStock.name ?: "--"})"
            }
        }
    }

    /**
     * Only a non-empty list with code 0 replaces brokerList. The first broker becomes current, and
     * its data is requested at once.
     */
    override fun onBrokerReceived(list: List<BtBroker>?, code: Int, message: String?) {
        if (list!!.isNotEmpty() && code == 0) {
            brokerList.clear()
            brokerList.addAll(list)
            val broker = brokerList[0]
            brokerId = broker.brokerId.toInt()
            brokerName = broker.name
            currentPosition = 0
            requestBy(brokerId)
            post {
                mStockNameView?.text = broker.name
                mStockCodeView?.text = broker.brokerId
            }
        }
    }

    /**
     * Builds the two keys a count reply can carry. With brokerId 17 and dayCount 5, these are
     * "17|1" for today and "17|5" for the phase. doUpdateCount receives both keys with their
     * titles alongside the reply's checkKey.
     */
    override fun onSymbolCountReceived(count: Int, checkKey: String?, code: Int, message: String?) {
        val todayCheckKey = "${brokerId}|${1}"
        val phaseCheckKey = "${brokerId}|${dayCount}"
        val todayTitle = UIUtils.getString(context, R.string.broker_tracking_today_broker_num_title2)
        val phaseTitle = UIUtils.getString(context, R.string.broker_tracking_phase_broker_num_title2)
        doUpdateCount(count, checkKey, todayCheckKey, phaseCheckKey, todayTitle, phaseTitle)
    }

    override fun onSymbolRankReceived(list: List<BtSymbolRank>?, checkKey: String?, hasSymbolName: Boolean, code: Int, message: String?) {
        if (list == null) {
            return
        }

        // A reply whose key differs from the current one is dropped. This stops a slow answer for
        // an earlier broker from overwriting the list.
        val currCheckKey = getSymbolRankCheckKey()
        LogUtils.DEBUG.d("BtCheckBroker", "股票阶段排名，checkKey=$checkKey，currCheckKey=$currCheckKey")
        if (checkKey == currCheckKey) {
            hideLoadingView()
            if (list.size > 0 && code == 0) {
                // A reply without names replaces the list. A reply with names only refreshes the
                // adapter and relabels the side titles from the selected row.
                if (!hasSymbolName) {
                    doUpdateList(mBaseRankFragment as BtSymbolRankFragment, list, code, message)
                } else {
                    post {
                        mBaseRankFragment?.leftAdapter!!.notifyDataSetChanged()
                        val selected = mBaseRankFragment?.getSelectedItem()
                        if (selected is BtSymbolRank) {
                            todayTrackingSideView?.let {
                                // An empty name shows as "(--)".
                                it.text = if (selected.name == "") "(--)" else "(${selected.name})"
                            }
                            phaseEntrustSideView?.let {
                                it.text = if (selected.name == "") "(--)" else "(${selected.name})"
                            }
                        }
                    }
                }
            } else if (code == 2018) {
                post { mBaseRankFragment?.setEmptyState() }
            } else {
                post { mBaseRankFragment?.setErrorState() }
            }
        } else {
            LogUtils.DEBUG.e("BtCheckBroker", "股票阶段排名，与当前checkKey不匹配！")
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // The request code is not checked; any result carrying a BtBroker under "object" switches
        // the broker.
        val currentBroker = data?.getParcelableExtra<BtBroker>("object")
        if (currentBroker != null) {
            brokerId = currentBroker.brokerId.toInt()
            brokerName = currentBroker.name
            // This gives -1 when the broker is absent, so the next request() keeps this brokerId.
            currentPosition = brokerList.indexOfFirst { it.brokerId == currentBroker.brokerId }
            mStockNameView!!.text = brokerName
            mStockCodeView!!.text = currentBroker.brokerId
            mBaseRankFragment?.setLoadingState()
            requestBy(brokerId)
        }
    }
}
