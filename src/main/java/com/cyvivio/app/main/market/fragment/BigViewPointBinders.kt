/*
 * Binds the rows of the teacher page lists and feeds them data. Each binder is a function object
 * of (row view, item, position) that an adapter calls on every bind. A binder looks its views up
 * by id and overwrites every field, so a recycled row keeps nothing from its last item.
 * CourseListObserver turns the article list result into course rows and switches between the list
 * and the no-result text. TeacherHeaderListener moves a downloaded header bitmap onto the UI
 * thread.
 */
package com.cyvivio.app.main.market.fragment

import android.graphics.Bitmap
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import com.cyvivio.R
import com.cyvivio.app.base.recycler.AbsRecyclerAdapterKt
import com.cyvivio.common.remote.entity.ArticleIntegrate
import com.cyvivio.common.remote.entity.LiveBean
import com.cyvivio.common.remote.entity.TeacherArticle
import com.velvono.util.BitmapLoader
import com.velvono.util.ImageUtils

/** Row binders and listeners of the teacher page (BigViewPointFragment and its sub pages). */

/** One article row of item_hy_bvp_article: title, source and update time. */
object ArticleItemBinder : (View, ArticleIntegrate, Int) -> Unit {
    override fun invoke(view: View, item: ArticleIntegrate, position: Int) {
        view.findViewById<TextView>(R.id.tv_iba_title).text = item.title
        view.findViewById<TextView>(R.id.tv_iba_source).text = item.source
        view.findViewById<TextView>(R.id.tv_iba_time).text = item.updatedTime
        // The row layout has a picture slot that article rows never fill, so it is hidden on every
        // bind.
        view.findViewById<ImageView>(R.id.iv_iba_img).visibility = View.GONE
    }
}

/**
 * One recorded video row of item_hy_bvp_video: cover picture, theme and time. [owner] is what the
 * adapter's constructor call hands in (there `this` is the adapter's companion); rows load their
 * pictures with their own view's context.
 */
class VideoItemBinder(owner: Any) : (View, LiveBean, Int) -> Unit {
    override fun invoke(view: View, item: LiveBean, position: Int) {
        view.findViewById<TextView>(R.id.tv_ibvv_theme).text = item.theme
        view.findViewById<TextView>(R.id.tv_ibvv_time).text = item.beginDate
        view.findViewById<TextView>(R.id.tv_ibvv_duration).text = item.duration
        val ivPic = view.findViewById<ImageView>(R.id.iv_ibvv_pic)
        ImageUtils.displayImageCenterCrop(view.context, item.pic, ivPic, null)
    }
}

/** One course row, shown with the article row layout: title, introduction, time and picture. */
class CourseItemBinder(owner: Any) : (View, TeacherArticle, Int) -> Unit {
    override fun invoke(view: View, item: TeacherArticle, position: Int) {
        view.findViewById<TextView>(R.id.tv_iba_title).text = item.title
        view.findViewById<TextView>(R.id.tv_iba_source).text = item.introduction
        view.findViewById<TextView>(R.id.tv_iba_time).text = item.createTime
        val ivImg = view.findViewById<ImageView>(R.id.iv_iba_img)
        // An empty img hides the picture. The else branch sets VISIBLE again because a recycled
        // row may still be hidden from an earlier course without a picture.
        if (item.img.isEmpty()) {
            ivImg.visibility = View.GONE
        } else {
            ivImg.visibility = View.VISIBLE
            ImageUtils.displayImageCenterCrop(view.context, item.img, ivImg, null)
        }
    }
}

/** One investment style tag of item_hy_personal_tab. */
object PersonalTagItemBinder : (View, String, Int) -> Unit {
    override fun invoke(view: View, item: String, position: Int) {
        view.findViewById<TextView>(R.id.tv_personal_tab).text = item
    }
}

/**
 * Courses come from the article list request: each article becomes a course row; an empty list
 * shows the no-result text.
 */
internal val BigViewPointFragment.BvpCourseFragment.CourseListObserver: Observer<List<ArticleIntegrate>>
    get() = Observer { list ->
        val root = view ?: return@Observer
        // Each read of this property builds a new Observer, so code that later removes the
        // observer must pass the instance it registered. The observer does nothing once the
        // fragment has no view.
        val rv = root.findViewById<RecyclerView>(R.id.recycle_view_id)
        // A null list counts as empty. Each article's source becomes the course introduction and
        // its updatedTime the create time, so CourseItemBinder can show it.
        val courses = list.orEmpty().map {
            TeacherArticle(id = it.id, title = it.title, introduction = it.source,
                createTime = it.updatedTime, contentUrl = it.contentUrl)
        }
        // If the adapter is not an AbsRecyclerAdapterKt, no list is set, but the visibility switch
        // below still runs.
        @Suppress("UNCHECKED_CAST")
        (rv.adapter as? AbsRecyclerAdapterKt<TeacherArticle>)?.setList(courses)
        // Zero articles make tv_result_id VISIBLE and the RecyclerView GONE; one or more articles
        // give the reverse.
        root.findViewById<TextView>(R.id.tv_result_id).visibility = if (courses.isEmpty()) View.VISIBLE else View.GONE
        rv.visibility = if (courses.isEmpty()) View.GONE else View.VISIBLE
    }

/** Puts the downloaded teacher header into the round image, on the UI thread. */
class TeacherHeaderListener(private val fragment: BigViewPointFragment, private val imageView: ImageView) :
    BitmapLoader.HttpImageResponseListener {
    override fun onSuccess(imageUrl: String?, bitmap: Bitmap?) {
        // A null bitmap is ignored; otherwise setImageBitmap goes through fragment.post so the
        // view change happens on the UI thread.
        if (bitmap != null) {
            fragment.post(Runnable { imageView.setImageBitmap(bitmap) })
        }
    }

    override fun onError(imageUrl: String?, e: Throwable?) {
    }
}
