/*
 * Loops in the background, polling every 100 ms, and calls request(0, 0) whenever the 10-second
 * DelayInterval has passed, until onDestroy sets isStop.
 */
package com.cyvivio.app.main.home

import com.velvono.util.DelayInterval
import com.velvono.util.LogUtils
import com.velvono.util.ThreadUtils

class HomeRefreshThread(var isStop: Boolean = false, var request: (page: Int, time: Long) -> Unit) : Thread() {
    private val delayInterval = DelayInterval(10 * 1000L) //10s

    override fun run() {
        while (!isStop) {
            if (delayInterval.beyond()) {
                request.invoke(0, 0)
                LogUtils.DEBUG.d(name, name + "正在定时刷新...")
            }
            ThreadUtils.sleep(100)
        }
    }

    fun onDestroy() {
        isStop = true
    }
}
