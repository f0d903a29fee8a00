/*
 * Turns the warning configuration on or off for one customer by posting customerId to the warning
 * server. Both methods share one listener shape and relay each outcome to an optional Callback.
 */
package com.cyvivio.app.main.market.feature.presenter

import com.cyvivio.app.base.APIConfig
import com.velvono.common.Callback
import com.velvono.http.HttpContentParams
import com.velvono.http.HttpUtils
import com.velvono.http.VolleyResponseListener
import org.json.JSONObject

/**
 * 新黄金预警
 */
class NewFutureIndexPresenter {

    companion object {
        const val ENABLE_WARN = "/quota_warn/enable_config"
        const val DISABLE_WARN = "/quota_warn/disable_config"
        const val QUERY_CONFIG = "/quota_warn/get_config"

        const val SET_CONFIG = "/quota_warn/set_config"

        const val QUERY_RECORD = "/quota_warn/record_list"
    }

    /**
     * Read once when the presenter is built, so a later change to the configured URL does not
     * reach this instance.
     */
    private val mUrl = APIConfig.getFutureIndexWarnUrl()

    /**
     * 开启预警
     */
    fun enableWarning(customerId: Int, callback: Callback<Int>?) {
        val params = HttpContentParams()
        params.put("customerId", customerId)

        HttpUtils.post(
                mUrl + ENABLE_WARN,
                params.get(),
                object : VolleyResponseListener() {
                    override fun onErrorCode(code: Int, msg: String?) {
                        // The code goes in as both of the first two arguments. Success and failure
                        // differ only in that code and in where the message comes from: msg here,
                        // the listener's message on success.
                        callback?.nextStep(code, code, msg)
                    }

                    override fun onSuccessCode(response: JSONObject?) {
                        callback?.nextStep(code, code, message)
                    }
                }
        )
    }

    /**
     * 关闭预警
     */
    fun disableWarning(customerId: Int, callback: Callback<Int>?) {
        val params = HttpContentParams()
        params.put("customerId", customerId)

        HttpUtils.post(
                mUrl + DISABLE_WARN,
                params.get(),
                object : VolleyResponseListener() {
                    // Mirrors enableWarning; passing a null callback makes the request
                    // fire-and-forget.
                    override fun onErrorCode(code: Int, msg: String?) {
                        callback?.nextStep(code, code, msg)
                    }

                    override fun onSuccessCode(response: JSONObject?) {
                        callback?.nextStep(code, code, message)
                    }
                }
        )
    }
}
