/*
 * Wraps the broker-tracking server endpoints: each public request method builds form parameters,
 * posts them, and reports the parsed result to the BrokerTrackingContract listener, or to a
 * supplied lambda. Every request path goes through createParams, which adds orgCode, and then
 * post, which applies the shared header and HTTP options from the companion object. Most callbacks
 * carry a checkKey made from the request arguments, so a receiver can match a reply to the request
 * that produced it. Parse failures and empty lists are reported with code 2018 and an empty
 * result, while server errors pass their own code. The symbol-rank and symbol-calc paths may call
 * the listener a second time, once a quotation or kline request has finished.
 */
package com.cyvivio.app.main.market.feature.presenter

import android.content.Context

import com.cyvivio.app.base.APIConfig
import com.cyvivio.app.main.market.chart.widget.chartview.CandleLine
import com.cyvivio.app.main.market.feature.entity.BtBroker
import com.cyvivio.app.main.market.feature.entity.BtBrokerRank
import com.cyvivio.app.main.market.feature.entity.BtBuySellCount
import com.cyvivio.app.main.market.feature.entity.BtQueryStock
import com.cyvivio.app.main.market.feature.entity.BtSeatRank
import com.cyvivio.app.main.market.feature.entity.BtSymbolBrokerCalc
import com.cyvivio.app.main.market.feature.entity.BtSymbolRank
import com.cyvivio.app.main.market.quotation.QuotationPresenter
import com.cyvivio.app.main.market.quotation.SimpleStock
import com.cyvivio.app.main.market.quotation.Stocks
import com.cyvivio.app.main.market.quotation.entity.KlineDataSet
import com.cyvivio.app.main.market.quotation.entity.Symbol
import com.cyvivio.app.main.market.util.TransferUtils
import com.velvono.common.IUpdatable
import com.velvono.common.UpdatableAdapter
import com.velvono.http.HttpContentParams2
import com.velvono.http.HttpOtherParams
import com.velvono.http.HttpRetryPolicy
import com.velvono.http.HttpUtils
import com.velvono.http.ResponseListener
import com.velvono.http.VolleyResponseListener
import com.velvono.util.DateTimeUtils
import com.velvono.util.JsonUtil

import org.json.JSONObject

/**
 * Holds no state of its own apart from the nullable listener. When mListener is null, requests
 * still go out, but their results are dropped, except in requestGettingBuySellCount, which reports
 * to its own lambda. The three rank requests also read rankParams from the listener, so they do
 * nothing at all without one.
 */
class BrokerTrackingPresenter(val mListener: BrokerTrackingContract?) {
    /**
     * Single exit point for the HTTP calls in this class, so the Accept header and HttpOtherParams
     * are the same for every endpoint.
     */
    private fun post(url: String, params: String, listener: ResponseListener) {
        HttpUtils.post(url, params, HEADER, HTTP_OTHER_PARAMS, listener)
    }

    fun requestGettingSymbolCount(brokerId: Int, dayCount: Int) {
        // The key echoes the request arguments, for example broker 12 over 5 days gives "12|5", so
        // a late reply can be told apart from a newer request.
        val checkKey = "$brokerId|$dayCount"
        val url = getServerPath() + GET_SYMBOL_COUNT

        val params = createParams()
        params.put("brokerId", brokerId)
        params.put("dayCount", dayCount)

        post(url, params.build(), object : VolleyResponseListener() {
            override fun onSuccessCode(json: JSONObject?) {
                if (json != null) {
                    // optInt returns 0 when "count" is absent, so a reply that lacks the field
                    // looks like a real zero with code 0.
                    val count = json.optInt("count")
                    mListener?.onSymbolCountReceived(count, checkKey, 0, message)
                } else {
                    mListener?.onSymbolCountReceived(0, checkKey, 2018, message)
                }
            }

            override fun onErrorCode(code: Int, msg: String) {
                mListener?.onSymbolCountReceived(0, checkKey, 2018, message)
            }
        })
    }

