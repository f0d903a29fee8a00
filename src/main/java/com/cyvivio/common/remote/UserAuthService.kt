/*
 * Wraps each call of UserAuthApi in a suspend method that builds the request, runs it through
 * handleRequest or handleRequestList, and returns a Result instead of throwing. Most methods put
 * their arguments into a JSONObject, turn it into a RequestBody, and send it with the companion
 * sessionCode. A few send a string map, a bare id, or no body. Every exception thrown by the call
 * becomes a Result holding a numeric code and the exception message. When the Result is not a
 * success, most methods put a placeholder object, empty list or string into data, so callers can
 * read data on both paths.
 */
package com.cyvivio.common.remote

import com.cyvivio.app.base.APIConfig
import com.cyvivio.app.main.info.bean.DailyPicks
import com.cyvivio.app.main.info.bean.MsgNumBean
import com.cyvivio.app.main.info.bean.NewsBean
import com.cyvivio.app.main.market.feature.entity.InvestData
import com.cyvivio.app.main.service.entity.UnreadMsgNew
import com.cyvivio.app.main.user.bean.AppConfigBean
import com.cyvivio.app.main.user.bean.BannerInfo
import com.cyvivio.app.main.user.bean.GetGiftInfo
import com.cyvivio.app.main.user.bean.H5AddressBean
import com.cyvivio.app.main.user.bean.HxServiceInfo
import com.cyvivio.app.main.user.bean.LeCoinBean
import com.cyvivio.app.main.user.bean.LoginRes
import com.cyvivio.app.main.user.bean.SubscribeConfigBean
import com.cyvivio.app.main.user.bean.SubscribeInfo
import com.cyvivio.app.main.user.bean.UrlConfigBean
import com.cyvivio.app.main.user.bean.UserInfoBean
import com.cyvivio.app.main.user.model.Result
import com.cyvivio.app.main.user.model.ResultList
import com.cyvivio.app.main.userset.bean.VersionBean
import com.cyvivio.common.AccountUtil
import com.cyvivio.common.remote.entity.ArticleData
import com.cyvivio.common.remote.entity.ArticleIntegrate
import com.cyvivio.common.remote.entity.LiveDetail
import com.cyvivio.common.remote.entity.LiveTeacher
import com.cyvivio.common.remote.entity.OrderAddResult
import com.cyvivio.common.remote.entity.Product
import com.cyvivio.common.remote.entity.ProductData
import com.cyvivio.common.remote.entity.ProductShelf
import com.cyvivio.common.remote.entity.TeacherVideoBean
import com.google.gson.JsonIOException
import java.io.IOException
import java.net.MalformedURLException
import java.util.ArrayList
import java.util.LinkedHashMap
import java.util.concurrent.CancellationException
import java.util.concurrent.TimeoutException
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONException
import org.json.JSONObject

/**
 * Default createTimestamp for getVideoPageList when the caller passes none.
 */
private const val CREATE_TIME_STAMP = ""

/**
 * 用户服务封装类, 网络请求实现类
 */
@JvmSuppressWildcards
class UserAuthService(private val apiService: UserAuthApi) {

    companion object {
        /**
         * Because it lives in the companion, one value is shared by every UserAuthService instance
         * and only updateSessionCode can change it. The methods read it inside their request
         * lambdas, so a new value reaches the next request without rebuilding the service.
         */
        var sessionCode: String = ""
            private set

        /**
         * Replaces the session used by all later requests of every instance. Methods that take
         * their own sessionCode parameter do not see this value.
         */
        fun updateSessionCode(session: String) {
            sessionCode = session
        }
    }

    /**
     * The JvmName is needed because this function and the private String.toRequestBody extension
     * below both compile to toRequestBody(String) on the JVM and would clash. The body calls that
     * extension, so the result is tagged application/json.
     */
    @JvmName("jsonToRequestBody")
    private fun toRequestBody(json: String): RequestBody = json.toRequestBody()

