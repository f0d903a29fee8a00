package com.cyvivio.common.remote

import com.cyvivio.app.main.info.bean.MsgNumBean
import com.cyvivio.app.main.service.entity.UnreadMsgNew
import com.cyvivio.app.main.user.model.Result
import com.cyvivio.common.AccountUtil
import com.cyvivio.common.remote.entity.ArticleData
import com.cyvivio.common.remote.entity.ArticleIntegrate
import com.cyvivio.common.remote.entity.LiveTeacher
import okhttp3.RequestBody
import org.json.JSONObject

class UserAuthService(private val apiService: UserAuthApi) {

    companion object {
        private var sessionCode = ""
        fun updateSessionCode(session: String) {
            sessionCode = session
        }
    }

    /**
     * 获取互动问答新消息数
     */
    suspend fun getHxNewMsgNum(ucId: String): Result<MsgNumBean> {
        val json = JSONObject().apply {
            put("toId", ucId)
        }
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
        val json = JSONObject()
        json.put("teacherId",teacherId.toString())
        json.put("type","1")

        val result: Result<ArticleData> = handleRequest {
            val requestBody: RequestBody = toRequestBody(json.toString())
            apiService.getArticleList(sessionCode, requestBody)
        }
        if(!result.isSuccess()){
            result.data = ArticleData(ArrayList<ArticleIntegrate>())
        }
        return result
    }

}
