/*
 * Describes one product parsed by Gson, each property bound to a JSON key by @SerializedName, so
 * Kotlin names can change without changing the wire format.
 */
package com.cyvivio.common.remote.entity

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin also generates a no-argument constructor, and keys
 * missing from the JSON stay at 0 or empty.
 */
data class Product(
        @SerializedName("id")
        val id: Int = 0,
        @SerializedName("productName")
        val productName: String = "",
        @SerializedName("brief")
        val brief: String = "",
        @SerializedName("productImgPath")
        val productImgPath: String = "",
        @SerializedName("tagName")
        val tagName: String = "",
        @SerializedName("content")
        val content: String = "",
        @SerializedName("path")
        val path: String = "",
        @SerializedName("detailsImgPath")
        val detailsImgPath:String = "",
        @SerializedName("agreementFileName")
        val agreementFileName:String = "",
        @SerializedName("agreementFilePath")
        val agreementFilePath: String ="",
        @SerializedName("effectStatus")
        val effectStatus: String =""
)