    fun requestGettingSymbolRank(context: Context, brokerId: Int) {
        // The whole request is skipped unless both the listener and its rankParams are non-null.
        // Paging, ordering and the day count all come from that object rather than from arguments.
        mListener?.rankParams?.also {
            // Interpolating rankParams uses its toString, so the key changes whenever that string
            // form changes, for example on a new page or sort order.
            val checkKey = "$brokerId|$it"
            val url = getServerPath() + GET_SYMBOL_RANK

            val params = createParams()
            params.put("brokerId", brokerId)
            params.put("orderKey", it.orderKey)
            params.put("ascend", it.ascend)
            params.put("beginPos", it.beginPos)
            params.put("count", it.count)
            params.put("dayCount", it.dayCount)

            post(url, params.build(), object : VolleyResponseListener() {
                override fun onSuccessCode(json: JSONObject?) {
                    try {
                        val data = json?.optJSONArray("data") ?: throw NullPointerException()
                        val list = JsonUtil.jsonToBeanList(data, BtSymbolRank::class.java)
                        // An empty page is treated as a failure and falls through to the catch
                        // block, so callers see code 2018 rather than an empty success.
                        if (list.isEmpty()) throw RuntimeException("list is empty")
                        // The first delivery passes false, before display names are filled in.
                        // requestSymbolDetailList later sends the same list again with true.
                        mListener?.onSymbolRankReceived(list, checkKey, false, 0, message)
                        requestSymbolDetailList(context, list, checkKey, message)
                    } catch (e: Exception) {
                        mListener?.onSymbolRankReceived(emptyList(), checkKey, false, 2018, message)
                    }
                }

                override fun onErrorCode(code: Int, msg: String) {
                    mListener?.onSymbolRankReceived(emptyList(), checkKey, false, code, message)
                }
            })
        }
    }

    /**
     * Looks up quotation details for every ranked symbol and writes the resolved display name into
     * each BtSymbolRank in place. Because the list is the same object already handed to the
     * listener, earlier holders also see the new names.
     */
    private fun requestSymbolDetailList(context: Context, ranks: List<BtSymbolRank>, checkKey: String, message: String) {
        val arrayList = mutableListOf<SimpleStock>().apply {
            ranks.forEach {
                add(SimpleStock(it.market, it.code))
            }
        }
        QuotationPresenter().requestSymbolDetail(arrayList, object : UpdatableAdapter<Symbol>() {
            override fun onUpdateDataList(list: MutableList<Symbol>?, code: Int, msg: String?) {
                // The map is keyed by Stocks.getKey(market, code), so each rank is matched to its
                // Symbol by exchange and code, not by position.
                val map = TransferUtils.transferListToMap(list)
                ranks.forEach {
                    val symbol = map[Stocks.getKey(it.market, it.code)]
                    // A rank with no matching symbol keeps whatever name it already had.
                    if (symbol != null) it.name = TransferUtils.transferName(context, symbol as Symbol)
                }
                // Sent with code 0 whatever code the detail request returned, so a failed lookup
                // still completes the second delivery, just without new names.
                mListener?.onSymbolRankReceived(ranks, checkKey, true, 0, message)
            }
        })
    }

