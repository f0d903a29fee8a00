/*
 * Declares one Retrofit call that GETs any absolute URL and returns the raw response. The shared
 * instance is built lazily on first use, with 15-second connect and read timeouts. An interceptor
 * reads the settings on every request and, when a WeChat path is configured, sends the request to
 * that server instead.
 */
package com.cyvivio.common.remote

import com.cyvivio.util.ServerManager
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.http.GET
import retrofit2.http.Url
import java.util.concurrent.TimeUnit

/**
 * 微信开放平台接口 (access token and user info of a WeChat login), called with full URLs.
 * When the settings file gives "path.wx", the requests go to that address of the configured
 * server instead of the WeChat host.
 */
interface WxApiService {

    @GET
    suspend fun queryWx(@Url url: String): Response<ResponseBody>

    companion object {
        val instance: WxApiService by lazy {
            val client = OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(15, TimeUnit.SECONDS)
                .addInterceptor { chain ->
                    val request = chain.request()
                    val base = if (ServerManager.settings().getProperty("path.wx") != null)
                        ServerManager.httpUrl("wx").toHttpUrl() else null
                    if (base == null) {
                        chain.proceed(request)
                    } else {
                        val url = request.url.newBuilder().scheme(base.scheme).host(base.host).port(base.port)
                            .encodedPath(base.encodedPath.trimEnd('/') + request.url.encodedPath).build()
                        chain.proceed(request.newBuilder().url(url).build())
                    }
                }
                .build()
            // Retrofit needs a base URL even though @Url passes full addresses, which take its
            // place.
            Retrofit.Builder().baseUrl("https://api.weixin.qq.com/").client(client).build()
                .create(WxApiService::class.java)
        }
    }
}
