/*
 * Fills a teacher page from the LivingTitle in the arguments and switches between two child lists.
 * initLayout shows the name, introduction and head picture and wires the video and text-live
 * links. initData opens the video tab. showTab tints the chosen tab and shows its
 * TeacherVideoArticleFragment, which is added once under the tag type0 or type1 while the other
 * children are hidden.
 */
package com.cyvivio.app.main.market.feature.fragment

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import com.cyvivio.R
import com.cyvivio.app.base.BaseFragment
import com.cyvivio.app.main.market.feature.TodayLivingActivity
import com.cyvivio.app.main.market.feature.entity.Living
import com.cyvivio.app.main.market.feature.entity.LivingTitle
import com.cyvivio.app.main.market.feature.presenter.LivingPresenter
import com.cyvivio.app.main.web.activity.WebActivity
import com.cyvivio.app.widget.RoundCornerImageView
import com.velvono.util.BitmapLoader
import com.velvono.util.UIUtils

/**
 * 老师介绍 (one tab of GreatMasterActivity): the teacher's head, name and introduction, a link to
 * the teacher's text live, and two tabs with the teacher's videos (type 1) and articles (type 0).
 */
class SingleGreatMasterFragment : BaseFragment() {

    private var livingTitle: LivingTitle? = null
    private var videoTab: TextView? = null
    private var articleTab: TextView? = null

    override fun getLayoutResource(): Int = R.layout.fragment_single_great_master

    override fun readBundle(bundle: Bundle?) {
        super.readBundle(bundle)
        // Null when the fragment was created without getInstance; initLayout then uses an empty
        // LivingTitle.
        livingTitle = bundle?.getParcelable("object")
    }

    override fun initLayout(view: View) {
        val title = livingTitle ?: LivingTitle()
        view.findViewById<TextView>(R.id.great_master_name_id).text = title.name
        view.findViewById<TextView>(R.id.great_master_introduction_id).text = title.introduction
        val headView = view.findViewById<RoundCornerImageView>(R.id.great_master_head_id)
        if (!TextUtils.isEmpty(title.header)) {
            // A picture fetched earlier comes from LivingPresenter's cache; otherwise the
            // downloaded picture is cached for the next page.
            val bitmap = LivingPresenter.get(title.header)
            if (bitmap != null) {
                headView.setImageBitmap(bitmap)
            } else {
                BitmapLoader.downloadImage(title.header, object : BitmapLoader.HttpImageResponseAdapter() {
                    override fun onSuccess(url: String?, newBitmap: android.graphics.Bitmap?) {
                        if (newBitmap != null) {
                            // The cache write and the image set both run inside post, after the
                            // download callback returns.
                            post {
                                LivingPresenter.put(title.header, newBitmap)
                                headView.setImageBitmap(newBitmap)
                            }
                        }
                    }
                })
            }
        }
        // the teacher's introduction video, when there is one
        val videoView = view.findViewById<View>(R.id.great_master_video_id)
        videoView.visibility = if (TextUtils.isEmpty(title.videoLink)) View.GONE else View.VISIBLE
        // The listener is set even when the view is gone, but a gone view receives no taps.
        videoView.setOnClickListener { WebActivity.startWebActivity(mActivity, title.videoLink, title.name) }
        view.findViewById<View>(R.id.great_master_living_id).setOnClickListener {
            // Opens the teacher's text live with bigCoffee set, built from this page's id, name
            // and head.
            TodayLivingActivity.start(mActivity, Living(teacherId = title.id, teacherName = title.name,
                    header = title.header, bigCoffee = true))
        }

        videoTab = view.findViewById(R.id.great_master_tab_video_id)
        articleTab = view.findViewById(R.id.great_master_tab_article_id)
        videoTab!!.setOnClickListener { showTab(1) }
        articleTab!!.setOnClickListener { showTab(0) }
    }

    override fun initData() {
        // Videos are the first tab shown.
        showTab(1)
    }

    /**
     * Shows the list of one type (1 videos, 0 articles), creating its fragment the first time.
     */
    private fun showTab(type: Int) {
        val checked = UIUtils.getColorByAttr(mActivity, R.attr.living_tab_checked)
        val normal = UIUtils.getColorByAttr(mActivity, R.attr.living_tab_default)
        videoTab?.setTextColor(if (type == 1) checked else normal)
        articleTab?.setTextColor(if (type == 0) checked else normal)

        val fm = childFragmentManager
        val tag = "type$type"
        val ft = fm.beginTransaction()
        // Every child is hidden first, so only the chosen type stays visible.
        fm.fragments.forEach { ft.hide(it) }
        val shown = fm.findFragmentByTag(tag)
        if (shown == null) {
            // Created once per type and afterwards only shown or hidden, so each list keeps its
            // loaded state; the id is 0 when there is no title.
            ft.add(R.id.great_master_content_id, TeacherVideoArticleFragment.getInstance(type, livingTitle?.id ?: 0), tag)
        } else {
            ft.show(shown)
        }
        // Allows the commit even after the state is saved, at the cost of losing the change on
        // restore.
        ft.commitAllowingStateLoss()
    }

    companion object {
        fun getInstance(title: LivingTitle): SingleGreatMasterFragment {
            val fragment = SingleGreatMasterFragment()
            // Stored under "object", the key that readBundle reads.
            fragment.arguments = Bundle().apply { putParcelable("object", title) }
            return fragment
        }
    }
}
