/*
 * Shows chat images in a grid and loads bitmaps and avatars from a cache read and written through
 * LivingPresenter.get and put, falling back to BitmapLoader on a miss. showChatImages sizes the
 * RecyclerView and picks 1 to 3 columns from the image count. It then binds an adapter whose rows
 * load each non-empty URL and whose clicks open the full-screen viewer at that index. Download
 * callbacks hand view updates to the given handler.
 */
package com.cyvivio.app.main.market.feature.adapter

import android.content.Context
import android.graphics.Bitmap
import android.os.Handler
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.cyvivio.R
import com.cyvivio.app.base.MoreImagesShownActivity
import com.cyvivio.app.base.recycler.AbsRecyclerAdapterKt
import com.cyvivio.app.main.market.feature.presenter.LivingPresenter
import com.cyvivio.app.widget.RoundCornerImageView
import com.velvono.util.BitmapLoader
import com.velvono.util.ImageUtils
import com.velvono.util.UIUtils

class ChatImageDownload(var context: Context,
                        var handler: Handler) {

    fun showChatImages(images: List<String>, recyclerView: RecyclerView, maxWidth: Float = 120f){
        if (images.isEmpty()) return

        // At most three columns; a single image gets a fixed width
        val spanCount: Int = if(images.size > 2) {3} else {images.size}
        // The RecyclerView's original layout width is saved in its tag on the first call. A later
        // call with three or more images can then restore it, even after an earlier call set a
        // fixed or wrap-content width. For example, 5 images give 3 columns at the saved width, 2
        // images wrap content, and 1 image is maxWidth dp wide, 120 by default.
        val layoutWidth = recyclerView.getTag(R.id.living_chat_iv_id) as? Int
                ?: recyclerView.layoutParams.width.also { recyclerView.setTag(R.id.living_chat_iv_id, it) }
        if (spanCount >= 3) {
            recyclerView.layoutParams.width = layoutWidth
        }
        if (spanCount < 3){
            if (spanCount == 1) {
                recyclerView.layoutParams.width = UIUtils.dp2px(context, maxWidth)
            } else {
                recyclerView.layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT
            }
        }
        recyclerView.layoutManager = GridLayoutManager(context, spanCount)
        recyclerView.isNestedScrollingEnabled = false
        val adapter = object : AbsRecyclerAdapterKt<String>(
                context,
                R.layout.item_living_chat_iv,
                images.toMutableList(),
                { v, data, idx ->
                    val iv_liveing_chat_item = v.findViewById<ImageView>(R.id.living_chat_iv_id)
                    if (data.length > 0) {
                        download(iv_liveing_chat_item, data)
                    }
                }

        ){

        }
        adapter.setOnItemClickListener{ parent, view, position, id ->
            val list = ArrayList<String>(images.size)
            list.addAll(images)
            MoreImagesShownActivity.start(context, list, position)
        }
        recyclerView.adapter = adapter
    }

    fun downloadHead(iv: RoundCornerImageView, url: String) {
        val bitmap = LivingPresenter.get(url)
        if (bitmap == null) {
            BitmapLoader.downloadImage(url, object : BitmapLoader.HttpImageResponseAdapter() {
                override fun onSuccess(tmpUrl: String?, newBitmap: Bitmap?) {
                    if (newBitmap != null) {
                        // Caching and setting the avatar both run inside the posted Runnable; a
                        // null bitmap leaves the view unchanged.
                        handler.post(Runnable { LivingPresenter.put(tmpUrl!!, newBitmap)
                            iv.setImageBitmap(newBitmap) })
                    }
                }
            })
        } else {
            iv.setImageBitmap(bitmap)
        }
    }

    private fun download(iv: ImageView, url: String) {
        val bitmap = LivingPresenter.get(url)
        if (bitmap == null) {
            BitmapLoader.downloadImage(url, false, object : BitmapLoader.HttpImageResponseAdapter() {
                override fun onSuccess(tmpUrl: String?, newBitmap: Bitmap?) {
                    if (newBitmap != null) {
                        // Unlike downloadHead, the bitmap is cached directly in the callback, and
                        // only the display step is posted to the handler.
                        LivingPresenter.put(tmpUrl!!, newBitmap)
                        handler.post(Runnable { ImageUtils.displayNormalImage(context, newBitmap, iv) })
                    }
                }
            })
        } else {
            ImageUtils.displayNormalImage(context, bitmap, iv)
        }
    }
}
