/*
 * Declares the Retrofit service for the account server: login and session calls, user info,
 * content, live rooms, products and orders, coin and pay-password calls. Each call returns a
 * Result or ResultList envelope. The companion builds the client. getInstance caches one service
 * bound to the base URL, while create(url) builds a fresh one for another host. Each request
 * passes a header-adding interceptor and then a header-only logger. Every response body goes
 * through CustomGsonConverterFactory, which checks the HttpStatus envelope and throws ApiException
 * on failure before decoding the declared return type. LoggingInterceptor is a separate
 * interceptor that stamps the same headers plus the session code and can dump full requests and
 * responses.
 */
package com.cyvivio.common.remote

import android.os.Build
import android.text.TextUtils
import com.cyvivio.app.base.APIConfig
import com.cyvivio.app.main.info.bean.DailyPicks
import com.cyvivio.app.main.info.bean.MsgNumBean
import com.cyvivio.app.main.info.bean.NewsBean
import com.cyvivio.app.main.market.feature.entity.DataShow
import com.cyvivio.app.main.market.feature.entity.DataSpeakingStockBean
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
import com.cyvivio.app.main.userset.bean.VersionBean
import com.cyvivio.common.AccountUtil
import com.cyvivio.common.remote.entity.ArticleData
import com.cyvivio.common.remote.entity.HttpStatus
import com.cyvivio.common.remote.entity.LiveDetail
import com.cyvivio.common.remote.entity.LiveTeacher
import com.cyvivio.common.remote.entity.OrderAddResult
import com.cyvivio.common.remote.entity.Product
import com.cyvivio.common.remote.entity.ProductData
import com.cyvivio.common.remote.entity.ProductShelf
import com.cyvivio.common.remote.entity.TeacherVideoBean
import com.cyvivio.util.ServerManager
import com.velvono.util.LogUtils
import com.google.gson.Gson
import com.google.gson.JsonIOException
import com.google.gson.TypeAdapter
import com.google.gson.reflect.TypeToken
import com.google.gson.stream.JsonToken
import java.io.ByteArrayInputStream
import java.io.IOException
import java.io.InputStreamReader
import java.io.OutputStreamWriter
import java.lang.reflect.Type
import java.nio.charset.Charset
import java.util.concurrent.TimeoutException
import okhttp3.Headers
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.Interceptor
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.ResponseBody
import okhttp3.ResponseBody.Companion.toResponseBody
import okhttp3.logging.HttpLoggingInterceptor
import okio.Buffer
import retrofit2.Converter
import retrofit2.Retrofit
import retrofit2.http.Body
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * @description: 用户注册登录API
 */
