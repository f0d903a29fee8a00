/*
 * Gson model of an article record whose content arrives as a JSON object or a plain string. Three
 * getters recompute on every read: two prefix a map's relative url with different hosts, and one
 * reads its extension.
 */
package com.cyvivio.common.remote.entity

import com.cyvivio.util.ServerManager
import com.google.gson.annotations.SerializedName

data class ArticleIntegrate(
    @SerializedName("id")
    val id: Int = 0,
    @SerializedName("updated_at")
    val updatedTime: String = "",
    @SerializedName("source")
    val source: String = "",
    @SerializedName("title")
    val title: String = "",
    @SerializedName("collection_name")
    val key: String = "",
    val content: Any? = null,
    val content_2: String? = null
) {
    companion object {
        /**
         * Host used only by pdfContent; contentUrl uses the ServerManager base instead.
         */
        const val PREFIX_FILE_URL = "http://files.example:8090/"
    }

    // A map content holds a relative "url"; a leading slash is dropped before prefixing the host
    val contentUrl: String
        get() {
            // Gson reads an untyped JSON object as a Map and a JSON string as a String, hence
            // these checks.
            return when (content) {
                is Map<*, *> -> {
                    // A map without a string "url" makes this cast throw; "/docs/a.pdf" becomes
                    // the base followed by "docs/a.pdf".
                    var s = content["url"] as String
                    "${ServerManager.unifyAuthUrl}${if(s.startsWith("/")) {
                        s.substring(1)
                    } else {
                        s
                    }}"

                }
                is String -> {
                    // String content is returned unchanged, with no host prefix.
                    content
                }
                else -> {
                    ""
                }
            }
        }

    val pdfContent: String
        get() {
            return when (content) {
                is Map<*, *> -> {
                    var s = content["url"] as String
                    "$PREFIX_FILE_URL${if(s.startsWith("/")) {
                        s.substring(1)
                    } else {
                        s
                    }}"
                }
                is String -> {
                    content
                }
                else -> {
                    ""
                }
            }
        }

    val extContent: String
        get() {
            return when (content) {
                is Map<*, *> -> {
                    // The cast fails if the map has no string "ext" entry.
                    content["ext"] as String
                }
                is String -> {
                    // For string content the whole string is returned, not a parsed extension.
                    content
                }
                else -> {
                    ""
                }
            }
        }
}
