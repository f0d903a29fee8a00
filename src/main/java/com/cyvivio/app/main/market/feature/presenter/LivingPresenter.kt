/*
 * Builds and posts session-authenticated requests for live text broadcasts, teacher lists, teacher
 * videos and articles, teacher and customer-service chat rooms, course lists and course likes,
 * then turns each JSON reply into entity lists handed to an IUpdatable or a lambda. Each request
 * here reads the session code from AccountUtil, joins APIConfig's server path with a path constant
 * from the companion object and posts through HttpUtils, except the click count, which is
 * delegated to LiveClassModel. Replies arrive later through the listener objects built in each
 * method. The send methods build a local Living copy of the outgoing message before posting, so
 * the caller gets it whether the post succeeds or fails. The companion object also keeps a
 * process-wide bitmap map keyed by URL, plus time helpers for formatting and for checking whether
 * a broadcast window contains a given moment.
 */
package com.cyvivio.app.main.market.feature.presenter

import android.content.Context
import android.graphics.Bitmap
import android.text.TextUtils
import android.util.Pair
import com.cyvivio.app.base.APIConfig
import com.cyvivio.app.main.market.feature.entity.Living
import com.cyvivio.app.main.market.feature.entity.LivingChat
import com.cyvivio.app.main.market.feature.entity.LivingClassDetail
import com.cyvivio.app.main.market.feature.entity.LivingFlow
import com.cyvivio.app.main.market.feature.entity.LivingTeacherVideoArticle
import com.cyvivio.app.main.market.feature.entity.LivingTitle
import com.cyvivio.app.main.market.feature.entity.LivingUploadImage
import com.cyvivio.common.AccountUtil
import com.velvono.common.CallbackAdapter
import com.velvono.common.CallbackAdapter2
import com.velvono.common.IUpdatable
import com.velvono.http.HttpContentParams2
import com.velvono.http.HttpUtils
import com.velvono.http.JSONArrayVolleyResponseAdapter
import com.velvono.http.VolleyCompleteListener
import com.velvono.http.VolleyResponseListener
import com.velvono.util.DateTimeUtils
import com.velvono.util.EncryptUtil
import com.velvono.util.JsonUtil
import com.velvono.util.LogUtils
import java.io.File
import org.json.JSONObject

/**
 * Holds no instance state, so one instance can serve several screens; all shared state lives in
 * the companion object.
 */
class LivingPresenter {

    /**
     * Sends top set to 6 instead of pageNum and pageSize. JSONArrayVolleyResponseAdapter parses
     * the reply, and the CallbackAdapter below passes data, code and msg to the lambda unchanged.
     */
    fun requestLivingTop6(c: Context, function: (data: List<Living>, code: Int, msg: String) -> Unit) {
        val url = APIConfig.getServerPath() + LIVING_LIST
        val params = HttpContentParams2()
        params.put("sessionCode", AccountUtil.getSessionCode(c))
        params.put("top", 6)
        val callback = object : CallbackAdapter<Living>() {
            override fun callback(data: List<Living>, code: Int, msg: String) {
                function.invoke(data, code, msg)
            }
        }
        HttpUtils.post(url, params.build(), object : JSONArrayVolleyResponseAdapter<Living>(callback) {})
    }

    /**
     * Pages through the same endpoint as requestLivingTop6. A teacherId of 0 leaves the teacherId
     * field out, so 0 sends an unfiltered request. Replies are parsed by
     * createVolleyResponseListener.
     */
    fun requestLivingList(c: Context, teacherId: Int, pageNum: Int, pageSize: Int, updatable: IUpdatable<Living>?) {
        val url = APIConfig.getServerPath() + LIVING_LIST
        val params = HttpContentParams2()
        params.put("sessionCode", AccountUtil.getSessionCode(c))
        if (teacherId != 0) {
            params.put("teacherId", teacherId)
        }
        params.put("pageNum", pageNum)
        params.put("pageSize", pageSize)

        HttpUtils.post(url, params.build(), createVolleyResponseListener(updatable))
    }

