/*
 * Web page activity built on LiveClassWebActivity that hides the title layout, logs each loaded
 * URL, closes itself on a "back" command and keeps dark status bar text. Its companion starts it
 * with a URL carrying the notch height as a statusHeight query parameter.
 */
package com.cyvivio.app.main.web.activity

import android.content.Context
import android.text.TextUtils
import android.view.View

import com.cyvivio.app.main.web.bean.CommandBean
import com.cyvivio.common.Constant
import com.velvono.util.LogUtils
import com.velvono.util.UIUtils
import com.github.lzyzsd.jsbridge.CallBackFunction

open class BarrichClassWebActivity:LiveClassWebActivity() {
    override fun initData() {
        super.initData()
        mTitleLayout.visibility = View.GONE
    }
    override fun loadUrl(url: String) {
        val newUrl = url
        LogUtils.DEBUG.d("BarrichClass", "newUrl=$newUrl")
        super.loadUrl(newUrl )
    }

    override fun receiveCommand(cmdType: Int, bean: CommandBean?, function: CallBackFunction?): Boolean {
        val receiveCommand = super.receiveCommand(cmdType, bean, function)
        val content = bean?.content
        // Runs after the parent has handled the command, and the parent's result is still
        // returned.
        if (cmdType == 0 && TextUtils.equals("back", content)) {
            finish()
        }
        return receiveCommand
    }
    override fun usingWhiteFontOnStatus(): Boolean {
        return false
    }
    companion object {

        fun startBarrichClassWebActivity(context: Context,url:String) {
            LiveClassWebActivity.startActivity(context, "", newUrl(context, url), "", false,  true,BarrichClassWebActivity::class.java)
        }

        fun newUrl(context: Context, url: String): String {
            val statusHeight = UIUtils.px2dp(context, (Constant.iNotchHeight2 ).toFloat())
            // Picks & or ? by whether the URL already has a query, e.g. "page?id=1" becomes
            // "page?id=1&statusHeight=...px".
            val schema =url+if (url.contains("?")) "&" else "?"
            return "$schema" + "statusHeight=" + statusHeight + "px"
        }
    }
}
