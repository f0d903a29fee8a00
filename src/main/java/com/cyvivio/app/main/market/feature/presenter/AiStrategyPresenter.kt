/*
 * Builds the AI strategy categories locally and fetches strategy stock lists through
 * AiStrategyModel, then enriches those stocks with quote data from QuotationPresenter. Each
 * network request first resolves the language parameter from ThemeUtil and hands it to a new
 * AiStrategyModel. requestStrategyType refills a companion-level cache that both findStrategyType
 * lookups read, so those lookups return null until it has run at least once. requestStocks and
 * requestStrategyTypes report in stages: first the raw stock list, then the same objects again
 * once prices and names have been copied in.
 */
package com.cyvivio.app.main.market.feature.presenter

import android.content.Context
import android.text.TextUtils
import com.cyvivio.R
import com.cyvivio.app.main.market.feature.entity.AiStrategyData
import com.cyvivio.app.main.market.feature.entity.AiStrategyListStock
import com.cyvivio.app.main.market.feature.entity.AiStrategyStock
import com.cyvivio.app.main.market.feature.entity.AiStrategyType
import com.cyvivio.app.main.market.feature.entity.InvestmentOpportunity
import com.cyvivio.app.main.market.quotation.QuotationPresenter
import com.cyvivio.app.main.market.quotation.SimpleStock
import com.cyvivio.app.main.market.quotation.Stocks
import com.cyvivio.app.main.market.quotation.entity.Symbol
import com.cyvivio.app.main.market.util.TransferUtils
import com.cyvivio.common.ThemeUtil
import com.velvono.common.IUpdatable
import com.velvono.common.UpdatableAdapter
import com.velvono.http.NameValuePair
import com.velvono.util.NumberUtils
import com.velvono.util.UIUtils
import org.json.JSONArray

/**
 * Holds no instance state; the only shared state is the companion's category cache.
 */
class AiStrategyPresenter {

    fun requestInvestmentOpportunityList(
        context: Context,
        callback: (list: List<InvestmentOpportunity>, code: Int, message: String) -> Unit
    ) {
        val lang = ThemeUtil.getLanguageForParams(context)
        val model = AiStrategyModel()
        model.requestInvestmentOpportunityList(context, lang, callback)
    }

    /**
     * Builds two categories locally without any request, each holding two name/value pairs whose
     * value is a type constant as a string. The first holds "0" and "4" (TYPE_QLG, TYPE_DBG) and
     * the second holds "2" and "3" (TYPE_DBZC, TYPE_LJQS). The callback runs synchronously with
     * code 0 and an empty message.
     */
    fun requestStrategyType(
            context: Context,
            callback: (
                    list: List<AiStrategyType>, code: Int, message: String
            ) -> Unit
    ) {
        val name1 = UIUtils.getString(context, R.string.strategy_ai_mark1)
        val name2 = UIUtils.getString(context, R.string.strategy_ai_mark2)
        val name3 = UIUtils.getString(context, R.string.strategy_ai_mark3)
        val name4 = UIUtils.getString(context, R.string.strategy_ai_mark4)
        val list1 = mutableListOf(
                NameValuePair(name1, TYPE_QLG.toString()),
                NameValuePair(name2, TYPE_DBG.toString())
        )
        val list2 = mutableListOf(
                NameValuePair(name3, TYPE_DBZC.toString()),
                NameValuePair(name4, TYPE_LJQS.toString())
        )
        val name = UIUtils.getString(context, R.string.strategy_ai_duanxian)
        val t1 = AiStrategyType(name, list1)
        val name5 = UIUtils.getString(context, R.string.strategy_ai_zhongxian)
        val t2 = AiStrategyType(name5, list2)
        val list = mutableListOf(t1, t2)

        // Clearing before addAll makes repeated calls replace the cached categories instead of
        // appending duplicates.
        TYPE_CACHE_LIST.clear()
        TYPE_CACHE_LIST.addAll(list)

        callback(list, 0, "")
    }

