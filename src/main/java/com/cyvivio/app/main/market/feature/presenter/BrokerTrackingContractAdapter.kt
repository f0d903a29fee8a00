/*
 * Supplies a BrokerTrackingContract whose callbacks all do nothing and whose rank parameters are
 * fixed defaults, so a subclass overrides only the callbacks it needs. The class is open and holds
 * no state, so each override stands alone.
 */
package com.cyvivio.app.main.market.feature.presenter

import com.cyvivio.app.main.market.feature.entity.BtBroker
import com.cyvivio.app.main.market.feature.entity.BtBrokerRank
import com.cyvivio.app.main.market.feature.entity.BtQueryStock
import com.cyvivio.app.main.market.feature.entity.BtSeatRank
import com.cyvivio.app.main.market.feature.entity.BtSymbolBrokerCalc
import com.cyvivio.app.main.market.feature.entity.BtSymbolRank

open class BrokerTrackingContractAdapter : BrokerTrackingContract {
    /**
     * Builds a new RankParams from constants on every call, so no caller shares an instance; a
     * subclass overrides this to supply its own values.
     */
    override fun getRankParams(): BrokerTrackingContract.RankParams {
        return BrokerTrackingContract.RankParams("", true, 0, 50, 5, "")
    }

    /**
     * Each received callback ignores its list or count, key, code and message, so results are
     * dropped unless a subclass overrides the callback.
     */
    override fun onQueryStockReceived(list: List<BtQueryStock>?, input: String?, code: Int, message: String?) {}
    override fun onSymbolBrokerCalcReceived(
        list: List<BtSymbolBrokerCalc>?,
        checkKey: String?,
        code: Int,
        message: String?,
        needKline: Boolean
    ) {}

    override fun onBrokerRankReceived(list: List<BtBrokerRank>?, checkKey: String?, code: Int, message: String?) {}
    override fun onSymbolRankReceived(list: List<BtSymbolRank>?, checkKey: String?, hasSymbolName: Boolean, code: Int, message: String?) {}
    override fun onSeatRankReceived(list: List<BtSeatRank>?, checkKey: String?, code: Int, message: String?) {}
    override fun onSymbolCountReceived(count: Int, checkKey: String?, code: Int, message: String?) {}
    override fun onBrokerCountReceived(count: Int, checkKey: String?, code: Int, message: String?) {}
    override fun onBrokerReceived(list: MutableList<BtBroker>?, code: Int, message: String?) {}
}