    /**
     * Uses the same paging and teacherId-of-0 rule as requestLivingList, but parses into
     * LivingTeacherVideoArticle through createVolleyResponseListener2; requestTeacherVideoList
     * differs only in its path constant.
     */
    fun requestTeacherArticleList(c: Context, teacherId: Int, pageNum: Int, pageSize: Int, updatable: IUpdatable<LivingTeacherVideoArticle>?) {
        val url = APIConfig.getServerPath() + LIVING_TEACHER_ARTICLE_LIST
        val params = HttpContentParams2()
        params.put("sessionCode", AccountUtil.getSessionCode(c))
        if (teacherId != 0) {
            params.put("teacherId", teacherId)
        }
        params.put("pageNum", pageNum)
        params.put("pageSize", pageSize)

        HttpUtils.post(url, params.build(), createVolleyResponseListener2(updatable))
    }

    /**
     * Shares its reply parser with requestTeacherArticleList, so both lists reach the same
     * IUpdatable type.
     */
    fun requestTeacherVideoList(c: Context, teacherId: Int, pageNum: Int, pageSize: Int, updatable: IUpdatable<LivingTeacherVideoArticle>?) {
        val url = APIConfig.getServerPath() + LIVING_TEACHER_VIDEO_LIST
        val params = HttpContentParams2()
        params.put("sessionCode", AccountUtil.getSessionCode(c))
        if (teacherId != 0) {
            params.put("teacherId", teacherId)
        }
        params.put("pageNum", pageNum)
        params.put("pageSize", pageSize)

        HttpUtils.post(url, params.build(), createVolleyResponseListener2(updatable))
    }

    /**
     * Always sends bigCoffee as 1 and does no paging. CallbackAdapter2 links the array adapter's
     * callback to the nullable IUpdatable.
     */
    fun requestTeacherList(c: Context, updatable: IUpdatable<LivingTitle>?) {
        val url = APIConfig.getServerPath() + LIVING_TEACHER_LIST
        val params = HttpContentParams2()
        params.put("sessionCode", AccountUtil.getSessionCode(c))
        params.put("bigCoffee", 1)
        val callback = CallbackAdapter2<LivingTitle>(updatable)
        HttpUtils.post(url, params.build(), object : JSONArrayVolleyResponseAdapter<LivingTitle>(callback) {})
    }

    /**
     * Unlike the list methods, teacherId is always sent, even when it is 0. pushTime is sent only
     * when it is nonzero, so 0 requests without a time bound.
     */
    fun requestRecentlyTeacherChatList(c: Context, teacherId: Int, pushTime: Long, updatable: IUpdatable<Living>?) {
        val url = APIConfig.getServerPath() + LIVING_RECENTLY_CHAT_LIST
        val params = HttpContentParams2()
        params.put("sessionCode", AccountUtil.getSessionCode(c))
        params.put("teacherId", teacherId)
        if (pushTime != 0L) {
            params.put("pushTime", pushTime)
        }
        val callback = CallbackAdapter2<Living>(updatable)
        HttpUtils.post(url, params.build(), object : JSONArrayVolleyResponseAdapter<Living>(callback) {})
    }

    /**
     * Parses the reply's list array into Living beans one element at a time. Elements that are not
     * objects, and beans that JsonUtil returns as null, are skipped instead of failing the batch:
     * a list of 5 with one bad entry yields 4 items. An empty result, including a missing list,
     * goes to onUpdateEmptyList. Any exception inside the try block, even one thrown by the
     * updatable's own onUpdateDataList, is also reported as an empty list, with the exception text
     * added after >>. The offset passed to onUpdateDataList is always 0.
     */
    private fun createVolleyResponseListener(updatable: IUpdatable<Living>?): VolleyResponseListener {
        return object : VolleyResponseListener() {
            override fun onSuccessCode(response: JSONObject?) {
                try {
                    val json = response?.optJSONArray("list")
                    // A missing list array leaves json null, so length becomes 0 and the loop does
                    // not run.
                    val length = json?.length() ?: 0
                    val data = arrayListOf<Living>()
                    for (i in 0 until length) {
                        val jsonObject = json?.optJSONObject(i)
                        jsonObject?.let {
                            val live = JsonUtil.jsonToBean(it.toString(), Living::class.java)
                            live?.also {
                                data.add(it)
                            }
                        }
                    }
                    if (data.isEmpty()) {
                        updatable?.onUpdateEmptyList(message)
                    } else {
                        updatable?.onUpdateDataList(data, 0, message)
                    }
                } catch (e: Exception) {
                    updatable?.onUpdateEmptyList(message + ">>" + e)
                }
            }

            /**
             * Server error codes pass to onUpdateError unchanged, with no parsing attempted.
             */
            override fun onErrorCode(code: Int, msg: String?) {
                updatable?.onUpdateError(code, msg)
            }
        }
    }