interface UserAuthApi {
    /**
     * Holds the cached service, the base URL and the client construction shared by getInstance and
     * create(url).
     */
    companion object {
        @Volatile
        private var instance: UserAuthApi? = null
        /**
         * Evaluated once, when the companion is first initialized. getInstance always builds
         * against this value, so a URL that ServerManager returns later only reaches services made
         * through create(url).
         */
        private val BASE_URL = ServerManager.getUnifyAuthUrl()

        /**
         * Double-checked locking. The outer check skips the lock once the service exists. The
         * inner check stops a second thread that waited on the lock from building another Retrofit
         * instance.
         */
        fun getInstance(): UserAuthApi {
            if (instance == null) {
                synchronized(UserAuthApi::class.java) {
                    if (instance == null) {
                        instance = createRetrofit().create(UserAuthApi::class.java)
                    }
                }
            }
            // Non-null here, because either the outer check saw a value or the synchronized block
            // just assigned one.
            return instance!!
        }

        /**
         * Builds a new OkHttpClient and Retrofit on every call and stores nothing. Two calls with
         * the same URL give two independent clients with separate connection pools.
         */
        fun create(url: String): UserAuthApi {
            return createRetrofit(url = url).create(UserAuthApi::class.java)
        }

        /**
         * 创建 Retrofit 对象
         */
        private fun createRetrofit(url: String = BASE_URL): Retrofit {
            //日志拦截器
            val logging = HttpLoggingInterceptor()
            // HEADERS level logs request and response lines and headers only, not the bodies or the
            // form fields sent by the login calls.
            logging.level = HttpLoggingInterceptor.Level.HEADERS
            // The logger masks this header's value in its output, so session codes passed through
            // @Header("sessionCode") are not printed in the header log.
            logging.redactHeader("sessionCode")
            // Application interceptors run in the order they are added. The header interceptor
            // runs before the logger, so the logged request already carries channelType,
            // systemType, versionNumber and orgCode.
            val client = OkHttpClient.Builder()
                    .addInterceptor(object : Interceptor {
                        // Copies the outgoing request and appends the client-identification
                        // headers. Headers already set by the interface, such as sessionCode, stay
                        // in place because addHeader appends.
                        override fun intercept(chain: Interceptor.Chain): okhttp3.Response {
                            val request = chain.request()
                                    .newBuilder()
                            //添加请求头
                            request.addHeader("channelType", "android")
                            // Joins brand, model and OS release with spaces. For example, brand X,
                            // model Y and release 13 give "X Y Android 13".
                            request.addHeader("systemType",
                                    Build.BRAND + " " + Build.MODEL + " Android " + Build.VERSION.RELEASE)
                            request.addHeader("versionNumber", APIConfig.getVersion())
                            request.addHeader("orgCode", ServerManager.getOrgCode())
                            // Sends the rebuilt request down the chain; the original request
                            // object is left unchanged.
                            return chain.proceed(request.build())
                        }
                    })
                    .addInterceptor(logging)
                    .build()
            // Retrofit needs the base URL to end in '/' so that relative paths such as
            // customer/login resolve beneath it. A string that is not a valid http or https URL
            // makes toHttpUrlOrNull return null, and the !! then throws NullPointerException while
            // the service is being built.
            return Retrofit.Builder().baseUrl(url.toHttpUrlOrNull()!!)
                    .client(client)
                    .addConverterFactory(CustomGsonConverterFactory.create())
                    .build()
        }

        /**
         * 超时
         */
        const val ERROR_TIME_OUT = 888
        /**
         * 连接异常
         */
        const val ERROR_CONNECTION_LOST = 887
        /**
         * 请求取消
         */
        const val ERROR_REQUEST_CANCEL = 886
        /**
         * 其他异常
         */
        const val ERROR_OTHER = 885
    }

    /**
     * @description:手机号登录
     */
    @FormUrlEncoded
    @POST("customer/mobile_login")
    suspend fun mobileLogin(@FieldMap map: Map<String, String>): com.cyvivio.app.main.user.model.Result<UserInfoBean>

    /**
     * @description:微信登录
     */
    @FormUrlEncoded
    @POST("customer/wechatLogin")
    suspend fun wxLogin(@FieldMap map: Map<String, String>): com.cyvivio.app.main.user.model.Result<UserInfoBean>

    /**
     * @description:发送验证码
     */
    @POST("customer/send_sms")
    suspend fun sendSmsCode(
            @Header("sessionCode") sessionCode: String,
            @Body body: RequestBody
    ): com.cyvivio.app.main.user.model.Result<String>

    /**
     * @description:校验验证码
     */
    @POST("customer/checkverificationCode")
    suspend fun checkVerificationCode(
            @Header("sessionCode") sessionCode: String,
            @Body body: RequestBody
    ): com.cyvivio.app.main.user.model.Result<String>

    /**
     * @description:校验登录状态返回气泡消息
     */
    @FormUrlEncoded
    @POST("customer/check_session")
    suspend fun checkSession(@Header("sessionCode") sessionCode: String, @FieldMap map: Map<String, String>): com.cyvivio.app.main.user.model.Result<String>

    /**
     * @description:退出登录
     */
    @POST("customer/logout")
    suspend fun logout(@Header("sessionCode") sessionCode: String): com.cyvivio.app.main.user.model.Result<String>

    /**
     * @description:修改昵称
     */
    @POST("customer/modify_info")
    suspend fun modifyNickname(@Header("sessionCode") sessionCode: String, @Body requestBody: RequestBody): com.cyvivio.app.main.user.model.Result<UserInfoBean>

    /**
     * @description:修改登录密码
     */
    @POST("customer/reset_pwd")
    suspend fun modifyPwd(@Header("sessionCode") sessionCode: String, @Body requestBody: RequestBody): com.cyvivio.app.main.user.model.Result<String>

    /**
     * @description:切换环境 注册
     */
    @POST("customer/register")
    suspend fun register(@Body body: RequestBody): com.cyvivio.app.main.user.model.Result<LoginRes>

    /**
     * @description:切换环境 登录
     */
    @POST("customer/login")
    suspend fun login(@Body body: RequestBody): com.cyvivio.app.main.user.model.Result<LoginRes>

