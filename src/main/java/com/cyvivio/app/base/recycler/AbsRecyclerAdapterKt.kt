/*
 * Backs a RecyclerView with a mutable list and binds each row through a caller-supplied init
 * lambda, with an optional footer row for load-more state. The footer only counts when load-more
 * is enabled and the list holds at least canLoadMoreMinCount items, and getItemCount and
 * getItemViewType apply that same test. The footer takes the last position. The setLoad* methods
 * store a state code for the footer and refresh the whole list.
 */
package com.cyvivio.app.base.recycler

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

/**
 * If layoutId is 0, each row is inflated from the layout returned by getLayoutIdByViewType, which
 * subclasses override for multi-type lists.
 */
open class AbsRecyclerAdapterKt<T : Any>(override var context: Context, private val layoutId: Int = 0,
                                         private val items: MutableList<T>, var init: ((View, T, Int) -> Unit)):
    RecyclerBaseAdapter<AbsRecyclerAdapterKt.ItemHolder<in T>>(context) {

    /**
     * State code handed to the footer holder: 0 at start, 1 while loading, and 2 after both
     * setLoadingComplete and setLoadingNothing.
     */
    private var footerState = 0
    //是否加载更多数据
    private var isLoadMoreEnable = false
    /**
     * Starts at MIN_COUNT, and setCanLoadMoreMinCount never sets it below 10.
     */
    private var canLoadMoreMinCount = MIN_COUNT

    /**
     * For example, with 12 items, load-more enabled and a minimum of 10, this returns 13; with 8
     * items it returns 8 and no footer appears.
     */
    override fun getItemCount() = items.size.plus(if (isLoadMoreEnable && canLoadMore()) 1 else 0)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder = when (viewType) {
        // Subclass view types must not equal FOOTER, or their rows would get a footer holder.
        FOOTER -> FooterViewHolder(context)
        else -> ItemHolder(LayoutInflater.from(context)
                .inflate(if (layoutId == 0) getLayoutIdByViewType(viewType) else layoutId, parent, false),
                init)
    }

    open fun getLayoutIdByViewType(viewType: Int) = this.layoutId

    /**
     * 追加列表数据
     */
    fun appendList(dataList: List<T>) {
        items.addAll(dataList)
        notifyDataSetChanged()
    }

    /**
     * 设置列表数据
     */
    fun setList(dataList: List<T>) {
        items.clear()
        items.addAll(dataList)
        notifyDataSetChanged()
    }

    /**
     * 追加数据
     */
    fun append(newData: T) {
        items.add(newData)
        notifyDataSetChanged()
    }

    /**
     * Out-of-range positions, including the footer position, yield null instead of throwing.
     */
    fun getItem(position: Int): T? {
        when {
            position < 0 -> return null
            items.size <= position -> return null
            else -> return items[position]
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (getItemViewType(position) == FOOTER) {
            (holder as FooterViewHolder).setLoadState(footerState)
            return
        }
        (holder as ItemHolder<T>).bind(items.get(position), position)

        with(holder) {
            // The listener is set again on each bind, so it captures the position from the latest
            // bind.
            itemView.setOnClickListener { with(itemClickListener) {
                this?.onItemClick(null, it, position, getItemId(position))
            }
            }
        }
    }

    open fun getItemViewTypeImpl(position: Int) = 0

    final override fun getItemViewType(position: Int) = when {
        // Only the last position can be the footer; with 13 rows as in getItemCount, position 12
        // is FOOTER.
        position + 1 == itemCount && isLoadMoreEnable && canLoadMore() -> FOOTER
        else -> getItemViewTypeImpl(position)
    }

    open fun canLoadMore() = getDataCount() >= canLoadMoreMinCount

    open fun getDataCount(): Int{
        return items.size
    }

    /**
     * 是否可以加载更多数据
     */
    open fun setLoadMoreEnable(enable: Boolean) {
        isLoadMoreEnable = enable
    }

    private fun setLoadState(state: Int) {
        footerState = state
        notifyDataSetChanged()
    }

    /**
     * 设置正在加载更多数据状态
     */
    open fun setLoadingMore() {
        setLoadState(1)
    }

    /**
     * 设置加载完成
     */
    open fun setLoadingComplete() {
        setLoadState(2)
    }

    /**
     * 设置加载无数据状态
     */
    open fun setLoadingNothing() {
        setLoadState(2)
    }

    fun setCanLoadMoreMinCount(minCount: Int) {
        // For example, 3 gives 10 and 20 gives 20.
        canLoadMoreMinCount = when {
            minCount <= 5 -> MIN_COUNT
            else -> minCount
        }
    }

    fun getCanLoadMoreMinCount() = canLoadMoreMinCount

    companion object {
        const val FOOTER = 99999
        const val MIN_COUNT = 10

    }

    /**
     * Holds the inflated row view and runs the adapter's init lambda on it for each bind.
     */
    class ItemHolder<T>(val view: View, val init: (View, T, Int) -> Unit): RecyclerView.ViewHolder(view) {

        fun bind(item: T, position: Int) {
            init(view, item, position)
        }
    }

}