    /**
     * Same logic as createVolleyResponseListener, typed for LivingTeacherVideoArticle. The
     * skipping, empty-list and exception rules are identical in both, so a change to one needs the
     * same change in the other.
     */
    private fun createVolleyResponseListener2(updatable: IUpdatable<LivingTeacherVideoArticle>?): VolleyResponseListener {
        return object : VolleyResponseListener() {
            override fun onSuccessCode(response: JSONObject?) {
                try {
                    val json = response?.optJSONArray("list")
                    val length = json?.length() ?: 0
                    val data = arrayListOf<LivingTeacherVideoArticle>()
                    for (i in 0 until length) {
                        val jsonObject = json?.optJSONObject(i)
                        jsonObject?.let {
                            val bean = JsonUtil.jsonToBean(it.toString(), LivingTeacherVideoArticle::class.java)
                            bean?.also {
                                data.add(it)
                            }
                        }
                    }
                    if (data.isEmpty()) {
                        updatable?.onUpdateEmptyList(message)
                    } else {
                        updatable?.onUpdateDataList(data, 0, message)
                    }
                } catch (e: Exception) {
                    updatable?.onUpdateEmptyList(message + ">>" + e)
                }
            }

            override fun onErrorCode(code: Int, msg: String?) {
                updatable?.onUpdateError(code, msg)
            }
        }
    }

    /**
     * Uploads one file and reports at most one LivingUploadImage to the lambda. The session code
     * is passed twice, once as a map and once as a list of pairs, and both go to
     * HttpUtils.uploadFile.
     */
    fun uploadFile(context: Context, file: File, result: (List<LivingUploadImage>, code: Int, msg: String) -> Unit) {
        val listener = object : VolleyResponseListener() {
            override fun onSuccessCode(response: JSONObject?) {
                // The whole response object, not a list field, is mapped to LivingUploadImage.
                response?.let {
                    val item = JsonUtil.jsonToBean(it.toString(), LivingUploadImage::class.java)
                    item?.also {
                        result.invoke(arrayListOf(item), code, message)
                        // also is inline, so this return leaves onSuccessCode itself and skips the
                        // fallback call below; without it the lambda would be called twice on
                        // success.
                        return
                    }
                }

                // Reached when the response is null or cannot be mapped; the caller gets an empty
                // list with code 2018 and the listener's message.
                result.invoke(emptyList(), 2018, message)
            }

            override fun onErrorCode(code: Int, msg: String?) {
                // A null msg is replaced with fixed text to satisfy the lambda's non-null String
                // parameter. The failure is logged only after the caller has been notified.
                result.invoke(emptyList(), code, msg ?: "error parse")

                LogUtils.DEBUG.e("直播上传", "code=$code, msg=$msg")
            }
        }

        val sessionCode = AccountUtil.getSessionCode(context)
        val params = mutableMapOf<String, String>("sessionCode" to sessionCode)
        val params2 = mutableListOf<Pair<String, String>>(Pair("sessionCode", sessionCode))

        val url = APIConfig.getServerPath() + LIVING_UPLOAD_IMAGE
        HttpUtils.uploadFile(url, file, params, params2, listener)
    }