    fun requestGettingSign(
        context: Context,
        marketId: Int,
        stockCode: String,
        indexType: List<Int>,
        callback: (
                list: List<AiStrategyListStock>, lightUpDate: String,
                rawData: String, code: Int, message: String
        ) -> Unit
    ) {
        val lang = ThemeUtil.getLanguageForParams(context)
        val model = AiStrategyModel()
        model.requestGettingSign(context, lang, marketId, stockCode, indexType, callback)
    }

    fun requestRecentlyStocks(
        context: Context,
        indexTypes: List<Int>,
        callback: (
                list: List<AiStrategyStock>, day: String,
                code: Int, message: String
        ) -> Unit
    ) {
        val lang = ThemeUtil.getLanguageForParams(context)
        val model = AiStrategyModel()
        model.requestRecentlyStocks(context, lang, indexTypes, callback)
    }

    /**
     * The caller's callback can run twice: once with loadFinally false as soon as the model
     * answers, and again with loadFinally true after quotes are merged. An empty list or a nonzero
     * code stops after the first call.
     */
    fun requestStocks(
        context: Context,
        indexTypes: List<Int>,
        day: String,
        callback: (
                list: List<AiStrategyListStock>, upTimeCheckedValue: String,
                day: String, loadFinally: Boolean, code: Int, message: String
        ) -> Unit
    ) {
        val lang = ThemeUtil.getLanguageForParams(context)
        val model = AiStrategyModel()
        model.requestStocks(
                context, lang, indexTypes, day,
                callback = { list, v, d, code, message ->
                    // First delivery without quotes, second one after the quotes are filled in
                    callback(list, v, d, false, code, message)
                    if (list.isNotEmpty() && code == 0) {
                        val symbols = ArrayList<SimpleStock>()
                        for (item in list) {
                            symbols.add(SimpleStock(item.marketId, item.stockCode))
                        }
                        if (symbols.isNotEmpty()) {
                            // The quote lookup mutates the same item objects, so the second
                            // delivery passes the identical list instance, now carrying price,
                            // name and change percentage.
                            requestSymbolList(context, symbols, list) { _ ->
                                callback(list, v, d, true, code, message)
                            }
                        }
                    }
                }
        )
    }

    /**
     * Only onUpdateDataList is overridden, and it merges without checking code or list emptiness.
     * Items with no matching symbol keep their existing values.
     */
    private fun requestSymbolList(
            context: Context, stocks: List<SimpleStock>,
            list: List<AiStrategyListStock>, callback: (List<AiStrategyListStock>) -> Unit
    ) {
        val presenter = QuotationPresenter()
        presenter.requestSymbolDetail(stocks, true, object : UpdatableAdapter<Symbol>() {
            override fun onUpdateDataList(data: List<Symbol>?, code: Int, message: String) {
                val map = TransferUtils.transferListToMap(data)
                for (item in list) {
                    // The key from Stocks.getKey(marketId, stockCode) must match the keys that
                    // transferListToMap builds from the returned symbols, or the item is silently
                    // left unchanged.
                    val symbol = map[Stocks.getKey(item.marketId, item.stockCode)]
                    if (symbol != null) {
                        item.newPrice = symbol.price.toFloat()
                        item.stockName = TransferUtils.transferName(context, symbol)
                        item.changePct = symbol.getChangePct(context).toFloat()
                    }
                }
                callback(list)
            }
        })
    }

    /**
     * Wraps each category in an AiStrategyData whose id is its list position, then starts a
     * recent-stocks request per category. callback1 receives all categories as soon as the loop
     * has issued those requests. callback2 then reports each category separately, and only for
     * categories whose stock request returns a non-empty list with code 0.
     */
    fun requestStrategyTypes(
            context: Context,
            callback1: (list: List<AiStrategyData>) -> Unit,
            callback2: (aiData: AiStrategyData) -> Unit
    ) {
        val presenter = AiStrategyPresenter()
        presenter.requestStrategyType(context) { list, code, _ ->
            if (list.isNotEmpty() && code == 0) {
                val aiList = ArrayList<AiStrategyData>()
                for ((index, item) in list.withIndex()) {
                    val aiData = AiStrategyData(index, item.name, item.list)
                    val indexTypes = ArrayList<Int>()
                    aiList.add(aiData)
                    // Child values are parsed back into ints. For example, the second category's
                    // "2" and "3" become [2, 3], which are sent as the index types.
                    for (child in item.list!!) {
                        indexTypes.add(NumberUtils.toInt(child.value))
                    }
                    presenter.requestRecentlyStocks(context, indexTypes,
                            callback = { newList, _, code, _ ->
                                if (newList.isNotEmpty() && code == 0) {
                                    // Assumes stocks was created non-null by AiStrategyData.
                                    // Clearing first means a repeated load replaces the category's
                                    // stocks rather than appending to them.
                                    aiData.stocks!!.clear()
                                    aiData.stocks!!.addAll(newList)
                                    val symbols = ArrayList<SimpleStock>()
                                    for (stock in newList) {
                                        symbols.add(SimpleStock(stock.marketId, stock.stockCode))
                                    }
                                    if (symbols.isNotEmpty()) {
                                        requestSymbolList(context, symbols, aiData, callback2)
                                    } else {
                                        callback2(aiData)
                                    }
                                }
                            })
                }
                callback1(aiList)
            }
        }
    }

