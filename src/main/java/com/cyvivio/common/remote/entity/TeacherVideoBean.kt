/*
 * Wraps one page of LiveBean entries with its paging counters, which are all 0 when absent.
 */
package com.cyvivio.common.remote.entity

import com.google.gson.annotations.SerializedName

/**
 * Unlike the counters, list defaults to null rather than empty, so callers must handle null before
 * iterating.
 */
data class TeacherVideoBean(
        @SerializedName("total")
        val total: Int = 0,
        @SerializedName("pageSize")
        val pageSize: Int = 0,
        @SerializedName("pageIndex")
        val pageIndex: Int = 0,
        @SerializedName("totalPage")
        val totalPage: Int = 0,
        @SerializedName("list")
        val list: MutableList<LiveBean>? = null
)