    /**
     * Loads one page of a teacher chat room's messages. sendEndTime has no default, so every
     * caller must pass it, but a value of 0 still leaves it out of the request.
     */
    fun requestChatRoomRecord(context: Context,
                              pageNum: Int = 1, pageSize: Int = 20,
                              roomId: Int = 0, showType: Int = 0,
                              sendBeginTime: Long = 0, sendEndTime: Long,
                              updatable: IUpdatable<Living>?) {
        val sessionCode = AccountUtil.getSessionCode(context)
        val customerId = AccountUtil.getCustomerId(context)
        val paramentsV2 = HttpContentParams2()
        paramentsV2.put("sessionCode", sessionCode)
        paramentsV2.put("pageNum", pageNum)
        paramentsV2.put("pageSize", pageSize)
        paramentsV2.put("roomId", roomId)
        paramentsV2.put("showType", showType)
        // A nonzero sendBeginTime is sent under the name updateTime. When it is 0, the request
        // carries showStatis set to 1 instead, so exactly one of the two is always present.
        if (sendBeginTime != 0L) {
            paramentsV2.put("updateTime", sendBeginTime)
        } else {
            paramentsV2.put("showStatis", 1)
        }
        if (sendEndTime != 0L) {
            paramentsV2.put("sendEndTime", sendEndTime)
        }
        val url = APIConfig.getServerPath() + LIVING_CHAT_ROOM_RECORD
        HttpUtils.post(url, paramentsV2.get(), object : VolleyResponseListener() {
            override fun onSuccessCode(response: JSONObject?) {
                try {
                    val json = response?.optJSONArray("list")
                    val length = json?.length() ?: 0
                    val data = arrayListOf<Living>()
                    for (i in 0 until length) {
                        val jsonObject = json?.optJSONObject(i)
                        jsonObject?.let {
                            val bean = JsonUtil.jsonToBean(it.toString(), LivingChat::class.java)
                            bean?.also {
                                // A message counts as the current user's only when its type is 3
                                // and its fromId matches the stored customer id. For example, type
                                // 3 from id 42 while logged in as 42 gives sender 42; any other
                                // combination gives sender 0, replacing whatever value toLiving
                                // produced.
                                val isMine = it.type == 3 && (it.fromId == customerId)
                                val item = it.toLiving()
                                item.sender = if (isMine) customerId else 0
                                data.add(item)
                            }
                        }
                    }
                    if (data.isEmpty()) {
                        updatable?.onUpdateEmptyList(message)
                    } else {
                        updatable?.onUpdateDataList(data, 0, message)
                    }
                } catch (e: Exception) {
                    updatable?.onUpdateEmptyList(message + ">>" + e)
                }
            }

            override fun onErrorCode(code: Int, msg: String?) {
                updatable?.onUpdateError(code, msg)
            }
        })
    }

    /**
     * Posts a chat-room message and reports a local Living built from the current user's profile,
     * not from anything in the reply. A null or empty message or imgs is left out of the request.
     * The message is URL-encoded for the request, while the Living copy keeps the raw text.
     */
    fun requestSendingMessage(context: Context, roomId: Int, message: String? = "",
                              imgs: String? = "",
                              updatable: IUpdatable<Living>?) {
        val sessionCode = AccountUtil.getSessionCode(context)
        val info = AccountUtil.getUserInfo(context)
        // Without stored user info, the copy uses customer id 1 as both author and sender, and the
        // account name as the display name.
        val customerId = info?.customerId ?: 1
        val paramentsV2 = HttpContentParams2()
        paramentsV2.put("sessionCode", sessionCode)
        paramentsV2.put("roomId", roomId)
        if (!message.isNullOrEmpty()) {
            paramentsV2.put("message", EncryptUtil.encodeUrlParam(message))
        }
        if (!imgs.isNullOrEmpty()) {
            paramentsV2.put("imgs", imgs)
        }
        val username = info?.nickName ?: AccountUtil.getAccount(context)
        val userimg = info?.pic ?: ""
        val content = message ?: ""
        val time = DateTimeUtils.getCurrentTime().toString()
        // The whole imgs string becomes the only entry of the list; the list is null when imgs is
        // null or empty.
        val list = if (imgs.isNullOrEmpty()) null else mutableListOf(imgs)
        // Type 3, with the sender set to the user's own id, makes this copy pass the same isMine
        // test the record loaders use when they build the sender.
        val live = Living(customerId, username, content, time, userimg, list, customerId, 3, false)
        val url = APIConfig.getServerPath() + LIVING_SEND_MESSAGE
        HttpUtils.post(url, paramentsV2.get(), object : VolleyResponseListener() {
            override fun onSuccessCode(response: JSONObject?) {
                // this.message is required here because the plain name would resolve to the
                // method's message parameter, not the listener's property.
                updatable?.onUpdateDataList(arrayListOf(live), 0, this.message)
            }

            override fun onErrorCode(code: Int, msg: String?) {
                // On failure the same copy is still delivered, marked with showStatus 2, before
                // onUpdateError is called. The caller therefore receives the failed item first and
                // the error second.
                live.showStatus = 2
                updatable?.onUpdateDataList(arrayListOf(live), 0, msg)
                updatable?.onUpdateError(code, msg)
            }
        })
    }


