/*
 * Puts a downloaded bitmap into the live image view on the activity's UI thread. Errors, a null
 * bitmap and a fragment with no activity all leave the view unchanged.
 */
package com.cyvivio.app.main.home

import android.graphics.Bitmap
import android.widget.ImageView

import com.velvono.util.BitmapLoader

class LiveImageLoadCallback constructor(
    val fragment: HyHomeFragment,
    val liveImgView: ImageView
) : BitmapLoader.HttpImageResponseAdapter() {

    override fun onError(description: String, e: Throwable) {
    }

    override fun onSuccess(url: String, bitmap: Bitmap?) {
        bitmap?.let {
            fragment.activity?.runOnUiThread {
                liveImgView.setImageBitmap(it)
            }
        }
    }

}
