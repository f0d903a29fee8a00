/*
 * Uploads one file to LIVING_UPLOAD_IMAGE on the server path from ServerManager, sending the
 * stored session code, and reports the outcome through the result callback. On success the
 * response JSON is parsed into one LivingUploadImage, and the callback gets a list holding that
 * item or an empty list.
 */
package com.cyvivio.app.main.web.model

import android.content.Context
import com.cyvivio.app.main.market.feature.entity.LivingUploadImage
import com.cyvivio.common.AccountUtil
import com.cyvivio.util.ServerManager
import com.velvono.http.HttpUtils
import com.velvono.http.VolleyResponseListener
import com.velvono.util.JsonUtil
import com.velvono.util.LogUtils
import org.json.JSONObject
import java.io.File

class WebUploadFileModel {


    fun uploadFile(context: Context, file: File,
                   result: (data: List<LivingUploadImage>, code: Int?, message: String) -> Unit) {
        val sessionCode = AccountUtil.getSessionCode(context)
        // The session code is sent twice, once as a form parameter and once as a request header.
        val params = mutableMapOf("sessionCode" to sessionCode)
        val headParams = mutableListOf(android.util.Pair("sessionCode", sessionCode))

        HttpUtils.uploadFile(ServerManager.getServerPath() + LIVING_UPLOAD_IMAGE, file, params,
            headParams, object : VolleyResponseListener() {
                override fun onErrorCode(code: Int, msg: String?) {
                    // On error the callback gets an empty list and the error code, and a null
                    // message becomes "error parse".
                    result(emptyList(), code, msg ?: "error parse")

                    LogUtils.DEBUG.e("直播上传","code=$code, msg=$msg")
                }

                override fun onSuccessCode(response: JSONObject?) {
                    // A null response and a JSON parse that returns null both end in an empty
                    // list.
                    val data = response?.let {
                        JsonUtil.jsonToBean(it.toString(), LivingUploadImage::class.java)
                    }
                    val list: List<LivingUploadImage> = if (data != null) {
                        arrayListOf(data)
                    } else {
                        emptyList()
                    }
                    // 解析失败时固定返回 2018
                    val c: Int? = if (data != null) code else 2018

                    result(list, c, message)
                }
            })
    }


    companion object {

        const val LIVING_UPLOAD_IMAGE = "/investment-adviser/file/upload"

    }

}