    /**
     * Same flow as requestChatRoomRecord, but for the customer-service room. It sends no roomId or
     * showType, defaults to a page size of 40, has no showStatis fallback when sendBeginTime is 0,
     * and sendEndTime has a default.
     */
    fun requestCustomerServiceRecord(context: Context,
                                     pageNum: Int = 1, pageSize: Int = 40,
                                     sendBeginTime: Long = 0, sendEndTime: Long = 0,
                                     updatable: IUpdatable<Living>?) {
        val sessionCode = AccountUtil.getSessionCode(context)
        val customerId = AccountUtil.getCustomerId(context)
        val paramentsV2 = HttpContentParams2()
        paramentsV2.put("sessionCode", sessionCode)
        paramentsV2.put("pageNum", pageNum)
        paramentsV2.put("pageSize", pageSize)
        if (sendBeginTime != 0L) {
            paramentsV2.put("updateTime", sendBeginTime)
        }
        if (sendEndTime != 0L) {
            paramentsV2.put("sendEndTime", sendEndTime)
        }
        val url = APIConfig.getServerPath() + LIVING_CUSTOMER_SERVICE_RECORD
        HttpUtils.post(url, paramentsV2.get(), object : VolleyResponseListener() {
            override fun onSuccessCode(response: JSONObject?) {
                try {
                    val json = response?.optJSONArray("list")
                    val length = json?.length() ?: 0
                    val data = arrayListOf<Living>()
                    for (i in 0 until length) {
                        val jsonObject = json?.optJSONObject(i)
                        jsonObject?.also {
                            val item = JsonUtil.jsonToBean(it.toString(), LivingChat::class.java)
                            item?.also {
                                val isMine = it.type == 3 && (it.fromId == customerId)
                                // Built field by field instead of through toLiving, so showStatus,
                                // createTime and id are carried over too. updateTime becomes the
                                // display time string, and the sender follows the same isMine rule
                                // as requestChatRoomRecord.
                                val live = Living(it.fromId, it.name,
                                        it.message,
                                        it.updateTime.toString(),
                                        it.header, it.imgs, if (isMine) customerId else 0, it.type, false,
                                        it.showStatus, it.createTime.toString(), it.id)
                                data.add(live)
                            }
                        }
                    }
                    if (data.isEmpty()) {
                        updatable?.onUpdateEmptyList(message)
                    } else {
                        updatable?.onUpdateDataList(data, 0, message)
                    }
                } catch (e: Exception) {
                    updatable?.onUpdateEmptyList(message + ">>" + e)
                }
            }

            override fun onErrorCode(code: Int, msg: String?) {
                updatable?.onUpdateError(code, msg)
            }
        })
    }

    /**
     * Mirrors requestSendingMessage for customer service, except that no roomId is sent and the
     * message goes into the request as is, without URL encoding.
     */
    fun requestSendingMessageToCustomerService(context: Context, message: String? = "",
                                               imgs: String? = "",
                                               updatable: IUpdatable<Living>?) {
        val sessionCode = AccountUtil.getSessionCode(context)
        val info = AccountUtil.getUserInfo(context)
        val customerId = info?.customerId ?: 1
        val paramentsV2 = HttpContentParams2()
        paramentsV2.put("sessionCode", sessionCode)
        if (!message.isNullOrEmpty()) {
            paramentsV2.put("message", message)
        }
        if (!imgs.isNullOrEmpty()) {
            paramentsV2.put("imgs", imgs)
        }

        val username = info?.nickName ?: AccountUtil.getAccount(context)
        val userimg = info?.pic ?: ""
        val content = message ?: ""
        val time = DateTimeUtils.getCurrentTime().toString()
        val list = if (imgs.isNullOrEmpty()) null else mutableListOf(imgs)
        val live = Living(customerId, username, content, time, userimg, list, customerId, 3, false)
        val url = APIConfig.getServerPath() + LIVING_CUSTOMER_SERVICE_SEND_MSG
        HttpUtils.post(url, paramentsV2.get(), object : VolleyResponseListener() {
            override fun onSuccessCode(response: JSONObject?) {
                updatable?.onUpdateDataList(arrayListOf(live), 0, this.message)
            }

            override fun onErrorCode(code: Int, msg: String?) {
                live.showStatus = 2
                updatable?.onUpdateDataList(arrayListOf(live), 0, msg)
                updatable?.onUpdateError(code, msg)
            }
        })
    }

