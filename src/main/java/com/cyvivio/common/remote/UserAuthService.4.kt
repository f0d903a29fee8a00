package com.cyvivio.common.remote

import com.cyvivio.app.base.APIConfig
import com.cyvivio.app.main.user.bean.LoginRes
import com.cyvivio.app.main.user.bean.UserInfoBean
import com.cyvivio.app.main.user.model.Result
import okhttp3.RequestBody
import org.json.JSONObject

class UserAuthService(private val apiService: UserAuthApi) {
    companion object {
        /**
         * Shared by every instance of this class; the profile and password calls send whatever
         * value it holds when they run.
         */
        private var sessionCode = ""
    }

    suspend fun mobileLogin(
        mobile: String, vCode: String, deviceToken: String, openId: String, nickName: String, pic: String,
        type: String, accessCode: String
    ): Result<LoginRes> {

        val jsonBody = JSONObject().apply {
            put("account", mobile)
            put("password", "")
            put("device", deviceToken)
            put("orgCode", APIConfig.getOrgCode())
            // loginType 2 selects login by verification code, so the password field is sent empty.
            put("loginType", 2)
            put("verificationCode", vCode)
        }
        val result =
            handleRequest { apiService.login(jsonBody.toString().toRequestBody()) }
        // On failure the data is replaced with an empty LoginRes holding an empty UserInfoBean, so
        // callers can read result.data without a null check.
        if (!result.isSuccess()) {
            result.data = LoginRes(userInfo = UserInfoBean())
        }
        return result
    }

    suspend fun wxLogin(openId: String, deviceToken: String, orgCode: String): Result<UserInfoBean> {
        val params = mutableMapOf<String, String>("openId" to openId, "device" to deviceToken,
            "orgCode" to orgCode)
        val result = handleRequest { apiService.wxLogin(params) }
        if (!result.isSuccess()) {
            result.data = UserInfoBean()
        }
        return result
    }

    suspend fun modifyPwd(mobile: String, pwd: String, vCode: String): Result<String> {
        val jsonBody = JSONObject().apply {
            // The session code travels twice, in the JSON body and as a separate argument to the
            // API call.
            put("sessionCode", sessionCode)
            put("mobile", mobile)
            put("pwd", pwd)
            put("verificationCode", vCode)
        }
        val result = handleRequest {
            apiService.modifyPwd(
                sessionCode,
                jsonBody.toString().toRequestBody()
            )
        }
        if (!result.isSuccess()) {
            // An empty string stands in for the missing data on failure, so the result never
            // carries null data here.
            result.data = ""
        }
        return result
    }

    suspend fun modifyNickname(nickname: String): Result<UserInfoBean> {
        val jsonBody = JSONObject().apply {
            put("sessionCode", sessionCode)
            put("nickName", nickname)
        }
        val result = handleRequest {
            apiService.modifyNickname(
                sessionCode,
                jsonBody.toString().toRequestBody()
            )
        }
        if (!result.isSuccess()) {
            result.data = UserInfoBean()
        }
        return result
    }

    // Sent through the nickname endpoint, which also accepts the introduce field
    suspend fun modifyIntroduce(introduce: String): Result<UserInfoBean> {
        val jsonBody = JSONObject().apply {
            put("sessionCode", sessionCode)
            put("introduce", introduce)
        }
        val result = handleRequest {
            // The introduce change reuses modifyNickname; only the introduce key is set, not
            // nickName.
            apiService.modifyNickname(
                sessionCode,
                jsonBody.toString().toRequestBody()
            )
        }
        if (!result.isSuccess()) {
            result.data = UserInfoBean()
        }
        return result
    }


}