    fun requestGettingSymbolBrokerCalc(brokerId: Int, market: Int, code: String, dayCount: Int, needKline: Boolean = false) {
        // The key includes market and code as well as broker and period, for example
        // "12|1|00700|5".
        val checkKey = "$brokerId|$market|$code|$dayCount"
        val url = getServerPath() + GET_SYMBOL_BROKER_CALC

        val params = createParams()
        params.put("brokerId", brokerId)
        params.put("market", market)
        params.put("code", code)
        params.put("dayCount", dayCount)

        post(url, params.build(), object : VolleyResponseListener() {
            override fun onSuccessCode(json: JSONObject?) {
                try {
                    // The whole response object is mapped onto one BtSymbolBrokerCalc and wrapped
                    // in a one-item list, so it can use the same list-based callback as the other
                    // endpoints.
                    val obj = JsonUtil.jsonToBean(json.toString(), BtSymbolBrokerCalc::class.java)
                    val list = arrayListOf(obj)
                    // Delivered before any kline work starts, so a receiver first gets the result
                    // without changePct and, with needKline, may get it again later.
                    mListener?.onSymbolBrokerCalcReceived(list, checkKey, 0, message, needKline)
                    if (needKline) {
                        // Change over the period: first vs. last close of the fetched klines
                        requestKlineList(market, code, dayCount, dayCount + 1) { arrayList, _, _, _ ->
                            if (arrayList.size >= 2) {
                                // Asking for dayCount + 1 klines spans dayCount steps between the
                                // first and last close. For example, closes of 10.0 and 12.0 give
                                // (12 − 10) / 10 × 100 = 20 percent.
                                val closePrice1 = arrayList[0].closePrice
                                val closePrice2 = arrayList[arrayList.size - 1].closePrice
                                // A zero close at either end skips the update and the second
                                // callback, which also avoids dividing by zero.
                                if (closePrice2 != 0f && closePrice1 != 0f) {
                                    obj.changePct = (closePrice2 - closePrice1) / closePrice1 * 100
                                    // Sends the same list again. obj has been changed in place, so
                                    // the list also updates for anyone already holding it.
                                    mListener?.onSymbolBrokerCalcReceived(list, checkKey, 0, message, needKline)
                                }
                            } else {
                                // With fewer than two klines the change is cleared, but the
                                // listener is not called again.
                                obj.changePct = null
                            }
                        }
                    }
                } catch (e: Exception) {
                    mListener?.onSymbolBrokerCalcReceived(emptyList(), checkKey, 2018, message, needKline)
                }
            }

            override fun onErrorCode(code: Int, msg: String) {
                mListener?.onSymbolBrokerCalcReceived(emptyList(), checkKey, code, msg, needKline)
            }
        })
    }

    fun requestGettingBroker(language: String?) {
        // Convenience overload that sends an empty content string.
        requestGettingBroker("", language)
    }

    fun requestGettingBroker(content: String, language: String?) {
        val url = getServerPath() + GET_BROKER

        val params = createParams()
        params.put("content", content)
        // A null language falls back to "zh-Hant". requestGettingQueryStock, by contrast, sends
        // its language unchanged.
        params.put("language", language ?: "zh-Hant")

        post(url, params.build(), object : VolleyResponseListener() {
            override fun onSuccessCode(json: JSONObject?) {
                try {
                    val data = json?.optJSONArray("data") ?: throw NullPointerException()
                    val list = JsonUtil.jsonToBeanList(data, BtBroker::class.java)
                    if (list.isEmpty()) throw RuntimeException("list is empty")
                    mListener?.onBrokerReceived(list, 0, message)
                } catch (e: Exception) {
                    mListener?.onBrokerReceived(emptyList(), 2018, message)
                }
            }

            override fun onErrorCode(code: Int, msg: String) {
                mListener?.onBrokerReceived(emptyList(), code, message)
            }
        })
    }

    fun requestGettingBrokerRank(market: Int, code: String) {
        mListener?.rankParams?.also {
            // Unlike the symbol rank, this key has no broker, since it ranks brokers for one
            // stock. rankParams.language is also sent.
            val checkKey = "$market|$code|$it"
            val url = getServerPath() + GET_BROKER_RANK

            val params = createParams()
            params.put("market", market)
            params.put("code", code)
            params.put("orderKey", it.orderKey)
            params.put("ascend", it.ascend)
            params.put("beginPos", it.beginPos)
            params.put("count", it.count)
            params.put("dayCount", it.dayCount)
            params.put("language", it.language)

            post(url, params.build(), object : VolleyResponseListener() {
                override fun onSuccessCode(json: JSONObject?) {
                    try {
                        val data = json?.optJSONArray("data") ?: throw NullPointerException()
                        val list = JsonUtil.jsonToBeanList(data, BtBrokerRank::class.java)
                        if (list.isEmpty()) throw RuntimeException("list is empty")
                        mListener?.onBrokerRankReceived(list, checkKey, 0, message)
                    } catch (e: Exception) {
                        mListener?.onBrokerRankReceived(emptyList(), checkKey, 2018, message)
                    }
                }

                override fun onErrorCode(code: Int, msg: String) {
                    mListener?.onBrokerRankReceived(emptyList(), checkKey, code, message)
                }
            })
        }
    }

