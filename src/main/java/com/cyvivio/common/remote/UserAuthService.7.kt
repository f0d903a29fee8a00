package com.cyvivio.common.remote

import com.cyvivio.app.main.market.feature.entity.InvestData
import com.cyvivio.app.main.user.bean.LeCoinBean
import com.cyvivio.app.main.user.bean.SubscribeConfigBean
import com.cyvivio.app.main.user.bean.SubscribeInfo
import com.cyvivio.app.main.user.bean.UrlConfigBean
import com.cyvivio.app.main.user.model.Result
import org.json.JSONObject

// Suspend calls that fetch subscription info, the right list, the latest
// chosen stock list, PC server info and the user's LeCoin balance. Each one
// sends a session code to the API and falls back to an empty result on failure.
class UserAuthService {

    private val retrofit by lazy { RetrofitClient.instance }
    /**
     * Creating the service reads the lazy retrofit at once, so RetrofitClient.instance is resolved
     * when this class is constructed, not on the first call.
     */
    private val apiService: UserAuthApi = retrofit.create(UserAuthApi::class.java)

    companion object {
        // 会话密钥
        private var sessionCode: String = ""
    }

    suspend fun getSubscribeInfo(sessionCode: String): Result<SubscribeInfo> {
        val jsonObject = JSONObject()
        jsonObject.put("sessionCode", sessionCode)
        return handleRequest {
            // The session code goes out twice: as a call argument and inside the JSON body built
            // above.
            apiService.getSubscribeInfo(sessionCode, jsonObject.toString().toRequestBody())
        }.apply {
            // On failure, data is replaced with an empty SubscribeInfo, so callers get a default
            // object rather than whatever the failed response held. A successful result keeps the
            // server data.
            if (!isSuccess()) {
                data = SubscribeInfo()
            }
        }
    }

    suspend fun getRightList(sessionCode: String): Result<List<SubscribeConfigBean.FunBean>> {
        val jsonObject = JSONObject()
        jsonObject.put("sessionCode", sessionCode)
        return handleRequest {
            apiService.getRightList(sessionCode, jsonObject.toString().toRequestBody())
        }.apply {
            if (!isSuccess()) {
                // Each failure gets a fresh empty list, so callers can iterate it without a null
                // check.
                data = arrayListOf()
            }
        }
    }

    suspend fun getLatestChooseStockList(sessionCode: String): Result<List<InvestData>> {
        // This endpoint takes the session code as a map of parameters instead of a JSON request
        // body.
        val params = mutableMapOf<String, String>().apply {
            put("sessionCode", sessionCode)
        }
        return handleRequest {
            apiService.getLatestChooseList(sessionCode, params)
        }.apply {
            if (!isSuccess()) {
                data = arrayListOf()
            }
        }
    }

    suspend fun getPcServerInfo(sessionCode: String): Result<UrlConfigBean> {
        val jsonObject = JSONObject()
        jsonObject.put("sessionCode", sessionCode)
        return handleRequest {
            apiService.getPcServerInfo(sessionCode, jsonObject.toString().toRequestBody())
        }.apply {
            if (!isSuccess()) {
                data = UrlConfigBean()
            }
        }
    }

    suspend fun getMyLeCoin(): Result<LeCoinBean> {
        return handleRequest {
            apiService.getMyLeCoin(sessionCode)
        }.apply {
            if (!isSuccess()) {
                data = LeCoinBean()
            }
        }
    }
}
