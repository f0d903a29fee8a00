/*
 * Keeps a bounded, oldest-first list of activity hash-code strings. Adding past maxSize evicts the
 * oldest entry so that activity can be finished. doOnReceive finishes an activity when a broadcast
 * names its hashCode().
 */
package com.cyvivio.common

import android.content.Intent
import android.text.TextUtils
import com.cyvivio.app.base.BaseActivity
import com.velvono.util.LogUtils
import com.velvono.util.NumberUtils

class HashCodeHelper(mMaxSize: Int) {

    var maxSize: Int = 0
    private val hashCodeList = mutableListOf<String>()

    init {
        maxSize = mMaxSize
    }

    /**
     *
     * @param code
     * @return 返回超出最大值后被移除的hashcode值
     */
    @Synchronized
    fun add(code: String): String? {
        var remove: String? = null
        // A maxSize of 0 or less means no limit. For example, with maxSize 3 and [a,b,c], add(d)
        // removes and returns a.
        if (hashCodeList.size == maxSize && maxSize > 0) {
            remove = hashCodeList.removeAt(0)
        }
        hashCodeList.add(code)
        return remove
    }

    fun add(code: String, context: BaseActivity?) {
        val remove = add(code)
        context?.finishActivityByHashCode(remove)
    }

    @Synchronized
    fun remove(code: String): Boolean {
        return hashCodeList.remove(code)
    }

    fun doOnReceive(activity: BaseActivity, intent: Intent) {
        if (TextUtils.equals(intent.action, "action.FINISH_ACTIVITY_WITH_HASHCODE")) {
            val what = intent.getStringExtra("what")
            // The "what" string is parsed with NumberUtils.toInt and compared with this activity's
            // own hashCode().
            if (NumberUtils.toInt(what) == activity.hashCode()) {
                activity.finish()
                LogUtils.DEBUG.d("HashCodeHelper", "删除当前页面的hashCode=$what")
            }
        }
    }
}