    fun requestGettingBrokerCount(market: Int, code: String, dayCount: Int) {
        val checkKey = "$market|$code|$dayCount"
        val url = getServerPath() + GET_BROKER_COUNT

        val params = createParams()
        params.put("market", market)
        params.put("code", code)
        params.put("dayCount", dayCount)

        post(url, params.build(), object : VolleyResponseListener() {
            override fun onSuccessCode(json: JSONObject?) {
                try {
                    // A null body is turned into an exception so it reaches the catch block as
                    // code 2018. A body without "count" still succeeds with 0.
                    val count = json?.optInt("count") ?: throw NullPointerException()
                    mListener?.onBrokerCountReceived(count, checkKey, 0, message)
                } catch (e: Exception) {
                    mListener?.onBrokerCountReceived(0, checkKey, 2018, message)
                }
            }

            override fun onErrorCode(code: Int, msg: String) {
                // This error path passes the callback's msg, not the listener's message.
                mListener?.onBrokerCountReceived(0, checkKey, code, msg)
            }
        })
    }

    fun requestGettingQueryStock(input: String, language: String?) {
        val url = getServerPath() + QUERY_STOCK

        val params = createParams()
        params.put("code", input)
        params.put("language", language)

        post(url, params.build(), object : VolleyResponseListener() {
            override fun onSuccessCode(json: JSONObject?) {
                try {
                    // A null body throws here and is reported as 2018. The raw input string stands
                    // in for a checkKey in the callback.
                    val array = json!!.optJSONArray("data")
                    val list = JsonUtil.jsonToBeanList(array, BtQueryStock::class.java)
                    if (list.isEmpty()) throw RuntimeException("list is empty")
                    mListener?.onQueryStockReceived(list, input, 0, message)
                } catch (e: Exception) {
                    mListener?.onQueryStockReceived(emptyList(), input, 2018, message)
                }
            }

            override fun onErrorCode(code: Int, msg: String) {
                mListener?.onQueryStockReceived(emptyList(), input, code, msg)
            }
        })
    }

    fun requestGettingSeatRank(brokerId: Int, market: Int, code: String) {
        mListener?.rankParams?.also {
            // The key combines broker, stock and the rankParams string, so it changes with any of
            // them.
            val checkKey = "$brokerId|$market|$code|$it"
            val url = getServerPath() + GET_SEAT_RANK

            val params = createParams()
            params.put("brokerId", brokerId)
            params.put("market", market)
            params.put("code", code)
            params.put("orderKey", it.orderKey)
            params.put("ascend", it.ascend)
            params.put("beginPos", it.beginPos)
            params.put("count", it.count)
            params.put("dayCount", it.dayCount)
            params.put("language", it.language)

            post(url, params.build(), object : VolleyResponseListener() {
                override fun onSuccessCode(json: JSONObject?) {
                    try {
                        val data = json?.optJSONArray("data") ?: throw NullPointerException()
                        val list = JsonUtil.jsonToBeanList(data, BtSeatRank::class.java)
                        if (list.isEmpty()) throw RuntimeException("list is empty")
                        mListener?.onSeatRankReceived(list, checkKey, 0, message)
                    } catch (e: Exception) {
                        mListener?.onSeatRankReceived(emptyList(), checkKey, 2018, message)
                    }
                }

                override fun onErrorCode(code: Int, msg: String) {
                    mListener?.onSeatRankReceived(emptyList(), checkKey, code, message)
                }
            })
        }
    }

    /**
     * Reports through the result lambda instead of mListener, so it works even when no listener is
     * set, and the caller chooses where each reply goes.
     */
    fun requestGettingBuySellCount(
        brokerId: Int,
        market: Int,
        code: String,
        dayCount: Int,
        result: (List<BtBuySellCount>, checkKey: String, errCode: Int, errMsg: String) -> Unit
    ) {
        val checkKey = "$brokerId|$market|$code|$dayCount"
        val url = getServerPath() + GET_BUY_SELL_COUNT

        val params = createParams()
        params.put("brokerId", brokerId)
        params.put("market", market)
        params.put("code", code)
        params.put("dayCount", dayCount)

        post(url, params.build(), object : VolleyResponseListener() {
            override fun onSuccessCode(json: JSONObject?) {
                try {
                    val data = json!!.optJSONArray("data")
                    val list = JsonUtil.jsonToBeanList(data, BtBuySellCount::class.java)
                    // As with the other list endpoints, an empty list counts as a failure and
                    // reaches the lambda as code 2018.
                    if (list.isEmpty()) throw RuntimeException("list is empty")
                    result(list, checkKey, 0, message)
                } catch (e: Exception) {
                    result(emptyList(), checkKey, 2018, message)
                }
            }

            override fun onErrorCode(code: Int, msg: String) {
                result(emptyList(), checkKey, code, msg)
            }
        })
    }

