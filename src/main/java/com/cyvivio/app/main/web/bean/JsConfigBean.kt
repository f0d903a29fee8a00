/*
 * Holds the theme, language, font size and rising colour; font_size is 0 until it is set.
 */
package com.cyvivio.app.main.web.bean

/**
 * The user's settings that a page asks for with "getUserConfiguration".
 */
class JsConfigBean {
    /** 'light', 'dark' or 'red' */
    var theme: String? = null
    var language: String? = null
    var font_size: Int = 0
    /** which colour means rising */
    var raise: String? = null
}
