/*
 * Posts paged message queries to a server whose base address is given at construction, and turns
 * the JSON replies into typed lists for a callback. The two record-list methods share one private
 * builder and differ only in the endpoint path appended to the base. The early-ref method sends a
 * different type value to the first path and parses its data array in one call. Both success
 * handlers pass parse exceptions to their own error handler, so a non-null callback still hears
 * about a bad reply, as an empty list.
 */
package com.cyvivio.app.main.market.feature.presenter

import com.cyvivio.app.main.market.feature.entity.AfsaAllRecord
import com.cyvivio.app.main.market.feature.entity.AfsaRecord
import com.cyvivio.app.main.market.feature.entity.BarrichEarlyRef
import com.velvono.common.CallbackAdapter
import com.velvono.http.HttpContentParams2
import com.velvono.http.HttpUtils
import com.velvono.http.VolleyResponseListener
import com.velvono.util.JsonUtil
import org.json.JSONObject

/**
 * url is joined to each endpoint path by plain string concatenation, with no separator added or
 * removed.
 */
class AfsaModel(val url: String) {

    /**
     * Relative endpoint paths, appended to url for every request.
     */
    companion object {
        const val MSG_QUERY_AFSA = "/message/query_msgInfo"
        const val MSG_QUERY_HOME_AFSA = "/message/frontChangeStock"
    }

    fun requestAfsaRecordList(
            customerId: Int,
            pageNum: Int,
            pageSize: Int,
            flag: Int,
            language: String,
            callback: CallbackAdapter<AfsaAllRecord>?
    ) {
        requestAfsaRecordListImpl(customerId, pageNum, pageSize, flag, language, MSG_QUERY_AFSA, callback)
    }

    fun requestHomeAfsaRecordList(
            customerId: Int,
            pageNum: Int,
            pageSize: Int,
            flag: Int,
            language: String,
            callback: CallbackAdapter<AfsaAllRecord>?
    ) {
        requestAfsaRecordListImpl(customerId, pageNum, pageSize, flag, language, MSG_QUERY_HOME_AFSA, callback)
    }

    /**
     * Builds the six form fields shared by both record-list endpoints; only the api path varies
     * between callers.
     */
    private fun requestAfsaRecordListImpl(
            customerId: Int,
            pageNum: Int,
            pageSize: Int,
            flag: Int,
            language: String,
            api: String,
            callback: CallbackAdapter<AfsaAllRecord>?
    ) {
        val params = HttpContentParams2().apply {
            put("customerId", customerId)
            // The type value is fixed here at 1300, while requestBarrichEarlyRefList sends 1100 to
            // the same MSG_QUERY_AFSA path.
            put("type", 1300)
            put("pageNum", pageNum)
            put("pageSize", pageSize)
            put("flag", flag)
            put("language", language)
        }

        HttpUtils.post(url + api, params.get(), object : VolleyResponseListener() {
            public override fun onSuccessCode(response: JSONObject) {
                try {
                    // With a null callback the request is still sent, but the reply is dropped.
                    if (callback != null) {
                        // org.json returns NaN here when the key is missing or not numeric, and
                        // that value is passed on unchanged.
                        val increase = response.optDouble("averageIncrease")
                        val dataArray = response.optJSONArray("data")
                        // The result list holds exactly one AfsaAllRecord that wraps every parsed
                        // record, rather than one entry per record.
                        val result = callback.createList(1)
                        val list = mutableListOf<AfsaRecord>()
                        // A missing data array yields an AfsaAllRecord with an empty list, not an
                        // error.
                        if (dataArray != null) {
                            for (i in 0 until dataArray.length()) {
                                val data = dataArray.optJSONObject(i)
                                val one: AfsaRecord = JsonUtil.jsonToBean(data.toString(), AfsaRecord::class.java)
                                list.add(one)
                            }
                        }
                        // The flag stored in the result is the one sent with the request, not a
                        // value read from the response.
                        result.add(AfsaAllRecord(increase, flag, list))
                        callback.callback(result, code, message)
                    }
                } catch (e: Exception) {
                    // Any exception while parsing becomes an error report with code -2018 and a
                    // message of the listener's message, a slash, then the exception text.
                    onErrorCode(-2018, "$message/$e")
                }
            }

            public override fun onErrorCode(responseCode: Int, responseMsg: String) {
                callback?.let {
                    // Failures always deliver an empty list from createList(0) together with the
                    // error code and message.
                    it.callback(it.createList(0), responseCode, responseMsg)
                }
            }
        })
    }

    fun requestBarrichEarlyRefList(
            customerId: Int,
            pageNum: Int,
            pageSize: Int,
            flag: Int,
            language: String,
            callback: CallbackAdapter<BarrichEarlyRef>?
    ) {
        val params = HttpContentParams2().apply {
            put("customerId", customerId)
            put("type", 1100)
            put("pageNum", pageNum)
            put("pageSize", pageSize)
            put("flag", flag)
            put("language", language)
        }

        // The same path as the record-list query; only the type field distinguishes this request.
        HttpUtils.post(url + MSG_QUERY_AFSA, params.get(), object : VolleyResponseListener() {
            public override fun onSuccessCode(response: JSONObject) {
                try {
                    if (callback != null) {
                        // The whole data array is converted in a single JsonUtil call instead of
                        // element by element.
                        val list = JsonUtil.jsonToBeanList(response.optJSONArray("data"), BarrichEarlyRef::class.java)
                        // An empty result is reported with code 2018 instead of the response code
                        callback.callback(list, if (list.isEmpty()) 2018 else code, message)
                    }
                } catch (e: Exception) {
                    onErrorCode(-2018, "$message/$e")
                }
            }

            public override fun onErrorCode(responseCode: Int, responseMsg: String) {
                callback?.let {
                    it.callback(it.createList(0), responseCode, responseMsg)
                }
            }
        })
    }

}
