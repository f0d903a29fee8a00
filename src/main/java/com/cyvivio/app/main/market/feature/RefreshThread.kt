/*
 * A background thread that repeatedly calls a supplied request with a room id and push time. It
 * fires only while both values are non-zero and the owning fragment has not marked it as skipped.
 * The owner controls it through resetPushTime, onFragmentShown, onFragmentHidden and onDestroy.
 */
package com.cyvivio.app.main.market.feature

import com.velvono.util.DelayInterval
import com.velvono.util.LogUtils
import com.velvono.util.ThreadUtils

class RefreshThread(name: String,
                         roomId: Int = 0,
                         pushTime:Long = 0L,
                         isStop: Boolean = false,
                         skip:Boolean = false,
                         request: (Int, Long) -> Unit
) : Thread(name) {

    var roomId = roomId
    var pushTime = pushTime
    var isStop = isStop
    var skip = skip
    /**
     * Sets the minimum gap between two request calls.
     */
    private val delayInterval = DelayInterval(3*1000L)
    var request:(Int,Long)->Unit = request

    // Polls every 100 ms and fires the request at most once per interval while not skipped.
    override fun run() {
        while (!isStop) {
            // A zero pushTime, as set by resetPushTime, or a zero roomId pauses the firing without
            // ending the loop.
            if (pushTime != 0L && roomId != 0) {
                if (delayInterval.beyond()) {
                    if (skip == false) {
                        request.invoke(roomId,pushTime)
                        LogUtils.DEBUG.d(name, "$name" + "正在定时刷新...")
                    }
                }
            }
            ThreadUtils.sleep(100L)
        }
    }

    fun resetPushTime() {
        // Pauses refreshing until the owner sets a new non-zero pushTime.
        pushTime = 0L
    }

    fun onFragmentShown() {
        skip = false
    }

    fun onFragmentHidden() {
        skip = true
    }

    fun onDestroy() {
        // The loop sees the flag on its next check, so the thread ends within about one sleep of
        // 100 ms.
        isStop = true
    }
}
