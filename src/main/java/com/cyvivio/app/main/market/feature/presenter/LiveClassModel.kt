/*
 * Fetches live-stream categories and the rooms in one category, and reports a room view. Each
 * method posts an HttpContentParams to APIConfig.getServerPath() plus a path constant, and turns
 * the VolleyResponseListener outcome into one callback call. The two fetch methods parse JSON into
 * LcType or LcTypeLives lists inside ThreadUtils.doSync. They pass an empty list on error or parse
 * failure, never null. The class holds no state, so calls can be made in any order.
 */
package com.cyvivio.app.main.market.feature.presenter

import com.cyvivio.app.base.APIConfig
import com.cyvivio.app.main.market.feature.entity.LcType
import com.cyvivio.app.main.market.feature.entity.LcTypeLives
import com.velvono.http.HttpContentParams
import com.velvono.http.HttpUtils
import com.velvono.http.VolleyResponseListener
import com.velvono.util.JsonUtil
import com.velvono.util.ThreadUtils
import org.json.JSONObject

/**
 * 直播类型model
 */
class LiveClassModel {

    /**
     * TYPES is sent as form params through post; the other two paths are sent as a JSON string
     * body through postJson2.
     */
    companion object {
        // api
        const val TYPES = "/live_serv/live/types"
        const val TYPE_LIVES = "/live_serv/live/typeLives"
        const val TYPE_LIVES_ADD_CLICK_VIDEO_COUNT = "/live_serv/live/addShowCount"
    }

    /**
     * On success the callback gets the list, the requested type, the listener's code and its
     * message; on any failure the type slot is -1.
     */
    fun requestGettingTypeLives(sessionCode: String, type: Int, callback: (List<LcTypeLives>, Int, Int, String)-> Unit) {
        val params = HttpContentParams()
        params.put("sessionCode", sessionCode)
        params.put("language", "zh-Hans")
        params.put("typeId", type)

        HttpUtils.postJson2(
                APIConfig.getServerPath() + TYPE_LIVES,
                null,
                params.get().toString(),
                object : VolleyResponseListener() {
                    override fun onErrorCode(code: Int, msg: String?) {
                        callback.invoke(emptyList(), -1, code, msg ?: "error parse")
                    }

                    override fun onSuccessCode(response: JSONObject?) {
                        ThreadUtils.doSync(Runnable {
                            try {
                                // Expects {"lives":{"list":[...]}}. A null response or a missing
                                // lives object throws here, and the catch then reports an empty
                                // list with code 2018.
                                val lives = response!!.optJSONObject("lives")
                                val list = JsonUtil.jsonToBeanList(
                                        lives!!.optJSONArray("list"),
                                        LcTypeLives::class.java
                                )

                                callback.invoke(list, type, code, message)
                            } catch (ex: Exception) {
                                callback.invoke(emptyList(), -1, 2018, message)
                            }
                        })
                    }
                }
        )
    }

    /**
     * Same flow for the category list, except the list sits directly under "data" and no type id
     * is echoed back.
     */
    fun requestGettingTypes(sessionCode: String, callback: (List<LcType>, Int, String)-> Unit) {
        val params = HttpContentParams()
        params.put("sessionCode", sessionCode)
        params.put("language", "zh-Hans")

        HttpUtils.post(
                APIConfig.getServerPath() + TYPES,
                params.get(),
                object : VolleyResponseListener() {
                    override fun onErrorCode(code: Int, msg: String?) {
                        callback.invoke(emptyList(), code, msg ?: "error parse")
                    }

                    override fun onSuccessCode(response: JSONObject?) {
                        ThreadUtils.doSync(Runnable {
                            try {
                                val list = JsonUtil.jsonToBeanList(
                                        response!!.optJSONArray("data"),
                                        LcType::class.java
                                )
                                callback.invoke(list, code, message)
                            } catch (ex: Exception) {
                                callback.invoke(emptyList(), 2018, message)
                            }
                        })
                    }
                }
        )
    }

    /**
     * Both listener methods are empty, so the caller gets no result or error.
     */
    fun requestAddingClickVideoCount(roomId: Int) {
        val params = HttpContentParams()
        params.put("id", roomId)

        HttpUtils.postJson2(
                APIConfig.getServerPath() + TYPE_LIVES_ADD_CLICK_VIDEO_COUNT,
                null,
                params.get().toString(),
                object : VolleyResponseListener() {
                    override fun onErrorCode(code: Int, msg: String?) {
                    }

                    override fun onSuccessCode(response: JSONObject?) {
                    }
                }
        )
    }
}
