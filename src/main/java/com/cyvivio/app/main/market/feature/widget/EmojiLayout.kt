/*
 * Builds a paged emoji picker: the four emoji lists from EmojiHelper become ViewPager pages, each
 * a seven-column RecyclerView grid, with a CirclePagerGuideView indicator laid over the bottom
 * edge. Each constructor builds the same views, adapter and listeners. A tap on a grid cell is
 * mapped to a code and sent through the callback stored by setCallback, so taps are only reported
 * once a callback has been set. Page changes and refresh keep the indicator in step with the
 * pager, using the page count fixed at construction.
 */
package com.cyvivio.app.main.market.feature.widget

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.AdapterView
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.cyvivio.R
import com.cyvivio.app.base.recycler.AbsRecyclerAdapterKt
import com.cyvivio.app.base.recycler.DividerItemDecoration
import com.cyvivio.app.main.market.feature.EmojiHelper
import com.cyvivio.app.widget.CirclePagerGuideView
import com.cyvivio.app.widget.adapter.NewViewPagerAdapter
import com.velvono.common.TCallback
import com.velvono.util.UIUtils
import kotlin.Pair

class EmojiLayout : FrameLayout {

  /**
   * Nullable only by its declaration; each constructor assigns it before any listener or posted
   * task can read it.
   */
  private var pagerIndicator: CirclePagerGuideView? = null
  private val viewPager: ViewPager
  /**
   * Receives every grid tap; while it is null, taps are dropped because each call goes through a
   * safe call.
   */
  private var callback: TCallback<Pair<String, Int>>? = null
  /**
   * Page count kept for refresh, since each constructor's local count is not visible outside it; 4
   * with the current lists.
   */
  private var mSize = 0

