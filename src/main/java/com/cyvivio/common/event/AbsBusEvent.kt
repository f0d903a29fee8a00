package com.cyvivio.common.event

/**
 * APP内事件总线载体
 */
open class AbsBusEvent(open var type : Int = 0, open var what : Int = 0, open var obj : Any? = null)
