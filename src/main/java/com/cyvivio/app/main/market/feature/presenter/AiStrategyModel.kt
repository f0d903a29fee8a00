/*
 * Posts requests to the server's choose_stock/intelligence endpoints and delivers the parsed
 * results through callbacks supplied by the caller. Each request method puts the language into
 * HttpContentParams, plus an index-type JSON array, a day or a market and stock pair for some
 * endpoints, then posts to getUrl(endpoint). A VolleyResponseListener parses the response's "data"
 * array into entity lists. Each listener path ends in a callback with a list, which is empty on an
 * empty result (code 2018), a parse exception (code -102027) or a server error. Methods that take
 * indexTypes also pass back the types string, and the day or key, so callers can match each reply
 * to its request.
 */
package com.cyvivio.app.main.market.feature.presenter

import android.content.Context

import com.cyvivio.app.base.APIConfig
import com.cyvivio.app.main.market.feature.entity.AiStrategyListStock
import com.cyvivio.app.main.market.feature.entity.AiStrategyStock
import com.cyvivio.app.main.market.feature.entity.AiStrategyType
import com.cyvivio.app.main.market.feature.entity.InvestmentOpportunity
import com.cyvivio.app.main.market.quotation.Stocks
import com.cyvivio.app.main.user.model.AbstractModel
import com.velvono.http.HttpContentParams
import com.velvono.http.HttpUtils
import com.velvono.http.NameValuePair
import com.velvono.http.VolleyResponseListener
import com.velvono.util.JsonUtil

import org.json.JSONArray
import org.json.JSONObject

class AiStrategyModel : AbstractModel() {

    /**
     * Joins the server path, the fixed prefix and the endpoint with no separator, so every
     * endpoint constant must start with "/". For example, GET_SIGN gives the server path followed
     * by "/choose_stock/intelligence/get_sign".
     */
    private fun getUrl(api: String) = APIConfig.getServerPath() + "/choose_stock/intelligence" + api

    companion object {
        /**
         * 获取投资机会列表
         */
        const val GET_INVEST_CHANCE = "/get_invest_chance"

        /**
         * 获取最近大盘指标
         */
        const val GET_RECENTLY_STOCK = "/get_recently_stock"

        /**
         * 获取最新信号
         */
        const val GET_SIGN = "/get_sign"

        /**
         * 获取大盘指标种类
         */
        const val GET_INDEX_TYPE = "/get_index_type"

        /**
         * 智能选股
         */
        const val GET_STOCK = "/get_stock"

        /**
         * 根据indexTypes 创建特殊Array
         */
        fun getIndexTypeArray(list: List<Int>): JSONArray {
            // Copies the ints in order, keeping duplicates. For example, [1, 3] becomes a
            // JSONArray whose toString() is "[1,3]", and an empty list gives "[]". The request
            // methods send this array and also use its string as their echo value.
            val jsonArray = JSONArray()
            list.forEach {
                jsonArray.put(it)
            }
            return jsonArray
        }
    }


    /**
     * 请求投资机会列表
     */
    fun requestInvestmentOpportunityList(
        context: Context,
        language: String,
        callback: (list: List<InvestmentOpportunity>, code: Int, msg: String) -> Unit
    ) {
        // Language is the only parameter this endpoint receives.
        val params = HttpContentParams().apply {
            put("language", language)
        }

        val url = getUrl(GET_INVEST_CHANCE)
        HttpUtils.post(
            url, params.get(),
            object : VolleyResponseListener() {
                override fun onSuccessCode(response: JSONObject?) {
                    try {
                        // The !! throws if the response is null or has no "data" array, and the
                        // catch below reports that as -102027.
                        val data = response?.optJSONArray("data")!!
                        val list = JsonUtil.jsonToBeanList(data, InvestmentOpportunity::class.java)
                        // An empty parsed list is not passed through as success; it is reported
                        // with code 2018 and ">>empty data" appended to the message.
                        if (list.isNotEmpty()) {
                            callback(list, code, message)
                        } else {
                            callback(emptyList(), 2018, "$message>>empty data")
                        }
                    } catch (e: Exception) {
                        // The exception's text is appended after ">>", so the message keeps the
                        // server message and names the failure.
                        callback(emptyList(), -102027, "$message>>$e")
                    }
                }

                override fun onErrorCode(code: Int, msg: String?) {
                    // Force-offline handling runs before the callback, and a null msg is replaced
                    // by an empty string here.
                    handleForceOffline(context, code, msg)
                    callback(emptyList(), code, msg ?: "")
                }
            })
    }


