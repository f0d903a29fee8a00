/*
 * Shows one teacher's videos or articles as a paged list: type 1 requests and lays out videos, and
 * any other type does articles. readBundle takes type and teacher id from the arguments set by
 * getInstance. initData styles the root layout and asks for page 1. requestMoreData and onRefresh
 * move the shared begin page counter, then call request, which hands the paging values and this
 * fragment to LivingPresenter. The adapter reads the same type to pick row layouts and click
 * targets.
 */
package com.cyvivio.app.main.market.feature.fragment

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.cyvivio.R
import com.cyvivio.app.base.recycler.AbsRecyclerViewAdapter
import com.cyvivio.app.base.recycler.AbsRecyclerViewFragment
import com.cyvivio.app.main.market.feature.TeacherArticleDetailActivity
import com.cyvivio.app.main.market.feature.entity.LivingTeacherVideoArticle
import com.cyvivio.app.main.market.feature.presenter.LivingPresenter
import com.cyvivio.app.main.web.activity.LiveClassWebActivity
import com.cyvivio.app.main.web.activity.PdfActivity
import com.cyvivio.app.main.web.activity.WebActivity
import com.cyvivio.app.widget.RoundCornerImageView
import com.velvono.util.ImageUtils
import com.velvono.util.UIUtils

class TeacherVideoArticleFragment :
        AbsRecyclerViewFragment<LivingTeacherVideoArticle>() {

    companion object {
        /**
         * Keys "type" and "TEACHER_ID" must match the ones readBundle reads back.
         */
        fun getInstance(type: Int, teacherId: Int): TeacherVideoArticleFragment {
            val fragment = TeacherVideoArticleFragment()
            val bundle = Bundle()
            bundle.putInt("type", type)
            bundle.putInt("TEACHER_ID", teacherId)
            fragment.arguments = bundle
            return fragment
        }
    }

    private var recycle_view_root_layout_id: FrameLayout? = null

    private var teacherId = 0
    var type = 0
        private set
    /**
     * begin is the 1-based page number sent with each request; count is the page size, and
     * requestMoreData also uses it to judge whether more pages may exist.
     */
    private var begin = 1
    private val count = 20

    private val presenter = LivingPresenter()

    /**
     * A null bundle leaves type and teacherId at 0, which selects the article list.
     */
    override fun readBundle(bundle: Bundle?) {
        if (bundle != null) {
            type = bundle.getInt("type")
            teacherId = bundle.getInt("TEACHER_ID")
        }
    }

    /**
     * A loaded count that is a whole multiple of count means the last page came back full, so the
     * next page is asked for: 40 items gives begin = (40 + 20) / 20 = 3. A partial page, such as
     * 45 items, ends paging. With no items nothing happens.
     */
    override fun requestMoreData(viewEntity: LivingTeacherVideoArticle) {
        val size = mAdapter.dataCount
        if (size > 0) {
            if (size % count == 0) {
                begin = (size + count) / count
                request()
            } else {
                mAdapter.setLoadingComplete()
                resetMoreState()
            }
        }
    }

    //下拉刷新
    override fun onRefresh() {
        // Page 1 is set before request so the refresh reloads from the start, not from the last
        // page reached.
        begin = 1
        resetMoreState()
        request()
    }

    override fun initData() {
        // The root view is looked up here, not in a view binding, so it is null until the
        // fragment's view exists.
        this.recycle_view_root_layout_id = this.view?.findViewById(R.id.recycle_view_root_layout_id)
        recycle_view_root_layout_id?.setBackgroundColor(UIUtils.getColorByAttr(this.mActivity, R.attr.living_master_bottom_tab_bg))
        recycle_view_root_layout_id?.setPadding(0, UIUtils.dp2px(mActivity, 13f), 0, 0)
        request()
    }

    /**
     * Both branches send the same teacherId, begin and count, so only the type decides which list
     * is loaded.
     */
    private fun request() {
        if (type == 1) {
            presenter.requestTeacherVideoList(requireContext(), teacherId, begin, count, this)
        } else {
            presenter.requestTeacherArticleList(requireContext(), teacherId, begin, count, this)
        }
    }

    override fun createRecyclerViewAdapter(): AbsRecyclerViewAdapter<LivingTeacherVideoArticle, out RecyclerView.ViewHolder> {
        return object : AbsRecyclerViewAdapter<LivingTeacherVideoArticle, VH>(context, ArrayList<LivingTeacherVideoArticle>()) {
            override fun onCreateViewHolderImpl(parent: ViewGroup, viewType: Int): VH {
                // Reads the fragment's type, so every row in one adapter uses the same layout.
                val view = if (type == 1) {
                    LayoutInflater.from(mActivity).inflate(R.layout.item_teacher_video, parent, false)
                } else {
                    LayoutInflater.from(mActivity).inflate(R.layout.item_teacher_article, parent, false)
                }
                return VH(view)
            }

            override fun onBindViewHolderImpl(holder: VH, position: Int) {
                val item = getItem(position)
                // Video rows open their url in the live class page. The image loads only when img
                // is non-empty.
                if (type == 1) {
                    holder.titleView.text = item.title
                    holder.timeView.text = item.createTime
                    holder.rootView.setOnClickListener {
                        LiveClassWebActivity.startLiveClassWebActivity(mContext, item.url, item.title, true)
                    }
                    if (!TextUtils.isEmpty(item.img)) {
                        // headView is only read in the video branch, so the video layout is the
                        // one expected to hold tool_head_id.
                        downloadImg(holder.headView!!, item.img)
                    }
                } else {
                    holder.titleView.text = item.title
                    holder.timeView.text = item.createTime
                    // Article clicks go to the first target that applies: a non-empty url opens a
                    // web page; failing that, a contentUrl that isPdfUrl accepts opens the PDF
                    // viewer; otherwise the detail screen opens by article id.
                    holder.rootView.setOnClickListener {
                        if (item.url.isNotEmpty()) {
                            WebActivity.startWebActivity(context,item.url,"文章详情")
                        } else if (item.contentUrl.isNotEmpty() && PdfActivity.isPdfUrl(item.contentUrl)) {
                            PdfActivity.start(context, item.contentUrl, item.title,0)
                        } else {
                            TeacherArticleDetailActivity.startActivity(mContext, item.id)
                        }
                    }
                }
            }
        }
    }

    fun downloadImg(iv: RoundCornerImageView, url: String) {
        ImageUtils.displayNormalImage(mActivity, url, iv)
    }

    /**
     * headView is nullable because only the video branch reads it.
     */
    class VH(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var headView: RoundCornerImageView? = itemView.findViewById(R.id.tool_head_id)
        var titleView: TextView = itemView.findViewById(R.id.tool_title_id)
        var timeView: TextView = itemView.findViewById(R.id.tool_time_id)
        var rootView: ConstraintLayout = itemView.findViewById(R.id.cl_root)
    }

}
