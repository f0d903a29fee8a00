package com.cyvivio.app.main.web.bean

/**
 * 权限
 */
data class JsPermission (
        /**权限码*/
        var funCode: String,
        /**权限状态*/
        var code: Int = 0)
