/*
 * Builds a JSON query for one content collection and sends it through InfoApi. Each fetch method
 * puts a collection name and a rawQuery object of sort, limit and filter keys into a JSONObject,
 * sends it as a JSON request body, and awaits the API inside handleRequest, so failures come back
 * as a Result with an error code instead of an exception. A failed Result then has its data
 * cleared. The only state held is the injected InfoApi, so the calls need no order.
 */
package com.cyvivio.common.remote

import com.cyvivio.app.main.info.bean.DailyPicks
import com.cyvivio.app.main.info.bean.FinancialWisdomInvestment
import com.cyvivio.app.main.info.bean.RecordReview
import com.cyvivio.app.main.info.bean.SelectionBean
import com.cyvivio.app.main.user.model.Result
import com.google.gson.JsonIOException
import java.io.IOException
import java.net.MalformedURLException
import java.util.concurrent.CancellationException
import java.util.concurrent.TimeoutException
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

class InfoService(private val apiService: InfoApi) {

    /**
     * 获取精选列表
     */
    suspend fun getEarlyPicks(): Result<List<SelectionBean>> {
        // The body sent here is
        // {"collection":"early-picks","rawQuery":{"_sort":"published_at:DESC"}}, with no _limit
        // key.
        val obj = JSONObject()
        obj.put("collection", "early-picks")
        val rawQuery = JSONObject()
        rawQuery.put("_sort", "published_at:DESC")
        obj.put("rawQuery", rawQuery)
        val result = handleRequest { apiService.getEarlyPicks(obj.toString().toRequestBody()) }
        // Clearing data on failure lets callers treat non-null data as coming from a successful
        // response; every fetch method below ends the same way.
        if (!result.isSuccess()) result.data = null
        return result
    }

    suspend fun getTradingPicks(): Result<List<SelectionBean>> {
        val obj = JSONObject()
        obj.put("collection", "trading-picks")
        val rawQuery = JSONObject()
        rawQuery.put("_sort", "published_at:DESC")
        obj.put("rawQuery", rawQuery)
        val result = handleRequest { apiService.getTradingPicks(obj.toString().toRequestBody()) }
        if (!result.isSuccess()) result.data = null
        return result
    }

    suspend fun getDailyPicks(): Result<List<DailyPicks>> {
        val obj = JSONObject()
        obj.put("collection", "daily-picks")
        val rawQuery = JSONObject()
        rawQuery.put("_sort", "published_at:DESC")
        // The limit goes out as the string "3", while the master methods below put an Int.
        rawQuery.put("_limit", "3")
        obj.put("rawQuery", rawQuery)
        val result = handleRequest { apiService.getDailyPicks(obj.toString().toRequestBody()) }
        if (!result.isSuccess()) result.data = null
        return result
    }

    suspend fun getRecordReviews(publishedGte: String): Result<List<RecordReview>> {
        val obj = JSONObject()
        obj.put("collection", "record-reviews")
        val rawQuery = JSONObject()
        // Ties on highest_gain are ordered by recommend_date, both descending, and publishedGte is
        // sent as the published_at_gte bound.
        rawQuery.put("_sort", "highest_gain:DESC,recommend_date:DESC")
        rawQuery.put("_limit", "3")
        rawQuery.put("published_at_gte", publishedGte)
        obj.put("rawQuery", rawQuery)
        val result = handleRequest { apiService.getRecordReviews(obj.toString().toRequestBody()) }
        if (!result.isSuccess()) result.data = null
        return result
    }

    suspend fun getFinancialWisdomInvestmentsPickDate(
        period: String,
        pickDate: String,
        pickDate_gte: String
    ): Result<List<FinancialWisdomInvestment>> {
        val obj = JSONObject()
        val rawQuery = JSONObject()
        // A non-empty pickDate filters on that exact date and pickDate_gte is ignored. An empty
        // one switches to the lower bound, e.g. period "p", pickDate "", pickDate_gte "d" gives
        // rawQuery {"period":"p","pickDate_gte":"d"}.
        if (pickDate.isNotEmpty()) {
            obj.put("collection", "financial-wisdom-investments")
            rawQuery.put("period", period)
            rawQuery.put("pickDate", pickDate)
            obj.put("rawQuery", rawQuery)
        } else {
            obj.put("collection", "financial-wisdom-investments")
            rawQuery.put("period", period)
            rawQuery.put("pickDate_gte", pickDate_gte)
            obj.put("rawQuery", rawQuery)
        }
        val result = handleRequest {
            apiService.getFinancialWisdomInvestmentsPickDate(
                obj.toString().toRequestBody()
            )
        }
        if (!result.isSuccess()) result.data = null
        return result
    }

    suspend fun getMasterStrategies(_limit: Int): Result<List<DailyPicks>> {
        val obj = JSONObject()
        val rawQuery = JSONObject()
        obj.put("collection", "master-strategies")
        // Zero omits the _limit key, so getMasterStrategies(0) sends only the sort; any other
        // value, negatives included, is sent as given.
        if (_limit != 0) rawQuery.put("_limit", _limit)
        rawQuery.put("_sort", "published_at:DESC")
        obj.put("rawQuery", rawQuery)
        val result =
            handleRequest { apiService.getMasterStrategies(obj.toString().toRequestBody()) }
        if (!result.isSuccess()) result.data = null
        return result
    }

    suspend fun getMasterResearches(_limit: Int): Result<List<DailyPicks>> {
        val obj = JSONObject()
        val rawQuery = JSONObject()
        obj.put("collection", "master-researches")
        if (_limit != 0) rawQuery.put("_limit", _limit)
        rawQuery.put("_sort", "published_at:DESC")
        obj.put("rawQuery", rawQuery)
        val result =
            handleRequest { apiService.getMasterResearches(obj.toString().toRequestBody()) }
        if (!result.isSuccess()) result.data = null
        return result
    }

    /**
     * Shadows the library extension within this class so each body is tagged application/json.
     */
    private fun String.toRequestBody(): RequestBody {
        return toRequestBody("application/json".toMediaTypeOrNull())
    }

    /**
     * Clauses are checked top down. MalformedURLException is a subclass of IOException, so it must
     * stay above the IOException clause to keep code -102021; below it, it would get 887.
     * TimeoutException and JsonIOException are not IOExceptions, so their place relative to that
     * clause does not matter.
     */
    suspend fun <T> handleRequest(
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
}