    /**
     * 获取互动问答新消息数
     */
    suspend fun getHxNewMsgNum(ucId: String): Result<MsgNumBean> {
        val json = JSONObject().apply {
            put("toId", ucId)
        }
        // The RequestBody is built inside the lambda, so building it is covered by handleRequest's
        // catch blocks. On failure data becomes MsgNumBean(0), so callers read a count of zero
        // rather than a null.
        val result: Result<MsgNumBean> = handleRequest {
            val requestBody: RequestBody = toRequestBody(json.toString())
            apiService.getHxNewMsgNum(sessionCode, requestBody)
        }
        if (!result.isSuccess()) {
            result.data = MsgNumBean(0)
        }
        return result
    }
    /**
     * 接口 : 获取新消息总数
     */
    suspend fun getUnReadNum(): Result<UnreadMsgNew> {
        // The user id comes from AccountUtil when the method runs, not from a parameter, so it
        // belongs to whichever account is current at that moment.
        val json = JSONObject().apply {
            put("userId", AccountUtil.getCustomerId())
        }
        val result: Result<UnreadMsgNew> = handleRequest {
            val requestBody: RequestBody = toRequestBody(json.toString())
            apiService.getUnReadNum(sessionCode, requestBody)
        }
        if (!result.isSuccess()) {
            result.data = UnreadMsgNew(0)
        }
        return result
    }

    /**
     * 获取接单老师列表
     */
    suspend fun getLiveTeachers(): Result<List<LiveTeacher>> {
        // Sends an empty JSON object. A failed call leaves data as an empty ArrayList rather than
        // null.
        val json = JSONObject()
        val result: Result<List<LiveTeacher>> = handleRequest {
            val requestBody: RequestBody = toRequestBody(json.toString())
            apiService.getLiveTeachers(sessionCode, requestBody)
        }
        if(!result.isSuccess()){
            result.data = ArrayList()
        }
        return result
    }

    /**
     * 获取首页接单老师列表
     */
    suspend fun getHomeLiveTeachers(): Result<List<LiveTeacher>> {
        // Uses the same endpoint and empty body as getLiveList, so the two return the same data.
        val json = JSONObject()
        val result: Result<List<LiveTeacher>> = handleRequest {
            val requestBody: RequestBody = toRequestBody(json.toString())
            apiService.getHomeLiveTeachers(sessionCode, requestBody)
        }
        if(!result.isSuccess()){
            result.data = ArrayList()
        }
        return result
    }

    /**
     * 动态
     */
    suspend fun getArticleList(teacherId:Int,page:Int,pageSize:Int = 20): Result<ArticleData> {
        // teacherId and type go out as strings, while pageNum and pageSize go out as numbers. For
        // example, getArticleList(7, 2) sends teacherId "7", type "1", pageNum 2 and pageSize 20.
        val json = JSONObject()
        json.put("teacherId",teacherId.toString())
        json.put("type","1")
        json.put("pageNum", page)
        json.put("pageSize", pageSize)

        val result: Result<ArticleData> = handleRequest {
            val requestBody: RequestBody = toRequestBody(json.toString())
            apiService.getArticleList(sessionCode, requestBody)
        }
        if(!result.isSuccess()){
            result.data = ArticleData(ArrayList<ArticleIntegrate>())
        }
        return result
    }



    /**
     * 获取产品列表
     */
    suspend fun getProductList(teacherId: Int): Result<ProductData> {
        // On failure data holds a ProductData built from two empty mutable lists, so callers can
        // iterate either list without a null check.
        val json = JSONObject()
        json.put("teacherId", teacherId.toString())
        val result = handleRequest {
            apiService.getProductList(sessionCode, toRequestBody(json.toString()))
        }
        if (!result.isSuccess()) {
            result.data = ProductData(mutableListOf(), mutableListOf())
        }
        return result
    }

