/*
 * Holds a user's ids, mobile, nickname, session code and login flag; login is false until it is
 * set.
 */
package com.cyvivio.app.main.web.bean

/**
 * The signed-in user as a page sees it ("updateUserInfo").
 */
class JsUserInfoBean {
    var userId: String? = null
    var mobile: String? = null
    var nickName: String? = null
    var login: Boolean = false
    var orgCode: String? = null
    var sessionCode: String? = null
}