    /**
     * @description:切换环境 获取公会信息
     */
    @POST("customer/get_customer_info")
    suspend fun getUserInfo(
            @Header("sessionCode") sessionCode: String,
            @Body body: RequestBody
    ): com.cyvivio.app.main.user.model.Result<LoginRes>

    /**
     * @description:切换环境 获取ps信息
     */
    @POST("config/query_server_info")
    suspend fun getPcServerInfo(
            @Header("sessionCode") sessionCode: String,
            @Body body: RequestBody
    ): com.cyvivio.app.main.user.model.Result<UrlConfigBean>

    /**
     * 投顾id列表
     */
    @POST("liveTeacher/view")
    suspend fun getLiveTeachers(
            @Header("sessionCode") sessionCode: String,
            @Body body: RequestBody
    ): com.cyvivio.app.main.user.model.Result<List<LiveTeacher>>

    /**
     * 首页 直播列表
     */
    @POST("liveTeacher/dynamic")
    suspend fun getHomeLiveTeachers(@Header("sessionCode") sessionCode: String, @Body body: RequestBody): com.cyvivio.app.main.user.model.Result<List<LiveTeacher>>

    /**
     * 直播间 列表
     */
    @POST("liveTeacher/view")
    suspend fun getLiveList(@Header("sessionCode") sessionCode: String, @Body body: RequestBody): com.cyvivio.app.main.user.model.Result<List<LiveTeacher>>

    /**
     * 直播详情
     */
    @POST("live/detailed")
    suspend fun getLiveDetail(@Header("sessionCode") sessionCode: String, @Body body: RequestBody): com.cyvivio.app.main.user.model.Result<LiveDetail>


    /**
     * 检测新版本
     */
    @POST("customer/query_lastProductVer")
    suspend fun getLastProductVersion(
            @Body body: RequestBody
    ): com.cyvivio.app.main.user.model.Result<VersionBean>

    /**
     * 获取投顾信息
     */
    @POST("information/teacherWorks")
    suspend fun getArticleList(
            @Header("sessionCode") sessionCode: String,
            @Body body: RequestBody
    ): com.cyvivio.app.main.user.model.Result<ArticleData>

    /**
     * 每日精选
     */
    @POST("information/allContent")
    suspend fun getAllContent(
            @Header("sessionCode") sessionCode: String,
            @Body body: RequestBody
    ): com.cyvivio.app.main.user.model.ResultList<DailyPicks>

    /**
     * 业绩明细列表
     */
    @FormUrlEncoded
    @POST("chooseStock/versionList")
    suspend fun getChooseVersionList(
            @Header("sessionCode") sessionCode: String,
            @FieldMap map: MutableMap<String, String>
    ): com.cyvivio.app.main.user.model.Result<List<DataShow>>

    /**
     * 获取预警股列表
     */
    @FormUrlEncoded
    @POST("chooseStock/stockList")
    suspend fun getChooseStockList(
            @Header("sessionCode") sessionCode: String,
            @FieldMap map: MutableMap<String, String>
    ): com.cyvivio.app.main.user.model.Result<List<DataSpeakingStockBean>>

    /**
     * 获取最新推荐数据
     */
    @FormUrlEncoded
    @POST("chooseStock/getLateChooseStockList")
    suspend fun getLatestChooseList(
            @Header("sessionCode") sessionCode: String,
            @FieldMap map: MutableMap<String, String>
    ): com.cyvivio.app.main.user.model.Result<List<InvestData>>

    /**
     * 获取直播间 直播回放
     */
    @POST("investment-adviser-live/live/list")
    suspend fun getVideoList(
            @Header("sessionCode") sessionCode: String,
            @Body body: RequestBody
    ): com.cyvivio.app.main.user.model.Result<TeacherVideoBean>

    /**
     * 获取直播间 回放视频
     */
    @POST("investment-adviser-live/liveRecord/pageList")
    suspend fun getVideoPageList(
            @Header("sessionCode") sessionCode: String,
            @Body body: RequestBody
    ): com.cyvivio.app.main.user.model.Result<TeacherVideoBean>

    /**
     * 获取H5页面地址接口
     */
    @GET("constants/staticAddress")
    suspend fun getH5StaticAddress(
            @Header("sessionCode") sessionCode: String
    ): com.cyvivio.app.main.user.model.Result<H5AddressBean>

    /**
     * 获取轮播图接口
     */
    @POST("advert/list")
    suspend fun getBanner(
            @Header("sessionCode") sessionCode: String,
            @Body body: RequestBody
    ): com.cyvivio.app.main.user.model.Result<List<BannerInfo>>

