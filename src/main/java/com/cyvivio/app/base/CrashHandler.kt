/*
 * Process-wide uncaught-exception handler that logs the crash and then passes it to whatever
 * handler was installed before it.
 */
package com.cyvivio.app.base

import com.velvono.util.LogUtils

/**
 * 未捕获异常处理：记录日志后交回系统原有的处理器。
 */
object CrashHandler : Thread.UncaughtExceptionHandler {
    private var mDefaultHandler: Thread.UncaughtExceptionHandler? = null

    fun init() {
        val current = Thread.getDefaultUncaughtExceptionHandler()
        // Repeated init does nothing, so the saved previous handler is never this object itself.
        if (current === this) return
        mDefaultHandler = current
        Thread.setDefaultUncaughtExceptionHandler(this)
    }

    override fun uncaughtException(t: Thread, e: Throwable) {
        LogUtils.ERROR.e("CrashHandler", "程序异常退出，线程：${t.name}", e)
        mDefaultHandler?.uncaughtException(t, e)
    }
}