    /**
     * 请求大盘指标种类
     */
    fun requestStrategyType(
        context: Context,
        language: String,
        callback: (list: List<AiStrategyType>, code: Int, msg: String) -> Unit
    ) {
        val params = HttpContentParams().apply {
            put("language", language)
        }

        val url = getUrl(GET_INDEX_TYPE)
        HttpUtils.post(
            url, params.get(),
            object : VolleyResponseListener() {
                override fun onSuccessCode(response: JSONObject?) {
                    try {
                        // This endpoint's data is parsed by hand into groups, each holding
                        // name/value children, rather than through JsonUtil.
                        val data = response?.optJSONArray("data")!!

                        val count = data.length()
                        val list = mutableListOf<AiStrategyType>()
                        (0 until count).forEach { index ->
                            val item = data.optJSONObject(index)
                            // If an element of data is not a JSON object, item is null and this
                            // call throws, so one bad element fails the whole list with -102027.
                            val itemTitle = item.optString("name")

                            val children = item.optJSONArray("index")
                            // A group with no "index" array counts as having zero children.
                            val childCount = children?.length() ?: 0

                            val typeItem = AiStrategyType(itemTitle)
                            if (childCount > 0) {
                                (0 until childCount).forEach { childIndex ->
                                    val childItem = children!!.optJSONObject(childIndex)

                                    val itemChildTitle = childItem.optString("name")
                                    // The child's "name" becomes the pair's name and its "type"
                                    // the pair's value, read as a string; {"name":"A","type":"5"}
                                    // becomes NameValuePair("A", "5").
                                    val id = childItem.optString("type")
                                    // Relies on the group's list being non-null; if it is null,
                                    // the throw is caught and reported as -102027.
                                    typeItem.list!!.add(NameValuePair(itemChildTitle, id))
                                }

                                // Both branches add the group, so groups without children still
                                // appear in the result.
                                list.add(typeItem)
                            } else {
                                list.add(typeItem)
                            }
                        }

                        // The list is empty only when the data array itself has no elements.
                        if (list.isNotEmpty()) {
                            callback(list, code, message)
                        } else {
                            callback(emptyList(), 2018, "$message>>empty data")
                        }
                    } catch (e: Exception) {
                        callback(emptyList(), -102027, "$message>>$e")
                    }
                }

                override fun onErrorCode(code: Int, msg: String?) {
                    handleForceOffline(context, code, msg)
                    callback(emptyList(), code, msg ?: "")
                }
            })
    }


    /**
     * 请求最近大盘指标
     */
    fun requestRecentlyStocks(
        context: Context,
        language: String,
        indexTypes: List<Int>,
        callback: (list: List<AiStrategyStock>, type: String, code: Int, msg: String) -> Unit
    ) {
        // The types array is built once and used both as the request parameter and as the echoed
        // string, so the two always match.
        val types = getIndexTypeArray(indexTypes)
        val params = HttpContentParams().apply {
            put("language", language)
            // The array goes under the singular key "indexType".
            put("indexType", types)
        }

        val url = getUrl(GET_RECENTLY_STOCK)
        HttpUtils.post(url, params.get(),
            object : VolleyResponseListener() {
                override fun onSuccessCode(response: JSONObject?) {
                    try {
                        // Unlike the earlier methods, a missing "data" array is passed on as null;
                        // anything jsonToBeanList throws lands in the catch as -102027.
                        val data = response?.optJSONArray("data")
                        val list =
                            JsonUtil.jsonToBeanList(data, AiStrategyStock::class.java)
                        if (list.isNotEmpty()) {
                            // The second argument is the array's string, for example "[1,3]" for
                            // indexTypes [1, 3], so the caller can tell which request this reply
                            // answers.
                            callback(list, types.toString(), code, message)
                        } else {
                            callback(
                                emptyList(),
                                types.toString(),
                                2018,
                                "$message>>empty data"
                            )
                        }
                    } catch (e: Exception) {
                        callback(
                            emptyList(),
                            types.toString(),
                            -102027,
                            "$message>>$e"
                        )
                    }
                }

                override fun onErrorCode(code: Int, msg: String?) {
                    handleForceOffline(context, code, msg)
                    // Here a null msg becomes "error parse" instead of the empty string used by
                    // the first two methods.
                    callback(
                        emptyList(),
                        types.toString(),
                        code,
                        msg ?: "error parse"
                    )
                }
            })
    }

