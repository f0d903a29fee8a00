package com.cyvivio.common.remote

import com.cyvivio.app.main.user.model.Result
import com.cyvivio.common.remote.entity.LiveTeacher
import com.cyvivio.common.remote.entity.ProductData
import com.cyvivio.common.remote.entity.TeacherVideoBean
import org.json.JSONObject

private const val CREATE_TIME_STAMP = ""

class UserAuthService constructor(
    private val apiService: UserAuthApi
) {

    companion object {
        /**
         * Kept in the companion, so every instance sends the same session code with each request.
         */
        private var sessionCode = ""
    }


    /**
     * 获取产品列表
     */
    suspend fun getProductList(teacherId: Int): Result<ProductData> {
        val json = JSONObject()
        // The teacher id is sent as a string, unlike the numeric fields in the other requests.
        json.put("teacherId", teacherId.toString())
        val result = handleRequest {
            apiService.getProductList(sessionCode, toRequestBody(json.toString()))
        }
        // On failure, data is replaced with empty lists so callers can read it without a null
        // check.
        if (!result.isSuccess()) {
            result.data = ProductData(mutableListOf(), mutableListOf())
        }
        return result
    }

    /**
     * 获取gddHome 页面教师数据
     */
    suspend fun getGddHomeVideoList(level: Int, page: Int = 1,pageSize: Int = 200): Result<List<LiveTeacher>> {
        val json = JSONObject()
        json.put("type", "1")
        json.put("notice", "true")
        json.put("pageSize", pageSize)
        json.put("pageNum", page)
        json.put("level", level)
        val result = handleRequest {
            apiService.getLiveVideoList(sessionCode, toRequestBody(json.toString()))
        }
        // A failed request yields an empty list rather than null data.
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
        createTimestamp: String = CREATE_TIME_STAMP,
        teacherId: Int = 0,
        ucId: Int = 0,
        pageSize: Int = 200
    ): Result<TeacherVideoBean> {
        val json = JSONObject()
        json.put("pageSize", pageSize)
        json.put("createTimestamp", createTimestamp)
        // Zero means "not set", so the field is left out of the body instead of being sent as 0.
        if (teacherId != 0) {
            json.put("teacherId", teacherId)
        }
        // Same rule as teacherId: zero leaves the field out.
        if (ucId != 0) {
            json.put("ucId", ucId)
        }
        val result = handleRequest {
            apiService.getVideoPageList(sessionCode, toRequestBody(json.toString()))
        }
        // An empty item list takes the place of missing data on failure.
        if (!result.isSuccess()) {
            result.data = TeacherVideoBean(items = mutableListOf())
        }
        return result
    }

    /**
     * 首页视频列表
     */
    suspend fun getHomeVideoList(pageSize:Int = 20): Result<TeacherVideoBean> {
        val json = JSONObject()
        json.put("type", "2")
        json.put("pageSize", pageSize)
        val result = handleRequest {
            apiService.getVideoList(sessionCode, toRequestBody(json.toString()))
        }
        if (!result.isSuccess()) {
            result.data = TeacherVideoBean(items = mutableListOf())
        }
        return result
    }

    /**
     * 首页直播间 Live
     */
    suspend fun getLiveList(): Result<List<LiveTeacher>> {
        // The body is an empty JSON object, "{}", since this request has no parameters.
        val json = JSONObject()
        val result = handleRequest {
            apiService.getHomeLiveTeachers(sessionCode, toRequestBody(json.toString()))
        }
        if (!result.isSuccess()) {
            result.data = mutableListOf()
        }
        return result
    }
}
