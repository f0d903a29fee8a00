/*
 * Carries a page function name and its params, typed by T, for the app to send.
 */
package com.cyvivio.app.main.web.bean

/**
 * A call from the app into the page: the page's "executeJS" handler runs the function name with
 * params.
 */
class JsCallBean<T> {
    var name: String? = null
    var params: T? = null
}
