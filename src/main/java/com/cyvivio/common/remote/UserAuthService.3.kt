package com.cyvivio.common.remote

import com.cyvivio.app.main.user.bean.BannerInfo
import com.cyvivio.app.main.user.bean.H5AddressBean
import com.cyvivio.app.main.user.bean.LoginRes
import com.cyvivio.app.main.user.bean.UserInfoBean
import com.cyvivio.app.main.user.model.Result
import com.cyvivio.common.remote.entity.LiveDetail
import org.json.JSONObject

/**
 * 网络请求实现类
 */
class UserAuthService(private val apiService: UserAuthApi) {
    companion object {
        /**
         * Shared by every instance and read at call time, so each request carries whatever value
         * was last assigned here; register and login never send it.
         */
        var sessionCode: String = ""
    }

    /**
     * 直播详情
     */
    suspend fun getLiveDetail(type: Int, id: Int): Result<LiveDetail> {
        val params = JSONObject()
        params.put("type", type)
        params.put("id", id)

        return handleRequest {
            apiService.getLiveDetail(sessionCode, toRequestBody(params.toString()))
        }.apply {
            // On any failed result the data is replaced with an empty object, so callers can read
            // fields without a null check and must test isSuccess() to tell a failure from an
            // empty answer.
            if (!isSuccess()) {
                data = LiveDetail()
            }
        }
    }

    /**
     * 获取banner
     */
    suspend fun getBanner(positionId: Int): Result<List<BannerInfo>> {
        val params = JSONObject()
        params.put("positionId", positionId)

        return handleRequest {
            apiService.getBanner(sessionCode, toRequestBody(params.toString()))
        }.apply {
            if (!isSuccess()) {
                // An empty list rather than null lets callers iterate straight away when the
                // request fails.
                data = ArrayList()
            }
        }
    }

    /**
     * 获取H5静态地址
     */
    suspend fun getH5StaticAddress(): Result<H5AddressBean> {
        return handleRequest {
            apiService.getH5StaticAddress(sessionCode)
        }.apply {
            if (!isSuccess()) {
                data = H5AddressBean(mapOf(), mapOf(), "")
            }
        }
    }


    /**
     * 手机号注册
     * @param mobile 手机号
     * @param vCode 验证码
     * @param iCode 邀请码
     * @param device 设备号
     */
    suspend fun register(
        mobile: String?,
        vCode: String?,
        iCode: String?,
        device: String?
    ): Result<LoginRes> {
        val params = JSONObject()
        // JSONObject.put with a null value removes the key instead of writing null, so missing
        // arguments are left out of the body entirely.
        params.put("mobile", mobile)
        params.put("verificationCode", vCode)
        params.put("invitationCode", iCode)
        params.put("device", device)

        return handleRequest {
            apiService.register(toRequestBody(params.toString()))
        }.apply {
            if (!isSuccess()) {
                data = LoginRes(userInfo = UserInfoBean())
            }
        }
    }

    /**
     * 用户名密码登录（账户类型固定为1，验证码为空）
     * @param loginName 用户名
     * @param pwd 密码
     * @param deviceToken 设备号
     * @param orgCode 机构号
     */
    suspend fun login(
        loginName: String?,
        pwd: String?,
        deviceToken: String?,
        orgCode: String?
    ): Result<LoginRes> {
        val params = JSONObject()
        params.put("account", loginName)
        params.put("password", pwd)
        params.put("device", deviceToken)
        params.put("orgCode", orgCode)
        // The account type is always 1 and the verification code is always sent as an empty
        // string, which makes this the password login.
        params.put("loginType", 1)
        params.put("verificationCode", "")

        return handleRequest {
            apiService.login(toRequestBody(params.toString()))
        }.apply {
            if (!isSuccess()) {
                data = LoginRes(userInfo = UserInfoBean())
            }
        }
    }
}
