/*
 * Pairs a row of tab views, shown in an optional horizontal scroll strip, with a vertical
 * RecyclerView that lists the selected tab's content. The Creator supplies the style parameters,
 * the adapter, each tab view and the content request. updateTitle rebuilds the tabs and selects
 * the first one. Each selection restyles every tab, scrolls the strip and calls
 * requestTabContentList, and the caller then feeds results back through updateContent or
 * appendList. The public update methods post their work to the main-thread handler, so they may be
 * called from any thread and run in the order they were posted.
 */
package com.cyvivio.app.main.market.feature.presenter

import android.content.Context
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.widget.AdapterView
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.cyvivio.app.base.recycler.AbsRecyclerAdapterKt
import com.cyvivio.app.base.recycler.DividerItemDecoration
import com.cyvivio.app.widget.UnderlineTextView
import com.cyvivio.common.BUtils
import com.velvono.util.UIUtils

class NewTabRecyclerViewHelper<T, K : Any>(
    var context: Context,
    var horScrollView: HorizontalScrollView?,
    var tabLayout: LinearLayout?,
    var recyclerView: RecyclerView,
    var creator: Creator<T, K>
) {

    companion object {
        /**
         * Belongs to the companion object, so all helper instances share this single main-looper
         * handler.
         */
        val H = Handler(Looper.getMainLooper())
    }

    private val titleList = arrayListOf<T>()
    private val titleViewList = arrayListOf<TextView>()

    private val defaultColor: Int
    private val selectedColor: Int
    private val startColor: Int
    private val endColor: Int
    private val defaultTextSize: Float
    private val selectedTextSize: Float
    private val utvDefaultColor: Int

    private var adapterKt: AbsRecyclerAdapterKt<K>? = null

    /**
     * createParams is read only once here, so changing the P fields later has no effect.
     * initRecyclerView runs after the default layout manager and divider are set, so it can
     * replace them. The adapter is attached last.
     */
    init {
        val p = creator.createParams()
        defaultColor = p.defaultColor
        selectedColor = p.selectedColor
        startColor = p.utvStartColor
        endColor = p.utvEndColor
        defaultTextSize = p.defaultTextSize
        selectedTextSize = p.selectedTextSize
        utvDefaultColor = p.utvDefaultColor
        adapterKt = creator.createAdapter()
        recyclerView.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        // Index 0 places this divider ahead of any decorations that initRecyclerView adds.
        recyclerView.addItemDecoration(DividerItemDecoration(p.divideColor, UIUtils.dp2px(context, 1f)), 0)
        creator.initRecyclerView(recyclerView)
        recyclerView.adapter = adapterKt
    }

    data class P (
        var defaultColor: Int = Color.parseColor("#666666"),
        var selectedColor: Int = Color.BLACK,
        var utvStartColor: Int = Int.MAX_VALUE,
        var utvEndColor: Int = Int.MAX_VALUE,
        var utvDefaultColor: Int = Color.parseColor("#FF5A00"),
        var divideColor: Int = Color.parseColor("#F6F6F6"),
        var defaultTextSize: Float = 14f,
        var selectedTextSize: Float = 18f
    )

    interface Creator<T, K : Any>{
        fun createAdapter(): AbsRecyclerAdapterKt<K>

        fun initRecyclerView(recyclerView: RecyclerView)

        fun createParams(): P

        fun createTabView(index: Int, data: T): UnderlineTextView

        /**
         * Called on every selection, including the automatic selection of tab 0 in updateTitle and
         * clicks on the tab that is already selected.
         */
        fun requestTabContentList(index: Int, tabData: T): Unit
    }

    /**
     * An empty list removes all tabs and requests no content. A non-empty list ends by selecting
     * tab 0, which triggers a content request for it.
     */
    fun updateTitle(titles: List<T>) {
        H.post {
            this.titleList.clear()
            this.titleList.addAll(titles)
            this.titleViewList.clear()
            tabLayout?.removeAllViews()
            titles.forEachIndexed { index, tabData ->
                val view = creator.createTabView(index, tabData)
                view.textSize = if (index == 0) this.selectedTextSize else this.defaultTextSize
                view.setUnderlineVisible(index == 0)
                view.setTextColor(if (index == 0) selectedColor else defaultColor)
                view.setUnderlineColor(utvDefaultColor)
                // Stores the tab data on the view.
                view.tag = tabData
                view.setOnClickListener {
                    checkOtherTab(view, tabData)
                }
                // Int.MAX_VALUE marks an unset gradient color
                if (startColor != Int.MAX_VALUE && endColor != Int.MAX_VALUE)
                    view.setShader(startColor, endColor)
                tabLayout?.addView(view)
                titleViewList.add(view)
            }
            if (titles.isNotEmpty())
                checkOtherTab(titleViewList[0], titles[0])
        }
    }

    fun updateContent(contents: List<K>?) {
        H.post {
            // A null list and an empty list both clear the adapter.
            adapterKt?.setList(if (contents.isNullOrEmpty()) emptyList() else contents)
        }
    }

    fun appendList(contents: List<K>?) {
        H.post {
            if (contents != null)
                adapterKt?.appendList(contents)
        }
    }

    fun appendList(content: K?) {
        H.post {
            if (content != null)
                adapterKt?.append(content)
        }
    }

    fun scrollBottom() {
        H.post {
            adapterKt?.let {
                // The target position comes from the adapter's data count, so this scrolls to the
                // last item.
                recyclerView.scrollToPosition(it.getDataCount() - 1)
            }
        }
    }

    /**
     * Matches the clicked view by equality and walks every tab, so only the matched tab gets the
     * selected style and all other tabs are reset.
     */
    private fun checkOtherTab(checkedTv: TextView, data: T) {
        titleViewList.forEachIndexed { index, tv ->
            if (tv == checkedTv) {
                tv.setTextColor(selectedColor)
                tv.textSize = selectedTextSize
                if (tv is UnderlineTextView) {
                    tv.setUnderlineVisible(true)
                }
                updateHorizontalScrollView(index)
                creator.requestTabContentList(index, data)
            } else {
                tv.setTextColor(defaultColor)
                tv.textSize = defaultTextSize
                if (tv is UnderlineTextView) {
                    tv.setUnderlineVisible(false)
                }
            }
        }
    }

    /**
     * Example: view.left 300, scrollX 100 gives toLeft 200. A BUtils width of 1080 with the strip
     * at left 0 gives toRight 880. A 120-pixel view plus 15dp (45 pixels at density 3) gives dx =
     * -715, which scrolls left. dx is positive only when the view's right edge plus the margin
     * passes that width.
     */
    private fun updateHorizontalScrollView(position: Int) {
        horScrollView?.let {
            titleViewList[position].let { view ->
                val toLeft = view.left - it.scrollX
                val toRight = BUtils.getWidth() - it.left - toLeft
                val dx = view.measuredWidth - toRight + UIUtils.dp2px(it.context, 15f)
                it.scrollBy(dx, 0)
            }
        }
    }

    /**
     * A null listener is ignored, so any listener set before stays in place.
     */
    fun setOnItemClickListener(listener: AdapterView.OnItemClickListener?) {
        if (listener != null) {
            adapterKt?.setOnItemClickListener(listener)
        }
    }
}
