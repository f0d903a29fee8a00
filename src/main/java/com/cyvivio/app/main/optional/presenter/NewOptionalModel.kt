/*
 * Sends each watchlist group or stock operation to the server as an HTTP POST to the server path
 * plus a fixed endpoint from the companion object. Every request carries the session code and
 * language in its body, and the session code also goes in a header map. Each public method builds
 * its params, posts them, and turns the listener's success or error into one call of the caller's
 * callback with a result code and message. queryGroup also broadcasts the raw group array on the
 * EventBus and writes it to the presenter's cache. Methods that take a list of stocks stop early
 * with -2018 when the list is empty, and otherwise serialize the list through createStockParams.
 */
package com.cyvivio.app.main.optional.presenter

import com.cyvivio.app.base.APIConfig
import com.cyvivio.app.main.market.quotation.SimpleStock
import com.cyvivio.app.main.optional.entity.AddGroupResult
import com.cyvivio.app.main.optional.entity.AddOptionalParam
import com.cyvivio.app.main.optional.entity.NewOptionalBean
import com.cyvivio.app.main.optional.entity.NewOptionalGroup
import com.cyvivio.common.BUtils
import com.cyvivio.common.event.OptionalEvent
import com.velvono.http.HttpContentParams
import com.velvono.http.HttpUtils
import com.velvono.http.VolleyResponseListener
import com.velvono.util.JsonUtil
import com.velvono.util.NumberUtils
import org.greenrobot.eventbus.EventBus
import org.json.JSONArray
import org.json.JSONObject

/**
 * Both properties are read anew on every request body, so reassigning them affects later calls;
 * the header, however, is filled only once in init.
 */
