/*
 * Declares the information-service endpoints as Retrofit suspend calls and builds a client for
 * them. Several endpoints post to the same intercept path and differ only by the RequestBody the
 * caller builds, while the GET endpoints use fixed sub-paths. create() assembles an OkHttp client
 * that logs full bodies and stamps every request with session, device, version and org headers.
 * Gson then parses each JSON reply into a Result wrapper. The nested LoggingInterceptor buffers
 * the response body so it can be both logged and passed on, and rethrows network failures after
 * logging them.
 */
package com.cyvivio.common.remote

import android.os.Build
import android.text.TextUtils
import android.util.Log

import com.cyvivio.app.base.APIConfig
import com.cyvivio.app.main.info.bean.DailyPicks
import com.cyvivio.app.main.info.bean.DailyReport
import com.cyvivio.app.main.info.bean.FinancialWisdomInvestment
import com.cyvivio.app.main.info.bean.RecordReview
import com.cyvivio.app.main.info.bean.SelectionBean
import com.cyvivio.app.main.info.bean.VideoMedia
import com.cyvivio.app.main.user.bean.H5AddressBean
import com.cyvivio.app.main.user.model.Result
import com.cyvivio.common.AccountUtil
import com.cyvivio.util.ServerManager
import com.velvono.util.LogUtils

import java.io.IOException
import java.nio.charset.Charset
import java.util.concurrent.TimeoutException

import okhttp3.Headers
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.Interceptor
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.RequestBody
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody
import okhttp3.logging.HttpLoggingInterceptor

import okio.Buffer

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST

/**
 * Every call is suspend, so it must run inside a coroutine; the relative paths below resolve
 * against the client's base URL.
 */
interface InfoApi {

    /**
     * 每日一荐接口
     */
    @POST("intercept")
    suspend fun getDailyPicks(@Body request :RequestBody) : Result<List<DailyPicks>>

    /**
     * Posts to the shared intercept path, so the request body is the only thing that tells this
     * call apart from the other intercept POSTs.
     */
    @POST("intercept")
    suspend fun getFinancialWisdomInvestmentsPickDate(@Body request :RequestBody) : Result<List<FinancialWisdomInvestment>>

    /**
     * 获取每日研报列表
     */
    @GET("intercept/daily-reports")
    suspend fun getDailyReports(): Result<List<DailyReport>>

    /**
     * 获取高价值池列表
     */
    @GET("intercept/high-value-pools")
    suspend fun getHighValuePools(): Result<List<SelectionBean>>

    /**
     * Returns the same SelectionBean list shape as the high-value pool endpoint.
     */
    @GET("intercept/longhuban-pools")
    suspend fun getDragonTigerPools(): Result<List<SelectionBean>>

    /**
     * 交易策略
     */
    @POST("intercept")
    suspend fun getTradingPicks(@Body request: RequestBody): Result<List<SelectionBean>>

    /**
     * 大师策略
     */
    @POST("intercept")
    suspend fun getMasterStrategies(@Body request: RequestBody): Result<List<DailyPicks>>

    /**
     * 大师研究
     */
    @POST("intercept")
    suspend fun getMasterResearches(@Body request: RequestBody): Result<List<DailyPicks>>
    /**
     * 竞价候选池
     */
    @POST("intercept")
    suspend fun getEarlyPicks(@Body request: RequestBody): Result<List<SelectionBean>>

    /**
     * 黄金矿工
     */
    @GET("intercept/gold-miners")
    suspend fun getGoldMiners(): Result<List<VideoMedia>>

    /**
     * 市场论文
     */
    @GET("intercept/market-tendencies")
    suspend fun getMarketTendencies(): Result<List<VideoMedia>>

    /**
     * 记录与回顾
     */
    @POST("intercept")
    suspend fun getRecordReviews(@Body request: RequestBody): Result<List<RecordReview>>

    /**
     * 获取H5地址接口
     */
    @GET("intercept/constants/staticAddress")
    suspend fun getH5Address(): Result<H5AddressBean>

