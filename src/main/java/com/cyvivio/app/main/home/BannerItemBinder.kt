/*
 * Binds one banner entry to its image view: it returns the image address to load and makes a tap
 * open the entry's link in a web page.
 */
package com.cyvivio.app.main.home

import android.text.TextUtils
import android.widget.ImageView

import com.cyvivio.app.main.user.bean.BannerInfo
import com.cyvivio.app.main.web.activity.WebActivity

class BannerItemBinder(val fragment: HyHomeFragment) : (BannerInfo,
        ImageView) -> String {

    override fun invoke(data: BannerInfo, iv: ImageView): String {
        val url = data.imgWhite
        iv.setOnClickListener {
            // A null or empty link leaves the tap with no effect.
            if (!TextUtils.isEmpty(data.link)) {
                WebActivity.startWebActivity(fragment.context, data.link, "")
            }
        }
        return url
    }
}
