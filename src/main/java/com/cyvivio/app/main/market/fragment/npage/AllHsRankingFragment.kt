/*
 * Shows a four-tab ranking screen for one stock, where each tab is an HsRankingFragment built from
 * the same SimpleStock and differs only in sort flag and in whether the three-minute change is
 * used. readBundle supplies the stock and the start tab, so it has to run before initLayout builds
 * the tabs. Each child fragment owns its own HsMarketRankingViewModel, asks it for page 0 on
 * resume and for later pages on load-more, and passes every list the view model posts to the base
 * recycler fragment. The tab listener swaps custom tab views so only the selected tab carries the
 * highlight color.
 */
package com.cyvivio.app.main.market.fragment.npage

import android.os.Bundle
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.cyvivio.R
import com.cyvivio.app.base.BaseFragment
import com.cyvivio.app.base.BaseViewPagerAdapter
import com.cyvivio.app.base.recycler.AbsRecyclerViewAdapter
import com.cyvivio.app.base.recycler.AbsRecyclerViewFragment
import com.cyvivio.app.base.recycler.SpaceItemDecoration
import com.cyvivio.app.entity.BaseStock
import com.cyvivio.app.main.market.quotation.SimpleStock
import com.cyvivio.app.main.market.viewmodel.HsMarketRankingViewModel
import com.cyvivio.app.widget.NoScrollViewPager
import com.cyvivio.util.setCustomTab
import com.velvono.util.UIUtils
import com.google.android.material.tabs.TabLayout

class AllHsRankingFragment : BaseFragment() {

    /**
     * Index of the tab to open first, read from the "what" argument; 0 means the first tab.
     */
    private var mDefaultPosition = 0
    private var mStock: SimpleStock = SimpleStock(0, "")

    /**
     * One ranking list. Refresh resets the paging counter mPage and load-more advances it, and
     * HsRankingAdapter reads is3Minutes to choose which value it shows as the change.
     */
    class HsRankingFragment : AbsRecyclerViewFragment<BaseStock>() {

        internal var is3Minutes: Boolean = false
        private var mPage: Int = 0
        private val rankingViewModel: HsMarketRankingViewModel by lazy {
            ViewModelProvider(this@HsRankingFragment).get(HsMarketRankingViewModel::class.java)
        }
        private var mStock: SimpleStock = SimpleStock(0, "")
        private var mDesc = 1


        companion object {
            /**
             * Packs the sort flag, the three-minute flag and the stock under the same keys that
             * readBundle reads back, so both sides must change together.
             */
            fun create(desc: Int, is3Minute: Boolean, stock: SimpleStock): HsRankingFragment {
                return HsRankingFragment().apply {
                    arguments = Bundle().apply {
                        putParcelable("object", stock)
                        putInt("arg", desc)
                        putBoolean("type", is3Minute)
                    }
                }
            }
        }

        override fun onRefresh() {
            mPage = 0
            // Only the page is given; the view model keeps its own defaults for the rest
            rankingViewModel.requestRankingList(page = mPage)
        }

        override fun readBundle(bundle: Bundle?) {
            bundle?.let {
                mStock = it.getParcelable<SimpleStock>("object") ?: SimpleStock(0, "")
                mDesc = it.getInt("arg")
                is3Minutes = it.getBoolean("type")
            }
        }

        override fun initData() {
            // Every list the view model posts goes to the base list handling; the observer is tied
            // to this fragment's lifecycle.
            rankingViewModel.dataList.observe(this, object : Observer<List<BaseStock>> {
                override fun onChanged(data: List<BaseStock>?) {
                    onUpdateDataList(data, 0, "")
                }
            })
            rankingViewModel.is3Minutes = is3Minutes
        }

        override fun createRecyclerViewAdapter(): AbsRecyclerViewAdapter<BaseStock, out RecyclerView.ViewHolder> {
            return HsRankingAdapter(this@HsRankingFragment, context, mutableListOf())
        }

        override fun createItemDecoration(): RecyclerView.ItemDecoration {
            return SpaceItemDecoration(0, 0, 0, 0)
        }