    /**
     * Prints the request and response when ServerManager allows it, holding the response text in
     * memory so that it can be read twice.
     */
    class LoggingInterceptor : Interceptor {
        @Throws(IOException::class)
        override fun intercept(chain: Interceptor.Chain): Response {
            var original = chain.request()
            if (ServerManager.isPrintLog()) {
                Log.i("retrofit", "请求地址:" + original.url)
            }
            val builder = Headers.Builder()
            val headers = builder.build()
            if (headers != null && headers.size > 0) {
                original = original.newBuilder()
                    .headers(headers)
                    .method(original.method, original.body)
                    .build()
            }
            // Failures from proceed are caught and printed so the logging below still runs; the
            // caught exception is then rethrown.
            var response: Response? = null
            var error: Exception? = null
            try {
                response = chain.proceed(original)
            } catch (e: TimeoutException) {
                e.printStackTrace()
                error = e
            } catch (e: IOException) {
                e.printStackTrace()
                error = e
            } catch (e: Exception) {
                e.printStackTrace()
                error = e
            }

            // These defaults keep the logging and rebuild steps working when there is no response
            // or no body: an empty string and a null media type.
            var mediaType: MediaType? = null
            var json = ""
            if(response != null) {
                val responseBody = response.body
                if (responseBody != null) {
                    mediaType = responseBody.contentType()
                    // string() consumes the body stream, so the text is kept here and a fresh body
                    // is built from it at the end for the converter.
                    json = responseBody.string()
                }
            }
            if (ServerManager.isPrintLog()) {
                Log.e("retrofit", "请求地址:" + original.url)
                Log.e("retrofit", "请求头部:")
                // Headers iterate as Kotlin pairs, so each line prints as (name, value).
                for (l in original.headers) Log.e("retrofit", "$l")
                val body = original.body
                var str = ""
                if (body != null) {
                    // The request was already sent by proceed, so copying its body into a scratch
                    // buffer only feeds the log; it is decoded as UTF-8 whatever its content type.
                    val buffer = Buffer()
                    body.writeTo(buffer)
                    val charset = Charset.forName("UTF-8")
                    str = buffer.readString(charset)
                }
                Log.e("retrofit", "请求内容:$str")
                // After a failed call response is null, so this line prints null and the response
                // text logged below is empty.
                Log.e("retrofit", "响应代码:" + response?.code)
                Log.e("retrofit", "响应内容:$json")
            }
            // A failed call surfaces here as the exception caught from proceed.
            return if (response == null) {
                throw error ?: NullPointerException()
            } else {
                // The response is rebuilt with the saved text and its original media type so that
                // Gson still sees a readable body; an absent body becomes an empty one.
                response!!.newBuilder()
                        .body(json.toResponseBody(mediaType)).build()
            }
        }
    }

    companion object{
        /**
         * This is read once, when the companion is first initialised, so every client made by
         * create uses that same URL.
         */
        private val BASE_URL = ServerManager.getInfoServiceUrl()

        fun create(): InfoApi {
            val logging = HttpLoggingInterceptor()
            // BODY logs headers and full bodies. Because this interceptor is added first, it runs
            // before the header interceptor below and never sees the headers that interceptor
            // adds.
            logging.level = HttpLoggingInterceptor.Level.BODY
            val client = OkHttpClient.Builder()
                .addInterceptor(logging)
                .addInterceptor {
                    val request = it.request().newBuilder()

                    // sessionCode is sent only when it is non-empty; the debug line records only
                    // whether it exists, not its value.
                    val sessionCode = AccountUtil.getSessionCode()
                    LogUtils.DEBUG.e("createRetrofit", "hasSessionCode=" + !TextUtils.isEmpty(sessionCode))
                    if (!TextUtils.isEmpty(sessionCode)) {
                        request.addHeader("sessionCode", sessionCode)
                    }
                    request.addHeader("channelType", "android")
                    // Joins brand, model and release; for example brand X, model Y and release 13
                    // give "X Y Android 13".
                    request.addHeader(
                        "systemType",
                        Build.BRAND + " " + Build.MODEL + " Android " + Build.VERSION.RELEASE
                    )
                    val versionNumber = APIConfig.getVersion()
                    request.addHeader("versionNumber", versionNumber)
                    request.addHeader("orgCode", ServerManager.getOrgCode())
                    // The headers are rebuilt for every request, so the session code and version
                    // are read fresh on each call.
                    it.proceed(request.build())
                }.build()
            // A base URL that OkHttp cannot parse makes create throw NullPointerException;
            // Retrofit also rejects a base URL whose path does not end in a slash.
            return Retrofit.Builder()
                .baseUrl(BASE_URL.toHttpUrlOrNull()?: throw  NullPointerException())
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(InfoApi::class.java)
        }
    }
}
