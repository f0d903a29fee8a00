/*
 * Shows an H5 page for the home screen, whose key is passed through create and turned into a URL
 * by AppManager.getH5Url. readBundle stores the key and URL, and onResume loads the page only
 * while url is still empty. initChildLayout adds a transparent spacer above the web content and
 * registers a local "login.success" receiver that rebuilds and reloads the URL; onDestroy
 * unregisters it.
 */
package com.cyvivio.app.main.home

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.ViewGroup

import com.cyvivio.R
import com.cyvivio.app.base.AbsWebFragment
import com.cyvivio.common.BroadcastRegister
import com.cyvivio.common.Constant
import com.cyvivio.util.AppManager
import com.velvono.util.LogUtils
import com.velvono.util.UIUtils

class HomeWebFragment:AbsWebFragment() {
    companion object {
        fun create(urlKey:String):HomeWebFragment{
            val fragment = HomeWebFragment()
            val bundle = Bundle()
            bundle.putString("arg",urlKey)
            fragment.arguments = bundle
            return fragment
        }
    }

    private var urlKey = ""
    private var mRegister:BroadcastRegister? = null
    override fun initChildData() {}

    override fun readBundle(bundle: Bundle?) {
        bundle?.let {
            // A missing argument leaves the key empty.
            urlKey = it.getString("arg", "")
            url = AppManager.getH5Url(urlKey)
        }
    }

    override fun initChildLayout() {
        webRootLayout?.let {
            val topView = View(it.context)
            topView.setBackgroundColor(Color.TRANSPARENT)
            val color = it.resources.getDimension(R.dimen.status_height).toInt()
            // The spacer's height is the larger of the status_height dimension and
            // Constant.iNotchHeight; for example, 24 and 32 give 32.
            val mHeight = Math.max(color, Constant.iNotchHeight)
            topView.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mHeight)
            // Index 0 places the spacer above all existing children.
            it.addView(
                topView, 0
            )
            // Only the "vipConsultation" key shows the title bar; the !! throws if these views are
            // null.
            if(urlKey == "vipConsultation"){
                webTitleLayout!!.visibility = View.VISIBLE
                tv_center_title!!.text = UIUtils.getString(mActivity, R.string.nav_menu_vip)
            }
        }
        mRegister = BroadcastRegister.registerLocal(context,object: BroadcastRegister.Callback{
            override fun onReceive(context: Context?, intent: Intent) {
                when (intent.action) {
                    "login.success" -> {
                        // The URL is resolved again from the same key after login and then
                        // reloaded.
                        url = AppManager.getH5Url(urlKey)
                        loadUrl(url)
                    }
                }
            }
        }, "login.success")
    }

    override fun onResume() {
        super.onResume()
        // Loads the page only when readBundle did not leave a URL behind.
        if(url == ""){
            url = AppManager.getH5Url(urlKey)
            LogUtils.DEBUG.e("home_web", "url=$url")
            loadUrl(url)
        }
    }

    override fun onPause() {
        super.onPause()
        UIUtils.hideSoftKeyboard(requireActivity())
    }

    override fun onDestroy() {
        super.onDestroy()
        // Undoes the registration made in initChildLayout; the safe call covers the case where
        // that method never ran.
        mRegister?.unregisterLocal()
    }
}
