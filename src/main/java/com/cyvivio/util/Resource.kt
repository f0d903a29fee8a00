/*
 * Wraps an API reply in a Status, a code, a payload and a message. Gson fills code, data and
 * message from the JSON keys code, result and message, and the companion builders set the status.
 */
package com.cyvivio.util

import com.google.gson.annotations.SerializedName

/**
 * API响应通用Json
 * SerializedName来指定Json对应的名字
 */
data class Resource<T>(val status: Status,
                            @SerializedName(value = "code") val code: Int = 0,
                            @SerializedName(value = "result") val data: T,
                            @SerializedName(value = "message") val message: String?) {

    companion object {
        fun <T> success(code: Int =0, data: T,msg:String=""): Resource<T> {
            return Resource(Status.SUCCESS, code,data, msg)
        }

        /**
         * error returns Resource<T?>, so its data may be null; its code defaults to -1, while
         * success defaults to 0 and loading always uses 0.
         */
        fun <T> error(code:Int = -1,msg: String, data: T? = null): Resource<T?> {
            return Resource(Status.ERROR,code, data, msg)
        }

        fun <T> loading(data: T): Resource<T> {
            return Resource(Status.LOADING,0, data,null)
        }
    }
}