    /**
     * The reply takes the JSONArrayVolleyResponseAdapter and CallbackAdapter2 path, like
     * requestTeacherList, plus a true flag whose effect is defined in the adapter.
     */
    fun requestLivingCourseList(context: Context, updatable: IUpdatable<LivingFlow>?) {
        val url = APIConfig.getServerPath() + LIVING_COURSE_LIST
        val sessionCode = AccountUtil.getSessionCode(context)
        val paramentsV2 = HttpContentParams2()
        paramentsV2.put("sessionCode", sessionCode)

        HttpUtils.post(url, paramentsV2.get(), object: JSONArrayVolleyResponseAdapter<LivingFlow>(CallbackAdapter2<LivingFlow>(updatable), true) {})
    }


    /**
     * Creates a new LiveClassModel on each call and passes roomId through; no session code,
     * Context or callback is involved here.
     */
    fun requestAddingClickVideoCount(roomId: Int) {
        LiveClassModel().requestAddingClickVideoCount(roomId)
    }

    /**
     * Sends only the session code; no course id is passed, and the reply goes through the same
     * adapter setup as requestLivingCourseList.
     */
    fun requestLivingClassDetail(context: Context, updatable: IUpdatable<LivingClassDetail>?) {
        val url = APIConfig.getServerPath() + LIVING_COURSE_DETAIL
        val sessionCode = AccountUtil.getSessionCode(context)
        val paramentsV2 = HttpContentParams2()
        paramentsV2.put("sessionCode", sessionCode)

        val callback = CallbackAdapter2<LivingClassDetail>(updatable)
        HttpUtils.post(url, paramentsV2.get(), object: JSONArrayVolleyResponseAdapter<LivingClassDetail>(callback, true) {})
    }

    /**
     * Sends classId as id and zanOrNot as flag, both unchanged. It reads the raw reply itself
     * instead of using an array adapter, because the result is a single number.
     */
    fun requestLivingClassZan(context: Context, classId: Int, zanOrNot: String, updatable: IUpdatable<Int>?) {
        val url = APIConfig.getServerPath() + LIVING_COURSE_ZAN
        val sessionCode = AccountUtil.getSessionCode(context)
        val paramentsV2 = HttpContentParams2()
        paramentsV2.put("sessionCode", sessionCode)
        paramentsV2.put("id", classId)
        paramentsV2.put("flag", zanOrNot)

        HttpUtils.post(url, paramentsV2.get(), object: VolleyCompleteListener() {
            override fun onSuccessCode(response: JSONObject?) {
                if (response == null) {
                   updatable?.onUpdateEmptyList("empty data")
                    return
                }
                // code and message are read from the body; optInt returns 0 when code is missing.
                val code = response.optInt("code")
                val message = response.optString("message")
                // isNull is true both for a missing result and for an explicit JSON null, so
                // either case ends in onUpdateEmptyList. Otherwise the result, for example 12,
                // arrives as a one-element list together with the body's code.
                if (response.isNull("result")) {
                    updatable?.onUpdateEmptyList(message)
                } else {
                   val result = response.optInt("result")
                    updatable?.onUpdateDataList(arrayListOf(result), code, message)
                }
            }

            override fun onErrorCode(code: Int, msg: String?) {
               updatable?.onUpdateError(code, msg)
            }
        })
    }


