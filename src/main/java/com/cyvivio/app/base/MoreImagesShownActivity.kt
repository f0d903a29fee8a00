/*
 * Shows a swipeable full-screen viewer for a list of image URLs. start packs the list and a
 * clamped starting position into the Intent, and readBundle unpacks them. initView builds one
 * ImageView per URL, each downloading its bitmap asynchronously and closing the activity when
 * tapped. PA then just adds and removes those prebuilt views as pages.
 */
package com.cyvivio.app.base

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.cyvivio.R
import com.velvono.util.BitmapLoader
import com.velvono.util.ImageUtils

class MoreImagesShownActivity : BaseActivity() {

    private var images: ArrayList<String>? = null
    private var position = 0

    private var isFirstShown = true

    companion object {
        /**
         * An out-of-range position falls back to 0, e.g. 5 with three images opens the first.
         * NEW_TASK lets a non-activity context start it.
         */
        fun start(context: Context, images: ArrayList<String>, position: Int) {
            val bundle = Bundle()
            val intent = Intent(context, MoreImagesShownActivity::class.java)
            bundle.putStringArrayList("object", images)
            val pos =
                if (position < 0 || images.size <= position) 0
                else position
            bundle.putInt("arg", pos)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.putExtras(bundle)
            context.startActivity(intent)
        }
    }

    override fun readBundle(bundle: Bundle?) {
        super.readBundle(bundle)
        // A missing bundle yields an empty list, so initView returns early without setting an
        // adapter.
        images = bundle?.getStringArrayList("object") ?: ArrayList<String>()
        position = bundle?.getInt("arg") ?: 0
        // True only when the viewer opens on the first image.
        isFirstShown = position == 0
    }

    override fun initView() {
        // Relies on readBundle having run first; otherwise the !! throws.
        images!!.let {
            if (it.isEmpty()) {
                return
            }
            // Every view is created up front, so all downloads start as soon as the screen opens.
            val views = ArrayList<ImageView>()
            it.forEach {
                views.add(createImageView(it))
            }
            val pa = MoreImagesShownActivity.PA(views)
            findViewById<ViewPager>(R.id.viewPagerId).let {
                it.adapter = pa
                it.currentItem = position
            }
        }
    }

    private fun createImageView(url: String): ImageView {
        val view = ImageView(this)
        val layoutParams = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.WRAP_CONTENT
        )

        view.layoutParams = layoutParams
        view.scaleType = ImageView.ScaleType.FIT_CENTER
        BitmapLoader.downloadImage(url, object : BitmapLoader.HttpImageResponseAdapter() {
            override fun onSuccess(url: String?, bitmap: Bitmap?) {
                // The result is moved to the UI thread; it is dropped when the bitmap is null or
                // the activity is finishing.
                runOnUiThread(object : Runnable {
                    override fun run() {
                        if (bitmap != null && !isFinishing) {
                            ImageUtils.displayNormalImage(mActivity, bitmap, view)
                        }
                    }
                })
            }
        })
        view.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                this@MoreImagesShownActivity.finish()
            }
        })

        return view
    }

    override fun getLayoutResource(): Int {
        return R.layout.activity_more_images_shown
    }

    /**
     * Keeps every page view in memory; since each page's key object is the view itself,
     * isViewFromObject compares the view with it directly.
     */
    class PA(var pager: List<ImageView>) : PagerAdapter() {
        override fun isViewFromObject(view: View, `object`: Any) = view == `object`

        override fun getCount() = pager.size

        override fun instantiateItem(container: ViewGroup, position: Int): Any {

            val view = pager[position]
            container.addView(view)
            return view
        }

        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            container.removeView(`object` as View)
        }
    }

    /**
     * Left empty; all setup happens in initView.
     */
    override fun initData() {

    }
}