class NewOptionalModel(
    /**
     * 会话码
     */
    var sessionCode: String,
    /**
     * 语言
     */
    var language: String
) {

    /**
     * Header map passed to every HttpUtils.post; it holds only the session code.
     */
    private val headMap: MutableMap<String, String> = LinkedHashMap()

    /**
     * 初始化
     */
    init {
        // Copies sessionCode at construction time, so reassigning the sessionCode property later
        // changes the body params but not this header.
        headMap["sessionCode"] = this.sessionCode
    }

    /**
     * 拼接url
     */
    private fun getUrl(api: String): String {
        // Plain concatenation, so the result for ADD_GROUP is the server path followed by
        // "/self/addGroup"; endpoints therefore start with a slash.
        return APIConfig.getServerPath() + api
    }

    /**
     * 查询自选分组
     *
     * @param callback 回调方法
     */
    fun queryGroup(callback: (List<NewOptionalGroup>, Int, String) -> Unit) {
        val params = HttpContentParams()
        with(params) {
            put("sessionCode", sessionCode) // 会话码
            put("language", language) // 语言
        }
        HttpUtils.post(getUrl(QUERY_GROUP), params.get(), headMap, object : VolleyResponseListener() {
            public override fun onSuccessCode(response: JSONObject?) {
                // Null when the response is null or has no "data" array.
                var data = response?.optJSONArray("data")
                // The event is posted before parsing, so subscribers receive the raw array even
                // when it parses to an empty list.
                var e = OptionalEvent(1, obj = data)
                EventBus.getDefault().post(e)
                // A missing array is cached as an empty JSONArray rather than skipped, which
                // replaces any earlier cached groups.
                NewOptionalPresenter.cache.write(BUtils.getApp(),data ?: JSONArray())
                val list = JsonUtil.jsonToBeanList(data, NewOptionalGroup::class.java)
                if (list.isNotEmpty()) {
                    callback.invoke(list, code, message)
                } else {
                    // An empty parse result is reported as code 2018 instead of the server's code,
                    // so callers can tell "no groups" apart from a plain success.
                    callback.invoke(emptyList(), 2018, message)
                }

            }

            override fun onErrorCode(code: Int, msg: String?) {
                // A null message becomes "Error", because this callback's message parameter is
                // non-null.
                callback.invoke(emptyList(), code, msg ?: "Error")
            }
        })
    }

    /**
     * 添加分组
     *
     * @param groupName 分组名称
     * @param callback 添加结果
     */
    fun addGroup(groupName: String, callback: (AddGroupResult?, Int, String?) -> Unit) {
        val params = HttpContentParams()
        with(params) {
            put("sessionCode", sessionCode)
            put("language", language)
            put("name", groupName)
        }
        HttpUtils.post(getUrl(ADD_GROUP), params.get(), headMap, object : VolleyResponseListener() {
            public override fun onSuccessCode(response: JSONObject?) {
                // The whole response object is parsed into AddGroupResult, not just a "data"
                // field.
                val bean = JsonUtil.jsonToBean(response.toString(), AddGroupResult::class.java)
                callback.invoke(bean, code, message)
            }

            override fun onErrorCode(code: Int, msg: String?) {
                callback.invoke(null, code, msg)
            }
        })

    }

    /**
     * 删除分组
     *
     * @param groupId 自选分组ID
     * @param callback 删除结果
     */
    fun deleteGroup(groupId: Int, callback: (Int, String?) -> Unit) {
        val params = HttpContentParams()
        with(params) {
            put("sessionCode", sessionCode)
            put("language", language)
            put("id", groupId)
        }
        HttpUtils.post(getUrl(DELETE_GROUP), params.get(), headMap, object : VolleyResponseListener() {
            override fun onSuccessCode(response: JSONObject?) {
                // code and message are members of the listener, not parameters of this method.
                callback.invoke(code, message)
            }

            override fun onErrorCode(code: Int, msg: String?) {
                callback.invoke(code, msg)
            }
        })

    }

    /**
     * 修改自选分组名字
     *
     * @param groupId 自选分组ID
     * @param newGroupName 新的分组名字
     * @param callback 修改结果
     */
    fun modifyGroup(groupId: Int, newGroupName: String, callback: (Int, String?) -> Unit) {
        val params = HttpContentParams()
        with(params) {
            put("sessionCode", sessionCode)
            put("language", language)
            put("id", groupId)
            put("name", newGroupName)
        }
        HttpUtils.post(getUrl(MODIFY_GROUP), params.get(), headMap, object : VolleyResponseListener() {
            override fun onSuccessCode(response: JSONObject?) {
                callback.invoke(code, message)
            }

            override fun onErrorCode(code: Int, msg: String?) {
                callback.invoke(code, msg)
            }
        })
    }

    /**
     * 分组排序
     *
     * @param groupIds 多个分组ID
     * @param callback 排序结果
     */
    fun sortGroup(groupIds: String, callback: (Int, String?) -> Unit) {
        val params = HttpContentParams()
        with(params) {
            put("sessionCode", sessionCode)
            put("language", language)
            // The ids go as one string; the caller decides its format and the order of the groups.
            put("ids", groupIds)
        }
        HttpUtils.post(getUrl(SORT_GROUP), params.get(), headMap, object : VolleyResponseListener() {
            override fun onSuccessCode(response: JSONObject?) {
                callback.invoke(code, message)
            }

            override fun onErrorCode(code: Int, msg: String?) {
                callback.invoke(code, msg)
            }
        })

    }

    /**
     * 添加自选
     *
     * @param list 自选项
     * @param groupId 分组ID
     * @param callback 添加结果
     */
    fun addStock(list: List<AddOptionalParam>, groupId: Int, callback: (List<NewOptionalBean>, Int, String?) -> Unit) {
        // Rejects an empty list locally with -2018, so no request is sent and the callback runs
        // synchronously.
        if (list.isEmpty()) {
            callback.invoke(emptyList(), -2018, "Param is empty")
            return
        }
        val params = HttpContentParams()
        with(params) {
            put("sessionCode", sessionCode)
            put("language", language)
            put("groupId", groupId)
            // Adding uses the keys "marketCode" and "stockCode"; delete, sort and move use the
            // default keys "market" and "code".
            put("stocks", createStockParams(list, "marketCode", "stockCode"))
        }
        HttpUtils.post(getUrl(ADD_STOCK), params.get(), headMap, object : VolleyResponseListener() {
            override fun onSuccessCode(response: JSONObject?) {
                // Any exception here, including a null response hitting !! or a parse that yields
                // nothing, falls into the catch block.
                try {
                    val data = response!!.optJSONArray("data")
                    val cacheData = JsonUtil.jsonToBeanList(data, NewOptionalBean::class.java)
                    if (cacheData.isNotEmpty()) {
                        callback.invoke(cacheData, code, message)
                    } else {
                        throw RuntimeException()
                    }
                } catch (e: Exception) {
                    // The failure path still reports the listener's success code and message, so
                    // callers must check the list, not only the code.
                    callback.invoke(emptyList(), code, message)
                }
            }

            override fun onErrorCode(code: Int, msg: String?) {
                callback.invoke(emptyList(), code, msg)
            }
        })

    }

    /**
     * 删除自选
     *
     * @param groupId 分组ID
     * @param list 自选项
     * @param callback 删除结果
     */
    fun deleteStocks(groupId: Int, list: List<AddOptionalParam>, callback: (Int, String?) -> Unit) {
        // Deleting and sorting share one request shape and differ only in the endpoint.
        deleteOrSortStock(groupId, list, DELETE_STOCK, callback)
    }

    /**
     * 自选排序
     *
     * @param groupId 自选分组ID
     * @param list 自选项
     * @param callback 排序结果
     */
    fun sortStocks(groupId: Int, list: List<AddOptionalParam>, callback: (Int, String?) -> Unit) {
        deleteOrSortStock(groupId, list, SORT_STOCK, callback)
    }

    /**
     * 删除自选或排序自选
     *
     * @param groupId 自选分组ID
     * @param list 自选项
     * @param api 操作url
     * @param callback 操作结果
     */
    private fun deleteOrSortStock(groupId: Int, list: List<AddOptionalParam>, api: String, callback: (Int, String?) -> Unit) {
        // Same local -2018 rejection as addStock, so createStockParams never returns null for
        // these requests.
        if(list.isEmpty()) {
            callback.invoke(-2018, "Param is empty")
            return
        }
        val params = HttpContentParams()
        with(params) {
            put("sessionCode", sessionCode)
            put("language", language)
            put("groupId", groupId)
            put("stocks", createStockParams(list))
        }
        HttpUtils.post(getUrl(api), params.get(), headMap, object : VolleyResponseListener() {
            override fun onSuccessCode(response: JSONObject?) {
                callback.invoke(code, message)
            }

            override fun onErrorCode(code: Int, msg: String?) {
                callback.invoke(code, msg)
            }
        })
    }

    /**
     * 移动自选
     *
     * @param groupId 分组ID
     * @param newGroupId 新的分组ID
     * @param stocks 自选项
     * @param callback 移动结果
     */
    fun moveStock(groupId: Int, newGroupId: Int, stocks: List<AddOptionalParam>, callback: (Int, String?) -> Unit) {
        // Empty input is rejected locally with -2018 and no request is sent.
        if(stocks.isEmpty()){
            callback.invoke(-2018, "Param is empty")
            return
        }
        val params = HttpContentParams()
        with(params) {
            put("sessionCode", sessionCode)
            put("language", language)
            put("groupId", groupId)
            put("newGroupId", newGroupId)
            put("stocks", createStockParams(stocks))
        }
        HttpUtils.post(getUrl(MOVE_STOCK), params.get(), headMap, object : VolleyResponseListener() {
            override fun onSuccessCode(response: JSONObject?) {
                callback.invoke(code, message)
            }

            override fun onErrorCode(code: Int, msg: String?) {
                callback.invoke(code, msg)
            }
        })
    }

    /**
     * 设置置顶
     *
     * @param groupId 分组ID
     * @param stock 自选项
     * @param callback 置顶结果
     */
    fun topStock(groupId: Int, stock: SimpleStock, callback: (Int, String?) -> Unit) {
        val params = HttpContentParams()
        with(params) {
            put("sessionCode", sessionCode)
            put("language", language)
            put("groupId", groupId)
            // A single stock is sent as flat "market" and "code" fields, not as a stocks array.
            put("market", stock.marketId) // 市场ID
            put("code", stock.code) // 代码
        }
        HttpUtils.post(getUrl(TOP_STOCK), params.get(), headMap, object : VolleyResponseListener() {
            override fun onSuccessCode(response: JSONObject?) {
                callback.invoke(code, message)
            }

            override fun onErrorCode(code: Int, msg: String?) {
                callback.invoke(code, msg)
            }
        })
    }

    /**
     * 判断自选是否已添加自选分组
     *
     * @param stock 自选项
     * @param callback 判断结果
     */
    fun exist(stock: SimpleStock, callback: (Int, Int, String?) -> Unit) {
        val params = HttpContentParams()
        with(params) {
            put("sessionCode", sessionCode)
            put("language", language)
            put("market", stock.marketId)
            put("code", stock.code)
        }
        HttpUtils.post(getUrl(STOCK_IS_EXISTED), params.get(), headMap, object : VolleyResponseListener() {
            override fun onSuccessCode(response: JSONObject?) {
                // The server's answer is taken from the first element of the "data" array.
                val data = response?.optJSONArray("data")
                if (data != null && data.length() > 0) {
                    // That element is read as a string and converted with NumberUtils.toInt; the
                    // value comes first, followed by the listener's code and message.
                    callback.invoke(NumberUtils.toInt(data.optString(0)), code, message)
                } else {
                    // An empty or missing array gives -1, the same value the error path uses,
                    // while code still carries the server's result.
                    callback.invoke(-1, code, message)
                }
            }

            override fun onErrorCode(code: Int, msg: String?) {
                // -1 marks an unknown existence state; code and msg carry the failure.
                callback.invoke(-1, code, msg)
            }

        })
    }

    /**
     * 创建添加自选参数
     *
     * @param list 自选列表
     * @param marketTag 市场参数名字
     * @param codeTag 代码参数名
     *
     * @return 参数
     */
    private fun createStockParams(list: List<AddOptionalParam>, marketTag: String = "market", codeTag: String = "code"): JSONArray? {
        // Returns null for an empty list; the public callers check for emptiness first, so that
        // branch is only reachable by new callers.
        if (list.isNotEmpty()) {
            val result = JSONArray()
            list.forEach {
                val params = HttpContentParams()
                // Each market code is converted to an Int before it is put, while the stock code
                // stays as given; with the tags "marketCode" and "stockCode" an entry looks like
                // {"marketCode": <int>, "stockCode": "<code>"}.
                params.put(marketTag, NumberUtils.toInt(it.marketCode))
                params.put(codeTag, it.stockCode)
                // params.get() supplies the built entry, so the array holds one object per stock
                // in list order, and that order is what the sort endpoint receives.
                result.put(params.get())
            }
            return result
        }
        return null
    }

    /**
     * Relative endpoint paths; getUrl prefixes them with APIConfig's server path.
     */
    companion object {
        /**
         * 查询自选组合
         */
        const val QUERY_GROUP = "/self/queryGroup"
        /**
         * 添加组合
         */
        const val ADD_GROUP = "/self/addGroup"
        /**
         * 删除分组
         */
        const val DELETE_GROUP = "/self/delGroup"
        /**
         * 修改分组
         */
        const val MODIFY_GROUP = "/self/modifyGroup"
        /**
         * 分组排序
         */
        const val SORT_GROUP = "/self/sortGroup"
        /**
         * 添加自选
         */
        const val ADD_STOCK = "/self/addStock"
        /**
         * 删除自选
         */
        const val DELETE_STOCK = "/self/delStock"
        /**
         * 自选排序
         */
        const val SORT_STOCK = "/self/sortStock"
        /**
         * 移动自选分组
         */
        const val MOVE_STOCK = "/self/stockMoveGroup"
        /**
         * 设置置顶
         */
        const val TOP_STOCK = "/self/topStock"
        /**
         * 查询自选是否已添加
         */
        const val STOCK_IS_EXISTED = "/self/queryStockIsExist"
    }

}