    /**
     * Each path is added to the end of APIConfig.getServerPath(), so each one starts with a slash.
     */
    companion object {

        // 文字直播首页列表
        const val LIVING_LIST = "/shijiservice/textLive/list"
        // 文字直播首页header
        const val LIVING_TEACHER_LIST = "/shijiservice/liveTeacher/list"
        // 最近24小时消息
        const val LIVING_RECENTLY_CHAT_LIST = "/shijiservice/textLive/selectLastDayList"
        /**
         * Used by requestSendingMessage; the chat-room record path below is read by
         * requestChatRoomRecord.
         */
        const val LIVING_SEND_MESSAGE = "/shijiservice/teacherChatRoom/sendMessage"
        const val LIVING_CHAT_ROOM_RECORD = "/shijiservice/teacherChatRoom/getMessagePageList"
        // 视频精彩
        const val LIVING_TEACHER_VIDEO_LIST = "/shijiservice/liveTeacher/videoList"
        // 文章精彩
        const val LIVING_TEACHER_ARTICLE_LIST = "/shijiservice/liveTeacher/articleList"
        // 文字直播上传图片
        const val LIVING_UPLOAD_IMAGE = "/shijiservice/file/upload"
        // 客服聊天记录
        const val LIVING_CUSTOMER_SERVICE_RECORD = "/shijiservice/employeeChatRoom/getMessagePageList"
        // 发送消息给客服
        const val LIVING_CUSTOMER_SERVICE_SEND_MSG = "/shijiservice/employeeChatRoom/sendMessage"

        //课程列表
        const val LIVING_COURSE_LIST = "/shijiservice/liveTeacher/courseList"

        //获取课程详情
        const val LIVING_COURSE_DETAIL = "/shijiservice/course/liveInfo"

        //课程点赞
        const val LIVING_COURSE_ZAN = "/shijiservice/course/updateUpCount"

        // 打开课程
        val LIVING_ROOM287 = "http://203.0.113.10:28081/sj/sjzb/?roomId=287"

        /**
         * Shared by every LivingPresenter for the life of the process. Entries are removed only by
         * clear(), so each stored Bitmap stays referenced until then, and a put with a url already
         * present replaces the old bitmap.
         */
        private val BITMAP_CACHE = mutableMapOf<String, Bitmap>()

        /**
         * Returns null for any url that has not been put since the last clear().
         */
        fun get(url: String) : Bitmap? {
            return BITMAP_CACHE[url]
        }

        fun put(url: String, bitmap: Bitmap) {
            BITMAP_CACHE[url] = bitmap
        }

        fun clear() {
            BITMAP_CACHE.clear()
        }

        /**
         * Compares calendar days as yyyy-MM-dd strings, so two times on the same date match
         * whatever their hours.
         */
        private fun isToday(time: Long): Boolean {
            val today = DateTimeUtils.getTimeBy("yyyy-MM-dd")
            val livingDay = DateTimeUtils.getTime(time, "yyyy-MM-dd")
            return (today == livingDay)
        }

        /**
         * A time earlier today shows as 今天 followed by the hour and minute, for example 今天 09:30.
         * A time on any other day shows month and day first, then the time, and the year is
         * dropped in both cases.
         */
        fun formatTime(time: Long): String {
            return DateTimeUtils.getTime(time, if (isToday(time)) "今天 HH:mm" else "MM-dd HH:mm")
        }

        /**
         * Returns true when currentTime falls in the half-open window from start, inclusive, to
         * end, exclusive. With start 10:00:00 and end 11:00:00 on the same day, 10:00:00 counts as
         * live and 11:00:00 does not. Empty strings return false before any parsing; both strings
         * must use yyyy-MM-dd HH:mm:ss, and currentTime must use the same unit that convert2Time
         * returns.
         */
        fun isLiving(currentTime: Long, startTime: String, endTime: String): Boolean {
            return if (TextUtils.isEmpty(startTime) || TextUtils.isEmpty(endTime)) false
            else {
                val start = DateTimeUtils.convert2Time(startTime, "yyyy-MM-dd HH:mm:ss")
                val end = DateTimeUtils.convert2Time(endTime, "yyyy-MM-dd HH:mm:ss")
                (start <= currentTime && end > currentTime)
            }
        }
    }
}