    /**
     * 获取gddHome 页面教师数据
     */
    suspend fun getGddHomeVideoList(level: Int, page: Int = 1,pageSize: Int = 200): Result<List<LiveTeacher>> {
        // notice is sent as the string "true", not as a boolean. With the defaults, a call asks
        // the live-video list endpoint for page 1 with up to 200 entries at the given level.
        val json = JSONObject()
        json.put("type", "1")
        json.put("notice", "true")
        json.put("pageSize", pageSize)
        json.put("pageNum", page)
        json.put("level", level)
        val result = handleRequest {
            apiService.getLiveVideoList(sessionCode, toRequestBody(json.toString()))
        }
        if (!result.isSuccess()) {
            result.data = mutableListOf()
        }
        return result
    }


    /**
     * 根据时间来获取视频列表
     */
    suspend fun getVideoPageList(
        page: Int,
        createTimestamp: String? = CREATE_TIME_STAMP,
        teacherId: Int = 0,
        ucId: Int = 0,
        pageSize: Int = 200,
        type: Int? = null
    ): Result<TeacherVideoBean> {
        // Only optional fields that carry a value are added. A call with teacherId = 5 and the
        // other defaults sends pageSize 200, the createTimestamp and teacherId 5, with no type or
        // ucId key. A null createTimestamp is dropped too, because JSONObject.put with a null
        // value removes the key.
        val json = JSONObject()
        json.put("pageSize", pageSize)
        json.put("createTimestamp", createTimestamp)
        // A null type is left out, and the list holds every type.
        if (type != null) {
            json.put("type", type)
        }
        // Zero serves as the "not given" marker for teacherId and ucId, so an id of 0 is never
        // sent.
        if (teacherId != 0) {
            json.put("teacherId", teacherId)
        }
        if (ucId != 0) {
            json.put("ucId", ucId)
        }
        val result = handleRequest {
            apiService.getVideoPageList(sessionCode, toRequestBody(json.toString()))
        }
        if (!result.isSuccess()) {
            result.data = TeacherVideoBean(list = mutableListOf())
        }
        return result
    }

    /**
     * 首页视频列表
     */
    suspend fun getHomeVideoList(pageSize:Int = 20): Result<TeacherVideoBean> {
        // Uses the plain video-list endpoint with type "2" as a string. getVideoPageList, by
        // contrast, sends type as a number and only when it is given.
        val json = JSONObject()
        json.put("type", "2")
        json.put("pageSize", pageSize)
        val result = handleRequest {
            apiService.getVideoList(sessionCode, toRequestBody(json.toString()))
        }
        if (!result.isSuccess()) {
            result.data = TeacherVideoBean(list = mutableListOf())
        }
        return result
    }

    /**
     * 首页直播间 Live
     */
    suspend fun getLiveList(): Result<List<LiveTeacher>> {
        // Same call and body as getHomeLiveTeachers; failure gives an empty list.
        val json = JSONObject()
        val result = handleRequest {
            apiService.getHomeLiveTeachers(sessionCode, toRequestBody(json.toString()))
        }
        if (!result.isSuccess()) {
            result.data = mutableListOf()
        }
        return result
    }

    /**
     * 直播详情
     */
    suspend fun getLiveDetail(type: Int, id: Int): Result<LiveDetail> {
        // apply returns the Result from handleRequest after putting an empty LiveDetail into data
        // on failure. Most of the methods below follow this same pattern.
        val params = JSONObject()
        params.put("type", type)
        params.put("id", id)

        return handleRequest {
            apiService.getLiveDetail(sessionCode, toRequestBody(params.toString()))
        }.apply {
            if (!isSuccess()) {
                data = LiveDetail()
            }
        }
    }

    /**
     * 获取banner
     */
    suspend fun getBanner(positionId: Int): Result<List<BannerInfo>> {
        // positionId is the only field in the body; failure gives an empty list.
        val params = JSONObject()
        params.put("positionId", positionId)

        return handleRequest {
            apiService.getBanner(sessionCode, toRequestBody(params.toString()))
        }.apply {
            if (!isSuccess()) {
                data = ArrayList()
            }
        }
    }

