/*
 * Shows a paged list of Living entries, 20 per page, with pull-to-refresh and load-more. Pages are
 * fetched through LivingPresenter, which receives this fragment along with the page number and
 * size. The shared begin field holds the next page to fetch. onRefresh resets it to 1, and
 * requestMoreData derives it from how many items the adapter already holds. Tapping an item opens
 * TodayLivingActivity. Avatars are read from LivingPresenter's bitmap store, or downloaded and
 * then stored there.
 */
package com.cyvivio.app.main.market.feature.fragment

import android.graphics.Bitmap
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.cyvivio.R
import com.cyvivio.app.base.recycler.AbsRecyclerViewAdapter
import com.cyvivio.app.base.recycler.AbsRecyclerViewFragment
import com.cyvivio.app.base.recycler.DividerItemDecoration
import com.cyvivio.app.main.market.feature.EmojiHelper
import com.cyvivio.app.main.market.feature.TodayLivingActivity
import com.cyvivio.app.main.market.feature.entity.Living
import com.cyvivio.app.main.market.feature.presenter.LivingPresenter
import com.cyvivio.app.widget.RoundCornerImageView
import com.cyvivio.common.AppUtil
import com.cyvivio.common.listener.OnItemClickListener
import com.velvono.common.IUpdatable
import com.velvono.util.BitmapLoader
import com.velvono.util.UIUtils

class SummaryLivingFragment : AbsRecyclerViewFragment<Living>(){

    private val presenter = LivingPresenter()

    /**
     * A 1-based page number sent with each request. It changes only in onRefresh and
     * requestMoreData.
     */
    private var begin = 1
    /**
     * The page size. It is also handed to the adapter as its load-more minimum, and
     * requestMoreData uses it to decide whether the last page came back full.
     */
    private val count = 20

    override fun initLayout(view: View) {
        super.initLayout(view)
        val contentView = view.findViewById<View>(R.id.recycle_view_root_layout_id)
        val defaultPadding = UIUtils.dp2px(context, 10f)
        contentView.setPadding(defaultPadding, defaultPadding, defaultPadding, defaultPadding)
        contentView.setBackgroundColor(UIUtils.getColorByAttr(context, R.attr.living_sub_bg))
        mAdapter.setCanLoadMoreMinCount(count)
    }

    override fun initData() {
        // The first page is requested with begin still at 1.
        request()

        mSwipeRefreshLayout?.setBackgroundColor(UIUtils.getColorByAttr(context, R.attr.living_sub_bg))

        mAdapter.setOnItemClickListener(object : OnItemClickListener<Living> {
            override fun onItemClick(holder: RecyclerView.ViewHolder,
                                     item: Living, position: Int) {
                TodayLivingActivity.start(requireContext(), item)
            }
        })
    }

    private fun request(){
        presenter.requestLivingList(requireContext(), 0, begin, count, this)
    }

    /**
     * The adapter starts with an empty list that it owns, and the fetched pages fill it.
     */
    override fun createRecyclerViewAdapter(): AbsRecyclerViewAdapter<Living, out RecyclerView.ViewHolder> {
        val list = mutableListOf<Living>()
        return object : AbsRecyclerViewAdapter<Living, VH>(context, list) {
            override fun onCreateViewHolderImpl(parent: ViewGroup, viewType: Int): VH {
                val view = LayoutInflater.from(mActivity)
                        .inflate(R.layout.item_home_living, parent, false)

                return VH(view)
            }

            override fun onBindViewHolderImpl(holder: VH, position: Int) {
                val item = getItem(position)
                holder.rootView.setBackgroundColor(UIUtils.getColorByAttr(context, R.attr.living_sub_bg))
                holder.titleView.text = item.teacherName
                // pushTime is converted to a Long before LivingPresenter formats it.
                holder.timeView.text = LivingPresenter.formatTime(item.pushTime.toLong())
                // A null message is shown as empty text instead of failing.
                holder.contentView.text = EmojiHelper.transform(context, item.message ?: "")
                // The progress mark is hidden on every bind.
                holder.headMarkView.visibility = View.GONE

                holder.headView.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        AppUtil.jumpGreatMasterActivity(context, item)
                    }
                })

                if (!TextUtils.isEmpty(item.header)) {
                    downloadHead(holder.headView, item.header)
                }
            }

        }
    }

    /**
     * Checks LivingPresenter's store first and uses the bitmap directly on a hit. On a miss it
     * downloads the image. A non-null result is stored under the requested url and set on the view
     * inside post. A null result leaves the view unchanged.
     */
    internal fun downloadHead(iv: RoundCornerImageView, url: String) {
        val bitmap = LivingPresenter.get(url)
        if (bitmap == null) {
            BitmapLoader.downloadImage(url, object : BitmapLoader.HttpImageResponseAdapter() {
                override fun onSuccess(newUrl: String, newBitmap: Bitmap?) {
                    if (newBitmap != null) {
                        post {
                            LivingPresenter.put(url, newBitmap)
                            iv.setImageBitmap(newBitmap)
                        }
                    }
                }
            })
        } else {
            iv.setImageBitmap(bitmap)
        }
    }

    override fun createItemDecoration(): RecyclerView.ItemDecoration {
        return DividerItemDecoration(UIUtils.getColorByAttr(context, R.attr.living_bg),
                UIUtils.dp2px(context, 1f))
    }

    /**
     * The local count shadows the page-size field, which is why the field is read as this.count.
     * Example: 40 items gives 40 % 20 == 0, so begin = (40 + 20) / 20 = 3 and page 3 is requested.
     * With 35 items the last page was short, so loading is marked complete. With 0 items nothing
     * happens.
     */
    override fun requestMoreData(t: Living) {
        val count = mAdapter.dataCount
        if (count > 0) {
            // a full last page means there may be more; otherwise loading is done
            if (count % this.count == 0) {
                begin = (count + this.count) / this.count
                request()
            } else {
                mAdapter.setLoadingComplete()
                resetMoreState()
            }
        }
    }

    /**
     * begin and the more state are reset before the request, so the refresh starts again from page
     * 1.
     */
    override fun onRefresh() {
        begin = 1
        resetMoreState()
        request()
    }

    /**
     * Each view is looked up by id once, when the holder is created, and then reused on every
     * bind.
     */
    class VH(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var rootView: View = itemView.findViewById(R.id.home_living_root_layout_id)
        var titleView: TextView = itemView.findViewById(R.id.living_title_id)
        var timeView: TextView = itemView.findViewById(R.id.living_time_id)
        var contentView: TextView = itemView.findViewById(R.id.living_content_id)
        var headView: RoundCornerImageView = itemView.findViewById(R.id.living_head_id)
        var headMarkView: ProgressBar = itemView.findViewById(R.id.living_head_mark_id)
    }
}
