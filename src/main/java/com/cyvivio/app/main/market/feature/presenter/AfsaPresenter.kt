/*
 * Runs the message queries for one customer and language, each inside ThreadUtils.requestSync.
 * Every call builds a fresh AfsaModel from the current APIConfig server path, read at run time, so
 * a changed path takes effect on the next request. Results reach the caller's IUpdatable through a
 * CallbackAdapter2 wrapper. Apart from customerId and language the presenter keeps no state
 * between calls.
 */
package com.cyvivio.app.main.market.feature.presenter

import com.cyvivio.app.base.APIConfig
import com.cyvivio.app.main.market.feature.entity.AfsaAllRecord
import com.cyvivio.app.main.market.feature.entity.BarrichEarlyRef
import com.velvono.common.CallbackAdapter2
import com.velvono.common.IUpdatable
import com.velvono.util.ThreadUtils

class AfsaPresenter(
        val customerId: Int,
        val language: String
) {

    /**
     * Queries the main message endpoint with flag 0.
     */
    fun requestRecordList(pageNum: Int, pageSize: Int, listener: IUpdatable<AfsaAllRecord>) {
        ThreadUtils.requestSync(object : Runnable {
            override fun run() {
                // Inside apply, this is the server path string, which becomes the model's base
                // url.
                APIConfig.getServerPath().apply {
                    AfsaModel(this).requestAfsaRecordList(
                            customerId, pageNum, pageSize, 0, language,
                            CallbackAdapter2(listener)
                    )
                }
            }
        })
    }

    /**
     * Same as requestRecordList but posts to the home endpoint path.
     */
    fun requestHomeRecordList(pageNum: Int, pageSize: Int, listener: IUpdatable<AfsaAllRecord>) {
        ThreadUtils.requestSync(object : Runnable {
            override fun run() {
                APIConfig.getServerPath().apply {
                    AfsaModel(this).requestHomeAfsaRecordList(
                            customerId, pageNum, pageSize, 0, language,
                            CallbackAdapter2(listener)
                    )
                }
            }
        })
    }

    /**
     * Always sends flag 0; callers cannot choose another flag for this list.
     */
    fun requestBarrichEarlyRefList(pageNum: Int, pageSize: Int, listener: IUpdatable<BarrichEarlyRef>) {
        ThreadUtils.requestSync(object : Runnable {
            override fun run() {
                APIConfig.getServerPath().apply {
                    AfsaModel(this).requestBarrichEarlyRefList(
                            customerId, pageNum, pageSize, 0, language,
                            CallbackAdapter2(listener)
                    )
                }
            }
        })
    }

    /**
     * Identical to requestRecordList in endpoint and type; it differs only by sending flag 1,
     * which the result also carries back.
     */
    fun requestSuperiorRecordList(pageNum: Int, pageSize: Int, listener: IUpdatable<AfsaAllRecord>) {
        ThreadUtils.requestSync(object : Runnable {
            override fun run() {
                APIConfig.getServerPath().apply {
                    AfsaModel(this).requestAfsaRecordList(
                            customerId, pageNum, pageSize, 1, language,
                            CallbackAdapter2(listener)
                    )
                }
            }
        })
    }

}