    /**
     * 请求股票列表（可根据天数获取之前盘口的数据）
     */
    fun requestStocks(
        context: Context,
        language: String,
        indexTypes: List<Int>,
        day: String,
        callback: (list: List<AiStrategyListStock>, type: String, day: String, code: Int, msg: String) -> Unit
    ) {
        // Same request shape as requestRecentlyStocks, plus a day parameter for fetching an
        // earlier session's data.
        val types = getIndexTypeArray(indexTypes)
        val params = HttpContentParams().apply {
            put("language", language)
            put("indexType", types)
            // The day string is sent as given and echoed unchanged in every callback.
            put("day", day)
        }

        val url = getUrl(GET_STOCK)
        HttpUtils.post(url, params.get(),
            object : VolleyResponseListener() {
                override fun onSuccessCode(response: JSONObject?) {
                    try {
                        val data = response?.optJSONArray("data")
                        val list = JsonUtil.jsonToBeanList(data, AiStrategyListStock::class.java)
                        if (list.isNotEmpty()) {
                            // Success passes the types string and the day back together, so
                            // replies for different days stay distinguishable.
                            callback(list, types.toString(), day, code, message)
                        } else {
                            callback(
                                emptyList(),
                                types.toString(),
                                day,
                                2018,
                                "$message>>empty data"
                            )
                        }
                    } catch (e: Exception) {
                        // A parse failure still reports the day and types of the original request.
                        callback(emptyList(), types.toString(), day, -102027,
                            "$message>>$e")
                    }
                }

                override fun onErrorCode(code: Int, msg: String?) {
                    handleForceOffline(context, code, msg)
                    // Server errors keep the same argument order as success: list, types, day,
                    // code, message.
                    callback(
                        emptyList(),
                        types.toString(),
                        day,
                        code,
                        msg ?: "error parse"
                    )
                }
            })
    }

    /**
     * 请求最新信号列表
     */
    fun requestGettingSign(
        context: Context,
        language: String,
        marketId: Int,
        stockCode: String,
        indexTypes: List<Int>,
        callback: (list: List<AiStrategyListStock>, type: String, key: String, code: Int, msg: String) -> Unit
    ) {
        val types = getIndexTypeArray(indexTypes)
        // The key is computed once before posting and echoed in every callback, so a reply can be
        // matched to the stock that was asked for.
        val key = Stocks.getKey(marketId, stockCode)
        val params = HttpContentParams().apply {
            put("language", language)
            put("marketId", marketId)
            // The market id and stock code are sent separately, while the callback gets the
            // combined key.
            put("stockCode", stockCode)
            put("indexType", types)
        }

        val url = getUrl(GET_SIGN)
        HttpUtils.post(url, params.get(),
            object : VolleyResponseListener() {
                override fun onSuccessCode(response: JSONObject?) {
                    try {
                        val data = response?.optJSONArray("data")
                        val list =
                            JsonUtil.jsonToBeanList(data, AiStrategyListStock::class.java)
                        if (list.isNotEmpty()) {
                            // Success passes the types string and the key together with the parsed
                            // list.
                            callback(list, types.toString(), key, code, message)
                        } else {
                            callback(
                                emptyList(),
                                types.toString(),
                                key,
                                2018,
                                "$message>>empty data"
                            )
                        }
                    } catch (e: Exception) {
                        callback(
                            emptyList(),
                            types.toString(),
                            key,
                            -102027,
                            "$message>>$e"
                        )
                    }
                }

                override fun onErrorCode(code: Int, msg: String?) {
                    handleForceOffline(context, code, msg)
                    // As in the other index-type requests, a null message is replaced by "error
                    // parse" before the callback.
                    callback(
                        emptyList(),
                        types.toString(),
                        key,
                        code,
                        msg ?: "error parse"
                    )
                }
            })
    }

}