    /**
     * 获取消息数量
     */
    @POST("im-api/chat/onReadlist")
    suspend fun getHxNewMsgNum(
            @Header("sessionCode") sessionCode: String,
            @Body body: RequestBody
    ): com.cyvivio.app.main.user.model.Result<MsgNumBean>

    /**
     * 获取当前机构配置信息
     */
    @POST("customer/query_dataConfByOrg")
    suspend fun getDataConfByOrg(
            @Header("sessionCode") sessionCode: String,
            @Body body: RequestBody
    ): com.cyvivio.app.main.user.model.Result<AppConfigBean>

    /**
     * 创建订阅订单
     */
    @POST("investment-adviser-currency/productOrder/add")
    suspend fun productOrderAdd(
            @Header("sessionCode") sessionCode: String,
            @Body body: RequestBody
    ): com.cyvivio.app.main.user.model.Result<OrderAddResult>

    /**
     * 商品列表
     */
    @POST("investment-adviser-currency/product/selectList")
    suspend fun getProductList(
            @Header("sessionCode") sessionCode: String,
            @Body body: RequestBody
    ): com.cyvivio.app.main.user.model.Result<ProductData>

    /**
     * 商品详情
     */
    @GET("investment-adviser-currency/product/details")
    suspend fun productDetail(
            @Header("sessionCode") sessionCode: String,
            @Query("id") id: Int
    ): com.cyvivio.app.main.user.model.Result<Product>

    /**
     * 根据商品ID查询商品上下架
     */
    @GET("investment-adviser-currency/productShelves/selectByProductId")
    suspend fun selectByProductId(
            @Header("sessionCode") sessionCode: String,
            @Query("productId") id: Int): com.cyvivio.app.main.user.model.Result<List<ProductShelf>>

    /**
     * 获取客服聊天相关信息
     */
    @POST("customer/cusServiceInfo")
    suspend fun getCustomerServiceInfo(@Header("sessionCode") sessionCode: String): com.cyvivio.app.main.user.model.Result<HxServiceInfo>

    /**
     * 获取公降是未读消息
     */
    @POST("msg-center/push/unReadNum")
    suspend fun getUnReadNum(@Header("sessionCode") sessionCode: String, @Body body: RequestBody): com.cyvivio.app.main.user.model.Result<UnreadMsgNew>

    /**
     * 获取乐币
     */
    @POST("investment-adviser-currency/leCoin/myLeCoin")
    suspend fun getMyLeCoin(@Header("sessionCode") sessionCode: String): com.cyvivio.app.main.user.model.Result<LeCoinBean>

    /**
     * 根据投顾ID获取直播间列表
     */
    @POST("investment-adviser-live/live/list")
    suspend fun getLiveVideoList(@Header("sessionCode") sessionCode: String, @Body body: RequestBody): com.cyvivio.app.main.user.model.Result<List<LiveTeacher>>

    /**
     * 获取领取赠送福利
     */
    @POST("customer/getGift")
    suspend fun getGift(@Header("sessionCode") sessionCode: String, @Body body: RequestBody): com.cyvivio.app.main.user.model.Result<GetGiftInfo>

    /**
     * 校验原密码
     * @param body oldPassword  modifyPayPwdType
     */
    @POST("investment-adviser-currency/leCoin/checkOldPwd")
    suspend fun checkOldPwd(@Header("sessionCode") sessionCode: String, @Body body: RequestBody): com.cyvivio.app.main.user.model.Result<String>

    /**
     * 设置密码
     * @param body payPassword payPasswordConfirm  modifyPayPwdType
     */
    @POST("investment-adviser-currency/leCoin/setPayPwd")
    suspend fun setPayPwd(@Header("sessionCode") sessionCode: String, @Body body: RequestBody): com.cyvivio.app.main.user.model.Result<String>

    /**
     * 获取新闻列表
     */
    @POST("news/getNews")
    suspend fun getNews(@Header("sessionCode") sessionCode: String, @Body body: RequestBody): com.cyvivio.app.main.user.model.Result<NewsBean>

    /**
     * 查询权限列表
     */
    @POST("auth/right_list")
    suspend fun getRightList(@Header("sessionCode") sessionCode: String, @Body body: RequestBody): com.cyvivio.app.main.user.model.Result<List<SubscribeConfigBean.FunBean>>

