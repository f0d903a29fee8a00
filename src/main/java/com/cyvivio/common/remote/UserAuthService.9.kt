package com.cyvivio.common.remote

import com.cyvivio.app.main.info.bean.DailyPicks
import com.cyvivio.app.main.info.bean.NewsBean
import com.cyvivio.app.main.user.model.Result
import com.cyvivio.app.main.user.model.ResultList
import com.google.gson.JsonIOException
import java.io.IOException
import java.net.MalformedURLException
import java.util.concurrent.CancellationException
import java.util.concurrent.TimeoutException
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

/**
 * 用户服务封装类
 */
class UserAuthService(private val apiService: UserAuthApi) {

    /**
     * The session code is held in the companion, so one value is shared by every instance and sent
     * with every request until it is updated. It starts as an empty string.
     */
    companion object {
        private var sessionCode = ""

        fun updateSessionCode(session: String) {
            sessionCode = session
        }
    }

    suspend fun getNews(
        pageNum: Int,
        categoryId: Int,
        pageSize: Int,
        showContent: Int,
        type: Int
    ): Result<NewsBean> {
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
            // On failure, data is set to an empty NewsBean, so callers get an object rather than
            // whatever the failed Result held.
            if (!isSuccess) {
                data = NewsBean()
            }
        }
    }

    suspend fun getFocusNews(type: Int, pageSize: Int = 20): ResultList<DailyPicks> {
        val body = JSONObject().apply {
            put("pageSize", pageSize)
            put("type", type)
            put("gather", "true")
            // The nested rawQuery object asks for results sorted by published_at, newest first.
            put("rawQuery", JSONObject().apply {
                put("_sort", "published_at:DESC")
            })
        }
        return handleRequestList {
            apiService.getAllContent(sessionCode, body.toString().toRequestBody())
        }.apply {
            // On failure, data is set to null, so callers must handle a missing list.
            if (!isSuccess) {
                data = null
            }
        }
    }

    private fun String.toRequestBody(): RequestBody =
        this.toRequestBody("application/json".toMediaTypeOrNull())

    /**
     * Runs the request and turns each caught exception into a Result carrying a fixed code and the
     * exception message instead of rethrowing. Clauses are matched top to bottom, so narrower
     * types must come first.
     */
    private suspend fun <T> handleRequest(
        tag: String = "",
        action: suspend () -> Result<T>
    ): Result<T> {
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
     * This mirrors handleRequest for ResultList and uses the same codes and clause order.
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
