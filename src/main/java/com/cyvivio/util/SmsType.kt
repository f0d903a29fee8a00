/*
 * SMS code purposes, each with an index and a type string.
 */
package com.cyvivio.util

/**
 * 验证码类型
 */
enum class SmsType(val index: Int, val type: String) {
    REGISTER(0,"reg"),//注册
    RESET_PWD(1,"res"), //重置密码
    AWARD(2,"award"),
    LOGIN(3,"login"),//登录
    /**
     * RESET_PWD, MODIFY_PWD and FORGET_PWD share "res"; only index tells them apart.
     */
    MODIFY_PWD(4,"res"), //修改密码
    FORGET_PWD(5,"res"), //忘记密码
    CHANGE_MOBILE(6,"change"), //更改绑定手机号
    PAY_PWD(7,"payPwd"), //修改支付密码
}