    /**
     * 查询订阅信息
     */
    @POST("auth/info")
    suspend fun getSubscribeInfo(@Header("sessionCode") sessionCode: String, @Body body: RequestBody): com.cyvivio.app.main.user.model.Result<SubscribeInfo>

    /**
     * @description retrofit请求日志拦截器
     */
    class LoggingInterceptor : Interceptor {
        // Rebuilds the request with a fixed header set, proceeds, and reads the whole response
        // body into a string. That string is logged when ServerManager.isPrintLog() is true, and a
        // new body is built from it so later stages can still read the response.
        override fun intercept(chain: Interceptor.Chain): okhttp3.Response {
            var request = chain.request()
            val headerBuild = Headers.Builder()
            // TextUtils.isEmpty treats both null and "" as empty, so sessionCode is only added
            // when a non-empty session code is stored.
            if (!TextUtils.isEmpty(AccountUtil.getSessionCode())) {
                headerBuild.add("sessionCode", AccountUtil.getSessionCode())
            }
            //动态添加自定义的公共请求头信息
            headerBuild.add("channelType", "android")
            headerBuild.add("systemType", Build.BRAND + " " + Build.MODEL + " Android " + Build.VERSION.RELEASE)
            headerBuild.add("versionNumber", APIConfig.getVersion())
            headerBuild.add("orgCode", ServerManager.getOrgCode())
            if (ServerManager.isPrintLog()) {
                LogUtils.DEBUG.i("retrofit", "请求地址:" + request.url)
            }

            // The built set holds only the headers added above, in the order they were added.
            val headers = headerBuild.build()
            if (headers.size > 0) {
                // Request.Builder.headers replaces every header on the request with this set.
                // Headers put on the request before this interceptor survive only if they appear
                // here.
                val headerBuilder2 = request.newBuilder().headers(headers)
                // Keeps the same method and body on the rebuilt request, so only the headers
                // differ.
                headerBuilder2.method(request.method, request.body)
                request = headerBuilder2.build()
            }

            var response: okhttp3.Response? = null
            try {
                // Exceptions from the rest of the chain are printed and rethrown unchanged, so the
                // Retrofit call still fails with the original exception type.
                response = chain.proceed(request)
            } catch (e: TimeoutException) {
                e.printStackTrace()
                throw e
            } catch (e: IOException) {
                e.printStackTrace()
                throw e
            } catch (e: Exception) {
                e.printStackTrace()
                throw e
            }

            val responseBody = response?.body
            var responseContentType: MediaType? = null
            var responseContent = ""
            if (responseBody != null) {
                responseContentType = responseBody.contentType()
                // string() reads the entire body into memory and consumes it. The body cannot be
                // read again, so a replacement body is built from responseContent before
                // returning.
                responseContent = responseBody.string()
            }

            if (ServerManager.isPrintLog()) {
                LogUtils.DEBUG.e("retrofit", "请求地址:" + request.url)

                LogUtils.DEBUG.e("retrofit", "请求头部:")
                // Iterates name/value pairs; this prints every header in full, including
                // sessionCode.
                for (header in request.headers) {
                    LogUtils.DEBUG.e("retrofit", header.toString())
                }

                var requestContent = ""
                val requestBody = request.body
                if (requestBody != null) {
                    val buffer = Buffer()
                    // Writes the request body into a scratch buffer, decoded as UTF-8 only for the
                    // log line; the request that was already sent is not changed.
                    requestBody.writeTo(buffer)
                    val charset = Charset.forName("UTF-8")
                    requestContent = buffer.readString(charset)
                }
                LogUtils.DEBUG.e("retrofit", "请求内容:$requestContent")
                // Reached only when proceed returned a response.
                LogUtils.DEBUG.e("retrofit", "响应代码:" + response?.code)
                LogUtils.DEBUG.e("retrofit", "响应内容:$responseContent")
            }

            // Wraps the captured text back into a body with the original content type. When the
            // response had no body, this is an empty body with a null content type.
            val newResponseBody = responseContent.toResponseBody(responseContentType)
            // If proceed threw, the exception was printed and rethrown above, so response is not
            // null here.
            return response!!.newBuilder().body(newResponseBody).build()
        }
    }

    /**
     * @description retrofit 自定义GSON 解析出对等的bean
     */
    class CustomGsonConverterFactory(private val gson: Gson) : Converter.Factory() {

