/*
 * Shows the summary of one class detail: theme, start time, introduction and a notice, or an
 * empty-state panel. Data can arrive before or after the views exist. The livingClassDetail setter
 * and setLivingClassDetail both store it and call updateView, and initLayout calls updateView
 * again once the views are bound. updateView does nothing until isInitDone is true, so the stored
 * detail is drawn on the first call that follows.
 */
package com.cyvivio.app.main.market.feature.fragment

import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.cyvivio.R
import com.cyvivio.app.base.BaseFragment
import com.cyvivio.app.main.market.feature.entity.LivingClassDetail

class VideoSummaryFragment : BaseFragment() {

    companion object {

        fun getInstance(): VideoSummaryFragment {
            return VideoSummaryFragment()
        }
    }

    var timeView: TextView? = null
    var contentView: TextView? = null
    var noticeLayout: View? = null
    /**
     * Assigning this property redraws the view right away through updateView.
     */
    var livingClassDetail: LivingClassDetail? = null
        set(value) {
            field = value
            updateView(value)
        }
    var noticeView: TextView? = null

    var clHaveData: ConstraintLayout? = null
    var clEmptyData: ConstraintLayout? = null
    var titleView: TextView? = null

    override fun initLayout(view: View?) {
        titleView = view!!.findViewById(R.id.live_video_title_id)
        timeView = view.findViewById(R.id.live_video_time_id)
        contentView = view.findViewById(R.id.live_video_content_id)

        noticeView = view.findViewById(R.id.live_video_notice_content_id)
        noticeLayout = view.findViewById(R.id.live_video_notice_layout_id)

        clEmptyData = view.findViewById(R.id.cl_empty_data)
        clHaveData = view.findViewById(R.id.cl_have_data)
        // Draws any detail that was set before the views were found.
        updateView(livingClassDetail)
    }

    override fun getLayoutResource(): Int {
        return R.layout.fragment_video_summary
    }

    override fun initData() {
    }

    /**
     * A null detail switches to the empty panel at once. A non-null one is drawn inside post.
     */
    private fun updateView(classDetail: LivingClassDetail?) {
        if (!isInitDone) {
            return
        }

        if (null == classDetail) {
            clHaveData!!.visibility = View.GONE
            clEmptyData!!.visibility = View.VISIBLE
            return
        }

        post {
            // Real content is shown only when both introduction and theme are non-empty. The text
            // fields are still filled in either case.
            if (classDetail.introduction.isNotEmpty() && classDetail.theme.isNotEmpty()) {
                clHaveData!!.visibility = View.VISIBLE
                clEmptyData!!.visibility = View.GONE
            } else {
                clHaveData!!.visibility = View.GONE
                clEmptyData!!.visibility = View.VISIBLE
            }

            titleView!!.text = classDetail.theme
            // The "时间：" prefix is added only when beginDate is non-empty.
            timeView!!.text = if (classDetail.beginDate.isNotEmpty()) "时间：" + classDetail.beginDate else ""
            contentView!!.text = classDetail.introduction
            noticeView!!.text = classDetail.remark
            // INVISIBLE, not GONE, so the notice area keeps its space when remark is empty.
            noticeLayout!!.visibility =
                if (classDetail.remark.isNotEmpty()) View.VISIBLE else View.INVISIBLE
        }
    }

    /**
     * The JVM name keeps this method from clashing with the setLivingClassDetail setter that the
     * property already generates.
     */
    @JvmName("putLivingClassDetail")
    fun setLivingClassDetail(livingClassDetail: LivingClassDetail?) {
        this.livingClassDetail = livingClassDetail
        updateView(livingClassDetail)
    }
}