    /**
     * 获取H5静态地址
     */
    suspend fun getH5StaticAddress(): Result<H5AddressBean> {
        // No request body is sent. On failure data becomes an H5AddressBean built from two empty
        // maps and an empty string.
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
     * @param pwd 密码（MD5），不传时服务器取手机号后6位为初始密码
     */
    suspend fun register(
        mobile: String?,
        vCode: String?,
        iCode: String?,
        device: String?,
        pwd: String? = null
    ): Result<LoginRes> {
        // Unlike most methods, register passes no sessionCode to the API.
        val params = JSONObject()
        params.put("mobile", mobile)
        params.put("verificationCode", vCode)
        params.put("invitationCode", iCode)
        params.put("device", device)
        // When pwd is null, JSONObject.put removes the password key, so the request omits it; this
        // is how the default leaves the password to the server. A null mobile, vCode, iCode or
        // device is dropped the same way.
        params.put("password", pwd)

        return handleRequest {
            apiService.register(toRequestBody(params.toString()))
        }.apply {
            if (!isSuccess()) {
                data = LoginRes(customerInfo = UserInfoBean())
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
        // loginType is fixed at 1 here and at 2 in mobileLogin, which posts to the same login
        // endpoint. Null arguments are left out of the body rather than sent as JSON null.
        val params = JSONObject()
        params.put("account", loginName)
        params.put("password", pwd)
        params.put("device", deviceToken)
        params.put("orgCode", orgCode)
        params.put("loginType", 1)
        params.put("verificationCode", "")

        return handleRequest {
            apiService.login(toRequestBody(params.toString()))
        }.apply {
            if (!isSuccess()) {
                data = LoginRes(customerInfo = UserInfoBean())
            }
        }
    }

    /**
     * Logs in with a mobile number and SMS code through the same endpoint as login, using
     * loginType 2 and the orgCode from APIConfig rather than a parameter. The third-party fields
     * openId, nickName, pic, type and accessCode go in the same body. Inside this class,
     * jsonBody.toString().toRequestBody() resolves to the private extension, so the body is tagged
     * application/json like the others.
     */
    suspend fun mobileLogin(
        mobile: String, vCode: String, deviceToken: String, openId: String, nickName: String, pic: String,
        type: String, accessCode: String
    ): Result<LoginRes> {

        val jsonBody = JSONObject().apply {
            put("account", mobile)
            put("password", "")
            put("device", deviceToken)
            put("orgCode", APIConfig.getOrgCode())
            put("loginType", 2)
            put("verificationCode", vCode)
            put("openId", openId)
            put("nickName", nickName)
            put("pic", pic)
            put("type", type)
            put("accessCode", accessCode)
        }
        val result =
            handleRequest { apiService.login(jsonBody.toString().toRequestBody()) }
        if (!result.isSuccess()) {
            result.data = LoginRes(customerInfo = UserInfoBean())
        }
        return result
    }

    /**
     * Sends a string map rather than a JSON body and returns a UserInfoBean directly instead of a
     * LoginRes; failure yields an empty UserInfoBean.
     */
    suspend fun wxLogin(openId: String, deviceToken: String, orgCode: String): Result<UserInfoBean> {
        val params = mutableMapOf<String, String>("openId" to openId, "device" to deviceToken,
            "orgCode" to orgCode)
        val result = handleRequest { apiService.wxLogin(params) }
        if (!result.isSuccess()) {
            result.data = UserInfoBean()
        }
        return result
    }

    /**
     * The session is sent twice, once in the body and once as the call's first argument. Failure
     * gives an empty string.
     */
    suspend fun modifyPwd(mobile: String, pwd: String, vCode: String): Result<String> {
        val jsonBody = JSONObject().apply {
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
            result.data = ""
        }
        return result
    }

    /**
     * As in modifyPwd, the session is sent in the body and as the call argument; failure gives an
     * empty UserInfoBean.
     */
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



    /**
     * 获取用户信息
     */
    suspend fun getUserInfo(): Result<LoginRes> {
        // The result has the same LoginRes shape as login and register. Failure gives a LoginRes
        // wrapping an empty UserInfoBean.
        val body = JSONObject()
        body.put("sessionCode", sessionCode)
        return handleRequest {
            apiService.getUserInfo(
                sessionCode,
                toRequestBody(body.toString())
            )
        }.apply {
            if (!isSuccess()) {
                data = LoginRes(
                    customerInfo = UserInfoBean()
                )
            }
        }
    }

    /**
     * 检查sessionCode
     */
    suspend fun checkSession(sessionCode: String): Result<String> {
        // The sessionCode parameter shadows the companion property, so the session checked is the
        // one passed in; it goes both into the map and into the call argument. The stored session
        // is neither read nor changed.
        val body = mutableMapOf<String, String>()
        body["sessionCode"] = sessionCode
        return handleRequest {
            apiService.checkSession(sessionCode, body)
        }.apply {
            if (!isSuccess()) {
                data = ""
            }
        }
    }

    /**
     * logout does not clear the stored sessionCode; only updateSessionCode changes it.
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
        // type is passed to the server unchanged; failure gives an empty string.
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
        // This overload sends type and device. The overload below sends use and no device, yet
        // both post to the same checkVerificationCode endpoint.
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


    /**
     * This overload puts no placeholder into data on failure, so the caller gets whatever
     * handleRequest or the server produced.
     */
    suspend fun checkVerificationCode(
        mobile: String?,
        use: String?,
        code: String?
    ): Result<String> {
        val bodyJo: MutableMap<String, String?> = LinkedHashMap()
        bodyJo["mobile"] = mobile
        bodyJo["use"] = use
        bodyJo["verificationCode"] = code
        return handleRequest {
            apiService.checkVerificationCode(sessionCode, toRequestBody(JSONObject(bodyJo as Map<*, *>).toString()))
        }
    }

    /**
     * 获取最新版本号
     */
    suspend fun getProductVersion(): Result<VersionBean> {
        // productKey, childProductKey and language are fixed, so only orgCode comes from
        // configuration; failure gives an empty VersionBean.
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

    /**
     * version is sent as versionCheck, together with clientType android and the configured
     * orgCode. Failure gives an empty AppConfigBean.
     */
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

    /**
     * The sessionCode parameter shadows the companion property, so the body and the call both use
     * the value passed in. Failure gives a GetGiftInfo built from false and an empty list.
     */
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
                arrayListOf()
            )
        }
    }

    /**
     * No body is sent; the passed sessionCode, not the stored one, is the only argument. Failure
     * gives an empty HxServiceInfo.
     */
    suspend fun getCustomerServiceInfo(sessionCode: String): Result<HxServiceInfo> {
        return (handleRequest {
            apiService.getCustomerServiceInfo(sessionCode)
        } as Result<HxServiceInfo>).apply {
            if (!isSuccess()) data = HxServiceInfo()
        }
    }


    /**
     * As in getGift, the parameter shadows the shared session in both the body and the call.
     * Failure gives an empty SubscribeInfo.
     */
    suspend fun getSubscribeInfo(sessionCode: String): Result<SubscribeInfo> {
        val jsonObject = JSONObject()
        jsonObject.put("sessionCode", sessionCode)
        return handleRequest {
            apiService.getSubscribeInfo(sessionCode, jsonObject.toString().toRequestBody())
        }.apply {
            if (!isSuccess()) {
                data = SubscribeInfo()
            }
        }
    }

    /**
     * The passed session is used the same way, and failure gives an empty list.
     */
    suspend fun getRightList(sessionCode: String): Result<List<SubscribeConfigBean.FunBean>> {
        val jsonObject = JSONObject()
        jsonObject.put("sessionCode", sessionCode)
        return handleRequest {
            apiService.getRightList(sessionCode, jsonObject.toString().toRequestBody())
        }.apply {
            if (!isSuccess()) {
                data = arrayListOf()
            }
        }
    }

    /**
     * Sends a string map, as checkSession does, rather than a JSON body. Failure gives an empty
     * list.
     */
    suspend fun getLatestChooseStockList(sessionCode: String): Result<List<InvestData>> {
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

    /**
     * Same pattern as getSubscribeInfo; failure gives an empty UrlConfigBean.
     */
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

    /**
     * Uses only the stored session and sends no body; failure gives an empty LeCoinBean.
     */
    suspend fun getMyLeCoin(): Result<LeCoinBean> {
        return handleRequest {
            apiService.getMyLeCoin(sessionCode)
        }.apply {
            if (!isSuccess()) {
                data = LeCoinBean()
            }
        }
    }

    /**
     * 旧的支付密码校验
     */
    @Throws(JSONException::class)
    suspend fun oldPwdCheck(oldPwd: String): Result<String> {
        // put runs before handleRequest, so a JSONException thrown while building the body reaches
        // the caller instead of becoming a Result. The @Throws annotation declares this for Java
        // callers.
        val dataJson = JSONObject()
        dataJson.put("oldPwd", oldPwd)

        val response = handleRequest {
            apiService.checkOldPwd(
                sessionCode,
                toRequestBody(dataJson.toString())
            )
        } as Result<String>
        return response.also {
            if (!it.isSuccess()) {
                // 服务错误
                it.data = ""
            }
        }
    }

    /**
     * 设置新的支付密码
     */
    @Throws(JSONException::class)
    suspend fun setPayPwdCheck(newPwd: String): Result<String> {
        // Only newPwd is sent; checking the old password is a separate request made through
        // oldPwdCheck. JSON errors escape here as they do in oldPwdCheck.
        val dataJson = JSONObject()
        dataJson.put("newPwd", newPwd)

        val response = handleRequest {
            apiService.setPayPwd(
                sessionCode,
                toRequestBody(dataJson.toString())
            )
        } as Result<String>
        return response.also {
            if (!it.isSuccess()) {
                // 服务错误
                it.data = ""
            }
        }
    }

    /**
     * 根据id获取商品详情
     */
    suspend fun getProductDetail(id: Int): Result<Product> {
        // The id goes to the API as a plain argument, with no JSON body. Failure gives an empty
        // Product.
        val response = handleRequest {
            apiService.productDetail(
                sessionCode,
                id
            )
        } as Result<Product>
        return response.also {
            if (!it.isSuccess()) {
                // 服务错误
                it.data = Product()
            }
        }
    }

    /**
     * 根据产品id找其中可售的项
     */
    suspend fun getProductShelves(id: Int): Result<List<ProductShelf>> {
        // Passes the id the same way as getProductDetail; failure gives an empty list.
        val response = handleRequest {
            apiService.selectByProductId(
                sessionCode,
                id
            )
        } as Result<List<ProductShelf>>
        return response.also {
            if (!it.isSuccess()) {
                // 服务错误
                it.data = ArrayList()
            }
        }
    }

    /**
     * 产品下单
     */
    @Throws(JSONException::class)
    suspend fun productOrderAdd(productShelvesId: Int, pwd: String): Result<OrderAddResult> {
        // The shelf id and pwd both go in the body; failure gives an empty OrderAddResult.
        val dataJson = JSONObject()
        dataJson.put("productShelvesId", productShelvesId)
        dataJson.put("pwd", pwd)

        val response = handleRequest {
            apiService.productOrderAdd(
                sessionCode,
                toRequestBody(dataJson.toString())
            )
        } as Result<OrderAddResult>
        return response.also {
            if (!it.isSuccess()) {
                // 服务错误
                it.data = OrderAddResult()
            }
        }
    }



    suspend fun getNews(
        pageNum: Int,
        categoryId: Int,
        pageSize: Int,
        showContent: Int,
        type: Int
    ): Result<NewsBean> {
        // Every argument is required and sent as a number; failure gives an empty NewsBean.
        val body = JSONObject().apply {
            put("categoryId", categoryId)
            put("pageNum", pageNum)
            put("pageSize", pageSize)
            put("showContent", showContent)
            put("type", type)
        }
        return handleRequest {
            apiService.getNews(sessionCode, body.toString().toRequestBody())
        }.apply {
            if (!isSuccess) {
                data = NewsBean()
            }
        }
    }

    /**
     * Goes through handleRequestList and ResultList, and on failure sets data to null rather than
     * an empty value, so callers must check for null.
     */
    suspend fun getFocusNews(type: Int, pageSize: Int = 20): ResultList<DailyPicks> {
        val body = JSONObject().apply {
            put("pageSize", pageSize)
            put("type", type)
            put("gather", "true")
            // rawQuery is a nested JSON object, not a string, and asks for results sorted by
            // published_at, newest first. gather is sent as the string "true".
            put("rawQuery", JSONObject().apply {
                put("_sort", "published_at:DESC")
            })
        }
        return handleRequestList {
            apiService.getAllContent(sessionCode, body.toString().toRequestBody())
        }.apply {
            if (!isSuccess) {
                data = null
            }
        }
    }

    /**
     * Because this extension is declared in the class, calls inside the class pick it over
     * OkHttp's imported String.toRequestBody. As a result, every body built here is tagged
     * application/json.
     */
    private fun String.toRequestBody(): RequestBody =
        this.toRequestBody("application/json".toMediaTypeOrNull())

    private suspend fun <T> handleRequest(
        tag: String = "",
        action: suspend () -> Result<T>
    ): Result<T> {
        // Catch order matters. MalformedURLException is an IOException, so its branch must come
        // before the IOException branch. The final Exception branch takes whatever the earlier
        // branches miss, while Throwables that are not Exceptions pass through uncaught.
        return try {
            action()
        } catch (e: TimeoutException) {
            e.printStackTrace()
            Result<T>().apply {
                code = -102023
                message = e.message
            }
        } catch (e: MalformedURLException) {
            e.printStackTrace()
            Result<T>().apply {
                code = -102021
                message = e.message
            }
        } catch (e: JsonIOException) {
            e.printStackTrace()
            Result<T>().apply {
                code = -102024
                message = e.message
            }
        } catch (e: IOException) {
            e.printStackTrace()
            Result<T>().apply {
                code = 887
                message = e.message
            }
        } catch (e: CancellationException) {
            e.printStackTrace()
            Result<T>().apply {
                code = 886
                message = e.message
            }
        } catch (e: UserAuthApi.ApiException) {
            Result<T>().apply {
                code = e.code
                message = e.message
            }
        } catch (e: Exception) {
            e.printStackTrace()
            Result<T>().apply {
                code = 885
                message = e.message
            }
        }
    }

    /**
     * Uses the same catch order and codes as handleRequest, but for calls that return a
     * ResultList. A change to the codes in one helper has to be made in the other as well.
     */
    private suspend fun <T> handleRequestList(
        tag: String = "",
        action: suspend () -> ResultList<T>
    ): ResultList<T> {
        return try {
            action()
        } catch (e: TimeoutException) {
            e.printStackTrace()
            ResultList<T>().apply {
                code = -102023
                message = e.message
            }
        } catch (e: MalformedURLException) {
            e.printStackTrace()
            ResultList<T>().apply {
                code = -102021
                message = e.message
            }
        } catch (e: JsonIOException) {
            e.printStackTrace()
            ResultList<T>().apply {
                code = -102024
                message = e.message
            }
        } catch (e: IOException) {
            e.printStackTrace()
            ResultList<T>().apply {
                code = 887
                message = e.message
            }
        } catch (e: CancellationException) {
            e.printStackTrace()
            ResultList<T>().apply {
                code = 886
                message = e.message
            }
        } catch (e: UserAuthApi.ApiException) {
            ResultList<T>().apply {
                code = e.code
                message = e.message
            }
        } catch (e: Exception) {
            e.printStackTrace()
            ResultList<T>().apply {
                code = 885
                message = e.message
            }
        }
    }
}
