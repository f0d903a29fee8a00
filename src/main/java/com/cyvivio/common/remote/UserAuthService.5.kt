package com.cyvivio.common.remote

import com.cyvivio.app.main.user.bean.LoginRes
import com.cyvivio.app.main.user.bean.UserInfoBean
import com.cyvivio.app.main.user.model.Result
import org.json.JSONObject

@JvmSuppressWildcards
class UserAuthService {

    /**
     * Shared by every instance and sent on each call below; an empty value is sent as is, since
     * nothing here checks or sets it.
     */
    companion object {
        var sessionCode: String = ""
    }

    private val apiService = CommonRetrofit.getAPIService(UserAuthApi::class.java)

    /**
     * 获取用户信息
     */
    suspend fun getUserInfo(): Result<LoginRes> {
        val body = JSONObject()
        body.put("sessionCode", sessionCode)
        return handleRequest {
            apiService.getUserInfo(
                sessionCode,
                toRequestBody(body.toString())
            )
        }.apply {
            // On failure, data is replaced with an empty LoginRes holding a blank UserInfoBean, so
            // callers never need a null check on data.
            if (!isSuccess()) {
                data = LoginRes(
                    userInfo = UserInfoBean()
                )
            }
        }
    }

    /**
     * 检查sessionCode
     */
    suspend fun checkSession(sessionCode: String): Result<String> {
        val body = mutableMapOf<String, String>()
        body["sessionCode"] = sessionCode
        return handleRequest {
            apiService.checkSession(sessionCode, body)
        }.apply {
            // Failed checks leave data as an empty string instead of the server value.
            if (!isSuccess()) {
                data = ""
            }
        }
    }

    /**
     * Sends only the shared sessionCode, with no request body.
     */
    suspend fun logout(): Result<String> {
        return handleRequest {
            apiService.logout(sessionCode)
        }.apply {
            if (!isSuccess()) {
                data = ""
            }
        }
    }

    /**
     * 发送短信验证码
     */
    suspend fun sendSmsCode(mobile: String, type: String): Result<String> {
        val json = JSONObject()
        json.put("mobile", mobile)
        json.put("type", type)
        return handleRequest {
            apiService.sendSmsCode(
                sessionCode,
                toRequestBody(json.toString())
            )
        }.apply {
            if (!isSuccess()) {
                data = ""
            }
        }
    }

    /**
     * 校验验证码
     */
    suspend fun checkVerificationCode(
        mobile: String,
        type: String,
        verificationCode: String,
        device: String
    ): Result<String> {
        val json = JSONObject()
        json.put("mobile", mobile)
        json.put("type", type)
        json.put("verificationCode", verificationCode)
        json.put("device", device)
        return handleRequest {
            apiService.checkVerificationCode(
                sessionCode,
                toRequestBody(json.toString())
            )
        }.apply {
            if (!isSuccess()) {
                data = ""
            }
        }
    }

}