  /**
   * Programmatic constructor: builds the pager and indicator, then wires the page adapter, the
   * page listener and the first indicator fill.
   */
  constructor(context: Context) : super(context) {
    viewPager = ViewPager(context)
    viewPager.layoutParams = LayoutParams(
      LayoutParams.MATCH_PARENT,
      LayoutParams.MATCH_PARENT
    )

    // The indicator strip is 150dp by 10dp, anchored bottom-centre with a 5dp bottom margin, and
    // is drawn over the pager because it is added second.
    val size = UIUtils.dp2px(context, 150f)
    val high = UIUtils.dp2px(context, 10f)
    val layoutParams = LayoutParams(size, high).apply {
      gravity = Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
      bottomMargin = UIUtils.dp2px(context, 5f)
    }
    pagerIndicator = CirclePagerGuideView(context).apply {
      this.layoutParams = layoutParams
    }
    addView(viewPager)
    addView(pagerIndicator)
    // One inner list per page; the order in which lists are added here is the page order in the
    // pager.
    val dataList = arrayListOf<List<Pair<String, Int>>>()
    dataList.add(EmojiHelper.pager1)
    dataList.add(EmojiHelper.pager2)
    dataList.add(EmojiHelper.pager3)
    dataList.add(EmojiHelper.pager4)

    mSize = dataList.size
    val adapter = object : NewViewPagerAdapter<List<Pair<String, Int>>>(context) {
      // Called by the pager adapter for each page; position indexes dataList directly, so it
      // ranges from 0 to 3 for the four pages.
      override fun createItemView(position: Int): View {
        val itemDataList = dataList[position]

        val padding = UIUtils.dp2px(context, 15f)
        // A new RecyclerView is built per page; nested scrolling is turned off so its scrolls are
        // not passed on to a scrolling parent.
        val recycleView = RecyclerView(context)
        // Seven cells per row: for example, item 9 lands in row 1, column 2 (9 / 7 and 9 % 7).
        val gridLayoutManager = GridLayoutManager(context, 7)
        recycleView.layoutManager = gridLayoutManager
        recycleView.isNestedScrollingEnabled = false
        val item = DividerItemDecoration(0, 0, 0, padding, padding)

        recycleView.addItemDecoration(item)
        // Each cell shows the drawable id held in the pair's second value. The adapter gets a copy
        // of the page list, but clicks index the original itemDataList, so the two stay aligned
        // only while neither list is changed.
        val enjotAdapter = object : AbsRecyclerAdapterKt<Pair<String, Int>>(
            context,
            R.layout.item_emoji,
            itemDataList.toMutableList(),
            { view, data, _ ->
              view.findViewById<ImageView>(R.id.emoji_item_id).setImageResource(data.second)
            }) {}
        enjotAdapter.setOnItemClickListener(object : AdapterView.OnItemClickListener {
          override fun onItemClick(
            parent: AdapterView<*>?,
            view: View?,
            position: Int,
            id: Long
          ) {
            // Chooses the code passed to nextStep: -1 when the first value is empty and the image
            // is R.drawable.bc_shanchu, -2 when the first value is empty and the image id is 0,
            // and 0 for any other entry.
            val emjo = itemDataList[position]
            if (emjo.first == "" && emjo.second == R.drawable.bc_shanchu) {
              callback?.nextStep(emjo, -1, "")

            } else if (emjo.first == "" && emjo.second == 0) {
              callback?.nextStep(emjo, -2, "")

            } else {
              callback?.nextStep(emjo, 0, "")
            }
          }
        })
        recycleView.adapter = enjotAdapter
        return recycleView
      }
    }
    // Captured by the page listener and the posted task below, so the indicator always uses the
    // count from construction.
    val size1 = dataList.size
    adapter.normalReplace(dataList)
    // With 4 pages and a limit of 4, every other page is always within range of the current one,
    // so once built, no page is destroyed while swiping.
    viewPager.offscreenPageLimit = size1
    viewPager.adapter = adapter
    viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
      override fun onPageScrollStateChanged(state: Int) {
      }

      override fun onPageScrolled(
        position: Int,
        positionOffset: Float,
        positionOffsetPixels: Int
      ) {
      }

      override fun onPageSelected(position: Int) {
        // Redraws the indicator with the page count and the newly selected position; ViewPager
        // calls this only when the selection actually changes.
        pagerIndicator?.fill(size1, position)
      }
    })
    // Posted to the main looper so the first indicator fill runs after the constructor returns; an
    // empty page list leaves the indicator untouched.
    Handler(Looper.getMainLooper()).post {
      if (size1 > 0) {
        pagerIndicator?.setPageType(0)
        pagerIndicator?.fill(size1, 0)
      }
    }

  }

  /**
   * Same construction as the one-argument constructor, with the attribute set passed on to
   * FrameLayout.
   */
  constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet) {
    viewPager = ViewPager(context)
    viewPager.layoutParams = LayoutParams(
      LayoutParams.MATCH_PARENT,
      LayoutParams.MATCH_PARENT
    )

    val size = UIUtils.dp2px(context, 150f)
    val high = UIUtils.dp2px(context, 10f)
    val layoutParams = LayoutParams(size, high).apply {
      gravity = Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
      bottomMargin = UIUtils.dp2px(context, 5f)
    }
    pagerIndicator = CirclePagerGuideView(context).apply {
      this.layoutParams = layoutParams
    }
    addView(viewPager)
    addView(pagerIndicator)
    val dataList = arrayListOf<List<Pair<String, Int>>>()
    dataList.add(EmojiHelper.pager1)
    dataList.add(EmojiHelper.pager2)
    dataList.add(EmojiHelper.pager3)
    dataList.add(EmojiHelper.pager4)

    mSize = dataList.size
    val adapter = object : NewViewPagerAdapter<List<Pair<String, Int>>>(context) {
      override fun createItemView(position: Int): View {
        val itemDataList = dataList[position]

        val padding = UIUtils.dp2px(context, 15f)
        val recycleView = RecyclerView(context)
        val gridLayoutManager = GridLayoutManager(context, 7)
        recycleView.layoutManager = gridLayoutManager
        recycleView.isNestedScrollingEnabled = false
        val item = DividerItemDecoration(0, 0, 0, padding, padding)

        recycleView.addItemDecoration(item)
        val enjotAdapter = object : AbsRecyclerAdapterKt<Pair<String, Int>>(
            context, R.layout.item_emoji, itemDataList.toMutableList(), { view, data, _ ->
              view.findViewById<ImageView>(R.id.emoji_item_id).setImageResource(data.second)
            }) {}
        enjotAdapter.setOnItemClickListener(object : AdapterView.OnItemClickListener {
          override fun onItemClick(
            parent: AdapterView<*>?, view: View?, position: Int, id: Long
          ) {
            val emjo = itemDataList[position]
            if (emjo.first == "" && emjo.second == R.drawable.bc_shanchu) {
              callback?.nextStep(emjo, -1, "")

            } else if (emjo.first == "" && emjo.second == 0) {
              callback?.nextStep(emjo, -2, "")

            } else {
              callback?.nextStep(emjo, 0, "")
            }
          }
        })
        recycleView.adapter = enjotAdapter
        return recycleView
      }
    }
    val size1 = dataList.size
    adapter.normalReplace(dataList)
    viewPager.offscreenPageLimit = size1
    viewPager.adapter = adapter
    viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
      override fun onPageScrollStateChanged(state: Int) {
      }

      override fun onPageScrolled(
        position: Int,
        positionOffset: Float,
        positionOffsetPixels: Int
      ) {
      }

      override fun onPageSelected(position: Int) {
        pagerIndicator?.fill(size1, position)
      }
    })
    Handler(Looper.getMainLooper()).post {
      if (size1 > 0) {
        pagerIndicator?.setPageType(0)
        pagerIndicator?.fill(size1, 0)
      }
    }

  }

  /**
   * Same construction again, also passing defStyle to FrameLayout; defStyle defaults to 0.
   */
  constructor(context: Context, attributeSet: AttributeSet, defStyle: Int = 0) : super(
    context, attributeSet, defStyle
  ) {
    viewPager = ViewPager(context)
    viewPager.layoutParams = LayoutParams(
      LayoutParams.MATCH_PARENT,
      LayoutParams.MATCH_PARENT
    )

    val size = UIUtils.dp2px(context, 150f)
    val high = UIUtils.dp2px(context, 10f)
    val layoutParams = LayoutParams(size, high).apply {
      gravity = Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
      bottomMargin = UIUtils.dp2px(context, 5f)
    }
    pagerIndicator = CirclePagerGuideView(context).apply {
      this.layoutParams = layoutParams
    }
    addView(viewPager)
    addView(pagerIndicator)
    val dataList = arrayListOf<List<Pair<String, Int>>>()
    dataList.add(EmojiHelper.pager1)
    dataList.add(EmojiHelper.pager2)
    dataList.add(EmojiHelper.pager3)
    dataList.add(EmojiHelper.pager4)

    mSize = dataList.size
    val adapter = object : NewViewPagerAdapter<List<Pair<String, Int>>>(context) {
      override fun createItemView(position: Int): View {
        val itemDataList = dataList[position]

        val padding = UIUtils.dp2px(context, 15f)
        val recycleView = RecyclerView(context)
        val gridLayoutManager = GridLayoutManager(context, 7)
        recycleView.layoutManager = gridLayoutManager
        recycleView.isNestedScrollingEnabled = false
        val item = DividerItemDecoration(0, 0, 0, padding, padding)

        recycleView.addItemDecoration(item)
        val enjotAdapter = object : AbsRecyclerAdapterKt<Pair<String, Int>>(
            context, R.layout.item_emoji, itemDataList.toMutableList(), { view, data, _ ->
              view.findViewById<ImageView>(R.id.emoji_item_id).setImageResource(data.second)
            }) {}
        enjotAdapter.setOnItemClickListener(object : AdapterView.OnItemClickListener {
          override fun onItemClick(
            parent: AdapterView<*>?, view: View?, position: Int, id: Long
          ) {
            val emjo = itemDataList[position]
            if (emjo.first == "" && emjo.second == R.drawable.bc_shanchu) {
              callback?.nextStep(emjo, -1, "")

            } else if (emjo.first == "" && emjo.second == 0) {
              callback?.nextStep(emjo, -2, "")

            } else {
              callback?.nextStep(emjo, 0, "")
            }
          }
        })
        recycleView.adapter = enjotAdapter
        return recycleView
      }
    }
    val size1 = dataList.size
    adapter.normalReplace(dataList)
    viewPager.offscreenPageLimit = size1
    viewPager.adapter = adapter
    viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
      override fun onPageScrollStateChanged(state: Int) {
      }

      override fun onPageScrolled(
        position: Int,
        positionOffset: Float,
        positionOffsetPixels: Int
      ) {
      }

      override fun onPageSelected(position: Int) {
        pagerIndicator?.fill(size1, position)
      }
    })
    Handler(Looper.getMainLooper()).post {
      if (size1 > 0) {
        pagerIndicator?.setPageType(0)
        pagerIndicator?.fill(size1, 0)
      }
    }

  }


  /**
   * Replaces any earlier callback; passing null stops taps from being reported.
   */
  fun setCallback(callback: TCallback<Pair<String, Int>>?) {
    this.callback = callback
  }

  /**
   * Returns to page 0 and redraws the indicator directly, because ViewPager does not fire
   * onPageSelected when the pager is already on page 0.
   */
  fun refresh() {
    viewPager.currentItem = 0
    pagerIndicator?.fill(mSize, 0)
  }

}
