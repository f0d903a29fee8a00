/*
 * Builds Retrofit instances for a given base URL over an OkHttp client with 15-second connect,
 * read and write timeouts and a body-logging interceptor. It also exposes a ready InfoApi for the
 * information service. infoService is created when the object is first used, which fixes the URL
 * at that moment. Unlike InfoApi.create, this client adds no session or device headers.
 */
package com.cyvivio.common.remote

import android.util.Log

import com.cyvivio.util.ServerManager

import java.io.IOException
import java.nio.charset.Charset
import java.util.concurrent.TimeUnit

import okhttp3.Headers
import okhttp3.Interceptor
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody

import okio.Buffer

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object RetrofitBuilder {

    val infoService = getRetrofit(ServerManager.getInfoServiceUrl()).create(InfoApi::class.java)

    /**
     * Each call builds a new OkHttpClient, so every Retrofit instance gets its own connection
     * pool.
     */
    fun getRetrofit(url: String) = Retrofit.Builder().baseUrl(url)
        .addConverterFactory(GsonConverterFactory.create())
        .client(getOkHttpClient())
        .build()

    private fun getOkHttpClient(): OkHttpClient {
        return OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(15, TimeUnit.SECONDS)
            .writeTimeout(15, TimeUnit.SECONDS)
            .addInterceptor(LoggingInterceptor())
            .build()
    }

    /**
     * Logs like the InfoApi interceptor, except that failures from proceed propagate at once, so a
     * failed call logs only the URL line.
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
            val response = chain.proceed(original)

            val responseBody = response.body
            var mediaType: MediaType? = null
            var json = ""
            if (responseBody != null) {
                mediaType = responseBody.contentType()
                // string() consumes the stream, so the saved text serves both the log and the
                // rebuilt body.
                json = responseBody.string()
            }

            if (ServerManager.isPrintLog()) {
                Log.e("retrofit", "请求地址:" + original.url)
                Log.e("retrofit", "请求头部:")
                for (l in original.headers) Log.e("retrofit", "$l")
                val body = original.body
                var str = ""
                if (body != null) {
                    val buffer = Buffer()
                    // Copying the sent body into a scratch buffer only serves the log, and the
                    // copy is decoded as UTF-8.
                    body.writeTo(buffer)
                    val charset = Charset.forName("UTF-8")
                    str = buffer.readString(charset)
                }
                Log.e("retrofit", "请求内容:$str")
                Log.e("retrofit", "响应代码:" + response.code)
                Log.e("retrofit", "响应内容:$json")
            }
            // Returning the original response here would hand Gson a body that has already been
            // consumed.
            return response.newBuilder()
                .body(json.toResponseBody(mediaType)).build()
        }
    }
}
