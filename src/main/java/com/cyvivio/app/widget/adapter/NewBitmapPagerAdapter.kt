/*
 * Builds pager pages that each show one image for an item of the data list, inside a frame with
 * horizontal padding. createItemView and doUpdateItemView both resolve the item's URL through
 * getUrl and hand it to doUpdateView. doUpdateView sizes the image view, then either scales a
 * bitmap held in the in-memory map or passes the URL to the image loader. Scaling runs in a post
 * on the view, so the measured width is known; the bitmap is scaled to cover the target box and
 * its centre is cut out.
 */
package com.cyvivio.app.widget.adapter

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Matrix
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import com.cyvivio.app.widget.RoundCornerImageView
import com.velvono.util.ImageUtils
import com.velvono.util.LogUtils
import com.velvono.util.UIUtils

/**
 * @ClassName NewBitmapPagerAdapter
 */
open class NewBitmapPagerAdapter<T>(
    override var context: Context,
    var radius: Int = 0,
    var imageWidth: Int,
    var imageHeight: Int,
    var getUrl: (T, ImageView) -> String
) : NewViewPagerAdapter<T>(context) {
    /**
     * Bitmaps keyed by URL; reads and writes go through the synchronized get and put.
     */
    private val mBitmapHashMap: MutableMap<String, Bitmap> = mutableMapOf()
    private var defaultImageSource = 0

    override fun createItemView(position: Int): View {
        val item = mDataList[position]
        val riv = RoundCornerImageView(context)
        // Gives 12dp of left and right padding around the image.
        val margin = UIUtils.dp2px(context, 12f)
        riv.apply {
            scaleType = ImageView.ScaleType.FIT_XY
            setRadius(this@NewBitmapPagerAdapter.radius)
            doUpdateView(getUrl(item, this), this)
        }

        //再加个FrameLayout
        return FrameLayout(context).apply {
            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT)
            setPadding(margin, 0, margin, 0)
            addView(riv)
        }
    }

    /**
     * A cached page is bound again to the item now at its position, which replace may have
     * changed.
     */
    override fun doUpdateItemView(view: View, position: Int) {
        // Relies on the image view being the frame's only child, as built in createItemView.
        val riv = (view as FrameLayout).getChildAt(0) as ImageView
        doUpdateView(getUrl(mDataList[position], riv), riv)
    }

    private fun doUpdateView(url: String, iv: ImageView) {
        // A zero width or height means the image fills the frame's width with wrapped height;
        // otherwise the view gets the fixed size and crops to fill it.
        if (imageWidth == 0 || imageHeight == 0) {
            iv.layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT)
        } else {
            iv.layoutParams = FrameLayout.LayoutParams(imageWidth, imageHeight)
            iv.scaleType = ImageView.ScaleType.CENTER_CROP
        }

        val bitmap = getBitmap(url)
        if (null != bitmap) {
            setViewWidthHeight(iv, bitmap)
        } else {
            ImageUtils.displayNormalImage(context, url, iv)
        }
    }

    private fun setViewWidthHeight(iv: ImageView, bitmap: Bitmap) {
        // Posted so that measuredWidth is read after layout; a bitmap with a zero side is skipped
        // before the ratio would divide by zero.
        iv.post {
            if (bitmap.height == 0 || bitmap.width == 0) {
                return@post
            }
            val whRate = bitmap.width * 1.0f / bitmap.height

            LogUtils.DEBUG.d("NewBitmapPagerAdapter", "whRate=$whRate, ivWidth=${iv.measuredWidth}, bitmap[w=${bitmap.width}, h=${bitmap.height}]")
            // Without a fixed imageHeight, the crop height defaults to 200dp.
            var scaleBitmap = cropBitmap(bitmap, iv.measuredWidth)
            if(0 != imageHeight){
                scaleBitmap = cropBitmap(bitmap, iv.measuredWidth, imageHeight)
            }
            iv.setImageBitmap(scaleBitmap)
            LogUtils.DEBUG.d("NewBitmapPagerAdapter", "scaleBitmap[w=${scaleBitmap.width}, h=${scaleBitmap.height}]")
        }
    }

    private fun cropBitmap(
        origin: Bitmap,
        newWidth: Int,
        newHeight: Int = UIUtils.dp2px(context, 200f)
    ): Bitmap {
        val height = origin.height
        val width = origin.width
        // A square bitmap already at the target width is returned unchanged, as is any request
        // with a non-positive width.
        if (width == height && width == newWidth) {
            return origin
        }

        if (newWidth <= 0) {
            return origin
        }

        // The larger ratio makes the scaled bitmap cover both target sides, so the centred crop
        // fits. For example, 400x300 into 200x200 scales by max(0.5, 0.667), giving about 267x200,
        // with crop offsets 33 and 0.
        val ratio = Math.max(newWidth.toFloat() / width, newHeight.toFloat() / height)
        val matrix = Matrix()
        matrix.setScale(ratio, ratio)
        val bitmap = Bitmap.createBitmap(origin, 0, 0, width, height, matrix, false)

        return Bitmap.createBitmap(
            bitmap,
            (bitmap.width - newWidth) / 2,
            (bitmap.height - newHeight) / 2,
            newWidth,
            newHeight
        )
    }

    private fun getBitmap(url: String): Bitmap? {
        return get(url)
    }

    @Synchronized
    private fun put(url: String, bitmap: Bitmap) {
        mBitmapHashMap[url] = bitmap
    }

    @Synchronized
    private fun get(url: String): Bitmap? {
        return mBitmapHashMap[url]
    }

    fun setDefaultImageSource(defImageSource: Int) {
        defaultImageSource = defImageSource
    }

    override fun needViewCache() = true
}
