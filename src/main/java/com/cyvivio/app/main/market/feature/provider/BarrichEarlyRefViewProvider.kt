/*
 * Shows a pageable list of BarrichEarlyRef entries, each bound to a title, a formatted creation
 * time and an icon, and opens an item's PDF when it is tapped. initData must run before request,
 * because it builds the AfsaPresenter and gives the adapter its page size. request and
 * requestMoreData pass this provider to the presenter, and results come back through the
 * IUpdatable callbacks, which post their UI changes. Icons are cached in a companion map keyed by
 * picture URL and shared by every instance.
 */
package com.cyvivio.app.main.market.feature.provider

import android.content.Context
import android.graphics.Bitmap
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import com.cyvivio.R
import com.cyvivio.app.base.recycler.AbsRecyclerViewProvider
import com.cyvivio.app.main.market.feature.entity.BarrichEarlyRef
import com.cyvivio.app.main.market.feature.presenter.AfsaPresenter
import com.cyvivio.app.main.web.activity.PdfActivity
import com.cyvivio.app.widget.RoundCornerImageView
import com.cyvivio.common.AccountUtil
import com.cyvivio.common.ThemeUtil
import com.velvono.common.IUpdatable
import com.velvono.util.BitmapLoader
import com.velvono.util.DateTimeUtils
import com.velvono.util.UIUtils
import java.util.LinkedHashMap

class BarrichEarlyRefViewProvider (context: Context) :
    AbsRecyclerViewProvider<BarrichEarlyRef>(
        context, R.layout.item_barrich_early_ref,
        { v, data, _ ->
            val titleView =
                v.findViewById<TextView>(R.id.barrich_early_ref_title_id)
            val timeView =
                v.findViewById<TextView>(R.id.barrich_early_ref_time_id)
            val iconView =
                v.findViewById<RoundCornerImageView>(R.id.barrich_early_ref_icon_id)

            val title: String = data.title
            val time =
                DateTimeUtils.getTime(data.createTime)
            val picUrl: String = data.pic

            titleView.text = title
            timeView.text = time

            /**
             * The tag is set even for an empty URL, so a late download for the item that used this
             * view before no longer matches.
             */
            iconView.tag = picUrl
            if(!TextUtils.isEmpty(picUrl)) {
                // A cached bitmap is shown at once; otherwise the image is downloaded, then shown
                // and cached only if the view still carries the same URL.
                val bitmap = iconMap[picUrl]
                if (bitmap == null) {
                    BitmapLoader.downloadImage(picUrl, object : BitmapLoader.HttpImageResponseAdapter() {
                        override fun onSuccess(s: String?, bitmap: Bitmap?) {
                            iconView.post {
                                // the view may have been recycled for another item meanwhile
                                val obj = iconView.tag
                                if (null != obj && TextUtils.equals(obj.toString(), s)) {
                                    iconView.setImageBitmap(bitmap)
                                    // s is the URL handed back by the loader, so the cache key
                                    // matches the lookup above; the map grows until clean is
                                    // called.
                                    iconMap[s!!] = bitmap
                                }
                            }
                        }
                    })
                } else {
                    iconView.setImageBitmap(bitmap)
                }
            }
        }
    ), IUpdatable<BarrichEarlyRef> {

    // This is the page size, and also the minimum item count the adapter needs before it offers to
    // load more.
    private var mReqCount = 20
    // This is the zero-based index of the last page asked for, and request resets it.
    private var mPagerNum = 0
    private var mPresenter: AfsaPresenter? = null

    override fun initData() {
        val customerId = AccountUtil.getCustomerId(context)
        val language = ThemeUtil.getLanguageForParams(context)
        mPresenter = AfsaPresenter(customerId, language)
        recyclerAdapter?.setCanLoadMoreMinCount(mReqCount)
    }

    override fun request() {
        mPagerNum = 0
        mPresenter?.requestBarrichEarlyRefList(mPagerNum, mReqCount, this)
    }

    override fun requestMoreData(data: BarrichEarlyRef?, count: Int) {
        // Without a last item nothing more is requested.
        data?:return
        // a further page only exists when the loaded items fill whole pages
        val pagerNum = count / mReqCount
        // Example with 20 per page: 40 items gives page 2, above the current page 1, so page 2
        // is requested; 35 items leaves a remainder, meaning the last page came back short.
        if (pagerNum <= mPagerNum || count % mReqCount != 0) {
            recyclerAdapter?.setLoadingNothing()
            return
        }

        mPagerNum++
        // The server counts pageNum from 1 (the first request's 0 reads as 1), so page 1 is sent as 2.
        mPresenter?.requestBarrichEarlyRefList(mPagerNum + 1, mReqCount, this)
    }

    override fun onUpdateDataList(list: List<BarrichEarlyRef>?,
                                  code: Int, msg: String?) {
        // A null, empty or non-zero-code result is dropped here, so the list on screen stays as it
        // is.
        if (null == list || list.size <= 0 || code != 0) return;

        post {
            // isMore chooses between adding a further page and replacing the whole list, and it is
            // cleared once the list is updated.
            if (isMore) {
                recyclerAdapter?.appendList(list)
            } else {
                recyclerAdapter?.setList(list)
            }
            showRecyclerView()
            isMore = false
        }
    }

    override fun onUpdateEmptyList(msg: String?) {
        // The message only replaces an empty list, so a later page that comes back empty keeps the
        // items already shown.
        if (getCount() == 0) {
            post {
                setResultText(UIUtils.getString(context, R.string.no_data))
                showResultText()
            }
        }
    }

    override fun onUpdateError(code: Int, msg: String?) {
        // As with empty results, a failed later page leaves the loaded items visible instead of
        // showing the failure text.
        if (getCount() == 0) {
            post {
                setResultText(
                    UIUtils.getString(
                        context,
                        R.string.loading_fail_in_child
                    )
                )
                showResultText()
            }
        }
    }

    override fun onItemClickImpl(v: View, index: Int) {
        val item: BarrichEarlyRef? =
            recyclerAdapter!!.getItem(index)
        // A missing item yields an empty URL, and nothing opens unless isPdfUrl accepts the URL.
        val url: String = item?.pdfUrl ?: ""
        val title: String? = item?.title

        if(PdfActivity.isPdfUrl(url)) {
            PdfActivity.start(context, url, title)
        }
    }

    override fun needSwipeRefreshLayout(): Boolean {
        return false
    }

    // Empties the icon cache for every instance, since the map lives in the companion object.
    fun clean() {
        iconMap.clear()
    }

    companion object {
        val iconMap: MutableMap<String, Bitmap?> = LinkedHashMap()
    }

}