        /**
         * Used for every service method's return type, such as Result<UserInfoBean>, whatever
         * annotations the method carries. The adapter is resolved for the full generic type.
         */
        override fun responseBodyConverter(type: Type,
                                           annotations: Array<Annotation>, retrofit: Retrofit): Converter<ResponseBody, *> {
            val adapter = gson.getAdapter(TypeToken.get(type))
            return CustomGsonResponseBodyConverter(gson, adapter)
        }

        override fun requestBodyConverter(type: Type,
                                          parameterAnnotations: Array<Annotation>,
                                          methodAnnotations: Array<Annotation>,
                                          retrofit: Retrofit): Converter<*, RequestBody>? {
            val adapter = gson.getAdapter(TypeToken.get(type))
            return CustomGsonRequestBodyConverter(gson, adapter)
        }

        /**
         * Serializes one value to a UTF-8 JSON request body using the adapter for its declared
         * type.
         */
        class CustomGsonRequestBodyConverter<T>(private val gson: Gson, private val adapter: TypeAdapter<T>) : Converter<T, RequestBody> {

            @Throws(IOException::class)
            override fun convert(value: T): RequestBody {
                val buffer = Buffer()
                // The writer encodes characters as UTF-8 straight into the okio buffer, matching
                // the charset in MEDIA_TYPE.
                val writer = OutputStreamWriter(buffer.outputStream(), UTF_8)
                val jsonWriter = gson.newJsonWriter(writer)
                adapter.write(jsonWriter, value)
                // Closing flushes the writer chain. Without it, characters still buffered in the
                // OutputStreamWriter would be missing from the body.
                jsonWriter.close()
                // readByteString drains the buffer into an immutable ByteString, which becomes the
                // request body with content type application/json; charset=UTF-8.
                return buffer.readByteString().toRequestBody(MEDIA_TYPE)
            }
        }

        /**
         * @description 解析返回的数据
         */
        class CustomGsonResponseBodyConverter<T>(private val gson: Gson, private val adapter: TypeAdapter<T>) : Converter<ResponseBody, T> {

            @Throws(IOException::class)
            override fun convert(value: ResponseBody): T {
                // The body is read once into a string because it is parsed twice: first as the
                // HttpStatus envelope, then into the declared type.
                val response = value.string()
                // Only the envelope fields HttpStatus declares are read here; Gson skips the other
                // properties of the same JSON.
                val httpStatus = gson.fromJson(response, HttpStatus::class.java)

                // When isSuccess() is false, the call fails with ApiException carrying the
                // server's code and message instead of returning a value. Suspend callers receive
                // it as a thrown exception.
                if (!httpStatus.isSuccess()) {
                    value.close()
                    throw ApiException(httpStatus.getCode(), httpStatus.getMessage())
                }

                val contentType = value.contentType()
                // Uses the charset named in the response Content-Type, or UTF-8 when there is none
                // or it names no charset.
                val charset = contentType?.charset(UTF_8) ?: UTF_8
                // Turns the already-read string back into bytes so the adapter can stream over it
                // as if it were the original body.
                val inputStream = ByteArrayInputStream(response.toByteArray())
                val reader = InputStreamReader(inputStream, charset)
                val jsonReader = gson.newJsonReader(reader)
                // use closes the response body whether the adapter returns or throws.
                return value.use {
                    val result = adapter.read(jsonReader)
                    // Requires the adapter to have consumed the whole input. A body such as
                    // {"code":0} followed by extra text fails here instead of silently dropping
                    // the rest.
                    if (jsonReader.peek() != JsonToken.END_DOCUMENT) {
                        throw JsonIOException("JSON document was not fully consumed.")
                    }
                    result
                }
            }
        }

        companion object {
            /**
             * Shared by the request converter's writer and as the fallback charset when decoding
             * responses.
             */
            val UTF_8 = Charset.forName("UTF-8")
            /**
             * Content type of every JSON request body this factory produces.
             */
            val MEDIA_TYPE = "application/json; charset=UTF-8".toMediaTypeOrNull()

            /**
             * Builds the factory with a default-configured Gson, so no custom type adapters or
             * naming policies apply to any response.
             */
            fun create(): UserAuthApi.CustomGsonConverterFactory {
                return create(Gson())
            }

            private fun create(gson: Gson?): UserAuthApi.CustomGsonConverterFactory {
                if (gson == null) throw NullPointerException("gson == null")
                return UserAuthApi.CustomGsonConverterFactory(gson)
            }
        }
    }

    /**
     * @description GSON 解析后无法识别的bean 直接按照信息返回给客户端
     */
    class ApiException(var code: Int, override var message: String?) : RuntimeException(message)
}
