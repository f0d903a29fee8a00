/*
 * Lazily inflates a single view through subclass hooks and reports each time it is displayed,
 * without using the fragment system. build() inflates once, then calls onViewCreated with the
 * Bundle given earlier to setArgument, then initData, and then onViewShown. Posting and toasts go
 * through a Handler on the main looper, so they run on the UI thread whatever thread calls them.
 */
package com.cyvivio.app.base

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

abstract class AbstractViewProvider(
    val context: Context,// 当前Activity的Context
    val parentView: ViewGroup?// 父布局。有些需要外层的布局做一些事情。
) : KeyManager {
    private val masterHandler = Handler(Looper.getMainLooper())
    val handler: Handler
        get() = masterHandler

    private var rootView: View? = null
    val view: View?
        get() = rootView

    private var argument: Bundle? = null

    /**
     * Becomes true after the first non-null view is built, and removeView does not reset it.
     */
    var isInitDone = false
        private set


    fun setArgument(argument: Bundle?) {
        this.argument = argument
    }

    protected open fun initData() {

    }

    /**
     * 创建当前provider的view
     */
    protected abstract fun onCreateView(inflater: LayoutInflater): View?


    /**
     * 对已经创建的View进入初始化和为View中元素进行布局（非必须）
     */
    protected abstract fun onViewCreated(view: View, bundle: Bundle?)

    /**
     * 外部通知刷新View
     */
    open fun refreshView(event: Any?) {

    }

    /**
     * 准备刷新View前请求数据
     */
    open fun request() {

    }

    /**
     * 通知当前provider真正显示了
     *
     */
    protected open fun onViewShown() {
    }

    /**
     * 将当前View从父布局中移除
     */
    fun removeView() {
        // The view is detached only when its parent is a ViewGroup. Clearing rootView afterwards
        // makes the next build() inflate a fresh view.
        rootView?.parent?.let { parent ->
            if (parent is ViewGroup) {
                parent.removeView(rootView)
            }
        }

        rootView = null
    }

    fun build(): View? {
        // Inflation happens only on the first call or after removeView. Later calls reuse the
        // cached view but still fire onViewShown.
        if (rootView == null) {
            val inflater = LayoutInflater.from(context)
            val view = onCreateView(inflater)

            if (view != null) {
                // onViewCreated runs before rootView is assigned, so the view getter still returns
                // null inside it.
                onViewCreated(view, argument)
                rootView = view
                isInitDone = true

                //inited完成的通知
                initData()
            } else {
                rootView = null
                Log.e(
                    AbstractViewProvider::class.java.simpleName,
                    "${AbstractViewProvider::class.java.simpleName} provide a null view!"
                )
            }
        }

        // This runs even when onCreateView returned null, so subclasses must handle a missing view
        // here.
        onViewShown()

        return rootView
    }

    open fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

    }


    fun setDisplayView() {
        onViewShown()
    }

    fun post(runnable: Runnable) {
        masterHandler.post(runnable)
    }

    fun post(delay: Long, runnable: Runnable) {
        masterHandler.postDelayed(runnable, delay)
    }

    /**
     * The toast is posted instead of shown directly, so callers that are not on the main thread
     * can use it.
     */
    fun toast(msg: String) {
        post(object : Runnable {
            override fun run() {
                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()
            }
        })
    }

    fun toast(msgId: Int) {
        post(object : Runnable {
            override fun run() {
                Toast.makeText(context, msgId, Toast.LENGTH_SHORT).show()
            }
        })
    }
}