    /**
     * Unlike the list overload, this one implements the whole IUpdatable. callback2 therefore
     * fires on data, on error and on an empty result, so each category whose stocks were delivered
     * gets exactly one callback2 from here. Only price and name are copied; the change percentage
     * is not.
     */
    private fun requestSymbolList(
            context: Context, list: List<SimpleStock>,
            aiData: AiStrategyData, callback2: (aiData: AiStrategyData) -> Unit
    ) {
        val presenter = QuotationPresenter()
        presenter.requestSymbolDetail(list, true, object : IUpdatable<Symbol> {
            override fun onUpdateDataList(list: List<Symbol>?, code: Int, message: String) {
                // The merge is skipped for an empty list or a nonzero code, but callback2 below
                // still runs with the unmerged stocks.
                if (!list.isNullOrEmpty() && code == 0) {
                    val map = TransferUtils.transferListToMap(list)
                    for (stock in aiData.stocks!!) {
                        val symbol = map[Stocks.getKey(stock.marketId, stock.stockCode)]
                        if (symbol != null) {
                            stock.newPrice = symbol.price.toFloat()
                            stock.stockName = TransferUtils.transferName(context, symbol)
                        }
                    }
                }
                callback2(aiData)
            }

            override fun onUpdateError(code: Int, message: String) {
                callback2(aiData)
            }

            override fun onUpdateEmptyList(message: String?) {
                callback2(aiData)
            }
        })
    }

    /**
     * Index type codes sent to the server. The categories group 0 with 4 and 2 with 3.
     */
    companion object {
        const val TYPE_QLG = 0
        const val TYPE_DBG = 4

        const val TYPE_DBZC = 2
        const val TYPE_LJQS = 3

        const val TYPE_PTTP = 1

        /**
         * Shared by every presenter instance and written only by requestStrategyType.
         */
        private val TYPE_CACHE_LIST = mutableListOf<AiStrategyType>()

        /**
         * The break leaves only the inner loop, so the scan continues through the later categories
         * and the last category containing the value wins. For example, 3 returns the second
         * category. Returns null when the cache is empty or no value matches.
         */
        fun findStrategyType(indexType: Int): AiStrategyType? {
            var find: AiStrategyType? = null
            if (TYPE_CACHE_LIST.isNotEmpty()) {
                for (item in TYPE_CACHE_LIST) {
                    for (nameValue in item.list!!) {
                        if (NumberUtils.toInt(nameValue.value) == indexType) {
                            find = item
                            break
                        }
                    }
                }
            }
            return find
        }

        /**
         * Returns the first category whose name equals indexName. TextUtils.equals also treats two
         * nulls as equal, and the result is null on an empty cache or no match.
         */
        fun findStrategyType(indexName: String): AiStrategyType? {
            var find: AiStrategyType? = null
            if (TYPE_CACHE_LIST.isNotEmpty()) {
                for (item in TYPE_CACHE_LIST) {
                    if (TextUtils.equals(item.name, indexName)) {
                        find = item
                        break
                    }
                }
            }
            return find
        }

        fun getIndexTypeArray(list: List<Int>): JSONArray {
            return AiStrategyModel.getIndexTypeArray(list)
        }
    }
}