    /**
     * Every request body starts from this, so orgCode from APIConfig is always present. Callers
     * add their own fields afterwards.
     */
    private fun createParams(): HttpContentParams2 {
        val params = HttpContentParams2()
        params.put("orgCode", APIConfig.getOrgCode())
        return params
    }

    /**
     * Fetches count klines for one stock up to the current time and hands the candle list to the
     * callback. On success it passes the code and message from the quotation layer. It is public
     * so that other callers can use it, and requestGettingSymbolBrokerCalc uses it internally.
     */
    fun requestKlineList(market: Int, code: String, dayCount: Int, count: Int, callback: (List<CandleLine.CandleLineBean>, String, Int, String) -> Unit) {
        // The key uses dayCount, not count, so callers match it against their period and not the
        // number of candles.
        val checkKey = "$market|$code|$dayCount"
        // The current time is used as the kline time, so the fetch ends at the moment of the
        // request.
        val klineTime = DateTimeUtils.getCurrentTimeString()

        QuotationPresenter().requestKlineData(SimpleStock(market, code), count, 0, 10, klineTime, object : IUpdatable<KlineDataSet> {
            override fun onUpdateDataList(list: MutableList<KlineDataSet>?, code: Int, msg: String?) {
                try {
                    // Only the first data set is read. A null list throws NullPointerException,
                    // and an empty one makes get(0) throw, so both end up in the catch block as
                    // 2018.
                    val dataSet = list?.get(0) ?: throw NullPointerException()
                    // A data set without klines is also treated as a failure, so a success
                    // callback always has at least one candle.
                    if (dataSet.klines.isNullOrEmpty()) throw RuntimeException("no result")
                    callback(dataSet.klines, checkKey, code, msg ?: "Success")
                } catch (e: Exception) {
                    // Failures always pass a fresh empty list, never null, so callers can check
                    // size without a null check.
                    callback(arrayListOf<CandleLine.CandleLineBean>(), checkKey, 2018, msg ?: "no result")
                }
            }

            override fun onUpdateEmptyList(msg: String?) {
                callback(arrayListOf<CandleLine.CandleLineBean>(), checkKey, 2018, msg ?: "list is empty")
            }

            override fun onUpdateError(code: Int, msg: String?) {
                callback(arrayListOf<CandleLine.CandleLineBean>(), checkKey, code, msg ?: "response err")
            }
        })
    }

    /**
     * Endpoint paths are appended to this base, so changing the server only takes a change in
     * APIConfig.
     */
    private fun getServerPath(): String {
        return APIConfig.getServerPath()
    }

    companion object {
        /**
         * Shared by every post in this class, so each request asks for JSON.
         */
        val HEADER = mapOf("Accept" to "application/json")
        val HTTP_OTHER_PARAMS = HttpOtherParams(HttpRetryPolicy(30000, 0, 0f))

        /**
         * Two path prefixes: only GET_BROKER uses /broker_quote, all the other broker endpoints
         * use /broker_calc, and QUERY_STOCK uses neither.
         */
        private const val BROKER_QUOTE = "/broker_quote"
        private const val BROKER_CALC = "/broker_calc"

        const val GET_SYMBOL_COUNT = BROKER_CALC + "/get_symbol_count"
        const val GET_SYMBOL_RANK = BROKER_CALC + "/get_symbol_rank"
        const val GET_SYMBOL_BROKER_CALC = BROKER_CALC + "/get_symbol_broker_calc"
        const val GET_BROKER = BROKER_QUOTE + "/get_broker"
        const val GET_BROKER_RANK = BROKER_CALC + "/get_broker_rank"
        const val GET_BROKER_COUNT = BROKER_CALC + "/get_broker_count"
        const val QUERY_STOCK = "/stock/query_stock"
        const val GET_SEAT_RANK = BROKER_CALC + "/get_seat_rank"
        const val GET_BUY_SELL_COUNT = BROKER_CALC + "/get_symbol_broker_buy_sell_count"
    }
}
