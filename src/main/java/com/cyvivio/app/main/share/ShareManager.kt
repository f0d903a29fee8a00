/*
 * Builds a web-link share from a URL, title, description and optional thumbnail, and sends it
 * through Umeng's ShareAction to one platform chosen by a short mode string. All the work happens
 * in the companion share function. Callers pass H5_TYPE as the type, and any other type value does
 * nothing.
 */
package com.cyvivio.app.main.share

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import android.widget.Toast

import com.cyvivio.R
import com.umeng.socialize.ShareAction
import com.umeng.socialize.UMShareListener
import com.umeng.socialize.bean.SHARE_MEDIA
import com.umeng.socialize.media.UMImage
import com.umeng.socialize.media.UMWeb

class ShareManager {
    private var shareListener: UMShareListener? = null

    companion object {

        //H5页面
        const val H5_TYPE = 0

        /**
         * mContext must be an Activity, because it is cast for ShareAction. shareImage defaults to
         * empty, which switches the thumbnail to the launcher icon.
         */
        fun share(mContext: Context, type: Int, mode: String, shareUrl: String, shareTitle: String, shareContont: String, shareImage: String = "") {
            when (type) {
                H5_TYPE -> {
                    val web = UMWeb(shareUrl)
                    web.title = shareTitle
                    web.description = shareContont
                    // An empty image string falls back to the bundled launcher icon; otherwise the
                    // string is passed to UMImage as the image source.
                    if (TextUtils.isEmpty(shareImage)) {
                        web.thumb = UMImage(mContext, R.mipmap.ic_launcher)
                    } else {
                        web.thumb = UMImage(mContext, shareImage)
                    }
                    val activity = mContext as Activity
                    // Each recognised mode sends the same web media, with no callback, to one
                    // SHARE_MEDIA target: for example "wx" goes to WEIXIN and "qywx" to WXWORK.
                    // Any other mode only shows an error toast and shares nothing.
                    when (mode) {
                        "pyq" -> ShareAction(activity).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
                                .withMedia(web)
                                .setCallback(null)
                                .share()
                        "wx" -> ShareAction(activity).setPlatform(SHARE_MEDIA.WEIXIN)
                                .withMedia(web)
                                .setCallback(null)
                                .share()
                        "wb" -> ShareAction(activity).setPlatform(SHARE_MEDIA.SINA)
                                .withMedia(web)
                                .setCallback(null)
                                .share()
                        "qywx" -> ShareAction(activity).setPlatform(SHARE_MEDIA.WXWORK)
                                .withMedia(web)
                                .setCallback(null)
                                .share()
                        else -> Toast.makeText(mContext, "数据错误,暂不支持分享", Toast.LENGTH_SHORT).show()
                    }
                }
                else -> {

                }
            }
        }
    }
}
