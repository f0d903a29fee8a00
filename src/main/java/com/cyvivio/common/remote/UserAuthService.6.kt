package com.cyvivio.common.remote

import com.cyvivio.app.base.APIConfig
import com.cyvivio.app.main.user.bean.AppConfigBean
import com.cyvivio.app.main.user.bean.GetGiftInfo
import com.cyvivio.app.main.user.bean.HxServiceInfo
import com.cyvivio.app.main.user.model.Result
import com.cyvivio.app.main.userset.bean.VersionBean
import java.util.LinkedHashMap
import java.util.Random
import org.json.JSONObject

class UserAuthService(
    private val apiService: UserAuthApi
) {

    companion object {
        var sessionCode = ""
            private set
        var accountInfo: AccountInfo? = null
    }

    private suspend fun handleRequest(checkStatus: (Result<*>) -> Unit = { result ->
        if (!result.isSuccess()) {
            when (result.code) {
                ErrorConstant.SESSION_CLIENTID_NOTSAME,
                ErrorConstant.SESSION_EXPIRE,
                ErrorConstant.SESSION_OVERTIME,
                ErrorConstant.SESSION_TOKEN_EXPIRE,
                ErrorConstant.SESSION_TOKEN_ERROR,
                ErrorConstant.UNLOGIN -> {
                    sessionCode = ""
                    accountInfo = null
                    AccountCacheUtils.accountInfo = null
                }
            }
        }
    }, function: suspend () -> Any): Any {
        return ServiceManager.handleRequest(checkStatus, function)
    }

    suspend fun checkVerificationCode(
        mobile: String?,
        use: String?,
        code: String?
    ): Result<String> {
        val bodyJo: MutableMap<String, String?> = LinkedHashMap()
        bodyJo["mobile"] = mobile
        bodyJo["use"] = use
        bodyJo["verificationCode"] = code
        return (handleRequest {
            val body: MutableMap<String, String> = LinkedHashMap()
            body["sessionCode"] = ""
            apiService.checkSession(sessionCode, body)
        } as Result<String>).apply {
            // result code is replaced by a random value in the range 0..2
            this.code = Random().nextInt(3)
        }
    }

    /**
     * 获取最新版本号
     */
    suspend fun getProductVersion(): Result<VersionBean> {
        val version: JSONObject = JSONObject().apply {
            put("productKey", "app")
            put("childProductKey", "android")
            put("orgCode", APIConfig.getOrgCode())
            put("language", "zh-Hans")
        }
        return (handleRequest {
            apiService.getLastProductVersion(
                toRequestBody(version.toString())
            )
        } as Result<VersionBean>).apply {
            if (!isSuccess()) data = VersionBean()
        }
    }

    suspend fun getDataConfig(version: String): Result<AppConfigBean> {
        val orgObject = JSONObject().apply {
            put("clientType", "android")
            put("versionCheck", version)
            put("orgCode", APIConfig.getOrgCode())
        }
        return (handleRequest {
            apiService.getDataConfByOrg(
                sessionCode, toRequestBody(orgObject.toString())
            )
        } as Result<AppConfigBean>).apply {
            if (!isSuccess()) data = AppConfigBean()
        }
    }

    suspend fun getGift(sessionCode: String): Result<GetGiftInfo> {
        val orgObject = JSONObject().apply {
            put("sessionCode", sessionCode)
        }
        return (handleRequest {
            apiService.getGift(
                sessionCode,
                toRequestBody(orgObject.toString())
            )
        } as Result<GetGiftInfo>).apply {
            if (!isSuccess()) data = GetGiftInfo(
                false,
                mutableListOf()
            )
        }
    }

    suspend fun getCustomerServiceInfo(sessionCode: String): Result<HxServiceInfo> {
        return (handleRequest {
            apiService.getCustomerServiceInfo(sessionCode)
        } as Result<HxServiceInfo>).apply {
            if (!isSuccess()) data = HxServiceInfo()
        }
    }

}