        // Only this first load passes the sort flag and the stock. Once load-more has raised
        // mPage, coming back to the page sends no new request, so the rows already paged in stay.
        override fun onResume() {
            super.onResume()
            if (mPage == 0) {
                rankingViewModel.requestRankingList(mDesc, mPage, stock = mStock)
            }
        }

        override fun requestMoreData(t: BaseStock?) {
            // The page is advanced before the request, so the first load-more after page 0 fetches
            // page 1.
            mPage++
            rankingViewModel.requestRankingList(page = mPage)
        }
    }


    override fun readBundle(bundle: Bundle?) {
        bundle?.let {
            mStock = it.getParcelable<SimpleStock>("object") ?: SimpleStock(0, "")
            mDefaultPosition = bundle.getInt("what", 0)
        }
    }

    override fun initLayout(view: View?) {
        // Titles pair with the fragments below by index. desc 1 goes with the two gain titles and
        // desc 0 with the two drop titles, and the second pair uses the three-minute change.
        val mTitles1 = mutableListOf<String>("涨幅榜", "跌幅榜", "3分钟涨幅", "3分钟跌幅")
        val mFragments1 = ArrayList<HsRankingFragment>()
        mFragments1.add(HsRankingFragment.create(1, false, mStock))
        mFragments1.add(HsRankingFragment.create(0, false, mStock))
        mFragments1.add(HsRankingFragment.create(1, true, mStock))
        mFragments1.add(HsRankingFragment.create(0, true, mStock))
        val titles: MutableList<String> = mTitles1
        val fragments: MutableList<HsRankingFragment> = mFragments1
        val mTitles = mTitles1
        val mFragments = mFragments1
        val adapter = BaseViewPagerAdapter(childFragmentManager, fragments)
        adapter.titleList = titles
        requireView().findViewById<NoScrollViewPager>(R.id.vp_hy_inc).adapter = adapter
        requireView().findViewById<TabLayout>(R.id.tab_hy_invest_chance)
            .setupWithViewPager(requireView().findViewById<NoScrollViewPager>(R.id.vp_hy_inc))
        // With the limit equal to the page count (4), all pages stay alive, so each child keeps
        // its list and paging state across tab switches.
        requireView().findViewById<NoScrollViewPager>(R.id.vp_hy_inc).offscreenPageLimit =
            mFragments.size
        requireView().findViewById<NoScrollViewPager>(R.id.vp_hy_inc).setNoScroll(true)
        requireView().findViewById<TabLayout>(R.id.tab_hy_invest_chance)
            .addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
                // Selecting a tab restyles it through setCustomTab with the highlight color.
                // Unselecting clears the custom view, which drops that styling.
                override fun onTabSelected(tab: TabLayout.Tab?) {
                    requireContext().setCustomTab(
                        tab,
                        textColor = UIUtils.getColorByAttr(
                            context,
                            R.attr.hy_tab_selected_text
                        )
                    )
                }

                override fun onTabUnselected(tab: TabLayout.Tab?) {
                    tab?.customView = null
                }

                override fun onTabReselected(tab: TabLayout.Tab?) {

                }

            })
        val colorNormal =
            UIUtils.getColorByAttr(context, R.attr.hy_tab_selected_text)
        // The listener is added after setupWithViewPager has already selected the first tab, so
        // that tab never passes through onTabSelected and is styled here directly. Any other start
        // index is selected instead, which fires the listener and clears the first tab's custom
        // view.
        if (mDefaultPosition == 0) {
            requireView().findViewById<TabLayout>(R.id.tab_hy_invest_chance).getTabAt(0)?.customView =
                null
            requireContext().setCustomTab(
                requireView().findViewById<TabLayout>(R.id.tab_hy_invest_chance).getTabAt(
                    mDefaultPosition
                ), textColor = colorNormal
            )
        } else {
            requireView().findViewById<TabLayout>(R.id.tab_hy_invest_chance).getTabAt(
                mDefaultPosition
            )?.select()
        }
    }

    override fun getLayoutResource() = R.layout.fragment_all_hs_ranking
    override fun initData() {

    }
}
